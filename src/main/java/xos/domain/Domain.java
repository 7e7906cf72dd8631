package xos.domain;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.dom4j.Document;

import xos.LicenseService;
import xos.http.HttpContext;
import xos.http.RouteType;
import xos.lang.StringCollection;
import xos.lang.XArrayList;
import xos.lang.XHashtable;
import xos.lang.XOSException;
import xos.lang.XOSIResult;
import xos.thread.CacheHash;

public class Domain
{
	public interface IUserCallBack
	{
		boolean isLogin();

		String getCurrentUserID();

		String getCurrentUserName();

		boolean validRight(String strModuleID, String strRightID);
	}

	public interface IAppCallBack
	{
		String getCurrentAppID();

		boolean isPlatformApp();
	}

	public interface ICopyrightCallBack
	{
		void validCopyright(String strModuleID);
	}

	public interface IAppStoreCallBack
	{
		void loadAppStoreFile(String strAppID, String strResPath, HttpContext httpContext);
	}

	public interface IAppDevCallBack
	{
		void loadAppDevFile(String strAppID, String strResPath, HttpContext httpContext);
	}

	/**
	 * Created on first use by getPluginManager; every plugin method below goes through it.
	 */
	private static PluginManager pluginManager = null;

	private static IUserCallBack userCallBack = null;
	private static IAppCallBack appCallBack = null;
	private static ICopyrightCallBack copyrightCallBack = null;
	private static IAppStoreCallBack appStoreCallBack = null;
	private static IAppDevCallBack appDevCallBack = null;

	private static final CacheHash webPageCache = new CacheHash();
	private static final CacheHash webPageStreamCache = new CacheHash();
	/**
	 * Site caches are keyed by session ID and app caches by "sessionID/appID". Entries are only
	 * added; nothing in this class removes them.
	 */
	private static final Map<String, CacheHash> siteSessions = new ConcurrentHashMap<String, CacheHash>();
	private static final Map<String, CacheHash> appSessions = new ConcurrentHashMap<String, CacheHash>();

	//region 插件

	private static synchronized PluginManager getPluginManager()
	{
		if (pluginManager == null) {
			pluginManager = new PluginManager();
		}
		return pluginManager;
	}

	/**
	 * 装载站点的插件(PluginManager.initPlugins)
	 */
	public static void initPlugins()
	{
		// Only creates the manager if it does not exist yet; the returned instance is discarded.
		getPluginManager();
	}

	/**
	 * Each forwarding method creates the manager on first use, so the first plugin call pays for
	 * its construction.
	 */
	public static Object runExportMethodToJSON(String strPluginName, String strClassName, String strMethodName, XHashtable params) throws XOSException
	{
		return getPluginManager().invokeMethodAsJson(strPluginName, strClassName, strMethodName, params);
	}

	public static Object runExportMethodToJSON(String strPluginName, String strClassName, String strMethodName, StringCollection params) throws XOSException
	{
		return getPluginManager().invokeMethodAsJson(strPluginName, strClassName, strMethodName, params);
	}

	public static Document runExportMethodToXML(String strPluginName, String strClassName, String strMethodName, XHashtable params) throws XOSException
	{
		return getPluginManager().invokeMethodAsXml(strPluginName, strClassName, strMethodName, params);
	}

	public static Document runExportMethodToXML(String strPluginName, String strClassName, String strMethodName, StringCollection params) throws XOSException
	{
		return getPluginManager().invokeMethodAsXml(strPluginName, strClassName, strMethodName, params);
	}

	public static String renderExportClassClientScript(String strPluginName, String strClassName, String strVarName, boolean forWXA)
	{
		return getPluginManager().buildClientScript(strPluginName, strClassName, strVarName, forWXA);
	}

	public static String loadResourceHTML(String strPluginName, String strResName, boolean isEmbed)
	{
		return getPluginManager().getResourceHtml(strPluginName, strResName, isEmbed);
	}

	public static byte[] loadResourceByteArr(String strPluginName, String strResName)
	{
		return getPluginManager().readResourceBytes(strPluginName, strResName);
	}

	public static String loadResourceString(String strPluginName, String strResName)
	{
		return getPluginManager().readResourceText(strPluginName, strResName);
	}

	public static String getMimeType(String strFileName)
	{
		// Static on PluginManager, so this call does not create the manager.
		return PluginManager.getMimeType(strFileName);
	}

	public static boolean processHttpHandler(String strPluginName, String strFunName, String strURL, Object oParams, HttpContext context)
	{
		return getPluginManager().processHttpHandler(strPluginName, strFunName, strURL, oParams, context);
	}

	public static Object getAjaxObject(String strPluginName, String strClassName) throws XOSException
	{
		return getPluginManager().createInstance(strPluginName, strClassName);
	}

	public static XArrayList enumIEventObjArray(Class<?> intfType)
	{
		return getPluginManager().getImplementations(intfType);
	}

	public static String parseHTMLCode(String strHTML)
	{
		return getPluginManager().processScripts(strHTML);
	}

	public static String parseHTMLMacroVar(String strHTML)
	{
		return getPluginManager().applyPathMacros(strHTML);
	}

	public static void loadAppStoreFile(String strAppID, String strResPath, HttpContext context)
	{
		// Does nothing when no app-store callback is registered; loadAppDevFile follows the same
		// rule.
		if (appStoreCallBack != null) {
			appStoreCallBack.loadAppStoreFile(strAppID, strResPath, context);
		}
	}

	public static void loadAppDevFile(String strAppID, String strResPath, HttpContext context)
	{
		if (appDevCallBack != null) {
			appDevCallBack.loadAppDevFile(strAppID, strResPath, context);
		}
	}

	//endregion

	//region 回调

	public static void setUserCallBack(IUserCallBack obj, boolean bReplace)
	{
		// With bReplace false, only an empty slot is filled, so the first registered callback
		// wins; true overwrites it. The other setters follow the same rule.
		if (bReplace || userCallBack == null) {
			userCallBack = obj;
		}
	}

	public static void setAppIDCallBack(IAppCallBack obj, boolean bReplace)
	{
		if (bReplace || appCallBack == null) {
			appCallBack = obj;
		}
	}

	public static void setCopyrightCallBack(ICopyrightCallBack obj, boolean bReplace)
	{
		if (bReplace || copyrightCallBack == null) {
			copyrightCallBack = obj;
		}
	}

	public static void setAppStoreCallBack(IAppStoreCallBack obj, boolean bReplace)
	{
		if (bReplace || appStoreCallBack == null) {
			appStoreCallBack = obj;
		}
	}

	public static void setAppDevCallBack(IAppDevCallBack obj, boolean bReplace)
	{
		if (bReplace || appDevCallBack == null) {
			appDevCallBack = obj;
		}
	}

	//endregion

	//region 页面缓存

	public static String getWebPageCache(String strKey)
	{
		return (String) webPageCache.getCache(strKey);
	}

	public static void setWebPageCache(String strKey, String strHTML)
	{
		webPageCache.addCache(strKey, strHTML);
	}

	public static byte[] getWebPageCacheByStream(String strKey)
	{
		return (byte[]) webPageStreamCache.getCache(strKey);
	}

	public static void setWebPageCacheByStream(String strKey, byte[] data)
	{
		webPageStreamCache.addCache(strKey, data);
	}

	//endregion

	//region 站点路径

	/**
	 * 站点的URL根路径，以"/"结尾
	 */
	public static String getWebSitePath()
	{
		// Example: site path "/app" gives "/app/". With no context, or a null path, the result is
		// "/".
		HttpContext context = getHttpContext();
		String path = context != null ? context.getSitePath() : null;
		if (path == null) {
			path = "";
		}
		if (!path.endsWith("/")) {
			path += "/";
		}
		return path;
	}

	public static String addSiteURLToFileName(String strFileName)
	{
		// Backslashes become slashes and leading slashes are dropped so the root slash is never
		// doubled: "\a\b.js" under "/app/" gives "/app/a/b.js".
		return getWebSitePath() + strFileName.replace('\\', '/').replaceFirst("^/+", "");
	}

	public static String getWebAppStorePath()
	{
		// The site root plus the AppStore enum constant name and a trailing slash, e.g.
		// "/app/AppStore/".
		return addSiteURLToFileName(RouteType.AppStore.name() + "/");
	}

	//endregion

	//region 请求与会话

	public static HttpContext getHttpContext()
	{
		return HttpContext.getHttpContext();
	}

	public static String getSessionID()
	{
		HttpContext context = getHttpContext();
		// Null when no HttpContext was created on this thread, because the context is
		// thread-local.
		return context != null ? context.getSessionID() : null;
	}

	public static void activeSession()
	{
		// Touches both caches so that they exist for the current session and app before later
		// lookups.
		getSiteSession();
		getAppCurSessionCache();
	}

	public static CacheHash getSiteSession()
	{
		// String.valueOf turns a missing session ID into the key "null", so all callers without a
		// context share one cache.
		return siteSessions.computeIfAbsent(String.valueOf(getSessionID()), k -> new CacheHash());
	}

	public static CacheHash getAppCurSessionCache()
	{
		// Without an app callback the app ID is empty, so session S1 gets the key "S1/".
		String appID = appCallBack != null ? appCallBack.getCurrentAppID() : "";
		String key = String.valueOf(getSessionID()) + "/" + appID;
		return appSessions.computeIfAbsent(key, k -> new CacheHash());
	}

	public static CacheHash getAppSessionCache(String strSessionKey)
	{
		// Looks up only; an unknown key returns null instead of creating a cache.
		return appSessions.get(strSessionKey);
	}

	public static StringCollection getAppSessionKeys()
	{
		// A copy of the current keys; PAuthTimerTask compares its size with the licensed user
		// count.
		StringCollection keys = new StringCollection();
		keys.addAll(appSessions.keySet());
		return keys;
	}

	//endregion

	//region 用户、权限与版权

	public static String getUserID()
	{
		// Null when no user callback is registered, while getUserName falls back to an empty
		// string.
		return userCallBack != null ? userCallBack.getCurrentUserID() : null;
	}

	public static String getUserName()
	{
		return userCallBack != null ? userCallBack.getCurrentUserName() : "";
	}

	public static boolean isLogin()
	{
		// With no callback registered, the user counts as not logged in and holds no rights.
		return userCallBack != null && userCallBack.isLogin();
	}

	public static boolean validRight(String strModuleID, String strRightID)
	{
		return userCallBack != null && userCallBack.validRight(strModuleID, strRightID);
	}

	/**
	 * 版权检测：插件注册的回调与许可证都须通过，否则拒绝
	 */
	public static void validCopyright(String strModuleID) throws XOSCloseWindowException
	{
		// The callback runs first and may throw an unchecked exception. The licence check then
		// applies whether or not a callback exists.
		if (copyrightCallBack != null) {
			copyrightCallBack.validCopyright(strModuleID);
		}
		XOSIResult result = LicenseService.check();
		if (result == null || !result.isSuccess()) {
			throw new XOSCloseWindowException("Copyright", "No valid licence for module " + strModuleID);
		}
	}

	//endregion
}
