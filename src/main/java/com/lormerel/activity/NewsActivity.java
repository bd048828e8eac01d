/*
 * Shows a paged news list with pull-to-refresh and load-more, opening an item's URL in
 * AboutMeActivity on tap. requestCarData posts a cursor (last_id) and page size, appends the
 * returned items and classifies the page into a load state that loadingResult applies to the list
 * footer and the loading, error and empty views. canRefresh gates requests so one runs at a time
 * and is set again only by loadingResult. onResume restarts from the first page each time the
 * screen returns to the foreground.
 */
package com.lormerel.activity;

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
import com.lormerel.adapter.NewsListAdapter;
import com.lormerel.bean.NewsInfo;
import com.lormerel.common.BasicActivity;
import com.lormerel.net.JsonObjectPostRequest;
import com.lormerel.tools.CommonUtil;
import com.lormerel.view.pulltorefresh.PLA_AdapterView;
import com.lormerel.view.pulltorefresh.XListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 
 *         活动
 */
public class NewsActivity extends BasicActivity implements View.OnClickListener,
		XListView.IXListViewListener {
	private static final String TAG = "NewsActivity";
	RelativeLayout titleView;
	ImageButton view_back;
	TextView main_title_name;
	/**
	 * Server cursor for the next page; "0" requests the first page and each successful answer
	 * replaces it with the returned last_id.
	 */
	private String LAST_ID = "0";
	private int PAGE_SIZE = 10;
	ArrayList<NewsInfo> orderInfos = new ArrayList<NewsInfo>();
	NewsListAdapter adapter;
	TextView car_list_null;
	XListView listView;
	FrameLayout list_pre;
	/** 加载中的提示 */
	LinearLayout mLoadingView;
	/** 加载失败的提示 */
	LinearLayout mLoadErrorView;
	/** 列表为空时的提示 */
	LinearLayout mEmpty;
	/**
	 * 请求起始位置
	 */
	public int mStart = 0;
	/**
	 * 当前页面加载状态
	 */
	int mLoadState = 0;
	/**
	 * Acts as an in-flight flag: requestCarData clears it and only loadingResult sets it again, so
	 * at most one request runs at a time. Every answer, network error and parse failure reaches
	 * loadingResult.
	 */
	boolean canRefresh = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acticity_huodong);
		initView();
		requestCarData();
	}

	private void initView() {
		titleView = (RelativeLayout) findViewById(R.id.e_action_bar);
		view_back = (ImageButton) titleView.findViewById(R.id.action_left);
		main_title_name = (TextView) titleView
				.findViewById(R.id.main_title_name);
		main_title_name.setText(getString(R.string.index_type_3_2));
		view_back.setOnClickListener(this);
		mContext = this;
		car_list_null = (TextView) findViewById(R.id.car_list_null);
		listView = (XListView) findViewById(R.id.car_list);
		adapter = new NewsListAdapter(mContext, orderInfos);
		listView.setAdapter(adapter);
		list_pre = (FrameLayout) findViewById(R.id.list_pre);
		mLoadingView = (LinearLayout) findViewById(R.id.loadinglayout);
		mLoadingView.setVisibility(View.VISIBLE);
		mLoadErrorView = (LinearLayout) findViewById(R.id.loading_error);
		mEmpty = (LinearLayout) findViewById(R.id.empytlayout);
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(false);
		listView.setCacheColorHint(0);
		listView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view,
					int position, long id) {
				NewsInfo orderInfo = (NewsInfo) adapter
						.getItem(position - 1);
				if (orderInfo != null) {
					Intent intent = new Intent(mContext,
							AboutMeActivity.class);
					intent.putExtra("data", 8);
					String url = orderInfo.getUrl();
					if(CommonUtil.isEmpty(url)){
						url="http://m.app.example/about";
					}
					intent.putExtra("url", url);
					mContext.startActivity(intent);
				}
			}
		});
		// Opens the gate for the request onCreate makes right after initView.
		canRefresh = true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_left:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		// On first start the onCreate request has already cleared canRefresh, so this refresh is
		// skipped until that answer arrives.
		onRefresh();
		super.onResume();
	}

	@Override
	public void onRefresh() {
		if (canRefresh) {
			// Rewinding cursor and count makes the next answer count as a first page, which clears
			// the old rows.
			LAST_ID = "0";
			mStart = 0;
			requestCarData();
		}
	}

	@Override
	public void onLoadMore() {
		if (canRefresh) {
			requestCarData();
		}
	}

	/**
	 * 拉取新闻数据
	 */
	private void requestCarData() {
		 if (canRefresh) {
			// Cleared before the request is queued so pull and load-more gestures during the round
			// trip are ignored.
			canRefresh = false;
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("access_token", AppController.getInstance()
					.getAccess_token());
			params.put("uq_code", AppController.getInstance().getUqcode());
			params.put("last_id", LAST_ID);
			params.put("page_size", "" + PAGE_SIZE);
			String PATH = "https://api.app.example/news/list";
			JsonObjectPostRequest req = new JsonObjectPostRequest(mContext, PATH,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							CommonUtil.log(1, TAG, response.toString());
							try {
								int errcode = response.optInt("errcode");
								if (errcode == 0) {
									JSONObject object = response
											.optJSONObject("data");
									// Throws if data is missing; the catch below then reports
									// a failed load.
									LAST_ID = object.optString("last_id");
									Object	array = object.opt("list");
									ArrayList<NewsInfo> datas = NewsInfo
											.parseBannerDatas(array);
									// Example: refresh returns 10 (mStart 10 equals index, state
									// 1), load-more returns 10 (mStart 20, full page, state 2),
									// then 4 (state 3).
									int index = datas.size();
									mStart += index;
									if (mStart == index) {
										orderInfos.clear();
										mLoadState = 1;
									} else if (index == PAGE_SIZE) {
										mLoadState = 2;
									} else {
										mLoadState = 3;
									}
									// Overrides the above whenever the total is under a page, e.g.
									// a first page of 6 or of 0 gives state 4 and disables
									// load-more.
									if (mStart < PAGE_SIZE) {
										mLoadState = 4;
									}
									if (datas.size() > 0) {
										orderInfos.addAll(datas);
										adapter.notifyDataSetChanged();
										car_list_null
												.setVisibility(View.GONE);
									} else {
										car_list_null
												.setVisibility(View.VISIBLE);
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
			AppController.getInstance().addToRequestQueue(
					req,
					TAG
							+ "getPhoneVcodeRequest");
		}
	}

	// 加载数据的结果
	protected void loadingResult(int mLoadState) {

		// The parameter shadows the field of the same name; every branch stops the pull animations
		// that apply and sets whether load-more is offered.
		switch (mLoadState) {
		case -1:
			// 隐藏加载提示信息
			listView.setPullLoadEnable(false);
			listView.stopRefresh();
			listView.stopLoadMore();
			if (adapter.getCount() < 1) {// 第一页就获取失败了
				mLoadErrorView.setVisibility(View.VISIBLE);
			}
			break;
		case 1:
			// 隐藏加载提示信息
			listView.stopRefresh();
			listView.stopLoadMore();
			mLoadErrorView.setVisibility(View.GONE);
			mLoadingView.setVisibility(View.GONE);
			listView.setPullLoadEnable(true);
			break;
		case 2:
			listView.setPullLoadEnable(true);// 开起加载更多
			listView.stopLoadMore();
			break;
		case 3:
			listView.stopLoadMore();
			listView.setPullLoadEnable(false);
			break;
		case 4:
			// 隐藏加载提示信息
			listView.stopLoadMore();
			listView.stopRefresh();
			listView.setPullLoadEnable(false);
			mLoadErrorView.setVisibility(View.GONE);
			mLoadingView.setVisibility(View.GONE);
			break;
		}
		// For -1 both indicators end hidden here regardless of the switch; with no rows
		// canShowEmptyView then shows car_list_null.
		if (-1 == mLoadState) {
			mLoadErrorView.setVisibility(View.GONE);
			mLoadingView.setVisibility(View.GONE);
		}
		canShowEmptyView();
		// The only place the gate reopens, after every success, server error, parse failure or
		// network error.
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
			// With no rows the cursor is reset so the next request starts from the first page.
			LAST_ID = "0";
			list_pre.setVisibility(View.GONE);
			car_list_null.setVisibility(View.VISIBLE);
		}
	}

}
