/*
 * Points FileAjaxBase's file operations at the current app's data file storage.
 */
package xos.app.action;

import xos.ajax.ExportClass;
import xos.file.FileStorage;
import xos.file.FileStorageUtil;
import xos.file.action.FileAjaxBase;

/**
 * 当前应用的数据文件存储的文件操作
 */
@ExportClass(copyrightState = ExportClass.CopyrightStateRequirement.None, moduleID = "AppFileAction")
public class AppFileAction extends FileAjaxBase
{
	@Override
	protected FileStorage openStorage()
	{
		return FileStorageUtil.getAppDataFileStorage();
	}
}
