/*
 * Holds one permission entry: an id, a display name, an isArea flag, a restriction string and a
 * description. The strings default to empty and the flag to false. The entry is read from and
 * written to an XML element tagged right and a JSON object with the same five keys. RightInfoColl
 * indexes entries by rightId and sets the parent when an entry is added or read, and clone carries
 * that parent over.
 */
package ge.platform.sys.user.config;

import org.dom4j.Element;

import xos.ConvertUtil;
import xos.io.JsonSerializableBase;
import xos.json.IConvertJsonObject;
import xos.json.JsonField;
import xos.json.JsonValue;


/**
 * 权限信息
 */
public class RightInfo extends JsonSerializableBase implements IConvertJsonObject {
    private static final long serialVersionUID = -4677030589622972502L;

    @JsonField(name = "rightId")
    private String rightId;
    @JsonField(name = "rightName")
    private String rightName;
    @JsonField(name = "isArea")
    private boolean isArea;
    @JsonField(name = "restriction")
    private String restriction;
    @JsonField(name = "desc")
    private String desc;

    //父对象
    private Object parent = null;

    public RightInfo() {
        this.clear();
    }

    /**
     * Used by RightInfoColl when reading, so a new entry knows its collection from the start.
     */
    public RightInfo(Object oParent) {
        this.clear();
        this.setParentForLoad(oParent);
    }

    @Override
    public void setParentForLoad(Object oParent) {
        this.parent = oParent;
    }

    @Override
    public void clear() {
        this.rightId = "";
        this.rightName = "";
        this.isArea = false;
        this.restriction = "";
        this.desc = "";
    }

    /**
     * Holds no cached data; it exists so RightInfoColl.refreshCache can call it on every entry.
     */
    public void refreshCache() {

    }

    public String getRightId() {
        return this.rightId;
    }

    /**
     * Changing the id of an entry already held in a RightInfoColl does not null that collection's
     * id map, so lookups by the old id can still find it until the collection itself changes.
     */
    public void setRightId(String rightId) {
        this.rightId = rightId;
    }

    public String getRightName() {
        return this.rightName;
    }

    public void setRightName(String rightName) {
        this.rightName = rightName;
    }

    public boolean getIsArea() {
        return this.isArea;
    }

    public void setIsArea(boolean isArea) {
        this.isArea = isArea;
    }

    public String getRestriction() {
        return this.restriction;
    }

    public void setRestriction(String restriction) {
        this.restriction = restriction;
    }

    public String getDesc() {
        return this.desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    @Override
    public void onReadXmlNode(Element xmlNode) {
        this.rightId = getXmlValue(xmlNode, "rightId", "");
        this.rightName = getXmlValue(xmlNode, "rightName", "");
        // XML stores the flag as text; it is read back with ConvertUtil.toBoolean and defaults to
        // "false" when absent.
        this.isArea = ConvertUtil.toBoolean(getXmlValue(xmlNode, "isArea", "false"));
        this.restriction = getXmlValue(xmlNode, "restriction", "");
        this.desc = getXmlValue(xmlNode, "desc", "");
    }

    @Override
    public void onSaveXmlNode(Element xmlNode, boolean bExportSpaceAttr) {
        setXmlValue(xmlNode, "rightId", this.rightId, bExportSpaceAttr);
        setXmlValue(xmlNode, "rightName", this.rightName, bExportSpaceAttr);
        setXmlValue(xmlNode, "isArea", ConvertUtil.toString(this.isArea), bExportSpaceAttr);
        setXmlValue(xmlNode, "restriction", this.restriction, bExportSpaceAttr);
        setXmlValue(xmlNode, "desc", this.desc, bExportSpaceAttr);
    }

    @Override
    public void onReadJsonValue(JsonValue jVal) {
        this.rightId = getAttrValue(jVal, "rightId", "").getValToString();
        this.rightName = getAttrValue(jVal, "rightName", "").getValToString();
        // JSON keeps a native boolean with default false.
        this.isArea = getAttrValue(jVal, "isArea", false).getValToBool();
        this.restriction = getAttrValue(jVal, "restriction", "").getValToString();
        this.desc = getAttrValue(jVal, "desc", "").getValToString();
    }

    @Override
    public void onSaveJsonValue(JsonValue jVal, boolean bExportSpaceAttr) {
        setAttrValue(jVal, "rightId", this.rightId, bExportSpaceAttr);
        setAttrValue(jVal, "rightName", this.rightName, bExportSpaceAttr);
        setAttrValue(jVal, "isArea", this.isArea, bExportSpaceAttr);
        setAttrValue(jVal, "restriction", this.restriction, bExportSpaceAttr);
        setAttrValue(jVal, "desc", this.desc, bExportSpaceAttr);
    }

    @Override
    public String getXMLTag() {
        return "right";
    }

    public boolean valid(StringBuilder strErrorBuild) {
        return true;
    }

    @Override
    public RightInfo clone() {
        // Copies all five fields into a new entry with the same parent; the strings are shared
        // references, and String is immutable. Adding the copy to a collection re-parents it.
        RightInfo newInfo = new RightInfo(this.parent);
        newInfo.rightId = this.rightId;
        newInfo.rightName = this.rightName;
        newInfo.isArea = this.isArea;
        newInfo.restriction = this.restriction;
        newInfo.desc = this.desc;
        return newInfo;
    }
}
