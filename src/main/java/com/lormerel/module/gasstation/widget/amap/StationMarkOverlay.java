/*
 * Draws gas stations as AMap markers and tracks which one is selected. loadAMapData replaces the
 * current markers with one per station whose coordinates parse, attaches each StationInfo to its
 * marker, and installs a click listener that switches the clicked marker to its selected icon and
 * reports it through OnStationClickListener. preMarker is the shared selection state:
 * resetPreMarker restores its normal icon before a new selection is made and before markers are
 * removed. resetCoverMarker can then hide any marker whose screen box overlaps one kept earlier in
 * markerList.
 */
package com.lormerel.module.gasstation.widget.amap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.text.TextUtils;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.lormerel.R;
import com.lormerel.module.gasstation.model.domain.StationInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 加油站Marker类
 */
public class StationMarkOverlay {
    private final String TAG = getClass().getSimpleName();

    private Context context;
    private AMap aMap;

    private List<StationInfo> stationList;
    private ArrayList<Marker> markerList;

    private final float mScale;
    private float DEFAULT_MARKER_PADDING_DP = 18.0f;
    private int mMarkerPadding;

    /**
     * Icon resources indexed by state: 0 and 1 are the unselected and selected icons for stations
     * whose union type is not "1", and 2 and 3 are the same pair for union type "1".
     */
    private int[] markers = new int[]{R.drawable.no_union_station_unselected, R.drawable.no_union_station_selected,
            R.drawable.union_station_unselected, R.drawable.union_station_selected};

    /**
     * Marker currently shown with a selected icon, or null when nothing is selected.
     */
    private Marker preMarker;

    private AMap.OnMarkerClickListener onMarkerClickListener;

    public interface OnStationClickListener {
        void onClick(Marker marker, StationInfo station);
    }

    private StationMarkOverlay.OnStationClickListener onStationClickListener; // item点击监听

    public StationMarkOverlay(Context context, AMap aMap) {
        markerList = new ArrayList<>();
        this.context = context;
        this.aMap = aMap;
        mScale = context.getResources().getDisplayMetrics().density;
        // Overlap box size in pixels is 18 dp rounded, plus 10. At density 2.0 this is (int)(36.5)
        // + 10 = 46.
        mMarkerPadding = (int) (DEFAULT_MARKER_PADDING_DP * mScale + 0.5) + 10;
    }


    public void loadAMapData(List<StationInfo> list) {
        stationList = list;
        // Removes the markers of the previous load before any new ones are added.
        reset();
        for (int i = 0; i < stationList.size(); i++) {
            LatLng latLng;
            // 过滤经纬度解析错误  --begin
            try {
                double lati, longi;
                lati = Double.parseDouble((list.get(i).getLatitude()));
                longi = Double.parseDouble((list.get(i).getLongitude()));
                latLng = new LatLng(lati, longi);
            } catch (NumberFormatException | NullPointerException e) {
                e.printStackTrace();
                continue;
            }
            // --end
            MarkerOptions markerOptions = getMarkerOptions(latLng, i);
            if (markerOptions != null) {
                Marker marker = aMap.addMarker(markerOptions);
                marker.setTitle(stationList.get(i).getAddress());
                StationInfo item = stationList.get(i);
                // The attached station lets the click listener and resetPreMarker read the union
                // type straight from the marker.
                marker.setObject(item);
                markerList.add(marker);
            }
        }
        // The listener is built once and reused across loads, but it is registered again after
        // every load.
        if (onMarkerClickListener == null) {
            onMarkerClickListener = new AMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    resetPreMarker();
                    // A marker that is not in markerList, such as one from another overlay, is
                    // left as it is, but returning true still consumes the click.
                    int index = markerList.indexOf(marker);
                    if (index > -1) {
                        // 跳过的气站会使markerList与stationList下标错位，取marker上绑定的气站
                        StationInfo station = (StationInfo) marker.getObject();
                        if (TextUtils.equals(station.getUnionStationType(), "1")) {
                            marker.setIcon(BitmapDescriptorFactory.fromBitmap(
                                    BitmapFactory.decodeResource(context.getResources(),
                                            markers[3])));
                        } else {
                            marker.setIcon(BitmapDescriptorFactory.fromBitmap(
                                    BitmapFactory.decodeResource(context.getResources(),
                                            markers[1])));
                        }
                        if (onStationClickListener != null) {
                            onStationClickListener.onClick(marker, station);
                        }
                        preMarker = marker;
                    }
                    return true;

                }
            };
        }
        aMap.setOnMarkerClickListener(onMarkerClickListener);
    }

    public void loadAMapDataNotShowCover(List<StationInfo> list) {
        loadAMapData(list);
        // Overlap is judged right after the new markers are placed.
        resetCoverMarker();
    }

    /**
     * 去除覆盖的气站
     */
    public void resetCoverMarker() {
        List<Boundary> mShowBoundaries = new ArrayList<>();
        for (int i = 0; i < markerList.size(); i++) {
            Boundary markerBoundary = new Boundary();
            Point point = aMap.getProjection().toScreenLocation(markerList.get(i).getPosition());
            // Boxes are in screen pixels from the current projection, so the result holds only for
            // the zoom and camera position at call time.
            markerBoundary.initWithCenterAndSize(point, mMarkerPadding);
            // Earlier markers take priority. A marker is hidden if its box meets any box already
            // kept, and only markers that stay visible add their box.
            for (Boundary boundaryItem : mShowBoundaries) {
                if (boundaryItem.isIntersect(markerBoundary)) {
                    markerList.get(i).setVisible(false);
                    break;
                }
                markerList.get(i).setVisible(true);
            }
            if (markerList.get(i).isVisible()) {
                mShowBoundaries.add(markerBoundary);
            }
        }
    }

    public void reset() {
        // With no markers there is nothing to do, so aMap.clear is skipped as well.
        if (markerList.size() > 0) {
            resetPreMarker();
            for (Marker mark : markerList) {
                mark.remove();
            }
            markerList.clear();
            // Unlike removeAllMarkers, this also calls aMap.clear(true), which removes other
            // overlays on the same map.
            aMap.clear(true);
        }
    }

    public void removeAllMarkers() {
        if (markerList.size() > 0) {
            resetPreMarker();
            for (Marker mark : markerList) {
                mark.remove();
            }
            markerList.clear();
        }

    }

    public void resetPreMarker() {
        if (preMarker != null) {
            // The normal icon is restored only if the marker still belongs to the current load;
            // preMarker is cleared either way.
            int index = markerList.indexOf(preMarker);
            if (index > -1) {
                if (TextUtils.equals(((StationInfo) preMarker.getObject()).getUnionStationType(), "1")) {
                    preMarker.setIcon(getBitmapDescriptor(markers[2]));
                } else {
                    preMarker.setIcon(getBitmapDescriptor(markers[0]));
                }
            }
            preMarker = null;
        }
    }

    private MarkerOptions getMarkerOptions(LatLng latLng, int index) {
        StationInfo station = stationList.get(index);
        String latitude = station.getLatitude();
        String longitude = station.getLongitude();
        MarkerOptions markerOptions = null;
        // Returns null when either coordinate string is empty. Union stations get zIndex 1 so they
        // are drawn above the others.
        if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)) {
            markerOptions = new MarkerOptions();
            markerOptions.position(latLng);
            if (TextUtils.equals(station.getUnionStationType(), "1")) {
                markerOptions.zIndex(1.0f);
                markerOptions.icon(getBitmapDescriptor(markers[2]));
            } else {
                markerOptions.zIndex(0);
                markerOptions.icon(getBitmapDescriptor(markers[0]));
            }
        }
        return markerOptions;
    }

    /**
     * 获取Bitmap
     */
    protected BitmapDescriptor getBitmapDescriptor(int id) {
        // The resource is decoded again on every call; no bitmap is kept.
        Bitmap bm = BitmapFactory.decodeResource(context.getResources(), id);
        return BitmapDescriptorFactory.fromBitmap(bm);
    }

    public void setOnStationClickListener(OnStationClickListener clickListener) {
        this.onStationClickListener = clickListener;
    }
}
