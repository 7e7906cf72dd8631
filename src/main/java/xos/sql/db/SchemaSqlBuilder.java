/*
 * Collects tables and concatenates one TableSchemaInfo statement per table, in the order the
 * tables were added.
 */
package xos.sql.db;

import java.util.Vector;

/**
 * Builds the SQL that records the tables' ids, GUIDs and field GUIDs in the
 * XOS_SCHEMA_INFO table (one TableSchemaInfo row per table).
 */
class SchemaSqlBuilder {
	private Vector<SqlDBTable> tables = new Vector<SqlDBTable>();

	void addTable(SqlDBTable tbl) {
		tables.add(tbl);
	}

	/**
	 * @param bCreateInfoTable whether XOS_SCHEMA_INFO is to be created first. The
	 * code shows no layout for it (TableSchemaInfo's SQL formats are stripped
	 * literals), so no CREATE statement is built: the table must exist.
	 */
	String buildCreateSQL(SqlDB db, boolean bCreateInfoTable) {
		StringBuilder buf = new StringBuilder();
		// Statements are appended back to back with no separator added here. With no tables the
		// result is empty.
		for (SqlDBTable tbl : tables) {
			TableSchemaInfo tInfo = new TableSchemaInfo();
			tInfo.fromTable(tbl);
			buf.append(tInfo.toRowSql());
		}
		return buf.toString();
	}

	String buildSyncSQL(SqlDB db) {
		StringBuilder buf = new StringBuilder();
		// Same walk as buildCreateSQL, but each table contributes toSql() instead of toRowSql().
		for (SqlDBTable tbl : tables) {
			TableSchemaInfo tInfo = new TableSchemaInfo();
			tInfo.fromTable(tbl);
			buf.append(tInfo.toSql());
		}
		return buf.toString();
	}
}
