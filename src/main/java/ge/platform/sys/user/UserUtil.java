/*
 * Handles login, logout and permission checks for the user of the current session, plus upkeep of
 * user records and a cached module configuration. doLogin looks up a user record, lets
 * IPlatformEvent listeners veto the login, and stores the UserInfo in the current session cache
 * under a fixed key. Failed attempts are counted per login name in the static loginTries cache,
 * which every instance shares. Each permission query reads that session UserInfo through
 * getLoginInfo and hands the question to it, returning true at once when needRightCheck is false.
 * getModuleConfig builds a ModuleConfig lazily from an XML file and the metadata schema's package
 * tree; refreshCache or developer-mode expiry forces a rebuild.
 */
package ge.platform.sys.user;

import ge.platform.IPlatformEvent;
import ge.platform.PlatUtil;
import ge.platform.metadata.EntityBase;
import ge.platform.metadata.MDUtil;
import ge.platform.metadata.modules.dataio.action.ExportDataAction;
import ge.platform.metadata.modules.dataio.action.ImportDataAction;
import ge.platform.sys.user.config.ModuleConfig;
import ge.platform.sys.user.config.ModuleInfo;
import ge.platform.sys.user.config.ModuleInfoColl;
import ge.platform.sys.user.config.RightInfo;
import ge.platform.sys.user.config.RightInfoColl;
import ge.platform.sys.user.config.SystemInfo;
import ge.platform.sys.user.config.SystemInfoColl;
import ge.platform.sys.user.config.dept.DeptConfig;
import ge.platform.sys.user.config.dept.DeptInfo;

import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;

import xos.ConvertUtil;
import xos.FileUtil;
import xos.StringUtil;
import xos.Util;
import xos.XmlUtil;
import xos.domain.Domain;
import xos.json.JsonValue;
import xos.lang.DateTime;
import xos.lang.StringCollection;
import xos.lang.XArrayList;
import xos.lang.XHashBase;
import xos.lang.XHashtable;
import xos.lang.XOSBResult;
import xos.metadata.schema.EntInfo;
import xos.metadata.schema.MetadataSchema;
import xos.metadata.schema.PackageInfo;
import xos.metadata.schema.PackageInfoColl;
import xos.metadata.schema.entity.permissions.RightItem;
import xos.metadata.schema.entity.permissions.RightItemColl;
import xos.sql.db.SqlDB;
import xos.thread.CacheHash;

public class UserUtil
{	
	/**
	 * Built lazily by getModuleConfig; null means the next call rebuilds it. It belongs to each
	 * instance, unlike the static loginTries cache.
	 */
	private ModuleConfig	moduleConfig = null;
	
	//记录最后一次加载配置文件的时间，用于开发模式
	private DateTime		lastConfigLoadTime; 
	
	//登录尝试状态按登录名记录，不随会话重置
	static final CacheHash	loginTries = new CacheHash();
		
	public UserUtil(){	
		// Starting the clock here means developer-mode expiry is measured from construction; the
		// configuration itself still loads only on the first getModuleConfig call.
		lastConfigLoadTime = DateTime.now();
	}
	
	/**
	 * Shared body of login and loginSSO. When bValidPassWD is false only the login name is
	 * matched, and the password is never examined. bResult ends true only after the record is
	 * found, UserInfo.init succeeds and no listener vetoes; every other outcome inside the
	 * attempts-allowed branch counts as a failed try.
	 */
	private XOSBResult doLogin(String strLoginName,String strPWD,boolean bValidPassWD,boolean bSaveLog)
	{
		XOSBResult oResult = new XOSBResult();
		oResult.bResult = false;
		//登陆尝试限制
		LoginTry oLTC = getLoginTry(strLoginName);
		// Three recorded failures lock the name, and getLoginTry has already reset the count if
		// the last failure is over an hour old. While locked the count is not raised, so the lock
		// time stays anchored to the third failure.
		if( oLTC.iTryCount < 3 )
		{
			SqlDB sqlAcc = PlatUtil.getDBAccess();
			// If the entity object is not found, the whole lookup is skipped, bResult stays false,
			// and the attempt is still counted as a failure below.
			EntityBase oEO = MDUtil.getEntObjByUID(ExportDataAction.ALLATORIxDEMO(""));
			if( oEO != null )
			{
				String strWhere;
				if( bValidPassWD )
				{
					// The stored form is derived from both the login name and the password, so the
					// where clause compares against that converted value rather than the raw
					// password.
					String strDBStorePWD = PlatUtil.convertPassWDStorage(strLoginName, strPWD);
					strWhere =ImportDataAction.ALLATORIxDEMO("")+SqlDB.toDBString(strLoginName)+ExportDataAction.ALLATORIxDEMO("")+
							strDBStorePWD+ImportDataAction.ALLATORIxDEMO("");
				}
				else{
					strWhere =ExportDataAction.ALLATORIxDEMO("")+SqlDB.toDBString(strLoginName)+ImportDataAction.ALLATORIxDEMO("");
				}				
				JsonValue oJV = oEO.selectTop(sqlAcc, ExportDataAction.ALLATORIxDEMO(""), 
						 strWhere  ,
						"", false);
				// A missing record only sets an error text; control falls through to the failure
				// counting below.
				if( oJV != null && !oJV.isNull())
				{
					UserInfo oUser = new UserInfo();
					if( oUser.init(sqlAcc, oJV) )
					{
						//不允许重复登录,踢掉已经登录的连接
						if( ! oUser.getIsRepeatLogin() )
							clearUserSessions(oUser.getUserId());
						
						// Other sessions of the same user were cleared above, before the listeners
						// run, so they stay cleared even when a listener refuses this login.
						oResult = fireLoginBefore(oUser);
						if( oResult.bResult )
						{			
							// Success discards the failure record, so a user with two earlier
							// failures starts again from zero.
							removeLoginTryState(strLoginName);
							
							//修改设置程序当前登陆用户
							saveLoginUser(oUser);
							
							// The listeners already find the user in the session, because
							// saveLoginUser ran first.
							fireLoginComplete(oUser);
							
							if(bSaveLog)
							{
								//更新最后登录时间
								strWhere =StringUtil.format(ImportDataAction.ALLATORIxDEMO(""), 
										oEO.getEntInfo().getEntId(),
										ConvertUtil.dateTimeToString(DateTime.now()),oUser.getUserId());
								// The update text is formatted from the entity id, the current
								// time and the user id, and is then run directly.
								sqlAcc.executeNonQuery(strWhere);						
								//日志
								strWhere = oUser.getUserName()+ImportDataAction.ALLATORIxDEMO("");
								
								PlatUtil.appendOperLog(sqlAcc, ExportDataAction.ALLATORIxDEMO(""), strWhere);
							}
							
							oResult.bResult = true;
						}
					}
				}
				else{
					oResult.strError = "";
				}
			}
			// Example: two earlier failures plus this one give an iTryCount of 3, and the next
			// call is refused without any query until the hour has passed.
			if( !oResult.bResult )
			{
				oLTC.iTryCount ++;
				oLTC.dtTry = DateTime.now();
				saveLoginTry(strLoginName, oLTC);
			}
		}
		else{
			oResult.strError = "";			
		}

		return oResult;
	}
	
	/**
	 * Serialises the configuration with toXMLDoc(false), removes one looked-up node under each
	 * module node of the located section, and writes the XML to a file under the config root.
	 * Returns false for null input, a null document, or a failed file write. The moduleConfig
	 * field is left as it is, so getModuleConfig keeps its cached copy until refreshCache or
	 * expiry.
	 */
	public boolean saveModuleConfig(ModuleConfig oMC)
	{
		boolean  bResult = false;
		if( oMC != null )
		{
			String fileName = PlatUtil.addConfigRootPathToFileName(ExportDataAction.ALLATORIxDEMO(""));
			Document	doc = oMC.toXMLDoc(false);
			if( doc != null )
			{
				Element  node = XmlUtil.findNode(doc, ImportDataAction.ALLATORIxDEMO(""), true);
				  if( node != null )
				  {				  
					  List<Element> itemNodes = node.elements();
					  if( itemNodes != null )
					  {
						  for(int iLoop = 0, iCount = itemNodes.size();iLoop < iCount;iLoop ++ )
						  {
							  Element  itemNode = (Element)itemNodes.get(iLoop);

							  if( itemNode.getNodeType() == Node.ELEMENT_NODE)
							  {
								  Element  modNode = XmlUtil.findNode(itemNode, ExportDataAction.ALLATORIxDEMO(""), true);
								  if( modNode != null )
								  {
									  // One node is looked up per module node and removed when
									  // present; everything else is written unchanged.
									  Element  rightNode = XmlUtil.findNode(modNode, ImportDataAction.ALLATORIxDEMO(""), ExportDataAction.ALLATORIxDEMO(""),false);
									  if( rightNode != null )
										  XmlUtil.removeNode(rightNode);
								  }
							  }
						  }
					  }
				  }				  
				String strXML = XmlUtil.toXMLString(doc);
				bResult = FileUtil.stringToStream(strXML, fileName, ImportDataAction.ALLATORIxDEMO(""));
			}			
		}
		return bResult;
	}
	
	/**
	 * Returns the cached LoginTry or a new one; a new one is stored only through saveLoginTry
	 * after a failure. A locked entry resets after more than 3600 seconds since the last failure:
	 * a failure 3600 seconds ago still locks the name, while one 3601 seconds ago unlocks it.
	 */
	private LoginTry getLoginTry(String strLoginName)
	{
		LoginTry oLTC = (LoginTry)loginTries.getCache(getLoginTryStateKey() + strLoginName);
		if( oLTC == null )
			oLTC = new LoginTry();
		else{
			if( oLTC.iTryCount >= 3 )
			{
				DateTime dtNow = DateTime.now();
				Long lMs = dtNow.getTime() - oLTC.dtTry.getTime();
				long iSeconds = DateTime.toSeconds(lMs);
				if( iSeconds > 3600 )
				{
					oLTC.iTryCount = 0;
					oLTC.dtTry = dtNow;
				}
			}
		}
		return oLTC;
	}
	
	/**
	 * In developer mode the cache is dropped once more than PlatUtil.c_maxCacheTime seconds have
	 * passed since the last reload, and the timer restarts. When createFromXML returns null an
	 * empty ModuleConfig is used instead, so this method does not return null.
	 */
	public ModuleConfig getModuleConfig()
	{
		if( Util.isDeveloperMode() )
		{
			Long  lms = DateTime.now().getTime() - lastConfigLoadTime.getTime();
			long sc = DateTime.toSeconds(lms);
			//超过一分钟的后就重新加载	
			if( sc > PlatUtil.c_maxCacheTime )
			{
				moduleConfig = null;
				
				lastConfigLoadTime = DateTime.now();
			}
		}
		
		if( moduleConfig == null )
		{
			String strFileName = ImportDataAction.ALLATORIxDEMO("");
			strFileName = PlatUtil.addConfigRootPathToFileName(strFileName);
			ModuleConfig oNewMC = ModuleConfig.createFromXML(FileUtil.streamToString(strFileName));
			if( oNewMC == null )
				oNewMC = new ModuleConfig();
			MetadataSchema oMS = MDUtil.getSchema();
			if( oMS != null )
			{
				SystemInfoColl oColl = oNewMC.getSystems();
				int iCount = oColl.size();
				for(int iLoop = 0;iLoop < iCount;iLoop ++ )
				{
					SystemInfo oSI = oColl.get(iLoop);
					// For each system flagged as an entity module, a synthetic root module is
					// inserted at index 0 and filled from the schema packages. getEntPackages
					// limits which packages contribute entities, and an empty list admits all of
					// them.
					if( oSI.getIsEntModule() )
					{
						XHashtable strPackageUIDHas = ConvertUtil.toHashtable(oSI.getEntPackages());
						ModuleInfoColl oMIC = oSI.getModules();
						ModuleInfo oRootMI = new ModuleInfo();
						oRootMI.setModuleId(ExportDataAction.ALLATORIxDEMO(""));
						oRootMI.setModuleName(ImportDataAction.ALLATORIxDEMO(""));
						oRootMI.setPermissionType("");
						oMIC.add(0,oRootMI);
						fillModuleInfos(oRootMI,oMS.getPackages(),strPackageUIDHas);
					}
				}
			}
			moduleConfig = oNewMC;
		}
		return moduleConfig;
	}
	
	/**
	 * Checks are skipped in an Android app. Every is...Right method then returns true, and the
	 * right-collection getters fall back to the rights held in the configuration.
	 */
	private boolean needRightCheck(){
		boolean bResult = true;
		if( Util.isAndroidApp() )
			bResult = false;		
		return bResult;
	}
	
	/**
	 * Recursively mirrors the package tree under oMI. A package becomes a child when it is a
	 * source package or when any of its descendants was added; only source packages contribute
	 * entity modules and their rights. Returns true when at least one child was added. Example:
	 * the hash holds only package B, a child of A; A is not a source, but its recursion adds B, so
	 * A is kept with B beneath it and no entities of its own.
	 */
	private boolean fillModuleInfos(ModuleInfo oMI,PackageInfoColl oPIC,XHashtable strPackageUIDHas)
	{
		boolean  bResult = false;
		for(int iLoop = 0,iCount = oPIC.size();iLoop < iCount;iLoop ++ )
		{
			PackageInfo oPI = oPIC.get(iLoop);			

			ModuleInfo oModuleInfo = new ModuleInfo();

			String strUID = oPI.getPackageUID();
			oModuleInfo.setModuleId(oPI.getPackageId());
			oModuleInfo.setModuleName(oPI.getPackageName());
			oModuleInfo.setModuleType("");
			oModuleInfo.setPermissionType("");
			oModuleInfo.setDesc(oPI.getDesc());
					
			boolean bSrcPackage = false;
			if( strPackageUIDHas.size() > 0 )
			{
				if( strPackageUIDHas.containsKey(strUID) )
					bSrcPackage = true;				
			}
			else{
				bSrcPackage = true;
			}
			boolean bExistModule = false;
			// The recursion runs before this package's own entities are added, so kept
			// sub-packages come before entity modules in the child list.
			if( fillModuleInfos(oModuleInfo, oPI.getChilds(),strPackageUIDHas) )
				bExistModule = true;		
		
			if( bSrcPackage )
			{
				//编辑模块
				List<EntInfo> oEIA =  oPI.getEntListByNavigation();
				int iLoop2 = 0, iCount2 = oEIA.size();
				while( iLoop2 < iCount2 )
				{
					EntInfo oEI = oEIA.get(iLoop2);
					ModuleInfo oMI2 = new ModuleInfo();
					oMI2.setModuleId(oEI.getModuleId());
					oMI2.setModuleName(oEI.getEntName());
					oMI2.setModuleType(ExportDataAction.ALLATORIxDEMO(""));
					oMI2.setEntUID(oEI.getEntUID());
					oMI2.setExecMode(ImportDataAction.ALLATORIxDEMO(""));
					oMI2.setPermissionType(oEI.getPermissions().getPermissionType());
					oMI2.setIcon16x16(oEI.getIcon16x16());
					oMI2.setIcon32x32(oEI.getIcon32x32());
					oMI2.setIcon48x48(oEI.getIcon48x48());

					oMI2.setDesc(oEI.getDesc());
					
					//write rights
					RightItemColl oRIC = oEI.getPermissions().getRights();
					for(int iLoop3 = 0;iLoop3 < oRIC.size();iLoop3 ++ )
					{
						RightItem oRI = oRIC.get(iLoop3);
						RightInfo oRightInfo = new RightInfo();
						oRightInfo.setRightId(oRI.getRightId());
						oRightInfo.setRightName(oRI.getRightName());
						oRightInfo.setIsArea(oRI.getIsArea());
						oRightInfo.setRestriction(oRI.getRestriction());
						oRightInfo.setDesc(oRI.getDesc());
						
						oMI2.getRights().add(oRightInfo);
					}
					oModuleInfo.getChilds().add(oMI2);

					// A single entity is enough to keep the package, even when none of its
					// sub-packages was kept.
					bExistModule = 	true;
					iLoop2 ++;
				}
			}
					
			if( bSrcPackage || bExistModule )
			{				
				oMI.getChilds().add(oModuleInfo);	
				bResult = true;
			}
		}
		return bResult;
	}
	
	/**
	 * 用户登录前事件发生的后调用的方法
	 * @param oUser
	 * @return
	 */
	private XOSBResult fireLoginBefore(UserInfo oUser)
	{
		XArrayList oIPEA =  Domain.enumIEventObjArray(IPlatformEvent.class);
		int iCount = oIPEA.size();
		
		XOSBResult oResult = null;
		// The loop stops at the first listener that returns a non-null result with bResult false.
		// Otherwise the last listener's result is kept, and a null from the last listener, or an
		// empty listener list, becomes a fresh success. So listener A returning success and then B
		// returning null still yields success.
		for(int iLoop = 0;iLoop < iCount;iLoop ++ )
		{
			IPlatformEvent oIPE = (IPlatformEvent)oIPEA.get(iLoop);
			oResult = oIPE.onLoginBefore(oUser);
			if( oResult != null && !oResult.bResult )
				break;
		}
		if( oResult == null )
		{
			oResult = new XOSBResult();
			oResult.bResult = true;
		}
		return oResult;
	}
	
	private void removeLoginUserCache()
	{		
		// Only the login entry of the current session is removed; other entries in that session
		// cache remain.
		Domain.getAppCurSessionCache().remove(getLoginUserKey());
	}
	
	private void fireLogoutComplete(UserInfo oUser)
	{
		XArrayList oIPEA =  Domain.enumIEventObjArray(IPlatformEvent.class);
		for(int iLoop = 0,iCount = oIPEA.size();iLoop < iCount;iLoop ++ )
		{
			((IPlatformEvent)oIPEA.get(iLoop)).onLogoutComplete(oUser);
		}
	}

	public void  refreshCache()
	{
		// The next getModuleConfig call rebuilds the configuration from the file and the schema.
		moduleConfig = null;
	}


	/**
	 * The write-back is needed after each failure, because getLoginTry may have handed out a new
	 * object that is not yet in the cache.
	 */
	private void saveLoginTry(String strLoginName, LoginTry oLTC){
		loginTries.addCache(getLoginTryStateKey() + strLoginName, oLTC);
	}	
	
	private String getLoginUserKey(){
		return UserSessionKeys.loginInfoKey;
	}
	
	private String getLoginTryStateKey(){
		return UserSessionKeys.loginTryCountKey;
	}

	private void removeLoginTryState(String strLoginName){		
		loginTries.remove(getLoginTryStateKey() + strLoginName);
	}
	
	private void fireLogoutBefore(UserInfo oUser)
	{
		XArrayList oIPEA =  Domain.enumIEventObjArray(IPlatformEvent.class);
		for(int iLoop = 0,iCount = oIPEA.size();iLoop < iCount;iLoop ++ )
		{
			((IPlatformEvent)oIPEA.get(iLoop)).onLogoutBefore(oUser);
		}
	}
	private void fireLoginComplete(UserInfo oUser)
	{
		XArrayList oIPEA =  Domain.enumIEventObjArray(IPlatformEvent.class);
		for(int iLoop = 0,iCount = oIPEA.size();iLoop < iCount;iLoop ++ )
		{
			((IPlatformEvent)oIPEA.get(iLoop)).onLoginComplete(oUser);
		}
	}
	
	/**
	 * 获取当前登录的用户信息
	 * 可直接修改UserInfo内容
	 * @return
	 */
	private UserInfo getCurLoginUser()
	{ 
		UserInfo  oUI = null; 
    	oUI = (UserInfo)Domain.getAppCurSessionCache().getCache(getLoginUserKey());		 
		return oUI;
	}
	
	/**
	 * 修改设置程序当前登陆用户
	 * @param oUserInfo
	 */
	private void saveLoginUser(UserInfo oUserInfo)
	{		
		Domain.getAppCurSessionCache().addCache(getLoginUserKey(), oUserInfo);
	}	
	
	/**
	 * 功能：用户登录
	 * @param strLoginName
	 * @param strPWD
	 * @param bSaveLog
	 * @return XOSBResult
	 */
	public XOSBResult login(String strLoginName,String strPWD,boolean bSaveLog )
	{
		// This path always checks the password; loginSSO is the path that skips it.
		return doLogin(strLoginName,strPWD,true,bSaveLog);
	}	
	
	/***
	 * 功能：建立用户信息
	 * @param oUser
	 * @param strPassWD
	 * @return true/false
	 */
	public boolean createUserInfo(String strSysId,String strAppId,UserInfo oUser ,String strPassWD)
	{
		// A new id is assigned when none is set, even if the checks below then fail, so the
		// caller's object changes either way. The record is saved only when the user is
		// initialised, a password is given and strSysId is non-empty. The result reflects the
		// record write alone, and any exception yields false.
		boolean bResult = false;
		try{
			String strUserId = oUser.getUserId();
			if( strUserId != null && strUserId.length() > 0 ){
				
			}
			else{
				strUserId = Util.newGuid16StrID();
				oUser.setUserId(strUserId);
			}
				
			if( oUser.isInit() && strPassWD != null && strPassWD.length() > 0 
					&& !StringUtil.isEmpty(strSysId) )
			{
				EntityBase oEO = MDUtil.getEntObjByUID(ExportDataAction.ALLATORIxDEMO(""));
				if( oEO != null )
				{
					oUser.setSysId(strSysId);
					if( strAppId != null )
						oUser.setAppId(strAppId);

					SqlDB  sqlAcc = PlatUtil.getDBAccess();
					
					JsonValue oUserJV = oUser.toJsonValue();
					
					bResult = oEO.setRecord(sqlAcc, oUserJV, false);
					if( bResult )
					{
						// The password step comes after the save because resetUserPassWD reads a
						// stored value of the user's record to derive the stored password form.
						resetUserPassWD(oUser.getUserId(),strPassWD);
					}
				}
			}
		}
		catch(Exception ex){
		}
		return bResult;
	}
	
	/**
	 * 功能：判断当前用户是否有操作模块的权限,系统管理员权限除外
	 * 包括管理和操作权限，不需要权限验证的模块，始终返回true
	 * 当前接口提供用户判断是否可以进入某个模块
	 * @param
	 * @return boolean
	 */
	public boolean isModuleRight( String strModuleId  )
	{
		// With checks on and nobody logged in, the answer is false.
		boolean  bResult = true;
		if( needRightCheck() )
		{
			bResult = false;
			
			UserInfo  oUI = getLoginInfo();
			
			if( oUI != null )
			{
				bResult = oUI.isModuleRight(strModuleId);
			}
		}			
		return bResult;
	}
	
	/**
	 * 功能：通过登录名进行单点登陆
	 * @param strLoginName
	 * @param bSaveLog
	 * @return true/false
	 */
	public XOSBResult loginSSO(String strLoginName,boolean bSaveLog)
	{
		XOSBResult oResult = new XOSBResult();
		ModuleConfig oMC = getModuleConfig();

		// SSO has to be enabled in the module configuration; otherwise the call fails without
		// touching the attempt counter.
		boolean bSSO =oMC != null? oMC.getIsEnableSSO():false;
		if( bSSO )
		{
			// An empty password is passed, but with bValidPassWD false it is never read. Failed
			// SSO attempts still count toward the lock.
			oResult = doLogin(strLoginName,"",false,bSaveLog);
		}
		else{
			oResult.bResult = false;
			oResult.strError = "";
		}
		return oResult;
	}
		
	/**
	 * 功能：判断当前用户是否某个功能权限,管理、查看、操作、其它权限
	 * 包括管理和操作权限，不需要权限验证的模块，始终返回true
	 * @param
	 * @return boolean
	 */
	public boolean isModuleRight( String strModuleId, String strRightId )
	{
		boolean  bResult = true;
		if( needRightCheck() )
		{
			bResult = false;
			
			UserInfo  oUI = getLoginInfo();
			
			if( oUI != null )
			{
				bResult = oUI.isModuleRight(strModuleId,strRightId);
			}
		}
		return bResult;
	}
		
	/**
	 * 功能：获取用户信息
	 * @param oSqlAcc
	 * @param strModuleId 模块
	 * @param strRecId 记录ID
	 * @param strOperRightId 权限ID
	 * @return StringCollection
	 */
	public StringCollection getUserIDCollInInstanceRightRange(SqlDB	oSqlAcc,
			String strModuleId, String strRecId, String strOperRightId)
	{
		// Starts empty, so callers get an empty collection when nobody is logged in or an
		// exception is thrown. A null returned by UserInfo is passed through, and the range checks
		// treat it as unrestricted.
		StringCollection  oIDColl = new StringCollection();

		try{
			UserInfo  oUI = getLoginInfo();
			
			if( oUI != null )
			{
				oIDColl = oUI.getInstanceRightRangeColl(oSqlAcc,strModuleId,strRecId,strOperRightId);
			}
		}
		catch(Exception ex){
			
		}
		
		return	oIDColl;
	}
	
	/**
	 * 功能：判断当前用户是否有某条记录的权限
	 * 一般做为权限验证使用
	 * @param sqlAcc
	 * @param strModuleId 模块ID
	 * @param strRecordId 记录ID
	 * @return true/false
	 */
	public boolean isRecordRight(SqlDB sqlAcc,String strModuleId,String strRecordId){
		boolean  bResult = true;
		if( needRightCheck() )
		{
			bResult = false;
			
			UserInfo  oUI = getLoginInfo();
			
			if( oUI != null )
			{
				bResult = oUI.isRecordRight(sqlAcc,strModuleId,strRecordId);
			}
		}
		
		return bResult;
	}
	
	/**
	 * 功能：修改当前用户的登录密码
	 * @param strOldPassWD
	 * @param strNewPassWD
	 * @return true/false
	 */
	public boolean setCurUserPassWD(String strOldPassWD,String strNewPassWD)
	{
		// The update matches both the user id and the stored form of the old password, so a wrong
		// old password updates zero rows and returns false. Both stored forms are derived from the
		// current login name, as doLogin does.
		boolean bResult = false;
		
		try{
			if( PlatUtil.isLogin() )
			{			
				if( strNewPassWD != null && strNewPassWD.length() > 0 )
				{
					EntityBase oEO = MDUtil.getEntObjByUID(ImportDataAction.ALLATORIxDEMO(""));
					if( oEO != null )
					{
						SqlDB oSqlAcc = PlatUtil.getDBAccess();
						
						String strUserId = PlatUtil.getCurUserID();
						String strLoginName = PlatUtil.getCurLoginName();
						
						String strEntId = oEO.getEntInfo().getEntId();
						
						String strOldStorePassWD = PlatUtil.convertPassWDStorage(strLoginName, strOldPassWD);
						String strNewStorePassWD = PlatUtil.convertPassWDStorage(strLoginName, strNewPassWD);
						
						String strEncryPWD = strNewStorePassWD;
						JsonValue oUpdateJVs = new JsonValue();
						oUpdateJVs.setAttrValue(ExportDataAction.ALLATORIxDEMO(""), SqlDB.toDBString(strEncryPWD));
						//设置最后修改密码日期
						oUpdateJVs.setAttrValue(ImportDataAction.ALLATORIxDEMO(""), DateTime.now());
						
			 			XHashBase oSqlWheres = new XHashtable();
			 			oSqlWheres.put(ExportDataAction.ALLATORIxDEMO(""), SqlDB.toDBString(strUserId));
			 			oSqlWheres.put(ImportDataAction.ALLATORIxDEMO(""), SqlDB.toDBString(strOldStorePassWD));
			 			
			 			// buildSQLUpdate combines the attribute values and the where map into one
			 			// update statement for the entity id.
			 			String strSqlText = oSqlAcc.buildSQLUpdate(strEntId, oUpdateJVs, oSqlWheres);
			 			bResult = oSqlAcc.executeNonQuery(strSqlText) > 0;
									
						if( bResult )
						{
							String strLogText = StringUtil.format(ExportDataAction.ALLATORIxDEMO(""));
							MDUtil.appendOperLog(oSqlAcc, oEO.getEntInfo().getEntName(), strLogText);
						}
					}
				}
			}
		}
		catch(Exception ex){
			
		}
		
		return bResult;
	}
	
	
	/**
	 * 功能：判断指定用户是否在范围内
	 * 一般做为权限验证使用
	 * @param sqlAcc
	 * @param strModuleID 模块ID
	 * @param strInfoID 记录ID
	 * @param strOperRightID 权限ID
	 * @param strUserID 用户ID
	 * @return true/false
	 */
	public boolean isExistUserInInstanceRightRange(SqlDB sqlAcc,String strModuleID,
			String strInfoID,String strOperRightID,String strUserID)
	{
		// A null range collection means no restriction and yields true; otherwise the user has to
		// be listed. With checks off the answer is true.
		boolean bResult = false;
		
		if( needRightCheck() )
		{
			bResult = false;
			
			StringCollection  oIDColl = getUserIDCollInInstanceRightRange(sqlAcc,strModuleID,
					strInfoID,strOperRightID);
			if( oIDColl == null )
				bResult = true;
			else{
				if( oIDColl.contains(strUserID) )
					bResult = true;
			}
		}
		else{
			bResult = true;
		}
		return bResult;
	}
		
	/**
	 * 功能：获取用户信息
	 * @param oSqlAcc
	 * @param strModuleId 模块
	 * @param strOperRightId 权限ID
	 * @return StringCollection
	 */
	public StringCollection  getUserIDCollInModuleRightRange(SqlDB  oSqlAcc,
			String strModuleId, String strOperRightId)
	{
		// Same empty-on-failure behaviour as the instance-range getter, but the range depends only
		// on the module and the right.
		StringCollection  oIDColl = new StringCollection();
		
		try{
			UserInfo  oUI = getLoginInfo();
			
			if( oUI != null )
			{
				oIDColl = oUI.getModuleRightRangeColl(strModuleId,strOperRightId,oSqlAcc);
			}
		}
		catch(Exception ex){
		}

		return	oIDColl;
	}
	
	/**
	 * 功能：删除用户信息
	 * @param strUserId
	 * @return true/false
	 */
	public boolean deleteUserInfo(String strUserId)
	{
		boolean bResult = false;
		try{
			EntityBase oEO = MDUtil.getEntObjByUID(ImportDataAction.ALLATORIxDEMO(""));
			if( oEO != null )
			{				
				SqlDB  oSqlAcc = PlatUtil.getDBAccess();
								
				// Deletes by record id through the entity object; exceptions are reported as
				// false.
				bResult = oEO.delRecord(oSqlAcc, strUserId, false);
			}
		}
		catch(Exception ex){ }
		
		return bResult;
	}
	
	/**
	 * 功能：获取部门设置项
	 * @param strSysId
	 * @param bValidRight
	 * @return DeptConfig
	 */
	public DeptConfig getDeptConfig(String strSysId, String strAppId, boolean bValidRight)
	{
		// Returns null when there is no configuration or no matching system. With bValidRight, a
		// user who has a department but neither of the two checked module rights gets a new
		// DeptConfig holding only a clone of that department; if the department is not in the
		// configuration, the full configuration is returned. Users without a department, or with
		// nobody logged in, see everything.
		DeptConfig oDC = null;
		ModuleConfig oMC = getModuleConfig();
		if( oMC != null )
		{
			SystemInfo oSysInfo = oMC.getSystem(strSysId);
			if( oSysInfo != null )
			{
				oDC = oSysInfo.getDeptConfig(strAppId);
				if( bValidRight )
				{
					String strDeptId = "";
					UserInfo oUI = getLoginInfo();
					if( oUI != null )
					{
						strDeptId = oUI.getDeptId();
					}
					
					//用户有部门且不具备下列任一模块权限时，只返回用户所在部门
					boolean bHasRight = StringUtil.isEmpty(strDeptId);
					if( !bHasRight )
					{
						bHasRight = PlatUtil.isModuleRight(ExportDataAction.ALLATORIxDEMO(""), ImportDataAction.ALLATORIxDEMO(""));
						if( !bHasRight )
							bHasRight = PlatUtil.isModuleRight(ExportDataAction.ALLATORIxDEMO(""), ImportDataAction.ALLATORIxDEMO(""));
					}
					
					if( !bHasRight )
					{
						DeptInfo oDI = oDC.getDeptInfo(strDeptId);
						if( oDI != null )
						{
							oDC = new DeptConfig();
							oDC.getDepts().add(oDI.clone());
						}
					}			
				}
			}
		}
		return oDC;
	}
		
	/**
	 * 功能：根据登录名获取用户信息
	 * @param strLoginName
	 * @return UserInfo
	 */
	public UserInfo getUserInfoByLoginName(String strLoginName)
	{
		 // Returns null instead of an uninitialised UserInfo when initByLoginName reports no
		 // match.
		 SqlDB  sqlAcc = PlatUtil.getDBAccess();
		 UserInfo oUserInfo = new UserInfo();
		 if( !oUserInfo.initByLoginName(sqlAcc, strLoginName) )
			 oUserInfo = null;
		 return oUserInfo;
	}
		
	public boolean isRecordRight(SqlDB sqlAcc,String strModuleId,String strRecordId, String strRightId ){
		boolean  bResult = true;
		if( needRightCheck() )
		{
			bResult = false;
			
			UserInfo  oUI = getLoginInfo();
			
			if( oUI != null )
			{
				bResult = oUI.isRecordRight(sqlAcc,strModuleId,strRecordId, strRightId);
			}
		}
		return bResult;
	}
	
	/**
	 * Changes the record state through updateRecordState with a fixed state code; setUserStateY
	 * does the same with a different code. Exceptions yield false.
	 */
	public boolean setUserStateN(String strUserID)
	{
		boolean bResult = false;
		try{
			EntityBase oEO = MDUtil.getEntObjByUID(ExportDataAction.ALLATORIxDEMO(""));
			if( oEO != null )
			{				
				SqlDB  oSqlAcc = PlatUtil.getDBAccess();
				
				bResult = oEO.updateRecordState(oSqlAcc, strUserID,ImportDataAction.ALLATORIxDEMO(""), null, false);
			}
		}
		catch(Exception ex){ }
		
		return bResult;
	}
	
	/**
	 * Reports a due password change through bResult, with a formatted message in oResult. Nothing
	 * is checked when nobody is logged in or the configured day count is 0 or less. Overdue days
	 * are counted from the last change, not from expiry: with 90 days allowed and a last change
	 * 100.5 days ago, expiry has passed and 100 is reported, because the millisecond difference is
	 * divided by 86,400,000 with integer division.
	 */
	public XOSBResult isCurUserNeedChangePWD()
	{
		XOSBResult oResult = new XOSBResult();
		if( PlatUtil.isLogin() )
		{		
			String strUserId = PlatUtil.getCurUserID();
			
			int iChangePWDDay = PlatUtil.ParamUtil().getParamAsInt(ImportDataAction.ALLATORIxDEMO(""), 0);
			if( iChangePWDDay > 0 )
			{
				 SqlDB  oSqlAcc = SqlDB.getSqlDB();							 
				 
				 String strSqlText = ImportDataAction.ALLATORIxDEMO("")+SqlDB.toDBString(strUserId)+ExportDataAction.ALLATORIxDEMO("");
				 
				 JsonValue oUI = oSqlAcc.selectTop("", 
												ExportDataAction.ALLATORIxDEMO(""),
											strSqlText , null,MDUtil.getEntAttrIdMapHasByEntId(""));
				if( oUI != null && !oUI.isNull() )
				{
					String strPWDLastUpdateTime = oUI.getAttrValue(ImportDataAction.ALLATORIxDEMO(""), ExportDataAction.ALLATORIxDEMO("")).getValToString();
					if( !strPWDLastUpdateTime.equals(ImportDataAction.ALLATORIxDEMO("")) )
					{
						DateTime oDT = ConvertUtil.toDateTime(strPWDLastUpdateTime);
						
						boolean bNeedUpdate = false;
						Long lOverdueDays = 0L;
						// A parsed minimum date reports the whole allowed period as overdue,
						// without comparing it to the current time.
						if( oDT == DateTime.MinDateTime )
						{
							lOverdueDays = Long.valueOf(iChangePWDDay);
							bNeedUpdate = true;
						}
						else{
							DateTime dtNow = DateTime.now();
							DateTime dtExpire = oDT.addDays(iChangePWDDay);
							
							if( dtExpire.compareTo(dtNow) < 0 )
							{
								bNeedUpdate = true;
								lOverdueDays = (dtNow.getTime() - oDT.getTime())/(24*3600*1000);
							}
						}
						if( bNeedUpdate )
						{							
							oResult.bResult = true;
							oResult.oResult= StringUtil.format(ExportDataAction.ALLATORIxDEMO(""),lOverdueDays);
						}
					}
				}
			}
		}
		
		return oResult;
	}	
	
	public boolean setUserStateY(String strUserID){
		boolean bResult = false;
		try{
			EntityBase oEO = MDUtil.getEntObjByUID(ImportDataAction.ALLATORIxDEMO(""));
			if( oEO != null )
			{				
				SqlDB  oSqlAcc = PlatUtil.getDBAccess();
				
				bResult = oEO.updateRecordState(oSqlAcc, strUserID,"", null, false);
			}
		}
		catch(Exception ex){ }		
		return bResult;
	}
	
	/**
	 * Searches the systems in configuration order and returns the first module found.
	 */
	private ModuleInfo findModuleInfoAnySystem(String strModuleId)
	{
		ModuleInfo  oModuleInfo = null;
		ModuleConfig oMC = getModuleConfig();
		if( oMC != null )
		{
			SystemInfoColl oSysInfoColl = oMC.getSystems();
			for(int iLoop = 0;iLoop < oSysInfoColl.size();iLoop ++ )
			{
				SystemInfo oSysInfo = oSysInfoColl.get(iLoop);
				if( oSysInfo != null ){
					oModuleInfo = findModuleInfo(oSysInfo.getSysId(),strModuleId);
					if( oModuleInfo != null )
						break;
				}
			}
		}
		return oModuleInfo;
	}
		
	/**
	 * Reads one scalar for the user and passes it as the first argument of convertPassWDStorage,
	 * where doLogin passes the login name. If that value is missing, not a string or empty,
	 * nothing is written and the method returns false. On success it also stamps the update time
	 * and appends an operation log.
	 */
	public boolean resetUserPassWD(String strUserID,String strPassWD)
	{
		boolean bResult = false;
		if( strPassWD != null && strPassWD.length() > 0 )
		{
			EntityBase oEO = MDUtil.getEntObjByUID(ImportDataAction.ALLATORIxDEMO(""));
			if( oEO != null )
			{
				SqlDB oSqlAcc = PlatUtil.getDBAccess();
				
				String strEntId = oEO.getEntInfo().getEntId();
				
				String strSavePWD ="";
				
				String strSqlText = StringUtil.format(ExportDataAction.ALLATORIxDEMO(""),strEntId,
						SqlDB.toDBString(strUserID));
				JsonValue oUpdateJVs = oSqlAcc.executeScalar(strSqlText);
				if( oUpdateJVs != null && oUpdateJVs.isString() )
					strSavePWD = oUpdateJVs.getValToString();
				
				if( strSavePWD.length() > 0 )
				{
					String strEncryPWD = PlatUtil.convertPassWDStorage(strSavePWD, strPassWD);
					
					oUpdateJVs = new JsonValue();
					oUpdateJVs.setAttrValue(ImportDataAction.ALLATORIxDEMO(""), SqlDB.toDBString(strEncryPWD));
					oUpdateJVs.setAttrValue(ExportDataAction.ALLATORIxDEMO(""), DateTime.now());
					
		 			XHashBase oSqlWheres = new XHashtable();
		 			oSqlWheres.put(ImportDataAction.ALLATORIxDEMO(""), SqlDB.toDBString(strUserID));
		 			
		 			strSqlText = oSqlAcc.buildSQLUpdate(strEntId, oUpdateJVs, oSqlWheres);
		 			bResult = oSqlAcc.executeNonQuery(strSqlText) > 0;
					
					if( bResult )
					{
						String strOperLog = StringUtil.format(ExportDataAction.ALLATORIxDEMO(""),strSavePWD);
						MDUtil.appendOperLog(oSqlAcc, oEO.getEntInfo().getEntName(), strOperLog);
					}
				}
			}
		}
		return bResult;
	}	

	/**
	 * Scans every application session and clears the entire cache of any session whose stored
	 * UserInfo has this id, which logs that session out. The current session is part of the scan.
	 */
	private void clearUserSessions(String strUserId)
	{
		String strKey = getLoginUserKey();
		StringCollection oKeyColl = Domain.getAppSessionKeys();
		for(int iLoop = 0,iCount = oKeyColl.size();iLoop < iCount;iLoop ++ )
		{
			String strSessionKey = oKeyColl.get(iLoop);
			CacheHash oCC = Domain.getAppSessionCache(strSessionKey);				
			if( oCC != null )
			{
				UserInfo  oUI = (UserInfo)oCC.getCache(strKey);
				if( oUI != null && oUI.getUserId().equals(strUserId) )
				{
					oCC.clear();
				}
			}		
		}
	}
	
	/**
	 * 功能：判断当前用户是否有实例操作权限,系统管理员权限除外
	 * 包括管理和操作权限，不需要权限验证的模块，始终返回true
	 * 当前接口提供用户判断是否可以进入某个模块
	 * @param
	 * @return boolean
	 */
	public boolean isInstanceRight( String strModuleId,String strInstanceId, String strRightId )
	{
		boolean  bResult = true;
		if( needRightCheck() )
		{
			bResult = false;
			
			UserInfo  oUI = getLoginInfo();
			
			if( oUI != null )
			{
				bResult = oUI.isInstanceRight(strModuleId,strInstanceId,strRightId);
			}
		}			
		return bResult;
	}
	
	/**
	 * 功能：注销登录用户
	 * @param bSaveLog 
	 * @return true/false
	 */
	public boolean logout(boolean bSaveLog)
	{
		// The before-listeners still find the user in the session, and the complete-listeners run
		// after its removal. Returns false without firing any events when nobody is logged in.
		boolean bResult = false;
		UserInfo oUser = getLoginInfo();
		if( oUser != null )
		{	
			fireLogoutBefore(oUser);
			
			removeLoginUserCache();
			
			fireLogoutComplete(oUser);
			
			if(bSaveLog)
			{
				 SqlDB  sqlAcc = PlatUtil.getDBAccess();
				//日志
				String strWhere =oUser.getUserName()+ImportDataAction.ALLATORIxDEMO("");
					
				PlatUtil.appendOperLog(sqlAcc, ExportDataAction.ALLATORIxDEMO(""), strWhere);
			}
			
			bResult = true;
		}
		return bResult;
	}
	
	/**
	 * 根据手机号码获取登录名
	 * @param strPhone
	 * @return
	 */
	public static String getLoginNameByPhone(String strPhone)
	{
		// Static, and uses SqlDB.getSqlDB directly. Returns null for an empty phone number or when
		// the query returns nothing.
		String strLoginName = null;
		if( !StringUtil.isEmpty(strPhone) )
		{
			SqlDB oSqlAcc = SqlDB.getSqlDB();
			String strSQLText = StringUtil.format(ExportDataAction.ALLATORIxDEMO(""),ImportDataAction.ALLATORIxDEMO(""),"",SqlDB.toDBString(strPhone));
			JsonValue oJSon = oSqlAcc.executeScalar(strSQLText);
			if( oJSon != null && !oJSon.isNull() )
			{
				strLoginName = oJSon.getValToString();
			}
		}
		return strLoginName;
	}
	
	public StringCollection getDeptIdColl(String strSysId, String strAppId, boolean bValidRight)
	{
		// Returns null rather than an empty collection when getDeptConfig yields none. With
		// bValidRight the ids may be narrowed to the user's own department.
		StringCollection oColl = null;
		DeptConfig oDC = getDeptConfig(strSysId,strAppId,bValidRight);
		if( oDC != null )
		{
			oColl = new StringCollection();
			XArrayList oDIA = oDC.enumDeptInfoArray();
			for(Integer iLoop = 0, iCount = oDIA.size();iLoop < iCount;iLoop ++ )
			{
				DeptInfo oDI = (DeptInfo)oDIA.get(iLoop);
				oColl.add(oDI.getDeptId());
			}
		}
		return oColl;
	}
	
	/**
	 * 功能：判断指定用户是否在范围内
	 * 一般做为权限验证使用
	 * @param sqlAcc
	 * @param strModuleID 模块ID
	 * @param strOperRightID 权限ID
	 * @param strUserID 用户ID
	 * @return true/false
	 */
	public boolean isExistUserInModuleRightRange(SqlDB oSqlAcc,String strModuleID,
			String strOperRightID,String strUserID)
	{
		boolean bResult = false;
		
		if( needRightCheck() )
		{
			bResult = false;
			
			StringCollection  oIDColl = getUserIDCollInModuleRightRange(oSqlAcc,strModuleID,strOperRightID);
			if( oIDColl == null )
				bResult = true;
			else{
				if( oIDColl.contains(strUserID) )
					bResult = true;
			}
		}
		else{
			bResult = true;
		}
		return bResult;
	}
	
	public UserInfo getUserInfoBySrcRecId(String strSrcRecId)
	{
		 SqlDB  sqlAcc = PlatUtil.getDBAccess();
		 UserInfo oUserInfo = new UserInfo();
		 if( !oUserInfo.initBySrcRecId(sqlAcc, strSrcRecId) )
			 oUserInfo = null;
		 return oUserInfo;
	}
	
	public ModuleInfo findModuleInfo(String strSysId,String strModuleId)
	{
		ModuleInfo  oModuleInfo = null;
		ModuleConfig oMC = getModuleConfig();
		if( oMC != null )
		{
			SystemInfo oSysInfo = oMC.getSystem(strSysId);
			if( oSysInfo != null )
				oModuleInfo = oSysInfo.getModule(strModuleId);
		}
	
		return oModuleInfo;
	}
	
	/**
	 * 从配置文件中获取模块权限
	 * @param strModuleId
	 * @return StringCollection
	 */
	public StringCollection getModuleConfigRightColl(String strModuleId)
	{
		// Right ids are de-duplicated and kept in first-seen order. An empty module id or an
		// unknown module gives an empty collection.
		StringCollection  oIDColl = new StringCollection();
		if( StringUtil.isEmpty(strModuleId) )
			return oIDColl;
	
		ModuleInfo  oModuleInfo = findModuleInfoAnySystem(strModuleId);
		if( oModuleInfo != null )
		{
			RightInfoColl  oRIC = oModuleInfo.getRights();
			if( oRIC != null )
			{
				for(int iLoop = 0;iLoop < oRIC.size();iLoop ++ )
				{
					RightInfo oRI = oRIC.get(iLoop);
					if( oRI != null && !oIDColl.contains(oRI.getRightId()) )
					{
						oIDColl.add(oRI.getRightId());
					}
				}
			}
		}
		return	oIDColl;
	}
	
	/**
	 * 更新用户信息，登录名不能修改
	 * @param oUser
	 * @return true/false
	 */
	public boolean updateUserInfo(UserInfo oUser)
	{
		boolean bResult = false;
		try{
			// Uses the same setRecord write as createUserInfo, but leaves the id and the password
			// untouched.
			if( oUser.isInit() )
			{
				EntityBase oEO = MDUtil.getEntObjByUID(ExportDataAction.ALLATORIxDEMO(""));
				if( oEO != null )
				{
					SqlDB  oSqlAcc = PlatUtil.getDBAccess();
					JsonValue oEBI = oUser.toJsonValue();
					bResult = oEO.setRecord(oSqlAcc,oEBI, false);
				}
			}
		}
		catch(Exception ex){
		}
		
		return bResult;
	}
	
	public UserInfo getUserInfoBySsoId(String strSsoId){
		 SqlDB  sqlAcc = PlatUtil.getDBAccess();
		 UserInfo oUserInfo = new UserInfo();
		 if( !oUserInfo.initBySsoId(sqlAcc, strSsoId) )
			 oUserInfo = null;
		 return oUserInfo;
	}
	
	/**
	 * 功能：获取当前用户拥有某模块的所有权限
	 * @param
	 * @return StringCollection
	 */
	public StringCollection getAllRightOfOneModuleForCurUser(String strModuleID)
	{
		// When checks are on but nobody is logged in, an empty collection is returned.
		StringCollection oColl = new StringCollection();
		
		//不需要权限验证时，返回配置文件中的模块权限
		if( !needRightCheck() )
			oColl = getModuleConfigRightColl(strModuleID);
		else{
			UserInfo  oUI = getLoginInfo();
			
			if( oUI != null )
				oColl = oUI.getModuleRightColl(strModuleID);
		}
		
		return oColl;
	}
	
	/**
	 * 功能：根据用户标识获取用户信息
	 * @param strUserId
	 * @return UserInfo
	 */
	public UserInfo getUserInfo(String strUserId)
	{
		 SqlDB  sqlAcc = PlatUtil.getDBAccess();
		 UserInfo oUserInfo = new UserInfo();
		 if( !oUserInfo.initByUserId(sqlAcc, strUserId) )
			 oUserInfo = null;
		 return oUserInfo;	
	}
	
	public boolean isInstanceRight( String strModuleId,String strInstanceId)
	{
		boolean  bResult = true;
		if( needRightCheck() )
		{
			bResult = false;
			
			UserInfo  oUI = getLoginInfo();
			
			if( oUI != null )
			{
				bResult = oUI.isInstanceRight(strModuleId,strInstanceId);
			}
		}			
		return bResult;
	}
	
	/***
	 * 功能：判断当前用户是否有管理的权限,系统管理员权限除外
	 * 包括管理权限
	 * 当前接口提供用户判断是否可以进入某个模块
	 * @param
	 * @return boolean
	 */
	public boolean isManageRight(String strModuleId)
	{
		// Uses the same gate as isModuleRight and passes the question to UserInfo.isManageRight.
		boolean  bResult = true;
		if( needRightCheck() )
		{
			bResult = false;
			
			UserInfo  oUI = getLoginInfo();
			
			if( oUI != null )
			{
				bResult = oUI.isManageRight(strModuleId);
			}
		}			
		return bResult;
	}
	
	/**
	 * 功能：获取当前用户拥有某个实例的所有权限
	 * @param
	 * @return StringCollection
	 */
	public StringCollection getAllRightOfOneInstanceForCurUser(String strModuleID, String strInstanceID)
	{
		// With checks off this returns the rights configured for the whole module, not rights
		// specific to the instance.
		StringCollection oColl = new StringCollection();
		
		//不需要权限验证时，返回配置文件中的模块权限
		if( !needRightCheck() )
			oColl = getModuleConfigRightColl(strModuleID);
		else{
			UserInfo  oUI = getLoginInfo();
			
			if( oUI != null )
				oColl = oUI.getInstanceRightColl(strModuleID,strInstanceID);
		}
		
		return oColl;
	}
	
	public UserInfo getLoginInfo(){
		return getCurLoginUser();
	}
	
	/**
	 * 判断当前是否已登录
	 * @return
	 */	
	public boolean isLogin(){
		// Reads only the current session cache, so a session cleared by clearUserSessions reports
		// false.
		return getCurLoginUser() != null;
	}
}
