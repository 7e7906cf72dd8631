/*
 * Exposes the cached system parameters read-only to logged-in clients through
 * PlatUtil.ParamUtil(). Clients get either the whole list as a JSON array or one parameter wrapped
 * in an XOSBResult.
 */
package ge.platform.sys.param.action;

import ge.platform.PlatUtil;
import ge.platform.sys.param.config.ParamConfig;
import ge.platform.sys.param.config.ParamInfo;

import xos.JsonUtil;
import xos.ajax.ExportClass;
import xos.ajax.ExportMethod;
import xos.json.JsonArray;
import xos.json.JsonValue;
import xos.lang.XOSBResult;

/**
 * 参数（用户端，只读）
 */
@ExportClass(copyrightState = ExportClass.CopyrightStateRequirement.None, moduleID = "ParamAction")
public class ParamAction {
    public ParamAction() {
    }

    /**
     * 获取所有的参数项
     */
    @ExportMethod(rightState = ExportMethod.RightStateRequirement.Login)
    public JsonArray GetParamItems() {
        JsonArray jArr = new JsonArray();
        ParamConfig config = PlatUtil.ParamUtil().getParamConfig();
        if (config != null) {
            JsonValue jVal = JsonUtil.objToJsonValue(config.getParams());
            // A null or non-array conversion leaves the empty array, so the client always receives
            // an array.
            if (jVal != null && jVal.isArray()) {
                jArr = jVal.getValToArray();
            }
        }
        return jArr;
    }

    /**
     * 根据参数ID获取对应的参数
     */
    @ExportMethod(rightState = ExportMethod.RightStateRequirement.Login)
    public XOSBResult GetParamByID(String strParamID) {
        XOSBResult xRet = new XOSBResult();
        // There is no empty-ID check here, unlike the layout lookup: the ID goes straight to the
        // collection, and a miss leaves bResult as constructed.
        ParamInfo objParam = PlatUtil.ParamUtil().getParamConfig().getParam(strParamID);
        if (objParam != null) {
            xRet.bResult = true;
            xRet.oResult = objParam;
        }
        return xRet;
    }
}
