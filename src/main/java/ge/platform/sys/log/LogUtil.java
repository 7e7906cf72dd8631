/*
 * Writes one operation-log record through a SqlDB, using the current user's session data and the
 * HTTP client address, and also offers a character-level string transform plus pass-through string
 * methods. appendLog gathers identity values from PlatUtil, shortens long operation text, fills a
 * JsonValue whose attribute names come from decodeText calls on other classes, and inserts it as
 * one record. decodeText and the pass-through methods are static and stand apart from appendLog.
 */
package ge.platform.sys.log;

import ge.platform.PlatUtil;
import ge.platform._old.user.ajaxmodel.GetPersonIDForRight;
import ge.platform.metadata.EntityBase;
import ge.platform.metadata.MDUtil;
import ge.platform.metadata.modules.dataio.action.ImportDataAction;

import xos.ConvertUtil;
import xos.StringUtil;
import xos.Util;
import xos.http.HttpContext;
import xos.json.JsonValue;
import xos.lang.DateTime;
import xos.sql.db.SqlDB;

public class LogUtil {
	// 保存日志
	// strModuleName,    模块ID
	// strOperContext,   操作内容
	public boolean appendLog(SqlDB sqlAcc, String strModuleName, String strOperContext) {
		// Stays false when the log entity lookup returns null or the insert reports no affected
		// rows. strOperContext must not be null, since its length is read before use.
		boolean bResult = false;
		String strClientIP = "", strLoginName = "";
		// Outside a request there is no HTTP context, so the client IP stays an empty string.
		if (HttpContext.getHttpContext() != null)
			// 用户IP
			strClientIP = HttpContext.getHttpContext().getClientIP();
		EntityBase eLog = MDUtil.getEntObjById("");
		if (eLog != null) {
			// Text longer than 1990 characters is passed through StringUtil.substr with start 0
			// and length 1990, and a decodeText suffix is appended. For example, a 2500-character
			// text becomes the substr result plus that suffix.
			if (strOperContext.length() > 1990)
				strOperContext = StringUtil.substr(strOperContext, 0, 1990) + ImportDataAction.decodeText("");
			String strCurUserID = PlatUtil.getCurUserID();
			String strCurUserName = PlatUtil.getCurUserName();
			strLoginName = PlatUtil.getCurLoginName();
			// The timestamp is taken once from the application clock and reused for both time
			// attributes below, so the two always carry the same value.
			String strForceDBTime = ConvertUtil.dateTimeToString(DateTime.now());
			String strAppID = null;
			String strHomeAgencyID = PlatUtil.getCurUserSysId();
			strAppID = PlatUtil.getCurUserAppId();
			// An empty app ID is stored as null. User ID, user name and login name instead fall
			// back to empty strings, so those attributes never hold null.
			if (StringUtil.isEmpty(strAppID)) strAppID = null;
			if (strCurUserID == null) strCurUserID = "";
			if (strCurUserName == null) strCurUserName = "";
			if (strLoginName == null) strLoginName = "";
			String strTempName, strTempValue;
			JsonValue jvParam = new JsonValue();
			strTempName = GetPersonIDForRight.decodeText("");
			// Every call writes a fresh record ID from Util.newGuid16StrID, so repeated identical
			// log calls still give separate records.
			strTempValue = Util.newGuid16StrID();
			jvParam.setAttrValue(strTempName, strTempValue);
			strTempName = ImportDataAction.decodeText("");
			// This attribute joins the user name and the module name with a separator taken from
			// decodeText.
			strTempValue = strCurUserName + GetPersonIDForRight.decodeText("") + strModuleName;
			jvParam.setAttrValue(strTempName, strTempValue);
			strTempName = ImportDataAction.decodeText("");
			strTempValue = strHomeAgencyID;
			jvParam.setAttrValue(strTempName, strTempValue);
			strTempName = GetPersonIDForRight.decodeText("");
			strTempValue = strAppID;
			jvParam.setAttrValue(strTempName, strTempValue);
			strTempName = ImportDataAction.decodeText("");
			strTempValue = strLoginName;
			jvParam.setAttrValue(strTempName, strTempValue);
			strTempName = GetPersonIDForRight.decodeText("");
			strTempValue = strCurUserName;
			jvParam.setAttrValue(strTempName, strTempValue);
			strTempName = ImportDataAction.decodeText("");
			strTempValue = strClientIP;
			jvParam.setAttrValue(strTempName, strTempValue);
			// This attribute is always written as an empty string.
			strTempName = GetPersonIDForRight.decodeText("");
			strTempValue = "";
			jvParam.setAttrValue(strTempName, strTempValue);
			strTempName = ImportDataAction.decodeText("");
			strTempValue = strModuleName;
			jvParam.setAttrValue(strTempName, strTempValue);
			strTempName = GetPersonIDForRight.decodeText("");
			strTempValue = strOperContext;
			jvParam.setAttrValue(strTempName, strTempValue);
			// The user ID, user name and timestamp are written again under further attribute names
			// below. The user ID appears three times and the name and time twice each.
			strTempName = ImportDataAction.decodeText("");
			strTempValue = strCurUserID;
			jvParam.setAttrValue(strTempName, strTempValue);
			strTempName = GetPersonIDForRight.decodeText("");
			strTempValue = strCurUserID;
			jvParam.setAttrValue(strTempName, strTempValue);
			strTempName = ImportDataAction.decodeText("");
			strTempValue = strCurUserName;
			jvParam.setAttrValue(strTempName, strTempValue);
			strTempName = GetPersonIDForRight.decodeText("");
			strTempValue = strForceDBTime;
			jvParam.setAttrValue(strTempName, strTempValue);
			strTempName = ImportDataAction.decodeText("");
			strTempValue = strCurUserID;
			jvParam.setAttrValue(strTempName, strTempValue);
			strTempName = GetPersonIDForRight.decodeText("");
			strTempValue = strCurUserName;
			jvParam.setAttrValue(strTempName, strTempValue);
			strTempName = ImportDataAction.decodeText("");
			strTempValue = strForceDBTime;
			jvParam.setAttrValue(strTempName, strTempValue);
			int iEff = sqlAcc.insertRecord("", jvParam);
			// Zero or a negative count from insertRecord leaves the result false.
			bResult = iEff > 0;
		}
		return bResult;
	}

	
	
	
	// 从末尾起交替以0x42与0x03异或还原字符串
	public static String decodeText(String strText) {		
		// Walks the string from its last character backwards. The last character is XORed with
		// 0x42, the one before it with 0x03, and so on alternately, and each result keeps its
		// position. For a 3-character input, index 2 uses 0x42, index 1 uses 0x03 and index 0 uses
		// 0x42.
		int iLen = strText.length();
		char[] arrResult = new char[iLen];
		char cChar;
		for (int iItem = iLen - 1; iItem >= 0; ) {
			cChar = strText.charAt(iItem);
			iItem--;
			// iItem was already decremented, so iItem + 1 is the position just read.
			arrResult[iItem + 1] = (char)(cChar ^ 0x42);
			// Odd-length input ends here after its first character. A 1-character input only gets
			// the 0x42 step.
			if (iItem < 0)
				break;
			cChar = strText.charAt(iItem);
			iItem--;
			arrResult[iItem + 1] = (char)(cChar ^ 0x03);
		}
		return new String(arrResult);
	}
	
	

	/**
	 * This and the three methods below return their argument unchanged.
	 */
	public static String ALLATORIxDEMO(String s) {
		return s;
	}

	public static String decode(String s) {
		return s;
	}

	public static String decodeString(String s) {
		return s;
	}

	public static String decrypt(String s) {
		return s;
	}
}
