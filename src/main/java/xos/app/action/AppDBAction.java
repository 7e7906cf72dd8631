/*
 * Serves DBAjaxBase's data operations on the current app's database, opened as the current user.
 */
package xos.app.action;

import xos.ajax.ExportClass;
import xos.app.AppConfig;
import xos.db.DBAccess;
import xos.db.action.DBAjaxBase;
import xos.domain.Domain;

/**
 * 当前应用的数据库的数据操作
 */
@ExportClass(copyrightState = ExportClass.CopyrightStateRequirement.None, moduleID = "AppDBAction")
public class AppDBAction extends DBAjaxBase
{
	@Override
	protected DBAccess openAccess()
	{
		String strDBName = AppConfig.getAppDataDBName();
		// With no current app the name is empty, and null is returned instead of opening a
		// database.
		if( strDBName.length()<=0 )
			return null;
		return DBAccess.getDBAccess( strDBName, Domain.getUserID(), Domain.getUserName() );
	}
}
