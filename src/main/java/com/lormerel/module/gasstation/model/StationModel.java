/*
 * Builds and queues signed POST requests for gas-station lookups: by map area, by keyword, as a
 * paged list, by district, as favourites and along navigation routes. Each request method fills a
 * "main" JSON object with the access token, an MD5 sign and its query fields. It wraps that object
 * with the inherited extend JSON under "extend" and sends the whole as one "params" form field
 * through the app-wide request queue. Positions come from the caller or from coordinates saved in
 * shared preferences. Results reach the caller only through the supplied Volley listeners.
 */
package com.lormerel.module.gasstation.model;

import android.content.Context;

import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.services.core.LatLonPoint;
import com.android.volley.Response;
import com.lormerel.AppController;
import com.lormerel.Data;
import com.lormerel.common.BaseModel;
import com.lormerel.net.JsonObjectPostRequest;
import com.lormerel.tools.CommonUtil;
import com.lormerel.tools.NumberUtil;
import com.lormerel.tools.PreferenceUitl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no request state of its own; each call builds a fresh payload, so calls can be made
 * repeatedly from the same instance.
 */
public class StationModel extends BaseModel {

    /**
     * The stored context is used both for reading saved coordinates from preferences and for
     * constructing each JsonObjectPostRequest.
     */
    public StationModel(Context context) {
        this.context = context;
    }

    /**
     * 地图找站
     */
    public void requestStationsWithLatlng(LatLonPoint center, Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener) {
        try {
            // Cancelling the shared tag before queuing drops any pending request under that tag,
            // so a new map lookup supersedes an unfinished one from this method or from any other
            // method that queues with the same tag.
            AppController.getInstance().cancelPendingRequests(TAG + "request Stations");
            String url = "http://203.0.113.1/api/v1/app/gastation/list";
            HashMap<String, String> map = new HashMap<>();
            JSONObject jsonAll = new JSONObject();
            JSONObject jsonMain = new JSONObject();
            String access_token = AppController.getInstance().getAccess_token();
            jsonMain.put("access_token", access_token);
            // The sign is the MD5 of the token with a fixed suffix appended, recomputed per call
            // from whatever token AppController currently holds.
            jsonMain.put("sign", CommonUtil.getMD5(access_token + "YOUR_SIGN_SALT"));
            // Coordinates and numeric options are sent as strings, not JSON numbers, matching
            // every other list request in this class.
            jsonMain.put("longitude", String.valueOf(center.getLongitude()));
            jsonMain.put("latitude", String.valueOf(center.getLatitude()));
            jsonMain.put("order_type", "-1");
            jsonMain.put("range", "100");
            jsonAll.put("main", jsonMain);
            jsonAll.put("extend", getExtendJson());
            // The server receives a single form field whose value is the serialized JSON, so the
            // nested main/extend structure survives the form encoding.
            map.put("params", jsonAll.toString());
            // The token is masked in the logged copy only; the queued request still carries the
            // real token.
            CommonUtil.log(1, TAG, "地图找站信息 params = " + hideToken(jsonAll.toString(), access_token));
            JsonObjectPostRequest request = new JsonObjectPostRequest(context, url, responseListener, errorListener, map);
            AppController.getInstance().addToRequestQueue(request, TAG + "request Stations");
        } catch (JSONException e) {
            // On a JSONException nothing is queued, so neither listener is ever called and the
            // caller sees no response.
            e.printStackTrace();
        }
    }

    /**
     * 搜索气站
     */
    public void requestStationsWithKeyword(String keyword, Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener) {
        try {
            // Uses the same tag as the map lookup, so a keyword search and a map lookup cancel
            // each other's pending requests.
            AppController.getInstance().cancelPendingRequests(TAG + "request Stations");
            String url = "http://203.0.113.1/api/v1/app/gastation/query";
            HashMap<String, String> map = new HashMap<>();
            JSONObject jsonAll = new JSONObject();
            JSONObject jsonMain = new JSONObject();
            String access_token = AppController.getInstance().getAccess_token();
            jsonMain.put("access_token", access_token);
            jsonMain.put("sign", CommonUtil.getMD5(access_token + "YOUR_SIGN_SALT"));
            // Falls back to fixed default coordinates when no position has been saved yet; values
            // are stored as strings and parsed below.
            String latitude_string = PreferenceUitl.getSharedPre(context, "latitude", "34.247931");
            String longitude_string = PreferenceUitl.getSharedPre(context, "longitude", "109.005887");
            // LatLonPoint takes latitude first; the values are read back out through its getters
            // so the request uses the parsed doubles.
            LatLonPoint center = new LatLonPoint(NumberUtil.parseDouble(latitude_string), NumberUtil.parseDouble(longitude_string));
            jsonMain.put("longitude", String.valueOf(center.getLongitude()));
            jsonMain.put("latitude", String.valueOf(center.getLatitude()));
            jsonMain.put("order_type", "-1");
            jsonMain.put("search_keyword", keyword);
            jsonAll.put("main", jsonMain);
            jsonAll.put("extend", getExtendJson());
            map.put("params", jsonAll.toString());
            CommonUtil.log(1, TAG, "搜索气站信息 params = " + hideToken(jsonAll.toString(), access_token));
            JsonObjectPostRequest request = new JsonObjectPostRequest(context, url, responseListener, errorListener, map);
            AppController.getInstance().addToRequestQueue(request, TAG + "request Stations");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 气站列表
     */
    public void requestStationsWithOption(int pageCount, Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener) {
        try {
            String url = "http://203.0.113.1/api/v1/app/gastation/queryforpage";
            HashMap<String, String> map = new HashMap<>();
            JSONObject jsonAll = new JSONObject();
            JSONObject jsonMain = new JSONObject();
            String access_token = AppController.getInstance().getAccess_token();
            // Unlike the map and keyword lookups, the paged endpoints also identify the user, read
            // from the global user data.
            jsonMain.put("user_id", Data.getUserData().getUser_id());
            jsonMain.put("access_token", access_token);
            jsonMain.put("sign", CommonUtil.getMD5(access_token + "YOUR_SIGN_SALT"));
            String latitude_string = PreferenceUitl.getSharedPre(context, "latitude", "34.247931");
            String longitude_string = PreferenceUitl.getSharedPre(context, "longitude", "109.005887");
            LatLonPoint center = new LatLonPoint(NumberUtil.parseDouble(latitude_string), NumberUtil.parseDouble(longitude_string));
            jsonMain.put("longitude", String.valueOf(center.getLongitude()));
            jsonMain.put("latitude", String.valueOf(center.getLatitude()));
            jsonMain.put("order_type", "-1");
            jsonMain.put("operation_type", "-1");
            // Paging is driven by the caller's pageCount with a fixed page size of 20; the caller
            // advances pageCount to fetch further pages.
            jsonMain.put("page_count", String.valueOf(pageCount));
            jsonMain.put("page_size", "20");
            jsonAll.put("main", jsonMain);
            jsonAll.put("extend", getExtendJson());
            map.put("params", jsonAll.toString());
            CommonUtil.log(1, TAG, "气站列表信息 params = " + hideToken(jsonAll.toString(), access_token));
            JsonObjectPostRequest request = new JsonObjectPostRequest(context, url, responseListener, errorListener, map);
            AppController.getInstance().addToRequestQueue(request, TAG + "request Stations");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 某区域内气站列表
     */
    public void requestStationsWithDistrict(int[] codes, int pageCount, Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener) {
        try {
            String url = "http://203.0.113.1/api/v1/app/gastation/queryforpage";
            HashMap<String, String> map = new HashMap<>();
            JSONObject jsonAll = new JSONObject();
            JSONObject jsonMain = new JSONObject();
            String access_token = AppController.getInstance().getAccess_token();
            jsonMain.put("access_token", access_token);
            jsonMain.put("sign", CommonUtil.getMD5(access_token + "YOUR_SIGN_SALT"));
            String latitude_string = PreferenceUitl.getSharedPre(context, "latitude", "34.247931");
            String longitude_string = PreferenceUitl.getSharedPre(context, "longitude", "109.005887");
            LatLonPoint center = new LatLonPoint(NumberUtil.parseDouble(latitude_string), NumberUtil.parseDouble(longitude_string));
            jsonMain.put("longitude", String.valueOf(center.getLongitude()));
            jsonMain.put("latitude", String.valueOf(center.getLatitude()));
            jsonMain.put("user_id", Data.getUserData().getUser_id());
            jsonMain.put("order_type", "-1");
            // Same endpoint as the plain list; operation_type selects the district filter here,
            // while -1 and 1 are used by the other two paged methods.
            jsonMain.put("operation_type", "2");
            jsonMain.put("page_count", String.valueOf(pageCount));
            jsonMain.put("page_size", "20");
            // Requires codes to have at least three elements. Only the first level is always sent;
            // a second or third level of -1 becomes an empty string, e.g. {5, -1, -1} is sent as
            // ["5","",""].
            String[] code = new String[3];
            code[0] = String.valueOf(codes[0]);
            if (codes[1] == -1) {
                code[1] = "";
            } else {
                code[1] = String.valueOf(codes[1]);
            }
            if (codes[2] == -1) {
                code[2] = "";
            } else {
                code[2] = String.valueOf(codes[2]);
            }
            // Array order carries the level, so all three slots are always filled, even when
            // empty.
            JSONArray array = new JSONArray();
            array.put(code[0]);
            array.put(code[1]);
            array.put(code[2]);
            jsonMain.put("district", array);
            jsonAll.put("main", jsonMain);
            jsonAll.put("extend", getExtendJson());
            map.put("params", jsonAll.toString());
            CommonUtil.log(1, TAG, "某区域内气站列表信息 params = " + hideToken(jsonAll.toString(), access_token));
            JsonObjectPostRequest request = new JsonObjectPostRequest(context, url, responseListener, errorListener, map);
            AppController.getInstance().addToRequestQueue(request, TAG + "request Stations");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 收藏的气站列表
     */
    public void requestFavoriteStations(int pageCount, Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener) {
        try {
            String url = "http://203.0.113.1/api/v1/app/gastation/queryforpage";
            HashMap<String, String> map = new HashMap<>();
            JSONObject jsonAll = new JSONObject();
            JSONObject jsonMain = new JSONObject();
            String access_token = AppController.getInstance().getAccess_token();
            jsonMain.put("access_token", access_token);
            jsonMain.put("sign", CommonUtil.getMD5(access_token + "YOUR_SIGN_SALT"));
            String latitude_string = PreferenceUitl.getSharedPre(context, "latitude", "34.247931");
            String longitude_string = PreferenceUitl.getSharedPre(context, "longitude", "109.005887");
            LatLonPoint center = new LatLonPoint(NumberUtil.parseDouble(latitude_string), NumberUtil.parseDouble(longitude_string));
            jsonMain.put("longitude", String.valueOf(center.getLongitude()));
            jsonMain.put("latitude", String.valueOf(center.getLatitude()));
            jsonMain.put("user_id", Data.getUserData().getUser_id());
            // Favourites differ from the plain list only by these two option values and share its
            // endpoint and paging fields.
            jsonMain.put("order_type", "1");
            jsonMain.put("operation_type", "1");
            jsonMain.put("page_count", String.valueOf(pageCount));
            jsonMain.put("page_size", "20");
            jsonAll.put("main", jsonMain);
            jsonAll.put("extend", getExtendJson());
            map.put("params", jsonAll.toString());
            CommonUtil.log(1, TAG, "收藏的气站列表信息 params = " + hideToken(jsonAll.toString(), access_token));
            JsonObjectPostRequest request = new JsonObjectPostRequest(context, url, responseListener, errorListener, map);
            AppController.getInstance().addToRequestQueue(request, TAG + "request Stations");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 路径导航气站
     */
    public void requestRouteStations(HashMap<Integer, AMapNaviPath> paths, int[] routeIndexes, NaviLatLng startLatlng, NaviLatLng endLatlng, Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener) {
        try {
            String url = "http://203.0.113.1/api/v1/app/gastation/routeStation";
            HashMap<String, String> map = new HashMap<>();
            JSONObject jsonAll = new JSONObject();
            JSONObject jsonMain = new JSONObject();
            String access_token = AppController.getInstance().getAccess_token();
            jsonMain.put("access_token", access_token);
            jsonMain.put("sign", CommonUtil.getMD5(access_token + "YOUR_SIGN_SALT"));
            // Start and end points come straight from the caller's navigation coordinates rather
            // than from saved preferences.
            jsonMain.put("start_latitude", String.valueOf(startLatlng.getLatitude()));
            jsonMain.put("start_longitude", String.valueOf(startLatlng.getLongitude()));
            jsonMain.put("end_latitude", String.valueOf(endLatlng.getLatitude()));
            jsonMain.put("end_longitude", String.valueOf(endLatlng.getLongitude()));
            JSONArray jsonArray = new JSONArray();
            // Produces one route_list entry per requested index, in the order given in
            // routeIndexes.
            for (int i = 0; i < routeIndexes.length; i++) {
                JSONObject jsonObject = new JSONObject();
                AMapNaviPath path = paths.get(routeIndexes[i]);
                // An index with no calculated path still adds an empty object, so entry positions
                // stay aligned with routeIndexes.
                if (path != null) {
                    jsonObject.put("route_name", path.getLabels());
                    jsonObject.put("route_length", path.getAllLength());
                    List<NaviLatLng> list = path.getCoordList();
                    int point_length = list.size();
                    // Routes longer than 2000 km are sampled with more points
                    int REQUEST_POINT_LENGTH = path.getAllLength() / 1000 > 2000 ? 100 : 50;
                    if (point_length > REQUEST_POINT_LENGTH) {
                        List<NaviLatLng> lists = new ArrayList<>();
                        // temp is the sampling step; for 130 points and a cap of 50 it is 2.6, so
                        // indices 0, 2, 5, 7 and so on up to 127 are kept.
                        double temp = (double) point_length / REQUEST_POINT_LENGTH;
                        for (int lis = 0; lis < REQUEST_POINT_LENGTH; lis++) {
                            // lis * temp stays below point_length because lis is below the cap, so
                            // the truncated index never runs past the list; the first point is
                            // always kept.
                            lists.add(list.get((int) (lis * temp)));
                        }
                        list = lists;
                    }
                    JSONArray jsonList = new JSONArray();
                    for (int j = 0; j < list.size(); j++) {
                        JSONObject jsonPoint = new JSONObject();
                        jsonPoint.put("longitude", list.get(j).getLongitude());
                        jsonPoint.put("latitude", list.get(j).getLatitude());
                        jsonList.put(jsonPoint);
                    }
                    jsonObject.put("point_list", jsonList);
                }
                // The route object is appended even when path was null, which is what keeps the
                // positional alignment.
                jsonArray.put(jsonObject);
            }
            jsonMain.put("route_list", jsonArray);
            jsonAll.put("main", jsonMain);
            jsonAll.put("extend", getExtendJson());
            map.put("params", jsonAll.toString());
            CommonUtil.log(1, TAG, "路径导航沿途气站信息 params = " + hideToken(jsonAll.toString(), access_token));
            JsonObjectPostRequest request = new JsonObjectPostRequest(context, url, responseListener, errorListener, map);
            // A separate tag keeps route requests out of the cancellation done by the map and
            // keyword lookups, and lets them be cancelled on their own.
            AppController.getInstance().addToRequestQueue(request, TAG + "_requestRouteStations");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 取消路径导航气站
     */
    public void cancelRequestRouteStations() {
        // Cancels only requests queued by requestRouteStations; list and search requests are
        // unaffected.
        AppController.getInstance().cancelPendingRequests(TAG + "_requestRouteStations");
    }

    /**
     * Masks the access token before the request text is logged.
     */
    private static String hideToken(String text, String token) {
        // A null or empty token returns the text unchanged, since replacing an empty string would
        // insert the mask between every character.
        if (token == null || token.isEmpty()) {
            return text;
        }
        // Every occurrence is masked, which covers the token wherever it appears in the serialized
        // payload.
        return text.replace(token, "***");
    }

}
