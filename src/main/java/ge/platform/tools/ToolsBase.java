/*
 * Base for tool classes. getSqlDB fetches SqlDB.getSqlDB() once per instance and reuses it
 * afterwards.
 */
package ge.platform.tools;

import xos.sql.db.SqlDB;

/**
 * 工具类 Action 基类
 */
public abstract class ToolsBase {
	private SqlDB m_dbcache = null;

	public ToolsBase() {
	}

	public SqlDB getSqlDB() {
		if (m_dbcache == null) {
			m_dbcache = SqlDB.getSqlDB();
		}
		return m_dbcache;
	}
}
