/*
 * Holds one user's profile and answers permission questions for that user. The initBy methods each
 * select one user row by a single key value and pass it to init, which clears every profile field
 * and copies the row's attributes; toJsonValue writes the fields back out as attributes.
 * Permission checks read four caches that are filled lazily on first use: module rights per
 * module, instance rights per module instance, and two range caches of user ids. The cache data
 * comes from rights queries that combine a system/application scope with conditions linking the
 * current user. No method here resets the caches, so they keep the values computed at first use.
 */
package ge.platform.sys.user;

import ge.platform.PlatUtil;
import ge.platform.metadata.EntityBase;
import ge.platform.metadata.MDUtil;
import ge.platform.metadata.modules.dataio.action.ImportDataAction;
import ge.platform.sys.log.LogUtil;
import ge.platform.sys.user.config.ModuleConfig;
import ge.platform.sys.user.config.ModuleInfo;
import ge.platform.sys.user.config.RightInfo;
import ge.platform.sys.user.config.SystemInfo;
import ge.platform.sys.user.config.instance.InstanceConfig;
import ge.platform.sys.user.config.instance.InstanceInfo;
import ge.platform.sys.user.config.instance.InstanceInfoColl;

import xos.ConvertUtil;
import xos.StringUtil;
import xos.json.JsonArray;
import xos.json.JsonField;
import xos.json.JsonValue;
import xos.lang.StringCollection;
import xos.lang.XHashtable;
import xos.sql.db.SqlDB;

/**
 * An instance carries two kinds of state: the JsonField-annotated profile fields, and four
 * unannotated cache fields that only the permission methods fill.
 */
public class UserInfo
{
    // 用户编号
    @JsonField(name="userId")
    private String             userId;
    // 单点登录号
    @JsonField(name="ssoId")
    private String				ssoId;
    // 登录账号
    @JsonField(name="loginName")
    private String             loginName;
    // 姓名
    @JsonField(name="userName")
    private String             userName;
    // 所属系统id
    @JsonField(name="sysId")
    private String sysId;
    // 所属应用id
    @JsonField(name="appId")
    private String appId;
    // 用户注册类型
    @JsonField(name="registerType")
    private String registerType;
    // 用户类型
    @JsonField(name="userType")
    private String userType;
    /**
     * Maps "module id + separator + instance id + separator + right id" to a StringCollection of
     * user ids. It is created on first use in getInstanceRightRangeColl and only gets an entry
     * when the member query returns rows, so a miss with no rows is queried again on each call.
     */
    private XHashtable                    instanceRightRangeCache;   // 实例权限（范围）
    /**
     * Maps "module id + separator + right id" to a StringCollection of user ids. It is filled by
     * getModuleRightRangeColl under the same rule: only results from a successful query are
     * stored.
     */
    private XHashtable                    moduleRightRangeCache;     // 业务权限（范围）
    /**
     * Maps "module id + separator + instance id" to a StringCollection of right ids. It stays null
     * until buildInstanceRightHash first runs, and after that it is returned as is.
     */
    private XHashtable                    instanceRightCache;        // 实例权限（各实例权限）
    /**
     * Maps a module id to a StringCollection of right ids. It is built once by getModuleRightHas
     * and shared by every module-level check.
     */
    private XHashtable                    moduleRightHas;            // 业务权限（模块id --> 权限集合）
    private final String                  emptyLabel        = "";
    /**
     * Used as the default for every attribute read in init and as the value resetFields puts in
     * each string field, so a missing attribute and a reset field hold the same value.
     */
    private final String                  emptyText         = "";
    // 源记录id
    @JsonField(name="srcRecId")
    private String             srcRecId;
    // 所属部门id
    @JsonField(name="deptId")
    private String             deptId;
    // 所属岗位id
    @JsonField(name="postId")
    private String             postId;
    // 手机号
    @JsonField(name="phoneNum")
    private String             phoneNum;
    // 邮箱
    @JsonField(name="email")
    private String             email;
    // 头像
    @JsonField(name="headPhoto")
    private String             headPhoto;
    // 是否多人同时登陆
    @JsonField(name="isRepeatLogin")
    private boolean            repeatLogin;
    // 用户状态
    @JsonField(name="recState")
    private String             recState;
    // 最后登录时间
    @JsonField(name="lastLoginTime")
    private String             lastLoginTime;
    // 备注
    @JsonField(name="remarks")
    private String             remarks;
    // 其他参数
    @JsonField(name="params")
    private JsonValue          params;

    /**
     * Both userId and loginName must be non-null and non-empty. A successful init sets both,
     * although loginName may still be left empty if the row lacks it.
     */
    protected boolean isInit() {
        return (userId != null && userId.length() > 0 && loginName != null && loginName.length() > 0);
    }

    /**
     * Requires isInit first and then compares userId against fixed literals. A true result lets
     * getInstanceRightColl, getModuleRightColl and isManageRight skip the user's own rights and
     * use the module's full configured right set.
     */
    public boolean isAdmin() {
        if (isInit() && (userId.equals("") || userId.equals("")))
            return true;
        else
            return false;
    }

    /**
     * Returns false and leaves every field as it was when jVal is null, isNull, or its id
     * attribute reads as null or empty. Otherwise it resets all fields and copies the attributes
     * it names. Attributes missing from the row end up as the emptyText default.
     */
    protected boolean init(SqlDB sqlAcc, JsonValue jVal) {

        String strUserID = "";
        boolean bReturn = false;

        // 取出userId
        if (jVal != null && !jVal.isNull()) {// 判空
            // The id is read before anything is changed, so a row without an id cannot wipe out a
            // previously loaded profile.
            strUserID = jVal.getAttrValue(ImportDataAction.decode(""), emptyText).getValToString();
            if (strUserID != null && strUserID.length() > 0) {
                bReturn = true;
                // Resetting first stops values from an earlier load surviving when the new row
                // lacks them. It also replaces params with a new empty JsonValue, which drops
                // anything stored through setParams.
                resetFields();
                userId = strUserID;
                loginName = jVal.getAttrValue(LogUtil.decode(""), emptyText).getValToString();
                userName = jVal.getAttrValue(ImportDataAction.decode(""), emptyText).getValToString();
                // 获取所属系统和所属应用
                sysId = jVal.getAttrValue(LogUtil.decode(""), emptyText).getValToString();
                appId = jVal.getAttrValue(ImportDataAction.decode(""), emptyText).getValToString();
                // 取出单点登录号
                ssoId = jVal.getAttrValue(LogUtil.decode(""), emptyText).getValToString();
                // 取出注册方式
                registerType = jVal.getAttrValue(ImportDataAction.decode(""), emptyText).getValToString();
                // 取出用户分类
                userType = jVal.getAttrValue(LogUtil.decode(""), emptyText).getValToString();
                // 取出源记录id
                srcRecId = jVal.getAttrValue(ImportDataAction.decode(""), emptyText).getValToString();
                // 取出部门id
                deptId = jVal.getAttrValue(LogUtil.decode(""), emptyText).getValToString();
                // 取岗位ID
                postId = jVal.getAttrValue(ImportDataAction.decode(""), emptyText).getValToString();
                // 取出手机号phoneNum
                phoneNum = jVal.getAttrValue(LogUtil.decode(""), emptyText).getValToString();
                // 取出Email
                email = jVal.getAttrValue(ImportDataAction.decode(""), emptyText).getValToString();
                // 取出头像headPhoto
                headPhoto = jVal.getAttrValue(LogUtil.decode(""), emptyText).getValToString();
                // 取出重复登录标识
                repeatLogin = jVal.getAttrValue(ImportDataAction.decode(""), emptyText).getValToString()
                        .equals("");
                // 取出用户状态
                recState = jVal.getAttrValue(LogUtil.decode(""), emptyText).getValToString();
                // 获取最后登录时间
                lastLoginTime = jVal.getAttrValue(ImportDataAction.decode(""), emptyText).getValToString();
                // 获取备注信息
                remarks = jVal.getAttrValue(LogUtil.decode(""), emptyText).getValToString();

            }
        }
        // Only true once the id check passed and every field has been assigned.
        return bReturn;
    }

    /**
     * Finds the user entity by a fixed UID, builds a WHERE clause around the quoted id, takes the
     * result of selectTop and passes it to init. Any exception is caught and gives false, so a
     * database failure looks the same to callers as an unknown user.
     */
    protected boolean initByUserId(SqlDB sqlAcc, String strUserID) {
        boolean bReturn = false;
        EntityBase entUser = null;
        try {
            entUser = MDUtil.getEntObjByUID(ImportDataAction.decode(""));
            if (entUser != null) {
                // The caller's value goes through SqlDB.toDBString before it is concatenated
                // between the two fixed fragments; only that value varies between calls.
                String strWhere = LogUtil.decode("") + SqlDB.toDBString(strUserID) + ImportDataAction.decode("");

                // The value returned is given straight to init, which reads attributes directly
                // from it, so it has to be a single record object rather than a list.
                JsonValue jVal = entUser.selectTop(sqlAcc, LogUtil.decode(""), strWhere, "", false);

                if (jVal != null && !jVal.isNull()) {
                    // The result of init becomes this method's result, so false can also mean the
                    // row was found but had no id.
                    bReturn = init(sqlAcc, jVal);
                }
            }

        } catch (Exception ex) {
        }
        return bReturn;
    }

    /**
     * Same flow as initByUserId, but the login name is the value matched in the WHERE clause.
     */
    protected boolean initByLoginName(SqlDB sqlAcc, String strLoginName) {
        boolean bReturn = false;
        EntityBase entUser = null;
        try {
            entUser = MDUtil.getEntObjByUID(ImportDataAction.decode(""));
            if (entUser != null) {
                String strWhere = LogUtil.decode("") + SqlDB.toDBString(strLoginName) + ImportDataAction.decode("");

                JsonValue jVal = entUser.selectTop(sqlAcc, LogUtil.decode(""), strWhere, "", false);
                if (jVal != null && !jVal.isNull()) {
                    bReturn = init(sqlAcc, jVal);
                }
            }

        } catch (Exception ex) {
        }
        return bReturn;
    }

    /**
     * Same flow as initByUserId, but the single sign-on number is the value matched.
     */
    protected boolean initBySsoId(SqlDB sqlAcc, String strSsoId) {
        boolean bReturn = false;
        EntityBase entUser = null;
        try {
            entUser = MDUtil.getEntObjByUID(ImportDataAction.decode(""));
            if (entUser != null) {
                String strWhere = LogUtil.decode("") + SqlDB.toDBString(strSsoId) + ImportDataAction.decode("");

                JsonValue jVal = entUser.selectTop(sqlAcc, LogUtil.decode(""), strWhere, "", false);

                if (jVal != null && !jVal.isNull()) {
                    bReturn = init(sqlAcc, jVal);
                }
            }

        } catch (Exception ex) {
        }
        return bReturn;
    }

    /**
     * Same flow as initByUserId, but the source record id is the value matched.
     */
    protected boolean initBySrcRecId(SqlDB sqlAcc, String strSrcRecId) {
        boolean bReturn = false;
        EntityBase entUser = null;
        try {
            entUser = MDUtil.getEntObjByUID(ImportDataAction.decode(""));
            if (entUser != null) {
                String strWhere = LogUtil.decode("") + SqlDB.toDBString(strSrcRecId) + ImportDataAction.decode("");

                JsonValue jVal = entUser.selectTop(sqlAcc, LogUtil.decode(""), strWhere, "", false);

                if (jVal != null && !jVal.isNull()) {
                    bReturn = init(sqlAcc, jVal);
                }
            }

        } catch (Exception ex) {
        }
        return bReturn;
    }

    /**
     * Creates a new JsonValue and sets one attribute per profile field, plus params. init never
     * reads params back, so passing this output through init gives an object with empty params.
     */
    protected JsonValue toJsonValue() {
        JsonValue jVal = new JsonValue();
        jVal.setAttrValue(ImportDataAction.decode(""), userId);
        jVal.setAttrValue(LogUtil.decode(""), loginName);
        jVal.setAttrValue(ImportDataAction.decode(""), userName);
        jVal.setAttrValue(LogUtil.decode(""), sysId);
        jVal.setAttrValue(ImportDataAction.decode(""), appId);
        jVal.setAttrValue(LogUtil.decode(""), ssoId);
        jVal.setAttrValue(ImportDataAction.decode(""), registerType);
        jVal.setAttrValue(LogUtil.decode(""), userType);
        jVal.setAttrValue(ImportDataAction.decode(""), srcRecId);
        jVal.setAttrValue(LogUtil.decode(""), deptId);
        jVal.setAttrValue(ImportDataAction.decode(""), postId);
        jVal.setAttrValue(LogUtil.decode(""), phoneNum);
        jVal.setAttrValue(ImportDataAction.decode(""), email);
        jVal.setAttrValue(LogUtil.decode(""), headPhoto);
        // The boolean is written as one of two strings chosen by the flag. init turns it back into
        // a boolean with an equality test, so the literal used here and the one tested there must
        // stay matched.
        jVal.setAttrValue(ImportDataAction.decode(""), repeatLogin ? "" : LogUtil.decode(""));
        jVal.setAttrValue(ImportDataAction.decode(""), recState);
        jVal.setAttrValue(LogUtil.decode(""), lastLoginTime);
        jVal.setAttrValue(ImportDataAction.decode(""), remarks);
        // params is the only non-string value written here.
        jVal.setAttrValue(LogUtil.decode(""), params);

        return jVal;

    }

    /**
     * Runs a select on a fixed table and column list with the given condition, using the attribute
     * map MDUtil returns for a fixed entity id. Any exception gives null. buildInstanceRightHash
     * uses the rows to seed its module/instance keys.
     */
    private JsonValue queryUsers(String strWhere) {
        JsonValue jUsers = null;
        try {
            SqlDB sqlAcc = SqlDB.getSqlDB();
            jUsers = sqlAcc.select(ImportDataAction.decode(""), LogUtil.decode(""), strWhere, "",
                    MDUtil.getEntAttrIdMapHasByEntId(ImportDataAction.decode("")));
        } catch (Exception ex) {

        }
        return jUsers;
    }

    /**
     * 查询用户拥有的权限记录（限定系统/应用，并关联当前用户）
     *
     * @param strUserID    用户id
     * @param strSysId     系统id
     * @param strAppId     应用id
     * @param strWhere1    附加的查询条件，可为空
     * @return 查询结果，失败时为null
     */
    private JsonValue queryUserRights(String strUserID, String strSysId, String strAppId, String strWhere1) {
        // Stays null unless the select finishes without throwing.
        JsonValue jRights = null;
        try {
            String strWhere = "";

            // A caller-supplied condition comes first and is joined to the scope filter by a fixed
            // connector fragment.
            if (!StringUtil.isEmpty(strWhere1)) {
                strWhere = strWhere1 + LogUtil.decode("");
            }
            // 限定系统或应用
            if (StringUtil.isEmpty(strAppId)) {
                // With no appId only the system id is used as a filter. With an appId, the system
                // id and the application id both go into the second template.
                strWhere += StringUtil.format(ImportDataAction.decode(""), SqlDB.toDBString(strSysId));
            } else {
                strWhere += StringUtil.format(LogUtil.decode(""), SqlDB.toDBString(strSysId),
                        SqlDB.toDBString(strAppId));
            }
            // 关联当前用户的三部分条件
            String strDBUserID = SqlDB.toDBString(strUserID);
            // The user condition is made of a direct match on the quoted user id, followed by
            // three membership conditions. Each one fills a template with the user id and passes
            // it through formatMember with its own type tag.
            String strRelUser = ImportDataAction.decode("") + strDBUserID + LogUtil.decode("");
            String strMember = StringUtil.format(ImportDataAction.decode(""), strDBUserID);
            strRelUser += StringUtil.format(LogUtil.decode(""), formatMember(strMember, ImportDataAction.decode("")));
            strMember = StringUtil.format(LogUtil.decode(""), strDBUserID);
            strRelUser += StringUtil.format(ImportDataAction.decode(""), formatMember(strMember, LogUtil.decode("")));
            strMember = StringUtil.format(ImportDataAction.decode(""), strDBUserID);
            strRelUser += StringUtil.format(LogUtil.decode(""), formatMember(strMember, ImportDataAction.decode("")));
            // The combined user condition is wrapped in fixed fragments and appended after the
            // scope filter.
            strWhere += LogUtil.decode("") + strRelUser + ImportDataAction.decode("");
            // 查询出的权限信息转为jsonValue
            SqlDB sqlAcc = SqlDB.getSqlDB();

            // The rows are read with the attribute map of a fixed entity. Callers then filter them
            // in memory into two groups of records.
            jRights = sqlAcc.select(LogUtil.decode(""), ImportDataAction.decode(""), strWhere, "",
                    MDUtil.getEntAttrIdMapHasByEntId(LogUtil.decode("")));
        } catch (Exception ex) {

        }
        return jRights;
    }

    /**
     * 查询与当前用户关联的权限记录
     *
     * @param strUserID    用户id
     * @param strWhere1    附加的查询条件，可为空
     * @return 查询结果，失败时为null
     */
    private JsonValue queryUserRightsByUser(String strUserID, String strWhere1) {
        // Same structure as queryUserRights without the system/application scope. The three member
        // templates go straight into the outer template instead of through formatMember. Any
        // exception gives null.
        JsonValue jRights = null;
        try {
            // 查询条件
            String strWhere = "";

            // Uses a trim test, so an extra condition made only of whitespace is dropped here.
            if (strWhere1 != null && strWhere1.trim().length() != 0) {
                strWhere = strWhere1 + ImportDataAction.decode("");
            }
            // The quoted id is built once and used in all four parts of the user condition.
            String strDBUserID = SqlDB.toDBString(strUserID);
            String strRelUser = LogUtil.decode("") + strDBUserID + ImportDataAction.decode("");
            String strMember = StringUtil.format(LogUtil.decode(""), strDBUserID);
            strRelUser += StringUtil.format(ImportDataAction.decode(""), strMember);
            strMember = StringUtil.format(LogUtil.decode(""), strDBUserID);
            strRelUser += StringUtil.format(ImportDataAction.decode(""), strMember);
            strMember = StringUtil.format(LogUtil.decode(""), strDBUserID);
            strRelUser += StringUtil.format(ImportDataAction.decode(""), strMember);
            // The user condition is the only filter when no extra condition is given.
            strWhere += LogUtil.decode("") + strRelUser + ImportDataAction.decode("");
            // 查询出的权限信息转为jsonValue
            SqlDB sqlAcc = SqlDB.getSqlDB();

            // Same table and attribute map as queryUserRights, so callers get rows of the same
            // shape from both.
            jRights = sqlAcc.select(LogUtil.decode(""), ImportDataAction.decode(""), strWhere, "",
                    MDUtil.getEntAttrIdMapHasByEntId(LogUtil.decode("")));
        } catch (Exception ex) {
        }
        return jRights;
    }

    /**
     * 按成员id和成员类型生成成员条件
     *
     * @param strMemberID
     * @param strMemberType
     * @return
     */
    private String formatMember(String strMemberID, String strMemberType) {
        // Fills one fixed template with the member expression and the type tag, in that order.
        return StringUtil.format(ImportDataAction.decode(""), strMemberID, strMemberType);
    }

    /**
     * Depth-first search. It checks the current level by id and, if that fails, recurses into each
     * entry's children in index order, stopping at the first hit. A null collection or empty id
     * gives null. Example: if the id belongs to a grandchild of the second top-level entry, entry
     * 0's subtree returns null and entry 1's subtree returns the match.
     */
    private InstanceInfo findInstance(InstanceInfoColl insColl, String strInstanceId) {
        InstanceInfo ret = null;
        if ((insColl != null) && !StringUtil.isEmpty(strInstanceId)) {
            ret = insColl.get(strInstanceId);
            // 当前层未找到时，到子实例中递归查找
            if (ret == null) {
                for (int i = 0; i < insColl.size(); i++) {
                    // ret is reused as the loop variable and then overwritten by the recursive
                    // result, so when nothing is found ret is null both between iterations and at
                    // the end.
                    ret = insColl.get(i);
                    if (ret != null) {
                        ret = findInstance(ret.getChilds(), strInstanceId);
                    }
                    if (ret != null) {
                        break;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Builds the instance rights map once. Every module/instance key from queryUsers is seeded
     * with an empty collection. Then two groups are filtered from the rights rows, and each right
     * id is added under its module/instance key. A pair already seen in the first group is skipped
     * in the second. Rights are added only when the module exists in the configuration for the
     * current sysId and its permission type is the one branch that sets bAuth.
     */
    private XHashtable buildInstanceRightHash() {
        // 键：模块id + 分隔符 + 实例id，值：权限id集合
        if (instanceRightCache == null) {
            XHashtable hash = new XHashtable();
            // The same condition string is used for the seeding query and as the extra condition
            // on the rights query.
            String strWhere = StringUtil.format(LogUtil.decode(""));
            JsonValue jUsers = queryUsers(strWhere);
            // The query reads userId, sysId and appId as they are at this first call. Later setter
            // calls do not change the cached map.
            JsonValue jInstanceRights = queryUserRights(getUserId(), getSysId(), getAppId(), strWhere);

            if (jUsers != null && jUsers.isArray()) {
                JsonArray jArr = jUsers.getValToArray();
                for (int i = 0; i < jArr.size(); i++) {
                    JsonValue jInner = jArr.get(i);
                    if (jInner != null && !jInner.isNull()) {
                        String strModuleId = jInner.getAttrValue(ImportDataAction.decode(""), "").getValToString();
                        String strKey = jInner.getAttrValue(LogUtil.decode(""), "").getValToString();
                        // Builds the key the same way as strKey0 below, so seeded entries and
                        // granted entries share keys. Because a seeded key holds an empty but
                        // non-null collection, getInstanceRightColl returns that empty collection
                        // instead of falling back to a parent instance.
                        strKey = strModuleId + ImportDataAction.decode("") + strKey;
                        hash.put(strKey, new StringCollection());
                    }
                }
            }

            // A null result, including one caused by a failed query, leaves only the seeded keys.
            if (jInstanceRights != null && !jInstanceRights.isNull()) {
                XHashtable hasKeys = new XHashtable();
                XHashtable hasInitKeys = new XHashtable();
                // Filters the rows already fetched by a condition built from the user id. No new
                // database query is made.
                JsonValue jRestUserRight = jInstanceRights.select(LogUtil.decode(""),
                        StringUtil.format(ImportDataAction.decode(""), getUserId()), "");
                if (jRestUserRight != null && !jRestUserRight.isNull()) {
                    JsonArray jArrRestUserRight = jRestUserRight.getValToArray();
                    for (int i = 0; i < jArrRestUserRight.size(); i++) {
                        JsonValue jInner = jArrRestUserRight.get(i);
                        if (jInner != null && !jInner.isNull()) {
                            // 模块id
                            String strModuleId = jInner.getAttrValue(LogUtil.decode(""), "").getValToString();
                            // 实例id
                            String strInstanceId = jInner.getAttrValue(ImportDataAction.decode(""), "").getValToString();
                            // 权限id
                            String strRightId = jInner.getAttrValue(LogUtil.decode(""), "").getValToString();
                            // 模块id + 分隔符 + 实例id + 分隔符 + 权限id
                            String strFullKey = strModuleId + ImportDataAction.decode("") + strInstanceId
                                    + LogUtil.decode("") + strRightId;

                            // This key is the one stored in hash and read back by
                            // getInstanceRightColl and findInstanceForRight.
                            String strKey0 = strModuleId + ImportDataAction.decode("") + strInstanceId;

                            // Repeated module/instance/right rows are handled only once.
                            if (!hasKeys.containsKey(strFullKey)) {
                                hasKeys.put(strFullKey, strFullKey);
                                // Records that the first group covered this module instance; the
                                // second pass checks this set.
                                hasInitKeys.put(strKey0, strKey0);

                                // Rows whose module is not found for the current system add
                                // nothing.
                                ModuleInfo modInfo = PlatUtil.UserUtil().findModuleInfo(getSysId(), strModuleId);
                                if (modInfo != null) {
                                    boolean bAuth = false;
                                    String authType = modInfo.getPermissionType();
                                    // Only one branch of this chain sets bAuth to true. Every
                                    // other listed type, and any type not listed, leaves it false,
                                    // so those rows add no rights.
                                    if (authType.equals(LogUtil.decode(""))) {
                                        bAuth = false;
                                    } else if (authType.equals(ImportDataAction.decode(""))) {
                                        bAuth = true;
                                    } else if (authType.equals(LogUtil.decode(""))) {
                                        bAuth = false;
                                    } else if (authType.equals(ImportDataAction.decode(""))) {
                                        bAuth = false;
                                    } else if (authType.equals(LogUtil.decode(""))) {
                                        bAuth = false;
                                    } else if (authType.equals(ImportDataAction.decode(""))) {
                                        bAuth = false;
                                    }
                                    if (bAuth) {
                                        // Reuses the seeded empty collection when one exists;
                                        // otherwise it creates one and stores it.
                                        Object obj = hash.get(strKey0);
                                        StringCollection value = null;
                                        if (obj != null) {
                                            value = (StringCollection)obj;
                                        } else {
                                            value = new StringCollection();
                                            hash.put(strKey0, value);
                                        }
                                        // Keeps each right id once per key.
                                        if (!value.contains(strRightId)) {
                                            value.add(strRightId);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // 第二组记录：跳过前面已登记过的模块实例
                JsonValue jRestUserRightRole = jInstanceRights.select(LogUtil.decode(""),
                        StringUtil.format(ImportDataAction.decode(""), getUserId()), "");
                // The second group goes through the same steps as the first, with one extra
                // condition.
                if (jRestUserRightRole != null && !jRestUserRightRole.isNull()) {
                    JsonArray jArrRestUserRightRole = jRestUserRightRole.getValToArray();
                    for (int i = 0; i < jArrRestUserRightRole.size(); i++) {
                        JsonValue jInner = jArrRestUserRightRole.get(i);
                        if (jInner != null && !jInner.isNull()) {
                            // 模块id
                            String strModuleId = jInner.getAttrValue(LogUtil.decode(""), "").getValToString();
                            // 实例id
                            String strInstanceId = jInner.getAttrValue(ImportDataAction.decode(""), "").getValToString();
                            // 权限id
                            String strRightId = jInner.getAttrValue(LogUtil.decode(""), "").getValToString();
                            // 模块id + 分隔符 + 实例id + 分隔符 + 权限id
                            String strFullKey = strModuleId + ImportDataAction.decode("") + strInstanceId
                                    + LogUtil.decode("") + strRightId;

                            String strKey0 = strModuleId + ImportDataAction.decode("") + strInstanceId;

                            if (!hasKeys.containsKey(strFullKey) && !hasInitKeys.containsKey(strKey0)) {

                                // hasInitKeys is not updated in this pass, so several second-group
                                // rights for the same pair are all added.
                                hasKeys.put(strFullKey, strFullKey);

                                ModuleInfo modInfo = PlatUtil.UserUtil().findModuleInfo(getSysId(), strModuleId);
                                if (modInfo != null) {
                                    boolean bAuth = false;
                                    String authType = modInfo.getPermissionType();
                                    if (authType.equals(LogUtil.decode(""))) {
                                        bAuth = false;
                                    } else if (authType.equals(ImportDataAction.decode(""))) {
                                        bAuth = true;
                                    } else if (authType.equals(LogUtil.decode(""))) {
                                        bAuth = false;
                                    } else if (authType.equals(ImportDataAction.decode(""))) {
                                        bAuth = false;
                                    } else if (authType.equals(LogUtil.decode(""))) {
                                        bAuth = false;
                                    } else if (authType.equals(ImportDataAction.decode(""))) {
                                        bAuth = false;
                                    }
                                    if (bAuth) {
                                        Object obj = hash.get(strKey0);
                                        StringCollection value = null;
                                        if (obj != null) {
                                            value = (StringCollection)obj;
                                        } else {
                                            value = new StringCollection();
                                            hash.put(strKey0, value);
                                        }
                                        if (!value.contains(strRightId)) {
                                            value.add(strRightId);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Assigned even when both queries failed, so an empty result is cached and not
            // retried.
            instanceRightCache = hash;
        }
        if (instanceRightCache != null) {
            // Each call, cached or not, prints the cache's string form to standard output.
            System.out.println(ConvertUtil.toString(instanceRightCache));
        }
        return instanceRightCache;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setSsoId(String ssoId) {
        this.ssoId = ssoId;
    }

    /**
     * Changing sysId after the caches are built does not rebuild them. Later findModuleInfo and
     * getSysInfo calls use the new value, though.
     */
    public void setSysId(String sysId) {
        this.sysId = sysId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setRegisterType(String registerType) {
        this.registerType = registerType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public void setSrcRecId(String srcRecId) {
        this.srcRecId = srcRecId;
    }

    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setHeadPhoto(String headPhoto) {
        this.headPhoto = headPhoto;
    }

    public void setIsRepeatLogin(boolean isRepeatLogin) {
        this.repeatLogin = isRepeatLogin;
    }

    public void setRecState(String recState) {
        this.recState = recState;
    }

    public void setLastLoginTime(String lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getSysId() {
        return sysId;
    }

    public String getAppId() {
        return appId;
    }

    public String getRegisterType() {
        return registerType;
    }

    public String getUserType() {
        return userType;
    }

    public String getSrcRecId() {
        return srcRecId;
    }

    public String getDeptId() {
        return deptId;
    }

    public String getPostId() {
        return postId;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public String getEmail() {
        return email;
    }

    public String getHeadPhoto() {
        return headPhoto;
    }

    public boolean getIsRepeatLogin() {
        return repeatLogin;
    }

    public String getRecState() {
        return recState;
    }

    public String getLastLoginTime() {
        return lastLoginTime;
    }

    public String getRemarks() {
        return remarks;
    }

    /**
     * 按名称取其他参数
     *
     * @param strName
     * @return 参数值，不存在时为null
     */
    public JsonValue getParams(String strName) {
        // Returns null when params is null, when the name is missing, or when the stored value is
        // a JSON null. Otherwise it returns the stored value itself.
        JsonValue jRet = null;
        if (params != null) {
            JsonValue rParams = params.getAttrValue(strName);
            if (rParams != null && !rParams.isNull()) {
                jRet = rParams;
            }
        }
        return jRet;
    }

    /**
     * Does nothing when params is null. Values stored here are lost on the next successful init,
     * because resetFields replaces params.
     */
    public void setParams(String strName, JsonValue jVal) {

        if (params != null) {
            params.setAttrValueByRef(strName, jVal);
        }
    }


    /**
     * Sets every profile field to its default, sets repeatLogin to false, and gives params a new
     * empty JsonValue. The four caches are not touched, so after reloading with init the
     * permission answers still come from the previous user's data.
     */
    private void resetFields() {
        this.userId = emptyText;
        this.loginName = emptyText;
        this.userName = emptyText;
        this.sysId = emptyText;
        this.appId = emptyText;
        this.ssoId = emptyText;
        this.registerType = emptyText;
        this.userType = emptyText;
        this.srcRecId = emptyText;
        this.deptId = emptyText;
        this.postId = emptyText;
        this.phoneNum = emptyText;
        this.email = emptyText;
        this.headPhoto = emptyText;
        this.repeatLogin = false;
        this.recState = emptyText;
        this.lastLoginTime = emptyText;
        this.remarks = emptyText;
        this.params = new JsonValue();

    }

    /**
     * After construction every string field holds the default and params is a usable empty object,
     * while all four caches are still null.
     */
    public UserInfo() {
        super();
        resetFields();
    }

    /**
     * Copies every profile field and clones params through JsonValue.clone. The caches are not
     * copied, so the copy runs its own queries on its first permission call.
     */
    @Override
    public UserInfo clone() {
        UserInfo obj = new UserInfo();
        obj.userId = this.userId;
        obj.loginName = this.loginName;
        obj.userName = this.userName;
        obj.sysId = this.sysId;
        obj.appId = this.appId;
        obj.registerType = this.registerType;
        obj.userType = this.userType;
        obj.ssoId = this.ssoId;
        obj.srcRecId = this.srcRecId;
        obj.deptId = this.deptId;
        obj.postId = this.postId;
        obj.phoneNum = this.phoneNum;
        obj.email = this.email;
        obj.headPhoto = this.headPhoto;
        obj.repeatLogin = this.repeatLogin;
        obj.recState = this.recState;
        obj.lastLoginTime = this.lastLoginTime;
        obj.remarks = this.remarks;
        obj.params = this.params.clone();

        return obj;
    }

    public String getUserId() {
        return userId;
    }

    public String getLoginName() {
        return loginName;
    }

    public String getUserName() {
        return userName;
    }

    public String getSsoId() {
        return ssoId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    // 从指定实例起沿父实例向上查找，返回第一个在权限表中有记录的实例
    private InstanceInfo findInstanceForRight(XHashtable oHas, String strModuleId,
            String strInstanceId) {
        // Stays null when there is no module configuration, the module is not found, or neither
        // the instance nor any of its ancestors has a key in oHas.
        InstanceInfo ret = null;

        // Looks up the module for the current sysId only after checking that a module
        // configuration exists.
        if (PlatUtil.UserUtil().getModuleConfig() != null) {
            ModuleInfo modInfo = PlatUtil.UserUtil().findModuleInfo(getSysId(), strModuleId);
            if (modInfo != null) {
                InstanceConfig instanceConfig = modInfo.getInstanceConfig();
                // The search starts at the top of the module's instance tree, so the instance id
                // can be at any depth.
                ret = findInstance(instanceConfig.getInsts(), strInstanceId);
                // Walks up toward the root. Example: for instance C under B under A, where only
                // module+A is in oHas, it checks C, then B, then A, and returns A.
                while (ret != null) {
                    Object obj = getCollFromHash(oHas,
                            strModuleId + ImportDataAction.decode("") + ret.getInstId());
                    // Having a key at all, even one that maps to an empty collection, ends the
                    // walk.
                    if (obj != null) {
                        return ret;
                    }
                    // The walk stops with null once it passes the root.
                    ret = ret.getParentInfo();
                }
            }
        }
        return ret;
    }

    /**
     * 获取当前用户（登录人）在某个实例下对某权限的可操作范围（用户id集合）
     * @param sqlAcc sql使用对象
     * @param strModuleID 模块id
     * @param strInstanceID 实例id
     * @param strRightID 权限id
     */
    public StringCollection getInstanceRightRangeColl(SqlDB sqlAcc, String strModuleID, String strInstanceID,
            String strRightID) {
        // Returns the ids of the users the current user may act on for a right inside an instance.
        // On a cache miss, the instance or one of its ancestors must have an instance rights
        // entry, the module's permission type must set bAuth, and the right must be an area right.
        // Only then are member rows queried and turned into user ids. Any failed condition returns
        // null without caching it.
        StringCollection retColl = null;
        // The cache key joins the module, the requested instance and the right with separators.
        String strModuleKey = strModuleID + ImportDataAction.decode("") + strInstanceID + LogUtil.decode("")
                + strRightID;
        if (instanceRightRangeCache == null) {
            instanceRightRangeCache = new XHashtable();
        }
        retColl = getCollFromHash(instanceRightRangeCache, strModuleKey);
        if (retColl == null) {

            // May trigger the one-time build of the instance rights map and its queries.
            if (findInstanceForRight(buildInstanceRightHash(), strModuleID, strInstanceID) != null) {
                ModuleInfo modInfo = PlatUtil.UserUtil().findModuleInfo(getSysId(), strModuleID);

                if (modInfo != null) {
                    boolean bAuth = false;
                    String authType = modInfo.getPermissionType();
                    // Only one branch sets bAuth. Any other type leaves it false and the method
                    // returns null.
                    if (authType.equals(ImportDataAction.decode(""))) {
                        bAuth = false;
                    } else if (authType.equals(LogUtil.decode(""))) {
                        bAuth = true;
                    } else if (authType.equals(ImportDataAction.decode(""))) {
                        bAuth = false;
                    } else if (authType.equals(LogUtil.decode(""))) {
                        bAuth = false;
                    } else if (authType.equals(ImportDataAction.decode(""))) {
                        bAuth = false;
                    } else if (authType.equals(LogUtil.decode(""))) {
                        bAuth = false;
                    }
                    if (bAuth) {
                        // 找到权限限定范围
                        RightInfo rightInfo = modInfo.getRights().get(strRightID);
                        // A missing right, or one that is not an area right, gives null.
                        if (rightInfo != null && rightInfo.getIsArea()) {
                            // The member filter uses the requested instance id, not the ancestor
                            // found by findInstanceForRight.
                            JsonValue members = queryUserRightsByUser(getUserId(), StringUtil
                                    .format(ImportDataAction.decode(""), SqlDB.toDBString(strModuleID),
                                            SqlDB.toDBString(strInstanceID), SqlDB.toDBString(strRightID)));
                            if (members != null && !members.isNull()) {
                                Members oM = new Members();
                                oM.init(members, LogUtil.decode(""), ImportDataAction.decode(""),
                                        LogUtil.decode(""));
                                // The resolved ids come from Members using the sqlAcc passed in.
                                retColl = oM.getUserIDColl(sqlAcc);
                                if (!retColl.contains(getUserId())) {
                                    // The current user is appended when missing. Example: if
                                    // members resolve to [u2,u3] for user u1, the cached result is
                                    // [u2,u3,u1].
                                    retColl.add(getUserId());
                                }
                                // Only a successful query result is cached.
                                instanceRightRangeCache.put(strModuleKey, retColl);
                            }
                        }
                    }
                }
            } else {
                // With no instance entry on the path to the root, the module-level range is used.
                // It is cached under its own key in moduleRightRangeCache, not in the instance
                // cache.
                retColl = getModuleRightRangeColl(strModuleID, strRightID, sqlAcc);
            }
        }
        return retColl;
    }


    /**
     * Admins get the module's configured right set, whatever the instance. Everyone else gets the
     * exact module+instance entry, then the nearest ancestor with an entry, then the module-level
     * rights. Exceptions at either level give null.
     */
    public StringCollection getInstanceRightColl(String strModuleId, String strInstanceId) {
        StringCollection oColl = null;
        try {
            if (isAdmin()) {
                oColl = PlatUtil.UserUtil().getModuleConfigRightColl(strModuleId);
            } else {
                XHashtable oHas = buildInstanceRightHash();
                if (oHas != null) {
                    try {
                        // A seeded key returns its empty collection here, so none of the fallbacks
                        // run for it.
                        oColl = getCollFromHash(oHas, strModuleId + ImportDataAction.decode("") + strInstanceId);
                        if (oColl == null) {
                            InstanceInfo instInfo = findInstanceForRight(oHas, strModuleId, strInstanceId);

                            if (instInfo != null) {
                                // Reads the collection stored for the ancestor that
                                // findInstanceForRight returned.
                                oColl = getCollFromHash(oHas,
                                        strModuleId + LogUtil.decode("") + instInfo.getInstId());
                            } else {
                                // Falls back to module-wide rights when no instance on the path
                                // has an entry.
                                oColl = getModuleRightColl(strModuleId);
                            }
                        }
                    } catch (Exception ex) {

                    }
                }
            }
        } catch (Exception ex) {

        }
        return oColl;
    }

    private StringCollection getCollFromHash(XHashtable oHas, String strKey) {
        // Returns null for an absent key. The cast assumes the value is a StringCollection, and
        // every value the builders here store is one.
        Object obj = oHas.getValue(strKey, null);
        StringCollection oRet = null;
        if (obj != null) {
            oRet = (StringCollection) obj;
        }
        return oRet;
    }

    /**
     * 判断当前用户是否拥有该实例的任一权限
     *
     * @param strModuleId
     * @param strInstanceId
     * @return
     */
    public boolean isInstanceRight(String strModuleId, String strInstanceId) {
        // False for both null and empty collections.
        StringCollection oColl = getInstanceRightColl(strModuleId, strInstanceId);
        return (oColl != null) && (oColl.size() > 0);
    }

    public boolean isInstanceRight(String strModuleId, String strInstanceId, String strRightId) {
        StringCollection oColl = getInstanceRightColl(strModuleId, strInstanceId);
        // Uses case-sensitive contains, while isModuleRight uses containsNoCase.
        return (oColl != null) ? oColl.contains(strRightId) : false;
    }

    /**
     * Module-level version of getInstanceRightRangeColl. There is no admin shortcut and no
     * permission-type check; only the module lookup and the area-right test apply. It returns
     * null, without caching, when either one fails or the query returns nothing.
     */
    public StringCollection getModuleRightRangeColl(String strModuleID, String strRightID, SqlDB sqlAcc) {
        StringCollection retColl = null;

        // key:模块id + 分隔符 + 权限id
        String strKey = strModuleID + LogUtil.decode("") + strRightID;
        if (moduleRightRangeCache == null) {
            moduleRightRangeCache = new XHashtable();
        }
        Object obj = moduleRightRangeCache.getValue(strKey, null);
        if (obj != null) {
            retColl = (StringCollection) obj;
        }
        if (retColl == null) {
            ModuleInfo modInfo = PlatUtil.UserUtil().findModuleInfo(getSysId(), strModuleID);
            if (modInfo != null) {
                RightInfo rightInfo = modInfo.getRights().get(strRightID);
                if (rightInfo != null && rightInfo.getIsArea()) {
                    // Member rows are filtered by the quoted module id and right id.
                    JsonValue members = queryUserRightsByUser(getUserId(), StringUtil
                            .format(ImportDataAction.decode(""), SqlDB.toDBString(strModuleID),
                                    SqlDB.toDBString(strRightID)));
                    if (members != null && !members.isNull()) {
                        Members oM = new Members();
                        oM.init(members, LogUtil.decode(""), ImportDataAction.decode(""),
                                LogUtil.decode(""));
                        retColl = oM.getUserIDColl(sqlAcc);
                        if (!retColl.contains(getUserId())) {
                            // The current user is added so the range always includes them, as in
                            // the instance variant.
                            retColl.add(getUserId());
                        }
                        // Cached only after the member query returns rows.
                        moduleRightRangeCache.put(strKey, retColl);
                    }
                }
            }
        }
        return retColl;
    }

    /**
     * Admins get the configured right set. Others get the entry from the module rights map, or
     * null when the module has none.
     */
    public StringCollection getModuleRightColl(String strModuleId) {
        StringCollection oColl = null;
        if (isAdmin()) {
            oColl = PlatUtil.UserUtil().getModuleConfigRightColl(strModuleId);
        } else {
            XHashtable hash = getModuleRightHas();
            if (hash != null) {
                Object obj = hash.get(strModuleId);
                if (obj != null) {
                    oColl = (StringCollection) obj;
                }
            }
        }
        return oColl;
    }

    /**
     * 模块id到用户所拥有权限id集合的映射
     * @return
     */
    public XHashtable getModuleRightHas() {
        // Built once. The first group of rights rows collects right ids per module. The second
        // group only adds to modules the first group never mentioned. Example: first group (M,R1)
        // and second group (M,R2),(N,R3) give {M:[R1], N:[R3]}. No permission-type filter applies
        // here; the module only has to exist in the configuration for sysId.
        if (moduleRightHas == null) {
            XHashtable hash = new XHashtable();
            // Without a module configuration the map stays empty, and that empty map is cached for
            // the life of the object.
            if (PlatUtil.UserUtil().getModuleConfig() != null) {
                // 获取当前用户拥有的业务模块权限
                JsonValue jRights = queryUserRights(getUserId(), getSysId(), getAppId(),
                        StringUtil.format(LogUtil.decode("")));

                if (jRights != null && !jRights.isNull()) {
                    XHashtable hasKeys = new XHashtable();
                    XHashtable hasInitKeys = new XHashtable();

                    String strUserWhere = StringUtil.format(ImportDataAction.decode(""), getUserId());

                    // Filters the fetched rows in memory into the first group.
                    JsonValue jRestUserRightUserJson = jRights.select(LogUtil.decode(""), strUserWhere, "");

                    if (jRestUserRightUserJson != null && !jRestUserRightUserJson.isNull()) {
                        JsonArray jArrRestUserRight = jRestUserRightUserJson.getValToArray();
                        for (int i = 0; i < jArrRestUserRight.size(); i++) {
                            JsonValue jInner = jArrRestUserRight.get(i);
                            if (jInner != null && !jInner.isNull()) {
                                // 模块id、权限id
                                String strModuleId = jInner.getAttrValue(ImportDataAction.decode(""), "")
                                        .getValToString();
                                String strRightId = jInner.getAttrValue(LogUtil.decode(""), "").getValToString();
                                String strKey = strModuleId + ImportDataAction.decode("") + strRightId;
                                // Keeps only the first row for each module/right pair.
                                if (!hasKeys.containsKey(strKey)) {
                                    // 模块和权限id组合去重
                                    hasKeys.put(strKey, strKey);
                                    // Marks the module as covered by the first group, so the
                                    // second pass skips it.
                                    hasInitKeys.put(strModuleId, strModuleId);
                                    ModuleInfo modInfo = PlatUtil.UserUtil().findModuleInfo(getSysId(), strModuleId);

                                    if (modInfo != null) {
                                        StringCollection oColl = null;
                                        Object obj = hash.get(strModuleId);
                                        if (obj != null) {
                                            oColl = (StringCollection) obj;
                                        } else {
                                            oColl = new StringCollection();
                                        }

                                        if (!oColl.contains(strRightId)) {
                                            oColl.add(strRightId);
                                        }

                                        // Storing the collection again is needed when it was just
                                        // created; for an existing one it puts the same object
                                        // back.
                                        hash.put(strModuleId, oColl);
                                    }
                                }
                            }
                        }
                    }


                    // 第二组记录：跳过前面已登记过的模块
                    String strRoleWhere = StringUtil.format(ImportDataAction.decode(""), getUserId());

                    JsonValue jRestUserRightRoleJson = jRights.select(LogUtil.decode(""), strRoleWhere, "");

                    if (jRestUserRightRoleJson != null && !jRestUserRightRoleJson.isNull()) {
                        JsonArray jArrRestUserRightRole = jRestUserRightRoleJson.getValToArray();
                        for (int i = 0; i < jArrRestUserRightRole.size(); i++) {
                            JsonValue jInner = jArrRestUserRightRole.get(i);
                            if (jInner != null && !jInner.isNull()) {
                                // 模块id、权限id
                                String strModuleId = jInner.getAttrValue(LogUtil.decode(""), "")
                                        .getValToString();
                                String strRightId = jInner.getAttrValue(ImportDataAction.decode(""), "").getValToString();
                                String strKey = strModuleId + LogUtil.decode("") + strRightId;
                                // Both conditions must hold: the pair is new, and the first group
                                // did not cover the module.
                                if (!hasKeys.containsKey(strKey) && !hasInitKeys.containsKey(strModuleId)) {
                                    // 模块和权限id组合去重
                                    hasKeys.put(strKey, strKey);
                                    // A module missing from the configuration contributes nothing,
                                    // as in the first pass.
                                    ModuleInfo modInfo = PlatUtil.UserUtil().findModuleInfo(getSysId(), strModuleId);

                                    if (modInfo != null) {
                                        StringCollection oColl = null;
                                        Object obj = hash.get(strModuleId);
                                        if (obj != null) {
                                            oColl = (StringCollection) obj;
                                        } else {
                                            oColl = new StringCollection();
                                        }

                                        if (!oColl.contains(strRightId)) {
                                            oColl.add(strRightId);
                                        }

                                        hash.put(strModuleId, oColl);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Cached even when the query failed, so later calls reuse the empty result.
            moduleRightHas = hash;
        }
        return moduleRightHas;
    }

    /**
     * False for both null and empty collections.
     */
    public boolean isModuleRight(String strModuleId) {
        StringCollection oColl = getModuleRightColl(strModuleId);
        return (oColl != null) && (oColl.size() > 0);
    }

    /**
     * Matches the right id without regard to case. If the id itself is absent, one fixed right id
     * found in the collection is also accepted.
     */
    public boolean isModuleRight(String strModuleId, String strRightId) {
        boolean bRet = false;
        StringCollection oColl = getModuleRightColl(strModuleId);
        if ((oColl != null) && (oColl.size() > 0)) {
            bRet = oColl.containsNoCase(strRightId);
            if (!bRet) {
                bRet = oColl.containsNoCase(LogUtil.decode(""));
            }
        }
        return bRet;
    }

    public boolean isManageRight(String strModuleID) {
        // Admins are always granted. Others are checked against one fixed right id through
        // isModuleRight, which also accepts its fixed fallback id.
        return isAdmin() ? true : isModuleRight(strModuleID, ImportDataAction.decode(""));
    }

    public SystemInfo getSysInfo() {
        // Null when there is no module configuration or it has no system for sysId.
        SystemInfo sysInfo = null;
        ModuleConfig moduleConfig = PlatUtil.UserUtil().getModuleConfig();
        if (moduleConfig != null) {
            sysInfo = moduleConfig.getSystem(sysId);
        }
        return sysInfo;
    }

    /**
     * Collects the rights the current user holds on one record. It queries the scoped rights with
     * a record-specific condition and merges the right ids of two in-memory groups. Unlike the
     * module and instance maps, the second group adds to the first instead of being skipped. An
     * empty merged set falls back to the module rights.
     */
    public StringCollection getRecordRightColl(SqlDB sqlAcc, String strModuleId, String strRecordId) {
        StringCollection oMembers = null;
        ImportDataAction.decode("");
        String strWhere = "";
        // An empty record id picks a different template. Both templates receive the quoted module
        // id and record id.
        if (StringUtil.isEmpty(strRecordId)) {
            strWhere = StringUtil.format(LogUtil.decode(""), SqlDB.toDBString(strModuleId),
                    SqlDB.toDBString(strRecordId));
        } else {
            strWhere = StringUtil.format(ImportDataAction.decode(""), SqlDB.toDBString(strModuleId),
                    SqlDB.toDBString(strRecordId));
        }

        // Runs a fresh query on every call; nothing here is cached.
        JsonValue jRecordRights = queryUserRights(getUserId(), getSysId(), getAppId(), strWhere);
        if (jRecordRights != null && !jRecordRights.isNull()) {
            StringCollection oColl = new StringCollection();
            // 第一组记录中的权限id加入集合
            JsonValue jInnerRecordRights0 = jRecordRights.select(LogUtil.decode(""),
                    StringUtil.format(ImportDataAction.decode(""), getUserId()), "");
            if (jInnerRecordRights0 != null && !jInnerRecordRights0.isNull()) {
                JsonArray jArrRecordRight0 = jInnerRecordRights0.getValToArray();
                for (int j = 0; j < jArrRecordRight0.size(); j++) {
                    JsonValue jInnerRecord = jArrRecordRight0.get(j);
                    if (jInnerRecord == null || jInnerRecord.isNull()) {
                        continue;
                    }
                    // Rows with an empty right id are skipped.
                    String recordRightId = jInnerRecord.getAttrValue(LogUtil.decode(""), "").getValToString();
                    if (StringUtil.isEmpty(recordRightId)) {
                        continue;
                    }
                    // Keeps each right id once across both groups.
                    if (!oColl.contains(recordRightId)) {
                        oColl.add(recordRightId);
                    }
                }
            }

            // 第二组记录中的权限id加入集合
            JsonValue jInnerRecordRights = jRecordRights.select(ImportDataAction.decode(""),
                    StringUtil.format(LogUtil.decode(""), getUserId()), "");
            if (jInnerRecordRights != null && !jInnerRecordRights.isNull()) {
                JsonArray jArrRecordRight = jInnerRecordRights.getValToArray();
                for (int j = 0; j < jArrRecordRight.size(); j++) {
                    JsonValue jInnerRecord = jArrRecordRight.get(j);
                    if (jInnerRecord == null || jInnerRecord.isNull()) {
                        continue;
                    }
                    String recordRightId = jInnerRecord.getAttrValue(ImportDataAction.decode(""), "").getValToString();
                    if (StringUtil.isEmpty(recordRightId)) {
                        continue;
                    }
                    if (!oColl.contains(recordRightId)) {
                        oColl.add(recordRightId);
                    }
                }
            }

            // oColl is never null at this point, so only the size check decides.
            if (oColl != null && oColl.size() > 0) {
                oMembers = oColl;
            }
        }

        // An empty merge or a failed query falls back to getModuleRightColl, which for admins is
        // the configured right set.
        return (oMembers != null) ? oMembers : getModuleRightColl(strModuleId);
    }

    public boolean isRecordRight(SqlDB sqlAcc, String strModuleId, String strRecordId) {
        // True only when either the record rights or the module fallback give a non-empty set.
        StringCollection oColl = getRecordRightColl(sqlAcc, strModuleId, strRecordId);
        return (oColl != null) && (oColl.size() > 0);
    }

    public boolean isRecordRight(SqlDB sqlAcc, String strModuleId, String strRecordId, String strRightId) {
        StringCollection oColl = getRecordRightColl(sqlAcc, strModuleId, strRecordId);
        // Case-sensitive match on the right id.
        return (oColl != null) ? oColl.contains(strRightId) : false;
    }

    // 按位置交替异或还原字符串
    public static String unscramble(String s) {
        int     i;
        int     il;
        char    chs[];
        chs = new char[il = s.length()];
        for (i = il - 1; i >= 0; --i) {
            chs[i] = s.charAt(i);
            // The post-decrement moves i to the next position down after the 'z' step. The break
            // that follows is reached when the string has odd length and index 0 has just been
            // handled.
            chs[i--] ^= 'z';
            if (i < 0) { break; }
            chs[i] = s.charAt(i);
            chs[i] ^= '`';
        }
        return new String(chs);
    }

    /**
     * Returns its argument unchanged.
     */
    public static String decodeString(String s) {
        return s;
    }

    /**
     * Returns its argument unchanged.
     */
    public static String decodeText(String s) {
        return s;
    }

    /**
     * Returns its argument unchanged.
     */
    public static String decryptString(String s) {
        return s;
    }
}
