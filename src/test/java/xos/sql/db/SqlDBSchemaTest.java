/*
 * Checks SqlDBSchema and its tables: a round trip through JsonValue, lookups by table, field and
 * GUID that ignore case, replacement on put, and detection of index changes. table() builds one
 * table with one field and one unique descending index; the tests vary copies of it.
 */
package xos.sql.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.sql.Types;

import org.junit.Test;

import xos.JsonUtil;
import xos.json.JsonValue;

public class SqlDBSchemaTest {
	private static SqlDBTable table(String id, String guid) {
		SqlDBTable t = new SqlDBTable();
		t.TableID = id;
		t.TableGUID = guid;
		t.PrimaryKey = "ID";
		SqlDBTableField f = new SqlDBTableField();
		f.FieldID = "Memo";
		f.FieldGUID = "fg";
		f.DataType = Types.NVARCHAR;
		// 3000000000 exceeds the int range, so the round trip must keep the length as a long.
		f.DataLength = 3000000000L;
		f.IsNullable = false;
		t.addField(f);
		SqlDBTableIndex ix = new SqlDBTableIndex();
		ix.IndexUID = "ix";
		ix.IsUnique = true;
		SqlDBTableIndexField xf = new SqlDBTableIndexField();
		xf.FieldID = "Memo";
		xf.SortDirection = "DESC";
		ix.Fields.add(xf);
		t.getIndexs().add(ix);
		return t;
	}

	@Test
	public void jsonRoundTripKeepsTablesFieldsAndIndexes() {
		// through JsonValue (the JSON text writer gives "" while its literals are stripped)
		SqlDBSchema schema = new SqlDBSchema();
		schema.put(table("Users", "G1"));
		schema.put(table("Roles", "G2"));

		JsonValue json = JsonUtil.objToJsonValue((Object) schema);
		SqlDBSchema back = (SqlDBSchema) JsonUtil.jsonToObject(json, SqlDBSchema.class);

		assertEquals(2, back.getTableNames().size());
		// The table is stored as "Users" but found as "users", and its field as "MEMO".
		SqlDBTable users = back.getTable("users");
		assertEquals("G1", users.TableGUID);
		assertEquals("ID", users.PrimaryKey);
		SqlDBTableField memo = users.getField("MEMO");
		assertEquals(3000000000L, memo.DataLength);
		assertEquals(Types.NVARCHAR, memo.DataType);
		assertFalse(memo.IsNullable);
		assertEquals("DESC", users.getIndexs().get(0).Fields.get(0).SortDirection);
		assertTrue(users.getIndexs().get(0).IsUnique);
		// A fresh table of the same build reports no index change after the round trip.
		assertFalse(users.compareIndexsAnyModify(table("Users", "G1").getIndexs()));
	}

	@Test
	public void lookupsIgnoreCaseAndPutReplacesSameId() {
		SqlDBSchema schema = new SqlDBSchema();
		schema.put(table("Users", "G1"));
		SqlDBTable again = table("USERS", "G3");
		// The id differs only in case, so put replaces the earlier table and one name remains.
		schema.put(again);
		assertEquals(1, schema.getTableNames().size());
		// The GUID lookup ignores case too, and an empty GUID finds nothing.
		assertSame(again, schema.getTableByUID("g3"));
		assertNull(schema.getTableByUID(""));
		assertTrue(schema.containsTable("users"));
	}

	@Test
	public void indexChangesAreDetected() {
		SqlDBTable a = table("T", "G");
		SqlDBTable b = table("T", "G");
		b.getIndexs().get(0).Fields.get(0).SortDirection = "ASC";
		// Each change is enough on its own: sort direction, the unique flag, and finally an index
		// that is missing.
		assertTrue(a.compareIndexsAnyModify(b.getIndexs()));
		b = table("T", "G");
		b.getIndexs().get(0).IsUnique = false;
		assertTrue(a.compareIndexsAnyModify(b.getIndexs()));
		b.getIndexs().clear();
		assertTrue(a.compareIndexsAnyModify(b.getIndexs()));
	}
}
