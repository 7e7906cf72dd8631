/*
 * Adapts the generic SqlDB layer to one JDBC dialect by overriding its hooks: reading a table's
 * schema from a live connection, writing create and sync scripts, building paged selects, listing
 * tables and opening connections. fetchTable builds a SqlDBTable from three sources in turn: a
 * remark query that can override field display names, a second query whose result metadata
 * supplies the columns, and driver metadata plus an index query for primary keys and indexes.
 * buildSyncTableSQL and buildCreateTableSQL both read SqlDBTable objects and share columnTypeSql
 * for column types and indexScript for index statements, so a change to either helper changes both
 * scripts.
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
import xos.lang.StringCollection;
import xos.lang.XArrayList;
import xos.lang.XHashtable;
import xos.lang.XListHash;

class JdbcSqlDB2 extends SqlDB 
{

  private static final String EMPTY = "";

  /**
   * Returns null when conn is null or when anything in the column phase throws. Errors while
   * reading keys and indexes are swallowed, so the table is still returned, but its PrimaryKey or
   * index list may be incomplete.
   */
  @Override
	protected SqlDBTable fetchTable(String strTableName,Connection conn) 
  {
		SqlDBTable dTbl = null;
    
    if(null != conn)
    {
      Statement stmt = null;
      ResultSet listrs = null;

      try  
      {
        dTbl = new SqlDBTable();
        // Maps a field ID to its trimmed remark text. Blank or null remarks are never stored, so
        // for those fields the column label stays in effect.
        XHashtable htblRemark = new XHashtable();
    		// The table name goes through toDBName before it is put into the query text.
    		String sql = String.format(XArrayList.decode(""),toDBName(strTableName));
        
        stmt = conn.createStatement();
        listrs = stmt.executeQuery(sql);

        while(listrs.next())
        {
          String strKey = listrs.getString(XArrayList.decode(""));
          String strVal = listrs.getString(XArrayList.decode(""));
          if((null != strVal)&&(strVal.length()>0))
            htblRemark.put(strKey,strVal.trim());
        }
        // The first result and statement are closed here because both variables are reused for the
        // second query.
        listrs.close();
        stmt.close();

        sql = String.format(XArrayList.decode(""),toDBName(strTableName));
        
        stmt = conn.createStatement();
        // Only this result's metadata is read. Its rows are never fetched.
        listrs = stmt.executeQuery(sql);
        
        dTbl.TableID = strTableName;
        dTbl.TableName = strTableName; 
        ResultSetMetaData rsMeta = listrs.getMetaData();
        Integer iCount = rsMeta.getColumnCount();
        // JDBC column positions start at 1, hence iIndex+1: the first loop pass reads column 1.
        for(Integer iIndex=0;iIndex<iCount;iIndex++)
        {
          SqlDBTableField dFld = new SqlDBTableField();
          dFld.FieldGUID = "";
          dFld.FieldID = rsMeta.getColumnName(iIndex+1);
          dFld.FieldName = rsMeta.getColumnLabel(iIndex+1);
          dFld.DataType = rsMeta.getColumnType(iIndex+1);
          dFld.DataLength = rsMeta.getPrecision(iIndex+1);
          dFld.Scale = rsMeta.getScale(iIndex+1);
          // Only columnNoNulls gives false, so a driver answer of columnNullableUnknown is treated
          // as nullable.
          dFld.IsNullable = rsMeta.isNullable(iIndex+1) != ResultSetMetaData.columnNoNulls;
          dFld.IsSearchable = rsMeta.isSearchable(iIndex+1);
          dFld.IsAutoIncrement = rsMeta.isAutoIncrement(iIndex+1);
          dFld.IsReadOnly = rsMeta.isReadOnly(iIndex+1);
          dFld.Desc = "";
          // A stored remark replaces the column label as the display name. Without one, getValue
          // falls back to the label read above.
          dFld.FieldName = htblRemark.getValue(dFld.FieldID,dFld.FieldName).toString();
          dTbl.addField(dFld);
        }
        listrs.close();
      }
      catch (Exception ex) 
      {
        // Any failure drops the partly built table, so callers get null rather than a table with
        // missing columns.
        dTbl = null;
      }

      // Keys and indexes are read only when the column phase produced a table.
      if(null != dTbl)
      {
        try
        {
          DatabaseMetaData md = conn.getMetaData();
          if(null != md)
          {
            // Each primary-key row adds one column name. ConvertUtil.toString then joins the
            // collection into the single PrimaryKey string.
            listrs = md.getPrimaryKeys(null,null,strTableName);
            StringCollection coll = new StringCollection();
            while(listrs.next())
            {
              String strField = listrs.getString(XArrayList.decode(""));
              coll.add(strField);
            }
            listrs.close();
            dTbl.PrimaryKey = ConvertUtil.toString(coll); 
          }

          if(null != md)
          {
            // Keyed by index name, so several rows for the same index are merged into one
            // SqlDBTableIndex.
            XListHash list = new XListHash();

            String sql = String.format(XArrayList.decode(""),toDBName(strTableName));
      
            // Reuses the statement left open after the column query. It is closed further below.
            listrs = stmt.executeQuery(sql);
          
            JsonValue value = SqlHelper.resultSetToJson(listrs,0L,0L,null);
            
            if(value.isArray())
            {
              JsonArray array = value.getValToArray();
              Integer iCount=0;
              for(iCount=0;iCount<array.size();iCount++)
              {
                JsonValue item = array.get(iCount);
                
                String strName = item.getAttrValue(XArrayList.decode(""),"").getValToString();
                String strUnique = item.getAttrValue(XArrayList.decode(""),"").getValToString();
                String strFields = item.getAttrValue(XArrayList.decode(""),"").getValToString();
                
                // Only index names that start with the given prefix, compared in lower case, are
                // kept. Rows for other names are ignored.
                if(strName.toLowerCase().startsWith(XArrayList.decode("")))
                {
                  // The first row seen for a name creates the index and fixes IsUnique. Later rows
                  // with that name only add fields.
                  SqlDBTableIndex dIndex = (SqlDBTableIndex)list.get(strName); 
                  if(null == dIndex)
                  {
                    // Uniqueness is a substring test on the unique column's text, so any value
                    // that contains the marker counts as unique.
                    boolean bUnique = strUnique.indexOf(XArrayList.decode(""))>=0;
                    dIndex = new SqlDBTableIndex();
                    dIndex.IndexName = strName;
                    dIndex.IsUnique = bUnique;
                    list.put(strName,dIndex);
                  }
                  
                  // The index's field list is split into separate column entries, and each entry
                  // is trimmed before use.
                  StringCollection coll = ConvertUtil.toStringColl(strFields,XArrayList.decode(""));
                  Integer j = 0;
                  for(j=0;j<coll.size();j++)
                  {
                    
                    String fld = coll.get(j).trim();
                    String sort = "";
                    // Keep only the column name in front of '('
                    Integer k = fld.indexOf('(');
                    // Drops everything from the first '(' on. For "ab(1)", k is 2 and fld becomes
                    // "ab". A '(' at position 0 gives k=0 and leaves fld unchanged.
                    if(k>0)
                    {
                      sort = "";
                      fld = StringUtil.substr(fld,0,k);
                    }
                    SqlDBTableIndexField dField = new SqlDBTableIndexField();
                    dField.FieldID = fld;
                    dField.SortDirection = sort;
                    
                    dIndex.Fields.add(dField);
                  }
                }
              }
            }
            
            // A second pass over the merged indexes sets IndexUID. Names that start with the
            // prefix lose their first five characters, so a nine-character name gives a
            // four-character UID. Any other name is used as it is.
            Iterator<Map.Entry<Object,Object>> iter = list.entrySet().iterator();
            while(iter.hasNext())
            {
              Map.Entry<Object,Object> item = iter.next();
              SqlDBTableIndex dIndex = (SqlDBTableIndex)item.getValue();
              if(dIndex.IndexName.toLowerCase().startsWith(XArrayList.decode("")))
                dIndex.IndexUID = StringUtil.substr(dIndex.IndexName,5);
              else
                dIndex.IndexUID = dIndex.IndexName;
            
              // Indexes reach the table in the iteration order of the XListHash.
              dTbl.getIndexs().add(dIndex);
            }
          listrs.close();
          }
        }
        catch (Exception ex) {}
      }

      // Closes whichever statement the variable last held, whether or not the steps above
      // succeeded.
      if(null != stmt)
      {
        try
        {
          stmt.close();
        }
        catch (Exception ex1) {}
      }
    }
    return dTbl;
	}
  
  /**
   * Returns an empty string when either table is null or when no difference is found. Otherwise it
   * returns a header for the new table followed by every collected statement, in a fixed order.
   */
  @Override
  protected String buildSyncTableSQL(SqlDBTable dTblNew,SqlDBTable dTblOld) 
  {
		StringBuilder sb = new StringBuilder();
    if((null != dTblNew)&&(null != dTblOld))
    {
      // oldFields starts with every old ID. Each matched or same-named ID is removed, so what
      // remains are columns to drop. newFields collects new columns with no old match.
      StringCollection oldFields = new StringCollection();
      StringCollection newFields = new StringCollection();
      XHashtable htblChanges = new XHashtable();
      StringBuilder sbColumnSql = new StringBuilder();
      boolean bColumnsChanged = false, bPrimaryKeyModify=false, bIndexModify=false;

      Vector<SqlDBTableField> oldItems = dTblOld.getFields();
      Vector<SqlDBTableField> newItems = dTblNew.getFields();
            
      Integer iInnerCount = oldItems.size();
      for(Integer iInnerIndex=0;iInnerIndex<iInnerCount;iInnerIndex++)
        oldFields.add(oldItems.get(iInnerIndex).FieldID);
      
      iInnerCount = newItems.size();
      for(Integer iInnerIndex=0;iInnerIndex<iInnerCount;iInnerIndex++)
      {
        SqlDBTableField dNew = newItems.get(iInnerIndex);
        // Old and new fields are paired through findFieldInfo using the new field's GUID and ID.
        // Unpaired new fields are treated as added.
        SqlDBTableField dOld = dTblOld.findFieldInfo(dNew.FieldGUID,dNew.FieldID);
        if(null != dOld)
        {
          boolean bModify = fieldChanged(dNew,dOld);
          if(bModify)
            htblChanges.put(dNew.FieldID,dOld.FieldID);
                
          oldFields.removeNoCase(dOld.FieldID);
        }
        else
        {
          newFields.add(dNew.FieldID);
          // Also removes any old entry with the same ID, ignoring case, so that column is not
          // scheduled to be dropped as well.
          oldFields.removeNoCase(dNew.FieldID);
        }
      }
            
      // Each leftover old column gets a drop statement. Fields with a GUID that are not
      // auto-increment first get an extra statement built from the table and field GUIDs.
      if(oldFields.size()>0)
      {
        bColumnsChanged = true;
        sbColumnSql.append(XArrayList.decode(""));
                
        iInnerCount = oldFields.size();
        for(Integer iInnerIndex=0;iInnerIndex<iInnerCount;iInnerIndex++)
        {
          String strFldName = oldFields.get(iInnerIndex);
          SqlDBTableField dFld = dTblOld.getField(strFldName);
          if(null != dFld)
          {
            String sFldRemove = "";
            // Auto-increment fields and fields with an empty GUID leave sFldRemove empty, so only
            // the drop statement is written for them.
            if(dFld.IsAutoIncrement)
            {
              sFldRemove = "";
            }
            else if(dFld.FieldGUID.length()<=0)
            {
              sFldRemove = "";
            }
            else
            {
              sFldRemove = StringUtil.format(XArrayList.decode(""),dTblOld.TableGUID,dFld.FieldGUID);
            }
            if(sFldRemove.length()>0)
            {
              sFldRemove = StringUtil.format(XArrayList.decode(""),
                          dTblNew.TableID,sFldRemove);
              sbColumnSql.append(sFldRemove);
            }
                    
            String strSql = StringUtil.format(XArrayList.decode(""),dTblNew.TableID,dFld.FieldID);
            sbColumnSql.append(strSql);
          }
        }
      }
            
      if(newFields.size()>0)
      {
        bColumnsChanged = true;
        sbColumnSql.append(XArrayList.decode(""));
                
        iInnerCount = newFields.size();
        for(Integer iInnerIndex=0;iInnerIndex<iInnerCount;iInnerIndex++)
        {
          String strFldName = newFields.get(iInnerIndex);
                    
          SqlDBTableField dFld = dTblNew.getField(strFldName);
          if(null != dFld)
          {
            // An auto-increment column is added with its type only. A non-null column also gets
            // the default from formatValue, with isNullable passed as false. A nullable column
            // gets neither.
            if(dFld.IsAutoIncrement)
            {
              String strSql = StringUtil.format(XArrayList.decode(""),
                          dTblNew.TableID,dFld.FieldID,columnTypeSql(dFld));
              sbColumnSql.append(strSql);
            }
            else
            {
              String strDefDescribe = StringUtil.format(XArrayList.decode(""),
                        dTblNew.TableGUID,dFld.FieldGUID);
              if(!dFld.IsNullable)
              {
                String strSql = StringUtil.format(XArrayList.decode(""),
                            dTblNew.TableID,dFld.FieldID,columnTypeSql(dFld),
                            strDefDescribe,formatValue(dFld.DataType,false,dFld.DefaultValue));
                sbColumnSql.append(strSql);
              }
              else
              {
                String strSql = StringUtil.format(XArrayList.decode(""),
                            dTblNew.TableID,dFld.FieldID,columnTypeSql(dFld));
                sbColumnSql.append(strSql);
              }
            }
                    
            // Every added column gets a remark statement. Its FieldName is escaped by
            // SqlDB.toDBString before formatting.
            String sFldRemark = StringUtil.format(XArrayList.decode(""),
                        SqlDB.toDBString(dFld.FieldName),dTblNew.TableID,dFld.FieldID);
            sbColumnSql.append(sFldRemark);
          }
        }
      }
            
      if(htblChanges.size()>0)
      {
        bColumnsChanged = true; 
        sbColumnSql.append(XArrayList.decode(""));
                
        // Keys are new IDs and values are old IDs. Both tables are searched again by those IDs,
        // and a pair with a missing side is skipped.
        StringCollection coll = htblChanges.keysToStrColl();
        iInnerCount = coll.size();
        for(Integer iInnerIndex=0;iInnerIndex<iInnerCount;iInnerIndex++)
        {
          String strKey = coll.get(iInnerIndex);
          String strVal = (String)htblChanges.get(strKey);
                    
          SqlDBTableField dNew = dTblNew.getField(strKey);
          SqlDBTableField dOld = dTblOld.getField(strVal);
                    
          if((null != dNew)&&(null != dOld))
          {   
            String sTypeNew1 = columnTypeSql(dNew);
            String sTypeOld1 = columnTypeSql(dOld);
                    
            // A rename statement is written only when the IDs differ, for example when a field was
            // matched by GUID under a new ID.
            if(!strKey.equals(strVal))
            {
              String strSql = StringUtil.format(XArrayList.decode(""),dTblNew.TableID,strVal,strKey);
              sbColumnSql.append(strSql);
            }
                    
            if(!dNew.FieldName.equals(dOld.FieldName))
            {
              String strSql = StringUtil.format(XArrayList.decode(""),
                            dTblNew.TableID,dNew.FieldID,SqlDB.toDBString(dNew.FieldName));
              sbColumnSql.append(strSql);
            }
                    
            // A type change is written only when both types have the same base name from
            // SqlHelper.baseTypeName, such as two lengths of one type. When the base types differ,
            // no alter statement is produced.
            if(!sTypeNew1.equals(sTypeOld1))
            {
              String sTypeNew = SqlHelper.baseTypeName(sTypeNew1);
              String sTypeOld = SqlHelper.baseTypeName(sTypeOld1);
                    
              if(sTypeNew.equals(sTypeOld))
              {
                String strSql = StringUtil.format(XArrayList.decode(""),dTblNew.TableID);
                        
                if(!dNew.IsNullable)
                {
                  strSql += StringUtil.format(XArrayList.decode(""),
                  dNew.FieldID,sTypeNew1,formatValue(dNew.DataType,dNew.IsNullable,dNew.DefaultValue));
                }
                else
                {
                  strSql += StringUtil.format(XArrayList.decode(""),
                              dNew.FieldID,sTypeNew1);
                }
                strSql += XArrayList.decode("");
                        
                sbColumnSql.append(strSql);
              }
            }
          }
        }
      }   
            
      // sbTmp collects, in order: table rename, primary-key drop, index drops, column changes,
      // primary-key add and index rebuild. So the column statements run while the old key and
      // indexes are gone, and those are recreated afterwards.
      StringBuilder sbTmp = new StringBuilder();
      if(!dTblNew.TableID.equals(dTblOld.TableID))
      {
        sbTmp.append(XArrayList.decode(""));
                
        String strSql = StringUtil.format(XArrayList.decode(""),dTblOld.TableID,dTblNew.TableID);
        sbTmp.append(strSql);
      }
            
      // Any column change forces the primary key to be dropped and re-added, even when the
      // PrimaryKey strings are equal.
      if(bColumnsChanged || !dTblNew.PrimaryKey.equals(dTblOld.PrimaryKey))
      {
        bPrimaryKeyModify = true;
        String primaryName = StringUtil.format(XArrayList.decode(""),dTblOld.TableGUID);
        // The key constraint name comes from the old TableGUID. If it formats to an empty string,
        // no drop statement is written, but the key is still re-added below.
        if(primaryName.length() > 0)
        {
          sbTmp.append(XArrayList.decode(""));
          String strSql = StringUtil.format(XArrayList.decode(""),dTblNew.TableID,primaryName);
          sbTmp.append(strSql);
        }
      }
            
      // Indexes are dropped and rebuilt when columns changed or when compareIndexsAnyModify
      // reports a difference. Only old indexes that have fields get a drop statement.
      if(bColumnsChanged || dTblNew.compareIndexsAnyModify(dTblOld.getIndexs()))
      {
        bIndexModify = true;
        Vector<SqlDBTableIndex> indexs = dTblOld.getIndexs();
        Integer indexCount = indexs.size();
        if(indexCount > 0)
        {
          sbTmp.append(XArrayList.decode(""));
           
          for(Integer i = 0;i < indexCount;i++)
          {
            SqlDBTableIndex index = indexs.get(i);
            if(index.Fields.size() > 0)
            {
              String strIndexUID = StringUtil.format(XArrayList.decode(""),index.IndexUID);
              String strSql = StringUtil.format(XArrayList.decode(""),dTblNew.TableID,strIndexUID);
              sbTmp.append(strSql);
            }
          }
        }
      }
            
      if(bColumnsChanged)
        sbTmp.append(sbColumnSql.toString());
      // The key is added back only when the new PrimaryKey is non-empty. replaceAll rewrites its
      // column list before it goes into the constraint text.
      if(bPrimaryKeyModify && !dTblNew.PrimaryKey.isEmpty())
      {
        String pkDescribe = dTblNew.PrimaryKey.replaceAll(XArrayList.decode(""),XArrayList.decode(""));
        pkDescribe = StringUtil.format(XArrayList.decode(""),
                    dTblNew.TableID,dTblNew.TableGUID,pkDescribe);
        sbTmp.append(XArrayList.decode(""));
        sbTmp.append(pkDescribe);
      }
      if(bIndexModify)
      {
        String strIndexs = indexScript(dTblNew);
        sbTmp.append(XArrayList.decode(""));
        if(strIndexs.length() > 0)
          sbTmp.append(strIndexs);
      }
      
      // The header naming the table and its display name is written only when at least one
      // statement was collected.
      if(sbTmp.length() > 0)
      {
        sb.append(StringUtil.format(XArrayList.decode(""),dTblNew.TableID,dTblNew.TableName));
        sb.append(sbTmp.toString());
      }
    }
		return sb.toString();
	}
  
  /**
   * Maps a JDBC type code to column-type text. Numeric and decimal types append Scale, while char,
   * varchar and binary types append DataLength. Codes not listed return an empty string, so two
   * unlisted types compare as equal in fieldChanged.
   */
  private String columnTypeSql(SqlDBTableField oField)
  {
    String sType="";
    switch(oField.DataType) 
    {
      case Types.BIT:
        sType = XArrayList.decode("");
        break;
      case Types.TINYINT:
        sType = XArrayList.decode("");
        break;
      case Types.SMALLINT:
        sType = XArrayList.decode("");
        break;
      case Types.INTEGER:
        sType = XArrayList.decode("");
        break;
      case Types.BIGINT:
        sType = XArrayList.decode("");
        break;
      case Types.FLOAT:
        sType = XArrayList.decode("");
        break;
      case Types.REAL:
        sType = XArrayList.decode("");
        break;
      case Types.DOUBLE:
        sType = XArrayList.decode("");
        break;
      case Types.NUMERIC:
        sType = XArrayList.decode("");
        sType+=ConvertUtil.toString(oField.Scale);
        sType+=XArrayList.decode("");
        break;
      case Types.DECIMAL:
        sType = XArrayList.decode("");
        sType+=ConvertUtil.toString(oField.Scale);
        sType+=XArrayList.decode("");
        break;
      case Types.CHAR:
        sType = XArrayList.decode("");
        sType+=oField.DataLength;
        sType+=XArrayList.decode("");
        break;
      case Types.NCHAR:
        sType = XArrayList.decode("");
        sType+=oField.DataLength;
        sType+=XArrayList.decode("");
        break;
      case Types.VARCHAR:
        sType = XArrayList.decode("");
        sType+=ConvertUtil.toString(oField.DataLength);
        sType+=XArrayList.decode("");
        break;
      case Types.NVARCHAR:
        sType = XArrayList.decode("");
        sType+=ConvertUtil.toString(oField.DataLength);
        sType+=XArrayList.decode("");
        break;
      case Types.LONGVARCHAR:
        sType = XArrayList.decode("");
        break;
      case Types.LONGNVARCHAR:
        sType = XArrayList.decode("");
        break;
      case Types.DATE:
        sType = XArrayList.decode("");
        break;
      case Types.TIME:
        sType = XArrayList.decode("");
        break;
      case Types.TIMESTAMP:
        sType = XArrayList.decode("");
        break;
      case Types.BINARY:
        sType = XArrayList.decode("");
        sType+=ConvertUtil.toString(oField.DataLength);
        sType+=XArrayList.decode("");
        break;
      case Types.VARBINARY:
        sType = XArrayList.decode("");
        sType+=ConvertUtil.toString(oField.DataLength);
        sType+=XArrayList.decode("");
        break;
      case Types.LONGVARBINARY:
        sType = XArrayList.decode("");
        break;
      case Types.ROWID:
        sType = XArrayList.decode("");
        break;
      case Types.ARRAY:
        sType = XArrayList.decode("");
        break;
      case Types.BLOB:
        sType = XArrayList.decode("");
        break;
      case Types.CLOB:
        sType = XArrayList.decode("");
        break;
      case Types.NCLOB:
        sType = XArrayList.decode("");
        break;
      case Types.BOOLEAN:
        sType = XArrayList.decode("");
        break;
    }
    return sType;
  }
  
  /**
   * Paging is applied only when iStartIndex is at least 0 and iRowCount is above 0. Any other
   * values give a plain select with the optional where and order-by appended. A blank field list
   * is replaced by a default first.
   */
  @Override
  protected String buildSelectPageSQLDialect(String strTblName,long iStartIndex,long iRowCount,String strFields,String strWhere,String strOrderBy,String strPrimaryKey,boolean bLargeOptimize) 
  {
		if((null == strFields)||(strFields.trim().length()<=0))
      strFields = XArrayList.decode("");
    
    String strSql = "";
    
    if((iStartIndex>=0)&&(iRowCount>0))
    {
      String strPageSql = "";
      
      // With a key, an inner query over strPrimaryKey skips iStartIndex rows, using the same where
      // and order-by, and is wrapped after the key name. For start 20 and count 10, the inner
      // query receives 20 and the outer query receives 10.
      if((null != strPrimaryKey)&&(strPrimaryKey.length()>0))
      {
        strPageSql = String.format(XArrayList.decode(""),
                          Long.valueOf(iStartIndex),
                          strPrimaryKey,
                          toDBName(strTblName));

        if((null != strWhere)&&(strWhere.trim().length()>0))
          strPageSql += XArrayList.decode("")+strWhere;

        if((null != strOrderBy)&&(strOrderBy.trim().length()>0))
          strPageSql += XArrayList.decode("")+strOrderBy;

        strPageSql = strPrimaryKey + XArrayList.decode("")+strPageSql+
                        XArrayList.decode("");
      }
      
      // The outer query is limited to iRowCount rows. Without a key, strPageSql stays empty here.
      strSql = String.format(XArrayList.decode(""),
                    Long.valueOf(iRowCount),
                    strFields,
                    strTblName);
      
      // The caller's where clause is combined with the key subquery when there is one. Otherwise
      // it becomes the whole filter.
      if((null != strWhere)&&(strWhere.length()>0))
      {
        if((null != strPageSql)&&(strPageSql.length()>0))
        strPageSql = strPageSql + XArrayList.decode("")+
                          strWhere + XArrayList.decode("");
        else
          strPageSql = strWhere;
      }
      
      if((null != strPageSql)&&(strPageSql.trim().length()>0))
        strSql += String.format(XArrayList.decode(""),strPageSql);
      
      if((null != strOrderBy)&&(strOrderBy.trim().length()>0))
        strSql += XArrayList.decode("")+strOrderBy;
    }
    else
    {
      strSql = String.format(XArrayList.decode(""),
              strFields,
              toDBName(strTblName));

      if((null != strWhere)&&(strWhere.trim().length()>0))
          strSql += XArrayList.decode("")+strWhere;

      if((null != strOrderBy)&&(strOrderBy.trim().length()>0))
          strSql += XArrayList.decode("")+strOrderBy;
    }
    
		return strSql;
	}
      
  /**
   * The script starts with a header and two table-level statements. It then writes the column
   * definitions, a defaults block for non-null columns, the primary key, the indexes and finally
   * one remark per column.
   */
  @Override
  protected String buildCreateTableSQL(SqlDBTable dTbl) 
  {
    StringBuilder sb = new StringBuilder();
    StringBuilder sbFieldDefs = new StringBuilder();
    StringBuilder sbDefault = new StringBuilder();
    StringBuilder sbPrimaryKey = new StringBuilder();
    StringBuilder sbIndex = new StringBuilder();
    StringBuilder sbRemark = new StringBuilder();
            
    sb.append(String.format(XArrayList.decode(""),
            dTbl.TableID,dTbl.TableName));
    sb.append(String.format(XArrayList.decode(""),dTbl.TableID));
    sb.append(String.format(XArrayList.decode(""),dTbl.TableID));
            
    Integer iCount = dTbl.getFields().size();
    for(Integer i=0;i<iCount;i++)
    {
      SqlDBTableField dField = dTbl.getFields().get(i);
      // The separator goes before every definition except the first.
      if(sbFieldDefs.length()>0)
        sbFieldDefs.append(XArrayList.decode(""));
      if(dField.IsAutoIncrement)
        sbFieldDefs.append(String.format(XArrayList.decode(""),dField.FieldID,columnTypeSql(dField)));
      else
      {
        if(!dField.IsNullable)
          sbFieldDefs.append(String.format(XArrayList.decode(""),dField.FieldID,columnTypeSql(dField)));
        else
          sbFieldDefs.append(String.format(XArrayList.decode(""),dField.FieldID,columnTypeSql(dField)));
      }
            
      sbRemark.append(String.format(XArrayList.decode(""),
                SqlDB.toDBString(dField.FieldName),dTbl.TableID,dField.FieldID));
            
      // Defaults are collected only for non-null columns that are not auto-increment. Each default
      // is named from the table and field GUIDs and valued by formatValue with isNullable false.
      if(!dField.IsAutoIncrement && !dField.IsNullable)
      {
        if(sbDefault.length()>0)
          sbDefault.append(XArrayList.decode(""));
        String strDefault = String.format(XArrayList.decode(""),
                    dTbl.TableGUID,dField.FieldGUID,
                    formatValue(dField.DataType,false,dField.DefaultValue),dField.FieldID);
        sbDefault.append(strDefault);
      }
    }
            
    // The key clause is written only for a non-empty PrimaryKey, using the same replaceAll rewrite
    // and TableGUID-based name as the sync script.
    if(!dTbl.PrimaryKey.isEmpty())
    {
      String pkDescribe = dTbl.PrimaryKey.replaceAll(XArrayList.decode(""),XArrayList.decode(""));
      pkDescribe = String.format(XArrayList.decode(""),dTbl.TableID,dTbl.TableGUID,pkDescribe);
      sbPrimaryKey.append(pkDescribe);
    }
            
    String strIndexs = indexScript(dTbl);
    sbIndex.append(strIndexs);
            
    sb.append(String.format(XArrayList.decode(""),dTbl.TableID,sbFieldDefs.toString()));
    if(sbDefault.length()>0)
      sb.append(String.format(XArrayList.decode(""),dTbl.TableID,sbDefault.toString()));
    if(sbPrimaryKey.length()>0)
      sb.append(sbPrimaryKey.toString()+XArrayList.decode(""));
    if(sbIndex.length()>0)
      sb.append(sbIndex.toString()+"");
    if(sbRemark.length()>0)
      sb.append(sbRemark.toString()+"");
            
            
    return sb.toString();
  }
  
  // Names are used unchanged
  @Override
  protected String quoteName(String strName) 
  {
		return strName;
	}
    
  /**
   * Each constructor passes its arguments straight to SqlDB.
   */
  public JdbcSqlDB2(String strConnectionString) 
  {
    super(strConnectionString);
  }
  
  public JdbcSqlDB2(
		String strDBSign,
		String strServerName,
		String strDBName,
		String strUser,
		String strPassWord) 
  {
    super(strDBSign,strServerName,strDBName,strUser,strPassWord);
  }
  
  /**
   * Checks, in order, whether the IDs differ, then whether the GUIDs differ on a
   * non-auto-increment field, then whether the type text differs. The first check that finds a
   * difference decides the result. Display names are not compared here.
   */
  private boolean fieldChanged(SqlDBTableField oField1,SqlDBTableField oField2)
  {
    boolean bChange = false;
    
    if(!oField1.FieldID.equals(oField2.FieldID))
    {
      bChange = true;
    }
    else if(!oField1.IsAutoIncrement && !(oField1.FieldGUID.equals(oField2.FieldGUID)))
    {
      bChange = true;
    }
    else
    {
      String sType1 = columnTypeSql(oField1);
      String sType2 = columnTypeSql(oField2);
      if(!sType1.equals(sType2))
      {
        bChange = true;
      }
    }
    
    return bChange;
  }
  
  @Override
  protected StringCollection queryTableNames(Connection conn) 
  {
    // Returns an empty collection when conn is null. If reading the metadata throws, it returns
    // whatever names were gathered before the error.
    StringCollection result = new StringCollection();
    try
    {
      if(null != conn)
      {
        DatabaseMetaData md = conn.getMetaData();

        // Table names are filtered by schema, name pattern and table type through
        // DatabaseMetaData.getTables. The catalog is passed as null.
        ResultSet rs = md.getTables(null,XArrayList.decode(""),XArrayList.decode(""),
                new String[]{XArrayList.decode("")});

        while(rs.next())
        {
          String strTableName = rs.getString(XArrayList.decode(""));
          result.add(strTableName);
        }
        rs.close();
      }
    }
    catch(java.lang.Exception ex)
    {}
		return result;
	}

  @Override
  protected boolean isLargeTextSupported() 
  {
    return true;
  }

  @Override
  protected Connection connect(DB_DSN dsn) 
  {
    return JdbcSqlDB2.openConnection(dsn);
  }
  
  /**
   * Returns null if creating the instance for the given DSN throws.
   */
  @Override
  protected SqlDB withDSN(DB_DSN dsn) 
  {
    SqlDB db = null;
    try  
    {
      db = new JdbcSqlDB2(dsn);
    }
    catch (Exception ex) 
    {}
    return db;
	}
    
  /**
   * Delegates to SqlHelper.formatValue, so default values in both scripts follow that helper's
   * rules for each JDBC type.
   */
  @Override
  protected String formatValue(int iDataType, boolean isNullable, String strVal) 
  {
		return SqlHelper.formatValue(iDataType,isNullable,strVal);
	}

  @Override
  protected boolean isFieldMapSupported() 
  {
    return true;
  }

  public JdbcSqlDB2(DB_DSN dsn) {
    super(dsn);
  }
  /**
   * Builds the JDBC URL from the DSN's DataSource and InitialCatalog, then passes it with the user
   * and password to SqlHelper.connect.
   */
  static Connection openConnection(DB_DSN dsn) 
  {
		String jdbc = String.format(XArrayList.decode(""),
				dsn.DataSource,
				dsn.InitialCatalog
				);
    return SqlHelper.connect("",jdbc,dsn.User,dsn.PassWord);
	}
  
  /**
   * Writes one statement per index that has at least one field, choosing the unique or non-unique
   * template from IsUnique. Indexes with no fields produce nothing.
   */
  private String indexScript(SqlDBTable dTbl)
  {
    StringBuilder sb = new StringBuilder();
    Vector<SqlDBTableIndex> indexs = dTbl.getIndexs();
    for(Integer i = 0;i < indexs.size();i++)
    {
      SqlDBTableIndex index = indexs.get(i);
      Vector<SqlDBTableIndexField> fields = index.Fields;
      if(fields.size() > 0)
      {
        String strFields = "";
        // Each entry is FieldID, a separator and SortDirection. For fields a and b, the list is
        // a's entry, the joining separator, then b's entry.
        for(Integer j = 0;j < fields.size();j++)
        {
          SqlDBTableIndexField field = fields.get(j);
          String strTmp = strFields;
          if(strTmp.length() > 0)
            strTmp += XArrayList.decode("");
          strTmp += field.FieldID + XArrayList.decode("") + field.SortDirection;
          strFields = strTmp;
        }
        String strTmp = "";
        if(index.IsUnique)
        {
          strTmp = StringUtil.format(XArrayList.decode(""),
          index.IndexUID,dTbl.TableID,strFields);
        }
        else
        {
          strTmp = StringUtil.format(XArrayList.decode(""),
          index.IndexUID,dTbl.TableID,strFields);
        }
        sb.append(strTmp);
      }
    }
    return sb.toString();
  }
}
