/*
 * Compiles named script texts with a javax.script engine and keeps the resulting CompiledScript
 * objects in an RWHashtable keyed by name, so they can later be run, turned into Java interfaces
 * or read for variables. registerScript must come first for a name; eval, getInterface and
 * getBinding look the name up and return null when nothing is stored. Each registration creates
 * its own engine, so variables placed into it belong to that one compiled script and stay readable
 * through its engine afterwards. Failures are printed and swallowed rather than thrown.
 */
package xos.script;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.script.Compilable;
import javax.script.CompiledScript;
import javax.script.Invocable;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineFactory;
import javax.script.ScriptEngineManager;

import xos.lang.StringCollection;
import xos.lang.XArrayList;
import xos.lang.XHashBase;
import xos.lang.XOSErrorCode;
import xos.thread.CacheHash;
import xos.thread.RWHashtable;

public class ScriptCache
{
   /**
    * Maps script name to CompiledScript; only scripts that compiled to a non-null result are
    * stored here.
    */
   private RWHashtable scripts = new RWHashtable();
   public ScriptCache()
   {
   }
   /**
    * The old entry is removed before anything else, so a null or empty text, or a failed compile,
    * leaves the name unregistered rather than keeping the previous script. Entries of has with a
    * null key are skipped; other keys are bound into the engine's scope by their toString value
    * before compiling, e.g. an Integer key 5 becomes the variable "5".
    */
   public void registerScript(String name, String scriptText, XHashBase has)
   {
      try
      {
         scripts.remove(name);
         if (scriptText != null && scriptText.length() > 0)
         {
            ScriptEngineManager engineManager = new ScriptEngineManager();
            // getEngineByName returns null when no engine matches; the exception raised on first
            // use of that null is caught below and the name stays unregistered.
            ScriptEngine engine = engineManager.getEngineByName(CacheHash.decode(""));
            if (has != null)
            {

               Iterator<Map.Entry<Object, Object>> it = has.entrySet().iterator();
               Object key;
               Object value;
               String strKey;
               while (it.hasNext())
               {
                  Map.Entry<Object, Object> e = it.next();
                  if ((key = e.getKey()) != null)
                  {
                     value = e.getValue();
                     strKey = key.toString();
                     engine.put(strKey,value);
                  }
               }
            }
           // The cast throws ClassCastException if the engine is not Compilable, which also ends
           // in the catch block.
           Compilable compilingEngine = (Compilable)engine;
           CompiledScript script = compilingEngine.compile(scriptText);
           if(script != null)
           {
              scripts.put(name, script);
           }
         }
      }
      catch (Exception x)
      {
         x.printStackTrace();
      }
   }
   /**
    * Runs the compiled script in its engine's default context and returns its value; null comes
    * back for an unknown name, a throwing script, or a script whose value is null, and these cases
    * cannot be told apart.
    */
   public Object eval(String name)
   {
      Object result = null;
      CompiledScript script = (CompiledScript)scripts.get(name);
      if(script != null)
      {
         try
         {
            result = script.eval();
         }
         catch (Exception x)
         {
            x.printStackTrace();
         }
      }
      return result;
   }
   /**
    * Asks the engine that compiled the script for an implementation of classOfT backed by that
    * engine; the result stays null when the name is unknown or any step throws.
    */
   public <T>T getInterface(String name,Class<T> classOfT)
   {
      Object result = null;
      CompiledScript script = (CompiledScript)scripts.get(name);
      if(script != null)
      {
         try
         {
            ScriptEngine engine = script.getEngine();
            Invocable invocableEngine = (Invocable)engine;
            result =  invocableEngine.getInterface(classOfT);
         }
         catch (Exception x)
         {
            x.printStackTrace();
         }
      }
      return (T)result;
   }
   public void clear()
   {
      this.scripts.clear();
   }
   /**
    * Copies the table's keys into a StringCollection through toString, in whatever order
    * RWHashtable.keys yields them.
    */
   public StringCollection keys()
   {
      XArrayList arr = this.scripts.keys();
      StringCollection result = new StringCollection();
      for(int i = 0; i < arr.size(); i++)
      {
         result.add(arr.get(i).toString());
      }
      return result;
   }
   public void registerScript(String name, String scriptText)
   {
      registerScript(name, scriptText, null);
   }
   public boolean contains(String name)
   {
      return this.scripts.containsKey(name);
   }
   /**
    * Reads variable id from the engine that compiled name, which holds the values bound at
    * registration plus any the script set while it ran.
    */
   public Object getBinding(String name,String id)
   {
      Object result = null;
      CompiledScript script = (CompiledScript)scripts.get(name);
      if(script != null)
      {
         try
         {
            ScriptEngine engine = script.getEngine();
            result = engine.get(id);
         }
         catch (Exception x)
         {
            x.printStackTrace();
         }
      }
      return result;
   }
   public void remove(Object key) 
   {
      this.scripts.remove(key);
   }
   public boolean isEmpty() 
   {
      return (0 == this.size());
   }
   public int size() 
   {
      return this.scripts.size();
   }
   /**
    * Writes a header line to standard output and then one formatted line per installed engine
    * factory.
    */
   public static void printScript()
   {
      List<ScriptEngineFactory> engines = new ScriptEngineManager().getEngineFactories();
      System.out.println(XOSErrorCode.decode(""));
      for (ScriptEngineFactory se : engines)
      {
         System.out.printf(CacheHash.decode("") ,se.getEngineName(), se.getEngineVersion(), se.getLanguageName(), se.getLanguageVersion(), se.getExtensions(), se.getMimeTypes(), se.getNames());
      }
   }
   /**
    * Builds a string of the same length by XORing characters from the end backward with
    * alternating masks; for length 3, index 2 uses 0x59, index 1 uses 0x1f and index 0 uses 0x59
    * again. Since XOR is its own inverse, applying it twice returns the input.
    */
   public static String decode(String src)
   {
      int i,n=src.length();
      char[] cArr=new char[n];
      for(i=n-1;i>=0;i--)
      {
         cArr[i]=(char)(src.charAt(i)^0x59);
      i--;
      if(i<0)
      break;
      cArr[i]=(char)(src.charAt(i)^0x1f);
      }
      return new String(cArr);
   }

   /**
    * Returns its argument unchanged, as do decodeString, decryptString and text below.
    */
   public static String ALLATORIxDEMO(String s)
   {
      return s;
   }

   public static String decodeString(String s)
   {
      return s;
   }

   public static String decryptString(String s)
   {
      return s;
   }

   public static String text(String s)
   {
      return s;
   }
}
