/*
 * Holds the notification and navigation helpers for push handling. BackgoundEnterDispach maps a
 * push type to an Intent for the screen to open, sending users without an access token to login
 * first. showNullNotification posts an icon-only notification with sound, vibration or both.
 */
package com.lormerel.mipushdemo;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.lormerel.AppController;
import com.lormerel.Data;
import com.lormerel.R;
import com.lormerel.activity.AboutMeActivity;
import com.lormerel.activity.ConsumHistoryActivity;
import com.lormerel.activity.EpayHistoryActivity;
import com.lormerel.activity.LogInActivity;
import com.lormerel.activity.NewDriverActivity;
import com.lormerel.tools.CommonUtil;

import java.util.Random;

public class ShowNotification {

	public static int NotifiId = 10000;
	/**
	 * Posts a notification with only an icon and the chosen defaults: 0 gives sound, 1 vibration,
	 * 2 both, and any other type none. It returns the id the notification was posted under.
	 */
	public static int showNullNotification(int type, Context context) {

		NotificationManager mgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification nt = new Notification();
		nt.icon = R.drawable.ic_launcher;

		switch (type) {
			case 0://只有声音
				nt.defaults = Notification.DEFAULT_SOUND;
				break;
			case 1://只有震动
				nt.defaults = Notification.DEFAULT_VIBRATE;
				break;
			case 2://声音+震动
				nt.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
				break;
			default:
				break;
		}
		// The id is random in [0, Integer.MAX_VALUE) from a Random seeded by the clock, so two
		// calls in the same millisecond get the same seed and id, and the second replaces the
		// first.
		int soundId = new Random(System.currentTimeMillis()).nextInt(Integer.MAX_VALUE);
		mgr.notify(soundId, nt);
		return soundId;
	}


	/**
	 * The login check comes first: an empty access token returns the LogInActivity intent whatever
	 * the type. Otherwise recharge, consume, siji_man and system each map to one helper, and any
	 * unlisted type returns null.
	 */
	public static Intent BackgoundEnterDispach(Context context, String type, String extra) {

		String access_token = Data.getUserData().getAccess_token();
		if(CommonUtil.isEmpty(access_token)) {
			// 未登录，登录用户
			return new Intent(AppController.getInstance(), LogInActivity.class);
		}

		// 跳转
		Intent intent = null;
		// type is never null here because the receiver passes optString results, which are an
		// empty string when the key is missing.
		if(type.equals("recharge")) {
			intent = EnterNotifiMain(context);
		}else if(type.equals("consume")) {
			intent = EnterSession(context);
		}else if(type.equals("siji_man")) {
			intent = EnterProgram(context);
		}else if(type.equals("siji_apply")) {
			intent = EnterPosts(context);
		}else if(type.equals("system")) {
			intent = EnterMain(context, extra);
		}
		return intent;
	}

	/**
	 * Opens AboutMeActivity with data set to 7 and the push extra passed as url.
	 */
	public static Intent EnterMain(Context context, String str) {
		Intent intent = new Intent(context, AboutMeActivity.class);
		intent.putExtra("data", 7);
		intent.putExtra("url", str);
		return intent;
	}

	public static Intent EnterNotifiMain(Context context) {
		// 账单界面
		Intent intent = new Intent(context, EpayHistoryActivity.class);
		return intent;
	}

	public static Intent EnterSession(Context context) {
		// 消费信息界面
		Intent intent = new Intent(context, ConsumHistoryActivity.class);
		return intent;
	}

	public static Intent EnterPosts(Context context) {
		Intent intent = null;
		return intent;
	}

	public static Intent EnterProgram(Context context) {
		// 申请报到界面
		Intent intent = new Intent(context, NewDriverActivity.class);
		return intent;
	}
}
