/*
 * Runs external commands through Runtime.exec. The four-argument-style execWaitEnd drains stderr
 * on a helper thread and stdout on the calling thread, waits for exit, then decodes both buffers
 * with the given charset and appends every error line before any output line. exec hands the
 * streams to two StreamPumper threads only when asked to wait. The shorter overloads use
 * StringUtil.getCurEncoding(). Every exec method returns true whenever no exception is thrown.
 */
package xos;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import xos.parse.FormulaItem;
import xos.script.ScriptCache;

/**
 * 命令行操作
 */
public final class ShellUtil 
{
  /**
   * 执行程序,并等待返回,返回程序的输出信息
   * @param strCommand 命令内容,可以是"cmd.exe /c createdb xx"
   * @param strOutBuild保存命令返回的信息,先错误输出后标准输出
   * @param strEncoding文字编码,GBK,UTF-8
   * @return 成功返回true
   */
  public static boolean execWaitEnd(String strCommand,StringBuilder strOutBuild,String strEncoding)throws IOException,InterruptedException
  {
    final Process pro = Runtime.getRuntime().exec(strCommand);
    // 两个输出同时读完,以免子进程写满管道而阻塞
    final ByteArrayOutputStream errBytes = new ByteArrayOutputStream();
    Thread errCopy = new Thread(() -> FileUtil.streamCopy(pro.getErrorStream(), errBytes));
    errCopy.start();
    ByteArrayOutputStream outBytes = new ByteArrayOutputStream();
    // Blocks until the child closes its standard output.
    FileUtil.streamCopy(pro.getInputStream(), outBytes);
    // Joining before reading errBytes ensures the helper thread has finished writing into it.
    errCopy.join();
    pro.waitFor();
    // Bytes are decoded only after the process ends; an unknown charset name throws
    // UnsupportedEncodingException here.
    InputStreamReader errReader = new InputStreamReader(new ByteArrayInputStream(errBytes.toByteArray()),strEncoding);
    InputStreamReader outReader = new InputStreamReader(new ByteArrayInputStream(outBytes.toByteArray()),strEncoding);
    BufferedReader errBuf = new BufferedReader(errReader);
    BufferedReader outBuf = new BufferedReader(outReader);
    String strInfo;
    // With a null builder the output is still drained, then dropped.
    if (strOutBuild != null)
    {
      while (true)
      {
        strInfo = errBuf.readLine();
        if (strInfo == null) break;
        // readLine strips line terminators, so each line is rebuilt between the two strings
        // returned by the decodeString calls.
        strOutBuild.append((new StringBuilder(FormulaItem.decodeString(""))).append(strInfo).append(ScriptCache.decodeString("")).toString());
      }
      while (true)
      {
        strInfo = outBuf.readLine();
        if (strInfo == null) break;
        strOutBuild.append((new StringBuilder(FormulaItem.decodeString(""))).append(strInfo).append(ScriptCache.decodeString("")).toString());
      }
    }
    return true;
  }

  /**
   * 执行程序,可选等待返回
   * @param strCommand 命令内容,可以是"cmd.exe /c createdb xx"
   * @param bWaitEnd true等待命令结束后返回
   * @param strEncoding文字编码,GBK,UTF-8
   * @return 成功返回true
   */
  public static boolean exec(String strCommand,boolean bWaitEnd,String strEncoding)throws IOException,InterruptedException
  {
    Process proc = Runtime.getRuntime().exec(strCommand);
    // When not waiting, no thread reads the child's streams here.
    if (bWaitEnd)
    {
      StreamPumper errorPumper = new StreamPumper(proc.getErrorStream(),FormulaItem.decodeString(""),strEncoding);
      StreamPumper outputPumper = new StreamPumper(proc.getInputStream(),ScriptCache.decodeString(""),strEncoding);
      errorPumper.start();
      outputPumper.start();
      // The pumper threads are not joined, so they may still be running when this returns.
      proc.waitFor();
    }
    return true;
  }

  /**
   * 执行程序,并等待返回,保存输出信息
   * @param strCommand 命令内容,可以是"cmd.exe /c createdb xx"
   * @param strOutBuild保存命令返回的信息
   * @return 成功返回true
   */
  public static boolean execWaitEnd(String strCommand,StringBuilder strOutBuild)throws IOException,InterruptedException
  {
    return ShellUtil.execWaitEnd(strCommand,strOutBuild,StringUtil.getCurEncoding());
  }

  /**
   * 执行程序,可选等待返回
   * @param strCommand 命令内容,可以是"cmd.exe /c createdb xx"
   * @param bWaitEnd true等待命令结束后返回
   * @return 成功返回true
   */
  public static boolean exec(String strCommand,boolean bWaitEnd)throws IOException,InterruptedException
  {
    return ShellUtil.exec(strCommand,bWaitEnd,StringUtil.getCurEncoding());
  }

    // 字符串还原,从末尾起奇偶位分别异或
    public static String decodeString(String s) {
        int len = s.length();
        char[] chars = new char[len];
        // Walks from the last index back in steps of two: length 3 gives index 2 XOR 42, index 1
        // XOR 119, index 0 XOR 42, then breaks; an empty string yields an empty string.
        for (int i = len-1; i >= 0; i-=2) {
            chars[i] = (char) (s.charAt(i) ^ 42);
            if (i-1 < 0) break;
            chars[i-1] = (char)(s.charAt(i-1)^119);
        }
        return new String(chars);
    }

  /**
   * Returns its argument unchanged.
   */
  public static String ALLATORIxDEMO(String s)
  {
    return s;
  }

  /**
   * Returns its argument unchanged.
   */
  public static String decode(String s)
  {
    return s;
  }
}
