/*
 * Tops up the balance through WeChat Pay. sendOrder checks the entered amount and posts it. The
 * order response carries the payment parameters as a JSON string, which openWechatPay hands to the
 * WeChat app. The outcome arrives later as an EventBus event, so the activity registers in
 * onCreate and unregisters in onDestroy. A type 16 event opens the result page, and when that page
 * returns RESULT_OK this screen returns RESULT_OK to its own caller and closes.
 */
package com.lormerel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lormerel.AppController;
import com.lormerel.R;
import com.lormerel.common.BasicActivity;
import com.lormerel.module.EztMessageEvent;
import com.lormerel.module.WechatPayResultDomain;
import com.lormerel.net.JsonObjectPostRequest;
import com.lormerel.tools.CommonUtil;
import com.lormerel.tools.GsonUtil;
import com.lormerel.tools.NumberUtil;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 充值：下单后用微信支付，支付成功（EztMessageEvent 16）后进入支付结果页；结果页关闭时返回 RESULT_OK
 */
public class EpayActivity extends BasicActivity implements View.OnClickListener {

	private final String TAG = EpayActivity.class.getSimpleName();
	/**
	 * Request code for the result page; only its RESULT_OK ends this screen.
	 */
	private static final int PAY_RESULT = 1;
	RelativeLayout titleView;
	ImageButton view_back;
	TextView main_title_name;
	EditText edit_epay_money;
	Button btn_epay_pay;
	/**
	 * Created in initView and used both for the supported-API check and to send the pay request.
	 */
	private IWXAPI wxApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_epay);
		initView();
		// Registration has to be in place before a payment can finish, or the success event is not
		// received here.
		EventBus.getDefault().register(this);
	}

	private void initView() {
		titleView = (RelativeLayout) findViewById(R.id.e_action_bar);
		view_back = (ImageButton) titleView.findViewById(R.id.action_left);
		main_title_name = (TextView) titleView.findViewById(R.id.main_title_name);
		main_title_name.setText("充值");
		view_back.setOnClickListener(this);
		edit_epay_money = (EditText) findViewById(R.id.edit_epay_money);
		btn_epay_pay = (Button) findViewById(R.id.btn_epay_pay);
		btn_epay_pay.setOnClickListener(this);
		wxApi = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_epay_pay:
			sendOrder();
			break;
		case R.id.action_left:
			finish();
			break;
		}
	}

	/**
	 * 充值下单
	 */
	private void sendOrder() {
		// The checks run in order: network, empty input, then an amount at or below zero. Each
		// failure shows a toast and sends nothing.
		if (!checkNet()) {
			CommonUtil.showToast(mContext, getString(R.string.inc_err_net_toast));
			return;
		}
		String money = edit_epay_money.getText().toString().trim();
		if (CommonUtil.isEmpty(money)) {
			CommonUtil.showToast(mContext, "请输入充值金额");
			return;
		}
		if (NumberUtil.parseDouble(money) <= 0) {
			CommonUtil.showToast(mContext, "请输入正确的充值金额");
			return;
		}
		// The keyboard is hidden before the loading dialog appears.
		hideSoft(edit_epay_money);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("access_token", AppController.getInstance().getAccess_token());
		params.put("uq_code", AppController.getInstance().getUqcode());
		params.put("money", money);
		String PATH = "https://api.app.example/recharge/order";
		JsonObjectPostRequest req = new JsonObjectPostRequest(mContext, PATH,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						CommonUtil.log(1, TAG, response.toString());
						hideDialog();
						try {
							int errcode = response.optInt("errcode");
							if (errcode == 0) {
								// If the WeChat app reports a supported API level below this
								// threshold, the user gets a toast and no payment request is made.
								if (wxApi.getWXAppSupportAPI() < 570425345) {
									CommonUtil.showToast(mContext, "请确认微信已正确安装");
									return;
								}
								// sign 是一段 JSON 文本，里面是微信支付的参数
								String orderStr = response.getJSONObject("data").getString("sign");
								// A sign string that fails to parse throws here; the exception is
								// only printed and WeChat is not opened.
								openWechatPay(GsonUtil.gsonToBean(orderStr, WechatPayResultDomain.class));
							} else {
								dealVolleyFailRequest(response);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
						hideDialog();
					}
				}, params);
		AppController.getInstance().addToRequestQueue(req, TAG + "sendOrder");
		showLoadingDialog();
	}

	private void openWechatPay(WechatPayResultDomain payResultDomain) {
		// appId and partnerId are fixed and packageValue is the constant Sign=WXPay. The prepay
		// id, nonce, timestamp and signature all come from the one order response.
		PayReq req = new PayReq();
		req.appId = "YOUR_WECHAT_APP_ID";
		req.partnerId = "YOUR_WECHAT_PARTNER_ID";
		req.prepayId = payResultDomain.getPrepayid();
		req.packageValue = "Sign=WXPay";
		req.nonceStr = payResultDomain.getNoncestr();
		req.timeStamp = payResultDomain.getTimestamp();
		req.sign = payResultDomain.getSign();
		// sendReq only hands the request to WeChat; the result comes back later through
		// onMessageEvent.
		wxApi.sendReq(req);
	}

	/**
	 * 微信支付成功（WXPayEntryActivity 发出 16）；取消或失败时 WXPayEntryActivity 已提示，本页不动
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(EztMessageEvent event) {
		// Runs on the main thread. Every event type other than 16 is ignored.
		if (event.getType() == 16) {
			Intent intent = new Intent(mContext, EpayResultActivity.class);
			// Opened for a result, so that the page's RESULT_OK can close this screen too.
			intent.putExtra("data", 2);
			startActivityForResult(intent, PAY_RESULT);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PAY_RESULT && resultCode == RESULT_OK) {
			// Passes the success on to whichever screen started this one.
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistering pairs with the register call in onCreate, so events stop reaching this
		// destroyed screen.
		EventBus.getDefault().unregister(this);
		AppController.getInstance().cancelPendingRequests(TAG + "sendOrder");
		super.onDestroy();
	}
}
