/*
 * Holds an index's id, name and uniqueness, plus its columns, whose list order is the index's
 * column order.
 */
package xos.sql.db;

import java.util.Vector;

/**
 * An index of a SqlDBTable.
 */
public class SqlDBTableIndex {
	public String IndexUID = "";
	public String IndexName = "";
	public boolean IsUnique;
	public Vector<SqlDBTableIndexField> Fields = new Vector<SqlDBTableIndexField>();
}
