/*
 * Holds process-wide static state, namely the current user, a new-task flag and a cache-clearing
 * interval. It also defines shared constants for time units, timeouts, request codes and gender
 * values.
 */
package com.lormerel;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.lormerel.bean.ModelUser;

public class Data {

    @Nullable
    public static ModelUser mModelUser = new ModelUser();

    public static boolean hasNewTask = false;

    /**
     * DAY is a compile-time constant, so it is usable here although it is declared later. The
     * default is 86,400,000 ms.
     */
    private static long clearCacheTime = Data.DAY;

    public static void setUserData(@Nullable ModelUser data) {

        // A null argument leaves the current user unchanged.
        if (data != null) {
            mModelUser = data;
        }
    }

    public static void clearUserData(@NonNull ModelUser data) {

        // Changes only the object passed in and does not replace mModelUser.
        data.setEtype(0);
    }

    @Nullable
    public static ModelUser getUserData() {
        return mModelUser;
    }

    public static boolean hasNewTask() {
        return hasNewTask;
    }

    public static void setNewTask(boolean hasNew) {
        hasNewTask = hasNew;
    }

    public static long getClearCacheTime() {
        return clearCacheTime;
    }

    public static void setClearCacheTime(long time) {
        clearCacheTime = time;
    }

    public static final long MINUTE = 60 * 1000L;
    public static final long HOUR = MINUTE * 60L;
    public static final long DAY = HOUR * 24L;
    /**
     * Thirty days, which is 2,592,000,000 ms.
     */
    public static final long MOUTH = DAY * 30L;

    //超时时间
    public static final int TIME_OUT = 10 * 1000;

    //请求码
    public static final int REQUEST_CODE_SEARCH_LOCATION = 10;
    public static final int REQUEST_CODE_EDIT = 20;

    /** 用户信息 **/

    public static final int GENDER_UNKNOWN = 0;//保密
    public static final int GENDER_MALE = 1;//男
    public static final int GENDER_FEMALE = 2;//女

}
