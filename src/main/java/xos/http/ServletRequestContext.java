/*
 * Adapts a servlet request and response pair to the HttpContext API, so request handlers run the
 * same way under a servlet container as under the embedded servers. Reads go straight to the
 * wrapped request or response. Writes go to the response output stream, and complete flushes its
 * buffer. Failures on the I/O paths are absorbed into null, false or a printed stack trace instead
 * of being thrown, so callers check return values rather than catching exceptions.
 */
package xos.http;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collection;
import java.util.Enumeration;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import xos.lang.StringCollection;

public class ServletRequestContext extends HttpContext
{
	/**
	 * Both objects are set once by the constructor and used by every method; a null here makes
	 * each accessor throw.
	 */
	private HttpServletRequest request = null;
	private HttpServletResponse response = null;

	public ServletRequestContext(HttpServletRequest request, HttpServletResponse response)
	{
		this.request = request;
		this.response = response;
	}

	public HttpServletRequest getRequest()
	{
		return request;
	}

	/**
	 * A null enumeration yields an empty collection, so callers never get null from the name
	 * lists.
	 */
	private static StringCollection toColl(Enumeration<String> e)
	{
		StringCollection result = new StringCollection();
		while (e != null && e.hasMoreElements()) {
			result.add(e.nextElement());
		}
		return result;
	}

	@Override
	public String getRequestParam(String strKey) {
		return request.getParameter(strKey);
	}

	@Override
	public URL getUrl() {
		try {
			String query = request.getQueryString();
			return new URL(request.getRequestURL().toString() + (query != null ? "?" + query : ""));
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public String getRealPath(String strPath) {
		return request.getServletContext().getRealPath(strPath);
	}

	@Override
	public InputStream getRequestStream() {
		// Returns null when the container refuses the stream, for example after a reader was
		// already taken.
		try {
			return request.getInputStream();
		} catch (IOException e) {
			return null;
		}
	}

	@Override
	public String getRequestMethod() {
		return request.getMethod();
	}

	@Override
	public StringCollection getRequestParamNames() {
		return toColl(request.getParameterNames());
	}

	@Override
	public String getRequestHeader(String strName) {
		return request.getHeader(strName);
	}

	@Override
	public StringCollection getRequestHeaderNames() {
		return toColl(request.getHeaderNames());
	}

	@Override
	public String getLocalName() {
		return request.getLocalName();
	}

	@Override
	public String getServerName() {
		return request.getServerName();
	}

	@Override
	public int getServerPort() {
		return request.getServerPort();
	}

	@Override
	public String getLocalAddr() {
		return request.getLocalAddr();
	}

	@Override
	public String getRemoteHost() {
		return request.getRemoteHost();
	}

	@Override
	public int getRemotePort() {
		return request.getRemotePort();
	}

	@Override
	public String getRemoteUser() {
		return request.getRemoteUser();
	}

	/**
	 * getSession(true) creates a session when none exists, so calling this can add a session
	 * cookie to the response.
	 */
	@Override
	public String getSessionID() {
		return request.getSession(true).getId();
	}

	@Override
	public String getProtocol() {
		return request.getProtocol();
	}

	@Override
	public String getRequestContentType() {
		return request.getContentType();
	}

	@Override
	public String getRequestEncoding() {
		return request.getCharacterEncoding();
	}

	@Override
	public int getLocalPort() {
		return request.getLocalPort();
	}

	@Override
	public String getResponseEncoding() {
		return response.getCharacterEncoding();
	}

	@Override
	public String getResponseContentType() {
		return response.getContentType();
	}

	@Override
	public String getResponseHeader(String strName) {
		return response.getHeader(strName);
	}

	@Override
	public StringCollection getResponseHeaderNames() {
		// Never null: a missing header-name collection gives an empty list.
		StringCollection result = new StringCollection();
		Collection<String> names = response.getHeaderNames();
		if (names != null) {
			result.addAll(names);
		}
		return result;
	}

	@Override
	public void setResponseEncoding(String strEncoding) {
		response.setCharacterEncoding(strEncoding);
	}

	@Override
	public void setResponseContentType(String strContentType) {
		response.setContentType(strContentType);
	}

	@Override
	public void setResponseExpires(long lMinutes) {
		// Sets an absolute expiry time in milliseconds. For example, 30 minutes gives now plus
		// 1,800,000 ms, and a negative value gives a date in the past.
		response.setDateHeader("Expires", System.currentTimeMillis() + lMinutes * 60000L);
	}

	@Override
	public void setResponseHeader(String strName, String strValue) {
		response.setHeader(strName, strValue);
	}

	@Override
	public void write(byte[] buffer, int iOffset, int iCount) {
		try {
			// An IOException is printed and not rethrown, so the caller cannot tell that the bytes
			// were lost.
			response.getOutputStream().write(buffer, iOffset, iCount);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void write(String strValue) {
		try {
			// The text is encoded with the current response encoding. An unknown encoding raises
			// UnsupportedEncodingException, which is an IOException, so it lands in the same catch
			// and nothing is written.
			response.getOutputStream().write(strValue.getBytes(getResponseEncoding()));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean redirect(String strURL) {
		// Returns false when the redirect fails, for example when the response is already
		// committed.
		try {
			response.sendRedirect(strURL);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public void complete() {
		try {
			response.flushBuffer();
		} catch (IOException e) {
		}
	}

	@Override
	public String getSitePath() {
		// The servlet context path, which is empty for the root application.
		return request.getContextPath();
	}

	@Override
	public Cookie getCookie(String strName) {
		Cookie[] cookies = request.getCookies();
		if (cookies != null) {
			for (Cookie c : cookies) {
				if (c.getName().equalsIgnoreCase(strName)) {
					return c;
				}
			}
		}
		return null;
	}

	@Override
	public void setCookie(Cookie cookie) {
		response.addCookie(cookie);
	}
}
