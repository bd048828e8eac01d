/*
 * Base Thread for server requests. run is left to subclasses, which get the abstract hooks
 * getMessageByContent and isSuccessful, plus three helpers that read the URL set through setUrl.
 * Each helper builds a new HTTP client with TIMEOUT as both socket and connect timeout and with
 * redirects turned off. Each returns the body text, or null when the URL is empty or the request
 * fails. executeGet also records the status in httpCode, using 504 for connect timeouts and 503
 * when execute fails before any status is read.
 */
package com.lormerel.net;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lormerel.tools.CommonUtil;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

/**
 * 所有服务器请求入口
 *
 */
public abstract class AbsThread extends Thread {
    /**
     * In milliseconds, 20 seconds by default; setTimeout affects only requests built after it is
     * called.
     */
    private int TIMEOUT = 20 * 1000;// 超时
    private String url = null;
    /**
     * Stays -1 until executeGet completes with a non-empty URL; none of the other helpers write
     * it.
     */
    protected int httpCode = -1;

    // 添加发送http日志, 默认true
    protected boolean sendHttpLog = true;
    protected final Handler mHandler;
    protected Context mAppContext;
    /**
     * Passed to NetworkUtils.getNewHttpClient by executeHttpsPost.
     */
    Context context;

    public AbsThread(Context con, Handler handler) {
        context = con;
        mHandler = handler;
    }

    // 公共方法，设置超时时间
    public void setTimeout(int time) {
        TIMEOUT = time;
    }

    // 公共方法，设置请求地址
    protected void setUrl(String url) {
        this.url = url;
    }

    protected String getUrl() {
        return url;
    }

    protected abstract Message getMessageByContent(String content);

    protected abstract boolean isSuccessful(String content)
            throws JSONException;

    /**
     * Sends the pairs as a UTF-8 form body. It returns the body only for status 200; any other
     * status gives null, and network errors propagate to the caller as exceptions.
     */
    protected String executePost(List<BasicNameValuePair> list)
            throws ClientProtocolException, IOException {
        String text = null;
        if (!CommonUtil.isEmpty(getUrl())) {
            HttpPost post = new HttpPost(getUrl());
            post.setEntity(new UrlEncodedFormEntity(list, HTTP.UTF_8));
            HttpParams hps = new BasicHttpParams();
            HttpConnectionParams.setSoTimeout(hps, TIMEOUT);
            HttpConnectionParams.setConnectionTimeout(hps, TIMEOUT);
            // With redirects off, a 3xx reply is not followed and yields null here.
            HttpClientParams.setRedirecting(hps, false);
            DefaultHttpClient mHttpClient = new DefaultHttpClient(hps);
            HttpResponse response = mHttpClient.execute(post);

            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                text = EntityUtils.toString(response.getEntity());
            }
        }

        return text;
    }

    /**
     *   https 访问 request.
     */
    protected String executeHttpsPost(List<BasicNameValuePair> list)
            throws ClientProtocolException, IOException {
        String text = null;
        if (!CommonUtil.isEmpty(getUrl())) {
            HttpPost post = new HttpPost(getUrl());
            post.addHeader("User-Agent", CommonUtil.getUserAgent());
            post.setEntity(new UrlEncodedFormEntity(list, HTTP.UTF_8));
            HttpParams hps = new BasicHttpParams();
            HttpConnectionParams.setSoTimeout(hps, TIMEOUT);
            HttpConnectionParams.setConnectionTimeout(hps, TIMEOUT);
            HttpClientParams.setRedirecting(hps, false);
            post.setParams(hps);
            HttpClient mHttpClient = NetworkUtils.getNewHttpClient(context);
            HttpResponse response = mHttpClient.execute(post);
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                text = EntityUtils.toString(response.getEntity());
            }
        }

        return text;
    }

    /**
     * 发送Get请求
     *
     * @return 响应内容，失败时为null
     */
    protected String executeGet() {
        String resoult = null;
        if (!CommonUtil.isEmpty(getUrl())) {

            HttpParams hps = new BasicHttpParams();
            HttpConnectionParams.setSoTimeout(hps, TIMEOUT);
            HttpConnectionParams.setConnectionTimeout(hps, TIMEOUT);
            HttpClientParams.setRedirecting(hps, false);
            DefaultHttpClient mHttpClient = new DefaultHttpClient(hps);
            HttpGet get = new HttpGet(getUrl());
            HttpResponse response = null;
            if(sendHttpLog)
            {
                StringBuilder sb = new StringBuilder();
                sb.append("MobleMode: " + android.os.Build.MODEL + ",  ");
                sb.append("Version: " + android.os.Build.VERSION.RELEASE + ",  ");
                sb.append("Message: " + "Http Request");
            }
            // -1 means no status has been read yet, which lets the catch blocks tell where the
            // failure happened.
            int code = -1;
            long time1 = System.currentTimeMillis();
            try
            {
                response = mHttpClient.execute(get);
                code = response.getStatusLine().getStatusCode();
                long time2 = System.currentTimeMillis();
                Log.d("AbsThread","== http request end time " + time2
                        + "\n and http request used time "
                        + String.valueOf((time2 - time1) / 1000.0));
                resoult = EntityUtils.toString(response.getEntity(), "UTF-8");
            }
            catch (ConnectTimeoutException e)
            {
                // A connect timeout occurs before any response exists, so the code is still -1 and
                // becomes 504.
                if (code == -1) code = 504;
                sendHttpErrorLog(code, time1);
                resoult = null;
                Log.d("AbsThread","== http request error: time out ");
                e.printStackTrace();
            }
            catch (Exception e)
            {
                // If a status was already read, for example when reading the entity fails after a
                // 200, the code is kept and no error log is built.
                if (code == -1)
                {
                    // When execute itself throws, response is still null, so the code becomes 503.
                    code = (response != null) ? response.getStatusLine().getStatusCode() : 503;
                    sendHttpErrorLog(code, time1);
                    resoult = null;
                }
                Log.d("AbsThread","== http request other error ");
                e.printStackTrace();
            }
            Log.d("AbsThread","== http code : " + code);
            httpCode = code;
        }
        return resoult;
    }

    /**
     * Runs only when sendHttpLog is set. It builds a line from the device model, Android release,
     * error kind (504 gives Timeout, any other code gives OtherError), the network type from
     * mAppContext, and the request start time.
     */
    private void sendHttpErrorLog(int state, long time) {
        if(sendHttpLog)
        {
            StringBuilder sb = new StringBuilder();
            sb.append("MobleMode: " + android.os.Build.MODEL + ",  ");
            sb.append("Version: " + android.os.Build.VERSION.RELEASE + ",  ");
            sb.append("HttpErrorState: ");
            switch (state) {
                case 504:
                    sb.append("Timeout,  ");
                    break;
                default:
                    sb.append("OtherError,  ");
                    break;
            }
            sb.append("NetworkType:  ");
            if (NetworkUtils.isWifi(mAppContext
                    .getApplicationContext())) {
                sb.append("WIFI,  ");
            } else {
                sb.append("MOBILE,  ");
            }
            // "SSSS" pads milliseconds to four digits; 45 ms prints as 0045.
            SimpleDateFormat df = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss SSSS");
            String t = df.format(new Date(time));
            sb.append("Date: " + t);
        }
    }

}
