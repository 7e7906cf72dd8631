/*
 * Evaluates script text once through a throwaway ScriptCache, and exposes one shared cache for
 * callers that want to keep compiled scripts. Each text is registered and then evaluated under
 * fixed names obtained from decode calls, and the list form stores each result under its index
 * written as a string.
 */
package xos.script;

import xos.ConvertUtil;
import xos.lang.StringCollection;
import xos.lang.XHashBase;
import xos.lang.XHashtable;
import xos.lang.XOSErrorCode;
import xos.sql.db.SqlDBSchema;

public final class ScriptUtil
{
   /**
    * Shared by every caller of getCache, unlike the temporary caches built inside eval.
    */
   private static ScriptCache defaultCache = new ScriptCache(); 
   public  static Object eval(String script,XHashBase has)
   {
      ScriptCache cache = new ScriptCache();
      cache.registerScript(SqlDBSchema.decode(""), script, has);
      return cache.eval(XOSErrorCode.decode(""));
   }
   /**
    * Results are keyed "0", "1", … in list order, and one cache is reused for all texts; because
    * registerScript first removes the name, each text replaces the one before. A null list yields
    * an empty table.
    */
   public static XHashBase eval(StringCollection scripts,XHashBase has)
   {
      XHashBase result = new XHashtable();
      String script,strKey;
      Object scriptResult;
      if(scripts != null)
      {
         ScriptCache cache = new ScriptCache();
         for(int i = 0, n = scripts.size(); i < n; i++)
         {
            script = scripts.get(i);

            cache.registerScript(SqlDBSchema.decode(""), script, has);
            scriptResult = cache.eval(XOSErrorCode.decode(""));
            strKey = ConvertUtil.toString(i);
            result.put(strKey,scriptResult);
         }
      }
      return result;
   }
   public static Object eval(String script)
   {
      return eval(script,null);
   }
   public static ScriptCache getCache()
   {
      return defaultCache;
   }
   public static XHashBase eval(StringCollection scripts)
   {
      return eval(scripts,null);
   }

}
