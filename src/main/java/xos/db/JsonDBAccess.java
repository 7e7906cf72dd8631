/*
 * Adapts the DBAccess operations to a JsonDB store. Each constructor lets the base class build the
 * DSN and then fetches the JsonDB for it through getDSN(), so the DSN must be set by the time
 * super returns. Every overridden operation forwards to the matching JsonDB call and returns its
 * result unchanged.
 */
package xos.db;

import xos.json.JsonValue;
import app.json.db.JsonDB;
import xos.metadata.schema.MetadataSchema;

class JsonDBAccess extends  DBAccess {
	private JsonDB  jsonDB = null;
	
	@Override
	protected JsonValue queryPage(String strEntName, String strFields,
			String strWhere, String strOrderBy, long iPageSize, long iCurrentPage) {
		// Page size and page number go to selectPage exactly as given.
		return jsonDB.selectPage(strEntName, strFields, strWhere, strOrderBy, iPageSize, iCurrentPage);
	}
	
	public JsonDBAccess(MetadataSchema dbSchema,String strConnectionString, String strCurUserID, String strCurUserName) {
		super(dbSchema,strConnectionString, strCurUserID, strCurUserName);
		jsonDB = JsonDB.getJsonDB(getDSN());
	}

	@Override
	protected boolean saveRecord(String strEntName, JsonValue jDoc, String strWhere) {
		return jsonDB.updateSet(strEntName, jDoc, strWhere);
	}
	
	@Override
	protected DBAccess cloneWithDSN(DB_DSN dsn) {
		DBAccess dbAccess = null;
		try {
			// Any exception while building the copy is swallowed and null is returned, so callers
			// must check the result for null.
			dbAccess = new JsonDBAccess(getDBSchema(), dsn, getCurUserID() ,getCurUserName());
		}
		catch (Exception e) {
		}
		return dbAccess;	
	}

	public JsonDBAccess(MetadataSchema dbSchema,String strDBSign, String strServerName,
			String strDBName, String strUser, String strPassWord, String strCurUserID, String strCurUserName) {
		super(dbSchema,strDBSign, strServerName, strDBName, strUser, strPassWord, strCurUserID, strCurUserName);
		jsonDB = JsonDB.getJsonDB(getDSN());
	}

	public JsonDBAccess(MetadataSchema dbSchema,DB_DSN dsn, String strCurUserID, String strCurUserName) {
		super(dbSchema,dsn, strCurUserID, strCurUserName);
		jsonDB = JsonDB.getJsonDB(getDSN());
	}

	@Override
	protected void closeConnection() {
		jsonDB.close();
	}
	
	@Override
	protected boolean isConnected() {
		// Reports the connection state by calling open() on the store, the same call that
		// openConnection makes.
		return jsonDB.open();
	}

	@Override
	protected void finalize() {
		super.finalize();
		// The base finalizer runs first; only after that is the store reference dropped.
		jsonDB = null;
	}

	@Override
	protected boolean updateRecord(String strEntName, JsonValue jDoc, String strWhere) {
		return jsonDB.update(strEntName, jDoc, strWhere);
	}

	@Override
	protected boolean commitTxn() {
		return jsonDB.commitTransaction();
	}

	@Override
	protected boolean deleteRecords(String strEntName, String strWhere) {
		return  jsonDB.delRecord(strEntName, strWhere);
	}

	@Override
	protected boolean syncSchema(MetadataSchema schema) {
		// No schema work is done for this store, and the call always reports success.
		return true;
	}

	@Override
	protected boolean openConnection() {
		return jsonDB.open();
	}

	@Override
	protected boolean rollbackTxn() {
		return jsonDB.rollbackTransaction();
	}

	@Override
	protected boolean hasTxn() {
		return jsonDB.hasTransaction();
	}

	@Override
	protected boolean beginTxn() {
		return  jsonDB.beginTransaction();
	}

	@Override
	protected long countRecords(String strEntName, String strWhere) {
		return  jsonDB.getRecordCount(strEntName, strWhere);
	}

	@Override
	protected boolean insertRecord(String strEntName, JsonValue jDoc) {
		return jsonDB.insert(strEntName, jDoc);
	}
}
