package ge.platform.metadata.modules.dataio.action;

import xos.ajax.ExportClass;

//数据导入(插件注册的Action；代码中未见其导出的方法)
@ExportClass(copyrightState = ExportClass.CopyrightStateRequirement.None, moduleID = "ImportDataAction")
public class ImportDataAction {

	public static String ALLATORIxDEMO(String s) {
		return s;
	}

	public static String decode(String s) {
		return s;
	}

	public static String decodeString(String s) {
		return s;
	}

	public static String decodeText(String s) {
		return s;
	}
}
