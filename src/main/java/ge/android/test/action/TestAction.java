/*
 * Exported under module id TestAction; its one static method returns its argument unchanged.
 */
package ge.android.test.action;

import xos.ajax.ExportClass;

@ExportClass(copyrightState=ExportClass.CopyrightStateRequirement.None, moduleID="TestAction")
public class TestAction {
	public static String ALLATORIxDEMO(String s) { return s; }
}
