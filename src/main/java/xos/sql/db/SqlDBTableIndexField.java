/*
 * Names one index column and its sort direction; the static method returns its argument unchanged.
 */
package xos.sql.db;

/**
 * A column of a SqlDBTableIndex and its sort direction.
 */
public class SqlDBTableIndexField {
	public String FieldID = "";
	public String SortDirection = "";

	public static String ALLATORIxDEMO(String s) {
		return s;
	}
}
