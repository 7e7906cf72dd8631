/*
 * Root of a tree of instance records. It owns one InstanceInfoColl, created with this config as
 * its parent, and reads and writes that collection under the key "insts" in both XML and JSON; its
 * own XML tag is "instances". After any change, the collections below call refreshCache here,
 * which drops every id index in the tree.
 */
package ge.platform.sys.user.config.instance;

import org.dom4j.Element;

import xos.io.JsonSerializableBase;
import xos.json.JsonField;
import xos.json.JsonValue;

/**
 * 模块实例配置
 */
public class InstanceConfig extends JsonSerializableBase {
    private static final long serialVersionUID = -2203748841695066112L;

    //所有实例
    @JsonField(name = "insts")
    private InstanceInfoColl insts;

    public InstanceConfig() {
        clear();
    }

    @Override
    public void clear() {
        // Replaces the collection rather than emptying it, so a collection fetched earlier through
        // getInsts is no longer attached to this config.
        this.insts = new InstanceInfoColl(this);
    }

    public void refreshCache() {
        this.insts.refreshCache();
    }

    public InstanceInfoColl getInsts() {
        return insts;
    }

    @Override
    public void onReadXmlNode(Element xmlNode) {
        this.getXmlValueToObj(xmlNode, "insts", this.insts);
    }

    @Override
    public void onSaveXmlNode(Element xmlNode, boolean bExportSpaceAttr) {
        this.setXmlValue(xmlNode, "insts", this.insts, bExportSpaceAttr);
    }

    @Override
    public void onReadJsonValue(JsonValue jVal) {
        this.getAttrValueToObj(jVal, "insts", this.insts);
    }

    @Override
    public void onSaveJsonValue(JsonValue jVal, boolean bExportSpaceAttr) {
        this.setAttrValue(jVal, "insts", this.insts, bExportSpaceAttr);
    }

    @Override
    public String getXMLTag() {
        return "instances";
    }
}
