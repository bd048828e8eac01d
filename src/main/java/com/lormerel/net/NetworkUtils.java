package com.lormerel.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.HttpClients;

/**
 * HTTP client and network type for the Apache-HttpClient requests (AbsThread).
 */
public class NetworkUtils {

	/** Connect and read timeout (ms), as AbsThread's default. */
	private static final int TIMEOUT = 20 * 1000;

	/**
	 * A client for http and https. Certificates are checked against the JVM's default trust
	 * (javax.net.ssl.* settings apply, as do the proxy settings); redirects are not followed.
	 */
	public static HttpClient getNewHttpClient(Context context) {
		RequestConfig config = RequestConfig.custom().setConnectTimeout(TIMEOUT)
				.setSocketTimeout(TIMEOUT).setRedirectsEnabled(false).build();
		return HttpClients.custom().useSystemProperties().setDefaultRequestConfig(config).build();
	}

	/**
	 * True when the active network is Wi-Fi.
	 */
	public static boolean isWifi(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
