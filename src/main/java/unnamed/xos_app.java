package unnamed;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import xos.ConvertUtil;
import xos.DataConst;
import xos.FileUtil;
import xos.StringUtil;
import xos.Util;
import xos.app.AppConfig;
import xos.app.action.AppAction;
import xos.app.action.AppDBAction;
import xos.app.action.AppFileAction;
import xos.app.action.OrgDBAction;
import xos.app.action.OrgFileAction;
import xos.app.action.UserDBAction;
import xos.app.action.UserFileAction;
import xos.app.auth.PAuthTimerTask;
import xos.app.configuration.PlatformCfg;
import xos.domain.Domain;
import xos.domain.IPlugin;
import xos.file.FileStorage;
import xos.http.HttpContext;
import xos.lang.XArrayList;
import xos.lang.XHashtable;

class xos_app implements IPlugin, Domain.IAppCallBack, Domain.IUserCallBack, Domain.ICopyrightCallBack, Domain.IAppStoreCallBack, Domain.IAppDevCallBack
{
	public xos_app()
	{
	}

	@Override
	public String preRenderHTML(String strResName, String strHTML)
	{
		strHTML = ""
			+ PlatformCfg.decryptString("")
			+ PlatformCfg.decryptString("") + PlatformCfg.decryptString("")
			+ PlatformCfg.decryptString("") + StringUtil.getCurHttpEncoding() + PlatformCfg.decryptString("")
			+ PlatformCfg.decryptString("") + PlatformCfg.decryptString("")
			+ PlatformCfg.decryptString("") + Domain.getWebSitePath() + PlatformCfg.decryptString("")+ Util.getStyleThemesName() + PlatformCfg.decryptString("")
			+ PlatformCfg.decryptString("") + Domain.getWebSitePath() + PlatformCfg.decryptString("")
			+ PlatformCfg.decryptString("") + strHTML
			+ PlatformCfg.decryptString("");
		return strHTML;
	}
	
	@Override
	public String preRenderEmbedHTML(String strResName, String strHTML)
	{
		strHTML = ""
			+ String.format(PlatformCfg.decryptString(""), strHTML);
		return strHTML;
	}

	@Override
	public XHashtable enumActionObject()
	{
		XHashtable actList = new XHashtable();
		actList.put(PlatformCfg.decryptString(""), AppAction.class);
		actList.put(PlatformCfg.decryptString(""), AppDBAction.class);
		actList.put(PlatformCfg.decryptString(""), OrgDBAction.class);
		actList.put(PlatformCfg.decryptString(""), UserDBAction.class);
		actList.put(PlatformCfg.decryptString(""), AppFileAction.class);
		actList.put(PlatformCfg.decryptString(""), OrgFileAction.class);
		actList.put(PlatformCfg.decryptString(""), UserFileAction.class);
		return actList;
	}

	@Override
	public boolean processHttpHandler(String strFunName, String strURL, Object oParams, HttpContext context)
	{
		return false;
	}

	@Override
	public boolean init() 
	{
		// Every callback is registered before the timer starts, so a timer run already sees this
		// object installed.
		Domain.setAppIDCallBack(this, false);
		Domain.setUserCallBack(this, false);
		Domain.setCopyrightCallBack(this, false);
		Domain.setAppStoreCallBack(this, false);
		Domain.setAppDevCallBack(this, false);
		PAuthTimerTask.startTimer();
		return true;
	}

	@Override
	public XArrayList enumIEventObject()
	{
		return new XArrayList();
	}

	@Override
	public String getTopNamespace()
	{
		return PlatformCfg.decryptString("");
	}
	
	@Override
	public String getPluginName()
	{
		return PlatformCfg.decryptString("");
	}

	@Override
	public String getPluginVer()
	{
		return AppConfig.getPluginVer();
	}

	@Override
	public boolean validRight(String strOrgID, String strRightID)
	{
		// Grants no right for any organisation or right ID.
		return false;
	}

	@Override
	public boolean isLogin()
	{
		// Logged in means a non-empty user ID is cached in the site session.
		return (getCurrentUserID() != null);
	}

	@Override
	public String getCurrentUserID()
	{
		String strUserID = (String)Domain.getSiteSession().getCache("");
		// An empty ID is treated like a missing one, so callers only need to check for null.
		if (strUserID == null || strUserID.length() <= 0)
		{
			return null;
		}
		return strUserID;
	}

	@Override
	public String getCurrentAppID()
	{
		String appID = (String)Domain.getSiteSession().getCache("");
		// Unlike getCurrentUserID, a missing or empty value becomes "" rather than null;
		// getCurrentUserName does the same.
		return appID==null || appID.length()<=0 ? "" : appID;
	}

	@Override
	public String getCurrentUserName()
	{
		String userName = (String)Domain.getSiteSession().getCache("");
		return userName==null || userName.length()<=0 ? "" : userName;
	}

	@Override
	public void validCopyright(String copyright)
	{
	}
	
	@Override
	public boolean isPlatformApp()
	{
		boolean retVal = false;
		HttpContext httpContext = Domain.getHttpContext();
		if(httpContext != null)
		{
			URL url = httpContext.getUrl();
			// lastIndexOf(...) >= 0 is only a contains test on the lower-cased path, so the match
			// ignores case and where the marker appears.
			if(url!=null && url.getPath().toLowerCase().lastIndexOf("")>=0)				
			{
				retVal = true;
			}
		}
		return retVal;
	}

	@Override
	public void loadAppStoreFile(String strAppID, String strResPath, HttpContext httpContext)
	{
		// A null or empty app ID returns without writing anything; strResPath must be non-null,
		// since replace is called on it.
		if(strAppID==null || strAppID.length()<=0)
			return;
		
		byte[] btData = null;
		// Backslashes become slashes and the leading separator is dropped, so "\img\a.png" becomes
		// "img/a.png", relative to the app folder.
		strResPath = FileUtil.trimStartPathSeparator(strResPath.replace('\\', '/'));
		String strLocalFile = Util.addSitePathToFileName(PlatformCfg.decryptString("") + strAppID + PlatformCfg.decryptString("") + strResPath);
		String strAppFolder = Util.addSitePathToFileName(PlatformCfg.decryptString("") + strAppID + PlatformCfg.decryptString(""));
		String strStoreFolder = Util.addSitePathToFileName(PlatformCfg.decryptString(""));
		// Both checks are needed: the app ID must stay inside the store folder and the resource
		// inside that app's folder, so a path with ".." cannot reach another app's files.
		if(!isInsideFolder(strStoreFolder, strAppFolder) || !isInsideFolder(strAppFolder, strLocalFile))
			return;
		// A local file wins; cloud storage is asked only when it is missing and this is a cloud
		// server.
		if(FileUtil.isExistFile(strLocalFile))
		{
			btData = FileUtil.streamToBinArray(strLocalFile);
		}
		else if(AppConfig.getIsCloudSrv() == true)
		{
			FileStorage fileStorage = AppConfig.getAppStoreFileStorage(strAppID);
			if(fileStorage != null)
			{
				btData = fileStorage.getFile(strResPath);
				// The storage is closed right after the single read.
				fileStorage.close();
			}
		}
		
		// If neither source has the file, nothing is written to the response.
		if(btData != null)
		{
			if(DataConst.IsEnableHtmlExpires() == true)
			{
				httpContext.setResponseExpires(DataConst.GetHtmlExpiresTime());
			}
	
			String strMimeType = Domain.getMimeType(strResPath);
			httpContext.setResponseContentType(strMimeType);
			
			// Lower-casing makes the extension match case-insensitive.
			String strExtName = FileUtil.getFileExt(strResPath).toLowerCase();
			// Page templates are run through the HTML macro parser; other files are sent as they are
			if(strExtName.equals(PlatformCfg.decryptString(""))==true || strExtName.equals(PlatformCfg.decryptString(""))==true)
			{
				// The current app ID is set before macro parsing so that macros in the template
				// are resolved for this app.
				AppConfig.setCurrentAppID(strAppID, "");
				String strHtml = ConvertUtil.bytesToString(btData, "");
				strHtml = Domain.parseHTMLMacroVar(strHtml);
				httpContext.write(strHtml);
			}
			else
			{
				httpContext.write(btData);
			}
		}
	}
	
	@Override
	public void loadAppDevFile(String strAppID, String strResPath, HttpContext httpContext)
	{
		
	}

	/**
	 * Returns true only when strFile lies strictly below strFolder after both paths are made
	 * canonical, which resolves ".." segments.
	 */
	private static boolean isInsideFolder(String strFolder, String strFile)
	{
		try
		{
			String strBase = new File(strFolder).getCanonicalPath();
			String strPath = new File(strFile).getCanonicalPath();
			// The trailing separator stops prefix matches on sibling names: base "/s/app1" becomes
			// "/s/app1/", so "/s/app10/x" is rejected.
			if(!strBase.endsWith(File.separator))
				strBase += File.separator;
			return strPath.startsWith(strBase);
		}
		catch(IOException e)
		{
			// A path that cannot be resolved is treated as outside, so the file is not served.
			return false;
		}
	}
}
