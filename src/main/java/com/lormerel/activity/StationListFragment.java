/*
 * Shows a paged list of stations in one of three modes (overall list, region filter, favourites)
 * and sends each tap to a web details page. Each mode's request runs through StationModel, and
 * every reply goes to a shared success or failure handler. Those handlers rewrite
 * mStationInfoList, which the adapter renders, and keep currentPage in step. showingModule decides
 * which request a pull-down (page 1) or pull-up (next page) runs, so it must change whenever a tab
 * switches mode. Images in the rows are loaded only once scrolling stops, using URLs that the
 * adapter leaves in view tags.
 */
package com.lormerel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.app.hubert.guide.NewbieGuide;
import com.app.hubert.guide.listener.OnLayoutInflatedListener;
import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.HighLight;
import com.bumptech.glide.Glide;
import com.lormerel.AppController;
import com.lormerel.Data;
import com.lormerel.R;
import com.lormerel.common.BasicTrackFragment;
import com.lormerel.module.gasstation.MapSearchStationActivity;
import com.lormerel.module.gasstation.StationSearchActivity;
import com.lormerel.module.gasstation.model.StationModel;
import com.lormerel.module.gasstation.model.domain.StationInfo;
import com.lormerel.module.gasstation.ui.adapter.LvStationListAdapter;
import com.lormerel.module.gasstation.utils.MapUtil;
import com.lormerel.module.gasstation.utils.RegionUtil;
import com.lormerel.module.gasstation.widget.CustomProgressDialog;
import com.lormerel.module.gasstation.widget.dialog.CustomDialog;
import com.lormerel.module.gasstation.widget.dialog.ICustomDialog;
import com.lormerel.net.ErrorListenerWrap;
import com.lormerel.tools.CommonUtil;
import com.lormerel.tools.GsonUtil;
import com.lormerel.tools.NumberUtil;
import com.lormerel.tools.PreferenceUitl;
import com.lormerel.tools.StringUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.solrelin.regionpicker.RegionPicker;
import com.solrelin.regionpicker.domain.RegionDomain;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment listens for its own tab, search and switch clicks through onClick; the views wired
 * in initView send their clicks here.
 */
public class StationListFragment extends BasicTrackFragment implements View.OnClickListener {
    private final String TAG = this.getClass().getSimpleName();

    // 加载站点数据中
    private boolean isLoadingStation;
    // 模块显示:综合排序
    private final int MODULE_SHOWING_OPTION = 1;
    // 模块显示:筛选
    private final int MODULE_SHOWING_DISTRICT = 2;
    // 模块显示:我的收藏
    private final int MODULE_SHOWING_FAVORITE = 3;
    // 当前停留的模块
    private int showingModule = MODULE_SHOWING_OPTION;
    // 当前页码
    private int currentPage = 1;
    // 加载页面
    private CustomProgressDialog mProgress;

    // 无油站页面
    private LinearLayout mLlNoStation;
    // 站点列表
    private PullToRefreshListView mPrlvStation;
    // 三个选择项
    private TextView mTvTabOne, mTvTabTwo, mTvTabThree;
    // 向下的箭头
    private ImageView mIvTabOneArrow, mIvTabTwoArrow, mIvTabThreeArrow;
    // 切换按钮
    private LinearLayout mLlSwitch;
    // 站点数据
    private List<StationInfo> mStationInfoList;
    // 附近油站适配器
    private LvStationListAdapter mStationListAdapter;
    // 站点Model
    private StationModel mStationModel;
    /**
     * Built on the first tap of the region tab and kept while region mode stays active, so
     * reopening it keeps the picker's last selection. It is set to null when the user leaves
     * region mode, so the next open starts from default selections.
     */
    private CustomDialog mDistrictDialog;
    /**
     * Holds the last confirmed {province, city, district} region ids, with -1 meaning "all". It is
     * reused by pull-down and pull-up refreshes while in region mode.
     */
    private int[] mDistrict;


    public StationListFragment() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_station_list, container, false);
        // Views must be bound before initView calls initData, because initData attaches the
        // adapter to mPrlvStation and may start a request at once.
        initView(view);
        return view;
    }

    private void initView(View view) {

        mLlNoStation = (LinearLayout) view.findViewById(R.id.ll_no_station);
        mPrlvStation = (PullToRefreshListView) view.findViewById(R.id.prlv_station);
        mTvTabOne = (TextView) view.findViewById(R.id.tv_tab_one);
        mTvTabTwo = (TextView) view.findViewById(R.id.tv_tab_two);
        mTvTabThree = (TextView) view.findViewById(R.id.tv_tab_three);
        mIvTabOneArrow = (ImageView) view.findViewById(R.id.iv_tab_one_arrow);
        mIvTabTwoArrow = (ImageView) view.findViewById(R.id.iv_tab_two_arrow);
        mIvTabThreeArrow = (ImageView) view.findViewById(R.id.iv_tab_three_arrow);
        mLlSwitch = (LinearLayout) view.findViewById(R.id.ll_switch);
        mLlSwitch.setOnClickListener(this);
        view.findViewById(R.id.ll_tab_one).setOnClickListener(this);
        view.findViewById(R.id.ll_tab_two).setOnClickListener(this);
        view.findViewById(R.id.ll_tab_three).setOnClickListener(this);
        view.findViewById(R.id.ll_search).setOnClickListener(this);

        initData();
    }

    /**
     * With no access token, the login screen opens and no station request is made. With a token,
     * tab one is highlighted, page 1 of the overall list loads behind a progress dialog, and the
     * switch-button guide is shown.
     */
    private void initData() {
        showingModule = MODULE_SHOWING_OPTION;
        mProgress = new CustomProgressDialog(context);
        String ac = Data.getUserData().getAccess_token();
        String acm = CommonUtil.getMD5(ac + "SIGN_SALT_PLACEHOLDER");
        mStationModel = new StationModel(context);
        // The adapter and backing list are created before any request starts, so the response
        // handlers always find mStationInfoList and mStationListAdapter set.
        loadListView();
        // The progress dialog shown here is dismissed only in requestStationList's callbacks,
        // which is the request made in this branch.
        if (CommonUtil.isEmpty(ac)) {
            Intent intent = new Intent(AppController.getInstance(), LogInActivity.class);
            startActivity(intent);
        } else {
            tabPerformClickUI(R.id.ll_tab_one);
            mProgress.show();
            requestStationList(currentPage);
            operationGuide();
        }
    }

    /**
     * 加载站点列表页面 适配数据
     */
    private void loadListView() {
        mStationInfoList = new ArrayList<>();
        mStationListAdapter = new LvStationListAdapter(context, mStationInfoList);
        // The adapter holds the same list object that the response handlers clear and fill, so
        // notifyDataSetChanged alone refreshes the rows.
        mPrlvStation.setAdapter(mStationListAdapter);
        mPrlvStation.setVerticalScrollBarEnabled(false);
        // OnRefreshListener2 splits the two gestures: pulling down always reloads page 1, and
        // pulling up asks for currentPage + 1 in the current mode.
        mPrlvStation.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Page 1 is requested directly; responseStationData then resets currentPage to 1
                // and replaces the list.
                switch (showingModule) {
                    case MODULE_SHOWING_OPTION:
                        requestStationList(1);
                        break;
                    case MODULE_SHOWING_DISTRICT:
                        requestStationByDistrict(mDistrict, 1);
                        break;
                    case MODULE_SHOWING_FAVORITE:
                        requestStationFavorite(1);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // For example, with currentPage 2 this requests page 3, and a successful reply
                // raises currentPage to 3. On failure currentPage stays 2, so the next pull-up
                // asks for page 3 again.
                switch (showingModule) {
                    case MODULE_SHOWING_OPTION:
                        requestStationList(currentPage + 1);
                        break;
                    case MODULE_SHOWING_DISTRICT:
                        requestStationByDistrict(mDistrict, currentPage + 1);
                        break;
                    case MODULE_SHOWING_FAVORITE:
                        requestStationFavorite(currentPage + 1);
                        break;
                    default:
                        break;
                }

            }
        });

        // 站点列表具体项点击事件
        mPrlvStation.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Click positions count the pull-to-refresh header as row 0, so position - 1 is
                // the index into mStationInfoList. Rows without a station id do nothing.
                if (!TextUtils.isEmpty(mStationInfoList.get(position - 1).getStationId())) {
                    String ac = Data.getUserData().getAccess_token();
                    String acm = CommonUtil.getMD5(ac + "SIGN_SALT_PLACEHOLDER");
                    Data.getUserData();
                    // The user's location comes from stored preferences as strings, falling back
                    // to fixed defaults when nothing is stored.
                    String lat = PreferenceUitl.getSharedPre(context, "latitude", "34.247931");
                    String lon = PreferenceUitl.getSharedPre(context, "longitude", "109.005887");

                    double stationLatitude = NumberUtil.parseDouble(mStationInfoList.get(position - 1).getLatitude());
                    double stationLongitude = NumberUtil.parseDouble(mStationInfoList.get(position - 1).getLongitude());

                    // A distance is computed only when both station coordinates parse to non-zero
                    // values. If either is zero, the "unknown distance" text is sent instead.
                    String result;
                    // 站点经纬度全为0的处理
                    if (stationLatitude != 0.0 && stationLongitude != 0.0) {
                        LatLonPoint latLonPoint = new LatLonPoint(NumberUtil.parseDouble(lat), NumberUtil.parseDouble(lon));
                        LatLng locationLatLng = new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude());
                        LatLng stationLatLng = new LatLng(stationLatitude, stationLongitude);
                        result = MapUtil.calculateLineDistance(locationLatLng, stationLatLng);
                    } else {
                        result = "未知距离";
                    }


                    // The details address carries the station id, the access token and its MD5
                    // signature (the token plus a fixed suffix). The distance text is passed
                    // through StringUtil.unicode, and the user's lat/lon are added as query
                    // parameters.
                    String location = "&lat=" + lat + "&lon=" + lon;
                    String url = "https://gasstation.app.example/Index/detail/id/" + mStationInfoList.get(position - 1).getStationId()
                            + "/token/" + ac + "/sign/" + acm + ".html" + "?distance=" + StringUtil.unicode(result) + location;

                    AboutMeActivity.actionStationDetails(context, url);

                    // After opening the details page, the application's loadAMapLocation is
                    // called.
                    AppController.getInstance().loadAMapLocation();
                }
            }
        });

        // 加载网络图片 为懒加载
        mPrlvStation.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // While the list is touched or flinging, the adapter is told it is scrolling. When
                // it goes idle, images are loaded for the visible rows only.
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        mStationListAdapter.setScrollState(false);
                        // 滑动停止时再加载图片
                        int count = view.getChildCount();
                        for (int i = 0; i < count; i++) {
                            // The header row has no iv_left_corner view, so the null check below
                            // skips it.
                            ImageView ivStationImg = (ImageView) view.getChildAt(i).findViewById(R.id.iv_img);
                            // 判断是否已经加载了网络图片
                            ImageView ivLeftCorner = (ImageView) view.getChildAt(i).findViewById(R.id.iv_left_corner);
                            // The adapter stores the image URL as the tag on iv_left_corner. A tag
                            // of "1" marks a row whose image has already been requested.
                            if (ivLeftCorner != null && ivLeftCorner.getTag() != null) {
                                Object tag = ivLeftCorner.getTag();
                                // Rows tagged "1" or with an empty tag are skipped, so each image
                                // is requested at most once per tag the adapter sets.
                                if (!TextUtils.isEmpty(tag.toString()) && !TextUtils.equals(tag.toString(), "1")) {
                                    String imageUrl = tag.toString();
                                    if (!TextUtils.isEmpty(imageUrl)) {
                                        //Glide 加载图片简单用法
                                        Glide.with(context).load(imageUrl).into(ivStationImg);
                                    }
                                    // Marking the row as done stops the next idle event from
                                    // loading the same image again.
                                    ivLeftCorner.setTag("1");
                                }
                            }
                        }
                        break;
                    // Touch scrolling and flinging both pause image loading in the adapter.
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        mStationListAdapter.setScrollState(true);
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        mStationListAdapter.setScrollState(true);
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    /**
     * 请求加载全部站点
     */
    private void requestStationList(final int page) {
        // The overall-list request is the only one that manages mProgress; the favourites and
        // region requests show no progress dialog.
        mStationModel.requestStationsWithOption(page, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // 隐藏等待加载页面
                if (mProgress.isShowing()) {
                    mProgress.dismiss();
                }
                // On success, the shared handler decides whether to replace or append, based on
                // the page that was requested.
                responseStationData(response, page);
            }
        }, new ErrorListenerWrap() {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                // On failure, the shared handler completes the refresh and clears the list if page
                // 1 was requested.
                requestStationError(page, error);
                // 隐藏等待加载页面
                if (mProgress.isShowing()) {
                    mProgress.dismiss();
                }
                error.printStackTrace();
            }
        });
    }

    /**
     * 请求我的收藏
     */
    private void requestStationFavorite(final int page) {
        // Favourites replies and errors go through the same handlers as the overall list, using
        // the page asked for.
        mStationModel.requestFavoriteStations(page, new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject response) {
                responseStationData(response, page);
            }
        }, new ErrorListenerWrap() {
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                requestStationError(page, error);
                error.printStackTrace();
            }
        });
    }

    /**
     * 请求筛选站点数据 根据行政区域
     */
    private void requestStationByDistrict(int[] district, final int page) {
        // The district array is passed through as given; pull refreshes reuse mDistrict, and the
        // region dialog's confirm button sets it.
        mStationModel.requestStationsWithDistrict(district, page, new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject response) {
                responseStationData(response, page);
            }
        }, new ErrorListenerWrap() {
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                requestStationError(page, error);
                error.printStackTrace();
            }
        });
    }

    /**
     * 请求站点数据回调
     */
    private void responseStationData(JSONObject response, int page) {
        // The pull-to-refresh spinner is stopped first, so it stops even when the status is not
        // 200, the token does not match, or parsing throws.
        isLoadingStation = false;
        mPrlvStation.onRefreshComplete();
        try {
            // A status other than "200" only logs the server's message and leaves the current list
            // unchanged.
            if (!TextUtils.equals(response.getString("status"), "200")) {
                CommonUtil.log(1, TAG, response.getString("msg"));
            } else {
                // 验证Token
                String accessToken = AppController.getInstance().getAccess_token();
                String token = response.getJSONObject("data").getString("token");
                // The station data is applied only when the token in the reply equals the app's
                // current access token. Otherwise the reply is silently ignored.
                if (TextUtils.equals(token, accessToken)) {
                    String stations = response.getJSONObject("data").getString("stations");
                    // If page 1 comes back empty, the list is cleared and the no-station view is
                    // shown. Any other reply hides that view and either replaces the list (page 1)
                    // or appends to it.
                    List<StationInfo> stationInfos = GsonUtil.jsonToList(stations, StationInfo.class);
                    // 判断当前首页是否加载出站点数据
                    if (page == 1 && stationInfos.size() == 0) {
                        currentPage = 1;
                        mStationInfoList.clear();
                        mStationListAdapter.notifyDataSetChanged();
                        mLlNoStation.setVisibility(View.VISIBLE);
                    } else {
                        mLlNoStation.setVisibility(View.GONE);
                        // Page 1 replaces the whole list, so a pull-down or mode switch never
                        // mixes stations from an earlier mode or filter.
                        if (page == 1) {
                            currentPage = 1;
                            mStationInfoList.clear();
                            // 首页数据
                            mStationInfoList.addAll(stationInfos);
                            mStationListAdapter.notifyDataSetChanged();
                            ListView listView = mPrlvStation.getRefreshableView();
                            // Turning stack-from-bottom on and back off forces the list to lay out
                            // again from its first row, so the new first page is shown from the
                            // top.
                            if (!listView.isStackFromBottom()) {
                                listView.setStackFromBottom(true);
                            }
                            listView.setStackFromBottom(false);
                        } else if (page > 1) {
                            // currentPage goes up by one rather than being set to page. It stays
                            // in step because pull-ups always ask for currentPage + 1, and it
                            // still rises when a later page comes back empty.
                            currentPage++;
                            mStationInfoList.addAll(stationInfos);
                            mStationListAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 请求站点失败回调
     */
    private void requestStationError(int page, VolleyError error) {
        // On failure only a page-1 request clears the list. A failed later page keeps the rows
        // already loaded and leaves currentPage unchanged.
        isLoadingStation = false;
        mPrlvStation.onRefreshComplete();
        if (page == 1) {
            currentPage = 1;
            mStationInfoList.clear();
            // 首页数据
            mStationListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 切换按钮点击操作指引
     */
    private void operationGuide() {
        // alwaysShow(false) together with this label makes the guide library show this guide only
        // the first time it is reached.
        NewbieGuide.with(getActivity())//传入activity
                .setLabel("station_list_switch_operation_guide")//设置引导层标示区分不同引导层
                .alwaysShow(false)
                .addGuidePage(GuidePage.newInstance()
                        .addHighLight(mLlSwitch, HighLight.Shape.ROUND_RECTANGLE, 5)
                        .setLayoutRes(R.layout.layout_operation_guide, R.id.iv_i_known, R.id.ll_switch).setOnLayoutInflatedListener(new OnLayoutInflatedListener() {
                            @Override
                            public void onLayoutInflated(View view) {
                                // The guide's root view takes every touch that its child views
                                // don't handle, so taps on the overlay go no further than the
                                // guide.
                                view.setOnTouchListener(new View.OnTouchListener() {
	                                @Override
                                    public boolean onTouch(View v, MotionEvent event) {
                                        return true;//拦截事件
                                    }
                                });
                            }
                        })
                )
                .show();//显示引导层
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        // Search and map-switch open other screens without changing showingModule. The three tabs
        // set the mode that pull refreshes use.
        switch (v.getId()) {
            case R.id.ll_search:
                // 输入搜索关键字
                StationSearchActivity.actionStationSearch(context, 1);
                break;
            case R.id.ll_switch:
                // 切换地图模式
                MapSearchStationActivity.actionMapSearchStation(context);
                MobclickAgent.onEvent(context, "switch_to_map", "切换到地图模式");
                break;
            case R.id.ll_tab_one:
                // 切换获取所有站点点
                if (showingModule != MODULE_SHOWING_OPTION) {
                    // Tab one acts only when switching from another mode, so tapping the active
                    // tab does not reload. Leaving region mode drops the cached dialog.
                    if (showingModule == MODULE_SHOWING_DISTRICT) {
                        mDistrictDialog = null;
                    }
                    showingModule = MODULE_SHOWING_OPTION;
                    currentPage = 1;
                    requestStationList(1);
                    tabPerformClickUI(R.id.ll_tab_one);
                }
                break;
            // The region tab always opens the picker. The mode changes only when the user confirms
            // there, so cancelling keeps the current mode and list.
            case R.id.ll_tab_two:
                // 切换获取显示指定城市站点
                openDistrictWheel();
                break;
            case R.id.ll_tab_three:
                // 切换获取所有收藏站点列表
                if (showingModule != MODULE_SHOWING_FAVORITE) {
                    // Like tab one, tab three reloads only on a real mode change and drops the
                    // cached region dialog when leaving region mode.
                    if (showingModule == MODULE_SHOWING_DISTRICT) {
                        mDistrictDialog = null;
                    }
                    showingModule = MODULE_SHOWING_FAVORITE;
                    currentPage = 1;
                    requestStationFavorite(1);
                    tabPerformClickUI(R.id.ll_tab_three);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 具体页面UI的切换
     */
    public void tabPerformClickUI(int viewId) {
        // Sets the selected colour and arrow on the tab whose layout id is given and the
        // unselected look on the other two. Unknown ids change nothing.
        switch (viewId) {
            case R.id.ll_tab_one:
                mTvTabOne.setTextColor(getResources().getColor(R.color.tab_selected));
                mTvTabTwo.setTextColor(getResources().getColor(R.color.tab_no_select));
                mTvTabThree.setTextColor(getResources().getColor(R.color.tab_no_select));
                mIvTabOneArrow.setBackgroundResource(R.drawable.station_list_tab_arrow_down_selected);
                mIvTabTwoArrow.setBackgroundResource(R.drawable.station_list_tab_arrow_down_unselected);
                mIvTabThreeArrow.setBackgroundResource(R.drawable.station_list_tab_arrow_down_unselected);
                break;
            case R.id.ll_tab_two:
                mTvTabOne.setTextColor(getResources().getColor(R.color.tab_no_select));
                mTvTabTwo.setTextColor(getResources().getColor(R.color.tab_selected));
                mTvTabThree.setTextColor(getResources().getColor(R.color.tab_no_select));
                mIvTabOneArrow.setBackgroundResource(R.drawable.station_list_tab_arrow_down_unselected);
                mIvTabTwoArrow.setBackgroundResource(R.drawable.station_list_tab_arrow_down_selected);
                mIvTabThreeArrow.setBackgroundResource(R.drawable.station_list_tab_arrow_down_unselected);
                break;
            case R.id.ll_tab_three:
                mTvTabOne.setTextColor(getResources().getColor(R.color.tab_no_select));
                mTvTabTwo.setTextColor(getResources().getColor(R.color.tab_no_select));
                mTvTabThree.setTextColor(getResources().getColor(R.color.tab_selected));
                mIvTabOneArrow.setBackgroundResource(R.drawable.station_list_tab_arrow_down_unselected);
                mIvTabTwoArrow.setBackgroundResource(R.drawable.station_list_tab_arrow_down_unselected);
                mIvTabThreeArrow.setBackgroundResource(R.drawable.station_list_tab_arrow_down_selected);
                break;
            default:
                break;
        }
    }

    /**
     * 筛选行政区域
     */
    private void openDistrictWheel() {
        // The dialog and its picker are built only once per region-mode stay; later taps just show
        // the cached dialog again.
        if (mDistrictDialog == null) {
            mDistrictDialog = new CustomDialog(context, R.layout.dialog_region, new ICustomDialog() {
                @Override
                public void inflateViewAndData(final CustomDialog dialog) {
                    // Touching outside the dialog does not close it; only the cancel and confirm
                    // buttons do.
                    dialog.setCanceledOnTouchOutside(false);
                    final RegionPicker regionPicker = (RegionPicker) dialog.findViewById(R.id.rp_content);
                    regionPicker.setZoomInSelectedItem(true);
                    List<RegionDomain> provinceList = RegionUtil.getProvince(context);
                    regionPicker.setProvinceList(provinceList);
                    // An "all" entry with id -1 is put at the head of every city list, so choosing
                    // it sends -1 as the city id.
                    final RegionDomain itemAllCity = new RegionDomain();
                    itemAllCity.setRegionId(-1);
                    itemAllCity.setRegionName(context.getString(R.string.all_select));
                    // The city list starts from the first province's cities, matching the picker's
                    // first province.
                    List<RegionDomain> cityList = RegionUtil.getCity(context, provinceList.get(0).getRegionId());
                    cityList.add(0, itemAllCity);
                    regionPicker.setCityList(cityList);
                    final RegionDomain itemAllDistrict = new RegionDomain();
                    itemAllDistrict.setRegionId(-1);
                    itemAllDistrict.setRegionName(context.getString(R.string.all_select));
                    // The district list starts with only the "all" entry, until a city is
                    // selected.
                    List<RegionDomain> districtList = new ArrayList<>();
                    districtList.add(0, itemAllDistrict);
                    regionPicker.setDistrictList(districtList);
                    regionPicker.setOnRegionSelectedListener(new RegionPicker.OnRegionSelectedListener() {
                        @Override
                        public void onProvinceSelected(RegionDomain province) {
                            // Picking a province rebuilds its city list with "all" first and
                            // selects "all". That is why a province-only choice confirms as
                            // {province, -1, -1}.
                            List<RegionDomain> cityList = RegionUtil.getCity(context, province.getRegionId());
                            cityList.add(0, itemAllCity);
                            regionPicker.setCityList(cityList);
                            regionPicker.setSelectedCity(cityList.get(0));
                        }

                        @Override
                        public void onCitySelected(RegionDomain city) {
                            // Picking a city loads its districts, puts "all" (-1) first and
                            // selects it, so a city without a district choice confirms as
                            // {province, city, -1}.
                            List<RegionDomain> districtList = RegionUtil
                                    .getDistrict(context, city.getRegionId());
                            districtList.add(0, itemAllDistrict);
                            regionPicker.setDistrictList(districtList);
                            regionPicker.setSelectedDistrict(districtList.get(0));
                        }

                        @Override
                        public void onDistrictSelected(RegionDomain district) {
                        }
                    });
                    dialog.findViewById(R.id.bt_cancel).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.findViewById(R.id.bt_confirm).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 改变加载模式
                            if (showingModule != MODULE_SHOWING_DISTRICT) {
                                // Region mode is entered only on confirm, after which tab two is
                                // highlighted and page 1 for the chosen region is requested.
                                showingModule = MODULE_SHOWING_DISTRICT;
                            }
                            dialog.dismiss();
                            tabPerformClickUI(R.id.ll_tab_two);
                            // The array is read from the picker's current selections; -1 in any
                            // slot is the "all" entry added above.
                            mDistrict = new int[]{regionPicker.getSelectedProvince().getRegionId(),
                                    regionPicker.getSelectedCity().getRegionId(),
                                    regionPicker.getSelectedDistrict().getRegionId()};
                            requestStationByDistrict(mDistrict, 1);
                        }
                    });
                }
            }, -1.0F, -1.0F, Gravity.BOTTOM);
        }
        // Shows either the newly built dialog or the cached one, with its last selections.
        mDistrictDialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dialogs still showing are dismissed so they don't outlive the fragment; each is checked
        // for null because either one may never have been created.
        if (null != mProgress && mProgress.isShowing()) {
            mProgress.dismiss();
        }
        if (mDistrictDialog != null && mDistrictDialog.isShowing()) {
            mDistrictDialog.dismiss();
        }
    }
}
