package ge.platform.tools.action;

import ge.platform.tools.ToolsBase;

import xos.ajax.ExportClass;

@ExportClass(copyrightState = ExportClass.CopyrightStateRequirement.None, moduleID = "DevToolsAction")
public class DevToolsAction extends ToolsBase {
	public DevToolsAction() {
	}
}
