/*
 * Adapts the JsonDB table-and-record interface to MongoDB through the legacy Java driver. Tables
 * map to collections in one database whose name comes from the DSN catalog, and records are JSON
 * documents converted with the driver's JSON parser and serializer. openConnection keeps a single
 * Mongo client in a field, and every other operation reaches the database through getDatabase,
 * which yields null until that client is open. Where strings are parsed by FormulaParse and
 * evaluated with this object as the callback, so calcLogicCallBack turns each operator node into
 * part of a query DBObject. Most failures are logged and returned as false or an empty result
 * rather than thrown.
 */
package app.json.db;

import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;
import com.mongodb.DB;
import com.mongodb.DBCollection;
import com.mongodb.DBCursor;
import com.mongodb.DBObject;
import com.mongodb.Mongo;
import com.mongodb.MongoURI;
import com.mongodb.util.JSON;

import java.util.Iterator;
import java.util.regex.Pattern;

import xos.ConvertUtil;
import xos.StringUtil;
import xos.db.DB_DSN;
import xos.json.JsonValue;
import xos.lang.StringCollection;
import xos.lang.XArrayList;
import xos.parse.FormulaItem;
import xos.parse.FormulaParse;
import xos.thread.RWHashtable;

class MongoJsonDB extends JsonDB implements FormulaItem.CallBack
{
	/**
	 * The one client for this instance; it is set only when openConnection succeeds and reset to
	 * null by closeConnection or a failed open.
	 */
	private Mongo mongo = null;
	
	/**
	 * 구성자
	 */
	public MongoJsonDB(String strUrl, String strUser, String strPassWord, String strDataSource, String strInitialCatalog) 
	{
		super(strUrl, strUser, strPassWord, strDataSource, strInitialCatalog);
	}
	
	public MongoJsonDB(DB_DSN dsn) 
	{
		super(dsn);
	}
	
	/**
	 * Each constructor only forwards to JsonDB; no connection is made here, which is left to
	 * openConnection.
	 */
	public MongoJsonDB(String strUrl) 
	{
		super(strUrl);
	}
	
	/**
	 * 데이터베이스 이름으로 사용할 문자를 돌려준다.
	 * @param strDBName 데이터베이스 이름으로 설정되는 문자
	 * @return String 문자 
	 */
	private String toMongoDbName(String strDBName)
	{
		//.문자를 _문자로 치환합니다.
		return strDBName.replace('.','_');
	}
	
	/**
	 * DB연결을 설정합니다.
	 * @param dsn 연결설정
	 * @return 연결 성공여부
	 */
	@Override
	protected boolean openConnection(DB_DSN dsn) 
	{
		// The local client below shadows the field on purpose, so the field is assigned only after
		// the database lookup succeeds and a failed attempt leaves no half-opened client behind.
		boolean bRet = false;
		try
		{
			// The connection URI is produced by formatting the user, password, data source and
			// catalog into a template string, in that argument order.
			String sConnectionString = String.format(XArrayList.decrypt("")
						, dsn.User, dsn.PassWord, dsn.DataSource, dsn.InitialCatalog);
			Mongo mongo = new MongoURI(sConnectionString).connect();
			// The catalog name goes through toMongoDbName so that, for example, a catalog
			// "shop.main" is looked up as "shop_main", the same name getDatabase uses later.
			if(mongo.getDB(toMongoDbName(dsn.InitialCatalog)) != null)
			{
				this.mongo = mongo;
				bRet = true;
			}
		}
		catch(Exception e) 
		{
			debugLog(ConvertUtil.toString(e));
			this.mongo = null;
		}
		
		return bRet;
	}
	
	@Override
	protected boolean closeConnection() 
	{
		// Returns false both when nothing was open and when close throws; in the throwing case the
		// field keeps its client.
		boolean bRet = false;
		if(this.mongo != null) 
		{
			try
			{
				this.mongo.close();
				this.mongo = null;
				bRet = true;
			}
			catch(Exception e) 
			{
				debugLog(ConvertUtil.toString(e));
			}
		}
		return bRet;
	}
	
	/**
	 * Callers treat a null result as "not connected"; isOpen and getDSN come from JsonDB, and the
	 * name is derived exactly as in openConnection.
	 */
	private DB getDatabase() 
	{
		DB oRet = null;
		if(this.isOpen()) 
		{
			String strDBName = this.toMongoDbName(this.getDSN().InitialCatalog);
			oRet = this.mongo.getDB(strDBName);
		}
		return oRet;
	}
	
	/**
	 * 테이블 목록을 돌려줍니다.
	 * @return 테이블 모음 
	 */
	@Override
	protected StringCollection listTables() 
	{
		// An unopened connection yields an empty collection rather than null.
		StringCollection oRet = new StringCollection();
		
		DB oDB = this.getDatabase();
		if(oDB != null) 
		{
			DB db = oDB;
			for(String strTblName : db.getCollectionNames()) 
			{
				oRet.add(strTblName);
			}
		}
		
		return oRet;
	}
	
	
	/**
	 * 테이블이름으로 테이블의 존재여부를 돌려줍니다.
	 * @param strTblName 테이블 이름
	 * @return 테이블 존재여부
	 */
	@Override
	protected boolean tableExists(String strTblName) 
	{
		boolean bRet = false;
		DB oDB = this.getDatabase();
		if(oDB != null) 
		{
			bRet = oDB.collectionExists(strTblName);
		}
		return bRet;
	}
	
	/**
	 * With bGenerate false, a missing collection yields null, which the rename, drop, update,
	 * delete and query paths use to fail early. With bGenerate true, a missing collection is
	 * created first, and an index is added only when it was created in this call.
	 */
	private DBCollection getCollection(String strTblName, boolean bGenerate) 
	{
		DBCollection oRet = null;
		DB oDB = this.getDatabase();
		if(oDB != null) 
		{
			boolean bAbleCreated = true;
			
			boolean bCreated = false;
			if(!oDB.collectionExists(strTblName)) 
			{
				//콜렉션이 존재하지 않습니다.
				if(!bGenerate) 
				{
					bAbleCreated = false;
				}
				else 
				{
					//콜렉션을 생성합니다.
					DBObject oOption = (new BasicDBObject()).append(XArrayList.decrypt(""), false);
					// Even if creation returns null, bAbleCreated stays true, so the collection
					// handle is still fetched below; only bCreated records the outcome and so
					// decides whether the index is added.
					DBCollection oColl = oDB.createCollection(strTblName, oOption);
					if(oColl != null) 
					{
						bCreated = true;
					}
					else 
					{
						bCreated = false;
					}
				}
			}
			
			if(bAbleCreated)
			{
				oRet = oDB.getCollection(strTblName);
				if(bCreated) 
				{
					oRet.createIndex(new BasicDBObject("", 1));
				}
			}
		}
		
		return oRet;
	}
	
	
	private static Object toDbValue(String strValue) 
	{
		Object oRet = null;
		String sLower = strValue.trim().toLowerCase();
		if(strValue.startsWith(XArrayList.decrypt("")))
		{
			oRet = StringUtil.removeQuot(strValue);
		}
		else if(sLower.equals(RWHashtable.decrypt("")) || sLower.equals(XArrayList.decrypt("")))
		{
			oRet = ConvertUtil.toBoolean(strValue);
		}
		else if(sLower.equals(RWHashtable.decrypt(""))) 
		{
			oRet = null;
		}
		else 
		{
			//일반 숫자 타입입니다.
			oRet = ConvertUtil.toDouble(strValue);
		}
		
		return oRet;
	}
	
	/**
	 * Wraps a value in nested objects that follow a dotted-style attribute path. Segments are
	 * walked from last to first, joining plain segments into one key with a separator string. A
	 * segment ending in the array marker has its text from the last '[' onward removed, and the
	 * value built so far is wrapped twice: first under the accumulated key, then under a fixed
	 * key. The key is then restarted from that segment.
	 */
	private static Object buildNested(String strAttrName, Object oRValTemp) 
	{
		Object oRet = null;
		
		StringCollection oCol = ConvertUtil.toStringColl(StringUtil.removeQuot(strAttrName), XArrayList.decrypt(""));
		int iSize = oCol.size();
		String sKey = "";
		Object oVal = oRValTemp;
		for(int iCol=iSize-1; iCol>=0; iCol--)
		{
			String strValue = oCol.get(iCol);
			if(strValue.endsWith(RWHashtable.decrypt(""))) 
			{
				int iFlag = strValue.lastIndexOf('[');
				if(iFlag >= 0) 
				{
					strValue = StringUtil.substr(strValue, 0, iFlag);
				}
				DBObject oTemp = new BasicDBObject();
				oTemp.put(sKey, oVal);
				oVal = oTemp;
				// The key is reset so the stripped segment name starts the key for the next outer
				// level instead of being joined to the inner key.
				sKey = "";
				oTemp = new BasicDBObject();
				oTemp.put(XArrayList.decrypt(""), oVal);
				oVal = oTemp;
			}
			if(sKey.length() > 0)
			{
				String strAttr = RWHashtable.decrypt("");
				sKey = new StringBuilder(strAttr).append(sKey).toString();
			}
			sKey = new StringBuilder(strValue).append(sKey).toString();
		}
		
		// A plain single segment "age" with value 30.0 gives {age: 30.0}; an empty key means the
		// last step was an array wrap, so the wrapper is returned unchanged.
		if(sKey.length() > 0)
		{
			oRet = new BasicDBObject();
			((DBObject)oRet).put(sKey, oVal);
		}
		else 
		{
			oRet = oVal;
		}
		
		return oRet;
	}
	
	/**
	 * Returns the first segment of a path after removing quotes, or an empty string when splitting
	 * yields nothing; projection and sorting use it, so nested paths act on their top-level
	 * attribute.
	 */
	private static String firstSegment(String strAttrName) 
	{
		String strRet = "";
		StringCollection oCol = ConvertUtil.toStringColl(StringUtil.removeQuot(strAttrName), RWHashtable.decrypt(""));
		int iSize = oCol.size();
		int iCol=0;
		if(iSize > 0)
		{
			String strAttr = oCol.get(iCol);
			strRet = strAttr;
		}
		return strRet;
	}
	
	/**
	 * 조건문자에 따른 DBObject를 돌려줍니다.
	 * @param strWhere 조건문자
	 * @return DBObject.class
	 */
	private DBObject buildWhere(String strWhere) 
	{
		// Null covers both an empty condition and one that fails to parse or evaluate, so callers
		// compare the trimmed text to tell the two cases apart.
		DBObject oRet = null;
		
		String strFormula = strWhere.trim();
		if(strFormula.length() > 0) 
		{
			FormulaParse oFormulaParse = new FormulaParse();
			FormulaItem oFormulaItem = oFormulaParse.calcWhere(strFormula);
			if(oFormulaItem != null) 
			{
				// Evaluation calls back into calcLogicCallBack on this object for each node, which
				// is why the result can be cast to DBObject.
				Object oCalcRet = oFormulaItem.calc(this,null);
				if(oCalcRet != null) 
				{
					oRet = (DBObject)oCalcRet;
				}
			}
		}
		return oRet;
	}
	
	
	private DBObject buildFields(String strFields) 
	{
		// Null means no projection is passed to find; a non-empty list maps each first segment to
		// true, and repeated names are added only once.
		DBObject oRet = null;
		String strFormula = StringUtil.removeSpaceChar(strFields);
		if(strFormula.length() > 0 && !strFormula.equals(XArrayList.decrypt("")))
		{
			//필드지정입니다.
			oRet = new BasicDBObject();
			StringCollection oCol = ConvertUtil.toStringColl(strFormula, RWHashtable.decrypt(""));
			Integer iSize = oCol.size();
			for(Integer iCol=0; iCol<iSize; iCol++)
			{
				String strAttrName = oCol.get(iCol);
				strAttrName = firstSegment(strAttrName);
				if(!oRet.containsField(strAttrName)) 
				{
					oRet.put(strAttrName, true);
				}
			}
		}
		return oRet;
	}
	
	/**
	 * Each comma-style item is split into a name and an optional direction; a name alone sorts
	 * ascending, and only the first occurrence of a top-level name counts, mapped to 1 for
	 * ascending or -1 for descending.
	 */
	private DBObject buildSort(String strSort) 
	{
		DBObject oRet = null;
		
		String strTrim = strSort.trim();
		if(strTrim.length() > 0) 
		{
			oRet = new BasicDBObject();
			StringCollection oCol = ConvertUtil.toStringColl(strTrim, XArrayList.decrypt(""));
			Integer iSize = oCol.size();
			for(Integer iCol=0; iCol<iSize; iCol++)
			{
				StringCollection oPartCol = ConvertUtil.toStringColl(oCol.get(iCol), RWHashtable.decrypt(""));
				if(oPartCol.size() > 0){
					String strAttrName = oPartCol.get(0).trim();
					if(strAttrName.length() > 0) 
					{
						//속성명을 추출합니다.
						boolean bAsc = true;
						if(oPartCol.size() > 1) 
						{
							//오름차순여부를 추출합니다.
							String strArr = oPartCol.get(1).toLowerCase();
							bAsc = strArr.equals("");
						}
						
						String strAttrNameTemp = firstSegment(strAttrName);
						if(!oRet.containsField(strAttrNameTemp)) 
						{
							//중복되지 않는 속성명입니다.
							if(bAsc)
							{
								oRet.put(strAttrNameTemp, 1);
							}
							else 
							{
								oRet.put(strAttrNameTemp, -1);
							}
						}
					}
				}
			}
		}
		return oRet;
	}
	
	@Override
	protected boolean createTableImpl(String strTblName) 
	{
		// Creation is idempotent here: an existing collection also counts as success.
		return this.getCollection(strTblName, true) != null;
	}
	
	@Override
	protected boolean renameTableImpl(String strTblName, String strNewTblName) 
	{
		boolean bRet = false;
		DBCollection oColl = this.getCollection(strTblName, false);
		if(oColl != null) 
		{
			try
			{
				// The second argument leaves an existing target in place, so renaming onto a
				// collection that already exists throws, and that is reported as false.
				DBCollection oRetColl = oColl.rename(strNewTblName, false);
				if(oRetColl != null) 
				{
					bRet = true;
				}
			}
			catch(Exception e) 
			{
				debugLog(ConvertUtil.toString(e));
			}
		}
		return bRet;
	}
	
	@Override
	protected boolean dropTableImpl(String strTblName) 
	{
		boolean bRet = false;
		DBCollection Coll = this.getCollection(strTblName, false);
		if(Coll != null) 
		{
			try {
				// Indexes are dropped before the collection itself; either call throwing leaves
				// the result false.
				Coll.dropIndexes();
				Coll.drop();
				bRet = true;
			}
			catch(Exception e) 
			{
				debugLog(ConvertUtil.toString(e));
			}
		}
		return bRet;
	}
	
	@Override
	protected boolean insertDocument(String strTblName, JsonValue jDoc) 
	{
		boolean bRet = false;
		try
		{
			// Inserting creates the collection on demand, unlike updates, deletes and queries,
			// which need it to exist.
			DBCollection oColl = this.getCollection(strTblName, true);
			if(oColl != null) 
			{
				// The document is round-tripped through its JSON text; a value that does not parse
				// to an object fails the cast and is caught, returning false.
				DBObject oJsonDoc = (DBObject)JSON.parse(jDoc.toJSONString());
				oColl.insert(oJsonDoc);
				bRet = true;
			}
		}
		catch(Exception e) 
		{
			debugLog(ConvertUtil.toString(e));
		}
		return bRet;
	}
	
	@Override
	protected boolean updateDocument(String strTblName, JsonValue jDoc, String strWhere) 
	{
		boolean bRet = false;
		try
		{
			DBCollection oColl = this.getCollection(strTblName, false);
			if(oColl != null) 
			{
				DBObject oJsonDoc = (DBObject)JSON.parse(jDoc.toJSONString());
				DBObject oWhere = this.buildWhere(strWhere);
				// An empty or invalid condition gives a null filter, so no document is touched and
				// false is returned; a whole-table update is never done here.
				if(oWhere != null) 
				{
					// One field is stripped from the replacement before calling update, which
					// replaces the first matching document with this object.
					oJsonDoc.removeField(RWHashtable.decrypt(""));
					oColl.update(oWhere, oJsonDoc);
					bRet = true;
				}
			}
		}
		catch(Exception e) 
		{
			debugLog(ConvertUtil.toString(e));
		}
		return bRet;
	}
	
	@Override
	protected boolean updateRecords(String strTblName, JsonValue jDoc, String strWhere) 
	{
		boolean bRet = false;
		try
		{
			DBCollection oColl = this.getCollection(strTblName, false);
			if(oColl != null) 
			{
				DBObject oJsonDoc = (DBObject)JSON.parse(jDoc.toJSONString());
				DBObject oWhere = this.buildWhere(strWhere);
				if(oWhere != null) 
				{
					oJsonDoc.removeField(RWHashtable.decrypt(""));
					oJsonDoc.removeField("");
					
					// The remaining fields are placed under a single key of an outer object, and
					// updateMulti applies it to every document that matches the filter.
					DBObject oRenameSet = new BasicDBObject();
					oRenameSet.put(XArrayList.decrypt(""), oJsonDoc);
					oColl.updateMulti(oWhere, oRenameSet);
					bRet = true;
				}
			}
		}
		catch(Exception e) 
		{
			debugLog(ConvertUtil.toString(e));
		}
		return bRet;
	}
	
	@Override
	protected boolean deleteRecords(String strTblName, String strWhere) 
	{
		boolean bRet = false;
		try
		{
			DBCollection oColl = this.getCollection(strTblName, false);
			if(oColl != null) 
			{
				DBObject oWhere = this.buildWhere(strWhere);
				// Only an empty condition deletes everything; non-empty text that fails to parse
				// leaves the collection untouched and returns false.
				if(strWhere.trim().length() <= 0 || oWhere != null) 
				{
					if(oWhere != null) 
					{
						oColl.remove(oWhere);
						bRet = true;
					}
					else 
					{
						//조건이 없어 전체를 삭제합니다.
						oWhere = new BasicDBObject();
						oColl.remove(oWhere);
						bRet = true;
					}
				}
			}
		}
		catch(Exception e) 
		{
			debugLog(ConvertUtil.toString(e));
		}
		return bRet;
	}
	
	/**
	 * 조건, 정렬, 필드, 페이지 설정에 따라 테이블을 조회합니다.
	 */
	@Override
	protected JsonValue queryRecords(String strTblName, String strFields, String strWhere, String strOrderBy, long iPageSize, long iCurrentPage, boolean bRetData) 
	{
		JsonValue oRet = new JsonValue();
		
		try {
			DBCollection oColl = this.getCollection(strTblName, false);
			if(oColl != null) 
			{
				DBObject oWhere = this.buildWhere(strWhere);
				DBObject oSort = this.buildSort(strOrderBy);
				//필드값을 구성합니다.
				DBObject oFields = this.buildFields(strFields);
				
				// A non-empty condition that produced no filter stops the search, and the result
				// keeps none of the paging attributes.
				boolean bAbleSearch = true;
				
				String strTrimFormula = strWhere.trim();
				if(strTrimFormula.length() > 0 && oWhere == null) 
				{
					//조건이 잘못되었어 검색 자체를 하지 않습니다.
					bAbleSearch = false;
					debugLog(XArrayList.decrypt(""));
				}
				
				if(bAbleSearch) 
				{
					//검색을 실행합니다.
					if(oWhere == null) 
					{
						oWhere = new BasicDBObject();
					}
					
					DBCursor oDBCurr = oColl.find(oWhere, oFields);
					if(oSort != null) 
					{
						//정렬이 있습니다.
						oDBCurr = oDBCurr.sort(oSort);
					}
					
					// The count is taken before skip and limit, so it is the total number of
					// matches, not the size of the page.
					long iTotalCount = oDBCurr.count();
					long iPageCount = 0;
					
					// Pages are zero-based and clamped. For example, 25 matches with a page size
					// of 10 give 3 pages; a requested page 5 becomes page 2, which skips 20
					// documents and returns the last 5. With no matches, the page count and
					// current page are both 0.
					if(iPageSize > 0) 
					{
						//페이지 개념이 있습니다.
						//1. 전체 페이지 숫자를 구성합니다.
						if(iTotalCount > 0) 
						{
							//검색 데이터가 있습니다.
							if(iTotalCount % iPageSize == 0) 
							{
								iPageCount = iTotalCount / iPageSize;
							}
							else 
							{
								iPageCount = iTotalCount / iPageSize + 1;
							}
						}
						
						if(iPageCount <= iCurrentPage)
						{
							if(iPageCount > 0) 
							{
								iCurrentPage = iPageCount - 1;
							}
							else 
							{
								iCurrentPage = 0;
							}
						}

						// The product is cast to int before skip, so positions past the int range
						// are not supported.
						int iStartPos = (int)(iPageSize * iCurrentPage);
						if(iStartPos > 0) 
						{
							oDBCurr = oDBCurr.skip(iStartPos);
						}
						oDBCurr = oDBCurr.limit((int)iPageSize);
					}
					
					// The size, clamped page, page count and total are always written when a
					// search runs, so callers can page without fetching data by passing bRetData
					// false.
					oRet.setAttrValue(RWHashtable.decrypt(""), iPageSize, true);
					oRet.setAttrValue(XArrayList.decrypt(""), iCurrentPage, true);
					oRet.setAttrValue(RWHashtable.decrypt(""), iPageCount, true);
					oRet.setAttrValue(XArrayList.decrypt(""), iTotalCount, true);
					
					if(bRetData) 
					{
						// The data attribute is first set to null, then fetched and filled item by
						// item with each document serialized to JSON.
						oRet.setAttrValue(RWHashtable.decrypt(""), null, true);
						JsonValue oArr = oRet.getAttrValue(XArrayList.decrypt(""));
						Iterator<DBObject> oRes = oDBCurr.iterator();
						while(oRes.hasNext()){
							DBObject oData = oRes.next();
							oArr.appendArrItemJSON(JSON.serialize(oData));
						}
					}
				}
			}
		}
		catch(Exception e) 
		{
			debugLog(ConvertUtil.toString(e));
		}
		
		return oRet;
	}

	@Override
	protected JsonDB openDatabase(DB_DSN dsn) 
	{
		// Returns a new, unopened instance for the given DSN instead of reusing this connection.
		JsonDB oRet = null;
		try
		{
			oRet = new MongoJsonDB(dsn);
		}
		catch(Exception e) 
		{
			oRet = null;
		}
		
		return oRet;
	}

	@Override
	public Object calcLogicCallBack(String strLogic, Object oLVal,Object oRVal, Object pCtx) 
	{
		Object oRet = null;
		if(strLogic.equals(XArrayList.decrypt("")))
		{
			BasicDBList oArr = new BasicDBList();
			oArr.add(oLVal);
			oArr.add(oRVal);
			oRet = new BasicDBObject();
			((DBObject)oRet).put(RWHashtable.decrypt(""), oArr);
		}
		else if(strLogic.equals(XArrayList.decrypt("")))
		{
			BasicDBList oArr = new BasicDBList();
			oArr.add(oLVal);
			oArr.add(oRVal);
			oRet = new BasicDBObject();
			((DBObject)oRet).put(RWHashtable.decrypt(""), oArr);
		}
		else if(strLogic.equals(XArrayList.decrypt("")))
		{
			oRet = new BasicDBObject();
			((DBObject)oRet).put(RWHashtable.decrypt(""), oRVal);
		}
		else if(strLogic.length() == 0)
		{
			oRet = oLVal;
		}
		else 
		{
			String strLeft = oLVal.toString();
			String strRight = oRVal.toString();
			
			//오른쪽 값을 형식에 맞는 값으로 변환합니다.
			Object oRightValue = MongoJsonDB.toDbValue(strRight);
			Object oTemp = oRightValue;
			
			if(strLogic.equals(XArrayList.decrypt(""))) 
			{
				oTemp = new BasicDBObject();
				((DBObject)oTemp).put(RWHashtable.decrypt(""), oRightValue);
			}
			else if(strLogic.equals(XArrayList.decrypt("")))
			{
				oTemp = new BasicDBObject();
				((DBObject)oTemp).put(RWHashtable.decrypt(""), oRightValue);
			}
			else if(strLogic.equals(XArrayList.decrypt("")))
			{
				oTemp = new BasicDBObject();
				((DBObject)oTemp).put(RWHashtable.decrypt(""), oRightValue);
			}
			else if(strLogic.equals(XArrayList.decrypt("")))
			{
				oTemp = new BasicDBObject();
				((DBObject)oTemp).put(RWHashtable.decrypt(""), oRightValue);
			}
			else if(strLogic.equals(XArrayList.decrypt("")))
			{
				// This operator uses the typed value itself, giving a direct equality match on the
				// attribute.
				oTemp = oRightValue;
			}
			else if(strLogic.equals(RWHashtable.decrypt("")))
			{
				oTemp = new BasicDBObject();
				((DBObject)oTemp).put(XArrayList.decrypt(""), oRightValue);
			}
			else if(strLogic.equals(RWHashtable.decrypt("")))
			{
				// For the pattern operator, the operand is unquoted, a fixed series of substring
				// replacements is applied, and the result is framed by a prefix and suffix. It is
				// then compiled case-insensitive and multiline as a java.util.regex.Pattern, which
				// the driver sends as a regular expression.
				strRight = StringUtil.removeQuot(strRight.trim()); //정규식 부분만 추출
				
				strRight = strRight.replace(XArrayList.decrypt(""), RWHashtable.decrypt(""));
				strRight = strRight.replace(XArrayList.decrypt(""),RWHashtable.decrypt(""));
				strRight = strRight.replace(XArrayList.decrypt(""), RWHashtable.decrypt(""));
				strRight = strRight.replace(XArrayList.decrypt(""), RWHashtable.decrypt(""));
				strRight = strRight.replace(XArrayList.decrypt(""), RWHashtable.decrypt(""));
				
				strRight = strRight.replace(XArrayList.decrypt(""), RWHashtable.decrypt(""));
				strRight = strRight.replace(XArrayList.decrypt(""), RWHashtable.decrypt(""));
				strRight = strRight.replace(XArrayList.decrypt(""), RWHashtable.decrypt(""));
				strRight = strRight.replace(XArrayList.decrypt(""), RWHashtable.decrypt(""));
				
				strRight = strRight.replace("", XArrayList.decrypt(""));
				strRight = strRight.replace(RWHashtable.decrypt(""), XArrayList.decrypt(""));
				strRight = strRight.replace(RWHashtable.decrypt(""),XArrayList.decrypt(""));
				strRight = strRight.replace(RWHashtable.decrypt(""), XArrayList.decrypt(""));
				
				oTemp = Pattern.compile(new StringBuilder(RWHashtable.decrypt("")).append(strRight).append(XArrayList.decrypt("")).toString(), Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
			}
			else if(strLogic.equals(RWHashtable.decrypt("")))
			{
				//배열 활용입니다.
				StringCollection oValCol = ConvertUtil.toStringColl(strRight, XArrayList.decrypt(""));
				BasicDBList oArr = new BasicDBList();
				Integer iValSize = oValCol.size();
				for(Integer iVal=0; iVal<iValSize; iVal++){
					oArr.add(MongoJsonDB.toDbValue(oValCol.get(iVal)));
				}
				oTemp = new BasicDBObject();
				((DBObject)oTemp).put(RWHashtable.decrypt(""), oArr);
			}
			
			// Every branch of this else ends here, so the operator object is always nested under
			// the left attribute path.
			oRet = buildNested(strLeft, oTemp);
		}
		return oRet;
	}
}
