/*
 * Exposes a paged table query as a web service method for logged-in callers, reusing the token and
 * login checks of ServiceActionGEBase.
 */
package ge.platform.service;

import ge.platform.metadata.form.PrintUtil;
import ge.platform.sys.sysinfo.SysInfoUtil;

import xos.ajax.ExportClass;
import xos.ajax.ExportMethod;
import xos.json.JsonValue;
import xos.lang.XOSIResult;
import xos.sql.db.SqlDB;

@ExportClass(  copyrightState=ExportClass.CopyrightStateRequirement.None,moduleID="TestService")
public class TestService extends ServiceActionGEBase {

	@ExportMethod(rightState=ExportMethod.RightStateRequirement.Guest)
	public XOSIResult GetAssetList( String strToken, String strWhere, Integer iPageSize, Integer iCurrentPage )
	{
		XOSIResult result = new XOSIResult() ;
		// 检验合法性
		result = checkTokenAndLogin( strToken ) ;
		if( result.iResult == 0 ) 
		{
			SqlDB sqlDB = SqlDB.getSqlDB() ;
			JsonValue jResult = new JsonValue() ;
			// The caller's strWhere, page size and page number go to selectPage, while the table,
			// columns and order come from fixed strings.
			jResult = sqlDB.selectPage( PrintUtil.decodeString(""), SysInfoUtil.decodeString(""), strWhere, null, iPageSize, iCurrentPage, PrintUtil.decodeString("")) ;
			// A null or JSON-null page leaves the result as returned by checkTokenAndLogin.
			if( jResult != null && jResult.isNull() == false ){
				result.iResult = 0 ;
				result.oResult = jResult ;						
			}
		}
		return result ;
	}

	public @Override String getSrvName() { return SysInfoUtil.decodeString("") ; }


}
