/*
 * Holds one menu layout: id, name, system id, description and its menu groups. It reads and writes
 * them as XML elements under the tag layout and as JSON attributes with the same names. Each
 * layout keeps an untyped parent reference, set at construction or on load, and getConfig follows
 * it only when that parent is a LayoutInfoColl. clear resets the strings to empty and gives the
 * layout a new group collection owned by it. clone copies the strings, deep-copies the groups and
 * reattaches them to the copy.
 */
package ge.platform.sys.layout.config;

import org.dom4j.Element;

import xos.ConvertUtil;
import xos.io.JsonSerializableBase;
import xos.json.IConvertJsonObject;
import xos.json.JsonField;
import xos.json.JsonValue;


/**
 * 菜单布局信息
 */
public class LayoutInfo extends JsonSerializableBase implements IConvertJsonObject {
    private static final long serialVersionUID = -996975488783422146L;

    @JsonField(name = "layoutId")
    private String layoutId;
    @JsonField(name = "layoutName")
    private String layoutName;
    @JsonField(name = "sysId")
    private String sysId;
    @JsonField(name = "desc")
    private String desc;
    @JsonField(name = "menuGroups")
    private MenuGroupColl menuGroups;

    //父对象
    private Object parent = null;

    public LayoutInfo() {
        this.clear();
    }

    public LayoutInfo(Object oParent) {
        this.clear();
        this.setParentForLoad(oParent);
    }

    @Override
    public void setParentForLoad(Object oParent) {
        this.parent = oParent;
    }

    @Override
    public void clear() {
        this.layoutId = "";
        this.layoutName = "";
        this.sysId = "";
        this.desc = "";
        // The collection is replaced rather than emptied, so a collection handed out by
        // getMenuGroups before clear keeps its old groups.
        this.menuGroups = new MenuGroupColl(this);
    }

    public void refreshCache() {
        this.menuGroups.refreshCache();
    }

    public LayoutConfig getConfig() {
        LayoutConfig config = null;
        // The class comparison is exact, so a subclass of LayoutInfoColl as parent makes this
        // return null.
        if (this.parent != null && this.parent.getClass() == LayoutInfoColl.class) {
            config = ((LayoutInfoColl) this.parent).getConfig();
        }
        return config;
    }

    public String getLayoutId() {
        return this.layoutId;
    }

    public void setLayoutId(String layoutId) {
        this.layoutId = layoutId;
    }

    public String getLayoutName() {
        return this.layoutName;
    }

    public void setLayoutName(String layoutName) {
        this.layoutName = layoutName;
    }

    public String getSysId() {
        return this.sysId;
    }

    public void setSysId(String sysId) {
        this.sysId = sysId;
    }

    public String getDesc() {
        return this.desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public MenuGroupColl getMenuGroups() {
        return this.menuGroups;
    }


    public MenuGroup getGroup(String strGroupId) {
        return this.menuGroups.get(strGroupId);
    }

    @Override
    public void onReadXmlNode(Element xmlNode) {
        // An absent element falls back to the empty-string default given here.
        this.layoutId = getXmlValue(xmlNode, "layoutId", "");
        this.layoutName = getXmlValue(xmlNode, "layoutName", "");
        this.sysId = getXmlValue(xmlNode, "sysId", "");
        this.desc = getXmlValue(xmlNode, "desc", "");
        // Groups are read into the existing collection rather than a new one, so they stay under
        // this layout as parent.
        getXmlValueToObj(xmlNode, "menuGroups", this.menuGroups);
    }

    @Override
    public void onSaveXmlNode(Element xmlNode, boolean bExportSpaceAttr) {
        setXmlValue(xmlNode, "layoutId", this.layoutId, bExportSpaceAttr);
        setXmlValue(xmlNode, "layoutName", this.layoutName, bExportSpaceAttr);
        setXmlValue(xmlNode, "sysId", this.sysId, bExportSpaceAttr);
        setXmlValue(xmlNode, "desc", this.desc, bExportSpaceAttr);
        setXmlValue(xmlNode, "menuGroups", this.menuGroups, bExportSpaceAttr);
    }

    @Override
    public void onReadJsonValue(JsonValue jVal) {
        this.layoutId = getAttrValue(jVal, "layoutId", "").getValToString();
        this.layoutName = getAttrValue(jVal, "layoutName", "").getValToString();
        this.sysId = getAttrValue(jVal, "sysId", "").getValToString();
        this.desc = getAttrValue(jVal, "desc", "").getValToString();
        getAttrValueToObj(jVal, "menuGroups", this.menuGroups);
    }

    @Override
    public void onSaveJsonValue(JsonValue jVal, boolean bExportSpaceAttr) {
        setAttrValue(jVal, "layoutId", this.layoutId, bExportSpaceAttr);
        setAttrValue(jVal, "layoutName", this.layoutName, bExportSpaceAttr);
        setAttrValue(jVal, "sysId", this.sysId, bExportSpaceAttr);
        setAttrValue(jVal, "desc", this.desc, bExportSpaceAttr);
        setAttrValue(jVal, "menuGroups", this.menuGroups, bExportSpaceAttr);
    }

    @Override
    public String getXMLTag() {
        return "layout";
    }

    /**
     * Always reports valid and writes nothing to strErrorBuild.
     */
    public boolean valid(StringBuilder strErrorBuild) {
        return true;
    }

    @Override
    public LayoutInfo clone() {
        // The copy shares this layout's parent, so it can reach the same config without being
        // added to the collection.
        LayoutInfo newInfo = new LayoutInfo(this.parent);
        newInfo.layoutId = this.layoutId;
        newInfo.layoutName = this.layoutName;
        newInfo.sysId = this.sysId;
        newInfo.desc = this.desc;
        newInfo.menuGroups = this.menuGroups.clone();
        // Reparents the cloned groups to the copy, so lookups from them reach newInfo rather than
        // the source layout.
        newInfo.menuGroups.setParentForLoad(newInfo);
        return newInfo;
    }
}
