// Stand-in for the AMap SDK's AMapGestureListener: finger gestures on the map and the map settling afterwards.
package com.amap.api.maps.model;

public interface AMapGestureListener {

    void onDown(float x, float y);

    void onScroll(float distanceX, float distanceY);

    void onUp(float x, float y);

    void onMapStable();
}
