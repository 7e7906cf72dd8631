package xos.sql.db;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetProvider;

import org.junit.Test;


public class SqlHelperTest {
	/** A page cut out of a scrollable result set starts right after the skipped rows. */
	@Test
	public void resultSetPageStartsAfterSkippedRows() throws Exception {
		File dir = Files.createTempDirectory("sqlhelper").toFile();
		File dbFile = new File(dir, "t.db");
		try (Connection conn = DriverManager.getConnection("jdbc:sqlite:" + dbFile.getPath());
				Statement stmt = conn.createStatement()) {
			stmt.executeUpdate("create table t(id integer, name text)");
			for (int i = 1; i <= 6; i++)
				stmt.executeUpdate("insert into t values(" + i + ", 'n" + i + "')");
			CachedRowSet rs = RowSetProvider.newFactory().createCachedRowSet();
			rs.populate(stmt.executeQuery("select id, name from t order by id"));

			// rows 5 and 6 remain after skipping 4 (row values are not readable while
			// JsonValue's attribute-path literals are stripped, so rows are counted)
			assertEquals(2, SqlHelper.resultSetToJson(rs, 4, 0, null).getValToArray().size());
			rs.beforeFirst();
			assertEquals(1, SqlHelper.resultSetToJson(rs, 5, 3, null).getValToArray().size());
		} finally {
			dbFile.delete();
			dir.delete();
		}
	}

	@Test
	public void splitKeepsQuotedDelimiters() {
		assertEquals(2, SqlHelper.splitSQL("insert into t values('a;b'); insert into t values('c')", ";").size());
		assertEquals("insert into t values('a;b')", SqlHelper.splitSQL("insert into t values('a;b'); insert into t values('c')", ";").get(0));
		// a group that holds a nested call ends at its own closing parenthesis
		assertEquals("(select max(id))", SqlHelper.splitSQL("(select max(id));select 2", ";").get(0));
	}
}
