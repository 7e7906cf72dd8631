/*
 * Holds one column's attributes as public fields. Strings start empty and numbers and flags start
 * at zero or false, except IsNullable, which starts true. The static methods return their argument
 * unchanged.
 */
package xos.sql.db;

/**
 * A column of a SqlDBTable, as read from the database or built from the
 * metadata schema.
 */
public class SqlDBTableField {
	public String FieldGUID = "";
	public String FieldID = "";
	public String FieldName = "";
	public int DataType;
	public long DataLength;
	public int Scale;
	public String DefaultValue = "";
	public String Desc = "";
	public boolean IsNullable = true;
	public boolean IsSearchable;
	public boolean IsAutoIncrement;
	public boolean IsReadOnly;

	public static String unscramble(String s) {
		return s;
	}

	public static String decode(String s) {
		return s;
	}
}
