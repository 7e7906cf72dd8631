/*
 * Loads and saves one master record together with a second table of rows, exchanged as a JRStruct
 * model. OnGetRecord runs the query built by GetSQL and copies two parts of the result set into a
 * two-table JRStruct. OnSetRecord runs three steps in order, each only if the one before it
 * succeeded: checkSave validates and prepares the model, the model saves itself, and SaveOther
 * inserts the detail rows.
 */
package ge.platform._old.user.ajaxmodel;

import ge.platform._old.ajaxmodel.BaseAjax;
import ge.platform._old.ajaxmodel.JRStruct;
import ge.platform.metadata.form.PrintUtil;

import xos.ConvertUtil;
import xos.Util;
import xos.ajax.ExportClass;
import xos.json.JsonValue;
import xos.lang.DateTime;
import xos.lang.XOSBResult;
import xos.sql.db.SqlDB;

@ExportClass(copyrightState=ExportClass.CopyrightStateRequirement.None,moduleID="RoleInfo_Ajax")
public class RoleInfo_Ajax extends BaseAjax {


	@Override
	public String getTableName() {
		return PrintUtil.decodeString("");
	}

	@Override
	public String getPrimaryKey() {
		return GetPersonIDForRight.decodeString("");
	}

	@Override
	public String getTableSQL(String strViewID) {
		return PrintUtil.decodeString("")+getTableName()+GetPersonIDForRight.decodeString("");
	}
	

	/**
	 * Returns bResult false with no object when GetSQL yields empty text or the data set is null;
	 * otherwise oResult holds the filled JRStruct.
	 */
	@Override
	public XOSBResult OnGetRecord(String strRecordID) {
		XOSBResult oResult = new XOSBResult();
		oResult.bResult=false;
		oResult.strError="";
		SqlDB sqlAcc = getSqlDB();
		String strTable = getTableName();
		String strTboPrimKey = getPrimaryKey();
		// The record ID is escaped here because GetSQL concatenates it without escaping.
		String strSQL = GetSQL(SqlDB
				.toDBString(strRecordID));
		if (strSQL.length() > 0) {
			JsonValue jDataSet = sqlAcc
					.executeDataSet(strSQL,
							PrintUtil.decodeString(""));
			if (jDataSet != null) {
				JRStruct jRow = new JRStruct();
				// The first table uses this class's table name and primary key and is filled from
				// one attribute of the data set; the second table is filled from another
				// attribute.
				jRow.createTable(GetPersonIDForRight.decodeString(""),
						strTable, strTboPrimKey);
				jRow.setTableRows(
						PrintUtil.decodeString(""),
						jDataSet.getAttrValue(GetPersonIDForRight.decodeString("")));

				jRow.createTable(
						PrintUtil.decodeString(""),
						GetPersonIDForRight.decodeString(""),
						PrintUtil.decodeString(""));

				jRow.setTableRows(
						GetPersonIDForRight.decodeString(""),
						jDataSet.getAttrValue(PrintUtil.decodeString("")));

				oResult.bResult = true;
				oResult.oResult = jRow;

			}
		}
		return oResult;

	}
	
	/**
	 * Runs before anything is written, and may alter the model that the later save persists.
	 */
	@Override
	public XOSBResult checkSave(SqlDB sqlAcc, JRStruct oModel, XOSBResult oResult) {
		JRStruct.Row rowMaster = oModel.getRow(
				GetPersonIDForRight.decodeString(""), 0); 
		// A missing key or node value becomes an empty string, not null, so the query below is
		// still built.
		String strID = rowMaster.getString(this.getPrimaryKey(), ""); 
		String strNODE_ID = oModel.getRow(
				PrintUtil.decodeString(""), 0).getString(
				GetPersonIDForRight.decodeString(""), "");
		oResult.bResult = true;
		
		
		
	
		if (oResult.bResult) {
			// values are escaped before being placed in the SQL text
			String strSQL = new StringBuilder()
					.append(PrintUtil.decodeString(""))
					.append(this.getTableName())
					.append(GetPersonIDForRight.decodeString("")).append(SqlDB.toDBString(strNODE_ID))
					.append(PrintUtil.decodeString("")).append(this.getPrimaryKey())
					.append(GetPersonIDForRight.decodeString(""))
					.append(SqlDB.toDBString(strID))
					.append(PrintUtil.decodeString("")).toString();
			// A count above zero rejects the save. toInt with default 0 treats a null or
			// non-numeric scalar as zero, so the save goes on.
			if(ConvertUtil.toInt(sqlAcc.executeScalar(strSQL), 0) > 0)
			{
				oResult.bResult = false;
				oResult.strError = "";
			}
		}
		if (oResult.bResult) { 
			// Both branches stamp a field of the master row with the current time as text before
			// the model is saved.
			if (oModel.isNew()) {
				oModel.getRow(GetPersonIDForRight.decodeString(""), 0).set(PrintUtil.decodeString(""), ConvertUtil.dateTimeToString(DateTime.now())); 
			} else {
				oModel.getRow(GetPersonIDForRight.decodeString(""), 0).set(PrintUtil.decodeString(""), ConvertUtil.dateTimeToString(DateTime.now()));
			}
		}

		// The return value of this statement is not checked, and it runs before the master save in
		// OnSetRecord.
		if (oResult.bResult) {
			String strSQL = new StringBuilder()
					.append(GetPersonIDForRight.decodeString(""))
					.append(SqlDB.toDBString(strID))
					.append(PrintUtil.decodeString("")).toString();
			sqlAcc.executeNonQuery(strSQL);
		}
		
		return oResult;
	}
	
	/**
	 * Each non-null detail row becomes a new record with a fresh 16-character GUID and four values
	 * copied from that row, missing values as empty strings. bResult is reassigned on every
	 * insert, so it holds only the last insert's outcome; with no rows it stays true.
	 */
	@Override
	public XOSBResult SaveOther(SqlDB sqlAcc, JRStruct oModel, XOSBResult oResult) {
		JsonValue jRow = null;
		int nCount = oModel.getRowsCount(PrintUtil.decodeString(""));
		
		oResult.bResult = true;  
		
		if(nCount > 0)
		{
			for(int i = 0; i < nCount; i++)
			{
				JRStruct.Row oRow = oModel.getRow(
						GetPersonIDForRight.decodeString(""), i); 
				if(oRow!=null)
				{
					 jRow = new JsonValue();
						jRow.setAttrValue(PrintUtil.decodeString(""), Util.newGuid16StrID());
						jRow.setAttrValue(GetPersonIDForRight.decodeString(""), oRow.getString(PrintUtil.decodeString(""), ""));
						jRow.setAttrValue(GetPersonIDForRight.decodeString(""), oRow.getString(PrintUtil.decodeString(""), ""));
						jRow.setAttrValue(GetPersonIDForRight.decodeString(""), oRow.getString(PrintUtil.decodeString(""), ""));
						jRow.setAttrValue(GetPersonIDForRight.decodeString(""), oRow.getString(PrintUtil.decodeString(""), ""));
						oResult.bResult = sqlAcc.insertRecord(GetPersonIDForRight.decodeString(""), jRow)>0;
				}
			}
		}
		
		return oResult;

	}
	/**
	 * strRecordID must already be escaped, since it is concatenated directly into the query text.
	 */
	public String GetSQL(String strRecordID) {
		String strSQL = PrintUtil.decodeString("")+getTableSQL("")
		+
		GetPersonIDForRight.decodeString("")
		+
		getPrimaryKey()
		
		+
		PrintUtil.decodeString("")
		
		+ strRecordID
		
		+
		GetPersonIDForRight.decodeString("");
		SqlDB sqlAcc = getSqlDB();
		// The ID is appended once more in a clause that depends on the connection's DBSign. If
		// neither of the two signs matches, the base query is returned unchanged.
		if (sqlAcc.getDSN().DBSign
				.equals(PrintUtil.decodeString(""))) { 
			strSQL += GetPersonIDForRight.decodeString("")
			+ strRecordID
			+ PrintUtil.decodeString(""); 
		} else if (sqlAcc.getDSN().DBSign
				.equals(GetPersonIDForRight.decodeString(""))) {
			strSQL += PrintUtil.decodeString("")
			+ strRecordID
			+ GetPersonIDForRight.decodeString(""); 
		}
		return strSQL;
	}	
	
	@Override
	public XOSBResult OnSetRecord(JRStruct oParam) {
		XOSBResult oResult = new XOSBResult(); 
		oResult.bResult = false; 
		oResult.strError = "";
		// A null parameter returns bResult false with an empty error and touches no database.
		if (oParam != null) {
			SqlDB sqlAcc = getSqlDB();
			
       		oResult = checkSave(sqlAcc,oParam,oResult);
       		if(oResult.bResult)
       		{
				oResult.bResult = oParam.save(sqlAcc, GetPersonIDForRight.decodeString(""));
				if(oResult.bResult)
					oResult = SaveOther(sqlAcc,oParam,oResult);
       		}
		}
		return oResult;
	}

}
