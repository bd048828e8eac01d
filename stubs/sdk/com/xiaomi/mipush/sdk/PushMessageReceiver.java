// Stand-in for the Xiaomi push SDK's PushMessageReceiver: dispatches a broadcast carrying a MiPushCommandMessage or MiPushMessage (extra EXTRA_MESSAGE, kind in EXTRA_KIND) to the callbacks.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    /** The action the app's receiver must declare in the manifest. */
    public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    /** A MiPushCommandMessage (command result) or a MiPushMessage (push message). */
    public static final String EXTRA_MESSAGE = "mipush_message";
    /** For a MiPushMessage: KIND_PASS_THROUGH (default), KIND_ARRIVED or KIND_CLICKED. */
    public static final String EXTRA_KIND = "mipush_kind";
    public static final String KIND_PASS_THROUGH = "pass_through";
    public static final String KIND_ARRIVED = "arrived";
    public static final String KIND_CLICKED = "clicked";

    @Override
    public void onReceive(Context context, Intent intent) {
        Serializable message = intent.getSerializableExtra(EXTRA_MESSAGE);
        if (message instanceof MiPushCommandMessage) {
            MiPushCommandMessage command = (MiPushCommandMessage) message;
            if ("register".equals(command.getCommand())) {
                onReceiveRegisterResult(context, command);
            }
            onCommandResult(context, command);
        } else if (message instanceof MiPushMessage) {
            String kind = intent.getStringExtra(EXTRA_KIND);
            if (KIND_CLICKED.equals(kind)) {
                onNotificationMessageClicked(context, (MiPushMessage) message);
            } else if (KIND_ARRIVED.equals(kind)) {
                onNotificationMessageArrived(context, (MiPushMessage) message);
            } else {
                onReceivePassThroughMessage(context, (MiPushMessage) message);
            }
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
