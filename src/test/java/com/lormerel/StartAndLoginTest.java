/*
 * Drives the app from its launch intent through login against StandInServer, and checks where each
 * kind of start lands: the login screen without a token, the driver or owner frame after login,
 * and the screen a restart opens. A restart is simulated by calling the application's onCreate
 * again and then starting the launch intent, optionally with extras as a clicked push message
 * carries them. The server is reset before each test and Host.end runs after each one, so accounts
 * and codes from earlier tests do not reach later ones.
 */
package com.lormerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.lormerel.activity.EpayHistoryActivity;
import com.lormerel.activity.FrameworkActivity;
import com.lormerel.activity.FrameworkOwnerActivity;
import com.lormerel.activity.LogInActivity;
import com.lormerel.activity.NewNavigtionActivity;
import com.lormerel.db.Dao;
import com.lormerel.host.Host;
import com.lormerel.server.StandInServer;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Start and login, from the launcher against the stand-in server. */
@RunWith(AppTestRunner.class)
public class StartAndLoginTest {

	/**
	 * The reset in freshServer clears what earlier tests stored on this instance.
	 */
	private final StandInServer server = StandInServer.shared();

	@Before
	public void freshServer() {
		server.reset();
	}

	/**
	 * Builds the package's own launch intent, as the launcher would, adds any extras, starts it
	 * and follows it to the activity it forwards to. A null argument means a plain start.
	 */
	private static Activity restart(Intent extras) {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		if (extras != null) {
			launcher.putExtras(extras);
		}
		return Host.follow(Host.start(launcher));
	}

	@After
	public void endRun() {
		Host.end();
	}

	@Test
	public void withoutATokenTheLoginScreenOpens() {
		assertTrue(Host.launch() instanceof LogInActivity);
	}

	@Test
	public void aDriverLogsInAndARestartOpensTheNavigationPage() {
		Activity frame = Host.logIn(Host.launch(), "13800000001", server);
		assertTrue(frame instanceof FrameworkActivity);
		// Login must store exactly the token the server issued for this mobile, under uid 10001 in
		// the token table.
		assertEquals(server.tokenFor("13800000001"), Dao.getBannerDao().getById("10001").getToken());
		// a new process: the application starts again, with a location fix, then the launcher
		System.setProperty("amap.location.lat", "34.248");
		System.setProperty("amap.location.lng", "109.006");
		// The properties are cleared in finally because system properties are global to the JVM,
		// and a leftover fix would reach later tests even if an assertion failed.
		try {
			RuntimeEnvironment.getApplication().onCreate();
			assertTrue(restart(null) instanceof NewNavigtionActivity);
			// The location reaches the server only after the navigation page opens, so the test
			// idles until the account holds it before reading lat.
			Host.idleUntil(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return server.account("13800000001").has("location");
				}
			});
		} finally {
			System.clearProperty("amap.location.lat");
			System.clearProperty("amap.location.lng");
		}
		assertEquals("34.248", server.account("13800000001").getAsJsonObject("location").get("lat").getAsString());
	}

	@Test
	public void anOwnerLogsInToTheOwnerFrameAndStaysThereOnRestart() {
		assertTrue(Host.logIn(Host.launch(), "13800000003", server) instanceof FrameworkOwnerActivity);
		assertTrue(restart(null) instanceof FrameworkOwnerActivity);
	}

	@Test
	public void aClickedPushMessageOpensItsScreenAfterTheStart() {
		Host.logIn(Host.launch(), "13800000001", server);
		// Push extras with type "recharge" and an empty url must lead the restarted app to
		// EpayHistoryActivity.
		Intent push = new Intent().putExtra("type", "recharge").putExtra("url", "");
		// a new process: the application starts again before the launcher
		RuntimeEnvironment.getApplication().onCreate();
		assertTrue(restart(push) instanceof EpayHistoryActivity);
	}

	@Test
	public void aBadMobileIsRefusedBeforeAnyRequest() {
		Activity login = Host.launch();
		((EditText) login.findViewById(R.id.login_edit_phone)).setText("12345");
		login.findViewById(R.id.login_getvcode).performClick();
		Host.idle();
		assertEquals(login.getString(R.string.err_phone_format), ShadowToast.getTextOfLatestToast());
		// No SMS code is recorded for the number, which shows the format check stopped it before
		// any request.
		assertNull(server.lastSmsCode("12345"));
	}

	@Test
	public void aWrongCodeShowsTheServersMessage() {
		final Activity login = Host.launch();
		((EditText) login.findViewById(R.id.login_edit_phone)).setText("13800000001");
		login.findViewById(R.id.login_getvcode).performClick();
		// A non-empty captcha token means the code request was answered, so the login can go on.
		Host.idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !AppController.getInstance().getCaptcha_token().isEmpty();
			}
		});
		// Picks a code that surely differs from the one sent. If the server sent 000000 it types
		// 111111, otherwise 000000.
		String wrong = "000000".equals(server.lastSmsCode("13800000001")) ? "111111" : "000000";
		((EditText) login.findViewById(R.id.login_edit_vcode)).setText(wrong);
		login.findViewById(R.id.login_button).performClick();
		Host.idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "验证码错误".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// After the failed code the login activity must still be open and not finishing.
		assertTrue(login instanceof LogInActivity && !login.isFinishing());
	}
}
