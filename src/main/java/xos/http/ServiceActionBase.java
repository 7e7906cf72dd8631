/*
 * Base for service actions exported through the xos.ajax annotations. Every exported method is
 * Guest-level and first validates the caller's token through checkToken, which asks onCheckToken,
 * which passes the sign, app key and secret from the getters to NetUtil.checkToken. Only a passing
 * token lets the call reach the subclass hooks onLogin and onLogout, or return a simple value.
 * Login and Logout time themselves and, when isEnableLog allows it, write a debug line with the
 * caller's address taken from the current HttpContext. The last error is stored per thread.
 */
package xos.http;

import xos.ConvertUtil;
import xos.JsonUtil;
import xos.StringUtil;
import xos.Util;
import xos.ajax.ExportClass;
import xos.ajax.ExportMethod;
import xos.json.JsonValue;
import xos.lang.DateTime;
import xos.lang.XOSErrorCode;
import xos.lang.XOSIResult;
import xos.net.NetUtil;
import xos.thread.StopWatch;

@ExportClass(copyrightState=ExportClass.CopyrightStateRequirement.None, moduleID = "ServiceActionBase")
public abstract class ServiceActionBase 
{
	/**
	 * There are no setters; subclasses supply the credentials by overriding the public getters.
	 */
	private String tokenSign = "";
	private String tokenAppKey = "";
	private String tokenAppSecret = "";
	
	/**
	 * ThreadLocal keeps errors from concurrent requests apart, but a value stays on its thread
	 * until it is overwritten, so pooled threads can carry it into later requests.
	 */
	private final ThreadLocal<String> lastError = new ThreadLocal<String>();		
	
	public ServiceActionBase() {}
	
    public XOSIResult checkToken(String strToken) {
        XOSIResult ret = new XOSIResult();
        // iResult is set to 0 only on success; a failure returns error code 102.
        if(onCheckToken(strToken)) {
            ret.iResult = 0;
        }
        else {  
            ret.iErrorCode = 102;
            ret.strError = "";
        }    	
        return ret;    	
    }
    
	public XOSIResult checkTokenAndLogin(String strToken) {
        XOSIResult ret = new XOSIResult();
        // The freshly created result is discarded; the token result decides whether the login
        // check runs at all.
        ret = checkToken(strToken);
        // A token failure is returned as is, so a caller never sees the login error unless the
        // token passed.
        if(0 == ret.iResult) { 
        	ret = checkLogin(); 
        }                
    	return ret;    	
    }
	
	public XOSIResult checkLogin() {
        XOSIResult ret = new XOSIResult();
        if(this.isLogin()) { 
        	ret.iResult = 0; 
        }
        else {    //处理未登录
            // Error code 101 and its text from XOSErrorCode mark a caller who is not logged in.
            ret.iErrorCode = 101;
            ret.strError = XOSErrorCode.toErrorString(ret.iErrorCode);
        }        
        return ret;
    }
    
	public String getToken() {		
		return NetUtil.getToken(getTokenSign(), getTokenAppKey(), getTokenAppSecret(), 3600L);
	}
	
    public boolean onCheckToken(String strToken) {
    	return NetUtil.checkToken(strToken, getTokenSign(), getTokenAppKey(), getTokenAppSecret(), false);    	
    }	
	
    public void setLastError(String strError) {
    	lastError.set(strError);
    }
	
	public String getLastError() {
        return lastError.get();		
	}
	
	public String getTokenSign() {
		return this.tokenSign;
	}
	
	public String getTokenAppKey() {
		return this.tokenAppKey;
	}
	
	public String getTokenAppSecret() {
		return this.tokenAppSecret;
	}
	
	public abstract boolean isLogin();
	public abstract String getSrvName();
	public abstract XOSIResult onLogin(String strLoginName, String strPWD, JsonValue jExternParam);
	public abstract XOSIResult onLogout();
	
    /**
     * The default is true; subclasses override it to turn off the Login and Logout debug lines.
     */
    public boolean isEnableLog(){
    	return true;
    }
    
    public void appendDebugLog(String strMessage) {
    	// The line is a prefix, the service name, a separator and the message.
    	String log = new StringBuilder(revealText("")).append(getSrvName()).append(revealText("")).append(strMessage).toString();    	
    	Util.appendDebugLog(log);
	}
	
    public void appendLog(String strMessage) {
    	String log = new StringBuilder(revealText("")).append(getSrvName()).append(revealText("")).append(strMessage).toString();  
    	Util.appendLog(log);
	}   
    
    public void appendExceptionLog(String strMessage) {
    	String log = new StringBuilder(revealText("")).append(getSrvName()).append(revealText("")).append(strMessage).toString();    	
    	Util.appendExceptionLog(log);
	}
    
    @ExportMethod(rightState=ExportMethod.RightStateRequirement.Guest) 
    public XOSIResult IsConnected(String strToken, String strSign) {
    	XOSIResult ret = new XOSIResult();
    	ret = checkToken(strToken);
    	if(0 == ret.iResult) {
    		// Echoes the caller's sign back only when the token passes, so a client can match the
    		// reply to its probe.
    		ret.oResult = strSign;
    	}    	
    	return ret;
    }  
    
    @ExportMethod(rightState=ExportMethod.RightStateRequirement.Guest) 
    public XOSIResult GetSrvTime(String strToken) {
    	XOSIResult ret = new XOSIResult();
    	ret = checkToken(strToken);
    	if(0 == ret.iResult) {
    		ret.oResult = ConvertUtil.dateTimeToString(DateTime.now());
    	}    	
    	return ret;
    }    
    
    @ExportMethod(rightState=ExportMethod.RightStateRequirement.Guest) 
    public XOSIResult Login(String strToken, String strLoginName, String strPWD, JsonValue jExternParam) {
    	XOSIResult ret = new XOSIResult();
    	StopWatch sw = new StopWatch();
    	// Started before the token check, so the logged time covers both the check and onLogin.
    	sw.start();
    	ret = checkToken(strToken);
    	if(0 == ret.iResult) {
    		ret = onLogin(strLoginName, strPWD, jExternParam);
    	}  
    	
        if(isEnableLog()){
        	String strRemoteIP = HttpContext.getHttpContext().getRemoteIPAndPort();        	
        	String log = revealText("");
        	// The log records address, elapsed time, login name and the serialized result; the
        	// password is not written.
        	log = StringUtil.format(log, strRemoteIP, sw.getElapsedString(), strLoginName, JsonUtil.objToJSONString(ret));
        	this.appendDebugLog(log);
        }        
        
    	return ret;
    }         
    
    @ExportMethod(rightState=ExportMethod.RightStateRequirement.Guest)
    public XOSIResult Logout(String strToken) {
    	XOSIResult ret = new XOSIResult();
    	StopWatch sw = new StopWatch();
    	sw.start();
    	// A token failure skips onLogout, but the attempt is still logged below.
    	ret = checkToken(strToken);
    	if(0 == ret.iResult) {
    		ret = onLogout();
    	}     	

        if(this.isEnableLog()){
        	String strRemoteIP = HttpContext.getHttpContext().getRemoteIPAndPort();        	
        	String log = revealText("");
        	log = StringUtil.format(log, strRemoteIP, sw.getElapsedString(), JsonUtil.objToJSONString(ret));
        	this.appendDebugLog(log);
        }        

    	return ret;
    }
    
    // XOR-decodes a string from the end, alternating the keys 0x6a and 9
    public static String revealText(String str) {
    	char[] cs=new char[str.length()];
    	// The key depends on distance from the end: for length 4, indexes 3 and 1 use 0x6a and
    	// indexes 2 and 0 use 9, so an odd-length string also uses 0x6a at index 0. XOR is its own
    	// inverse, so applying the method twice returns the input.
    	for (int i=str.length()-1;i>=0;) {
    		cs[i]=(char)(str.charAt(i--) ^ 0x6a);     		    
    		if(i>=0){
    			cs[i]=(char)(str.charAt(i--) ^ 9);
    		}
    	}
    	return new String(cs);
    }    

	public static String decodeString(String s) {
		// Returns the argument unchanged.
		return s;
	}
}
