/*
 * Loads the platform configuration once, on first use, and hands it out. It also derives the
 * current app, org and user IDs from the site session, the platform config and the domain.
 * Database names are built from these IDs, with an empty name whenever a needed part is missing. A
 * few helpers load and save XML files and delete public files through the config and storage
 * utilities.
 */
package xos.app;

import org.dom4j.Document;

import xos.Util;
import xos.XmlUtil;
import xos.app.configuration.PlatformCfg;
import xos.domain.Domain;
import xos.file.FileStorage;
import xos.file.FileStorageUtil;
import xos.lang.XOSException;
import xos.thread.CacheHash;

/**
 * 应用平台的配置:平台配置文件(PlatformCfg)、当前应用,以及应用、机构、用户数据所在的数据库名
 */
public class AppConfig
{
	/**
	 * Fixed names: the platform config file, the app-store database, and the session cache keys
	 * for the current app.
	 */
	private static final String PLATFORM_CFG_FILE = "xos.platform.config.xml";
	private static final String APP_STORE_DB_NAME = "AppStore";
	private static final String KEY_APP_ID = "__XOS_App_ID__";
	private static final String KEY_APP_NAME = "__XOS_App_Name__";

	private static PlatformCfg platformCfg = null;

	/**
	 * 平台配置,首次使用时从配置目录装载
	 */
	public static synchronized PlatformCfg getPlatformCfg()
	{
		// Synchronized, so concurrent first calls load the file once. The field is set only after
		// loadFile returns, so if loading throws, the field stays null and the next call tries
		// again.
		if( platformCfg == null )
		{
			PlatformCfg cfg = new PlatformCfg();
			cfg.loadFile( PLATFORM_CFG_FILE );
			platformCfg = cfg;
		}
		return platformCfg;
	}

	public static String getPluginVer()
	{
		return getPlatformCfg().getVersion();
	}

	public static boolean getIsCloudSrv()
	{
		return getPlatformCfg().getIsCloudSrv();
	}

	public static String getSystemName()
	{
		return getPlatformCfg().getSysName();
	}

	/**
	 * 应用商店中一个应用的文件存储;调用者负责关闭
	 */
	public static FileStorage getAppStoreFileStorage( String strAppID )
	{
		return FileStorageUtil.openFileStorage( strAppID, APP_STORE_DB_NAME, strAppID, "" );
	}

	public static void setCurrentAppID( String strAppID, String strAppName )
	{
		// The app ID and name live in the site session cache, so getCurrentAppID reads them back
		// from the same session.
		CacheHash session = Domain.getSiteSession();
		session.addCache( KEY_APP_ID, strAppID );
		session.addCache( KEY_APP_NAME, strAppName );
	}

	public static String getCurrentAppID()
	{
		Object appID = Domain.getSiteSession().getCache( KEY_APP_ID );
		// Returns "" instead of null when no app was set, so the DB name helpers can test length
		// safely.
		return appID == null ? "" : appID.toString();
	}

	/**
	 * 机构:平台配置的系统(SysID)
	 */
	public static String getCurrentOrgID()
	{
		return getPlatformCfg().getSysID();
	}

	public static String getCurrentUserID()
	{
		// A null user ID becomes "", which joinDBName then treats as no user.
		String strUserID = Domain.getUserID();
		return strUserID == null ? "" : strUserID;
	}

	/**
	 * 应用数据所在的数据库名;无当前应用时返回""
	 */
	public static String getAppDataDBName()
	{
		return getCurrentAppID();
	}

	public static String getAppOrgDataDBName()
	{
		return joinDBName( getCurrentAppID(), getCurrentOrgID() );
	}

	public static String getAppUserDataDBName()
	{
		return joinDBName( getCurrentAppID(), getCurrentUserID() );
	}

	private static String joinDBName( String strAppID, String strOwnerID )
	{
		// If either part is empty, the result is "". For example, app "crm" with user "u1" gives
		// "crm_u1", while app "crm" with no user gives "".
		if( strAppID.length()<=0 || strOwnerID.length()<=0 )
			return "";
		return strAppID + "_" + strOwnerID;
	}

	/**
	 * 装载配置目录下的 XML 文件
	 */
	public static Document loadConfigXML( String strFileName )
	{
		return XmlUtil.loadFile( Util.addConfigPathToFileName( strFileName ) );
	}

	/**
	 * 保存 XML 文件到配置目录
	 */
	public static void saveConfigXML( String strFileName, Document doc ) throws XOSException
	{
		// A false result from saveFile becomes an XOSException naming the file.
		if( !XmlUtil.saveFile( doc, Util.addConfigPathToFileName( strFileName ) ) )
			throw new XOSException( "SaveConfig", "Cannot save config file " + strFileName );
	}

	public static boolean delPubFile_Folder( String strPath )
	{
		return FileStorageUtil.delPubFile_Folder( strPath );
	}
}
