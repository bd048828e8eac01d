/*
 * Straight-line distance between two map points, in metres from AMapUtils. It is returned either
 * as a raw float from text coordinates or as display text.
 */
package com.lormerel.module.gasstation.utils;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.lormerel.tools.NumberUtil;

import java.util.Locale;

/**
 * 地图距离工具：两点间直线距离
 */
public class MapUtil {

    /*显示距离时的前缀*/
    private static final String DISTANCE_PREFIX = "距您";

    /**
     * 两点间直线距离的显示文本，带前缀，如 "距您850m"、"距您1.2km"
     */
    public static String calculateLineDistance(LatLng start, LatLng end) {
        return DISTANCE_PREFIX + calculateLineDistanceNoPrefix(start, end);
    }

    /**
     * 两点间直线距离的显示文本，不带前缀：1000米以内 "850m"，以上保留一位小数 "1.2km"
     */
    public static String calculateLineDistanceNoPrefix(LatLng start, LatLng end) {
        float meters = AMapUtils.calculateLineDistance(start, end);
        // Below 1000 m the result is whole metres, e.g. 849.6 gives "850m", though 999.6 gives
        // "1000m"; from 1000 m on it is kilometres with one decimal, e.g. 1234 gives "1.2km".
        if (meters < 1000) {
            return Math.round(meters) + "m";
        }
        // Locale.US keeps the decimal sign a dot whatever the device locale.
        return String.format(Locale.US, "%.1fkm", meters / 1000);
    }

    /**
     * 两点间直线距离(米)，经纬度为字符串
     */
    public static float calculateLineDistance(String startLatitude, String startLongitude,
                                              String endLatitude, String endLongitude) {
        LatLng start = new LatLng(NumberUtil.parseDouble(startLatitude), NumberUtil.parseDouble(startLongitude));
        LatLng end = new LatLng(NumberUtil.parseDouble(endLatitude), NumberUtil.parseDouble(endLongitude));
        return AMapUtils.calculateLineDistance(start, end);
    }
}
