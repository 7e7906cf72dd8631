/*
 * Guest-level remote methods behind an advanced-query page. GetControlHtml looks up one attribute
 * of an entity and builds control markup for it. Two data types get a selector fragment naming the
 * entity, the attribute UID and the XML-escaped relation SQL filter, one type gets an option per
 * enumeration pair, and any other type gives null. GetQueryHisArr reads stored query rows for an
 * entity UID and reshapes each one. GetEntAttrArrByEntUID lists only the searchable attributes of
 * an entity, as returned by MDManageAction.
 */
package ge.platform.metadata.modules.advquery.action;

import ge.platform.metadata.EntityAction;
import ge.platform.metadata.MDUtil;
import ge.platform.metadata.MetadataAction;
import ge.platform.metadata.manage.action.MDManageAction;
import ge.platform.sys.dict.action.DictAction;

import java.util.Iterator;
import java.util.Map;

import xos.ConvertUtil;
import xos.StringUtil;
import xos.ajax.ExportClass;
import xos.ajax.ExportMethod;
import xos.json.JsonArray;
import xos.json.JsonValue;
import xos.lang.XOSBResult;
import xos.metadata.schema.EntAttrInfo;
import xos.metadata.schema.EntAttrInfoColl;
import xos.metadata.schema.EntInfo;
import xos.sql.db.SqlDB;

@ExportClass(copyrightState = ExportClass.CopyrightStateRequirement.None,moduleID = "AdvQueryAction")
public class AdvQueryAction extends EntityAction {

	//根据枚举值获得控件html
	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
	public String GetControlHtml(String strKey,String strValue,String strEntUID,String strAttrId){
		String strRet = null;
		// The key gets a fixed prefix before it is written into the markup.
		strKey = new StringBuilder(DictAction.decodeString("")).append(strKey).toString();		
		EntInfo entInfo = MDUtil.getEntInfoByUID(strEntUID);
		if(entInfo!=null){
			EntAttrInfo attrInfo = entInfo.getAttrInfoById(strAttrId);
			if(attrInfo!=null){
				String strRefEntUID = attrInfo.getAttrUID();
				String dataType = attrInfo.getDataType();
				// The flag goes into the opening markup as the text true or false.
				boolean isMultiSelect = attrInfo.getAttrView().getIsMultiSelect();
				if(dataType!=null){
					boolean isNeedOutPut = false;
					String selectOptionStr = "";
					String selectEmurateStr = "";
					// Lower-casing makes the type comparisons below case-insensitive.
					dataType = dataType.toLowerCase();
					if(dataType.equals(MetadataAction.decodeString("")) || dataType.equals(DictAction.decodeString(""))){//下拉框
						selectEmurateStr = StringUtil.format(MetadataAction.decodeString(""), strEntUID, strRefEntUID);
						selectEmurateStr += StringUtil.format(DictAction.decodeString(""), ConvertUtil.StringToXMLString(attrInfo.getRelation().getRelEntSQLWhere()));
						isNeedOutPut = true;
					}	
					else if(dataType.equals(MetadataAction.decodeString(""))){ //枚举
						isNeedOutPut = true;
						// One option is added per enumeration entry, in the iteration order of the
						// map that toListHash builds from the attribute's key-value text.
						Iterator<Map.Entry<Object, Object>> KVIt = ConvertUtil.toListHash(attrInfo.getEnumKeyValue()).entrySet().iterator();						
						while(KVIt.hasNext()){
							Map.Entry<Object, Object> entry = KVIt.next();
							String key = entry.getKey().toString();
							String value = entry.getValue().toString();
							selectOptionStr += StringUtil.format(DictAction.decodeString(""), key, value);
						}
					}
					// strRet stays null when the entity or attribute is missing, the data type is
					// null, or no branch matched. Callers must handle a null return.
					if(isNeedOutPut){
						// Markup is built as opening fragment, then options, then closing
						// fragment. For the enumeration type the selector fragment is empty, and
						// for the selector types there are no options.
						strRet = StringUtil.format(MetadataAction.decodeString(""),strKey,strValue,isMultiSelect,selectEmurateStr);
						strRet += selectOptionStr;						
						
						strRet += DictAction.decodeString("");
					}
				}
			}
		}
		return strRet;
	}	
	//根据实体获得查询历史记录
	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
	public JsonArray GetQueryHisArr(String strEntUID){
		JsonArray jsonArray = new JsonArray();
		// A null or blank UID returns an empty array without touching the database.
		if(strEntUID!=null&&strEntUID.trim().length()>0){
			SqlDB sql = SqlDB.getSqlDB();			
			// The UID is escaped through SqlDB.toDBString before it is formatted into the filter.
			String strSQL = StringUtil.format(DictAction.decodeString(""), SqlDB.toDBString(strEntUID));
			// Columns are mapped with the attribute-id map of one fixed entity id, not the entity
			// passed in.
			JsonValue oQueryJson = sql.select(MetadataAction.decodeString(""), DictAction.decodeString(""), 
					strSQL, MetadataAction.decodeString(""), MDUtil.getEntAttrIdMapHasByEntId(DictAction.decodeString("")));
			// A null or non-array result leaves the returned array empty.
			if(oQueryJson!=null&&oQueryJson.isArray()){
				JsonArray oDataJsonArray = oQueryJson.getValToArray();
				for(int i=0;i<oDataJsonArray.size();i++){
					JsonValue oDataJsonValue = oDataJsonArray.get(i);
					JsonValue oDataJsonValue1 = null;
					// Null rows are skipped. Each kept row yields three copied fields plus the
					// whole original row under a fourth key.
					if(oDataJsonValue!=null){
						oDataJsonValue1 = new JsonValue();
						oDataJsonValue1.setAttrValue(MetadataAction.decodeString(""), oDataJsonValue.getAttrValue(DictAction.decodeString("")));
						oDataJsonValue1.setAttrValue(MetadataAction.decodeString(""), oDataJsonValue.getAttrValue(DictAction.decodeString("")));
						oDataJsonValue1.setAttrValue(MetadataAction.decodeString(""), oDataJsonValue.getAttrValue(DictAction.decodeString("")));
						oDataJsonValue1.setAttrValue(MetadataAction.decodeString(""), oDataJsonValue);
						jsonArray.add(oDataJsonValue1);//设置值
					}		
				}
			}
		}
		return jsonArray;
	}

	//查询实体相关属性
	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
	public JsonArray GetEntAttrArrByEntUID(String strEntUID){
		JsonArray jsonArray = new JsonArray();		
		// If the lookup fails (bResult false), the method returns an empty array.
		XOSBResult oResult = new MDManageAction().GetEntAttrArrByEntUID(strEntUID);
		if(oResult.bResult) {
			// On success oResult is cast to EntAttrInfoColl, so the delegate must put that type
			// there.
			EntAttrInfoColl entAttrInfoColl = (EntAttrInfoColl)oResult.oResult;

			for(int i=0;i<entAttrInfoColl.size();i++){
				EntAttrInfo oEntAttrInfo = entAttrInfoColl.get(i);
				JsonValue oDataJsonValue1 = null;
				if(oEntAttrInfo!=null){
					if(oEntAttrInfo.getIsSearch()){//当属性被选中时显示该属性
						oDataJsonValue1 = new JsonValue();							
						oDataJsonValue1.setAttrValue(MetadataAction.decodeString(""), oEntAttrInfo.getAttrId());//id
						oDataJsonValue1.setAttrValue(DictAction.decodeString(""), oEntAttrInfo.getAttrName());//原始名字
						oDataJsonValue1.setAttrValue(MetadataAction.decodeString(""), oEntAttrInfo.getAttrName());//名字
						oDataJsonValue1.setAttrValue(DictAction.decodeString(""), oEntAttrInfo.getDataType());//类型
						oDataJsonValue1.setAttrValue(MetadataAction.decodeString(""), oEntAttrInfo.getEnumKeyValue());//下拉列表
						jsonArray.add(oDataJsonValue1);
					}
				}		
			}
		}
		return jsonArray;
	}
}
