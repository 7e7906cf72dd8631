/*
 * Reads table schemas from a JDBC connection into SqlDBTable objects and builds SQL text for
 * creating a table, syncing an old table definition to a new one, building its indexes, writing
 * default-value literals and selecting pages of rows. fieldTypeSql is the shared type mapper:
 * buildCreateTableSQL, buildSyncTableSQL and isFieldChanged all compare or emit its text.
 * buildIndexSql serves both create and sync, and formatValue supplies defaults for non-nullable
 * columns in both. fetchTable and queryTableNames read the database, the builders only assemble
 * strings, and the class keeps no mutable state of its own. Connections come from openConnection,
 * which builds a path from the DSN data source and catalog.
 */
package xos.sql.db;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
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
import xos.net.client.ClientBase;
import xos.sql.NonQueryBatchService;

class JdbcSqlDB4 extends SqlDB
{
		private static final String  EMPTY_TEXT = "";
		/**
		 * Lists the table names found through DatabaseMetaData.getTables. A null connection or any
		 * exception returns the empty collection created above, because oNms is replaced only
		 * after the whole result set has been read.
		 */
		@Override
		protected StringCollection queryTableNames(Connection conn)
		{
			StringCollection oNms = new StringCollection();
			try
			{
				if (conn!=null)
				{
					// Names are stored as keys, so a table reported twice appears only once in the
					// result.
					XHashtable m = new XHashtable();
					DatabaseMetaData omd = conn.getMetaData();		
					ResultSet rs = omd.getTables(null,ClientBase.ALLATORIxDEMO(""),NonQueryBatchService.ALLATORIxDEMO(""),new String[]{ClientBase.ALLATORIxDEMO("")});
					String s;
					
					while (rs.next())
					{
						s = rs.getString(NonQueryBatchService.ALLATORIxDEMO(""));
						// A row is skipped when the first column read equals any of five fixed
						// values, compared case-sensitively; only other rows are read again for
						// the name.
						if (!s.equals(ClientBase.ALLATORIxDEMO(""))&&!s.equals(NonQueryBatchService.ALLATORIxDEMO(""))&&!s.equals(ClientBase.ALLATORIxDEMO(""))&&!s.equals(NonQueryBatchService.ALLATORIxDEMO(""))&&!s.equals(ClientBase.ALLATORIxDEMO("")))
						{
							s = rs.getString(NonQueryBatchService.ALLATORIxDEMO(""));
							// Names containing '#' are left out of the list.
							if (s.indexOf('#')<0)
								m.put(s,s);
						}
						
					}
					rs.close();
					// The result is the hashtable's key set, so its order follows keysToStrColl
					// and not the order of the metadata rows.
					oNms = m.keysToStrColl();
					
				}
			}catch (java.lang.Exception e)
			{}
			return oNms;
		}
		/**
		 * Diffs two definitions of one table and returns the SQL that turns the old one into the
		 * new one, or an empty string when either is null or nothing differs. Example: old fields
		 * A,B,C and new fields A,B2,D, where B2 shares B's GUID. delFlds starts as A,B,C. A
		 * matches and is unchanged, so it is removed. B2 matches B, and because the IDs differ it
		 * goes into renFlds as B2→B and B is removed. D has no match and is added. The result
		 * drops C, adds D and renames B to B2.
		 */
		@Override
		protected String buildSyncTableSQL(SqlDBTable dTblNew, SqlDBTable dTblOld)
		{
			StringBuilder sb = new StringBuilder();
			
			if ((dTblNew==null)||(dTblOld==null))
			{
				return sb.toString();
			}
			
			StringCollection delFlds = new StringCollection();
			StringCollection addFlds = new StringCollection();
			XHashtable renFlds = new XHashtable();
			StringBuilder alterfield = new StringBuilder();
			Integer k,j,m,n;
			
			boolean bAlterIndex,bAlterPrimaryKey,bAlterField;
			
			bAlterPrimaryKey = bAlterIndex = bAlterField = false;
			
			Vector<SqlDBTableField> oldFlds = dTblOld.getFields();
			Vector<SqlDBTableField> newFlds = dTblNew.getFields();
			SqlDBTableField fnew,fold;
			
			// Every old field starts out marked for dropping; the loop below removes each one that
			// the new table still holds.
			m = oldFlds.size();
			j = 0;
			for (;j< m;)
			{
				fold = oldFlds.get(j);
				delFlds.add(fold.FieldID);
				j++;
			}
			
			n = newFlds.size();
				k = 0;
				for (;k<n;)
				{
					fnew =newFlds.get(k);
					
					// The old field is looked up by the new field's GUID and ID. A match is kept,
					// and it is recorded in renFlds, keyed by the new ID, only when isFieldChanged
					// reports a difference.
					fold = dTblOld.findFieldInfo(fnew.FieldGUID,fnew.FieldID);
						if (fold!=null)
						{
						
							if (isFieldChanged(fnew,fold))
							{
								renFlds.put(fnew.FieldID,fold.FieldID);
							}
							// Removal ignores case, so an old field whose ID differs only in case
							// is not dropped.
							delFlds.removeNoCase(fold.FieldID);
						}else
						{
							addFlds.add(fnew.FieldID);
							// An unmatched new field also clears an old ID equal to it ignoring
							// case, so that column is added but never dropped.
							delFlds.removeNoCase(fnew.FieldID);
						}
						k++;
				}
				
				
				
				if (delFlds.size()>0)
				{
					bAlterField = true;
					alterfield.append(ClientBase.ALLATORIxDEMO(""));
					m = delFlds.size();
					j = 0;
					for (;j<m;)
					{
						String fldName = delFlds.get(j);
						// Drop statements are built from the old table's field, and an ID that
						// getField cannot resolve adds nothing.
						SqlDBTableField f = dTblOld.getField(fldName);
						if (f!=null)
						{
							
							alterfield.append(StringUtil.format(NonQueryBatchService.ALLATORIxDEMO(""),dTblNew.TableID,f.FieldID));
						}
						j++;
					}
				}
				// added columns
				if (addFlds.size()>0)
				{
					bAlterField = true;
					alterfield.append(ClientBase.ALLATORIxDEMO(""));
					m = addFlds.size();
					j = 0;
					for (;j<m;)
					{
						String fldName = addFlds.get(j);
						SqlDBTableField f = dTblNew.getField(fldName);
						if (f!=null)
						{
							String s ;			
							s = StringUtil.format(NonQueryBatchService.ALLATORIxDEMO(""),dTblNew.TableID);
							// Non-nullable columns need a default, so formatValue renders the
							// field's DefaultValue into the template; nullable ones use the
							// shorter template without a default.
							if (!f.IsNullable)
							{
								s+= StringUtil.format(ClientBase.ALLATORIxDEMO(""), f.FieldID,fieldTypeSql(f),formatValue(f.DataType,f.IsNullable,f.DefaultValue) );
							}else
							{ 
								s+= StringUtil.format(NonQueryBatchService.ALLATORIxDEMO(""), f.FieldID,fieldTypeSql(f));
							}
							s+=ClientBase.ALLATORIxDEMO("");
							
							alterfield.append(s);
							// Each added column gets a second statement carrying its display name,
							// escaped with toDBString.
							alterfield.append(StringUtil.format(NonQueryBatchService.ALLATORIxDEMO(""),dTblNew.TableID,f.FieldID,toDBString(f.FieldName)));
						}
						j++;
					}
				}
				// renamed or retyped columns
				if (renFlds.size()>0)
				{
					bAlterField = true;
					alterfield.append(ClientBase.ALLATORIxDEMO(""));
					StringCollection renKeys = renFlds.keysToStrColl();
					m = renKeys.size();
					j = 0;
					for (;j<m;)
					{
						// renFlds maps each new field ID to the old ID it came from, so the old
						// field is fetched by the stored value.
						String 	sNewName = renKeys.get(j);
						String sOldid = (String)renFlds.get(sNewName);
						fnew = dTblNew.getField(sNewName);
						fold = dTblOld.getField(sOldid);
					
						if ((fnew!=null)&&(fold!=null))
						{
							String sNewDef = fieldTypeSql(fnew);
							String sOldDef = fieldTypeSql(fold);
						
						
							// The rename statement is written only when the IDs differ. A
							// GUID-only or type-only change keeps the same name.
							if (!sNewName.equals(sOldid))
							{
								alterfield.append(StringUtil.format(NonQueryBatchService.ALLATORIxDEMO(""),dTblNew.TableID,sOldid,sNewName));
							}
							// The display-name statement also runs when only FieldName changed,
							// but only for fields that isFieldChanged already placed in renFlds.
							if (!fnew.FieldName.equals(fold.FieldName))
							{
								alterfield.append(StringUtil.format(ClientBase.ALLATORIxDEMO(""),dTblNew.TableID,fnew.FieldID,toDBString(fnew.FieldName)));
							}
							
							// A type statement is written only when the type texts differ but
							// SqlDBUtil.normalizeType maps both to the same value. Type changes
							// that normalize differently produce no statement here.
							if (!sNewDef.equals(sOldDef)&&(SqlDBUtil.normalizeType(sNewDef).equals(SqlDBUtil.normalizeType(sOldDef))))
							{
								String s ;		
								s = StringUtil.format(NonQueryBatchService.ALLATORIxDEMO(""),dTblNew.TableID);
								if (!fnew.IsNullable)
								{
									s+= StringUtil.format(ClientBase.ALLATORIxDEMO(""), fnew.FieldID,sNewDef,formatValue(fnew.DataType,fnew.IsNullable,fnew.DefaultValue) );
								}else
								{ 
									s+= StringUtil.format(NonQueryBatchService.ALLATORIxDEMO(""), fnew.FieldID,sNewDef);
								}
								s+=ClientBase.ALLATORIxDEMO("");
								
								alterfield.append(s);
					
							}
						}
						j++;
					}
				}
			
			StringBuilder sbBuilder = new StringBuilder();
			// table id changed
			if (!dTblNew.TableID.equals(dTblOld.TableID))
			{
				sbBuilder.append(NonQueryBatchService.ALLATORIxDEMO(""));
				sbBuilder.append(StringUtil.format(ClientBase.ALLATORIxDEMO(""),dTblOld.TableID,dTblNew.TableID));
			}
						// The primary key is compared only when no column changed. When columns
						// did change, the key is not re-added by this method.
						if (!bAlterField)
						{
							bAlterPrimaryKey = !dTblNew.PrimaryKey.equals(dTblOld.PrimaryKey);
						}
						
						// When any column changed, or compareIndexsAnyModify reports an index
						// difference, every old index that has fields is dropped by its IndexUID.
						// bAlterIndex is then set, so all new indexes are rebuilt even if the old
						// table had none.
						if (bAlterField||dTblNew.compareIndexsAnyModify(dTblOld.getIndexs()))
						{
							Vector<SqlDBTableIndex> dxs = dTblOld.getIndexs();
							m = dxs.size();
							if (m>0)
							{
								SqlDBTableIndex dx;
								String sUid;
								sbBuilder.append(NonQueryBatchService.ALLATORIxDEMO(""));
								j = 0;
								for (;j<m;)
								{
									dx = dxs.get(j);
									if (dx.Fields.size()>0)
									{
										sUid = StringUtil.format(ClientBase.ALLATORIxDEMO(""),dx.IndexUID);
										sbBuilder.append(StringUtil.format(NonQueryBatchService.ALLATORIxDEMO(""),dTblNew.TableID,sUid));
									}
									j++;
								}
							}
							bAlterIndex = true;
						}
						
			
						if (bAlterField)
						{
							sbBuilder.append(alterfield.toString());
						}
						// The key's field list first passes through String.replaceAll, whose first
						// argument is read as a regular expression, and then into the primary-key
						// template.
						if (bAlterPrimaryKey&&(!dTblNew.PrimaryKey.isEmpty()))
						{                                                              
							sbBuilder.append(ClientBase.ALLATORIxDEMO(""));
							String s = dTblNew.PrimaryKey.replaceAll(NonQueryBatchService.ALLATORIxDEMO(""),ClientBase.ALLATORIxDEMO(""));
							s = StringUtil.format(NonQueryBatchService.ALLATORIxDEMO(""),dTblNew.TableID,s);
							sbBuilder.append(s);
							
						}
						
						if (bAlterIndex)
						{
							String szIndexsql = buildIndexSql(dTblNew);
							
							// This separator is appended even when buildIndexSql returns nothing.
							sbBuilder.append(ClientBase.ALLATORIxDEMO(""));
							if (szIndexsql.length()>0)
							{
								sbBuilder.append(szIndexsql);
							}
						}
					
			// The header naming the table ID and name is written only when the body is non-empty,
			// which is what makes an unchanged table yield an empty string.
			if (sbBuilder.length()>0)
			{
				sb.append(StringUtil.format(NonQueryBatchService.ALLATORIxDEMO(""),dTblNew.TableID,dTblNew.TableName));
				sb.append(sbBuilder.toString());
			}
			return sb.toString();
		}
		/**
		 * Turns a default value into SQL literal text according to its java.sql.Types code. A
		 * value equal to the marker checked below, ignoring case, is treated like null. A null or
		 * marker value on a nullable column is returned unchanged, so the caller gets back null or
		 * the marker itself. On a non-nullable column it is replaced by a fixed literal for that
		 * type group.
		 */
		@Override
		protected String formatValue(int iDataType,boolean bIsNullAble,String sVal)
		{
			
			boolean bIsNul = false;
			
			
			
			if ((sVal!=null)&&(sVal.equalsIgnoreCase(ClientBase.ALLATORIxDEMO(""))))
			{
				bIsNul = true;
			}
			switch(iDataType)
			{
				case java.sql.Types.LONGNVARCHAR:
				case java.sql.Types.NCHAR:
				case java.sql.Types.NVARCHAR:
				case java.sql.Types.LONGVARCHAR:
				case java.sql.Types.CHAR:
				case java.sql.Types.VARCHAR:
	
					// Character values are escaped with toDBString before being wrapped. An empty
					// value is first replaced by a fixed text.
					if ((sVal!=null)&&(!bIsNul))
					{
						if (sVal.length()<=0)
						{
							sVal = ClientBase.ALLATORIxDEMO("");
						}
						sVal = NonQueryBatchService.ALLATORIxDEMO("")+toDBString(sVal)+ClientBase.ALLATORIxDEMO("");
					}else
					{
						if (!bIsNullAble)
						{
							sVal=NonQueryBatchService.ALLATORIxDEMO("");
						}
					}
					break;
					case java.sql.Types.LONGVARBINARY:
					case java.sql.Types.VARBINARY:
					case java.sql.Types.BINARY:
					case java.sql.Types.ARRAY:
					case java.sql.Types.BLOB:
						// Binary values are wrapped as given, without toDBString escaping.
						if ((sVal!=null)&&(!bIsNul))
						{
							sVal = ClientBase.ALLATORIxDEMO("")+sVal+NonQueryBatchService.ALLATORIxDEMO("");
						}else
						{
							if (!bIsNullAble)
							{
							sVal=NonQueryBatchService.ALLATORIxDEMO("");
							}
						}
						
					break;
				
				case java.sql.Types.DATE:
				case java.sql.Types.TIMESTAMP:
				{
					
					if ((sVal!=null)&&(!bIsNul))
					{
						// Dates and timestamps are parsed by ConvertUtil.toDateTime and
						// re-rendered, so the literal follows dateTimeToString's format rather
						// than the input's. A missing non-nullable value falls back to
						// DateTime.MinDateTime.
						DateTime dtf = ConvertUtil.toDateTime(sVal);
						
						sVal = NonQueryBatchService.ALLATORIxDEMO("")+ConvertUtil.dateTimeToString(dtf)+ClientBase.ALLATORIxDEMO("");
					}else
					{
						if (!bIsNullAble)
						{
							
							sVal= NonQueryBatchService.ALLATORIxDEMO("")+ConvertUtil.dateTimeToString(DateTime.MinDateTime)+ClientBase.ALLATORIxDEMO("");
						
						}
						
					}
				}
				break;
				case java.sql.Types.TIME:
				{
					if ((sVal!=null)&&(!bIsNul))
					{
						// Time values go through the same parse but are rendered with
						// timeToString.
						DateTime dtf = ConvertUtil.toDateTime(sVal);
						
						sVal = NonQueryBatchService.ALLATORIxDEMO("")+ConvertUtil.timeToString(dtf)+ClientBase.ALLATORIxDEMO("");
					}else
					{
						if (!bIsNullAble)
						{
							
							sVal= NonQueryBatchService.ALLATORIxDEMO("")+ConvertUtil.timeToString(DateTime.MinDateTime)+ClientBase.ALLATORIxDEMO("");
						
						}
	
					}
				}
				break;
				case java.sql.Types.CLOB:
				case java.sql.Types.NCLOB:
	
					if ((sVal!=null)&&(!bIsNul))
					{
						if (sVal.length()<=0)
						{
							sVal = ClientBase.ALLATORIxDEMO("");
						}
						sVal = NonQueryBatchService.ALLATORIxDEMO("")+toDBString(sVal)+ClientBase.ALLATORIxDEMO("");
					}else
					{
						if (!bIsNullAble)
						{
							sVal=NonQueryBatchService.ALLATORIxDEMO("");
						}
					}
					break;
					
				default:
				// Every other type, including numeric and boolean ones, is left to
				// SqlDBUtil.formatDefault.
				sVal = SqlDBUtil.formatDefault(iDataType,bIsNullAble,sVal);
				break;
			}
		
			
			
			return sVal;
		}
		/**
		 * Maps a field's java.sql.Types code to column-type text. Length-bearing types (NCHAR,
		 * NVARCHAR, CHAR, VARCHAR, VARBINARY) embed DataLength between a prefix and a suffix, so
		 * VARCHAR with length 50 gives prefix+"50"+suffix. NUMERIC and DECIMAL embed only Scale.
		 * Any type not listed yields an empty string, so two fields of unlisted types compare as
		 * the same type in isFieldChanged.
		 */
		private String fieldTypeSql(SqlDBTableField oField)
		{
			String szfldType = "";
			
			switch (oField.DataType)
			{
			case java.sql.Types.LONGNVARCHAR:
				szfldType = NonQueryBatchService.ALLATORIxDEMO("");
				break;
			case java.sql.Types.NCHAR:
				szfldType = NonQueryBatchService.ALLATORIxDEMO("")+oField.DataLength+ClientBase.ALLATORIxDEMO("");
				break;
			case java.sql.Types.NVARCHAR:
				szfldType = NonQueryBatchService.ALLATORIxDEMO("")+ConvertUtil.toString(oField.DataLength)+ClientBase.ALLATORIxDEMO("");
				break;
			case java.sql.Types.ROWID:
				szfldType = NonQueryBatchService.ALLATORIxDEMO("");
				break;
			case java.sql.Types.BIT:
				szfldType = ClientBase.ALLATORIxDEMO("");
				break;
			case java.sql.Types.TINYINT:
				szfldType = ClientBase.ALLATORIxDEMO("");
				break;
			case java.sql.Types.BIGINT:
				szfldType = NonQueryBatchService.ALLATORIxDEMO("");
				break;
			case java.sql.Types.LONGVARBINARY:
				szfldType = NonQueryBatchService.ALLATORIxDEMO("");
				break;
			case java.sql.Types.VARBINARY:
				szfldType = NonQueryBatchService.ALLATORIxDEMO("")+ConvertUtil.toString(oField.DataLength)+ClientBase.ALLATORIxDEMO("");
				break;
			case java.sql.Types.BINARY:
				szfldType = ClientBase.ALLATORIxDEMO("");
				break;
			case java.sql.Types.LONGVARCHAR:
				szfldType = ClientBase.ALLATORIxDEMO("");
				break;
			case java.sql.Types.CHAR:
				szfldType = NonQueryBatchService.ALLATORIxDEMO("")+oField.DataLength+ClientBase.ALLATORIxDEMO("");
				break;
			case java.sql.Types.NUMERIC:
				szfldType = ClientBase.ALLATORIxDEMO("")+ConvertUtil.toString(oField.Scale)+NonQueryBatchService.ALLATORIxDEMO("");
				break;
			case java.sql.Types.DECIMAL:
				szfldType = ClientBase.ALLATORIxDEMO("")+ConvertUtil.toString(oField.Scale)+NonQueryBatchService.ALLATORIxDEMO("");
				break;
			case java.sql.Types.INTEGER:
				szfldType = NonQueryBatchService.ALLATORIxDEMO("");
				break;
			case java.sql.Types.SMALLINT:
				szfldType = ClientBase.ALLATORIxDEMO("");
				break;
			case java.sql.Types.FLOAT:
				szfldType = NonQueryBatchService.ALLATORIxDEMO("");
				break;
			case java.sql.Types.REAL:
				szfldType = ClientBase.ALLATORIxDEMO("");
				break;
			case java.sql.Types.DOUBLE:
				szfldType = ClientBase.ALLATORIxDEMO("");
				break;
			case java.sql.Types.VARCHAR:
				szfldType = NonQueryBatchService.ALLATORIxDEMO("")+ConvertUtil.toString(oField.DataLength)+ClientBase.ALLATORIxDEMO("");
				break;
			case java.sql.Types.BOOLEAN:
				szfldType = NonQueryBatchService.ALLATORIxDEMO("");
				break;
			case java.sql.Types.DATE:
				szfldType = NonQueryBatchService.ALLATORIxDEMO("");
				break;
			case java.sql.Types.TIME:
				szfldType = NonQueryBatchService.ALLATORIxDEMO("");
				break;
			case java.sql.Types.TIMESTAMP:
				szfldType = ClientBase.ALLATORIxDEMO("");
				break;
			case java.sql.Types.ARRAY:
				szfldType = NonQueryBatchService.ALLATORIxDEMO("");
				break;
			case java.sql.Types.BLOB:
				szfldType = ClientBase.ALLATORIxDEMO("");
				break;
			case java.sql.Types.CLOB:
				szfldType = NonQueryBatchService.ALLATORIxDEMO("");
				break;
			case java.sql.Types.NCLOB:
				szfldType = ClientBase.ALLATORIxDEMO("");
				break;
			default:
				break;
			}
			return szfldType;
		}
		
		/**
		 * Loads a table's columns, display names, primary key and indexes. It returns null when
		 * conn is null or the column read fails. A failure while reading keys or indexes still
		 * returns the table with the columns already read.
		 */
		@Override
		protected SqlDBTable fetchTable(String strTblName, Connection conn)
		{
			SqlDBTable oTbl = null;
			
			if (conn!=null)
			{
				Statement stm = null;
				try{
				
				SqlDBTable dTbl = new SqlDBTable();
				XHashtable keys = new XHashtable();
				// The first query returns key/value rows whose trimmed, non-empty values later
				// override the column labels as display names.
				String sql = String.format(ClientBase.ALLATORIxDEMO(""),toDBName(strTblName));
				Statement st = conn.createStatement();
				ResultSet tableDefaultSets =null;
				
				tableDefaultSets=st.executeQuery(sql);
				String tmpKey;
				String tmpValue;
				while (tableDefaultSets.next())
				{
					tmpKey = tableDefaultSets.getString(NonQueryBatchService.ALLATORIxDEMO(""));
					tmpValue = tableDefaultSets.getString(ClientBase.ALLATORIxDEMO(""));
					if (tmpValue!=null&&tmpValue.length()>0)
					{
					keys.put(tmpKey,tmpValue.trim());
					}
				}
				tableDefaultSets.close();
				st.close();
	
				sql = String.format(NonQueryBatchService.ALLATORIxDEMO(""),toDBName(strTblName));
				
				stm = conn.createStatement();
				ResultSet schemaColumns=stm.executeQuery(sql);
				
				dTbl.TableID = strTblName;
				dTbl.TableName=strTblName;
				// Columns come from the result metadata of the second query rather than from the
				// rows, so only the query's shape matters.
				ResultSetMetaData  oMetad = schemaColumns.getMetaData();
				Integer j;
				Integer k = oMetad.getColumnCount();
				j = 0;
				
				for (;j<k;)
				{
					SqlDBTableField f = new SqlDBTableField();
					f.FieldGUID = "";
					f.FieldID = oMetad.getColumnName(j+1);
					f.FieldName = oMetad.getColumnLabel(j+1);
					f.DataType = oMetad.getColumnType(j+1);
					// getPrecision becomes DataLength, which fieldTypeSql embeds in length-bearing
					// types.
					f.DataLength = oMetad.getPrecision(j+1);
					f.Scale = oMetad.getScale(j+1);
					// Only columnNoNulls counts as non-nullable, so columnNullableUnknown is read
					// as nullable.
					f.IsNullable = (oMetad.isNullable(j+1)!=ResultSetMetaData.columnNoNulls);
					f.IsSearchable = oMetad.isSearchable(j+1);
					f.IsAutoIncrement = oMetad.isAutoIncrement(j+1);
					f.IsReadOnly = oMetad.isReadOnly(j+1);
					f.Desc = "";
					
					// A value stored under the column ID in keys wins; otherwise the column label
					// stays.
					f.FieldName = keys.getValue(f.FieldID,f.FieldName).toString();
					dTbl.addField(f);
					j++;
				}
				
				schemaColumns.close();
				
				try
				{
					DatabaseMetaData oDbdmBase = conn.getMetaData();
					
					if (oDbdmBase!=null)
					{
						// Primary keys are looked up with the table name in upper case, and the
						// collected column names are joined by ConvertUtil.toString into
						// PrimaryKey.
						ResultSet oRsBase = oDbdmBase.getPrimaryKeys(null,null,strTblName.toUpperCase());
						StringCollection v = new StringCollection();
						Object itmp;
						while (oRsBase.next())
						{
							itmp = oRsBase.getString(ClientBase.ALLATORIxDEMO(""));
							v.add((String)itmp);
						}
						
						
						oRsBase.close();
						
						dTbl.PrimaryKey=(ConvertUtil.toString(v));
					}
					
						if (oDbdmBase!=null)
						{
							XListHash mt = new XListHash();
							
							   // The index listing is turned into JSON before the per-index column
							   // queries reuse stm, because running another query on a JDBC
							   // Statement closes its open ResultSet.
							   String szSql = String.format(NonQueryBatchService.ALLATORIxDEMO(""),toDBName(strTblName.toUpperCase()));
							
								
								ResultSet reb =stm.executeQuery(szSql);
							   JsonValue data = SqlDBUtil.resultSetToJson(reb, 0L, 0L, null);
								
								
								if (data.isArray())
								{
									String szIndexName;
									SqlDBTableIndex si;
									JsonValue row;
									
									JsonArray ary = data.getValToArray();
									for (Integer w=0;w<ary.size();w++)
									{
									    row = ary.get(w);
									    szIndexName = row.getAttrValue(ClientBase.ALLATORIxDEMO(""),"").getValToString();
						
									
									// Only index names starting with a fixed prefix are kept,
									// compared on the lower-cased name. XListHash groups the rows
									// by name so each index object is created once.
									if (szIndexName.toLowerCase().startsWith(NonQueryBatchService.ALLATORIxDEMO("")))
									{
										si = (SqlDBTableIndex)mt.get(szIndexName);
										if (si==null)
										{
											boolean bIsUnique =
												row.getAttrValue(ClientBase.ALLATORIxDEMO(""),"").getValToString().equals(NonQueryBatchService.ALLATORIxDEMO(""));
											si = new SqlDBTableIndex();
											si.IndexName=(szIndexName);
											si.IsUnique=(bIsUnique);
											mt.put(szIndexName,si);
										}
											
										String colSql = String.format(ClientBase.ALLATORIxDEMO(""),szIndexName);
										// Each qualifying index row runs a query for that index's
										// columns and appends each one, with its sort direction,
										// to the index's fields.
										ResultSet colset =stm.executeQuery(colSql);
							
										while (colset.next())
										{
											SqlDBTableIndexField oIdxF = new SqlDBTableIndexField();
											oIdxF.FieldID=(colset.getString(NonQueryBatchService.ALLATORIxDEMO("")));
											oIdxF.SortDirection=(colset.getString(ClientBase.ALLATORIxDEMO("")));
											si.Fields.add(oIdxF);
									
										}
										colset.close();
									
									}
								}	
								}
								Map.Entry<Object,Object> entry;
								Iterator<Map.Entry<Object,Object>> it = mt.entrySet().iterator();
								SqlDBTableIndex idx;
								while (it.hasNext())
								{
									entry = it.next();
									idx = (SqlDBTableIndex)entry.getValue();
									// IndexUID is the name passed through StringUtil.substr with
									// argument 5 when the prefix matches, and otherwise the full
									// name. buildSyncTableSQL later drops old indexes by this UID.
									if(idx.IndexName.toLowerCase().startsWith(NonQueryBatchService.ALLATORIxDEMO("")))
									{
									
										idx.IndexUID = StringUtil.substr(idx.IndexName,5);
									
									}else
									{
										idx.IndexUID = idx.IndexName;
									}
									dTbl.getIndexs().add(idx);
										
								}
								reb.close();
								
							}
	
							oTbl =dTbl;
					
				}catch (java.lang.Exception e)
				{
					oTbl = dTbl;
				}
				try{
				stm.close();
				return oTbl;
				}catch (java.lang.Exception ex){}
				}catch(java.lang.Exception ex){}
				if (stm!=null)
				{
					try{
					stm.close();
				
					}catch(java.lang.Exception es){}
				}
			}
			
			return oTbl;
		}
		
		/**
		 * Builds a SELECT for all rows or for one page. A blank field list is replaced by a fixed
		 * text. A negative start or a row count of zero or less returns the plain select with the
		 * optional WHERE and ORDER BY. Otherwise the page bounds are start+count and start, so
		 * start 20 with count 10 passes 30 and 20 to the paging template.
		 */
		@Override
		protected  java.lang.String  buildSelectPageSQLDialect(String strTblName,long iStartIndex, long iRowCount, String strFields, String strWhere, String strOrderBy, String strPrimaryKey,boolean bLargeOptimize)
		{
			String sql;
			if((strFields == null) || (strFields.trim().length() <=0)) strFields = ClientBase.ALLATORIxDEMO("");
			if((iStartIndex<0)  || (iRowCount<=0)) // get all data
			{
				sql = String.format(NonQueryBatchService.ALLATORIxDEMO(""),strFields, toDBName(strTblName));
		
				if((strWhere != null) && (strWhere.trim().length() > 0)) 
				{
					sql+=(ClientBase.ALLATORIxDEMO("")+strWhere ); 
				}
				if((strOrderBy != null) && (strOrderBy.trim().length() > 0)) 
				{
					sql+=(NonQueryBatchService.ALLATORIxDEMO("")+ strOrderBy);
				}
				return sql;
			}
			
			//get part data
			if (bLargeOptimize)
			{
				sql = StringUtil.format(NonQueryBatchService.ALLATORIxDEMO(""),strPrimaryKey, toDBName(strTblName));
		
				if((strWhere != null) && (strWhere.trim().length() > 0)) 
				{
					sql+=(ClientBase.ALLATORIxDEMO("")+strWhere ); 
				}
				if((strOrderBy != null) && (strOrderBy.trim().length() > 0)) 
				{
					sql+=(NonQueryBatchService.ALLATORIxDEMO("")+ strOrderBy);
				}
				sql = StringUtil.format(ClientBase.ALLATORIxDEMO(""),toDBName(strPrimaryKey),toDBName(sql),iStartIndex+ iRowCount, iStartIndex);
		
				
		
				sql = StringUtil.format(NonQueryBatchService.ALLATORIxDEMO(""),strFields, toDBName(strTblName), sql);
		
						if((strOrderBy != null) && (strOrderBy.trim().length() > 0)) 
						{
							sql+=(ClientBase.ALLATORIxDEMO("")+ strOrderBy);
						}
		
		
			}else
			{
				sql = String.format(NonQueryBatchService.ALLATORIxDEMO(""),strFields, toDBName(strTblName));
				if((strWhere != null) && (strWhere.trim().length() > 0)) 
				{
					sql+=(ClientBase.ALLATORIxDEMO("")+strWhere ); 
				}
				if((strOrderBy != null) && (strOrderBy.trim().length() > 0)) 
				{
					sql+=(NonQueryBatchService.ALLATORIxDEMO("")+ strOrderBy);
				}
				// Without the optimization, the whole filtered select is wrapped by the paging
				// template.
				sql = String.format(ClientBase.ALLATORIxDEMO(""), toDBName(sql), iStartIndex+ iRowCount, iStartIndex);
			}
			return sql;
		}
	
		
	  /**
	   * Names are returned exactly as given, without quoting.
	   */
	  @Override
	  protected String quoteName(String strName){ return strName;}
	  
		public JdbcSqlDB4(String strConnectionString)
	{
		super(strConnectionString);
	}
		public JdbcSqlDB4(DB_DSN dsn)
			{
				super(dsn);
			}
		
			/**
			 * Reports a change when the IDs differ (case-sensitive), when a non-auto-increment
			 * field's GUID differs, or when fieldTypeSql gives different text. Changes only to
			 * FieldName, nullability or default do not count, so buildSyncTableSQL emits nothing
			 * for them.
			 */
			private boolean isFieldChanged(SqlDBTableField oField1, SqlDBTableField oField2)
			{
			boolean bChanged = false;
		
		
			if (!oField1.FieldID.equals(oField2.FieldID))
			{
				bChanged = true;
			}
			
		
			if (!bChanged)
			{
				if ((!oField1.IsAutoIncrement)&&(!oField1.FieldGUID.equals(oField2.FieldGUID)))
				{
					bChanged = true;
				}
			}
		
		
			if (!bChanged)
			{
					String sType1 = fieldTypeSql(oField1);
					String sType2 = fieldTypeSql(oField2);
					if (!sType1.equals(sType2))
					{
						bChanged = true;
					}
			}
		
			return bChanged;
		  }
		/**
		 * Builds the full creation script in this order: a header with ID and name, a statement
		 * naming the table ID, the CREATE statement with the column list and any primary-key
		 * clause, the index statements followed by a trailer, and a display-name statement for
		 * each column.
		 */
		@Override
		protected String buildCreateTableSQL(SqlDBTable dTbl)
		{
			StringBuilder sql = new StringBuilder();

			StringBuilder sbFielddef = new StringBuilder();
			StringBuilder sbPrimary = new StringBuilder();
			StringBuilder sbIndex = new StringBuilder();
			StringBuilder sbComment = new StringBuilder();
			sql.append(String.format(ClientBase.ALLATORIxDEMO(""),dTbl.TableID,dTbl.TableName));
			
			sql.append(String.format(NonQueryBatchService.ALLATORIxDEMO(""),dTbl.TableID));
			int j,n;
			n = dTbl.getFields().size();
			j = 0;
			
			for (;j<n;)
			{
				SqlDBTableField f = dTbl.getFields().get(j);
				if (sbFielddef.length()>0)
				{
					sbFielddef.append(ClientBase.ALLATORIxDEMO(""));
				}
			
				String sFielddef;
				
				if(!f.IsNullable)
				{
					// As in the sync add path, only non-nullable columns receive a default from
					// formatValue.
					sFielddef=StringUtil.format(NonQueryBatchService.ALLATORIxDEMO(""),f.FieldID,fieldTypeSql(f),formatValue(f.DataType,f.IsNullable,f.DefaultValue) );
				}else
				{
					sFielddef =StringUtil.format(ClientBase.ALLATORIxDEMO(""),f.FieldID,fieldTypeSql(f));
				}
				
				sbFielddef.append(sFielddef);
				j++;
				sbComment.append(StringUtil.format(NonQueryBatchService.ALLATORIxDEMO(""),dTbl.TableID,f.FieldID,toDBString(f.FieldName)));
			}
			String sPKFields;
			if (!dTbl.PrimaryKey.isEmpty())
		{
			sPKFields = dTbl.PrimaryKey.replaceAll(ClientBase.ALLATORIxDEMO(""),NonQueryBatchService.ALLATORIxDEMO(""));
			sbPrimary.append(StringUtil.format(ClientBase.ALLATORIxDEMO(""),sPKFields));
		}
			sbIndex.append(buildIndexSql(dTbl));
			
			// The primary-key clause goes after the last column, joined with the same kind of
			// separator as a column.
			if (sbPrimary.length()>0)
			{
				sbFielddef.append(NonQueryBatchService.ALLATORIxDEMO(""));
				sbFielddef.append(sbPrimary.toString());
			}
		
			sql.append(String.format(ClientBase.ALLATORIxDEMO(""),dTbl.TableID,sbFielddef.toString()));
			if ((sbIndex.length()>0))
			{
				sql.append(sbIndex.toString()+NonQueryBatchService.ALLATORIxDEMO(""));
			}
			if ((sbComment.length()>0))
			{
				sql.append(sbComment.toString());
			}
			return sql.toString();
		}

		
		@Override
		protected Connection connect(DB_DSN dsn)
		{
			return openConnection(dsn);
		}
		/**
		 * Returns a new instance for the DSN, or null if the constructor throws.
		 */
		@Override
		protected SqlDB withDSN(DB_DSN dsn)
		{
			SqlDB db=null;
			try
			{
				db = new JdbcSqlDB4(dsn);
			}catch (java.lang.Exception ex)
			{
				
			}
			return db;
		}
		public JdbcSqlDB4(String strDBSign, String strServerName, String strDBName, String strUser, String strPassWord)
		{
			super(strDBSign, strServerName, strDBName, strUser, strPassWord);
		}
		
		@Override
		protected boolean isFieldMapSupported()
		{
			return true;
		}
		
		/**
		 * The driver name is passed empty, and the path is formatted from DataSource and
		 * InitialCatalog. Any failure behaviour is that of SqlDBUtil.getConnection.
		 */
		static Connection openConnection(DB_DSN dsn)
		{
			String szDriver = "";
			String szPath = String.format(ClientBase.ALLATORIxDEMO(""),dsn.DataSource,dsn.InitialCatalog);
		
			return SqlDBUtil.getConnection(szDriver,szPath,dsn.User,dsn.PassWord);
		}
		
		@Override
		protected boolean isLargeTextSupported()
		{
			return false;
		}
		/**
		 * Concatenates one statement per index that has at least one field, choosing the unique or
		 * non-unique template with IndexUID, TableID and the field list. Each field ID is followed
		 * by a fixed suffix, and its SortDirection is not read. Indexes without fields are
		 * skipped, so a table with no usable indexes yields an empty string.
		 */
		private String buildIndexSql(SqlDBTable dTbl)
		{
			StringBuilder sb = new StringBuilder();
				SqlDBTableIndex oIndex;
				SqlDBTableIndexField f;
				Vector<SqlDBTableIndexField> fs ;
				String sFlds;
				String sIdx;
				int j,k,n;
			  for (j=0;j<dTbl.getIndexs().size();)
			  {
					oIndex = dTbl.getIndexs().get(j);
					fs = oIndex.Fields;
					if (fs.size()>0)
					{
						sFlds = "";
						n=fs.size();
						k = 0;
						for (;k<n;)
						{
							f = fs.get(k);
							if (sFlds.length()>0)
							{
								sFlds += ClientBase.ALLATORIxDEMO("");
							}
							sFlds+=(f.FieldID+NonQueryBatchService.ALLATORIxDEMO("")+"");
							k++;
						}
						if(oIndex.IsUnique)
						{
							sIdx = StringUtil.format(ClientBase.ALLATORIxDEMO(""),oIndex.IndexUID,dTbl.TableID,sFlds);
						}else{
						sIdx = StringUtil.format(NonQueryBatchService.ALLATORIxDEMO(""),oIndex.IndexUID,dTbl.TableID,sFlds);
						}
						sb.append(sIdx);
					}
			  j++;
			  }
			
			
			return sb.toString();
		
		}
}
