/*
 * Static string helpers that fill brace placeholders from an array or a hash, expand or rewrite
 * macros between caller-chosen markers, scan for double quotes while honoring backslash escapes,
 * and pad, trim, cut, encode and test strings. The class holds only static methods and keeps no
 * shared state. The lenient substr does the cutting for the placeholder, macro and code-block
 * scanners, and findBeginQuot and findEndQuot feed both findOutQuot and removeSpaceChar. Several
 * defaults (markers, charsets, suffixes) come from RWHashtable.ALLATORIxDEMO and
 * XOSException.ALLATORIxDEMO calls rather than literals.
 */
package xos;

import java.net.URLDecoder;
import java.net.URLEncoder;

import xos.json.JsonValue;
import xos.lang.XHashBase;
import xos.lang.XListHash;
import xos.lang.XOSException;
import xos.thread.RWHashtable;

public final class StringUtil 
{
  /**
   * Scans the format one char at a time. A '{' followed later by a '}' is a placeholder, and its
   * content is converted with ConvertUtil.toInt and used as an index into objArr. A placeholder
   * whose index is out of range or whose element is null produces nothing, and a '{' with no later
   * '}' is copied as is. Example: "a{1}b" with ["x","y"] finds '{' at 1 and '}' at 3 with content
   * "1", so "y" is appended and the result is "ayb".
   */
  public static String formatByArr(String strFmt,Object[] objArr)
  {
    String xSrc = strFmt;
    String xDes = "";
    int xSignA = '{';
    int xSignB = '}';
    int ls = xSrc.length();
    
    int nStart = 0;
    while(nStart < ls) 
    {
      char ch = xSrc.charAt(nStart);
      boolean bReplace = false;
      if (ch == xSignA)
      {
    	// The first '}' after the brace closes the placeholder, so "{a{0}}" takes "a{0" as its
    	// content and copies the last '}' as plain text.
    	int idx = xSrc.indexOf(xSignB, nStart);
    	if (idx > 0) 
    	{
          String strValue = StringUtil.substr(xSrc, nStart + 1, idx - nStart - 1);
          strValue = strValue.trim();
    	  // The content is trimmed and then stripped of leading repeats of the
    	  // RWHashtable.ALLATORIxDEMO string before conversion. An empty result is replaced by the
    	  // XOSException.ALLATORIxDEMO string.
    	  strValue = StringUtil.trimStart(strValue,RWHashtable.ALLATORIxDEMO(""));
    	  if (strValue.length() == 0) strValue = XOSException.ALLATORIxDEMO("");
    	  int nIndex = ConvertUtil.toInt(strValue);
    	  if (nIndex >= 0 && nIndex < objArr.length) 
    	  {
    		Object obj = objArr[nIndex];
    		if (obj != null) 
    		{
    		  if (obj.getClass() == String.class) 
    		  {
        		xDes += (String)obj;
    		  } else 
    		  {
          		xDes += obj.toString();
    		  }
    		}
    	  }
          // Setting nStart to the '}' position lets the shared increment below step past the
          // placeholder.
          nStart = idx;
          bReplace = true;
    	}
      }
      if(!bReplace) xDes += ch;
      nStart += 1;
    }
    return xDes;
  }
  
  /**
   * Varargs front for formatByArr. objArr is read only once a placeholder is reached.
   */
  public static String format(String strFmt,Object ...objArr)
  {
	 return StringUtil.formatByArr(strFmt, objArr); 
  }
  
  
  /**
   * Uses the same brace scan as formatByArr, but the raw text between the braces, untrimmed, is
   * the key passed to strValHas.getValueNoCase with "" as the default, and whatever that returns
   * is appended. A null hash returns the format unchanged. Example: "Hi {name}!", where
   * getValueNoCase("name","") yields "Ann", gives "Hi Ann!".
   */
  public static String formatByHas(String strFmt,XHashBase strValHas) 
  {
    if (strValHas == null) return strFmt;
    String xDes = "";
    String xSrc = strFmt;
    char ch;
    int xSignA = '{';
    int xSignB = '}';
    int ls = xSrc.length();
    // replace 
    int nStart = 0;
    while (nStart < ls) {
      ch = xSrc.charAt(nStart);
      boolean bReplace = false;
      if (ch == xSignA) {
    	int idx = xSrc.indexOf(xSignB, nStart);
        if(idx > 0) {
          String wsName = StringUtil.substr(xSrc, nStart + 1, idx - nStart - 1);
          xDes += strValHas.getValueNoCase(wsName,"");
          nStart = idx;
          bReplace = true;
        }
      }
      if(!bReplace) xDes += ch;
      nStart += 1;
    }
    return xDes;
  }
  
  /**
   * Copies the text between macros as is and replaces each start-marker…end-marker span with the
   * String that macroHas holds under the name between the markers; a missing name gives "". The
   * end marker is searched from the start marker's own position. Once no start marker or no end
   * marker is left, the rest is appended unchanged. Example with "[" and "]": for "a[x]b" with
   * x→"1", the start is at 1 and the end at 3, "a" is copied, name "x" gives "1", then "b" is
   * copied, so the result is "a1b".
   */
  public static String parserMacroToValue(
	        String strSource,String strMacroStart,String strMacroEnd,XHashBase macroHas) 
  {
    StringBuilder builder = new StringBuilder();
    if (strSource != null && strSource.length() > 0) 
    {
      String strMacroName;
      int nEndLen = strMacroEnd.length();
      int nSignLen = strMacroStart.length();
      int nStart = 0;
      int nIndex = 0;
      while (nIndex >= 0) 
      {
        nIndex = strSource.indexOf(strMacroStart, nStart);
        if (nIndex >= 0) 
        {
          int nEndIndex = strSource.indexOf(strMacroEnd, nIndex);
          if (nEndIndex > 0) 
          {
        	builder.append(StringUtil.substr(strSource, nStart, nIndex-nStart));
        	nIndex += nSignLen;
            // The cast requires macroHas values to be Strings; any other type throws
            // ClassCastException.
            strMacroName = (String) macroHas.get(StringUtil.substr(strSource, nIndex, nEndIndex-nIndex));
            if(strMacroName==null) strMacroName = "";
            builder.append(strMacroName);
            // Scanning resumes after the end marker, so substituted values are never rescanned and
            // markers inside a value are not expanded.
            nStart = nEndIndex + nEndLen;
            continue;
          }
        }
        builder.append(StringUtil.substr(strSource, nStart));
        break;
      }
    }
    return builder.toString();
  }
  
  /**
   * Rewrites macro names instead of expanding them. A name found in macroHas is swapped for its
   * value and an unknown name is kept; either way the result is wrapped again in the same markers.
   * Example with "[" and "]": "[x][z]" with x→"y" gives "[y][z]".
   */
  public static String parserMacroToMacro(
	        String strSource,String strMacroStart,String strMacroEnd,XHashBase macroHas) 
  {
    StringBuilder builder = new StringBuilder();
    if (strSource != null && strSource.length() > 0) 
    {
      String strMacroName;
      int nEndLen = strMacroEnd.length();
      int nSignLen = strMacroStart.length();
      int nStart = 0;
      int nIndex = 0;
      while (nIndex >= 0) 
      {
        nIndex = strSource.indexOf(strMacroStart, nStart);
        if (nIndex >= 0) 
        {
          int nEndIndex = strSource.indexOf(strMacroEnd, nIndex);
          if (nEndIndex > 0) 
          {
        	builder.append(StringUtil.substr(strSource, nStart, nIndex-nStart));
        	nIndex += nSignLen;
            strMacroName = StringUtil.substr(strSource, nIndex, nEndIndex-nIndex);
            String curValue = (String) macroHas.get(strMacroName);
            if(curValue != null) strMacroName = curValue;
            // An empty name, or an empty mapped value, is dropped together with its markers, so
            // "[]" with no mapping for "" disappears from the output.
            if(strMacroName.length() > 0) 
            {
              strMacroName = strMacroStart + strMacroName + strMacroEnd;
            }
            builder.append(strMacroName);
            nStart = nEndIndex + nEndLen;
            continue;
          }
        }
        builder.append(StringUtil.substr(strSource, nStart));
        break;
      }
    }
    return builder.toString();
  }
  
  /**
   * JsonValue variant of macro expansion. Each name is resolved through getAttrValue with "" as
   * the default and then getValToString, and a null string becomes "". Scanning and copying work
   * as in the XHashBase overload.
   */
  public static String parserMacroToValue(
	        String strSource,String strMacroStart,String strMacroEnd,JsonValue macroHas) 
  {
    StringBuilder builder = new StringBuilder();
    if (strSource != null && strSource.length() > 0) 
    {
      String strMacroName;
      int nEndLen = strMacroEnd.length();
      int nSignLen = strMacroStart.length();
      int nStart = 0;
      int nIndex = 0;
      while (nIndex >= 0) 
      {
        nIndex = strSource.indexOf(strMacroStart, nStart);
        if (nIndex >= 0) 
        {
          int nEndIndex = strSource.indexOf(strMacroEnd, nIndex);
          if (nEndIndex > 0) 
          {
        	builder.append(StringUtil.substr(strSource, nStart, nIndex-nStart));
        	nIndex += nSignLen;
            strMacroName = StringUtil.substr(strSource, nIndex, nEndIndex-nIndex);
            strMacroName = macroHas.getAttrValue(strMacroName,"").getValToString();
            if(strMacroName==null) strMacroName = "";
            builder.append(strMacroName);
            nStart = nEndIndex + nEndLen;
            continue;
          }
        }
        builder.append(StringUtil.substr(strSource, nStart));
        break;
      }
    }
    return builder.toString();
  }
  
  
  /**
   * The two-argument overloads take their start marker from RWHashtable.ALLATORIxDEMO and their
   * end marker from XOSException.ALLATORIxDEMO. Other delimiters need the four-argument forms.
   */
  public static String parserMacroToValue(String strSource,XHashBase macroHas) 
  {
	  return StringUtil.parserMacroToValue(strSource, RWHashtable.ALLATORIxDEMO(""), XOSException.ALLATORIxDEMO(""), macroHas);
  }
  public static String parserMacroToMacro(String strSource,XHashBase macroHas) 
  {
    return StringUtil.parserMacroToMacro(strSource, RWHashtable.ALLATORIxDEMO(""), XOSException.ALLATORIxDEMO(""), macroHas);
  }
  public static String parserMacroToValue(String strSource,JsonValue macroHas) 
  {
    return StringUtil.parserMacroToValue(strSource, RWHashtable.ALLATORIxDEMO(""), XOSException.ALLATORIxDEMO(""), macroHas);
  }

 /**
  * Lenient substring. A negative start is raised to 0 with the count left as is, the count is cut
  * to what remains, and a count of zero or less returns "" instead of throwing. Example:
  * substr("abc",1,10) cuts the count to 2 and returns "bc"; substr("abc",5,1) gives a count of -2
  * and returns "". strSource must not be null.
  */
 public static String substr(String strSource,int nStart,int nCount) 
 {
    if (nStart < 0) nStart = 0;
    int ln = strSource.length();
    if (nStart + nCount > ln) nCount = ln - nStart;
	return nCount > 0 ? strSource.substring(nStart,nStart+nCount) : ""; 
 }
 /**
  * Returns everything from nStart on. A start past the end yields "" through the three-argument
  * form.
  */
 public static String substr(String strSource,int nStart) 
 {
    if (nStart < 0) nStart = 0;
    int nC = strSource.length() - nStart;
    return StringUtil.substr(strSource,nStart,nC); 
  }
  
  /**
   * Removes every start-code…end-code block from strSrc and records each block's inner text in
   * codeHash under the offset in the returned string where it was cut out, so the text can later
   * be put back at that spot. Example with "<%" and "%>": "ab<%x%>cd" returns "abcd" and stores
   * 2→"x". A start code with no end code is kept, along with everything after it.
   */
  public static String parseCodeSign(String strSrc,String strStartCode, String strEndCode,XListHash codeHash) 
  {
    String wsRet;
    if (strSrc != null && strSrc.length() > 0) 
    {
      StringBuilder builder = new StringBuilder(strSrc.length() + Math.max(strSrc.length(), 2048));
      int nEndCodeLen = strEndCode.length();
      int nStartCodeLen = strStartCode.length();
      int nStart = 0;
      int idx = 0;
      while (idx >= 0) 
      {
        idx = strSrc.indexOf(strStartCode, nStart);
        if (idx >= 0) 
        {
          // Unlike the macro scanners, this searches for the end code only after the start code,
          // so the two markers cannot overlap.
          int idxEnd = strSrc.indexOf(strEndCode, idx + nStartCodeLen);
          if (idxEnd > 0) 
          {
          	builder.append(StringUtil.substr(strSrc, nStart, idx-nStart));
          	idx += nStartCodeLen;
            String curCode = StringUtil.substr(strSrc, idx, idxEnd-idx);
            // Offsets come from the output built so far, so two adjacent blocks get the same key;
            // how repeated keys are kept is up to XListHash.put.
            int nIndex = builder.length();
            codeHash.put(nIndex, curCode);
            nStart = idxEnd + nEndCodeLen;
            continue;
          }
        }
        builder.append(StringUtil.substr(strSrc, nStart));
        break;
      }
      wsRet = builder.toString();
    } else 
    {
      wsRet = "";
    }
    return wsRet;
  }

  /**
   * Trims the input. If at least two chars remain and the text starts and ends with the two marker
   * strings, exactly one char is dropped from each end, whatever the markers' lengths. Null comes
   * back as null; shorter or unmarked input comes back trimmed.
   */
  public static String removeQuot(String strSrc) 
  {
	String wsRet = strSrc;
	if (strSrc != null) 
	{
	  wsRet = strSrc.trim();
	  if (wsRet.length() >= 2) 
	  {
		if (wsRet.startsWith(RWHashtable.ALLATORIxDEMO("")) && wsRet.endsWith(XOSException.ALLATORIxDEMO(""))) 
	    {
		  wsRet = wsRet.substring(1, wsRet.length()-1);
	    }
	  }
	}
    return wsRet;
  }

  public static String toJSString(String strSrc) 
  {
	return ConvertUtil.StringToJSString(strSrc);  
  }
  
  public static String transform(String wSrc) 
  {
	return ConvertUtil.StringToXMLString(wSrc);
  }

  /**
   * Unlike the two methods below, this takes its encoding name from the XOSException.ALLATORIxDEMO
   * call rather than a literal.
   */
  public static String getCurEncoding() 
  {
	return XOSException.ALLATORIxDEMO("");
  }

  public static String getCurResEncoding() 
  {
	return "UTF-8";
  }

  public static String getCurHttpEncoding() 
  {
	return "UTF-8";
  }

  /**
   * Encodes str to bytes with the old charset and decodes those bytes with the new one. Any
   * failure, such as an unknown charset name or a null str, returns the input unchanged.
   */
  public static String convertEncoding(String str,String strOldEncoding,String strNewEncoding) 
  {
    String wsRet = str;
    try 
    {
      wsRet = new String(str.getBytes(strOldEncoding),strNewEncoding);
    } catch (Exception ex) 
    {
    }
	return wsRet;
  }

  /**
   * Accepts an optional leading '+' or '-', and with bDecimal at most one '.'; every other char
   * must be an ASCII digit. Only the trimmed chars are checked, so "", "   ", "-" and, with
   * bDecimal, "." all return true, while null returns false. Example: "-12.5" with bDecimal is
   * true, and "1.2.3" fails at its second '.'.
   */
  public static boolean isAllDigits(String strSrc,boolean bDecimal) 
  {
    if (strSrc != null) 
    {
    	String src = strSrc.trim();
        int ln = src.length();
        boolean bHasPoint = false;
        for (int idxt = 0; idxt < ln; idxt++) 
        {
	      int n = src.charAt(idxt);
	      if (idxt == 0 && (n == '-' || n == '+'))
	      {
		    continue;
	      }
          if (bDecimal && n == '.') 
          {
        	if(bHasPoint) 
        	{
   		     return false;
        	}
        	bHasPoint = true;
        	continue;
          }
          if (n < '0' || n > '9') 
          {
    		 return false;
          }
        }
        return true;
    }
    return false;
  }

  /**
   * Removes CR, LF, tab and space outside double-quoted spans and copies each quoted span whole,
   * quotes included. findEndQuot finds the closing quote, so a backslash-escaped quote does not
   * end a span. Example: a b "c d" e becomes ab"c d"e. An unclosed quote copies the rest of the
   * input unchanged.
   */
  public static String removeSpaceChar(String strSrc) 
  {
	String wsRet = "";
	if(strSrc != null) 
	{
	  int ln = strSrc.length();
	  char c;
	  for(int idx=0;idx<ln;idx++) 
	  {
		c = strSrc.charAt(idx);
		boolean breakUp = false;
		switch (c) 
		{
		  case '\"':
			int nIndex = StringUtil.findEndQuot(strSrc,idx+1);
			if(nIndex == -1) 
			{
			  wsRet += strSrc.substring(idx);
			  breakUp = true;
			  // Setting idx to ln makes the loop end after the continue; this break leaves only
			  // the switch.
			  idx = ln;
			  break;
			}
			wsRet += strSrc.substring(idx, nIndex+1);
			breakUp = true;
			idx = nIndex;
			break;
		  case '\r':
		  case '\n':
		  case 9:
		  case 32:
			breakUp = true;
			break;
		}
		if(breakUp) 
		{
			continue;
		}
		wsRet += c;
	  }
	}
    return wsRet;
  }
  
  /**
   * Returns the first double quote at or after nStart that is not escaped. Each backslash toggles
   * hasZF, so an odd run of backslashes escapes the next char and an even run does not. Example:
   * in a\"b" from 0, the quote at 2 follows one backslash and is skipped, so 4 is returned. A
   * negative start counts as 0; null input, empty input or a start past the end gives -1.
   */
  public static int findEndQuot(String source, int nStart) 
  {
    int nIndex = -1;
    if (source != null) 
    {
      if (nStart < 0) nStart = 0;
      int ln = source.length();
      if (ln > 0 && nStart < ln) 
      {
        int idx = nStart;
        boolean hasZF = false;
        while (idx < ln) 
        {
          int n = source.charAt(idx);
          if (n == '\\') 
          {
            hasZF = !hasZF;
          } else if (n == '\"') 
          {
            if (!hasZF) 
            {
  		      nIndex = idx;
  		      break;
            }
        	hasZF = false;  
          } else 
          {
        	hasZF = false;  
          }
          idx += 1;
        }
      }
    }
    return nIndex;
  }

  /**
   * Finds the first key at or after nStart that does not begin inside a double-quoted span. It
   * looks for the key, and if a quote opens before it, jumps past that span's closing quote and
   * searches again. Example: source "a,b",c with key ",": the comma at 2 lies after the quote at
   * 0, the span closes at 4, and the next search from 5 finds 5 with no quote before it, so 5 is
   * returned.
   */
  public static int findOutQuot(String source, String key, int nStart) 
  {
    int nIndex = -1; 
    if (source != null && key != null) 
    {
      if (nStart < 0) nStart = 0;
      int nEndStart = nStart;
      int findStart = nEndStart;
      int s_ln = source.length();
      if (key.length() > 0 && nEndStart < s_ln) 
      {
        int nQuotBegin = StringUtil.findBeginQuot(source,findStart);
       
        // nEndStart here is either nStart or a closing quote plus one, so it is never -1 and the
        // loop ends only through its two breaks.
        while (nEndStart != -1) 
        {
          nIndex = source.indexOf(key,nEndStart);
          // A missing key gives nIndex -1, which any quote position exceeds, so -1 is returned. A
          // key found exactly at the quote is accepted.
          if(nQuotBegin == -1 || nQuotBegin >= nIndex) 
          {
    		//找到索引位置了
        	break;
          }
          int nQuotEnd = StringUtil.findEndQuot(source, nQuotBegin+1);
          if(nQuotEnd == -1) 
          {
        	//已经没有结束引号了，返回找到的索引
        	break;
          }
          //跳过该引号范围
          nEndStart = nQuotEnd + 1;
          //找下一个开始引号
          nQuotBegin = StringUtil.findBeginQuot(source,nEndStart);
        }
        return nIndex;
      }
    }
    return -1;
  }

  /**
   * Plain scan for the next double quote from nStart, with no escape handling. Returns -1 when no
   * quote follows, for null input, or for a start past the end.
   */
  public static int findBeginQuot(String source, int nStart) 
  {
    int nIndex = -1;
    if (source != null) 
    {
     if (nStart < 0) nStart = 0;
     int ln = source.length();
     if (nStart >= 0 && nStart < ln) 
     {
       int idx = nStart;
       while (idx < ln) 
       {
         int n = source.charAt(idx);
         if (n == '\"') 
         {
           nIndex = idx;
 	       break;
         }
         idx += 1;
       }
     }
    }
    return nIndex;
  }

  /**
   * Appends cFill until the length reaches nLen. Longer input comes back untruncated, and null
   * gives "". Example: padRight("ab",4,'.') gives "ab..".
   */
  public static String padRight(String strSrc, int nLen, char cFill) 
  {
    String wsRet = "";
    if (strSrc != null) 
    {
      int n = strSrc.length();
      int xn = nLen - n;
      String wsx = "";
      while (xn > 0) 
      {
        wsx += cFill;
        xn -= 1;
      }
      wsRet = strSrc + wsx;
    }
	return wsRet;
  }

  /**
   * Mirror of padRight that puts the fill in front, e.g. padLeft("7",3,'0') gives "007".
   */
  public static String padLeft(String strSrc, int nLen, char cFill) 
  {
    String wsRet = "";
    if (strSrc != null) 
    {
      int n = strSrc.length();
      int xn = nLen - n;
      String wsx = "";
      while (xn > 0) 
      {
        wsx += cFill;
        xn -= 1;
      }
      wsRet = wsx + strSrc;
    }
	return wsRet;
  }
  
  /**
   * Replaces the char at nIndex. Any index outside the string, negative included, appends cNewChar
   * instead, so setAt("abc",5,'x') gives "abcx". Null gives "".
   */
  public static String setAt(String strSrc, int nIndex, char cNewChar) 
  {
   String wsRet = "";
   if (strSrc != null) 
   {
     if (nIndex >= 0 && nIndex < strSrc.length()) 
     {
  	   wsRet = strSrc.substring(0, nIndex) + cNewChar + strSrc.substring(nIndex + 1);
     } else 
     {
       wsRet = strSrc + cNewChar;
     }
   }
   return wsRet;
  }

  /**
   * Inserts strInsert before position nIndex. An index equal to the length, or any out-of-range
   * index, appends it instead, so insert("abc",3,"X") and insert("abc",-1,"X") both give "abcX". A
   * null source gives "".
   */
  public static String insert(String strSrc, int nIndex, String strInsert) 
  {
   String wsRet = "";
   if (strSrc != null) 
   {
     if (nIndex >= 0 && nIndex < strSrc.length()) 
     {
  	   wsRet = strSrc.substring(0, nIndex) + strInsert + strSrc.substring(nIndex);
     } else 
     {
       wsRet = strSrc + strInsert;
     }
   }
   return wsRet;
  }

  /**
   * URL-decodes with the charset named by the RWHashtable.ALLATORIxDEMO call. Any exception,
   * including the IllegalArgumentException that URLDecoder throws on a malformed percent sequence,
   * is swallowed and the input is returned as is.
   */
  public static String decodeURL(String str) 
  {
	try
	{
	  str = URLDecoder.decode(str,RWHashtable.ALLATORIxDEMO(""));
	}catch(Exception ex) 
	{
	}
	return str;
  }
  
  /**
   * Works like the method above but with a caller-supplied charset; an unsupported name also
   * leaves the input unchanged.
   */
  public static String decodeURL(String str,String encoding) 
  {
	try
	{
	  str = URLDecoder.decode(str,encoding);
	}catch(Exception ex) 
	{
	}
	return str;
  }
  
  
  /**
   * URL-encodes with the charset named by the XOSException.ALLATORIxDEMO call. On any exception
   * the input is returned unchanged.
   */
  public static String encodeURL(String str) 
  {
	try
	{
	  str = URLEncoder.encode(str,XOSException.ALLATORIxDEMO(""));
	}catch(Exception ex) 
	{
	}
	return str;
  }
  
  public static String encodeURL(String str,String encoding) 
  {
	try
	{
	  str = URLEncoder.encode(str,encoding);
	}catch(Exception ex) 
	{
	}
	return str;
  }

  /**
   * Strips two marker strings from src, then rewrites key into a regular expression through a
   * fixed chain of replacements and wraps it in a prefix and suffix. String.matches then requires
   * the whole stripped src to match. A null src or key gives false, and a key that yields an
   * invalid pattern makes matches throw PatternSyntaxException.
   */
  public static boolean like(String src, String key) 
  {
	boolean wRet = false;
    if (src != null && key != null) 
    {
      String p1 = src.replace(RWHashtable.ALLATORIxDEMO(""),"");
      p1 = p1.replace(XOSException.ALLATORIxDEMO(""),"");
      
	  // The order of these replacements matters, since each later replace also rewrites any text
	  // that earlier ones inserted.
	  String wKey = key.replace(RWHashtable.ALLATORIxDEMO(""),XOSException.ALLATORIxDEMO(""));
	  wKey = wKey.replace(RWHashtable.ALLATORIxDEMO(""), XOSException.ALLATORIxDEMO(""));
	  wKey = wKey.replace(RWHashtable.ALLATORIxDEMO(""), XOSException.ALLATORIxDEMO(""));
	  wKey = wKey.replace(RWHashtable.ALLATORIxDEMO(""), XOSException.ALLATORIxDEMO(""));
	  wKey = wKey.replace(RWHashtable.ALLATORIxDEMO(""), XOSException.ALLATORIxDEMO(""));
	  wKey = wKey.replace(RWHashtable.ALLATORIxDEMO(""), XOSException.ALLATORIxDEMO(""));
	  wKey = wKey.replace(RWHashtable.ALLATORIxDEMO(""), XOSException.ALLATORIxDEMO(""));
	  wKey = wKey.replace(RWHashtable.ALLATORIxDEMO(""), XOSException.ALLATORIxDEMO(""));
	  wKey = wKey.replace(RWHashtable.ALLATORIxDEMO(""), XOSException.ALLATORIxDEMO(""));
	  
	  wKey = wKey.replace("", RWHashtable.ALLATORIxDEMO(""));
	  wKey = wKey.replace(XOSException.ALLATORIxDEMO(""), RWHashtable.ALLATORIxDEMO(""));
	  wKey = wKey.replace(XOSException.ALLATORIxDEMO(""), RWHashtable.ALLATORIxDEMO(""));
	  wKey = wKey.replace(XOSException.ALLATORIxDEMO(""), RWHashtable.ALLATORIxDEMO(""));
	  wKey = XOSException.ALLATORIxDEMO("") + wKey + RWHashtable.ALLATORIxDEMO("");
      wRet = p1.matches(wKey);
    }
    return wRet;
  }

  /**
   * Null and "" both count as empty; whitespace does not.
   */
  public static boolean isEmpty(String strVal) 
  {
    return (strVal == null || strVal.length() <= 0);
  }
  public static boolean isNotEmpty(String strVal) 
  {
    return (strVal != null && strVal.length() > 0);
  }
  
  /**
   * Cuts a string longer than nMaxLen to its first nMaxLen chars and appends the
   * XOSException.ALLATORIxDEMO suffix, so the result is longer than nMaxLen by the suffix length.
   * nMaxLen must not be negative, or substring throws. Null and short strings come back unchanged.
   */
  public static String toShort(String strVal, int nMaxLen) {
    String wsRet;
    if (strVal != null) {
      if (strVal.length() > nMaxLen) {
        wsRet = strVal.substring(0, nMaxLen) + XOSException.ALLATORIxDEMO("");
      } else {
    	wsRet = strVal;
      }
    } else {
      wsRet = strVal;
    }
    return wsRet;
  }

  /**
   * Appends strSrc nRepeatNum times, so a count of zero or less gives "". StringBuilder appends a
   * null strSrc as "null". Example: buildRepeatStr("ab",3) gives "ababab".
   */
  public static String buildRepeatStr(String strSrc, long nRepeatNum) 
  {
	StringBuilder buffer = new StringBuilder();
	int i = 0;
	while(i < nRepeatNum) 
	{
	  i++;
	  buffer.append(strSrc);
	}
	return buffer.toString();
  }
  
  /**
   * Strips whole repeats of trimChar from both ends; trimChar is matched as a string, not as a set
   * of chars.
   */
  public static String trim(String strSrc,String trimChar) 
  {
	String wsRet = strSrc; 
    wsRet = StringUtil.trimStart(wsRet,trimChar);
    wsRet = StringUtil.trimEnd(wsRet,trimChar);
   return wsRet;
  }

  /**
   * Skips each back-to-back copy of trimChar at the front, e.g. trimStart("ababx","ab") gives "x".
   * Null arguments or an empty trimChar return strSrc unchanged; the empty check also keeps the
   * loop from spinning on a zero step.
   */
  public static String trimStart(String strSrc,String trimChar) 
  {
	if (strSrc != null && trimChar != null)
	{
	  int nTrimLen = trimChar.length();
      if (nTrimLen > 0) 
      {
        int nIndex = 0;
        while (strSrc.startsWith(trimChar,nIndex)) 
        {
          nIndex = nIndex + nTrimLen;
        }
        if(nIndex > 0) 
        {
         strSrc = strSrc.substring(nIndex);
        }
      }
	}
    return strSrc;
  }
  
  
  /**
   * Walks backwards one trimChar length at a time while a copy sits there, remembering the lowest
   * match. startsWith returns false for a negative offset, which ends the walk at the front.
   * Example: trimEnd("xabab","ab") matches at 3 and then at 1, stops at -1, and returns "x".
   */
  public static String trimEnd(String strSrc,String trimChar) 
  {
	if (strSrc != null && trimChar != null)
	{
	  int nTrimLen = trimChar.length();
      if (nTrimLen > 0) 
      {
        int nIndex = strSrc.length() - nTrimLen;
        int nLastIndex = -1;
        while (strSrc.startsWith(trimChar,nIndex)) 
        {
          nLastIndex = nIndex;
          nIndex = nIndex - nTrimLen;
        }
        if(nLastIndex >= 0) 
        {
          strSrc = strSrc.substring(0,nLastIndex);
        }
      }
	}
    return strSrc;
  }

  /**
   * Replaces every occurrence of the RWHashtable.ALLATORIxDEMO string with the
   * XOSException.ALLATORIxDEMO string; null passes through.
   */
  public static String toDBString(String strSrc) 
  {
	if (strSrc != null) 
	{
	  strSrc = strSrc.replace(RWHashtable.ALLATORIxDEMO(""),XOSException.ALLATORIxDEMO(""));
	}
    return strSrc;
  }
}
