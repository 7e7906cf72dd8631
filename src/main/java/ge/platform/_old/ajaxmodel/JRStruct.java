/*
 * Keeps an in-memory set of named tables as one JSON tree and writes them to a database through
 * SqlDB. Each table entry is made by createTable and holds a row array, a list of removed key
 * values, a database name and a key column. Row wraps one JSON row object and tags it with a state
 * attribute whenever it is edited. Row changes go through insertRow and the removeRow variants,
 * which find the row array via findTableData and record the keys of removed rows via
 * findTableDelID. save then inserts or upserts every table and deletes the recorded keys inside a
 * single transaction, rolling back if any insert fails.
 */
package ge.platform._old.ajaxmodel;

import ge.platform.metadata.manage.action.MDPrint1;
import ge.platform.metadata.modules.dataio.action.ImportDataAction;

import java.io.Serializable;

import xos.ConvertUtil;
import xos.JsonUtil;
import xos.json.JsonArray;
import xos.json.JsonField;
import xos.json.JsonObject;
import xos.json.JsonValue;
import xos.lang.StringCollection;
import xos.lang.XArrayList;
import xos.lang.XHashtable;
import xos.lang.XSortedHash;
import xos.sql.db.SqlDB;

/**
 * All table data lives in root, so toJSONString and parseJSON round-trip the whole structure
 * through JsonUtil.
 */
public class JRStruct implements Cloneable, Serializable
{
	private static final long serialVersionUID = -6476606295436738377L;
	
	/**
	 * Top-level JSON object, serialized under the name JRS. Each table name maps to a child
	 * object, and a few root attributes hold flags such as the one setNew writes.
	 */
	@JsonField(name="JRS")
	protected JsonValue root = new JsonValue();
	 
		
	/**
	 * Typed view of one JSON row object. A Row built from table data wraps that same JsonValue, so
	 * its setters change the table in place.
	 */
	static public class Row  
	{
		private JsonValue jVal = null;
 		
		/**
		 * The input is lowercased first, so it must not be null. Both branches write only when the
		 * current state is empty, so once a row has a state, later calls leave it unchanged.
		 */
		protected void setState(String strState)
		{ 
			strState = strState.toLowerCase();
			JsonValue val = jVal.getAttrValue(ImportDataAction.ALLATORIxDEMO(""),  "");
			String currState = val.getValToString();
			if (strState.equals(ImportDataAction.ALLATORIxDEMO("")))
			{
				if (currState.length() <= 0)
					jVal.setAttrValue(ImportDataAction.ALLATORIxDEMO(""), ImportDataAction.ALLATORIxDEMO(""));
			}
			else if (strState.equals(ImportDataAction.ALLATORIxDEMO(""))) 
			{
				if (currState.length() <= 0)
					jVal.setAttrValue(ImportDataAction.ALLATORIxDEMO(""), ImportDataAction.ALLATORIxDEMO(""));
			}
		}
		
		
		protected JsonValue getJVal()
		{
			return jVal;
		}
		
		public String getState()
		{
			return jVal.getAttrValue(ImportDataAction.ALLATORIxDEMO(""),  "").getValToString();
		}
		
		public String getString(String strName, String strDefault)
		{
			return jVal.getAttrValue(strName,  strDefault).getValToString();
		}
		
		
		public boolean getBool(String strName, boolean bDefault)
		{
			return jVal.getAttrValue(strName,  Boolean.valueOf(bDefault)).getValToBool();
		}
		
		public double getDouble(String strName, double dDefault)
		{
			return jVal.getAttrValue(strName,  Double.valueOf(dDefault)).getValToDouble();
		}
		

		
		public long getLong(String strName, long lDefault)
		{
			return jVal.getAttrValue(strName,  Long.valueOf(lDefault)).getValToLong();
		}
		 
		
		/**
		 * Each setter writes the value and then asks setState for a marker. Because setState only
		 * fills an empty state, an edit does not overwrite a state set at insert time.
		 */
		public void set(String strName, String value)
		{
			jVal.setAttrValue(strName, value);
			setState(ImportDataAction.ALLATORIxDEMO(""));
		}

		public void set(String strName, boolean value)
		{
			jVal.setAttrValue(strName, Boolean.valueOf(value));
			setState(ImportDataAction.ALLATORIxDEMO(""));
		}
		
		public void set(String strName, double value)
		{
			jVal.setAttrValue(strName, Double.valueOf(value));
			setState(ImportDataAction.ALLATORIxDEMO(""));
		}
		
		public void set(String strName, long value)
		{
			jVal.setAttrValue(strName, Long.valueOf(value));
			setState(ImportDataAction.ALLATORIxDEMO(""));
		}
		

		public void remove(String strName)
		{
			jVal.removeAttr(strName);
			setState(ImportDataAction.ALLATORIxDEMO(""));
		}
		
		/**
		 * clear() drops every attribute, including the state. The saved state is passed back to
		 * setState, which restores a marker only for the values it recognises; an empty state gets
		 * the default marker.
		 */
		public void removeAll()
		{
			String state = getState();
			jVal.clear();
			if (state.length() > 0)
				setState(state);
			else 
				setState(ImportDataAction.ALLATORIxDEMO(""));
		}

		/**
		 * Used for rows taken from a table, so the row is wrapped, not copied. A null argument
		 * gives a fresh object with the initial state.
		 */
		protected Row(JsonValue jVal)
		{
			this.jVal = jVal;
			if (this.jVal == null)
			{
				this.jVal = new JsonValue();
				setState(ImportDataAction.ALLATORIxDEMO(""));
			}
		}
		
		/**
		 * Creates a detached row. It enters a table only through insertRow, which stores a clone
		 * of it.
		 */
		public Row()
		{
			this.jVal = new JsonValue();
			setState(ImportDataAction.ALLATORIxDEMO(""));
		}
		
		/**
		 * Returns the attribute keys minus the state key, or an empty collection when the value is
		 * not an object, so callers never get null.
		 */
		public StringCollection getNames()
    	{
    		StringCollection sc = null;
    		JsonObject ha = jVal.getValToObject();
    		if (ha != null)
    		{
    			sc = ha.keys();
    			sc.remove(ImportDataAction.ALLATORIxDEMO(""));
    		}
    		return sc == null ? new StringCollection() : sc; 
    	}
		
		public XSortedHash toSortedHash()
		{  
			JsonObject ha = jVal.getValToObject();
    		return ha != null ? ha.toSortedHash() : new XSortedHash(); 
		}
		
		public XHashtable toHashtable()
		{  
			JsonObject ha = jVal.getValToObject();
    		return ha != null ? ha.toHashtable() : new XHashtable(); 
		}
		
    	 
	}
	 
	 
	
	/**
	 * Empties each table's row array and removed-key list but keeps the table entries, so
	 * createTable is not needed again.
	 */
	public void clear()
	{
		StringCollection names = this.getTableNames();
		int count = names.size();
		for (int i = 0; i < count; i++)
		{
			String tableName = names.get(i);
			JsonValue jVal = findTableData(tableName);
			if (jVal != null)
				jVal.getValToArray().clear();
			JsonValue delValues = findTableDelID(tableName);
			if (delValues != null)
				delValues.clear();
		}
	}
	 
	
	/**
	 * Returns null when the table was never created. When the table exists but has no row array,
	 * it stores a new empty array and repeats the lookup.
	 */
	protected JsonValue findTableData(String strTableName)
	{
		JsonValue jRets = null;
		JsonValue jTbl = root.getAttrValue(strTableName);
		if (jTbl != null)
		{
			jRets = jTbl.getAttrValue(ImportDataAction.ALLATORIxDEMO(""));
			if (jRets == null)
			{
				jTbl.setAttrValue(MDPrint1.ALLATORIxDEMO(""), new JsonArray()); 
				jRets = jTbl.getAttrValue(ImportDataAction.ALLATORIxDEMO(""));
			}
		}
		return jRets;
	}

	/**
	 * Same lookup pattern as findTableData, for the list of key values of removed rows that save
	 * later deletes.
	 */
	protected JsonValue findTableDelID(String strTableName)
	{
		JsonValue jRets = null;
		JsonValue jTbl = root.getAttrValue(strTableName);
		if (jTbl != null)
		{
			jRets = jTbl.getAttrValue(MDPrint1.ALLATORIxDEMO(""));
			if (jRets == null)
			{
				jTbl.setAttrValue(ImportDataAction.ALLATORIxDEMO(""), null); 
				jRets = jTbl.getAttrValue(MDPrint1.ALLATORIxDEMO(""));
			}
		}
		return jRets;
	}
	
	/**
	 * Fails when the name or key column is null or empty, or when the table already exists, so an
	 * existing definition is never overwritten. A null database name is stored as an empty string,
	 * which makes save skip the table.
	 */
	public boolean createTable(String strTableName, String strDefDBName, String strDefTableKey)
	{
		boolean success = false;
		if ((strTableName != null) && (strTableName.length() > 0) && (strDefTableKey != null) && (strDefTableKey.length() > 0))
		{ 
			if (strDefDBName == null)
				strDefDBName = "";
 
			JsonValue jTbl = root.getAttrValue(strTableName);
			if (jTbl == null)
			{ 
				root.setAttrValue(strTableName, null, true);
				jTbl = root.getAttrValue(strTableName);
				jTbl.setAttrValue(MDPrint1.ALLATORIxDEMO(""), strDefDBName);
				jTbl.setAttrValue(ImportDataAction.ALLATORIxDEMO(""), strDefTableKey);
				success = true;
			}
		}
		return success;
	}
	
	/**
	 * Stores jsRows through setAttrValueByRef. Returns false when jsRows is null or not an array,
	 * or when the table was never created.
	 */
	public boolean setTableRows(String strTableName, JsonValue jsRows)
	{
		boolean success = false;
		if (jsRows != null)
		{
			if (jsRows.isArray())
			{
				JsonValue jAcc = root.getAttrValue(strTableName);
				if (jAcc != null)
				{
					boolean attrRet = jAcc.setAttrValueByRef(MDPrint1.ALLATORIxDEMO(""), jsRows);
					success = attrRet;
				}
			}
		}
		return success;
	}
	  
	public StringCollection getTableNames()
	{
		StringCollection sc = null;
		JsonObject ha = root.getValToObject();
		if (ha != null)
		{
			sc = ha.keys();
			sc.remove(ImportDataAction.ALLATORIxDEMO(""));// not a table
		}
		return sc == null ? new StringCollection() : sc;
	} 
	
	
	/**
	 * Reads a root attribute named by the table name plus a fixed suffix. Returns an empty string
	 * when it is absent.
	 */
	public String getDBName(String strTableName)
	{
		String strRets = "";
		JsonValue jsVal = root.getAttrValue(strTableName + ImportDataAction.ALLATORIxDEMO(""));
		if (jsVal != null)
			strRets = jsVal.getValToString();		
		return strRets;
	}
	
	public int getRowsCount(String strTableName)
	{
		int iRets = 0; 
		JsonValue jTbAcc = findTableData(strTableName);
		if (jTbAcc != null)
		{
			JsonArray jarr = jTbAcc.getValToArray();
			if (jarr != null)
				iRets = jarr.size();
		}
		return iRets;
	}
 
  
	public String toJSONString(int iIndentLevel)
	{
		return JsonUtil.objToJSONString(this, iIndentLevel);
	}
	
	/**
	 * Returns the result of setAttrValue, so isNew has no effect on the return value.
	 */
	public boolean setNew(boolean isNew)
	{
		boolean success;
		success = root.setAttrValue(MDPrint1.ALLATORIxDEMO(""), Boolean.valueOf(isNew));
		if (success && isNew)
			success = true;
		return success;
	}
	
	public static JRStruct parseJSON(String jsonStr)
	{
		return (JRStruct)JsonUtil.jsonToObject(jsonStr, JRStruct.class);
	}
	
	public String getPK(String strTableName)
	{
		String strRets = "";
		JsonValue jVal = root.getAttrValue(strTableName + MDPrint1.ALLATORIxDEMO(""));		
		if (jVal != null)
			strRets = jVal.getValToString();
		return strRets;
	}
	
	/**
	 * Falls back to false when the flag is absent, so a structure never marked new is saved with
	 * insert-or-update.
	 */
	public boolean isNew()
	{
		JsonValue jsData = root.getAttrValue(ImportDataAction.ALLATORIxDEMO(""),  Boolean.valueOf(false), false);
		return jsData.getValToBool();
	}
	 
	/**
	 * Rejects rows whose key value is empty. It builds a where clause from the key column and
	 * value and inserts only if selectTop finds no match. For example, with key column ID, a row
	 * whose ID is 7 is refused when a row with ID 7 is already present.
	 */
	public boolean insertRow(String strTableName, int atIndex, Row jsRow)
	{
		boolean success = false;
		if (jsRow != null)
		{
			JsonValue jTbAcc = findTableData(strTableName);
			if (jTbAcc != null)
			{
				JsonArray jTbAccArr = jTbAcc.getValToArray();
				if (jTbAccArr != null)
				{
					String strPK = getPK(strTableName);
					String strPKVal = jsRow.getString(strPK, "");
					if (strPKVal.length() > 0)
					{
						// Insert only when no row with this key exists yet
						String strWhere = strPK + ImportDataAction.ALLATORIxDEMO("") + strPKVal + MDPrint1.ALLATORIxDEMO("");
						Row jsKeyRec = selectTop(strTableName, strWhere, "");
						if (jsKeyRec == null)
						{
							JsonValue jRow = jsRow.getJVal();
							// Cloning keeps the caller's Row separate from the stored row, and the
							// stored copy gets a fixed state marker before insertByRef places it
							// at atIndex.
							jRow = jRow.clone();
							jRow.setAttrValue(ImportDataAction.ALLATORIxDEMO(""), MDPrint1.ALLATORIxDEMO(""));
							success = (jTbAccArr.insertByRef(atIndex, jRow) != null);	
				 
						}
					}
				}
			}
		}
		return success;
	}
  
	/**
	 * Passes null as the first select argument and returns null when the table is missing or
	 * nothing matches.
	 */
	public Row selectTop(String strTableName, String strWhere, String strOrderBy)
	{
		Row jsRet = null;
		JsonValue jTbAcc = findTableData(strTableName);
		if (jTbAcc != null)
		{ 
			JsonValue jsRows = jTbAcc.selectTop(null, strWhere, strOrderBy);
			if (jsRows != null)
				jsRet = new Row(jsRows);
		}
		return jsRet;
	}
	
 
	/**
	 * Wraps every match in a Row. The list is empty, never null, when the table is missing or
	 * nothing matches.
	 */
	public XArrayList select(String strTableName, String strWhere, String strOrderBy)
	{
		XArrayList alist = new XArrayList();
		JsonValue jTbAcc = findTableData(strTableName);
		if (jTbAcc != null)
		{ 
			JsonValue jsRoot = jTbAcc.select(null, strWhere, strOrderBy);
			JsonArray jsRows = jsRoot.getValToArray();
			if (jsRows != null)
			{ 
				int count = jsRows.size();
				for (int i = 0; i < count; i++)
				{
					Row jr = new Row(jsRows.get(i));
					alist.add(jr);
				}	
			}
		}
		return alist;
	}
	
	/**
	 * Copies the recorded removed keys as strings, for save's delete statement.
	 */
	public StringCollection getDelArr(String strTableName)
	{
		StringCollection   retArr = new StringCollection();
		JsonValue jDelVals = findTableDelID(strTableName);
		if (jDelVals != null)
		{
			JsonArray jArr = jDelVals.getValToArray();  
			if (jArr != null)
			{
				int i = 0;
				int count = jArr.size();
				while (i < count)
				{
					retArr.add(jArr.get(i).getValToString());
					i++;
				}
			}
		}
		return retArr;
	}
  
	/**
	 * Reads the key value and state before removing, because the row is gone afterwards. The key
	 * is recorded for deletion only when the state differs from a fixed marker.
	 */
	public boolean removeRow(String strTableName, int atIndex)
	{
		boolean success = false;
		JsonValue jTbAcc = findTableData(strTableName);
		if (jTbAcc != null)
		{
			JsonArray jAcc = jTbAcc.getValToArray();
			if (jAcc != null)
			{
				String strPK = getPK(strTableName);
				JsonValue jRow = jAcc.get(atIndex);
				if (jRow != null)
				{
					String strPKVal = jRow.getAttrValue(strPK,  null).getValToString();
					String strState = jRow.getAttrValue(ImportDataAction.ALLATORIxDEMO(""),  "").getValToString();
					success = jAcc.remove(atIndex);
					// remember the key of the removed row so that save() deletes it in the database
					if (success && (!strState.toLowerCase().equals(MDPrint1.ALLATORIxDEMO(""))))
					{
						JsonValue delValues = findTableDelID(strTableName);
						delValues.appendArrItem(strPKVal);
					} 
				}
			}
		}
		return success;
	}
    	
	/**
	 * Looks up each match's current index just before removing it, since earlier removals shift
	 * positions. Returns true whenever select found matches, even if none was located by indexOf.
	 */
	public boolean removeRow(String strTableName, String strWhere)
	{
		boolean success = false;
		XArrayList rows = select(strTableName, strWhere, "");
		int count = rows.size();
		if (count > 0)
		{
			JsonArray jAcc = findTableData(strTableName).getValToArray();
			for (int i = 0; i < count; i++)
			{
				Row jRow = (Row) rows.get(i);
				int iR = jAcc.indexOf(jRow.getJVal());
				if (iR >= 0)
					removeRow(strTableName, iR);
			}
			success = true;
		}
		return success;
	}
	
	/**
	 * Returns null without querying when strKey is null or empty.
	 */
	public Row getRowByKey(String strTableName, String strKey)
	{
		Row jRet = null;
		if ((strKey != null) && (strKey.length() > 0))
		{ 		
			String strPK = getPK(strTableName);
			String strWhere = strPK + ImportDataAction.ALLATORIxDEMO("") + strKey + MDPrint1.ALLATORIxDEMO("");
			jRet = selectTop(strTableName, strWhere, "");			
		}
		return jRet;
	}
	
	public boolean removeRowByKey(String strTableName, String strKey)
	{
    	Row jRow = getRowByKey(strTableName, strKey);
    	if (jRow != null)
    		return removeRow(strTableName, jRow);
    	return false;
	}
	
	/**
	 * Finds the position of the row's wrapped JsonValue with indexOf, then delegates to the index
	 * overload so the removed key is recorded the same way.
	 */
	public boolean removeRow(String strTableName, Row jRow)
	{
		boolean success = false; 
    	if (jRow != null)
    	{
    		JsonValue jTbAcc = findTableData(strTableName);
    		if (jTbAcc != null)
    		{  
    			JsonArray jAcc = jTbAcc.getValToArray();
    			if (jAcc != null)
    			{ 
    				int iR = jAcc.indexOf(jRow.getJVal());
    				if (iR >= 0)
    					success = removeRow(strTableName, iR);	
    			}
    		}
    	}        	
    	return success;
	}
	
	
	/**
	 * Returns null when the table is missing or get yields no row at ind.
	 */
	public Row getRow(String strTableName, int ind)
	{
		Row jsRet = null;
		JsonValue jTbAcc = findTableData(strTableName);
		if (jTbAcc != null)
		{
			JsonArray jAcc = jTbAcc.getValToArray();
			if (jAcc != null)
			{
				JsonValue jRow = jAcc.get(ind);
				if (jRow != null)
					jsRet = new Row(jRow);
			}
		}  
		return jsRet;
	}
	
	public boolean removeAllRow(String strTableName)
	{
		boolean success = false; 
		JsonValue jAcc = findTableData(strTableName);
		if (jAcc != null)
		{
			// Removing from the last index down keeps the lower indexes valid. With 3 rows, the
			// loop removes index 2, then 1, then 0.
			int iR = getRowsCount(strTableName) - 1;
			while (iR >= 0)
				removeRow(strTableName, iR--);
			success = true;
		}
		return success;
	}
	

	public boolean save(SqlDB sqlAcc)
	{
		return save(sqlAcc, null);
	}
	
	/**
	 * When strColTab is null, every table is saved; otherwise only the names ConvertUtil parses
	 * from it. Tables with no database name or key column are skipped. Returns false, without
	 * touching the database, when sqlAcc is null or the transaction cannot begin.
	 */
	public boolean save(SqlDB sqlAcc, String strColTab)
    {
        boolean success = false;
        StringCollection sc;
        if (sqlAcc != null)        	   
        	success = sqlAcc.beginTransaction(); 
        	if (success)
        	{ 
        		success = false;
                // Read once, so every table in this call uses the same insert or upsert mode.
                boolean createNew = this.isNew();
                if (strColTab == null) 
                	sc = getTableNames();
                else 
                	sc = ConvertUtil.toStringColl(strColTab);
 
                int iRet = 0;
                int cnt = sc.size();
                int i = 0;
  				while (i < cnt)
                {
                	String strTabName = sc.get(i);
     		 	 	String defDBName = getDBName(strTabName);
	                if (defDBName.length() > 0)
	                {
	                	String strPK = getPK(strTabName);
	            		if ((defDBName.length() > 0) && (strPK.length() > 0))
	            		{
	            			JsonValue tabData = findTableData(strTabName);
	            			if (tabData != null)
	            			{
				                if (createNew)
				                	iRet = sqlAcc.insertRecord(defDBName, tabData);
			   					else
			   					{  
			   						// Passes the key column with a null value as the match columns
			   						// for insertOrUpdateRecord.
			   						XHashtable pks = new XHashtable();
			   						pks.put(strPK, null);	
			   						iRet = sqlAcc.insertOrUpdateRecord(defDBName, tabData, pks);
			   						// delete the rows removed since loading
			   						StringCollection jDelArr = getDelArr(strTabName);
			   						if (jDelArr.size() > 0)
			   						{ 
			   							String strPrms = ConvertUtil.toString(jDelArr);
			   							strPrms = strPK + ImportDataAction.ALLATORIxDEMO("") + strPrms.replace(MDPrint1.ALLATORIxDEMO(""), ImportDataAction.ALLATORIxDEMO("")) + MDPrint1.ALLATORIxDEMO("");
			   							String strWhereCase = ImportDataAction.ALLATORIxDEMO("") + defDBName + MDPrint1.ALLATORIxDEMO("") + strPrms;
			   							sqlAcc.executeNonQuery(strWhereCase);
			   						} 
			   					}	
				                // A negative result from any table stops the loop. For example, if
				                // table A saves and table B returns -1, success becomes false and
				                // everything is rolled back.
				                if (iRet < 0)
								{
									iRet = 0;
									success = false;
									break;
								}
					  			success = true;
	            			}
	                	}
	                } 
	                i++;
               }
			  	// success becomes true only after at least one table is written. If every table
			  	// was skipped, the transaction is rolled back and the call returns false.
			  	if (!success)
            	{
            		sqlAcc.rollbackTransaction();
            	}	
			  	else
            	{
            		success = true;
            		sqlAcc.commitTransaction();
            	}  			
        	}  
        	return success;
    }
 

}
