/*
 * Shows the signed-in user's cars as a paged list loaded from a server, with pull-to-refresh,
 * load-more, editing and password-confirmed deletion. requestCarData posts a last_id cursor and a
 * page size, merges each page into carInfos, which the adapter displays, and hands a state code to
 * loadingResult, which sets the list footer and the loading, error and empty views. The canRefresh
 * flag holds back a new list request while one is pending, and loadingResult clears it again. Row
 * actions arrive from the adapter through CarInfoListner, and a return from the add, edit or
 * detail screen resets paging and reloads from the first page.
 */
package com.lormerel.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lormerel.AppController;
import com.lormerel.R;
import com.lormerel.adapter.CarPersonalListAdapter;
import com.lormerel.bean.CarInfo;
import com.lormerel.common.BasicActivity;
import com.lormerel.listner.CarInfoListner;
import com.lormerel.net.JsonObjectPostRequest;
import com.lormerel.tools.CommonUtil;
import com.lormerel.tools.PreferenceUitl;
import com.lormerel.view.DialogWidget;
import com.lormerel.view.PayPasswordView;
import com.lormerel.view.pulltorefresh.PLA_AdapterView;
import com.lormerel.view.pulltorefresh.XListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 车辆管理
 */
public class CarListPeronalActivity extends BasicActivity implements
		View.OnClickListener, CarInfoListner, XListView.IXListViewListener {
	/**
	 * Prefix for the Volley request tags, so onDestroy can cancel both kinds of pending request by
	 * the same strings.
	 */
	private final String TAG = "CarListActivity";
	CarPersonalListAdapter adapter;
	/**
	 * The same list instance is given to the adapter, so every change here must be followed by
	 * notifyDataSetChanged.
	 */
	ArrayList<CarInfo> carInfos = new ArrayList<CarInfo>();
	XListView listView;
	/**
	 * Paging cursor sent as last_id; "0" asks for the first page, and each successful reply
	 * replaces it with the server's last_id.
	 */
	private String LAST_ID = "0";
	private int PAGE_SIZE = 20;
	/**
	 * Request codes for startActivityForResult: 1 for editing a car, 2 for adding one, 3 for the
	 * detail screen.
	 */
	public static final int RESULT_1 = 1;
	public static final int RESULT_2 = 2;
	public static final int RESULT_3 = 3;

	/**
	 * Adapter position of the car being edited, saved in updateCarListner so onActivityResult can
	 * patch that row.
	 */
	int tempUpdateCatPos = 0;

	RelativeLayout titleView;
	ImageButton view_back;
	TextView main_title_name;
	ImageButton btn_add_car;

	RelativeLayout pre_btn_add_car;
	FrameLayout list_pre;
	LinearLayout mLoadingView, mEmpty;
	LinearLayout mLoadErrorView;
	TextView car_list_null;
	/**
	 * False while a list request is pending; requestCarData does nothing until loadingResult sets
	 * it back to true.
	 */
	boolean canRefresh = true;

	/**
	 * Number of cars received since the last reset to 0; requestCarData compares it with the page
	 * size to spot the first page.
	 */
	public int mStart = 0;
	int mLoadState = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acticity_carlist_personal);
		initView();

		requestCarData();
	}

	private void requestCarData() {
		// Only one list request at a time; the caller's reset of LAST_ID and mStart still applies
		// to the next allowed request.
		if (canRefresh) {
			canRefresh = false;
			String PATH = "https://api.fleetapp.example/car/my";
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("access_token", AppController.getInstance()
					.getAccess_token());
			params.put("uq_code", AppController.getInstance().getUqcode());
			params.put("last_id", LAST_ID);
			params.put("page_size", PAGE_SIZE + "");
			JsonObjectPostRequest req = new JsonObjectPostRequest(mContext,
					PATH, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							try {
								CommonUtil.log(1, "data", response.toString());
								final int errcode = response.optInt("errcode");
								if (errcode == 0) {

									final JSONObject object = response
											.optJSONObject("data");
									// Saving the cursor before parsing means a later load-more
									// continues after this page.
									LAST_ID = object.optString("last_id");
									Object mycarObj = object.opt("cars");
									ArrayList<CarInfo> cars = CarInfo
											.parseArrays(mycarObj);
									int index = cars.size();
									// mStart equals index only when it was 0 before, i.e. the
									// first page after a reset. For example, 20 cars after a reset
									// give mStart 20, state 1 and a cleared list; a following page
									// of 20 gives mStart 40, state 2; a page of 5 gives state 3.
									mStart += index;
									// An empty first page also lands here and clears the list,
									// which is how removed cars disappear on reload.
									if (mStart == index) { // 重新刷新
										if (index >= 0) {
											carInfos.clear();
										}
										mLoadState = 1;
									} else {
										if (index == PAGE_SIZE) {
											mLoadState = 2;// 仍有更多数据
										} else {
											mLoadState = 3;// 无更多数据
										}
									}
									// Fewer cars in total than one page overrides the state to 4,
									// e.g. a first page of 7 gives mStart 7, so load-more is
									// switched off.
									if (mStart < PAGE_SIZE) // 可以显示nodata
									{
										mLoadState = 4;
									}

									// Rows are only appended here; the first-page clear above
									// relies on this to replace old rows.
									if (cars.size() > 0) {
										carInfos.addAll(cars);
										adapter.notifyDataSetChanged();
									}
									loadingResult(mLoadState);
								} else {
									// A nonzero errcode goes to the base class handler and is then
									// shown as a failed load.
									dealVolleyFailRequest(response);
									loadingResult(-1);
								}
							} catch (Exception e) {
								e.printStackTrace();
								loadingResult(-1);
							}
						}

					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							error.printStackTrace();
							loadingResult(-1);
						}

					}, params);
			// The tag lets onDestroy cancel this request if the screen closes before the reply.
			AppController.getInstance().addToRequestQueue(req,
					TAG + "requestCarData");
		}

	}

	private void initView() {
		titleView = (RelativeLayout) findViewById(R.id.e_action_bar);
		view_back = (ImageButton) titleView.findViewById(R.id.action_left);
		main_title_name = (TextView) titleView
				.findViewById(R.id.main_title_name);
		main_title_name.setText(getString(R.string.e_me_mycar));
		view_back.setOnClickListener(this);

		pre_btn_add_car = (RelativeLayout) findViewById(R.id.pre_btn_add_car);
		pre_btn_add_car.setVisibility(View.VISIBLE);
		btn_add_car = (ImageButton) findViewById(R.id.btn_add_car);
		btn_add_car.setOnClickListener(this);

		listView = (XListView) findViewById(R.id.car_list);
		adapter = new CarPersonalListAdapter(mContext, carInfos, this);
		listView.setAdapter(adapter);

		list_pre = (FrameLayout) findViewById(R.id.list_pre);
		mLoadingView = (LinearLayout) findViewById(R.id.loadinglayout);
		mLoadingView.setVisibility(View.VISIBLE);

		mLoadErrorView = (LinearLayout) findViewById(R.id.loading_error);
		mEmpty = (LinearLayout) findViewById(R.id.empytlayout);

		listView.setXListViewListener(this);
		// Load-more stays off until a first page succeeds; loadingResult turns it on for states 1
		// and 2.
		listView.setPullLoadEnable(false);
		listView.setCacheColorHint(0);
		car_list_null = (TextView) findViewById(R.id.car_list_null);
		listView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view,
					int position, long id) {
				// The list's click position is one higher than the adapter index, so one is
				// subtracted; adapter callbacks below use their positions as given.
				CarInfo carInfo = (CarInfo) adapter.getItem(position - 1);
				if (carInfo != null) {
					Intent intent = new Intent(mContext,
							CarDetailActivity.class);
					intent.putExtra("data", carInfo);
					// Sent with RESULT_3 so that returning from the detail screen reloads the
					// list.
					startActivityForResult(intent, RESULT_3);
				}

			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_add_car:
			openAddCarPage();
			break;
		case R.id.action_left:
			back();
			break;

		default:
			break;
		}
	}

	private void openAddCarPage() {
		Intent intent = new Intent();
		intent.setClass(mContext, AddCarActivity.class);
		startActivityForResult(intent, RESULT_2);
	}

	private void back() {
		finish();
	}

	@Override
	public void updateCarListner(int position) {
		// Kept for onActivityResult, which writes the edited values back into this row.
		tempUpdateCatPos = position;
		CarInfo carInfo = (CarInfo) adapter.getItem(position);
		if (carInfo != null) {
			Intent intent = new Intent();
			intent.setClass(mContext, AddCarActivity.class);
			intent.putExtra("isupdatacar", true);
			intent.putExtra("car_id", carInfo.getCid());
			intent.putExtra("car_number", carInfo.getCnumber());
			intent.putExtra("brand_name", carInfo.getcName());
			intent.putExtra("model_name", carInfo.getCdesc());
			intent.putExtra("mileage", carInfo.getcMileage());
			// RESULT_1 marks this as an edit, so the result is applied to the row at
			// tempUpdateCatPos.
			startActivityForResult(intent, RESULT_1);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK, such as a cancelled screen, leave the list unchanged.
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			case RESULT_1:
				if (data != null) {
					CarInfo carInfo = (CarInfo) data
							.getSerializableExtra("data");
					if (carInfo != null) {
						// The old row is updated in place so the new name, description and number
						// show at once, before the reload below replaces the list.
						CarInfo olccarInfo = (CarInfo) adapter
								.getItem(tempUpdateCatPos);
						olccarInfo.setcName(carInfo.getcName());
						olccarInfo.setCdesc(carInfo.getCdesc());
						olccarInfo.setCnumber(carInfo.getCnumber());
						adapter.notifyDataSetChanged();
						CommonUtil.showToast(mContext, R.string.suss_update_carr);
					}
				}
				// canRefresh is forced true so a still-pending list request cannot block this
				// reload; resetting LAST_ID and mStart makes the reply count as a first page.
				canRefresh = true;
				LAST_ID = "0";
				mStart = 0;
				requestCarData();
				break;
			case RESULT_2:
				canRefresh = true;
				LAST_ID = "0";
				mStart = 0;
				requestCarData();
				break;
			case RESULT_3:
				LAST_ID = "0";
				mStart = 0;
				canRefresh = true;
				requestCarData();
				break;

			default:
				break;
			}

			break;

		default:
			break;
		}

	}

	@Override
	public void deleteCarListner(int position) {
		// The delete reply removes the row whose cid matches the deleted car.
		final CarInfo carInfo = (CarInfo) adapter.getItem(position);
		if (carInfo != null) {

			// Deletion needs two confirmations: this dialog, then the password dialog from
			// opreationDriver.
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setMessage("确定要删除该车辆");
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialoginterface,
								int i) {
							opreationDriver(carInfo.getCid());
						}
					}).show();
		}
	}

	private void opreationDriver(String cid) {
		// Deletion needs a custom password; without the stored flag the user is sent to set one,
		// and nothing is deleted.
		boolean hascustompass = PreferenceUitl.getSharedPreBoolean(mContext,
				"hascustompass", false);
		if (hascustompass) {
			// The dialog is built only when none exists; both callbacks set it back to null, so
			// the next deletion builds a new one bound to its own cid.
			if (mDialogWidget == null) {
				mDialogWidget = new DialogWidget(this,
						getDecorViewDialog(cid));
			}
			if (!mDialogWidget.isShowing()) {
				mDialogWidget.show();
			}
		} else {
			Intent intent = new Intent(mContext, SetCustomPassActivity.class);
			startActivity(intent);
		}
	}


	DialogWidget mDialogWidget;

	protected View getDecorViewDialog(final String cid) {
		PayPasswordView paypasswordview = PayPasswordView.getInstance("",
				this, new PayPasswordView.OnPayListener() {
					@Override
					public void onSurePay(String psw) {
						// Dismissing and clearing first makes sure a later delete does not reuse a
						// dialog tied to this cid.
						mDialogWidget.dismiss();
						mDialogWidget = null;
						deleteCarByCid(cid, psw);
					}

					@Override
					public void onCancelPay() {
						mDialogWidget.dismiss();
						mDialogWidget = null;
					}
				});
		return paypasswordview.getView();
	}

	/**
	 * Posts the car id with the entered password as safe_pass; on success only the local row is
	 * removed, with no reload.
	 */
	private void deleteCarByCid(final String cid, String pass) {
		String PATH = "https://api.fleetapp.example/car/del";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("access_token", AppController.getInstance()
				.getAccess_token());
		params.put("uq_code", AppController.getInstance().getUqcode());
		params.put("car_id", cid);
		params.put("safe_pass", pass);
		JsonObjectPostRequest req = new JsonObjectPostRequest(mContext, PATH,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							CommonUtil.log(1, "data", response.toString());
							final int errcode = response.optInt("errcode");
							if (errcode == 0) {
								// Only the first row with a matching cid is removed, and the loop
								// stops there.
								for (int i = 0; i < carInfos.size(); i++) {
									if (cid.equals(carInfos.get(i).getCid())) {
										carInfos.remove(i);
										break;
									}
								}
								adapter.notifyDataSetChanged();
								CommonUtil.showToast(mContext,
										R.string.suss_delete_carr);
								// Deleting the last car has to switch the screen to its empty
								// state.
								canShowEmptyView();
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
				TAG + "deleteCarByCid");
	}

	@Override
	protected void onDestroy() {
		// Uses the same tag strings as addToRequestQueue so that pending list and delete replies
		// are dropped.
		AppController.getInstance()
				.cancelPendingRequests(TAG + "requestCarData");
		AppController.getInstance().cancelPendingRequests(TAG + "deleteCarByCid");
		super.onDestroy();
	}

	@Override
	public void onRefresh() {
		if (canRefresh) {
			// Resetting the cursor and count makes the reply count as a first page, so the list is
			// replaced rather than extended.
			LAST_ID = "0";
			mStart = 0;
			requestCarData();
		}
	}

	@Override
	public void onLoadMore() {
		if (canRefresh) {
			// Keeps LAST_ID and mStart, so the reply is appended after the rows already shown.
			requestCarData();
		}
	}

	/**
	 * @param result
	 *            1：重新刷新 2：仍有更多数据 3：无更多数据 4：数据不足一页 -1：请求超时或错误
	 */
	protected void loadingResult(int result) {
		// Every way out of a requestCarData reply ends here, including errors, so canRefresh is
		// always set back to true at the end.
		switch (result) {
		case -1:
			listView.setPullLoadEnable(false);
			listView.stopRefresh();
			listView.stopLoadMore();
			mLoadingView.setVisibility(View.GONE);
			if (adapter.getCount() < 1) {
				mLoadErrorView.setVisibility(View.VISIBLE);
			}
			break;
		case 1:// 重新刷新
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
		}
		if (-1 == result) {
			mLoadErrorView.setVisibility(View.GONE);
		}
		// Runs after every state so the list or the empty message follows the adapter's current
		// row count.
		canShowEmptyView();
		canRefresh = true;
	}

	private void canShowEmptyView() {
		if (adapter.getCount() > 0) {
			mLoadErrorView.setVisibility(View.GONE);
			mLoadingView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			list_pre.setVisibility(View.VISIBLE);
			mEmpty.setVisibility(View.GONE);
			car_list_null.setVisibility(View.GONE);
		} else {
			// With no rows, the cursor is reset so the next load asks for the first page again.
			LAST_ID = "0";
			list_pre.setVisibility(View.GONE);
			car_list_null.setVisibility(View.VISIBLE);
		}
	}

}
