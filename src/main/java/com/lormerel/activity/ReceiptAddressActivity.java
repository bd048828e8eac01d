/*
 * Adds or edits a receipt address made of name, mobile, street address and a province/city/area
 * choice taken from three cascading region lists. onCreate builds the views, then initdata
 * switches to edit mode when a ReciptAddress arrives in the "data" extra, fills the form and keeps
 * its region ids. requestData then loads provinces, and in edit mode also the cities and areas of
 * the stored province and city. Each region text opens a dialog that is built on first use and
 * lists its adapter's data; picking an item stores its id and fetches the next level. Save
 * validates the text fields and posts the form with the selected ids, returning RESULT_OK on
 * success.
 */
package com.lormerel.activity;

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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lormerel.AppController;
import com.lormerel.R;
import com.lormerel.adapter.PCSpinnerAdapter;
import com.lormerel.bean.Province;
import com.lormerel.bean.ReciptAddress;
import com.lormerel.common.BasicActivity;
import com.lormerel.net.JsonObjectPostRequest;
import com.lormerel.tools.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class ReceiptAddressActivity extends BasicActivity implements
		View.OnClickListener {
	RelativeLayout titleView;

	ImageButton view_back;

	TextView main_title_name;

	private final String TAG = "ReceiptAddressActivity";

	/**
	 * Each adapter wraps the list of the same level below; those lists are changed in place and
	 * the adapter notified, so the list objects themselves must not be replaced.
	 */
	PCSpinnerAdapter pspinnerAdapter, cspinnerAdapter, aspinnerAdapter;
	
	ArrayList<Province> provinceData = new ArrayList<Province>();
	
	ArrayList<Province> cityData = new ArrayList<Province>();
	
	ArrayList<Province> areaData = new ArrayList<Province>();

	TextView detail_prive_text, detail_city_text, detail_area_text;

	EditText edit_detail_pname, edit_detail_contact, edit_detail_address;

	Button addcar_btn_complete, btn_save;
	
	/**
	 * Empty for a new address; set from the passed address and sent as aid only when non-empty.
	 */
	String updateAid = "";
	
	/**
	 * True while the form shows a passed address, so region responses leave its texts and ids
	 * alone; any tap on a region text clears it.
	 */
	boolean isupdate = false;
	
	ReciptAddress address = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_receiptaddress);

		// initView must run first because initdata writes into the views it looks up.
		initView();
		initdata();
		
		// An empty pid sends no parent_id, which is how the top-level province list (type 0) is
		// requested.
		requestData("", 0);

		// In edit mode the city and area lists of the stored address are loaded too, so their
		// dialogs have entries before the user picks anything.
		if (isupdate) {
			requestData(address.getProvince_id(), 1);
			requestData(address.getCity_id(), 2);
		}
	}

	/** type: 0 provinces, 1 cities, 2 areas of the given parent region. */
	private void requestData(String pid, final int type) {
		// The edit flag is read when the request is made, so a later tap that clears it does not
		// let this response replace the stored selection.
		final boolean isupdate = this.isupdate;

		String PATH = "https://api.appservice.example/region/list";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("access_token",AppController.getInstance().getAccess_token());
		params.put("uq_code", AppController.getInstance()
				.getUqcode());
		// parent_id is only sent for a non-empty pid.
		if (!CommonUtil.isEmpty(pid))
			params.put("parent_id", pid);
		//http request
		JsonObjectPostRequest req = new JsonObjectPostRequest(mContext,PATH, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					try {
						CommonUtil.log(1, "data", response.toString());
						int errcode = response.optInt("errcode");
						if (errcode == 0) {

							Object object = response.optJSONObject("data").opt("regions");
							ArrayList<Province> list = Province.parseBannerDatas(object);
							// An empty region list changes nothing: the earlier lists, texts and
							// selected ids stay as they were.
							if (list.size() > 0) {
								Province t = null;
								// Outside edit mode each level picks its first entry and requests
								// the next, e.g. provinces [A, B] select A, A's cities [C, …]
								// select C, then C's areas select their first, filling all three
								// texts.
								switch (type) {
								case 0:
									t = list.get(0);
									if (t != null && isupdate == false) {
										selectProveID = t.getRegion_id();
										detail_prive_text.setText(t.getRegion_name());
										
										requestData(t.getRegion_id(), 1);
									}
									// Provinces are appended rather than replacing the list; type
									// 0 is requested only from onCreate.
									provinceData.addAll(list);
									pspinnerAdapter.notifyDataSetChanged();
									break;

								case 1:
									// Cleared first so a new province's cities do not mix with
									// those of the previous one.
									cityData.clear();
									cityData.addAll(list);
									cspinnerAdapter.notifyDataSetChanged();
									
									t = list.get(0);
									if (t != null && isupdate == false) {
										
										selectCityId = t.getRegion_id();
										detail_city_text.setText(t.getRegion_name());
										
										requestData(t.getRegion_id(), 2);
									}
									
									break;

								// Area is the last level, so no further request follows.
								case 2:
									areaData.clear();
									areaData.addAll(list);
									aspinnerAdapter.notifyDataSetChanged();
									t = list.get(0);
									if (t != null && isupdate == false) {
										selectAreaId = t.getRegion_id();
										detail_area_text.setText(t.getRegion_name());
									}
									break;
								}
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
					hideDialog();
				}
			}, params);
		// Every level uses the same tag, so a cancel by that tag would drop all pending region
		// loads together.
		AppController.getInstance().addToRequestQueue(req,
				TAG + "requestRechargeData");

	}

	private void initdata() {
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// A null result means a new address, leaving the add title and empty ids set by
				// initView.
				address = (ReciptAddress) bundle.getSerializable("data");
				if (address != null) {
					
					isupdate = true;
					updateAid = address.getAid();
					main_title_name.setText(getString(R.string.title_update_receipptaddress));
					edit_detail_pname.setText(address.getName());
					edit_detail_contact.setText(address.getMobile());
					edit_detail_address.setText(address.getAddress());
					
					detail_prive_text.setText(address.getProvince_name());
					detail_city_text.setText(address.getCity_name());
					detail_area_text.setText(address.getArea_name());
					// Keeping the stored ids lets a save without touching the pickers re-send the
					// address's own regions.
					selectAreaId = address.getArea_id();
					selectCityId = address.getCity_id();
					selectProveID = address.getProvince_id();
				}
			}
		}
	}

	private void initView() {
		titleView = (RelativeLayout) findViewById(R.id.e_action_bar);

		view_back = (ImageButton) titleView.findViewById(R.id.action_left);
		main_title_name = (TextView) titleView
				.findViewById(R.id.main_title_name);
		main_title_name.setText(getString(R.string.title_add_receipptaddress));
		view_back.setOnClickListener(this);

		edit_detail_pname = (EditText) findViewById(R.id.edit_detail_pname);
		edit_detail_contact = (EditText) findViewById(R.id.edit_detail_contact);
		edit_detail_address = (EditText) findViewById(R.id.edit_detail_address);

		btn_save = (Button) findViewById(R.id.btn_save);

		btn_save.setOnClickListener(this);
		cspinnerAdapter = new PCSpinnerAdapter(mContext, cityData);
		aspinnerAdapter = new PCSpinnerAdapter(mContext, areaData);
		detail_prive_text = (TextView) findViewById(R.id.detail_prive_text);
		detail_prive_text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the edit flag before opening the picker lets the region responses that
				// follow a pick choose the first child entries.
				isupdate = false;
				initPriveDialog();
			}
		});
		detail_city_text = (TextView) findViewById(R.id.detail_city_text);
		detail_city_text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isupdate = false;
				initCityDialog();
			}
		});
		detail_area_text = (TextView) findViewById(R.id.detail_area_text);
		detail_area_text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isupdate = false;
				initAreaDialog();
			}
		});
		// Created last, but province dialogs are only built on click, after initView has finished.
		pspinnerAdapter = new PCSpinnerAdapter(mContext,provinceData);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_save:
			saveReciptAddressRequest();
			break;
		case R.id.action_left:
			back();
			break;
		}
	}

	private void saveReciptAddressRequest() {
		if (!CommonUtil.isFastDoubleClick()) {

			String PATH = "https://api.appservice.example/address/save";
			HashMap<String, String> params = new HashMap<String, String>();
			// The region ids go in before the text checks; they are still "" if no region was
			// loaded or picked.
			params.put("area_id", selectAreaId);
			params.put("city_id", selectCityId);
			params.put("province_id", selectProveID);

			String pname = edit_detail_pname.getText().toString();
			// Fields are checked in order name, contact, address; the first empty one shows a
			// toast and returns before any request is built.
			if (CommonUtil.isEmpty(pname)) {
				CommonUtil.showToast(mContext,getString(R.string.err_edit_re_name));
				return;
			}
			String contact = edit_detail_contact.getText().toString();
			if (CommonUtil.isEmpty(contact)) {
				CommonUtil.showToast(mContext,getString(R.string.err_edit_re_contact));
				return;
			}
			
			String address = edit_detail_address.getText().toString();
			if (CommonUtil.isEmpty(address)) {
				CommonUtil.showToast(mContext,getString(R.string.err_edit_re_address));
				return;
			}

			params.put("access_token",AppController.getInstance().getAccess_token());
			params.put("uq_code", AppController.getInstance()
					.getUqcode());
			
			params.put("name", pname);
			params.put("mobile", contact);
			params.put("address", address);
			// aid is added only in edit mode, so a request for a new address carries no aid.
			if (!CommonUtil.isEmpty(updateAid))
				params.put("aid", updateAid);
			JsonObjectPostRequest req = new JsonObjectPostRequest(mContext,
					PATH, new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							try {
								CommonUtil.log(1, "response", response
										.toString());
								int errcode = response.optInt("errcode");
								if (errcode == 0) {
									CommonUtil.showToast(mContext,R.string.opreation_susscess);
									// Tells the calling screen the save succeeded before this one
									// closes.
									setResult(RESULT_OK);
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
					TAG + "getPhoneVcodeRequest");
			showLoadingDialog();
		}
	}

	private void back() {
		finish();
	}


	/**
	 * Province picker, built on first open and then reused, so its list and click listener are set
	 * up only once.
	 */
	Dialog car_name_dialog = null;	
	


	private String selectProveID = "";
	/**
	 * Each call toggles the dialog: it is shown if hidden and cancelled if already showing.
	 */
	protected void initPriveDialog() {

			if (car_name_dialog == null) {
				car_name_dialog = new Dialog(mContext);
				car_name_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				View contentView = LayoutInflater
						.from(ReceiptAddressActivity.this.getApplicationContext())
						.inflate(R.layout.adapter_epayhistory_popu_list, null);
				ListView carnamelist = (ListView) contentView
						.findViewById(R.id.epay_history_pop_list);
				carnamelist.setAdapter(pspinnerAdapter);
				car_name_dialog.setContentView(contentView);
				carnamelist
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
								Province t = (Province) pspinnerAdapter.getItem(position);
								if (t != null) {
									selectProveID = t.getRegion_id();
									String namestr = t.getRegion_name();
									detail_prive_text.setText(namestr);
									car_name_dialog.cancel();
									
									// With isupdate already cleared, this response picks the first
									// city and then that city's first area, so both follow the new
									// province.
									requestData(t.getRegion_id(), 1);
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
	

	Dialog city_dialog = null;		
	
	private String selectCityId = "";
	protected void initCityDialog() {
		
			if (city_dialog == null) {
				city_dialog = new Dialog(mContext);
				city_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				View contentView = LayoutInflater
						.from(ReceiptAddressActivity.this.getApplicationContext())
						.inflate(R.layout.adapter_epayhistory_popu_list, null);
				ListView carnamelist = (ListView) contentView
						.findViewById(R.id.epay_history_pop_list);
				carnamelist.setAdapter(cspinnerAdapter);
				city_dialog.setContentView(contentView);
				carnamelist
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
								Province t = (Province) cspinnerAdapter.getItem(position);
								if (t != null) {
									selectCityId = t.getRegion_id();
									String namestr = t.getRegion_name();
									detail_city_text.setText(namestr);
									city_dialog.cancel();
									
									// Refreshes only the area list and selects its first area; the
									// province stays as chosen.
									requestData(t.getRegion_id(), 2);
								}
							}
						});
			}
			if (city_dialog.isShowing()) {
				city_dialog.cancel();
			} else {
				city_dialog.show();
			}
	}
	Dialog area_dialog = null;		
	
	private String selectAreaId = "";
	protected void initAreaDialog() {

			if (area_dialog == null) {
				area_dialog = new Dialog(mContext);
				area_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				View contentView = LayoutInflater
						.from(ReceiptAddressActivity.this.getApplicationContext())
						.inflate(R.layout.adapter_epayhistory_popu_list, null);
				ListView carnamelist = (ListView) contentView
						.findViewById(R.id.epay_history_pop_list);
				carnamelist.setAdapter(aspinnerAdapter);
				area_dialog.setContentView(contentView);
				carnamelist
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
								Province t = (Province) aspinnerAdapter.getItem(position);
								if (t != null) {
									selectAreaId = t.getRegion_id();
									String namestr = t.getRegion_name();
									detail_area_text.setText(namestr);
									// Area is the last level, so a pick only stores the id and
									// text and closes the dialog.
									area_dialog.cancel();
								}
							}
						});
			}
			if (area_dialog.isShowing()) {
				area_dialog.cancel();
			} else {
				area_dialog.show();
			}
	}
	 


}
