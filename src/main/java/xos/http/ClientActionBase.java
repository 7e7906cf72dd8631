/*
 * Provides an abstract HTTP client base that opens against a NET_NSN connection description, posts
 * named methods to the server action URL, and turns JSON replies into XOSIResult values. Every
 * public server call goes through invokeServerMethod. It builds the URL, sends the request with a
 * per-session cookie, and may send it once more. When the server answers with code 101 it replays
 * a stored login, and it can fall back to a DES3-encrypted file cache. The login methods store the
 * name, password, parameters and last result in that cache, so later calls and tryLogin can log in
 * again on their own. open must succeed before calls get a URL, and close clears the connection,
 * its hash and the cached URL.
 */
package xos.http;

import java.util.Iterator;
import java.util.Map;

import xos.ConvertUtil;
import xos.EncryptUtil;
import xos.FileUtil;
import xos.JsonUtil;
import xos.StringUtil;
import xos.Util;
import xos.core.action.CoreAction;
import xos.json.JsonArray;
import xos.json.JsonObject;
import xos.json.JsonValue;
import xos.lang.DateTime;
import xos.lang.XHashBase;
import xos.lang.XHashtable;
import xos.lang.XOSErrorCode;
import xos.lang.XOSIResult;
import xos.lang.XSortedHash;
import xos.net.HttpConnection;
import xos.net.NetUtil;
import xos.net.client.NET_NSN;
import xos.thread.StopWatch;

/**
 * Subclasses supply getClientName, which prefixes every log line, and I_GetSrvActionPath, which is
 * appended to the server URL to form the action endpoint.
 */
public abstract class ClientActionBase
{
	// XOR-decodes a string from the end, alternating two keys per character
	public static String decodeString(String strEnc)
	{
		int length = strEnc.length();
		char[] cDecode = new char[length];
		int i = length - 1;

		// Works from the last index down, so the key is chosen by position counted from the end.
		// For a length of 3, indexes 2 and 0 use the first key and index 1 uses the second.
		while (i >= 0)
		{
			cDecode[i] = (char) (strEnc.charAt(i) ^ 0x78);
			int i1 = i - 1;
			// This stops the loop when an odd length leaves index 0 with no partner before it.
			if (i1 < 0) break;
			i = i1 - 1;
			cDecode[i1] = (char) (strEnc.charAt(i1) ^ 0x6b);
		}

		return new String(cDecode);
	}

	public abstract String getClientName();
	private final boolean valid = true;
	
	public abstract String I_GetSrvActionPath();

	/**
	 * Filled by open. Its URL, AppKey and AppSecret feed the server URL and the token, and its
	 * string form feeds the cache folder hash.
	 */
	private NET_NSN nsn = new NET_NSN();
	/**
	 * Computed lazily as the MD5 of nsn.toString() and used as the per-connection cache folder
	 * name; close resets it.
	 */
	private String nsnHash = null;
	/**
	 * Sign part passed to NetUtil.getToken; close resets it to empty.
	 */
	private String tokenSign = "";
	/**
	 * Holds nsn.getUrl() after the first getSrvURL call; close clears it so a reopened connection
	 * resolves the URL again.
	 */
	private String srvURL = null;
	private boolean enableLog = false;
	private boolean opened = false;
	/**
	 * Kept per thread, so concurrent calls on one client each read their own last message.
	 */
	private final ThreadLocal<String> lastError = new ThreadLocal<String>(); 
	/**
	 * Fallback session id used when the HTTP context gives the marker id; once read or created it
	 * is reused for the life of the object.
	 */
	private String sessionGuid = null;

	public String getTokenSign()
	{
		return StringUtil.isNotEmpty(tokenSign)?tokenSign:"";
	}
	public String getTokenAppSecret()
	{
		return StringUtil.isNotEmpty(nsn.AppSecret)?nsn.AppSecret:"";
	}
	public String getTokenAppKey()
	{
		return StringUtil.isNotEmpty(nsn.AppKey)?nsn.AppKey:"";
	}
	public String getToken()
	{
		String sTokenSign = getTokenSign();
		String sTokenAppKey = getTokenAppKey();
		String sTokenAppSecret = getTokenAppSecret();
        // A new token is built on every call from the sign, app key and secret, with a fixed
        // expiration value of 3600 passed to NetUtil.getToken.
        long expirationTime = 3600L;
		return NetUtil.getToken(sTokenSign,sTokenAppKey,sTokenAppSecret,expirationTime);
	}
	public boolean isOpen()
	{
		return opened;
	}
	public void setLastError(String strMessage)
	{
		lastError.set(strMessage);
	}
	public String getLastError()
	{
		return lastError.get();
	}
	public boolean isEnableLog()
	{
		return enableLog;
	}

	public ClientActionBase(){}
	
	/**
	 * Runs close when the object is finalized, so connection state left open is cleared.
	 */
	@Override
	protected void finalize()
	{
		close();
	}

	/**
	 * Hook called by invokeServerMethod after an automatic re-login fails and the login cache is
	 * cleared; the default does nothing.
	 */
	protected void onLoginFailed(){}
	
	public DateTime getSrvTime()
	{
		DateTime dtResult = null;
		setLastError("");
		
		XOSIResult oRet = new XOSIResult();
				
		String strAction = CoreAction.decodeString("");
		XHashtable oParams = new XHashtable();
		oParams.put(ServiceActionBase.decodeString(""),getToken());

		// Automatic re-login stays on and caching is off. A successful reply's result text is
		// converted to a DateTime; on failure null is returned and the server error is stored.
		oRet = callServerMethod(strAction,oParams,false);
		if (oRet.iResult == 0)
		{
			dtResult = ConvertUtil.toDateTime(oRet.oResult.toString());
		}
		else
		{
			setLastError(oRet.strError);
		}
		return dtResult;
	}

	private String getSessionGuid()
	{
		String strID = null;
		// If reading the HTTP context throws, a fixed fallback id is used instead.
		try
		{
			strID = HttpContext.getHttpContext().getSessionID();
		}
		catch(Exception ex)
		{
			strID = ServiceActionBase.decodeString("");
		}
		
		// When the id equals the marker value, a persistent id is used instead. It is read from
		// the cache, or a new 32-character GUID is generated and saved.
		if (strID.equals(CoreAction.decodeString("")))
		{
			if (sessionGuid==null)
			{
				JsonValue jCache = readCache(ServiceActionBase.decodeString(""));
				if (jCache==null)
				{
					sessionGuid = Util.newGuid32StrID();
					jCache = new JsonValue();
					jCache.setValue(sessionGuid);
					saveCache(CoreAction.decodeString(""),jCache);
				}
				// In both branches sessionGuid ends up set, so later calls on this object skip the
				// cache lookup.
				sessionGuid = jCache.getValToString();
			}
			strID = sessionGuid;
		}
		return strID;
	}	

	public boolean isConnected()
	{
		boolean boolResult = false;
		setLastError("");
		
		XOSIResult oRet = new XOSIResult();
		
		String strAction = ServiceActionBase.decodeString("");
		// A random 16-character id is sent and the server must echo it back exactly; any other
		// reply or failure counts as not connected.
		String strTestParam = Util.newGuid16StrID();
		XHashtable oParams = new XHashtable();
		oParams.put(CoreAction.decodeString(""),getToken());
		oParams.put(ServiceActionBase.decodeString(""),strTestParam);

		oRet = callServerMethod(strAction,oParams,false);
		if (oRet.iResult == 0 && strTestParam.equals(oRet.oResult.toString()))
		{
			boolResult = true;
		}
		else
		{
			setLastError(oRet.strError);
		}
		return boolResult;
	}
	
	public void logout()
	{
		String strAction = CoreAction.decodeString("");
		XHashtable oParams = new XHashtable();
		oParams.put(ServiceActionBase.decodeString(""),getToken());

		// Automatic re-login is off, so a rejected token does not trigger logging back in. The
		// local login cache is then cleared whatever the reply.
		callServerMethod(strAction,oParams,false,false);
		
		clearLoginCache();
	}

	private XOSIResult loginWithLocalInfo(boolean bNoNetLogin)
	{
		XOSIResult oResult = new XOSIResult();

		// Replays the record written by loginRemote: action, name, password, extra parameters and
		// the last successful result.
		JsonValue jInfo = getLoginInfo();
		if (jInfo!=null)
		{
			String strLoginAction = jInfo.getAttrValue(ServiceActionBase.decodeString(""),"").getValToString();
			String strLoginName = jInfo.getAttrValue(CoreAction.decodeString(""),"").getValToString();
			String strPassWD = jInfo.getAttrValue(ServiceActionBase.decodeString(""),"").getValToString();
			JsonValue jParams = jInfo.getAttrValue(CoreAction.decodeString(""),null);
			JsonValue jOldResult = jInfo.getAttrValue(ServiceActionBase.decodeString(""),null);
				
			oResult = onLoginBefore(strLoginName,strPassWD,jParams);
			if (oResult.iResult==0)
			{
				// bClearCache is false, so the stored record survives a failure; on success
				// loginRemote overwrites it with the fresh result.
				oResult = loginRemote(strLoginAction,strLoginName,strPassWD,jParams,false);
				if (oResult.iResult==-1)
				{
					// Error 200 is what invokeServerMethod sets when no parsable reply arrives or
					// an exception occurs. With bNoNetLogin, the stored result is then returned as
					// a success. tryLogin passes true; the automatic re-login inside
					// invokeServerMethod passes false.
					if (oResult.iErrorCode==200)
					{
						if (bNoNetLogin)
						{
							oResult.iResult = 0;
							oResult.oResult = jOldResult;
							oResult.strError = "";
						}
					}
				}
                if (oResult.iResult==0)
				{
                    Object oLoginResult = oResult.oResult;
                    if (oLoginResult!=null)
                    {
                    	String strResult = oLoginResult.toString();
                        onLoginComplete(strResult);
                    }
                }
			}		
		}
		else
		{
			oResult.strError = "";//没有登录信息历史
		}
		return oResult;
	}
	
	private XOSIResult loginRemote(String strLoginAction,String strLoginName,String strPassWD,
			JsonValue jParams,boolean bClearCache)
	{
		XOSIResult oResult = new XOSIResult();
		
		// An empty name or password returns the default result without contacting the server.
		if (StringUtil.isEmpty(strLoginName) || StringUtil.isEmpty(strPassWD))
		{
			oResult.strError = "";//登录账号或登录密码不能为空
		}
		else
		{
			String strParams = "";
			if (jParams!=null)
			{
				strParams = jParams.toJSONString();
			}
			
			String strToken = getToken();
			XHashtable oGetLoginParamsParams = new XHashtable();
			oGetLoginParamsParams.put(ServiceActionBase.decodeString(""),strToken);
			oGetLoginParamsParams.put(CoreAction.decodeString(""),strLoginName);
			oGetLoginParamsParams.put(ServiceActionBase.decodeString(""),strPassWD);
			oGetLoginParamsParams.put(CoreAction.decodeString(""),strParams);
		
			// Re-login is disabled here, so a rejected login cannot recurse back into
			// loginWithLocalInfo through invokeServerMethod.
			oResult = callServerMethod(strLoginAction,oGetLoginParamsParams,false,false);
			// Clearing happens after the call, whatever its outcome, so a failed fresh login
			// leaves no earlier credentials stored.
			if (bClearCache)
			{
				clearLoginCache();
			}
	    	if (oResult.iResult == 0)
	        {
	    		// The result is normalised to a JsonValue before it is stored and before callers
	    		// pass its text to onLoginComplete.
	    		oResult.oResult = JsonUtil.objToJsonValue(oResult.oResult);
	        	 
	        	JsonValue oLoginInfo = new JsonValue();
	            oLoginInfo.setAttrValue(ServiceActionBase.decodeString(""),strLoginAction);
	            oLoginInfo.setAttrValue(CoreAction.decodeString(""),strLoginName);
	            oLoginInfo.setAttrValue(ServiceActionBase.decodeString(""),strPassWD);
	            oLoginInfo.setAttrValue(CoreAction.decodeString(""),jParams);
	            oLoginInfo.setAttrValue(ServiceActionBase.decodeString(""),oResult.oResult);
	            // getLoginInfo, loginWithLocalInfo and execLoginMethod read this record back.
	            saveCache(CoreAction.decodeString(""),oLoginInfo);
	        }
		}
		return oResult;
	}
	
	/**
	 * Logs in again from the stored record and accepts the stored result if the network fails.
	 */
	public XOSIResult tryLogin()
	{
		return loginWithLocalInfo(true);
	}
	
	/**
	 * Wraps the client name between two fixed markers ahead of the text, so lines from different
	 * clients can be told apart; the two methods below do the same for other logs.
	 */
	public void appendLog(String strText)
	{
		Util.appendLog(ServiceActionBase.decodeString("") + getClientName() +
				CoreAction.decodeString("") + strText);
	}
	public void appendExceptionLog(String strText)
	{
		Util.appendExceptionLog(ServiceActionBase.decodeString("") + getClientName() +
				CoreAction.decodeString("") + strText);
	}
	public void appendDebugLog(String strText)
	{
		Util.appendDebugLog(ServiceActionBase.decodeString("") + getClientName() +
				CoreAction.decodeString("") + strText);
	}

	private void clearLoginCache()
	{
		String strCacheKey = ServiceActionBase.decodeString("");
		// Takes the folder part of an Alt cache path, which is where saveCacheAlt writes method
		// results, and deletes that folder.
		String strCachePath = getCacheFilePathAlt(strCacheKey);
		strCachePath = FileUtil.getFilePath(strCachePath);
		FileUtil.deleteFolder(strCachePath,true,false);
		
		strCacheKey = CoreAction.decodeString("");
		// The key is MD5-hashed here because saveCache hashes its key before building the path,
		// and getCacheFilePath does not hash it.
		strCacheKey = EncryptUtil.getMd5Hash(strCacheKey);
		strCachePath = getCacheFilePath(strCacheKey);
		FileUtil.deleteFile(strCachePath);
	}
	
	/**
	 * Returns null when nothing is cached or the decrypted file text is empty.
	 */
	public JsonValue getLoginInfo()
	{
		String strCacheKey = CoreAction.decodeString("");
		return readCache(strCacheKey);
	}
	
	/**
	 * Hook receiving the text of the result after a successful server login; the default does
	 * nothing.
	 */
	public void onLoginComplete(String strLoginResult){}
	
	/**
	 * Hook run before each login. A non-zero iResult aborts the login and is returned as is; the
	 * default always allows it.
	 */
	public XOSIResult onLoginBefore(String strLoginName,String strPassWD,JsonValue jParams)
	{
		XOSIResult oResult = new XOSIResult();
		oResult.iResult = 0;
		return oResult;
	}
	
	public XOSIResult execLoginMethod(String strLoginAction,String strLoginName,
			String strPassWD,JsonValue jParams,boolean bAlwayIfNetFail)
	{
		XOSIResult oResult = new XOSIResult();
		
		oResult = onLoginBefore(strLoginName,strPassWD,jParams);
		if (oResult.iResult==0)
		{
			// bClearCache is true, so the stored login is dropped after the call and rewritten
			// only if this login succeeds.
			oResult = loginRemote(strLoginAction, strLoginName, strPassWD, jParams,true);
			if (oResult.iResult==0)
			{
                Object oLoginResult = oResult.oResult;
                if (oLoginResult!=null)
                {
                	String strResult = oLoginResult.toString();
                    onLoginComplete(strResult);
                }
			}
			else
			{
				if (oResult.iErrorCode==200)//网络错误
				{
					//那么就用保存在本地的登录信息登录
					if (bAlwayIfNetFail)
					{
						JsonValue jInfo = getLoginInfo();
						if (jInfo!=null)
						{
							String strSavedLoginName = jInfo.getAttrValue(ServiceActionBase.decodeString(""),"").getValToString();
							String strSavedPassWD = jInfo.getAttrValue(CoreAction.decodeString(""),"").getValToString();
							JsonValue jOldResult = jInfo.getAttrValue(ServiceActionBase.decodeString(""),null);
							// The stored result is accepted only when both name and password match
							// the stored ones. onLoginComplete is not called on this path.
							if (strLoginName.equals(strSavedLoginName) && strPassWD.equals(strSavedPassWD))
							{
								oResult.iResult = 0;
								oResult.oResult = jOldResult;
								oResult.strError = "";
							}
						}
					}
				}
			}		
		}
		return oResult;
	}

	/**
	 * Uses the default login action with no extra parameters.
	 */
	public XOSIResult login(String strLoginName,String strPassWD,boolean bAlwayIfNetFail)
	{
		String strLoginAction = CoreAction.decodeString("");
		JsonValue jParams = null;
		return execLoginMethod(strLoginAction, strLoginName, strPassWD,jParams,bAlwayIfNetFail); 
	}
	
	/**
	 * Keeps automatic re-login on and passes 0 for both timeouts.
	 */
	public XOSIResult callServerMethod(String strMethod,XHashBase oParams,boolean bUseCache)
	{
		return invokeServerMethod(strMethod,oParams,true,bUseCache,0,0);
	}
	
	public XOSIResult callServerMethod(String strMethod,XHashBase oParams,boolean bAutoRunTryLogin,boolean bUseCache)
	{
		return invokeServerMethod(strMethod,oParams,bAutoRunTryLogin,bUseCache,0,0);
	}

	public XOSIResult callServerMethod(String strMethod,XHashBase oParams,boolean bAutoRunTryLogin,boolean bUseCache,int iConnectionTimeoutMillisecond,int iReadTimeoutMillisecond)
	{
		return invokeServerMethod(strMethod,oParams,bAutoRunTryLogin,bUseCache,iConnectionTimeoutMillisecond,iReadTimeoutMillisecond);
	}
	
	/**
	 * Resolved lazily from nsn and kept until close.
	 */
	public String getSrvURL()
	{
		if (srvURL==null)
		{
			srvURL = nsn.getUrl();
		}
		return srvURL;
	}

	private JsonValue sendRequest(boolean bHttps,String strURL,XHashBase oParams,boolean bURLDecodeParams,XHashBase oRequestHeadMap,String strPageEncoding,
			String strCookieContent,int iCookieTimeout,boolean enableLog,int iConnectionTimeoutMillisecond,int iReadTimeoutMillisecond)
	{
		JsonValue jResult = null;
		HttpConnection oHttp = new HttpConnection(enableLog);
		if (strPageEncoding != null)
		{
			oHttp.setDefaultEncoding(strPageEncoding);
		}
		
		// The cookie content is the session id from getSessionGuid, passed in by
		// invokeServerMethod with a timeout of 60.
		oHttp.setCookieCacheEnable(strCookieContent, iCookieTimeout);
		
		oHttp.setConnectionTimeoutMillisecond(iConnectionTimeoutMillisecond);
		oHttp.setReadTimeoutMillisecond(iReadTimeoutMillisecond);
		
		HttpConnection.HttpRespons oHRes = null;
		
		// HTTPS or HTTP is chosen by the caller; each call passes a fixed method string.
		if (bHttps)
		{
			oHRes = oHttp.sendHttps(strURL,CoreAction.decodeString(""), oParams, bURLDecodeParams, oRequestHeadMap);
		}
		else
		{
			oHRes = oHttp.sendHttp(strURL,ServiceActionBase.decodeString(""), oParams, bURLDecodeParams, oRequestHeadMap);
		}
		
		if (oHRes!=null)
		{
			JsonValue jResult0 = new JsonValue();
			String strResultJson = oHRes.getContentText();
			
			// Returns null when there is no response or its text does not parse as JSON;
			// invokeServerMethod treats that as error 200.
			if (jResult0.parseJSON(strResultJson))
			{
				jResult = jResult0;
			}
		}		
		return jResult;
	}
	
	/**
	 * Does nothing unless the client is open. Afterwards getSrvURL and getNsnHash recompute from
	 * the cleared connection.
	 */
	public void close()
	{
		if (opened)
		{
			nsn.clear();
			nsnHash = null;
			srvURL = null;			

			opened = false;
			tokenSign = "";
		}
	}
	
	/**
	 * Stays null while nsn.toString() returns null, and is computed again on the next call.
	 */
	private String getNsnHash()
	{
		if (nsnHash==null)
		{
			String strData = nsn.toString();
			if (strData!=null)
			{
				nsnHash = EncryptUtil.getMd5Hash(strData);
			}
		}
		return nsnHash;
	}

	/**
	 * Returns a new NET_NSN filled through init from the current one, rather than the field
	 * itself.
	 */
	public NET_NSN getNSN()
	{
		NET_NSN oNSN = new NET_NSN();
		oNSN.init(nsn);
		return oNSN;
	}

	public boolean open(NET_NSN oNSN,boolean enableLog)
	{
		// Reopening closes first, so if the new connection is then rejected the client is left
		// closed.
		if (opened)
		{
			close();
		}
		
	    // The connection is accepted only when it is initialised and its Protocol equals one of
	    // two fixed values; otherwise opened stays false.
	    if (oNSN!=null && oNSN.isInit() && 
	    		(
	    		CoreAction.decodeString("").equals(oNSN.Protocol) || 
	    		ServiceActionBase.decodeString("").equals(oNSN.Protocol)
	    		)
	        )
		{
			nsn.init(oNSN);
			this.enableLog = enableLog;
			opened = true;
		}
	    return opened;
	}
	
	public boolean open(String strConnectionString,boolean enableLog)
	{
		boolean bResult = false;
		// This local shadows the field. It is parsed from the string and passed to the other
		// overload, which inits the field from it.
		NET_NSN nsn = new NET_NSN();
		if (nsn.init(strConnectionString))
		{
			bResult = open(nsn,enableLog);
		}
		return bResult;
	}
	
	private String buildSrvActionURL()
	{
		String strResult = null;
		
		String strURL = getSrvURL();
		String strPath = I_GetSrvActionPath();
		// Trims the URL's trailing separator and the path's leading one before inserting a fixed
		// joiner, so the result does not depend on either side's own separator. An empty URL is
		// logged and gives null.
		if (strURL!=null && !strURL.isEmpty())
		{
			strResult = FileUtil.trimEndPathSeparator(strURL) +
					CoreAction.decodeString("") + FileUtil.trimStartPathSeparator(strPath);
		}
		else
		{
			appendLog(ServiceActionBase.decodeString(""));
		}
		return strResult;
	}
	
	/**
	 * Builds a path under the data folder, inside a folder named by the connection hash; a blank
	 * name gives an empty path.
	 */
	private String getCacheFilePath(String sFileName)
	{
		sFileName = sFileName.trim();
        String strResult = "";
        if (sFileName.length() > 0)
        {
            strResult = Util.addDataFilePathToFileName(CoreAction.decodeString("") +
            		getNsnHash() + ServiceActionBase.decodeString("") + FileUtil.trimStartPathSeparator(sFileName));
        }
        return strResult;
	}	
	/**
	 * Path for the method-result entries written by saveCacheAlt and removed by clearLoginCache.
	 */
	private String getCacheFilePathAlt(String sFileName)
	{
		sFileName = sFileName.trim();
        String strResult = "";
        if (sFileName.length() > 0)
        {
            strResult = Util.addDataFilePathToFileName(CoreAction.decodeString("") +
            		getNsnHash() + ServiceActionBase.decodeString("") + FileUtil.trimStartPathSeparator(sFileName));
        }
        return strResult;
	}	
	private JsonValue readCache(String strKey)
	{
		JsonValue jResult = null;

		if (strKey != null && strKey.length() > 0)
		{
			String oString;
			// Hashing turns any key into a fixed-length file name.
			strKey = EncryptUtil.getMd5Hash(strKey);

			oString = FileUtil.streamToString(getCacheFilePath(strKey),StringUtil.getCurEncoding());
			// The file holds Base64 DES3 ciphertext under CacheCipherKey's two keys; a null or
			// empty decrypted text yields null.
			oString = EncryptUtil.decryptBase64ByDES3(CacheCipherKey.Key1(),CacheCipherKey.Key2(),oString);
			if (oString!=null && oString.length() > 0)
			{
				jResult = JsonUtil.objToJsonValue(oString);
			}
		}
		return jResult;
	}
	
	private JsonValue readCacheAlt(String strKey)
	{
		JsonValue jResult = null;
		if (strKey != null && strKey.length() > 0)
		{
			String oString;
			strKey = EncryptUtil.getMd5Hash(strKey);
			oString = FileUtil.streamToString(getCacheFilePathAlt(strKey),StringUtil.getCurEncoding());
			oString = EncryptUtil.decryptBase64ByDES3(CacheCipherKey.Key1(),CacheCipherKey.Key2(),oString);
			if (oString!=null && oString.length() > 0)
			{
				jResult = JsonUtil.objToJsonValue(oString);
			}
		}
		return jResult;
	}
	
	
	private String buildCacheKey(String strURL,XHashBase oParams)
	{
		String strKey = null;

		if (strURL!=null && oParams!=null)
		{
			XHashBase oP = oParams.clone();
			// One fixed-name parameter is removed from a clone, not from oParams, so it does not
			// vary the key. A null URL or null parameters give a null key, which the save and read
			// methods skip.
			oP.remove(CoreAction.decodeString(""));
			String oString = ConvertUtil.toString(oP);
			strKey = strURL + oString;
		}
		return strKey;
	}
	
	private void saveCache(String strKey, JsonValue jResult)
	{
        if (strKey != null && strKey.length() > 0)
        {
        	String oString;
        	strKey = EncryptUtil.getMd5Hash(strKey);
        	
            String sCachePath = getCacheFilePath(strKey);
            FileUtil.createParentFolder(sCachePath);
            // Saving null deletes the entry; the parent folder is created first either way.
            if (jResult == null)
            {
            	FileUtil.deleteFile(sCachePath);
            }
            else
            {
            	oString = jResult.toJSONString();
            	oString = EncryptUtil.encryptBase64ByDES3(CacheCipherKey.Key1(),CacheCipherKey.Key2(),oString);
            	FileUtil.stringToStream(oString,sCachePath,StringUtil.getCurEncoding());
            }
        }
	}	
	private void saveCacheAlt(String strKey, JsonValue jResult)
	{
        if (strKey != null && strKey.length() > 0)
        {
        	String oString;
        	strKey = EncryptUtil.getMd5Hash(strKey);
        	
            String sCachePath = getCacheFilePathAlt(strKey);
            FileUtil.createParentFolder(sCachePath);
            if (jResult == null)
            {
            	FileUtil.deleteFile(sCachePath);
            }
            else
            {
            	oString = jResult.toJSONString();
            	oString = EncryptUtil.encryptBase64ByDES3(CacheCipherKey.Key1(),CacheCipherKey.Key2(),oString);
            	FileUtil.stringToStream(oString,sCachePath,StringUtil.getCurEncoding());
            }
        }
	}
		
	private XOSIResult invokeServerMethod(String strMethod,XHashBase oParams,
			boolean bAutoRunTryLogin,boolean bUseCache,int iConnectionTimeoutMillisecond,int iReadTimeoutMillisecond)
	{
        XOSIResult oResult = new XOSIResult();
		// Counts attempts. The loop stops once it reaches 2, and setting it to 3 forces a stop
		// after the current attempt, because the increment then makes it 4.
		Integer iCount = 0;
		boolean bEnableLog = isEnableLog();
        String strURL = "";
        StopWatch oTimer = new StopWatch();
        oTimer.start();
		try
		{    
			strURL = buildSrvActionURL();
	        if (strURL != null && strURL.length() > 0)
	        {
	        	String strURLLower = strURL.toLowerCase();
	            strURL += CoreAction.decodeString("") + strMethod;
	            JsonValue jResult = null;

	    		// The session id goes out as the cookie, so the server sees one session across
	    		// calls.
	    		String strCookieContent = getSessionGuid();
	    		// HTTPS is picked from the lowercased URL prefix.
	    		boolean bHttps = strURLLower.startsWith(ServiceActionBase.decodeString(""));
	            boolean bDone = false;
	            XOSIResult oCallResult;
	            // Example: a first reply with code 101 followed by a successful stored re-login
	            // leaves bDone false and iCount 1, so the request is sent again. A second 101 ends
	            // the loop at iCount 2. Two unparsable replies likewise end it after two sends.
	            while (true)
	            {
	            	jResult = sendRequest(bHttps,strURL,oParams,true,null,CoreAction.decodeString(""),
	            			strCookieContent,60,bEnableLog,iConnectionTimeoutMillisecond,iReadTimeoutMillisecond);
	                if (jResult != null && !jResult.isNull())
	                {
	                    oCallResult = (XOSIResult) JsonUtil.jsonToObject(jResult, XOSIResult.class);
	                    if (oCallResult.iResult == -1)
	                    {
	                        switch (oCallResult.iErrorCode)
	                        {
	                            // Ends retries without any login attempt.
	                            case 102:
	                                iCount = 3;//不需要执行TryLogin
	                                break;
	                            case 101:
	                                // Only when re-login is allowed. A failed replay clears the
	                                // stored login, calls onLoginFailed and stops retrying.
	                                if (bAutoRunTryLogin)
	                                {
	                                	XOSIResult oTempResult = loginWithLocalInfo(false);
	                                    if (oTempResult.iResult == 0)
	                                    {
	                                    	break;//用保存的信息登陆成功，可以重试
	                                    }
	                                    iCount = 3;
	                                    clearLoginCache();
	                                    onLoginFailed();
	                                }
	                                break;
	                            // Any other server error is final and counts as done, so with
	                            // caching on it is stored just like a success.
	                            default:
	                                bDone = true;
	                                break;
	                        }
	                    }
	                    else
	                    {
	                        bDone = true;
	                    }
	                }
	                else
	                {
	                    // No parsable reply: error 200 is recorded on oResult itself, and the
	                    // request is sent once more.
	                    oResult.iErrorCode = 200;
	                    oResult.strError = XOSErrorCode.toErrorString(oResult.iErrorCode);
	                    oCallResult = oResult;
	                }
	                iCount++; //重试次数+1;
	                if (bDone || iCount >= 2)
	                {
	                	break;
	                }
	                oResult = oCallResult;
	            }
				 // With caching, a done reply overwrites the stored entry. Otherwise, a failure
				 // with a code other than 101 or 102 is replaced by the last stored reply for the
				 // same URL and parameters, if one exists.
				 if (bUseCache )
				 {
		        	 String strKey = buildCacheKey(strURL,oParams); 
		        	 if (bDone)//取得服务端的结果时保存到缓存
		        	 {
		        		 saveCacheAlt(strKey,JsonUtil.objToJsonValue(oCallResult));
		        		 oResult = oCallResult;
		        	 }
		        	 else
		        	 {//当执行失败时且不是未登录，则尝试读取已有结果的缓存
		        		 if (oCallResult.iResult == -1)
		        		 {
		        			 if (oCallResult.iErrorCode != 101 && oCallResult.iErrorCode != 102)
		        			 {
				        		 jResult = readCacheAlt(strKey);
				        		 if (jResult!=null)
				        		 {
					                 oCallResult = (XOSIResult) JsonUtil.jsonToObject(jResult, XOSIResult.class);
				        		 }
		        			 }
		        		 }
		        		 oResult = oCallResult;
		        	 }
				 }
				 else
				 {
					 oResult = oCallResult;
				 }
				 // Raw JsonArray or JsonObject results are wrapped in JsonValue, so callers get a
				 // JsonValue for either structured form.
				 if (oCallResult != null)
				 {
					 if (oResult.oResult instanceof JsonArray)
					 {
						 oResult.oResult = new JsonValue((JsonArray) oResult.oResult);
					 }
					 else if (oResult.oResult instanceof JsonObject)
					 {
						 oResult.oResult = new JsonValue((JsonObject) oResult.oResult);
					 }
				 }
	        }
	        if (oResult == null)
	        {
	        	oResult = new XOSIResult();
	        	oResult.strError = "";//服务地址为空！
	        }
		}
		catch(Exception ex)
		{
			oResult = new XOSIResult();
			oResult.iErrorCode = 200;
			oResult.strError = XOSErrorCode.toErrorString(oResult.iErrorCode);
		}
		
        // The log line holds the URL, the elapsed time, the parameters sorted by name, and the
        // JSON result.
        if (bEnableLog)
        {
            XHashBase oLog = new XSortedHash();
            Iterator<Map.Entry<Object,Object>> it = oParams.entrySet().iterator();
		    while (it.hasNext())
		    {
		    	Map.Entry<Object,Object> entry = it.next();
		    	String strName = entry.getKey().toString();
		    	String strValue = entry.getValue().toString();
		    	// Values longer than 100 characters are cut to their first 99 characters plus a
		    	// fixed marker.
		    	if (strValue.length()>100){ strValue = strValue.substring(0,99)+ServiceActionBase.decodeString("");}
		    	
		    	oLog.put(strName, strValue);
		    }
            
            StringBuffer oS = new StringBuffer();
            oS.append(CoreAction.decodeString("") + strURL);
            oS.append(ServiceActionBase.decodeString("") + oTimer.getElapsedString());
            oS.append(CoreAction.decodeString("") + ConvertUtil.toString(oLog, "", false));
            oS.append(ServiceActionBase.decodeString(""));
            oS.append(JsonUtil.objToJSONString(oResult));

            appendDebugLog(oS.toString());
        }
		return oResult;
	}

	/**
	 * Returns its argument unchanged, as do the three methods below.
	 */
	public static String ALLATORIxDEMO_4(String s)
	{
		return s;
	}

	public static String decodeParamName(String s)
	{
		return s;
	}

	public static String decryptText(String s)
	{
		return s;
	}

	public static String revealTextAlt(String s)
	{
		return s;
	}
}
