/*
 * Reads a table's columns, primary key and indexes over JDBC into a SqlDBTable, and turns
 * SqlDBTable definitions back into SQL text for creating a table, for bringing an old definition
 * up to a new one, and for paged selects. fetchTable is the reading path. buildCreateTableSQL and
 * buildSyncTableSQL are the writing paths. They share dataTypeSql for column type text,
 * canHaveDefault and formatValue for default clauses, and buildIndexSql for index statements.
 * Connections come from openConnection, which builds a URL from the DSN.
 */
package xos.sql.db;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Types;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import xos.ConvertUtil;
import xos.StringUtil;
import xos.db.DB_DSN;
import xos.json.JsonArray;
import xos.json.JsonValue;
import xos.lang.StringCollection;
import xos.lang.XHashtable;
import xos.lang.XListHash;
import xos.net.service.ServiceThreadBase;
import xos.sql.NonQueryBatchService;

/**
 * Every SQL fragment here is produced by formatting stored templates with table, column and index
 * names.
 */
class SqlServerDB extends SqlDB {

	/**
	 * Returns null when conn is null or the column read fails. Otherwise it returns a table whose
	 * fields come from the result-set metadata of a query on the table, with primary key and
	 * indexes added on a best-effort basis. TableID and TableName are both set to the requested
	 * name.
	 */
	@Override
	protected SqlDBTable fetchTable(String strTableName,Connection conn) {		
		 SqlDBTable dTbl = null;
		 if(conn != null) {
		  Statement stmt = null;
		  SqlDBTable table;
		  try {
		   table = new SqlDBTable();
		   String strTableDesc = "";
		   // localHash maps column name to its trimmed remark; null or empty remarks are not
		   // stored, so those columns keep their label.
		   XHashtable localHash = new XHashtable();
		   /* read the column descriptions first */
		   String strSql = String.format(ServiceThreadBase.ALLATORIxDEMO(""),toDBName(strTableName));
		   Statement stmtDesc = conn.createStatement();
		   ResultSet rs = stmtDesc.executeQuery(strSql);
		   while(rs.next()) {			 
			// The table description comes from the first row with a non-empty value; later rows do
			// not overwrite it.
			if(StringUtil.isEmpty(strTableDesc)) strTableDesc = rs.getString(NonQueryBatchService.ALLATORIxDEMO(""));
			String strColName = rs.getString(ServiceThreadBase.ALLATORIxDEMO(""));
			String strRemark = rs.getString(NonQueryBatchService.ALLATORIxDEMO(""));
			if(strRemark != null && strRemark.length() > 0) localHash.put(strColName,strRemark.trim());
		   }
		   rs.close();
		   stmtDesc.close();
		   strSql = String.format(ServiceThreadBase.ALLATORIxDEMO(""),toDBName(strTableName));
		   stmt = conn.createStatement();
		   rs = stmt.executeQuery(strSql);	
		   table.TableID = strTableName;
		   table.TableName = strTableName;
		   ResultSetMetaData md = rs.getMetaData();
		   // ResultSetMetaData columns are 1-based, hence i+1 below.
		   Integer iCnt = md.getColumnCount();		
		   for(Integer i=0;i < iCnt;i++) {
			SqlDBTableField DBField = new SqlDBTableField();
			DBField.FieldGUID = "";
			DBField.FieldID = md.getColumnName(i+1);
			DBField.FieldName = md.getColumnLabel(i+1);
			DBField.DataType = md.getColumnType(i+1);
			DBField.DataLength = md.getPrecision(i+1);
			DBField.Scale = md.getScale(i+1);
			// Only columns reported as definitely not nullable count as non-nullable;
			// columnNullableUnknown counts as nullable.
			DBField.IsNullable = md.isNullable(i+1) != ResultSetMetaData.columnNoNulls;
			DBField.IsSearchable = md.isSearchable(i+1);
			DBField.IsAutoIncrement = md.isAutoIncrement(i+1);
			DBField.IsReadOnly = false;
			DBField.Desc = "";
			// The remark replaces the label when one was stored, e.g. column code with remark
			// Order code gets FieldName Order code.
			DBField.FieldName = localHash.getValue(DBField.FieldID,DBField.FieldName).toString();
			table.addField(DBField);
		   }
		   rs.close();
		  }
		  catch(Exception e) {
		   e.printStackTrace();
		   if(stmt != null) {
		    try {
		     stmt.close();
		    }
		    catch(Exception e1){}
		   }
		   // dTbl is still null here, so a failed column read yields null rather than a partial
		   // table.
		   return dTbl;
		  }
		  /* primary key and indexes are optional, failures keep the table read so far */
		  try {
		   DatabaseMetaData dm = conn.getMetaData();
		   if(dm != null) {		    	
		    // The table name is upper-cased for the key lookup, and the key column names are
		    // joined into PrimaryKey by ConvertUtil.toString.
		    ResultSet rs = dm.getPrimaryKeys(null,null,strTableName.toUpperCase());
		    StringCollection sc = new StringCollection();
		    while(rs.next()) {
		     String cn = rs.getString(NonQueryBatchService.ALLATORIxDEMO(""));
		     sc.add(cn);
		    }
		    rs.close();
		    table.PrimaryKey = ConvertUtil.toString(sc);
		   }
		   if(dm != null) {
		    XListHash oLstHash = new XListHash();
		    String strSql = String.format(ServiceThreadBase.ALLATORIxDEMO(""),toDBName(strTableName.toUpperCase()));
		    // stmt is reused from the column query. Its result is turned into JSON before stmt
		    // runs the per-index field queries, because re-executing a Statement closes its open
		    // ResultSet.
		    ResultSet rs = stmt.executeQuery(strSql);	
		    JsonValue jv = SqlHelper.resultSetToJson(rs,0L,0L,null);
		    if(jv.isArray()) {
		     JsonArray ja = jv.getValToArray();
		     for(Integer i=0;i < ja.size();i++) {
		      JsonValue jt = ja.get(i);
		      String strIndexName = jt.getAttrValue(NonQueryBatchService.ALLATORIxDEMO(""),"").getValToString();
		      // Only rows whose index name, lower-cased, starts with the checked prefix become
		      // indexes.
		      if(strIndexName.toLowerCase().startsWith(ServiceThreadBase.ALLATORIxDEMO(""))) {
		       // oLstHash keeps one SqlDBTableIndex per name, and the uniqueness flag comes from
		       // the first row seen for that name.
		       SqlDBTableIndex dIndx = (SqlDBTableIndex)oLstHash.get(strIndexName);
		       if(dIndx == null) {
		        String strIndexDesc = jt.getAttrValue(NonQueryBatchService.ALLATORIxDEMO(""),"").getValToString();
		        boolean bIsUnique = strIndexDesc.equalsIgnoreCase(ServiceThreadBase.ALLATORIxDEMO("")) || strIndexDesc.equalsIgnoreCase(NonQueryBatchService.ALLATORIxDEMO(""));
		        dIndx = new SqlDBTableIndex();
		        dIndx.IndexName = strIndexName;
		        dIndx.IsUnique = bIsUnique;
		        oLstHash.put(strIndexName,dIndx);
		       }	       
		       // The field query is formatted with the index name alone and fills dIndx.Fields in
		       // the order rows come back. SortDirection is one of two fixed strings, chosen by
		       // comparing a column of that row.
		       String strIndexFieldsSql = String.format(ServiceThreadBase.ALLATORIxDEMO(""),strIndexName);
		       ResultSet rsFields = stmt.executeQuery(strIndexFieldsSql);
		       while(rsFields.next()) {
		        SqlDBTableIndexField q = new SqlDBTableIndexField();
		        q.FieldID = rsFields.getString(NonQueryBatchService.ALLATORIxDEMO(""));
		        q.SortDirection = ((rsFields.getString(ServiceThreadBase.ALLATORIxDEMO("")).equals(NonQueryBatchService.ALLATORIxDEMO("")))) ? ("") : ("");
		        dIndx.Fields.add(q);
		       }
		       rsFields.close();		       
		      }		     
		     }
		    }
		   	// Each collected index gets an IndexUID: names with the prefix are cut by
		   	// StringUtil.substr at 5, and other names are kept whole. buildIndexSql and
		   	// buildSyncTableSQL name indexes by IndexUID.
		   	Iterator<Map.Entry<Object,Object>> oRet = oLstHash.entrySet().iterator();
		   	while(oRet.hasNext()) {		    			   	
		    	Map.Entry<Object,Object> q = oRet.next();
		    	SqlDBTableIndex p = (SqlDBTableIndex)q.getValue();
		    	if(p.IndexName.toLowerCase().startsWith(ServiceThreadBase.ALLATORIxDEMO(""))) {
		         p.IndexUID = StringUtil.substr(p.IndexName,5);
		    	}
		    	else{
		         p.IndexUID = p.IndexName;
		        }
		    	table.getIndexs().add(p);
			}
		    rs.close();
		   }
		  }
		  catch(Exception e1) {
		  }
		  // Reached even when the key or index read failed, so the fields read earlier are kept.
		  dTbl = table;
		  try {
		   stmt.close();
		  }
		  catch(Exception e) {
		   e.printStackTrace();
		   if(stmt != null) {
		    try {
		     stmt.close();
		    }
		    catch(Exception e1){}
		   }
		  }
		}
	    return dTbl;
	}
	
	 /**
	  * Maps a field's JDBC type code to its column type text. Sized character and binary types
	  * embed DataLength between two fragments, NUMERIC and DECIMAL embed Scale, and any unlisted
	  * type yields an empty string. isFieldChanged and buildSyncTableSQL compare these strings, so
	  * VARCHAR 50 versus VARCHAR 100 counts as a difference.
	  */
	 private String dataTypeSql(SqlDBTableField oField) {
	  String ret = "";
	  switch(oField.DataType) {
	      case Types.LONGNVARCHAR:
	      	ret = ServiceThreadBase.ALLATORIxDEMO("");
	      	break;
	      case Types.NCHAR:
	      	ret = ServiceThreadBase.ALLATORIxDEMO("") + oField.DataLength + NonQueryBatchService.ALLATORIxDEMO("");
	      	break;
	      case Types.NVARCHAR:
	      	ret = ServiceThreadBase.ALLATORIxDEMO("") + ConvertUtil.toString(oField.DataLength) + NonQueryBatchService.ALLATORIxDEMO("");
	      	break;
	      case Types.ROWID:
	    	ret = ServiceThreadBase.ALLATORIxDEMO("");
	    	break;
	      case Types.BIT:
	      	ret = NonQueryBatchService.ALLATORIxDEMO("");
	      	break;
	      case Types.TINYINT:
	      	ret = NonQueryBatchService.ALLATORIxDEMO("");
	      	break;
	      case Types.BIGINT:
	      	ret = ServiceThreadBase.ALLATORIxDEMO("");
	      	break;
	      case Types.LONGVARBINARY:
	      	ret = ServiceThreadBase.ALLATORIxDEMO("");
	      	break;
	      case Types.VARBINARY:
	    	ret = ServiceThreadBase.ALLATORIxDEMO("") + ConvertUtil.toString(oField.DataLength) + NonQueryBatchService.ALLATORIxDEMO("");
	      	break;
	      case Types.BINARY:
	      	ret = NonQueryBatchService.ALLATORIxDEMO("");
	      	break;
	      case Types.LONGVARCHAR:
	      	ret = NonQueryBatchService.ALLATORIxDEMO("");
	      	break;
	      case Types.CHAR:
	      	ret = ServiceThreadBase.ALLATORIxDEMO("") + oField.DataLength + NonQueryBatchService.ALLATORIxDEMO("");
	      	break;
	      case Types.NUMERIC:
	      	// Only Scale enters the text here, so two NUMERIC fields differing only in DataLength
	      	// produce the same string.
	      	ret = NonQueryBatchService.ALLATORIxDEMO("") + ConvertUtil.toString(oField.Scale) + ServiceThreadBase.ALLATORIxDEMO("");
	      	break;
	      case Types.DECIMAL:
	      	ret = NonQueryBatchService.ALLATORIxDEMO("") + ConvertUtil.toString(oField.Scale) + ServiceThreadBase.ALLATORIxDEMO("");
	      	break;
	      case Types.INTEGER:
	      	ret = ServiceThreadBase.ALLATORIxDEMO("");
	      	break; 
	      case Types.SMALLINT:
	      	ret = NonQueryBatchService.ALLATORIxDEMO("");
	      	break;
	      case Types.FLOAT:
	      	ret = ServiceThreadBase.ALLATORIxDEMO("");
	      	break;
	      case Types.REAL:
	      	ret = NonQueryBatchService.ALLATORIxDEMO("");
	      	break;
	      case Types.DOUBLE:
	      	ret = NonQueryBatchService.ALLATORIxDEMO("");
	      	break;
	      case Types.VARCHAR:
	      	ret = ServiceThreadBase.ALLATORIxDEMO("") + ConvertUtil.toString(oField.DataLength) + NonQueryBatchService.ALLATORIxDEMO("");
	      	break;
	      case Types.BOOLEAN:
	      	ret = ServiceThreadBase.ALLATORIxDEMO("");
	      	break;
	      case Types.DATE:
	      	ret = ServiceThreadBase.ALLATORIxDEMO("");
	      	break;
	      case Types.TIME:
	      	ret = ServiceThreadBase.ALLATORIxDEMO("");
	      	break;
	      case Types.TIMESTAMP:
	      	ret = NonQueryBatchService.ALLATORIxDEMO("");
	      	break;
	      case Types.ARRAY:
	      	ret = ServiceThreadBase.ALLATORIxDEMO("");
	      	break;
	      case Types.BLOB:
	      	ret = NonQueryBatchService.ALLATORIxDEMO("");
	      	break;
	      case Types.CLOB:
	      	ret = ServiceThreadBase.ALLATORIxDEMO("");
	      	break;
	      case Types.SQLXML:
	         ret = NonQueryBatchService.ALLATORIxDEMO("");
	         break;
	      case Types.NCLOB:
	      	ret = NonQueryBatchService.ALLATORIxDEMO("");
	      	break;
	      default:
	      	break;
	   }
	   return ret;
	}
	
	/**
	 * Returns the statements that turn dTblOld into dTblNew, or an empty string when either table
	 * is null or nothing differs. The output has a header from the new TableID and TableName, then
	 * a rename if TableID changed, then key and index statements that precede column work, then
	 * the column changes, and finally the new primary key and rebuilt indexes.
	 */
	@Override
	protected String buildSyncTableSQL(SqlDBTable dTblNew,SqlDBTable dTblOld) {
	 StringBuilder sb = new StringBuilder();
	 if(dTblNew != null && dTblOld != null) {
	  StringCollection delCols = new StringCollection();
	  StringCollection addCols = new StringCollection();
	  XHashtable alterCols = new XHashtable();
	  StringBuilder sb1 = new StringBuilder();
	  boolean bChanged = false;
	  boolean bMustPrKeySql = false;
	  boolean bMustIndexSql = false;
	  SqlDBTableField fOld = null,fNew = null;
	  Vector<SqlDBTableField> aOldCols = dTblOld.getFields();
	  Vector<SqlDBTableField> aNewCols = dTblNew.getFields();
	  // delCols starts with every old column ID; each old column matched by a new one is removed
	  // below, so what remains are old columns with no counterpart.
	  Integer iOldCnt = aOldCols.size();
	  for(Integer i=0;i < iOldCnt;i++) {
	   fOld = aOldCols.get(i);
	   delCols.add(fOld.FieldID);
	  }
	  Integer iNewCnt = aNewCols.size();
	  for(Integer i=0;i < iNewCnt;i++) {
	   fNew = aNewCols.get(i);
	   // findFieldInfo gets both GUID and ID. When it returns a column with another ID, the pair
	   // goes into alterCols and a rename is emitted later.
	   fOld = dTblOld.findFieldInfo(fNew.FieldGUID,fNew.FieldID);
	   if(fOld != null) {
	    /* recognized old column, it will not be dropped */
	    if(isFieldChanged(fNew,fOld)) {
	     // alterCols maps new ID to old ID; the alter step looks each side up in its own table.
	     alterCols.put(fNew.FieldID,fOld.FieldID);
	    }
	    delCols.removeNoCase(fOld.FieldID);
	   }	  
	   else {
	    addCols.add(fNew.FieldID);
	    // Also removes any old column whose ID equals the new one ignoring case, so it is not
	    // dropped while a column of that name is added.
	    delCols.removeNoCase(fNew.FieldID);
	   }
	  }
	  /* drop columns */
	  if(delCols.size() > 0) {
	   bChanged = true;
	   sb1.append(NonQueryBatchService.ALLATORIxDEMO(""));
	   Integer iCnt = delCols.size();
	   for(Integer i=0;i < iCnt;i++) {
	    String str = delCols.get(i);
	    // An ID that no longer resolves in the old table emits nothing.
	    fOld = dTblOld.getField(str);
	    if(fOld != null) {
	     sb1.append(StringUtil.format(ServiceThreadBase.ALLATORIxDEMO(""),dTblNew.TableID,fOld.FieldID));
	    } 
	   }	  
	  }
	  /* add columns */
	  if(addCols.size() > 0) {
	   bChanged = true;
	   sb1.append(NonQueryBatchService.ALLATORIxDEMO(""));
	   Integer iCnt = addCols.size();
	   for(Integer i=0;i < iCnt;i++) {
	    String str = addCols.get(i);
	    fNew = dTblNew.getField(str);
	    if(fNew != null) {
	     String strHead = StringUtil.format(ServiceThreadBase.ALLATORIxDEMO(""),dTblNew.TableID);
	     String strSql;
	     // Auto-increment columns use their own template with no default. Non-nullable columns
	     // whose type canHaveDefault get a default from formatValue, and the rest use the plain
	     // template.
	     if(fNew.IsAutoIncrement) {
	      strSql = strHead + StringUtil.format(NonQueryBatchService.ALLATORIxDEMO(""),fNew.FieldID,dataTypeSql(fNew));
	     } 
	     else{
	      String strBaseType = dataTypeSql(fNew);
	      if(!fNew.IsNullable && canHaveDefault(fNew)) {
	       strSql = strHead + StringUtil.format(ServiceThreadBase.ALLATORIxDEMO(""),fNew.FieldID,strBaseType,formatValue(fNew.DataType,fNew.IsNullable,fNew.DefaultValue));
	      }
	      else{
	       strSql = strHead + StringUtil.format(NonQueryBatchService.ALLATORIxDEMO(""),fNew.FieldID,strBaseType);
	      }
	     }
	     strSql += ServiceThreadBase.ALLATORIxDEMO("");
	     sb1.append(strSql);
	     // Each added column is followed by a description statement whose text is FieldName passed
	     // through SqlDB.toDBString.
	     sb1.append(StringUtil.format(NonQueryBatchService.ALLATORIxDEMO(""),dTblNew.TableID,fNew.FieldID,SqlDB.toDBString(fNew.FieldName)));
	    }
	   }
	  }
	  /* alter columns */
	  if(alterCols.size() > 0) {
	   bChanged = true;
	   sb1.append(ServiceThreadBase.ALLATORIxDEMO(""));
	   StringCollection oK = alterCols.keysToStrColl();
	   Integer iCnt = oK.size();
	   for(Integer i=0;i < iCnt;i++) {
	    String strKey = oK.get(i);
	    String strVal = (String)alterCols.get(strKey);
	    fNew = dTblNew.getField(strKey);
	    fOld = dTblOld.getField(strVal);
	    if(fNew != null && fOld != null) {
	     String strNewType = dataTypeSql(fNew);
	     String strOldType = dataTypeSql(fOld);
	     /* rename column */
	     if(!strKey.equals(strVal)) {
	      sb1.append(StringUtil.format(NonQueryBatchService.ALLATORIxDEMO(""),dTblNew.TableID,strVal,strKey));
	     }
	     /* column description */
	     if(!fNew.FieldName.equals(fOld.FieldName)) {
	      sb1.append(StringUtil.format(ServiceThreadBase.ALLATORIxDEMO(""),dTblNew.TableID,fNew.FieldID,SqlDB.toDBString(fNew.FieldName)));
	     }
	     /* column type, only between compatible base types */
	     if(!strNewType.equals(strOldType) && SqlHelper.baseTypeName(strNewType).equals(SqlHelper.baseTypeName(strOldType))) {
	      String strSql = StringUtil.format(NonQueryBatchService.ALLATORIxDEMO(""),dTblNew.TableID);
	      // The three column-definition forms mirror those used when adding columns.
	      if(fNew.IsAutoIncrement) {
	       strSql += StringUtil.format(ServiceThreadBase.ALLATORIxDEMO(""),fNew.FieldID,strNewType);
	      } 
	      else if(!fNew.IsNullable && canHaveDefault(fNew)) {
	       strSql += StringUtil.format(NonQueryBatchService.ALLATORIxDEMO(""),fNew.FieldID,strNewType,formatValue(fNew.DataType,fNew.IsNullable,fNew.DefaultValue));
	      }
	      else{
	       strSql += StringUtil.format(ServiceThreadBase.ALLATORIxDEMO(""),fNew.FieldID,strNewType);
	      }
	      strSql += NonQueryBatchService.ALLATORIxDEMO("");
	      sb1.append(strSql);
	     }
	    }
	   }
	  }
	  // sb0 collects the body, and sb1 is spliced in only when bChanged, after any index drops.
	  StringBuilder sb0 = new StringBuilder();
	  if(!dTblNew.TableID.equals(dTblOld.TableID)) {
		 sb0.append(ServiceThreadBase.ALLATORIxDEMO(""));
		 sb0.append(StringUtil.format(NonQueryBatchService.ALLATORIxDEMO(""),dTblOld.TableID,dTblNew.TableID));
	  }
	  // Any column change also forces the key statements, so the key is emitted again after the
	  // column work. PrimaryKey must be non-null on both tables here.
	  if(bChanged || !dTblNew.PrimaryKey.equals(dTblOld.PrimaryKey)) {	   
	   bMustPrKeySql = true;
	   sb0.append(ServiceThreadBase.ALLATORIxDEMO(""));
	   sb0.append(StringUtil.format(NonQueryBatchService.ALLATORIxDEMO(""),dTblNew.TableID));
	  }
	  if(bChanged || dTblNew.compareIndexsAnyModify(dTblOld.getIndexs())) {
	   bMustIndexSql = true;
	   /* drop the existing indexes before rebuilding them */
	   Vector<SqlDBTableIndex> aryIndexs = dTblOld.getIndexs();
	   Integer iCount = aryIndexs.size();
	   if(iCount > 0) {
	    sb0.append(ServiceThreadBase.ALLATORIxDEMO(""));
	    for(Integer i=0;i < iCount;i++) {
	     SqlDBTableIndex dIndx = aryIndexs.get(i);
	     // Indexes without fields are skipped, matching buildIndexSql, which creates none for
	     // them.
	     if(dIndx.Fields.size() > 0) {
	  	  String str = StringUtil.format(NonQueryBatchService.ALLATORIxDEMO(""),dIndx.IndexUID);
	  	  sb0.append(StringUtil.format(ServiceThreadBase.ALLATORIxDEMO(""),dTblNew.TableID,str));
		 }
	    }
	   } 
	  }	
	  if(bChanged) {
	   sb0.append(sb1.toString());
	  }	  
	  // The key is re-added only when the new table has one. str6 is PrimaryKey after the same
	  // regex replaceAll that buildCreateTableSQL applies.
	  if(bMustPrKeySql && !dTblNew.PrimaryKey.isEmpty()) {	   
	   sb0.append(NonQueryBatchService.ALLATORIxDEMO(""));
	   String str6 = dTblNew.PrimaryKey.replaceAll(ServiceThreadBase.ALLATORIxDEMO(""),NonQueryBatchService.ALLATORIxDEMO(""));
	   sb0.append(StringUtil.format(ServiceThreadBase.ALLATORIxDEMO(""),dTblNew.TableID));
	   // The constraint template takes TableID, TableGUID and the rewritten key list.
	   String strPK = StringUtil.format(NonQueryBatchService.ALLATORIxDEMO(""),dTblNew.TableID,dTblNew.TableGUID,str6);
	   sb0.append(strPK);
	  }
	  if(bMustIndexSql) {
	   String strIndexSql = buildIndexSql(dTblNew);
	   // This fragment is appended even when buildIndexSql returns nothing.
	   sb0.append(ServiceThreadBase.ALLATORIxDEMO(""));
	   if(strIndexSql.length() > 0) {
	    sb0.append(strIndexSql);
	   }
	  }	
	  if(sb0.length() > 0) {
	   // The header is written only when there is a body, so an unchanged table yields an empty
	   // string.
	   sb.append(StringUtil.format(NonQueryBatchService.ALLATORIxDEMO(""),dTblNew.TableID,dTblNew.TableName));
	   sb.append(sb0.toString());
	  }   
	 }
	 return sb.toString();
	}
	
	/**
	 * Reports a change when IDs differ, when GUIDs differ on a field that is not auto-increment,
	 * or when the dataTypeSql text differs, checked in that order. Nullability, defaults and
	 * FieldName do not take part.
	 */
	private boolean isFieldChanged(SqlDBTableField oField1,SqlDBTableField oField2){
	 boolean ret = false;	
	 if(!oField1.FieldID.equals(oField2.FieldID)) {
		ret = true;
	 }
	 if(!ret && !oField1.IsAutoIncrement && !oField1.FieldGUID.equals(oField2.FieldGUID)) {
		ret = true;
	 }
	 if(!ret) {
		String sq1 = dataTypeSql(oField1); 
		String sq2 = dataTypeSql(oField2);
		if(!sq1.equals(sq2)) {
		 ret = true;
	    }
	 }
	 return ret;
	}
	
	/**
	 * Lists table names through DatabaseMetaData.getTables with a fixed schema, name pattern and
	 * type filter, and skips rows whose checked column equals a fixed value. Any exception is
	 * swallowed, so the caller may get a partial or empty list.
	 */
	@Override
	protected StringCollection queryTableNames(Connection conn) {
	 StringCollection ret = new StringCollection();
	 try {
	  if(conn != null) {
	   DatabaseMetaData m = conn.getMetaData();
	   ResultSet rs = m.getTables(null,ServiceThreadBase.ALLATORIxDEMO(""),NonQueryBatchService.ALLATORIxDEMO(""),new String[]{ServiceThreadBase.ALLATORIxDEMO("")});
	   while(rs.next()) {
	    if(rs.getString(NonQueryBatchService.ALLATORIxDEMO("")).equals(ServiceThreadBase.ALLATORIxDEMO(""))) continue;
	   	String strTableName = rs.getString(NonQueryBatchService.ALLATORIxDEMO(""));
	   	ret.add(strTableName);	   	
	   }
	   rs.close();
	  }
	 }
	 catch(Exception e) {
	 }
	 return ret;
	}

	/**
	 * A blank field list falls back to a default. Paging applies only when iStartIndex is at least
	 * 0 and iRowCount is above 0. For example, start 20 and count 10 append a clause built from 20
	 * and 10 after any WHERE and ORDER BY text, while start -1 or count 0 give the same query
	 * without it. strWhere and strOrderBy are appended as given.
	 */
	@Override
	protected String buildSelectPageSQLDialect(String strTblName,long iStartIndex,long iRowCount,String strFields,String strWhere,String strOrderBy,String strPrimaryKey,boolean bLargeOptimize) {
	 String strSql = "";
	 if(strFields == null || strFields.trim().length() <= 0) strFields = NonQueryBatchService.ALLATORIxDEMO("");
	 if(iStartIndex >= 0 && iRowCount > 0) {
	 strSql = String.format(ServiceThreadBase.ALLATORIxDEMO(""),strFields,toDBName(strTblName));
	 if(strWhere != null && strWhere.trim().length() > 0) {
	  strSql += NonQueryBatchService.ALLATORIxDEMO("") + strWhere;
	 }
	 if(strOrderBy != null && strOrderBy.trim().length() > 0) {
		strSql += ServiceThreadBase.ALLATORIxDEMO("") + strOrderBy;
	 }
	 strSql += NonQueryBatchService.ALLATORIxDEMO("") + ConvertUtil.toString(iStartIndex) + ServiceThreadBase.ALLATORIxDEMO("") + ConvertUtil.toString(iRowCount) + NonQueryBatchService.ALLATORIxDEMO("");
	}
	 else{
	  strSql = String.format(ServiceThreadBase.ALLATORIxDEMO(""),strFields,toDBName(strTblName));
	  if(strWhere != null && strWhere.trim().length() > 0) {
		strSql += NonQueryBatchService.ALLATORIxDEMO("") + strWhere;
	  }
	  if(strOrderBy != null && strOrderBy.trim().length() > 0) {
		strSql += ServiceThreadBase.ALLATORIxDEMO("") + strOrderBy;
	  }	
	 }
	 return strSql;
	}
	
	/**
	 * Emits a header from TableID and TableName and a statement on TableID. It then emits the
	 * create statement from the joined field definitions and the key clause, then index
	 * statements, then one description statement per field.
	 */
	@Override
	protected String buildCreateTableSQL(SqlDBTable dTbl) {
	 StringBuilder sb = new StringBuilder();
	 StringBuilder sbFields = new StringBuilder();
	 StringBuilder sbPrKey = new StringBuilder();
	 StringBuilder sbIndex = new StringBuilder();
	 StringBuilder sbDesc = new StringBuilder();
	 sb.append(String.format(NonQueryBatchService.ALLATORIxDEMO(""),dTbl.TableID,dTbl.TableName));
	 sb.append(String.format(ServiceThreadBase.ALLATORIxDEMO(""),dTbl.TableID));
	 Integer iCnt = dTbl.getFields().size();
	 for(Integer i=0;i < iCnt;i++) {
	  SqlDBTableField fd = dTbl.getFields().get(i);
	  // The separator goes only between definitions, never before the first.
	  if(sbFields.length() > 0) {
	   sbFields.append(NonQueryBatchService.ALLATORIxDEMO(""));
	  }
	  String str;
	  if(fd.IsAutoIncrement) {
	   str = StringUtil.format(ServiceThreadBase.ALLATORIxDEMO(""),fd.FieldID,dataTypeSql(fd));
	  }
	  else{
	   str = dataTypeSql(fd);
	   if(!fd.IsNullable && canHaveDefault(fd)) {
	    str = StringUtil.format(NonQueryBatchService.ALLATORIxDEMO(""),fd.FieldID,str,formatValue(fd.DataType,fd.IsNullable,fd.DefaultValue));
	   }
	   else{
	    str = StringUtil.format(ServiceThreadBase.ALLATORIxDEMO(""),fd.FieldID,str);
	   }
	  }
	  sbFields.append(str);
	  sbDesc.append(StringUtil.format(NonQueryBatchService.ALLATORIxDEMO(""),dTbl.TableID,fd.FieldID,SqlDB.toDBString(fd.FieldName)));
	 }
	 // An empty PrimaryKey, or one that is empty after the replaceAll rewrite, leaves sbPrKey
	 // empty, yet the create template still receives it.
	 if(!dTbl.PrimaryKey.isEmpty()) {
	  String strPK = dTbl.PrimaryKey.replaceAll(ServiceThreadBase.ALLATORIxDEMO(""),NonQueryBatchService.ALLATORIxDEMO(""));
	  if(!StringUtil.isEmpty(strPK)) {
	   sbPrKey.append(StringUtil.format(ServiceThreadBase.ALLATORIxDEMO(""),dTbl.TableGUID,strPK));
	  }
	 }
	 sbIndex.append(buildIndexSql(dTbl));
	 sb.append(String.format(NonQueryBatchService.ALLATORIxDEMO(""),dTbl.TableID,sbFields.toString(),sbPrKey.toString()));
	 if(sbIndex.length() > 0) {
	  // A trailing fragment follows the index statements only when there are any.
	  sb.append(sbIndex.toString() + ServiceThreadBase.ALLATORIxDEMO(""));
	 }
	 if(sbDesc.length() > 0) {
	  sb.append(sbDesc.toString());
	 }
	 return sb.toString();
	}
	
	 /**
	  * Each index with at least one field becomes one statement. Its fields are joined as FieldID,
	  * a separator and SortDirection, so two fields give two such entries. The unique or
	  * non-unique template is then filled with IndexUID, TableID and that list. A table whose
	  * indexes have no fields yields an empty string.
	  */
	 private String buildIndexSql(SqlDBTable dTbl) {
	  StringBuilder sb = new StringBuilder();	
	  Vector<SqlDBTableIndex> aryIndexs = dTbl.getIndexs();
	  SqlDBTableIndex dIndx = null;
	  for(Integer i=0;i < aryIndexs.size();i++) {
	   dIndx = aryIndexs.get(i);
	   Vector<SqlDBTableIndexField> aryIndxFields = dIndx.Fields;
	   if(aryIndxFields.size() > 0) {
		String strIndxFields = "";
		for(Integer j=0;j < aryIndxFields.size();j++) {
		SqlDBTableIndexField dIdxFd = aryIndxFields.get(j);
		strIndxFields = (strIndxFields.length() > 0) ? (strIndxFields + ServiceThreadBase.ALLATORIxDEMO("")) : (strIndxFields);
		strIndxFields += dIdxFd.FieldID + NonQueryBatchService.ALLATORIxDEMO("") + dIdxFd.SortDirection;
	   }
	   String str = (dIndx.IsUnique) ? (ServiceThreadBase.ALLATORIxDEMO("")) : (NonQueryBatchService.ALLATORIxDEMO(""));
	   str = StringUtil.format(str,dIndx.IndexUID,dTbl.TableID,strIndxFields);      
	   sb.append(str);
	  }
	 }
	 return sb.toString();
	}

	 /**
	  * Returns false for the long text, long binary and LOB types, so non-nullable columns of
	  * those types get the plain definition with no default. Every other type, including unlisted
	  * ones, returns true.
	  */
	 private boolean canHaveDefault(SqlDBTableField oField){
	  boolean ret = true;
	  switch(oField.DataType) {
	      case Types.LONGNVARCHAR:
	      case Types.LONGVARBINARY:
	      case Types.LONGVARCHAR:
	      case Types.BLOB:
	      case Types.CLOB:
	    	 ret = false;
	    	 break;
	      default:
	    	 break;
	   }
	   return ret;
	}

	@Override
	protected boolean isFieldMapSupported() {
	 return true;
	}
	
	@Override
	protected boolean isLargeTextSupported() {
	 return true;
	}
	
	public SqlServerDB(String strConnectionString) {
	  super(strConnectionString);
	}
	
	public SqlServerDB(DB_DSN dsn) {
	  super(dsn);
	}
	
	/**
	 * Formats a URL from the DSN's DataSource and InitialCatalog and connects with its User and
	 * PassWord; connect delegates here.
	 */
	static Connection openConnection(DB_DSN dsn) {
	 String strUrl = String.format(NonQueryBatchService.ALLATORIxDEMO(""),dsn.DataSource,dsn.InitialCatalog);
	 return SqlHelper.connect("",strUrl,dsn.User,dsn.PassWord);	
	}
	
	/**
	 * Returns null instead of throwing when construction fails.
	 */
	@Override
	protected SqlDB withDSN(DB_DSN dsn) {
	 SqlDB ret = null;
	 try {
		ret = new SqlServerDB(dsn); 
	 }
	 catch(Exception e) {}
	 return ret;
	}
	
	public SqlServerDB(String strDBSign,String strServerName,String strDBName,String strUser,String strPassWord) {
	 super(strDBSign,strServerName,strDBName,strUser,strPassWord);
	}
	
	/**
	 * Supplies default values for column definitions, delegating wholly to SqlHelper.
	 */
	@Override
	protected String formatValue(int iDataType,boolean isNullable,String strVal) {
	 return SqlHelper.formatValue(iDataType,isNullable,strVal);
	}
	
	@Override
	protected Connection connect(DB_DSN dsn) {
	 return openConnection(dsn);
	}
	
	/**
	 * Returns the name unchanged, so names reach the SQL text as given.
	 */
	@Override
	protected String quoteName(String strName) {
	 return strName;
	}
	
}
