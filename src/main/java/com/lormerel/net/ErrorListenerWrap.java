/*
 * Volley error listener that shows a toast for no-connection and timeout errors and ignores all
 * other errors. It matches on prefixes of error.toString(), which begins with the exception class
 * name, and reads strings and context from the AppController instance.
 */
package com.lormerel.net;

import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lormerel.AppController;
import com.lormerel.R;
import com.lormerel.tools.CommonUtil;

public class ErrorListenerWrap implements Response.ErrorListener {

    @Override public void onErrorResponse(VolleyError error) {
        String stError = error.toString();
        if (TextUtils.isEmpty(stError)) return;

        if (stError.startsWith("com.android.volley.NoConnectionError")) {
            CommonUtil.showToast(AppController.getInstance(), AppController.getInstance().getString(R.string.inc_err_net_toast));
        } else if (stError.startsWith("com.android.volley.TimeoutError")) {
            CommonUtil.showToast(AppController.getInstance(), AppController.getInstance().getString(R.string.server_response_timeout));
        }
    }
}
