/*
 * Shows a pull-to-refresh list of gas stations near a stored location, paging them from a remote
 * JSON endpoint. When the activity is created, initView wires the list and adapter, then
 * initTestDataLL reads the saved latitude and longitude and calls getStationByll, which posts them
 * with the LAST_ID cursor and PAGE_SIZE. The response callback appends stations to the coupons
 * list behind the adapter and derives a load state from mStart and the page size. It hands that
 * state to loadingResult, which toggles the list footer and the loading, error and empty views.
 * onRefresh restarts paging from LAST_ID "0", while onLoadMore continues from the last id the
 * server returned; row and button callbacks open the detail screen, the dialer or a map.
 */
package com.lormerel.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.lormerel.adapter.GasStationAdapter;
import com.lormerel.bean.GasstaionInfo;
import com.lormerel.common.BasicActivity;
import com.lormerel.common.BasicTrackFragment;
import com.lormerel.listner.GasStaionListner;
import com.lormerel.net.JsonObjectPostRequest;
import com.lormerel.tools.CommonUtil;
import com.lormerel.tools.PreferenceUitl;
import com.lormerel.view.pulltorefresh.PLA_AdapterView;
import com.lormerel.view.pulltorefresh.XListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class Tab2Fragment extends BasicTrackFragment implements GasStaionListner, XListView.IXListViewListener {
    private static final String TAG = "Tab2Fragment";
    GasStationAdapter adapter;
    TextView gassion_list_null;
    /**
     * Station rows given to the adapter; the response callback clears it on a first page and
     * appends every later page before calling notifyDataSetChanged.
     */
    ArrayList<GasstaionInfo> coupons = new ArrayList<>();
    /**
     * Gates onRefresh and onLoadMore; set true once the view is wired and again at the end of
     * every loadingResult.
     */
    boolean canLoad = false;
    private String tempcoor = "gcj02";
    /**
     * Location messages: what 0 requests stations with empty coordinates; what 1 reads a "data"
     * string in "longitude&latitude" form, e.g. "2.5&1.5" gives longitude "2.5" and latitude
     * "1.5", stores both and requests stations there. An empty string or any parse error, such as
     * a missing "&", falls back to the empty-coordinate request; if either part is empty, nothing
     * is requested.
     */
    private Handler llHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    getStationByll("", "");
                    break;
                case 1:
                    try {
                        String strs = msg.getData().getString("data");
                        if (!CommonUtil.isEmpty(strs)) {
                            String[] str = strs.split("&");
                            String latitude = str[1];
                            String longitude = str[0];
                            if (!CommonUtil.isEmpty(latitude) && !CommonUtil.isEmpty(longitude)) {

                                latitude_d = latitude;
                                longitude_d = longitude;
                                getStationByll(latitude_d, longitude_d);
                            }
                        } else {
                            getStationByll("", "");
                        }

                    } catch (Exception e) {
                        getStationByll("", "");
                        e.printStackTrace();
                    }
                    break;
            }
            return false;
        }
    });
    LinearLayout mLoadingView;
    LinearLayout mLoadErrorView;
    XListView driver_list;
    FrameLayout list_pre;
    private String latitude_d = "";
    private String longitude_d = "";
    LinearLayout mEmpty;
    /**
     * Paging cursor sent as last_id; "0" starts from the beginning, and each successful response
     * replaces it with the server's last_id.
     */
    private String LAST_ID = "0";
    private int PAGE_SIZE = 10;
    /**
     * Running count of stations received since the last refresh, used to tell a first page from
     * later ones.
     */
    public int mStart = 0;
    /**
     * Result code for loadingResult: 1 first page, 2 full later page, 3 short later page, 4 fewer
     * than PAGE_SIZE in total, -1 request error.
     */
    int mLoadState = 0;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // initView relies on getView(), which already holds the layout returned by onCreateView.
        initView();
        super.onActivityCreated(savedInstanceState);
    }

    private void initView() {
        View view  = getView();
        gassion_list_null = (TextView) view.findViewById(R.id.gassion_list_null);
        driver_list = (XListView) view.findViewById(R.id.gasstation_list);
        adapter = new GasStationAdapter(getActivity(), coupons, this);
        driver_list.setAdapter(adapter);
        list_pre = (FrameLayout) view.findViewById(R.id.list_pre);

        mLoadingView = (LinearLayout) view.findViewById(R.id.loadinglayout);
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadErrorView = (LinearLayout) view.findViewById(R.id.loading_error);
        mEmpty = (LinearLayout) view.findViewById(R.id.empytlayout);

        driver_list.setXListViewListener(this);
        // Load-more stays off until a first page arrives and loadingResult turns it on.
        driver_list.setPullLoadEnable(false);
        driver_list.setCacheColorHint(0);

        driver_list.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
                // The adapter index is one less than the list position, so position 0 maps to no
                // station; any exception from the lookup is caught and only printed.
                int i = position - 1;
                try {
                    GasstaionInfo gasstaionInfo = (GasstaionInfo) adapter.getItem(i);
                    if (gasstaionInfo != null) {
                        Intent intent = new Intent(getActivity(), GasStaionDetailActivity.class);
                        intent.putExtra("data", gasstaionInfo);
                        startActivity(intent);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        canLoad = true;
        getloactionGassion();
    }

    /**
     * Shows the host's loading dialog, then starts the first request; the dialog is hidden by
     * getStationByll's guards or by its response callbacks.
     */
    private void getloactionGassion() {
        BasicActivity basicActivity = (BasicActivity) getActivity();
        if (basicActivity != null) {
            basicActivity.showLoadingDialog();
        }
        initTestDataLL();
    }

    public void hideDialog() {
        BasicActivity basicActivity = (BasicActivity) getActivity();
        if (basicActivity != null) {
            basicActivity.hideDialog();
        }
    }

    // Loads the saved location and requests the stations near it
    private void initTestDataLL() {
        // The stored values replace any coordinates already held, so later refresh and load-more
        // calls reuse them.
        latitude_d = PreferenceUitl.getSharedPre(getActivity().getApplication(), "latitude");
        longitude_d = PreferenceUitl.getSharedPre(getActivity().getApplication(), "longitude");
        getStationByll(latitude_d, longitude_d);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.ys_communityfragment, container, false);
        return mView;
    }


    @Override
    public void takePhoneListner(int postion, GasstaionInfo gasstaionInfo) {
        if (gasstaionInfo != null) {
            String phone = gasstaionInfo.getMphone();
            CommonUtil.takePhone(getActivity(), phone);
        }
    }


    /**
     * Posts one page request; latitude and longitude may be empty strings when no location is
     * known and are sent as given. Without network it only toasts and hides the dialog; a fast
     * repeated call is dropped and the list's refresh and load-more indicators are stopped so they
     * do not keep spinning.
     */
    protected void getStationByll(String latitude, String longitude) {

        if (!checkNet()) {
            CommonUtil.showToast(getActivity(), getActivity().getString(R.string.inc_err_net_toast));
            hideDialog();
            return;
        }
        if (CommonUtil.isFastDoubleClick()) {
            hideDialog();
            driver_list.stopRefresh();
            driver_list.stopLoadMore();
            return;
        }
        // Pages are selected by last_id rather than an offset; page_size goes out as text, e.g.
        // "10".
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", AppController.getInstance().getAccess_token());
        params.put("uq_code", AppController.getInstance().getUqcode());
        params.put("last_id", LAST_ID);
        params.put("page_size", PAGE_SIZE + "");
        params.put("longitude", longitude);
        params.put("latitude", latitude);

        String path = "https://api.gasapp.example/gasStation/list";
        JsonObjectPostRequest req = new JsonObjectPostRequest(getActivity(), path, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    CommonUtil.log(1, "tag", response.toString());

                    // optInt yields 0 when errcode is absent, so such a response is handled as a
                    // success.
                    int errcode = response.optInt("errcode");
                    if (errcode == 0) {
                        JSONObject object = response.optJSONObject("data");
                        LAST_ID = object.optString("last_id");
                        Object currentCouponsRaw = object.opt("stations");

                        ArrayList<GasstaionInfo> currentCoupons = GasstaionInfo.parseAllCoupons(currentCouponsRaw);
                        int size = currentCoupons.size();
                        // mStart grows by this page's size and equals size only when nothing had
                        // been counted before, which marks a first page that replaces the list.
                        // With PAGE_SIZE 10: a first page of 10 gives mStart 10 and state 1
                        // (load-more on); a next page of 4 gives mStart 14 and state 3 (load-more
                        // off); a first page of 6 gives state 1, then 4 because 6 is below 10.
                        mStart += size;
                        if (mStart == size) {
//                            清空
                            coupons.clear();
                            mLoadState = 1;
                        } else {
                            if (size == PAGE_SIZE) {
                                mLoadState = 2;
                            } else {
                                mLoadState = 3;
                            }
                        }
                        if (mStart < PAGE_SIZE) {
                            mLoadState = 4;
                        }

                        // An empty page shows the no-stations text but keeps rows already in the
                        // list.
                        if (currentCoupons.size() > 0) {
                            coupons.addAll(currentCoupons);
                            adapter.notifyDataSetChanged();
                            gassion_list_null.setVisibility(View.GONE);
                        } else {
                            gassion_list_null.setVisibility(View.VISIBLE);
                        }
                        loadingResult(mLoadState);
                    } else {
                        dealVolleyFailRequest(response);
                    }
                    hideDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            // Network or HTTP failures hide the loading view and report state -1, which turns
            // load-more off.
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                hideDialog();
                mLoadingView.setVisibility(View.GONE);
                loadingResult(-1);
            }
        }, params);
        AppController.getInstance().addToRequestQueue(req, "Tab2FragmentaddCarRequest");
    }

    /**
     * Applies a load state to the list footer and the loading and error views, then lets
     * canShowEmptyView settle visibility from the adapter's count and reopens canLoad for the next
     * pull.
     */
    protected void loadingResult(int mLoadState) {
        switch (mLoadState) {
            case -1:
                driver_list.setPullLoadEnable(false);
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
        }
        if (-1 == mLoadState) {
            mLoadErrorView.setVisibility(View.GONE);
        }
        canShowEmptyView();
        canLoad = true;

    }

    /**
     * With rows, shows the list and hides the other views; with none, hides the list frame, shows
     * the no-stations text and resets LAST_ID to "0" so the next request starts from the first
     * page.
     */
    private void canShowEmptyView() {
        if (adapter.getCount() > 0) {
            mLoadErrorView.setVisibility(View.GONE);
            mLoadingView.setVisibility(View.GONE);
            driver_list.setVisibility(View.VISIBLE);
            list_pre.setVisibility(View.VISIBLE);
            mEmpty.setVisibility(View.GONE);
            gassion_list_null.setVisibility(View.GONE);
        } else {
            LAST_ID = "0";
            list_pre.setVisibility(View.GONE);
            gassion_list_null.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onRefresh() {
        if (canLoad) {
            LAST_ID = "0";
            mStart = 0;
            getStationByll(latitude_d, longitude_d);
        } else {
            driver_list.stopRefresh();
            driver_list.stopLoadMore();
        }
        // Stops both indicators after 5000 ms whatever the outcome, so a request that never
        // answers cannot leave them spinning.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                driver_list.stopRefresh();
                driver_list.stopLoadMore();
            }
        }, 5000);
    }

    @Override
    public void onLoadMore() {
        if (canLoad) {
            getStationByll(latitude_d, longitude_d);
        } else {
            driver_list.stopRefresh();
            driver_list.stopLoadMore();
        }
    }

    @Override
    public void gotoGasListner(int postion, GasstaionInfo gasstaionInfo) {
        if (gasstaionInfo != null) {
            try {
                Double lon = gasstaionInfo.getLon();
                Double lat = gasstaionInfo.getLat();
                // 构建 Uri 对象
                String gasPostion = "geo:" + lat + "," + lon;
                Uri uri = Uri.parse(gasPostion);

                // 创建 Intent 对象
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                // 启动 Activity
                getActivity().startActivity(intent);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
