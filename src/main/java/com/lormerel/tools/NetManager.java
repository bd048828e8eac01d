package com.lormerel.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state of the device.
 */
public class NetManager {
	private Context context;

	public NetManager(Context context) {
		this.context = context;
	}

	/**
	 * True when a network is connected (or connecting).
	 */
	public boolean isOpenNetwork() {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnectedOrConnecting();
	}
}
