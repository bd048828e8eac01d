// Stand-in for the AMap navigation SDK's AMapNaviPath: one calculated route (made by the AMapNavi stand-in).
package com.amap.api.navi.model;

import java.util.List;

public class AMapNaviPath {

    private final String labels;
    private final int allLength;
    private final int allTime;
    private final int tollCost;
    private final List<NaviLatLng> coordList;
    private final List<AMapNaviStep> steps;

    public AMapNaviPath(String labels, int allLength, int allTime, int tollCost,
                        List<NaviLatLng> coordList, List<AMapNaviStep> steps) {
        this.labels = labels;
        this.allLength = allLength;
        this.allTime = allTime;
        this.tollCost = tollCost;
        this.coordList = coordList;
        this.steps = steps;
    }

    /** Comma-separated labels, the first one naming the route. */
    public String getLabels() {
        return labels;
    }

    /** Metres. */
    public int getAllLength() {
        return allLength;
    }

    /** Seconds. */
    public int getAllTime() {
        return allTime;
    }

    /** Yuan. */
    public int getTollCost() {
        return tollCost;
    }

    /** The route's geometry (the list itself, mutable). */
    public List<NaviLatLng> getCoordList() {
        return coordList;
    }

    public List<AMapNaviStep> getSteps() {
        return steps;
    }
}
