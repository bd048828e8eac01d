/*
 * Base class for the app's activities. onCreate registers the screen in a static list and sets up
 * the shared image loader, the display options and the share controller. onDestroy dismisses the
 * loading dialog and unregisters the screen. Server error replies go to dealVolleyFailRequest,
 * which can call logout. logout resets the stored login state, finishes this screen and opens the
 * login screen. The loading dialog is built on first use and reused for the rest of the screen's
 * life.
 */
package com.lormerel.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lormerel.AppController;
import com.lormerel.Data;
import com.lormerel.R;
import com.lormerel.activity.LogInActivity;
import com.lormerel.bean.ModelUserInfo;
import com.lormerel.net.JsonObjectPostRequest;
import com.lormerel.tools.CommonUtil;
import com.lormerel.tools.ConstServer;
import com.lormerel.tools.NetManager;
import com.lormerel.tools.PreferenceUitl;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Base screen: the loading dialog, server error replies, logout, keyboard and analytics helpers
 * that the screens share. The twin of BasicTrackFragment for activities.
 */
public class BasicActivity extends FragmentActivity {

	/** Open screens, so that exitAll can close the others. */
	private static final List<Activity> activities = new ArrayList<Activity>();

	public Context mContext;
	public ImageLoader imageLoader;
	public DisplayImageOptions options;
	public UMSocialService mController;
	private Dialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// The static list holds the screen until onDestroy removes it, so a subclass must call
		// super.onCreate or exitAll will not see it.
		activities.add(this);
		imageLoader = ImageLoader.getInstance();
		// ImageLoader is a process-wide singleton. Only the first screen initializes it, and it
		// uses the application context so the loader does not keep an activity alive.
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		}
		// The same placeholder drawable appears while loading, for an empty URI and on failure. A
		// corner radius of 0 draws square corners.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.inc_personal_defult).showImageForEmptyUri(R.drawable.inc_personal_defult)
				.showImageOnFail(R.drawable.inc_personal_defult).cacheInMemory(true).cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(0)).build();
		mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// A dialog still showing when its activity is destroyed leaks its window, so it is
		// dismissed before the screen is torn down.
		hideDialog();
		activities.remove(this);
		super.onDestroy();
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T $(int id) {
		// The cast is unchecked, so asking for the wrong view type throws ClassCastException where
		// the result is assigned. An unknown id returns null.
		return (T) findViewById(id);
	}

	public Dialog getProgressDialog() {
		LinearLayout layout = new LinearLayout(this);
		layout.setGravity(Gravity.CENTER);
		layout.setPadding(40, 30, 40, 30);
		layout.addView(new ProgressBar(this));
		TextView text = new TextView(this);
		text.setText(R.string.ys_loading);
		layout.addView(text);
		Dialog dialog = new Dialog(this, R.style.loading_dialog);
		// The Back key cancels the dialog, but a touch outside it does not.
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(layout);
		return dialog;
	}

	public void showLoadingDialog() {
		// Showing a dialog on a finishing activity can throw BadTokenException, so the dialog is
		// skipped then.
		if (isFinishing()) {
			return;
		}
		if (mProgressDialog == null) {
			mProgressDialog = getProgressDialog();
		}
		// This check keeps a second request started while the dialog is up from showing it twice.
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}

	public void hideDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	/** The fragment that the manager restored under the tag, else the given one. */
	@SuppressWarnings("unchecked")
	protected <T extends Fragment> T findTab(String tag, T def) {
		Fragment f = getSupportFragmentManager().findFragmentByTag(tag);
		return f != null ? (T) f : def;
	}

	/** Same contract as BasicTrackFragment: 40006 logs out, 40001 shows nothing, else errmsg. */
	public void dealVolleyFailRequest(JSONObject data) {
		try {
			// A reply without errcode gives 0 and falls through to the last branch, which shows
			// errmsg, or "" if that key is missing too.
			int code = data.optInt("errcode");
			if (code == 40006) {
				// The toast is shown before logout, because logout finishes this screen.
				CommonUtil.showToast(this, data.optString("errmsg"));
				logout();
			} else if (code != 40001) {
				CommonUtil.showToast(this, data.optString("errmsg"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void logout() {
		// The user type and saved flags are reset first. Then the token is blanked in preferences
		// and in AppController, and only after that does the login screen start.
		Data.getUserData().setEtype(0);
		ModelUserInfo.clearUserType(this);
		PreferenceUitl.setSharedPreBoolean(this, "hascustompass", false);
		PreferenceUitl.setSharedPre(this, "access_token", "");
		AppController.getInstance().setAccess_token("", Data.getUserData().getUser_id());
		ConstServer.ISDEBUG_LOGOUT = true;
		PreferenceUitl.setSharedPreBoolean(this, "isFirstStart", true);
		// This screen finishes while the login screen starts on top, so Back from login does not
		// return here.
		finish();
		startActivity(new Intent(this, LogInActivity.class));
	}

	/** Finishes every other open screen. */
	public void exitAll(Activity keep) {
		// The loop runs over a copy, so screens leaving the list during the loop cannot break the
		// iteration.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			if (activity != keep) {
				activity.finish();
			}
		}
	}

	public boolean checkNet() {
		// A new NetManager is created on every call, so the result reflects the network state at
		// that moment.
		return new NetManager(this).isOpenNetwork();
	}

	public void hideSoft(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public void hideKeyboard() {
		View focus = getCurrentFocus();
		// getCurrentFocus is null when no view has focus, and then there is no keyboard to hide.
		if (focus != null) {
			hideSoft(focus);
		}
	}

	public void showView(View view) {
		view.setVisibility(View.VISIBLE);
	}

	/** 1 hides the view and frees its space, any other type only hides it. */
	public void hideView(View view, int type) {
		view.setVisibility(type == 1 ? View.GONE : View.INVISIBLE);
	}

	/** Analytics event. */
	public void onEnent(Context context, String eventId) {
		MobclickAgent.onEvent(context, eventId);
	}

	public void showShare(String title, String content, String url, String imgpath) {
		// The share text joins title, content and url with single spaces: "A", "B" and "u" give "A
		// B u".
		mController.setShareContent(title + " " + content + " " + url);
	}

	public void showCustomUI(View root, boolean forceLogin) {
		mController.openShare(this, forceLogin);
	}

	/** Posts the push token with the current access token; the reply is only logged. */
	public void uploadRegId(String mRegId) {
		final String PATH = "https://api.service.example/user/push_token";
		HashMap<String, String> params = new HashMap<String, String>();
		// The access token and uq code are read from AppController when this method is called, so
		// a later login change does not affect a request that is already built.
		params.put("access_token", AppController.getInstance().getAccess_token());
		params.put("uq_code", AppController.getInstance().getUqcode());
		params.put("push_token", mRegId);
		JsonObjectPostRequest request = new JsonObjectPostRequest(AppController.getInstance(), PATH,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						CommonUtil.log(1, "data", response.toString());
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}, params);
		// The request is tagged with the AppController tag plus the method name so that it can be
		// told apart in the shared queue.
		AppController.getInstance().addToRequestQueue(request, AppController.TAG + "uploadRegId");
	}
}
