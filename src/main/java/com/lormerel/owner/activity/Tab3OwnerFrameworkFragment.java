/*
 * Lists the owner's cars in a pull-to-refresh list, paged with the same cursor scheme as the
 * drivers tab. reuestMyCar posts LAST_ID and PAGE_SIZE, appends the parsed cars to carInfos, and
 * passes a load state to loadingResult, which updates the list and panels and reopens canLoad.
 * initView leaves canLoad closed; onResume opens it after cancelling any pending request, so each
 * resume restarts from the first page. Tapping a row opens CarDetailActivity with that car.
 */
package com.lormerel.owner.activity;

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
import com.lormerel.activity.CarDetailActivity;
import com.lormerel.adapter.CarOwnerListAdapter;
import com.lormerel.bean.CarInfo;
import com.lormerel.common.BasicTrackFragment;
import com.lormerel.listner.CarInfoListner;
import com.lormerel.net.JsonObjectPostRequest;
import com.lormerel.tools.CommonUtil;
import com.lormerel.view.pulltorefresh.PLA_AdapterView;
import com.lormerel.view.pulltorefresh.XListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class Tab3OwnerFrameworkFragment extends BasicTrackFragment implements
		View.OnClickListener, CarInfoListner, XListView.IXListViewListener {
	private static final String TAG = "Tab3OwnerFrameworkFragment";
	private XListView listView;
	CarOwnerListAdapter adapter;
	TextView car_list_null;
	FrameLayout list_pre;
	LinearLayout mLoadingView;// 加载视图，为线性布局实现；
	LinearLayout mEmpty;// 结果为空；
	LinearLayout mLoadErrorView;// 加载失败后显示的视图；
	/**
	 * Stays false until the first onResume; after that it is false only while a request is in
	 * flight.
	 */
	boolean canLoad = false;

	/**
	 * Backing list shared with the adapter. The response listener reaches it through the
	 * outer-class reference because its local list of parsed cars has the same name.
	 */
	ArrayList<CarInfo> carInfos = new ArrayList<CarInfo>();

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		initView();
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.activity_tab3_owner, container, false);
		return mView;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {

		super.onHiddenChanged(hidden);
		CommonUtil.log(1,"111","onHiddenChanged");
	}

	@Override
	public void onResume() {
        CommonUtil.log(1,"111","onResume");
		try {
			// Volley does not deliver a response for a cancelled request, so an older page cannot
			// be mixed into the fresh first page. Forcing canLoad open then lets the new request
			// go out without waiting.
			if (mPendingReq != null) {
				mPendingReq.cancel();
			}
			this.LAST_ID = "0";
			canLoad = true;
			this.mStart = 0;
			reuestMyCar();

		} catch (Throwable e) {
			e.printStackTrace();
		}
		super.onResume();
	}

	private void initView() {
		View view = getView();
		car_list_null = (TextView) view.findViewById(R.id.car_list_null);
		listView = (XListView) view.findViewById(R.id.car_list);
		adapter = new CarOwnerListAdapter(getActivity(), carInfos, this);
		listView.setAdapter(adapter);
		list_pre = (FrameLayout) view.findViewById(R.id.list_pre);
		// 界面载入前的显示
		mLoadingView = (LinearLayout) view.findViewById(R.id.loadinglayout);
		mLoadingView.setVisibility(View.VISIBLE);
		// 加载失败
		mLoadErrorView = (LinearLayout) view.findViewById(R.id.loading_error);
		// 加载结果为空
		mEmpty = (LinearLayout) view.findViewById(R.id.empytlayout);

		listView.setXListViewListener(this);
		listView.setPullLoadEnable(false);
		listView.setCacheColorHint(0);
		listView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view,
									int position, long id) {
				// The click position is shifted down by one before the lookup, so position 1 opens
				// the first car.
				CarInfo carInfo = (CarInfo) adapter.getItem(position - 1);
				if (carInfo != null) {
					Intent intent = new Intent(getActivity(),
							CarDetailActivity.class);
					intent.putExtra("data", carInfo);
					startActivity(intent);
				}
			}
		});
	}

	private int PAGE_SIZE = 10;
	private String LAST_ID = "0";
	public int mStart = 0;
	/**
	 * The most recent list request, kept so onResume can cancel it.
	 */
	private JsonObjectPostRequest mPendingReq;

	public void reuestMyCar() {
		if (canLoad) {
			canLoad = false;
			String PATH = "https://api.fleet-service.example/car/my";
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("access_token", AppController.getInstance().getAccess_token());
			params.put("last_id",LAST_ID);
			params.put("page_size",PAGE_SIZE + "");
			params.put("uq_code", AppController.getInstance().getUqcode());
			JsonObjectPostRequest req = new JsonObjectPostRequest(getActivity(), PATH,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							try {
								CommonUtil.log(1, "data", response.toString());
								int errcode = response.optInt("errcode");
								if (errcode == 0) {
									JSONObject object = response.optJSONObject("data");
									// The returned last_id becomes the cursor for the next
									// onLoadMore.
									LAST_ID = object.optString("last_id");
									Object mycarObj = object.opt("cars");
									ArrayList<CarInfo> carInfos = CarInfo
											.parseArrays(mycarObj);
									// A null parse result skips the list update and is reported as
									// state 4, which stops the refresh and disables load-more.
									if (carInfos != null) {
										int index = carInfos.size();
										mStart += index;
										// True only when mStart was 0 before, i.e. a first page.
										// For example, a refresh returning 10 rows moves mStart
										// from 0 to 10, clears the list and gives state 1; a later
										// page of 6 rows makes mStart 16 and gives state 3.
										if (mStart == index) {
											// first page
											Tab3OwnerFrameworkFragment.this.carInfos.clear();
											mLoadState = 1;
										} else {
											if (index == PAGE_SIZE) {
												// more pages may follow
												mLoadState = 2;
											} else {
												// everything loaded
												mLoadState = 3;
											}
										}
										// A first page shorter than PAGE_SIZE, including an empty
										// one, disables load-more as state 4.
										if (mStart < PAGE_SIZE) {
											mLoadState = 4;
										}
										if (carInfos.size() > 0) {
											Tab3OwnerFrameworkFragment.this.carInfos.addAll(carInfos);
											adapter.notifyDataSetChanged();
										}
									} else {
										mLoadState = 4;
									}
									loadingResult(mLoadState);
								} else {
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
			// Stored after the request is built so a later onResume can cancel it.
			mPendingReq = req;

			AppController.getInstance().addToRequestQueue(req,
					TAG + "requestCarData");
		}
	}

	@Override
	public void updateCarListner(int postion) {
	}

	@Override
	public void deleteCarListner(int postion) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			default:
				break;
		}

	}

	@Override
	public void onRefresh() {
		// Ignored while a request is in flight. Otherwise it resets the cursor so the response
		// replaces the current rows.
		if (canLoad) {
			this.LAST_ID = "0";
			this.mStart = 0;
			reuestMyCar();
		}
	}

	@Override
	public void onLoadMore() {
		// Continues from LAST_ID and appends the response after the current rows.
		if (canLoad) {
			reuestMyCar();
		}
	}

	int mLoadState = 0;

	/**
	 * Same states as the drivers tab: -1 failure, 1 first full page, 2 another full page, 3 short
	 * final page, 4 short first page. Every response or failure path ends here and reopens
	 * canLoad.
	 */
	protected void loadingResult(int state) {
		switch (state) {
			case -1:
				listView.setPullLoadEnable(false);
				// 加载失败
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
			default:
		}
		// Runs after the switch, so on a failure the error view ends up hidden and
		// canShowEmptyView decides what is shown.
		if (-1 == state) {
			mLoadErrorView.setVisibility(View.GONE);
		}
		canShowEmptyView();
		canLoad = true;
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
			// With no cars, the cursor returns to "0" and car_list_null replaces the list
			// container.
			LAST_ID = "0";
			list_pre.setVisibility(View.GONE);
			car_list_null.setVisibility(View.VISIBLE);
		}
	}

}
