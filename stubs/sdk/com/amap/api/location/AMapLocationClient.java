// Stand-in for the AMap location SDK's AMapLocationClient (the GPS device): each startLocation delivers ONE fix,
// asynchronously on the main looper, taken from the JVM system properties
//   amap.location.lat   latitude in degrees  (e.g. -Damap.location.lat=34.247931)
//   amap.location.lng   longitude in degrees (e.g. -Damap.location.lng=109.005887)
// When either is unset or not a number, the delivered AMapLocation carries error code 12 (no location
// permission / no fix) and an error text instead. No GPS, no network.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {

    public static final String PROPERTY_LAT = "amap.location.lat";
    public static final String PROPERTY_LNG = "amap.location.lng";

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;

    private final Runnable deliver = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onLocationChanged(readFix());
            }
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        handler.post(deliver);
    }

    public void stopLocation() {
        handler.removeCallbacks(deliver);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    static AMapLocation readFix() {
        AMapLocation location = new AMapLocation("gps");
        try {
            double lat = Double.parseDouble(System.getProperty(PROPERTY_LAT, "").trim());
            double lng = Double.parseDouble(System.getProperty(PROPERTY_LNG, "").trim());
            location.setLatitude(lat);
            location.setLongitude(lng);
            location.setAccuracy(10f);
            location.setTime(System.currentTimeMillis());
            location.setErrorCode(0);
            location.setErrorInfo("success");
        } catch (NumberFormatException e) {
            location.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION);
            location.setErrorInfo("缺少定位权限或无定位结果 (no fix: " + PROPERTY_LAT + "/" + PROPERTY_LNG + " not set)");
        }
        return location;
    }
}
