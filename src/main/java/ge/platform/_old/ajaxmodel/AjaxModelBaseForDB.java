/*
 * Provides table-backed record handling: reading one record by primary key, paged listing,
 * validate-then-save, deleting a list of IDs together with their file folders, and new-code
 * generation. Each exported entry method hands off to an overridable On* method, so a subclass
 * changes behaviour by overriding those and by supplying the table name and primary key. The On*
 * methods reach the database through getSqlDB, which keeps the first SqlDB returned by OnGetSqlDB
 * for the life of the instance. SQL text is built with String.format from library-supplied
 * templates filled with the table name, the key and the escaped IDs.
 */
package ge.platform._old.ajaxmodel;

import ge.platform.metadata.form.PrintUtil;
import ge.platform.metadata.manage.action.MDPrint1;

import xos.ConvertUtil;
import xos.FileUtil;
import xos.StringUtil;
import xos.ajax.ExportClass;
import xos.ajax.ExportMethod;
import xos.app.AppConfig;
import xos.json.JsonValue;
import xos.lang.StringCollection;
import xos.lang.XOSBResult;
import xos.sql.db.SqlDB;

@ExportClass(moduleID = "AjaxModelBaseForDB", copyrightState = ExportClass.CopyrightStateRequirement.None)
public abstract class AjaxModelBaseForDB
{
	public abstract String getTableName();
	public abstract String getPrimaryKey();
	
	
	/**
	 * OnGetRecord and OnGetDataSet pass this value as the source to select and selectPage, so an
	 * override can return a view or query chosen by the view ID instead of the plain table.
	 */
	public String getTableSQL(String strViewID)
	{
		return getTableName();
	}
	
	public String OnGetNewCode(String strFix, SqlDB sqlAcc)
	{
		return PrintUtil.ALLATORIxDEMO("");
	}
	
	public String GetFilterWhere()
	{
		return "";
	}
	
	/**
	 * OnDeleteRecord also sends its key condition through here with an empty view ID, and a null
	 * or empty return stops that delete.
	 */
	public String OnDataSetGetSQLWhere(String strViewID, String strFilterWhere)
	{
		return strFilterWhere;
	}
	
	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
	public void AppendSysLog(String strUser, String strLog)
	{
		
	}
	
	public boolean Exists(SqlDB sqlAcc, String strSql)
	{
		JsonValue jVal = sqlAcc.executeScalar(strSql);
		// The scalar is read as a long and narrowed to int, so any nonzero value, negatives
		// included, counts as existing.
		int nRecordCount = (int) jVal.getValToLong();
		return nRecordCount == 0 ? false : true;
	}
	
	
	// ExportMethod Methods   *******************************************************
	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
	public XOSBResult GetRecord(String strRecordID)
	{
		return OnGetRecord(strRecordID);
	}
	
	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
	public XOSBResult DeleteRecord(String strIDArr)
	{
		return OnDeleteRecord(strIDArr);
	}
	
	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
	public XOSBResult SetRecord(JRStruct jsValue)
	{
		// OnSetRecord runs only when validation succeeds; otherwise the validation result is
		// returned unchanged.
		XOSBResult oResult = OnValidRecord(jsValue);
		if(oResult.bResult)
		{
			oResult = OnSetRecord(jsValue);
		}
		
		return oResult;
	}
	
	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Login)
	public XOSBResult GetDataSet(int page_number, int page_size, String strOrderByFieldID, boolean bOrderByDirection, String strWhere, String strViewID)
	{
		strWhere = OnDataSetGetSQLWhere(strViewID, strWhere);
		return OnGetDataSet(page_number, page_size, strOrderByFieldID, bOrderByDirection, strWhere, strViewID);
	}
	
	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
	public String GetNewCode(String strFix)
	{
		// The connection comes from SqlDB.getSqlDB directly, not from the cached getSqlDB, so an
		// OnGetSqlDB override does not apply here.
		SqlDB sqlAcc = SqlDB.getSqlDB();
		return OnGetNewCode(strFix, sqlAcc);
	}
	
	// ********** Using Methods *********************************************************
	public XOSBResult OnDeleteRecord(String strRecordID)
	{
		XOSBResult oResult = new XOSBResult();
		
		SqlDB sqlAcc = getSqlDB();
		String strTableName = getTableName();
		String strPrimaryKey = getPrimaryKey();
		
		// With null or empty ID text, the freshly created result is returned without bResult being
		// set.
		if(strRecordID != null && strRecordID.length() > 0)
		{
			// The IDs are escaped with SqlDB.toDBString, trimmed and have characters replaced
			// before being formatted with the key into the condition.
			String strID = StringUtil.trim(SqlDB.toDBString(strRecordID), MDPrint1.ALLATORIxDEMO(""));
			strID = strID.replace(PrintUtil.ALLATORIxDEMO(""), MDPrint1.ALLATORIxDEMO(""));
			String strSql = PrintUtil.ALLATORIxDEMO("");
			strSql = String.format(strSql, strPrimaryKey, strID);
			strSql = OnDataSetGetSQLWhere("", strSql);
			if(strSql != null && strSql.length() > 0)
			{
				String strText = PrintUtil.ALLATORIxDEMO("");
				strText = String.format(strText, strTableName, strSql);
				int dbrow  = sqlAcc.executeNonQuery(strText);
				// Any nonnegative row count counts as success, including zero rows deleted.
				if(dbrow >= 0)
				{
					// remove the files stored for each deleted record
					String strRecordFileRootPath = getRecordFileRootPath();
					if(strRecordFileRootPath != null)
					{
						String strRootPath = FileUtil.trimEndPathSeparator(strRecordFileRootPath);
						strRootPath += MDPrint1.ALLATORIxDEMO("");
						
						// Folder names use the unescaped strRecordID split into items, each
						// appended to the root path plus a fixed suffix.
						StringCollection oIDs = ConvertUtil.toStringColl(strRecordID);
						for(int i = 0; i < oIDs.size(); i++)
						{
							String strID1 = oIDs.get(i);
							
							AppConfig.delPubFile_Folder(strRootPath + strID1);
						}
					}
					// Success is set even when getRecordFileRootPath returns null and no folders
					// are touched.
					oResult.bResult = true;
				}
			}
		}
		return oResult;
	}
	
	public XOSBResult OnSetRecord(JRStruct jsValue)
	{
		XOSBResult oResult = new XOSBResult();
		SqlDB sqlAcc = getSqlDB();
		if(jsValue != null)
		{
			oResult.bResult = jsValue.save(sqlAcc);
		}
		return oResult;
	}
	
	public XOSBResult OnValidRecord(JRStruct jsValue)
	{
		XOSBResult oResult = new XOSBResult();
		oResult.bResult = true;
		return oResult;
	}
	/**
	 * Filled on the first getSqlDB call; later OnGetSqlDB results are never seen by this instance.
	 */
	private SqlDB m_dbcache = null;
	public SqlDB getSqlDB()
	{
		if(m_dbcache == null)
		{
			m_dbcache = OnGetSqlDB();
		}
		return m_dbcache;
	}
	public SqlDB OnGetSqlDB()
	{
		return SqlDB.getSqlDB();
	}
	public String getRecordFileRootPath()
	{
		return null;
	}
	
	public XOSBResult OnGetRecord(String strRecordID)
	{
		XOSBResult oResult = new XOSBResult();
		SqlDB sqlAcc = getSqlDB();
		String strText = getTableSQL("");
		String strTableName = getTableName();
		String strPrimaryKey = getPrimaryKey();
		
		String strFilterWhere = String.format(PrintUtil.ALLATORIxDEMO(""), strPrimaryKey, SqlDB.toDBString(strRecordID));
		
		JsonValue jVal = sqlAcc.select(strText, MDPrint1.ALLATORIxDEMO(""), strFilterWhere, "");
		// Only a null select result fails; any non-null result, even an empty one, is wrapped in a
		// JRStruct and returned.
		if(jVal != null)
		{
			JRStruct js = new JRStruct();
			js.createTable(PrintUtil.ALLATORIxDEMO(""), strTableName, strPrimaryKey);
			js.setTableRows(MDPrint1.ALLATORIxDEMO(""), jVal);
			
			oResult.bResult = true;
			oResult.oResult = js;
		}
		
		return oResult;
	}
	
	public XOSBResult OnGetDataSet(int page_number, int page_size, String strOrderByFieldID, boolean bOrderByDirection, String strWhere, String strViewID)
	{
		XOSBResult oResult = new XOSBResult();
		SqlDB sqlAcc = getSqlDB();
		
		
		String strSort ="";
		// The sort field is used only if it is made of word characters and dots; otherwise no
		// ordering is passed. The direction flag picks one of two suffixes.
		if(strOrderByFieldID != null && strOrderByFieldID.matches("[\\w.]+"))
			strSort = bOrderByDirection ? strOrderByFieldID + MDPrint1.ALLATORIxDEMO("") : strOrderByFieldID + PrintUtil.ALLATORIxDEMO("");
		
		String strFilterWhere = GetFilterWhere();
		// A nonempty class filter is joined to the caller's condition, or used alone with a prefix
		// when that condition is empty; strWhere must be non-null here.
		if(strFilterWhere.length() > 0)
		{
			if(strWhere.length() > 0)
				strWhere += MDPrint1.ALLATORIxDEMO("") + strFilterWhere;
			else
				strWhere = PrintUtil.ALLATORIxDEMO("") + strFilterWhere;
		}
		String strText = getTableSQL(strViewID);
		
		JsonValue jArr = sqlAcc.selectPage(strText, MDPrint1.ALLATORIxDEMO(""), strWhere, strSort, page_size, page_number, getPrimaryKey());
		// A null-valued page leaves the result unset.
		if(!jArr.isNull())
		{
			oResult.bResult = true;
			oResult.oResult = jArr;
		}
		
		return oResult;
	}
	
	// flushes the buffered statements once they grow past 3000 characters
	public void ExecSQLBuffer(SqlDB sqlAcc, StringBuilder s)
	{
		// Shorter buffers are left untouched, so the caller must execute whatever remains after
		// its last call.
		if(s.length() > 3000)
		{
			sqlAcc.executeNonQuery(s.toString());
			// Clearing after execution keeps the same statements from being run again on the next
			// flush.
			s.setLength(0);
		}
	}
}
