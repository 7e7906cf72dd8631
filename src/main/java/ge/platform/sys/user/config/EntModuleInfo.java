/*
 * Holds one entity module and its child modules, forming a tree. Each node has an id, name, type,
 * description and an EntModuleInfoColl of children, read and written as XML elements under the tag
 * module and as JSON attributes with the same names. Every node keeps an untyped parent, normally
 * the collection that contains it. getConfig and getParentInfo climb through that collection, so a
 * node reaches its ModuleConfig and parent module only while each link is in place. clone
 * deep-copies the subtree.
 */
package ge.platform.sys.user.config;

import org.dom4j.Element;

import xos.ConvertUtil;
import xos.io.JsonSerializableBase;
import xos.json.IConvertJsonObject;
import xos.json.JsonField;
import xos.json.JsonValue;


/**
 * 实体模块信息
 */
public class EntModuleInfo extends JsonSerializableBase implements IConvertJsonObject {
    private static final long serialVersionUID = -2490401895850272177L;

    @JsonField(name = "moduleId")
    private String moduleId;
    @JsonField(name = "moduleName")
    private String moduleName;
    @JsonField(name = "moduleType")
    private String moduleType;
    @JsonField(name = "desc")
    private String desc;
    @JsonField(name = "childs")
    private EntModuleInfoColl childs;

    //父对象
    private Object parent = null;

    public EntModuleInfo() {
        this.clear();
    }

    public EntModuleInfo(Object oParent) {
        this.clear();
        this.setParentForLoad(oParent);
    }

    @Override
    public void setParentForLoad(Object oParent) {
        this.parent = oParent;
    }

    @Override
    public void clear() {
        this.moduleId = "";
        this.moduleName = "";
        this.moduleType = "";
        this.desc = "";
        // Creating the child collection with this as parent is what lets children find this module
        // through getParentInfo.
        this.childs = new EntModuleInfoColl(this);
    }

    public void refreshCache() {
        // Recurses downward: the child collection drops its id index and refreshes each child, so
        // a call on a root resets the whole subtree below it.
        this.childs.refreshCache();
    }

    public ModuleConfig getConfig() {
        ModuleConfig config = null;
        // The lookup alternates module, collection, module until a collection's parent is a
        // SystemInfo, whose getConfig ends the chain; any other parent gives null.
        if (this.parent != null && this.parent.getClass() == EntModuleInfoColl.class) {
            config = ((EntModuleInfoColl) this.parent).getConfig();
        }
        return config;
    }

    public EntModuleInfo getParentInfo() {
        EntModuleInfo info = null;
        if (this.parent != null && this.parent.getClass() == EntModuleInfoColl.class) {
            // For a top-level module the collection's parent is not an EntModuleInfo, so this
            // returns null.
            info = ((EntModuleInfoColl) this.parent).getParentInfo();
        }
        return info;
    }

    public String getModuleId() {
        return this.moduleId;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    public String getModuleName() {
        return this.moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public String getModuleType() {
        return this.moduleType;
    }

    public void setModuleType(String moduleType) {
        this.moduleType = moduleType;
    }

    public String getDesc() {
        return this.desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public EntModuleInfoColl getChilds() {
        return this.childs;
    }

    /**
     * The given collection is stored as is, and its parent is not changed to this module.
     */
    public void setChilds(EntModuleInfoColl childs) {
        this.childs = childs;
    }

    @Override
    public void onReadXmlNode(Element xmlNode) {
        this.moduleId = getXmlValue(xmlNode, "moduleId", "");
        this.moduleName = getXmlValue(xmlNode, "moduleName", "");
        this.moduleType = getXmlValue(xmlNode, "moduleType", "");
        this.desc = getXmlValue(xmlNode, "desc", "");
        // Children are read into the existing collection, which creates each item with itself as
        // parent.
        getXmlValueToObj(xmlNode, "childs", this.childs);
    }

    @Override
    public void onSaveXmlNode(Element xmlNode, boolean bExportSpaceAttr) {
        setXmlValue(xmlNode, "moduleId", this.moduleId, bExportSpaceAttr);
        setXmlValue(xmlNode, "moduleName", this.moduleName, bExportSpaceAttr);
        setXmlValue(xmlNode, "moduleType", this.moduleType, bExportSpaceAttr);
        setXmlValue(xmlNode, "desc", this.desc, bExportSpaceAttr);
        setXmlValue(xmlNode, "childs", this.childs, bExportSpaceAttr);
    }

    @Override
    public void onReadJsonValue(JsonValue jVal) {
        this.moduleId = getAttrValue(jVal, "moduleId", "").getValToString();
        this.moduleName = getAttrValue(jVal, "moduleName", "").getValToString();
        this.moduleType = getAttrValue(jVal, "moduleType", "").getValToString();
        this.desc = getAttrValue(jVal, "desc", "").getValToString();
        getAttrValueToObj(jVal, "childs", this.childs);
    }

    @Override
    public void onSaveJsonValue(JsonValue jVal, boolean bExportSpaceAttr) {
        setAttrValue(jVal, "moduleId", this.moduleId, bExportSpaceAttr);
        setAttrValue(jVal, "moduleName", this.moduleName, bExportSpaceAttr);
        setAttrValue(jVal, "moduleType", this.moduleType, bExportSpaceAttr);
        setAttrValue(jVal, "desc", this.desc, bExportSpaceAttr);
        setAttrValue(jVal, "childs", this.childs, bExportSpaceAttr);
    }

    @Override
    public String getXMLTag() {
        return "module";
    }

    public boolean valid(StringBuilder strErrorBuild) {
        return true;
    }

    @Override
    public EntModuleInfo clone() {
        EntModuleInfo newInfo = new EntModuleInfo(this.parent);
        newInfo.moduleId = this.moduleId;
        newInfo.moduleName = this.moduleName;
        newInfo.moduleType = this.moduleType;
        newInfo.desc = this.desc;
        // The copy keeps the source's parent but is not added to it; the cloned children are
        // reparented so their upward lookups reach newInfo.
        newInfo.childs = this.childs.clone();
        newInfo.childs.setParentForLoad(newInfo);
        return newInfo;
    }
}
