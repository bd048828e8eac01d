/*
 * Plans driving routes on an AMap map, marks gas stations along each route, and starts
 * turn-by-turn navigation. Start, waypoint and end text fields share one text watcher and one
 * focus listener. Typing searches stations from the server and then AMap POI addresses; focusing a
 * field shows saved history positions. Picking a result, history entry or recent route fills
 * mStartList, mWayList and mEndList, and calculateDriveRoute hands them to AMapNavi. The navi
 * listener's success callback draws the routes, fills up to three route rows, saves the recent
 * route and asks the server for stations per route. Tapping a row then fades the other routes and
 * shows that row's stations.
 */
package com.lormerel.module.gasstation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviException;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.view.RouteOverLay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lormerel.AppController;
import com.lormerel.Data;
import com.lormerel.R;
import com.lormerel.activity.AboutMeActivity;
import com.lormerel.common.BasicActivity;
import com.lormerel.module.gasstation.db.GasStationManager;
import com.lormerel.module.gasstation.model.StationModel;
import com.lormerel.module.gasstation.model.domain.HistoryPosition;
import com.lormerel.module.gasstation.model.domain.RecentNavigateRoute;
import com.lormerel.module.gasstation.model.domain.RouteStation;
import com.lormerel.module.gasstation.model.domain.StationInfo;
import com.lormerel.module.gasstation.ui.OnItemClickListener;
import com.lormerel.module.gasstation.ui.adapter.HistoryPositionAdapter;
import com.lormerel.module.gasstation.ui.adapter.NavRouteSearchAdapter;
import com.lormerel.module.gasstation.ui.adapter.RecentRouteAdapter;
import com.lormerel.module.gasstation.utils.MapUtil;
import com.lormerel.module.gasstation.utils.StationUtil;
import com.lormerel.module.gasstation.widget.CustomProgressDialog;
import com.lormerel.module.gasstation.widget.StarBar;
import com.lormerel.module.gasstation.widget.TextWatcherWrap;
import com.lormerel.module.gasstation.widget.amap.AMapManager;
import com.lormerel.module.gasstation.widget.amap.AMapNaviListenerWrap;
import com.lormerel.module.gasstation.widget.amap.PoiSearchManager;
import com.lormerel.module.gasstation.widget.amap.StationMarkOverlay;
import com.lormerel.module.gasstation.widget.amap.StrategyBean;
import com.lormerel.module.gasstation.widget.dialog.CustomDialog;
import com.lormerel.module.gasstation.widget.dialog.ICustomDialog;
import com.lormerel.tools.CommonUtil;
import com.lormerel.tools.GsonUtil;
import com.lormerel.tools.KeyboardUtil;
import com.lormerel.tools.NumberUtil;
import com.lormerel.tools.PreferenceUitl;
import com.lormerel.tools.StringUtil;
import com.lormerel.tools.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 计算路线
 */
public class NavigationRouteActivity extends BasicActivity implements View.OnClickListener {

    /**
     * Values for the "type" extra. initData falls back to FROM_ROUTE_CALCULATE when the extra is
     * absent. Only FROM_GAS_STATION_DETAILS reads a destination from the intent and calculates a
     * route at once.
     */
    public static final int FROM_GAS_STATION_DETAILS = 1000;//来自油站详情
    public static final int FROM_ROUTE_CALCULATE = 1001;//来自路线规划
    /**
     * Broadcast action that CalculateRouteBroadcastReceiver listens for. The receiver is
     * registered in enterStationDetails, so the station detail screen can finish this activity by
     * sending this action.
     */
    public static final String action = "com.lormerel.calculate_route_module_finish_activity";
    /*透明度*/
    private static final float ROUTE_SELECTED_TRANSPARENCY = 1F;
    /**
     * The selected route's overlay is drawn fully opaque (1) and every other drawn route at 0.3,
     * so the chosen line stands out on the map while the alternatives stay visible.
     */
    private static final float ROUTE_UNSELECTED_TRANSPARENCY = 0.3F;
    //  from which activity start up  此activity的启动类型：计算路线 加油站详情
    private int mFromType;
    private MapView mMapView;
    private AMap mAMap;
    private AMapManager mAMapManager;
    /**
     * Bounds covering the first start and first end point. moveToStartLatLng builds them lazily
     * and reuses them until startLatLng is set back to null.
     */
    private LatLngBounds latLngBounds;
    /**
     * A null startLatLng marks latLngBounds as stale. onCalculateRouteSuccess nulls it after every
     * successful calculation, so the next camera move recomputes the bounds for the new endpoints.
     */
    LatLng startLatLng, endLatLng;
    private AMapNavi mAMapNavi;
    private AMapNaviListenerWrap mAMapNaviListener;
    //记录当前选择的路线ID
    private int routeID = -1;
    /*地图规划起点 终点 途经点*/
    private List<NaviLatLng> mStartList = new ArrayList<>();
    /**
     * These lists are passed unchanged to AMapNavi.calculateDriveRoute. The rest of the code reads
     * only index 0 of each. The shared text watcher clears the list that belongs to the focused
     * field whenever that field's text changes.
     */
    private List<NaviLatLng> mWayList = new ArrayList<>();
    private List<NaviLatLng> mEndList = new ArrayList<>();
    /*保存当前算好的路线*/
    private SparseArray<RouteOverLay> routeOverlays = new SparseArray<>();
    /*沿途油站标注 对象*/
    private StationMarkOverlay mStationMarkOverlay;
    /**
     * Per-route station data from the server. It is set to null at the start of each request and
     * filled only by a successful, token-matching reply. focusRouteLine skips station rendering
     * while it is null.
     */
    private List<RouteStation> mRouteList;
    /**
     * Strategy code from AMapNavi.strategyConvert. It starts at 0, and if conversion throws, the
     * previous value is kept and used for the calculation.
     */
    int strategyFlag = 0;
    private boolean isResponseFocusChangeChangeEvent = true;
    /**
     * True while a calculation for swapped endpoints is in flight. It blocks a second swap. If
     * that calculation fails, the failure callback uses it to swap the endpoints back.
     */
    private boolean isSwitchStartAndEndPosition = false;
    private String TAG = getClass().getSimpleName();
    /*路线策略设置*/
    private StrategyBean mStrategyBean;
    /**
     * Current position read from the stored "latitude"/"longitude" preferences, refreshed in
     * calculateDriveRoute. startNavi compares it with the end point, and enterStationDetails uses
     * it for the distance text.
     */
    private NaviLatLng mNowLocation;
    //点击油站marker 当前marker对应的StationInfo对象
    private StationInfo mCurrentStationInfo;
    /**
     * Shown by calculateDriveRoute and dismissed by both the success and the failure callbacks of
     * the navi listener.
     */
    private CustomProgressDialog mProgress;
    private RelativeLayout mLlMap;
    private LinearLayout mLlAdd;
    private ImageView mIvAdd;
    private EditText mEtStart;
    private EditText mEtEnd;
    private TextView mTvStrategy;
    private View mVSplitRouteLineTwo;
    private View mVSplitRouteLineThree;
    private LinearLayout mRouteLinelayoutTwo;
    private LinearLayout mRouteLineLayoutThree;
    private LinearLayout mRouteLineLayoutOne;
    private TextView mRouteTextStrategyOne;
    private TextView mRouteTextStrategyTwo;
    private TextView mRouteTextStrategyThree;
    private TextView mRouteTextTimeOne;
    private TextView mRouteTextTimeTwo;
    private TextView mRouteTextTimeThree;
    private TextView mRouteTextDistanceOne;
    private TextView mRouteTextDistanceTwo;
    private TextView mRouteTextDistanceThree;
    private LinearLayout mLlApproach; // 途经点要素
    private EditText mEtApproach;
    /**
     * Traffic-light rows, one per route row. They are hidden when the count is 0 or the route is
     * very long.
     */
    private LinearLayout mLlTrafficLightLineOne;
    private LinearLayout mLlTrafficLightLineTwo;
    private LinearLayout mLlTrafficLightLineThree;
    private TextView mTvTrafficLightLineOne;
    private TextView mTvTrafficLightLineTwo;
    private TextView mTvTrafficLightLineThree;
    /**
     * Rows that show each route's toll cost. They are hidden when getTollCost returns 0.
     */
    private LinearLayout mLlYuanLineOne;
    private LinearLayout mLlYuanLineTwo;
    private LinearLayout mLlYuanLineThree;
    private TextView mTvYuanLineOne;
    private TextView mTvYuanLineTwo;
    private TextView mTvYuanLineThree;
    // 当前标注的路段的油站总数布局
    private LinearLayout mLlTotalStation;
    private TextView mTvTotalStation;
    // 请求网络服务
    private StationModel mStationModel;
    private RecyclerView mRvContent;
    private RecentRouteAdapter mRecentRouteAdapter;
    private NavRouteSearchAdapter mSearchAdapter;
    private HistoryPositionAdapter mHistoryPositionAdapter;
    private CustomDialog mRecentRouteDialog;
    private CustomDialog mHistoryPositionDialog;
    /**
     * Data lists handed to the three adapters. They are refreshed in place with clear/addAll and
     * never reassigned after loadRecycleView, so the adapters keep showing the current contents.
     */
    private List<RecentNavigateRoute> mRecentRouteList;
    private List<StationInfo> mSearchList;
    private List<HistoryPosition> mHistoryPositionList;
    /**
     * One text watcher and one focus listener are shared by all three inputs. Any programmatic
     * setText first detaches them and then re-attaches them, so filling a field does not start a
     * search or clear its coordinate list.
     */
    private TextWatcherWrap mEtTextChangedListener;
    private View.OnFocusChangeListener mEtOnFocusChangeListener;
    private ImageView mIvNoInfo;
    private TextView mTvNoInfo;
    private LinearLayout mLlNoInfo;
    /**
     * The most recent POI query. getPoiSearchAddress stores it before results arrive, and the
     * callback drops any result whose query differs, so replies to older keystrokes are ignored.
     */
    private PoiSearch.Query poiSearchQuery;
    private CustomDialog mStrategyDialog;
    /**
     * Created and registered once, on the first entry into station details. onDestroy unregisters
     * it.
     */
    private CalculateRouteBroadcastReceiver mCalculateRouteReceiver;

    /**
     * Starts this screen without a destination. Pass FROM_ROUTE_CALCULATE so the user fills the
     * fields and initData does not read the destination extras.
     */
    public static void actionNavigationRouteActivity(Context context, int type) {
        Intent intent = new Intent(context, NavigationRouteActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    /**
     * Starts this screen with a preset destination. With type FROM_GAS_STATION_DETAILS, initData
     * puts naviLatLng into mEndList, writes name into the end field and calculates at once.
     */
    public static void actionNavigationRouteActivity(Context context, int type, NaviLatLng naviLatLng, String name) {
        Intent intent = new Intent(context, NavigationRouteActivity.class);
        intent.putExtra("end_lat_lon", naviLatLng);
        intent.putExtra("name", name);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window pans instead of resizing when the keyboard opens, and the keyboard starts
        // hidden even though the text fields can take focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        setContentView(R.layout.layout_navigation_route);

        mMapView = (MapView) findViewById(R.id.navi_view);
        // MapView must receive onCreate with the saved state before the map is used. onResume,
        // onPause, onSaveInstanceState and onDestroy forward the remaining lifecycle calls.
        mMapView.onCreate(savedInstanceState);

        initView();
    }

    private void initView() {
        mRvContent = (RecyclerView) findViewById(R.id.rv_content);
        mLlAdd = (LinearLayout) findViewById(R.id.ll_add);
        mIvAdd = (ImageView) findViewById(R.id.iv_add);
        mEtStart = (EditText) findViewById(R.id.et_start);
        mLlApproach = (LinearLayout) findViewById(R.id.ll_approach);
        mEtApproach = (EditText) findViewById(R.id.et_approach);
        mEtEnd = (EditText) findViewById(R.id.et_end);
        // 无数据提示布局
        mLlNoInfo = (LinearLayout) findViewById(R.id.ll_no_info);
        mIvNoInfo = (ImageView) findViewById(R.id.iv_img);
        mTvNoInfo = (TextView) findViewById(R.id.tv_hint);
        // The empty-state block starts hidden. notifyDataSetChanged shows it when the recent-route
        // or history list turns out empty.
        mLlNoInfo.setVisibility(View.GONE);


        mLlMap = (RelativeLayout) findViewById(R.id.rl_map);
        mTvStrategy = (TextView) findViewById(R.id.tv_strategy);
        //路线条目
        mVSplitRouteLineTwo = findViewById(R.id.v_split_route_line_two);
        mVSplitRouteLineThree = findViewById(R.id.v_split_route_line_three);
        mRouteLineLayoutOne = (LinearLayout) findViewById(R.id.route_line_one);
        mRouteLinelayoutTwo = (LinearLayout) findViewById(R.id.route_line_two);
        mRouteLineLayoutThree = (LinearLayout) findViewById(R.id.route_line_three);
        mRouteTextStrategyOne = (TextView) findViewById(R.id.route_line_one_strategy);
        mRouteTextStrategyTwo = (TextView) findViewById(R.id.route_line_two_strategy);
        mRouteTextStrategyThree = (TextView) findViewById(R.id.route_line_three_strategy);
        mRouteTextTimeOne = (TextView) findViewById(R.id.route_line_one_time);
        mRouteTextTimeTwo = (TextView) findViewById(R.id.route_line_two_time);
        mRouteTextTimeThree = (TextView) findViewById(R.id.route_line_three_time);
        mRouteTextDistanceOne = (TextView) findViewById(R.id.route_line_one_distance);
        mRouteTextDistanceTwo = (TextView) findViewById(R.id.route_line_two_distance);
        mRouteTextDistanceThree = (TextView) findViewById(R.id.route_line_three_distance);
        mLlTrafficLightLineOne = (LinearLayout) findViewById(R.id.ll_traffic_light_line_one);
        mLlTrafficLightLineTwo = (LinearLayout) findViewById(R.id.ll_traffic_light_line_two);
        mLlTrafficLightLineThree = (LinearLayout) findViewById(R.id.ll_traffic_light_line_three);
        mTvTrafficLightLineOne = (TextView) findViewById(R.id.tv_traffic_light_line_one);
        mTvTrafficLightLineTwo = (TextView) findViewById(R.id.tv_traffic_light_line_two);
        mTvTrafficLightLineThree = (TextView) findViewById(R.id.tv_traffic_light_line_three);
        mLlYuanLineOne = (LinearLayout) findViewById(R.id.ll_yuan_line_one);
        mLlYuanLineTwo = (LinearLayout) findViewById(R.id.ll_yuan_line_two);
        mLlYuanLineThree = (LinearLayout) findViewById(R.id.ll_yuan_line_three);
        mTvYuanLineOne = (TextView) findViewById(R.id.tv_yuan_line_one);
        mTvYuanLineTwo = (TextView) findViewById(R.id.tv_yuan_line_two);
        mTvYuanLineThree = (TextView) findViewById(R.id.tv_yuan_line_three);
        // 沿途总共多少油站
        mLlTotalStation = (LinearLayout) findViewById(R.id.ll_total_station);
        mTvTotalStation = (TextView) findViewById(R.id.tv_total_station);

        // Every tappable view uses this activity as its listener, and onClick dispatches on the
        // view id.
        mLlAdd.setOnClickListener(this);
        mRouteLineLayoutOne.setOnClickListener(this);
        mRouteLinelayoutTwo.setOnClickListener(this);
        mRouteLineLayoutThree.setOnClickListener(this);
        findViewById(R.id.ll_left).setOnClickListener(this);
        findViewById(R.id.ll_switch).setOnClickListener(this);
        findViewById(R.id.ll_strategy).setOnClickListener(this);
        findViewById(R.id.iv_location).setOnClickListener(this);
        findViewById(R.id.calculate_route_start_navi).setOnClickListener(this);

        // initData runs last because it writes into the views found above and registers watchers
        // on the EditTexts.
        initData(); // 初始化路线规划的业务相关

    }

    /**
     * 初始化路线规划的业务相关
     */
    private void initData() {
        mAMapManager = new AMapManager(mContext, mMapView);
        mStationModel = new StationModel(mContext);
        mSearchList = new ArrayList<>();
        mProgress = new CustomProgressDialog(mContext);
        // Asks for a new location fix. The coordinates read next come from preferences, so they
        // may come from an earlier fix, or from the hard-coded fallback strings when nothing has
        // been stored yet.
        AppController.getInstance().loadAMapLocation(); // 定位

        /*获取当前地理位置的经纬度*/
        String lat = PreferenceUitl.getSharedPre(mContext, "latitude", "34.247931");
        String lon = PreferenceUitl.getSharedPre(mContext, "longitude", "109.005887");
        //设置起点
        mNowLocation = new NaviLatLng(NumberUtil.parseDouble(lat), NumberUtil.parseDouble(lon));
        // The route starts at the current position by default, labelled with the "my location"
        // string. The user only has to choose a destination.
        mStartList.add(mNowLocation);
        mEtStart.setText(R.string.my_location);
        mTvStrategy.setText("高速优先");
        // The order matters: the shared listeners are created first because the detail branch
        // below detaches and re-attaches them, and loadAMapData registers the navi listener before
        // calculateDriveRoute can deliver a result.
        loadStartAndEndUi(); // 起点输入联想
        loadRecycleView(); // recycleView
        loadAMapData(); // 高德地图

        mFromType = getIntent().getIntExtra("type", FROM_ROUTE_CALCULATE);
        // When launched from station details, the destination comes from the extras and the route
        // is calculated without any user input.
        if (mFromType == FROM_GAS_STATION_DETAILS) { // 油站详情页面
            NaviLatLng endLatlng = getIntent().getParcelableExtra("end_lat_lon");
            mEndList.add(endLatlng);
            String endName = getIntent().getStringExtra("name");
            //终点文本，设置时不触发搜索和焦点事件
            mEtEnd.removeTextChangedListener(mEtTextChangedListener);
            mEtEnd.setOnFocusChangeListener(null);

            mEtEnd.setText(endName);
            mEtEnd.addTextChangedListener(mEtTextChangedListener);
            mEtEnd.setOnFocusChangeListener(mEtOnFocusChangeListener);

            calculateDriveRoute();
        }
    }

    /**
     * Switches the shared RecyclerView to the requested adapter, or just notifies it if it is
     * already attached. Recent routes and history show an empty-state image and text when their
     * data is empty. Search results always hide it. If several flags are true, the last branch run
     * decides which adapter stays attached.
     */
    public void notifyDataSetChanged(boolean isRecentRoute, boolean isHistoryPosition, boolean isSearch) {
        if (isRecentRoute) { // 最近使用路线
            if (mRvContent.getAdapter() == mRecentRouteAdapter) {
                mRecentRouteAdapter.notifyDataSetChanged();
            } else {
                mRvContent.setAdapter(mRecentRouteAdapter);
            }
            // 无最近使用路线
            if (mRecentRouteAdapter.getData().size() == 0) {
                mLlNoInfo.setVisibility(View.VISIBLE);
                mIvNoInfo.setBackgroundResource(R.drawable.navigation_route_no_recent_route);
                mTvNoInfo.setText(R.string.there_is_no_historical_path);
            } else {
                mLlNoInfo.setVisibility(View.GONE);
            }
        }
        if (isHistoryPosition) { // 历史定位
            if (mRvContent.getAdapter() == mHistoryPositionAdapter) {
                mHistoryPositionAdapter.notifyDataSetChanged();
            } else {
                mRvContent.setAdapter(mHistoryPositionAdapter);
            }
            // 无历史定位信息
            if (mHistoryPositionAdapter.getData().size() == 0) {
                mLlNoInfo.setVisibility(View.VISIBLE);
                mIvNoInfo.setBackgroundResource(R.drawable.navigation_route_no_history_position);
                mTvNoInfo.setText(R.string.no_historical_location_information);
            } else {
                mLlNoInfo.setVisibility(View.GONE);
            }
        }
        if (isSearch) { // 搜索结果
            mLlNoInfo.setVisibility(View.GONE);
            if (mRvContent.getAdapter() == mSearchAdapter) {
                mSearchAdapter.notifyDataSetChanged();
            } else {
                mRvContent.setAdapter(mSearchAdapter);
            }
        }
    }

    /**
     * The result list and the map area take the same screen space. Callers show the list while the
     * user edits fields and show the map once a route is being calculated.
     */
    public void setContentLayoutVisible(boolean isRvShow, boolean isMapShow) {
        // 控制地图布局 和 RecycleView布局的显示和隐藏
        if (isRvShow) {
            mRvContent.setVisibility(View.VISIBLE);
        } else {
            mRvContent.setVisibility(View.GONE);
        }
        if (isMapShow) {
            mLlMap.setVisibility(View.VISIBLE);
        } else {
            mLlMap.setVisibility(View.GONE);
        }
    }

    /**
     * 起点输入联想
     */
    private void loadStartAndEndUi() {
        //EditText输入框的监听，当内容发生变化，需要刷新列表
        mEtTextChangedListener = new TextWatcherWrap() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                // Non-empty text starts a station search, which in turn runs a POI address search,
                // and shows the search list. Empty text clears old results and shows history
                // positions instead.
                if (!TextUtils.isEmpty(s)) {
                    // 从服务器接口搜索
                    getSearchStation(s.toString());
                    setContentLayoutVisible(true, false);
                    notifyDataSetChanged(false, false, true);
                } else {
                    // 显示历史定位
                    mSearchList.clear();
                    setContentLayoutVisible(true, false);
                    notifyDataSetChanged(false, true, false);
                }
                // 当前有焦点存在 EditText 输入框内容发生变化, 清除该输入框对应要素集合中的数据
                View focusView = getCurrentFocus();
                // Changing the text of the focused field clears that field's coordinate list. For
                // example, editing the end text empties mEndList, so swap and recalculation refuse
                // to run until the user picks a new result.
                if (focusView instanceof EditText) {
                    if (focusView == mEtStart) {
                        mStartList.clear();
                    } else if (focusView == mEtEnd) {
                        mEndList.clear();
                    } else if (focusView == mEtApproach) {
                        mWayList.clear();
                    }
                }
            }
        };
        //添加搜索内容改变监听事件
        mEtStart.addTextChangedListener(mEtTextChangedListener);
        // All three inputs share this watcher, so it finds the edited field through the current
        // focus rather than through a parameter.
        mEtEnd.addTextChangedListener(mEtTextChangedListener);
        mEtApproach.addTextChangedListener(mEtTextChangedListener);

        // Gaining focus on any input clears stale search results and shows history positions, so
        // the user can pick a saved place without typing.
        mEtOnFocusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // 获取焦点时显示历史定位
                if (hasFocus && v instanceof EditText) {
                    mSearchList.clear();
                    setContentLayoutVisible(true, false);
                    notifyDataSetChanged(false, true, false);
                }
            }
        };
        //添加焦点改变监听事件
        mEtStart.setOnFocusChangeListener(mEtOnFocusChangeListener);
        mEtEnd.setOnFocusChangeListener(mEtOnFocusChangeListener);
        mEtApproach.setOnFocusChangeListener(mEtOnFocusChangeListener);
    }

    /**
     * Queries the server for stations that match the keyword, then always searches AMap POIs for
     * the same keyword. Station hits replace mSearchList and address hits are appended after them.
     */
    private void getSearchStation(final String searchKeyword) {
        mStationModel.requestStationsWithKeyword(searchKeyword, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The POI search sits in finally. It therefore runs even when the status check or
                // the token check returns early or JSON parsing throws, so address results appear
                // whatever the station reply was.
                try {
                    String status = response.getString("status");
                    // Only a status string of "200" counts as success. Any other status is logged
                    // with its "msg" field and no results are shown.
                    if (!TextUtils.equals(status, "200")) {
                        CommonUtil.log(1, TAG, response.getString("msg"));
                        return;
                    }

                    String accessToken = AppController.getInstance().getAccess_token();
                    String token = response.getJSONObject("data").getString("token");
                    // The reply echoes a token. If it does not match the app's current access
                    // token, the reply is dropped without touching the list.
                    if (!TextUtils.equals(token, accessToken)) {
                        return;
                    }

                    String stations = response.getJSONObject("data").getString("stations"); //加油站列表对象数组
                    List<StationInfo> stationInfos = GsonUtil.jsonToList(stations, StationInfo.class);
                    // Station results replace the whole list, including any earlier POI entries.
                    // The POI callback then appends its own entries after these.
                    mSearchList.clear();
                    mSearchList.addAll(stationInfos);
                    setContentLayoutVisible(true, false);
                    notifyDataSetChanged(false, false, true);
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // 无论加油站获取是否成功，都需要搜索地址
                    // 搜索地址
                    getPoiSearchAddress(mContext, searchKeyword);
                }
            }
        }, new Response.ErrorListener() {
            // On a network error the station list is left as it was, but the address search still
            // runs so the user gets POI results, followed by a network-error toast.
            @Override
            public void onErrorResponse(VolleyError error) {
                // 加油站获取失败，开始搜索地址
                getPoiSearchAddress(mContext, searchKeyword);
                // 网络请求失败提示
                CommonUtil.showToast(mContext, getString(R.string.inc_err_net_toast));
                error.printStackTrace();
            }
        });
    }

    /**
     * 地址搜索
     *
     * @param context
     * @param key     搜索字符串
     */
    private void getPoiSearchAddress(Context context, String key) {
        // The POI search is centred on the stored location, with the same fallback coordinates as
        // elsewhere. The query object it returns becomes poiSearchQuery.
        PoiSearchManager poiSearchManager = new PoiSearchManager(mContext);
        String lat = PreferenceUitl.getSharedPre(context, "latitude", "34.247931");
        String lon = PreferenceUitl.getSharedPre(context, "longitude", "109.005887");
        LatLonPoint latLonPoint = new LatLonPoint(NumberUtil.parseDouble(lat), NumberUtil.parseDouble(lon));
        PoiSearch.OnPoiSearchListener onPoiSearchListener = new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiSearched(PoiResult result, int responsecode) {
                // Only response code 1000 is handled. Any other code leaves the list unchanged.
                if (responsecode == 1000) {
                    // 搜索poi的结果
                    if (result != null && result.getQuery() != null// 是否是同一条
                            && result.getQuery().equals(poiSearchQuery)) {
                        // Results are accepted only for the latest query, so a slow reply to an
                        // earlier keyword cannot append stale addresses.
                        PoiResult poiResult = result;
                        ArrayList<PoiItem> poiItems = poiResult.getPois(); // 取得poiitem数据
                        List<SuggestionCity> suggestionCities = poiResult.getSearchSuggestionCitys(); // 当搜索不到poiitem数据时，会有一些搜索城市
                        if (poiItems != null && poiItems.size() > 0) {
                            List<StationInfo> poiAddress = new ArrayList<>();
                            for (int i = 0; i < poiItems.size(); i++) {
                                StationInfo poiSearchInfo = new StationInfo();
                                // POI-derived entries get type 2. cacheHistoryPosition copies this
                                // type into the history record when the user picks one.
                                poiSearchInfo.type = 2;
                                poiSearchInfo.setAddress(poiItems.get(i).getSnippet());// 获取地址信息
                                poiSearchInfo.setStationName(poiItems.get(i).getTitle());// 获取名称
                                // Distance, latitude and longitude are stored as strings because
                                // StationInfo keeps them as text. The click handlers parse them
                                // back with NumberUtil.
                                poiSearchInfo.setDistance(String.valueOf(poiItems.get(i).getDistance()));// 获取距离
                                LatLonPoint latLonPoint = poiItems.get(i).getLatLonPoint();
                                poiSearchInfo.setLatitude(String.valueOf(latLonPoint.getLatitude()));
                                poiSearchInfo.setLongitude(String.valueOf(latLonPoint.getLongitude()));
                                poiAddress.add(poiSearchInfo);
                            }
                            // Appended after any station results already in the list, then the
                            // search adapter is attached or notified.
                            mSearchList.addAll(poiAddress);
                            setContentLayoutVisible(true, false);
                            notifyDataSetChanged(false, false, true);
                        } else if (suggestionCities != null && suggestionCities.size() > 0) {
                        }
                    }
                }
            }

            @Override
            public void onPoiItemSearched(PoiItem poiItem, int i) {
            }
        };
        // The query is stored synchronously, before the asynchronous result arrives, so the
        // equality check in the callback sees the newest query.
        poiSearchQuery = poiSearchManager.doPoiSearch(key, onPoiSearchListener, latLonPoint);
    }

    /**
     * Builds the three adapters over lists loaded from GasStationManager. Each item click calls
     * the matching handler with the adapter position.
     */
    private void loadRecycleView() {
        // 1、最近出发
        mRecentRouteList = new ArrayList<>();
        mRecentRouteList.addAll(GasStationManager.getInstance(mContext).getRecentRouteAll());
        mRecentRouteAdapter = new RecentRouteAdapter(mContext, mRecentRouteList);
        mRecentRouteAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onClick(int position) {
                onRecentRouteItemClick(position);
            }
        });
        // 2、历史定位
        mHistoryPositionList = new ArrayList<>();
        mHistoryPositionList.addAll(GasStationManager.getInstance(mContext).getHistoryPositionAll());
        mHistoryPositionAdapter = new HistoryPositionAdapter(mContext, mHistoryPositionList);
        mHistoryPositionAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onClick(int position) {
                onHistoryPositionItemClick(position);
            }
        });
        // 3、搜索结果
        mSearchList = new ArrayList<>();
        mSearchAdapter = new NavRouteSearchAdapter(mContext, mSearchList);
        mSearchAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onClick(int position) {
                onSearchItemClick(position);
            }
        });

        // Vertical list. The screen opens showing recent routes, or their empty-state block when
        // none are saved.
        LinearLayoutManager recentRouteLayoutManager = new LinearLayoutManager(this);
        recentRouteLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRvContent.setLayoutManager(recentRouteLayoutManager);
        setContentLayoutVisible(true, false);
        notifyDataSetChanged(true, false, false);
    }

    /**
     * 最近使用路线
     *
     * @param position
     */
    private void onRecentRouteItemClick(int position) {
        // A position equal to the list size (one past the last entry) counts as the clear-all row,
        // and only when the list is not empty. For example, with 3 routes, position 3 opens the
        // delete-all dialog.
        if (mRecentRouteList.size() > 0 && position == mRecentRouteList.size()) {
            // The confirmation dialog is built once and reused on later clear-all taps.
            if (mRecentRouteDialog == null) {
                mRecentRouteDialog = new CustomDialog(mContext, R.layout.dialog_alert_height_130, new ICustomDialog() {
                    @Override
                    public void inflateViewAndData(final CustomDialog dialog) {
                        dialog.setCanceledOnTouchOutside(false);

                        TextView tvContent = (TextView) dialog.findViewById(R.id.tv_content);
                        tvContent.setText(R.string.delete_all_historical_paths);

                        dialog.findViewById(R.id.bt_confirm).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                // Deletes from the database first, then empties the in-memory list
                                // and refreshes, which shows the "no historical path" placeholder.
                                GasStationManager.getInstance(mContext).deleteRecentRouteAll();
                                mRecentRouteList.clear();
                                notifyDataSetChanged(true, false, false);
                            }
                        });
                        dialog.findViewById(R.id.bt_cancel).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                    }
                });
            }

            mRecentRouteDialog.show();
        } else {
            // 取出该路线的各个要素
            List<RecentNavigateRoute.PositionsBean> positions = mRecentRouteList.get(position).getPositions();
            // The start list is cleared before the saved points are applied. Saved routes with 2
            // points (start, end) or 3 points (start, waypoint, end) are handled. Any other size
            // changes nothing else.
            mStartList.clear();
            // Two points: index 0 is the start and index 1 the end, and the waypoint row is
            // hidden.
            if (positions.size() == 2) {
                // 移除EditText文本内容输入监听，避免触发搜索
                mEtStart.removeTextChangedListener(mEtTextChangedListener);
                mEtEnd.removeTextChangedListener(mEtTextChangedListener);
                // 点击最近使用路线，避免将选中项文本填充到搜索框中时触发焦点变化事件
                mEtStart.setOnFocusChangeListener(null);
                mEtEnd.setOnFocusChangeListener(null);
                // 重新设置EditText初始内容、要素坐标
                mEtStart.setText(positions.get(0).getName());
                mEtEnd.setText(positions.get(1).getName());
                // Saved coordinates are strings and are parsed through NumberUtil before being set
                // on the NaviLatLng.
                NaviLatLng startLatLng = new NaviLatLng();
                startLatLng.setLatitude(NumberUtil.parseDouble(positions.get(0).getLatitude()));
                startLatLng.setLongitude(NumberUtil.parseDouble(positions.get(0).getLongitude()));
                mStartList.add(startLatLng);
                NaviLatLng endLatLng = new NaviLatLng();
                endLatLng.setLatitude(NumberUtil.parseDouble(positions.get(1).getLatitude()));
                endLatLng.setLongitude(NumberUtil.parseDouble(positions.get(1).getLongitude()));
                mEndList.add(endLatLng);
                // 恢复EditText文本内容输入监听
                mEtStart.addTextChangedListener(mEtTextChangedListener);
                mEtEnd.addTextChangedListener(mEtTextChangedListener);
                // 恢复焦点变化监听
                mEtStart.setOnFocusChangeListener(mEtOnFocusChangeListener);
                mEtEnd.setOnFocusChangeListener(mEtOnFocusChangeListener);
                // 设置途经点布局不可见
                mLlApproach.setVisibility(View.GONE);
                // 计算路线
                calculateDriveRoute();
            } else if (positions.size() == 3) {
                // 移除EditText文本内容输入监听，避免触发搜索
                mEtStart.removeTextChangedListener(mEtTextChangedListener);
                // Three points: all three fields, including the waypoint, are detached before
                // their texts are written.
                mEtEnd.removeTextChangedListener(mEtTextChangedListener);
                mEtApproach.removeTextChangedListener(mEtTextChangedListener);
                // 点击最近使用路线，避免将选中项文本填充到搜索框中时触发焦点变化事件
                mEtStart.setOnFocusChangeListener(null);
                mEtEnd.setOnFocusChangeListener(null);
                mEtApproach.setOnFocusChangeListener(null);
                // 重新设置EditText初始内容、要素坐标
                mEtStart.setText(positions.get(0).getName());
                // Index 1 is the waypoint and index 2 the end, matching the order cacheRecentRoute
                // uses when it saves three points.
                mEtApproach.setText(positions.get(1).getName());
                mEtEnd.setText(positions.get(2).getName());
                NaviLatLng startLatLng = new NaviLatLng();
                startLatLng.setLatitude(NumberUtil.parseDouble(positions.get(0).getLatitude()));
                startLatLng.setLongitude(NumberUtil.parseDouble(positions.get(0).getLongitude()));
                mStartList.add(startLatLng);
                NaviLatLng approachLatLng = new NaviLatLng();
                approachLatLng.setLatitude(NumberUtil.parseDouble(positions.get(1).getLatitude()));
                approachLatLng.setLongitude(NumberUtil.parseDouble(positions.get(1).getLongitude()));
                mWayList.add(approachLatLng);
                NaviLatLng endLatLng = new NaviLatLng();
                endLatLng.setLatitude(NumberUtil.parseDouble(positions.get(2).getLatitude()));
                endLatLng.setLongitude(NumberUtil.parseDouble(positions.get(2).getLongitude()));
                mEndList.add(endLatLng);
                // 恢复EditText文本内容输入监听
                mEtStart.addTextChangedListener(mEtTextChangedListener);
                mEtEnd.addTextChangedListener(mEtTextChangedListener);
                mEtApproach.addTextChangedListener(mEtTextChangedListener);
                // 恢复焦点变化监听
                mEtStart.setOnFocusChangeListener(mEtOnFocusChangeListener);
                mEtEnd.setOnFocusChangeListener(mEtOnFocusChangeListener);
                mEtApproach.setOnFocusChangeListener(mEtOnFocusChangeListener);
                // 设置途经点
                mLlApproach.setVisibility(View.VISIBLE);
                // The add button shows the delete icon while the waypoint row is visible, matching
                // the toggle in onClick.
                mIvAdd.setBackgroundResource(R.drawable.recent_route_delete_selector);
                // 计算路线
                calculateDriveRoute();
            }
        }
    }

    /**
     * 加油站搜索的搜索结果
     *
     * @param position
     */
    private void onSearchItemClick(int position) {
        // 当前获取焦点的输入框
        View focusView = getCurrentFocus();
        // Works only while a text field has focus, because focus decides which of the three lists
        // receives the picked coordinate.
        if (focusView instanceof EditText) {
            // 搜索结果添加到历史定位中
            cacheHistoryPosition(mSearchList.get(position));
            // The pick is saved to history before it is applied, so it appears in history the next
            // time it is shown.
            NaviLatLng naviLatLng = new NaviLatLng();
            naviLatLng.setLatitude(NumberUtil.parseDouble(mSearchList.get(position).getLatitude()));
            naviLatLng.setLongitude(NumberUtil.parseDouble(mSearchList.get(position).getLongitude()));
            EditText focusEt = (EditText) focusView;
            // The watcher is detached so the chosen name does not start a new search or clear the
            // list that is filled just below.
            focusEt.removeTextChangedListener(mEtTextChangedListener);
            focusEt.setText(mSearchList.get(position).getStationName());
            focusEt.addTextChangedListener(mEtTextChangedListener);
            if (focusEt == mEtStart) {
                mStartList.clear();
                mStartList.add(naviLatLng);
            } else if (focusEt == mEtEnd) {
                mEndList.clear();
                mEndList.add(naviLatLng);
            } else if (focusEt == mEtApproach) {
                mWayList.clear();
                mWayList.add(naviLatLng);
            }
            // Moves focus to the first empty field in the order start, waypoint (only if its row
            // is visible), end. For example, with start set to my location and the end just
            // picked, every list is filled and the route is calculated.
            if (mStartList.size() == 0) {
                // 起点没有值, 获取焦点并点亮
                mEtStart.requestFocus();
                mEtStart.selectAll();
            } else if (mLlApproach.getVisibility() == View.VISIBLE && mWayList.size() == 0) {
                // 已添加途经点的集合中没有值
                mEtApproach.requestFocus();
                mEtApproach.selectAll();
            } else if (mEndList.size() == 0) {
                // 终点没有值, 获取焦点并点亮
                mEtEnd.requestFocus();
                mEtEnd.selectAll();
            } else {
                // 初始值都存在则 算路
                if (KeyboardUtil.isSoftInputShow(this)) {
                    KeyboardUtil.closeKeyboard(mContext, focusEt);
                }
                // Focus is cleared before calculating so the focus listener does not switch back
                // to the history list over the map.
                focusEt.clearFocus();

                calculateDriveRoute();
            }
        }
    }

    /**
     * 历史定位，当前获取焦点的EditText填入所选历史要素，
     * 并存入对应要素集合中
     *
     * @param position
     */
    private void onHistoryPositionItemClick(int position) {
        // Same clear-all rule as recent routes: a position equal to the list size opens a reused
        // confirmation dialog.
        if (mHistoryPositionList.size() > 0 && position == mHistoryPositionList.size()) {
            if (mHistoryPositionDialog == null) {
                mHistoryPositionDialog = new CustomDialog(mContext, R.layout.dialog_alert_height_130, new ICustomDialog() {
                    @Override
                    public void inflateViewAndData(final CustomDialog dialog) {
                        dialog.setCanceledOnTouchOutside(false);

                        TextView tvContent = (TextView) dialog.findViewById(R.id.tv_content);
                        tvContent.setText(R.string.delete_all_historical_locations);

                        dialog.findViewById(R.id.bt_confirm).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                GasStationManager.getInstance(mContext).deleteHistoryPositionAll();
                                mHistoryPositionList.clear();
                                notifyDataSetChanged(false, true, false);
                            }
                        });
                        dialog.findViewById(R.id.bt_cancel).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                    }
                });
            }

            mHistoryPositionDialog.show();
        } else {
            // 当前获取焦点的输入框
            View focusView = getCurrentFocus();
            // Same flow as a search pick: fill the focused field and its list, then either focus
            // the next empty field or calculate. Afterwards the entry's timestamp is refreshed.
            if (focusView instanceof EditText) {
                NaviLatLng naviLatLng = new NaviLatLng();
                naviLatLng.setLatitude(NumberUtil.parseDouble(mHistoryPositionList.get(position).getLatitude()));
                naviLatLng.setLongitude(NumberUtil.parseDouble(mHistoryPositionList.get(position).getLongitude()));

                EditText focusEt = (EditText) focusView;
                focusEt.removeTextChangedListener(mEtTextChangedListener);
                focusEt.setText(mHistoryPositionList.get(position).getName());
                focusEt.addTextChangedListener(mEtTextChangedListener);
                if (focusEt == mEtStart) {
                    mStartList.clear();
                    mStartList.add(naviLatLng);
                } else if (focusEt == mEtEnd) {
                    mEndList.clear();
                    mEndList.add(naviLatLng);
                } else if (focusEt == mEtApproach) {
                    mWayList.clear();
                    mWayList.add(naviLatLng);
                }
                if (mStartList.size() == 0) {
                    // 起点没有值, 获取焦点并点亮
                    mEtStart.requestFocus();
                    mEtStart.selectAll();
                } else if (mLlApproach.getVisibility() == View.VISIBLE && mWayList.size() == 0) {
                    // 已添加途经点的集合中没有值
                    mEtApproach.requestFocus();
                    mEtApproach.selectAll();
                } else if (mEndList.size() == 0) {
                    // 终点没有值, 获取焦点并点亮
                    mEtEnd.requestFocus();
                    mEtEnd.selectAll();
                } else {
                    // 初始值都存在则 算路
                    if (KeyboardUtil.isSoftInputShow(this)) {
                        KeyboardUtil.closeKeyboard(mContext, focusEt);
                    }
                    focusEt.clearFocus();
                    calculateDriveRoute();
                }
                // 更新历史定位中数据
                updateHistoryPosition(mHistoryPositionList.get(position));
            }
        }
    }

    /**
     * 将搜索结果数据，写入到历史定位数据库中
     *
     * @param stationInfo 数据源对象
     */
    private void cacheHistoryPosition(StationInfo stationInfo) {
        // Stores a picked search result in history. A matching entry gets a new update time
        // instead of a duplicate, and the list is then reloaded from the database. The adapter
        // picks this up the next time history is shown.
        String createTime = String.valueOf(System.currentTimeMillis());
        // 遍历历史定位中数据是否存在当前搜索结果
        for (int i = 0; i < mHistoryPositionList.size(); i++) {
            HistoryPosition tempHistoryPosition = mHistoryPositionList.get(i);
            // An entry matches only when name, latitude and longitude strings are all equal. The
            // same place with a different coordinate string is stored again.
            if (TextUtils.equals(tempHistoryPosition.getName(), stationInfo.getStationName()) &&
                    TextUtils.equals(tempHistoryPosition.getLatitude(), stationInfo.getLatitude()) &&
                    TextUtils.equals(tempHistoryPosition.getLongitude(), stationInfo.getLongitude())) {
                GasStationManager.getInstance(mContext).updateHistoryPosition(tempHistoryPosition.getId(), createTime);
                mHistoryPositionList.clear();
                mHistoryPositionList.addAll(GasStationManager.getInstance(mContext).getHistoryPositionAll());
                return;
            }
        }
        // New entries get the same creation and update time, both taken from
        // System.currentTimeMillis as a string.
        HistoryPosition historyPosition = new HistoryPosition();
        historyPosition.setName(stationInfo.getStationName());
        historyPosition.setAddress(stationInfo.getAddress());
        historyPosition.setDistance(stationInfo.getDistance());
        historyPosition.setLatitude(stationInfo.getLatitude());
        historyPosition.setLongitude(stationInfo.getLongitude());
        historyPosition.setPhone(stationInfo.getPhone());
        historyPosition.setCreateTime(createTime);
        historyPosition.setUpdateTime(createTime);
        historyPosition.setType(stationInfo.type);
        GasStationManager.getInstance(mContext).insertHistoryPosition(historyPosition);
        mHistoryPositionList.clear();
        mHistoryPositionList.addAll(GasStationManager.getInstance(mContext).getHistoryPositionAll());
    }

    /**
     * Writes a new timestamp for an existing entry and reloads the list from the database.
     */
    private void updateHistoryPosition(HistoryPosition historyPosition) {
        String createTime = String.valueOf(System.currentTimeMillis());
        GasStationManager.getInstance(mContext).updateHistoryPosition(historyPosition.getId(), createTime);
        mHistoryPositionList.clear();
        mHistoryPositionList.addAll(GasStationManager.getInstance(mContext).getHistoryPositionAll());
    }

    //设置高德地图路线规划.
    private void loadAMapData() {
        // 高德地图
        if (mAMap == null) {
            // The map is set up only once. Live traffic is turned on and the zoom buttons are
            // hidden.
            mAMap = mMapView.getMap();
            /*实时交通路况信息*/
            mAMap.setTrafficEnabled(true);
            UiSettings uiSettings = mAMap.getUiSettings();
            uiSettings.setZoomControlsEnabled(false);
        }

        /*路线策略设置*/
        mStrategyBean = new StrategyBean(false, false, true, false);
        // The strategy flags start as set here, and the strategy dialog later edits mStrategyBean
        // in place.
        mAMapNavi = AMapNavi.getInstance(getApplicationContext());
        // A station marker tap records its StationInfo for enterStationDetails and then opens the
        // info window, which calls getInfoWindow below.
        mStationMarkOverlay = new StationMarkOverlay(mContext, mMapView.getMap());
        mStationMarkOverlay.setOnStationClickListener(new StationMarkOverlay.OnStationClickListener() {
            @Override
            public void onClick(Marker marker, StationInfo stationInfo) {
                mCurrentStationInfo = stationInfo;
                marker.showInfoWindow();
            }
        });
        //添加自定义信息窗口
        mAMap.setInfoWindowAdapter(new AMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {

                // Opening the window recentres the map on the marker at the current zoom.
                mAMapManager.aMapGo2CurrentLocation(marker.getPosition(), mAMap.getCameraPosition().zoom);


                View infoContent = View.inflate(mContext, R.layout.layout_marker_infowindow_station, null);

                StarBar sbStars = (StarBar) infoContent.findViewById(R.id.sb_stars);
                TextView tvStationName = (TextView) infoContent.findViewById(R.id.tv_name);
                TextView tvPrice = (TextView) infoContent.findViewById(R.id.tv_price);
                TextView tvStationDetails = (TextView) infoContent.findViewById(R.id.tv_station_details);
                // Only markers that carry a StationInfo get the custom window. For any other
                // marker, null is returned.
                Object station = marker.getObject();
                if (station instanceof StationInfo) {
                    StationInfo stationInfo = (StationInfo) station;
                    // A missing star value shows as 0 instead of being parsed.
                    sbStars.setStarMark(TextUtils.isEmpty(stationInfo.getStars()) ?
                            0.0F :
                            NumberUtil.parseFloat(stationInfo.getStars()));
                    tvStationName.setText(TextUtils.isEmpty(stationInfo.getStationName()) ?
                            "" :
                            stationInfo.getStationName());
                    tvPrice.setText(StationUtil.getPrice(stationInfo.getPrice(), stationInfo.getPriceUnit()));
                    // The details label starts enterStationDetails, which uses the StationInfo
                    // saved by the marker click.
                    tvStationDetails.setText(Html.fromHtml("气站<br/>详情"));
                    tvStationDetails.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //进入油站详情
                            enterStationDetails();
                        }
                    });
                } else {
                    infoContent = null;
                }
                return infoContent;
            }

            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }
        });

        mAMapNaviListener = new AMapNaviListenerWrap() {

            @Override
            public void onInitNaviSuccess() {
                super.onInitNaviSuccess();
            }

            @Override
            public void onCalculateRouteFailure(int errorcode) {
                // Shows the error code. If this was a swap attempt, the endpoints are swapped back
                // so the fields match the last working route.
                CommonUtil.showToast(mContext, "路线规划失败，错误码：" + errorcode);

                // 交换起终点后算路失败，恢复原起终点
                if (isSwitchStartAndEndPosition) {
                    // The flag is cleared before swapping back, so the swap does not trigger
                    // another restore.
                    isSwitchStartAndEndPosition = false;
                    switchStartAndEndPosition();
                }

                mProgress.dismiss();
            }

            @Override
            public void onCalculateRouteSuccess(final int[] routeIds) {
                // A success ends any pending swap, so the swapped endpoints stay.
                isSwitchStartAndEndPosition = false;

                mProgress.dismiss();
                //算路成功清除上一条路线图层，显示路线详情信息
                clearRouteOverlay();
                // Invalidates the cached bounds so the next camera move fits the new endpoints.
                startLatLng = null;
                // Saving to recent routes is wrapped so a failure there cannot stop the routes
                // from being drawn.
                try {
                    cacheRecentRoute(); // 缓存最近使用路线
                } catch (Exception e) {
                    e.printStackTrace();
                }
                HashMap<Integer, AMapNaviPath> paths = mAMapNavi.getNaviPaths();

                // With no route ids there is nothing to draw or tag, so a toast is shown and the
                // method returns.
                if (routeIds.length == 0) {
                    CommonUtil.showToast(mContext, "路线规划失败");
                    return;
                }
                /*请求服务器获取路线沿途的加油站*/
                requestRouteStations(routeIds, paths);

                // Overlays must be stored in routeOverlays before setRouteLineTag runs, because
                // the row setters look up each overlay by route id.
                for (int i = 0; i < routeIds.length; i++) {
                    //绘制路线
                    AMapNaviPath path = paths.get(routeIds[i]);
                    if (path != null) {
                        drawRoutes(routeIds[i], path);
                    }
                }

                // Fills the rows and selects the first one, which also sets routeID for startNavi.
                setRouteLineTag(paths, routeIds);
                mAMap.setMapType(AMap.MAP_TYPE_NAVI);
            }
        };
        // Registered once per activity and removed in onDestroy together with the navi instance.
        mAMapNavi.addAMapNaviListener(mAMapNaviListener);
    }

    /* 请求服务器获取路线沿途的加油站 */
    private void requestRouteStations(int[] ids, HashMap<Integer, AMapNaviPath> map) {
        // Any reply still pending for an earlier route set is cancelled, and the station data and
        // count are reset so old stations are not shown for the new routes.
        mStationModel.cancelRequestRouteStations();
        mRouteList = null;
        mLlTotalStation.setVisibility(View.GONE);
        // Sends all paths, the route ids and the first start and end points. On success the first
        // route's stations are rendered.
        mStationModel.requestRouteStations(map,
                ids,
                mStartList.get(0), mEndList.get(0),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String status = response.getString("status");
                            if (!TextUtils.equals(status, "200")) {
                                CommonUtil.log(1, TAG, response.getString("msg"));
                                return;
                            }

                            String accessToken = AppController.getInstance().getAccess_token();
                            String token = response.getJSONObject("data").getString("token");
                            if (!TextUtils.equals(token, accessToken)) {
                                return;
                            }
                            String stRouteList = response.getJSONObject("data").getString("route_list");
                            mRouteList = GsonUtil.jsonToList(stRouteList, RouteStation.class);
                            // Old markers are removed before focusRouteLine draws the first
                            // route's stations.
                            mStationMarkOverlay.removeAllMarkers();
                            /*渲染加油站*/
                            focusRouteLine(true, false, false);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
    }


    /*路线规划*/
    private void calculateDriveRoute() {
        // Shows progress and swaps the list for the map, then starts an asynchronous calculation.
        // Results arrive through the navi listener callbacks registered in loadAMapData.
        mProgress.show();
        setContentLayoutVisible(false, true);
        String lat = PreferenceUitl.getSharedPre(mContext, "latitude", "34.247931");
        String lon = PreferenceUitl.getSharedPre(mContext, "longitude", "109.005887");
        /*当前位置*/
        mNowLocation = new NaviLatLng(NumberUtil.parseDouble(lat), NumberUtil.parseDouble(lon));
        AppController.getInstance().loadAMapLocation();
        try {
            // Builds the strategy code from the four flags of mStrategyBean. If this throws,
            // strategyFlag keeps its previous value.
            strategyFlag = mAMapNavi.strategyConvert(mStrategyBean.isCongestion(), mStrategyBean.isAvoidhightspeed(), mStrategyBean.isCost(), mStrategyBean.isHightspeed(), true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 起点 终点 途经点
        mAMapNavi.calculateDriveRoute(mStartList, mEndList, mWayList, strategyFlag);

    }

    //清除上一条路线图层
    private void clearRouteOverlay() {
        // Each stored overlay is removed from the map and destroyed before the array is emptied,
        // so no old route line stays drawn.
        for (int i = 0; i < routeOverlays.size(); i++) {
            int key = routeOverlays.keyAt(i);
            RouteOverLay overlay = routeOverlays.get(key);
            overlay.removeFromMap();
            overlay.destroy();
        }
        routeOverlays.clear();
    }

    /**
     * @param routeId 路线ID
     * @param path    路线的规划结果
     */
    private void drawRoutes(int routeId, AMapNaviPath path) {
        // Resets the camera tilt to 0, draws the path with traffic colouring at width 60 and
        // stores the overlay under its route id for the row setters and focus handling.
        mAMap.moveCamera(CameraUpdateFactory.changeTilt(0));
        RouteOverLay routeOverLay = new RouteOverLay(mAMap, path, this);
        try {
            routeOverLay.setWidth(60F);
        } catch (AMapNaviException e) {
            e.printStackTrace();
        }
        routeOverLay.setTrafficLine(true);
        routeOverLay.addToMap();
        /*将算出的路线缓存在数组中*/
        routeOverlays.put(routeId, routeOverLay);
    }


    /**
     * mRouteLineLayoutOne、mRouteLinelayoutTwo、mRouteLineLayoutThree中设置tag，为路线ID
     *
     * @param paths
     * @param ids
     */
    private void setRouteLineTag(HashMap<Integer, AMapNaviPath> paths, int[] ids) {
        // Fills as many rows as there are ids, up to three, and hides the unused rows. Every
        // branch selects row one by default.
        if (ids.length < 1) {
            // 三条路线都不显示
            visibleRouteLine(false, false, false);
            return;
        }
        // 第一条
        String stragegyTagOne = paths.get(ids[0]).getLabels();
        // Row one keeps only the text before the first comma of the path labels. For example,
        // "A,B" becomes "A". Rows two and three show the full label text.
        if(stragegyTagOne.contains(",")){
            stragegyTagOne = stragegyTagOne.split(",")[0];
        }
        // Row one's setter also zooms the map to fit that route.
        setLinearLayoutOneContent(ids[0], stragegyTagOne);
        if (ids.length == 1) {
            // 只有一条路线显示
            visibleRouteLine(true, false, false);
            // 默认选中第一条路线
            focusRouteLine(true, false, false);
            return;
        }
        // 第二条
        String stragegyTagTwo = paths.get(ids[1]).getLabels();
        setLinearLayoutTwoContent(ids[1], stragegyTagTwo);
        if (ids.length == 2) {
            visibleRouteLine(true, true, false);
            // 默认选中第一条路线
            focusRouteLine(true, false, false);
            return;
        }
        // 第三条
        String stragegyTagThree = paths.get(ids[2]).getLabels();
        setLinearLayoutThreeContent(ids[2], stragegyTagThree);
        if (ids.length >= 3) {
            visibleRouteLine(true, true, true);
            // 默认选中第一条路线
            focusRouteLine(true, false, false);
            return;
        }
    }

    /**
     * Row one turns INVISIBLE rather than GONE, so it keeps its space. Rows two and three collapse
     * along with their divider lines.
     */
    private void visibleRouteLine(boolean isLayoutOne, boolean isLayoutTwo, boolean isLayoutThree) {
        mRouteLineLayoutOne.setVisibility(isLayoutOne ? View.VISIBLE : View.INVISIBLE);
        if (isLayoutTwo) {
            mRouteLinelayoutTwo.setVisibility(View.VISIBLE);
            mVSplitRouteLineTwo.setVisibility(View.VISIBLE);
        } else {
            mRouteLinelayoutTwo.setVisibility(View.GONE);
            mVSplitRouteLineTwo.setVisibility(View.GONE);
        }
        if (isLayoutThree) {
            mRouteLineLayoutThree.setVisibility(View.VISIBLE);
            mVSplitRouteLineThree.setVisibility(View.VISIBLE);
        } else {
            mRouteLineLayoutThree.setVisibility(View.GONE);
            mVSplitRouteLineThree.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the route id in the row tag, which setLinelayoutOne later reads back. It also zooms
     * to the route and shows time, distance, toll and traffic-light count from the stored
     * overlay's path.
     */
    private void setLinearLayoutOneContent(int idOne, String tagOne) {
        mRouteLineLayoutOne.setTag(idOne);
        RouteOverLay overlay = routeOverlays.get(idOne);
        // routeOverlay进行缩放以便能显示整个路线
        overlay.zoomToSpan();
        AMapNaviPath path = overlay.getAMapNaviPath();
        // 标签：Strategy
        mRouteTextStrategyOne.setText(tagOne);
        // 时间
        String timeDes = Utils.getFriendlyTime(path.getAllTime());
        mRouteTextTimeOne.setText(timeDes);
        // 距离
        String disDes = Utils.getFriendlyDistance(path.getAllLength());
        mRouteTextDistanceOne.setText(disDes);
        // 过路费 AMapNaviPath.getTollCost()
        int tollCost = path.getTollCost();
        // A toll of 0 hides the toll row.
        if (tollCost == 0) {
            mLlYuanLineOne.setVisibility(View.GONE);
        } else {
            mLlYuanLineOne.setVisibility(View.VISIBLE);
            mTvYuanLineOne.setText(String.valueOf(tollCost));
        }
        // 红绿灯
        int trafficNumber = Utils.getTrafficNumber(path);
        // The traffic-light count is hidden when it is 0 or when getAllLength is 1,000,000 or
        // more.
        if (trafficNumber == 0 || path.getAllLength() >= 1000000) {
            // 长度超限 或 数据为零
            mLlTrafficLightLineOne.setVisibility(View.GONE);
        } else {
            mLlTrafficLightLineOne.setVisibility(View.VISIBLE);
            mTvTrafficLightLineOne.setText(String.valueOf(trafficNumber));
        }
    }

    /**
     * Same as row one, but without zooming the map.
     */
    private void setLinearLayoutTwoContent(int idTwo, String tagTwo) {
        mRouteLinelayoutTwo.setTag(idTwo);
        RouteOverLay overlay = routeOverlays.get(idTwo);
        AMapNaviPath path = overlay.getAMapNaviPath();
        // 标签：Strategy
        mRouteTextStrategyTwo.setText(tagTwo);
        // 时间
        String timeDes = Utils.getFriendlyTime(path.getAllTime());
        mRouteTextTimeTwo.setText(timeDes);
        // 距离
        String disDes = Utils.getFriendlyDistance(path.getAllLength());
        mRouteTextDistanceTwo.setText(disDes);
        // 过路费 AMapNaviPath.getTollCost()
        int tollCost = path.getTollCost();
        if (tollCost == 0) {
            mLlYuanLineTwo.setVisibility(View.GONE);
        } else {
            mLlYuanLineTwo.setVisibility(View.VISIBLE);
            mTvYuanLineTwo.setText(String.valueOf(tollCost));
        }
        // 红绿灯
        int trafficNumber = Utils.getTrafficNumber(path);
        if (trafficNumber == 0 || path.getAllLength() >= 1000000) {
            // 长度超限 或 数据为零
            mLlTrafficLightLineTwo.setVisibility(View.GONE);
        } else {
            mLlTrafficLightLineTwo.setVisibility(View.VISIBLE);
            mTvTrafficLightLineTwo.setText(String.valueOf(trafficNumber));
        }
    }

    /**
     * Same as row two, for the third route.
     */
    private void setLinearLayoutThreeContent(int idThree, String tagThree) {
        mRouteLineLayoutThree.setTag(idThree);
        RouteOverLay overlay = routeOverlays.get(idThree);
        AMapNaviPath path = overlay.getAMapNaviPath();
        // 标签：Strategy
        mRouteTextStrategyThree.setText(tagThree);
        // 时间
        String timeDes = Utils.getFriendlyTime(path.getAllTime());
        mRouteTextTimeThree.setText(timeDes);
        // 距离
        String disDes = Utils.getFriendlyDistance(path.getAllLength());
        mRouteTextDistanceThree.setText(disDes);
        // 过路费 AMapNaviPath.getTollCost()
        int tollCost = path.getTollCost();
        if (tollCost == 0) {
            mLlYuanLineThree.setVisibility(View.GONE);
        } else {
            mLlYuanLineThree.setVisibility(View.VISIBLE);
            mTvYuanLineThree.setText(String.valueOf(tollCost));
        }
        // 红绿灯
        int trafficNumber = Utils.getTrafficNumber(path);
        if (trafficNumber == 0 || path.getAllLength() >= 1000000) {
            // 长度超限 或 数据为零
            mLlTrafficLightLineThree.setVisibility(View.GONE);
        } else {
            mLlTrafficLightLineThree.setVisibility(View.VISIBLE);
            mTvTrafficLightLineThree.setText(String.valueOf(trafficNumber));
        }
    }

    /**
     * 设置三条路线中第一条路线选中和未选中的样式
     */
    private void setLinelayoutOne(boolean isFocus) {
        // A hidden row is skipped, so focusing a row that was not filled does nothing.
        if (mRouteLineLayoutOne.getVisibility() == View.VISIBLE) {
            try {
                // The tag holds the route id set by setLinearLayoutOneContent. Focusing the row
                // selects that route in AMapNavi and stores it in routeID. Any exception, such as
                // a missing tag before routes exist, is caught and printed.
                RouteOverLay overlay = routeOverlays.get((int) mRouteLineLayoutOne.getTag());
                if (isFocus) {
                    routeID = (int) mRouteLineLayoutOne.getTag();
                    mAMapNavi.selectRouteId(routeID);
                    overlay.setTransparency(ROUTE_SELECTED_TRANSPARENCY);//更改路线透明度
                } else {
                    overlay.setTransparency(ROUTE_UNSELECTED_TRANSPARENCY);
                }
                mRouteLineLayoutOne.setSelected(isFocus);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 设置三条路线中第二条路线选中和未选中的样式
     */
    private void setLineLayoutTwo(boolean isFocus) {
        if (mRouteLinelayoutTwo.getVisibility() == View.VISIBLE) {
            try {

                RouteOverLay overlay = routeOverlays.get((int) mRouteLinelayoutTwo.getTag());
                if (isFocus) {
                    routeID = (int) mRouteLinelayoutTwo.getTag();
                    mAMapNavi.selectRouteId(routeID);
                    overlay.setTransparency(ROUTE_SELECTED_TRANSPARENCY);//更改路线透明度
                } else {
                    overlay.setTransparency(ROUTE_UNSELECTED_TRANSPARENCY);
                }
                mRouteLinelayoutTwo.setSelected(isFocus);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置三条路线中第三条路线选中和未选中的样式
     */
    private void setLineLayoutThree(boolean isFocus) {
        if (mRouteLineLayoutThree.getVisibility() == View.VISIBLE) {
            try {
                RouteOverLay overlay = routeOverlays.get((int) mRouteLineLayoutThree.getTag());
                // This row also skips the work when no overlay is stored for its id.
                if (overlay != null) {
                    if (isFocus) {
                        routeID = (int) mRouteLineLayoutThree.getTag();
                        mAMapNavi.selectRouteId(routeID);//选中路线
                        overlay.setTransparency(ROUTE_SELECTED_TRANSPARENCY);//更改路线透明度
                    } else {
                        overlay.setTransparency(ROUTE_UNSELECTED_TRANSPARENCY);
                    }
                    mRouteLineLayoutThree.setSelected(isFocus);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches every registered click on the view id.
        switch (v.getId()) {
            case R.id.iv_location: // 当前位置
                moveToStartLatLng();
                break;
            case R.id.ll_switch: // 交换起终点位置
                // A swap needs both a start and an end coordinate. Cleared lists (for example
                // after editing the text) show a toast instead.
                if (mStartList.size() < 1) {
                    CommonUtil.showToast(mContext, "请输入起点位置");
                    break;
                }
                if (mEndList.size() < 1) {
                    CommonUtil.showToast(mContext, "请输入终点位置");
                    break;
                }
                // The flag ignores repeat taps while a swapped calculation is pending, and lets
                // the failure callback restore the original order.
                if (!isSwitchStartAndEndPosition) {
                    isSwitchStartAndEndPosition = true;
                    switchStartAndEndPosition();
                    // Recalculates when there is no waypoint row or the waypoint is set. If the
                    // row is visible but empty, the swap stays but the flag is reset because no
                    // calculation follows.
                    if (mLlApproach.getVisibility() == View.GONE) {
                        calculateDriveRoute();
                    } else if (mWayList.size() > 0) {
                        calculateDriveRoute();
                    } else {
                        isSwitchStartAndEndPosition = false;
                    }
                }
                break;
            case R.id.ll_left: // 返回键
                finish();
                break;
            case R.id.ll_add: // 添加途经点
                // Toggles the waypoint row. Showing it focuses the waypoint field and lists
                // history. Hiding it clears the waypoint text and coordinate, then either
                // recalculates or sends the user to the missing field.
                if (mLlApproach.getVisibility() == View.GONE) {
                    // 途经点不可见时 显示途经点布局 并获取焦点 RecycleView显示历史定位要素
                    mLlApproach.setVisibility(View.VISIBLE);
                    // 途经点输入框获取焦点
                    mEtApproach.requestFocus();
                    mIvAdd.setBackgroundResource(R.drawable.recent_route_delete_selector);
                    mSearchList.clear();
                    setContentLayoutVisible(true, false);
                    notifyDataSetChanged(false, true, false);
                } else {
                    // 途经点可见时 隐藏途经点布局 并清除要素
                    mEtApproach.getText().clear();
                    // Its text is cleared before the row is hidden. This happens while the field
                    // may still have focus, so the watcher also clears mWayList.
                    mLlApproach.setVisibility(View.GONE);
                    mEtApproach.clearFocus();
                    mWayList.clear();
                    mIvAdd.setBackgroundResource(R.drawable.recent_route_add_selector);
                    // 控制软键盘
                    if (KeyboardUtil.isSoftInputShow(this)) {
                        KeyboardUtil.closeKeyboard(mContext, mEtApproach);
                    }
                    // 重新算路
                    if (mStartList.size() > 0 && mEndList.size() > 0) {
                        calculateDriveRoute();
                    } else {
                        // A missing start takes priority. Otherwise the end field gets focus, and
                        // history is listed for picking.
                        if (mStartList.size() == 0) {
                            mEtStart.requestFocus();
                        } else {
                            mEtEnd.requestFocus();
                        }
                        mSearchList.clear();
                        setContentLayoutVisible(true, false);
                        notifyDataSetChanged(false, true, false);
                    }
                }
                break;
            case R.id.ll_strategy: // 导航策略
                // A new dialog is built on every tap. A showing one is dismissed first.
                if (mStrategyDialog != null && mStrategyDialog.isShowing()) {
                    mStrategyDialog.dismiss();
                }
                mStrategyDialog = new CustomDialog(mContext, R.layout.dialog_strategy, new ICustomDialog() {
                    @Override
                    public void inflateViewAndData(final CustomDialog dialog) {
                        dialog.setCanceledOnTouchOutside(false);

                        final LinearLayout llAvoidFee = (LinearLayout) dialog.findViewById(R.id.ll_avoid_fee);
                        final LinearLayout llAvoidHighway = (LinearLayout) dialog.findViewById(R.id.ll_avoid_highway);
                        final LinearLayout llAvoidJam = (LinearLayout) dialog.findViewById(R.id.ll_avoid_jam);
                        final LinearLayout llHighwayPreferred = (LinearLayout) dialog.findViewById(R.id.ll_highway_preferred);

                        /*路线设置*/
                        final StrategyBean tempStrategy = new StrategyBean(false, false, false, false);

                        // Edits go to tempStrategy, and mStrategyBean changes only on dismiss.
                        // "Avoid highway" and "highway preferred" cannot both be on: turning one
                        // on turns the other off, both in the flag and in the row's selected
                        // state.
                        View.OnClickListener onClickListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                switch (v.getId()) {
                                    case R.id.rl_dialog:
                                        dialog.dismiss();
                                        break;
                                    case R.id.ll_avoid_jam:
                                        tempStrategy.setCongestion(!tempStrategy.isCongestion());
                                        v.setSelected(tempStrategy.isCongestion());
                                        break;
                                    case R.id.ll_avoid_fee:
                                        tempStrategy.setCost(!tempStrategy.isCost());
                                        v.setSelected(tempStrategy.isCost());
                                        break;
                                    case R.id.ll_avoid_highway:
                                        if (tempStrategy.isAvoidhightspeed()) {
                                            tempStrategy.setAvoidhightspeed(false);
                                            v.setSelected(false);
                                        } else {
                                            tempStrategy.setAvoidhightspeed(true);
                                            v.setSelected(true);
                                            if (tempStrategy.isHightspeed()) {
                                                tempStrategy.setHightspeed(false);
                                                llHighwayPreferred.setSelected(false);
                                            }
                                        }
                                        break;
                                    case R.id.ll_highway_preferred:
                                        if (tempStrategy.isHightspeed()) {
                                            tempStrategy.setHightspeed(false);
                                            v.setSelected(false);
                                        } else {
                                            tempStrategy.setHightspeed(true);
                                            v.setSelected(true);
                                            if (tempStrategy.isAvoidhightspeed()) {
                                                tempStrategy.setAvoidhightspeed(false);
                                                llAvoidHighway.setSelected(false);
                                            }
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                        };
                        llAvoidFee.setOnClickListener(onClickListener);
                        llAvoidHighway.setOnClickListener(onClickListener);
                        llAvoidJam.setOnClickListener(onClickListener);
                        llHighwayPreferred.setOnClickListener(onClickListener);
                        dialog.findViewById(R.id.rl_dialog).setOnClickListener(onClickListener);

                        //打开dialog时，初始化选中的选项
                        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface dialog) {
                                // Each time the dialog opens, the working copy and the selected
                                // states are reset from mStrategyBean, so edits abandoned earlier
                                // do not carry over.
                                tempStrategy.setAvoidhightspeed(mStrategyBean.isAvoidhightspeed());
                                tempStrategy.setHightspeed(mStrategyBean.isHightspeed());
                                tempStrategy.setCost(mStrategyBean.isCost());
                                tempStrategy.setCongestion(mStrategyBean.isCongestion());

                                //初始化选中项
                                llAvoidJam.setSelected(tempStrategy.isCongestion());
                                llAvoidFee.setSelected(tempStrategy.isCost());
                                llHighwayPreferred.setSelected(tempStrategy.isHightspeed());
                                llAvoidHighway.setSelected(tempStrategy.isAvoidhightspeed());
                            }
                        });
                        //关闭dialog时，判断是否发生数值更改，是否需要重新算路
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // Applies the change only if a flag differs, so dismissing without
                                // edits keeps the current route.
                                if (mStrategyBean.isAvoidhightspeed() != tempStrategy.isAvoidhightspeed() ||
                                        mStrategyBean.isHightspeed() != tempStrategy.isHightspeed() ||
                                        mStrategyBean.isCongestion() != tempStrategy.isCongestion() ||
                                        mStrategyBean.isCost() != tempStrategy.isCost()) {

                                    mStrategyBean.setAvoidhightspeed(tempStrategy.isAvoidhightspeed());
                                    mStrategyBean.setHightspeed(tempStrategy.isHightspeed());
                                    mStrategyBean.setCost(tempStrategy.isCost());
                                    mStrategyBean.setCongestion(tempStrategy.isCongestion());
                                    StringBuffer sBStrategy = new StringBuffer();
                                    if (mStrategyBean.isCongestion()) {
                                        sBStrategy.append("躲避拥堵");
                                    }
                                    if (mStrategyBean.isCost()) {
                                        sBStrategy.append("避免收费");
                                    }
                                    if (mStrategyBean.isAvoidhightspeed()) {
                                        sBStrategy.append("不走高速");
                                    }
                                    if (mStrategyBean.isHightspeed()) {
                                        sBStrategy.append("高速优先");
                                    }
                                    // Labels are joined without separators, and text longer than 4
                                    // characters is cut to 4 plus "...". For example, 躲避拥堵避免收费 (8
                                    // characters) becomes 躲避拥堵... . No flag set shows 智能推荐.
                                    if (sBStrategy.length() > 4) {
                                        mTvStrategy.setText(sBStrategy.substring(0, 4) + "...");
                                    } else if (sBStrategy.length() == 0) {
                                        mTvStrategy.setText("智能推荐");
                                    } else {
                                        mTvStrategy.setText(sBStrategy.toString());
                                    }

                                    /*判断是否需要重新算路*/
                                    if (mStartList.size() != 0) {
                                        // Recalculates only when start and end are set and the
                                        // waypoint row is either hidden or filled.
                                        if (mLlApproach.getVisibility() != View.VISIBLE || mWayList.size() != 0) {
                                            if (mEndList.size() != 0) {
                                                calculateDriveRoute();
                                            }
                                        }
                                    }
                                }
                            }
                        });
                    }
                }, 1f, 0.9f, Gravity.BOTTOM);
                mStrategyDialog.show();
                break;
            case R.id.route_line_one: // 路线 条目
                // A row tap selects that route and its stations, then fits the camera to the start
                // and end points.
                focusRouteLine(true, false, false);
                moveToStartLatLng();
                break;
            case R.id.route_line_two: // 路线 条目
                focusRouteLine(false, true, false);
                moveToStartLatLng();
                break;
            case R.id.route_line_three: // 路线 条目
                focusRouteLine(false, false, true);
                moveToStartLatLng();
                break;
            case R.id.calculate_route_start_navi: // 开始导航
                startNavi();
                break;
        }
    }

    private void switchStartAndEndPosition() {
        // Swaps the first start and end coordinates, then swaps the field texts with the listeners
        // detached. This prevents the text change from clearing the freshly swapped lists or
        // opening the search list.
        NaviLatLng startNaviLatLng = mStartList.remove(0);
        mStartList.clear();
        mStartList.add(mEndList.remove(0));
        mEndList.clear();
        mEndList.add(startNaviLatLng);

        //交换起终点文本信息，交换时不触发搜索，需要手动移除以及添加监听
        mEtStart.removeTextChangedListener(mEtTextChangedListener);
        mEtEnd.removeTextChangedListener(mEtTextChangedListener);
        //交换输入框的文本，手动重新设置所以移除焦点改变事件
        mEtStart.setOnFocusChangeListener(null);
        mEtEnd.setOnFocusChangeListener(null);
        // The start text is copied to a string before mEtStart is overwritten, because it is
        // needed for the end field.
        String startPosition = mEtStart.getText().toString();
        mEtStart.setText(mEtEnd.getText());
        mEtEnd.setText(startPosition);
        //重新添加监听
        mEtStart.addTextChangedListener(mEtTextChangedListener);
        mEtEnd.addTextChangedListener(mEtTextChangedListener);
        mEtStart.setOnFocusChangeListener(mEtOnFocusChangeListener);
        mEtEnd.setOnFocusChangeListener(mEtOnFocusChangeListener);
    }

    /**
     * 地图移动到起终点范围
     */
    private void moveToStartLatLng() {
        // Builds the bounds only when the cache is invalid. It reads index 0 of the start and end
        // lists, so both must be filled.
        if (startLatLng == null) {
            startLatLng = new LatLng(mStartList.get(0).getLatitude(), mStartList.get(0).getLongitude());
            endLatLng = new LatLng(mEndList.get(0).getLatitude(), mEndList.get(0).getLongitude());
            LatLngBounds.Builder builder = LatLngBounds.builder();
            builder.include(startLatLng);
            builder.include(endLatLng);
            latLngBounds = builder.build();
        }
        mAMapManager.aMapGo2CurrentLocation(latLngBounds, 100);
    }

    /**
     * 进入加油站详情
     */
    private void enterStationDetails() {
        // Works only for a marker station that has a station id. It builds the detail URL from the
        // id, the access token, an MD5 signature of the token plus a fixed suffix, a distance text
        // and the stored coordinates.
        if (mCurrentStationInfo != null && !TextUtils.isEmpty(mCurrentStationInfo.getStationId())) {
            String ac = Data.getUserData().getAccess_token();

            String acm = CommonUtil.getMD5(ac + "YOUR_SIGN_SALT");
            String lat = PreferenceUitl.getSharedPre(mContext, "latitude", "34.247931");
            String lon = PreferenceUitl.getSharedPre(mContext, "longitude", "109.005887");
            String result;
            double stationLatitude = NumberUtil.parseDouble(mCurrentStationInfo.getLatitude());
            double stationLongitude = NumberUtil.parseDouble(mCurrentStationInfo.getLongitude());
            // A coordinate that parses to 0.0 shows as unknown distance. Otherwise MapUtil gives
            // the straight-line distance from mNowLocation to the station.
            if (stationLatitude == 0.0 || stationLongitude == 0.0) {
                result = "未知距离";
            } else {
                LatLng locationLatLng = new LatLng(mNowLocation.getLatitude(), mNowLocation.getLongitude());
                LatLng stationLatLng = new LatLng(stationLatitude, stationLongitude);
                result = MapUtil.calculateLineDistance(locationLatLng, stationLatLng);
            }
            // The query also carries the raw stored coordinates, and the distance text passes
            // through StringUtil.unicode.
            String location = "&lat=" + lat + "&lon=" + lon;
            // 拼接加油站详情url根据加油站id,token,签名
            String url = "http://gasstation.example/Index/detail/id/" +
                    mCurrentStationInfo.getStationId() +
                    "/token/" +
                    ac +
                    "/sign/" + acm +
                    ".html?distance=" +
                    StringUtil.unicode(result) +
                    location;
            /*注册广播，收到详情页通知时关闭当前页面*/
            if (mCalculateRouteReceiver == null) {
                // Registered only once, before the detail screen opens, so the detail screen's
                // broadcast can close this activity.
                mCalculateRouteReceiver = new CalculateRouteBroadcastReceiver();
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(action);
                mContext.registerReceiver(mCalculateRouteReceiver, intentFilter);
            }

            AboutMeActivity.actionStationDetails(mContext, url, AboutMeActivity.TYPE_FROM_ROUTE_CALCULATE);
        }
    }

    /**
     * 聚焦 具体的点高亮气站，凸显路线
     *
     * @param isFocusOne
     * @param isFocusTwo
     * @param isFocusThree
     */
    private void focusRouteLine(boolean isFocusOne, boolean isFocusTwo, boolean isFocusThree) {
        // Clears the station markers, then renders the stations and total count for the route
        // matching the focused row's position (row one uses entry 0), and finally applies the
        // selected and faded styles to all three rows.
        Log.d("LG", "lineOne:" + isFocusOne + " lineTwo:" + isFocusTwo + " lineThree:" + isFocusThree);
        mStationMarkOverlay.removeAllMarkers();
        // 获取路线的气站数据，渲染
        int index = 0;
        // All flags false falls back to index 0.
        if (isFocusOne) {
            index = 0;
        } else if (isFocusTwo) {
            index = 1;
        } else if (isFocusThree) {
            index = 2;
        }
        // Stations are drawn only after the server reply has filled mRouteList. Before that, only
        // the row styles change.
        if (null != mRouteList) {
            mStationMarkOverlay.loadAMapData(mRouteList.get(index).getStationInfos());
            // 沿途总共多少个油站
            int totalStation = mRouteList.get(index).getTotalStation();
            // 沿途联盟站数量
            int totalUnionStation = mRouteList.get(index).getTotalUnionStation();
            if (totalStation == 0) {
                mLlTotalStation.setVisibility(View.GONE);
            } else {
                mLlTotalStation.setVisibility(View.VISIBLE);
                // The text shows the total station count and adds the union-station count only
                // when it is above 0.
                StringBuffer sbTotalStation = new StringBuffer("沿途周边气站共" + totalStation + "个");
                if (totalUnionStation > 0) {
                    sbTotalStation.append("，其中联盟站" + mRouteList.get(index).getTotalUnionStation() + "个");
                }
                mTvTotalStation.setText(sbTotalStation.toString());
            }
        }
        // Each row setter fades its overlay when not focused. The last focused row sets routeID.
        setLinelayoutOne(isFocusOne);
        setLineLayoutTwo(isFocusTwo);
        setLineLayoutThree(isFocusThree);
    }

    /**
     * 开始使用gps导航
     */
    private void startNavi() {
        // Navigation starts only after a route row has been focused, which sets routeID.
        if (routeID != -1) {
            // Refuses when the end equals mNowLocation exactly, comparing doubles with ==, so only
            // an identical coordinate is rejected.
            if (mEndList.get(0).getLatitude() == mNowLocation.getLatitude() && mEndList.get(0).getLongitude() == mNowLocation.getLongitude()) {
                CommonUtil.showToast(mContext, "导航终点不能为当前位置");
            } else {
                // The route is selected again just before RouteNaviActivity starts, so navigation
                // follows the row last chosen.
                mAMapNavi.selectRouteId(routeID);
                RouteNaviActivity.actionRouteNavi(mContext, true);

                AppController.getInstance().loadAMapLocation(); // 开始导航时 定位
            }
        }
    }

    /**
     * Saves the calculated route as a recent route. A route with the same name whose saved start
     * is within 50 of the current start, as computed by MapUtil, only gets a new update time. The
     * in-memory list is reloaded from the database either way.
     */
    private void cacheRecentRoute() throws Exception {
        String positionName;
        // 当前路线的名称 起点→终点 或 起点→途经点→终点
        if (mLlApproach.getVisibility() == View.VISIBLE) { // 途经点可见
            positionName = mEtStart.getText().toString() + "→" + mEtApproach.getText().toString() + "→" + mEtEnd.getText().toString();
        } else {
            positionName = mEtStart.getText().toString() + "→" + mEtEnd.getText().toString();
        }
        // The route name joins the field texts with arrows, including the waypoint only while its
        // row is visible.
        String createTime = String.valueOf(System.currentTimeMillis());
        // 遍历最近使用路线中是否有该路线
        for (int i = 0; i < mRecentRouteList.size(); i++) {
            RecentNavigateRoute tempRoute = mRecentRouteList.get(i);
            // Routes match by name first and then by start distance, so two places with the same
            // name far apart are stored separately.
            if (TextUtils.equals(tempRoute.getName(), positionName)) {
                // 最近使用路线起点位置前后50米 判定为同一个
                if (MapUtil.calculateLineDistance(String.valueOf(mStartList.get(0).getLatitude()), String.valueOf(mStartList.get(0).getLongitude()),
                        tempRoute.getPositions().get(0).getLatitude(), tempRoute.getPositions().get(0).getLongitude()) < 50) {
                    GasStationManager.getInstance(mContext).updateRecentRouteUpdateTime(tempRoute.getId(), createTime);
                    mRecentRouteList.clear();
                    mRecentRouteList.addAll(GasStationManager.getInstance(mContext).getRecentRouteAll());
                    return;
                }
            }
        }
        // 若最近使用路线没有此路线
        RecentNavigateRoute recentNavigateRoute = new RecentNavigateRoute();
        // A new route is stored with count 0 and the same create and update time.
        recentNavigateRoute.setName(positionName);
        recentNavigateRoute.setCreateTime(createTime);
        recentNavigateRoute.setUpdateTime(createTime);
        recentNavigateRoute.setCount(0);
        List<RecentNavigateRoute.PositionsBean> positions = new ArrayList<>();
        // 起点要素
        RecentNavigateRoute.PositionsBean startPosition = new RecentNavigateRoute.PositionsBean();
        startPosition.setName(mEtStart.getText().toString());
        // Position indexes 0, 1, 2 give the saved order that onRecentRouteItemClick reads back by
        // list index.
        startPosition.setPosition(0);
        startPosition.setLatitude(mStartList.get(0).getLatitude());
        startPosition.setLongitude(mStartList.get(0).getLongitude());
        positions.add(startPosition);
        if (mLlApproach.getVisibility() == View.VISIBLE) { // 途经点可见
            // 途经点要素
            RecentNavigateRoute.PositionsBean approachPosition = new RecentNavigateRoute.PositionsBean();
            approachPosition.setName(mEtApproach.getText().toString());
            approachPosition.setPosition(1);
            approachPosition.setLatitude(mWayList.get(0).getLatitude());
            approachPosition.setLongitude(mWayList.get(0).getLongitude());
            positions.add(approachPosition);
            // 终点要素
            RecentNavigateRoute.PositionsBean endPosition = new RecentNavigateRoute.PositionsBean();
            endPosition.setName(mEtEnd.getText().toString());
            endPosition.setPosition(2);
            endPosition.setLatitude(mEndList.get(0).getLatitude());
            endPosition.setLongitude(mEndList.get(0).getLongitude());
            positions.add(endPosition);
        } else { // 途经点不可见
            // 终点要素
            RecentNavigateRoute.PositionsBean endPosition = new RecentNavigateRoute.PositionsBean();
            endPosition.setName(mEtEnd.getText().toString());
            endPosition.setPosition(1);
            endPosition.setLatitude(mEndList.get(0).getLatitude());
            endPosition.setLongitude(mEndList.get(0).getLongitude());
            positions.add(endPosition);
        }
        recentNavigateRoute.setPositions(positions);
        GasStationManager.getInstance(mContext).insertRecentRoute(recentNavigateRoute);
        mRecentRouteList.clear();
        mRecentRouteList.addAll(GasStationManager.getInstance(mContext).getRecentRouteAll());
    }

    /**
     * Forwards the lifecycle call to MapView.
     */
    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    /**
     * Releases the map view, removes the navi listener and destroys AMapNavi. It also cancels any
     * pending route-station request so its reply cannot touch views, unregisters the receiver and
     * dismisses any open dialog.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
        if (mAMapNavi != null) {
            mAMapNavi.removeAMapNaviListener(mAMapNaviListener);
            mAMapNavi.destroy();
        }
        mStationModel.cancelRequestRouteStations();
        if (mCalculateRouteReceiver != null) {
            mContext.unregisterReceiver(mCalculateRouteReceiver);
            mCalculateRouteReceiver = null;
        }
        // Dismissing here prevents a leaked window when the activity is destroyed while a dialog
        // is showing.
        if (mProgress != null && mProgress.isShowing()) {
            mProgress.dismiss();
        }
        if (mStrategyDialog != null && mStrategyDialog.isShowing()) {
            mStrategyDialog.dismiss();
        }
        if (mRecentRouteDialog != null && mRecentRouteDialog.isShowing()) {
            mRecentRouteDialog.dismiss();
        }
        if (mHistoryPositionDialog != null && mHistoryPositionDialog.isShowing()) {
            mHistoryPositionDialog.dismiss();
        }
    }

    /* 接收详情页通知 关闭当前页面 */
    class CalculateRouteBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Finishes only on the expected action, so any other intent delivered to this receiver
            // is ignored.
            if (TextUtils.equals(intent.getAction(), action)) {
                finish();
            }
        }
    }
}
