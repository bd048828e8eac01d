/*
 * Shows one driver's details alongside two paged histories, recharges and consumption, and lets
 * the user delete, freeze, unfreeze or edit that driver. onCreate binds the views, reads the
 * DriverData extra (finishing if it is missing), then requests the first page of each history with
 * no date filter. Each history keeps its own last_id cursor, running row count, last query date
 * and load state. Refresh and search reset the cursor and count, while load-more reuses them. Each
 * response handler turns the page size into a load state that drives the list footer and the empty
 * view. Driver operations first ask for a safety password in a dialog, then POST the chosen op and
 * update or close the screen on success.
 */
package com.lormerel.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.lormerel.AppController;
import com.lormerel.R;
import com.lormerel.adapter.ConsumHistoryAdapter;
import com.lormerel.adapter.EpayHistoryAdapter;
import com.lormerel.bean.Consuminfo;
import com.lormerel.bean.DriverData;
import com.lormerel.bean.Epayinfo;
import com.lormerel.common.BasicActivity;
import com.lormerel.net.JsonObjectPostRequest;
import com.lormerel.tools.CommonUtil;
import com.lormerel.tools.PreferenceUitl;
import com.lormerel.view.DialogWidget;
import com.lormerel.view.PayPasswordView;
import com.lormerel.view.PayPasswordView.OnPayListener;
import com.lormerel.view.pulltorefresh.XListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/***
 * 司机账单明细
 *
 */
public class DriverDetailActivity extends BasicActivity implements
		OnClickListener, XListView.IXListViewListener {
	private final String TAG = DriverDetailActivity.class.getSimpleName();
	/**
	 * 标题栏依赖视图
	 */
	RelativeLayout titleView;
	/** 返回按钮 */
	ImageButton view_back;
	/**
	 * Right title-bar button; it opens the operations popup built in showRightPop.
	 */
	ImageButton action_right;
	/** 标题栏标题 */
	TextView main_title_name;

	/**
	 * Runs a search on the visible tab using checkTime; choosing a date alone does not request
	 * anything.
	 */
	Button sreach_btn;
	/**
	 * Shows the chosen date and opens the date dialog when tapped.
	 */
	TextView sreach_text;
	TextView select_d_type1;
	TextView select_d_type2;
	/**
	 * Tab indicator; besides styling, requestDataByType reads its visibility to decide which list
	 * to search.
	 */
	ImageView select_d_t_1;
	ImageView select_d_t_2;
	/**
	 * Taken from the intent extras, replaced after a successful edit, and given a new state after
	 * freeze or unfreeze.
	 */
	DriverData driverData;

	TextView detail_driver_state;
	TextView detail_driver_name;
	TextView detail_driver_phone;

	LinearLayout epay_history_pre;
	TextView epay_history_null;
	XListView epaylistView;
	LinearLayout epaymLoadingView;
	FrameLayout epay_list_pre;
	/** 充值历史记录Adapter */
	EpayHistoryAdapter epayAdapter;
	/**
	 * Rows behind consumAdapter; cleared when the first page after a reset arrives.
	 */
	ArrayList<Consuminfo> coupons = new ArrayList<Consuminfo>();

	LinearLayout consum_history_pre;
	TextView consum_history_null;
	XListView consumlistView;
	LinearLayout consummLoadingView;
	/** 消费历史记录Adapter */
	ConsumHistoryAdapter consumAdapter;
	FrameLayout consum_list_pre;

	/**
	 * Date picked in the dialog as year-month-day, or empty for no filter; used only by the search
	 * button.
	 */
	String checkTime = "";
	/**
	 * Date sent with the last recharge request, reused by load-more so further pages keep the same
	 * filter.
	 */
	String epayQueryTime = "";
	String consumQueryTime = "";

	DatePicker mDatePicker;
	View mSaveChenge;
	View mCancel;
	DialogWidget mDialogWidget;

	/**
	 * 1 is the recharge tab and 2 the consumption tab; onRefresh and onLoadMore act on the list
	 * this selects.
	 */
	int tabType = 1;

	TextView e_order_del, e_order_edit, e_order_dongjie, e_order_jiedong;

	/**
	 * Created on first use by showRightPop and reused afterwards.
	 */
	PopupWindow pop;
	ArrayList<Epayinfo> epayCoupons = new ArrayList<Epayinfo>();
	/**
	 * Paging cursors for each list, where "0" means start from the beginning; after each
	 * successful page they hold the server's last_id.
	 */
	private String CONSUM_LAST_ID = "0";
	private String EPAY_LAST_ID = "0";
	private int PAGE_SIZE = 20;
	/**
	 * Running count of recharge rows loaded since the last reset; the response handler compares it
	 * with the page just received to tell a first page from a later one.
	 */
	public int epaymStart = 0;
	/**
	 * Last load state for recharge: 1 first page, 2 full later page, 3 short later page, 4 fewer
	 * than one page in total.
	 */
	int epaymLoadState = 0;
	public int consummStart = 0;
	int consumLoadState = 0;
	Button addcar_btn_complete;
	EditText edit_info_car_number;

	/** 0、删除操作 1、冻结操作2、解冻 */
	int optType = 0;

	/***
	 *司机详情编辑后返回时相关修改 
	 */
	private static final int EDITDRIVER = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_driver_detail);
		// initView must run before initData, because initDataByDriver writes into the text views
		// it binds.
		initView();
		initData();
		// Both histories load at start, so switching tabs only changes visibility.
		requestData("");
		requestConsumData("");
	}

	/**
	 * Finishes the activity when there is no intent, no extras, or no "data" entry.
	 */
	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				driverData = (DriverData) bundle
						.getSerializable("data");
				if (driverData != null) {
					initDataByDriver();
				} else {
					finish();
				}
			} else {
				finish();
			}
		} else {
			finish();
		}
	}

	/**
	 * Maps driver state 0 to 4 to a label; any other value leaves the label empty.
	 */
	private void initDataByDriver() {
		String dState = "";
		switch (driverData.getState()) {
		case 0:
			dState = mContext.getString(R.string.text_d_sate0);
			break;

		case 1:
			dState = mContext.getString(R.string.text_d_sate1);
			break;
		case 2:
			dState = mContext.getString(R.string.text_d_sate2);
			break;
		case 3:
			dState = mContext.getString(R.string.text_d_sate3);
			break;
		case 4:
			dState = mContext.getString(R.string.text_d_sate4);
			break;

		default:
			break;
		}
		detail_driver_state.setText(dState);
		detail_driver_name.setText(driverData.getName());
		detail_driver_phone.setText(driverData.getDriver_mobile());
	}

	/**
	 * Both lists start with load-more disabled and their loading views shown. The same listener
	 * serves both lists, and the pull callbacks act on tabType, not on the list that fired.
	 */
	private void initView() {
		/** 初始化顶部导航栏内容 */
		titleView = (RelativeLayout) findViewById(R.id.e_action_bar);
		view_back = (ImageButton) titleView.findViewById(R.id.action_left);
		main_title_name = (TextView) titleView.findViewById(R.id.main_title_name);
		main_title_name.setText(getString(R.string.title_detail_driver));
		view_back.setOnClickListener(this);
		action_right = (ImageButton) titleView.findViewById(R.id.action_right);
		action_right.setOnClickListener(this);
		action_right.setVisibility(View.VISIBLE);

		detail_driver_state = (TextView) findViewById(R.id.detail_driver_state);
		detail_driver_name = (TextView) findViewById(R.id.detail_driver_name);
		detail_driver_phone = (TextView) findViewById(R.id.detail_driver_phone);

		sreach_btn = (Button) findViewById(R.id.sreach_btn);
		sreach_btn.setOnClickListener(this);
		sreach_text = (TextView) findViewById(R.id.sreach_text);
		sreach_text.setOnClickListener(this);

		select_d_type1 = (TextView) findViewById(R.id.select_d_type1);
		select_d_type1.setOnClickListener(this);
		select_d_type2 = (TextView) findViewById(R.id.select_d_type2);
		select_d_type2.setOnClickListener(this);
		select_d_t_1 = (ImageView) findViewById(R.id.select_d_t_1);
		select_d_t_2 = (ImageView) findViewById(R.id.select_d_t_2);

		epay_history_pre = (LinearLayout) findViewById(R.id.epay_history_pre);
		epay_history_null = (TextView) findViewById(R.id.epay_history_null);
		epaylistView = (XListView) findViewById(R.id.epay_history_list);
		/** 充值历史记录列表 */
		epayAdapter = new EpayHistoryAdapter(mContext, epayCoupons);
		epaylistView.setAdapter(epayAdapter);
		epay_list_pre = (FrameLayout) findViewById(R.id.epay_history_list_pre);
		epaymLoadingView = (LinearLayout) findViewById(R.id.loadinglayout1);
		epaymLoadingView.setVisibility(View.VISIBLE);
		/** 初始化充值记录 */
		epaylistView.setXListViewListener(this);
		epaylistView.setPullLoadEnable(false);
		epaylistView.setCacheColorHint(0);

		consum_history_pre = (LinearLayout) findViewById(R.id.consum_history_pre);
		consum_history_null = (TextView) findViewById(R.id.consum_history_null);
		consumlistView = (XListView) findViewById(R.id.consum_history_list);
		consumAdapter = new ConsumHistoryAdapter(mContext, coupons);
		consumlistView.setAdapter(consumAdapter);
		consum_list_pre = (FrameLayout) findViewById(R.id.consum_history_list_pre);
		consummLoadingView = (LinearLayout) findViewById(R.id.loadinglayout2);
		consummLoadingView.setVisibility(View.VISIBLE);
		/** 初始化消费记录 */
		consumlistView.setXListViewListener(this);
		consumlistView.setPullLoadEnable(false);
		consumlistView.setCacheColorHint(0);
	}

	@Override
	public void onClick(View v) {
		// Popup items reach this switch as well, because showRightPop sets this activity as their
		// listener.
		switch (v.getId()) {
		case R.id.sreach_btn:
			requestDataByType();
			break;
		case R.id.sreach_text:
			showSettingNotify();
			break;
		case R.id.select_d_type1:
			selectType(1);
			break;
		case R.id.select_d_type2:
			selectType(2);
			break;
		case R.id.e_order_del:
			opreationDriver(0);
			break;
		case R.id.e_order_edit:
			editDriver();
			break;
		case R.id.e_order_dongjie:
			opreationDriver(1);
			break;
		case R.id.e_order_jiedong:
			opreationDriver(2);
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

	/**
	 * Builds a new dialog each time. Save stores the date without requesting, and cancel clears
	 * the date and reloads the current tab through onRefresh.
	 */
	private void showSettingNotify() {
		final Dialog mDialog = new Dialog(mContext);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(R.layout.plan_detail_remind_layout);
		mDialog.show();
		mDatePicker = (DatePicker) mDialog.findViewById(R.id.program_notify_date);
		mSaveChenge = mDialog.findViewById(R.id.save_chenges);
		mSaveChenge.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.cancel();
				int year = mDatePicker.getYear();
				// DatePicker months start at 0, so 1 is added. No zero padding is applied, so
				// month 3 is written as "3", not "03".
				int month = mDatePicker.getMonth() + 1;
				int days = mDatePicker.getDayOfMonth();
				String time = year + "-" + month + "-" + days;
				sreach_text.setText(time);
				checkTime = time;
			}
		});
		mCancel = mDialog.findViewById(R.id.cancle);
		mCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				sreach_text.setText("查询日期");
				checkTime = "";
				mDialog.cancel();
				onRefresh();
			}
		});
	}

	/**
	 * The recharge indicator is VISIBLE on tab 1 and INVISIBLE on tab 2 (see selectType).
	 * Resetting the cursor and count makes the result replace the list rather than append to it.
	 */
	private void requestDataByType() {
		int visibie = select_d_t_1.getVisibility();
		switch (visibie) {
		case View.VISIBLE:
			EPAY_LAST_ID = "0";
			epaymStart = 0;
			requestData(checkTime);
			break;
		case View.INVISIBLE:
			CONSUM_LAST_ID = "0";
			consummStart = 0;
			requestConsumData(checkTime);
			break;
		default:
			break;
		}
	}

	/**
	 * Only restyles the tabs and swaps the visible list; no request is made here.
	 */
	@SuppressLint("NewApi") private void selectType(int type) {
		tabType = type;
		switch (type) {
		case 1:
			select_d_type1.setTextColor(getResources().getColor(R.color.white_press));
			select_d_type2.setTextColor(getResources().getColor(R.color.white_nomel));
			select_d_t_1.setVisibility(View.VISIBLE);
			select_d_t_2.setVisibility(View.INVISIBLE);
			epay_history_pre.setVisibility(View.VISIBLE);
			consum_history_pre.setVisibility(View.GONE);
			break;
		case 2:
			epay_history_pre.setVisibility(View.GONE);
			consum_history_pre.setVisibility(View.VISIBLE);
			select_d_type1.setTextColor(getResources().getColor(R.color.white_nomel));
			select_d_type2.setTextColor(getResources().getColor(R.color.white_press));
			select_d_t_2.setVisibility(View.VISIBLE);
			select_d_t_1.setVisibility(View.INVISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * 编辑司机
	 */
	private void editDriver() {
		if(pop!=null){
			pop.dismiss();
		}
		Intent intent = new Intent(this, AddDriverActivty.class);
		intent.putExtra("data", driverData);
		startActivityForResult(intent, EDITDRIVER);
	}

	 @Override
	protected  void  onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode!= Activity. RESULT_OK){
			return ;
		  }
		 switch (requestCode) {
		case EDITDRIVER:
			if(data != null){
				// The returned driver replaces the stored one, and the two labels are updated.
				DriverData editedData = (DriverData)data.getSerializableExtra(
						"data");
				if(editedData != null ){
					driverData = editedData;
					detail_driver_name.setText(driverData.getName());
					detail_driver_phone.setText(driverData.getDriver_mobile());
				}
			}
			
			break;
		default:
			break;
		}
	}
	
	/**
	 * Stores the chosen operation. If the "hascustompass" preference is false, it opens
	 * SetCustomPassActivity instead, and nothing is performed until the user chooses again.
	 */
	private void opreationDriver (int type){
		if(pop!=null){
			pop.dismiss();
		}
		optType = type;
		 boolean hasCustompass = PreferenceUitl.getSharedPreBoolean(
				 mContext, "hascustompass", false);
				if (hasCustompass) {
					// The dialog is built once and reused while it exists; the password callbacks
					// set it back to null.
					if (mDialogWidget == null) {
						mDialogWidget = new DialogWidget(this, getDecorViewDialog());
					}
					if (!mDialogWidget.isShowing()) {
						mDialogWidget.show();
					}
				} else {
					Intent intent = new Intent(mContext, SetCustomPassActivity.class);
					startActivity(intent);
				}
	}

	/**
	 * Both callbacks dismiss the dialog and null the field, so the next operation builds a fresh
	 * password view; only confirming goes on to send the request.
	 */
	protected View getDecorViewDialog() {
		String strb = getString(R.string.pay_title_safe);
		return PayPasswordView.getInstance("", strb, this,
				new OnPayListener() {

					@Override
					public void onSurePay(String password) {
						mDialogWidget.dismiss();
						mDialogWidget = null;
						dealDriverRequest(password);
					}

					@Override
					public void onCancelPay() {
						mDialogWidget.dismiss();
						mDialogWidget = null;
					}
				}).getView();
	}
	
	/**
	 * Posts the token, uq_code, driver id and an op of delete, freeze or thaw, chosen from
	 * optType. An empty password shows a toast and sends nothing.
	 */
	private void dealDriverRequest(String password) {
		String PATH = "https://api.fleetcard.example/driver/man";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("access_token", AppController
				.getInstance().getAccess_token());
		params.put("uq_code", AppController
				.getInstance().getUqcode());
		params.put("driver_id", driverData.getDriver_id());
		switch (optType) {
		case 0:
			params.put("op", "delete");
			break;
		case 1:
			params.put("op", "freeze");
			break;
		case 2:
			params.put("op", "thaw");
			break;
		default:
			break;
		}
		if (CommonUtil.isEmpty(password)) {
			CommonUtil.showToast(mContext, getString(R.string.err_sutin_code));
		} else {
			params.put("safe_pass", password);
			JsonObjectPostRequest req = new JsonObjectPostRequest(mContext,
					PATH, new Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							try {
								CommonUtil.log(1, "data", response.toString());
								int errcode = response
										.optInt("errcode");
								// On errcode 0, delete closes the screen. Freeze sets state 2 and
								// unfreeze sets state 1, which also changes the options
								// showRightPop offers next time.
								if (errcode == 0) {
									CommonUtil.showToast(
											mContext,
											getString(R.string.succes_opt));
									switch (optType) {
									case 0:
										finish();
										break;
									case 1:
										driverData.setState(2);
										initDataByDriver();
										break;
									case 2:
										driverData.setState(1);
										initDataByDriver();
										break;

									default:
										break;
									}
								} else {
									// Non-zero errcodes go to the shared failure handler; network
									// errors below are only printed.
									dealVolleyFailRequest(response);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					}, new ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							error.printStackTrace();
						}
					}, params);
			AppController.getInstance().addToRequestQueue(req,
					"DriverDetailActivityrequestCarData");
		}
	}
	
	/**
	 * The popup is inflated once, 300 pixels wide. A background drawable plus outside-touchable
	 * lets a tap outside dismiss it.
	 */
	private void showRightPop() {
		if (pop == null) {
			View view = LayoutInflater.from(this).inflate(
					R.layout.deal_driver_popwindow, null);
			pop = new PopupWindow(view, 300, LayoutParams.WRAP_CONTENT, false);
			pop.setBackgroundDrawable(new BitmapDrawable());
			pop.setOutsideTouchable(true);
			pop.setFocusable(true);
			e_order_del = (TextView) view.findViewById(R.id.e_order_del);
			e_order_edit = (TextView) view.findViewById(R.id.e_order_edit);
			e_order_dongjie = (TextView) view.findViewById(R.id.e_order_dongjie);
			e_order_jiedong = (TextView) view.findViewById(R.id.e_order_jiedong);
		}
		// Drops 40 pixels below the right button.
		pop.showAsDropDown(action_right, 0, 40);
		if (driverData != null) {
			// State 1 offers delete and freeze, state 2 delete and unfreeze, and state 4 delete
			// and edit. Other states keep whatever visibility the items already had.
			switch (driverData.getState()) {
			case 1:
				e_order_del.setVisibility(View.VISIBLE);
				e_order_edit.setVisibility(View.GONE);
				e_order_dongjie.setVisibility(View.VISIBLE);
				e_order_jiedong.setVisibility(View.GONE);
				break;
			case 2:
				e_order_del.setVisibility(View.VISIBLE);
				e_order_edit.setVisibility(View.GONE);
				e_order_dongjie.setVisibility(View.GONE);
				e_order_jiedong.setVisibility(View.VISIBLE);
				break;
			case 4:
				e_order_del.setVisibility(View.VISIBLE);
				e_order_edit.setVisibility(View.VISIBLE);
				e_order_dongjie.setVisibility(View.GONE);
				e_order_jiedong.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
		// Listeners are reattached on every show; attaching again just replaces the same listener.
		e_order_del.setOnClickListener(this);
		e_order_edit.setOnClickListener(this);
		e_order_dongjie.setOnClickListener(this);
		e_order_jiedong.setOnClickListener(this);
	}

	private void back() {
		this.finish();
	}

	@Override
	protected void onDestroy() {
		// Both history requests use this tag, so pending page loads are dropped when the screen
		// closes.
		AppController.getInstance().cancelPendingRequests(
				"DriverDetailActivityrequestData");
		super.onDestroy();
	}

	/**
	 * Remembers the date for load-more and adds recharge_date only when a date is given. It always
	 * sends the current cursor and the page size.
	 */
	private void requestData(String time) {
		epayQueryTime = time;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("access_token", AppController
				.getInstance().getAccess_token());
		params.put("uq_code", AppController
				.getInstance().getUqcode());
		if(!CommonUtil.isEmpty(time)){
			params.put("recharge_date", time);
		}
		params.put("last_id", EPAY_LAST_ID);
		params.put("page_size", ""+PAGE_SIZE);
		params.put("user_id", driverData.getDriver_id());
		String PATH = "https://api.fleetcard.example/recharge/record";
		JsonObjectPostRequest req = new JsonObjectPostRequest(mContext, PATH,
				new Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							CommonUtil.log(1, "data", response.toString());
							int errcode = response
									.optInt("errcode");
							if (errcode == 0) {
								try {
									CommonUtil.log(1, "data", response.toString());
									JSONObject value = response
											.optJSONObject("data");
									Object object = value.opt("records");
									// The new cursor is stored before parsing, so the next
									// load-more continues after this page.
									EPAY_LAST_ID = value.
											optString("last_id");
									ArrayList<Epayinfo> couponsList = Epayinfo
											.parseAllCoupons(object);
									int index = couponsList.size();
									/** 设置刷新适配器 */
									epaymStart += index;
									// Count equal to this page's size means nothing was loaded
									// since the last reset, so old rows are discarded.
									if(epaymStart == index){
										epayCoupons.clear();
										epaymLoadState =1;
									}else if (index == PAGE_SIZE) {
										epaymLoadState = 2;
									}else{
										epaymLoadState = 3;
									}
									if(epaymStart< PAGE_SIZE){
										epaymLoadState = 4;
									}
									// The adapter is told about new rows only when some arrived.
									if (couponsList.size() > 0) {
										epayCoupons.addAll(couponsList);
										epayAdapter.notifyDataSetChanged();
									}
									loadingResult(epaymLoadState);
								} catch (Exception e) {
									e.printStackTrace();
								}

							} else {
								dealVolleyFailRequest(response);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On network failure the dialog is hidden and the list's refresh and
						// load-more indicators are stopped.
						hideDialog();
						epaylistView.stopRefresh();
						epaylistView.stopLoadMore();
						epaymLoadingView.setVisibility(View.GONE);
					}
				}, params);
		AppController.getInstance().addToRequestQueue(req,
				"DriverDetailActivityrequestData");
	}

	/**
	 * Same flow as requestData for consumption, sending the date as tdate and parsing with
	 * Consuminfo.
	 */
	private void requestConsumData(String ctime) {
		consumQueryTime = ctime;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("access_token", AppController
				.getInstance().getAccess_token());
		params.put("uq_code", AppController
				.getInstance().getUqcode());
		if(!CommonUtil.isEmpty(ctime)){
			params.put("tdate", ctime);
		}
		params.put("last_id", CONSUM_LAST_ID);
		params.put("page_size", ""+PAGE_SIZE);
		params.put("user_id", driverData.getDriver_id());
		String PATH = "https://api.fleetcard.example/consume/record";
		JsonObjectPostRequest req = new JsonObjectPostRequest(mContext, PATH,
				new Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							CommonUtil.log(1, "data", response.toString());
							int errcode = response
									.optInt("errcode");
							if (errcode == 0) {
								try {
									CommonUtil.log(1, "data", response.toString());
									JSONObject value = response
											.optJSONObject("data");
									CONSUM_LAST_ID = value.
											optString("last_id");
									Object object = value.opt("records");
									ArrayList<Consuminfo> couponsList = Consuminfo
											.parseAllCoupons(object);
									int index = couponsList.size();
									/** 设置刷新适配器 */
									consummStart += index;
									// Same load-state rules as the recharge list: first page 1,
									// full later page 2, short later page 3, under one page in
									// total 4.
									if(consummStart == index){
										coupons.clear();
										consumLoadState =1;
									}else if (index == PAGE_SIZE) {
										consumLoadState = 2;
									}else{
										consumLoadState = 3;
									}
									if(consummStart< PAGE_SIZE){
										consumLoadState = 4;
									}
									if (couponsList.size() > 0) {
										coupons.addAll(couponsList);
										consumAdapter.notifyDataSetChanged();
									}
									loadingResult1(consumLoadState);

								} catch (Exception e) {
									e.printStackTrace();
								}

							} else {
								dealVolleyFailRequest(response);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						hideDialog();
						consumlistView.stopRefresh();
						consumlistView.stopLoadMore();
						consummLoadingView.setVisibility(View.GONE);
					}
				}, params);
		AppController.getInstance().addToRequestQueue(req,
				"DriverDetailActivityrequestData");
	}
	
	@Override
	public void onRefresh() {
		switch (tabType) {
		case 1:
			EPAY_LAST_ID = "0";
			epaymStart = 0;
			requestData("");
			break;
		case 2:
			CONSUM_LAST_ID ="0";
			consummStart = 0;
			requestConsumData("");
			break;

		default:
			break;
		}
	
	}

	@Override
	public void onLoadMore() {

		// Load-more keeps the cursor and the date filter from the previous request of that list.
		switch (tabType) {
		case 1:
			requestData(epayQueryTime);
			break;
		case 2:
			requestConsumData(consumQueryTime);
			break;

		default:
			break;
		}
	}

	/**
	 * State 1 stops both indicators, hides the loading view and enables load-more. State 2 keeps
	 * load-more on, 3 turns it off after a short page, and 4 turns it off and hides the loading
	 * view.
	 */
	protected void loadingResult(int state) {
		switch (state) {
		case -1:
			epaylistView.setPullLoadEnable(false);
			epaylistView.stopRefresh();
			epaylistView.stopLoadMore();

			break;
		case 1:
			epaylistView.stopRefresh();
			epaylistView.stopLoadMore();
			epaymLoadingView.setVisibility(View.GONE);
			epaylistView.setPullLoadEnable(true);
			break;

		case 2: /** 正常 */

			epaylistView.setPullLoadEnable(true);
			epaylistView.stopLoadMore();
			break;
		case 3:
			epaylistView.stopLoadMore();
			epaylistView.setPullLoadEnable(false);
			break;
		case 4:
			epaylistView.stopLoadMore();
			epaylistView.stopRefresh();
			epaylistView.setPullLoadEnable(false);
			epaymLoadingView.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		// Always runs afterwards, so the empty text reflects the adapter after every page.
		canShowEmptyView();
	}

	/**
	 * Decides by the adapter's row count. When the list is empty, it also resets the cursor so the
	 * next request starts from the beginning.
	 */
	private void canShowEmptyView() {
		if (epayAdapter.getCount() > 0) {
			epaymLoadingView.setVisibility(View.GONE);
			epaylistView.setVisibility(View.VISIBLE);
			epay_list_pre.setVisibility(View.VISIBLE);
			epay_history_null.setVisibility(View.GONE);
		} else {
			EPAY_LAST_ID = "0";
			epay_list_pre.setVisibility(View.GONE);
			epay_history_null.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Same state handling as loadingResult, applied to the consumption list.
	 */
	protected void loadingResult1(int state) {
		switch (state) {
		case -1:
			consumlistView.setPullLoadEnable(false);
			consumlistView.stopRefresh();
			consumlistView.stopLoadMore();

			break;
		case 1:
			consumlistView.stopRefresh();
			consumlistView.stopLoadMore();
			consummLoadingView.setVisibility(View.GONE);
			consumlistView.setPullLoadEnable(true);
			break;

		case 2: /** 正常 */

			consumlistView.setPullLoadEnable(true);
			consumlistView.stopLoadMore();
			break;
		case 3:
			consumlistView.stopLoadMore();
			consumlistView.setPullLoadEnable(false);
			break;
		case 4:
			consumlistView.stopLoadMore();
			consumlistView.stopRefresh();
			consumlistView.setPullLoadEnable(false);
			consummLoadingView.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		canShowEmptyView1();
	}

	/**
	 * Same as canShowEmptyView, for the consumption list and its cursor.
	 */
	private void canShowEmptyView1() {
		if (consumAdapter.getCount() > 0) {
			consummLoadingView.setVisibility(View.GONE);
			consumlistView.setVisibility(View.VISIBLE);
			consum_list_pre.setVisibility(View.VISIBLE);
			consum_history_null.setVisibility(View.GONE);
		} else {
			CONSUM_LAST_ID = "0";
			consum_list_pre.setVisibility(View.GONE);
			consum_history_null.setVisibility(View.VISIBLE);
		}
	}

}
