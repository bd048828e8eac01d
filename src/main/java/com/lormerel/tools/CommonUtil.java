package com.lormerel.tools;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.lormerel.AppController;

import java.io.File;
import java.security.MessageDigest;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Small helpers used all over the app: text checks, toasts, logging, MD5, version codes, the
 * install id sent as uq_code, the saved position, dialing and image paths.
 */
public class CommonUtil {

	private static final String TAG = "CommonUtil";

	/** Time of the last click accepted by isFastDoubleClick. */
	private static long lastClickTime = 0;

	/** Clicks closer than this (ms) to the last accepted one count as a double click. */
	private static final long DOUBLE_CLICK_TIME = 500;

	/**
	 * Null, "" and blank text are empty.
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Level 0 logs at debug, any other level at info. The message is logged with String.valueOf,
	 * so ints and other objects are accepted.
	 */
	public static void log(int level, String tag, Object msg) {
		if (level == 0) {
			Log.d(tag, String.valueOf(msg));
		} else {
			Log.i(tag, String.valueOf(msg));
		}
	}

	/**
	 * Lower-case hex MD5 of the UTF-8 bytes (32 characters).
	 */
	public static String getMD5(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * The install id sent as uq_code: a random UUID made on first use and kept in the preference
	 * "uq_code", so it stays the same for the life of the installation.
	 */
	public static String getUqcode() {
		Context context = AppController.getInstance();
		String uqcode = PreferenceUitl.getSharedPre(context, "uq_code");
		if (isEmpty(uqcode)) {
			uqcode = UUID.randomUUID().toString().replace("-", "");
			PreferenceUitl.setSharedPre(context, "uq_code", uqcode);
		}
		return uqcode;
	}

	/**
	 * Keeps the MiPush registration id in the preference "uploadregid"; the login screen uploads
	 * it as push_token.
	 */
	public static void setRegId(String regId) {
		PreferenceUitl.setSharedPre(AppController.getInstance(), "uploadregid", regId);
	}

	/**
	 * User-Agent of the app's HTTP requests, e.g. "lormerel/1.0.1 (Android 15; Pixel)".
	 */
	public static String getUserAgent() {
		String versionName = "";
		try {
			Context context = AppController.getInstance();
			versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "lormerel/" + versionName + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
	}

	/**
	 * True when called again within 500 ms of the last accepted call (the click is then
	 * ignored by the caller).
	 */
	public static synchronized boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		if (time - lastClickTime < DOUBLE_CLICK_TIME) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	/**
	 * A Chinese mobile number: 11 digits starting with 1.
	 */
	public static boolean isMobileNO(String mobile) {
		return mobile != null && Pattern.matches("^1\\d{10}$", mobile);
	}

	/**
	 * Exactly six digits (the SMS code).
	 */
	public static boolean is6Number(String str) {
		return str != null && Pattern.matches("^\\d{6}$", str);
	}

	/**
	 * Digits only (at least one).
	 */
	public static boolean isNumeric(String str) {
		return str != null && Pattern.matches("^\\d+$", str);
	}

	/**
	 * A plain number, with an optional decimal part: "12", "12.5".
	 */
	public static boolean isNumber(String str) {
		return str != null && Pattern.matches("^\\d+(\\.\\d+)?$", str);
	}

	/**
	 * A Chinese plate number: province character, a letter, then 5 letters or digits (6 for new
	 * energy plates), e.g. "陕A12345".
	 */
	public static boolean isCarNumber(String carNumber) {
		return carNumber != null && Pattern.matches(
				"^[京津沪渝冀豫云辽黑湘皖鲁新苏浙赣鄂桂甘晋蒙陕吉闽贵粤青藏川宁琼][A-Za-z][A-Za-z0-9]{5,6}$",
				carNumber);
	}

	/**
	 * Masks the middle four digits of an 11-digit mobile: "13812345678" → "138****5678". Other
	 * text is returned unchanged.
	 */
	public static String getScriMobile(String mobile) {
		if (mobile == null || mobile.length() != 11) {
			return mobile;
		}
		return mobile.substring(0, 3) + "****" + mobile.substring(7);
	}

	/**
	 * Opens the dialer with the number filled in.
	 */
	public static void takePhone(Context context, String phone) {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
		context.startActivity(intent);
	}

	/**
	 * versionCode of the installed app.
	 */
	public static int getVersionCode() {
		return getLocalVersionCode(AppController.getInstance());
	}

	/**
	 * versionCode of the installed app; 0 if the package manager cannot tell.
	 */
	public static int getLocalVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * Last saved latitude (preference "latitude"), or the default position.
	 */
	public static String getLat(Context context) {
		return PreferenceUitl.getSharedPre(context, "latitude", PreferenceUitl.DEFAULT_LATITUDE);
	}

	/**
	 * Last saved longitude (preference "longitude"), or the default position.
	 */
	public static String getLon(Context context) {
		return PreferenceUitl.getSharedPre(context, "longitude", PreferenceUitl.DEFAULT_LONGITUDE);
	}

	/**
	 * File path of an image uri: file uris, the app's FileProvider uris (ImageManager camera
	 * output), documents of the system picker and MediaStore content uris. Null if no path can
	 * be found.
	 */
	@SuppressLint("NewApi")
	public static String getImageAbsolutePath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		String scheme = uri.getScheme();
		if ("file".equalsIgnoreCase(scheme)) {
			return uri.getPath();
		}
		if (ImageManager.AUTHORITY.equals(uri.getAuthority())) {
			// content://com.lormerel.fileProvider/external/<path below the external storage root>
			String path = uri.getPath().substring(("/" + ImageManager.EXTERNAL_PATH_NAME).length());
			return new File(Environment.getExternalStorageDirectory(), path).getAbsolutePath();
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
				&& DocumentsContract.isDocumentUri(context, uri)) {
			String docId = DocumentsContract.getDocumentId(uri);
			String authority = uri.getAuthority();
			if ("com.android.externalstorage.documents".equals(authority)) {
				// "primary:DCIM/a.jpg"
				String[] split = docId.split(":");
				if ("primary".equalsIgnoreCase(split[0])) {
					return Environment.getExternalStorageDirectory() + "/" + split[1];
				}
			} else if ("com.android.providers.downloads.documents".equals(authority)) {
				try {
					Uri contentUri = ContentUris.withAppendedId(
							Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
					return getDataColumn(context, contentUri, null, null);
				} catch (NumberFormatException e) {
					Log.w(TAG, "no path for " + uri, e);
				}
			} else if ("com.android.providers.media.documents".equals(authority)) {
				// "image:42"
				String[] split = docId.split(":");
				return getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						MediaStore.Images.Media._ID + "=?", new String[] { split[1] });
			}
			return null;
		}
		if ("content".equalsIgnoreCase(scheme)) {
			return getDataColumn(context, uri, null, null);
		}
		return null;
	}

	/** The _data column of the first row of a content query, or null. */
	private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
		Cursor cursor = null;
		String column = MediaStore.Images.Media.DATA;
		try {
			cursor = context.getContentResolver().query(uri, new String[] { column }, selection, selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(cursor.getColumnIndexOrThrow(column));
			}
		} catch (Exception e) {
			Log.w(TAG, "no path for " + uri, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
}
