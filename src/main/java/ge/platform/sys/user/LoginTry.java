/*
 * Tracks one login attempt count, starting at zero, with its start time.
 */
package ge.platform.sys.user;

import xos.lang.DateTime;

class  LoginTry
{
    public int iTryCount=0;
    public DateTime dtTry=null;    
      
    public LoginTry()
    {
        this.iTryCount=0;
        this.dtTry = DateTime.now();
    }  
}
