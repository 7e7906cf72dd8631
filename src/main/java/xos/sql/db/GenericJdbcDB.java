/*
 * Implements the SqlDB dialect for a generic JDBC source that reports schema only through JDBC
 * metadata. fetchTable reads column facts from the metadata of a query on the table, then primary
 * key columns from DatabaseMetaData. buildSelectPageSQLDialect builds either a plain select or a
 * paged one, using a primary key sub query to skip rows. Names are not quoted, field maps are not
 * supported, and no create or sync DDL is produced.
 */
package xos.sql.db;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;

import xos.ConvertUtil;
import xos.db.DB_DSN;
import xos.lang.StringCollection;
import xos.thread.CacheHash;

class GenericJdbcDB extends SqlDB {
	private static final String EMPTY_TEXT=""; 
	@Override
	protected SqlDBTable fetchTable(String strTableName,Connection dbCon){
		SqlDBTable oTable=null;
		String strSql;
		Statement oCmd=null;
		ResultSet oDR=null;
		if(dbCon!=null){
			String strVal;
			SqlDBTableField oField;
			ResultSetMetaData oMeta;
			StringCollection arrFields;
			DatabaseMetaData oDBMeta=null;
			Integer iColCount;
			try{
				oTable=new SqlDBTable();
				// The query text comes from a format template filled with the table name; only its
				// result metadata is read, not its rows.
				strSql=String.format(SqlDBSchema.decode(""),toDBName(strTableName));
				oCmd=dbCon.createStatement();
				oDR=oCmd.executeQuery(strSql);
				oTable.TableID=strTableName;
				oTable.TableName=strTableName;
				oMeta=oDR.getMetaData();
				iColCount=oMeta.getColumnCount();
				// JDBC column indexes start at 1, hence i+1 for the zero-based loop counter.
				for(Integer i=0;i<iColCount;i++){
					oField= new SqlDBTableField();
					oField.FieldGUID=EMPTY_TEXT;
					oField.FieldID=oMeta.getColumnName(i+1);
					oField.FieldName=oMeta.getColumnLabel(i+1);
					oField.DataType=oMeta.getColumnType(i+1);
					oField.DataLength=oMeta.getPrecision(i+1);
					oField.Scale=oMeta.getScale(i+1);
					// Only columnNoNulls makes a field non-nullable, so columnNullableUnknown
					// counts as nullable.
					oField.IsNullable=(oMeta.isNullable(i+1)!=ResultSetMetaData.columnNoNulls);
					oField.IsSearchable=oMeta.isSearchable(i+1);
					oField.IsAutoIncrement=oMeta.isAutoIncrement(i+1);
					oField.IsReadOnly=oMeta.isReadOnly(i+1);
					oField.Desc=EMPTY_TEXT;
					oTable.addField(oField);
				}
				oDR.close();
				oCmd.close();
			}
			catch(Exception e){
				if(oCmd!=null){
					try{oCmd.close();}catch(Exception er){}
				}
				// A failing column query makes the whole lookup fail with null.
				return null;
			}
			// Primary key lookup failures are swallowed, so the table is still returned with
			// PrimaryKey possibly unset.
			try{
				oDBMeta=dbCon.getMetaData();
				if(oDBMeta!=null){
					oDR=oDBMeta.getPrimaryKeys(null, null, strTableName);
					arrFields=new StringCollection();
					while(oDR.next()){
						strVal=oDR.getString(CacheHash.decode(""));
						arrFields.add(strVal);
					}
					oDR.close();
					oTable.PrimaryKey=ConvertUtil.toString(arrFields);
				}
				if(oDBMeta!=null){
					// This second pass reads another column of the primary key result, and its
					// list replaces the one built above.
					oDR=oDBMeta.getPrimaryKeys(null, null, strTableName);
					arrFields=new StringCollection();
					while(oDR.next()){
						strVal=oDR.getString(SqlDBSchema.decode(""));
						arrFields.add(strVal);
					}
					oDR.close();
					oTable.PrimaryKey=ConvertUtil.toString(arrFields);
				}
			}
			catch(Exception er){}
		}
		return oTable;
	}

	@Override
	protected String buildSelectPageSQLDialect(String strTblName,long iStartIndex,long iRowCount,String strFldNames,String strWhere,String strOrderBy,String strPrimaryKey,boolean bLargeOptimize){
		String strSql;
		if(strFldNames==null || strFldNames.trim().length()<=0)
			strFldNames=CacheHash.decode("");
		// A negative start or a non-positive count means no paging: one select with optional where
		// and order by.
		if(iStartIndex<0 || iRowCount<=0){
			strSql=String.format(CacheHash.decode(""),strFldNames,toDBName(strTblName));
			if(strWhere!=null && strWhere.trim().length()>0)
				strSql+=SqlDBSchema.decode("")+strWhere;
			if(strOrderBy!=null && strOrderBy.trim().length()>0)
				strSql+=CacheHash.decode("")+strOrderBy;
		}
		else{
			// rows to skip are selected by primary key in a sub query
			String strSql2="";
			strSql=String.format(SqlDBSchema.decode(""),iStartIndex,strPrimaryKey,toDBName(strTblName));
			if(strWhere!=null && strWhere.trim().length()>0)
				strSql+=CacheHash.decode("")+strWhere;
			if(strOrderBy!=null && strOrderBy.trim().length()>0)
				strSql+=SqlDBSchema.decode("")+strOrderBy;
			// The inner key query is wrapped with the primary key name; e.g. start 20 and count 10
			// select 20 keys inside, then 10 rows outside.
			strSql=strPrimaryKey+CacheHash.decode("")+strSql+SqlDBSchema.decode("");
			// The outer query receives the row count, the fields and the raw table name, then the
			// wrapped key query, where clause and order by.
			strSql2=String.format(CacheHash.decode(""),iRowCount,strFldNames,strTblName);
			if(strSql!=null && strSql.trim().length()>0)
				strSql2+=String.format(SqlDBSchema.decode(""),strSql);
			if(strWhere!=null && strWhere.trim().length()>0)
				strSql2+=String.format(CacheHash.decode(""),strWhere);
			if(strOrderBy!=null && strOrderBy.trim().length()>0)
				strSql2+=SqlDBSchema.decode("")+strOrderBy;
			strSql=strSql2;
		}
		return strSql;
	}
	static Connection openConnection(DB_DSN dsn){
		Connection dbCon=null;
		// The connection string comes from a template with DataSource and InitialCatalog; an empty
		// driver name goes to SqlHelper.connect.
		String strConn = String.format(CacheHash.decode(""),dsn.DataSource,dsn.InitialCatalog);
		dbCon = SqlHelper.connect(EMPTY_TEXT, strConn, dsn.User, dsn.PassWord);
		return dbCon;
	}
	@Override
	protected String quoteName(String strName){
		// Names are passed through unchanged, with no quoting.
		return strName;
	}
	@Override
	protected String buildCreateTableSQL(SqlDBTable dTbl){
		// No create-table DDL is produced for this dialect; callers receive empty text.
		return EMPTY_TEXT;
	}
	@Override
	protected String buildSyncTableSQL(SqlDBTable dTblNew, SqlDBTable dTblOld){
		return EMPTY_TEXT;
	}
	public GenericJdbcDB(DB_DSN dsn){
		super(dsn);
	}
	public GenericJdbcDB(String strConnect){
		super(strConnect);
	}
	public GenericJdbcDB(String strDBSign,String strServerName,String strDBName, String strUser, String strPass){
		super(strDBSign, strServerName, strDBName, strUser, strPass);
	}
	@Override
	protected boolean isFieldMapSupported(){
		return false;
	}
	@Override
	protected boolean isLargeTextSupported(){
		return true;
	}
	@Override
	protected SqlDB withDSN(DB_DSN dsn){
		return new GenericJdbcDB(dsn);
	}
	@Override
	protected String formatValue(int iDataType,boolean isNullable,String strVal){
		return SqlHelper.formatValue(iDataType, isNullable, strVal);
	}
	@Override
	protected StringCollection queryTableNames(Connection dbCon){
		StringCollection arr=new StringCollection();
		try
		{
			if(dbCon!=null){
				ResultSet oDR=null;
				DatabaseMetaData oMeta=dbCon.getMetaData();
				// The schema, name pattern and type filter are fixed decoded values; table names
				// are read by a fixed column label.
				oDR = oMeta.getTables(null, SqlDBSchema.decode(""), CacheHash.decode(""), new String[]{SqlDBSchema.decode("")}); 
		        String strTableName;
		        while(oDR.next()){
		        	strTableName=oDR.getString(CacheHash.decode("")); 
		        	arr.add(strTableName);
		        }
		        oDR.close();
			}
		}
		catch(Exception er){}
		// An empty collection comes back on a null connection or any metadata failure.
		return arr;
	}
	@Override
	protected Connection connect(DB_DSN dsn){
		return openConnection(dsn);
	}

}
