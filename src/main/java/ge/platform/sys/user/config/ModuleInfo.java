/*
 * ModuleInfo holds one node of a module tree: its id, name, type, entity link, launch data (form
 * URL, command line, exec mode), permission fields, icons, description, a rights collection and a
 * child module collection. It reads and writes itself through the JSON and XML hooks of its base
 * class, storing each field under a key returned by decodeString. Config, system info and parent
 * module are reached through parentObject, which counts only when it is a ModuleInfoColl. Instance
 * configuration is fetched lazily from the registered IPlatformEvent handlers and cached until
 * refreshCache. For modules whose type matches an entity key, the instance flag and an empty name
 * are taken from the metadata schema entity.
 */
package ge.platform.sys.user.config;

import ge.platform.IPlatformEvent;
import ge.platform._old.user.ajaxmodel.GetPersonIDForRight;
import ge.platform.metadata.MDUtil;
import ge.platform.metadata.modules.dataio.action.ImportDataAction;
import ge.platform.sys.user.config.instance.InstanceConfig;

import org.dom4j.Element;

import xos.ConvertUtil;
import xos.domain.Domain;
import xos.io.JsonSerializableBase;
import xos.json.IConvertJsonObject;
import xos.json.JsonField;
import xos.json.JsonValue;
import xos.lang.XArrayList;
import xos.metadata.schema.EntInfo;
import xos.metadata.schema.MetadataSchema;

public class ModuleInfo extends JsonSerializableBase implements IConvertJsonObject {

	private static final long serialVersionUID = 7505342819062499750L;

	@JsonField (name = "permissionType")
	private String permissionType;

	@JsonField (name = "execMode")
	private String execMode;

	@JsonField (name = "rights")
	private RightInfoColl rights;

	@JsonField (name = "")
	private String icon16x16;

	@JsonField (name = "moduleId")
	private String moduleId;

	@JsonField (name = "isInstance")
	private boolean isInstance;

	@JsonField (name = "")
	private String icon48x48;

	@JsonField (name = "entUID")
	private String entUID;

	@JsonField (name = "formURL")
	private String formURL;

	@JsonField (name = "desc")
	private String desc;

	@JsonField (name = "permissionRightId")
	private String permissionRightId;

	@JsonField (name = "permissionModuleId")
	private String permissionModuleId;

	@JsonField (name = "")
	private String icon32x32;

	@JsonField (name = "moduleType")
	private String moduleType;

	@JsonField (name = "cmdLine")
	private String cmdLine;

	/**
	 * Child modules; clear and clone give this collection the owning module as its parent, so
	 * children can navigate back up.
	 */
	@JsonField (name = "childs")
	private ModuleInfoColl childs;

	@JsonField (name = "moduleName")
	private String moduleName;

	/**
	 * Owner set through setParentForLoad. The navigation methods compare its class with ==, so
	 * only an exact ModuleInfoColl counts and a subclass or any other owner makes them return
	 * null.
	 */
	private Object parentObject = null;

	public void setIsInstance(boolean isInstance) {
		this.isInstance = isInstance;
	}

	/**
	 * Null when there is no owner or the owner is not exactly a ModuleInfoColl; otherwise the
	 * collection supplies the config.
	 */
	public ModuleConfig getConfig() {
		ModuleConfig mConfig = null;
		if (this.parentObject != null && this.parentObject.getClass() == ModuleInfoColl.class) {
			mConfig = ((ModuleInfoColl) this.parentObject).getConfig();
		}
		return mConfig;
	}

	@Override
	public ModuleInfo clone() {
		// The copy shares the same owner, while rights and childs are copied through their own
		// clone methods, so both must be non-null here.
		ModuleInfo newInfo = new ModuleInfo(this.parentObject);
		newInfo.moduleId = this.moduleId;
		newInfo.moduleName = this.moduleName;
		newInfo.moduleType = this.moduleType;
		newInfo.entUID = this.entUID;
		newInfo.formURL = this.formURL;
		newInfo.cmdLine = this.cmdLine;
		newInfo.execMode = this.execMode;
		newInfo.isInstance = this.isInstance;
		newInfo.permissionType = this.permissionType;
		newInfo.permissionModuleId = this.permissionModuleId;
		newInfo.permissionRightId = this.permissionRightId;
		newInfo.icon16x16 = this.icon16x16;
		newInfo.icon32x32 = this.icon32x32;
		newInfo.icon48x48 = this.icon48x48;
		newInfo.desc = this.desc;
		newInfo.rights = this.rights.clone();
		newInfo.childs = this.childs.clone();
		// Re-parent the copied child collection so navigation from copied children reaches the
		// copy rather than this module.
		newInfo.childs.setParentForLoad(newInfo);
		return newInfo;
	}

	@Override
	public void clear() {
		this.moduleId = "";
		this.moduleName = "";
		this.moduleType = "";
		this.entUID = "";
		this.formURL = "";
		this.cmdLine = "";
		this.execMode = "";
		this.isInstance = false;
		this.permissionType = "";
		this.permissionModuleId = "";
		this.permissionRightId = "";
		this.icon16x16 = "";
		this.icon32x32 = "";
		this.icon48x48 = "";
		this.desc = "";
		this.rights = new RightInfoColl();
		this.childs = new ModuleInfoColl(this);
		refreshConfig();
	}

	public boolean getIsInstance() {
		// The stored flag is the default. When the lowercased type matches the key and an entity
		// is found, the entity's flag replaces it; if no entity is found, the stored flag is
		// returned.
		boolean rIsInstance = this.isInstance;
		// for entity-bound modules the entity decides whether this is an instance
		if (getModuleType().toLowerCase().equals(ImportDataAction.decodeString(""))) {
			EntInfo entInfo = getEntInfo();
			if (entInfo != null) {
				rIsInstance = entInfo.getIsInstance();
			}
		}

		return rIsInstance;
	}

	public SystemInfo getSystemInfo() {
		SystemInfo sInfo = null;
		if (this.parentObject != null && this.parentObject.getClass() == ModuleInfoColl.class) {
			sInfo = ((ModuleInfoColl) this.parentObject).getSystemInfo();
		}
		return sInfo;
	}

	public void setFormURL(String formURL) {
		this.formURL = formURL;
	}

	public void setModuleId(String moduleId) {
		this.moduleId = moduleId;
	}

	public void setCmdLine(String cmdLine) {
		this.cmdLine = cmdLine;
	}

	/**
	 * Asks the owning ModuleConfig, if any, to rebuild its cache after this module changes.
	 */
	private void refreshConfig() {
		ModuleConfig mConfig = getConfig();
		if (mConfig != null) {
			mConfig.refreshCache();
		}
	}

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}

	public void setModuleType(String moduleType) {
		this.moduleType = moduleType;
	}

	public void setPermissionType(String permissionType) {
		this.permissionType = permissionType;
	}

	public String getModuleName() {
		// Only a null or empty stored name is replaced, and only by the entity name when the type
		// matches and getEntInfo finds an entity; otherwise the stored value, possibly empty, is
		// returned.
		String rModuleName = this.moduleName;
		// заполнить если пустое название
		if (rModuleName == null || rModuleName.length() <= 0) {
			if (getModuleType().toLowerCase().equals(GetPersonIDForRight.decodeString(""))) {
				EntInfo entInfo = getEntInfo();
				if (entInfo != null) {
					rModuleName = entInfo.getEntName();
				}
			}
		}
		return rModuleName;
	}

	public void refreshCache() {
		// Drops the lazy instance config, so the next getInstanceConfig call repeats the handler
		// lookup.
		this.instanceConfigLoaded = false;
		this.instanceConfig = null;
	}

	public ModuleInfo() {
		clear();
	}

	/**
	 * clear runs before the owner is set, so its refreshConfig call does nothing for a new object.
	 */
	public ModuleInfo(Object  parentObjectCall) {
		clear();
		setParentForLoad(parentObjectCall);
	}

	@Override
	public void setParentForLoad(Object  parentObjectCall) {
		this.parentObject = parentObjectCall; 
	}

	/**
	 * Always reports valid and writes nothing to the error buffer.
	 */
	public boolean valid(StringBuilder strErrorBuild) {
		return true;
	}

	public String getModuleId() {
		return this.moduleId;
	}

	public void setPermissionModuleId(String permissionModuleId) {
		this.permissionModuleId = permissionModuleId;
	}

	public String getFormURL() {
		return this.formURL;
	}

	/**
	 * The parent module is taken from the owning collection; top-level or unowned modules get
	 * null.
	 */
	public ModuleInfo getParentInfo() {
		ModuleInfo mInfo = null;
		if (this.parentObject != null && this.parentObject.getClass() == ModuleInfoColl.class) {
			mInfo = ((ModuleInfoColl) this.parentObject).getParentInfo();
		}
		return mInfo;
	}

	public String getEntUID() {
		return this.entUID;
	}

	public String getExecMode() {
		return this.execMode;
	}

	public void setExecMode(String execMode) {
		this.execMode = execMode;
	}

	public String getCmdLine() {
		return this.cmdLine;
	}

	public String getPermissionRightId() {
		return this.permissionRightId;
	}

	public String getPermissionModuleId() {
		return this.permissionModuleId;
	}

	public void setEntUID(String entUID) {
		this.entUID = entUID;
	}

	public String getPermissionType() {
		return this.permissionType;
	}

	public String getModuleType() {
		return this.moduleType;
	}

	private InstanceConfig loadInstanceConfig(String  strModuleId) {
		// Asks each IPlatformEvent handler enumerated by Domain in list order and stops at the
		// first non-null answer. It returns null when no handlers are registered or every handler
		// returns null.
		XArrayList instances = Domain.enumIEventObjArray(IPlatformEvent.class);

		IPlatformEvent iEvent=null;
		int countEvents = instances.size();
		InstanceConfig retInstanceConfig = null;

		for(int nInstance = 0; nInstance < countEvents; nInstance++) {
			iEvent = (IPlatformEvent) instances.get(nInstance);
			retInstanceConfig = iEvent.onGetModuleInstanceConfig(strModuleId);
			// если загрузили то выходим
			if (retInstanceConfig != null) {
				break;
			}
		}
		return retInstanceConfig;
	}

	public void setPermissionRightId(String permissionRightId) {
		this.permissionRightId = permissionRightId;
	}

	/**
	 * Null unless the lowercased type matches the key and MDUtil returns a schema; then it is
	 * whatever the schema returns for entUID.
	 */
	public EntInfo getEntInfo() {
		EntInfo rEntInfo = null;

		if (getModuleType().toLowerCase().equals(GetPersonIDForRight.decodeString(""))) {
			MetadataSchema mSchema = MDUtil.getSchema();
			if (mSchema != null) {
				rEntInfo = mSchema.getEntByUID(getEntUID());

			}
		}

		return rEntInfo;
	}

	@Override
	public void onReadJsonValue(JsonValue jVal) {
		// Scalars fall back to an empty string or false when a key is absent. rights and childs
		// are loaded into the existing objects, so the parent link that clear gave childs is kept.
		this.moduleId = getAttrValue(jVal, ImportDataAction.decodeString(""), "").getValToString();
		this.moduleName = getAttrValue(jVal, GetPersonIDForRight.decodeString(""), "").getValToString();
		this.moduleType = getAttrValue(jVal, ImportDataAction.decodeString(""), "").getValToString();
		this.entUID = getAttrValue(jVal, GetPersonIDForRight.decodeString(""), "").getValToString();
		this.formURL = getAttrValue(jVal, ImportDataAction.decodeString(""), "").getValToString();
		this.cmdLine = getAttrValue(jVal, GetPersonIDForRight.decodeString(""), "").getValToString();
		this.execMode = getAttrValue(jVal, ImportDataAction.decodeString(""), "").getValToString();
		this.isInstance = getAttrValue(jVal, GetPersonIDForRight.decodeString(""), false).getValToBool();
		this.permissionType = getAttrValue(jVal, ImportDataAction.decodeString(""), "").getValToString();
		this.permissionModuleId = getAttrValue(jVal, GetPersonIDForRight.decodeString(""), "").getValToString();
		this.permissionRightId = getAttrValue(jVal, ImportDataAction.decodeString(""), "").getValToString();
		this.icon16x16 = getAttrValue(jVal, GetPersonIDForRight.decodeString(""), "").getValToString();
		this.icon32x32 = getAttrValue(jVal, ImportDataAction.decodeString(""), "").getValToString();
		this.icon48x48 = getAttrValue(jVal, GetPersonIDForRight.decodeString(""), "").getValToString();
		this.desc = getAttrValue(jVal, ImportDataAction.decodeString(""), "").getValToString();

		getAttrValueToObj(jVal, GetPersonIDForRight.decodeString(""), this.rights);

		getAttrValueToObj(jVal, ImportDataAction.decodeString(""), this.childs);
	}

	@Override
	public void onSaveJsonValue(JsonValue jVal, boolean valuesOnly) {
		// Mirrors onReadJsonValue; every key must match the one used when reading for a save and
		// load round trip to restore the same fields. valuesOnly is passed through unchanged.
		setAttrValue(jVal, GetPersonIDForRight.decodeString(""), this.moduleId, valuesOnly);
		setAttrValue(jVal, ImportDataAction.decodeString(""), this.moduleName, valuesOnly);
		setAttrValue(jVal, GetPersonIDForRight.decodeString(""), this.moduleType, valuesOnly);
		setAttrValue(jVal, ImportDataAction.decodeString(""), this.entUID, valuesOnly);
		setAttrValue(jVal, GetPersonIDForRight.decodeString(""), this.formURL, valuesOnly);
		setAttrValue(jVal, ImportDataAction.decodeString(""), this.cmdLine, valuesOnly);
		setAttrValue(jVal, GetPersonIDForRight.decodeString(""), this.execMode, valuesOnly);
		setAttrValue(jVal, ImportDataAction.decodeString(""), this.isInstance, valuesOnly);
		setAttrValue(jVal, GetPersonIDForRight.decodeString(""), this.permissionType, valuesOnly);
		setAttrValue(jVal, ImportDataAction.decodeString(""), this.permissionModuleId, valuesOnly);
		setAttrValue(jVal, GetPersonIDForRight.decodeString(""), this.permissionRightId, valuesOnly);
		setAttrValue(jVal, ImportDataAction.decodeString(""), this.icon16x16, valuesOnly);
		setAttrValue(jVal, GetPersonIDForRight.decodeString(""), this.icon32x32, valuesOnly);
		setAttrValue(jVal, ImportDataAction.decodeString(""), this.icon48x48, valuesOnly);
		setAttrValue(jVal, GetPersonIDForRight.decodeString(""), this.desc, valuesOnly);
		setAttrValue(jVal, ImportDataAction.decodeString(""), this.rights, valuesOnly);
		setAttrValue(jVal, GetPersonIDForRight.decodeString(""), this.childs, valuesOnly);
	}

	/**
	 * Cache for getInstanceConfig. The separate loaded flag stops a lookup that found nothing from
	 * being repeated, since a null result cannot be told apart from not yet loaded.
	 */
	private InstanceConfig instanceConfig = null;
	private boolean instanceConfigLoaded = false;

	public InstanceConfig getInstanceConfig() {

		// Runs once until refreshCache. Example: for a module that is not an instance, the flag is
		// set and null is returned with no handler calls. For an instance with the entity type,
		// the lookup id is the entity id; for the other matched types it is moduleId. An empty or
		// missing id skips the lookup.
		if (! this.instanceConfigLoaded) {
			if (getIsInstance()) {
				String typeModule = getModuleType().toLowerCase();
				String idInstance = null;

				if (typeModule.equals(ImportDataAction.decodeString(""))) {
					EntInfo enInfo = getEntInfo();
					if (enInfo != null) {
						idInstance = enInfo.getEntId();
					}
				} else if (typeModule.equals(GetPersonIDForRight.decodeString(""))) {
					idInstance = this.moduleId;
				} else if (typeModule.equals(ImportDataAction.decodeString(""))) {
					idInstance = this.moduleId;
				}

				if (idInstance != null && idInstance.length() > 0) {
					this.instanceConfig = loadInstanceConfig(idInstance);
				}
			}

			// Set even when nothing was found, so failed lookups are cached as well.
			this.instanceConfigLoaded = true;
		}

		return this.instanceConfig;
	}

	public String getIcon16x16() {
		return this.icon16x16;
	}
	@Override
	public void onSaveXmlNode(Element xmlElem, boolean valuesOnly) {
		// The boolean is written as a string through ConvertUtil; rights and childs are written
		// through their own serialization.
		setXmlValue(xmlElem, ImportDataAction.decodeString(""), this.moduleId, valuesOnly);
		setXmlValue(xmlElem, GetPersonIDForRight.decodeString(""), this.moduleName, valuesOnly);
		setXmlValue(xmlElem, ImportDataAction.decodeString(""), this.moduleType, valuesOnly);
		setXmlValue(xmlElem, GetPersonIDForRight.decodeString(""), this.entUID, valuesOnly);
		setXmlValue(xmlElem, ImportDataAction.decodeString(""), this.formURL, valuesOnly);
		setXmlValue(xmlElem, GetPersonIDForRight.decodeString(""), this.cmdLine, valuesOnly);
		setXmlValue(xmlElem, ImportDataAction.decodeString(""), this.execMode, valuesOnly);

		setXmlValue(xmlElem, GetPersonIDForRight.decodeString(""), ConvertUtil.toString(this.isInstance), valuesOnly);
		setXmlValue(xmlElem, ImportDataAction.decodeString(""), this.permissionType, valuesOnly);
		setXmlValue(xmlElem, GetPersonIDForRight.decodeString(""), this.permissionModuleId, valuesOnly);
		setXmlValue(xmlElem, ImportDataAction.decodeString(""), this.permissionRightId, valuesOnly);
		setXmlValue(xmlElem, GetPersonIDForRight.decodeString(""), this.icon16x16, valuesOnly);
		setXmlValue(xmlElem, ImportDataAction.decodeString(""), this.icon32x32, valuesOnly);
		setXmlValue(xmlElem, GetPersonIDForRight.decodeString(""), this.icon48x48, valuesOnly);
		setXmlValue(xmlElem, ImportDataAction.decodeString(""), this.desc, valuesOnly);
		setXmlValue(xmlElem, GetPersonIDForRight.decodeString(""), this.rights, valuesOnly);
		setXmlValue(xmlElem, ImportDataAction.decodeString(""), this.childs, valuesOnly);
	}
	public String getIcon48x48() {
		return this.icon48x48;
	}
	@Override
	public void onReadXmlNode(Element xmlElem) {
		// Same field order as onSaveXmlNode; absent string values default to empty.
		this.moduleId = getXmlValue(xmlElem, GetPersonIDForRight.decodeString(""), "");
		this.moduleName = getXmlValue(xmlElem, ImportDataAction.decodeString(""), "");
		this.moduleType = getXmlValue(xmlElem, GetPersonIDForRight.decodeString(""), "");
		this.entUID = getXmlValue(xmlElem, ImportDataAction.decodeString(""), "");
		this.formURL = getXmlValue(xmlElem, GetPersonIDForRight.decodeString(""), "");
		this.cmdLine = getXmlValue(xmlElem, ImportDataAction.decodeString(""), "");
		this.execMode = getXmlValue(xmlElem, GetPersonIDForRight.decodeString(""), "");
		// isInstance is stored as text, so it is read with a decoded default and converted by
		// ConvertUtil.toBoolean.
		this.isInstance = ConvertUtil.toBoolean(getXmlValue(xmlElem, ImportDataAction.decodeString(""), GetPersonIDForRight.decodeString("")));
		this.permissionType = getXmlValue(xmlElem, ImportDataAction.decodeString(""), "");
		this.permissionModuleId = getXmlValue(xmlElem, GetPersonIDForRight.decodeString(""), "");
		this.permissionRightId = getXmlValue(xmlElem, ImportDataAction.decodeString(""), "");
		this.icon16x16 = getXmlValue(xmlElem, GetPersonIDForRight.decodeString(""), "");
		this.icon32x32 = getXmlValue(xmlElem, ImportDataAction.decodeString(""), "");
		this.icon48x48 = getXmlValue(xmlElem, GetPersonIDForRight.decodeString(""), "");
		this.desc = getXmlValue(xmlElem, ImportDataAction.decodeString(""), "");

		// The collections are filled in place, keeping their existing parent links.
		getXmlValueToObj(xmlElem, GetPersonIDForRight.decodeString(""), this.rights);
		getXmlValueToObj(xmlElem, ImportDataAction.decodeString(""), this.childs);
	}
	public String getIcon32x32() {
		return this.icon32x32;
	}

	/**
	 * Unlike clear and clone, this does not call setParentForLoad on the given collection, so its
	 * children navigate through whatever owner it already had.
	 */
	public void setChilds(ModuleInfoColl childs) {
		this.childs = childs;
	}
	@Override
	public String getXMLTag() {
		return GetPersonIDForRight.decodeString("");
	}
	public void setIcon32x32(String icon32x32) {
		this.icon32x32 = icon32x32;
	}


	public String getDesc() {
		return this.desc;
	}
	public void setIcon16x16(String icon16x16) {
		this.icon16x16 = icon16x16;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public ModuleInfoColl getChilds() {
		return this.childs;
	}
	public RightInfoColl getRights() {
		return this.rights;
	}
	public void setIcon48x48(String icon48x48) {
		this.icon48x48 = icon48x48;
	}
}
