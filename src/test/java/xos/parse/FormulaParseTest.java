/*
 * Checks that FormulaParse.calcWhere keeps quoted text verbatim, including the doubled blank, and
 * returns null for an unclosed quote or bracket.
 */
package xos.parse;

import static org.junit.Assert.*;

import org.junit.Test;

public class FormulaParseTest {
	@Test
	public void calcWhereKeepsQuotedValueAndRejectsBadSyntax() {
		FormulaItem item = new FormulaParse().calcWhere("name = \"a  b\"");
		assertNotNull(item);
		assertTrue(item.toString().contains("\"a  b\""));

		assertNull(new FormulaParse().calcWhere("name = \"a b"));
		assertNull(new FormulaParse().calcWhere("(age = 42"));
	}
}
