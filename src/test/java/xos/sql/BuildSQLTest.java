/*
 * Checks BuildSQL's condition builders, which give an empty string for a blank, null or
 * non-numeric value so the caller can drop the condition. The jointSQL and bool helpers keep
 * whichever side is present.
 */
package xos.sql;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BuildSQLTest {
	@Test
	public void conditionsSkipEmptyOrInvalidValues() {
		// The value is trimmed: "  x " gives "x".
		assertEquals("Ax", BuildSQL.equStr("A", "  x "));
		assertEquals("", BuildSQL.equStr("A", "   "));
		assertEquals("", BuildSQL.equStr("A", null));
		assertEquals("A-3.5", BuildSQL.equNumber("A", "-3.5"));
		assertEquals("", BuildSQL.equNumber("A", "1x"));
		assertEquals("", BuildSQL.like("A", " "));
		assertEquals("", BuildSQL.inStr("A", ""));
		// an invalid bound is left out, the valid one stays
		assertEquals("A1", BuildSQL.betweenNumber("A", "1", "z"));
		// With both bounds invalid or missing, nothing is produced.
		assertEquals("", BuildSQL.betweenNumber("A", "z", null));
	}

	@Test
	public void joiningKeepsWhicheverSideIsGiven() {
		// A null or empty side yields the other side, and a null operator keeps only the left one.
		assertEquals("b", BuildSQL.jointSQL(null, "and", "b"));
		assertEquals("a", BuildSQL.jointSQL("a", "and", ""));
		assertEquals("a", BuildSQL.jointSQL("a", null, "b"));
		assertEquals("aandb", BuildSQL.jointSQL("a", "and", "b"));
		assertEquals("a", BuildSQL.andBool(true, "a", null));
		// A false flag gives an empty string whatever the operands.
		assertEquals("", BuildSQL.andBool(false, "a", "b"));
		assertEquals("", BuildSQL.orBool(false, "a", "b"));
	}
}
