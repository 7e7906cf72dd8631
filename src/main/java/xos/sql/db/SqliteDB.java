/*
 * Connects to a file-based database and translates between its schema and SqlDBTable objects.
 * openConnection resolves the database path and opens the JDBC connection. fetchTable reads
 * columns, primary keys and indexes into an SqlDBTable. buildCreateTableSQL and buildSyncTableSQL
 * turn such tables back into statement scripts, and both share buildCreateSql, sqlTypeOf,
 * supportsDefault and buildIndexSql. The sync script either rebuilds the table through a backup
 * copy or only renames it and redoes its indexes. Most methods swallow exceptions and return an
 * empty, partial or null result rather than throw.
 */
package xos.sql.db;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import xos.ConvertUtil;
import xos.FileUtil;
import xos.StringUtil;
import xos.Util;
import xos.db.DB_DSN;
import xos.json.JsonArray;
import xos.json.JsonValue;
import xos.json.JsonValueBase;
import xos.lang.StringCollection;
import xos.lang.XHashtable;
import xos.lang.XListHash;
import xos.thread.RWHashtable;

/**
 * Dialect of SqlDB that overrides connection, naming, schema reading, statement generation and
 * paging; every constructor only passes its arguments on to SqlDB.
 */
class SqliteDB extends SqlDB {
	private static final String EMPTY_TEXT = "";
	/**
	 * Description given to every field that fetchTable reads from metadata.
	 */
	private static final String EMPTY_VALUE = "";
	
	
	public SqliteDB(DB_DSN oDSN) {
		super(oDSN);
	} 	
	
	public SqliteDB(String strConnectionString) {
		super(strConnectionString);
	} 
	
	public SqliteDB(String strDBSign, String strDBServer, String DBName, String strLoginName, String strPassWord) {
		super(strDBSign, strDBServer, DBName, strLoginName, strPassWord);
	} 
	
    @Override
    protected Connection connect(DB_DSN oDSN) {
		return openConnection(oDSN);
    }
    
    /**
     * Static so the connection can be opened without a SqliteDB instance; returns whatever
     * SqlDBUtil.connectWith returns for the resolved path, user and password.
     */
    static Connection openConnection(DB_DSN oDSN) {
		Connection connection = null;
		String strDB = oDSN.InitialCatalog;
		String strConnectStr = "";
		String strDriverSign = "";
		// Names without a drive or root prefix are placed in the database folder
		if((strDB.indexOf(':')>=0)||(strDB.startsWith(JsonValueBase.ALLATORIxDEMO("")))){
		}else{
			strDB = Util.addDBPathToFileName(strDB);
		}
		// Android and other platforms use different driver signs and connection patterns, but both
		// put the resolved path into the connection string.
		if(Util.isAndroidApp()) {
			strDriverSign = "";
			strConnectStr = String.format(RWHashtable.ALLATORIxDEMO(""), strDB);
		} else {
			strDriverSign = "";
			strConnectStr = String.format(JsonValueBase.ALLATORIxDEMO(""), strDB);
		}
    	// Creates the parent folder before connecting, so a database file in a folder that does
    	// not exist yet can still be opened.
    	FileUtil.createParentFolder(strDB);
				
		connection  = SqlDBUtil.connectWith(strDriverSign, strConnectStr, oDSN.User, oDSN.PassWord);
    	return connection;
    } 
    
    /**
     * Returns null instead of throwing if building the new instance fails, so callers must check
     * the result.
     */
    @Override
    protected SqlDB withDSN(DB_DSN oDSN) {
    	SqlDB db = null;
    	try {
    		db = new SqliteDB(oDSN); 
    	} catch(Exception e) {
    	}
    	return db;
    } 
    
    @Override
    protected boolean isLargeTextSupported() {
    	return true;
    }
    
    /**
     * Names are returned unchanged, so table and column names go into generated SQL exactly as
     * given.
     */
    @Override
    protected String quoteName(String strTableName) {
    	return strTableName;
    }
	
    /**
     * Used by buildCreateSql only for non-nullable columns whose type allows a default clause.
     */
    @Override
    protected String formatValue(int iDataType, boolean bIsNullable, String strDefaultValue){
    	return SqlDBUtil.defaultClause(iDataType, bIsNullable, strDefaultValue);
    }

	/**
	 * Lists table names through DatabaseMetaData.getTables using fixed schema, name and type
	 * filters. A null connection gives an empty collection. A failure part way gives the names
	 * read up to that point.
	 */
	@Override
	protected StringCollection queryTableNames(Connection oConn) {
		StringCollection oTableNames = new StringCollection();
		
		try {
			if(oConn != null) {
				DatabaseMetaData oDMT = oConn.getMetaData();
				ResultSet oTableInfos = oDMT.getTables(null,RWHashtable.ALLATORIxDEMO(""),JsonValueBase.ALLATORIxDEMO(""),new String[]{RWHashtable.ALLATORIxDEMO("")});
				while(oTableInfos.next()) {
					String strTableName = oTableInfos.getString(JsonValueBase.ALLATORIxDEMO(""));
					oTableNames.add(strTableName);
				}           
				oTableInfos.close();
			}
		}catch(java.lang.Exception e){   		
		}
		
		return oTableNames;  
	}
	
	/**
	 * Builds an SqlDBTable from three reads: column metadata, primary key metadata, and a catalog
	 * query for indexes. Each read has its own try block, so a failure in a later read keeps the
	 * results of the earlier ones. Returns null when the connection is null or when creating the
	 * statement or getting the metadata fails.
	 */
	@Override
	protected SqlDBTable fetchTable(String strTableName, Connection oConn) {
		SqlDBTable oTable = null;
		if(oConn != null) {
			SqlDBTable oDBTable;
			SqlDBTableField oDBTableField;
			String strDBTableName = strTableName;
	    	ResultSet oTabDatas;
	    	DatabaseMetaData oDMT;
	    	Statement oStmt = null;
	    	int i = 0;
	    	try {
	    		oStmt = oConn.createStatement();		
				oDBTable = new SqlDBTable();
				oDBTable.TableID = strTableName;
				oDBTable.TableName = strTableName;
				oDMT = oConn.getMetaData();
			}catch(java.lang.Exception e){
				oDBTable = null;
				oDMT = null;
			}
			
			if(oDMT != null) {
				try {
					// Catalog and schema are null, and the table name is passed as the name
					// pattern.
					oTabDatas = oDMT.getColumns(null, null,strDBTableName,null);
					while(oTabDatas.next()){
						String strFieldName = oTabDatas.getString(RWHashtable.ALLATORIxDEMO(""));
						oDBTableField = new SqlDBTableField();
						oDBTableField.FieldGUID = "";
						oDBTableField.FieldID = strFieldName;
						oDBTableField.FieldName = strFieldName;
						oDBTableField.DataType = oTabDatas.getInt(JsonValueBase.ALLATORIxDEMO(""));
						if(oDBTableField.DataType != Types.NULL) {
							oDBTableField.DataLength = oTabDatas.getInt(RWHashtable.ALLATORIxDEMO(""));
							oDBTableField.Scale = oTabDatas.getInt(JsonValueBase.ALLATORIxDEMO(""));
							oDBTableField.IsNullable = (oTabDatas.getInt(RWHashtable.ALLATORIxDEMO("")) != 0);
						}else{
							// Columns without a declared type are treated as nullable long text
							oDBTableField.DataType = Types.VARCHAR;
							oDBTableField.DataLength = 2000000000L;
							oDBTableField.Scale = 10;
							oDBTableField.IsNullable = true;
						}
						// These flags are set the same way for every column, whatever the metadata
						// reports.
						oDBTableField.IsSearchable = true;
						oDBTableField.IsAutoIncrement = false;
						oDBTableField.IsReadOnly = false;
						oDBTableField.Desc = EMPTY_VALUE;
						oDBTable.addField(oDBTableField);
					}
					oTabDatas.close();
				}catch(java.lang.Exception e){
				}
				
				try {
					if(oDMT != null) {
						ResultSet oPrimaryKeys;
						StringCollection oPrimaryKeysA;
						// Key column names are collected in result order and joined by
						// ConvertUtil.toString into the table's PrimaryKey string.
						oPrimaryKeys = oDMT.getPrimaryKeys(null,null,strTableName);
						oPrimaryKeysA = new StringCollection();
						while(oPrimaryKeys.next()){
							String pkeyName = oPrimaryKeys.getString(JsonValueBase.ALLATORIxDEMO(""));
							oPrimaryKeysA.add(pkeyName);
						}
						oPrimaryKeys.close();
						
						oDBTable.PrimaryKey = ConvertUtil.toString(oPrimaryKeysA);
					}
					
					// Indexes are collected in oIndexs keyed by name, so several rows for one
					// index reuse the same SqlDBTableIndex. Its uniqueness comes from the first
					// row seen and is true only when the attribute value is exactly 1.
					if(oDMT != null) {
						XListHash oIndexs = new XListHash();
				    	ResultSet objDSData = null;
				    	String strSQL;
				    	
				    	JsonValue oJsonData = null;
				    	JsonArray oJsonArr = null;
						strSQL = String.format(RWHashtable.ALLATORIxDEMO(""),toDBName(strTableName));
						objDSData = oStmt.executeQuery(strSQL);
						// The loop below reads rows from the JSON array rather than from
						// objDSData, so the per-index field queries can reuse oStmt.
						oJsonData = SqlDBUtil.connectJson(objDSData, 0, 0, null);
						if(oJsonData.isArray()) {
							oJsonArr = oJsonData.getValToArray();
							int iArrCount = oJsonArr.size();
							for(i=0; i<iArrCount; i++) {
								SqlDBTableIndex oIndex;
								JsonValue oJson = oJsonArr.get(i);
								String strIndexName = oJson.getAttrValue(JsonValueBase.ALLATORIxDEMO(""), "").getValToString();
								// Index names starting with a given prefix are skipped, compared
								// in lower case.
								if(!strIndexName.toLowerCase().startsWith(RWHashtable.ALLATORIxDEMO(""))) {
									oIndex = (SqlDBTableIndex) oIndexs.get(strIndexName);
									if(oIndex == null) {
										long iValUnique = oJson.getAttrValue(JsonValueBase.ALLATORIxDEMO(""), Integer.valueOf(0)).getValToLong();
										boolean bUnique = (iValUnique == 1);
										oIndex = new SqlDBTableIndex();
										oIndex.IndexName = strIndexName;
										oIndex.IsUnique = bUnique;
										oIndexs.put(strIndexName, oIndex);
									}
                                    
									// A separate query lists each index's columns. Fields are
									// appended in result order with no sort direction.
									strSQL = String.format(RWHashtable.ALLATORIxDEMO(""), strIndexName);
									ResultSet oIndexFieldDatas = oStmt.executeQuery(strSQL);
									while (oIndexFieldDatas.next()) {
										String strFieldID = oIndexFieldDatas.getString(JsonValueBase.ALLATORIxDEMO(""));
										SqlDBTableIndexField oIndexField = new SqlDBTableIndexField();
										oIndexField.FieldID = strFieldID;
										oIndexField.SortDirection = "";
										oIndex.Fields.add(oIndexField);
									}
									oIndexFieldDatas.close();
								}
							}
						}
						
						Iterator<Map.Entry<Object,Object>> iter = oIndexs.entrySet().iterator();
						while (iter.hasNext()) {
							Map.Entry<Object,Object> me = iter.next();
							SqlDBTableIndex oIndex = (SqlDBTableIndex) me.getValue();
							// IndexUID is the index name cut by StringUtil.substr at offset 5 when
							// it has the prefix, or else the full name. buildIndexSql names new
							// indexes by IndexUID, and buildSyncTableSQL uses it to address old
							// ones.
							if(oIndex.IndexName.toLowerCase().startsWith(RWHashtable.ALLATORIxDEMO(""))) {
								oIndex.IndexUID = StringUtil.substr(oIndex.IndexName, 5);
							}else {
								oIndex.IndexUID = oIndex.IndexName;
							}
							oDBTable.getIndexs().add(oIndex);
						}
						objDSData.close();
					}
				}catch(java.lang.Exception e){
				}	
				
			}
			
			// The statement is closed only here because the index queries above reuse it.
			try {
				if(oStmt != null) {
					oStmt.close();
				}
			} catch(Exception e) {
			}
			oTable = oDBTable;
		}
		return oTable;
	}
	
	/**
	 * Create scripts include the leading statement built from the table's ID and name. The sync
	 * rebuild calls buildCreateSql without it.
	 */
	@Override
	protected String buildCreateTableSQL(SqlDBTable oNewTable) {		
		return buildCreateSql(oNewTable, true);
	}

	/**
	 * Builds, in order: an optional leading statement, the create statement with field clauses and
	 * the primary key clause, then the index statements. Index statements come after the create
	 * statement, so they run once the table exists. PrimaryKey must be non-null because isEmpty is
	 * called on it.
	 */
	private String buildCreateSql(SqlDBTable oNewTable, boolean bWithExplain) {
		StringBuilder oBuilder = new StringBuilder();
		StringBuilder oBuilderFields = new StringBuilder();
		StringBuilder oBuilderPrimaryKey = new StringBuilder();
		StringBuilder oBuilderIndexs = new StringBuilder();
		Integer iFieldCount;
		SqlDBTableField oField;
		String strFieldCreate;
		String strFieldName;

		if(bWithExplain) {
			oBuilder.append(String.format(JsonValueBase.ALLATORIxDEMO(""), oNewTable.TableID, oNewTable.TableName));
		}

		oBuilder.append(String.format(RWHashtable.ALLATORIxDEMO(""), oNewTable.TableID));
		iFieldCount = oNewTable.getFields().size();
		for(Integer i=0; i<iFieldCount; i++) {
			oField = oNewTable.getFields().get(i);
			strFieldName = oField.FieldID;
			strFieldCreate = "";
			// Auto-increment fields use their own pattern with name and type and never get a
			// default clause.
			if(oField.IsAutoIncrement){
				strFieldCreate = StringUtil.format(JsonValueBase.ALLATORIxDEMO(""), strFieldName, sqlTypeOf(oField));
			}else {
				strFieldCreate = sqlTypeOf(oField);
				// Example: a non-nullable INTEGER field gets the formatValue default clause. A
				// non-nullable BLOB field is excluded by supportsDefault and gets only its name
				// and type.
				if(!oField.IsNullable && supportsDefault(oField)){
					strFieldCreate = StringUtil.format(RWHashtable.ALLATORIxDEMO(""), strFieldName, strFieldCreate, formatValue(oField.DataType, oField.IsNullable, oField.DefaultValue));
				}else{
					strFieldCreate = StringUtil.format(JsonValueBase.ALLATORIxDEMO(""), strFieldName, strFieldCreate);							
				}				
			}
			
			if(strFieldCreate.length()>0){
				if(oBuilderFields.length() > 0) {
					oBuilderFields.append(RWHashtable.ALLATORIxDEMO(""));
				}
				oBuilderFields.append(strFieldCreate);
			}

		}

		if(oNewTable.PrimaryKey.isEmpty()){
		}else{
			// The key string is rewritten with a regex replaceAll before being wrapped in the key
			// clause. It is appended after the last field with the field separator.
			strFieldName = oNewTable.PrimaryKey.replaceAll(JsonValueBase.ALLATORIxDEMO(""), RWHashtable.ALLATORIxDEMO(""));
			oBuilderPrimaryKey.append(String.format(JsonValueBase.ALLATORIxDEMO(""), strFieldName));
		}
		
		oBuilderIndexs.append(buildIndexSql(oNewTable));

		if(oBuilderPrimaryKey.length() > 0) {
			oBuilderFields.append(RWHashtable.ALLATORIxDEMO(""));
			oBuilderFields.append(oBuilderPrimaryKey.toString());
		}
		oBuilder.append(String.format(JsonValueBase.ALLATORIxDEMO(""), oNewTable.TableID, oBuilderFields.toString()));
		
		oBuilder.append(oBuilderIndexs.toString());

		return oBuilder.toString();
	}
	
	/**
	 * For each index with at least one field, joins each FieldID and its SortDirection. It then
	 * emits a unique or plain index statement from IndexUID, TableID and that list. Indexes with
	 * no fields are skipped, and a table without indexes gives an empty string.
	 */
	private String buildIndexSql(SqlDBTable oNewTable) {
		StringBuilder oBuilderIndexs = new StringBuilder();
		SqlDBTableIndex oIndex;		
		String strIndexUName;
		String strFields;
		Vector<SqlDBTableIndexField> oIndexFields;
		SqlDBTableIndexField oIndexField;
		Vector<SqlDBTableIndex> arrIndexs = oNewTable.getIndexs();
		int iIndexs = arrIndexs.size();
		
        for(Integer i=0; i<iIndexs; i++) {
        	oIndex = arrIndexs.get(i);
        	oIndexFields = oIndex.Fields;
        	if(oIndexFields.size() > 0) {
        		strIndexUName = oIndex.IndexUID;
        		strFields = "";
        		for(Integer j=0; j<oIndexFields.size(); j++) {
        			oIndexField = oIndexFields.get(j);
        			if(strFields.length()> 0) {
        				strFields += JsonValueBase.ALLATORIxDEMO("");
        			}
        			strFields += oIndexField.FieldID + RWHashtable.ALLATORIxDEMO("") + oIndexField.SortDirection;
        		}
        		if(oIndex.IsUnique) {
        			oBuilderIndexs.append(String.format(JsonValueBase.ALLATORIxDEMO(""),strIndexUName, oNewTable.TableID, strFields));
        		}else {
        			oBuilderIndexs.append(String.format(RWHashtable.ALLATORIxDEMO(""),strIndexUName, oNewTable.TableID, strFields));
        		}
        	}
        }
		return oBuilderIndexs.toString();
	}

    // Long text and binary columns get no default value clause
    private boolean supportsDefault(SqlDBTableField oField){
    	boolean bSupportsDefault = true;
    	switch(oField.DataType){
		case Types.LONGNVARCHAR:
		case Types.LONGVARBINARY:
		case Types.LONGVARCHAR:
		case Types.BLOB:
		case Types.CLOB:
			bSupportsDefault = false;
			break;
    	}
    	
    	return bSupportsDefault;
    }
    
    /**
     * Maps a JDBC type code to a column type name. Any code not listed gives an empty type.
     * buildSyncTableSQL compares these names, so two JDBC types that map to the same name count as
     * unchanged.
     */
    private String sqlTypeOf(SqlDBTableField oField){
		String strFieldCreate = "";
		switch (oField.DataType) {
		case Types.VARCHAR:
			strFieldCreate = JsonValueBase.ALLATORIxDEMO("");
			break;
		case Types.BIT:
			strFieldCreate = RWHashtable.ALLATORIxDEMO("");
			break;
		case Types.TINYINT:
			strFieldCreate = JsonValueBase.ALLATORIxDEMO("");
			break;
		case Types.SMALLINT:
			strFieldCreate = JsonValueBase.ALLATORIxDEMO("");
			break;
		case Types.INTEGER:
			strFieldCreate = RWHashtable.ALLATORIxDEMO("");
			break;
		case Types.BIGINT:
			strFieldCreate = RWHashtable.ALLATORIxDEMO("");
			break;
		case Types.FLOAT:
			strFieldCreate = RWHashtable.ALLATORIxDEMO("");
			break;
		case Types.REAL:
			strFieldCreate = JsonValueBase.ALLATORIxDEMO("");
			break;
		case Types.DOUBLE:
			strFieldCreate = JsonValueBase.ALLATORIxDEMO("");
			break;
		case Types.NUMERIC:
			strFieldCreate = RWHashtable.ALLATORIxDEMO("");
			break;
		case Types.DECIMAL:
			strFieldCreate = JsonValueBase.ALLATORIxDEMO("");
			break;
		case Types.BINARY:
			strFieldCreate = JsonValueBase.ALLATORIxDEMO("");
			break;
		case Types.VARBINARY:
			strFieldCreate = RWHashtable.ALLATORIxDEMO("");
			break;
		case Types.LONGVARBINARY:
			strFieldCreate = JsonValueBase.ALLATORIxDEMO("");
			break;
		case Types.DATE:
			strFieldCreate = RWHashtable.ALLATORIxDEMO("");
			break;
		case Types.TIME:
			strFieldCreate = RWHashtable.ALLATORIxDEMO("");
			break;
		case Types.TIMESTAMP:
			strFieldCreate = JsonValueBase.ALLATORIxDEMO("");
			break;
		case Types.CHAR:
			strFieldCreate = RWHashtable.ALLATORIxDEMO("");
			break;
		case Types.LONGNVARCHAR:
			strFieldCreate = JsonValueBase.ALLATORIxDEMO("");
			break;
		case Types.LONGVARCHAR:
			strFieldCreate = RWHashtable.ALLATORIxDEMO("");
			break;
		case Types.BOOLEAN:
			strFieldCreate = JsonValueBase.ALLATORIxDEMO("");
			break;
		case Types.CLOB:
			strFieldCreate = RWHashtable.ALLATORIxDEMO("");
			break;
		case Types.NCLOB:
			strFieldCreate = JsonValueBase.ALLATORIxDEMO("");
			break;
		case Types.NCHAR:
			strFieldCreate = JsonValueBase.ALLATORIxDEMO("");
			break;
		case Types.NVARCHAR:
			strFieldCreate = RWHashtable.ALLATORIxDEMO("");
			break;
		case Types.ROWID:
			strFieldCreate = RWHashtable.ALLATORIxDEMO("");
			break;
		case Types.ARRAY:
			strFieldCreate = RWHashtable.ALLATORIxDEMO("");
			break;
		case Types.BLOB:
			strFieldCreate = JsonValueBase.ALLATORIxDEMO("");
			break;
		}
		return strFieldCreate;
    }	
	
	/**
	 * Produces a script that turns oOldTable into oNewTable, or an empty string when either table
	 * is null or nothing differs. Columns are matched through findFieldInfo. A change counts when
	 * a matched column's name, mapped type name or nullability differs; length and scale are not
	 * compared.
	 */
	@Override
	protected String buildSyncTableSQL(SqlDBTable oNewTable, SqlDBTable oOldTable) {
		StringBuilder oBuilder = new StringBuilder();
        if((oNewTable == null)||(oOldTable == null)) {
        	return oBuilder.toString();
        }
        
        int i;
        boolean bReBuilder = false;
        boolean bIndexChanged = false;
        boolean bFieldChanged = false;
        StringCollection oOldOnly = new StringCollection();
        StringCollection oNewOnly = new StringCollection();
        XHashtable oKeptColumns = new XHashtable();
        
        int iCounts;
        Vector<SqlDBTableField> oOldFields,oNewFields;
        
        //Work out the differences
        oOldFields = oOldTable.getFields();
        oNewFields = oNewTable.getFields();

        iCounts = oOldFields.size();
        // oOldOnly starts with every old column. Each matched or same-named new column removes its
        // entry, so what remains are columns the new table drops.
        for(i=0; i<iCounts; i++) {
        	SqlDBTableField oField = oOldFields.get(i);
        	String strFieldName = oField.FieldID;
        	oOldOnly.add(strFieldName);
        }

        iCounts = oNewFields.size();
        for(i=0; i<iCounts; i++) {
        	SqlDBTableField oField = oNewFields.get(i);
        	String strFieldName = oField.FieldID;
        	SqlDBTableField oOldField = oOldTable.findFieldInfo(oField.FieldGUID, strFieldName);
	    	if(oOldField != null) {
	    		// oKeptColumns maps each new column name to the old column it takes data from, for
	    		// the copy step of a rebuild.
	    		oKeptColumns.put(strFieldName, oOldField.FieldID);
	    		oOldOnly.removeNoCase(oOldField.FieldID);
	    		bFieldChanged = bFieldChanged || !strFieldName.equals(oOldField.FieldID) || !sqlTypeOf(oField).equals(sqlTypeOf(oOldField)) || oField.IsNullable != oOldField.IsNullable;
	    	}else{
	    		oNewOnly.add(strFieldName);
	    		// An unmatched new column still removes an old entry that differs only in case, so
	    		// that old column is not counted as dropped.
	    		oOldOnly.removeNoCase(strFieldName);
    		}
        }
        
        // Example: old columns ID, NAME and AGE with new columns ID, NAME and EMAIL. If
        // findFieldInfo matches ID and NAME, AGE stays in oOldOnly and EMAIL goes to oNewOnly.
        // Either one forces a rebuild, and the copy then moves only ID and NAME.
        if((oOldOnly.size() > 0)||(oNewOnly.size() > 0)||bFieldChanged||(!oNewTable.PrimaryKey.equals(oOldTable.PrimaryKey))) {
        	bReBuilder = true;
        }
        
        StringBuilder oBuilderCopy = new StringBuilder();
        if(bReBuilder){ //Rebuild table
        	String strCloneTableName = oNewTable.TableID;
        	String strOldTableName = oOldTable.TableID;
        	// The backup name carries a new 16-character id on each call, so a script does not
        	// reuse a backup name from an earlier sync.
        	String strBackupTableName = RWHashtable.ALLATORIxDEMO("") + Util.newGuid16StrID();
        	
    		oBuilderCopy.append(JsonValueBase.ALLATORIxDEMO(""));
    		// The first rebuild statement is built from the old and backup table names. The old
    		// table's indexes with fields are then addressed by their IndexUID before the new
    		// table is created.
    		oBuilderCopy.append(StringUtil.format(RWHashtable.ALLATORIxDEMO(""), strOldTableName, strBackupTableName));
    		
        	Vector<SqlDBTableIndex> arrIndexs = oOldTable.getIndexs();
        	int iIndexs = arrIndexs.size();
    		if(iIndexs > 0) {
    			oBuilderCopy.append(JsonValueBase.ALLATORIxDEMO(""));
            	for(Integer i1=0;i1<iIndexs;i1++) {
	           		SqlDBTableIndex oIndex = arrIndexs.get(i1);
	            	if(oIndex.Fields.size() > 0) {
	            		String strIndexUName = StringUtil.format(RWHashtable.ALLATORIxDEMO(""),oIndex.IndexUID);
	            		oBuilderCopy.append(StringUtil.format(JsonValueBase.ALLATORIxDEMO(""), strIndexUName));
	              	}
            	}
    		}
    	   		
    		oBuilderCopy.append(buildCreateSql(oNewTable, false));
    		oBuilderCopy.append(RWHashtable.ALLATORIxDEMO(""));
    		String strValues;
    		String strColumns;
    		// The target column list holds the new names and the source list holds the old names.
    		// Data therefore flows from the backup into the new table only for kept columns, and
    		// new-only columns get whatever the create statement gives them.
    		strColumns = ConvertUtil.toString(oKeptColumns.keysToStrColl(), JsonValueBase.ALLATORIxDEMO(""));
    		strValues = ConvertUtil.toString(oKeptColumns.valuesToStrColl(), RWHashtable.ALLATORIxDEMO(""));
        	oBuilderCopy.append(StringUtil.format(JsonValueBase.ALLATORIxDEMO(""), strCloneTableName, strColumns, strValues, strBackupTableName));
        	oBuilderCopy.append(RWHashtable.ALLATORIxDEMO(""));
        	// The last rebuild statement is built from the backup table name alone.
        	oBuilderCopy.append(StringUtil.format(JsonValueBase.ALLATORIxDEMO(""), strBackupTableName));
        	
        }else {
        	// Without a rebuild, a statement from the old and new table IDs is added only when the
        	// ID differs.
        	if(!oNewTable.TableID.equals(oOldTable.TableID)) {
        		oBuilderCopy.append(RWHashtable.ALLATORIxDEMO(""));
        		oBuilderCopy.append(StringUtil.format(JsonValueBase.ALLATORIxDEMO(""), oOldTable.TableID, oNewTable.TableID));
        	}
        	
        	// When any index differs, a statement is added for each old index with fields. The new
        	// table's full index set from buildIndexSql then follows, so unchanged indexes are
        	// also recreated.
        	bIndexChanged = oNewTable.compareIndexsAnyModify(oOldTable.getIndexs());
        	if(bIndexChanged) {
            	Vector<SqlDBTableIndex> arrIndexs = oOldTable.getIndexs();
            	int iIndexs = arrIndexs.size();
        		if(iIndexs > 0) {
                	oBuilderCopy.append(RWHashtable.ALLATORIxDEMO(""));
                	for(Integer i1=0;i1<iIndexs;i1++) {
    	           		SqlDBTableIndex oIndex = arrIndexs.get(i1);
    	            	if(oIndex.Fields.size() > 0) {
    	            		String strIndexUName = StringUtil.format(JsonValueBase.ALLATORIxDEMO(""),oIndex.IndexUID);
    	            		oBuilderCopy.append(StringUtil.format(RWHashtable.ALLATORIxDEMO(""), strIndexUName));
    	              	}
                	}
            	}	
        	}
        	
        	if(bIndexChanged ) {
        		String strIndexDef = buildIndexSql(oNewTable);
            	oBuilderCopy.append(JsonValueBase.ALLATORIxDEMO(""));
            	if(strIndexDef.length()>0) {
	            	oBuilderCopy.append(strIndexDef);
            	}
        	}
        }
        
        // The leading statement with table ID and name is added only when some statement was
        // produced, so an unchanged table yields an empty script.
        if(oBuilderCopy.length() > 0) {
			oBuilder.append(StringUtil.format(RWHashtable.ALLATORIxDEMO(""), oNewTable.TableID, oNewTable.TableName));
			oBuilder.append(oBuilderCopy.toString());
		}
        
		return oBuilder.toString();
	}

	@Override
	protected boolean isFieldMapSupported() {
		return true;
	}

	/**
	 * A blank field list is replaced by a fixed one. Where and order-by text are appended only
	 * when non-blank, inserted as given. The paging clause is added only when iStartIndex is at
	 * least 0 and iRowCount is above 0. For example, a start of 20 and a count of 10 put 20 and
	 * then 10 into that clause, while a count of 0 returns every matching row.
	 */
	@Override
	protected String buildSelectPageSQLDialect(String strTableName, long iStartIndex, long iRowCount, String strFields, String strWhere, String strOrderBy, String strPrimaryKeys, boolean bLargeCheck) {
		String strSQL;
		if((strFields == null) || (strFields.trim().length() <= 0)) {
			strFields = JsonValueBase.ALLATORIxDEMO("");
		}
		
		if((iStartIndex >= 0) && (iRowCount > 0)) {
			strSQL = String.format(RWHashtable.ALLATORIxDEMO(""), strFields, toDBName(strTableName));
			if((strWhere != null) && (strWhere.trim().length()>0)) {
				strSQL = strSQL + JsonValueBase.ALLATORIxDEMO("") + strWhere;
			}
			if((strOrderBy != null) && (strOrderBy.trim().length()>0)) {
				strSQL += RWHashtable.ALLATORIxDEMO("") + strOrderBy;
			}
			strSQL += JsonValueBase.ALLATORIxDEMO("") + ConvertUtil.toString(iStartIndex) + RWHashtable.ALLATORIxDEMO("") + ConvertUtil.toString(iRowCount) + JsonValueBase.ALLATORIxDEMO("");
		}else{
			strSQL = String.format(RWHashtable.ALLATORIxDEMO(""), strFields, toDBName(strTableName));
			if((strWhere != null) && (strWhere.trim().length()>0)) {
				strSQL = strSQL + JsonValueBase.ALLATORIxDEMO("") + strWhere;
			}
			if((strOrderBy != null) && (strOrderBy.trim().length()>0)) {
				strSQL += RWHashtable.ALLATORIxDEMO("") + strOrderBy;
			}
		}
		return strSQL;
	}
}
