/*
 * Adapts a com.sun.net.httpserver HttpExchange to the HttpContext API. The constructor parses the
 * request URI once into a full URL string and a query-parameter table, and the getters read those
 * cached values or go straight to the exchange's headers and socket addresses. Response output
 * from the write methods collects in an in-memory buffer. complete() then sends the status line
 * and headers with the buffer's length, writes the body and closes the exchange, so every header
 * must be set before complete(), and complete() must be the last call on the instance.
 */
package xos.http;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URL;
import java.util.Iterator;
import java.util.Set;

import javax.servlet.http.Cookie;

import xos.ConvertUtil;
import xos.StringUtil;
import xos.core.action.CoreAction;
import xos.lang.DateTime;
import xos.lang.StringCollection;
import xos.lang.XHashtable;

class HttpExchangeContext extends HttpContext
{
	/**
	 * Set once by the constructor; some methods null-check it, while others such as
	 * getRequestMethod and the header and address getters dereference it directly.
	 */
	private HttpExchange exchange = null;
	private String strUrl = null;
	/**
	 * Replaced by parseRequest with the table built from the query; the initial empty table stays
	 * only when the exchange is null.
	 */
	private XHashtable requestParams = new XHashtable();
	/**
	 * Holds the whole response body so that its exact length is known when complete() sends the
	 * headers.
	 */
	private ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    HttpExchangeContext(HttpExchange exchange)
    {      
    	this.exchange = exchange;
    	// Must run here so that strUrl and requestParams are ready before any getter is called.
    	parseRequest();
    }
    
	@Override
	public String getRequestParam(String strKey) {
		String ret = null;
		if(null != requestParams) {
			// Key matching ignores case, and a missing key yields null.
			ret = (String)requestParams.getValueNoCase(strKey,null);
		}
		return ret;
	}

	@Override
	public URL getUrl() {		
		URL ret = null;
		try {
			// strUrl is null when the exchange was null; new URL(null) then throws, the exception
			// is caught and null is returned.
			ret = new URL(strUrl);
		} catch (Exception e) {	}
		return ret;
	}

	@Override
	public String getRealPath(String strPath) {
		String ret = "";
		if(null != exchange) {
			// Strips the context's registered path (getSitePath) from the front of the given path.
			ret = StringUtil.trimStart(strPath, getSitePath());
		}
	    return ret;
	}

	@Override
	public InputStream getRequestStream() {
		InputStream is = null;
	    try {
	    	if(null != exchange) {
	    		is = exchange.getRequestBody();
	    	}
		} catch (Exception e) {}
		return is;
	}

	@Override
	public String getRequestMethod() {
		return exchange.getRequestMethod();
	}

	@Override
	public StringCollection getRequestParamNames() {
		StringCollection ret = new StringCollection();
		if(null != requestParams) {
			Set<Object> keys = requestParams.keySet();
			Iterator<Object> it = keys.iterator();
			while(it.hasNext()) {
				Object o = it.next();
				// The cast requires every key to be a String; any other key type throws
				// ClassCastException.
				String key = (String)o;
				ret.add(key);
			}
		}
		return ret;
	}

	@Override
	public String getRequestHeader(String strName) {
		// Headers.getFirst returns only the first value of a repeated header and null when the
		// header is absent.
		return exchange.getRequestHeaders().getFirst(strName);
	}

	@Override
	public StringCollection getRequestHeaderNames() {
		StringCollection ret = new StringCollection();		
		if(null != exchange) {
			Set<String> set = exchange.getRequestHeaders().keySet();
			Iterator<String> it = set.iterator();
			while(it.hasNext()) {
				ret.add(it.next());
			}
		}
		return ret;
	}

	@Override
	public String getLocalName() {
		// InetSocketAddress.getHostName may do a reverse DNS lookup, unlike getHostString used in
		// getLocalAddr.
		return exchange.getLocalAddress().getHostName();
	}

	@Override
	public String getServerName() {
		return exchange.getLocalAddress().getHostName();
	}

	@Override
	public int getServerPort() {
		return exchange.getLocalAddress().getPort();
	}

	@Override
	public String getLocalAddr() {
		return exchange.getLocalAddress().getHostString();
	}

	@Override
	public String getRemoteHost() {
		return exchange.getRemoteAddress().getHostString();
	}

	@Override
	public int getRemotePort() {
		return exchange.getRemoteAddress().getPort();
	}

	@Override
	public String getRemoteUser() {
		return "";
	}

	@Override
	public String getSessionID() {
		return null != exchange ? ClientActionBase.revealTextAlt("") : null ;
	}

	@Override
	public String getProtocol() {
		return CoreAction.revealText("");
	}

	@Override
	public String getRequestContentType() {
		return "";
	}

	@Override
	public String getRequestEncoding() {
		return ClientActionBase.revealTextAlt("");
	}

	@Override
	public int getLocalPort() {
		return exchange.getLocalAddress().getPort(); 
	}

	@Override
	public String getResponseEncoding() {
		return ClientActionBase.revealTextAlt("");
	}

	@Override
	public String getResponseContentType() {
		return "";
	}

	@Override
	public String getResponseHeader(String strName) {
		return exchange.getResponseHeaders().getFirst(strName);
	}

	@Override
	public StringCollection getResponseHeaderNames() {
		StringCollection ret = new StringCollection();		
		if(null != exchange) {
			Set<String> set = exchange.getResponseHeaders().keySet();
			Iterator<String> it = set.iterator();
			while(it.hasNext()) {
				ret.add(it.next());
			}
		}
		return ret;
	}

	@Override
	public void setResponseEncoding(String strEncoding) {}

	@Override
	public void setResponseContentType(String strContentType) {
		// Builds the header value from a format pattern, the given type and the current response
		// encoding.
		String strRet = StringUtil.format(ClientActionBase.revealTextAlt(""), strContentType, getResponseEncoding());
		setResponseHeader(CoreAction.revealText(""), strRet);
	}

	@Override
	public void setResponseExpires(long lMinutes) {
	    // The long is narrowed to int, so minute counts outside the int range wrap around.
	    String strGMTTime = DateTime.now().addMinutes((int)lMinutes).toGMTString();
	    setResponseHeader(CoreAction.revealText(""), strGMTTime);
	    setResponseHeader(ClientActionBase.revealTextAlt(""), CoreAction.revealText(""));
	    setResponseHeader(ClientActionBase.revealTextAlt(""), CoreAction.revealText(""));
	}

	@Override
	public void setResponseHeader(String strName, String strValue) {
		// Headers.set replaces any values already stored under the name.
		exchange.getResponseHeaders().set(strName, strValue); 
	}

	@Override
	public void write(byte[] buffer, int iOffset, int iCount) {
	    try {
	    	if(null != exchange) { 
	    		// Bytes only reach the client when complete() runs; with a null exchange the write
	    		// is dropped.
	    		this.buffer.write(buffer,iOffset,iCount);
	    		this.buffer.flush();
	    	}
	    } catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void write(String strValue) {
		try {
			if(null != exchange) {
				String enc = getResponseEncoding();
				// The string is encoded with the response encoding's name; an unknown name throws
				// UnsupportedEncodingException, which is caught and printed.
				buffer.write(strValue.getBytes(enc));
				buffer.flush();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
	@Override
	public boolean redirect(String strURL) {
		boolean ret = false;
	    if(null != exchange) {
		    
		}
		return ret;
	}

	@Override
	public void complete() {
		try {			
	    	OutputStream os = exchange.getResponseBody();
	    	byte[] bb = buffer.toByteArray();
	    	int len = bb.length;
			// The status is always 200. A length of 0 makes HttpExchange use chunked transfer
			// encoding, so an empty buffer produces a chunked reply with no bytes.
			exchange.sendResponseHeaders(200, len);
			os.write(bb);
			os.flush();
			os.close();
			buffer.close();
		} catch (Exception e) {}
		// Runs outside the try, so the exchange is closed even when sending the headers or the
		// body failed.
		if(null != exchange) {
			exchange.close();
		}
	}

	@Override
	public String getSitePath() {
		// The path under which the HttpServer context that received this exchange was registered.
		return null != exchange ? exchange.getHttpContext().getPath() : "";
	}

	@Override
	public Cookie getCookie(String strName) {
		return null;
	}

	@Override
	public void setCookie(Cookie cookiee) {
		
	}
	
	private void parseRequest() {
		if(null != exchange) {
			URI uri = exchange.getRequestURI();
			String uriPath = uri.getPath();
			String query = uri.getQuery();
			// The query is appended after a separator only when it is present and non-empty, so a
			// bare path keeps no trailing separator.
			String path = null != query && !query.isEmpty() ? uriPath+ClientActionBase.revealTextAlt("")+query : uriPath;
			strUrl = StringUtil.format(CoreAction.revealText(""), ClientActionBase.revealTextAlt(""), exchange.getLocalAddress().getHostName(), exchange.getLocalAddress().getPort(), path);
			// Decoding runs after the URL is assembled, so percent-escapes in both the path and
			// the query are decoded in strUrl.
			strUrl = StringUtil.decodeURL(strUrl);
			requestParams = ConvertUtil.toHashtable(query, CoreAction.revealText(""), false);
		}
	}
}
