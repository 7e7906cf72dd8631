/*
 * Exported remote actions that let a logged-in user read the desktop configuration's layouts, each
 * layout's areas and the widget definitions, and let a platform admin add, replace, reorder or
 * delete them. Every edit first checks its arguments and PlatUtil.isPAdmin, then takes the
 * DesktopConfig from PlatUtil.DesktopUtil(), changes one of its collections in place and saves the
 * whole config; most edits then refresh the desktop cache. Reads take the same config and turn
 * objects into JSON with JsonUtil. Most methods answer through an XOSBResult, using bResult for
 * success, strError for failure and oResult for the payload. The Set methods take a state string
 * that chooses between appending a new entry and replacing an existing one.
 */
package ge.platform.sys.desktop.manage.action;

import ge.platform.PlatUtil;
import ge.platform.client.MDClient;
import ge.platform.metadata.form.RenderFormUtil;
import ge.platform.sys.desktop.config.AreaInfo;
import ge.platform.sys.desktop.config.AreaInfoColl;
import ge.platform.sys.desktop.config.DesktopConfig;
import ge.platform.sys.desktop.config.LayoutInfo;
import ge.platform.sys.desktop.config.LayoutInfoColl;
import ge.platform.sys.desktop.config.NavItem;
import ge.platform.sys.desktop.config.NavItemColl;
import ge.platform.sys.desktop.config.WidgetInfo;
import ge.platform.sys.desktop.config.WidgetInfoColl;
import ge.platform.sys.desktop.config.WidgetItem;
import ge.platform.sys.desktop.config.WidgetItemColl;
import ge.platform.sys.user.config.ModuleInfo;

import xos.JsonUtil;
import xos.StringUtil;
import xos.ajax.ExportClass;
import xos.ajax.ExportMethod;
import xos.json.JsonArray;
import xos.json.JsonValue;
import xos.lang.XOSBResult;

@ExportClass(copyrightState = ExportClass.CopyrightStateRequirement.None, moduleID = "DesktopDevAction")
public class DesktopDevAction {
	/**
	 * Moves an area one slot up or down in its layout. With areas [A,B,C], moving B up gives idx
	 * 0; removing B leaves [A,C], and inserting at 0 gives [B,A,C]. Moving B down gives idx 2;
	 * removing B leaves [A,C], and inserting at 2 gives [A,C,B]. The target index is one step from
	 * the old one, so it stays valid after the removal.
	 */
	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Login)
	public XOSBResult UpDownArea(String strLayoutID, String strAreaID,boolean bUp) {
		XOSBResult oa = new XOSBResult();
		if (StringUtil.isEmpty(strLayoutID) || StringUtil.isEmpty(strAreaID)) {
			oa.strError=emptyStr1;return oa;
		}
		if (!PlatUtil.isPAdmin()) {
			oa.strError=emptyStr1;return oa;
		}
		DesktopConfig cfg=PlatUtil.DesktopUtil().getDeskopConfig();
		if (cfg==null) {
			oa.strError=emptyStr1;return oa;
		}
		LayoutInfo li=cfg.getLayout(strLayoutID);
		AreaInfo ai=li.getAreaInfo(strAreaID);
		AreaInfoColl areas=li.getAreas();
		// An area that is not in the list returns at once, with no error set and nothing saved.
		int idx=areas.indexOf(ai);
		if (idx==-1) {
			return oa;
		}
		int nMove=0;
		if (bUp) {
			idx--;
			if (idx>=0) {
				nMove=1;
			}
		}else {
			idx++;
			if (idx<areas.size()) {
				nMove=1;
			}
		}
		// The area must be removed before it is inserted, or it would appear in the list twice.
		if (nMove!=0) {
			areas.removeById(strAreaID);
			areas.add(idx, ai);
			oa.bResult = PlatUtil.DesktopUtil().saveDesktopConfig(cfg);
			// The cache is refreshed whether or not the save succeeded.
			PlatUtil.DesktopUtil().refreshCache();
		}else {
			// An area already at the top or bottom edge counts as success, and the config is not
			// saved.
			oa.bResult =true;
		}
		return oa;
	}
	/**
	 * Adds or replaces an area in a layout from the JSON in strVal. strState picks the branch.
	 * Adding requires that the new area's own id is not already in the layout. Replacing looks up
	 * the old area by strID and keeps its position in the list.
	 */
	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Login)
	public XOSBResult SetArea(String strLayoutID,String strID, String strVal, String strState) {
		XOSBResult oa = new XOSBResult();
		if (StringUtil.isEmpty(strLayoutID) || StringUtil.isEmpty(strVal) || StringUtil.isEmpty(strState)) {
			oa.strError=emptyStr1;return oa;
		}
		if (!PlatUtil.isPAdmin()) {
			oa.strError=emptyStr1;return oa;
		}
		DesktopConfig cfg=PlatUtil.DesktopUtil().getDeskopConfig();
		if (cfg==null) {
			oa.strError=emptyStr1;return oa;
		}
		LayoutInfo li=this.onGetLayoutByID(strLayoutID);
		if (li==null) {
			return oa;
		}
		AreaInfo ai = null;
		AreaInfoColl areas=li.getAreas();
		// Returns null when strVal does not deserialize into an AreaInfo, and the else branch then
		// sets strError.
		Object ti=JsonUtil.jsonToObject(strVal, AreaInfo.class);
		if (ti != null) {
			ai = (AreaInfo) ti;
		}
		int idx = 0;
		if (ai != null) {
			boolean bChanged = false;
			if (strState.equals(RenderFormUtil.decrypt(emptyStr2))) {
				// In the add branch the duplicate check uses the id inside the JSON, not strID. A
				// clash returns an error before anything is appended.
				String id=ai.getAreaId();
				AreaInfo oldArea=li.getAreaInfo(id);
				if (oldArea!=null) {
					oa.strError=emptyStr1;
					oa.bResult=false;
					return oa;
				}
				areas.add(ai);
				bChanged = true;
			} else if (strState.equals(MDClient.decrypt(emptyStr2))) {
				AreaInfo oldArea=li.getAreaInfo(strID);
				// Replace overwrites in place, so the area keeps its position in the list.
				idx = areas.indexOf(oldArea);
				areas.set(idx, ai);
				bChanged = true;
			}
			// When strState matches neither branch, nothing is saved and oa comes back without an
			// error.
			if (bChanged) {
				oa.bResult = PlatUtil.DesktopUtil().saveDesktopConfig(cfg);
				if (oa.bResult==true) {
					PlatUtil.DesktopUtil().refreshCache();
					// The response is the submitted JSON with strID set on one attribute, so the
					// caller gets back the key it used.
					JsonValue obs = JsonUtil.objToJsonValue(strVal);
					obs.setAttrValue(RenderFormUtil.decrypt(emptyStr2), strID);
					oa.oResult = obs;
				}
			}
		}else {
			oa.strError=emptyStr1;
		}
		return oa;
	}
	
	public LayoutInfo onGetLayoutByID(String strLayoutID) {
		LayoutInfo li=null;
		if (StringUtil.isEmpty(strLayoutID)) {
			return li;
		}
		DesktopConfig cfg=PlatUtil.DesktopUtil().getDeskopConfig();
		if (cfg!=null) {
			li = cfg.getLayout(strLayoutID);
		}
		return li;
	}
	
	/**
	 * Same add/replace flow as SetArea, applied to the config's layout list. strID is not checked
	 * for emptiness, because the add branch takes the id from the JSON instead.
	 */
	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Login)
	public XOSBResult SetLayout(String strID, String strVal, String strState) {
		XOSBResult oa = new XOSBResult();
		if (StringUtil.isEmpty(strVal) || StringUtil.isEmpty(strState)) {
			oa.strError=emptyStr1;return oa;
		}
		if (!PlatUtil.isPAdmin()) {
			oa.strError=emptyStr1;return oa;
		}
		DesktopConfig cfg=PlatUtil.DesktopUtil().getDeskopConfig();
		if (cfg==null) {
			oa.strError=emptyStr1;return oa;
		}
		LayoutInfo li = null;
		LayoutInfoColl layouts=cfg.getLayouts();
		Object ti=JsonUtil.jsonToObject(strVal, LayoutInfo.class);
		if (ti != null) {
			li = (LayoutInfo) ti;
		}
		int idx = 0;
		if (li != null) {
			boolean bChanged = false;
			if (strState.equals(MDClient.decrypt(emptyStr2))) {
				String id=li.getLayoutId();
				LayoutInfo oldLayout=cfg.getLayout(id);
				if (oldLayout!=null) {
					oa.strError=emptyStr1;
					return oa;
				}
				layouts.add(li);
				bChanged = true;
			} else if (strState.equals(RenderFormUtil.decrypt(emptyStr2))) {
				LayoutInfo oldLayout=cfg.getLayout(strID);
				idx = layouts.indexOf(oldLayout);
				layouts.set(idx, li);
				bChanged = true;
			}
			if (bChanged) {
				oa.bResult = PlatUtil.DesktopUtil().saveDesktopConfig(cfg);
				if (oa.bResult==true) {
					PlatUtil.DesktopUtil().refreshCache();
					JsonValue obs = JsonUtil.objToJsonValue(strVal);
					obs.setAttrValue(MDClient.decrypt(emptyStr2), strID);
					oa.oResult = obs;
				}
			}
		}else {
			oa.strError=emptyStr1;
		}
		return oa;
	}
	/**
	 * Only a login is needed here. The live LayoutInfo object is returned as oResult, not a JSON
	 * copy.
	 */
	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Login)
	public XOSBResult GetLayoutByID(String strLayoutID) {
		XOSBResult oa=new XOSBResult();
		if (!StringUtil.isEmpty(strLayoutID)) {
			LayoutInfo li=this.onGetLayoutByID(strLayoutID);
			if (li!=null) {
				oa.bResult =true;
				oa.oResult = li;
			}
		}else {
			oa.strError=emptyStr1;
		}
		return oa;
	}
	
	/**
	 * Returns an area as JSON with its nav and widget lists enriched for display. A nav item gets
	 * the module's name and type when its module is found in the default system's module config. A
	 * widget item gets the widget's name and description from the layout's config. Items whose
	 * module or widget is not found are left out of the rebuilt arrays.
	 */
	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Login)
	public XOSBResult GetAreaByID(String strLayoutID,String strAreaID) {
		XOSBResult oa=new XOSBResult();
		if (StringUtil.isEmpty(strLayoutID)||StringUtil.isEmpty(strAreaID)) {
			oa.strError=emptyStr1;return oa;
		}
		LayoutInfo li=this.onGetLayoutByID(strLayoutID);
		if (li==null) {
			return oa;
		}
		AreaInfo ai=li.getAreaInfo(strAreaID);
		if (ai==null) {
			return oa;
		}
		JsonValue obs =JsonUtil.objToJsonValue(ai);
		NavItemColl nc=ai.getNavs();
		if (nc!=null&&nc.size()>0) {
			JsonArray arr1=new JsonArray();
			for (int i=0;i<nc.size();i++) {
				NavItem wi=nc.get(i);
				String wid=wi.getModuleId();
				// An unknown module id gives a null ModuleInfo, and that nav item is skipped.
				ModuleInfo mi=PlatUtil.UserUtil().getModuleConfig().getDefaultSystem().getModule(wid);
				if (mi!=null) {
					JsonValue ov=JsonUtil.objToJsonValue(wi);
					ov.setAttrValue(RenderFormUtil.decrypt(emptyStr2),mi.getModuleName(),true);
					ov.setAttrValue(MDClient.decrypt(emptyStr2),mi.getModuleType(),true);
					arr1.add(ov);
				}
			}
			// The enriched array is written over the area's own attribute, replacing the plain
			// serialized nav list.
			obs.setAttrValue(RenderFormUtil.decrypt(emptyStr2),arr1,true);
		}
		WidgetItemColl wc=ai.getWidgets();
		if (wc!=null&&wc.size()>0) {
			JsonArray arr2=new JsonArray();
			for (int i=0;i<wc.size();i++) {
				WidgetItem wi=wc.get(i);
				String wid=wi.getWidgetId();
				WidgetInfo info=li.getConfig().getWidget(wid);
				if (info!=null) {
					JsonValue ov=JsonUtil.objToJsonValue(wi);
					ov.setAttrValue(MDClient.decrypt(emptyStr2),info.getWidgetName(),true);
					ov.setAttrValue(RenderFormUtil.decrypt(emptyStr2),info.getDesc(),true);
					arr2.add(ov);
				}
			}
			obs.setAttrValue(MDClient.decrypt(emptyStr2),arr2,true);
		}
		// Success is reported only when the serialized area is a real JSON value.
		if (obs!=null&&!obs.isNull()) {
			oa.bResult =true;
			oa.oResult = obs;
		}
		return oa;
	}	
	
	

	
	
	/**
	 * Same one-step move algorithm as UpDownArea, applied to the config's layout list. A layout
	 * already at an edge counts as success without a save.
	 */
	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Login)
	public XOSBResult UpDownLayout(String strLayoutID,boolean bUp) {
		XOSBResult oa = new XOSBResult();
		if (StringUtil.isEmpty(strLayoutID)) {
			oa.strError=emptyStr1;return oa;
		}
		if (!PlatUtil.isPAdmin()) {
			oa.strError=emptyStr1;return oa;
		}
		DesktopConfig cfg=PlatUtil.DesktopUtil().getDeskopConfig();
		LayoutInfo li=cfg.getLayout(strLayoutID);
		LayoutInfoColl layouts=cfg.getLayouts();
		int idx=cfg.getLayouts().indexOf(li);
		if (idx==-1) {
			return oa;
		}
		int nMove=0;
		if (bUp) {
			idx--;
			if (idx>=0) {
				nMove=1;
			}
		}else {
			idx++;
			if (idx<layouts.size()) {
				nMove=1;
			}
		}
		if (nMove!=0) {
			layouts.removeById(strLayoutID);
			layouts.add(idx, li);
			oa.bResult = PlatUtil.DesktopUtil().saveDesktopConfig(cfg);
		}else {
			oa.bResult =true;
		}
		return oa;
	}
	
	/**
	 * Removes an area from a layout. A missing layout returns silently, while a missing area sets
	 * strError. The cache is refreshed only after a successful save.
	 */
	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Login)
	public XOSBResult DeleteArea(String strLayoutID,String strID) {
		XOSBResult oa = new XOSBResult();
		if (StringUtil.isEmpty(strLayoutID)||StringUtil.isEmpty(strID)) {
			oa.strError=emptyStr1;return oa;
		}
		if (!PlatUtil.isPAdmin()) {
			oa.strError=emptyStr1;return oa;
		}
		DesktopConfig cfg=PlatUtil.DesktopUtil().getDeskopConfig();
		LayoutInfo li=cfg.getLayout(strLayoutID);
		if (li==null) {
			return oa;
		}
		AreaInfo ai=li.getAreaInfo(strID);
		if (ai!=null) {
			li.getAreas().removeById(strID);
			oa.bResult = PlatUtil.DesktopUtil().saveDesktopConfig(cfg);
			if (oa.bResult) {
				PlatUtil.DesktopUtil().refreshCache();
			}
		}else {
			oa.strError=emptyStr1;
		}
		return oa;
	}	
	
	
	/**
	 * Returns the layout's areas as a JSON array. An empty id, an unknown layout or a layout with
	 * no areas all give an empty array, never null.
	 */
	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Login)
	public JsonArray GetAreas(String strLayoutID) {
		JsonArray jr=new JsonArray();
		if (StringUtil.isEmpty(strLayoutID)) {
			return jr;
		}
		LayoutInfo li=this.onGetLayoutByID(strLayoutID);
		if (li!=null) {
			AreaInfoColl cc=li.getAreas();
			if (cc!=null&&cc.size()>0) {
				JsonValue obs = JsonUtil.objToJsonValue(cc);
				if (obs != null && obs.isArray()) {
					jr =obs.getValToArray();
				}
			}
		}
		return jr;
	}	
	
	
	
	
	/**
	 * A layout can be deleted only when it has no areas. A layout that still has areas, an unknown
	 * layout and a missing config all set strError.
	 */
	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Login)
	public XOSBResult DeleteLayout(String strLayoutID) {
		XOSBResult oa = new XOSBResult();
		if (StringUtil.isEmpty(strLayoutID)) {
			oa.strError=emptyStr1;return oa;
		}
		if (!PlatUtil.isPAdmin()) {
			oa.strError=emptyStr1;return oa;
		}
		DesktopConfig cfg=PlatUtil.DesktopUtil().getDeskopConfig();
		if (cfg!=null) {
			LayoutInfoColl lc=cfg.getLayouts();
			LayoutInfo li=cfg.getLayout(strLayoutID);
			if (li!=null&&li.getAreas().size()==0) {
				lc.removeById(strLayoutID);
				oa.bResult = PlatUtil.DesktopUtil().saveDesktopConfig(cfg);
				if (oa.bResult) {
					PlatUtil.DesktopUtil().refreshCache();
				}
			}else {
				oa.strError=emptyStr1;
			}
		}else {
			oa.strError=emptyStr1;
		}
		return oa;
	}	
	
	
	
	
	/**
	 * Serializes the whole config and returns one array attribute from it. An empty array is
	 * returned when the config is missing or the attribute is not an array.
	 */
	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Login)
	public JsonArray GetLWidgetItems() {
		JsonArray jr=new JsonArray();
		DesktopConfig cfg=PlatUtil.DesktopUtil().getDeskopConfig();
		if (cfg==null) {
			return jr;
		}
		JsonValue obs = JsonUtil.objToJsonValue(cfg);
		if (obs != null && !obs.isNull()) {
			obs= obs.getAttrValue(MDClient.decrypt(emptyStr2),null);
			if (obs != null && obs.isArray()) {
				jr = obs.getValToArray();
			} 
		}
		return jr;
	}	
	
	/**
	 * Same extraction as GetLWidgetItems, but it reads a different attribute name from the
	 * serialized config.
	 */
	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Login)
	public JsonArray GetLayoutItems() {
		JsonArray jr=new JsonArray();
		DesktopConfig cfg=PlatUtil.DesktopUtil().getDeskopConfig();
		if (cfg==null) {
			return jr;
		}
		JsonValue obs = JsonUtil.objToJsonValue(cfg);
		if (obs != null && !obs.isNull()) {
			obs= obs.getAttrValue(RenderFormUtil.decrypt(emptyStr2),null);
			if (obs != null && obs.isArray()) {
				jr = obs.getValToArray();
			} 
		}
		return jr;
	}	
	
	/**
	 * Both fields are final and are set once in the constructor. emptyStr1 fills every strError.
	 * emptyStr2 is the argument to each decrypt call that produces a state key or an attribute
	 * name.
	 */
	private final String emptyStr1;
	private final String emptyStr2;
	public DesktopDevAction() {
		emptyStr1=emptyStr2="";
	}

	/**
	 * Add/replace flow for widget definitions at the config level. strWidgetID must be non-empty
	 * even when adding, though the add branch checks for duplicates using the id inside the JSON.
	 */
	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Login)
	public XOSBResult SetWidget(String strWidgetID, String strVal, String strState) {
		XOSBResult oa = new XOSBResult();
		if (StringUtil.isEmpty(strWidgetID) || StringUtil.isEmpty(strVal) || StringUtil.isEmpty(strState)) {
			oa.strError=emptyStr1;return oa;
		}
		if (!PlatUtil.isPAdmin()) {
			oa.strError=emptyStr1;return oa;
		}
		DesktopConfig cfg=PlatUtil.DesktopUtil().getDeskopConfig();
		WidgetInfoColl wc=cfg.getWidgets();
		WidgetInfo wi = null;
		Object ti=JsonUtil.jsonToObject(strVal, WidgetInfo.class);
		if (ti != null) {
			wi = (WidgetInfo) ti;
		}
		int idx = 0;
		if (wi != null) {
			boolean t = false;
			if (strState.equals(RenderFormUtil.decrypt(emptyStr2))) {
				String id=wi.getWidgetId();
				WidgetInfo old_wi=cfg.getWidget(id);
				if (old_wi!=null) {
					oa.strError=emptyStr1;
					oa.bResult=false;
					return oa;
				}
				wc.add(wi);
				t = true;
			} else if (strState.equals(MDClient.decrypt(emptyStr2))) {
				WidgetInfo old_wi=cfg.getWidget(strWidgetID);
				// The replaced widget keeps its position in the config's widget list.
				idx = wc.indexOf(old_wi);
				wc.set(idx, wi);
				t = true;
			}
			if (t) {
				oa.bResult = PlatUtil.DesktopUtil().saveDesktopConfig(cfg);
				if (oa.bResult==true) {
					PlatUtil.DesktopUtil().refreshCache();
					JsonValue obs = JsonUtil.objToJsonValue(strVal);
					obs.setAttrValue(RenderFormUtil.decrypt(emptyStr2), strWidgetID);
					oa.oResult = obs;
				}
			}
		}else {
			oa.strError=emptyStr1;
		}
		return oa;
	}
	/**
	 * Removes a widget definition by id. An unknown id returns without an error and without
	 * saving.
	 */
	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Login)
	public XOSBResult DeleteWidget(String strWidgetID) {
		XOSBResult oa = new XOSBResult();
		if (StringUtil.isEmpty(strWidgetID)) {
			oa.strError=emptyStr1;return oa;
		}
		if (!PlatUtil.isPAdmin()) {
			oa.strError=emptyStr1;return oa;
		}
		DesktopConfig cfg=PlatUtil.DesktopUtil().getDeskopConfig();
		WidgetInfoColl wc=cfg.getWidgets();
		WidgetInfo wi=cfg.getWidget(strWidgetID);
		if (wi!=null) {
			wc.removeById(strWidgetID);
			oa.bResult = PlatUtil.DesktopUtil().saveDesktopConfig(cfg);
			if (oa.bResult) {
				PlatUtil.DesktopUtil().refreshCache();
			}
		}
		return oa;
	}	
	
	/**
	 * Needs only a login. It returns the live WidgetInfo, and bResult is set only when the widget
	 * is found.
	 */
	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Login)
	public XOSBResult GetWidgetByID(String strWidgetID) {
		XOSBResult oa=new XOSBResult();
		WidgetInfo wi=findWidget(strWidgetID);
		if (wi!=null) {
			oa.bResult =true;
			oa.oResult = wi;
		}
		return oa;
	}	
	
	/**
	 * Looks the widget up by id in the current desktop config.
	 */
	private WidgetInfo findWidget(String strWidgetID) {
		DesktopConfig cfg=PlatUtil.DesktopUtil().getDeskopConfig();
		return cfg.getWidget(strWidgetID);
	}	
	
	
}
