// Stand-in for the AMap SDK's Marker: a point on the (undrawn) map with image, title, attached object and visibility.
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

public final class Marker {

    private final AMap map;
    private final LatLng position;
    private final float zIndex;
    private BitmapDescriptor icon;
    private String title;
    private Object object;
    private boolean visible = true;
    private boolean removed;

    /** Made by AMap.addMarker. */
    public Marker(AMap map, MarkerOptions options) {
        this.map = map;
        this.position = options.getPosition();
        this.zIndex = options.getZIndex();
        this.icon = options.getIcon();
    }

    public LatLng getPosition() {
        return position;
    }

    public float getZIndex() {
        return zIndex;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public Object getObject() {
        return object;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    /** Asks the map's InfoWindowAdapter for this marker's window and keeps it as the shown one. */
    public void showInfoWindow() {
        map.showInfoWindow(this);
    }

    public void remove() {
        removed = true;
        map.hideInfoWindow(this);
    }

    public boolean isRemoved() {
        return removed;
    }
}
