/*
 * Checks JsonDB's connection and transaction rules through a subclass whose storage hooks only
 * count calls, and checks that the default DSN yields a Mongo-backed database that refuses every
 * call when it cannot open.
 */
package app.json.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import xos.db.DB_DSN;
import xos.json.JsonValue;
import xos.lang.StringCollection;

public class JsonDBTest {
	/** Records calls; JsonDB's own open/close and transaction rules are under test. */
	static class RecordingDB extends JsonDB {
		/**
		 * Call counters read by the assertions: connections opened, connections closed and
		 * documents inserted.
		 */
		int opens, closes, inserts;

		RecordingDB() { super(new DB_DSN()); }
		/**
		 * Returns itself so the hooks below act as the database.
		 */
		@Override protected JsonDB openDatabase(DB_DSN dsn) { return this; }
		@Override protected boolean openConnection(DB_DSN dsn) { opens++; return true; }
		@Override protected boolean closeConnection() { closes++; return true; }
		@Override protected boolean createTableImpl(String t) { return true; }
		@Override protected boolean renameTableImpl(String t, String n) { return true; }
		@Override protected boolean dropTableImpl(String t) { return true; }
		@Override protected JsonValue queryRecords(String t, String f, String w, String o, long s, long p, boolean b) { return new JsonValue(); }
		@Override protected boolean insertDocument(String t, JsonValue d) { inserts++; return true; }
		@Override protected boolean updateRecords(String t, JsonValue d, String w) { return true; }
		@Override protected boolean updateDocument(String t, JsonValue d, String w) { return true; }
		@Override protected boolean deleteRecords(String t, String w) { return true; }
		@Override protected boolean tableExists(String t) { return true; }
		@Override protected StringCollection listTables() { return new StringCollection(); }
	}

	/**
	 * Wraps a string in a JsonValue so the insert gets a non-empty document.
	 */
	private static JsonValue doc(String s) {
		JsonValue v = new JsonValue();
		v.setValue(s);
		return v;
	}

	@Test
	public void nestedOpensCloseOnceAndTransactionHoldsConnection() {
		RecordingDB db = new RecordingDB();
		assertTrue(db.open());
		// The insert runs inside the explicit open, so it neither reopens nor closes: opens stays
		// 1 and the connection closes only at close().
		assertTrue(db.insert("t", doc("x")));
		assertTrue(db.isOpen());
		db.close();
		assertFalse(db.isOpen());
		assertEquals(1, db.opens);
		assertEquals(1, db.closes);

		// A transaction opens the connection and keeps it across the insert; commit closes it, and
		// a rollback with no transaction left returns false.
		assertTrue(db.beginTransaction());
		assertTrue(db.hasTransaction());
		assertTrue(db.insert("t", doc("y")));
		assertTrue(db.isOpen());
		assertTrue(db.commitTransaction());
		assertFalse(db.isOpen());
		assertFalse(db.rollbackTransaction());
	}

	@Test
	public void emptyDocumentsAreRefusedWithoutOpening() {
		RecordingDB db = new RecordingDB();
		// A null document and an empty JsonValue are refused before any connection is made, so
		// opens and inserts stay 0.
		assertFalse(db.insert("t", null));
		assertFalse(db.update("t", new JsonValue(), "a=1"));
		assertFalse(db.updateSet("t", null, "a=1"));
		assertEquals(0, db.opens);
		assertEquals(0, db.inserts);
	}

	/** The Mongo URL is a stripped literal: nothing opens and every call refuses. */
	@Test
	public void mongoWithoutServerRefuses() {
		JsonDB db = JsonDB.getJsonDB(new DB_DSN());
		assertTrue(db instanceof MongoJsonDB);
		assertFalse(db.open());
		assertFalse(db.insert("t", doc("x")));
		assertNull(db.select("t", "", "", ""));
		assertEquals(0, db.getRecordCount("t", ""));
	}
}
