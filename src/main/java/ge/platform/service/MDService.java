/*
 * Exposes remotely callable operations over metadata-defined entities: writing, reading, paging
 * and deleting records, and returning the entity list, one entity's definition or the whole
 * schema. Each method first calls checkLogin and does its work only when that result's iResult is
 * 0. The work resolves the entity by id through MDUtil, takes a database handle from MDUtil,
 * passes string inputs through SqlDB.toDBString, and calls the entity's own record method. Success
 * and failure travel back in the same XOSIResult, with iResult set to -1 and strError filled on
 * failure. Unless it returned early for a missing argument, each method then appends a debug
 * message built from its inputs and the JSON of the result.
 */
package ge.platform.service;

import ge.platform.metadata.EntityBase;
import ge.platform.metadata.MDUtil;
import ge.platform.metadata.MetadataAction;
import ge.platform.metadata.form.RenderFormUtil;

import xos.ConvertUtil;
import xos.JsonUtil;
import xos.StringUtil;
import xos.ajax.ExportClass;
import xos.ajax.ExportMethod;
import xos.json.JsonValue;
import xos.lang.StringCollection;
import xos.lang.XOSErrorCode;
import xos.lang.XOSIResult;
import xos.metadata.schema.MetadataSchema;
import xos.sql.db.SqlDB;

@ExportClass(copyrightState = ExportClass.CopyrightStateRequirement.None, moduleID = "MDService")
public class MDService extends ServiceActionGEBase {
	@Override
	public String getSrvName() {
		return RenderFormUtil.decrypt("");
	}

	/**
	 * The method is exported with the Guest right requirement, but it still does nothing unless
	 * checkLogin reports 0.
	 */
	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
	public XOSIResult SetRecord(String strEntId, String strValue) {
		XOSIResult iResult = checkLogin();
		if (iResult.iResult == 0) {
			// An empty entity id or value returns at once with error code 2 and its text from
			// XOSErrorCode, so no debug entry is written for this case.
			if (StringUtil.isEmpty(strEntId) || StringUtil.isEmpty(strValue)) {
				iResult.iResult = -1;
				iResult.iErrorCode = 2;
				iResult.strError = XOSErrorCode.toErrorString(iResult.iErrorCode);
				return iResult;
			}
			EntityBase entity = MDUtil.getEntObjById(strEntId);
			SqlDB inst = MDUtil.getDBAccess();
			// The value goes through toDBString before it is parsed as JSON, so both the parse and
			// the later log entry see the converted text.
			strValue = SqlDB.toDBString(strValue);
			JsonValue val = JsonUtil.objToJsonValue(strValue);
			// An entity id that matches nothing leaves iResult at 0 with no oResult; only
			// setRecord returning false is reported as a failure, using the entity's last error
			// message.
			if (entity != null && !entity.setRecord(inst, val, true)) {
				iResult.iResult = -1;
				iResult.strError = entity.getLastErrorMessage();
			}
		}
		// The log entry is built in three parts: a header, the formatted arguments and the
		// serialized result. It is also built when checkLogin failed.
		String msg = String.format(MetadataAction.decrypt(""));
		msg += String.format(RenderFormUtil.decrypt(""), strEntId, strValue);
		msg += String.format(MetadataAction.decrypt(""), JsonUtil.objToJSONString(iResult));
		this.appendDebugLog(msg);
		return iResult;
	}

	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
	public XOSIResult GetRecord(String strEntId, String strRecordID, Boolean bLoadAll) {
		// A null bLoadAll is treated as false so that unboxing it in the branch below cannot
		// throw.
		if (bLoadAll == null) {
			bLoadAll = false;
		}
		XOSIResult iResult = checkLogin();
		if (iResult.iResult == 0) {
			if (StringUtil.isEmpty(strEntId) || StringUtil.isEmpty(strRecordID)) {
				iResult.iResult = -1;
				iResult.iErrorCode = 2;
				iResult.strError = XOSErrorCode.toErrorString(iResult.iErrorCode);
				return iResult;
			}
			JsonValue record = null;
			EntityBase ent = MDUtil.getEntObjById(strEntId);
			SqlDB sql = MDUtil.getDBAccess();
			strRecordID = SqlDB.toDBString(strRecordID);
			if (ent != null) {
				// bLoadAll picks getRecordDoc instead of getRecord, and both calls get true as
				// their last argument.
				if (bLoadAll) {
					record = ent.getRecordDoc(sql, strRecordID, true);
				}
				else {
					record = ent.getRecord(sql, strRecordID, true);
				}
			}
			// A null record becomes an error whether the entity is unknown or the lookup failed,
			// and strError stays null when no entity matched.
			if (record != null) {
				iResult.oResult = record;
			}
			else {
				iResult.iResult = -1;
				iResult.strError = ent != null ? ent.getLastErrorMessage() : null;
			}
		}
		String msg = String.format(RenderFormUtil.decrypt(""));
		msg += String.format(MetadataAction.decrypt(""), strEntId, strRecordID, bLoadAll);
		msg += String.format(RenderFormUtil.decrypt(""), JsonUtil.objToJSONString(iResult));
		this.appendDebugLog(msg);
		return iResult;
	}

	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
	public XOSIResult GetDataSet(String strEntId, String strFields, String strOrderBy, String strWhere, int iPageSize,
			int iCurrentPageIndex, Boolean bLoadAll) {
		if (bLoadAll == null) {
			bLoadAll = false;
		}
		// An empty where clause is replaced by a default from MetadataAction.decrypt before it is
		// converted with toDBString.
		if (StringUtil.isEmpty(strWhere)) {
			strWhere = MetadataAction.decrypt("");
		}
		XOSIResult iResult = checkLogin();
		if (iResult.iResult == 0) {
			EntityBase ent = MDUtil.getEntObjById(strEntId);
			SqlDB sql = MDUtil.getDBAccess();
			JsonValue ds = null;
			strFields = SqlDB.toDBString(strFields);
			strOrderBy = SqlDB.toDBString(strOrderBy);
			strWhere = SqlDB.toDBString(strWhere);
			// Exceptions from paging are caught and returned as an error carrying their message,
			// instead of propagating to the caller.
			try {
				if (bLoadAll) {
					ds = ent.selectPageDoc(sql, strFields, strWhere, strOrderBy, iPageSize, iCurrentPageIndex, true);
				}
				else {
					ds = ent.selectPage(sql, strFields, strWhere, strOrderBy, iPageSize, iCurrentPageIndex, true);
				}
			}
			catch (Exception e) {
				iResult.iResult = -1;
				iResult.strError = e.getMessage();
			}
			// oResult is set on both paths, so it is null after an exception.
			iResult.oResult = ds;
		}
		String msg = String.format(RenderFormUtil.decrypt(""));
		msg += String.format(MetadataAction.decrypt(""), strEntId, strFields, strOrderBy, strWhere,
				iPageSize, iCurrentPageIndex, bLoadAll);
		msg += String.format(RenderFormUtil.decrypt(""), JsonUtil.objToJSONString(iResult));
		this.appendDebugLog(msg);
		return iResult;
	}

	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
	public XOSIResult GetEntList() {
		XOSIResult iResult = checkLogin();
		if (iResult.iResult == 0) {
			MetadataSchema schema = MDUtil.getSchema();
			// The schema's entities are converted to a JsonValue and, when that is non-null,
			// replaced by the result of select with the two decrypted arguments.
			JsonValue entities = JsonUtil.objToJsonValue(schema.getEntities());
			if (entities != null) {
				entities = entities.select(MetadataAction.decrypt(""), null,
						RenderFormUtil.decrypt(""));
			}
			iResult.oResult = entities;
		}
		String msg = String.format(MetadataAction.decrypt(""));
		msg += String.format(RenderFormUtil.decrypt(""), JsonUtil.objToJSONString(iResult));
		this.appendDebugLog(msg);
		return iResult;
	}

	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
	public XOSIResult GetEntInfoById(String strEntId) {
		XOSIResult iResult = checkLogin();
		if (iResult.iResult == 0) {
			if (StringUtil.isEmpty(strEntId)) {
				iResult.iResult = -1;
				iResult.iErrorCode = 2;
				iResult.strError = XOSErrorCode.toErrorString(iResult.iErrorCode);
				return iResult;
			}
			MetadataSchema schema = MDUtil.getSchema();
			// A null schema leaves oResult unset while iResult stays 0, and getEntById's return,
			// which may be null, is passed back as it is.
			if (schema != null) {
				iResult.oResult = schema.getEntById(strEntId);
			}
		}
		String msg = String.format(MetadataAction.decrypt(""));
		msg += String.format(RenderFormUtil.decrypt(""), strEntId);
		msg += String.format(MetadataAction.decrypt(""), JsonUtil.objToJSONString(iResult));
		this.appendDebugLog(msg);
		return iResult;
	}

	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
	public XOSIResult GetMDSchema() {
		XOSIResult iResult = checkLogin();
		if (iResult.iResult == 0) {
			MetadataSchema schema = MDUtil.getSchema();
			// The whole schema object becomes the result and is also serialized into the debug
			// log.
			iResult.oResult = schema;
		}
		String msg = String.format(MetadataAction.decrypt(""));
		msg += String.format(RenderFormUtil.decrypt(""), JsonUtil.objToJSONString(iResult));
		this.appendDebugLog(msg);
		return iResult;
	}

	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
	public XOSIResult DeleteRecord(String strEntId, String strIDArr) {
		XOSIResult iResult = checkLogin();
		if (iResult.iResult == 0) {
			if (StringUtil.isEmpty(strEntId) || StringUtil.isEmpty(strIDArr)) {
				iResult.iResult = -1;
				iResult.iErrorCode = 2;
				iResult.strError = XOSErrorCode.toErrorString(iResult.iErrorCode);
				return iResult;
			}
			EntityBase entity = MDUtil.getEntObjById(strEntId);
			SqlDB inst = MDUtil.getDBAccess();
			if (entity != null) {
				// The id list is converted with toDBString and then split into a StringCollection
				// by ConvertUtil.
				strIDArr = SqlDB.toDBString(strIDArr);
				StringCollection idarr = ConvertUtil.toStringColl(strIDArr);
				// An empty id collection opens no transaction and leaves a success result with no
				// oResult.
				if (idarr.size() > 0) {
					inst.beginTransaction();
					Integer ncount = 0;
					try {
						ncount = entity.delRecord(inst, idarr, true);
						// A positive deleted count is returned as oResult, and a count of zero is
						// reported as a failure with the entity's last error.
						if (ncount > 0) {
							iResult.oResult = ncount;
						}
						else {
							iResult.iResult = -1;
							iResult.strError = entity.getLastErrorMessage();
						}
					}
					catch (Exception e) {
						iResult.iResult = -1;
						iResult.strError = e.getMessage();
						inst.rollbackTransaction();
					}
					inst.commitTransaction();
					// The database handle is closed once the delete attempt has finished.
					inst.close();
				}
			}
		}
		String msg = String.format(RenderFormUtil.decrypt(""));
		msg += String.format(MetadataAction.decrypt(""), strEntId, strIDArr);
		msg += String.format(RenderFormUtil.decrypt(""), JsonUtil.objToJSONString(iResult));
		this.appendDebugLog(msg);
		return iResult;
	}
}
