/*
 * Exported under module id MetadataAction with no exported methods; its four static String helpers
 * each return their argument unchanged.
 */
package ge.platform.metadata;

import xos.ajax.ExportClass;

/**
 * 元数据Ajax类(插件注册的Action；代码中未见其导出的方法)
 */
@ExportClass(copyrightState = ExportClass.CopyrightStateRequirement.None, moduleID = "MetadataAction")
public class MetadataAction {

    public static String ALLATORIxDEMO(String s) {
        return s;
    }

    public static String decodeString(String s) {
        return s;
    }

    public static String decrypt(String s) {
        return s;
    }

    public static String decryptString(String s) {
        return s;
    }
}
