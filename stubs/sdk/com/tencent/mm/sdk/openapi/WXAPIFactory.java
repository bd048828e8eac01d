// Stand-in for the old WeChat SDK's WXAPIFactory (WeChat pay/share/sign-in): makes an IWXAPI whose pay request always comes back unpaid (user cancel) unless a test changes payResultForTests.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {

    /**
     * errCode of every pay response. Stays BaseResp.ErrCode.ERR_USER_CANCEL (unpaid); ONLY test code
     * may set it to BaseResp.ErrCode.ERR_OK (0).
     */
    public static int payResultForTests = BaseResp.ErrCode.ERR_USER_CANCEL;

    /** Extras of the intent that carries a response to the app's wxapi activity. */
    public static final String EXTRA_COMMAND_TYPE = "_wxapi_command_type";
    public static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
    public static final String EXTRA_ERR_STR = "_wxapi_baseresp_errstr";

    /** The API level this stand-in reports for "installed WeChat" (the first level with pay). */
    private static final int SUPPORTED_API = 570425345;
    private static final int COMMAND_PAY_BY_WX = 5;

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return true;
            }

            @Override
            public int getWXAppSupportAPI() {
                return SUPPORTED_API;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (req.getType() != COMMAND_PAY_BY_WX) {
                    return false;
                }
                // WeChat answers a pay request by starting <package>.wxapi.WXPayEntryActivity.
                Intent intent = new Intent();
                intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXPayEntryActivity");
                intent.putExtra(EXTRA_COMMAND_TYPE, COMMAND_PAY_BY_WX);
                intent.putExtra(EXTRA_ERR_CODE, payResultForTests);
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(EXTRA_COMMAND_TYPE)) {
                    return false;
                }
                final int type = intent.getIntExtra(EXTRA_COMMAND_TYPE, 0);
                BaseResp resp;
                if (type == COMMAND_PAY_BY_WX) {
                    resp = new PayResp();
                } else if (type == 1) {
                    resp = new SendAuth.Resp();
                } else {
                    resp = new BaseResp() {
                        @Override
                        public int getType() {
                            return type;
                        }
                    };
                }
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
                resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
