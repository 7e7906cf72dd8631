/*
 * Root of the desktop configuration. It owns one collection of layouts, each holding areas with
 * navs and widgets, and one collection of widgets. Both are read and written as "layouts" and
 * "widgets" under a "desktop" node in XML or as JSON attributes, and each can be searched by ID.
 * It is also the top of the cache chain: a change in any layout or area collection ends in
 * refreshCache here, which walks back down and resets every ID map.
 */
package ge.platform.sys.desktop.config;

import org.dom4j.Element;

import xos.io.JsonSerializableBase;
import xos.json.JsonField;
import xos.json.JsonValue;

/**
 * 桌面配置：布局与控件
 */
public class DesktopConfig extends JsonSerializableBase {
    private static final long serialVersionUID = 3518826031650735181L;

    //所有布局
    @JsonField(name = "layouts")
    private LayoutInfoColl layouts;
    //所有控件
    @JsonField(name = "widgets")
    private WidgetInfoColl widgets;

    public DesktopConfig() {
        clear();
    }

    @Override
    public void clear() {
        // New empty collections replace the old ones and take this config as parent, so getConfig
        // called anywhere below them resolves here.
        this.layouts = new LayoutInfoColl(this);
        this.widgets = new WidgetInfoColl(this);
        this.refreshCache();
    }

    public void refreshCache() {
        this.layouts.refreshCache();
        this.widgets.refreshCache();
    }

    public LayoutInfoColl getLayouts() {
        return layouts;
    }

    public LayoutInfo getLayout(String strLayoutId) {
        return this.layouts.get(strLayoutId);
    }

    public WidgetInfoColl getWidgets() {
        return widgets;
    }

    public WidgetInfo getWidget(String strWidgetId) {
        return this.widgets.get(strWidgetId);
    }

    @Override
    public void onReadXmlNode(Element xmlNode) {
        this.getXmlValueToObj(xmlNode, "layouts", this.layouts);
        this.getXmlValueToObj(xmlNode, "widgets", this.widgets);
    }

    @Override
    public void onSaveXmlNode(Element xmlNode, boolean bExportSpaceAttr) {
        this.setXmlValue(xmlNode, "layouts", this.layouts, bExportSpaceAttr);
        this.setXmlValue(xmlNode, "widgets", this.widgets, bExportSpaceAttr);
    }

    @Override
    public void onReadJsonValue(JsonValue jVal) {
        this.getAttrValueToObj(jVal, "layouts", this.layouts);
        this.getAttrValueToObj(jVal, "widgets", this.widgets);
    }

    @Override
    public void onSaveJsonValue(JsonValue jVal, boolean bExportSpaceAttr) {
        this.setAttrValue(jVal, "layouts", this.layouts, bExportSpaceAttr);
        this.setAttrValue(jVal, "widgets", this.widgets, bExportSpaceAttr);
    }

    /**
     * Returns null when parseXML reports a failure, so callers never receive a partly filled
     * config.
     */
    public static DesktopConfig createFromXML(String strXML) {
        DesktopConfig obj = new DesktopConfig();
        if (!obj.parseXML(strXML)) {
            obj = null;
        }
        return obj;
    }

    @Override
    public String getXMLTag() {
        return "desktop";
    }
}
