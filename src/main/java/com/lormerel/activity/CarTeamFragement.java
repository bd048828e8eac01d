/*
 * Shows the team's cars in a paged, pull-to-refresh list from the same endpoint as the personal
 * list, with type TEAM added to the request. initViews wires the list and starts the first load.
 * onResume and onRefresh reset the cursor and count to reload from the first page, and onLoadMore
 * continues from LAST_ID. Each response is turned into a state that loadingResult applies to the
 * list, loading and placeholder views, and loadingResult sets canRefresh again so the next request
 * can run. Tapping a row opens that car's detail screen.
 */
package com.lormerel.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.lormerel.adapter.CarTeamListAdapter;
import com.lormerel.bean.CarInfo;
import com.lormerel.common.BasicActivity;
import com.lormerel.common.BasicTrackFragment;
import com.lormerel.net.JsonObjectPostRequest;
import com.lormerel.tools.CommonUtil;
import com.lormerel.view.pulltorefresh.PLA_AdapterView;
import com.lormerel.view.pulltorefresh.XListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 车队列表
 */
public class CarTeamFragement extends BasicTrackFragment implements XListView.IXListViewListener {
	private final String TAG = "CarTeamFragement";
	/**包含的View*/
	View mRootView;
	/**listView*/
	XListView listView;
	/**FrameLayout*/
	FrameLayout list_pre;
	TextView car_list_null;
	/**Activity*/
	Activity mActivity;
	/**加载时的loading*/
	LinearLayout mLoadingView;
	/**无法加载的时候产生的view*/
	LinearLayout mLoadErrorView;
	/**空View*/
	LinearLayout mEmpty;
	/**下面四个数据都是有关加载数据的关键点*/
	ArrayList<CarInfo> carInfos = new ArrayList<CarInfo>();
	CarTeamListAdapter adapter;
	private String LAST_ID = "0";
	private int PAGE_SIZE = 20;
	/**防止多次刷新请求*/
	boolean canRefresh = true;
	/**累计已加载的车辆个数*/
	public int mStart = 0;
	/**上次请求后加载状态 0表示默认状态*/
	int mLoadState = 0;
	Context mContext;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragement_car_team, null);
		return mRootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The list request is built with this application context; mActivity is used for the
		// adapter and the detail screen.
		mContext = getActivity().getApplicationContext();
		mActivity = getActivity();
		initViews();
	}
	
	private void initViews() {
		car_list_null = (TextView)mRootView.findViewById(R.id.car_list_null);
		listView = (XListView)mRootView.findViewById(R.id.car_team_list);
		//adapter
		adapter = new CarTeamListAdapter(mActivity, carInfos);
		listView.setAdapter(adapter);
		//list_pre
		list_pre = (FrameLayout)mRootView.findViewById(R.id.list_pre);
		//loading
		mLoadingView = (LinearLayout)mRootView.findViewById(R.id.loadinglayout);
		//error
		mLoadErrorView = (LinearLayout)mRootView.findViewById(R.id.loading_error);
		//empty
		mEmpty = (LinearLayout)mRootView.findViewById(R.id.empytlayout);
		
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(false);
		listView.setCacheColorHint(0);
		listView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view,
					int position, long id) {
				// The list position is one ahead of the adapter index, so position 1 reads item 0.
				CarInfo carInfo = (CarInfo)adapter.getItem(position - 1);
				if(carInfo != null){
					Intent intent = new Intent(CarTeamFragement.this.getActivity(), CarDetailActivity.class);
					intent.putExtra("data", carInfo);
					startActivity(intent);
				}
			}
			
		});
		// This request clears canRefresh, so the onResume that follows skips a duplicate load
		// until loadingResult runs.
		requestCarData();
	    showLoadView();
	}
	
	/**
	 * 获取车辆数据
	 */
	private void requestCarData() {
		// Only one request at a time. The flag returns to true in loadingResult after every
		// answer and failed request.
		if(canRefresh){
			canRefresh = false;
			String PATH = "https://api.fleetapp.example/car/my";
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("access_token", AppController.getInstance().getAccess_token());
			params.put("uq_code",  AppController.getInstance().getUqcode());
			// type TEAM is the one parameter that differs from the personal list request.
			params.put("type",  "TEAM");
			params.put("last_id",  LAST_ID);
			params.put("page_size",  PAGE_SIZE + "");
			JsonObjectPostRequest req = new JsonObjectPostRequest(mContext, PATH, new Response.Listener<JSONObject>() {
		        @Override
		        public void onResponse(JSONObject response) {
		        	try{
			        	 CommonUtil.log(1, "data", response.toString());
			        	 final int errcode = response.optInt("errcode");
			        	 if(errcode == 0){
			        		 JSONObject object = response.optJSONObject("data");
			        		 // A missing data object throws inside the try and ends in
			        		 // loadingResult(-1).
			        		 LAST_ID = object.optString("last_id");
			        		 Object carObj = object.opt("cars");
			        		 ArrayList<CarInfo> cars = CarInfo.parseArrays(carObj);
			        		 int index = cars.size();
			        		 mStart += index;
							 // True only on a first page, when mStart was 0 before the add. With
							 // PAGE_SIZE 20, pages of 20, 20 and 3 give states 1, 2 and 3. A
							 // single first page of 12 becomes state 4 because 12 is under 20, and
							 // an empty first page does the same.
							 if(mStart == index){//总数
								 if(index > -1){
									 carInfos.clear();
								 }
								 mLoadState = 1;
							 }else{
								 if(index == PAGE_SIZE){
									 mLoadState = 2;
								 }else{
									 mLoadState = 3;
								 }
							 }
							 //如果总数小于pagesize 基本表明没有更多了
							 if(mStart < PAGE_SIZE){
								 mLoadState = 4;
							 }
							 if(cars.size() > 0){
								 carInfos.addAll(cars);
								 adapter.notifyDataSetChanged();
							 }
							 loadingResult(mLoadState);
			        	 }else{
			        		 dealVolleyFailRequest(response);
			        		 hideLoadView();
			        		 loadingResult(-1);
			        	 }
		        	 }catch(Exception e){
		        		 e.printStackTrace();
		        		 hideLoadView();
		        		 loadingResult(-1);
		        	 }
		        }
		    }, new Response.ErrorListener() {
		        @Override
		        public void onErrorResponse(VolleyError error) {
		            error.printStackTrace();		         
		            // Both calls run whatever their order, so the dialog closes and canRefresh is
		            // set again.
		            loadingResult(-1);
		            hideLoadView();
		        }
		    }, params);
			AppController.getInstance().addToRequestQueue(req, "CarTeamFragementrequestCarInfo");
		}
	}
	@Override
	public void onRefresh() {
		if(canRefresh){
			LAST_ID = "0";
			mStart = 0;
			requestCarData();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if(canRefresh){
			LAST_ID = "0";
			mStart = 0;
			requestCarData();
		}
	}

	@Override
	public void onLoadMore() {
		// Keeps LAST_ID and mStart so the next page is appended.
		if(canRefresh){
			requestCarData();
		}
	}
	/**
	 * loading加载的各种状况处理
	 */
	protected void loadingResult(int state){
		// States: -1 failure, 1 first page, 2 full later page, 3 short later page, 4 fewer than
		// PAGE_SIZE in total; only 1 and 2 leave load-more enabled.
		switch (state) {
		case -1:
			listView.setPullLoadEnable(false);
			listView.stopRefresh();
			listView.stopLoadMore();
			if (adapter.getCount() < 1) {
				mLoadErrorView.setVisibility(View.VISIBLE);
			}
			break;
		case 1:
			listView.stopRefresh();
			listView.stopLoadMore();
			mLoadErrorView.setVisibility(View.GONE);
			hideLoadView();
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
			hideLoadView();
		default:
			break;
		}
		if(-1 == state){
			mLoadErrorView.setVisibility(View.GONE);
		}
		canShowEmptyView();
		// Releases the flag that requestCarData cleared; every response and error path ends here.
		canRefresh = true;
	}
	/**空视图的input主要是listview*/
	private void canShowEmptyView() {
		if(adapter.getCount() > 0){//有显示数据
			mLoadErrorView.setVisibility(View.GONE);
			hideLoadView();				
			listView.setVisibility(View.VISIBLE);
			list_pre.setVisibility(View.VISIBLE);
			mEmpty.setVisibility(View.GONE);
			car_list_null.setVisibility(View.GONE);
		}else{
			// An empty list resets the cursor so a later load asks for the first page.
			LAST_ID = "0";
			list_pre.setVisibility(View.GONE);
			car_list_null.setVisibility(View.VISIBLE);
		}
	
	}
	
	/**
	 * 显示加载等待中的view
	 */
	private void showLoadView() {
		// getActivity is null after detach, so a late response skips the dialog call.
		BasicActivity basicActivity = (BasicActivity)getActivity();
		if(basicActivity != null){
			basicActivity.showLoadingDialog();
		}
	}
	
	/**
	 * 隐藏加载等待中的view
	 */
	private void hideLoadView() {
		BasicActivity basicActivity = (BasicActivity)getActivity();
		if(basicActivity != null){
			basicActivity.hideDialog();
		}
	}
}
