package com.lormerel.net;

import com.lormerel.tools.CommonUtil;
import com.zhy.http.okhttp.callback.Callback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * okhttputils callback that delivers the reply body as a String (HttpHelper requests).
 * Subclasses override onError/onResponse and call super, which only log.
 */
public class ResponseCallback extends Callback<Object> {

	protected String TAG = getClass().getSimpleName();

	@Override
	public Object parseNetworkResponse(Response response, int id) throws Exception {
		return response.body().string();
	}

	@Override
	public void onError(Call call, Exception e, int id) {
		CommonUtil.log(1, TAG, "request " + id + " failed: " + e);
	}

	@Override
	public void onResponse(Object response, int id) {
		CommonUtil.log(1, TAG, "request " + id + " answered");
	}
}
