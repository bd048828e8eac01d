/*
 * Lists the owner's drivers in a pull-to-refresh list, loaded page by page with a server cursor.
 * It also shows a count from a second request on a banner that opens NewDriverActivity. initView
 * must run first: it binds the views, builds the adapter over mDriverDatas and opens canLoad,
 * which then allows only one list request in flight at a time. onResume and onRefresh reset the
 * cursor and reload from the first page, while onLoadMore continues from LAST_ID. Every response
 * or failure ends in loadingResult, which sets the list's load-more state and panels and reopens
 * canLoad. Tapping a row opens DriverDetailActivity with that driver.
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
import com.lormerel.activity.DriverDetailActivity;
import com.lormerel.activity.NewDriverActivity;
import com.lormerel.adapter.DriverAdapter;
import com.lormerel.bean.DriverData;
import com.lormerel.common.BasicTrackFragment;
import com.lormerel.net.JsonObjectPostRequest;
import com.lormerel.tools.CommonUtil;
import com.lormerel.view.pulltorefresh.PLA_AdapterView;
import com.lormerel.view.pulltorefresh.XListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class Tab2OwnerFrameworkFragment extends BasicTrackFragment implements View.OnClickListener, XListView.IXListViewListener {
	private static final String TAG = "Tab2OwnerFrameworkFragment";
	private XListView driver_list;
	DriverAdapter adapter;
	TextView driver_list_null;
	FrameLayout list_pre;
	LinearLayout mLoadingView;// 加载视图，为线性布局实现；
	LinearLayout mEmpty;// 结果为空；
	LinearLayout mLoadErrorView;// 加载失败后显示的视图；
	LinearLayout new_driver_add;
	TextView new_driver_count;
	/**
	 * Single-flight flag: false until initView has run and while a list request is in flight;
	 * loadingResult sets it back to true.
	 */
	boolean canLoad = false;

	/**
	 * Backing list shared with the adapter. It is cleared only when a first-page response arrives,
	 * so old rows stay visible while a refresh is loading.
	 */
	ArrayList<DriverData> mDriverDatas = new ArrayList<DriverData>();

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// initView runs before super so the view lookups and canLoad are in place before onResume
		// sends the first request.
		initView();
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		try {
			// Every resume reloads from the first page unless a list request is pending. The
			// cursor and count are reset before the request, and the badge count is fetched again.
			if (canLoad) {
				this.mStart = 0;
				this.LAST_ID = "0";
				reuestMyDriver();
			}
			// Runs on every resume, even while a list request is pending, so the banner count is
			// refreshed each time.
			requestNewDriverAddRequest();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		super.onResume();

	}

	@Override
	public void onHiddenChanged(boolean hidden) {

		super.onHiddenChanged(hidden);
	}

	private void initView() {
		View view = getView();
		driver_list_null = (TextView) view.findViewById(R.id.driver_list_null);
		new_driver_add = (LinearLayout) view.findViewById(R.id.new_driver_add);
		
		new_driver_count = (TextView) view.findViewById(R.id.new_driver_count);
		new_driver_add.setOnClickListener(this);
		driver_list = (XListView) view.findViewById(R.id.driver_list);
		adapter = new DriverAdapter(getActivity(), mDriverDatas);
		driver_list.setAdapter(adapter);
		list_pre = (FrameLayout) view.findViewById(R.id.list_pre);
		// 界面载入前的显示
		mLoadingView = (LinearLayout) view.findViewById(R.id.loadinglayout);
		mLoadingView.setVisibility(View.VISIBLE);
		// 加载失败
		mLoadErrorView = (LinearLayout) view.findViewById(R.id.loading_error);
		// 加载结果为空
		mEmpty = (LinearLayout) view.findViewById(R.id.empytlayout);

		driver_list.setXListViewListener(this);
		driver_list.setPullLoadEnable(false);
		driver_list.setCacheColorHint(0);
		driver_list.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(PLA_AdapterView<?> arg0, View view, int position, long id) {
				// The click position is shifted down by one before the adapter lookup, so position
				// 1 opens the first driver in mDriverDatas.
				DriverData driverData = (DriverData) adapter.getItem(position - 1);
				if (driverData != null) {
					Intent intent = new Intent(getActivity(), DriverDetailActivity.class);
					intent.putExtra("data", driverData);
					startActivityForResult(intent, 3);
				}
			}
		});
		// Opening the gate here lets the first onResume send the initial list request.
		canLoad = true;
	}

	/**
	 * PAGE_SIZE rows are asked for per request. LAST_ID is the server cursor, with "0" meaning
	 * start from the beginning. mStart counts rows received since the last reset.
	 */
	private int PAGE_SIZE = 10;
	private String LAST_ID = "0";
	public int mStart = 0;

	public void reuestMyDriver() {
		if (canLoad) {
			// Closing the gate before sending makes repeated refresh or load-more calls do nothing
			// until loadingResult runs.
			canLoad = false;
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("access_token", AppController.getInstance().getAccess_token());
			params.put("uq_code", AppController.getInstance().getUqcode());
			params.put("last_id",LAST_ID);
			params.put("page_size",PAGE_SIZE + "");
			String PATH = "https://api.fleet-service.example/driver/list";
			JsonObjectPostRequest req = new JsonObjectPostRequest(getActivity(), PATH,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							CommonUtil.log(1, TAG, response.toString());
							try {
								int errcode = response.optInt("errcode");

								if ((errcode) == 0) {
									// If data is missing, optJSONObject gives null and the next
									// line throws; the catch below then reports it as a failure.
									JSONObject object = response.optJSONObject("data");
									// The returned last_id becomes the cursor for the next
									// onLoadMore.
									LAST_ID = object.optString("last_id");
									Object mycarObj = object.opt("list");
									ArrayList<DriverData> carInfos = DriverData
											.parseBannerDatas(mycarObj);
									int index = carInfos.size();
									mStart += index;
									// mStart equals index only when it was 0 before, which marks a
									// first page. With PAGE_SIZE 10, pages of 10, 10 and then 4
									// rows give states 1, 2 and 3, so load-more stays enabled
									// until the short page arrives.
									if (mStart == index) {
										// first page
										mDriverDatas.clear();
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
									// A first page with fewer than PAGE_SIZE rows, including an
									// empty one, becomes state 4. For example, 3 rows gives mStart
									// 3, so load-more is disabled and the loading view is hidden.
									if (mStart < PAGE_SIZE) {
										mLoadState = 4;
									}
									
									// These visibility changes are provisional: canShowEmptyView
									// inside loadingResult sets driver_list_null again from the
									// adapter count, so an empty load-more page still leaves the
									// text hidden.
									if (carInfos.size() > 0) {
										mDriverDatas.addAll(carInfos);
										adapter.notifyDataSetChanged();
										driver_list_null.setVisibility(View.GONE);
									}else {
										driver_list_null.setVisibility(View.VISIBLE);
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
					},params);

			AppController.getInstance().addToRequestQueue(req,
					TAG + "getPhoneVcodeRequest");
		}
	}

	int mLoadState = 0;
	/**
	 * Maps a load state to list and panel changes: -1 failure, 1 first full page, 2 another full
	 * page, 3 short final page, 4 first page shorter than PAGE_SIZE. Every path through the list
	 * request's listeners ends here, and that is what reopens canLoad.
	 */
	protected void loadingResult(int state) {
		switch (state) {
		case -1:
			driver_list.setPullLoadEnable(false);
			// 加载失败
			driver_list.stopRefresh();
			driver_list.stopLoadMore();
			if (adapter.getCount() < 1) {
				mLoadErrorView.setVisibility(View.VISIBLE);
			}
			break;
		case 1:
			driver_list.stopRefresh();
			driver_list.stopLoadMore();
			mLoadErrorView.setVisibility(View.GONE);
			mLoadingView.setVisibility(View.GONE);
			driver_list.setPullLoadEnable(true);
			break;
		case 2:
			driver_list.setPullLoadEnable(true);
			driver_list.stopLoadMore();
			break;
		case 3:
			driver_list.stopLoadMore();
			driver_list.setPullLoadEnable(false);
			break;
		case 4:
			driver_list.stopLoadMore();
			driver_list.stopRefresh();
			driver_list.setPullLoadEnable(false);
			mLoadErrorView.setVisibility(View.GONE);
			mLoadingView.setVisibility(View.GONE);
			break;
		default:
		}
		// This check runs after the switch, so on a failure the error view ends up hidden and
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
			driver_list.setVisibility(View.VISIBLE);
			list_pre.setVisibility(View.VISIBLE);

			mEmpty.setVisibility(View.GONE);
			driver_list_null.setVisibility(View.GONE);
		} else {
			// With no rows, the cursor is reset so the next load starts from the first page.
			LAST_ID = "0";
			list_pre.setVisibility(View.GONE);
			driver_list_null.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Fetches the count for the banner. Network failures are ignored and leave the banner as it
	 * was.
	 */
	private void requestNewDriverAddRequest() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("access_token", AppController.getInstance().getAccess_token());
		params.put("uq_code", AppController.getInstance().getUqcode());
		String PATH = "https://api.fleet-service.example/driver/verifynum";
		JsonObjectPostRequest req = new JsonObjectPostRequest(getActivity(), PATH,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						CommonUtil.log(1, TAG, response.toString());
						try {
							int errcode = response.optInt("errcode");
							if ((errcode) == 0) {
								JSONObject data = response.optJSONObject("data");
								int number = data.optInt("number");
								resetNewDrverAdd(number);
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
						//不需要提示信息
					}
				},params);
		AppController.getInstance().addToRequestQueue(req,
				TAG + "requestNewDriverAddRequest");
	}

	/**
	 * A count of zero or less hides the banner; a positive count shows it with the number, so 2
	 * shows "2".
	 */
	private void resetNewDrverAdd(int count) {
		if (count > 0) {
			new_driver_count.setText(count+"");
			new_driver_add.setVisibility(View.VISIBLE);
		}else {
			new_driver_add.setVisibility(View.GONE);
		}
		
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.activity_tab2_owner, container, false);
		return mView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.new_driver_add:
			showNewUserPage();
			break;

		default:
			break;
		}
	}

	private void showNewUserPage() {
		Intent intent = new Intent(getActivity(), NewDriverActivity.class);
		startActivity(intent);
	}

	@Override
	public void onRefresh() {
		// Ignored while a request is in flight. Otherwise it resets the cursor and counter, so the
		// response is treated as a first page and replaces the rows.
		if (canLoad) {
			this.LAST_ID = "0";
			this.mStart = 0;
			reuestMyDriver();
		}

	}

	@Override
	public void onLoadMore() {
		// Keeps LAST_ID and mStart, so the response is appended after the current rows.
		if (canLoad) {
			reuestMyDriver();
		}

	}
}
