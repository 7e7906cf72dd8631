/*
 * Pairs a JDBC Connection with a flag saying whether it is in use.
 */
package xos.sql.db;

import java.sql.Connection;

/**
 * A connection held by a ConnectionPool; isActive while a SqlDB uses it.
 */
class PooledConnection {
	Connection dbCon = null;
	boolean isActive = false;

	PooledConnection(ConnectionPoolManager manager) {
	}
}
