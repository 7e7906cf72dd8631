package ge.platform.tools.action;

import ge.platform.tools.ToolsBase;

import xos.ajax.ExportClass;

@ExportClass(copyrightState = ExportClass.CopyrightStateRequirement.None, moduleID = "LogToolsAction")
public class LogToolsAction extends ToolsBase {
	public LogToolsAction() {
	}
}
