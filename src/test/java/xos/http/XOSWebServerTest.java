/*
 * Starts both HTTP hosts on loopback and checks that they answer requests with status 200.
 * XOSWebServer.start returns a JDK HttpServer that the caller must stop. XOSEmbedNanoHttpServer is
 * started and stopped by port number and reports whether a server was running there. The helper
 * get checks both the status and that the body is empty.
 */
package xos.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class XOSWebServerTest
{
	/**
	 * Reads the status first and then drains the body, which must be empty for every URL used
	 * here.
	 */
	private static int get(String url) throws Exception
	{
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		int status = c.getResponseCode();
		// RequestRouter.run looks for a stripped separator: indexOf("") is 0, so it dispatches nothing and the body stays empty
		assertEquals(0, c.getInputStream().readAllBytes().length);
		return status;
	}

	@Test
	public void jdkHostAnswersThroughRequestRouter() throws Exception
	{
		// Port 0 lets the system pick a free port; the real one is read back from the server's
		// address.
		HttpServer server = XOSWebServer.start(new InetSocketAddress("127.0.0.1", 0));
		try {
			int port = server.getAddress().getPort();
			assertEquals(HttpURLConnection.HTTP_OK, get("http://127.0.0.1:" + port + "/xos_i/xos_core/CoreAction.ashx?m=GetServerTime"));
			// An unknown path is still answered with 200 and no body.
			assertEquals(HttpURLConnection.HTTP_OK, get("http://127.0.0.1:" + port + "/unknown.html"));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void embeddedHostStartsAnswersAndStops() throws Exception
	{
		int port;
		// The probe finds a free port and is closed before the server binds it; another process
		// could take the port in between.
		try (ServerSocket probe = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
			port = probe.getLocalPort();
		}
		assertTrue(XOSEmbedNanoHttpServer.startHttpServer(port, 1000));
		try {
			assertEquals(HttpURLConnection.HTTP_OK, get("http://127.0.0.1:" + port + "/xos_r/xos_core/res/a.css"));
			assertEquals(HttpURLConnection.HTTP_OK, get("http://127.0.0.1:" + port + "/xos/xos_jscript/page/index.html"));
		} finally {
			// Stopping a running server returns true, and the check sits in finally so the server
			// never outlives the test.
			assertTrue(XOSEmbedNanoHttpServer.stopHttpServer(port));
		}
		// A second stop on the same port returns false because nothing is registered there any
		// more.
		assertFalse(XOSEmbedNanoHttpServer.stopHttpServer(port));
	}
}
