// Stand-in for okhttputils' OkHttpUtils (a request helper over okhttp3): keeps the client given to initClient and starts POST builders.
package com.zhy.http.okhttp;

import com.zhy.http.okhttp.builder.PostFormBuilder;

import okhttp3.OkHttpClient;

public class OkHttpUtils {

    private static OkHttpClient sClient;

    public static void initClient(OkHttpClient client) {
        sClient = client;
    }

    public static OkHttpClient getOkHttpClient() {
        return sClient;
    }

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }
}
