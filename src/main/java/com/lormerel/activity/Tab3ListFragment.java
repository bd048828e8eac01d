/*
 * Shows a grid of products loaded from the product-list endpoint, plus the cached user's score,
 * and opens AboutMeActivity with a product's URL when it is tapped. onActivityCreated calls
 * initView, which binds the views, puts the adapter over orderInfos, shows the score, sends the
 * list request and raises the host's loading dialog. The list response updates the adapter,
 * toggles the empty and list views, and always hides the dialog. When the opened page returns
 * RESULT_OK, the profile is fetched again, written to Data and preferences, and the score label is
 * refreshed. Showing the tab again refetches the list, and onResume re-reads the score.
 */
package com.lormerel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lormerel.AppController;
import com.lormerel.Data;
import com.lormerel.R;
import com.lormerel.adapter.ProductInfoListAdapter;
import com.lormerel.bean.ModelUser;
import com.lormerel.bean.ModelUserInfo;
import com.lormerel.bean.ProductInfo;
import com.lormerel.common.BasicTrackFragment;
import com.lormerel.net.JsonObjectPostRequest;
import com.lormerel.tools.CommonUtil;
import com.lormerel.tools.PreferenceUitl;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class Tab3ListFragment extends BasicTrackFragment implements View.OnClickListener {

	private static final String TAG = "Tab3Fragment";
	GridView product_gridview;

	ProductInfoListAdapter adapter;
	/**
	 * The adapter is built over this list in initView, and later results reach it through
	 * adapter.update rather than through this field.
	 */
	ArrayList<ProductInfo> orderInfos = new ArrayList<ProductInfo>();
	TextView car_list_null;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Runs before super, and relies on getView() already returning the view inflated in
		// onCreateView.
		initView();
		super.onActivityCreated(savedInstanceState);
	}
		
	LinearLayout mLoadingView ,mLoadErrorView ,mEmpty;

	FrameLayout list_pre;

	private void initView() {
		View mRootView = getView();

		adapter = new ProductInfoListAdapter(getActivity(), orderInfos);

		product_gridview = (GridView) mRootView.findViewById(R.id.product_gridview);
		product_gridview.setAdapter(adapter);
		my_sroce=(TextView) mRootView.findViewById(R.id.my_sroce);
		car_list_null = (TextView) mRootView.findViewById(R.id.car_list_null);
		list_pre=(FrameLayout) mRootView.findViewById(R.id.list_pre);
		
		mLoadingView = (LinearLayout) mRootView.findViewById(R.id.loadinglayout);
		// The loading layout stays visible until canShowEmptyView finds at least one item in the
		// adapter.
		mLoadingView.setVisibility(View.VISIBLE);
		mLoadErrorView = (LinearLayout) mRootView.findViewById(R.id.loading_error);
		mEmpty = (LinearLayout) mRootView.findViewById(R.id.empytlayout);
		
		product_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Items come from the adapter, so a null getItem result skips navigation.
				ProductInfo orderInfo = (ProductInfo) adapter.getItem(position);
				if (orderInfo != null) {
					Intent intent = new Intent(getActivity(), AboutMeActivity.class);
					// AboutMeActivity receives the integer 9 under "data" and the page address
					// under "url". Request code 1 is sent, but onActivityResult checks only
					// resultCode.
					intent.putExtra("data", 9);
					String url = orderInfo.getUrl();
					// A null or empty product URL falls back to one fixed default page.
					if(CommonUtil.isEmpty(url)){
						url = "http://m.shop.example/about";
					}
					intent.putExtra("url",url);
					startActivityForResult(intent, 1);
				}
			}
		});
		// The score is shown from the cached user straight away, while the list arrives
		// asynchronously.
		resetSrcoll();
		requestCarData();

		// The dialog is raised after the request is queued, and both response paths close it
		// through hideDialog. The cast requires the host to be a FrameworkActivity.
		FrameworkActivity basicActivity = ((FrameworkActivity) getActivity());
		if(basicActivity!=null)
		{
			basicActivity.showLoadingDialog();
		}
	
	}

	public void hideDialog() {
		FrameworkActivity basicActivity = ((FrameworkActivity) getActivity());
		if(basicActivity!=null)
		{
			basicActivity.hideDialog();
		}
	
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// -1 is Activity.RESULT_OK, so a cancelled page leaves the cached profile alone.
		if (resultCode == -1) {
			reGetUinfo();
		}
	}

	private void reGetUinfo() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("access_token", AppController.getInstance().getAccess_token());
		params.put("uq_code", AppController.getInstance().getUqcode());
		String PATH = "https://api.shop.example/user/get";
		JsonObjectPostRequest req = new JsonObjectPostRequest(getActivity(), PATH, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				CommonUtil.log(1, TAG, response.toString());
				try {
					// optInt yields 0 when "errcode" is absent, so a reply without it is handled
					// as success.
					int errcode = response.optInt("errcode");
					if (errcode == 0) {
						// If "data" is missing, object is null and the first optString throws
						// inside the try, leaving the cached user unchanged.
						JSONObject object = response.optJSONObject("data");
						int eType = 0;
						ModelUser modelUser = Data.getUserData();
						String name = object.optString("name");
						modelUser.setName(name);
						String role = object.optString("role");
						// map the server role to the local user type
						if (role.equals("UNKNOWN")) {
							// Roles that match none of the four strings keep eType 0. For example,
							// "CHEZHU" gives 3.
							eType = 0;
						} else if (role.equals("SIJI")) {
							eType = 1;
						} else if (role.equals("CHESIJI")) {
							eType = 2;
						} else if (role.equals("CHEZHU")) {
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
						// Only "1" marks a custom password. safe_question is stored only when
						// present and is otherwise left as previously saved.
						if (is_safe_set.equals("1")) {
							PreferenceUitl.setSharedPreBoolean(context, "hascustompass", true);
							if (object.has("safe_question")) {
								String safeQ = object.optString("safe_question");
								PreferenceUitl.setSharedPre(context, "safe_question", safeQ);
							}
						} else {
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
						// The edited user is put back in Data and persisted before the score label
						// is refreshed from it.
						Data.setUserData(modelUser);
						ModelUserInfo.savePreferentceUser(context, modelUser);
						resetSrcoll();
					} else {
						// A nonzero errcode is passed to the inherited dealVolleyFailRequest.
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
		// This request and the product-list request are queued under the same tag string.
		AppController.getInstance().addToRequestQueue(req, TAG + "getPhoneVcodeRequest");
	}

	/**
	 * This stays null until initView binds it, which is why resetSrcoll checks it.
	 */
	private TextView my_sroce;

	/**
	 * Copies the cached user's score string into the label. It does nothing when there is no user
	 * or the label is not bound yet.
	 */
	private void resetSrcoll() {
		ModelUser user = Data.getUserData();
		if (user != null) {
			String text = user.getScore();
			
			if(my_sroce!=null)
			{
				my_sroce.setText(text);
			}
		}
	}
	 @Override
	    public void onHiddenChanged(boolean hidden)
	    {
	        super.onHiddenChanged(hidden);
	        if(!hidden)
	        {
	        	// Refetches the list each time the tab is shown again. No dialog is raised on this
	        	// path, though hideDialog still runs on completion.
	        	requestCarData();
	        }
	    }
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout container
		View mView = inflater.inflate(R.layout.activity_tab3, container, false);
		return mView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		default:
			break;
		}
	}

	
	@Override
	public void onResume() {
		super.onResume();

		 // Re-reads the score from Data, so a change made while this fragment was paused appears
		 // on return.
		 resetSrcoll();
	}
	private void requestCarData() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("access_token", AppController.getInstance().getAccess_token());
		params.put("uq_code", AppController.getInstance().getUqcode());
		String PATH = "https://api.shop.example/product/list";
		JsonObjectPostRequest req = new JsonObjectPostRequest(getActivity(), PATH, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// Handle your response JSONObject here
				CommonUtil.log(1, TAG, response.toString());
				try {
					int errcode = response.optInt("errcode");
					if (errcode == 0) {
						JSONObject object = response.optJSONObject("data");
						// "list" is read as a plain Object and left for parseBannerDatas to
						// interpret.
						Object object2 = object.opt("list");
						ArrayList<ProductInfo> datas = ProductInfo.parseBannerDatas(object2);
						if(datas.size()>0){
							adapter.update(datas);
							car_list_null.setVisibility(View.GONE);
						}else{
							car_list_null.setVisibility(View.VISIBLE);
						}
						canShowEmptyView();
					} else {
						dealVolleyFailRequest(response);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs after success, after a nonzero errcode, and after a parse exception alike.
				hideDialog();
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
				hideDialog();
			}
		}, params);
		// add the request object to the queue to be executed
		AppController.getInstance().addToRequestQueue(req, TAG + "getPhoneVcodeRequest");
	}
	private void canShowEmptyView() {
		// Decides by the adapter's count, not by the latest response. When the count is zero, only
		// list_pre and car_list_null change, so the loading layout keeps whatever visibility it
		// had.
		if (adapter.getCount() > 0) {
			mLoadErrorView.setVisibility(View.GONE);
			mLoadingView.setVisibility(View.GONE);
			product_gridview.setVisibility(View.VISIBLE);
			list_pre.setVisibility(View.VISIBLE);
			mEmpty.setVisibility(View.GONE);
			car_list_null.setVisibility(View.GONE);

		} else {
			list_pre.setVisibility(View.GONE);
			car_list_null.setVisibility(View.VISIBLE);
		}
	}
	
	
}
