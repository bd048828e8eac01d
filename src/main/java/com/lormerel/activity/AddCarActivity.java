/*
 * Lets the user add a car, or edit one passed in by the launching screen, by choosing a brand, a
 * model type and a mileage and typing a car number, then posting them to the server. onCreate
 * reads the intent extras, which switch the screen into update mode and prefill its labels, then
 * requests the brand and mileage options. The options reply fills three lists held by the
 * adapters, and in update mode finds the stored brand and type to set selectNamePos and
 * selectTypePos. The brand and type dialogs move those two indexes, and addCarRequest reads them
 * back to pick the ids it sends.
 */
package com.lormerel.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lormerel.AppController;
import com.lormerel.R;
import com.lormerel.adapter.CarMiliSpinnerNameAdapter;
import com.lormerel.adapter.CarSpinnerNameAdapter;
import com.lormerel.adapter.CarTypeSpinnerNameAdapter;
import com.lormerel.bean.CarInfo;
import com.lormerel.bean.CarModel;
import com.lormerel.bean.CarModelType;
import com.lormerel.common.BasicActivity;
import com.lormerel.net.JsonObjectPostRequest;
import com.lormerel.tools.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddCarActivity extends BasicActivity implements OnClickListener {
	/**
	 * Prefix for the Volley request tags; onDestroy cancels by TAG plus the same method-name
	 * suffixes, so the strings must stay identical in both places.
	 */
	private final String TAG = "AddCarActivity";
	Spinner selectCar;
	Button addcar_btn_complete;
	RelativeLayout titleView;
	ImageButton view_back;
	TextView main_title_name;
	CarSpinnerNameAdapter carSpinnerNameAdapter;
	CarMiliSpinnerNameAdapter carMiliSpinnerNameAdapter;
	CarTypeSpinnerNameAdapter carTypeSpinnerNameAdapter;
	EditText edit_car_number;
	/**
	 * Set from the isupdatacar extra; true keeps the prefilled labels instead of defaulting them
	 * on load and adds car_id to the save request.
	 */
	boolean isupdate = false;
	Spinner spinner_info_car_type;
	Spinner spinner_info_car_mili;
	/**
	 * Id of the car being edited; sent only when isupdate is true and it is non-empty.
	 */
	String carId = "";
	/**
	 * Brand and model names from the extras, compared by equals with the loaded options to recover
	 * the selection indexes in update mode.
	 */
	String updataCarCName = "";
	String updataCarCType = "";
	TextView info_car_name_text;
	TextView info_car_text;
	TextView kilometerText;
	/**
	 * Lists passed to the three adapters in initView; later code fills them in place and calls
	 * notifyDataSetChanged instead of creating new adapters.
	 */
	ArrayList<String> miliStrings = new ArrayList<String>();
	ArrayList<CarModel> carListModels = new ArrayList<CarModel>();
	ArrayList<CarModelType> carListModelTypes = new ArrayList<CarModelType>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addcar);
		// initView must run before initData, because initData writes into the title and label
		// views that initView looks up.
		initView();
		initData();
		// 获取车辆车型相关数据
		getCarListData();
	}

	/**
	 * With no extras every field keeps its default, which means add mode with an empty carId. In
	 * update mode the labels take the passed values, and the option load later leaves them as they
	 * are. Any exception is printed and swallowed.
	 */
	private void initData() {
		try {
			Intent intent = getIntent();
			if (intent != null) {
				Bundle bundle = intent.getExtras();
				if (bundle != null) {
					isupdate = bundle.getBoolean("isupdatacar");
					carId = bundle.getString("car_id");
					String carNumber = bundle.getString("car_number");
					String carCName = bundle.getString("brand_name");
					updataCarCName = carCName;
					String carCdesc = bundle.getString("model_name");
					updataCarCType = carCdesc;
					String kilometor = bundle.getString("mileage");
					if (isupdate) {
						// 进入更新页面，初始化数据
						main_title_name
								.setText(getString(R.string.e_text_update_carr));
						info_car_name_text.setText(carCName);
						info_car_text.setText(carCdesc);
						edit_car_number.setText(carNumber);
						kilometerText.setText(kilometor);
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Posts access_token and uq_code to the options endpoint. An errcode of 0 means success; any
	 * other code is passed to dealVolleyFailRequest.
	 */
	private void getCarListData() {
		String PATH = "https://api.carservice.example/car/options";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("access_token", AppController.getInstance().getAccess_token());
		params.put("uq_code", AppController.getInstance().getUqcode());
		JsonObjectPostRequest req = new JsonObjectPostRequest(mContext, PATH,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							CommonUtil.log(1, "data",
									response.toString());
							int errcode = response.optInt("errcode");
							if (errcode == 0) {
								JSONObject object = response.optJSONObject("data");
								Object carobj = object.opt("options");
								ArrayList<CarModel> carModels = CarModel.parseAllCoupons(carobj);
								// Brands are only taken when parsing yields a non-empty list; the
								// first brand's types seed the type list so the type dialog has
								// entries before any brand is picked.
								if (carModels != null) {
									try { 
										if(carModels.size() > 0){
											CarModel carModel = carModels.get(0);
											if(carModel != null){
												ArrayList<CarModelType> carModelTypes = carModel.getCarModelTypes();
												if(carModelTypes != null && carModelTypes.size() > 0){
													carListModelTypes.clear();
													carListModelTypes.addAll(carModelTypes);
													carTypeSpinnerNameAdapter.notifyDataSetChanged();
												} 
												
												// In add mode the labels default to the first brand
												// and its first type, which matches selectNamePos
												// and selectTypePos at their initial 0.
												if(!isupdate){ 
													CarModelType  modelType = (carModelTypes != null && carModelTypes.size() > 0) ? carModelTypes.get(0) : null;
													if(modelType != null){
														info_car_text.setText(modelType.getModel_name());
													}
													info_car_name_text.setText(carModel.getBrand_name());
												}else{
													// The first brand whose name equals the passed brand
													// name wins, its types replace the seeded ones, and
													// the type index becomes the position of the
													// matching model name. Example: passed brand at
													// index 2 with types [a, b] and passed type b gives
													// selectNamePos 2 and selectTypePos 1. With no brand
													// match both stay 0; with repeated model names the
													// last match is kept.
													for (int i = 0; i < carModels.size(); i++) {
														CarModel car = carModels.get(i);
														if(car != null){ 
															String carName = car.getBrand_name();
															if(updataCarCName.equals(carName)){
																selectNamePos = i;
																ArrayList<CarModelType> modelTypes = car.getCarModelTypes();
																//设置车型项
																carListModelTypes.clear();
																carListModelTypes.addAll(modelTypes);
																carTypeSpinnerNameAdapter.notifyDataSetChanged();
																
																for (int j = 0; j < modelTypes.size(); j++) {
																	CarModelType modelType = modelTypes.get(j);
																	if(modelType != null){
																		String typeName = modelType.getModel_name();
																		if(updataCarCType.equals(typeName)){
																			selectTypePos = j;
																		}
																	}
																}
																
																break;
															}
															
														}
													}
													
													
												}
											}
											
											
											// Brands are appended after the index search; the list
											// starts empty, so the indexes found above refer to
											// the same positions the adapter shows.
											carListModels.addAll(carModels);
											carSpinnerNameAdapter.notifyDataSetChanged();
										} 
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								//车辆里程
								Object imageObj = object.opt("mileages");
								if (imageObj instanceof JSONArray) {
									ArrayList<String> arrayList = new ArrayList<String>();
									JSONArray imglist = (JSONArray) imageObj;
									int imgLen = imglist.length();
									for (int j = 0; j < imgLen; j++) {
										String image = imglist
												.getString(j);
										arrayList.add(image);
									}
									
									// Add mode preselects the first mileage; update mode keeps the
									// one passed in the extras.
									if(!isupdate){
										//里程默认选择
										kilometerText.setText(arrayList.get(0));
									}
									
									miliStrings.addAll(arrayList);
									carMiliSpinnerNameAdapter.notifyDataSetChanged();
								}

							} else {
								dealVolleyFailRequest(response);
							}
							// Runs after both a success and a nonzero errcode; the network error
							// listener below calls it too.
							hideDialog();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						hideDialog();
					}
					
				}, params);
		// Queued under a tag so onDestroy can cancel it if the screen closes before the reply
		// arrives.
		AppController.getInstance().addToRequestQueue(req,
				TAG + "getCarListData");

	}

	@Override
	protected void onDestroy() {
		// Cancelling both tags keeps their listeners from running against a destroyed activity.
		AppController.getInstance().cancelPendingRequests(TAG + "getCarListData");
		AppController.getInstance().cancelPendingRequests(TAG + "addCarRequest");
		super.onDestroy();
	}

	/**
	 * The brand and mileage spinners get their adapters right away, while the type adapter is only
	 * attached to its spinner once the brand spinner reports a selection.
	 */
	private void initView() {
		titleView = (RelativeLayout) findViewById(R.id.e_action_bar);
		view_back = (ImageButton) titleView.findViewById(R.id.action_left);
		main_title_name = (TextView) titleView
				.findViewById(R.id.main_title_name);
		main_title_name.setText(getString(R.string.e_text_add_car));
		view_back.setOnClickListener(this);

		addcar_btn_complete = (Button) findViewById(R.id.addcar_btn_complete);
		addcar_btn_complete.setOnClickListener(this);

		edit_car_number = (EditText) findViewById(R.id.edit_car_number);
		selectCar = (Spinner) findViewById(R.id.spinner_info_car_name);
		spinner_info_car_type = (Spinner) findViewById(R.id.spinner_info_car_type);
		spinner_info_car_mili = (Spinner) findViewById(R.id.spinner_info_car_mili); 
		carSpinnerNameAdapter = new CarSpinnerNameAdapter(mContext, carListModels);
		selectCar.setAdapter(carSpinnerNameAdapter);
		carTypeSpinnerNameAdapter = new CarTypeSpinnerNameAdapter(mContext, carListModelTypes);
		carMiliSpinnerNameAdapter = new CarMiliSpinnerNameAdapter(mContext, miliStrings);
		spinner_info_car_mili.setAdapter(carMiliSpinnerNameAdapter);
		
		selectCar.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				CarModel carModel = (CarModel) carSpinnerNameAdapter.getItem(position);
				if(carModel != null){
					// The type spinner is bound to the shared type list, which the list load and the
					// brand dialog keep in step with selectNamePos.
					spinner_info_car_type.setAdapter(carTypeSpinnerNameAdapter);
					carSpinnerNameAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		// Each row opens a dialog list over the same adapter as its spinner: brand, type and
		// mileage in turn.
		RelativeLayout info_car_name_pre = (RelativeLayout) findViewById(R.id.info_car_name_pre);
		info_car_name_text = (TextView) findViewById(R.id.info_car_name_text);
		info_car_name_pre.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				initCarNameDialog();
			}
		});
		
		RelativeLayout info_car_type_pre = (RelativeLayout) findViewById(R.id.info_car_type_pre);
		info_car_text = (TextView) findViewById(R.id.info_car_text);
		info_car_type_pre.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				initCarTypeDialog();
			}
		});
		
		RelativeLayout epay_check_type1 = (RelativeLayout) findViewById(R.id.epay_check_type1);
		kilometerText = (TextView) findViewById(R.id.check_type1);
		epay_check_type1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				initDialog();
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.addcar_btn_complete:
			addCarRequest();
			break;
		case R.id.action_left:
			back();
			break;
		}
	}

	/**
	 * selectNamePos indexes carListModels through the brand adapter, while selectTypePos indexes
	 * that brand's own getCarModelTypes list rather than the shared carListModelTypes. Before the
	 * options load the method returns at once, since selectNamePos 0 is not below a size of 0.
	 */
	private void addCarRequest() { 
		// When CommonUtil.isFastDoubleClick returns true the whole method is skipped.
		if(!CommonUtil.isFastDoubleClick()){
			if (selectNamePos >= carListModels.size()) {
				return;
			}
			CarModel carModel  = (CarModel) carSpinnerNameAdapter.getItem(selectNamePos);
			if (carModel == null) {
				return;
			}
			final String cid = carModel.getBrand_id();
			CarModelType type = carModel.getCarModelTypes().get(selectTypePos);
			final String mid = type.getModel_id();
			// Mileage comes from the label text, whether it was set by default, from the extras or
			// by the mileage dialog.
			final String carMili = kilometerText.getText().toString();
			final String eCrNumber = edit_car_number.getText().toString();
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("access_token", AppController.getInstance().getAccess_token());
			params.put("uq_code", AppController.getInstance().getUqcode());
			// An empty car number only shows a toast and sends nothing; a non-empty one must also
			// pass isCarNumber or the method returns after a toast.
			if (CommonUtil.isEmpty(eCrNumber)) {
				CommonUtil.showToast(mContext, getString(R.string.err_car_number));
			}else{
				if (!CommonUtil.isCarNumber(eCrNumber)) {
					CommonUtil.showToast(mContext, getString(R.string.err_car_number_format));
					return;
				}
				params.put("car_number", eCrNumber);
				params.put("brand_id", cid);
				params.put("model_id", mid);
				params.put("mileage", carMili);
				// car_id is the only parameter that differs between saving an edit and adding a
				// car.
				if(isupdate && !CommonUtil.isEmpty(carId)){
					params.put("car_id", carId);
				}   
				String PATH = "https://api.carservice.example/car/save";
				JsonObjectPostRequest req = new JsonObjectPostRequest(mContext, PATH,
						new Response.Listener<JSONObject>() {

							@Override
							public void onResponse(JSONObject response) {
								try {
									int errcode = response.optInt("errcode");
									if (errcode == 0) {
										// After an update, the edited car is returned under "data"
										// with RESULT_OK. The brand, type and mileage come from the
										// labels, so they reflect the dialog choices. After an add,
										// only RESULT_OK is returned.
										if(isupdate && !CommonUtil.isEmpty(carId)){
											
											//更新完成，将车辆更新信息传回
											CarInfo info = new CarInfo();
											info.setCid(carId);
											info.setCnumber(eCrNumber);
											info.setCdesc(info_car_text.getText().toString());
											info.setcName(info_car_name_text.getText().toString());
											info.setcMileage(carMili);
											Intent intent = new Intent();
											intent.putExtra("data", info );
											setResult(RESULT_OK, intent);
										}else{
											CommonUtil.showToast(mContext, R.string.suss_add_carr);
											setResult(RESULT_OK); 
											hideSoft(edit_car_number);
										}
										// Any errcode of 0 closes the screen; a nonzero one keeps
										// it open after dealVolleyFailRequest so the user can
										// retry.
										finish();
									} else {
										dealVolleyFailRequest(response);
									}
									hideDialog();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								hideDialog();
							}
							
						}, params);
				AppController.getInstance().addToRequestQueue(req,
						TAG + "addCarRequest");
				// Shown after queueing; both listeners above call hideDialog when the reply or
				// error arrives.
				showLoadingDialog();
			} 
		}
	}

	private void back() {
		finish();
	}
	/**
	 * Mileage picker, built on first use and kept for later calls.
	 */
	Dialog dialog = null;
	/**
	 * Each call toggles the dialog, cancelling it if showing and showing it otherwise. The list
	 * shares carMiliSpinnerNameAdapter, so mileages loaded after the dialog is built still appear
	 * without rebuilding it.
	 */
	protected void initDialog() {
		if (dialog == null) {
			dialog = new Dialog(mContext);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			View contentView = LayoutInflater.from(getApplicationContext()).inflate(
					R.layout.adapter_epayhistory_popu_list, null);
			ListView listView = (ListView) contentView
					.findViewById(R.id.epay_history_pop_list);
			listView.setAdapter(carMiliSpinnerNameAdapter);
			dialog.setContentView(contentView);

			listView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					String str = (String) carMiliSpinnerNameAdapter.getItem(position);
					kilometerText.setText(str);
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
	

	Dialog car_type_dialog = null;
	/**
	 * Toggles the type picker. Its list uses carTypeSpinnerNameAdapter over carListModelTypes, so
	 * it shows the types of whichever brand last refilled that list.
	 */
	protected void initCarTypeDialog() {
		if (car_type_dialog == null) {
			car_type_dialog = new Dialog(mContext);
			car_type_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			View contentView = LayoutInflater.from(getApplicationContext()).inflate(
					R.layout.adapter_epayhistory_popu_list, null);
			ListView listView = (ListView) contentView
					.findViewById(R.id.epay_history_pop_list);
			listView.setAdapter(carTypeSpinnerNameAdapter);
			car_type_dialog.setContentView(contentView);

			listView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					CarModelType carModel = (CarModelType) carTypeSpinnerNameAdapter.getItem(position);
					// The row position lines up with the brand's own type list because
					// carListModelTypes was filled from that list's items in the same order.
					selectTypePos = position;
					if(carModel != null){
						String str = carModel.getModel_name();
						info_car_text.setText(str);
						car_type_dialog.cancel();
					}
				}
			});
		}
		if (car_type_dialog.isShowing()) {
			car_type_dialog.cancel();
		} else {
			car_type_dialog.show();
		}
	}
	Dialog car_name_dialog = null;
	/**
	 * Index of the chosen brand in carListModels; starts at 0 and is set by the option load in
	 * update mode and by the brand dialog.
	 */
	private int selectNamePos = 0;
	/**
	 * Index of the chosen type in the chosen brand's getCarModelTypes list; set to 0 whenever the
	 * brand dialog picks a brand with types.
	 */
	private int selectTypePos = 0;
	
	/**
	 * Toggles the brand picker. Choosing a brand refills the shared type list and the brand label,
	 * then resets to the first type so selectTypePos stays within the new brand's types.
	 */
	protected void initCarNameDialog() {
		if (car_name_dialog == null) {
			car_name_dialog = new Dialog(mContext);
			car_name_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			View contentView = LayoutInflater.from(getApplicationContext()).inflate(
					R.layout.adapter_epayhistory_popu_list, null);
			ListView listView = (ListView) contentView
					.findViewById(R.id.epay_history_pop_list);
			listView.setAdapter(carSpinnerNameAdapter);
			car_name_dialog.setContentView(contentView);

			listView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					CarModel carModel = (CarModel) carSpinnerNameAdapter.getItem(position);
					selectNamePos = position;
					if(carModel != null){
						ArrayList<CarModelType> carModelTypes = carModel.getCarModelTypes();
						carListModelTypes.clear();
						carListModelTypes.addAll(carModelTypes);
						carTypeSpinnerNameAdapter.notifyDataSetChanged();
						String str = carModel.getBrand_name();
						info_car_name_text.setText(str);
						// If the picked brand has no types, selectTypePos and the type label keep
						// their previous values.
						if(carModelTypes != null && carModelTypes.size() > 0){
							selectTypePos = 0;
							CarModelType modelType = carModelTypes.get(0);
							if(modelType != null){
								info_car_text.setText(modelType.getModel_name());
							}
						}
						car_name_dialog.cancel();
					}
				}
			});
		}
		if (car_name_dialog.isShowing()) {
			car_name_dialog.cancel();
		} else {
			car_name_dialog.show();
		}
	}

}
