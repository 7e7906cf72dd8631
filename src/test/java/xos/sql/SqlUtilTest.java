/*
 * Checks SqlUtil's script splitter and its scanners for a sign, a closing quote and a closing
 * bracket, all of which skip text inside single quotes.
 */
package xos.sql;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import xos.lang.StringCollection;

public class SqlUtilTest {
	@Test
	public void splitsScriptOutsideQuotes() {
		StringCollection parts = SqlUtil.toSQLColl("insert into t values('a;b'); insert into t values('c;d')", ";");
		assertEquals(2, parts.size());
		assertEquals("insert into t values('a;b')", parts.get(0));
		// trim is needed because the second part keeps the blank that followed the ";".
		assertEquals("insert into t values('c;d')", parts.get(1).trim());
	}

	@Test
	public void scannersSkipQuotedText() {
		// The ";" at index 4 is inside quotes; the first one outside is at index 8.
		assertEquals(8, SqlUtil.findSQLSign("a 'x;y' ; z", ";", 0));
		assertEquals(-1, SqlUtil.findSQLSign("a 'x;y'", ";", 0));
		// a doubled quote is part of the literal
		assertEquals(5, SqlUtil.findSQLEndQuot("ab''c'd", 0));
		// The inner bracket at 2 closes at 6, the ")" in quotes at 4 is ignored, and the outer one
		// closes at 8.
		assertEquals(8, SqlUtil.findSQLEndBracket("(a(')')b)c", 0));
	}
}
