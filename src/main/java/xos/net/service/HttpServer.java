/*
 * Serves HTTP/1.1 over plain sockets. start() binds a ServerSocket and runs a ConnectionAcceptor
 * on a daemon thread. Each HTTPSession.execute() call reads one request from a connection, passes
 * it to the subclass's serve(), and writes the Response back. The session parses the request line,
 * headers and query string into maps, and exposes the body as a stream capped at Content-Length.
 * Any unread body is drained before answering, so the next request on a kept-alive connection
 * starts at its request line. Open sockets are tracked in a set guarded by the server's monitor,
 * so stop() can close them all.
 */
package xos.net.service;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * 嵌入式 HTTP 服务(NanoHTTPD 风格)：ConnectionAcceptor 接受连接，
 * HttpConnectionTask 在每个连接上循环执行 HTTPSession，子类实现 serve。
 */
public abstract class HttpServer
{
	/** 异步执行器 */
	public interface AsyncRunner
	{
		void exec(Runnable code);
	}

	/** 临时文件管理器 */
	public interface TempFileManager
	{
		void clear();
	}

	/** 临时文件管理器工厂 */
	public interface TempFileManagerFactory
	{
		TempFileManager create();
	}

	/** 默认的临时文件管理器：请求体以流读取，不建临时文件 */
	public static class DefaultTempFileManager implements TempFileManager
	{
		public void clear()
		{
		}
	}

	/** 请求会话 */
	public interface IHTTPSession
	{
		String getMethod();

		String getUri();

		String getQueryParameterString();

		Map<String, String> getParms();

		Map<String, String> getHeaders();

		InputStream getInputStream();
	}

	/** 应答 */
	public static class Response
	{
		private int status = 200;
		private String mimeType = "text/html";
		private InputStream data = null;
		private final Map<String, String> headers = new LinkedHashMap<String, String>();

		public Response(String msg)
		{
			setData(new java.io.ByteArrayInputStream(msg.getBytes(StandardCharsets.UTF_8)));
		}

		public void setData(InputStream data)
		{
			this.data = data;
		}

		public void setStatus(int status)
		{
			this.status = status;
		}

		public void setMimeType(String mimeType)
		{
			this.mimeType = mimeType;
		}

		public void addHeader(String name, String value)
		{
			headers.put(name, value);
		}

		/**
		 * The whole body is buffered in memory first, because Content-Length must be written
		 * before it. The status text is "OK" only for 200 and "Error" for every other code.
		 */
		void send(OutputStream out, boolean keepAlive) throws IOException
		{
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			if (data != null) {
				byte[] buf = new byte[8192];
				int n;
				while ((n = data.read(buf)) > 0) {
					body.write(buf, 0, n);
				}
			}
			StringBuilder sb = new StringBuilder();
			sb.append("HTTP/1.1 ").append(status).append(status == 200 ? " OK" : " Error").append("\r\n");
			// An explicit Content-Type header wins over mimeType; header names here are matched
			// case-sensitively.
			if (mimeType != null && !mimeType.isEmpty() && !headers.containsKey("Content-Type")) {
				sb.append("Content-Type: ").append(mimeType).append("\r\n");
			}
			for (Map.Entry<String, String> h : headers.entrySet()) {
				sb.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
			}
			sb.append("Content-Length: ").append(body.size()).append("\r\n");
			sb.append("Connection: ").append(keepAlive ? "keep-alive" : "close").append("\r\n\r\n");
			// Headers are written as ISO-8859-1 bytes, one byte per char.
			out.write(sb.toString().getBytes(StandardCharsets.ISO_8859_1));
			body.writeTo(out);
			out.flush();
		}
	}

	/** 单个连接上的 HTTP 会话 */
	public class HTTPSession implements IHTTPSession
	{
		private final TempFileManager tempFileManager;
		private final InputStream inputStream;
		private final OutputStream outputStream;
		private final Socket socket;
		private String method = null;
		private String uri = null;
		private String queryString = null;
		private Map<String, String> parms = new LinkedHashMap<String, String>();
		private Map<String, String> headers = new LinkedHashMap<String, String>();
		private InputStream bodyStream = null;

		HTTPSession(TempFileManager tempFileManager, InputStream inputStream, OutputStream outputStream, Socket socket)
		{
			this.tempFileManager = tempFileManager;
			this.inputStream = new BufferedInputStream(inputStream, 8192);
			this.outputStream = outputStream;
			this.socket = socket;
		}

		/**
		 * Reads bytes up to '\n', dropping every '\r'. Returns null only when the stream ends
		 * before any byte; a last line without '\n' is still returned.
		 */
		private String readLine() throws IOException
		{
			ByteArrayOutputStream line = new ByteArrayOutputStream();
			int b;
			while ((b = inputStream.read()) >= 0) {
				if (b == '\n') {
					break;
				}
				if (b != '\r') {
					line.write(b);
				}
			}
			if (b < 0 && line.size() == 0) {
				return null;
			}
			return new String(line.toByteArray(), StandardCharsets.ISO_8859_1);
		}

		/** 读取并应答一个请求；连接结束时关闭 Socket */
		public void execute() throws IOException
		{
			String requestLine;
			try {
				requestLine = readLine();
			} catch (SocketTimeoutException | SocketException e) {
				// 空闲超时或连接已关闭
				requestLine = null;
			}
			// An empty line or end of stream ends the connection instead of producing an answer;
			// this is also how an idle keep-alive connection is closed.
			if (requestLine == null || requestLine.isEmpty()) {
				closeSocket(socket);
				return;
			}
			// For "GET /a%20b?x=1&y HTTP/1.1" this gives method GET, uri "/a b" and queryString
			// "x=1&y", and below parms x="1", y="". URLDecoder also turns '+' into a space and
			// throws IllegalArgumentException on a bad % escape, which propagates out of
			// execute().
			String[] parts = requestLine.split(" ");
			method = parts[0].toUpperCase();
			String target = parts.length > 1 ? parts[1] : "/";
			boolean http10 = parts.length > 2 && parts[2].equalsIgnoreCase("HTTP/1.0");
			int q = target.indexOf('?');
			queryString = q >= 0 ? target.substring(q + 1) : null;
			uri = URLDecoder.decode(q >= 0 ? target.substring(0, q) : target, "UTF-8");
			headers = new LinkedHashMap<String, String>();
			String line;
			// Header names are trimmed and lower-cased, so lookups below use lower case. Lines
			// with no colon or a leading colon are dropped, and a repeated header keeps its last
			// value.
			while ((line = readLine()) != null && !line.isEmpty()) {
				int p = line.indexOf(':');
				if (p > 0) {
					headers.put(line.substring(0, p).trim().toLowerCase(), line.substring(p + 1).trim());
				}
			}
			// These are added after parsing, so they overwrite any client header of the same name.
			InetSocketAddress remote = (InetSocketAddress) socket.getRemoteSocketAddress();
			headers.put("remote-addr", remote.getAddress().getHostAddress());
			headers.put("remote-port", String.valueOf(remote.getPort()));
			parms = new LinkedHashMap<String, String>();
			if (queryString != null) {
				for (String kv : queryString.split("&")) {
					int p = kv.indexOf('=');
					String k = URLDecoder.decode(p >= 0 ? kv.substring(0, p) : kv, "UTF-8");
					parms.put(k, p >= 0 ? URLDecoder.decode(kv.substring(p + 1), "UTF-8") : "");
				}
			}
			// A missing or non-numeric length means no body; a negative one also yields an empty
			// body stream.
			long contentLength = 0;
			try {
				contentLength = Long.parseLong(headers.getOrDefault("content-length", "0"));
			} catch (NumberFormatException e) {
			}
			BoundedInputStream body = new BoundedInputStream(inputStream, contentLength);
			bodyStream = body;
			try {
				Response response = serve(this);
				if (response == null) {
					response = new Response("");
					response.setStatus(500);
				}
				// HTTP/1.0 requests always close; HTTP/1.1 closes only on "Connection: close".
				boolean keepAlive = !http10 && !"close".equalsIgnoreCase(headers.get("connection"));
				// Unread body bytes must be consumed here, or they would be parsed as the next
				// request line.
				body.skipRest();
				response.send(outputStream, keepAlive);
				if (!keepAlive) {
					closeSocket(socket);
				}
			} finally {
				// Runs even when serve() or send() throws.
				tempFileManager.clear();
			}
		}

		public String getMethod()
		{
			return method;
		}

		public String getUri()
		{
			return uri;
		}

		public String getQueryParameterString()
		{
			return queryString;
		}

		public Map<String, String> getParms()
		{
			return parms;
		}

		public Map<String, String> getHeaders()
		{
			return headers;
		}

		public InputStream getInputStream()
		{
			return bodyStream;
		}
	}

	/** 限定长度的请求体输入流 */
	private static class BoundedInputStream extends InputStream
	{
		private final InputStream in;
		private long remaining;

		BoundedInputStream(InputStream in, long length)
		{
			this.in = in;
			this.remaining = length;
		}

		@Override
		public int read() throws IOException
		{
			if (remaining <= 0) {
				return -1;
			}
			int b = in.read();
			if (b >= 0) {
				remaining--;
			}
			return b;
		}

		@Override
		public int read(byte[] b, int off, int len) throws IOException
		{
			if (remaining <= 0) {
				return -1;
			}
			// Never asks the wrapped stream for more than remaining. With 10 bytes left, a read of
			// 8192 requests at most 10.
			int n = in.read(b, off, (int) Math.min(len, remaining));
			if (n > 0) {
				remaining -= n;
			}
			return n;
		}

		/**
		 * Reads byte by byte through the buffered stream until the declared length is used up or
		 * the stream ends.
		 */
		void skipRest() throws IOException
		{
			while (remaining > 0 && read() >= 0) {
			}
		}
	}

	/** 默认执行器：每个连接一个守护线程 */
	public static class DefaultAsyncRunner implements AsyncRunner
	{
		public void exec(Runnable code)
		{
			// Daemon threads do not keep the JVM running after the non-daemon threads end.
			Thread t = new Thread(code);
			t.setDaemon(true);
			t.start();
		}
	}

	private final String hostname;
	private final int myPort;
	ServerSocket serverSocket = null;
	private Thread myThread = null;
	private final Set<Socket> openConnections = new HashSet<Socket>();
	AsyncRunner executor = new DefaultAsyncRunner();
	TempFileManagerFactory tempFileManagerFactory = new TempFileManagerFactoryImpl(this);

	public HttpServer(int port)
	{
		this(null, port);
	}

	public HttpServer(String hostname, int port)
	{
		this.hostname = hostname;
		this.myPort = port;
	}

	public abstract Response serve(IHTTPSession session);

	public void start() throws IOException
	{
		start(0);
	}

	/** @param timeout accept 超时(毫秒)，0 为不超时 */
	public void start(int timeout) throws IOException
	{
		// setReuseAddress must come before bind to take effect. A null hostname binds every local
		// address.
		serverSocket = new ServerSocket();
		serverSocket.setSoTimeout(timeout);
		serverSocket.setReuseAddress(true);
		serverSocket.bind(hostname != null ? new InetSocketAddress(hostname, myPort) : new InetSocketAddress(myPort));
		myThread = new Thread(new ConnectionAcceptor(this));
		myThread.setDaemon(true);
		myThread.start();
	}

	public void stop()
	{
		try {
			// Closing the server socket first stops new accepts. Open connections are closed next,
			// then the accept thread is joined; any exception is only printed.
			safeClose(serverSocket);
			closeAllConnections();
			if (myThread != null) {
				myThread.join();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final boolean isAlive()
	{
		// True only while the socket is open and the accept thread is running.
		return serverSocket != null && !serverSocket.isClosed() && myThread != null && myThread.isAlive();
	}

	synchronized void registerConnection(Socket socket)
	{
		openConnections.add(socket);
	}

	synchronized void unRegisterConnection(Socket socket)
	{
		openConnections.remove(socket);
	}

	/**
	 * Runs under the same monitor as register and unregister, so the set cannot change while it is
	 * iterated. Closed sockets stay in the set.
	 */
	synchronized void closeAllConnections()
	{
		for (Socket socket : openConnections) {
			closeSocket(socket);
		}
	}

	static void safeClose(Closeable closeable)
	{
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
			}
		}
	}

	static void closeSocket(Socket socket)
	{
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}
}
