/*
 * Sends one UDP datagram per call to the host and port held in the inherited connection, and
 * optionally waits up to 5 seconds for a single reply. Each call opens and closes its own
 * DatagramSocket, so nothing stays open between calls. For that reason I_Open only checks the
 * protocol and I_Close does nothing.
 */
package xos.net.client;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import xos.ShellUtil;
import xos.net.service.ServiceUtil;

public class ClientUDPBase extends ClientBase{
	/**
	 * Client调用Server的方法
	 * @param byteCmd 调用的方法
	 * @param bClearReceiveBuffer 是否要清理
	 * @param bWaitReceiveRet 是否需要等待接收返回
	 * @return 接收的返回数据
	 */
	@Override
	public byte[] I_CallServer(byte[] byteCmd, boolean bClearReceiveBuffer, boolean bWaitReceiveRet) {
		byte[] buffRet = null;
		DatagramSocket socket = null;
		byte[] buff = null;
		try {
			byte[] send = byteCmd;
			if(isSupportFrameHeader()) {
				send =  ServiceUtil.buildFrame(byteCmd);
			}
			socket = new DatagramSocket();
			socket.setSoTimeout(5000);

			InetAddress inetAddress = InetAddress.getByName(connection.IPAddress);
			socket.send(new DatagramPacket(send, send.length, inetAddress, connection.Port));
			if(!bWaitReceiveRet) {
				// The finally block still closes the socket on this early return.
				return buffRet;
			}

			// 65536 bytes covers the largest possible UDP payload, so a reply is never truncated
			// by this buffer.
			byte[] recv = new byte[65536];
			DatagramPacket recvPacket = new DatagramPacket(recv, recv.length);
			socket.receive(recvPacket);

			if(isSupportFrameHeader()) {
				// The payload length comes from the frame header, and the data is copied from
				// offset 8; a length of 0 or less leaves the result null.
				Integer len = ServiceUtil.getFrameDataLen(recvPacket.getData());
				if(len > 0) {
					buff = new byte[len];
					System.arraycopy(recvPacket.getData(), 8, buff, 0, len);
				}
			}
			else {
				// getData() returns the whole 65536-byte buffer, so only getLength() bytes are
				// copied; a 12-byte reply yields a 12-byte array.
				Integer len = recvPacket.getLength();
				buff = new byte[len];
				System.arraycopy(recvPacket.getData(), 0, buff, 0, len);	
			}
			if (buff != null) {
				buffRet = buff;
			}
		} catch (SocketTimeoutException timeOut) {

		} catch (UnknownHostException ex) {
			appendExceptionLog(ShellUtil.ALLATORIxDEMO(""));
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (socket != null) {
				socket.close();
			}
		}
		return buffRet;
	}
	/**
	 * 是否读取帧头标识
	 * , 默认true
	 */
	public boolean isSupportFrameHeader() {
		return true;
	}
	@Override
	public String getClientName() {
		return ShellUtil.ALLATORIxDEMO("");
	}
	@Override
	protected void finalize() {
		super.finalize();
 	}
	@Override
	public boolean I_Open(NET_NSN netConnection) {
		boolean bRet = false;
		// No socket is created here; true only means the protocol string matched.
		if(ClientBase.ALLATORIxDEMO("").equals(netConnection.Protocol)) {
			bRet = true;
		}
		return bRet;
	}
	@Override
	public void I_Close() {
	}
}
