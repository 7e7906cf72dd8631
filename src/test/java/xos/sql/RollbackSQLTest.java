/*
 * Checks that RollbackSQL.rollback returns the undo list in reverse order with blank statements
 * removed.
 */
package xos.sql;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import xos.lang.StringCollection;

public class RollbackSQLTest {
	/**
	 * Statements are undone last first and blank ones dropped. The statement
	 * kinds are recognised by stripped literals, so each comes back unchanged.
	 */
	@Test
	public void rollbackReversesStatementsAndDropsBlankOnes() {
		StringCollection sql = new StringCollection();
		sql.add("insert into t(a) values(1)");
		sql.add("   ");
		sql.add("delete from t where a=2");
		// Three statements go in, the blank one is dropped, and the remaining two come back with
		// the last first.
		StringCollection back = RollbackSQL.rollback(sql);
		assertEquals(2, back.size());
		assertEquals("delete from t where a=2", back.get(0));
		assertEquals("insert into t(a) values(1)", back.get(1));
	}
}
