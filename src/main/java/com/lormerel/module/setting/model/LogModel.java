/*
 * Sends one app log entry to the server. uploadLog nests a "main" object (token, sign, three level
 * codes, content) and an "extend" object from getExtendJson inside one JSON. It posts that JSON as
 * the single form field "params" through the app's Volley queue.
 */
package com.lormerel.module.setting.model;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Response;
import com.lormerel.AppController;
import com.lormerel.common.BaseModel;
import com.lormerel.net.JsonObjectPostRequest;
import com.lormerel.tools.CommonUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LogModel extends BaseModel {


    public LogModel(Context context) {
        this.context = context;
    }

    public void uploadLog(String[] logLevels, JSONObject content, final Response.Listener<JSONObject> listener, final Response.ErrorListener errorListener) {
        // Needs at least three non-empty level codes, e.g. LogLevel's "1", "2", "1" for starting
        // navigation. Otherwise it returns silently and neither listener is called.
        if (logLevels.length < 3 || TextUtils.isEmpty(logLevels[0]) || TextUtils.isEmpty(logLevels[1]) || TextUtils.isEmpty(logLevels[2])) {
            return;
        }
        try {
            String path = "http://203.0.113.10/api/v1/app/log";
            HashMap<String, String> params = new HashMap<>();
            JSONObject requestJson = new JSONObject();
            JSONObject mainJson = new JSONObject();

            String access_token = AppController.getInstance().getAccess_token();

            // 1、构造公共部分main
            mainJson.put("access_token", access_token);
            // The sign is CommonUtil.getMD5 over the token followed by a fixed string.
            mainJson.put("sign", CommonUtil.getMD5(access_token + "SIGN_SALT_PLACEHOLDER"));
            mainJson.put("log_level_1", logLevels[0]);
            mainJson.put("log_level_2", logLevels[1]);
            mainJson.put("log_level_3", logLevels[2]);
            mainJson.put("content", content);

            // 2、构造公共部分extend
            requestJson.put("main", mainJson);
            requestJson.put("extend", getExtendJson());

            // The whole request travels as one JSON string under the key "params".
            params.put("params", requestJson.toString());
            // 不记录access_token和sign
            CommonUtil.log(1, TAG, "搜索气站日志 params = " + content);
            JsonObjectPostRequest request = new JsonObjectPostRequest(context, path, listener, errorListener, params);
            AppController.getInstance().addToRequestQueue(request, TAG + "request Stations");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
