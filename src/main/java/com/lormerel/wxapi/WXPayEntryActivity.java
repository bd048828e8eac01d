/*
 * Shows the outcome of a WeChat payment. onCreate shows the pay_result layout and passes the
 * launching intent to the WeChat API. onNewIntent does the same for intents that reach an already
 * open instance. onResp hears the result. On success it sets the static isPaySuccess flags of
 * KamoPayActivity and ConsumptionActivity and posts an EventBus event. On cancel or denial it
 * toasts a failure. In each case it writes a result text into pay_result_tip and finishes after a
 * short delay.
 */
package com.lormerel.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.lormerel.R;
import com.lormerel.activity.ConsumptionActivity;
import com.lormerel.activity.KamoPayActivity;
import com.lormerel.module.EztMessageEvent;
import com.lormerel.tools.CommonUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = "com.lormerel.wxapi.WXPayEntryActivity";

    private IWXAPI api;
    TextView pay_result_tip;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result);
        pay_result_tip = (TextView) findViewById(R.id.pay_result_tip);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so that later getIntent calls return it rather than the one the
        // activity was first started with.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        CommonUtil.log(1, TAG, "code=" + String.valueOf(resp.errCode));
        String result = "";
        // A type 1 response is cast to SendAuth.Resp, and its code is shown in a toast before the
        // error code is checked.
        if (resp.getType() == 1) {
            Toast.makeText(this, "code = " + ((SendAuth.Resp) resp).code, Toast.LENGTH_SHORT).show();
        }
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                KamoPayActivity.isPaySuccess = true;
                ConsumptionActivity.isPaySuccess = true;
                result = "支付成功";
                // Subscribers are told of the success through an EztMessageEvent built with 16.
                EventBus.getDefault().post(new EztMessageEvent(16));
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                result = "支付取消";
                CommonUtil.showToast(WXPayEntryActivity.this,"支付失败");
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                result = "支付拒绝";
                CommonUtil.showToast(WXPayEntryActivity.this,"支付失败");
                break;
        }
        // For any error code not matched above, result stays empty and the tip is cleared.
        pay_result_tip.setText(result);
        // Closes 500 ms later, so the result text is shown first.
        pay_result_tip.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 500);
    }
}
