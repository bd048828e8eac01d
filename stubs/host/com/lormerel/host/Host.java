// The host's part: what Android does around the app (start the launcher, start each screen the app asks
// for, run the main looper), done here by Robolectric; and a reader that prints what a screen shows.
package com.lormerel.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lormerel.R;
import com.lormerel.server.StandInServer;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public final class Host {

	private Host() {
	}

	/** Starts the manifest's launcher, as Android does, and every screen it hands on to. */
	public static Activity launch() {
		newProcess();
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		return follow(start(launcher));
	}

	/**
	 * Android starts an app in a new process, with its static fields fresh; under Robolectric the
	 * classes stay loaded from test to test, with a clock that starts anew. Resets the statics a
	 * run of the app depends on.
	 */
	private static void newProcess() {
		try {
			set(com.lormerel.tools.CommonUtil.class, "lastClickTime", 0L);
			// a queue whose answers went to a looper that is gone would hold back later requests
			Object queue = get(com.lormerel.AppController.class, "mRequestQueue");
			if (queue != null) {
				((com.android.volley.RequestQueue) queue).stop();
			}
			set(com.lormerel.AppController.class, "mRequestQueue", null);
			set(com.lormerel.module.gasstation.db.GasStationManager.class, "dbManager", null);
			set(com.lormerel.module.gasstation.db.GasStationSQLiteOpenHelper.class, "instance", null);
			((java.util.List<?>) get(com.lormerel.common.BasicActivity.class, "activities")).clear();
			// FileProvider keeps the storage root of the first run; each run here has its own storage
			((java.util.Map<?, ?>) get(android.support.v4.content.FileProvider.class, "sCache")).clear();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		com.lormerel.tools.ConstServer.ISDEBUG_LOGOUT = false;
		com.lormerel.activity.ConsumptionActivity.isPaySuccess = false;
		com.lormerel.activity.KamoPayActivity.isPaySuccess = false;
		com.amap.api.navi.AMapNavi.getInstance(null).destroy();
		// a device with its storage mounted
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
	}

	private static Object get(Class<?> type, String name) throws ReflectiveOperationException {
		java.lang.reflect.Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(null);
	}

	private static void set(Class<?> type, String name, Object value) throws ReflectiveOperationException {
		java.lang.reflect.Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/**
	 * The end of a run: the app's countdown timers (real-time threads that post to the main looper)
	 * and its event subscriptions would otherwise reach into the next test; answers on their way land.
	 */
	public static void end() {
		try {
			for (Object activity : (java.util.List<?>) get(com.lormerel.common.BasicActivity.class, "activities")) {
				for (Class<?> type = activity.getClass(); type != null; type = type.getSuperclass()) {
					for (java.lang.reflect.Field field : type.getDeclaredFields()) {
						if (field.getType() == java.util.Timer.class) {
							field.setAccessible(true);
							java.util.Timer timer = (java.util.Timer) field.get(activity);
							if (timer != null) {
								timer.cancel();
							}
						}
					}
				}
				if (org.greenrobot.eventbus.EventBus.getDefault().isRegistered(activity)) {
					org.greenrobot.eventbus.EventBus.getDefault().unregister(activity);
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		// image loads still running would post their display to the next test's looper
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().stop();
		settle();
	}

	/** Lets the answers still on their way land before a test ends, not in the next test's start. */
	private static void settle() {
		try {
			Object queue = get(com.lormerel.AppController.class, "mRequestQueue");
			if (queue == null) {
				return;
			}
			java.lang.reflect.Field current = com.android.volley.RequestQueue.class.getDeclaredField("mCurrentRequests");
			current.setAccessible(true);
			java.util.Set<?> pending = (java.util.Set<?>) current.get(queue);
			for (int i = 0; i < 300 && !pending.isEmpty(); i++) {
				idle();
				Thread.sleep(10);
			}
			idle();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Creates, starts and resumes the screen the intent names. */
	public static Activity start(Intent intent) {
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			Activity activity = Robolectric.buildActivity(type, intent).setup().get();
			idle();
			return activity;
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Starts each screen that was asked for since the last call, oldest first; returns the newest (or from). */
	public static Activity follow(Activity from) {
		Activity current = from;
		java.util.LinkedList<Intent> pending = new java.util.LinkedList<Intent>();
		while (true) {
			Intent next;
			while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				pending.addFirst(next);
			}
			if (pending.isEmpty()) {
				return current;
			}
			current = start(pending.removeFirst());
		}
	}

	/** Runs what is due on the main looper. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (network answers arrive from other threads). */
	public static void idleUntil(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 20000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out waiting");
				}
				idle();
				Thread.sleep(10);
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Logs in on the login screen as a person does: the mobile, "get code", the code the SMS
	 * gateway stand-in sent, "log in". Returns the screen the app opens then.
	 */
	public static Activity logIn(Activity login, final String mobile, final StandInServer server) {
		try {
			// the login button refuses a second tap within 500 ms (CommonUtil.isFastDoubleClick, real time)
			Thread.sleep(600);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
		((EditText) login.findViewById(R.id.login_edit_phone)).setText(mobile);
		login.findViewById(R.id.login_getvcode).performClick();
		idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return server.lastSmsCode(mobile) != null;
			}
		});
		idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !com.lormerel.AppController.getInstance().getCaptcha_token().isEmpty();
			}
		});
		((EditText) login.findViewById(R.id.login_edit_vcode)).setText(server.lastSmsCode(mobile));
		login.findViewById(R.id.login_button).performClick();
		idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
			}
		});
		return follow(login);
	}

	/** The screen's class and each visible text, hint and label, one a line. */
	public static String screen(Activity activity) {
		StringBuilder out = new StringBuilder(activity.getClass().getSimpleName()).append('\n');
		describe(activity.getWindow().getDecorView(), out);
		return out.toString();
	}

	private static void describe(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			CharSequence shown = text.getText();
			if (shown.length() > 0) {
				out.append("  ").append(shown).append('\n');
			} else if (view instanceof EditText && text.getHint() != null) {
				out.append("  [").append(text.getHint()).append("]\n");
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				describe(group.getChildAt(i), out);
			}
		}
	}
}
