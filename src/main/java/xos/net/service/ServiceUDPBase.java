/*
 * Runs a UDP service on its own thread. I_Start reads a port from its parameters and starts the
 * thread. run binds a socket, receives datagrams and hands each one to a pool as a
 * UdpResponseTask, while I_Stop sets the stop flag and joins that thread. The socket's 500 ms
 * receive timeout lets the loop see the flag even when no packets arrive. isSupportFrameHeader
 * reports true for this service.
 */
package xos.net.service;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketTimeoutException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import xos.ConvertUtil;
import xos.json.JsonValue;
import xos.lang.XHashBase;
import xos.lang.XOSException;
import xos.lang.XOSIResult;

public class ServiceUDPBase extends ServiceBase implements Runnable
{		
	int port = 0;
	Thread thread = null;
	volatile boolean stopRequested = false;
	DatagramSocket socket = null;
	ExecutorService executor = null;
	
	@Override
	public void run()
	{
		try
		{				      
			this.socket = new DatagramSocket(this.port);
		    this.socket.setSoTimeout(500);
		    
		    // Pool size is the core count times threadsPerCore; for example, 8 cores give 1600
		    // threads. Core threads may time out, so idle threads exit after 10 seconds and the
		    // pool shrinks when traffic stops.
		    this.executor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() * this.threadsPerCore);
			ThreadPoolExecutor threadPool = (ThreadPoolExecutor) this.executor;
			threadPool.setKeepAliveTime(10, TimeUnit.SECONDS);
			threadPool.allowCoreThreadTimeOut(true);
		    
		    for(;;)
			{				
				try
				{
					// A new array is used for each packet because the packet goes to another
					// thread; reusing one array would let the next receive overwrite data a task
					// is still using. 65536 bytes covers the largest UDP payload.
					byte[] data = new byte[65536];
					DatagramPacket packet = new DatagramPacket(data, data.length);
					this.socket.receive(packet);							
					
					this.executor.execute(new UdpResponseTask(this, packet));
				}
				catch (SocketTimeoutException e)
				{
					// receive timed out, check the stop flag again
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
					  
				// The flag is checked after every receive, whether it got a packet, timed out or
				// failed.
				if(this.isStopEvent())
				{
					break;
				}
			}			
		    
		    // shutdown lets queued tasks run but does not wait for them before the socket is
		    // closed.
		    this.executor.shutdown();		
		    
		    this.socket.close();
		    
		    this.executor = null;
		    this.socket = null;			
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public void I_Stop()
	{
		if(this.thread != null)
		{
			try
			{
				this.stopRequested = true;
				if(this.socket != null)
				{
					if(this.socket.isConnected())
					{
						this.socket.disconnect();
					}
				}
				
				// join returns once run leaves its loop, at the latest after the next 500 ms
				// receive timeout.
				this.thread.join();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			this.port = 0;
			this.thread = null;
			this.socket = null;
			this.executor = null;
		}
	}
	
	@Override
	public XOSIResult I_ExecMethod(String strMethod, JsonValue jParam)
	{
		return new XOSIResult();
	}
	
	final int threadsPerCore;
	public ServiceUDPBase()
	{
		this.threadsPerCore = 200;
	}

	@Override
	protected void finalize()
	{
		super.finalize();
	}
	
	@Override
	public boolean I_Start(XHashBase oParam)
	{		
		boolean isSuccess = false;
		try
		{
			// A missing or non-positive port makes I_Start return false without creating a thread.
			Integer port = ConvertUtil.toInt(oParam.getValue(XOSException.ALLATORIxDEMO(""), 0));
			if(port > 0)
			{
				this.port = port;
				this.stopRequested = false;
				this.thread = new Thread(this);
				this.thread.start();
				isSuccess = true;
			}			
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return isSuccess;
	}
		
	public boolean isStopEvent()
	{
		return this.stopRequested;
	}
	
	public boolean isSupportFrameHeader()
	{
		return true;
	}
}
