/*
 * Builds two requests for the settings screen and queues them on the app's Volley queue.
 * requestUpdateVersion posts only an "extend" JSON (terminal, app version name, device id) as the
 * form field "params" and hands the result to the caller's listeners. uploadLocation posts the
 * access token and the saved coordinates as plain form fields and ignores the response.
 */
package com.lormerel.module.setting.model;

import android.content.Context;
import android.content.pm.PackageManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lormerel.AppController;
import com.lormerel.net.JsonObjectPostRequest;
import com.lormerel.tools.CommonUtil;
import com.lormerel.tools.DeviceUtil;
import com.lormerel.tools.PreferenceUitl;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingModel {
    Context context;
    String TAG = getClass().getSimpleName();

    public SettingModel(Context context) {
        this.context = context;
    }

    public void requestUpdateVersion(final Response.Listener<JSONObject> listener, final Response.ErrorListener errorListener) {
        try {
            String path = "http://203.0.113.10/api/v1/app/update/versionInfo";
            HashMap<String, String> params = new HashMap<>();
            JSONObject requestJson = new JSONObject();
            // extend
            JSONObject extendJson = new JSONObject();
            // Only the extend part is sent here, with no "main" object; the terminal code is fixed
            // at "2".
            extendJson.put("terminal", "2");
            extendJson.put("version", getVersionName());
            extendJson.put("device_id", DeviceUtil.getDeviceId(context));

            requestJson.put("extend", extendJson);
            params.put("params", requestJson.toString());
            CommonUtil.log(1, TAG, "加载气站信息 params = " + requestJson.toString());
            JsonObjectPostRequest request = new JsonObjectPostRequest(context, path, listener, errorListener, params);
            AppController.getInstance().addToRequestQueue(request, TAG + "request Stations");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the installed versionName, or "1.0.1" if the package lookup fails.
     */
    private String getVersionName() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "1.0.1";
        }
    }

    /**
     * Uses the context passed in, not the field, for both reading preferences and building the
     * request.
     */
    public void uploadLocation(Context context) {
        // Both listeners are empty, so success and failure alike are dropped.
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        };


        String path = "https://api.gasapp.example/user/location";
        HashMap<String, String> params = new HashMap<>();
        String access_token = AppController.getInstance().getAccess_token();
        params.put("access_token", access_token);
        // When no coordinates have been saved, these fixed defaults are sent instead.
        String lat = PreferenceUitl.getSharedPre(context, "latitude", "34.247931");
        String lon = PreferenceUitl.getSharedPre(context, "longitude", "109.005887");
        // The fields are sent flat rather than wrapped in a "params" JSON string, so no
        // JSONException can occur here.
        params.put("lat", lat);
        params.put("lng", lon);
        JsonObjectPostRequest req = new JsonObjectPostRequest(context, path, successListener, errorListener, params);
        AppController.getInstance().addToRequestQueue(req, TAG + "uploadLocation");
    }

}
