/*
 * Serves department records to the client as an exported Ajax module: it loads one record with a
 * second result table, checks and saves edits, builds a nested department tree, and joins a
 * department's ancestor names into a full name. Saving runs OnSetRecord, then checkSave, then
 * JRStruct.save, then SaveOther, and stops at the first step that leaves bResult false. Tree
 * building starts in GetDeptInfoControl for the top level and recurses through fillChildren, which
 * issues one query per node. SQL text, table names and field names are built from helper calls
 * combined with getTableName and getPrimaryKey.
 */
package ge.platform._old.user.ajaxmodel;

import ge.platform._old.ajaxmodel.BaseAjax;
import ge.platform._old.ajaxmodel.JRStruct;
import ge.platform.metadata.form.PrintUtil;
import ge.platform.sys.sysinfo.SysInfoUtil;

import xos.ConvertUtil;
import xos.ajax.ExportClass;
import xos.ajax.ExportMethod;
import xos.json.JsonArray;
import xos.json.JsonValue;
import xos.lang.DateTime;
import xos.lang.StringCollection;
import xos.lang.XHashtable;
import xos.lang.XOSBResult;
import xos.sql.db.SqlDB;

@ExportClass(copyrightState = ExportClass.CopyrightStateRequirement.None, moduleID = "DeptInfo_Ajax")
public class DeptInfo_Ajax extends BaseAjax {

    @Override
    public XOSBResult OnGetRecord(String strRecordID) {
        // The result starts as a failure with an empty error, so a blank SQL string or a null data
        // set returns bResult false.
        XOSBResult rs = new XOSBResult();
        rs.bResult = false;
        rs.strError="";
        SqlDB sqlDB = this.getSqlDB();
        String strTableName = this.getTableName(); //获取设置的表名
        String strPrimaryKeyName = this.getPrimaryKey();
        // The record ID is escaped with toDBString here, before it reaches GetSQL, which pastes it
        // into the query as is.
        String strSqlData = this.GetSQL(SqlDB.toDBString(strRecordID));
        if (strSqlData.length() > 0) {
            JsonValue jqTable = sqlDB.executeDataSet(strSqlData, PrintUtil.ALLATORIxDEMO(""));
            if (jqTable != null) {
                JRStruct structTables = new JRStruct();
                // One query fills two tables: the first is keyed by this class's table name and
                // primary key, and the second takes its rows from a second attribute of the same
                // result.
                structTables.createTable(SysInfoUtil.ALLATORIxDEMO(""), strTableName, strPrimaryKeyName);
                structTables.setTableRows(PrintUtil.ALLATORIxDEMO(""), jqTable.getAttrValue(SysInfoUtil.ALLATORIxDEMO("")));
                structTables.createTable(PrintUtil.ALLATORIxDEMO(""), SysInfoUtil.ALLATORIxDEMO(""), PrintUtil.ALLATORIxDEMO(""));
                structTables.setTableRows(SysInfoUtil.ALLATORIxDEMO(""), jqTable.getAttrValue(PrintUtil.ALLATORIxDEMO("")));
                rs.bResult = true;
                rs.oResult = structTables;
                return rs;
            }
        }
        return rs;
    }

    @Override
    public XOSBResult checkSave(SqlDB sqlAcc, JRStruct oValue, XOSBResult rs) {
        // Both values come from row 0, so the caller must send at least one row in each of these
        // tables.
        String strKeyID = oValue.getRow(SysInfoUtil.ALLATORIxDEMO(""), 0).getString(this.getPrimaryKey(), "");
        String strCode = oValue.getRow(PrintUtil.ALLATORIxDEMO(""), 0).getString(SysInfoUtil.ALLATORIxDEMO(""), "");
        rs.bResult = true;
        if (rs.bResult) {//判断编码是否重复
            // The count query matches the same code on a row whose key differs from strKeyID, so a
            // record that still holds its own code is not counted as a duplicate.
            String strCheckSql = PrintUtil.ALLATORIxDEMO("") + this.getTableName() + SysInfoUtil.ALLATORIxDEMO("") + SqlDB.toDBString(strCode) +
                    PrintUtil.ALLATORIxDEMO("") + this.getPrimaryKey() + SysInfoUtil.ALLATORIxDEMO("") + SqlDB.toDBString(strKeyID) + PrintUtil.ALLATORIxDEMO("");
            if (ConvertUtil.toInt(sqlAcc.executeScalar(strCheckSql), 0) > 0) {
                rs.bResult = false;
                rs.strError = ("");
            }
        }
        if (rs.bResult) {//设置时间
            // Each branch stamps a field on the main row with the current time as text; which
            // field depends on whether the struct is new.
            if (oValue.isNew()) {
                oValue.getRow(SysInfoUtil.ALLATORIxDEMO(""), 0).set(PrintUtil.ALLATORIxDEMO(""), ConvertUtil.dateTimeToString(DateTime.now()));
            } else {
                oValue.getRow(SysInfoUtil.ALLATORIxDEMO(""), 0).set(PrintUtil.ALLATORIxDEMO(""), ConvertUtil.dateTimeToString(DateTime.now()));
            }
        }
        return rs;
    }

    //返回制定字段的记录集的SQL脚本
    public String GetSQL(String strRecordID) {
        // Only the connection type matters here: the dialect check reads the DSN of
        // SqlDB.getSqlDB(), not the instance's getSqlDB().
        SqlDB Db = SqlDB.getSqlDB();
        String strSqlData = PrintUtil.ALLATORIxDEMO("") + this.getTableSQL("") + SysInfoUtil.ALLATORIxDEMO("") + this.getPrimaryKey() + PrintUtil.ALLATORIxDEMO("") + strRecordID + SysInfoUtil.ALLATORIxDEMO("");

        // The record ID is appended a second time with dialect-specific text for two DBSign
        // values; any other database gets no extra clause.
        if (Db.getDSN().DBSign.equals(PrintUtil.ALLATORIxDEMO(""))) {
            strSqlData += SysInfoUtil.ALLATORIxDEMO("") + strRecordID + PrintUtil.ALLATORIxDEMO("");
        } else if (Db.getDSN().DBSign.equals(SysInfoUtil.ALLATORIxDEMO(""))) {
            strSqlData += PrintUtil.ALLATORIxDEMO("") + strRecordID + SysInfoUtil.ALLATORIxDEMO("");
        }
        return strSqlData;
    }

    @Override
    public XOSBResult SaveOther(SqlDB sqlAcc, JRStruct oValue, XOSBResult rs) {
        rs.bResult = true;
        JRStruct.Row oMainRow = oValue.getRow(PrintUtil.ALLATORIxDEMO(""), 0);
        // Each detail row drives one updateRecord call, which copies a value from the main row
        // into the row that matches that detail row's field; null rows are skipped.
        int rowcount = oValue.getRowsCount(SysInfoUtil.ALLATORIxDEMO(""));
        if (rowcount > 0) {
            for (int i = 0; i < rowcount; i++) {
                JRStruct.Row tmpRow = oValue.getRow(PrintUtil.ALLATORIxDEMO(""), i);
                if (tmpRow != null) {
                    JsonValue jData = new JsonValue();
                    XHashtable htWhere = new XHashtable();
                    htWhere.put(SysInfoUtil.ALLATORIxDEMO(""), tmpRow.getString(PrintUtil.ALLATORIxDEMO(""), ""));
                    jData.setAttrValue(SysInfoUtil.ALLATORIxDEMO(""), oMainRow.getString(PrintUtil.ALLATORIxDEMO(""), ""));
                    sqlAcc.updateRecord(SysInfoUtil.ALLATORIxDEMO(""), jData, htWhere);
                }
            }
        }
        return rs;
    }

    @ExportMethod(rightState = ExportMethod.RightStateRequirement.Login)
    public XOSBResult GetDeptInfoControl(String strWhere) {
        // This prefix is both the top-level query and the base that fillChildren adds its filters
        // to, so each tree level uses the same source.
        String strTableName = PrintUtil.ALLATORIxDEMO("") + this.getTableName() + SysInfoUtil.ALLATORIxDEMO("");
        XOSBResult oReslut = new XOSBResult();
        String strSql = strTableName + PrintUtil.ALLATORIxDEMO("");
        // A caller-supplied condition is appended only when it is non-empty; a null or empty
        // strWhere returns every top-level row.
        if (strWhere != null && strWhere.length() > 0) {
            strSql += SysInfoUtil.ALLATORIxDEMO("") + strWhere;
        }
        strSql += PrintUtil.ALLATORIxDEMO("");

        SqlDB sqlAcc = this.getSqlDB();
        JsonValue jData = new JsonValue();
        JsonValue jTable = sqlAcc.executeDataSet(strSql, SysInfoUtil.ALLATORIxDEMO(""));
        if (jTable != null && !jTable.isNull()) {
            jTable = jTable.getAttrValue(PrintUtil.ALLATORIxDEMO(""), null);
            if (jTable != null && !jTable.isNull()) {
                JsonArray oRows = jTable.getValToArray();
                for (int i = 0; i < oRows.size(); i++) {
                    JsonValue jRow = oRows.get(i);
                    // The row's code is read before the node is built, because it becomes the
                    // parent filter for the recursive child lookup.
                    String pKeycode = jRow.getAttrValue(SysInfoUtil.ALLATORIxDEMO(""), "").getValToString();
                    JsonValue jNode = new JsonValue();
                    jNode.setAttrValue(PrintUtil.ALLATORIxDEMO(""), jRow.getAttrValue(SysInfoUtil.ALLATORIxDEMO(""), "").getValToString(), true);
                    jNode.setAttrValue(PrintUtil.ALLATORIxDEMO(""), jRow.getAttrValue(SysInfoUtil.ALLATORIxDEMO(""), "").getValToString(), true);
                    jNode.setAttrValue(PrintUtil.ALLATORIxDEMO(""), jRow.getAttrValue(SysInfoUtil.ALLATORIxDEMO(""), "").getValToString(), true);
                    fillChildren(jNode, pKeycode, strTableName, PrintUtil.ALLATORIxDEMO(""), SysInfoUtil.ALLATORIxDEMO(""), PrintUtil.ALLATORIxDEMO(""));
                    jData.appendArrItem(jNode);
                }
            }

            // bResult is set true only when at least one top-level node was appended; an empty or
            // null data set leaves the default result.
            if (jData != null && !jData.isNull()) {
                oReslut.bResult = true;
                oReslut.oResult = jData.getValToArray();
            }
        }
        return oReslut;
    }

    public String GetDeptFullName(SqlDB sqlAcc, String strDeptID) {
        String strFullName = "";
        // strDeptID must be non-null, because length() is called on it; an empty ID returns an
        // empty name without running a query.
        if (strDeptID.length() > 0) {
            String strSql = PrintUtil.ALLATORIxDEMO("") + strDeptID + SysInfoUtil.ALLATORIxDEMO("");
            JsonValue jsonResult = sqlAcc.executeScalar(strSql);
            if (jsonResult != null && !jsonResult.isNull()) {
                String strCode = jsonResult.getValToString();
                StringCollection oCollection = new StringCollection();
                // 按每三位一级收集各级上级编码
                for (int i = 0; i < strCode.length() / 3; i++) {
                    oCollection.add(strCode.substring(0, (i + 1) * 3));
                }
                // The collected prefixes are joined into one string, with the separator replaced,
                // so one query fetches the names of every ancestor level.
                strSql = PrintUtil.ALLATORIxDEMO("") + ConvertUtil.toString(oCollection).replace(SysInfoUtil.ALLATORIxDEMO(""), PrintUtil.ALLATORIxDEMO("")) + SysInfoUtil.ALLATORIxDEMO("");
                jsonResult = sqlAcc.executeDataSet(strSql, PrintUtil.ALLATORIxDEMO(""));
                if (jsonResult == null || jsonResult.isNull()) {
                    return strFullName;
                }
                jsonResult = jsonResult.getAttrValue(SysInfoUtil.ALLATORIxDEMO(""), null);
                if (jsonResult == null || jsonResult.isNull()) {
                    return strFullName;
                }
                JsonArray oRows = jsonResult.getValToArray();
                for (int i = 0; i < oRows.size(); i++) {
                    JsonValue jRow = oRows.get(i);
                    // A separator goes only between names, never before the first one. The names
                    // follow the order in which the query returns its rows.
                    if (strFullName.length() > 0) {
                        strFullName += PrintUtil.ALLATORIxDEMO("");
                    }
                    strFullName += jRow.getAttrValue(SysInfoUtil.ALLATORIxDEMO(""), "").getValToString();
                }
            }
        }
        return strFullName;
    }

    @Override
    public XOSBResult OnSetRecord(JRStruct oValue) {
        XOSBResult rs = new XOSBResult();
        rs.bResult = false;
        rs.strError="";
        if (oValue != null) {
            SqlDB sqlAcc = this.getSqlDB();
            // checkSave both validates and stamps the time fields, so it must run before save for
            // the stamped values to be written.
            rs = checkSave(sqlAcc, oValue, rs);
            if (rs.bResult) {
                //保存基本数据
                rs.bResult = oValue.save(sqlAcc, SysInfoUtil.ALLATORIxDEMO(""));
                //保存其他数据
                if (rs.bResult) {
                    rs = SaveOther(sqlAcc, oValue, rs);
                }
            }
        }
        return rs;
    }

    @Override
    public String getTableSQL(String strViewID) {
        return PrintUtil.ALLATORIxDEMO("") + this.getTableName() + SysInfoUtil.ALLATORIxDEMO("");
    }

    private void fillChildren(JsonValue oParent, String pKeyCode, String tblName, String codeField, String idField, String textField) {

        String strSql = tblName;
        // An empty or null parent code leaves out the filter clause, so that level queries the
        // unfiltered base text.
        if (pKeyCode != null && pKeyCode.length() > 0) {
            strSql += SysInfoUtil.ALLATORIxDEMO("") + codeField + PrintUtil.ALLATORIxDEMO("") + pKeyCode + SysInfoUtil.ALLATORIxDEMO("");
        }
        strSql += PrintUtil.ALLATORIxDEMO("") + codeField + SysInfoUtil.ALLATORIxDEMO("");
        JsonValue jDatas = this.getSqlDB().executeDataSet(strSql, PrintUtil.ALLATORIxDEMO(""));
        if (jDatas == null || jDatas.isNull()) {
            return;
        }
        jDatas = jDatas.getAttrValue(SysInfoUtil.ALLATORIxDEMO(""), null);
        if (jDatas == null || jDatas.isNull()) {
            return;
        }
        JsonArray oRows = jDatas.getValToArray();
        JsonArray children = new JsonArray();
        for (int i = 0; i < oRows.size(); i++) {
            JsonValue jRow = oRows.get(i);
            String ckeyCode = jRow.getAttrValue(codeField, "").getValToString();
            JsonValue oChild = new JsonValue();
            oChild.setAttrValue(PrintUtil.ALLATORIxDEMO(""), jRow.getAttrValue(idField, "").getValToString(), true);
            oChild.setAttrValue(SysInfoUtil.ALLATORIxDEMO(""), jRow.getAttrValue(textField, "").getValToString(), true);
            oChild.setAttrValue(PrintUtil.ALLATORIxDEMO(""), jRow.getAttrValue(textField, "").getValToString(), true);
            // Recursion goes depth first, so each child's subtree is complete before the child is
            // added. Depth equals the depth of the code hierarchy.
            fillChildren(oChild, ckeyCode, tblName, codeField, idField, textField);
            children.add(oChild);
        }
        // Leaf nodes get neither the flag nor the children attribute. Only nodes with at least one
        // child are marked and given the array.
        if (children.size() > 0) {
            oParent.setAttrValue(SysInfoUtil.ALLATORIxDEMO(""), Boolean.valueOf(true), true);
            oParent.setAttrValue(PrintUtil.ALLATORIxDEMO(""), children);
        }
    }

    @ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
    public String GetCode(String strCode) {
        // Code generation is handed to ShowTree_Ajax with this class's table name. Guests may call
        // it, unlike the tree method, which needs a login.
        ShowTree_Ajax oAjax = new ShowTree_Ajax();
        return oAjax.getCode(SqlDB.getSqlDB(), this.getTableName(), PrintUtil.ALLATORIxDEMO(""), strCode, SysInfoUtil.ALLATORIxDEMO(""));
    }

    @Override
    public String getPrimaryKey() {
        return SysInfoUtil.ALLATORIxDEMO("");
    }

    @Override
    public String getTableName() {
        return PrintUtil.ALLATORIxDEMO("");
    }
}
