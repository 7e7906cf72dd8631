/*
 * Serves a user table through BaseAjax: its exported methods look up user type names in the module
 * configuration's default system, let the logged-in user change a stored password, and report a
 * module right check. The overridden hooks supply the table name, primary key and SQL text. They
 * also load one record as a two-table JRStruct, stamp password and time fields before a save once
 * a count query finds no clash, and run extra statements on delete. SQL text and field names come
 * from ExportDataAction.ALLATORIxDEMO and GetPersonIDForRight.ALLATORIxDEMO calls. OnGetRecord
 * builds its query through GetSQL, which in turn uses getTableSQL and getPrimaryKey.
 */
package ge.platform._old.user.ajaxmodel;

import ge.platform.PlatUtil;
import ge.platform._old.ajaxmodel.BaseAjax;
import ge.platform._old.ajaxmodel.JRStruct;
import ge.platform.metadata.modules.dataio.action.ExportDataAction;
import ge.platform.sys.user.config.ModuleConfig;

import xos.ConvertUtil;
import xos.StringUtil;
import xos.ajax.ExportClass;
import xos.ajax.ExportMethod;
import xos.json.JsonArray;
import xos.json.JsonValue;
import xos.lang.DateTime;
import xos.lang.XHashtable;
import xos.lang.XListHash;
import xos.lang.XOSBResult;
import xos.sql.db.SqlDB;

@ExportClass(copyrightState=ExportClass.CopyrightStateRequirement.None,moduleID="UserInfo_Ajax")
public class UserInfo_Ajax extends BaseAjax
{

	/**
	 * Returns the name mapped to the id in the default system's user type hash. It returns an
	 * empty string when the id is empty, the config is null, the hash is empty or the id has no
	 * entry. The id must not be null, since length() is called on it first.
	 */
	@ExportMethod(rightState=ExportMethod.RightStateRequirement.Guest)
	public String GetUserTypeNameByID(String strUserTypeID)
	{
		String UserTypeName = "";
		if(strUserTypeID.length() > 0)
		{
			ModuleConfig cfg = PlatUtil.UserUtil().getModuleConfig();
			if(cfg != null)
			{
				XListHash hashUserType  = cfg.getDefaultSystem().getUserType();
				if(hashUserType != null && hashUserType.size() > 0)
				{
					Object objUserTypeName = hashUserType.get(strUserTypeID);
					if(objUserTypeName != null)
					{
						UserTypeName = objUserTypeName.toString();
					}
				}
			}
		}
		return UserTypeName;
	}
	
	/**
	 * bResult starts false and turns true only when the query text is non-empty and the data set
	 * is non-null. The JsonValue then fills two JRStruct tables, each from a different attribute.
	 * The first table is keyed by getTableName and getPrimaryKey; the second uses fixed names.
	 */
	@Override
	public XOSBResult OnGetRecord(String strRecordID)
	{
		XOSBResult oResult = new XOSBResult();
		oResult.bResult = false;
		oResult.strError = "";
		
		SqlDB oSqlAcc = this.getSqlDB();
		String strTableName =  this.getTableName();
		String strPrimaryKey = this.getPrimaryKey();
		
		// The record id is escaped here because GetSQL puts it into the SQL text unchanged.
		String strSQL = this.GetSQL(SqlDB.toDBString(strRecordID));
		if(strSQL.length() > 0)
		{
			JsonValue jDSet = oSqlAcc.executeDataSet(strSQL,GetPersonIDForRight.ALLATORIxDEMO(""));
			if(jDSet != null)
			{
				JRStruct jStruct = new JRStruct();
				jStruct.createTable(ExportDataAction.ALLATORIxDEMO(""),strTableName,strPrimaryKey);
				jStruct.setTableRows(GetPersonIDForRight.ALLATORIxDEMO(""),jDSet.getAttrValue(ExportDataAction.ALLATORIxDEMO("")));
				
				jStruct.createTable(GetPersonIDForRight.ALLATORIxDEMO(""),ExportDataAction.ALLATORIxDEMO(""),GetPersonIDForRight.ALLATORIxDEMO(""));
				jStruct.setTableRows(ExportDataAction.ALLATORIxDEMO(""),jDSet.getAttrValue(GetPersonIDForRight.ALLATORIxDEMO("")));
				
				oResult.bResult = true;
				oResult.oResult = jStruct;			
			}			
		}
		
		return oResult;
	}
	
	
	/**
	 * Reads the primary key and the user id from row 0 of two different tables, so both tables
	 * must hold at least one row. The incoming bResult is overwritten with true before any check
	 * runs.
	 */
	@Override
	public XOSBResult checkSave(SqlDB oSqlAcc,JRStruct jValue,XOSBResult oResult)
	{
		String strOPK = jValue.getRow(ExportDataAction.ALLATORIxDEMO(""), 0).getString(getPrimaryKey(),"");
		String strUserID = jValue.getRow(GetPersonIDForRight.ALLATORIxDEMO(""),0).getString(ExportDataAction.ALLATORIxDEMO(""),"");
		oResult.bResult = true;	
		
		if(oResult.bResult)
		{
			// values from the client are escaped before being put into the SQL text
			String strStringLoginID = GetPersonIDForRight.ALLATORIxDEMO("") + getTableName() + ExportDataAction.ALLATORIxDEMO("") + SqlDB.toDBString(strUserID) + GetPersonIDForRight.ALLATORIxDEMO("") + getPrimaryKey() + ExportDataAction.ALLATORIxDEMO("") + SqlDB.toDBString(strOPK) + GetPersonIDForRight.ALLATORIxDEMO("") ;
			int nLoginIDCount = ConvertUtil.toInt(oSqlAcc.executeScalar(strStringLoginID),0);
			// A count above zero for the user id and primary key stops the save with bResult
			// false; later steps then skip the stamping.
			if(nLoginIDCount > 0)
			{
				oResult.bResult = false;
				oResult.strError = "";				
			}
		}
		
		if(oResult.bResult)
		{
			// Only new rows get their password field passed through PlatUtil.convertPassWDStorage
			// with the user id. Edited rows keep the stored value and only get the time field set
			// to now.
			if(jValue.isNew())
			{
				String strPW = jValue.getRow(ExportDataAction.ALLATORIxDEMO(""),0).getString(GetPersonIDForRight.ALLATORIxDEMO(""),"");
				
				jValue.getRow(ExportDataAction.ALLATORIxDEMO(""),0).set(GetPersonIDForRight.ALLATORIxDEMO(""),  PlatUtil.convertPassWDStorage(strUserID,strPW));
				jValue.getRow(ExportDataAction.ALLATORIxDEMO(""),0).set(GetPersonIDForRight.ALLATORIxDEMO(""), ConvertUtil.dateTimeToString(DateTime.now()) );
			}
			else
			{
				jValue.getRow(ExportDataAction.ALLATORIxDEMO(""),0).set(GetPersonIDForRight.ALLATORIxDEMO(""), ConvertUtil.dateTimeToString(DateTime.now()) );
			}
		}
		
		return oResult;
	}	
	
	/**
	 * Returns bResult false at once unless strUserID equals PlatUtil.getCurUserID(). A scalar
	 * string is read by a query built from the escaped user id. If it is non-empty, that string
	 * and the new password go to convertPassWDStorage, and the result is written with
	 * updateRecord, matched on the user id.
	 */
	@ExportMethod(rightState=ExportMethod.RightStateRequirement.Login)
	public XOSBResult ChangeShopPassWord(String strUserID,String strNewPassWD)
	{
		XOSBResult oResult = new XOSBResult();
		oResult.bResult = false;
		if(!strUserID.equals(PlatUtil.getCurUserID()))
			return oResult;
		
		SqlDB oSqlAcc = SqlDB.getSqlDB();
		// Stays -2 unless updateRecord runs; only a value of zero or more sets bResult true, and
		// nResult itself is not returned.
		int nResult = -2;
		String strResult = "";
		
		String strSQL = StringUtil.format(ExportDataAction.ALLATORIxDEMO(""),SqlDB.toDBString(strUserID));
		JsonValue jValue = oSqlAcc.executeScalar(strSQL);
		if(jValue != null && jValue.isString())
		{
			strResult = jValue.getValToString();
		}
		
		if(strResult.length() > 0)
		{
			String strEnchantedOldPassWD = strResult;
			String strEnchantedNewPassWD = PlatUtil.convertPassWDStorage(strEnchantedOldPassWD,strNewPassWD);
			
			JsonValue jInfo = new JsonValue();
			XHashtable order = new XHashtable();
			order.put(GetPersonIDForRight.ALLATORIxDEMO(""), strUserID);
		
			jInfo.setAttrValue(ExportDataAction.ALLATORIxDEMO(""), strEnchantedNewPassWD);
		
			
			nResult = oSqlAcc.updateRecord(GetPersonIDForRight.ALLATORIxDEMO(""), jInfo, order) ;
			if(nResult >= 0)
			{
				oResult.bResult = true;
			}			
		}

		return oResult;
	}
	
	/**
	 * Builds one JsonValue per key of the default user type hash, holding the key and its name
	 * under two fixed attributes. The array is returned with bResult true only when it has at
	 * least one entry.
	 */
	@ExportMethod(rightState=ExportMethod.RightStateRequirement.Guest)
	public XOSBResult GetUserTypeControl()
	{
		XOSBResult oResult = new XOSBResult();
		ModuleConfig cfg = PlatUtil.UserUtil().getModuleConfig();
		if(cfg != null)
		{
			XListHash DefUserType  = cfg.getDefaultSystem().getUserType();
			if(DefUserType != null && DefUserType.size() > 0)
			{
				JsonArray jArray = new JsonArray();
				
				for(int i=0;i < DefUserType.keys().size();i++)
				{
					String strKey = DefUserType.keys().get(i).toString();
					String strName = DefUserType.get(strKey).toString();
					
					JsonValue jValue = new JsonValue();
					jValue.setAttrValue(ExportDataAction.ALLATORIxDEMO(""), strKey);	jValue.setAttrValue(GetPersonIDForRight.ALLATORIxDEMO(""), strName);
		
					jArray.add(jValue);					
				}
		
				if(jArray.size() > 0)
				{
					oResult.oResult = jArray;
					oResult.bResult = true;
				}				
			}
		}
		
		return oResult;
	}
	
	/**
	 * Runs only when the incoming bResult is true. Three statements, each built around
	 * strPKeyValue, are joined into one text and sent in a single executeNonQuery call; a return
	 * of zero or more counts as success.
	 */
	@Override
	public XOSBResult DeleteOther(SqlDB oSqlAcc,String strPKeyValue,XOSBResult oResult)
	{
		if(oResult.bResult)
		{
			String strStringLoginID = ExportDataAction.ALLATORIxDEMO("") + strPKeyValue + GetPersonIDForRight.ALLATORIxDEMO("") ;
			strStringLoginID += ExportDataAction.ALLATORIxDEMO("") + strPKeyValue + GetPersonIDForRight.ALLATORIxDEMO("");
			strStringLoginID += ExportDataAction.ALLATORIxDEMO("") + strPKeyValue + GetPersonIDForRight.ALLATORIxDEMO("");		
			
			if(oSqlAcc.executeNonQuery(strStringLoginID) >= 0)
			{
				oResult.bResult = true;
			}
			else
				oResult.bResult = false;						
		}	

		return oResult;
	}
	
	@ExportMethod(rightState=ExportMethod.RightStateRequirement.Guest)
	public boolean IsLogin( )
	{
		// The return value of isLogin is not used; the method's answer comes only from
		// isModuleRight for a fixed module id.
		PlatUtil.isLogin();
		
		boolean bResult = PlatUtil.isModuleRight(ExportDataAction.ALLATORIxDEMO(""));
		return bResult;
	}

	/**
	 * strViewID is ignored; the fixed table name is wrapped between two fixed strings.
	 */
	@Override
	public String getTableSQL(String strViewID)
	{
		String strTableName = ExportDataAction.ALLATORIxDEMO("");

		return GetPersonIDForRight.ALLATORIxDEMO("") +  strTableName + ExportDataAction.ALLATORIxDEMO("") ;
	}

	/**
	 * Expects strRecordID to be escaped already, as OnGetRecord does. The id is placed in two
	 * query parts, the second appended to the first, so one executeDataSet call receives both.
	 */
	public String GetSQL(String strRecordID)
	{
		String strSQL = GetPersonIDForRight.ALLATORIxDEMO("") + this.getTableSQL("")+ ExportDataAction.ALLATORIxDEMO("") + this.getPrimaryKey()+ GetPersonIDForRight.ALLATORIxDEMO("") + strRecordID+ ExportDataAction.ALLATORIxDEMO("");
		strSQL += GetPersonIDForRight.ALLATORIxDEMO("") + strRecordID + ExportDataAction.ALLATORIxDEMO("");

		return strSQL;
	}

	/**
	 * OnGetRecord, checkSave and GetSQL all read this fixed key, so changing it changes every
	 * query that uses it.
	 */
	@Override
	public String getPrimaryKey()
	{
	    return GetPersonIDForRight.ALLATORIxDEMO("");
	}

	@Override
	public String getTableName()
	{
        return ExportDataAction.ALLATORIxDEMO("");
	}
}
