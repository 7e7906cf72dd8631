/*
 * HttpConnectionTask calls create once per connection, and each call returns a new
 * DefaultTempFileManager.
 */
package xos.net.service;

class TempFileManagerFactoryImpl implements HttpServer.TempFileManagerFactory 
{
    
    final HttpServer httpServer;
    
    TempFileManagerFactoryImpl(HttpServer serverRef)
    {
        this.httpServer = serverRef;
        
    }
    
    /**
     * @see xos.net.service.HttpServer.TempFileManagerFactory#create()
     */
    public HttpServer.TempFileManager create()
    {
        return new HttpServer.DefaultTempFileManager();
    }
}
