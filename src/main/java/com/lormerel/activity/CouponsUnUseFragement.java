/*
 * Shows a paged list of coupons in a pull-to-refresh XListView, fetched from the coupon list
 * endpoint with request type "2". initViews binds the views, sends the first request and shows the
 * host activity's loading dialog. onRefresh and onLoadMore then call requestRechargeData again,
 * which posts the LAST_ID cursor and PAGE_SIZE. Each successful response moves the cursor and the
 * mStart counter forward and appends to the coupons list the adapter displays. It also picks a
 * state code that loadingResult turns into list indicators, load-more availability and empty-text
 * visibility.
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

public class CouponsUnUseFragement extends BasicTrackFragment implements XListView.IXListViewListener {
    XListView listView;
    CouponsAdapter adapter;
    Activity mActivity;
    View mRootView;
    /**
     * Changed only in place and then announced with notifyDataSetChanged, so the list object
     * handed to the adapter is never replaced.
     */
    ArrayList<Coupons> coupons = new ArrayList<Coupons>();

    
    /**
     * Paging cursor sent as last_id. "0" asks for the first page, and each successful response
     * overwrites it with the server's last_id.
     */
    private String LAST_ID = "0";
    private int PAGE_SIZE = 20;
    /**
     * Running count of coupons received since the last reset. A response counts as the first page
     * only when this was 0 before that response's items were added.
     */
    public int mStart = 0;
    // mLoadingView加载数据之显示和消失；mLoadErrorView加载失败显示和消失；mEmpty列表数据为空显示和消失
    LinearLayout mLoadingView, mLoadErrorView, mEmpty;
    /**
     * State code passed to loadingResult: 1 is a first page, 2 a full later page, 3 a short later
     * page, and 4 means fewer than PAGE_SIZE received in total.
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

    /**
     * Replaces the shown coupons with couponslist. It does nothing until initViews has created the
     * adapter, so calls made before onActivityCreated are dropped.
     */
    public void refresh(ArrayList<Coupons> couponslist){
    	if(adapter!=null){
    		this.coupons.clear();
    		this.coupons.addAll(couponslist);
    		adapter.notifyDataSetChanged();
        }
    }
    
    private void initViews() {
    	youhuiquan_list_null=(TextView) mRootView.findViewById(R.id.youhuiquan_list_null);
    	
    	
        listView = (XListView) mRootView.findViewById(R.id.coupons_list);
        adapter = new CouponsAdapter(mActivity, coupons);
        listView.setAdapter(adapter);
        list_pre=(FrameLayout) mRootView.findViewById(R.id.list_pre);
        
        // 加载数据
        mLoadingView = (LinearLayout) mRootView.findViewById(R.id.loadinglayout);
        mLoadErrorView = (LinearLayout) mRootView.findViewById(R.id.loading_error);
        mEmpty = (LinearLayout) mRootView.findViewById(R.id.empytlayout);

        listView.setXListViewListener(this);
        // Load-more stays off until a response produces state 1 or 2, which turn it on.
        listView.setPullLoadEnable(false);
        listView.setCacheColorHint(0);

        // The request is queued and its response arrives later, so the dialog shown next is
        // already up when loadingResult tries to hide it.
        requestRechargeData();// 刷新数据
        showLoadView();
    }



    /**
     * Posts the access token, uq_code, cursor, page size and type "2". An exception while reading
     * the response, such as a missing data object, is only printed. In that case loadingResult is
     * not reached and the indicators stay as they were.
     */
    private void requestRechargeData() {

        String PATH = "https://api.backend.example/coupon/list";
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("access_token", AppController.getInstance().getAccess_token());
        params.put("uq_code", AppController.getInstance().getUqcode());
        params.put("last_id", LAST_ID);
        params.put("page_size", "" + PAGE_SIZE);
        params.put("type", "2");

        JsonObjectPostRequest req = new JsonObjectPostRequest(getActivity().getApplicationContext(), PATH, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    CommonUtil.log(1, "data", response.toString());
                    int errcode = response.optInt("errcode");
                    if (errcode == 0) {
                    	
                        JSONObject value = response.optJSONObject("data");
                        // The cursor is taken even if the list turns out empty, and the next
                        // onLoadMore sends it.
                        LAST_ID = value.optString("last_id");
                      Object obj = value.opt("list");
                        ArrayList<Coupons> couponslist = Coupons.parseAllCoupons(obj);
                        int index = couponslist.size();
                        // Example with PAGE_SIZE 20: after a refresh, 20 items give mStart 20 and
                        // state 1. A next page of 20 gives 40 and state 2, and a page of 5 then
                        // gives 45 and state 3. A first page of 7 gives state 1, which becomes 4
                        // below because 7 < 20.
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
                        // Overrides the earlier choice whenever the total is under one page,
                        // including a first page of 0 items, so load-more ends up disabled.
                        if (mStart < PAGE_SIZE) {
                            mLoadState = 4;
                        }
                        if (couponslist.size() > 0) {
                            coupons.addAll(couponslist);
                            adapter.notifyDataSetChanged();
                            
                        }
                        loadingResult(mLoadState);

                    } else {
                        // A non-zero errcode goes to the inherited dealVolleyFailRequest, and
                        // loadingResult is not called for it.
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
                // Volley network and parse failures end as state -1.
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


        // Resetting both the cursor and the counter makes the next response count as a first page,
        // which clears the old coupons before adding new ones.
        LAST_ID = "0";
        mStart = 0;
        requestRechargeData();
    }

    /**
     * 加载数据
     */
    @Override
    public void onLoadMore() {
        // Keeps LAST_ID and mStart, so the request continues from the saved cursor and its items
        // are appended.
        requestRechargeData();
    }

    /**
     * 加载数据结果分析
     *
     * @param type 加载数据结果状态 正常  错误  无数据
     */
    protected void loadingResult(int type) {
        // Each branch stops the refresh and/or load-more indicators and sets whether pull-up
        // loading is allowed. States -1, 1 and 4 also hide the loading dialog. canShowEmptyView
        // runs after every state, so whether the list or the empty text shows follows the adapter
        // count.
        switch (type) {
            case -1:// -1:不能刷新/加载数据、显示无网络提示
                listView.setPullLoadEnable(false);
                listView.stopRefresh();// 停止刷新
                listView.stopLoadMore();// 停止加载
                hideLoadView();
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
     * With items, shows the list container and hides the error layout, empty layout and empty
     * text. With none, hides the list container, shows the empty text and resets LAST_ID so the
     * next request starts from the first page.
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

        // getActivity is null once the fragment is detached, and then no dialog is shown. The cast
        // requires the host to be a BasicActivity.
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
