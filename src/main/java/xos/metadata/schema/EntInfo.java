/*
 * Holds the metadata of one entity: identity and bookkeeping strings, print and instance flags,
 * and collections of attributes, indexes, forms, configuration, permissions and messages. An
 * instance starts empty through clear(). It is then filled through setters or the JSON and XML
 * read hooks, and written out through the matching save hooks. The parent set by setParentForLoad
 * links the entity to its MetadataSchema when that parent is an EntInfoColl, and changing the id
 * or UID through their setters refreshes that schema's cache. Helper methods scan the attribute
 * collection to build id and UID lists, macro maps and default JSON values, and toDBTable turns
 * attributes and indexes into a SqlDBTable description.
 */
package xos.metadata.schema;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;

import xos.ConvertUtil;
import xos.ShellUtil;
import xos.StringUtil;
import xos.io.JsonSerializableBase;
import xos.json.IConvertJsonObject;
import xos.json.JsonField;
import xos.json.JsonValue;
import xos.lang.ByteBuilder;
import xos.lang.StringCollection;
import xos.lang.XHashBase;
import xos.lang.XHashtable;
import xos.metadata.schema.entity.KeyValueItem;
import xos.metadata.schema.entity.KeyValueItemColl;
import xos.metadata.schema.entity.form.Forms;
import xos.metadata.schema.entity.form.info.InfoForm;
import xos.metadata.schema.entity.form.info.InfoFormColl;
import xos.metadata.schema.entity.form.list.ListForm;
import xos.metadata.schema.entity.indexes.IndexAttrInfo;
import xos.metadata.schema.entity.indexes.IndexInfo;
import xos.metadata.schema.entity.indexes.IndexInfoColl;
import xos.metadata.schema.entity.permissions.Permissions;
import xos.sql.db.SqlDBTable;
import xos.sql.db.SqlDBTableField;
import xos.sql.db.SqlDBTableIndex;
import xos.sql.db.SqlDBTableIndexField;
import xos.thread.CacheHash;

/**
 * Serialization runs through the four on-read and on-save hooks, which call the base class helpers
 * one field at a time; collection fields are handed over as whole objects, so their own
 * serialization handles the nested content.
 */
public class EntInfo extends JsonSerializableBase implements IConvertJsonObject {
    private static final long serialVersionUID = 298032267105630785L;
    /**
     * Per-instance key-to-object cache used by getCache, addCache and removeCache; it carries no
     * JsonField annotation, clone does not copy it, and refreshCache empties it.
     */
    private CacheHash cache = new CacheHash();
    @JsonField(name = "")
    private String icon48x48;
    @JsonField(name = "desc")
    private String desc;
    @JsonField(name = "packageUID")
    private String packageUID;
    @JsonField(name = "editLevel")
    private String editLevel;
    @JsonField(name = "lastWriteUserName")
    private String lastWriteUserName;
    @JsonField(name = "lastWriteUserId")
    private String lastWriteUserId;
    @JsonField(name = "entDllName")
    private String entDllName;
    @JsonField(name = "entCollName")
    private String entCollName;
    /**
     * Key/value settings read through getConfigValue; a fresh empty collection is made by clear().
     */
    @JsonField(name = "config")
    private KeyValueItemColl config;
    @JsonField(name = "recTitleRule")
    private String recTitleRule;
    /**
     * Created by clear() with this entity as its parent and re-parented to the copy in clone; the
     * read hooks fill this same object, so the parent link survives loading.
     */
    @JsonField(name = "attrs")
    private EntAttrInfoColl attrs;
    @JsonField(name = "isPrint")
    private boolean isPrint;
    @JsonField(name = "entClassName")
    private String entClassName;
    /**
     * Index definitions refer to attributes by UID; toDBTable resolves each UID back to an
     * attribute id.
     */
    @JsonField(name = "indexes")
    private IndexInfoColl indexes;
    @JsonField(name = "entUID")
    private String entUID;
    @JsonField(name = "isInstance")
    private boolean isInstance;
    @JsonField(name = "")
    private String icon16x16;
    @JsonField(name = "creationUserName")
    private String creationUserName;
    /**
     * Created with this entity as parent, like attrs; getFirstForm, getDefaultForm, getInfoForm
     * and getListForm all read from it.
     */
    @JsonField(name = "forms")
    private Forms forms;
    @JsonField(name = "creationUserId")
    private String creationUserId;
    @JsonField(name = "")
    private String icon32x32;
    @JsonField(name = "entType")
    private String entType;
    @JsonField(name = "entId")
    private String entId;
    @JsonField(name = "lastWriteTime")
    private String lastWriteTime;
    @JsonField(name = "permissions")
    private Permissions permissions;
    @JsonField(name = "entName")
    private String entName;
    @JsonField(name = "creationTime")
    private String creationTime;
    @JsonField(name = "message")
    private KeyValueItemColl message;
    /**
     * Owner of this entity, set only through setParentForLoad; getSchema reaches a schema only
     * when this is an EntInfoColl, otherwise schema-based lookups return null or empty results.
     */
    private Object parent = null;

    /**
     * Copies every scalar field and clones each collection, so edits to the copy's collections do
     * not reach this entity; the copy shares the same parent object but starts with a new, empty
     * cache.
     */
    @Override
    public EntInfo clone() {
        EntInfo result;
        // The constructor runs clear() while the new object's parent is still null, so no schema
        // refresh happens there; the parent is set only after that.
        result = new EntInfo(parent);
        result.entUID = entUID;
        result.entId = entId;
        result.entName = entName;
        result.entCollName = entCollName;
        result.entType = entType;
        result.editLevel = editLevel;
        result.packageUID = packageUID;
        result.entDllName = entDllName;
        result.entClassName = entClassName;
        result.isPrint = isPrint;
        result.isInstance = isInstance;
        result.recTitleRule = recTitleRule;
        result.icon16x16 = icon16x16;
        result.icon32x32 = icon32x32;
        result.icon48x48 = icon48x48;
        // Only attrs and forms are re-parented to the copy, so their lookups back to the owning
        // entity reach the clone; indexes, config, permissions and message are cloned without a
        // parent call.
        result.attrs = attrs.clone();
        result.attrs.setParentForLoad(result);
        result.indexes = indexes.clone();
        result.forms = forms.clone();
        result.forms.setParentForLoad(result);
        result.config = config.clone();
        result.permissions = permissions.clone();
        result.message = message.clone();
        result.creationTime = creationTime;
        result.creationUserId = creationUserId;
        result.creationUserName = creationUserName;
        result.lastWriteTime = lastWriteTime;
        result.lastWriteUserId = lastWriteUserId;
        result.lastWriteUserName = lastWriteUserName;
        result.desc = desc;
        return result;
    }

    /**
     * Returns null when there is no parent or the parent is anything other than an EntInfoColl;
     * otherwise asks that collection for its schema.
     */
    public MetadataSchema getSchema() {
        MetadataSchema result;
        result = null;
        if (this.parent != null) {
            // Compares exact classes, so a parent whose class is a subclass of EntInfoColl does
            // not match and yields null.
            if (this.parent.getClass() == EntInfoColl.class) {
                EntInfoColl parentColl;
                parentColl = (EntInfoColl) this.parent;
                if (parentColl != null) {
                    result = parentColl.getSchema();
                }
            }
        }
        return result;
    }

    /**
     * Leaves parent null, so the entity has no schema until setParentForLoad is called; clear()
     * still builds every empty collection.
     */
    public EntInfo() {
        this.clear();
    }

    public void setIcon32x32(String strVal) {
        this.icon32x32 = strVal;
    }

    /**
     * Refreshes the schema cache only when the id actually changes; setting the current value
     * again does nothing.
     */
    public void setEntId(String strVal) {
        if (!this.entId.equals(strVal)) {
            this.entId = strVal;
            this.refreshSchema();
        }
    }

    /**
     * Resets all strings to empty, both flags to false and replaces each collection with a new
     * object, so references fetched earlier through getAttrs, getForms and the like no longer
     * belong to this entity. The parent is kept, and the schema, if any, is refreshed at the end.
     */
    @Override
    public void clear() {
        this.entUID = "";
        this.entId = "";
        this.entName = "";
        this.entCollName = "";
        this.packageUID = "";
        this.entType = "";
        this.editLevel = "";
        this.entDllName = "";
        this.entClassName = "";
        this.isPrint = false;
        this.isInstance = false;
        this.recTitleRule = "";
        this.icon16x16 = "";
        this.icon32x32 = "";
        this.icon48x48 = "";
        this.attrs = new EntAttrInfoColl(this);
        this.indexes = new IndexInfoColl();
        this.forms = new Forms(this);
        this.config = new KeyValueItemColl();
        this.permissions = new Permissions();
        this.message = new KeyValueItemColl();
        this.creationTime = "";
        this.creationUserId = "";
        this.creationUserName = "";
        this.lastWriteTime = "";
        this.lastWriteUserId = "";
        this.lastWriteUserName = "";
        this.desc = "";
        this.refreshSchema();
    }

    /**
     * Looks up the attribute whose id comes from getRecStateAttrId and returns its enum key value,
     * or an empty string when no such attribute exists.
     */
    public String getRecStateCode() {
        EntAttrInfo entAttr;
        String result;
        result = "";
        entAttr = this.getAttrInfoById(this.getRecStateAttrId());
        if (entAttr != null) {
            result = entAttr.getEnumKeyValue();
        }
        return result;
    }

    public void setEditLevel(String strVal) {
        this.editLevel = strVal;
    }

    /**
     * Clears this entity's own cache and asks the attribute and form collections to refresh
     * theirs; the schema cache is not touched here, unlike the id and UID setters.
     */
    public void refreshCache() {
        this.cache.clear();
        this.attrs.refreshCache();
        this.forms.refreshCache();
    }

    /**
     * Passes recTitleRule to StringUtil.parserMacroToMacro together with the map from
     * getAttrMacroHas, whose entries pair each attribute's UID-based and id-based keys with
     * id-based values.
     */
    public String getRecTitleRuleByAttrId() {
        String result, strRuleValue;
        XHashBase hasMacro;
        strRuleValue = this.getRecTitleRule();
        hasMacro = this.getAttrMacroHas();
        result = StringUtil.parserMacroToMacro(strRuleValue, hasMacro);
        return result;
    }

    /**
     * Does nothing when getSchema finds no schema, for example during construction before the
     * parent is set.
     */
    private void refreshSchema() {
        MetadataSchema schema;
        schema = this.getSchema();
        if (schema != null) {
            schema.refreshCache();
        }
    }

    public void setEntType(String strVal) {
        this.entType = strVal;
    }

    /**
     * As with setEntId, the schema cache is refreshed only when the UID really changes.
     */
    public void setEntUID(String strVal) {
        if (!this.entUID.equals(strVal)) {
            this.entUID = strVal;
            this.refreshSchema();
        }
    }

    /**
     * clear() runs first with parent still null, so it triggers no schema refresh; the parent is
     * attached afterwards.
     */
    public EntInfo(Object parent) {
        this.clear();
        this.setParentForLoad(parent);
    }

    public void setIsPrint(boolean bVal) {
        this.isPrint = bVal;
    }

    public String getEntId() {
        return this.entId;
    }

    public void setEntCollName(String strVal) {
        this.entCollName = strVal;
    }

    public void setEntName(String strVal) {
        this.entName = strVal;
    }

    public boolean valid(StringBuilder strErrorBuild) {
        return true;
    }

    public void setPackageUID(String strVal) {
        this.packageUID = strVal;
    }

    public String getEntClassName() {
        return this.entClassName;
    }

    public void setIsInstance(boolean bVal) {
        this.isInstance = bVal;
    }

    public String getEntDllName() {
        return this.entDllName;
    }

    @Override
    public void setParentForLoad(Object parent) {
        this.parent = parent;
    }

    public void setEntDllName(String strVal) {
        this.entDllName = strVal;
    }

    public void setIcon16x16(String strVal) {
        this.icon16x16 = strVal;
    }

    public String getPackageUID() {
        return this.packageUID;
    }

    public void setEntClassName(String strVal) {
        this.entClassName = strVal;
    }

    public boolean getIsInstance() {
        return this.isInstance;
    }

    public String getIcon48x48() {
        return this.icon48x48;
    }

    public boolean getIsPrint() {
        return this.isPrint;
    }

    public String getEntType() {
        return this.entType;
    }

    public void setRecTitleRule(String strVal) {
        this.recTitleRule = strVal;
    }

    public String getIcon32x32() {
        return this.icon32x32;
    }

    public String getEditLevel() {
        return this.editLevel;
    }

    public String getIcon16x16() {
        return this.icon16x16;
    }

    public String getEntUID() {
        return this.entUID;
    }

    public String getEntCollName() {
        return this.entCollName;
    }

    public String getRecTitleRule() {
        return this.recTitleRule;
    }

    public String getEntName() {
        return this.entName;
    }

    public String getLastWriteUserId() {
        return this.lastWriteUserId;
    }

    /**
     * Builds a table description with one field per attribute, in collection order, and one index
     * per IndexInfo. Index columns are resolved from attribute UIDs to attribute ids.
     */
    public SqlDBTable toDBTable() {
        SqlDBTable dbTable;
        SqlDBTableField dbTableField;
        SqlDBTableIndex dbTableIndex;
        SqlDBTableIndexField dbTableIndexField;
        EntAttrInfoColl entAttrList;
        IndexInfoColl indexList;
        IndexInfo indexInfo;
        EntAttrInfo entAttrInfo;
        IndexAttrInfo indexAttrInfo;
        Integer i = 0, j = 0;

        dbTable = new SqlDBTable();
        dbTable.TableGUID = getEntUID();
        dbTable.TableID = this.toTableId(getEntId());
        dbTable.TableName = this.getEntName();
        // The primary key is left empty; no attribute is marked as key here.
        dbTable.PrimaryKey = "";
        dbTable.Desc = this.getDesc();
        entAttrList = this.getAttrs();
        for (i = 0; i < entAttrList.size(); i++) {
            EntAttrInfo entAttr;
            entAttr = entAttrList.get(i);
            dbTableField = new SqlDBTableField();
            dbTableField.FieldGUID = entAttr.getAttrUID();
            dbTableField.FieldID = entAttr.getAttrId();
            dbTableField.FieldName = entAttr.getAttrName();
            dbTableField.DataType = this.dataTypeToSqlType(entAttr.getDataType());
            dbTableField.DataLength = entAttr.getDataLength();
            // Every field gets scale 4, whatever its data type.
            dbTableField.Scale = 4;
            dbTableField.DefaultValue = entAttr.getDefaultValue();
            dbTableField.Desc = entAttr.getDesc();
            // Required attributes become non-nullable columns, and all other attributes are
            // nullable.
            dbTableField.IsNullable = !entAttr.getIsRequire();
            dbTableField.IsSearchable = entAttr.getIsSearch();
            dbTable.addField(dbTableField);
        }

        indexList = this.getIndexes();
        for (i = 0; i < indexList.size(); i++) {
            indexInfo = indexList.get(i);
            dbTableIndex = new SqlDBTableIndex();
            dbTableIndex.IndexUID = indexInfo.getIndexUID();
            dbTableIndex.IndexName = indexInfo.getIndexName();
            dbTableIndex.IsUnique = indexInfo.getIsUnique();
            for (j = 0; j < indexInfo.getIndexAttrs().size(); j++) {
                indexAttrInfo = indexInfo.getIndexAttrs().get(j);
                dbTableIndexField = new SqlDBTableIndexField();
                // An index attribute whose UID matches no attribute is skipped, yet the index
                // itself is still added, even if none of its attributes resolved and it ends up
                // with no fields.
                entAttrInfo = this.getAttrInfoByUID(indexAttrInfo.getAttrUID());
                if (entAttrInfo != null) {
                    dbTableIndexField.FieldID = entAttrInfo.getAttrId();
                    dbTableIndexField.SortDirection = indexAttrInfo.getSortDirection();
                    dbTableIndex.Fields.add(dbTableIndexField);
                }
            }
            dbTable.getIndexs().add(dbTableIndex);
        }

        return dbTable;
    }

    // Unknown data types map to NVARCHAR
    private int dataTypeToSqlType(String strDataType) {
        String strValue;
        int result = Types.NVARCHAR;
        // The input is lowercased, so matching ignores case; a null data type throws here.
        // Branches are tested in order and the first equal string wins. Several branches give the
        // same result, so many type names collapse into NVARCHAR, DOUBLE, BIGINT, BOOLEAN or
        // LONGNVARCHAR.
        strValue = strDataType.toLowerCase();
        if (strValue.equals(ShellUtil.decode(""))) {
            result = Types.NVARCHAR;
        } else if (strValue.equals(ByteBuilder.decode(""))) {
            result = Types.DOUBLE;
        } else if (strValue.equals(ShellUtil.decode(""))) {
            result = Types.BIGINT;
        } else if (strValue.equals(ByteBuilder.decode(""))) {
            result = Types.NVARCHAR;
        } else if (strValue.equals(ShellUtil.decode(""))) {
            result = Types.NVARCHAR;
        } else if (strValue.equals(ByteBuilder.decode(""))) {
            result = Types.NVARCHAR;
        } else if (strValue.equals(ShellUtil.decode(""))) {
            result = Types.BOOLEAN;
        } else if (strValue.equals(ByteBuilder.decode(""))) {
            result = Types.NVARCHAR;
        } else if (strValue.equals(ShellUtil.decode(""))) {
            result = Types.LONGNVARCHAR;
        } else if (strValue.equals(ByteBuilder.decode(""))) {
            result = Types.LONGNVARCHAR;
        } else if (strValue.equals(ShellUtil.decode(""))) {
            result = Types.LONGNVARCHAR;
        } else if (strValue.equals(ByteBuilder.decode(""))) {
            result = Types.NVARCHAR;
        }
        return result;
    }

    /**
     * Returns an empty string when isPrint is false; otherwise the entity id is wrapped between a
     * decoded prefix and suffix. getViewReportCategoryId builds its value the same way.
     */
    public String getInfoReportCategoryId() {
        String result;
        result = this.getIsPrint() ? ShellUtil.decode("") + this.getEntId() + ByteBuilder.decode("") : "";
        return result;
    }

    public Object getCache(String strKey) {
        return this.cache.getCache(strKey);
    }

    public KeyValueItemColl getConfig() {
        return this.config;
    }

    public String getRecWFStateAttrId() {
        return ShellUtil.decode("");
    }

    public String getDesc() {
        return this.desc;
    }

    public void setIcon48x48(String strVal) {
        this.icon48x48 = strVal;
    }

    public void removeCache(String strKey) {
        this.cache.remove(strKey);
    }

    public void setDesc(String strVal) {
        this.desc = strVal;
    }

    public String getViewReportCategoryId() {
        String result;
        result = this.getIsPrint() ? ShellUtil.decode("") + this.getEntId() + ByteBuilder.decode("") : "";
        return result;
    }

    /**
     * Returns whatever CacheHash.addCache reports for the key; getCache and removeCache likewise
     * delegate straight to the shared cache.
     */
    public boolean addCache(String strKey, Object obj) {
        return this.cache.addCache(strKey, obj);
    }

    public String getRecTitleAttrId() {
        return ShellUtil.decode("");
    }

    /**
     * Unlike the report category ids, this ignores isPrint and always wraps the entity id between
     * a decoded prefix and suffix.
     */
    public String getModuleId() {
        String result;
        result = ShellUtil.decode("") + this.getEntId() + ByteBuilder.decode("");
        return result;
    }

    public EntAttrInfoColl getAttrs() {
        return this.attrs;
    }

    public String getRecIdAttrId() {
        return "";
    }

    public void setLastWriteUserName(String strVal) {
        this.lastWriteUserName = strVal;
    }

    public void setCreationUserId(String strVal) {
        this.creationUserId = strVal;
    }

    /**
     * Only dots are replaced, so an id such as "crm.order.line" becomes "crm_order_line"; any
     * other characters pass through unchanged.
     */
    private String toTableId(String strTableName) {
        String result;
        result = strTableName.replace('.', '_');
        return result;
    }

    public void setLastWriteTime(String strVal) {
        this.lastWriteTime = strVal;
    }

    public IndexInfoColl getIndexes() {
        return this.indexes;
    }

    public void setLastWriteUserId(String strVal) {
        this.lastWriteUserId = strVal;
    }

    public String getLastWriteTime() {
        return this.lastWriteTime;
    }

    public String getRecStateAttrId() {
        return ByteBuilder.decode("");
    }

    public String getCreationUserName() {
        return this.creationUserName;
    }

    public Forms getForms() {
        return this.forms;
    }

    public void setCreationTime(String strVal) {
        this.creationTime = strVal;
    }

    public String getRecOwnerIdAttrId() {
        return ByteBuilder.decode("");
    }

    public String getCreationTime() {
        return this.creationTime;
    }

    public void setCreationUserName(String strVal) {
        this.creationUserName = strVal;
    }

    public KeyValueItemColl getMessage() {
        return this.message;
    }

    public String getLastWriteUserName() {
        return this.lastWriteUserName;
    }

    public String getCreationUserId() {
        return this.creationUserId;
    }

    public Permissions getPermissions() {
        return this.permissions;
    }

    /**
     * Writes every scalar field, then the six collections, under keys produced by the decode
     * helpers; bClear is passed through unchanged to each write.
     */
    @Override
    public void onSaveJsonValue(JsonValue jVal, boolean bClear) {
        this.setAttrValue(jVal, ByteBuilder.decode(""), this.entUID, bClear);
        this.setAttrValue(jVal, ShellUtil.decode(""), this.entId, bClear);
        this.setAttrValue(jVal, ByteBuilder.decode(""), this.entName, bClear);
        this.setAttrValue(jVal, ShellUtil.decode(""), this.entCollName, bClear);
        this.setAttrValue(jVal, ByteBuilder.decode(""), this.packageUID, bClear);
        this.setAttrValue(jVal, ShellUtil.decode(""), this.entType, bClear);
        this.setAttrValue(jVal, ByteBuilder.decode(""), this.editLevel, bClear);
        this.setAttrValue(jVal, ShellUtil.decode(""), this.entDllName, bClear);
        this.setAttrValue(jVal, ByteBuilder.decode(""), this.entClassName, bClear);
        // The two flags go into JSON as booleans, while onSaveXmlNode first turns them into
        // strings with ConvertUtil.toString.
        this.setAttrValue(jVal, ShellUtil.decode(""), this.isPrint, bClear);
        this.setAttrValue(jVal, ByteBuilder.decode(""), this.isInstance, bClear);
        this.setAttrValue(jVal, ShellUtil.decode(""), this.recTitleRule, bClear);
        this.setAttrValue(jVal, ByteBuilder.decode(""), this.icon16x16, bClear);
        this.setAttrValue(jVal, ShellUtil.decode(""), this.icon32x32, bClear);
        this.setAttrValue(jVal, ByteBuilder.decode(""), this.icon48x48, bClear);
        this.setAttrValue(jVal, ShellUtil.decode(""), this.creationTime, bClear);
        this.setAttrValue(jVal, ByteBuilder.decode(""), this.creationUserId, bClear);
        this.setAttrValue(jVal, ShellUtil.decode(""), this.creationUserName, bClear);
        this.setAttrValue(jVal, ByteBuilder.decode(""), this.lastWriteTime, bClear);
        this.setAttrValue(jVal, ShellUtil.decode(""), this.lastWriteUserId, bClear);
        this.setAttrValue(jVal, ByteBuilder.decode(""), this.lastWriteUserName, bClear);
        this.setAttrValue(jVal, ShellUtil.decode(""), this.desc, bClear);
        // Collections are handed over as objects and serialize their own contents beneath the
        // given key.
        this.setAttrValue(jVal, ByteBuilder.decode(""), this.attrs, bClear);
        this.setAttrValue(jVal, ShellUtil.decode(""), this.indexes, bClear);
        this.setAttrValue(jVal, ByteBuilder.decode(""), this.forms, bClear);
        this.setAttrValue(jVal, ShellUtil.decode(""), this.config, bClear);
        this.setAttrValue(jVal, ByteBuilder.decode(""), this.permissions, bClear);
        this.setAttrValue(jVal, ShellUtil.decode(""), this.message, bClear);
    }

    /**
     * Returns the default only when the key is absent; an item that exists with an empty value
     * yields that empty value, not the default.
     */
    public String getConfigValue(String strKey, String strDefaultValue) {
        KeyValueItem item;
        String result;
        result = strDefaultValue;
        item = this.getConfig().get(strKey);
        if (item != null) {
            result = item.getValue();
        }
        return result;
    }

    /**
     * Collects ids of attributes whose data type appears in the list that ConvertUtil.toStringColl
     * builds from the lowercased argument. The attribute side is lowercased too, so the match
     * ignores case, and ids come back in attribute order.
     */
    public StringCollection getAttrIDCollByDataType(String strDataType) {
        StringCollection attrIDColl, strCollDataType;
        EntAttrInfoColl entAttrColl;
        EntAttrInfo entAttrInfo;
        int i = 0;
        attrIDColl = new StringCollection();
        strCollDataType = ConvertUtil.toStringColl(strDataType.toLowerCase());
        entAttrColl = this.getAttrs();
        for (i = 0; i < entAttrColl.size(); i++) {
            entAttrInfo = entAttrColl.get(i);
            if (strCollDataType.contains(entAttrInfo.getDataType().toLowerCase())) {
                attrIDColl.add(entAttrInfo.getAttrId());
            }
        }
        return attrIDColl;
    }

    /**
     * Mirrors onSaveJsonValue for XML: the same fields are written in the same order, with both
     * flags converted to strings first.
     */
    @Override
    public void onSaveXmlNode(Element xmlNode, boolean bClear) {
        this.setXmlValue(xmlNode, ShellUtil.decode(""), this.entUID, bClear);
        this.setXmlValue(xmlNode, ByteBuilder.decode(""), this.entId, bClear);
        this.setXmlValue(xmlNode, ShellUtil.decode(""), this.entName, bClear);
        this.setXmlValue(xmlNode, ByteBuilder.decode(""), this.entCollName, bClear);
        this.setXmlValue(xmlNode, ShellUtil.decode(""), this.packageUID, bClear);
        this.setXmlValue(xmlNode, ByteBuilder.decode(""), this.entType, bClear);
        this.setXmlValue(xmlNode, ShellUtil.decode(""), this.editLevel, bClear);
        this.setXmlValue(xmlNode, ByteBuilder.decode(""), this.entDllName, bClear);
        this.setXmlValue(xmlNode, ShellUtil.decode(""), this.entClassName, bClear);
        this.setXmlValue(xmlNode, ByteBuilder.decode(""), ConvertUtil.toString(this.isPrint), bClear);
        this.setXmlValue(xmlNode, ShellUtil.decode(""), ConvertUtil.toString(this.isInstance), bClear);
        this.setXmlValue(xmlNode, ByteBuilder.decode(""), this.recTitleRule, bClear);
        this.setXmlValue(xmlNode, ShellUtil.decode(""), this.icon16x16, bClear);
        this.setXmlValue(xmlNode, ByteBuilder.decode(""), this.icon32x32, bClear);
        this.setXmlValue(xmlNode, ShellUtil.decode(""), this.icon48x48, bClear);
        this.setXmlValue(xmlNode, ByteBuilder.decode(""), this.creationTime, bClear);
        this.setXmlValue(xmlNode, ShellUtil.decode(""), this.creationUserId, bClear);
        this.setXmlValue(xmlNode, ByteBuilder.decode(""), this.creationUserName, bClear);
        this.setXmlValue(xmlNode, ShellUtil.decode(""), this.lastWriteTime, bClear);
        this.setXmlValue(xmlNode, ByteBuilder.decode(""), this.lastWriteUserId, bClear);
        this.setXmlValue(xmlNode, ShellUtil.decode(""), this.lastWriteUserName, bClear);
        this.setXmlValue(xmlNode, ByteBuilder.decode(""), this.desc, bClear);
        this.setXmlValue(xmlNode, ShellUtil.decode(""), this.attrs, bClear);
        this.setXmlValue(xmlNode, ByteBuilder.decode(""), this.indexes, bClear);
        this.setXmlValue(xmlNode, ShellUtil.decode(""), this.forms, bClear);
        this.setXmlValue(xmlNode, ByteBuilder.decode(""), this.config, bClear);
        this.setXmlValue(xmlNode, ShellUtil.decode(""), this.permissions, bClear);
        this.setXmlValue(xmlNode, ByteBuilder.decode(""), this.message, bClear);
    }

    /**
     * Shorthand that falls back to an empty string when the key is missing.
     */
    public String getConfigValue(String strKey) {
        return this.getConfigValue(strKey, "");
    }

    /**
     * Builds a JSON object keyed by attribute id holding each non-empty default value; an
     * attribute with id "qty" and default "1" adds qty = "1", while one whose default is "" adds
     * nothing.
     */
    public JsonValue getDefaultJValue() {
        JsonValue result;
        EntAttrInfoColl entAttrColl;
        EntAttrInfo entAttr;
        String strAttrId, strDefaultValue;
        int i = 0;
        result = new JsonValue();
        entAttrColl = this.getAttrs();
        for (i = 0; i < entAttrColl.size(); i++) {
            entAttr = entAttrColl.get(i);
            strAttrId = entAttr.getAttrId();
            strDefaultValue = entAttr.getDefaultValue();
            if (strDefaultValue.length() > 0) {
                result.setAttrValue(strAttrId, strDefaultValue);
            }
        }
        return result;
    }

    /**
     * Scalars are read with "" or false passed as the fallback argument; the collections are
     * filled in place, so the objects created by clear(), with their parent links, stay in use.
     */
    @Override
    public void onReadJsonValue(JsonValue jVal) {
        this.entUID = this.getAttrValue(jVal, ByteBuilder.decode(""), "").getValToString();
        this.entId = this.getAttrValue(jVal, ShellUtil.decode(""), "").getValToString();
        this.entName = this.getAttrValue(jVal, ByteBuilder.decode(""), "").getValToString();
        this.entCollName = this.getAttrValue(jVal, ShellUtil.decode(""), "").getValToString();
        this.packageUID = this.getAttrValue(jVal, ByteBuilder.decode(""), "").getValToString();
        this.entType = this.getAttrValue(jVal, ShellUtil.decode(""), "").getValToString();
        this.editLevel = this.getAttrValue(jVal, ByteBuilder.decode(""), "").getValToString();
        this.entDllName = this.getAttrValue(jVal, ShellUtil.decode(""), "").getValToString();
        this.entClassName = this.getAttrValue(jVal, ByteBuilder.decode(""), "").getValToString();
        this.isPrint = this.getAttrValue(jVal, ShellUtil.decode(""), false).getValToBool();
        this.isInstance = this.getAttrValue(jVal, ByteBuilder.decode(""), false).getValToBool();
        this.recTitleRule = this.getAttrValue(jVal, ShellUtil.decode(""), "").getValToString();
        this.icon16x16 = this.getAttrValue(jVal, ByteBuilder.decode(""), "").getValToString();
        this.icon32x32 = this.getAttrValue(jVal, ShellUtil.decode(""), "").getValToString();
        this.icon48x48 = this.getAttrValue(jVal, ByteBuilder.decode(""), "").getValToString();
        this.creationTime = this.getAttrValue(jVal, ShellUtil.decode(""), "").getValToString();
        this.creationUserId = this.getAttrValue(jVal, ByteBuilder.decode(""), "").getValToString();
        this.creationUserName = this.getAttrValue(jVal, ShellUtil.decode(""), "").getValToString();
        this.lastWriteTime = this.getAttrValue(jVal, ByteBuilder.decode(""), "").getValToString();
        this.lastWriteUserId = this.getAttrValue(jVal, ShellUtil.decode(""), "").getValToString();
        this.lastWriteUserName = this.getAttrValue(jVal, ByteBuilder.decode(""), "").getValToString();
        this.desc = this.getAttrValue(jVal, ShellUtil.decode(""), "").getValToString();
        // The field is not reassigned, so whatever getAttrValueToObj loads goes into the existing
        // attrs object that already points back to this entity.
        this.getAttrValueToObj(jVal, ByteBuilder.decode(""), this.attrs);
        this.getAttrValueToObj(jVal, ShellUtil.decode(""), this.indexes);
        this.getAttrValueToObj(jVal, ByteBuilder.decode(""), this.forms);
        this.getAttrValueToObj(jVal, ShellUtil.decode(""), this.config);
        this.getAttrValueToObj(jVal, ByteBuilder.decode(""), this.permissions);
        this.getAttrValueToObj(jVal, ShellUtil.decode(""), this.message);
    }

    /**
     * Reads the same fields as onReadJsonValue from an XML element; strings get "" as the fallback
     * and collections are filled in place.
     */
    @Override
    public void onReadXmlNode(Element xmlNode) {
        this.entUID = this.getXmlValue(xmlNode, ShellUtil.decode(""), "");
        this.entId = this.getXmlValue(xmlNode, ByteBuilder.decode(""), "");
        this.entName = this.getXmlValue(xmlNode, ShellUtil.decode(""), "");
        this.entCollName = this.getXmlValue(xmlNode, ByteBuilder.decode(""), "");
        this.packageUID = this.getXmlValue(xmlNode, ShellUtil.decode(""), "");
        this.entType = this.getXmlValue(xmlNode, ByteBuilder.decode(""), "");
        this.editLevel = this.getXmlValue(xmlNode, ShellUtil.decode(""), "");
        this.entDllName = this.getXmlValue(xmlNode, ByteBuilder.decode(""), "");
        this.entClassName = this.getXmlValue(xmlNode, ShellUtil.decode(""), "");
        // XML holds the flags as text, so the string read, with a decoded fallback, is turned into
        // a boolean by ConvertUtil.toBoolean.
        this.isPrint = ConvertUtil.toBoolean(this.getXmlValue(xmlNode, ByteBuilder.decode(""), ShellUtil.decode("")));
        this.isInstance = ConvertUtil.toBoolean(this.getXmlValue(xmlNode, ByteBuilder.decode(""), ShellUtil.decode("")));
        this.recTitleRule = this.getXmlValue(xmlNode, ByteBuilder.decode(""), "");
        this.icon16x16 = this.getXmlValue(xmlNode, ShellUtil.decode(""), "");
        this.icon32x32 = this.getXmlValue(xmlNode, ByteBuilder.decode(""), "");
        this.icon48x48 = this.getXmlValue(xmlNode, ShellUtil.decode(""), "");
        this.creationTime = this.getXmlValue(xmlNode, ByteBuilder.decode(""), "");
        this.creationUserId = this.getXmlValue(xmlNode, ShellUtil.decode(""), "");
        this.creationUserName = this.getXmlValue(xmlNode, ByteBuilder.decode(""), "");
        this.lastWriteTime = this.getXmlValue(xmlNode, ShellUtil.decode(""), "");
        this.lastWriteUserId = this.getXmlValue(xmlNode, ByteBuilder.decode(""), "");
        this.lastWriteUserName = this.getXmlValue(xmlNode, ShellUtil.decode(""), "");
        this.desc = this.getXmlValue(xmlNode, ByteBuilder.decode(""), "");
        this.getXmlValueToObj(xmlNode, ShellUtil.decode(""), this.attrs);
        this.getXmlValueToObj(xmlNode, ByteBuilder.decode(""), this.indexes);
        this.getXmlValueToObj(xmlNode, ShellUtil.decode(""), this.forms);
        this.getXmlValueToObj(xmlNode, ByteBuilder.decode(""), this.config);
        this.getXmlValueToObj(xmlNode, ShellUtil.decode(""), this.permissions);
        this.getXmlValueToObj(xmlNode, ByteBuilder.decode(""), this.message);
    }

    /**
     * For each attribute, two entries are put, one keyed by a prefixed UID and one by a prefixed
     * id, both valued with the prefixed id. Relational attributes add one more entry that maps a
     * wrapped id to itself.
     */
    public XHashtable getAttrMacroHas() {
        XHashtable result;
        int i = 0;
        EntAttrInfo entAttr;
        result = new XHashtable();
        for (i = 0, i = 0; i < this.attrs.size(); i++) {
            entAttr = this.attrs.get(i);
            result.put(ByteBuilder.decode("") + entAttr.getAttrUID(), ShellUtil.decode("") + entAttr.getAttrId());
            result.put(ByteBuilder.decode("") + entAttr.getAttrId(), ShellUtil.decode("") + entAttr.getAttrId());
            if (entAttr.isRelAttr()) {
                result.put(ByteBuilder.decode("") + entAttr.getAttrId() + ShellUtil.decode(""), ByteBuilder.decode("") + entAttr.getAttrId() + ShellUtil.decode(""));
            }
        }

        // Added after the loop, so the record owner id entry is present even when the entity has
        // no attributes.
        result.put(ByteBuilder.decode("") + this.getRecOwnerIdAttrId() + ShellUtil.decode(""), ByteBuilder.decode("") + this.getRecOwnerIdAttrId() + ShellUtil.decode(""));

        return result;
    }

    /**
     * Returns an empty list when there is no schema; otherwise scans every relation in the schema
     * and keeps those, in schema order, whose target entity UID equals this entity's UID.
     */
    public List<EntRelInfo> getSrcRelInfoList() {
        List<EntRelInfo> result;
        EntRelInfo entRelInfo;
        EntRelInfoColl relInfoColl;
        String entUID;
        int i = 0;
        result = new ArrayList<EntRelInfo>();
        MetadataSchema schema = this.getSchema();
        if (schema != null) {
            entUID = this.getEntUID();
            relInfoColl = schema.getEntRelList();
            for (i = 0; i < relInfoColl.size(); i++) {
                entRelInfo = relInfoColl.get(i);
                if (entRelInfo.getTargetEntUID().equals(entUID)) {
                    result.add(entRelInfo);
                }
            }
        }

        return result;
    }

    /**
     * Same matching as getAttrIDCollByDataType, but collects attribute UIDs instead of ids.
     */
    public StringCollection getAttrUIDCollByDataType(String strDataType) {
        StringCollection attrUIDColl, strCollDataType;
        EntAttrInfoColl entAttrColl;
        EntAttrInfo entAttrInfo;
        int i = 0;
        attrUIDColl = new StringCollection();
        strCollDataType = ConvertUtil.toStringColl(strDataType.toLowerCase());
        entAttrColl = this.getAttrs();
        for (i = 0; i < entAttrColl.size(); i++) {
            entAttrInfo = entAttrColl.get(i);
            if (strCollDataType.contains(entAttrInfo.getDataType().toLowerCase())) {
                attrUIDColl.add(entAttrInfo.getAttrUID());
            }
        }
        return attrUIDColl;
    }

    /**
     * Maps each attribute UID to its attribute id, one entry per attribute.
     */
    public XHashtable getAttrUIDToAttrIDHas() {
        XHashtable result;
        int i = 0;
        EntAttrInfo entAttr;
        result = new XHashtable();
        for (i = 0; i < this.attrs.size(); i++) {
            entAttr = this.attrs.get(i);
            result.put(entAttr.getAttrUID(), entAttr.getAttrId());
        }

        return result;
    }

    /**
     * Same lookup rule as getConfigValue, but on the message collection: the default is used only
     * when the key is absent.
     */
    public String getMessageValue(String strKey, String strDefaultValue) {
        KeyValueItem item;
        String result;
        result = strDefaultValue;
        item = this.getMessage().get(strKey);
        if (item != null) {
            result = item.getValue();
        }
        return result;
    }

    /**
     * Matches on the edit type of each attribute's view rather than its data type; both sides are
     * lowercased, and ids come back in attribute order.
     */
    public StringCollection getAttrIDCollByEditType(String strEditType) {
        StringCollection attrIDColl, strCollDataType;
        EntAttrInfoColl entAttrColl;
        EntAttrInfo entAttrInfo;
        int i = 0;
        attrIDColl = new StringCollection();
        strCollDataType = ConvertUtil.toStringColl(strEditType.toLowerCase());
        entAttrColl = this.getAttrs();
        for (i = 0; i < entAttrColl.size(); i++) {
            entAttrInfo = entAttrColl.get(i);
            if (strCollDataType.contains(entAttrInfo.getAttrView().getEditType().toLowerCase())) {
                attrIDColl.add(entAttrInfo.getAttrId());
            }
        }
        return attrIDColl;
    }

    /**
     * Maps each attribute id to itself, which gives callers a table of valid ids in the same
     * XHashtable form as the other maps.
     */
    public XHashtable getAttrIDToAttrIDHas() {
        XHashtable result;
        int i = 0;
        EntAttrInfo entAttr;
        result = new XHashtable();
        for (i = 0; i < this.attrs.size(); i++) {
            entAttr = this.attrs.get(i);
            result.put(entAttr.getAttrId(), entAttr.getAttrId());
        }

        return result;
    }

    /**
     * UID counterpart of getAttrIDCollByEditType, with the same case-insensitive matching.
     */
    public StringCollection getAttrUIDCollByEditType(String strEditType) {
        StringCollection attrUIDColl, strCollDataType;
        EntAttrInfoColl entAttrColl;
        EntAttrInfo entAttrInfo;
        int i = 0;
        attrUIDColl = new StringCollection();
        strCollDataType = ConvertUtil.toStringColl(strEditType.toLowerCase());
        entAttrColl = this.getAttrs();
        for (i = 0; i < entAttrColl.size(); i++) {
            entAttrInfo = entAttrColl.get(i);
            if (strCollDataType.contains(entAttrInfo.getAttrView().getEditType().toLowerCase())) {
                attrUIDColl.add(entAttrInfo.getAttrUID());
            }
        }
        return attrUIDColl;
    }

    /**
     * Returns the first info form that is not disabled, in collection order, or null when there
     * are none or all are disabled; with forms [A disabled, B enabled, C enabled] the result is B.
     */
    public InfoForm getFirstForm() {
        InfoForm result;
        InfoFormColl infoFormColl;
        result = null;
        infoFormColl = this.getForms().getInfoForms();
        // The loop stops as soon as result stays non-null; a disabled form resets it to null so
        // the search goes on.
        for (int i = 0; result == null && i < infoFormColl.size(); i++) {
            result = infoFormColl.get(i);
            if (result.getIsDisabled()) {
                result = null;
            }
        }
        return result;
    }

    public EntAttrInfo getAttrInfoById(String strAttrId) {
        return this.getAttrs().getById(strAttrId);
    }

    public InfoForm getInfoForm(String strFormId) {
        return this.getForms().getInfoForms().get(strFormId);
    }

    public String getMessageValue(String strKey) {
        return this.getMessageValue(strKey, "");
    }

    /**
     * Tries the form with a fixed decoded id first and returns it even if it is disabled; only
     * when that id is missing does it fall back to the first enabled form.
     */
    public InfoForm getDefaultForm() {
        InfoForm result;
        result = this.getInfoForm(ShellUtil.decode(""));
        if (result == null) {
            result = this.getFirstForm();
        }
        return result;
    }

    /**
     * UID lookup used by toDBTable to resolve index attributes; getAttrInfoById is its id-based
     * counterpart.
     */
    public EntAttrInfo getAttrInfoByUID(String strAttrUID) {
        return this.getAttrs().getByUID(strAttrUID);
    }

    /**
     * Returns null without a schema; otherwise asks the schema for the package whose UID matches
     * packageUID.
     */
    public PackageInfo getPackageInfo() {
        PackageInfo result;
        MetadataSchema schema;
        result = null;
        schema = this.getSchema();
        if (schema != null) {
            result = schema.getPackageByUID(this.getPackageUID());
        }
        return result;
    }

    /**
     * Element name used for this entity's XML node, produced by ByteBuilder.decode.
     */
    @Override
    public String getXMLTag() {
        return ByteBuilder.decode("");
    }

    /**
     * Delegates to the forms object created by clear(), so a fresh entity returns whatever an
     * empty Forms provides.
     */
    public ListForm getListForm() {
        return this.getForms().getListForm();
    }
}
