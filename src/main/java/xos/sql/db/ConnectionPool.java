/*
 * Holds one DSN's PooledConnection objects in a synchronized Vector and hands out idle ones,
 * marking them active.
 */
package xos.sql.db;

import java.sql.Connection;
import java.util.Vector;

import xos.db.DB_DSN;

/**
 * The pooled connections of one DSN (see ConnectionPoolManager).
 */
class ConnectionPool {
	int iInitSize = 0;
	int iMaxSize = 0;
	DB_DSN oDSN = new DB_DSN();
	ConnectionArray dbConArr = new ConnectionArray();

	/** A synchronized list of PooledConnection with a queue-style pushBack. */
	static class ConnectionArray extends Vector<Object> {
		private static final long serialVersionUID = 1L;

		void pushBack(Object obj) {
			add(obj);
		}
	}

	ConnectionPool(ConnectionPoolManager manager) {
	}

	/**
	 * Matches by reference, not equals, and returns null when dbCon is not pooled.
	 */
	PooledConnection findConnection(Connection dbCon) {
		for (int i = 0; i < dbConArr.size(); i++) {
			PooledConnection oConn = (PooledConnection) dbConArr.get(i);
			if (oConn != null && oConn.dbCon == dbCon)
				return oConn;
		}
		return null;
	}

	/**
	 * Takes an idle open connection and marks it active; drops closed ones.
	 */
	synchronized PooledConnection findFreeConnection() {
		// Walks from the end, so removing index i leaves the unvisited lower indexes in place.
		// Idle connections that are null, closed, or fail isClosed() are dropped. A null result
		// means none was free.
		for (int i = dbConArr.size() - 1; i >= 0; i--) {
			PooledConnection oConn = (PooledConnection) dbConArr.get(i);
			if (oConn != null && !oConn.isActive) {
				boolean bOpen = false;
				try {
					bOpen = oConn.dbCon != null && !oConn.dbCon.isClosed();
				} catch (Exception e) {
				}
				if (bOpen) {
					oConn.isActive = true;
					return oConn;
				}
				dbConArr.remove(i);
			}
		}
		return null;
	}
}
