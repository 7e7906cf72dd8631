/*
 * Serves one accepted TCP connection on its own thread. run registers this handler with the server
 * under the remote address, then polls for frames, passes each to server.handleData and writes
 * back any reply. sendAndReceive lets another thread push a command over the same socket and read
 * its answer. A shared ReentrantLock keeps the two paths from interleaving on the streams; run
 * only takes it by tryLock and skips a pass while a send holds it. The loop ends when the server
 * stops, when stopped is set, or when a liveness probe fails after five idle minutes. On exit it
 * unregisters, unless notifyOnClose was cleared, and closes the socket.
 */
package xos.net.service;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import xos.ConvertUtil;
import xos.ShellUtil;
import xos.StringUtil;
import xos.Util;
import xos.lang.DateTime;
import xos.lang.XArrayList;
import xos.thread.RWHashtable;

class TcpClientHandler implements Runnable
{	
	ServiceTCPBase server = null;
	Socket clientSocket = null;
	String remoteAddress = null;
	/**
	 * Refreshed after each handled frame or successful send; run compares against it to decide
	 * when to probe the socket.
	 */
	volatile DateTime lastActiveTime = DateTime.now();
	volatile boolean stopped = false;
	/**
	 * When cleared, the exit path closes the socket without calling unregisterClient.
	 */
	volatile boolean notifyOnClose = true;
	RWHashtable oParam = new RWHashtable();
	
	protected byte[] sendAndReceive(byte[] byteCmd, boolean bClearReceiveBuffer, boolean bWaitReceiveRet)
	{
		byte[] byteResult = null;
		
		this.lock.lock();
		
		try
		{
			byte[] byteData = null;
			try
			{
				if(bClearReceiveBuffer)
				{
					// Discards stale input with a 1 ms timeout so leftover bytes are not taken as
					// this command's reply.
					this.drainInput(this.clientSocket, 1);
				}
				
				// Allows 5 seconds for the reply; run sets the timeout back to 10 ms on its next
				// pass.
				this.clientSocket.setSoTimeout(5000);
				
				InputStream in = this.clientSocket.getInputStream();
		
				OutputStream out = this.clientSocket.getOutputStream();
						
				byte[] byteBuffer = byteCmd;					  
	
				// An empty command sends nothing and returns null.
				if(byteBuffer.length > 0)
				{
					if(ServiceUtil.writeFrame(out, byteBuffer, this.server.isSupportFrameHeader()))
					{					
						if(bWaitReceiveRet)
						{
							byteData = ServiceUtil.readFrame(in, this.server.isSupportFrameHeader());
						}												
					}
					else
					{					
						this.stopped = false;
						return null;
					}
	  
					// Activity time is refreshed after a successful write even when no reply was
					// awaited or none arrived.
					this.lastActiveTime = DateTime.now();
	
					if(byteData != null)
					{
						byteResult = byteData;
					}
				}
				else
				{												
					return null;
				}
			}
			catch (SocketTimeoutException | UnknownHostException e)
			{
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		finally
		{
			this.lock.unlock();
		}
		
		return byteResult;
	}
	
	public String getRemoteIPAndPort()
	{
		// Returns the host address plus a separator and port, which is the key run registers
		// under; null if there is no socket or the lookup throws.
		String strIPAndPort = null;
		if(this.clientSocket != null)
		{
			try
			{
				InetAddress socketInet = this.clientSocket.getInetAddress();
				strIPAndPort = socketInet.getHostAddress();
				Integer port = clientSocket.getPort();
				strIPAndPort += XArrayList.ALLATORIxDEMO("") + ConvertUtil.toString(port.intValue());
			}
			catch (Exception e)
			{
			}
		}
		
		return strIPAndPort;
	}
	
	public TcpClientHandler(ServiceTCPBase server, Socket clientSocket)
	{		
		this.server = server;
		this.clientSocket = clientSocket;
	}
	
	/**
	 * Held by sendAndReceive for a whole command and its reply, and by each pass of run, so the
	 * two never read or write the streams at the same time.
	 */
	Lock lock = new ReentrantLock();

	// Probes the connection with urgent data; true when the socket is gone
	private Boolean isDisconnected(Socket socket) 
	{		
	    try 
	    {
	        if(socket.isConnected() && !socket.isClosed())
	        {
	        	// A failed send throws and lands in the catch, giving true. A successful send is
	        	// followed by a 200 ms drain of pending input, and the socket counts as alive.
	        	socket.sendUrgentData(0xFF);
				this.drainInput(socket, 200);	            
	            
	            return false;
	        }  
	        else
	        {
	        	return true;
	        }
	    } 
	    catch(Exception e)
	    {
	    }
	    
	    return true;
	}
	
	private void drainInput(Socket socket, int timeOut)
	{
		Integer nLen = 10;
		StringBuilder sbDebug = new StringBuilder();
		try
		{
			socket.setSoTimeout(timeOut);					
			
			InputStream in = socket.getInputStream();
			for(;;)
			{
				// Reads 10 bytes at a time and stops at the first short read; for example, 23
				// pending bytes take reads of 10, 10 and 3. A timeout leaves nLen at -1, which
				// also ends the loop.
				byte[] buffer = new byte[10];
				nLen = -1;
				try
				{
					nLen = in.read(buffer, 0, buffer.length);
					if(nLen > 0)
					{
						byte[] byteNew = new byte[nLen];
						System.arraycopy(buffer, 0, byteNew, 0, nLen);						
						sbDebug.append(ConvertUtil.bytesToHexString(byteNew));
					}
				}
				catch (IOException e)
				{
				}
				
				if(nLen < buffer.length)
				{
					break;
				}	
			}
		}
		catch (SocketTimeoutException | UnknownHostException e)
		{
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		// Drained bytes are logged in hex only when logging is on and something was read.
		if(this.server.isEnableLog())
		{
			String strDebug = sbDebug.toString();			
			if(strDebug.length() > 0)
			{
				this.server.appendDebugLog(XArrayList.ALLATORIxDEMO("") + strDebug);
			}		
		}
	}	

	public String getLocalIPAndPort()
	{
		String strIPAndPort = null;
		if(this.clientSocket != null)
		{
			try
			{
				InetAddress socketInet = this.clientSocket.getLocalAddress();
				strIPAndPort = socketInet.getHostAddress();
				Integer port = clientSocket.getLocalPort();
				strIPAndPort += ShellUtil.ALLATORIxDEMO("") + ConvertUtil.toString(port.intValue());
			}
			catch (Exception e)
			{
			}
		}
		
		return strIPAndPort;
	}    
	
	@Override
	public void run()
	{
		String strFinalRemoteAddress = this.getRemoteIPAndPort();
		this.remoteAddress = strFinalRemoteAddress;
		this.stopped = false;
		this.notifyOnClose = true;
		
		// Registered under the remote address string captured above; the finally block unregisters
		// the same key.
		this.server.registerClient(this.remoteAddress, this);
		
		try
		{			  
			InputStream in = this.clientSocket.getInputStream();
	
			OutputStream out = this.clientSocket.getOutputStream();			
					
			for(;;)
			{
				// tryLock is used instead of lock so a command in sendAndReceive keeps the socket;
				// this pass is skipped and retried after the 2 ms sleep.
				if(this.lock.tryLock())
				{										
					try
					{
						// The 10 ms timeout makes readFrame return null quickly when idle, so the
						// loop gets back to its stop checks. A header that does arrive still has
						// its body read with retries inside readFrame.
						this.clientSocket.setSoTimeout(10);
						
						byte[] byteData = ServiceUtil.readFrame(in, this.server.isSupportFrameHeader());
						if(byteData != null)
						{						
							try
							{
								byte[] byteRet = this.server.handleData(strFinalRemoteAddress, byteData);
								if(byteRet != null)
								{
									ServiceUtil.writeFrame(out, byteRet, this.server.isSupportFrameHeader());						
								}
								
								this.lastActiveTime = DateTime.now();						
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}					
						}
						else
						{							
							long nIntervalTime = DateTime.now().getTime() - this.lastActiveTime.getTime();
							
							// With 5*60 = 300 seconds, a connection idle for 301 seconds is
							// probed. The timestamp is reset first, so a live socket is probed
							// again only after another 300 seconds.
							if(DateTime.toSeconds(nIntervalTime) > 5*60)//\u8d85\u8fc7\u4e94\u5206\u949f\u6ca1\u6709\u8fde\u63a5
							{
								this.lastActiveTime = DateTime.now();								

								if(this.isDisconnected(this.clientSocket))
								{
									if(this.server.isEnableLog())
									{
										String strFormat = ShellUtil.ALLATORIxDEMO("");
										String strDebug = StringUtil.format(strFormat, this.remoteAddress);
										server.appendDebugLog(strDebug);
									}
									
									break;							
								}								
							}	
						}														
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					finally
					{
						this.lock.unlock();
					}
				}
				
				Util.sleep(2);							
	
				if(this.server.isStopEvent())
				{
					if(this.server.isEnableLog())
					{
						String strInfo = this.remoteAddress;
						// The two addresses are joined in the log when remoteAddress no longer
						// matches the one captured at start.
						if(!this.remoteAddress.equals(strFinalRemoteAddress))
						{
							strInfo += XArrayList.ALLATORIxDEMO("") + strFinalRemoteAddress;
						}
												
						String strFormat = ShellUtil.ALLATORIxDEMO("");
						String strDebug = StringUtil.format(strFormat, strInfo);
						server.appendDebugLog(strDebug);
					}
					
					break;
				}
				
				if(this.stopped)
				{
					if(this.server.isEnableLog())
					{
						String strInfo = this.remoteAddress;
						if(!this.remoteAddress.equals(strFinalRemoteAddress))
						{
							strInfo += XArrayList.ALLATORIxDEMO("") + strFinalRemoteAddress;
						}
						
						String strFormat = ShellUtil.ALLATORIxDEMO("");
						String strDebug = StringUtil.format(strFormat, strInfo);
						server.appendDebugLog(strDebug);
					}
					
					break;
				}
			}					
		}
		catch (IOException e)
		{
		}
		finally
		{
			try
			{
				// Skipping this leaves the server's entry for this address in place.
				if(this.notifyOnClose)
				{
					this.server.unregisterClient(remoteAddress);
				}
				
				if (this.clientSocket != null)
				{
					// The socket is closed on every exit path, including an IOException from the
					// streams.
					this.clientSocket.close();						
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}
	
}
