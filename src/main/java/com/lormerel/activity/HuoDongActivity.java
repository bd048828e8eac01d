/*
 * Shows a pull-to-refresh, pageable list of activity entries fetched by POST, and opens a tapped
 * entry's URL in AboutMeActivity. requestHuodongData sends the saved last_id cursor and the page
 * size, stores the returned cursor, and appends the parsed items to huodongInfos, which backs the
 * list adapter. The running count in mStart decides a load-state code. loadingResult maps that
 * code to list and loading-view changes, then clears the canRefresh guard. onRefresh resets the
 * cursor and count before asking again, while onLoadMore reuses them.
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
import com.lormerel.adapter.HuodongListAdapter;
import com.lormerel.bean.HuodongInfo;
import com.lormerel.common.BasicActivity;
import com.lormerel.net.JsonObjectPostRequest;
import com.lormerel.tools.CommonUtil;
import com.lormerel.view.pulltorefresh.PLA_AdapterView;
import com.lormerel.view.pulltorefresh.XListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class HuoDongActivity extends BasicActivity implements View.OnClickListener, XListView.IXListViewListener {
    RelativeLayout titleView;
    TextView main_title_name;
    ImageButton view_back;
    /**
     * Prefix of the request tag. The request is queued as TAG + "requestHuodongData" and onDestroy
     * cancels that exact string, so both must change together.
     */
    private final String TAG = "HuoDongActivity";


    ArrayList<HuodongInfo> huodongInfos = new ArrayList<>();
    HuodongListAdapter adapter;
    XListView listView;
    FrameLayout list_pre;
    TextView huodong_list_null;
    LinearLayout mLoadingView;
    LinearLayout mLoadErrorView;
    LinearLayout mEmpty;
    /**
     * Paging cursor sent as last_id. "0" asks for the first page; onRefresh restores it, and so
     * does canShowEmptyView when the list is empty.
     */
    private String LAST_ID = "0";
    private int PAGE_SIZE = 20;
    /**
     * Guard against overlapping requests. It is cleared when a request is queued and set back to
     * true in loadingResult, which every answer and network error reaches.
     */
    boolean canRefresh = true;
    /**
     * Running total of items received since the last reset. It equals the latest page's size only
     * on the first page after a reset.
     */
    public int mStart = 0;
    /**
     * Holds the last computed code: 1 means the first page is done, 2 a full later page, 3 a short
     * later page, and 4 fewer than PAGE_SIZE items in total. loadingResult also accepts -1 for
     * failure.
     */
    int mLoadState = 0;// 设置加载状态

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acticity_huodong);

        initView();
        requestHuodongData();
    }


    private void requestHuodongData() {

        // While a request is in flight this call does nothing, so pulls during loading are
        // dropped, not queued.
        if (canRefresh) {
            canRefresh = false;
            String PATH = "https://api.app.example/activity/list";
            HashMap<String, String> params = new HashMap<>();
            params.put("access_token", AppController.getInstance().getAccess_token());
            params.put("last_id", LAST_ID);
            params.put("page_size", PAGE_SIZE + "");
            params.put("uq_code", AppController.getInstance().getUqcode());


            JsonObjectPostRequest req = new JsonObjectPostRequest(mContext, PATH, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        CommonUtil.log(1, "data", response.toString());

                        int errcode = response.optInt("errcode");
                        if (errcode == 0) {// 获取成功
                            JSONObject dataJsonObject = response
                                    .optJSONObject("data");
                            // The returned last_id replaces the cursor, so the next onLoadMore
                            // continues after this page.
                            LAST_ID = dataJsonObject
                                    .optString("last_id");

                            Object listObject = dataJsonObject.opt("list");

                            ArrayList<HuodongInfo> temp = HuodongInfo.parseArrays(listObject);
                            //处理状态
                            int deallist = temp.size();
                            // Example with PAGE_SIZE 20: a first page of 20 gives mStart 20 and
                            // state 1. A next page of 20 gives 40 and state 2, then a page of 7
                            // gives 47 and state 3. A first page of 5 gives mStart 5, state 1,
                            // then 4.
                            mStart += deallist;
                            if (mStart == deallist) {
                                // On the first page after a reset the old items are cleared before
                                // the new ones are added, so a refresh replaces the list rather
                                // than extending it.
                                if (deallist >= 0) {
                                    huodongInfos.clear();
                                }
                                mLoadState = 1;// 刷新完成
                            } else if (deallist == PAGE_SIZE) {
                                mLoadState = 2;
                            } else {
                                mLoadState = 3;
                            }
                            // This check runs last and overrides the earlier choice, turning
                            // load-more off while the total is still under one page.
                            if (mStart < PAGE_SIZE) {
                                mLoadState = 4;
                            }
                            if (temp.size() > 0) {
                                huodongInfos.addAll(temp);
                                adapter.notifyDataSetChanged();
                            }
                            loadingResult(mLoadState);
                        } else {
                            // A non-zero errcode is passed to dealVolleyFailRequest and treated as
                            // a failed load.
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
            AppController.getInstance().addToRequestQueue(req, TAG + "requestHuodongData");
        }
    }

    private void initView() {
        titleView = (RelativeLayout) findViewById(R.id.e_action_bar);
        view_back = (ImageButton) titleView.findViewById(R.id.action_left);
        main_title_name = (TextView) titleView.findViewById(R.id.main_title_name);
        main_title_name.setText(getString(R.string.e_activity_title));
        view_back.setOnClickListener(this);
        listView = (XListView) findViewById(R.id.car_list);
        adapter = new HuodongListAdapter(mContext, huodongInfos);
        listView.setAdapter(adapter);
        list_pre = (FrameLayout) findViewById(R.id.list_pre);
        mLoadingView = (LinearLayout) findViewById(R.id.loadinglayout);
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadErrorView = (LinearLayout) findViewById(R.id.loading_error);
        mEmpty = (LinearLayout) findViewById(R.id.empytlayout);
        listView.setXListViewListener(this);
        // Load-more stays off until a page succeeds; loadingResult turns it on for states 1 and 2.
        listView.setPullLoadEnable(false);
        listView.setCacheColorHint(0);
        huodong_list_null = (TextView) findViewById(R.id.car_list_null);

        listView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(PLA_AdapterView<?> parent, View view,
                                    int position, long id) {
                // The clicked position is lowered by one before lookup, so position 1 maps to the
                // adapter's first item.
                HuodongInfo hdInfo = (HuodongInfo) adapter.getItem(position - 1);
                if (hdInfo != null) {
                    Intent intent = new Intent(HuoDongActivity.this, AboutMeActivity.class);
                    // AboutMeActivity receives the integer 4 under "data" and the entry's URL
                    // under "url".
                    intent.putExtra("data", 4);
                    intent.putExtra("url", hdInfo.getUrl());
                    startActivity(intent);
                }
            }
        });
    }


    @Override
    public void onRefresh() {
        if (canRefresh) {
            // Resets the cursor and count, so the response counts as a first page and clears the
            // old items.
            LAST_ID = "0";
            mStart = 0;
            requestHuodongData();
        }
    }

    @Override
    public void onLoadMore() {
        // No reset here, so the request reuses the LAST_ID from the previous response.
        if (canRefresh) {
            requestHuodongData();
        }
    }

    protected void loadingResult(int mCurrentLoadState) {
        switch (mCurrentLoadState) {
            case 1:// 刷新完成
                listView.stopRefresh();
                listView.stopLoadMore();
                mLoadErrorView.setVisibility(View.GONE);
                mLoadingView.setVisibility(View.GONE);
                listView.setPullLoadEnable(true);
                break;
            case 2:// 获取更多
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
            case -1:// 加载失败
                listView.setPullLoadEnable(false);
                listView.stopRefresh();
                listView.stopLoadMore();
                if (adapter.getCount() < 1) {
                    mLoadErrorView.setVisibility(View.VISIBLE);
                }
                break;
        }
        if (-1 == mCurrentLoadState) {
            mLoadErrorView.setVisibility(View.GONE);
        }
        canShowEmptyView();

        canRefresh = true;
    }

    private void canShowEmptyView() {
        // With items present, the loading, error and empty views are hidden and the list is shown.
        // With none, the cursor returns to "0" and the empty-list text replaces the list frame.
        if (adapter.getCount() > 0) {
            mLoadErrorView.setVisibility(View.GONE);
            mLoadingView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            list_pre.setVisibility(View.VISIBLE);
            mEmpty.setVisibility(View.GONE);
            huodong_list_null.setVisibility(View.GONE);
        } else {
            LAST_ID = "0";
            list_pre.setVisibility(View.GONE);
            huodong_list_null.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_left:
                back();
                break;
        }
    }

    private void back() {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Cancels pending requests queued under the same tag used in requestHuodongData.
        AppController.getInstance().cancelPendingRequests(TAG + "requestHuodongData");
        super.onDestroy();
    }
}
