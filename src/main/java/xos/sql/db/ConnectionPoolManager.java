/*
 * Hands out JDBC connections from per-database pools kept in one lazily created map, keyed by a
 * normalized DSN string. getConnection finds or builds the pool through getPool, reuses a free
 * pooled connection or opens a new one, and releaseConntection later marks it free or closes it.
 * Opening goes through openConnection, which picks a driver class by the DSN's DBSign. clear
 * closes every pooled connection and empties the map. getStateInfo reports size and usage per
 * pool.
 */
package xos.sql.db;

import java.sql.Connection;

import xos.JsonUtil;
import xos.Util;
import xos.db.DB_DSN;
import xos.json.JsonValue;
import xos.lang.StringCollection;
import xos.thread.RWHashtable;

class ConnectionPoolManager{
	private RWHashtable pools=null;
	private ConnectionPool getPool(DB_DSN oDSN){
		RWHashtable oPools=this.getPools();
		// The DSN text is lowercased and a fixed substring removed, so DSNs differing only in case
		// share one pool.
		String strKey=oDSN.toString().toLowerCase().replace(RWHashtable.decode(""), "");
		Object oPoolObj=this.pools.get(strKey);
		ConnectionPool oPool;
		if(oPoolObj==null){
			DB_DSN oDefaultDSN=new DB_DSN();
			oDefaultDSN.init(Util.getSqlDBConnectionString());
			// The default DSN is normalized the same way so the two keys compare like for like.
			String strDefaultKey=oDefaultDSN.toString().toLowerCase().replace(JsonUtil.decode(""), "");
			oPool=new ConnectionPool(this);
			// the configured default database takes its pool sizes from the settings
			if(strDefaultKey.equals(strKey)){
				oPool.iInitSize=Util.getSqlDBConnectionPoolInitialSize();
				oPool.iMaxSize=Util.getSqlDBConnectionPoolMaxSize();
			}
			// The maximum is raised to the initial size when smaller, e.g. init 10 and max 5 give
			// max 10.
			if(oPool.iInitSize>oPool.iMaxSize)
				oPool.iMaxSize=oPool.iInitSize;
			oPool.oDSN.init(oDSN);
			Connection dbCon;
			PooledConnection oConn;
			// Pre-opens up to iInitSize connections, stopping at the first failed open, so a pool
			// may start with fewer or none.
			for(int i=0;i<oPool.iInitSize;i++){
				oConn=new PooledConnection(this); 
				dbCon=this.openConnection(oDSN);
				if(dbCon==null) break;
				oConn.dbCon=dbCon;
				oPool.dbConArr.add(oConn);
			}
			// The pool is stored even when no connection could be opened, so later calls reuse it
			// and open on demand.
			oPools.put(strKey, oPool);
		}
		else{
			oPool=(ConnectionPool)oPoolObj;
		}
		return oPool;
	}
	public void clear(){
		RWHashtable oPools=this.getPools();
		ConnectionPool oPool;
		PooledConnection oConn;
		// Works over a snapshot of the keys, so removing pools inside the loop does not disturb
		// the iteration.
		StringCollection coll=oPools.keysToStrColl();
		String strKey;
		for(int i=0;i<coll.size();i++){
			strKey=coll.get(i);
			oPool=(ConnectionPool)oPools.get(strKey);
			if(oPool!=null){
				// Walks backwards so removing index j leaves the not-yet-visited lower indexes in
				// place.
				for(int j=oPool.dbConArr.size()-1;j>=0;j--){
					oConn=(PooledConnection)oPool.dbConArr.get(j);
					if(oConn!=null){
						closeConnection(oConn.dbCon);
						oPool.dbConArr.remove(j);
					}
				}
				oPools.remove(strKey);
			}
		}
	}
	public void releaseConntection(Connection dbCon){
		if(dbCon!=null){
			RWHashtable oPools=this.getPools();
			ConnectionPool oPool;
			PooledConnection oConn;
			boolean bReleased=false;
			// The pool owning the connection is not known, so every pool is searched until one
			// holds it.
			StringCollection coll=oPools.keysToStrColl();
			String strKey;
			for(int i=0;i<coll.size();i++){
				strKey=coll.get(i);
				oPool=(ConnectionPool)oPools.get(strKey);
				if(oPool!=null){
					oConn=oPool.findConnection(dbCon);
					if(oConn!=null){
		                // A pool grown past iMaxSize by getConnection shrinks here: with max 5 and
		                // 6 entries, the released connection is closed and dropped.
		                if(oPool.dbConArr.size()>oPool.iMaxSize){
		                    closeConnection(oConn.dbCon);
		                    
		                    int iPos=oPool.dbConArr.indexOf(oConn);
		                    oPool.dbConArr.remove(iPos);
		                }
		                oConn.isActive=false;
		                bReleased=true;
		                break;
					}
				}
			}
			// A connection that belongs to no pool is closed instead of being left open.
			if(!bReleased){
				closeConnection(dbCon);
			}
		}
	}
	
	public JsonValue getStateInfo(){
		JsonValue val=new JsonValue();
		RWHashtable oPools=this.getPools();
		ConnectionPool oPool;
		PooledConnection oConn;
		StringCollection coll=oPools.keysToStrColl();
		String strKey;
		JsonValue jPoolInfo;
		int iUsedSize;
		for(int i=0;i<coll.size();i++){
			strKey=coll.get(i);
			oPool=(ConnectionPool)oPools.get(strKey);
			if(oPool!=null){
				iUsedSize=0;
				// Used size counts entries flagged active; the total entry count is reported
				// separately.
				for(int j=oPool.dbConArr.size()-1;j>=0;j--){
					oConn=(PooledConnection)oPool.dbConArr.get(j);
					if(oConn!=null){
						if(oConn.isActive==true)
							iUsedSize++;
					}
				}
				jPoolInfo=new JsonValue();
				jPoolInfo.setAttrValue(RWHashtable.decode(""), oPool.oDSN.toString());
				jPoolInfo.setAttrValue(JsonUtil.decode(""), oPool.iMaxSize);
				jPoolInfo.setAttrValue(RWHashtable.decode(""), oPool.iInitSize);
				jPoolInfo.setAttrValue(JsonUtil.decode(""), oPool.dbConArr.size());
				jPoolInfo.setAttrValue(RWHashtable.decode(""), iUsedSize);
				val.appendArrItem(jPoolInfo);
			}
		}
		return val;
	}
	private static Connection openConnection(DB_DSN dsn){
		Connection dbCon=null;
		// An unrecognized DBSign matches no branch and returns null, which callers treat as a
		// failed open.
		if(dsn.DBSign.equals(RWHashtable.decode("")))
			dbCon=JdbcSqlDB2.openConnection(dsn);
		else if(dsn.DBSign.equals(JsonUtil.decode("")))
			dbCon=GenericJdbcDB.openConnection(dsn);
		else if(dsn.DBSign.equals(RWHashtable.decode("")))
			dbCon=JdbcSqlDB.openConnection(dsn);
		else if(dsn.DBSign.equals(JsonUtil.decode("")))
			dbCon=GenericJdbcDB2.openConnection(dsn);
		else if(dsn.DBSign.equals(RWHashtable.decode("")))
			dbCon=SqlServerDB.openConnection(dsn);
		else if(dsn.DBSign.equals(JsonUtil.decode("")))
			dbCon=SqliteDB.openConnection(dsn);
		else if(dsn.DBSign.equals(RWHashtable.decode("")))
			dbCon=JdbcSqlDB3.openConnection(dsn);
		else if(dsn.DBSign.equals(JsonUtil.decode("")))
			dbCon=JdbcSqlDB4.openConnection(dsn);
		return dbCon;
	}
	public ConnectionPoolManager(){
		
	}
	public Connection getConnection(DB_DSN oDSNToConn){
		Connection dbCon=null;
		ConnectionPool oPool=this.getPool(oDSNToConn);
		if(oPool!=null){
			PooledConnection oConn=oPool.findFreeConnection();
			// No free connection: a new one is opened, marked active and appended, which may take
			// the pool past iMaxSize.
			if(oConn==null){
				oConn=new PooledConnection(this);
				dbCon=ConnectionPoolManager.openConnection(oDSNToConn);
				if(dbCon!=null){
					oConn.isActive=true;
					oConn.dbCon=dbCon;
					oPool.dbConArr.pushBack(oConn);
				}
			}
			// If the open failed, the new entry's dbCon is null, so null is returned and nothing
			// was added.
			if(oConn!=null){
				dbCon=oConn.dbCon;
			}
		}
		return dbCon;
	}

	private RWHashtable getPools(){
		if(pools==null)
			pools=new RWHashtable();
		
		return pools;
	}
	private static void closeConnection(Connection dbCon){
		try{
			if(dbCon!=null && dbCon.isClosed()==false){
    			// Pending work in a manual-commit connection is rolled back and auto-commit
    			// restored before closing; any exception is ignored.
    			if(dbCon.getAutoCommit()==false){
    				dbCon.rollback();
    				dbCon.setAutoCommit(true);
    			}
				dbCon.close();
			}
		}
		catch(Exception er){}
	}
	/**
	 * Returns false for null, for a closed connection, or when isClosed throws.
	 */
	private static boolean isOpen(Connection dbCon){
		boolean bSuccess=false;
		if(dbCon!=null){
			try{
				if(dbCon.isClosed()==false)
					bSuccess=true;
			}
			catch(Exception er){}
		}
		return bSuccess;
	}
	
	protected static void log(String strVal){
		// Prefixes the message with fixed text before writing it to the debug log.
		Util.appendDebugLog(JsonUtil.decode("")+strVal);
	}

}
