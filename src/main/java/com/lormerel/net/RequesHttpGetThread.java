/*
 * A background GET worker. run() fetches requestPath through the inherited executeGet and then
 * posts one Message to the caller's Handler. A reply whose "errcode" reads as 0 goes out with
 * what=tagSuc, and any other reply goes out with what=tagFail. Both carry the raw text under the
 * Bundle key "data". Any exception, including a reply that is not JSON, sends an empty tagFail
 * message with no data instead.
 */
package com.lormerel.net;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lormerel.tools.CommonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class RequesHttpGetThread extends AbsThread {
    private String requestPath;
    private Handler handler;
    private int tagSuc;
    private int tagFail;

    public RequesHttpGetThread(String requestPath, Context context,
                               Handler mHandler, int tag, int tagExcaption) {
        super(context, mHandler);
        this.requestPath = requestPath;
        this.handler = mHandler;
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
            // optInt gives 0 when the key is missing or not numeric, so a JSON object without
            // "errcode" counts as success.
            int errcode = obj.optInt("errcode");
            if (errcode == 0) {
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
        // The URL must be set before executeGet runs.
        super.setUrl(requestPath);
        CommonUtil.log(1, "requestPath", requestPath);
        String data;
        try {
            data = executeGet();
            CommonUtil.log(1, "requestPath", data);
            // Without a handler, the result is logged and then dropped.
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
