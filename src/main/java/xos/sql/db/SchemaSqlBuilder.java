package xos.sql.db;

import java.sql.Types;
import java.util.Vector;

/**
 * Builds the SQL that records the tables' ids, GUIDs and field GUIDs in the
 * XOS_SCHEMA_INFO table (one TableSchemaInfo row per table).
 */
class SchemaSqlBuilder {
	private Vector<SqlDBTable> tables = new Vector<SqlDBTable>();

	void addTable(SqlDBTable tbl) {
		if (tbl != null)
			tables.add(tbl);
	}

	/**
	 * @param bCreateInfoTable also create XOS_SCHEMA_INFO when db lacks it
	 */
	String buildCreateSQL(SqlDB db, boolean bCreateInfoTable) {
		StringBuilder buf = new StringBuilder();
		if (tables.size() > 0) {
			if (bCreateInfoTable && !db.getTableNames().containsNoCase("XOS_SCHEMA_INFO"))
				buf.append(db.buildCreateSQL(infoTable(), false));
			for (SqlDBTable tbl : tables) {
				TableSchemaInfo tInfo = new TableSchemaInfo();
				tInfo.fromTable(tbl);
				buf.append(tInfo.toRowSql());
			}
		}
		return buf.toString();
	}

	String buildSyncSQL(SqlDB db) {
		StringBuilder buf = new StringBuilder();
		for (SqlDBTable tbl : tables) {
			TableSchemaInfo tInfo = new TableSchemaInfo();
			tInfo.fromTable(tbl);
			buf.append(tInfo.toSql());
		}
		return buf.toString();
	}

	private static SqlDBTable infoTable() {
		SqlDBTable tbl = new SqlDBTable();
		tbl.TableID = "XOS_SCHEMA_INFO";
		tbl.TableName = tbl.TableID;
		tbl.TableGUID = tbl.TableID;
		tbl.PrimaryKey = "TABLE_KEY";
		tbl.addField(infoField("TABLE_KEY", 200, false));
		tbl.addField(infoField("TABLE_ID", 200, false));
		tbl.addField(infoField("TABLE_GUID", 50, false));
		SqlDBTableField fields = infoField("TABLE_FIELDS", 0, true);
		fields.DataType = Types.LONGNVARCHAR;
		tbl.addField(fields);
		return tbl;
	}

	private static SqlDBTableField infoField(String strID, long iLength, boolean bNullable) {
		SqlDBTableField field = new SqlDBTableField();
		field.FieldID = strID;
		field.FieldGUID = strID;
		field.FieldName = strID;
		field.DataType = Types.NVARCHAR;
		field.DataLength = iLength;
		field.IsNullable = bNullable;
		return field;
	}
}
