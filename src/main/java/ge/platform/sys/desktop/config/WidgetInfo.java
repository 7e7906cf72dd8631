/*
 * Describes one widget in the desktop's widget catalogue: an id, a display name and a description.
 * It converts them to and from XML and JSON through the base class helpers, passing "" as the
 * default for each. WidgetInfoColl sets the parent, and getConfig uses it to reach the
 * DesktopConfig that this collection holds directly.
 */
package ge.platform.sys.desktop.config;

import org.dom4j.Element;

import xos.ConvertUtil;
import xos.io.JsonSerializableBase;
import xos.json.IConvertJsonObject;
import xos.json.JsonField;
import xos.json.JsonValue;


/**
 * 桌面控件信息
 */
public class WidgetInfo extends JsonSerializableBase implements IConvertJsonObject {
    private static final long serialVersionUID = -1272269290706544395L;

    @JsonField(name = "widgetId")
    private String widgetId;
    @JsonField(name = "widgetName")
    private String widgetName;
    @JsonField(name = "desc")
    private String desc;

    //父对象
    private Object parent = null;

    public WidgetInfo() {
        this.clear();
    }

    public WidgetInfo(Object oParent) {
        this.clear();
        this.setParentForLoad(oParent);
    }

    @Override
    public void setParentForLoad(Object oParent) {
        this.parent = oParent;
    }

    @Override
    public void clear() {
        // All three fields start as empty strings rather than null.
        this.widgetId = "";
        this.widgetName = "";
        this.desc = "";
    }

    public void refreshCache() {

    }

    public DesktopConfig getConfig() {
        DesktopConfig config = null;
        // Exact getClass() match, so a subclass of WidgetInfoColl as parent yields null.
        if (this.parent != null && this.parent.getClass() == WidgetInfoColl.class) {
            config = ((WidgetInfoColl) this.parent).getConfig();
        }
        return config;
    }

    public String getWidgetId() {
        return this.widgetId;
    }

    public String getWidgetName() {
        return this.widgetName;
    }

    public String getDesc() {
        return this.desc;
    }

    /**
     * desc is not the lookup key, so changing it leaves WidgetInfoColl's id index valid and
     * triggers no refresh.
     */
    public void setDesc(String desc) {
        this.desc = desc;
    }

    @Override
    public void onReadXmlNode(Element xmlNode) {
        // Every read overwrites all three fields. Any field absent from the node takes the ""
        // default given here.
        this.widgetId = getXmlValue(xmlNode, "widgetId", "");
        this.widgetName = getXmlValue(xmlNode, "widgetName", "");
        this.desc = getXmlValue(xmlNode, "desc", "");
    }

    @Override
    public void onSaveXmlNode(Element xmlNode, boolean bExportSpaceAttr) {
        setXmlValue(xmlNode, "widgetId", this.widgetId, bExportSpaceAttr);
        setXmlValue(xmlNode, "widgetName", this.widgetName, bExportSpaceAttr);
        setXmlValue(xmlNode, "desc", this.desc, bExportSpaceAttr);
    }

    @Override
    public void onReadJsonValue(JsonValue jVal) {
        // Mirrors the XML reader field for field with the same "" defaults, so both formats load
        // the same way.
        this.widgetId = getAttrValue(jVal, "widgetId", "").getValToString();
        this.widgetName = getAttrValue(jVal, "widgetName", "").getValToString();
        this.desc = getAttrValue(jVal, "desc", "").getValToString();
    }

    @Override
    public void onSaveJsonValue(JsonValue jVal, boolean bExportSpaceAttr) {
        setAttrValue(jVal, "widgetId", this.widgetId, bExportSpaceAttr);
        setAttrValue(jVal, "widgetName", this.widgetName, bExportSpaceAttr);
        setAttrValue(jVal, "desc", this.desc, bExportSpaceAttr);
    }

    @Override
    public String getXMLTag() {
        return "widget";
    }

    /**
     * Always reports valid and adds no message to the builder.
     */
    public boolean valid(StringBuilder strErrorBuild) {
        return true;
    }

    @Override
    public WidgetInfo clone() {
        // The copy keeps this item's parent until WidgetInfoColl.clone re-parents it on add.
        WidgetInfo newInfo = new WidgetInfo(this.parent);
        newInfo.widgetId = this.widgetId;
        newInfo.widgetName = this.widgetName;
        newInfo.desc = this.desc;
        return newInfo;
    }
}
