// Stand-in for the AMap navigation SDK's AMapNaviStep: one leg of a calculated route (between given points).
package com.amap.api.navi.model;

public class AMapNaviStep {

    private final int trafficLightNumber;

    public AMapNaviStep(int trafficLightNumber) {
        this.trafficLightNumber = trafficLightNumber;
    }

    public int getTrafficLightNumber() {
        return trafficLightNumber;
    }
}
