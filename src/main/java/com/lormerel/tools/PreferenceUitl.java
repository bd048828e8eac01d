/*
 * Wraps Android SharedPreferences in static getters and setters keyed by string. Most methods open
 * the private file named MemberManager, overloads with a sharedPre_name argument open the file the
 * caller names, and the time and point helpers use the file named SETTING. Each call opens the
 * file afresh through the context, and the class keeps no state of its own. Every setter writes
 * with commit, which saves synchronously before it returns. A value must be read with the getter
 * that matches the type it was stored as.
 */
package com.lormerel.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

/**
 * 数据存储辅助类
 */
public class PreferenceUitl {

	/**
	 * Key under which setCurrentTime and getCurrentTime keep a long in the SETTING file.
	 */
	public static final String FIRSTENTER_PREDAY = "FIRSTENTER_PREDAY";

	/**
	 * Reads a string from MemberManager and falls back to an empty string when the key is absent.
	 */
	public static String getSharedPre(Context context, String key) {
		return getSharedPre(context, key, "");
	}

	public static String getSharedPre(Context context, String key,
			String default_value) {
		// A null context yields an empty string, not default_value.
		if (context == null)
			return "";
		String result = "";
		// Any exception while reading is swallowed and leaves result as the empty string. One
		// example is the ClassCastException SharedPreferences throws when the key holds a
		// non-string value.
		try {
			// Mode 0 is Context.MODE_PRIVATE, and every MemberManager overload opens the file this
			// way.
			SharedPreferences settings = context.getSharedPreferences(
					"MemberManager", 0);
			result = settings.getString(key, default_value);
		} catch (Exception e) {
		}
		return result;
	}

	public static long getSharedPre(Context context, String key,
			long default_value) {
		// A null context returns 0 rather than default_value. Unlike the string getter, a type
		// mismatch is not caught here, so the exception reaches the caller.
		if (context == null)
			return 0;
		SharedPreferences settings = context.getSharedPreferences(
				"MemberManager", 0);
		long result = settings.getLong(key, default_value);
		return result;
	}

	public static int getSharedPreInt(Context context, String key,
			int default_value) {
		if (context == null)
			return 0;
		SharedPreferences settings = context.getSharedPreferences(
				"MemberManager", 0);
		int result = settings.getInt(key, default_value);
		return result;
	}

	public static boolean getSharedPre(Context context, String key,
			boolean default_value) {
		if (context == null)
			return false;
		SharedPreferences settings = context.getSharedPreferences(
				"MemberManager", 0);
		boolean result = settings.getBoolean(key, default_value);
		return result;
	}

	public static void setSharedPre(Context context, String key, String value) {
		if (context == null)
			return;
		SharedPreferences settings = context.getSharedPreferences(
				"MemberManager", 0);
		Editor mySharedPreferencescCcfg = settings.edit();
		mySharedPreferencescCcfg.putString(key, value);
		mySharedPreferencescCcfg.commit();
	}

	public static void setSharedPre(Context context, String key, int value) {
		if (context == null)
			return;
		SharedPreferences settings = context.getSharedPreferences(
				"MemberManager", 0);
		Editor mySharedPreferencescCcfg = settings.edit();
		mySharedPreferencescCcfg.putInt(key, value);
		mySharedPreferencescCcfg.commit();
	}

	public static void setSharedPre(Context context, String sharedPre_name,
			String key, String value) {
		if (context == null)
			return;
		// Works like the two-argument string setter but writes to the file named by
		// sharedPre_name. The value can therefore only be read back by a getter given that same
		// name.
		SharedPreferences settings = context.getSharedPreferences(sharedPre_name, 0);
		Editor mySharedPreferencescCcfg = settings.edit();
		mySharedPreferencescCcfg.putString(key, value);
		mySharedPreferencescCcfg.commit();
	}

	public static String getSharedPre(Context context, String sharedPre_name,
			String key, String default_value) {
		// This named-file string getter returns null for a null context, while the MemberManager
		// one returns an empty string.
		if (context == null)
			return null;
		SharedPreferences settings = context.getSharedPreferences(sharedPre_name,
				0);
		String result = settings.getString(key, default_value);
		return result;
	}
	
	public static void setSharedPreBoolean(Context context,String sharedPre_name,
            String key,boolean value) {
        if (context == null)
            return ;
        SharedPreferences settings = context.getSharedPreferences(sharedPre_name,
                0);
        Editor mySharedPreferencescCcfg = settings.edit();
        mySharedPreferencescCcfg.putBoolean(key, value);
        mySharedPreferencescCcfg.commit();
    }
	
	public static boolean getSharedPreBoolean(Context context,String sharedPre_name,
            String key, boolean default_value) {
        if (context == null)
            return false;
        SharedPreferences settings = context.getSharedPreferences(sharedPre_name,
                0);
        boolean result = settings.getBoolean(key, default_value);
        return result;
    }
	
	public static void setSharedPreInt(Context context,
            String sharedPre_name, String key, int value) {
        if (context == null)
            return;
        SharedPreferences settings = context.getSharedPreferences(
                sharedPre_name, 0);
        Editor mySharedPreferencescCcfg = settings.edit();
        mySharedPreferencescCcfg.putInt(key, value);
        mySharedPreferencescCcfg.commit();
    }
	public static void setSharedPreInt(Context context, String key, int value) {
        if (context == null)
            return;
        SharedPreferences settings = context.getSharedPreferences(
                "MemberManager", 0);
        Editor mySharedPreferencescCcfg = settings.edit();
        mySharedPreferencescCcfg.putInt(key, value);
        mySharedPreferencescCcfg.commit();
    }
	
	public static int getSharedPreInt(Context context,
            String sharedPre_name, String key, int default_value) {
        // Here a null context gives back default_value, unlike the MemberManager int getter, which
        // returns 0.
        if (context == null)
            return default_value;
        SharedPreferences settings = context.getSharedPreferences(sharedPre_name, 0);
        int result = settings.getInt(key, default_value);
        return result;
    }
	
	public static void setSharedPreBoolean(Context context, String key, boolean value) {
        if (context == null)
            return;
        SharedPreferences settings = context.getSharedPreferences(
                "MemberManager", 0);
        Editor mySharedPreferencescCcfg = settings.edit();
        mySharedPreferencescCcfg.putBoolean(key, value);
        mySharedPreferencescCcfg.commit();
    }
	
	/**
	 * getBoolean returns a primitive that is boxed here, so the result is never null. A null
	 * context returns false whatever value is passed.
	 */
	public static Boolean getSharedPreBoolean(Context context, String key, boolean value) {
        if (context == null)
            return false;
        SharedPreferences settings = context.getSharedPreferences(
                "MemberManager", 0);
        Boolean boo = settings.getBoolean(key, value);
        return boo;
    }
	
	
	

	/**
	 * 清除一个shar
	 * 
	 * @param context
	 */
	public static void clear(Context context, String shareName) {
		// Removes every key in the named file and commits. The context must not be null, because
		// it is dereferenced without a check, as in all the SETTING helpers below.
		SharedPreferences settings = context.getSharedPreferences(shareName, 0);
		Editor mySharedPreferencescCcfg = settings.edit();
		mySharedPreferencescCcfg.clear();
		mySharedPreferencescCcfg.commit();
	}

	/**
	 * 设置当前的时间
	 * @param c
	 * @param day
	 */
	public static void setCurrentTime(Context c, long day) {
		// Stores day as a long under FIRSTENTER_PREDAY in the SETTING file. getCurrentTime returns
		// 0 until this has been called.
		SharedPreferences settings = c.getSharedPreferences("SETTING", 0);
		settings.edit().putLong(FIRSTENTER_PREDAY, day).commit();
	}
	
	/**
	 * 得到当前的时间
	 * @param c
	 */
	public static long getCurrentTime(Context c) {
		SharedPreferences settings = c.getSharedPreferences("SETTING", 0);
		return settings.getLong(FIRSTENTER_PREDAY, 0);
	}

	/**
	 * 设置积分
	 * 
	 * @param c
	 * @param desc
	 * @param point
	 */
	public static void setShowPoint(Context c, String desc, int point) {
		// The description and the point go through two separate edit-and-commit passes. The file
		// is written twice, and the two keys are not updated as one step.
		SharedPreferences settings = c.getSharedPreferences("SETTING", 0);
		settings.edit().putString("point_desc", desc).commit();
		settings.edit().putInt("point", point).commit();

	}

	/**
	 * 积分信息描述
	 * 
	 * @param c
	 * @return
	 */
	public static String getShowPointDesc(Context c) {
		SharedPreferences settings = c.getSharedPreferences("SETTING", 0);
		// Returns an empty string when setShowPoint has never stored a description.
		return settings.getString("point_desc", "");
	}

	/**
	 * 积分
	 * 
	 * @param c
	 * @return
	 */
	public static int getShowPoint(Context c) {
		SharedPreferences settings = c.getSharedPreferences("SETTING", 0);
		return settings.getInt("point", 0);
	}

	//默认纬度
	public static final String DEFAULT_LATITUDE = "34.247931";
	//默认经度
	public static final String DEFAULT_LONGITUDE = "109.005887";

	//存储字段SETTING
	public static final String SETTING = "SETTING";


}
