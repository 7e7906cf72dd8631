/*
 * Runs a NanoHTTPD-style server bound to the loopback address and keeps a registry of servers by
 * port. startHttpServer and stopHttpServer are synchronized, so start and stop calls on the same
 * port never overlap. For each request, serve builds a SessionContext and hands the URI and
 * context to XOSWebServer.route, the same router the desktop server uses. The handler writes into
 * that context's memory buffer and header map, and serve then turns the buffer into the server's
 * Response. Cookies and server-side paths are not supported here.
 */
package xos.http;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.Cookie;

import xos.lang.StringCollection;
import xos.net.service.HttpServer;

/**
 * 嵌入式 HTTP 服务(Android)：每个请求经 RequestRouter 处理
 */
public class XOSEmbedNanoHttpServer extends HttpServer
{
	/**
	 * Port-to-server registry. It is read and changed only inside the two synchronized static
	 * methods.
	 */
	private static final Map<Integer, XOSEmbedNanoHttpServer> servers = new LinkedHashMap<Integer, XOSEmbedNanoHttpServer>();

	private final int port;

	private XOSEmbedNanoHttpServer(int port)
	{
		// 只服务本机的 WebView
		super("127.0.0.1", port);
		this.port = port;
	}

	public static synchronized boolean startHttpServer(int port, int timeout)
	{
		// A live server already on this port counts as started, so repeated calls are harmless.
		XOSEmbedNanoHttpServer server = servers.get(port);
		if (server != null && server.isAlive()) {
			return true;
		}
		server = new XOSEmbedNanoHttpServer(port);
		try {
			// The server is registered only after start succeeds, so a failed start leaves the old
			// entry, if any, untouched. It then returns false with the error printed.
			server.start(timeout);
			servers.put(port, server);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public static synchronized boolean stopHttpServer(int port)
	{
		// Removing before stopping means a stopped server is never found again. Returns false when
		// nothing was registered on the port.
		XOSEmbedNanoHttpServer server = servers.remove(port);
		if (server != null) {
			server.stop();
			return true;
		}
		return false;
	}

	@Override
	public Response serve(IHTTPSession session)
	{
		// A fresh context per request keeps buffers and headers from leaking between requests.
		SessionContext context = new SessionContext(session, port);
		try {
			// A RuntimeException from routing is printed, and whatever the handler wrote before
			// the failure is still returned.
			XOSWebServer.route(session.getUri(), context);
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		return context.toResponse();
	}

	/** 嵌入式服务一个请求的 HttpContext */
	static class SessionContext extends HttpContext
	{
		/**
		 * Response state is collected in memory: the headers, the body buffer, the content type,
		 * the encoding and the redirect flag. toResponse reads it once the route has finished.
		 */
		private final IHTTPSession session;
		private final int port;
		private final Map<String, String> responseHeaders = new LinkedHashMap<String, String>();
		private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		private String contentType = "";
		private String encoding = "UTF-8";
		private boolean redirected = false;

		SessionContext(IHTTPSession session, int port)
		{
			this.session = session;
			this.port = port;
		}

		/**
		 * Status 302 is set only after redirect; headers are added in the order they were first
		 * set, and the whole buffer becomes the body.
		 */
		Response toResponse()
		{
			Response response = new Response("");
			if (redirected) {
				response.setStatus(302);
			}
			response.setMimeType(contentType);
			for (Map.Entry<String, String> h : responseHeaders.entrySet()) {
				response.addHeader(h.getKey(), h.getValue());
			}
			response.setData(new ByteArrayInputStream(buffer.toByteArray()));
			return response;
		}

		@Override
		public String getRequestParam(String strKey) {
			// Linear scan that ignores case; when two keys differ only in case, the first in the
			// map's iteration order wins.
			for (Map.Entry<String, String> e : session.getParms().entrySet()) {
				if (e.getKey().equalsIgnoreCase(strKey)) {
					return e.getValue();
				}
			}
			return null;
		}

		@Override
		public URL getUrl() {
			try {
				String query = session.getQueryParameterString();
				// Rebuilt from the Host header, the URI and the query string with an http scheme;
				// any exception returns null.
				return new URL("http://" + session.getHeaders().get("host") + session.getUri() + (query != null ? "?" + query : ""));
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		public String getRealPath(String strPath) {
			// No file system mapping exists here, so the path comes back unchanged.
			return strPath;
		}

		@Override
		public InputStream getRequestStream() {
			return session.getInputStream();
		}

		@Override
		public String getRequestMethod() {
			return session.getMethod();
		}

		@Override
		public StringCollection getRequestParamNames() {
			StringCollection result = new StringCollection();
			result.addAll(session.getParms().keySet());
			return result;
		}

		@Override
		public String getRequestHeader(String strName) {
			// Lowercases the name to match the lowercase keys this class reads, such as host and
			// content-type.
			return session.getHeaders().get(strName.toLowerCase());
		}

		@Override
		public StringCollection getRequestHeaderNames() {
			StringCollection result = new StringCollection();
			result.addAll(session.getHeaders().keySet());
			return result;
		}

		@Override
		public String getLocalName() {
			return "localhost";
		}

		@Override
		public String getServerName() {
			return "localhost";
		}

		@Override
		public int getServerPort() {
			return port;
		}

		@Override
		public String getLocalAddr() {
			return "127.0.0.1";
		}

		@Override
		public String getRemoteHost() {
			return session.getHeaders().get("remote-addr");
		}

		@Override
		public int getRemotePort() {
			try {
				// A missing or non-numeric header gives 0, because parseInt throws
				// NumberFormatException on null as well.
				return Integer.parseInt(session.getHeaders().get("remote-port"));
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		@Override
		public String getRemoteUser() {
			return "";
		}

		@Override
		public String getSessionID() {
			// 本机单用户(WebView)，整个服务一个会话
			return "nano-" + port;
		}

		@Override
		public String getProtocol() {
			return "HTTP/1.1";
		}

		@Override
		public String getRequestContentType() {
			return session.getHeaders().get("content-type");
		}

		@Override
		public String getRequestEncoding() {
			return "UTF-8";
		}

		@Override
		public int getLocalPort() {
			return port;
		}

		@Override
		public String getResponseEncoding() {
			return encoding;
		}

		@Override
		public String getResponseContentType() {
			return contentType;
		}

		@Override
		public String getResponseHeader(String strName) {
			return responseHeaders.get(strName);
		}

		@Override
		public StringCollection getResponseHeaderNames() {
			StringCollection result = new StringCollection();
			result.addAll(responseHeaders.keySet());
			return result;
		}

		@Override
		public void setResponseEncoding(String strEncoding) {
			encoding = strEncoding;
		}

		@Override
		public void setResponseContentType(String strContentType) {
			contentType = strContentType;
		}

		@Override
		public void setResponseExpires(long lMinutes) {
			// Expressed as Cache-Control in seconds: 30 minutes becomes max-age=1800. A later call
			// replaces the earlier value.
			responseHeaders.put("Cache-Control", "max-age=" + (lMinutes * 60));
		}

		@Override
		public void setResponseHeader(String strName, String strValue) {
			// Keys match exactly, so the same name in a different case adds a second header.
			responseHeaders.put(strName, strValue);
		}

		@Override
		public void write(byte[] data, int iOffset, int iCount) {
			buffer.write(data, iOffset, iCount);
		}

		@Override
		public void write(String strValue) {
			try {
				// An unsupported encoding is printed and nothing is appended to the body.
				buffer.write(strValue.getBytes(encoding));
			} catch (java.io.IOException e) {
				e.printStackTrace();
			}
		}

		@Override
		public boolean redirect(String strURL) {
			// The Location header together with the flag makes toResponse send status 302.
			// Anything written to the body is still sent.
			responseHeaders.put("Location", strURL);
			redirected = true;
			return true;
		}

		@Override
		public void complete() {
		}

		@Override
		public String getSitePath() {
			// The site is always mounted at the root here.
			return "/";
		}

		@Override
		public Cookie getCookie(String strName) {
			// Cookies are not supported here: lookups always return null and setCookie discards
			// its argument.
			return null;
		}

		@Override
		public void setCookie(Cookie cookie) {
		}
	}
}
