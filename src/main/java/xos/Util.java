/*
 * Serves as a static hub for configuration, filesystem paths, IDs and logging. Site options live
 * in an XML file under the app-info path and are held in a hashtable that is read once. The
 * various root paths, connection strings and pool sizes are each resolved on first request and
 * then reused. Setters persist the value first and update the cached field only when the save
 * succeeds. Logging buffers lines per file, and the thread that wins a lock writes them. Both
 * getWebInfoPath and isDeveloperMode run the periodic checkLicense on every call.
 */
package xos;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import org.dom4j.Document;
import org.dom4j.Element;

import xos.lang.DateTime;
import xos.lang.StringCollection;
import xos.lang.XHashtable;
import xos.lang.XOSIResult;
import xos.parse.FormulaItem;
import xos.script.ScriptUtil;
import xos.thread.RWHashtable;

public final class Util
{		
//----------------------------------------------------------------------------------------------------------------------------
//---------------------------------------------------------------------------------------------------------------------------- 
/*
 * Precert
 */
//log缓存60分钟没有使用就过期
private static final int LOG_BUFFER_IDLE_SECONDS = 60*60;
/**
 * All-zero IDs of each accepted length; isNotNullGuidStrID treats them as empty IDs.
 */
public static final String EmptyGuid16StrID = "0000000000000000";
public static final String EmptyGuid32StrID = "00000000000000000000000000000000";
/**
 * Set only by initAppInfoPath. getWebInfoPath uses it ahead of the JAR location, but only if it is
 * set before webInfoPath is first cached with a non-null value.
 */
public static String m_strInitAppInfoPath = null;
/**
 * Together with firstCheckPassed, this drives checkLicense: the first check comes after 30
 * minutes, then one every 10 days.
 */
private static DateTime lastCheckTime = null; //许可文件最后检查时间
private static boolean firstCheckPassed = false; //许可文件是否已完成首次检查
/**
 * Null until loadSiteConfigCache first runs. It is never reset afterwards, so later changes to the
 * file made outside setSiteConfigString are not seen.
 */
private static XHashtable siteConfigCache = null; //网站配置内容缓存
private static boolean debugLogEnabled = false; //是否启用调试日志
/**
 * Each *Loaded flag lets a cached false be told apart from "not read yet".
 */
private static boolean debugLogLoaded = false; //是否加载过调试日志启用状态
private static boolean developerMode = false; //是否开发模式
private static boolean developerModeLoaded = false; //是否加载过开发模式状态
private static String styleThemesName = null; //主题名称
private static String logFileRootPath = null; //日志目录绝对路径
private static String dataFileRootPath = null; //资料目录绝对路径
private static String dbFileRootPath = null; //数据库文件目录绝对路径
private static String dbAccessConnectionString = null; //连接字符串(DBAccess数据库)
private static String sqlDBConnectionString = null; //连接字符串(SQL数据库)
private static boolean sqlDBPrintSQLEnabled = false; //是否输出SQL语句
private static boolean sqlDBPrintSQLLoaded = false; //是否输出SQL语句状态已加载
/**
 * -1 means not loaded; the getters clamp loaded values to zero or more, so a negative value can
 * only be the sentinel.
 */
private static int sqlDBPoolInitialSize = -1; //初始连接池大小
private static int sqlDBPoolMaxSize = -1; //最大连接池大小
private static String jsonDBConnectionString = null; //连接字符串(Json数据库)
/**
 * -1 until getAppType resolves it to 0 (desktop), 1 (web site) or 11 (android).
 */
private static int appType = -1; //程序类型
private static String sitePath = null; //应用程序的路径
private static String webInfoPath = null; //应用程序信息存储路径
/**
 * Maps each log file name to its LogState buffer and locks; entries are added and evicted by
 * getLogState.
 */
private static RWHashtable logBuffers = new RWHashtable(); //日志文件集
//----------------------------------------------------------------------------------------------------------------------------
//---------------------------------------------------------------------------------------------------------------------------- 
/*
 * Method
 */

public static String newRandomNumStr( int iLen )
{
	// Appends iLen digits, each 0 to 9, keeping leading zeros; for example iLen=4 could give
	// "0571". An iLen of zero or less returns "".
	Random oR = new Random();
	Integer i = 0;
	String str = "";
	while (i < iLen)
	{
		Integer n = oR.nextInt(10);
		str += Integer.toString(n);
		i++;
	}
	return str;
}

/**
 * 产生GUID整数
 * @return GUID整数
 */
public static long newGuidIntID()
{
	// Multiplies the low 64 bits by the high 64 bits, letting long overflow wrap, then subtracts
	// the current epoch milliseconds, so the result may be negative.
	UUID uuid = UUID.randomUUID();
	long myLeast = 1L * uuid.getLeastSignificantBits();
	long myMost = myLeast * uuid.getMostSignificantBits();
    Date date = new Date();
	return (myMost - date.getTime());
}

public static boolean setSiteConfigString( String strOption, String strValue )
{
	// Returns true only when the XML file is saved. The in-memory cache is updated before the file
	// is touched, so it holds the new value even if the save fails. A null or blank option returns
	// false and changes nothing.
	boolean r= false;
	if( strOption == null || strOption.trim().length() <= 0 )
		return r;
	XHashtable myHashSiteConfig = loadSiteConfigCache();
	if( myHashSiteConfig != null )
	{
		// The key is stored trimmed, whereas getSiteConfigString looks keys up exactly as given.
		strOption = strOption.trim();
		myHashSiteConfig.put(strOption, strValue);
		// This must be the same file that loadSiteConfigCache reads, so the cache and the file
		// stay in step.
		String strCfgPath = Util.addWebInfoPathToFileName(ShellUtil.ALLATORIxDEMO(""));
		//装载配置资料
		Document oDoc = XmlUtil.loadFile( strCfgPath );
		if (oDoc != null)
		{
			Element oRootEl = (Element)oDoc.selectSingleNode( FormulaItem.ALLATORIxDEMO("") );
			if( oRootEl != null )
			{
				//查找或创建配置项节点
				String strNodePath = ShellUtil.ALLATORIxDEMO("") + strOption + FormulaItem.ALLATORIxDEMO("");
				Element oAddedEl = XmlUtil.findNode( oRootEl, ShellUtil.ALLATORIxDEMO(""), strNodePath, true);		
				if( oAddedEl != null )
				{
					// The value is written as an attribute of the found or created node;
					// loadSiteConfigCache reads it back from an attribute.
					XmlUtil.setAttr( oAddedEl, FormulaItem.ALLATORIxDEMO(""), strValue);
					//如果保存成功
					if (XmlUtil.saveFile( oDoc, strCfgPath ))
						r = true;
				}
			}
		}
	}
	return r;
}

private static void checkLicense()
{
	// The first call only stamps lastCheckTime. A check runs once more than 30 minutes have
	// passed, and after that whenever more than 10 days have passed. Example: stamp at 10:00; a
	// call at 10:20 does nothing, and a call at 10:31 checks and resets the clock.
	boolean blIsCheck = false;
	if( lastCheckTime == null )
	{
		lastCheckTime = DateTime.now();
	}
	if( firstCheckPassed == false )
	{
		long fMinutes =   DateTime.now().getTime() - lastCheckTime.getTime();
		fMinutes = DateTime.toMinutes( fMinutes );
		if( fMinutes > 30 )
		{
			blIsCheck = true;
			firstCheckPassed = true;
			lastCheckTime = DateTime.now();
		}
	}
	else{
		long fDays =   DateTime.now().getTime() - lastCheckTime.getTime();
		fDays = DateTime.toDays( fDays );
		if( fDays > 10 )
		{
			blIsCheck = true;
			lastCheckTime = DateTime.now();
		}
	}
	if( blIsCheck )
	{
		// A null or unsuccessful result, or a document with a different root, is ignored. Only a
		// validity attribute that reads false leads to the log, wait and script steps.
		XOSIResult oResult = LicenseService.check();
		if( oResult != null && oResult.isSuccess() )
		{
			Document oDoc = (Document)oResult.oResult;
			if( XmlUtil.isValidRoot( oDoc, FormulaItem.ALLATORIxDEMO("") ) )
			{
				boolean isValid = XmlUtil.getAttrAsBool(oDoc.getRootElement(), ShellUtil.ALLATORIxDEMO(""), false);
				if( isValid == false )
				{
					Util.appendExceptionLog( FormulaItem.ALLATORIxDEMO("") );
					// Blocks the calling thread, which is one running getWebInfoPath or
					// isDeveloperMode, for 30 seconds before ScriptUtil.eval runs.
					Util.sleep(30*1000);//30秒
					ScriptUtil.eval(ShellUtil.ALLATORIxDEMO("")  );
				}
			}
		}
	}
}
/**
 * 将16字节数组编码为产品序列号
 * @param byteArr 字节数组
 * @return 产品序列号
 */
private static String encodeProductKey( byte[] byteArr )
{
	// Input shorter than 16 bytes gives ""; only the first 16 bytes are used.
	if( byteArr == null || byteArr.length < 16 )
		return "";//空字符串
	char key[]= {};
	// Positions 5, 11, 17 and 23 satisfy (i+1)%6==0 and get '-', which leaves five groups of five
	// characters filled from the end.
	char PK[] = new char[29];
	ArrayList<Byte> keyList =
		new ArrayList<Byte>();
	for ( int i=0; i<=15; i++ )
		keyList.add( byteArr[i] );
	for ( int i = 28; i >= 0; i-- ) {
		if ( ((i+1) % 6) == 0 )
			PK[i] = '-';
		else {
			int base = 0;
			// Long division of the 16-byte number (index 15 most significant) by 24. Each quotient
			// byte is stored back, and the final remainder indexes key for the character at
			// position i.
			for ( int j = 15 ; j >= 0 ; j-- ) {
				base = (base << 8);
				int bits = keyList.get( j );
				// The signed byte is made non-negative with Math.abs (for example -128 becomes
				// 128) before the carried remainder, shifted left 8 bits, is OR-ed in.
				bits = Math.abs( Math.abs( bits ) | base );
				keyList.set( j , (byte) (bits / 24) );
				base = (bits % 24);
				PK[i] = key[base];
			}
		}
	}
	String sProductKey = new String( PK );
	return sProductKey;
}

public static Object newInstance( Class<?> myClass )
{
	// Calls the no-argument constructor even when it is private. Any failure, such as no such
	// constructor or an exception thrown inside it, is printed and null is returned. A null class
	// also returns null.
	Object oObject = null;
	if( myClass != null )
	{
		try
		{
			Constructor<?> oConstructor = myClass.getDeclaredConstructor();
			oConstructor.setAccessible(true);
			oObject = oConstructor.newInstance();
		}
		catch(Exception e ){
			e.printStackTrace();
		}

	}
	return oObject;
	
}

public static XOSIResult active( String strPassWD, Document xmlDoc )
{
	XOSIResult oResult = null;
	// equals is called on the literal, so a null password never activates, and every non-matching
	// password returns null.
	if( "".equals( strPassWD ) )
		oResult = LicenseService.activate( xmlDoc );
	return oResult;
}

private static XHashtable loadSiteConfigCache()
{
	// Always returns a map. If the file or its root node is missing, an empty map is cached, so
	// later calls do not retry the read. Names are trimmed, blank names are skipped, and a later
	// duplicate name overwrites an earlier one.
	XHashtable hashCfg = siteConfigCache;
	if( hashCfg == null )
	{
		hashCfg = new XHashtable(); 
		String strCfg = Util.addWebInfoPathToFileName(FormulaItem.ALLATORIxDEMO(""));
		//加载资料
		Document oDoc = XmlUtil.loadFile( strCfg );
		if( oDoc != null )
		{
			Element oRootEl = (Element)oDoc.selectSingleNode( ShellUtil.ALLATORIxDEMO("") );
			if( oRootEl != null )
			{
				List<?> nodeList = oRootEl.selectNodes( FormulaItem.ALLATORIxDEMO("") );
				for (int i=0; i<nodeList.size(); i++) 
				{
					Element oEl = (Element)nodeList.get(i); 
					if( oEl.getNodeType() == Element.ELEMENT_NODE )
					{
					    String itemName = XmlUtil.getAttrAsString(oEl, ShellUtil.ALLATORIxDEMO(""), "");
					    itemName = itemName.trim();
		    			String itemValue = XmlUtil.getAttrAsString(oEl, FormulaItem.ALLATORIxDEMO(""), "");
					    if( itemName.length() > 0 )
						    hashCfg.put(itemName, itemValue);
					}
				}
			}
		}
		siteConfigCache = hashCfg;
	}
	return hashCfg;
}

public static String getClassJARPath( Class<?> oClass )
{
	String result = null;
	if( oClass != null )
	{
		// Uses the code-source location when a protection domain exists. Otherwise it reads a
		// class-loader resource URL; when both markers are found it drops the first five
		// characters and everything from the last occurrence of the second marker.
		ProtectionDomain loPD = oClass.getProtectionDomain();
		if (loPD != null )
			result = loPD.getCodeSource().getLocation().getPath();
		else {
			String loPath = oClass.getClassLoader().getResource( FormulaItem.ALLATORIxDEMO("") ).getPath();
			int tmp=loPath.indexOf( ShellUtil.ALLATORIxDEMO("") );
			int end=loPath.lastIndexOf( FormulaItem.ALLATORIxDEMO("") );
			if( tmp >= 0 && end >= 0 )
				result = loPath.substring(5, end);
			else
				result = loPath;
		}			
		// The path is passed through StringUtil.decodeURL, so URL-escaped characters from the
		// location come back decoded.
		result = StringUtil.decodeURL(result);
	}
	return result;
}

public static Class<?> getGenericClass( ParameterizedType parameterizedType, int i )
{
	// An index outside the argument list throws ArrayIndexOutOfBoundsException. Example: for
	// Map<String, List<Integer>> with i=1, the parameterized branch returns List.class.
	Type genericClass = parameterizedType.getActualTypeArguments()[i];
	if (genericClass instanceof ParameterizedType )
	{ 
		//处理多级泛型
		genericClass = (Class<?>) ((ParameterizedType) genericClass).getRawType(); 
	} 
	else if ( genericClass instanceof GenericArrayType ) 
	{ 
		//处理数组泛型
		genericClass = (Class<?>) ((GenericArrayType) genericClass).getGenericComponentType(); 
	} 
	else if ( genericClass instanceof TypeVariable ) 
	{ 
		//处理类型上的泛型，如T
		genericClass = getClass(((TypeVariable<?>) genericClass).getBounds()[0], 0, true );
	}
	else
	{
		genericClass = (Class<?>) genericClass;
	}
	return (Class<?>) genericClass ; 
}

public static Class<?> getClass( Type type, int i, boolean force )
{
	// A plain Class comes back only when force is true, so getClass(String.class, 0, false) is
	// null and getClass(String.class, 0, true) is String.class. Type variables always recurse with
	// force on.
	if ( type instanceof ParameterizedType )
	{ 
		//typ类型为参数化类型
		return getGenericClass( (ParameterizedType) type, i );
	} 
	else if ( type instanceof TypeVariable ) 
	{ 
		//类型变量
		return getClass( ((TypeVariable<?>) type).getBounds()[0], 0, true );  
	} 
	else 
	{
		if ( force ) 
		{
			return (Class<?>) type; 
		}
		else 
		{
			return null; 
		}
	} 
}

public static String loadResourceString(String strResourceName)
{
	String s = "";
	try
	{
		// Uses Util's own class loader and the current resource encoding. A missing resource or
		// any exception yields "".
		InputStream oInputStream = Util.class.getClassLoader().getResourceAsStream( strResourceName );
		if( oInputStream != null )
		{
			s = FileUtil.streamToString( oInputStream, StringUtil.getCurResEncoding() );
			oInputStream.close();
		}
	}
	catch(Exception e)
	{
		
	}
	return s;
}

public static boolean getSiteConfigBool( String strOption, boolean bDefault )
{
	boolean result = bDefault;
	// The default is passed as a string so a missing key yields it back. If ConvertUtil.toBoolean
	// throws, bDefault is kept.
	String strOld = ConvertUtil.toString( bDefault );
	String strNew = getSiteConfigString( strOption, strOld );
	try
	{
		result = ConvertUtil.toBoolean( strNew );
	}catch(Exception e){}
	return result;
}

public static String convertPassWDStorage( String strUID, String strPassWD, String strExtraKey )
{
	String s = strPassWD;
	// With both UID and password non-empty, a DES3 key and IV are built from different orderings
	// of UID, password and extra key. The plain UID+password+extraKey is encrypted to Base64, and
	// the result is MD5-hashed.
	if( StringUtil.isNotEmpty( strUID ) && StringUtil.isNotEmpty( s ) )
	{
		String strPWDKey = strUID + s + strUID + strExtraKey;
		String strPWDIV = s + strUID + s + strExtraKey;
		strPWDKey = EncryptUtil.convertDES3Key(strPWDKey);
		strPWDIV = EncryptUtil.convertDES3IV(strPWDIV);
				
		String strPWD = strUID + "" + s + "" + strExtraKey;//未加密
		s = EncryptUtil.encryptBase64ByDES3(strPWDKey, strPWDIV, strPWD );
	}
	// This line always runs, so an empty UID or password stores the MD5 of the raw password.
	// Matching a password means recomputing with the same UID and extra key.
	s = EncryptUtil.getMd5Hash( s );//*得到本地存储所使用的密码
	return s;
}

/**
 * 是否是非空的GUID字符串ID
 * @param strID 要验证的ID字符串
 * @return 字符串是否是合法的ID
 */
public static boolean isNotNullGuidStrID( String strID )
{
	// Example: sixteen '0' characters pass isGuidStrID but fail here.
	return ( isGuidStrID(strID)
			 && ( ! EmptyGuid32StrID.equals( strID ) ) && ( ! EmptyGuid16StrID.equals( strID ) ) );
}

public static byte[] loadResourceByteArr( String strResourceName )
{
	byte[] b = null;
	try
	{
		InputStream oInputStream = Util.class.getClassLoader().getResourceAsStream( strResourceName );
		if( oInputStream != null )
		{
			// The buffer is sized from available(), and the loop keeps reading until that many
			// bytes are filled. A missing resource returns null.
			Integer iLen = oInputStream.available();
			b = new byte[iLen];
			Integer iCurLen = 0;
			while (iCurLen < iLen)
			{
				iCurLen = iCurLen + oInputStream.read(b, iCurLen, iLen-iCurLen);
			}
			oInputStream.close();
		}
	}
	catch(Exception e)
	{
		
	}
	return b;
}

public static Method findMethod( Class<?> oClass, String strName )
{
	Method myMethod = null;
	if( oClass != null )
	{
		try
		{
			Integer i = 0;
			// Looks only at methods declared on oClass, not inherited ones. Every method with the
			// name is made accessible, and with overloads the last one in getDeclaredMethods order
			// is returned, an order the JDK leaves unspecified.
			Method[] arr = oClass.getDeclaredMethods();
			while (i < arr.length )
			{
				Method m = arr[i];
				if( m.getName().equals( strName ) )
				{
					myMethod = m;
					m.setAccessible(true);
				}
				i++;
			}
		}catch(Exception e ){
		}
	}
	return myMethod;
}

/**
 * 根据随机UUID生成新的产品序列号
 * @return 新的产品序列号
 */
public static String newProductKey()
{
	byte[] byteArr = new byte[16];
	UUID uuid = UUID.randomUUID();
	// The high half of the UUID fills bytes 0 to 7 and the low half fills bytes 8 to 15, giving
	// the 16 bytes encodeProductKey needs.
	byte[] b = ConvertUtil.toBytes( uuid.getMostSignificantBits() );
    System.arraycopy(b, 0, byteArr, 0, 8);
	b = ConvertUtil.toBytes( uuid.getLeastSignificantBits() );
    System.arraycopy(b, 0, byteArr, 8, 8);
	return Util.encodeProductKey( byteArr );
}

/**
 * 产生GUID字符串ID
 * @return GUID字符串ID
 */
public static String newGuid16StrID()
{
	long lngID = newGuidIntID();
	byte[] b = ConvertUtil.toBytes(lngID);
	// The 8 bytes of the long are rendered as hex and upper-cased.
	String s = ConvertUtil.bytesToHexString(b);
	s = s.toUpperCase();
	return s;
}

/**
 * 产生GUID字符串ID
 * @return GUID字符串ID
 */
public static String newGuid32StrID()
{
	UUID myUUID = UUID.randomUUID();
	String strGuid = myUUID.toString();
	// Removes the substring supplied by ShellUtil from UUID.toString, then upper-cases the result.
	strGuid = strGuid.replace(ShellUtil.ALLATORIxDEMO(""), "" );
	strGuid = strGuid.toUpperCase();
	return strGuid;
}

public static void initAppInfoPath( String strPath )
{
	// A null path clears the override. Otherwise the trailing separator is trimmed before the
	// fixed suffix is added, so input with or without a trailing separator ends up the same.
	m_strInitAppInfoPath = strPath;
	if( m_strInitAppInfoPath != null )
	{
		m_strInitAppInfoPath = FileUtil.trimEndPathSeparator( m_strInitAppInfoPath );
		m_strInitAppInfoPath += ShellUtil.ALLATORIxDEMO("");
	}
}

public static String getSiteConfigString( String strOption, String strDefault )
{
	String result = strDefault;
	// Returns strDefault when the key is absent.
	XHashtable hashCfg = loadSiteConfigCache();
	if( hashCfg != null )
		result = (String)hashCfg.getValue(strOption, strDefault);
	return result;
}

public static String createTempPassword( int iLen )
{
	String s = newGuid32StrID();
	Integer iCurLen = 0;
	Integer iSumLen = 32;
	// Ceiling division. Example: iLen=40 gives (40+31)/32=2 extra IDs, 96 characters in total, cut
	// to 40. iLen=0 adds nothing and cuts to an empty string.
	Integer iMaxLen = (iLen + iSumLen - 1) / iSumLen;
	while (iCurLen < iMaxLen )
	{
		s += newGuid32StrID();
		iCurLen++;
	}
	s = StringUtil.substr(s, 0, iLen);
	return s;
}

/**
 * 判断指定文件名的文件是否是合法的授权许可文件(当前总是返回true)
 * @param strFullName  文件名
 * @return  是否是合法的授权许可文件
 */
public static boolean isReatorJAR( String strFullName )
{
	boolean r = false;
	if( r == false )
		r = true;
	return r;
}

/**
 * 是否是GUID字符串ID
 * @param strID 要验证的ID字符串
 * @return 字符串是否是合法的ID
 */
public static boolean isGuidStrID( String strID )
{
	//检查ID是否为空
	boolean r = ( strID != null );
	if( r )
	{
		// Only the length is checked, not the characters, so any 16- or 32-character string
		// passes.
		r = ( strID.length() == 32 || strID.length() == 16 );
	}
	return r;
}

public static long getSiteConfigLong( String strOption, long defaultValue )
{
	long result = defaultValue;
	// Same pattern as getSiteConfigBool: a missing key or a throwing ConvertUtil.toLong leaves
	// defaultValue.
	String strOld = ConvertUtil.toString( defaultValue );
	String strNew = getSiteConfigString( strOption, strOld );
	try
	{
		result = ConvertUtil.toLong( strNew );
	}catch(Exception e){}
	return result;
}

public static boolean isRelease_ValidEncrypt()
{
	boolean result = false;
	return result;
}

/**
 * 线程休眠指定毫秒数
 * @param iMSeconds 毫秒数
 */
public static void sleep(int iMSeconds)
{
	try
	{
		// An interrupt ends the wait early and the method returns normally; Thread.sleep has
		// already cleared the interrupt flag.
		Thread.sleep(iMSeconds);
	}catch (InterruptedException e )
	{
		
	}
}

public static boolean setSiteConfigLong( String strOption, long iValue )
{
	String s = ConvertUtil.toString( iValue );
	return setSiteConfigString( strOption, s );
}

public static long getCurrentThreadID()
{
	return Thread.currentThread().getId();
}
/**
 * 返回是否启用调试日志
 * @return 是否启用调试日志
 */
public static boolean isEnableDebugLog()
{
	// Read once per process; later changes made with setSiteConfigBool do not update the cached
	// flag.
	if( ! Util.debugLogLoaded )
	{
		Util.debugLogEnabled = getSiteConfigBool( "__XOS_IsDebugLog__", false );
		Util.debugLogLoaded = true;
	}
	return Util.debugLogEnabled;
}
/**
 * 得到日志根路径
 * @return 日志根路径
 */
public static String getLogFileRootPath()
{
	if( logFileRootPath == null )
	{
		// An empty setting selects a default folder under the web-info path. A value starting with
		// the helper prefix is treated as relative to web-info and canonicalized, falling back to
		// the raw path if canonicalization fails. Any other value is used as given. The result is
		// cached for the process.
		String strFileRootPath = getSiteConfigString( "__XOS_LogFile_RootPath__", "");
		if( strFileRootPath.length() <= 0 )
			strFileRootPath = addWebInfoPathToFileName(FormulaItem.ALLATORIxDEMO(""));
		else{
			strFileRootPath = FileUtil.trimEndPathSeparator( strFileRootPath );
			if( strFileRootPath.startsWith( ShellUtil.ALLATORIxDEMO("") ) )
			{
				strFileRootPath = addWebInfoPathToFileName( strFileRootPath );
				File oFile = new File( strFileRootPath );
				try
				{
					strFileRootPath = oFile.getCanonicalPath();
				}
				catch(Exception e)
				{
					strFileRootPath = oFile.getPath();
				}
			}	
		}
		logFileRootPath = FileUtil.trimEndPathSeparator( strFileRootPath ) + FormulaItem.ALLATORIxDEMO("");
		logFileRootPath = StringUtil.decodeURL( logFileRootPath );
	}
	return logFileRootPath;
}

public static boolean setSqlDBConnectionPoolInitialSize( int iValue )
{
	boolean result = false;
	String s = ConvertUtil.toString( iValue );
	// The cache changes only after the save succeeds. A negative value is saved to the file as
	// given but cached as 0; for example -5 is stored as "-5" and read as 0.
	if( setSiteConfigString("__XOS_SqlDB_Connection_Pool_InitialSize__", s ) )
	{
		sqlDBPoolInitialSize = iValue;
		if( sqlDBPoolInitialSize < 0 )
			sqlDBPoolInitialSize = 0;
		result = true;
	}
	return result;
}

public static String getDBFileRootPath()
{
	if( dbFileRootPath == null )
	{
		// Resolved the same way as getLogFileRootPath, but from the database root option.
		String strFileRootPath = getSiteConfigString( "__XOS_DBFile_RootPath__", "");
		if( strFileRootPath.length() <= 0 )
			strFileRootPath = addWebInfoPathToFileName(FormulaItem.ALLATORIxDEMO(""));
		else{
			strFileRootPath = FileUtil.trimEndPathSeparator( strFileRootPath );
			if( strFileRootPath.startsWith( ShellUtil.ALLATORIxDEMO("") ) )
			{
				strFileRootPath = addWebInfoPathToFileName( strFileRootPath );
				File oFile = new File( strFileRootPath );
				try
				{
					strFileRootPath = oFile.getCanonicalPath();
				}
				catch(Exception e)
				{
					strFileRootPath = oFile.getPath();
				}
			}	
		}
		dbFileRootPath = FileUtil.trimEndPathSeparator( strFileRootPath ) + FormulaItem.ALLATORIxDEMO("");
		dbFileRootPath = StringUtil.decodeURL( dbFileRootPath );
	}
	return dbFileRootPath;
}

/**
 * 得到资料根路径
 * @return 资料根路径
 */
public static String getDataFileRootPath()
{
	if( dataFileRootPath == null )
	{
		// Resolved the same way as getLogFileRootPath, but from the data root option.
		String strFileRootPath = getSiteConfigString( "__XOS_DataFile_RootPath__", "");
		if( strFileRootPath.length() <= 0 )
			strFileRootPath = addWebInfoPathToFileName(ShellUtil.ALLATORIxDEMO(""));
		else{
			strFileRootPath = FileUtil.trimEndPathSeparator( strFileRootPath );
			if( strFileRootPath.startsWith( FormulaItem.ALLATORIxDEMO("") ) )
			{
				strFileRootPath = addWebInfoPathToFileName( strFileRootPath );
				File oFile = new File( strFileRootPath );
				try
				{
					strFileRootPath = oFile.getCanonicalPath();
				}
				catch(Exception e)
				{
					strFileRootPath = oFile.getPath();
				}
			}	
		}
		dataFileRootPath = FileUtil.trimEndPathSeparator( strFileRootPath ) + ShellUtil.ALLATORIxDEMO("");
		dataFileRootPath = StringUtil.decodeURL( dataFileRootPath );
	}
	return dataFileRootPath;
}

public static boolean setSqlDBConnectionPoolMaxSize( int iValue )
{
	boolean result = false;
	String s = ConvertUtil.toString( iValue );
	// Same save-then-cache and clamping rules as setSqlDBConnectionPoolInitialSize.
	if( setSiteConfigString("__XOS_SqlDB_Connection_Pool_MaxSize__", s ) )
	{
		sqlDBPoolMaxSize = iValue;
		if( sqlDBPoolMaxSize < 0 )
			sqlDBPoolMaxSize = 0;
		result = true;
	}
	return result;
}

public static String getDBAccessConnectionString()
{
	if( dbAccessConnectionString == null )
	{
		// An absent key caches "", which is not null, so the file is not consulted again.
		dbAccessConnectionString = getSiteConfigString( "__XOS_DBAccess_Connection_String__", "");
	}
	return dbAccessConnectionString;
}

public static boolean setSqlDBConnectionString( String strValue  )
{
	boolean result = false;
	if( setSiteConfigString("__XOS_SqlDB_Connection_String__", strValue ) )
	{
		result = true;
		sqlDBConnectionString = strValue;
	}
	return result;
}

/**
 * 得到SQL数据库连接字符串
 * @return SQL数据库连接字符串
 */
public static String getSqlDBConnectionString()
{
	if( sqlDBConnectionString == null )
	{
		sqlDBConnectionString = getSiteConfigString( "__XOS_SqlDB_Connection_String__", "");
	}
	return sqlDBConnectionString;
}

/**
 * 得到最大连接池大小
 * @return 最大连接池大小
 */
public static int getSqlDBConnectionPoolMaxSize()
{
	if ( sqlDBPoolMaxSize < 0 )
	{
		// The clamp means the sentinel -1 never returns, so the value is loaded once; a stored -3
		// is read as 0.
		sqlDBPoolMaxSize = (int) getSiteConfigLong("__XOS_SqlDB_Connection_Pool_MaxSize__", 0);
		if( sqlDBPoolMaxSize < 0 )
			sqlDBPoolMaxSize = 0;
	}
	return sqlDBPoolMaxSize;
}

/**
 * 得到Json数据库连接字符串
 * @return Json数据库连接字符串
 */
public static String getJsonDBConnectionString()
{
	if( jsonDBConnectionString == null )
	{
		jsonDBConnectionString = getSiteConfigString("__XOS_JsonDB_Connection_String__", "");
	}
	return jsonDBConnectionString;
}

/**
 * 返回连接是否需要输出SQL语句
 * @return 连接是否需要输出SQL语句
 */
public static boolean getSqlDBConnectionEnablePrintSQL()
{
	if( Util.sqlDBPrintSQLLoaded == false )
	{
		sqlDBPrintSQLEnabled = getSiteConfigBool( "__XOS_SqlDB_Connection_EnablePrintSQL__", false );
		sqlDBPrintSQLLoaded = true;
	}
	return sqlDBPrintSQLEnabled;
}

/**
 * 设置DBAccess数据库连接字符串
 * @param strValue DBAccess数据库连接字符串
 * @return 是否设置成功
 */
public static boolean setDBAccessConnectionString( String strValue )
{
	boolean result = false;
	if( setSiteConfigString("__XOS_DBAccess_Connection_String__", strValue ) )
	{
		result = true;
		dbAccessConnectionString = strValue;
	}
	return result;
}

/**
 * 得到初始连接池大小
 * @return 初始连接池大小
 */
public static int getSqlDBConnectionPoolInitialSize()
{
	if ( sqlDBPoolInitialSize < 0 )
	{
		sqlDBPoolInitialSize = (int) getSiteConfigLong("__XOS_SqlDB_Connection_Pool_InitialSize__", 0);
		if( sqlDBPoolInitialSize < 0 )
			sqlDBPoolInitialSize = 0;
	}
	return sqlDBPoolInitialSize;
}

/**
 * 得到主题名称
 * @return 主题名称
 */
public static String getStyleThemesName()
{
	if( styleThemesName == null )
		styleThemesName = getSiteConfigString( "__XOS_StyleThemesName__", ShellUtil.ALLATORIxDEMO("") );
	return styleThemesName;
}

public static boolean setSiteConfigBool( String strOption, boolean bValue )
{
	String s = ConvertUtil.toString( bValue );
	return setSiteConfigString(strOption, s );
}

public static boolean setJsonDBConnectionString( String strValue )
{
	boolean result = false;
	if( setSiteConfigString("__XOS_JsonDB_Connection_String__", strValue ) )
	{
		result = true;
		jsonDBConnectionString = strValue;
	}
	return result;
}

/**
 * 判断是否是开发模式
 * @return 是否是开发模式
 */
public static boolean isDeveloperMode()
{
	if( ! developerModeLoaded )
	{
		developerMode = getSiteConfigBool( "__XOS_IsDeveloperMode__", false );
		developerModeLoaded = true;
	}
	// Runs checkLicense on every call, not just the first.
	checkLicense();
	return developerMode;
}

/**
 * 添加根路径到日志文件名
 * @param sFileName 日志文件名
 * @return 日志文件绝对路径
 */
public static String addLogPathToFileName( String sFileName )
{
	String result = "";
	// A null name throws NullPointerException at trim. A blank name gives "" rather than the bare
	// root. Example: " a.log " becomes the log root followed by "a.log".
	String s = sFileName.trim();
	if( s.length() <= 0 )
		result = "";
	else{
		s = getLogFileRootPath() + FileUtil.trimStartPathSeparator(s);
		result = s;
	}
	return result;
}

public static String getWebInfoPath()
{
	if( webInfoPath == null )
	{
		String strPath = webInfoPath;
		// Desktop and web-site apps use the explicit path, or else the folder holding the JAR,
		// going up one more level when that folder's name matches the marker case-insensitively.
		// Android uses the explicit path, or else the parent of a system-property path plus a
		// suffix.
		switch( getAppType() )
		{
		case 0://桌面
		case 1://建站
			strPath = m_strInitAppInfoPath;
			if( strPath == null )
			{
				strPath = getClassJARPath( Util.class );		
				if( ! StringUtil.isEmpty( strPath ) )
				{
					strPath = FileUtil.getFilePath( strPath );
					String strLast = FileUtil.getFileName( strPath );
					strLast = strLast.toLowerCase();
					if( strLast.equals( FormulaItem.ALLATORIxDEMO("") ) )
						strPath = FileUtil.getFilePath( strPath );
				}
				else{
					strPath = null;
				}
			}
			break;
		case 11://android
			strPath = m_strInitAppInfoPath;
			if( strPath == null )
			{
				strPath = System.getProperty( ShellUtil.ALLATORIxDEMO("") );
				if( ! StringUtil.isEmpty( strPath ) )
				{					
					strPath = FileUtil.getFilePath( strPath );
					strPath += FormulaItem.ALLATORIxDEMO("");
				}
			}
			break;
		}
		// A null result is stored as null, so the next call tries again.
		webInfoPath = strPath;
	}
	checkLicense();
	return webInfoPath;
}

/**
 * 添加日志内容到日志文件
 * @param strValue 日志内容
 */
public static void appendLog(String strValue)
{
	String strFileName = ConvertUtil.dateToNoSplitString( DateTime.now() );
	// The file name is built from the current date, so the target file changes with the date.
	strFileName = String.format(ShellUtil.ALLATORIxDEMO(""), strFileName );
	appendLog( addLogPathToFileName( strFileName ), strValue );
}

/**
 * 添加日志内容到指定的日志文件
 * @param strFileName 指定的日志文件
 * @param strValue 日志内容
 */
public static void appendLog(String strFileName, String strValue)
{
	appendLog(strFileName, strValue, true);
}

/**
 * 添加根路径到指定文件名
 * @param sFileName 文件名
 * @return 文件绝对路径
 */
public static String addWebInfoPathToFileName( String sFileName )
{
	String result = "";
	String s = sFileName.trim();
	if( s.length() <= 0 )
		result = "";
	else{
		s = getWebInfoPath() + FileUtil.trimStartPathSeparator(s);
		result = s;
	}
	return result;
}

/**
 * 添加根路径到资料文件名
 * @param sFileName 文件名
 * @return 资料文件绝对路径
 */
public static String addDataFilePathToFileName( String sFileName )
{
	String result = "";
	String s = sFileName.trim();
	if( s.length() <= 0 )
		result = "";
	else{
		s = getDataFileRootPath() + FileUtil.trimStartPathSeparator(s);
		result = s;
	}
	return result;
}

/**
 * 得到站点路径
 * @return 站点路径
 */
public static String getSitePath()
{
	if( sitePath == null )
	{
		String strPath = getWebInfoPath();
		if( ! StringUtil.isEmpty( strPath ) )
		{
			// Web-site and Android apps use the parent of the web-info path; desktop apps use the
			// web-info path itself.
			if( isWebSiteApp() || isAndroidApp() )
				strPath = FileUtil.getFilePath( strPath );
		}
		else{
			strPath = null;
		}
		sitePath = strPath;
	}
	return sitePath;
}

/**
 * 添加根路径到数据库文件名
 * @param sFileName 文件名
 * @return 数据库文件绝对路径
 */
public static String addDBPathToFileName( String sFileName )
{
	String result = "";
	String s = sFileName.trim();
	if( s.length() <= 0 )
		result = "";
	else{
		s = getDBFileRootPath() + FileUtil.trimStartPathSeparator(s);
		result = s;
	}
	return result;
}

/**
 * 添加根路径到配置文件名
 * @param sFileName 文件名
 * @return 配置文件绝对路径
 */
public static String addConfigPathToFileName( String sFileName )
{
	String result = "";
	String s = sFileName.trim();
	if( s.length() <= 0 )
		result = "";
	else{
		// The name is placed under a fixed subfolder and then resolved under the web-info path.
		s = addWebInfoPathToFileName( ShellUtil.ALLATORIxDEMO("") + FileUtil.trimStartPathSeparator(s) );
		result = s;
	}
	return result;
}

/**
 * 添加调试日志内容到日志文件
 * @param strValue 日志内容
 */
public static void appendDebugLog(String strValue)
{
	// Does nothing unless the debug flag cached by isEnableDebugLog is on.
	if( Util.isEnableDebugLog() )
	{
		String strFileName = ConvertUtil.dateToNoSplitString( DateTime.now() );
		strFileName = String.format(ShellUtil.ALLATORIxDEMO(""), strFileName );
		appendLog( addLogPathToFileName( strFileName ) , strValue, true );
	}
}

/**
 * 添加错误日志内容到日志文件
 * @param strValue 日志内容
 */
public static void appendExceptionLog(String strValue)
{
	String strFileName = ConvertUtil.dateToNoSplitString( DateTime.now() );
	strFileName = String.format(FormulaItem.ALLATORIxDEMO(""), strFileName );
	appendLog( addLogPathToFileName( strFileName ) , strValue, true );
}

private static LogState getLogState( String strFileName )
{
	// A state that already exists only has its last-use time refreshed. The idle sweep runs only
	// when a new state is created. Example: a file untouched for 61 minutes is evicted when
	// another file's state is created, and its next log call creates a fresh state.
	LogState result = (LogState)logBuffers.get(strFileName);
	if( result != null )
	{
		result.m_lastTime = DateTime.now();
	}
	else{
		boolean needClearOldBuffer = true;
		result = new LogState();
		logBuffers.put(strFileName, result );
		if( needClearOldBuffer )
		{
			StringCollection fileNames = logBuffers.keysToStrColl();
			for (Integer i=0; i<fileNames.size(); i++)
			{
				String fileName = fileNames.get(i);
				LogState oState = (LogState)logBuffers.get(fileName);
				long lngIdleMS = DateTime.now().getTime() - oState.m_lastTime.getTime();
				long lngIdleSeconds = DateTime.toSeconds( lngIdleMS );
				if( lngIdleSeconds > LOG_BUFFER_IDLE_SECONDS )
					logBuffers.remove( fileName );//删除掉未使用日志缓存
			}
		}
	}
	return result;
}

private static boolean appendToLogFile( String strFileName, String strValue )
{
	boolean result = false;
	String loFileTitle = FileUtil.getFileTitle( strFileName );
	String loFileExt = FileUtil.getFileExt( strFileName );
	String loRealFileName = strFileName;
	// Finds numbered siblings of the log file and keeps the one with the highest number, parsed
	// from the title after the base title plus one character. With no siblings, the base file is
	// used.
	StringCollection loFiles = FileUtil.findFiles( 
			FileUtil.getFilePath( strFileName ) + FormulaItem.ALLATORIxDEMO("")
			+ loFileTitle + ShellUtil.ALLATORIxDEMO("")
			+ loFileExt, false, 0 );
	//查找编号最大的日志文件
	int liMaxNum = 0;
	for (int i=0; i<loFiles.size(); i++)
	{
		String strCurFileName = loFiles.get(i);
		int liCurNum = ConvertUtil.toInt( StringUtil.substr( FileUtil.getFileTitle( strCurFileName ), loFileTitle.length()+1 ) );
		if( liMaxNum < liCurNum )
		{
			liMaxNum = liCurNum;
			loRealFileName = strCurFileName;
		}
	}
	// 104,857,600 bytes. Example: with siblings 1 and 3, file 3 is chosen, and if it is larger
	// than this, the write goes to number 4.
	if( FileUtil.getFileSize(loRealFileName) > 1024 * 1024 * 100 )//100M
	{
		liMaxNum += 1;
		loRealFileName = FileUtil.getFilePath(strFileName) + FormulaItem.ALLATORIxDEMO("")
			+ loFileTitle + ShellUtil.ALLATORIxDEMO("")
			+ ConvertUtil.toString(liMaxNum) + loFileExt;
	}
	result = FileUtil.appendText( loRealFileName, strValue );
	return result;
}

/**
 * 添加根路径到站点目录
 * @param sFileName 文件名
 * @return 站点文件绝对路径
 */
public static String addSitePathToFileName( String sFileName )
{
	String result = "";
	String s = sFileName.trim();
	if( s.length() <= 0 )
		result = "";
	else{
		s = getSitePath() + FileUtil.trimStartPathSeparator(s);
		result = s;
	}
	return result;
}

/**
 * 添加日志内容到指定的日志文件
 * @param strFileName 指定的日志文件
 * @param strValue 日志内容
 * @param bWriteConsole 是否需要将日志输出到终端控制台
 */
public static void appendLog( String strFileName, String strValue, boolean bWriteConsole )
{
	if( strFileName != null )
	{
		int iLen = strFileName.length();
		try
		{
			if( iLen > 0 )
			{
				// Each line gets a timestamp, milliseconds and thread ID. Its first character
				// marks whether it should be echoed to the console; that marker is stripped before
				// writing.
				DateTime dt = DateTime.now();
				strValue = String.format(FormulaItem.ALLATORIxDEMO("") , 
						ConvertUtil.dateTimeToString( dt ),
						dt.getMillisecond(),
						getCurrentThreadID(),
						strValue );
				LogState oLogState = getLogState( strFileName );
				String strLineText = null;
				if( bWriteConsole )
					strLineText = ShellUtil.ALLATORIxDEMO("") + strValue;
				else
					strLineText = FormulaItem.ALLATORIxDEMO("") +  strValue;

				//必须进入此锁，否则，多线程同时向日志集中添加，会进入冲突
				oLogState.m_logStrCollLock.enterWriteLock();
				oLogState.m_logStrColl.add( strLineText );
				oLogState.m_logStrCollLock.exitWriteLock();
				// Only the thread that gets the file lock without waiting drains and writes; the
				// others return at once. A line added while another thread is writing stays
				// buffered until the next appendLog call for that file.
				if( oLogState.m_logFileLock.tryEnterWriteLock(0) )
				{
					oLogState.m_logStrCollLock.enterWriteLock();
					StringCollection oLogStrColl = oLogState.m_logStrColl.clone();
					oLogState.m_logStrColl.clear();
					oLogState.m_logStrCollLock.exitWriteLock();
					if( oLogStrColl != null && oLogStrColl.size() > 0 )
					{
						StringBuilder sbLineText = new StringBuilder();
						StringBuilder sbLineTextExt = new StringBuilder();//用来输出
						for (Integer i=0; i<oLogStrColl.size(); i++)
						{
							strLineText = oLogStrColl.get(i);
							String strLineTextExt = StringUtil.substr( strLineText, 1 );
							if( strLineText.startsWith( ShellUtil.ALLATORIxDEMO("") ) )
								sbLineTextExt.append( strLineTextExt + FormulaItem.ALLATORIxDEMO("") );
							sbLineText.append( strLineTextExt + ShellUtil.ALLATORIxDEMO("") );
						}
						// If the first append fails, the parent folder is created and the append
						// is tried once more; the result of the retry is ignored.
						boolean bLoNeedAppend = ( strFileName.length() > 0 )
							&& ( ! appendToLogFile( strFileName, sbLineText.toString() ) );
						if( bLoNeedAppend )
						{
							FileUtil.createParentFolder( strFileName );
							appendToLogFile( strFileName, sbLineText.toString() );
						}
						if( bWriteConsole )
							System.out.print( sbLineTextExt.toString() );
					}
					oLogState.m_logFileLock.exitWriteLock();
				}
			}
		}
		catch( Exception e ) {
			
		}
	}
}

/**
 * 添加根路径到工具目录
 * @param sFileName 文件名
 * @return 工具绝对路径
 */
public static String addToolsPathToFileName( String sFileName )
{
	String result = "";
	String s = sFileName.trim();
	if( s.length() <= 0 )
		result = "";
	else{
		// Same scheme as addConfigPathToFileName, with a different fixed subfolder.
		s = addWebInfoPathToFileName( FormulaItem.ALLATORIxDEMO("") + FileUtil.trimStartPathSeparator(s) );
		result = s;
	}
	return result;
}

/**
 * 添加调试日志内容到日志文件
 * @param strFormat 日志内容格式化格式
 * @param args 日志内容
 */
public static void appendDebugLog(String strFormat, Object... args)
{
	// The string is formatted even when debug logging is off.
	String s = StringUtil.formatByArr( strFormat, args );
	appendDebugLog(s);
}

/**
 * 添加日志内容到日志文件
 * @param strFormat 日志内容
 * @param args 格式化参数
 */
public static void appendLog(String strFormat, Object... args)
{
	String s = StringUtil.formatByArr( strFormat, args );
	appendLog( s );
}

/**
 * 是否是建站程序
 * @return 是否是建站程序
 */
public static boolean isWebSiteApp()
{
	return getAppType() == 1;
}

/**
 * 添加日志内容到日志文件
 * @param strFileName 日志文件
 * @param strFormat 日志内容格式化格式
 * @param args 格式化参数
 */
public static void appendLog(String strFileName, String strFormat, Object... args)
{
	// Java picks fixed-arity overloads first, so appendLog(a, b) with two Strings calls
	// appendLog(fileName, value), not this method or the format-only overload.
	String s = StringUtil.formatByArr( strFormat, args );
	appendLog( strFileName, s );
}

/**
 * 是否是Android程序
 * @return 是否是Android程序
 */
public static boolean isAndroidApp()
{
	return getAppType() == 11;
}

/**
 * 是否是桌面程序
 * @return 是否是桌面程序
 */
public static boolean isDesktopApp()
{
	return getAppType() == 0;
}

/**
 * 添加错误日志内容到日志文件
 * @param strFormat 日志内容格式化格式
 * @param args 日志内容
 */
public static void appendExceptionLog(String strFormat, Object... args)
{
	String s = StringUtil.formatByArr( strFormat, args );
	appendExceptionLog(s);
}

private static int getAppType()
{
	if( appType == -1 )
	{
		// The property is lower-cased; if it contains the marker, the type is Android (11).
		// Otherwise the type is desktop (0), upgraded to web site (1) when the JAR's folder path
		// ends with the second marker. The result is cached.
		String strType = System.getProperty(ShellUtil.ALLATORIxDEMO("")).toLowerCase();
		if( strType.indexOf( FormulaItem.ALLATORIxDEMO("") ) >= 0 )
			appType = 11;
		else{
			appType = 0;
			String strPath = getClassJARPath( Util.class );		
			if( ! StringUtil.isEmpty( strPath ) )
			{
				strPath = FileUtil.getFilePath( strPath ).toLowerCase();
				if( strPath.endsWith( ShellUtil.ALLATORIxDEMO("") ) )
					appType = 1;
			}
		}
	}
	return appType;
}
}
