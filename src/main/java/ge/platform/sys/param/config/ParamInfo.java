/*
 * Holds one system parameter: id, name, value and description, all strings. They are read and
 * written as XML elements under the tag param and as JSON attributes with the same names. Values
 * are stored as text, and conversion such as to int happens in ParamUtil.getParamAsInt. clone
 * makes a flat copy that keeps the same parent.
 */
package ge.platform.sys.param.config;

import org.dom4j.Element;

import xos.ConvertUtil;
import xos.io.JsonSerializableBase;
import xos.json.IConvertJsonObject;
import xos.json.JsonField;
import xos.json.JsonValue;


/**
 * 参数信息
 */
public class ParamInfo extends JsonSerializableBase implements IConvertJsonObject {
    private static final long serialVersionUID = 4186970013714195942L;

    @JsonField(name = "paramId")
    private String paramId;
    @JsonField(name = "paramName")
    private String paramName;
    @JsonField(name = "paramValue")
    private String paramValue;
    @JsonField(name = "desc")
    private String desc;

    //父对象
    private Object parent = null;

    public ParamInfo() {
        this.clear();
    }

    public ParamInfo(Object oParent) {
        this.clear();
        this.setParentForLoad(oParent);
    }

    @Override
    public void setParentForLoad(Object oParent) {
        this.parent = oParent;
    }

    @Override
    public void clear() {
        // Every field starts as an empty string rather than null.
        this.paramId = "";
        this.paramName = "";
        this.paramValue = "";
        this.desc = "";
    }

    /**
     * Has nothing to refresh, since a parameter holds no child collections.
     */
    public void refreshCache() {

    }

    public String getParamId() {
        return this.paramId;
    }

    public String getParamValue() {
        return this.paramValue;
    }

    public String getDesc() {
        return this.desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    @Override
    public void onReadXmlNode(Element xmlNode) {
        this.paramId = getXmlValue(xmlNode, "paramId", "");
        this.paramName = getXmlValue(xmlNode, "paramName", "");
        // The value is kept as raw text; an absent element becomes the empty string, which
        // getParamAsInt treats as not an integer and so answers with its default.
        this.paramValue = getXmlValue(xmlNode, "paramValue", "");
        this.desc = getXmlValue(xmlNode, "desc", "");
    }

    @Override
    public void onSaveXmlNode(Element xmlNode, boolean bExportSpaceAttr) {
        setXmlValue(xmlNode, "paramId", this.paramId, bExportSpaceAttr);
        setXmlValue(xmlNode, "paramName", this.paramName, bExportSpaceAttr);
        setXmlValue(xmlNode, "paramValue", this.paramValue, bExportSpaceAttr);
        setXmlValue(xmlNode, "desc", this.desc, bExportSpaceAttr);
    }

    @Override
    public void onReadJsonValue(JsonValue jVal) {
        // The JSON attribute names match the XML element names, so both forms carry the same four
        // fields.
        this.paramId = getAttrValue(jVal, "paramId", "").getValToString();
        this.paramName = getAttrValue(jVal, "paramName", "").getValToString();
        this.paramValue = getAttrValue(jVal, "paramValue", "").getValToString();
        this.desc = getAttrValue(jVal, "desc", "").getValToString();
    }

    @Override
    public void onSaveJsonValue(JsonValue jVal, boolean bExportSpaceAttr) {
        setAttrValue(jVal, "paramId", this.paramId, bExportSpaceAttr);
        setAttrValue(jVal, "paramName", this.paramName, bExportSpaceAttr);
        setAttrValue(jVal, "paramValue", this.paramValue, bExportSpaceAttr);
        setAttrValue(jVal, "desc", this.desc, bExportSpaceAttr);
    }

    @Override
    public String getXMLTag() {
        return "param";
    }

    /**
     * Always reports valid and leaves strErrorBuild untouched.
     */
    public boolean valid(StringBuilder strErrorBuild) {
        return true;
    }

    @Override
    public ParamInfo clone() {
        // A flat copy: the immutable string fields are shared, and the parent is the same as the
        // source's.
        ParamInfo newInfo = new ParamInfo(this.parent);
        newInfo.paramId = this.paramId;
        newInfo.paramName = this.paramName;
        newInfo.paramValue = this.paramValue;
        newInfo.desc = this.desc;
        return newInfo;
    }
}
