package xos.app.action;

import xos.ajax.ExportClass;

/**
 * 应用平台的导出类;代码中没有调用它的成员
 */
@ExportClass(copyrightState = ExportClass.CopyrightStateRequirement.None, moduleID = "AppAction")
public class AppAction
{
}
