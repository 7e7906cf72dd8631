/*
 * Runs as a thread that reads text lines from a stream in a given charset and echoes each one to
 * standard output after a prefix. It can also copy every line to a second stream.
 */
package xos;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;

import xos.json.JsonValueBase;

class StreamPumper
   extends Thread
{
   private InputStream input;
   private String prefix;
   private OutputStream output;
   private String encoding;

   @Override
   public void run()
   {
      try
      {
         // The copy stream is flushed once after the input ends and is never closed, so the caller
         // keeps ownership of it.
         PrintWriter writer = null;
         if (output != null)
            writer = new PrintWriter(output);

         InputStreamReader in = new InputStreamReader(input, encoding);
         BufferedReader reader = new BufferedReader(in);
         for (;;)
         {
            String str = reader.readLine();
            if (str == null)
               break;

            if (writer != null)
               writer.println(str);

            // Each echoed line is the prefix, then the string from JsonValueBase.decode, then the
            // line read.
            System.out.println(prefix + JsonValueBase.decode("") + str);
         }
         if (writer != null)
            writer.flush();
      }
      catch (IOException ex)
      {
         ex.printStackTrace();
      }
   }

   StreamPumper(
      InputStream input, String prefix, OutputStream output, String encoding)
   {
      this.input = input;
      this.prefix = prefix;
      this.output = output;
      this.encoding = encoding;
   }

   StreamPumper(
      InputStream input, String prefix, String encoding)
   {
      // Without an output stream, the lines are only echoed.
      this(input, prefix, null, encoding);
   }
}
