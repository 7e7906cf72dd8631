/*
 * Runs the desktop site server on the JDK's built-in HttpServer. main points app info at the site
 * folder, then starts listening and loads plugins. Every request goes to handle, which wraps the
 * exchange in an HttpExchangeContext and calls route. route splits the path into a RouteType and a
 * plugin path for RequestRouter. The embedded Android server reuses route, so both hosts resolve
 * URLs the same way.
 */
package xos.http;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import xos.Util;
import xos.domain.Domain;

/**
 * 桌面/建站主程序：java xos.http.XOSWebServer <端口> <站点目录>
 */
public class XOSWebServer
{
	public static void main(String[] args) throws IOException
	{
		// args[0] must hold the port; the site folder defaults to the current directory.
		int port = Integer.parseInt(args[0]);
		String sitePath = new File(args.length > 1 ? args[1] : ".").getAbsolutePath();
		Util.initAppInfoPath(sitePath);
		start(new InetSocketAddress(port));
		System.out.println("XOS serving " + sitePath + " on port " + port);
		// Plugins load after the server is already listening; a failure is only reported, so the
		// server keeps running without them.
		try {
			Domain.initPlugins();
		} catch (RuntimeException e) {
			System.err.println("Plugins not loaded: " + e);
		}
	}

	static HttpServer start(InetSocketAddress address) throws IOException
	{
		// A backlog of 0 lets the system choose its default queue length.
		HttpServer server = HttpServer.create(address, 0);
		server.createContext("/", XOSWebServer::handle);
		server.start();
		return server;
	}

	private static void handle(HttpExchange exchange)
	{
		HttpExchangeContext context = null;
		try {
			context = new HttpExchangeContext(exchange);
			route(exchange.getRequestURI().getPath(), context);
		} catch (RuntimeException e) {
			e.printStackTrace();
		} finally {
			if (context != null) {
				context.complete();
			} else {
				try {
					exchange.sendResponseHeaders(500, -1);
				} catch (IOException e) {
				}
				exchange.close();
			}
		}
	}

	/**
	 * URL的第一段为路由类型(xos_ix、xos_i、xos_r、xos、appstore、appdev，不分大小写)，
	 * 其后到文件名之前的部分(插件名/路径/)交给 RequestRouter
	 */
	static void route(String urlPath, HttpContext context)
	{
		// For example, /xos_r/shop/img/a.png gives prefix xos_r, which is type XOS_R, and path
		// shop/img/. A path with no slash after its first segment stays None with an empty path.
		// An unknown prefix gives None but still keeps the folder path.
		String p = urlPath.startsWith("/") ? urlPath.substring(1) : urlPath;
		RouteType type = RouteType.None;
		String path = "";
		int s = p.indexOf('/');
		if (s > 0) {
			String prefix = p.substring(0, s);
			for (RouteType t : RouteType.values()) {
				if (t != RouteType.None && t.name().equalsIgnoreCase(prefix)) {
					type = t;
				}
			}
			String rest = p.substring(s + 1);
			path = rest.substring(0, rest.lastIndexOf('/') + 1);
		}
		new RequestRouter(type, path, context).run();
	}
}
