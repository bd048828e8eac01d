// Stand-in for Umeng social's UMSsoHandler (single sign-on with a platform app): no platform app exists here, so a callback is only logged.
package com.umeng.socialize.sso;

import android.content.Intent;
import android.util.Log;

public abstract class UMSsoHandler {

    private final int mRequestCode;

    protected UMSsoHandler(int requestCode) {
        mRequestCode = requestCode;
    }

    public int getRequestCode() {
        return mRequestCode;
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        Log.d("UMSsoHandler", getClass().getSimpleName() + " authorizeCallBack " + requestCode + " " + resultCode);
    }
}
