// Stand-in for okhttputils' RequestCall: runs the request asynchronously on the initClient client and hands the result to the Callback on the main thread.
package com.zhy.http.okhttp.request;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {

    private static Handler sMainHandler;
    private final Request mRequest;

    public RequestCall(Request request) {
        mRequest = request;
    }

    public void execute(final Callback callback) {
        // The id is always 0 in this stub, while the library takes the id set on the builder.
        final int id = 0;
        // The client comes only from initClient, so before that call this line fails on null,
        // while the library makes a default client when none was set.
        OkHttpUtils.getOkHttpClient().newCall(mRequest).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendError(call, e, callback, id);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        sendError(call, new IOException("request failed, response code is: " + response.code()), callback, id);
                        return;
                    }
                    final Object result = callback.parseNetworkResponse(response, id);
                    mainHandler().post(new Runnable() {
                        @SuppressWarnings("unchecked")
                        @Override
                        public void run() {
                            callback.onResponse(result, id);
                        }
                    });
                } catch (Exception e) {
                    sendError(call, e, callback, id);
                } finally {
                    if (response.body() != null) {
                        response.body().close();
                    }
                }
            }
        });
    }

    private static void sendError(final Call call, final Exception e, final Callback callback, final int id) {
        mainHandler().post(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, e, id);
            }
        });
    }

    private static synchronized Handler mainHandler() {
        if (sMainHandler == null) {
            sMainHandler = new Handler(Looper.getMainLooper());
        }
        return sMainHandler;
    }
}
