// Stand-in for the AMap SDK's MyLocationStyle: how the own-position dot is shown (kept, never drawn).
package com.amap.api.maps.model;

public class MyLocationStyle {

    /** Show the own position only; the camera does not follow it. */
    public static final int LOCATION_TYPE_SHOW = 0;

    private int myLocationType = LOCATION_TYPE_SHOW;

    public MyLocationStyle myLocationType(int type) {
        this.myLocationType = type;
        return this;
    }

    public int getMyLocationType() {
        return myLocationType;
    }
}
