package com.lormerel.tools;

import android.os.Environment;

/**
 * App-wide flags and paths.
 */
public class ConstServer {

	/**
	 * Set when the user logs out, so that the framework screen's finish() knows the logout
	 * caused it; reset there.
	 */
	public static boolean ISDEBUG_LOGOUT = false;

	/** Directory the update APK is downloaded to (DownloadVersionService). */
	public static String PATH_DIRECTORY = Environment.getExternalStorageDirectory().getPath()
			+ "/lormerel/download";
}
