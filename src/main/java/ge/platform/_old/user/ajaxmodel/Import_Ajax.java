/*
 * Serves a login-protected AJAX call that gathers several groups of records into one flat JSON
 * array and returns it as a string. Get_ImportData checks six boolean flags in a fixed order and,
 * for each flag that is set, calls a private loader or GetHierarchy_Info. It then copies that
 * source's array items one by one into a shared accumulator. Each database loader gets a SqlDB
 * from the base class, picks a SQL text by comparing the connection's DBSign, runs it with
 * executeDataSet and returns one attribute of the data set. Hierarchy entries are built in memory
 * without a query, and no state survives between requests.
 */
package ge.platform._old.user.ajaxmodel;

import ge.platform._old.ajaxmodel.BaseAjax;
import ge.platform.metadata.EntityBase;
import ge.platform.metadata.modules.dataio.action.ExportDataAction;

import xos.ajax.ExportClass;
import xos.ajax.ExportMethod;
import xos.json.JsonArray;
import xos.json.JsonValue;
import xos.lang.XOSBResult;
import xos.sql.db.SqlDB;

@ExportClass(copyrightState= ExportClass.CopyrightStateRequirement.None, moduleID = "Import_Ajax")
public class Import_Ajax extends BaseAjax {
	/**
	 * Only logged-in callers may invoke this method.
	 */
	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Login)
	public XOSBResult Get_ImportData(boolean bSelectUser, boolean bSelectDEPT, boolean bSelectPOST, boolean bSelectROLE, boolean bSelectDUTY, boolean bSelectHIER){
		// bResult is set only at the end, so any early state of the answer is the XOSBResult
		// default.
		XOSBResult ajaxAnswer = new XOSBResult();
		// This accumulator receives items from every selected source in the order users,
		// departments, posts, roles, duties, hierarchy. For example, with bSelectUser and
		// bSelectHIER set and three user rows, it ends with 3 user items followed by 11 hierarchy
		// items, 14 in all.
		JsonValue allData =  new JsonValue();
		if(bSelectUser) {
			JsonValue intData = loadUsers();
			// A loader returns null when its query gave nothing, so the source is skipped and the
			// other sources are still added.
			if(intData!= null) {
				if(!intData.isNull()) {
						// Items are appended one by one rather than nesting the source's array,
						// which keeps the result a single flat array.
						JsonArray dataArr = intData.getValToArray();
						for(int i = 0; i < dataArr.size(); i++) {
							allData.appendArrItem(dataArr.get(i));
						}
					
				}
			}
		}
		if(bSelectDEPT) {
			JsonValue intData = loadDepartments();
			if(intData!= null) {
				if(!intData.isNull()) {
						JsonArray dataArr = intData.getValToArray();
						for(int i = 0; i < dataArr.size(); i++) {
							allData.appendArrItem(dataArr.get(i));
						}
					
				}
			}
		}
		if(bSelectPOST) {
			JsonValue intData = loadPosts();
			if(intData!= null) {
				if(!intData.isNull()) {
						JsonArray dataArr = intData.getValToArray();
						for(int i = 0; i < dataArr.size(); i++) {
							allData.appendArrItem(dataArr.get(i));
						}
					
				}
			}
		}
		if(bSelectROLE) {
			JsonValue intData = loadRoles();
			if(intData!= null) {
				if(!intData.isNull()) {
						JsonArray dataArr = intData.getValToArray();
						for(int i = 0; i < dataArr.size(); i++) {
							allData.appendArrItem(dataArr.get(i));
						}
					
				}
			}
		}
		if(bSelectDUTY) {
			JsonValue intData = loadDuties();
			if(intData!= null) {
				if(!intData.isNull()) {
						JsonArray dataArr = intData.getValToArray();
						for(int i = 0; i < dataArr.size(); i++) {
							allData.appendArrItem(dataArr.get(i));
						}
					
				}
			}
		}
		// Unlike the other sources, this one needs no database and always yields the same fixed
		// entries.
		if(bSelectHIER) {
			JsonValue intData = GetHierarchy_Info();
			if(intData!= null) {
				if(!intData.isNull()) {
						JsonArray dataArr = intData.getValToArray();
						for(int i = 0; i < dataArr.size(); i++) {
							allData.appendArrItem(dataArr.get(i));
						}
					
				}
			}
		}
		
		if(allData!=null) {
			// If no item was appended, the outcome depends on whether the fresh JsonValue still
			// reports isNull(); in that case bResult and oResult keep their defaults.
			if(!allData.isNull()) {
				
				ajaxAnswer.bResult = true;
				// The array is serialized here, so the client receives a JSON string, not a
				// structured object.
				ajaxAnswer.oResult = allData.toJSONString();
			}
		}
		
		return ajaxAnswer;
	}
	
	/**
	 * Like the other loaders, this one queries anew on every call and returns null instead of an
	 * empty value when there is no result.
	 */
	private JsonValue loadDepartments() {
		SqlDB sd = getSqlDB();
		
		// The SQL text stays empty if DBSign matches neither comparison.
		String sql = "";

		// The SQL dialect is chosen by the connection's DBSign, so each supported database gets
		// its own query text.
		if(sd.getDSN().DBSign.equals(EntityBase.ALLATORIxDEMO("")))
		{
			sql = ExportDataAction.ALLATORIxDEMO("");
		}
		else if(sd.getDSN().DBSign.equals(EntityBase.ALLATORIxDEMO("")))
		{
			sql = ExportDataAction.ALLATORIxDEMO("");

		}

		// The second argument names the data set, and the matching attribute is read back from the
		// result just below.
		JsonValue eResult = sd.executeDataSet(sql,EntityBase.ALLATORIxDEMO(""));
		// Both the Java null and a JSON null result lead to the null return, which the caller
		// skips.
		if(eResult!= null) {
			if(!eResult.isNull())
				return eResult.getAttrValue(ExportDataAction.ALLATORIxDEMO(""),null);
			
		}
		return null;
	}
	
	/**
	 * Follows the same select-by-DBSign, execute, extract pattern as the other loaders, with its
	 * own query texts.
	 */
	private JsonValue loadRoles() {
		SqlDB sd = getSqlDB();
		
		String sql = "";

		if(sd.getDSN().DBSign.equals(EntityBase.ALLATORIxDEMO("")))
		{
			sql = ExportDataAction.ALLATORIxDEMO("");
		}
		else if(sd.getDSN().DBSign.equals(EntityBase.ALLATORIxDEMO("")))
		{
			sql = ExportDataAction.ALLATORIxDEMO("");

		}

		JsonValue eResult = sd.executeDataSet(sql,EntityBase.ALLATORIxDEMO(""));
		if(eResult!= null) {
			if(!eResult.isNull())
				return eResult.getAttrValue(ExportDataAction.ALLATORIxDEMO(""),null);
			
		}
		return null;
	}
	
	/**
	 * Same pattern as the other loaders; the caller adds its items only when bSelectDUTY is set.
	 */
	private JsonValue loadDuties() {
		SqlDB sd = getSqlDB();
		
		String sql = "";

		if(sd.getDSN().DBSign.equals(EntityBase.ALLATORIxDEMO("")))
		{
			sql = ExportDataAction.ALLATORIxDEMO("");
		}
		else if(sd.getDSN().DBSign.equals(EntityBase.ALLATORIxDEMO("")))
		{
			sql = ExportDataAction.ALLATORIxDEMO("");

		}

		JsonValue eResult = sd.executeDataSet(sql,EntityBase.ALLATORIxDEMO(""));
		if(eResult!= null) {
			if(!eResult.isNull())
				return eResult.getAttrValue(ExportDataAction.ALLATORIxDEMO(""),null);
			
		}
		return null;
	}
	
	// Builds a fixed list of hierarchy entries, two attributes each
	public JsonValue GetHierarchy_Info() {
		
		// Each entry is appended as an array item, so this value becomes a JSON array of 11
		// objects.
		JsonValue jSECDATA_HIERARCHY = new JsonValue();
		JsonValue oHIERARCHYDATA = null;
		
		// A new JsonValue is created before each entry, so each appended item is a separate object
		// and not one reused instance.
		oHIERARCHYDATA = new JsonValue();
		oHIERARCHYDATA.setAttrValue(EntityBase.ALLATORIxDEMO(""), ExportDataAction.ALLATORIxDEMO(""));
		oHIERARCHYDATA.setAttrValue(EntityBase.ALLATORIxDEMO(""), ExportDataAction.ALLATORIxDEMO(""));
		
		jSECDATA_HIERARCHY.appendArrItem(oHIERARCHYDATA);
		
	
		oHIERARCHYDATA = new JsonValue();
		oHIERARCHYDATA.setAttrValue(EntityBase.ALLATORIxDEMO(""), ExportDataAction.ALLATORIxDEMO(""));
		oHIERARCHYDATA.setAttrValue(EntityBase.ALLATORIxDEMO(""), ExportDataAction.ALLATORIxDEMO(""));
		jSECDATA_HIERARCHY.appendArrItem(oHIERARCHYDATA);
		
		oHIERARCHYDATA = new JsonValue();
		oHIERARCHYDATA.setAttrValue(EntityBase.ALLATORIxDEMO(""), ExportDataAction.ALLATORIxDEMO(""));
		oHIERARCHYDATA.setAttrValue(EntityBase.ALLATORIxDEMO(""), ExportDataAction.ALLATORIxDEMO(""));
		jSECDATA_HIERARCHY.appendArrItem(oHIERARCHYDATA);

		oHIERARCHYDATA = new JsonValue();
		oHIERARCHYDATA.setAttrValue(EntityBase.ALLATORIxDEMO(""), ExportDataAction.ALLATORIxDEMO(""));
		oHIERARCHYDATA.setAttrValue(EntityBase.ALLATORIxDEMO(""), ExportDataAction.ALLATORIxDEMO(""));
		jSECDATA_HIERARCHY.appendArrItem(oHIERARCHYDATA);
		
		oHIERARCHYDATA = new JsonValue();
		oHIERARCHYDATA.setAttrValue(EntityBase.ALLATORIxDEMO(""), ExportDataAction.ALLATORIxDEMO(""));
		oHIERARCHYDATA.setAttrValue(EntityBase.ALLATORIxDEMO(""), ExportDataAction.ALLATORIxDEMO(""));
		jSECDATA_HIERARCHY.appendArrItem(oHIERARCHYDATA);
		
		oHIERARCHYDATA = new JsonValue();
		oHIERARCHYDATA.setAttrValue(EntityBase.ALLATORIxDEMO(""), ExportDataAction.ALLATORIxDEMO(""));
		oHIERARCHYDATA.setAttrValue(EntityBase.ALLATORIxDEMO(""), ExportDataAction.ALLATORIxDEMO(""));
		jSECDATA_HIERARCHY.appendArrItem(oHIERARCHYDATA);
		
		oHIERARCHYDATA = new JsonValue();
		oHIERARCHYDATA.setAttrValue(EntityBase.ALLATORIxDEMO(""), ExportDataAction.ALLATORIxDEMO(""));
		oHIERARCHYDATA.setAttrValue(EntityBase.ALLATORIxDEMO(""), ExportDataAction.ALLATORIxDEMO(""));
		jSECDATA_HIERARCHY.appendArrItem(oHIERARCHYDATA);
		
		oHIERARCHYDATA = new JsonValue();
		oHIERARCHYDATA.setAttrValue(EntityBase.ALLATORIxDEMO(""), ExportDataAction.ALLATORIxDEMO(""));
		oHIERARCHYDATA.setAttrValue(EntityBase.ALLATORIxDEMO(""), ExportDataAction.ALLATORIxDEMO(""));
		jSECDATA_HIERARCHY.appendArrItem(oHIERARCHYDATA);
		
		oHIERARCHYDATA = new JsonValue();
		oHIERARCHYDATA.setAttrValue(EntityBase.ALLATORIxDEMO(""), ExportDataAction.ALLATORIxDEMO(""));
		oHIERARCHYDATA.setAttrValue(EntityBase.ALLATORIxDEMO(""), ExportDataAction.ALLATORIxDEMO(""));
		jSECDATA_HIERARCHY.appendArrItem(oHIERARCHYDATA);
		
		oHIERARCHYDATA = new JsonValue();
		oHIERARCHYDATA.setAttrValue(EntityBase.ALLATORIxDEMO(""), ExportDataAction.ALLATORIxDEMO(""));
		oHIERARCHYDATA.setAttrValue(EntityBase.ALLATORIxDEMO(""), ExportDataAction.ALLATORIxDEMO(""));
		
		jSECDATA_HIERARCHY.appendArrItem(oHIERARCHYDATA);
		
	    
		oHIERARCHYDATA = new JsonValue();
		oHIERARCHYDATA.setAttrValue(EntityBase.ALLATORIxDEMO(""), ExportDataAction.ALLATORIxDEMO(""));
		oHIERARCHYDATA.setAttrValue(EntityBase.ALLATORIxDEMO(""), ExportDataAction.ALLATORIxDEMO(""));
		
		jSECDATA_HIERARCHY.appendArrItem(oHIERARCHYDATA);
		
		// The array is returned as built, with no database access, so the result is the same on
		// every call.
		return jSECDATA_HIERARCHY;
	}
	
	/**
	 * Unlike the other loaders, each branch here builds its query from two concatenated parts.
	 */
	private JsonValue loadPosts() {
		SqlDB sd = getSqlDB();
		
		String sql = "";

		if(sd.getDSN().DBSign.equals(EntityBase.ALLATORIxDEMO("")))
		{
			sql = ExportDataAction.ALLATORIxDEMO("");
			sql += EntityBase.ALLATORIxDEMO("");
		}
		else if(sd.getDSN().DBSign.equals(ExportDataAction.ALLATORIxDEMO("")))
		{
			sql = EntityBase.ALLATORIxDEMO("");

			sql += ExportDataAction.ALLATORIxDEMO("");
		}

		JsonValue eResult = sd.executeDataSet(sql,EntityBase.ALLATORIxDEMO(""));
		if(eResult!= null) {
			if(!eResult.isNull())
				return eResult.getAttrValue(ExportDataAction.ALLATORIxDEMO(""),null);
			
		}
		return null;
	}
	
	/**
	 * The user records are the first items in the combined array when bSelectUser is set.
	 */
	private JsonValue loadUsers() {
		SqlDB sd = getSqlDB();
		
		String sql = "";

		if(sd.getDSN().DBSign.equals(EntityBase.ALLATORIxDEMO("")))
		{
			sql = ExportDataAction.ALLATORIxDEMO("");
		}
		else if(sd.getDSN().DBSign.equals(EntityBase.ALLATORIxDEMO("")))
		{
			sql = ExportDataAction.ALLATORIxDEMO("");

		}

		// The data set is read under the same attribute key pattern as in the other loaders before
		// its rows are returned.
		JsonValue eResult = sd.executeDataSet(sql,EntityBase.ALLATORIxDEMO(""));
		if(eResult!= null) {
			if(!eResult.isNull())
				return eResult.getAttrValue(ExportDataAction.ALLATORIxDEMO(""),null);
			
		}
		return null;
	}
}
