// Stand-in for the AMap SDK's Projection: map point to screen pixel for the current camera (Web Mercator, 256 px tiles).
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public final class Projection {

    private final CameraPosition camera;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    public Point toScreenLocation(LatLng point) {
        double world = 256 * Math.pow(2, camera.zoom);
        double x = (mercatorX(point.longitude) - mercatorX(camera.target.longitude)) * world + width / 2.0;
        double y = (mercatorY(point.latitude) - mercatorY(camera.target.latitude)) * world + height / 2.0;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    /** 0..1 from west to east. */
    static double mercatorX(double longitude) {
        return (longitude + 180) / 360;
    }

    /** 0..1 from north to south. */
    static double mercatorY(double latitude) {
        double lat = Math.toRadians(Math.max(-85.0, Math.min(85.0, latitude)));
        return (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2;
    }
}
