/*
 * Lets the user add a new driver or edit an existing one: a name, a phone number and up to three
 * bound cars, sent to the server only after a security password is entered. onCreate finds the
 * views, then initData prefills them from an optional DriverData extra. carInfos keeps one slot
 * per visible car row, and selectCarItem records which row's picker is open. Tapping a row loads
 * the full car list once into infos, shows it in a dialog, and writes the picked car into that
 * row's slot. The complete button validates the fields, opens the password dialog, and its confirm
 * posts the joined car ids. On success the name and phone are returned to the caller.
 */
package com.lormerel.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lormerel.AppController;
import com.lormerel.R;
import com.lormerel.bean.CarInfo;
import com.lormerel.bean.DriverData;
import com.lormerel.common.BasicActivity;
import com.lormerel.commonadapter.CommonAdapter;
import com.lormerel.commonadapter.ViewHolder;
import com.lormerel.net.JsonObjectPostRequest;
import com.lormerel.net.VolleyPostListner;
import com.lormerel.tools.CommonUtil;
import com.lormerel.tools.PreferenceUitl;
import com.lormerel.view.DialogWidget;
import com.lormerel.view.PayPasswordView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class AddDriverActivty extends BasicActivity implements View.OnClickListener {
	/**
	 * Prefixed to the add request's queue tag so that onDestroy can cancel it by the same name.
	 */
	private final String TAG = AddDriverActivty.class.getSimpleName();
	RelativeLayout titleView;
	ImageButton view_back;
	Button addcar_btn_complete;
	TextView main_title_name;
	EditText edit_a_phone;
	EditText edit_a_name;
	
	/**
	 * Control that reveals the next car row; hidden once the third row is shown, and visible again
	 * after any removal.
	 */
	TextView add_use_driver;
	
	ImageView remove_car_2;
	ImageView remove_car_3;				// 删除图标
	
	LinearLayout add_use_car2;			// 显示第2辆 view
	LinearLayout add_use_car3;			// 显示第3辆 view
	TextView add_car_1;					
	TextView add_car_2;
	TextView add_car_3;
	
	/**
	 * Non-null only when the screen was opened with a "data" extra, i.e. in edit mode.
	 */
	DriverData driverData;
	
	/**
	 * Created lazily in canAddDriverRequest and set back to null on confirm or cancel, so each
	 * submit builds a fresh password view.
	 */
	DialogWidget mDialogWidget;
	
	/**
	 * Empty means add; a non-empty value is sent as driver_id so the request edits that driver.
	 */
	private String editDriverId = "";
	
	CommonAdapter<CarInfo> adapter;
	/**
	 * Cache of every car returned by the server, filled by the first successful load and listed by
	 * the picker dialog.
	 */
	ArrayList<CarInfo> infos = new ArrayList<CarInfo>();
	/**
	 * Built on the first showSelectDriver call and reused afterwards.
	 */
	Dialog car_name_dialog = null;
	/**
	 * Row index 0 to 2 whose picker is open; it is stored before any async load so the later pick
	 * lands in the right slot.
	 */
	private int selectCarItem = 0;
	LinearLayout add_driver_lin;
	/**
	 * Slot i holds the car for visible row i; a new CarInfo placeholder without a cid is skipped
	 * when ids are joined at submit.
	 */
	ArrayList<CarInfo> carInfos = new ArrayList<CarInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adddriver);
		// initView must run first, because initDataByDriver writes into the views it finds.
		initView();
		initData();
	}

	private void initData() {

		Intent it = getIntent();
		if(it != null){
			Bundle bd = it.getExtras();
			if(bd != null){
				driverData = (DriverData) bd.getSerializable("data");
				if(driverData != null){
					initDataByDriver();
				}
			}
		}
		// Slot 0 for dealCarSelected to replace, unless an edited driver's cars already fill the
		// shown rows: one slot per shown row.
		CarInfo carinfo = new CarInfo();			
		if (carInfos.isEmpty()) carInfos.add(carinfo);						// 默认第一辆车可以选择
	}

	/**
	 * Fills title, name and phone, then copies one to three cars into carInfos in order and shows
	 * the matching rows. For example, two cars give carInfos [c1, c2], labels on rows 1 and 2, and
	 * row 2 made visible. Zero or more than three cars leave carInfos empty, so initData adds the
	 * single placeholder.
	 */
	private void initDataByDriver() {
		editDriverId = driverData.getDriver_id();
		main_title_name.setText(getString(R.string.title_edit_driver));
		edit_a_name.setText(driverData.getName());
		edit_a_phone.setText(driverData.getDriver_mobile());
		try {
			// 绑定车辆
			ArrayList<CarInfo> cInfos = driverData.getCarInfos();
			if (cInfos != null && cInfos.size() > 0) {
				int carSize = cInfos.size();
				switch (carSize) {
				case 1: {
					// Clearing first keeps slot indexes equal to row indexes.
					carInfos.clear();
					CarInfo carinfo_1 = cInfos.get(0);
					carInfos.add(carinfo_1);
					carInfos.set(0, carinfo_1);
					add_car_1.setText(carinfo_1.getCnumber());
				}

					break;
				case 2: {
					carInfos.clear();
					CarInfo carinfo_1 = cInfos.get(0);
					CarInfo carinfo_2 = cInfos.get(1);
					carInfos.add(carinfo_1);
					carInfos.add(carinfo_2);
					carInfos.set(0, carinfo_1);
					add_car_1.setText(carinfo_1.getCnumber());
					carInfos.set(1, carinfo_2);
					add_car_2.setText(carinfo_2.getCnumber());

					add_use_car2.setVisibility(View.VISIBLE);
				}
					break;
				case 3: {
					carInfos.clear();
					CarInfo carinfo_1 = cInfos.get(0);
					CarInfo carinfo_2 = cInfos.get(1);
					CarInfo carinfo_3 = cInfos.get(2);
					carInfos.add(carinfo_1);
					carInfos.add(carinfo_2);
					carInfos.add(carinfo_3);
					carInfos.set(0, carinfo_1);
					add_car_1.setText(carinfo_1.getCnumber());
					carInfos.set(1, carinfo_2);
					add_car_2.setText(carinfo_2.getCnumber());
					add_use_car2.setVisibility(View.VISIBLE);
					carInfos.set(2, carinfo_3);
					add_car_3.setText(carinfo_3.getCnumber());
					add_use_car3.setVisibility(View.VISIBLE);
				}
					break;

				default:
					break;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		// Cancels any pending request under both tags before the activity is torn down.
		AppController.getInstance().cancelPendingRequests(
				TAG + "addDriverRequest");
		AppController.getInstance().cancelPendingRequests(
				TAG + "getDriverDatas");
		super.onDestroy();
	}

	private void initView() {
		titleView = (RelativeLayout) findViewById(R.id.e_action_bar);
		view_back = (ImageButton) titleView.findViewById(R.id.action_left);
		main_title_name = (TextView) titleView
				.findViewById(R.id.main_title_name);
		main_title_name.setText(getString(R.string.title_add_driver));

		view_back.setOnClickListener(this);
		addcar_btn_complete = (Button) findViewById(R.id.adddriver_btn_complete);
		addcar_btn_complete.setOnClickListener(this);

		edit_a_phone = (EditText) findViewById(R.id.edit_a_phone);
		edit_a_name = (EditText) findViewById(R.id.edit_a_name);

		add_use_driver = (TextView) $(R.id.add_use_driver);
		remove_car_2 = (ImageView) $(R.id.remove_car_2);
		remove_car_3 = (ImageView) $(R.id.remove_car_3);
		add_use_car2 = (LinearLayout) $(R.id.add_use_car2);
		add_use_car3 = (LinearLayout) $(R.id.add_use_car3);
		add_car_1 = (TextView) $(R.id.add_car_1);
		add_car_2 = (TextView) $(R.id.add_car_2);
		add_car_3 = (TextView) $(R.id.add_car_3);

		add_driver_lin = (LinearLayout) $(R.id.add_driver_lin);

		add_use_driver.setOnClickListener(this);
		remove_car_2.setOnClickListener(this);
		remove_car_3.setOnClickListener(this);
		add_car_1.setOnClickListener(this);
		add_car_2.setOnClickListener(this);
		add_car_3.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id; the three car labels map to slots 0, 1 and 2.
		switch (v.getId()) {
		case R.id.action_left:
			back();
			break;
		case R.id.add_car_1:
			selectDriver(0);
			break;
		case R.id.add_car_2:
			selectDriver(1);
			break;
		case R.id.remove_car_2:
			rmoveDriver2();
			break;
		case R.id.add_car_3:
			selectDriver(2);
			break;
		case R.id.remove_car_3:
			rmoveDriver3();
			break;
		case R.id.add_use_driver:
			addUseDriver();
			break;
		case R.id.adddriver_btn_complete:		// 检查输入是否有值
			canAddDriverRequest();
			break;

		default:
			break;
		}
	}

	/**
	 * 这里要查询车型,先去加载，再去显示,初始化车型
	 * 以及相应事件
	 * */
	private void selectDriver(int i) {
		// Uses the cached list when it is non-empty. Otherwise it posts for all cars and opens the
		// dialog only if errcode is 0 and the parsed list is non-empty. An error or empty list
		// just hides the loading dialog.
		selectCarItem = i;
		if(infos != null && infos.size() > 0){
			showSelectDriver(i);
		} else {
			HashMap<String, String> parames = new HashMap<String, String>();
			parames.put("access_token", AppController.getInstance()
					.getAccess_token());
			parames.put("uq_code", AppController.getInstance().getUqcode());
			String PATH = "https://api.company.example/car/all";
			JsonObjectPostRequest.requestPost(mContext, parames, PATH, 0, new VolleyPostListner() {
				
				@Override
				public void volleyPostSuccess(int tag, JSONObject response) {
					 try {
						 hideDialog();
						 int errcode = response.optInt("errcode");
						 if(errcode == 0){
							 Object objData = response.opt("data");
							 // This local list shadows the field of the same name; only the infos
							 // cache is changed here, never the slots.
							 ArrayList<CarInfo> carInfos = CarInfo.parseADDCarArrays(objData);
							 if(carInfos.size() > 0){
								 infos.clear();
								 infos.addAll(carInfos);
								 showSelectDriver(i);
							 }
						 }
					 } catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void volleyPostError(int tag, VolleyError error) {
					 hideDialog();
					
				}
			}, null, "getDriverDatas");
			// Shown after the request is queued; both callbacks hide it.
			showLoadingDialog();
		}
		
	}
	
	/**
	 * 显示PopList
	 * */
	protected void showSelectDriver(int i) {
		// The dialog, list and adapter are created only on the first call.
		if (car_name_dialog == null) {
			car_name_dialog = new Dialog(mContext);		
			car_name_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			 // 创建用于显示车辆列表的Dialog
			View contentView = LayoutInflater.from(getApplicationContext())
					.inflate(R.layout.adapter_epayhistory_popu_list, null);

			ListView listView = (ListView) contentView
					.findViewById(R.id.epay_history_pop_list);

			listView.setAdapter(adapter = new CommonAdapter<CarInfo>(mContext,
					infos, R.layout.adapter_car_spinner_list_item) {
				@Override
				public void convert(ViewHolder helper, CarInfo item) {
					helper.setText(R.id.text_content, item.getCnumber());
				}
			});
			car_name_dialog.setContentView(contentView);
		
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(
								AdapterView<?> parent,
								View view, int position, long id) {
							// A non-null pick goes to dealCarSelected; the dialog closes either
							// way.
							CarInfo carInfo = adapter.getItem(position);
							if (carInfo != null) {
								dealCarSelected(carInfo);
							}
							car_name_dialog.cancel();
						}
					});
		}
		// Toggles, so calling this while the dialog is open closes it instead.
		if (car_name_dialog.isShowing()) {
			car_name_dialog.cancel();
		} else {
			car_name_dialog.show();
		}
	}
	
	/**
	 *  根据选择的车辆，设置相应的车辆
	 * */
	private void dealCarSelected(CarInfo carInfo) {
		// Replaces the slot for the open row and updates that row's label. For example, tapping
		// row 2 sets selectCarItem to 1, and picking a car stores it in carInfos[1] and shows its
		// cnumber on add_car_2.
		carInfos.set(selectCarItem, carInfo);		// 存放对应选择的车
		String carName = carInfo.getCnumber();
		switch (selectCarItem) {
		case 0:
			add_car_1.setText(carName);
			break;
		case 1:
			add_car_2.setText(carName);
			break;
		case 2:
			add_car_3.setText(carName);
			break;

		default:
			break;
		}
		
	}

	/**
	 * With three slots, car 3 moves into slot 1 and row 3 is hidden, so slots stay packed against
	 * the visible rows: [A, B, C] becomes [A, C], and row 2 shows C. Otherwise slot 1 is removed
	 * and row 2 hidden. Either way the add control reappears.
	 */
	private void rmoveDriver2() {
		if(carInfos.size() > 2){					// 移除第二辆车，第三辆车前移到第二位
			add_use_car3.setVisibility(View.GONE);
			CarInfo carInfo_3 = carInfos.get(2);
			CarInfo carInfo_2 = carInfos.get(1);
			
			carInfos.set(1, carInfo_3);
			carInfos.remove(2);	
			add_car_3.setText("");
			add_car_2.setText(carInfo_3.getCnumber());
			
		} else {
			add_use_car2.setVisibility(View.GONE);
			carInfos.remove(1);
			add_car_2.setText("");
		}
		add_use_driver.setVisibility(View.VISIBLE);
		
	}

	/**
	 * Acts only when a third slot exists; the add control is shown again in any case.
	 */
	private void rmoveDriver3() {
		if(carInfos.size() > 2){					// 移除第三辆车
			add_use_car3.setVisibility(View.GONE);
			carInfos.remove(2);	
			add_car_3.setText("");
		}
		add_use_driver.setVisibility(View.VISIBLE);
	}

	/**
	 * Appends an empty slot for each row it reveals, keeping carInfos the same length as the
	 * visible rows. Row 2 comes first, then row 3, which also hides the add control, so at most
	 * three rows can appear.
	 */
	private void addUseDriver() {
		// 显示下一辆车的选择栏
		if (add_use_car2.getVisibility() == View.VISIBLE) {
			if (add_use_car3.getVisibility() != View.VISIBLE) {
				add_use_car3.setVisibility(View.VISIBLE);
				add_use_driver.setVisibility(View.GONE);
				CarInfo carinfo_3 = new CarInfo();
				
				carInfos.add(carinfo_3);
			}
			
		} else {
			CarInfo carinfo_2 = new CarInfo();
			carInfos.add(carinfo_2);
			add_use_car2.setVisibility(View.VISIBLE);
		}
	}

	// 检查是否已经输入正确
	private void canAddDriverRequest() {
		// Shows a toast and stops at the first empty field, name before phone. It then reads the
		// hascustompass preference. If set, it shows the password dialog, creating it if needed
		// and not reopening it while open. If unset, it opens SetCustomPassActivity and submits
		// nothing.
		String name = edit_a_name.getText().toString();
		String phone = edit_a_phone.getText().toString();

		if (CommonUtil.isEmpty(name)) {
			CommonUtil.showToast(mContext, getString(R.string.err_car_c_name));
			return;
		}
		if (CommonUtil.isEmpty(phone)) {
			CommonUtil.showToast(mContext, getString(R.string.err_d_c_phone));
			return;
		}
		
		// 检查是否已经设置过安全密码,没有设置安全密码，要提醒
		boolean hasCustompass = PreferenceUitl.getSharedPreBoolean(mContext,
				"hascustompass", false);
		if(hasCustompass){
			if (mDialogWidget == null) {
				mDialogWidget = new DialogWidget(this, getDecorViewDialog());
			}
			if (!mDialogWidget.isShowing()) {
				mDialogWidget.show();
			}
		} else {
			CommonUtil.showToast(mContext, "请先设置安全密码");
			Intent it = new Intent(mContext, SetCustomPassActivity.class);
			startActivity(it);
		}
		
	}

	/**
	 * On confirm the dialog is dismissed and discarded before addDriverRequest runs with the
	 * entered password; cancel only discards it.
	 */
	protected View getDecorViewDialog() {
		return PayPasswordView.getInstance("", getString(R.string.pay_title_safe), this,
				new PayPasswordView.OnPayListener() {
					@Override
					public void onSurePay(String psd) {
						mDialogWidget.dismiss();
						mDialogWidget = null;
						addDriverRequest(psd);
					}
					
					@Override
					public void onCancelPay() {
						mDialogWidget.dismiss();
						mDialogWidget = null;
					}
				}).getView();
	}
	
	/**
	 * 添加司机的请求,检查是否已经输入相关密码
	 * */
	private void addDriverRequest(String cusCode) {
		// Repeated taps in quick succession are dropped by isFastDoubleClick.
		if (!CommonUtil.isFastDoubleClick()) {
			final String name = edit_a_name.getText().toString();
			final String phone = edit_a_phone.getText().toString();
			StringBuilder builder = new StringBuilder();
			// Joins the cids with commas and skips null entries and entries without a cid, e.g. cids 12 and 15 give "12,15,"
			// and then "12,15" once the trailing comma is removed.
			for (int i = 0; i < carInfos.size(); i++) {
				CarInfo carInfo = carInfos.get(i);
				if(carInfo != null && carInfo.getCid() != null){
					String cid = carInfo.getCid();
					builder.append(cid+",");
				}
			}
			// If no slot has a cid the string stays empty and car_id is left out of the request.
			String cids = builder.length() > 0 ? builder.deleteCharAt(builder.length()-1).toString() : "";

			HashMap<String, String> parames = new HashMap<String, String>();
			parames.put("access_token", AppController.getInstance()
					.getAccess_token());
			parames.put("uq_code", AppController.getInstance().getUqcode());
			if(!CommonUtil.isEmpty(cids)){
				parames.put("car_id", cids);
			}
			// Name, phone and password are checked again here, each failure returning before any
			// request is queued.
			if (CommonUtil.isEmpty(name)) {
				CommonUtil.showToast(mContext,
						getString(R.string.err_car_c_name));
				return;
			}
			// Sent only in edit mode, which turns the add into an update of that driver.
			if(!CommonUtil.isEmpty(editDriverId)){
				parames.put("driver_id", editDriverId);
			} 
			if (CommonUtil.isEmpty(phone)) {
				CommonUtil.showToast(mContext,
						getString(R.string.err_d_c_phone));
				return;
			}
			if (CommonUtil.isEmpty(cusCode)) {
				CommonUtil.showToast(mContext, getString(R.string.err_sutin_code));
				return;
			}
			parames.put("safe_pass", cusCode);
			parames.put("name", name);
			parames.put("mobile", phone);
			String PATH = "https://api.company.example/driver/add";
			JsonObjectPostRequest post = new JsonObjectPostRequest(
					mContext, PATH, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							try {
								int errcode = response.optInt("errcode");
								// Success returns a DriverData holding only name and phone as the
								// "data" extra with RESULT_OK, then closes the screen; any other
								// errcode goes to dealVolleyFailRequest.
								if (errcode == 0) {
									// 创建司机成功
									DriverData driverData = new DriverData();
									driverData.setName(name);
									driverData.setDriver_mobile(phone);
									
									Intent intent = new Intent();
									intent.putExtra("data", driverData);
									AddDriverActivty.this.setResult(
											Activity.RESULT_OK, intent);

									AddDriverActivty.this.finish();
								} else {
									dealVolleyFailRequest(response);
								}
								// Runs after both branches so the loading dialog is always hidden
								// once a response is parsed.
								hideDialog();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// A network error only hides the loading dialog; the form stays as it
							// was for a retry.
							hideDialog();
						}
					}, parames);
			AppController.getInstance().addToRequestQueue(post,
					TAG + "addDriverRequest");
			showLoadingDialog();
		}

	}

	/**
	 * Finishes without setting a result, so the caller receives the default RESULT_CANCELED.
	 */
	private void back() {
		finish();
	}

}
