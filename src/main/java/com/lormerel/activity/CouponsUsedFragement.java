/*
 * Shows a paged list of coupons requested with type "3" in a pull-to-refresh XListView, using the
 * same flow as the type "2" list. initViews binds the views, sends the first request and shows the
 * host's loading dialog. onRefresh and onLoadMore call requestRechargeData again. Each response
 * moves the LAST_ID cursor and the mStart counter, appends to the coupons list the adapter shows,
 * and selects a state code for loadingResult. That code sets the indicators, load-more and the
 * empty text. This fragment has no loading layout of its own and hides the dialog in the error
 * listener instead.
 */
package com.lormerel.activity;

import android.app.Activity;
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
import com.lormerel.adapter.CouponsAdapter;
import com.lormerel.bean.Coupons;
import com.lormerel.common.BasicActivity;
import com.lormerel.common.BasicTrackFragment;
import com.lormerel.net.JsonObjectPostRequest;
import com.lormerel.tools.CommonUtil;
import com.lormerel.view.pulltorefresh.XListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class CouponsUsedFragement extends BasicTrackFragment implements XListView.IXListViewListener
 {
    XListView listView;
    CouponsAdapter adapter;
    Activity mActivity;
    View mRootView;
    /**
     * Only changed in place and followed by notifyDataSetChanged, so the adapter keeps working on
     * the same list object.
     */
    ArrayList<Coupons> coupons = new ArrayList<Coupons>();

    
    /**
     * Paging cursor posted as last_id. "0" requests the first page, and each successful response
     * stores the server's next value here.
     */
    private String LAST_ID = "0";
    private int PAGE_SIZE = 20;
    /**
     * Items received since the last reset. It is 0 before a first-page response, which is how the
     * handler tells a first page from a later one.
     */
    public int mStart = 0;
    // mLoadErrorView加载失败显示和消失；mEmpty列表数据为空显示和消失
    LinearLayout  mLoadErrorView, mEmpty;
    /**
     * 1 first page, 2 full later page, 3 short later page, 4 fewer than PAGE_SIZE in total. The
     * value is read by loadingResult.
     */
    int mLoadState = 0;
    FrameLayout list_pre;
    TextView youhuiquan_list_null;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.activity_coupons, null);
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity = getActivity();
        initViews();
    }

    private void initViews() {
    	youhuiquan_list_null=(TextView) mRootView.findViewById(R.id.youhuiquan_list_null);
        listView = (XListView) mRootView.findViewById(R.id.coupons_list);
        adapter = new CouponsAdapter(mActivity, coupons);
        listView.setAdapter(adapter);
        list_pre=(FrameLayout) mRootView.findViewById(R.id.list_pre);
        // 加载数据
        mLoadErrorView = (LinearLayout) mRootView.findViewById(R.id.loading_error);
        mEmpty = (LinearLayout) mRootView.findViewById(R.id.empytlayout);

        listView.setXListViewListener(this);
        // Pull-up loading starts disabled, and only states 1 and 2 enable it.
        listView.setPullLoadEnable(false);
        listView.setCacheColorHint(0);

        // The response is delivered later, so the dialog shown next is up before any result
        // handler hides it.
        requestRechargeData();// 刷新数据
        showLoadView();
    }



    /**
     * Sends token, uq_code, type "3", cursor and page size. If reading the response throws, for
     * example because data is absent, the exception is only printed and loadingResult is skipped.
     */
    private void requestRechargeData() {

        String PATH = "https://api.backend.example/coupon/list";
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("access_token", AppController.getInstance().getAccess_token());
        params.put("uq_code", AppController.getInstance().getUqcode());
        params.put("type", "3");
        params.put("last_id", LAST_ID);
        params.put("page_size", "" + PAGE_SIZE);

        JsonObjectPostRequest req = new JsonObjectPostRequest(getActivity().getApplicationContext(), PATH, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    CommonUtil.log(1, "data", response.toString());
                    int errcode = response.optInt("errcode");
                    if (errcode == 0) {
                        JSONObject value = response.optJSONObject("data");
                        // Saved even for an empty list, and sent by the next onLoadMore.
                        LAST_ID = value.optString("last_id");
                        Object object = value.opt("list");
                        ArrayList<Coupons> couponslist = Coupons.parseAllCoupons(object);
                        int index = couponslist.size();
                        // Example with PAGE_SIZE 20: a fresh first page of 20 makes mStart 20 and
                        // state 1. Then 20 more make 40 and state 2, and 3 more make 43 and state
                        // 3. A fresh first page of 12 gives state 1, replaced by 4 below since 12
                        // < 20.
                        mStart += index;
                        if (mStart == index) {// 第一页加载数据
                            if (index >= 0)
                                coupons.clear();
                            mLoadState = 1;
                        } else {
                            if (index == PAGE_SIZE)
                                mLoadState = 2;
                            else {
                                mLoadState = 3;
                            }
                        }
                        // Whenever fewer than one page has arrived in total, state 4 wins. An
                        // empty first page also lands here.
                        if (mStart < PAGE_SIZE) {
                            mLoadState = 4;
                        }
                        if (couponslist.size() > 0) {
                            coupons.addAll(couponslist);
                            adapter.notifyDataSetChanged();
                        }
                        loadingResult(mLoadState);

                    } else {
                    	// A non-zero errcode is passed to the inherited dealVolleyFailRequest,
                    	// with no loadingResult call.
                    	dealVolleyFailRequest(response);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // The -1 branch here does not hide the dialog itself, so it is hidden before
                // loadingResult runs.
                hideLoadView();
                loadingResult(-1);
            }
        }, params);
        AppController.getInstance().addToRequestQueue(req, "requestRechargeData");


    }

    /**
     * 刷新数据
     */
    @Override
    public void onRefresh() {

        // With cursor and counter both reset, the next response is treated as a first page and
        // clears the old items.
        LAST_ID = "0";
        mStart = 0;
        requestRechargeData();
    }

    /**
     * 加载数据
     */
    @Override
    public void onLoadMore() {
        // Continues from the stored cursor and appends to the current items.
        requestRechargeData();
    }

    /**
     * 加载数据结果分析
     *
     * @param type 加载数据结果状态 正常  错误  无数据
     */
    protected void loadingResult(int type) {
        // Stops refresh and/or load-more and sets whether pull-up loading is allowed for each
        // state. States 1 and 4 hide the dialog here. canShowEmptyView runs after every state, so
        // whether the list or the empty text shows depends only on the adapter count.
        switch (type) {
            case -1:// -1:不能刷新/加载数据、显示无网络提示
                listView.setPullLoadEnable(false);
                listView.stopRefresh();// 停止刷新
                listView.stopLoadMore();// 停止加载
                if (adapter.getCount() < 1) {
                    mLoadErrorView.setVisibility(View.VISIBLE);
                }
                break;

            case 1:// 1:成功加载刷新数据；
                listView.stopRefresh();// 停止刷新
                listView.stopLoadMore();// 停止加载
                mLoadErrorView.setVisibility(View.GONE);

                hideLoadView();
                listView.setPullLoadEnable(true);// 是否可加载
                break;

            case 2:// 2:可加载数据，上拉可加载
                listView.setPullLoadEnable(true);
                listView.stopLoadMore();// 停止加载
                break;
            case 3:// 3:刷新数据请求数据为0条，无数据显示；
                listView.stopLoadMore();// 停止加载
                listView.setPullLoadEnable(false);
                break;
            case 4:// 4:已全部加载，不能加载，可刷新
                listView.stopLoadMore();// 停止加载
                listView.stopRefresh();// 停止刷新
                listView.setPullLoadEnable(false);
                mLoadErrorView.setVisibility(View.GONE);

                hideLoadView();
                break;
        }
        if (-1 == type) {
            mLoadErrorView.setVisibility(View.GONE);

        }
        canShowEmptyView();
    }

    /**
     * A non-empty adapter shows the list and hides the error, empty layout and empty text. An
     * empty one hides the list container, shows the empty text and resets LAST_ID so the next
     * request asks for the first page.
     */
    private void canShowEmptyView() {
        if (adapter.getCount() > 0) {
            mLoadErrorView.setVisibility(View.GONE);

            hideLoadView();
            listView.setVisibility(View.VISIBLE);
            list_pre.setVisibility(View.VISIBLE);
            mEmpty.setVisibility(View.GONE);
            youhuiquan_list_null.setVisibility(View.GONE);
        } else {
        	 LAST_ID ="0";
        	 list_pre.setVisibility(View.GONE);
        	 youhuiquan_list_null.setVisibility(View.VISIBLE);
        }
    }

    private void showLoadView() {

        // Null when the fragment is detached, and then nothing is shown. The cast needs a
        // BasicActivity host.
        BasicActivity mbasicActivity = (BasicActivity) getActivity();
        if (mbasicActivity != null) {
            mbasicActivity.showLoadingDialog();
        }

    }

    private void hideLoadView() {

        BasicActivity mbasicActivity = (BasicActivity) getActivity();
        if (mbasicActivity != null) {
            mbasicActivity.hideDialog();
        }
    }


}
