/*
 * Volley helpers that send form-encoded POST and plain GET requests and expect JSON replies.
 * Results go to VolleyPostListner callbacks, each tagged with an int the caller chooses.
 * requestPost builds a JsonObjectPostRequest and requestGet builds a stock JsonObjectRequest. Both
 * set a 500-second timeout with no retries, queue the request under requestTag through
 * AppController, and then show the optional dialog. Both callbacks dismiss the dialog, and
 * cancelling the dialog cancels every pending request queued under the same requestTag.
 */
package com.lormerel.net;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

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
 * Sends its params as the POST form body, parses the reply bytes into a JSONObject and hands that
 * to the listener given at construction.
 */
public class JsonObjectPostRequest extends Request<JSONObject> {

    private Response.Listener<JSONObject> mListener;
    private Map<String, String> mMap;
    private Context mContext;
    /**
     * In milliseconds: 500 * 1000 = 500000 ms, or 500 seconds. The static helpers pair it with
     * zero retries and a backoff multiplier of 1, so each request gets a single attempt that may
     * wait this long.
     */
    private static final int SOCKET_TIMEOUT = 500 * 1000;

    public JsonObjectPostRequest(Context context, String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, Map<String, String> params) {
        super(Method.POST, url, errorListener);
        CommonUtil.log(1, "httpUrl", url);
        mContext = context;
        mListener = listener;
        mMap = params;
        // Only a starting policy; requestPost replaces it after construction.
        this.setRetryPolicy(new DefaultRetryPolicy());
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // A null or empty map is returned unchanged without logging, and Volley then sends no form
        // body.
        if (mMap == null || mMap.isEmpty()) {
            return mMap;
        }

        for (Map.Entry<String, String> entry : mMap.entrySet()) {
            CommonUtil.log(1, "param", entry.getKey() + ":" + entry.getValue());
        }
        return mMap;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("User-Agent", CommonUtil.getUserAgent());
        headers.put("Accept", "application/json");
        headers.put("Content-Type", "application/json; charset=UTF-8");
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        return headers;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        Response<JSONObject> response1;
        try {
            // The charset comes from the reply's Content-Type header; Volley's parser falls back
            // to ISO-8859-1 when the header names none.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            JSONObject result = new JSONObject(jsonString);
            // Cache metadata is built from the reply headers so that Volley's cache can store the
            // entry.
            response1 = Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            response1 = Response.error(new ParseError(e));
        } catch (JSONException je) {
            response1 = Response.error(new ParseError(je));
        }
        return response1;
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        mListener.onResponse(response);
    }

    /**
     * params must not be null, because the logging loop iterates it before anything else. The
     * request gets the application context, while the caller's context is used only for the
     * no-network toast.
     */
    public static void requestPost(final Context context, final HashMap<String, String> params, String path, final int tag, final VolleyPostListner listner, final Dialog dialog, final String requestTag) {
        // This switches off Volley debug logging for the whole process, not just for this request.
        VolleyLog.DEBUG = false;
        Log.i("morgan", "request post");
        for (Map.Entry<String, String> entry : params.entrySet()) {
            CommonUtil.log(1, "morgan param", entry.getKey() + ":" + entry.getValue());
        }
        JsonObjectPostRequest req = new JsonObjectPostRequest(context.getApplicationContext(), path, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                CommonUtil.log(1, "response", response.toString());
                listner.volleyPostSuccess(tag, response);

                hideDialog(dialog);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CommonUtil.log(1, requestTag + " error", error.getMessage());

                // The toast is shown only when no network reports CONNECTED. The error is passed
                // to the listener in either case.
                if (!checkNet(context)) {
                    CommonUtil.showToast(context, R.string.inc_err_net_toast);
                }
                // The listener runs before the dialog is dismissed, so it may still see the dialog
                // as showing.
                listner.volleyPostError(tag, error);
                hideDialog(dialog);
            }
        }, params);
        // Overrides the constructor's policy: one attempt, 500 s timeout, no backoff growth.
        req.setRetryPolicy(new DefaultRetryPolicy(SOCKET_TIMEOUT, 0, 1f));

        // The request is queued before the dialog is shown, so a reply is never lost because of
        // dialog setup.
        AppController.getInstance().addToRequestQueue(req, requestTag);

        // Touches outside the dialog cannot cancel it, but a back-key cancel still fires the
        // listener below. That listener cancels all requests carrying requestTag, not only this
        // one, and replaces any cancel listener set earlier.
        if (dialog != null) {
            if (!dialog.isShowing()) {
                dialog.show();
            }
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    AppController.getInstance().cancelPendingRequests(requestTag);
                }
            });
        }
    }

    public static boolean checkNet(Context context) {
        return isOpenNetwork(context);
    }

    /**
     * Returns true as soon as any network of any type is CONNECTED. It returns false when the
     * manager or the network array is null, or when no entry is connected.
     */
    public static boolean isOpenNetwork(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager != null) {
            NetworkInfo[] networkInfos = connManager.getAllNetworkInfo();
            if (networkInfos != null) {
                for (int i = 0; i < networkInfos.length; i++) {
                    NetworkInfo.State state = networkInfos[i].getState();
                    if (state == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Checks only the Wi-Fi network, unlike isOpenNetwork, which accepts any connected type.
     */
    public boolean isOpenWifi(Context con) {
        ConnectivityManager connectivityManager = (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return mWifi.isConnected();
    }

    /**
     * Any exception from dismiss is ignored, so a callback that arrives after the dialog's window
     * is gone does not crash.
     */
    private static void hideDialog(Dialog dialog) {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception ex) {
        }

    }

    /**
     * Sends no body, and Volley's own JsonObjectRequest does the parsing. Unlike requestPost, it
     * shows no no-network toast on error.
     */
    public static void requestGet(Context context, String path, int tag, VolleyPostListner listner, Dialog dialog, String requestTag) {
        VolleyLog.DEBUG = false;
        CommonUtil.log(1, "requestGetName" + requestTag, path);
        Log.i("morgan", "get request");
        JsonObjectRequest jr = new JsonObjectRequest(
                Request.Method.GET, path, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                CommonUtil.log(1, requestTag + " response", response.toString());
                listner.volleyPostSuccess(tag, response);

                hideDialog(dialog);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CommonUtil.log(1, requestTag + " error", error.getMessage());
                listner.volleyPostError(tag, error);
                hideDialog(dialog);
            }
        });
        // Same single-attempt, 500-second policy as requestPost.
        jr.setRetryPolicy(new DefaultRetryPolicy(SOCKET_TIMEOUT, 0, 1f));
        AppController.getInstance().addToRequestQueue(jr, requestTag);

        // Same dialog handling as requestPost: cancelling the dialog cancels every request queued
        // under requestTag.
        if (dialog != null) {
            if (!dialog.isShowing()) {
                dialog.show();
            }
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    AppController.getInstance().cancelPendingRequests(requestTag);
                }
            });
        }
    }

}
