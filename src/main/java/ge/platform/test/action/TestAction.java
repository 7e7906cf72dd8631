package ge.platform.test.action;

import xos.ajax.ExportClass;

@ExportClass(copyrightState = ExportClass.CopyrightStateRequirement.None, moduleID = "TestAction")
public class TestAction {
	public TestAction() {
	}
}
