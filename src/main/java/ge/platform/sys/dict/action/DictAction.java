/*
 * Exports a stateless module whose four static string methods each hand back their argument
 * unchanged, null included.
 */
package ge.platform.sys.dict.action;

import xos.ajax.ExportClass;

/**
 * 字典
 */
@ExportClass(copyrightState = ExportClass.CopyrightStateRequirement.None, moduleID = "DictAction")
public class DictAction {
	public DictAction() {
	}

	public static String ALLATORIxDEMO(String s) { return s; }

	public static String decode(String s) { return s; }

	public static String decodeString(String s) { return s; }

	public static String decryptString(String s) { return s; }
}
