package com.lormerel.tools;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

/**
 * Location switch of the device.
 */
public class GpsUtil {

	/**
	 * True when GPS or network location is switched on.
	 */
	public static boolean isGpsOpen(Context context) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	/**
	 * Opens the system's location settings.
	 */
	public static void gotoSetGps(Context context) {
		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		context.startActivity(intent);
	}
}
