/*
 * Holds the metadata definition of one entity: identifiers, flags, icons, audit fields, and owned
 * collections of attributes, indexes, forms, config entries, permissions and messages. The base
 * class hooks implemented below read and write the entity as both XML nodes and JSON values, and
 * toDBTable turns it into a SqlDBTable description for the database layer. Lookups that need the
 * wider model go up through the parent object, which counts only when it is exactly an
 * EntInfoColl, to reach the MetadataSchema that resolves parent entities, packages, relations and
 * the app id. Changing the UID or id asks that schema to refresh its cache, while a local
 * CacheHash and a lazily computed tenant flag hold per-entity derived data. Both constructors call
 * clear() before anything else, so no field is null when the parent is attached or data is loaded.
 */
package xos.metadata.schema2;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;

import xos.ConvertUtil;
import xos.StringUtil;
import xos.io.JsonSerializableBase;
import xos.json.IConvertJsonObject;
import xos.json.JsonField;
import xos.json.JsonValue;
import xos.lang.StringCollection;
import xos.lang.XHashBase;
import xos.lang.XHashtable;
import xos.lang.XOSIResult;
import xos.metadata.schema2.entity.KeyValueItem;
import xos.metadata.schema2.entity.KeyValueItemColl;
import xos.metadata.schema2.entity.form.Forms;
import xos.metadata.schema2.entity.form.info.InfoForm;
import xos.metadata.schema2.entity.form.info.InfoFormColl;
import xos.metadata.schema2.entity.form.list.ListForm;
import xos.metadata.schema2.entity.indexes.IndexAttrInfo;
import xos.metadata.schema2.entity.indexes.IndexInfo;
import xos.metadata.schema2.entity.indexes.IndexInfoColl;
import xos.metadata.schema2.entity.permissions.Permissions;
import xos.sql.db.SqlDBTable;
import xos.sql.db.SqlDBTableField;
import xos.sql.db.SqlDBTableIndex;
import xos.sql.db.SqlDBTableIndexField;
import xos.thread.CacheHash;
import xos.thread.CacheItem;

/**
 * Field values are loaded and saved through the onReadXmlNode/onSaveXmlNode and
 * onReadJsonValue/onSaveJsonValue overrides, which the JsonSerializableBase machinery calls; the
 * owned collections are filled in place rather than replaced.
 */
public class EntInfo extends JsonSerializableBase implements IConvertJsonObject {

	private static final long serialVersionUID = 298032267105630785L;

	@JsonField(name = "entUID")
	private String entUID;
	@JsonField(name = "entId")
	private String entId;
	@JsonField(name = "entName")
	private String entName;
	@JsonField(name = "forms")
	private Forms forms;
	@JsonField(name = "")
	private String icon32x32;
	@JsonField(name = "")
	private String icon48x48;
	@JsonField(name = "isForm")
	private boolean isForm;
	@JsonField(name = "desc")
	private String desc;
	@JsonField(name = "")
	private String icon64x64;
	@JsonField(name = "packageUID")
	private String packageUID;
	@JsonField(name = "parentEntUID")
	private String parentEntUID;
	@JsonField(name = "entType")
	private String entType;
	@JsonField(name = "editLevel")
	private String editLevel;
	@JsonField(name = "entClassName")
	private String entClassName;
	@JsonField(name = "config")
	private KeyValueItemColl config;
	@JsonField(name = "permissions")
	private Permissions permissions;
	@JsonField(name = "creationTime")
	private String creationTime;
	@JsonField(name = "creationUserId")
	private String creationUserId;
	@JsonField(name = "creationUserName")
	private String creationUserName;
	@JsonField(name = "lastWriteTime")
	private String lastWriteTime;
	@JsonField(name = "lastWriteUserId")
	private String lastWriteUserId;
	@JsonField(name = "lastWriteUserName")
	private String lastWriteUserName;
	@JsonField(name = "attrs")
	private EntAttrInfoColl attrs;
	@JsonField(name = "indexes")
	private IndexInfoColl indexes;
	@JsonField(name = "message")
	private KeyValueItemColl message;
	@JsonField(name = "recTitleRule")
	private String recTitleRule;
	@JsonField(name = "isAPI")
	private boolean isAPI;
	@JsonField(name = "isWorkFlow")
	private boolean isWorkFlow;
	/**
	 * Per-entity store for derived values that callers add through addCache and read back through
	 * getCache; refreshCache empties it, and clone does not carry its entries over.
	 */
	private CacheHash cache = new CacheHash();
	/**
	 * Owning object set by setParentForLoad; getSchema only uses it when its class is exactly
	 * EntInfoColl, so with any other parent, or with none, every schema-based lookup returns null.
	 */
	private Object parent = null;
	/**
	 * Tri-state memo for isEnableTenant: -1 means not yet computed, 1 means the tenant attribute
	 * exists, 0 means it does not.
	 */
	private int tenantState = -1;

	public void setPackageUID(String packageUID) {
		this.packageUID = packageUID;
	}

	@Override
	public void clear() {
		entUID = "";
		entId = "";
		entName = "";
		packageUID = "";
		parentEntUID = "";
		entType = "";
		editLevel = "";
		entClassName = "";
		isAPI = true;
		isForm = true;
		isWorkFlow = false;
		recTitleRule = "";
		icon32x32 = "";
		icon48x48 = "";
		icon64x64 = "";
		attrs = new EntAttrInfoColl(this);
		indexes = new IndexInfoColl();
		forms = new Forms(this);
		config = new KeyValueItemColl();
		permissions = new Permissions();
		message = new KeyValueItemColl();
		creationTime = "";
		creationUserId = "";
		creationUserName = "";
		lastWriteTime = "";
		lastWriteUserId = "";
		lastWriteUserName = "";
		desc = "";
		// Notifies the owning schema that the entity changed; during construction parent is still
		// null, so this step does nothing then.
		refreshSchemaCache();
	}

	@Override
	public EntInfo clone() {
		EntInfo newObj = new EntInfo(parent);
		newObj.entUID = entUID;
		newObj.entId = entId;
		newObj.entName = entName;
		newObj.entType = entType;
		newObj.editLevel = editLevel;
		newObj.packageUID = packageUID;
		newObj.parentEntUID = parentEntUID;
		newObj.entClassName = entClassName;
		newObj.isAPI = isAPI;
		newObj.isForm = isForm;
		newObj.isWorkFlow = isWorkFlow;
		newObj.recTitleRule = recTitleRule;
		newObj.icon32x32 = icon32x32;
		newObj.icon48x48 = icon48x48;
		newObj.icon64x64 = icon64x64;
		newObj.attrs = attrs.clone();
		// The cloned attribute and form collections still name the source entity as owner until
		// they are reparented here, so lookups from them would otherwise reach the original rather
		// than the copy.
		newObj.attrs.setParentForLoad(newObj);
		newObj.indexes = indexes.clone();
		newObj.forms = forms.clone();
		newObj.forms.setParentForLoad(newObj);
		newObj.config = config.clone();
		newObj.permissions = permissions.clone();
		newObj.message = message.clone();
		newObj.creationTime = creationTime;
		newObj.creationUserId = creationUserId;
		newObj.creationUserName = creationUserName;
		newObj.lastWriteTime = lastWriteTime;
		newObj.lastWriteUserId = lastWriteUserId;
		newObj.lastWriteUserName = lastWriteUserName;
		newObj.desc = desc;
		return newObj;
	}

	public void setEntId(String entId) {
		// Compares against the current id, which clear() makes non-null, so the schema cache is
		// refreshed only when the value actually changes and setting the same id again does
		// nothing.
		if (!this.entId.equals(entId)) {
			this.entId = entId;
			refreshSchemaCache();
		}
	}

	public MetadataSchema getSchema() {
		MetadataSchema retSchema = null;
		// The exact-class test means a parent that is a subclass of EntInfoColl, or any other
		// type, yields null instead of a schema.
		if (parent != null && parent.getClass() == EntInfoColl.class) {
			EntInfoColl entInfoColl = (EntInfoColl) parent;
			if (entInfoColl != null) {
				retSchema = entInfoColl.getSchema();
			}
		}
		return retSchema;
	}

	public boolean valid(StringBuilder strErrorBuild) {
		return true;
	}

	public String getRecTitleRule() {
		return recTitleRule;
	}

	/**
	 * 获取父实体
	 * 
	 * @return EntInfo
	 */
	public EntInfo getParentEntInfo() {
		// Returns a parent only when entType equals the constant checked here, parentEntUID is
		// non-empty and a schema is reachable; if any of these fails, or the schema has no entity
		// with that UID, the result is null.
		EntInfo retVal = null;
		if (CacheItem.ALLATORIxDEMO("").equals(entType) && StringUtil.isNotEmpty(parentEntUID)) {
			MetadataSchema pSchema = getSchema();
			if (pSchema != null) {
				retVal = pSchema.getEntByUID(parentEntUID);
			}
		}
		return retVal;
	}

	public void setEntClassName(String entClassName) {
		this.entClassName = entClassName;
	}

	/**
	 * 获取app id
	 * 
	 * @return String
	 */
	public String getAppId() {
		// Returns null rather than an empty string when the entity is not attached to a schema.
		MetadataSchema pSchema = getSchema();
		return pSchema != null ? pSchema.getAppId() : null;
	}

	public void setEntUID(String entUID) {
		if (!this.entUID.equals(entUID)) {
			this.entUID = entUID;
			refreshSchemaCache();
		}
	}

	/***
	 * 获取返回名称规则 字段id为宏定义
	 * 
	 * @return String
	 */
	public String getRecTitleRuleByAttrId() {
		// Rewrites the macros in the title rule through the table from getAttrMacroHas, whose keys
		// built from an attribute's UID or from its id both map to the id-based form, so the
		// returned rule refers to attributes by id only.
		String recTitleRule = getRecTitleRule();
		XHashBase macros = getAttrMacroHas();
		return StringUtil.parserMacroToMacro(recTitleRule, macros);
	}

	public EntInfo() {
		clear();
	}

	/***
	 * 获取 主实体
	 * 
	 * @return
	 */
	public EntInfo getMainEntInfo() {
		// Starts from the parent rather than from this entity and climbs one getParentEntInfo step
		// at a time until an ancestor's entity type passes the check. The result is null when the
		// chain ends first, including when this entity has no resolvable parent.
		EntInfo entInfo = null;
		EntInfo tmpEntInfo = getParentEntInfo();
		while (tmpEntInfo != null) {
			if ("".equals(tmpEntInfo.getEntType())) {
				entInfo = tmpEntInfo;
				break;
			}
			tmpEntInfo = tmpEntInfo.getParentEntInfo();
		}
		return entInfo;
	}

	public EntInfo(Object parent) {
		// clear() runs before the parent is attached, so its schema refresh finds no schema and
		// the new object does not cause a schema-wide refresh.
		clear();
		setParentForLoad(parent);
	}

	public void setIsWorkFlow(boolean isWorkFlow) {
		this.isWorkFlow = isWorkFlow;
	}

	@Override
	public void setParentForLoad(Object parent) {
		this.parent = parent;
	}

	/**
	 * 获取状态代码
	 * 
	 * @return String
	 */
	public String getRecStateCode() {
		// Looks up the attribute whose id is getRecStateAttrId and returns its enum key value; if
		// the entity has no such attribute the result is an empty string, not null.
		String strStateCode = "";
		String strStateAttrId = getRecStateAttrId();
		EntAttrInfo recStateAttrInfo = getAttrInfoById(strStateAttrId);
		if (recStateAttrInfo != null) {
			strStateCode = recStateAttrInfo.getEnumKeyValue();
		}
		return strStateCode;
	}

	/**
	 * Refreshes the whole schema's cache, not this entity's local cache; when the entity is
	 * detached from a schema nothing happens.
	 */
	private void refreshSchemaCache() {
		MetadataSchema schema = getSchema();
		if (schema != null) {
			schema.refreshCache();
		}
	}

	public void setEditLevel(String editLevel) {
		this.editLevel = editLevel;
	}

	public void setIsAPI(boolean isAPI) {
		this.isAPI = isAPI;
	}

	/**
	 * Clears the local cache and then cascades into the attribute and form collections; indexes,
	 * config, permissions and messages are not refreshed here.
	 */
	public void refreshCache() {
		this.cache.clear();
		this.attrs.refreshCache();
		this.forms.refreshCache();
	}

	public String getEntClassName() {
		return entClassName;
	}

	public boolean getIsWorkFlow() {
		return isWorkFlow;
	}

	public void setIsForm(boolean isForm) {
		this.isForm = isForm;
	}

	public void setRecTitleRule(String recTitleRule) {
		this.recTitleRule = recTitleRule;
	}

	public void setEntName(String entName) {
		this.entName = entName;
	}

	public String getPackageUID() {
		return packageUID;
	}

	public String getEntName() {
		return entName;
	}

	public void setParentEntUID(String parentEntUID) {
		this.parentEntUID = parentEntUID;
	}

	public String getIcon32x32() {
		return icon32x32;
	}

	public boolean getIsForm() {
		return isForm;
	}

	public String getEntId() {
		return entId;
	}

	public void setEntType(String entType) {
		this.entType = entType;
	}

	public boolean getIsAPI() {
		return isAPI;
	}

	public String getEntUID() {
		return entUID;
	}

	public String getParentEntUID() {
		return parentEntUID;
	}

	public String getEntType() {
		return entType;
	}

	public String getEditLevel() {
		return editLevel;
	}

	public Forms getForms() {
		return forms;
	}

	public KeyValueItemColl getMessage() {
		return message;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getIcon48x48() {
		return icon48x48;
	}

	public String getCreationUserName() {
		return creationUserName;
	}

	public void setIcon64x64(String icon64x64) {
		this.icon64x64 = icon64x64;
	}

	public String getLastWriteUserName() {
		return lastWriteUserName;
	}

	public IndexInfoColl getIndexes() {
		return indexes;
	}

	public String getDesc() {
		return desc;
	}

	public void setCreationTime(String creationTime) {
		this.creationTime = creationTime;
	}

	public Permissions getPermissions() {
		return permissions;
	}

	public String getLastWriteTime() {
		return lastWriteTime;
	}

	public KeyValueItemColl getConfig() {
		return config;
	}

	public String getCreationTime() {
		return creationTime;
	}

	/**
	 * @return 元数据 中的 自增主键字段 id
	 */
	public String getRecIdAttrId() {
		return "";
	}

	public void setLastWriteUserName(String strVal) {
		this.lastWriteUserName = strVal;
	}

	public String getIcon64x64() {
		return icon64x64;
	}

	public void setIcon48x48(String icon48x48) {
		this.icon48x48 = icon48x48;
	}

	public void setLastWriteUserId(String strVal) {
		this.lastWriteUserId = strVal;
	}

	public String getCreationUserId() {
		return creationUserId;
	}

	public void setLastWriteTime(String lastWriteTime) {
		this.lastWriteTime = lastWriteTime;
	}

	public void setIcon32x32(String icon32x32) {
		this.icon32x32 = icon32x32;
	}

	public void setCreationUserId(String strVal) {
		this.creationUserId = strVal;
	}

	public void setCreationUserName(String strVal) {
		this.creationUserName = strVal;
	}

	/**
	 * @return 元数据 中的 标题字段 id
	 */
	public String getRecTitleAttrId() {
		return XOSIResult.ALLATORIxDEMO("");
	}

	/**
	 * @return 元数据 中的 状态字段 id
	 */
	public String getRecStateAttrId() {
		// Attribute id looked up by getRecStateCode to find the state attribute.
		return CacheItem.ALLATORIxDEMO("");
	}

	public String getLastWriteUserId() {
		return lastWriteUserId;
	}

	public EntAttrInfoColl getAttrs() {
		return attrs;
	}

	/**
	 * 返回属性中的全部UID
	 * 
	 * @param strDataType
	 * @return UID集合
	 */
	public StringCollection getAttrUIDCollByDataType(String strDataType) {
		// Case-insensitive match: the argument is lowercased and split by ConvertUtil.toStringColl
		// into a set of type keys, and each attribute's data type is lowercased before the test,
		// so passing "TEXT" matches an attribute whose type is "text". Results keep the order of
		// attrs, and a null argument throws.
		StringCollection retStrColl = new StringCollection();
		StringCollection keyColl = ConvertUtil.toStringColl(strDataType.toLowerCase());
		EntAttrInfoColl attrInfoColl = this.getAttrs();
		for (int i = 0; i < attrInfoColl.size(); i++) {
			EntAttrInfo attrInfo = attrInfoColl.get(i);
			if (!keyColl.contains(attrInfo.getDataType().toLowerCase())) {
				continue;
			}
			retStrColl.add(attrInfo.getAttrUID());
		}
		return retStrColl;
	}

	@Override
	public void onReadXmlNode(Element xmlNode) {
		entUID = getXmlValue(xmlNode, XOSIResult.ALLATORIxDEMO(""), "");
		entId = getXmlValue(xmlNode, CacheItem.ALLATORIxDEMO(""), "");
		entName = getXmlValue(xmlNode, XOSIResult.ALLATORIxDEMO(""), "");
		packageUID = getXmlValue(xmlNode, CacheItem.ALLATORIxDEMO(""), "");
		parentEntUID = getXmlValue(xmlNode, XOSIResult.ALLATORIxDEMO(""), "");
		entType = getXmlValue(xmlNode, CacheItem.ALLATORIxDEMO(""), "");
		editLevel = getXmlValue(xmlNode, XOSIResult.ALLATORIxDEMO(""), "");
		entClassName = getXmlValue(xmlNode, CacheItem.ALLATORIxDEMO(""), "");
		isAPI = ConvertUtil.toBoolean(getXmlValue(xmlNode, XOSIResult.ALLATORIxDEMO(""), CacheItem.ALLATORIxDEMO("")));
		isForm = ConvertUtil.toBoolean(getXmlValue(xmlNode, XOSIResult.ALLATORIxDEMO(""), CacheItem.ALLATORIxDEMO("")));
		isWorkFlow = ConvertUtil.toBoolean(getXmlValue(xmlNode, XOSIResult.ALLATORIxDEMO(""), CacheItem.ALLATORIxDEMO("")));
		recTitleRule = getXmlValue(xmlNode, XOSIResult.ALLATORIxDEMO(""), "");
		icon32x32 = getXmlValue(xmlNode, CacheItem.ALLATORIxDEMO(""), "");
		icon48x48 = getXmlValue(xmlNode, XOSIResult.ALLATORIxDEMO(""), "");
		icon64x64 = getXmlValue(xmlNode, CacheItem.ALLATORIxDEMO(""), "");
		creationTime = getXmlValue(xmlNode, XOSIResult.ALLATORIxDEMO(""), "");
		creationUserId = getXmlValue(xmlNode, CacheItem.ALLATORIxDEMO(""), "");
		creationUserName = getXmlValue(xmlNode, XOSIResult.ALLATORIxDEMO(""), "");
		lastWriteTime = getXmlValue(xmlNode, CacheItem.ALLATORIxDEMO(""), "");
		lastWriteUserId = getXmlValue(xmlNode, XOSIResult.ALLATORIxDEMO(""), "");
		lastWriteUserName = getXmlValue(xmlNode, CacheItem.ALLATORIxDEMO(""), "");
		desc = getXmlValue(xmlNode, XOSIResult.ALLATORIxDEMO(""), "");

		getXmlValueToObj(xmlNode, CacheItem.ALLATORIxDEMO(""), attrs);
		getXmlValueToObj(xmlNode, XOSIResult.ALLATORIxDEMO(""), indexes);
		getXmlValueToObj(xmlNode, CacheItem.ALLATORIxDEMO(""), forms);
		getXmlValueToObj(xmlNode, XOSIResult.ALLATORIxDEMO(""), permissions);
		getXmlValueToObj(xmlNode, CacheItem.ALLATORIxDEMO(""), config);
		getXmlValueToObj(xmlNode, XOSIResult.ALLATORIxDEMO(""), message);
	}

	/**
	 * 返回属性中的全部UID
	 * 
	 * @param strEditType
	 * @return UID集合
	 */
	public StringCollection getAttrUIDCollByEditType(String strEditType) {
		// Same matching as getAttrUIDCollByDataType, but against the edit type from each
		// attribute's view, so every attribute must return a non-null view and edit type.
		StringCollection retStrColl = new StringCollection();
		StringCollection keyColl = ConvertUtil.toStringColl(strEditType.toLowerCase());
		EntAttrInfoColl attrInfoColl = this.getAttrs();
		for (int i = 0; i < attrInfoColl.size(); i++) {
			EntAttrInfo attrInfo = attrInfoColl.get(i);
			if (!keyColl.contains(attrInfo.getAttrView().getEditType().toLowerCase())) {
				continue;
			}
			retStrColl.add(attrInfo.getAttrUID());
		}
		return retStrColl;
	}

	/**
	 * 
	 * @descr 得到默认的jval
	 * @return
	 */
	public JsonValue getDefaultJValue() {
		// Only attributes whose default value is non-empty are written, keyed by attribute id; an
		// entity with no defaults yields an empty JsonValue rather than null.
		JsonValue retVal = new JsonValue();
		EntAttrInfoColl attrs = getAttrs();
		for (int i = 0; i < attrs.size(); i++) {
			EntAttrInfo attr = attrs.get(i);
			String attrId = attr.getAttrId();
			String defaultValue = attr.getDefaultValue();
			if (defaultValue.length() > 0) {
				retVal.setAttrValue(attrId, defaultValue);
			}
		}
		return retVal;
	}

	/**
	 * @description 到当前实体为目标实体的原关系
	 * @return
	 * 
	 */
	public List<EntRelInfo> getSrcRelInfoList() {
		// Collects every relation in the schema whose target UID equals this entity's UID by
		// case-sensitive string equality; when the entity is detached the list is empty, never
		// null.
		List<EntRelInfo> entRelInfoList = new ArrayList<EntRelInfo>();
		MetadataSchema schema = getSchema();
		if (schema != null) {
			String entUID = this.getEntUID();
			EntRelInfoColl entRels = schema.getEntRelList();
			for (int i = 0; i < entRels.size(); i++) {
				EntRelInfo entRelInfo = entRels.get(i);
				String strTargetEntUID = entRelInfo.getTargetEntUID();
				if (!strTargetEntUID.equals(entUID)) {
					continue;
				}
				entRelInfoList.add(entRelInfo);
			}
		}
		return entRelInfoList;
	}

	/**
	 * Returns the info form at position zero, or null when the entity has no info forms.
	 */
	public InfoForm getFirstForm() {
		InfoForm retVal = null;
		InfoFormColl infoFormColl = getForms().getInfoForms();
		if (infoFormColl.size() > 0) {
			retVal = infoFormColl.get(0);
		}
		return retVal;
	}

	/**
	 * 得到自身带有支持公式.字段别名的表达式字段
	 * 
	 * @return
	 */
	public XHashtable getAttrMacroHas() {
		// Each attribute adds two entries, one keyed from its UID and one from its id, and both
		// map to the same id-based value, so a rule may name an attribute either way. Relation
		// attributes add one more entry with an extra suffix, and a final entry for the owner id
		// attribute is added whether or not the entity defines that attribute.
		XHashtable retVal = new XHashtable();
		int intCount = attrs.size();
		for (int i = 0; i < intCount; i++) {
			EntAttrInfo attrInfo = attrs.get(i);
			retVal.put(CacheItem.ALLATORIxDEMO("") + attrInfo.getAttrUID(), XOSIResult.ALLATORIxDEMO("") + attrInfo.getAttrId());
			retVal.put(CacheItem.ALLATORIxDEMO("") + attrInfo.getAttrId(), XOSIResult.ALLATORIxDEMO("") + attrInfo.getAttrId());
			if (attrInfo.isRelAttr()) { // 关系公式支持
				retVal.put(CacheItem.ALLATORIxDEMO("") + attrInfo.getAttrId() + XOSIResult.ALLATORIxDEMO(""), CacheItem.ALLATORIxDEMO("") + attrInfo.getAttrId() + XOSIResult.ALLATORIxDEMO(""));
			}
		}
		retVal.put(CacheItem.ALLATORIxDEMO("") + getRecOwnerIdAttrId() + XOSIResult.ALLATORIxDEMO(""), CacheItem.ALLATORIxDEMO("") + getRecOwnerIdAttrId() + XOSIResult.ALLATORIxDEMO(""));
		return retVal;
	}

	/**
	 * The table id is the entity id with every dot replaced by an underscore, so "crm.customer"
	 * becomes "crm_customer"; the UID, name and description are copied as they are, and the
	 * primary key is left empty.
	 */
	public SqlDBTable toDBTable() {
		SqlDBTable retVal = new SqlDBTable();
		retVal.TableGUID = getEntUID();
		retVal.TableID = toTableId(getEntId());
		retVal.TableName = getEntName();
		retVal.PrimaryKey = "";
		retVal.Desc = getDesc();

		EntAttrInfoColl attrInfos = getAttrs();
		int intLen = attrInfos.size();
		for (Integer i = 0; i < intLen; i++) {
			EntAttrInfo attr = attrInfos.get(i);
			SqlDBTableField tableField = new SqlDBTableField();
			tableField.FieldGUID = attr.getAttrUID();
			tableField.FieldID = attr.getAttrId();
			tableField.FieldName = attr.getAttrName();
			tableField.DataType = toSqlDataType(attr.getDataType());
			tableField.DataLength = attr.getDataLength();
			// Every field gets a scale of 4 whatever its data type, and a field is nullable
			// exactly when its attribute is not required.
			tableField.Scale = 4;
			tableField.DefaultValue = attr.getDefaultValue();
			tableField.Desc = attr.getDesc();

			tableField.IsNullable = !attr.getIsRequire();
			tableField.IsSearchable = attr.getIsSearch();
			retVal.addField(tableField);
		}

		IndexInfoColl indexInfoColl = getIndexes();
		intLen = indexInfoColl.size();
		// Each index attribute is resolved by UID to an attribute id; attributes that cannot be
		// found are dropped without error, so an index may end up with fewer fields than its
		// definition, or with none.
		for (Integer i = 0; i < intLen; i++) {
			IndexInfo indexInfo = indexInfoColl.get(i);
			SqlDBTableIndex dbTableIndex = new SqlDBTableIndex();
			dbTableIndex.IndexUID = indexInfo.getIndexUID();
			dbTableIndex.IndexName = indexInfo.getIndexName();
			dbTableIndex.IsUnique = indexInfo.getIsUnique();
			for (Integer j = 0; j < indexInfo.getIndexAttrs().size(); j++) {
				IndexAttrInfo indexAttrInfo = indexInfo.getIndexAttrs().get(j);
				SqlDBTableIndexField dbTableIndexField = new SqlDBTableIndexField();
				EntAttrInfo tmpAttrInfo = getAttrInfoByUID(indexAttrInfo.getAttrUID());
				if (tmpAttrInfo != null) {
					dbTableIndexField.FieldID = tmpAttrInfo.getAttrId();
					dbTableIndexField.SortDirection = indexAttrInfo.getSortDirection();
					dbTableIndex.Fields.add(dbTableIndexField);
				}
			}
			retVal.getIndexs().add(dbTableIndex);
		}
		return retVal;
	}

	/**
	 * Returns the caller's default only when the key is absent; a present item with an empty value
	 * still returns that empty value.
	 */
	public String getMessageValue(String strKey, String strDefaultValue) {
		KeyValueItem item = getMessage().get(strKey);
		return item != null ? item.getValue() : strDefaultValue;
	}

	/**
	 * The input is lowercased and compared against a fixed chain of type names; anything
	 * unmatched, including unknown names, falls through to NVARCHAR. The result is therefore
	 * always one of NVARCHAR, DOUBLE, BIGINT, BOOLEAN or LONGNVARCHAR, and a null argument throws.
	 */
	private int toSqlDataType(String strDataType) {
		int retType = 0;
		String strType = strDataType.toLowerCase();
		if (strType.equals(XOSIResult.ALLATORIxDEMO(""))) {
			retType = Types.NVARCHAR;
		} else if (strType.equals(CacheItem.ALLATORIxDEMO(""))) {
			retType = Types.DOUBLE;
		} else if (strType.equals(XOSIResult.ALLATORIxDEMO(""))) {
			retType = Types.BIGINT;
		} else if (strType.equals(CacheItem.ALLATORIxDEMO(""))) {
			retType = Types.NVARCHAR;
		} else if (strType.equals(XOSIResult.ALLATORIxDEMO(""))) {
			retType = Types.NVARCHAR;
		} else if (strType.equals(CacheItem.ALLATORIxDEMO(""))) {
			retType = Types.NVARCHAR;
		} else if (strType.equals(XOSIResult.ALLATORIxDEMO(""))) {
			retType = Types.BOOLEAN;
		} else if (strType.equals(CacheItem.ALLATORIxDEMO(""))) {
			retType = Types.NVARCHAR;
		} else if (strType.equals(XOSIResult.ALLATORIxDEMO(""))) {
			retType = Types.LONGNVARCHAR;
		} else if (strType.equals(CacheItem.ALLATORIxDEMO(""))) {
			retType = Types.LONGNVARCHAR;
		} else if (strType.equals(XOSIResult.ALLATORIxDEMO(""))) {
			retType = Types.LONGNVARCHAR;
		} else if (strType.equals(CacheItem.ALLATORIxDEMO(""))) {
			retType = Types.NVARCHAR;
		} else {
			retType = Types.NVARCHAR;
		}
		return retType;
	}

	@Override
	public void onReadJsonValue(JsonValue jVal) {
		entUID = getAttrValue(jVal, CacheItem.ALLATORIxDEMO(""), "").getValToString();
		entId = getAttrValue(jVal, XOSIResult.ALLATORIxDEMO(""), "").getValToString();
		entName = getAttrValue(jVal, CacheItem.ALLATORIxDEMO(""), "").getValToString();
		packageUID = getAttrValue(jVal, XOSIResult.ALLATORIxDEMO(""), "").getValToString();
		parentEntUID = getAttrValue(jVal, CacheItem.ALLATORIxDEMO(""), "").getValToString();
		entType = getAttrValue(jVal, XOSIResult.ALLATORIxDEMO(""), "").getValToString();
		editLevel = getAttrValue(jVal, CacheItem.ALLATORIxDEMO(""), "").getValToString();
		entClassName = getAttrValue(jVal, XOSIResult.ALLATORIxDEMO(""), "").getValToString();
		isAPI = getAttrValue(jVal, CacheItem.ALLATORIxDEMO(""), true).getValToBool();
		isForm = getAttrValue(jVal, XOSIResult.ALLATORIxDEMO(""), true).getValToBool();
		isWorkFlow = getAttrValue(jVal, CacheItem.ALLATORIxDEMO(""), false).getValToBool();
		recTitleRule = getAttrValue(jVal, XOSIResult.ALLATORIxDEMO(""), "").getValToString();
		icon32x32 = getAttrValue(jVal, CacheItem.ALLATORIxDEMO(""), "").getValToString();
		icon48x48 = getAttrValue(jVal, XOSIResult.ALLATORIxDEMO(""), "").getValToString();
		icon64x64 = getAttrValue(jVal, CacheItem.ALLATORIxDEMO(""), "").getValToString();
		creationTime = getAttrValue(jVal, XOSIResult.ALLATORIxDEMO(""), "").getValToString();
		creationUserId = getAttrValue(jVal, CacheItem.ALLATORIxDEMO(""), "").getValToString();
		creationUserName = getAttrValue(jVal, XOSIResult.ALLATORIxDEMO(""), "").getValToString();
		lastWriteTime = getAttrValue(jVal, CacheItem.ALLATORIxDEMO(""), "").getValToString();
		lastWriteUserId = getAttrValue(jVal, XOSIResult.ALLATORIxDEMO(""), "").getValToString();
		lastWriteUserName = getAttrValue(jVal, CacheItem.ALLATORIxDEMO(""), "").getValToString();
		desc = getAttrValue(jVal, XOSIResult.ALLATORIxDEMO(""), "").getValToString();

		getAttrValueToObj(jVal, CacheItem.ALLATORIxDEMO(""), attrs);
		getAttrValueToObj(jVal, XOSIResult.ALLATORIxDEMO(""), indexes);
		getAttrValueToObj(jVal, CacheItem.ALLATORIxDEMO(""), forms);
		getAttrValueToObj(jVal, XOSIResult.ALLATORIxDEMO(""), permissions);
		getAttrValueToObj(jVal, CacheItem.ALLATORIxDEMO(""), config);
		getAttrValueToObj(jVal, XOSIResult.ALLATORIxDEMO(""), message);
	}

	@Override
	public void onSaveXmlNode(Element xmlNode, boolean bIgnoreTag) {
		setXmlValue(xmlNode, XOSIResult.ALLATORIxDEMO(""), entUID, bIgnoreTag);
		setXmlValue(xmlNode, CacheItem.ALLATORIxDEMO(""), entId, bIgnoreTag);
		setXmlValue(xmlNode, XOSIResult.ALLATORIxDEMO(""), entName, bIgnoreTag);
		setXmlValue(xmlNode, CacheItem.ALLATORIxDEMO(""), packageUID, bIgnoreTag);
		setXmlValue(xmlNode, XOSIResult.ALLATORIxDEMO(""), parentEntUID, bIgnoreTag);
		setXmlValue(xmlNode, CacheItem.ALLATORIxDEMO(""), entType, bIgnoreTag);
		setXmlValue(xmlNode, XOSIResult.ALLATORIxDEMO(""), editLevel, bIgnoreTag);
		setXmlValue(xmlNode, CacheItem.ALLATORIxDEMO(""), entClassName, bIgnoreTag);
		setXmlValue(xmlNode, XOSIResult.ALLATORIxDEMO(""), ConvertUtil.toString(isAPI), bIgnoreTag);
		setXmlValue(xmlNode, CacheItem.ALLATORIxDEMO(""), ConvertUtil.toString(isForm), bIgnoreTag);
		setXmlValue(xmlNode, XOSIResult.ALLATORIxDEMO(""), ConvertUtil.toString(isWorkFlow), bIgnoreTag);
		setXmlValue(xmlNode, CacheItem.ALLATORIxDEMO(""), recTitleRule, bIgnoreTag);
		setXmlValue(xmlNode, XOSIResult.ALLATORIxDEMO(""), icon32x32, bIgnoreTag);
		setXmlValue(xmlNode, CacheItem.ALLATORIxDEMO(""), icon48x48, bIgnoreTag);
		setXmlValue(xmlNode, XOSIResult.ALLATORIxDEMO(""), icon64x64, bIgnoreTag);
		setXmlValue(xmlNode, CacheItem.ALLATORIxDEMO(""), creationTime, bIgnoreTag);
		setXmlValue(xmlNode, XOSIResult.ALLATORIxDEMO(""), creationUserId, bIgnoreTag);
		setXmlValue(xmlNode, CacheItem.ALLATORIxDEMO(""), creationUserName, bIgnoreTag);
		setXmlValue(xmlNode, XOSIResult.ALLATORIxDEMO(""), lastWriteTime, bIgnoreTag);
		setXmlValue(xmlNode, CacheItem.ALLATORIxDEMO(""), lastWriteUserId, bIgnoreTag);
		setXmlValue(xmlNode, XOSIResult.ALLATORIxDEMO(""), lastWriteUserName, bIgnoreTag);
		setXmlValue(xmlNode, CacheItem.ALLATORIxDEMO(""), desc, bIgnoreTag);

		setXmlValue(xmlNode, XOSIResult.ALLATORIxDEMO(""), attrs, bIgnoreTag);
		setXmlValue(xmlNode, CacheItem.ALLATORIxDEMO(""), indexes, bIgnoreTag);
		setXmlValue(xmlNode, XOSIResult.ALLATORIxDEMO(""), forms, bIgnoreTag);
		setXmlValue(xmlNode, CacheItem.ALLATORIxDEMO(""), permissions, bIgnoreTag);
		setXmlValue(xmlNode, XOSIResult.ALLATORIxDEMO(""), config, bIgnoreTag);
		setXmlValue(xmlNode, CacheItem.ALLATORIxDEMO(""), message, bIgnoreTag);
	}

	/**
	 * @return 元数据 中的 自建组织 id
	 */
	public String getRecOrgIdAttrId() {
		return XOSIResult.ALLATORIxDEMO("");
	}

	/**
	 * The first call looks up the attribute named by getRecTenIdAttrId and stores 1 or 0 in
	 * tenantState; later calls reuse that value, so adding or removing that attribute afterwards
	 * does not change the answer on this instance.
	 */
	public boolean isEnableTenant() {
		boolean isEnableTenant = true;
		if (tenantState == -1) {
			EntAttrInfoColl attrInfoColl = this.getAttrs();
			EntAttrInfo attrInfo = attrInfoColl.getById(getRecTenIdAttrId());
			if (attrInfo != null) {
				tenantState = 1;
			} else {
				tenantState = 0;
			}
		}
		if (tenantState == 1) {
			isEnableTenant = true;
		} else {
			isEnableTenant = false;
		}
		return isEnableTenant;
	}

	/**
	 * 返回属性中的全部ID
	 * 
	 * @param strEditType
	 * @return ID集合
	 */
	public StringCollection getAttrIDCollByEditType(String strEditType) {
		StringCollection retStrColl = new StringCollection();
		StringCollection keyColl = ConvertUtil.toStringColl(strEditType.toLowerCase());
		EntAttrInfoColl attrInfoColl = this.getAttrs();
		for (int i = 0; i < attrInfoColl.size(); i++) {
			EntAttrInfo attrInfo = attrInfoColl.get(i);
			if (!keyColl.contains(attrInfo.getAttrView().getEditType().toLowerCase())) {
				continue;
			}
			retStrColl.add(attrInfo.getAttrId());
		}
		return retStrColl;
	}

	/**
	 * 获取扩展配置值
	 * 
	 * @param strKey
	 * @param strDefaultValue
	 * @return
	 */
	public String getConfigValue(String strKey, String strDefaultValue) {
		// Returns the caller's default only when the key is missing from config; present keys
		// return their stored value even if it is empty.
		KeyValueItem item = getConfig().get(strKey);
		return item != null ? item.getValue() : strDefaultValue;
	}

	/**
	 * 获取属性属性字段
	 * 
	 * @param strAttrId
	 *            ID
	 * @return EntAttrInfo 返回属性字段
	 */
	public EntAttrInfo getAttrInfoById(String strAttrId) {
		// Delegates to the attribute collection; whether a missing id gives null is decided there,
		// and callers such as getRecStateCode check for null.
		EntAttrInfoColl attrInfoColl = this.getAttrs();
		return attrInfoColl.getById(strAttrId);
	}

	@Override
	public void onSaveJsonValue(JsonValue jVal, boolean bFull) {
		setAttrValue(jVal, CacheItem.ALLATORIxDEMO(""), entUID, bFull);
		setAttrValue(jVal, XOSIResult.ALLATORIxDEMO(""), entId, bFull);
		setAttrValue(jVal, CacheItem.ALLATORIxDEMO(""), entName, bFull);
		setAttrValue(jVal, XOSIResult.ALLATORIxDEMO(""), packageUID, bFull);
		setAttrValue(jVal, CacheItem.ALLATORIxDEMO(""), parentEntUID, bFull);
		setAttrValue(jVal, XOSIResult.ALLATORIxDEMO(""), entType, bFull);
		setAttrValue(jVal, CacheItem.ALLATORIxDEMO(""), editLevel, bFull);
		setAttrValue(jVal, XOSIResult.ALLATORIxDEMO(""), entClassName, bFull);
		setAttrValue(jVal, CacheItem.ALLATORIxDEMO(""), isAPI, bFull);
		setAttrValue(jVal, XOSIResult.ALLATORIxDEMO(""), isForm, bFull);
		setAttrValue(jVal, CacheItem.ALLATORIxDEMO(""), isWorkFlow, bFull);
		setAttrValue(jVal, XOSIResult.ALLATORIxDEMO(""), recTitleRule, bFull);
		setAttrValue(jVal, CacheItem.ALLATORIxDEMO(""), icon32x32, bFull);
		setAttrValue(jVal, XOSIResult.ALLATORIxDEMO(""), icon48x48, bFull);
		setAttrValue(jVal, CacheItem.ALLATORIxDEMO(""), icon64x64, bFull);
		setAttrValue(jVal, XOSIResult.ALLATORIxDEMO(""), creationTime, bFull);
		setAttrValue(jVal, CacheItem.ALLATORIxDEMO(""), creationUserId, bFull);
		setAttrValue(jVal, XOSIResult.ALLATORIxDEMO(""), creationUserName, bFull);
		setAttrValue(jVal, CacheItem.ALLATORIxDEMO(""), lastWriteTime, bFull);
		setAttrValue(jVal, XOSIResult.ALLATORIxDEMO(""), lastWriteUserId, bFull);
		setAttrValue(jVal, CacheItem.ALLATORIxDEMO(""), lastWriteUserName, bFull);
		setAttrValue(jVal, XOSIResult.ALLATORIxDEMO(""), desc, bFull);

		setAttrValue(jVal, CacheItem.ALLATORIxDEMO(""), attrs, bFull);
		setAttrValue(jVal, XOSIResult.ALLATORIxDEMO(""), indexes, bFull);
		setAttrValue(jVal, CacheItem.ALLATORIxDEMO(""), forms, bFull);
		setAttrValue(jVal, XOSIResult.ALLATORIxDEMO(""), permissions, bFull);
		setAttrValue(jVal, CacheItem.ALLATORIxDEMO(""), config, bFull);
		setAttrValue(jVal, XOSIResult.ALLATORIxDEMO(""), message, bFull);
	}

	/**
	 * 移出缓存
	 * 
	 * @param strKey
	 */
	public void removeCache(String strKey) {
		// Removes one entry from the local cache; the schema cache and the caches of attrs and
		// forms are not affected.
		cache.remove(strKey);
	}

	/**
	 * Unlike clone(), the copy is produced by EntInfoUtil.copy, so its depth and parent handling
	 * are defined there.
	 */
	public EntInfo copy() {
		return EntInfoUtil.copy(this);
	}

	/**
	 * 返回属性中的全部ID
	 * 
	 * @param strDataType
	 * @return ID集合
	 */
	public StringCollection getAttrIDCollByDataType(String strDataType) {
		// Same case-insensitive data type matching as getAttrUIDCollByDataType, but collects
		// attribute ids instead of UIDs.
		StringCollection retStrColl = new StringCollection();
		StringCollection keyColl = ConvertUtil.toStringColl(strDataType.toLowerCase());
		EntAttrInfoColl attrInfoColl = this.getAttrs();
		for (int i = 0; i < attrInfoColl.size(); i++) {
			EntAttrInfo attrInfo = attrInfoColl.get(i);
			if (!keyColl.contains(attrInfo.getDataType().toLowerCase())) {
				continue;
			}
			retStrColl.add(attrInfo.getAttrId());
		}
		return retStrColl;
	}

	/***
	 * 得到视图报表类别id
	 * 
	 * @return
	 */
	public String getViewReportCategoryId() {
		String retVal = "";
		// Only entities flagged as forms get a category id, built by wrapping the entity id in a
		// fixed prefix and suffix; for other entities the result is an empty string.
		if (getIsForm()) {
			retVal = XOSIResult.ALLATORIxDEMO("") + this.getEntId() + CacheItem.ALLATORIxDEMO("");
		}
		return retVal;
	}

	/**
	 * 得到自身属性id到id 对照表
	 * 
	 * @return
	 */
	public XHashtable getAttrIDToAttrIDHas() {
		// Maps each attribute id to itself; if two attributes share an id, both put calls use the
		// same key.
		XHashtable retVal = new XHashtable();
		int intCount = attrs.size();
		for (int i = 0; i < intCount; i++) {
			EntAttrInfo attrInfo = attrs.get(i);
			retVal.put(attrInfo.getAttrId(), attrInfo.getAttrId());
		}
		return retVal;
	}

	/**
	 * 根据属性UID获取属性定义对象
	 * 
	 * @param strAttrUID
	 *            UID
	 * @return EntAttrInfo 返回属性定义对象
	 */
	public EntAttrInfo getAttrInfoByUID(String strAttrUID) {
		EntAttrInfoColl attrInfoColl = this.getAttrs();
		return attrInfoColl.getByUID(strAttrUID);
	}

	public PackageInfo getPackageInfo() {
		PackageInfo retVal = null;
		MetadataSchema schema = getSchema();
		if (schema != null) {
			// Resolves the package through the schema by packageUID; null when the entity is
			// detached or the schema has no package with that UID.
			retVal = schema.getPackageByUID(getPackageUID());
		}
		return retVal;
	}

	/***
	 * 得到信息报表类别id
	 * 
	 * @return
	 */
	public String getInfoReportCategoryId() {
		String retVal = "";
		// Built like getViewReportCategoryId from the same entity id and the same isForm check,
		// but with its own prefix and suffix constants; an empty string when the entity is not a
		// form.
		if (getIsForm()) {
			retVal = XOSIResult.ALLATORIxDEMO("") + this.getEntId() + CacheItem.ALLATORIxDEMO("");
		}
		return retVal;
	}

	private String toTableId(String strTableName) {
		String retStrVal = "";

		// Only dots are replaced; other characters in the entity id pass through, and a null id
		// throws.
		retStrVal = strTableName.replace('.', '_');
		return retStrVal;
	}

	/**
	 * 得到模块id
	 * 
	 * @return String
	 */
	public String getModuleId() {
		// Unlike the report category ids, the module id is built whether or not the entity is a
		// form.
		return XOSIResult.ALLATORIxDEMO("") + this.getEntId() + CacheItem.ALLATORIxDEMO("");
	}

	/**
	 * 根据表单ID获取表单
	 * 
	 * @param strFormId
	 *            ID
	 * @return InfoForm 返回表单对象
	 */
	public InfoForm getInfoForm(String strFormId) {
		Forms forms = this.getForms();
		InfoForm infoForm = forms.getInfoForms().get(strFormId);
		return infoForm;
	}

	/**
	 * 得到自身属性UID到属性id对照表
	 * 
	 * @return
	 */
	public XHashtable getAttrUIDToAttrIDHas() {
		// Lets callers translate attribute UIDs into attribute ids, one entry per attribute in
		// attrs order.
		XHashtable retVal = new XHashtable();
		int intCount = attrs.size();
		for (int i = 0; i < intCount; i++) {
			EntAttrInfo attrInfo = attrs.get(i);
			retVal.put(attrInfo.getAttrUID(), attrInfo.getAttrId());
		}
		return retVal;
	}

	public String getMessageValue(String strKey) {
		return getMessageValue(strKey, "");
	}

	/**
	 * @return 元数据 中的 工作流状态字段 id
	 */
	public String getRecWFStateAttrId() {
		return XOSIResult.ALLATORIxDEMO("");
	}

	/**
	 * @return 元数据 中的 创建人名 字段 id
	 */
	public String getRecOwnerNameAttrId() {
		return CacheItem.ALLATORIxDEMO("");
	}

	@Override
	public String getXMLTag() {
		return CacheItem.ALLATORIxDEMO("");
	}

	public InfoForm getDefaultForm() {
		// Tries the form with a fixed id first and falls back to the first info form, so the
		// result is null only when the entity has no info forms or none can be found.
		InfoForm infoForm = getInfoForm(XOSIResult.ALLATORIxDEMO(""));
		if (infoForm == null) {
			infoForm = getFirstForm();
		}
		return infoForm;
	}

	public ListForm getListForm() {
		Forms forms = getForms();
		ListForm listForm = forms.getListForm();
		return listForm;
	}

	/**
	 * @return 元数据 中的 自建人id 字段 id
	 */
	public String getRecOwnerIdAttrId() {
		return XOSIResult.ALLATORIxDEMO("");
	};

	/**
	 * @return 元数据 中的 租户 id
	 */
	public String getRecTenIdAttrId() {
		// Attribute id that isEnableTenant looks up to decide whether the entity is tenant-aware.
		return CacheItem.ALLATORIxDEMO("");
	}

	/**
	 * @return 元数据 中的 自建组织名 字段 id
	 */
	public String getRecOrgNameAttrId() {
		return CacheItem.ALLATORIxDEMO("");
	}

	/**
	 * 获取缓存
	 * 
	 * @param strKey
	 * @return
	 */
	public Object getCache(String strKey) {
		// Reads from the per-entity cache; entries stay until removeCache or refreshCache removes
		// them.
		return cache.getCache(strKey);
	}

	public XOSIResult valid(boolean bValidRel) {
		// Full validation is delegated to EntInfoUtil; bValidRel is passed through, and the
		// outcome comes back as an XOSIResult.
		return EntInfoUtil.valid(this, bValidRel);
	}

	/**
	 * 增加缓存数据
	 * 
	 * @param strKey
	 *            给定关键词
	 * @param objVal
	 * @return
	 * @description 增加缓存数据
	 */
	public boolean addCache(String strKey, Object objVal) {
		// The boolean result is whatever CacheHash.addCache reports for this key and value.
		return cache.addCache(strKey, objVal);
	}

	/**
	 * 获取扩展配置值
	 * 
	 * @param strKey
	 * @return
	 */
	public String getConfigValue(String strKey) {
		// Short form of getConfigValue that uses an empty string as the default for a missing key.
		return getConfigValue(strKey, "");
	}

}
