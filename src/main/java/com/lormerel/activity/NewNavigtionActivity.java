/*
 * Runs the home navigation screen: a banner carousel sized from the measured layout, four shortcut
 * buttons, a profile-completion prompt and a version check. onCreate wires the views, may show the
 * profile dialog, then fires the version request and loads banners, first from a cached JSON
 * preference and then from the network, which refreshes or clears that cache. Three global-layout
 * listeners record view sizes, and resetADView sizes the banner area and builds picPix once all
 * are known. The scan and payment shortcuts require the "hascomplete" preference; otherwise they
 * open CompleteInfoActivity, whose OK result swaps this screen for FrameworkOwnerActivity. Back
 * presses go through finish(), which needs two calls within three seconds.
 */
package com.lormerel.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lormerel.AppController;
import com.lormerel.R;
import com.lormerel.bean.Banner;
import com.lormerel.bean.Playcard;
import com.lormerel.bean.UpdateInfo;
import com.lormerel.common.BasicActivity;
import com.lormerel.net.JsonObjectPostRequest;
import com.lormerel.tools.CommonUtil;
import com.lormerel.tools.PreferenceUitl;
import com.lormerel.view.AutoSkipViewPager;
import com.lormerel.view.CustomDialog;
import com.viewpagerindicator.dailyyoga.widget.PageIndicator;
import com.zbar.lib.CaptureActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewNavigtionActivity extends BasicActivity implements
		View.OnClickListener {
	private final String TAG = "NewNavigtionActivity";
	RelativeLayout rel_parent, e_action_bar;
	LinearLayout liner_opr;
	/**
	 * Measured pixel sizes filled in by the layout listeners; each stays 0 until its view has been
	 * laid out, and resetADView waits for all of them.
	 */
	int rel_parentH, liner_oprH, adHeight, rel_parentW, e_action_barH;
	/**
	 * Set by the first complete measurement so the banner sizing runs once even though the
	 * listeners keep firing on later layout passes.
	 */
	private boolean hasH = false;
	/**
	 * Size suffix handed to Banner parsing; empty until resetADView has run.
	 */
	String picPix = "";
	ImageButton btn_home, btn_jifen, btn_cz, btn_saoma;
	AutoSkipViewPager autoSkipViewPager;
	PageIndicator indicator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.navigation_activity);
		initView();
		isShowCommpleteInfo();
		sendRequestUpdate();
		// Cached banners are shown before the network answer arrives; layout has not happened yet
		// inside onCreate, so picPix is still empty for this call.
		initAdDataBydata();
		initAdData();
	}

	// 是否显示完善个人资料提示
	public void isShowCommpleteInfo() {
		// The prompt appears only while the flag is false or unset, so it shows on every creation
		// until the profile is marked complete.
		boolean hascomplete = PreferenceUitl.getSharedPreBoolean(mContext,
				"hascomplete", false);
		if (!hascomplete) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			LinearLayout	 layout = (LinearLayout) LayoutInflater.from(mContext).inflate(
					R.layout.dialog_complete_info, null);
			builder.setView(layout);
			TextView no_complete = (TextView) layout
					.findViewById(R.id.no_commplete);
			TextView complete_now = (TextView) layout
					.findViewById(R.id.complete_now);
			final AlertDialog dialog = builder.create();
			dialog.show();
			no_complete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (dialog != null) {
						dialog.dismiss();
					}
				}
			});
			complete_now.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Started for a result, so finishing CompleteInfoActivity with RESULT_OK
					// replaces this screen via onActivityResult.
					openCompleteInfoActivity();
					if (dialog != null) {
						dialog.dismiss();
					}
				}
			});
		}
	}

	/**
	 * 第一次打开需要获取rel_parent大小
	 */
	private void initView() {
		liner_opr = (LinearLayout) $(R.id.liner_opr);
		rel_parent = (RelativeLayout) $(R.id.rel_parent);
		e_action_bar = (RelativeLayout) $(R.id.e_action_bar);
		btn_home = (ImageButton) findViewById(R.id.btn_home);
		btn_home.setOnClickListener(this);
		btn_jifen = (ImageButton) findViewById(R.id.btn_jifen);
		btn_jifen.setOnClickListener(this);
		btn_cz = (ImageButton) findViewById(R.id.btn_cz);
		btn_cz.setOnClickListener(this);
		btn_saoma = (ImageButton) findViewById(R.id.btn_saoma);
		btn_saoma.setOnClickListener(this);
		autoSkipViewPager = (AutoSkipViewPager) findViewById(R.id.auto_skip_viewpager);
		indicator = (PageIndicator) findViewById(R.id.indicator);
		// None of the three listeners is removed; they call resetADView on every layout pass and
		// the hasH guard turns the later calls into no-ops.
		rel_parent.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						rel_parentW = rel_parent.getWidth();
						rel_parentH = rel_parent.getHeight();
						resetADView();
					}
				});
		liner_opr.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						liner_oprH = liner_opr.getHeight();
						resetADView();
					}
				});
		e_action_bar.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						e_action_barH = e_action_bar.getHeight();
						resetADView();
					}
				});
	}

	private void resetADView() {
		// All four sizes must be nonzero, so the order in which the three listeners fire does not
		// matter.
		if (!hasH && rel_parentW != 0 && rel_parentH != 0 && liner_oprH != 0
				&& e_action_barH != 0) {
			hasH = true;
			// Space left for banners, e.g. parent 1080x1700, buttons 300 and action bar 150 give
			// adHeight 1250.
			adHeight = rel_parentH - liner_oprH - e_action_barH;
			float width = Float.valueOf(rel_parentW);
			float height = Float.valueOf(adHeight);
			float ratio = height / width;
			View placard = findViewById(R.id.pager_layout);
			ViewGroup.LayoutParams layoutParams = placard.getLayoutParams();
			// The pager keeps the measured height-to-width ratio but is stretched to the screen
			// width; with ratio 1250/1080 and a 1080-pixel screen, 1080*1.157+0.5 truncates to
			// 1250.
			layoutParams.width = this.getResources().getDisplayMetrics().widthPixels;
			float tempH = layoutParams.width * ratio + 0.5f;
			layoutParams.height = (int) tempH;
			CommonUtil.log(1, "width", "" + width);
			CommonUtil.log(1, "height", "" + height);
			placard.setLayoutParams(layoutParams);
			// With the example sizes this becomes "@1e_1c_0o_0l_1080w_1250h_90q".
			picPix = "@1e_1c_0o_0l_" + rel_parentW + "w_" + (adHeight) + "h_90q";
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_saoma:
			openScanPage();
			break;
		case R.id.btn_cz:
			openEpayPage();
			break;
		case R.id.btn_home:
			openMainPage();
			break;
		case R.id.btn_jifen:
			openNewsPage();
			break;
		default:
			break;
		}
	}

	/**
	 * Scan and payment share the same gate: with an incomplete profile the user is sent to
	 * complete it instead.
	 */
	private void openScanPage() {
		boolean hascomplete = PreferenceUitl.getSharedPreBoolean(this,
				"hascomplete", false);
		if (hascomplete) {
			Intent intent = new Intent();
			intent.setClass(this, CaptureActivity.class);
			this.startActivity(intent);
		} else {
			openCompleteInfoActivity();
		}
	}

	private void openEpayPage() {
		boolean hascomplete = PreferenceUitl.getSharedPreBoolean(this,
				"hascomplete", false);
		if (hascomplete) {
			Intent intent = new Intent();
			intent.setClass(this, EpayActivity.class);
			this.startActivity(intent);
		} else {
			openCompleteInfoActivity();
		}
	}

	private void openScoreMallPage() {
		boolean hascomplete = PreferenceUitl.getSharedPreBoolean(this,
				"hascomplete", false);
		if (hascomplete) {
			Intent intent = new Intent();
			intent.setClass(this, FrameworkActivity.class);
			intent.putExtra("data", 2);
			this.startActivity(intent);
		} else {
			openCompleteInfoActivity();
		}
	}

	private void openCompleteInfoActivity() {
		Intent intent = new Intent(this, CompleteInfoActivity.class);
		intent.putExtra("data", 1);
		// Request code 1 is what onActivityResult matches to hand over to FrameworkOwnerActivity.
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {// 此处的 RESULT_OK 是系统自定义得一个常量
			return;
		}
		switch (requestCode) {
		// Request code 1 comes only from openCompleteInfoActivity. super.finish() bypasses the
		// overridden finish() and its exit toast, so this screen closes at once.
		case 1:
			startActivity(new Intent(this, FrameworkOwnerActivity.class));
			super.finish();
			break;
		default:
			break;
		}
	}

	private void openMainPage() {
		Intent intent = new Intent(this, FrameworkActivity.class);
		this.startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Time of the last back attempt; starting at -1 makes the first gap far larger than three
	 * seconds.
	 */
	long prevExit = -1;

	// 需在3秒内再次触发才真正退出
	@Override
	public void finish() {
		// Every finish() call, including those from other methods here, becomes a press of the
		// double-exit check.
		conformExit();
	}

	public void conformExit() {
		// A toast at time t followed by another call at t+2000 gives 2000 < 3000 and really
		// closes; a call at t+4000 only shows the toast again and restarts the window.
		if ((System.currentTimeMillis() - prevExit) < 3000) {
			super.finish();
		} else {
			Toast.makeText(this, R.string.finish_massege, Toast.LENGTH_LONG)
					.show();
			prevExit = System.currentTimeMillis();
		}
	}

	private void openMainPage(int eType) {
		// eType 3 selects the owner framework screen; any other value the default one.
		if (eType == 3) {
			Intent intent = new Intent(this, FrameworkOwnerActivity.class);
			this.startActivity(intent);
		} else {
			Intent intent = new Intent(this, FrameworkActivity.class);
			this.startActivity(intent);
		}
		this.finish();
	}

	/**
	 * 发送请求获取版本更新
	 */
	private void sendRequestUpdate() {
		// Version query identified by the app-wide token and device code held in AppController.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("access_token", AppController.getInstance()
				.getAccess_token());
		params.put("device_type", "ANDROID");
		params.put("uq_code", AppController.getInstance().getUqcode());
		String PATH = "https://api.app.example/service/get_version";
		JsonObjectPostRequest req = new JsonObjectPostRequest(this, PATH,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						CommonUtil.log(1, TAG, response.toString());
						try {
							// errcode 0 means success; any other code goes to the inherited
							// dealVolleyFailRequest, and parse exceptions are only printed.
							int errcode = response.optInt("errcode");
							if (errcode == 0) {
								JSONObject object = response
										.optJSONObject("data");
								UpdateInfo updateInfo = UpdateInfo
										.parseUpdateInfo(object);
								dealRequestUpdateSuccess(updateInfo);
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

					}
				}, params);
		AppController.getInstance().addToRequestQueue(req,
				TAG + "sendRequestUpdate");
	}

	/**
	 * 处理版本更新
	 */
	private void dealRequestUpdateSuccess(final UpdateInfo updateInfo) {
		if (updateInfo != null) {
			int versionCode = CommonUtil.getVersionCode();
			// An update is offered only when the server's version number is strictly greater than
			// the installed version code.
			if (updateInfo.getNumber() > versionCode) {
				final CustomDialog customDialog = new CustomDialog(this);
				customDialog.setMessage(updateInfo.getDescription());
				customDialog.setLeftButton("", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						customDialog.dismiss();
					}
				});
				customDialog.setRightButton("", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						customDialog.dismiss();
						Intent intent = new Intent();
						intent.setAction("android.intent.action.VIEW");
						// The right button opens the server-given download URL with a generic VIEW
						// intent.
						Uri content_url = Uri.parse(updateInfo.getUrl());
						intent.setData(content_url);
						startActivity(intent);
					}
				});
			}
		}
	}

	/**
	 * Reads the banner JSON that initAdData stored under "ad_info_index"; an empty or unset value
	 * leaves the carousel untouched.
	 */
	private void initAdDataBydata() {
		String json = PreferenceUitl.getSharedPre(this,
				"ad_info_index");
		if (CommonUtil.isEmpty(json)) {
			return;
		}
		try {
			JSONArray array = new JSONArray(json);
			ArrayList<Banner> banners = Banner.parseBannerDatas(array,
					picPix);
			new Playcard("ForumCircleListFragment",
					this, 3,
					autoSkipViewPager, indicator, banners);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 发送请求获取广告信息
	 */
	private void initAdData() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("access_token", AppController.getInstance()
				.getAccess_token());
		params.put("uq_code", AppController.getInstance().getUqcode());
		params.put("type", "INDEX");
		String PATH = "https://api.app.example/ad/get";
		JsonObjectPostRequest req = new JsonObjectPostRequest(this, PATH,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						CommonUtil.log(1, TAG, response.toString());
						try {
							int errcode = response.optInt("errcode");
							if (errcode == 0) {
								// data is fetched as a plain Object because parseBannerDatas
								// accepts it untyped; only an array form is cached below.
								Object	object = response.opt("data");
								ArrayList<Banner> banners = Banner
										.parseBannerDatas(object, picPix);
								if (banners != null && banners.size() > 0) {
									new Playcard(
											"ForumCircleListFragment",
											NewNavigtionActivity.this, 3,
											autoSkipViewPager, indicator,
											banners);
									if(object instanceof JSONArray){
										JSONArray json=(JSONArray) object;
										PreferenceUitl
												.setSharedPre(
														getApplicationContext(),
														"ad_info_index",
														json.toString());// 缓存广告信息
									}
								}else{
									// An empty banner list stores an empty string, so on the next
									// launch initAdDataBydata returns early instead of showing
									// stale banners.
									PreferenceUitl
									.setSharedPre(
											getApplicationContext(),
											"ad_info_index",
											""
									);
								}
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

					}
				}, params);
		AppController.getInstance().addToRequestQueue(req,
				TAG + "initAdData");
	}
	
	private void openNewsPage() {
		Intent intent = new Intent(mContext, KamoProductListAcitivity.class);
		startActivity(intent);
	}
}
