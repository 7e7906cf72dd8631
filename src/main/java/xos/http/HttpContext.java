/*
 * Abstract per-request bridge to the servlet layer. Subclasses supply the request data, response
 * writing, cookies and the site path. Each new instance binds itself to the thread that constructs
 * it, so getHttpContext returns it anywhere on that thread. The concrete helpers build URL parts
 * and client addresses from the abstract getters.
 */
package xos.http;

import java.io.InputStream;
import java.net.URL;

import javax.servlet.http.Cookie;

import xos.lang.StringCollection;

public abstract class HttpContext
{
	/**
	 * One context per thread; it stays set until another context is created on the same thread,
	 * because nothing here clears it.
	 */
	private static final ThreadLocal<HttpContext> current = new ThreadLocal<HttpContext>();

	protected HttpContext()
	{
		// Binding happens on construction, so a subclass must be created on the thread that serves
		// the request.
		current.set(this);
	}

	public static HttpContext getHttpContext()
	{
		return current.get();
	}

	public abstract String getRequestParam(String strKey);

	public abstract URL getUrl();

	public abstract String getRealPath(String strPath);

	public abstract InputStream getRequestStream();

	public abstract String getRequestMethod();

	public abstract StringCollection getRequestParamNames();

	public abstract String getRequestHeader(String strName);

	public abstract StringCollection getRequestHeaderNames();

	public abstract String getLocalName();

	public abstract String getServerName();

	public abstract int getServerPort();

	public abstract String getLocalAddr();

	public abstract String getRemoteHost();

	public abstract int getRemotePort();

	public abstract String getRemoteUser();

	public abstract String getSessionID();

	public abstract String getProtocol();

	public abstract String getRequestContentType();

	public abstract String getRequestEncoding();

	public abstract int getLocalPort();

	public abstract String getResponseEncoding();

	public abstract String getResponseContentType();

	public abstract String getResponseHeader(String strName);

	public abstract StringCollection getResponseHeaderNames();

	public abstract void setResponseEncoding(String strEncoding);

	public abstract void setResponseContentType(String strContentType);

	public abstract void setResponseExpires(long lMinutes);

	public abstract void setResponseHeader(String strName, String strValue);

	public abstract void write(byte[] buffer, int iOffset, int iCount);

	public abstract void write(String strValue);

	public abstract boolean redirect(String strURL);

	public abstract void complete();

	public abstract String getSitePath();

	public abstract Cookie getCookie(String strName);

	public abstract void setCookie(Cookie cookie);

	public void write(byte[] buffer)
	{
		// A null buffer is ignored instead of written.
		if (buffer != null) {
			write(buffer, 0, buffer.length);
		}
	}

	public String getUrlPath()
	{
		URL url = getUrl();
		// Path only: for path /app/a.jsp with query x=1 this gives "/app/a.jsp". It is empty when
		// there is no URL.
		return url != null ? url.getPath() : "";
	}

	public String getUrlPathAndQuery()
	{
		URL url = getUrl();
		// URL.getFile keeps the query, so the same URL gives "/app/a.jsp?x=1".
		return url != null ? url.getFile() : "";
	}

	public String getUrlSitePath()
	{
		URL url = getUrl();
		String site = getSitePath();
		// Joins the protocol, "://", the authority (host with an optional port) and the site path;
		// without a URL only the site path is returned.
		return url != null ? url.getProtocol() + "://" + url.getAuthority() + site : site;
	}

	public String getRemoteIPAndPort()
	{
		// Formats the value as host:port, e.g. "h:5123".
		return getRemoteHost() + ":" + getRemotePort();
	}

	public String getClientIP()
	{
		// Returns the remote host the container reports; no forwarding headers are consulted.
		return getRemoteHost();
	}
}
