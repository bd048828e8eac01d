/*
 * Lists the user's expired coupons in a pull-to-refresh list, one page per POST to the coupon
 * endpoint. initViews wires the list to the shared coupons array and starts the first request.
 * Each response appends its page, advances the last_id cursor and passes a state code to
 * loadingResult, which sets the pull-to-load state and empty view. mRequestSeq is captured per
 * request and raised by onRefresh, so a response from before a refresh is dropped, not merged into
 * the new list.
 */
package com.lormerel.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lormerel.AppController;
import com.lormerel.R;
import com.lormerel.adapter.CouponsAdapter;
import com.lormerel.bean.Coupons;
import com.lormerel.common.BasicActivity;
import com.lormerel.common.BasicTrackFragment;
import com.lormerel.net.JsonObjectPostRequest;
import com.lormerel.tools.CommonUtil;
import com.lormerel.view.pulltorefresh.XListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

// 已过期优惠圈
public class CouponsOverdueFragement extends BasicTrackFragment implements XListView.IXListViewListener{
	View mRootView;
	Activity mActivity;

	XListView listView; // 优惠券列表
	FrameLayout list_pre;
	CouponsAdapter adapter;
	ArrayList<Coupons> coupons = new ArrayList<Coupons>();
	LinearLayout mLoadErrorView;
	LinearLayout mEmpty;
	TextView youhuiquan_list_null;
	/**
	 * Cursor sent as last_id; "0" requests the first page.
	 */
	private String LAST_ID = "0";
	private int PAGE_SIZE = 20;
	/**
	 * Rows received since the last refresh; together with PAGE_SIZE it decides the load state.
	 */
	public int mStart = 0;
	int mLoadState = 0;
	/**
	 * Generation number: only onRefresh raises it, so load-more requests share the generation of
	 * the refresh before them.
	 */
	private int mRequestSeq = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.activity_coupons, null);
		return mRootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views are found in mRootView, so this must run after onCreateView; the first request
		// also starts here.
		mActivity = getActivity();
		initViews();
	}

	
	private void initViews(){
		youhuiquan_list_null = (TextView) mRootView
				.findViewById(R.id.youhuiquan_list_null);

		listView = (XListView) mRootView.findViewById(R.id.coupons_list);

		adapter = new CouponsAdapter(mActivity, coupons);
		listView.setAdapter(adapter);

		list_pre = (FrameLayout) mRootView.findViewById(R.id.list_pre);
		mLoadErrorView = (LinearLayout) mRootView.findViewById(R.id.loading_error);
		mEmpty = (LinearLayout) mRootView.findViewById(R.id.empytlayout);
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(false);
        listView.setCacheColorHint(0);
		// The response arrives asynchronously, so the dialog is shown before any response can hide
		// it.
		requestRechargeData();
		showLoadView();
	}
	
	/**
	 * type "4" selects the expired coupons, one page after the last_id cursor.
	 */
	private void requestRechargeData() {

		String PATH = "https://api.app.example/coupon/list";
		HashMap<String,String> params = new HashMap<String, String>();
		params.put("access_token", AppController.getInstance().getAccess_token());
		params.put("uq_code", AppController.getInstance().getUqcode());
		params.put("type", "4");
		params.put("last_id", LAST_ID);
		params.put("page_size", "" + PAGE_SIZE);

		// Snapshot of the generation for this request; both listeners compare it with the live
		// value and return early if a refresh happened since.
		final int seq = mRequestSeq;
		JsonObjectPostRequest req = new JsonObjectPostRequest(getActivity().getApplicationContext(),PATH
				, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (seq != mRequestSeq) {
					return;
				}
				try{
					CommonUtil.log(1,"data", response.toString());
					int errcode_index = response.optInt("errcode");
					if (errcode_index == 0) {
						JSONObject data = response.optJSONObject("data");

						LAST_ID = data.optString("last_id");
						Object object = data.opt("list");

						ArrayList<Coupons> couponslist = Coupons
								.parseAllCoupons(object);

						int cSize = couponslist.size();
						// mStart equals cSize only on a first page, which clears the list. With
						// PAGE_SIZE 20, pages of 20 then 5 give states 1 then 3; a lone first page
						// of 5 ends as state 4, turning pull-to-load off.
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
						if(couponslist.size() > 0){
							coupons.addAll(couponslist);
							adapter.notifyDataSetChanged();
						}
						loadingResult(mLoadState);
					}else{
						// A non-zero errcode goes to the base class's shared handler.
						dealVolleyFailRequest(response);
					}
				}catch (Exception e){
					e.printStackTrace();
				}

			}
		},  new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

				// The trace is logged even for stale requests; only the view updates are skipped.
				error.printStackTrace();
				if (seq != mRequestSeq) {
					return;
				}
				hideLoadView();
				loadingResult(-1);

			}
		},params);
		AppController.getInstance().addToRequestQueue(req,
				"requestRechargeData");
	}
	
	@Override
	public void onRefresh() {
		// Raising the generation before resetting the cursor makes any in-flight response be
		// ignored.
		mRequestSeq++;
		LAST_ID = "0";
		mStart = 0;
		requestRechargeData();
	}

	@Override
	public void onLoadMore() {
		// Keeps LAST_ID and mStart so the server returns the page after the current cursor.
		requestRechargeData();
	}
	
	/**
	 * Maps a state code to the list's refresh, load-more and error views, then lets
	 * canShowEmptyView pick list or empty text.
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
		case 1: { // 加载第一页
			listView.stopRefresh();
			listView.stopLoadMore();
			mLoadErrorView.setVisibility(View.GONE);
			hideLoadView();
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
		case 4: {
			listView.stopLoadMore();
			listView.stopRefresh();
			listView.setPullLoadEnable(false);
			mLoadErrorView.setVisibility(View.GONE);
			hideLoadView();
			break;
		}
		default:

			break;
		}
		if (-1 == state)
			mLoadErrorView.setVisibility(View.GONE);

		canShowEmptyView();
	}

	private void canShowEmptyView() {
		if (adapter.getCount() > 0) {
			mLoadErrorView.setVisibility(View.GONE);
			hideLoadView();
			listView.setVisibility(View.VISIBLE);
			list_pre.setVisibility(View.VISIBLE);
			mEmpty.setVisibility(View.GONE);
			youhuiquan_list_null.setVisibility(View.GONE);
		} else {
			// An empty result resets the cursor so the next request starts at the first page.
			LAST_ID = "0";
			list_pre.setVisibility(View.GONE);
			youhuiquan_list_null.setVisibility(View.VISIBLE);
		}
	}

	private void showLoadView() {
		// The host must be a BasicActivity for this cast; a null host, as after detaching, skips
		// the dialog.
		BasicActivity activity = (BasicActivity) getActivity();
		if (activity != null) {
			activity.showLoadingDialog();
		}
	}

	private void hideLoadView() {
		BasicActivity activity = (BasicActivity) getActivity();
		if (activity != null) {
			activity.hideDialog();
		}

	}
}
