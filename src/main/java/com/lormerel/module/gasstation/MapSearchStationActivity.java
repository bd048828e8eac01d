/*
 * Shows gas stations on a map around a search point and a detail card for a tapped station marker.
 * On creation, the saved preference coordinates seed both the user's position and the search
 * centre, the map and location source are wired, and a first station request is sent. Live
 * location fixes update mCurrentPositionPoint. A finger lift followed by the map settling, or the
 * locate button, moves mCurrentSearchPoint and requests again. A response is applied only when its
 * status is "200" and its token equals the app's current access token; the stations then go to the
 * marker overlay, whose click callback fills the card, and the card's inner area opens a web
 * detail page.
 */
package com.lormerel.module.gasstation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.services.core.LatLonPoint;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.lormerel.AppController;
import com.lormerel.Data;
import com.lormerel.R;
import com.lormerel.activity.AboutMeActivity;
import com.lormerel.common.BasicActivity;
import com.lormerel.module.gasstation.model.StationModel;
import com.lormerel.module.gasstation.model.domain.StationInfo;
import com.lormerel.module.gasstation.utils.MapUtil;
import com.lormerel.module.gasstation.utils.StationUtil;
import com.lormerel.module.gasstation.widget.StarBar;
import com.lormerel.module.gasstation.widget.amap.AMapGestureListenerWrap;
import com.lormerel.module.gasstation.widget.amap.AMapManager;
import com.lormerel.module.gasstation.widget.amap.StationMarkOverlay;
import com.lormerel.module.gasstation.widget.dialog.CustomDialog;
import com.lormerel.module.gasstation.widget.dialog.ICustomDialog;
import com.lormerel.module.setting.model.SettingModel;
import com.lormerel.tools.CommonUtil;
import com.lormerel.tools.GpsUtil;
import com.lormerel.tools.GsonUtil;
import com.lormerel.tools.NumberUtil;
import com.lormerel.tools.PreferenceUitl;
import com.lormerel.tools.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONObject;

public class MapSearchStationActivity extends BasicActivity
        implements View.OnClickListener {

    private final String TAG = this.getClass().getSimpleName();

    /**
     * Set to this activity in onCreate and used as the Context for the models, map helpers, dialog
     * and Glide.
     */
    private Context mContext;

    private MapView mMapView;
    private TextView mTvStationName;
    private TextView mTvPrice;
    private TextView mTvDistance;
    private TextView mTvAddress;
    private ImageView mIvStationImg;
    private ImageView mIvLeftCorner;
    private StarBar mSbStars;
    private RelativeLayout mRlStationDetails;
    private LinearLayout mLlStationDetails;

    private StationModel mStationModel;//油站数据模块
    private SettingModel mSettingModel;//设置信息模块
    /**
     * Handed over by the map in LocationSource.activate and cleared in deactivate; fixes that
     * arrive while it is null are ignored.
     */
    private LocationSource.OnLocationChangedListener onLocationChangedListener = null;
    /**
     * Created lazily in activate and torn down in deactivate or onDestroy, so at most one client
     * exists at a time.
     */
    private AMapLocationClient aMapLocationClient = null;//高德地图定位客户端
    private StationMarkOverlay mStationMarkOverlay;//标注覆盖物处理类
    private AMapManager mAMapManager;//高德地图管理类
    private AMap mAMap;
    private CustomDialog mOpenGpsDialog;//提示开启定位服务对话框
    /**
     * Updated in place by successful fixes and read for every distance text; until the first fix
     * it still holds the saved preference coordinates.
     */
    private LatLonPoint mCurrentPositionPoint;//当前位置坐标
    /**
     * Updated in place by map-stable events and the locate button; requestStationData sends this
     * object, so whatever it holds when a request starts is what is searched.
     */
    private LatLonPoint mCurrentSearchPoint;//当前地图有效浏览区的中心点
    private StationInfo mCurrentStationInfo;//当前点击的标记包含的油站信息
    /**
     * Allows at most one station request in flight. Both the success and the error listener clear
     * it, and a call made while it is set is remembered and run once the running request ends.
     */
    private boolean isLoadingStation;//是否正在请求油站数据
    /**
     * A flag rather than a counter: any number of calls made while a request runs collapse into
     * one follow-up request.
     */
    private boolean hasPendingStationRequest;

    /**
     * Starts this screen from any Context with no extras.
     */
    public static void actionMapSearchStation(Context context) {
        Intent intent = new Intent(context, MapSearchStationActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_map_search_station);
        mContext = this;

        mMapView = (MapView) findViewById(R.id.map);
        // The map view gets the saved state in onCreate before loadAMapData calls getMap on it.
        mMapView.onCreate(savedInstanceState);

        // initView binds views and click listeners, then chains into initData, which sets up the
        // map and sends the first request.
        initView();
    }

    private void initView() {
        TextView tvTitle = (TextView) findViewById(R.id.main_title_name);
        tvTitle.setText(getString(R.string.map_search_station));

        mRlStationDetails = (RelativeLayout) findViewById(R.id.rl_station_details);
        mLlStationDetails = (LinearLayout) findViewById(R.id.ll_station_details);
        mIvStationImg = (ImageView) findViewById(R.id.iv_img);
        mIvLeftCorner = (ImageView) findViewById(R.id.iv_left_corner);
        mSbStars = (StarBar) findViewById(R.id.sb_stars);
        mTvStationName = (TextView) findViewById(R.id.tv_name);
        mTvPrice = (TextView) findViewById(R.id.tv_price);
        mTvDistance = (TextView) findViewById(R.id.tv_distance);
        mTvAddress = (TextView) findViewById(R.id.tv_address);

        mRlStationDetails.setOnClickListener(this);
        mLlStationDetails.setOnClickListener(this);
        findViewById(R.id.ll_search).setOnClickListener(this);
        findViewById(R.id.action_left).setOnClickListener(this);
        findViewById(R.id.iv_traffic).setOnClickListener(this);
        findViewById(R.id.iv_location).setOnClickListener(this);
        findViewById(R.id.iv_zoom_in).setOnClickListener(this);
        findViewById(R.id.iv_zoom_out).setOnClickListener(this);
        findViewById(R.id.ll_switch).setOnClickListener(this);
        findViewById(R.id.ll_navigation_route).setOnClickListener(this);

        initData();
    }

    private void initData() {
        // The star bar only displays a rating here; touch changes are turned off.
        mSbStars.setCanTouched(false);

        mStationModel = new StationModel(mContext);
        mSettingModel = new SettingModel(mContext);

        //进入地图模式时,启动高德地图定位
        AppController.getInstance().loadAMapLocation();

        // Must run before requestStationData, because it creates mStationMarkOverlay and sets
        // mCurrentSearchPoint, both of which the request and its response use.
        loadAMapData();//加载高德地图数据

        requestStationData();
    }

    private void loadAMapData() {
        mAMapManager = new AMapManager(mContext, mMapView);

        mAMap = mMapView.getMap();

        mStationMarkOverlay = new StationMarkOverlay(mContext, mAMap);

        // Coordinates are stored as strings and fall back to the given defaults when absent;
        // Double.parseDouble throws if a stored value is not numeric.
        String savedLat = PreferenceUitl.getSharedPre(mContext, "latitude", "34.247931");
        String savedLng = PreferenceUitl.getSharedPre(mContext, "longitude", "109.005887");
        LatLng savedLatLng = new LatLng(Double.parseDouble(savedLat), Double.parseDouble(savedLng));
        // Two separate LatLonPoint objects, so later in-place updates to the position never move
        // the search centre, and the reverse.
        mCurrentPositionPoint = new LatLonPoint(savedLatLng.latitude, savedLatLng.longitude);
        mCurrentSearchPoint = new LatLonPoint(savedLatLng.latitude, savedLatLng.longitude);

        //检测GPS是否开启
        if (!GpsUtil.isGpsOpen(mContext)) {
            // The dialog is built once and reused; its cancel button only dismisses it, while
            // confirm dismisses it and opens the GPS settings.
            if (mOpenGpsDialog == null) {
                mOpenGpsDialog = new CustomDialog(mContext, R.layout.dialog_alert, new ICustomDialog() {
                    @Override
                    public void inflateViewAndData(final CustomDialog dialog) {
                        TextView tvContent = (TextView) dialog.findViewById(R.id.tv_content);
                        tvContent.setText(R.string.open_the_location_service_to_get_accurate_positioning);

                        dialog.findViewById(R.id.bt_cancel).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });

                        dialog.findViewById(R.id.bt_confirm).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                GpsUtil.gotoSetGps(mContext);
                            }
                        });
                    }
                }, 0.8F, -1.0F);
            }
            mOpenGpsDialog.show();
        }

        AMapLocationListener aMapLocationListener = new AMapLocationListener() {

            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                // Fixes that arrive before activate or after deactivate are dropped, because the
                // map listener is then null.
                if (onLocationChangedListener != null && aMapLocation != null) {
                    mAMapManager.log(aMapLocation);

                    // Only error code 0 counts as a fix. Failed fixes are logged by the manager
                    // but neither move the blue dot nor update mCurrentPositionPoint.
                    if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
                        onLocationChangedListener.onLocationChanged(aMapLocation);// 显示系统小蓝点

                        mCurrentPositionPoint.setLatitude(aMapLocation.getLatitude());
                        mCurrentPositionPoint.setLongitude(aMapLocation.getLongitude());
                    }
                }
            }
        };

        mAMap.setLocationSource(new LocationSource() {
            @Override
            public void activate(OnLocationChangedListener listener) {
                onLocationChangedListener = listener;
                // The client is created only on the first activate; a later activate without a
                // deactivate just replaces the map listener.
                if (aMapLocationClient == null) {
                    aMapLocationClient = new AMapLocationClient(mContext);

                    AMapLocationClientOption aMapLocationClientOption = mAMapManager.getDefaultOption();
                    aMapLocationClient.setLocationListener(aMapLocationListener);
                    aMapLocationClient.setLocationOption(aMapLocationClientOption);

                    aMapLocationClient.startLocation();
                }
            }

            @Override
            public void deactivate() {
                onLocationChangedListener = null;
                if (aMapLocationClient != null) {
                    aMapLocationClient.stopLocation();
                    // After the client is stopped and destroyed, the field is nulled so that the
                    // next activate builds a fresh client.
                    aMapLocationClient.onDestroy();
                }
                aMapLocationClient = null;
            }
        });

        mAMapManager.loadMapView();
        mAMapManager.loadUiSettings();
        mAMapManager.loadMyLocationStyle();//设置定位小蓝点
        mAMapManager.setAMapGestureListener(new AMapGestureListenerWrap() {

            // Set on each finger lift and consumed by the next onMapStable, so a camera change
            // triggers a request only if a lift has happened since the last request.
            boolean canLoadStationData = false;

            @Override
            public void onMapStable() {
                if (canLoadStationData) {
                    // Cleared before the request, so one gesture yields at most one request. If a
                    // request is already running, this one runs after it ends.
                    canLoadStationData = false;
                    //地图静止时，调用加载油站数据的方法
                    LatLng currentCenterLatLng = mMapView.getMap().getCameraPosition().target;

                    // The camera target, the centre of the visible map, becomes the new search
                    // point.
                    mCurrentSearchPoint.setLatitude(currentCenterLatLng.latitude);
                    mCurrentSearchPoint.setLongitude(currentCenterLatLng.longitude);

                    requestStationData();
                }
            }

            /**
             * 手指抬起
             * @param x
             * @param y
             */
            @Override
            public void onUp(float x, float y) {
                super.onUp(x, y);
                canLoadStationData = true;
            }
        });

        // The initial camera move to the saved point triggers no request, because no finger lift
        // has set canLoadStationData yet.
        mAMapManager.aMapGo2CurrentLocation(savedLatLng);
    }

    private void requestStationData() {
        if (!isLoadingStation) {
            isLoadingStation = true;

            // The search point is read when the request starts, so a queued follow-up searches the
            // latest centre rather than the one current when it was queued.
            mStationModel.requestStationsWithLatlng(mCurrentSearchPoint, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // The busy flag is cleared and any queued request is started before parsing,
                    // so a malformed response cannot leave later searches stuck.
                    isLoadingStation = false;
                    requestPendingStationData();

                    try {
                        if (TextUtils.equals(response.getString("status"), "200")) {
                            String currentActiveToken = AppController.getInstance().getAccess_token();
                            String serverSendToken = response.getJSONObject("data").getString("token");

                            // The station data is applied only when the token echoed in data
                            // equals the app's current access token; otherwise the response is
                            // dropped without logging, and the existing markers stay.
                            if (TextUtils.equals(serverSendToken, currentActiveToken)) {
                                String jsonArray = response.getJSONObject("data").getString("stations");
                                List<StationInfo> stationInfos = GsonUtil.jsonToList(jsonArray, StationInfo.class);
                                mStationMarkOverlay.loadAMapData(stationInfos);
                                // The click listener is registered again on every applied response
                                // and routes each marker tap to clickStationRemark.
                                mStationMarkOverlay.setOnStationClickListener(new StationMarkOverlay.OnStationClickListener() {
                                    @Override
                                    public void onClick(Marker marker, StationInfo stationInfo) {
                                        clickStationRemark(stationInfo);
                                    }
                                });
                            }
                        } else {
                            // For a non-200 status the server message is only logged, and the
                            // markers are left as they were.
                            String msg = response.getString("msg");
                            CommonUtil.log(1, TAG, msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // The error path also frees the busy flag and runs any queued request, so one
                    // failed call does not block later searches.
                    isLoadingStation = false;
                    error.printStackTrace();
                    requestPendingStationData();
                }
            });
        } else {
            hasPendingStationRequest = true;
        }
    }

    /**
     * Runs at most one queued request. It is called only after a listener has cleared
     * isLoadingStation, so the nested requestStationData starts at once instead of queuing again.
     */
    private void requestPendingStationData() {
        if (hasPendingStationRequest) {
            hasPendingStationRequest = false;
            requestStationData();
        }
    }

    /**
     * 点击地图上油站标记, 展示油站信息
     *
     * @param stationInfo
     */
    private void clickStationRemark(StationInfo stationInfo) {
        // Kept so that enterStationDetails can build the detail page for the station last shown in
        // the card.
        mCurrentStationInfo = stationInfo;
        //reset default status
        mIvStationImg.setImageResource(R.drawable.pic_ad_nothing);
        //load station img
        List<String> imgPathList = stationInfo.getImgUrls();
        // The default image serves as the Glide placeholder, as the error image, and as the image
        // when there is no URL.
        int defaultImg = R.drawable.station_details_img_default;

        // Only the first image URL is used. A null list, an empty list or an empty first entry
        // falls back to the default image without calling Glide.
        if (imgPathList != null && imgPathList.size() > 0
                && !TextUtils.isEmpty(imgPathList.get(0))) {

            Glide.with(mContext)
                    .load(imgPathList.get(0))
                    .error(defaultImg)
                    .placeholder(defaultImg)
                    .into(mIvStationImg);
        } else {
            mIvStationImg.setImageResource(defaultImg);
        }

        // A union type of "1" shows the corner badge; any other value, including null, clears the
        // background with resource 0.
        if (TextUtils.equals(stationInfo.getUnionStationType(), "1")) {
            mIvLeftCorner.setBackgroundResource(R.drawable.union_station_left_corner);
        } else {
            mIvLeftCorner.setBackgroundResource(0);
        }

        // An empty star value shows zero stars; otherwise the string is parsed with
        // NumberUtil.parseFloat.
        if (TextUtils.isEmpty(stationInfo.getStars())) {
            mSbStars.setStarMark(0);
        } else {
            mSbStars.setStarMark(NumberUtil.parseFloat(stationInfo.getStars()));
        }

        mTvStationName.setText(TextUtils.isEmpty(stationInfo.getStationName()) ? "" : stationInfo.getStationName());
        mTvPrice.setText(StationUtil.getPrice(stationInfo.getPrice(), stationInfo.getPriceUnit()));

        // The distance is measured from the last fix, or from the saved preference coordinates if
        // no fix has arrived yet.
        LatLng currentLatLng = new LatLng(mCurrentPositionPoint.getLatitude(), mCurrentPositionPoint.getLongitude());
        double stationLat = NumberUtil.parseDouble(stationInfo.getLatitude());
        double stationLng = NumberUtil.parseDouble(stationInfo.getLongitude());

        //判断油站经纬度是否有效
        if (stationLat == 0 || stationLng == 0) {
            // Either parsed coordinate equal to 0 is taken as missing, and the unknown-distance
            // text is shown instead of a computed distance.
            mTvDistance.setText(getString(R.string.unknown_distance));
        } else {
            LatLng latLng = new LatLng(stationLat, stationLng);
            String distance = MapUtil.calculateLineDistance(currentLatLng, latLng);
            mTvDistance.setText(distance);
        }


        mTvAddress.setText(TextUtils.isEmpty(stationInfo.getAddress()) ? "" : stationInfo.getAddress());

        // The card stays visible until a tap on its outer area, the back key or entering the
        // details hides it.
        mRlStationDetails.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Asks the application controller to load the location again when the screen stops, as
        // initData does on entry.
        AppController.getInstance().loadAMapLocation();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The map's pause and resume are forwarded through the manager, which wraps mMapView.
        mAMapManager.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mAMapManager.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mAMapManager.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mAMapManager.onDestroy();
        // The location client is also destroyed here, covering the case where the map never called
        // deactivate.
        if (aMapLocationClient != null) {
            aMapLocationClient.onDestroy();
            aMapLocationClient = null;
        }

        // The GPS dialog is dismissed if it is showing, so it is not left attached to a destroyed
        // activity.
        if (mOpenGpsDialog != null && mOpenGpsDialog.isShowing()) {
            mOpenGpsDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //拥堵状况
            case R.id.iv_traffic:
                if (v instanceof ImageView) {
                    // The manager returns 1 when traffic is now on and 0 when it is off; any other
                    // value leaves the icon unchanged.
                    int btnSelectedState = mAMapManager.aMapSwitchTrafficStatus();
                    if (btnSelectedState == 1) {
                        ((ImageView) v).setImageResource(R.drawable.traffic_selected);
                    } else if (btnSelectedState == 0) {
                        ((ImageView) v).setImageResource(R.drawable.traffic_unselected);
                    }
                }
                break;
            //定位
            case R.id.iv_location:
                // Uses the last fix, or the saved coordinates if none has arrived, for both the
                // camera move and the new search.
                LatLng locationLatlng = new LatLng(mCurrentPositionPoint.getLatitude(),
                        mCurrentPositionPoint.getLongitude());
                mAMapManager.aMapGo2CurrentLocation(locationLatlng);
                // Moves mCurrentSearchPoint to the user's position before searching.
                mCurrentSearchPoint.setLatitude(locationLatlng.latitude);
                mCurrentSearchPoint.setLongitude(locationLatlng.longitude);
                // If a request is already running, this one is queued and then runs with the
                // updated search point.
                requestStationData();//刷新油站数据
                break;
            case R.id.iv_zoom_in:
                mAMapManager.aMapZoomIn();
                break;
            case R.id.iv_zoom_out:
                mAMapManager.aMapZoomOut();
                break;
            //搜索
            case R.id.ll_search:
                //搜索站点
                StationSearchActivity.actionStationSearch(mContext, 1);
                break;
            case R.id.ll_switch:
                //切换到列表模式
                MobclickAgent.onEvent(mContext, "switch_to_list", "切换到列表模式");
                // Switching to list mode closes this screen, which returns to whatever started it.
                finish();
                break;
            //返回
            case R.id.action_left:
                finish();
                break;
            case R.id.ll_navigation_route:
                //进入路线规划页面
                NavigationRouteActivity.actionNavigationRouteActivity(mContext, 1001);
                break;
            case R.id.rl_station_details:
                //隐藏油站详情
                mStationMarkOverlay.resetPreMarker();
                // A tap on the card's outer layout hides the card and resets the selected marker;
                // the inner ll_station_details has its own listener and opens the details page
                // instead.
                mRlStationDetails.setVisibility(View.GONE);
                break;
            case R.id.ll_station_details:
                enterStationDetails();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open detail card and consumes the key; only when no card is shown
        // does it fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mRlStationDetails.getVisibility() == View.VISIBLE) {
                mStationMarkOverlay.resetPreMarker();
                mRlStationDetails.setVisibility(View.GONE);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 打开油站详情页面
     */
    private void enterStationDetails() {
        // The card is closed and the marker reset even when no details page can be opened.
        mStationMarkOverlay.resetPreMarker();
        mRlStationDetails.setVisibility(View.GONE);

        // Nothing opens unless a station has been selected and its id is non-empty.
        if (mCurrentStationInfo != null && !TextUtils.isEmpty(mCurrentStationInfo.getStationId())) {
            // The URL is path style, /id/<id>/token/<token>/sign/<sign>.html, followed by a
            // distance query parameter.
            StringBuilder sbUrl = new StringBuilder("https://gasstation.example/Index/detail");
            // This token comes from Data.getUserData(), while the response check in
            // requestStationData uses AppController's access token.
            final String token = Data.getUserData().getAccess_token();
            // The sign is the MD5 of the token with a constant string appended.
            final String sign = CommonUtil.getMD5(token + "APP_SIGN_SALT_PLACEHOLDER");

            sbUrl.append("/id").append("/").append(mCurrentStationInfo.getStationId())
                    .append("/token").append("/").append(token)
                    .append("/sign").append("/").append(sign)
                    .append(".html").append("?distance=");

            String distance = "";
            double stationLat = NumberUtil.parseDouble(mCurrentStationInfo.getLatitude());
            double stationLng = NumberUtil.parseDouble(mCurrentStationInfo.getLongitude());
            //判断油站经纬度是否有效
            if (stationLat == 0 || stationLng == 0) {
                // A literal unknown-distance text is used here, not the string resource that the
                // card shows.
                distance = "未知距离";
            } else {
                LatLng currentLatLng = new LatLng(mCurrentPositionPoint.getLatitude(), mCurrentPositionPoint.getLongitude());
                LatLng latLng = new LatLng(stationLat, stationLng);
                distance = MapUtil.calculateLineDistance(currentLatLng, latLng);
            }
            // The distance text goes through StringUtil.unicode before being appended as the query
            // value.
            sbUrl.append(StringUtil.unicode(distance));

            // The assembled URL is handed to AboutMeActivity, which opens the station details
            // page.
            AboutMeActivity.actionStationDetails(mContext, sbUrl.toString());
        }
    }
}
