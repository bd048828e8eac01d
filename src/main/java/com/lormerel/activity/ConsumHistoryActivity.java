/*
 * Shows the user's consumption records in a pull-to-refresh list, fetched page by page from a
 * record endpoint by POST. Every load goes through requestData. It builds the token, cursor and
 * optional date parameters, and its response handler merges the page into the shared coupons list.
 * It then passes a state code to loadingResult, which sets the pull and empty views. The
 * canRefresh flag lets one request run at a time, and LAST_ID and mStart are reset together before
 * a fresh first page, as onRefresh and sendCheck do, while onLoadMore keeps them to fetch the next
 * page.
 */
package com.lormerel.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lormerel.AppController;
import com.lormerel.R;
import com.lormerel.adapter.ConsumHistoryAdapter;
import com.lormerel.bean.Consuminfo;
import com.lormerel.common.BasicActivity;
import com.lormerel.listner.ConsuminfoListner;
import com.lormerel.net.JsonObjectPostRequest;
import com.lormerel.net.VolleyPostListner;
import com.lormerel.tools.CommonUtil;
import com.lormerel.view.pulltorefresh.XListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class ConsumHistoryActivity extends BasicActivity implements View.OnClickListener, VolleyPostListner, ConsuminfoListner, XListView.IXListViewListener {
	private final String TAG = "ConsumHistoryActivity";

	// titile view
	RelativeLayout titleView;
	ImageButton view_back;
	TextView main_title_name;
	XListView listView;
	FrameLayout list_pre;
	ConsumHistoryAdapter adapter;
	/**
	 * Backing list shared with the adapter; it is cleared on a first page, appended on later pages
	 * and edited in place when a paid record comes back.
	 */
	ArrayList<Consuminfo> coupons = new ArrayList<Consuminfo>();
	Spinner spinner;
	Button btn_check_history;
	EditText edit_info_car_number;
	TextView consum_history_null;
	Button addcar_btn_complete;
	LinearLayout mLoadingView;
	LinearLayout mLoadErrorView;
	LinearLayout mEmpty;

	DatePicker mDatePicker;
	View mSaveChenge;
	View mCancel;
	
	/**
	 * Paging cursor sent as last_id; "0" asks for the first page and each successful response
	 * replaces it with the last_id the server returns.
	 */
	private String LAST_ID = "0";
	private int PAGE_SIZE = 20;
	/**
	 * Date filter in year-month-day form, set by the dialog's save button; empty means no tdate
	 * parameter is sent.
	 */
	String checkTime = "";
	/**
	 * Row position of the record opened in intoEpayPage, read back in onActivityResult to update
	 * that row.
	 */
	int tempPos = 0;
	/**
	 * Single-flight guard: requestData proceeds only while this is true and clears it at once;
	 * loadingResult, the error listener and the offline path set it back.
	 */
	boolean canRefresh = true;
	/**
	 * Total rows received since the last reset, compared with PAGE_SIZE to choose the load state.
	 */
	public int mStart = 0;
	/**
	 * State code handed to loadingResult: 1 first page, 2 more pages may follow, 3 last page, 4
	 * total shorter than one page.
	 */
	int mLoadState = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_consumhistory);
		initView();
		showLoadingDialog();
		requestData("");
	}
	private void requestData(String ctime){

        if(canRefresh){
            canRefresh = false;
            // Offline: shows the empty text instead of the list and re-enables requests, since no
            // response will arrive to do it.
            if(!checkNet()){
                consum_history_null.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                CommonUtil.showToast(mContext,
                        getString(R.string.inc_err_net_toast));
                hideDialog();
                canRefresh = true;
            }else{

                HashMap<String,String> params = new HashMap<String, String>();
                params.put("access_token", AppController.getInstance().getAccess_token());
                params.put("uq_code", AppController.getInstance().getUqcode());
                params.put("last_id", LAST_ID);
                params.put("page_size", PAGE_SIZE + "");
                // tdate is sent only when a date was picked, so an empty string gives the
                // unfiltered history.
                if(!CommonUtil.isEmpty(ctime)){
                    params.put("tdate",ctime);
                }

                String PATH = "https://api.app.example/consume/record";
                JsonObjectPostRequest req = new JsonObjectPostRequest(mContext,PATH
                        , new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try{
                            CommonUtil.log(1,"data", response.toString());
                            int errcode_index = response.optInt("errcode");
                            if (errcode_index == 0) {
                                try {
                                    CommonUtil.log(1,"data", response.toString());
                                    JSONObject data_data = response.optJSONObject("data");
                                    Object object = data_data.opt("records");
                                    // The cursor is stored from this response so the next
                                    // onLoadMore continues after this page.
                                    LAST_ID = data_data.optString("last_id");
                                    ArrayList<Consuminfo> list = Consuminfo.parseAllCoupons(object);

                                    int cSize = list.size();
                                    // mStart equals cSize only when it was 0 before, that is on a
                                    // first page. With PAGE_SIZE 20, pages of 20, 20 and 7 give
                                    // mStart 20, 40, 47 and states 1, 2, 3; a lone first page of 7
                                    // gives state 1, then 4 below since 7 < 20.
                                    mStart = mStart + cSize ;
                                    if(mStart == cSize){ //加载第一页的时候
                                        if(cSize >= 0)
                                            coupons.clear();
                                        mLoadState = 1;
                                    }else{
                                        if(cSize == PAGE_SIZE){
                                            mLoadState = 2;
                                        }else{
                                            mLoadState = 3;
                                        }
                                    }
                                    if(mStart < PAGE_SIZE){
                                        mLoadState = 4;
                                    }

                                    // An empty page leaves the list as it is; loadingResult still
                                    // runs so the views and canRefresh are updated.
                                    if(list.size() > 0){
                                        coupons.addAll(list);
                                        adapter.notifyDataSetChanged();
                                    }
                                    loadingResult(mLoadState);


                                } catch (Exception e) {
                                    e.printStackTrace();
                                    hideDialog();
                                    loadingResult(-1);
                                }
                            }else{
                                // A non-zero errcode goes to the base class's shared handler, then
                                // loadingResult(-1), which also sets canRefresh back.
                                dealVolleyFailRequest(response);
                                hideDialog();
                                loadingResult(-1);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                },  new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideDialog();
                        loadingResult(-1);
                        canRefresh = true;
                    }
                }, params);
                // The tag lets onDestroy and sendCheck cancel this request by name.
                AppController.getInstance().addToRequestQueue(req,
                        TAG + "requestData");
            }
        }
	}

	@Override
	protected void onDestroy() {
		// Cancels queued or running record requests so their callbacks no longer reach this
		// activity's views after it is destroyed.
		AppController.getInstance().cancelPendingRequests(
				TAG + "requestData");
		super.onDestroy();
	}

	private void initView() {
		titleView = (RelativeLayout) findViewById(R.id.e_action_bar);
		view_back = (ImageButton) titleView.findViewById(R.id.action_left);
		main_title_name = (TextView) titleView
				.findViewById(R.id.main_title_name);
		main_title_name.setText(getString(R.string.index_type_1));
		view_back.setOnClickListener(this);

		btn_check_history = (Button) findViewById(R.id.btn_check_history);
		btn_check_history.setOnClickListener(this);

		listView = (XListView) findViewById(R.id.consum_history_list);
		// The adapter gets this activity as its ConsuminfoListner, which is how row taps reach
		// intoEpayPage.
		adapter = new ConsumHistoryAdapter(mContext, coupons, this);
		listView.setAdapter(adapter);

		list_pre = (FrameLayout) findViewById(R.id.list_pre);
		mLoadingView = (LinearLayout) findViewById(R.id.loadinglayout);
		mLoadingView.setVisibility(View.GONE);
		mLoadErrorView = (LinearLayout) findViewById(R.id.loading_error);
		mEmpty = (LinearLayout) findViewById(R.id.empytlayout);
		listView.setXListViewListener(this);
		// Pull-to-load stays off until a first page arrives; loadingResult turns it on as pages
		// come in.
		listView.setPullLoadEnable(false);
        listView.setCacheColorHint(0);
		consum_history_null = (TextView) findViewById(R.id.consum_history_null);
		RelativeLayout epay_check_time = (RelativeLayout) findViewById(R.id.epay_check_time);
		epay_check_time.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_left:
			back();
			break;
		case R.id.epay_check_time:
			showSettingNotify();
			break;
		case R.id.btn_check_history:
			sendCheck();
			break;
		default:
			;
			break;
		}
	}

	private void showSettingNotify() {
		
		final Dialog mDialog = new Dialog(mContext);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(R.layout.plan_detail_remind_layout);
		mDialog.show();

		mDatePicker = (DatePicker) mDialog
				.findViewById(R.id.program_notify_date);
		mSaveChenge = mDialog.findViewById(R.id.save_chenges);
		mSaveChenge.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mDialog.cancel();

				int year = mDatePicker.getYear();
				int month = mDatePicker.getMonth();
				// DatePicker months count from 0, so one is added; fields are not zero-padded, so
				// month index 2 and day 5 give year-3-5.
				month++;
				int days = mDatePicker.getDayOfMonth();
				String time = year + "-" + month + "-" + days;
				// Saving only stores the date; the list reloads when the query button calls
				// sendCheck.
				checkTime = time;
			}
		});
		mCancel = mDialog.findViewById(R.id.cancle);
		mCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Cancel clears the filter and reloads unfiltered, but onRefresh does nothing
				// while a request is in flight.
				checkTime = "";
				mDialog.cancel();
				onRefresh();
				
			}
		});
	}

	private void sendCheck() {
		// Cancels the running request and forces canRefresh true so a new query starts even
		// mid-load; cursor and count are reset for a first page with the current date filter.
		AppController.getInstance().cancelPendingRequests(
				TAG + "requestData");
		canRefresh = true;
		LAST_ID = "0";
		mStart = 0;
		requestData(checkTime);
	}

	private void back() {
		finish();
	}

	/**
	 * Empty callbacks required by VolleyPostListner; requests here use their own inline listeners.
	 */
	@Override
	public void volleyPostSuccess(int tag, JSONObject response) {

	}

	@Override
	public void volleyPostError(int tag, VolleyError error) {

	}

	@Override
	public void intoEpayPage(int postion, Consuminfo consuminfo) {
		if (consuminfo != null) {
			tempPos = postion;
			// Only records with ctype 0 open the payment screen; request code 1 matches the case
			// in onActivityResult.
			if (consuminfo.getCtype() == 0) {
				Intent intent = new Intent();
				intent.setClass(this, ConsumptionActivity.class);
				intent.putExtra("data", consuminfo.getTrade_no());
				startActivityForResult(intent, 1);

			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
                try{
                    // On success the adapter's item at the saved position is marked ctype 1 and
                    // written back into coupons, so a later tap no longer opens the payment
                    // screen. Any Throwable is caught and logged, leaving the list as it was.
                    Consuminfo consuminfo = (Consuminfo) adapter.getItem(tempPos);
                    if (consuminfo != null) {
                        consuminfo.setCtype(1);
                        coupons.set(tempPos, consuminfo);
                        adapter.notifyDataSetChanged();
                    }
                }catch (Throwable e){
                    e.printStackTrace();
                }
				break;
			default:
				break;
			}
		}

	}

	@Override
	public void onRefresh() {
        // Ignored while a request is running; otherwise restarts from the first page with the
        // current date filter.
        if(canRefresh){
            LAST_ID = "0";
            mStart = 0;
            requestData(checkTime);
        }
	}

	@Override
	public void onLoadMore() {
        // Keeps LAST_ID and mStart so the request fetches the page after the last one.
        if(canRefresh){
            requestData(checkTime);
        }
	}

	/**
	 * Sets the list's pull state and the error and empty views for a state code, then re-enables
	 * requests; the response and error listeners of requestData end here.
	 */
	protected void loadingResult(int state) {
		switch (state) {
		case -1: { // 加载失败
            listView.setPullLoadEnable(false);
            listView.stopRefresh();
            listView.stopLoadMore();
            if (adapter.getCount() < 1) {
                mLoadErrorView.setVisibility(View.VISIBLE);
            }
            break;
		}
		// First full page: more may exist, so pull-to-load is turned on.
		case 1: { // 加载第一页
            listView.stopRefresh();
            listView.stopLoadMore();
            mLoadErrorView.setVisibility(View.GONE);
            hideDialog();
            listView.setPullLoadEnable(true);
            break;
		}
		case 2: { // 还未加载完成
            listView.setPullLoadEnable(true);
            listView.stopLoadMore();
            break;
		}
		case 3: { // 加载完成
            listView.stopLoadMore();
            listView.setPullLoadEnable(false);
            break;
		}
		// Total shorter than one page: nothing more to fetch, so both animations stop and
		// pull-to-load is off.
		case 4: {
            listView.stopLoadMore();
            listView.stopRefresh();
            listView.setPullLoadEnable(false);
            mLoadErrorView.setVisibility(View.GONE);
            hideDialog();
            break;
		}
		default:

            break;
		}
		if (-1 == state)
			mLoadErrorView.setVisibility(View.GONE);

		// Chooses between the list and the empty text by the adapter's row count.
		canShowEmptyView();
        canRefresh = true;
	}

	private void canShowEmptyView() {
		if (adapter.getCount() > 0) {
			mLoadErrorView.setVisibility(View.GONE);
			hideDialog();
			listView.setVisibility(View.VISIBLE);
			list_pre.setVisibility(View.VISIBLE);
			mEmpty.setVisibility(View.GONE);
			consum_history_null.setVisibility(View.GONE);
		} else {
			// With no rows the cursor goes back to "0" so the next request starts from the first
			// page.
			LAST_ID = "0";
			list_pre.setVisibility(View.GONE);
			consum_history_null.setVisibility(View.VISIBLE);
		}
	}
}
