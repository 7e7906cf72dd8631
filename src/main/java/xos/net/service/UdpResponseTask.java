/*
 * Answers one received UDP datagram. It takes the payload: either the whole packet or, with frame
 * headers on, the length-given data after an 8-byte header. It passes the payload with the
 * sender's address and port to the service's handleData and sends any non-null result back to that
 * sender. The reply goes out through a new DatagramSocket opened in the constructor, which run
 * closes when it finishes.
 */
package xos.net.service;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

import xos.ConvertUtil;
import xos.lang.XOSErrorCode;

class UdpResponseTask implements Runnable
{
    ServiceUDPBase service = null;//服务
    DatagramPacket packet  = null;//udp 数据包
    DatagramSocket socket  = null;//udp 套接字
    
    public void run()
    {
        // 计算客户端请求数据
        byte[] input = null;
        if ( service.isSupportFrameHeader() ) {
            Integer iDataLen = ServiceUtil.getFrameDataLen(packet.getData());
            // The header length must be positive and fit in the bytes after the 8-byte header. For
            // example, in a 20-byte packet a length of 12 is copied from offset 8, while 13 is
            // dropped and no reply is sent.
            if ( iDataLen > 0 && iDataLen <= packet.getLength() - 8 ) {
                input = new byte[iDataLen];    
                System.arraycopy(packet.getData(), 8, input, 0, iDataLen);
            }
        } else {
            Integer iDataLen = packet.getLength();
            input = new byte[iDataLen];    
            System.arraycopy(packet.getData(), 0, input, 0, iDataLen);
        }
        byte[] output = null;
        if ( input != null ) {
            // 读取客户端ip与端口信息
            String clientInfo = "";
            try {
                InetAddress address = packet.getAddress();//客户端地址
                clientInfo = address.getHostAddress();
                Integer iPort = packet.getPort();
                clientInfo += ""
                            + XOSErrorCode.ALLATORIxDEMO("")
                            + ConvertUtil.toString(iPort);
            } catch ( Exception e ) { }
            // 处理请求
            try {
                // An exception from handleData is printed and treated as having no response.
                output = service.handleData(clientInfo, input);
            } catch ( Exception e ) {
                e.printStackTrace();
                output = null;
            }
            if ( output != null ) {
                // 返回响应
                try {
                    byte[] frame = null;
                    if ( service.isSupportFrameHeader() ) {
                        // The reply uses the same framing choice as the request.
                        frame = ServiceUtil.buildFrame(output);
                    } else {
                        frame = output;
                    }
                    DatagramPacket replyPacket = new DatagramPacket(frame, frame.length,this.packet.getAddress(),  this.packet.getPort());
                    socket.send(replyPacket);
                }
                catch ( Exception e ) { }
            }
        }
        // Closed after the reply attempt, whether or not a reply was sent.
        socket.close();
    }        
    
    public UdpResponseTask(ServiceUDPBase service , DatagramPacket packet )
    {
        this.service = service;
        this.packet  = packet;
        try {
            // Each task binds its own socket on a free local port to send its reply.
            this.socket  =  new DatagramSocket();
        }
        catch ( SocketException e ) {
            e.printStackTrace();
        }
    }   
}
