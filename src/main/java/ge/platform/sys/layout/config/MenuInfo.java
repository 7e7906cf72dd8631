/*
 * Holds one menu entry of a layout: its id, name, type, display mode, folder URL and parameters,
 * module and right ids, three icon paths, a description and a nested list of child entries. The
 * entry reads and writes itself as XML or JSON through the JsonSerializableBase hooks, pairing
 * each field with a key from a decryptString call and handing the child list to MenuInfoColl. Its
 * owner is kept as an untyped parent; when that is a MenuInfoColl, the entry climbs through it to
 * reach its MenuGroup, LayoutInfo and LayoutConfig. That path lets it refresh the config cache
 * and, for one menu type, look up the module that supplies its name.
 */
package ge.platform.sys.layout.config;

import ge.platform.ActionBase;
import ge.platform.PlatUtil;
import ge.platform.sys.dict.action.DictAction;
import ge.platform.sys.user.config.ModuleConfig;
import ge.platform.sys.user.config.ModuleInfo;

import org.dom4j.Element;

import xos.io.JsonSerializableBase;
import xos.json.IConvertJsonObject;
import xos.json.JsonField;
import xos.json.JsonValue;

public class MenuInfo extends JsonSerializableBase implements IConvertJsonObject
{
	private static final long serialVersionUID = 51631731965945352L;
	
	@JsonField(name="menuId")
	private String menuId;	
	@JsonField(name="menuName")
	private String menuName;	
	@JsonField(name="menuType")
	private String menuType;
	@JsonField(name="showMode")	
	private String showMode;
	@JsonField(name="folderURL")	
	private String folderURL;
	@JsonField(name="urlParam")	
	private String urlParam;
	@JsonField(name="moduleId")	
	private String moduleId;
	@JsonField(name="rightId")
	private String rightId;
	@JsonField(name="")
	private String icon16x16;	
	@JsonField(name="")
	private String icon32x32;	
	@JsonField(name="")
	private String icon48x48;	
	@JsonField(name="desc")
	private String desc;
	/**
	 * Child entries; clear() replaces this with a fresh MenuInfoColl whose parent is this entry,
	 * so after construction it is never null and clone() and refreshCache() can use it directly.
	 */
	@JsonField(name="childs")
	private MenuInfoColl childs;
	
	/**
	 * Untyped owner; the lookups below only follow it when its class is exactly MenuInfoColl, so
	 * any other owner makes getGroup, getConfig, getLayout and getParentInfo return null.
	 */
	private Object parent = null;
	
	public String getIcon48x48(){
		return this.icon48x48;
	}
	
	/**
	 * Returns null when the entry is not yet attached to a collection that leads to a MenuGroup.
	 */
	public LayoutInfo getLayout(){
		MenuGroup gp = this.getGroup();
		return gp!=null?gp.getLayout():null;
	}
	
	/**
	 * Copies every field and clones the child collection, then points the cloned children back at
	 * the new entry so their group lookups climb through the copy. The copy keeps the same parent
	 * object but is not added to that parent's list.
	 */
	@Override
	public MenuInfo clone(){
		MenuInfo nNew = new MenuInfo(this.parent);
		nNew.menuId = this.menuId;
		nNew.menuName = this.menuName;
		nNew.menuType = this.menuType;
		nNew.showMode = this.showMode;
		nNew.folderURL = this.folderURL;
		nNew.urlParam = this.urlParam;
		nNew.moduleId = this.moduleId;
		nNew.rightId = this.rightId;		
		nNew.icon16x16 = this.icon16x16;
		nNew.icon32x32 = this.icon32x32;
		nNew.icon48x48 = this.icon48x48;
		nNew.desc = this.desc;
		nNew.childs = this.childs.clone();
		nNew.childs.setParentForLoad(nNew);
		return nNew;
	}
	
	/**
	 * Resets every field to an empty string and builds a new empty child list, then asks the
	 * owning LayoutConfig to refresh its cache. When called from a constructor the parent is not
	 * set yet, so the refresh finds no config and does nothing.
	 */
	@Override
	public void clear() {
		this.menuId = "";
		this.menuName = "";
		this.menuType = "";
		this.showMode = "";
		this.folderURL = "";
		this.urlParam = "";
		this.moduleId = "";
		this.rightId = "";
		this.icon16x16 = "";
		this.icon32x32 = "";
		this.icon48x48 = "";
		this.desc = "";
		this.childs = new MenuInfoColl(this);
		this.refreshConfigCache();
	}
	
	/**
	 * Walks up one level: the owning MenuInfoColl resolves its own group, which may itself climb
	 * through a parent MenuInfo, so nested entries reach the same MenuGroup as top-level ones.
	 */
	public MenuGroup getGroup(){
		MenuGroup gp = null;
		if(this.parent!=null && this.parent.getClass()==MenuInfoColl.class)
			gp = ((MenuInfoColl)this.parent).getGroup();
		return gp;
	}
	
	public LayoutConfig getConfig(){
		MenuGroup gp = this.getGroup();
		return gp!=null?gp.getConfig():null;
	}
	
	public void setIcon32x32(String sIcon32x32){
		this.icon32x32 = sIcon32x32;
	}

	public String getRightId() {
		return rightId;
	}
	
	public void setIcon16x16(String sIcon16x16){
		this.icon16x16 = sIcon16x16;
	}

	/**
	 * No-op when the entry is detached, because getConfig returns null without a group.
	 */
	private void refreshConfigCache(){
		LayoutConfig lc = this.getConfig();
		if(lc!=null)
			lc.refreshCache();
	}
	
	/**
	 * clear() runs before the parent is stored, so construction never triggers a config cache
	 * refresh.
	 */
	public MenuInfo(Object oParent){
		super();
		this.clear();
		this.setParentForLoad(oParent);
	}
	
	public void setMenuName(String sMenuName){
		this.menuName = sMenuName;
	}
	
	public MenuInfo(){
		super();
		this.clear();
	}
	
	/**
	 * Only forwards to the child list, which drops its id lookup table and recurses into each
	 * child; the entry itself holds no cache.
	 */
	public void refreshCache(){
		this.childs.refreshCache();
	}

	public void setDesc(String sDesc){
		this.desc = sDesc;
	}
	
	@Override
	public void setParentForLoad(Object oParent){
		this.parent = oParent;
	}
	
	/**
	 * Falls back to the module's name only when the stored name is null or empty and the
	 * lower-cased menu type matches the decrypted type string. In any other case the stored value,
	 * possibly empty, is returned unchanged.
	 */
	public String getMenuName(){
		String strName = this.menuName;
		if(strName==null || strName.length()<=0){
			if(this.getMenuType().toLowerCase().equals(ActionBase.decryptString(""))){
				ModuleInfo oModule = this.getModuleInfo();
				if(oModule!=null){
					strName = oModule.getModuleName();
				}
			}
		}
		return strName;
	}
	
	public void setRightId(String sRightId){
		this.rightId = sRightId;
	}
	
	/**
	 * Performs no checks and always reports success; the builder is never written to.
	 */
	public boolean valid(StringBuilder strErrorBuild)
	{
		return true;
	}
	
	public void setModuleId(String sModuleId){
		this.moduleId = sModuleId;
	}
	
	public void setMenuId(String sMenuId){
		this.menuId = sMenuId;
	}
	
	public void setShowMode(String sShowMode){
		this.showMode = sShowMode;
	}
	
	public String getMenuId(){
		return this.menuId;
	}
	
	public String getShowMode(){
		return this.showMode;
	}
	
	/**
	 * Returns the MenuInfo that owns the containing collection, or null for a top-level entry
	 * whose collection belongs to a MenuGroup.
	 */
	public MenuInfo getParentInfo(){
		MenuInfo mParent = null;
		if(this.parent!=null && this.parent.getClass()==MenuInfoColl.class)
			mParent = ((MenuInfoColl)this.parent).getParentInfo();
		return mParent;
	}
	
	public String getDesc(){
		return this.desc;
	}
	
	public void setIcon48x48(String sIcon48x48){
		this.icon48x48 = sIcon48x48;
	}
	
	public void setFolderURL(String sFolderURL){
		this.folderURL = sFolderURL;
	}
	
	public String getFolderURL(){
		return this.folderURL;
	}
	
	public void setUrlParam(String sUrlParam){
		this.urlParam = sUrlParam;
	}
	
	public String getIcon32x32(){
		return this.icon32x32;
	}

	public String getMenuType(){
		return this.menuType;
	}
	
	public String getModuleId(){
		return this.moduleId;
	}
	
	public String getIcon16x16(){
		return this.icon16x16;
	}

	public String getUrlParam(){
		return this.urlParam;
	}
	
	public void setMenuType(String sMenuType){
		this.menuType = sMenuType;
	}
	
	public MenuInfoColl getChilds(){
		return this.childs;
	}
	
	/**
	 * Each field is read with an empty-string default, so a missing attribute leaves the field
	 * empty rather than null.
	 */
	@Override
	public void onReadXmlNode(Element nodeInfo) {
		this.menuId = getXmlValue(nodeInfo, ActionBase.decryptString(""), "");
		this.menuName = getXmlValue(nodeInfo, DictAction.decryptString(""), "");
		this.menuType = getXmlValue(nodeInfo, ActionBase.decryptString(""), "");
		this.showMode = getXmlValue(nodeInfo, DictAction.decryptString(""), "");
		this.folderURL = getXmlValue(nodeInfo, ActionBase.decryptString(""), "");
		this.urlParam = getXmlValue(nodeInfo, DictAction.decryptString(""), "");
		this.moduleId = getXmlValue(nodeInfo, ActionBase.decryptString(""), "");
		this.rightId = getXmlValue(nodeInfo, DictAction.decryptString(""), "");
		this.icon16x16 = getXmlValue(nodeInfo, ActionBase.decryptString(""), "");
		this.icon32x32 = getXmlValue(nodeInfo, DictAction.decryptString(""), "");
		this.icon48x48 = getXmlValue(nodeInfo, ActionBase.decryptString(""), "");
		this.desc = getXmlValue(nodeInfo, DictAction.decryptString(""), "");
		// Children are read into the existing collection, which was created by clear() with this
		// entry as its parent.
		getXmlValueToObj(nodeInfo, ActionBase.decryptString(""), this.childs);
	}

	/**
	 * Mirrors onReadXmlNode for JSON, again defaulting absent attributes to an empty string before
	 * converting to text.
	 */
	@Override
	public void onReadJsonValue(JsonValue jVal) {
		this.menuId = getAttrValue(jVal, DictAction.decryptString(""), "").getValToString();
		this.menuName = getAttrValue(jVal, ActionBase.decryptString(""), "").getValToString();
		this.menuType = getAttrValue(jVal, DictAction.decryptString(""), "").getValToString();
		this.showMode = getAttrValue(jVal, ActionBase.decryptString(""), "").getValToString();
		this.folderURL = getAttrValue(jVal, DictAction.decryptString(""), "").getValToString();
		this.urlParam = getAttrValue(jVal, ActionBase.decryptString(""), "").getValToString();
		this.moduleId = getAttrValue(jVal, DictAction.decryptString(""), "").getValToString();
		this.rightId = getAttrValue(jVal, ActionBase.decryptString(""), "").getValToString();
		this.icon16x16 = getAttrValue(jVal, DictAction.decryptString(""), "").getValToString();
		this.icon32x32 = getAttrValue(jVal, ActionBase.decryptString(""), "").getValToString();
		this.icon48x48 = getAttrValue(jVal, DictAction.decryptString(""), "").getValToString();
		this.desc = getAttrValue(jVal, ActionBase.decryptString(""), "").getValToString();
		getAttrValueToObj(jVal, DictAction.decryptString(""), this.childs);
	}

	/**
	 * Returns null unless the lower-cased menu type matches the decrypted type string. The system
	 * is chosen by the layout's sysId when that is non-empty, otherwise the module config's
	 * default system is used, and the module is then found by this entry's moduleId.
	 */
	public ModuleInfo getModuleInfo() {
		ModuleInfo itemObj = null;
		if (this.getMenuType().toLowerCase().equals(DictAction.decryptString(""))) {
			String sSysId = this.getLayout().getSysId();
			ModuleConfig modCfg = PlatUtil.UserUtil().getModuleConfig();
			if (modCfg != null) {
				// An empty or null sysId on the layout selects the default system.
				if (sSysId != null && sSysId.length() > 0)
					itemObj = modCfg.getSystem(sSysId).getModule(this.getModuleId());
				else
					itemObj = modCfg.getDefaultSystem().getModule(this.getModuleId());
			}
		}
		return itemObj;
	}

	@Override
	public String getXMLTag() {
		return ActionBase.decryptString("");
	}

	/**
	 * Writes every field, then the child list, to the JSON value; the flag is passed through to
	 * setAttrValue for each attribute.
	 */
	@Override
	public void onSaveJsonValue(JsonValue jVal, boolean bExportSpaceAttr){
		this.setAttrValue(jVal, ActionBase.decryptString(""), this.menuId, bExportSpaceAttr);
		this.setAttrValue(jVal, DictAction.decryptString(""), this.menuName, bExportSpaceAttr);
		this.setAttrValue(jVal, ActionBase.decryptString(""), this.menuType, bExportSpaceAttr);
		this.setAttrValue(jVal, DictAction.decryptString(""), this.showMode, bExportSpaceAttr);
		this.setAttrValue(jVal, ActionBase.decryptString(""), this.folderURL, bExportSpaceAttr);
		this.setAttrValue(jVal, DictAction.decryptString(""), this.urlParam, bExportSpaceAttr);
		this.setAttrValue(jVal, ActionBase.decryptString(""), this.moduleId, bExportSpaceAttr);
		this.setAttrValue(jVal, DictAction.decryptString(""), this.rightId, bExportSpaceAttr);
		this.setAttrValue(jVal, ActionBase.decryptString(""), this.icon16x16, bExportSpaceAttr);
		this.setAttrValue(jVal, DictAction.decryptString(""), this.icon32x32, bExportSpaceAttr);
		this.setAttrValue(jVal, ActionBase.decryptString(""), this.icon48x48, bExportSpaceAttr);
		this.setAttrValue(jVal, DictAction.decryptString(""), this.desc, bExportSpaceAttr);
		this.setAttrValue(jVal, ActionBase.decryptString(""), this.childs, bExportSpaceAttr);
	}
	
	/**
	 * XML counterpart of onSaveJsonValue, writing the same fields in the same order and nesting
	 * the children last.
	 */
	@Override
	public void onSaveXmlNode(Element nodeInfo, boolean bExportSpaceAttr){
		this.setXmlValue(nodeInfo, DictAction.decryptString(""), this.menuId, bExportSpaceAttr);
		this.setXmlValue(nodeInfo, ActionBase.decryptString(""), this.menuName, bExportSpaceAttr);
		this.setXmlValue(nodeInfo, DictAction.decryptString(""), this.menuType, bExportSpaceAttr);
		this.setXmlValue(nodeInfo, ActionBase.decryptString(""), this.showMode, bExportSpaceAttr);
		this.setXmlValue(nodeInfo, DictAction.decryptString(""), this.folderURL, bExportSpaceAttr);
		this.setXmlValue(nodeInfo, ActionBase.decryptString(""), this.urlParam, bExportSpaceAttr);
		this.setXmlValue(nodeInfo, DictAction.decryptString(""), this.moduleId, bExportSpaceAttr);
		this.setXmlValue(nodeInfo, ActionBase.decryptString(""), this.rightId, bExportSpaceAttr);
		this.setXmlValue(nodeInfo, DictAction.decryptString(""), this.icon16x16, bExportSpaceAttr);
		this.setXmlValue(nodeInfo, ActionBase.decryptString(""), this.icon32x32, bExportSpaceAttr);
		this.setXmlValue(nodeInfo, DictAction.decryptString(""), this.icon48x48, bExportSpaceAttr);
		this.setXmlValue(nodeInfo, ActionBase.decryptString(""), this.desc, bExportSpaceAttr);
		this.setXmlValue(nodeInfo, DictAction.decryptString(""), this.childs, bExportSpaceAttr);
	}
}
