package com.lormerel.common;

import android.content.Context;

import com.lormerel.tools.CommonUtil;
import com.lormerel.tools.DeviceUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the gas-station API models (StationModel, LogModel): context, log tag and the
 * request's "extend" block.
 */
public class BaseModel {

    protected Context context;
    protected String TAG = getClass().getSimpleName();

    /**
     * The "extend" block sent with every request: {"terminal":"2" (Android), "version": app
     * version name, "device_id": DeviceUtil.getDeviceId}.
     */
    public JSONObject getExtendJson() {
        JSONObject extend = new JSONObject();
        try {
            extend.put("terminal", "2");
            extend.put("version", getVersionName());
            extend.put("device_id", DeviceUtil.getDeviceId(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return extend;
    }

    private String getVersionName() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            CommonUtil.log(1, TAG, "no version name: " + e);
            return "";
        }
    }
}
