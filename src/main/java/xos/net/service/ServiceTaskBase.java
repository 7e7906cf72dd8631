/*
 * A TimerTask base class for periodic services. start parses the parameter string into a
 * hashtable, runs the onInitParam and onStart hooks, and on success schedules a fresh anonymous
 * TimerTask on a new Timer that calls run() after delay and then every period milliseconds. run
 * skips execTask while executing is still set, and execTask times the onExecTask hook and writes a
 * debug log. stop calls onStop, cancels the Timer and resets the saved configuration, so start can
 * be called again.
 */
package xos.net.service;

import java.util.Timer;
import java.util.TimerTask;

import xos.ConvertUtil;
import xos.StringUtil;
import xos.Util;
import xos.json.JsonValueBase;
import xos.lang.ByteBuilder;
import xos.lang.XHashBase;
import xos.lang.XHashtable;
import xos.thread.StopWatch;

public class ServiceTaskBase extends TimerTask {
	/**
	 * 服务配置值
	 */
	private boolean logEnabled = false;						//日志开关
	private boolean running = false;						//true:服务在运行,false:服务未运行
	private String logName = "";		//日志名称
	private String srvName = "";
	private String srvParam = "";
	private long delay=0L;				//延时时间
	private long period=0L;			//运行间隔
	private Timer timer = null;
	/**
	 * Set only around execTask in run(), so a call to run arriving while the flag is set does
	 * nothing.
	 */
	private boolean executing = false;
	
	public boolean isRun(){
		return running;
	}
	
	public String getLastError(){
		return lastError.get();
	}
	
	@Override
	protected void finalize(){
		stop();
	}
	
	public String getSrvName(){
		return srvName;
	}
	
	public String getSrvParam(){
		return srvParam;
	}
	
	public boolean onStart(XHashBase oParam){
		return true;
	}
	
	public void onStop(){
		
	}
	
	public void stop(){
		boolean bIsRun = isRun();
		try {
			if (bIsRun){
				onStop();
				if (timer!=null){
					try {
						// Timer.cancel discards the scheduled repetitions, but a run already in
						// progress finishes.
						timer.cancel();
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
				
				appendLog(JsonValueBase.ALLATORIxDEMO("")+srvParam+ByteBuilder.ALLATORIxDEMO(""));
				delay=0L;				//延时时间
				period=0L;			//运行间隔
				timer=null;
				srvName="";
				srvParam="";
				
				running = false;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}		
	}
	/**
	 * 服务启动命令
	 * @param strName		服务名称
	 * @param strParam		参数
	 * @param bEnableLog	打开日志开关
	 * @return				true 成功,false  失败
	 */
	public boolean start(String strName, String strParam, long iDelay,long iPeriod,boolean bEnableLog){
		boolean bRetVal = false;
		if (StringUtil.isEmpty(strName))		return bRetVal;
		if (isRun()){
			// When the service is already running with the same parameters, delay and period, only
			// the name is updated and the timer keeps going; any difference leads to a stop and a
			// full restart.
			if (strParam.equals(srvParam) && delay==iDelay && period==iPeriod){
				bRetVal = true;
				srvName = strName;
				return bRetVal;
			} else {
				stop();
			}
		}
		if (!bRetVal ){
			try {
				// A null table or a false onInitParam ends start with false before onStart runs or
				// any state changes.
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
							delay=iDelay;
							period=iPeriod;
							timer = new Timer();
							// a TimerTask is scheduled once only, so each start schedules a new one that runs this task
							timer.schedule(new TimerTask() {
								@Override
								public void run() {
									ServiceTaskBase.this.run();
								}
							}, delay, period);
						}
						appendLog(ByteBuilder.ALLATORIxDEMO("")+strParam+JsonValueBase.ALLATORIxDEMO("")+ConvertUtil.toString(iPeriod)+ByteBuilder.ALLATORIxDEMO(""));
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
	
	/**
	 * 执行处理函数
	 */
	public void onExecTask(){
			
	}
	
	public void execTask(){
		StopWatch stopWatch = new StopWatch();
		String sID=Util.newGuid16StrID();
		stopWatch.start(sID);
		
		onExecTask();
		
		if (isEnableLog()){
			String s = StringUtil.format(JsonValueBase.ALLATORIxDEMO(""), stopWatch.getElapsedString(sID));
			appendDebugLog(s);
		}
	}
	
	/**
	 * Each thread sees only the error it set itself, so an error set on the Timer thread is not
	 * visible to the thread that called start.
	 */
	private final ThreadLocal<String> lastError = new ThreadLocal<>();
	/**
	 * 设置最后的错误信息
	 * @param s	系统错误信息
	 */
	public void setLastError(String s){
		lastError.set(s);
	}
	
	public boolean isEnableLog(){
		return logEnabled;
	}
	
	public boolean onInitParam(XHashBase oParam){
		return true;
	}
	
	public void appendExceptionLog(String strLog){
		Util.appendExceptionLog(ByteBuilder.ALLATORIxDEMO("")+ logName + JsonValueBase.ALLATORIxDEMO("")+strLog);
	}
	
	public void appendLog(String strLog){
		Util.appendLog(ByteBuilder.ALLATORIxDEMO("")+ logName + JsonValueBase.ALLATORIxDEMO("")+strLog);
	}
	
	public void appendDebugLog(String strLog){
		Util.appendDebugLog(ByteBuilder.ALLATORIxDEMO("")+ logName + JsonValueBase.ALLATORIxDEMO("")+strLog);
	}

	@Override
	public void run() {
		try {
			if (executing == false){
				executing = true;
				execTask();
				executing = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns its argument unchanged.
	 */
	public static String decode(String s) {
		return s;
	}
}
