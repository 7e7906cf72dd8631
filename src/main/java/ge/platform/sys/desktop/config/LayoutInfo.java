/*
 * Holds one desktop layout: its ID, name, system ID, description and the AreaInfoColl that owns
 * its areas. These fields are read from and written to XML child nodes and JSON attributes, with
 * empty-string defaults. The layout links areas to the config: AreaInfoColl asks its LayoutInfo
 * parent for the DesktopConfig, and this class finds it only when its own parent is a
 * LayoutInfoColl.
 */
package ge.platform.sys.desktop.config;

import org.dom4j.Element;

import xos.ConvertUtil;
import xos.io.JsonSerializableBase;
import xos.json.IConvertJsonObject;
import xos.json.JsonField;
import xos.json.JsonValue;


/**
 * 桌面布局信息
 */
public class LayoutInfo extends JsonSerializableBase implements IConvertJsonObject {
    private static final long serialVersionUID = -5351659750823377443L;

    @JsonField(name = "layoutId")
    private String layoutId;
    @JsonField(name = "layoutName")
    private String layoutName;
    @JsonField(name = "sysId")
    private String sysId;
    @JsonField(name = "desc")
    private String desc;
    @JsonField(name = "areas")
    private AreaInfoColl areas;

    //父对象
    private Object parent = null;

    public LayoutInfo() {
        this.clear();
    }

    /**
     * The parent is set after clear, because clear leaves the parent reference as it is.
     */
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
        // clear replaces the area collection instead of emptying it, so a reference taken earlier
        // from getAreas still holds the old areas; the new collection has this layout as parent.
        this.areas = new AreaInfoColl(this);
    }

    /**
     * Passes a config-wide refresh down to the areas; DesktopConfig reaches this through
     * LayoutInfoColl.refreshCache.
     */
    public void refreshCache() {
        this.areas.refreshCache();
    }

    public DesktopConfig getConfig() {
        DesktopConfig config = null;
        // Only a parent whose class is exactly LayoutInfoColl leads on to the config; otherwise
        // this returns null, and area changes refresh nothing above the area collection.
        if (this.parent != null && this.parent.getClass() == LayoutInfoColl.class) {
            config = ((LayoutInfoColl) this.parent).getConfig();
        }
        return config;
    }

    public String getLayoutId() {
        return this.layoutId;
    }

    public String getLayoutName() {
        return this.layoutName;
    }

    public String getSysId() {
        return this.sysId;
    }

    public String getDesc() {
        return this.desc;
    }

    public AreaInfoColl getAreas() {
        return this.areas;
    }

    /**
     * Looks up an area by ID through the collection's map, which is built only when needed; an
     * unknown ID gives null.
     */
    public AreaInfo getAreaInfo(String strAreaId) {
        return this.areas.get(strAreaId);
    }

    @Override
    public void onReadXmlNode(Element xmlNode) {
        this.layoutId = getXmlValue(xmlNode, "layoutId", "");
        this.layoutName = getXmlValue(xmlNode, "layoutName", "");
        this.sysId = getXmlValue(xmlNode, "sysId", "");
        this.desc = getXmlValue(xmlNode, "desc", "");
        // Areas are read into the collection this layout already owns, so the parent chain from
        // the areas up to the config stays in place.
        getXmlValueToObj(xmlNode, "areas", this.areas);
    }

    @Override
    public void onSaveXmlNode(Element xmlNode, boolean bExportSpaceAttr) {
        setXmlValue(xmlNode, "layoutId", this.layoutId, bExportSpaceAttr);
        setXmlValue(xmlNode, "layoutName", this.layoutName, bExportSpaceAttr);
        setXmlValue(xmlNode, "sysId", this.sysId, bExportSpaceAttr);
        setXmlValue(xmlNode, "desc", this.desc, bExportSpaceAttr);
        setXmlValue(xmlNode, "areas", this.areas, bExportSpaceAttr);
    }

    @Override
    public void onReadJsonValue(JsonValue jVal) {
        this.layoutId = getAttrValue(jVal, "layoutId", "").getValToString();
        this.layoutName = getAttrValue(jVal, "layoutName", "").getValToString();
        this.sysId = getAttrValue(jVal, "sysId", "").getValToString();
        this.desc = getAttrValue(jVal, "desc", "").getValToString();
        getAttrValueToObj(jVal, "areas", this.areas);
    }

    @Override
    public void onSaveJsonValue(JsonValue jVal, boolean bExportSpaceAttr) {
        setAttrValue(jVal, "layoutId", this.layoutId, bExportSpaceAttr);
        setAttrValue(jVal, "layoutName", this.layoutName, bExportSpaceAttr);
        setAttrValue(jVal, "sysId", this.sysId, bExportSpaceAttr);
        setAttrValue(jVal, "desc", this.desc, bExportSpaceAttr);
        setAttrValue(jVal, "areas", this.areas, bExportSpaceAttr);
    }

    @Override
    public String getXMLTag() {
        return "layout";
    }

    /**
     * Accepts every layout and writes nothing to the error builder.
     */
    public boolean valid(StringBuilder strErrorBuild) {
        return true;
    }

    @Override
    public LayoutInfo clone() {
        // The copy points at the same parent without being added to it. Its areas are deep-cloned,
        // and the cloned collection's parent is then switched to the copy, so areas in the copy
        // climb through the copy and not the original.
        LayoutInfo newInfo = new LayoutInfo(this.parent);
        newInfo.layoutId = this.layoutId;
        newInfo.layoutName = this.layoutName;
        newInfo.sysId = this.sysId;
        newInfo.desc = this.desc;
        newInfo.areas = this.areas.clone();
        newInfo.areas.setParentForLoad(newInfo);
        return newInfo;
    }
}
