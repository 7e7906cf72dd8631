/*
 * Serves one accepted socket. It builds an HTTPSession from a new temp-file manager, the socket's
 * two streams and the socket itself, then runs the session again and again until the socket
 * closes. However the loop ends, the finally block closes the streams and the socket and
 * unregisters the connection. This pairs with the registration done in ConnectionAcceptor.
 */
package xos.net.service;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;

import xos.lang.XOSException;

/** 处理单个已连接 Socket 的 HTTP 会话任务
 */
class HttpConnectionTask implements Runnable
{
        /** Socket输入流
         */
    private final InputStream input;
        /** 已连接Socket对象
         */
    private final Socket      socket; 
        /**连接接受器对象
         */
    final ConnectionAcceptor server;
    
        /** 连接任务对象
         *  @param serverRef     连接接受器对象
         *  @param input         Socket输入流 
         *  @param socket        已连接Socket对象
         */
    HttpConnectionTask(ConnectionAcceptor serverRef,InputStream input, Socket socket)
    {
        this.server = serverRef;
        this.input          = input;
        this.socket         = socket;
    }

    public void run()
    {
        OutputStream outputStream = null;
        try {
            outputStream            = socket.getOutputStream();
            HttpServer.TempFileManager tempFileManager 
                                    = server.httpServer.tempFileManagerFactory.create();
            HttpServer.HTTPSession session               
                                    = server.httpServer.new HTTPSession(
                                                       tempFileManager, 
                                                       input, 
                                                       outputStream, 
                                                       socket);
            // Each execute call handles one exchange on the connection; the loop ends when the
            // socket is closed or when execute throws.
            while (!socket.isClosed()) {
                session.execute();
            }
            
        } catch (Exception e) {
             // 指定消息的 SocketException 不打印
            if (!( e instanceof SocketException 
                && XOSException.ALLATORIxDEMO("").equals(e.getMessage()))) {
                e.printStackTrace();
            }
        } finally {
            HttpServer.safeClose(outputStream);
            HttpServer.safeClose(input);
            HttpServer.closeSocket(socket);
            // Unregistering after the close keeps the server's connection registry matched to
            // registerConnection, even when the session failed with an exception.
            server.httpServer.unRegisterConnection(socket);
        }
    }
}
