/*
 * Runs the app once under Robolectric. It sets up MainActivity, reports whether the local HTTP
 * server is up and which URL the WebView loaded, can keep the app running for a while, then
 * destroys the activity and reports the server state again.
 */
package ge.ailifege.mem.aphone;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import xos.android.AndroidUtil;
import xos.android.view.WebViewXOS;

/**
 * Starts the app under Robolectric, its Android host: launches MainActivity as the launcher
 * would, prints what its WebView loaded, then closes the activity as Android would.
 * Not part of the test suite; run it with
 * mvn -q test -Dtest=MainActivityStart -Dsurefire.failIfNoSpecifiedTests=false
 * (-Dapp.seconds=N keeps the app and its local server on 127.0.0.1:9943 up for N seconds).
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityStart {
	@Test
	public void start() throws InterruptedException {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		WebViewXOS webView = activity.findViewById(R.id.webContext);
		System.out.println("MainActivity started, local HTTP server running: " + AndroidUtil.isHttpServer());
		System.out.println("WebView loaded: " + shadowOf(webView).getLastLoadedUrl());
		// Long.getLong reads the app.seconds system property and uses 0 when it is absent, so by
		// default the activity is torn down at once.
		Thread.sleep(1000L * Long.getLong("app.seconds", 0L));
		controller.pause().stop().destroy();
		System.out.println("MainActivity destroyed, local HTTP server running: " + AndroidUtil.isHttpServer());
	}
}
