/*
 * Shows stations on an AMap map and lets the user pick one to see a short summary panel, and from
 * that panel a details page. Building the view creates the map, centres it on the stored latitude
 * and longitude, and requests stations around a search point. When a drag is released and the map
 * settles, the camera centre becomes the new search point and another request goes out. Two flags
 * serialize the requests, so at most one is in flight and any calls made during it collapse into
 * one follow-up request. Tapping a marker fills the summary panel, and the panel's inner area
 * builds a signed details URL and opens it.
 */
package com.lormerel.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.services.core.LatLonPoint;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.lormerel.AppController;
import com.lormerel.Data;
import com.lormerel.R;
import com.lormerel.common.BasicTrackFragment;
import com.lormerel.module.gasstation.NavigationRouteActivity;
import com.lormerel.module.gasstation.StationListActivity;
import com.lormerel.module.gasstation.StationSearchActivity;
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
import com.lormerel.tools.CommonUtil;
import com.lormerel.tools.GpsUtil;
import com.lormerel.tools.GsonUtil;
import com.lormerel.tools.NumberUtil;
import com.lormerel.tools.PreferenceUitl;
import com.lormerel.tools.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONObject;

/**
 * 地图模式找油站
 */
public class MapSearchStationFragment extends BasicTrackFragment implements View.OnClickListener {

    /**
     * Log tag used when a station response has a status other than "200".
     */
    private final String TAG = this.getClass().getSimpleName();

    private ImageView mIvTraffic;
    private MapView mMapView;
    private AMap mAMap;
    private StationMarkOverlay mStationMarkOverlay;
    private AMapManager mAMapManager;
    /**
     * The user's last known position, set from the stored coordinates and then from each
     * successful location fix. Distances and the location button read it.
     */
    private LatLonPoint mCurrentPositionPoint;
    /**
     * Centre used for station requests. It is a separate object from the position, so moving the
     * map never changes the distance origin.
     */
    private LatLonPoint mCurrentSearchPoint;
    private RelativeLayout mRlStationDetails;
    private LinearLayout mLlStationDetails;
    private ImageView mIvStationImg;
    private ImageView mIvLeftCorner;    //联合加盟站左上角标识
    private StarBar mSbStars; //油站的评分
    private TextView mTvStationName;
    private TextView mTvPrice;
    private TextView mTvDistance;
    private TextView mTvAddress;
    /**
     * Station from the last marker tap, read by enterStationDetails. It is null until the first
     * tap.
     */
    private StationInfo mCurrentStationInfo;

    //----------------------------------高德地图----------------------------------//
    private LocationSource.OnLocationChangedListener onLocationChangedListener;
    private AMapLocationClient aMapLocationClient;
    private boolean isLoadingStation;//当前是正在请求加油站的数据，防止多次请求
    /**
     * Set when a request is asked for while one is in flight. Only one pending request is
     * remembered, so three calls during a load give one follow-up.
     */
    private boolean hasPendingStationRequest;
    private StationModel mStationModel;
    /**
     * Built lazily on first need and then reused.
     */
    private CustomDialog mOpenGpsDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // context must be set here, before initView, because the whole loading chain below reads
        // it.
        View view = inflater.inflate(R.layout.fragment_map_search_station, container, false);
        context = getActivity();
        mMapView = (MapView) view.findViewById(R.id.map);
        // The map view gets the saved state before initView runs, since loadAMapData calls getMap
        // on it.
        mMapView.onCreate(savedInstanceState);//（必须要写）
        initView(view);
        return view;
    }

    /**
     * Binds the summary panel and the map controls, routes all their clicks to onClick, and then
     * starts data loading. Loading therefore begins inside onCreateView.
     */
    private void initView(View view) {

        mRlStationDetails = (RelativeLayout) view.findViewById(R.id.rl_station_details);
        mLlStationDetails = (LinearLayout) view.findViewById(R.id.ll_station_details);
        mIvStationImg = (ImageView) view.findViewById(R.id.iv_img);
        mIvLeftCorner = (ImageView) view.findViewById(R.id.iv_left_corner);
        mSbStars = (StarBar) view.findViewById(R.id.sb_stars);
        mTvStationName = (TextView) view.findViewById(R.id.tv_name);
        mTvPrice = (TextView) view.findViewById(R.id.tv_price);
        mTvDistance = (TextView) view.findViewById(R.id.tv_distance);
        mTvAddress = (TextView) view.findViewById(R.id.tv_address);

        mIvTraffic = (ImageView) view.findViewById(R.id.iv_traffic);

        // Both the outer and the inner panel listen for clicks. A tap on the inner area opens the
        // details page, while a tap elsewhere on the outer area only hides the panel.
        mRlStationDetails.setOnClickListener(this);
        mLlStationDetails.setOnClickListener(this);
        mIvTraffic.setOnClickListener(this);
        view.findViewById(R.id.ll_search).setOnClickListener(this);
        view.findViewById(R.id.iv_location).setOnClickListener(this);
        view.findViewById(R.id.iv_zoom_in).setOnClickListener(this);
        view.findViewById(R.id.iv_zoom_out).setOnClickListener(this);
        view.findViewById(R.id.ll_switch).setOnClickListener(this);
        view.findViewById(R.id.ll_navigation_route).setOnClickListener(this);
        initData();
    }


    /**
     * The order matters: loadAMapData sets mCurrentSearchPoint and the overlay, and
     * requestStationData needs both along with mStationModel.
     */
    private void initData() {
        // The star bar only displays a rating and cannot be changed by touch.
        mSbStars.setCanTouched(false);
        mStationModel = new StationModel(context);
        //获取当前位置
        AppController.getInstance().loadAMapLocation();
        loadAMapData();
        requestStationData();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    private void loadAMapData() {

        mAMapManager = new AMapManager(context, mMapView);
        mAMap = mMapView.getMap();
        mStationMarkOverlay = new StationMarkOverlay(context, mAMap);

        // The coordinates are stored as strings, and the given defaults apply when nothing has
        // been stored yet.
        String lat = PreferenceUitl.getSharedPre(context, "latitude", "34.247931");
        String lon = PreferenceUitl.getSharedPre(context, "longitude", "109.005887");

        //设置当前定位点：纬度+经度
        LatLng currentLatlng = new LatLng(Double.parseDouble(lat), Double.parseDouble(lon));
        // Two separate points are created from the same start, so later changes to one do not
        // reach the other.
        mCurrentPositionPoint = new LatLonPoint(currentLatlng.latitude, currentLatlng.longitude);
        mCurrentSearchPoint = new LatLonPoint(currentLatlng.latitude, currentLatlng.longitude);

        //未开启GPS定位提示框
        if (!GpsUtil.isGpsOpen(context)) {

            // Runs only while the view is being built. The dialog is created once and shown each
            // time GPS is found off.
            if (mOpenGpsDialog == null) {

                mOpenGpsDialog = new CustomDialog(context, R.layout.dialog_alert, new ICustomDialog() {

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
                                //去设置GPS
                                GpsUtil.gotoSetGps(context);
                            }
                        });
                    }
                }, 0.8f, -1f);
            }
            mOpenGpsDialog.show();
        }

        // Location fixes arrive here. Each fix is logged, but only fixes with error code 0 move
        // the map's location display and update mCurrentPositionPoint. Fixes that arrive while the
        // source is deactivated are dropped.
        final AMapLocationListener aMapLocationListener = new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {

                if (onLocationChangedListener != null && aMapLocation != null) {

                    mAMapManager.log(aMapLocation);

                    if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
                        onLocationChangedListener.onLocationChanged(aMapLocation);
                        mCurrentPositionPoint.setLatitude(aMapLocation.getLatitude());
                        mCurrentPositionPoint.setLongitude(aMapLocation.getLongitude());
                    }
                }
            }
        };

        // The map calls activate to start location updates and deactivate to stop them. One client
        // is created per activation and fully torn down on deactivate, so a later activate builds
        // a fresh client.
        mAMap.setLocationSource(new LocationSource() {
            @Override
            public void activate(LocationSource.OnLocationChangedListener listener) {

                onLocationChangedListener = listener;
                if (aMapLocationClient == null) {
                    aMapLocationClient = new AMapLocationClient(context);
                    AMapLocationClientOption clientOption = mAMapManager.getDefaultOption();
                    aMapLocationClient.setLocationListener(aMapLocationListener);
                    aMapLocationClient.setLocationOption(clientOption);
                    aMapLocationClient.startLocation();
                }
            }

            @Override
            public void deactivate() {
                onLocationChangedListener = null;
                if (aMapLocationClient != null) {
                    aMapLocationClient.stopLocation();
                    aMapLocationClient.onDestroy();
                }
                aMapLocationClient = null;
            }
        });

        mAMapManager.loadMapView();
        mAMapManager.loadUiSettings();
        mAMapManager.loadMyLocationStyle();
        // onUp arms a flag and the next onMapStable consumes it. As a result, only a settle that
        // follows a touch release triggers a request; camera moves with no touch, such as
        // aMapGo2CurrentLocation, do not.
        mAMapManager.setAMapGestureListener(new AMapGestureListenerWrap() {

            boolean canLoadStationData = false;

            @Override
            public void onMapStable() {

                if (canLoadStationData) {

                    // The flag is cleared first, so one release gives one request even if several
                    // stable events follow it.
                    canLoadStationData = false;

                    CameraPosition mCameraPosition = mMapView.getMap().getCameraPosition();
                    LatLng latLng = mCameraPosition.target;

                    mCurrentSearchPoint.setLatitude(latLng.latitude);
                    mCurrentSearchPoint.setLongitude(latLng.longitude);

                    requestStationData();
                }
            }

            @Override
            public void onUp(float x, float y) {
                super.onUp(x, y);
                canLoadStationData = true;
            }
        });
        // Only moves the camera. The first request comes from initData straight after this method
        // returns.
        mAMapManager.aMapGo2CurrentLocation(currentLatlng);
    }

    /**
     * request station data
     */
    private void requestStationData() {

        // A call made while a request is in flight only sets the pending flag. Both callbacks
        // clear the loading flag and then run any pending request, which reads mCurrentSearchPoint
        // as it is at that moment, so the latest map centre wins.
        if (!isLoadingStation) {

            isLoadingStation = true;

            mStationModel.requestStationsWithLatlng(mCurrentSearchPoint, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {

                    isLoadingStation = false;
                    // The follow-up request starts before parsing, so an exception while parsing
                    // cannot keep it waiting.
                    requestPendingStationData();

                    try {
                        if (TextUtils.equals(response.getString("status"), "200")) {

                            String access_token = AppController.getInstance().getAccess_token();
                            JSONObject jsonObject = response.getJSONObject("data");

                            String token = jsonObject.getString("token");

                            // A response whose token differs from the app's token is dropped
                            // without any message.
                            if (TextUtils.equals(token, access_token)) {

                                //利用返回的token和cahcedToken比较，相等则分析、显示数据，保证请求的是本次搜索
                                String stationsJson = response.getJSONObject("data").getString("stations");
                                List<StationInfo> stationInfos = GsonUtil.jsonToList(stationsJson, StationInfo.class);
                                //显示加油站信息
                                mStationMarkOverlay.loadAMapData(stationInfos);
                                // The listener is set again on every accepted response, and each
                                // tap goes to clickStationRemark.
                                mStationMarkOverlay.setOnStationClickListener(new StationMarkOverlay.OnStationClickListener() {
                                    @Override
                                    public void onClick(Marker marker, StationInfo stationInfo) {
                                        clickStationRemark(stationInfo);
                                    }
                                });
                            }
                        } else {
                            // A status other than "200" loads no markers and only logs msg.
                            CommonUtil.log(1, TAG, response.getString("msg"));
                        }
                    } catch (Exception e) {
                        // A missing key or bad JSON lands here. The error is printed and no
                        // markers are loaded.
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    isLoadingStation = false;
                    error.printStackTrace();
                    requestPendingStationData();
                }
            });
        } else {
            hasPendingStationRequest = true;
        }
    }

    private void requestPendingStationData() {
        if (hasPendingStationRequest) {
            hasPendingStationRequest = false;
            requestStationData();
        }
    }

    /**
     * 点击Marker后，显示加油站的面板信息
     *
     * @param stationInfo
     */
    private void clickStationRemark(StationInfo stationInfo) {

        // Kept so that a later tap on the panel can open this station's details.
        mCurrentStationInfo = stationInfo;

        mIvStationImg.setImageResource(R.drawable.pic_ad_nothing);
        //显示加油站图片
        List<String> imgUrls = stationInfo.getImgUrls();
        int defImg = R.drawable.station_details_img_default;
        // Only the first URL is used. A null or empty list, or an empty first URL, shows the
        // default image, and Glide also shows that same image while loading and on failure.
        if (imgUrls != null && imgUrls.size() > 0 && !TextUtils.isEmpty(imgUrls.get(0))) {
            Glide.with(context).load(imgUrls.get(0)).error(defImg).placeholder(defImg).into(mIvStationImg);
        } else {
            mIvStationImg.setImageResource(defImg);
        }
        //-----------------------是否显示联合加盟站标识------------------------//
        if (TextUtils.equals(stationInfo.getUnionStationType(), "1")) {
            // Type "1" shows the corner badge, and any other value, including null, clears it
            // through resource 0.
            mIvLeftCorner.setBackgroundResource(R.drawable.union_station_left_corner);
        } else {
            mIvLeftCorner.setBackgroundResource(0);
        }

        //-----------------------显示油站评分------------------------//
        if (TextUtils.isEmpty(stationInfo.getStars())) {
            // A null or empty rating shows zero stars.
            mSbStars.setStarMark(0.0f);
        } else {
            mSbStars.setStarMark(NumberUtil.parseFloat(stationInfo.getStars()));
        }

        //-----------------------显示加油站详细信息-------------------------//
        mTvStationName.setText(TextUtils.isEmpty(stationInfo.getStationName()) ? "" : stationInfo.getStationName());
        mTvPrice.setText(StationUtil.getPrice(stationInfo.getPrice(), stationInfo.getPriceUnit()));

        //获取station-latlng
        LatLng currentLatlng = new LatLng(mCurrentPositionPoint.getLatitude(), mCurrentPositionPoint.getLongitude());
        double latitude = NumberUtil.parseDouble(stationInfo.getLatitude());
        double longitude = NumberUtil.parseDouble(stationInfo.getLongitude());
        // A zero on either axis counts as missing. For example, latitude "34.2" with longitude "0"
        // shows the unknown-distance text.
        if (latitude != 0 && longitude != 0) {

            LatLng stationLatlng = new LatLng(latitude, longitude);
            // Straight-line distance from the user's position, not from the search point.
            mTvDistance.setText(MapUtil.calculateLineDistance(currentLatlng, stationLatlng));

        } else {
            mTvDistance.setText(getString(R.string.unknown_distance));
        }

        mTvAddress.setText(TextUtils.isEmpty(stationInfo.getAddress()) ? "" : stationInfo.getAddress());

        // Shown only after every field is filled, so no stale data from the previous station
        // appears.
        mRlStationDetails.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The map lifecycle is forwarded through the manager, which was created in onCreateView.
        mAMapManager.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mAMapManager.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mAMapManager.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        mAMapManager.onDestroy();

        // Releases the client if the map never called deactivate.
        if (aMapLocationClient != null) {
            aMapLocationClient.onDestroy();
            aMapLocationClient = null;
        }

        // Dismissing the dialog here keeps it from outliving the fragment.
        if (mOpenGpsDialog != null && mOpenGpsDialog.isShowing()) {
            mOpenGpsDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_traffic://切换交通模式
                // The switch returns the new traffic state. A 1 selects the icon, a 0 unselects
                // it, and any other value leaves the icon as it was.
                int trafficStatus = mAMapManager.aMapSwitchTrafficStatus();
                if (trafficStatus == 1) {
                    mIvTraffic.setBackgroundResource(R.drawable.traffic_selected);
                } else if (trafficStatus == 0) {
                    mIvTraffic.setBackgroundResource(R.drawable.traffic_unselected);
                }
                break;
            case R.id.iv_location://回到当前定位点
                // Moves both the camera and the search point to the last known position, then
                // requests at once, because a camera move with no touch does not arm the gesture
                // flag.
                LatLng currentLatlng = new LatLng(mCurrentPositionPoint.getLatitude(), mCurrentPositionPoint.getLongitude());
                mAMapManager.aMapGo2CurrentLocation(currentLatlng);
                mCurrentSearchPoint.setLatitude(currentLatlng.latitude);
                mCurrentSearchPoint.setLongitude(currentLatlng.longitude);
                requestStationData();
                break;
            case R.id.iv_zoom_in://放大
                mAMapManager.aMapZoomIn();
                break;
            case R.id.iv_zoom_out://缩小
                mAMapManager.aMapZoomOut();
                break;
            case R.id.ll_search://搜索框
                StationSearchActivity.actionStationSearch(context, 1);
                break;
            case R.id.ll_switch://切换列表模式
                MobclickAgent.onEvent(context, "switch_to_list", "切换到列表模式");
                StationListActivity.actionStationListActivity(context);
                break;
            case R.id.ll_navigation_route://高德路线导航
                NavigationRouteActivity.actionNavigationRouteActivity(context, 1001);
                break;
            case R.id.rl_station_details://加油站简略信息呈现区-响应点击后消失
                // Resets the previously tapped marker and hides the panel.
                mStationMarkOverlay.resetPreMarker();
                mRlStationDetails.setVisibility(View.GONE);
                break;
            case R.id.ll_station_details://加油站简略信息呈现区-展开加油站详情
                enterStationDetails();
                break;
        }
    }

    /**
     * Always hides the panel and resets the marker. It opens the details page only when the tapped
     * station has a non-empty id.
     */
    private void enterStationDetails() {

        mStationMarkOverlay.resetPreMarker();
        mRlStationDetails.setVisibility(View.GONE);

        //进入详情页面，表示已经有子加油站信息
        if (mCurrentStationInfo != null && !TextUtils.isEmpty(mCurrentStationInfo.getStationId())) {

            String access_token = Data.getUserData().getAccess_token();

            // The sign path segment is the MD5 of the token followed by a fixed string.
            String access_token_md5 = CommonUtil.getMD5(access_token + "SIGN_SALT_PLACEHOLDER");
            // The lat and lon query values come from the stored preferences, not from
            // mCurrentPositionPoint, so they can differ from the distance origin.
            String latitude = PreferenceUitl.getSharedPre(context, "latitude", "34.247931");
            String longitude = PreferenceUitl.getSharedPre(context, "longitude", "109.005887");

            String station_distance = "";

            double la = NumberUtil.parseDouble(mCurrentStationInfo.getLatitude());
            double lo = NumberUtil.parseDouble(mCurrentStationInfo.getLongitude());
            // The same zero-coordinate rule as the panel applies, but the fallback here is a
            // literal string rather than the string resource.
            if (la != 0 && lo != 0) {

                LatLng currentLatlng = new LatLng(mCurrentPositionPoint.getLatitude(), mCurrentPositionPoint.getLongitude());
                LatLng stationLatlng = new LatLng(la, lo);

                station_distance = MapUtil.calculateLineDistance(currentLatlng, stationLatlng);
            } else {
                station_distance = "未知距离";
            }
            String params = "&lat=" + latitude + "&lon=" + longitude;

            // The id, token and sign go in as path segments. The distance is passed through
            // StringUtil.unicode before it is appended, followed by the lat and lon parameters.
            String url = "https://gasstation.company.example/Index/detail/id/" + mCurrentStationInfo.getStationId() + "/token/" + access_token + "/sign/" + access_token_md5
                    + ".html?distance=" + StringUtil.unicode(station_distance) + params;
            AboutMeActivity.actionStationDetails(context, url);
        }
    }
}
