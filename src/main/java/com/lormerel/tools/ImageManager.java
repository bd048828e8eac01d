package com.lormerel.tools;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import com.lormerel.AppController;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Where the camera writes a photo: a file named by getPhotoFileName under
 * &lt;external storage&gt;/lormerel/photo. From Android 7 the camera gets a uri of the app's
 * FileProvider (authority com.lormerel.fileProvider, res/xml/file_paths.xml: external-path
 * "external" = the external storage root), as ViolationActivity does; before, a file uri.
 */
public class ImageManager {

	/** Authority of the app's FileProvider (declared in the manifest). */
	public static final String AUTHORITY = "com.lormerel.fileProvider";

	/** Name of the external-path entry of res/xml/file_paths.xml. */
	public static final String EXTERNAL_PATH_NAME = "external";

	/** True when external storage is mounted and writable. */
	public static boolean isSdcardExisting() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** A new photo name from the current time, e.g. "IMG_20240301_142530.jpg". */
	@SuppressLint("SimpleDateFormat")
	public static String getPhotoFileName() {
		SimpleDateFormat format = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return format.format(new Date()) + ".jpg";
	}

	/** The photo file of the given name; its directory is made if missing. */
	private static File getImageFile(String name) {
		File dir = new File(Environment.getExternalStorageDirectory(), "lormerel/photo");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return new File(dir, name);
	}

	/** Uri of the photo file for the camera's EXTRA_OUTPUT and for reading it back. */
	public static Uri getImageUri(String name) {
		File file = getImageFile(name);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			return FileProvider.getUriForFile(AppController.getInstance(), AUTHORITY, file);
		}
		return Uri.fromFile(file);
	}
}
