/*
 * Extends the table model with hook methods around saving, deleting and listing: checkSave before
 * and SaveOther after a save, CheckDelete before and DeleteOther after a delete, and setDataSet
 * after a page is read. Each hook defaults to success or passthrough, and the table name, primary
 * key and table SQL all default to empty strings, so a subclass supplies them. Hooks receive and
 * return the XOSBResult, and what they return becomes the method's result.
 */
package ge.platform._old.ajaxmodel;

import ge.platform._old.user.ajaxmodel.GetPersonIDForRight;
import ge.platform.metadata.manage.action.MDPrint1;

import xos.StringUtil;
import xos.ajax.ExportClass;
import xos.json.JsonValue;
import xos.lang.XOSBResult;
import xos.sql.db.SqlDB;

@ExportClass(moduleID = "BaseAjax", copyrightState = ExportClass.CopyrightStateRequirement.None)
public class BaseAjax extends AjaxModelBaseForDB 
{
	@Override
	public String getTableSQL(String strViewID)
	{
		return "";
	}
	
	/**
	 * Same as the parent listing except the page passes through setDataSet, and a null or
	 * null-valued return from it fails the request.
	 */
	@Override
	public XOSBResult OnGetDataSet(int page_number, int page_size,
			String strOrderByFieldID, boolean bOrderByDirection,
			String strWhere, String strViewID) {
		XOSBResult oResult = new XOSBResult();
		SqlDB sqlAcc = getSqlDB();
		
		
		String strSort ="";
		if(strOrderByFieldID != null && strOrderByFieldID.matches("[\\w.]+"))
			strSort = bOrderByDirection ? strOrderByFieldID + GetPersonIDForRight.ALLATORIxDEMO("") : strOrderByFieldID + MDPrint1.ALLATORIxDEMO("");
		
		String strFilterWhere = GetFilterWhere();
		if(strFilterWhere.length() > 0)
		{
			if(strWhere.length() > 0)
				strWhere += GetPersonIDForRight.ALLATORIxDEMO("") + strFilterWhere;
			else
				strWhere = MDPrint1.ALLATORIxDEMO("") + strFilterWhere;
		}
		String strText = getTableSQL(strViewID);
		
		JsonValue jArr = sqlAcc.selectPage(strText, GetPersonIDForRight.ALLATORIxDEMO(""), strWhere, strSort, page_size, page_number, getPrimaryKey());
		if(!jArr.isNull())
		{
			jArr =setDataSet(sqlAcc, strWhere, jArr);
			if(jArr!=null&&!jArr.isNull()){
				oResult.bResult = true;
				oResult.oResult = jArr;
			}
		}
		
		return oResult;
	}
	
	public JsonValue setDataSet(SqlDB sqlAcc, String strWhere, JsonValue jVal) {
		return jVal;
	}
	
	/**
	 * Each step runs only when the previous one succeeded, so checkSave can stop the save by
	 * setting bResult false, optionally with strError.
	 */
	@Override
	public XOSBResult OnSetRecord(JRStruct jsValue) {
		XOSBResult oResult = new XOSBResult();
		oResult.bResult =false;
		oResult.strError="";
		if(jsValue != null)
		{
			SqlDB sqlAcc = this.getSqlDB();
			// The returned object replaces oResult, so a hook may hand back a different result
			// instance.
			oResult=checkSave(sqlAcc,jsValue,oResult);
			if(oResult.bResult)
			{
				oResult.bResult = jsValue.save(sqlAcc);
				if(oResult.bResult)
					oResult=SaveOther(sqlAcc,jsValue,oResult);
			}
		}
		return oResult;
	}
	public XOSBResult SaveOther(SqlDB sqlAcc, JRStruct jValue,	XOSBResult oResult) {
		oResult.bResult =true;
		return oResult;
	}
	
	public XOSBResult checkSave(SqlDB sqlAcc, JRStruct jValue, XOSBResult oResult) {
		oResult.bResult =true;
		return oResult;
	}
	
	/**
	 * Unlike the parent, no record folders are removed; the escaped IDs go to CheckDelete before
	 * and DeleteOther after the statement.
	 */
	@Override
	public XOSBResult OnDeleteRecord(String strRecordID) {
		XOSBResult oResult = new XOSBResult();
		oResult.bResult =false;
		oResult.strError="";
		if(strRecordID != null && strRecordID.length() > 0)
		{
			SqlDB sqlAcc = this.getSqlDB();
			String strTableName = getTableName();
			String strPrimaryKey = getPrimaryKey();
			String strIds=SqlDB.toDBString(strRecordID);
			oResult=CheckDelete(sqlAcc,strIds,oResult);
			if(oResult.bResult)
			{
				
				String strSql = MDPrint1.ALLATORIxDEMO("");
				strSql = String.format(strSql, strPrimaryKey, StringUtil.trim(strIds, GetPersonIDForRight.ALLATORIxDEMO("")).replace(MDPrint1.ALLATORIxDEMO(""), GetPersonIDForRight.ALLATORIxDEMO("")));
				strSql = OnDataSetGetSQLWhere("", strSql);
				if(strSql != null && strSql.length() > 0)
				{
					String strText = MDPrint1.ALLATORIxDEMO("");
					strText = String.format(strText, strTableName, strSql);
					int dbrow  = sqlAcc.executeNonQuery(strText);
					if(dbrow >= 0)
					{
						// DeleteOther's result is the final one and it runs even when zero rows
						// were deleted.
						oResult = DeleteOther(sqlAcc, strIds,oResult);			
					}
				}
			}
		}
		return oResult;
	}
	
	public XOSBResult DeleteOther(SqlDB sqlAcc, String strIds,	XOSBResult oResult) {
		oResult.bResult =true;
		return oResult;
	}
	
	public XOSBResult CheckDelete(SqlDB sqlAcc, String strIds, XOSBResult oResult) {
		oResult.bResult =true;
		return oResult;
	}
	

	@Override
	public String getPrimaryKey() {
		return "";
	}

	@Override
	public String getTableName() {
		return "";
	}

}
