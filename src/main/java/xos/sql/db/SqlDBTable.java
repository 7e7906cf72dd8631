/*
 * Holds a table's descriptive strings in public fields and its columns and indexes in private
 * vectors marked @JsonField. Lookups compare ids and GUIDs case-insensitively, and
 * compareIndexsAnyModify checks the indexes against an older index list.
 */
package xos.sql.db;

import java.util.Vector;

import xos.json.JsonField;
import xos.lang.XHashBase;
import xos.lang.XHashtable;

/**
 * A database table: its columns, primary key and indexes.
 */
public class SqlDBTable {
	public String TableID = "";
	public String TableName = "";
	public String TableGUID = "";
	public String PrimaryKey = "";
	public String Desc = "";
	@JsonField
	private Vector<SqlDBTableField> Fields = new Vector<SqlDBTableField>();
	@JsonField
	private Vector<SqlDBTableIndex> Indexs = new Vector<SqlDBTableIndex>();

	public void addField(SqlDBTableField field) {
		Fields.add(field);
	}

	/**
	 * Returns the live vector, so changes made through it alter this table.
	 */
	public Vector<SqlDBTableField> getFields() {
		return Fields;
	}

	public Vector<SqlDBTableIndex> getIndexs() {
		return Indexs;
	}

	public SqlDBTableField getField(String strFieldID) {
		if (strFieldID != null) {
			for (SqlDBTableField field : Fields) {
				if (strFieldID.equalsIgnoreCase(field.FieldID))
					return field;
			}
		}
		return null;
	}

	/**
	 * Finds a field by its GUID, else by its id.
	 */
	public SqlDBTableField findFieldInfo(String strFieldGUID, String strFieldID) {
		// A GUID match wins. A null or empty GUID, or one matching no field, falls back to the id.
		if (strFieldGUID != null && strFieldGUID.length() > 0) {
			for (SqlDBTableField field : Fields) {
				if (strFieldGUID.equalsIgnoreCase(field.FieldGUID))
					return field;
			}
		}
		return getField(strFieldID);
	}

	/**
	 * Maps each field id to itself, so that result columns named in another
	 * case by the database come back under the declared ids.
	 */
	public XHashBase getFieldIDMapHas() {
		XHashBase has = new XHashtable();
		for (SqlDBTableField field : Fields) {
			// A later field with the same id overwrites the earlier entry.
			has.put(field.FieldID, field.FieldID);
		}
		return has;
	}

	/**
	 * @return true when the indexes of this table differ from oldIndexs
	 * (count, an index missing, uniqueness, columns or sort direction).
	 */
	public boolean compareIndexsAnyModify(Vector<SqlDBTableIndex> oldIndexs) {
		// A null list or a different count counts as modified before any index is looked at.
		if (oldIndexs == null || oldIndexs.size() != Indexs.size())
			return true;
		for (SqlDBTableIndex index : Indexs) {
			SqlDBTableIndex old = null;
			for (SqlDBTableIndex o : oldIndexs) {
				// Indexes are paired by IndexUID, ignoring case; IndexName is never compared.
				if (index.IndexUID.equalsIgnoreCase(o.IndexUID)) {
					old = o;
					break;
				}
			}
			if (old == null || old.IsUnique != index.IsUnique || old.Fields.size() != index.Fields.size())
				return true;
			// Columns are compared by position. So [A ASC, B DESC] against an old [B DESC, A ASC]
			// is a change, even though the same columns are used.
			for (int i = 0; i < index.Fields.size(); i++) {
				SqlDBTableIndexField f = index.Fields.get(i);
				SqlDBTableIndexField fo = old.Fields.get(i);
				if (!f.FieldID.equalsIgnoreCase(fo.FieldID) || !f.SortDirection.equalsIgnoreCase(fo.SortDirection))
					return true;
			}
		}
		return false;
	}

	public static String ALLATORIxDEMO(String s) {
		return s;
	}

	public static String unscramble(String s) {
		return s;
	}
}
