/*
 * Scanning helpers for SQL text that treat single-quoted literals, in which a doubled quote is an
 * escape, as opaque. findSQLEndQuot finds a literal's closing quote, findSQLSign finds a marker
 * outside literals, and findSQLEndBracket finds where a parenthesis count closes.
 * sqlExpressionToStringColl builds on these three to split text on a delimiter, skipping bracket
 * groups. parseInitSQL separately replaces marked constants with generated ids and can expand
 * session macros.
 */
package xos.sql;

import xos.ConvertUtil;
import xos.StringUtil;
import xos.Util;
import xos.lang.StringCollection;
import xos.lang.XHashBase;
import xos.lang.XHashtable;
import xos.lang.XListHash;
import xos.sql.db.SqlDBTable;

public final class SqlUtil
{
	/**
	 * Null or empty input returns "". Two parseCodeSign passes fill pList, whose keys are used as
	 * insertion offsets into strB and whose values are the marked text. Entries are processed from
	 * last to first, so when the offsets ascend, each insertion leaves the offsets still to be
	 * used where they were. Any exception ends a pass, and whatever strB holds at that point is
	 * kept.
	 */
	public static String parseInitSQL(String strInitSQL, XHashBase pSessionParamHash)
	{
		String strRetSQL;

		if((strRetSQL=strInitSQL)==null || !StringUtil.isNotEmpty(strInitSQL))
			return("");
		String str1,strConstName;
		StringCollection strCollSrc,strCollVal;
		StringBuilder strB=new StringBuilder();
		Integer nNum,nLen;
		XHashtable hashListSQLConstant=new XHashtable();
		XListHash pList;
		String strConstID;

		// first pass: replace each marked constant with a generated id, equal constants sharing one id
		pList=new XListHash();
		strB.append(StringUtil.parseCodeSign(strRetSQL,StringCollection.unscramble(""),SqlDBTable.unscramble(""),pList));
		if(pList.size()>0)
		{
			try
			{
				strCollVal=pList.keysToStrColl();
				strCollSrc=pList.valuesToStrColl();
				nLen=strCollSrc.size();
				for(nLen--;nLen>=0;nLen--)
				{
					nNum=ConvertUtil.toInt(strCollVal.get(nLen));
					str1=strCollSrc.get(nLen).trim();
					strConstName=StringUtil.trimStart(str1,StringCollection.unscramble(""));
					str1=Util.newGuid16StrID();
					// Constants with the same name share one id through hashListSQLConstant, while
					// an unnamed constant gets a fresh id every time.
					if(StringUtil.isNotEmpty(strConstName))
					{
						if(!StringUtil.isNotEmpty(strConstID=(String)hashListSQLConstant.get(strConstName)))
						{
							strConstID=str1;
							hashListSQLConstant.put(strConstName,strConstID);
						}
						strB.insert(nNum,strConstID);
					}
					else
					{
						strB.insert(nNum,str1);
					}
				}
			}
			catch(Exception ex)
			{
			}
			strRetSQL=strB.toString();
		}
		// second pass: replace references to those constants with their generated ids
		pList=new XListHash();
		strB=new StringBuilder();
		strB.append(StringUtil.parseCodeSign(strRetSQL,SqlDBTable.unscramble(""),StringCollection.unscramble(""),pList));
		if(pList.size()>0)
		{
			try
			{
				strCollVal=pList.keysToStrColl();
				strCollSrc=pList.valuesToStrColl();
				nLen=strCollSrc.size();
				for(nLen--;nLen>=0;nLen--)
				{
					nNum=ConvertUtil.toInt(strCollVal.get(nLen));
					str1=strCollSrc.get(nLen).trim();
					// References that do not match a known constant are reinserted as their
					// trimmed text.
					if(StringUtil.isNotEmpty(str1) && StringUtil.isNotEmpty(strConstID=(String)hashListSQLConstant.get(str1)))
					{
						str1=strConstID;
					}
					strB.insert(nNum,str1);
				}
			}
			catch(Exception ex)
			{
			}
			strRetSQL=strB.toString();
		}
		if(pSessionParamHash!=null)
		{
			strRetSQL=StringUtil.parserMacroToValue(strRetSQL,SqlDBTable.unscramble(""),StringCollection.unscramble(""),pSessionParamHash);
		}
		return(strRetSQL);
	}

	/**
	 * iPos is the first character after the opening quote, and a negative value is clamped to 0.
	 * Returns the index of the closing quote, or -1 if the literal never closes. Example: for
	 * a''b'c from 0, the pair at 1..2 is skipped and 4 is returned.
	 */
	public static int findSQLEndQuot(String sExp, int iPos)
	{
		int nRetPos, len;

		nRetPos=-1;
		if(sExp!=null)
		{
			if(iPos<0)
				iPos=0;
			if((len=sExp.length())>0 && iPos<len)
			{
				// a doubled quote is an escaped quote inside the literal
				while(iPos<len)
				{
					if(sExp.charAt(iPos)=='\'')
					{
						if(iPos+1<len && sExp.charAt(iPos+1)=='\'')
							iPos++;
						else
							break;
					}
					iPos++;
				}
				if(iPos<len)
					nRetPos=iPos;
			}
		}
		return(nRetPos);
	}

	/**
	 * Returns the first match at or after iPos that lies outside every literal, or -1. Example:
	 * x='a,b',c with sign "," first finds 4, sees the quote at 2, jumps past the literal ending at
	 * 6, and returns 7. An unterminated literal before a candidate makes the result -1.
	 */
	public static int findSQLSign(String sExp, String sSign, int iPos)
	{
		int len, nQuotPos, nEmPos;

		if(sExp!=null && sSign!=null)
		{
			if(iPos<0)
				iPos=0;
			if((len=sExp.length())>0 && iPos<len)
			{
				// matches inside quoted literals are skipped
				nEmPos=sExp.indexOf(sSign,iPos);
				while(nEmPos>=0)
				{
					nQuotPos=sExp.indexOf('\'',iPos);
					if(nQuotPos<0 || nQuotPos>=nEmPos)
						return(nEmPos);
					iPos=SqlUtil.findSQLEndQuot(sExp,nQuotPos+1);
					if(iPos<0)
					{
						nEmPos=-1;
					}
					else
					{
						iPos++;
						nEmPos=sExp.indexOf(sSign,iPos);
					}
				}
				return(nEmPos);
			}
		}
		return(-1);
	}

	/**
	 * Returns the first ')' at which the count of '(' seen since iPos drops to zero or below; a
	 * quote that never closes is scanned as an ordinary character. Example: a(b)c from 0 returns
	 * 3.
	 */
	public static int findSQLEndBracket(String sExp, int iPos)
	{
		int nRetPos, len, leftCount, i, ch;

		nRetPos=-1;
		if(sExp!=null)
		{
			if(iPos<0)
				iPos=0;
			if((len=sExp.length())>0 && iPos<len)
			{
				i=iPos;
				for(leftCount=0;iPos<len;i=iPos)
				{
					ch=sExp.charAt(i);
					if(ch=='\'')
					{
						if((i=SqlUtil.findSQLEndQuot(sExp,i+1))<0)
							i=iPos;
					}
					else
						if(ch=='(')
							leftCount++;
						else
							if(ch==')')
							{
								if((--leftCount)<=0)
								{
									nRetPos=i;
									break;
								}
							}
					iPos=i+1;
					i=iPos;
				}
			}
		}
		return(nRetPos);
	}

	/**
	 * Null or empty input, or a null sign, gives an empty collection, and an empty sign returns
	 * the whole trimmed expression as one item. Searches run on the case-folded copy, but pieces
	 * are cut untrimmed from the trimmed original.
	 */
	public static StringCollection sqlExpressionToStringColl(String sExpression, String sSign, boolean bIgnoreCase)
	{
		StringCollection strCollRet;

		if(sExpression==null || sExpression.length()<=0 || sSign==null)
		{
			strCollRet=new StringCollection();
			return(strCollRet);
		}
		String strRetSQL;
		strCollRet=new StringCollection();
		strRetSQL=sExpression.trim();
		String strCaseIgSQL,strCaseIgSign;
		int nPos,nStartPos,nSignLen,nBracketPos, indexOfSQL;
		if(sSign!=null && sSign.length()>0)
		{
			strCaseIgSQL=strRetSQL;
			strCaseIgSign=sSign;
			if(bIgnoreCase)
			{
				strCaseIgSQL=strRetSQL.toLowerCase();
				strCaseIgSign=strCaseIgSign.toLowerCase();
			}
			nStartPos=0;
			nSignLen=strCaseIgSign.length();
			nBracketPos=SqlUtil.findSQLSign(strCaseIgSQL,"",nStartPos);
			nPos=0;
			while(nStartPos>=0)
			{
				indexOfSQL=SqlUtil.findSQLSign(strCaseIgSQL,strCaseIgSign,nStartPos);
				// If no matching bracket is found, the rest of the text from nPos becomes the
				// final item.
				if(nBracketPos>=0 && nBracketPos<indexOfSQL)
				{
					// a bracketed part comes before the next delimiter: skip over it
					if((indexOfSQL=SqlUtil.findSQLEndBracket(strCaseIgSQL,nBracketPos+1))<0)
					{
						strCollRet.add(StringUtil.substr(strRetSQL,nPos));
						break;
					}
					nStartPos=indexOfSQL+1;
					nBracketPos=SqlUtil.findSQLSign(strCaseIgSQL,"",indexOfSQL+1);
				}
				else
				{
					if(indexOfSQL>=0)
					{
						// Example: with a 1-character delimiter found at 1 and nPos=0, character 0
						// is added and scanning resumes at 2. Text after the last delimiter is
						// added only if it is non-empty.
						indexOfSQL+=nSignLen;
						strCollRet.add(StringUtil.substr(strRetSQL,nPos,indexOfSQL-nPos-nSignLen));
					}
					else
					{
						if(nPos<strRetSQL.length())
							strCollRet.add(StringUtil.substr(strRetSQL,nPos));
					}
					nStartPos=indexOfSQL;
					nPos=indexOfSQL;
				}
			}
		}
		else
		{
			strCollRet.add(strRetSQL);
		}
		return(strCollRet);
	}

	public static StringCollection sqlExpressionToStringColl(String sExpression, String sSign)
	{
		return(SqlUtil.sqlExpressionToStringColl(sExpression,sSign,false));
	}

	public static StringCollection toSQLColl(String sSQL, String sSign)
	{
		return(SqlUtil.sqlExpressionToStringColl(sSQL,sSign));
	}

	/**
	 * Same pairing as RollbackSQL.unscramble: the last character uses the quote key, the one
	 * before it uses '\022', and so on toward index 0.
	 */
	public static String unscramble(String s)
	{
		int i, len;
		char[] chBuf;
		char ch;

		// characters are XOR-ed alternately with two keys, starting from the end
		i=(len=s.length())-1;
		chBuf=new char[len];
		while(i>=0)
		{
			ch=s.charAt(i);
			chBuf[i--]=(char)(ch^'\'');
			if(i<0)
				break;
			ch=s.charAt(i--);
			chBuf[i+1]=(char)(ch^'\022');
		}
		return(new String(chBuf));
	}

}
