/*
 * Talks to a remote server over HTTP GET with JSON replies, keeping the server URL, a session id
 * and the login credentials as shared instance state. open sets the server URL and probes it, and
 * Login starts a session under a newly generated id and stores the credentials. The data calls
 * (entity info, schema, entity list, data sets, records, delete, save) each build an action URL
 * from the server URL, send their parameters through callApi, and keep the reply's error text for
 * getLastError. open must therefore run before them, and close clears the URL and session id but
 * not the credentials.
 */
package ge.platform.client;

import ge.platform._old.user.ajaxmodel.GetPersonIDForRight;
import ge.platform.metadata.EntityBase;

import xos.JsonUtil;
import xos.StringUtil;
import xos.Util;
import xos.ajax.ExportMethod;
import xos.json.JsonValue;
import xos.lang.XHashtable;
import xos.lang.XOSIResult;
import xos.metadata.schema.EntInfo;
import xos.metadata.schema.MetadataSchema;
import xos.net.NetUtil;

public class MDClient {
	private String m_ServerUrl = null;
	private String m_SessionID = null;
	/**
	 * 3600 * 4 gives 14400, which is passed to every HttpGetJSON call as its read timeout in
	 * whatever unit NetUtil expects.
	 */
	private int HTTP_READ_TIMEOUT = 3600 * 4;
	private String m_LoginName = null;
	private String m_PassWord = null;
	/**
	 * Starts empty and is replaced only when setLastError gets a non-null value, so a call with no
	 * reply leaves the earlier message in place.
	 */
	private String m_ErrorInfo = "";

	public MDClient() {

	}

	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
	public EntInfo GetEntInfoById(String strEntId) {
		String strURL = buildUrl(GetPersonIDForRight.decode(""));
		XHashtable paramHs = new XHashtable();
		paramHs.put(EntityBase.decode(""), strEntId);
		JsonValue jRet = callApi(strURL, paramHs);
		EntInfo oRet = null;
		// The entity is deserialized only when the status attribute reads 0; otherwise null is
		// returned and the error text is kept for getLastError.
		if (jRet != null && jRet.getAttrValue(GetPersonIDForRight.decode(""), EntityBase.decode("")).getValToLong() == 0) {
			oRet = (EntInfo) JsonUtil.jsonToObject(jRet.getAttrValue(GetPersonIDForRight.decode(""), null),
					EntInfo.class);
		}
		this.setLastError(jRet);
		return oRet;
	}

	/**
	 * Paging values go to the server unchanged; the method returns the reply's data attribute on
	 * status 0, else null.
	 */
	public JsonValue GetDataSet(String strEntId, String strFields, String strOrderBy, String strWhere, int iPageSize,
			int iCurrentPageIndex, Boolean bLoadAll) {
		String strURL = buildUrl(GetPersonIDForRight.decode(""));
		XHashtable paramHs = new XHashtable();
		paramHs.put(EntityBase.decode(""), strEntId);
		paramHs.put(GetPersonIDForRight.decode(""), strFields);
		paramHs.put(EntityBase.decode(""), strOrderBy);
		paramHs.put(GetPersonIDForRight.decode(""), strWhere);
		paramHs.put(EntityBase.decode(""), iPageSize);
		paramHs.put(GetPersonIDForRight.decode(""), iCurrentPageIndex);
		paramHs.put(EntityBase.decode(""), bLoadAll);
		JsonValue jRet = callApi(strURL, paramHs);
		JsonValue jDsData = null;
		if (jRet != null && jRet.getAttrValue(GetPersonIDForRight.decode(""), EntityBase.decode("")).getValToLong() == 0)
			jDsData = jRet.getAttrValue(GetPersonIDForRight.decode(""), null);

		this.setLastError(jRet);
		return jDsData;
	}

	// 当ajax server端返回user验证未通过时，返回保存的account和pwd进行验证，并且再次请求数据
	private JsonValue callApi(String strURL, XHashtable paramHs) {
		// oResult starts default-constructed, so if no attempt gets a reply that default object is
		// what the caller receives.
		JsonValue jRet = null;
		XOSIResult oResult = new XOSIResult();
		if (!StringUtil.isEmpty(strURL)) {
			int iCount = 0;
			boolean success;
			// Each pass sends one request; code 101 with stored credentials calls Login and loops
			// again, while 101 without them or any other code ends the loop; a null reply also
			// loops.
			do {
				success = false;
				jRet = NetUtil.HttpGetJSON(strURL, paramHs, true,
						null, GetPersonIDForRight.decode(""), this.m_SessionID,
						this.HTTP_READ_TIMEOUT, false);
				if (jRet != null) {
					oResult = (XOSIResult) JsonUtil.jsonToObject(jRet, XOSIResult.class);
					switch (oResult.iResult) {
					case 101:
						if (isLoggedIn()) {
							Login(this.m_LoginName, this.m_PassWord);
						} else {
							success = true;
						}
						break;
					default:
						success = true;
					}
				}
				// iCount counts every attempt including the first, so at most three requests go
				// out; for example, three replies of 101 cause three requests and three Login
				// calls.
				iCount++;
			} while ((success == false) && (iCount < 3));

		} else {
			// An empty or null URL, as buildUrl gives for an empty action, sends nothing and
			// yields a result with an empty error string.
			oResult.strError = "";
		}
		// Callers get oResult converted back to JSON, so they see only the fields XOSIResult
		// carries.
		jRet = JsonUtil.objToJsonValue(oResult);
		return jRet;
	}

	public boolean Login(String strLoginName, String strPWD) {
		boolean bRet = true;
		XHashtable paramHs = new XHashtable();
		// The URL is not built from m_ServerUrl, so Login can run before open.
		String strURL = EntityBase.decode("");
		paramHs.put(GetPersonIDForRight.decode(""), EntityBase.decode(""));
		paramHs.put(GetPersonIDForRight.decode(""), strLoginName);
		paramHs.put(EntityBase.decode(""), strPWD);
		String sessionID = Util.newGuid16StrID();
		JsonValue jRet = NetUtil.HttpGetJSON(strURL, paramHs, true,
				null, GetPersonIDForRight.decode(""), sessionID,
				this.HTTP_READ_TIMEOUT, false);
		if (jRet != null) {
			// 保存account和pwd，以供server端因登录失败（session过期）而重登时候使用
			this.m_SessionID = sessionID;
			this.m_LoginName = strLoginName;
			this.m_PassWord = strPWD;
			// A non-zero status makes Login return false even though the session id and
			// credentials were already stored above.
			if (jRet.getAttrValue(EntityBase.decode(""), GetPersonIDForRight.decode("")).getValToLong() != 0) {
				bRet = false;
			}
		} else {
			// setLastError ignores null, so the earlier error text stays and bRet remains true in
			// this branch.
			this.setLastError(jRet);
		}
		return bRet;
	}

	public MetadataSchema GetMDSchema() {
		String strURL = buildUrl(GetPersonIDForRight.decode(""));
		MetadataSchema oMDSchema = null;
		// The schema request sends no parameters, only the session id.
		JsonValue jRet = callApi(strURL, null);

		if (jRet != null && jRet.getAttrValue(EntityBase.decode(""), GetPersonIDForRight.decode("")).getValToLong() == 0) {
			oMDSchema = (MetadataSchema) JsonUtil.jsonToObject(jRet.getAttrValue(EntityBase.decode(""), null),
					MetadataSchema.class);
		}
		this.setLastError(jRet);
		return oMDSchema;
	}

	public JsonValue GetEntList() {
		String strURL = buildUrl(GetPersonIDForRight.decode(""));
		JsonValue oMDSchema = null;
		JsonValue jRet = callApi(strURL, null);

		if (jRet != null && jRet.getAttrValue(EntityBase.decode(""), GetPersonIDForRight.decode("")).getValToLong() == 0) {
			oMDSchema = jRet.getAttrValue(EntityBase.decode(""), "");
		}
		this.setLastError(jRet);
		return oMDSchema;
	}

	public String getLastError() {
		return this.m_ErrorInfo;
	}

	public boolean DeleteRecord(String strEntId, String strIDArr) {
		// Like every action built here, this depends on open having set m_ServerUrl first.
		String strURL = buildUrl(EntityBase.decode(""));
		boolean bRet = false;
		XHashtable paramHs = new XHashtable();
		paramHs.put(GetPersonIDForRight.decode(""), strEntId);
		paramHs.put(EntityBase.decode(""), strIDArr);
		JsonValue jRet = callApi(strURL, paramHs);
		if (jRet != null && jRet.getAttrValue(GetPersonIDForRight.decode(""), EntityBase.decode("")).getValToLong() == 0) {
			bRet = true;
		}
		this.setLastError(jRet);
		return bRet;
	}

	public boolean Logout() {
		String strURL = buildUrl(EntityBase.decode(""));
		boolean bRet = true;
		JsonValue jRet = callApi(strURL, null);
		if (jRet != null) {
			if (jRet.getAttrValue(GetPersonIDForRight.decode(""), EntityBase.decode("")).getValToLong() != 0) {
				bRet = false;
			}
		} else {
			this.setLastError(jRet);
		}
		return bRet;
	}

	public JsonValue GetRecord(String strEntId, String strRecordID, Boolean bLoadAll) {
		JsonValue jRetJsObj = null;
		String strURL = buildUrl(EntityBase.decode(""));
		XHashtable paramHs = new XHashtable();
		paramHs.put(GetPersonIDForRight.decode(""), strEntId);
		paramHs.put(EntityBase.decode(""), strRecordID);
		paramHs.put(GetPersonIDForRight.decode(""), bLoadAll);
		JsonValue jRet = callApi(strURL, paramHs);
		if (jRet != null && jRet.getAttrValue(EntityBase.decode(""), GetPersonIDForRight.decode("")).getValToLong() == 0) {
			jRetJsObj = jRet.getAttrValue(EntityBase.decode(""), null);
		}
		this.setLastError(jRet);
		return jRetJsObj;
	}

	public boolean open(String strURL) {
		// An empty argument keeps the current server URL, so open can re-probe a server set
		// earlier.
		if (!StringUtil.isEmpty(strURL))
			m_ServerUrl = strURL;

		String strServUrl = buildUrl(GetPersonIDForRight.decode(""));
		boolean bRet = false;
		JsonValue jRet = callApi(strServUrl, null);
		if (jRet != null) {
			// The result of open is the whole reply read as a boolean, not a status code check.
			bRet = jRet.getValToBool();
		}
		return bRet;
	}

	public void close() {
		// The stored login name stays set, so isLoggedIn remains true and a later 101 reply still
		// triggers Login.
		m_ServerUrl = null;
		m_SessionID = null;
	}

	private String buildUrl(String strAction) {
		String strRet = null;
		if(!StringUtil.isEmpty(strAction)){
			// The action is appended to the server URL after a fixed separator; if open was never
			// called, Java string concatenation puts the text "null" in front.
			strRet = this.m_ServerUrl + EntityBase.decode("") + strAction;
		}
		return strRet;
	}

	public boolean SetRecord(String strEntId, String strValue) {
		String strURL = buildUrl(GetPersonIDForRight.decode(""));
		boolean bRet = false;
		XHashtable paramHs = new XHashtable();
		paramHs.put(EntityBase.decode(""), strEntId);
		paramHs.put(GetPersonIDForRight.decode(""), strValue);
		JsonValue jRet = callApi(strURL, paramHs);
		if (jRet != null && jRet.getAttrValue(EntityBase.decode(""), GetPersonIDForRight.decode("")).getValToLong() == 0) {
			bRet = true;
		}
		this.setLastError(jRet);
		return bRet;
	}

	public void setLastError(JsonValue jVal) {
		if (jVal != null) {
			// Takes the reply's error attribute, with an empty-string default, as the new error
			// text.
			this.m_ErrorInfo = jVal.getAttrValue(EntityBase.decode(""), "").getValToString();
		}
	}

	public boolean isOpen() {
		// Reports only that a URL was set, not whether the probe in open succeeded.
		return (this.m_ServerUrl != null);
	}

	private boolean isLoggedIn() {
		return (this.m_LoginName != null);
	}

	public static String decode(String s) {
		char[] temp = new char[s.length()];
		// Walks backward from the last character in steps of two, XORing the character at the step
		// with 33 and the one before it with 3; for length 3, indices 2 and 0 use 33 and index 1
		// uses 3.
		for (int start = s.length() - 1; start >= 0; start--) {
			temp[start] = (char) (s.charAt(start) ^ 33);
			start--;
			if (start < 0)
				break;
			temp[start] = (char) (s.charAt(start) ^ 3);
		}

		return new String(temp);
	}

	/**
	 * These helpers return their argument unchanged.
	 */
	public static String decodeString(String s) {
		return s;
	}

	public static String decrypt(String s) {
		return s;
	}

	public static String decryptString(String s) {
		return s;
	}

	public static String getXmlTag(String s) {
		return s;
	}
}
