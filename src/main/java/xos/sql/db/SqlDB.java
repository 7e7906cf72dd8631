/*
 * Abstract base for database access: it holds one pooled JDBC connection per instance, runs SQL
 * built from strings or JSON documents, and leaves dialect work (value literals, name quoting,
 * paging SQL, DDL, table names and column metadata) to subclasses. Public operations follow one
 * pattern: call getConnection, which reuses the held connection and raises a user count, do the
 * work, then call closeConnection, which lowers the count and returns the connection to the shared
 * pool manager only when the count reaches zero and no manual transaction is open. Table metadata
 * comes from fetchTable and loadTableInfo and is kept in a static cache keyed by the lowercased
 * DSN text; every schema-changing call clears that cache. Update-style results use -1 for no
 * connection and -2 for a failed statement.
 */
package xos.sql.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;
import java.util.Map;

import xos.ConvertUtil;
import xos.StringUtil;
import xos.Util;
import xos.db.DB_DSN;
import xos.json.JsonArray;
import xos.json.JsonObject;
import xos.json.JsonValue;
import xos.lang.DateTime;
import xos.lang.StringCollection;
import xos.lang.XHashBase;
import xos.lang.XHashtable;
import xos.lang.XOSIResultCode;
import xos.script.ScriptCache;
import xos.thread.RWHashtable;

public abstract class SqlDB {
    /**
     * Static, so every instance and every DSN shares it; maps a cacheKey to the SqlDBSchema
     * holding that database's loaded tables.
     */
    private static RWHashtable schemaCache = new RWHashtable();
    /**
     * Time of the last developer-mode expiry; getCachedTable compares against it, and
     * refreshDBSchemaCache does not reset it.
     */
    private static DateTime cacheTime = DateTime.now();
    /**
     * Single pool for the whole process; getConnection draws from it by DSN and closeConnection
     * hands connections back through releaseConntection.
     */
    private static ConnectionPoolManager connectionPoolManager = new ConnectionPoolManager();
    /**
     * When true, every statement text is sent to logDebug before it runs.
     */
    private boolean printSQL = false;
    /**
     * Controls whether caught exceptions are logged and printed; errors are still swallowed either
     * way and reported only through return values.
     */
    private boolean printStackTrace = true;
    /**
     * This instance's own DSN; getDSN hands out copies so callers cannot change it in place.
     */
    protected DB_DSN dsn = new DB_DSN();
    /**
     * Lowercased DSN text set by each constructor, so two instances with the same settings share
     * one schema cache entry.
     */
    private String cacheKey = "";
    /**
     * Connection currently held by this instance, or null when none is held or the last one was
     * released.
     */
    protected Connection connection = null;
    /**
     * Nesting count of getConnection calls not yet matched by closeConnection; it decides when the
     * connection may go back to the pool.
     */
    private long connectionUsers = 0;
    /**
     * Lifetime in seconds of the schema cache, enforced only in developer mode.
     */
    private final int schemaCacheSeconds = 180;

    /**
     * Picks the concrete subclass by comparing dsn.DBSign against a series of literals; the first
     * match wins and an unmatched sign returns null. An optional database name is applied
     * afterwards to a copy of the DSN, which produces a second instance through withDSN. The
     * SQL-logging flag is set last so it lands on whichever instance is returned.
     */
    public static SqlDB getSqlDB(DB_DSN dsn, String strDBName) {
        SqlDB db = null;
        if (dsn.DBSign.equals(XOSIResultCode.ALLATORIxDEMO(""))) {
            db = new JdbcSqlDB2(dsn);
        } else if (dsn.DBSign.equals(ScriptCache.ALLATORIxDEMO(""))) {
            db = new GenericJdbcDB(dsn);
        } else if (dsn.DBSign.equals(XOSIResultCode.ALLATORIxDEMO(""))) {
            db = new JdbcSqlDB(dsn);
        } else if (dsn.DBSign.equals(ScriptCache.ALLATORIxDEMO(""))) {
            db = new GenericJdbcDB2(dsn);
        } else if (dsn.DBSign.equals(XOSIResultCode.ALLATORIxDEMO(""))) {
            db = new SqlServerDB(dsn);
        } else if (dsn.DBSign.equals(ScriptCache.ALLATORIxDEMO(""))) {
            db = new SqliteDB(dsn);
        } else if (dsn.DBSign.equals(XOSIResultCode.ALLATORIxDEMO(""))) {
            db = new JdbcSqlDB3(dsn);
        } else if (dsn.DBSign.equals(ScriptCache.ALLATORIxDEMO(""))) {
            db = new JdbcSqlDB4(dsn);
        }
        if (db != null) {
            // getDSN returns a copy, so writing InitialCatalog here leaves the caller's dsn object
            // untouched.
            if (strDBName != null && strDBName.length() > 0) {
                DB_DSN dsn2 = db.getDSN();
                dsn2.InitialCatalog = strDBName;
                db = db.withDSN(dsn2);
            }
            db.setEnablePrintSQL(Util.getSqlDBConnectionEnablePrintSQL());
        }
        return db;
    }

    /**
     * Lowers the user count and releases the connection only when it is safe to do so. With
     * closeTransRollback set, an open manual transaction is rolled back first. Without it, an open
     * transaction keeps the connection held so later calls reuse it. For example, after
     * beginTransaction (count 1, because success does not decrement), an executeNonQuery raises
     * the count to 2 and its close lowers it to 1 while keeping the connection, since auto-commit
     * is off.
     */
    protected void closeConnection(boolean closeTransRollback) {
        if (connection != null) {
            try {
                // The count drops before any check, even when the connection turns out to be
                // closed already.
                connectionUsers -= 1;
                boolean close = true;
                if (!connection.isClosed()) {
                    if (!connection.getAutoCommit()) {
                        if (closeTransRollback) {
                            connection.rollback();
                            // Auto-commit is restored after the rollback so the pooled connection
                            // goes back in its default mode.
                            connection.setAutoCommit(true);
                        } else {
                            close = false;
                        }
                    }
                    if (close) {
                        // Only the last user returns the connection; with count 2 this call leaves
                        // it at 1 and keeps the connection.
                        if (connectionUsers <= 0) {
                            connectionPoolManager.releaseConntection(connection);
                        } else {
                            close = false;
                        }
                    }
                }
                // A connection that was already closed takes this path without going through the
                // pool, so the field and count are simply reset.
                if (close) {
                    connection = null;
                    connectionUsers = 0;
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Runs a scalar query with the instance's printSQL flag; it does not take or release the
     * connection.
     */
    private JsonValue querySingleValue(String strSQL, Connection conn) {
        return querySingleValue(strSQL, printSQL, conn);
    }

    /**
     * Rolls back only when auto-commit is off, then turns auto-commit back on, so the following
     * closeConnection(false) may release the connection once the count reaches zero. It returns
     * true even when no transaction was open and false only when the connection is missing or a
     * JDBC call fails.
     */
    public boolean rollbackTransaction() {
        boolean bSuc = false;
        Connection conn = getConnection();
        if (conn != null) {
            try {
                if (!conn.getAutoCommit()) {
                    conn.rollback();
                    conn.setAutoCommit(true);
                }
                bSuc = true;
            } catch (Exception e) {
            }
            closeConnection(false);
        }
        return bSuc;
    }

    /**
     * On success it keeps the count that getConnection added, so the connection stays held across
     * later calls until commitTransaction or rollbackTransaction and close bring it down. The
     * count is released only when switching auto-commit throws.
     */
    public boolean beginTransaction() {
        boolean bSuc = false;
        Connection conn = getConnection();
        if (conn != null) {
            try {
                if (conn.getAutoCommit()) {
                    conn.setAutoCommit(false);
                }
                bSuc = true;
            } catch (Exception e) {
                closeConnection(false);
            }
        }
        return bSuc;
    }

    /**
     * Each constructor copies the settings into the instance's own DSN and derives cacheKey from
     * its lowercased text.
     */
    public SqlDB(String strConnectionString) {
        this.dsn.init(strConnectionString);
        this.cacheKey = this.dsn.toString().toLowerCase();
    }

    public SqlDB(String strDBSign, String strServerName, String strDBName, String strUser, String strPassWord) {
        this.dsn.init(strDBSign, strServerName, strDBName, strUser, strPassWord);
        this.cacheKey = this.dsn.toString().toLowerCase();
    }

    public SqlDB(DB_DSN dsn) {
        this.dsn.init(dsn);
        this.cacheKey = this.dsn.toString().toLowerCase();
    }

    /**
     * Replaces every occurrence of one fixed literal with another; buildSyncSQL uses it for table
     * IDs and GUIDs placed inside generated statements.
     */
    public static String toDBString(String str) {
        return str.replace(XOSIResultCode.ALLATORIxDEMO(""), ScriptCache.ALLATORIxDEMO(""));
    }

    /**
     * Delegates to the dialect's quoteName, so identifiers in every generated statement follow the
     * subclass's quoting rule.
     */
    public String toDBName(String strName) {
        return quoteName(strName);
    }

    /**
     * Prefixes each message with a fixed tag before appending it to the debug log in Util.
     */
    protected static void logDebug(String strVal) {
        Util.appendDebugLog(ScriptCache.ALLATORIxDEMO("") + strVal);
    }

    /**
     * Separate hook around executeUpdate so a subclass can change how plain statements run in
     * executeBatch; it returns the driver's affected-row count.
     */
    protected int runUpdate(Statement stmt, String strSQL) throws SQLException {
        int effectedCount = stmt.executeUpdate(strSQL);
        return effectedCount;
    }

    /**
     * Drops a held connection that reports closed or whose check throws, then fetches a new one
     * from the pool with the count reset to 0. The count rises only when a connection exists. So
     * the first call gives count 1 and a nested call on the same instance reuses the connection
     * with count 2.
     */
    protected Connection getConnection() {
        if (connection != null) {
            try {
                if (connection.isClosed()) {
                    connection = null;
                }
            } catch (Exception ex) {
                connection = null;
            }
        }
        if (connection == null) {
            connectionUsers = 0;
            connection = connectionPoolManager.getConnection(dsn);
        }
        if (connection != null) {
            connectionUsers += 1;
        }
        return connection;
    }

    public void setEnablePrintSQL(boolean bVal) {
        printSQL = bVal;
    }

    /**
     * Trims the text and strips a trailing literal through StringUtil.trimEnd before executing. It
     * converts the first column of the first row with SqlHelper.toJsonValue. An empty result set,
     * an SQL NULL or any failure leaves the fresh empty JsonValue as the result.
     */
    private JsonValue querySingleValue(String strSQL, boolean bPrintSQL, Connection conn) {
        Statement stmt = null;
        ResultSet rs = null;
        JsonValue result = new JsonValue();
        if (conn != null) {
            try {
                stmt = conn.createStatement();
                String strT = strSQL.trim();
                String strSqlTmp = StringUtil.trimEnd(strT, XOSIResultCode.ALLATORIxDEMO(""));
                if (bPrintSQL) {
                    logDebug(strSqlTmp);
                }
                rs = stmt.executeQuery(strSqlTmp);
                if (rs != null) {
                    try {
                        if (rs.next()) {
                            Object val = rs.getObject(1);
                            if (val != null) {
                                result = SqlHelper.toJsonValue(val);
                            }
                        }
                    } catch (Exception ex) {
                        if (printStackTrace) {
                            logDebug(ConvertUtil.toString(ex));
                            ex.printStackTrace();
                        }
                    }
                    rs.close();
                }
                stmt.close();
            } catch (Exception ex) {
                if (stmt != null) {
                    try {
                        stmt.close();
                    } catch (Exception ex2) {
                    }
                }
                if (printStackTrace) {
                    logDebug(ConvertUtil.toString(ex));
                    ex.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Reports the state of the static pool shared by all instances.
     */
    public static JsonValue getConnectionPoolStateInfo() {
        return connectionPoolManager.getStateInfo();
    }

    public static SqlDB getSqlDB(DB_DSN dsn) {
        return getSqlDB(dsn, null);
    }

    /**
     * Forces the count to 0 so closeConnection(true) lowers it to -1, rolls back any open
     * transaction and returns the connection to the pool no matter how many calls were still
     * unmatched.
     */
    @Override // java.lang.Object
    protected void finalize() {
        connectionUsers = 0;
        closeConnection(true);
    }

    /**
     * Formats a value as a nullable literal through the dialect's formatValue.
     */
    public String toDBString(int iDataType, String strVal) {
        return formatValue(iDataType, true, strVal);
    }

    /**
     * Uses the connection string configured in Util and no database override.
     */
    public static SqlDB getSqlDB() {
        return getSqlDB(Util.getSqlDBConnectionString(), null);
    }

    /**
     * Takes a connection and raises the count without lowering it, so the connection stays held
     * until close or a matching closeConnection.
     */
    public boolean open() {
        return getConnection() != null;
    }

    /**
     * True exactly when auto-commit is off. The closeConnection(false) that follows keeps the
     * connection held in that case, so an open transaction is not lost by asking.
     */
    public boolean hasTransaction() {
        boolean bSuc = false;
        Connection conn = getConnection();
        if (conn != null) {
            try {
                bSuc = !conn.getAutoCommit();
            } catch (Exception e) {
            }
            closeConnection(false);
        }
        return bSuc;
    }

    /**
     * Commits only when auto-commit is off, then turns it back on so closeConnection can release
     * the connection. As with rollback, it returns true when there was nothing to commit.
     */
    public boolean commitTransaction() {
        boolean bSuc = false;
        Connection conn = getConnection();
        if (conn != null) {
            try {
                if (!conn.getAutoCommit()) {
                    conn.commit();
                    conn.setAutoCommit(true);
                }
                bSuc = true;
            } catch (Exception e) {
            }
            closeConnection(false);
        }
        return bSuc;
    }

    public void setEnablePrintStackTrace(boolean bVal) {
        printStackTrace = bVal;
    }

    /**
     * Returns a copy; getSqlDB changes InitialCatalog on it before building a new instance.
     */
    public DB_DSN getDSN() {
        DB_DSN newDsn = new DB_DSN();
        newDsn.init(this.dsn);
        return newDsn;
    }

    public static SqlDB getSqlDB(String strConnection, String strDBName) {
        DB_DSN dsn = new DB_DSN();
        dsn.init(strConnection);
        return getSqlDB(dsn, strDBName);
    }

    /**
     * Lowers the count once, rolling back any open transaction. The connection returns to the pool
     * only if that brings the count to zero or below, so two unmatched open calls need two closes.
     */
    public void close() {
        closeConnection(true);
    }

    public static SqlDB getSqlDB(String strDBName) {
        return getSqlDB(Util.getSqlDBConnectionString(), strDBName);
    }

    /**
     * Splits the SQL on strSQLDelim through SqlHelper.splitSQL and runs each query on the same
     * Statement. Each query's rows are stored under the matching name from strTblNameArr.
     * iMaxRows, when positive, caps every query alike. Any failure discards the whole result and
     * returns null, even when earlier queries already succeeded.
     */
    private JsonValue queryDataSet(String strSQL, String strSQLDelim, String strTblNameArr, XHashBase strFieldNameHas, int iMaxRows, boolean bPrintSQL, Connection conn) {
        Statement stmt = null;
        ResultSet rs = null;
        JsonValue data = null;
        if (conn != null) {
            try {
                JsonValue result = new JsonValue();
                JsonValue jsonRows = null;
                stmt = conn.createStatement();
                if (iMaxRows > 0) {
                    stmt.setMaxRows(iMaxRows);
                }
                StringCollection tblNameArr = ConvertUtil.toStringColl(strTblNameArr);
                StringCollection sqlArr = SqlHelper.splitSQL(strSQL, strSQLDelim);
                Integer c = sqlArr.size();
                // Pads the name list with a fixed prefix plus the index. With 3 queries and 1
                // given name it adds names for indices 1, 2 and 3, so queries 1 and 2 get
                // generated names and the extra entry is never read.
                if (tblNameArr.size() < c.intValue()) {
                    for (Integer i = tblNameArr.size(); i.intValue() <= c.intValue(); i = Integer.valueOf(i.intValue() + 1)) {
                        tblNameArr.add(XOSIResultCode.ALLATORIxDEMO("") + ConvertUtil.toString(i.intValue()));
                    }
                }
                for (Integer i2 = 0; i2.intValue() < c.intValue(); i2 = Integer.valueOf(i2.intValue() + 1)) {
                    String strT = sqlArr.get(i2);
                    String strTblName = tblNameArr.get(i2);
                    if (bPrintSQL) {
                        logDebug(strT);
                    }
                    // Each query's result set is closed before the next one runs on the shared
                    // Statement.
                    rs = stmt.executeQuery(strT);
                    // Skip 0 and take 0 hand the whole result set to SqlHelper.resultSetToJson;
                    // the field map adjusts column names.
                    jsonRows = SqlHelper.resultSetToJson(rs, 0, 0, strFieldNameHas);
                    result.setAttrValueByRef(strTblName, jsonRows);
                    rs.close();
                }
                stmt.close();
                data = result;
            } catch (Exception ex) {
                if (stmt != null) {
                    try {
                        stmt.close();
                    } catch (Exception ex2) {
                    }
                }
                data = null;
                if (printStackTrace) {
                    logDebug(ConvertUtil.toString(ex));
                    ex.printStackTrace();
                }
            }
        }
        return data;
    }

    /**
     * Runs each split statement in order. It returns the sum of positive update counts plus 1 for
     * each statement sent through a prepared statement, -1 without a connection, and -2 on the
     * first failure. Statements before the failure have already run and are undone only by a
     * surrounding transaction rollback. Example: statements affecting 2, 0 and 5 rows return 7.
     */
    private int executeBatch(String strSQL, String strSQLDelim, boolean bPrintSQL, Connection conn) {
        int result = -1;
        Statement stmt = null;
        if (conn != null) {
            try {
                result = 0;
                StringCollection sqlArr = SqlHelper.splitSQL(strSQL, strSQLDelim);
                stmt = conn.createStatement();
                Integer c = sqlArr.size();
                for (Integer i = 0; i.intValue() < c.intValue(); i = Integer.valueOf(i.intValue() + 1)) {
                    String strT = sqlArr.get(i).trim();
                    boolean handled = false;
                    // very long statements go through a prepared statement when the dialect needs it
                    if (!isLargeTextSupported() && strT.length() > 3900) {
                        // If SqlHelper.prepareStatement yields null, handled stays false and the
                        // text still runs below as a plain update.
                        PreparedStatement pStmt = SqlHelper.prepareStatement(conn, strT);
                        if (pStmt != null) {
                            if (bPrintSQL) {
                                logDebug(XOSIResultCode.ALLATORIxDEMO("") + strT);
                            }
                            pStmt.execute();
                            pStmt.close();
                            // Counts the statement as 1 whatever number of rows it changed.
                            result++;
                            handled = true;
                        }
                    }
                    if (!handled) {
                        if (bPrintSQL) {
                            logDebug(strT);
                        }
                        Integer effectedCount = runUpdate(stmt, strT);
                        // Zero or negative counts add nothing, so DDL and no-op statements leave
                        // the total unchanged.
                        if (effectedCount.intValue() > 0) {
                            result += effectedCount.intValue();
                        }
                    }
                }
                stmt.close();
            } catch (Exception ex) {
                if (stmt != null) {
                    try {
                        stmt.close();
                    } catch (Exception ex2) {
                    }
                }
                result = -2;
                if (printStackTrace) {
                    logDebug(ConvertUtil.toString(ex));
                    ex.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Returns an empty JsonValue when no connection can be had, the same as for an empty result.
     */
    public JsonValue executeScalar(String strSQL) {
        JsonValue result = new JsonValue();
        Connection conn = getConnection();
        if (conn != null) {
            result = querySingleValue(strSQL, conn);
            closeConnection(false);
        }
        return result;
    }

    /**
     * Counts matching records first, derives the page count by ceiling division and clamps the
     * zero-based current page. Example: 95 records with page size 10 gives 95 % 10 = 5, so 9 + 1 =
     * 10 pages; a request for page 12 becomes page 9 with start index 90. The result carries the
     * rows plus page size, current page, page count and record count; those four are set even when
     * the row query fails.
     */
    public JsonValue selectPage(String strTblName, String strFields, String strWhere, String strOrderBy, long iPageSize, long iCurrentPage, String strPrimaryKey, XHashBase strFieldNameHas) {
        JsonValue result = new JsonValue();
        Connection conn = getConnection();
        if (conn != null) {
            long iPageCount = 0;
            String strSQL = String.format(ScriptCache.ALLATORIxDEMO(""), toDBName(strTblName));
            if (strWhere != null && strWhere.trim().length() > 0) {
                strSQL += XOSIResultCode.ALLATORIxDEMO("") + strWhere;
            }
            // The first column of the formatted count query, read as a long, becomes iRecordCount;
            // a failed query yields the empty JsonValue's long value.
            long iRecordCount = querySingleValue(strSQL, conn).getValToLong();
            long iLimitSkip = 0;
            long iLimitTake = 0;
            if (iPageSize > 0) {
                if (iRecordCount > 0) {
                    if (iRecordCount % iPageSize == 0) {
                        iPageCount = iRecordCount / iPageSize;
                    } else {
                        iPageCount = (iRecordCount / iPageSize) + 1;
                    }
                }
                // Also covers an empty table: page count 0 forces the current page to 0.
                if (iPageCount <= iCurrentPage) {
                    if (iPageCount > 0) {
                        iCurrentPage = iPageCount - 1;
                    } else {
                        iCurrentPage = 0;
                    }
                }
                long iStartIndex = iPageSize * iCurrentPage;
                boolean hasPrimaryKey = strPrimaryKey != null && strPrimaryKey.trim().length() > 0;
                // Only the primary-key branch passes this flag, which lets the dialect use a
                // different paging form above 100000 records.
                boolean largeOptimize = iRecordCount > 100000;
                if (hasPrimaryKey) {
                    strSQL = buildSelectPageSQL(strTblName, iStartIndex, iPageSize, strFields, strWhere, strOrderBy, strPrimaryKey, largeOptimize);
                } else {
                    // without a primary key the page is cut out of the result set
                    strSQL = buildSelectPageSQL(strTblName, -1, -1, strFields, strWhere, strOrderBy, strPrimaryKey);
                    // Skip and take are applied later by resultSetToJson while it reads the
                    // unpaged result set.
                    iLimitTake = iPageSize;
                    iLimitSkip = iStartIndex;
                }
            } else {
                strSQL = buildSelectPageSQL(strTblName, -1, -1, strFields, strWhere, strOrderBy, strPrimaryKey);
            }
            Statement stmt = null;
            try {
                if (printSQL) {
                    logDebug(strSQL);
                }
                if (iLimitSkip > 0 && iLimitTake > 0) {
                    // Uses JDBC's scroll-insensitive, read-only result-set type for the
                    // skip-and-take path.
                    stmt = conn.createStatement(1004, 1007);
                    // Caps rows read at skip + take + 1, so start 90 with size 10 reads at most
                    // 101 rows instead of the whole table.
                    stmt.setMaxRows((int) (iLimitSkip + iLimitTake + 1));
                } else {
                    stmt = conn.createStatement();
                }
                ResultSet rs = stmt.executeQuery(strSQL);
                // A dialect without its own field mapping gets the column-name map from cached
                // table metadata when the caller gave none.
                if (strFieldNameHas == null && !isFieldMapSupported()) {
                    SqlDBTable dbTbl = getCachedTable(strTblName, conn);
                    if (dbTbl != null) {
                        strFieldNameHas = dbTbl.getFieldIDMapHas();
                    }
                }
                JsonValue data = SqlHelper.resultSetToJson(rs, iLimitSkip, iLimitTake, strFieldNameHas);
                result.setAttrValueByRef(ScriptCache.ALLATORIxDEMO(""), data);
                rs.close();
                stmt.close();
            } catch (Exception ex) {
                if (stmt != null) {
                    try {
                        stmt.close();
                    } catch (Exception ex2) {
                    }
                }
                if (printStackTrace) {
                    logDebug(ConvertUtil.toString(ex));
                    ex.printStackTrace();
                }
            }
            result.setAttrValue(XOSIResultCode.ALLATORIxDEMO(""), Long.valueOf(iPageSize), true);
            result.setAttrValue(ScriptCache.ALLATORIxDEMO(""), Long.valueOf(iCurrentPage), true);
            result.setAttrValue(XOSIResultCode.ALLATORIxDEMO(""), Long.valueOf(iPageCount), true);
            result.setAttrValue(ScriptCache.ALLATORIxDEMO(""), Long.valueOf(iRecordCount), true);
            closeConnection(false);
        }
        return result;
    }

    /**
     * Same as the eight-argument form with large-table optimization off.
     */
    public String buildSelectPageSQL(String strTblName, long iStartIndex, long iRowCount, String strFields, String strWhere, String strOrderBy, String strPrimaryKey) {
        return buildSelectPageSQLDialect(strTblName, iStartIndex, iRowCount, strFields, strWhere, strOrderBy, strPrimaryKey, false);
    }

    /**
     * Returns null when no connection can be had or any of the split queries fails.
     */
    public JsonValue executeDataSet(String strSQL, String strTblNameArr, XHashBase strFieldNameHas) {
        JsonValue result = null;
        Connection conn = getConnection();
        if (conn != null) {
            result = queryDataSet(strSQL, strTblNameArr, strFieldNameHas, 0, conn);
            closeConnection(false);
        }
        return result;
    }

    /**
     * Builds dialect paging SQL for one row from index 0 with no primary key and also caps the
     * statement at one row. It returns the attribute read back from the data set by a fixed name,
     * or null when the query failed.
     */
    public JsonValue selectTop(String strTblName, String strFields, String strWhere, String strOrderBy, XHashBase strFieldNameHas) {
        JsonValue result = null;
        Connection conn = getConnection();
        if (conn != null) {
            String strSQL = buildSelectPageSQL(strTblName, 0, 1, strFields, strWhere, strOrderBy, null);
            if (strFieldNameHas == null && !isFieldMapSupported()) {
                SqlDBTable dbTbl = getCachedTable(strTblName, conn);
                if (dbTbl != null) {
                    strFieldNameHas = dbTbl.getFieldIDMapHas();
                }
            }
            JsonValue jSet = queryDataSet(strSQL, ScriptCache.ALLATORIxDEMO(""), strFieldNameHas, 1, conn);
            result = jSet != null ? jSet.getAttrValue(XOSIResultCode.ALLATORIxDEMO("")) : result;
            closeConnection(false);
        }
        return result;
    }

    /**
     * Uses a fixed default column list when strFields is blank. strWhere and strOrderBy are
     * appended verbatim after fixed separators, so callers must pass valid SQL fragments. Column
     * names may be remapped from cached metadata as in selectPage.
     */
    public JsonValue select(String strTblName, String strFields, String strWhere, String strOrderBy, XHashBase strFieldNameHas) {
        JsonValue result = null;
        String fieldsArr = strFields;
        if (strFields == null || strFields.trim().length() <= 0) {
            fieldsArr = ScriptCache.ALLATORIxDEMO("");
        }
        String strSQL = String.format(XOSIResultCode.ALLATORIxDEMO(""), fieldsArr, toDBName(strTblName));
        if (strWhere != null && strWhere.trim().length() > 0) {
            strSQL += ScriptCache.ALLATORIxDEMO("") + strWhere;
        }
        if (strOrderBy != null && strOrderBy.trim().length() > 0) {
            strSQL += XOSIResultCode.ALLATORIxDEMO("") + strOrderBy;
        }
        Connection conn = getConnection();
        if (conn != null) {
            if (strFieldNameHas == null && !isFieldMapSupported()) {
                SqlDBTable dbTbl = getCachedTable(strTblName, conn);
                if (dbTbl != null) {
                    strFieldNameHas = dbTbl.getFieldIDMapHas();
                }
            }
            JsonValue jSet = queryDataSet(strSQL, ScriptCache.ALLATORIxDEMO(""), strFieldNameHas, 0, conn);
            result = jSet != null ? jSet.getAttrValue(XOSIResultCode.ALLATORIxDEMO("")) : result;
            closeConnection(false);
        }
        return result;
    }

    /**
     * Passes the text through executeSQL, so it may hold several statements and returns their
     * combined count, -1 or -2.
     */
    public int executeNonQuery(String strSQL) {
        int result = -1;
        Connection conn = getConnection();
        if (conn != null) {
            result = executeSQL(strSQL, conn);
            closeConnection(false);
        }
        return result;
    }

    /**
     * Public entry to the dialect paging builder.
     */
    public String buildSelectPageSQL(String strTblName, long iStartIndex, long iRowCount, String strFields, String strWhere, String strOrderBy, String strPrimaryKey, boolean bLargeOptimize) {
        return buildSelectPageSQLDialect(strTblName, iStartIndex, iRowCount, strFields, strWhere, strOrderBy, strPrimaryKey, bLargeOptimize);
    }

    /**
     * Splits on a fixed delimiter and logs according to the instance's printSQL.
     */
    private int executeSQL(String s, Connection conn) {
        return executeBatch(s, ScriptCache.ALLATORIxDEMO(""), printSQL, conn);
    }

    /**
     * Same as the full form with a fixed delimiter and the instance's printSQL.
     */
    private JsonValue queryDataSet(String strSQL, String strTblNameArr, XHashBase strFieldNameHas, int iMaxRows, Connection conn) {
        return queryDataSet(strSQL, ScriptCache.ALLATORIxDEMO(""), strTblNameArr, strFieldNameHas, iMaxRows, printSQL, conn);
    }

    public JsonValue executeDataSet(String strSQL, String strTblNameArr) {
        return executeDataSet(strSQL, strTblNameArr, null);
    }

    public JsonValue select(String strTblName, String strFields, String strWhere, String strOrderBy) {
        return select(strTblName, strFields, strWhere, strOrderBy, null);
    }

    public JsonValue selectTop(String strTblName, String strFields, String strWhere, String strOrderBy) {
        return selectTop(strTblName, strFields, strWhere, strOrderBy, null);
    }

    /**
     * Reads each object's state field case-insensitively. One state value builds an insert that
     * checks required fields, another builds an update keyed by htbKey, and any other value or a
     * missing field skips the object. All statements are joined and sent as one batch. It returns
     * 0 when nothing is generated or the table metadata is unknown, and -1 without a connection.
     */
    public int insertOrUpdateRecord(String strTableName, JsonValue jDoc, XHashtable htbKey, String strStateFieldName) {
        int result = -1;
        Connection conn = getConnection();
        if (conn != null) {
            StringBuilder sbSql = new StringBuilder();
            SqlDBTable dbTbl = getCachedTable(strTableName, conn);
            if ((jDoc.isArray() || jDoc.isObject()) && dbTbl != null) {
                String strSql = "";
                java.util.Vector jDocVec = new java.util.Vector();
                if (jDoc.isArray()) {
                    JsonArray jarr = jDoc.getValToArray();
                    int size = jarr.size();
                    for (int i = 0; i < size; i++) {
                        JsonValue jai = jarr.get(i);
                        // Array elements that are not objects are silently skipped.
                        if (jai.isObject()) {
                            jDocVec.add(jai);
                        }
                    }
                } else {
                    jDocVec.add(jDoc);
                }
                int size2 = jDocVec.size();
                for (int i2 = 0; i2 < size2; i2++) {
                    JsonValue jobj = (JsonValue) jDocVec.get(i2);
                    JsonObject jRecObj = jobj.getValToObject();
                    JsonValue vState = jRecObj.getNoCase(strStateFieldName);
                    if (vState != null) {
                        // Lowercasing makes the state value match in any letter case.
                        String strState = vState.toString().toLowerCase();
                        if (strState.equals(XOSIResultCode.ALLATORIxDEMO(""))) {
                            strSql = buildInsertSQL(strTableName, jobj, true, dbTbl, conn);
                        } else if (strState.equals(ScriptCache.ALLATORIxDEMO(""))) {
                            strSql = buildUpdateSQL(strTableName, jobj, htbKey, dbTbl, conn);
                        } else {
                            strSql = "";
                        }
                        if (strSql.length() > 0) {
                            sbSql.append(strSql);
                        }
                    }
                }
            }
            if (sbSql.length() > 0) {
                // executeSQL splits the joined text again, so each built statement must end with
                // the terminator the builders append.
                result = executeSQL(sbSql.toString(), conn);
            } else {
                result = 0;
            }
            closeConnection(false);
        }
        return result;
    }

    /**
     * For each object, the SET list takes fields present in the record that are neither
     * auto-increment nor read-only. The WHERE list takes every field named in htbKey. Both are
     * formatted by the dialect's formatValue. An object yielding no SET entries produces no
     * statement, and each emitted statement ends with a fixed terminator.
     */
    private String buildUpdateSQL(String strTableName, JsonValue jDoc, XHashBase htbKey, SqlDBTable dbTbl, Connection conn) {
        StringBuilder sbSql = new StringBuilder();
        if ((jDoc.isArray() || jDoc.isObject()) && dbTbl != null) {
            String strSql = "";
            java.util.Vector jDocVec = new java.util.Vector();
            if (jDoc.isArray()) {
                JsonArray jarr = jDoc.getValToArray();
                int size = jarr.size();
                for (int i = 0; i < size; i++) {
                    JsonValue jai = jarr.get(i);
                    if (jai.isObject()) {
                        jDocVec.add(jai);
                    }
                }
            } else {
                jDocVec.add(jDoc);
            }
            int size2 = jDocVec.size();
            java.util.Vector<SqlDBTableField> fields = dbTbl.getFields();
            for (int i2 = 0; i2 < size2; i2++) {
                JsonValue jobj = (JsonValue) jDocVec.get(i2);
                JsonObject jRecObj = jobj.getValToObject();
                String strSetArr = "";
                String strKeyArr = "";
                String strTmpArr = "";
                // Iterates the table's fields rather than the record's keys, so JSON keys that are
                // not columns are ignored.
                for (SqlDBTableField dbTblFld : fields) {
                    String strKey = dbTblFld.FieldID;
                    JsonValue jVal = jRecObj.getNoCase(strKey);
                    if (!dbTblFld.IsAutoIncrement && !dbTblFld.IsReadOnly && jVal != null) {
                        if (jVal == null) {
                            strTmpArr = null;
                        } else {
                            strTmpArr = jVal.toString();
                        }
                        // formatValue returning null drops the column from the SET list.
                        strTmpArr = formatValue(dbTblFld.DataType, true, strTmpArr);
                        if (strTmpArr != null) {
                            if (strSetArr.length() > 0) {
                                strSetArr += ScriptCache.ALLATORIxDEMO("");
                            }
                            strSetArr = strSetArr + toDBName(strKey) + XOSIResultCode.ALLATORIxDEMO("") + strTmpArr;
                        }
                    }
                    // A key field's value comes from htbKey when it holds a non-null value and
                    // otherwise from the record. A key column may also appear in SET if the record
                    // carries it and it is writable.
                    if (htbKey.containsKeyNoCase(strKey)) {
                        Object objWhere = htbKey.getValueNoCase(strKey, null);
                        if (objWhere != null) {
                            strTmpArr = objWhere.toString();
                        } else if (jVal == null) {
                            strTmpArr = null;
                        } else {
                            strTmpArr = jVal.toString();
                        }
                        strTmpArr = formatValue(dbTblFld.DataType, true, strTmpArr);
                        if (strTmpArr != null) {
                            if (strKeyArr.length() > 0) {
                                strKeyArr += ScriptCache.ALLATORIxDEMO("");
                            }
                            strKeyArr = strKeyArr + toDBName(strKey) + XOSIResultCode.ALLATORIxDEMO("") + strTmpArr;
                        }
                    }
                }
                if (strSetArr.length() > 0) {
                    strSql = ScriptCache.ALLATORIxDEMO("") + toDBName(strTableName) + XOSIResultCode.ALLATORIxDEMO("") + strSetArr;
                    // strKeyArr is still the initial literal when no key field matched
                    if (strKeyArr != "") {
                        strSql = strSql + ScriptCache.ALLATORIxDEMO("") + strKeyArr + XOSIResultCode.ALLATORIxDEMO("");
                    }
                    sbSql.append(strSql + ScriptCache.ALLATORIxDEMO(""));
                }
            }
        }
        return sbSql.toString();
    }

    /**
     * Returns an empty collection rather than null when no connection can be had.
     */
    protected StringCollection getTableNames() {
        StringCollection strCollArr = null;
        Connection conn = getConnection();
        if (conn != null) {
            strCollArr = loadTableNames(conn);
            closeConnection(false);
        }
        return strCollArr != null ? strCollArr : new StringCollection();
    }

    /**
     * Looks up metadata through the schema cache before building the statements.
     */
    private String buildUpdateSQL(String strTableName, JsonValue jDoc, XHashBase htbKey, Connection conn) {
        SqlDBTable dbTbl = getCachedTable(strTableName, conn);
        return buildUpdateSQL(strTableName, jDoc, htbKey, dbTbl, conn);
    }

    /**
     * Maps every column FieldID to itself for each listed table. Unknown tables contribute
     * nothing, and the map is empty when no connection can be had.
     */
    public XHashBase getFieldIDMapHas(String strTables) {
        XHashBase strFieldNameHas = new XHashtable();
        Connection conn = getConnection();
        if (conn != null) {
            StringCollection tblNameArr = ConvertUtil.toStringColl(strTables);
            Integer c = tblNameArr.size();
            for (Integer i = 0; i.intValue() < c.intValue(); i = Integer.valueOf(i.intValue() + 1)) {
                String strTblName = tblNameArr.get(i);
                SqlDBTable dbTbl = getCachedTable(strTblName, conn);
                if (dbTbl != null) {
                    java.util.Vector<SqlDBTableField> fields = dbTbl.getFields();
                    Integer fc = fields.size();
                    for (Integer j = 0; j.intValue() < fc.intValue(); j = Integer.valueOf(j.intValue() + 1)) {
                        SqlDBTableField fi = fields.get(j);
                        strFieldNameHas.put(fi.FieldID, fi.FieldID);
                    }
                }
            }
            closeConnection(false);
            return strFieldNameHas;
        }
        return strFieldNameHas;
    }

    /**
     * Emits the dialect's CREATE statement plus a separator. When bSchema is set, it adds the
     * statements SchemaSqlBuilder produces for the same table.
     */
    public String buildCreateSQL(SqlDBTable tbl, boolean bSchema) {
        StringBuilder sbSql = new StringBuilder();
        if (tbl != null) {
            sbSql.append(buildCreateTableSQL(tbl));
            sbSql.append(XOSIResultCode.ALLATORIxDEMO(""));
            if (bSchema) {
                SchemaSqlBuilder schemaBuilder = new SchemaSqlBuilder();
                schemaBuilder.addTable(tbl);
                sbSql.append(schemaBuilder.buildCreateSQL(this, true));
            }
        }
        return sbSql.toString();
    }

    /**
     * Always loads metadata straight from the database through loadTable, bypassing and not
     * filling the schema cache.
     */
    public SqlDBTable getDBTable(String strTableName) {
        SqlDBTable dbTbl = null;
        Connection conn = getConnection();
        if (conn != null) {
            dbTbl = loadTable(strTableName, conn);
            closeConnection(false);
        }
        return dbTbl;
    }

    /**
     * Any result above -2 counts as success, including 0 when there was nothing to run. After
     * executing, the schema cache is cleared for every DSN, so later lookups reload fresh
     * metadata.
     */
    public boolean createDBSchema(SqlDBSchema dbs) {
        boolean bSuc = false;
        int result = 0;
        String strSql = buildCreateSQL(dbs, true);
        Connection conn = getConnection();
        if (conn != null) {
            if (strSql.length() > 0) {
                result = executeSQL(strSql, conn);
                refreshDBSchemaCache();
            } else {
                result = 0;
            }
            closeConnection(false);
            if (result > -2) {
                bSuc = true;
            }
        }
        return bSuc;
    }

    /**
     * Builds insert text from the JSON document with required-field checks, without executing it.
     */
    public String buildSQLInsert(String strTableName, JsonValue jDoc, boolean bCheckRequire) {
        String result = "";
        Connection conn = getConnection();
        if (conn != null) {
            result = buildInsertSQL(strTableName, jDoc, bCheckRequire, conn);
            closeConnection(false);
        }
        return result;
    }

    /**
     * In developer mode the whole static cache, for all DSNs, is cleared once more than 180
     * seconds have passed; 181 seconds since the last clear empties it. The per-DSN schema entry
     * is created on first use. Table names are lowercased for lookup. A table that fails to load
     * is not stored, so it is looked up again on every call.
     */
    private SqlDBTable getCachedTable(String strTableName, Connection conn) {
        if (Util.isDeveloperMode()) {
            long timeDif = DateTime.now().getTime() - cacheTime.getTime();
            long seconds = DateTime.toSeconds(timeDif);
            if (seconds > schemaCacheSeconds) {
                schemaCache.clear();
                cacheTime = DateTime.now();
            }
        }
        if (!schemaCache.containsKey(this.cacheKey)) {
            SqlDBSchema dbScm = new SqlDBSchema();
            schemaCache.put(this.cacheKey, dbScm);
        }
        SqlDBTable dbTbl = null;
        SqlDBSchema dbScm2 = (SqlDBSchema) schemaCache.get(this.cacheKey);
        if (dbScm2 != null) {
            String strTableNameL = strTableName.toLowerCase();
            if (!dbScm2.containsTable(strTableNameL)) {
                SqlDBTable table = loadTable(strTableName, conn);
                if (table != null) {
                    dbScm2.put(table);
                }
            }
            dbTbl = dbScm2.getTable(strTableNameL);
        }
        return dbTbl;
    }

    /**
     * Compares the live schema with the target by table GUID. Live tables with a GUID that the
     * target lacks get a drop statement, plus schema-metadata cleanup when bSchema is set. Target
     * tables with no GUID match get created, and matches get the dialect's sync SQL. Output order
     * is sync statements, then the drop block, then the schema sync block, then the create block,
     * each wrapped in fixed literals.
     */
    public String buildSyncSQL(SqlDBSchema dbs, boolean bSchema) {
        StringBuilder sbSql = new StringBuilder();
        if (dbs != null) {
            StringBuilder sbDrop = new StringBuilder();
            StringBuilder sbTsSql = new StringBuilder();
            StringBuilder sbCreate = new StringBuilder();
            // getDBSchema takes and releases its own connection and fills the schema cache for
            // every live table.
            SqlDBSchema curSchema = getDBSchema();
            StringCollection olds = curSchema.getTableNames();
            int c = olds.size();
            for (int i = 0; i < c; i++) {
                String ut = olds.get(i);
                SqlDBTable old = curSchema.getTable(ut);
                String strOldGuid = old.TableGUID;
                // Live tables without a GUID are never dropped.
                if (strOldGuid != null && strOldGuid.length() > 0) {
                    SqlDBTable _new = dbs.getTableByUID(strOldGuid);
                    if (_new == null) {
                        sbDrop.append(String.format(ScriptCache.ALLATORIxDEMO(""), toDBString(old.TableID)));
                        if (bSchema) {
                            String strSql2 = String.format(XOSIResultCode.ALLATORIxDEMO(""), "", toDBString(strOldGuid));
                            sbDrop.append(strSql2);
                        }
                    }
                }
            }
            SchemaSqlBuilder syncTsSqlBuilder = new SchemaSqlBuilder();
            SchemaSqlBuilder createTsBuilder = new SchemaSqlBuilder();
            StringCollection _news = dbs.getTableNames();
            int c2 = _news.size();
            for (int i2 = 0; i2 < c2; i2++) {
                String ut2 = _news.get(i2);
                if (!ut2.toUpperCase().equals("")) {
                    SqlDBTable _new2 = dbs.getTable(ut2);
                    SqlDBTable old2 = curSchema.getTableByUID(_new2.TableGUID);
                    if (old2 == null) {
                        String strCreateSql = buildCreateTableSQL(_new2);
                        if (strCreateSql.length() > 0) {
                            sbCreate.append(strCreateSql);
                            sbCreate.append(ScriptCache.ALLATORIxDEMO(""));
                            if (bSchema) {
                                createTsBuilder.addTable(_new2);
                            }
                        }
                    } else {
                        String strSyncSql = buildSyncTableSQL(_new2, old2);
                        if (strSyncSql.length() > 0) {
                            sbSql.append(strSyncSql);
                            sbSql.append(XOSIResultCode.ALLATORIxDEMO(""));
                            if (bSchema) {
                                syncTsSqlBuilder.addTable(_new2);
                            }
                        }
                    }
                }
            }
            // Schema-metadata SQL is added only for tables that actually produced create or sync
            // statements.
            if (bSchema) {
                sbCreate.append(createTsBuilder.buildCreateSQL(this, false));
                sbTsSql.append(syncTsSqlBuilder.buildSyncSQL(this));
            }
            if (sbDrop.length() > 0) {
                sbSql.append(ScriptCache.ALLATORIxDEMO(""));
                sbSql.append(sbDrop.toString());
                sbSql.append(XOSIResultCode.ALLATORIxDEMO(""));
                sbSql.append(ScriptCache.ALLATORIxDEMO(""));
            }
            if (sbTsSql.length() > 0) {
                sbSql.append(XOSIResultCode.ALLATORIxDEMO(""));
                sbSql.append(sbTsSql.toString());
                sbSql.append(ScriptCache.ALLATORIxDEMO(""));
                sbSql.append(XOSIResultCode.ALLATORIxDEMO(""));
            }
            if (sbCreate.length() > 0) {
                sbSql.append(ScriptCache.ALLATORIxDEMO(""));
                sbSql.append(sbCreate.toString());
                sbSql.append(XOSIResultCode.ALLATORIxDEMO(""));
                sbSql.append(ScriptCache.ALLATORIxDEMO(""));
            }
        }
        return sbSql.toString();
    }

    /**
     * Uses a fixed field name for the per-record state.
     */
    public int insertOrUpdateRecord(String strTableName, JsonValue jDoc, XHashtable htbKey) {
        return insertOrUpdateRecord(strTableName, jDoc, htbKey, XOSIResultCode.ALLATORIxDEMO(""));
    }

    private String buildInsertSQL(String strTableName, JsonValue jDoc, boolean bCheckRequire, Connection conn) {
        SqlDBTable dbTbl = getCachedTable(strTableName, conn);
        return buildInsertSQL(strTableName, jDoc, bCheckRequire, dbTbl, conn);
    }

    /**
     * Builds CREATE statements for every table in the schema, each followed by a separator. With
     * bSchema, the metadata statements for all of them come last.
     */
    public String buildCreateSQL(SqlDBSchema dbs, boolean bSchema) {
        StringBuilder sbSql = new StringBuilder();
        if (dbs != null) {
            SchemaSqlBuilder schemaBuilder = new SchemaSqlBuilder();
            StringCollection tbNames = dbs.getTableNames();
            int c = tbNames.size();
            for (int i = 0; i < c; i++) {
                String ut = tbNames.get(i);
                if (!ut.toUpperCase().equals("")) {
                    SqlDBTable tbl = dbs.getTable(ut);
                    sbSql.append(buildCreateTableSQL(tbl));
                    sbSql.append(ScriptCache.ALLATORIxDEMO(""));
                    if (bSchema) {
                        schemaBuilder.addTable(tbl);
                    }
                }
            }
            if (bSchema) {
                sbSql.append(schemaBuilder.buildCreateSQL(this, true));
            }
        }
        return sbSql.toString();
    }

    /**
     * Runs the query and turns its rows into insert statements for strTableName, with
     * required-field checks, without executing them.
     */
    public String buildSQLInsert(String strSQL, String strTableName) {
        String result = "";
        Connection conn = getConnection();
        if (conn != null) {
            result = buildInsertFromSQL(strSQL, strTableName, true, conn);
            closeConnection(false);
        }
        return result;
    }

    /**
     * For each object, column and value lists grow in parallel over the writable,
     * non-auto-increment fields. A missing JSON key passes null to formatValue, which decides
     * whether the column is dropped. With bCheckRequire, the column's IsNullable flag is passed so
     * the dialect can treat required columns differently; otherwise every column is formatted as
     * nullable. Objects yielding no columns produce no statement.
     */
    private String buildInsertSQL(String strTableName, JsonValue jDoc, boolean bCheckRequire, SqlDBTable dbTbl, Connection conn) {
        StringBuilder sbSql = new StringBuilder();
        if ((jDoc.isArray() || jDoc.isObject()) && dbTbl != null) {
            String strSql = "";
            java.util.Vector jDocVec = new java.util.Vector();
            if (jDoc.isArray()) {
                JsonArray jarr = jDoc.getValToArray();
                int size = jarr.size();
                for (int i = 0; i < size; i++) {
                    JsonValue ja = jarr.get(i);
                    if (ja.isObject()) {
                        jDocVec.add(ja);
                    }
                }
            } else {
                jDocVec.add(jDoc);
            }
            int size2 = jDocVec.size();
            java.util.Vector<SqlDBTableField> fields = dbTbl.getFields();
            for (int i2 = 0; i2 < size2; i2++) {
                JsonValue jobj = (JsonValue) jDocVec.get(i2);
                JsonObject jRecObj = jobj.getValToObject();
                String strValArr = "";
                String strTArr = "";
                String strTmpArr = "";
                for (SqlDBTableField dbTblFld : fields) {
                    if (!dbTblFld.IsAutoIncrement) {
                        if (!dbTblFld.IsReadOnly) {
                            String strKey = dbTblFld.FieldID;
                            JsonValue jVal = jRecObj.getNoCase(strKey);
                            boolean bAllowNull = true;
                            if (bCheckRequire) {
                                bAllowNull = dbTblFld.IsNullable;
                            }
                            if (jVal == null) {
                                strTmpArr = null;
                            } else {
                                strTmpArr = jVal.toString();
                            }
                            // A null return leaves this column out of both the column list and the
                            // value list, keeping them aligned.
                            strTmpArr = formatValue(dbTblFld.DataType, bAllowNull, strTmpArr);
                            if (strTmpArr != null) {
                                if (strTArr.length() > 0) {
                                    strTArr = strTArr + XOSIResultCode.ALLATORIxDEMO("");
                                    strValArr = strValArr + ScriptCache.ALLATORIxDEMO("");
                                }
                                strTArr = strTArr + toDBName(strKey);
                                strValArr = strValArr + strTmpArr;
                            }
                        }
                    }
                }
                if (strTArr.length() > 0) {
                    // Joins the quoted table name, the column list and the value list with fixed
                    // literals into one statement per object.
                    strSql = XOSIResultCode.ALLATORIxDEMO("") + toDBName(strTableName) + "" + strTArr + ScriptCache.ALLATORIxDEMO("") + strValArr + XOSIResultCode.ALLATORIxDEMO("");
                    sbSql.append(strSql);
                }
            }
        }
        return sbSql.toString();
    }

    /**
     * Returns 0 when no statement is generated (unknown table or no usable fields), otherwise
     * executeSQL's count or -2.
     */
    public int insertRecord(String strTableName, JsonValue jDoc) {
        int result = -1;
        Connection conn = getConnection();
        if (conn != null) {
            String strSql = buildInsertSQL(strTableName, jDoc, true, conn);
            if (strSql.length() > 0) {
                result = executeSQL(strSql, conn);
            } else {
                result = 0;
            }
            closeConnection(false);
        }
        return result;
    }

    /**
     * Queries a metadata table for the upper-cased table ID with logging off. If a row exists, it
     * builds a TableSchemaInfo from the first row and lets it rename the fields of tbl in place.
     * No row or a failed query leaves tbl unchanged.
     */
    private void loadTableInfo(SqlDBTable tbl, Connection conn) {
        String strSql = String.format(XOSIResultCode.ALLATORIxDEMO(""), "", tbl.TableID.toUpperCase());
        JsonValue jSet = queryDataSet(strSql, ScriptCache.ALLATORIxDEMO(""), XOSIResultCode.ALLATORIxDEMO(""), null, 0, false, conn);
        if (jSet != null && jSet.getAttrValue(ScriptCache.ALLATORIxDEMO("")).isArray()) {
            JsonArray arr = jSet.getAttrValue(XOSIResultCode.ALLATORIxDEMO("")).getValToArray();
            if (arr.size() > 0) {
                JsonValue v = arr.get(0);
                String strTableID = v.getAttrValue("", tbl.TableID).getValToString();
                String strTableGUID = v.getAttrValue("", tbl.TableGUID).getValToString();
                String strDesc = v.getAttrValue("", "").getValToString();
                TableSchemaInfo tInfo = new TableSchemaInfo();
                tInfo.init(strTableID, strTableGUID, strDesc);
                tInfo.renameFields(tbl);
            }
        }
    }

    /**
     * Runs the create-or-sync SQL for one table. It clears the whole schema cache afterwards and
     * treats any result above -2 as success.
     */
    public boolean syncDBTable(SqlDBTable tbl) {
        boolean bSuc = false;
        int result = 0;
        String strSql = buildSyncSQL(tbl, true);
        Connection conn = getConnection();
        if (conn != null) {
            if (strSql.length() > 0) {
                result = executeSQL(strSql, conn);
                refreshDBSchemaCache();
            } else {
                result = 0;
            }
            closeConnection(false);
            if (result > -2) {
                bSuc = true;
            }
        }
        return bSuc;
    }

    /**
     * Reads the query into a named data set, takes the rows array out of it, and hands it to
     * buildInsertSQL, which accepts arrays of row objects.
     */
    private String buildInsertFromSQL(String strSQL, String strTableName, boolean bCheckRequire, Connection conn) {
        String result = "";
        JsonValue jtable = queryDataSet(strSQL, XOSIResultCode.ALLATORIxDEMO(""), null, 0, conn);
        if (jtable != null) {
            jtable = jtable.getAttrValue(ScriptCache.ALLATORIxDEMO(""));
            result = buildInsertSQL(strTableName, jtable, bCheckRequire, conn);
        }
        return result;
    }

    /**
     * Keeps only entries whose key names a column of the table and joins them with a fixed
     * separator. Values are formatted by the dialect, with a null value passed as empty text.
     * Clause order follows the map's iteration order.
     */
    private String buildWhereSQL(String strTableName, XHashBase htbVal, SqlDBTable dbTbl, Connection conn) {
        StringBuilder sbSql = new StringBuilder();
        if (dbTbl != null) {
            Iterator keyset = htbVal.entrySet().iterator();
            while (true) {
                if (!keyset.hasNext()) {
                    break;
                }
                Map.Entry<Object, Object> entry = (Map.Entry) keyset.next();
                Object okey = entry.getKey();
                if (okey != null) {
                    String strKey = okey.toString();
                    SqlDBTableField dbTblFld = dbTbl.getField(strKey);
                    if (dbTblFld != null) {
                        Object obj = entry.getValue();
                        String strVal = "";
                        if (obj != null) {
                            strVal = obj.toString();
                        }
                        if (sbSql.length() > 0) {
                            sbSql.append(XOSIResultCode.ALLATORIxDEMO(""));
                        }
                        sbSql.append(toDBName(strKey) + ScriptCache.ALLATORIxDEMO("") + formatValue(dbTblFld.DataType, true, strVal));
                    }
                }
            }
        }
        return sbSql.toString();
    }

    /**
     * Uses GUID matching against the live schema: no match means CREATE, a match means the
     * dialect's sync SQL. bSchema adds the matching SchemaSqlBuilder statements.
     */
    public String buildSyncSQL(SqlDBTable tbl, boolean bSchema) {
        StringBuilder sbSql = new StringBuilder();
        if (tbl != null) {
            SqlDBTable old = getDBSchema().getTableByUID(tbl.TableGUID);
            if (old == null) {
                String strSql = buildCreateTableSQL(tbl);
                if (strSql.length() > 0) {
                    sbSql.append(strSql);
                    sbSql.append(XOSIResultCode.ALLATORIxDEMO(""));
                    if (bSchema) {
                        SchemaSqlBuilder schemaBuilder = new SchemaSqlBuilder();
                        schemaBuilder.addTable(tbl);
                        sbSql.append(schemaBuilder.buildCreateSQL(this, false));
                    }
                }
            } else {
                String strSql2 = buildSyncTableSQL(tbl, old);
                if (strSql2.length() > 0) {
                    sbSql.append(strSql2);
                    sbSql.append(ScriptCache.ALLATORIxDEMO(""));
                    if (bSchema) {
                        SchemaSqlBuilder schemaBuilder2 = new SchemaSqlBuilder();
                        schemaBuilder2.addTable(tbl);
                        sbSql.append(schemaBuilder2.buildSyncSQL(this));
                    }
                }
            }
        }
        return sbSql.toString();
    }

    /**
     * Returns 0 when no statement is built (unknown table or nothing settable), otherwise
     * executeSQL's count or -2.
     */
    public int updateRecord(String strTableName, JsonValue jDoc, XHashtable htbKey) {
        int result = -1;
        Connection conn = getConnection();
        if (conn != null) {
            String strSql = buildUpdateSQL(strTableName, jDoc, htbKey, conn);
            if (strSql.length() > 0) {
                result = executeSQL(strSql, conn);
            } else {
                result = 0;
            }
            closeConnection(false);
        }
        return result;
    }

    // updates the records that strWhere selects with the fields of jDoc, values as parameters
    public int updateRecord(String strTableName, JsonValue jDoc, String strWhere) {
        // Stays -1 when the table is unknown or jDoc is not an object; it becomes 0 only once the
        // SET list has been attempted.
        int result = -1;
        Connection conn = getConnection();
        if (conn != null) {
            SqlDBTable dbTbl = getCachedTable(strTableName, conn);
            if (dbTbl != null && jDoc.isObject()) {
                JsonObject jObj = jDoc.getValToObject();
                StringBuilder sbSet = new StringBuilder();
                java.util.Vector<Object> vals = new java.util.Vector<Object>();
                for (SqlDBTableField dbTblFld : dbTbl.getFields()) {
                    JsonValue jVal = jObj.getNoCase(dbTblFld.FieldID);
                    if (jVal != null && !dbTblFld.IsAutoIncrement && !dbTblFld.IsReadOnly) {
                        if (sbSet.length() > 0) {
                            sbSet.append(", ");
                        }
                        sbSet.append(toDBName(dbTblFld.FieldID)).append(" = ?");
                        // Objects and arrays are bound as their JSON text and scalars as their raw
                        // value, in the same order as the placeholders in the SET list.
                        vals.add(jVal.isObject() || jVal.isArray() ? jVal.toJSONString() : jVal.getValue());
                    }
                }
                result = 0;
                if (sbSet.length() > 0) {
                    // Only the SET values are bound, so strWhere must not contain parameter
                    // markers of its own.
                    result = executeWithParams("UPDATE " + toDBName(strTableName) + " SET " + sbSet + whereClause(strWhere), vals, conn);
                }
            }
            closeConnection(false);
        }
        return result;
    }

    /**
     * A blank strWhere deletes every row of the table. It returns the affected count, -2 on
     * failure or -1 without a connection.
     */
    public int deleteRecords(String strTableName, String strWhere) {
        int result = -1;
        Connection conn = getConnection();
        if (conn != null) {
            result = executeWithParams("DELETE FROM " + toDBName(strTableName) + whereClause(strWhere), new java.util.Vector<Object>(), conn);
            closeConnection(false);
        }
        return result;
    }

    /**
     * Adds the WHERE keyword only for a non-blank condition, which is appended verbatim.
     */
    private static String whereClause(String strWhere) {
        return strWhere != null && strWhere.trim().length() > 0 ? " WHERE " + strWhere : "";
    }

    /**
     * Binds values at 1-based positions and closes the statement through try-with-resources. It
     * returns executeUpdate's count or -2 on any failure.
     */
    private int executeWithParams(String strSQL, java.util.Vector<Object> vals, Connection conn) {
        try (PreparedStatement pStmt = conn.prepareStatement(strSQL)) {
            for (int i = 0; i < vals.size(); i++) {
                pStmt.setObject(i + 1, vals.get(i));
            }
            if (printSQL) {
                logDebug(strSQL);
            }
            return pStmt.executeUpdate();
        } catch (Exception ex) {
            if (printStackTrace) {
                logDebug(ConvertUtil.toString(ex));
                ex.printStackTrace();
            }
            return -2;
        }
    }

    /**
     * Adds table-level info and field renames from loadTableInfo to the dialect's raw metadata; a
     * null from fetchTable is passed through.
     */
    protected SqlDBTable loadTable(String strTableName, Connection conn) {
        SqlDBTable dbTbl = fetchTable(strTableName, conn);
        if (dbTbl != null) {
            loadTableInfo(dbTbl, conn);
        }
        return dbTbl;
    }

    /**
     * Goes through executeScalar, so it takes and releases its own connection; strWhere is
     * appended verbatim.
     */
    public long getRecordCount(String strTblName, String strWhere) {
        String strSQL = String.format(XOSIResultCode.ALLATORIxDEMO(""), toDBName(strTblName));
        if (strWhere != null && strWhere.trim().length() > 0) {
            strSQL += ScriptCache.ALLATORIxDEMO("") + strWhere;
        }
        long result = executeScalar(strSQL).getValToLong();
        return result;
    }

    /**
     * Builds update text keyed by htbKey without executing it.
     */
    public String buildSQLUpdate(String strTableName, JsonValue jDoc, XHashBase htbKey) {
        String result = "";
        Connection conn = getConnection();
        if (conn != null) {
            result = buildUpdateSQL(strTableName, jDoc, htbKey, conn);
            closeConnection(false);
        }
        return result;
    }

    /**
     * Lists table names through the dialect and resolves each through the schema cache, loading
     * missing ones. Tables that fail to load are left out of the result.
     */
    public SqlDBSchema getDBSchema() {
        SqlDBSchema lastSchema = new SqlDBSchema();
        Connection conn = getConnection();
        if (conn != null) {
            StringCollection tableNameArr = loadTableNames(conn);
            int c = tableNameArr.size();
            for (int i = 0; i < c; i++) {
                String ut = tableNameArr.get(i);
                SqlDBTable dbTbl = getCachedTable(ut, conn);
                if (dbTbl != null) {
                    lastSchema.put(dbTbl);
                }
            }
            closeConnection(false);
            return lastSchema;
        }
        return lastSchema;
    }

    /**
     * Drops only this DSN's entry, unlike refreshDBSchemaCache, which clears every DSN's entry.
     */
    protected void removeCachedSchema() {
        schemaCache.remove(this.cacheKey);
    }

    /**
     * Builds the condition text from metadata without executing anything.
     */
    public String buildSQLWhere(String strTableName, XHashBase htbVal) {
        String result = "";
        Connection conn = getConnection();
        if (conn != null) {
            result = buildWhereSQL(strTableName, htbVal, conn);
            closeConnection(false);
        }
        return result;
    }

    /**
     * Clears every DSN's cached schema but leaves cacheTime unchanged.
     */
    public static void refreshDBSchemaCache() {
        schemaCache.clear();
    }

    /**
     * Builds sync SQL against the live schema before running it. It clears the whole cache
     * afterwards and treats any result above -2 as success.
     */
    public boolean syncDBSchema(SqlDBSchema dbs) {
        boolean bSuc = false;
        int result = 0;
        String strSql = buildSyncSQL(dbs, true);
        Connection conn = getConnection();
        if (conn != null) {
            if (strSql.length() > 0) {
                result = executeSQL(strSql, conn);
                refreshDBSchemaCache();
            } else {
                result = 0;
            }
            closeConnection(false);
            if (result > -2) {
                bSuc = true;
            }
        }
        return bSuc;
    }

    /**
     * Same as the full form with no column-name map.
     */
    public JsonValue selectPage(String strTblName, String strFields, String strWhere, String strOrderBy, long iPageSize, long iCurrentPage, String strPrimaryKey) {
        return selectPage(strTblName, strFields, strWhere, strOrderBy, iPageSize, iCurrentPage, strPrimaryKey, null);
    }

    /**
     * Fetches table metadata through the cache before building the condition.
     */
    private String buildWhereSQL(String strTableName, XHashBase htbVal, Connection conn) {
        SqlDBTable dbTbl = getCachedTable(strTableName, conn);
        return buildWhereSQL(strTableName, htbVal, dbTbl, conn);
    }

    /**
     * Same pattern as createDBSchema for a single table.
     */
    public boolean createDBTable(SqlDBTable tbl) {
        boolean bSuc = false;
        int result = 0;
        String strSql = buildCreateSQL(tbl, true);
        Connection conn = getConnection();
        if (conn != null) {
            if (strSql.length() > 0) {
                result = executeSQL(strSql, conn);
                refreshDBSchemaCache();
            } else {
                result = 0;
            }
            closeConnection(false);
            if (result > -2) {
                bSuc = true;
            }
        }
        return bSuc;
    }

    /**
     * Generates CREATE SQL for the tables currently in the database.
     */
    public String buildCreateSQL(boolean bSchema) {
        return buildCreateSQL(getDBSchema(), bSchema);
    }

    private StringCollection loadTableNames(Connection conn) {
        return queryTableNames(conn);
    }

    /**
     * Returns the SQL literal for a value; callers treat a null return as "leave this column out".
     */
    protected abstract String formatValue(int iDataType, boolean bNullable, String strVal);

    protected abstract String quoteName(String strName);

    /**
     * Callers pass -1 for both start index and row count to ask for unpaged SQL.
     */
    protected abstract String buildSelectPageSQLDialect(String strTblName, long iStartIndex, long iRowCount, String strFields, String strWhere, String strOrderBy, String strPrimaryKey, boolean bLargeOptimize);

    protected abstract String buildCreateTableSQL(SqlDBTable tbl);

    protected abstract String buildSyncTableSQL(SqlDBTable newTbl, SqlDBTable oldTbl);

    protected abstract Connection connect(DB_DSN dsn);

    /**
     * Must return an instance bound to the given DSN; getSqlDB uses it to switch databases.
     */
    protected abstract SqlDB withDSN(DB_DSN dsn);

    /**
     * When false, select calls supply a column-name map built from cached metadata.
     */
    protected abstract boolean isFieldMapSupported();

    protected abstract StringCollection queryTableNames(Connection conn);

    /**
     * When false, batch statements longer than 3900 characters are executed through
     * SqlHelper.prepareStatement.
     */
    protected abstract boolean isLargeTextSupported();

    /**
     * Returns raw table metadata, or null when it cannot be read; null results are never cached.
     */
    protected abstract SqlDBTable fetchTable(String strTableName, Connection conn);
}
