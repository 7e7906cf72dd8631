/*
 * Adapts the generic SqlDB layer to one JDBC database. It reads a live table's columns, primary
 * key and indexes into a SqlDBTable, and turns SqlDBTable descriptions into create, alter and
 * paging SELECT text. fetchTable fills one SqlDBTable in a fixed order: a comment query, a
 * column-metadata query, then DatabaseMetaData key and index lookups. buildCreateTableSQL and
 * buildSyncTableSQL share fieldTypeSql, needsDefault, formatValue and buildIndexSql, so a column
 * or index is spelled the same way whether it is created or altered. The sync builder drops the
 * key and indexes before changing columns and re-adds them afterwards.
 */
package xos.sql.db;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Types;
import java.util.Map;
import java.util.Vector;

import xos.ConvertUtil;
import xos.StringUtil;
import xos.db.DB_DSN;
import xos.lang.StringCollection;
import xos.lang.XArrayList;
import xos.lang.XHashtable;
import xos.lang.XListHash;
import xos.net.service.ServiceThreadBase;

/**
 * Package-private, so outside code reaches it only through the SqlDB hooks it overrides; withDSN
 * hands back a new instance of this same dialect.
 */
class GenericJdbcDB2 extends SqlDB
{
	private static final String EMPTY = "";

	/**
	 * Returns null when conn is null or when the comment or column query throws. Once the columns
	 * are read, a failure in the key or index lookup still returns the table with whatever was
	 * filled in so far. The do/while(false) lets the first catch break out to the close of ps
	 * after the loop.
	 */
	@Override
	protected SqlDBTable fetchTable(String strTableName, Connection conn)
	{
		SqlDBTable tblSrc = null;

		if (conn != null)
		{
			Statement ps = null;

			do 
			{
				SqlDBTable tblSrc0;
				try {

					tblSrc0 = new SqlDBTable();
					// column comments keyed by field id
					XHashtable htComments = new XHashtable();
					// Both the comment query and the column query are built by formatting
					// toDBName(strTableName) into a fixed template.
					String sCommentSql = String.format(ServiceThreadBase.decode(""), toDBName(strTableName));
					Statement psComment = conn.createStatement();
					ResultSet rs = psComment.executeQuery(sCommentSql);
					while (rs.next())
					{
						String fieldId = rs.getString(XArrayList.decode(""));
						String comment = rs.getString(ServiceThreadBase.decode(""));
						// Null or blank comments are not stored, so those columns keep their
						// metadata label as the display name.
						if (comment != null && comment.length() > 0) {
							htComments.put(fieldId, comment.trim());
						}
					}
					// The comment statement is closed here because only ps is tracked for the
					// later cleanup.
					rs.close();
					psComment.close();

					String s_sql = String.format(XArrayList.decode(""), toDBName(strTableName));	
					ps = conn.createStatement();
					// This result set is read only for its ResultSetMetaData; its rows are never
					// iterated.
					rs = ps.executeQuery(s_sql);

					tblSrc0.TableID = strTableName;
					tblSrc0.TableName = strTableName;
					ResultSetMetaData meta = rs.getMetaData();
					Integer ncol = meta.getColumnCount();
					// JDBC metadata columns are 1-based, hence i + 1 in every call.
					for (Integer i = 0; i < ncol; i++)
					{
						SqlDBTableField fld = new SqlDBTableField();
						fld.FieldGUID = EMPTY;
						fld.FieldID = meta.getColumnName(i + 1);
						fld.FieldName = meta.getColumnLabel(i + 1);
						fld.DataType = meta.getColumnType(i + 1);
						fld.DataLength = meta.getPrecision(i + 1);
						fld.Scale = meta.getScale(i + 1);
						// Only columnNoNulls gives false, so a column whose nullability is
						// columnNullableUnknown is treated as nullable.
						fld.IsNullable = (meta.isNullable(i + 1) != ResultSetMetaData.columnNoNulls);
						fld.IsSearchable = meta.isSearchable(i + 1);
						fld.IsAutoIncrement = meta.isAutoIncrement(i + 1);
						fld.IsReadOnly = meta.isReadOnly(i + 1);
						fld.Desc = EMPTY;

						// A stored comment replaces the label. For example, a column whose comment
						// is "  Price " gets FieldName "Price" after the trim above. A column with
						// no entry keeps its label through getValue's fallback.
						fld.FieldName = htComments.getValue(fld.FieldID, fld.FieldName).toString();

						tblSrc0.addField(fld);
					}
					rs.close();
				}
				catch (Exception e) {
					// Leaves tblSrc null and skips the key and index lookups; the code after the
					// loop then closes ps if it was created.
					break;
				}

				try {
					DatabaseMetaData dbMeta = conn.getMetaData();
					if (dbMeta != null)
					{
						// Uses the raw strTableName rather than toDBName; null catalog and schema
						// mean neither narrows the search.
						ResultSet rs = dbMeta.getPrimaryKeys(null, null, strTableName);
						StringCollection vctFields = new StringCollection();
						while (rs.next())
						{
							String fieldId = rs.getString(ServiceThreadBase.decode(""));
							vctFields.add(fieldId);
						}
						rs.close();
						// Key column names are joined in result order into one PrimaryKey string,
						// which the DDL builders later rewrite with replaceAll.
						tblSrc0.PrimaryKey = xos.ConvertUtil.toString(vctFields);
					}

					DatabaseMetaData meta2 = dbMeta;
					if (meta2 != null)
					{
						// unique=false asks for all indexes, not only unique ones;
						// approximate=true lets the driver answer from possibly stale statistics.
						ResultSet rs = meta2.getIndexInfo(null, null, strTableName, false, true);
						// getIndexInfo returns one row per column of each index, so a three-column
						// index arrives as three rows and is merged here into one SqlDBTableIndex
						// with three fields.
						XListHash hash = new XListHash();  

						while (rs.next())
						{
							String idxName = rs.getString(XArrayList.decode(""));
							// Rows whose index name equals one fixed name, compared
							// case-insensitively, are skipped entirely.
							if (!idxName.equalsIgnoreCase(ServiceThreadBase.decode("")))
							{
								SqlDBTableIndex index = (SqlDBTableIndex)hash.get(idxName);
								if (index == null)
								{
									// Uniqueness is read only from the first row seen for each
									// index name, and the flag is negated before it is stored.
									Boolean is_uni = (!rs.getBoolean(XArrayList.decode("")));
									index = new SqlDBTableIndex();
									index.IndexName = idxName;
									index.IsUnique = is_uni;
									hash.put(idxName, index);
								}

								SqlDBTableIndexField idxfld = new SqlDBTableIndexField();
								idxfld.FieldID = rs.getString(ServiceThreadBase.decode(""));
								idxfld.SortDirection = rs.getString(XArrayList.decode(""));
								if (idxfld.SortDirection.equals(ServiceThreadBase.decode("")))
								{
									idxfld.SortDirection = EMPTY;
								}
								else
								{
									idxfld.SortDirection = EMPTY;
								}

								index.Fields.add(idxfld);
							}
						}

						// Each grouped index gets the IndexUID that buildIndexSql and the drop
						// step of buildSyncTableSQL use as its name in the generated text.
						for (Map.Entry<Object,Object> en : hash.entrySet())
						{
							SqlDBTableIndex oIndex = (SqlDBTableIndex)en.getValue();

							// strip the 5-character name prefix to get the index UID
							if (oIndex.IndexName.toLowerCase().startsWith(XArrayList.decode("")))
							{
								oIndex.IndexUID = StringUtil.substr(oIndex.IndexName, 5);
							}
							else
							{
								oIndex.IndexUID = oIndex.IndexName;
							}

							tblSrc0.getIndexs().add(oIndex);
						}
						rs.close();
					}

					tblSrc = tblSrc0;
				}
				catch (Exception e) {
					// Key or index errors still return the columns gathered above instead of null.
					tblSrc = tblSrc0;
				}

				try {
					// If close throws, control leaves the loop; the code after it tries to close
					// again and then returns the same tblSrc.
					ps.close();
					return tblSrc;
				} catch (Exception e) {}
			} while (false);

			if (ps != null)
			{
				try {
					ps.close();
				} catch (Exception e) {}
			}
		}

		return tblSrc;
	}


	/**
	 * Returns empty text when either table is null or nothing differs. Statements collect in
	 * sbTable in this order: table rename, primary-key drop, old index drops, column changes,
	 * primary-key add, index creation. A header built from the new TableID and TableName is
	 * prepended only when that list is non-empty.
	 */
	@Override
	protected String buildSyncTableSQL(SqlDBTable dTblNew, SqlDBTable dTblOld)
	{
		StringBuilder sb = new StringBuilder();

		do 
		{
			if (dTblNew == null || dTblOld == null)
			{
				return EMPTY;
			}

			// 比较字段
			StringCollection vctFieldsDel = new StringCollection();
			StringCollection vctFieldsAdd = new StringCollection();
			XHashtable htFieldsModify = new XHashtable();
			StringBuilder sbField = new StringBuilder();
			int isFieldModify = 0;

			// Every old field starts as a drop candidate; the loop below removes each one that is
			// matched.
			Vector<SqlDBTableField> old_fields = dTblOld.getFields();
			Vector<SqlDBTableField> new_fields = dTblNew.getFields();

			// 初始化vctFieldsDel的所有字段
			for (Integer i = 0, n_fields = old_fields.size(); i < n_fields; i++)
			{
				SqlDBTableField fld = old_fields.get(i);
				vctFieldsDel.add(fld.FieldID);
			}

			// 查找增加的字段（供添加）、查找修改的字段（供修改）
			for (Integer i = 0, n_fields = new_fields.size(); i < n_fields; i++)
			{
				SqlDBTableField fldNew = new_fields.get(i);
				// A new field is paired with an old one through findFieldInfo, using both its GUID
				// and its FieldID.
				SqlDBTableField fldOld = dTblOld.findFieldInfo(fldNew.FieldGUID, fldNew.FieldID);
				if (fldOld != null)	// 字段存在，判断字段是否修改
				{
					if (this.isFieldModified(fldNew, fldOld))
					{
						// Keyed by the new ID and valued by the old ID, so a rename can be
						// detected later by comparing the two.
						htFieldsModify.put(fldNew.FieldID, fldOld.FieldID);
					}

					vctFieldsDel.removeNoCase(fldOld.FieldID);
					continue;
				}

				vctFieldsAdd.add(fldNew.FieldID);	// 证明是一个新的字段，必须要添加
				// An unmatched new field whose ID equals an old ID, ignoring case, also takes that
				// old ID off the drop list.
				vctFieldsDel.removeNoCase(fldNew.FieldID);
			}

			do 
			{
				// 处理删除的字段
				if (vctFieldsDel.size() > 0)
				{	
					// A column change of any kind forces the primary key and every index to be
					// dropped and rebuilt below.
					isFieldModify = 1;

					sbField.append(XArrayList.decode(""));

					for (Integer i = 0, n = vctFieldsDel.size(); i < n; i++)
					{
						String sFldDel = vctFieldsDel.get(i);

						// A drop candidate that getField can't find emits nothing.
						SqlDBTableField fld = dTblOld.getField(sFldDel);
						if (fld != null)
						{
							sbField.append(StringUtil.format(ServiceThreadBase.decode(""),
									dTblNew.TableID, fld.FieldID));
						}
					}
				}

				// 处理添加的字段
				if (vctFieldsAdd.size() > 0)
				{
					isFieldModify = 1;

					sbField.append(XArrayList.decode(""));

					for (Integer i = 0, n = vctFieldsAdd.size(); i < n; i++)
					{
						String sFldAdd = vctFieldsAdd.get(i);

						SqlDBTableField fld = dTblNew.getField(sFldAdd);
						if (fld != null)
						{
							String sAddField = StringUtil.format(ServiceThreadBase.decode(""),
									dTblNew.TableID);
							// Auto-increment columns use a template without a default.
							// Non-nullable columns of a type needsDefault accepts get a default
							// from formatValue; the rest get only name and type.
							if (fld.IsAutoIncrement)
							{
								sAddField = sAddField + StringUtil.format(XArrayList.decode(""),
										fld.FieldID, fieldTypeSql(fld));	
							}
							else
							{
								String sType = fieldTypeSql(fld);
								if (!fld.IsNullable && needsDefault(fld))
								{
									sAddField = sAddField + StringUtil.format(ServiceThreadBase.decode(""), 
											fld.FieldID, sType, 
											formatValue(fld.DataType, fld.IsNullable, fld.DefaultValue));
								}
								else
								{
									sAddField = sAddField + StringUtil.format(XArrayList.decode(""), 
											fld.FieldID, sType);
								}
							}

							// FieldName is appended through SqlDB.toDBString between two fixed
							// fragments, the same way the create path does it.
							sAddField = sAddField + ServiceThreadBase.decode("") + SqlDB.toDBString(fld.FieldName)+ XArrayList.decode("");

							sbField.append(sAddField);
						}
					}

				}

				// 处理修改的字段
				if (htFieldsModify.size() > 0)
				{
					isFieldModify = 1;
					sbField.append(ServiceThreadBase.decode(""));

					StringCollection vctKeys = htFieldsModify.keysToStrColl();
					for (Integer i = 0, n = vctKeys.size(); i < n; i++)
					{
						// 说明字段信息改变了
						String sKey = vctKeys.get(i);

						// 根据新字段ID找到旧字段ID
						String sOldFldID = (String)htFieldsModify.get(sKey);

						// Looks up the new field by the map key and the old field by the stored
						// value; if either is missing, no text is emitted for that pair.
						SqlDBTableField fldNew = dTblNew.getField(sKey);
						SqlDBTableField fldOld = dTblOld.getField(sOldFldID);

						if (fldNew == null || fldOld == null )
						{
							continue;
						}

						String sFldNewTy = fieldTypeSql(fldNew);
						String sFldOldTy = fieldTypeSql(fldOld);

						if (!sKey.equals(sOldFldID))
						{
							// The rename keeps the old type text, so any type change is handled as
							// a separate step below.
							sbField.append(StringUtil.format(XArrayList.decode(""), dTblNew.TableID, sOldFldID, sKey, sFldOldTy));
						}

						if (!sFldNewTy.equals(sFldOldTy))
						{
							// A type change is emitted only when both type texts share the same
							// SqlDBUtil.baseType. For example, a length change within one base
							// type is altered here, while a move to a different base type produces
							// no text in this step.
							if (SqlDBUtil.baseType(sFldNewTy).equals(SqlDBUtil.baseType(sFldOldTy)))
							{
								String sDef = StringUtil.format(ServiceThreadBase.decode(""), dTblNew.TableID, sKey);
								if (fldNew.IsAutoIncrement)
								{
									sDef += StringUtil.format(XArrayList.decode(""), sFldNewTy);
								}
								else
								{
									if (!fldNew.IsNullable && needsDefault(fldNew))
									{
										sDef += StringUtil.format(ServiceThreadBase.decode(""), sFldNewTy,
												formatValue(fldNew.DataType, fldNew.IsNullable, fldNew.DefaultValue));
									}
									else
									{
										sDef += StringUtil.format(XArrayList.decode(""), sFldNewTy);
									}
								}
								sDef += ServiceThreadBase.decode("") + SqlDB.toDBString(fldNew.FieldName)+ XArrayList.decode("");
								sbField.append(sDef);
							}
						}
					}
				}
			} while (false);

			// 是否修改表对象
			StringBuilder sbTable = new StringBuilder();
			// Renaming uses the old and new TableID; every statement built after this refers to
			// the new TableID.
			if (!dTblNew.TableID.equals(dTblOld.TableID) )
			{
				// 修改表名称
				sbTable.append(ServiceThreadBase.decode(""));
				sbTable.append(StringUtil.format(XArrayList.decode(""), dTblOld.TableID, dTblNew.TableID));
			}

			// 主键
			int isPKModify = 0;
			// Primary keys are compared as exact strings, so a different column order or letter
			// case counts as a change.
			if (isFieldModify == 1 || !dTblNew.PrimaryKey.equals(dTblOld.PrimaryKey))
			{
				isPKModify = 1;
				sbTable.append(ServiceThreadBase.decode(""));
				sbTable.append(StringUtil.format(XArrayList.decode(""), dTblNew.TableID));
			}

			// 处理索引
			int isIndexModify = 0;
			if (isFieldModify == 1 || dTblNew.compareIndexsAnyModify(dTblOld.getIndexs()))
			{
				isIndexModify = 1;

				Vector<SqlDBTableIndex> vct = dTblOld.getIndexs();
				Integer n = vct.size();
				if (n > 0)
				{
					sbTable.append(ServiceThreadBase.decode(""));
					for (Integer i = 0; i < n; i++)
					{
						SqlDBTableIndex idx = vct.get(i);
						// Indexes without fields are skipped here, just as buildIndexSql skips
						// them, so drops and creates stay paired.
						if (idx.Fields.size() > 0)
						{
							String sIdxGen = StringUtil.format(XArrayList.decode(""), idx.IndexUID);
							sbTable.append(StringUtil.format(ServiceThreadBase.decode(""),
									dTblNew.TableID, sIdxGen));
						}
					}
				}
			}

			if (isFieldModify == 1)
			{
				sbTable.append(sbField.toString());
			}

			// The key is re-added only when the new key is non-empty; removing a key altogether
			// emits only the drop.
			if (isPKModify == 1 && dTblNew.PrimaryKey.isEmpty() == false)
			{
				sbTable.append(XArrayList.decode(""));
				// Separators in the stored key string are rewritten by replaceAll before being
				// placed into the constraint template.
				String pkTmp = dTblNew.PrimaryKey.replaceAll(ServiceThreadBase.decode(""), XArrayList.decode(""));
				String sPK = StringUtil.format(ServiceThreadBase.decode(""), dTblNew.TableID, pkTmp);
				sbTable.append(sPK);
			}

			if (isIndexModify == 1)
			{
				String sIndexDef = buildIndexSql(dTblNew);
				// The separator is appended even when buildIndexSql returns nothing.
				sbTable.append(XArrayList.decode(""));
				if (sIndexDef.length() > 0)
				{
					sbTable.append(sIndexDef);
				}
			}

			if (sbTable.length() > 0)
			{
				sb.append(StringUtil.format(ServiceThreadBase.decode(""), dTblNew.TableID, dTblNew.TableName));
				sb.append(sbTable.toString());
			}

		} while (false);
		return sb.toString();
	}

	/**
	 * Maps a java.sql.Types code to this dialect's column type text; any code not listed yields
	 * empty text. Length-bearing types splice DataLength between two fragments, and NUMERIC and
	 * DECIMAL splice Scale.
	 */
	private String fieldTypeSql(SqlDBTableField oField)
	{	
		String sType = EMPTY;
		
		switch(oField.DataType)
		{
		case Types.LONGNVARCHAR :
			sType = ServiceThreadBase.decode("");
			break;
			
		case Types.NCHAR :
			sType = ServiceThreadBase.decode("") + oField.DataLength + XArrayList.decode("");
			break;
			
		case Types.NVARCHAR :
			sType = ServiceThreadBase.decode("") + ConvertUtil.toString(oField.DataLength) + XArrayList.decode("");
			break;
			
		case Types.ROWID :
			sType = ServiceThreadBase.decode("");
			break;
			
		case Types.BIT  : 
			sType = ServiceThreadBase.decode("");
			break;
			
		case Types.TINYINT  : 
			sType = XArrayList.decode("");
			break;
			
		case Types.BIGINT:
			sType = ServiceThreadBase.decode("");
			break;
			
		case Types.LONGVARBINARY		: 
			sType = XArrayList.decode("");
			break;
			
		case Types.VARBINARY : 
			sType = XArrayList.decode("") + ConvertUtil.toString(oField.DataLength) + ServiceThreadBase.decode("");
			break;
			
		case Types.BINARY :
			sType = XArrayList.decode("") + ConvertUtil.toString(oField.DataLength) + ServiceThreadBase.decode("");
			break;
			
		case Types.LONGVARCHAR			: 
			sType = XArrayList.decode("");
			break;
			
		case Types.CHAR : 
			sType = ServiceThreadBase.decode("") + oField.DataLength + XArrayList.decode("");
			break;
			
		case Types.NUMERIC				: 
			sType = XArrayList.decode("") + ConvertUtil.toString(oField.Scale) + ServiceThreadBase.decode("");
			break;
			
		case Types.DECIMAL  : 
			sType = XArrayList.decode("") + ConvertUtil.toString(oField.Scale) + ServiceThreadBase.decode("");
			break;
			
		case Types.INTEGER				: 
			sType = ServiceThreadBase.decode("");
			break;
			
		case Types.SMALLINT  : 
			sType = XArrayList.decode("");
			break;
			
		case Types.FLOAT				: 
			sType = ServiceThreadBase.decode("");
			break;
			
		case Types.REAL  :
			sType = XArrayList.decode("");
			break;
			
		case Types.DOUBLE				: 
			sType = XArrayList.decode("");
			break;
			
		case Types.VARCHAR  : 
			sType = ServiceThreadBase.decode("") + ConvertUtil.toString(oField.DataLength) + XArrayList.decode("");
			break;
			
		case Types.BOOLEAN  : 
			sType = XArrayList.decode("");
			break;
			
		case Types.DATE  : 
			sType = ServiceThreadBase.decode("");
			break;
			
		case Types.TIME  :
			sType = ServiceThreadBase.decode("");
			break;
			
		case Types.TIMESTAMP  :
			sType = XArrayList.decode("");
			break;
			
		case Types.ARRAY  :
			sType = ServiceThreadBase.decode("");
			break;
			
		case Types.BLOB  : 
			sType = ServiceThreadBase.decode("");
			break;
			
		case Types.CLOB  : 
			sType = XArrayList.decode("");
			break;
			
		case Types.NCLOB  : 
			sType = XArrayList.decode("");
			break;
		}

		return sType;
	}

	/**
	 * Emits a header from TableID and TableName, a second statement from TableID, the create
	 * statement wrapping the field list, and then the index statements.
	 */
	@Override
	protected String buildCreateTableSQL(SqlDBTable dTbl)
	{
		StringBuilder sb = new StringBuilder();

		StringBuilder sb_field = new StringBuilder();
		StringBuilder sb_pk = new StringBuilder();
		StringBuilder sb_idx = new StringBuilder();

		sb.append(String.format(ServiceThreadBase.decode(""),
				dTbl.TableID, dTbl.TableName));

		sb.append(String.format(XArrayList.decode(""), dTbl.TableID));

		String sFieldDef = EMPTY;
		for (Integer i = 0, n = dTbl.getFields().size(); i < n; i++)
		{
			SqlDBTableField oField = dTbl.getFields().get(i);
			sFieldDef = EMPTY;

			// A separator precedes every field except the first, so three fields produce two
			// separators.
			if (sb_field.length() > 0)
			{
				sb_field.append(ServiceThreadBase.decode(""));
			}

			if (oField.IsAutoIncrement)
			{
				sFieldDef += StringUtil.format(XArrayList.decode(""), oField.FieldID, fieldTypeSql(oField));
			}
			else
			{
				String fieldType = fieldTypeSql(oField);
				if (!oField.IsNullable && needsDefault(oField))
				{
					sFieldDef += StringUtil.format(ServiceThreadBase.decode(""), oField.FieldID, fieldType,
							formatValue(oField.DataType, oField.IsNullable, oField.DefaultValue));
				}
				else
				{
					sFieldDef += StringUtil.format(
							XArrayList.decode(""), oField.FieldID, fieldType);
				}
			}

			sFieldDef += ServiceThreadBase.decode("") + SqlDB.toDBString(oField.FieldName)+ XArrayList.decode("");

			sb_field.append(sFieldDef);
		}

		// The primary-key constraint is added as the last item of the field list, and only when
		// PrimaryKey is non-empty.
		if (!dTbl.PrimaryKey.isEmpty())
		{
			String s_pk = dTbl.PrimaryKey.replaceAll(ServiceThreadBase.decode(""), XArrayList.decode(""));
			sb_pk.append(String.format(ServiceThreadBase.decode(""), s_pk));
		}

		sb_idx.append(this.buildIndexSql(dTbl));

		if (sb_pk.length() > 0)
		{
			sb_field.append(XArrayList.decode(""));
			sb_field.append(sb_pk.toString());
		}

		sb.append(String.format(ServiceThreadBase.decode(""),
				dTbl.TableID, sb_field.toString()));

		if (sb_idx.length() > 0)
		{
			sb.append(sb_idx.toString());
		}

		return sb.toString();
	}

	static Connection openConnection(DB_DSN dsn)
	{
		Connection conn = null;
		do 
		{
			// The URL is built from DataSource and InitialCatalog; any error or null result is
			// left to SqlDBUtil.getConnection.
			String url = String.format(XArrayList.decode(""), dsn.DataSource,dsn.InitialCatalog);

			conn = SqlDBUtil.getConnection("",url,dsn.User,dsn.PassWord);

		} while (false);
		return conn;
	}

	@Override
	protected String buildSelectPageSQLDialect(String strTblName, long iStartIndex, 
			long iRowCount, String strFields, String strWhere, String strOrderBy, String strPrimaryKey, boolean bLargeOptimize)
	{

		// A null or blank field list is replaced by a fixed default list.
		if (strFields == null || strFields.trim().length() <= 0 )
		{
			strFields = ServiceThreadBase.decode("");
		}

		String sql = EMPTY;

		do 
		{

			// Paging is added only when iStartIndex >= 0 and iRowCount > 0. For example, start 20
			// with count 10 splices 20 and 10 into the tail, while start -1 or count 0 falls
			// through to the unpaged query below.
			if (iStartIndex >= 0 && iRowCount > 0)
			{
				sql = String.format(XArrayList.decode(""), strFields, toDBName(strTblName));

				if (strWhere != null && strWhere.trim().length() > 0 )
				{
					sql = sql + ServiceThreadBase.decode("") + strWhere;
				}

				if (strOrderBy != null && strOrderBy.trim().length() > 0)
				{
					sql = sql + XArrayList.decode("") + strOrderBy;
				}

				sql += ServiceThreadBase.decode("") + ConvertUtil.toString(iStartIndex) + XArrayList.decode("") + ConvertUtil.toString(iRowCount) + ServiceThreadBase.decode("");
				break;
			}

			sql = String.format(XArrayList.decode(""), strFields, toDBName(strTblName));

			if (strWhere != null && strWhere.trim().length() > 0 )
			{
				sql = sql + ServiceThreadBase.decode("") + strWhere;
			}

			if (strOrderBy != null && strOrderBy.trim().length() > 0 )
			{
				sql = sql + XArrayList.decode("") + strOrderBy;
			}

		} while (false);

		return sql;
	}

	/**
	 * A field counts as modified when the IDs differ; otherwise when the GUIDs differ, a check
	 * skipped for auto-increment fields; otherwise when fieldTypeSql gives different text.
	 * Differences in nullability or display name alone do not count.
	 */
	private boolean isFieldModified(SqlDBTableField oField1, SqlDBTableField oField2)
	{
		int isModi = 0;

		do 
		{
			if (!oField1.FieldID.equals(oField2.FieldID))
			{
				isModi = 1;
			}

			if (isModi == 0 && !oField1.IsAutoIncrement)
			{
				if (!oField1.FieldGUID.equals(oField2.FieldGUID))
				{
					isModi = 1;
				}
			}

			if (isModi == 0)
			{
				String sNewField = fieldTypeSql(oField1);
				String sOldField = fieldTypeSql(oField2);
				if (!sNewField.equals(sOldField))
				{
					isModi = 1;
				}
			}

		} while (false);

		return isModi==1?true:false;
	}

	@Override
	protected SqlDB withDSN(DB_DSN dsn)
	{
		SqlDB db = null;
		try {
			// Returns null if the constructor throws.
			db = new GenericJdbcDB2(dsn);
		} catch (Exception e) {}
		return db;
	}

	@Override
	protected StringCollection queryTableNames(Connection conn) {
		StringCollection scc=new StringCollection();

		try {
			if (conn != null)
			{
				DatabaseMetaData metaData = conn.getMetaData();
				ResultSet rs = metaData.getTables(null, ServiceThreadBase.decode(""), XArrayList.decode(""),
						new String[] {ServiceThreadBase.decode("")});

				while(rs.next()){
					String tableName = rs.getString(XArrayList.decode(""));
					scc.add(tableName);
				}

				rs.close();
				return scc;
			}
		} catch (Exception e) {
		}
		return scc;
	}
	
	@Override
	protected boolean isLargeTextSupported()
	{
		return true;
	}

	public GenericJdbcDB2(String strConnectionString) {
		super(strConnectionString);
	}

	public GenericJdbcDB2(DB_DSN dsn) {
		super(dsn);
	}

	/**
	 * Returns false for the five large-object and long types, so a NOT NULL column of those types
	 * gets no default clause; every other type returns true.
	 */
	private boolean needsDefault(SqlDBTableField oField)
	{
		boolean result = true;

		switch(oField.DataType)
		{
		case Types.LONGNVARCHAR :
		case Types.LONGVARBINARY :
		case Types.LONGVARCHAR :
		case Types.BLOB :
		case Types.CLOB :
			result = false;
			break;
		}
		return result;
	}

	@Override
	protected String formatValue(int iDataType, boolean isNullable, String strVal)
	{
		// Defaults are rendered entirely by SqlDBUtil.columnDefault, from the data type,
		// nullability and raw value.
		return SqlDBUtil.columnDefault(iDataType, isNullable, strVal);
	}

	public GenericJdbcDB2(String strDBSign, String strServerName, String strDBName, String strUser, String strPassWord) {
		super(strDBSign, strServerName, strDBName, strUser, strPassWord);
	}

	@Override
	protected Connection connect(DB_DSN dsn) {
		return openConnection(dsn);
	}

	@Override
	protected String quoteName(String strName) {
		// Returns the name unchanged, so identifiers reach the SQL text unquoted.
		return strName;
	}

	@Override
	protected boolean isFieldMapSupported() {
		return true;
	}

	/**
	 * Each index that has fields becomes one statement, built from a unique or a non-unique
	 * template with TableID, IndexUID and the field list. For example, fields A then B give A, a
	 * fixed fragment, A's SortDirection, a separator, then B, the fragment and B's SortDirection.
	 */
	private String buildIndexSql(SqlDBTable dTbl) {
		StringBuilder sb_idx = new StringBuilder();
		Vector<SqlDBTableIndex> vcIndex = dTbl.getIndexs();

		for (Integer i = 0; i < vcIndex.size(); i++) 
		{
			SqlDBTableIndex tIndex = vcIndex.get(i);
			Vector<SqlDBTableIndexField> vcIxFld = tIndex.Fields;
			if (vcIxFld.size() > 0)
			{
				String sFieldList = EMPTY;
				for (Integer ii = 0; ii < vcIxFld.size(); ii++)
				{
					SqlDBTableIndexField fld = vcIxFld.get(ii);	
					sFieldList = sFieldList + 
							((sFieldList.length() > 0) ? (XArrayList.decode("") ): EMPTY);

					sFieldList = sFieldList + 
							fld.FieldID + 
							ServiceThreadBase.decode("") + fld.SortDirection;
				}

				String sOneIdxSql = EMPTY;
				if (tIndex.IsUnique) 
				{
					sOneIdxSql = StringUtil.format(XArrayList.decode(""), dTbl.TableID, 
							tIndex.IndexUID, sFieldList);
				}
				else
				{				
					sOneIdxSql = StringUtil.format(ServiceThreadBase.decode(""), dTbl.TableID, 
							tIndex.IndexUID, sFieldList);
				}

				sb_idx.append(sOneIdxSql);
			}		
		}
		return sb_idx.toString();
	}
}
