/*
 * Holds the lifecycle, token and request-dispatch logic that concrete services share. start parses
 * the parameter string into a hashtable, lets onInitParam reject it and calls the subclass's
 * I_Start; only then does it record the name, parameters, token credentials and flags, and stop
 * undoes this through I_Stop. Incoming bytes go through handleData, which may decrypt them, tries
 * onRequestProcessor and otherwise parses JSON and routes it through invokeMethod. invokeMethod
 * checks the token, then answers two built-in methods itself or calls I_ExecMethod. The error text
 * is kept per thread, while the running state and settings are plain fields that all threads
 * share.
 */
package xos.net.service;

import java.io.UnsupportedEncodingException;

import xos.ConvertUtil;
import xos.JsonUtil;
import xos.ShellUtil;
import xos.StringUtil;
import xos.Util;
import xos.json.JsonValue;
import xos.lang.DateTime;
import xos.lang.XHashBase;
import xos.lang.XHashtable;
import xos.lang.XOSIResult;
import xos.net.NetUtil;
import xos.parse.FormulaItem;
import xos.thread.StopWatch;

/** 服务基类
 */
public abstract class ServiceBase
{
    /** 启动服务函数，由子类实现
     *  @return 启动成功返回 true，否则返回 false
     */
    public abstract boolean I_Start(final XHashBase oParam);
    /** 停止服务函数，由子类实现
     */
    public abstract void I_Stop();
    /** 执行方法函数，由子类实现
     *  @return 调用结果
     */
    public abstract XOSIResult I_ExecMethod(String strMethod,JsonValue jParam ); 

    /**
     * Prefix for all three log methods; it is set to the service name only after a successful
     * start, and stop leaves it unchanged.
     */
    private String logTag           = ""; //日志标记 
    private String srvName          = ""; //服务名称
    /**
     * Raw parameter string of the running service; start compares a new string against it to
     * choose between keeping the service and restarting it.
     */
    private String srvParam         = ""; //服务参数
    private String tokenSign        = ""; //令牌签名
    private String tokenAppKey      = ""; //令牌应用Key
    private String tokenAppSecret   = "";  // 令牌秘钥串
    
    /**
     * Set only near the end of a successful start and cleared by stop; stop does nothing while
     * this is false.
     */
    private boolean running         = false;//启动、运行服务状态
    private boolean enableLog       = false; //启动日志标记 
    private boolean encrypt         = false; //通讯加密标记
    
    /**
     * A ThreadLocal, so each thread sees only the error it set itself; a thread that never called
     * setLastError gets null.
     */
    private final ThreadLocal<String> lastError = new ThreadLocal<String>();
    
    public ServiceBase()
    {
    }
    
    /**获取令牌签名
     * 使用: 获取令牌签名。
     * @return 令牌签名，失败返回 空字符串( "" )
     */
    public String getTokenSign()
    {
        // Any value that StringUtil.isNotEmpty rejects is returned as an empty string, which is
        // what getToken and onCheckToken then pass on.
        return StringUtil.isNotEmpty(tokenSign)?tokenSign:"";
    }
    
     /**获取令牌应用Key
     *  使用: 获取令牌应用Key。
     *  @return 令牌应用Key，失败返回 空字符串 ""
     */
    public String getTokenAppKey()
    {
        return StringUtil.isNotEmpty(tokenAppKey)?tokenAppKey:"";
    }

    public String getTokenAppSecret()
    {
        return StringUtil.isNotEmpty(tokenAppSecret)?tokenAppSecret:"";
    }
    
    public String getToken()
    {
         return NetUtil.getToken(this.getTokenSign(),this.getTokenAppKey(),this.getTokenAppSecret(),3600L);
    }
    
    /**获取上次错误信息 
     * 使用: 当最后一个操作发生异常错误时，可以通过该API可以查看详细错误信息。
     * @return 错误信息串，未设置时返回 null
     */
    public String getLastError()
    {
        return this.lastError.get();
    }
    
    /** 获取服务名 
     * 使用: 从启动服务时传入的参数中获取的服务名称。
     * @return 服务名
     */
    public String getSrvName()
    {
        return this.srvName;
    }
    
    /** 获取服务参数 
     * 使用: 获取启动服务时传入的参数
     * @return 服务参数
     */
    public String getSrvParam()
    {
        return this.srvParam;
    }
    
      /** 是否启动服务日志  
     * 使用: 查看是否开启了运行日志功能
     * @return 日志开启返回true，否则返回false
     */
    public boolean isEnableLog()
    {
        return this.enableLog;
    }
    
    /** 服务是否运行 
     * 使用: 查看服务是否运行
     * @return 正在运行返回true，否则返回false
     */
    public boolean isRun()
    {
        return this.running;
    }
    
    /** 是否加密  
     * 使用: 查看是否开启通讯数据加密功能
     * @return 开启加密返回true，否则返回false
     */
    public boolean isEncrypt()
    {
        return this.encrypt;
    }
    
    /**
     * 使用: 服务初始化参数用户参数重写，如果初始化参数有错误，可以返回 false 取消启动服务
     * @return 服务重新初始化成功返回true，否则返回false
     */
    public boolean onInitParam(final XHashBase oParam)
    {
        // The default accepts every parameter set; an override that returns false makes start
        // return false before I_Start is called.
        return true;
    }
    
    /**
     * 使用: 获取加密/解密密钥，提供给通讯数据加密和解密使用，子类可重写。
     * @return 加密/解密密钥
     */
    public String onGetEncryptKey()
    {
        // encryptData and decryptData call this on every use, so an override must return the same
        // key each time and must match the key the peer uses.
        return ShellUtil.ALLATORIxDEMO("");
    }

    /**
     * 使用: 业务请求处理函数
     * @return 业务数据
     */
    public byte[] onRequestProcessor(String strClientInfo,byte[] bInput)
    {
        // Returning null, as this default does, makes handleData fall back to JSON method
        // dispatch; a non-null result becomes the response body.
        return null;
    }
    
    /** 服务启动函数
     * 使用: 服务调用该函数启动业务处理。服务运行中以不同参数重新调用，会重启服务。
     * @param strSrvName  服务名称，必须
     * @param strSrvParam 服务参数，必须
     * @param bEncrypt    通讯加密，表示是否使用数据加密功能。要求服务端与客户端开启或关闭保持一致。
     * @param bEnableLog  启动日志标记
     * @return 启动成功返回true，否则返回false
     */
    public boolean start(   String strSrvName,
                            String strSrvParam,                            
                            boolean bEncrypt,
                            boolean bEnableLog)
    {
        boolean bResult = false;
        // Both the name and the parameter string are required; if either is empty, start returns
        // false and the current state is left as it is.
        if ( (StringUtil.isEmpty(strSrvName))  || (StringUtil.isEmpty(strSrvParam)) ) { return bResult; }
        if ( this.isRun() )  {// 服务已经运行
            // Same parameters while running: the service is kept and only renamed. For example,
            // start("B", p) after start("A", p) returns true with the name B and no I_Start call,
            // while the log tag stays A.
            if ( strSrvParam.equals(this.srvParam) )  {// 参数一致直接返回
                bResult = true;
                this.srvName = strSrvName;//更新服务名称
            } else {// 不同服务先停止服务
                // Different parameters: the service is stopped first, so bResult stays false and
                // the service is rebuilt below.
                this.stop();
            }
        }
        if ( !bResult ) {// 不同服务重新启动服务
            try {    
                // 解析参数
                XHashtable hs       = ConvertUtil.toHashtable(strSrvParam,"",true);
                // A null result from the parser ends the start; if the old service was stopped
                // above, it stays stopped.
                if (hs ==null) { return  bResult; }
                //参数初始化
                if( !this.onInitParam(hs) ) { return bResult; }
                // 启动
                if ( !(bResult = this.I_Start(hs)) ) { return bResult; }
                // 设置日志标记
                this.logTag    = strSrvName;
                
                // The name and parameters are stored only after I_Start succeeds, so a rejected
                // start leaves the values that stop or earlier runs left behind.
                this.srvName   = strSrvName;
                this.srvParam  = strSrvParam;
                // Token credentials are replaced only when the parameters give a non-empty value;
                // otherwise the field keeps its current value.
                String strTokenAppKey = hs.getValue(FormulaItem.ALLATORIxDEMO(""), "").toString();
                if (StringUtil.isNotEmpty(strTokenAppKey))  {
                    this.tokenAppKey     = strTokenAppKey;
                }  
                
                String strTokenAppSecret = hs.getValue(ShellUtil.ALLATORIxDEMO(""),"").toString();
                if (StringUtil.isNotEmpty(strTokenAppSecret)) { 
                    this.tokenAppSecret = strTokenAppSecret;
                }
                
                this.encrypt   = bEncrypt;
                this.enableLog = bEnableLog;
                //服务已经运行
                this.running   = true;
                this.appendLog(FormulaItem.ALLATORIxDEMO("") + strSrvParam + ShellUtil.ALLATORIxDEMO(""));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bResult;
    }
    
    /** 服务停止函数
     * 使用: 服务调用该函数执行停止服务动作，要求用户实现函数I_Stop()。
     */
    public void stop()
    {
        // I_Stop runs before any field is cleared, and the clearing happens only if neither it nor
        // the log call throws; a throwing I_Stop leaves the service marked as running.
        if ( this.isRun() ) {
            try {
                this.I_Stop();                
                this.appendLog(FormulaItem.ALLATORIxDEMO("") + this.srvParam + ShellUtil.ALLATORIxDEMO(""));
                this.srvName          = "";            
                this.srvParam         = "";
                this.tokenSign        = "";
                this.tokenAppKey      = "";
                this.tokenAppSecret   = "";
                this.running          = false;
            } catch (Exception e) {
                e.printStackTrace();
            }           
        }
        
    }
    /**
     * @see java.lang.Object#finalize()
     * 使用：在对象销毁的时候，调用 stop 函数。
     */
    protected void finalize()
    {
        // Stops a service that is still running when the object is collected.
        this.stop();    
    }
    
     /**设置异常信息
     * 注意：该函数仅限于内部开发调用
     */
    public void setLastError(String strMsg)
    {
         this.lastError.set(strMsg);
    }
    
    /**数据加密函数
     *  注意：该函数仅限于内部开发调用
     */
    protected byte[] encryptData(byte[] bSource)
    {
        // Delegates to ServiceUtil.encryptByDES3 with the key fetched from onGetEncryptKey at each
        // call.
        return ServiceUtil.encryptByDES3(this.onGetEncryptKey(),bSource);
    }
    
    /**数据解密函数
     *  注意：该函数仅限于内部开发调用
     */
    protected byte[] decryptData(byte[] bSource)
    {
        // A null result from decryption makes handleData produce no response for the request.
        return ServiceUtil.decryptByDES3(this.onGetEncryptKey(),bSource);
    }
    
    /**
     * 获取服务器时间
     */
    public XOSIResult GetSrvTime()
    {
        XOSIResult result = new XOSIResult();
        result.iResult      = 0;
        // An iResult of 0 marks success; the current time is returned as text formatted by
        // ConvertUtil.
        result.oResult = ConvertUtil.dateTimeToString(DateTime.now());
        return  result;
    }
    
    /**
     * 校验令牌
     */
    public boolean onCheckToken(final String strToken)
    {
        String strTokenSign     = this.getTokenSign();
        String strTokenAppKey   = this.getTokenAppKey();
        String strTokenAppSecret= this.getTokenAppSecret();
        return NetUtil.checkToken(  strToken,
                                    strTokenSign,
                                    strTokenAppKey,
                                    strTokenAppSecret,
                                    false);
    }
    
     /**
     * 校验令牌
     */
    public XOSIResult checkToken(final String  strToken)
    {
        XOSIResult result = new XOSIResult();
        // invokeMethod goes on only when iResult equals 0, and this method sets it only on the
        // success path; a failure carries error code 102 with an empty message.
        if ( this.onCheckToken(strToken) ) {
            result.iResult      = 0;    
        } else {
            result.iErrorCode = 102;
            result.strError   = "";
        }
        
        return  result;
    }
    
    /**
     * 使用: 服务运行一次函数，内部处理请求任务
     */
    protected byte[] handleData(String strClientInfo, byte[] bRequest)
    {
        // Returns null for a null request, for a request that decrypts to null, or when neither
        // onRequestProcessor nor method dispatch produced bytes. Callers treat null as no reply.
        byte[] bResponse = null;
        if ( bRequest != null ) {
             StopWatch sw = new StopWatch();
             sw.start();
             //计算请求内容
             byte[] bRequestData  = bRequest;
             byte[] bResponseData = null;
             if (bRequestData!=null) {
                 if ( this.isEncrypt() ) {
                      // With encryption on, the whole request is decrypted before either
                      // processing path runs, and the response is encrypted after it.
                      bRequestData = this.decryptData(bRequestData);
                 }
                 if ( bRequestData!=null ) {
                    //筛查底层处理函数
                    bResponseData = this.onRequestProcessor(strClientInfo,bRequestData);
                    if ( bResponseData==null ) {
                          //底层无数据处理，调用服务内部处理。
                         String strRequest = ConvertUtil.bytesToString(bRequestData,FormulaItem.ALLATORIxDEMO(""));
                         // The parsed JSON must hold all three checked attributes, and the method
                         // name and sign read from it must be non-empty; otherwise no response
                         // bytes are produced.
                         JsonValue jRequest     = JsonUtil.objToJsonValue(strRequest);
                         if ( jRequest!=null ) {
                             if (   jRequest.isExistAttr(ShellUtil.ALLATORIxDEMO("")) 
                                 && jRequest.isExistAttr(FormulaItem.ALLATORIxDEMO(""))
                                 && jRequest.isExistAttr(ShellUtil.ALLATORIxDEMO(""))) {
                                  String strMethod= jRequest.getAttrValue(FormulaItem.ALLATORIxDEMO(""),"").getValToString();
                                  String strSign  = jRequest.getAttrValue(ShellUtil.ALLATORIxDEMO(""),"").getValToString();
                                  JsonValue jParam = jRequest.getAttrValue(FormulaItem.ALLATORIxDEMO(""),"");
                                  if ( !StringUtil.isEmpty(strMethod) && !StringUtil.isEmpty(strSign)  ) {     
                                        // The sign string is passed as the token that invokeMethod
                                        // checks.
                                        XOSIResult result = this.invokeMethod(strClientInfo,strSign,strMethod,jParam);
                                        if ( result != null) {
                                            String strResultText = JsonUtil.objToJSONString(result);
                                            try {
                                                bResponseData = strResultText.getBytes(ShellUtil.ALLATORIxDEMO(""));
                                            }
                                            catch ( UnsupportedEncodingException e ) { }
                                        }                                     
                                  }
                             } else {
                                 // JSON that lacks a required attribute is written to the
                                 // exception log with the client info and a hex dump of the
                                 // decrypted request.
                                 String strExpMsg = StringUtil.format(FormulaItem.ALLATORIxDEMO(""),strClientInfo,ConvertUtil.bytesToHexString(bRequestData));
                                 this.appendExceptionLog(strExpMsg);
                             }
                         }
                    }
                    if ( (bResponseData!=null) &&  this.isEncrypt() ) {
                         bResponseData = this.encryptData(bResponseData);
                    }
                 }
             }
             bResponse = bResponseData;
             // The debug line records the client, the elapsed time, the request as received (still
             // encrypted if encryption is on) and the final response, both in hex.
             if ( this.isEnableLog() ) {
                  String strResponse= "";
                  if ( bResponseData!=null ) {
                       strResponse = ConvertUtil.bytesToHexString(bResponseData);
                  }
                  String strExpression = ShellUtil.ALLATORIxDEMO("");
                  strExpression = StringUtil.format( strExpression,
                                                     strClientInfo,
                                                     sw.getElapsedString(),
                                                     ConvertUtil.bytesToHexString(bRequest),
                                                     strResponse);
                  
                  this.appendDebugLog(strExpression);
             }
        }
        return bResponse;
    }
  
    /**
     * 使用: 方法执行函数
     * @param strClientInfo 客户端联接信息
     * @param strToken      令牌
     * @param strMethod     执行方法
     * @param jParam        方法参数
     * @return 执行结果，方法名为空或参数为空时返回 null
     */
    protected XOSIResult invokeMethod(  String strClientInfo,
                                        final String strToken,
                                        final String strMethod,
                                        final JsonValue jParam )                 
    {
        XOSIResult result = null;
        // An empty method name or null parameters return null with no token check, and handleData
        // turns that into no response.
        if ( (!StringUtil.isEmpty(strMethod)) && (jParam!=null) ) {
            //令牌检查
            result = this.checkToken(strToken);
            // A failed check returns the checkToken result itself, carrying error code 102.
            if ( result.iResult == 0) {
                //自动处理服务方法
                if ( strMethod.equals(FormulaItem.ALLATORIxDEMO("")) ) {// 返回参数值
                     result.iResult = 0;
                     result.oResult = jParam.getAttrValue(ShellUtil.ALLATORIxDEMO(""),"").getValue();
                } else if (strMethod.equals(FormulaItem.ALLATORIxDEMO(""))) {
                    result = this.GetSrvTime();
                } else {
                    // 交由子类执行方法
                    result = this.I_ExecMethod(strMethod,jParam);
                }
            }
            // 日志处理
            if ( this.isEnableLog() ) {
                 String strParam  = jParam.toJSONString(); 
                 String strResult = "";
                 if ( result!=null ) {
                      strResult = JsonUtil.objToJSONString(result);
                 }
                 //格式化输出
                 String strExpression = ShellUtil.ALLATORIxDEMO("");
                 strExpression = StringUtil.format( strExpression,strClientInfo,strMethod,strParam,strResult);
                  
                 this.appendDebugLog(strExpression);
            }  
        }
        return result;
    }
    
    /** 附加日志
     * 使用:  保存字符串到日志中。
     * @param strMessage 日志字符串
     */
    public void appendLog(String strMessage)
    {
        // Every log line gets logTag between two fixed separators, so lines from different
        // services can be told apart.
        Util.appendLog(FormulaItem.ALLATORIxDEMO("") + this.logTag + ShellUtil.ALLATORIxDEMO("") + strMessage);
    }
    
     /** 附加异常日志
     * 使用:  保存字符串到异常日志中。
     * @param strMessage 日志字符串
     */
    public void appendExceptionLog(String strMessage)
    {
        Util.appendExceptionLog(FormulaItem.ALLATORIxDEMO("") + this.logTag + ShellUtil.ALLATORIxDEMO("") + strMessage);
    }
    /** 附加调试日志
     * 使用:  保存字符串到调试日志。
     * @param strMessage 日志字符串
     */
    public void appendDebugLog(String strMessage)
    {
        Util.appendDebugLog(FormulaItem.ALLATORIxDEMO("") + this.logTag + ShellUtil.ALLATORIxDEMO("") + strMessage);
    }    
}
