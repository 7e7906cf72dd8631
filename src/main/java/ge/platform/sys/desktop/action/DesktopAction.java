/*
 * Serves a user's desktop over exported AJAX methods, combining two sources. Each user's layouts,
 * their areas and the modules and widgets placed in them are stored as one JSON string in a record
 * of the entity named by entityUid, keyed by user id. The static names, types and descriptions
 * come from DesktopConfig. loadLayouts reads and parses the current user's record into
 * cachedConfigValue, which the finder helpers share. The write methods edit that array and store
 * the whole serialized array back through SQL built with the entity id and current user id.
 */
package ge.platform.sys.desktop.action;

import ge.platform.ActionBase;
import ge.platform.PlatUtil;
import ge.platform.metadata.EntityBase;
import ge.platform.metadata.MDUtil;
import ge.platform.sys.desktop.config.AreaInfo;
import ge.platform.sys.desktop.config.DesktopConfig;
import ge.platform.sys.desktop.config.LayoutInfo;
import ge.platform.sys.desktop.config.WidgetInfo;
import ge.platform.sys.dict.action.DictAction;
import ge.platform.sys.user.config.ModuleInfo;

import xos.JsonUtil;
import xos.StringUtil;
import xos.Util;
import xos.ajax.ExportClass;
import xos.ajax.ExportMethod;
import xos.json.JsonArray;
import xos.json.JsonValue;
import xos.lang.XOSBResult;
import xos.sql.db.SqlDB;

/**************************************************
 *
 * 系统配置相关功能
***************************************************/
@ExportClass( copyrightState = ExportClass.CopyrightStateRequirement.None, moduleID="DesktopAction") 
public class DesktopAction {
	/**
	 * Parsed layout array of the current user, filled lazily by loadLayouts. Only clearCache
	 * resets it, and the write methods here do not call it.
	 */
	private JsonValue cachedConfigValue = null;
	/**
	 * UID given to MDUtil to find the entity whose records hold the layouts; no method here
	 * reassigns it.
	 */
	private String entityUid = "";
	/**
	 * 用来处理区域上下移上下
	 * @param strLayoutID 布局id
	 * @param strAreaID 区id
	 * @param bUp 上移为true
	 * @return 操作返回结果为true代表操作成功，false代表更新失败
	 */
	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Login)
	public XOSBResult UpDownArea( String strLayoutID, String strAreaID, boolean bUp ) {
		XOSBResult rlt = new XOSBResult();
		
		JsonArray jLayouts = getLayouts();
		JsonArray jAreaItems = getLayoutAreas(strLayoutID);
		JsonValue oAreaItem = findArea(strLayoutID,strAreaID);
		JsonValue oLayout;
		// The position is looked up with the object findArea returned; -1 means the area is not in
		// this layout's list, and the method returns without writing.
		int iOldIndex = jAreaItems.indexOf(oAreaItem);
		if ( iOldIndex == -1 )return rlt ;
		int iNewIndex = iOldIndex;
		boolean bUseable = false ;
		if ( bUp ) {
			iNewIndex -- ;
			// Example: with three areas, moving index 0 up gives -1, so no move happens; moving
			// index 1 down gives 2, which is valid.
			if ( iNewIndex >= 0 ) bUseable = true;
		} else {
			iNewIndex ++;
			if ( iNewIndex < jAreaItems.size() ) bUseable = true; 
		}

		if ( !bUseable ) {
			// A move past either end is treated as success, and nothing is written.
			rlt.bResult = true ;
			return rlt;
		}
		//数据库中更新 
		SqlDB oDB = MDUtil.getDBAccess();
		jAreaItems.remove(oAreaItem);
		// After removal the list is one shorter, so inserting at iNewIndex still lands correctly;
		// moving index 1 down in three items inserts at 2, the end.
		jAreaItems.insert(iNewIndex, oAreaItem);
		//更新布局
		oLayout = findLayout(strLayoutID);
		oLayout.setAttrValue(ActionBase.ALLATORIxDEMO(""), jAreaItems);
		iOldIndex = jLayouts.indexOf(oLayout);
		jLayouts.remove(oLayout);
		// The layout is put back at its former index so the order of layouts in the stored array
		// does not change.
		jLayouts.insert(iOldIndex, oLayout);
		int iRecordNum = oDB.executeNonQuery( 
			DictAction.ALLATORIxDEMO("") + MDUtil.getEntInfoByUID(entityUid).getEntId()
			+ ActionBase.ALLATORIxDEMO("") + jLayouts.toJSONString(0) + DictAction.ALLATORIxDEMO("") + getCurUserId() + ActionBase.ALLATORIxDEMO("") );
		
		// A negative count is failure; zero affected rows still counts as success.
		if ( iRecordNum < 0 ) {
			rlt.bResult = false ;
		} else
			rlt.bResult = true;
		
		return rlt;
	}
	/**
	 * 获取布局信息
	 * 返回 布局节点列表
	 */
	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
	public JsonArray GetLayoutItems() {
		JsonArray jLayoutItems = new JsonArray();
		// The cache is cleared so this call reads the user's stored layouts afresh from the
		// database.
		clearCache() ;
		JsonArray jLayouts = buildLayoutItems();
		// A user with no stored layouts is seeded with the default layout array from
		// DesktopConfig, saved through SetLayout under the current user.
		if ( jLayouts.size() <= 0 ) {
			DesktopConfig oDeskTopConfig = PlatUtil.DesktopUtil().getDeskopConfig();
			if ( oDeskTopConfig == null ) return jLayoutItems ;
			JsonValue jDefaultValue = JsonUtil.objToJsonValue(oDeskTopConfig);
			if ( jDefaultValue != null && !jDefaultValue.isNull() ) {
				jDefaultValue = jDefaultValue.getAttrValue(ActionBase.ALLATORIxDEMO(""), null);
				if ( jDefaultValue != null && jDefaultValue.isArray() )  {
					SetLayout(getCurUserId(), jDefaultValue) ;
				}
			}
		}
		// The result is the list built before seeding, so seeded layouts show up only on a later
		// call.
		return ( jLayouts.size() <= 0 ) ? jLayoutItems: jLayouts;
	}
	/**
	 * Returns the first layout matching a query built around the id, or an empty JsonValue when
	 * there are no layouts or no match.
	 */
	private JsonValue findLayout( String strLayoutID ) {
		JsonValue jLayouts = loadLayouts();
		if ( jLayouts != null && !jLayouts.isNull() ) {
			String strQuery = ActionBase.ALLATORIxDEMO("") + strLayoutID + DictAction.ALLATORIxDEMO("") ;
			JsonValue oLayoutValue = jLayouts.selectTop("", strQuery, "");
			if ( oLayoutValue != null && !oLayoutValue.isNull() )return oLayoutValue;
		}
		return new JsonValue();
	}
	/**
	 * Returns the area array of the given layout, or an empty array when the layout or its areas
	 * attribute is missing or not an array.
	 */
	private JsonArray getLayoutAreas( String strLayoutID ) {
		JsonValue jLayouts = loadLayouts();
		if ( jLayouts != null && !jLayouts.isNull() ) {
			String strQuery = ActionBase.ALLATORIxDEMO("") + strLayoutID + DictAction.ALLATORIxDEMO("") ;
			JsonValue oLayoutValue = jLayouts.selectTop("", strQuery, "");
			if ( oLayoutValue != null && !oLayoutValue.isNull() ) {
				JsonValue jAreas = oLayoutValue.getAttrValue( ActionBase.ALLATORIxDEMO(""), "" );
				if ( jAreas != null && jAreas.isArray() ) return jAreas.getValToArray();
			}
		}
		return new JsonArray();
	}
	/**
	 * 设置某区的值
	 * 返回 操作结果
	 */
	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Login)
	public XOSBResult SetArea( String strLayoutID, String strAreaID, String strVal , String strEnvVal) {
		XOSBResult rlt = new XOSBResult();
		rlt.bResult = false ;
		//从传递参数中解析重要参数
		JsonValue jAreaValue = new JsonValue();
		JsonValue jRequestValue = JsonUtil.objToJsonValue(strVal);
		if ( jRequestValue != null && !jRequestValue.isNull() ) {
			jAreaValue.setAttrValue( ActionBase.ALLATORIxDEMO(""), strAreaID) ;
			jAreaValue.setAttrValue( DictAction.ALLATORIxDEMO(""), jRequestValue.getAttrValue(ActionBase.ALLATORIxDEMO(""), new JsonArray()).getValToArray() ) ;
			jAreaValue.setAttrValue( DictAction.ALLATORIxDEMO(""), jRequestValue.getAttrValue(ActionBase.ALLATORIxDEMO(""), new JsonArray()).getValToArray() ) ;
		}
		
		JsonArray jLayouts = getLayouts();
		JsonValue oLayoutValue = findLayout(strLayoutID);
		JsonArray jAreaValues = getLayoutAreas(strLayoutID);
		JsonValue oAreaItem = findArea(strLayoutID, strAreaID);
		// The old entry is dropped and the new one appended, so an updated area moves to the end
		// of its layout's area list.
		jAreaValues.remove( jAreaValues.indexOf(oAreaItem));
		jAreaValues.add( jAreaValue );
		oLayoutValue.setAttrValue( DictAction.ALLATORIxDEMO(""), jAreaValues);
		int iItemIndex = jLayouts.indexOf(oLayoutValue);
		jLayouts.remove(oLayoutValue) ;
		jLayouts.insert(iItemIndex,oLayoutValue) ;
		
		//使用SQL语句
		SqlDB oDB = MDUtil.getDBAccess();
		int iRecordNum = oDB.executeNonQuery( 
			ActionBase.ALLATORIxDEMO("") + MDUtil.getEntInfoByUID(entityUid).getEntId()
			+ DictAction.ALLATORIxDEMO("") + jLayouts.toJSONString(0) + ActionBase.ALLATORIxDEMO("")
			+ getCurUserId() 
			+ DictAction.ALLATORIxDEMO("") );
		
		if ( iRecordNum < 0 )  rlt.bResult = false;
		else rlt.bResult = true;
		return rlt;
	}
	
	/**
	 * Non-array or missing stored data becomes an empty array, so callers can index and iterate
	 * without null checks.
	 */
	private JsonArray getLayouts( ) {
		JsonValue jValue = loadLayouts();
		return ( jValue == null || !jValue.isArray() ) ? new JsonArray() : jValue.getValToArray();
	}
	/**
	 * 设置用户的布局信息为指定数据
	 * @param strUserID 用户ID
	 * @param jLayoutVal 布局数组信息
	 */
	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Login)
	public void SetLayout( String strUserID, JsonValue jLayoutVal ) {
		// Only the logged-in user may replace their own layouts; any other or empty id returns
		// silently.
		if ( StringUtil.isEmpty(strUserID) || !strUserID.equals(getCurUserId()) )return ;
		EntityBase oEntity = MDUtil.getEntObjByUID(entityUid);
		if ( oEntity == null ) return;
		SqlDB oDBAccess = MDUtil.getDBAccess();
		String strWhere = SqlDB.toDBString( strUserID ) ;
		// The statement built from the entity id and the user id precedes the save, so it must run
		// first for the user to keep a single record.
		String strQuery = ActionBase.ALLATORIxDEMO("") + oEntity.getEntInfo().getEntId() + DictAction.ALLATORIxDEMO("") + strWhere + ActionBase.ALLATORIxDEMO("") ;
		//删除旧连接节点
		oDBAccess.executeNonQuery(strQuery);
		JsonArray jRecordValue = new JsonArray();
		JsonValue jTTValue = new JsonValue();
		// The record gets a freshly generated id and the user id in the form SqlDB.toDBString
		// produced.
		jTTValue.setAttrValue( DictAction.ALLATORIxDEMO(""), Util.newGuid16StrID()  );
		jTTValue.setAttrValue( ActionBase.ALLATORIxDEMO(""), strWhere ) ;
		//保存布局信息
		JsonArray jLayouts = jLayoutVal.getValToArray();
		for ( int iIndex = 0 , iCount = jLayouts.size() ; iIndex < iCount ; iIndex ++  ) {
			JsonValue jCurLayout = jLayouts.get(iIndex) ;
			JsonValue jItemValue = new JsonValue();
			// Each layout is rebuilt keeping only its id and a normalized area list; layouts
			// without an area array are saved without areas.
			jItemValue.setAttrValue( DictAction.ALLATORIxDEMO(""), jCurLayout.getAttrValue(ActionBase.ALLATORIxDEMO(""),"")) ;
			JsonValue jAreaValues = jCurLayout.getAttrValue(DictAction.ALLATORIxDEMO(""), "") ;
			if ( jAreaValues != null && jAreaValues.isArray() ) {
				JsonArray jAreaItems = new JsonArray();
				JsonArray jAreaValuesArray = jAreaValues.getValToArray(); 
				for ( int i = 0 , iCount1 = jAreaValuesArray.size() ; i < iCount1 ; i ++  ) {
					JsonValue jAreaValue = jAreaValuesArray.get(i) ;
					JsonValue jAreaItem = new JsonValue();
					jAreaItem.setAttrValue(ActionBase.ALLATORIxDEMO(""), jAreaValue.getAttrValue(DictAction.ALLATORIxDEMO(""), "")) ;
					//存储模块数组
					jAreaItem.setAttrValue(ActionBase.ALLATORIxDEMO(""), jAreaValue.getAttrValue(DictAction.ALLATORIxDEMO(""), "").getValToArray(), true ) ;
					jAreaItem.setAttrValue(ActionBase.ALLATORIxDEMO(""), jAreaValue.getAttrValue(DictAction.ALLATORIxDEMO(""), "").getValToArray() , true) ; 
					jAreaItems.add(jAreaItem);
				}
				jItemValue.setAttrValue(ActionBase.ALLATORIxDEMO(""), jAreaItems);
			} 
			jRecordValue.add(jItemValue);
		}
		//存储布局数组
		jTTValue.setAttrValue(DictAction.ALLATORIxDEMO(""), jRecordValue.toJSONString(0));
		oEntity.setRecord(oDBAccess, jTTValue, false) ; 
	}

	/**
	 * Returns the area entry of the given layout, or an empty JsonValue when either id is empty,
	 * no layouts are loaded, or the layout, its area list or the area is not found.
	 */
	private JsonValue findArea( String strLayoutID, String strAreaID ) {
		JsonValue jLayouts = loadLayouts();
		if ( StringUtil.isEmpty(strLayoutID) || StringUtil.isEmpty(strAreaID) || jLayouts == null || jLayouts.isNull() ) return new JsonValue();
		String strQuery = DictAction.ALLATORIxDEMO("") +  strLayoutID + ActionBase.ALLATORIxDEMO("");
		JsonValue oLayoutValue = jLayouts.selectTop("", strQuery, "");
		if ( oLayoutValue == null || oLayoutValue.isNull()) return new JsonValue();
		oLayoutValue = oLayoutValue.getAttrValue(DictAction.ALLATORIxDEMO(""), ""); 
		if ( oLayoutValue == null || oLayoutValue.isNull())return new JsonValue();
		strQuery = ActionBase.ALLATORIxDEMO("") + strAreaID + DictAction.ALLATORIxDEMO("") ;
		oLayoutValue = oLayoutValue.selectTop("", strQuery, "");
		if ( oLayoutValue == null || oLayoutValue.isNull())return new JsonValue();
		else return oLayoutValue;
	}
	/**
	 * 返回的值是一个JsonObject
	 * 其中包括区名称、区类型、最大项数、区描述，以及区内的模块数组与控件数组
	 * @param strLayoutID
	 * @param strAreaID
	 */
	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Login)
	public XOSBResult GetAreaByID( String strLayoutID, String strAreaID ) {
		XOSBResult rlt = new XOSBResult();
		DesktopConfig oDeskTopConfig = PlatUtil.DesktopUtil().getDeskopConfig();
		JsonValue oAreaItem = findArea(strLayoutID,strAreaID);
		if ( oAreaItem != null && !oAreaItem.isNull() ) {
			// Static area details from DesktopConfig are merged into the stored entry; when the
			// config has no such area, only the module and widget lists are refreshed.
			AreaInfo oAreaInfo = oDeskTopConfig.getLayout( strLayoutID ).getAreaInfo(strAreaID);
			if ( oAreaInfo != null ) {
				oAreaItem.setAttrValue( DictAction.ALLATORIxDEMO(""), strAreaID );
				oAreaItem.setAttrValue( ActionBase.ALLATORIxDEMO(""), oAreaInfo.getAreaName() );
				oAreaItem.setAttrValue( DictAction.ALLATORIxDEMO(""), oAreaInfo.getAreaType() );
				oAreaItem.setAttrValue( ActionBase.ALLATORIxDEMO(""), oAreaInfo.getMaxItemNums() );
				oAreaItem.setAttrValue( DictAction.ALLATORIxDEMO(""), oAreaInfo.getDesc() );
			}
			//检查模块值
			JsonArray jTmpAreaModuleItems = new JsonArray();
			JsonValue jAreaModuleValues = oAreaItem.getAttrValue( ActionBase.ALLATORIxDEMO(""), "") ;
			if ( jAreaModuleValues != null && jAreaModuleValues.isArray() ) {
				JsonArray jAreaModuleValuesArray = jAreaModuleValues.getValToArray();
				for ( int iIndex = 0, iCount = jAreaModuleValuesArray.size() ; iIndex < iCount ; iIndex ++  ) {
					JsonValue jModuleItem = jAreaModuleValuesArray.get(iIndex);
					String strModuleID =jModuleItem.getAttrValue(DictAction.ALLATORIxDEMO(""), "").getValToString() ;
					// Modules are resolved against the default system's module config; unknown ids
					// are left out of the rebuilt list, so they vanish from the result.
					ModuleInfo oModuleInfo = PlatUtil.UserUtil().getModuleConfig().getDefaultSystem().getModule(strModuleID);
					if ( oModuleInfo != null ) {
						jModuleItem.setAttrValue( ActionBase.ALLATORIxDEMO(""), oModuleInfo.getModuleName(), true );
						jModuleItem.setAttrValue( DictAction.ALLATORIxDEMO(""), oModuleInfo.getModuleType(), true);
						jTmpAreaModuleItems.add(jModuleItem) ;
					}
				}
				//替换布局模块信息
				oAreaItem.setAttrValue( ActionBase.ALLATORIxDEMO(""), jTmpAreaModuleItems, true );
			} 
			//检查控件值
			JsonArray jTmpAreaWidgetItems = new JsonArray();
			JsonValue jAreaWidgetValues = oAreaItem.getAttrValue( DictAction.ALLATORIxDEMO(""), "") ;
			if ( jAreaWidgetValues != null && jAreaWidgetValues.isArray() ) {
				JsonArray jAreaWidgetValuesArray = jAreaWidgetValues.getValToArray();
				for ( int iIndex = 0, iCount = jAreaWidgetValuesArray.size() ; iIndex < iCount ; iIndex ++  ) {
					JsonValue jWidgetItem = jAreaWidgetValuesArray.get(iIndex);
					String strModuleID =jWidgetItem.getAttrValue(ActionBase.ALLATORIxDEMO(""), "").getValToString() ;
					// Widgets are resolved against DesktopConfig in the same way, and ids the
					// config does not know are dropped.
					WidgetInfo oWidgetInfo = oDeskTopConfig.getWidget(strModuleID);
					if ( oWidgetInfo != null ) {
						jWidgetItem.setAttrValue(DictAction.ALLATORIxDEMO(""), oWidgetInfo.getWidgetName(), true );
						jWidgetItem.setAttrValue(ActionBase.ALLATORIxDEMO(""), oWidgetInfo.getDesc(), true);
						jTmpAreaWidgetItems.add(jWidgetItem) ;
					}
				} 
				//替换布局控件信息
				oAreaItem.setAttrValue( DictAction.ALLATORIxDEMO(""), jTmpAreaWidgetItems, true );
			}
		}
		// bResult is set to true only when the area was found; otherwise the result is returned as
		// constructed.
		if ( oAreaItem != null && !oAreaItem.isNull() ) {
			rlt.bResult = true ;
			rlt.oResult = oAreaItem ;
		}
		
		return rlt;
	}
	
	private void clearCache() {
		cachedConfigValue = null;
	}
	/**
	 * Moves a layout one step within the user's layout list, with the same bounds rules and write
	 * as UpDownArea, including success with no write at either end.
	 */
	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Login)
	public XOSBResult UpDownLayout( String strLayoutID, boolean bUp ) {
		XOSBResult rlt = new XOSBResult();
		JsonArray jLayouts = getLayouts();
		JsonValue oLayout = findLayout(strLayoutID);
		int iOldIndex = jLayouts.indexOf(oLayout);
		if ( iOldIndex == -1 )return rlt ;
		int iNewIndex = iOldIndex;
		boolean bUseable = false ;
		if ( bUp ) {
			iNewIndex -- ;
			if ( iNewIndex >= 0 ) bUseable = true;
		} else {
			iNewIndex ++;
			if ( iNewIndex < jLayouts.size() ) bUseable = true; 
		}

		if ( !bUseable ) {
			rlt.bResult = true ;
			return rlt;
		}
		//数据库中更新 
		SqlDB oDB = MDUtil.getDBAccess();
		jLayouts.remove(oLayout);
		jLayouts.insert(iNewIndex, oLayout);
		int iRecordNum = oDB.executeNonQuery( 
			ActionBase.ALLATORIxDEMO("") + MDUtil.getEntInfoByUID(entityUid).getEntId()
			+ DictAction.ALLATORIxDEMO("") + jLayouts.toJSONString(0) + ActionBase.ALLATORIxDEMO("") + getCurUserId() + DictAction.ALLATORIxDEMO("") );
		
		if ( iRecordNum < 0 ) {
			rlt.bResult = false ;
		} else
			rlt.bResult = true;
		return rlt;
	}
	/**
	 * 获取指定布局的配置信息
	 * @param strLayoutID 布局id
	 */
	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Login)
	public XOSBResult GetLayoutByID(String strLayoutID ) {
		XOSBResult rlt = new XOSBResult();
		LayoutInfo oLayout = getLayoutInfo(strLayoutID);
		if ( oLayout != null ) {
			rlt.bResult = true ;
			rlt.oResult = oLayout;
		}
		return rlt;
	}
	/**
	 * Reads the static layout definition from DesktopConfig; returns null for an empty id or an
	 * unknown layout.
	 */
	private LayoutInfo getLayoutInfo( String strLayoutID ) {
		LayoutInfo oLayoutInfo = null ;
		if ( StringUtil.isEmpty(strLayoutID) )return oLayoutInfo;
		DesktopConfig oDeskTopConfig = PlatUtil.DesktopUtil().getDeskopConfig();
		if ( oDeskTopConfig != null )oLayoutInfo = oDeskTopConfig.getLayout(strLayoutID);
		return oLayoutInfo;
	}
	/**
	 * Lists the user's layouts, each with id, name, system id and description from the static
	 * config; stored layouts whose id the config no longer knows are skipped.
	 */
	private JsonArray buildLayoutItems(  ) {
		JsonArray jLayouts = new JsonArray();
		JsonArray jLayoutValues = getLayouts() ;
		for ( int i = 0 , iCount = jLayoutValues.size() ; i < iCount ; i ++ ) {
			JsonValue jLayoutItemValue = jLayoutValues.get(i) ;
			JsonValue jLayoutItem = new JsonValue();
			String strLayoutID = jLayoutItemValue.getAttrValue(DictAction.ALLATORIxDEMO(""),"").getValToString() ;
			LayoutInfo oLayoutInfo = PlatUtil.DesktopUtil().getDeskopConfig().getLayout(strLayoutID) ;
			if ( oLayoutInfo == null )continue;
			jLayoutItem.setAttrValue(ActionBase.ALLATORIxDEMO(""), strLayoutID,true) ; 
			jLayoutItem.setAttrValue(DictAction.ALLATORIxDEMO(""), oLayoutInfo.getLayoutName(),true) ; 
			jLayoutItem.setAttrValue(ActionBase.ALLATORIxDEMO(""), oLayoutInfo.getSysId(),true) ; 
			jLayoutItem.setAttrValue(DictAction.ALLATORIxDEMO(""), oLayoutInfo.getDesc(),true) ; 
			jLayouts.add(jLayoutItem) ;
		}
		return jLayouts;
	}
	/**
	 * Reads the entity's records, picks the first one for the current user and parses its stored
	 * string into JSON. If no record is found, the cache stays null and the next call queries
	 * again.
	 */
	private JsonValue loadLayouts() {
		if ( cachedConfigValue == null ) {
			JsonValue jResult = null ;
			SqlDB oDBAccess = MDUtil.getDBAccess();
			EntityBase oEntity = MDUtil.getEntObjByUID(entityUid);
			if ( oEntity != null ) jResult = oEntity.select( oDBAccess, ActionBase.ALLATORIxDEMO(""), "", "", false ) ;
			// A missing entity yields an empty value, so the selectTop below still runs rather
			// than failing on null.
			if (jResult == null ) jResult = new JsonValue();
			String strQueryString = DictAction.ALLATORIxDEMO("")+getCurUserId()+ActionBase.ALLATORIxDEMO("") ;
			JsonValue oLayoutResult = jResult.selectTop("", strQueryString,  "" );
			if ( oLayoutResult != null  ) {
				cachedConfigValue = JsonUtil.objToJsonValue(oLayoutResult.getAttrValue(DictAction.ALLATORIxDEMO(""), "").getValToString()); 
			} 
		}
		return cachedConfigValue;
	}
	/**
	 * A null or empty user id becomes an empty string, so the queries that append it receive a
	 * string rather than null.
	 */
	private String getCurUserId(){
		String userId = PlatUtil.getCurUserID();
		if ( userId == null || userId.length() <= 0 )userId = "" ;
		return userId;
	}
	/**
	 * Builds display entries for a layout's areas from the static config; areas the config does
	 * not define are skipped.
	 */
	private JsonArray buildAreaItems( String strLayoutID ) {
		JsonArray jAreaItems = new JsonArray();
		DesktopConfig oDeskTopConfig = PlatUtil.DesktopUtil().getDeskopConfig();
		JsonArray jAreaValues = getLayoutAreas(strLayoutID);
		for ( int i = 0 , iCount = jAreaValues.size() ; i < iCount ; i ++ ) {
			JsonValue jAreaValue = jAreaValues.get(i) ;
			JsonValue jAreaItem = new JsonValue();
			String strAreaID = jAreaValue.getAttrValue(ActionBase.ALLATORIxDEMO(""),"").getValToString() ;
			AreaInfo oAreaInfo = oDeskTopConfig.getLayout(strLayoutID).getAreaInfo(strAreaID);
			if ( oAreaInfo == null )continue;
			jAreaItem.setAttrValue(DictAction.ALLATORIxDEMO(""), strAreaID) ; 
			jAreaItem.setAttrValue(ActionBase.ALLATORIxDEMO(""), oAreaInfo.getAreaName()) ; 
			jAreaItem.setAttrValue(DictAction.ALLATORIxDEMO(""), oAreaInfo.getAreaType()) ; 
			jAreaItem.setAttrValue(ActionBase.ALLATORIxDEMO(""), oAreaInfo.getDesc()) ; 
			jAreaItems.add(jAreaItem) ;
		}
		return jAreaItems;
	}
	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Login)
	public JsonArray GetAreas( String strLayoutID ) {
		return buildAreaItems(strLayoutID);
	}
}
