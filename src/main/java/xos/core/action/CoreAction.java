/*
 * Exposes remote-callable actions through the ExportClass and ExportMethod annotations, each
 * returning an XOSBResult whose bResult marks success and whose oResult carries the value. Four
 * actions that need a logged-in caller relay an HTTP or HTTPS GET or POST through NetUtil, copying
 * one header of the current request into the outgoing properties, passing the session ID, and
 * returning the response text. Guest-level actions build a string of 50 ids, report the server
 * time or call Domain.activeSession.
 */
package xos.core.action;

import xos.ConvertUtil;
import xos.Util;
import xos.ajax.ExportClass;
import xos.ajax.ExportMethod;
import xos.domain.Domain;
import xos.http.ClientActionBase;
import xos.lang.DateTime;
import xos.lang.XHashtable;
import xos.lang.XOSBResult;
import xos.net.HttpConnection;
import xos.net.NetUtil;

@ExportClass(copyrightState = ExportClass.CopyrightStateRequirement.None, moduleID = "CoreAction")
public class CoreAction
{
    /**
     * A null propertys is replaced by a new table; otherwise the caller's own table receives the
     * added entry. bResult is set to true only when NetUtil returns a response.
     */
    @ExportMethod(rightState=ExportMethod.RightStateRequirement.Login)
    public XOSBResult HttpPostText(String urlString, XHashtable oParams, boolean bEncodeParam, XHashtable propertys, String strEncoding)
    {
    	XOSBResult result = new XOSBResult();
    	
    	if(propertys == null)
    		propertys = new XHashtable();
    	// Forward a header of the incoming request to the outgoing one
    	String value = Domain.getHttpContext().getRequestHeader(decodeHeaderName(""));
    	// The header name and the property key both pass through decoding helpers:
    	// decodeHeaderName below and decodeParamName in ClientActionBase.
    	propertys.put(ClientActionBase.decodeParamName(""), value);
    	
    	HttpConnection.HttpRespons response 
    	= NetUtil.HttpPost(urlString, oParams, bEncodeParam, propertys, strEncoding, Domain.getSessionID(), 30, false);
    	if(response != null)
    	{
    		result.bResult = true;
    		result.oResult = response.getContentText();
    	}
		    	
		return result;
	}
    
    @ExportMethod(rightState=ExportMethod.RightStateRequirement.Login)
    public XOSBResult HttpsGetText(String urlString, XHashtable oParams, boolean bEncodeParam, XHashtable propertys, String strEncoding)
    {
		XOSBResult result = new XOSBResult();
		
		if(propertys == null)
			propertys = new XHashtable();
		// Forward a header of the incoming request to the outgoing one
    	String value = Domain.getHttpContext().getRequestHeader(decodeHeaderName(""));
    	propertys.put(ClientActionBase.decodeParamName(""), value);
		    	
		HttpConnection.HttpRespons response 
		= NetUtil.HttpsGet(urlString, oParams, bEncodeParam, propertys, strEncoding, Domain.getSessionID(), 30, false);
		if(response != null)
		{
			result.bResult = true;
			result.oResult = response.getContentText();
		}
		
		return result;
    }
    /**
     * The 50 ids are joined with nothing between them, so oResult is a single String made of 50
     * consecutive ids.
     */
    @ExportMethod(rightState=ExportMethod.RightStateRequirement.Guest)
    public XOSBResult CreateNewGUIDStrArr()
    {
    	XOSBResult result = new XOSBResult();
    	
      	//创建50个字符串
    	String strResult = "";
    	// Each pass copies the growing string, so the work grows with the square of the id count.
    	for(int i = 0; i<50; i++)
    	{
    		strResult += Util.newGuid16StrID() + "";
    	}
    	result.bResult = true;
		result.oResult = strResult;
		
    	return result;
    }
    
    @ExportMethod( rightState=ExportMethod.RightStateRequirement.Login)
    public XOSBResult HttpGetText(String urlString, XHashtable oParams, boolean bEncodeParam, XHashtable propertys, String strEncoding)
    {
    	XOSBResult result = new XOSBResult();
    	
    	if(propertys == null)
			propertys = new XHashtable();
		// Forward a header of the incoming request to the outgoing one
    	String value = Domain.getHttpContext().getRequestHeader(decodeHeaderName(""));
    	propertys.put(ClientActionBase.decodeParamName(""), value);
    	
    	HttpConnection.HttpRespons response 
    	= NetUtil.HttpGet(urlString, oParams, bEncodeParam, propertys, strEncoding, Domain.getSessionID(), 30, false);
    	if(response != null)
    	{
    		result.bResult = true;
    		result.oResult = response.getContentText();
    	}
    	
		return result;
    }
    
    @ExportMethod(rightState=ExportMethod.RightStateRequirement.Login)
    public XOSBResult HttpsPostText(String urlString, XHashtable oParams, boolean bEncodeParam, XHashtable propertys, String strEncoding)
    {
       	XOSBResult result = new XOSBResult();
    	
    	if(propertys == null)
			propertys = new XHashtable();
		// Forward a header of the incoming request to the outgoing one
    	String value = Domain.getHttpContext().getRequestHeader(decodeHeaderName(""));
    	propertys.put(ClientActionBase.decodeParamName(""), value);
    	
    	HttpConnection.HttpRespons response 
    	= NetUtil.HttpsPost(urlString, oParams, bEncodeParam, propertys, strEncoding, Domain.getSessionID(), 30, false);
    	if(response != null)
    	{
    		result.bResult = true;
    		result.oResult = response.getContentText();
    	}
    	
		return result;
  		
    }
    
    @ExportMethod(rightState=ExportMethod.RightStateRequirement.Guest)
	public XOSBResult GetServerTime()
	{
		XOSBResult result = new XOSBResult();
		
		result.bResult = true;
		// The time is taken from DateTime.now() on the server and formatted by
		// ConvertUtil.dateTimeToString.
		result.oResult = ConvertUtil.dateTimeToString( DateTime.now());
		
		return result;
	}
	
	@ExportMethod(rightState=ExportMethod.RightStateRequirement.Guest)
	public XOSBResult ActiveSession()
	{
		XOSBResult result = new XOSBResult();
		
		// bResult is true whatever Domain.activeSession() does, unless it throws.
		Domain.activeSession();
		result.bResult = true;
		
		return result;
	}
	
	// Decodes a string by XOR-ing characters from the end, alternating keys 0x70 and 0x75
	public static String decodeHeaderName(String dataStr)
	{
		// Uses the same scheme as PlatformCfg.decodeText, with 0x70 for the last character and
		// 0x75 for the one before it; a null dataStr throws NullPointerException.
		int length = dataStr.length();
		char[] dst = new char[length];
		// For length 2, index 1 uses 0x70 and index 0 uses 0x75; for length 1, the only character
		// uses 0x70.
		for(int j = length - 1;j >=0;j--)
		{
			dst[j] = (char)(dataStr.charAt(j) ^ 0x70);
			if(--j < 0)
				break;
			dst[j] = (char)(dataStr.charAt(j) ^ 0x75);
		}
		
		return new String(dst);
	} 

    /**
     * Returns its argument unchanged, as do the three methods below.
     */
    public static String ALLATORIxDEMO(String s)
    {
        return s;
    }

    public static String decodeString(String s)
    {
        return s;
    }

    public static String decryptString(String s)
    {
        return s;
    }

    public static String revealText(String s)
    {
        return s;
    }
}
