/*
 * Exposes database operations as exported methods, most requiring a logged-in caller and a few
 * open to guests. The working methods follow one sequence: get a fresh DBAccess from the subclass
 * through openAccess(), run one operation on it, copy the outcome into a new XOSBResult, then
 * close that access. The outcome goes into bResult and oResult, with strError taken from
 * getLastError() on failure. Nothing is kept between calls. When openAccess() returns null, the
 * method returns the default XOSBResult untouched. Two static string helpers sit alongside.
 */
package xos.db.action;

import xos.ajax.ExportMethod;
import xos.db.DBAccess;
import xos.json.JsonValue;
import xos.lang.XOSBResult;

public abstract class DBAjaxBase {

    /**
     * Subclasses supply the access object for each request. Returning null makes every exported
     * method skip its work, and the calling method closes whatever is returned.
     */
    protected abstract DBAccess openAccess();
    
    //数据库操作
    @ExportMethod(rightState = ExportMethod.RightStateRequirement.Login)
    public XOSBResult UpdateAttr(String strTblName, String strSet, String strWhere, boolean bHis){
        // The error text is read through getLastError() while the access is still open, before
        // close(). strSet and bHis go to updateAttr unchanged.
        XOSBResult res = new XOSBResult();
        DBAccess dbAccess = openAccess();
        if(dbAccess!=null){
            res.bResult = dbAccess.updateAttr(strTblName, strSet, strWhere, bHis);
            if (!res.bResult) {
                res.strError = dbAccess.getLastError();
            }
            dbAccess.close();
        }
        // When openAccess() returned null, this is the default result with nothing set.
        return res;
    }
    
    @ExportMethod(rightState = ExportMethod.RightStateRequirement.Login)
    public XOSBResult RestoreRecycle(String strWhere){
        XOSBResult res = new XOSBResult();
        DBAccess dbAccess = openAccess();
        if(dbAccess!=null){
            // Recycle operations take only a where clause; no table name is passed.
            res.bResult = dbAccess.restoreRecycle(strWhere);
            if (!res.bResult) {
                res.strError = dbAccess.getLastError();
            }
            dbAccess.close();
        }
        return res;
    }

    @ExportMethod(rightState = ExportMethod.RightStateRequirement.Login)
    public XOSBResult CopyTable(String strTblName,String strDesTblName) {
        XOSBResult res = new XOSBResult();
        DBAccess dbAccess = openAccess();
        if(dbAccess!=null){
            if (!res.bResult) {
                res.strError = dbAccess.getLastError();
            }
            dbAccess.close();
        }
        return res;
    }

    @ExportMethod(rightState = ExportMethod.RightStateRequirement.Login)
    public XOSBResult Insert(String strTblName,JsonValue jDoc) {
        XOSBResult res = new XOSBResult();
        DBAccess dbAccess = openAccess();
        if(dbAccess!=null){
            // jDoc is handed over as received, and a false result carries the access's last error.
            res.bResult = dbAccess.insert(strTblName, jDoc);
            if (!res.bResult) {
                res.strError = dbAccess.getLastError();
            }
            dbAccess.close();
        }
        return res;
    }

    @ExportMethod(rightState = ExportMethod.RightStateRequirement.Login)
    public XOSBResult DelRecycle(String strWhere) {
        XOSBResult res = new XOSBResult();
        DBAccess dbAccess = openAccess();
        if(dbAccess!=null){
            // Like RestoreRecycle, this sends only the where clause and reports errors the same
            // way.
            res.bResult = dbAccess.delRecycle(strWhere);
            if (!res.bResult) {
                res.strError = dbAccess.getLastError();
            }
            dbAccess.close();
        }
        return res;
    }
    
    @ExportMethod(rightState = ExportMethod.RightStateRequirement.Login)
    public XOSBResult GetHisInfo(String strTblName,String strRecordUID,String strHisUID) {
        XOSBResult res = new XOSBResult();
        DBAccess dbAccess = openAccess();
        if(dbAccess!=null){
            // Success is judged by isNull() on the returned value, so getHisInfo must return a
            // JsonValue object rather than null. A null-valued JsonValue is reported as failure.
            JsonValue val = dbAccess.getHisInfo(strTblName, strRecordUID, strHisUID);
            if (!val.isNull()) {
                res.bResult = true;
                res.oResult = val;
            } else {
                res.bResult = false;
                res.strError = dbAccess.getLastError();
            }
            dbAccess.close();
        }
        return res;
    }
    
    @ExportMethod(rightState = ExportMethod.RightStateRequirement.Login)
    public XOSBResult RenameTable(String strTblName,String strNewTblName) {
        XOSBResult res = new XOSBResult();
        DBAccess dbAccess = openAccess();
        if(dbAccess!=null){
            if (!res.bResult) {
                res.strError = dbAccess.getLastError();
            }
            dbAccess.close();
        }
        return res;
    }

    @ExportMethod(rightState = ExportMethod.RightStateRequirement.Login)
    public XOSBResult UpdateSet(String strTblName,JsonValue jDoc,String strWhere,boolean bHis) {
        XOSBResult res = new XOSBResult();
        DBAccess dbAccess = openAccess();
        if(dbAccess!=null){
            // The document, the where clause and the history flag go to updateSet unchanged.
            res.bResult = dbAccess.updateSet(strTblName, jDoc, strWhere, bHis);
            if (!res.bResult) {
                res.strError = dbAccess.getLastError();
            }
            dbAccess.close();
        }
        return res;
    }

    @ExportMethod(rightState = ExportMethod.RightStateRequirement.Login)
    public XOSBResult Select(String strTblName,String strFields,String strWhere,String strOrderBy) {
        XOSBResult res = new XOSBResult();
        DBAccess dbAccess = openAccess();
        if(dbAccess!=null){
            // Select and SelectTop test the result against null, unlike the paged and history
            // reads, which call isNull().
            JsonValue val = dbAccess.select(strTblName, strFields, strWhere, strOrderBy);
            if (val != null) {
                res.bResult = true;
                res.oResult = val;
            } else {
                res.bResult = false;
                res.strError = dbAccess.getLastError();
            }
            dbAccess.close();
        }
        return res;
    }
    
    /**
     * Walks from the last character to the first, XORing characters alternately with 0x26 and
     * 0x7a, and the last character always takes 0x26. For length 4: index 3 ^ 0x26, 2 ^ 0x7a, 1 ^
     * 0x26, 0 ^ 0x7a. For length 3, index 0 takes 0x26 and the i < 1 check ends the loop. An empty
     * string comes back empty, and because XOR undoes itself, applying this twice returns the
     * input.
     */
    public static String unscramble(String strSource){
        char[] c = strSource.toCharArray();
        int len = c.length;
        char[] c_new = new char[len];
        for(int i = len-1; i>=0; ) {
            c_new[i] = (char) (c[i] ^ 0x26);
            if(i < 1)break;
            i--;
            c_new[i] = (char) (c[i] ^ 0x7a);
            i--;
        }
        return new String(c_new);
    }

    @ExportMethod(rightState = ExportMethod.RightStateRequirement.Login)
    public XOSBResult SelectPage(String strTblName,String strFields,String strWhere,String strOrderBy,long iPageSize,long iCurrentPage) {
        XOSBResult res = new XOSBResult();
        DBAccess dbAccess = openAccess();
        if(dbAccess!=null){
            // Page size and page number pass through unchanged, and a result whose isNull() is
            // true becomes a failure carrying the last error.
            JsonValue val = dbAccess.selectPage(strTblName, strFields, strWhere, strOrderBy,iPageSize, iCurrentPage);
            if (!val.isNull()) {
                res.bResult = true;
                res.oResult = val;
            } else {
                res.bResult = false;
                res.strError = dbAccess.getLastError();
            }
            dbAccess.close();
        }
        return res;
    }

    @ExportMethod(rightState = ExportMethod.RightStateRequirement.Login)
    public XOSBResult DelHis(String strTblName,String strRecordUID,String strHisUID) {
        XOSBResult res = new XOSBResult();
        DBAccess dbAccess = openAccess();
        if(dbAccess!=null){
            // delHis gets both the record UID and the specific history UID, whereas ClearHis sends
            // only the record UID.
            res.bResult = dbAccess.delHis(strTblName, strRecordUID, strHisUID);
            if (!res.bResult) {
                res.strError = dbAccess.getLastError();
            }
            dbAccess.close();
        }
        return res;
    }

    @ExportMethod(rightState = ExportMethod.RightStateRequirement.Login)
    public XOSBResult SelectTop(String strTblName,String strFields,String strWhere,String strOrderBy) {
        XOSBResult res = new XOSBResult();
        DBAccess dbAccess = openAccess();
        if(dbAccess!=null){
            // Uses the same four arguments and the same null test as Select.
            JsonValue val = dbAccess.selectTop(strTblName, strFields, strWhere, strOrderBy);
            if (val != null) {
                res.bResult = true;
                res.oResult = val;
            } else {
                res.bResult = false;
                res.strError = dbAccess.getLastError();
            }
            dbAccess.close();
        }
        return res;
    }

    @ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
    public XOSBResult GetTableNames() {
        XOSBResult res = new XOSBResult();
        DBAccess dbAccess = openAccess();
        if(dbAccess!=null){
            res.bResult = true;
            if (!res.bResult) {
                res.strError = dbAccess.getLastError();
            }
            dbAccess.close();
        }
        return res;
    }

    @ExportMethod(rightState = ExportMethod.RightStateRequirement.Login)
    public XOSBResult GetHisArr(String strTblName,String strRecordUID) {
        XOSBResult res = new XOSBResult();
        DBAccess dbAccess = openAccess();
        if(dbAccess!=null){
            // As with GetHisInfo, the returned value must be a JsonValue object, because success
            // is tested with isNull().
            JsonValue val = dbAccess.getHisArr(strTblName, strRecordUID);
            if (!val.isNull()) {
                res.bResult = true;
                res.oResult = val;
            } else {
                res.bResult = false;
                res.strError = dbAccess.getLastError();
            }
            dbAccess.close();
        }
        return res;
    }

    @ExportMethod(rightState = ExportMethod.RightStateRequirement.Login)
    public XOSBResult ClearHis(String strTblName,String strRecordUID) {
        XOSBResult res = new XOSBResult();
        DBAccess dbAccess = openAccess();
        if(dbAccess!=null){
            // Only the record UID is sent, with no history UID, and failure reporting matches the
            // other writes.
            res.bResult = dbAccess.clearHis(strTblName, strRecordUID);
            if (!res.bResult) {
                res.strError = dbAccess.getLastError();
            }
            dbAccess.close();
        }
        return res;
    }
    
    @ExportMethod(rightState = ExportMethod.RightStateRequirement.Login)
    public XOSBResult DelRecord(String strTblName,String strWhere,boolean bRecycle) {
        XOSBResult res = new XOSBResult();
        DBAccess dbAccess = openAccess();
        if(dbAccess!=null){
            // bRecycle goes to delRecord as given, so that call alone decides between recycling
            // and deleting.
            res.bResult = dbAccess.delRecord(strTblName, strWhere, bRecycle);
            if (!res.bResult) {
                res.strError = dbAccess.getLastError();
            }
            dbAccess.close();
        }
        return res;
    }
    
    @ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
    public XOSBResult DropTable(String strTblName) {
        XOSBResult res = new XOSBResult();
        DBAccess dbAccess = openAccess();
        if(dbAccess!=null){
            if (!res.bResult) {
                res.strError = dbAccess.getLastError();
            }
            dbAccess.close();
        }
        return res;
    }

    @ExportMethod(rightState = ExportMethod.RightStateRequirement.Login)
    public XOSBResult SelectRecyclePage(String strFields,String strWhere, String strOrderBy,long iPageSize,long iCurrentPage) {
        XOSBResult res = new XOSBResult();
        DBAccess dbAccess = openAccess();
        if(dbAccess!=null){
            // No table name is taken, and the paging values pass through as in SelectPage.
            JsonValue val = dbAccess.selectRecyclePage(strFields, strWhere, strOrderBy,iPageSize, iCurrentPage);
            if (!val.isNull()) {
                res.bResult = true;
                res.oResult = val;
            } else {
                res.bResult = false;
                res.strError = dbAccess.getLastError();
            }
            dbAccess.close();
        }
        return res;
    }
    
    @ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
    public XOSBResult IsExistTable(String strTblName) {
        XOSBResult res = new XOSBResult();
        DBAccess dbAccess = openAccess();
        if(dbAccess!=null){
            if (!res.bResult) {
                res.strError = dbAccess.getLastError();
            }
            dbAccess.close();
        }
        return res;
    }

    @ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
    public XOSBResult CreateTable(String strTblName) {
        XOSBResult res = new XOSBResult();
        DBAccess dbAccess = openAccess();
        if(dbAccess!=null){
            if (!res.bResult) {
                res.strError = dbAccess.getLastError();
            }
            dbAccess.close();
        }
        return res;
    }

    @ExportMethod(rightState = ExportMethod.RightStateRequirement.Login)
    public XOSBResult Update(String strTblName,JsonValue jDoc, String strWhere, boolean bHis) {
        XOSBResult res = new XOSBResult();
        DBAccess dbAccess = openAccess();
        if(dbAccess!=null){
            // Same shape as UpdateSet but calls update; bHis passes through unchanged.
            res.bResult = dbAccess.update(strTblName, jDoc, strWhere, bHis);
            if (!res.bResult) {
                res.strError = dbAccess.getLastError();
            }
            dbAccess.close();
        }
        return res;
    }

    @ExportMethod(rightState = ExportMethod.RightStateRequirement.Login)
    public XOSBResult GetRecordCount(String strTblName,String strWhere) {
        XOSBResult res = new XOSBResult();
        DBAccess dbAccess = openAccess();
        if(dbAccess!=null){
            // The count is boxed into oResult, and bResult is set to true whenever an access was
            // opened; no error text is read for this call.
            res.oResult = dbAccess.getRecordCount(strTblName, strWhere);
            res.bResult = true;
            dbAccess.close();
        }
        return res;
    }

    /**
     * Returns its argument unchanged.
     */
    public static String decodeString(String s) {
        return s;
    }
}
