// Stand-in for the AMap search SDK's PoiItem: one place found by PoiSearch (distance in metres from the search centre, -1 without one).
package com.amap.api.services.core;

public class PoiItem {

    private final LatLonPoint point;
    private final String title;
    private final String snippet;
    private int distance = -1;

    public PoiItem(LatLonPoint point, String title, String snippet) {
        this.point = point;
        this.title = title;
        this.snippet = snippet;
    }

    public LatLonPoint getLatLonPoint() {
        return point;
    }

    /** The name. */
    public String getTitle() {
        return title;
    }

    /** The address. */
    public String getSnippet() {
        return snippet;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }
}
