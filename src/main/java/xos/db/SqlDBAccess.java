/*
 * Adapts the DBAccess operations to a SQL database through an SqlDB fetched for the DSN that the
 * base constructor built, so getDSN() must be set before each constructor's last line. Most calls
 * forward directly. The write calls turn SqlDB's numeric results into booleans, and schema sync
 * first converts the metadata schema to a SQL schema.
 */
package xos.db;

import xos.json.JsonValue;
import xos.metadata.schema.MetadataSchema;
import xos.sql.db.SqlDB;
import xos.sql.db.SqlDBSchema;

class SqlDBAccess extends  DBAccess {

	private SqlDB sqlDB = null;

	public SqlDBAccess(MetadataSchema dbSchema,String strConnectionString, String strCurUserID, String strCurUserName) {
		super(dbSchema,strConnectionString, strCurUserID, strCurUserName);
		sqlDB = SqlDB.getSqlDB(getDSN());
	}
 
	@Override
	protected boolean insertRecord(String strEntName,JsonValue jDoc){
		// Success needs at least one inserted row; a result of 0 or a negative value gives false.
		return sqlDB.insertRecord(strEntName, jDoc) > 0;
	}
	 
	@Override
	protected DBAccess cloneWithDSN(DB_DSN dsn) {
		DBAccess dbAccess = null;
		try {
		   // A failed construction is swallowed and yields null instead of a copy.
		   dbAccess = new SqlDBAccess(getDBSchema(), dsn,getCurUserID(),getCurUserName());
		}
		catch (Exception e) {
		}
		return dbAccess;	
	}

	public SqlDBAccess(MetadataSchema dbSchema, String strDBSign,
			String strServerName, String strDBName, String strUser,
			String strPassWord, String strCurUserID, String strCurUserName) {
		super(dbSchema, strDBSign, strServerName, strDBName, strUser, strPassWord, strCurUserID, strCurUserName);
		sqlDB = SqlDB.getSqlDB(getDSN());
	}

	public SqlDBAccess(MetadataSchema dbSchema, DB_DSN dsn, String strCurUserID, String strCurUserName) {
		super(dbSchema, dsn, strCurUserID, strCurUserName);
		sqlDB = SqlDB.getSqlDB(getDSN());
	}

	@Override
	protected void closeConnection() {
		sqlDB.close();
	}

	@Override
	protected void finalize() {
		super.finalize();
		sqlDB = null;
	}

	@Override
	protected boolean openConnection() {
		return sqlDB.open();
	}

	@Override
	protected boolean saveRecord(String strEntName, JsonValue jDoc,
			String strWhere) {
		// Any result of 0 or more succeeds, so an update that matches no rows still returns true;
		// only a negative result fails. saveRecord and updateRecord make the identical call.
		return sqlDB.updateRecord(strEntName, jDoc, strWhere) >= 0;
	}

	@Override
	protected boolean rollbackTxn() {
		return sqlDB.rollbackTransaction();
	}

	@Override
	protected boolean commitTxn() {
		return sqlDB.commitTransaction();
	}

	@Override
	protected boolean hasTxn() {
		return sqlDB.hasTransaction();
	}

	@Override
	protected long countRecords(String strEntName, String strWhere) {
		return sqlDB.getRecordCount(strEntName, strWhere);
	}

	@Override
	protected boolean isConnected() {
		// Checks the connection by calling open(), just as openConnection does.
		return sqlDB.open();
	}

	@Override
	protected JsonValue queryPage(String strEntName, String strFields,String strWhere, String strOrderBy, long iPageSize, long iCurrentPage) {
		// The last selectPage argument is always passed as null.
		return sqlDB.selectPage(strEntName, strFields, strWhere, strOrderBy, iPageSize, iCurrentPage, null);
	}

	@Override
	protected boolean beginTxn() {
		return sqlDB.beginTransaction();
	}

	@Override
	protected boolean syncSchema(MetadataSchema mds) {
		SqlDBSchema sqlSchema = mds.toDBSchema();
		// The metadata schema is converted with toDBSchema() before it is handed to syncDBSchema,
		// whose result is returned.
		return sqlDB.syncDBSchema(sqlSchema);
	}

	@Override
	protected boolean updateRecord(String strEntName, JsonValue jDoc, String strWhere){
		return sqlDB.updateRecord(strEntName, jDoc, strWhere) >= 0;
	}
	
	@Override
	protected boolean deleteRecords(String strEntName, String strWhere){
		// As with updates, deleting zero rows counts as success; only a negative count fails.
		return sqlDB.deleteRecords(strEntName, strWhere) >= 0;
	}
}
