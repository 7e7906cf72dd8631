/*
 * Root of the system parameter configuration: it holds one ParamInfoColl under the key "params"
 * and maps it to XML (root tag paramConfig) and JSON through the JsonSerializableBase hooks.
 * createFromXML parses into a fresh instance and returns null when parsing fails.
 */
package ge.platform.sys.param.config;

import org.dom4j.Element;

import xos.io.JsonSerializableBase;
import xos.json.JsonField;
import xos.json.JsonValue;

/**
 * 系统参数配置
 */
public class ParamConfig extends JsonSerializableBase {
    private static final long serialVersionUID = -8830275410663207414L;

    //所有参数
    @JsonField(name = "params")
    private ParamInfoColl params;

    public ParamConfig() {
        clear();
    }

    @Override
    public void clear() {
        // Unlike the layout config, the collection gets no parent and no cache refresh is
        // triggered.
        this.params = new ParamInfoColl();
    }

    public ParamInfoColl getParams() {
        return params;
    }

    /**
     * Callers treat a null result as an absent parameter, as getParamAsInt does by returning its
     * default.
     */
    public ParamInfo getParam(String strParamId) {
        return this.params.get(strParamId);
    }

    @Override
    public void onReadXmlNode(Element xmlNode) {
        this.getXmlValueToObj(xmlNode, "params", this.params);
    }

    @Override
    public void onSaveXmlNode(Element xmlNode, boolean bExportSpaceAttr) {
        this.setXmlValue(xmlNode, "params", this.params, bExportSpaceAttr);
    }

    @Override
    public void onReadJsonValue(JsonValue jVal) {
        this.getAttrValueToObj(jVal, "params", this.params);
    }

    @Override
    public void onSaveJsonValue(JsonValue jVal, boolean bExportSpaceAttr) {
        this.setAttrValue(jVal, "params", this.params, bExportSpaceAttr);
    }

    public static ParamConfig createFromXML(String strXML) {
        ParamConfig obj = new ParamConfig();
        if (!obj.parseXML(strXML)) {
            obj = null;
        }
        return obj;
    }

    @Override
    public String getXMLTag() {
        return "paramConfig";
    }
}
