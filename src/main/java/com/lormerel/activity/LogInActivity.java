/*
 * Runs the phone-number login screen: the user asks for an SMS code, then sends phone and code to
 * the account service. A successful code request stores a captcha token and starts a one-second
 * countdown; a Timer thread posts ticks to a main-thread Handler, which updates the resend label
 * until recodeLength runs out. A successful login fills the shared ModelUser and many preference
 * keys ("hascomplete", "hascustompass", "role", ...) that other screens read, then opens the main
 * screen chosen by role and finishes. One lazily built loading dialog covers both requests, and
 * onDestroy cancels both request tags and the countdown.
 */
package com.lormerel.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lormerel.AppController;
import com.lormerel.Data;
import com.lormerel.R;
import com.lormerel.bean.ModelUser;
import com.lormerel.common.BasicActivity;
import com.lormerel.net.JsonObjectPostRequest;
import com.lormerel.tools.CommonUtil;
import com.lormerel.tools.PreferenceUitl;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class LogInActivity extends BasicActivity implements
        View.OnClickListener {
	private final String TAG = "LogInActivity";
	EditText login_edit_vcode;
	EditText login_edit_phone;
	TextView login_getvcode;
	Button login_button;
	boolean canSend = false;
	Dialog mProgressDialogLogin;
	TextView loading_text;
	/**
	 * Daemon timer (the true flag), so it never keeps the process alive; startTimer swaps in a
	 * fresh Timer each run because a cancelled Timer refuses new tasks.
	 */
	Timer calculateTimer = new Timer(true); // 计时计时器
	TimerTask task;
	int countLength = 0;
	/**
	 * Seconds left on the resend countdown; it starts at countLength (0) and is overwritten by the
	 * captcha response's timestamp.
	 */
	int recodeLength = countLength;
	String phoneNum = "";
	Timer timer = null;
	/**
	 * Handler() binds to the Looper of the constructing thread, the main thread for an activity's
	 * field initialisers, so ticks sent from the Timer's background thread land here, where views
	 * may be touched.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) { // handle message
			// Each tick first decrements, then shows the value: with timestamp 60 the tick at 0 s
			// shows 59 and the tick at 58 s shows 1. At 59 s the else branch re-enables the label
			// and stops the timer, so the label stays locked for about 59 seconds.
			if (recodeLength > 1) {
				recodeLength--;
				String countStr = String.format(
						mContext.getString(R.string.e_text_send_time),
						recodeLength);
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		exitAll(this);
		setContentView(R.layout.activity_login);
		initView();
	}

	private void initView() {
		login_edit_vcode = (EditText) findViewById(R.id.login_edit_vcode);
		login_edit_phone = (EditText) findViewById(R.id.login_edit_phone);
		login_getvcode = (TextView) findViewById(R.id.login_getvcode);
		login_button = (Button) findViewById(R.id.login_button);
		login_getvcode.setOnClickListener(this);
		login_button.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_getvcode:
			getVcode();
			break;
		case R.id.login_button:
			canClickLogin();
			break;
		default:
			break;
		}
	}

	/**
	 * Validates the phone (empty, then format), each failure showing its own toast, and requests a
	 * "login" type code; the checked number is kept in phoneNum.
	 */
	private void getVcode() {
		String phone = login_edit_phone.getText().toString().trim();
		if (CommonUtil.isEmpty(phone)) {
			CommonUtil.showToast(mContext, R.string.err_phone_empty);
			return;
		}
		if (!CommonUtil.isMobileNO(phone)) {
			CommonUtil.showToast(mContext, R.string.err_phone_format);
			return;
		}
		phoneNum = phone;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("client_code", AppController.getInstance().getClient_code());
		params.put("mobile", phoneNum);
		params.put("type", "login");
		params.put("uq_code", AppController.getInstance().getUqcode());
		getPhoneVcodeRequest(params);
		hideSoft(login_edit_phone);
	}

	/**
	 * Posts the code request. On errcode 0 it stores the returned captcha_token and starts the
	 * countdown; any other errcode goes to dealVolleyFailRequest. Both the success and error paths
	 * close the loading dialog.
	 */
	private void getPhoneVcodeRequest(Map<String, String> params) {
		String PATH = "https://api.sample-service.example/service/captcha";
		JsonObjectPostRequest req = new JsonObjectPostRequest(mContext, PATH,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							CommonUtil.log(1, TAG,
									response.toString());
							int errcode = response.optInt("errcode");
							if (errcode == 0) {
								JSONObject object = response
										.optJSONObject("data");
								String captcha_token = object
										.optString("captcha_token");
								int timestamp = object.optInt("timestamp");
								// A missing timestamp gives optInt 0, so the first tick goes
								// straight to the "get again" branch and no countdown is shown.
								recodeLength = timestamp;
								// The token is kept in memory for canClickLogin and also saved to
								// preferences.
								AppController.getInstance().setCaptcha_token(
										captcha_token);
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
		// This tag must stay equal to the one cancelled in onDestroy, or the request outlives the
		// screen.
		AppController.getInstance().addToRequestQueue(req,
				"LogInActivitygetPhoneVcodeRequest");
		// The dialog opens after the request is queued; the response and error callbacks close it.
		showLoadingDialogByFullScreen();
	}

	/**
	 * Builds the dialog once and reuses it; the isShowing check keeps a second request from
	 * showing it twice.
	 */
	public void showLoadingDialogByFullScreen() {
		try {
			if (mProgressDialogLogin == null) {
				mProgressDialogLogin = getProgressDialog();
			}
			mProgressDialogLogin.setCanceledOnTouchOutside(false);
			if (!mProgressDialogLogin.isShowing())
				mProgressDialogLogin.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Inflates the loading layout, starts its frame animation and wraps only the dialog_view
	 * subtree in a full-width, content-height dialog centred on screen.
	 */
	@Override
	public Dialog getProgressDialog() {
		View v = LayoutInflater.from(mContext).inflate(
				R.layout.loading_loginlayout_dialog, null);
		RelativeLayout layout = (RelativeLayout) v.findViewById(R.id.dialog_view);
		ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img);
		loading_text = (TextView) v.findViewById(R.id.tipTextView);
		// 加载动画
		AnimationDrawable animationDrawable = (AnimationDrawable) spaceshipImage
				.getDrawable();
		animationDrawable.start();
		loading_text.setText(getString(R.string.ys_loading));

		Dialog loadingDialog = new Dialog(mContext, R.style.loading_dialog);// 创建自定义样式dialog

		loadingDialog.setCancelable(true);
		loadingDialog.setContentView(layout, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));// 设置布局

		// Requires mContext to be an Activity, or this cast throws and
		// showLoadingDialogByFullScreen only prints the exception.
		loadingDialog.setOwnerActivity((Activity) mContext);
		loadingDialog.getWindow().setLayout(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		loadingDialog.getWindow().setGravity(Gravity.CENTER);// 设置显示的位置
		return loadingDialog;

	}

	/**
	 * Guarded by null and isShowing, so repeated calls are harmless; sendLogin's success and
	 * failure paths both call it more than once.
	 */
	@Override
	public void hideDialog() {
		try {
			if (mProgressDialogLogin != null && mProgressDialogLogin.isShowing()) {
				mProgressDialogLogin.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Cancels both pending requests so their callbacks don't reach a destroyed screen, then stops
	 * the countdown.
	 */
	@Override
	protected void onDestroy() {
		AppController.getInstance().cancelPendingRequests(
				"LogInActivitygetPhoneVcodeRequest");
		AppController.getInstance().cancelPendingRequests(
				"LogInActivitysendLogin");
		clearTimer();
		// Drops ticks already queued by the Timer thread that clearTimer cannot recall.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * 开始倒计时
	 * 
	 */
	private void startTimer() {
		if (calculateTimer != null) {
			if (task != null) {
				task.cancel();
			}
			calculateTimer = new Timer(true);
			task = new TimerTask() {
				@Override
				public void run() {
					Message message = new Message();
					handler.sendMessage(message);
				}
			};
			calculateTimer.schedule(task, 0, 1000);
		}
	}

	/**
	 * 清除计时calculateTimer
	 */
	private void clearTimer() {
		// Cancels the task and its Timer only when both exist; the cancelled Timer is dead
		// afterwards, which is why startTimer replaces it.
		if (calculateTimer != null && task != null) {
			task.cancel();
			calculateTimer.cancel();
		}
	}

	private void setClickAgain() {
		startTimer();
	}

	/**
	 * Validates phone, then code: empty or badly formatted input stops with a toast. A six-digit
	 * code is sent along with the captcha token stored by the last successful code request.
	 */
	private void canClickLogin() {
		// Ignores a tap that follows the previous one too quickly, so one press does not send two
		// logins.
		if (CommonUtil.isFastDoubleClick())
			return;
		String phone = login_edit_phone.getText().toString().trim();
		if (CommonUtil.isEmpty(phone)) {
			CommonUtil.showToast(mContext, R.string.err_phone_empty);
			return;
		}
		if (!CommonUtil.isMobileNO(phone)) {
			CommonUtil.showToast(mContext, R.string.err_phone_format);
			return;
		}
		phoneNum = phone;
		String code = login_edit_vcode.getText().toString().trim();
		if (CommonUtil.isEmpty(code)) {
			CommonUtil.showToast(mContext, R.string.err_vcode_empty);
			return;
		}
		if (!CommonUtil.is6Number(code)) {
			CommonUtil.showToast(mContext, R.string.err_vcode_format);
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("captcha_token", AppController.getInstance()
				.getCaptcha_token());
		params.put("mobile", phoneNum);
		params.put("code", code);
		params.put("uq_code", AppController.getInstance().getUqcode());
		hideSoft(login_edit_phone);
		sendLogin(params);
	}

	/**
	 * Posts the login. On errcode 0 it copies the response into the shared ModelUser,
	 * AppController and preferences, then opens the main screen. Otherwise, or if parsing throws,
	 * it only closes the dialog and reports the failure.
	 */
	private void sendLogin(Map<String, String> params) {
		String PATH = "https://api.sample-service.example/account/login";
		JsonObjectPostRequest req = new JsonObjectPostRequest(mContext, PATH,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							// the response carries the access token, so only the error code is logged
							CommonUtil.log(1, "data",
									"errcode=" + response.optInt("errcode"));
							int errcode = response.optInt("errcode");
							if (errcode == 0) {
								ModelUser modelUser = Data.getUserData();

								// A missing "data" or "user_info" object is null, so the next
								// access throws, and the catch block closes the dialog.
								JSONObject object = response
										.optJSONObject("data");

								String access_token = object
										.optString("access_token");
								modelUser.setAccess_token(access_token);

								JSONObject objUinfo = object
										.optJSONObject("user_info");

								String member_id = objUinfo
										.optString("member_id");
								modelUser.setMember_id(member_id);

								String uid = objUinfo.optString("user_id");
								// Access token and user id go to AppController before
								// openMainPage, so the next screen's requests carry them.
								AppController.getInstance().setAccess_token(
										access_token, uid);
								modelUser.setUser_id(uid);
								PreferenceUitl.setSharedPre(mContext,
										"user_id", uid);

								String role = objUinfo.optString("role");
								int eType = 0;

								// optString returns "" for a missing role, so equals never meets
								// null. Mapping: UNKNOWN→0 with hascomplete false; SIJI→1,
								// CHESIJI→2, CHEZHU→3 with hascomplete true. Any other role keeps
								// eType 0 and leaves hascomplete untouched.
								if (role.equals("UNKNOWN")) {
									PreferenceUitl.setSharedPreBoolean(
											mContext, "hascomplete", false);
									eType = 0;
								} else if (role.equals("SIJI")) {
									PreferenceUitl.setSharedPreBoolean(
											mContext, "hascomplete", true);
									eType = 1;
								} else if (role.equals("CHESIJI")) {
									PreferenceUitl.setSharedPreBoolean(
											mContext, "hascomplete", true);
									eType = 2;
								} else if (role.equals("CHEZHU")) {
									PreferenceUitl.setSharedPreBoolean(
											mContext, "hascomplete", true);
									eType = 3;
								}

								modelUser.setEtype(eType);
								PreferenceUitl.setSharedPre(mContext, "etype",
										eType);

								modelUser.setRole(role);
								PreferenceUitl.setSharedPre(mContext, "role",
										role);

								String state = objUinfo.optString("state");
								modelUser.setState(state);
								PreferenceUitl.setSharedPre(mContext, "state",
										state);

								String my_balance = objUinfo
										.optString("my_balance");
								modelUser.setMy_balance(my_balance);
								PreferenceUitl.setSharedPre(mContext,
										"my_balance", my_balance);

								String is_safe_set = objUinfo
										.optString("is_safe_set");
								// Only the exact string "1" marks the safe password as set; a
								// missing field ("") counts as unset.
								if (is_safe_set.equals("1"))
									PreferenceUitl.setSharedPreBoolean(mContext,
											"hascustompass", true);
								else
									PreferenceUitl.setSharedPreBoolean(mContext,
											"hascustompass", false);
								String team_balance = objUinfo
										.optString("team_balance");
								modelUser.setTeam_balance(team_balance);
								PreferenceUitl.setSharedPre(mContext,
										"team_balance", team_balance);

								String mobile = objUinfo.optString("mobile");
								modelUser.setMobile(mobile);
								PreferenceUitl.setSharedPre(mContext, "mobile",
										mobile);

								String show_max = objUinfo
										.optString("show_max");
								modelUser.setShow_max(show_max);
								PreferenceUitl.setSharedPre(mContext,
										"show_max", show_max);

								// If "ad_info" is absent, optJSONArray returns null and an empty
								// array is saved instead.
								JSONArray objAdinfo = object
										.optJSONArray("ad_info");
								PreferenceUitl.setSharedPre(LogInActivity.this,
										"ad_info", objAdinfo != null ? objAdinfo.toString() : "[]");

								openMainPage(eType);
							} else {
								hideDialog();
								dealVolleyFailRequest(response);
							}
							hideDialog();
						} catch (Exception e) {
							hideDialog();
							e.printStackTrace();
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						hideDialog();
					}

				}, params);
		AppController.getInstance().addToRequestQueue(req,
				"LogInActivitysendLogin");
		showLoadingDialogByFullScreen();
	}

	/**
	 * Clears the first-start flag and uploads a saved registration id before leaving. Role 3
	 * (CHEZHU) opens FrameworkOwnerActivity; every other role opens FrameworkActivity.
	 */
	private void openMainPage(int eType) {
		setIsFirstStart();
		uploadRegId();
		if (eType == 3) {
			Intent intent = new Intent(this, FrameworkOwnerActivity.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, FrameworkActivity.class);
			startActivity(intent);
		}
		// Finishing removes the login screen, so Back from the main screen does not return here.
		finish();
	}

	private void setIsFirstStart() {
		PreferenceUitl.setSharedPreBoolean(mContext, "isFirstStart", false);
	}

	/**
	 * Calls the String overload only when the "uploadregid" preference is non-empty.
	 */
	private void uploadRegId() {
		String mRegId = PreferenceUitl.getSharedPre(AppController.getInstance(),
				"uploadregid");
		if (!CommonUtil.isEmpty(mRegId))
			uploadRegId(mRegId);
	}
}
