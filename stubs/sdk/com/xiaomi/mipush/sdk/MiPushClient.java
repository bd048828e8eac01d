// Stand-in for the Xiaomi push client (a push service): registerPush answers at once with a generated registration id, broadcast to the app's PushMessageReceiver.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class MiPushClient {

    public static void registerPush(Context context, String appId, String appKey) {
        List<String> arguments = new ArrayList<String>();
        arguments.add(UUID.randomUUID().toString().replace("-", ""));
        Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushMessageReceiver.EXTRA_MESSAGE, new MiPushCommandMessage("register", 0L, arguments));
        context.sendBroadcast(intent);
    }
}
