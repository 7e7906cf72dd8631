/*
 * Holds one navigation entry of an area, identified only by a module id, and moves that id to and
 * from XML and JSON through the base class helpers. The owning collection sets the parent
 * reference. The item uses it only to climb to the desktop configuration: item, then NavItemColl,
 * then whatever configuration that collection resolves.
 */
package ge.platform.sys.desktop.config;

import org.dom4j.Element;

import xos.ConvertUtil;
import xos.io.JsonSerializableBase;
import xos.json.IConvertJsonObject;
import xos.json.JsonField;
import xos.json.JsonValue;


/**
 * 区域导航模块项
 */
public class NavItem extends JsonSerializableBase implements IConvertJsonObject {
    private static final long serialVersionUID = 5368771439996250671L;

    @JsonField(name = "moduleId")
    private String moduleId;

    //父对象
    private Object parent = null;

    public NavItem() {
        this.clear();
    }

    public NavItem(Object oParent) {
        this.clear();
        this.setParentForLoad(oParent);
    }

    @Override
    public void setParentForLoad(Object oParent) {
        this.parent = oParent;
    }

    @Override
    public void clear() {
        // A fresh item holds an empty id instead of null. The loaders also pass "" as their
        // default.
        this.moduleId = "";
    }

    public void refreshCache() {

    }

    /**
     * The getClass() comparison is exact, so a subclass of NavItemColl as parent yields null.
     */
    public DesktopConfig getConfig() {
        DesktopConfig config = null;
        if (this.parent != null && this.parent.getClass() == NavItemColl.class) {
            config = ((NavItemColl) this.parent).getConfig();
        }
        return config;
    }

    public String getModuleId() {
        return this.moduleId;
    }

    @Override
    public void onReadXmlNode(Element xmlNode) {
        // Overwrites the id on every read. A missing moduleId falls back to the "" default passed
        // here.
        this.moduleId = getXmlValue(xmlNode, "moduleId", "");
    }

    @Override
    public void onSaveXmlNode(Element xmlNode, boolean bExportSpaceAttr) {
        setXmlValue(xmlNode, "moduleId", this.moduleId, bExportSpaceAttr);
    }

    @Override
    public void onReadJsonValue(JsonValue jVal) {
        this.moduleId = getAttrValue(jVal, "moduleId", "").getValToString();
    }

    @Override
    public void onSaveJsonValue(JsonValue jVal, boolean bExportSpaceAttr) {
        setAttrValue(jVal, "moduleId", this.moduleId, bExportSpaceAttr);
    }

    @Override
    public String getXMLTag() {
        return "nav";
    }

    /**
     * Always reports valid and writes nothing into the builder.
     */
    public boolean valid(StringBuilder strErrorBuild) {
        return true;
    }

    @Override
    public NavItem clone() {
        // The copy starts with this item's parent. NavItemColl.clone then re-parents it when
        // adding it to the new collection.
        NavItem newInfo = new NavItem(this.parent);
        newInfo.moduleId = this.moduleId;
        return newInfo;
    }
}
