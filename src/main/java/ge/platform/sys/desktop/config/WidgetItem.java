/*
 * Places one widget in an area by referring to it only through its widget id, and moves that id to
 * and from XML and JSON through the base class helpers. WidgetItemColl sets the parent, and
 * getConfig climbs from this item through that collection to its area's DesktopConfig.
 */
package ge.platform.sys.desktop.config;

import org.dom4j.Element;

import xos.ConvertUtil;
import xos.io.JsonSerializableBase;
import xos.json.IConvertJsonObject;
import xos.json.JsonField;
import xos.json.JsonValue;


/**
 * 区域控件项
 */
public class WidgetItem extends JsonSerializableBase implements IConvertJsonObject {
    private static final long serialVersionUID = -2878893726288155587L;

    @JsonField(name = "widgetId")
    private String widgetId;

    //父对象
    private Object parent = null;

    public WidgetItem() {
        this.clear();
    }

    public WidgetItem(Object oParent) {
        this.clear();
        this.setParentForLoad(oParent);
    }

    @Override
    public void setParentForLoad(Object oParent) {
        this.parent = oParent;
    }

    @Override
    public void clear() {
        // Starts with an empty id instead of null; the loaders also default to "".
        this.widgetId = "";
    }

    public void refreshCache() {

    }

    public DesktopConfig getConfig() {
        DesktopConfig config = null;
        if (this.parent != null && this.parent.getClass() == WidgetItemColl.class) {
            config = ((WidgetItemColl) this.parent).getConfig();
        }
        return config;
    }

    public String getWidgetId() {
        return this.widgetId;
    }

    @Override
    public void onReadXmlNode(Element xmlNode) {
        // Overwrites the id on each read. A missing widgetId falls back to "".
        this.widgetId = getXmlValue(xmlNode, "widgetId", "");
    }

    @Override
    public void onSaveXmlNode(Element xmlNode, boolean bExportSpaceAttr) {
        setXmlValue(xmlNode, "widgetId", this.widgetId, bExportSpaceAttr);
    }

    @Override
    public void onReadJsonValue(JsonValue jVal) {
        this.widgetId = getAttrValue(jVal, "widgetId", "").getValToString();
    }

    @Override
    public void onSaveJsonValue(JsonValue jVal, boolean bExportSpaceAttr) {
        setAttrValue(jVal, "widgetId", this.widgetId, bExportSpaceAttr);
    }

    @Override
    public String getXMLTag() {
        // Shares the "widget" tag with WidgetInfo, so the element name alone does not tell the two
        // apart.
        return "widget";
    }

    /**
     * Always reports valid and adds nothing to the builder.
     */
    public boolean valid(StringBuilder strErrorBuild) {
        return true;
    }

    @Override
    public WidgetItem clone() {
        // Starts with the same parent until WidgetItemColl.clone re-parents the copy on add.
        WidgetItem newInfo = new WidgetItem(this.parent);
        newInfo.widgetId = this.widgetId;
        return newInfo;
    }
}
