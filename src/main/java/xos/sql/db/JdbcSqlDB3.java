/*
 * Reads a table's columns, primary key and indexes from a JDBC connection into an SqlDBTable, and
 * turns SqlDBTable shapes back into DDL scripts that create a table or move an old structure to a
 * new one. fetchTable fills the same field, key and index members that buildCreateTableSQL and
 * buildSyncTableSQL read. The two DDL builders share fieldTypeDef, needsDefaultValue, formatValue
 * and buildIndexScript, so a column or index is rendered the same way in create and alter output.
 * The class also opens connections from a DB_DSN, lists table names, builds paging selects and
 * runs update statements.
 */
package xos.sql.db;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;
import java.util.Vector;

import xos.ConvertUtil;
import xos.StringUtil;
import xos.db.DB_DSN;
import xos.lang.StringCollection;
import xos.lang.XHashtable;
import xos.lang.XListHash;
import xos.net.NetUtil;
import xos.thread.CacheHash;

//数据库操作类
class JdbcSqlDB3 extends SqlDB
{
	/**
	 * Used for unset GUIDs and descriptions, and returned by fieldTypeDef for any type code it
	 * does not map.
	 */
	private static final String EMPTY = ""; 
	/**
	 * 获取表的字段详情
	 * 
	 * @param strTableName
	 *            表名
	 * @return SqlDBTable 表结构，读取字段失败时为 null
	 */
	@Override
	protected  SqlDBTable fetchTable(final String strTableName,Connection conn)
	{
		// Stays null when conn is null, and is set back to null if any step before the key and
		// index block throws, so callers must read null as "structure not available".
		SqlDBTable dTbl = null;
		// Without a connection nothing is queried.
		if(conn == null){ return dTbl; }
		
		Statement ct = null;
		try
		{
			dTbl = new SqlDBTable();
			
			// 字段ID到显示名的映射
			XHashtable aliaseHT = new XHashtable();
			// The first query is built from a format pattern and the converted table name; for
			// each row, one result column is the key and another the value, and only non-empty
			// values are stored (trimmed), so a blank alias leaves the metadata label in place.
			String aliaseSQL = String.format(NetUtil.ALLATORIxDEMO(""), toDBName(strTableName));
			// This statement and its result set are closed right after the loop, before the second
			// query opens its own statement.
			Statement aliaseCT = conn.createStatement();
			ResultSet aliaseRS = aliaseCT.executeQuery(aliaseSQL);
			while (aliaseRS.next())
			{
				String key = aliaseRS.getString(CacheHash.ALLATORIxDEMO(""));
				String val = aliaseRS.getString(NetUtil.ALLATORIxDEMO(""));
				if (val != null && val.length() > 0)
					aliaseHT.put(key, val.trim());
			}
			aliaseRS.close();
			aliaseCT.close();
			
			// The second query is used only for its ResultSetMetaData; no rows are read, so every
			// column property below comes from metadata.
			String qlStr = String.format(CacheHash.ALLATORIxDEMO(""), toDBName(strTableName));
			ct = conn.createStatement();
			ResultSet rs = ct.executeQuery(qlStr);
			
			dTbl.TableID = strTableName;
			dTbl.TableName = strTableName;
			ResultSetMetaData rsmd = rs.getMetaData();
			// JDBC column indexes start at 1, hence every metadata call below passes i + 1.
			Integer ncolcount = rsmd.getColumnCount();
			
			for (Integer i = 0; i < ncolcount; i++)
			{
	         	SqlDBTableField dField = new SqlDBTableField();
				dField.FieldGUID = EMPTY;
				// FieldID is the column name, while FieldName starts as the label and may be
				// replaced by an alias below.
				dField.FieldID = rsmd.getColumnName(i + 1);
	
				dField.FieldName = rsmd.getColumnLabel(i + 1);
				dField.DataType = rsmd.getColumnType(i + 1);
				dField.DataLength = rsmd.getPrecision(i + 1);
				
				dField.Scale = rsmd.getScale(i + 1);
				int IsNullable = rsmd.isNullable(i + 1);
				// Only columnNoNulls counts as not nullable; columnNullableUnknown is treated as
				// nullable.
				dField.IsNullable = (IsNullable != ResultSetMetaData.columnNoNulls);
				dField.IsSearchable = rsmd.isSearchable(i + 1);
				dField.IsAutoIncrement = rsmd.isAutoIncrement(i + 1);
				dField.IsReadOnly = rsmd.isReadOnly(i + 1);
				dField.Desc = EMPTY;
				
				// 使用映射中的显示名
				dField.FieldName = aliaseHT.getValue(dField.FieldID,
						dField.FieldName).toString();
				// The field is added after the alias lookup, with the metadata label passed as the
				// fallback value, so the stored FieldName is the alias when one exists.
				dTbl.addField(dField);
			}
			rs.close();
			
			// Key and index reading is best effort: any exception here is swallowed, and the table
			// is still returned with whatever PrimaryKey and indexes were set before it.
			try{
				// 获取主键和索引
				DatabaseMetaData dbMD = conn.getMetaData();
				// getPrimaryKeys 
				if(dbMD != null) {
					// Unlike the two queries above, getPrimaryKeys gets the table name as passed
					// in, not toDBName of it, with null catalog and schema.
					ResultSet pkRS = dbMD.getPrimaryKeys(null, null,strTableName);
					StringCollection pkSC = new StringCollection();
					while (pkRS.next()) {
						String columnName = pkRS.getString(NetUtil.ALLATORIxDEMO(""));
						pkSC.add(columnName);
					}
					pkRS.close();
					// All key column names are joined into one string by ConvertUtil.toString;
					// both DDL builders later rewrite that string with replaceAll before putting
					// it into a statement.
					dTbl.PrimaryKey = ConvertUtil.toString(pkSC);
				}
			
				if(dbMD != null) {
					// unique=false asks for all indexes, not only unique ones, and
					// approximate=true lets the driver answer from cached statistics.
					ResultSet indexRS = dbMD.getIndexInfo(null,null, strTableName,false, true);
				
					XListHash indexHS = new XListHash();
					// Each row is one column of one index, so rows with the same index name are
					// grouped into one SqlDBTableIndex in indexHS; an index over (A, B) gives two
					// rows and one entry whose Fields holds A then B.
					while (indexRS.next()) {
						String IDX_NAME = indexRS.getString(CacheHash.ALLATORIxDEMO(""));
						// Rows whose index name equals one fixed name, ignoring case, are skipped.
						if(IDX_NAME.equalsIgnoreCase(NetUtil.ALLATORIxDEMO("")))
							continue;
					
						SqlDBTableIndex sdb = (SqlDBTableIndex) indexHS.get(IDX_NAME);
						// Uniqueness is read only from the first row of each index and stored
						// negated in IsUnique.
						if(sdb == null) {
							Boolean IS_UNIQUE =  indexRS.getBoolean(CacheHash.ALLATORIxDEMO(""));
							sdb = new SqlDBTableIndex();
							sdb.IndexName = IDX_NAME;
							sdb.IsUnique = !IS_UNIQUE;
							indexHS.put(IDX_NAME, sdb);
						}
						SqlDBTableIndexField sdbf = new SqlDBTableIndexField();
						String COLUMN_NAME = indexRS.getString(NetUtil.ALLATORIxDEMO(""));
						sdbf.FieldID = COLUMN_NAME;
						sdbf.SortDirection = indexRS.getString(CacheHash.ALLATORIxDEMO(""))
								.equals(NetUtil.ALLATORIxDEMO("")) ? EMPTY: EMPTY;
						sdb.Fields.add(sdbf);
					}
	
					// IndexUID, the name used later when indexes are dropped and created, is
					// StringUtil.substr of IndexName from position 5 when the lowercased name
					// starts with a fixed prefix, and IndexName itself otherwise.
					for(Map.Entry<Object,Object> entry : indexHS.entrySet()){
						SqlDBTableIndex st = (SqlDBTableIndex)entry.getValue();
						//remove index name prefix
						if(st.IndexName.toLowerCase().startsWith(CacheHash.ALLATORIxDEMO("")))
							st.IndexUID = StringUtil.substr(st.IndexName, 5);
						else st.IndexUID = st.IndexName;
						dTbl.getIndexs().add(st);
					}
					indexRS.close();
				}
			}catch(Exception e){
				//ignore
			}
			
			// Normal exit; the finally block below still closes ct.
			return dTbl;
		}
		catch (Exception e)
		{
			// fields could not be read
			dTbl = null;
		}
		finally
		{
			// Only ct is closed here, since the alias statement and all result sets were already
			// closed inline.
			if (ct != null)
			{
				try
				{
					ct.close();
				}
				catch (Exception e)
				{
					// ignore
				}
			}
		}
		return dTbl;
	}

	/**
	 * Returns "" when either table is null or nothing differs. It first sorts columns into
	 * dropped, added and changed sets and writes their statements to sbColAll, then assembles
	 * sbScript in a fixed order: table rename, key drop, index drops, column statements, key add,
	 * index creation.
	 */
	@Override
	protected  String buildSyncTableSQL(SqlDBTable dTblNew, SqlDBTable dTblOld)
	{
		StringBuilder sb;
		sb = new StringBuilder();
		if (dTblNew == null || dTblOld == null)
			return sb.toString();
//BEGIN FOR FIELDS *********************			
		  
		StringCollection hsColumnDel = new StringCollection();
		StringCollection hsColumnAdd = new StringCollection();
		
		//For Check Field Changed
		XHashtable hsColumnChange = new XHashtable();
		
		//For All Field Changed
		StringBuilder sbColAll = new StringBuilder();
		
		//Flag: Field Change or PrimkeyField Change
		boolean isFlagAll = false, isFlagPK = false, isFlagIDX=false;
		// hsColumnDel starts with every old column; each new column that matches an old one,
		// looked up by its GUID and ID, removes it, so what stays are old columns with no
		// counterpart. Example: old {A, B, C}, new {A, B2 matching B by GUID, D} gives drops {C},
		// adds {D}, and B2 mapped to B if isFieldChanged reports a change.
		Vector<SqlDBTableField> ft1 = dTblOld.getFields();
		Vector<SqlDBTableField> ft2 = dTblNew.getFields();
		Integer nCount = ft1.size();
		for (Integer i = 0; i < nCount; i++)
		{
			SqlDBTableField sf = ft1.get(i);
			hsColumnDel.add(sf.FieldID);
		}
		nCount = ft2.size();
		for (int i = 0; i < nCount; i++)
		{
			SqlDBTableField sf = ft2.get(i);
			SqlDBTableField sfOld = dTblOld.findFieldInfo(sf.FieldGUID, sf.FieldID);
			if (sfOld != null)
			{
				if(isFieldChanged(sf, sfOld))
					hsColumnChange.put(sf.FieldID, sfOld.FieldID);
				hsColumnDel.removeNoCase(sfOld.FieldID);
			}
			else
			{
				hsColumnAdd.add(sf.FieldID);
				// A new column that findFieldInfo did not match still removes an old column of the
				// same ID, ignoring case, from the drop list.
				hsColumnDel.removeNoCase(sf.FieldID);
			}
		}
		//==========================
		if(hsColumnDel.size() > 0) {
			// Any dropped, added or changed column sets isFlagAll, which later forces the key and
			// index sections to be rebuilt as well.
			isFlagAll = true;
			sbColAll.append(CacheHash.ALLATORIxDEMO(""));
			nCount = hsColumnDel.size();
			for (Integer i = 0; i < nCount; i++)
			{
				String fldID = hsColumnDel.get(i);
				// Drops are formatted with the new table ID, because any table rename is placed
				// ahead of the column statements in sbScript.
				SqlDBTableField sf = dTblOld.getField(fldID);
				if (sf != null)
				{
					sbColAll.append(StringUtil.format(NetUtil.ALLATORIxDEMO(""), dTblNew.TableID, sf.FieldID));
				}
			}
		}
		//==========================
		if(hsColumnAdd.size() > 0) {
			isFlagAll = true;
			sbColAll.append(CacheHash.ALLATORIxDEMO(""));
			nCount = hsColumnAdd.size();
			for (Integer i = 0; i < nCount; i++)
			{
				String fldID = hsColumnAdd.get(i);
				SqlDBTableField sf = dTblNew.getField(fldID);
				if(sf != null)
				{
					// Each added column gets one of three clauses: auto-increment, not-null with a
					// default (only for types where needsDefaultValue is true), or plain. A
					// terminator and a column comment holding FieldName via SqlDB.toDBString
					// follow.
					String sqlDB = StringUtil.format(NetUtil.ALLATORIxDEMO(""), dTblNew.TableID);
					if(sf.IsAutoIncrement){ //Auto Inc. Field
						sqlDB += StringUtil.format(CacheHash.ALLATORIxDEMO(""), 
								sf.FieldID, fieldTypeDef(sf));
					}
					else {
						String typs = fieldTypeDef(sf);
						if(!sf.IsNullable && needsDefaultValue(sf) ){
							//DEFAULT VALUE
							String voal = formatValue(sf.DataType, sf.IsNullable, sf.DefaultValue);
							sqlDB += StringUtil.format(NetUtil.ALLATORIxDEMO(""), sf.FieldID, typs, voal);
						}	  
						else {
							sqlDB += StringUtil.format(CacheHash.ALLATORIxDEMO(""), 
									sf.FieldID, typs); 
						}
					}
					sqlDB += NetUtil.ALLATORIxDEMO("");
					//COMMENT FIELD INFORMATION
					sqlDB += StringUtil.format(CacheHash.ALLATORIxDEMO(""), 
							dTblNew.TableID, sf.FieldID, SqlDB.toDBString(sf.FieldName));
					sbColAll.append(sqlDB);
				}
			}
		}
		//==========================
		if(hsColumnChange.size() > 0) {
			isFlagAll = true;
			sbColAll.append(NetUtil.ALLATORIxDEMO(""));
			
			// Each changed pair can give up to three statements: a rename when the IDs differ, a
			// comment when FieldName differs, and a type change. A pair is skipped if either side
			// is no longer found.
			StringCollection newFNCol = hsColumnChange.keysToStrColl();
			nCount = newFNCol.size();
			for (Integer i = 0; i < nCount; i++)
			{
				String newFN = newFNCol.get(i);
				String oldFN = (String)hsColumnChange.get(newFN);
				
				SqlDBTableField sfNew = dTblNew.getField(newFN);
				SqlDBTableField sfOld = dTblOld.getField(oldFN);
				if(sfNew == null || sfOld == null) continue;
				String newdef = fieldTypeDef(sfNew);
				String olddef = fieldTypeDef(sfOld);
				//RENAME COLUMN
				if(!newFN.equals(oldFN)){
					String renC = StringUtil.format(CacheHash.ALLATORIxDEMO(""), 
							dTblNew.TableID, oldFN, newFN);
					sbColAll.append(renC);
				}
				//COMMENT COLUMN
				if(!sfNew.FieldName.equals(sfOld.FieldName)){
					String liStr = StringUtil.format(NetUtil.ALLATORIxDEMO(""), 
							dTblNew.TableID, sfNew.FieldID, SqlDB.toDBString(sfNew.FieldName));
					sbColAll.append(liStr);
				}					
				//FIELD-DEF DIFFERS BUT NORMALIZED TYPE IS THE SAME
				if(!newdef.equals(olddef) 	&& SqlDBCommon.normalizeSqlType(newdef).equals(
						SqlDBCommon.normalizeSqlType(olddef)) ){ 
					// Modify FIELD TYPE
					String strAlterSql = StringUtil.format(CacheHash.ALLATORIxDEMO(""), 
							dTblNew.TableID);
					// The same three-way clause choice as for added columns, here with the new
					// definition.
					if(sfNew.IsAutoIncrement){ //Auto Inc. Field
						strAlterSql += StringUtil.format(NetUtil.ALLATORIxDEMO(""), 
								sfNew.FieldID, newdef);
					}
					else {
						if(!sfNew.IsNullable && needsDefaultValue(sfNew) ){
							//DEFAULT VALUE
							String nullDef = formatValue(sfNew.DataType,
									sfNew.IsNullable, sfNew.DefaultValue);
							strAlterSql += StringUtil.format(CacheHash.ALLATORIxDEMO(""), 
									sfNew.FieldID, newdef, nullDef);
						}	  
						else {
							strAlterSql += StringUtil.format(NetUtil.ALLATORIxDEMO(""), 
									sfNew.FieldID, newdef); 
						}
					}
					strAlterSql += CacheHash.ALLATORIxDEMO("");
					sbColAll.append(strAlterSql);
				}
			}
		}
//END FOR COLUMNS *********************
		StringBuilder sbScript = new StringBuilder();
		//ALTER TABLENAME
		if (!dTblNew.TableID.equals(dTblOld.TableID)){
			// A changed table ID emits a rename from the old ID to the new one ahead of every
			// other statement.
			sbScript.append(NetUtil.ALLATORIxDEMO(""));
			sbScript.append(StringUtil.format(CacheHash.ALLATORIxDEMO(""), 
					dTblOld.TableID, dTblNew.TableID));
		}
		//PRIMARY KEY CHANGED
		if(isFlagAll || !dTblNew.PrimaryKey.equals(dTblOld.PrimaryKey)){
			// isFlagPK is set by any column change as well as by a change in the key text, so the
			// key is re-added whenever columns change.
			isFlagPK = true;
			sbScript.append(NetUtil.ALLATORIxDEMO(""));
			sbScript.append(StringUtil.format(CacheHash.ALLATORIxDEMO(""),	
					dTblNew.TableID, dTblOld.TableID));
		}
		//INDEXES CHANGED
		if(isFlagAll || dTblNew.compareIndexsAnyModify(dTblOld.getIndexs())) {
			// The drop loop walks the indexes of dTblOld, so drops use the old IndexUIDs. Indexes
			// without fields are skipped, as buildIndexScript also skips them.
			isFlagIDX = true;
			Vector<SqlDBTableIndex> idxNew = dTblOld.getIndexs();
			Integer idxnCc = idxNew.size();
			if(idxnCc > 0){
				sbScript.append(NetUtil.ALLATORIxDEMO(""));
				for (Integer j = 0; j < idxnCc; j++){
					SqlDBTableIndex si = idxNew.get(j);
					if(si.Fields.size() > 0){
						String pky = StringUtil.format(CacheHash.ALLATORIxDEMO(""), si.IndexUID);
						String df = StringUtil.format(NetUtil.ALLATORIxDEMO(""), 
								dTblNew.TableID, pky);
						sbScript.append(df);
					}	
				}
			}
		}
		//SUB: COLUMN CHANGES
		if(isFlagAll) {
			// Column statements sit after the key and index drops and before they are re-added.
			sbScript.append(sbColAll.toString());
		}
		//SUB: PRIMARY KEY
		if(isFlagPK && !dTblNew.PrimaryKey.isEmpty()){
			// The key is re-added only when the new table has one; the replaceAll rewrite matches
			// the one in buildCreateTableSQL.
			sbScript.append(CacheHash.ALLATORIxDEMO(""));
			
			String df = dTblNew.PrimaryKey.replaceAll(
					NetUtil.ALLATORIxDEMO(""), CacheHash.ALLATORIxDEMO(""));
			String pky = StringUtil.format(NetUtil.ALLATORIxDEMO(""), 
					dTblNew.TableID, df);
			sbScript.append(pky);
		}
		//SUB: INDEXES
		if(isFlagIDX){
			// Recreates every index of the new table that has fields; the section header is
			// appended even when indsql is empty.
			String indsql = buildIndexScript(dTblNew);
			sbScript.append(CacheHash.ALLATORIxDEMO(""));
			if(indsql.length()>0){
				sbScript.append(indsql);
			}
		}
		// The table header is prepended only when something was emitted, so an unchanged table
		// gives "".
		if(sbScript.length() > 0) {
			//FOR TABLE
			sb.append(StringUtil.format(NetUtil.ALLATORIxDEMO(""), 
					dTblNew.TableID, dTblNew.TableName));
			sb.append(sbScript.toString());
		}
		return sb.toString();
	}
	
	/**
	 * Flags a pair when the IDs differ, when the GUIDs differ for a column that is not
	 * auto-increment, or when the fieldTypeDef text differs. Nullability and FieldName are not
	 * compared, so a FieldName change alone does not put the pair in hsColumnChange.
	 */
	private boolean isFieldChanged(SqlDBTableField sf, SqlDBTableField sfOld)
	{
		boolean fdF = false;
		if (!sf.FieldID.equals(sfOld.FieldID))
			fdF = true;
		if(!fdF && !sf.IsAutoIncrement && !sf.FieldGUID.equals(sfOld.FieldGUID))
			fdF = true;
		if(!fdF){
			String vF = fieldTypeDef(sf);
			String oF = fieldTypeDef(sfOld);
			if (!vF.equals(oF))
				fdF = true;
		}
		return fdF;
	}
	
	/**
	 * Maps a java.sql.Types code to column type text. Length types put DataLength between a fixed
	 * prefix and suffix (VARCHAR with DataLength 50 puts "50" between them), NUMERIC and DECIMAL
	 * put Scale there, and any unlisted code yields EMPTY.
	 */
	private String fieldTypeDef(SqlDBTableField oField){
		String fdDef = EMPTY;
		switch(oField.DataType){
			case java.sql.Types.BIT:	//-7
				fdDef = NetUtil.ALLATORIxDEMO("");
				break;
			case java.sql.Types.TINYINT:	//-6
				fdDef = CacheHash.ALLATORIxDEMO("");
				break;
			case java.sql.Types.SMALLINT:	//5
				fdDef = CacheHash.ALLATORIxDEMO("");
				break;
			case java.sql.Types.NUMERIC:	//2
				fdDef = new StringBuilder(CacheHash.ALLATORIxDEMO("")).append(ConvertUtil.toString(oField.Scale))
						.append(NetUtil.ALLATORIxDEMO("")).toString();
				break;
			case java.sql.Types.DECIMAL:	//3
				fdDef = new StringBuilder(CacheHash.ALLATORIxDEMO("")).append(ConvertUtil.toString(oField.Scale))
						.append(NetUtil.ALLATORIxDEMO("")).toString();
				break;
			case java.sql.Types.BIGINT:		//-5		
				fdDef = NetUtil.ALLATORIxDEMO("");
				break;
			case java.sql.Types.BLOB:		//2004
				fdDef = NetUtil.ALLATORIxDEMO("");
				break;						
			case java.sql.Types.CHAR:		//1
				fdDef = new StringBuilder(NetUtil.ALLATORIxDEMO("")).append(oField.DataLength).append(CacheHash.ALLATORIxDEMO("")).toString();
				break;
			case java.sql.Types.INTEGER:	//4
				fdDef = NetUtil.ALLATORIxDEMO("");
				break;
			case java.sql.Types.REAL:		//7
				fdDef = CacheHash.ALLATORIxDEMO("");
				break;
			case java.sql.Types.FLOAT:		//6
				fdDef = NetUtil.ALLATORIxDEMO("");
				break;
			case java.sql.Types.DOUBLE:		//8
				fdDef = CacheHash.ALLATORIxDEMO("");
				break;
			case java.sql.Types.VARBINARY:	//-3
				fdDef = new StringBuilder(CacheHash.ALLATORIxDEMO("")).append(ConvertUtil.toString(oField.DataLength)).append(NetUtil.ALLATORIxDEMO("")).toString();
				break;						
			case java.sql.Types.BINARY:		//-2
				fdDef = new StringBuilder(CacheHash.ALLATORIxDEMO("")).append(ConvertUtil.toString(oField.DataLength)).append(NetUtil.ALLATORIxDEMO("")).toString();
				break;
			case java.sql.Types.LONGVARBINARY: //-4
				fdDef = CacheHash.ALLATORIxDEMO("");
				break;
			case java.sql.Types.VARCHAR:	//12
				fdDef = new StringBuilder(NetUtil.ALLATORIxDEMO("")).append(ConvertUtil.toString(oField.DataLength)).append(CacheHash.ALLATORIxDEMO("")).toString();
				break;
			case java.sql.Types.LONGVARCHAR: //-1
				fdDef = CacheHash.ALLATORIxDEMO("");
				break;
			case java.sql.Types.DATE:		//91
				fdDef = NetUtil.ALLATORIxDEMO("");
				break;
			case java.sql.Types.TIME:		//92
				fdDef = NetUtil.ALLATORIxDEMO("");
				break;
			case java.sql.Types.TIMESTAMP:	//93
				fdDef = CacheHash.ALLATORIxDEMO("");
				break;
			case java.sql.Types.CLOB:		//2005
				fdDef = CacheHash.ALLATORIxDEMO("");
				break;	
			case java.sql.Types.NCHAR:		//-15
				fdDef =  new StringBuilder(NetUtil.ALLATORIxDEMO("")).append(oField.DataLength).append(CacheHash.ALLATORIxDEMO("")).toString();
				break;	
			case java.sql.Types.NVARCHAR:		//-9
				fdDef =  new StringBuilder(NetUtil.ALLATORIxDEMO("")).append(ConvertUtil.toString(oField.DataLength)).append(CacheHash.ALLATORIxDEMO("")).toString();
				break;	
			case java.sql.Types.NCLOB:		//2011
				fdDef = CacheHash.ALLATORIxDEMO("");
				break;	
			case java.sql.Types.BOOLEAN:		//16
				fdDef =  CacheHash.ALLATORIxDEMO("");
				break;	
			case java.sql.Types.LONGNVARCHAR:		//-16
				fdDef =  NetUtil.ALLATORIxDEMO("");
				break;	
			case java.sql.Types.ROWID:		//-8
				fdDef = NetUtil.ALLATORIxDEMO("");
				break;
			case java.sql.Types.ARRAY:		//2003
				fdDef = NetUtil.ALLATORIxDEMO("");
				break;
			default:
				fdDef = EMPTY;
		}
		return fdDef;
	}
	
	//JDBC get schema tables
	@Override
	protected  StringCollection queryTableNames(Connection conn){
		// Collects names from getTables with a fixed schema pattern, name pattern and a single
		// table type. Any failure returns the names read so far, possibly none, never null.
		StringCollection sList = new StringCollection();

		try{
	    	if(conn != null)
	    	{
		        DatabaseMetaData dbmd = conn.getMetaData();		        
				ResultSet tableRet = dbmd.getTables(null, NetUtil.ALLATORIxDEMO(""), CacheHash.ALLATORIxDEMO(""),
						new String[] { NetUtil.ALLATORIxDEMO("") });
				while (tableRet.next()) {
				    String tName = tableRet.getString(CacheHash.ALLATORIxDEMO(""));
			        sList.add(tName);
				}
		   	 	tableRet.close();
		   	 	return sList;
			}
		}catch(Exception e){
			// ignore
		}
		return sList;
	}

	@Override
	protected  String buildCreateTableSQL(SqlDBTable dTbl) {
		// Output order is a header with table ID and name, a second statement with the table ID,
		// the create statement with column definitions and key clause, the index statements plus a
		// terminator, then one comment statement per column.
		StringBuilder sb, line, fieldDef, indexDef, commentDef;
		sb = new StringBuilder();
		fieldDef = new StringBuilder();
		line = new StringBuilder();
		indexDef = new StringBuilder();
		commentDef = new StringBuilder();

		sb.append(String.format(CacheHash.ALLATORIxDEMO(""),
				dTbl.TableID, dTbl.TableName));
		sb.append(String.format(NetUtil.ALLATORIxDEMO(""), dTbl.TableID));
		Integer nLen = dTbl.getFields().size();
		for (Integer i = 0; i < nLen; i++) {
			SqlDBTableField dField = dTbl.getFields().get(i);
			// A separator goes before every column definition except the first.
			if (fieldDef.length() > 0)
				fieldDef.append(CacheHash.ALLATORIxDEMO(""));
			String strFieldDef = EMPTY;
			// Same three-way clause choice as in buildSyncTableSQL: auto-increment, not-null with
			// a default where needsDefaultValue allows it, or plain.
			if(dField.IsAutoIncrement) {
				strFieldDef = StringUtil.format(NetUtil.ALLATORIxDEMO(""), dField.FieldID,
						fieldTypeDef(dField));
			}
			else {
				strFieldDef = fieldTypeDef(dField);
				if (!dField.IsNullable && needsDefaultValue(dField)) {
					strFieldDef = StringUtil.format(CacheHash.ALLATORIxDEMO(""), 
							dField.FieldID, strFieldDef, 
							formatValue(dField.DataType, dField.IsNullable, dField.DefaultValue));
				}
				else {
					strFieldDef = StringUtil.format(NetUtil.ALLATORIxDEMO(""),
							dField.FieldID, strFieldDef);
				}
			}
			fieldDef.append(strFieldDef);
			
			String csStr = StringUtil.format(CacheHash.ALLATORIxDEMO(""), 
					dTbl.TableID, dField.FieldID, SqlDB.toDBString(dField.FieldName));
			commentDef.append(csStr);
		}
		// With an empty PrimaryKey, line stays empty and the create statement gets an empty key
		// part.
		if(!dTbl.PrimaryKey.isEmpty()) {
			String pky = dTbl.PrimaryKey.replaceAll(NetUtil.ALLATORIxDEMO(""), CacheHash.ALLATORIxDEMO(""));
			String df = StringUtil.format(NetUtil.ALLATORIxDEMO(""), pky);
			line.append(df);
		}
		indexDef.append(buildIndexScript(dTbl));

		sb.append(String.format(CacheHash.ALLATORIxDEMO(""),
				dTbl.TableID, fieldDef.toString(), line.toString()));
		if(indexDef.length()>0)
			sb.append(new StringBuilder(String.valueOf(indexDef.toString())).append(NetUtil.ALLATORIxDEMO("")).toString());
		if(commentDef.length()>0)
			sb.append(new StringBuilder(String.valueOf(commentDef.toString())).toString());
		return sb.toString();
	}
		
	@Override
	protected  boolean isFieldMapSupported()
	{
		return true;
	}

	/**
	 * For BOOLEAN and BIT, either of two fixed literals is wrapped as given; any other text goes
	 * through ConvertUtil.toBoolean to one of two literals, then is wrapped. A null value becomes
	 * a fixed literal only when the column is not nullable and otherwise stays null. Other types
	 * are left to SqlDBCommon.formatDefaultValue.
	 */
	@Override
	protected  String formatValue(int iDataType, boolean isNullable, String strVal) 
	{
		switch (iDataType) {
		case java.sql.Types.BOOLEAN:
		case java.sql.Types.BIT: {
			if (strVal != null) {
				if (strVal.equals(CacheHash.ALLATORIxDEMO("")) 
						|| strVal.equals(NetUtil.ALLATORIxDEMO("")))
					strVal = new StringBuilder(CacheHash.ALLATORIxDEMO("")).append(
							strVal).append(NetUtil.ALLATORIxDEMO("")).toString();
				else
					strVal = new StringBuilder(CacheHash.ALLATORIxDEMO("")).append(
							ConvertUtil.toBoolean(strVal) ? NetUtil.ALLATORIxDEMO("")
									: CacheHash.ALLATORIxDEMO("")).append(NetUtil.ALLATORIxDEMO(""))
							.toString();
			} else if (!isNullable)
				strVal = NetUtil.ALLATORIxDEMO("");
		}
			break;
		default:
			strVal = SqlDBCommon.formatDefaultValue(iDataType, isNullable, strVal);
		}
		return strVal;
	}

	//////////////////////////////////////////////////////
	// 根据连接信息打开数据库连接。
	// @param dsn
	// @return
	static Connection openConnection(DB_DSN dsn) {
		// 生成连接字符串，并初始化连接
		String connStr = String.format(CacheHash.ALLATORIxDEMO(""), dsn.DataSource, dsn.InitialCatalog);
		return SqlDBCommon.connect(EMPTY, connStr, dsn.User, dsn.PassWord);
	}
	
	/**
	 * 生成分页SQL
	 */
	@Override
	protected  String buildSelectPageSQLDialect(String strTblName,
			long iStartIndex, final long iRowCount, String strFields,
			String strWhere, String strOrderBy, final String strPrimaryKey,
			boolean bLargeOptimize) {
		// A blank field list is replaced by a fixed default. WHERE and ORDER BY parts are appended
		// only when non-blank, and strPrimaryKey and bLargeOptimize are not read.
		String strSql = EMPTY;
		if (strFields == null || strFields.trim().length() <= 0)
			strFields = CacheHash.ALLATORIxDEMO("");
		strSql = iStartIndex < 0 || iRowCount <= 0 //
				? String.format(NetUtil.ALLATORIxDEMO(""), strFields,
						toDBName(strTblName)) //
				: String.format(NetUtil.ALLATORIxDEMO(""), strFields,
						toDBName(strTblName));
		if (strWhere != null && strWhere.trim().length() > 0)
			strSql += new StringBuilder(CacheHash.ALLATORIxDEMO("")).append(strWhere).toString();
        if(strOrderBy != null && strOrderBy.trim().length() > 0)
        	strSql += new StringBuilder(NetUtil.ALLATORIxDEMO("")).append(strOrderBy).toString();
        // paging only for a valid range
        if (iStartIndex >= 0 && iRowCount > 0)
        	strSql += new StringBuilder(CacheHash.ALLATORIxDEMO("")).append(ConvertUtil.toString(iStartIndex)).append(NetUtil.ALLATORIxDEMO("")).append(ConvertUtil.toString(iRowCount)).append(CacheHash.ALLATORIxDEMO("")).toString();
		return strSql;
	}

	private boolean needsDefaultValue(SqlDBTableField oField)
	{
		// False only for the five long-text and LOB types below; the DDL builders add a default
		// clause only for not-null columns where this is true.
		boolean flg = true;
		switch (oField.DataType) {
			case java.sql.Types.LONGNVARCHAR:	//-16
			case java.sql.Types.LONGVARCHAR: //-1
			case java.sql.Types.LONGVARBINARY: //-4
			case java.sql.Types.CLOB:		//2005
			case java.sql.Types.BLOB:		//2004
				flg = false;
		}
		return flg;
	}

	@Override
	protected  boolean isLargeTextSupported() {
		return true;
	}
	
	@Override
	protected  SqlDB withDSN(DB_DSN dsn) {
		// Returns null rather than throwing when the constructor fails.
		SqlDB obj = null;
		try {
			obj = new  JdbcSqlDB3(dsn);
		} catch (Exception e) {
			// returns null
		}
		return obj;
	}
	
	@Override
	protected Connection connect(DB_DSN dsn) {
		return openConnection(dsn);
	}
	
	// names are used unquoted
	@Override
	protected  String quoteName(final String strName)
	{
		// The name comes back unchanged, with no quoting added.
		return strName;
	}

	public JdbcSqlDB3(String strConnectionString) {
		// Each constructor only hands its arguments to the matching SqlDB constructor.
		super(strConnectionString);	
	}

	public JdbcSqlDB3(DB_DSN dsn) {
		super(dsn);	
	}

	public JdbcSqlDB3(String strDBSign, String strServerName, String strDBName,
			String strUser, String strPassWord) {
		super(strDBSign, strServerName, strDBName, strUser,strPassWord);
	}

	private String buildIndexScript(SqlDBTable dTbl) {
		StringBuilder sb;
		sb = new StringBuilder();
		// For each index with at least one field, field IDs are joined, each followed by a fixed
		// suffix, with a separator between them; fields A and B give A, suffix, separator, B,
		// suffix. The list then goes into a unique or a plain create pattern with IndexUID and
		// table ID, and the result is "" when no index has fields.
		Vector<SqlDBTableIndex> indexs = dTbl.getIndexs();
		for (Integer i = 0; i < indexs.size(); i++) {
			SqlDBTableIndex index = indexs.get(i);
			Vector<SqlDBTableIndexField> indexFields = index.Fields;
			if (indexFields.size() > 0) {
				String strFields = EMPTY;
				for (Integer j = 0; j < indexFields.size(); j++) {
					SqlDBTableIndexField indexField = indexFields.get(j);
					strFields += (strFields.length() > 0 ? NetUtil.ALLATORIxDEMO(""): EMPTY)
							+ indexField.FieldID + CacheHash.ALLATORIxDEMO("") + EMPTY;
				}
				String strIdx = EMPTY;
				if(index.IsUnique){ //FOR UNIQUE INDEX
					strIdx = String.format(NetUtil.ALLATORIxDEMO(""),
						index.IndexUID, dTbl.TableID, strFields);
				}
				else {
					strIdx = String.format(CacheHash.ALLATORIxDEMO(""),
						index.IndexUID, dTbl.TableID, strFields);
				}
				sb.append(strIdx);
			}
		}
		return sb.toString();
	}

	@Override
	protected  int runUpdate(Statement stmt, String strSQL)
			throws SQLException {
		// Statements run through execute leave this at 0, so callers get no affected-row count for
		// them.
		int retInt = 0;
		// matching statements run via execute(), others via executeUpdate()
		if (strSQL.toLowerCase().indexOf(CacheHash.ALLATORIxDEMO("")) >= 0) {
			stmt.execute(strSQL);
		} else {
			retInt = stmt.executeUpdate(strSQL);
		}
		return retInt;
	}
}
