/*
 * A background form-POST worker that first checks connectivity through NetManager. When offline,
 * it toasts through its own Handler and sends tagFail to the caller with the text "{status:2}".
 * Otherwise it turns params into name-value pairs, posts them through executeHttpsPost and
 * classifies the reply by "errcode", as the GET thread does. Exceptions also produce tagFail with
 * "{status:2}", so in this class a tagFail message always carries a "data" string.
 */
package com.lormerel.net;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lormerel.R;
import com.lormerel.tools.CommonUtil;
import com.lormerel.tools.NetManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RequesHttpPostThread extends AbsThread {

    private String requestPath;

    private Handler handler;

    private int tagSuc;

    private int tagFail;

    /**
     * Used only as the what code for mHandle, never for the caller's handler.
     */
    public static final int NET_ERROR = 1001;

    /**
     * LinkedHashMap keeps insertion order, so fields are posted in the order the caller added
     * them.
     */
    private LinkedHashMap<String, String> params;

    private Context mContext;

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that constructs this
     * object. That thread must have a Looper, and the toast then runs there and not on the worker
     * thread.
     */
    Handler mHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case NET_ERROR:
                    CommonUtil.showToast(mContext, R.string.inc_err_net_toast);
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }

    };

    public RequesHttpPostThread(String requestPath, Context context,
                                Handler mHandler, LinkedHashMap<String, String> params, int tag,
                                int tagExcaption) {
        super(context, mHandler);
        this.mContext = context;
        this.requestPath = requestPath;
        this.handler = mHandler;
        this.params = params;
        this.tagSuc = tag;
        this.tagFail = tagExcaption;
    }

    public RequesHttpPostThread(String requestPath, Context context,
                                Handler mHandler, LinkedHashMap<String, String> params, int tag,
                                int tagExcaption, long seid) {
        super(context, mHandler);
        this.mContext = context;
        this.requestPath = requestPath;
        this.handler = mHandler;
        this.params = params;
        this.tagSuc = tag;
        this.tagFail = tagExcaption;
    }


    /**
     * 获取解析的数据并放入消息中
     */
    @Override
    protected Message getMessageByContent(String data) {
        Bundle bundle = new Bundle();
        bundle.putString("data", data);
        Message msg = new Message();
        msg.setData(bundle);
        msg.what = tagSuc;
        return msg;
    }

    /**
     * 获取解析的数据并放入消息中
     */
    protected Message getMessageExcaptionByContent(String data) {
        Bundle bundle = new Bundle();
        bundle.putString("data", data);
        Message msg = new Message();
        msg.setData(bundle);
        msg.what = tagFail;
        return msg;
    }

    @Override
    protected boolean isSuccessful(String data) throws JSONException {
        if (data != null) {
            JSONObject obj = new JSONObject(data);
            // A missing "errcode" reads as 0 and is treated as success.
            int status = obj.optInt("errcode");
            if (status == 0) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public void run() {
        super.setUrl(requestPath);
        NetManager net = new NetManager(mContext);
        if (!net.isOpenNetwork()) {
            // The toast request is queued before the failure message goes to the caller.
            mHandle.sendEmptyMessage(NET_ERROR);
            // The same text is sent on exceptions, so a receiver cannot tell an offline failure
            // from a request exception by payload alone.
            String data = "{status:2}";
            if (handler != null) {
                handler.sendMessage(getMessageExcaptionByContent(data));
            }
        } else {
            CommonUtil.log(1, "requestPath", requestPath);
            List<BasicNameValuePair> nvp = null;
            String data;
            try {
                nvp = new ArrayList<BasicNameValuePair>();
                if (params != null && !params.isEmpty()) {
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        nvp.add(new BasicNameValuePair(entry.getKey(), entry
                                .getValue()));
                        CommonUtil.log(1, "param", entry.getKey()
                                + ":" + entry.getValue());
                    }
                }
                // If the reply is not JSON, isSuccessful throws JSONException, and the catch below
                // sends the failure message.
                data = executeHttpsPost(nvp);
                CommonUtil.log(1, "---", data);
                if (handler != null) {
                    if (isSuccessful(data)) {
                        handler.sendMessage(getMessageByContent(data));
                    } else {
                        handler.sendMessage(getMessageExcaptionByContent(data));
                    }

                }
            } catch (Exception e) {
                if (handler != null) {
                    String data1 = "{status:2}";
                    handler.sendMessage(getMessageExcaptionByContent(data1));
                }
            }
        }
    }

}
