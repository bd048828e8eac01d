/*
 * Base fragment that, on attach, stores its context and builds shared image-loading options, and
 * offers helpers for reacting to server error payloads, logging the user out, detecting
 * large-screen devices, checking connectivity and registering a push token. Error handling flows
 * from dealVolleyFailRequest into logout when the server reports code 40006. logout clears stored
 * credentials and replaces the host activity with the login screen. The device-size check caches
 * its answer in a static field that every instance shares.
 */
package com.lormerel.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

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

import java.util.HashMap;

import org.json.JSONObject;

public class BasicTrackFragment extends Fragment {

	/**
	 * Set in onAttach from the host activity and stays null until then.
	 */
	public Context context;
	public ImageLoader imageLoader;
	public DisplayImageOptions options;
	public DisplayImageOptions roudOptions;
	public DisplayImageOptions optionsfang;

	@Override
	public void onAttach(Activity activity) {
		context = getActivity();
		initImageLoader(getActivity());
		super.onAttach(activity);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(java.lang.Runtime.getRuntime().freeMemory() < 4210688L){
		}
	}

	/**
	 * Each field is built only while it is null, so a repeat attach of the same fragment reuses
	 * it. ImageLoader is a process-wide singleton, and init runs whenever this instance has not
	 * yet fetched it.
	 */
	private void initImageLoader(Context context){
		if(imageLoader==null){
			imageLoader = ImageLoader.getInstance();
			imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		}

		if(roudOptions==null){
			// All three option sets show their placeholder while loading, for an empty URI and on
			// failure, and cache in memory and on disk. The 120 passed to RoundedBitmapDisplayer
			// is the corner radius in pixels, compared with 0 for options. optionsfang uses its
			// own placeholder and the library's default displayer.
			roudOptions= new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.inc_personal_defult).showImageForEmptyUri(R.drawable.inc_personal_defult)
					.showImageOnFail(R.drawable.inc_personal_defult).cacheInMemory(true).cacheOnDisc(true)
					.displayer(new RoundedBitmapDisplayer(120)).build();
		}
		if(options==null){
			options= new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.inc_personal_defult).showImageForEmptyUri(R.drawable.inc_personal_defult)
					.showImageOnFail(R.drawable.inc_personal_defult).cacheInMemory(true).cacheOnDisc(true)
					.displayer(new RoundedBitmapDisplayer(0)).build();
		}
		if(optionsfang==null){
			optionsfang= new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.inc_default_fang_icon).showImageForEmptyUri(R.drawable.inc_default_fang_icon)
					.showImageOnFail(R.drawable.inc_default_fang_icon).cacheInMemory(true).cacheOnDisc(true)
					.build();
		}
	}

	/**
	 * Reads errcode from a server error body. 40006 shows errmsg and logs out, and 40001 shows
	 * nothing. Any other code, including a missing one that optInt reads as 0, shows errmsg. Any
	 * exception, such as a null data or a failure inside logout, is printed and swallowed.
	 */
	public void dealVolleyFailRequest(JSONObject data){



		try {
			int code = data.optInt("errcode");
			if (code == 40006) {
				String errmsg = data.optString("errmsg");
				CommonUtil.showToast(getActivity(),errmsg);
				logout();
			} else if (code==40001) {

			} else {
				String errmsg = data.optString("errmsg");
				CommonUtil.showToast(getActivity(), errmsg);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Gives the same toast handling for a payload whose message sits under msg instead of errmsg.
	 * No code is checked and no logout happens.
	 */
	public void dealVolleyKamoFailRequest(JSONObject data){
		try {
			String errmsg = data.optString("msg");
			CommonUtil.showToast(getActivity(),errmsg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * The host must be a BasicActivity; otherwise the cast throws after the stored credentials are
	 * already cleared but before the activity is finished. The order is: reset the user type,
	 * clear the custom-password flag and the stored token, blank the app-wide token for the
	 * current user id, set the logout and first-start flags, then finish the host and open
	 * LogInActivity.
	 */
	private void logout() {
		Data.getUserData().setEtype(0);
		ModelUserInfo.clearUserType(getActivity());
		PreferenceUitl.setSharedPreBoolean(context,"hascustompass",false);
		PreferenceUitl.setSharedPre(context, "access_token", "");
		AppController.getInstance().setAccess_token("", Data.getUserData().getUser_id());
		BasicActivity activity = (BasicActivity) getActivity();
		ConstServer.ISDEBUG_LOGOUT = true;
		PreferenceUitl.setSharedPreBoolean(getActivity(),"isFirstStart",true);
		activity.finish();
		Intent intent = new Intent(activity,LogInActivity.class);
		startActivity(intent);
	}

	public static boolean canLoadADTab1 = false;

	/**
	 * Static, so one cached answer serves every instance; -1 means the resource has not been read
	 * yet.
	 */
	private static int mDeviceSate = -1;// 0: phone ,1: pad
	/**
	 * return true if device is sw600 , or return false
	 */
	public boolean is600dp(){
		// The isSw600 boolean resource is read once per process, and later calls reuse the cached
		// 0 or 1.
		if(mDeviceSate == -1){
			mDeviceSate = getResources().getBoolean(R.bool.isSw600) ? 1 : 0;
		}
		if(mDeviceSate != 1){
			return false;
		}
		return true;
	}

	/**
	 * Builds a new NetManager on each call and returns its open-network answer.
	 */
	public boolean checkNet(){
		NetManager manager = new NetManager(getActivity());
		return manager.isOpenNetwork();
	}


	/**
	 * Posts the current access token, unique code and the given push token. The request is queued
	 * on the app's Volley queue under a tag ending in uploadRegId.
	 */
	public void uploadRegId(String mRegId){
		final String PATH = "https://api.service.example/user/push_token";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("access_token", AppController.getInstance().getAccess_token());
		params.put("uq_code", AppController.getInstance().getUqcode());
		params.put("push_token", mRegId);
		Response.Listener<JSONObject> rightListener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					// A successful response is only logged.
					CommonUtil.log(1,"data",response.toString());
					response.optInt("errcode");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		// Network or server errors are dropped without any feedback.
		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
			}
		};
		JsonObjectPostRequest mJsonObjectPostRequest = new JsonObjectPostRequest(AppController
				.getInstance(), PATH, rightListener, errorListener, params);
		AppController.getInstance().addToRequestQueue(mJsonObjectPostRequest, AppController.TAG+"uploadRegId");
	}
}
