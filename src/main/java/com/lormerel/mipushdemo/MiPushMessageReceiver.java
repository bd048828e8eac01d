/*
 * Receives push callbacks from the Xiaomi push SDK. Successful command and registration results
 * copy the register, alias, topic and accept-time arguments into this instance's fields, and once
 * a registration id is known it is stored through CommonUtil.setRegId. A clicked notification's
 * content is parsed as JSON for type and extra, then turned into an Intent and started. That
 * Intent comes from ShowNotification when the app process is in the foreground, and otherwise
 * points at LoadingActivity. Pass-through and arrived messages are only logged, apart from
 * remembering their topic or alias.
 */
package com.lormerel.mipushdemo;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.lormerel.AppController;
import com.lormerel.LoadingActivity;
import com.lormerel.tools.CommonUtil;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class MiPushMessageReceiver extends PushMessageReceiver {

	/**
	 * Holds the registration id from a successful register result; while it is non-empty, every
	 * command result stores it again.
	 */
	private String mRegId;
	private String mTopic;
	private String mAlias;
	private String mAccount;
	private String mStartTime;
	private String mEndTime;
	private String mReason;
	private String mCommand;
	private String mMessage;
	private long mResultCode = -1;

	@Override
	public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
		Log.v(AppController.TAG, "onReceivePassThroughMessage is called. " + message.toString());
		// Topic takes precedence: the alias is recorded only when the message carries no topic.
		if (!TextUtils.isEmpty(message.getTopic())) {
			mTopic = message.getTopic();
		} else if (!TextUtils.isEmpty(message.getAlias())) {
			mAlias = message.getAlias();
		}
	}

	@Override
	public void onNotificationMessageClicked(Context context, MiPushMessage message) {
		Log.v(AppController.TAG, "onNotificationMessageClicked is called. " + message.toString());
		if (!TextUtils.isEmpty(message.getTopic())) {
			mTopic = message.getTopic();
		} else if (!TextUtils.isEmpty(message.getAlias())) {
			mAlias = message.getAlias();
		}

		// Content is expected to be a JSON object with type and extra keys; optString yields an
		// empty string for a missing key, and any parse error is caught below, so nothing is
		// started.
		String jsonstr = message.getContent();

		String title = message.getTitle();
		String description = message.getDescription();

		try {
			JSONObject value = new JSONObject(jsonstr);
			String type = value.optString("type");
			String extra = value.optString("extra");

			Intent intent = null;
			// True when the app's process runs with foreground importance; then the type-based
			// dispatch is used, otherwise LoadingActivity receives type and extra (the latter as
			// url).
			boolean isbackground = isAppOnForeground();
			if(isbackground) {
				intent = ShowNotification.BackgoundEnterDispach(context, type, extra);
			}else {
				intent = new Intent(context, LoadingActivity.class);
				intent.putExtra("type", type);
				intent.putExtra("url", extra);
			}

			// The dispatch returns null for an unrecognised type, and in that case no activity is
			// started.
			if(intent != null) {
				// NEW_TASK is required to start an activity from a receiver's non-activity
				// Context; CLEAR_TOP removes the activities above an existing instance of the
				// target.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Scans the running processes for one named after the app package with IMPORTANCE_FOREGROUND;
	 * a null process list counts as not in the foreground.
	 */
	private boolean isAppOnForeground() {
		boolean isOnForeground = false;
		ActivityManager manager = (ActivityManager) AppController.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = AppController.getInstance().getPackageName();
		List<ActivityManager.RunningAppProcessInfo> apps = manager.getRunningAppProcesses();
		if (apps != null) {
			for (ActivityManager.RunningAppProcessInfo app : apps) {
				if (app.processName.equals(packageName)
						&& app.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					isOnForeground = true;
					break;
				}
			}
		}
		return isOnForeground;
	}


	@Override
	public void onNotificationMessageArrived(Context context, MiPushMessage message) {
		Log.v(AppController.TAG, "onNotificationMessageArrived is called. " + message.toString());
	}

	@Override
	public void onCommandResult(Context context, MiPushCommandMessage message) {
		Log.v(AppController.TAG, "onCommandResult is called. " + message.toString());
		String command = message.getCommand();
		List<String> arguments = message.getCommandArguments();
		// A missing or short argument list gives null arguments rather than an index error, e.g. a
		// register result with one argument leaves cmdArg2 null.
		String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
		String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
		if ("register".equals(command)) {
			// Result code 0 is treated as success; with any other code the field keeps its
			// previous value.
			if (message.getResultCode() == 0L) {
				mRegId = cmdArg1;
			}
		} else if ("set-alias".equals(command)) {
			if (message.getResultCode() == 0L) {
				mAlias = cmdArg1;
			}
		} else if ("unset-alias".equals(command)) {
			if (message.getResultCode() == 0L) {
				mAlias = cmdArg1;
			}
		} else if ("subscribe-topic".equals(command)) {
			if (message.getResultCode() == 0L) {
				mTopic = cmdArg1;
			}
		} else if ("unsubscibe-topic".equals(command)) {
			if (message.getResultCode() == 0L) {
				mTopic = cmdArg1;
			}
		} else if ("accept-time".equals(command)) {
			if (message.getResultCode() == 0L) {
				mStartTime = cmdArg1;
				mEndTime = cmdArg2;
			}
		}

		// Runs after every command, so an id saved by an earlier register result in this instance
		// is stored again.
		if(!CommonUtil.isEmpty(mRegId)) {
			setUploadRegId(mRegId);
		}
	}

	/**
	 * Applies the same register handling as onCommandResult, restricted to the register command.
	 */
	@Override
	public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
		Log.v(AppController.TAG, "onReceiveRegisterResult is called. " + message.toString());
		String command = message.getCommand();
		List<String> arguments = message.getCommandArguments();
		String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
		String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
		if ("register".equals(command)) {
			if (message.getResultCode() == 0L) {
				mRegId = cmdArg1;
			}
		}

		if(!CommonUtil.isEmpty(mRegId)) {
			setUploadRegId(mRegId);
		}
	}

	public static class DemoHandler extends Handler {
		private Context context;

		public DemoHandler(Context context) {
			this.context = context;
		}

		@Override
		public void handleMessage(Message msg) {

        }
	}


	/**
	 * Thin wrapper that forwards the id to CommonUtil.setRegId.
	 */
	private void setUploadRegId(final String regid) {
		CommonUtil.setRegId(regid);
	}

	/**
	 * Formats the current time as month-day and hour:minute:second, e.g. 03-05 02:07:09, where hh
	 * gives a 12-hour clock.
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getSimpleDate() {
		SimpleDateFormat format = new SimpleDateFormat("MM-dd hh:mm:ss");
		return format.format(new Date());
	}
}
