/*
 * One node of the instance tree, holding four text fields and a child collection whose parent is
 * this node. The parent field holds the collection that contains the node. getConfig and
 * getParentInfo climb through it, alternating between collection and node, until they reach an
 * InstanceConfig or the top. Both XML and JSON reading fill the text fields by name and load the
 * children into the existing child collection.
 */
package ge.platform.sys.user.config.instance;

import org.dom4j.Element;

import xos.ConvertUtil;
import xos.io.JsonSerializableBase;
import xos.json.IConvertJsonObject;
import xos.json.JsonField;
import xos.json.JsonValue;


/**
 * 模块实例信息
 */
public class InstanceInfo extends JsonSerializableBase implements IConvertJsonObject {
    private static final long serialVersionUID = 4877064582280738449L;

    @JsonField(name = "instId")
    private String instId;
    @JsonField(name = "instName")
    private String instName;
    @JsonField(name = "instCode")
    private String instCode;
    @JsonField(name = "desc")
    private String desc;
    @JsonField(name = "childs")
    private InstanceInfoColl childs;

    //父对象
    private Object parent = null;

    public InstanceInfo() {
        this.clear();
    }

    public InstanceInfo(Object oParent) {
        this.clear();
        this.setParentForLoad(oParent);
    }

    /**
     * The owning collection sets this on add, set and load. When climbing, only an object of
     * exactly class InstanceInfoColl is followed; any other parent makes the climb return null.
     */
    @Override
    public void setParentForLoad(Object oParent) {
        this.parent = oParent;
    }

    @Override
    public void clear() {
        this.instId = "";
        this.instName = "";
        this.instCode = "";
        this.desc = "";
        // A fresh child collection is created with this node as its parent, so lookups from the
        // children can climb back to this node.
        this.childs = new InstanceInfoColl(this);
    }

    public void refreshCache() {
        this.childs.refreshCache();
    }

    /**
     * Delegates to the owning collection. That collection either sits directly under the config or
     * asks its own parent node, and this repeats up to the root. A node never added to a
     * collection returns null.
     */
    public InstanceConfig getConfig() {
        InstanceConfig config = null;
        if (this.parent != null && this.parent.getClass() == InstanceInfoColl.class) {
            config = ((InstanceInfoColl) this.parent).getConfig();
        }
        return config;
    }

    /**
     * Returns the node whose child collection holds this one. For a node in the config's top-level
     * collection the result is null.
     */
    public InstanceInfo getParentInfo() {
        InstanceInfo info = null;
        if (this.parent != null && this.parent.getClass() == InstanceInfoColl.class) {
            info = ((InstanceInfoColl) this.parent).getParentInfo();
        }
        return info;
    }

    public String getInstId() {
        return this.instId;
    }

    public void setInstId(String instId) {
        this.instId = instId;
    }

    public String getInstName() {
        return this.instName;
    }

    public void setInstName(String instName) {
        this.instName = instName;
    }

    public String getInstCode() {
        return this.instCode;
    }

    public void setInstCode(String instCode) {
        this.instCode = instCode;
    }

    public String getDesc() {
        return this.desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public InstanceInfoColl getChilds() {
        return this.childs;
    }

    /**
     * The given collection keeps its own parent, so climbing from its items follows that parent,
     * which is not necessarily this node.
     */
    public void setChilds(InstanceInfoColl childs) {
        this.childs = childs;
    }

    @Override
    public void onReadXmlNode(Element xmlNode) {
        this.instId = getXmlValue(xmlNode, "instId", "");
        this.instName = getXmlValue(xmlNode, "instName", "");
        this.instCode = getXmlValue(xmlNode, "instCode", "");
        this.desc = getXmlValue(xmlNode, "desc", "");
        getXmlValueToObj(xmlNode, "childs", this.childs);
    }

    @Override
    public void onSaveXmlNode(Element xmlNode, boolean bExportSpaceAttr) {
        setXmlValue(xmlNode, "instId", this.instId, bExportSpaceAttr);
        setXmlValue(xmlNode, "instName", this.instName, bExportSpaceAttr);
        setXmlValue(xmlNode, "instCode", this.instCode, bExportSpaceAttr);
        setXmlValue(xmlNode, "desc", this.desc, bExportSpaceAttr);
        setXmlValue(xmlNode, "childs", this.childs, bExportSpaceAttr);
    }

    @Override
    public void onReadJsonValue(JsonValue jVal) {
        this.instId = getAttrValue(jVal, "instId", "").getValToString();
        this.instName = getAttrValue(jVal, "instName", "").getValToString();
        this.instCode = getAttrValue(jVal, "instCode", "").getValToString();
        this.desc = getAttrValue(jVal, "desc", "").getValToString();
        getAttrValueToObj(jVal, "childs", this.childs);
    }

    @Override
    public void onSaveJsonValue(JsonValue jVal, boolean bExportSpaceAttr) {
        setAttrValue(jVal, "instId", this.instId, bExportSpaceAttr);
        setAttrValue(jVal, "instName", this.instName, bExportSpaceAttr);
        setAttrValue(jVal, "instCode", this.instCode, bExportSpaceAttr);
        setAttrValue(jVal, "desc", this.desc, bExportSpaceAttr);
        setAttrValue(jVal, "childs", this.childs, bExportSpaceAttr);
    }

    @Override
    public String getXMLTag() {
        return "inst";
    }

    public boolean valid(StringBuilder strErrorBuild) {
        return true;
    }

    /**
     * Makes a deep copy. The copy shares the same parent reference but is not placed in that
     * collection. Its cloned children are re-parented to the copy, so they climb through the copy
     * rather than the source node.
     */
    @Override
    public InstanceInfo clone() {
        InstanceInfo newInfo = new InstanceInfo(this.parent);
        newInfo.instId = this.instId;
        newInfo.instName = this.instName;
        newInfo.instCode = this.instCode;
        newInfo.desc = this.desc;
        newInfo.childs = this.childs.clone();
        newInfo.childs.setParentForLoad(newInfo);
        return newInfo;
    }
}
