/*
 * Wraps an AMap location client and one MapView's map. It builds location clients with a
 * two-second interval and sets up the map's type, location dot, UI controls and gesture listener.
 * It also moves the camera, toggles traffic and zoom, and forwards the host screen's lifecycle to
 * the MapView. The one-argument constructor leaves mMapView and mAMap null, so with it only
 * loadLocationOnlyObtainLatlng, getDefaultOption and log can be used; the other map methods need
 * the two-argument constructor.
 */
package com.lormerel.module.gasstation.widget.amap;

import android.content.Context;
import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MyLocationStyle;
import com.lormerel.tools.CommonUtil;

/**
 * 高德地图管理类：定位参数、地图初始化、镜头移动、路况、缩放，以及MapView生命周期的转发
 */
public class AMapManager {

    /**
     * Taken from the runtime class, so a subclass logs under its own simple name.
     */
    private final String TAG = getClass().getSimpleName();

    /*默认的地图缩放级别*/
    private static final float DEFAULT_ZOOM = 14F;
    /*连续定位的间隔(毫秒)*/
    private static final long LOCATION_INTERVAL = 2000L;

    private Context mContext;
    private MapView mMapView;
    private AMap mAMap;

    /**
     * 只用于定位，没有地图
     */
    public AMapManager(Context context) {
        this.mContext = context;
    }

    public AMapManager(Context context, MapView mapView) {
        this.mContext = context;
        this.mMapView = mapView;
        // The map is fetched once here; the camera, style, traffic and zoom methods all act on
        // this same instance.
        this.mAMap = mapView.getMap();
    }

    /**
     * 只获取经纬度：用默认参数创建定位客户端并开始定位，客户端交给调用者停止和销毁
     */
    public AMapLocationClient loadLocationOnlyObtainLatlng(AMapLocationListener listener) {
        AMapLocationClient locationClient = new AMapLocationClient(mContext);
        locationClient.setLocationOption(getDefaultOption());
        locationClient.setLocationListener(listener);
        // Location is already running when the client is returned, and this class keeps no
        // reference, so only the caller can stop and destroy it.
        locationClient.startLocation();
        return locationClient;
    }

    /**
     * 默认的定位参数
     */
    public AMapLocationClientOption getDefaultOption() {
        AMapLocationClientOption option = new AMapLocationClientOption();
        // Only the interval is changed; the other options keep the library defaults.
        option.setInterval(LOCATION_INTERVAL);
        return option;
    }

    /**
     * 输出定位结果或定位错误
     */
    public void log(AMapLocation aMapLocation) {
        if (aMapLocation == null) {
            CommonUtil.log(1, TAG, "定位失败：没有定位结果");
        } else if (aMapLocation.getErrorCode() == 0) {
            CommonUtil.log(1, TAG, "定位成功：latitude = " + aMapLocation.getLatitude()
                    + ", longitude = " + aMapLocation.getLongitude());
        } else {
            CommonUtil.log(1, TAG, "定位失败：errCode = " + aMapLocation.getErrorCode()
                    + ", errInfo = " + aMapLocation.getErrorInfo());
        }
    }

    /**
     * 地图：普通地图，显示定位蓝点并开始定位(调用者先设置LocationSource)
     */
    public void loadMapView() {
        mAMap.setMapType(AMap.MAP_TYPE_NORMAL);
        mAMap.setMyLocationEnabled(true);
    }

    /**
     * 隐藏地图自带的缩放按钮和定位按钮，页面有自己的按钮
     */
    public void loadUiSettings() {
        UiSettings uiSettings = mAMap.getUiSettings();
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setMyLocationButtonEnabled(false);
    }

    /**
     * 定位蓝点只显示位置，镜头不跟随
     */
    public void loadMyLocationStyle() {
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_SHOW);
        mAMap.setMyLocationStyle(myLocationStyle);
    }

    public void setAMapGestureListener(AMapGestureListenerWrap listener) {
        mAMap.setAMapGestureListener(listener);
    }

    /**
     * 镜头移到指定位置，默认缩放级别
     */
    public void aMapGo2CurrentLocation(LatLng latLng) {
        // Delegates with zoom level 14.
        aMapGo2CurrentLocation(latLng, DEFAULT_ZOOM);
    }

    /**
     * 镜头移到指定位置和缩放级别
     */
    public void aMapGo2CurrentLocation(LatLng latLng, float zoom) {
        mAMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));
    }

    /**
     * 镜头显示整个范围，四周留padding像素
     */
    public void aMapGo2CurrentLocation(LatLngBounds latLngBounds, int padding) {
        mAMap.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, padding));
    }

    /**
     * 切换实时路况
     *
     * @return 1 路况已打开，0 路况已关闭，-1 没有地图
     */
    public int aMapSwitchTrafficStatus() {
        // Happens only with the location-only constructor, which leaves mAMap null.
        if (mAMap == null) {
            return -1;
        }
        // Reads the current state and flips it. If traffic was off it is turned on and 1 is
        // returned; if it was on it is turned off and 0 is returned.
        boolean isTrafficEnabled = !mAMap.isTrafficEnabled();
        mAMap.setTrafficEnabled(isTrafficEnabled);
        return isTrafficEnabled ? 1 : 0;
    }

    public void aMapZoomIn() {
        mAMap.animateCamera(CameraUpdateFactory.zoomIn());
    }

    public void aMapZoomOut() {
        mAMap.animateCamera(CameraUpdateFactory.zoomOut());
    }

    /**
     * These four methods forward to mMapView and must be called from the host's matching lifecycle
     * callbacks; mMapView is null with the location-only constructor.
     */
    public void onResume() {
        mMapView.onResume();
    }

    public void onPause() {
        mMapView.onPause();
    }

    public void onSaveInstanceState(Bundle outState) {
        mMapView.onSaveInstanceState(outState);
    }

    public void onDestroy() {
        mMapView.onDestroy();
    }
}
