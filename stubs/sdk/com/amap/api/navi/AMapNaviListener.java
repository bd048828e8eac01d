// Stand-in for the AMap navigation SDK's AMapNaviListener: the callbacks of AMapNavi (init, route calculation, guidance).
package com.amap.api.navi;

public interface AMapNaviListener {

    void onInitNaviSuccess();

    void onInitNaviFailure();

    void onCalculateRouteSuccess(int[] routeIds);

    void onCalculateRouteFailure(int errorCode);

    void onStartNavi(int naviType);

    void onGetNavigationText(String text);

    void onPlayRing(int type);

    void onArriveDestination();

    void onEndEmulatorNavi();
}
