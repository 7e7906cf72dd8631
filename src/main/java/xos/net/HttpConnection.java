/*
 * Sends HTTP and HTTPS requests through the JDK's HttpURLConnection and returns each reply as an
 * HttpRespons, with the whole body held in memory. The public send overloads pick a method string
 * and then call sendHttp, sendHttps or one of the two byte-body senders. Each of these builds the
 * URL and headers, adds any stored cookie value, writes an optional body and hands the connection
 * to readResponse. readResponse reads the body and status, then merges cookie header values back
 * into the cookie table for that protocol, host and port. The cookie table is either private to
 * the instance or shared through a static cache, and the first HTTPS call installs a process-wide
 * default SSL socket factory; any failure yields null, which is logged only when enableLog is set.
 */
package xos.net;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.security.KeyStore;
import java.net.URL;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import xos.ConvertUtil;
import xos.FileUtil;
import xos.StringUtil;
import xos.Util;
import xos.json.JsonField;
import xos.lang.ByteBuilder;
import xos.lang.XHashBase;
import xos.lang.XHashtable;
import xos.sql.NonQueryBatchService;
import xos.thread.CacheHash;
import xos.thread.RWHashtable;

public class HttpConnection {
	private RWHashtable cookieTable;
	private String cookieCacheId;
	private int cookieCacheSeconds;
	private boolean enableLog;
	private int connectTimeoutMs;
	private int readTimeoutMs;
	private static CacheHash sharedCookieCache;
	private String defaultEncoding;
	private static TrustManager[] trustManagers;
	/**
	 * Value holder that only readResponse fills, by setting the package-visible fields directly.
	 * It is a non-static inner class, so each instance keeps a reference to the HttpConnection
	 * that created it.
	 */
	public class HttpRespons {
		@JsonField(name="contentEncoding") String contentEncoding;
		@JsonField(name="contentType") String contentType;
		@JsonField(name="contentBytes") byte[] contentBytes;
		@JsonField(name="defaultPort") int defaultPort;
		@JsonField(name="port") int port;
		@JsonField(name="host") String host;
		@JsonField(name="path") String path;
		@JsonField(name="file") String file;
		@JsonField(name="query") String query;
		@JsonField(name="href") String href;
		@JsonField(name="userInfo") String userInfo;
		@JsonField(name="protocol") String protocol;
		@JsonField(name="code") int code;
		@JsonField(name="message") String message;
		@JsonField(name="method") String method;
		@JsonField(name="urlString") String urlString;
		@JsonField(name="contentLength") int contentLength;
		@JsonField(name="connectTimeout") int connectTimeout;
		@JsonField(name="readTimeout") int readTimeout;
		public String getUrlString(){
			return urlString;
		}
		public String getQuery(){
			return query;
		}
		public String getMessage(){
			return message;
		}
		public String getContentType() {
			return contentType;
		}
		public int getDefaultPort() {
			return defaultPort;
		}
		public String getHost() {
			return host;
		}
		public String getProtocol() {
			return protocol;
		}
		public String getPath() {
			return path;
		}
		public String getFile() {
			return file;
		}
		public String getHRef() {
			return href;
		}
		public String getUserInfo() {
			return userInfo;
		}
		public int getCode() {
			return code;
		}
		public int getPort() {
			return port;
		}
		public String getMethod() {
			return method;
		}
		public String getContentEncoding() {
			return contentEncoding;
		}
		public int getConnectTimeout(){
			return connectTimeout;
		}
		public int getReadTimeout(){
			return readTimeout;
		}
		public byte[] getContentBytes() {
			return contentBytes;
		}
		/**
		 * Wraps the same byte array in a new stream on every call. It returns null only when no
		 * body array was set, which happens only if readResponse failed before that step.
		 */
		public InputStream getContentStream() {
			InputStream ois = null;
			if(contentBytes!=null){
				ois = new ByteArrayInputStream(contentBytes);
			}
			return ois;
		}
		/**
		 * Returns false without touching the file system when there is no body. Otherwise it
		 * creates the parent folders first, so a path in a missing directory can still be written,
		 * and returns whatever FileUtil.streamCopy reports.
		 */
		public boolean saveContentStream(String strFileName){
			boolean isS = false;
			InputStream is = this.getContentStream();
			if(is!=null){
				FileUtil.createParentFolder(strFileName);
				isS = FileUtil.streamCopy(is, strFileName);
			}
			return isS;
		}
		public String getContentText() {
			// contentEncoding is never null after a successful read, because readResponse falls
			// back to the default encoding when the response names none.
			String strText = ConvertUtil.bytesToString(this.contentBytes, this.contentEncoding);
			// A null result from the conversion becomes "", so callers can use the text without a
			// null check.
			if(strText==null){
				strText="";
			}
			return strText;
		}
	}
	/**
	 * Cookies start in a private table until setCookieCacheEnable names a shared cache. Timeouts
	 * of 0 mean the send methods leave the connection's own timeout settings alone.
	 */
	public HttpConnection(boolean enableLog) {
		this.cookieTable = new RWHashtable();
		this.cookieCacheId = null;
		this.cookieCacheSeconds = 0;
		this.defaultEncoding = StringUtil.getCurHttpEncoding();
		this.connectTimeoutMs = 0;
		this.readTimeoutMs = 0;
		this.enableLog = false;
		this.enableLog = enableLog;
	}
	/**
	 * Each convenience overload only chooses a method string and either the plain or the TLS path.
	 * It passes null for params and properties when the caller gives none; the method string
	 * decides below whether params go into the query or into the body.
	 */
	public HttpRespons sendHttpGet(String urlString) {
		return sendHttp(urlString, NonQueryBatchService.ALLATORIxDEMO(""), null, false, null);
	}
	public HttpRespons sendHttpGet(String urlString, XHashBase oParams, boolean bEncodeParam) {
		return sendHttp(urlString, ByteBuilder.ALLATORIxDEMO(""), oParams, bEncodeParam, null);
	}
	public HttpRespons sendHttpGet(String urlString, XHashBase oParams, boolean bEncodeParam, XHashBase propertys) {
		return sendHttp(urlString, NonQueryBatchService.ALLATORIxDEMO(""), oParams, bEncodeParam, propertys);
	}
	public HttpRespons sendHttpPost(String urlString) {
		return sendHttp(urlString, ByteBuilder.ALLATORIxDEMO(""), null, false, null);
	}
	public HttpRespons sendHttpPost(String urlString, XHashBase oParams, boolean bEncodeParam) {
		return sendHttp(urlString, NonQueryBatchService.ALLATORIxDEMO(""), oParams, bEncodeParam, null);
	}
	public HttpRespons sendHttpPost(String urlString, XHashBase oParams, boolean bEncodeParam, XHashBase propertys) {
		return sendHttp(urlString, ByteBuilder.ALLATORIxDEMO(""), oParams, bEncodeParam, propertys);
	}
	public HttpRespons sendHttpsGet(String urlString) {
		return sendHttps(urlString, ByteBuilder.ALLATORIxDEMO(""), null, false, null);
	}
	public HttpRespons sendHttpsGet(String urlString, XHashBase oParams, boolean bEncodeParam) {
		return sendHttps(urlString, NonQueryBatchService.ALLATORIxDEMO(""), oParams, bEncodeParam, null);
	}
	public HttpRespons sendHttpsGet(String urlString, XHashBase oParams, boolean bEncodeParam, XHashBase propertys) {
		return sendHttps(urlString, ByteBuilder.ALLATORIxDEMO(""), oParams, bEncodeParam, propertys);
	}
	public HttpRespons sendHttpsPost(String urlString) {
		return sendHttps(urlString, NonQueryBatchService.ALLATORIxDEMO(""), null, false, null);
	}
	public HttpRespons sendHttpsPost(String urlString, XHashBase oParams, boolean bEncodeParam) {
		return sendHttps(urlString, ByteBuilder.ALLATORIxDEMO(""), oParams, bEncodeParam, null);
	}
	public HttpRespons sendHttpsPost(String urlString, XHashBase oParams, boolean bEncodeParam, XHashBase propertys) {
		return sendHttps(urlString, NonQueryBatchService.ALLATORIxDEMO(""), oParams, bEncodeParam, propertys);
	}
	/**
	 * Sends caller-supplied bytes unchanged as the request body. The content-type header value is
	 * strContentType followed by a helper separator and the default encoding.
	 */
	public HttpRespons sendHttpPostBytes(String urlString, byte[] byteParameters, String strContentType, XHashBase propertys) {
    try {
      // A null content type is turned into "" so the concatenated header value does not start with
      // "null".
      if (strContentType == null)
        strContentType = "";
      URL url = new URL(urlString);
      if (isEnableLog())
        Util.appendDebugLog(urlString);
      HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
      urlConnection.setInstanceFollowRedirects(true);
      urlConnection.setRequestMethod(ByteBuilder.ALLATORIxDEMO(""));
      urlConnection.setDoOutput(true);
      urlConnection.setDoInput(true);
      urlConnection.setUseCaches(false);
      urlConnection.setRequestProperty(NonQueryBatchService.ALLATORIxDEMO(""), strContentType + 
        ByteBuilder.ALLATORIxDEMO("") + getDefaultEncoding());
      // Only positive values are applied, so 0 or a negative setting keeps the connection default.
      if (this.connectTimeoutMs > 0)
        urlConnection.setConnectTimeout(this.connectTimeoutMs);
      if (this.readTimeoutMs > 0)
        urlConnection.setReadTimeout(this.readTimeoutMs);
      String strCookie = getStoredCookies(url.getProtocol(), url.getHost(), url.getPort());
      if (strCookie != null) {
        urlConnection.setRequestProperty(NonQueryBatchService.ALLATORIxDEMO(""), strCookie);
      } 
      // addRequestProperty adds to headers set above rather than replacing them. Entries with a
      // null key or value are skipped.
      if (propertys != null)
        for (Map.Entry entry : propertys.entrySet()) {
          Object key = entry.getKey();
          Object value = entry.getValue();
          if (key == null || value == null)
            continue; 
          String sKey = key.toString();
          String sValue = value.toString();
          urlConnection.addRequestProperty(sKey, sValue);
        }  
      // All headers must be set before getOutputStream, because opening the stream connects the
      // request, and later header changes then throw IllegalStateException. A null array sends no
      // body.
      if (byteParameters != null) {
        urlConnection.getOutputStream().write(byteParameters);
        urlConnection.getOutputStream().flush();
        urlConnection.getOutputStream().close();
      } 
      return readResponse(urlString, urlConnection);
    } catch (Exception e) {
      if (isEnableLog())
        Util.appendDebugLog(e.toString()); 
      return null;
    } 
  }
	public HttpRespons sendHttps(String urlString, String method, XHashBase oParams, boolean bEncodeParam, XHashBase propertys) {
		try{
			// An empty table replaces null so the size() checks below cannot throw; with no
			// params, nothing is added to the URL or body.
			if(oParams==null){
				oParams = new XHashtable();
			}
			if(method.equalsIgnoreCase(ByteBuilder.ALLATORIxDEMO(""))&&oParams.size()>0){
				String str = buildParams(oParams, bEncodeParam, true);
				if(urlString.indexOf('?')<0){
					urlString+=NonQueryBatchService.ALLATORIxDEMO("");
				}else{
					urlString+=ByteBuilder.ALLATORIxDEMO("");
				}
				urlString+=str;
			}
			// Use the platform's default trust managers
      if (trustManagers==null) {
        // Runs while the static trustManagers is null. Initialising with a null KeyStore loads the
        // platform default trust store, and the resulting factory becomes the default for every
        // later HttpsURLConnection in the process, not just for this instance.
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init((KeyStore) null);
        trustManagers = tmf.getTrustManagers();
        SSLContext sc = SSLContext.getInstance(NonQueryBatchService.ALLATORIxDEMO(""));
        final SecureRandom random = new SecureRandom();
        sc.init(null, trustManagers, random);
        HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
      }
			URL url = new URL(urlString);
			if(isEnableLog()){
        Util.appendDebugLog(urlString);
      }
      // The cast throws ClassCastException for a non-https URL; the catch below turns that into
      // null.
      HttpsURLConnection httpsCon = (HttpsURLConnection) url
  			.openConnection();
      httpsCon.setInstanceFollowRedirects(true);
      httpsCon.setRequestMethod(method);
      httpsCon.setDoOutput(true);
      httpsCon.setDoInput(true);
      httpsCon.setUseCaches(false);
      httpsCon.setRequestProperty(ByteBuilder.ALLATORIxDEMO(""), NonQueryBatchService.ALLATORIxDEMO("")
          + getDefaultEncoding());
      if (connectTimeoutMs > 0) {
        httpsCon.setConnectTimeout(this.connectTimeoutMs);
      }
      if (readTimeoutMs > 0) {
        httpsCon.setReadTimeout(this.readTimeoutMs);
      }
      String strCookie = this.getStoredCookies(url.getProtocol(), url.getHost(), url.getPort());
      if (strCookie != null) {
        httpsCon.setRequestProperty(ByteBuilder.ALLATORIxDEMO(""), strCookie);
      }
      if (propertys != null) {
        for (Iterator it = propertys.entrySet().iterator(); it.hasNext();) {
          Map.Entry entry = (Map.Entry) it.next();
          Object key = entry.getKey();
          Object value = entry.getValue();
          if (key == null || value == null) {
            continue;
          }
          String sKey = key.toString();
          String sValue = value.toString();
          httpsCon.addRequestProperty(sKey, sValue);
        }
      }
      // The body is the param string without URL-encoding, turned into bytes in the default
      // encoding. It is written only for a matching method with at least one param.
      if(method.equalsIgnoreCase(NonQueryBatchService.ALLATORIxDEMO("")) && oParams.size()>0){
      	String strParams = this.buildParams(oParams, bEncodeParam, false);
      	httpsCon.getOutputStream().write(strParams.toString().getBytes(this.getDefaultEncoding()));
      	httpsCon.getOutputStream().flush();
      	httpsCon.getOutputStream().close();
      }
      return readResponse(urlString, httpsCon);
		}catch(Exception e){
			if(isEnableLog()){
        Util.appendDebugLog(e.toString());
      }
		}
		return null;
	}
	/**
	 * Follows the same order as sendHttps: params, URL, headers, cookies, properties, body, then
	 * response. The only differences are that it skips the TLS setup and accepts any URL whose
	 * connection is an HttpURLConnection.
	 */
	public HttpRespons sendHttp(String urlString, String method, XHashBase oParams, boolean bEncodeParam, XHashBase propertys) {
		try{
			if(oParams == null){
				oParams = new XHashtable();
			}
			if(method.equalsIgnoreCase(NonQueryBatchService.ALLATORIxDEMO(""))&&oParams.size()>0){
				String str = buildParams(oParams, bEncodeParam, true);
				if(urlString.indexOf('?')<0){
					urlString+=ByteBuilder.ALLATORIxDEMO("");
				}else{
					urlString+=NonQueryBatchService.ALLATORIxDEMO("");
				}
				urlString+=str;
			}
			URL url = new URL(urlString);
			if(isEnableLog()){
        Util.appendDebugLog(urlString);
      }
      HttpURLConnection urlConnection = (HttpURLConnection) url
  			.openConnection();
      urlConnection.setInstanceFollowRedirects(true);
      urlConnection.setRequestMethod(method);
      urlConnection.setDoOutput(true);
      urlConnection.setDoInput(true);
      urlConnection.setUseCaches(false);
      urlConnection.setRequestProperty(ByteBuilder.ALLATORIxDEMO(""), NonQueryBatchService.ALLATORIxDEMO("")
          + getDefaultEncoding());
      if (connectTimeoutMs > 0) {
        urlConnection.setConnectTimeout(this.connectTimeoutMs);
      }
      if (readTimeoutMs > 0) {
        urlConnection.setReadTimeout(this.readTimeoutMs);
      }
      String strCookie = this.getStoredCookies(url.getProtocol(), url.getHost(), url.getPort());
      if (strCookie != null) {
        urlConnection.setRequestProperty(ByteBuilder.ALLATORIxDEMO(""), strCookie);
      }
      if (propertys != null) {
        for (Iterator it = propertys.entrySet().iterator(); it.hasNext();) {
          Map.Entry entry = (Map.Entry) it.next();
          Object key = entry.getKey();
          Object value = entry.getValue();
          if (key == null || value == null) {
            continue;
          }
          String sKey = key.toString();
          String sValue = value.toString();
          urlConnection.addRequestProperty(sKey, sValue);
        }
      }
      if(method.equalsIgnoreCase(NonQueryBatchService.ALLATORIxDEMO("")) && oParams.size()>0){
      	String strParams = this.buildParams(oParams, bEncodeParam, false);
      	urlConnection.getOutputStream().write(strParams.toString().getBytes(this.getDefaultEncoding()));
      	urlConnection.getOutputStream().flush();
      	urlConnection.getOutputStream().close();
      }
      return readResponse(urlString, urlConnection);
		}catch(Exception e){
			if(isEnableLog()){
        Util.appendDebugLog(e.toString());
      }
		}
		return null;
	}
	/**
	 * Joins each non-null key and value as key, separator, value, with a joiner string between
	 * pairs, in the map's iteration order. For example, {a=1, b=2} gives "a", separator, "1",
	 * joiner, "b", separator, "2". Keys are never encoded, and a map whose pairs are all
	 * null-keyed or null-valued gives "".
	 */
	private String buildParams(XHashBase oParams, boolean bEncodeParam, boolean bUrlParam){
		StringBuffer strBuff = new StringBuffer();
		if(oParams!=null){
			Iterator it = oParams.entrySet().iterator();
			while(it.hasNext()){
				Map.Entry entry = (Map.Entry)it.next();
				Object key = entry.getKey();
				Object value = entry.getValue();
				if(key==null || value == null){
					continue;
				}
				String sKey = key.toString();
				String sValue = value.toString();
				if(bEncodeParam){
					// NetUtil.enc is given the original value object, not sValue. When bUrlParam
					// is also set, its output is then URL-encoded as well.
					sValue = NetUtil.enc(value);
				}
				if(bUrlParam){
					sValue = StringUtil.encodeURL(sValue, this.getDefaultEncoding());
				}
				if(strBuff.length()>0){
					strBuff.append(NonQueryBatchService.ALLATORIxDEMO(""));
				}
				strBuff.append(sKey).append(ByteBuilder.ALLATORIxDEMO("")).append(sValue);
			}
		}
		return strBuff.toString();
	}
	/**
	 * Concatenates only the non-null parts with helper separators between them. The result,
	 * lowercased, is the cookie table key, so a host that differs only in case shares cookies.
	 */
	private String joinHostParts(String strProtocol, String strHost, String strPort){
		String strRet = "";
		if(strProtocol != null){
			strRet+=strProtocol+NonQueryBatchService.ALLATORIxDEMO("");
		}
		if(strHost!=null){
			strRet+=strHost;
		}
		if(strPort != null){
			strRet+=ByteBuilder.ALLATORIxDEMO("")+strPort;
		}
		return strRet;
	}
	/**
	 * With a cache id and a positive lifetime, the table comes from the static shared cache, so
	 * every instance using the same id sees the same cookies. A missing or expired entry is
	 * replaced by a new empty table registered for cookieCacheSeconds. Otherwise the instance's
	 * own table is used.
	 */
	private RWHashtable getCookieTable(){
		RWHashtable table = cookieTable;
		if(cookieCacheId!=null && cookieCacheSeconds>0){
			table = (RWHashtable)sharedCookieCache.getCache(cookieCacheId);
			if(table==null){
				table = new RWHashtable();
				sharedCookieCache.addCache(cookieCacheId, table, cookieCacheSeconds);
			}
		}
		return table;
	}
	/**
	 * Merges one header value into the stored string for the host key. Both strings are split into
	 * pairs with the same two delimiters, new pairs overwrite old ones through setValueNoCase, and
	 * the merged pairs are written back as one string. Null keys or values are dropped during the
	 * rebuild.
	 */
	private void storeCookies(String strProtocol, String strHost, int iPort, String strCookieSet){
		RWHashtable table = null;
		String strHostKey = joinHostParts(strProtocol, strHost, ConvertUtil.toString(iPort));
		table = getCookieTable();
    String strOldCookieSet = (String)table.getValue(strHostKey.toLowerCase(), "");
    XHashBase newHash = ConvertUtil.toListHash(strCookieSet, NonQueryBatchService.ALLATORIxDEMO(""), ByteBuilder.ALLATORIxDEMO(""), false);
    XHashBase oldHash = ConvertUtil.toListHash(strOldCookieSet, NonQueryBatchService.ALLATORIxDEMO(""), ByteBuilder.ALLATORIxDEMO(""), false);
    for(Iterator it=newHash.entrySet().iterator();it.hasNext();)
    {
    	Map.Entry entry = (Map.Entry)it.next();
    	Object key = entry.getKey();
    	if(key==null)
    		continue;
    	String keyStr = key.toString();
    	oldHash.setValueNoCase(keyStr, entry.getValue());
    }
    StringBuilder strBuff = new StringBuilder();
    for(Iterator it = oldHash.entrySet().iterator();it.hasNext();)
    {
    	Map.Entry entry = (Map.Entry)it.next();
    	Object key = entry.getKey();
    	Object value = entry.getValue();
    	if(key==null || value==null)
    		continue;
    	if(strBuff.length()>0)
    	{
    		strBuff.append(NonQueryBatchService.ALLATORIxDEMO(""));
    	}
    	strBuff.append(key.toString()+ByteBuilder.ALLATORIxDEMO("")+value.toString());
    }
    table.put(strHostKey.toLowerCase(), strBuff.toString());
	}
	/**
	 * Returns null when nothing was stored for the key, and the senders then add no cookie header.
	 */
	private String getStoredCookies(String strProtocol, String strHost, int iPort){
		String strCookie = null;
		String strHostKey = joinHostParts(strProtocol, strHost, ConvertUtil.toString(iPort));
		strCookie = (String)getCookieTable().getValue(strHostKey.toLowerCase(),null);
		return strCookie;
	}
	public int getReadTimeoutMillisecond() {
		return readTimeoutMs;
	}

	/**
	 * Takes effect only on the next request, and only when positive.
	 */
	public void setReadTimeoutMillisecond(int readTimeoutMS) {
		this.readTimeoutMs = readTimeoutMS;
	}

	public int getConnectionTimeoutMillisecond() {
		return connectTimeoutMs;
	}

	public void setConnectionTimeoutMillisecond(int connectTimeoutMS) {
		this.connectTimeoutMs = connectTimeoutMS;
	}

	public String getDefaultEncoding() {
		return defaultEncoding;
	}

	/**
	 * Used for the encoding part of the content-type header, for body bytes, for URL-encoding
	 * params and as the fallback for decoding response text.
	 */
	public void setDefaultEncoding(String encoding) {
		this.defaultEncoding = encoding;
	}

	public boolean isEnableLog() {
		return enableLog;
	}
	/**
	 * Only changes which table getCookieTable returns from now on. Cookies already in the private
	 * table are not copied into the shared cache.
	 */
	public void setCookieCacheEnable(String sCacheID,int iSeconds){
		this.cookieCacheId = sCacheID;
		this.cookieCacheSeconds = iSeconds;
	}
	public String getCookieCacheID(){
		return this.cookieCacheId;
	}

	/**
	 * Same steps as sendHttpPostBytes, preceded by the one-time TLS default setup that sendHttps
	 * also performs.
	 */
	public HttpRespons sendHttpsPostBytes(String urlString,
			byte[] byteParameters, String strContentType,
			XHashBase propertys) {
		try
    {
      if (trustManagers==null) {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init((KeyStore) null);
        trustManagers = tmf.getTrustManagers();
        SSLContext sc = SSLContext.getInstance(ByteBuilder.ALLATORIxDEMO(""));
        final SecureRandom random = new SecureRandom();
        sc.init(null, trustManagers, random);
        HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
      }
      if (strContentType == null)
        strContentType = "";
      URL url = new URL(urlString);
      if (isEnableLog())
        Util.appendDebugLog(urlString);
      HttpsURLConnection httpsCon = (HttpsURLConnection)url.openConnection();
      httpsCon.setInstanceFollowRedirects(true);
      httpsCon.setRequestMethod(NonQueryBatchService.ALLATORIxDEMO(""));
      httpsCon.setDoOutput(true);
      httpsCon.setDoInput(true);
      httpsCon.setUseCaches(false);
      httpsCon.setRequestProperty(ByteBuilder.ALLATORIxDEMO(""), strContentType + 
        NonQueryBatchService.ALLATORIxDEMO("") + getDefaultEncoding());
      if (this.connectTimeoutMs > 0)
        httpsCon.setConnectTimeout(this.connectTimeoutMs);
      if (this.readTimeoutMs > 0)
        httpsCon.setReadTimeout(this.readTimeoutMs);
      String strCookie = getStoredCookies(url.getProtocol(), url.getHost(), url.getPort());
      if (strCookie != null) {
        httpsCon.setRequestProperty(ByteBuilder.ALLATORIxDEMO(""), strCookie);
      } 
      if (propertys != null)
        for (Map.Entry entry : propertys.entrySet()) {
          Object key = entry.getKey();
          Object value = entry.getValue();
          if (key == null || value == null)
            continue; 
          String sKey = key.toString();
          String sValue = value.toString();
          httpsCon.addRequestProperty(sKey, sValue);
        }  
      if (byteParameters != null) {
        httpsCon.getOutputStream().write(byteParameters);
        httpsCon.getOutputStream().flush();
        httpsCon.getOutputStream().close();
      } 
      return readResponse(urlString, httpsCon);
    } catch (Exception e) {
      if (isEnableLog())
        Util.appendDebugLog(e.toString()); 
      return null;
    } 
	}
	/**
	 * Reads the body first, then cookies and URL details, and disconnects in every case. A failure
	 * at any step discards the partly filled response and returns null.
	 */
	private HttpRespons readResponse(String urlString,
			HttpURLConnection urlConnection) {
		HttpRespons oResp;
		oResp = new HttpRespons();
		try{
			// The response's content-encoding header, when present, is stored as contentEncoding
			// and later used as the charset for getContentText.
			String strEncoding = urlConnection.getContentEncoding();
	  	if (strEncoding == null) {
        strEncoding = getDefaultEncoding();
      }
	  	oResp.contentType = urlConnection.getContentType();
	  	oResp.contentLength = urlConnection.getContentLength();
	  	oResp.contentEncoding = strEncoding;
	  	// A known length presizes the buffer; getContentLength returns -1 when the length is
	  	// unknown, which selects the default-size buffer.
	  	ByteArrayOutputStream baos = oResp.contentLength > 0 ? new ByteArrayOutputStream(oResp.contentLength)
          : new ByteArrayOutputStream();
	  	if (baos != null) {
        InputStream is;
        // getInputStream throws for error statuses. When the code is not 200 the error stream is
        // read instead, so error pages still reach the caller. If that stream is null,
        // contentBytes becomes an empty array rather than null.
        try {
          is = urlConnection.getInputStream();
        } catch (Exception e) {
          if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            is = urlConnection.getErrorStream();
          } else {
            throw e;
          }
        }
        if (is != null) {
          FileUtil.streamCopy(is, baos);
          is.close();
        }
        oResp.contentBytes = baos.toByteArray();
        baos.close();
      }
	  	URL url = urlConnection.getURL();
	  	// Starts at index 1 because index 0 holds the status line, whose key is null. The loop
	  	// ends at the first missing key, and every matching header is merged in order, so later
	  	// values override earlier ones with the same name.
	  	int i = 1;
      for (String headerKey = null; (headerKey = urlConnection
          .getHeaderFieldKey(i)) != null; i++) {
        if (headerKey.equalsIgnoreCase(NonQueryBatchService.ALLATORIxDEMO(""))) {
          String strCookie = urlConnection.getHeaderField(i);
          storeCookies(url.getProtocol(), url.getHost(),
              url.getPort(), strCookie);
        }
      }
      // urlString keeps the requested text, including any appended query. The fields below come
      // from the connection's URL, and href holds its reference part from getRef.
      oResp.urlString = urlString;
      oResp.defaultPort = urlConnection.getURL().getDefaultPort();
      oResp.file = urlConnection.getURL().getFile();
      oResp.host = urlConnection.getURL().getHost();
      oResp.path = urlConnection.getURL().getPath();
      oResp.port = urlConnection.getURL().getPort();
      oResp.protocol = urlConnection.getURL().getProtocol();
      oResp.query = urlConnection.getURL().getQuery();
      oResp.href = urlConnection.getURL().getRef();
      oResp.userInfo = urlConnection.getURL().getUserInfo();
      // The status is cached by the connection once the body is read, so this does not send the
      // request again.
      oResp.code = urlConnection.getResponseCode();
      oResp.message = urlConnection.getResponseMessage();
      oResp.method = urlConnection.getRequestMethod();
      oResp.connectTimeout = urlConnection.getConnectTimeout();
      oResp.readTimeout = urlConnection.getReadTimeout();
		}catch(Exception e){
			oResp = null;
			if(isEnableLog()){
        Util.appendDebugLog(e.toString());
      }
		}finally{
			// Disconnecting in finally releases the connection on both success and failure; the
			// response keeps only copied values.
			if(urlConnection!=null)
	      urlConnection.disconnect();
		}
		return oResp;
	}

	// Accepts every host name without checking it
  public class NullHostNameVerifier implements HostnameVerifier {
    @Override
    public boolean verify(String hostname, SSLSession session) {
      return true;
    }
  }
  // Trust manager does not validate certificate chains
  public class MyX509TrustManager implements X509TrustManager {

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
      return null;
    }

  }
  static{
  	// Created once when the class loads, and shared by every instance that enables a cookie cache
  	// id.
  	sharedCookieCache = new CacheHash();
  	// Starting as null makes the first HTTPS send set up the default SSL socket factory.
  	trustManagers = null;
  }
}
