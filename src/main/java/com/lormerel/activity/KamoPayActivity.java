/*
 * Grabs a freight order and pays for it from the balance. The KamoInfo in the "data" extra fills
 * the screen and supplies the goods id; if it is missing, the screen closes. Paying goes through
 * showPassDialog and the password view to sendGrab, which posts the user's phone, the goods id and
 * the password. The reply decides between the free-pay screen, the success page and the failure
 * page. A static isPaySuccess flag lets another screen mark success, and onResume turns that into
 * the success page.
 */
package com.lormerel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lormerel.AppController;
import com.lormerel.Data;
import com.lormerel.R;
import com.lormerel.bean.KamoInfo;
import com.lormerel.common.BasicActivity;
import com.lormerel.net.JsonObjectPostRequest;
import com.lormerel.tools.CommonUtil;
import com.lormerel.tools.NumberUtil;
import com.lormerel.tools.PreferenceUitl;
import com.lormerel.view.DialogWidget;
import com.lormerel.view.PayPasswordView;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 抢单支付："data" 为货源 KamoInfo，输入安全密码后用余额支付
 */
public class KamoPayActivity extends BasicActivity implements View.OnClickListener {

	/** 支付成功（微信支付 WXPayEntryActivity）时为 true，onResume 中读取 */
	public static boolean isPaySuccess = false;

	private final String TAG = "KamoPayActivity";
	/**
	 * Request code for KamoFreePayActivity; onActivityResult closes this screen on any result for
	 * this code.
	 */
	private static final int FREE_PAY = 3;
	RelativeLayout titleView;
	ImageButton view_back;
	TextView main_title_name;
	TextView tx_kamo_pay_from, tx_kamo_pay_to, tx_kamo_pay_type, tx_kamo_pay_price, tx_kamo_pay_need;
	Button btn_kamo_pay;
	DialogWidget mDialogWidget;

	/**
	 * Set once in onCreate and read by initViewData and sendGrab.
	 */
	KamoInfo kamoInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kamo_pay);
		// Cleared on every start so that a success left over from an earlier payment does not
		// close this screen in onResume.
		isPaySuccess = false;
		initView();
		kamoInfo = (KamoInfo) getIntent().getSerializableExtra("data");
		if (kamoInfo == null) {
			finish();
			return;
		}
		initViewData();
	}

	private void initView() {
		titleView = (RelativeLayout) findViewById(R.id.e_action_bar);
		view_back = (ImageButton) titleView.findViewById(R.id.action_left);
		main_title_name = (TextView) titleView.findViewById(R.id.main_title_name);
		main_title_name.setText("抢单支付");
		view_back.setOnClickListener(this);
		tx_kamo_pay_from = (TextView) findViewById(R.id.tx_kamo_pay_from);
		tx_kamo_pay_to = (TextView) findViewById(R.id.tx_kamo_pay_to);
		tx_kamo_pay_type = (TextView) findViewById(R.id.tx_kamo_pay_type);
		tx_kamo_pay_price = (TextView) findViewById(R.id.tx_kamo_pay_price);
		tx_kamo_pay_need = (TextView) findViewById(R.id.tx_kamo_pay_need);
		btn_kamo_pay = (Button) findViewById(R.id.btn_kamo_pay);
		btn_kamo_pay.setOnClickListener(this);
	}

	private void initViewData() {
		tx_kamo_pay_from.setText(kamoInfo.getFrom());
		tx_kamo_pay_to.setText(kamoInfo.getTarget());
		tx_kamo_pay_type.setText(kamoInfo.getGoodsType());
		tx_kamo_pay_price.setText("¥ " + kamoInfo.getPrice());
		// For example, 2 remaining shows "还需2辆".
		tx_kamo_pay_need.setText("还需" + kamoInfo.getRemaindNumbers() + "辆");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isPaySuccess) {
			// The flag is cleared before acting, so the success page opens only once.
			isPaySuccess = false;
			openResult(2, 0, "");
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_kamo_pay:
			showPassDialog();
			break;
		case R.id.action_left:
			finish();
			break;
		}
	}

	/**
	 * 已设置安全密码时输入密码，否则去设置
	 */
	private void showPassDialog() {
		boolean hasCustompass = PreferenceUitl.getSharedPreBoolean(mContext, "hascustompass", false);
		if (hasCustompass) {
			// The dialog is built once and reused until a pay or cancel sets it to null; a tap
			// while it is showing does nothing.
			if (mDialogWidget == null) {
				mDialogWidget = new DialogWidget(this, getDecorViewDialog());
			}
			if (!mDialogWidget.isShowing()) {
				mDialogWidget.show();
			}
		} else {
			startActivity(new Intent(mContext, SetCustomPassActivity.class));
		}
	}

	protected View getDecorViewDialog() {
		// Both callbacks dismiss the dialog and drop it, so the next tap builds a new one.
		return PayPasswordView.getInstance("", this, new PayPasswordView.OnPayListener() {

			@Override
			public void onSurePay(String password) {
				mDialogWidget.dismiss();
				mDialogWidget = null;
				sendGrab(password);
			}

			@Override
			public void onCancelPay() {
				mDialogWidget.dismiss();
				mDialogWidget = null;
			}
		}).getView();
	}

	/**
	 * 抢单并用余额支付
	 */
	private void sendGrab(String password) {
		// This endpoint answers with code, msg and object rather than errcode, errmsg and data.
		String PATH = "http://www.freight-service.example/service/kamoGrab";
		HashMap<String, String> params = new HashMap<String, String>();
		// The user is identified by phone number from Data, not by an access token.
		params.put("phone", Data.getUserData().getMobile());
		params.put("goods_id", kamoInfo.getId());
		params.put("safe_pass", password);
		JsonObjectPostRequest req = new JsonObjectPostRequest(mContext, PATH,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						CommonUtil.log(1, TAG, response.toString());
						hideDialog();
						try {
							int code = response.optInt("code");
							if (code == 0) {
								String payCount = response.optJSONObject("object").optString("payCount");
								// A payCount that parses to 0 opens the free-pay screen for a
								// result. Any other amount shows the success page and closes this
								// screen.
								if (NumberUtil.parseDouble(payCount) == 0) {
									Intent intent = new Intent(mContext, KamoFreePayActivity.class);
									intent.putExtra("payCount", payCount);
									startActivityForResult(intent, FREE_PAY);
								} else {
									openResult(2, 0, "");
									finish();
								}
							} else if (code == 40606 || code == 80001 || code == 80002) {
								// For these three codes the failure page shows the reason and its
								// button, and this screen stays open.
								openResult(1, code, response.optString("msg"));
							} else {
								// Any other code only shows the server's message as a toast.
								CommonUtil.showToast(mContext, response.optString("msg"));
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
		AppController.getInstance().addToRequestQueue(req, TAG + "sendGrab");
		showLoadingDialog();
	}

	/**
	 * 支付结果页：data 2 成功，1 失败（code 40606/80001/80002 显示对应按钮）
	 */
	private void openResult(int data, int code, String errmsg) {
		Intent intent = new Intent(mContext, KamopayResultActivity.class);
		intent.putExtra("data", data);
		// A success sends only data; a failure also sends the code and message for the page to
		// show.
		if (data != 2) {
			intent.putExtra("code", code);
			intent.putExtra("errmsg", errmsg);
		}
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// This screen closes whatever the free-pay screen returns; RESULT_OK first opens the
		// freight list.
		if (requestCode == FREE_PAY) {
			// 已抢单：查看订单时打开我的货运
			if (resultCode == RESULT_OK) {
				startActivity(new Intent(mContext, KamoHuoyunListActivity.class));
			}
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Cancels the grab request so that a late reply is not delivered after this screen is
		// destroyed.
		AppController.getInstance().cancelPendingRequests(TAG + "sendGrab");
		super.onDestroy();
	}
}
