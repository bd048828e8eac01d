/*
 * A form-POST worker like RequesHttpPostThread, but with no connectivity check and with success
 * decided by the reply's "state" key instead of "errcode". Parameters are sent in the iteration
 * order of whatever Map the caller supplies. An exception sends an empty tagFail message without a
 * "data" string, unlike the POST thread's "{status:2}".
 */
package com.lormerel.net;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lormerel.tools.CommonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RequesHttpThread extends AbsThread {

    private String requestPath;

    private Handler handler;

    private int tagSuc;

    private int tagFail;

    /**
     * A plain Map, so field order depends on the implementation passed in; a HashMap gives no set
     * order.
     */
    private Map<String, String> params;

    public RequesHttpThread(String requestPath, Context context, Handler mHandler, Map<String, String> params, int tag, int tagExcaption) {
        super(context, mHandler);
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
            // A missing "state" key reads as 0, so such a reply counts as success.
            int status = obj.optInt("state");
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
        CommonUtil.log(1, "path", requestPath);
        List<BasicNameValuePair> nvp = null;
        String data;
        try {
            nvp = new ArrayList<BasicNameValuePair>();
            // With null or empty params, an empty pair list is posted.
            if (params != null && !params.isEmpty()) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    nvp.add(new BasicNameValuePair(entry.getKey(), entry
                            .getValue()));
                    CommonUtil.log(1, "path", "~~~~~~~~~~~~~~~~~~~~~~" + entry.getKey()
                            + ":" + entry.getValue());
                }
            }
            // The URL set above must already be in place here. Reply text that is not JSON throws
            // inside isSuccessful and ends in the empty tagFail message.
            data = executeHttpsPost(nvp);
            CommonUtil.log(1, "path", "---" + data);
            if (handler != null) {
                if (isSuccessful(data)) {
                    handler.sendMessage(getMessageByContent(data));
                } else {
                    handler.sendMessage(getMessageExcaptionByContent(data));
                }

            }
        } catch (Exception e) {
            if (handler != null) {
                handler.sendEmptyMessage(tagFail);
            }
        }
    }
}
