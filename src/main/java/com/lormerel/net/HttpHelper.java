/*
 * Singleton, created on first getInstance call, that sends two OkHttpUtils POST requests to fixed
 * endpoints and delivers each result to the caller's Callback. upload posts one file as multipart
 * field "file". submitViolationData sends the appId, plus the caller's JSON wrapped under "main"
 * and DES-encoded with DESUtil, as the "param" form field.
 */
package com.lormerel.net;

import android.util.Log;

import com.lormerel.module.gasstation.utils.DESUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpHelper {

    /**
     * 网络请求成功
     */
    public static final int SUCCESS = 200;

    private static HttpHelper httpHelper;
    private static final String HTTP_APPID = "YOUR_APP_ID";

    private HttpHelper() {
    }

    public static HttpHelper getInstance() {
        if (httpHelper == null) {
            httpHelper = new HttpHelper();
        }
        return httpHelper;
    }

    /**
     * Wraps the input, for example {"a":1} becomes {"main":{"a":1}}, logs it before encoding, and
     * returns the DESUtil output for that text.
     */
    private String getParam(JSONObject param) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("main", param);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("HttpHelper", jsonObject.toString());
        return DESUtil.encode("YOUR_DES_KEY", jsonObject.toString());
    }

    /**
     * The part's filename is file.getName(); the file's directory is not sent.
     */
    public void upload(File file, final Callback callback) {
        OkHttpUtils.post().addFile("file", file.getName(), file)
                .url("http://www.app-server.example:8089/service-echannel-php/api/app/open/imageUpload")
                .build().execute(callback);
    }

    /**
     * 提交违章接口
     */
    public void submitViolationData(JSONObject param, final Callback callback) {
        OkHttpUtils.post().url("http://www.app-server.example:8089/service-echannel-php/api/app/open/violationFees")
                .addParams("appId", HTTP_APPID)
                .addParams("param", getParam(param))
                .build().execute(callback);
    }

}
