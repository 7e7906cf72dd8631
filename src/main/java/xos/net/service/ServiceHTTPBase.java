/*
 * Runs a service over HTTP. I_Start reads a port from the parameters and starts an
 * HttpRequestHandler on it, and I_Stop stops the handler and drops it. I_ExecMethod returns a new,
 * empty XOSIResult for every method. The running state and its bookkeeping come from
 * ServiceBase.start and stop, which call these methods.
 */
package xos.net.service;

import xos.ConvertUtil;
import xos.json.JsonValue;
import xos.lang.XHashBase;
import xos.lang.XOSIResult;
import xos.thread.CacheHash;

/** HTTP 服务类
 */
public class ServiceHTTPBase extends ServiceBase
{
    HttpRequestHandler  httpServer  =  null;
    int                 httpPort    =  0;
    
    public ServiceHTTPBase()
    {
    }
    
    
    /**
     * @see xos.net.service.ServiceBase#I_Start(xos.lang.XHashBase)
     */
    public boolean I_Start(final XHashBase oParam)
    {
        boolean bResult = false; 
        try {
            Integer iPort = ConvertUtil.toInt(oParam.getValue(CacheHash.ALLATORIxDEMO(""),0));
           
            // A missing or non-positive port leaves bResult false, so ServiceBase.start fails and
            // no handler is created.
            if ( iPort>0 ) {
                 HttpRequestHandler httpServer = new HttpRequestHandler(this,iPort);
                 httpServer.start();
                 // The fields are set only after httpServer.start() returns; if start throws, the
                 // old values remain and I_Start returns false.
                 this.httpPort       = iPort;
                 this.httpServer     = httpServer;
                 bResult = true;
            }; //  HTTP-PORT
          
        }catch ( Exception e ) {
            e.printStackTrace();
        }
        return  bResult;
    }
    /**
     * @see xos.net.service.ServiceBase#I_Stop()
     */
    public void  I_Stop()
    {
        try {
            // A second call finds the field null and does nothing.
            if ( this.httpServer!=null ) {
                 this.httpServer.stop();
                 this.httpServer = null;
                 this.httpPort   = 0;
            } 
        }catch ( Exception e ) {
            e.printStackTrace();
        }
    } 
    
    /**
     * @see xos.net.service.ServiceBase#finalize()
     */
    protected void finalize()
    {
        super.finalize();
    }
    
    /**
     * @see xos.net.service.ServiceBase#I_ExecMethod( java.lang.String,xos.json.JsonValue)
     */
    public XOSIResult I_ExecMethod(String strMethod,JsonValue jParam)
    {
        XOSIResult result = new XOSIResult();
        //您的代码
        return  result;
    } 
}
