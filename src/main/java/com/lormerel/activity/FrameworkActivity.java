/*
 * Runs the app's main screen with four bottom tabs, where four fragments share one content
 * container and updateEnterView colors the tab texts and icons, marks the chosen tab and shows its
 * fragment while hiding the other three. The current tab is held in mEnterIndex, which comes from
 * saved state, the launching intent or taps on the tab bar, and is written back when state is
 * saved. During creation it also asks for profile completion, registers a logout broadcast
 * receiver and asks the server for a newer version, offering a download dialog. Closing needs a
 * second back press within three seconds unless a logout or debug flag lets it close at once.
 */
package com.lormerel.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.lormerel.R;
import com.lormerel.common.BasicActivity;
import com.lormerel.module.gasstation.widget.dialog.CustomDialog;
import com.lormerel.module.gasstation.widget.dialog.ICustomDialog;
import com.lormerel.module.setting.model.SettingModel;
import com.lormerel.module.setting.updateversion.DownloadVersionService;
import com.lormerel.module.setting.updateversion.domain.VersionData;
import com.lormerel.tools.CommonUtil;
import com.lormerel.tools.ConstServer;
import com.lormerel.tools.GsonUtil;
import com.lormerel.tools.NumberUtil;
import com.lormerel.tools.PreferenceUitl;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;

import org.json.JSONObject;

/**
 * 底部主框架页
 */
public class FrameworkActivity extends BasicActivity implements android.view.View.OnClickListener {
	
	String TAG = getClass().getSimpleName();
	
	RelativeLayout titleView;
	ImageButton view_back;
	
	/**
	 * Index of the visible tab, 0 to 3; it can become -1 when tab 2 is refused and no tab is
	 * selected yet.
	 */
	private int mEnterIndex;
	//导航按钮
	private TextView sessionText,planText,forumText,moreText;
	private ImageView session_img,plan_img,forum_img,more_img;
	//tab对应的fragment
	private Fragment mFragmentTab0 = new Tab1Fragment();
	/**
	 * All four tab fragments are built when the activity is constructed; onCreate swaps them for
	 * the instances findTab returns when state is being restored, and each enter method rebuilds
	 * one only if it is null.
	 */
	private Fragment mFragmentTab1 = new MapSearchStationFragment();
	private Fragment mFragmentTab2 = new Tab3Fragment_back();
	private Fragment mFragmentTab3 = new Tab4Fragment();
	//加载动画
	RelativeLayout loading_layout;
	
	Handler mHandler = new Handler();
	
	/**
	 * When true, the next conformExit closes at once without the toast, then resets this to false.
	 */
	public boolean ISLOGOUT = false;
	long prevExit = -1;		//记录退出时间

	/**
	 * Registered in onCreate and unregistered in onDestroy, so the two calls must stay paired.
	 */
	DynamicReceiver dynamicReceiver;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.framework_layout_new);
		// 获取上次位置
		if (savedInstanceState != null) {
			// The same "position" key is written in onSaveInstanceState and read again in
			// onRestoreInstanceState.
			mEnterIndex = savedInstanceState.getInt("position");
			// The tags passed here are the ones the enter methods use when they add each fragment
			// to R.id.content.
			mFragmentTab0 = findTab("tab0", mFragmentTab0);
			mFragmentTab1 = findTab("tab1", mFragmentTab1);
			mFragmentTab2 = findTab("tab2", mFragmentTab2);
			mFragmentTab3 = findTab("tab3", mFragmentTab3);
		}
		// 获取带回来的位置
		if (savedInstanceState == null && this.getIntent() != null) {
			// Only a fresh launch reads this extra; the key is "positifon" and the default is tab
			// 0.
			mEnterIndex = this.getIntent().getIntExtra("positifon", 0);
		}
		// initFrameWork binds the views and shows the first tab, so it must run before anything
		// that touches the tab views.
		initFrameWork();
		isShowCommpleteInfo();
		//设置分享的控制器
		mController.getConfig().setSsoHandler(new SinaSsoHandler());
		dynamicReceiver = new DynamicReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.lormerel.broadcast.logout");
		registerReceiver(dynamicReceiver, intentFilter);
		//检测版本更新
		requestUpdateVersion();
	}
	
	/**
	 * Fetches version info and, if the server's build number is higher than the installed one and
	 * the build is published, shows a dialog whose confirm button starts DownloadVersionService
	 * with the returned URL.
	 */
	private void requestUpdateVersion(){
		SettingModel settingModel = new SettingModel(mContext);
		settingModel.requestUpdateVersion(new Listener<JSONObject>(){
			@Override
			public void onResponse(JSONObject response) {
				try {
					String status = response.getString("status");
					// The status is compared as the string "200"; any other value logs the
					// server's msg and stops.
					if(!TextUtils.equals(status, "200")){
						CommonUtil.log(1, TAG, response.getString("msg"));
						return ;
					}
					String stVersion = response.getJSONObject("data").toString();
					final VersionData versionData = GsonUtil.gsonToBean(stVersion, VersionData.class);
					int versionCode = CommonUtil.getLocalVersionCode(mContext);
					// Example: installed code 5 and server code "6" shows the dialog, while "5" or
					// "4" does nothing.
					int code = NumberUtil.parseInteger(versionData.getCode());
					if(code > versionCode){
						// A higher build with publishStatus 0 is ignored, as the inline note says
						// only 1 means published.
						if(versionData.getPublishStatus() == 0)//1 发布 0不发布
							return;
						// Dismissing the old dialog before replacing the field keeps a second
						// response from stacking two dialogs.
						if(mUpdateVersionDialog != null && mUpdateVersionDialog.isShowing()){
							mUpdateVersionDialog.dismiss();
						}
						mUpdateVersionDialog = new CustomDialog(mContext, R.layout.dialog_update_version, new ICustomDialog(){
							@Override
							public void inflateViewAndData(final CustomDialog dialog) {
								// Neither outside taps nor the back key close the dialog, so only
								// the buttons inside it can.
								dialog.setCanceledOnTouchOutside(false);
								dialog.setCancelable(false);
								final TextView tvVersion = (TextView)dialog.findViewById(R.id.tv_version);
								TextView tvUpdateContent = (TextView)dialog.findViewById(R.id.tv_update_content);
								String stVersion = versionData.getVersion();
								String stAppSize = versionData.getAppSize();
								String stUpdateInfo = versionData.getUpdateInfo();
								tvVersion.setText(Html.fromHtml("最新版本："+"V"+stVersion+"<br/>"+"新版大小："+stAppSize));
								tvUpdateContent.setText(Html.fromHtml("更新内容:<br/>"+stUpdateInfo));
								
								// A forced update hides the whole cancel area, leaving confirm as
								// the only way out of the dialog.
								if(versionData.getForceUpdateStatus() == 1){
									dialog.findViewById(R.id.ll_cancel).setVisibility(View.GONE);
								}else{
									dialog.findViewById(R.id.iv_cancel).setOnClickListener(new OnClickListener(){
										@Override
										public void onClick(View v) {
											dialog.dismiss();
										}
									});
								}
								dialog.findViewById(R.id.tv_confirm).setOnClickListener(new OnClickListener(){
									@Override
									public void onClick(View arg0) {
										// The dialog is dismissed before the download starts, so
										// the service runs with no dialog on screen.
										dialog.dismiss();
										DownloadVersionService.actionDownloadVersion(mContext, versionData.getUrl());
									}
								});
							}
						}, -1, -1);
						mUpdateVersionDialog.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		},new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
			}
		});
	}
	
	/**
	 * Held so a later response and onDestroy can dismiss the dialog if it is still showing.
	 */
	private CustomDialog mUpdateVersionDialog;
	
	/**
	 * 获取Activity传输过来的数据
	 */
	private void initData() {
		try {
			Intent intent = getIntent();
			if (intent != null) {
				Bundle bundle = intent.getExtras();
				if (bundle != null) {
					// getInt gives 0 when "data" is missing, so an intent with any extras but no
					// "data" sets tab 0. Because initFrameWork calls this after onCreate has
					// chosen an index, this value replaces that index whenever extras exist.
					mEnterIndex = bundle.getInt("data");
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 是否完整信息
	 */
	public void isShowCommpleteInfo(){
		// The "hascomplete" preference defaults to false, so the prompt appears until something
		// stores true.
		boolean hascomplete = PreferenceUitl.getSharedPreBoolean(mContext, "hascomplete", false);
		if(!hascomplete){
			AlertDialog.Builder builder=new AlertDialog.Builder(mContext);
			LinearLayout layout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.dialog_complete_info, null);
			builder.setView(layout);
			TextView no_complete = (TextView) layout.findViewById(R.id.no_commplete);
			TextView complete_now = (TextView) layout.findViewById(R.id.complete_now);
			final AlertDialog dialog = builder.create();
			dialog.show();
			no_complete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(dialog != null){
						dialog.dismiss();
					}
				}
			});
			complete_now.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The completion screen opens first, then the prompt closes, whether or not
					// the user finishes the profile there.
					openCompleteActivity();
					if(dialog != null){
						dialog.dismiss();
					}
				}
			});
		}
	}
	
	private void openCompleteActivity() {
		startActivity(new Intent(this, CompleteInfoActivity.class));
	}

	/**
	 * 初始化
	 */
	private void initFrameWork() {
		// The view fields must be bound before the tab listeners or updateEnterView use them.
		findViewById();
		
		findViewById(R.id.session).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Tapping the tab that is already shown does nothing, so its fragment is not shown
				// again.
				if (mEnterIndex != 0) {
					mEnterIndex = 0;
					updateEnterView(mEnterIndex);
				}
			}
		});
		findViewById(R.id.plan).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mEnterIndex != 1) {
					mEnterIndex = 1;
					updateEnterView(mEnterIndex);
				}
			}
		});
		findViewById(R.id.forum).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mEnterIndex != 2) {
					mEnterIndex = 2;
					updateEnterView(mEnterIndex);
				}
			}
		});
		findViewById(R.id.more).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mEnterIndex != 3) {
					mEnterIndex = 3;
					updateEnterView(mEnterIndex);
				}
			}
		});
		initData();
		// Shows the starting tab, which calls updateEnterView once with the index settled so far.
		updateEnterView(mEnterIndex);
	}
	
	/**
	 * 根据id找界面元素
	 */
	private void findViewById() {
		loading_layout = (RelativeLayout) findViewById(R.id.loading_layout);
		
		sessionText = (TextView) findViewById(R.id.session_text);
		planText = (TextView) findViewById(R.id.plan_text);
		forumText = (TextView) findViewById(R.id.forum_text);
		moreText = (TextView) findViewById(R.id.more_text);

		session_img =  (ImageView) findViewById(R.id.session_img);
		plan_img =  (ImageView) findViewById(R.id.plan_img);
		forum_img =  (ImageView) findViewById(R.id.forum_img);
		more_img =  (ImageView) findViewById(R.id.more_img);
		titleView = (RelativeLayout) findViewById(R.id.e_action_bar);
		view_back = (ImageButton) titleView.findViewById(R.id.action_left);

		// The main screen's action bar shows no back button.
		view_back.setVisibility(View.GONE);
	}
	
	
	@Override
	public void showLoadingDialog() {
		// Shows the full-screen loading overlay in this layout instead of a dialog; the null check
		// covers calls made before the view is bound.
		try {
			if(loading_layout != null){
				loading_layout.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void hideDialog() {
		try {
			if(loading_layout != null){
				loading_layout.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Has the same effect as showLoadingDialog, for callers that use this name.
	 */
	public void showLoadDialog(){
		try {
			if(loading_layout != null){
				loading_layout.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Has the same effect as hideDialog.
	 */
	public void hideLoadDialog(){
		try {
			if(loading_layout != null){
				loading_layout.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 底部tab切换时修改导航tab文字及背景颜色
	 * @param enterIndex 切换到0,1,2,3
	 */
	public void updateEnterView(int enterIndex) {
		// The index is stored first, so values outside 0 to 3 change it but leave all views and
		// fragments as they are.
		mEnterIndex = enterIndex;
		switch (enterIndex) {
		case 0:
			//首页
			onEnent(mContext, "footer_tab1");
			sessionText.setTextColor(getResources().getColor(R.color.e_tab_text_press));
			planText.setTextColor(getResources().getColor(R.color.inc_frame_title_gry));
			forumText.setTextColor(getResources().getColor(R.color.inc_frame_title_gry));
			moreText.setTextColor(getResources().getColor(R.color.inc_frame_title_gry));
			
			session_img.setImageResource(R.drawable.btn_ic001_pressed);
			plan_img.setImageResource(R.drawable.btn_ic002_normal);
			forum_img.setImageResource(R.drawable.btn_ic003_normal);
			more_img.setImageResource(R.drawable.btn_ic004_normal);

			// The selected state set here is what case 2 reads back when it has to restore the
			// previous tab.
			findViewById(R.id.session).setSelected(true);
			findViewById(R.id.plan).setSelected(false);
			findViewById(R.id.forum).setSelected(false);
			findViewById(R.id.more).setSelected(false);
			enterSessionFragment();// session tab
			break;
		case 1:
			//加油路线
			onEnent(mContext, "footer_tab2");
			sessionText.setTextColor(getResources().getColor(R.color.inc_frame_title_gry));
			planText.setTextColor(getResources().getColor(R.color.e_tab_text_press));
			forumText.setTextColor(getResources().getColor(R.color.inc_frame_title_gry));
			moreText.setTextColor(getResources().getColor(R.color.inc_frame_title_gry));
			
			session_img.setImageResource(R.drawable.btn_ic001_normal);
			plan_img.setImageResource(R.drawable.btn_ic002_pressed);
			forum_img.setImageResource(R.drawable.btn_ic003_normal);
			more_img.setImageResource(R.drawable.btn_ic004_normal);
			
			findViewById(R.id.session).setSelected(false);
			findViewById(R.id.plan).setSelected(true);
			findViewById(R.id.forum).setSelected(false);
			findViewById(R.id.more).setSelected(false);
			enterPlanFragment();
			break;
		case 2:
			//通知
			onEnent(mContext, "footer_tab3");
			// Tab 2 only opens after the profile is complete; otherwise the tab views stay as they
			// were.
			boolean hascomplete = PreferenceUitl.getSharedPreBoolean(getApplicationContext(), "hascomplete" , false);
			if(hascomplete){
				sessionText.setTextColor(getResources().getColor(R.color.inc_frame_title_gry));
				planText.setTextColor(getResources().getColor(R.color.inc_frame_title_gry));
				forumText.setTextColor(getResources().getColor(R.color.e_tab_text_press));
				moreText.setTextColor(getResources().getColor(R.color.inc_frame_title_gry));
				
				session_img.setImageResource(R.drawable.btn_ic001_normal);
				plan_img.setImageResource(R.drawable.btn_ic002_normal);
				forum_img.setImageResource(R.drawable.btn_ic003_pressed);
				more_img.setImageResource(R.drawable.btn_ic004_normal);
				
				findViewById(R.id.session).setSelected(false);
				findViewById(R.id.plan).setSelected(false);
				findViewById(R.id.forum).setSelected(true);
				findViewById(R.id.more).setSelected(false);

				enterNotifiFragment();// notifi tab
			}else{
				//如果没有完善信息，则提示去完善
				startActivity(new Intent(getApplicationContext(), CompleteInfoActivity.class));
				// Recovers the index from whichever tab view is still selected. Example: on tab 1,
				// tapping tab 2 without a complete profile leaves plan selected, so the index goes
				// back to 1; with nothing selected yet, it becomes -1.
				mEnterIndex = findViewById(R.id.session).isSelected() ? 0 : findViewById(R.id.plan).isSelected() ? 1 : findViewById(R.id.more).isSelected() ? 3 : -1;
			}
			break;
		case 3:
			//我
			onEnent(mContext, "footer_tab4");
			sessionText.setTextColor(getResources().getColor(R.color.inc_frame_title_gry));
			planText.setTextColor(getResources().getColor(R.color.inc_frame_title_gry));
			forumText.setTextColor(getResources().getColor(R.color.inc_frame_title_gry));
			moreText.setTextColor(getResources().getColor(R.color.e_tab_text_press));

			session_img.setImageResource(R.drawable.btn_ic001_normal);
			plan_img.setImageResource(R.drawable.btn_ic002_normal);
			forum_img.setImageResource(R.drawable.btn_ic003_normal);
			more_img.setImageResource(R.drawable.btn_ic004_pressed);

			findViewById(R.id.session).setSelected(false);
			findViewById(R.id.plan).setSelected(false);
			findViewById(R.id.forum).setSelected(false);
			findViewById(R.id.more).setSelected(true);
			enterPersonalFragement();// personal center tab
			break;
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	/**
	 * 切换到Fragme
	 */
	private void enterSessionFragment() {
		// Each enter method follows the same steps: hide the other three tabs, add this fragment
		// with its tag on first use, then show it in one transaction.
		FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
		// Covers a null left by the restore step in onCreate.
		if (mFragmentTab0 == null) {
			mFragmentTab0 = new Tab1Fragment();
		}
		if (!mFragmentTab0.isAdded()) {
			// commitAllowingStateLoss lets a tab switch that runs after state has been saved go
			// through instead of throwing, at the cost of that change possibly not being kept in
			// saved state.
			mFragmentTransaction.hide(mFragmentTab1).hide(mFragmentTab2).hide(mFragmentTab3).add(R.id.content, mFragmentTab0, "tab0")
			.show(mFragmentTab0).commitAllowingStateLoss();
		} else {
			mFragmentTransaction.hide(mFragmentTab1).hide(mFragmentTab2).hide(mFragmentTab3).show(mFragmentTab0).commitAllowingStateLoss();
		}
	}
	
	private void enterPlanFragment() {
		FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
		if (mFragmentTab1 == null) {
			mFragmentTab1 = new MapSearchStationFragment();
		}
		if (!mFragmentTab1.isAdded()) {
			mFragmentTransaction.hide(mFragmentTab0).hide(mFragmentTab2).hide(mFragmentTab3).add(R.id.content, mFragmentTab1, "tab1")
			.show(mFragmentTab1).commitAllowingStateLoss();
		} else {
			mFragmentTransaction.hide(mFragmentTab0).hide(mFragmentTab2).hide(mFragmentTab3).show(mFragmentTab1).commitAllowingStateLoss();
		}
	}
	// 通知的tabFragment
	private void enterNotifiFragment() {
		FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
		if (mFragmentTab2 == null) {
			mFragmentTab2 = new Tab3Fragment_back();
		}
		if (!mFragmentTab2.isAdded()) {
			mFragmentTransaction.hide(mFragmentTab0).hide(mFragmentTab1).hide(mFragmentTab3).add(R.id.content, mFragmentTab2, "tab2")
			.show(mFragmentTab2).commitAllowingStateLoss();
		} else {
			mFragmentTransaction.hide(mFragmentTab0).hide(mFragmentTab1).hide(mFragmentTab3).show(mFragmentTab2).commitAllowingStateLoss();

		}
	}
	// 我的tabFragment
	private void enterPersonalFragement() {
		// Here the fragment is checked before the transaction begins; the result is the same as in
		// the other enter methods.
		if (mFragmentTab3 == null) {
			mFragmentTab3 = new Tab4Fragment();
		}
		FragmentTransaction t = getSupportFragmentManager().beginTransaction();
		if (!mFragmentTab3.isAdded()) {
			t.hide(mFragmentTab0).hide(mFragmentTab1).hide(mFragmentTab2).add(R.id.content, mFragmentTab3, "tab3")
					.show(mFragmentTab3).commitAllowingStateLoss();
		} else {
			t.hide(mFragmentTab0).hide(mFragmentTab1).hide(mFragmentTab2).show(mFragmentTab3).commitAllowingStateLoss();
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Stores the tab so onCreate or onRestoreInstanceState can reopen it after the activity is
		// recreated.
		outState.putInt("position", mEnterIndex);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Runs after onCreate has already shown a tab, so only the stored index changes here; the
		// views are not refreshed.
		mEnterIndex = savedInstanceState.getInt("position");
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
		// Unregisters the receiver registered in onCreate.
		if(dynamicReceiver != null){
			unregisterReceiver(dynamicReceiver);
		}
		// Closing a showing dialog here stops the window from outliving its activity.
		if(mUpdateVersionDialog != null && mUpdateVersionDialog.isShowing()){
			mUpdateVersionDialog.dismiss();
		}
	}
	
	/** 点击退出时候的判断 */
	public void finishAc() {
		// Goes through the overridden finish, so the exit confirmation still applies.
		this.finish();
	}
	
	@Override
	public void finish() {
		// When the debug flag is set, one finish closes at once and clears the flag; every other
		// finish goes through conformExit.
		if(ConstServer.ISDEBUG_LOGOUT){
			ConstServer.ISDEBUG_LOGOUT = false;
			super.finish();
		}else{
			conformExit();
		}
	}
		
	public void conformExit(){
		// prevExit starts at -1, so the first press always shows the toast. Example: a press at
		// time t stores t, and a second press 2000 ms later is under 3000, so the activity closes.
		if(System.currentTimeMillis() - prevExit < 3000 || ISLOGOUT){
			ISLOGOUT = false;
			super.finish();
		}else{
			Toast.makeText(this, R.string.finish_massege, Toast.LENGTH_LONG).show();
			prevExit = System.currentTimeMillis();
		}
	}
	@Override
	public void onClick(View v) {
		
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the first tab's fragment receives activity results from here.
		if (mFragmentTab0 != null) {
			mFragmentTab0.onActivityResult(requestCode, resultCode, data);
		}
		try {
			// The share service looks up a sign-in handler by request code and passes the result
			// to it if one is found.
			UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
			if (ssoHandler != null) {
				ssoHandler.authorizeCallBack(requestCode, resultCode, data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public final static String DESCRIPTOR = "com.umeng.share";
	/**
	 * Looked up by the DESCRIPTOR key; onCreate gives it the Sina sign-in handler and
	 * onActivityResult uses it.
	 */
	private final UMSocialService mController = UMServiceFactory.getUMSocialService(DESCRIPTOR);

	class DynamicReceiver extends BroadcastReceiver {
		public DynamicReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any broadcast with the "com.lormerel.broadcast.logout" action, the only action
			// registered, calls logout().
			logout();
		}
	}
}
