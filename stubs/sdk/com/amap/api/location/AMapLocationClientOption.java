// Stand-in for the AMap location SDK's AMapLocationClientOption: keeps the settings, which the stand-in client does not need.
package com.amap.api.location;

public class AMapLocationClientOption {

    private long interval = 2000L;

    public AMapLocationClientOption setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    public long getInterval() {
        return interval;
    }
}
