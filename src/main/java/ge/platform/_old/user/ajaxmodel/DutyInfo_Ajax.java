/*
 * Ajax module for a duty table, built on BaseAjax: it supplies the table name, key column and
 * listing SQL, and adds hooks that run before a record is saved or deleted. Every SQL text is
 * assembled from decoded fragments joined with the table name, the key column, record values or a
 * caller's filter. GetDutyInfoControl lists rows, checkSave refuses a save when a count query
 * returns more than zero and otherwise stamps the current time, CheckDelete runs one batch keyed
 * by the record ID, and GetDutyInfoHash turns the table's rows into a key-to-value map.
 */
package ge.platform._old.user.ajaxmodel;

import ge.platform._old.ajaxmodel.BaseAjax;
import ge.platform._old.ajaxmodel.JRStruct;
import ge.platform.sys.sysinfo.SysInfoUtil;
import ge.platform.sys.user.action.UserAction;

import xos.ConvertUtil;
import xos.ajax.ExportClass;
import xos.ajax.ExportMethod;
import xos.json.JsonArray;
import xos.json.JsonValue;
import xos.lang.DateTime;
import xos.lang.XHashtable;
import xos.lang.XOSBResult;
import xos.sql.db.SqlDB;

@ExportClass(moduleID = "DutyInfo_Ajax", copyrightState = ExportClass.CopyrightStateRequirement.None)
public class DutyInfo_Ajax extends BaseAjax {
  /**
   * Requires a logged-in caller. bResult becomes true only when rows come back; an empty or null
   * data set leaves it false with oResult unset.
   */
  @ExportMethod(rightState = ExportMethod.RightStateRequirement.Login)
  public XOSBResult GetDutyInfoControl(String strWhere) {
    XOSBResult oResult = new XOSBResult();
    SqlDB sqlAcc = getSqlDB();
    String strSQL = SysInfoUtil.decode("") + getTableName()
            + UserAction.decode("");
    // Null and empty filters both give the unfiltered query.
    if (strWhere != null && strWhere.length() > 0) {
      strSQL += SysInfoUtil.decode("") + strWhere;
    }
    strSQL += UserAction.decode("");
    JsonValue jValue = sqlAcc.executeDataSet(strSQL,
            SysInfoUtil.decode(""));
    if (jValue != null && !jValue.isNull()) {
      // The data set is unwrapped by one named attribute before its value is read as an array.
      jValue = jValue.getAttrValue(UserAction.decode(""), null);
      if (jValue != null && !jValue.isNull()) {
        JsonArray arrRet = jValue.getValToArray();

        if (arrRet.size() > 0) {
          oResult.oResult = arrRet;
          oResult.bResult = true;
        }
      }
    }
    return oResult;
  }

  @Override
  public XOSBResult checkSave(SqlDB sqlAcc, JRStruct oRecord,
          XOSBResult oResult) {

    // Both values come from row 0 of their row sets, and a missing value becomes an empty string.
    String strDutyID = oRecord.getRow(
            SysInfoUtil.decode(""), 0).getString(getPrimaryKey(), "");
    String strDutyName = oRecord.getRow(
            UserAction.decode(""), 0).getString(
            SysInfoUtil.decode(""), "");
    // Forced true, so the count check below always runs.
    oResult.bResult = true;
    if (oResult.bResult) {
      // Any matching record rejects the save
      String strSql = UserAction.decode("")
              + getTableName() + SysInfoUtil.decode("")
              + SqlDB.toDBString(strDutyName) + UserAction.decode("")
              + getPrimaryKey() + SysInfoUtil.decode("")
              + SqlDB.toDBString(strDutyID) + UserAction.decode("");

      // The scalar is converted with 0 as the default, and 0 lets the save go ahead.
      int iCount = ConvertUtil.toInt(sqlAcc.executeScalar(strSql), 0);
      if (iCount > 0) {
        // A false flag here also skips the time stamping below.
        oResult.bResult = false;
        oResult.strError = "";

      }
    }
    // Fill columns
    if (oResult.bResult) {
      // New and existing records each get the current time, written to row 0 under their own
      // decoded column names.
      if (oRecord.isNew()) {
        oRecord.getRow(SysInfoUtil.decode(""), 0).set(
                UserAction.decode(""),
                ConvertUtil.dateTimeToString(DateTime.now()));
      } else {
        oRecord.getRow(SysInfoUtil.decode(""), 0).set(
                UserAction.decode(""),
                ConvertUtil.dateTimeToString(DateTime.now()));
      }
    }
    return oResult;
  }


  @Override
  public XOSBResult CheckDelete(SqlDB sqlAcc, String strRecordID,
          XOSBResult oResult) {

    // Deletion is always allowed. The same record ID is joined into each of the four fragments,
    // and a single executeNonQuery call runs the combined text.
    oResult.bResult = true;
    // The statement is executed, but its result does not affect oResult
    String strSQL = SysInfoUtil.decode("");
    strSQL += strRecordID + UserAction.decode("");
    strSQL +=
            SysInfoUtil.decode("")
            + strRecordID + UserAction.decode("");
    strSQL +=
            SysInfoUtil.decode("")
            + strRecordID + UserAction.decode("");
    strSQL +=
            SysInfoUtil.decode("")
            + strRecordID + UserAction.decode("");
    sqlAcc.executeNonQuery(strSQL);
    return oResult;
  }

  /**
   * A row with a missing key or value attribute contributes an empty string in its place.
   */
  public XHashtable GetDutyInfoHash(SqlDB sqlAcc) {
    XHashtable hashRet = new XHashtable();
    String strSQL = SysInfoUtil.decode("")
            + getTableName();
    JsonValue jValue = sqlAcc.executeDataSet(strSQL,
            UserAction.decode(""));

    if (jValue != null && jValue.isNull() == false) {
      jValue = jValue.getAttrValue(SysInfoUtil.decode(""), null);
      if (jValue != null && jValue.isNull() == false) {
        JsonArray arrRet = jValue.getValToArray();
        for (int nI = 0; nI < arrRet.size(); nI++) {
          JsonValue jInfo = arrRet.get(nI);
          String strKey = jInfo.getAttrValue(UserAction.decode(""), "").getValToString();
          String strValue = jInfo.getAttrValue(SysInfoUtil.decode(""), "").getValToString();
          hashRet.put(strKey, strValue);
        }
      }
    }
    return hashRet;
  }

  @Override
  public String getTableSQL(String strViewID) {
    String strSQL = SysInfoUtil.decode("")
            + getTableName();
    strSQL += UserAction.decode("");
    return strSQL;
  }

  @Override
  public String getTableName() {
    return SysInfoUtil.decode("");
  }

  @Override
  public String getPrimaryKey() {
    // checkSave reads this column from row 0 and joins it into its count query.
    return UserAction.decode("");
  }
}
