// Stand-in for Umeng social's SocializeConfig: keeps the SSO handlers by their activity request code.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.HashMap;
import java.util.Map;

public class SocializeConfig {

    private final Map<Integer, UMSsoHandler> mSsoHandlers = new HashMap<Integer, UMSsoHandler>();

    public void setSsoHandler(UMSsoHandler handler) {
        mSsoHandlers.put(handler.getRequestCode(), handler);
    }

    public UMSsoHandler getSsoHandler(int requestCode) {
        return mSsoHandlers.get(requestCode);
    }
}
