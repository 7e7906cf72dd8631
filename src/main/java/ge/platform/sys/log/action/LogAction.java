/*
 * Login-guarded Ajax actions that read role and module lists and turn each row into a tree-node
 * JSON object, look up names for a role, and delete log rows. The two tree methods set bResult to
 * true, with the JSON array text in oResult, only when the data set holds an array under the
 * expected attribute. Otherwise they return the default XOSBResult. GetModuleTree and DeleteLog
 * depend on the strEntId field: each first checks it with MDUtil.getEntObjById and gives up if
 * nothing is found, then places it in the SQL text. SQL text and attribute names come from decode
 * helpers of other classes.
 */
package ge.platform.sys.log.action;

import ge.platform.metadata.EntityAction;
import ge.platform.metadata.MDUtil;
import ge.platform.metadata.manage.action.MDPrint1;
import ge.platform.sys.user.UserInfo;

import xos.StringUtil;
import xos.ajax.ExportClass;
import xos.ajax.ExportMethod;
import xos.json.JsonArray;
import xos.json.JsonValue;
import xos.lang.XHashBase;
import xos.lang.XOSBResult;
import xos.sql.db.SqlDB;

@ExportClass(copyrightState=ExportClass.CopyrightStateRequirement.None,moduleID="LogAction")
public class LogAction extends EntityAction {
	
	/**
	 * Must be set before calling GetModuleTree or DeleteLog. While it is empty or names no known
	 * entity, those methods return their default result without running SQL.
	 */
	public String strEntId = "";
	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Login)
	public XOSBResult GetRoleTree()
	{
		// Returned unchanged, with its default values, when the query gives null or a non-array
		// row set.
		XOSBResult xOSBResult = new XOSBResult();

		SqlDB sqlDB = MDUtil.getDBAccess();
		String sql = MDPrint1.decodeText("")
		
				;
		
		
		
		JsonValue jvResult = new JsonValue();		
		JsonValue jvDBResult = sqlDB.executeDataSet(sql,  UserInfo.decodeString(""));
		if (jvDBResult != null && !jvDBResult.isNull()){
			// The row array sits under one attribute of the data set. If that attribute is
			// missing, null comes back and the default result is returned.
			jvDBResult = jvDBResult.getAttrValue(MDPrint1.decodeText(""), null);
			if (jvDBResult != null && jvDBResult.isArray()){
				JsonValue jvRecord, jvTreeNode;
				String strTempID, strTempName;
				JsonArray jaRecords = jvDBResult.getValToArray();
				int iCount =jaRecords.size();
				for (int iIndex=0;iIndex<iCount;iIndex++)
				{
					jvRecord = jaRecords.get(iIndex);
					// Each row becomes a new node. Its ID and name are copied under several
					// attribute names, and a fixed value and a Boolean false flag are added.
					jvTreeNode = new JsonValue();
					strTempID = jvRecord.getAttrValue(UserInfo.decodeString(""), "").getValToString();
					strTempName = jvRecord.getAttrValue(MDPrint1.decodeText(""), "").getValToString();
					jvTreeNode.setAttrValue(UserInfo.decodeString(""), strTempID, true);
					jvTreeNode.setAttrValue(MDPrint1.decodeText(""), strTempName, true);
					jvTreeNode.setAttrValue(UserInfo.decodeString(""), strTempName, true);
					jvTreeNode.setAttrValue(MDPrint1.decodeText(""), UserInfo.decodeString(""), true);
					jvTreeNode.setAttrValue(MDPrint1.decodeText(""), strTempID, true);
					jvTreeNode.setAttrValue(UserInfo.decodeString(""), Boolean.valueOf(false), true);
					jvResult.appendArrItem(jvTreeNode);
				}
				// bResult is true even when no rows came back.
				xOSBResult.bResult = true;
				// oResult carries the JSON text, not the JsonValue itself.
				xOSBResult.oResult = jvResult.toJSONString();
			}
		}
		return xOSBResult;
	}
	
	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Login)
	public XOSBResult GetModuleTree()
	{
		XOSBResult xOSBResult = new XOSBResult();

		// An unknown entity ID returns the default result before any database access.
		if (MDUtil.getEntObjById(strEntId) == null)
			return xOSBResult;
		SqlDB sqlDB = MDUtil.getDBAccess();
		// The entity's attribute-type map is passed to executeDataSet together with the query.
		XHashBase hashFieldTypes=MDUtil.getEntAttrIdMapHasByEntId(strEntId);
		String sql = MDPrint1.decodeText("")
		+strEntId
		+UserInfo.decodeString("")
		
				;
		
		
		
		JsonValue jvResult = new JsonValue();		
		JsonValue jvDBResult = sqlDB.executeDataSet(sql,  MDPrint1.decodeText(""),hashFieldTypes);
		if (jvDBResult != null && !jvDBResult.isNull()){
			jvDBResult = jvDBResult.getAttrValue(UserInfo.decodeString(""), null);
			if (jvDBResult != null && jvDBResult.isArray()){
				JsonValue jvRecord, jvTreeNode;
				String strTempID, strTempName;
				JsonArray jaRecords = jvDBResult.getValToArray();
				int iCount =jaRecords.size();
				for (int iIndex=0;iIndex<iCount;iIndex++)
				{
					jvRecord = jaRecords.get(iIndex);
					jvTreeNode = new JsonValue();
					strTempID = jvRecord.getAttrValue(MDPrint1.decodeText(""), "").getValToString();
					// Rows with an empty ID are skipped. For the remaining rows the ID also serves
					// as the node name.
					if (strTempID.length() > 0){
						strTempName = strTempID;
						jvTreeNode.setAttrValue(UserInfo.decodeString(""), strTempID, true);
						jvTreeNode.setAttrValue(MDPrint1.decodeText(""), strTempName, true);
						jvTreeNode.setAttrValue(UserInfo.decodeString(""), strTempName, true);
						jvTreeNode.setAttrValue(MDPrint1.decodeText(""), UserInfo.decodeString(""), true);
						jvTreeNode.setAttrValue(MDPrint1.decodeText(""), strTempID, true);
						jvTreeNode.setAttrValue(UserInfo.decodeString(""), Boolean.valueOf(false), true);
						jvResult.appendArrItem(jvTreeNode);
					}
				}
				xOSBResult.bResult = true;
				xOSBResult.oResult = jvResult.toJSONString();
			}
		}
		return xOSBResult;
	}
	
	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Login)
	public String GetManNamesByRoleID(String strRoleID)
	{
		String strResult ="";
		// A null or empty role ID returns an empty string without querying.
		if (!StringUtil.isEmpty(strRoleID)){
			
			// The role ID goes through SqlDB.toDBString before it is put into the SQL text.
			String strDBRoleID = SqlDB.toDBString(strRoleID);
			String strSQL = MDPrint1.decodeText("")
			+strDBRoleID
			+UserInfo.decodeString("")
			;
			SqlDB sqlAcc = MDUtil.getDBAccess();
			Object oDBResult = sqlAcc.executeScalar(strSQL);
			strResult = oDBResult.toString();
			
			// One substring of the scalar's text is replaced by another, both taken from decode
			// helpers.
			if (strResult != null)
				strResult = strResult.replace(MDPrint1.decodeText(""), UserInfo.decodeString(""));
		}
		return strResult;
	}
	
	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Login)
	public boolean DeleteLog(String strFromDate)
	{
		boolean bResult = false;
		// Requires both a non-empty date and a known entity; otherwise false is returned without
		// touching the database.
		if (!StringUtil.isEmpty(strFromDate) && MDUtil.getEntObjById(strEntId) != null){
			SqlDB sqlDBAcc = MDUtil.getDBAccess();
			String sql = MDPrint1.decodeText("")
			+strEntId
			+UserInfo.decodeString("")
			+MDPrint1.decodeText("")
			+SqlDB.toDBString(strFromDate)
			+UserInfo.decodeString("") 
			
					;
	
			int iEff = sqlDBAcc.executeNonQuery(sql);
			// Any non-negative count counts as success, including 0 when no rows matched the date.
			if ( iEff >= 0) bResult = true;
		}
		return bResult;
	}
}
