package ge.platform.metadata.modules.mapgis.action;

import xos.ajax.ExportClass;

//地图GIS(插件注册的Action；代码中未见其导出的方法)
@ExportClass(copyrightState = ExportClass.CopyrightStateRequirement.None, moduleID = "MapGisAction")
public class MapGisAction {
}
