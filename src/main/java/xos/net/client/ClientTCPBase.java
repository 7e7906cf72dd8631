/*
 * Runs a TCP client that both calls the server and serves requests the server pushes back over the
 * same socket. I_Open connects and starts a worker thread running run(), which polls for incoming
 * frames, passes each through processRequest and writes any reply back. I_CallServer writes a
 * frame and optionally reads the answer. Both paths hold ioLock while touching the streams, so the
 * two never interleave on the wire. I_Close stops the worker before closing the socket.
 */
package xos.net.client;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import xos.ConvertUtil;
import xos.JsonUtil;
import xos.StringUtil;
import xos.Util;
import xos.json.JsonValue;
import xos.lang.XOSIResult;
import xos.net.service.ServiceUtil;
import xos.script.ScriptCache;
import xos.thread.CacheHash;
import xos.thread.StopWatch;

public class ClientTCPBase extends ClientBase implements Runnable {
	/**
	 * Null until I_Open connects and again after I_Close; isOpen() is checked before most uses.
	 */
	private Socket socket = null;
	private Thread workerThread = null;
	/**
	 * Volatile because I_Close sets it on the caller's thread while the worker thread reads it;
	 * run() clears it again when it exits.
	 */
	private volatile boolean stopRequested = false;
	/**
	 * Serialises all stream access between callers of I_CallServer and the worker thread; the
	 * worker only uses tryLock, so a caller holding it is never blocked by the worker.
	 */
	private Lock ioLock = new ReentrantLock();
	/**
	 * Client调用Server的方法
	 * @param byteCmd 调用的方法
	 * @param bClearReceiveBuffer 是否要清理
	 * @param bWaitReceiveRet 是否需要等待接收返回
	 * @return 接收的返回数据
	 */
	@Override
	public byte[] I_CallServer(byte[] byteCmd, boolean bClearReceiveBuffer, boolean bWaitReceiveRet) {
		// Stays null when the socket is not open, the write fails, no reply is awaited, the read
		// returns nothing, or any exception is caught, including a 5-second read timeout.
		byte[] buffRet = null;
		if (isOpen()) {
			ioLock.lock();
			try {
				//1、首先清理掉缓存
				if (bClearReceiveBuffer) {
					clearReceiveBuffer(socket, 1);
				}
				//2、如果响应时间较长，这个需要设置足够大(现在设置5秒)
				socket.setSoTimeout(5000);

				byte[] buff = null;
				InputStream inputStream = socket.getInputStream();
				OutputStream outputStream = socket.getOutputStream();
				if(ServiceUtil.writeFrame(outputStream, byteCmd, isSupportFrameHeader())) {
					if(bWaitReceiveRet) {
						buff = ServiceUtil.readFrame(inputStream, isSupportFrameHeader());
					}
					if (buff != null) {
						buffRet = buff;
					}
				}
			} catch (SocketTimeoutException timeOut) {

			} catch (UnknownHostException ex) {
				appendExceptionLog(ScriptCache.ALLATORIxDEMO(""));
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
			    ioLock.unlock();
			}
		}
		return buffRet;
	}
	@Override
	public void run() {
		InputStream inputStream;
		try {
			// An IOException from getting the streams skips the loop entirely, so the worker ends
			// and nothing is polled.
			inputStream = socket.getInputStream();
			OutputStream outputStream = socket.getOutputStream();

			String strClientInfo = getRemoteIPAndPort();
			// The remote address may not be ready at once, so it is read one more time after 20
			// ms; it is only used as a label in logs and for processRequest.
			if(StringUtil.isEmpty(strClientInfo)) {
				Util.sleep(20);
				strClientInfo = getRemoteIPAndPort();
			}
			while(true) {
				// tryLock instead of lock: while I_CallServer or I_Close holds the lock, this pass
				// is skipped and the thread just sleeps, so a caller's reply is never consumed
				// here.
				if(ioLock.tryLock()) {
					try {
						if(socket.isConnected() && !socket.isClosed()) {
							// The short timeout makes readFrame return quickly when nothing is
							// pending, so the lock is held only briefly on each pass.
							socket.setSoTimeout(10);
							byte[] buff = ServiceUtil.readFrame(inputStream, isSupportFrameHeader());
							if(buff != null) {
								try {
									byte[] ret = processRequest(strClientInfo, buff);
									// A null result means there is nothing to answer, so no frame
									// is written.
									if(ret != null) {
										ServiceUtil.writeFrame(outputStream, ret, isSupportFrameHeader());
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						} else {
							if(isEnableLog()) {
								String strLog = StringUtil.format(CacheHash.ALLATORIxDEMO(""), strClientInfo);
								appendDebugLog(strLog);
							}
							// A disconnected or closed socket ends the worker after an optional
							// debug log.
							break;
						}
					} catch (Exception e) {
						// 读取出错时忽略，继续轮询
					} finally {
						ioLock.unlock();
					}
				}
				// The 2 ms pause between polls gives callers waiting on ioLock a chance to take
				// it.
				Util.sleep(2);
				if(stopRequested) {
					stopRequested = false;
					break;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	@Override
	public void I_Close() {
		if (socket != null) {
			// Taking the lock first means the worker's tryLock fails from now on, so it reaches
			// the stopRequested check on its next pass and exits, letting join() return.
			ioLock.lock();
			try {
				stopRequested = true;
				workerThread.join();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				socket.close();
			} catch (IOException e) {
			}
			finally {
				ioLock.unlock();
			}
			socket = null;
			workerThread = null;
			stopRequested = false;
		}
	}
	/**
	 * Decrypts the request if encryption is on, lets onRequestProcessor answer first, and
	 * otherwise treats the bytes as a JSON call with a token, a method name and parameters. The
	 * result is serialised to JSON bytes and encrypted if enabled. Returns null when the input is
	 * null, decryption yields null, the JSON lacks a required field, the token or method is empty,
	 * or the call produces no result.
	 */
	protected byte[] processRequest(String strClientInfo, byte[] byteReceive) {
		XOSIResult result;
		byte[] byteFinal = null;
		if(byteReceive != null) {
			StopWatch cs = new StopWatch();
			cs.start();
			// 收到字节数组
			byte[] byteNet = byteReceive;
	    	//先解密
			if(byteReceive != null && isEncrypt()) {
				byteNet = decryptBytes(byteNet);
			}
	        if(byteNet != null) {
	        	//预处理
	        	byteFinal = onRequestProcessor(strClientInfo, byteNet);
	        	// A non-null answer from the hook skips JSON handling entirely but is still
	        	// encrypted below.
	        	if(byteFinal==null) {
	        		//到这里说明预处理没有处理数据，那么就按照正常的处理
		        	String strNet = ConvertUtil.bytesToString(byteNet, ScriptCache.ALLATORIxDEMO(""));
		            JsonValue jsonRecv = JsonUtil.objToJsonValue(strNet);
		            if(jsonRecv != null) {
		            	//如果缺少任一必需字段，则认为是非法的数据
		                if(!jsonRecv.isExistAttr(CacheHash.ALLATORIxDEMO("")) ||
		                	!jsonRecv.isExistAttr(ScriptCache.ALLATORIxDEMO("")) ||
		                    !jsonRecv.isExistAttr(CacheHash.ALLATORIxDEMO("")) ) {
		                	//记录非法数据
		                	String strLog = StringUtil.format(ScriptCache.ALLATORIxDEMO(""), strClientInfo, ConvertUtil.bytesToHexString(byteNet));
		                	// Malformed calls are logged with the sender and a hex dump, and
		                	// nothing is sent back.
		                	appendExceptionLog(strLog);
		                	result = null;
		                }
		                else {
			                String strToken = jsonRecv.getAttrValue(CacheHash.ALLATORIxDEMO(""), "").getValToString();
			                String strMethod = jsonRecv.getAttrValue(ScriptCache.ALLATORIxDEMO(""), "").getValToString();//方法名称
			                JsonValue jsonParam = jsonRecv.getAttrValue(ScriptCache.ALLATORIxDEMO(""), "");       //方法的参数
			                
			                if(StringUtil.isEmpty(strToken)||StringUtil.isEmpty(strMethod)) {
			                	result = null;
			                }
			                else {
								result = processCall(strClientInfo, strToken, strMethod, jsonParam);
							}
		                }
		                if(result != null) {
							String strJson = JsonUtil.objToJSONString(result);
							try {
								byteFinal = strJson.getBytes(CacheHash.ALLATORIxDEMO(""));
							} catch (UnsupportedEncodingException e) {}
		                }
		            }
	        	}
	            // 返回前加密
	            if(byteFinal != null && isEncrypt()) {
	            	byteFinal = encryptBytes(byteFinal);
	            }
        	}
	        if(isEnableLog()) {
				// The log shows elapsed time and the raw received bytes before decryption.
				String strLog = StringUtil.format(CacheHash.ALLATORIxDEMO(""), strClientInfo, cs.getElapsedString(), ConvertUtil.bytesToHexString(byteReceive));
				appendDebugLog(strLog);
	        }
		}
		return  byteFinal;
	}
	/**
	 * Returns null without checking the token when the method name is empty or jParam is null.
	 * Otherwise checkToken's result is returned unchanged unless its iResult is 0. When it is 0,
	 * one reserved method name echoes an attribute of jParam as oResult, and every other name goes
	 * to invokeMethod.
	 */
	protected XOSIResult processCall(String strClientInfo, String strToken, String strMethod, JsonValue jParam) {
		XOSIResult xosiResult = null;
		if(!StringUtil.isEmpty(strMethod)&&jParam!=null) {
			xosiResult = checkToken(strToken);
	        //令牌有效时，才可以执行方法
	        if(xosiResult.iResult==0) {
	        	//特殊方法：直接返回参数中的值
				if(strMethod.equals(ScriptCache.ALLATORIxDEMO(""))) {
					xosiResult.iResult = 0;
					xosiResult.oResult = jParam.getAttrValue(CacheHash.ALLATORIxDEMO(""), "").getValue();
						
				}
				else {
					xosiResult = invokeMethod(strMethod, jParam);
				}
	        }
	        if(isEnableLog()) {
	        	String strInParam = jParam.toJSONString();
	        	String strRet = "";
	        	if(xosiResult!=null) {
	        		strRet = JsonUtil.objToJSONString(xosiResult);
	        	}
				String strLog = StringUtil.format(ScriptCache.ALLATORIxDEMO(""), strClientInfo, strMethod, strInParam, strRet);
				appendDebugLog(strLog);
	        }
		}
		return xosiResult;
	}
	/**
	 * Returns a new XOSIResult with its default field values; subclasses override this to dispatch
	 * by method name.
	 */
	protected XOSIResult invokeMethod(String strMethod, JsonValue jParam) {
		return new XOSIResult();
	}
	@Override
	public boolean I_Open(NET_NSN netConnection) {
		boolean bRet = false;
		if(CacheHash.ALLATORIxDEMO("").equals(netConnection.Protocol)) {
			setLastError("");
			try {
				socket = new Socket(netConnection.IPAddress, netConnection.Port);
				socket.setKeepAlive(true);
				socket.setTcpNoDelay(true);
				socket.setSoTimeout(10);
				stopRequested = false;
				workerThread = new Thread(this);
				workerThread.start();
				bRet = true;
			} catch (IOException  e ) {
				StringBuffer sb = new StringBuffer(ScriptCache.ALLATORIxDEMO(""));
				sb.append(netConnection.toString());
				sb.append(CacheHash.ALLATORIxDEMO(""));
				setLastError(sb.toString());
			}
		}
		return bRet;
	}
	/**
	 * 是否读取帧头标识
	 * , 默认true
	 */
	public boolean isSupportFrameHeader() {
		// Passed to ServiceUtil's frame read and write calls in both directions.
		return true;
	}
	/**
	 * Hook run on each decrypted request before JSON parsing; returning non-null bytes makes them
	 * the reply, and null falls through to the JSON path.
	 */
	public byte[] onRequestProcessor(String strClientInfo, byte[] byteReceive) {
		
		return null;
	}
	/**
	 * 清理Socket通信的缓存数据
	 */
	private void clearReceiveBuffer(Socket socket, int milliTimeOut) {
		StringBuilder szBuff = new StringBuilder();
		try {
			socket.setSoTimeout(milliTimeOut);
			InputStream inputStream = socket.getInputStream();
			int len = 0;
			do {
				byte[] buff = new byte[10];
				len = -1;
				try {
					len = inputStream.read(buff, 0, 10);
				} catch (IOException ex) {

				}
				// 记录该Pack日志
				if (len > 0) {
					byte[] td = new byte[len];
					System.arraycopy(buff, 0, td, 0, len);
					String strTemp = ConvertUtil.bytesToHexString(td);
					szBuff.append(strTemp);
				}

			} while (len >= 10);
		} catch (SocketTimeoutException timeOut) {

		} catch (UnknownHostException ex) {

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if (isEnableLog() && szBuff.length() > 0) {
			StringBuilder sbText = new StringBuilder(CacheHash.ALLATORIxDEMO(""));
			sbText.append(szBuff.toString());
			appendDebugLog(sbText.toString());
		}
	}
	/**
	 * 获取远端的IP和端口
	 * @return 远端IP和端口
	 */
	public String getRemoteIPAndPort() {
		// Null when the socket is not open or the lookup throws; otherwise the host address and
		// port joined by a separator.
		String strRemoteAddress = null;
		if(isOpen()) {
			try {
				String strIP = socket.getInetAddress().getHostAddress();
				Integer iPort = socket.getPort();
				StringBuilder szInfo = new StringBuilder();
				szInfo.append(strIP);
				szInfo.append(CacheHash.ALLATORIxDEMO(""));
				szInfo.append(ConvertUtil.toString(iPort.intValue()));
				strRemoteAddress = szInfo.toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return strRemoteAddress;
	}
	/**
	 * 获取本地的IP和端口
	 * @return 本地IP和端口
	 */
	public String getLocalIPAndPort() {
		// Same as getRemoteIPAndPort but for the local end; exceptions are dropped silently and
		// give null.
		String strLocalAddress = null;
		if(isOpen()) {
			try {
				String strLocalIP = socket.getLocalAddress().getHostAddress();
				Integer iPort = socket.getLocalPort();
				StringBuilder szInfo = new StringBuilder();
				szInfo.append(strLocalIP);
				szInfo.append(ScriptCache.ALLATORIxDEMO(""));
				szInfo.append(ConvertUtil.toString(iPort.intValue()));
				strLocalAddress = szInfo.toString();
			} catch (Exception e) {
			}
		}
		return strLocalAddress;
	}
	@Override
	protected void finalize() {
		super.finalize();
	}
	@Override
	public String getClientName() {
		return ScriptCache.ALLATORIxDEMO("");
	}
}
