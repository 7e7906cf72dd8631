/*
 * Holds one area of a desktop layout: its ID, name, type, item limit, description and the nav and
 * widget collections it owns. The same fields move to and from XML child nodes and JSON attributes
 * through the JsonSerializableBase helpers, with empty strings and 0 as defaults. The area keeps
 * an untyped parent reference; getConfig reaches the DesktopConfig only when that parent is an
 * AreaInfoColl, which asks its own LayoutInfo in turn.
 */
package ge.platform.sys.desktop.config;

import org.dom4j.Element;

import xos.ConvertUtil;
import xos.io.JsonSerializableBase;
import xos.json.IConvertJsonObject;
import xos.json.JsonField;
import xos.json.JsonValue;


/**
 * 布局区域信息
 */
public class AreaInfo extends JsonSerializableBase implements IConvertJsonObject {
    private static final long serialVersionUID = 6080888509434418979L;

    @JsonField(name = "areaId")
    private String areaId;
    @JsonField(name = "areaName")
    private String areaName;
    @JsonField(name = "areaType")
    private String areaType;
    @JsonField(name = "maxItemNums")
    private int maxItemNums;
    @JsonField(name = "desc")
    private String desc;
    @JsonField(name = "navs")
    private NavItemColl navs;
    @JsonField(name = "widgets")
    private WidgetItemColl widgets;

    //父对象
    private Object parent = null;

    /**
     * Starts with empty fields and freshly created nav and widget collections, so both exist
     * before any read.
     */
    public AreaInfo() {
        this.clear();
    }

    /**
     * The parent is set after clear, because clear leaves the parent reference as it is.
     */
    public AreaInfo(Object oParent) {
        this.clear();
        this.setParentForLoad(oParent);
    }

    @Override
    public void setParentForLoad(Object oParent) {
        this.parent = oParent;
    }

    @Override
    public void clear() {
        this.areaId = "";
        this.areaName = "";
        this.areaType = "";
        this.maxItemNums = 0;
        this.desc = "";
        // clear replaces the collections instead of emptying them, so a reference a caller took
        // earlier from getNavs or getWidgets still holds the old items.
        this.navs = new NavItemColl(this);
        this.widgets = new WidgetItemColl(this);
    }

    /**
     * Passes the refresh down to the nav and widget collections; AreaInfoColl.refreshCache calls
     * this for each area, so a DesktopConfig refresh reaches the whole tree.
     */
    public void refreshCache() {
        this.navs.refreshCache();
        this.widgets.refreshCache();
    }

    public DesktopConfig getConfig() {
        DesktopConfig config = null;
        // The exact class test means any other parent, a subclass included, gives null instead of
        // a config.
        if (this.parent != null && this.parent.getClass() == AreaInfoColl.class) {
            config = ((AreaInfoColl) this.parent).getConfig();
        }
        return config;
    }

    public String getAreaId() {
        return this.areaId;
    }

    public String getAreaName() {
        return this.areaName;
    }

    public String getAreaType() {
        return this.areaType;
    }

    public int getMaxItemNums() {
        return this.maxItemNums;
    }

    public String getDesc() {
        return this.desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public NavItemColl getNavs() {
        return this.navs;
    }

    public WidgetItemColl getWidgets() {
        return this.widgets;
    }

    @Override
    public void onReadXmlNode(Element xmlNode) {
        this.areaId = getXmlValue(xmlNode, "areaId", "");
        this.areaName = getXmlValue(xmlNode, "areaName", "");
        this.areaType = getXmlValue(xmlNode, "areaType", "");
        // maxItemNums is stored as text in XML, so it is read with a "0" default and turned into
        // an int by ConvertUtil.toInt.
        this.maxItemNums = ConvertUtil.toInt(getXmlValue(xmlNode, "maxItemNums", "0"));
        this.desc = getXmlValue(xmlNode, "desc", "");
        // Nav and widget entries are loaded into the collections this area already owns, which
        // keeps the link from those collections back to this area.
        getXmlValueToObj(xmlNode, "navs", this.navs);
        getXmlValueToObj(xmlNode, "widgets", this.widgets);
    }

    @Override
    public void onSaveXmlNode(Element xmlNode, boolean bExportSpaceAttr) {
        setXmlValue(xmlNode, "areaId", this.areaId, bExportSpaceAttr);
        setXmlValue(xmlNode, "areaName", this.areaName, bExportSpaceAttr);
        setXmlValue(xmlNode, "areaType", this.areaType, bExportSpaceAttr);
        setXmlValue(xmlNode, "maxItemNums", ConvertUtil.toString(this.maxItemNums), bExportSpaceAttr);
        setXmlValue(xmlNode, "desc", this.desc, bExportSpaceAttr);
        setXmlValue(xmlNode, "navs", this.navs, bExportSpaceAttr);
        setXmlValue(xmlNode, "widgets", this.widgets, bExportSpaceAttr);
    }

    @Override
    public void onReadJsonValue(JsonValue jVal) {
        this.areaId = getAttrValue(jVal, "areaId", "").getValToString();
        this.areaName = getAttrValue(jVal, "areaName", "").getValToString();
        this.areaType = getAttrValue(jVal, "areaType", "").getValToString();
        // JSON numbers are read as long and narrowed to int, so a value outside int range wraps;
        // 4294967297 becomes 1.
        this.maxItemNums = (int) getAttrValue(jVal, "maxItemNums", 0).getValToLong();
        this.desc = getAttrValue(jVal, "desc", "").getValToString();
        getAttrValueToObj(jVal, "navs", this.navs);
        getAttrValueToObj(jVal, "widgets", this.widgets);
    }

    @Override
    public void onSaveJsonValue(JsonValue jVal, boolean bExportSpaceAttr) {
        setAttrValue(jVal, "areaId", this.areaId, bExportSpaceAttr);
        setAttrValue(jVal, "areaName", this.areaName, bExportSpaceAttr);
        setAttrValue(jVal, "areaType", this.areaType, bExportSpaceAttr);
        setAttrValue(jVal, "maxItemNums", this.maxItemNums, bExportSpaceAttr);
        setAttrValue(jVal, "desc", this.desc, bExportSpaceAttr);
        setAttrValue(jVal, "navs", this.navs, bExportSpaceAttr);
        setAttrValue(jVal, "widgets", this.widgets, bExportSpaceAttr);
    }

    @Override
    public String getXMLTag() {
        return "area";
    }

    /**
     * Accepts every area and writes nothing to the error builder.
     */
    public boolean valid(StringBuilder strErrorBuild) {
        return true;
    }

    @Override
    public AreaInfo clone() {
        // The copy points at the same parent but is not added to it. Its string fields are shared,
        // while both child collections are cloned and given the copy as parent, so lookups from
        // cloned items climb through the copy and not the original.
        AreaInfo newInfo = new AreaInfo(this.parent);
        newInfo.areaId = this.areaId;
        newInfo.areaName = this.areaName;
        newInfo.areaType = this.areaType;
        newInfo.maxItemNums = this.maxItemNums;
        newInfo.desc = this.desc;
        newInfo.navs = this.navs.clone();
        newInfo.navs.setParentForLoad(newInfo);
        newInfo.widgets = this.widgets.clone();
        newInfo.widgets.setParentForLoad(newInfo);
        return newInfo;
    }
}
