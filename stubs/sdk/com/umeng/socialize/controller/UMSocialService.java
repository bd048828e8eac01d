// Stand-in for Umeng social's UMSocialService (share/sign-in service): holds its configuration and share text; opening the share panel only logs.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.util.Log;

import com.umeng.socialize.bean.SocializeConfig;

public class UMSocialService {

    private final SocializeConfig mConfig = new SocializeConfig();
    private String mShareContent;

    public SocializeConfig getConfig() {
        return mConfig;
    }

    public void setShareContent(String content) {
        mShareContent = content;
    }

    public void openShare(Activity activity, boolean forceLogin) {
        Log.d("UMSocialService", "openShare (no share platforms here): " + mShareContent);
    }
}
