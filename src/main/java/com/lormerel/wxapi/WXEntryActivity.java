/*
 * Handles the result of a WeChat share: onCreate builds a WeChat API object and passes it the
 * launching intent with this activity as handler, so the result arrives in onResp. onResp logs the
 * error code, records a WeChat friends share event with analytics on success for type 2 responses,
 * shows a toast for the outcome and closes the activity.
 */
package com.lormerel.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.lormerel.tools.CommonUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.social.UMPlatformData;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private static String TAG = "WXEntryActivity";
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        api.handleIntent(this.getIntent(), this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp resp) {
        CommonUtil.log(1, "shareResult", "resp.errCode:" + resp.errCode + ",resp.errStr:" + resp.errStr);
        // Stays empty for any error code not matched below, so an empty toast text is shown in
        // that case.
        String toastStr = "";
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                int type = resp.getType();
                // 2: response to a message sent to WeChat
                if (type == 2) {
                    String pkg = "YOUR_WX_APP_ID";
                    UMPlatformData umPlatform = new UMPlatformData(UMPlatformData.UMedia.WEIXIN_FRIENDS, pkg);
                    MobclickAgent.onSocialEvent(this, umPlatform);
                }
                toastStr = "分享成功";// 调用成功
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                toastStr = "分享取消";// 用户取消
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                toastStr = "分享拒绝";// 拒绝授权
                break;
        }
        CommonUtil.showToast(getApplicationContext(), toastStr);
        // Every response closes the activity, whatever its code.
        finish();
    }
}
