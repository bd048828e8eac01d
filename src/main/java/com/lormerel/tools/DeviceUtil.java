package com.lormerel.tools;

import android.content.Context;
import android.provider.Settings;

/**
 * Device identity for the gas-station API's extend.device_id.
 */
public class DeviceUtil {

	/**
	 * The device's ANDROID_ID; where the system has none, the app's install id (uq_code).
	 */
	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (CommonUtil.isEmpty(id)) {
			id = CommonUtil.getUqcode();
		}
		return id;
	}
}
