/*
 * Keeps one NotificationManager and one builder in static fields so the update service can post
 * through them. getInstance must run before notifyNotification, because notifyNotification uses
 * the manager that getInstance stored.
 */
package com.lormerel.module.setting.updateversion;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

public class NotificationUtil {

    private static NotificationManager mNotificationManager;
    private static NotificationCompat.Builder mBuilder;

    // init
    public static NotificationCompat.Builder getInstance(Context context) {
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder = new NotificationCompat.Builder(context);
        return mBuilder;
    }

    // reset manager and builder
    public static void cancel(Context context) {
        // Resets both static fields in the same way as getInstance but returns nothing; no
        // notification is removed here.
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder = new NotificationCompat.Builder(context);
    }

    // send
    public static void notifyNotification(int ID, Notification mNotification) {
        mNotificationManager.notify(ID, mNotification);

    }
}
