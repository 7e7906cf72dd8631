/*
 * Runs queued non-query SQL statements on a background thread over one database connection,
 * batching them into larger text. appendSQL pushes onto a thread-shared RWArray and starts a
 * worker when none is running; run opens a SqlDB for the DSN, pops statements until the queue is
 * empty or a stop is requested, and executes the accumulated text whenever it passes 3000
 * characters and once more at the end. When the queue drains the worker exits and clears running,
 * so a later append starts a new thread.
 */
package xos.sql;

import xos.JsonUtil;
import xos.StringUtil;
import xos.db.DB_DSN;
import xos.lang.XOSErrorCode;
import xos.sql.db.SqlDB;
import xos.thread.RWArray;

public class NonQueryBatchService implements Runnable
{
   private DB_DSN dsn = new DB_DSN();
   private boolean printSQL = false;
   private Thread worker = null;
   /**
    * running and stopRequested are written and read by both the caller thread and the worker
    * thread.
    */
   private volatile boolean  running = false;
   private volatile boolean  stopRequested = false;
   private RWArray queue = new RWArray();
   public NonQueryBatchService(DB_DSN dsn)
   {
      this.dsn.init(dsn);
   }
   public NonQueryBatchService(String server,String database, String user,String password,String options)
   {
      this.dsn.init(server,database,user,password,options);
   }
   public NonQueryBatchService(String server)
   {
      this.dsn.init(server);
   }
   /**
    * Acts only while running: it sets stopRequested and joins the worker, so it blocks until run
    * leaves its loop and executes its remaining batch. Statements not yet popped stay in the
    * queue.
    */
   public void stop()
   {
      boolean hasRunning = isRun();
      try
      {
         if(hasRunning)
         {
            if(worker != null)
            {
               try
               {
                  stopRequested = true;
                  worker.join();
               }
               catch(Exception e)
               {
                  e.printStackTrace();
               }
            }
            worker = null;
            running = false;
         }
      }
      catch(Exception e)
      {
         e.printStackTrace();
      }
   }
   @Override
   public void run()
   {
      SqlDB sqlDB = SqlDB.getSqlDB(this.dsn);
      sqlDB.setEnablePrintSQL(printSQL);
      // If the connection cannot be opened, nothing is popped and the queued statements remain;
      // running is still cleared.
      if (sqlDB.open())
      {
         StringBuilder sb = new StringBuilder();
         String strSql;
         Object obj = queue.popFront();
         while(obj != null)
         {
            try
            {
               strSql = (String)obj;
               strSql = strSql.trim(); 
               // Each trimmed statement gets the decoded suffix unless it already ends with the
               // text checked here, before it is added to the batch.
               if(!strSql.endsWith(JsonUtil.decode("")))
               {
                  strSql = strSql + XOSErrorCode.decode("");
               }
               sb.append(strSql);
               flushIfLarge(sqlDB, sb);
            } 
            catch (Exception e)
            {
               e.printStackTrace();
            }
            //主要做出合理的退出
            if(isStopEvent())
            {
               break;
            }
            obj = this.queue.popFront();
         }
         // Executes whatever is left, including after a stop request, before closing the
         // connection.
         if (sb.length() > 0)
         {
            sqlDB.executeNonQuery(sb.toString());
         }
         sqlDB.close();
      }
      running = false;
   }
   public void appendSQL(String strSQL)
   {
      if(!StringUtil.isEmpty(strSQL))
      {
         queue.pushBack(strSQL);
      }
      // A worker is started even for an empty value when none is running; it finds the queue empty
      // and exits at once.
      if(!isRun())
      {
         running = true;
         stopRequested = false;
         worker = new Thread(this);
         worker.start();
      }
   }
   public boolean isRun()
   {
      return running;
   }
   public boolean isStopEvent()
   {
      return stopRequested;
   }
   /**
    * A batch runs only after it exceeds 3000 characters, so it can grow past that: at 2990
    * characters, a 20-character statement makes 3010, which triggers execution and resets the
    * buffer.
    */
   void flushIfLarge(SqlDB sqlDB,StringBuilder sb)
   {
      if (sb.length() > 3000)
      {
         sqlDB.executeNonQuery(sb.toString());
         sb.setLength(0);
      }
   }

   @Override
   protected void finalize()
   {
      this.stop();
   }
   public void setEnablePrintSQL(boolean bVal)
   {
      this.printSQL = bVal;
   }
   /**
    * Same scheme as ScriptCache.decode with masks 0x47 on the last character and 0x6c on the one
    * before, alternating toward the front.
    */
   public static String decode(String src)
   {
      int i,n=src.length();
      char[] cArr=new char[n];
      for(i=n-1;i>=0;i--)
      {
         cArr[i]=(char)(src.charAt(i)^0x47);
      i--;
      if(i<0)
      break;
      cArr[i]=(char)(src.charAt(i)^0x6c);
      }
      return new String(cArr);
   }

   /**
    * Returns its argument unchanged, as does getTagName.
    */
   public static String ALLATORIxDEMO(String s)
   {
      return s;
   }

   public static String getTagName(String s)
   {
      return s;
   }
}
