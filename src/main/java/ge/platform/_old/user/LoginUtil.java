/*
 * Session-based login for the old user table. Login checks the name and the converted password
 * against the table, loads a UserInfo and keeps it in the current session cache; the other methods
 * read that user back through GetLoginInfo. Password changes reuse the same storage conversion, so
 * stored values stay comparable with Login. Right checks go to the cached UserInfo and answer
 * false, empty or null when nobody is logged in. Each table query opens its own SqlDB through
 * queryUserField or savePassWord and closes it, while GetDeptFullName works on a connection the
 * caller owns.
 */
package ge.platform._old.user;

import ge.platform.PlatUtil;
import ge.platform._old.user.ajaxmodel.DeptInfo_Ajax;
import ge.platform._old.user.ajaxmodel.UserInfo_Ajax;

import xos.StringUtil;
import xos.domain.Domain;
import xos.json.JsonValue;
import xos.lang.StringCollection;
import xos.lang.XHashtable;
import xos.lang.XOSBResult;
import xos.sql.db.SqlDB;

/**
 * 旧版认证：登录、注销、密码与权限（用户信息见 UserInfo）
 */
public final class LoginUtil
{
    /**
     * Session cache key shared by Login, which adds the user, and by GetLoginInfo and Logout,
     * which read and remove it.
     */
    private static final String c_loginInfoKey = "__PlatformGE_OldUser_LoginInfo__";
    // 旧版用户表、部门表：表名与主键取自 UserInfo_Ajax、DeptInfo_Ajax，其余字段名取自 UserInfo 的 JsonField(密码字段名代码中未见)
    private static final String c_userTable = new UserInfo_Ajax().getTableName();
    private static final String c_userIdField = new UserInfo_Ajax().getPrimaryKey();
    /**
     * These literals must match the column names of the old tables exactly, since they go straight
     * into where conditions and updates.
     */
    private static final String c_loginNameField = "loginName";
    private static final String c_passWDField = "passWord";
    private static final String c_phoneField = "phoneNum";
    private static final String c_deptTable = new DeptInfo_Ajax().getTableName();
    private static final String c_deptIdField = new DeptInfo_Ajax().getPrimaryKey();
    private static final String c_deptNameField = "DeptName";

    private LoginUtil()
    {
    }

    /**
     * 获取当前登录用户（会话中保存的用户在库中仍有效时）
     */
    public static UserInfo GetLoginInfo()
    {
        // The user held in the session is checked with isUserValid on every read. A user no longer
        // valid is removed at once, so later calls see no login and do not check again.
        UserInfo userInfo = (UserInfo) Domain.getAppCurSessionCache().getCache(c_loginInfoKey);
        if (userInfo != null && !userInfo.isUserValid()) {
            Domain.getAppCurSessionCache().remove(c_loginInfoKey);
            userInfo = null;
        }
        return userInfo;
    }

    public static String GetUserID()
    {
        UserInfo userInfo = GetLoginInfo();
        return (userInfo != null) ? userInfo.getUserID() : null;
    }

    /**
     * Builds a condition map with one or two entries; passing null as strField2 leaves the second
     * pair out, e.g. values(c_phoneField, p, null, null) gives a single condition.
     */
    private static XHashtable values(String strField1, String strValue1, String strField2, String strValue2)
    {
        XHashtable htbVal = new XHashtable();
        htbVal.put(strField1, strValue1);
        if (strField2 != null) {
            htbVal.put(strField2, strValue2);
        }
        return htbVal;
    }

    /**
     * Returns the named column of the first user row that matches all entries of htbWhere, or null
     * when no row matches. It opens and closes its own SqlDB.
     */
    private static String queryUserField(XHashtable htbWhere, String strField)
    {
        String strRet = null;
        SqlDB acc = SqlDB.getSqlDB();
        String strWhere = acc.buildSQLWhere(c_userTable, htbWhere);
        // No query is run when buildSQLWhere yields no condition, so the lookup never falls back
        // to an unfiltered select.
        if (strWhere.length() > 0) {
            JsonValue jRow = acc.selectTop(c_userTable, strField, strWhere, "");
            if (jRow != null && !jRow.isNull()) {
                strRet = jRow.getAttrValue(strField, "").getValToString();
            }
        }
        acc.close();
        return strRet;
    }

    public static XOSBResult Login(String strLoginName, String strPassWD, boolean bSaveLog)
    {
        XOSBResult xResult = new XOSBResult();
        xResult.bResult = false;
        // An empty login name or a null password fails at once; an empty password is still
        // checked.
        if (!StringUtil.isEmpty(strLoginName) && strPassWD != null) {
            // The typed password is converted with the same convertPassWDStorage call savePassWord
            // uses, so the query compares it with the stored form. Both calls also take the login
            // name.
            String strStorePWD = PlatUtil.convertPassWDStorage(strLoginName, strPassWD);
            String strUserID = queryUserField(
                    values(c_loginNameField, strLoginName, c_passWDField, strStorePWD), c_userIdField);
            UserInfo userInfo = new UserInfo();
            // Two steps must both succeed before the user goes into the session: the name and
            // password must match a row, and loadUserByID must load that id.
            if (!StringUtil.isEmpty(strUserID) && userInfo.loadUserByID(strUserID)) {
                Domain.getAppCurSessionCache().addCache(c_loginInfoKey, userInfo);
                xResult.bResult = true;
                if (bSaveLog) {
                    PlatUtil.appendOperLog(SqlDB.getSqlDB(), c_userTable, strLoginName);
                }
            } else {
                xResult.strError = "";
            }
        }
        return xResult;
    }

    /**
     * Always returns true, even when nobody was logged in; the log entry is written only when a
     * user was removed.
     */
    public static boolean Logout(boolean bSaveLog)
    {
        UserInfo userInfo = GetLoginInfo();
        if (userInfo != null) {
            Domain.getAppCurSessionCache().remove(c_loginInfoKey);
            if (bSaveLog) {
                PlatUtil.appendOperLog(SqlDB.getSqlDB(), c_userTable, userInfo.getLoginName());
            }
        }
        return true;
    }

    /**
     * Looks up the login name by the phone column. A missing row and an empty name both give null,
     * so callers need to test only for null.
     */
    public static String GetLoginNameByPhone(String strPhone)
    {
        String strLoginName = null;
        if (!StringUtil.isEmpty(strPhone)) {
            strLoginName = queryUserField(values(c_phoneField, strPhone, null, null), c_loginNameField);
            if (StringUtil.isEmpty(strLoginName)) {
                strLoginName = null;
            }
        }
        return strLoginName;
    }

    /**
     * Writes the converted new password to the row whose id column equals strUserID. It returns
     * true when at least one row changed, so an unknown id gives false.
     */
    private static boolean savePassWord(String strUserID, String strLoginName, String strNewPassWD)
    {
        SqlDB acc = SqlDB.getSqlDB();
        JsonValue jInfo = new JsonValue();
        jInfo.setAttrValue(c_passWDField, PlatUtil.convertPassWDStorage(strLoginName, strNewPassWD));
        XHashtable htbKey = new XHashtable();
        htbKey.put(c_userIdField, strUserID);
        int nResult = acc.updateRecord(c_userTable, jInfo, htbKey);
        acc.close();
        return nResult > 0;
    }

    /**
     * 修改当前用户密码
     */
    public static XOSBResult UpdatePassWord(String strOldPassWD, String strNewPassWD)
    {
        XOSBResult xResult = new XOSBResult();
        xResult.bResult = false;
        // Needs a logged-in user, a non-null old password and a non-empty new one; otherwise
        // bResult stays false and no query is run.
        UserInfo userInfo = GetLoginInfo();
        if (userInfo != null && strOldPassWD != null && !StringUtil.isEmpty(strNewPassWD)) {
            String strLoginName = userInfo.getLoginName();
            String strStorePWD = PlatUtil.convertPassWDStorage(strLoginName, strOldPassWD);
            // The old password is verified again by querying with both the user id and the stored
            // form of the password. Only a match returns the id, and only then is the new password
            // saved.
            String strUserID = queryUserField(
                    values(c_userIdField, userInfo.getUserID(), c_passWDField, strStorePWD), c_userIdField);
            if (!StringUtil.isEmpty(strUserID)) {
                xResult.bResult = savePassWord(strUserID, strLoginName, strNewPassWD);
            } else {
                xResult.strError = "";
            }
        }
        return xResult;
    }

    /**
     * 重置指定用户密码
     */
    public static XOSBResult ResetUserPassWord(String strUserID, String strNewPassWD)
    {
        XOSBResult xResult = new XOSBResult();
        xResult.bResult = false;
        if (!StringUtil.isEmpty(strUserID) && !StringUtil.isEmpty(strNewPassWD)) {
            // The login name is read first because the storage conversion needs it; a user id with
            // no row leaves the password untouched.
            String strLoginName = queryUserField(values(c_userIdField, strUserID, null, null), c_loginNameField);
            if (strLoginName != null) {
                xResult.bResult = savePassWord(strUserID, strLoginName, strNewPassWD);
            } else {
                xResult.strError = "";
            }
        }
        return xResult;
    }

    /**
     * False when nobody is logged in; otherwise UserInfo.IsModuleRight decides.
     */
    public static boolean IsModuleRight(String strModuleID)
    {
        UserInfo userInfo = GetLoginInfo();
        return (userInfo != null) && userInfo.IsModuleRight(strModuleID);
    }

    public static boolean IsModuleRight(String strModuleID, String strRightID)
    {
        UserInfo userInfo = GetLoginInfo();
        return (userInfo != null) && userInfo.IsModuleRight(strModuleID, strRightID);
    }

    public static boolean IsManageRight(String strModuleID)
    {
        UserInfo userInfo = GetLoginInfo();
        return (userInfo != null) && userInfo.IsManageRight(strModuleID);
    }

    /**
     * 当前人员是否为平台管理员
     */
    public static boolean ValidCurrentPersonIsAdmin()
    {
        // Answered by PlatUtil.isPAdmin, not by the UserInfo held under this class's session key.
        return PlatUtil.isPAdmin();
    }

    /**
     * Never returns null: no login and no rights for the module both give an empty collection.
     */
    public static StringCollection GetAllRightOfOneModuleForCurrentUser(String strModuleID)
    {
        StringCollection strColl = null;
        UserInfo userInfo = GetLoginInfo();
        if (userInfo != null) {
            strColl = userInfo.GetModuleRightColl(strModuleID);
        }
        return (strColl != null) ? strColl : new StringCollection();
    }

    /**
     * 当前用户在模块权限范围内的用户ID集合；null 表示不限范围
     */
    public static StringCollection GetUserIDCollInModuleRightRange(String strModuleID, String strRightID, SqlDB sqlAcc)
    {
        StringCollection strColl = null;
        UserInfo userInfo = GetLoginInfo();
        if (userInfo != null) {
            strColl = userInfo.GetModuleRightRangeColl(strModuleID, strRightID);
        }
        return strColl;
    }

    public static boolean IsExistUserInModuleRightRange(String strModuleID, String strRightID, String strUserID, SqlDB sqlAcc)
    {
        boolean bRet = false;
        if (IsModuleRight(strModuleID, strRightID)) {
            StringCollection strColl = GetUserIDCollInModuleRightRange(strModuleID, strRightID, sqlAcc);
            // A null range means no restriction, so any user id passes; otherwise the id must be
            // in the set, e.g. range {u1, u2} with u3 gives false. The module right is checked
            // first, and when it is missing the range is not read.
            bRet = (strColl == null) || strColl.contains(strUserID);
        }
        return bRet;
    }

    /**
     * 部门名称
     */
    public static String GetDeptFullName(SqlDB sqlAcc, String strDeptID)
    {
        // Uses the caller's SqlDB and leaves it open. It returns an empty string, not null, when
        // the id is empty or no department row matches.
        String strName = "";
        if (!StringUtil.isEmpty(strDeptID)) {
            String strWhere = sqlAcc.buildSQLWhere(c_deptTable, values(c_deptIdField, strDeptID, null, null));
            JsonValue jRow = (strWhere.length() > 0) ? sqlAcc.selectTop(c_deptTable, c_deptNameField, strWhere, "") : null;
            if (jRow != null && !jRow.isNull()) {
                strName = jRow.getAttrValue(c_deptNameField, "").getValToString();
            }
        }
        return strName;
    }
}
