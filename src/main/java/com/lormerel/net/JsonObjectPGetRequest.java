/*
 * Volley request that always POSTs its parameter map as form fields, parses the reply body into a
 * JSONObject and hands it to a listener. requestPost and requestGet build a request, set a single
 * attempt with a long timeout and enqueue it through AppController under a tag. If a dialog is
 * given, it is shown, and cancelling it cancels every request with that tag. Both helpers forward
 * results to VolleyPostListner with the caller's arg and dismiss the dialog. isOpenNetwork and
 * isOpenWifi query ConnectivityManager.
 */
package com.lormerel.net;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lormerel.AppController;
import com.lormerel.R;
import com.lormerel.tools.CommonUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 可以加入头部，能传更多参数
 *
 */
public class JsonObjectPGetRequest extends Request<JSONObject> {

    /**
     * In milliseconds: 500 seconds for the one attempt allowed by the retry policies below.
     */
    private static final int SOCKET_TIMEOUT = 500000;

    private Response.Listener<JSONObject> mListener;

    /**
     * Returned unchanged by getParams; when it is null, Volley sends no form body.
     */
    private Map<String, String> mMap;
    private Context mContext;

    public JsonObjectPGetRequest(Context context, String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, Map<String, String> params) {
        super(Request.Method.POST, url, errorListener);
        CommonUtil.log(1, "httpUrl", url);

        mContext = context;
        mListener = listener;
        mMap = params;

        // requestPost replaces this default policy with the single-attempt one.
        this.setRetryPolicy(new DefaultRetryPolicy());
    }

    @Override protected Map<String, String> getParams() throws AuthFailureError {

        if (mMap != null && !mMap.isEmpty()) {
            for (Map.Entry<String, String> entry : mMap.entrySet()) {
                CommonUtil.log(1, "param", entry.getKey() + ":" + entry.getValue());
            }
        }
        return mMap;
    }

    /**
     * The second Content-Type put replaces the first in the HashMap, so the map carries
     * application/x-www-form-urlencoded.
     */
    @Override public Map<String, String> getHeaders() throws AuthFailureError {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("User-Agent", CommonUtil.getUserAgent());
        headers.put("Accept", "application/json");
        headers.put("Content-Type", "application/json; charset=UTF-8");
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        return headers;
    }

    @Override protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {

        Response<JSONObject> response1;
        try {
            // The charset comes from the response Content-Type header, and Volley falls back to
            // ISO-8859-1 when none is given.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // A body that is valid JSON but not an object, such as an array, throws JSONException
            // and becomes a ParseError.
            response1 = Response.success(new JSONObject(jsonString),
                HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            response1 = Response.error(new ParseError(e));
        } catch (JSONException je) {
            response1 = Response.error(new ParseError(je));
        }

        return response1;
    }

    @Override protected void deliverResponse(JSONObject response) {
        mListener.onResponse(response);
    }

    public static void requestPost(final Context context, HashMap<String, String> params, String path,
                                   final int arg, final VolleyPostListner listner, final Dialog dialog, final String requestTag) {
        // This is a global Volley flag, so it switches debug logging off for every request, not
        // just this one.
        VolleyLog.DEBUG = false;

        // The request stores the application context, while the error listener still uses the
        // caller's context for the network check and the toast.
        JsonObjectPGetRequest req = new JsonObjectPGetRequest(context.getApplicationContext(),
            path, new Response.Listener<JSONObject>() {
            @Override public void onResponse(JSONObject response) {
                CommonUtil.log(1, "response", response.toString());
                listner.volleyPostSuccess(arg, response);

                hideDialog(dialog);
            }
        }, new Response.ErrorListener() {
            @Override public void onErrorResponse(VolleyError error) {
                CommonUtil.log(1, requestTag + " error", error.getMessage());
                // The toast appears only when no network is connected; the listener gets the error
                // in every case.
                if (!checkNet(context)) {
                    CommonUtil.showToast(context, R.string.inc_err_net_toast);
                }
                listner.volleyPostError(arg, error);
                hideDialog(dialog);
            }
        }, params);

        // Timeout 500 s, zero retries, backoff multiplier 1: one attempt only.
        req.setRetryPolicy(new DefaultRetryPolicy(SOCKET_TIMEOUT, 0, 1f));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(req, requestTag);

        // 点击dialog 取消request
        if (dialog != null) {
            if (!dialog.isShowing()) dialog.show();
            dialog.setCanceledOnTouchOutside(false);
            // Outside touches do not cancel the dialog, but any other cancel cancels all queued
            // requests with requestTag, and Volley delivers no callbacks for cancelled requests.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override public void onCancel(DialogInterface dialog) {
                    AppController.getInstance().cancelPendingRequests(requestTag);
                }
            });
        }

    }

    public static boolean checkNet(Context context) {
        return isOpenNetwork(context);
    }

    /**
     * 检测是否有网络连接信号
     *
     * @param pContext 需要检查的应用环境
     * @return true 相应网络可用，false 相应网络不可用
     */
    public static boolean isOpenNetwork(Context pContext) {
        // Returns true at the first network in CONNECTED state; it returns false when the manager
        // or the array is null or when no network is connected.
        ConnectivityManager connectivityManager = (ConnectivityManager) pContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();
            if (networkInfo != null) {
                for (int i = 0; i < networkInfo.length; i++) {
                    if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * 检测是否有网络 wifi信号
     */
    public boolean isOpenWifi(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context
            .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return mWifi.isConnected();
    }

    /**
     * Any exception from dismiss is swallowed, so a failed dismiss never reaches the response
     * callbacks.
     */
    private static void hideDialog(Dialog dialog) {
        try{
            if (dialog != null) if (dialog.isShowing()) dialog.dismiss();
        }catch(Exception e){
            
        }
    }

    /**
     * Uses Volley's own JsonObjectRequest with a null body and without this class's headers.
     * Unlike requestPost, it shows no toast on error.
     */
    public static void requestGet(Context context, String path, final int arg,
                                  final VolleyPostListner listner, final Dialog dialog, final String requestTag) {
        VolleyLog.DEBUG = false;
        CommonUtil.log(1, "requestGetName" + requestTag, path);

        JsonObjectRequest jr = new JsonObjectRequest(Request.Method.GET, path, null,
            new Response.Listener<JSONObject>() {
                @Override public void onResponse(JSONObject response) {
                    CommonUtil.log(1, requestTag + " response", response.toString());
                    listner.volleyPostSuccess(arg, response);
                    hideDialog(dialog);
                }
            }, new Response.ErrorListener() {
            @Override public void onErrorResponse(VolleyError error) {
                CommonUtil.log(1, requestTag + " error", error.getMessage());
                listner.volleyPostError(arg, error);

                hideDialog(dialog);
            }
        }
        );

        //Initialize the request and set the timeout 超时时间
        jr.setRetryPolicy(new DefaultRetryPolicy(SOCKET_TIMEOUT, 0, 1f));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jr, requestTag);

        // 点击dialog 取消request
        if (dialog != null) {
            if (!dialog.isShowing()) dialog.show();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override public void onCancel(DialogInterface dialog) {
                    AppController.getInstance().cancelPendingRequests(requestTag);
                }
            });
        }
    }

}
