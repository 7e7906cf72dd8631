/*
 * Exercises MainActivity under Robolectric with a freshly set-up activity and its WebView for each
 * test. The tests cover the server on loopback port 9943 and the first page loaded, then the back
 * key's order of handling: a stacked window first, then history, then staying on the login page.
 * The last test checks that the server stops on destroy.
 */
package ge.ailifege.mem.aphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.WebView;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import xos.android.AndroidUtil;
import xos.android.view.WebChromeClientXOS;
import xos.android.view.WebViewXOS;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private static final String PAGES = "XOSR/AiLifeGEMemMobile/ui/ver1/";
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private WebViewXOS webView;

	@Before
	public void setUp() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		webView = activity.findViewById(R.id.webContext);
	}

	@After
	public void tearDown() {
		// Skips teardown when the test has already destroyed the activity, as onDestroyStopsServer
		// does.
		if (!activity.isDestroyed()) {
			controller.pause().stop().destroy();
		}
	}

	@Test
	public void startsServerAndLoadsLoginPageWithoutCachedLogin() throws Exception {
		assertTrue(AndroidUtil.isHttpServer());
		try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), 9943)) {
			assertTrue(socket.isConnected());
		}
		// The URL prefix and separator are stripped literals: only the port and the page path remain.
		assertEquals("9943" + PAGES + "Login.htm", shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void backKeyRemovesStackedViewThenGoesBackThenStaysOnLoginPage() {
		WebChromeClientXOS client = activity.getWebChromeClient();
		// onCreateWindow expects a Message whose obj is a WebViewTransport, the form in which
		// Android hands a new window to a WebChromeClient. The main-looper handler gives the
		// message a target.
		Message msg = Message.obtain(new Handler(Looper.getMainLooper()));
		msg.obj = webView.new WebViewTransport();
		assertTrue(client.onCreateWindow(webView, false, true, msg));
		WebView stacked = client.getTopView();
		assertNotSame(webView, stacked);

		// The first back press only removes the stacked view, so goBack is never called on the
		// main WebView.
		assertTrue(pressBack());
		assertSame(webView, client.getTopView());
		assertEquals(0, shadowOf(webView).getGoBackInvocations());

		// Pages the user went through (Robolectric's WebView keeps history only as pushed).
		shadowOf(webView).pushEntryToHistory("9943" + PAGES + "Feedback.htm");
		shadowOf(webView).pushEntryToHistory("9943" + PAGES + "Login.htm");
		assertTrue(webView.canGoBack());
		// With Login.htm as the current entry, back is consumed without calling goBack, so the
		// login page stays.
		assertTrue(pressBack());
		assertEquals(0, shadowOf(webView).getGoBackInvocations());
		assertEquals("9943" + PAGES + "Login.htm", webView.getUrl());

		shadowOf(webView).pushEntryToHistory("9943" + PAGES + "Feedback.htm");
		// From Feedback.htm, exactly one goBack is made, landing on Login.htm, and the activity
		// does not start finishing.
		assertTrue(pressBack());
		assertEquals(1, shadowOf(webView).getGoBackInvocations());
		assertEquals("9943" + PAGES + "Login.htm", webView.getUrl());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void onDestroyStopsServer() throws Exception {
		controller.pause().stop().destroy();
		assertFalse(AndroidUtil.isHttpServer());
		// Binding the same port succeeds only if the server has released it.
		try (ServerSocket socket = new ServerSocket(9943, 1, InetAddress.getLoopbackAddress())) {
			assertEquals(9943, socket.getLocalPort());
		}
	}

	private boolean pressBack() {
		return activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}
}
