/*
 * Every AMapGestureListener callback gets an empty body, so a subclass overrides only the gestures
 * it reacts to; AMapManager.setAMapGestureListener takes this type.
 */
package com.lormerel.module.gasstation.widget.amap;

import com.amap.api.maps.model.AMapGestureListener;

/**
 * 地图手势监听的空实现，使用者只重写需要的方法
 */
public class AMapGestureListenerWrap implements AMapGestureListener {

    @Override
    public void onDown(float x, float y) {
    }

    @Override
    public void onScroll(float distanceX, float distanceY) {
    }

    @Override
    public void onUp(float x, float y) {
    }

    @Override
    public void onMapStable() {
    }
}
