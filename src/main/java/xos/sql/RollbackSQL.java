/*
 * Rewrites a batch of SQL statements and emits the results in reverse order. The string entry
 * point splits the batch on a delimiter. The collection entry point walks it from last to first
 * and sends each statement, by its lower-case prefix, to a rewriter. Each rewriter cuts the
 * statement at markers found outside quoted literals by SqlUtil.findSQLSign, splits its item lists
 * with SqlUtil.sqlExpressionToStringColl, adjusts the items with the two suffix helpers and
 * rejoins them with ConvertUtil.toString. No state is kept between calls, and every marker and
 * separator string comes from an unscramble call at the point of use.
 */
package xos.sql;

import xos.ConvertUtil;
import xos.StringUtil;
import xos.lang.StringCollection;
import xos.lang.XOSErrorCode;
import xos.sql.db.SqlDBTableField;

public final class RollbackSQL
{
	/**
	 * The lower-case copy must line up character for character with strSQL, because positions
	 * found in it are used to cut the original. Both copies drop their first 7 characters. The
	 * statement is rewritten only when both markers are found past position 0 with the second
	 * after the first; otherwise the input is returned unchanged, and null input returns null.
	 */
	private static String rollbackInsertSQL(String strSQL, String strSQLLowerCase)
	{
		String strRetSQL;

		String strLowerCaseSQL;
		String strValueSQL, strInsertNameSQL, strInsertValueSQL;
		String strValuesSQL;
		StringCollection strCollName, strCollValue, strCollRetName, strCollRetValue;
		int nPos1, nPos2;

		if((strRetSQL=strSQL)!=null)
		{
			strValueSQL=strSQL.substring(7);
			strLowerCaseSQL=strSQLLowerCase.substring(7);
			nPos1=SqlUtil.findSQLSign(strLowerCaseSQL,SqlDBTableField.unscramble(""),0);
			nPos2=SqlUtil.findSQLSign(strLowerCaseSQL,XOSErrorCode.unscramble(""),0);
			if(nPos1>0 && nPos2>0 && nPos2>nPos1)
			{
				// Example: with nPos1=10 and nPos2=30, the name part is characters 0..9, the item
				// list is characters 15..29, and the values start at character 37, all relative to
				// the text after the first 7 characters.
				strInsertNameSQL=StringUtil.substr(strValueSQL,0,nPos1).trim();
				strValuesSQL=StringUtil.substr(strValueSQL,nPos1+5,nPos2-(nPos1+5));
				strInsertValueSQL=StringUtil.substr(strValueSQL,nPos2+7);
				strCollName=SqlUtil.sqlExpressionToStringColl(strValuesSQL,SqlDBTableField.unscramble(""));
				// Value items are split case-insensitively, while name items are split with exact
				// case.
				strCollValue=SqlUtil.sqlExpressionToStringColl(strInsertValueSQL,XOSErrorCode.unscramble(""),true);
				strCollRetName=RollbackSQL.stripTrailingSuffix5(strCollName);
				strCollRetValue=RollbackSQL.stripTrailingSuffix8(strCollValue);
				// the two clauses are written back in swapped order
				strRetSQL=(new StringBuilder()).append(SqlDBTableField.unscramble("")).append(strInsertNameSQL).append(XOSErrorCode.unscramble("")).append(ConvertUtil.toString(strCollRetValue,SqlDBTableField.unscramble(""))).append(XOSErrorCode.unscramble("")).append(ConvertUtil.toString(strCollRetName,SqlDBTableField.unscramble(""))).toString();
			}
		}
		return(strRetSQL);
	}

	/**
	 * Skips the first 12 characters and cuts at one marker. The text before the marker becomes the
	 * name part, and the items starting 5 characters past it are split, passed through
	 * stripTrailingSuffix5 and rejoined. If the marker is missing or found at position 0, the
	 * statement comes back unchanged.
	 */
	private static String rollbackDeleteSQL(String strSQL, String strSQLLowerCase)
	{
		String strRetSQL;

		String strRollbackName,strRollbackValue;
		StringCollection strNameCollection, strRetNameCollection;
		int nPos;

		if((strRetSQL=strSQL)!=null)
		{
			// Both parameters are reassigned here, so every later offset is relative to the text
			// after the first 12 characters.
			strSQL=strSQL.substring(12);
			strSQLLowerCase=strSQLLowerCase.substring(12);
			nPos=SqlUtil.findSQLSign(strSQLLowerCase,XOSErrorCode.unscramble(""),0);
			if(nPos>0)
			{
				strRollbackName=StringUtil.substr(strSQL,0,nPos).trim();
				strSQL=StringUtil.substr(strSQL,nPos+5);
				strNameCollection=SqlUtil.sqlExpressionToStringColl(strSQL,SqlDBTableField.unscramble(""));
				strRetNameCollection=RollbackSQL.stripTrailingSuffix5(strNameCollection);
				strRollbackValue=ConvertUtil.toString(strRetNameCollection,XOSErrorCode.unscramble(""));
				strRetSQL=(new StringBuilder()).append(XOSErrorCode.unscramble("")).append(strRollbackName).append(SqlDBTableField.unscramble("")).append(strRollbackValue).toString();
			}
		}
		return(strRetSQL);
	}

	/**
	 * Null or empty input yields "", and a statement with no matching prefix is returned as is.
	 * The prefixes are tested in order, so the first match wins. The lower-cased copy is passed
	 * along so the helpers can search case-insensitively while cutting the original text.
	 */
	private static String rollbackOneStatement(String strSQL)
	{
		String str;

		str="";
		if(StringUtil.isNotEmpty(strSQL))
		{
			// statement kind is recognized by its lower-case prefix
			str=strSQL.toLowerCase();
			if(str.startsWith(SqlDBTableField.unscramble("")))
			{
				str=RollbackSQL.rollbackDeleteSQL(strSQL,str);
			}
			else
				if(str.startsWith(XOSErrorCode.unscramble("")))
				{
					str=RollbackSQL.rollbackInsertSQL(strSQL,str);
				}
				else
					if(str.startsWith(SqlDBTableField.unscramble("")))
					{
						str=RollbackSQL.rollbackUpdateSQL(strSQL,str);
					}
					else
					{
						str=strSQL;
					}
		}
		return(str);
	}

	/**
	 * Works like rollbackDeleteSQL, except that the item list starts 7 characters past the marker,
	 * is split case-insensitively and is adjusted by stripTrailingSuffix8.
	 */
	private static String rollbackUpdateSQL(String strSQL, String strSQLLowerCase)
	{
		String strRetSQL;

		String strTmpSQL,strRollbackName,strRollbackValue;
		StringCollection strCollection;
		int nPos;

		if((strRetSQL=strSQL)!=null)
		{
			strSQL=strSQL.substring(12);
			strSQLLowerCase=strSQLLowerCase.substring(12);
			nPos=SqlUtil.findSQLSign(strSQLLowerCase,XOSErrorCode.unscramble(""),0);
			if(nPos>0)
			{
				strRollbackName=StringUtil.substr(strSQL,0,nPos).trim();
				strTmpSQL=StringUtil.substr(strSQL,nPos+7);
				strCollection=SqlUtil.sqlExpressionToStringColl(strTmpSQL,SqlDBTableField.unscramble(""),true);
				strCollection=RollbackSQL.stripTrailingSuffix8(strCollection);
				strRollbackValue=ConvertUtil.toString(strCollection,XOSErrorCode.unscramble(""));
				strRetSQL=(new StringBuilder()).append(XOSErrorCode.unscramble("")).append(strRollbackName).append(SqlDBTableField.unscramble("")).append(strRollbackValue).toString();
			}
		}
		return(strRetSQL);
	}

	/**
	 * Builds a new collection and leaves the input untouched. Each item is trimmed; when it ends
	 * with the marker, its last 5 characters are removed, the rest is trimmed and a replacement
	 * string is appended. For example, a 12-character item ending in the marker keeps its first 7
	 * characters.
	 */
	private static StringCollection stripTrailingSuffix5(StringCollection strColl)
	{
		StringCollection strCollection;

		String str;
		int i, nCount;

		strCollection=new StringCollection();
		nCount=strColl.size();
		for(i=0;i<nCount;i++)
		{
			str=strColl.get(i);
			str=str.trim();
			if(str.endsWith(XOSErrorCode.unscramble("")))
				str=(new StringBuilder(String.valueOf(str.substring(0,str.length()-5).trim()))).append(SqlDBTableField.unscramble("")).toString();
			strCollection.add(str);
		}
		return(strCollection);
	}

	/**
	 * Same as stripTrailingSuffix5, but removes the last 8 characters, so a 12-character matching
	 * item keeps its first 4 characters.
	 */
	private static StringCollection stripTrailingSuffix8(StringCollection strColl)
	{
		StringCollection strCollection;

		String str;
		int i, nCount;

		strCollection=new StringCollection();
		nCount=strColl.size();
		for(i=0;i<nCount;i++)
		{
			str=strColl.get(i);
			str=str.trim();
			if(str.endsWith(XOSErrorCode.unscramble("")))
				str=(new StringBuilder(String.valueOf(str.substring(0,str.length()-8).trim()))).append(SqlDBTableField.unscramble("")).toString();
			strCollection.add(str);
		}
		return(strCollection);
	}

	/**
	 * Null input gives an empty collection. Each item is trimmed before it is rewritten, and any
	 * result that is empty is dropped.
	 */
	public static StringCollection rollback(StringCollection strSQLColl)
	{
		StringCollection strSQLCollRollBack;

		int i;
		String str;

		strSQLCollRollBack=new StringCollection();
		if(strSQLColl!=null)
		{
			// statements are undone in reverse order
			for(i=strSQLColl.size()-1;i>=0;i--)
			{
				str=strSQLColl.get(i).trim();
				str=RollbackSQL.rollbackOneStatement(str);
				if(StringUtil.isNotEmpty(str))
				{
					strSQLCollRollBack.add(str);
				}
			}
		}
		return(strSQLCollRollBack);
	}

	/**
	 * Splitting goes through toSQLColl, so delimiters inside quoted literals do not break a
	 * statement apart.
	 */
	public static String rollback(String strSQL)
	{
		StringCollection strSQLColl,strSQLCollRet;
		String strRollbackSQL;

		strSQLColl=SqlUtil.toSQLColl(strSQL,SqlDBTableField.unscramble(""));
		strSQLCollRet=RollbackSQL.rollback(strSQLColl);
		strRollbackSQL=ConvertUtil.toString(strSQLCollRet,XOSErrorCode.unscramble(""));
		return(strRollbackSQL);
	}

	/**
	 * Works in pairs counted from the end, so the last character always uses 0x01 whatever the
	 * length. For example, with length 4, indexes 3 and 1 use 0x01 and indexes 2 and 0 use 0x0a.
	 * An empty string returns an empty string.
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
			chBuf[i--]=(char)(ch^0x01);
			if(i<0)
				break;
			ch=s.charAt(i--);
			chBuf[i+1]=(char)(ch^0x0a);
		}
		return(new String(chBuf));
	}

}
