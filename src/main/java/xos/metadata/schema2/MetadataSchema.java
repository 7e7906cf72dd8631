/*
 * Holds an application's metadata model: a tree of packages, a list of entity definitions, and
 * strings for the core version, data version and application id. The model is read from and
 * written to XML or JSON through the JsonSerializableBase hooks. Database tables from an
 * SqlDBSchema can be imported as entities: createEntInfo builds each entity's attributes, indexes,
 * a default info form and list views, and mapDataType turns JDBC type codes into attribute data
 * types. Package lookups by UID and the list of entity relations are built lazily, once each, and
 * stay in place until refreshCache drops them; clear resets all state and is run by the
 * constructor.
 */
package xos.metadata.schema2;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.dom4j.Document;
import org.dom4j.Element;

import xos.ConvertUtil;
import xos.HtmlUtil;
import xos.Util;
import xos.io.JsonSerializableBase;
import xos.json.JsonField;
import xos.json.JsonValue;
import xos.lang.ByteBuilder;
import xos.lang.StringCollection;
import xos.lang.XHashtable;
import xos.metadata.schema2.entity.form.info.InfoForm;
import xos.metadata.schema2.entity.form.info.InfoFormSection;
import xos.metadata.schema2.entity.form.list.ListFormView;
import xos.metadata.schema2.entity.indexes.IndexAttrInfo;
import xos.metadata.schema2.entity.indexes.IndexInfo;
import xos.sql.db.SqlDBSchema;
import xos.sql.db.SqlDBTable;
import xos.sql.db.SqlDBTableField;
import xos.sql.db.SqlDBTableIndex;
import xos.sql.db.SqlDBTableIndexField;

public class MetadataSchema extends JsonSerializableBase
{
   private static final long serialVersionUID = 549196684233415323L;

   /**
    * Entity definitions, recreated by clear with this schema as parent; both import methods append
    * to it, and the getEntListBy methods filter it.
    */
   @JsonField(name="entities")
   private EntInfoColl entities;
   
   /**
    * 应用标识, 默认为空
    */
   @JsonField(name="appId")
   private String         appId           ;
   
   /**
    * Root package collection; each package may hold child packages through getChilds, and the UID
    * cache covers every level of that tree.
    */
   @JsonField(name="packages")
   private PackageInfoColl packages       ;
   
   
   /**
    * Empty after clear, then set only by the XML or JSON readers or copied by clone.
    */
   @JsonField(name="coreVer")
   private String         coreVer         ;

   @JsonField(name="dataVer")
   private String         dataVer         ;
   
   /**
    * Relation list derived from relation attributes by getEntRelList; it carries no JsonField
    * annotation, and null means it will be rebuilt on next access.
    */
   private EntRelInfoColl entRelCache = null;
   /**
    * Maps package UID to PackageInfo for the whole package tree; null until first lookup, and
    * reset by refreshCache.
    */
   private XHashtable packageCache   = null;
   
   /**
    * Bulk import that is all-or-nothing on names: it returns true only when the package UID is
    * known and none of the prefixed names is already an entity id. A null or blank strTableIdArr
    * means every table in dbs; otherwise the string is split by ConvertUtil.toStringColl. With
    * prefix "T_" and table "ORDERS", the entity id checked and later assigned is "T_ORDERS".
    */
   public boolean importEntInfo(String strPackageUID,String strEntIdFix,SqlDBSchema dbs,String strTableIdArr)
   {
      boolean result = false;
      
      if (getPackageByUID(strPackageUID) != null )
      {
         StringCollection tableNames    ;
         
         if (strTableIdArr != null && strTableIdArr.trim().length() > 0)
         {
            tableNames = ConvertUtil.toStringColl(strTableIdArr);
         } else
         {
            //导入所有
            tableNames = dbs.getTableNames();
         }

         //排重检查, 如果已存在相同ID的数据字典则不进行导入,直接返回失败
         boolean ok = true;
         
         // The whole duplicate check runs before any entity is added, so a collision on the third
         // name leaves the schema unchanged instead of half imported.
         for (int i=0;i < tableNames.size() ; i++)
         {
            String tableName = tableNames.get(i);
            tableName = strEntIdFix + tableName;
            
            EntInfo ent = this.getEntById(tableName);
            if (ent != null)
            {
               ok = false;
               break;
            }
         }
         
         if (ok)
         {
            //导入表, 将数据库的表转换为数据字典
            for (int i = 0; i < tableNames.size(); i++)
            {
               String     tableName = tableNames.get(i);
               // A listed name that dbs does not hold gives null and is skipped without failing
               // the import.
               SqlDBTable table     = dbs.getTable(tableName);
               
               if (table != null)
               {
                  String  entId     = strEntIdFix + tableName;
                  EntInfo entInfo   = createEntInfo(table);
                  if (entInfo != null) 
                  {
                     // createEntInfo has already set the entity id to the table id, so this
                     // overwrite with the prefixed id must come after it.
                     entInfo.setEntId(entId);
                     entInfo.setPackageUID(strPackageUID);
                     getEntities().add(entInfo);
                  }
               }
            }
            
            // Also true when nothing was added, for example when dbs holds no tables or none of
            // the listed names.
            result = true;
         }
      }
      
      return result;
   }

   /**
    * Builds an entity with a fresh UID, then in this order: up to two fixed attributes, one
    * attribute per table column, the table's indexes, one info form with a single section, and
    * three list views. The order matters because index fields are resolved against the attributes
    * already created.
    */
   private EntInfo createEntInfo(SqlDBTable sTable)
   {
      EntInfo retEnt = null;

      if (sTable != null)
      {
         retEnt = new EntInfo();
         retEnt.setEntUID(Util.newGuid16StrID());
         retEnt.setEntId(sTable.TableID);
         retEnt.setEntName(sTable.TableName);
         retEnt.setDesc(sTable.Desc);

         // Each fixed attribute is added only when the table has no field with that id, so a table
         // that already has the column gets a single attribute, from the column loop below.
         if (sTable.getField("") == null)
         {
            EntAttrInfo attr = new EntAttrInfo();
            attr.setAttrUID(Util.newGuid16StrID());
            attr.setAttrId("");
            attr.setAttrName(HtmlUtil.ALLATORIxDEMO(""));
            attr.setEditLevel(ByteBuilder.ALLATORIxDEMO(""));
            attr.setDataType("");
            // The first fixed attribute is required, 32 long, and neither searchable nor sortable;
            // the second is required, 128 long, searchable and sortable.
            attr.setDataLength(32L);
            attr.setIsRequire(true);
            attr.setIsSearch(false);
            attr.setIsOrderBy(false);
            retEnt.getAttrs().add(attr);
         }
         if (sTable.getField(HtmlUtil.ALLATORIxDEMO("")) == null)
         {
            EntAttrInfo attr = new EntAttrInfo();
            attr.setAttrUID(Util.newGuid16StrID());
            attr.setAttrId(ByteBuilder.ALLATORIxDEMO(""));
            attr.setAttrName(HtmlUtil.ALLATORIxDEMO(""));
            attr.setEditLevel(ByteBuilder.ALLATORIxDEMO(""));
            attr.setDataType("");
            attr.setDataLength(128L);
            attr.setIsRequire(true);
            attr.setIsSearch(true);
            attr.setIsOrderBy(true);
            retEnt.getAttrs().add(attr);
         }

         // Attributes follow the column order, and each attribute id is the column's FieldID.
         Vector<SqlDBTableField> fields = sTable.getFields();
         Integer count = fields.size();

         for (Integer i = 0; i < count; i++)
         {
            SqlDBTableField field    = fields.get(i);
            EntAttrInfo     eAttr    = new EntAttrInfo();
            // The mapped type is compared in lower case below; an unmapped JDBC code keeps
            // mapDataType's initial result.
            String          fType    = mapDataType(field.DataType);
            String          fType2   = fType.toLowerCase(); 

            eAttr.setAttrUID(Util.newGuid16StrID());
            eAttr.setAttrId(field.FieldID);
            eAttr.setAttrName(field.FieldName);
            eAttr.setDataType(fType);
            eAttr.setDataLength(field.DataLength);
            eAttr.setDefaultValue(field.DefaultValue);
            eAttr.setDesc(field.Desc);
            // A nullable column becomes an optional attribute; a non-nullable one becomes
            // required.
            eAttr.setIsRequire(!field.IsNullable);
            eAttr.setIsSearch(field.IsSearchable);

            // The edit type follows the mapped data type; a type that matches none of the five
            // tests keeps the attribute view's own default edit type.
            if (fType2.equals(HtmlUtil.ALLATORIxDEMO("")))
            {
               eAttr.getAttrView().setEditType(ByteBuilder.ALLATORIxDEMO(""));
            }
            else if (fType2.equals(HtmlUtil.ALLATORIxDEMO("")))
            {
               eAttr.getAttrView().setEditType(ByteBuilder.ALLATORIxDEMO(""));
            }
            else if (fType2.equals(HtmlUtil.ALLATORIxDEMO("")))
            {
               eAttr.getAttrView().setEditType(ByteBuilder.ALLATORIxDEMO(""));
            }
            else if (fType2.equals(HtmlUtil.ALLATORIxDEMO("")))
            {
               eAttr.getAttrView().setEditType(ByteBuilder.ALLATORIxDEMO(""));
            }
            else if (fType2.equals(HtmlUtil.ALLATORIxDEMO("")))
            {
               eAttr.getAttrView().setEditType(ByteBuilder.ALLATORIxDEMO(""));
            }


            retEnt.getAttrs().add(eAttr);
         }
      }

      {//创建索引
         // Index fields name columns by FieldID and are turned into attribute UIDs through
         // getAttrInfoById, which is why this runs only after all attributes exist.
         Vector<SqlDBTableIndex> aIndexs = sTable.getIndexs();
         for (Integer k = 0; k < aIndexs.size(); k++)
         {
            SqlDBTableIndex index = aIndexs.get(k);
            IndexInfo indexInfo = new IndexInfo();
            indexInfo.setIndexUID(Util.newGuid16StrID());
            indexInfo.setIndexName(index.IndexName);
            indexInfo.setIsUnique(index.IsUnique);

            for (Integer i = 0; i < index.Fields.size(); i++)
            {
               SqlDBTableIndexField field     = index.Fields.get(i);
               IndexAttrInfo        attrInfo  = new IndexAttrInfo();
               EntAttrInfo          lFieldEnt = retEnt.getAttrInfoById(field.FieldID);
               // An index field whose column has no attribute is dropped, and the index is still
               // added even if every field was dropped.
               if (lFieldEnt != null)
               {
                  attrInfo.setAttrUID(lFieldEnt.getAttrUID());
                  // Sort direction is stored in lower case whatever case the database reported.
                  attrInfo.setSortDirection(field.SortDirection.toLowerCase());
                  indexInfo.getIndexAttrs().add(attrInfo);
               }
            }
            retEnt.getIndexes().add(indexInfo);
         }
      }
      
      {   //初始化基础的信息表单
          // Every imported entity starts with one info form whose base holds exactly one section.
          InfoForm form = new InfoForm();
          form.setFormId(HtmlUtil.ALLATORIxDEMO(""));
          form.setFormName(ByteBuilder.ALLATORIxDEMO(""));
          InfoFormSection section = new InfoFormSection();
          section.setSectionId(HtmlUtil.ALLATORIxDEMO(""));
          section.setSectionName(ByteBuilder.ALLATORIxDEMO(""));
          form.getFormBase().add(section);
          retEnt.getForms().getInfoForms().add(form);
          
      }
      
      {   //初始列表窗体视图
         ListFormView view = null;

         // The list form's default view id is set before the three views are added, in the order
         // shown.
         retEnt.getForms().getListForm().setDefaultViewId(HtmlUtil.ALLATORIxDEMO(""));

         view = new ListFormView();
         view.setViewId(ByteBuilder.ALLATORIxDEMO(""));
         view.setViewName(HtmlUtil.ALLATORIxDEMO(""));
         retEnt.getForms().getListForm().getViews().add(view);

         view = new ListFormView();
         view.setViewId(ByteBuilder.ALLATORIxDEMO(""));
         view.setViewName(HtmlUtil.ALLATORIxDEMO(""));
         retEnt.getForms().getListForm().getViews().add(view);

         view = new ListFormView();
         view.setViewId(ByteBuilder.ALLATORIxDEMO(""));
         view.setViewName(HtmlUtil.ALLATORIxDEMO(""));
         retEnt.getForms().getListForm().getViews().add(view);
      }

      return retEnt;
   }

   /**
    * Groups java.sql.Types codes into attribute data type strings: character types, integer types
    * (ROWID included), BIT on its own, binary types with ARRAY and BLOB, exact and floating
    * numeric types, BOOLEAN, DATE together with TIMESTAMP, TIME, and CLOB with NCLOB. Any other
    * code falls to default and returns the initial result.
    */
   private String mapDataType(int iDataType)
   {
      String result = "";

      switch (iDataType)
      {
         case Types.LONGNVARCHAR:
         case Types.NCHAR:
         case Types.NVARCHAR:
         case Types.LONGVARCHAR:
         case Types.CHAR:
         case Types.VARCHAR:
            result = "";
            break;
         case Types.ROWID:
         case Types.TINYINT:
         case Types.BIGINT:
         case Types.INTEGER:
         case Types.SMALLINT:
            result = ByteBuilder.ALLATORIxDEMO("");
            break;
         case Types.BIT:
            result = ByteBuilder.ALLATORIxDEMO("");
            break;
         case Types.LONGVARBINARY:
         case Types.VARBINARY:
         case Types.BINARY:
         case Types.ARRAY:
         case Types.BLOB:
            result = HtmlUtil.ALLATORIxDEMO("");
            break;
         case Types.NUMERIC:
         case Types.DECIMAL:
         case Types.FLOAT:
         case Types.REAL:
         case Types.DOUBLE:
            result = HtmlUtil.ALLATORIxDEMO("");
            break;
         case Types.BOOLEAN:
            result = HtmlUtil.ALLATORIxDEMO("");
            break;
         case Types.DATE:
         case Types.TIMESTAMP:
            result = HtmlUtil.ALLATORIxDEMO("");
            break;
         case Types.TIME:
            result = ByteBuilder.ALLATORIxDEMO("");
            break;
         case Types.CLOB:
         case Types.NCLOB:
            result = ByteBuilder.ALLATORIxDEMO("");
            break;
         default:
            break;
      }

      return result;
   }


   public void setDataVer(String strVer)
   {
      dataVer = strVer;
   }


   /**
    * Looks the UID up in the cache, building it on first use, so nested packages are found as well
    * as top-level ones; an unknown UID gives null. Packages added after the cache was built stay
    * invisible here until refreshCache.
    */
   public PackageInfo getPackageByUID(String strUID)
   {
      return (PackageInfo)getUidCache().get(strUID);
   }

   /**
    * Produces one table per entity through toDBTable, put into the new schema in entity order;
    * with no entities the schema is empty.
    */
   public SqlDBSchema toDBSchema()
   {
      SqlDBSchema dbs = new SqlDBSchema();

      // The do/while(false) block only gives the break a way to jump straight to the return.
      do
      {

         if (this == null)
         {
            break;
         }

         EntInfoColl list = getEntities();

         Integer ubound = list.size();

         for (Integer index = 0; index < ubound; index++)
         {
            dbs.put(list.get(index).toDBTable());
         }
      } while (false);

      return dbs;
   }
   
   /**
    * Builds the cache once; later calls reuse it until refreshCache sets it back to null.
    */
   private void ensureUidCache()
   {
      if (this.packageCache == null ) 
      {
         this.packageCache = new XHashtable();
         this.fillUidCache(getPackages(), this.packageCache);
      }
   }
   
   /**
    * Walks depth-first: each package is registered, then its children through a recursive call, so
    * every level of the tree lands in the same hashtable.
    */
   private void fillUidCache(PackageInfoColl infoColl,XHashtable uidHas)
   {
      PackageInfo thisOne  ;
      int         count = infoColl.size();
      
      for (int i=0;i < count ; i++)
      {
         thisOne = infoColl.get(i);
         uidHas.put(thisOne.getPackageUID(), thisOne);
         //处理子对象
         this.fillUidCache(thisOne.getChilds(), uidHas);
      }
   }

   /**
    * Single-table import that returns the new entity, or null when the table is null, the package
    * UID is unknown, or the prefixed TableID already names an entity.
    */
   public EntInfo importEntInfo(String strPackageUID,String strEntIdFix, SqlDBTable sTable)
   {
      EntInfo entInfo = null;

      if (sTable != null )
      {
         String newEntId = strEntIdFix + sTable.TableID;
         if (getPackageByUID(strPackageUID)!= null && getEntById(newEntId)== null)
         {
            entInfo = createEntInfo(sTable);
            if (entInfo != null)
            {
               entInfo.setEntId(newEntId);
               entInfo.setPackageUID(strPackageUID);
               getEntities().add(entInfo);
            }
         }
      }

      return entInfo;
   }

   /**
    * Keeps entities whose lower-cased entity type equals one constant, building a new list on each
    * call; getEntType must not be null because it is lower-cased before comparing.
    */
   public List<EntInfo> getEntListByChild()
   {
      List<EntInfo>  results = new ArrayList<EntInfo>();
      EntInfoColl entInfos = this.getEntities();
      int count = entInfos.size();

      for (int i = 0; i < count; i++)
      {
         EntInfo entInfo = entInfos.get(i);
         String  type    = entInfo.getEntType().toLowerCase();

         if (type.equals(ByteBuilder.ALLATORIxDEMO(""))) results.add(entInfo);
      }

      return results;
   }


   /**
    * Same filter as getEntListByChild, with a different type constant.
    */
   public List<EntInfo> getEntListByDict()
   {
      List<EntInfo>  results = new ArrayList<EntInfo>();
      EntInfoColl entInfos = this.getEntities();
      int count = entInfos.size();

      for (int i = 0; i < count; i++)
      {
         EntInfo entInfo = entInfos.get(i);
         String  type    = entInfo.getEntType().toLowerCase();

         if (type.equals(HtmlUtil.ALLATORIxDEMO(""))) results.add(entInfo);
      }

      return results;
   }


   /**
    * Same filter as getEntListByChild, comparing with a string literal instead of a constant.
    */
   public List<EntInfo> getEntListByMain()
   {
      List<EntInfo>  results = new ArrayList<EntInfo>();
      EntInfoColl entInfos = this.getEntities();
      int count = entInfos.size();

      for (int i = 0; i < count; i++)
      {
         EntInfo entInfo = entInfos.get(i);
         String  type    = entInfo.getEntType().toLowerCase();

         if (type.equals("")) results.add(entInfo);
      }

      return results;
   }


   public String getAppId()
   {
      return appId;
   }


   public void setAppId(String strAppId)
   {
      appId = strAppId;
   }


   /**
    * Accepts either of two types; the first test is the same literal as in getEntListByMain, so
    * every entity that method returns is also returned here.
    */
   public List<EntInfo> getEntListByNavigation()
   {
      List<EntInfo>  results = new ArrayList<EntInfo>();
      EntInfoColl entInfos = this.getEntities();
      int count = entInfos.size();

      for (int i = 0; i < count; i++)
      {
         EntInfo entInfo = entInfos.get(i);
         String  type    = entInfo.getEntType().toLowerCase();

         if (type.equals("") || type.equals(ByteBuilder.ALLATORIxDEMO(""))) results.add(entInfo);
      }

      return results;
   }

   /**
    * Calling clear here leaves every collection non-null, so getters can be used right after
    * construction.
    */
   public MetadataSchema()
   {
      this.clear();
   }
   
   /**
    * Copies the three strings and clones the packages, re-parenting the copy to the new schema.
    * Entities are cloned only when bEntity is true; otherwise the copy keeps the empty collection
    * its constructor made. Caches are not copied and are rebuilt lazily in the copy.
    */
   public MetadataSchema clone(boolean bEntity)
   {
      MetadataSchema copyObj = new MetadataSchema();
      
      copyObj.coreVer  = this.coreVer;
      copyObj.dataVer  = this.dataVer;
      copyObj.appId    = this.appId  ;
      copyObj.packages = this.packages.clone();
      copyObj.packages.setParentForLoad(copyObj);
      
      if (bEntity)
      {
         copyObj.entities = this.entities.clone();
         copyObj.entities.setParentForLoad(copyObj);
      }
      
      return copyObj;
   }

   /**
    * Resets the strings to empty and replaces both collections with new ones parented to this
    * schema.
    */
   @Override
   public void clear()
   {
      this.coreVer  = "";
      this.dataVer  = "";
      this.appId    = "";
      this.packages = new PackageInfoColl(this);
      this.entities = new EntInfoColl(this);
      // This must come after the new collections exist, since refreshCache calls refreshCache on
      // each of them.
      this.refreshCache();
   }
   
   public EntInfoColl getEntities()
   {
      return entities;
   }

   @Override
   public String getXMLTag()
   {
      // Element tag name used for this object when saving or reading XML.
      return ByteBuilder.ALLATORIxDEMO("");
   }

   public String getCoreVer()
   {
      return this.coreVer;
   }

   public PackageInfoColl getPackages()
   {
      return this.packages;
   }

   public EntInfo getEntById(String strId)
   {
      EntInfo result = getEntities().getById(strId);
      return result;
   }

   
   /**初始化或刷新缓存*/
   public void refreshCache()
   {
      // Nulling both caches makes the next getPackageByUID or getEntRelList rebuild them; call
      // this after editing packages or relation attributes.
      this.entRelCache  = null;
      this.packageCache = null;
      
      //刷新子对象的缓存
      this.getPackages().refreshCache();
      this.getEntities().refreshCache();
   }

   public EntInfo getEntByUID(String strUID)
   {
      return getEntities().getByUID(strUID);
   }


   /**
    * 获取缓存的UID哈希表
    */
   private XHashtable getUidCache()
   {
      this.ensureUidCache();
      return this.packageCache;
   }

   public String getDataVer()
   {
      return this.dataVer;
   }
   
   /**
    * Full copy, entities included.
    */
   @Override
   public MetadataSchema clone()
   {
      return this.clone(true);
   }
   
   /**
    * Built once: one EntRelInfo for each relation attribute of each entity, in entity order and
    * then attribute order. The relation id joins the entity id and the attribute id with a
    * constant separator. Later edits to attributes are not reflected until refreshCache clears the
    * list.
    */
   public EntRelInfoColl getEntRelList()
   {
      if (this.entRelCache == null ) 
      {
         this.entRelCache = new EntRelInfoColl(this);
         
         MetadataSchema meta   = this         ;
         EntInfoColl    meEnts = meta.getEntities();
         int            count1 = meEnts.size();
         
         for (int i=0;i < count1 ; i++)
         {
            EntInfo        thisEnt = meEnts.get(i);
            EntAttrInfoColl attrs  = thisEnt.getAttrs();
            int            count2 = attrs.size();
            
            for (int k=0;k < count2 ;k++)
            {
               EntAttrInfo thisAttr = attrs.get(k);
               if ( thisAttr.isRelAttr())
               {
                  String  fDataType = thisAttr.getDataType().toLowerCase();
                  String  thisId;
                  EntRelInfo relInfo = new EntRelInfo(meta);

                  thisId = thisEnt.getEntId() + ByteBuilder.ALLATORIxDEMO("") + thisAttr.getAttrId();
                  relInfo.setRelId(thisId);

                  // Relation type is chosen by the attribute's lower-cased data type: one value
                  // for the matching type, another for every other type.
                  if (fDataType.equals(HtmlUtil.ALLATORIxDEMO("")) )
                     relInfo.setRelType(ByteBuilder.ALLATORIxDEMO(""));
                  else
                     relInfo.setRelType(HtmlUtil.ALLATORIxDEMO(""));

                  relInfo.setSrcEntUID (thisEnt .getEntUID ());
                  relInfo.setSrcEntAttrUID(thisAttr.getAttrUID());

                  // Target entity, navigation and cascade settings are read field by field from
                  // the attribute's relation, so each new relation setting needs a line here to
                  // reach EntRelInfo.
                  relInfo.setTargetEntUID(thisAttr.getRelation().getRelEntUID());
                  relInfo.setTargetEntFKAttrUID(thisAttr.getRelation().getRelEntFKAttrUID());
                  relInfo.setTargetEntOrderAttrUID(thisAttr.getRelation().getRelEntOrderAttrUID());
                  relInfo.setTargetEntSQLWhere(thisAttr.getRelation().getRelEntSQLWhere());
                  
                  relInfo.setDetailNavShowMode(thisAttr.getRelation().getDetailNavShowMode());
                  relInfo.setDetailNavRestriction(thisAttr.getRelation().getDetailNavRestriction());
                  relInfo.setDetailNavFormId(thisAttr.getRelation().getDetailNavFormId());

                  relInfo.setRelNavShowMode(thisAttr.getRelation().getRelNavShowMode());
                  relInfo.setRelNavLabel(thisAttr.getRelation().getRelNavLabel());
                  relInfo.setRelNavOrder(thisAttr.getRelation().getRelNavOrder());
                  relInfo.setRelNavFormId(thisAttr.getRelation().getRelNavFormId());
                  relInfo.setRelNavRestriction(thisAttr.getRelation().getRelNavRestriction());
                  relInfo.setRelBehavior(thisAttr.getRelation().getRelBehavior());

                  relInfo.setCascadeLoad(thisAttr.getRelation().getCascadeLoad());
                  relInfo.setCascadeUpdate(thisAttr.getRelation().getCascadeUpdate());
                  relInfo.setCascadeDelete(thisAttr.getRelation().getCascadeDelete());
                  relInfo.setCascadeAssign(thisAttr.getRelation().getCascadeAssign());
                  relInfo.setCascadeShare(thisAttr.getRelation().getCascadeShare());
                  relInfo.setCascadeUnShare(thisAttr.getRelation().getCascadeUnShare());

                  relInfo.setAttrMaps(thisAttr.getRelation().getAttrMaps());
                  
                  this.entRelCache.add(relInfo);
               }
            }
         }
      }
      
      return this.entRelCache;
   }

   public List<EntInfo> getEntListBySupport()
   {
      List<EntInfo>  results = new ArrayList<EntInfo>();
      EntInfoColl entInfos = this.getEntities();
      int count = entInfos.size();

      for (int i = 0; i < count; i++)
      {
         EntInfo entInfo = entInfos.get(i);
         String  type    = entInfo.getEntType().toLowerCase();

         if (type.equals(HtmlUtil.ALLATORIxDEMO(""))) results.add(entInfo);
      }

      return results;
   }

   /**
    * Returns null rather than a partly filled schema when parseXML reports failure; the other
    * three factories follow the same rule.
    */
   public static MetadataSchema createFromXML(String strXML)
   {
      MetadataSchema retObj = new MetadataSchema();
      if (!retObj.parseXML(strXML))
      {
         retObj = null;
      }

      return retObj;
   }

   /**
    * Reads the three strings with empty as the default when absent, then loads packages and
    * entities into the collections clear already created, in place.
    */
   @Override
   public void onReadXmlNode(Element xmlNode)
   {
      coreVer  = getXmlValue(xmlNode,ByteBuilder.ALLATORIxDEMO(""),"");
      dataVer  = getXmlValue(xmlNode,HtmlUtil.ALLATORIxDEMO(""),"");
      appId    = getXmlValue(xmlNode,ByteBuilder.ALLATORIxDEMO("")  ,"");
      this.getXmlValueToObj(xmlNode,HtmlUtil.ALLATORIxDEMO(""),this.packages);
      this.getXmlValueToObj(xmlNode, ByteBuilder.ALLATORIxDEMO("")   ,this.entities);
   }

   /**
    * JSON counterpart of onReadXmlNode, with the same empty default and the same in-place loading
    * of both collections.
    */
   @Override
   public void onReadJsonValue(JsonValue jVal)
   {
      coreVer  = this.getAttrValue(jVal, HtmlUtil.ALLATORIxDEMO(""),"").getValToString();
      dataVer  = this.getAttrValue(jVal,ByteBuilder.ALLATORIxDEMO(""),"").getValToString();
      appId    = this.getAttrValue(jVal,HtmlUtil.ALLATORIxDEMO("")  ,"").getValToString();
      this.getAttrValueToObj(jVal,ByteBuilder.ALLATORIxDEMO(""),this.packages);
      this.getAttrValueToObj(jVal, HtmlUtil.ALLATORIxDEMO(""),this.entities);
   }

   public static MetadataSchema createFromXML(Document xmlDoc)
   {
      MetadataSchema retObj = new MetadataSchema();
      if (!retObj.parseXML(xmlDoc))
      {
         retObj = null;
      }

      return retObj;
   }
   
   public static MetadataSchema createFromJSON(JsonValue jVal)
   {
      MetadataSchema retObj = new MetadataSchema();
      if (!retObj.parseJSON(jVal))
      {
         retObj = null;
      }

      return retObj;
   }
   
   public static MetadataSchema createFromJSON(String strJSON)
   {
      MetadataSchema retObj = new MetadataSchema();
      if (!retObj.parseJSON(strJSON))
      {
         retObj = null;
      }

      return retObj;
   }

   /**
    * Two-step lookup: the entity by UID, then its attribute by UID; null when either is missing.
    */
   public EntAttrInfo getEntAttrInfoByUID(String strEntUID,String strAttrUID)
   {
      EntAttrInfo  EntryRet   = null;
      EntInfo      thisEntity = getEntByUID(strEntUID);

      if (thisEntity != null)
      {
         EntryRet = thisEntity.getAttrInfoByUID(strAttrUID);
      }

      return EntryRet;
   }

   /**
    * Writes the same five values that onReadXmlNode reads, passing bFull through to every write.
    */
   @Override
   public void onSaveXmlNode(Element element, boolean bFull)
   {
      this.setXmlValue(element, HtmlUtil.ALLATORIxDEMO(""),coreVer  ,bFull);
      this.setXmlValue(element, ByteBuilder.ALLATORIxDEMO(""),dataVer  ,bFull);
      this.setXmlValue(element, HtmlUtil.ALLATORIxDEMO("")  ,appId    ,bFull);
      this.setXmlValue(element, ByteBuilder.ALLATORIxDEMO(""),this.packages,bFull);
      this.setXmlValue(element, HtmlUtil.ALLATORIxDEMO("")   ,this.entities,bFull);
   }
   
   /**
    * JSON counterpart of onSaveXmlNode, with the same five values and the same use of bFull.
    */
   @Override
   public void onSaveJsonValue(JsonValue jVal, boolean bFull)
   {
      this.setAttrValue(jVal, ByteBuilder.ALLATORIxDEMO(""),coreVer  ,bFull);
      this.setAttrValue(jVal, HtmlUtil.ALLATORIxDEMO(""),dataVer  ,bFull);
      this.setAttrValue(jVal, ByteBuilder.ALLATORIxDEMO("")  ,appId    ,bFull);
      this.setAttrValue(jVal, HtmlUtil.ALLATORIxDEMO(""),this.packages,bFull);
      this.setAttrValue(jVal, ByteBuilder.ALLATORIxDEMO("")   ,this.entities,bFull);
   }

   /**
    * Same two-step lookup as getEntAttrInfoByUID, but by entity id and attribute id.
    */
   public EntAttrInfo getEntAttrInfoById(String strEntId,String strAttrId)
   {
      EntAttrInfo  EntryRet   = null;
      EntInfo      thisEntity = getEntById(strEntId);

      if (thisEntity != null)
      {
         EntryRet = thisEntity.getAttrInfoById(strAttrId);
      }

      return EntryRet;
   }
}
