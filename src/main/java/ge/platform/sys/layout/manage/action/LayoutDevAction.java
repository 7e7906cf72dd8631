/*
 * Lets a platform administrator edit the shared layout configuration remotely: add, update, delete
 * and reorder layouts and their menu groups, read them back as objects or JSON, and copy module
 * names into menu entries. Each mutating action checks PlatUtil.isPAdmin, fetches the LayoutConfig
 * from PlatUtil.LayoutUtil(), changes it in place, persists it with saveLayoutConfig and, on most
 * paths, calls refreshCache afterwards. Results travel back in an XOSBResult: bResult flags
 * success, strError carries a message and oResult carries the payload. Layouts are looked up by ID
 * through onGetLayoutByID or LayoutConfig.getLayout, and groups through LayoutInfo.getGroup.
 */
package ge.platform.sys.layout.manage.action;

import ge.platform.PlatUtil;
import ge.platform.sys.dict.action.DictAction;
import ge.platform.sys.layout.action.LayoutAction;
import ge.platform.sys.layout.config.LayoutConfig;
import ge.platform.sys.layout.config.LayoutInfo;
import ge.platform.sys.layout.config.LayoutInfoColl;
import ge.platform.sys.layout.config.MenuGroup;
import ge.platform.sys.layout.config.MenuGroupColl;
import ge.platform.sys.layout.config.MenuInfo;
import ge.platform.sys.layout.config.MenuInfoColl;
import ge.platform.sys.user.action.UserAction;
import ge.platform.sys.user.config.ModuleConfig;
import ge.platform.sys.user.config.ModuleInfo;
import ge.platform.sys.user.config.SystemInfo;

import xos.JsonUtil;
import xos.StringUtil;
import xos.ajax.ExportClass;
import xos.ajax.ExportMethod;
import xos.json.JsonArray;
import xos.json.JsonValue;
import xos.lang.XOSBResult;

@ExportClass(moduleID = "LayoutDevAction", copyrightState = ExportClass.CopyrightStateRequirement.None)
public class LayoutDevAction extends LayoutAction {
    private final String emptyValue = "";
    private final String blank = "";

    /**
     * Walks every layout, each of its menu groups and each group's menu tree, copying module names
     * into the menu entries, then saves the whole configuration once. Null layouts, groups and
     * menu collections are skipped rather than failing the sync. If either configuration is
     * missing nothing is saved and bResult keeps its default. This method does not call
     * refreshCache after saving.
     */
    @ExportMethod(rightState = ExportMethod.RightStateRequirement.Login)
    public XOSBResult SyncMenu() {
        XOSBResult result = new XOSBResult();

        if (PlatUtil.isPAdmin()) {
            LayoutConfig layoutConfig = PlatUtil.LayoutUtil().getLayoutConfig();
            ModuleConfig moduleConfig = PlatUtil.UserUtil().getModuleConfig();
            if (layoutConfig != null && moduleConfig != null) {
                // cnt and iMax are reused as loop bounds and read once before each loop, so the
                // collections must not change size while being walked.
                int cnt, iMax;

                LayoutInfoColl layouts = layoutConfig.getLayouts();
                if (layouts != null) {
                    iMax = layouts.size();
                    for (int i = 0; i < iMax; i++) {
                        LayoutInfo layout = layouts.get(i);
                        if (layout == null) {
                            continue;
                        }

                        MenuGroupColl groups = layout.getMenuGroups();
                        if (groups == null) {
                            continue;
                        }
                        cnt = groups.size();

                        for (int j = 0; j < cnt; j++) {
                            MenuGroup group = groups.get(j);
                            if (group == null) {
                                continue;
                            }

                            MenuInfoColl menus = group.getMenus();
                            if (menus != null) {
                                fillMenuNames(moduleConfig, menus);
                            }
                        }
                    }
                }

                // Saved even when there were no layouts to walk, so bResult reflects only whether
                // persisting succeeded.
                result.bResult = PlatUtil.LayoutUtil().saveLayoutConfig(layoutConfig);
            }
        } else {
            result.strError = "";
        }

        return result;
    }

    /**
     * strVal is JSON for a MenuGroup and strState selects the action. When strState equals the
     * value of UserAction.decodeString(""), the parsed group is appended as a new group; when it
     * equals the value of DictAction.decodeString(""), the existing group strID is overwritten
     * field by field. Any other state still saves the configuration unchanged.
     */
    @ExportMethod(rightState = ExportMethod.RightStateRequirement.Login)
    public XOSBResult SetGroup(String strLayoutID, String strID, String strVal, String strState) {
        XOSBResult result = new XOSBResult();
        if (PlatUtil.isPAdmin()) {
            LayoutConfig layoutConfig = PlatUtil.LayoutUtil().getLayoutConfig();
            LayoutInfo layout = onGetLayoutByID(strLayoutID);
            if (layout != null) {
                MenuGroupColl groups = layout.getMenuGroups();
                MenuGroup group = (MenuGroup) JsonUtil.jsonToObject(strVal, MenuGroup.class);
                if (strState == null || !strState.equals(UserAction.decodeString(""))) {
                    if (strState.equals(DictAction.decodeString(""))) {
                        // Copying fields onto the existing object keeps its identity and its
                        // position in the group list; the menus are replaced wholesale with those
                        // from the JSON.
                        final MenuGroup existingGroup = layout.getGroup(strID);
                        existingGroup.setDesc(group.getDesc());
                        existingGroup.setGroupId(group.getGroupId());
                        existingGroup.setGroupName(group.getGroupName());
                        existingGroup.setMenus(group.getMenus());
                    }
                } else {
                    String strGroupID = group.getGroupId();
                    // A group whose ID already exists in this layout is rejected before anything
                    // is saved, with bResult false.
                    if (layout.getGroup(strGroupID) != null) {
                        result.bResult = false;
                        result.strError = "";
                        return result;
                    }

                    groups.add(group);
                }

                // Only after a successful save is the cache refreshed and a response built.
                result.bResult = PlatUtil.LayoutUtil().saveLayoutConfig(layoutConfig);
                if (result.bResult) {
                    PlatUtil.LayoutUtil().refreshCache();
                    // The response is the caller's own JSON, not the stored group, with one
                    // attribute set to strID.
                    JsonValue jsonValue = JsonUtil.objToJsonValue(strVal);
                    jsonValue.setAttrValue(UserAction.decodeString(""), strID);
                    result.oResult = jsonValue;
                }
            }
        } else {
            result.strError = "";
        }

        return result;
    }

    /**
     * Both IDs must be non-empty. An unknown layout leaves bResult false with no error; an unknown
     * group sets strError. The cache is refreshed only after a successful save.
     */
    @ExportMethod(rightState = ExportMethod.RightStateRequirement.Login)
    public XOSBResult DeleteGroup(String strLayoutID, String strID) {
        XOSBResult result = new XOSBResult();
        if (StringUtil.isEmpty(strLayoutID) || StringUtil.isEmpty(strID)) {
            result.strError = "";
        } else if (PlatUtil.isPAdmin()) {
            LayoutConfig layoutConfig = PlatUtil.LayoutUtil().getLayoutConfig();
            LayoutInfo layout = layoutConfig.getLayout(strLayoutID);
            if (layout != null) {
                MenuGroup group = layout.getGroup(strID);
                if (group != null) {
                    layout.getMenuGroups().removeById(strID);
                    result.bResult = PlatUtil.LayoutUtil().saveLayoutConfig(layoutConfig);
                } else {
                    result.strError = "";
                }
            }

            if (result.bResult) {
                PlatUtil.LayoutUtil().refreshCache();
            }
        } else {
            result.strError = "";
        }

        return result;
    }

    /**
     * Moves a group one slot up or down within its layout. Example with groups [A,B,C]: moving B
     * up turns index 1 into 0, B is removed and reinserted at 0, giving [B,A,C]. Moving C down
     * turns index 2 into 3, which is not below size 3, so cnt stays 0 and bResult is true without
     * saving. A group that is not found gives index -1 and bResult stays false.
     */
    @ExportMethod(rightState = ExportMethod.RightStateRequirement.Login)
    public XOSBResult UpDownMenuGroup(String strLayoutID, String strID, boolean bUp) {
        XOSBResult result = new XOSBResult();
        if (StringUtil.isEmpty(strLayoutID) || StringUtil.isEmpty(strID)) {
            result.strError = "";
        } else if (PlatUtil.isPAdmin()) {
            LayoutConfig layoutConfig = PlatUtil.LayoutUtil().getLayoutConfig();
            LayoutInfo layout = layoutConfig.getLayout(strLayoutID);
            MenuGroup group = layout.getGroup(strID);
            MenuGroupColl groups = layout.getMenuGroups();
            int index = groups.indexOf(group);
            if (index != -1) {
                int cnt = 0;
                if (bUp) {
                    index--;
                    if (index >= 0) {
                        cnt = 1;
                    }
                } else {
                    index++;
                    if (index < groups.size()) {
                        cnt = 1;
                    }
                }

                // cnt works as a flag that the target index is inside the list.
                if (cnt != 0) {
                    // The target index is computed against the list before removal, which still
                    // lands correctly: moving A down in [A,B,C] gives index 1, removal leaves
                    // [B,C], insertion at 1 gives [B,A,C].
                    groups.removeById(strID);
                    groups.add(index, group);
                    result.bResult = PlatUtil.LayoutUtil().saveLayoutConfig(layoutConfig);
                    // refreshCache runs here whatever the save returned.
                    PlatUtil.LayoutUtil().refreshCache();
                } else {
                    result.bResult = true;
                }
            }
        } else {
            result.strError = "";
        }

        return result;
    }


    /**
     * Returns null for an empty ID without touching the configuration; callers treat null as not
     * found.
     */
    public LayoutInfo onGetLayoutByID(String strLayoutID) {
        LayoutInfo layout = null;

        if (!StringUtil.isEmpty(strLayoutID)) {
            layout = PlatUtil.LayoutUtil().getLayoutConfig().getLayout(strLayoutID);
        }

        return layout;
    }

    /**
     * Has no admin check. Returns the layout's groups serialized to a JSON array, or an empty
     * array when the ID is empty, the layout is unknown, it has no groups, or serialization does
     * not produce an array.
     */
    @ExportMethod(rightState = ExportMethod.RightStateRequirement.Login)
    public JsonArray GetGroups(String strLayouID) {
        JsonArray jArray = new JsonArray();
        if (!StringUtil.isEmpty(strLayouID)) {
            LayoutInfo layout = PlatUtil.LayoutUtil().getLayoutConfig().getLayout(strLayouID);
            if (layout != null) {
                MenuGroupColl groups = layout.getMenuGroups();
                if (groups != null && groups.size() > 0) {
                    JsonValue jValue = JsonUtil.objToJsonValue(groups);
                    if (jValue != null && jValue.isArray()) {
                        jArray = jValue.getValToArray();
                    }
                }
            }
        }

        return jArray;
    }

    /**
     * Puts the stored MenuGroup object itself into oResult. A missing layout or group leaves
     * bResult false with no error message.
     */
    @ExportMethod(rightState = ExportMethod.RightStateRequirement.Login)
    public XOSBResult GetGroupByID(String strLayoutID, String strGroupID) {
        XOSBResult result = new XOSBResult();
        if (StringUtil.isEmpty(strLayoutID) || StringUtil.isEmpty(strGroupID)) {
            result.strError = "";
        } else if (PlatUtil.isPAdmin()) {
            LayoutInfo layout = onGetLayoutByID(strLayoutID);
            if (layout != null) {
                MenuGroup group = layout.getGroup(strGroupID);
                if (group != null) {
                    result.bResult = true;
                    result.oResult = group;
                }
            }
        } else {
            result.strError = "";
        }
        return result;
    }

    /**
     * Same contract as GetGroupByID, returning the stored LayoutInfo object.
     */
    @ExportMethod(rightState = ExportMethod.RightStateRequirement.Login)
    public XOSBResult GetLayoutByID(String strLayoutID) {
        XOSBResult result = new XOSBResult();
        if (StringUtil.isEmpty(strLayoutID)) {
            result.strError = "";
        } else if (PlatUtil.isPAdmin()) {
            LayoutInfo layout = onGetLayoutByID(strLayoutID);
            if (layout != null) {
                result.bResult = true;
                result.oResult = layout;
            }
        } else {
            result.strError = "";
        }

        return result;
    }

    /**
     * Only a layout with no menu groups can be deleted; a layout still holding groups, or an
     * unknown ID, gets strError and nothing is saved. The cache is refreshed only after a
     * successful save.
     */
    @ExportMethod(rightState = ExportMethod.RightStateRequirement.Login)
    public XOSBResult DeleteLayout(String strID) {
        XOSBResult result = new XOSBResult();

        if (StringUtil.isEmpty(strID)) {
            result.strError = "";
        } else if (PlatUtil.isPAdmin()) {
            LayoutConfig layoutConfig = PlatUtil.LayoutUtil().getLayoutConfig();
            LayoutInfoColl layouts = layoutConfig.getLayouts();

            LayoutInfo layout = layoutConfig.getLayout(strID);
            if (layout != null && layout.getMenuGroups().size() == 0) {
                layouts.removeById(strID);
                result.bResult = PlatUtil.LayoutUtil().saveLayoutConfig(layoutConfig);
            } else {
                result.strError = "";
            }

            if (result.bResult) {
                PlatUtil.LayoutUtil().refreshCache();
            }
        } else {
            result.strError = "";
        }

        return result;
    }


    /**
     * strState is required and selects the action for the LayoutInfo parsed from strVal. When it
     * equals the value of DictAction.decodeString(""), the layout is added, unless its layoutId
     * already exists; when it equals the value of UserAction.decodeString(""), layout strID is
     * updated in place. Any other state leaves bModify false, so nothing is saved and bResult
     * stays false.
     */
    @ExportMethod(rightState = ExportMethod.RightStateRequirement.Login)
    public XOSBResult SetLayout(String strID, String strVal, String strState) {
        XOSBResult result = new XOSBResult();
        if (StringUtil.isEmpty(strState)) {
            result.strError = "";
        } else if (PlatUtil.isPAdmin()) {
            LayoutConfig layoutConfig = PlatUtil.LayoutUtil().getLayoutConfig();
            LayoutInfoColl layouts = layoutConfig.getLayouts();

            LayoutInfo layout = null;
            Object obj = JsonUtil.jsonToObject(strVal, LayoutInfo.class);
            if (obj != null) {
                layout = (LayoutInfo) obj;
            }

            // bModify separates a real change from a state that matched neither action, so only a
            // change triggers the save.
            boolean bModify = false;
            if (layout != null) {
                if (strState.equals(DictAction.decodeString(""))) {
                    String _strID = layout.getLayoutId();
                    if (layoutConfig.getLayout(_strID) != null) {
                        result.bResult = false;
                        result.strError = "";
                        return result;
                    }

                    bModify = true;
                    layouts.add(layout);
                } else if (strState.equals(UserAction.decodeString(""))) {
                    bModify = true;
                    final LayoutInfo existingLayout = layoutConfig.getLayout(strID);

                    existingLayout.setDesc(layout.getDesc());
                    // layoutId is copied too, so an update can change the ID under which this
                    // layout is later found.
                    existingLayout.setLayoutId(layout.getLayoutId());
                    existingLayout.setLayoutName(layout.getLayoutName());
                    existingLayout.setSysId(layout.getSysId());
                }
            } else {
                result.strError = "";
            }

            // Unparseable JSON sets strError and skips this block, because bModify is still false.
            if (bModify) {
                result.bResult = PlatUtil.LayoutUtil().saveLayoutConfig(layoutConfig);
                if (result.bResult) {
                    PlatUtil.LayoutUtil().refreshCache();
                    // Echoes the caller's JSON with one attribute set to strID, mirroring
                    // SetGroup.
                    JsonValue jsonValue = JsonUtil.objToJsonValue(strVal);
                    jsonValue.setAttrValue(DictAction.decodeString(""), strID);
                    result.oResult = jsonValue;
                }
            }
        } else {
            result.strError = "";
        }

        return result;
    }


    /**
     * Has no admin check. Serializes the whole configuration and returns one array-valued
     * attribute of it, or an empty array when the configuration is missing, serializes to null, or
     * that attribute is absent or not an array.
     */
    @ExportMethod(rightState = ExportMethod.RightStateRequirement.Login)
    public JsonArray GetLayoutItems() {
        JsonArray oResult = new JsonArray();

        LayoutConfig layoutConfig = PlatUtil.LayoutUtil().getLayoutConfig();
        if (layoutConfig != null) {
            JsonValue jConfig = JsonUtil.objToJsonValue(layoutConfig);
            if (jConfig != null && !jConfig.isNull()) {
                jConfig = jConfig.getAttrValue(UserAction.decodeString(""), null);
                if (jConfig != null && jConfig.isArray()) {
                    oResult = jConfig.getValToArray();
                }
            }
        }

        return oResult;
    }


    /**
     * Moves a layout one slot up or down using the same index rule as UpDownMenuGroup: with [X,Y],
     * moving X up gives index -1, so bResult is true and nothing is saved. A layout that is not
     * found leaves bResult false. Unlike the group version, no refreshCache call follows the save.
     */
    @ExportMethod(rightState = ExportMethod.RightStateRequirement.Login)
    public XOSBResult UpDownRecord(String strID, boolean bUp) {
        XOSBResult result = new XOSBResult();

        if (StringUtil.isEmpty(strID)) {
            result.strError = "";
        } else if (PlatUtil.isPAdmin()) {
            LayoutConfig layoutConfig = PlatUtil.LayoutUtil().getLayoutConfig();
            LayoutInfo layout = layoutConfig.getLayout(strID);
            LayoutInfoColl layouts = layoutConfig.getLayouts();
            int index = layoutConfig.getLayouts().indexOf(layout);
            if (index != -1) {
                int cnt = 0;
                if (bUp) {
                    index--;
                    if (index >= 0) {
                        cnt = 1;
                    }
                } else {
                    index++;
                    if (index < layouts.size()) {
                        cnt = 1;
                    }
                }

                if (cnt != 0) {
                    layouts.removeById(strID);
                    layouts.add(index, layout);
                    result.bResult = PlatUtil.LayoutUtil().saveLayoutConfig(layoutConfig);
                } else {
                    result.bResult = true;
                }
            }
        } else {
            result.strError = "";
        }
        return result;
    }


    /**
     * Recurses through a menu tree. An entry whose type equals the empty string is treated as a
     * container and its children are visited; an entry whose type equals the value of
     * DictAction.decodeString("") takes its name from the module with its moduleId in the system
     * that owns the enclosing layout. Entries whose system or module cannot be found keep their
     * current name.
     */
    private void fillMenuNames(ModuleConfig moduleConfig, MenuInfoColl menus) {
        if (menus != null) {
            int cnt = menus.size();
            for (int j = 0; j < cnt; j++) {
                MenuInfo menu = menus.get(j);
                if (menu != null) {
                    String menuType = menu.getMenuType();
                    if (menuType.equals("")) {
                        fillMenuNames(moduleConfig, menu.getChilds());
                    } else if (menuType.equals(DictAction.decodeString(""))) {
                        String strModuleID = menu.getModuleId();
                        // The system ID is reached through the collection's back-references to its
                        // group and then its layout, so those links must be set before this runs.
                        MenuGroup group = menus.getGroup();
                        LayoutInfo layout = group.getLayout();
                        String strSysID = layout.getSysId();
                        SystemInfo system = moduleConfig.getSystem(strSysID);
                        if (system != null) {
                            ModuleInfo module = system.getModule(strModuleID);
                            if (module != null) {
                                menu.setMenuName(module.getModuleName());
                            }
                        }
                    }
                }
            }
        }
    }
}
