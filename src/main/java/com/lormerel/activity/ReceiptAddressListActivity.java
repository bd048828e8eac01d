/*
 * Shows the user's delivery addresses from the server and lets them add, edit, delete and pick a
 * default, with every change going through the shared coupons list that the adapter renders.
 * initView builds the list and starts the list request. Its success handler refills coupons,
 * records the server's default in defaultAid, and switches between the list and the empty-state
 * text. Add and edit open ReceiptAddressActivity for a result, and an OK result reloads the whole
 * list. A default picked by tapping rows stays local until back() compares it with defaultAid and
 * posts it if it differs.
 */
package com.lormerel.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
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
import com.lormerel.adapter.ReciptAddressAdapter;
import com.lormerel.bean.ReciptAddress;
import com.lormerel.common.BasicActivity;
import com.lormerel.listner.AddressInfoListner;
import com.lormerel.net.JsonObjectPostRequest;
import com.lormerel.tools.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Implements AddressInfoListner so that the adapter's rows can call back here for edit, delete and
 * default toggling.
 */
public class ReceiptAddressListActivity extends BasicActivity implements
		View.OnClickListener, AddressInfoListner {
	private final String TAG = "ReceiptAddressListActivity";
	ReciptAddressAdapter adapter;
	RelativeLayout titleView;
	TextView main_title_name;
	ImageButton view_back;
	ListView listView;
	/**
	 * Changed only in place with clear/addAll/remove and always followed by notifyDataSetChanged,
	 * never reassigned, because this instance was handed to the adapter.
	 */
	ArrayList<ReciptAddress> coupons = new ArrayList<ReciptAddress>();
	Button create_address;
	TextView epay_history_null;
	Button addcar_btn_complete;
	EditText edit_info_car_number;
	int tempUpdateAddressPos = 0;
	private final static int TAG_CREATE_ADDRESS = 1;
	private final static int TAG_UPDATE_ADDRESS = 2;
	/**
	 * Aid of the default address as last loaded from the server, or "" when none is marked; back()
	 * compares the current selection against it.
	 */
	private String defaultAid = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_receiptaddresslist);
		initView();
	}

	private void initView() {
		titleView = (RelativeLayout) findViewById(R.id.e_action_bar);
		view_back = (ImageButton) titleView.findViewById(R.id.action_left);
		main_title_name = (TextView) titleView
				.findViewById(R.id.main_title_name);
		main_title_name.setText(getString(R.string.e_receipt_address));
		view_back.setOnClickListener(this);
		ImageButton action_right = (ImageButton) titleView
				.findViewById(R.id.action_right);
		action_right.setVisibility(View.VISIBLE);
		action_right.setOnClickListener(this);
		action_right.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.shape_add_btn));
		create_address = (Button) findViewById(R.id.create_address);
		epay_history_null = (TextView) findViewById(R.id.epay_history_null);
		create_address.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.receiptaddresslist);
		adapter = new ReciptAddressAdapter(mContext, coupons, this);
		listView.setAdapter(adapter);
		getDataListRequest();
	}

	private void getDataListRequest() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("access_token", AppController.getInstance().getAccess_token());
		params.put("uq_code", AppController.getInstance().getUqcode());
		String PATH = "https://api.service.example/address/list";
		JsonObjectPostRequest req = new JsonObjectPostRequest(mContext, PATH,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							CommonUtil.log(1, "response", response.toString());
							int errcode = response.optInt("errcode");

							// optInt yields 0 when errcode is absent, so such a response also
							// takes the success branch.
							if (errcode == 0) {
								Object listObj = response.optJSONObject("data")
										.opt("list");
								ArrayList<ReciptAddress> arrayList = ReciptAddress
										.parseBannerDatas(listObj);
								// Cleared before the size check so that an empty reply drops
								// earlier rows; in that case the list view is hidden rather than
								// notified.
								coupons.clear();
								if (arrayList.size() > 0) {
									coupons.addAll(arrayList);
									// Captured right after loading, before any local toggling, so
									// it reflects the server's default.
									defaultAid = getDefaultAid();
									adapter.notifyDataSetChanged();
									epay_history_null.setVisibility(View.GONE);
									listView.setVisibility(View.VISIBLE);
								} else {
									listView.setVisibility(View.GONE);
									epay_history_null
											.setVisibility(View.VISIBLE);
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
		// The tag matches the one cancelled in onDestroy.
		AppController.getInstance().addToRequestQueue(req, TAG + "getDataListRequest");
		// The loading dialog is hidden by both the success and error listeners.
		showLoadingDialog();
	}

	@Override
	protected void onDestroy() {
		AppController.getInstance().cancelPendingRequests(TAG + "getDataListRequest");
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The in-page button and the title bar's right button both open the create screen.
		case R.id.create_address:
		case R.id.action_right:
			createAddress();
			break;
		case R.id.action_left:
			back();
			break;
		}
	}

	private void createAddress() {
		Intent intent = new Intent(mContext, ReceiptAddressActivity.class);
		startActivityForResult(intent, TAG_CREATE_ADDRESS);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result, such as the user backing out of the editor, leaves the list untouched.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case TAG_CREATE_ADDRESS:
				getDataListRequest();
				break;
			// Both request codes reload the full list instead of patching the edited row.
			case TAG_UPDATE_ADDRESS:
				getDataListRequest();
			}
		}
	}

	// Saves a changed default address on the server before leaving
	private void back() {
		// Example: the server's default is "12" and the user taps the row with aid "7", so "7"
		// differs and a default op is posted for it. If the user untoggles the default so none is
		// set, the result is "", nothing is posted, and the screen just closes.
		String newDafultAid = getDefaultAid();
		if (newDafultAid.equals(defaultAid)) {
			finish();
		} else {
			if (!CommonUtil.isEmpty(newDafultAid)) {
				// The op request is only enqueued; finish() follows without waiting for its reply.
				opreationAddressByCid(newDafultAid, 2);
			}
			finish();
		}
	}

	@Override
	public void updateAddressListner(int postion) {
		tempUpdateAddressPos = postion;
		// getItem's result is checked for null before the editor is opened.
		ReciptAddress address = (ReciptAddress) adapter.getItem(postion);
		if (address != null) {
			Intent intent = new Intent(mContext, ReceiptAddressActivity.class);
			// The editor receives the selected address under "data" and the flag
			// "isupdataaddress".
			intent.putExtra("isupdataaddress", true);
			intent.putExtra("data", address);
			startActivityForResult(intent, TAG_UPDATE_ADDRESS);
		}

	}

	@Override
	public void deleteAddressListner(int postion) {
		// The delete success callback removes the row whose aid matches the deleted address.
		final ReciptAddress address = (ReciptAddress) adapter.getItem(postion);
		if (address != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

			builder.setMessage("确定要删除该地址");

			builder.setNegativeButton("取消",
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			// Deletion is requested only from the positive button; the negative button just
			// dismisses the dialog.
			builder.setPositiveButton("确定",
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialoginterface,
								int i) {
							opreationAddressByCid(address.getAid(), 1);
						}
					}).show();
		}

	}

	// type 1 deletes the address, type 2 makes it the default
	private void opreationAddressByCid(final String aid, final int type) {
		String PATH = "https://api.service.example/address/op";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("access_token",AppController.getInstance().getAccess_token());
		params.put("uq_code", AppController.getInstance().getUqcode());
		params.put("aid", aid);
		// Any type other than 1 or 2 sends no "op" parameter.
		switch (type) {
		case 1:
			params.put("op", "del");
			break;
		case 2:
			params.put("op", "default");
			break;
		}
		JsonObjectPostRequest req = new JsonObjectPostRequest(mContext, PATH,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							CommonUtil
									.log(1, "data", response.toString());
							int errcode = response.optInt("errcode");

							if (errcode == 0) {
								// Type decides the success handling: a delete patches the local
								// list, and a default update shows a toast and closes the screen.
								switch (type) {
								case 1:
									// Matches by aid rather than by position, since the list can
									// be reloaded while the request is in flight; only the first
									// match is removed.
									for (int i = 0; i < coupons.size(); i++) {
										if (aid.equals(coupons.get(i).getAid())) {
											coupons.remove(i);
											break;
										}
									}
									adapter.notifyDataSetChanged();
									CommonUtil.showToast(mContext,
											R.string.suss_delete_address);
									break;
								case 2:
									CommonUtil.showToast(mContext,
											R.string.suss_setdefalt);
									finish();
									break;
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
		// Every op request, delete or default, is queued under this same tag.
		AppController.getInstance().addToRequestQueue(req, "deleteCarByCid");
	}

	/**
	 * Returns the aid of the first row with is_default > 0, or "" for an empty list or when no row
	 * is marked. Example: flags [0,1,1] give the second row's aid.
	 */
	public String getDefaultAid() {
		ReciptAddress modelData = null;
		String currentAid = "";
		for (int i = 0; i < coupons.size(); i++) {
			modelData = coupons.get(i);
			if (modelData.getIs_default() > 0) {
				currentAid = modelData.getAid();
				break;
			}
		}
		return currentAid;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is routed through back() so a changed default is posted; super still runs
		// afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Makes the tapped row the only default, or clears it if it already was one; consuminfo is
	 * used only for the null check. Example: flags [1,0,0] and a tap on index 0 give [0,0,0],
	 * while a tap on index 2 gives [0,0,1]. This is local only until back() posts it.
	 */
	@Override
	public void changeSelectListner(int postion,
			ReciptAddress consuminfo) {
		if (consuminfo != null) {
			ReciptAddress modelData = null;
			for (int i = 0; i < coupons.size(); i++) {
				modelData = coupons.get(i);
				if (i == postion) {
					if (modelData.getIs_default() > 0) {
						modelData.setIs_default(0);
					} else {
						modelData.setIs_default(1);
					}
				} else {
					modelData.setIs_default(0);
				}
			}
			adapter.notifyDataSetChanged();
		}
	}
}
