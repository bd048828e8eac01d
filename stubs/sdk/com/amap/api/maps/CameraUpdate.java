// Stand-in for the AMap SDK's CameraUpdate: a camera change, applied by AMap.moveCamera/animateCamera.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdate {

    static final float MIN_ZOOM = 3f;
    static final float MAX_ZOOM = 20f;

    private final LatLng target;      // null: keep
    private final float zoom;         // NaN: keep
    private final float zoomBy;
    private final float tilt;         // NaN: keep
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(LatLng target, float zoom, float zoomBy, float tilt, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.zoomBy = zoomBy;
        this.tilt = tilt;
        this.bounds = bounds;
        this.padding = padding;
    }

    CameraPosition apply(CameraPosition current, int width, int height) {
        LatLng newTarget = target != null ? target : current.target;
        float newZoom = Float.isNaN(zoom) ? current.zoom + zoomBy : zoom;
        float newTilt = Float.isNaN(tilt) ? current.tilt : tilt;
        if (bounds != null) {
            newTarget = new LatLng((bounds.southwest.latitude + bounds.northeast.latitude) / 2,
                    (bounds.southwest.longitude + bounds.northeast.longitude) / 2);
            newZoom = fitZoom(width, height);
        }
        newZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, newZoom));
        return new CameraPosition(newTarget, newZoom, newTilt, current.bearing);
    }

    /** Largest zoom at which the bounds fit into the view less the padding (a 512 px square before layout). */
    private float fitZoom(int width, int height) {
        double w = (width > 2 * padding ? width - 2 * padding : 512);
        double h = (height > 2 * padding ? height - 2 * padding : 512);
        double dx = Projection.mercatorX(bounds.northeast.longitude) - Projection.mercatorX(bounds.southwest.longitude);
        double dy = Projection.mercatorY(bounds.southwest.latitude) - Projection.mercatorY(bounds.northeast.latitude);
        double zx = dx > 0 ? Math.log(w / (256 * dx)) / Math.log(2) : MAX_ZOOM;
        double zy = dy > 0 ? Math.log(h / (256 * dy)) / Math.log(2) : MAX_ZOOM;
        return (float) Math.min(zx, zy);
    }
}
