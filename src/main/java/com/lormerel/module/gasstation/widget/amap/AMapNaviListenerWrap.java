/*
 * Gives empty bodies to the AMap navigation callbacks, so a subclass overrides only the events it
 * needs, such as route results or arrival.
 */
package com.lormerel.module.gasstation.widget.amap;

import com.amap.api.navi.AMapNaviListener;

/**
 * 导航监听的空实现，使用者只重写需要的方法
 */
public class AMapNaviListenerWrap implements AMapNaviListener {

    @Override
    public void onInitNaviSuccess() {
    }

    @Override
    public void onInitNaviFailure() {
    }

    @Override
    public void onCalculateRouteSuccess(int[] routeIds) {
    }

    @Override
    public void onCalculateRouteFailure(int errorCode) {
    }

    @Override
    public void onStartNavi(int naviType) {
    }

    @Override
    public void onGetNavigationText(String text) {
    }

    @Override
    public void onPlayRing(int type) {
    }

    @Override
    public void onArriveDestination() {
    }

    @Override
    public void onEndEmulatorNavi() {
    }
}
