/*
 * Shows the user's orders in a pull-to-refresh list that loads pages from the server. requestData
 * posts the access token, unique code, page size and the last_id cursor. It appends each parsed
 * page to coupons and passes a load-state code to loadingResult, which sets the list's refresh,
 * load-more and placeholder views. canLoad lets only one request run at a time: requestData clears
 * it, and loadingResult sets it again on success, server error, parse exception and network error.
 * onRefresh rewinds the cursor and row counter before loading, while onLoadMore continues from the
 * stored cursor.
 */
package com.lormerel.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lormerel.AppController;
import com.lormerel.R;
import com.lormerel.adapter.MyOrderAdapter;
import com.lormerel.bean.Orderinfo;
import com.lormerel.common.BasicActivity;
import com.lormerel.net.JsonObjectPostRequest;
import com.lormerel.net.VolleyPostListner;
import com.lormerel.tools.CommonUtil;
import com.lormerel.view.pulltorefresh.XListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Responses are handled by the inline listeners built in requestData, not by the VolleyPostListner
 * callbacks below.
 */
public class MyorderActivity extends BasicActivity implements View.OnClickListener, VolleyPostListner,
        XListView.IXListViewListener {
    private final String TAG = MyorderActivity.class.getSimpleName();
    ImageButton view_back;
    TextView main_title_name;
    RelativeLayout titleView;
    EditText edit_info_car_number;
    Button addcar_btn_complete;
    XListView listView;
    LinearLayout mEmpty;
    TextView ouhuiquan_list_null;
    LinearLayout mLoadingView;
    LinearLayout mLoadErrorView;
    FrameLayout list_pre;
    MyOrderAdapter adapter;
    /** 是否可以加载标识 */
    boolean canLoad = false;

    /**
     * Backing list given to MyOrderAdapter in initView; requestData clears it when a first page
     * arrives and otherwise appends, then calls notifyDataSetChanged.
     */
    ArrayList<Orderinfo> coupons = new ArrayList<Orderinfo>();

    /**
     * Running total of rows received since the last refresh; requestData compares it with the
     * current page size to tell a first page from later ones.
     */
    public int mStart = 0;
    /**
     * Code handed to loadingResult: -1 failure, 1 first page, 2 full later page, 3 short later
     * page, 4 fewer than PAGE_SIZE rows in total.
     */
    int mLoadState = 0;
    /**
     * Paging cursor echoed back by the server; "0" is what onRefresh and canShowEmptyView set to
     * start again from the first page.
     */
    private String LAST_ID = "0";
    private int PAGE_SIZE = 10;
    private static final int TAG_GET_YOUHUIQUAN = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myorder);
        initView();
        // canLoad starts false, so it must be opened here or the first requestData call would do
        // nothing.
        canLoad = true;
        //请求数据
        requestData();
    }

    /**
     *请求数据
     * 加载分页
     */
    private void requestData() {
        if (canLoad) {
            // Closed before the request is queued so a pull gesture during the call cannot start a
            // second, overlapping page load.
            canLoad = false;
            String PATH = "https://api.service.example/exchange/order";
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("access_token",AppController.getInstance().getAccess_token());
            params.put("page_size", "" + PAGE_SIZE);
            params.put("last_id", LAST_ID);
            params.put("uq_code",AppController.getInstance().getUqcode());
            JsonObjectPostRequest req = new JsonObjectPostRequest(mContext,
                    PATH,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                CommonUtil.log(1, "data", response.toString());
                                int errcode = response.optInt("errcode");

                                if (errcode == 0) {
                                    Object carObj = response.opt("data");
                                    // The next onLoadMore sends this value, so each page continues
                                    // where the last one ended.
                                    LAST_ID = response.optString("last_id");
                                    ArrayList<Orderinfo> couponsData = Orderinfo
                                            .parseAllCoupons(carObj);
                                    // Worked example with PAGE_SIZE 10: a first page of 10 gives
                                    // mStart 10, equal to index, so state 1; a second page of 10
                                    // gives mStart 20 and state 2; a third page of 4 gives mStart
                                    // 24 and state 3. A first page of only 6 gives state 1 here,
                                    // which the check below turns into 4.
                                    int index = couponsData.size();
                                    mStart = mStart + index;
                                    if (mStart == index) {
                                        // mStart equals the page size only when it was 0 before,
                                        // that is on the first load or after onRefresh, so old
                                        // rows are dropped only once the new first page has
                                        // arrived.
                                        coupons.clear();
                                        mLoadState = 1;
                                    } else if (index == PAGE_SIZE) {
                                        mLoadState = 2;
                                    } else {
                                        mLoadState = 3;
                                    }

                                    // Overrides the state above: when fewer rows than one page
                                    // exist in total, nothing more can be loaded, so pull-to-load
                                    // stays off.
                                    if (mStart < PAGE_SIZE) {
                                        mLoadState = 4;
                                    }

                                    // An empty page leaves the list as it is and shows the "no
                                    // data" text instead.
                                    if (couponsData.size() > 0) {
                                        coupons.addAll(couponsData);
                                        adapter.notifyDataSetChanged();
                                        ouhuiquan_list_null.setVisibility(View.GONE);
                                    } else {
                                        ouhuiquan_list_null.setVisibility(View.VISIBLE);
                                    }
                                    loadingResult(mLoadState);
                                } else {
                                    // A non-zero errcode goes to the shared failure handler and is
                                    // reported as state -1, which also reopens canLoad.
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
            // The tag names this request in the shared queue.
            AppController.getInstance().addToRequestQueue(
                    req, "MyorderActivity" + "requestCarInfo");
        }
    }

    @SuppressWarnings("unused")
    private void initView() {
        titleView = (RelativeLayout) findViewById(R.id.e_action_bar);
        view_back = (ImageButton) titleView.findViewById(R.id.action_left);
        main_title_name = (TextView) titleView
                .findViewById(R.id.main_title_name);
        main_title_name.setText(getString(R.string.e_me_order));
        view_back.setOnClickListener(this);
        ouhuiquan_list_null = (TextView) findViewById(R.id.ouhuiquan_list_null);
        listView = (XListView)findViewById(R.id.youhuiquan_list);
        adapter = new MyOrderAdapter(mContext, coupons,imageLoader,options);
        listView.setAdapter(adapter);
        list_pre = (FrameLayout)findViewById(R.id.list_pre);
        mLoadingView = (LinearLayout) findViewById(R.id.loadinglayout);
        // The loading view stays visible until loadingResult hides it after the first result.
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadErrorView = (LinearLayout) findViewById(R.id.loading_error);
        mEmpty = (LinearLayout) findViewById(R.id.empytlayout);

        listView.setXListViewListener(this);
        // Pull-to-load stays off until a first or full page arrives (states 1 and 2).
        listView.setPullLoadEnable(false);
        listView.setCacheColorHint(0);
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
    public void volleyPostSuccess(int tag, JSONObject response) {

    }


    @Override
    public void volleyPostError(int tag, VolleyError error) {

    }

    /**
     * 加载状态处理
     * @param state
     */

    protected void loadingResult(int state) {
        // Each state first ends any running refresh or load-more animation. Only states 1 and 2
        // enable pull-to-load; -1, 3 and 4 disable it.
        switch (state) {
            case -1:
                listView.setPullLoadEnable(false);
                listView.stopRefresh();
                listView.stopLoadMore();
                mLoadingView.setVisibility(View.GONE);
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
                listView.setPullLoadEnable(false); // 全部加载完后,禁用滑动加载
                mLoadErrorView.setVisibility(View.GONE);
                mLoadingView.setVisibility(View.GONE);
                break;
        }
        if(-1 == state) {
            mLoadErrorView.setVisibility(View.GONE);
        }
        // Runs after every state so the placeholder follows whatever the adapter now holds.
        canShowEmptyView();
        // Reopens the gate for the next refresh or load-more, whatever the outcome.
        canLoad = true;
    }
    /**
     * 是否展示 空view
     *
     */
    private void canShowEmptyView() {
        // When rows exist, every loading, error and empty placeholder is hidden and the list
        // container is shown.
        if (adapter.getCount() > 0) {
            mLoadErrorView.setVisibility(View.GONE);
            mLoadingView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            list_pre.setVisibility(View.VISIBLE);
            mEmpty.setVisibility(View.GONE);
            ouhuiquan_list_null.setVisibility(View.GONE);
        } else {
            // With nothing shown, the cursor is rewound so the next load asks for the first page
            // again.
            LAST_ID = "0";
            list_pre.setVisibility(View.GONE);
            ouhuiquan_list_null.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onRefresh() {
        // If a request is already running, the pull is ignored and only its indicator is stopped,
        // so it does not keep spinning.
        if (canLoad) {
            LAST_ID = "0";
            mStart = 0;
            requestData();
        } else {
            listView.stopRefresh();
        }
    }
    @Override
    public void onLoadMore() {
        // Continues from the stored LAST_ID; mStart is kept so the response is treated as a later
        // page.
        if (canLoad) {
            requestData();
        } else {
            listView.stopLoadMore();
        }
    }

}
