/*
 * Root of the layout configuration: it holds one LayoutInfoColl under the key "layouts" and maps
 * it to and from XML (root tag layoutConfig) and JSON through the JsonSerializableBase hooks.
 * createFromXML fills an empty config by parsing and returns null if parsing fails.
 */
package ge.platform.sys.layout.config;

import org.dom4j.Element;

import xos.io.JsonSerializableBase;
import xos.json.JsonField;
import xos.json.JsonValue;

/**
 * 菜单布局配置
 */
public class LayoutConfig extends JsonSerializableBase {
    private static final long serialVersionUID = 6022311786454923390L;

    //所有布局
    @JsonField(name = "layouts")
    private LayoutInfoColl layouts;

    public LayoutConfig() {
        clear();
    }

    @Override
    public void clear() {
        // Passes this config as the collection's parent, which is what LayoutInfo.getConfig climbs
        // back to through the collection.
        this.layouts = new LayoutInfoColl(this);
        this.refreshCache();
    }

    public void refreshCache() {
        this.layouts.refreshCache();
    }

    public LayoutInfoColl getLayouts() {
        return layouts;
    }

    public LayoutInfo getLayout(String strLayoutId) {
        return this.layouts.get(strLayoutId);
    }

    @Override
    public void onReadXmlNode(Element xmlNode) {
        this.getXmlValueToObj(xmlNode, "layouts", this.layouts);
    }

    @Override
    public void onSaveXmlNode(Element xmlNode, boolean bExportSpaceAttr) {
        this.setXmlValue(xmlNode, "layouts", this.layouts, bExportSpaceAttr);
    }

    @Override
    public void onReadJsonValue(JsonValue jVal) {
        this.getAttrValueToObj(jVal, "layouts", this.layouts);
    }

    @Override
    public void onSaveJsonValue(JsonValue jVal, boolean bExportSpaceAttr) {
        this.setAttrValue(jVal, "layouts", this.layouts, bExportSpaceAttr);
    }

    public static LayoutConfig createFromXML(String strXML) {
        LayoutConfig obj = new LayoutConfig();
        // On a parse failure the partly filled object is discarded, and LayoutUtil substitutes an
        // empty config.
        if (!obj.parseXML(strXML)) {
            obj = null;
        }
        return obj;
    }

    @Override
    public String getXMLTag() {
        return "layoutConfig";
    }
}
