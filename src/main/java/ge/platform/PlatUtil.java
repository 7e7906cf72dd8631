/*
 * Routes login, logout, password and permission calls to one of two user back ends, picked by an
 * auth version string that getAuthVer reads from the module configuration. Each routed method
 * compares that string with a constant and calls either the static LoginUtil in the _old package
 * or the shared UserUtil instance; if neither matches, the method returns the default it started
 * with. Helper objects for users, layout, logging, parameters, desktop and system info are created
 * on first request and kept in static fields. The class also holds DES3 and MD5 helpers for stored
 * passwords and sensitive values, a per-session DES3 key/IV cache, a session marker for the
 * built-in administrator, and config path resolution. Config flags are cached in static fields on
 * first read and are not reset anywhere in this class.
 */
package ge.platform;

import ge.platform._old.user.LoginUtil;
import ge.platform._old.user.UserInfo;
import ge.platform.sys.desktop.DesktopUtil;
import ge.platform.sys.layout.LayoutUtil;
import ge.platform.sys.log.LogUtil;
import ge.platform.sys.param.ParamUtil;
import ge.platform.sys.sysinfo.SysInfoUtil;
import ge.platform.sys.user.UserUtil;
import ge.platform.sys.user.action.UserAction;
import ge.platform.sys.user.config.ModuleConfig;

import xos.ConvertUtil;
import xos.EncryptUtil;
import xos.FileUtil;
import xos.StringUtil;
import xos.Util;
import xos.domain.Domain;
import xos.lang.StringCollection;
import xos.lang.XOSBResult;
import xos.sql.db.SqlDB;

public final class PlatUtil
{
	public static final boolean DEBUG=true;
	public static final int c_maxCacheTime=60;
	/**
	 * Each helper field starts null, is created by its accessor method of the same name on first
	 * call, and that instance is reused by every later call.
	 */
	private static ge.platform.sys.user.UserUtil userUtil=null;
	private static ge.platform.sys.layout.LayoutUtil layoutUtil=null;
	private static ge.platform.sys.log.LogUtil logUtil=null;
	private static ge.platform.sys.param.ParamUtil paramUtil=null;
	private static ge.platform.sys.desktop.DesktopUtil desktopUtil=null;
	private static ge.platform.sys.sysinfo.SysInfoUtil sysInfoUtil=null;
	
	/**
	 * Null means the auth version has not been read yet. Once getAuthVer stores a non-null value,
	 * it is returned without reading the configuration again.
	 */
	private static String authVer=null;
	/**
	 * Each value sits beside a Loaded flag, so a false that was read from the configuration can be
	 * told apart from the false it starts with.
	 */
	private static Boolean enableSSO=false;
	private static Boolean enableSSOLoaded=false;
	private static Boolean passwordEncryption=false;
	private static Boolean passwordEncryptionLoaded=false;
	
	/**
	 * The value stored under pAdminKey is never inspected: any non-null entry in the current
	 * session cache counts. markPAdminSession puts that entry there.
	 */
	private static boolean isPAdminSession()
	{
		boolean bRet=false;
		
		Object obj=Domain.getAppCurSessionCache().getCache(PlatUtil.pAdminKey());
		if(obj!=null) bRet=true;
		
		return bRet;
	}
	
	/**
	 * When there is no module configuration, encryption defaults to on. isEnableSSO, by contrast,
	 * defaults to off.
	 */
	public static boolean isPasswordEncryption()
	{
		if(passwordEncryptionLoaded==false)
		{
			ModuleConfig moduleConfig=PlatUtil.UserUtil().getModuleConfig();
			if(moduleConfig!=null)
			{
				passwordEncryption=moduleConfig.getIsPasswordEncryption();
			}
			else
			{
				passwordEncryption=true;
			}
			passwordEncryptionLoaded=true;
		}
		
		return passwordEncryption;
	}
	
	
	/**
	 * Always returns an MD5 hash. When encryption is on, the key is non-empty and the password is
	 * non-null, the password is first DES3-encrypted and the Base64 text is hashed instead of the
	 * raw password. For example, key "u1" and password "pw" give the key input "u1pwu1" and the IV
	 * input "pwu1pw", before convertDES3Key and convertDES3IV normalise them.
	 */
	public static String convertPassWDStorage(String strKey,String strPassWD)
	{
		if(isPasswordEncryption()==true)
		{
			// If the key is empty or the password is null, encryption is skipped and the password
			// goes straight to getMd5Hash.
			if(strKey!=null&&strKey.length()>0&&strPassWD!=null)
			{
				String strDesKey=(strKey+strPassWD+strKey);
				String strDesIV=(strPassWD+strKey+strPassWD);
				strDesKey=EncryptUtil.convertDES3Key(strDesKey);
				strDesIV=EncryptUtil.convertDES3IV(strDesIV);
				// The plaintext puts the key in front of the password. Because the key is also
				// part of the DES3 key and IV, the same password stored under two keys gives two
				// different hashes.
				String strOrigin=strKey+ActionBase.getConstant("")+strPassWD+UserAction.getConstant("");
				String strDes=EncryptUtil.encryptBase64ByDES3(strDesKey,strDesIV,strOrigin);
				strPassWD=strDes;
			}
		}
		String strRet=EncryptUtil.getMd5Hash(strPassWD);
		return strRet;
	}
	
	
	/**
	 * Runs the buffered SQL only when it is longer than 3000 characters. A shorter buffer is left
	 * as it is, so the caller must execute what remains after its last append.
	 */
	public static void execSQLBuffer(SqlDB sqlAcc,StringBuilder strBuild)
	{
		if(strBuild.length()>3000)
		{
			sqlAcc.executeNonQuery(strBuild.toString());
			// Clearing the builder after execution stops those statements from running again on
			// the next flush.
			strBuild.setLength(0);
		}
	}
	
	/**
	 * Returns a DES3 key and IV kept in the current session cache, so repeated calls in one
	 * session return the same pair. Passing true removes the cached pair first, so a new one is
	 * generated.
	 */
	public static String getCurSessionEncryptDes3KeyIV(boolean bNew)
	{
		if(bNew==true)
		{
			Domain.getAppCurSessionCache().remove("");
		}
		String strRet=(String)Domain.getAppCurSessionCache().getCache("");
		if(strRet==null)
		{
			String strKey=EncryptUtil.generateDES3KeyString();
			String strIv=EncryptUtil.generateDES3IVString();
			
			// If either generator returns null, strRet stays null; that null is what gets cached
			// and returned.
			if(strKey!=null&&strIv!=null)
			{
				// Key and IV are joined with a separator constant, so callers must split on that
				// same constant.
				strRet=strKey+UserAction.getConstant("")+strIv;
			}
			
			Domain.getAppCurSessionCache().addCache("",strRet);
		}
		
		return strRet;
	}
	
	/**
	 * The name is trimmed and its leading path separator is removed before it is appended to the
	 * config root. A null name throws at trim.
	 */
	public static String addConfigRootPathToFileName(String strFileName)
	{
		strFileName=strFileName.trim();
		return PlatUtil.getConfigRootPath()+FileUtil.trimStartPathSeparator(strFileName);
	}
	/**
	 * Starts from the directory of a config file. In developer mode, when a marker constant is
	 * found past the first character, the path is rebuilt as the text before the marker, a
	 * constant, a directory name and a closing constant. An index of 0 or -1 leaves the path
	 * unchanged.
	 */
	private static String getConfigRootPath()
	{
		String strRet=FileUtil.getFilePath(Util.addConfigPathToFileName(ActionBase.getConstant("")));
		if(Util.isDeveloperMode())
		{
			int nInd=strRet.indexOf(UserAction.getConstant(""));
			if(nInd>0)
			{
				// The directory name is taken after applying getFilePath twice, so it comes from
				// two levels above strRet.
				String strBinName=FileUtil.getFileName(FileUtil.getFilePath(FileUtil.getFilePath(strRet)));
				
				String strTemp=strRet.substring(0,nInd)+ActionBase.getConstant("")+strBinName+UserAction.getConstant("");
				strRet=strTemp;
			}
		}
		
		return strRet;
	}
	
	/**
	 * When there is no module configuration, the default version is cached, so later calls do not
	 * retry the configuration.
	 */
	public static String getAuthVer()
	{
		if(PlatUtil.authVer==null)
		{
			ModuleConfig moduleConfig= PlatUtil.UserUtil().getModuleConfig();
			
			if(moduleConfig!=null)
			{
				PlatUtil.authVer=moduleConfig.getAuthVer();
			}
			else
			{
				PlatUtil.authVer="";//默认是新版
			}
		}
		
		return PlatUtil.authVer;
	}
	
	/**
	 * When there is no module configuration, SSO is cached as disabled.
	 */
	public static boolean isEnableSSO()
	{
		if(enableSSOLoaded==false)
		{
			ModuleConfig moduleConfig=PlatUtil.UserUtil().getModuleConfig();
			if(moduleConfig!=null)
			{
				enableSSO=moduleConfig.getIsEnableSSO();
			}
			else
			{
				enableSSO=false;
			}
			enableSSOLoaded=true;
		}
		
		return enableSSO;
	}

	/**
	 * Looks up the login name for the phone in the active back end, then logs in through that back
	 * end's normal login. An unknown phone gives bResult false. If neither version matches, the
	 * fresh XOSBResult is returned with its default fields.
	 */
	public static XOSBResult loginPhone(String strPhone,String strPassWD,boolean bSaveLog)
	{
		XOSBResult xResult=new XOSBResult();
		
		
		String strAuthVer= getAuthVer();
		if(strAuthVer.equals(UserAction.getConstant("")))
		{
			String strLoginName=ge.platform._old.user.LoginUtil.GetLoginNameByPhone(strPhone);
			if(strLoginName!=null)
			{
				xResult=ge.platform._old.user.LoginUtil.Login(strLoginName, strPassWD, bSaveLog);
			}
			else
			{
				xResult.bResult=false;
				xResult.strError="";
			}
			
		}
		else if(strAuthVer.equals( ""))
		{
			// This calls the static lookup on the UserUtil class, not on the shared instance,
			// while the login itself goes through the instance.
			String strLoginName=UserUtil.getLoginNameByPhone(strPhone);
			
			if(strLoginName!=null)
			{
				xResult = PlatUtil.UserUtil().login(strLoginName, strPassWD, bSaveLog);
			}
			else
			{
				xResult.bResult=false;
				xResult.strError="";
			}
		}
		
		return xResult;
	}
	
	/**
	 * Decrypts with a key and IV built from strKey and two constants, splits the plaintext into a
	 * string collection, and returns its second item only when there are exactly three items. Any
	 * other count, or an empty key or value, gives an empty string, never null.
	 */
	public static String decryptSensitive(String strKey,String strVal)
	{
		String strRet="";
		
		if(StringUtil.isEmpty(strKey)==false&&StringUtil.isEmpty(strVal)==false)
		{
			String strDesKey=(strKey+ActionBase.getConstant("")+strKey);
			String strDesIV=(UserAction.getConstant("")+strKey+ActionBase.getConstant(""));
			strDesKey=EncryptUtil.convertDES3Key(strDesKey);
			strDesIV=EncryptUtil.convertDES3IV(strDesIV);
			
			String strDecry=EncryptUtil.decryptBase64ByDES3(strDesKey,strDesIV,strVal);
			StringCollection strColl=ConvertUtil.toStringColl(strDecry);
			if(strColl!=null&&strColl.size()==3)
			{
				strRet=strColl.get(1);
			}
		}
		
		return strRet;
	}
	
	
	/**
	 * When key and value are both non-empty, returns the Base64 DES3 encryption of the key, a
	 * constant, the value and another constant. For example, key "k" gives the key input "k", a
	 * constant, then "k". Otherwise the value is returned unchanged, so the caller cannot tell
	 * from the result whether it was encrypted.
	 */
	public static String encryptSensitive(String strKey,String strVal)
	{
		if(StringUtil.isEmpty(strKey)==false&&StringUtil.isEmpty(strVal)==false)
		{
			String strDesKey=(strKey+UserAction.getConstant("")+strKey);
			String strDesIV=(ActionBase.getConstant("")+strKey+UserAction.getConstant(""));
			strDesKey=EncryptUtil.convertDES3Key(strDesKey);
			strDesIV=EncryptUtil.convertDES3IV(strDesIV);
			
			String strOrigin=(strKey+ActionBase.getConstant("")+strVal+UserAction.getConstant(""));
			strVal=EncryptUtil.encryptBase64ByDES3(strDesKey,strDesIV,strOrigin);
		}
		
		return strVal;
	}
	
	/**
	 * Checks the name and password against built-in constants. On a match the session is marked,
	 * so isPAdmin returns true for the rest of that session. Both arguments are dereferenced, so a
	 * null throws.
	 */
	public static boolean loginPAdmin(String strUserName,String strPassWD)
	{
		boolean bLogin=false;
		UserAction.getConstant("");
		ActionBase.getConstant("");
		
		if(strUserName.equals(UserAction.getConstant(""))&&strPassWD.equals(ActionBase.getConstant("")))
		{
			// built-in administrator account: mark the current session
			PlatUtil.markPAdminSession();
			bLogin=true;
			
			// A successful administrator login is written to the application log.
			Util.appendLog(UserAction.getConstant(""));
		}
		
		return bLogin;
	}
	/**
	 * Unlike loginPhone, returns null when the auth version matches neither back end, so callers
	 * must check for null.
	 */
	public static XOSBResult login(String strLoginName, String strPassWD,boolean bSaveLog)
	{
		XOSBResult xResult = null;
		
		String strAuthVer=getAuthVer();
		if(strAuthVer.equals(ActionBase.getConstant("")))
		{
			xResult=LoginUtil.Login(strLoginName, strPassWD, bSaveLog);
		}
		else if(strAuthVer.equals(""))
		{
			xResult=PlatUtil.UserUtil().login(strLoginName, strPassWD, bSaveLog);
		}
			
		return xResult;
	}
	
	
	/**
	 * This and the other accessors that share a helper's name follow the same create-on-first-call
	 * pattern as the fields.
	 */
	public static DesktopUtil DesktopUtil()
	{
		if(PlatUtil.desktopUtil==null)
		{
			PlatUtil.desktopUtil=new ge.platform.sys.desktop.DesktopUtil();
		}
		return PlatUtil.desktopUtil;
	}
	
	public static LayoutUtil LayoutUtil()
	{
		if(PlatUtil.layoutUtil==null)
		{
			PlatUtil.layoutUtil=new ge.platform.sys.layout.LayoutUtil();
		}
		return PlatUtil.layoutUtil;
	}
	
	
	public static SysInfoUtil SysInfoUtil()
	{
		if(PlatUtil.sysInfoUtil==null)
		{
			PlatUtil.sysInfoUtil=new ge.platform.sys.sysinfo.SysInfoUtil();
		}
		return PlatUtil.sysInfoUtil;
	}
	
	/**
	 * A true result only means that both arguments were non-empty and a debug log line was
	 * written.
	 */
	public static boolean sendSMS(String strPhoneNumArr,String strMessage)
	{
		//目前暂时不实现，只是记录一下调用信息，
		
		boolean bSend=false;
		if(strPhoneNumArr!=null&&strPhoneNumArr.length()>0&&strMessage!=null&&strMessage.length()>0)
		{
			bSend=true;
			Util.appendDebugLog(ActionBase.getConstant("")+strPhoneNumArr+UserAction.getConstant("")+strMessage+ActionBase.getConstant(""));
		}
	
		return bSend;
	}
	
	
	/**
	 * Stores a new Object only as a presence marker; isPAdminSession checks that the key exists,
	 * not what is stored.
	 */
	private static void markPAdminSession()
	{
		Domain.getAppCurSessionCache().addCache(PlatUtil.pAdminKey(),new Object());
	}

	/**
	 * Passes straight through to the shared LogUtil, creating it if this is its first use.
	 */
	public static void appendOperLog(SqlDB sqlAcc,String strModuleName,String strOperContext)
	{
		LogUtil().appendLog(sqlAcc,strModuleName,strOperContext);
	}
	public static ParamUtil ParamUtil()
	{
		if(paramUtil==null)
		{
			paramUtil=new ParamUtil();
		}
		return paramUtil;
	}
	
	public static boolean isPAdmin()
	{
		return PlatUtil.isPAdminSession();
	}

	/**
	 * Returns whatever SqlDB.getSqlDB provides; this class does not cache it.
	 */
	public static SqlDB getDBAccess()
	{
		return SqlDB.getSqlDB();
	}
	
	public static LogUtil LogUtil()
	{
		if(logUtil==null)
		{
			PlatUtil.logUtil=new LogUtil();
		}
		return logUtil;
	}
	
	public static UserUtil UserUtil()
	{
		if(userUtil==null)
		{
			PlatUtil.userUtil=new ge.platform.sys.user.UserUtil();
		}
		return PlatUtil.userUtil;
	}
	
	/**
	 * The single cache key used both to mark and to check the administrator session. Changing it
	 * means sessions that were already marked are no longer recognised.
	 */
	private static String pAdminKey()
	{
		return ActionBase.getConstant("");
	}
	
	/**
	 * The legacy branch returns the full name, while the UserUtil branch returns getUserName.
	 * Returns null when no one is logged in or when the version matches neither back end.
	 */
	public static String getCurUserName()
	{
		String strRet=null;
		
		String strAuthVer=getAuthVer();
		if(strAuthVer.equals(UserAction.getConstant("")))
		{
			UserInfo userInfo=ge.platform._old.user.LoginUtil.GetLoginInfo();
			if(userInfo!=null)
			{
				strRet=userInfo.getFullName();
			}
		}
		else if(strAuthVer.equals(""))
		{
			ge.platform.sys.user.UserInfo userInfo=PlatUtil.UserUtil().getLoginInfo();
			if(userInfo!=null)
			{
				strRet=userInfo.getUserName();
			}
		}
		
		
		return strRet;
	}
	
	/**
	 * Both back ends return the login name. The result is null when there is no login or the
	 * version is not recognised.
	 */
	public static String getCurLoginName()
	{
		String strRet=null;
		
		String strAuthVer=getAuthVer();
		if(strAuthVer.equals(ActionBase.getConstant("")))
		{
			UserInfo userInfo=ge.platform._old.user.LoginUtil.GetLoginInfo();
			if(userInfo!=null)
			{
				strRet=userInfo.getLoginName();
			}
		}
		else if(strAuthVer.equals(""))
		{
			ge.platform.sys.user.UserInfo userInfo=PlatUtil.UserUtil().getLoginInfo();
			if(userInfo!=null)
			{
				strRet=userInfo.getLoginName();
			}
		}
		
		
		return strRet;
	}
	
	/**
	 * The legacy branch reads bResult from an XOSBResult; the other branch gets a boolean
	 * directly. An unrecognised version gives false.
	 */
	public static boolean resetUserPassWD(String strUserId,String strNewPassWD)
	{
		boolean bRet=false;
		
		String strAuthVer=getAuthVer();
		if(strAuthVer.equals(UserAction.getConstant("")))
		{
			XOSBResult xResult=ge.platform._old.user.LoginUtil.ResetUserPassWord(strUserId, strNewPassWD);
			bRet=xResult.bResult;
		}
		else if(strAuthVer.equals(""))
		{
			bRet=PlatUtil.UserUtil().resetUserPassWD(strUserId,strNewPassWD);
		}
		
		
		return bRet;
	}
	
	/**
	 * Checks one right inside a module. An unrecognised version gives false.
	 */
	public static boolean isModuleRight(String strModuleID,String strRightID)
	{
		boolean bRet=false;
		
		String strAuthVer=getAuthVer();
		if(strAuthVer.equals(ActionBase.getConstant("")))
		{
			bRet=ge.platform._old.user.LoginUtil.IsModuleRight(strModuleID,strRightID);
		}
		else if(strAuthVer.equals(""))
		{
			bRet=PlatUtil.UserUtil().isModuleRight(strModuleID,strRightID);
		}
		
		
		return bRet;
	}
	
	/**
	 * The legacy branch does not check instance rights at all and returns true; only the UserUtil
	 * branch evaluates them.
	 */
	public static boolean isInstanceRight(String strModuleId,String strInstanceId)
	{
		boolean bRet=false;
		
		String strAuthVer=getAuthVer();
		
		if(strAuthVer.equals(UserAction.getConstant("")))
		{
			bRet=true;
		}
		else if(strAuthVer.equals(""))
		{
			bRet=PlatUtil.UserUtil().isInstanceRight(strModuleId,strInstanceId);
		}
		
		return bRet;
	}
	
	/**
	 * True when the active back end has login info for the current request. An unrecognised
	 * version gives false.
	 */
	public static boolean isLogin()
	{
		boolean bRet=false;
		
		String strAuthVer=getAuthVer();
		if(strAuthVer.equals(ActionBase.getConstant("")))
		{
			UserInfo userInfo=ge.platform._old.user.LoginUtil.GetLoginInfo();
			if(userInfo!=null)
			{
				bRet=true;
			}
		}
		else if(strAuthVer.equals(""))
		{
			ge.platform.sys.user.UserInfo  userInfo=PlatUtil.UserUtil().getLoginInfo();			
			if(userInfo!=null)
			{
				bRet=true;
			}
		}
		
		
		return bRet;
	}
	
	/**
	 * As with instance rights, the legacy branch returns true without checking the record.
	 */
	public static boolean isRecordRight(SqlDB sqlAcc,String strModuleId,String strRecordId)
	{
		boolean bRet=false;

		String strAuthVer=getAuthVer();
		if(strAuthVer.equals(UserAction.getConstant("")))
		{
			bRet=true;
		}
		else if(strAuthVer.equals(""))
		{
			bRet= PlatUtil.UserUtil().isRecordRight(sqlAcc,strModuleId, strRecordId);
		}
		
		return bRet;
	}
	
	/**
	 * The legacy branch returns a fixed value without consulting the login; the other branch reads
	 * the system id of the current login.
	 */
	public static String getCurUserSysId()
	{
		String strRet=null;

		
		String strAuthVer=getAuthVer();
		if(strAuthVer.equals(UserAction.getConstant("")))
		{
			strRet="";
		}else if(strAuthVer.equals(""))
		{
			ge.platform.sys.user.UserInfo  userInfo=PlatUtil.UserUtil().getLoginInfo();
			
			if(userInfo!=null)
			{
				strRet=userInfo.getSysId();
			}
		}
		
		
		return strRet;
	}
	
	/**
	 * SSO exists only in the UserUtil back end. The legacy branch returns a failed result with its
	 * error text set.
	 */
	public static XOSBResult loginSSO(String strLoginName, boolean bSaveLog)
	{
		XOSBResult xResult=new XOSBResult(); 

		String strAuthVer=getAuthVer();
		
		if(strAuthVer.equals(ActionBase.getConstant("")))
		{
			xResult.bResult=false;
			xResult.strError="";
		}
		else if(strAuthVer.equals(""))
		{
			xResult=PlatUtil.UserUtil().loginSSO(strLoginName,bSaveLog);
		}
		
		
		return xResult;
	}
	
	/**
	 * The legacy branch always reports that no password change is needed.
	 */
	public static XOSBResult isCurUserNeedChangePWD()
	{
		XOSBResult xResult=new XOSBResult(); 

		String strAuthVer=getAuthVer();
		
		if(strAuthVer.equals(UserAction.getConstant("")))
		{
			xResult.bResult=false;
		}else if(strAuthVer.equals(""))
		{
			xResult= PlatUtil.UserUtil().isCurUserNeedChangePWD();
		}
		
		return xResult;
	}
	
	/**
	 * Module-level check with no specific right; it goes to the single-argument overload of each
	 * back end.
	 */
	public static boolean isModuleRight(String strModuleID)
	{
		boolean bRet=false;

		String strAuthVer=getAuthVer();
		
		if(strAuthVer.equals(UserAction.getConstant("")))
		{
			bRet=ge.platform._old.user.LoginUtil.IsModuleRight(strModuleID);
		}
		else if(strAuthVer.equals(""))
		{
			bRet=PlatUtil.UserUtil().isModuleRight(strModuleID);
		}
		
		return bRet;
	}
	/**
	 * Three-argument form with a specific right; the legacy branch again returns true unchecked.
	 */
	public static boolean isInstanceRight(String strModuleId, String strInstanceId,String strRightId)
	{
		boolean bRet=false;
		
		String strAuthVer=getAuthVer();
		if(strAuthVer.equals(ActionBase.getConstant("")))
		{
			bRet=true;
		}
		else if(strAuthVer.equals(""))
		{
			bRet= PlatUtil.UserUtil().isInstanceRight(strModuleId,strInstanceId,strRightId);
		}
			
		return bRet;
		
	}
	
	
	public static boolean isRecordRight(SqlDB sqlAcc,String strModuleId,String strRecordId,String  strRightId)
	{
		boolean bRet=false;
		
		String strAuthVer=getAuthVer();
		if(strAuthVer.equals(ActionBase.getConstant("")))
		{
			bRet=true;
		}
		else if(strAuthVer.equals(""))
		{
			bRet=PlatUtil.UserUtil().isRecordRight(sqlAcc,strModuleId,strRecordId,strRightId);
		}
		
		return bRet;
	}
	
	
	/**
	 * The legacy branch returns a fixed value, as getCurUserSysId does.
	 */
	public static String getCurUserAppId()
	{
		String strRet=null;
		
		String strAuthVer=getAuthVer();
		if(strAuthVer.equals(ActionBase.getConstant("")))
		{
			strRet="";
		}
		else if(strAuthVer.equals(""))
		{
			ge.platform.sys.user.UserInfo  userInfo=PlatUtil.UserUtil().getLoginInfo();
			if(userInfo!=null)
			{
				strRet=userInfo.getAppId();
			}
		}
		
		return strRet;
	}
	
	/**
	 * This is an instance method, unlike the rest of the class, so it needs a PlatUtil object. The
	 * legacy branch returns the empty collection it starts with.
	 */
	public StringCollection getAllRightOfOneInstanceForCurUser(String strModuleID,String strInstanceID)
	{
		StringCollection strCollRet=new StringCollection();
		
		String strAuthVer=getAuthVer();
		if(strAuthVer.equals(ActionBase.getConstant("")))
		{
		
		}
		else if(strAuthVer.equals(""))
		{
			strCollRet=PlatUtil.UserUtil().getAllRightOfOneInstanceForCurUser(strModuleID, strInstanceID);
		}
		
		
		return strCollRet;
	}
	
	/**
	 * Changes the current user's password after the back end checks the old one. The legacy result
	 * is read from bResult.
	 */
	public static boolean setCurUserPassWD(String strOldPassWD,String strNewPassWD)
	{
		boolean bRet=false;

		String strAuthVer= getAuthVer();
		if(strAuthVer.equals(ActionBase.getConstant("")))
		{
			XOSBResult xResult= LoginUtil.UpdatePassWord(strOldPassWD, strNewPassWD);
			bRet=xResult.bResult;
		}
		else if(strAuthVer.equals(""))
		{
			bRet=PlatUtil.UserUtil().setCurUserPassWD(strOldPassWD,strNewPassWD);
		}
			
	
		return bRet;
	}
	
	/**
	 * The legacy branch returns true for every user without querying sqlAcc.
	 */
	public static boolean isExistUserInInstanceRightRange(SqlDB sqlAcc,String strModuleID,String strInstanceID,String strRightID,String strUserID)
	{
		boolean bRet=false;
		 
		 String strAuthVer=getAuthVer();
		 if(strAuthVer.equals(ActionBase.getConstant("")))
		 {
			bRet=true;
		 }
		 else if(strAuthVer.equals(""))
		 {
			 bRet=PlatUtil.UserUtil().isExistUserInInstanceRightRange(sqlAcc,strModuleID,strInstanceID,strRightID,strUserID);
		 }
		 
		 
		 return bRet;
	}

	/**
	 * Logs out through the active back end; bSaveLog is passed on unchanged.
	 */
	public static boolean logout(boolean bSaveLog)
	{
		boolean bRet=false;
		
		String strAuthVer=getAuthVer();
		if(strAuthVer.equals(UserAction.getConstant("")))
		{
			bRet=LoginUtil.Logout(bSaveLog);
		}
		else if(strAuthVer.equals(""))
		{
			bRet=PlatUtil.UserUtil().logout(bSaveLog);
		}
		
		return bRet;
	}
	
	/**
	 * Delegates the management-right check; an unrecognised version gives false.
	 */
	public static boolean isManageRight(String strModuleID)
	{
		boolean bRet=false;

		String strAuthVer= getAuthVer();
		
		if(strAuthVer.equals(ActionBase.getConstant("")))
		{
			bRet=ge.platform._old.user.LoginUtil.IsManageRight( strModuleID);
		}
		else if(strAuthVer.equals(""))
		{
			bRet=PlatUtil.UserUtil().isManageRight(strModuleID);
		}
		
		return bRet;
	}
	
	/**
	 * The legacy LoginUtil takes sqlAcc as its last argument, while UserUtil takes it first; keep
	 * that order when editing either call.
	 */
	public static boolean isExistUserInModuleRightRange(SqlDB sqlAcc,String strModuleID,String strRightID,String strUserID)
	{
		boolean bRet=false;
		 
		 String strAuthVer=getAuthVer();
		 
		 if(strAuthVer.equals(UserAction.getConstant("")))
		 {
			bRet=LoginUtil.IsExistUserInModuleRightRange(strModuleID,strRightID,strUserID,sqlAcc);
		 }
		 else if(strAuthVer.equals(""))
		 {
			 bRet=PlatUtil.UserUtil().isExistUserInModuleRightRange(sqlAcc,strModuleID,strRightID,strUserID);
		 }
		 
		 return bRet;
	}
	
	/**
	 * The legacy getter is getUserID and the UserUtil one is getUserId; both give the id of the
	 * current login.
	 */
	public static String getCurUserID()
	{
		String strRet=null;
		 
		 String strAuthVer=getAuthVer();
		
		 if(strAuthVer.equals(ActionBase.getConstant("")))
		 {
			UserInfo userInfo=ge.platform._old.user.LoginUtil.GetLoginInfo();
			
			if(userInfo!=null)
			{
				strRet=userInfo.getUserID();
			}
		 }
		 else if(strAuthVer.equals(""))
		 {
			 ge.platform.sys.user.UserInfo userInfo=PlatUtil.UserUtil().getLoginInfo();
			 if(userInfo!=null)
			 {
				strRet=userInfo.getUserId();
			 }
		 }
		 
		 
		 return strRet;
	}
	
	/**
	 * The empty collection is kept only when the version matches neither back end; otherwise the
	 * back end's result replaces it.
	 */
	public static StringCollection getAllRightOfOneModuleForCurUser(String strModuleID)
	{
		StringCollection strCollRet=new StringCollection();
				
		String strAuthVer=getAuthVer();
		
		if(strAuthVer.equals(UserAction.getConstant("")))
		{
		 	strCollRet=ge.platform._old.user.LoginUtil. GetAllRightOfOneModuleForCurrentUser(strModuleID);
		}
		else if(strAuthVer.equals(""))
		{
			strCollRet=PlatUtil.UserUtil().getAllRightOfOneModuleForCurUser(strModuleID);
		}
			
		return strCollRet;
	}
	
	
	/**
	 * Besides needing a current login, the login's system id must equal strSysId.
	 */
	public static boolean isLogin(String strSysId)// 如果不存在当前登录用户，则为假
	{
		boolean bRet=false;
		
		String strAuthVer=getAuthVer();
		if(strAuthVer.equals(UserAction.getConstant("")))
		{
			UserInfo userInfo=ge.platform._old.user.LoginUtil.GetLoginInfo();
			if(userInfo!=null&&userInfo.getSysId().equals(strSysId))
			{
				bRet=true;
			}
		}
		else if(strAuthVer.equals(""))
		{
			ge.platform.sys.user.UserInfo userInfo=PlatUtil.UserUtil().getLoginInfo();
			
			if(userInfo!=null&&userInfo.getSysId().equals(strSysId))
			{
				bRet=true;
			}
		}
		
		return bRet;
	}
	
	/**
	 * The legacy branch has no instance-level range and returns an empty collection.
	 */
	public static StringCollection getUserIDCollInInstanceRightRange(SqlDB sqlAcc,String strModuleID,String strInstanceID,String strRightID)
	{
		StringCollection strCollRet=new StringCollection();

		String strAuthVer=getAuthVer();
		if(strAuthVer.equals(ActionBase.getConstant("")))
		{
		
		}
		else if(strAuthVer.equals(""))
		{
			strCollRet=PlatUtil.UserUtil().getUserIDCollInInstanceRightRange(sqlAcc,strModuleID,strInstanceID,strRightID);
		}
		
		
		return strCollRet;

	}
	
	/**
	 * The legacy call takes sqlAcc last and the UserUtil call takes it first, matching
	 * isExistUserInModuleRightRange.
	 */
	public static StringCollection getUserIDCollInModuleRightRange(SqlDB sqlAcc,String strModuleID,String strRightID)
	{
		StringCollection strCollRet=new StringCollection();
		
		String strAuthVer=getAuthVer();
		
		if(strAuthVer.equals(UserAction.getConstant("")))
		{
		 	strCollRet=ge.platform._old.user.LoginUtil. GetUserIDCollInModuleRightRange(strModuleID, strRightID,sqlAcc);
		}
		else if(strAuthVer.equals(""))
		{
			strCollRet=PlatUtil.UserUtil().getUserIDCollInModuleRightRange(sqlAcc, strModuleID, strRightID);
		}
		
		return strCollRet;
	}
}
