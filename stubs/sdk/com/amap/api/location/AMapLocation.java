// Stand-in for the AMap location SDK's AMapLocation: one fix (error code 0) or one error (code and text).
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    /** No location permission or no fix (the stand-in's answer when no position is set). */
    public static final int ERROR_CODE_FAILURE_LOCATION_PERMISSION = 12;

    private int errorCode;
    private String errorInfo = "success";

    public AMapLocation(String provider) {
        super(provider);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }
}
