/*
 * Holds one user's profile, loaded from a database row, and answers module and right questions for
 * that user. InitByLoginName and loadUserByID each run a query, take the first row of a named
 * table in the result and hand it to loadFromJson, which calls init to reset all state and then
 * fills each field. Right checks go from IsManageRight and IsModuleRight to GetModuleRightColl,
 * which for ordinary users reads the module map that buildModuleRightMap queries once and caches
 * in moduleRights. GetModuleRightRangeColl keeps a second cache, rightsCache, filled through
 * querySqlRecord, queryRangeIds and the recursive buildRangeWhere. The right methods read userId,
 * loginName, jobTypeId and rightsCache, which stay null on a new instance until a successful load
 * calls init.
 */
package ge.platform._old.user;

import ge.platform.PlatUtil;
import ge.platform._old.user.ajaxmodel.GetPersonIDForRight;
import ge.platform.sys.log.LogUtil;
import ge.platform.sys.sysinfo.SysInfoUtil;
import ge.platform.sys.user.config.ModuleConfig;
import ge.platform.sys.user.config.ModuleInfo;
import ge.platform.sys.user.config.RightInfo;

import xos.ConvertUtil;
import xos.json.JsonArray;
import xos.json.JsonField;
import xos.json.JsonValue;
import xos.lang.StringCollection;
import xos.lang.XArrayList;
import xos.lang.XHashtable;
import xos.sql.db.SqlDB;

/**
 * <p>
 * <b>描述:</b> 页面Ajax实体转换类，
 * UserInfo
 * </p>
 */
public class UserInfo
{
    private static final String EMPTY = "";

    /**
     * Range collections keyed by module ID, a fixed separator and right ID; created by init, so it
     * is null until a load succeeds, and cloned by Clone.
     */
    private XHashtable rightsCache;
    /**
     * Module ID to StringCollection of right IDs, built lazily by buildModuleRightMap; init sets
     * it back to null so the next right check rebuilds it for the newly loaded user.
     */
    private XHashtable moduleRights;
    /**
     * Rows of the role query, loaded at most once per instance by loadRoleMap and filtered by role
     * ID on each call; init does not reset it and Clone does not copy it.
     */
    private JsonValue roleData = null;

    /**
     * No method in this class writes sysId or ssoId after construction, and Clone does not copy
     * them, so a clone keeps the initial empty strings.
     */
    @JsonField(name="sysId") private String sysId = "";
    @JsonField(name="ssoId") private String ssoId = "";

    //<editor-fold desc='基本信息字段'>
    //<editor-fold desc='for Ajax load'>
    @JsonField(name="userId") private String userId;
    @JsonField(name="loginName") private String loginName;
    @JsonField(name="userName") private String fullName;
    @JsonField(name="FirstName") private String firstName;
    @JsonField(name="LastName") private String lastName;
    @JsonField(name="NickName") private String nickName;
    @JsonField(name="Sex") private String sex;
    @JsonField(name="DeptID") private String deptId;
    @JsonField(name="DeptName") private String deptName;
    @JsonField(name="DutyID") private String dutyId;
    /**
     * Mapped to the JSON name userType; GetModuleRightColl compares its lowercase form with a
     * fixed value to grant every configured right.
     */
    @JsonField(name="userType") private String jobTypeId;
    /**
     * Has no JSON mapping; only loadFromJson sets it from the user row.
     */
    private boolean repeatLogin = false;
    @JsonField(name="phoneNum") private String mobileNo;
    //</editor-fold>

    //</editor-fold>

//<editor-fold desc='基本方法'>

    /**
     * 获取：入参按登录名登录。
     *
     * @param strLoginName         登录名。
     * @return 入参按登录名登录。
     */
    public final boolean InitByLoginName(String strLoginName)
    {
        boolean bRet = false;
        SqlDB acc = SqlDB.getSqlDB();
        try
        {
            // The login name passes through SqlDB.toDBString before it is placed between the two
            // fixed query parts.
            String strSQL = SysInfoUtil.ALLATORIxDEMO("")
                    + SqlDB.toDBString(strLoginName)
                    + LogUtil.ALLATORIxDEMO("");
            JsonValue retVal = acc.executeDataSet(strSQL, SysInfoUtil.ALLATORIxDEMO(""));
            if ((retVal != null) && (!retVal.isNull())) {
                // The dataset holds named tables; the user rows are taken from one of them, and a
                // missing table yields null so the method returns false.
                retVal = retVal.getAttrValue(LogUtil.ALLATORIxDEMO(""), null);
                if ((retVal != null) && (!retVal.isNull())) {
                    // Only the first row is used; any further rows matching the login name are
                    // ignored.
                    bRet = loadFromJson(acc, retVal.getValToArray().get(0));
                }
            }
        } catch (Exception ex) {
        }
        // Runs after the try block, so the connection is closed both after success and after a
        // caught exception.
        acc.close();
        return bRet;
    }

    /**
     *
     * 初始化变量。
     */
    private void init()
    {
        // Every profile string is set to empty rather than null so that later equals and
        // toLowerCase calls on them work; rightsCache gets a fresh table and moduleRights is
        // cleared so no rights of a previous user survive.
        userId = "";
        loginName = "";
        fullName = "";
        firstName = "";
        lastName = "";
        nickName = "";
        sex = "";
        deptId = "";
        deptName = "";
        dutyId = "";
        jobTypeId = "";
        repeatLogin = false;
        mobileNo = "";
        rightsCache = new XHashtable();
        moduleRights = null;
    }

    /**
     *
     * 复制该会话。
     *
     * @return 复制承载。
     */
    public UserInfo Clone()
    {
        // Copies the profile fields and clones both caches with XHashtable.clone; roleData, sysId
        // and ssoId are not copied, so the copy queries role data again on its first range lookup.
        UserInfo newUserInf = new UserInfo();
        newUserInf.userId = this.userId;
        newUserInf.loginName = this.loginName;
        newUserInf.fullName = this.fullName;
        newUserInf.firstName = this.firstName;
        newUserInf.lastName = this.lastName;
        newUserInf.nickName = this.nickName;
        newUserInf.sex = this.sex;
        newUserInf.deptId = this.deptId;
        newUserInf.deptName = this.deptName;
        newUserInf.dutyId = this.dutyId;
        newUserInf.jobTypeId = this.jobTypeId;
        newUserInf.repeatLogin = this.repeatLogin;
        newUserInf.mobileNo = this.mobileNo;

        // A cache that is null on this instance stays null on the copy.
        if (this.rightsCache != null) {
            newUserInf.rightsCache = (XHashtable)rightsCache.clone();
        }

        if (this.moduleRights != null) {
            newUserInf.moduleRights = (XHashtable)moduleRights.clone();
        }
        return newUserInf;
    }

    /**
     * 获取：用户的全部权限信息。
     * <p>结果缓存后只需初始化一次</p>
     *
     * @return 用户的权限Map。
     */
    private XHashtable buildModuleRightMap()
    {
        // Built only on the first call; if the query returns nothing, moduleRights stays null and
        // every later call queries again.
        if (moduleRights == null) {
            XHashtable htbModules = new XHashtable();
            JsonValue retVal;
            // The module configuration is used below to drop modules that the default system does
            // not define.
            ModuleConfig mcfg = PlatUtil.UserUtil().getModuleConfig();

            retVal = queryUserRecord(userId, SysInfoUtil.ALLATORIxDEMO(""));
            if ((retVal != null) && (!retVal.isNull())) {
                // tmpRight records every module and right pair seen in either group; tmpModule
                // records only modules seen in the first group.
                XHashtable tmpRight = new XHashtable();
                XHashtable tmpModule = new XHashtable();
                String strKey, strModuleID, strRightID;

                //第一组记录
                JsonValue rowsVal = retVal.select(null,
                        LogUtil.ALLATORIxDEMO("") + userId + SysInfoUtil.ALLATORIxDEMO(""), "");
                if (rowsVal != null && !rowsVal.isNull()) {
                    JsonArray rows = rowsVal.getValToArray();

                    for (int i = 0; i < rows.size(); i++) {
                        JsonValue row = rows.get(i);
                        strModuleID = row.getAttrValue(LogUtil.ALLATORIxDEMO(""), "").getValToString();
                        strRightID = row.getAttrValue(SysInfoUtil.ALLATORIxDEMO(""), "").getValToString();
                        strKey = strModuleID + LogUtil.ALLATORIxDEMO("") + strRightID;
                        // A repeated module and right pair is skipped; the pair key is
                        // case-sensitive, so case duplicates are caught at the containsNoCase
                        // check instead.
                        if (tmpRight.containsKey(strKey)) {
                            continue;
                        }

                        tmpRight.put(strKey, strKey);
                        // The module is recorded before the configuration check, so a module
                        // unknown to the configuration still blocks second-group rows for that
                        // module.
                        tmpModule.put(strModuleID, strModuleID);
                        if (mcfg.getDefaultSystem().getModule(strModuleID) == null) {
                            continue;
                        }
                        StringCollection tmpRightIDs = (StringCollection)htbModules.get(strModuleID);
                        if (tmpRightIDs == null) {
                            tmpRightIDs = new StringCollection();
                        }
                        // Rights are deduplicated ignoring case, so rows Edit and edit for the
                        // same module store only the first one seen.
                        if (!tmpRightIDs.containsNoCase(strRightID)) {
                            tmpRightIDs.add(strRightID);
                        }
                        // Put back on every row so that a newly created collection ends up in the
                        // map.
                        htbModules.put(strModuleID, tmpRightIDs);
                    }
                }

                //第二组记录：已由第一组加载的模块跳过
                rowsVal = retVal.select(null,
                        SysInfoUtil.ALLATORIxDEMO("") + userId + LogUtil.ALLATORIxDEMO(""), "");
                if (rowsVal != null && !rowsVal.isNull()) {
                    JsonArray rows = rowsVal.getValToArray();

                    for (int i = 0; i < rows.size(); i++) {
                        JsonValue row = rows.get(i);
                        strModuleID = row.getAttrValue(SysInfoUtil.ALLATORIxDEMO(""), "").getValToString();
                        strRightID = row.getAttrValue(LogUtil.ALLATORIxDEMO(""), "").getValToString();
                        strKey = strModuleID + SysInfoUtil.ALLATORIxDEMO("") + strRightID;
                        // Any module already present in the first group is skipped entirely: if
                        // the first group gave module M the right A and the second group has M
                        // with B, the result for M stays A.
                        if (tmpRight.containsKey(strKey) || tmpModule.containsKey(strModuleID)) {
                            continue;
                        }

                        // tmpModule is not updated here, so several second-group rows for the same
                        // module all merge into its list.
                        tmpRight.put(strKey, strKey);
                        if (mcfg.getDefaultSystem().getModule(strModuleID) == null) {
                            continue;
                        }
                        StringCollection tmpRightIDs = (StringCollection)htbModules.get(strModuleID);
                        if (tmpRightIDs == null) {
                            tmpRightIDs = new StringCollection();
                        }
                        if (!tmpRightIDs.containsNoCase(strRightID)) {
                            tmpRightIDs.add(strRightID);
                        }
                        htbModules.put(strModuleID, tmpRightIDs);
                    }
                }
                // Assigned whenever the query returned data, even when both groups were empty; an
                // empty map is then cached and later lookups return null without querying again.
                moduleRights = htbModules;
            }
        }
        return moduleRights;
    }

    /**
     *
     * 该用户是否配置了该模块。
     *
     * @param strModuleID 模块ID
     * @return 结果。
     */
    public boolean IsModuleRight(String strModuleID)
    {
        // True whenever GetModuleRightColl returns a collection; for the full-access case it
        // always does, because that branch creates one.
        boolean bRet = GetModuleRightColl(strModuleID) != null;
        return bRet;
    }

    /**
     *
     * 该用户是否也有该模块的该权限。
     *
     * @param strModuleID 模块ID
     * @param strRightID  权限ID
     * @return 结果。
     */
    public boolean IsModuleRight(String strModuleID, String strRightID)
    {
        boolean bRet = false;
        StringCollection tmpRights = GetModuleRightColl(strModuleID);
        if (tmpRights != null) {
            // Right IDs are compared ignoring case.
            bRet = tmpRights.containsNoCase(strRightID);
            if (!bRet) {
                // When the exact right is missing, a fixed right ID is also accepted, so a module
                // holding that entry passes every right check.
                bRet = tmpRights.containsNoCase(SysInfoUtil.ALLATORIxDEMO(""));
            }
        }
        return bRet;
    }

    /**
     *
     * 该登录用户的昵称。
     *
     * @return 昵称。
     */
    public String getNickName()
    {
        return nickName;
    }

    /**
     * 获取：根据用户ID及附加条件查询权限范围记录。
     *
     * @param strUserID 用户ID
     * @param strWhere  附加条件
     * @return 查询结果JsonValue,若无结果则返回null。
     */
    private JsonValue querySqlRecord(String strUserID, String strWhere)
    {
        JsonValue tmpRet = null;
        // A non-empty condition gets a fixed suffix appended so it joins the rest of the
        // statement; an empty condition is left as is.
        strWhere = strWhere.length() > 0 ? strWhere + LogUtil.ALLATORIxDEMO("") : strWhere;
        StringBuilder sbSQL = new StringBuilder();
        // The user ID is inserted at eight places in the statement.
        sbSQL.append(SysInfoUtil.ALLATORIxDEMO("")).append(strWhere).append(LogUtil.ALLATORIxDEMO(""))
                .append(SysInfoUtil.ALLATORIxDEMO("")).append(strUserID).append(LogUtil.ALLATORIxDEMO(""))
                .append(SysInfoUtil.ALLATORIxDEMO("")).append(strUserID).append(LogUtil.ALLATORIxDEMO(""))
                .append(SysInfoUtil.ALLATORIxDEMO("")).append(strUserID).append(LogUtil.ALLATORIxDEMO(""))
                .append(SysInfoUtil.ALLATORIxDEMO("")).append(strUserID).append(LogUtil.ALLATORIxDEMO(""))
                .append(SysInfoUtil.ALLATORIxDEMO(""))
                .append(LogUtil.ALLATORIxDEMO("")).append(strUserID).append(SysInfoUtil.ALLATORIxDEMO(""))
                .append(LogUtil.ALLATORIxDEMO("")).append(strUserID).append(SysInfoUtil.ALLATORIxDEMO(""))
                .append(LogUtil.ALLATORIxDEMO("")).append(strUserID).append(SysInfoUtil.ALLATORIxDEMO(""))
                .append(LogUtil.ALLATORIxDEMO("")).append(strUserID).append(SysInfoUtil.ALLATORIxDEMO(""))
                .append(LogUtil.ALLATORIxDEMO(""));
        SqlDB acc = SqlDB.getSqlDB();
        JsonValue retVal = acc.executeDataSet(sbSQL.toString(), SysInfoUtil.ALLATORIxDEMO(""));
        if ((retVal != null) && (!retVal.isNull())) {
            // The records are read from a named table of the dataset; without it, null is
            // returned.
            tmpRet = retVal.getAttrValue(LogUtil.ALLATORIxDEMO(""), null);
        }
        return tmpRet;
    }


    /**
     *
     * 获取：该用户指定模块的全部有权限的具体权限。
     *
     * @param strModuleID 模块ID
     * @return 字符集合。
     */
    public StringCollection GetModuleRightColl(String strModuleID)
    {
        StringCollection tmpRet = null;
        // Full access applies when userId is empty, or when the lowercased login name or job type
        // equals a fixed value; userId, loginName and jobTypeId must be non-null here, which a
        // prior load guarantees.
        if (userId.equals("") || (loginName.toLowerCase().equals(SysInfoUtil.ALLATORIxDEMO("")))
                || (jobTypeId.toLowerCase().equals(LogUtil.ALLATORIxDEMO("")))) {
            tmpRet = new StringCollection();
            ModuleConfig mcfg = PlatUtil.UserUtil().getModuleConfig();
            if (mcfg != null) {
                // Every right that the configuration defines for the module is listed, regardless
                // of database rows.
                ModuleInfo minfo = mcfg.getDefaultSystem().getModule(strModuleID);
                if (minfo != null) {
                    for (int i = 0; i < minfo.getRights().size(); i++) {
                        RightInfo r = minfo.getRights().get(i);
                        tmpRet.add(r.getRightId());
                    }
                }
            }
            // A module that is unknown or has no configured rights still gets a one-element
            // collection holding a fixed right ID, so this branch never returns an empty
            // collection.
            if (tmpRet.size() <= 0) {
                tmpRet.add(SysInfoUtil.ALLATORIxDEMO(""));
            }
        } else {
            // Ordinary users read the cached map; the result is null when the module has no rows
            // or the map could not be built.
            XHashtable tmpHtb = buildModuleRightMap();
            if (tmpHtb != null) {
                tmpRet = (StringCollection)tmpHtb.get(strModuleID);
            }
        }
        return tmpRet;
    }

    /**
     *
     * 获取：该用户模块权限范围集合。
     *
     * @param strModuleID 模块ID
     * @param strRightID  权限ID
     * @return 权限集合。
     */
    public StringCollection GetModuleRightRangeColl(String strModuleID, String strRightID)
    {
        StringCollection tmpColl = null;
        // Holders of the management right get null before any cache lookup, the same value
        // returned for a right that is not an area right.
        if (IsManageRight(strModuleID)) {
            return tmpColl;
        }

        String key = strModuleID + LogUtil.ALLATORIxDEMO("") + strRightID;
        // rightsCache is created only by init, so a successful load must come before this call.
        tmpColl = (StringCollection)rightsCache.get(key);
        // Only area rights are stored in the cache; other rights return null and repeat the
        // configuration check on every call.
        if (tmpColl == null) {
            ModuleConfig mcfg = PlatUtil.UserUtil().getModuleConfig();
            if (mcfg != null) {
                SqlDB acc = SqlDB.getSqlDB();
                ModuleInfo minfo = mcfg.getDefaultSystem().getModule(strModuleID);
                if (minfo != null) {
                    RightInfo rinfo = minfo.getRights().get(strRightID);
                    // Only rights flagged by getIsArea produce a range collection.
                    if (rinfo != null && rinfo.getIsArea()) {
                        tmpColl = new StringCollection();
                        // The extra condition is built from the module and right IDs between fixed
                        // parts.
                        JsonValue retVal = querySqlRecord(userId, SysInfoUtil.ALLATORIxDEMO("") + strModuleID
                                + LogUtil.ALLATORIxDEMO("") + strRightID
                                + SysInfoUtil.ALLATORIxDEMO(""));
                        if ((retVal != null) && (!retVal.isNull())) {
                            JsonArray tmpVals = retVal.getValToArray();
                            // Each record maps its first column, a type character followed by an
                            // ID as read by buildRangeWhere, to its second column; a repeated key
                            // keeps the value of the last record.
                            XHashtable tmpHtb = new XHashtable();
                            for (int i = 0; i < tmpVals.size(); i++) {
                                retVal = tmpVals.get(i);
                                String strKey;
                                strKey = retVal.getAttrValue(LogUtil.ALLATORIxDEMO("")).getValToString();
                                tmpHtb.put(strKey, retVal.getAttrValue(SysInfoUtil.ALLATORIxDEMO("")).getValToString());
                            }
                            // Replaces the empty collection with the IDs selected by the
                            // conditions built from these records.
                            tmpColl = queryRangeIds(acc, tmpHtb);
                        }
                        //特殊处理：如果产权范围中不包含自己
                        if (!tmpColl.contains(getUserID())) {
                            tmpColl.add(getUserID());
                        }
                        //保存到缓存中
                        rightsCache.put(key, tmpColl);
                    }
                }
            }
        }
        return tmpColl;
    }

//</editor-fold>

//<editor-fold desc='私有方法'>

    /**
     *
     * 从JsonValue中初始化该值。
     *
     * @param acc         数据库访问对象
     * @param v           JsonValue
     * @return 成功/失败
     */
    private boolean loadFromJson(SqlDB acc, JsonValue v)
    {
        boolean bRet = false;
        // A null or empty row returns false and leaves every field, including the caches,
        // unchanged, because init is not reached.
        if ((v != null) && (!v.isNull())) {
            bRet = true;
            // Resets state before reading so that values and cached rights of a previously loaded
            // user do not carry over.
            init();
            userId = v.getAttrValue(SysInfoUtil.ALLATORIxDEMO(""), "").getValToString();
            loginName = v.getAttrValue(LogUtil.ALLATORIxDEMO(""), "").getValToString();
            fullName = v.getAttrValue(SysInfoUtil.ALLATORIxDEMO(""), "").getValToString();
            firstName = v.getAttrValue(LogUtil.ALLATORIxDEMO(""), "").getValToString();
            lastName = v.getAttrValue(SysInfoUtil.ALLATORIxDEMO(""), "").getValToString();
            nickName = v.getAttrValue(LogUtil.ALLATORIxDEMO(""), "").getValToString();
            sex = v.getAttrValue(SysInfoUtil.ALLATORIxDEMO(""), "").getValToString();
            deptId = v.getAttrValue(LogUtil.ALLATORIxDEMO(""), "").getValToString();
            // The department name is not read from the row; it is resolved by
            // LoginUtil.GetDeptFullName from a column value using the same connection.
            deptName = LoginUtil.GetDeptFullName(acc, v.getAttrValue(SysInfoUtil.ALLATORIxDEMO(""), "").getValToString());
            dutyId = v.getAttrValue(LogUtil.ALLATORIxDEMO(""), "").getValToString();
            jobTypeId = v.getAttrValue(SysInfoUtil.ALLATORIxDEMO(""), "").getValToString();
            // repeatLogin is true only when the column text, or the fixed default used when the
            // column is absent, equals the empty string.
            repeatLogin = v.getAttrValue(LogUtil.ALLATORIxDEMO(""), SysInfoUtil.ALLATORIxDEMO("")).getValToString().equals("");
            mobileNo = v.getAttrValue(LogUtil.ALLATORIxDEMO(""), "").getValToString();
        }
        return bRet;
    }

    /**
     * 获取:根据用户ID查询用户权限记录。
     *
     * @param strUserID 用户ID
     * @param strWhere  附加条件
     * @return 查询结果JsonValue,若无结果则返回null。
     */
    private JsonValue queryUserRecord(String strUserID, String strWhere)
    {
        JsonValue tmpVal = null;
        try {
            // Same condition handling as in querySqlRecord: only a non-empty condition gets the
            // fixed suffix.
            strWhere = strWhere.length() > 0 ? strWhere + LogUtil.ALLATORIxDEMO("") : strWhere;
            StringBuilder sbSQL = new StringBuilder();
            // The user ID appears at eight places in this statement as well.
            sbSQL.append(SysInfoUtil.ALLATORIxDEMO("")).append(strWhere).append(LogUtil.ALLATORIxDEMO(""))
                    .append(SysInfoUtil.ALLATORIxDEMO("")).append(strUserID).append(LogUtil.ALLATORIxDEMO(""))
                    .append(SysInfoUtil.ALLATORIxDEMO("")).append(LogUtil.ALLATORIxDEMO(""))
                    .append(SysInfoUtil.ALLATORIxDEMO("")).append(strUserID).append(LogUtil.ALLATORIxDEMO(""))
                    .append(SysInfoUtil.ALLATORIxDEMO("")).append(LogUtil.ALLATORIxDEMO(""))
                    .append(SysInfoUtil.ALLATORIxDEMO(""))
                    .append(LogUtil.ALLATORIxDEMO(""))
                    .append(strUserID).append(SysInfoUtil.ALLATORIxDEMO(""))
                    .append(LogUtil.ALLATORIxDEMO("")).append(SysInfoUtil.ALLATORIxDEMO(""))
                    .append(LogUtil.ALLATORIxDEMO(""))
                    .append(SysInfoUtil.ALLATORIxDEMO(""))
                    .append(strUserID).append(LogUtil.ALLATORIxDEMO(""))
                    .append(SysInfoUtil.ALLATORIxDEMO("")).append(LogUtil.ALLATORIxDEMO(""))
                    .append(SysInfoUtil.ALLATORIxDEMO(""))
                    .append(LogUtil.ALLATORIxDEMO(""))
                    .append(SysInfoUtil.ALLATORIxDEMO(""))
                    .append(LogUtil.ALLATORIxDEMO(""))
                    .append(strUserID)
                    .append(SysInfoUtil.ALLATORIxDEMO(""))
                    .append(strUserID).append(LogUtil.ALLATORIxDEMO(""))
                    .append(SysInfoUtil.ALLATORIxDEMO(""))
                    .append(strUserID).append(LogUtil.ALLATORIxDEMO(""))
                    .append(SysInfoUtil.ALLATORIxDEMO(""))
                    .append(strUserID).append(LogUtil.ALLATORIxDEMO(""))
                    .append(SysInfoUtil.ALLATORIxDEMO("")).append(LogUtil.ALLATORIxDEMO(""))
                    .append(SysInfoUtil.ALLATORIxDEMO(""))
                    .append(LogUtil.ALLATORIxDEMO(""));
            SqlDB acc = SqlDB.getSqlDB();
            JsonValue retVal = acc.executeDataSet(sbSQL.toString(), SysInfoUtil.ALLATORIxDEMO(""));
            if ((retVal != null) && (!retVal.isNull())) {
                // Any exception inside the try block is swallowed, so callers receive null for
                // both a failed query and an empty result.
                tmpVal = retVal.getAttrValue(LogUtil.ALLATORIxDEMO(""), null);
            }
        } catch (Exception ex) {
        }
        return tmpVal;
    }

    /**
     * 获取：指定角色的权限范围Hash表。
     *
     * @param acc       SqlDB
     * @param strRoleID 角色编号
     * @return 角色权限Hash表。
     */
    private XHashtable loadRoleMap(SqlDB acc, String strRoleID)
    {
        XHashtable tmpHtb = new XHashtable();
        String strSQL;
        JsonValue retVal;
        // The role query runs at most once per instance; a failed or empty result leaves roleData
        // null, so the next call tries again.
        if (roleData == null) {
            strSQL = SysInfoUtil.ALLATORIxDEMO("");
            retVal = acc.executeDataSet(strSQL, LogUtil.ALLATORIxDEMO(""));
            if ((retVal != null) && (!retVal.isNull())) {
                retVal = retVal.getAttrValue(SysInfoUtil.ALLATORIxDEMO(""), null);
                if ((retVal != null) && (!retVal.isNull())) {
                    roleData = retVal;
                }
            }
        }

        if (roleData != null) {
            //按角色编号查找出值
            JsonValue roleRows = roleData.select(null,
                    LogUtil.ALLATORIxDEMO("") + strRoleID + SysInfoUtil.ALLATORIxDEMO(""), "");
            if ((roleRows != null) && (!roleRows.isNull())) {
                JsonArray arrRows = roleRows.getValToArray();
                for (int i = 0; i < arrRows.size(); i++) {
                    JsonValue tmpRd = arrRows.get(i);
                    String strModuleID = tmpRd.getAttrValue(LogUtil.ALLATORIxDEMO(""), "").getValToString();
                    String strDataType = tmpRd.getAttrValue(SysInfoUtil.ALLATORIxDEMO(""), "").getValToString();
                    String strRightID = tmpRd.getAttrValue(LogUtil.ALLATORIxDEMO(""), "").getValToString();
                    // The key is the right ID directly followed by the module ID, with no
                    // separator, and buildRangeWhere reads only keys: its first character is taken
                    // as the type and the rest as the ID, so right X with module 123 gives type X
                    // and ID 123; the stored data type value is not used there.
                    tmpHtb.put(strRightID + strModuleID, strDataType);
                }
            }
        }
        return tmpHtb;
    }

    /**
     * 获取：该用户指定模块、权限下的产权范围权限ID。
     *
     * @param acc   SqlDB
     * @param hasTemp 权限范围Hash表。
     * @return 权限ID集合。
     */
    private StringCollection queryRangeIds(SqlDB acc, XHashtable hasTemp)
    {
        StringCollection tmpColl = new StringCollection();
        JsonValue retVal;
        StringBuilder sbSQL = new StringBuilder();
        // An empty condition means no rule matched, and no query is run, so an empty collection is
        // returned.
        String strWhere = buildRangeWhere(acc, hasTemp);
        sbSQL.append(SysInfoUtil.ALLATORIxDEMO(""));
        if (strWhere.length() > 0) {
            sbSQL.append(strWhere).append(LogUtil.ALLATORIxDEMO(""));
            retVal = acc.executeDataSet(sbSQL.toString(), SysInfoUtil.ALLATORIxDEMO(""));
            if ((retVal != null) && (!retVal.isNull())) {
                retVal = retVal.getAttrValue(LogUtil.ALLATORIxDEMO(""), null);
                if ((retVal != null) && (!retVal.isNull())) {
                    JsonArray arrRows = retVal.getValToArray();
                    for (int i = 0; i < arrRows.size(); i++) {
                        retVal = arrRows.get(i);
                        // One ID is collected per returned row, in row order.
                        String strID = retVal.getAttrValue(SysInfoUtil.ALLATORIxDEMO(""), "").getValToString();
                        tmpColl.add(strID);
                    }
                }
            }
        }
        return tmpColl;
    }

    /**
     *
     * 创建WHERE子句。
     *
     * @param acc      SqlDB
     * @param rangeMap 范围Map
     * @return 权限条件。
     */
    private String buildRangeWhere(SqlDB acc, XHashtable rangeMap)
    {
        // Each key of the map yields at most one condition piece: the key's first character
        // selects the kind of condition and the rest is its ID; the values of the map are never
        // read.
        StringBuffer sbRet = new StringBuffer();
        XArrayList arrKeys = rangeMap.keys();
        for (int i=0; i<arrKeys.size(); i++) {
            String strWhere = "";
            String tmpType = arrKeys.get(i).toString();
            // Keys of one character or fewer carry no ID and add nothing.
            if (tmpType.length() > 1) {
                //键的首字符为类型，其余部分为ID
                String strType = tmpType.substring(0, 1);
                String strID = tmpType.substring(1);
                if (strType.equals(LogUtil.ALLATORIxDEMO(""))) {
                    strWhere = SysInfoUtil.ALLATORIxDEMO("") + strID + LogUtil.ALLATORIxDEMO("");
                } else if (strType.equals(SysInfoUtil.ALLATORIxDEMO(""))) {
                    strWhere = LogUtil.ALLATORIxDEMO("") + strID + SysInfoUtil.ALLATORIxDEMO("");
                } else if (strType.equals(LogUtil.ALLATORIxDEMO(""))) {
                    //角色编号形成的权限
                    strWhere = buildRangeWhere(acc, loadRoleMap(acc, strID));
                } else if (strType.equals(SysInfoUtil.ALLATORIxDEMO(""))) {
                    // The ID is split on a fixed separator; only an ID that splits into exactly
                    // two parts yields a condition, so one or three parts add nothing.
                    StringCollection tmpUserRanges = ConvertUtil.toStringColl(strID, LogUtil.ALLATORIxDEMO(""));
                    if (tmpUserRanges.size() == 2) {
                        strWhere = SysInfoUtil.ALLATORIxDEMO("") + tmpUserRanges.get(0) + LogUtil.ALLATORIxDEMO("")
                                + tmpUserRanges.get(1) + SysInfoUtil.ALLATORIxDEMO("");
                    }
                } else if (strType.equals(LogUtil.ALLATORIxDEMO(""))) {
                    strWhere = SysInfoUtil.ALLATORIxDEMO("") + strID + LogUtil.ALLATORIxDEMO("");
                } else if (strType.equals(SysInfoUtil.ALLATORIxDEMO(""))) {
                    StringCollection tmpIDs = new StringCollection();
                    tmpIDs.add(strID);
                    // The person lookup is made for the user ID returned by LoginUtil.GetUserID,
                    // not for this object's userId.
                    tmpIDs = GetPersonIDForRight.GetAllPersonIDsInRightRange(LoginUtil.GetUserID(), tmpIDs, acc);
                    if ((tmpIDs != null) && (tmpIDs.size() > 0)) {
                        // The person IDs are joined into one text and a fixed substring in it is
                        // replaced before the text is wrapped.
                        strWhere = LogUtil.ALLATORIxDEMO("")
                                + (ConvertUtil.toString(tmpIDs).replace(SysInfoUtil.ALLATORIxDEMO(""), LogUtil.ALLATORIxDEMO("")))
                                + SysInfoUtil.ALLATORIxDEMO("");
                    }
                }
            }
            // Empty pieces are skipped and the separator goes only between non-empty ones: pieces
            // empty, p and q give p, the separator, then q.
            if (strWhere.length() > 0) {
                if (sbRet.length() > 0) {
                    sbRet.append(LogUtil.ALLATORIxDEMO(""));
                }
                sbRet.append(strWhere);
            }
        }
        return sbRet.toString();
    }
    //</editor-fold>

//<editor-fold desc='get method'>

    /**
     *
     * 获取：该用户的SSOID。
     *
     * @return 该用户的SSOID。
     */
    public String getSsoId()
    {
        return ssoId;
    }

    /**
     *
     * 获取：该用户的登录ID。
     *
     * @return 该用户的登录ID。
     */
    public String getUserID()
    {
        return userId;
    }

    /**
     *
     * 获取：该用户的职位ID。
     *
     * @return 该用户的职位ID。
     */
    public String getDutyID()
    {
        return dutyId;
    }

    /**
     *
     * 是否已完成初始化工作。
     *
     * @return true：是；false：未完成。
     */
    protected boolean IsInit()
    {
        // True once a load has set a non-empty userId; a fresh instance has a null userId and
        // returns false.
        return (userId != null) && (userId.length() > 0);
    }

    /**
     *
     * 获取：该用户所属平台的ID。
     *
     * @return 该用户所属平台的ID。
     */
    public String getSysId()
    {
        return sysId;
    }

    /**
     *
     * 该用户是否有效。
     *
     * @return true:有效;false:无效。
     */
    final boolean isUserValid()
    {
        boolean bRet = false;
        // Reloads the user by ID, which through loadFromJson overwrites every profile field and
        // clears both right caches; an instance never loaded returns false without querying.
        if (IsInit()) {
            bRet = loadUserByID(userId);
        }
        return bRet;
    }

    /**
     *
     * 获取：按用户ID加载用户信息。
     *
     * @param strUserID       用户ID。
     * @return 成功/失败。
     */
    final boolean loadUserByID(String strUserID)
    {
        boolean bRet = false;
        SqlDB acc = SqlDB.getSqlDB();
        try {
            // The user ID is placed between two fixed query parts, and the row is handled like the
            // one in InitByLoginName.
            String strSQL = SysInfoUtil.ALLATORIxDEMO("")
                    + strUserID
                    + LogUtil.ALLATORIxDEMO("");
            JsonValue retVal = acc.executeDataSet(strSQL, SysInfoUtil.ALLATORIxDEMO(""));
            if ((retVal != null) && (!retVal.isNull())) {
                retVal = retVal.getAttrValue(LogUtil.ALLATORIxDEMO(""), null);
                if ((retVal != null) && (!retVal.isNull())) {
                    // Only the first row is loaded; on any exception the method returns false and
                    // still closes the connection below.
                    bRet = loadFromJson(acc, retVal.getValToArray().get(0));
                }
            }
        } catch (Exception ex) {
        }
        acc.close();
        return bRet;
    }

    /**
     *
     * 获取：该用户的部门名称。
     *
     * @return 该用户的部门名称。
     */
    public String getDeptName()
    {
        return deptName;
    }

    /**
     *
     * 获取：该用户的登录名。
     *
     * @return 该用户的登录名。
     */
    public String getLoginName()
    {
        return loginName;
    }

    /**
     *
     * 获取：该登录用户是否为管理员。
     *
     * @param strModuleID 模块ID
     * @return 管理员返回true，其它false。
     */
    public boolean IsManageRight(String strModuleID)
    {
        // A management check is IsModuleRight with a fixed right ID, so it also passes through the
        // fallback right accepted in IsModuleRight.
        return IsModuleRight(strModuleID, LogUtil.ALLATORIxDEMO(""));
    }

    /**
     *
     * 获取：该用户的职务名称ID。
     *
     * @return 该用户的职务名称ID。
     */
    public String getJobTypeID()
    {
        return jobTypeId;
    }

    /**
     *
     * 获取：该用户的姓。
     *
     * @return 该用户的姓。
     */
    public String getLastName()
    {
        return lastName;
    }

    /**
     *
     * 获取用户的名。
     *
     * @return 该用户的名。
     */
    public String getFirstName()
    {
        return firstName;
    }

    /**
     *
     * 获取：该用户的手机号码。
     *
     * @return 该用户的手机号码。
     */
    public String getMobileNo()
    {
        return mobileNo;
    }

    /**
     *
     * 获取：该用户的姓名。
     *
     * @return 该用户的姓名。
     */
    public String getFullName()
    {
        return fullName;
    }

    /**
     *
     * 是否允许重复登录。
     *
     * @return true：允许，false:不允许。
     */
    public boolean getIsRepeatLogin()
    {
        // Returns false on an instance that no successful load has filled.
        return repeatLogin;
    }

    /**
     *
     * 获取：该用户的部门编号。
     *
     * @return 该用户的部门编号。
     */
    public String getDeptID()
    {
        return deptId;
    }

    /**
     *
     * 获取：该登录用户的性别。
     *
     * @return 该登录用户的性别。
     */
    public String getSex()
    {
        return sex;
    }

//</editor-fold>

}
