/*
 * Shows a paged, pull-to-refresh list of cars fetched with the app's access token, and lets the
 * user add, edit, delete or open a car. initViews wires the list and issues the first request.
 * After that, onResume, onRefresh and onLoadMore call requestCarData, which posts the cursor in
 * LAST_ID, and its response turns the running count in mStart into a state that loadingResult
 * applies to the list and placeholder views. The canRefresh flag is shared by all these paths:
 * requestCarData clears it, loadingResult sets it again, and opening the add or edit screen sets
 * it so the list reloads from the first page on return. Deleting passes through a confirm dialog
 * and a password dialog before the delete request is sent.
 */
package com.lormerel.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.lormerel.common.BasicTrackFragment;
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
 * 个人车辆列表
 */
public class CarPersonalFragement extends BasicTrackFragment implements View.OnClickListener, CarInfoListner, XListView.IXListViewListener {
	/**
	 * Request code for the edit screen started in updateCarListner; onActivityResult acts only on
	 * results under this code.
	 */
	public static final int RESULT_1 = 1;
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
	CarPersonalListAdapter adapter;
	/**
	 * Paging cursor sent as last_id; "0" asks for the first page, and each successful response
	 * replaces it with the server's last_id. It is reset to "0" by onResume, onRefresh, and
	 * canShowEmptyView when the list is empty.
	 */
	private String LAST_ID = "0";
	/**
	 * Sent as page_size and also used by the response handler to decide whether more pages may
	 * follow.
	 */
	private int PAGE_SIZE = 20;
	/**
	 * Adapter index of the car being edited, saved by updateCarListner so onActivityResult patches
	 * the same entry.
	 */
	int tempUpdateCatPos = 0;
	/**添加车辆按钮*/
	RelativeLayout pre_btn_add_car;
	ImageButton btn_add_car;
	/**防止多次刷新请求*/
	boolean canRefresh = true;
	/**累计已加载的车辆个数*/
	public int mStart = 0;
	/**上次请求后加载状态 0表示默认状态*/
	int mLoadState = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.activity_car_list, null);
		return mRootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActivity = getActivity();
		initViews();
	}
	
	private void initViews() {
		car_list_null = (TextView)mRootView.findViewById(R.id.car_list_null);
		pre_btn_add_car = (RelativeLayout)mRootView.findViewById(R.id.pre_btn_add_car);
		pre_btn_add_car.setVisibility(View.VISIBLE);
		btn_add_car = (ImageButton)mRootView.findViewById(R.id.btn_add_car);
		btn_add_car.setOnClickListener(this);
		listView = (XListView)mRootView.findViewById(R.id.car_list);
		//adapter
		adapter = new CarPersonalListAdapter(mActivity, carInfos, this);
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
				// The list position is one ahead of the adapter index here, so tapping position 1
				// reads adapter item 0.
				CarInfo carInfo = (CarInfo)adapter.getItem(position - 1);
				if(carInfo != null){
					Intent intent = new Intent(CarPersonalFragement.this.getActivity(), CarDetailActivity.class);
					intent.putExtra("data", carInfo);
					startActivity(intent);
				}
			}
			
		});
		// The first request leaves canRefresh false, so the onResume that follows
		// onActivityCreated skips a second load while this one is pending.
		requestCarData();
		showLoadView();
	}
	
	/**
	 * 获取车辆数据
	 */
	private void requestCarData() {
		// Only one list request runs at a time. The flag is cleared here and set back only by
		// loadingResult once the response or error is handled.
		if(canRefresh){
			canRefresh = false;
			String PATH = "https://api.fleetapp.example/car/my";
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("access_token", AppController.getInstance().getAccess_token());
			params.put("uq_code",  AppController.getInstance().getUqcode());
			params.put("last_id",  LAST_ID);
			params.put("page_size",  PAGE_SIZE + "");
			JsonObjectPostRequest req = new JsonObjectPostRequest(getActivity(), PATH, new Response.Listener<JSONObject>() {
		        @Override
		        public void onResponse(JSONObject response) {
		        	try{
			        	 CommonUtil.log(1, "data", response.toString());
			        	 // A non-zero errcode, a missing data object (its null dereference is
			        	 // caught below) or a parse failure all end in loadingResult(-1).
			        	 final int errcode = response.optInt("errcode");
			        	 if(errcode == 0){
			        		 JSONObject object = response.optJSONObject("data");
			        		 LAST_ID = object.optString("last_id");
			        		 Object mycarObj = object.opt("cars");
			        		 ArrayList<CarInfo> cars = CarInfo.parseArrays(mycarObj);
			        		 int index = cars.size();
			        		 // mStart equals index after the add only when it was 0 before, i.e. a
			        		 // first page after onRefresh or onResume, and then the old items are
			        		 // cleared so the page replaces them. With PAGE_SIZE 20: a first page
			        		 // of 20 gives mStart 20 and state 1, the next 20 give 40 and state 2,
			        		 // then 7 give 47 and state 3. A first page of 5, or of 0, ends as
			        		 // state 4 because the total is under 20.
			        		 mStart += index;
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
							 // An empty page changes nothing here; on a first page the list was
							 // already cleared above.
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
		            hideLoadView();
		            loadingResult(-1);
		        }
		    }, params);
			AppController.getInstance().addToRequestQueue(req, "requestCarData");
		}
	}
 
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_add_car:
			openAddCarPage();
			break;
		default:
			break;
		}
	}
	
	
	private void openAddCarPage() {
		Intent intent = new Intent();
		intent.setClass(mActivity, AddCarActivity.class);
		intent.putExtra("data", 1);
		mActivity.startActivity(intent);
		// Setting the flag here makes onResume, on return from the add screen, reset the cursor
		// and reload from the first page so the new car appears.
		canRefresh = true;
		
	}
	@Override
	public void deleteCarListner(int position) {
		// Here position is used as the adapter index with no offset, unlike onItemClick.
		final CarInfo carInfo = (CarInfo)adapter.getItem(position);
		if(carInfo != null){
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage("确定要删除该车辆");
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {}	
			});
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialoginterface, int i) {
					// The delete starts only from the positive button; the negative button just
					// closes the dialog.
					opreationDriver(carInfo.getCid());
				}
			}).show();
		}
	}
	
	private void opreationDriver(String cid){
		//是否有自定义密码吧
		boolean hasCustompass = PreferenceUitl.getSharedPreBoolean(getActivity(), "hascustompass", false);
		if(hasCustompass){
        	// The dialog is built once and reused while the field is non-null; both dialog
        	// callbacks null it, so the next delete builds a fresh one bound to its own cid.
        	if(mDialogWidget == null){
        		mDialogWidget = new DialogWidget(getActivity(), getDecorViewDialog(cid));
        	}
    		if(!mDialogWidget.isShowing())
    			mDialogWidget.show();
		}else{//没有密码
			Intent intent = new Intent(getActivity(), SetCustomPassActivity.class);
			startActivity(intent);
		}
	}

	DialogWidget mDialogWidget;
	protected View getDecorViewDialog(final String cid){
		return PayPasswordView.getInstance("", getActivity(), new PayPasswordView.OnPayListener() {
			@Override
			public void onSurePay(String password) {
				// The dismiss must come before the field is nulled; the typed password then goes
				// to the server as safe_pass.
				mDialogWidget.dismiss();
				mDialogWidget = null;
				deleteCarByCid(cid,password);
			}
			@Override
			public void onCancelPay() {
				mDialogWidget.dismiss();
				mDialogWidget = null;
				
			}
		}).getView();
	};
	
	/**
	 * Posts the car id and password. On errcode 0 it removes the first local entry with the same
	 * cid instead of reloading, then updates the empty-state views. Network errors are ignored,
	 * and a non-zero errcode goes to dealVolleyFailRequest, so in both cases the list stays
	 * unchanged.
	 */
	private void deleteCarByCid(final String cid, String pass) {
		String PATH = "https://api.fleetapp.example/car/del";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("access_token", AppController.getInstance().getAccess_token());
		params.put("uq_code",  AppController.getInstance().getUqcode());
		params.put("car_id",  cid);
		params.put("safe_pass",  pass);
		JsonObjectPostRequest req = new JsonObjectPostRequest(getActivity(), PATH, new Response.Listener<JSONObject>() {
	        @Override
	        public void onResponse(JSONObject response) {
	        	try{
		        	 CommonUtil.log(1, "data", response.toString());
		        	 final int errcode = response.optInt("errcode");
		        	 if(errcode == 0){
		        		 for (int i = 0; i < carInfos.size(); i++) {
		        			 if (cid.equals(carInfos.get(i).getCid())) {
		        				 carInfos.remove(i);
		        				 break;
		        			 }
		        		 }
		        		 adapter.notifyDataSetChanged();
		        		 CommonUtil.showToast(CarPersonalFragement.this.getActivity(), R.string.suss_delete_carr);
		        		 // If this removed the last car, the no-car text shows and LAST_ID returns
		        		 // to "0".
		        		 canShowEmptyView();
		        	 }else{
		        		 dealVolleyFailRequest(response);
		        	 }
	        	 }catch(Exception e){
	        		 e.printStackTrace();
	        	 }
	        }
	    }, new Response.ErrorListener() {
	        @Override
	        public void onErrorResponse(VolleyError error) {				  
	        }
	    }, params);
		AppController.getInstance().addToRequestQueue(req, "deleteCarByCid");
	}
	
	@Override
	public void updateCarListner(int position) {//修改车辆
		tempUpdateCatPos = position;
		CarInfo carInfo = (CarInfo)adapter.getItem(position);
		if(carInfo != null){
			Intent intent = new Intent();
			intent.setClass(getActivity(), AddCarActivity.class);
			// The extras carry the car's current values to the edit screen.
			intent.putExtra("isupdatacar",true);
			intent.putExtra("car_id",carInfo.getCid());
			intent.putExtra("car_number",carInfo.getCnumber());
			intent.putExtra("brand_name",carInfo.getcName());
			intent.putExtra("model_name",carInfo.getCdesc());
			intent.putExtra("mileage",carInfo.getcMileage());
			startActivityForResult(intent, RESULT_1 );
			// Lets onResume reload the list from the first page after the edit screen closes.
			canRefresh = true;
		}
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs only when no request is pending; resetting LAST_ID and mStart makes the response
		// treat its page as the first and replace the list.
		if(canRefresh){
			LAST_ID = "0";
			mStart = 0;
			requestCarData();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case RESULT_1:
				if (data != null) {
					// Only name, description and number are copied onto the entry at
					// tempUpdateCatPos, in place and without a new request.
					CarInfo carInfo = (CarInfo)data.getSerializableExtra("data");
					if(carInfo != null){
						CarInfo oldCar =  (CarInfo)adapter.getItem(tempUpdateCatPos);
						oldCar.setcName(carInfo.getcName());
						oldCar.setCdesc(carInfo.getCdesc());
						oldCar.setCnumber(carInfo.getCnumber());
						adapter.notifyDataSetChanged();
						CommonUtil.showToast(getActivity(), R.string.suss_update_carr);
					}
				}
				break;
			}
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
	public void onLoadMore() {
		// LAST_ID and mStart are kept, so the response appends after the loaded items instead of
		// replacing them.
		if(canRefresh){
			requestCarData();
		}
	}
	/**
	 * loading加载的各种状况处理
	 */
	protected void loadingResult(int state){
		// States: -1 failure, 1 first page, 2 full later page, 3 short later page, 4 fewer than
		// PAGE_SIZE in total. States 1 and 4 close the loading dialog; 1 and 2 leave load-more
		// enabled, and the others turn it off.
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
		case 4://加载完毕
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
		// Every response and error path of requestCarData reaches here, which is what lets the
		// next request run.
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
			// With nothing shown, the cursor is reset so the next load starts from the first page.
			LAST_ID = "0";
			list_pre.setVisibility(View.GONE);
			car_list_null.setVisibility(View.VISIBLE);
		}
	
	}
	
	/**
	 * 显示加载等待中的view
	 */
	private void showLoadView() {
		// getActivity returns null once the fragment is detached, for example when a response
		// arrives late, and the dialog call is then skipped.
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
