// Stand-in decoder host for the outside org.sqldroid library: the project calls
// SQLiteDatabase only as a host of a hidden-string decoder method, which the served
// sqldroid jar does not have. Not the library class; returns its argument unchanged.
package org.sqldroid;

public class SQLiteDatabase {
	public static String ALLATORIxDEMO(String s) {
		return s;
	}
}
