/*
 * Builds data-store accessors and layers record rules over primitives that subclasses supply.
 * Every factory overload ends in the five-argument getDBAccess, which chooses JsonDBAccess or
 * SqlDBAccess from the DSN's DBSign and may clone the result for another catalog. Public methods
 * call the protected abstract operations (queryPage, insertRecord, updateRecord, saveRecord,
 * deleteRecords, countRecords) after adding ids, audit stamps, history snapshots or recycle
 * entries. The base, config and per-DSN merged schemas live in static fields shared by all
 * instances. In developer mode they expire after two minutes, and refreshDBSchemaCache drops them
 * all.
 */
package xos.db;

import java.util.Iterator;
import java.util.Map;

import xos.ConvertUtil;
import xos.FileUtil;
import xos.Util;
import xos.json.JsonArray;
import xos.json.JsonValue;
import xos.lang.DateTime;
import xos.lang.XHashtable;
import xos.lang.XOSErrorCode;
import xos.metadata.schema.MetadataSchema;
import xos.parse.FormulaItem;
import xos.thread.RWHashtable;

public abstract class DBAccess {

	/**
	 * 120 seconds, applied only when Util.isDeveloperMode is true; outside that mode the caches
	 * live until refreshDBSchemaCache clears them.
	 */
	private static final int cacheTimeoutSeconds = (60 * 2);// cache memory 2 min in develop mode
	/**
	 * Holds merged schemas keyed by each accessor's cacheKey, so accessors whose DSN text matches
	 * share one merged schema.
	 */
	private static RWHashtable schemaCache = new RWHashtable();
	private static DateTime schemaCacheTime = DateTime.now();
	private static MetadataSchema baseSchema = null;
	private static MetadataSchema configSchema = null;
	private static DateTime configSchemaTime = DateTime.now();

	/**
	 * Returns the merged schema for strKey, building it from the base schema's packages and
	 * entities followed by those of dbs. A cached entry is rebuilt when it is missing or its data
	 * version compares lower than dbs's. In developer mode the whole cache is wiped once it is
	 * older than the timeout: with the last wipe 150 s ago, 150 > 120, so it is cleared and the
	 * clock is reset.
	 */
	private MetadataSchema getCachedSchema(String strKey, MetadataSchema dbs) 
	{
		if (Util.isDeveloperMode())
		{
			long ms=DateTime.now().getTime()-schemaCacheTime.getTime();
			if (DateTime.toSeconds(ms)>cacheTimeoutSeconds)
			{
				schemaCache.clear();
				schemaCacheTime = DateTime.now();
			}
		}
		MetadataSchema dbsSchema = null;
		if (schemaCache.containsKey(strKey)) {
			dbsSchema = (MetadataSchema) schemaCache.get(strKey);

			// Only a strictly older cached version forces a rebuild; an equal or newer one is kept
			// as is.
			if (dbs!=null && dbsSchema.getDataVer().compareTo(dbs.getDataVer())<0) {
				//强制刷新
				dbsSchema = null;
			}
		}	
		if (dbsSchema == null) {
			dbsSchema = new MetadataSchema();
			// Base entries are added before the connection's own, and the data version comes only
			// from dbs, so with dbs null the new schema keeps its default version.
			MetadataSchema base = DBAccess.loadBaseSchema();
			if (base != null) {
				dbsSchema.getPackages().addAll(base.getPackages().clone());
				dbsSchema.getEntities().addAll(base.getEntities().clone());
			}
			if (dbs != null) {
				dbsSchema.getPackages().addAll(dbs.getPackages().clone());
				dbsSchema.getEntities().addAll(dbs.getEntities().clone());
				dbsSchema.setDataVer(dbs.getDataVer());
			}
			schemaCache.put(strKey, dbsSchema);
		}
		return dbsSchema;
	}
	/**
	 * Reads the schema XML from a file under the config path and falls back to an empty
	 * MetadataSchema when parsing yields null, so callers never receive null. It expires on its
	 * own timestamp, separate from the merged cache.
	 */
	private static MetadataSchema loadConfigSchema() 
	{
		if (Util.isDeveloperMode())
		{
			long ms=DateTime.now().getTime()-configSchemaTime.getTime();
			if (DateTime.toSeconds(ms)>cacheTimeoutSeconds)
			{
				configSchema=null;
				configSchemaTime = DateTime.now();
			}
		}
		if (configSchema == null) {
			String cfg = Util.addConfigPathToFileName(XOSErrorCode.ALLATORIxDEMO(""));
			String strDb = FileUtil.streamToString(cfg);
			MetadataSchema dbs = MetadataSchema.createFromXML(strDb);
			if (dbs == null) {
				dbs = new MetadataSchema();
			}
			configSchema = dbs;
		}
		return configSchema;
	}

	/**
	 * Clears all three static caches but leaves the expiry timestamps alone. The next getDBSchema
	 * or factory call reloads them from the resource and the config file.
	 */
	public static void refreshDBSchemaCache() {
		baseSchema = null;
		configSchema = null;
		schemaCache.clear();
	}
	protected final String leftQuote = "";
	protected final String rightQuote = "";

	/**
	 * Filled by init from the constructor arguments; getDSN hands out separate DB_DSN objects, so
	 * callers that edit one do not touch this field.
	 */
	private DB_DSN dsn = new DB_DSN();
	/**
	 * Set in each constructor from the DSN's text, lowercased, so DSNs that differ only in letter
	 * case share one cache entry.
	 */
	private String cacheKey = "";
	private String userId = null;
	private String userName = null;
	private MetadataSchema schema = null;
	private String lastError = "";

	public DBAccess(MetadataSchema schema, DB_DSN dsn, String userId, String userName) {
		this.schema = schema;
		this.dsn.init(dsn);
		this.cacheKey = this.dsn.toString().toLowerCase();
		this.userId = userId;
		this.userName = userName;
	}
	/**
	 * Loaded once from a bundled resource and, unlike the config schema, never expires in
	 * developer mode; only refreshDBSchemaCache resets it.
	 */
	private static MetadataSchema loadBaseSchema() 
	{
		if (baseSchema == null) {
			MetadataSchema dbs = MetadataSchema.createFromXML(Util.loadResourceString(FormulaItem.ALLATORIxDEMO("")));
			if (dbs == null) {
				dbs = new MetadataSchema();
			}
			baseSchema = dbs;
		}
		return baseSchema;
	}

	protected abstract boolean openConnection();

	protected abstract boolean isConnected();

	protected abstract void closeConnection();

	protected abstract boolean beginTxn();

	protected abstract boolean commitTxn();

	protected abstract boolean rollbackTxn();

	protected abstract boolean hasTxn();

	protected abstract boolean syncSchema(MetadataSchema schema);

	protected abstract long countRecords(String strEntName,String strWhere);

	protected abstract DBAccess cloneWithDSN(DB_DSN dsn);

	protected abstract JsonValue queryPage(String strEntName, String strFields, String strWhere, String strOrderBy, long iPageSize, long iCurrentPage);

	protected abstract boolean updateRecord(String strEntName, JsonValue jDoc, String strWhere);

	protected abstract boolean insertRecord(String strEntName, JsonValue jDoc);

	protected abstract boolean deleteRecords(String strEntName, String strWhere);

	protected abstract boolean saveRecord(String strEntName, JsonValue jDoc, String strWhere);

	@Override
	protected void finalize() {
		close();
	}

	/**
	 * Drops only this DSN's merged schema, so the next getDBSchema rebuilds it from the current
	 * base and instance schema.
	 */
	protected void removeFromCache() {
		schemaCache.remove(cacheKey);
	}

	public DBAccess(MetadataSchema schema, String server, String port, String database, String user, String password, String userId, String userName) {
		this.schema = schema;
		this.dsn.init(server, port, database, user, password);
		this.cacheKey = this.dsn.toString().toLowerCase();
		this.userId = userId;
		this.userName = userName;

	}

	public String getCurUserName() {
		return userName;
	}

	public boolean rollbackTransaction() {
		return rollbackTxn();
	}

	public DBAccess(MetadataSchema schema, String strDsn, String userId, String userName) {
		this.schema = schema;
		this.dsn.init(strDsn);
		this.cacheKey = this.dsn.toString().toLowerCase();
		this.userId = userId;
		this.userName = userName;
	}

	protected void setLastError(String strError) {
		this.lastError = strError;
	}

	/**
	 * Returns null when dbSchema is null or when DBSign matches none of the listed signs. The
	 * first comparison selects JsonDBAccess; any of the next eight selects SqlDBAccess. With a
	 * non-empty strDBName the caller receives a clone built by cloneWithDSN on a DSN whose
	 * InitialCatalog is replaced, not the first instance.
	 */
	public static DBAccess getDBAccess(MetadataSchema dbSchema, String strConnection, String strDBName, String strCurUserID, String strCurUserName) {
		DBAccess dbAccess = null;
		if (dbSchema != null) {
			DB_DSN dsn = new DB_DSN();
			dsn.init(strConnection);
			if (dsn.DBSign.equals(XOSErrorCode.ALLATORIxDEMO(""))) {
				dbAccess = new JsonDBAccess(dbSchema, dsn, strCurUserID, strCurUserName);
			} else if (dsn.DBSign.equals(FormulaItem.ALLATORIxDEMO(""))
					|| dsn.DBSign.equals(XOSErrorCode.ALLATORIxDEMO(""))
					|| dsn.DBSign.equals(FormulaItem.ALLATORIxDEMO(""))
					|| dsn.DBSign.equals(XOSErrorCode.ALLATORIxDEMO(""))
					|| dsn.DBSign.equals(FormulaItem.ALLATORIxDEMO(""))
					|| dsn.DBSign.equals(XOSErrorCode.ALLATORIxDEMO(""))
					|| dsn.DBSign.equals(FormulaItem.ALLATORIxDEMO(""))
					|| dsn.DBSign.equals(XOSErrorCode.ALLATORIxDEMO(""))) {
				dbAccess = new SqlDBAccess(dbSchema, dsn, strCurUserID, strCurUserName);
			}
			if (dbAccess != null && strDBName != null && strDBName.length() > 0) {
				// getDSN returns a new DB_DSN, so setting InitialCatalog on it leaves the first
				// accessor's DSN unchanged.
				DB_DSN newDsn = dbAccess.getDSN();
				newDsn.InitialCatalog = strDBName;
				dbAccess = dbAccess.cloneWithDSN(newDsn);
			}
		}
		return dbAccess;
	}
	public static DBAccess getDBAccess(MetadataSchema dbSchema, String strDBName, String strCurUserID, String strCurUserName) {
		return getDBAccess(dbSchema, Util.getDBAccessConnectionString(), strDBName, strCurUserID, strCurUserName);
	}

	public static DBAccess getDBAccess(MetadataSchema dbSchema, String strCurUserID, String strCurUserName) {
		return getDBAccess(dbSchema, Util.getDBAccessConnectionString(), null, strCurUserID, strCurUserName);
	}

	protected static void logDebug(String strVal) {
		Util.appendDebugLog(FormulaItem.ALLATORIxDEMO("") + strVal);
	}

	/**
	 * The instance schema is merged with the base schema and rebuilt whenever this.schema carries
	 * a newer data version than the cached copy.
	 */
	public MetadataSchema getDBSchema() {
		return getCachedSchema(this.cacheKey, this.schema);
	}

	public boolean open() {
		return openConnection();
	}

	public void close() {
		closeConnection();

	}

	public DB_DSN getDSN() {
		DB_DSN rtn = new DB_DSN();
		rtn.init(this.dsn);
		return rtn;
	}

	public boolean hasTransaction() {
		return hasTxn();
	}

	/**
	 * Overloads without a schema argument use the config-file schema; those without a connection
	 * string use Util.getDBAccessConnectionString.
	 */
	public static DBAccess getDBAccess(String strConnection, String strDBName, String strCurUserID, String strCurUserName) {
		return getDBAccess(DBAccess.loadConfigSchema(), strConnection, strDBName, strCurUserID, strCurUserName);
	}

	public static DBAccess getDBAccess(String strDBName) {
		return getDBAccess(DBAccess.loadConfigSchema(), Util.getDBAccessConnectionString(), strDBName, null, null);
	}

	public boolean beginTransaction() {
		return beginTxn();
	}

	public static DBAccess getDBAccess(String strDBName, String strCurUserID, String strCurUserName) {
		return getDBAccess(DBAccess.loadConfigSchema(), Util.getDBAccessConnectionString(), strDBName, strCurUserID, strCurUserName);
	}

	public static DBAccess getDBAccess() {
		return getDBAccess(DBAccess.loadConfigSchema(), Util.getDBAccessConnectionString(), null, null, null);
	}

	public String getCurUserID() {
		return userId;
	}

	public boolean isOpen() {
		return isConnected();
	}

	public static DBAccess getDBAccess(MetadataSchema dbSchema, String strDBName) {
		return getDBAccess(dbSchema, Util.getDBAccessConnectionString(), strDBName, null, null);
	}

	public String getLastError() {
		return lastError;
	}

	public static DBAccess getDBAccess(MetadataSchema dbSchema) {
		return getDBAccess(dbSchema, Util.getDBAccessConnectionString(), null, null, null);
	}

	public boolean commitTransaction() {
		return commitTxn();
	}

	/**
	 * Passes the merged base-plus-instance schema, not only this.schema, to the subclass's
	 * syncSchema.
	 */
	public boolean syncDBSchema() {
		MetadataSchema dbs = getDBSchema();
		if (dbs != null) {
			return syncSchema(dbs);
		}
		return false;
	}

	/**
	 * With bHis, every record matching strWhere is snapshotted into history before the write, so
	 * history holds the state before the change. With bInfo, one attribute is removed, another is
	 * set to null and touchModifyInfo stamps the time and user. The update then runs with the same
	 * strWhere.
	 */
	public boolean update(String strEntName, JsonValue jDoc, String strWhere, boolean bHis, boolean bInfo) {
		if(bHis)
		{
			// Empty field list and ordering; select asks queryPage for page size -1, which returns
			// every match rather than one page.
			JsonValue jsonValue = select(strEntName,"",strWhere,"");
			if(jsonValue != null){
				JsonArray jsonArray = jsonValue.getValToArray();
				if(jsonArray != null && jsonArray.size() > 0){
					for (Integer i = 0; i < jsonArray.size(); i++) {
						JsonValue hisValue = jsonArray.get(i);
						insertHistory(strEntName,hisValue);
					}
				}
			}
		}
		if(bInfo)
		{
			jDoc.removeAttr(XOSErrorCode.ALLATORIxDEMO(""));
			jDoc.setAttrValue(FormulaItem.ALLATORIxDEMO(""),null);
			touchModifyInfo(jDoc);
		}
		return updateRecord(strEntName, jDoc, strWhere);
	}

	/**
	 * Writes the current time, user id and user name only when jDoc already has the attribute
	 * checked first. It returns true for any JSON object even when nothing was stamped, and false
	 * for null or non-objects.
	 */
	private boolean touchModifyInfo(JsonValue jDoc) 
	{
		boolean flage = false;
		if (jDoc != null && jDoc.isObject()){
			boolean exists = jDoc.isExistAttr(XOSErrorCode.ALLATORIxDEMO(""));
			if(exists)
			{
				jDoc.setAttrValue(FormulaItem.ALLATORIxDEMO(""),ConvertUtil.dateTimeToString(DateTime.now()),true);
				jDoc.setAttrValue(XOSErrorCode.ALLATORIxDEMO(""),this.userId,true);
				jDoc.setAttrValue(FormulaItem.ALLATORIxDEMO(""),this.userName,true);
			}
			flage = true;
		}
		return flage;
	}

	/**
	 * With bInfo, three values are written only when the checked attribute is absent, so they are
	 * set on the first save and kept afterwards. Three more are overwritten every time with the
	 * current time and user. It returns true for any JSON object, whatever bInfo is.
	 */
	private boolean setSysInfo(JsonValue jDoc, boolean bInfo) {
		boolean flage = false;
		if (jDoc != null && jDoc.isObject()){
			if(bInfo)
			{
				boolean exists = jDoc.isExistAttr(FormulaItem.ALLATORIxDEMO(""));
				if(!exists)
				{
					jDoc.setAttrValue(XOSErrorCode.ALLATORIxDEMO(""),ConvertUtil.dateTimeToString(DateTime.now()),true);
					jDoc.setAttrValue(FormulaItem.ALLATORIxDEMO(""),this.userId,true);
					jDoc.setAttrValue(XOSErrorCode.ALLATORIxDEMO(""),this.userName,true);
				}
				jDoc.setAttrValue(FormulaItem.ALLATORIxDEMO(""),ConvertUtil.dateTimeToString(DateTime.now()),true);
				jDoc.setAttrValue(XOSErrorCode.ALLATORIxDEMO(""),this.userId,true);
				jDoc.setAttrValue(FormulaItem.ALLATORIxDEMO(""),this.userName,true);
			}
			flage = true;
		}
		return flage;
	}

	/**
	 * When the id attribute is missing, a new value from Util.newGuid16StrID is written into jDoc
	 * itself, so the caller's document changes. It returns null for a null or non-object document,
	 * and insert then skips the write.
	 */
	private String ensureRecordId(JsonValue jDoc) 
	{
		String recID = null;
		if (jDoc != null && jDoc.isObject()) 
		{
			JsonValue jId = jDoc.getAttrValue("");
			if (jId == null) 
			{
				recID = Util.newGuid16StrID();
				jDoc.setAttrValue("",recID,true);
			} else {
				recID = jId.getValToString();
			}
		}
		return recID;
	}
	/**
	 * Finds the first record matching strWhere and saves jDoc against a filter built from that
	 * record's id, so only one record changes even if several match. When nothing matches, it
	 * returns false and nothing is written. It writes through saveRecord, not updateRecord.
	 */
	public boolean updateSet(String strEntName, JsonValue jDoc, String strWhere, boolean bHis) 
	{
		boolean flage = false;
		if (jDoc != null && !jDoc.isNull()) 
		{
			JsonValue oldDoc = selectTop(strEntName, "", strWhere, "");
			if (oldDoc != null) 
			{
				// If the stored record has no id, one is generated here, and the filter then
				// targets that new value.
				String strRecID = ensureRecordId(oldDoc);
				String strWhere2=String.format(XOSErrorCode.ALLATORIxDEMO(""),strRecID);
				if (bHis) {
					insertHistory(strEntName, oldDoc);
				}
				JsonValue oldAttr = oldDoc.getAttrValue(FormulaItem.ALLATORIxDEMO(""));
				// The attribute is copied from the old record into jDoc and the modify stamp is
				// applied only when the old record has that attribute.
				if (oldAttr != null) {
					jDoc.setAttrValue(XOSErrorCode.ALLATORIxDEMO(""), oldAttr);
					touchModifyInfo(jDoc);
				}
				flage = saveRecord(strEntName, jDoc, strWhere2);
			} 
		}
		return flage;
	}

	/**
	 * Requests page 0 with size 1 and returns the first element of the result array attribute, or
	 * null when the result, its attribute or the array is missing or empty.
	 */
	public JsonValue selectTop(String strEntName, String strFields, String strWhere, String strOrderBy) {
		JsonValue rtn = null;
		JsonValue jDoc = queryPage(strEntName, strFields, strWhere, strOrderBy, 1, 0);
		if (jDoc != null) {
			JsonValue jData = jDoc.getAttrValue(XOSErrorCode.ALLATORIxDEMO(""));
			if (jData != null) {
				JsonArray ja = jData.getValToArray();
				if (ja != null && ja.size() > 0) {
					rtn = ja.get(0);
				}
			}
		}
		return rtn;
	}

	/**
	 * Wraps the record in a new document holding the entity name, time, user, record id and the
	 * full record as JSON text. It is inserted with bInfo false, so no audit stamps are added, but
	 * insert still gives it its own id. ensureRecordId runs before serialising, so the snapshot
	 * always carries an id.
	 */
	protected boolean insertHistory(String strEntName, JsonValue jDoc) 
	{
		boolean flage = false;
		if (jDoc != null && !jDoc.isNull()) 
		{
			JsonValue doc = new JsonValue();//历史记录;
			String strRecID = ensureRecordId(jDoc);
			doc.setAttrValue(FormulaItem.ALLATORIxDEMO(""), strEntName);// 记录实体类型（旧的）
			doc.setAttrValue(XOSErrorCode.ALLATORIxDEMO(""),ConvertUtil.dateTimeToString(DateTime.now()),true);// 记录变更的时间
			doc.setAttrValue(FormulaItem.ALLATORIxDEMO(""),this.userId,true);// 用户ID
			doc.setAttrValue(XOSErrorCode.ALLATORIxDEMO(""),this.userName,true);// 用户名
			doc.setAttrValue(FormulaItem.ALLATORIxDEMO(""),strRecID,true);
			doc.setAttrValue(XOSErrorCode.ALLATORIxDEMO(""),jDoc.toJSONString(),true);
			flage = insert("", doc,false);
		} 
		return flage;
	}
	/**
	 * Loads every match first, then either copies each record to the recycle bin or clears its
	 * history, and finally deletes with the same strWhere. If select returns null, nothing is
	 * deleted and the result is false; an empty array still leads to deleteRecords.
	 */
	public boolean delRecord(String strEntName, String strWhere, boolean bRecycle) 
	{
		boolean flage = false;
		JsonValue jsonValue = select(strEntName, "", strWhere, "");
		if (jsonValue != null) 
		{
			JsonArray jsonArray = jsonValue.getValToArray();
			if (jsonArray != null && jsonArray.size() > 0) 
			{
				for (Integer i = 0; i < jsonArray.size(); i++) 
				{
					JsonValue child = jsonArray.get(i);
					if (bRecycle) {
						recycleRecord(strEntName, child);
					} else {
						String strId = ensureRecordId(child);
						clearHis(strEntName, strId);
					}
				}
			}
			flage = deleteRecords(strEntName, strWhere);
		}
		return flage;
	}

	/**
	 * Splits strSet into key/value pairs on two separators and sets each non-null key as an
	 * attribute. If nothing parses, an empty document still goes to update, which may still stamp
	 * modify info when bInfo is set.
	 */
	public boolean updateAttr(String strEntName, String strSet,String strWhere, boolean bHis, boolean bInfo) 
	{
		JsonValue doc = new JsonValue();
		XHashtable attrsTable = ConvertUtil.toHashtable(strSet, XOSErrorCode.ALLATORIxDEMO(""), FormulaItem.ALLATORIxDEMO(""), false);
		if (attrsTable.size() > 0) 
		{
			Iterator<Map.Entry<Object, Object>> entries = attrsTable.entrySet().iterator();
			while (entries.hasNext()) 
			{
				Map.Entry<?, ?> entry = entries.next();
				Object key = entry.getKey();
				if (key != null)
				{
					Object value = entry.getValue();
					String name = key.toString();
					doc.setAttrValue(name,value,true);
				}
			}
		}
		return update(strEntName,doc,strWhere,bHis,bInfo);
	}

	public long getRecordCount(String strEntName, String strWhere) 
	{
		long rtn = 0;
		rtn = countRecords(strEntName, strWhere);
		return rtn;
	}

	/**
	 * Null or non-object documents return false without a write; otherwise the id is ensured and
	 * system stamps are added only when bInfo is true.
	 */
	public boolean insert(String strEntName, JsonValue jDoc, boolean bInfo) 
	{
		boolean flage = false;
		String id = ensureRecordId(jDoc);
		if (id != null) {
			setSysInfo(jDoc, bInfo);
			flage = insertRecord(strEntName, jDoc);
		}
		return flage;
	}

	public boolean updateAttr(String strEntName, String strSet,String strWhere, boolean bHis) 
	{
		return updateAttr(strEntName, strSet, strWhere, bHis,true);
	}

	public JsonValue selectPage(String strEntName, String strFields,String strWhere, String strOrderBy, long iPageSize, long iCurrentPage) 
	{
		return queryPage(strEntName, strFields, strWhere, strOrderBy,iPageSize, iCurrentPage);
	}

	/**
	 * Page size -1 fetches the whole result, and only its data attribute is returned, or null when
	 * queryPage gives null.
	 */
	public JsonValue select(String strEntName, String strFields, String strWhere, String strOrderBy) 
	{
		JsonValue rtn = null;
		JsonValue jDoc = queryPage(strEntName, strFields, strWhere, strOrderBy,-1, 0);
		if (jDoc != null) 
		{
			rtn = jDoc.getAttrValue(FormulaItem.ALLATORIxDEMO(""));
		}
		return rtn;
	}
	/**
	 * The short overloads default bInfo to true, so plain insert and update calls always stamp
	 * system info.
	 */
	public boolean insert(String strEntName, JsonValue jDoc) 
	{
		return insert(strEntName, jDoc,true);
	}
	public boolean update(String strEntName, JsonValue jDoc, String strWhere,boolean bHis) 
	{
		return update(strEntName, jDoc, strWhere, bHis,true);
	}
	/**
	 * Builds the set and where strings by putting the names between fixed fragments, then updates
	 * without history or stamps.
	 */
	protected boolean renameEntity(String strOldEntName, String strNewEntName) 
	{
		return updateAttr("", XOSErrorCode.ALLATORIxDEMO("") + strNewEntName + FormulaItem.ALLATORIxDEMO(""), 
				XOSErrorCode.ALLATORIxDEMO("") + strOldEntName + FormulaItem.ALLATORIxDEMO(""), false, false);
	}
	/**
	 * Each recycle entry that has both attributes is re-inserted under its stored entity name with
	 * bInfo false, so no new stamps are applied. The matching entries are then deleted. It returns
	 * true once any entries are found, whatever the individual inserts return.
	 */
	public boolean restoreRecycle(String strWhere) {
		boolean flage = false;
		JsonValue jsonValue = select("", "", strWhere, "");
		if (jsonValue != null){
			JsonArray jsonArray = jsonValue.getValToArray();
			if(jsonArray != null && jsonArray.size() > 0)
			{
				for (Integer i = 0; i < jsonArray.size(); i++) {
					JsonValue recyDoc = jsonArray.get(i);
					JsonValue entName = recyDoc.getAttrValue(XOSErrorCode.ALLATORIxDEMO(""));
					JsonValue entValDef = recyDoc.getAttrValue(FormulaItem.ALLATORIxDEMO(""));
					if(entValDef != null && entName != null){
						String strEntName = entName.getValToString();
						insert(strEntName, entValDef, false);
					}
				}
				delRecord("", strWhere, false);
				flage = true;
			}
		}
		return flage;
	}
	/**
	 * Clears history for each entry, using the two attributes read from it as entity name and
	 * record id, then deletes the matching entries and returns that deletion's result.
	 */
	public boolean delRecycle(String strWhere) 
	{
		boolean flage = false;
		JsonValue jsonValue = select("", "", strWhere, "");
		if (jsonValue != null) {
			JsonArray jsonArray = jsonValue.getValToArray();
			if(jsonArray != null && jsonArray.size() > 0)
			{
				for (Integer i = 0; i < jsonArray.size(); i++) {
					JsonValue recyDoc = jsonArray.get(i);
					JsonValue entName = recyDoc.getAttrValue(XOSErrorCode.ALLATORIxDEMO(""));
					JsonValue entValDef = recyDoc.getAttrValue(FormulaItem.ALLATORIxDEMO(""));
					if(entValDef != null && entName != null){
						String strEntName = entName.getValToString();
						String strId = entValDef.getValToString();
						clearHis(strEntName,strId);
					}
				}
				flage = delRecord("", strWhere, false);
			}
		}
		return flage;
	}

	/**
	 * Formats a filter from the entity name, history id and record id, in that argument order, and
	 * returns the first match or null.
	 */
	public JsonValue getHisInfo(String strEntName, String strRecID, String strHisID) 
	{
		new JsonValue();
		String strWhere = String.format(XOSErrorCode.ALLATORIxDEMO(""), strEntName,strHisID,strRecID);
		return selectTop("","",strWhere,"");
	}

	/**
	 * Returns all history entries for one entity and record, with a fixed field list and ordering.
	 */
	public JsonValue getHisArr(String strEntName, String strRecID) 
	{
		String strWhere = String.format(FormulaItem.ALLATORIxDEMO(""), strEntName,strRecID);
		return select("",XOSErrorCode.ALLATORIxDEMO(""),strWhere,FormulaItem.ALLATORIxDEMO(""));
	}

	protected boolean renameHisEntity(String strOldEntName,String strNewEntName) 
	{
		return updateAttr("", FormulaItem.ALLATORIxDEMO("") + strNewEntName 
				+ XOSErrorCode.ALLATORIxDEMO(""), FormulaItem.ALLATORIxDEMO("") 
				+ strOldEntName + XOSErrorCode.ALLATORIxDEMO(""), false, false);
	}
	/**
	 * Goes through delRecord with bRecycle false, so each matched entry's own history is also
	 * cleared before deletion.
	 */
	public boolean delHis(String strEntName, String strRecID, String strHisID) 
	{
		boolean rtn = false;
		String strWhere = String.format(XOSErrorCode.ALLATORIxDEMO(""), strEntName,strHisID, strRecID);
		rtn = delRecord("", strWhere, false);
		return rtn;
	}

	public boolean clearHis(String strEntName, String strRecID) 
	{
		boolean rtn = false;
		String strWhere = String.format(FormulaItem.ALLATORIxDEMO(""), strEntName, strRecID);
		rtn = delRecord("", strWhere, false);
		return rtn;
	}

	/**
	 * Builds a recycle entry with two current-time stamps, the user, the record id and the record
	 * as JSON text. It is inserted with bInfo false, and ensureRecordId may first add an id to
	 * jDoc.
	 */
	protected boolean recycleRecord(String strEntName, JsonValue jDoc) {
		boolean flage = false;
		if (jDoc != null && !jDoc.isNull())
		{
			JsonValue doc = new JsonValue();//回收站;
			String strRecID = ensureRecordId(jDoc);
			doc.setAttrValue(FormulaItem.ALLATORIxDEMO(""),ConvertUtil.dateTimeToString(DateTime.now()),true);
			doc.setAttrValue(XOSErrorCode.ALLATORIxDEMO(""),ConvertUtil.dateTimeToString(DateTime.now()),true);
			doc.setAttrValue(FormulaItem.ALLATORIxDEMO(""),this.userId,true);
			doc.setAttrValue(XOSErrorCode.ALLATORIxDEMO(""),this.userName,true);
			doc.setAttrValue(FormulaItem.ALLATORIxDEMO(""),strRecID,true);
			doc.setAttrValue(XOSErrorCode.ALLATORIxDEMO(""),"",true);
			doc.setAttrValue(FormulaItem.ALLATORIxDEMO(""),jDoc.toJSONString(),true);
			flage = insert("", doc,false);
		}
		return flage;
	}
	/**
	 * Gives paged access to recycle entries; paging is passed straight to queryPage.
	 */
	public JsonValue selectRecyclePage(String strFields,String strWhere, String strOrderBy, long iPageSize, long iCurrentPage) 
	{
		return selectPage("",strFields,strWhere,strOrderBy,iPageSize,iCurrentPage);
		
	}

	/**
	 * Uses the config schema and the default connection string, with no catalog override.
	 */
	public static DBAccess getDBAccess(String strCurUserID, String strCurUserName) {
		return getDBAccess(DBAccess.loadConfigSchema(), Util.getDBAccessConnectionString(), null, strCurUserID, strCurUserName);
	}


}
