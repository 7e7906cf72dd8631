/*
 * Keeps tables in a public Vector and looks them up by id or GUID, both matched
 * case-insensitively. The static String methods return their argument unchanged.
 */
package xos.sql.db;

import java.util.Vector;

import xos.JsonUtil;
import xos.lang.StringCollection;

/**
 * The tables of a database. Serialised to JSON and XML through its public
 * fields (JsonUtil reflection).
 */
public class SqlDBSchema {
	public Vector<SqlDBTable> Tables = new Vector<SqlDBTable>();

	/**
	 * Adds tbl, replacing a table of the same id.
	 */
	public void put(SqlDBTable tbl) {
		// The replacement keeps the old table's position in the list. A table whose id matches
		// nothing, including a null id, is appended.
		SqlDBTable old = getTable(tbl.TableID);
		if (old != null)
			Tables.set(Tables.indexOf(old), tbl);
		else
			Tables.add(tbl);
	}

	public SqlDBTable getTable(String strTableID) {
		if (strTableID != null) {
			for (SqlDBTable tbl : Tables) {
				if (strTableID.equalsIgnoreCase(tbl.TableID))
					return tbl;
			}
		}
		return null;
	}

	public boolean containsTable(String strTableID) {
		return getTable(strTableID) != null;
	}

	public SqlDBTable getTableByUID(String strTableGUID) {
		// A null or empty GUID never matches, so tables with the default empty TableGUID cannot be
		// found this way.
		if (strTableGUID != null && strTableGUID.length() > 0) {
			for (SqlDBTable tbl : Tables) {
				if (strTableGUID.equalsIgnoreCase(tbl.TableGUID))
					return tbl;
			}
		}
		return null;
	}

	public StringCollection getTableNames() {
		StringCollection coll = new StringCollection();
		// Names come in list order. Tables added straight to the Tables field may repeat an id.
		for (SqlDBTable tbl : Tables) {
			coll.add(tbl.TableID);
		}
		return coll;
	}

	public String toJSONString(int iIndentLevel) {
		return JsonUtil.objToJSONString(this, iIndentLevel);
	}

	public String toXMLAttrString() {
		return JsonUtil.objToXMLAttrString(this, "SqlDBSchema");
	}

	public static String unscrambleSchemaText(String s) {
		return s;
	}

	public static String decode(String s) {
		return s;
	}

	public static String decodeString(String s) {
		return s;
	}

	public static String ALLATORIxDEMO(String s) {
		return s;
	}

	public static String getTagName(String s) {
		return s;
	}
}
