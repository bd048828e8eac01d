// Stand-in for the AMap navigation SDK's RouteOverLay: a calculated route as a map layer; keeps the path, width,
// transparency and whether it is on the map, draws nothing. zoomToSpan moves the map's camera onto the route.
package com.amap.api.navi.view;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.navi.AMapNaviException;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;

public class RouteOverLay {

    private static final int SPAN_PADDING_PX = 100;

    private AMap aMap;
    private AMapNaviPath path;
    private float width = 20f;
    private float transparency = 1f;
    private boolean trafficLine;
    private boolean onMap;

    public RouteOverLay(AMap aMap, AMapNaviPath path, Context context) {
        this.aMap = aMap;
        this.path = path;
    }

    public void setWidth(float width) throws AMapNaviException {
        if (width <= 0) {
            throw new AMapNaviException("route width must be positive: " + width);
        }
        this.width = width;
    }

    /**
     * The flag is stored but never read, whereas the SDK colours the route by live traffic when it
     * is set.
     */
    public void setTrafficLine(boolean trafficLine) {
        this.trafficLine = trafficLine;
    }

    public void setTransparency(float transparency) {
        this.transparency = transparency;
    }

    public float getTransparency() {
        return transparency;
    }

    public void addToMap() {
        onMap = path != null;
    }

    public void removeFromMap() {
        onMap = false;
    }

    public boolean isOnMap() {
        return onMap;
    }

    public void destroy() {
        onMap = false;
        aMap = null;
        path = null;
    }

    public AMapNaviPath getAMapNaviPath() {
        return path;
    }

    public void zoomToSpan() {
        if (aMap == null || path == null || path.getCoordList().isEmpty()) {
            return;
        }
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (NaviLatLng p : path.getCoordList()) {
            builder.include(new LatLng(p.getLatitude(), p.getLongitude()));
        }
        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), SPAN_PADDING_PX));
    }
}
