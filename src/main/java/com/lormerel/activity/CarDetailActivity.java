/*
 * Shows one car passed in the launching intent's "data" extra, looks up its last GPS position, and
 * lists its consumption records page by page. onCreate builds the views and then reads the car;
 * without a car the activity finishes, and only with one does it fetch records. Paging shares
 * LAST_ID and mStart: a refresh or date search resets both, while load-more reuses the cursor the
 * server returned. Each response's record count becomes mLoadState, and loadingResult turns that
 * into list footer and overlay states. The title bar's right button opens a popup whose edit item
 * launches AddCarActivity for a result that replaces the car, and whose delete item asks for the
 * safe password, or opens password setup, before posting the delete.
 */
package com.lormerel.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lormerel.AppController;
import com.lormerel.R;
import com.lormerel.adapter.ConsumHistoryAdapter;
import com.lormerel.bean.CarInfo;
import com.lormerel.bean.Consuminfo;
import com.lormerel.common.BasicActivity;
import com.lormerel.net.JsonObjectPGetRequest;
import com.lormerel.net.JsonObjectPostRequest;
import com.lormerel.net.VolleyPostListner;
import com.lormerel.tools.CommonUtil;
import com.lormerel.tools.PreferenceUitl;
import com.lormerel.view.DialogWidget;
import com.lormerel.view.PayPasswordView;
import com.lormerel.view.pulltorefresh.XListView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 车辆详情界面
 */
public class CarDetailActivity extends BasicActivity implements
		View.OnClickListener,
		XListView.IXListViewListener{
	private final String TAG = "CarDetailActivity";
	View mCancel;
	TextView detail_driver_name;
	TextView detail_driver_phone;
	TextView detail_driver_pos;
	CarInfo carData;
	TextView e_order_del;
	TextView e_order_edit;
	PopupWindow pop;
	ImageButton action_right;
	private static final int EDITDRIVER = 1;
	View mSaveChenge;
	DatePicker mDatePicker;
	Button sreach_btn;
	TextView sreach_text;
	TextView consum_history_null;
	DialogWidget mDialogWidget;
	/**
	 * Last known position from the GPS lookup. It stays 0.0 until that lookup succeeds, and the
	 * map only opens while the position label is visible.
	 */
	double carLat = 0.0;
	double carLon = 0.0;
	/**
	 * Paging cursor sent as last_id. "0" requests the first page, and each successful record
	 * response overwrites it with the server's last_id.
	 */
	String LAST_ID = "0";
	/** @Description 每页显示条数 */
	private int PAGE_SIZE = 20;
	ArrayList<Consuminfo> coupons = new ArrayList<Consuminfo>();
	ConsumHistoryAdapter consumAdapter;
	XListView listView;
	String checkTime = "";
	int optType = 0;
	/**
	 * Running count of records received since the last reset, used to tell the first page from
	 * later ones.
	 */
	public int mStart = 0;
	/**
	 * 1 means first page, 2 a full later page, 3 a short later page, and 4 fewer than one page in
	 * total; loadingResult maps each value to list controls.
	 */
	int mLoadState = 0;
	RelativeLayout titleView;
	ImageButton view_back;
	TextView main_title_name;
	FrameLayout list_pre;
	LinearLayout mLoadingView;
	LinearLayout mLoadErrorView;
	LinearLayout mEmpty;
	EditText edit_info_car_number;
	Button addcar_btn_complete;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_detail);
		initView();
		initData();
		// requestConsumData dereferences carData.getCid(). finish() does not stop onCreate, so
		// this check is what keeps a missing car from reaching the request.
		if(null != carData){
			requestConsumData("");
		}
	}

	private void initData() {
		Intent intent = getIntent();
		if(null != intent)
		{
			Bundle bundle = intent.getExtras();
			if(null != bundle)
			{
				// Expects a Serializable CarInfo under the key "data"; any other type fails the
				// cast.
				carData = (CarInfo)bundle.getSerializable("data");
				if(null != carData){
					initDataByDriver();
				}else{
					finish();
				}
			}else{
				finish();
			}
		}else{
			finish();
		}
	}
	private void initDataByDriver() {
		detail_driver_name.setText(carData.getCnumber());
		String cName = carData.getcName();
		// The brand line is hidden rather than left blank when the name is empty.
		if(CommonUtil.isEmpty(cName)){
			detail_driver_phone.setVisibility(View.GONE);
		}else{
			detail_driver_phone.setVisibility(View.VISIBLE);
			detail_driver_phone.setText(cName);
		}
		getPostion();
	}
	
	private void getPostion(){
		try {
			// The car number goes into the query string, so it is URL-encoded first.
			String carName = URLEncoder.encode(carData.getCnumber());
			String path =  "http://203.0.113.10:9876/PhoneGps/GetVehicleLastData?vehicleNo="+carName;	
			JsonObjectPGetRequest.requestGet(mContext, path, 1, new VolleyPostListner() {
				@Override
				public void volleyPostSuccess(int tag, JSONObject response) {
					try {
						CommonUtil.log(1, TAG, response.toString());
						// Only a resultCode of 0 shows the position label, and that visibility
						// later gates showCarPostion.
						int errcode = response.optInt("resultCode");
						if(errcode == 0)
						{
							JSONObject dataObj = response.getJSONObject("data");
							double lat = dataObj.optDouble("latitude");
							carLat = lat;
							double lon = dataObj.optDouble("longitude");
							carLon = lon;
							detail_driver_pos.setVisibility(View.VISIBLE);
						}else{
							detail_driver_pos.setVisibility(View.GONE);
							dealVolleyFailRequest(response);
						}
						hideDialog();
					}catch (Exception e) {
						detail_driver_pos.setVisibility(View.GONE);
						e.printStackTrace();
					}
				
				}
				
				@Override
				public void volleyPostError(int tag, VolleyError error) {
					detail_driver_pos.setVisibility(View.GONE);
					error.printStackTrace();
				}
			}, null, "");
		}catch (Exception e) {
			// If building the request throws, the activity closes.
			back();
			e.printStackTrace();
		}
	}
	
	private void initView() {
		titleView = (RelativeLayout)findViewById(R.id.e_action_bar);
		view_back = (ImageButton)titleView.findViewById(R.id.action_left);
		main_title_name = (TextView)titleView.findViewById(R.id.main_title_name);
		main_title_name.setText(getString(R.string.title_detail_car));
		view_back.setOnClickListener(this);
		action_right = (ImageButton)titleView.findViewById(R.id.action_right);
		action_right.setOnClickListener(this);
		action_right.setVisibility(View.VISIBLE);
		detail_driver_name = (TextView) findViewById(R.id.detail_driver_name);
		detail_driver_phone = (TextView) findViewById(R.id.detail_driver_phone);
		sreach_btn = (Button) findViewById(R.id.sreach_btn);
		sreach_btn.setOnClickListener(this);
		sreach_text = (TextView) findViewById(R.id.sreach_text);
		sreach_text.setOnClickListener(this);
		detail_driver_pos = (TextView) findViewById(R.id.detail_driver_pos);
		detail_driver_pos.setOnClickListener(this);
		consum_history_null = (TextView) findViewById(R.id.consum_history_null);
		listView = (XListView)findViewById(R.id.consum_history_list);
		consumAdapter = new ConsumHistoryAdapter(mContext, coupons);
		listView.setAdapter(consumAdapter);
		list_pre = (FrameLayout)findViewById(R.id.list_pre);
		mLoadingView = (LinearLayout) findViewById(R.id.loadinglayout);
		mLoadingView.setVisibility(View.VISIBLE);
		mLoadErrorView = (LinearLayout) findViewById(R.id.loading_error);
		mEmpty = (LinearLayout) findViewById(R.id.empytlayout);
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(false);
		listView.setCacheColorHint(0);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.detail_driver_pos:
			showCarPostion();
			break;
		case R.id.sreach_btn:
			// A search starts over: resetting the cursor and the count makes the response count as
			// a first page that replaces the list, filtered by checkTime (an empty value means no
			// date filter).
			LAST_ID = "0";
			mStart = 0;
			requestConsumData(checkTime);
			break;
		case R.id.sreach_text:
			showSettingNotify();
			break;
		case R.id.e_order_del_car:
			opreationDriver();
			break;
		case R.id.e_order_edit_car:
			editDriver();
			break;
		case R.id.action_left:
			back();
			break;
		case R.id.action_right:
			showRightPop();
			break;
		default:
			break;
		}
	}

	private void showCarPostion() {
		// Opens the map only after a successful position lookup, which is shown by the label being
		// visible.
		if(null != carData && detail_driver_pos.getVisibility() == View.VISIBLE)
		{
			LatLng latLng = new LatLng(carLat,carLon);
			CurrentPostionActivity.actionCurrentPosition(mContext, latLng,carData);
		}
	}
	
	private void showSettingNotify() {
		final Dialog mDialog = new Dialog(mContext);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(R.layout.plan_detail_remind_layout);
		mDialog.show();
		mDatePicker = (DatePicker)mDialog.findViewById(R.id.program_notify_date);
		mSaveChenge = mDialog.findViewById(R.id.save_chenges);
		mSaveChenge.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Saving only stores the chosen date; nothing is fetched until the search button
				// is pressed.
				mDialog.cancel();
				int year = mDatePicker.getYear();
				// DatePicker months are 0-based. Fields are not zero-padded, so month index 2 and
				// day 5 give "-3-5" after the year.
				int month = mDatePicker.getMonth() + 1;
				int days = mDatePicker.getDayOfMonth();
				String time = year+"-"+month+"-"+days;
				sreach_text.setText(time);
				checkTime = time;
			}
		});
		mCancel = mDialog.findViewById(R.id.cancle);
		mCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancelling clears the date filter and reloads the first page without a date
				// through onRefresh.
				sreach_text.setText("查询日期");
				checkTime = "";
				mDialog.cancel();
				onRefresh();
			}
		});
		
	}

	/**
	 * Passes the current car fields with isupdatacar set to true; the edited car comes back
	 * through onActivityResult under EDITDRIVER.
	 */
	private void editDriver() {
		if(null != pop)
		{
			pop.dismiss();
		}
		Intent intent = new Intent();
		intent.setClass(mContext, AddCarActivity.class);
		intent.putExtra("isupdatacar", true);
		intent.putExtra("car_id", carData.getCid());
		intent.putExtra("car_number", carData.getCnumber());
		intent.putExtra("brand_name", carData.getcName());
		intent.putExtra("model_name", carData.getCdesc());
		intent.putExtra("mileage", carData.getcMileage());
		startActivityForResult(intent, EDITDRIVER);			 
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK)
		{
			switch (requestCode) {
			case EDITDRIVER:
				if(null != data){
					// The returned CarInfo replaces carData and refreshes the header and the
					// position lookup; the record list is not reloaded here.
					CarInfo driver = (CarInfo)data.getSerializableExtra("data");
					if(null != driver){
						carData = driver;
						initDataByDriver();
					}
				}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * 删除车辆，已设置安全密码时先输入密码，否则跳转设置密码
	 */
	private void opreationDriver() {
		if(null != pop)
		{
			pop.dismiss();
		}
		// The stored "hascustompass" flag chooses between password entry and the password setup
		// screen.
		boolean hasCustompass = PreferenceUitl.getSharedPreBoolean(mContext, "hascustompass",false);
		if(hasCustompass)
		{
			// The widget is created lazily and reused while it is non-null. Both password
			// callbacks set it to null, so the next delete builds a fresh password view.
			if(mDialogWidget ==null){
				mDialogWidget = new DialogWidget(this, getDecorViewDialog());
			}
			if(!mDialogWidget.isShowing()){
				mDialogWidget.show();
			}
		}else{
			Intent intent = new Intent(mContext, SetCustomPassActivity.class);
			startActivity(intent);
		}
		
	}
	protected View getDecorViewDialog() {

		// On confirm, the dialog closes and the entered password is sent with this car's id to
		// deleteCarByCid; cancel only closes the dialog.
		return PayPasswordView.getInstance("", this, new PayPasswordView.OnPayListener() {

			@Override
			public void onSurePay(String password) {
				mDialogWidget.dismiss();
				mDialogWidget = null;
				deleteCarByCid(carData.getCid(), password);
			}

			@Override
			public void onCancelPay() {
				mDialogWidget.dismiss();
				mDialogWidget = null;
			}
		}).getView();
	}
	
	/**
	 * 显示右侧PopUPwindow
	 * 
	 */
	private void showRightPop() {
				 
		// The popup is inflated once, 300 px wide, and reused. The background drawable together
		// with the outside-touchable flag lets a touch outside dismiss it.
		if(null == pop)
		{
			View view = LayoutInflater.from(this).inflate(R.layout.deal_car_popwindow, null);
			pop = new PopupWindow(view, 300, ViewGroup.LayoutParams.WRAP_CONTENT,false);
			pop.setBackgroundDrawable(new BitmapDrawable());
			pop.setOutsideTouchable(true);
			pop.setFocusable(true);
			e_order_del = (TextView)view.findViewById(R.id.e_order_del_car);
			e_order_edit = (TextView)view.findViewById(R.id.e_order_edit_car);
		}
		// Shown 40 px below the right button. Its two items route to the e_order_del_car and
		// e_order_edit_car cases in onClick.
		pop.showAsDropDown(action_right, 0, 40);//显示在右侧按钮下方
		e_order_del.setOnClickListener(this);
		e_order_edit.setOnClickListener(this);
	}
 
	/**
	 * 按返回
	 */
	private void back() {
		finish();
	}

	@Override
	protected void onDestroy() {
		// Cancels pending record requests by their tag; the delete request uses a different tag
		// and is not cancelled here.
		AppController.getInstance().cancelPendingRequests("CarDetailActivity" + "requestData");
		super.onDestroy();
	}
	
	/**
	 * 
	 * @Title:
	 * @Description: 获取车辆消费记录
	 * @param ctime 查询日期，为空时不按日期查询
	 * @return:void
	 */
	private void requestConsumData(String ctime) {
		HashMap<String, String> params = new HashMap<String, String>();
		// Token and uq_code come from AppController. tdate is added only for a non-empty date, so
		// an empty ctime queries every date.
		params.put("access_token",AppController.getInstance().getAccess_token());
		params.put("uq_code", AppController.getInstance().getUqcode());
		if(!CommonUtil.isEmpty(ctime)){
			params.put("tdate", ctime);
		}
		params.put("last_id", LAST_ID);
		params.put("page_size", "" + PAGE_SIZE);
		params.put("car_id", carData.getCid());
		String PATH = "https://api.fleetapp.example/consume/record";
		JsonObjectPostRequest req = new JsonObjectPostRequest(mContext,PATH,new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
								CommonUtil.log(1, "data", response.toString());
								int errcode = response.optInt("errcode");
								if(errcode == 0)
								{
									try {
										CommonUtil.log(1, "data", response.toString());
										JSONObject value = response.optJSONObject("data");
										// Stores the cursor for the next load-more.
										LAST_ID = value.optString("last_id");
										Object object = value.opt("records");
										ArrayList<Consuminfo> couponsList = Consuminfo.parseAllCoupons(object);
										int index = couponsList.size();
										// Worked example with PAGE_SIZE 20 after a reset: 20
										// records make mStart 20, equal to index, so the state is
										// 1. Another 20 make mStart 40 with index 20, so the state
										// is 2. Then 7 give 47, so the state is 3. If the first
										// page has only 12 records, mStart 12 is below 20 and
										// state 4 replaces 1.
										mStart += index;
										if(mStart==index){//第一页
											if (index >= 0) {
												// A first page replaces the list instead of
												// appending to it.
												coupons.clear();
											}
											mLoadState = 1;
										}else if(index == PAGE_SIZE){
											mLoadState = 2;
										}else{
											mLoadState = 3;
										}
										if(mStart<PAGE_SIZE){//不足一页，不再加载更多
											mLoadState = 4;
										}
										if(couponsList.size()>0)
										{
											coupons.addAll(couponsList);
											consumAdapter.notifyDataSetChanged();
										}
										loadingResult(mLoadState);
									}catch (Exception e) {
										e.printStackTrace();
									}
								}else{
									// A non-zero errcode goes to the base class handler, and the
									// list state is left unchanged.
									dealVolleyFailRequest(response);
								}
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// A network failure only hides the dialog; loadingResult is not called, so
						// the list controls keep their current state.
						hideDialog();
					}
				},params);
		AppController.getInstance().addToRequestQueue(req,"CarDetailActivity" + "requestData");

	}
	
	
	/**
	 * 
	 * @Title:
	 * @Description: 删除车辆
	 * @param cid
	 * @param password 安全密码
	 * @return:void
	 */
	private void deleteCarByCid(String cid,String password) {
		String PATH = "https://api.fleetapp.example/car/del";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("access_token",AppController.getInstance().getAccess_token());
		params.put("uq_code", AppController.getInstance().getUqcode());
		params.put("car_id", cid);
		params.put("safe_pass", password);
		JsonObjectPostRequest req = new JsonObjectPostRequest(mContext,PATH,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							CommonUtil.log(1, "data", response.toString());
							int errcode = response.optInt("errcode");
							if (errcode == 0) {
								// Reports RESULT_OK to the caller so it can react to the deletion,
								// then closes this screen.
								setResult(RESULT_OK);
								finish();
								CommonUtil.showToast(mContext,R.string.suss_delete_carr);
								canShowEmptyView();
							}else{
								dealVolleyFailRequest(response);
							}
						}catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

					}
				},params);
		AppController.getInstance().addToRequestQueue(req,"CarDetailActivity" + "deleteCarByCid");
	}
	
	@Override
	public void onRefresh() {
		// Resets paging and reloads the first page without a date filter, whatever checkTime
		// holds.
		LAST_ID = "0";
		mStart = 0;
		requestConsumData("");
	}

	@Override
	public void onLoadMore() {
		// Continues from the stored LAST_ID and mStart, without the date filter.
		requestConsumData("");
	}
	
	/**
	 * States 1 and 4 hide the loading and error overlays. States 1 and 2 keep pull-to-load
	 * enabled, and states 3 and 4 disable it because no further page is expected.
	 */
	protected void loadingResult(int state) {
		switch (state) {
		case -1:
			listView.setPullLoadEnable(false);
			listView.stopRefresh();
			listView.stopLoadMore();
			if (consumAdapter.getCount() < 1) {
				mLoadErrorView.setVisibility(View.VISIBLE);
			}
			break;
		case 1:
			listView.stopRefresh();
			listView.stopLoadMore();
			mLoadErrorView.setVisibility(View.GONE);
			mLoadingView.setVisibility(View.GONE);
			listView.setPullLoadEnable(true);
			break;
		case 2:
			listView.setPullLoadEnable(true);
			listView.stopLoadMore();
			break;
		case 3:
			listView.stopLoadMore();
			listView.setPullLoadEnable(false);
			break;
		case 4:
			listView.stopLoadMore();
			listView.stopRefresh();
			listView.setPullLoadEnable(false);
			mLoadErrorView.setVisibility(View.GONE);
			mLoadingView.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		if (-1 == state) {
			mLoadErrorView.setVisibility(View.GONE);
		}
		canShowEmptyView();
	}
	/**
	 * A non-empty list shows the list and hides every overlay. An empty list hides the list frame,
	 * shows the no-history text, and resets the cursor to "0".
	 */
	private void canShowEmptyView() {
		if (consumAdapter.getCount() > 0) {
			mLoadErrorView.setVisibility(View.GONE);
			mLoadingView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			list_pre.setVisibility(View.VISIBLE);
			mEmpty.setVisibility(View.GONE);
			consum_history_null.setVisibility(View.GONE);
		} else {
			LAST_ID = "0";
			list_pre.setVisibility(View.GONE);
			consum_history_null.setVisibility(View.VISIBLE);
		}
	}
}
