/*
 * Serves read-only layout data to logged-in clients from the config cached by
 * PlatUtil.LayoutUtil(). onGetLayoutByID is the shared lookup: it skips the config for an empty ID
 * and returns null on any miss. GetLayoutByID turns that null into a result with bResult left as
 * constructed, and GetGroups turns it into an empty array. Layouts and groups are converted with
 * JsonUtil.objToJsonValue, and only an array result replaces the empty default.
 */
package ge.platform.sys.layout.action;

import ge.platform.PlatUtil;
import ge.platform.sys.layout.config.LayoutConfig;
import ge.platform.sys.layout.config.LayoutInfo;
import ge.platform.sys.layout.config.MenuGroupColl;

import xos.JsonUtil;
import xos.StringUtil;
import xos.ajax.ExportClass;
import xos.ajax.ExportMethod;
import xos.json.JsonArray;
import xos.json.JsonValue;
import xos.lang.XOSBResult;

/**
 * 菜单布局（用户端，只读）
 */
@ExportClass(copyrightState = ExportClass.CopyrightStateRequirement.None, moduleID = "LayoutAction")
public class LayoutAction {
    public LayoutAction() {
    }

    public LayoutInfo onGetLayoutByID(String strLayoutID) {
        LayoutInfo layout = null;
        if (!StringUtil.isEmpty(strLayoutID)) {
            layout = PlatUtil.LayoutUtil().getLayoutConfig().getLayout(strLayoutID);
        }
        return layout;
    }

    @ExportMethod(rightState = ExportMethod.RightStateRequirement.Login)
    public JsonArray GetLayoutItems() {
        JsonArray oResult = new JsonArray();
        LayoutConfig layoutConfig = PlatUtil.LayoutUtil().getLayoutConfig();
        if (layoutConfig != null) {
            JsonValue jLayouts = JsonUtil.objToJsonValue(layoutConfig.getLayouts());
            // A null or non-array conversion leaves the empty array, so the client always receives
            // an array.
            if (jLayouts != null && jLayouts.isArray()) {
                oResult = jLayouts.getValToArray();
            }
        }
        return oResult;
    }

    @ExportMethod(rightState = ExportMethod.RightStateRequirement.Login)
    public XOSBResult GetLayoutByID(String strLayoutID) {
        // Only a found layout sets bResult and oResult; otherwise the fresh result is returned as
        // constructed.
        XOSBResult result = new XOSBResult();
        LayoutInfo layout = onGetLayoutByID(strLayoutID);
        if (layout != null) {
            result.bResult = true;
            result.oResult = layout;
        }
        return result;
    }

    @ExportMethod(rightState = ExportMethod.RightStateRequirement.Login)
    public JsonArray GetGroups(String strLayouID) {
        JsonArray jArray = new JsonArray();
        LayoutInfo layout = onGetLayoutByID(strLayouID);
        if (layout != null) {
            MenuGroupColl groups = layout.getMenuGroups();
            // An empty group collection skips conversion and returns the empty array directly.
            if (groups != null && groups.size() > 0) {
                JsonValue jValue = JsonUtil.objToJsonValue(groups);
                if (jValue != null && jValue.isArray()) {
                    jArray = jValue.getValToArray();
                }
            }
        }
        return jArray;
    }
}
