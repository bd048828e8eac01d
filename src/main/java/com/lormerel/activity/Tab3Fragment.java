/*
 * Shows a paged product list whose score display and two filter pop-ups share one request cycle.
 * initView wires the views, shows the host's loading dialog and sends the first request.
 * requestCarData posts the cursor LAST_ID, the page size and the chosen type and score filters,
 * and its callback replaces or appends items in orderInfos. loadingResult and canShowEmptyView
 * then set the pull-to-refresh controls and the loading, error and empty views. Pull-down,
 * load-more and both filter dialogs all lead back into requestCarData, with onRefresh resetting
 * the cursor first, and a RESULT_OK return from a tapped product reloads the user profile and the
 * score text.
 */
package com.lormerel.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lormerel.AppController;
import com.lormerel.Data;
import com.lormerel.R;
import com.lormerel.adapter.ProductInfoListAdapter;
import com.lormerel.adapter.ProductTypeFwAdapter;
import com.lormerel.bean.ModelUser;
import com.lormerel.bean.ModelUserInfo;
import com.lormerel.bean.ProductInfo;
import com.lormerel.bean.PucCategory;
import com.lormerel.common.BasicTrackFragment;
import com.lormerel.net.JsonObjectPostRequest;
import com.lormerel.tools.CommonUtil;
import com.lormerel.tools.PreferenceUitl;
import com.lormerel.view.pulltorefresh.PLA_AdapterView;
import com.lormerel.view.pulltorefresh.XListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Tab3Fragment extends BasicTrackFragment implements 
				View.OnClickListener,XListView.IXListViewListener {
	private static final String TAG = "Tab3Fragment";

	/**
	 * Backing list shared with the adapter by reference; the response handler clears it or appends
	 * to it and then notifies the adapter.
	 */
	ArrayList<ProductInfo> orderInfos = new ArrayList<ProductInfo>();
	/**
	 * True until the first successful page, which also carries the type and score filter options,
	 * so the dialogs' option lists are filled only once.
	 */
	private boolean isF = true;
	/**
	 * Count of items received since the last refresh; zero means the next response replaces the
	 * list instead of appending to it.
	 */
	public int mStart=0;
	/**
	 * Incremented on each request; a callback whose captured number no longer matches has been
	 * overtaken by a later request and drops its result.
	 */
	private int mRequestSeq = 0;
	TextView my_sroce;
	/**
	 * Last paging outcome given to loadingResult: 1 refreshed, 2 full extra page, 3 short extra
	 * page, 4 fewer than one page in total, -1 network error.
	 */
	int mLoadState = 0; 
	/**
	 * Paging cursor sent as last_id; "0" asks for the first page, and each successful response
	 * replaces it with the server's last_id.
	 */
	private String LAST_ID = "0";
	private int PAGE_SIZE = 10;
	TextView car_list_null;
	LinearLayout mLoadingView;
	LinearLayout mEmpty;
	LinearLayout mLoadErrorView;
	/**
	 * Guards the pull gestures: while false, refresh and load-more only stop the list's
	 * indicators; loadingResult sets it back to true.
	 */
	boolean canLoad = false;
	XListView product_gridview;
	ProductInfoListAdapter adapter;

	FrameLayout list_pre;
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Runs before super so the views are bound before the first request; getView() already
		// returns the layout inflated in onCreateView.
		initView();
		super.onActivityCreated(savedInstanceState);
	}
	RelativeLayout category_wf_pre;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.activity_tab3_list, container,
				false);
		return mView;
	}
	TextView category_text;
	RelativeLayout category_pre;
	TextView category_wf;
	/**
	 * Filter ids sent with every request; they stay empty until a choice is made in one of the
	 * dialogs.
	 */
	private String TYPE_ID = "";
	private String SCORE_ID = "";
	private void initView() {
		View mRootView = getView();
		adapter = new ProductInfoListAdapter(getActivity(), orderInfos);
		product_gridview = (XListView)mRootView.findViewById(R.id.product_gridview);
		product_gridview.setAdapter(adapter);
		my_sroce = (TextView)mRootView.findViewById(R.id.my_sroce);
		category_text = (TextView)mRootView.findViewById(R.id.category_name);
		category_wf = (TextView)mRootView.findViewById(R.id.category_wf);
		car_list_null= (TextView)mRootView.findViewById(R.id.car_list_null);
		
		list_pre= (FrameLayout)mRootView.findViewById(R.id.list_pre);
		mLoadingView = (LinearLayout) mRootView.findViewById(R.id.loadinglayout);
		mLoadingView.setVisibility(View.VISIBLE);
		mLoadErrorView = (LinearLayout) mRootView.findViewById(R.id.loading_error);
		mEmpty = (LinearLayout) mRootView.findViewById(R.id.empytlayout);
		
		category_pre = (RelativeLayout)mRootView.findViewById(R.id.category_pre);
		category_pre.setOnClickListener(this);
		category_wf_pre= (RelativeLayout)mRootView.findViewById(R.id.category_wf_pre);
		carMiliSpinnerNameAdapter = new ProductTypeFwAdapter(getActivity(),miliStrings,0);
		fwSpinnerNameAdapter = new ProductTypeFwAdapter(getActivity(),miliStringsfw,1);
		category_wf_pre.setOnClickListener(this);
		product_gridview.setXListViewListener(this);
		// Load-more stays off until a response reaches loadingResult and enables it.
		product_gridview.setPullLoadEnable(false);
		product_gridview.setCacheColorHint(0);
		product_gridview.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view,
					int position, long id) {
				// The click position is one higher than the adapter index, so one is subtracted
				// before the lookup.
				ProductInfo orderInfo = (ProductInfo)adapter.getItem(position-1);
				if(orderInfo!= null){
					Intent intent = new Intent(getActivity(),AboutMeActivity.class);
					intent.putExtra("data", 9);
					String url = orderInfo.getUrl();
					// A product without a url falls back to a fixed page.
					if(CommonUtil.isEmpty(url)){
						url = "http://m.demoapp.example/about";
					}
					intent.putExtra("url",url );
					startActivityForResult( intent,REQUEST_CODE_CHANGE_ADDRESS);
				}
			}
		});
		canLoad = true;
		// Shows the score already cached in Data before any network reply arrives.
		resetSrcoll();
		requestCarData();
		FrameworkActivity basicActivity = (FrameworkActivity) getActivity();
		if (basicActivity != null) {
			basicActivity.showLoadingDialog();
		}
	}
	
	  public void hideDialog(){
			FrameworkActivity basicActivity = (FrameworkActivity) getActivity();
			if (basicActivity != null) {
				basicActivity.hideDialog();
			}
	    }
    private static final int REQUEST_CODE_CHANGE_ADDRESS = 1; 
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any request code qualifies; only the result code decides whether the profile is
		// reloaded.
		if(resultCode== Activity.RESULT_OK ){
			reGetUinfo();
		}
	}
	/**
	 * Fetches the current user's profile, copies its fields into the shared ModelUser, saves it to
	 * preferences and redraws the score; a transport error has no effect and a non-zero errcode
	 * goes to dealVolleyFailRequest.
	 */
	private void reGetUinfo(){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("access_token", AppController.getInstance().getAccess_token());
		params.put("uq_code", AppController.getInstance().getUqcode());
		String PATH = "https://api.demoapp.example/user/get";
		JsonObjectPostRequest req = new JsonObjectPostRequest(getActivity(), PATH, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				CommonUtil.log(1, TAG, response.toString());
				try {
					int errcode = response.optInt("errcode");
					if(errcode ==0  ){
						JSONObject object = response.optJSONObject("data");
						ModelUser modelUser = Data.getUserData();
						String name = object.optString("name");
						modelUser.setName(name);
						int eType = 0;
						String role = object.optString("role");
						// Maps the role string to a number: UNKNOWN 0, SIJI 1, CHESIJI 2, CHEZHU
						// 3; any other value keeps 0.
						if( role.equals("UNKNOWN" ) ){
							eType = 0;
						 }else if( role.equals("SIJI" ) ){
							eType = 1;
						 }else if( role.equals("CHESIJI" ) ){
							eType = 2; 
						 }else if( role.equals("CHEZHU" ) ){
							 eType = 3; 
						  }
						modelUser.setEtype(eType);
						modelUser.setRole(role);
						String mobile = object.optString("mobile");
						modelUser.setMobile(mobile);
						
						String my_balance = object.optString("my_balance");
						modelUser.setMy_balance(my_balance);
						String team_balance = object.optString("team_balance");
						modelUser.setTeam_balance(team_balance);
						String score = object.optString("score");
						modelUser.setScore(score);
						String is_safe_set = object.optString("is_safe_set");
						// Only "1" marks a custom password as set; the safe question is written
						// only when the field is present, otherwise the stored value is left as it
						// was.
						if(is_safe_set.equals("1")){
							PreferenceUitl.setSharedPreBoolean(context, "hascustompass", true);
							if(object.has("safe_question")){
								String safeQ = object.optString("safe_question");
								PreferenceUitl.setSharedPre(context,"safe_question",safeQ);
							} 
						}else{
							PreferenceUitl.setSharedPreBoolean(context, "hascustompass", false);
						}
						
					
						
						String identity = object.optString("identity");
						modelUser.setIdentity(identity);
						
						String driving = object.optString("driving");
						modelUser.setDriving(driving);
						int is_verify = object.optInt("is_verify");
						modelUser.setIs_verify(is_verify); 
						int verify_score = object.optInt("verify_score");
						modelUser.setVerify_score(verify_score);
						
						// Stored both in memory and in preferences before the score text is
						// redrawn from it.
						Data.setUserData(modelUser);
						ModelUserInfo.savePreferentceUser( context,modelUser);
						resetSrcoll();
					}else{
						dealVolleyFailRequest(response);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}},  
				new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
					}},params);
		AppController.getInstance().addToRequestQueue(req,TAG + "getPhoneVcodeRequest");
	}
	/**
	 * Copies the cached user's score into the header text; does nothing when no user is cached or
	 * the view is not bound yet.
	 */
	private void resetSrcoll(){
		ModelUser user = Data.getUserData();
		if(user!= null){
			String text = user.getScore();
			if(my_sroce != null){
				my_sroce.setText(text);
			}
		}
	}
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.category_pre:
			initCategoryDialog();
			break;
		case R.id.category_wf_pre:
			initCategoryFwDialog();
			break;
		default:
			break;
		}
	}
	@Override
	public void onRefresh() {
		// Resetting the cursor and mStart makes the next response replace the list instead of
		// appending.
		if(canLoad){
			LAST_ID = "0";
			mStart=0;
			requestCarData();
		}else{
			product_gridview.stopRefresh();
			product_gridview.stopLoadMore();
		}
	}
	@Override
	public void onLoadMore() {
		// Keeps the current LAST_ID and mStart so the response is appended as the next page.
		if(canLoad){
			requestCarData();
		}else{
			product_gridview.stopRefresh();
			product_gridview.stopLoadMore();
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		resetSrcoll();
	}
	private void requestCarData() {
		// Captured per request and compared with mRequestSeq in both callbacks, so a reply to an
		// older refresh or filter cannot overwrite a newer one.
		final int seq = ++mRequestSeq;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("access_token", AppController.getInstance().getAccess_token());
		params.put("uq_code", AppController.getInstance().getUqcode());
		params.put("last_id", LAST_ID);
		params.put("page_size", PAGE_SIZE+"");
		params.put("type_id",  TYPE_ID+"");
		params.put("score_id",  SCORE_ID+"");
		
		String PATH = "https://api.demoapp.example/product/main";
		JsonObjectPostRequest req = new JsonObjectPostRequest(getActivity(), PATH, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				CommonUtil.log(1, TAG, response.toString());
				try {
					int errcode = response.optInt("errcode");
					if(errcode ==0  ){
						if(seq != mRequestSeq){
							return;
						}
						JSONObject object = response.optJSONObject("data");
						LAST_ID = object.optString("last_id");
						Object listData = object.opt("list");
						// Only the first successful page fills the option lists of both filter
						// dialogs.
						if(isF){
							JSONArray typeArr = object.optJSONArray("type");
							ArrayList<PucCategory> pucCategories = PucCategory.parseArrayDatas(typeArr );
							miliStrings.clear();
							miliStrings.addAll(pucCategories);
							carMiliSpinnerNameAdapter.notifyDataSetChanged();
						
							JSONArray typeArrw = object.optJSONArray("score");
							ArrayList<PucCategory> pucCategoriesw = PucCategory.parseArrayDatas(typeArrw );
							miliStringsfw.clear();
							miliStringsfw.addAll(pucCategoriesw);
							fwSpinnerNameAdapter.notifyDataSetChanged();
							isF = false;
						}
						ArrayList<ProductInfo> datas = ProductInfo.parseBannerDatas(listData );
						// With PAGE_SIZE 10: a refresh returning 10 gives mStart 10, equal to
						// index, so the list is cleared and the state is 1; a load-more returning
						// 10 gives mStart 20 and state 2; one returning 4 gives 24 and state 3; a
						// refresh returning 6 first gets state 1 and the check below turns it into
						// 4, since 6 < 10.
						int index = datas.size();
						mStart+=index;
						if(mStart == index){//重新刷新
							orderInfos.clear();
							mLoadState = 1;
						}else {
							if(index == PAGE_SIZE){
								mLoadState = 2;
							}else{
								mLoadState = 3;
							}
						}
						// Fewer than one page in total means nothing more can be loaded, and this
						// overrides the states chosen above.
						if(mStart<PAGE_SIZE){
							mLoadState = 4;
						}
						// An empty page adds nothing; after a refresh the list was already
						// cleared, so the empty text is shown.
						if(datas.size()>0){
							orderInfos.addAll(datas);
							adapter.notifyDataSetChanged();
							car_list_null.setVisibility(View.GONE);
						}else{
							car_list_null.setVisibility(View.VISIBLE);
						}
						loadingResult(mLoadState);
					}else{
						dealVolleyFailRequest(response);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Reached on every path except the stale-response return, dismissing the dialog
				// that initView showed.
				hideDialog();
			}},  
				new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
						if(seq != mRequestSeq){
							return;
						}
						loadingResult(-1);
						hideDialog();
					}},params);
		AppController.getInstance().addToRequestQueue(req,TAG + "getPhoneVcodeRequest");
	}
	/**
	 * Applies a paging outcome to the list's refresh and load-more controls, then updates the
	 * empty view and sets canLoad back to true.
	 */
	protected void loadingResult(int mLoadState) {
		switch (mLoadState) {
		case -1:
			product_gridview.setPullLoadEnable(false);
			product_gridview.stopRefresh();
			product_gridview.stopLoadMore();
			if (adapter.getCount() < 1) {
				mLoadErrorView.setVisibility(View.VISIBLE);
			}
			break;
		case 1:
			product_gridview.stopRefresh();
			product_gridview.stopLoadMore();
			mLoadErrorView.setVisibility(View.GONE);
			mLoadingView.setVisibility(View.GONE);
			product_gridview.setPullLoadEnable(true);
			break;
		case 2:
			product_gridview.setPullLoadEnable(true);
			product_gridview.stopLoadMore();
			break;
		case 3:// 加载更多来的数据不足每页条数，隐藏加载按钮
			product_gridview.stopLoadMore();
			product_gridview.setPullLoadEnable(false);
			break;
		// Fewer than one page overall: no further pages, so load-more is turned off and both
		// indicators stop.
		case 4:
			product_gridview.stopLoadMore();
			product_gridview.stopRefresh();
			product_gridview.setPullLoadEnable(false);
			mLoadErrorView.setVisibility(View.GONE);
			mLoadingView.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		if (-1== mLoadState) {
			mLoadErrorView.setVisibility(View.GONE);
		}
		canShowEmptyView();
		canLoad = true;
	}

	/**
	 * Switches between the list and the empty text by adapter count; an empty list also resets
	 * LAST_ID, so the next request starts from the first page.
	 */
	private void canShowEmptyView(){
		if(adapter.getCount()>0){
			mLoadErrorView.setVisibility(View.GONE);
			mLoadingView.setVisibility(View.GONE);
			product_gridview.setVisibility(View.VISIBLE);
			list_pre.setVisibility(View.VISIBLE);
			mEmpty.setVisibility(View.GONE);
			car_list_null.setVisibility(View.GONE);
		}else{
			LAST_ID= "0";
			list_pre.setVisibility(View.GONE);
			car_list_null.setVisibility(View.VISIBLE);
		}
	}
	ProductTypeFwAdapter carMiliSpinnerNameAdapter;
	ProductTypeFwAdapter fwSpinnerNameAdapter;
	/**
	 * Both dialogs are built on the first tap and then reused; they share one layout and differ
	 * only in their adapter and in the filter field they set.
	 */
	Dialog dialog = null;
	ArrayList<PucCategory> miliStringsfw = new ArrayList<PucCategory>();
	Dialog dialogFW = null;
	ArrayList<PucCategory> miliStrings = new ArrayList<PucCategory>();
	/**
	 * 初始化下拉款
	 */
	protected void initCategoryDialog() {
		// Built once; later taps only toggle whether it is showing.
		if (dialog == null) {
			dialog = new Dialog(getActivity());
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			View contentView = LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.adapter_epayhistory_popu_list, null);
			ListView listView = (ListView) contentView.findViewById(R.id.epay_history_pop_list);
			listView.setAdapter(carMiliSpinnerNameAdapter);
			dialog.setContentView(contentView);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					PucCategory category = (PucCategory)carMiliSpinnerNameAdapter.getItem(position);
					if(category != null){
						category_text.setText(category.getTname());
						// Sets the type filter, after which onRefresh resets paging and reloads
						// with it.
						TYPE_ID = category.getId();
						onRefresh();
					}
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
	/**
	 * 初始化积分下拉款
	 */
	protected void initCategoryFwDialog() {
		if (dialogFW == null) {
			dialogFW = new Dialog(getActivity());
			dialogFW.requestWindowFeature(Window.FEATURE_NO_TITLE);
			View contentView = LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.adapter_epayhistory_popu_list, null);
			ListView listView = (ListView) contentView.findViewById(R.id.epay_history_pop_list);
			listView.setAdapter(fwSpinnerNameAdapter);
			dialogFW.setContentView(contentView);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					PucCategory category = (PucCategory)fwSpinnerNameAdapter.getItem(position);
					if(category != null){
						category_wf.setText(category.getSname());
						// The score dialog takes its label from getSname and its id from
						// getScore_id, unlike the type dialog.
						SCORE_ID = category.getScore_id();
						onRefresh();
					}
					dialogFW.cancel();
				}
			});
		}
		if (dialogFW.isShowing()) {
			dialogFW.cancel();
		} else {
			dialogFW.show();
		}
	}
	
}
