/*
 * Servlet-side service endpoint for request bodies. onProcess reads the whole body, and
 * processInput decrypts it with DES3 when isEncrypt is true. It then offers the bytes to the
 * onRequestProcessor hook, and if that returns null, it parses them as a JSON envelope holding a
 * token, a method name and parameters. invokeMethod checks the token, answers two built-in method
 * names itself and hands every other name to onExecMethod. The result is serialized to JSON,
 * encrypted with the same key and written back through the HttpContext.
 */
package xos.http;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import xos.ConvertUtil;
import xos.JsonUtil;
import xos.StringUtil;
import xos.json.JsonValue;
import xos.lang.ByteBuilder;
import xos.lang.DateTime;
import xos.lang.XOSIResult;
import xos.net.NetUtil;
import xos.net.service.ServiceUtil;
import xos.thread.StopWatch;

public abstract class ServiceServletBase extends ServletBase 
{
	
	/**
	 * There are no setters; subclasses override the getters, and each getter returns "" whenever
	 * StringUtil.isNotEmpty rejects its field.
	 */
	private String tokenSign = "";
	private String tokenAppKey = "";
	private String tokenAppSecret = "";
	
	private static final long serialVersionUID = 4583234090632136832L;
	
	public ServiceServletBase() {}
	
    public XOSIResult checkToken(String strToken) {
        XOSIResult ret = new XOSIResult();
        if(onCheckToken(strToken)) {
            ret.iResult = 0;
        }
        else {  
            ret.iErrorCode = 102;
            ret.strError = "";
        }    	
        return ret;    	
    }
    
	public String getToken() {		
		return NetUtil.getToken(getTokenSign(), getTokenAppKey(), getTokenAppSecret(), 3600L);
	}
	
    public boolean onCheckToken(String strToken) {
    	return NetUtil.checkToken(strToken, getTokenSign(), getTokenAppKey(), getTokenAppSecret(), false);    	
    }
	
	public String getTokenSign() {
		String ret =  this.tokenSign;
		if(!StringUtil.isNotEmpty(ret)) {
			ret = "";
		}		
		return ret;
	}
	
	public String getTokenAppKey() {
		String ret = this.tokenAppKey;		
		if(!StringUtil.isNotEmpty(ret)) {
			ret = "";
		}		
		return ret;			
	}
	
	public String getTokenAppSecret() {
		String ret = this.tokenAppSecret;		
		if(!StringUtil.isNotEmpty(ret)) {
			ret = "";
		}		
		return ret;			
	}
	
	/**
	 * Switches both the decryption of input and the encryption of output, so client and server
	 * must agree on it.
	 */
	public boolean isEncrypt() {
		return true;
	}
    
    /**
     * The same key serves both directions; overriding it changes decryption and encryption
     * together.
     */
    public String onGetEncryptKey() {
    	return ServiceActionBase.revealText("");
    }
    
    protected byte[] decryptData(byte[] bytes) {
    	return ServiceUtil.decryptByDES3(onGetEncryptKey(),bytes); 
    }
    
    protected byte[] encryptData(byte[] bytes) {
    	return ServiceUtil.encryptByDES3(onGetEncryptKey(),bytes); 
    }    
    
    /**
     * Checks no token itself; invokeMethod reaches it only after checkToken has passed.
     */
    public XOSIResult GetSrvTime() {
    	XOSIResult ret = new XOSIResult();
    	ret.iResult = 0;
    	ret.oResult = ConvertUtil.dateTimeToString(DateTime.now());      	
    	return ret;
    }         
    
	public abstract XOSIResult onExecMethod(String strMethod, JsonValue jParam);
	
	/**
	 * A non-null return bypasses the JSON dispatch entirely; the returned bytes are still
	 * encrypted when isEncrypt is true.
	 */
	public byte[] onRequestProcessor(String strClientInfo,byte[] bytes){
		return null;
	}
	
    protected byte[] processInput(String strClientInfo,byte[] bytes) {	    	
    	StopWatch sw = new StopWatch();
    	sw.start();
    	byte[] outBytes = null;    	
		// Starts as the raw input, so when encryption is off the plaintext goes straight to
		// processing.
		byte[] dptBytes = bytes;
		if(null != bytes) {
			if(this.isEncrypt()) {
				dptBytes = decryptData(dptBytes);
			}
			// A null decryption result produces no reply; only the debug log line is written.
			if(null != dptBytes) {
				outBytes = onRequestProcessor(strClientInfo,dptBytes);
				if(null == outBytes) {
					String strJson = ConvertUtil.bytesToString(dptBytes, ClientActionBase.revealTextAlt(""));
					JsonValue jMain = JsonUtil.objToJsonValue(strJson);
					// A null parse result skips dispatch, and the request gets no reply.
					if(null != jMain) {
						// The envelope must carry all the required attributes; otherwise its
						// decrypted bytes are logged in hex as an exception, and no reply is
						// produced.
						if(jMain.isExistAttr(ServiceActionBase.revealText("")) 
								&& jMain.isExistAttr(ClientActionBase.revealTextAlt("")) 
								&& jMain.isExistAttr(ServiceActionBase.revealText(""))) {
							String strToken = jMain.getAttrValue(ServiceActionBase.revealText(""), "").getValToString();
							String strMethod = jMain.getAttrValue(ClientActionBase.revealTextAlt(""), "").getValToString(); 
							JsonValue jExternParams = jMain.getAttrValue(ClientActionBase.revealTextAlt(""), "");
		                	// An empty token or method name also ends without a reply.
		                	if(!StringUtil.isEmpty(strToken) 
		                			&& !StringUtil.isEmpty(strMethod)){
		                		XOSIResult invRet = this.invokeMethod(strClientInfo,strToken, strMethod, jExternParams);
		                		if(null != invRet){
		                			String strMsg = JsonUtil.objToJSONString(invRet);
		                			try{		        	            	
			        	                // An encoding failure leaves outBytes null, so nothing is
			        	                // written back.
			        	                outBytes = strMsg.getBytes(ServiceActionBase.revealText("")); 
		        	            	} catch (UnsupportedEncodingException e) {}
		                		}	                			                		
		                	}
						} else {
							String strHex = ConvertUtil.bytesToHexString(dptBytes);
							String log = ClientActionBase.revealTextAlt("");
							log = StringUtil.format(log, strClientInfo, strHex);
							this.appendExceptionLog(log);
						}						
					}
				}
				// Both the hook's output and the JSON reply are encrypted here.
				if(null!=outBytes && this.isEncrypt()) { 
					outBytes = encryptData(outBytes); 
				}
			}
	        // Sits inside the null check on the input, so a null body is never logged; the output
	        // hex shows the encrypted form.
	        if(this.isEnableLog()){
	        	String strOutput = "";
	        	if(null != outBytes) {
	        		strOutput = ConvertUtil.bytesToHexString(outBytes);
	        	}
	        	String log = ServiceActionBase.revealText("");
	        	log = StringUtil.format(log, strClientInfo, sw.getElapsedString(), ConvertUtil.bytesToHexString(bytes), strOutput);
	        	this.appendDebugLog(log);
	        }			
		}
        return outBytes;
    }
    
    protected XOSIResult invokeMethod(String strClientInfo,String strToken, String strMethod, JsonValue jParam) {        
        XOSIResult ret = null;                
        // An empty method name or a null jParam returns null without a token check or a log line.
        if(!StringUtil.isEmpty(strMethod) 
        			&& null != jParam) {              
	        ret = checkToken(strToken);
	        // A failed token returns the 102 result, skips dispatch and is still logged.
	        if(0 == ret.iResult) {  
	            // The first built-in name returns the value of one attribute of jParam, and the
	            // second returns the server time; any other name goes to the subclass.
	            if(strMethod.equals(ClientActionBase.revealTextAlt(""))) {            
	            	ret.iResult = 0;
	            	ret.oResult = jParam.getAttrValue(ServiceActionBase.revealText(""),"").getValue();
	            } else if(strMethod.equals(ClientActionBase.revealTextAlt(""))) {
	            	ret = GetSrvTime();
	            } else {           
	            	ret = onExecMethod(strMethod,jParam);       
	            }   
	        }
	        if(this.isEnableLog()){
	        	String strParam = jParam.toJSONString();
	        	String strResult = "";
	        	// onExecMethod may return null, and that case is logged with an empty result
	        	// string.
	        	if(null != ret) {
	        		strResult = JsonUtil.objToJSONString(ret);
	        	}
	        	String log = ServiceActionBase.revealText("");
	        	log = StringUtil.format(log, strClientInfo, strMethod, strParam, strResult);
	        	this.appendDebugLog(log);
	        }
        }                   
        return ret;
    }	    
    
	@Override
	public void onProcess(String strClientInfo,HttpContext oContext) {
		byte[] bytesOutput = null;
		InputStream iStream = oContext.getRequestStream();
		ByteBuilder bb = new ByteBuilder();
		Integer iCurLen = 0;
		Integer iMax = 1024;
		try { 
			byte[] buf = new byte[iMax];
			// Reads 1024-byte chunks until read returns -1 (or 0). A read exception keeps the
			// bytes gathered so far, and those bytes are still processed; a null stream leaves the
			// builder empty.
			while((iCurLen=iStream.read(buf)) > 0){
				bb.append(buf, 0, iCurLen);	                                         
			}
		} catch (Exception e) {}    		
		// An empty body skips processing and writes nothing.
		if(bb.length()>0){
			byte[] bytes = bb.toByteArray();            
	        bytesOutput = processInput(strClientInfo,bytes);                	            	            
	    }            	            
	    if(null != bytesOutput) {
    		try {
    			// With HttpExchangeContext this only fills its buffer; the bytes reach the client
    			// when complete() runs.
    			oContext.write(bytesOutput,0,bytesOutput.length);                    	
            } catch (Exception e) {}
	    }		
	} 
	
}
