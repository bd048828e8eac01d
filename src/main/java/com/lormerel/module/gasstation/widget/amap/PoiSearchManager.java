/*
 * Each call starts one asynchronous, nationwide keyword POI search limited to a 50 km circle
 * around the given centre. It returns that search's Query so the caller can match a later listener
 * callback to the newest search.
 */
package com.lormerel.module.gasstation.widget.amap;

import android.content.Context;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.poisearch.PoiSearch;

/**
 * 高德地址(POI)搜索：以指定位置为中心搜索关键字，结果按距离排序
 */
public class PoiSearchManager {

    /*搜索半径(米)*/
    private static final int SEARCH_RADIUS = 50000;
    /*每页条数*/
    private static final int PAGE_SIZE = 20;

    private Context mContext;

    public PoiSearchManager(Context context) {
        this.mContext = context;
    }

    /**
     * 开始异步搜索
     *
     * @param keyword  搜索关键字
     * @param listener 搜索结果回调
     * @param center   搜索中心点，结果带有到中心点的距离
     * @return 本次搜索的Query，用于判断回调结果是否是最近一次搜索
     */
    public PoiSearch.Query doPoiSearch(String keyword, PoiSearch.OnPoiSearchListener listener, LatLonPoint center) {
        // 第三个参数为城市，空字符串表示全国范围
        PoiSearch.Query query = new PoiSearch.Query(keyword, "", "");
        query.setPageSize(PAGE_SIZE);
        // Only the first page of up to 20 results is requested; nothing here fetches further
        // pages.
        query.setPageNum(1);

        PoiSearch poiSearch = new PoiSearch(mContext, query);
        poiSearch.setBound(new PoiSearch.SearchBound(center, SEARCH_RADIUS));
        poiSearch.setOnPoiSearchListener(listener);
        poiSearch.searchPOIAsyn();
        return query;
    }
}
