// The host's part: the README's start command runs this. It starts the stand-in server, launches the app
// from the manifest's launcher under Robolectric (which stands in for Android) and prints what the screen
// shows. With -Dstart.mobile=<mobile> it then logs in on the login screen and prints the next screen.
package com.lormerel.host;

import android.app.Activity;

import com.lormerel.AppTestRunner;
import com.lormerel.activity.LogInActivity;
import com.lormerel.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class AppLauncher {

	@Test
	public void launch() {
		StandInServer server = StandInServer.shared();
		Activity screen = Host.launch();
		System.out.println("=== " + Host.screen(screen));
		String mobile = System.getProperty("start.mobile");
		if (mobile != null && screen instanceof LogInActivity) {
			screen = Host.logIn(screen, mobile, server);
			System.out.println("=== " + Host.screen(screen));
		}
	}
}
