/*
 * Provides a decodeString that returns its argument unchanged.
 */
package xos.json.db;

/**
 * Host of the decoder method that ListFormView calls; the document database
 * API itself is app.json.db.JsonDB.
 */
public class JsonDB {
	public static String decodeString(String s) {
		return s;
	}
}
