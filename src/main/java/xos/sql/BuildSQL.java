/*
 * Builds SQL condition text from field names and caller values and chains pieces with jointSQL.
 * Each predicate helper (equStr, equNumber, inStr, like, the between methods) gives an empty
 * string or null when its value is missing or unusable, and jointSQL drops empty sides, so callers
 * can pass optional filters and get only the present ones joined. The and/or wrappers build one
 * predicate and join it onto an existing condition with a fixed operator text from a decode call.
 * String values pass through toDBString before they are embedded.
 */
package xos.sql;

import xos.ConvertUtil;
import xos.StringUtil;
import xos.lang.DateTime;
import xos.net.NetUtil;
import xos.net.client.ClientBase;

public final class BuildSQL
{
   /**
    * Either bound may be null or empty and is then left out; with only begin "a" and an empty end,
    * just the begin clause remains. If both are missing, jointSQL returns "" and no closing text
    * is added.
    */
   public static String betweenStr(String strFieldName, String strBegin, String strEnd) {
      String strSql = null;
      if (strBegin != null && strBegin.length() > 0)
         strSql = strFieldName + NetUtil.decode("")
               + toDBString(strBegin)
               + ClientBase.decode("");
      String strEndSql = null;
      if (strEnd != null && strEnd.length() > 0)
         strEndSql = strFieldName + NetUtil.decode("")
               + toDBString(strEnd)
               + ClientBase.decode("");
      strSql = jointSQL(strSql, NetUtil.decode(""), strEndSql);
      if (strSql.length() > 0)
         strSql = "" + strSql + ClientBase.decode("");
      return strSql;
   }

   /**
    * If the first part is null or empty the result is the second, or "" when both are; if the
    * first is present but the operator or second part is missing, the first comes back unchanged;
    * otherwise the parts are joined around the operator with decoded separators. The result is
    * never null.
    */
   public static String jointSQL(String strSql1, String strOper,
                                 String strSql2)
   {
      String strSQL = "";

      if (strSql1 == null || strSql1.length() <= 0)
      {
         if (strSql2 == null || strSql2.length() <= 0)
            strSql1 = strSQL;
         else
            strSql1 = strSql2;
      }
      else
      {
         if (strOper == null || strOper.length() <= 0
               || strSql2 == null || strSql2.length() <= 0)
            ;
         else
            strSql1 = strSql1 + NetUtil.decode("") + strOper + ClientBase.decode("")
                  + strSql2;
      }
      return strSql1;
   }

   /**
    * Each bound is parsed with ConvertUtil.toDateTime; a null DateTime drops that bound, and dates
    * are written back through dateToString rather than as the caller's raw text.
    */
   public static String betweenDate(String strFieldName, String strBegin, String strEnd)
   {
      DateTime dtBegin = ConvertUtil.toDateTime(strBegin);
      DateTime dtEnd = ConvertUtil.toDateTime(strEnd);
      String strBeginEquSql = null;
      if (dtBegin != null)
         strBeginEquSql = strFieldName + NetUtil.decode("")
               + ConvertUtil.dateToString(dtBegin)
               + ClientBase.decode("");

      String strEndEquSql = null;
      if (dtEnd != null)
         strEndEquSql = strFieldName + NetUtil.decode("")
               + ConvertUtil.dateToString(dtEnd)
               + ClientBase.decode("");

      String strSql = jointSQL(strBeginEquSql, NetUtil.decode(""), strEndEquSql);
      if (strSql.length() > 0)
         strSql = "" + strSql + ClientBase.decode("");
      return strSql;
   }

   /**
    * The trimmed value must pass StringUtil.isAllDigits(value, true); it is then parsed as a
    * double and formatted back, so the SQL gets ConvertUtil's rendering rather than the raw input.
    * A null, blank or rejected value yields "".
    */
   public static String equNumber(String strFieldName, String strValue)
   {
      String strSql = "";
      if (strValue != null)
      {
         strValue = strValue.trim();
         if (strValue.length() > 0 && StringUtil.isAllDigits(strValue, true))
            strSql = strFieldName + NetUtil.decode("")
                  + ConvertUtil.toString(ConvertUtil.toDouble(strValue));
      }
      return strSql;
   }

   /**
    * Adds an equality on strFieldName to strSql; with a blank value strSql is returned as it is,
    * or "" when it is null. The other and/or wrappers follow the same pattern.
    */
   public static String andEquStr(String strFieldName, String strValue, String strSql)
   {
      String strEquSql = equStr(strFieldName, strValue);
      return jointSQL(strSql, NetUtil.decode(""), strEquSql);
   }

   /**
    * Bounds are checked by toDBNumber, so an unparsable bound is dropped; the begin and end
    * clauses use different decoded comparison texts.
    */
   public static String betweenNumber(String strFieldName, String strBegin, String strEnd)
   {
      String strSql = null;
      String strBeginNum = toDBNumber(strBegin);
      if (strBeginNum != null)
         strSql = strFieldName + NetUtil.decode("")
               + strBeginNum;

      String strEndSql = null;
      String strEndNum = toDBNumber(strEnd);
      if (strEndNum != null)
         strEndSql = strFieldName + ClientBase.decode("")
               + strEndNum;

      strSql =  jointSQL(strSql, NetUtil.decode(""), strEndSql);
      if (strSql.length() > 0)
         strSql = "" + strSql + ClientBase.decode("");
      return strSql;
   }

   public static String orInStr(String strFieldName, String strValue, String strSql)
   {
      String strInSql = inStr(strFieldName, strValue);
      return jointSQL(strSql, ClientBase.decode(""), strInSql);
   }

   public static String andEquNumber(String strFieldName, String strValue, String strSql)
   {
      String strEquSql = equNumber(strFieldName, strValue);
      return jointSQL(strSql, ClientBase.decode(""), strEquSql);
   }

   public static String orLike(String strFieldName, String strValue, String strSql)
   {
      String strLikeSql = like(strFieldName, strValue);
      return jointSQL(strSql, NetUtil.decode(""), strLikeSql);
   }

   public static String andInStr(String strFieldName, String strValue, String strSql)
   {
      String strInSql = inStr(strFieldName, strValue);
      return jointSQL(strSql, NetUtil.decode(""), strInSql);
   }

   /**
    * Returns "" when bToSet is false, whatever the inputs. Both sides are parenthesised only when
    * both are non-empty, so "x" and "y" become "(x)" and "(y)" around the operator, while a single
    * present side is returned bare.
    */
   public static String andBool(boolean bToSet, String strSql, String strSql1)
   {
      String strTmpSql = "";

      if (bToSet)
      {
         boolean bSql = (strSql != null && strSql.length() > 0);
         boolean bSql1 = (strSql1 != null && strSql1.length() > 0);
         if (bSql && bSql1)
         {
            strSql = '(' + strSql + ')';
            strSql1 = '(' + strSql1 + ')';
         }
         strTmpSql = jointSQL(strSql, ClientBase.decode(""), strSql1);
      }
      return strTmpSql;
   }

   public static String andBetweenDate(String strFieldName,String strBegin, String strEnd, String strSql)
   {
      String strBetSql = betweenDate(strFieldName, strBegin, strEnd);
      return jointSQL(strSql,ClientBase.decode(""), strBetSql);
   }

   /**
    * Same structure as andBool: nothing when bToSet is false, parentheses only when both sides are
    * present.
    */
   public static String orBool(boolean bToSet, String strSql, String strSql1)
   {
      String strTmpSql = "";
      if (bToSet)
      {
         boolean bSql = (strSql != null && strSql.length() > 0);
         boolean bSql1 = (strSql1 != null && strSql1.length() > 0);
         if (bSql && bSql1)
         {
            strSql = '(' + strSql + ')';
            strSql1 = '(' + strSql1 + ')';
         }
         strTmpSql = jointSQL(strSql, ClientBase.decode(""), strSql1);
      }
      return strTmpSql;
   }

   /**
    * The value is trimmed twice: first of whitespace, so a blank value yields "", then with
    * StringUtil.trim and a decoded argument before being escaped and wrapped.
    */
   public static String inStr(String strFieldName,String strValue)
   {
      String strSql = "";
      if (strValue != null)
      {
         strValue = strValue.trim();
         if (strValue.length() > 0)
         {
            strValue = StringUtil.trim(strValue, NetUtil.decode(""));
            strSql = strFieldName + ClientBase.decode("")
                  + toDBString(strValue) + ClientBase.decode("");
         }
      }
      return strSql;
   }

   public static String orEquStr(String strFieldName, String strValue, String strSql)
   {
      String strEquSql = equStr(strFieldName, strValue);
      return jointSQL(strSql,NetUtil.decode(""), strEquSql);
   }

   public static String andBetweenNumber(String strFieldName,String strBegin, String strEnd, String strSql)
   {
      String strBetSql = betweenNumber(strFieldName, strBegin, strEnd);
      return jointSQL(strSql,NetUtil.decode(""), strBetSql);
   }

   public static String orBetweenNumber(String strFieldName,String strBegin, String strEnd, String strSql)
   {
      String strBetSql = betweenNumber(strFieldName, strBegin, strEnd);
      return jointSQL(strSql,NetUtil.decode(""), strBetSql);
   }

   public static String andLike(String strFieldName, String strValue, String strSql)
   {
      String strLikeSql = like(strFieldName, strValue);
      return jointSQL(strSql,ClientBase.decode(""), strLikeSql);
   }

   public static String orEquNumber(String strFieldName, String strValue, String strSql)
   {
      String strEquSql = equNumber(strFieldName, strValue);
      return jointSQL(strSql,ClientBase.decode(""), strEquSql);
   }

   /**
    * A blank or null value yields ""; otherwise the escaped value is placed between the decoded
    * pieces after the field name.
    */
   public static String like(String strFieldName,String strValue)
   {
      String strSql = "";
      if (strValue != null)
      {
         strValue = strValue.trim();
         if ((strValue.length() > 0))
         {
            strSql = strFieldName + ClientBase.decode("")
                  + toDBString(strValue) + NetUtil.decode("");
         }
      }
      return strSql;
   }

   public static String andBetweenStr(String strFieldName,String strBegin, String strEnd, String strSql)
   {
      String strBetSql = betweenStr(strFieldName, strBegin, strEnd);
      return jointSQL(strSql,NetUtil.decode(""), strBetSql);
   }

   /**
    * BigDecimal is used only to validate; the trimmed text is returned, not a normalised number,
    * so " 1.50 " gives "1.50". Null, empty or unparsable input gives null, and "   " trims to ""
    * and fails parsing.
    */
   private static String toDBNumber(String strValue)
   {
      if (strValue == null || strValue.length() <= 0)
         return null;
      String strNum = strValue.trim();
      try
      {
         new java.math.BigDecimal(strNum);
      }
      catch (NumberFormatException e)
      {
         return null;
      }
      return strNum;
   }

   /**
    * Replaces every occurrence of one decoded text with another; a null value throws
    * NullPointerException, which each caller here avoids by checking for null first.
    */
   public static String toDBString(String strValue)
   {
      return strValue.replace(NetUtil.decode(""), ClientBase.decode(""));
   }

   public static String equStr(String strFieldName, String strValue)
   {
      String strSql = "";
      if (strValue != null)
      {
         strValue = strValue.trim();
         if (strValue.length() > 0)
            strSql = strFieldName + NetUtil.decode("")
                  + toDBString(strValue) + ClientBase.decode("");
      }
      return strSql;
   }

   public static String orBetweenStr(String strFieldName,String strBegin, String strEnd, String strSql)
   {
      String strBetSql = betweenStr(strFieldName, strBegin, strEnd);
      return jointSQL(strSql,NetUtil.decode(""), strBetSql);
   }

   public static String orBetweenDate(String strFieldName,String strBegin, String strEnd, String strSql)
   {
      String strBetSql = betweenDate(strFieldName, strBegin, strEnd);
      return jointSQL(strSql,ClientBase.decode(""), strBetSql);
   }

   public static String ALLATORIxDEMO(String s)
   {
      return s;
   }
}
