/*
 * Serves user, role, department, post and system lookups to exported callers, each method gated at
 * a Guest or Login right level, and also changes passwords for the current user or for a named
 * login. Most lookups return an XOSBResult whose bResult stays false until the lookup succeeds,
 * with the data placed in oResult. Department data comes either from a DeptConfig obtained through
 * PlatUtil.UserUtil() or from the recursive static loadDeptColl query. Tree JSON is built by
 * buildDeptJson, which nests child departments, then posts, then users under each node. Each
 * buildDeptJson call opens its own SqlDB and passes it down to buildPostJson and buildUserJson.
 * The link attributes on nodes come from the URL fields resolved when the object is constructed.
 */
package ge.platform.sys.user.action;

import ge.platform.PlatUtil;
import ge.platform.metadata.EntityBase;
import ge.platform.metadata.MDUtil;
import ge.platform.metadata.form.RenderFormUtil;
import ge.platform.metadata.modules.dataio.action.ImportDataAction;
import ge.platform.sys.user.UserInfo;
import ge.platform.sys.user.config.ModuleConfig;
import ge.platform.sys.user.config.SystemInfo;
import ge.platform.sys.user.config.SystemInfoColl;
import ge.platform.sys.user.config.dept.DeptConfig;
import ge.platform.sys.user.config.dept.DeptInfo;
import ge.platform.sys.user.config.dept.DeptInfoColl;
import ge.platform.sys.user.config.dept.PostInfo;
import ge.platform.sys.user.config.dept.PostInfoColl;

import xos.StringUtil;
import xos.ajax.ExportClass;
import xos.ajax.ExportMethod;
import xos.domain.Domain;
import xos.json.JsonArray;
import xos.json.JsonValue;
import xos.lang.DateTime;
import xos.lang.StringCollection;
import xos.lang.XArrayList;
import xos.lang.XHashBase;
import xos.lang.XHashtable;
import xos.lang.XOSBResult;
import xos.lang.XOSIResult;
import xos.metadata.schema.EntInfo;
import xos.sql.db.SqlDB;

@ExportClass(copyrightState = ExportClass.CopyrightStateRequirement.None, moduleID = "UserAction")
public class UserAction {

    /**
     * Resolved through Domain.addSiteURLToFileName as a field initializer, so it is set before the
     * constructor body runs; GetRoleBySysID writes it under two attributes of every role item.
     */
    private final String siteUrl = Domain.addSiteURLToFileName(ImportDataAction.ALLATORIxDEMO(""));
    private final String blankText;
    /**
     * deptTreeUrl, deptUrl, postUrl and userUrl are resolved once in the constructor. deptTreeUrl
     * is written only onto the top-level nodes of GetDeptTreeArr. deptUrl goes onto department
     * nodes in deptToJson, postUrl onto post nodes in postToJson, and userUrl onto user rows in
     * buildUserJson.
     */
    private final String deptTreeUrl;
    private final String deptUrl;
    private final String postUrl;
    private final String userUrl;


    /**
     * Requires a logged-in caller, unlike the Guest-level lookups below.
     */
    @ExportMethod(rightState = ExportMethod.RightStateRequirement.Login)
    public XOSBResult GetRoleDetail(String strWhere) {
        XOSBResult xosb = new XOSBResult();
        String sql = "";
        // strWhere is spliced between the ALLATORIxDEMO fragments exactly as given, so the caller
        // must pass a ready-made condition fragment that fits the surrounding statement text.
        sql += ImportDataAction.ALLATORIxDEMO("") +
                strWhere +
                RenderFormUtil.ALLATORIxDEMO("") +
                ImportDataAction.ALLATORIxDEMO("") +
                "" +
                RenderFormUtil.ALLATORIxDEMO("") +
                ImportDataAction.ALLATORIxDEMO("");
        SqlDB sqlDb = getDB();
        // These entries are passed as the last argument of select together with the assembled
        // statement; the keys and values come from the ALLATORIxDEMO helpers.
        XHashBase xParam = new XHashtable();
        xParam.put(RenderFormUtil.ALLATORIxDEMO(""), ImportDataAction.ALLATORIxDEMO(""));
        xParam.put(RenderFormUtil.ALLATORIxDEMO(""), ImportDataAction.ALLATORIxDEMO(""));
        xParam.put(RenderFormUtil.ALLATORIxDEMO(""), ImportDataAction.ALLATORIxDEMO(""));
        xParam.put(RenderFormUtil.ALLATORIxDEMO(""), ImportDataAction.ALLATORIxDEMO(""));
        xParam.put(RenderFormUtil.ALLATORIxDEMO(""), ImportDataAction.ALLATORIxDEMO(""));
        // The statement assembled above is wrapped once more by two further fragments before being
        // handed to select.
        JsonValue jvRes = sqlDb.select(RenderFormUtil.ALLATORIxDEMO("") + sql + ImportDataAction.ALLATORIxDEMO(""),
                RenderFormUtil.ALLATORIxDEMO(""), "", "", xParam);

        // Only a non-null array result marks success, and the rows are returned as the raw
        // JsonArray. A null or non-array result leaves the freshly constructed XOSBResult
        // unchanged.
        if (jvRes != null && jvRes.isArray()) {
            xosb.bResult = true;
            xosb.oResult = jvRes.getValToArray();
        }

        return xosb;
    }

    @ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
    public XOSBResult GetRoleBySysID(String strSysId, String strAppId){
        XOSBResult xosb = new XOSBResult();
        // The entity is looked up by its metadata id. If it is not found, the method returns the
        // default result with bResult unset.
        EntityBase oBaseEnt = MDUtil.getEntObjById(RenderFormUtil.ALLATORIxDEMO(""));
        if (oBaseEnt != null) {
            // The two-argument template receives both ids escaped with StringUtil.toDBString. When
            // strAppId is empty, the next branch replaces it with a one-argument template, so only
            // the system id filters the rows.
            String userSql = StringUtil.format(ImportDataAction.ALLATORIxDEMO(""), StringUtil.toDBString(strSysId), StringUtil.toDBString(strAppId));
            if (StringUtil.isEmpty(strAppId)) {
                userSql = StringUtil.format(RenderFormUtil.ALLATORIxDEMO(""), StringUtil.toDBString(strSysId));
            }
            JsonValue jvUsers = oBaseEnt.select(getDB(), ImportDataAction.ALLATORIxDEMO(""), userSql, "", false);
            if (jvUsers != null && jvUsers.isArray()) {
                JsonValue retDataArr = new JsonValue();
                JsonArray arrUser = jvUsers.getValToArray();
                // Each source row is mapped into a new object rather than returned as it is. The
                // new object copies four attributes from the row and adds a constant false flag.
                // It also records the requested strSysId, a fixed value, and siteUrl under two
                // keys.
                for (int i = 0; i < arrUser.size(); i++) {
                    JsonValue jvItem = arrUser.get(i);
                    JsonValue tmpItem = new JsonValue();
                    tmpItem.setAttrValue(RenderFormUtil.ALLATORIxDEMO(""), jvItem.getAttrValue(ImportDataAction.ALLATORIxDEMO("")));
                    tmpItem.setAttrValue(RenderFormUtil.ALLATORIxDEMO(""), jvItem.getAttrValue(ImportDataAction.ALLATORIxDEMO("")));
                    tmpItem.setAttrValue(RenderFormUtil.ALLATORIxDEMO(""), jvItem.getAttrValue(ImportDataAction.ALLATORIxDEMO("")));
                    tmpItem.setAttrValue(RenderFormUtil.ALLATORIxDEMO(""), false);
                    tmpItem.setAttrValue(ImportDataAction.ALLATORIxDEMO(""), strSysId);
                    tmpItem.setAttrValue(RenderFormUtil.ALLATORIxDEMO(""), jvItem.getAttrValue(ImportDataAction.ALLATORIxDEMO("")));
                    tmpItem.setAttrValue(RenderFormUtil.ALLATORIxDEMO(""), ImportDataAction.ALLATORIxDEMO(""));
                    tmpItem.setAttrValue(RenderFormUtil.ALLATORIxDEMO(""), siteUrl);
                    tmpItem.setAttrValue(ImportDataAction.ALLATORIxDEMO(""), siteUrl);
                    retDataArr.appendArrItem(tmpItem);
                }

                // An empty result array still counts as success: bResult becomes true and oResult
                // holds an array with no items.
                xosb.bResult = true;
                xosb.oResult = retDataArr;
            }
        }


        return xosb;
    }
    @ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
    public XOSBResult GetSystemData() {
        XOSBResult resData = new XOSBResult();
        // A null module config skips all work and returns the default result.
        ModuleConfig moduleConfig = PlatUtil.UserUtil().getModuleConfig();
        if (moduleConfig != null) {
            SystemInfoColl oSystems = moduleConfig.getSystems();
            JsonValue systemArr = new JsonValue();
            // An empty or null system collection leaves bResult false. This differs from
            // GetAllPost and GetAllDept, which report success with an empty array. Null entries
            // inside the collection are skipped.
            if (oSystems != null && oSystems.size() > 0) {
                for (int i = 0; i < oSystems.size(); i++) {
                    SystemInfo sys = oSystems.get(i);
                    if (sys != null) {
                        JsonValue jSys = new JsonValue();
                        // The system id and name are each written under more than one key, so
                        // callers that read either key get the same value.
                        jSys.setAttrValue(RenderFormUtil.ALLATORIxDEMO(""), sys.getSysId());
                        jSys.setAttrValue(ImportDataAction.ALLATORIxDEMO(""), sys.getSysName());
                        jSys.setAttrValue(RenderFormUtil.ALLATORIxDEMO(""), sys.getSysName());
                        jSys.setAttrValue(ImportDataAction.ALLATORIxDEMO(""), sys.getSysId());
                        jSys.setAttrValue(RenderFormUtil.ALLATORIxDEMO(""), sys.getSysName());
                        jSys.setAttrValue(ImportDataAction.ALLATORIxDEMO(""), sys.getIsRight());
                        jSys.setAttrValue(RenderFormUtil.ALLATORIxDEMO(""), sys.getIsOrg());
                        jSys.setAttrValue(ImportDataAction.ALLATORIxDEMO(""), sys.getIsUserNew());
                        jSys.setAttrValue(RenderFormUtil.ALLATORIxDEMO(""), sys.getIsUserDel());
                        jSys.setAttrValue(ImportDataAction.ALLATORIxDEMO(""), sys.getIsEntModule());
                        jSys.setAttrValue(RenderFormUtil.ALLATORIxDEMO(""), sys.getOrgModuleId());
                        systemArr.appendArrItem(jSys);
                    }
                }

                resData.bResult = true;
                resData.oResult = systemArr;
            }
        }

        return resData;
    }
    @ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
    public XOSBResult GetUserRight() {
        XOSBResult xosb = new XOSBResult();
        // The entity info is fetched only to learn its module id. That module id selects which
        // right collection is read from the login info.
        EntInfo oBaseInfo = MDUtil.getEntInfoById("");
        if (oBaseInfo != null) {
            String curModuleID = oBaseInfo.getModuleId();
            UserInfo uInfo = PlatUtil.UserUtil().getLoginInfo();
            // Without a logged-in user, bResult stays false even though the method is exported at
            // Guest level.
            if (uInfo != null) {
                StringCollection strModuleRightCol = uInfo.getModuleRightColl(curModuleID);
                xosb.bResult = true;
                xosb.oResult = strModuleRightCol;
            }
        }
        return xosb;
    }
    @ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
    public XOSBResult GetDeptBySysID(String strSysId, String strAppId){
        // Builds a new UserMAction for each call and returns its result unchanged.
        return new UserMAction().GetDeptBySysID(strSysId,strAppId);
    }
    /**
     * The constructor resolves each URL field through Domain.addSiteURLToFileName, so every
     * UserAction instance carries site-qualified links for the tree builders.
     */
    public UserAction() {
        blankText = "";
        this.deptTreeUrl = Domain.addSiteURLToFileName(RenderFormUtil.ALLATORIxDEMO(""));
        this.deptUrl = Domain.addSiteURLToFileName(ImportDataAction.ALLATORIxDEMO(""));
        this.postUrl = Domain.addSiteURLToFileName(RenderFormUtil.ALLATORIxDEMO(""));
        this.userUrl = Domain.addSiteURLToFileName(ImportDataAction.ALLATORIxDEMO(""));
    }
    @ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
    public XOSBResult GetAllPost(String strSysId, String strAppId) {
        XOSBResult xosb = new XOSBResult();
        JsonArray postDataArr= new JsonArray( );
		// The third argument of getDeptConfig is passed as true here, as it is in GetAllDept,
		// GetDeptWhere, GetPostArr and GetDeptTreeArr.
		DeptConfig oDeptConfig = PlatUtil.UserUtil().getDeptConfig(strSysId, strAppId, true);
		if (oDeptConfig != null) {
			// enumPostInfoArray gives a flat list, so each element is cast to PostInfo. Null
			// elements are skipped, and each remaining post becomes a three-attribute node through
			// postSimpleToJson.
			XArrayList oPostlArr = oDeptConfig.enumPostInfoArray();
			for (int i = 0; i < oPostlArr.size(); i++) {
				PostInfo oDi = (PostInfo) oPostlArr.get(i);
				if(oDi != null) {
					JsonValue tmpPost = postSimpleToJson(oDi);
					postDataArr.add(tmpPost);
				}
			}
		}

		// bResult is set to true even when no DeptConfig is found, in which case oResult is an
		// empty array.
		xosb.bResult = true;
        xosb.oResult = postDataArr;
        return xosb;
    }
    @ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
    public XOSBResult GetAllDept(String strSysId, String strAppId){
        XOSBResult xosb = new XOSBResult();
        JsonArray deptArr = new JsonArray();
		DeptConfig oDeptConfig = PlatUtil.UserUtil().getDeptConfig(strSysId, strAppId, true);
		if (oDeptConfig != null) {
			// enumDeptInfoArray gives every department as a flat list, with no nesting. Each
			// non-null DeptInfo becomes a three-attribute node through deptSimpleToJson.
			XArrayList oDeptlArr = oDeptConfig.enumDeptInfoArray();
			for (int i = 0; i < oDeptlArr.size(); i++) {
				DeptInfo oDi = (DeptInfo) oDeptlArr.get(i);
				if(oDi != null) {
					JsonValue temp = deptSimpleToJson(oDi);
					deptArr.add(temp);
				}
			}
		}

		// As in GetAllPost, a missing DeptConfig still yields bResult true with an empty array.
		xosb.bResult = true;
        xosb.oResult = deptArr;
        return  xosb;
    }
    @ExportMethod(rightState = ExportMethod.RightStateRequirement.Login)
    public boolean ChangeUserPassByLoginName(String strLoginName, String strNewPwd) {
        boolean bChgRet = false;
        // The user entity info supplies the module id against which the record right is checked.
        EntInfo curUserInfo = MDUtil.getEntInfoByUID(ImportDataAction.ALLATORIxDEMO(""));
        if (curUserInfo != null) {
            SqlDB sqlAcc = MDUtil.getDBAccess();
            // The right check runs before the new password is encoded or any update is built. A
            // caller without the right gets false and nothing is written.
            if (MDUtil.isModuleRecordRight(sqlAcc, curUserInfo.getModuleId(), RenderFormUtil.ALLATORIxDEMO(""))) {// 先检查权限
                // The stored form is derived from both the login name and the plain password.
                // isPasswordValid uses the same conversion, so the two must stay in step.
                String newPassword = PlatUtil.convertPassWDStorage(strLoginName, strNewPwd);

                JsonValue jvRow = new JsonValue();
                // The update row carries the converted password plus a timestamp from
                // DateTime.now(), and the key filter limits the update to rows matching
                // strLoginName.
                jvRow.setAttrValue(ImportDataAction.ALLATORIxDEMO(""), newPassword);
                jvRow.setAttrValue(RenderFormUtil.ALLATORIxDEMO(""), DateTime.now());
                XHashBase xKeyFilter = new XHashtable();
                xKeyFilter.put(ImportDataAction.ALLATORIxDEMO(""), strLoginName);
                String sqlUpdate = sqlAcc.buildSQLUpdate("", jvRow, xKeyFilter);
                // execute query
                int insCount = sqlAcc.executeNonQuery(sqlUpdate);
                // check result
                if (insCount > 0) {
                    bChgRet = true;
                }
            }
        }

        return bChgRet;
    }

    @ExportMethod(rightState = ExportMethod.RightStateRequirement.Login)
    public XOSIResult UpdatePassword(String strOldPass, String strNewPass) {
        XOSIResult xosi = new XOSIResult();

        // A null or empty current user id skips everything and returns an error result.
        String curUserID = PlatUtil.getCurUserID();
        if (curUserID != null && curUserID.length() > 0) {
            SqlDB sqlAcc = MDUtil.getDBAccess();
            String strLoginName = PlatUtil.getCurLoginName();
            //验证旧密码
            boolean bPassValid = isPasswordValid(sqlAcc, strLoginName, strOldPass);
            if (!bPassValid) {
                xosi.strError = "";
            } else {
                // setCurUserPassWD receives both the old and new passwords. Its false return is
                // reported through strError, and only success sets iResult to 0.
                boolean bRet = PlatUtil.UserUtil().setCurUserPassWD(strOldPass, strNewPass);
                if (bRet) {
                    xosi.iResult = 0;

                } else {
                    xosi.strError = "";
                }
            }
        } else {
            xosi.strError = "";
        }

        return xosi;
    }

    @ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
    public XOSBResult GetAllUser(String strSysId, String strAppId, String strInfoName) {
        XOSBResult xosb = new XOSBResult();        //取实体对象
        // The entity id string is built through a StringBuilder. If the entity is not found, the
        // method returns the default result.
        EntityBase oBaseEnt = MDUtil.getEntObjById(new StringBuilder().insert(0, "").toString());
        if (oBaseEnt != null) {
            // The template takes the system id, app id and info name, each escaped with
            // toDBString. With an empty strAppId, the two-argument template below leaves the app
            // id out of the filter.
            String userSql = StringUtil.format(RenderFormUtil.ALLATORIxDEMO(""), StringUtil.toDBString(strSysId), StringUtil.toDBString(strAppId), StringUtil.toDBString(strInfoName));
            if (StringUtil.isEmpty(strAppId)) {
                userSql = StringUtil.format(ImportDataAction.ALLATORIxDEMO(""), StringUtil.toDBString(strSysId), StringUtil.toDBString(strInfoName));
            }
            JsonValue jvUsers = oBaseEnt.select(getDB(), RenderFormUtil.ALLATORIxDEMO(""), userSql, ImportDataAction.ALLATORIxDEMO(""), false);
            if (jvUsers != null && jvUsers.isArray()) {
                JsonArray arrUser = jvUsers.getValToArray();

                JsonValue retDataArr = new JsonValue();
                // Each row becomes a three-attribute item: a copied id, a constant value, and a
                // prefix joined to another copied attribute. An empty row array still returns
                // bResult true with an empty array.
                for (int i=0;i<arrUser.size();i++) {
                    JsonValue jvItem = arrUser.get(i);
                    JsonValue tmpItem = new JsonValue();
                    tmpItem.setAttrValue(RenderFormUtil.ALLATORIxDEMO(""), jvItem.getAttrValue(ImportDataAction.ALLATORIxDEMO("")));
                    tmpItem.setAttrValue(RenderFormUtil.ALLATORIxDEMO(""), ImportDataAction.ALLATORIxDEMO(""));
                    tmpItem.setAttrValue(RenderFormUtil.ALLATORIxDEMO(""), ImportDataAction.ALLATORIxDEMO("")+jvItem.getAttrValue(RenderFormUtil.ALLATORIxDEMO("")));
                    retDataArr.appendArrItem(tmpItem);
                }

                xosb.bResult = true;
                xosb.oResult = retDataArr;
            }
        }
        return  xosb;
    }

    @ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
    public XOSBResult GetDeptSetUrl(String strSysId) {
        XOSBResult xosb = new XOSBResult();
        // Every failure inside the try block, including one from the config lookups, is swallowed,
        // and the default result with bResult false is returned.
        try {
            if (!StringUtil.isEmpty(strSysId)) {
                ModuleConfig moduleConfig = PlatUtil.UserUtil().getModuleConfig();
                if (moduleConfig != null) {
                    SystemInfo oSystemInfo = moduleConfig.getSystem(strSysId);
                    if (oSystemInfo != null) {
                        String url = oSystemInfo.getOrgSetUrl();
                        boolean bIsOrg = oSystemInfo.getIsOrg();
                        // A URL is returned only when the system is flagged as an organization
                        // system and the configured URL is non-blank after trimming. Otherwise
                        // bResult stays false with no error text.
                        if(bIsOrg && url != null && url.trim().length() > 0)
                        {
                                xosb.bResult = true;
                                xosb.oResult = url;
                            }
                        }
                }
            }
        } catch (Exception ex) {
            // ignored, an empty result is returned
        }
        return  xosb;
    }

    @ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
    public XOSBResult GetSystemInfoBySysId(String strSysId) {
        XOSBResult xosb = new XOSBResult();
        ModuleConfig moduleConfig = PlatUtil.UserUtil().getModuleConfig();
        if (moduleConfig != null) {
            // Looks up the system by its id in the systems collection, unlike GetSystemData, which
            // walks the collection by index.
            SystemInfo oSysInfo = moduleConfig.getSystems().get(strSysId);
            if (oSysInfo != null) {
                JsonValue jSys = new JsonValue();
                jSys.setAttrValue(ImportDataAction.ALLATORIxDEMO(""), oSysInfo.getSysId());
                jSys.setAttrValue(RenderFormUtil.ALLATORIxDEMO(""), oSysInfo.getSysName());
                jSys.setAttrValue(ImportDataAction.ALLATORIxDEMO(""), oSysInfo.getIsRight());
                jSys.setAttrValue(RenderFormUtil.ALLATORIxDEMO(""), oSysInfo.getIsOrg());
                jSys.setAttrValue(ImportDataAction.ALLATORIxDEMO(""), oSysInfo.getIsUserNew());
                jSys.setAttrValue(RenderFormUtil.ALLATORIxDEMO(""), oSysInfo.getIsUserDel());
                jSys.setAttrValue(ImportDataAction.ALLATORIxDEMO(""), oSysInfo.getIsEntModule());
                jSys.setAttrValue(RenderFormUtil.ALLATORIxDEMO(""), oSysInfo.getOrgModuleId());

                xosb.bResult = true;
                xosb.oResult = jSys;
            } else {
                xosb.strError = "";
            }
        }

        return xosb;
    }

    @ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
    public XOSBResult GetAllRole(String strSysId, String strAppId,String strInfoName) {
        XOSBResult xosb = new XOSBResult();        //取实体对象
        // This follows the same steps as GetAllUser, but against the entity looked up here and
        // with its own templates and attribute keys.
        EntityBase oBaseEnt = MDUtil.getEntObjById(RenderFormUtil.ALLATORIxDEMO(""));
        if (oBaseEnt != null) {
            // When strAppId is empty, the two-argument template below leaves the app id out of the
            // filter, as in GetAllUser.
            String userSql = StringUtil.format(ImportDataAction.ALLATORIxDEMO(""), StringUtil.toDBString(strSysId), StringUtil.toDBString(strAppId), StringUtil.toDBString(strInfoName));
            if (StringUtil.isEmpty(strAppId)) {
                userSql = StringUtil.format(RenderFormUtil.ALLATORIxDEMO(""), StringUtil.toDBString(strSysId), StringUtil.toDBString(strInfoName));
            }
            JsonValue jvUsers = oBaseEnt.select(getDB(), ImportDataAction.ALLATORIxDEMO(""), userSql, RenderFormUtil.ALLATORIxDEMO(""), false);
            if (jvUsers != null && jvUsers.isArray()) {
                JsonArray arrUser = jvUsers.getValToArray();

                JsonValue retDataArr = new JsonValue();
                // Each role row becomes a three-attribute item: a copied id, a constant, and a
                // prefix joined to a copied attribute.
                for (int i=0;i<arrUser.size();i++) {
                    JsonValue jvItem = arrUser.get(i);
                    JsonValue tmpItem = new JsonValue();
                    tmpItem.setAttrValue(ImportDataAction.ALLATORIxDEMO(""), jvItem.getAttrValue(RenderFormUtil.ALLATORIxDEMO("")));
                    tmpItem.setAttrValue(ImportDataAction.ALLATORIxDEMO(""), RenderFormUtil.ALLATORIxDEMO(""));
                    tmpItem.setAttrValue(ImportDataAction.ALLATORIxDEMO(""), RenderFormUtil.ALLATORIxDEMO("")+jvItem.getAttrValue(ImportDataAction.ALLATORIxDEMO("")));
                    retDataArr.appendArrItem(tmpItem);
                }

                xosb.bResult = true;
                xosb.oResult = retDataArr;
            }
        }
        return  xosb;
    }

    @ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
    public String GetCurUserAppId() {
        return PlatUtil.getCurUserAppId();
    }

    @ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
    public String GetCurUserSysId() {
        return PlatUtil.getCurUserSysId();
    }

    /**
     * Each call, including each recursive one, obtains and opens its own SqlDB and closes it at
     * the end. If open fails, jArr is returned with nothing added.
     */
    private JsonArray buildDeptJson(JsonArray jArr,DeptInfoColl coll) {
        SqlDB sqlAcc = SqlDB.getSqlDB();
        boolean blnOpen = sqlAcc.open();
        if (blnOpen) {
            if (coll != null && coll.size() > 0) {
                for (int j = 0; j < coll.size(); j++) {
                    DeptInfo one = coll.get(j);
                    if (one != null) {
                        // arrUser collects a department's children in this order: sub-departments,
                        // then posts, then the users attached directly to the department. For
                        // example, 2 child departments, 1 post and 3 direct users give 6 entries
                        // in that order.
                        JsonArray arrUser = new JsonArray();
                        DeptInfoColl subDeptColl = one.getChilds();
                        PostInfoColl subPostColl = one.getPosts();

                        JsonValue current = deptToJson(one);

                        boolean hasSubNode = false;
                        if (subDeptColl != null && subDeptColl.size() > 0) {
                            hasSubNode = true;
                            // The recursive call starts from a fresh array, and its result
                            // replaces arrUser. The post and user steps below then append to that
                            // same array.
                            arrUser = this.buildDeptJson(new JsonArray(), one.getChilds());
                        }

                        if (subPostColl != null && subPostColl.size() > 0) {
                            hasSubNode = true;
                            arrUser = buildPostJson(sqlAcc, arrUser, subPostColl);
                        }

                        // The user condition is formatted from the department id alone. Users
                        // under a post are gathered separately in buildPostJson with both the
                        // department id and the post id.
                        String condStr = StringUtil.format(RenderFormUtil.ALLATORIxDEMO(""), one.getDeptId());
                        arrUser = buildUserJson(sqlAcc, arrUser, condStr);
                        if (arrUser.size() > 0) {
                            hasSubNode = true;
                        }

                        // Only nodes that ended up with children get the two flags and the
                        // children array. A leaf department keeps just the attributes from
                        // deptToJson.
                        if (hasSubNode) {
                            current.setAttrValue(ImportDataAction.ALLATORIxDEMO(""), true);
                            current.setAttrValue(RenderFormUtil.ALLATORIxDEMO(""), false);
                            current.setAttrValue(ImportDataAction.ALLATORIxDEMO(""), arrUser);
                        }

                        jArr.add(current);
                    }
                }
            }

            sqlAcc.close();
        }

        return jArr;
    }

    /**
     * Builds a department node from its id, its name, a prefixed copy of the name, two constant
     * values, and deptUrl under two keys.
     */
    private JsonValue deptToJson(DeptInfo oDept) {
        JsonValue jDept = new JsonValue();
        jDept.setAttrValue(RenderFormUtil.ALLATORIxDEMO(""), oDept.getDeptId());
        jDept.setAttrValue(ImportDataAction.ALLATORIxDEMO(""), oDept.getDeptName());
        jDept.setAttrValue(RenderFormUtil.ALLATORIxDEMO(""), ImportDataAction.ALLATORIxDEMO("") + oDept.getDeptName());
        jDept.setAttrValue(RenderFormUtil.ALLATORIxDEMO(""), ImportDataAction.ALLATORIxDEMO(""));
        jDept.setAttrValue(RenderFormUtil.ALLATORIxDEMO(""), ImportDataAction.ALLATORIxDEMO(""));
        jDept.setAttrValue(RenderFormUtil.ALLATORIxDEMO(""), this.deptUrl);
        jDept.setAttrValue(ImportDataAction.ALLATORIxDEMO(""), this.deptUrl);
        return jDept;
    }

    /**
     * Appends one node per non-null post to the array it was given and returns that same array. A
     * null or empty collection returns the input untouched.
     */
    private JsonArray buildPostJson(SqlDB sqlAcc,JsonArray jArr, PostInfoColl coll) {
        if (coll != null && coll.size() > 0) {
            for (int j = 0; j < coll.size(); j++) {
                PostInfo one = coll.get(j);
                if (one != null) {
                    JsonValue t = postToJson(one);
                    JsonArray arrUser = new JsonArray();
                    // The condition combines the post's owning department id with the post id, so
                    // each post lists only its own users. one.getDeptInfo() must therefore be set
                    // on every post.
                    String condStr = StringUtil.format(RenderFormUtil.ALLATORIxDEMO(""), one.getDeptInfo().getDeptId(), one.getPostId());
                    arrUser = this.buildUserJson(sqlAcc, arrUser, condStr);
                    // As in buildDeptJson, the flags and the children array are set only when at
                    // least one user was found.
                    if (arrUser.size() > 0) {
                        t.setAttrValue(ImportDataAction.ALLATORIxDEMO(""), true);
                        t.setAttrValue(RenderFormUtil.ALLATORIxDEMO(""), false);
                        t.setAttrValue(ImportDataAction.ALLATORIxDEMO(""), arrUser);
                    }

                    jArr.add(t);
                }
            }

            return jArr;
        } else {
            return jArr;
        }
    }

    private JsonArray buildUserJson(SqlDB sqlAcc,JsonArray jArr, String condStr) {
        // An empty condition skips the query entirely and returns jArr unchanged.
        if (!StringUtil.isEmpty(condStr)) {
            // The field map comes from the entity's attribute metadata and is extended with three
            // more entries before being used as the select field list.
            XHashBase xUserFld = MDUtil.getEntAttrIdMapHasByEntId("");
            xUserFld.put(RenderFormUtil.ALLATORIxDEMO(""), ImportDataAction.ALLATORIxDEMO(""));
            xUserFld.put(RenderFormUtil.ALLATORIxDEMO(""), ImportDataAction.ALLATORIxDEMO(""));
            xUserFld.put(RenderFormUtil.ALLATORIxDEMO(""), ImportDataAction.ALLATORIxDEMO(""));
            JsonValue jvUser = sqlAcc.select("", RenderFormUtil.ALLATORIxDEMO(""), condStr, "", xUserFld);
            // This checks isNull rather than isArray. The returned rows are modified in place and
            // appended to jArr, not copied.
            if (jvUser != null && !jvUser.isNull()) {
                JsonArray arrUser = jvUser.getValToArray();

                for (int m = 0; m < arrUser.size(); m++) {
                    JsonValue jvUserBase = arrUser.get(m);
                    // Each user row gets two constant attributes and userUrl under two keys,
                    // matching the link attributes that department and post nodes carry.
                    jvUserBase.setAttrValue(ImportDataAction.ALLATORIxDEMO(""), RenderFormUtil.ALLATORIxDEMO(""));
                    jvUserBase.setAttrValue(ImportDataAction.ALLATORIxDEMO(""), RenderFormUtil.ALLATORIxDEMO(""));
                    jvUserBase.setAttrValue(ImportDataAction.ALLATORIxDEMO(""), this.userUrl);
                    jvUserBase.setAttrValue(RenderFormUtil.ALLATORIxDEMO(""), this.userUrl);
                    jArr.add(jvUserBase);
                }

                return jArr;
            } else {
                return jArr;
            }
        } else {
            return jArr;
        }
    }

    /**
     * Recursively loads the department tree for one system and app, starting with the departments
     * whose parent is strParentCode. The recursion depth equals the tree depth.
     */
    private static DeptInfoColl loadDeptColl(SqlDB sqlAcc, String strParentCode, String strSysId, String strAppId) {
        DeptInfoColl retColl = null;

        // The three-argument template filters by system, app and parent code. When strAppId is
        // empty, the two-argument template drops the app filter.
        String condStr = StringUtil.format(ImportDataAction.ALLATORIxDEMO(""), strSysId, strAppId, strParentCode);
        if (StringUtil.isEmpty(strAppId)) {
            condStr = StringUtil.format(RenderFormUtil.ALLATORIxDEMO(""), strSysId, strParentCode);
        }

        JsonValue jvRows = sqlAcc.select(ImportDataAction.ALLATORIxDEMO(""), RenderFormUtil.ALLATORIxDEMO(""), condStr, ImportDataAction.ALLATORIxDEMO(""));
        // A null or non-array result makes the method return null instead of an empty collection.
        if (jvRows != null && jvRows.isArray()) {
            JsonArray arrRows = jvRows.getValToArray();

            retColl = new DeptInfoColl();

            for (int i = 0; i < arrRows.size(); i++) {
                JsonValue jvOne = arrRows.get(i);

                DeptInfo oDept = new DeptInfo();
                // Missing attributes default to an empty string via the second getAttrValue
                // argument. The department code is kept separately because it becomes the parent
                // code for the child query.
                String strDeptCode = jvOne.getAttrValue(RenderFormUtil.ALLATORIxDEMO(""), "").getValToString();
                oDept.setDeptCode(strDeptCode);
                oDept.setDeptId(jvOne.getAttrValue(ImportDataAction.ALLATORIxDEMO(""), "").getValToString());
                oDept.setDeptName(jvOne.getAttrValue(RenderFormUtil.ALLATORIxDEMO(""), "").getValToString());
                oDept.setDesc(jvOne.getAttrValue(ImportDataAction.ALLATORIxDEMO(""), "").getValToString());

                // The child-count query uses the same app-or-no-app choice as the main query,
                // keyed by this department's code.
                String condStr1 = StringUtil.format(RenderFormUtil.ALLATORIxDEMO(""), strSysId, strAppId, strDeptCode);
                if (StringUtil.isEmpty(strAppId)) {
                    condStr1 = StringUtil.format(ImportDataAction.ALLATORIxDEMO(""), strSysId, strDeptCode);
                }

                JsonValue jvCheck = sqlAcc.executeScalar(condStr1);
                // A count above zero triggers a recursive load with this department as the parent.
                // For example, a count of 2 recurses once and adds the two returned departments to
                // this node's getChilds().
                if (jvCheck.getValToLong() > 0) {
                    DeptInfoColl cColl = loadDeptColl(sqlAcc, strDeptCode, strSysId, strAppId);
                    for (int j = 0; j < cColl.size(); j++) {
                        oDept.getChilds().add(cColl.get(j));
                    }
                }

                retColl.add(oDept);
            }
        }
        return retColl;
    }
    /**
     * 支持用户信息权限的分支结构过滤方法
     */
    @ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
    public String GetDeptWhere(){
        // An administrator keeps the empty string returned here, which places no department
        // restriction.
        String strDeptWhere="";
        UserInfo oUserInfo = PlatUtil.UserUtil().getLoginInfo();
        boolean isAmin = false;

		// A caller who is not logged in gets an empty deptId but is not treated as a tenant
		// administrator, because isOneTenant also requires login info.
		String deptId = oUserInfo != null ? oUserInfo.getDeptId() : "";
		boolean isOneTenant = oUserInfo != null && StringUtil.isEmpty(deptId); //是否为本租户管理员
		// Any one of the three conditions grants administrator status: a logged-in user with no
		// department, or either of the two module rights checked through PlatUtil.isModuleRight.
		if(isOneTenant
                || PlatUtil.isModuleRight(ImportDataAction.ALLATORIxDEMO(""), RenderFormUtil.ALLATORIxDEMO(""))//是否模块管理员
                || PlatUtil.isModuleRight(ImportDataAction.ALLATORIxDEMO(""), RenderFormUtil.ALLATORIxDEMO(""))//数据下放权限
        ){
            //验证模块管理员
            isAmin =true;
        }
        // A non-administrator's restriction lists every department in the current user's system
        // and app configuration, taken from the flat enumDeptInfoArray, not just the user's own
        // department.
        if(!isAmin){
            String sysId = PlatUtil.getCurUserSysId();
            String appId = PlatUtil.getCurUserAppId();
                DeptConfig oDeptConfig = PlatUtil.UserUtil().getDeptConfig(sysId, appId, true);
                StringCollection upDeptIdArr = new StringCollection();
                if (oDeptConfig != null) {
                    XArrayList oDeptlArr = oDeptConfig.enumDeptInfoArray();
                    for (int i = 0; i < oDeptlArr.size(); i++) {
                        DeptInfo oDi = (DeptInfo) oDeptlArr.get(i);
                        if(oDi != null) {
                            String currentDeptId = oDi.getDeptId();
                            upDeptIdArr.add(currentDeptId);
                        }
                    }
                }
                // The fragment is an opening part, then each id wrapped in two fragments with a
                // separator between ids, then a closing part. For ids d1 and d2 this gives open,
                // wrap(d1), separator, wrap(d2), close. With no departments the result is empty,
                // the same as for an administrator.
                StringBuffer deptWhereBuffer = new StringBuffer();
                if (upDeptIdArr != null && upDeptIdArr.size() > 0) {
                    deptWhereBuffer.append(ImportDataAction.ALLATORIxDEMO(""));
                    for (int i = 0; i < upDeptIdArr.size(); i++) {
                        String item = upDeptIdArr.get(i);
                        deptWhereBuffer.append(RenderFormUtil.ALLATORIxDEMO("") + item + ImportDataAction.ALLATORIxDEMO(""));
                        if (i < upDeptIdArr.size() - 1) {
                            deptWhereBuffer.append(RenderFormUtil.ALLATORIxDEMO(""));
                        }
                    }
                    deptWhereBuffer.append(ImportDataAction.ALLATORIxDEMO(""));
                }
                strDeptWhere =deptWhereBuffer.toString();
        }


        return strDeptWhere;
    }

    @ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
    public JsonArray GetPostArr(String strSysId, String strAppId, String strDeptId){
        JsonArray postArr = new JsonArray();
        DeptConfig oDeptConfig = PlatUtil.UserUtil().getDeptConfig(strSysId, strAppId, true);
        if (oDeptConfig != null) {
            // The department is looked up by id in the DeptConfig. An unknown id, or a department
            // with no posts, returns an empty array without opening a connection.
            DeptInfo oDi = oDeptConfig.getDeptInfo(strDeptId);
            if(oDi != null) {
                PostInfoColl postArrColl = oDi.getPosts();
                if(postArrColl != null && postArrColl.size() > 0) {
                    SqlDB sqlAcc = SqlDB.getSqlDB();
                    boolean blnOpen = sqlAcc.open();
                    // If the connection fails to open, the empty array is returned, and close is
                    // called only after a successful open.
                    if (blnOpen) {
                        postArr = buildPostJson(sqlAcc,postArr,postArrColl);
                        sqlAcc.close();
                    }
                }
            }
        }

        return postArr;
    }

    /**
     * Builds a post node from the post id under two keys, the post name, a prefixed copy of the
     * name, two constant values, and postUrl under two keys.
     */
    private JsonValue postToJson(PostInfo oPost) {
        JsonValue jPost = new JsonValue();
        jPost.setAttrValue(RenderFormUtil.ALLATORIxDEMO(""), oPost.getPostId());
        jPost.setAttrValue(ImportDataAction.ALLATORIxDEMO(""), oPost.getPostId());
        jPost.setAttrValue(RenderFormUtil.ALLATORIxDEMO(""), oPost.getPostName());
        jPost.setAttrValue(ImportDataAction.ALLATORIxDEMO(""), RenderFormUtil.ALLATORIxDEMO("") + oPost.getPostName());
        jPost.setAttrValue(ImportDataAction.ALLATORIxDEMO(""), RenderFormUtil.ALLATORIxDEMO(""));
        jPost.setAttrValue(ImportDataAction.ALLATORIxDEMO(""), RenderFormUtil.ALLATORIxDEMO(""));
        jPost.setAttrValue(ImportDataAction.ALLATORIxDEMO(""), this.postUrl);
        jPost.setAttrValue(RenderFormUtil.ALLATORIxDEMO(""), this.postUrl);
        return jPost;
    }

    /**
     * 取某一项目下的所有部门
     */
    public static DeptConfig GetDeptConfig(String strSysId, String strAppId) {
        // Unlike the other department lookups, this reads the tree directly through loadDeptColl
        // rather than through PlatUtil.UserUtil().getDeptConfig.
        DeptConfig oRet = new DeptConfig();

        SqlDB sqlAcc = SqlDB.getSqlDB();
        // The return value of open is ignored here, unlike in buildDeptJson and GetPostArr.
        sqlAcc.open();

        DeptInfoColl tempColl = loadDeptColl(sqlAcc, "", strSysId, strAppId);

        // The connection can be closed before copying because loadDeptColl finishes all of its
        // recursive queries before it returns.
        sqlAcc.close();

        // Only the top-level departments are added to getDepts(); deeper levels stay reachable
        // through each DeptInfo's getChilds().
        for (int i = 0; i < tempColl.size(); i++) {
            oRet.getDepts().add(tempColl.get(i));
        }
        return oRet;
    }

    private boolean isPasswordValid(SqlDB sqlAcc, String strLoginName, String strUserPass) {
        boolean blnPassValid = false;
        // A null or empty password returns false without touching the database.
        if (strUserPass != null && strUserPass.length() > 0) {
            // Uses the same storage conversion as ChangeUserPassByLoginName, so the count query
            // compares against the stored form and not the plain text.
            String encPass = PlatUtil.convertPassWDStorage(strLoginName, strUserPass);

            // The count query is assembled from fragments around the login name and the encoded
            // password, and any count above zero counts as a match.
            String sql = RenderFormUtil.ALLATORIxDEMO("");
            sql += "" + ImportDataAction.ALLATORIxDEMO("") + strLoginName;
            sql += RenderFormUtil.ALLATORIxDEMO("") + encPass + ImportDataAction.ALLATORIxDEMO("");

            JsonValue jvRet = sqlAcc.executeScalar(sql);
            long lngCount = jvRet.getValToLong();
            if (lngCount > 0) {
                blnPassValid = true;
            }

        }
        return blnPassValid;
    }
    /**
     * Returns SqlDB.getSqlDB() directly. Callers pass it to select without calling open, unlike
     * the tree builders, which open and close their own connection.
     */
    private SqlDB getDB() {
        return SqlDB.getSqlDB();
    }
/**
 * Builds the compact three-attribute department node used by GetAllDept: the id, a constant, and a
 * prefix joined to the name.
 */
private JsonValue deptSimpleToJson(DeptInfo oDept) {
		JsonValue jDept = new JsonValue();
		jDept.setAttrValue(ImportDataAction.ALLATORIxDEMO(""), oDept.getDeptId());
		jDept.setAttrValue(RenderFormUtil.ALLATORIxDEMO(""), ImportDataAction.ALLATORIxDEMO(""));
		jDept.setAttrValue(RenderFormUtil.ALLATORIxDEMO(""), ImportDataAction.ALLATORIxDEMO("")+oDept.getDeptName());
		return jDept;
	}
/**
 * Carries no ExportMethod annotation, unlike its neighbours. An empty strSysId returns an empty
 * array without loading any configuration.
 */
public  JsonArray GetDeptTreeArr(String strSysId, String strAppId){
        JsonArray deptArr = new JsonArray();
        if(!StringUtil.isEmpty(strSysId)) {
            DeptConfig oDeptConfig = PlatUtil.UserUtil().getDeptConfig(strSysId, strAppId, true);
            if (oDeptConfig != null) {
                DeptInfoColl oDeptColl = oDeptConfig.getDepts();
                if (oDeptColl != null) {
                    deptArr = this.buildDeptJson(deptArr, oDeptColl);
                }
                // Only the top-level nodes get deptTreeUrl under these two keys. Nested nodes keep
                // the URLs set by deptToJson, postToJson or buildUserJson.
                for (int i = 0; i < deptArr.size(); i++) {
                    deptArr.get(i).setAttrValue(RenderFormUtil.ALLATORIxDEMO(""), deptTreeUrl);
                    deptArr.get(i).setAttrValue(ImportDataAction.ALLATORIxDEMO(""), deptTreeUrl);
                }
            }
        }
        return deptArr;
	}

/**
 * Builds the compact three-attribute post node used by GetAllPost: the id, a constant, and a
 * prefix joined to the post name.
 */
private JsonValue postSimpleToJson(PostInfo oPost) {
		JsonValue jPost = new JsonValue();
		jPost.setAttrValue(RenderFormUtil.ALLATORIxDEMO(""), oPost.getPostId());
		jPost.setAttrValue(ImportDataAction.ALLATORIxDEMO(""), RenderFormUtil.ALLATORIxDEMO(""));
		jPost.setAttrValue(ImportDataAction.ALLATORIxDEMO(""), RenderFormUtil.ALLATORIxDEMO("")+oPost.getPostName());
		return jPost;
	}
    // Decodes a string whose characters were XOR-ed alternately with two keys, starting from the end
    public static String decipher(String encryptCode){
        String key1 = "5";
        String key2 = "u";
        int keyInt1 = key1.charAt(0);
        int keyInt2 = key2.charAt(0);
        int n = encryptCode.length();
        char[] decipherCode = new char[n];
        // Walks from the last index down in steps of two, applying key1 at i and key2 at i-1. For
        // length 5, indices 4, 2 and 0 use key1 and indices 3 and 1 use key2. For length 4,
        // indices 3 and 1 use key1 and indices 2 and 0 use key2.
        for(int i = n - 1; i >= 0; i = i - 2) {
            int t1 = (int)encryptCode.charAt(i)^keyInt1;
            decipherCode[i] = (char)t1;
            // With an odd length the final pass reaches i equal to 0, and this break stops before
            // reading index -1. An empty input skips the loop and yields an empty string, while a
            // null input throws from length().
            if(i - 1 < 0)
                break;
            int t2 = (int)encryptCode.charAt(i - 1)^keyInt2;
            decipherCode[i - 1] = (char)t2;
        }
        String decodeStr = new String(decipherCode);
        return decodeStr;
    }

    /**
     * Returns its argument unchanged; decode, decodeString and getConstant below do the same.
     */
    public static String ALLATORIxDEMO(String s) {
        return s;
    }

    public static String decode(String s) {
        return s;
    }

    public static String decodeString(String s) {
        return s;
    }

    public static String getConstant(String s) {
        return s;
    }
}
