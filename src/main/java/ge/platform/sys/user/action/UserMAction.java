/*
 * Serves user-administration calls from the client: saving and deleting role detail records,
 * reading department trees, system names and user types from configuration, resetting passwords,
 * and hooks that run before a user record is inserted or deleted. Saving role details first clears
 * the existing rows for the given ID through clearRoleDetail, then writes each incoming JSON
 * record through an entity object. Department data is built recursively by buildDeptArray and
 * buildDeptValue, and GetDeptBySysID then adds URL attributes to the top level. Failures come back
 * as return values: false, null, or an XOSBResult whose bResult is not set true.
 */
package ge.platform.sys.user.action;

import ge.platform.PlatUtil;
import ge.platform.metadata.EntityAction;
import ge.platform.metadata.EntityBase;
import ge.platform.metadata.MDUtil;
import ge.platform.metadata.form.RenderFormUtil;
import ge.platform.metadata.modules.dataio.action.ImportDataAction;
import ge.platform.sys.user.config.ModuleConfig;
import ge.platform.sys.user.config.SystemInfo;
import ge.platform.sys.user.config.SystemInfoColl;
import ge.platform.sys.user.config.dept.DeptConfig;
import ge.platform.sys.user.config.dept.DeptInfo;
import ge.platform.sys.user.config.dept.DeptInfoColl;

import xos.StringUtil;
import xos.Util;
import xos.ajax.ExportClass;
import xos.ajax.ExportMethod;
import xos.domain.Domain;
import xos.json.JsonArray;
import xos.json.JsonValue;
import xos.lang.DateTime;
import xos.lang.XArrayList;
import xos.lang.XListHash;
import xos.lang.XOSBResult;
import xos.metadata.schema.EntInfo;
import xos.sql.db.SqlDB;

@ExportClass(copyrightState = ExportClass.CopyrightStateRequirement.None, moduleID = "UserMAction")
public class UserMAction extends EntityAction {
	/**
	 * Both URLs are computed once per instance by prefixing the site URL; buildDeptValue writes
	 * importDataFileUrl into every department node, and GetDeptBySysID adds renderFormFileUrl only
	 * to top-level nodes.
	 */
	private final String renderFormFileUrl = Domain.addSiteURLToFileName(RenderFormUtil.ALLATORIxDEMO(""));
	private final String importDataFileUrl = Domain.addSiteURLToFileName(ImportDataAction.ALLATORIxDEMO(""));

	/**
	 * Returns false if the right check fails or if any record write fails. The loop keeps going
	 * after a failure, so records written before it stay saved.
	 */
	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
	public boolean SaveRoleDetail(JsonArray jArr, String strSysId, String strAppId, String strID, String strType) {
		// 权限检查
		boolean result = PlatUtil.isModuleRight(RenderFormUtil.ALLATORIxDEMO(""),
				ImportDataAction.ALLATORIxDEMO(""));
		if (result) {
			// Clearing runs whenever the right check passes, even for a null or empty array, so
			// sending no records just removes the existing rows for strID.
			clearRoleDetail(strID, strType);
			// 循环针对每一条记录处理
			if (jArr != null && jArr.size() > 0) {
				JsonValue jRecord = null;
				EntityBase entObj = null;
				for (int i = 0; i < jArr.size(); i++) {
					jRecord = jArr.get(i);

					// 更新其他信息
					entObj = MDUtil.getEntObjById(RenderFormUtil.ALLATORIxDEMO(""));
					// Each record gets a newly generated ID, so the saved rows never reuse an ID
					// taken from the incoming JSON.
					jRecord.setAttrValue(ImportDataAction.ALLATORIxDEMO(""), Util.newGuid16StrID());
					jRecord.setAttrValue(RenderFormUtil.ALLATORIxDEMO(""), strSysId);
					jRecord.setAttrValue(ImportDataAction.ALLATORIxDEMO(""), strAppId);
					// The ID attribute is set only when strType matches one of the two compared
					// values; for any other type the record is saved without it.
					if (RenderFormUtil.ALLATORIxDEMO("").equals(strType)) {
						jRecord.setAttrValue(ImportDataAction.ALLATORIxDEMO(""), strID);
					} else if (RenderFormUtil.ALLATORIxDEMO("").equals(strType)) {
						jRecord.setAttrValue(ImportDataAction.ALLATORIxDEMO(""), strID);
					}

					if (entObj != null) {
						// 回写数据
						if (!entObj.setRecord(getDBAccess(), jRecord, false)) {
							result = false;
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * If the config or its department list is null, bResult stays unset. An empty department list
	 * yields bResult true with an empty array.
	 */
	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
	public XOSBResult GetDeptBySysID(String strSysId, String strAppId) {
		XOSBResult deptResult = null;
		DeptInfoColl deptList = null;
		DeptConfig cfg = null;
		deptResult = new XOSBResult();
		JsonArray jArr = null;

		// 根据系统ID集合，获取部门
		cfg = PlatUtil.UserUtil().getDeptConfig(strSysId, strAppId, true);
		if (cfg != null) {
			deptList = cfg.getDepts();
			if (deptList != null) {
				jArr = buildDeptArray(deptList, strSysId);
			}
		}

		// 设置地址属性
		if (jArr != null) {
			// Only the top-level entries are touched here; child nodes keep the attributes set in
			// buildDeptValue.
			for (int j = 0; j < jArr.size(); j++) {
				jArr.get(j).setAttrValue(RenderFormUtil.ALLATORIxDEMO(""), renderFormFileUrl);
				jArr.get(j).setAttrValue(ImportDataAction.ALLATORIxDEMO(""), renderFormFileUrl);
			}
			deptResult.bResult = true;
			deptResult.oResult = jArr;
		}

		return deptResult;
	}

	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
	public String GetSysNameById(String strSysId) {
		String sysName = null;
		ModuleConfig cfg = null;

		// 根据系统ID，获取系统名称
		cfg = PlatUtil.UserUtil().getModuleConfig();
		if (cfg != null) {
			SystemInfo sys = cfg.getSystem(strSysId);
			if (sys != null) {
				sysName = sys.getSysName();
			}
		}

		return sysName;
	}

	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
	public XOSBResult GetUserTypeBySysId(String strSysId) {
		XOSBResult userTypeResult = new XOSBResult();
		ModuleConfig cfg = null;

		// 根据系统ID集合，获取系统的用户类型集合
		cfg = PlatUtil.UserUtil().getModuleConfig();
		if (cfg != null) {
			SystemInfoColl sysList = cfg.getSystems();
			if (sysList != null) {
				SystemInfo oSys = sysList.get(strSysId);
				if (oSys != null) {
					XListHash htUserType = oSys.getUserType();
					if (htUserType != null && htUserType.size() > 0) {
						XArrayList allKeys = htUserType.keys();
						String value = null;
						String key = null;
						JsonValue jVal = null;
						JsonValue jArr = new JsonValue();
						for (int i = 0; i < allKeys.size(); i++) {
							key = (String) allKeys.get(i);
							value = (String) htUserType.get(key);

							jVal = new JsonValue();
							jVal.setAttrValue(ImportDataAction.ALLATORIxDEMO(""), key);
							jVal.setAttrValue(RenderFormUtil.ALLATORIxDEMO(""), value);
							jVal.setAttrValue(ImportDataAction.ALLATORIxDEMO(""), value);

							jArr.appendArrItem(jVal);
						}

						userTypeResult.bResult = true;
						userTypeResult.oResult = jArr.getValToArray();
					}
				}
			}
		}
		return userTypeResult;
	}

	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
	public boolean DeleteRoleDetailByRoleId(String strRoleId) {
		boolean bResult = false;
		SqlDB dbAcc = null;
		StringBuffer strBuffDelSql = new StringBuffer();
		int iRtn = 0;
		dbAcc = getDBAccess();

		// 权限检查
		if (!PlatUtil.isModuleRight(RenderFormUtil.ALLATORIxDEMO(""),
				ImportDataAction.ALLATORIxDEMO("")))
			return bResult;

		// 根据角色ID集合，删除系统的所有页面和实体信息
		strBuffDelSql.append(ImportDataAction.ALLATORIxDEMO(""));
		// The role ID is quoted with SqlDB.toDBString before it is inserted between the
		// statement's prefix and suffix.
		strBuffDelSql.append(SqlDB.toDBString(strRoleId));
		strBuffDelSql.append(RenderFormUtil.ALLATORIxDEMO(""));
		iRtn = dbAcc.executeNonQuery(strBuffDelSql.toString());
		// Any non-negative count, including 0 rows deleted, counts as success.
		if (iRtn >= 0)
			bResult = true;

		return bResult;
	}

	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
	public boolean DeleteRoleDetail(String strRecID) {
		SqlDB dbAcc = null;
		boolean bResult = false;

		EntityBase entObj = null;

		// 权限检查
		bResult = PlatUtil.isModuleRight(RenderFormUtil.ALLATORIxDEMO(""),
				ImportDataAction.ALLATORIxDEMO(""));
		// If the entity object cannot be found, the call reports true without deleting anything.
		if (bResult) {
			entObj = MDUtil.getEntObjById(RenderFormUtil.ALLATORIxDEMO(""));
			if (entObj != null) {
				// 回写数据
				dbAcc = getDBAccess();
				bResult = entObj.delRecord(dbAcc, strRecID, false);
			} else {
				bResult = true;
			}
		}

		return bResult;
	}

	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
	public boolean ChangeUserPass(String strUserId, String strNewPassWD) {
		boolean bResult = false;
		EntInfo oEntInfo = null;

		// 获取实体信息并进行权限检查
		oEntInfo = MDUtil.getEntInfoByUID(ImportDataAction.ALLATORIxDEMO(""));
		if (oEntInfo != null) {
			// The right check uses the module of the entity found by UID and the static
			// MDUtil.getDBAccess connection, not this action's getDBAccess. If the entity info is
			// null, the method returns false without checking.
			if (MDUtil.isModuleRecordRight(MDUtil.getDBAccess(), oEntInfo.getModuleId(),
					RenderFormUtil.ALLATORIxDEMO(""))) {
				// 回写数据
				bResult = PlatUtil.UserUtil().resetUserPassWD(strUserId, strNewPassWD);
			}
		}

		return bResult;
	}

	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
	public String GetRandomPwd() {
		// Only generates and returns the value; nothing is stored.
		return Util.createTempPassword(6);
	}

	/**
	 * 重载插入前事件处理函数
	 */
	@Override
	protected boolean onRecordInserting(SqlDB sqlAcc, JsonValue jRecord) {
		// Both values default to an empty string when the attribute is absent.
		String passWD = jRecord.getAttrValue(RenderFormUtil.ALLATORIxDEMO(""), "").getValToString();
		String oldPassWDMark = jRecord.getAttrValue(ImportDataAction.ALLATORIxDEMO(""), "").getValToString();
		// An empty password leaves the record as it is. A non-empty one is converted into its
		// stored form using the old-password mark, and a timestamp attribute is set to the current
		// time.
		if (passWD != null && passWD.length() > 0) {
			passWD = PlatUtil.convertPassWDStorage(oldPassWDMark, passWD);
			jRecord.setAttrValue(RenderFormUtil.ALLATORIxDEMO(""), passWD);
			
			DateTime tNow = DateTime.now();
			jRecord.setAttrValue(ImportDataAction.ALLATORIxDEMO(""), tNow);
		}

		return super.onRecordInserting(sqlAcc, jRecord);
	}

	/**
	 * 重载删除前事件处理函数，先删除关联数据
	 */
	@Override
	protected boolean onRecordDeleting(SqlDB sqlAcc, JsonValue jRecord) {
		String strRecId = jRecord.getAttrValue(RenderFormUtil.ALLATORIxDEMO(""), "").getValToString();
		// Removes rows tied to the deleted record's ID. The hook reports success for any
		// non-negative count, so deleting zero related rows does not block the delete.
		String strDelSql = ImportDataAction.ALLATORIxDEMO("") + SqlDB.toDBString(strRecId) + RenderFormUtil.ALLATORIxDEMO("");
		return sqlAcc.executeNonQuery(strDelSql) >= 0;
	}

	/**
	 * 递归构造部门树数据
	 */
	private JsonArray buildDeptArray(DeptInfoColl deptColl, String strSysId) {
		JsonArray deptArray = new JsonArray();
		// Returns an empty array, never null, so the callers' null checks fail only when the input
		// collection itself was null upstream.
		if (deptColl == null || deptColl.size() <= 0)
			return deptArray;

		DeptInfo dept = null;
		JsonValue val = null;
		JsonArray childArray = null;
		DeptInfoColl subDeptColl = null;
		for (int ind = 0; ind < deptColl.size(); ind++) {
			dept = deptColl.get(ind);
			// Null entries in the collection are skipped and leave no gap in the output.
			if (dept != null) {
				subDeptColl = dept.getChilds();
				val = buildDeptValue(dept, strSysId);
				if (subDeptColl != null && subDeptColl.size() > 0) {
					// appand sub
					childArray = this.buildDeptArray(subDeptColl, strSysId);
					val.setAttrValue(RenderFormUtil.ALLATORIxDEMO(""), true);
					val.setAttrValue(ImportDataAction.ALLATORIxDEMO(""), false);

					val.setAttrValue(RenderFormUtil.ALLATORIxDEMO(""), childArray);
				}

				deptArray.add(val);
			}
		}

		return deptArray;
	}

	/**
	 * 构造部门数据值
	 */
	private JsonValue buildDeptValue(DeptInfo oDept, String strSysId) {
		JsonValue val = new JsonValue();
		val.setAttrValue(ImportDataAction.ALLATORIxDEMO(""), oDept.getDeptId());
		// The department name is written under two attributes, and strSysId is copied into every
		// node so each subtree carries its system ID.
		val.setAttrValue(RenderFormUtil.ALLATORIxDEMO(""), oDept.getDeptName());
		val.setAttrValue(ImportDataAction.ALLATORIxDEMO(""), oDept.getDeptName());
		val.setAttrValue(RenderFormUtil.ALLATORIxDEMO(""), strSysId);
		val.setAttrValue(ImportDataAction.ALLATORIxDEMO(""), RenderFormUtil.ALLATORIxDEMO(""));
		val.setAttrValue(ImportDataAction.ALLATORIxDEMO(""), importDataFileUrl);
		val.setAttrValue(RenderFormUtil.ALLATORIxDEMO(""), importDataFileUrl);
		return val;
	}

	/**
	 * 清除已经维护的角色
	 * 
	 * @param strID
	 * @param strType
	 */
	private void clearRoleDetail(String strID, String strType) {
		SqlDB dbAcc = getDBAccess();
		String strDelAuthSQL;
		// Any strType that does not match the compared value falls to the else branch. The ID is
		// quoted with StringUtil.toDBString, and the row count is not checked.
		if (ImportDataAction.ALLATORIxDEMO("").equals(strType)) {
			strDelAuthSQL = RenderFormUtil.ALLATORIxDEMO("") + StringUtil.toDBString(strID) + ImportDataAction.ALLATORIxDEMO("");
		}else{
			strDelAuthSQL = RenderFormUtil.ALLATORIxDEMO("") + StringUtil.toDBString(strID) + ImportDataAction.ALLATORIxDEMO("");
		}
		
		dbAcc.executeNonQuery(strDelAuthSQL);
	}

	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
	public JsonArray GetPostArr(String strSysId, String strAppId, String strDeptId) {
		// Delegates to a new UserAction instance on each call and returns its result unchanged.
		return new UserAction().GetPostArr(strSysId, strAppId, strDeptId);
	}
}
