/*
 * Collects a user's verification details and submits them as one of three roles: individual driver
 * (1), fleet driver (2) or fleet owner (3). onCreate builds the views and adapters, reads the
 * caller's "data" extra, opens the role dialog and fetches the brand, model and mileage options
 * into lists that the adapters hold directly. Picking a role clears the form and shows that role's
 * sections, and picker dialogs write the chosen brand, model and mileage into labels and index
 * fields. Submission runs completeInfo, then commitVervify, which either submits directly or first
 * uploads both photos in turn through mUploadHandler and posts the name. The final result comes
 * back through mHandler, where dealUploadPicSuccess stores the role and finishes.
 */
package com.lormerel.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lormerel.AppController;
import com.lormerel.Data;
import com.lormerel.R;
import com.lormerel.adapter.CarMiliSpinnerNameAdapter;
import com.lormerel.adapter.CarSpinnerNameAdapter;
import com.lormerel.adapter.CarTypeSpinnerNameAdapter;
import com.lormerel.bean.CarModel;
import com.lormerel.bean.CarModelType;
import com.lormerel.bean.ModelUser;
import com.lormerel.bean.ModelUserInfo;
import com.lormerel.common.BasicActivity;
import com.lormerel.common.BasicTrackFragment;
import com.lormerel.net.HttpRequest;
import com.lormerel.net.JsonObjectPostRequest;
import com.lormerel.tools.CommonUtil;
import com.lormerel.tools.ImageManager;
import com.lormerel.tools.PreferenceUitl;
import com.lormerel.tools.UpLoadImgThread;
import com.lormerel.view.CustomImageDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 认证信息页面
 */
@SuppressLint("NewApi")
public class CompleteInfoActivity extends BasicActivity implements View.OnClickListener {
	private final String TAG = "CompleteInfoActivity";
	RelativeLayout titleView;
	ImageButton view_back;
	TextView main_title_name;
	Button btn_complete, btn_switch;
	TextView user_case;
	TextView tx_user_type;
	TextView click_to_show;
	Spinner spinner_info_car_mili, selectCar, spinner_info_car_type;
	LinearLayout show_vervify_view, pre_signal_driver, pre_info_master_phone, pre_info_sinal_master_phone;
	// 大于0时，车队老板完成后返回结果，而不进入车主首页
	private int canReturn = 0;
	/**
	 * Mileage option strings, filled by requestCarInfo. The same list object backs
	 * carMiliSpinnerNameAdapter and the mileage dialog, so it is changed in place with addAll and
	 * then the adapter is notified, never replaced.
	 */
	ArrayList<String> miliStrings = new ArrayList<String>();
	ArrayList<String> mileagesList;
	/**
	 * Brand list behind carSpinnerNameAdapter. Each CarModel carries its own list of model types,
	 * which are copied into carListModelTypes when that brand is picked.
	 */
	ArrayList<CarModel> carListModels = new ArrayList<CarModel>();
	/**
	 * Models of the currently picked brand. The brand spinner listener and the brand dialog both
	 * clear and refill this list in place, so carTypeSpinnerNameAdapter keeps pointing at it.
	 */
	ArrayList<CarModelType> carListModelTypes = new ArrayList<CarModelType>();
	EditText edit_info_nickname, edit_info_master_phone, edit_car_number, edit_invite_mobile;
	/**
	 * Message codes handed to HttpRequest.requestCommpleteInfo and dispatched by mHandler to
	 * report the final submission's outcome.
	 */
	public static final int COMPLETE_INFO_SUCCESS = 12;
	public static final int COMPLETE_INFO_FAILED = 13;
	ImageView agree_icon;
	/**
	 * Terms-of-use agreement flag. It starts true, agree_icon toggles it, and commitEmailRequest
	 * stops with a toast while it is false.
	 */
	boolean isChecked = true;
	/**
	 * Both cases read a JSON string stored under "data" in the message Bundle. Returning false
	 * lets the Handler's own handleMessage run after this callback, as the Handler API specifies.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case COMPLETE_INFO_SUCCESS:
					dealUploadPicSuccess(msg);
					break;
				case COMPLETE_INFO_FAILED:
					try {
						// A payload that is not valid JSON throws here, so the exception is only
						// printed and the dialog is still hidden below.
						String data = msg.getData().getString("data");
						JSONObject response = new JSONObject(data);
						dealVolleyFailRequest(response);
					} catch (Exception e) {
						e.printStackTrace();
					}
					hideDialog();
					break;
			}
			return false;
		}
	});
	/**
	 * Role code: 1 individual driver, 2 fleet driver, 3 fleet owner. It stays 1 until the role
	 * dialog is confirmed, and it decides which fields are validated and which role string is
	 * sent.
	 */
	private int userType = 1;
	ImageView img_select_jsz, img_select_xsz;
	/**
	 * Mileage picker, built on first use by initDialog and reused after that. car_type_dialog and
	 * car_name_dialog below follow the same pattern for models and brands.
	 */
	Dialog dialog = null;
	Dialog car_type_dialog = null;
	Dialog car_name_dialog = null;
	LinearLayout select_ll_1, select_ll_2, select_ll_3;
	ImageView select_p_t_1, select_p_t_2, select_p_t_3;
	Button btn_select_complete, btn_hint;
	/**
	 * Indexes written by the brand and model dialogs and read by commitEmailRequest. Both start at
	 * 0, so a user who never opens the dialogs submits the first brand and that brand's first
	 * model.
	 */
	private int selectNamePos = 0, selectTypePos = 0;
	/**
	 * newSelect is the role highlighted in the role dialog, with 0 meaning none yet. hasClicked
	 * becomes true once a role is confirmed, and together they decide whether a reopened dialog
	 * highlights the earlier choice.
	 */
	int newSelect = 0;
	boolean hasClicked = false;
	TextView info_car_name_text, info_car_text, kilometerText;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run first because requestCarInfo's callback notifies adapters that
		// initView creates, and initData only sets canReturn.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_completeinfo);
		initView();
		initData();
		showSelectType(true);
		requestCarInfo();
	}

	/**
	 * Reads the int extra "data" into canReturn. A missing key gives 0 from Bundle.getInt, and any
	 * exception leaves canReturn at 0.
	 */
	private void initData() {
		try {
			Intent intent = getIntent();
			if (intent != null) {
				Bundle bundle = intent.getExtras();
				if (bundle != null) {
					canReturn = bundle.getInt("data");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts the access token and uq_code, then appends the returned brands and mileage strings to
	 * the shared lists. The request is tagged so onDestroy can cancel it.
	 */
	private void requestCarInfo() {
		String PATH = "https://api.freight-app.example/car/options";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("access_token", AppController.getInstance().getAccess_token());
		params.put("uq_code", AppController.getInstance().getUqcode());
		JsonObjectPostRequest req = new JsonObjectPostRequest(mContext, PATH, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					CommonUtil.log(1, "data", response.toString());
					// optInt returns 0 when "errcode" is absent, so a response with no errcode is
					// treated as success.
					int errcode = response.optInt("errcode");
					if (errcode == 0) {
						// If "data" is absent, object is null and the next line throws. The catch
						// below only prints the trace, so hideDialog is skipped in that case.
						JSONObject object = response.optJSONObject("data");
						Object carobj = object.opt("options");
						// CarModel.parseAllCoupons turns the "options" value into the brand list.
						// A null or empty result leaves carListModels unchanged.
						ArrayList<CarModel> carModels = CarModel.parseAllCoupons(carobj);
						if (carModels != null && carModels.size() > 0) {
							carListModels.addAll(carModels);
							carSpinnerNameAdapter.notifyDataSetChanged();
						}

						Object imageObj = object.opt("mileages");
						// Each mileage entry is read as a string into a temporary list, then
						// appended in one addAll so the adapter is notified once.
						if (imageObj instanceof JSONArray) {// 里程选项列表
							ArrayList<String> arrayList = new ArrayList<String>();
							JSONArray imglist = (JSONArray) imageObj;
							for (int j = 0; j < imglist.length(); j++) {// 遍历
								String image = imglist.getString(j);
								arrayList.add(image);
							}
							miliStrings.addAll(arrayList);
							carMiliSpinnerNameAdapter.notifyDataSetChanged();
						}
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
		AppController.getInstance().addToRequestQueue(req, "CompleteInfoActivityrequestCarInfo");
	}

	@Override
	protected void onDestroy() {
		// Cancels the options request by its tag, so its callback does not run against this
		// activity's adapters after it is gone.
		AppController.getInstance().cancelPendingRequests("CompleteInfoActivityrequestCarInfo");
		super.onDestroy();
	}

	private void initView() {
		// Finds the views, wires the click listeners and adapters, and sets the photo sizing and
		// score hint. Adapters are given the shared lists themselves, not copies.
		this.titleView = (RelativeLayout) this.findViewById(R.id.e_action_bar);
		show_vervify_view = (LinearLayout) findViewById(R.id.show_vervify_view);
		pre_signal_driver = (LinearLayout) findViewById(R.id.pre_signal_driver);
		pre_info_master_phone = (LinearLayout) findViewById(R.id.pre_info_master_phone);
		pre_info_sinal_master_phone = (LinearLayout) findViewById(R.id.pre_info_sinal_master_phone);
		btn_complete = (Button) findViewById(R.id.btn_complete);
		btn_switch = (Button) findViewById(R.id.btn_switch);
		view_back = (ImageButton) titleView.findViewById(R.id.action_left);
		main_title_name = (TextView) titleView.findViewById(R.id.main_title_name);
		main_title_name.setText(getString(R.string.e_text_complete_info));
		agree_icon = (ImageView) findViewById(R.id.agree_icon);
		user_case = (TextView) findViewById(R.id.user_case);
		tx_user_type = (TextView) findViewById(R.id.tx_user_type);
		click_to_show = (TextView) findViewById(R.id.click_to_show);
		// 添加下划线
		click_to_show.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		click_to_show.getPaint().setAntiAlias(true);
		user_case.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		user_case.getPaint().setAntiAlias(true);

		view_back.setOnClickListener(this);
		// 查看example
		click_to_show.setOnClickListener(this);
		// 使用规则
		user_case.setOnClickListener(this);
		// 完成
		btn_complete.setOnClickListener(this);

		// 使用规则是否选择
		agree_icon.setOnClickListener(this);

		btn_switch.setOnClickListener(this);

		selectCar = (Spinner) findViewById(R.id.spinner_info_car_name);
		spinner_info_car_type = (Spinner) findViewById(R.id.spinner_info_car_type);
		spinner_info_car_mili = (Spinner) findViewById(R.id.spinner_info_car_mili);

		carSpinnerNameAdapter = new CarSpinnerNameAdapter(mContext, carListModels);
		selectCar.setAdapter(carSpinnerNameAdapter);

		carMiliSpinnerNameAdapter = new CarMiliSpinnerNameAdapter(mContext, miliStrings);
		spinner_info_car_mili.setAdapter(carMiliSpinnerNameAdapter);
		// Selecting a brand here refills carListModelTypes, the list behind
		// carTypeSpinnerNameAdapter, with that brand's own models.
		selectCar.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// This listener changes only the model list. selectNamePos and the brand and model
				// labels are set by the brand dialog alone.
				CarModel carModel = (CarModel) carSpinnerNameAdapter.getItem(position);
				if (carModel != null) {
					ArrayList<CarModelType> carModelTypes = carModel.getCarModelTypes();
					carListModelTypes.clear();
					if (carModelTypes != null) {
						carListModelTypes.addAll(carModelTypes);
					}
					carTypeSpinnerNameAdapter.notifyDataSetChanged();
					// Setting the adapter again moves the model spinner back to its first entry
					// for the new brand.
					spinner_info_car_type.setAdapter(carTypeSpinnerNameAdapter);
					carSpinnerNameAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		// Created after the listener above is registered. The listener only reads it once a brand
		// is selected, by which time this assignment has run.
		carTypeSpinnerNameAdapter = new CarTypeSpinnerNameAdapter(mContext, carListModelTypes);

		edit_info_nickname = (EditText) findViewById(R.id.edit_info_nickname);
		edit_info_master_phone = (EditText) findViewById(R.id.edit_info_master_phone);
		edit_car_number = (EditText) findViewById(R.id.edit_car_number);
		edit_invite_mobile = (EditText) findViewById(R.id.edit_invite_mobile);

		// Each of the three rows below opens its picker dialog. Tapping a row again while its
		// dialog is showing closes it.
		final RelativeLayout info_car_name_pre = (RelativeLayout) findViewById(R.id.info_car_name_pre);
		info_car_name_text = (TextView) findViewById(R.id.info_car_name_text);
		info_car_name_pre.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initCarNameDialog();

			}
		});

		final RelativeLayout info_car_type_pre = (RelativeLayout) findViewById(R.id.info_car_type_pre);
		info_car_text = (TextView) findViewById(R.id.info_car_text);
		info_car_type_pre.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initCarTypeDialog();
			}
		});

		final RelativeLayout epay_check_type1 = (RelativeLayout) findViewById(R.id.epay_check_type1);
		kilometerText = (TextView) findViewById(R.id.check_type1);
		epay_check_type1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initDialog();
			}
		});

		img_select_jsz = (ImageView) findViewById(R.id.img_select_jsz);
		img_select_xsz = (ImageView) findViewById(R.id.img_select_xsz);

		// takePhoneLi is a hidden panel with camera, gallery and cancel options. selectImageByType
		// reveals it, and each option hides it again.
		takePhoneLi = (LinearLayout) findViewById(R.id.take_phone_li);
		takePhone = (TextView) findViewById(R.id.take_phone);
		selectPhoneSD = (TextView) findViewById(R.id.select_from_sd);

		cancel = (TextView) findViewById(R.id.cancel);

		img_select_jsz.setOnClickListener(this);
		img_select_xsz.setOnClickListener(this);
		takePhone.setOnClickListener(this);
		selectPhoneSD.setOnClickListener(this);
		cancel.setOnClickListener(this);
		// Fires on every layout pass. While img_select_xsz is shown at a size its LayoutParams do not
		// hold yet, both images are set to that size and share one LayoutParams object; otherwise
		// nothing is set, so the layout settles (and a hidden, zero-sized photo row is left alone).
		img_select_xsz.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				int rel_parentW = img_select_xsz.getWidth();
				int rel_parentH = img_select_xsz.getHeight();
				ViewGroup.LayoutParams params = img_select_xsz.getLayoutParams();
				if (rel_parentW == 0 || (params.width == rel_parentW && params.height == rel_parentH)) return;
				params.width = rel_parentW;
				params.height = rel_parentH;
				img_select_xsz.setLayoutParams(params);
				img_select_jsz.setLayoutParams(params);
			}
		});

		try {
			btn_hint = (Button) findViewById(R.id.btn_hint);
			// A positive verify score shows a bonus hint, for example 50 gives "完成实名认证即送50积分！",
			// while zero or less hides the button. Any exception leaves btn_hint as the layout set
			// it.
			int v_score = Data.getUserData().getVerify_score();
			if (v_score > 0) {
				String str = "完成实名认证即送" + v_score + "积分！";
				btn_hint.setText(str);
				btn_hint.setVisibility(View.VISIBLE);
			} else {
				btn_hint.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_complete:
				// 完成
				completeInfo();
				break;
			case R.id.btn_switch:
				// Reopens the role dialog with isChange false, which swaps which hint text each
				// row click shows.
				showSelectType(false);
				break;

			case R.id.click_to_show:
				// 查看example
				showExamp();
				break;
			case R.id.img_select_jsz:// 驾驶证
				selectImageByType(1);
				break;
			case R.id.img_select_xsz:// 行驶证
				selectImageByType(2);
				break;
			case R.id.agree_icon:// 使用规则是否选择
				toggleCheckServer();
				break;
			case R.id.user_case:// 使用规则
				openTermsService();
				break;
			case R.id.take_phone:
				takePhoneLi.setVisibility(View.GONE);
				if (ImageManager.isSdcardExisting()) {
					// 设置拍照图片名
					photoName = ImageManager.getPhotoFileName();
					Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, ImageManager.getImageUri(photoName));
					cameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
					startActivityForResult(cameraIntent, CAMERA_REQUEST_CODE);
				} else {
					CommonUtil.showToast(mContext, getString(R.string.insert_sdcard));
				}
				break;
			case R.id.select_from_sd:
				takePhoneLi.setVisibility(View.GONE);
				// Opens the gallery picker. Its result comes back with Crop.REQUEST_PICK and is
				// handled in onActivityResult.
				Crop.pickImage(this);
				break;
			case R.id.cancel:
				takePhoneLi.setVisibility(View.GONE);
				break;
			case R.id.action_left:
				this.finish();
				break;
		}
	}

	/** 实名认证example */
	private void showExamp() {
		// Sets up a CustomImageDialog that closes on a touch outside it or on its cancel button.
		final CustomImageDialog imageDialog = new CustomImageDialog(mContext);
		imageDialog.setCancelDialogOnTouchOutside(true);
		imageDialog.setCancelButton(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imageDialog.dismiss();
			}
		});
	}

	/**
	 * First validation pass. A name is needed for every role, type 1 also needs a plate that
	 * passes isCarNumber, and type 2 needs the fleet owner's phone. commitEmailRequest repeats
	 * these checks because the photo upload chain also reaches it.
	 */
	private void completeInfo() {
		String eName = edit_info_nickname.getText().toString();
		if (CommonUtil.isEmpty(eName)) {
			CommonUtil.showToast(mContext, getString(R.string.err_car_c_name1));
		} else {
			if (userType == 1) {
				// 个人司机需要有车牌号
				String eCrNumber = edit_car_number.getText().toString();
				if (!CommonUtil.isCarNumber(eCrNumber)) {
					CommonUtil.showToast(mContext, getString(R.string.err_car_number_format));
					return;
				}
				if (CommonUtil.isEmpty(eCrNumber)) {
					CommonUtil.showToast(mContext, getString(R.string.err_car_number));
					return;
				}
			}

			if (userType == 2) {
				// 车队司机车队老板的手机号不可以为空
				String eMphone = edit_info_master_phone.getText().toString();
				if (CommonUtil.isEmpty(eMphone)) {
					CommonUtil.showToast(mContext, getString(R.string.err_car_emphone_null));
					return;
				}
			}

			commitVervify();
		}
	}

	/** 使用规则是否选择 */
	private void toggleCheckServer() {
		// Flips the agreement flag and shows the pressed or normal check drawable to match.
		isChecked = !isChecked;
		if (isChecked) {
			agree_icon.setImageDrawable(getResources().getDrawable(R.drawable.btn_ok_pressed));
		} else {
			agree_icon.setImageDrawable(getResources().getDrawable(R.drawable.btn_ok_normal));
		}
	}

	/** 使用规则 */
	private void openTermsService() {
		// Opens AboutMeActivity with the int extra "data" set to 3.
		Intent intent = new Intent(mContext, AboutMeActivity.class);
		intent.putExtra("data", 3);
		startActivity(intent);
	}

	/** 请求提交信息接口 */
	private void commitEmailRequest() {
		// Final submission step, reached directly from commitVervify or after the photo chain has
		// finished. The checks run in order (terms, double-click guard, brand list, name, role
		// fields), and each failure shows a toast and returns before any dialog is shown.
		if (!isChecked) {
			CommonUtil.showToast(mContext, R.string.inc_error_select_teamservice);
			return;
		}
		if (CommonUtil.isFastDoubleClick()) {
			return;
		}
		// An empty brand list, for example when the options request failed, blocks submission for
		// every role, fleet owners included.
		if (carSpinnerNameAdapter.getCount() == 0) {
			CommonUtil.showToast(mContext, getString(R.string.err_car_name));
			return;
		}
		// Relies on selectNamePos being in range for the brand adapter. mid stays null when
		// selectTypePos is outside that brand's models. Picking a brand resets selectTypePos to 0.
		CarModel carModel = (CarModel) carSpinnerNameAdapter.getItem(selectNamePos);
		String cid = carModel.getBrand_id();
		String mid = null;
		if (selectTypePos < carModel.getCarModelTypes().size()) {
			CarModelType carModelType = (CarModelType) carModel.getCarModelTypes().get(selectTypePos);
			mid = carModelType.getModel_id();
		}

		// The mileage label's text is sent as is. It is empty if no mileage was picked.
		String carMili = kilometerText.getText().toString();
		String eName = edit_info_nickname.getText().toString();
		if (CommonUtil.isEmpty(eName)) {
			CommonUtil.showToast(mContext, getString(R.string.err_car_c_name1));
			return;
		}
		String eMphone = edit_info_master_phone.getText().toString();
		String eCrNumber = edit_car_number.getText().toString();
		String einviteMobile = edit_invite_mobile.getText().toString();

		String PATH = "https://api.freight-app.example/user/complete";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("access_token", AppController.getInstance().getAccess_token());
		params.put("uq_code", AppController.getInstance().getUqcode());
		// Location comes from CommonUtil and is sent with every role.
		params.put("lat", CommonUtil.getLat(this));
		params.put("lng", CommonUtil.getLon(this));

		params.put("name", eName);

		// The invite phone is optional and is added only when it is non-empty.
		if(!CommonUtil.isEmpty(einviteMobile)) {
			params.put("invite_mobile", einviteMobile);
		}

		// Adds the role string and that role's fields. Type 3 sends only the common fields plus
		// "CHEZHU".
		switch (userType) {
			case 1:// 个人司机需要有车牌号
				if (!CommonUtil.isCarNumber(eCrNumber)) {
					CommonUtil.showToast(mContext, getString(R.string.err_car_number_format));
					return;
				}
				if (CommonUtil.isEmpty(eCrNumber)) {
					CommonUtil.showToast(mContext, getString(R.string.err_car_number));
					return;
				}
				// A null mid, meaning the picked brand has no model at selectTypePos, blocks an
				// individual driver with the brand error toast.
				if (mid == null) {
					CommonUtil.showToast(mContext, getString(R.string.err_car_name));
					return;
				}
				params.put("car_number", eCrNumber);
				params.put("brand_id", cid);
				params.put("model_id", mid);
				params.put("mileage", carMili);
				params.put("role", "SIJI");
				break;
			case 2:// 车队司机车队老板的手机号不可以为空
				params.put("role", "CHESIJI");
				if (!CommonUtil.isEmpty(eMphone)) {
					params.put("owner_mobile", eMphone);
				} else {
					CommonUtil.showToast(mContext, getString(R.string.err_car_emphone_null));
					return;
				}
				break;
			case 3:// 车主
				params.put("role", "CHEZHU");
				break;
		}
		// The answer returns through mHandler as COMPLETE_INFO_SUCCESS or COMPLETE_INFO_FAILED; the
		// loading dialog is shown only once a request starts, so an early return leaves none up.
		showLoadingDialog();
		HttpRequest.requestCommpleteInfo(mHandler, this, params, PATH, COMPLETE_INFO_SUCCESS, COMPLETE_INFO_FAILED);
	}

	/**
	 * On errcode 0, writes the role code and role string into the shared user data, saves it,
	 * records "hascomplete" in preferences and finishes. Other errcodes go to
	 * dealVolleyFailRequest and keep the screen open.
	 */
	private void dealUploadPicSuccess(Message msg) {
		String data = msg.getData().getString("data");
		try {
			JSONObject response = new JSONObject(data);
			int errcode = response.optInt("errcode");
			if (errcode == 0) {
				String role = "";
				ModelUser info = Data.getUserData();
				info.setEtype(userType);
				switch (userType) {
					case 1:// 个人司机
						role = "SIJI";
						// Both driver roles set canLoadADTab1, and the owner role leaves it
						// untouched.
						BasicTrackFragment.canLoadADTab1 = true;
						break;
					case 2:// 车队司机
						role = "CHESIJI";
						BasicTrackFragment.canLoadADTab1 = true;
						break;
					case 3:// 车主
						role = "CHEZHU";
						break;
				}
				info.setRole(role);
				ModelUserInfo.savePreferentceUser(mContext, info);
				// 记录已完善信息
				PreferenceUitl.setSharedPreBoolean(mContext, "hascomplete", true);
				// Only a fleet owner leaves with a result or a new screen. Example: a caller
				// passing data=1 gets RESULT_OK and FrameworkOwnerActivity is not started, while
				// data=0 or no extra starts it.
				if (userType == 3) {// 车主
					if (canReturn > 0) {
						this.setResult(Activity.RESULT_OK);
					} else {
						startActivity(new Intent(this, FrameworkOwnerActivity.class));
					}
				}
				CommonUtil.showToast(mContext, getString(R.string.complete_success));
				hideDialog();
				finish();
			} else {
				dealVolleyFailRequest(response);
			}
		} catch (JSONException e) {
			// A malformed payload is printed and the screen stays open, and the hideDialog below
			// still runs.
			e.printStackTrace();
		}
		hideDialog();
	}

	/** 选择用户个人定义的类型 */
	// 个人(1) 车队(2) 车主(3)
	@SuppressLint("NewApi")
	private void selectType(int type) {
		// Clears the form first, so values typed for an earlier role are not sent under the new
		// one. Then it records the role and shows or hides the role-specific sections.
		clearAllState();
		userType = type;
		switch (type) {
			case 1:// 个人
				// Type 1 shows the verification, driver and single-driver phone sections and hides
				// the fleet-owner phone. Type 2 shows only the owner phone section among these,
				// and type 3 hides all three sections.
				hideView(pre_info_master_phone, 1);
				showView(show_vervify_view);
				showView(pre_signal_driver);
				showView(pre_info_sinal_master_phone);
				tx_user_type.setText("个人司机");
				break;
			case 2:
				tx_user_type.setText("车队司机");
				showView(pre_info_master_phone);
				hideView(pre_signal_driver, 1);
				hideView(pre_info_sinal_master_phone, 1);
				break;
			case 3:
				tx_user_type.setText("车队老板");
				hideView(pre_info_master_phone, 1);
				hideView(pre_info_sinal_master_phone, 1);
				hideView(pre_signal_driver, 1);
				break;
		}
	}

	/** 清除全部状态 */
	private void clearAllState() {
		// Empties the text fields and the picker labels. selectNamePos, selectTypePos and the
		// chosen photos in imageHashMap are kept.
		edit_info_nickname.setText("");
		edit_info_master_phone.setText("");
		edit_invite_mobile.setText("");
		edit_car_number.setText("");
		info_car_name_text.setText("");
		info_car_text.setText("");
		kilometerText.setText("");
	}

	CarMiliSpinnerNameAdapter carMiliSpinnerNameAdapter;
	CarSpinnerNameAdapter carSpinnerNameAdapter;
	CarTypeSpinnerNameAdapter carTypeSpinnerNameAdapter;

	protected void initDialog() {
		// The dialog is built once, and later calls only show or cancel it. Picking an entry
		// writes the mileage string into kilometerText, which commitEmailRequest sends.
		if (dialog == null) {
			dialog = new Dialog(mContext);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			View contentView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.adapter_epayhistory_popu_list, null);
			ListView listView = (ListView) contentView.findViewById(R.id.epay_history_pop_list);
			listView.setAdapter(carMiliSpinnerNameAdapter);
			dialog.setContentView(contentView);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					String str = (String) carMiliSpinnerNameAdapter.getItem(position);
					kilometerText.setText(str);
					dialog.cancel();
				}
			});
		}
		if (dialog.isShowing()) { // 判断dialog是否显示
			dialog.cancel(); // 去除dialog
		} else {
			dialog.show();
		}
	}

	protected void initCarTypeDialog() {
		if (car_type_dialog == null) {
			car_type_dialog = new Dialog(mContext);
			car_type_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			View contentView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.adapter_epayhistory_popu_list, null);
			ListView listView = (ListView) contentView.findViewById(R.id.epay_history_pop_list);
			listView.setAdapter(carTypeSpinnerNameAdapter);
			car_type_dialog.setContentView(contentView);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					CarModelType carModel = (CarModelType) carTypeSpinnerNameAdapter.getItem(position);
					// The index is stored before the null check, so it changes even when the
					// adapter returns no item.
					selectTypePos = position;
					if (carModel != null) {
						String str = carModel.getModel_name();
						info_car_text.setText(str);
						car_type_dialog.cancel();
					}
				}
			});
		}
		if (car_type_dialog.isShowing()) { // 判断dialog是否显示
			car_type_dialog.cancel(); // 去除dialog
		} else {
			car_type_dialog.show();
		}
	}

	protected void initCarNameDialog() {
		if (car_name_dialog == null) {
			car_name_dialog = new Dialog(mContext);
			car_name_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			View contentView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.adapter_epayhistory_popu_list, null);
			ListView listView = (ListView) contentView.findViewById(R.id.epay_history_pop_list);
			listView.setAdapter(carSpinnerNameAdapter);
			car_name_dialog.setContentView(contentView);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					CarModel carModel = (CarModel) carSpinnerNameAdapter.getItem(position);
					// Records the brand index, refills the shared model list from that brand, and
					// shows the brand name.
					selectNamePos = position;
					if (carModel != null) {
						ArrayList<CarModelType> carModelTypes = carModel.getCarModelTypes();
						carListModelTypes.clear();
						carListModelTypes.addAll(carModelTypes);
						carTypeSpinnerNameAdapter.notifyDataSetChanged();
						String str = carModel.getBrand_name();
						info_car_name_text.setText(str);

						// A brand that has models gets its first model preselected. A brand with
						// none keeps the old selectTypePos. Example: old index 3 with a new brand
						// of 0 models gives 3 < 0 false in commitEmailRequest, so mid is null.
						if (carModelTypes != null && carModelTypes.size() > 0) {
							selectTypePos = 0;
							CarModelType modelType = carModelTypes.get(0);
							if (modelType != null) {
								info_car_text.setText(modelType.getModel_name());
							}
						}
						car_name_dialog.cancel();
					}
				}
			});
		}
		if (car_name_dialog.isShowing()) { // 判断dialog是否显示
			car_name_dialog.cancel(); // 去除dialog
		} else {
			car_name_dialog.show();
		}
	}

	private TextView takePhone, selectPhoneSD, cancel;
	LinearLayout takePhoneLi;

	protected void showSelectType(boolean isChange) {
		// Builds a new role dialog on every call and finds select_p_t_1..3 again, so
		// showSelectUtype always works on the dialog shown last. Touching outside does not close
		// it.
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		LinearLayout contentView = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.select_type_popu, null);
		select_p_t_1 = (ImageView) contentView.findViewById(R.id.select_p_t_1);
		select_p_t_2 = (ImageView) contentView.findViewById(R.id.select_p_t_2);
		select_p_t_3 = (ImageView) contentView.findViewById(R.id.select_p_t_3);
		TextView tx_utype_hint1 = (TextView) contentView.findViewById(R.id.tx_utype_hint1);
		TextView car_master_tx = (TextView) contentView.findViewById(R.id.car_master_tx);
		car_master_tx.getPaint().setFakeBoldText(true);
		TextView tx_utype_hint2 = (TextView) contentView.findViewById(R.id.tx_utype_hint2);
		builder.setView(contentView);
		// This local dialog is a separate object from the mileage-picker field of the same name.
		final AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

		final Drawable canClick = getResources().getDrawable(R.drawable.button_utype_can_selector_bg);
		final Drawable cannotClick = getResources().getDrawable(R.drawable.button_utype_cannot_selector_bg);
		btn_select_complete = (Button) contentView.findViewById(R.id.btn_select_complete);
		// If a role was confirmed before, it is highlighted again and hint2 is shown; otherwise
		// hint1 is shown.
		if (newSelect > 0 && hasClicked) {
			showSelectUtype(newSelect);
			btn_select_complete.setBackground(canClick);
			tx_utype_hint2.setVisibility(View.VISIBLE);
			tx_utype_hint1.setVisibility(View.GONE);
		} else {
			btn_select_complete.setBackground(cannotClick);
			tx_utype_hint1.setVisibility(View.VISIBLE);
			tx_utype_hint2.setVisibility(View.GONE);
		}
		btn_select_complete.setClickable(false);

		btn_select_complete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirming does nothing until a row has set newSelect. After that it marks the
				// choice as confirmed, applies the role and closes the dialog.
				if (newSelect > 0) {
					hasClicked = true;
					selectType(newSelect);
					if(dialog != null) {
						dialog.dismiss();
					}
				}
			}
		});

		select_ll_1 = (LinearLayout) contentView.findViewById(R.id.select_ll_1);
		select_ll_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btn_select_complete.setClickable(true);
				btn_select_complete.setBackground(canClick);
				newSelect = 1;
				showSelectUtype(newSelect);
				// isChange is true when opened from onCreate and false from btn_switch, and it
				// picks which hint text the row click shows. Rows 2 and 3 below follow the same
				// steps with their own role numbers.
				if (!isChange) {
					tx_utype_hint2.setVisibility(View.VISIBLE);
					tx_utype_hint1.setVisibility(View.GONE);
				} else {
					tx_utype_hint1.setVisibility(View.VISIBLE);
					tx_utype_hint2.setVisibility(View.GONE);
				}
			}
		});

		select_ll_2 = (LinearLayout) contentView.findViewById(R.id.select_ll_2);
		select_ll_2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btn_select_complete.setClickable(true);
				btn_select_complete.setBackground(canClick);
				newSelect = 2;
				showSelectUtype(newSelect);
				if (!isChange) {
					tx_utype_hint2.setVisibility(View.VISIBLE);
					tx_utype_hint1.setVisibility(View.GONE);
				} else {
					tx_utype_hint1.setVisibility(View.VISIBLE);
					tx_utype_hint2.setVisibility(View.GONE);
				}
			}
		});

		select_ll_3 = (LinearLayout) contentView.findViewById(R.id.select_ll_3);
		select_ll_3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btn_select_complete.setClickable(true);
				btn_select_complete.setBackground(canClick);
				newSelect = 3;
				showSelectUtype(newSelect);
				if (!isChange) {
					tx_utype_hint2.setVisibility(View.VISIBLE);
					tx_utype_hint1.setVisibility(View.GONE);
				} else {
					tx_utype_hint1.setVisibility(View.VISIBLE);
					tx_utype_hint2.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Shows the pressed drawable for the chosen role and the normal drawable for the other two.
	 * Any value other than 1 to 3 leaves all three images unchanged.
	 */
	private void showSelectUtype(int newSelect) {
		switch (newSelect) {
			case 1:
				select_p_t_1.setImageResource(R.drawable.btn_personal_pressed1);
				select_p_t_2.setImageResource(R.drawable.btn_team_normal1);
				select_p_t_3.setImageResource(R.drawable.btn_host_normal1);
				break;
			case 2:
				select_p_t_1.setImageResource(R.drawable.btn_personal_normal1);
				select_p_t_2.setImageResource(R.drawable.btn_team_pressed1);
				select_p_t_3.setImageResource(R.drawable.btn_host_normal1);
				break;
			case 3:
				select_p_t_1.setImageResource(R.drawable.btn_personal_normal1);
				select_p_t_2.setImageResource(R.drawable.btn_team_normal1);
				select_p_t_3.setImageResource(R.drawable.btn_host_pressed1);
				break;
		}
	}

	private final static int CAMERA_REQUEST_CODE = 1;// 拍照
	/**
	 * Photo slot for the next picked image: 1 for the 驾驶证 image, 2 for the 行驶证 image. It is set
	 * before the chooser opens and read when the result arrives.
	 */
	private int imagetype = 1;
	String photoName = "";
	/**
	 * Local file path per slot, with KEYSFZ for slot 1 and KEYXSZ for slot 2. Picking again for a
	 * slot overwrites its path.
	 */
	HashMap<String, String> imageHashMap = new HashMap<String, String>();
	private final String KEYSFZ = "sfz";
	private final String KEYXSZ = "xsz";

	/** 选择要编辑的证件图片，1：驾驶证（身份），2：行驶证 */
	private void selectImageByType(int imageType) {
		// Hides the keyboard so the chooser panel is not covered, then reveals the panel.
		this.imagetype = imageType;
		hideKeyboard();
		takePhoneLi.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled. A gallery pick supplies its Uri in the returned
		// Intent, and a camera shot is found again through photoName; any other request code
		// leaves uri null and shows the "程序异常" toast.
		if (resultCode == RESULT_OK) {
			Uri uri = null;
			if (requestCode == Crop.REQUEST_PICK) {// 如果是图片选择返回
				uri = data.getData();
			}

			if (requestCode == CAMERA_REQUEST_CODE) {// 如果是拍照返回
				uri = ImageManager.getImageUri(photoName);
			}

			if (uri != null) {
				showResizeImage(uri);
			} else {
				CommonUtil.showToast(mContext, "程序异常");
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/** 显示所选图片并记录其路径 */
	private void showResizeImage(Uri uri) {
		try {
			String path = CommonUtil.getImageAbsolutePath(this, uri);
			switch (imagetype) {
				case 1:
					ImageLoader.getInstance().displayImage("file://" + path, img_select_jsz);
					imageHashMap.put(KEYSFZ, path);
					break;
				case 2:
					ImageLoader.getInstance().displayImage("file://" + path, img_select_xsz);
					imageHashMap.put(KEYXSZ, path);
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void commitVervify() {
		// Photos are optional only as a pair. With none, submission goes straight to
		// commitEmailRequest. With exactly one, a toast names the missing one. With both, the
		// loading dialog is shown and upload starts at index 0.
		if (imageHashMap.size() > 0) {// 如果至少选择了一张图片
			if (!imageHashMap.containsKey(KEYSFZ)) {
				CommonUtil.showToast(mContext, R.string.e_err_upload_fsz);
				return;
			}
			if (!imageHashMap.containsKey(KEYXSZ)) {
				CommonUtil.showToast(mContext, R.string.e_err_upload_xsz);
				return;
			}
			showLoadingDialog();
			uploadFile(0);
		} else {
			commitEmailRequest();
		}
	}

	/**
	 * Index 0 sends the KEYSFZ path with type "identity", and index 1 sends the KEYXSZ path with
	 * type "driving". The index is also handed to UpLoadImgThread, which reports back to
	 * mUploadHandler.
	 */
	private void uploadFile(int currentIdex) {
		Map<String, String> params = new HashMap<String, String>();
		String url = "https://api.freight-app.example/verify/upload";
		params.put("access_token", AppController.getInstance().getAccess_token());
		String filePath = "";
		switch (currentIdex) {
			case 0:// 身份证
				filePath = imageHashMap.get(KEYSFZ);
				params.put("type", "identity");
				break;
			case 1:// 行驶证
				filePath = imageHashMap.get(KEYXSZ);
				params.put("type", "driving");
				break;
		}
		File file = new File(filePath);
		if (file != null) {
			UpLoadImgThread imgThread = new UpLoadImgThread(mUploadHandler, params, file, url, currentIdex, "image");
			imgThread.start();
		}
	}

	/**
	 * what 1 means success and 2 failure. Failure shows a toast and hides the loading dialog, so the
	 * chain stops at that image.
	 */
	private Handler mUploadHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case 1:// 上传图片成功
					dealUploadImgPicSuccess(msg);
					break;
				case 2:// 上传图片异常
					CommonUtil.showToast(mContext, getString(R.string.upload_icon_exception));
					hideDialog();
					break;
			}
			return false;
		}
	});

	/** 处理上传成功：第一张上传成功后上传第二张，第二张上传成功后提交认证信息 */
	private synchronized void dealUploadImgPicSuccess(Message msg) {
		try {
			String resContent = msg.getData().getString("data");
			JSONObject jsonObject = new JSONObject(resContent);
			String imageUrl = jsonObject.optString("url");
			// Bundle.getInt gives 0 when "index" is missing, so such a message is handled as the
			// first upload.
			int index = msg.getData().getInt("index");
			CommonUtil.log(1, "path1", index + ",");
			if (index == 0) {// 上传身份证成功
				imageLoader.displayImage(imageUrl, img_select_jsz, options);
				uploadFile(1);
			}
			if (index == 1) {// 上传行驶证成功
				imageLoader.displayImage(imageUrl, img_select_xsz, options);
				commitToUpload(2);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts the access token and name. Only errcode 0 goes on to commitEmailRequest, and any other
	 * errcode shows the server's errmsg. The loading dialog is hidden after either outcome or an
	 * exception.
	 */
	private void commitToUpload(int type) {
		String PATH = "https://api.freight-app.example/verify/info";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("access_token", AppController.getInstance().getAccess_token());
		String eName = edit_info_nickname.getText().toString();
		// An empty name stops here with a toast before any request is made.
		if (CommonUtil.isEmpty(eName)) {
			CommonUtil.showToast(mContext, getString(R.string.err_car_c_name1));
			return;
		}
		params.put("name", eName);
		JsonObjectPostRequest req = new JsonObjectPostRequest(mContext, PATH, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					CommonUtil.log(1, "data", response.toString());
					int errcode = response.optInt("errcode");
					if (errcode == 0) {
						commitEmailRequest();
					} else {
						String errmsg = response.optString("errmsg");
						CommonUtil.showToast(mContext, errmsg);
					}
					hideDialog();
				} catch (Exception e) {
					hideDialog();
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				hideDialog();
			}
		}, params);
		// Queued under its own tag, which differs from the options request tag that onDestroy
		// cancels.
		AppController.getInstance().addToRequestQueue(req, "CompleteInfoActivityrequestRechargeData");
	}
}
