/*
 * Changes the account's mobile number in two steps: the user requests an SMS code for the new
 * number, then submits the number, the code and, when the "hascustompass" preference is true, the
 * safe password. The code request returns a captcha token, which is kept in AppController and
 * preferences and sent with the final submit. It also returns a value that seeds a resend
 * countdown. A daemon Timer posts a message each second to a Handler on the UI thread, which
 * updates the resend label and stops the timer when the count runs out. onDestroy cancels both
 * tagged requests, the timer and any pending messages.
 */
package com.lormerel.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lormerel.AppController;
import com.lormerel.Data;
import com.lormerel.R;
import com.lormerel.common.BasicActivity;
import com.lormerel.net.JsonObjectPostRequest;
import com.lormerel.tools.CommonUtil;
import com.lormerel.tools.PreferenceUitl;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class ChangePhoneActivity extends BasicActivity implements
		View.OnClickListener {
	private final String TAG = "ChangePhoneActivity";
	Button btn_complete;
	EditText edit_old_pass;
	EditText edit_new_phone;
	EditText edit_sms_vcode;
	LinearLayout lin_old_pass;
	TextView login_getvcode;
	ImageButton view_back;
	RelativeLayout titleView;
	TextView main_title_name;
	View lin_old_pass_line;
	String phoneNum = "";

	/**
	 * Daemon timer, so it does not keep the process alive. startTimer replaces it with a fresh
	 * instance because a cancelled Timer cannot schedule new tasks.
	 */
	Timer calculateTimer = new Timer(true);

	TimerTask task;
	// Counts down the resend delay once per timer tick
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// With recodeLength at 3, the ticks show 2, then 1. The third tick fails the test,
			// restores the "get again" text, re-enables clicks and cancels the timer, so the label
			// never shows 0.
			if (recodeLength > 1) {
				recodeLength--;

				String countStr = String.format(mContext
						.getString(R.string.e_text_send_time), recodeLength);
				login_getvcode.setText(countStr);
				login_getvcode.setClickable(false);
			} else {
				login_getvcode.setText(getString(R.string.e_text_get_again));
				login_getvcode.setClickable(true);
				clearTimer();
			}
			super.handleMessage(msg);
		}

	};
	/**
	 * recodeLength starts at 0 and only gets a real value from the server's timestamp, just before
	 * the timer starts.
	 */
	int countLength = 0;
	int recodeLength = countLength;

	Timer timer = null;
	private boolean hasCustompass;
	boolean canSend = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_phone);
		initView();
		initData();
	}

	private void initData() {
		// The flag is set by ChangeCustomPassActivity. It decides both whether the old-password
		// row is shown and whether commitChangePassRequest requires and sends a password.
		hasCustompass = PreferenceUitl.getSharedPreBoolean(mContext,
				"hascustompass", false);
		if (hasCustompass) {
			lin_old_pass_line.setVisibility(View.VISIBLE);
			lin_old_pass.setVisibility(View.VISIBLE);
		}else{
			lin_old_pass_line.setVisibility(View.GONE);
			lin_old_pass.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		AppController.getInstance().cancelPendingRequests(
				TAG + "getPhoneVcodeRequest");
		AppController.getInstance().cancelPendingRequests(
				TAG + "commitChangePassRequest");
		// clearTimer stops further ticks, and removeCallbacksAndMessages drops ticks already
		// queued, so handleMessage cannot touch views after the activity is destroyed.
		clearTimer();
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private void initView() {
		titleView = (RelativeLayout) findViewById(R.id.e_action_bar);
		btn_complete = (Button) findViewById(R.id.btn_complete);
		edit_old_pass = (EditText) findViewById(R.id.edit_old_pass);
		edit_new_phone = (EditText) findViewById(R.id.edit_new_phone);
		edit_sms_vcode = (EditText) findViewById(R.id.edit_sms_vcode);
		login_getvcode = (TextView) findViewById(R.id.login_getvcode);
		lin_old_pass_line = findViewById(R.id.lin_old_pass_line);
		lin_old_pass = (LinearLayout) findViewById(R.id.lin_old_pass);
		view_back = (ImageButton) titleView.findViewById(R.id.action_left);
		main_title_name = (TextView) titleView.findViewById(R.id.main_title_name);
		main_title_name.setText("变更手机号码");
		view_back.setOnClickListener(this);
		login_getvcode.setOnClickListener(this);
		btn_complete.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_getvcode:
			getVcode();
			break;
		case R.id.btn_complete:
			commitChangePassRequest();
			break;
		case R.id.action_left:
			finish();
			break;

		default:
			break;
		}

	}

	private void getVcode() {
		String phone = edit_new_phone.getText().toString().trim();
		if (CommonUtil.isEmpty(phone)) {
			CommonUtil.showToast(mContext, R.string.err_phone_empty);
			return;
		} else if (!CommonUtil.isMobileNO(phone)) {
			CommonUtil.showToast(mContext, R.string.err_phone_format);
			return;
		}else if(phone.equals(Data.getUserData().getMobile())){
			CommonUtil.showToast(mContext, R.string.err_change_phone_equals);
			return;
		}
		phoneNum = phone;
		Map<String, String> params = new HashMap<>();
		params.put("client_code", AppController.getInstance().getClient_code());
		params.put("mobile", phoneNum);
		params.put("type", "safepass");
		params.put("uq_code", AppController.getInstance().getUqcode());
		getPhoneVcodeRequest(params);
		hideSoft(edit_sms_vcode);
	}

	private void commitChangePassRequest() {
		Map<String, String> params = new HashMap<>();
		params.put("access_token", AppController.getInstance().getAccess_token());
		// When no custom password exists, the field stays hidden and the "password" key is left
		// out of the request.
		if(hasCustompass){
			String safePass = edit_old_pass.getText().toString();
			if(CommonUtil.isEmpty(safePass)){
				CommonUtil.showToast(mContext, R.string.err_safe_pass);
				return;
			}
			params.put("password", safePass);
		}
		String phone = edit_new_phone.getText().toString();
		if(CommonUtil.isEmpty(phone)){
			CommonUtil.showToast(mContext, R.string.err_phone_empty);
			return;
		}else if(!CommonUtil.isMobileNO(phone)){
			CommonUtil.showToast(mContext, R.string.err_phone_format);
			return;
		}else if(phone.equals(Data.getUserData().getMobile())){
			CommonUtil.showToast(mContext, R.string.err_change_phone_equals);
			return;
		}
		phoneNum = phone;
		params.put("mobile", phoneNum);
		String smsCode = edit_sms_vcode.getText().toString();
		if(CommonUtil.isEmpty(smsCode)){
			CommonUtil.showToast(mContext, R.string.err_change_phone_vcode);
			return;
		}
		params.put("code", smsCode);
		// This is the token stored by getPhoneVcodeRequest on its last successful response, so the
		// user is expected to request a code before submitting.
		params.put("captcha_token", AppController.getInstance().getCaptcha_token());
		
		String PATH = "https://api.service.example/settings/resetmobile";
		JsonObjectPostRequest req = new JsonObjectPostRequest(mContext, PATH,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							CommonUtil.log(1, TAG, response.toString());
							int errcode = response.optInt("errcode");
							if (errcode == 0) {
								String errmsg = response.optString("errmsg");
								CommonUtil.showToast(mContext, errmsg);
								finish();
							} else {
								dealVolleyFailRequest(response);
							}
							hideDialog();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						hideDialog();
					}
				}, params);
		AppController.getInstance()
				.addToRequestQueue(req, TAG + "commitChangePassRequest");
		showLoadingDialog();
	}

	private void getPhoneVcodeRequest(Map<String, String> params) {
		String PATH = "https://api.service.example/service/captcha";
		JsonObjectPostRequest req = new JsonObjectPostRequest(mContext, PATH,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							CommonUtil.log(1, TAG, response.toString());
							int errcode = response.optInt("errcode");
							if (errcode == 0) {
								JSONObject object = response.optJSONObject("data");
								String captcha_token = object
										.optString("captcha_token");
								int timestamp = object.optInt("timestamp");
								// The server's timestamp becomes the countdown start. Each unit is
								// consumed by one tick, and ticks come once a second.
								recodeLength = timestamp;
								AppController.getInstance().setCaptcha_token(
										captcha_token);
								// The token is also persisted under "captcha_token" in
								// preferences, besides being held in AppController.
								PreferenceUitl.setSharedPre(mContext,
										"captcha_token", captcha_token);
								setClickAgain();
							} else {
								dealVolleyFailRequest(response);
							}
							hideDialog();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						hideDialog();
					}
				}, params);
		AppController.getInstance()
				.addToRequestQueue(req, TAG + "getPhoneVcodeRequest");
		showLoadingDialog();
	}

	private void startTimer() {
		// calculateTimer is set at construction, so this check passes. Any earlier task is
		// cancelled first, so only one task drives the countdown.
		if (calculateTimer != null) {
			if (task != null) {
				task.cancel();
			}
			calculateTimer = new Timer(true);
			task = new TimerTask() {
				public void run() {
					Message message = new Message();
					// The TimerTask runs on the Timer's own thread, so it only posts a message.
					// The Handler was built on the main thread during construction, so the view
					// updates run there.
					handler.sendMessage(message);
				}
			};
			// With a delay of 0, the first tick fires at once, so the label drops one below the
			// server value immediately; for example, 60 shows 59 right after the response.
			calculateTimer.schedule(task, 0, 1000);
		}
	}

	private void clearTimer() {
		// The check on task makes this a no-op before any code has been requested, as when
		// onDestroy runs early.
		if (calculateTimer != null && task != null) {
			task.cancel();
			calculateTimer.cancel();
		}
	}

	private void setClickAgain() {
		// The label only becomes unclickable on the first tick, which the zero delay makes
		// immediate.
		startTimer();
	}
}
