package ge.platform.metadata.modules.entuitl.action;

import xos.ajax.ExportClass;

//Html打印(插件注册的Action；代码中未见其导出的方法)
@ExportClass(copyrightState = ExportClass.CopyrightStateRequirement.None, moduleID = "HtmlPrintAction")
public class HtmlPrintAction {
}
