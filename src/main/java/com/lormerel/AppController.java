/*
 * Sets up process-wide state when the app starts: the database, the stored user and its access
 * token, the OkHttp client, push registration in the main process only, the screen size, and a
 * one-time location fetch. Static fields hold the instance, context, Volley queue and share
 * controller, which other code reads through static getters. Token and code fields are cached in
 * memory and loaded lazily from preferences or the user database when empty.
 */
package com.lormerel;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.Volley;
import com.lormerel.bean.ModelUser;
import com.lormerel.bean.ModelUserInfo;
import com.lormerel.db.Dao;
import com.lormerel.db.UserDataInfo;
import com.lormerel.module.gasstation.widget.amap.AMapManager;
import com.lormerel.module.setting.model.SettingModel;
import com.lormerel.tools.CommonUtil;
import com.lormerel.tools.PreferenceUitl;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class AppController extends Application { // 定义一个AppController类,继承自Application类
	public static final String TAG = AppController.class.getSimpleName(); // 获取简单类名
	private static AppController mInstance; // 定义一个AppController的实例对象
	// 分享
	private static UMSocialService mController;
	// 要分享到哪个平台
	private SHARE_MEDIA mPlatform = SHARE_MEDIA.SINA;
	// 请求队列(无论是GET还是POST)
	private static RequestQueue mRequestQueue;
	// 上下文
	private static Context mContext;
	// 屏幕宽
	private static int screenWith;
	// 屏幕高
	private static int screenHeigth;

	private String uq_code = "";
	private String client_code = "";
	private String captcha_token = "";
	private String access_token ="";

	public static final String DESCRIPTOR = "com.umeng.share";

	public static final String MI_APP_ID = "MI_APP_ID_PLACEHOLDER";
	public static final String MI_APP_KEY = "MI_APP_KEY_PLACEHOLDER";

	// 获取唯一分享对象
	public static UMSocialService getUMController() { // 获得UMSocialService的实例对象
		// Created once from the factory with DESCRIPTOR and then reused by every later call.
		if (mController == null) { // 如果对象未创建
			mController = UMServiceFactory.getUMSocialService(DESCRIPTOR); // 通过工厂类创建
		}
		return mController; // 返回该对象
	}

	@Override
	public void onCreate() { // 重写onCreate方法
		super.onCreate(); // 调用父类的onCreate()方法
		mInstance = this; // 为该类的对象赋值
		mContext = this; // 为上下文赋值
		// Dao must be ready before init(), because setNewAccess_token reads and writes the user
		// table through it.
		Dao.init(this);
		init();
		initOkHttp();
		if (shouldInit()) {
			// Registration runs only when shouldInit() finds this process under the package name,
			// so secondary processes skip it.
			MiPushClient.registerPush(this, MI_APP_ID, MI_APP_KEY);
		}
		// 获取屏幕宽高度
		WindowManager mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = mWindowManager.getDefaultDisplay();
		// These first values are kept only if getSize below throws; otherwise they are
		// overwritten.
		screenWith = display.getWidth();
		screenHeigth = display.getHeight();

		try {
			Point realSize = new Point();
			display.getSize(realSize);
			screenWith = realSize.x;
			screenHeigth = realSize.y;
		} catch (Throwable e) {
			e.printStackTrace();
		}

		// Runs last because the location callback relies on mContext, which is assigned at the
		// start of onCreate.
		loadAMapLocation();
	}


	void initOkHttp() {
		// Both timeouts are 60,000 ms (one minute) and apply to every request made through
		// OkHttpUtils.
		OkHttpClient okHttpClient = new OkHttpClient.Builder()
				.connectTimeout(60000L, TimeUnit.MILLISECONDS)
				.readTimeout(60000L,TimeUnit.MILLISECONDS)
				.build();
		OkHttpUtils.initClient(okHttpClient);
	}

	private static AMapLocationClient locationClient = null;
	public void loadAMapLocation() {
		final AMapManager aMapManager = new AMapManager(mContext);
		// The field keeps the client so the callback can stop and destroy it after the first good
		// fix.
		locationClient = aMapManager.loadLocationOnlyObtainLatlng(new AMapLocationListener() {
			@Override
			public void onLocationChanged(AMapLocation aMapLocation) {
				aMapManager.log(aMapLocation);
				// A null result or a non-zero error code is skipped, so the client stays in place
				// for later fixes.
				if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
					// The coordinates are stored as strings in preferences under "latitude" and
					// "longitude" before they are uploaded.
					PreferenceUitl.setSharedPre(mContext, "latitude", String.valueOf(aMapLocation.getLatitude()));
					PreferenceUitl.setSharedPre(mContext, "longitude", String.valueOf(aMapLocation.getLongitude()));
					new SettingModel(mContext).uploadLocation(mContext);
					// 定位成功一次后即停止并释放定位客户端
					if (locationClient != null) {
						locationClient.stopLocation();
						locationClient.onDestroy();
						locationClient = null;
					}
				}

			}
		});

	}


	public static int getScreenWidth() {
		// Returns the shorter side whatever the orientation, so 1920 by 1080 in either order gives
		// 1080.
		return screenWith > screenHeigth ? screenHeigth : screenWith;
	}

	public static int getScreenHeigth() {
		// Returns the longer side, so the same 1920 by 1080 screen gives 1920.
		return screenWith > screenHeigth ? screenWith : screenHeigth;
	}

	// 仅在主进程中返回true
	private boolean shouldInit() {
		ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
		List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
		String mainProcessName = getPackageName();
		int myPid = android.os.Process.myPid();
		for (ActivityManager.RunningAppProcessInfo info : processInfos) {
			// A match needs both this process's pid and a process name equal to the package name.
			if (info.pid == myPid && mainProcessName.equals(info.processName)) {
				return true;
			}
		}
		return false;
	}

	private void init() {
		//向数据库查询用户ID。
		ModelUserInfo mModelUserInfo = new ModelUserInfo(this);
		ModelUser modelUser = mModelUserInfo.getData();
		// setUserData ignores null, so the previous or default user stays in place in that case.
		Data.setUserData(modelUser);
		setNewAccess_token(modelUser.getUser_id());

	}

	// 返回应用程序实例(获取当前Application的对象)
	public static synchronized AppController getInstance() {
		return mInstance;
	}

	public String getUqcode() {
		return CommonUtil.getUqcode();
	}

	public String getClient_code() {
		if (CommonUtil.isEmpty(client_code)) {
			client_code = PreferenceUitl.getSharedPre(this, "client_code");
		}
		return client_code;
	}

	public void setClient_code(String client_code) {
		this.client_code = client_code;
	}

	public String getCaptcha_token() {
		if (CommonUtil.isEmpty(captcha_token)) {
			captcha_token = PreferenceUitl.getSharedPre(this, "captcha_token");
		}
		return captcha_token;
	}

	public void setCaptcha_token(String captcha_token) {
		this.captcha_token = captcha_token;
	}

	public void setNewAccess_token(String uid) {
		// An empty uid returns at once, so a token is never stored under a blank id.
		if (CommonUtil.isEmpty(uid)) return;
		UserDataInfo dataInfo = Dao.getBannerDao().getById(uid);
		// If the user has no row yet, the token saved in preferences is moved into a new row for
		// this uid. The preference is then cleared so the same token cannot be given to another
		// user.
		if (dataInfo == null) {
			String at = PreferenceUitl.getSharedPre(AppController.this, "access_token");
			UserDataInfo userDataInfo = new UserDataInfo();
			userDataInfo.setUid(uid);
			userDataInfo.setToken(at);
			Dao.getBannerDao().insert(userDataInfo);
			//清空原来无主的access_token
			PreferenceUitl.setSharedPre(AppController.this, "access_token", "");
		}
	}
	public String getAccess_token() {
		// The database is read only while the cached token is empty. The token comes from the
		// current user's row, and the method returns an empty string when there is no user or no
		// row.
		if (CommonUtil.isEmpty(access_token)) {
			ModelUser modelUser = Data.getUserData();
			if (modelUser != null) {
				String uid = modelUser.getUser_id();
				UserDataInfo dataInfo = Dao.getBannerDao().getById(uid);
				if (dataInfo != null) {
					access_token = dataInfo.getToken();
				}
			}
		}
		return access_token;
	}

	public void setAccess_token(String access_token, String uid) {
		// Sets the in-memory cache and writes a row for uid, so getAccess_token finds the token
		// even after the cache is lost.
		this.access_token = access_token;
		UserDataInfo userDataInfo = new UserDataInfo();
		userDataInfo.setUid(uid);
		userDataInfo.setToken(access_token);
		Dao.getBannerDao().insert(userDataInfo);
	}

	public RequestQueue getRequestQueue() {
		if (mRequestQueue == null) {
			// The queue is built on the application context, so it is not tied to an activity.
			mRequestQueue = Volley.newRequestQueue(getApplicationContext());
		}

		return mRequestQueue;
	}

	public <T> void addToRequestQueue(Request<T> req, String tag, String newTag) {
		// 设置TAG
		req.setTag(TextUtils.isEmpty(tag) ? newTag : tag);
		// 添加到队列中
		VolleyLog.d("Adding request to queue: %s", req.getUrl());
		getRequestQueue().add(req);
	}

	public <T> void addToRequestQueue(Request<T> req, String tag) {
		// 设置TAG
		req.setTag(tag);
		// 添加到队列中
		getRequestQueue().add(req);
	}

	public <T> void cancelPendingRequests(Object tag) {
		try {
			// Nothing is cancelled before the queue exists. Volley then cancels every queued
			// request whose tag equals the given one.
			if (mRequestQueue != null) {
				mRequestQueue.cancelAll(tag);
				Log.i("===============cancel", "" + tag);
			}
		} catch (Exception e) {

		}
	}
}
