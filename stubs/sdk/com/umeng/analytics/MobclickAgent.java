// Stand-in for the Umeng analytics agent (an analytics service): events are only logged, nothing is sent.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import com.umeng.analytics.social.UMPlatformData;

public class MobclickAgent {

    private static final String TAG = "MobclickAgent";

    public static void onResume(Context context) {
        Log.d(TAG, "onResume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.d(TAG, "onPause " + context.getClass().getSimpleName());
    }

    public static void onEvent(Context context, String eventId) {
        Log.d(TAG, "onEvent " + eventId);
    }

    public static void onEvent(Context context, String eventId, String label) {
        Log.d(TAG, "onEvent " + eventId + " " + label);
    }

    public static void onSocialEvent(Context context, UMPlatformData platform) {
        Log.d(TAG, "onSocialEvent " + platform);
    }
}
