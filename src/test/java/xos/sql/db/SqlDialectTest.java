/*
 * Runs the same checks against eight SqlDB dialects, each built from a fresh DB_DSN. Every row
 * gives the expected paging SQL and the two feature flags, and the tests compare the paging,
 * create and sync SQL with these and check that withDSN keeps the dialect.
 */
package xos.sql.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.sql.Types;
import java.util.Arrays;
import java.util.Collection;
import java.util.function.Function;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameters;

import xos.db.DB_DSN;

/**
 * Each of the eight dialects answers SqlDB's abstract methods: paging,
 * create-table and sync-table SQL, its own instance for another DSN, and its
 * field-map and large-text flags. The SQL texts are built from stripped
 * literals, so only the parts taken from the arguments remain in them.
 */
@RunWith(Parameterized.class)
public class SqlDialectTest {
	/**
	 * The name pattern puts the dialect name into each test's label, so a failure names its
	 * dialect.
	 */
	@Parameters(name = "{0}")
	public static Collection<Object[]> dialects() {
		return Arrays.asList(new Object[][] {
			{ "JdbcSqlDB", (Function<DB_DSN, SqlDB>) JdbcSqlDB::new, "", false, false },
			{ "JdbcSqlDB2", (Function<DB_DSN, SqlDB>) JdbcSqlDB2::new, "NAME", true, true },
			{ "JdbcSqlDB3", (Function<DB_DSN, SqlDB>) JdbcSqlDB3::new, "AGE>1NAME105", true, true },
			{ "JdbcSqlDB4", (Function<DB_DSN, SqlDB>) JdbcSqlDB4::new, "", true, false },
			{ "GenericJdbcDB", (Function<DB_DSN, SqlDB>) GenericJdbcDB::new, "NAME", false, true },
			{ "GenericJdbcDB2", (Function<DB_DSN, SqlDB>) GenericJdbcDB2::new, "AGE>1NAME105", true, true },
			{ "SqlServerDB", (Function<DB_DSN, SqlDB>) SqlServerDB::new, "AGE>1NAME105", true, true },
			{ "SqliteDB", (Function<DB_DSN, SqlDB>) SqliteDB::new, "AGE>1NAME105", true, true },
		});
	}

	private final SqlDB db;
	private final String pageSql;
	private final boolean fieldMap;
	private final boolean largeText;

	public SqlDialectTest(String name, Function<DB_DSN, SqlDB> ctor, String pageSql, boolean fieldMap, boolean largeText) {
		this.db = ctor.apply(new DB_DSN());
		this.pageSql = pageSql;
		this.fieldMap = fieldMap;
		this.largeText = largeText;
	}

	/**
	 * The table with AGE is the target of the sync, so the SQL compares a table with an added
	 * column against the table without it.
	 */
	private static SqlDBTable table(boolean withAge) {
		SqlDBTable t = new SqlDBTable();
		t.TableID = "T1";
		t.TableName = "T1";
		t.TableGUID = "G1";
		t.PrimaryKey = "ID";
		t.addField(field("ID", "g1", Types.VARCHAR, false));
		t.addField(field("NAME", "g2", Types.NVARCHAR, true));
		if (withAge)
			t.addField(field("AGE", "g3", Types.INTEGER, true));
		SqlDBTableIndex ix = new SqlDBTableIndex();
		ix.IndexUID = "ix1";
		SqlDBTableIndexField f = new SqlDBTableIndexField();
		f.FieldID = "NAME";
		ix.Fields.add(f);
		t.getIndexs().add(ix);
		return t;
	}

	private static SqlDBTableField field(String id, String guid, int type, boolean nullable) {
		SqlDBTableField f = new SqlDBTableField();
		f.FieldID = id;
		f.FieldGUID = guid;
		f.DataType = type;
		f.DataLength = 100;
		f.IsNullable = nullable;
		return f;
	}

	@Test
	public void buildsPagingCreateAndSyncSql() {
		// The arguments are table, 10, 5, fields, where, order and key. "AGE>1NAME105" is where,
		// order, 10 and 5 in that order; "NAME" keeps only the order; "" keeps none of them.
		assertEquals(pageSql, db.buildSelectPageSQL("T1", 10, 5, "ID,NAME", "AGE>1", "NAME", "ID"));
		assertEquals("", db.buildCreateTableSQL(table(false)));
		assertEquals("", db.buildSyncTableSQL(table(true), table(false)));
		assertEquals("", db.buildCreateSQL(table(false), false));
	}

	@Test
	public void answersForItsOwnDialect() {
		DB_DSN dsn = new DB_DSN();
		dsn.InitialCatalog = "other";
		// withDSN returns an instance of the same class carrying the given DSN.
		SqlDB other = db.withDSN(dsn);
		assertSame(db.getClass(), other.getClass());
		assertEquals("other", other.getDSN().InitialCatalog);
		assertEquals(fieldMap, db.isFieldMapSupported());
		assertEquals(largeText, db.isLargeTextSupported());
		// quoteName returns the name unchanged in every dialect.
		assertEquals("N", db.quoteName("N"));
	}
}
