/*
 * Implements a base HTTP client that sends named methods with parameter tables to a server and
 * turns the JSON reply into an XOSIResult. A subclass supplies the client name and the action
 * path. open stores the connection settings. Each call builds the URL from the stored base URL,
 * the action path and the method name, sends one request, parses the reply and can write a debug
 * log entry. isConnected and getSrvTime are built-in calls that run on the same path, and the last
 * error is kept separately for each thread.
 */
package xos.net;

import java.util.Iterator;
import java.util.Map;

import xos.ConvertUtil;
import xos.FileUtil;
import xos.JsonUtil;
import xos.StringUtil;
import xos.Util;
import xos.json.JsonArray;
import xos.json.JsonObject;
import xos.json.JsonValue;
import xos.lang.DateTime;
import xos.lang.XHashBase;
import xos.lang.XHashtable;
import xos.lang.XOSErrorCode;
import xos.lang.XOSIResult;
import xos.lang.XSortedHash;
import xos.net.client.NET_NSN;
import xos.parse.FormulaItem;
import xos.thread.StopWatch;

abstract public class ClientHTTPActionBase{
	
	public ClientHTTPActionBase(){
		super();
	}
	
	private NET_NSN nsn = new NET_NSN(); 
	private String tokenSign = "";
	private String srvURL = null;
	private boolean enableLog = false;
	private boolean opened = false;
	/**
	 * Kept per thread, so an error set during one thread's calls is not seen by getLastError on
	 * another thread.
	 */
	private final ThreadLocal<String> lastError = new ThreadLocal<String>();
	
	public String getTokenAppKey(){
		return StringUtil.isNotEmpty(nsn.AppKey)?nsn.AppKey:"";
	}
	public String getTokenAppSecret(){
		return StringUtil.isNotEmpty(nsn.AppSecret)?nsn.AppSecret:"";
	}
	public String getTokenSign(){
		return StringUtil.isNotEmpty(tokenSign)?tokenSign:"";
	}
	public String getToken(){
		// Builds the token from the sign, app key and app secret, passing the fixed value 3600 as
		// the last argument; each getter above returns "" in place of an empty value.
		return NetUtil.getToken(getTokenSign(), getTokenAppKey(), getTokenAppSecret(), 3600L);
	}
	
	public boolean open(String strConnectionString, boolean bEnableLog){
		NET_NSN oNSN = new NET_NSN();
		boolean bSuc = false;
		// If the connection string fails to initialise the NET_NSN, open is never reached and the
		// current state is left as it is.
		if(oNSN.init(strConnectionString)) bSuc = open(oNSN,bEnableLog);
		return bSuc;
	}
	public boolean open(NET_NSN srcNSN, boolean bEnableLog){
		// Closing first clears the previous settings and the cached URL, so a rejected source
		// leaves the client closed.
		if(opened) close();
		// Only an initialised NET_NSN whose Protocol equals one of the two decoded names is
		// accepted.
		if((srcNSN != null) && srcNSN.isInit() && (
				NetUtil.decodeString("").equals(srcNSN.Protocol)
				|| FormulaItem.decodeText("").equals(srcNSN.Protocol)
			)){
			nsn.init(srcNSN);
			enableLog = bEnableLog;
			opened = true;
		} 
		return opened;
	}
	public boolean isOpen(){
		return opened;
	}
	public void close(){
		if(opened){
			nsn.clear();
			// Resetting the cached URL makes getSrvURL read it again from the next NET_NSN.
			srvURL = null;
			opened = false;
			tokenSign = "";
		}
	}
	
	@Override
	protected void finalize(){
		close();
	}
	
	public NET_NSN getNSN(){
		// Returns a new NET_NSN filled by init from the held one, not the held instance itself.
		NET_NSN copy = new NET_NSN();
		copy.init(nsn);
		return copy;
	}
	
	public void setLastError(String strError){
		lastError.set(strError);
	}
	public String getLastError(){
		return lastError.get();
	}
	
	public boolean onInitParam(NET_NSN oNSN){
		return true;
	}
	public boolean isEnableLog(){
		return enableLog;
	}
	
	abstract public String I_GetSrvActionPath();	 
	
	public void appendLog(String strMessage){
		Util.appendLog(new StringBuffer().append(NetUtil.decodeString("")).append(getClientName())
				.append(FormulaItem.decodeText("")).append(strMessage).toString());
	}
	public void appendExceptionLog(String strMessage){
		Util.appendExceptionLog(new StringBuffer().append(NetUtil.decodeString("")).append(getClientName())
				.append(FormulaItem.decodeText("")).append(strMessage).toString());
	}
	public void appendDebugLog(String strMessage){
		Util.appendDebugLog(new StringBuffer().append(NetUtil.decodeString("")).append(getClientName())
				.append(FormulaItem.decodeText("")).append(strMessage).toString());
	}
	
	public XOSIResult callServerMethod(String strMethod,XHashBase oParams){
		return callServer(strMethod,oParams,0,0);
	}
	
	public XOSIResult callServerMethod(String strMethod,XHashBase oParams
			, int iConnectionTimeoutMillisecond,int iReadTimeoutMillisecond
			){
		return callServer(strMethod,oParams,iConnectionTimeoutMillisecond,iReadTimeoutMillisecond);
	}
	
	public boolean isConnected(){
		boolean bIs = false;
		setLastError("");
		XOSIResult oResult = new XOSIResult();
		String strMethod = NetUtil.decodeString("");
		// The server passes if it echoes this random ID back with iResult 0; any other reply
		// stores its error text.
		String strTestParam = Util.newGuid16StrID();
		XHashtable oParams = new  XHashtable();
		oParams.put(FormulaItem.decodeText(""), getToken());
		oParams.put(NetUtil.decodeString(""), strTestParam);
		oResult = callServerMethod(strMethod, oParams);
		if((oResult.iResult == 0) && (strTestParam.equals(oResult.oResult.toString()))){
			bIs = true;
		} else {
			setLastError(oResult.strError);
		}
		return bIs;
	}
	
	public DateTime getSrvTime(){
		DateTime dt = null;
		setLastError("");
		XOSIResult oResult = new XOSIResult();
		String strMethod = FormulaItem.decodeText("");
		XHashtable oParams = new  XHashtable();
		oParams.put(NetUtil.decodeString(""), getToken());
		oResult = callServerMethod(strMethod, oParams);
		// Returns null when the call fails, with the server's error stored for this thread.
		if(oResult.iResult == 0){
			dt = ConvertUtil.toDateTime(oResult.oResult.toString());
		} else {
			setLastError(oResult.strError);
		}
		return dt;
	}
	
	abstract public String getClientName();
	
	/**
	 * The result stays a default XOSIResult if no base URL is available. Any exception becomes
	 * error code 200.
	 */
	private XOSIResult callServer(String strMethod,XHashBase oParams
			, int iConnectionTimeoutMillisecond,int iReadTimeoutMillisecond
			){
		XOSIResult oResult = new XOSIResult();
		XOSIResult oRes = new XOSIResult();
		JsonValue jsTmp = null;
		Integer nRetry = 0;
		boolean bInRet = false;
		boolean bEnableLog = isEnableLog();
		String strURL = "";
		StopWatch exeTime = new StopWatch();
		exeTime.start();
		try{
			strURL = buildSrvURL();
			if(strURL != null && strURL.length()>0){
				final String strURLLower = strURL.toLowerCase();
				strURL += new StringBuffer().append(NetUtil.decodeString(""))
						.append(strMethod).toString();
				// The scheme is tested on the lowercased base URL before the method name is
				// appended.
				final boolean isHttps = strURLLower.startsWith(FormulaItem.decodeText(""));
				do{
					jsTmp = this.sendRequest(isHttps
							, strURL
							, oParams
							, true,null,NetUtil.decodeString("")
							,null,60,bEnableLog
							, iConnectionTimeoutMillisecond,iReadTimeoutMillisecond);
					if(jsTmp!=null && !jsTmp.isNull()){
						oRes = (XOSIResult) JsonUtil.jsonToObject(jsTmp, XOSIResult.class);
						// A reply with iResult -1 and error code 102 leaves bInRet false and sets
						// nRetry to 3. Any other parsed reply sets bInRet. A missing or unparsable
						// reply sets error code 200.
						if(-1 == oRes.iResult){
							switch(oRes.iErrorCode){
							case 102:
								nRetry = 3;
								break;
							default:
								bInRet = true;
								break;
							}
						}
						else	bInRet = true;
					} else {
						oRes.iErrorCode = 200;
						oRes.strError = XOSErrorCode.toErrorString(oRes.iErrorCode);
					}
					nRetry++;
				}while((!bInRet) && (nRetry < 0));
				oResult = oRes;
				if(oResult != null){
					// Wraps an array or object result in a JsonValue, so callers get one type for
					// structured results.
					if(oResult.oResult instanceof JsonArray){
						oResult.oResult = new JsonValue((JsonArray)oResult.oResult);
					} else if(oResult.oResult  instanceof JsonObject){
						oResult.oResult = new JsonValue((JsonObject)oResult.oResult);
					}
				}
			}
		} catch(Exception e ){
			oResult = new XOSIResult();
			oResult.iErrorCode = 200;
			oResult.strError = XOSErrorCode.toErrorString(oResult.iErrorCode);
		}
		if(bEnableLog){
			XHashBase h = new XSortedHash();
			// Each parameter value longer than 100 characters is cut for the log. A 150-character
			// value keeps its first 99 characters plus a decoded suffix.
			Iterator<Map.Entry<Object, Object>> it = oParams.entrySet().iterator();
			while(it.hasNext()){
				Map.Entry<Object, Object> entry= it.next();
				String skey = entry.getKey().toString();
				String sValue = entry.getValue().toString();
				if(sValue.length()>100) sValue = sValue.substring(0, 99)+FormulaItem.decodeText("");
				h.put(skey, sValue);
			}
			// The log entry holds the full URL, the elapsed time, the parameters and the result as
			// JSON.
			this.appendDebugLog(new StringBuffer()
			.append(new StringBuffer(NetUtil.decodeString("")).append(strURL).toString())
			.append(new StringBuffer(FormulaItem.decodeText("")).append(exeTime.getElapsedString()).toString())
			.append(new StringBuffer(NetUtil.decodeString("")).append(ConvertUtil.toString(h, "", false)).toString())
			.append(FormulaItem.decodeText("")).append(JsonUtil.objToJSONString(oResult)).toString()
			);
		}
		return oResult;
	}
	
	public String getSrvURL(){
		// Read once from the NET_NSN and cached until close.
		if(srvURL == null){
			srvURL = nsn.getUrl();
		}
		return srvURL;
	}
	
	private String buildSrvURL(){
		String strRet = null;
		StringBuffer sb = new StringBuffer(); 
		String strDomAndWeb = getSrvURL(); 
		String strActPath = I_GetSrvActionPath();
		// Trims the trailing separator from the base and the leading separator from the action
		// path, so exactly one decoded separator joins them. An empty base is only logged, and
		// null is returned.
		if((strDomAndWeb != null) && !strDomAndWeb.isEmpty() ){
			strRet = sb.append( FileUtil.trimEndPathSeparator(strDomAndWeb) )
					.append(NetUtil.decodeString("")).append( FileUtil.trimStartPathSeparator(strActPath) ).toString();
		} else {
			this.appendLog(FormulaItem.decodeText(""));
		}
		return strRet;
	}
	
	private JsonValue sendRequest(boolean isHttps
			, String strURL,XHashBase oParams
			, boolean bEncodeParams,XHashBase oHeaderProperty
			, String strDefaultEncoding,String strCookieCacheGUID
			, int iCookieCacheMins
			, boolean bEnableLog
			, int iConnectionTimeoutMillisecond,int iReadTimeoutMillisecond
			){
		JsonValue jsVal = null;
		// A new HttpConnection is made for each request, so no cookies or connection state carry
		// over between calls unless the cookie cache arguments enable it.
		HttpConnection httpOBJ = new HttpConnection(bEnableLog);//HTTP请求通讯对象
		if(strDefaultEncoding != null) httpOBJ.setDefaultEncoding(strDefaultEncoding);
		httpOBJ.setCookieCacheEnable(strCookieCacheGUID, iCookieCacheMins);
		httpOBJ.setConnectionTimeoutMillisecond(iConnectionTimeoutMillisecond);
		httpOBJ.setReadTimeoutMillisecond(iReadTimeoutMillisecond);
		HttpConnection.HttpRespons httpResp;
		if(isHttps){
			httpResp = httpOBJ.sendHttps(strURL,NetUtil.decodeString(""),oParams,bEncodeParams,oHeaderProperty);
		} else {
			httpResp = httpOBJ.sendHttp(strURL,FormulaItem.decodeText(""),oParams,bEncodeParams,oHeaderProperty);
		}
		// Returns null when there is no response or when the body does not parse as JSON.
		if(httpResp != null){
			JsonValue jsTmp = new JsonValue();
			if( jsTmp.parseJSON(httpResp.getContentText()) ){
				jsVal = jsTmp;
			}
		}
		return jsVal;
	}

	/**
	 * Returns its argument unchanged.
	 */
	public static String decode(String s) {
		return s;
	}
}
