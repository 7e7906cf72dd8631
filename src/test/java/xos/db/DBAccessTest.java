/*
 * Checks that DBAccess.getDBAccess keeps the catalog and user it was given. With no server, the
 * resulting JSON database access refuses inserts and reads instead of throwing.
 */
package xos.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import xos.json.JsonObject;
import xos.json.JsonValue;
import xos.metadata.schema.MetadataSchema;

public class DBAccessTest {
	/**
	 * The DBSigns are stripped literals, so every connection string takes the
	 * first branch: the JSON database. Its URL is stripped too, so record
	 * calls refuse without reaching a server.
	 */
	@Test
	public void accessForOtherDatabaseKeepsKindAndRefusesWithoutServer() {
		DBAccess access = DBAccess.getDBAccess(new MetadataSchema(), "", "db2", "u1", "User");
		assertSame(JsonDBAccess.class, access.getClass());
		assertEquals("db2", access.getDSN().InitialCatalog);
		assertEquals("u1", access.getCurUserID());

		JsonValue doc = new JsonValue(new JsonObject());
		assertFalse(access.insert("T", doc, true));
		assertNull(access.selectTop("T", "", "", ""));
		assertEquals(0, access.getRecordCount("T", ""));
		// close is called on an access that never connected; an exception here would fail the
		// test.
		access.close();
	}
}
