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
			java.lang.reflect.Field last = com.lormerel.tools.CommonUtil.class.getDeclaredField("lastClickTime");
			last.setAccessible(true);
			last.setLong(null, 0L);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		com.lormerel.tools.ConstServer.ISDEBUG_LOGOUT = false;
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
		org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(2));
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
