/*
 * Exposes remote actions that read and save permission assignments for a system, optionally
 * narrowed to one application. SetRight checks the caller's module rights and parses the JSON
 * payload. It then builds one SQL batch, limited to the module ids that getModuleIdsForSystem and
 * collectModuleIds gather from the system's module tree, and runs that batch before calling the
 * onRightChanged hook. GetRightInfo and GetRoleArr read stored rows back and enrich or reshape
 * them, using toRightEntry and buildRoleEntry with the two URL fields. GetRightVal and
 * GetRightArrById resolve a module's rights, following a linked module when the permission type
 * matches a fixed value.
 */
package ge.platform.sys.user.action;

import ge.platform.PlatUtil;
import ge.platform.metadata.EntityAction;
import ge.platform.metadata.EntityBase;
import ge.platform.metadata.MDUtil;
import ge.platform.metadata.form.PrintUtil;
import ge.platform.sys.log.LogUtil;
import ge.platform.sys.user.config.ModuleConfig;
import ge.platform.sys.user.config.ModuleInfo;
import ge.platform.sys.user.config.ModuleInfoColl;
import ge.platform.sys.user.config.RightInfo;
import ge.platform.sys.user.config.RightInfoColl;
import ge.platform.sys.user.config.instance.InstanceConfig;
import ge.platform.sys.user.config.instance.InstanceInfo;
import ge.platform.sys.user.manage.action.ModuleDevAction;

import xos.ConvertUtil;
import xos.JsonUtil;
import xos.StringUtil;
import xos.ajax.ExportClass;
import xos.ajax.ExportMethod;
import xos.domain.Domain;
import xos.json.JsonArray;
import xos.json.JsonValue;
import xos.lang.StringCollection;
import xos.lang.XHashtable;
import xos.lang.XOSBResult;
import xos.sql.db.SqlDB;

@ExportClass(copyrightState = ExportClass.CopyrightStateRequirement.None, moduleID = "RightSetAction")
public class RightSetAction extends EntityAction {
    /**
     * Computed once per instance and written by buildRoleEntry into two attributes of every role
     * entry.
     */
    private final String logFileUrl = Domain.addSiteURLToFileName(LogUtil.ALLATORIxDEMO(""));
    /**
     * Computed once per instance and written by toRightEntry into two attributes of every right
     * entry under a role.
     */
    private final String secondUrl = Domain.addSiteURLToFileName(PrintUtil.ALLATORIxDEMO(""));

    /**
     * Maps a RightInfo to four attributes: id, name, the area flag boxed as a Boolean, and the
     * restriction. A null input yields an empty object rather than null, so GetRightVal can always
     * add the result to its array.
     */
    private JsonValue toRightJson(RightInfo oInfo) {
        JsonValue json = new JsonValue();
        if (oInfo != null) {
            json.setAttrValue(PrintUtil.ALLATORIxDEMO(""), oInfo.getRightId());
            json.setAttrValue(LogUtil.ALLATORIxDEMO(""), oInfo.getRightName());
            json.setAttrValue(PrintUtil.ALLATORIxDEMO(""), Boolean.valueOf(oInfo.getIsArea()));
            json.setAttrValue(LogUtil.ALLATORIxDEMO(""), oInfo.getRestriction());
        }
        return json;
    }

    /**
     * 获取模块JSON信息包括其子模块的信息
     */
    @ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
    public JsonArray GetModuleArr(String strSysId) {
        // Delegates to ModuleDevAction with a fixed key and fixed flags, and returns its array
        // unchanged.
        return new ModuleDevAction().GetModuleAllItems(strSysId, PrintUtil.ALLATORIxDEMO(""), true, true, true, false);
    }

    /**
     * Save path for an assignment payload. It returns early, with an error message, if the
     * permission check fails, the database cannot be opened or the JSON does not parse. bResult
     * becomes true only when the payload holds a rights array and the batch runs without throwing.
     */
    @ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
    public XOSBResult SetRight(String strSysId, String strAppId, String strJson) {
        XOSBResult result = new XOSBResult();
        // Two module-right checks must both pass. Which pair applies depends on whether strAppId
        // is empty, so system-wide edits and application-scoped edits can require different
        // rights. This check runs before any database work.
        boolean bAllowed = StringUtil.isEmpty(strAppId) ? PlatUtil.isModuleRight(LogUtil.ALLATORIxDEMO(""), PrintUtil.ALLATORIxDEMO("")) && PlatUtil.isModuleRight(LogUtil.ALLATORIxDEMO(""), PrintUtil.ALLATORIxDEMO("")) : PlatUtil.isModuleRight(LogUtil.ALLATORIxDEMO(""), PrintUtil.ALLATORIxDEMO("")) && PlatUtil.isModuleRight(LogUtil.ALLATORIxDEMO(""), PrintUtil.ALLATORIxDEMO(""));
        if (!bAllowed) {
            result.strError = "";
            return result;
        }

        SqlDB sqlDB = SqlDB.getSqlDB();
        // Table tokens for the rights rows and the instance rows. They are used both in the
        // scoping statement and as the insert targets.
        final String strTokenRight = LogUtil.ALLATORIxDEMO("");
        final String strTokenInst = PrintUtil.ALLATORIxDEMO("");

        // An empty application id is normalised to null, so the inserts below stamp null into
        // every row rather than an empty string.
        if ("".equals(strAppId)) {
            strAppId = null;
        }
        if (sqlDB.open() == false) {
            if (result.bResult == false) {
                result.strError = "";
            }
            return result;
        }

        // A payload that fails to parse closes the already opened connection before returning, so
        // no connection is left open.
        JsonValue jValue = JsonUtil.objToJsonValue(strJson);
        if (jValue == null) {
            sqlDB.close();

            if (result.bResult == false) {
                result.strError = "";
            }
            return result;
        }
        // When this attribute is missing or is not an array, nothing is written and bResult stays
        // unset, so the error message is filled in at the end.
        JsonValue jValRightsArr = jValue.getAttrValue(LogUtil.ALLATORIxDEMO(""), "");
        String strSql = "";
        try {
            StringBuilder sb = new StringBuilder();
            StringBuilder sbInst = new StringBuilder();
            StringCollection modules = new StringCollection();
            // Holds a fixed default when the system has no module tree. Otherwise it is replaced
            // by a filter built from the quoted system id, the quoted application id if one is
            // given, and the joined module id list. For example, modules A, B and C produce one
            // list "A…B…C" with the fixed separator.
            String strSqlModule = PrintUtil.ALLATORIxDEMO("");
            // Returns null for an empty system id or a system without modules, which leaves
            // strSqlModule at its default.
            final StringCollection moduleIds = getModuleIdsForSystem(strSysId);
            if (moduleIds != null) {
                String moduleStr = ConvertUtil.toString(moduleIds, LogUtil.ALLATORIxDEMO(""));
                if (moduleStr.length() > 0) {
                    if (StringUtil.isEmpty(strAppId)) {
                        strSqlModule = StringUtil.format(LogUtil.ALLATORIxDEMO(""), SqlDB.toDBString(strSysId), moduleStr);
                    } else {
                        strSqlModule = StringUtil.format(PrintUtil.ALLATORIxDEMO(""), SqlDB.toDBString(strSysId), SqlDB.toDBString(strAppId), moduleStr);
                    }
                }
            }
            sb.append(PrintUtil.ALLATORIxDEMO(""));
            // The statement is formatted from both table tokens and the module filter. It is
            // placed at the head of the batch, ahead of every insert, so it is applied to both
            // tables first.
            sb.append(StringUtil.format(LogUtil.ALLATORIxDEMO(""), strTokenRight, strTokenInst, strSqlModule));
            if (jValRightsArr != null && jValRightsArr.isArray()) {
                sb.append(PrintUtil.ALLATORIxDEMO(""));
                JsonArray aryRightVal = jValRightsArr.getValToArray();

                int i = 0;
                while (i < aryRightVal.size()) {
                    JsonValue jItem = aryRightVal.get(i);
                    // Distinct non-empty module ids from the payload are gathered in modules. The
                    // contains check keeps repeated ids out.
                    final String strModuleId = jItem.getAttrValue(LogUtil.ALLATORIxDEMO(""), "").getValToString();
                    // The instance id falls back to a fixed default when absent. Nested instances
                    // are processed only when this value is exactly the empty string.
                    final String strInstId = jItem.getAttrValue(PrintUtil.ALLATORIxDEMO(""), LogUtil.ALLATORIxDEMO("")).getValToString();
                    if (strModuleId.length() != 0 && modules.contains(strModuleId) == false) {
                        modules.add(strModuleId);
                    }
                    String strRight = jItem.getAttrValue(PrintUtil.ALLATORIxDEMO(""), "").getValToString();
                    String strRestriction = jItem.getAttrValue(LogUtil.ALLATORIxDEMO(""), "").getValToString();
                    // Empty right and restriction values are stored as null instead of empty
                    // strings.
                    if (StringUtil.isEmpty(strRight)) {
                        strRight = null;
                    }
                    if (StringUtil.isEmpty(strRestriction)) {
                        strRestriction = null;
                    }
                    jItem.setAttrValue(PrintUtil.ALLATORIxDEMO(""), strRight);
                    jItem.setAttrValue(LogUtil.ALLATORIxDEMO(""), strRestriction);
                    // The system id and application id are stamped onto every row, overwriting any
                    // values the client sent for those attributes.
                    jItem.setAttrValue(PrintUtil.ALLATORIxDEMO(""), strSysId);
                    jItem.setAttrValue(LogUtil.ALLATORIxDEMO(""), strAppId);
                    sb.append(sqlDB.buildSQLInsert(strTokenRight, jItem, false));
                    JsonValue jIns = jItem.getAttrValue(PrintUtil.ALLATORIxDEMO(""), null);
                    // Nested instance rows are collected in sbInst rather than sb, so they are
                    // appended only after all rights inserts.
                    if (jIns != null && jIns.isArray() && strInstId.equals("")) {
                        JsonArray instArr = jIns.getValToArray();

                        for (int iItem = 0; iItem < instArr.size(); iItem++) {
                            JsonValue jInstItem = instArr.get(iItem);
                            if (jInstItem == null) {
                                continue;
                            }
                            String strInstName = jInstItem.getAttrValue(LogUtil.ALLATORIxDEMO(""), "").getValToString();
                            // Names that are empty or equal to a fixed placeholder value are
                            // stored as null. Null entries in the array are skipped entirely.
                            if (StringUtil.isEmpty(strInstName) || strInstName.equals(PrintUtil.ALLATORIxDEMO(""))) {
                                strInstName = null;
                                jInstItem.setAttrValue(LogUtil.ALLATORIxDEMO(""), strInstName);
                            }
                            jInstItem.setAttrValue(PrintUtil.ALLATORIxDEMO(""), strSysId);
                            jInstItem.setAttrValue(LogUtil.ALLATORIxDEMO(""), strAppId);
                            sbInst.append(sqlDB.buildSQLInsert(strTokenInst, jInstItem, false));
                        }
                    }

                    // execSQLBuffer receives the shared buffer once per payload item, after that
                    // item's insert has been appended.
                    execSQLBuffer(sqlDB, sb);
                    i++;
                }

                // Instance inserts follow the rights inserts behind a separator, so the batch
                // always orders rights rows before instance rows.
                if (sbInst.toString().length() > 0) {
                    sb.append(PrintUtil.ALLATORIxDEMO(""));
                    sb.append(sbInst);
                }

                if (sb.toString().length() > 0) {
                    strSql = sb.toString();
                    // The whole batch is sent as a single executeNonQuery call. If any step
                    // throws, control skips the bResult assignment and the hook, and the error
                    // message is set below.
                    sqlDB.executeNonQuery(strSql);
                }
                result.bResult = true;
                onRightChanged();
            }
        } catch (Exception e) {
        }

        // The connection is closed on both the success path and the exception path.
        sqlDB.close();

        if (result.bResult == false) {
            result.strError = "";
        }
        return result;
    }

    /**
     * Depth-first, pre-order walk: each module id is added before its children's ids. For example,
     * a tree A{B, C{D}} yields A, B, C, D. Null entries are skipped, duplicates are not filtered,
     * and the same collection that was passed in is filled and returned.
     */
    private StringCollection collectModuleIds(ModuleInfoColl oColl, StringCollection strColl) {
        if (oColl == null || oColl.size() <= 0) {
            return strColl;
        }
        for (int index = 0; index < oColl.size(); index++) {
            final ModuleInfo module = oColl.get(index);
            if (module == null) {
                continue;
            }
            strColl.add(module.getModuleId());
            final ModuleInfoColl childs = module.getChilds();
            if (childs != null) {
                strColl = collectModuleIds(childs, strColl);
            }
        }
        return strColl;
    }

    /**
     * Builds one filter from the system id, plus the application id if given, and uses it for both
     * the rights query and the instance query. The result object carries both arrays. If the
     * database cannot be opened, an empty object is returned.
     */
    @ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
    public JsonValue GetRightInfo(String strSysId, String strAppId) {
        JsonValue result = new JsonValue();
        SqlDB sqlDB = SqlDB.getSqlDB();
        if (sqlDB.open()) {
            String strSql;
            if (StringUtil.isEmpty(strAppId)) {
                strSql = StringUtil.format(LogUtil.ALLATORIxDEMO(""), StringUtil.toDBString(strSysId));
            } else {
                strSql = StringUtil.format(PrintUtil.ALLATORIxDEMO(""), StringUtil.toDBString(strSysId), SqlDB.toDBString(strAppId));
            }
            JsonValue jRights = sqlDB.select(PrintUtil.ALLATORIxDEMO(""), LogUtil.ALLATORIxDEMO(""), strSql, "", MDUtil.getEntAttrIdMapHasByEntId(PrintUtil.ALLATORIxDEMO("")));
            JsonValue jInsts = sqlDB.select(LogUtil.ALLATORIxDEMO(""), PrintUtil.ALLATORIxDEMO(""), strSql, "", MDUtil.getEntAttrIdMapHasByEntId(LogUtil.ALLATORIxDEMO("")));
            if (jRights != null && jRights.isArray()) {
                JsonArray aryRights = jRights.getValToArray();
                // Iterates from the end so that remove(i) only shifts items that have already been
                // visited. For example, with three rows, removing index 2 and then index 1 leaves
                // index 0 untouched.
                for (int i = aryRights.size() - 1; i >= 0; i--) {
                    JsonValue jItem = aryRights.get(i);
                    final String strModuleId = jItem.getAttrValue(PrintUtil.ALLATORIxDEMO(""), "").getValToString();
                    final String strInstId = jItem.getAttrValue(LogUtil.ALLATORIxDEMO(""), "").getValToString();
                    final String strRightId = jItem.getAttrValue(PrintUtil.ALLATORIxDEMO(""), "").getValToString();
                    final String strPersonId = jItem.getAttrValue(LogUtil.ALLATORIxDEMO(""), "").getValToString();
                    final String strPerson = jItem.getAttrValue(PrintUtil.ALLATORIxDEMO(""), "").getValToString();
                    // Condition built from person, person id, module id and right id. It is later
                    // used to pick this row's matching instance rows out of jInsts.
                    final String strJoin = StringUtil.format(LogUtil.ALLATORIxDEMO(""), strPerson, strPersonId, strModuleId, strRightId);
                    // Rows with an empty module id are kept as they were read, with no enrichment.
                    // Rows whose module or right is no longer configured are removed.
                    if (strModuleId.length() > 0) {
                        final ModuleInfo oInfo = PlatUtil.UserUtil().findModuleInfo(strSysId, strModuleId);
                        if (oInfo != null) {
                            final RightInfo oRight = oInfo.getRights().get(strRightId);
                            if (oRight != null) {
                                String strInstName = "";
                                // The instance name stays an empty string when the row has no
                                // instance id, the module has no instance config, or the id is not
                                // found.
                                if (strInstId != null && strInstId.length() > 0) {
                                    InstanceConfig instanceConfig = oInfo.getInstanceConfig();
                                    if (instanceConfig != null) {
                                        InstanceInfo instanceInfo = instanceConfig.getInsts().get(strInstId);
                                        if (instanceInfo != null) {
                                            strInstName = instanceInfo.getInstName();
                                        }
                                    }
                                }
                                jItem.setAttrValue(PrintUtil.ALLATORIxDEMO(""), oInfo.getModuleName(), true);
                                jItem.setAttrValue(LogUtil.ALLATORIxDEMO(""), strInstName, true);
                                jItem.setAttrValue(PrintUtil.ALLATORIxDEMO(""), oRight.getRightName(), true);
                                jItem.setAttrValue(LogUtil.ALLATORIxDEMO(""), oRight.getRestriction(), true);
                                jItem.setAttrValue(PrintUtil.ALLATORIxDEMO(""), Boolean.valueOf(oRight.getIsArea()), true);
                                // Attaches the subset of instance rows matching strJoin to this
                                // right row.
                                JsonValue jItemIns = jInsts.select(null, strJoin, null);
                                jItem.setAttrValue(LogUtil.ALLATORIxDEMO(""), jItemIns);
                            } else {
                                aryRights.remove(i);
                            }
                        } else {
                            aryRights.remove(i);
                        }
                    }
                }
            }
            result.setAttrValue(PrintUtil.ALLATORIxDEMO(""), jRights);
            result.setAttrValue(LogUtil.ALLATORIxDEMO(""), jInsts);
            sqlDB.close();
        }
        return result;
    }

    /**
     * 获取操作权限列表信息
     */
    @ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
    public JsonArray GetRightVal(String strSysID, String strModuleID) {
        JsonArray jArrVal = new JsonArray();

        //是否有权限要求
        boolean bIsLimited = false;
        ModuleInfo oInfo = PlatUtil.UserUtil().findModuleInfo(strSysID, strModuleID);
        if (oInfo != null) {
            RightInfoColl rights = null;
            String permissionType = oInfo.getPermissionType();
            // Parsed for every module but consulted only when bIsLimited is true. In the other
            // branch the module's own rights are returned unfiltered.
            StringCollection rightIdColl = ConvertUtil.toStringColl(oInfo.getPermissionRightId(), PrintUtil.ALLATORIxDEMO(""));
            if (permissionType.equals(LogUtil.ALLATORIxDEMO(""))) {
                ModuleInfo moduleMerge = PlatUtil.UserUtil().findModuleInfo(strSysID, oInfo.getPermissionModuleId());
                if (moduleMerge != null) {
                    bIsLimited = true;
                    rights = moduleMerge.getRights();
                }
            } else {
                rights = oInfo.getRights();
            }
            if (rights != null && rights.size() > 0) {
                for (int i = 0; i < rights.size(); i++) {
                    boolean show = true;
                    RightInfo right = rights.get(i);
                    String strRightID = right.getRightId();
                    if (bIsLimited && !rightIdColl.contains(strRightID)) {
                        show = false;
                    }
                    if (show) {
                        JsonValue jVal = toRightJson(right);
                        jArrVal.add(jVal);
                    }
                }
            }
        }
        return jArrVal;
    }

    /**
     * Returns an empty array for an empty system id, a failed open, a missing role entity or a
     * non-array role result. Otherwise it returns one entry per role, in query order.
     */
    @ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
    public JsonArray GetRoleArr(String strSysId, String strAppId) {
        JsonArray jAryResult = new JsonArray();
        if (StringUtil.isEmpty(strSysId)) {
            return jAryResult;
        }
        SqlDB dbSql = SqlDB.getSqlDB();
        if (dbSql.open() == false) {
            return jAryResult;
        }

        EntityBase entRole = MDUtil.getEntObjById(LogUtil.ALLATORIxDEMO(""));
        if (entRole == null) {
            dbSql.close();
            return jAryResult;
        }

        JsonValue jRoles = null;
        {
            String strRolerSql = "";
            if (StringUtil.isEmpty(strAppId)) {
                // The filter is assembled by concatenation, with the system and application ids
                // quoted by SqlDB.toDBString.
                strRolerSql = LogUtil.ALLATORIxDEMO("") + SqlDB.toDBString(strSysId) + PrintUtil.ALLATORIxDEMO("");
            } else {
                strRolerSql = PrintUtil.ALLATORIxDEMO("") + SqlDB.toDBString(strSysId) + LogUtil.ALLATORIxDEMO("") + SqlDB.toDBString(strAppId) + PrintUtil.ALLATORIxDEMO("");
            }
            jRoles = entRole.select(dbSql, LogUtil.ALLATORIxDEMO(""), strRolerSql, "", false);
            if (jRoles == null || jRoles.isArray() == false) {
                dbSql.close();
                return jAryResult;
            }
        }

        final JsonArray aryRole = jRoles.getValToArray();
        for (int i = 0; i < aryRole.size(); i++) {
            JsonValue oRoleItem = aryRole.get(i);
            /**结果Json数据item**/
            JsonValue jItem = buildRoleEntry(oRoleItem);
            /**取得角色Id**/
            final String strRoleId = oRoleItem.getAttrValue(PrintUtil.ALLATORIxDEMO(""), "").getValToString();

            // One query per role, filtered by that role's id. The number of queries therefore
            // grows with the number of roles.
            final String strRightSQL = StringUtil.format(LogUtil.ALLATORIxDEMO(""), strRoleId);
            JsonValue jRightArr = dbSql.select("", PrintUtil.ALLATORIxDEMO(""), strRightSQL, "", MDUtil.getEntAttrIdMapHasByEntId(""));
            final JsonArray aryRightList;
            JsonArray aryRights = null;
            if (jRightArr != null && jRightArr.isArray()) {
                aryRightList = jRightArr.getValToArray();
            } else {
                aryRightList = null;
            }
            if (aryRightList != null) {
                aryRights = new JsonArray();
                for (int indexRight = 0; indexRight < aryRightList.size(); indexRight++) {
                    JsonValue jRightItem = aryRightList.get(indexRight);
                    if (jRightItem == null) {
                        continue;
                    }
                    // Each row is reshaped by toRightEntry and tagged with the owning role's id,
                    // so the client can tell which role a right belongs to.
                    jRightItem = toRightEntry(jRightItem);
                    jRightItem.setAttrValue(LogUtil.ALLATORIxDEMO(""), strRoleId);
                    aryRights.add(jRightItem);
                }
                // Tests the raw row count, not the rebuilt list. A result whose rows were all null
                // still sets the two flags to false and attaches an empty array. A role with no
                // rows gets neither.
                if (aryRightList.size() > 0) {
                    jItem.setAttrValue(PrintUtil.ALLATORIxDEMO(""), Boolean.valueOf(false));
                    jItem.setAttrValue(LogUtil.ALLATORIxDEMO(""), Boolean.valueOf(false));
                    jItem.setAttrValue(PrintUtil.ALLATORIxDEMO(""), aryRights);
                }
            }

            jAryResult.add(jItem);
        }
        dbSql.close();
        return jAryResult;
    }

    /**
     * Resolves rights the same way as GetRightVal, but returns the RightInfo objects as serialised
     * by JsonUtil rather than the four-attribute form. This id list is parsed with the
     * single-argument overload's separator.
     */
    @ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
    public JsonArray GetRightArrById(String strSysId, String strModuleId) {
        JsonArray result = new JsonArray();
        RightInfoColl aryRights = new RightInfoColl();
        ModuleInfo oInfo = PlatUtil.UserUtil().findModuleInfo(strSysId, strModuleId);
        if (oInfo != null) {
            if (oInfo.getPermissionType().equals(LogUtil.ALLATORIxDEMO(""))) {
                StringCollection rightIdColl = ConvertUtil.toStringColl(oInfo.getPermissionRightId());
                ModuleInfo moduleMerge = PlatUtil.UserUtil().findModuleInfo(strSysId, oInfo.getPermissionModuleId());
                if (moduleMerge != null) {
                    final RightInfoColl aryMods = moduleMerge.getRights();
                    for (int i = 0; i < aryMods.size(); i++) {
                        final RightInfo oModItem = aryMods.get(i);
                        String strRightID = oModItem.getRightId();
                        if (rightIdColl.contains(strRightID)) {
                            aryRights.add(oModItem);
                        }
                    }
                }
            } else {
                // The module's own collection replaces the empty one, unfiltered.
                aryRights = oInfo.getRights();
            }
            JsonValue jVal = JsonUtil.objToJsonValue(aryRights);
            // The result stays an empty array unless serialisation produces an array.
            if (jVal.isArray()) {
                result = jVal.getValToArray();
            }
        }
        return result;
    }

    /**
     * Returns null when the system id is empty, the module config is absent, or the system's tree
     * is empty. Otherwise it returns the flat pre-order id list from collectModuleIds.
     */
    private StringCollection getModuleIdsForSystem(String strSysID) {
        StringCollection modules = null;
        if (StringUtil.isEmpty(strSysID) == false) {
            // 取得模块结构配置
            ModuleConfig moduleConfig = PlatUtil.UserUtil().getModuleConfig();
            // 是否存在系统的模块结构
            if (moduleConfig != null) {
                ModuleInfoColl aryModuleTree = moduleConfig.getModules(strSysID);
                if (aryModuleTree != null && aryModuleTree.size() > 0) {
                    modules = new StringCollection();
                    modules = collectModuleIds(aryModuleTree, modules);
                }
            }
        }
        return modules;
    }

    /**
     * 获取组织机构JSON树形结构信息
     */
    @ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
    public JsonArray GetDeptArr(String strSysId, String strAppId) {
        // Delegates to UserAction for the organisation tree.
        return new UserAction().GetDeptTreeArr(strSysId, strAppId);
    }

    @ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
    public XHashtable GetInstanceIdHash(String strSysId) {
        XHashtable hInstId = new XHashtable();
        ModuleConfig moduleConfig = PlatUtil.UserUtil().getModuleConfig();
        moduleConfig.getSystem(strSysId);
        return hInstId;
    }

    /**
     * Reads three values from the row. The first falls back to an empty string, the second is
     * copied as is, and the third gets a fixed prefix. It then adds a constant and writes
     * secondUrl into two attributes.
     */
    private JsonValue toRightEntry(final JsonValue jItem) {
        JsonValue result = new JsonValue();
        result.setAttrValue(PrintUtil.ALLATORIxDEMO(""), jItem.getAttrValue(LogUtil.ALLATORIxDEMO(""), ""));
        result.setAttrValue(PrintUtil.ALLATORIxDEMO(""), jItem.getAttrValue(LogUtil.ALLATORIxDEMO("")));
        result.setAttrValue(PrintUtil.ALLATORIxDEMO(""), LogUtil.ALLATORIxDEMO("") + jItem.getAttrValue(PrintUtil.ALLATORIxDEMO("")));

        result.setAttrValue(LogUtil.ALLATORIxDEMO(""), PrintUtil.ALLATORIxDEMO(""));
        result.setAttrValue(LogUtil.ALLATORIxDEMO(""), this.secondUrl);
        result.setAttrValue(PrintUtil.ALLATORIxDEMO(""), this.secondUrl);
        return result;
    }

    /**
     * Has the same shape as toRightEntry, for a role row, but writes logFileUrl into the two URL
     * attributes instead.
     */
    private JsonValue buildRoleEntry(final JsonValue jItem) {
        JsonValue result = new JsonValue();
        result.setAttrValue(LogUtil.ALLATORIxDEMO(""), jItem.getAttrValue(PrintUtil.ALLATORIxDEMO(""), ""));
        result.setAttrValue(LogUtil.ALLATORIxDEMO(""), jItem.getAttrValue(PrintUtil.ALLATORIxDEMO("")));
        result.setAttrValue(LogUtil.ALLATORIxDEMO(""), PrintUtil.ALLATORIxDEMO("") + jItem.getAttrValue(LogUtil.ALLATORIxDEMO("")));

        result.setAttrValue(PrintUtil.ALLATORIxDEMO(""), LogUtil.ALLATORIxDEMO(""));
        result.setAttrValue(PrintUtil.ALLATORIxDEMO(""), this.logFileUrl);
        result.setAttrValue(LogUtil.ALLATORIxDEMO(""), this.logFileUrl);
        return result;
    }

    /**
     * 权限变更后调用，子类可重写
     *
     * @return
     */
    protected boolean onRightChanged() {
        // SetRight calls this only after its batch has run without throwing, and ignores the
        // returned value.
        return true;
    }
}
