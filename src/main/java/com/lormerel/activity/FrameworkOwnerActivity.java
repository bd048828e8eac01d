/*
 * Runs the owner home screen: five bottom tabs switch which fragment is visible in R.id.content,
 * and two title-bar buttons open the add-driver and add-car screens. The selected tab is kept in
 * mEnterIndex, and every change goes through updateEnterView. That method restyles the tab bar and
 * calls one enter method, which adds the fragment under its tag the first time and only shows it
 * afterwards. On creation the screen restores its tab and fragments after recreation, then asks
 * the server for version data and may show an update dialog. Back presses must be confirmed within
 * three seconds unless a debug flag is set.
 */
package com.lormerel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lormerel.R;
import com.lormerel.common.BasicActivity;
import com.lormerel.module.gasstation.widget.dialog.CustomDialog;
import com.lormerel.module.gasstation.widget.dialog.ICustomDialog;
import com.lormerel.module.setting.model.SettingModel;
import com.lormerel.module.setting.updateversion.DownloadVersionService;
import com.lormerel.module.setting.updateversion.domain.VersionData;
import com.lormerel.owner.activity.Tab1OwnerFrameworkFragment;
import com.lormerel.owner.activity.Tab2OwnerFrameworkFragment;
import com.lormerel.owner.activity.Tab3OwnerFrameworkFragment;
import com.lormerel.owner.activity.Tab4OwnerFrameworkFragment;
import com.lormerel.tools.CommonUtil;
import com.lormerel.tools.ConstServer;
import com.lormerel.tools.GsonUtil;
import com.lormerel.tools.NumberUtil;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;

import org.json.JSONObject;

/**
 * @Description: 首页主框架Activity
 */
public class FrameworkOwnerActivity extends BasicActivity implements View.OnClickListener {
	/**
	 * Tag used when logging the server message of a failed version check.
	 */
	String TAG = getClass().getSimpleName();
	/**
	 * Add-driver button in the title bar; updateEnterView makes it visible only on tab index 2,
	 * and a click starts AddDriverActivty with request code ADDDRIVER.
	 */
	private RelativeLayout e_t_right_pre;
	private ImageView e_t_right;
	/**
	 * Add-car button; visible only on tab index 3, and a click starts AddCarActivity with request
	 * code ADDCAR.
	 */
	private RelativeLayout e_add_car;

	/**
	 * Request codes passed to startActivityForResult; they must stay distinct so onActivityResult
	 * can tell which screen returned.
	 */
	private static final int ADDDRIVER = 1; // 添加驾驶员
	private static final int ADDCAR = 2;

	/** 首页集成多个Fragment **/
	private Tab1OwnerFrameworkFragment mFragmentTab0 = new Tab1OwnerFrameworkFragment(); // Session
																							// Fragment
	private Tab2OwnerFrameworkFragment mFragmentTab1 = new Tab2OwnerFrameworkFragment(); // plan

	/**
	 * Each tab fragment is created up front, and onCreate may replace it with the instance findTab
	 * returns for its tag. Index to fragment: 0 is mFragmentTab0, 1 is mFragmentTab1_1, 2 is
	 * mFragmentTab1, 3 is mFragmentTab2, 4 is mFragmentTab3.
	 */
	private Tab3OwnerFrameworkFragment mFragmentTab2 = new Tab3OwnerFrameworkFragment();

	private Tab4OwnerFrameworkFragment mFragmentTab3 = new Tab4OwnerFrameworkFragment(); // 个人中心

	/**
	 * Labels of the five tabs; tab1_txt and tab1_img belong to tab index 1, which is the map tab.
	 */
	private TextView sessionText, planText, forumText, moreText, tab1_txt;
	private ImageView session_img, plan_img, tab1_img, forum_img, more_img;

	/** 记录当前进入的是哪一个项目 **/
	private int mEnterIndex;

	Handler mHandler = new Handler();

	/**
	 * Map search fragment, shown for tab index 1 and added under the tag "tab1_1".
	 */
	private Fragment mFragmentTab1_1 = new MapSearchStationFragment();// 搜索地图

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		exitAll(this);
		setContentView(R.layout.framework_owner_layout);
		// On recreation the index is read from the "position" key written in onSaveInstanceState.
		// findTab is given the same tags the enter methods pass to add(), so the fields can point
		// at the restored fragments.
		if (savedInstanceState != null) {
			mEnterIndex = savedInstanceState.getInt("position");
			mFragmentTab0 = findTab("tab0", mFragmentTab0);
			mFragmentTab1 = findTab("tab1", mFragmentTab1);
			mFragmentTab2 = findTab("tab2", mFragmentTab2);
			mFragmentTab3 = findTab("tab3", mFragmentTab3);
			mFragmentTab1_1 = findTab("tab1_1", mFragmentTab1_1);
		}
		// On a fresh start the first tab comes from the launching intent's extra, defaulting to
		// index 0.
		if (savedInstanceState == null && getIntent() != null) {
			mEnterIndex = getIntent().getIntExtra("positifon", 0);

		}

		// Must run after mEnterIndex is settled, because initFrameWork ends by rendering the tab
		// for that index.
		initFrameWork();
		mIsRun = true;
		// Registers the Sina SSO handler on the share controller so onActivityResult can later
		// find it by request code.
		mController.getConfig().setSsoHandler(new SinaSsoHandler());
		// Asynchronous; the dialog, if any, appears when the response arrives.
		requestUpdateVersion();
	}

	protected void openUpdateUserInfo() {

	}

	protected void openSearchActivity() {

	}

	/**
	 * Kept so that a new update dialog replaces a showing one and onDestroy can dismiss it.
	 */
	private CustomDialog mUpdateVersionDialog;

	/**
	 * 请求下载版本信息
	 */
	private void requestUpdateVersion() {
		// Sends the request through SettingModel with Volley listeners. Any exception while
		// reading the response, such as a missing key or a failed parse, is caught and printed,
		// and then no dialog is shown.
		SettingModel settingModel = new SettingModel(mContext);
		settingModel.requestUpdateVersion(new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					// 检查更新版本逻辑
					if (TextUtils.equals(response.getString("status"), "200")) {
						String stVersion = response.getJSONObject("data").toString();
						final VersionData versionData = GsonUtil.gsonToBean(stVersion, VersionData.class);
						int versionCode = CommonUtil.getLocalVersionCode(mContext);
						// Shows the dialog only when the server's code, parsed as an integer,
						// exceeds the installed versionCode and the publish status is not 0. For
						// example, server code "12" against local 11 shows it, while "11" does
						// not.
						if (NumberUtil.parseInteger(versionData.getCode()) > versionCode && versionData.getPublishStatus() != 0) {
							// Dismisses an earlier dialog still on screen so two update dialogs
							// never stack.
							if (null != mUpdateVersionDialog && mUpdateVersionDialog.isShowing()) {
								mUpdateVersionDialog.dismiss();
							}
							mUpdateVersionDialog = new CustomDialog(mContext,
																	R.layout.dialog_update_version,
																	new ICustomDialog() {

						@Override
						public void inflateViewAndData(final CustomDialog dialog) {
								// Back and outside touches cannot close the dialog, so only its
								// buttons can.
								dialog.setCanceledOnTouchOutside(false);
								dialog.setCancelable(false);
								TextView tvVersion = (TextView)dialog.findViewById(R.id.tv_version);
								TextView tvUpdateContent = (TextView)dialog.findViewById(R.id.tv_update_content);
								String stVersion = versionData.getVersion();
								String stAppSize = versionData.getAppSize();
								String stUpdateInfo = versionData.getUpdateInfo();
								// Html.fromHtml turns the <br/> tags into line breaks; the
								// server's version, size and update text are inserted as they are,
								// so any markup in them is rendered too.
								tvVersion.setText(Html.fromHtml("最新版本：V" + stVersion + "<br/>新版大小：" + stAppSize));
								tvUpdateContent.setText(Html.fromHtml("更新内容:<br/>" + stUpdateInfo));
								// A force-update status of 1 hides the cancel area, leaving
								// confirm as the only way out; any other status wires the cancel
								// icon to dismiss.
								if (versionData.getForceUpdateStatus() == 1) {// 强制更新时隐藏取消按钮
									dialog.findViewById(R.id.ll_cancel).setVisibility(View.GONE);
								} else {
									dialog.findViewById(R.id.iv_cancel).setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View view) {
											dialog.dismiss();
										}
									});
								}
								dialog.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										// Closes the dialog, then hands the server's download URL
										// to DownloadVersionService.
										dialog.dismiss();
										DownloadVersionService.actionDownloadVersion(mContext,
												                                     versionData.getUrl());
									}
								});
							}
						}, -1f, -1f);
							mUpdateVersionDialog.show();
						}
					}else{
						CommonUtil.log(1, TAG, response.getString("msg"));
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Network errors are only printed; there is no retry and no dialog.
				error.printStackTrace();
			}
		});
	}

	/** 初始化底部导航栏 **/
	private void initFrameWork() {
		// Calls this class's no-argument helper, which binds the fields; it must run before
		// updateEnterView, which uses them.
		findViewById();
		// Each tab listener sets its own index (session 0, tab1 1, plan 2, forum 3, more 4) only
		// when it differs, so tapping the current tab neither logs an event nor runs a
		// transaction.
		findViewById(R.id.session).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (mEnterIndex != 0) {
					mEnterIndex = 0;
					updateEnterView();
				}
			}
		});
		findViewById(R.id.tab1).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (mEnterIndex != 1) {
					mEnterIndex = 1;
					updateEnterView();
				}

			}
		});
		findViewById(R.id.plan).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (mEnterIndex != 2) {
					mEnterIndex = 2;
					updateEnterView();
				}
			}
		});
		findViewById(R.id.forum).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (mEnterIndex != 3) {
					mEnterIndex = 3;
					updateEnterView();
				}
			}
		});
		findViewById(R.id.more).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (mEnterIndex != 4) {
					mEnterIndex = 4;
					updateEnterView();
				}
			}
		});

		// First render for the index chosen in onCreate.
		updateEnterView();
	}

	/** 实例化控件 **/
	private void findViewById() {
		sessionText = (TextView)findViewById(R.id.session_text);
		planText = (TextView)findViewById(R.id.plan_text);
		forumText = (TextView)findViewById(R.id.forum_text);
		moreText = (TextView)findViewById(R.id.more_text);
		tab1_txt = (TextView)findViewById(R.id.tab1_txt);

		session_img = (ImageView)findViewById(R.id.session_img);
		plan_img = (ImageView)findViewById(R.id.plan_img);
		tab1_img = (ImageView)findViewById(R.id.tab1_img);
		forum_img = (ImageView)findViewById(R.id.forum_img);
		more_img = (ImageView)findViewById(R.id.more_img);
		e_t_right_pre = (RelativeLayout)findViewById(R.id.e_t_right_pre);
		e_t_right = (ImageView)findViewById(R.id.e_t_right);
		// Both title-bar buttons use this activity as listener; onClick dispatches on the view id.
		e_t_right_pre.setOnClickListener(this);

		e_add_car = (RelativeLayout)findViewById(R.id.e_add_car);
		e_add_car.setOnClickListener(this);
	}

	/** 更新导航栏的选择状态 **/
	private void updateEnterView() {
		// Each case logs a named event through onEnent, highlights one label and icon and greys
		// the rest, sets the selected flags, decides which title-bar button is shown, then shows
		// the matching fragment. An index outside 0 to 4 matches no case and leaves the screen
		// unchanged.
		switch (mEnterIndex) {
			case 0: // tab1
				onEnent(mContext, "footer_tab1");
				sessionText.setTextColor(getResources().getColor(R.color.e_tab_text_press));
				planText.setTextColor(getResources().getColor(R.color.inc_frame_title_gry));
				tab1_txt.setTextColor(getResources().getColor(R.color.inc_frame_title_gry));
				forumText.setTextColor(getResources().getColor(R.color.inc_frame_title_gry));
				moreText.setTextColor(getResources().getColor(R.color.inc_frame_title_gry));

				session_img.setImageResource(R.drawable.btn_ic001_pressed);
				plan_img.setImageResource(R.drawable.btn_ic005_normal);
				forum_img.setImageResource(R.drawable.btn_ic006_normal);
				more_img.setImageResource(R.drawable.btn_ic004_normal);
				tab1_img.setImageResource(R.drawable.btn_ic002_normal);

				findViewById(R.id.session).setSelected(true);
				findViewById(R.id.plan).setSelected(false);
				findViewById(R.id.forum).setSelected(false);
				findViewById(R.id.more).setSelected(false);
				findViewById(R.id.tab1).setSelected(false);
				e_t_right_pre.setVisibility(View.GONE);
				e_add_car.setVisibility(View.GONE);

				enterSessionFragment();

				break;
			case 1: // tab2

				onEnent(mContext, "footer_tab1_1");

				sessionText.setTextColor(getResources().getColor(R.color.inc_frame_title_gry));
				tab1_txt.setTextColor(getResources().getColor(R.color.e_tab_text_press));
				planText.setTextColor(getResources().getColor(R.color.inc_frame_title_gry));
				forumText.setTextColor(getResources().getColor(R.color.inc_frame_title_gry));
				moreText.setTextColor(getResources().getColor(R.color.inc_frame_title_gry));
				session_img.setImageResource(R.drawable.btn_ic001_normal);
				tab1_img.setImageResource(R.drawable.btn_ic002_pressed);
				plan_img.setImageResource(R.drawable.btn_ic005_normal);
				forum_img.setImageResource(R.drawable.btn_ic006_normal);
				more_img.setImageResource(R.drawable.btn_ic004_normal);
				e_t_right_pre.setVisibility(View.GONE);
				e_add_car.setVisibility(View.GONE);
				findViewById(R.id.session).setSelected(false);
				findViewById(R.id.plan).setSelected(false);
				findViewById(R.id.tab1).setSelected(true);
				findViewById(R.id.forum).setSelected(false);
				findViewById(R.id.more).setSelected(false);
				enterTab1Fragment();

				break;
			case 2: // 策略
				
				onEnent(mContext, "footer_tab2");
				sessionText.setTextColor(getResources().getColor(R.color.inc_frame_title_gry));
				planText.setTextColor(getResources().getColor(R.color.e_tab_text_press));
				tab1_txt.setTextColor(getResources().getColor(R.color.inc_frame_title_gry));
				forumText.setTextColor(getResources().getColor(R.color.inc_frame_title_gry));
				moreText.setTextColor(getResources().getColor(R.color.inc_frame_title_gry));

				session_img.setImageResource(R.drawable.btn_ic001_normal);
				plan_img.setImageResource(R.drawable.btn_ic005_pressed);
				forum_img.setImageResource(R.drawable.btn_ic006_normal);
				more_img.setImageResource(R.drawable.btn_ic004_normal);
				tab1_img.setImageResource(R.drawable.btn_ic002_normal);
				// Only the plan tab (index 2) offers the add-driver button.
				e_t_right_pre.setVisibility(View.VISIBLE);
				e_add_car.setVisibility(View.GONE);
				findViewById(R.id.session).setSelected(false);
				findViewById(R.id.plan).setSelected(true);
				findViewById(R.id.tab1).setSelected(false);
				findViewById(R.id.forum).setSelected(false);
				findViewById(R.id.more).setSelected(false);
				enterPlanFragment();
				

				break;

			case 3: // 救援 通知
				
				onEnent(mContext, "footer_tab3");
				sessionText.setTextColor(getResources().getColor(R.color.inc_frame_title_gry));
				planText.setTextColor(getResources().getColor(R.color.inc_frame_title_gry));
				forumText.setTextColor(getResources().getColor(R.color.e_tab_text_press));
				tab1_txt.setTextColor(getResources().getColor(R.color.inc_frame_title_gry));
				moreText.setTextColor(getResources().getColor(R.color.inc_frame_title_gry));

				session_img.setImageResource(R.drawable.btn_ic001_normal);
				plan_img.setImageResource(R.drawable.btn_ic005_normal);
				forum_img.setImageResource(R.drawable.btn_ic006_pressed);
				more_img.setImageResource(R.drawable.btn_ic004_normal);
				tab1_img.setImageResource(R.drawable.btn_ic002_normal);
				findViewById(R.id.session).setSelected(false);
				findViewById(R.id.plan).setSelected(false);
				findViewById(R.id.forum).setSelected(true);
				findViewById(R.id.tab1).setSelected(false);
				findViewById(R.id.more).setSelected(false);
				e_t_right_pre.setVisibility(View.GONE);
				// Only index 3 offers the add-car button.
				e_add_car.setVisibility(View.VISIBLE);
				enterNotifiFragment();

				break;
			case 4: // 个人中心
				
				onEnent(mContext, "footer_tab4");
				sessionText.setTextColor(getResources().getColor(R.color.inc_frame_title_gry));
				tab1_txt.setTextColor(getResources().getColor(R.color.inc_frame_title_gry));
				planText.setTextColor(getResources().getColor(R.color.inc_frame_title_gry));
				forumText.setTextColor(getResources().getColor(R.color.inc_frame_title_gry));
				moreText.setTextColor(getResources().getColor(R.color.e_tab_text_press));

				session_img.setImageResource(R.drawable.btn_ic001_normal);
				plan_img.setImageResource(R.drawable.btn_ic005_normal);
				forum_img.setImageResource(R.drawable.btn_ic006_normal);
				more_img.setImageResource(R.drawable.btn_ic004_pressed);
				tab1_img.setImageResource(R.drawable.btn_ic002_normal);

				findViewById(R.id.session).setSelected(false);
				findViewById(R.id.plan).setSelected(false);
				findViewById(R.id.forum).setSelected(false);
				findViewById(R.id.more).setSelected(true);
				findViewById(R.id.tab1).setSelected(false);
				e_t_right_pre.setVisibility(View.GONE);
				e_add_car.setVisibility(View.GONE);
				enterPersonalFragement();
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

	/** session对应的界面显示 **/
	private void enterSessionFragment() {
		// Adding under a tag happens only the first time; later calls just show. The other four
		// fragments are hidden in the same transaction so only one is visible.
		// commitAllowingStateLoss lets the commit go through after state is saved, at the cost of
		// that change possibly being lost on restore.
		FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
		if (mFragmentTab0 == null) {
			mFragmentTab0 = new Tab1OwnerFrameworkFragment();
		}
		if (!mFragmentTab0.isAdded()) {
			mFragmentTransaction.hide(mFragmentTab1).hide(mFragmentTab2).hide(mFragmentTab3).hide(mFragmentTab1_1)
						.add(R.id.content, mFragmentTab0, "tab0").show(mFragmentTab0).commitAllowingStateLoss();
		} else {
			mFragmentTransaction.hide(mFragmentTab1).hide(mFragmentTab2).hide(mFragmentTab3).hide(mFragmentTab1_1)
						.show(mFragmentTab0).commitAllowingStateLoss();
		}

	}

	/** plan对应的界面显示 **/
	private void enterPlanFragment() {

		FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
		if (mFragmentTab1 == null) {
			mFragmentTab1 = new Tab2OwnerFrameworkFragment();
		}
		if (!mFragmentTab1.isAdded()) {
			mFragmentTransaction.hide(mFragmentTab0).hide(mFragmentTab2).hide(mFragmentTab3).hide(mFragmentTab1_1)
						.add(R.id.content, mFragmentTab1, "tab1").show(mFragmentTab1).commitAllowingStateLoss();
		} else {
			mFragmentTransaction.hide(mFragmentTab0).hide(mFragmentTab2).hide(mFragmentTab3).hide(mFragmentTab1_1)
						.show(mFragmentTab1).commitAllowingStateLoss();
		}
	}

	/** search对应的地图界面显示 **/
	private void enterTab1Fragment() {

		FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
		if (mFragmentTab1_1 == null) {
			mFragmentTab1_1 = new MapSearchStationFragment();
		}
		if (!mFragmentTab1_1.isAdded()) {
			// Same pattern as enterSessionFragment, with mFragmentTab1 hidden in place of the map
			// fragment.
			mFragmentTransaction.hide(mFragmentTab0).hide(mFragmentTab2).hide(mFragmentTab3).hide(mFragmentTab1)
						.add(R.id.content, mFragmentTab1_1, "tab1_1").show(mFragmentTab1_1).commitAllowingStateLoss();
		} else {
			mFragmentTransaction.hide(mFragmentTab0).hide(mFragmentTab2).hide(mFragmentTab3).hide(mFragmentTab1)
						.show(mFragmentTab1_1).commitAllowingStateLoss();
		}

	}

	/** 通知和救援对应的界面显示 **/
	private void enterNotifiFragment() {
		FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
		if (mFragmentTab2 == null) {
			mFragmentTab2 = new Tab3OwnerFrameworkFragment();
		}
		if (!mFragmentTab2.isAdded()) {
			mFragmentTransaction.hide(mFragmentTab0).hide(mFragmentTab1).hide(mFragmentTab3).hide(mFragmentTab1_1)
						.add(R.id.content, mFragmentTab2, "tab2").show(mFragmentTab2).commitAllowingStateLoss();
		} else {
			mFragmentTransaction.hide(mFragmentTab0).hide(mFragmentTab1).hide(mFragmentTab3).hide(mFragmentTab1_1)
						.show(mFragmentTab2).commitAllowingStateLoss();
		}
	}

	/** 个人中心对应的界面显示 **/
	private void enterPersonalFragement() {
		// The null check runs before the transaction is begun, unlike the other enter methods,
		// with the same outcome.
		if (mFragmentTab3 == null) {
			mFragmentTab3 = new Tab4OwnerFrameworkFragment();
		}
		FragmentTransaction t = getSupportFragmentManager().beginTransaction();
		if (!mFragmentTab3.isAdded()) {
			t.hide(mFragmentTab0).hide(mFragmentTab1).hide(mFragmentTab1_1).hide(mFragmentTab2)
						.add(R.id.content, mFragmentTab3, "tab3").show(mFragmentTab3).commitAllowingStateLoss();
		} else {
			t.hide(mFragmentTab0).hide(mFragmentTab1).hide(mFragmentTab1_1).hide(mFragmentTab2).show(mFragmentTab3)
						.commitAllowingStateLoss();
		}
	}

	/** 被系统回收和Activity恢复响应的方法 **/
	@Override
	protected void onSaveInstanceState(Bundle outState) {

		// Stored under "position", the key onCreate and onRestoreInstanceState read back.
		outState.putInt("position", mEnterIndex);
		super.onSaveInstanceState(outState);
	}

	/** 从回收开始恢复 **/
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Runs after onStart and re-reads the value onCreate already used; it does not call
		// updateEnterView, so the tab shown stays the one chosen in onCreate.
		mEnterIndex = savedInstanceState.getInt("position");
		super.onRestoreInstanceState(savedInstanceState);
	}

	/** 当前是否在运行 **/
	private static boolean mIsRun = false;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here keeps the dialog from outliving the activity's window.
		if (null != mUpdateVersionDialog && mUpdateVersionDialog.isShowing()) {
			mUpdateVersionDialog.dismiss();
		}
		System.gc();
	}

	/**
	 * Time of the last exit warning; starting at -1 makes the first back press always warn,
	 * because the difference is far above 3000.
	 */
	long prevExit = -1;

	/** 非调试模式下需确认后退出程序 **/
	@Override
	public void finish() {
		// Every finish() call, not only the back key, goes through this check; when ISDEBUG_LOGOUT
		// is true the activity closes at once.
		if (ConstServer.ISDEBUG_LOGOUT) {
			super.finish();
		} else {

			conformExit();
		}

	}

	/** 三秒内再次返回则退出 **/
	public void conformExit() {
		// Calls super.finish() directly, since this.finish() would come back here. Example: a
		// warning at 10000 ms, then a press at 12500 ms gives 2500, which exits; a press at 14000
		// ms gives 4000, which warns again and resets the time.
		if (System.currentTimeMillis() - prevExit < 3000) {
			super.finish();
			mIsRun = false;
		} else {
			Toast.makeText(this, R.string.finish_massege, Toast.LENGTH_LONG).show();
			prevExit = System.currentTimeMillis();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.e_t_right_pre:
				Intent intent = new Intent(this, AddDriverActivty.class);
				startActivityForResult(intent, ADDDRIVER);

				break;
			case R.id.e_add_car:

				Intent intentAddCar = new Intent(this, AddCarActivity.class);
				startActivityForResult(intentAddCar, ADDCAR);

				break;
		}
	}

	/** 处理页面返回结果及分享授权回调 **/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case ADDCAR:

					if (mFragmentTab2 != null) {
					}
					break;
			}
		}

		// Runs whatever the result code, so share authorization callbacks reach the SSO handler
		// registered for this request code; failures are printed and ignored.
		try {
			/** 分享调用 **/
			UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
			if (ssoHandler != null) {
				ssoHandler.authorizeCallBack(requestCode, resultCode, data);
			}
		} catch (Exception e) {
			e.printStackTrace();
			
		}
	}

	/**
	 * Key passed to UMServiceFactory to get the share service used by this activity.
	 */
	public static final String DESCRIPTOR = "com.umeng.share";

	/**
	 * Created during instance initialization, before onCreate, so onCreate and onActivityResult
	 * can use it even though it is declared last.
	 */
	private final UMSocialService mController = UMServiceFactory.getUMSocialService(DESCRIPTOR);

}
