/*
 * Lists drivers waiting for verification and lets the user agree to or refuse each one after
 * entering a safety password. requestCarData loads the whole list into carInfos, both on start and
 * on each swipe refresh. An agree or refuse tap in the adapter records the entry and the
 * operation. dealDriver then either opens the password dialog or, if no password has been set,
 * opens the screen for setting one. A confirmed password goes to dealDriverRequest, which posts
 * the choice, removes the handled entry locally and closes the screen once the list is empty. Both
 * requests share one queue tag, which onDestroy uses to cancel anything still pending.
 */
package com.lormerel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lormerel.AppController;
import com.lormerel.R;
import com.lormerel.adapter.DealDriverListAdapter;
import com.lormerel.bean.DriverData;
import com.lormerel.common.BasicActivity;
import com.lormerel.listner.DriverInfoListner;
import com.lormerel.net.JsonObjectPostRequest;
import com.lormerel.refrshview.SwipyRefreshLayout;
import com.lormerel.refrshview.SwipyRefreshLayoutDirection;
import com.lormerel.tools.CommonUtil;
import com.lormerel.tools.PreferenceUitl;
import com.lormerel.view.DialogWidget;
import com.lormerel.view.PayPasswordView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class NewDriverActivity extends BasicActivity implements View.OnClickListener, DriverInfoListner {
    private final String TAG = NewDriverActivity.class.getSimpleName();
    ImageButton view_back;
    TextView main_title_name;
    RelativeLayout titleView;
    ListView listView;
    DealDriverListAdapter adapter;
    /**
     * Backing list given to DealDriverListAdapter; it is replaced on each load and shrinks by one
     * entry after each successful agree or refuse.
     */
    ArrayList<DriverData> carInfos = new ArrayList<DriverData>();
    SwipyRefreshLayout myRefreshListView;
    /**
     * optType and tempDriver hold the entry chosen in agressDriverListner or
     * disAgressDriverListner until the password dialog returns.
     */
    int optType = 0;//1同意  2拒绝
    DialogWidget mDialogWidget;
    DriverData tempDriver = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acticity_driver_list);
        initView();
        initReFreshLayout();
        //请求数据
        requestCarData();
    }

    /**
     * 初始化刷新控件
     */
    private void initReFreshLayout() {
        // Refresh in either swipe direction reloads the full list; the layout has no paging.
        myRefreshListView.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                requestCarData();
            }
        });
    }

    /**
     * 请求数据
     */
    private void requestCarData() {
        // The list request sends only the token and unique code and expects the entries under
        // data.list.
        String PATH = "https://api.service.example/driver/verifylist";
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("access_token", AppController.getInstance().getAccess_token());
        params.put("uq_code", AppController.getInstance().getUqcode());
        JsonObjectPostRequest req = new JsonObjectPostRequest(mContext,
                PATH,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            CommonUtil.log(1, "data", response.toString());
                            int errcode = response.optInt("errcode");
                            if (errcode == 0) {
                                // optJSONObject returns null when data is missing or not an
                                // object, so the call on it throws. The catch below absorbs that
                                // and the list is left unchanged.
                                Object dataObj = response.optJSONObject("data").opt("list");
                                ArrayList<DriverData> driverData = DriverData.parseBannerDatas(dataObj);

                                // The list is cleared before copying, so a successful response
                                // replaces the old entries instead of adding to them, and an empty
                                // list blanks the screen.
                                carInfos.clear();
                                if (driverData.size() > 0) {
                                    carInfos.addAll(driverData);
                                }
                                adapter.notifyDataSetChanged();
                            } else {
                                dealVolleyFailRequest(response);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // 隐藏headview
                        if (myRefreshListView != null) {
                            myRefreshListView.setRefreshing(false);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (myRefreshListView != null) {
                    myRefreshListView.setRefreshing(false);
                }
                error.printStackTrace();
            }
        }, params);
        AppController.getInstance().addToRequestQueue(
                req, "NewDriverActivity" + "requestCarData");
    }

    private void dealDriver() {
        // The stored flag decides whether a safety password exists to ask for; without one, the
        // user is sent to set it and the chosen entry stays in tempDriver.
        boolean hasCustompass = PreferenceUitl.getSharedPreBoolean(mContext, "hascustompass", false);
        if (hasCustompass) {
            // The widget is created lazily because the dialog callbacks set it back to null after
            // each use; the isShowing check prevents showing it twice.
            if (mDialogWidget == null) {
                mDialogWidget = new DialogWidget(this, getDecorViewDialog());
            }
            if (!mDialogWidget.isShowing()) {
                mDialogWidget.show();
            }
        } else {
            Intent intent = new Intent(mContext, SetCustomPassActivity.class);
            startActivity(intent);
        }
    }


    /**
     * Builds the password dialog content. Both callbacks dismiss the dialog and clear
     * mDialogWidget, so dealDriver builds a new one on the next tap.
     */
    protected View getDecorViewDialog() {
        return PayPasswordView.getInstance("", "安全密码",
                this, new PayPasswordView.OnPayListener() {
                    @Override
                    public void onSurePay(String password) {
                        mDialogWidget.dismiss();
                        mDialogWidget = null;
                        dealDriverRequest(password);
                    }

                    @Override
                    public void onCancelPay() {
                        mDialogWidget.dismiss();
                        mDialogWidget = null;
                    }
                }).getView();

    }

    /**
     * 处理 同意拒绝
     *
     * @param password
     */
    private void dealDriverRequest(String password) {
        String PATH = "https://api.service.example/driver/man";
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("access_token", AppController.getInstance().getAccess_token());
        params.put("uq_code", AppController.getInstance().getUqcode());
        // Needs tempDriver to have been set by agressDriverListner or disAgressDriverListner; it
        // is read here, before the password check.
        final String driverId = tempDriver.getDriver_id();
        params.put("driver_id", driverId);
        // optType 1 sends "agree" and 2 sends "refuse"; any other value adds no op parameter.
        switch (optType) {
            case 1:
                params.put("op", "agree");
                break;
            case 2:
                params.put("op", "refuse");
                break;
        }
        // An empty password only shows a toast; the request is built but never sent.
        if (CommonUtil.isEmpty(password)) {
            CommonUtil.showToast(mContext, getString(R.string.err_sutin_code));
        } else {
            params.put("safe_pass", password);

            JsonObjectPostRequest req = new JsonObjectPostRequest(mContext,
                    PATH,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                CommonUtil.log(1, "data", response.toString());
                                int errcode = response.optInt("errcode");
                                if (errcode == 0) {
                                    CommonUtil.showToast(mContext, getString(R.string.succes_opt));
                                    // The handled entry is removed locally by its driver id
                                    // instead of reloading the list.
                                    for (int i = 0; i < carInfos.size(); i++) {
                                        // TextUtils.equals also matches two null ids; the break
                                        // means only the first matching entry is removed.
                                        if (TextUtils.equals(driverId, carInfos.get(i).getDriver_id())) {
                                            carInfos.remove(i);
                                            break;
                                        }
                                    }
                                    adapter.notifyDataSetChanged();
                                    // Closes the screen when the last pending driver has been
                                    // handled.
                                    canFinish();//判断是否要finish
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
                    error.printStackTrace();
                }
            }, params);
            // Uses the same tag as the list request, so the cancel in onDestroy covers both.
            AppController.getInstance().addToRequestQueue(
                    req, "NewDriverActivity" + "requestCarData");
        }
    }

    @SuppressWarnings("unused")
    private void initView() {
        titleView = (RelativeLayout) findViewById(R.id.e_action_bar);
        view_back = (ImageButton) titleView.findViewById(R.id.action_left);
        main_title_name = (TextView) titleView.findViewById(R.id.main_title_name);
        main_title_name.setText(getString(R.string.e_title_verify_driver));
        view_back.setOnClickListener(this);
        myRefreshListView = (SwipyRefreshLayout) findViewById(R.id.swipe_layout);
        listView = (ListView) findViewById(R.id.driver_list);
        // Passes this activity as the DriverInfoListner, which sends agree and refuse taps back to
        // the two callbacks below.
        adapter = new DealDriverListAdapter(mContext, carInfos, this);
        listView.setAdapter(adapter);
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
    public void agressDriverListner(int position) {
        // A null item leaves optType and tempDriver untouched and opens no dialog.
        DriverData carInfo = (DriverData) adapter.getItem(position);
        if (carInfo != null) {
            optType = 1;
            tempDriver = carInfo;
            dealDriver();
        }
    }

    @Override
    public void disAgressDriverListner(int position) {
        DriverData carInfo = (DriverData) adapter.getItem(position);
        if (carInfo != null) {
            optType = 2;
            tempDriver = carInfo;
            dealDriver();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels pending list and decision requests under their shared tag, so their listeners do
        // not update this activity after it is destroyed.
        AppController.getInstance().cancelPendingRequests("NewDriverActivity" + "requestCarData");
        super.onDestroy();
    }

    private void canFinish(){
        if(adapter != null && adapter.getCount() == 0){
            back();
        }
    }
}
