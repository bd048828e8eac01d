/*
 * Shows a pull-to-refresh list of products fetched page by page from a product endpoint, filtered
 * by a type id and a score id that the user picks from two dialogs. initView wires the views and
 * adapters and fires the first requestCarData. Each response appends rows, fills the two filter
 * lists on the first success only, and hands a load state to loadingResult, which adjusts the list
 * footer, the loading view and the error view. The canLoad flag, LAST_ID and mStart are shared by
 * refresh, load-more and filter selection, so a new request only starts once the previous one has
 * finished. When an opened product page returns RESULT_OK, the user profile is fetched again and
 * the score label is redrawn.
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

public class Tab3Fragment_bak extends BasicTrackFragment implements View.OnClickListener, XListView.IXListViewListener {
	private static final String TAG = "Tab3Fragment";
	XListView product_gridview;
	TextView my_sroce;
	TextView category_text;
	TextView category_wf;
	TextView car_list_null;
	LinearLayout mLoadErrorView;
	LinearLayout mEmpty;
	LinearLayout mLoadingView;
	
	ProductInfoListAdapter adapter;
	/**
	 * Backing list for the product adapter; it is cleared only when a response turns out to be the
	 * first page after a refresh, otherwise new pages are appended.
	 */
	ArrayList<ProductInfo> orderInfos=new ArrayList<>();
	FrameLayout list_pre;
	RelativeLayout category_pre;
	RelativeLayout category_wf_pre;
	// 分类列表只在第一次请求时加载
	private boolean isF = true;
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Runs before super because onCreateView has already returned by now, so getView() can be
		// searched for child views.
		initView();
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mView= inflater.inflate(R.layout.activity_tab3bak_list, container, false);
		return mView;
	}

	private void initView() {
		View mRootView = getView();
		adapter=new ProductInfoListAdapter(getActivity(), orderInfos);
		product_gridview = (XListView) mRootView.findViewById(R.id.product_gridview);
		product_gridview.setAdapter(adapter);
		my_sroce= (TextView) mRootView.findViewById(R.id.my_sroce);
		category_text= (TextView) mRootView.findViewById(R.id.category_name);
		category_wf= (TextView) mRootView.findViewById(R.id.category_wf);
		car_list_null= (TextView) mRootView.findViewById(R.id.car_list_null);
		list_pre= (FrameLayout) mRootView.findViewById(R.id.list_pre);
		mLoadingView = (LinearLayout) mRootView.findViewById(R.id.loadinglayout);
		mLoadingView.setVisibility(View.VISIBLE);
		mLoadErrorView = (LinearLayout) mRootView.findViewById(R.id.loading_error);
		mEmpty = (LinearLayout) mRootView.findViewById(R.id.empytlayout);
		category_pre= (RelativeLayout) mRootView.findViewById(R.id.category_pre);
		category_pre.setOnClickListener(this);
		category_wf_pre= (RelativeLayout) mRootView.findViewById(R.id.category_wf_pre);
		// Both filter adapters must exist before requestCarData is called, since its first
		// response refills their lists and notifies them.
		carMiliSpinnerNameAdapter=new ProductTypeFwAdapter(getActivity(), miliStrings,0);
		fwSpinnerNameAdapter=new ProductTypeFwAdapter(getActivity(), miliStringsfw,1);
		category_wf_pre.setOnClickListener(this);
		product_gridview.setXListViewListener(this);
		product_gridview.setPullLoadEnable(false);
		product_gridview.setCacheColorHint(0);
		product_gridview.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
				// The adapter item is taken one position before the clicked row; a null item makes
				// the click do nothing.
				ProductInfo orderInfo=(ProductInfo) adapter.getItem(position - 1);
				if(orderInfo!=null) {
					Intent intent = new Intent(getActivity(), AboutMeActivity.class);
					intent.putExtra("data", 9);
					String url = orderInfo.getUrl();
					// An empty product url is replaced by a fixed page address, so the opened
					// activity always gets a url extra.
					if(CommonUtil.isEmpty(url))
						url = "http://m.sample.example/about";
					intent.putExtra("url",url);
					// Request code 1; onActivityResult does not check it and reacts to any
					// RESULT_OK.
					startActivityForResult(intent, 1);
				}
			}
		});

		canLoad = true;
		resetSrcoll();
		requestCarData();
		// The cast assumes the host activity is a FrameworkActivity; hideDialog closes this
		// loading dialog at the end of either response path of requestCarData.
		FrameworkActivity basicActivity = (FrameworkActivity) getActivity();
		if(basicActivity!=null)
			basicActivity.showLoadingDialog();
	}

	public void hideDialog() {
		FrameworkActivity basicActivity = (FrameworkActivity) getActivity();
		if(basicActivity!=null)
			basicActivity.hideDialog();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK reloads the user profile; any other result leaves the score label as it
		// is.
		if(resultCode==Activity.RESULT_OK)
			reGetUinfo();
	}

	/**
	 * Posts the access token and unique code to the user endpoint; a failed request produces no
	 * visible change because the error listener is empty.
	 */
	private void reGetUinfo() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("access_token", AppController.getInstance().getAccess_token());
		params.put("uq_code", AppController.getInstance().getUqcode());
		String PATH="https://api.sample.example/user/get";
		JsonObjectPostRequest req = new JsonObjectPostRequest(getActivity(), PATH,
				new Listener_Info(),
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) { 
				}
		}, params);
		AppController.getInstance().addToRequestQueue(req, TAG+"getPhoneVcodeRequest");
	}
	/**
	 * Copies the profile fields of a successful response into the shared ModelUser, stores it in
	 * Data and in preferences, then refreshes the score label.
	 */
	class Listener_Info implements Response.Listener<JSONObject> {

		@Override
		public void onResponse(JSONObject response) {
			CommonUtil.log(1, TAG, response.toString());
			try {
				int errcode=response.optInt("errcode");
				if(errcode==0){
					JSONObject object=response.optJSONObject("data");

					ModelUser modelUser=Data.getUserData();
					String name=object.optString("name");
					modelUser.setName(name);
					// Role strings map to etype as UNKNOWN 0, SIJI 1, CHESIJI 2, CHEZHU 3; any
					// other string, including a missing role read as empty, keeps 0.
					int eType=0;
					String role=object.optString("role");
					if(role.equals("UNKNOWN")){
						eType=0;
					}else if(role.equals("SIJI")){
						eType=1;
					}else if(role.equals("CHESIJI")){
						eType=2;
					}else if(role.equals("CHEZHU")){
						eType=3;
					}
					modelUser.setEtype(eType);
					modelUser.setRole(role);
					String mobile=object.optString("mobile");
					modelUser.setMobile(mobile);
					String my_balance=object.optString("my_balance");
					modelUser.setMy_balance(my_balance);
					String team_balance=object.optString("team_balance");
					modelUser.setTeam_balance(team_balance);
					String score=object.optString("score");
					modelUser.setScore(score);
					String is_safe_set=object.optString("is_safe_set");
					// Only the string "1" counts as set; the safe question is stored only when the
					// key is present, so otherwise a previously stored question stays.
					if(is_safe_set.equals("1")){
						PreferenceUitl.setSharedPreBoolean(context, "hascustompass", true);
						if(object.has("safe_question")){
							String safeQ= object.optString("safe_question");
							PreferenceUitl.setSharedPre(context, "safe_question", safeQ);
						}
					}else{
						PreferenceUitl.setSharedPreBoolean(context, "hascustompass", false);
					}
					String identity=object.optString("identity");
					modelUser.setIdentity(identity);
					String driving=object.optString("driving");
					modelUser.setDriving(driving);
					int is_verify=object.optInt("is_verify");
					modelUser.setIs_verify(is_verify);
					int verify_score=object.optInt("verify_score");
					modelUser.setVerify_score(verify_score);
					// Data is updated before the preferences are saved, so the resetSrcoll call
					// right after reads the new score.
					Data.setUserData(modelUser);
					ModelUserInfo.savePreferentceUser(context, modelUser);
					resetSrcoll();
				}else{ 
					// A nonzero errcode goes to dealVolleyFailRequest; exceptions, such as a
					// missing data object, are only printed.
					dealVolleyFailRequest(response);
				} 
			} catch (Exception e) {
				 e.printStackTrace();
			}
		}
	}
	/**
	 * Reads the score from the shared user model; nothing changes when no user is stored or the
	 * view is not yet bound.
	 */
	private void resetSrcoll() {
		ModelUser user=Data.getUserData();
		if(user!=null)
		{
			String text=user.getScore();
			if(my_sroce!=null)
			my_sroce.setText(text);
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
		// Refresh restarts paging from last id "0" and offset 0; while a request is in flight the
		// pull gesture is just closed instead.
		if (canLoad) {
			LAST_ID="0";
			mStart=0;
			requestCarData();
		} else {
			product_gridview.stopRefresh();
			product_gridview.stopLoadMore();
		}
		
	}
	@Override
	public void onLoadMore() {
		// Load-more keeps the LAST_ID returned by the previous page, so the server continues after
		// it.
		if (canLoad) {
			requestCarData();
		} else { 
			product_gridview.stopRefresh();
			product_gridview.stopLoadMore();
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		resetSrcoll();
	}
	/**
	 * False between sending a product request and handling its result, which blocks overlapping
	 * refresh, load-more or filter requests.
	 */
	boolean canLoad=false;
	/*请求获取数据*/
	private void requestCarData() {
		canLoad = false;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("access_token", AppController.getInstance().getAccess_token());
		params.put("uq_code", AppController.getInstance().getUqcode());
		params.put("last_id", LAST_ID);
		params.put("page_size", "" + PAGE_SIZE);
		params.put("type_id", "" + TYPE_ID);
		params.put("score_id", "" + SCORE_ID);
		String PATH="https://api.sample.example/product/main";
		JsonObjectPostRequest req = new JsonObjectPostRequest(getActivity(), PATH,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						CommonUtil.log(1, TAG, response.toString());
						try {
							int errcode=response.optInt("errcode");
							if(errcode==0){
								JSONObject object=response.optJSONObject("data");
								// The server's last_id becomes the cursor for the next load-more
								// request.
								LAST_ID=object.optString("last_id");
								Object listObj = object.opt("list");
								// The type and score filter lists come from the first successful
								// response only; isF then stays false for the fragment's life.
								if(isF){
									JSONArray typeArr=object.optJSONArray("type");
									 ArrayList<PucCategory> pucCategories=PucCategory.parseArrayDatas(typeArr);
									 miliStrings.clear();
									 miliStrings.addAll(pucCategories);
									 carMiliSpinnerNameAdapter.notifyDataSetChanged();
									 JSONArray typeArrw=object.optJSONArray("score");
									 ArrayList<PucCategory> pucCategoriesw=PucCategory.parseArrayDatas(typeArrw);
									 miliStringsfw.clear();
									 miliStringsfw.addAll(pucCategoriesw);
									 fwSpinnerNameAdapter.notifyDataSetChanged();
									 isF=false;
								}
								
								// mStart counts rows received since the last refresh, so it equals
								// this page's size only on the first page.
								ArrayList<ProductInfo> datas = ProductInfo.parseBannerDatas(listObj);
								int index = datas.size();
								mStart += index;
								// Example with PAGE_SIZE 10: a first page of 10 gives mStart 10,
								// equal to index, so REFRESH and the old rows are cleared; a
								// second page of 10 gives mStart 20 and HAS_MORE; a third page of
								// 4 gives mStart 24 and NOT_HAS_MORE.
								if (mStart == index) {
									orderInfos.clear();
									mLoadState = LoadState_REFRESH;
								} else if (index == PAGE_SIZE) {
									mLoadState = LoadState_LOADING_HAS_MORE;
								} else {
									mLoadState = LoadState_LOADING_NOT_HAS_MORE;
								}
								// Overrides the choice above when the total is under one page: a
								// first page of 6 rows gives mStart 6, and an empty first page
								// gives 0, both ending as NOT_HAS_MORE_INIT with pull-to-load
								// turned off.
								if (mStart < PAGE_SIZE) {
									mLoadState = LoadState_LOADING_NOT_HAS_MORE_INIT;
								}
								// An empty page adds nothing and shows the empty-list text;
								// canShowEmptyView later hides that text again if the adapter
								// still holds rows.
								if (datas.size() > 0) {
									orderInfos.addAll(datas);
									adapter.notifyDataSetChanged();
									car_list_null.setVisibility(View.GONE);
								}else{
									car_list_null.setVisibility(View.VISIBLE);
								}
								loadingResult(mLoadState);
							}else {
								dealVolleyFailRequest(response);
								// On an error code loadingResult is not called, so canLoad is
								// released here to allow the next request.
								canLoad = true;
							}  
						} catch (Exception e) {
							 e.printStackTrace();
							 loadingResult(LoadState_ERROR);
						}
						// Placed after the try block so the loading dialog is closed for every
						// response, including ones whose parsing threw.
						hideDialog();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
						loadingResult(LoadState_ERROR);
						hideDialog();
					}
		}, params);
		AppController.getInstance().addToRequestQueue(req, TAG+"getPhoneVcodeRequest");
	}
	/**
	 * Running count of rows loaded since the last refresh; onRefresh resets it to 0.
	 */
	public int mStart = 0;
	/**
	 * 当前加载状态
	 */
	int mLoadState = 0;
	/**
	 * 数据加载失败
	 */
	private static final int LoadState_ERROR = -1;
	/**
	 * 新刷新
	 */
	private static final int LoadState_REFRESH = 1;
	/**
	 * 有更多可自动加载
	 */
	private static final int LoadState_LOADING_HAS_MORE = 2;
	/**
	 * 已经没有更多
	 */
	private static final int LoadState_LOADING_NOT_HAS_MORE = 3;
	// 已加载完所有数据
	private static final int LoadState_LOADING_NOT_HAS_MORE_INIT = 4;
	/**
	 * @see {@link #LoadState_REFRESH}
	 * @see {@link #LoadState_LOADING_HAS_MORE}
	 * @see {@link #LoadState_LOADING_NOT_HAS_MORE}
	 */
	protected void loadingResult(int state) {
		// Each state stops the matching pull animations and decides whether pull-to-load stays on;
		// only REFRESH and HAS_MORE enable it.
		switch (state) {
		case LoadState_ERROR:
			product_gridview.setPullLoadEnable(false);
			mLoadingView.setVisibility(View.GONE);
			product_gridview.stopRefresh();
			product_gridview.stopLoadMore();
			/**
			 * 列表为空时才显示加载失败
			 */
			if (adapter.getCount() < 1) {
				mLoadErrorView.setVisibility(View.VISIBLE);
			}
			break;
		case LoadState_LOADING_NOT_HAS_MORE_INIT:
			product_gridview.stopLoadMore();
			product_gridview.stopRefresh();
			product_gridview.setPullLoadEnable(false);
			mLoadErrorView.setVisibility(View.GONE);
			mLoadingView.setVisibility(View.GONE);
			break;
		case LoadState_REFRESH:
			product_gridview.stopRefresh();
			product_gridview.stopLoadMore();
			mLoadErrorView.setVisibility(View.GONE);
			mLoadingView.setVisibility(View.GONE);
			product_gridview.setPullLoadEnable(true);
			break;
		case LoadState_LOADING_HAS_MORE:
			product_gridview.setPullLoadEnable(true);
			product_gridview.stopLoadMore();
			break;
		case LoadState_LOADING_NOT_HAS_MORE:
			product_gridview.stopLoadMore();
			product_gridview.setPullLoadEnable(false);
			break;
		default:
			break;
		}
		if (LoadState_ERROR == state) {
			mLoadErrorView.setVisibility(View.GONE);
		}
		// After the state switch, visibility is settled by whether the adapter holds rows, and
		// canLoad is then released for the next request.
		canShowEmptyView();
		canLoad = true;
	}
	/**
	 * Chooses between the list and the empty-text view by the adapter's row count.
	 */
	private void canShowEmptyView() {
		if (adapter.getCount() > 0) {
			mLoadErrorView.setVisibility(View.GONE);
			mLoadingView.setVisibility(View.GONE);
			product_gridview.setVisibility(View.VISIBLE);
			list_pre.setVisibility(View.VISIBLE);
			mEmpty.setVisibility(View.GONE);
			car_list_null.setVisibility(View.GONE);
		} else {
			// With no rows, the cursor is reset so the next load-more or refresh starts from the
			// first page.
			LAST_ID="0";
			list_pre.setVisibility(View.GONE);
			car_list_null.setVisibility(View.VISIBLE);
		}
	}
	private String LAST_ID="0";
	/**
	 * Also the threshold that tells a full page, after which more may follow, from a short last
	 * page.
	 */
	private int PAGE_SIZE=10;//取回数据最大条数
	/**
	 * An empty string means no filter; it is sent to the server as it stands.
	 */
	private String TYPE_ID="";//类型筛选ID
	private String SCORE_ID="";//积分筛选ID
	/**
	 * The type adapter shows miliStrings and the score adapter shows miliStringsfw; initView
	 * builds them with modes 0 and 1.
	 */
	ProductTypeFwAdapter carMiliSpinnerNameAdapter;
	ProductTypeFwAdapter fwSpinnerNameAdapter;
	Dialog dialog=null;
	ArrayList<PucCategory> miliStringsfw=new ArrayList<>();
	/**
	 * Builds the type dialog once and reuses it; each call toggles between showing and cancelling
	 * it.
	 */
	protected void initCategoryDialog() {
		if (dialog == null) {
			dialog = new Dialog(getActivity());
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			LayoutInflater inflater = LayoutInflater.from(getActivity().getApplicationContext());
			View contentView = inflater.inflate(R.layout.adapter_epayhistory_popu_list, null);
			ListView listView = (ListView) contentView
					.findViewById(R.id.epay_history_pop_list);
			listView.setAdapter(carMiliSpinnerNameAdapter);
			dialog.setContentView(contentView);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Picking a type stores its id as TYPE_ID, shows its name and reloads from the
					// first page through onRefresh, which does nothing while a request is still in
					// flight.
					PucCategory pucCategory = (PucCategory) carMiliSpinnerNameAdapter.getItem(position);
					if(pucCategory!=null){
						category_text.setText(pucCategory.getTname());
						TYPE_ID=pucCategory.getId();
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
	 * Same build-once, toggle-on-each-call pattern as initCategoryDialog, for the score list.
	 */
	protected void initCategoryFwDialog() {
		if (dialogFW == null) {
			dialogFW = new Dialog(getActivity());
			dialogFW.requestWindowFeature(Window.FEATURE_NO_TITLE);
			LayoutInflater inflater = LayoutInflater.from(getActivity().getApplicationContext());
			View contentView = inflater.inflate(R.layout.adapter_epayhistory_popu_list, null);
			ListView listView = (ListView) contentView
					.findViewById(R.id.epay_history_pop_list);
			listView.setAdapter(fwSpinnerNameAdapter);
			dialogFW.setContentView(contentView);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					PucCategory pucCategory = (PucCategory) fwSpinnerNameAdapter.getItem(position);
					if(pucCategory!=null){
						category_wf.setText(pucCategory.getSname());
						// Score entries supply their name and id through getSname and getScore_id,
						// while type entries use getTname and getId.
						SCORE_ID=pucCategory.getScore_id();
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
	Dialog dialogFW=null;
	ArrayList<PucCategory> miliStrings=new ArrayList<>();
}
