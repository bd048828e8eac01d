/*
 * Turns a navigation route's figures into display text and sums the traffic lights of its steps;
 * the methods share no state.
 */
package com.lormerel.tools;

import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.AMapNaviStep;

import java.util.List;
import java.util.Locale;

/**
 * 路线信息的显示工具：时间、距离、红绿灯数
 */
public class Utils {

    /**
     * 秒数转为显示文本，如 "25分钟"、"1小时5分钟"、"1天2小时"
     */
    public static String getFriendlyTime(int seconds) {
        // Rounds up to whole minutes: 61 s gives (61 + 59) / 60 = 2, and 1 to 60 s all give 1.
        int minutes = (seconds + 59) / 60;
        if (minutes < 60) {
            return minutes + "分钟";
        }
        int hours = minutes / 60;
        minutes = minutes % 60;
        // From one day on the minutes are dropped: 93600 s is 1560 minutes, 26 hours, shown as
        // "1天2小时".
        if (hours >= 24) {
            int days = hours / 24;
            hours = hours % 24;
            return hours == 0 ? days + "天" : days + "天" + hours + "小时";
        }
        return minutes == 0 ? hours + "小时" : hours + "小时" + minutes + "分钟";
    }

    /**
     * 米数转为显示文本：1000米以内 "850米"，100公里以内保留一位小数 "12.3公里"，以上取整 "1234公里"
     */
    public static String getFriendlyDistance(int meters) {
        if (meters < 1000) {
            return meters + "米";
        }
        if (meters < 100000) {
            // Locale.US keeps a dot as the decimal point: 12345 gives "12.3公里".
            return String.format(Locale.US, "%.1f公里", meters / 1000f);
        }
        return Math.round(meters / 1000f) + "公里";
    }

    /**
     * 路线上的红绿灯总数
     */
    public static int getTrafficNumber(AMapNaviPath path) {
        int trafficNumber = 0;
        List<AMapNaviStep> steps = path.getSteps();
        // A path without a step list counts 0.
        if (steps != null) {
            for (AMapNaviStep step : steps) {
                trafficNumber += step.getTrafficLightNumber();
            }
        }
        return trafficNumber;
    }
}
