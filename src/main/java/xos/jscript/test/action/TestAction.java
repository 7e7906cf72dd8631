/*
 * Exports TestAction to the ajax layer, with a decodeString that returns its argument unchanged.
 */
package xos.jscript.test.action;

import xos.ajax.ExportClass;

@ExportClass(copyrightState=ExportClass.CopyrightStateRequirement.None, moduleID="TestAction")
public class TestAction {

	public static String decodeString(String s) {
		return s;
	}
}
