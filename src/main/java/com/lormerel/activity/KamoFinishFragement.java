/*
 * Shows the user's finished orders in a paged pull-to-refresh list fetched from the server.
 * initViews builds the adapter and starts the first request. onRefresh, onLoadMore and onResume
 * reset or advance the page counters and call requestCarData, whose response handler appends rows
 * and passes a state code to loadingResult. loadingResult, and the branch for a non-zero response
 * code, update the list's footer, the loading dialog and the empty text, then release the
 * canRefresh guard so the next request can start. The static isneedRefresh flag lets other code
 * ask for a reload from page one on the next resume.
 */
package com.lormerel.activity;

import android.app.Activity;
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
import com.lormerel.Data;
import com.lormerel.R;
import com.lormerel.bean.KamoPInfo;
import com.lormerel.bean.KamoPInfoAddress;
import com.lormerel.common.BasicActivity;
import com.lormerel.common.BasicTrackFragment;
import com.lormerel.commonadapter.CommonAdapter;
import com.lormerel.commonadapter.ViewHolder;
import com.lormerel.net.JsonObjectPostRequest;
import com.lormerel.tools.CommonUtil;
import com.lormerel.view.pulltorefresh.PLA_AdapterView;
import com.lormerel.view.pulltorefresh.XListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class KamoFinishFragement extends BasicTrackFragment implements View.OnClickListener, XListView.IXListViewListener {

  View             mRootView;
  Activity         mActivity;
  XListView        listView;
  FrameLayout      list_pre;
  TextView         car_list_null;
  LinearLayout     mLoadingView;
  LinearLayout     mLoadErrorView;
  LinearLayout     mEmpty;
  CommonAdapter<KamoPInfo> adapter;
  ArrayList<KamoPInfo> carInfos      = new ArrayList<KamoPInfo>();
  /**
   * Static, so it is shared by every instance; onResume consumes it only when no request is in
   * flight.
   */
  public static boolean      isneedRefresh = false;
  /**
   * Sent as the "page" parameter; onRefresh and onResume reset it to 1 and onLoadMore adds 1.
   */
  private int                PAGE_INDEX    = 1; // 第几页，首页为1
  private int                PAGE_SIZE     = 20;
  /**
   * In-flight guard: requestCarData clears it before sending, and only loadingResult or the
   * non-zero-code branch sets it back, so refresh, load-more and resume do nothing while a request
   * is pending.
   */
  boolean                    canRefresh    = true;
  /**
   * Running count of rows received since the last reset to 0; the response handler uses it to tell
   * a first page from a later one.
   */
  public int                 mStart        = 0;
  /**
   * State code for loadingResult: 1 first page, 2 a full later page, 3 a short later page, 4 fewer
   * than one page in total.
   */
  int          mLoadState;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    mRootView = inflater.inflate(R.layout.fragement_kamo_finish, null);
    return mRootView;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    mActivity = getActivity();
    initViews();
  }

  /**
   * 页面恢复时，如果需要刷新就从第一页重新加载
   */
  @Override
  public void onResume() {
    super.onResume();
    // 需要刷新时从第一页重新请求列表
    if (isneedRefresh && canRefresh) {
      PAGE_INDEX = 1;
      mStart = 0;
      requestCarData();
      isneedRefresh = false;
    }

  }

  /**
   * 初始化各种View
   */
  private void initViews() {
    car_list_null = (TextView) mRootView.findViewById(R.id.car_list_null);
    listView = (XListView) mRootView.findViewById(R.id.car_list);
    listView.setAdapter(adapter = new CommonAdapter<KamoPInfo>(getActivity(),
                                                       carInfos,
                                                        R.layout.adapter_kamo_productinfo_finish_item){

      @Override
      public void convert(ViewHolder helper, KamoPInfo item) {
        // Each empty time is replaced by this placeholder, so every row still shows all three
        // labels.
        String noData="暂无数据";
        String picktime = item.getPickTime();
        if(CommonUtil.isEmpty(picktime)){
          picktime = noData;
        }
        String loadingtime = item.getLoadingTime();
        if(CommonUtil.isEmpty(loadingtime)){
          loadingtime = noData;
        }
        String signtime = item.getSignTime();
        if(CommonUtil.isEmpty(signtime)){
          signtime = noData;
        }

        helper.setText(R.id.order_no, "订单编号："+item.getOrderNo());
        helper.setText(R.id.tx_km_p_picktime, "抢单时间："+picktime);
        helper.setText(R.id.tx_km_p_loadingtime, "装货时间："+loadingtime);
        helper.setText(R.id.tx_km_p_signtime, "签收时间："+signtime);

        int coun = item.getLoad();
        // Total freight is the price per ton times the load; for example, price 50 and load 30
        // show "1500元".
        int price_trans = item.getPrice()*coun;
         helper.setText(R.id.tx_km_p_trans_price,price_trans+"元");
        String type_price = item.getGoodsType() + " " + item.getPrice() + "元／吨";
        helper.setText(R.id.tx_km_p_type, type_price);
        KamoPInfoAddress kamoPInfoAddress1 = item.getFromAddress();
        if (kamoPInfoAddress1 != null) {
          helper.setText(R.id.tx_km_p_from, kamoPInfoAddress1.getProvinceAndCity());
        }
        KamoPInfoAddress kamoPInfoAddress2 = item.getTargetAddress();
        if (kamoPInfoAddress2 != null) {
          helper.setText(R.id.tx_km_p_to, kamoPInfoAddress2.getProvinceAndCity());
        }
      }
    });
    list_pre = (FrameLayout) mRootView.findViewById(R.id.list_pre);
    mLoadingView = (LinearLayout) mRootView.findViewById(R.id.loadinglayout);
    mLoadErrorView = (LinearLayout) mRootView.findViewById(R.id.loading_error);
    mEmpty = (LinearLayout) mRootView.findViewById(R.id.empytlayout);
    listView.setXListViewListener(this);
    listView.setPullLoadEnable(false);
    listView.setCacheColorHint(0);
    listView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
        // The list reports positions one higher than adapter indexes, hence the subtraction; a
        // null item opens nothing.
        KamoPInfo kamoPInfo = adapter.getItem(position - 1);
        if (kamoPInfo != null) {
          Intent intent = new Intent(getActivity(), KamoProductTransDetailAcitivity.class);
          intent.putExtra("data", kamoPInfo);
          startActivity(intent);
        }

      }
    });
    // The request is queued first, but Volley delivers its response later on the main thread, so
    // the dialog shown next is already up when loadingResult hides it.
    requestCarData();
    showLoadView();
  }

  /**
   * 请求数据
   */
  private void requestCarData() {
    if (canRefresh) {
      canRefresh = false;
      String PATH = "https://www.logistics.example/service/finishOrdersGet";
      // The user's mobile number and the page number are posted as form parameters.
      HashMap<String, String> params = new HashMap<String, String>();
      params.put("phone", Data.getUserData().getMobile());
      params.put("page", "" + PAGE_INDEX);  //第几页
      JsonObjectPostRequest req = new JsonObjectPostRequest(getActivity(), PATH,
          new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
              try {
                CommonUtil.log(1, "data",response.toString());
                int index;
                int errcode = response.optInt("code");
                if (errcode == 0) {
                  Object object = response.opt("object");
                  ArrayList<KamoPInfo> cars = KamoPInfo.parseBannerDatas(object);

                  // Example with PAGE_SIZE 20: a first page of 20 rows gives mStart 20, equal to
                  // index, so state 1 enables load-more. A next page of 20 gives mStart 40 and
                  // state 2, and a following 5 rows give 45 and state 3. A first page of 7 gives
                  // state 1, which the check below turns into 4.
                  index = cars.size();
                  mStart += index;
                  // mStart equals index only when it was 0 before this response, which happens
                  // after a refresh or resume reset, so old rows are cleared before the new ones
                  // are added.
                  if (mStart == index) {
                    if (index>=0) {
                      carInfos.clear();
                    }
                    mLoadState = 1;
                  } else if (index == PAGE_SIZE) {
                    mLoadState = 2;
                  } else {
                    mLoadState = 3;
                  }
                 
                  // Fewer rows in total than one page means there is nothing more to fetch, so
                  // load-more stays off.
                  if (mStart < PAGE_SIZE) {
                    mLoadState = 4;
                  }
                  if (cars.size() > 0)
                  {
                    carInfos.addAll(cars);
                    adapter.notifyDataSetChanged();
                  }
                  loadingResult(mLoadState);
                } else {
                  // 返回码不为0时检查是否显示空视图
                  listView.stopRefresh();
                  listView.stopLoadMore();
                  hideLoadView();
                  canShowEmptyView();
                  canRefresh = true;
                }

              } catch (Exception e) {
                e.printStackTrace();
                // A failure while parsing or binding rows takes the error state -1, which also
                // frees the guard.
                loadingResult(-1);
              }
            }
          }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
              // Network and server errors take the same -1 path as a parse failure.
              volleyError.printStackTrace();
              loadingResult(-1);
            }
          }, params);
      AppController.getInstance().addToRequestQueue(req, "requestCarData");
    }
  }

  @Override
  public void onClick(View v) {
    // Every id falls to the empty default branch.
    switch (v.getId()) {
      default:
        break;
    }
  }

  @Override
  public void onRefresh() {
    // Pull-down restarts from page one; resetting mStart to 0 makes the response replace the list
    // instead of appending to it.
    if (canRefresh) {
      PAGE_INDEX = 1;
      mStart = 0;
      requestCarData();
    }
  }

  @Override
  public void onLoadMore() {
    // PAGE_INDEX advances only when no request is running.
    if (canRefresh) {
      PAGE_INDEX += 1;
      requestCarData();
    }
  }

  /** 下载数据回调 */
  protected void loadingResult(int loadresult) {
    switch (loadresult) {
      case -1:// 出错
        hideLoadView();
        listView.setPullLoadEnable(false);
        listView.stopRefresh();
        listView.stopLoadMore();
        if (adapter.getCount() < 1) {
          mLoadErrorView.setVisibility(View.VISIBLE);
        }
        break;
      case 1:// 刷新成功
        listView.stopRefresh();
        listView.stopLoadMore();
        mLoadErrorView.setVisibility(View.GONE);
        hideLoadView();
        listView.setPullLoadEnable(true);
        break;
      case 2:// 加载完毕，还有更多
        listView.setPullLoadEnable(true);
        listView.stopLoadMore();
        break;
      case 3:// 加载完毕，没有更多
        listView.stopLoadMore();
        listView.setPullLoadEnable(false);
        break;
      case 4:// 加载完毕，没有更多，刷新成功
        listView.stopLoadMore();
        listView.stopRefresh();
        listView.setPullLoadEnable(false);
        mLoadErrorView.setVisibility(View.GONE);
        hideLoadView();
        break;
    }
    if (-1 == loadresult) {
      mLoadErrorView.setVisibility(View.GONE);
    }
    // Runs for every state, so the list and empty text always match the adapter's current count.
    canShowEmptyView();
    canRefresh = true;
  }

  /**
   * 当设置数据都完成以后检查下当前数据是否为空
   */
  private void canShowEmptyView() {
    // With rows present, the list frame is shown and the empty and error indicators are hidden;
    // otherwise only the list frame is hidden and the empty text is shown.
    if (adapter.getCount() > 0) {
      mLoadErrorView.setVisibility(View.GONE);
      hideLoadView();
      listView.setVisibility(View.VISIBLE);
      list_pre.setVisibility(View.VISIBLE);
      mEmpty.setVisibility(View.GONE);
      car_list_null.setVisibility(View.GONE);
    } else {
      list_pre.setVisibility(View.GONE);
      car_list_null.setVisibility(View.VISIBLE);
    }

  }

  /**
   * 显示加载控件
   */
  private void showLoadView() {
    // getActivity returns null once the fragment is detached, as when a response arrives late, so
    // the dialog call is skipped then.
    BasicActivity basicActivity = (BasicActivity) getActivity();
    if (basicActivity == null) {
      return;
    }
    basicActivity.showLoadingDialog();
  }

  /**
   * 隐藏加载控件
   */
  private void hideLoadView() {
    BasicActivity basicActivity = (BasicActivity) getActivity();
    if (basicActivity == null) {
      return;
    }
    basicActivity.hideDialog();
  }
}
