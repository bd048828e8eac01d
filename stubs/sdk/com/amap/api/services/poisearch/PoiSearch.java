// Stand-in for the AMap search SDK's PoiSearch (a map server): searches the small place table PoiTable. A place
// matches when the keyword is part of its name or address (and the query's city, when given, is part of its city);
// with a SearchBound only places within the radius count, ordered by distance from the centre (PoiItem.getDistance in
// metres). Pages are numbered from 1. searchPOIAsyn answers onPoiSearched(result, 1000) on the main looper, also when
// nothing matched (empty list). No network.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PoiSearch {

    public static final int CODE_SUCCESS = 1000;

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        private final String queryString;
        private final String city;
        private int pageSize = 20;
        private int pageNum = 1;

        /** keyword, category (not used by the stand-in), city ("" = whole country). */
        public Query(String query, String ctgr, String city) {
            this.queryString = query == null ? "" : query;
            this.city = city == null ? "" : city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    public static class SearchBound {
        private final LatLonPoint center;
        private final int radius;

        /** radius in metres */
        public SearchBound(LatLonPoint center, int radius) {
            this.center = center;
            this.radius = radius;
        }
    }

    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchPOIAsyn() {
        final PoiResult result = search();
        final OnPoiSearchListener l = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (l != null) {
                    l.onPoiSearched(result, CODE_SUCCESS);
                }
            }
        });
    }

    private PoiResult search() {
        String keyword = query.queryString.trim().toLowerCase();
        List<PoiItem> found = new ArrayList<>();
        if (keyword.length() > 0) {
            for (String row : PoiTable.ROWS) {
                String[] f = row.split("\\|");
                if (!f[0].toLowerCase().contains(keyword) && !f[1].toLowerCase().contains(keyword)) {
                    continue;
                }
                if (query.city.length() > 0 && !f[2].contains(query.city) && !query.city.contains(f[2])) {
                    continue;
                }
                LatLonPoint point = new LatLonPoint(Double.parseDouble(f[3]), Double.parseDouble(f[4]));
                PoiItem item = new PoiItem(point, f[0], f[1]);
                if (bound != null) {
                    int distance = Math.round(AMapUtils.calculateLineDistance(
                            new LatLng(bound.center.getLatitude(), bound.center.getLongitude()),
                            new LatLng(point.getLatitude(), point.getLongitude())));
                    if (distance > bound.radius) {
                        continue;
                    }
                    item.setDistance(distance);
                }
                found.add(item);
            }
        }
        if (bound != null) {
            Collections.sort(found, new Comparator<PoiItem>() {
                @Override
                public int compare(PoiItem a, PoiItem b) {
                    return a.getDistance() - b.getDistance();
                }
            });
        }
        int size = Math.max(1, query.pageSize);
        int from = (Math.max(1, query.pageNum) - 1) * size;
        ArrayList<PoiItem> page = new ArrayList<>();
        for (int i = from; i < found.size() && i < from + size; i++) {
            page.add(found.get(i));
        }
        return new PoiResult(query, page);
    }
}
