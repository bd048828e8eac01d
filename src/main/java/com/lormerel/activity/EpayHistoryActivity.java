/*
 * Lists the user's recharge records page by page and lets the user filter them by pay type and
 * date. requestData posts the token, uq_code, the LAST_ID cursor and PAGE_SIZE, plus any filters.
 * Rows from the reply are appended to coupons, which the adapter displays. loadingResult and
 * canShowEmptyView then set the load-more state and choose between the list, the error view and
 * the empty text. Refresh and the search button reset the cursor and row count before loading;
 * load-more keeps them. intoEpayPage opens EpayActivity, and coming back with RESULT_OK sets
 * pay_state 2 on the remembered row.
 */
package com.lormerel.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lormerel.AppController;
import com.lormerel.R;
import com.lormerel.adapter.EpayHistoryAdapter;
import com.lormerel.bean.Epayinfo;
import com.lormerel.common.BasicActivity;
import com.lormerel.listner.EpayListner;
import com.lormerel.net.JsonObjectPostRequest;
import com.lormerel.tools.CommonUtil;
import com.lormerel.view.pulltorefresh.XListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class EpayHistoryActivity extends BasicActivity implements
		View.OnClickListener, EpayListner,
		XListView.IXListViewListener {
	private static final int TAG_GET_YOUHUIQUAN = 1;
	RelativeLayout titleView;
	ImageButton view_back;
	private final String TAG = EpayHistoryActivity.class.getSimpleName();
	TextView main_title_name;
	EditText edit_info_car_number;
	ArrayList<Epayinfo> coupons = new ArrayList<Epayinfo>();
	XListView listView;
	EpayHistoryAdapter adapter;
	private int spSelectPos = 0;
	/**
	 * Paging cursor sent as last_id. "0" asks for the first page, and each parsed reply replaces
	 * it with the server's last_id.
	 */
	private String LAST_ID = "0";
	/**
	 * Rows requested per call. A reply shorter than this marks the last page.
	 */
	private int PAGE_SIZE = 20;
	FrameLayout list_pre;
	LinearLayout mLoadingView;
	LinearLayout mLoadErrorView;
	LinearLayout mEmpty;
	Button addcar_btn_complete;
	TextView check_type1;
	Dialog dialog = null;
	DatePicker mDatePicker;
	View mSaveChenge;
	View mCancel;
	/**
	 * Date filter in year-month-day form. Saving in the date dialog only stores it; the next
	 * request sends it.
	 */
	String checkTime = "";
	/**
	 * Pay type filter last sent by sendCheck. Refresh and load-more reuse it, so a new choice in
	 * the type list takes effect only after the search button is pressed.
	 */
	String searchKey = "";
	TextView epay_history_null;
	Button btn_check_history;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_epayhistory);
		initView();
		showLoadingDialog();
		// The first load passes empty filter strings, the same values that checkTime and searchKey
		// start with.
		requestData("", "");
	}
	/**
	 * Lets only one request run at a time. It is set back to true on no network, on a network
	 * error and at the end of loadingResult (also reached on an error reply).
	 */
	boolean canRefresh=true;

	private void requestData(String time, String searchKey) {
		if (canRefresh) {
			// Cleared first so that a second pull or load-more during this request does nothing.
			canRefresh = false;
		// Without a network the empty text replaces the list and no request is queued.
		if (!checkNet()) {
			epay_history_null.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			CommonUtil.showToast(mContext,
					getString(R.string.inc_err_net_toast));
			hideDialog();
			canRefresh = true;
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("access_token", AppController.getInstance().getAccess_token());
		params.put("uq_code", AppController.getInstance().getUqcode());
		params.put("last_id", LAST_ID);
		params.put("page_size", "" + PAGE_SIZE);
		if (!CommonUtil.isEmpty(time)) {
			params.put("recharge_date", time);
		}

		if (!CommonUtil.isEmpty(searchKey)) {
			params.put("pay_type", searchKey);
		}
		String PATH = "https://api.payservice.example/recharge/record";
		JsonObjectPostRequest req = new JsonObjectPostRequest(mContext, PATH,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {

						try {
							CommonUtil.log(1, "data", "" + response.toString());
							int errcode = response.optInt("errcode");
							if (errcode == 0) {
								try {
									CommonUtil.log(1, "data",
											"" + response.toString());
									JSONObject jsonObject = response
											.optJSONObject("data");
									Object objItems = jsonObject
											.opt("records");
									LAST_ID = jsonObject.optString("last_id");
									ArrayList<Epayinfo> coupons2 = Epayinfo
											.parseAllCoupons(objItems);
									int result_lengh = coupons2.size();
									mStart = mStart + result_lengh;
									// mStart counts rows since the last reset, so it equals this
									// reply's size only on a first page. With PAGE_SIZE 20: a
									// first reply of 20 gives state 1, a second of 20 (mStart 40)
									// gives 2, and a third of 7 (mStart 47) gives 3. A first reply
									// of 7 leaves mStart at 7, below 20, so the check below turns
									// the state into 4.
									if (mStart == result_lengh) {// 表示当前是第一页
										if (result_lengh >= 0) {
											// A first page replaces the old rows, so a refresh or
											// a new search does not append to earlier results.
											coupons.clear();// 清空
											adapter.notifyDataSetChanged();
										}
										mLoadState = 1;
									} else {
										if (result_lengh == PAGE_SIZE) {
											mLoadState = 2;
										} else {
											mLoadState = 3;
										}
									}
									// Fewer rows in total than one page means there is nothing
									// more to load; state 4 stops both indicators and turns
									// load-more off.
									if(mStart < PAGE_SIZE){
										mLoadState = 4;
									}
									if (coupons2.size() > 0) {
										coupons.addAll(coupons2);
										adapter.notifyDataSetChanged();
									}
									loadingResult(mLoadState);
								} catch (Exception e) {
									e.printStackTrace();
									hideDialog();
									loadingResult(-1);
								}
							} else {
								// A nonzero errcode is handed to dealVolleyFailRequest and then
								// handled like a parse failure.
								dealVolleyFailRequest(response);
								hideDialog();
								loadingResult(-1);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A network error leaves the rows and views as they are. It only stops the
						// dialog and indicators and allows a new request, without calling
						// loadingResult.
						hideDialog();
						listView.stopRefresh();
						listView.stopLoadMore();
						canRefresh = true;
					}
				}, params);
		// Adding request to request queue
		AppController.getInstance().addToRequestQueue(req,
				TAG + "requestData");
		}
	}

	@Override
	protected void onDestroy() {
		// Uses the same tag that requestData gives each request it queues.
		AppController.getInstance().cancelPendingRequests(TAG + "requestData");
		super.onDestroy();
	}

	private void initView() {
		titleView = (RelativeLayout) findViewById(R.id.e_action_bar);
		view_back = (ImageButton) titleView.findViewById(R.id.action_left);
		main_title_name = (TextView) titleView.findViewById(R.id.main_title_name);
		main_title_name.setText(getString(R.string.index_type_5));
		view_back.setOnClickListener(this);
		RelativeLayout epay_check_type1 = (RelativeLayout) findViewById(R.id.epay_check_type1);
		check_type1 = (TextView) findViewById(R.id.check_type1);
		epay_check_type1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				initDialog();
			}
		});

		btn_check_history = (Button) findViewById(R.id.btn_check_history);
		btn_check_history.setOnClickListener(this);
		RelativeLayout epay_check_time = (RelativeLayout) findViewById(R.id.epay_check_time);
		epay_check_time.setOnClickListener(this);
		listView = (XListView) findViewById(R.id.epay_history_list);
		adapter = new EpayHistoryAdapter(mContext, coupons);
		listView.setAdapter(adapter);
		list_pre = (FrameLayout) findViewById(R.id.list_pre);
		mLoadingView = (LinearLayout) findViewById(R.id.loadinglayout);
		mLoadingView.setVisibility(View.GONE);
		mLoadErrorView = (LinearLayout) findViewById(R.id.loading_error);
		mEmpty = (LinearLayout) findViewById(R.id.empytlayout);
		listView.setXListViewListener(this);
		// Load-more stays off until a first page arrives; state 1 in loadingResult turns it on.
		listView.setPullLoadEnable(false);
		listView.setCacheColorHint(0);
		epay_history_null = (TextView) findViewById(R.id.epay_history_null);
	}

	/**
	 * Shows or hides the pay type selection list.
	 */
	protected void initDialog() {
		final String[] sports = getResources().getStringArray(R.array.spingarr);

		// The type dialog is built once and reused; later calls only toggle it between shown and
		// hidden.
		if (dialog == null) {
			dialog = new Dialog(mContext);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			View view = LayoutInflater.from(getApplicationContext()).inflate(
					R.layout.adapter_epayhistory_popu_list, null);
			ListView listView = (ListView) view
					.findViewById(R.id.epay_history_pop_list);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_list_item_1, sports);
			listView.setAdapter(adapter);

			dialog.setContentView(view);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// sendCheck maps positions 1 to 5 to pay types. Any other position searches
					// all types.
					spSelectPos = position;
					// Choosing stores the position and label only; the search button sends the
					// filter.
					String str = sports[position];
					check_type1.setText(str);
					dialog.cancel();
				}
			});
		}
		if (dialog.isShowing()) {
			dialog.cancel();
		} else {
			dialog.show();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.epay_check_time:
			showSettingNotify();
			break;
		case R.id.btn_check_history:
			sendCheck();
			break;
		case R.id.action_left:
			back();
			break;
		default:
			break;
		}
	}

	
	/**
	 * 跳出时间选择
	 */
	private void showSettingNotify() {
		// A new date dialog is built on every call, unlike the type dialog.
		final Dialog mDialog = new Dialog(mContext);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(R.layout.plan_detail_remind_layout);
		mDialog.show();
		mDatePicker = (DatePicker) mDialog
				.findViewById(R.id.program_notify_date);
		mSaveChenge = mDialog.findViewById(R.id.save_chenges);
		mSaveChenge.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.cancel();
				int year = mDatePicker.getYear();
				// DatePicker months count from 0, hence the +1. Month and day are not zero-padded,
				// so single-digit values stay one character long.
				int month = mDatePicker.getMonth() + 1;
				int days = mDatePicker.getDayOfMonth();
				String time = year + "-" + month + "-" + days;
				checkTime = time;
			}
		});
		mCancel = mDialog.findViewById(R.id.cancle);
		mCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel clears the date filter and reloads at once with the last sent pay type.
				checkTime = "";
				mDialog.cancel();
				onRefresh();
			}
		});
	}

	/**
	 * 搜索按钮点击后，检查条件并发送到服务器上
	 */
	private void sendCheck() {
		// A search always starts again from the first page.
		LAST_ID = "0";
		mStart = 0;
		searchKey = "";
		switch (spSelectPos) {
		case 1:
			searchKey = "GAS";
			break;
		case 2:
			searchKey = "ALIPAY";
			break;
		case 3:
			searchKey = "WECHATPAY";
			break;
		case 4:
			searchKey = "WULIU";
			break;
		case 5:
			searchKey = "TRANS";
			break;
		default:
			break;
		}
		requestData(checkTime, searchKey);
	}

	private void back() {
		finish();
	}
	int tempPos=0;
	@Override
	public void intoEpayPage(int postion, Epayinfo consuminfo) {
		// Remembers which row opened the pay page so that onActivityResult can update it.
		tempPos=postion;
		Intent intent = new Intent();
		intent.setClass(this, EpayActivity.class);
		// Request code 1 is the one onActivityResult checks.
		startActivityForResult(intent, 1);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				try {
					// Any error while reading or replacing the row is printed, and the list is
					// left as it is.
					Epayinfo consuminfo=( Epayinfo) adapter.getItem(tempPos);
					if (consuminfo!=null) {
						consuminfo.setPay_state(2);
						coupons.set(tempPos, consuminfo);
						adapter.notifyDataSetChanged();
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Rows received since paging was last reset. It is compared with each reply's size to detect a
	 * first page.
	 */
	public int mStart = 0;
	/**
	 * Paging state from the last reply: 1 first page, 2 more to come, 3 last page, 4 fewer rows
	 * than one page in total.
	 */
	int mLoadState = 0;

	/**
	 * 刷新
	 */
	@Override
	public void onRefresh() {
		// Refresh restarts from the first page and keeps the current date and pay type filters.
		if (canRefresh) {
			LAST_ID = "0";
			mStart = 0;
			requestData(checkTime, searchKey);
		}
	}

	/**
	 * 添加更多
	 */
	@Override
	public void onLoadMore() {
		// Load-more keeps LAST_ID and mStart, so the reply continues after the rows already shown.
		if (canRefresh) {
			requestData(checkTime, searchKey);
		}
		
	}

	/**
	 * 显示当前的页面内容，错误页面，无数据页面
	 */
	protected void loadingResult(int loadState) {
		switch (loadState) {
		case -1:
			// A failure turns load-more off; only a refresh or a search loads again.
			listView.setPullLoadEnable(false);
			listView.stopRefresh();
			listView.stopLoadMore();
			if (adapter.getCount() < 1) {
				mLoadErrorView.setVisibility(View.VISIBLE);
			}
			break;
		case 1:// 第一页
			listView.stopRefresh();
			listView.stopLoadMore();
			mLoadErrorView.setVisibility(View.GONE);
			hideDialog();
			listView.setPullLoadEnable(true);
			break;
		case 2: // 正常加载
			listView.setPullLoadEnable(true);
			listView.stopLoadMore();
			break;
		case 3: // 最后一项
			listView.stopLoadMore();
			listView.setPullLoadEnable(false);
			break;
		case 4: // 最后一项
			listView.stopLoadMore();
			listView.stopRefresh();
			listView.setPullLoadEnable(false);
			mLoadErrorView.setVisibility(View.GONE);
			hideDialog();
			break;
		}
		if (-1 == loadState) {
			mLoadErrorView.setVisibility(View.GONE);
		}
		canShowEmptyView();
		// Every state ends here, which makes the next request possible.
		canRefresh=true;
	}

	/**
	 * 判断是否加载完了，有没有数据
	 */
	private void canShowEmptyView() {
		if (adapter.getCount() > 0) {
			mLoadErrorView.setVisibility(View.GONE);
			hideDialog();
			listView.setVisibility(View.VISIBLE);
			list_pre.setVisibility(View.VISIBLE);
			mEmpty.setVisibility(View.GONE);
			epay_history_null.setVisibility(View.GONE);
		} else {
			// With no rows the cursor returns to "0", so the next load-more asks for the first
			// page again.
			LAST_ID = "0";
			list_pre.setVisibility(View.GONE);
			epay_history_null.setVisibility(View.VISIBLE);
		}
	}
}
