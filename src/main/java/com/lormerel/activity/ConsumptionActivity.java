/*
 * Shows one unpaid consumption and pays it from the balance. onCreate reads the trade number from
 * the "data" extra and closes at once if it is missing; otherwise requestData loads the details
 * into consuminfo, which every later step reads. Tapping the coupon row opens YouhuiquanActivity,
 * and the chosen coupon comes back through onActivityResult. Tapping pay goes through
 * showPassDialog and the password view to sendPay, which posts the trade number, the chosen
 * coupon's id if any, and the password. Each request is tagged with TAG plus its method name so
 * that onDestroy can cancel it.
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
import com.lormerel.R;
import com.lormerel.bean.Consuminfo;
import com.lormerel.bean.Coupons;
import com.lormerel.common.BasicActivity;
import com.lormerel.net.JsonObjectPostRequest;
import com.lormerel.tools.CommonUtil;
import com.lormerel.tools.PreferenceUitl;
import com.lormerel.view.DialogWidget;
import com.lormerel.view.PayPasswordView;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 消费支付：显示未支付的消费（"data" 为 trade_no），可选优惠券，输入安全密码后用余额支付
 */
public class ConsumptionActivity extends BasicActivity implements View.OnClickListener {

	/** 支付成功（余额支付或微信支付 WXPayEntryActivity）时为 true */
	public static boolean isPaySuccess = false;

	/**
	 * Used as the log tag for responses and as the prefix of the request tags that onDestroy
	 * cancels.
	 */
	private final String TAG = ConsumptionActivity.class.getSimpleName();
	/**
	 * Request code for the coupon picker; onActivityResult applies a coupon only for this code.
	 */
	private static final int SELECT_COUPON = 2;
	RelativeLayout titleView;
	ImageButton view_back;
	TextView main_title_name;
	TextView tx_consum_station, tx_consum_money, tx_consum_balance, tx_consum_coupon;
	RelativeLayout rel_consum_coupon;
	Button btn_consum_pay;
	DialogWidget mDialogWidget;

	String trade_no;
	/**
	 * Null until requestData succeeds; openCoupons and showPassDialog check it, so neither can act
	 * before the details arrive.
	 */
	Consuminfo consuminfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_consumption);
		initView();
		trade_no = getIntent().getStringExtra("data");
		// Without a trade number there is nothing to load or pay, so the screen closes before any
		// request is sent.
		if (CommonUtil.isEmpty(trade_no)) {
			finish();
			return;
		}
		requestData();
	}

	private void initView() {
		titleView = (RelativeLayout) findViewById(R.id.e_action_bar);
		view_back = (ImageButton) titleView.findViewById(R.id.action_left);
		main_title_name = (TextView) titleView.findViewById(R.id.main_title_name);
		main_title_name.setText("消费支付");
		view_back.setOnClickListener(this);
		tx_consum_station = (TextView) findViewById(R.id.tx_consum_station);
		tx_consum_money = (TextView) findViewById(R.id.tx_consum_money);
		tx_consum_balance = (TextView) findViewById(R.id.tx_consum_balance);
		tx_consum_coupon = (TextView) findViewById(R.id.tx_consum_coupon);
		rel_consum_coupon = (RelativeLayout) findViewById(R.id.rel_consum_coupon);
		rel_consum_coupon.setOnClickListener(this);
		btn_consum_pay = (Button) findViewById(R.id.btn_consum_pay);
		btn_consum_pay.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rel_consum_coupon:
			openCoupons();
			break;
		case R.id.btn_consum_pay:
			showPassDialog();
			break;
		case R.id.action_left:
			finish();
			break;
		}
	}

	/**
	 * 读取消费详情
	 */
	private void requestData() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("access_token", AppController.getInstance().getAccess_token());
		params.put("uq_code", AppController.getInstance().getUqcode());
		// The same trade number is sent again by sendPay, so both requests refer to one
		// consumption.
		params.put("trade_no", trade_no);
		String PATH = "https://api.app.example/consume/info";
		JsonObjectPostRequest req = new JsonObjectPostRequest(mContext, PATH,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						CommonUtil.log(1, TAG, response.toString());
						// Each listener hides the dialog first, because showLoadingDialog runs
						// right after the request is queued.
						hideDialog();
						try {
							int errcode = response.optInt("errcode");
							if (errcode == 0) {
								JSONObject object = response.optJSONObject("data");
								Consuminfo info = Consuminfo.parseJsonInfo(object);
								// The coupon list is parsed separately from data.coupons and
								// attached before consuminfo is stored and the views are filled.
								info.setCoupons(Coupons.parseAllCoupons(object.opt("coupons")));
								consuminfo = info;
								initViewData();
							} else {
								// Any nonzero errcode goes to the shared failure handler and
								// consuminfo stays null.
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
		AppController.getInstance().addToRequestQueue(req, TAG + "requestData");
		showLoadingDialog();
	}

	private void initViewData() {
		tx_consum_station.setText(consuminfo.getGas_station());
		tx_consum_money.setText("¥ " + consuminfo.getCpaycountshow());
		tx_consum_balance.setText("¥ " + consuminfo.getBalance());
		// A chosen coupon takes priority and its content is shown. Otherwise the number of offered
		// coupons is shown: for example, 3 coupons give "3张可用", and none gives "暂无可用".
		Coupons coupons = consuminfo.getChooseCoupons();
		if (coupons != null) {
			tx_consum_coupon.setText(coupons.getContent());
		} else if (consuminfo.getCoupons().size() > 0) {
			tx_consum_coupon.setText(consuminfo.getCoupons().size() + "张可用");
		} else {
			tx_consum_coupon.setText("暂无可用");
		}
	}

	/**
	 * 选择优惠券
	 */
	private void openCoupons() {
		// This check also catches a tap made before the details have loaded.
		if (consuminfo == null || consuminfo.getCoupons().size() == 0) {
			CommonUtil.showToast(mContext, "暂无可用优惠券");
			return;
		}
		Intent intent = new Intent(mContext, YouhuiquanActivity.class);
		intent.putParcelableArrayListExtra("data", consuminfo.getCoupons());
		startActivityForResult(intent, SELECT_COUPON);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both the request code and RESULT_OK must match, so a cancelled picker keeps the current
		// choice.
		if (resultCode == RESULT_OK && requestCode == SELECT_COUPON && data != null) {
			Coupons coupons = data.getParcelableExtra("data");
			if (coupons != null && consuminfo != null) {
				// Only the chosen coupon changes; the view is redrawn so its content replaces the
				// count.
				consuminfo.setChooseCoupons(coupons);
				initViewData();
			}
		}
	}

	/**
	 * 已设置安全密码时输入密码，否则去设置
	 */
	private void showPassDialog() {
		if (consuminfo == null) {
			return;
		}
		// The flag is read from preferences on every tap. If it is not set, the user is sent to
		// set a password instead of seeing the dialog.
		boolean hasCustompass = PreferenceUitl.getSharedPreBoolean(mContext, "hascustompass", false);
		if (hasCustompass) {
			// The dialog is built once and reused until a pay or cancel drops it. A second tap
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
		// The password view shows the consumption's display amount. Both callbacks dismiss the
		// dialog and set it to null, so the next tap builds a fresh one.
		return PayPasswordView.getInstance(consuminfo.getCpaycountshow(), this, new PayPasswordView.OnPayListener() {

			@Override
			public void onSurePay(String password) {
				mDialogWidget.dismiss();
				mDialogWidget = null;
				sendPay(password);
			}

			@Override
			public void onCancelPay() {
				mDialogWidget.dismiss();
				mDialogWidget = null;
			}
		}).getView();
	}

	/**
	 * 余额支付
	 */
	private void sendPay(String password) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("access_token", AppController.getInstance().getAccess_token());
		params.put("uq_code", AppController.getInstance().getUqcode());
		params.put("trade_no", trade_no);
		// coupon_id is added only when a coupon was chosen; otherwise the request carries no
		// coupon field.
		if (consuminfo.getChooseCoupons() != null) {
			params.put("coupon_id", consuminfo.getChooseCoupons().getCid());
		}
		params.put("safe_pass", password);
		String PATH = "https://api.app.example/consume/pay";
		JsonObjectPostRequest req = new JsonObjectPostRequest(mContext, PATH,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						CommonUtil.log(1, TAG, response.toString());
						hideDialog();
						try {
							int errcode = response.optInt("errcode");
							if (errcode == 0) {
								// The static flag lets other screens see the success, and
								// RESULT_OK reports it to the caller before this screen closes.
								isPaySuccess = true;
								setResult(RESULT_OK);
								CommonUtil.showToast(mContext, "支付成功");
								finish();
							} else if (errcode == 40606 || errcode == 80001 || errcode == 80002) {
								// 余额不足 / 未设置安全密码 / 安全密码错误：支付结果页显示原因和对应按钮
								Intent intent = new Intent(mContext, KamopayResultActivity.class);
								// data 1 marks a failure. This screen stays open underneath, so
								// the user can come back and try again.
								intent.putExtra("data", 1);
								intent.putExtra("code", errcode);
								intent.putExtra("errmsg", response.optString("errmsg"));
								startActivity(intent);
							} else {
								// Other codes go to the shared failure handler without opening the
								// result page.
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
		AppController.getInstance().addToRequestQueue(req, TAG + "sendPay");
		showLoadingDialog();
	}

	@Override
	protected void onDestroy() {
		// These tags match the ones given to addToRequestQueue. Cancelling them stops a late
		// response from being delivered to this destroyed screen.
		AppController.getInstance().cancelPendingRequests(TAG + "requestData");
		AppController.getInstance().cancelPendingRequests(TAG + "sendPay");
		super.onDestroy();
	}
}
