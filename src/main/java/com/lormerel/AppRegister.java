/*
 * Registers the app with WeChat under Constants.APP_ID each time this receiver gets a broadcast,
 * whatever the intent holds.
 */
package com.lormerel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // 将该app注册到微信
        final IWXAPI api = WXAPIFactory.createWXAPI(context, null);
        api.registerApp(Constants.APP_ID);
    }
}
