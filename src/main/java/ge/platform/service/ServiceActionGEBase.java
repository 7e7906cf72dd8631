/*
 * Serves guest-callable account operations on top of ServiceActionBase: an SMS-code password
 * reset, a password change, login and logout hooks, and chunked file upload under the data folder.
 * Each exported method runs the token through checkToken or checkTokenAndLogin and goes on only
 * when iResult is 0. Otherwise it returns that result. The reset flow needs two calls in order.
 * SendResetPasswordSMSCaptcha stores a random digit code in the current session cache, keyed by
 * login name, and ResetPasswordBySMSCaptcha reads and removes that code before it changes the
 * password. User lookups branch on PlatUtil.getAuthVer() between the older UserInfo class and the
 * sys.user one.
 */
package ge.platform.service;

import ge.platform.PlatUtil;
import ge.platform._old.user.LoginUtil;
import ge.platform._old.user.UserInfo;
import ge.platform.metadata.manage.action.MDPrint1;
import ge.platform.sys.user.action.UserAction;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.SecureRandom;

import xos.ConvertUtil;
import xos.FileUtil;
import xos.JsonUtil;
import xos.StringUtil;
import xos.Util;
import xos.ajax.ExportClass;
import xos.ajax.ExportMethod;
import xos.app.AppConfig;
import xos.domain.Domain;
import xos.http.ServiceActionBase;
import xos.json.JsonArray;
import xos.json.JsonValue;
import xos.lang.XOSBResult;
import xos.lang.XOSErrorCode;
import xos.lang.XOSIResult;
import xos.sql.db.SqlDB;

@ExportClass(  copyrightState=ExportClass.CopyrightStateRequirement.None,moduleID="ServiceActionGEBase")
public abstract class ServiceActionGEBase extends ServiceActionBase {

	@ExportMethod(rightState=ExportMethod.RightStateRequirement.Guest)
	public XOSIResult SendResetPasswordSMSCaptcha( String strToken, String strLoginName, String strPhoneNum )
	{
		XOSIResult result = new XOSIResult() ;
		// 验证合法性
		result = checkToken( strToken ) ;
		// Any non-zero iResult from checkToken is returned unchanged, so the steps below can
		// assume the token passed.
		if( result.iResult == 0 )
		{
			if( StringUtil.isEmpty( strLoginName) == false && StringUtil.isEmpty( strPhoneNum) == false)
			{
				// Both inputs are converted with SqlDB.toDBString, so the stored phone number is
				// compared with the converted form and not the raw argument.
				String strDBLoginName = SqlDB.toDBString( strLoginName ) ;
				String strDBPhoneNum = SqlDB.toDBString( strPhoneNum ) ;
				// 先根据登录名获得用户信息
				JsonValue jUserInfo = getUserInfoJsonValueByLoginName( strDBLoginName ) ;
				if( jUserInfo != null )
				{
					// 看看数据库里是不是存在该用户的电话号码
					String strTel = jUserInfo.getAttrValue( UserAction.decodeString(""), "" ).getValToString() ;
					// An empty stored phone number never counts as a match, so the request goes to
					// the iResult -1 branch.
					if( strTel.length() > 0 && strTel.equals( strDBPhoneNum) )
					{
						// 存在，生成6位验证码，保存到会话表中。
						strTel = randomNumberCaptchaAndSaveSession( 6, strDBLoginName ) ;
						// The SMS text is built as a fixed fragment, the system name, another
						// fragment, the code and a closing fragment.
						StringBuilder sb = new StringBuilder( MDPrint1.decodeString("") ) ;
						sb.append( AppConfig.getSystemName() ) ;
						sb.append(UserAction.decodeString("") ) ;
						sb.append(strTel) ;
						sb.append(MDPrint1.decodeString("") ) ;

						// 发送验证码
						PlatUtil.sendSMS( strDBPhoneNum, sb.toString() ) ;
					}
					else
					{
						result.iResult = -1 ;
						result.strError = "" ;
					}
				}
				else
				{
					result.iResult = -1 ;
					result.strError = "" ;
				}
			}
			else
			{
				// An empty login name or phone number gives error code 2, with its text taken from
				// XOSErrorCode.
				result.iResult = -1 ;
				result.iErrorCode = 2 ;
				result.strError = XOSErrorCode.toErrorString( result.iErrorCode ) ;
			}
		}
		return result ;
	}

	@Override
	public XOSIResult onLogin(String strLoginName, String strPWD, JsonValue jParam)
	{
		XOSIResult result  = new XOSIResult() ;
		// 对登录帐号密码做合法性判断和过滤
		if ( StringUtil.isEmpty( strLoginName) == false && StringUtil.isEmpty( strPWD) == false )
		{
			// On success, oResult receives the user that is now logged in, read back through
			// getCurUserInfoJsonValue.
			XOSBResult loginResult = PlatUtil.login(SqlDB.toDBString( strLoginName), SqlDB.toDBString( strPWD) , false ) ;
			if ( loginResult.bResult )
			{
				result.iResult = 0 ;
				result.oResult = getCurUserInfoJsonValue() ;
			}
			else
			{
				// iResult is not set on this path, and only the error text from the login result
				// is copied.
				result.strError = loginResult.strError ;
			}
		}
		else
		{
			result.iErrorCode = 2 ;
			result.strError = XOSErrorCode.toErrorString(result.iErrorCode) ;
		}
		return result ;
	}

	/**
	 * The captcha writer and reader must pass the same converted login name, or the keys they
	 * build here will not meet.
	 */
	private String sessionKey( String strLoginName )
	{
		StringBuilder sb = new StringBuilder( MDPrint1.decodeString("") ) ;
		sb.append( strLoginName ) ;
		return sb.toString() ;
	}

	// 获得当前会话中该登录名的验证码，并清除该验证码
	public String getNumberCaptchaAndClearSession( String strLoginName )
	{
		String res = null ;
		Object o = Domain.getAppCurSessionCache().getCache( sessionKey( strLoginName ) ) ;
		if( o != null )
			res = o.toString() ;
		// The entry is removed only when a value was found, so each stored code can be read once
		// and a second call returns null.
		if( res != null )
		{
			Domain.getAppCurSessionCache().remove( sessionKey( strLoginName ) ) ;
		}
		return res ;
	}

	/**
	 * Appends one base64-decoded chunk to a named file under a fixed data folder, so repeated
	 * calls with the same name build the file up. If the file already has lFileSize bytes, the
	 * method returns iResult 2 without writing.
	 */
	@ExportMethod(rightState=ExportMethod.RightStateRequirement.Guest)
	public  XOSIResult SiteFileUpload( String strToken, String strFileName, String strBase64, Long lFileSize )
	{
		XOSIResult result = new XOSIResult() ;
		
		// 检查合法性
		result = checkToken( strToken ) ;
		if( result.iResult == 0 )
		{
			if ( StringUtil.isEmpty( strFileName) == false && StringUtil.isEmpty( strBase64) == false )
			{
				// If decoding gives null, or the name or data is empty, the result from checkToken
				// is returned with no error set.
				byte buff[] = ConvertUtil.base64ToBytes( strBase64 ) ;
				if( buff != null )
				{
					try {
						// strBase is the data-path form of the fixed prefix alone, and strFullName
						// is the same prefix plus strFileName. isInsideFolder rejects a name whose
						// canonical path leaves the base folder, for example one with ".."
						// segments.
						StringBuilder sb = new StringBuilder( MDPrint1.decodeString("") ) ;
						String strBase = Util.addDataFilePathToFileName( sb.toString() ) ;
						sb.append( strFileName ) ;
						String strFullName = Util.addDataFilePathToFileName( sb.toString() ) ;
						if( isInsideFolder( strBase, strFullName ) == false )
							throw new IOException( strFileName ) ;
						FileUtil.createParentFolder( strFullName ) ;
						// lFileSize is unboxed for the length comparison, so a null lFileSize
						// throws and ends in the generic catch below.
						File f = new File( strFullName ) ;
						// 如果文件已经存在，并且长度相等，则返回warning
						if( f.exists() && lFileSize == f.length() )
							result.iResult = 2 ;
						else
						{
							// 以追加方式写入。
							RandomAccessFile raf = null ;
							try {
								raf = new RandomAccessFile( strFullName, UserAction.decodeString("") );
								// Seeking to the current length before writing makes every call an
								// append, even though the file is opened for random access.
								Long lBufferLen = raf.length() ;
								raf.seek(lBufferLen);
								raf.write(buff) ;
							}
							catch (IOException e) {
								e.printStackTrace();
							}
							finally{
								if( raf != null )
								{
									try {
										raf.close();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
							}
							result.iResult = 0 ;
						}
					} catch (Exception e) {
						// Any failure here, including a name outside the upload folder, reports a
						// fixed message followed by the file name.
						result.strError = new StringBuilder( MDPrint1.decodeString("") ).append( strFileName).toString()  ;
					}
				}
			}
		}
		
		return result ;
	}

	/**
	 * Compares canonical paths, which resolve "." and ".." segments. A trailing separator on
	 * strBase is kept, so a sibling folder whose name shares the same prefix does not pass the
	 * startsWith test.
	 */
	private static boolean isInsideFolder( String strBase, String strFullName ) throws IOException
	{
		String strBasePath = new File( strBase ).getCanonicalPath() ;
		if( ( strBase.endsWith( "/" ) || strBase.endsWith( "\\" ) ) && strBasePath.endsWith( File.separator ) == false )
			strBasePath += File.separator ;
		return new File( strFullName ).getCanonicalPath().startsWith( strBasePath ) ;
	}

	/**
	 * Draws iLen independent digits from SecureRandom, so leading zeros can occur (for example
	 * "042917"). The string is cached for this login name with a lifetime argument of 10.
	 */
	public String randomNumberCaptchaAndSaveSession( int iLen, String strLoginName )
	{
		SecureRandom random = new SecureRandom() ;
		Integer n ;
		String res = "" ;
		for( n = 0 ; n < iLen ; n ++ )
		{
			Integer i = random.nextInt( 10 ) ;
			res += Integer.toString(i) ;
		}
		Domain.getAppCurSessionCache().addCache( sessionKey( strLoginName ), res, 10L ) ;
		return res ;
	}

	/**
	 * Adds a name and base64 entry to jArr, or to a new array when jArr is null. An empty name or
	 * empty data leaves the array unchanged, and the returned array is never null.
	 */
	public JsonArray getDownloadArr( JsonArray jArr, String strFileName, String strBase64 ){
		JsonArray res = jArr ;
		if( res == null )
			res = new JsonArray() ;
		if( StringUtil.isEmpty(strFileName) == false && StringUtil.isEmpty(strBase64) == false ){
			JsonValue j = new JsonValue() ;
			j.setAttrValue(UserAction.decodeString("") , strFileName) ;
			j.setAttrValue( MDPrint1.decodeString("") , strBase64) ;
			res.add(j) ;
		}
		return res ;
	}

	// 没有短信验证码，不能修改
	@ExportMethod(rightState=ExportMethod.RightStateRequirement.Guest)
	public XOSIResult ResetPasswordBySMSCaptcha( String strToken, String strLoginName, String strNewPassword, String strSMSCaptcha )
	{
		XOSIResult result = new XOSIResult() ;
		try{
			// 验证合法性
			result = checkToken( strToken ) ;
			if( result != null && result.iResult == 0 ){
				if( StringUtil.isEmpty( strLoginName) == false && StringUtil.isEmpty( strSMSCaptcha) == false && StringUtil.isEmpty( strNewPassword) == false)
				{
					String strDBLoginName = SqlDB.toDBString(strLoginName) ;
					String strDBNewPWD = SqlDB.toDBString( strNewPassword) ;
					String strDBSMSCaptcha = SqlDB.toDBString( strSMSCaptcha ) ;
					// 首先判断是否存在该用户
					JsonValue jUserInfo = getUserInfoJsonValueByLoginName( strDBLoginName);
					if( jUserInfo != null )
					{
						// 判断验证码是否一致
						String strCaptcha = getNumberCaptchaAndClearSession( strDBLoginName ) ;
						// When the codes match and resetUserPassWD succeeds, the empty then-branch
						// leaves the checkToken result as the reply.
						if( strCaptcha != null && strCaptcha.equals(strDBSMSCaptcha))
						{
							// 设置用户密码。
							if( PlatUtil.resetUserPassWD(jUserInfo.getAttrValue( UserAction.decodeString("") , "").getValToString(), strDBNewPWD ))
								;
							else{
								result.iResult = -1 ;
								result.strError = "" ;
							}
						}else{
							result.iResult = -1 ;
							result.strError = "" ;
						}
					}
					else
					{
						result.iResult = -1 ;
						result.strError = "" ;
					}
				}
				else
				{
					result.iResult = -1 ;
					result.iErrorCode = 2 ;
					result.strError = XOSErrorCode.toErrorString( result.iErrorCode ) ;
				}
			}
		}catch( Exception e ) {
			// Any exception, including one thrown by checkToken, ends as iResult -1 with the fixed
			// error text.
			result.iResult = -1 ;
			result.strError = "" ;
		}
		return result ;
	}

	/**
	 * Reads the whole file into memory and returns its base64 text, or null when the read gives
	 * null.
	 */
	public String toStrBase64( String strFullName ){
		String res = null ;
		byte buff[] = FileUtil.streamToBinArray( strFullName ) ;
		if( buff != null )
			res = ConvertUtil.bytesToBase64(buff) ;
		return res ;
	}

	/**
	 * Fills a format pattern with the four parts in order. If any part is empty, it writes a debug
	 * log line and returns null.
	 */
	public String buildFileNameByEnt(String strEntUID, String strRecordId, String strAttrId, String strFileName ){
		String res = null ;
		if( StringUtil.isEmpty(strEntUID) == false && StringUtil.isEmpty(strRecordId) == false && StringUtil.isEmpty(strAttrId) == false && StringUtil.isEmpty(strFileName) == false ) { 
			res  = StringUtil.format( MDPrint1.decodeString(""), strEntUID, strRecordId, strAttrId, strFileName ) ;
		} else {
			Util.appendDebugLog(UserAction.decodeString("") ) ; 
		}
		return res;
	}

	@ExportMethod(rightState=ExportMethod.RightStateRequirement.Guest)
	public XOSIResult UpdatePassword( String strToken, String strOldPWD, String strNewPWD )
	{
		XOSIResult result = new XOSIResult() ;
		// Arguments are checked before the token, so an empty argument gives error code 2 without
		// any token check.
		if ( StringUtil.isEmpty( strToken) == false && StringUtil.isEmpty( strOldPWD) == false  && StringUtil.isEmpty( strNewPWD) == false)
		{
			// 验证合法性
			result = checkTokenAndLogin( strToken ) ;
			if(result.iResult == 0 ){
				if ( PlatUtil.setCurUserPassWD( SqlDB.toDBString(strOldPWD), SqlDB.toDBString(strNewPWD) ) == false )
				{
					result.iResult = -1 ;
					result.strError = "" ;
				}
			}
		}
		else
		{
			result.iErrorCode = 2 ;
			result.strError = XOSErrorCode.toErrorString(result.iErrorCode) ;
		}
		return result ;
	}

	@Override
	public XOSIResult onLogout()
	{
		XOSIResult result = new XOSIResult() ;
		// The boolean outcome of PlatUtil.logout maps to iResult 0 or -1.
		if ( PlatUtil.logout(false) )
		{
			result.iResult = 0 ;
		}
		else
		{
			result.iResult = -1 ;
		}
		return result ;
	}

	
	// 根据登录名获得用户信息
	public JsonValue getUserInfoJsonValueByLoginName( String strLoginName )
	{
		JsonValue jUserInfo = null ;
		// An auth version that matches neither branch leaves the result null.
		String strAuthVer = PlatUtil.getAuthVer() ;
		if( strAuthVer.equals( MDPrint1.decodeString("") ) )
		{
			UserInfo info = new UserInfo() ;
			if( info.InitByLoginName( strLoginName ) )
			{
				jUserInfo = JsonUtil.objToJsonValue(info) ;
			}
		}
		else if( strAuthVer.equals( "" ) )
		{
			// The fully qualified name separates this class from the older UserInfo that is
			// imported above.
			ge.platform.sys.user.UserInfo userInfo = PlatUtil.UserUtil().getUserInfoByLoginName( strLoginName) ;
			if( userInfo != null )
			{
				jUserInfo = JsonUtil.objToJsonValue(userInfo) ;
			}
		}
		return jUserInfo ;
	}

	public JsonValue getCurUserInfoJsonValue( ) 
	{
		JsonValue jUserInfo = null ;
		// As in the lookup by login name, an auth version that matches neither branch returns
		// null.
		String strAuthVer = PlatUtil.getAuthVer() ;
		if( strAuthVer.equals( UserAction.decodeString("") ) )
		{
			UserInfo info = LoginUtil.GetLoginInfo() ;
			if( info != null )
			{
				jUserInfo = JsonUtil.objToJsonValue(info) ;
			}
		}
		else if( strAuthVer.equals( "" ) )
		{
			ge.platform.sys.user.UserInfo userInfo = PlatUtil.UserUtil().getLoginInfo() ;
			if( userInfo != null )
			{
				jUserInfo = JsonUtil.objToJsonValue(userInfo) ;
			}
		}
		return jUserInfo ;
	}

	
	
	@Override
	public boolean isLogin()
	{
		return PlatUtil.isLogin() ;
	}

}
