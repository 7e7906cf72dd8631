/*
 * Wraps requests to a remote server behind typed methods for SMS and push sending, account
 * binding, vendor auth-code exchange, package and ticket queries, and image and address
 * recognition. Most request methods build an XHashtable whose first entry is getToken(). They then
 * add their arguments in order under keys from TestAction.ALLATORIxDEMO and pass the table with a
 * method name to the inherited callServerMethod. A thrown exception becomes an XOSIResult with
 * iResult -1. Instances come from getClient or getConfigClient, which hand out a client only after
 * open succeeds, so requests always follow a successful open. The two signature methods chain a
 * ticket request into a local hex digest.
 */
package ge.android;

import ge.android.test.action.TestAction;

import java.security.MessageDigest;

import xos.ConvertUtil;
import xos.StringUtil;
import xos.Util;
import xos.json.JsonValue;
import xos.lang.DateTime;
import xos.lang.XHashtable;
import xos.lang.XOSIResult;
import xos.net.ClientHTTPActionBase;

public class AuthServerClient extends ClientHTTPActionBase {	
	
	/**
	 * Leaves the instance unopened; getClient and getConfigClient follow construction with open
	 * and return the instance only when open reports true.
	 */
	public AuthServerClient()
	{		
	}

	/**
	 * Returns null without creating a client when StringUtil.isEmpty judges the parameter empty.
	 * Also returns null when open rejects the parameter. bLongPollingMode is passed to open
	 * unchanged.
	 */
	public static AuthServerClient getClient(String sAuthServerConnectionParam,boolean bLongPollingMode) {
		if (StringUtil.isEmpty(sAuthServerConnectionParam))
			return null;
		AuthServerClient client = new AuthServerClient();
		if (!client.open(sAuthServerConnectionParam,bLongPollingMode))
		{			
			return null;
		}
		return client;		
	}
	/**
	 * Reads the connection parameter from site configuration. When the value is empty, an entry
	 * goes to the exception log, but the value is still returned, so callers check it themselves,
	 * as getConfigClient does.
	 */
	public static String getConfigSrvConnectionParam()
	{	
		String strConfig = Util.getSiteConfigString("","");
		if ( StringUtil.isEmpty(strConfig) )
			Util.appendExceptionLog(TestAction.ALLATORIxDEMO(""));
		return strConfig;
	}
	/**
	 * Like getClient, but takes its parameter from getConfigSrvConnectionParam. A missing setting
	 * therefore shows up as a null client plus one exception-log entry, and a failed open also
	 * yields null.
	 */
	public static AuthServerClient getConfigClient(boolean bLongPollingMode) {		
		String strConfig = getConfigSrvConnectionParam();
		if ( StringUtil.isNotEmpty(strConfig) )
		{
			AuthServerClient oClient = new AuthServerClient(); 		
			if ( oClient.open(strConfig,bLongPollingMode) )
			{
				return oClient;
			}
		}
		return null;		
	}	

	/**
	 * Fixed value supplied through the base class's getTokenSign hook; getClientName and
	 * I_GetSrvActionPath below work the same way, each returning a constant from
	 * TestAction.ALLATORIxDEMO.
	 */
	@Override
	public String getTokenSign()
	{
		   return TestAction.ALLATORIxDEMO("");
	}
	@Override
	public String getClientName()
	{
		   return TestAction.ALLATORIxDEMO("");
	}
	
	@Override
	public String I_GetSrvActionPath()
	{
		return TestAction.ALLATORIxDEMO("");
	}
	
	/**
	 * Sends a token-only request. Unlike the other request methods, it neither catches exceptions
	 * nor returns the call's result, so any exception reaches the caller and success is not
	 * reported back.
	 */
	public void resetServer()
	{
		String strMethod = TestAction.ALLATORIxDEMO("");
		XHashtable ht = new XHashtable();
		ht.put(TestAction.ALLATORIxDEMO(""),getToken());
		callServerMethod(strMethod,ht);		
	}

	/**
	 * Sends an SMS with literal content. An exception thrown while building the table or sending
	 * it is caught and reported as iResult -1 with an empty strError; otherwise the result is
	 * whatever callServerMethod returns.
	 */
	public XOSIResult sendSMSByText(String strAppId,String strAppSerial,String strUuid,String strPhoneNumber,String strSMSContent,String strSignName) {
		XOSIResult voResult;
		// Created up front so the catch block has an object to mark as failed; the successful path
		// replaces it with the server's result.
		voResult = new XOSIResult();
		try {			
			String strMethod = TestAction.ALLATORIxDEMO("");
			XHashtable ht = new XHashtable();
		    ht.put(TestAction.ALLATORIxDEMO(""),getToken());
			ht.put(TestAction.ALLATORIxDEMO(""),strAppId);		
			ht.put(TestAction.ALLATORIxDEMO(""),strAppSerial);
			ht.put(TestAction.ALLATORIxDEMO(""),strUuid);
			ht.put(TestAction.ALLATORIxDEMO(""),strPhoneNumber);
			ht.put(TestAction.ALLATORIxDEMO(""),strSMSContent);
			ht.put(TestAction.ALLATORIxDEMO(""),strSignName);
			// The server's result replaces the placeholder only if this call returns normally; if
			// it throws, the catch marks the placeholder instead.
			voResult = callServerMethod(strMethod,ht);
		}
		catch ( Exception ex ) {		
			// -1 is the failure value callers can test; getInspackWXAuthJsapiSignature, for
			// instance, proceeds only when iResult is 0.
			voResult.iResult = -1;
			voResult.strError = "";
		}
		return voResult;
	}
	
	/**
	 * Template variant of sendSMSByText: strTemplate and strParam take the place of literal
	 * content, sitting after the phone number and before the sign name.
	 */
	public XOSIResult sendSMSByTemplate(String strAppId,String strAppSerial,String strUuid,String strPhoneNumber,String strTemplate,String strParam,String strSignName) {
		XOSIResult voResult;
		voResult = new XOSIResult();
		try {			
			String strMethod = TestAction.ALLATORIxDEMO("");
			XHashtable ht = new XHashtable();
		    ht.put(TestAction.ALLATORIxDEMO(""),getToken());
			ht.put(TestAction.ALLATORIxDEMO(""),strAppId);		
			ht.put(TestAction.ALLATORIxDEMO(""),strAppSerial);
			ht.put(TestAction.ALLATORIxDEMO(""),strUuid);
			ht.put(TestAction.ALLATORIxDEMO(""),strPhoneNumber);
			ht.put(TestAction.ALLATORIxDEMO(""),strTemplate);
			ht.put(TestAction.ALLATORIxDEMO(""),strParam);
			ht.put(TestAction.ALLATORIxDEMO(""),strSignName);
			voResult = callServerMethod(strMethod,ht);
		}
		catch ( Exception ex ) {		
			voResult.iResult = -1;
			voResult.strError = "";
		}
		return voResult;
	}

	/**
	 * Sends a push message with a title, content and four extra values strScp1 to strScp4;
	 * sendPushByCmd below builds the same table layout.
	 */
	public XOSIResult sendPushByText(String strAppId,String strAppSerial,String strUuid,String strTitle,String strContent,String strScp1,String strScp2,String strScp3,String strScp4) {
		XOSIResult voResult;
		voResult = new XOSIResult();
		try {			
			String strMethod = TestAction.ALLATORIxDEMO("");
			XHashtable ht = new XHashtable();
		    ht.put(TestAction.ALLATORIxDEMO(""),getToken());
			ht.put(TestAction.ALLATORIxDEMO(""),strAppId);		
			ht.put(TestAction.ALLATORIxDEMO(""),strAppSerial);
			ht.put(TestAction.ALLATORIxDEMO(""),strUuid);
			ht.put(TestAction.ALLATORIxDEMO(""),strTitle);
			ht.put(TestAction.ALLATORIxDEMO(""),strContent);
			ht.put(TestAction.ALLATORIxDEMO(""),strScp1);
			ht.put(TestAction.ALLATORIxDEMO(""),strScp2);
			ht.put(TestAction.ALLATORIxDEMO(""),strScp3);
			ht.put(TestAction.ALLATORIxDEMO(""),strScp4);
			voResult = callServerMethod(strMethod,ht);
		}
		catch ( Exception ex ) {		
			voResult.iResult = -1;
			voResult.strError = "";
		}
		return voResult;
	}
	public XOSIResult sendPushByCmd(String strAppId,String strAppSerial,String strUuid,String strTitle,String strContent,String strScp1,String strScp2,String strScp3,String strScp4) {
		XOSIResult voResult;
		voResult = new XOSIResult();
		try {			
			String strMethod = TestAction.ALLATORIxDEMO("");
			XHashtable ht = new XHashtable();
		    ht.put(TestAction.ALLATORIxDEMO(""),getToken());
			ht.put(TestAction.ALLATORIxDEMO(""),strAppId);		
			ht.put(TestAction.ALLATORIxDEMO(""),strAppSerial);
			ht.put(TestAction.ALLATORIxDEMO(""),strUuid);
			ht.put(TestAction.ALLATORIxDEMO(""),strTitle);
			ht.put(TestAction.ALLATORIxDEMO(""),strContent);
			ht.put(TestAction.ALLATORIxDEMO(""),strScp1);
			ht.put(TestAction.ALLATORIxDEMO(""),strScp2);
			ht.put(TestAction.ALLATORIxDEMO(""),strScp3);
			ht.put(TestAction.ALLATORIxDEMO(""),strScp4);
			voResult = callServerMethod(strMethod,ht);
		}
		catch ( Exception ex ) {		
			voResult.iResult = -1;
			voResult.strError = "";
		}
		return voResult;
	}

	
	/**
	 * Timed push: the time is stored right after the token, and the remaining fields follow in the
	 * same order as sendPushByText.
	 */
	public XOSIResult sendPushTimeByText(DateTime dtTime,String strAppId,String strAppSerial,String strUuid,String strTitle,String strContent,String strScp1,String strScp2,String strScp3,String strScp4) {
		XOSIResult voResult;
		voResult = new XOSIResult();
		try {			
			String strMethod = TestAction.ALLATORIxDEMO("");
			XHashtable ht = new XHashtable();
		    ht.put(TestAction.ALLATORIxDEMO(""),getToken());
		    // dtTime is stored as its string form from ConvertUtil.dateTimeToString, not as a
		    // DateTime; an exception from the conversion is caught below and reported as -1.
		    ht.put(TestAction.ALLATORIxDEMO(""),ConvertUtil.dateTimeToString(dtTime));		
			ht.put(TestAction.ALLATORIxDEMO(""),strAppId);		
			ht.put(TestAction.ALLATORIxDEMO(""),strAppSerial);
			ht.put(TestAction.ALLATORIxDEMO(""),strUuid);
			ht.put(TestAction.ALLATORIxDEMO(""),strTitle);
			ht.put(TestAction.ALLATORIxDEMO(""),strContent);
			ht.put(TestAction.ALLATORIxDEMO(""),strScp1);
			ht.put(TestAction.ALLATORIxDEMO(""),strScp2);
			ht.put(TestAction.ALLATORIxDEMO(""),strScp3);
			ht.put(TestAction.ALLATORIxDEMO(""),strScp4);
			voResult = callServerMethod(strMethod,ht);
		}
		catch ( Exception ex ) {		
			voResult.iResult = -1;
			voResult.strError = "";
		}
		return voResult;
	}
	/**
	 * Same layout as sendPushTimeByText, with the converted time second and the four extra values
	 * last.
	 */
	public XOSIResult sendPushTimeByCmd(DateTime dtTime,String strAppId,String strAppSerial,String strUuid,String strTitle,String strContent,String strScp1,String strScp2,String strScp3,String strScp4) {
		XOSIResult voResult;
		voResult = new XOSIResult();
		try {			
			String strMethod = TestAction.ALLATORIxDEMO("");
			XHashtable ht = new XHashtable();
		    ht.put(TestAction.ALLATORIxDEMO(""),getToken());
		    ht.put(TestAction.ALLATORIxDEMO(""),ConvertUtil.dateTimeToString(dtTime));
			ht.put(TestAction.ALLATORIxDEMO(""),strAppId);		
			ht.put(TestAction.ALLATORIxDEMO(""),strAppSerial);
			ht.put(TestAction.ALLATORIxDEMO(""),strUuid);
			ht.put(TestAction.ALLATORIxDEMO(""),strTitle);
			ht.put(TestAction.ALLATORIxDEMO(""),strContent);
			ht.put(TestAction.ALLATORIxDEMO(""),strScp1);
			ht.put(TestAction.ALLATORIxDEMO(""),strScp2);
			ht.put(TestAction.ALLATORIxDEMO(""),strScp3);
			ht.put(TestAction.ALLATORIxDEMO(""),strScp4);
			voResult = callServerMethod(strMethod,ht);
		}
		catch ( Exception ex ) {		
			voResult.iResult = -1;
			voResult.strError = "";
		}
		return voResult;
	}

	
	/**
	 * Looks up one binding by its id, sending the caller's access token alongside the client's own
	 * token.
	 */
	public XOSIResult getAuthBindByBindId(String strAccessToken,String strBindId) {
		XOSIResult voResult;
		voResult = new XOSIResult();
		try {			
			String strMethod = TestAction.ALLATORIxDEMO("");
			XHashtable ht = new XHashtable();
		    	ht.put(TestAction.ALLATORIxDEMO(""),getToken());
			// strAccessToken is a separate, caller-supplied value; it is added next to the client
			// token, not in place of it.
			ht.put(TestAction.ALLATORIxDEMO(""),strAccessToken);
			ht.put(TestAction.ALLATORIxDEMO(""),strBindId);
			voResult = callServerMethod(strMethod,ht);
		}
		catch ( Exception ex ) {		
			voResult.iResult = -1;
			voResult.strError = "";
		}
		return voResult;
	}
	/**
	 * Exchanges a vendor auth code. After the token, the table holds a fixed key/value pair from
	 * TestAction.ALLATORIxDEMO, then the vendor and the code; getAppAuthInfoByWXAuthCode builds
	 * the same layout.
	 */
	public XOSIResult getAppAuthInfoByQQAuthCode(String strVendor,String strCode) {
		XOSIResult voResult;
		voResult = new XOSIResult();
		try {			
			String strMethod = TestAction.ALLATORIxDEMO("");
			XHashtable ht = new XHashtable();
		    	ht.put(TestAction.ALLATORIxDEMO(""),getToken());
			ht.put(TestAction.ALLATORIxDEMO(""),TestAction.ALLATORIxDEMO(""));
			ht.put(TestAction.ALLATORIxDEMO(""),strVendor);
			ht.put(TestAction.ALLATORIxDEMO(""),strCode);
			voResult = callServerMethod(strMethod,ht);
		}
		catch ( Exception ex ) {		
			voResult.iResult = -1;
			voResult.strError = "";
		}
		return voResult;
	}
	public XOSIResult getAppAuthInfoByWXAuthCode(String strVendor,String strCode) {
		XOSIResult voResult;
		voResult = new XOSIResult();
		try {			
			String strMethod = TestAction.ALLATORIxDEMO("");
			XHashtable ht = new XHashtable();
		    	ht.put(TestAction.ALLATORIxDEMO(""),getToken());
			ht.put(TestAction.ALLATORIxDEMO(""),TestAction.ALLATORIxDEMO(""));
			ht.put(TestAction.ALLATORIxDEMO(""),strVendor);
			ht.put(TestAction.ALLATORIxDEMO(""),strCode);
			voResult = callServerMethod(strMethod,ht);
		}
		catch ( Exception ex ) {		
			voResult.iResult = -1;
			voResult.strError = "";
		}
		return voResult;
	}

	/**
	 * Same shape as getAuthBindByBindId, keyed by user id instead of bind id.
	 */
	public XOSIResult getAuthBindByUserId(String strAccessToken,String strUserId) {
		XOSIResult voResult;
		voResult = new XOSIResult();
		try {			
			String strMethod = TestAction.ALLATORIxDEMO("");
			XHashtable ht = new XHashtable();
		    	ht.put(TestAction.ALLATORIxDEMO(""),getToken());
			ht.put(TestAction.ALLATORIxDEMO(""),strAccessToken);
			ht.put(TestAction.ALLATORIxDEMO(""),strUserId);
			voResult = callServerMethod(strMethod,ht);
		}
		catch ( Exception ex ) {		
			voResult.iResult = -1;
			voResult.strError = "";
		}
		return voResult;
	}
	/**
	 * Removes a binding; strFlag is passed through unchanged, with no local interpretation.
	 */
	public XOSIResult delAuthBind(String strAccessToken,String strBindId,String strFlag) {
		XOSIResult voResult;
		voResult = new XOSIResult();
		try {			
			String strMethod = TestAction.ALLATORIxDEMO("");
			XHashtable ht = new XHashtable();
		    	ht.put(TestAction.ALLATORIxDEMO(""),getToken());
			ht.put(TestAction.ALLATORIxDEMO(""),strAccessToken);
			ht.put(TestAction.ALLATORIxDEMO(""),strBindId);
			ht.put(TestAction.ALLATORIxDEMO(""),strFlag);
			voResult = callServerMethod(strMethod,ht);
		}
		catch ( Exception ex ) {		
			voResult.iResult = -1;
			voResult.strError = "";
		}
		return voResult;
	}
	/**
	 * Creates a binding. All seven string arguments follow the token in argument order, and
	 * strValidTime and strValidCode are sent as given with no local checks.
	 */
	public XOSIResult addAuthBind(String strAccessToken,String strUserId,String strOamsAccount,String strMobile,String strFlag,String strValidTime,String strValidCode) {
		XOSIResult voResult;
		voResult = new XOSIResult();
		try {			
			String strMethod = TestAction.ALLATORIxDEMO("");
			XHashtable ht = new XHashtable();
		    	ht.put(TestAction.ALLATORIxDEMO(""),getToken());
			ht.put(TestAction.ALLATORIxDEMO(""),strAccessToken);
			ht.put(TestAction.ALLATORIxDEMO(""),strUserId);
			ht.put(TestAction.ALLATORIxDEMO(""),strOamsAccount);
			ht.put(TestAction.ALLATORIxDEMO(""),strMobile);
			ht.put(TestAction.ALLATORIxDEMO(""),strFlag);
			ht.put(TestAction.ALLATORIxDEMO(""),strValidTime);
			ht.put(TestAction.ALLATORIxDEMO(""),strValidCode);
			voResult = callServerMethod(strMethod,ht);
		}
		catch ( Exception ex ) {		
			voResult.iResult = -1;
			voResult.strError = "";
		}
		return voResult;
	}
	
	/**
	 * Sends the access token, user id and strAuth for a binding check; the outcome is entirely in
	 * the returned result.
	 */
	public XOSIResult validAuthBind(String strAccessToken,String strUserId,String strAuth) {
		XOSIResult voResult;
		voResult = new XOSIResult();
		try {			
			String strMethod = TestAction.ALLATORIxDEMO("");
			XHashtable ht = new XHashtable();
		    	ht.put(TestAction.ALLATORIxDEMO(""),getToken());
			ht.put(TestAction.ALLATORIxDEMO(""),strAccessToken);
			ht.put(TestAction.ALLATORIxDEMO(""),strUserId);
			ht.put(TestAction.ALLATORIxDEMO(""),strAuth);
			voResult = callServerMethod(strMethod,ht);
		}
		catch ( Exception ex ) {		
			voResult.iResult = -1;
			voResult.strError = "";
		}
		return voResult;
	}
	
	/**
	 * joOrderGoodsList is stored as the JsonValue object itself, not as text, so its wire form is
	 * whatever callServerMethod makes of it.
	 */
	public XOSIResult createInspackPayOrderInfo(String strClient,String strOrderBody,JsonValue joOrderGoodsList) {
		XOSIResult voResult;
		voResult = new XOSIResult();
		try {			
			String strMethod = TestAction.ALLATORIxDEMO("");
			XHashtable ht = new XHashtable();
	    	ht.put(TestAction.ALLATORIxDEMO(""),getToken());
			ht.put(TestAction.ALLATORIxDEMO(""),strClient);
			ht.put(TestAction.ALLATORIxDEMO(""),strOrderBody);
			ht.put(TestAction.ALLATORIxDEMO(""),joOrderGoodsList);
			voResult = callServerMethod(strMethod,ht);
		}
		catch ( Exception ex ) {		
			voResult.iResult = -1;
			voResult.strError = "";
		}
		return voResult;
	}
	/**
	 * Single-argument query: the token plus strApp.
	 */
	public XOSIResult getInspackInfo(String strApp) {
		XOSIResult voResult;
		voResult = new XOSIResult();
		try {			
			String strMethod = TestAction.ALLATORIxDEMO("");
			XHashtable ht = new XHashtable();
	    	ht.put(TestAction.ALLATORIxDEMO(""),getToken());
			ht.put(TestAction.ALLATORIxDEMO(""),strApp);
			voResult = callServerMethod(strMethod,ht);
		}
		catch ( Exception ex ) {		
			voResult.iResult = -1;
			voResult.strError = "";
		}
		return voResult;
	}
	public XOSIResult getInspackUpdateVer(String strApp,long nVer) {
		XOSIResult voResult;
		voResult = new XOSIResult();
		try {			
			String strMethod = TestAction.ALLATORIxDEMO("");
			XHashtable ht = new XHashtable();
	    		ht.put(TestAction.ALLATORIxDEMO(""),getToken());
			ht.put(TestAction.ALLATORIxDEMO(""),strApp);
			// nVer is autoboxed to a Long when stored, so the table holds a number rather than its
			// string form.
			ht.put(TestAction.ALLATORIxDEMO(""),nVer);
			voResult = callServerMethod(strMethod,ht);
		}
		catch ( Exception ex ) {		
			voResult.iResult = -1;
			voResult.strError = "";
		}
		return voResult;
	}	
	/**
	 * Fetches the ticket used by getInspackWXAuthJsapiSignature. The third entry is a fixed value
	 * from TestAction.ALLATORIxDEMO, so callers control only strFlag.
	 */
	public XOSIResult getInspackWXAuthJsapiTicket(String strFlag) {
		XOSIResult voResult;
		voResult = new XOSIResult();
		try {			
			String strMethod = TestAction.ALLATORIxDEMO("");
			XHashtable ht = new XHashtable();
	    	ht.put(TestAction.ALLATORIxDEMO(""),getToken());
			ht.put(TestAction.ALLATORIxDEMO(""),strFlag);
			ht.put(TestAction.ALLATORIxDEMO(""), TestAction.ALLATORIxDEMO(""));
			voResult = callServerMethod(strMethod,ht);
		}
		catch ( Exception ex ) {		
			voResult.iResult = -1;
			voResult.strError = "";
		}
		return voResult;
	}
	/**
	 * Builds a signature in two steps: it fetches a ticket, then formats ticket, nonce, timestamp
	 * and URL into one string and hashes it with digestHex. Returns null when the ticket call
	 * gives any iResult other than 0 (for example -1 after a caught exception) or when hashing
	 * fails.
	 */
	public String getInspackWXAuthJsapiSignature(String strFlag,String strNonceStr,long nTimestamp,String strUrl) {
		String strSignature=null;
		XOSIResult voResult;
		voResult = getInspackWXAuthJsapiTicket(strFlag);
		if (voResult.iResult == 0)
		{
			// The ticket is read from oResult and cast to String before being formatted.
			String strTicket = (String)voResult.oResult;
			// Values are passed in ticket, nonce, timestamp, URL order; changing that order
			// changes the string that gets hashed and so the signature.
			String strRawSign = StringUtil.format(TestAction.ALLATORIxDEMO(""),strTicket,strNonceStr,nTimestamp,strUrl);
			strSignature = digestHex(strRawSign);
		}
		return strSignature;
	}
	/**
	 * Suite ticket request: agent, then a fixed value from TestAction.ALLATORIxDEMO, then the
	 * target user.
	 */
	public XOSIResult getInspackWXAuthJsapiSuiteTicket(String strAgent,String strToUser) {
		XOSIResult voResult;
		voResult = new XOSIResult();
		try {			
			String strMethod = TestAction.ALLATORIxDEMO("");
			XHashtable ht = new XHashtable();
	    	ht.put(TestAction.ALLATORIxDEMO(""),getToken());
			ht.put(TestAction.ALLATORIxDEMO(""),strAgent);
			ht.put(TestAction.ALLATORIxDEMO(""), TestAction.ALLATORIxDEMO(""));
			ht.put(TestAction.ALLATORIxDEMO(""),strToUser);
			voResult = callServerMethod(strMethod,ht);
		}
		catch ( Exception ex ) {		
			voResult.iResult = -1;
			voResult.strError = "";
		}
		return voResult;
	}
	/**
	 * Same two-step flow as getInspackWXAuthJsapiSignature, but the ticket depends on strAgent and
	 * strToUser through getInspackWXAuthJsapiSuiteTicket; the result is null when that call does
	 * not return 0.
	 */
	public String getInspackWXAuthJsapiSuiteSignature(String strAgent,String strToUser,String strNonceStr,long nTimestamp,String strUrl) {
		String strSignature=null;
		XOSIResult voResult;
		voResult = getInspackWXAuthJsapiSuiteTicket(strAgent,strToUser);
		if (voResult.iResult == 0)
		{
			String strTicket = (String)voResult.oResult;
			String strRawSign = StringUtil.format(TestAction.ALLATORIxDEMO(""),strTicket,strNonceStr,nTimestamp,strUrl);
			strSignature = digestHex(strRawSign);
		}
		return strSignature;
	}
	// Hex-encoded message digest of the given text, or null on failure.
	private static String digestHex(String strData) {
		String strSignature=null;
		try {
			// The algorithm name comes from TestAction.ALLATORIxDEMO; if the platform lacks that
			// algorithm, getInstance throws and the method returns null.
			MessageDigest md = MessageDigest.getInstance(TestAction.ALLATORIxDEMO(""));
			// getBytes() with no argument encodes with the platform default charset, so the hashed
			// bytes are those of that charset.
			md.update(strData.getBytes());
			byte byteData[] = md.digest();
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < byteData.length; i++) {
				// Masking with 0xff maps the signed byte into 0..255 first; without it a byte of
				// -1 would print as ffffffff instead of ff.
				String hex = Integer.toHexString(0xff & byteData[i]);
				// Pads one-digit values so every byte yields exactly two characters: byte 10 gives
				// a, written 0a, while 255 gives ff as is; the output is twice the digest length.
				if (hex.length() < 2)
					sb.append(0);
				sb.append(hex);
			}
			strSignature = sb.toString();
		} catch (Exception e){
			strSignature=null;
			e.printStackTrace();
		}
		return strSignature;
	}
	
	/**
	 * Submits an image for text recognition. strImageFile is sent as the given string; nothing
	 * here reads the file.
	 */
	public XOSIResult imageTextRecognition(String strAppId,String strAppSerial,String strUuid,String strImageFile,String strFlag) {
		XOSIResult voResult;
		voResult = new XOSIResult();
		try {			
			String strMethod = TestAction.ALLATORIxDEMO("");
			XHashtable ht = new XHashtable();
			ht.put(TestAction.ALLATORIxDEMO(""),getToken());
			ht.put(TestAction.ALLATORIxDEMO(""),strAppId);		
			ht.put(TestAction.ALLATORIxDEMO(""),strAppSerial);
			ht.put(TestAction.ALLATORIxDEMO(""),strUuid);
			ht.put(TestAction.ALLATORIxDEMO(""),strImageFile);
			ht.put(TestAction.ALLATORIxDEMO(""),strFlag);
			voResult = callServerMethod(strMethod,ht);
		}
		catch ( Exception ex ) {		
			voResult.iResult = -1;
			voResult.strError = "";
		}
		return voResult;
	}
	/**
	 * Same table layout as imageTextRecognition: token, app id, serial, uuid, image file, flag.
	 */
	public XOSIResult imageIDCardFontRecognition(String strAppId,String strAppSerial,String strUuid,String strImageFile,String strFlag) {
		XOSIResult voResult;
		voResult = new XOSIResult();
		try {			
			String strMethod = TestAction.ALLATORIxDEMO("");
			XHashtable ht = new XHashtable();
			ht.put(TestAction.ALLATORIxDEMO(""),getToken());
			ht.put(TestAction.ALLATORIxDEMO(""),strAppId);		
			ht.put(TestAction.ALLATORIxDEMO(""),strAppSerial);
			ht.put(TestAction.ALLATORIxDEMO(""),strUuid);
			ht.put(TestAction.ALLATORIxDEMO(""),strImageFile);
			ht.put(TestAction.ALLATORIxDEMO(""),strFlag);
			voResult = callServerMethod(strMethod,ht);
		}
		catch ( Exception ex ) {		
			voResult.iResult = -1;
			voResult.strError = "";
		}
		return voResult;
	}
	/**
	 * Same layout again, differing from imageIDCardFontRecognition only in the method name it
	 * sends.
	 */
	public XOSIResult imageIDCardBackRecognition(String strAppId,String strAppSerial,String strUuid,String strImageFile,String strFlag) {
		XOSIResult voResult;
		voResult = new XOSIResult();
		try {			
			String strMethod = TestAction.ALLATORIxDEMO("");
			XHashtable ht = new XHashtable();
			ht.put(TestAction.ALLATORIxDEMO(""),getToken());
			ht.put(TestAction.ALLATORIxDEMO(""),strAppId);		
			ht.put(TestAction.ALLATORIxDEMO(""),strAppSerial);
			ht.put(TestAction.ALLATORIxDEMO(""),strUuid);
			ht.put(TestAction.ALLATORIxDEMO(""),strImageFile);
			ht.put(TestAction.ALLATORIxDEMO(""),strFlag);
			voResult = callServerMethod(strMethod,ht);
		}
		catch ( Exception ex ) {		
			voResult.iResult = -1;
			voResult.strError = "";
		}
		return voResult;
	}
	/**
	 * Same six-entry layout as the other single-image recognition calls.
	 */
	public XOSIResult imageFaceRecognition(String strAppId,String strAppSerial,String strUuid,String strImageFile,String strFlag) {
		XOSIResult voResult;
		voResult = new XOSIResult();
		try {			
			String strMethod = TestAction.ALLATORIxDEMO("");
			XHashtable ht = new XHashtable();
			ht.put(TestAction.ALLATORIxDEMO(""),getToken());
			ht.put(TestAction.ALLATORIxDEMO(""),strAppId);		
			ht.put(TestAction.ALLATORIxDEMO(""),strAppSerial);
			ht.put(TestAction.ALLATORIxDEMO(""),strUuid);
			ht.put(TestAction.ALLATORIxDEMO(""),strImageFile);
			ht.put(TestAction.ALLATORIxDEMO(""),strFlag);
			voResult = callServerMethod(strMethod,ht);
		}
		catch ( Exception ex ) {		
			voResult.iResult = -1;
			voResult.strError = "";
		}
		return voResult;
	}	
	/**
	 * Compares two images. Unlike the single-image calls, it also carries iServerIndex (autoboxed
	 * to Integer) and strServerToken between the serial and the uuid.
	 */
	public XOSIResult imageFaceMatch(String strAppId,String strAppSerial,int iServerIndex,String strServerToken,String strUuid,String strImageFile1,String strImageFile2) {
		XOSIResult voResult;
		voResult = new XOSIResult();
		try {			
			String strMethod = TestAction.ALLATORIxDEMO("");
			XHashtable ht = new XHashtable();
			ht.put(TestAction.ALLATORIxDEMO(""),getToken());
			ht.put(TestAction.ALLATORIxDEMO(""),strAppId);		
			ht.put(TestAction.ALLATORIxDEMO(""),strAppSerial);
			ht.put(TestAction.ALLATORIxDEMO(""),iServerIndex);
			ht.put(TestAction.ALLATORIxDEMO(""),strServerToken);
			ht.put(TestAction.ALLATORIxDEMO(""),strUuid);
			ht.put(TestAction.ALLATORIxDEMO(""),strImageFile1);
			ht.put(TestAction.ALLATORIxDEMO(""),strImageFile2);
			voResult = callServerMethod(strMethod,ht);
		}
		catch ( Exception ex ) {		
			voResult.iResult = -1;
			voResult.strError = "";
		}
		return voResult;
	}
	/**
	 * Sends an image source and a text source together in one request, each put into the table as
	 * given.
	 */
	public XOSIResult addressRecognition(String strAppId,String strAppSerial,String strUuid,String strImageSource,String strTextSource) {
		XOSIResult voResult;
		voResult = new XOSIResult();
		try {			
			String strMethod = TestAction.ALLATORIxDEMO("");
			XHashtable ht = new XHashtable();
			ht.put(TestAction.ALLATORIxDEMO(""),getToken());
			ht.put(TestAction.ALLATORIxDEMO(""),strAppId);		
			ht.put(TestAction.ALLATORIxDEMO(""),strAppSerial);
			ht.put(TestAction.ALLATORIxDEMO(""),strUuid);
			ht.put(TestAction.ALLATORIxDEMO(""),strImageSource);
			ht.put(TestAction.ALLATORIxDEMO(""),strTextSource);
			voResult = callServerMethod(strMethod,ht);
		}
		catch ( Exception ex ) {		
			voResult.iResult = -1;
			voResult.strError = "";
		}
		return voResult;
	}	
}
