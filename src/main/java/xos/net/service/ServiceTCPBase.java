/*
 * Runs a TCP server that hands each accepted connection to a TcpClientHandler and lets callers
 * send requests to a connected client by its ID. I_Start reads a port from the parameters, binds a
 * ServerSocket and starts a thread running run(), which accepts sockets and submits each handler
 * to a thread pool. Handlers are kept in clientThreads keyed by client ID; registerClient,
 * updateThreadID and unregisterClient maintain that map. callClient sends raw bytes to a handler,
 * while callClientMethod wraps a method call in JSON, may encrypt it, and maps the reply to an
 * XOSIResult. I_Stop sets stopFlag and closes the socket so the blocked accept fails and the loop
 * ends, then joins the thread.
 */
package xos.net.service;

import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import xos.ConvertUtil;
import xos.JsonUtil;
import xos.StringUtil;
import xos.Util;
import xos.json.JsonValue;
import xos.json.JsonValueBase;
import xos.lang.StringCollection;
import xos.lang.XArrayList;
import xos.lang.XHashBase;
import xos.lang.XOSIResult;
import xos.parse.FormulaItem;
import xos.thread.RWHashtable;
import xos.thread.StopWatch;

public class ServiceTCPBase extends ServiceBase implements Runnable{

	ServerSocket serverSocket;
	int port = 0;
	Thread thread = null;
	/**
	 * Volatile because I_Stop writes it on the caller's thread while the accept loop reads it on
	 * its own thread.
	 */
	volatile boolean stopFlag = false;
	ExecutorService threadPool = null;
	final int maxConnections;
	/**
	 * Keys are client ID strings and values are TcpClientHandler instances, as the casts in this
	 * class require.
	 */
	RWHashtable clientThreads;	//current connect thrd colls HashMap<String,TcpClientHandler>
	
	/**
	 * 构造函数
	 */
	public ServiceTCPBase(){
		maxConnections = 200;
		clientThreads =new RWHashtable();
	}

	@Override
	public boolean I_Start(XHashBase oParam) {
		boolean bRet = false;
		try {
			// The port defaults to 0 when the parameter is absent, and a port of 0 or below opens
			// nothing and returns false.
			Integer iPort = ConvertUtil.toInt(oParam.getValue(FormulaItem.ALLATORIxDEMO(""),0));
			if (iPort>0){
				// The constructor binds at once, so a port already in use throws here and is
				// caught, leaving bRet false and no thread started.
				serverSocket = new ServerSocket(iPort);
				port = iPort;
				stopFlag = false;
				// The accept loop runs on its own thread so that I_Start returns as soon as the
				// socket is bound.
				thread = new Thread(this);
				thread.start();
				bRet = true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return bRet;
	}
	
	@Override
	public void I_Stop() {
		if (thread!=null){
			try {
				stopFlag = true;
				// Closing the socket is what unblocks accept() in run(); without it the join below
				// would wait until another client connected.
				if (serverSocket!=null && serverSocket.isBound()){
					serverSocket.close();
				}
				thread.join();
			} catch (Exception e) {
				e.printStackTrace();
			}
			port = 0;
			thread = null;
			serverSocket = null;
			threadPool = null;
		}
	}

	@Override
	protected void finalize() {
		super.finalize();
	}
	
	/**
	 * 添加客户端
	 * @param strID
	 * @param oThread
	 */
	protected void registerClient(String strID,TcpClientHandler oThread){
		// A handler already registered under the same ID is flagged stopped, with notifyOnClose
		// cleared, before the new one replaces it, so each ID maps to at most one handler.
		Object oChk = clientThreads.get(strID);
		if (oChk != null){
			TcpClientHandler oOldHandler = (TcpClientHandler)oChk;
			if (oOldHandler!=null){
				oOldHandler.notifyOnClose = false;
				oOldHandler.stopped = true;
			}
			clientThreads.remove(strID);
		}

		clientThreads.put(strID, oThread);
		if (true){
			String s = StringUtil.format(FormulaItem.ALLATORIxDEMO(""), strID);
			appendDebugLog(s);
		}
	}
	
	/**
	 * 通过客户端ID查找通讯线程
	 * @param strID
	 * @return
	 */
	protected TcpClientHandler findClientHandler(String strID){
		return (TcpClientHandler)clientThreads.get(strID);
	}
	
	/**
	 * 看系统是否需要退出
	 * @return
	 */
	public boolean isStopEvent(){
		return this.stopFlag;
	}
	
	@Override
	public XOSIResult I_ExecMethod(String strMet,JsonValue oParams){
		return new XOSIResult();
	}

	@Override
	public void run() {
		try {
			// The pool size scales with the CPU count: for example, 4 processors give 800 threads.
			// Because core threads time out after 10 seconds idle, an idle pool shrinks back to no
			// threads.
			int iMaxConnT = Runtime.getRuntime().availableProcessors() * 200;
			threadPool = Executors.newFixedThreadPool(iMaxConnT);
			ThreadPoolExecutor oPool = (ThreadPoolExecutor)threadPool;
			oPool.setKeepAliveTime(10L, TimeUnit.SECONDS);
			oPool.allowCoreThreadTimeOut(true);
	        while (true){
	        	try {
	    	        Socket oClient = serverSocket.accept();
	    	        // Keep-alive and no-delay are set before the handler gets the socket, so every
	    	        // handler starts with these options.
	    	        oClient.setKeepAlive(true);
	    	        oClient.setTcpNoDelay(true);
	    	        TcpClientHandler oNew = new TcpClientHandler(this,oClient);
	    	        threadPool.execute(oNew);
	        	} catch (SocketTimeoutException ex){
	        	} catch (Exception ex1){
	        		// accept fails once the server socket is closed on stop
	        	}
	        	// The stop flag is checked after every accept attempt, including the failed one
	        	// that follows the socket being closed on stop.
	        	if (isStopEvent())	break;
	        }
	        // shutdown() refuses new tasks but does not wait for running handlers to finish.
	        threadPool.shutdown();
	        serverSocket.close();
	        threadPool = null;
	        serverSocket = null;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * 调用客户端
	 * @param strID
	 * @param byteCmd
	 * @param bNeedClearBuf
	 * @param bWait
	 * @return
	 */
	public byte[] callClient(String strID,byte[] byteCmd,boolean bNeedClearBuf,boolean bWait){
		byte[] bRetVal = null;
		// An empty ID or empty command returns null before lastError is reset.
		if (StringUtil.isEmpty(strID) ||byteCmd == null || byteCmd.length <= 0)		return bRetVal;
		// Clearing the error first means getLastError, afterwards, reports only what this call
		// set.
		setLastError("");
			
		TcpClientHandler oThread = findClientHandler(strID);
		if (oThread != null){
			StopWatch stopWatch = new StopWatch();
			stopWatch.start();
			bRetVal = oThread.sendAndReceive(byteCmd,bNeedClearBuf,bWait);
			if (isEnableLog()){
				String sRet = "";
				// The reply is hex-encoded for the log, and a null reply is logged as an empty
				// string.
				if (bRetVal!=null)	sRet = ConvertUtil.bytesToHexString(bRetVal);
				String s = StringUtil.format(JsonValueBase.ALLATORIxDEMO(""),strID,ConvertUtil.bytesToHexString(byteCmd),stopWatch.getElapsedString(),sRet);
				appendDebugLog(s);
			}					
		} else {
			// An ID with no registered handler returns null and sets the last error.
			String s = FormulaItem.ALLATORIxDEMO("")+strID+JsonValueBase.ALLATORIxDEMO("");
			setLastError(s);
		}
		return bRetVal;
	}
	
	/**
	 * 调用客户端方法
	 * @param strID
	 * @param strMet
	 * @param strParam
	 * @param bNeedClearBuf
	 * @param bWait
	 * @return
	 */
	public XOSIResult callClientMethod(String strID,String strMet,String strParam,boolean bNeedClearBuf,boolean bWait){
		XOSIResult oResult =new XOSIResult();
		// An empty ID or method name returns a fresh default XOSIResult and sends nothing.
		if (StringUtil.isEmpty(strID) ||StringUtil.isEmpty(strMet))		return oResult;
		
		TcpClientHandler oThread = findClientHandler(strID);
		if (oThread != null){
			if (strMet!=null && strMet.length()>0){
				StopWatch stopWatch = new StopWatch();
				stopWatch.start();
				
				// The request JSON carries three attributes: the method name, the parameter string
				// passed through objToJsonValue, and the token from getToken.
				JsonValue oReq = new JsonValue();
				if (strParam==null)			strParam="";
				oReq.setAttrValue(FormulaItem.ALLATORIxDEMO(""),strMet);
				oReq.setAttrValue(JsonValueBase.ALLATORIxDEMO(""),JsonUtil.objToJsonValue(strParam));
				oReq.setAttrValue(FormulaItem.ALLATORIxDEMO(""),getToken());
				String sSend = oReq.toJSONString();
				
				boolean bStop = false;
				Integer iRetryTimes = 0;
				do{
					JsonValue oRetJ = null;
					do{
						try {
							byte[] byteSend = sSend.getBytes(JsonValueBase.ALLATORIxDEMO(""));
							// The request is encrypted after charset encoding, and the reply is
							// decrypted before decoding, so both directions use isEncrypt the same
							// way.
							if (isEncrypt()){
								byteSend = encryptData(byteSend);
							}
							
								byte[] bRetVal = oThread.sendAndReceive(byteSend,bNeedClearBuf,bWait);
								if (bRetVal!=null){
									if (isEncrypt()){
										bRetVal = decryptData(bRetVal);
									}
									String sRetJ = new String(bRetVal,FormulaItem.ALLATORIxDEMO(""));
									oRetJ = JsonUtil.objToJsonValue(sRetJ);
								}
							
							// A missing reply or a JSON null reply becomes iResult -1 with
							// iErrorCode 200.
							if (oRetJ==null || oRetJ.isNull()){
								oResult.iResult=-1;
								oResult.iErrorCode=200;
								oResult.strError="";
							} else {
								// A reply that parses to null, or one whose iResult is not -1,
								// ends the loop with that result.
								oResult = (XOSIResult)JsonUtil.jsonToObject(oRetJ, XOSIResult.class);
								if (oResult==null)	break;
								if (oResult.iResult!=-1)	break;
								
								// Error 102 sets iRetryTimes to 3 and any other error code sets
								// bStop.
								switch(oResult.iErrorCode){
								case 102:
									{
										iRetryTimes = 3;
									}
									break;
								default:
									{
									bStop=true;
									}
									break;
								}
							}
							// iRetryTimes starts at 0, so after this increment it is at least 1,
							// the check below always breaks, and the request is sent once per
							// call.
							iRetryTimes++ ;
							if (bStop || iRetryTimes > 0)	break;
						} catch (Exception ex) {
							ex.printStackTrace();
							 break;
						}
					}while(true);
					break;
				}while(true);
				
				
				if (isEnableLog()){
					String sRet = "";
					if (oResult!=null)	sRet= JsonUtil.objToJSONString(oResult);
					String s = StringUtil.format(JsonValueBase.ALLATORIxDEMO(""), strMet,stopWatch.getElapsedString(),strParam,sRet);
					appendDebugLog(s);
				}
			}
				
			// If the reply failed to map to an XOSIResult, a default result is returned in its
			// place.
			if (oResult==null){
				oResult =new XOSIResult();
				oResult.strError="";
			}
		} else {
			oResult =new XOSIResult();
			String s = FormulaItem.ALLATORIxDEMO("")+strID+JsonValueBase.ALLATORIxDEMO("");
			oResult.strError = s;
		}
		return oResult;
	}
	
	/**
	 * 看某客户端是否在线
	 * @param strID
	 * @return
	 */
	public boolean isConnected(String strID){
		boolean bRetVal = false;
		String sMet = JsonValueBase.ALLATORIxDEMO("");
		// A random 16-character ID is sent as the parameter, and the client counts as connected
		// only if iResult is 0 and oResult echoes that same ID.
		String sRand = Util.newGuid16StrID();
		JsonValue oParam = new JsonValue();
		oParam.setAttrValue(FormulaItem.ALLATORIxDEMO(""), sRand);
		XOSIResult oRet =callClientMethod(strID, sMet, oParam.toJSONString(),false,true);
		if (oRet.iResult==0 && sRand.equals(oRet.oResult.toString())){
			bRetVal=true;
		}
		return bRetVal;
	}
		
	/**
	 * 重新定义客户端ID
	 * @param strOldID
	 * @param strNewID
	 */
	public void updateThreadID(String strOldID,String strNewID){
		// An unknown old ID leaves the map unchanged. Otherwise the handler's remoteAddress takes
		// the new ID, and any handler already under the new ID is stopped and replaced.
		Object oChk = clientThreads.get(strOldID);
		if (oChk ==null)	return;
		((TcpClientHandler)oChk).remoteAddress=strNewID;
		clientThreads.remove(strOldID);
		
		Object oExist = clientThreads.get(strNewID);
		if (oExist !=null){
			TcpClientHandler oOldHandler = (TcpClientHandler)oExist;
			if (oOldHandler!=null){
				oOldHandler.notifyOnClose = false;
				oOldHandler.stopped = true;
			}
			clientThreads.remove(strNewID);
		}
		
		clientThreads.put(strNewID, oChk);
		if (true){
			String s = StringUtil.format(FormulaItem.ALLATORIxDEMO(""), strOldID,strNewID);
			appendDebugLog(s);
		}
	}
	
	/**
	 * 移除ID
	 * @param strPatID
	 */
	protected void unregisterClient(String strPatID){
		// The log line is written only when the ID was actually registered.
		Object oObj =clientThreads.remove(strPatID);
		if (oObj!=null){
			String s = StringUtil.format(JsonValueBase.ALLATORIxDEMO(""),strPatID);
			appendDebugLog(s);
		}
	}
	
	/**
	 * 得到当前客户端ID序列
	 * @return
	 */
	public StringCollection getThreadIDColl(){
		StringCollection oRet = new StringCollection();
		// The list holds the keys present at the time of the call, so clients that register later
		// are not included.
		XArrayList oList = clientThreads.keys();
		for(Integer i=0,iCount=oList.size();i<iCount;i++){
			String sID = oList.get(i).toString();
			oRet.add(sID);
		}
		return oRet;
	}
	
	/**
	 * 获得线程参数值
	 * @param strID
	 * @param strKey
	 * @return
	 */
	public Object getThreadParamValue(String strID,String strKey){
		Object oRet = null;
		RWHashtable oHas = getThreadParamHas(strID);
		if (oHas !=null){
			oRet = oHas.get(strKey);
		}
		return oRet;
	}
	
	/**
	 * 获得线程参数序列
	 * @param strID
	 * @return
	 */
	public RWHashtable getThreadParamHas(String strID){
		RWHashtable oRet = null;
		Object oChk = clientThreads.get(strID);
		if (oChk!=null){
			TcpClientHandler oTh = (TcpClientHandler)oChk;
			// The handler's own oParam table is returned, not a copy of its entries, so
			// setThreadParamValue writes into it directly; an unknown ID gives null.
			oRet = oTh.oParam;
		}
		return oRet;
	}
	
	/**
	 * 设置线程参数值
	 * @param strID
	 * @param strKey
	 * @param oValue
	 * @return
	 */
	public boolean setThreadParamValue(String strID,String strKey,Object oValue){
		boolean bRetVal = false;
		RWHashtable oHas = getThreadParamHas(strID);
		if (oHas !=null){
			// Returns false when no handler is registered under strID.
			oHas.put(strKey, oValue);
			bRetVal = true;
		}
		return bRetVal;
	}
	
	/**
	 * 真否支持包头验证
	 * @return
	 */
	public boolean isSupportFrameHeader(){
		return true;
	}
}
