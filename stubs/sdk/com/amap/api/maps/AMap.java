// Stand-in for the AMap SDK's AMap (the map renderer's controller): keeps camera, markers, info window, traffic flag,
// map type, own position and listeners in memory and draws nothing. Camera moves apply at once and end with the
// gesture listener's onMapStable. A run can tap a marker with clickMarker(Marker) and drag the map with
// dragTo(LatLng) (onDown, onScroll, camera move, onUp, onMapStable).
package com.amap.api.maps;

import android.location.Location;
import android.view.View;

import com.amap.api.maps.model.AMapGestureListener;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;

import java.util.ArrayList;
import java.util.List;

public final class AMap {

    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_NAVI = 4;

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final MapView mapView;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10f, 0f, 0f);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean trafficEnabled;
    private LocationSource locationSource;
    private boolean locationActive;
    private MyLocationStyle myLocationStyle = new MyLocationStyle();
    private Location myLocation;
    private InfoWindowAdapter infoWindowAdapter;
    private OnMarkerClickListener onMarkerClickListener;
    private AMapGestureListener gestureListener;
    private Marker infoWindowMarker;
    private View infoWindow;

    private final LocationSource.OnLocationChangedListener ownPositionListener =
            new LocationSource.OnLocationChangedListener() {
                @Override
                public void onLocationChanged(Location location) {
                    myLocation = location;
                }
            };

    AMap(MapView mapView) {
        this.mapView = mapView;
    }

    // ---------------------------------------------------------------- camera

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.apply(camera, mapView.getWidth(), mapView.getHeight());
        if (gestureListener != null) {
            gestureListener.onMapStable();
        }
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public Projection getProjection() {
        return new Projection(camera, mapView.getWidth(), mapView.getHeight());
    }

    // ---------------------------------------------------------------- layers and settings

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    public int getMapType() {
        return mapType;
    }

    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    public boolean isTrafficEnabled() {
        return trafficEnabled;
    }

    // ---------------------------------------------------------------- own position

    public void setLocationSource(LocationSource source) {
        locationSource = source;
    }

    /** true: activates the LocationSource with the map's listener (fixes fed to it become the own position). */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled && !locationActive && locationSource != null) {
            locationActive = true;
            locationSource.activate(ownPositionListener);
        } else if (!enabled && locationActive) {
            locationActive = false;
            locationSource.deactivate();
        }
    }

    public boolean isMyLocationEnabled() {
        return locationActive;
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        myLocationStyle = style;
    }

    public MyLocationStyle getMyLocationStyle() {
        return myLocationStyle;
    }

    public Location getMyLocation() {
        return myLocation;
    }

    // ---------------------------------------------------------------- markers

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    /** The markers on the map (not removed). */
    public List<Marker> getMapScreenMarkers() {
        List<Marker> shown = new ArrayList<>();
        for (Marker marker : markers) {
            if (!marker.isRemoved()) {
                shown.add(marker);
            }
        }
        return shown;
    }

    /** Removes every marker (the own-position dot is not a marker here). */
    public void clear(boolean isKeepMyLocationOverlay) {
        for (Marker marker : markers) {
            marker.remove();
        }
        markers.clear();
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    /** Called by Marker.showInfoWindow: the adapter's window (or contents) becomes the shown info window. */
    public void showInfoWindow(Marker marker) {
        View view = null;
        if (infoWindowAdapter != null) {
            view = infoWindowAdapter.getInfoWindow(marker);
            if (view == null) {
                view = infoWindowAdapter.getInfoContents(marker);
            }
        }
        infoWindowMarker = marker;
        infoWindow = view;
    }

    /** Called by Marker.remove. */
    public void hideInfoWindow(Marker marker) {
        if (infoWindowMarker == marker) {
            infoWindowMarker = null;
            infoWindow = null;
        }
    }

    /** The info window view now shown (null when none or when the adapter gave none). */
    public View getShownInfoWindow() {
        return infoWindow;
    }

    // ---------------------------------------------------------------- gestures (driven by a run)

    public void setAMapGestureListener(AMapGestureListener listener) {
        gestureListener = listener;
    }

    /** A tap on a marker: the click listener, or when it does not consume the tap, the marker's info window. */
    public void clickMarker(Marker marker) {
        if (marker.isRemoved()) {
            return;
        }
        if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(marker)) {
            marker.showInfoWindow();
        }
    }

    /** A finger drag that brings target to the map centre, then the finger lifts and the map settles. */
    public void dragTo(LatLng target) {
        float cx = mapView.getWidth() / 2f;
        float cy = mapView.getHeight() / 2f;
        android.graphics.Point p = getProjection().toScreenLocation(target);
        if (gestureListener != null) {
            gestureListener.onDown(p.x, p.y);
            gestureListener.onScroll(p.x - cx, p.y - cy);
        }
        camera = new CameraPosition(target, camera.zoom, camera.tilt, camera.bearing);
        if (gestureListener != null) {
            gestureListener.onUp(cx, cy);
            gestureListener.onMapStable();
        }
    }

    void onDestroy() {
        setMyLocationEnabled(false);
    }
}
