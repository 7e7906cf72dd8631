/*
 * Runs the accept loop of an HttpServer. Each accepted socket is registered with the server, given
 * a read timeout and handed, with its input stream, to the server's executor as an
 * HttpConnectionTask. The loop repeats until the server socket reports that it is closed.
 */
package xos.net.service;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

/**
 * 连接接受者：接受连接、注册连接，并交给执行器处理，直到服务Socket关闭。
*/
class ConnectionAcceptor  implements Runnable 
{

        /** HttpServer  
         */

    final HttpServer httpServer;
    
        /** 连接接受者构造
         *  @param serverRef 服务
         */
    ConnectionAcceptor(HttpServer serverRef)
    {
        this.httpServer = serverRef;
    }
    
    /**
     * @see java.lang.Runnable#run()
     */
    public void run()
    {
        do {
            try {
                final Socket socket = httpServer.serverSocket.accept();
                httpServer.registerConnection(socket);
                // Read timeout in milliseconds: a read that waits 5000 ms with no data throws
                // instead of blocking the connection task forever.
                socket.setSoTimeout(5000);
                final InputStream inputStream = socket.getInputStream();
                httpServer.executor.exec(new HttpConnectionTask(
                            this, 
                            inputStream, 
                            socket) 
                 );
            } catch (IOException e) { 
            }
        }while(!httpServer.serverSocket.isClosed());// 直到服务Socket关闭 
    }
}
