/*
 * Holds one system's settings: identity, flags for rights, organisation and user creation or
 * deletion, enterprise module packages, a description, user types, and trees of modules and
 * enterprise modules. The settings are read and written as JSON or XML through the
 * JsonSerializableBase hooks, with the same defaults that clear() sets. Lookups are cached lazily:
 * department configs per application id come from IPlatformEvent handlers, and flat id maps are
 * built over both module trees. refreshCache drops these caches. The parent link, set by
 * SystemInfoColl, lets getConfig reach the owning ModuleConfig, which clear asks to refresh.
 */
package ge.platform.sys.user.config;

import ge.platform.IPlatformEvent;
import ge.platform.metadata.MetadataAction;
import ge.platform.metadata.modules.dataio.action.ExportDataAction;
import ge.platform.sys.user.config.dept.DeptConfig;

import xos.ConvertUtil;
import xos.domain.Domain;
import xos.io.JsonSerializableBase;
import xos.json.IConvertJsonObject;
import xos.json.JsonField;
import xos.json.JsonValue;
import xos.lang.XArrayList;
import xos.lang.XHashtable;
import xos.lang.XListHash;

/**
 * 系统信息
 * 
 *
 */
public class SystemInfo  extends JsonSerializableBase implements IConvertJsonObject {

	private static final long serialVersionUID = -5028671641032659122L;
	@JsonField(name="sysId")
	private String sysId;
	@JsonField(name="sysName")
	private String sysName;
	@JsonField(name="isRight")
	private boolean right;
	@JsonField(name="isOrg")
	private boolean org;
	@JsonField(name="orgModuleId")
	private String orgModuleId;
	@JsonField(name="orgSetUrl")
	private String orgSetUrl;
	@JsonField(name="isUserNew")
	private boolean userNew;
	@JsonField(name="isUserDel")
	private boolean userDel;
	@JsonField(name="isEntModule")
	private boolean entModule;
	@JsonField(name="entPackages")
	private String entPackages;
	@JsonField(name="desc")
	private String desc;
	@JsonField(name="userType")
	private XListHash userTypes = new XListHash();
	@JsonField(name="modules")
	private ModuleInfoColl modules;
	@JsonField(name="ents")
	private EntModuleInfoColl ents;
	/**
	 * Set by SystemInfoColl when it adopts this object. getConfig uses it only when its runtime
	 * class is exactly SystemInfoColl.
	 */
	private Object parent = null;
	/**
	 * Maps an application id to the DeptConfig loaded for it. It is created on first use and
	 * dropped by refreshCache.
	 */
	private XHashtable deptConfigCache = null;
	/**
	 * Flat map from module id to ModuleInfo covering every node of the modules tree, nested
	 * children included. It is built on first lookup.
	 */
	private XHashtable moduleMap = null;
	private XHashtable entModuleMap = null;
	
	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getDesc() {
		return this.desc;
	}

	/**
	 * clear runs while parent is still null, so it has no config to refresh yet.
	 */
	public SystemInfo() {
		clear();
	}
	
	/**
	 * clear runs before the parent is stored, so building an object never refreshes the owner's
	 * cache. Only later calls to clear do.
	 */
	public SystemInfo(Object parent) {
		clear();
		setParentForLoad(parent);
	}

	/**
	 * Resets to defaults: userNew and userDel become true, the other flags false, and the strings
	 * empty. The module collections are replaced with new ones owned by this object.
	 */
	public void clear() {
		sysId = "";
		sysName = "";
		right = false;
		org = false;
		orgModuleId = "";
		orgSetUrl = "";
		this.userNew = true;
		this.userDel = true;
		entModule = false;
		entPackages = "";
		desc = "";
		userTypes = new XListHash();
		modules = new ModuleInfoColl(this);
		ents = new EntModuleInfoColl(this);
		refreshParentConfig();
	}
	
	public void setSysId(String sysId) {
		this.sysId = sysId;		
	}

	public void setSysName(String sysName) {
		this.sysName = sysName;
	}

	public void setIsRight(boolean isRight) {
		this.right = isRight;
	}

	public void setIsOrg(boolean isOrg) {
		this.org = isOrg;
	}

	public void setOrgModuleId(String orgModuleId) {
		this.orgModuleId = orgModuleId;
	}
	
	public void setOrgSetUrl(String orgSetUrl) {
		this.orgSetUrl = orgSetUrl;
	}
	
	public void setIsUserNew(boolean bNew) {
		this.userNew = bNew;
	}
		
	public void setIsUserDel(boolean bDel) {
		this.userDel = bDel;
	}

	public void setIsEntModule(boolean bEntModule) {
		this.entModule = bEntModule;
	}

	public void setEntPackages(String entPackages) {
		this.entPackages = entPackages;
	}

	public String getSysId() {
		return sysId;
	}

	public String getSysName() {
		return sysName;
	}

	public boolean getIsRight() {
		return right;
	}

	public boolean getIsOrg() {
		return org;
	}

	public String getOrgModuleId() {
		return orgModuleId;
	}

	public String getOrgSetUrl() {
		return orgSetUrl;
	}

	public boolean getIsUserNew() {
		return this.userNew;
	}

	public boolean getIsUserDel() {
		return this.userDel;
	}
	
	public boolean getIsEntModule() {
		return this.entModule;
	}
	
	public String getEntPackages() {
		return this.entPackages;
	}
	
	public XListHash getUserType() {
		return this.userTypes;
	}

	public ModuleInfoColl getModules() {
		return this.modules;
	}

	public EntModuleInfoColl getEnts() {
		return this.ents;
	}

	/**
	 * Each scalar falls back to the same default as clear when its attribute is absent: empty
	 * strings, false for right, org and entModule, and true for userNew and userDel. userTypes,
	 * modules and ents are filled in place, so the collections keep this object as their parent.
	 */
	public void onReadJsonValue(JsonValue jVal) {
		JsonValue jItem;

		jItem = getAttrValue(jVal, MetadataAction.ALLATORIxDEMO(""), "");
		sysId = jItem.getValToString();
		jItem = getAttrValue(jVal, ExportDataAction.ALLATORIxDEMO(""), "");
		sysName = jItem.getValToString();
		jItem = getAttrValue(jVal, MetadataAction.ALLATORIxDEMO(""), false);
		right = jItem.getValToBool();
		jItem = getAttrValue(jVal, ExportDataAction.ALLATORIxDEMO(""), false);
		org = jItem.getValToBool();
		jItem = getAttrValue(jVal, MetadataAction.ALLATORIxDEMO(""), "");
		orgModuleId = jItem.getValToString();
		jItem = getAttrValue(jVal, ExportDataAction.ALLATORIxDEMO(""), "");
		orgSetUrl = jItem.getValToString();
		jItem = getAttrValue(jVal, MetadataAction.ALLATORIxDEMO(""), true);
		userNew = jItem.getValToBool();
		jItem = getAttrValue(jVal, ExportDataAction.ALLATORIxDEMO(""), true);
		userDel = jItem.getValToBool();
		jItem = getAttrValue(jVal, MetadataAction.ALLATORIxDEMO(""), false);
		entModule = jItem.getValToBool();
		jItem = getAttrValue(jVal, ExportDataAction.ALLATORIxDEMO(""), "");
		entPackages = jItem.getValToString();
		jItem = getAttrValue(jVal, MetadataAction.ALLATORIxDEMO(""), "");
		desc = jItem.getValToString();
		getAttrValueToHas(jVal, ExportDataAction.ALLATORIxDEMO(""), userTypes);
		getAttrValueToObj(jVal, MetadataAction.ALLATORIxDEMO(""), modules);
		getAttrValueToObj(jVal, ExportDataAction.ALLATORIxDEMO(""), ents);
	}

	/**
	 * Writes the same members in the same order that onReadJsonValue reads them. bExportSpaceAttr
	 * is passed unchanged to every base call.
	 */
	public void onSaveJsonValue(JsonValue jVal, boolean bExportSpaceAttr) {
		setAttrValue(jVal, MetadataAction.ALLATORIxDEMO(""), sysId, bExportSpaceAttr);
		setAttrValue(jVal, ExportDataAction.ALLATORIxDEMO(""), sysName, bExportSpaceAttr);
		setAttrValue(jVal, MetadataAction.ALLATORIxDEMO(""), right, bExportSpaceAttr);
		setAttrValue(jVal, ExportDataAction.ALLATORIxDEMO(""), org, bExportSpaceAttr);
		setAttrValue(jVal, MetadataAction.ALLATORIxDEMO(""), orgModuleId, bExportSpaceAttr);
		setAttrValue(jVal, ExportDataAction.ALLATORIxDEMO(""), orgSetUrl, bExportSpaceAttr);
		setAttrValue(jVal, MetadataAction.ALLATORIxDEMO(""), userNew, bExportSpaceAttr);
		setAttrValue(jVal, ExportDataAction.ALLATORIxDEMO(""), userDel, bExportSpaceAttr);
		setAttrValue(jVal, MetadataAction.ALLATORIxDEMO(""), entModule, bExportSpaceAttr);
		setAttrValue(jVal, ExportDataAction.ALLATORIxDEMO(""), entPackages, bExportSpaceAttr);
		setAttrValue(jVal, MetadataAction.ALLATORIxDEMO(""), desc, bExportSpaceAttr);
		setAttrValue(jVal, ExportDataAction.ALLATORIxDEMO(""), userTypes, bExportSpaceAttr);
		setAttrValue(jVal, MetadataAction.ALLATORIxDEMO(""), modules, bExportSpaceAttr);
		setAttrValue(jVal, ExportDataAction.ALLATORIxDEMO(""), ents, bExportSpaceAttr);
	}
		
	/**
	 * {@inheritDoc}
	 */
	public void onReadXmlNode(org.dom4j.Element xmlNode) {
		String sVal;
		sVal = getXmlValue(xmlNode, ExportDataAction.ALLATORIxDEMO(""), "");		
		sysId = sVal;
		sVal = getXmlValue(xmlNode, MetadataAction.ALLATORIxDEMO(""), "");		
		sysName = sVal;
		sVal = getXmlValue(xmlNode, ExportDataAction.ALLATORIxDEMO(""), MetadataAction.ALLATORIxDEMO(""));		
		right = ConvertUtil.toBoolean(sVal);
		sVal = getXmlValue(xmlNode, ExportDataAction.ALLATORIxDEMO(""), MetadataAction.ALLATORIxDEMO(""));		
		org = ConvertUtil.toBoolean(sVal);
		sVal = getXmlValue(xmlNode, ExportDataAction.ALLATORIxDEMO(""), "");		
		orgModuleId = sVal;
		sVal = getXmlValue(xmlNode, MetadataAction.ALLATORIxDEMO(""), "");		
		orgSetUrl = sVal;
		sVal = getXmlValue(xmlNode, ExportDataAction.ALLATORIxDEMO(""), MetadataAction.ALLATORIxDEMO(""));
		userNew = ConvertUtil.toBoolean(sVal);
		sVal = getXmlValue(xmlNode, ExportDataAction.ALLATORIxDEMO(""), MetadataAction.ALLATORIxDEMO(""));
		userDel = ConvertUtil.toBoolean(sVal);
		sVal = getXmlValue(xmlNode, ExportDataAction.ALLATORIxDEMO(""), MetadataAction.ALLATORIxDEMO(""));
		entModule = ConvertUtil.toBoolean(sVal);
		sVal = getXmlValue(xmlNode, ExportDataAction.ALLATORIxDEMO(""), "");		
		entPackages = sVal;
		sVal = getXmlValue(xmlNode, MetadataAction.ALLATORIxDEMO(""), "");		
		desc = sVal;
		getXmlValueToHas(xmlNode, ExportDataAction.ALLATORIxDEMO(""), this.userTypes);
		getXmlValueToObj(xmlNode, MetadataAction.ALLATORIxDEMO(""), this.modules);
		getXmlValueToObj(xmlNode, ExportDataAction.ALLATORIxDEMO(""), this.ents);
	}

	/**
	 * {@inheritDoc}
	 */
	public void onSaveXmlNode(org.dom4j.Element xmlNode, boolean bExportSpaceAttr) {
		setXmlValue(xmlNode, ExportDataAction.ALLATORIxDEMO(""), sysId, bExportSpaceAttr);
		setXmlValue(xmlNode, MetadataAction.ALLATORIxDEMO(""), sysName, bExportSpaceAttr);
		setXmlValue(xmlNode, ExportDataAction.ALLATORIxDEMO(""), ConvertUtil.toString(right), bExportSpaceAttr);
		setXmlValue(xmlNode, MetadataAction.ALLATORIxDEMO(""), ConvertUtil.toString(org), bExportSpaceAttr);
		setXmlValue(xmlNode, ExportDataAction.ALLATORIxDEMO(""), orgModuleId, bExportSpaceAttr);
		setXmlValue(xmlNode, MetadataAction.ALLATORIxDEMO(""), orgSetUrl, bExportSpaceAttr);
		setXmlValue(xmlNode, ExportDataAction.ALLATORIxDEMO(""), ConvertUtil.toString(userNew), bExportSpaceAttr);
		setXmlValue(xmlNode, MetadataAction.ALLATORIxDEMO(""), ConvertUtil.toString(userDel), bExportSpaceAttr);
		setXmlValue(xmlNode, ExportDataAction.ALLATORIxDEMO(""), ConvertUtil.toString(entModule), bExportSpaceAttr);
		setXmlValue(xmlNode, MetadataAction.ALLATORIxDEMO(""), entPackages, bExportSpaceAttr);
		setXmlValue(xmlNode, ExportDataAction.ALLATORIxDEMO(""), desc, bExportSpaceAttr);
		setXmlValue(xmlNode, MetadataAction.ALLATORIxDEMO(""), this.userTypes);
		setXmlValue(xmlNode, ExportDataAction.ALLATORIxDEMO(""), this.modules, bExportSpaceAttr);
		setXmlValue(xmlNode, MetadataAction.ALLATORIxDEMO(""), this.ents, bExportSpaceAttr);
	}
		
	/**
	 * Asks each registered IPlatformEvent handler in enumeration order and stops at the first
	 * non-null answer. It returns null when no handler supplies one or when none are registered.
	 */
	private DeptConfig loadDeptConfig(String strOrgModuleId, String strSysId, String strAppId) {
		IPlatformEvent event;
		XArrayList eventList = Domain.enumIEventObjArray(IPlatformEvent.class);
		int i, n;
		DeptConfig deptConfig = null;
		
		for (i = 0, n = eventList.size(); i < n; i++) {
			event = (IPlatformEvent)eventList.get(i);
			deptConfig = event.onGetDeptConfig(strOrgModuleId, strSysId, strAppId);
			if (deptConfig != null) {
				break;
			}
		}
		
		return deptConfig;
	}
	
	private XHashtable getDeptConfigCache() {
		if (deptConfigCache == null) {
			deptConfigCache = new XHashtable();
		}
		
		return deptConfigCache;
	}
	
	/**
	 * Returns null without asking any handler unless org is true and orgModuleId is non-empty.
	 * Otherwise the result is cached per application id. For example, the first call for "A" loads
	 * the config through the handlers and stores it, and the next call for "A" is answered from
	 * the cache until refreshCache.
	 */
	public DeptConfig getDeptConfig(String strAppId) {
		DeptConfig deptConfig = null;	

		if (org && orgModuleId != null && orgModuleId.length() > 0) {
			deptConfig = (DeptConfig)getDeptConfigCache().get(strAppId);
			if (deptConfig == null) {
				deptConfig = loadDeptConfig(orgModuleId, sysId, strAppId);
				getDeptConfigCache().put(strAppId, deptConfig);
			}	
		}

		return deptConfig;
	}
	
	/**
	 * Walks the tree depth-first and recurses into each module's children. For example, a root A
	 * with child B, which has child C, yields entries for A, B and C in one map.
	 */
	private void addModulesToMap(ModuleInfoColl modules, XHashtable map) {
		int i, n;
		ModuleInfo module;
		for (i = 0, n = modules.size(); i < n; i++) {
			module = modules.get(i);
			map.put(module.getModuleId(), module);
			addModulesToMap(module.getChilds(), map);
		}
	}
	
	/**
	 * The map reflects the tree as it was on the first call. Later edits to modules show up only
	 * after refreshCache clears the map.
	 */
	private XHashtable getModuleMap() {
		if (moduleMap == null) {
			moduleMap = new XHashtable();
			addModulesToMap(getModules(), moduleMap);
		}
		
		return moduleMap;
	}

	/**
	 * Works the same way as addModulesToMap, but over the enterprise module tree.
	 */
	private void addEntModulesToMap(EntModuleInfoColl modules, XHashtable map) {
		int i, n;
		EntModuleInfo module;
		for (i = 0, n = modules.size(); i < n; i++) {
			module = modules.get(i);
			map.put(module.getModuleId(), module);
			addEntModulesToMap(module.getChilds(), map);
		}
	}
	
	private XHashtable getEntModuleMap() {
		if (entModuleMap == null) {
			entModuleMap = new XHashtable();
			addEntModulesToMap(getEnts(), entModuleMap);
		}

		return entModuleMap;
	}
	
	/**
	 * Finds a module at any depth of the tree by its id.
	 */
	public ModuleInfo getModule(String strId) {
		return (ModuleInfo)getModuleMap().get(strId);
	}	
	
	public EntModuleInfo getEntModule(String strId) {
		return (EntModuleInfo)getEntModuleMap().get(strId);
	}	
	
	/**
	 * Performs no checks: it returns true and leaves strErrorBuild untouched.
	 */
	public boolean valid(StringBuilder strErrorBuild) {
		boolean bValid = true;


		return bValid;
	}

	/**
	 * Compares the class exactly, so a parent of any other class, including a subclass of
	 * SystemInfoColl, gives null.
	 */
	public ModuleConfig getConfig() {
		ModuleConfig moduleConfig = null;	
		
		if (parent != null && parent.getClass() == SystemInfoColl.class) {			
			moduleConfig = ((SystemInfoColl)parent).getConfig();
		}
		
		return moduleConfig;
	}
	
	/**
	 * Called from clear so that the owning ModuleConfig drops anything it cached from this
	 * system's old content.
	 */
	private void refreshParentConfig() {
		ModuleConfig moduleConfig = getConfig();
		if (moduleConfig != null) {
			moduleConfig.refreshCache();
		}
	}

	/**
	 * Drops all three lazy lookups and passes the refresh down into the modules collection. The
	 * caches are rebuilt on the next lookup.
	 */
	public void refreshCache() {
		deptConfigCache = null;
		moduleMap = null;
		entModuleMap = null;
		getModules().refreshCache();
	}

	/**
	 * Only stores the link and does not refresh any cache.
	 */
	public void setParentForLoad(Object parent) {
		this.parent = parent;
	}

	public String getXMLTag() {
		return MetadataAction.ALLATORIxDEMO("");
	}

	/**
	 * The copy shares this parent but is not added to the parent's collection. userTypes, modules
	 * and ents are cloned, and both module collections are re-parented to the copy so that their
	 * links point at it. Lazy caches are not copied and are rebuilt on demand.
	 */
	@Override
	public SystemInfo clone() {
		SystemInfo newSystem = new SystemInfo(this.parent);
		newSystem.sysId = sysId;
		newSystem.sysName = sysName;
		newSystem.right = right;
		newSystem.org = org;
		newSystem.orgModuleId = orgModuleId;
		newSystem.orgSetUrl = orgSetUrl;
		newSystem.userNew = userNew;
		newSystem.userDel = userDel;
		newSystem.entModule = entModule;
		newSystem.entPackages = entPackages;
		newSystem.desc = desc;
		newSystem.userTypes = (XListHash)userTypes.clone();
		newSystem.modules = modules.clone();
		newSystem.modules.setParentForLoad(newSystem);
		newSystem.ents = ents.clone();
		newSystem.ents.setParentForLoad(newSystem);
		return newSystem;
	}

}
