// Stand-in for the AMap SDK's CameraUpdateFactory: makes the camera changes the app asks for.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        return new CameraUpdate(target, zoom, 0, Float.NaN, null, 0);
    }

    public static CameraUpdate zoomIn() {
        return new CameraUpdate(null, Float.NaN, 1, Float.NaN, null, 0);
    }

    public static CameraUpdate zoomOut() {
        return new CameraUpdate(null, Float.NaN, -1, Float.NaN, null, 0);
    }

    public static CameraUpdate changeTilt(float tilt) {
        return new CameraUpdate(null, Float.NaN, 0, tilt, null, 0);
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(null, Float.NaN, 0, Float.NaN, bounds, padding);
    }
}
