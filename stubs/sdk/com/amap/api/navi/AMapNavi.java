// Stand-in for the AMap navigation SDK's AMapNavi (route server + guidance device). calculateDriveRoute computes the
// routes itself from the given points: straight legs start -> way points -> end, densified to a point about every
// 500 m; length = sum of great-circle metres, time = length at 60 km/h, no toll, no traffic lights (no road data).
// With the multiple-route flag of strategyConvert it makes three routes: the direct one (labels "推荐" plus the chosen
// preferences) and two that bend each leg slightly aside ("方案二", "方案三"). Results and guidance callbacks go to the
// listeners on the main looper. startNavi(EmulatorNaviMode) starts, arrives and ends at once; GPS mode only starts
// (the device stand-in does not move). With -Damap.navi.init=fail (a device whose navigation engine cannot start) each
// added listener hears onInitNaviFailure instead of onInitNaviSuccess.
package com.amap.api.navi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.AMapNaviStep;
import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AMapNavi {

    public static final int GPSNaviMode = 1;
    public static final int EmulatorNaviMode = 2;

    /** Error codes of onCalculateRouteFailure. */
    public static final int ERROR_START_POINT = 3;
    public static final int ERROR_END_POINT = 6;

    private static final int FLAG_CONGESTION = 1;
    private static final int FLAG_AVOID_HIGHWAY = 2;
    private static final int FLAG_AVOID_COST = 4;
    private static final int FLAG_HIGHWAY = 8;
    private static final int FLAG_MULTIPLE = 16;

    private static final double POINT_SPACING_M = 500;
    private static final double SPEED_M_PER_S = 60 / 3.6;

    private static AMapNavi instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AMapNaviListener> listeners = new ArrayList<>();
    private HashMap<Integer, AMapNaviPath> paths = new HashMap<>();
    private int selectedRouteId = -1;
    private Runnable guidance;
    private boolean useInnerVoice;
    private int broadcastMode;
    private int emulatorNaviSpeed = 60;

    private AMapNavi() {
    }

    public static synchronized AMapNavi getInstance(Context context) {
        if (instance == null) {
            instance = new AMapNavi();
        }
        return instance;
    }

    /** Drops listeners, routes and guidance; the next getInstance makes a new one. */
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
        paths = new HashMap<>();
        selectedRouteId = -1;
        synchronized (AMapNavi.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    public void addAMapNaviListener(final AMapNaviListener listener) {
        if (listener == null || listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listeners.contains(listener) && "fail".equals(System.getProperty("amap.navi.init"))) {
                    listener.onInitNaviFailure();
                } else if (listeners.contains(listener)) {
                    listener.onInitNaviSuccess();
                }
            }
        });
    }

    public void removeAMapNaviListener(AMapNaviListener listener) {
        listeners.remove(listener);
    }

    // ---------------------------------------------------------------- route calculation

    /** Encodes the preferences as the strategy number calculateDriveRoute takes. */
    public int strategyConvert(boolean congestion, boolean avoidHighway, boolean avoidCost,
                               boolean prioritiseHighway, boolean multipleRoute) {
        return (congestion ? FLAG_CONGESTION : 0)
                | (avoidHighway ? FLAG_AVOID_HIGHWAY : 0)
                | (avoidCost ? FLAG_AVOID_COST : 0)
                | (prioritiseHighway ? FLAG_HIGHWAY : 0)
                | (multipleRoute ? FLAG_MULTIPLE : 0);
    }

    public boolean calculateDriveRoute(List<NaviLatLng> from, List<NaviLatLng> to, List<NaviLatLng> wayPoints,
                                       int strategy) {
        if (from == null || from.isEmpty() || !valid(from.get(0))) {
            postFailure(ERROR_START_POINT);
            return false;
        }
        if (to == null || to.isEmpty() || !valid(to.get(0))) {
            postFailure(ERROR_END_POINT);
            return false;
        }
        List<NaviLatLng> points = new ArrayList<>();
        points.add(from.get(0));
        if (wayPoints != null) {
            points.addAll(wayPoints);
        }
        points.add(to.get(0));

        final HashMap<Integer, AMapNaviPath> result = new HashMap<>();
        int count = (strategy & FLAG_MULTIPLE) != 0 ? 3 : 1;
        final int[] ids = new int[count];
        for (int i = 0; i < count; i++) {
            ids[i] = i + 1;
            result.put(ids[i], makePath(points, i, i == 0 ? firstLabels(strategy) : (i == 1 ? "方案二" : "方案三")));
        }
        paths = result;
        selectedRouteId = ids[0];
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (AMapNaviListener l : new ArrayList<>(listeners)) {
                    l.onCalculateRouteSuccess(ids);
                }
            }
        });
        return true;
    }

    public HashMap<Integer, AMapNaviPath> getNaviPaths() {
        return paths;
    }

    public boolean selectRouteId(int routeId) {
        if (!paths.containsKey(routeId)) {
            return false;
        }
        selectedRouteId = routeId;
        return true;
    }

    private static boolean valid(NaviLatLng p) {
        return p != null && Math.abs(p.getLatitude()) <= 90 && Math.abs(p.getLongitude()) <= 180
                && !(p.getLatitude() == 0 && p.getLongitude() == 0);
    }

    private static String firstLabels(int strategy) {
        StringBuilder sb = new StringBuilder("推荐");
        if ((strategy & FLAG_CONGESTION) != 0) sb.append(",躲避拥堵");
        if ((strategy & FLAG_AVOID_HIGHWAY) != 0) sb.append(",不走高速");
        if ((strategy & FLAG_AVOID_COST) != 0) sb.append(",避免收费");
        if ((strategy & FLAG_HIGHWAY) != 0) sb.append(",高速优先");
        return sb.toString();
    }

    /**
     * Legs between consecutive points; variant 0 goes straight, variant 1/2 bends each leg through a point set aside
     * (left/right) by 8%/16% of the leg's length at its middle.
     */
    private static AMapNaviPath makePath(List<NaviLatLng> points, int variant, String labels) {
        List<NaviLatLng> coords = new ArrayList<>();
        List<AMapNaviStep> steps = new ArrayList<>();
        coords.add(copy(points.get(0)));
        double side = variant == 0 ? 0 : (variant == 1 ? 0.08 : -0.16);
        for (int i = 1; i < points.size(); i++) {
            NaviLatLng a = points.get(i - 1);
            NaviLatLng b = points.get(i);
            if (side == 0) {
                addLine(coords, a, b);
            } else {
                NaviLatLng bend = aside(a, b, side);
                addLine(coords, a, bend);
                addLine(coords, bend, b);
            }
            steps.add(new AMapNaviStep(0));
        }
        double length = 0;
        for (int i = 1; i < coords.size(); i++) {
            length += distance(coords.get(i - 1), coords.get(i));
        }
        return new AMapNaviPath(labels, (int) Math.round(length), (int) Math.round(length / SPEED_M_PER_S), 0,
                coords, steps);
    }

    /** The points after a, up to and including b, about every POINT_SPACING_M metres on the straight line. */
    private static void addLine(List<NaviLatLng> coords, NaviLatLng a, NaviLatLng b) {
        int n = Math.max(1, (int) Math.ceil(distance(a, b) / POINT_SPACING_M));
        for (int k = 1; k <= n; k++) {
            double f = (double) k / n;
            coords.add(new NaviLatLng(a.getLatitude() + (b.getLatitude() - a.getLatitude()) * f,
                    a.getLongitude() + (b.getLongitude() - a.getLongitude()) * f));
        }
    }

    /** The middle of a-b moved sideways by share * |ab| (positive: to the left going from a to b). */
    private static NaviLatLng aside(NaviLatLng a, NaviLatLng b, double share) {
        double cos = Math.cos(Math.toRadians((a.getLatitude() + b.getLatitude()) / 2));
        double dx = (b.getLongitude() - a.getLongitude()) * cos;
        double dy = b.getLatitude() - a.getLatitude();
        double midLat = (a.getLatitude() + b.getLatitude()) / 2 + dx * share;
        double midLng = (a.getLongitude() + b.getLongitude()) / 2 - dy * share / (cos == 0 ? 1 : cos);
        return new NaviLatLng(midLat, midLng);
    }

    private static double distance(NaviLatLng a, NaviLatLng b) {
        return AMapUtils.calculateLineDistance(new LatLng(a.getLatitude(), a.getLongitude()),
                new LatLng(b.getLatitude(), b.getLongitude()));
    }

    private static NaviLatLng copy(NaviLatLng p) {
        return new NaviLatLng(p.getLatitude(), p.getLongitude());
    }

    private void postFailure(final int errorCode) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (AMapNaviListener l : new ArrayList<>(listeners)) {
                    l.onCalculateRouteFailure(errorCode);
                }
            }
        });
    }

    // ---------------------------------------------------------------- guidance

    public void setUseInnerVoice(boolean useInnerVoice) {
        this.useInnerVoice = useInnerVoice;
    }

    public void setBroadcastMode(int mode) {
        this.broadcastMode = mode;
    }

    public void setEmulatorNaviSpeed(int speed) {
        this.emulatorNaviSpeed = speed;
    }

    /** Starts guidance on the selected route (the first one after a calculation); false when there is none. */
    public boolean startNavi(final int type) {
        if (paths.get(selectedRouteId) == null) {
            return false;
        }
        stopNavi();
        guidance = new Runnable() {
            @Override
            public void run() {
                for (AMapNaviListener l : new ArrayList<>(listeners)) {
                    l.onStartNavi(type);
                }
                if (type == EmulatorNaviMode) {
                    for (AMapNaviListener l : new ArrayList<>(listeners)) {
                        l.onArriveDestination();
                        l.onEndEmulatorNavi();
                    }
                }
            }
        };
        handler.post(guidance);
        return true;
    }

    public void stopNavi() {
        if (guidance != null) {
            handler.removeCallbacks(guidance);
            guidance = null;
        }
    }
}
