/*
 * Starts a RequesHttpThread with the path, context, handler, parameters and the two int codes, and
 * returns at once without waiting for it.
 */
package com.lormerel.net;

import android.content.Context;
import android.os.Handler;

import java.util.Map;

public class HttpRequest {


    public static void requestCommpleteInfo(Handler mHandler, Context context, Map<String, String> params, String path, int SUCESS, int FAILD) {
        RequesHttpThread httpThread = new RequesHttpThread(path, context, mHandler, params, SUCESS, FAILD);
        httpThread.start();
    }
}
