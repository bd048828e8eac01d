// Stand-in for okhttputils' Callback: parseNetworkResponse runs on the worker thread, onError/onResponse on the main thread (empty bodies, so subclasses may call super).
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class Callback<T> {

    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public void onError(Call call, Exception e, int id) {
    }

    public void onResponse(T response, int id) {
    }
}
