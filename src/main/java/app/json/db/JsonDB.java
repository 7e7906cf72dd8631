package app.json.db;

import java.util.Iterator;
import java.util.Map;

import xos.ConvertUtil;
import xos.Util;
import xos.db.DB_DSN;
import xos.json.JsonArray;
import xos.json.JsonValue;
import xos.lang.StringCollection;
import xos.lang.XHashtable;
import xos.lang.XOSException;
import xos.script.ScriptCache;

public abstract class JsonDB
{

	public JsonDB(String connectionString){
		dsn.init(connectionString);
	}

	public JsonDB(String strDBSign, String strDataSource, String strInitialCatalog, String strUser, String strPassWord){
		dsn.init(strDBSign, strDataSource, strInitialCatalog, strUser, strPassWord);
	}

	public JsonDB(DB_DSN dsn){
		this.dsn.init(dsn);
	}

	public DB_DSN getDSN(){
		DB_DSN newDSN = new DB_DSN();
		newDSN.init(dsn);
		return newDSN;
	}
	public String getLastError()	{ return lastError; }
	public boolean hasTransaction()	{ return inTransaction; }
/**
 * 
 * @param strConnection String 数据库连接字符串.
 * @param strDBName 表示数据库名称。InitialCatalog
 * @return JsonDB
 */
	public static JsonDB getJsonDB(String strConnection, String strDBName){
		DB_DSN dsn = new DB_DSN();
		dsn.init(strConnection);
		return getJsonDB(dsn, strDBName);
	}
/**
 * 
 * @param dsn 数据库连接信息.
 * @return JsonDB
 */
	public static JsonDB getJsonDB(DB_DSN dsn){
		return getJsonDB(dsn, null);
	}
/**
 * 
 * @param dsn 数据库连接信息.
 * @param strDBName 表示数据库名称。InitialCatalog
 * @return JsonDB
 */
	public static JsonDB getJsonDB(DB_DSN dsn, String strDBName){
		JsonDB jncDB = null;
		if(dsn.DBSign.equals(XOSException.decode(""))){
			jncDB = new MongoJsonDB(dsn);
		}
		
		if(jncDB != null && strDBName != null && strDBName.length() > 0){
			dsn = jncDB.getDSN();
			dsn.InitialCatalog = strDBName;
			jncDB = jncDB.openDatabase(dsn);
		}
		
		return jncDB;
	}
/**
 * 打开指定的数据库
 * @param jDSN DB
 * @return JsonDB 
 */
	protected abstract JsonDB openDatabase(DB_DSN jDSN);
/**
 * 使用默认连接字符串获取 DB 
 */
	public static JsonDB getJsonDB(){
		return getJsonDB(Util.getJsonDBConnectionString(), null);
	}
/**
 * 使用默认连接字符串获取指定名称的 DB
 * @return JsonDB 
 */
	public static JsonDB getJsonDB(String strDBName){
		return getJsonDB(Util.getJsonDBConnectionString(), strDBName);
	}
/**
 * 标记是否为有效的 DB，初始值 false.
 */
	public boolean isOpen()
	{
		return opened;
	}
/**
 * 打开当前的 JsonDB
 * @return boolean  true，打开成功；false，打开失败。
 */
	public boolean open(){
		if(!opened){
			transactionDepth = 0;
			opened = openConnection(dsn);
		}

		if(opened){
			transactionDepth += 1;
		}
		return opened;
	}
/**
 * 表示 open 操作之后调用，根据情况关闭数据库。
 * @param bAbortRollback boolean （如果启用了事务）是否中途失败，利用事务回滚数据。
 */
	protected void endOperation(boolean bAbortRollback){
		if(isOpen()){
			try{
				boolean bEndOperatione = true;
				transactionDepth -= 1;
				if(hasTransaction()){
					bEndOperatione = bAbortRollback;
				}
				if(bEndOperatione && transactionDepth <= 0){
					closeConnection();
					inTransaction = false;
					opened = false;
					transactionDepth = 0;
				}
			}catch(Exception e){

			}
		}
	}

	public void close()
	{
		endOperation(true);
	}
/**
 * DB 对象析构时自动调用的方法，释放数据库资源。
 */
	@Override
	protected void finalize()
	{
		transactionDepth = 0;
		endOperation(true);
	}
/**
 * 开始事务.
 */
	public boolean beginTransaction()
	{
		if(open()){
			inTransaction = true;
		}
		return inTransaction;
	}
/**
 * 提交事务.
 */
	public boolean commitTransaction()
	{
		boolean success = false;
		if(inTransaction)
		{
			try{
				inTransaction = false;
				success = true;
			}catch(Exception e){

			}			
			endOperation(false);
		}
		return success;
	}
/**
 * 回滚事务.
 */
	public boolean rollbackTransaction()
	{
		boolean success = false;
		if(inTransaction)
		{
			try{
				inTransaction = false;
				success = true;
			}catch(Exception e){

			}			
			endOperation(false);
		}
		return success;
	}
/**
 * 设置 DB 访问错误原因。
 * @param strError String 错误原因。
 */
	protected void setLastError(String strError)
	{
		lastError = strError;
	}
/**
 * 写入调试日志。
 * @param strVal String 日志内容。
 */
	protected static void debugLog(String strVal)
	{
		Util.appendDebugLog(ScriptCache.decode("") + strVal);
	}

/**
 * 获取当前数据库的所有表名称. 
 * @return ATL 表名称集合。
 */
	public StringCollection getTableNames()
	{
		StringCollection collTbl = new StringCollection();
		if(open())
		{
			collTbl = listTables();
			endOperation(false);
		}
		return collTbl;
	}
/**
 * 判断当前的表是否存在.
 * @param strTblName String 表名称。
 * @return boolean true，表存储；false，表不存在。
 */
	public boolean isExistTable(String strTblName)
	{
		boolean exists = false;
		if(open())
		{
			exists = tableExists(strTblName);
			endOperation(false);
		}
		return exists;
	}
/**
 * 当前数据库中创建一个表.
 * @param strTblName String TableName，表名称。
 * @return boolean true，创建成功；false，创建失败。
 */
	public boolean createTable(String strTblName)
	{
		boolean success = false;
		if(open())
		{
			success = createTableImpl(strTblName);
			endOperation(false);
		}
		return success;
	}
/**
 * 当前数据库中复制一个表.
 * @param strTblName String TableName，待复制表的表名称。
 * @param strDesTblName String TableName，子副本名称。
 * @return boolean true，复制成功；false，复制失败。
 */
	public boolean copyTable(String strTblName, String strDesTblName)
	{
		boolean success = false;
		if(open())
		{
			endOperation(false);
		}
		return success;
	}
/**
 * 重新命名一个表.
 * @param strTblName String 老表名称。
 * @param strNewTblName String 新表名称。
 * @return boolean true，重命名成功；false，重命名失败。
 */
	public boolean renameTable(String strTblName, String strNewTblName)
	{
		boolean success = false;
		if(open())
		{
			success = renameTableImpl(strTblName, strNewTblName);
			endOperation(false);
		}
		return success;
	}
/**
 * 删除一个表.
 * @param strTblName String 表名称。
 * @return boolean true，删除成功；false，删除失败。
 */
	public boolean dropTable(String strTblName)
	{
		boolean success = false;
		if(open())
		{
			success = dropTableImpl(strTblName);
			endOperation(false);
		}
		return success;
	}
/**
 * 当前数据库中插入一个 JsonDocument.
 * @param strTblName String 表名称。
 * @param jDoc JsonValue 要保存到表中的数据，JsonValue，JSON 值对象。
 * @return boolean true，新建成功；false，新建失败。
 */
	public boolean insert(String strTblName, JsonValue jDoc){
		boolean success = false;
		if(jDoc != null && !jDoc.isNull())
		{
			if(open()){
				success = insertDocument(strTblName, jDoc);
				endOperation(false);
			}
		}
		return success;
	}
/**
 * 当前数据库中更新一个 JsonDocument.
 * @param strTblName String 表名称。
 * @param jDoc JsonValue 要保存到表中的数据，JsonValue，JSON 值对象。
 * @param strWhere 更新条件.
 * @return boolean true，更新成功；false，更新失败。
 */
	public boolean update(String strTblName, JsonValue jDoc, String strWhere){
		boolean success = false;
		if(jDoc != null && !jDoc.isNull())
		{
			if(open()){
				success = updateDocument(strTblName, jDoc, strWhere);
				endOperation(false);
			}
		}
		return success;
	}
/**
 * 删除指定表中符合条件的记录.
 * @param strTblName String 表名称。
 * @param strWhere String 删除条件。
 * @return boolean true，删除成功；false，删除失败。
 */
	public boolean delRecord(String strTblName, String strWhere){
		boolean success = false;
		if(open()){
			success = deleteRecords(strTblName, strWhere);
			endOperation(false);
		}
		return success;
	}
	
/**
 * 修改当前 Document 中的键.
 * @param strTblName String 表名称。
 * @param jDoc JsonValue 要保存到表中的数据，JsonValue，JSON 值对象。
 * @param strWhere 修改条件.
 * @return boolean true，修改成功；false，修改失败。
 */
	public boolean updateSet(String strTblName, JsonValue jDoc, String strWhere){
		boolean success = false;
		if(jDoc != null && !jDoc.isNull()){
			if(open()){
				success = updateRecords(strTblName, jDoc, strWhere);
				endOperation(false);
			}
		}
		return success;
	}
/**
 * 将键值字符串转换为 JsonValue 后更新符合条件的记录.
 * @param strTblName String 表名称。
 * @param strSet String 要设置的键值字符串。
 * @param strWhere 修改条件.
 * @return boolean true，修改成功；false，修改失败。
 */
	public boolean updateAttr(String strTblName, String strSet, String strWhere){
		boolean success = false;
		JsonValue jDoc = new JsonValue();
		Object objKey;
		Object objVal;
		XHashtable table = ConvertUtil.toHashtable(strSet, ScriptCache.decode(""), XOSException.decode(""), false);
		Iterator<Map.Entry<Object, Object>> iterator;
		Map.Entry<Object, Object> entryKV;
		String strKey;

		if(table.size() > 0){
			iterator = table.entrySet().iterator();
			while(iterator.hasNext()){
				entryKV = iterator.next();
				objKey = entryKV.getKey();
				if(objKey != null)
				{
					objVal = entryKV.getValue();
					strKey = objKey.toString();
					jDoc.setAttrValue(strKey, objVal, true);
				}
			}
		}
		
		if(!jDoc.isNull()){
			if(open()){
				success = update(strTblName, jDoc, strWhere);
				endOperation(false);
			}
		}
		return success;
	}	
/**
 * 获取指定表中记录的数量.
 * @param strTblName String 表名称。
 * @param strWhere 返回条件。
 * @return long 记录的条数。
 */
	public long getRecordCount(String strTblName, String strWhere){
		long count = 0;
		JsonValue result;
		if(open()){
			result = new JsonValue();
			result = queryRecords(strTblName, "", strWhere, "", -1, 0, false);
			count = ConvertUtil.toLong(result.getAttrValue(ScriptCache.decode(""), 0).getValue());
			endOperation(false);
		}
		return count;
	}
/**
 * 根据条件从指定的数组中选取指定的数据用页分页.
 * @param strTblName String 数组名称。
 * @param strFields 返回字段列表。
 * @param strWhere 返回条件。
 * @param strOrderBy 排序。
 * @param iPageSize long 每次返回的记录的条数。
 * @param iCurrentPage long 当前页号.
 * @return ATL 查询的结果。
 */
	public JsonValue selectPage(String strTblName, String strFields, String strWhere, String strOrderBy, long iPageSize, long iCurrentPage){
		JsonValue result = new JsonValue();
		if(open()){
			result = queryRecords(strTblName, strFields, strWhere, strOrderBy, iPageSize, iCurrentPage, true);
			endOperation(false);
		}
		return result;
	}
/**
 * 根据条件从指定的数组中选取所有符合条件的数据.
 * @param strTblName String 数组名称。
 * @param strFields 返回字段列表。
 * @param strWhere 返回条件。
 * @param strOrderBy 排序。
 * @return JsonValue 查询的结果。
 */
	public JsonValue select(String strTblName, String strFields, String strWhere, String strOrderBy){
		JsonValue result = null;
		if(open()){
			result = queryRecords(strTblName, strFields, strWhere, strOrderBy, -1, 0, true);
			if(result != null)
				result = result.getAttrValue(ScriptCache.decode(""));
			endOperation(false);
		}
		return result;
	}
/**
 * 根据条件从指定的数组中选取第一条数据.
 * @param strTblName String 数组名称。
 * @param strFields 返回字段列表。
 * @param strWhere 返回条件。
 * @param strOrderBy 排序。
 * @return JsonValue 查询的结果。
 */
	public JsonValue selectTop(String strTblName, String strFields, String strWhere, String strOrderBy){
		JsonValue result = null;
		JsonValue rows = null;
		JsonArray array = null;
		if(open()){
			rows = queryRecords(strTblName, strFields, strWhere, strOrderBy, 1, 0, true);
			if(rows != null){
				rows = rows.getAttrValue(XOSException.decode(""));
				if(rows != null){
					array = rows.getValToArray();
					if(array != null && array.size() > 0){
						result = array.get(0);
					}
				}
			}
			endOperation(false);
		}
		return result;
	}
 
//实现接口藏起来，一般无需关注
 
	protected abstract boolean openConnection(DB_DSN dsn);
/**
 * 关闭当前的 JsonDB
 * @return boolean  true，关闭成功；false，关闭失败。
 */
	protected abstract boolean closeConnection();
/**
 * 当前数据库中创建一个表.
 * @param strTblName String TableName，表名称。
 * @return boolean true，创建成功；false，创建失败。
 */
	protected abstract boolean createTableImpl(String strTblName);
/**
 * 重新命名一个集合.
 * @param strTblName String 老集合名称。
 * @param strNewTblName String 新表名称。
 * @return boolean true，重命名成功；false，重命名失败。
 */
	protected abstract boolean renameTableImpl(String strTblName, String strNewTblName);
/**
 * 删除一个集合.
 * @param strTblName String 集合名称。
 * @return boolean true，删除成功；false，删除失败。
 */
	protected abstract boolean dropTableImpl(String strTblName);
/**
 * 当前数据库中获取一个 JSON 值对象.
 * @param strTblName String 表名称。
 * @param strFields 返回字段列表。
 * @param strWhere 返回条件。
 * @param strOrderBy 排序。
 * @param iPageSize long 每次返回的记录的条数。
 * @param iCurrentPage long 当前页号.
 * @param bPage boolean 是否分页。
 * @return JsonValue 查询到的所有的 JsonValue 值对象。
 */
	protected abstract JsonValue queryRecords(String strTblName, String strFields, String strWhere, String strOrderBy, long iPageSize, long iCurrentPage, boolean bPage);
/**
 * 当前数据库中插入一个 JsonValue.
 * @param strTblName String 表名称。
 * @param jDoc JsonValue 要保存到表中的数据，JsonValue，JSON 值对象。
 * @return boolean true，新建成功；false，新建失败。
 */
	protected abstract boolean insertDocument(String strTblName, JsonValue jDoc);
	protected abstract boolean updateRecords(String strTblName, JsonValue jDoc, String strWhere);
	protected abstract boolean updateDocument(String strTblName, JsonValue jDoc, String strWhere);
	protected abstract boolean deleteRecords(String strTblName, String strWhere);
/**
 * 判断指定的表是否存在.
 * @param strTblName String 表名称。
 * @return boolean true，表存储；false，表不存在。
 */
	protected abstract boolean tableExists(String strTblName);
/**
 * 获取当前数据库的所有表名称.
 * @return ATL 表名称集合。
 */
	protected abstract StringCollection listTables();
	
	private DB_DSN dsn = new DB_DSN();
	private boolean opened = false;
	private long transactionDepth = 0;
	private boolean inTransaction = false;		//是否 正在事务中
	private String lastError = "";				//最后访问的错误
}
