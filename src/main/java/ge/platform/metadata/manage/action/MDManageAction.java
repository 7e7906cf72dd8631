/*
 * Exposes exported methods that manage the shared metadata schema returned by MDUtil.getSchema.
 * They list entities and package trees as JSON, create, update and delete packages and entities,
 * clone an entity's JSON with fresh IDs, export the whole schema or selected packages as JSON, XML
 * or SQL, import database tables as entities, and build attribute relation trees. Each method that
 * changes the schema first checks PlatUtil.isPAdmin, then edits the schema's collections in place
 * and persists them through MDUtil.saveSchema, with entity files written through
 * MDUtil.saveEntFile. Most methods report back through XOSBResult, using bResult for success,
 * oResult for the payload and strError for failures.
 */
package ge.platform.metadata.manage.action;

import ge.platform.PlatUtil;
import ge.platform._old.user.ajaxmodel.GetPersonIDForRight;
import ge.platform.metadata.MDUtil;
import ge.platform.metadata.form.PrintUtil;
import ge.platform.sys.user.manage.action.ModuleDevAction;

import java.util.List;

import xos.ConvertUtil;
import xos.JsonUtil;
import xos.StringUtil;
import xos.Util;
import xos.ajax.ExportClass;
import xos.ajax.ExportMethod;
import xos.domain.Domain;
import xos.http.HttpContext;
import xos.json.JsonArray;
import xos.json.JsonValue;
import xos.lang.DateTime;
import xos.lang.StringCollection;
import xos.lang.XHashtable;
import xos.lang.XOSBResult;
import xos.metadata.schema.EntAttrInfo;
import xos.metadata.schema.EntAttrInfoColl;
import xos.metadata.schema.EntInfo;
import xos.metadata.schema.EntInfoColl;
import xos.metadata.schema.MetadataSchema;
import xos.metadata.schema.PackageInfo;
import xos.metadata.schema.PackageInfoColl;
import xos.metadata.schema.entity.form.FrmFunItem;
import xos.metadata.schema.entity.form.FrmFunItemColl;
import xos.metadata.schema.entity.form.info.InfoForm;
import xos.metadata.schema.entity.form.info.InfoFormColl;
import xos.metadata.schema.entity.form.list.ListForm;
import xos.metadata.schema.entity.permissions.RightItemColl;
import xos.sql.db.SqlDB;
import xos.sql.db.SqlDBSchema;
import xos.sql.db.SqlDBTable;

/**
 * Every exported method here declares RightStateRequirement.Guest. Any administrative restriction
 * therefore comes from the PlatUtil.isPAdmin checks inside the method bodies, and methods without
 * such a check answer any caller that reaches them.
 */
@ExportClass(moduleID="MDManageAction",copyrightState=ExportClass.CopyrightStateRequirement.None)
public class MDManageAction {
	/**
	 * siteFileBase is computed once per instance by passing a string constant to
	 * Domain.addSiteURLToFileName. buildNodes then reuses it for every entity node it emits.
	 */
	public MDManageAction() {
		this.siteFileBase = Domain.addSiteURLToFileName( PrintUtil.ALLATORIxDEMO("") );
		this.emptyStr = "";
	}
	
	/**
	 * Called by DeletePackage, SetEnt, DeleteEntByID and SetPackage, and only after their save
	 * succeeds. ImportDBTable saves without calling it.
	 */
	private void refreshUserCache() {
		PlatUtil.UserUtil().refreshCache();
	}
	
	/**
	 * Set once in the constructor and written into two attributes of each entity node that
	 * buildNodes creates.
	 */
	private final String siteFileBase;
	private final String emptyStr;
	
	/**
	 * Only admins get data. Every entity is flattened through entColjson, but paging, filtering
	 * and ordering are applied only when strUID is non-empty. With an empty or null strUID the
	 * full unpaged entity list comes back and the page arguments are ignored.
	 */
	@ExportMethod(rightState=ExportMethod.RightStateRequirement.Guest)
	public XOSBResult GetEntDataSet(
		int page_number
		,int page_size
		,String strOrderByFieldID
		,boolean bOrderByDirection
		,String strUID
		,String strEntName
	) {
		XOSBResult oBR = new XOSBResult();
		
		if(PlatUtil.isPAdmin()) {
			MetadataSchema oSchema = MDUtil.getSchema();
			EntInfoColl oEntColl = oSchema.getEntities();
			
			JsonValue oJV_Data = entColjson(oEntColl);
			
			// A true bOrderByDirection uses the field ID as the ordering clause unchanged. A false
			// one appends a constant suffix to it. A null field ID leaves the clause null, so
			// selectPage receives no ordering.
			String strOrderByClause = null;
			if(strOrderByFieldID != null) {
				if(bOrderByDirection) {
					strOrderByClause = strOrderByFieldID;
				} else {
					strOrderByClause = strOrderByFieldID + GetPersonIDForRight.ALLATORIxDEMO("");
				}
			}
			String strFC = null;
			// The filter always starts from strUID. When strEntName is also given, the name is
			// spliced in twice between constant fragments and the finished filter is printed to
			// standard output.
			if(strUID != null && strUID.length() > 0) {
				strFC = PrintUtil.ALLATORIxDEMO("") + strUID + GetPersonIDForRight.ALLATORIxDEMO("");
				if(strEntName != null && strEntName.length() > 0 ) {
					strFC = strFC + PrintUtil.ALLATORIxDEMO("");
					strFC = strFC + GetPersonIDForRight.ALLATORIxDEMO("") + strEntName + PrintUtil.ALLATORIxDEMO("");
					strFC = strFC + GetPersonIDForRight.ALLATORIxDEMO("") + strEntName + PrintUtil.ALLATORIxDEMO("");
					strFC = strFC + GetPersonIDForRight.ALLATORIxDEMO("");
					System.out.println(strFC);
				}
				
				// selectPage gets a constant first argument, then the filter, the ordering,
				// page_size and page_number in that order. Swapping size and number would silently
				// return the wrong page.
				if(oJV_Data != null) {
					oJV_Data = oJV_Data.selectPage(
							PrintUtil.ALLATORIxDEMO("")
							,strFC
							,strOrderByClause
							,page_size
							,page_number
							);
				}
			}
			
			oBR.bResult = true;
			oBR.oResult = oJV_Data;
			
		} else { //没有读取元数据权限
			oBR.strError = "";
		}
		
		return oBR;
	}
	
	/**
	 * Builds one JSON object per entity, holding fifteen attributes copied from the EntInfo
	 * getters, and appends each object by reference. A null collection yields a JsonValue with no
	 * items rather than null.
	 */
	private JsonValue entColjson(EntInfoColl oEntColl) {
		JsonValue oJV = new JsonValue();
		if(oEntColl != null) {
			for (int i=0; i<oEntColl.size(); i++) {
				EntInfo ei = oEntColl.get(i);
				
				JsonValue jv = new JsonValue();
				jv.setAttrValue(GetPersonIDForRight.ALLATORIxDEMO(""), ei.getPackageUID());
				jv.setAttrValue(PrintUtil.ALLATORIxDEMO(""), ei.getEntUID());
				jv.setAttrValue(GetPersonIDForRight.ALLATORIxDEMO(""), ei.getEntId());
				jv.setAttrValue(PrintUtil.ALLATORIxDEMO(""), ei.getEntName());
				jv.setAttrValue(GetPersonIDForRight.ALLATORIxDEMO(""), ei.getEntType());
				jv.setAttrValue(PrintUtil.ALLATORIxDEMO(""), ei.getEntCollName());
				jv.setAttrValue(GetPersonIDForRight.ALLATORIxDEMO(""), ei.getEditLevel());
				jv.setAttrValue(PrintUtil.ALLATORIxDEMO(""), ei.getEntDllName());
				jv.setAttrValue(GetPersonIDForRight.ALLATORIxDEMO(""), ei.getEntClassName());
				jv.setAttrValue(PrintUtil.ALLATORIxDEMO(""), ei.getRecTitleRule());
				jv.setAttrValue(GetPersonIDForRight.ALLATORIxDEMO(""), ei.getCreationTime());
				jv.setAttrValue(PrintUtil.ALLATORIxDEMO(""), ei.getCreationUserName());
				jv.setAttrValue(GetPersonIDForRight.ALLATORIxDEMO(""), ei.getLastWriteTime());
				jv.setAttrValue(PrintUtil.ALLATORIxDEMO(""), ei.getLastWriteUserName());
				jv.setAttrValue(GetPersonIDForRight.ALLATORIxDEMO(""), ei.getDesc());
				
				oJV.appendArrItemByRef(jv);
			}
		}
		
		return oJV;
	}
	
	/**
	 * Passes false for both flags, so only the first level of packages comes back, with child
	 * flags set but no nested packages or entities.
	 */
	@ExportMethod(rightState=ExportMethod.RightStateRequirement.Guest)
	public JsonArray GetPackageItems(String strNodeID) {
		return GetPackageItemsList(strNodeID,false,false);
	}
	
	/**
	 * Passes true for both flags, so the whole package tree below the node is built recursively
	 * and each package also lists its entities.
	 */
	@ExportMethod(rightState=ExportMethod.RightStateRequirement.Guest)
	public JsonArray GetPackageAndEntItems(String strNodeID) {
		return GetPackageItemsList(strNodeID,true,true);
	}
	
	/**
	 * Converts the package collection to JSON and narrows it with select. A strNodeID equal to a
	 * constant root marker builds from that whole selection. Any other ID builds from the children
	 * of the package with that UID. A null strNodeID, a null schema or a non-array selection
	 * returns an empty array.
	 */
	@ExportMethod(rightState=ExportMethod.RightStateRequirement.Guest)
	public JsonArray GetPackageItemsList(String strNodeID,boolean bIsLoadChild,boolean bIsLoadChildEnt) {
		JsonArray list = new JsonArray();
		JsonArray list_2 = new JsonArray();
		
		MetadataSchema oSchema = MDUtil.getSchema();
		if(oSchema != null) {
			PackageInfoColl oPIC =  oSchema.getPackages();
			JsonValue oJV =  JsonUtil.objToJsonValue(oPIC);
			oJV =  oJV.select(GetPersonIDForRight.ALLATORIxDEMO(""),null,"");
			if(oJV != null && oJV.isArray()) {
				JsonArray oJA =  oJV.getValToArray();
				if(strNodeID != null) {
					if(strNodeID.equals(PrintUtil.ALLATORIxDEMO(""))) {
						list = buildNodes(oJA,bIsLoadChild,bIsLoadChildEnt);
					} else {
						PackageInfo oPI =  oSchema.getPackageByUID(strNodeID);
						JsonArray oJA_Child =  JsonUtil.objToJsonValue(oPI.getChilds()).getValToArray();
						list = buildNodes(oJA_Child,bIsLoadChild,bIsLoadChildEnt);
					}
				}
			}
		}
		
		return list;
	}
	
	
	
	/**
	 * Rewrites each JSON node in place and returns the same array it was given. It copies the
	 * package UID and two other attributes under new keys, sets a fixed value, and marks nodes
	 * that have children. It may recurse into children and append entity nodes.
	 */
	private JsonArray buildNodes(JsonArray jArr,boolean bIsLoadChild,boolean bIsLoadChildEnt) {
		MetadataSchema oSchema = MDUtil.getSchema();
		
		for (int i=0; i<jArr.size(); i++) {
			JsonValue jv = jArr.get(i);
			if (null == jv)
				continue;
			
			// strPackageUID is read before any attribute is rewritten. It is used later to look
			// the package up again for its entities.
			String strPackageUID = jv.getAttrValue(GetPersonIDForRight.ALLATORIxDEMO("")).getValToString();
			jv.setAttrValue(PrintUtil.ALLATORIxDEMO(""), strPackageUID);
			jv.setAttrValue(GetPersonIDForRight.ALLATORIxDEMO(""), jv.getAttrValue(PrintUtil.ALLATORIxDEMO("")));
			jv.setAttrValue(GetPersonIDForRight.ALLATORIxDEMO(""), jv.getAttrValue(PrintUtil.ALLATORIxDEMO("")));
			
			jv.setAttrValue(GetPersonIDForRight.ALLATORIxDEMO(""), PrintUtil.ALLATORIxDEMO(""));
			
			JsonArray oJA_Child = new JsonArray();
			JsonValue oJV_Child = null;
			
			oJV_Child = jv.getAttrValue(GetPersonIDForRight.ALLATORIxDEMO(""),"");
			// Both child flags are set only when the child array exists and holds at least one
			// item. An empty child array leaves the node marked as a leaf.
			if(oJV_Child != null && oJV_Child.isArray() && oJV_Child.getValToArray().size()>0 ) {
				jv.setAttrValue(PrintUtil.ALLATORIxDEMO(""), true);
				jv.setAttrValue(GetPersonIDForRight.ALLATORIxDEMO(""), true);
				
				if(bIsLoadChild) {
					oJA_Child = oJV_Child.getValToArray();
					// Recursion happens before this node's entities are added. Deeper packages are
					// therefore fully rewritten before control returns to the loop.
					oJA_Child = buildNodes(oJA_Child,bIsLoadChild,bIsLoadChildEnt);
					jv.setAttrValue(PrintUtil.ALLATORIxDEMO(""), oJA_Child);
				}
			}
			
			// The package is fetched from the schema again by UID because the JSON node does not
			// carry EntInfo objects. If the lookup returns nothing, getEntities fails.
			if(bIsLoadChildEnt) {
				PackageInfo oPI = oSchema.getPackageByUID(strPackageUID);
				List<EntInfo> li = oPI.getEntities();
				
				// The entity flag is set only when the package has at least one entity.
				if(li.size()>0) {
					jv.setAttrValue(GetPersonIDForRight.ALLATORIxDEMO(""), true);
				}
				for (int k=0; k<li.size(); k++) {
					EntInfo ei = li.get(k);
					
					JsonValue jv_e = new JsonValue();
					// Each entity node carries the entity UID, the entity name under two keys, a
					// constant type value and siteFileBase under two keys. The trailing true is
					// passed on every write.
					jv_e.setAttrValue(PrintUtil.ALLATORIxDEMO(""), ei.getEntUID(),true);
					jv_e.setAttrValue(GetPersonIDForRight.ALLATORIxDEMO(""), ei.getEntName(),true);
					jv_e.setAttrValue(PrintUtil.ALLATORIxDEMO(""), ei.getEntName(),true);
										
					jv_e.setAttrValue(GetPersonIDForRight.ALLATORIxDEMO(""), PrintUtil.ALLATORIxDEMO(""),true);
					
					jv_e.setAttrValue(GetPersonIDForRight.ALLATORIxDEMO(""),siteFileBase,true);
					jv_e.setAttrValue(PrintUtil.ALLATORIxDEMO(""),siteFileBase,true);
					
					// When bIsLoadChild built the child packages, oJA_Child already holds them, so
					// entity nodes follow the subpackages in the same array. Otherwise it is a
					// fresh array holding only entities.
					oJA_Child.add(jv_e);
					
					// The array is written inside the loop, so a package without entities never
					// gets this attribute from here.
					jv.setAttrValue(GetPersonIDForRight.ALLATORIxDEMO(""), oJA_Child);
				}
			}
			
		}// for
		
		return jArr;
	}
	
	/**
	 * Passes true, false: the whole package tree is built, but no entity nodes are added.
	 */
	@ExportMethod(rightState=ExportMethod.RightStateRequirement.Guest)
	public JsonArray GetPackageAllItems(String strNodeID) {
		return GetPackageItemsList(strNodeID,true,false);
	}
	
	/**
	 * Returns the live PackageInfo from the schema, not a JSON copy. An unknown UID leaves bResult
	 * unset and oResult empty.
	 */
	@ExportMethod(rightState=ExportMethod.RightStateRequirement.Guest)
	public XOSBResult GetPackageByUID(String strUID) {
		XOSBResult oBR = new XOSBResult();
		
		if(PlatUtil.isPAdmin()) {
			PackageInfo oPackageInfo = null;
			MetadataSchema oSchema = MDUtil.getSchema();
			oPackageInfo = oSchema.getPackageByUID(strUID);
			if(oPackageInfo != null) {
				oBR.bResult = true;
				oBR.oResult = oPackageInfo;
			}
		} else { //没有读取元数据权限
			oBR.strError = "";
		}
		
		return oBR;
	}
	
	/**
	 * Deletes a package only if it has no child packages and no entities. The package is removed
	 * from its parent's child collection, or from the top level when strParentUID matches no
	 * package, and the schema is saved only if something was actually removed.
	 */
	@ExportMethod(rightState=ExportMethod.RightStateRequirement.Guest)
	public XOSBResult DeletePackage(String strParentUID,String strUID) {
		XOSBResult oBR = new XOSBResult();
		
		if(PlatUtil.isPAdmin()) {
			MetadataSchema oSchema = MDUtil.getSchema();
			PackageInfoColl oPackageInfoColl = oSchema.getPackages();
			
			// The parent lookup picks which collection removeByUID will search. Example: a nested
			// package passed with a wrong parent UID is looked for in the top level, nothing is
			// removed, and the error branch runs without a save.
			PackageInfo oPackageInfo = oSchema.getPackageByUID(strParentUID);
			if(oPackageInfo != null) {
				oPackageInfoColl = oPackageInfo.getChilds();
			}
			
			//如果分组的子分组或实体不空，则不允许删除
			oPackageInfo = oSchema.getPackageByUID(strUID);
			// The emptiness checks run only when the package exists. Each check returns early with
			// an error before anything is removed, so a refused delete changes nothing.
			if(oPackageInfo != null) {
				List<EntInfo> li = oPackageInfo.getEntities();
				int iSize_Child = oPackageInfo.getChilds().size();
				if(iSize_Child > 0) {
					oBR.strError = "";
					return oBR;
				}
				int iSize_Ent = li.size();
				if(iSize_Ent > 0) {
					oBR.strError = "";
					return oBR;
				}
			}
			
			oPackageInfo  = oPackageInfoColl.removeByUID(strUID);
			
			if(oPackageInfo != null) {
				// bResult mirrors saveSchema. The cache refresh below depends on it.
				oBR.bResult = MDUtil.saveSchema(oSchema,false,false);
			}
			
			if (oBR.bResult)
				this.refreshUserCache();
			else
				oBR.strError = "";
			
		} else {
			oBR.strError = "";
		}
		
		return oBR;
	}

	@ExportMethod(rightState=ExportMethod.RightStateRequirement.Guest)
	public XOSBResult SetEnt(String strVal, String strState) {
		XOSBResult oBR = new XOSBResult();

		if (PlatUtil.isPAdmin()) {
			MetadataSchema oSchema = MDUtil.getSchema();
			EntInfo oEntityInfo = null;
			
			EntInfoColl oEntInfoColl =  oSchema.getEntities();
			
			String strNow = ConvertUtil.dateTimeToString(DateTime.now());
			
			EntInfo oNewEI =  (EntInfo)JsonUtil.jsonToObject(strVal,EntInfo.class);
			
			// Validation runs on the parsed entity before any UID is assigned. For a new entity,
			// the ID clash check therefore compares against whatever UID came in the JSON.
			oBR = this.checkEntity(oNewEI);
			if(oBR.bResult) {
				oNewEI.setLastWriteTime(strNow);
				
				String strEntFileName = "";
				
				// Prefab buttons are removed before the entity is stored or written to its file,
				// so persisted toolbars keep only the non-prefab IDs.
				this.removePrefabButtons(oNewEI);
				
				// The add branch is taken when strState equals either of two constants. It always
				// generates a fresh UID, discarding any UID the JSON carried.
				if (strState != null && strState.equals(GetPersonIDForRight.ALLATORIxDEMO(""))
						|| strState.equals(PrintUtil.ALLATORIxDEMO(""))) {
					oNewEI.setEntUID(Util.newGuid16StrID());
					oNewEI.setCreationTime(strNow);
					oEntInfoColl.add(oNewEI);
					strEntFileName = "";
				} else if (strState.equals(GetPersonIDForRight.ALLATORIxDEMO(""))) {
					String entUID = oNewEI.getEntUID();
					oEntityInfo = oEntInfoColl.getByUID(entUID);
					strEntFileName = oEntityInfo.getEntId();
					oEntInfoColl.removeByUID(entUID);
					oEntInfoColl.add(oNewEI);
				}
				
				// The reported success comes from saveEntFile alone. saveSchema runs afterwards
				// whatever that result is, and its own return value is not examined.
				oBR.bResult = MDUtil.saveEntFile(strEntFileName, oNewEI);
				
				MDUtil.saveSchema(oSchema,false,false);
				
				if (oBR.bResult) {
					oBR.oResult = oNewEI;
					this.refreshUserCache();
				}
			}
		} else {
			oBR.strError = "";
		}
		
		return oBR;
	}
	
	@ExportMethod(rightState=ExportMethod.RightStateRequirement.Guest)
	public XOSBResult DeleteEntByID(String strUID) {
		XOSBResult oBR = new XOSBResult();
		
		if(PlatUtil.isPAdmin()) {
			MetadataSchema oSchema = MDUtil.getSchema();
			EntInfo oEI = oSchema.getEntities().removeByUID(strUID);
			if(oEI != null) {
				oBR.bResult = MDUtil.saveSchema(oSchema,false,false);
				// The file deletion runs even when saveSchema reports failure. Only the cache
				// refresh depends on the save result.
				MDUtil.delEntFile(oEI.getEntId());
				if(oBR.bResult) {
					this.refreshUserCache();
				}
			}
		} else {
			oBR.strError = "";
		}
		
		return oBR;
	}
	
	/**
	 * 检查实体ID是否与其他实体重复，属性ID是否重复或是数据库关键字
	 */
	private XOSBResult checkEntity(EntInfo oEnt) {
		// Collects every problem into one error text instead of stopping at the first. ret.bResult
		// is true only when no check failed.
		XOSBResult ret = new XOSBResult();
		StringBuilder sError = new StringBuilder();
		boolean bAllSuccess = true;
		
		if (null==oEnt) {
			ret.strError = "";
			return ret;
		}
		
		String entId = oEnt.getEntId();
		String entUID = oEnt.getEntUID();
		
		MetadataSchema oSchema = MDUtil.getSchema();
		// The ID clash is judged by UID. Example: editing entity u1 whose ID is Order finds u1
		// itself and passes. Any other entity that already uses the ID Order fails, because the
		// UIDs differ.
		EntInfo oEI_old = oSchema.getEntities().getById(entId);
		if (oEI_old != null) {
			String entUID_old = oEI_old.getEntUID(); 
			if (!entUID_old.equals(entUID)) {
				bAllSuccess = false;
				sError.append(PrintUtil.ALLATORIxDEMO(""));
			}
		}
	
		EntAttrInfoColl attrs = oEnt.getAttrs();
		// With no attributes the method returns early with only the entity ID result. The keyword
		// tables are then never built.
		if (null == attrs || attrs.size() <= 0) {
			ret.bResult = bAllSuccess;
			if (!bAllSuccess)
				ret.strError = sError.toString();
			return ret;
		}
		
		// All three keyword tables are rebuilt on each call.
		XHashtable hashMySQL = getKeywordStrColl_MySQL();
		XHashtable hashORCL = getKeywordStrColl_ORCL();
		XHashtable hashSqlServer = getKeywordStrColl_SqlServer();
		
		StringCollection collAttruid = new StringCollection(); 
		
		for (int i=0; i<attrs.size(); i++) {
			EntAttrInfo attr = attrs.get(i);
			
			if (null == attr)
				continue;
			
			String strAttrID = attr.getAttrId();
			// The raw attribute ID is used here without trimming or a change of case. Example:
			// Name and name do not count as duplicates here, but the keyword lookups below ignore
			// case.
			String strAttrID_trim_lower = strAttrID;
			
			//重复的属性ID
			if (!StringUtil.isEmpty(strAttrID_trim_lower) && collAttruid.contains(strAttrID_trim_lower)) {
				bAllSuccess = false;
				sError.append(StringUtil.format(GetPersonIDForRight.ALLATORIxDEMO(""), strAttrID));
			}
			// Every ID is recorded, empty ones included, so later attributes are checked against
			// all earlier ones.
			collAttruid.add(strAttrID_trim_lower);
			
			boolean hasKeyword = false;
			String inMysql = "";
			String inOracle = "";
			String inSqlserver = "";
			// The three dialect tables are checked independently. A single attribute can be
			// flagged for any combination of them.
			if (hashMySQL.containsKeyNoCase(strAttrID_trim_lower)) {
				hasKeyword = true;
				inMysql = PrintUtil.ALLATORIxDEMO("");
			}
			if (hashORCL.containsKeyNoCase(strAttrID_trim_lower)) {
				hasKeyword = true;
				inOracle = GetPersonIDForRight.ALLATORIxDEMO("");
			}
			if (hashSqlServer.containsKeyNoCase(strAttrID_trim_lower)) {
				hasKeyword = true;
				inSqlserver = PrintUtil.ALLATORIxDEMO("");
			}
			
			if (!hasKeyword)
				continue;
			
			bAllSuccess = false;
			// One message per offending attribute. It names the attribute and passes a marker for
			// each dialect that matched, with an empty marker for each dialect that did not.
			sError.append(StringUtil.format(GetPersonIDForRight.ALLATORIxDEMO(""),
					strAttrID, inMysql, inOracle, inSqlserver
					));
		}
		
		if (bAllSuccess) {
			ret.bResult = true;
		} else {
			ret.bResult = false;
			ret.strError = sError.toString();
		}
		return ret;
	}
	
	@ExportMethod(rightState=ExportMethod.RightStateRequirement.Guest)
	public XOSBResult GetEntArrByPackageUID(String strPackageUID) {
		XOSBResult oBR = new XOSBResult();
		
		MetadataSchema oSchema = MDUtil.getSchema();
		
		JsonValue oJV = JsonUtil.objToJsonValue(oSchema.getEntities());
		if(oJV != null) {
			oJV = oJV.select(GetPersonIDForRight.ALLATORIxDEMO(""),null,PrintUtil.ALLATORIxDEMO(""));
		}
		
		oBR.bResult = true;
		oBR.oResult = oJV;
		
		return oBR;
	}
	
	
	@ExportMethod(rightState=ExportMethod.RightStateRequirement.Guest)
	public XOSBResult GetEntByUID(String strUID) {
		XOSBResult oBR = new XOSBResult();
		
		if(PlatUtil.isPAdmin()) {
			MetadataSchema oSchema = MDUtil.getSchema();
			
			EntInfo oEI = oSchema.getEntByUID(strUID);
			
			if(oEI != null) {
				JsonValue oJV = JsonUtil.objToJsonValue(oEI);
				if(oJV == null) {
					oBR = null;
				} else {
					oBR.bResult = true;
					oBR.oResult = oJV;
				}
			}
		} else { //没有读取元数据权限
			oBR.strError = "";
		}
		
		return oBR;
	}
	
	/**
	 * 返回实体的 json，其中各子项的 ID 换成新生成的 ID，引用旧 ID 的地方换成对应的新 ID
	 */
	@ExportMethod(rightState=ExportMethod.RightStateRequirement.Guest)
	public XOSBResult GetEntCloneByUID(String strUID) {
		// Produces a JSON copy for admins and persists nothing. Three arrays are read from the
		// entity JSON, each null when absent. The first array's rows get fresh IDs through
		// recordGuids, and the old-to-new pairs go into hash. Nested rows in the second and third
		// arrays are then given new IDs by assignGuids, which also rewrites their references
		// through that hash.
		XOSBResult oBR = new XOSBResult();
		
		if(PlatUtil.isPAdmin()) {
			EntInfo oEI = MDUtil.getSchema().getEntByUID(strUID);
			if(oEI != null) {
				JsonValue oJV = JsonUtil.objToJsonValue(oEI);
				if(oJV != null) {
					XHashtable hash = new XHashtable();
					JsonValue oJV_Src = oJV.getAttrValue(PrintUtil.ALLATORIxDEMO(""), null);
					JsonValue oJV_Group = oJV.getAttrValue(GetPersonIDForRight.ALLATORIxDEMO(""), null);
					JsonValue oJV_Ref = oJV.getAttrValue(PrintUtil.ALLATORIxDEMO(""), null);
					
					if(oJV_Src != null && oJV_Src.isArray()) {
						JsonArray oJA = oJV_Src.getValToArray();
						// This must run before any assignGuids call, because references can only
						// be rewritten for IDs already recorded in hash. Example: a first-array
						// row with ID A1 gets a new ID X9, so a later nested row that refers to A1
						// is rewritten to X9.
						recordGuids(oJA, GetPersonIDForRight.ALLATORIxDEMO(""), hash);
					}
					
					if(oJV_Group != null && oJV_Group.isArray()) {
						JsonArray oJA = oJV_Group.getValToArray();
						for (int i=0; i<oJA.size(); i++) {
							// For each group, one sub-array's items have their nested arrays
							// renumbered through assignGuidsNested. A second sub-array's items
							// hold arrays renumbered under another key. Missing sub-arrays default
							// to empty arrays.
							JsonValue jv = oJA.get(i).getAttrValue(PrintUtil.ALLATORIxDEMO(""), new JsonArray());
							if(jv != null && jv.isArray()) {
								JsonArray jArr = jv.getValToArray();
								assignGuidsNested(jArr, GetPersonIDForRight.ALLATORIxDEMO(""), hash);
							}
							
							JsonValue jv2 = oJA.get(i).getAttrValue(PrintUtil.ALLATORIxDEMO(""), new JsonArray());
							if(jv2.isArray()) {
								JsonArray jArr2 = jv2.getValToArray();
								for (int k=0; k<jArr2.size(); k++) {
									JsonValue jv3 = jArr2.get(k).getAttrValue(GetPersonIDForRight.ALLATORIxDEMO(""), new JsonArray());
									if(jv3 != null && jv3.isArray()) {
										JsonArray jArr3 = jv3.getValToArray();
										assignGuidsNested(jArr3, PrintUtil.ALLATORIxDEMO(""), hash);
									}
								}
							}
						}
					}
					
					if(oJV_Ref != null && oJV_Ref.isArray()) {
						JsonArray oJA = oJV_Ref.getValToArray();
						for (int i=0; i<oJA.size(); i++) {
							JsonValue jv = oJA.get(i).getAttrValue(GetPersonIDForRight.ALLATORIxDEMO(""), new JsonArray());
							if(jv != null && jv.isArray()) {
								// Third-array items have their nested rows renumbered directly
								// with assignGuids, under a constant key.
								assignGuids(jv.getValToArray(), PrintUtil.ALLATORIxDEMO(""), hash);
							}
						}
					}
					
					oBR.bResult = true;
					oBR.oResult = oJV;
				} else {
					oBR = null;
				}
			}
		} else {
			oBR.strError = "";
		}
		
		return oBR;
	}
	
	@ExportMethod(rightState=ExportMethod.RightStateRequirement.Guest)
	public XOSBResult GetEntAttrArrByEntID(String strEntID) {
		XOSBResult oBR = new XOSBResult();
		
		MetadataSchema oSchema = MDUtil.getSchema();
		
		EntInfo oEI = oSchema.getEntById(strEntID);
		EntAttrInfoColl oAIC = null;
		if(oEI != null) {
			oAIC = oEI.getAttrs();
		}
		
		oBR.bResult = true;
		oBR.oResult = oAIC;
		
		return oBR;
	}
	
	
	
	@ExportMethod(rightState=ExportMethod.RightStateRequirement.Guest)
	public XOSBResult GetEntAttrArrByEntUID(String strEntUID) {
		// A null or blank UID leaves bResult unset and skips the lookup. Otherwise the result
		// matches GetEntAttrArrByEntID, including a null oResult for an unknown UID.
		XOSBResult oBR = new XOSBResult();
		
		MetadataSchema oSchema = MDUtil.getSchema();

		if(strEntUID != null && strEntUID.trim().length() > 0 ) {
			EntInfo oEI = oSchema.getEntByUID(strEntUID);
			EntAttrInfoColl oAIC = null;
			if(oEI != null) {
				oAIC = oEI.getAttrs();
			}

			oBR.bResult = true;
			oBR.oResult = oAIC;
		}
		
		return oBR;
	}

	
	@ExportMethod(rightState=ExportMethod.RightStateRequirement.Guest)
	public XOSBResult SetPackage(String strOldID, String strParentID, String strVal, String strState) {
		XOSBResult oBR = new XOSBResult();	
		
		if(PlatUtil.isPAdmin()) {
			MetadataSchema oSchema = MDUtil.getSchema();
			PackageInfo oPackageInfo = null;
			
			PackageInfoColl oPackageInfoColl =  oSchema.getPackages();
			
			String strNow = ConvertUtil.dateTimeToString(DateTime.now());
			PackageInfo oNewOPackageInfo =  (PackageInfo)JsonUtil.jsonToObject(strVal, PackageInfo.class);
			
			if(strParentID != null && strParentID.trim().length() > 0) {
				PackageInfo oParentPackageInfo = oSchema.getPackageByUID(strParentID);
				if(oParentPackageInfo != null) {
					oPackageInfoColl = oParentPackageInfo.getChilds();
				}
			}
			
			String strPackageID =  oNewOPackageInfo.getPackageId();
			// The ID clash check searches the whole schema through getPackageById, not only the
			// target collection. Reusing an ID is rejected unless it belongs to the same UID.
			PackageInfo oPackageInfo_2 = oSchema.getPackageById(strPackageID);
			if( oPackageInfo_2 != null && !oPackageInfo_2.getPackageUID().equals(oNewOPackageInfo.getPackageUID()) ) {
				oBR.bResult = false;
				oBR.strError = "";
			} else {
				// The add branch stores the parsed object itself, with both timestamps set to the
				// same instant.
				if(strState != null && strState.equals(GetPersonIDForRight.ALLATORIxDEMO(""))) {
					oNewOPackageInfo.setCreationTime(strNow);
					oNewOPackageInfo.setLastWriteTime(strNow);
					oPackageInfoColl.add(oNewOPackageInfo);
				} else {
					// Editing copies five fields and the write time onto the stored package in
					// place. Its children, entities and position are kept, which replacing the
					// object would lose.
					if(strState.equals(PrintUtil.ALLATORIxDEMO(""))) {
						oPackageInfo = oSchema.getPackageByUID(oNewOPackageInfo.getPackageUID());
						oPackageInfo.setPackageName(oNewOPackageInfo.getPackageName());
						oPackageInfo.setPackageId(oNewOPackageInfo.getPackageId());
						oPackageInfo.setPackageCode(oNewOPackageInfo.getPackageCode());
						oPackageInfo.setPackageNotes(oNewOPackageInfo.getPackageNotes());
						oPackageInfo.setDesc(oNewOPackageInfo.getDesc());

						oPackageInfo.setLastWriteTime(strNow);
					}
					// From here on the response describes the stored package. For a state matching
					// neither constant, this becomes null.
					oNewOPackageInfo = oPackageInfo;
				}
				
				oBR.bResult = MDUtil.saveSchema(oSchema,false,false);
				if(oBR.bResult) {
					// The reported parent is strParentID after an add and strOldID otherwise.
					String strParentID_new = strState.equals(GetPersonIDForRight.ALLATORIxDEMO("")) ? strParentID : strOldID;
					
					JsonValue oJV = new JsonValue();
					oJV.setAttrValue(PrintUtil.ALLATORIxDEMO(""), oNewOPackageInfo.getPackageUID());
					oJV.setAttrValue(GetPersonIDForRight.ALLATORIxDEMO(""), oNewOPackageInfo.getPackageName());
					oJV.setAttrValue(PrintUtil.ALLATORIxDEMO(""), strParentID_new);
					
					oJV.setAttrValue(GetPersonIDForRight.ALLATORIxDEMO(""), PrintUtil.ALLATORIxDEMO(""));
					
					oBR.oResult = oJV;
					
					this.refreshUserCache();
				}
			}
		} else {
			oBR.strError = "";
		}
		
		return oBR;
	}
	
	@ExportMethod(rightState=ExportMethod.RightStateRequirement.Guest)
	public XOSBResult GetDataPackage() {
		XOSBResult oBR = new XOSBResult();
		
		if(PlatUtil.isPAdmin()) {
			MetadataSchema oSchema = MDUtil.getSchema();
			JsonValue oJV = new JsonValue();
			JsonValue oJV_Row = new JsonValue();
			if(oSchema != null) {
				PackageInfoColl oPackageInfoColl = oSchema.getPackages();
				for (int i=0; i<oPackageInfoColl.size(); i++) {
					PackageInfo oPackageInfo = oPackageInfoColl.get(i);
					if(oPackageInfo != null) {
						String strPackageName = oPackageInfo.getPackageName();
						String strPackageUID = oPackageInfo.getPackageUID();
						oJV_Row.setAttrValue(PrintUtil.ALLATORIxDEMO(""), strPackageUID);
						oJV_Row.setAttrValue(GetPersonIDForRight.ALLATORIxDEMO(""), strPackageName);
						oJV_Row.setAttrValue(PrintUtil.ALLATORIxDEMO(""), strPackageName);
						oJV.appendArrItem(oJV_Row);
					}
				}
				
				oBR.bResult = true;
				oBR.oResult = oJV.toJSONString();
				return oBR;
			}
		} else {
			oBR.strError = "";
		}
		
		return oBR;
	}
	
	/**
	 * Recursively copies the package tree into coll_des, keeping a package if its UID is in
	 * hashPackageUID or any descendant is kept. It returns whether anything at this level was
	 * kept. Example: tree A, B, C nested in that order with only B selected. C is dropped, B is
	 * kept with clones of its entities, and A is kept as an empty container without its entities.
	 */
	private boolean copyPackages(PackageInfoColl coll_src, MetadataSchema mds_des, PackageInfoColl coll_des, XHashtable hashPackageUID) {
		boolean bReturn = false;
		
		PackageInfo pi_des = null;
		
		for (int i=0; i<coll_src.size(); i++) {
			boolean bAdd = false;
			boolean bHasSelf = false;
			boolean bHasChildren = false;

			PackageInfo pi_src = coll_src.get(i);
			// A fresh PackageInfo gets only the scalar fields. Child packages come from the
			// recursion below, and entities are never attached to the copy.
			pi_des = new PackageInfo();
			{
				pi_des.setPackageUID(pi_src.getPackageUID());
				pi_des.setPackageId(pi_src.getPackageId());
				pi_des.setPackageName(pi_src.getPackageName());
				pi_des.setPackageCode(pi_src.getPackageCode());
				pi_des.setPackageNotes(pi_src.getPackageNotes());
				pi_des.setCreationTime(pi_src.getCreationTime());
				pi_des.setCreationUserId(pi_src.getCreationUserId());
				pi_des.setCreationUserName(pi_src.getCreationUserName());
				pi_des.setLastWriteTime(pi_src.getLastWriteTime());
				pi_des.setLastWriteUserId(pi_src.getLastWriteUserId());
				pi_des.setLastWriteUserName(pi_src.getLastWriteUserName());
				pi_des.setDesc(pi_src.getDesc());
			}
			
			String strPackageUID = pi_src.getPackageUID();
			boolean bAutoAdd = false;
			if(hashPackageUID.containsKey(strPackageUID)) {
				bAutoAdd = true;
				bHasSelf = true;
			}
			
			{
				PackageInfoColl coll_des_children = pi_des.getChilds();
				// Children are processed first. A package that is not selected can then still be
				// kept because of a selected descendant.
				boolean bHasChildren_2 = copyPackages(pi_src.getChilds(),mds_des,coll_des_children,hashPackageUID);
				
				if(bHasChildren_2) {
					bHasChildren = bHasChildren_2;
				}
			}
			
			// Only selected packages contribute entities. The clones go into the destination
			// schema's flat entity list, not into the copied package.
			if(bAutoAdd) {
				List<EntInfo> li = pi_src.getEntities();
				for (int k=0; k<li.size(); k++) {
					EntInfo ei_self = li.get(k);
					
					EntInfo ei_des = ei_self.clone();
					
					mds_des.getEntities().add(ei_des);
				}
			}
			
			bAdd = bHasSelf || bHasChildren;
			
			if(bAdd) {
				bReturn = true;
				coll_des.add(pi_des);
			}
		}
		
		return bReturn;
	}
	
	
	/**
	 * With a non-empty selection this returns a new schema that holds only the selected packages,
	 * their ancestors and the selected packages' entity clones. With an empty selection it returns
	 * the live shared schema itself, so callers must not modify the result.
	 */
	private MetadataSchema buildSubSchema(String strPackageUIDArr) {
		MetadataSchema oSchema_r = null;
		MetadataSchema oSchema = MDUtil.getSchema();
		
		// Semicolons become '|' before the string is handed to ConvertUtil.toHashtable. A null
		// argument is passed through unchanged.
		strPackageUIDArr = strPackageUIDArr == null ? strPackageUIDArr : strPackageUIDArr.replace(';', '|');
		
		XHashtable hashPackageUID = ConvertUtil.toHashtable(strPackageUIDArr);
		if (hashPackageUID.size() > 0) {
			oSchema_r = new MetadataSchema();
			copyPackages(oSchema.getPackages(),oSchema_r,oSchema_r.getPackages(),hashPackageUID);
		} else {
			oSchema_r = oSchema;
		}
		
		return oSchema_r;
	}
	
	/**
	 * json 格式元数据
	 */
	@ExportMethod(rightState=ExportMethod.RightStateRequirement.Guest)
	public XOSBResult DownloadMDJSON(String strPackageUIDArr) {
		// Builds the sub-schema and writes its JSON text directly to the HTTP response as bytes.
		// The returned XOSBResult carries only the success flag, and the file content itself goes
		// through HttpContext.
		XOSBResult oBR = new XOSBResult();
		
		if(PlatUtil.isPAdmin()) {
			MetadataSchema oSchema_r = buildSubSchema(strPackageUIDArr);
			
			if (null != oSchema_r) {
				String res = oSchema_r.toJSONString(false,0);
				
				byte[] oBytes = ConvertUtil.stringToBytes(res,GetPersonIDForRight.ALLATORIxDEMO(""));
				HttpContext oHC = HttpContext.getHttpContext();
				oHC.setResponseContentType(PrintUtil.ALLATORIxDEMO(""));
				oHC.setResponseHeader(GetPersonIDForRight.ALLATORIxDEMO(""), PrintUtil.ALLATORIxDEMO(""));
				// The length header is the count of encoded bytes, not of characters. The two
				// differ for non-ASCII text.
				oHC.setResponseHeader(GetPersonIDForRight.ALLATORIxDEMO(""), ConvertUtil.toString(oBytes.length));
				oHC.write(oBytes);
				
				oBR.bResult = true;
			} else {
				oBR.strError = "";
			}
		} else {
			oBR.strError = "";
		}
		
		return oBR;
	}
	
	/**
	 * XML  格式元数据
	 */
	@ExportMethod(rightState=ExportMethod.RightStateRequirement.Guest)
	public XOSBResult DownloadMDXML(String strPackageUIDArr) {
		// Follows the same response steps as DownloadMDJSON, with the XML serialisation of the
		// sub-schema and its own constant content type, headers and encoding.
		XOSBResult oBR = new XOSBResult();
		
		if(PlatUtil.isPAdmin()) {
			MetadataSchema oSchema_r = buildSubSchema(strPackageUIDArr);
			
			if (null != oSchema_r) {
				String res = oSchema_r.toXMLString(false);
				
				byte[] oBytes = ConvertUtil.stringToBytes(res,PrintUtil.ALLATORIxDEMO(""));
				HttpContext oHC = HttpContext.getHttpContext();
				oHC.setResponseContentType(GetPersonIDForRight.ALLATORIxDEMO(""));
				oHC.setResponseHeader(PrintUtil.ALLATORIxDEMO(""), GetPersonIDForRight.ALLATORIxDEMO(""));
				oHC.setResponseHeader(PrintUtil.ALLATORIxDEMO(""), ConvertUtil.toString(oBytes.length));
				oHC.write(oBytes);
				
				oBR.bResult = true;
			} else {
				oBR.strError = "";
			}
		} else {
			oBR.strError = "";
		}
		
		return oBR;
	}
	
	
	/**
	 * SQL 建表语句
	 */
	@ExportMethod(rightState=ExportMethod.RightStateRequirement.Guest)
	public XOSBResult DownloadMDSQL(String strPackageUIDArr) {
		// Converts the sub-schema to a database schema and asks the current database access object
		// for create statements. The statements are written to the response the same way as the
		// other downloads.
		XOSBResult oBR = new XOSBResult();
		
		if(PlatUtil.isPAdmin()) {
			MetadataSchema oSchema_r = buildSubSchema(strPackageUIDArr);
		
			if (null != oSchema_r) {
				SqlDB db = MDUtil.getDBAccess();
				
				SqlDBSchema oSchema_b = oSchema_r.toDBSchema();
				String res = db.buildCreateSQL(oSchema_b, true);
				
				byte[] oBytes = ConvertUtil.stringToBytes(res,PrintUtil.ALLATORIxDEMO(""));
				HttpContext oHC = HttpContext.getHttpContext();
				oHC.setResponseContentType(GetPersonIDForRight.ALLATORIxDEMO(""));
				oHC.setResponseHeader(PrintUtil.ALLATORIxDEMO(""), GetPersonIDForRight.ALLATORIxDEMO(""));
				oHC.setResponseHeader(PrintUtil.ALLATORIxDEMO(""), ConvertUtil.toString(oBytes.length));
				oHC.write(oBytes);
				
				oBR.bResult = true;
			} else {
				oBR.strError = "";
			}
		} else {
			oBR.strError = "";
		}
		
		return oBR;
	}
	@ExportMethod(rightState=ExportMethod.RightStateRequirement.Guest)
	public XOSBResult DownloadMDUpdateSQL(String strPackageUIDArr) {
		XOSBResult oBR = new XOSBResult();
		
		if(PlatUtil.isPAdmin()) {
			MetadataSchema oSchema_r = buildSubSchema(strPackageUIDArr);
		
			if (null != oSchema_r) {
				SqlDB db = MDUtil.getDBAccess();
				
				SqlDBSchema oSchema_b = oSchema_r.toDBSchema();
				
				String res = db.buildSyncSQL(oSchema_b, true);
				byte[] oBytes = ConvertUtil.stringToBytes(res, GetPersonIDForRight.ALLATORIxDEMO(""));
				
				HttpContext oHC = HttpContext.getHttpContext();
				oHC.setResponseContentType(PrintUtil.ALLATORIxDEMO(""));
		        String strFileName = PrintUtil.ALLATORIxDEMO("");
		        strFileName = strFileName + ConvertUtil.dateTimeToNoSplitString(DateTime.now());
		        strFileName = strFileName + GetPersonIDForRight.ALLATORIxDEMO("");
		        
				oHC.setResponseHeader(GetPersonIDForRight.ALLATORIxDEMO(""), strFileName);
				oHC.setResponseHeader(PrintUtil.ALLATORIxDEMO(""), ConvertUtil.toString(oBytes.length));
				oHC.write(oBytes);
				
				oBR.bResult = true;
			} else {
				oBR.strError = "";
			}
		} else {
			oBR.strError = "";
		}
		
		return oBR;
	}
	
	/**
	 * Depth-first walk in which each package's UID is added before its descendants and null
	 * entries are skipped. Example: A containing B (which contains C) and D yields A, B, C, D.
	 */
	private StringCollection collectChildUIDs(PackageInfoColl coll_src, StringCollection list) {
		for (int i=0; i<coll_src.size(); i++) {
			PackageInfo pi_src = coll_src.get(i);
			if(pi_src == null) {
				continue;
			}
			
			list.add(pi_src.getPackageUID());
			
			if(pi_src.getChilds() != null && pi_src.getChilds().size() > 0) {
				list = collectChildUIDs(pi_src.getChilds(),list);
			}
		}
		return list;
	}
	
	/**
	 * A constant marker selects every package in the schema. Any other UID selects that package
	 * alone, or with all its descendants when bPrintChild is true. A null UID gives an empty list.
	 */
	private StringCollection collectPackageUIDs(String strPackageUID, boolean bPrintChild) {
		StringCollection list = new StringCollection();
		MetadataSchema oSchema = MDUtil.getSchema();
		if(strPackageUID != null) {
			if(strPackageUID.equals(PrintUtil.ALLATORIxDEMO(""))) {
				list = collectChildUIDs(oSchema.getPackages(),list);
			} else {
				list.add(strPackageUID);
				if(bPrintChild) {
					PackageInfo oPI = oSchema.getPackageByUID(strPackageUID);
					list = collectChildUIDs(oPI.getChilds(),list);
				}
			}
		}
		return list;
	}
	
	
	@ExportMethod(rightState=ExportMethod.RightStateRequirement.Guest)
	public String Print(String strPackageUID, boolean bPrintChild, String strPrintType) {
		String strRet = null;
		StringCollection list = collectPackageUIDs(strPackageUID,bPrintChild);
		
		if(strPrintType != null && strPrintType.trim().length() > 0) {
			if(strPrintType.equals(PrintUtil.ALLATORIxDEMO(""))) {
				strRet = MDPrint1.GetPrintHtml(list);
			}
			if(strPrintType.equals(GetPersonIDForRight.ALLATORIxDEMO(""))) {
				strRet = MDPrint2.GetPrintHtml(list);
			}
		}
		
		return strRet;
	}

	@ExportMethod(rightState=ExportMethod.RightStateRequirement.Guest)
	public String GetEntUIDByID(String strID) {
		String uid = "";
		MetadataSchema ds = MDUtil.getSchema();
		EntInfo ei = ds.getEntById(strID);
		if (null!=ei) {
			uid = ei.getEntUID();
		} else
			System.out.println(GetPersonIDForRight.ALLATORIxDEMO(""));
		return uid;
	}

	/**
	 * 将指定数据库的指定表的结构增加到元数据中。
	 */	
	@ExportMethod(rightState=ExportMethod.RightStateRequirement.Guest)
	public XOSBResult ImportDBTable(String strPackageUID, String strEntIdFix, String strIds) {
		// Checks the package and the parsed table list first. Then a first pass rejects the whole
		// import if any prefixed entity ID already exists. A second pass imports each table found
		// in the database and saves each entity file, and the schema is saved once at the end.
		XOSBResult oBR = new XOSBResult();
		
		if(PlatUtil.isPAdmin()) {
			MetadataSchema oSchema = MDUtil.getSchema();
			
			if (null == oSchema)
				oBR.strError = "";
			else if (null == oSchema.getPackageByUID(strPackageUID))
				oBR.strError = "";
			else {
				StringCollection colls = ConvertUtil.toStringColl(strIds, GetPersonIDForRight.ALLATORIxDEMO(""));
				if (colls.size() <= 0)
					oBR.strError = "";
				else {
					boolean bAllNew = true;
					
					SqlDB db = MDUtil.getDBAccess();
					SqlDBSchema dbSchema = db.getDBSchema();
					
					// The clash check uses strEntIdFix plus the table name. Example: prefix x and
					// table t1 check for entity xt1. Every clash adds a message, separated by a
					// constant after the first.
					for (int i=0;i<colls.size();i++) {
						String n = colls.get(i);
						n = strEntIdFix + n;
						EntInfo oEI = oSchema.getEntById(n);
						if (null != oEI) {
							bAllNew = false;
							if (oBR.strError.length() > 0)
								oBR.strError += PrintUtil.ALLATORIxDEMO("");
							oBR.strError += GetPersonIDForRight.ALLATORIxDEMO("") + n + PrintUtil.ALLATORIxDEMO("");
						}
					}
					// Returning here before the second pass means one clash blocks all tables, so
					// nothing is partly imported.
					if (!bAllNew) {
						return oBR;
					}
					
					for (int i=0;i<colls.size();i++) {
						String tableName = colls.get(i);
						// The database lookup uses the raw table name without the prefix. Tables
						// it cannot find are skipped without an error, and bResult is still set
						// true below.
						SqlDBTable table = dbSchema.getTable(tableName);
						if (null != table) {
							EntInfo oEI = oSchema.importEntInfo(strPackageUID, strEntIdFix, table);
							if (null != oEI)
								MDUtil.saveEntFile(oEI.getEntId(), oEI);
						}
					}
					
					MDUtil.saveSchema(oSchema,false,false);
					
					oBR.bResult = true;
				}
			}
			
		} else {
			oBR.strError = "";
		}
		
		return oBR;
	}
	
	@ExportMethod(rightState=ExportMethod.RightStateRequirement.Guest)
	public XOSBResult CreateDB(String strPackageUIDArr) {
		XOSBResult oBR = new XOSBResult();
		
		if(PlatUtil.isPAdmin()) {
			// Any exception from MDUtil.createDB is turned into a false result with an error, not
			// passed on to the caller.
			try {
				oBR.bResult = MDUtil.createDB();
			} catch(Exception ex) {
				oBR.bResult = false;
			}
			if(!oBR.bResult) {
				oBR.strError = "";
			}
		} else {
			oBR.strError = "";
		}
		
		return oBR;
	}
	
	@ExportMethod(rightState=ExportMethod.RightStateRequirement.Guest)
	public XOSBResult SyschoDB(String strPackageUIDArr) {
		XOSBResult oBR = new XOSBResult();
		
		if(PlatUtil.isPAdmin()) {
			// Unlike CreateDB, there is no try block here, so an exception from syncDB reaches the
			// caller.
			oBR.bResult = MDUtil.syncDB();
			if(!oBR.bResult) {
				oBR.strError = "";
			}
		} else {
			oBR.strError = "";
		}
		
		return oBR;
	}
	
	@ExportMethod(rightState=ExportMethod.RightStateRequirement.Guest)
	public String GetEntPackagesBySysId(String strSysId) {
		String res;
		ModuleDevAction ret = new ModuleDevAction();
		if (null != ret) {
			res = ret.getEntPackagesBySysId(strSysId);
		} else
			res = "";
		return res;
	}
	
	@ExportMethod(rightState=ExportMethod.RightStateRequirement.Guest)
	public XOSBResult GetPrefabEntRightColl() {
		XOSBResult oBR = new XOSBResult();
		
		if(PlatUtil.isPAdmin()) {
			RightItemColl rc = null;
			
			rc = MDUtil.getPrefabEntRightColl();
			
			if(rc != null) {
				oBR.bResult = true;
				oBR.oResult = rc;
			}
		} else {
			oBR.strError = "";
		}
		
		return oBR;
	}
	
	//////////////预设的功能按钮相关////////////////////////////////
	
	@ExportMethod(rightState=ExportMethod.RightStateRequirement.Guest)
	public XOSBResult getInfoFormPrefabFunColl() {
		// For admins, returns the prefab info form function collection. A null collection leaves
		// bResult unset.
		XOSBResult oBR = new XOSBResult();
		
		if(PlatUtil.isPAdmin()) {
			FrmFunItemColl fic = MDUtil.getPrefabInfoFormFunColl();
			if(fic != null) {
				oBR.bResult = true;
				oBR.oResult = fic;
			}
			
		} else {
			oBR.strError = "";
		}
		
		return oBR;
	}
	
	@ExportMethod(rightState=ExportMethod.RightStateRequirement.Guest)
	public XOSBResult getListFormPrefabFunColl() {
		// The same as getInfoFormPrefabFunColl, but for the list form's prefab function
		// collection.
		XOSBResult oBR = new XOSBResult();
		
		if(PlatUtil.isPAdmin()) {
			FrmFunItemColl fic = MDUtil.getPrefabListFormFunColl();
			if(fic != null) {
				oBR.bResult = true;
				oBR.oResult = fic;
			}
		} else {
			oBR.strError = "";
		}
		
		return oBR;
	}
	
	@ExportMethod(rightState=ExportMethod.RightStateRequirement.Guest)
	public XHashtable getLFPrefabFunHash() {
		// Maps each prefab list form function ID to its title. There is no admin check, and the
		// hash is empty when the collection is null.
		XHashtable hash = new XHashtable();
		
		FrmFunItemColl c = MDUtil.getPrefabListFormFunColl();
		if(c != null) {
			for(int i=0;i<c.size();i=i+1) {
				FrmFunItem fi = c.get(i);
				hash.put(fi.getFunId(), fi.getFunTitle());
			}
		}
		
		return hash;
	}
	
	@ExportMethod(rightState=ExportMethod.RightStateRequirement.Guest)
	public XHashtable getIFPrefabFunHash() {
		// Builds the same ID-to-title map from the info form prefab collection.
		XHashtable hash = new XHashtable();
		
		FrmFunItemColl c = MDUtil.getPrefabInfoFormFunColl();
		if(c != null) {
			for(int i=0;i<c.size();i=i+1) {
				FrmFunItem fi = c.get(i);
				hash.put(fi.getFunId(), fi.getFunTitle());
			}
		}
		
		return hash;
	}
	
	/**
	 * 从各表单的工具栏中删除与预设功能按钮相同的按钮id。
	 */
	private void removePrefabButtons(EntInfo ei) {
		// Info forms are checked in four toolbar areas against the info form prefab set. The list
		// form is checked in five areas, including the context menu, against the list form prefab
		// set.
		FrmFunItemColl fic = MDUtil.getPrefabInfoFormFunColl();

		InfoFormColl ifc = ei.getForms().getInfoForms(); 
		for (int k=0; k<ifc.size(); k++) {
			InfoForm vf = ifc.get(k);
			StringCollection sc;
			
			sc = vf.getToolBar().getActionArea();
			// Each loop runs from the last index down, so removing an entry never shifts one not
			// yet visited. Example: for the list a, b, c with b prefab, the steps are keep c,
			// remove b, keep a, giving a, c. A forward loop would skip the entry after each
			// removal.
			for (int i=sc.size()-1; i>=0; i--) {
				String v = sc.get(i);
				FrmFunItem fi = fic.get(v);
				if (null!=fi) {
					sc.remove(i);
				}
			}

			sc = vf.getToolBar().getNextActionArea();
			for (int i=sc.size()-1; i>=0; i--) {
				String v = sc.get(i);
				FrmFunItem fi = fic.get(v);
				if (null!=fi) {
					sc.remove(i);
				}
			}
			
			sc = vf.getToolBar().getSettingArea();
			for (int i=sc.size()-1; i>=0; i--) {
				String v = sc.get(i);
				FrmFunItem fi = fic.get(v);
				if (null!=fi) {
					sc.remove(i);
				}
			}
			
			sc = vf.getToolBar().getShortcutArea();
			for (int i=sc.size()-1; i>=0; i--) {
				String v = sc.get(i);
				FrmFunItem fi = fic.get(v);
				if (null!=fi) {
					sc.remove(i);
				}
			}
			
		}
		
		// list form
		
		fic = MDUtil.getPrefabListFormFunColl();

		// The list form is assumed present. Only the prefab collection changes for this part,
		// since list and info forms use different prefab sets.
		ListForm lf = ei.getForms().getListForm();
			StringCollection sc;
			
			sc = lf.getToolBar().getActionArea();
			for (int i=sc.size()-1; i>=0; i--) {
				String v = sc.get(i);
				FrmFunItem fi = fic.get(v);
				if (null!=fi) {
					sc.remove(i);
				}
			}

			sc = lf.getToolBar().getNextActionArea();
			for (int i=sc.size()-1; i>=0; i--) {
				String v = sc.get(i);
				FrmFunItem fi = fic.get(v);
				if (null!=fi) {
					sc.remove(i);
				}
			}
			
			sc = lf.getToolBar().getSettingArea();
			for (int i=sc.size()-1; i>=0; i--) {
				String v = sc.get(i);
				FrmFunItem fi = fic.get(v);
				if (null!=fi) {
					sc.remove(i);
				}
			}
			
			sc = lf.getToolBar().getShortcutArea();
			for (int i=sc.size()-1; i>=0; i--) {
				String v = sc.get(i);
				FrmFunItem fi = fic.get(v);
				if (null!=fi) {
					sc.remove(i);
				}
			}
			
			sc = lf.getToolBar().getContextMenuArea();
			for (int i=sc.size()-1; i>=0; i--) {
				String v = sc.get(i);
				FrmFunItem fi = fic.get(v);
				if (null!=fi) {
					sc.remove(i);
				}
			}
	}

	@ExportMethod(rightState=ExportMethod.RightStateRequirement.Guest)
	public JsonValue GetComboTree_AttrRel(String strAttrUID,String strRelEntUID) {
		return buildAttrTree(strAttrUID,strRelEntUID,null);
	}
	
	/**
	 * Builds a JSON array of attribute nodes for one entity. Relation attributes expand
	 * recursively into the related entity's attributes.
	 */
	private JsonValue buildAttrTree(String strAttrUID,String strRelEntUID, XHashtable oExistHas) {
		JsonValue oJV = new JsonValue();
		
		if(oExistHas == null) {
			oExistHas = new XHashtable();
		}
		EntInfo oEI = MDUtil.getEntInfoByUID(strRelEntUID);
		if(oEI != null) {
			// The entity being expanded is marked first, so a relation back to itself becomes a
			// leaf.
			oExistHas.put(strRelEntUID, strRelEntUID);
			
			EntAttrInfoColl oAttrInfoColl = oEI.getAttrs();
			for (int i=0; i<oAttrInfoColl.size(); i++) {
				EntAttrInfo oEAI = oAttrInfoColl.get(i);
				String strAttrId = oAttrInfoColl.get(i).getAttrId();
				
				// Skips the record ID, owner ID and workflow state attributes, plus six more IDs
				// fixed by constants, so none of them appears in the tree.
				if(strAttrId.equals(oEI.getRecIdAttrId())  || strAttrId.equals(oEI.getRecOwnerIdAttrId())  || strAttrId.equals(oEI.getRecWFStateAttrId()) 
						|| strAttrId.equals(GetPersonIDForRight.ALLATORIxDEMO("")) || strAttrId.equals(PrintUtil.ALLATORIxDEMO("")) 
						|| strAttrId.equals(GetPersonIDForRight.ALLATORIxDEMO("")) || strAttrId.equals(PrintUtil.ALLATORIxDEMO("")) 
						|| strAttrId.equals(GetPersonIDForRight.ALLATORIxDEMO("")) || strAttrId.equals(PrintUtil.ALLATORIxDEMO(""))) {
					continue;
				}
				
				// Node IDs build a path: parent ID, a constant separator, then the attribute UID.
				// Example: prefix r and attribute UID a1 give r, separator, a1. The same attribute
				// reached by two paths therefore gets two distinct IDs.
				String strCurrAttrUID = strAttrUID + GetPersonIDForRight.ALLATORIxDEMO("") + oEAI.getAttrUID();
				
				JsonValue oJV_Row = new JsonValue();
				oJV_Row.setAttrValue(PrintUtil.ALLATORIxDEMO(""), strCurrAttrUID);
				oJV_Row.setAttrValue(GetPersonIDForRight.ALLATORIxDEMO(""), oEAI.getAttrName());
				if(oEAI.isRelAttr()) {
					String strNewID = oEAI.getRelation().getRelEntUID();
					// 已展开过的关联实体不再展开，避免循环
					if(!oExistHas.containsKey(strNewID)) {
						JsonValue oJV_Child = buildAttrTree(strCurrAttrUID,strNewID,oExistHas);
						oJV_Row.setAttrValueByRef(PrintUtil.ALLATORIxDEMO(""), oJV_Child);
						
						oJV_Row.setAttrValue(GetPersonIDForRight.ALLATORIxDEMO(""), true);
					}
				}
				
				oJV.appendArrItem(oJV_Row);
			}
		}
		
		return oJV;
	}
	
	public static EntAttrInfo getAttrInfoByAttrId(String strEntId, String strAttrId) {
		// Returns null when either argument counts as empty under StringEmpty, or when no entity
		// has the given ID.
		EntAttrInfo oAttrInfo_return = null;
		
		MetadataSchema oSchema = MDUtil.getSchema();
		
		if(StringNoEmpty(strEntId) && StringNoEmpty(strAttrId)) {
			EntInfo ei = oSchema.getEntById(strEntId);
			if (ei != null) {
				oAttrInfo_return = ei.getAttrInfoById(strAttrId);
			}
		}
		
		return oAttrInfo_return;
	}
	
	
	public static String getAttrNameByAttrId(String strEntId, String strAttrId) {
		// Returns an empty string, never null, when the attribute cannot be found.
		String strAttrName_r = "";
		EntAttrInfo oFieldInfo = getAttrInfoByAttrId(strEntId,strAttrId);
		if(oFieldInfo != null) {
			strAttrName_r = oFieldInfo.getAttrName();
		}
		
		return strAttrName_r;
	}
	
	/**
	 * Gives each row a fresh 16-character ID under strKeyName. It then sets a reference attribute
	 * to the new ID that hash holds for the row's old reference value. A reference not in hash
	 * becomes an empty string.
	 */
	private void assignGuids(JsonArray oJA, String strKeyName, XHashtable hash) {
		if(strKeyName != null && oJA != null && !oJA.isEmpty()) {
			JsonValue oJV_Row = null;
			String strOldID_Child = "";
			String strOldID_New = "";		
			for (int i=0; i<oJA.size(); i++,oJV_Row=null) {
				oJV_Row = oJA.get(i);
				
				// The old reference is read before strKeyName is overwritten. This matters if
				// strKeyName is the same key being read.
				strOldID_Child = oJV_Row.getAttrValue(GetPersonIDForRight.ALLATORIxDEMO(""), "").getValToString();
				Object o = hash.get(strOldID_Child); 
				strOldID_New = o == null ? "" : o.toString();
				
				oJV_Row.setAttrValue(strKeyName, Util.newGuid16StrID());
				oJV_Row.setAttrValue(PrintUtil.ALLATORIxDEMO(""), strOldID_New);
			}//for
		} //if
	}
	
	private void assignGuidsNested(JsonArray jArr, String strKeyName, XHashtable hash) {
		// For each item, assignGuids is applied to the nested array stored under a constant key. A
		// missing nested array defaults to an empty one and is skipped.
		if(strKeyName != null && jArr != null && !jArr.isEmpty()) {
			for (int i=0; i<jArr.size(); i++) {
				JsonValue jv = jArr.get(i);
				JsonValue jv2 = jv.getAttrValue(PrintUtil.ALLATORIxDEMO(""), new JsonArray());
				if (null != jv2 && jv2.isArray()) {
					JsonArray jArr2 = jv2.getValToArray();
					assignGuids(jArr2,strKeyName,hash);
				}
			}
		}
	}
	
	/**
	 * Gives each row a fresh ID under strKeyName and records the old-to-new pair in hash. This is
	 * the mapping assignGuids later uses to rewrite references.
	 */
	private void recordGuids(JsonArray oJA,String strKeyName,XHashtable hash) {
		if(strKeyName != null && oJA != null && !oJA.isEmpty()) {
			JsonValue oJV_Row = null;
			String strOldID_Child = "";
			String strOldID_New = "";		
			for (int i=0; i<oJA.size(); i++,oJV_Row=null) {
				oJV_Row = oJA.get(i);
				
				strOldID_Child = oJV_Row.getAttrValue(strKeyName, "").getValToString();
				strOldID_New = Util.newGuid16StrID();
				
				// The pair is stored with setValueNoCase. Rows whose old IDs repeat keep only the
				// last new ID in hash.
				hash.setValueNoCase(strOldID_Child, strOldID_New);
				oJV_Row.setAttrValue(strKeyName, strOldID_New);
			}//for
		} //if
	}
	
	public static boolean StringNoEmpty(String strVal) {
		return !StringEmpty(strVal);
	}
	/**
	 * Counts null, whitespace-only, and a value whose trimmed lower-case form equals a constant as
	 * empty.
	 */
	public static boolean StringEmpty(String strVal) {
		return strVal == null || strVal.trim().length() == 0 || strVal.trim().toLowerCase().equals(GetPersonIDForRight.ALLATORIxDEMO(""));
	}
	
	/**
	 * Builds a delimited keyword string by concatenating constants, then parses it into a hash.
	 * checkEntity queries it with containsKeyNoCase, and a new table is built on each call.
	 */
	public static XHashtable getKeywordStrColl_ORCL() {
		XHashtable hash = new XHashtable();
		String strKeywords = PrintUtil.ALLATORIxDEMO("");
		strKeywords = strKeywords + GetPersonIDForRight.ALLATORIxDEMO("");
		strKeywords = strKeywords + PrintUtil.ALLATORIxDEMO("");
		strKeywords = strKeywords + GetPersonIDForRight.ALLATORIxDEMO("");
		strKeywords = strKeywords + PrintUtil.ALLATORIxDEMO("");
		strKeywords = strKeywords + GetPersonIDForRight.ALLATORIxDEMO("");
		strKeywords = strKeywords + PrintUtil.ALLATORIxDEMO("");
		strKeywords = strKeywords + GetPersonIDForRight.ALLATORIxDEMO("");
		strKeywords = strKeywords + PrintUtil.ALLATORIxDEMO("");
		strKeywords = strKeywords + GetPersonIDForRight.ALLATORIxDEMO("");
		strKeywords = strKeywords + PrintUtil.ALLATORIxDEMO("");
		strKeywords = strKeywords + GetPersonIDForRight.ALLATORIxDEMO("");
		strKeywords = strKeywords + PrintUtil.ALLATORIxDEMO("");
		strKeywords = strKeywords + GetPersonIDForRight.ALLATORIxDEMO("");
		strKeywords = strKeywords + PrintUtil.ALLATORIxDEMO("");
		strKeywords = strKeywords + GetPersonIDForRight.ALLATORIxDEMO("");
		strKeywords = strKeywords + PrintUtil.ALLATORIxDEMO("");
		strKeywords = strKeywords + GetPersonIDForRight.ALLATORIxDEMO("");
		strKeywords = strKeywords + PrintUtil.ALLATORIxDEMO("");
		strKeywords = strKeywords + GetPersonIDForRight.ALLATORIxDEMO("");
		strKeywords = strKeywords + PrintUtil.ALLATORIxDEMO("");
		strKeywords = strKeywords + GetPersonIDForRight.ALLATORIxDEMO("");
		strKeywords = strKeywords + PrintUtil.ALLATORIxDEMO("");
		strKeywords = strKeywords + GetPersonIDForRight.ALLATORIxDEMO("");
		strKeywords = strKeywords + PrintUtil.ALLATORIxDEMO("");
		strKeywords = strKeywords + GetPersonIDForRight.ALLATORIxDEMO("");
		strKeywords = strKeywords + PrintUtil.ALLATORIxDEMO("");
		strKeywords = strKeywords + GetPersonIDForRight.ALLATORIxDEMO("");
		strKeywords = strKeywords + PrintUtil.ALLATORIxDEMO("");
		strKeywords = strKeywords + GetPersonIDForRight.ALLATORIxDEMO("");
		strKeywords = strKeywords + PrintUtil.ALLATORIxDEMO("");
		strKeywords = strKeywords + GetPersonIDForRight.ALLATORIxDEMO("");
		strKeywords = strKeywords + PrintUtil.ALLATORIxDEMO("");
		strKeywords = strKeywords + GetPersonIDForRight.ALLATORIxDEMO("");
		strKeywords = strKeywords + PrintUtil.ALLATORIxDEMO("");
		strKeywords = strKeywords + GetPersonIDForRight.ALLATORIxDEMO("");
		strKeywords = strKeywords + PrintUtil.ALLATORIxDEMO("");
		strKeywords = strKeywords + GetPersonIDForRight.ALLATORIxDEMO("");
		strKeywords = strKeywords + PrintUtil.ALLATORIxDEMO("");
		strKeywords = strKeywords + GetPersonIDForRight.ALLATORIxDEMO("");
		strKeywords = strKeywords + PrintUtil.ALLATORIxDEMO("");
		strKeywords = strKeywords + GetPersonIDForRight.ALLATORIxDEMO("");
		strKeywords = strKeywords + PrintUtil.ALLATORIxDEMO("");
		strKeywords = strKeywords + GetPersonIDForRight.ALLATORIxDEMO("");
		strKeywords = strKeywords + PrintUtil.ALLATORIxDEMO("");
		strKeywords = strKeywords + GetPersonIDForRight.ALLATORIxDEMO("");
		strKeywords = strKeywords + PrintUtil.ALLATORIxDEMO("");
		strKeywords = strKeywords + GetPersonIDForRight.ALLATORIxDEMO("");
		strKeywords = strKeywords + PrintUtil.ALLATORIxDEMO("");
		strKeywords = strKeywords + GetPersonIDForRight.ALLATORIxDEMO("");
		strKeywords = strKeywords + PrintUtil.ALLATORIxDEMO("");
		strKeywords = strKeywords + GetPersonIDForRight.ALLATORIxDEMO("");
		strKeywords = strKeywords + PrintUtil.ALLATORIxDEMO("");
		strKeywords = strKeywords + GetPersonIDForRight.ALLATORIxDEMO("");
		strKeywords = strKeywords + PrintUtil.ALLATORIxDEMO("");
		strKeywords = strKeywords + GetPersonIDForRight.ALLATORIxDEMO("");
		strKeywords = strKeywords + PrintUtil.ALLATORIxDEMO("");
		strKeywords = strKeywords + GetPersonIDForRight.ALLATORIxDEMO("");
		strKeywords = strKeywords + PrintUtil.ALLATORIxDEMO("");
		strKeywords = strKeywords + GetPersonIDForRight.ALLATORIxDEMO("");
		strKeywords = strKeywords + PrintUtil.ALLATORIxDEMO("");
		strKeywords = strKeywords + GetPersonIDForRight.ALLATORIxDEMO("");
		strKeywords = strKeywords + PrintUtil.ALLATORIxDEMO("");
		strKeywords = strKeywords + GetPersonIDForRight.ALLATORIxDEMO("");
		strKeywords = strKeywords + PrintUtil.ALLATORIxDEMO("");
		strKeywords = strKeywords + GetPersonIDForRight.ALLATORIxDEMO("");
		strKeywords = strKeywords + PrintUtil.ALLATORIxDEMO("");
		strKeywords = strKeywords + GetPersonIDForRight.ALLATORIxDEMO("");
		strKeywords = strKeywords + PrintUtil.ALLATORIxDEMO("");
		strKeywords = strKeywords + GetPersonIDForRight.ALLATORIxDEMO("");
		strKeywords = strKeywords + PrintUtil.ALLATORIxDEMO("");
		strKeywords = strKeywords + GetPersonIDForRight.ALLATORIxDEMO("");
		strKeywords = strKeywords + PrintUtil.ALLATORIxDEMO("");
		strKeywords = strKeywords + GetPersonIDForRight.ALLATORIxDEMO("");
		strKeywords = strKeywords + PrintUtil.ALLATORIxDEMO("");
		strKeywords = strKeywords + GetPersonIDForRight.ALLATORIxDEMO("");
		strKeywords = strKeywords + PrintUtil.ALLATORIxDEMO("");
		// The closing constant is appended before parsing. The string is parsed only once, after
		// the full keyword list is built.
		hash = ConvertUtil.toHashtable(strKeywords + GetPersonIDForRight.ALLATORIxDEMO(""));

		return hash;
	}
	
	/**
	 * Built the same way as the Oracle table, from a shorter run of constants.
	 */
	public static XHashtable getKeywordStrColl_MySQL() {
		XHashtable hash = new XHashtable();
		
		String strKeywords = PrintUtil.ALLATORIxDEMO("");
		strKeywords = strKeywords + GetPersonIDForRight.ALLATORIxDEMO("");
		strKeywords = strKeywords + PrintUtil.ALLATORIxDEMO("");
		strKeywords = strKeywords + GetPersonIDForRight.ALLATORIxDEMO("");
		strKeywords = strKeywords + PrintUtil.ALLATORIxDEMO("");
		strKeywords = strKeywords + GetPersonIDForRight.ALLATORIxDEMO("");
		strKeywords = strKeywords + PrintUtil.ALLATORIxDEMO("");
		strKeywords = strKeywords + GetPersonIDForRight.ALLATORIxDEMO("");
		strKeywords = strKeywords + PrintUtil.ALLATORIxDEMO("");
		strKeywords = strKeywords + GetPersonIDForRight.ALLATORIxDEMO("");
		strKeywords = strKeywords + PrintUtil.ALLATORIxDEMO("");
		strKeywords = strKeywords + GetPersonIDForRight.ALLATORIxDEMO("");
		strKeywords = strKeywords + PrintUtil.ALLATORIxDEMO("");
		hash = ConvertUtil.toHashtable(strKeywords + GetPersonIDForRight.ALLATORIxDEMO(""));
		
		return hash;
	}
	
	/**
	 * Built from a single constant with no trailing piece appended.
	 */
	public static XHashtable getKeywordStrColl_SqlServer() {
		XHashtable hash = new XHashtable();
		
		String strKeywords = PrintUtil.ALLATORIxDEMO("");
		
		hash = ConvertUtil.toHashtable(strKeywords);
		
		return hash;
	}
	
	
}
