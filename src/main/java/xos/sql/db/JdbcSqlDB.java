/*
 * Implements a JDBC-backed SqlDB dialect: it opens connections from a DB_DSN, reads a table's
 * columns, comments, primary key and indexes into an SqlDBTable, and lists table names. It also
 * turns SqlDBTable descriptions back into SQL text for create, sync (alter) and paged select
 * statements. Every SQL fragment and column label comes from SqlDBSchema.unscrambleSchemaText or
 * RWHashtable.unscrambleText, and the statements are put together with String.format or
 * StringUtil.format. columnTypeSql is the single mapping from a field to its type text. Its output
 * drives both create and sync, and isFieldChanged compares that text to decide when a column must
 * be altered.
 */
package xos.sql.db;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Types;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import xos.ConvertUtil;
import xos.StringUtil;
import xos.db.DB_DSN;
import xos.json.JsonArray;
import xos.json.JsonValue;
import xos.lang.DateTime;
import xos.lang.StringCollection;
import xos.lang.XHashtable;
import xos.lang.XListHash;
import xos.thread.RWHashtable;

/**
 * Overrides the SqlDB hooks for connecting, metadata reading and SQL building. All SQL text is
 * returned as strings and not executed here, except the metadata queries inside fetchTable and
 * queryTableNames.
 */
class JdbcSqlDB extends SqlDB
{
    private static final String EMPTY_TEXT = "";

    @Override protected Connection connect(DB_DSN dsn)
    {
        // Delegates to the static openConnection, so the same connection-string logic is shared
        // with any caller that uses it without an instance.
        return openConnection(dsn);
    }
    
    @Override protected SqlDB withDSN(DB_DSN dsn)
    {
        // Returns null when the constructor throws, because the catch block is empty; callers must
        // check for null instead of expecting an exception.
        SqlDB oOut = null;
        try
        {
            oOut = new JdbcSqlDB(dsn);
        } catch (Exception e)
        {
        }

        return oOut;
    }
    
    @Override protected boolean isFieldMapSupported()
    {
        // Reports that this dialect has no field map support, which the base class can use to pick
        // another code path.
        return false;
    }
    
   @Override protected boolean isLargeTextSupported()
    {
        // Reports that large text is not supported by this dialect.
        return false;
    }

    @Override protected String quoteName(String strName)
    {
        // Returns the name unchanged, so identifiers appear in generated SQL exactly as stored in
        // TableID and FieldID, with no quoting.
        return strName;
    }

    static Connection openConnection(DB_DSN dsn)
    {
        // Builds a connection string in one of two formats and hands it to SqlHelper.connect
        // together with the user and password from the DSN.
        Connection oConn = null;
        String strConnectionString = null;

        // The DSN parameter is read with an empty default and upper-cased before the comparison,
        // so the match ignores case and a missing parameter takes the second branch.
        if (dsn.getParam(SqlDBSchema.unscrambleSchemaText(""), "").toUpperCase().equals(RWHashtable.unscrambleText("")))
        {
            // This format takes only DataSource; the other branch also passes InitialCatalog.
            strConnectionString = String.format(SqlDBSchema.unscrambleSchemaText(""), dsn.DataSource);
        } else
        {
            strConnectionString = String.format(RWHashtable.unscrambleText(""), dsn.DataSource, dsn.InitialCatalog);
        }

        // The first argument to SqlHelper.connect is an empty string; whatever SqlHelper returns,
        // including null on failure, is passed straight back.
        oConn = SqlHelper.connect("", strConnectionString, dsn.User, dsn.PassWord);

        return oConn;
    }

    @Override protected SqlDBTable fetchTable(String strTableName, Connection oConn)
    {
        // Reads a table description in three stages: column comments, column metadata from a query
        // result, then primary key and indexes. It returns null on a null connection or when the
        // first two stages throw.
        SqlDBTable oOut = null;
        if (oConn == null)
        {
            /* No connection, no table. */
            return oOut;
        }
        // oStmt is declared outside the try so the finally block can close it; the index queries
        // below reuse the same statement.
        Statement oStmt = null;
        try
        {
            SqlDBTable oTbl = new SqlDBTable();
            {
                // Collects column comments keyed by column name, which later replace the column
                // labels as field names.
                XHashtable hashField = new XHashtable();
                {
                    // The table name goes through toDBName before it is put into the format, here
                    // and in the main column query.
                    String strSql = String.format(SqlDBSchema.unscrambleSchemaText(""), toDBName(strTableName));
                    Statement oCmd = oConn.createStatement();
                    ResultSet oRs = oCmd.executeQuery(strSql);
                    while (oRs.next())
                    {
                        String strFieldName = oRs.getString(RWHashtable.unscrambleText(""));
                        String strColumnComments = oRs.getString(SqlDBSchema.unscrambleSchemaText(""));
                        // Only non-null, non-empty comments are stored, and they are trimmed;
                        // columns without a comment keep their metadata label.
                        if (strColumnComments != null)
                        {
                            if (strColumnComments.length() > 0)
                            {
                                hashField.put(strFieldName, strColumnComments.trim());
                            }
                        }
                    }
                    // The comment result set and its statement are closed before oStmt is created,
                    // so only one of them is open at a time.
                    oRs.close();
                    oCmd.close();
                }

                // Column types, sizes and flags are read from this result set's ResultSetMetaData,
                // not from DatabaseMetaData.getColumns.
                String strSql = String.format(RWHashtable.unscrambleText(""), toDBName(strTableName));
                oStmt = oConn.createStatement();
                ResultSet oRs = oStmt.executeQuery(strSql);

                // The same name is used for both the table ID and the display name; the display
                // name is not taken from any table comment.
                oTbl.TableID = strTableName;
                oTbl.TableName = strTableName;

                ResultSetMetaData md = oRs.getMetaData();
                Integer c = md.getColumnCount();
                // ResultSetMetaData columns are 1-based, so each call uses i + 1; for a 3-column
                // result, i runs 0..2 and columns 1..3 are read.
                for (Integer i = 0; i < c; i++)
                {
                    SqlDBTableField oField = new SqlDBTableField();
                    oField.FieldGUID = "";
                    oField.FieldID = md.getColumnName(i + 1);
                    oField.FieldName = md.getColumnLabel(i + 1);
                    oField.DataType = md.getColumnType(i + 1);
                    oField.DataLength = md.getPrecision(i + 1);
                    oField.Scale = md.getScale(i + 1);
                    // Only columnNoNulls counts as not nullable; columnNullableUnknown is treated
                    // as nullable.
                    oField.IsNullable = md.isNullable(i + 1) != ResultSetMetaData.columnNoNulls;
                    oField.IsSearchable = md.isSearchable(i + 1);
                    oField.IsAutoIncrement = md.isAutoIncrement(i + 1);
                    oField.IsReadOnly = md.isReadOnly(i + 1);
                    oField.Desc = "";

                    // hashField is keyed by column name, with the metadata label passed as the
                    // fallback, so a field gets its comment text as FieldName where one was
                    // collected in the first stage.
                    oField.FieldName = hashField.getValue(oField.FieldID, oField.FieldName).toString();

                    // Fields are added in result-set column order, which is the order
                    // buildCreateTableSQL later emits them in.
                    oTbl.addField(oField);
                }

                oRs.close();
            }

            /* A failure while reading keys or indexs still returns the table. */
            try
            {
                /*
                 * Get primary key and indexs.
                 */
                DatabaseMetaData dbmd = oConn.getMetaData();
                // The primary key and index stage sits inside its own try with an empty catch, so
                // a failure here still returns the table with the columns read so far.
                if (dbmd != null)
                {
                    // The table name is upper-cased for the metadata lookup, with null catalog and
                    // schema, so names stored in another case may return no key columns.
                    ResultSet rs = dbmd.getPrimaryKeys(null, null, strTableName.toUpperCase());
                    StringCollection fList = new StringCollection();
                    String strPrimaryKey = "";
                    while (rs.next())
                    {
                        String strField = rs.getString(SqlDBSchema.unscrambleSchemaText(""));
                        fList.add(strField);
                    }
                    rs.close();
                    // Key column names are joined by ConvertUtil.toString into one string; an
                    // empty result leaves PrimaryKey as whatever that conversion gives for an
                    // empty collection.
                    strPrimaryKey = ConvertUtil.toString(fList);
                    oTbl.PrimaryKey = strPrimaryKey;
                }

                /*
                 * Get indexs.
                 */
                if (dbmd != null)
                {
                    // indexList is keyed by index name, so several rows for the same index share
                    // one SqlDBTableIndex.
                    XListHash indexList = new XListHash();
                    // Unlike the column queries, the table name here is upper-cased before
                    // toDBName.
                    String strIndexSql = String.format(RWHashtable.unscrambleText(""), toDBName(strTableName.toUpperCase()));
                    ResultSet rs = oStmt.executeQuery(strIndexSql);

                    // The index rows are converted to JSON with both numeric arguments set to
                    // zero, and each row is then read through its attributes.
                    JsonValue jList = SqlHelper.resultSetToJson(rs, 0L, 0L, null);
                    if (jList.isArray())
                    {
                        JsonArray jArr = jList.getValToArray();
                        Integer c = jArr.size();
                        for (Integer i = 0; i < c; i++)
                        {
                            JsonValue jItem = jArr.get(i);
                            String strIndexName = jItem.getAttrValue(SqlDBSchema.unscrambleSchemaText(""), "").getValToString();
                            // Only indexes whose lower-cased name starts with the given prefix are
                            // kept; all others are ignored.
                            if (strIndexName.toLowerCase().startsWith(RWHashtable.unscrambleText("")))
                            {
                                SqlDBTableIndex ixFld = (SqlDBTableIndex) indexList.get(strIndexName);

                                // The uniqueness flag is read only when the index is first seen;
                                // later rows for the same name reuse the stored object.
                                if (ixFld == null)
                                {
                                    // IsUnique is true only when the attribute text exactly equals
                                    // the expected value; a missing attribute gives an empty
                                    // string and so false.
                                    boolean isUnique = jItem.getAttrValue(SqlDBSchema.unscrambleSchemaText(""), "").getValToString().equals(RWHashtable.unscrambleText(""));
                                    ixFld = new SqlDBTableIndex();
                                    ixFld.IndexName = strIndexName;
                                    ixFld.IsUnique = isUnique;
                                    indexList.put(strIndexName, ixFld);
                                }

                                {
                                    // Fields of each index come from a separate query formatted
                                    // with the index name, each giving a field ID and a sort
                                    // direction.
                                    String strFieldIndexSql = String.format(SqlDBSchema.unscrambleSchemaText(""), strIndexName);
                                    ResultSet rsFld = oStmt.executeQuery(strFieldIndexSql);
                                    while (rsFld.next())
                                    {
                                        SqlDBTableIndexField oFld = new SqlDBTableIndexField();
                                        oFld.FieldID = rsFld.getString(RWHashtable.unscrambleText(""));
                                        oFld.SortDirection = rsFld.getString(SqlDBSchema.unscrambleSchemaText(""));
                                        ixFld.Fields.add(oFld);
                                    }
                                    rsFld.close();
                                }
                            }
                        }
                    }

                    // Every collected index gets an IndexUID before it is added to the table,
                    // because buildIndexSql and buildSyncTableSQL format statements with IndexUID.
                    Iterator<Map.Entry<Object, Object>> itr = indexList.entrySet().iterator();
                    while (itr.hasNext())
                    {
                        Map.Entry<Object, Object> fItem = itr.next();
                        SqlDBTableIndex ixFld = (SqlDBTableIndex) fItem.getValue();
                        // Names that start with the prefix get IndexUID from StringUtil.substr of
                        // the name at position 5; any other name is used whole as IndexUID.
                        if (ixFld.IndexName.toLowerCase().startsWith(RWHashtable.unscrambleText("")))
                        {
                            ixFld.IndexUID = StringUtil.substr(ixFld.IndexName, 5);
                        } else
                        {
                            ixFld.IndexUID = ixFld.IndexName;
                        }
                        oTbl.getIndexs().add(ixFld);
                    }

                    // The index-name result set is closed only after all per-index field queries
                    // have run on oStmt.
                    rs.close();
                }
            } catch (Exception e)
            {
            }

            // Reached only when the column stage succeeded, whether or not the key and index stage
            // did.
            oOut = oTbl;
        } catch (Exception e2)
        {
            // Any exception while reading columns discards the partly built table and returns
            // null.
            oOut = null;
        } finally
        {
            // oStmt is closed in every case; a close failure is ignored so it cannot replace the
            // result.
            try
            {
                if (oStmt != null) oStmt.close();
            } catch (Exception e)
            {
            }
        }

        return oOut;
    }

   @Override
   protected StringCollection queryTableNames(Connection oConn)
    {
        // Returns an empty collection when the connection is null or when any step throws, because
        // oOut is only replaced after the loop finishes.
        StringCollection oOut = new StringCollection();
        try {
            if (oConn != null) {
                // The hashtable removes duplicate names, since each name is stored as both key and
                // value.
                XHashtable hash = new XHashtable();
                // Catalog is null; the schema pattern, table pattern and single table type all
                // come from unscrambled texts.
                ResultSet tables = oConn.getMetaData().getTables(null, RWHashtable.unscrambleText(""), SqlDBSchema.unscrambleSchemaText(""), new String[]{RWHashtable.unscrambleText("")});

                while (tables.next()) {
                    // The first column read is used only to filter rows; the name that is returned
                    // is read from another column below.
                    String fn = tables.getString(SqlDBSchema.unscrambleSchemaText(""));
                    // Each of these checks skips the row when the first column equals either of
                    // two fixed texts; a row passes only if it matches none of them.
                    if (fn.equals(RWHashtable.unscrambleText(""))
                            || fn.equals(SqlDBSchema.unscrambleSchemaText(""))) {
                        continue;
                    }
                    if (fn.equals(RWHashtable.unscrambleText(""))
                            || fn.equals(SqlDBSchema.unscrambleSchemaText(""))) {
                        continue;
                    }
                    if (fn.equals(RWHashtable.unscrambleText(""))
                            || fn.equals(SqlDBSchema.unscrambleSchemaText(""))) {
                        continue;
                    }
                    if (fn.equals(RWHashtable.unscrambleText(""))
                            || fn.equals(SqlDBSchema.unscrambleSchemaText(""))) {
                        continue;
                    }
                    if (fn.equals(RWHashtable.unscrambleText(""))
                            || fn.equals(SqlDBSchema.unscrambleSchemaText(""))) {
                        continue;
                    }
                    if (fn.equals(RWHashtable.unscrambleText(""))
                            || fn.equals(SqlDBSchema.unscrambleSchemaText(""))) {
                        continue;
                    }
                    if (fn.equals(RWHashtable.unscrambleText(""))
                            || fn.equals(SqlDBSchema.unscrambleSchemaText(""))) {
                        continue;
                    }
                    if (fn.equals(RWHashtable.unscrambleText(""))
                            || fn.equals(SqlDBSchema.unscrambleSchemaText(""))) {
                        continue;
                    }
                    if (fn.equals(RWHashtable.unscrambleText(""))
                            || fn.equals(SqlDBSchema.unscrambleSchemaText(""))) {
                        continue;
                    }
                    if (fn.equals(RWHashtable.unscrambleText(""))
                            || fn.equals(SqlDBSchema.unscrambleSchemaText(""))) {
                        continue;
                    }

                    // fn is reused to hold the table name from the second column.
                    fn = tables.getString(RWHashtable.unscrambleText(""));

                    // Any name containing '$' is skipped.
                    if (fn.indexOf('$') >= 0) {
                        continue;
                    }

                    hash.put(fn, fn);
                }
                tables.close();
                // The result is built from the hashtable keys, so its order follows XHashtable
                // rather than the metadata order.
                oOut = hash.keysToStrColl();
            }
        } catch (Exception e) {
        }
        return oOut;
    }

    /*
     * Build field type.
     */
    private String columnTypeSql(SqlDBTableField oField)
    {
        // Maps a field's JDBC DataType to its column type text; types without a case return an
        // empty string, so two such fields compare as the same type in isFieldChanged.
        String strFieldTypeSql = "";

        switch (oField.DataType)
        {
            case java.sql.Types.LONGNVARCHAR:
                strFieldTypeSql = SqlDBSchema.unscrambleSchemaText("");
                break;

            case java.sql.Types.NCHAR:
                strFieldTypeSql = SqlDBSchema.unscrambleSchemaText("");
                // Sized types append the length between a prefix and a suffix; for a CHAR field
                // with DataLength 10 the result is the prefix, then "10", then the suffix.
                strFieldTypeSql = strFieldTypeSql + oField.DataLength + RWHashtable.unscrambleText("");
                break;

            case java.sql.Types.NVARCHAR:
                strFieldTypeSql = SqlDBSchema.unscrambleSchemaText("");
                strFieldTypeSql = strFieldTypeSql + ConvertUtil.toString(oField.DataLength) + RWHashtable.unscrambleText("");
                break;

            case java.sql.Types.ROWID:
                strFieldTypeSql = SqlDBSchema.unscrambleSchemaText("");
                break;

            case java.sql.Types.BIT:
                strFieldTypeSql = RWHashtable.unscrambleText("");
                break;

            case java.sql.Types.TINYINT:
                strFieldTypeSql = RWHashtable.unscrambleText("");
                break;

            case java.sql.Types.BIGINT:
                strFieldTypeSql = SqlDBSchema.unscrambleSchemaText("");
                break;

            case java.sql.Types.LONGVARBINARY:
                strFieldTypeSql = SqlDBSchema.unscrambleSchemaText("");
                break;

            case java.sql.Types.VARBINARY:
                strFieldTypeSql = SqlDBSchema.unscrambleSchemaText("");
                strFieldTypeSql = strFieldTypeSql + ConvertUtil.toString(oField.DataLength) + RWHashtable.unscrambleText("");
                break;

            case java.sql.Types.BINARY:
                strFieldTypeSql = RWHashtable.unscrambleText("");
                break;

            case java.sql.Types.LONGVARCHAR:
                strFieldTypeSql = RWHashtable.unscrambleText("");
                break;

            case java.sql.Types.CHAR:
                strFieldTypeSql = SqlDBSchema.unscrambleSchemaText("");
                strFieldTypeSql = strFieldTypeSql + oField.DataLength + RWHashtable.unscrambleText("");
                break;

            case java.sql.Types.NUMERIC:
                strFieldTypeSql = RWHashtable.unscrambleText("");
                // For NUMERIC and DECIMAL only Scale is appended, so a change in DataLength alone
                // does not change the type text for these types.
                strFieldTypeSql = strFieldTypeSql + ConvertUtil.toString(oField.Scale) + SqlDBSchema.unscrambleSchemaText("");
                break;

            case java.sql.Types.DECIMAL:
                strFieldTypeSql = RWHashtable.unscrambleText("");
                strFieldTypeSql = strFieldTypeSql + ConvertUtil.toString(oField.Scale) + SqlDBSchema.unscrambleSchemaText("");
                break;

            case java.sql.Types.INTEGER:
                strFieldTypeSql = SqlDBSchema.unscrambleSchemaText("");
                break;

            case java.sql.Types.SMALLINT:
                strFieldTypeSql = RWHashtable.unscrambleText("");
                break;

            case java.sql.Types.FLOAT:
                strFieldTypeSql = SqlDBSchema.unscrambleSchemaText("");
                break;

            case java.sql.Types.REAL:
                strFieldTypeSql = RWHashtable.unscrambleText("");
                break;

            case java.sql.Types.DOUBLE:
                strFieldTypeSql = RWHashtable.unscrambleText("");
                break;

            case java.sql.Types.VARCHAR:
                strFieldTypeSql = SqlDBSchema.unscrambleSchemaText("");
                strFieldTypeSql = strFieldTypeSql + ConvertUtil.toString(oField.DataLength) + RWHashtable.unscrambleText("");
                break;

            case java.sql.Types.BOOLEAN:
                strFieldTypeSql = SqlDBSchema.unscrambleSchemaText("");
                break;

            case java.sql.Types.DATE:
                strFieldTypeSql = SqlDBSchema.unscrambleSchemaText("");
                break;

            case java.sql.Types.TIME:
                strFieldTypeSql = SqlDBSchema.unscrambleSchemaText("");
                break;

            case java.sql.Types.TIMESTAMP:
                strFieldTypeSql = RWHashtable.unscrambleText("");
                break;

            case java.sql.Types.ARRAY:
                strFieldTypeSql = SqlDBSchema.unscrambleSchemaText("");
                break;

            case java.sql.Types.BLOB:
                strFieldTypeSql = RWHashtable.unscrambleText("");
                break;

            case java.sql.Types.CLOB:
                strFieldTypeSql = SqlDBSchema.unscrambleSchemaText("");
                break;

            case java.sql.Types.NCLOB:
                strFieldTypeSql = RWHashtable.unscrambleText("");
                break;
        }

        // The string is used both in DDL and as the comparison key for detecting type changes.
        return strFieldTypeSql;
    }

    private String buildIndexSql(SqlDBTable dTbl)
    {
        // Emits one create-index statement per index of the table, appended back to back with no
        // separator added here.
        StringBuilder sbSql = new StringBuilder();

        /*
         * Build index sqls for the table.
         */
        {
            Vector<SqlDBTableIndex> viIndex = dTbl.getIndexs();
            for (Integer iIndex = 0; iIndex < viIndex.size(); iIndex++)
            {
                SqlDBTableIndex oIndex = viIndex.get(iIndex);

                Vector<SqlDBTableIndexField> vi = oIndex.Fields;
                // Indexes without fields produce no statement.
                if (vi.size() <= 0)
                {
                    continue;
                }

                // Field IDs are joined with a separator, and each one is followed by the same
                // fixed text; SortDirection from fetchTable is not used here.
                String strFields = "";
                for (Integer i = 0; i < vi.size(); i++)
                {
                    SqlDBTableIndexField oFld = vi.get(i);
                    if (strFields.length() > 0)
                    {
                        strFields += RWHashtable.unscrambleText("");
                    }

                    strFields += oFld.FieldID;
                    strFields += SqlDBSchema.unscrambleSchemaText("");
                }

                // The unique and normal formats both take IndexUID, TableID and the field list, in
                // that order.
                String strAction = "";
                if (oIndex.IsUnique)
                {
                    /* Unique Index */
                    strAction = StringUtil.format(RWHashtable.unscrambleText(""), oIndex.IndexUID, dTbl.TableID, strFields);
                } else
                {
                    /* Normal Index */
                    strAction = StringUtil.format(SqlDBSchema.unscrambleSchemaText(""), oIndex.IndexUID, dTbl.TableID, strFields);
                }

                sbSql.append(strAction);
            }
        }

        return sbSql.toString();
    }

    /**
     * Constructors pass their arguments to SqlDB unchanged; this class adds no state of its own.
     */
    public JdbcSqlDB(String strConnectionString)
    {
        super(strConnectionString);
    }

    public JdbcSqlDB(DB_DSN dsn)
    {
        super(dsn);
    }

    public JdbcSqlDB(String strDBSign, String strServerName, String strDBName, String strUser, String strPassWord)
    {
        super(strDBSign, strServerName, strDBName, strUser, strPassWord);
    }

    @Override
    protected String formatValue(int iDataType, boolean bIsNullable, String strFieldValue)
    {
        // Turns a field value into SQL literal text by type group. When the value is null or
        // equals the special text, a non-nullable field gets a fixed replacement, while a nullable
        // field returns the input unchanged (possibly null).
        String strOut = strFieldValue;

        // The special-value test ignores case and is only made on non-null input.
        boolean bIsSpecialValue = false;
        if (strFieldValue != null)
        {
            if (strFieldValue.equalsIgnoreCase(SqlDBSchema.unscrambleSchemaText("")))
            {
                bIsSpecialValue = true;
            }
        }

        switch (iDataType)
        {
            case Types.LONGNVARCHAR:
            case Types.NCHAR:
            case Types.NVARCHAR:
            case Types.LONGVARCHAR:
            case Types.CHAR:
            case Types.VARCHAR:
                // Character types: a real value is escaped with SqlDB.toDBString and wrapped
                // between two fixed texts.
                if (strFieldValue == null || bIsSpecialValue)
                {
                    /* None value. */
                    if (!bIsNullable)
                    {
                        strOut = RWHashtable.unscrambleText("");
                    }
                } else
                {
                    /* The value is not none. */
                    if (strFieldValue.length() <= 0)
                    {
                        // An empty string is replaced by a fixed text before quoting, so empty
                        // input never yields just the two wrapping texts.
                        strFieldValue = SqlDBSchema.unscrambleSchemaText("");
                    }

                    strOut = RWHashtable.unscrambleText("");
                    strOut += SqlDB.toDBString(strFieldValue);
                    strOut += SqlDBSchema.unscrambleSchemaText("");
                }

                break;

            case Types.LONGVARBINARY:
            case Types.VARBINARY:
            case Types.BINARY:
            case Types.ARRAY:
            case Types.BLOB:
                // Binary, array and blob values are wrapped between fixed texts without escaping.
                if (strFieldValue == null || bIsSpecialValue)
                {
                    /* None value. */
                    if (!bIsNullable)
                    {
                        strOut = RWHashtable.unscrambleText("");
                    }
                } else
                {
                    /* The value is not none. */
                    strOut = SqlDBSchema.unscrambleSchemaText("") + strFieldValue + RWHashtable.unscrambleText("");
                }

                break;

            case Types.DATE:
            case Types.TIMESTAMP:
                if (strFieldValue == null || bIsSpecialValue)
                {
                    /* The value is None */
                    if (!bIsNullable)
                    {
                        // A non-nullable date or timestamp with no value gets DateTime.MinDateTime
                        // formatted as its literal.
                        strOut = RWHashtable.unscrambleText("") + ConvertUtil.dateTimeToString(DateTime.MinDateTime) + SqlDBSchema.unscrambleSchemaText("");
                    }
                } else
                {
                    // Real date values are parsed and reformatted through ConvertUtil, so the
                    // literal always uses dateTimeToString's format whatever the input format was.
                    DateTime dtDate = ConvertUtil.toDateTime(strFieldValue);
                    strFieldValue = ConvertUtil.dateTimeToString(dtDate);
                    strOut = RWHashtable.unscrambleText("") + strFieldValue + SqlDBSchema.unscrambleSchemaText("");
                }

                break;

            case Types.TIME:
                if (strFieldValue == null || bIsSpecialValue)
                {
                    /* The value is None */
                    if (!bIsNullable)
                    {
                        // TIME works like DATE but formats with timeToString, both for the minimum
                        // value and for parsed input.
                        strOut = RWHashtable.unscrambleText("") + ConvertUtil.timeToString(DateTime.MinDateTime) + SqlDBSchema.unscrambleSchemaText("");
                    }
                } else
                {
                    DateTime dtDate = ConvertUtil.toDateTime(strFieldValue);
                    strFieldValue = ConvertUtil.timeToString(dtDate);
                    strOut = RWHashtable.unscrambleText("") + strFieldValue + SqlDBSchema.unscrambleSchemaText("");
                }

                break;

            // CLOB and NCLOB follow the same escape-and-wrap rules as the character types.
            case Types.CLOB:
            case Types.NCLOB:
                if (strFieldValue == null || bIsSpecialValue)
                {
                    /* None value. */
                    if (!bIsNullable)
                    {
                        strOut = RWHashtable.unscrambleText("");
                    }
                } else
                {
                    /* The value is not none. */
                    if (strFieldValue.length() <= 0)
                    {
                        strFieldValue = SqlDBSchema.unscrambleSchemaText("");
                    }

                    strOut = RWHashtable.unscrambleText("");
                    strOut += SqlDB.toDBString(strFieldValue);
                    strOut += SqlDBSchema.unscrambleSchemaText("");
                }

                break;

            default:
                // All other types, including numbers and booleans, are formatted by
                // SqlHelper.formatValue.
                strOut = SqlHelper.formatValue(iDataType, bIsNullable, strFieldValue);
                break;
        }
        return strOut;
    }

    @Override
    protected String buildSelectPageSQLDialect(String strTblName, long iStartIndex, long iRowCount, String strFields,
            String strWhere, String strOrderBy, String strPrimaryKey, boolean bLargeOptimize)
    {
        // A null or blank field list is replaced by a fixed text.
        if (strFields == null || strFields.trim().length() <= 0)
        {
            strFields = SqlDBSchema.unscrambleSchemaText("");
        }

        String strSql;
        // Paging is applied only when iStartIndex >= 0 and iRowCount > 0; otherwise a plain select
        // with optional where and order by is returned.
        if (iStartIndex >= 0L && iRowCount > 0L)
        {
            // The large-optimized form first builds an inner select of the primary key, with the
            // where and order by clauses, then wraps it with the page bounds and finally joins it
            // to the table by the key to fetch the requested fields.
            if (bLargeOptimize)
            {
                /* Select the page by primary key first, then the requested fields. */
                strSql = StringUtil.format(RWHashtable.unscrambleText(""), strPrimaryKey, toDBName(strTblName));
                if (strWhere != null && strWhere.trim().length() > 0)
                {
                    strSql += SqlDBSchema.unscrambleSchemaText("") + strWhere;
                }
                if (strOrderBy != null && strOrderBy.trim().length() > 0)
                {
                    strSql += RWHashtable.unscrambleText("") + strOrderBy;
                }
                // The bounds are end and start: for iStartIndex 20 and iRowCount 10, the values
                // passed are 30 and 20.
                strSql = StringUtil.format(SqlDBSchema.unscrambleSchemaText(""), toDBName(strPrimaryKey), toDBName(strSql), iStartIndex + iRowCount, iStartIndex);
                strSql = StringUtil.format(RWHashtable.unscrambleText(""), strFields, toDBName(strTblName), strSql);
                // The order by clause is added again on the outer query, because the inner query's
                // order does not carry over to the joined result.
                if (strOrderBy != null && strOrderBy.trim().length() > 0)
                {
                    strSql += SqlDBSchema.unscrambleSchemaText("") + strOrderBy;
                }
            } else
            {
                strSql = String.format(RWHashtable.unscrambleText(""), strFields, toDBName(strTblName));
                if (strWhere != null && strWhere.trim().length() > 0)
                {
                    strSql += SqlDBSchema.unscrambleSchemaText("") + strWhere;
                }
                if (strOrderBy != null && strOrderBy.trim().length() > 0)
                {
                    strSql += RWHashtable.unscrambleText("") + strOrderBy;
                }
                // The simple form wraps the whole select once with the same end and start bounds,
                // boxed as Long for String.format.
                strSql = String.format(SqlDBSchema.unscrambleSchemaText(""), toDBName(strSql), Long.valueOf(iStartIndex + iRowCount), Long.valueOf(iStartIndex));
            }
        } else
        {
            // Blank or null where and order by texts are left out entirely.
            strSql = String.format(RWHashtable.unscrambleText(""), strFields, toDBName(strTblName));
            if (strWhere != null && strWhere.trim().length() > 0)
            {
                strSql += SqlDBSchema.unscrambleSchemaText("") + strWhere;
            }
            if (strOrderBy != null && strOrderBy.trim().length() > 0)
            {
                strSql += RWHashtable.unscrambleText("") + strOrderBy;
            }
        }

        return strSql;
    }

    private boolean isFieldChanged(SqlDBTableField oFieldNew, SqlDBTableField oFieldOld)
    {
        // Decides whether a matched pair of fields needs an alter statement; the checks run in
        // order, and each runs only while no change has been found.
        boolean bIsFieldChanged = false;

        /* 比较字段名。 */
        if (!oFieldNew.FieldID.equals(oFieldOld.FieldID))
        {
            bIsFieldChanged = true;
        }
        /* 比较Guid。不是自动递增字段时。 */
        if (!bIsFieldChanged)
        {
            // GUIDs are compared only when the new field is not auto-increment, so an
            // auto-increment field with a different GUID is not treated as changed.
            if (!oFieldNew.IsAutoIncrement)
            {
                if (!oFieldNew.FieldGUID.equals(oFieldOld.FieldGUID))
                {
                    bIsFieldChanged = true;
                }
            }
        }

        /* 比较字段类型。 */
        if (!bIsFieldChanged)
        {
            // Type comparison uses the generated type text, so a length change on a sized type
            // counts as a change, but any difference outside that text (such as nullability or
            // default) does not.
            String strFieldTypeNew = this.columnTypeSql(oFieldNew);
            String strFieldTypeOld = this.columnTypeSql(oFieldOld);
            if (strFieldTypeNew.equals(strFieldTypeOld) == false)
            {
                bIsFieldChanged = true;
            }
        }

        return bIsFieldChanged;
    }

    @Override
    protected String buildCreateTableSQL(SqlDBTable dTbl)
    {
        // Builds create-table text in this order: two header texts, the table definition with all
        // fields, the primary key, the index statements, then one comment statement per field.
        StringBuilder sbFldDefine = new StringBuilder();
        StringBuilder sbFldPrimaryKey = new StringBuilder();
        StringBuilder sbFldIndex = new StringBuilder();
        StringBuilder sbFldComments = new StringBuilder();
        StringBuilder sbOut = new StringBuilder();
        /*
         * Build fields
         */
        sbOut.append(String.format(SqlDBSchema.unscrambleSchemaText(""), dTbl.TableID, dTbl.TableName));
        // This format takes only TableID, unlike the header before it, which takes both TableID
        // and TableName.
        sbOut.append(String.format(RWHashtable.unscrambleText(""), dTbl.TableID));

        {
            int cFields = dTbl.getFields().size();
            for (int i = 0; i < cFields; i++)
            {
                SqlDBTableField oField = dTbl.getFields().get(i);
                String strFldDefineItem = "";

                /* Append comma in the front. */
                if (sbFldDefine.length() > 0)
                {
                    sbFldDefine.append(SqlDBSchema.unscrambleSchemaText(""));
                }

                // Fields are emitted in getFields order, each separated by a fixed text from the
                // one before.
                String strFieldTypeSql = columnTypeSql(oField);
                String strDefaultValue = "";
                // Only non-nullable fields get a default, formatted by formatValue; so a null
                // DefaultValue becomes that type's replacement text.
                if (!oField.IsNullable)
                {
                    String strFieldValue = oField.DefaultValue;
                    int iDataType = oField.DataType;
                    boolean bIsNullable = oField.IsNullable;
                    strDefaultValue = formatValue(iDataType, bIsNullable, strFieldValue);
                }

                // Non-nullable fields use a format with three arguments (ID, type, default);
                // nullable ones use a two-argument format.
                if (!oField.IsNullable)
                {
                    strFldDefineItem = StringUtil.format(RWHashtable.unscrambleText(""), oField.FieldID, strFieldTypeSql, strDefaultValue);
                } else
                {
                    strFldDefineItem = StringUtil.format(SqlDBSchema.unscrambleSchemaText(""), oField.FieldID, strFieldTypeSql);
                }

                sbFldDefine.append(strFldDefineItem);

                // The field comment statement uses FieldName escaped by SqlDB.toDBString, matching
                // how fetchTable reads comments back into FieldName.
                String strFldComments = StringUtil.format(RWHashtable.unscrambleText(""), dTbl.TableID, oField.FieldID, SqlDB.toDBString(oField.FieldName));
                sbFldComments.append(strFldComments);
            }
        }
        /*
         * 2. Build primary keys
         */
        if (dTbl.PrimaryKey.isEmpty() == false)
        {
            String strFieldName = dTbl.PrimaryKey;
            // replaceAll treats its first argument as a regular expression, so the key string's
            // separators are rewritten by pattern, not by literal match.
            strFieldName = strFieldName.replaceAll(SqlDBSchema.unscrambleSchemaText(""), RWHashtable.unscrambleText(""));

            // The key statement is formatted with TableID, TableGUID and the rewritten field list.
            String strPrimaryKeyName = StringUtil.format(SqlDBSchema.unscrambleSchemaText(""), dTbl.TableID, dTbl.TableGUID, strFieldName);

            sbFldPrimaryKey.append(strPrimaryKeyName);
        }
        /*
         * Build table indexs
         */
        {
            // Index text comes from buildIndexSql, the same builder used when rebuilding indexes
            // in buildSyncTableSQL.
            sbFldIndex.append(buildIndexSql(dTbl));
        }

        // The field definitions are placed inside the table definition format, after the two
        // header texts already appended.
        sbOut.append(String.format(RWHashtable.unscrambleText(""), dTbl.TableID, sbFldDefine.toString()));

        // Primary key and index text are each followed by a fixed text only when present, so a
        // table with no key or indexes adds nothing for them.
        if (sbFldPrimaryKey.length() > 0)
        {
            sbOut.append(sbFldPrimaryKey.toString() + SqlDBSchema.unscrambleSchemaText(""));
        }
        if (sbFldIndex.length() > 0)
        {
            sbOut.append(sbFldIndex.toString() + RWHashtable.unscrambleText(""));
        }

        // Field comments come last, after the table exists.
        if (sbFldComments.length() > 0)
        {
            sbOut.append(sbFldComments.toString());
        }

        return sbOut.toString();
    }

    @Override
    protected String buildSyncTableSQL(SqlDBTable dTblNew, SqlDBTable dTblOld)
    {
        /**
         * Check is table changed.
         */
        StringBuilder sbOut = new StringBuilder();

        if (dTblNew != null && dTblOld != null)
        {
            // fldListDrop starts with every old field ID and loses each one that a new field
            // matches; what remains is dropped.
            StringCollection fldListDrop = new StringCollection();
            StringCollection fldListNew = new StringCollection();
            // fldListAlter maps a new field ID to the ID of the old field it was matched to, so
            // renames can be detected.
            XHashtable fldListAlter = new XHashtable();

            /*
             * Check is fields changed.
             */
            StringBuilder sbAlterSql = new StringBuilder();
            boolean bIsFieldModify = false;
            boolean bIsPrimaryKeyChanged = false;
            boolean bIsTableIndexChanged = false;

            {
                Vector<SqlDBTableField> viOld = dTblOld.getFields();
                Vector<SqlDBTableField> viNew = dTblNew.getFields();

                /* 初始化旧字段表。 */
                {
                    Integer iCount = viOld.size();
                    for (Integer i = 0; i < iCount; i++)
                    {
                        SqlDBTableField fld = viOld.get(i);
                        fldListDrop.add(fld.FieldID);
                    }
                }

                /* 读取所有新字段。 */
                {
                    Integer iCount = viNew.size();
                    for (Integer i = 0; i < iCount; i++)
                    {
                        SqlDBTableField fldNew = viNew.get(i);
                        // Old fields are found by GUID and ID through findFieldInfo, so a renamed
                        // field with the same GUID can still match its old column.
                        SqlDBTableField fldOld = dTblOld.findFieldInfo(fldNew.FieldGUID, fldNew.FieldID);
                        boolean bIsFldExists = fldOld != null ? true : false;

                        if (bIsFldExists)
                        {
                            boolean bIsFieldChanged = this.isFieldChanged(fldNew, fldOld);
                            if (bIsFieldChanged)
                            {
                                // Example: old column NAME renamed to TITLE with the same GUID
                                // gives the entry TITLE -> NAME, which later produces a rename
                                // statement.
                                fldListAlter.put(fldNew.FieldID, fldOld.FieldID);
                            }

                            // Removal ignores case, so an old ID that differs only in case from
                            // the matched one is not dropped.
                            fldListDrop.removeNoCase(fldOld.FieldID);
                        } else
                        {
                            // An unmatched new field is added, and any old ID equal to it in any
                            // case is also kept off the drop list.
                            fldListNew.add(fldNew.FieldID);
                            fldListDrop.removeNoCase(fldNew.FieldID);
                        }
                    }
                }

                /* 构造删除字段 */
                {
                    // Drops are appended before adds, and adds before modifications, inside
                    // sbAlterSql.
                    int c = fldListDrop.size();
                    if (c > 0)
                    {
                        bIsFieldModify = true;
                        sbAlterSql.append(SqlDBSchema.unscrambleSchemaText(""));

                        for (Integer i = 0; i < c; i++)
                        {
                            String strFieldName = fldListDrop.get(i);
                            // Drop statements use the new TableID, because a table rename is
                            // placed before these statements in the final output.
                            SqlDBTableField oField = dTblOld.getField(strFieldName);
                            if (oField != null)
                            {
                                String strSql = StringUtil.format(RWHashtable.unscrambleText(""), dTblNew.TableID, oField.FieldID);
                                sbAlterSql.append(strSql);
                            }
                        }
                    }
                }

                //Alter Append fields
                if (fldListNew.size() > 0)
                {
                    // Each added column is followed by its comment statement, so new columns get
                    // their FieldName as a comment.
                    bIsFieldModify = true;
                    sbAlterSql.append(SqlDBSchema.unscrambleSchemaText(""));

                    int c = fldListNew.size();
                    for (Integer i = 0; i < c; i++)
                    {
                        String strFidldID = fldListNew.get(i);
                        SqlDBTableField oField = dTblNew.getField(strFidldID);
                        if (oField != null)
                        {
                            String strSql = "";
                            String strFieldTypeSql = columnTypeSql(oField);
                            strSql = StringUtil.format(RWHashtable.unscrambleText(""), dTblNew.TableID);
                            // As in create, only non-nullable columns get a formatted default,
                            // taken from the new field.
                            if (!oField.IsNullable)
                            {
                                String strDefaultValue = oField.DefaultValue;
                                strDefaultValue = formatValue(oField.DataType, oField.IsNullable, strDefaultValue);
                                strSql += StringUtil.format(SqlDBSchema.unscrambleSchemaText(""), oField.FieldID, strFieldTypeSql, strDefaultValue);
                            } else
                            {
                                strSql += StringUtil.format(RWHashtable.unscrambleText(""), oField.FieldID, strFieldTypeSql);
                            }

                            strSql += SqlDBSchema.unscrambleSchemaText("");
                            sbAlterSql.append(strSql);
                            sbAlterSql.append(StringUtil.format(RWHashtable.unscrambleText(""), dTblNew.TableID, oField.FieldID, SqlDB.toDBString(oField.FieldName)));
                        }
                    }
                }

                // Modifications can produce up to three statements per field: rename, comment
                // change and type change.
                if (fldListAlter.size() > 0)
                {
                    bIsFieldModify = true;
                    sbAlterSql.append(SqlDBSchema.unscrambleSchemaText(""));

                    // Keys come from the hashtable, so modifications follow XHashtable order, not
                    // the field order of the table.
                    StringCollection fldListAlterKey = fldListAlter.keysToStrColl();

                    int iFldCount = fldListAlterKey.size();
                    for (Integer i = 0; i < iFldCount; i++)
                    {
                        String strFieldIDNew = fldListAlterKey.get(i);
                        String strFieldIDOld = (String) fldListAlter.get(strFieldIDNew);
                        SqlDBTableField oFieldNew = dTblNew.getField(strFieldIDNew);
                        SqlDBTableField oFieldOld = dTblOld.getField(strFieldIDOld);

                        // A pair is skipped when either side can no longer be found by ID.
                        if (oFieldNew == null || oFieldOld == null)
                        {
                            continue;
                        }

                        String strSql = "";

                        String strFieldTypeSqlNew = columnTypeSql(oFieldNew);
                        String strFieldTypeSqlOld = columnTypeSql(oFieldOld);

                        // The rename is written before the comment and type changes, so those use
                        // the new field ID.
                        if (!strFieldIDNew.equals(strFieldIDOld))
                        {
                            /* 重命名字段名。 */
                            strSql = StringUtil.format(RWHashtable.unscrambleText(""), dTblNew.TableID, strFieldIDOld, strFieldIDNew);
                            sbAlterSql.append(strSql);
                        }

                        // A FieldName difference updates the column comment even if the type is
                        // the same.
                        if (oFieldNew.FieldName.equals(oFieldOld.FieldName) == false)
                        {
                            /*  重命名字段注释。 */
                            strSql = StringUtil.format(SqlDBSchema.unscrambleSchemaText(""), dTblNew.TableID, oFieldNew.FieldID, SqlDB.toDBString(oFieldNew.FieldName));
                            sbAlterSql.append(strSql);
                        }

                        // A type change is emitted only when both types share the same base name
                        // from SqlHelper.baseTypeName; a change to a different base type produces
                        // no type statement.
                        if (!strFieldTypeSqlNew.equals(strFieldTypeSqlOld))
                        {
                            if (SqlHelper.baseTypeName(strFieldTypeSqlNew).equals(SqlHelper.baseTypeName(strFieldTypeSqlOld)))
                            {
                                /*  重命名字段类型。 */
                                strSql = StringUtil.format(RWHashtable.unscrambleText(""), dTblNew.TableID);
                                if (!oFieldNew.IsNullable)
                                {
                                    String strDefaultValue = oFieldNew.DefaultValue;
                                    strDefaultValue = formatValue(oFieldNew.DataType, oFieldNew.IsNullable, strDefaultValue);
                                    strSql += StringUtil.format(SqlDBSchema.unscrambleSchemaText(""), oFieldNew.FieldID, strFieldTypeSqlNew, strDefaultValue);
                                } else
                                {
                                    strSql += StringUtil.format(RWHashtable.unscrambleText(""), oFieldNew.FieldID, strFieldTypeSqlNew);
                                }

                                strSql += SqlDBSchema.unscrambleSchemaText("");
                                sbAlterSql.append(strSql);
                            }
                        }
                    }
                }
            }

            /*
             * Check table basic info.
             */
            StringBuilder sbUpdateTableSql = new StringBuilder();
            {
                /* Modify table Id. */
                if (!dTblNew.TableID.equals(dTblOld.TableID))
                {
                    // The table rename goes first in sbUpdateTableSql, from old TableID to new, so
                    // every later statement can refer to the new TableID.
                    sbUpdateTableSql.append(RWHashtable.unscrambleText(""));
                    String strSql = StringUtil.format(SqlDBSchema.unscrambleSchemaText(""), dTblOld.TableID, dTblNew.TableID);
                    sbUpdateTableSql.append(strSql);
                }

                /* Modify primary keys. */
                if (bIsFieldModify || !dTblNew.PrimaryKey.equals(dTblOld.PrimaryKey))
                {
                    // Any field change drops the primary key, even when the key text is the same,
                    // so it can be rebuilt after the column changes.
                    sbUpdateTableSql.append(RWHashtable.unscrambleText(""));

                    // The key name to drop is formatted from the new TableGUID only.
                    String strPrimaryKeyName = StringUtil.format(SqlDBSchema.unscrambleSchemaText(""), dTblNew.TableGUID);
                    String strSql = StringUtil.format(RWHashtable.unscrambleText(""), dTblNew.TableID, strPrimaryKeyName);
                    sbUpdateTableSql.append(strSql);

                    // Setting this flag makes the key be re-added after the field statements.
                    bIsPrimaryKeyChanged = true;
                }

                /* Modify table indexs. */
                if (bIsFieldModify || dTblNew.compareIndexsAnyModify(dTblOld.getIndexs()))
                {
                    // The indexes dropped are the old table's, and only those with fields, since
                    // buildIndexSql never created indexes without fields.
                    Vector<SqlDBTableIndex> viIndex = dTblOld.getIndexs();
                    Integer c = viIndex.size();
                    // With no old indexes nothing is dropped, but bIsTableIndexChanged is still
                    // set so the new indexes are built.
                    if (c > 0)
                    {
                        sbUpdateTableSql.append(SqlDBSchema.unscrambleSchemaText(""));
                        for (Integer iIndex = 0; iIndex < c; iIndex++)
                        {
                            SqlDBTableIndex oIndex = viIndex.get(iIndex);
                            if (oIndex.Fields.size() > 0)
                            {
                                String strIndexUID = StringUtil.format(RWHashtable.unscrambleText(""), oIndex.IndexUID);
                                String strSql = StringUtil.format(SqlDBSchema.unscrambleSchemaText(""), dTblNew.TableID, strIndexUID);
                                sbUpdateTableSql.append(strSql);
                            }
                        }
                    }
                    // This flag is set whenever the condition holds, even if no drop statement was
                    // written.
                    bIsTableIndexChanged = true;
                }
            }

            /* Append updated field sqls. */
            if (bIsFieldModify)
            {
                // Field changes are written after the key and index drops, so columns used by them
                // are not constrained while altered.
                sbUpdateTableSql.append(sbAlterSql.toString());
            }

            /* Rebuild primary keys. */
            if (bIsPrimaryKeyChanged && !dTblNew.PrimaryKey.isEmpty())
            {
                // The key is re-added only when it was dropped and the new key is not empty; a
                // cleared key is dropped and not rebuilt.
                sbUpdateTableSql.append(RWHashtable.unscrambleText(""));

                // The same regex rewrite and format as in buildCreateTableSQL, so created and
                // synced keys have the same shape.
                String strFieldName = dTblNew.PrimaryKey.replaceAll(SqlDBSchema.unscrambleSchemaText(""), RWHashtable.unscrambleText(""));
                String strSql = StringUtil.format(SqlDBSchema.unscrambleSchemaText(""), dTblNew.TableID, dTblNew.TableGUID, strFieldName);
                sbUpdateTableSql.append(strSql);
            }

            if (bIsTableIndexChanged)
            {
                /* Rebuild table indexs. */
                String strSql = buildIndexSql(dTblNew);
                // The separator text is appended even when the new table has no indexes to build.
                sbUpdateTableSql.append(RWHashtable.unscrambleText(""));
                if (strSql.length() > 0)
                {
                    sbUpdateTableSql.append(strSql);
                }
            }

            // The header is written only when there is at least one update statement, so an
            // unchanged table gives an empty string.
            if (sbUpdateTableSql.length() > 0)
            {
                /* 添加注释。 */
                sbOut.append(StringUtil.format(SqlDBSchema.unscrambleSchemaText(""), dTblNew.TableID, dTblNew.TableName));

                /* 添加表修改Sql。 */
                sbOut.append(sbUpdateTableSql.toString());
            }
        }

        return sbOut.toString();
    }
}
