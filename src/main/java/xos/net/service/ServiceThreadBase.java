/*
 * A base class for a service that runs on its own thread. start parses the parameter string, runs
 * onInitParam and onStart, then clears stopEvent and starts a thread whose run() calls onRun and,
 * once onRun returns, sets running to false. The default onRun polls isStopEvent every 100 ms.
 * stop calls onStop, sets stopEvent and joins the thread, so an onRun override must return once
 * isStopEvent is true, or stop blocks forever. Error text is kept per thread in a ThreadLocal.
 */
package xos.net.service;

import xos.ConvertUtil;
import xos.StringUtil;
import xos.Util;
import xos.lang.XHashBase;
import xos.lang.XHashtable;
import xos.lang.XOSErrorCode;
import xos.script.ScriptCache;
import xos.thread.StopWatch;

public class ServiceThreadBase implements Runnable {
	/**
	 * 服务配置值
	 */
	private String logName = "";		//日志名称
	private String srvName = "";
	private String srvParam= "";
	private boolean logEnabled = false;				//日志开关
	private boolean running = false;				//true:服务在运行,false:服务未运行
	
	/**
	 * 从末尾起交替异或两个键值解码字符串
	 */
	public static String ALLATORIxDEMO(String s){
		// The loop walks down from the last index two characters at a time: the character at iH is
		// XORed with 0x38 and the one before it with 0x10. For example, with length 3, indices 2
		// and 0 use 0x38 and index 1 uses 0x10.
		int iH = s.length();
		char[] oShow = new char[iH];
		iH--;
		while (iH >= 0){
			char chMas = s.charAt(iH);
			int iNext = iH - 1;
			oShow[iH]=(char)(chMas^0x38);
			if (iNext<0)			break;
			iH = iNext - 1;
			
			oShow[iNext]=(char)(s.charAt(iNext)^0x10);
		}
		return new String(oShow);
	}
	
	/**
	 * 服务启动命令
	 * @param strName		服务名称
	 * @param strParam		参数
	 * @param bEnableLog	打开日志开关
	 * @return				true 成功,false  失败
	 */
	public boolean start(String strName, String strParam, boolean bEnableLog){
		boolean bRetVal = false;
		if (StringUtil.isEmpty(strName))		return bRetVal;
		if (isRun()){
			// The same parameter string on a running service keeps the existing thread and only
			// updates the name.
			if (strParam.equals(srvParam)){
				bRetVal = true;
				srvName = strName;
				return bRetVal;
			} else {
				stop();
			}
		}
		
		if (!bRetVal ){
			try {
				XHashtable oParam =ConvertUtil.toHashtable(strParam, "", true);
				if (oParam==null)			return bRetVal;
				if (!onInitParam(oParam))	return bRetVal;
				bRetVal =onStart(oParam);
				if (bRetVal){
					try {
						if (true){
							logName = strName;
							srvName = strName;
							srvParam = strParam;
							logEnabled = bEnableLog;
							running = true;
							// stopEvent is cleared before the thread starts, so a flag left set by
							// an earlier stop does not end the new onRun at once.
							stopEvent = false;
							thread = new Thread(this);
							thread.start();
						}
						appendLog(XOSErrorCode.ALLATORIxDEMO("")+strParam+ScriptCache.ALLATORIxDEMO(""));
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return bRetVal;
	}
	
	public void onStop(){
		
	}
	
	public void stop(){
		boolean bIsRun = isRun();
		try {
			if (bIsRun){
				onStop();
				if (thread!=null){
					try {
						stopEvent = true;
						// join waits until onRun has returned, so the state below is reset only
						// after the worker thread has finished.
						thread.join();
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
				thread=null;
				
				appendLog(XOSErrorCode.ALLATORIxDEMO("")+srvParam+ScriptCache.ALLATORIxDEMO(""));
				srvName="";
				srvParam="";
				
				running = false;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}		
	}
	
	@Override
	protected void finalize(){
		stop();
	}
	
	/**
	 * 获得等此服务别名
	 * @return	别名
	 */
	public String getSrvName(){
		return srvName;
	}
	
	/**
	 * 获得等此服务参数
	 * @return 服务参数
	 */
	public String getSrvParam(){
		return srvParam;
	}
	
	private final ThreadLocal<String> lastError = new ThreadLocal<>();
	/**
	 * 得到最后的错误信息
	 * @return	系统错误信息
	 */
	public String getLastError(){
		return lastError.get();
	}
	
	/**
	 * 设置最后的错误信息
	 * @param s	系统错误信息
	 */
	public void setLastError(String s){
		lastError.set(s);
	}
	
	/**
	 * 初始化参数信息
	 * @param oParam	参数
	 * @return
	 */
	public boolean onInitParam(XHashBase oParam){
		return true;
	}
	
	public void appendExceptionLog(String strLog){
		Util.appendExceptionLog(XOSErrorCode.ALLATORIxDEMO("")+ logName + ScriptCache.ALLATORIxDEMO("")+strLog);
	}
	
	public void appendLog(String strLog){
		Util.appendLog(XOSErrorCode.ALLATORIxDEMO("")+ logName + ScriptCache.ALLATORIxDEMO("")+strLog);
	}
	
	public void appendDebugLog(String strLog){
		Util.appendDebugLog(XOSErrorCode.ALLATORIxDEMO("")+ logName + ScriptCache.ALLATORIxDEMO("")+strLog);
	}
	
	public boolean isEnableLog(){
		return logEnabled;
	}
	
	/**
	 * 运行状态
	 * @return
	 */
	public boolean isRun(){
		return running;
	}
	
	/**
	 * 处理命令
	 * @param oParam
	 */
	public boolean onStart(XHashBase oParam){
		return true;
	}
	
	volatile boolean stopEvent = false;
	Thread thread = null;
	/**
	 * 系统是否需要退出
	 * @return
	 */
	public boolean isStopEvent(){
		return stopEvent;
	}
	/**
	 * 运行处理
	 */
	public void onRun(){
		try {
			do	{
				try {
					Util.sleep(100);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// The flag is checked after every sleep, so a stop is noticed within about 100 ms.
				if (isStopEvent())	break;
			} while(true);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void run() {
		try {
			StopWatch stopWatch = new StopWatch();
			
			stopWatch.start();
			onRun();
			
			if (isEnableLog()){
				String s = StringUtil.format(XOSErrorCode.ALLATORIxDEMO(""), stopWatch.getElapsedString());
				appendDebugLog(s);
			}			
			// If onRun returns by itself, running becomes false here, and a later stop() then
			// skips onStop and the join.
			running = false;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static String decode(String s) {
		return s;
	}
}
