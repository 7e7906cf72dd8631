/*
 * Holds a metadata model of packages and entities that is read from and written to JSON and XML
 * through the JsonSerializableBase hooks, and converts between that model and a SQL database
 * schema. Package lookups use two hash tables that are built together from the package tree on
 * first use, and the entity relation list is also built on first use from relation attributes.
 * refreshCache drops all three so they are rebuilt on the next access, and lookups do not see
 * changes made after a cache was built until it runs. Importing turns SqlDBTable objects into
 * EntInfo entries with new UIDs, default attributes, indexes and forms, and toDBSchema maps each
 * entity back to a table.
 */
package xos.metadata.schema;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.dom4j.Document;
import org.dom4j.Element;

import xos.ConvertUtil;
import xos.ShellUtil;
import xos.Util;
import xos.io.JsonSerializableBase;
import xos.json.JsonField;
import xos.json.JsonValue;
import xos.lang.StringCollection;
import xos.lang.XHashtable;
import xos.metadata.schema.entity.form.info.InfoForm;
import xos.metadata.schema.entity.form.info.InfoFormSection;
import xos.metadata.schema.entity.form.list.ListFormView;
import xos.metadata.schema.entity.indexes.IndexAttrInfo;
import xos.metadata.schema.entity.indexes.IndexInfo;
import xos.sql.db.SqlDBSchema;
import xos.sql.db.SqlDBTable;
import xos.sql.db.SqlDBTableField;
import xos.sql.db.SqlDBTableIndex;
import xos.sql.db.SqlDBTableIndexField;

/**
 * A new instance starts empty because the constructor calls clear, and the static create factories
 * fill it by parsing, returning null when parsing fails.
 */
public class MetadataSchema extends JsonSerializableBase
{
	private static final long serialVersionUID = 549196684233415323L;

/*** fields ***/
	@JsonField(name = "coreVer")
	private String coreVer;

	/**
	 * Within this class only setDataVer, clear, parsing and clone change dataVer, and coreVer has
	 * no setter, so it comes only from clear, parsing or clone.
	 */
	@JsonField(name = "dataVer")
	private String dataVer;

	/**
	 * A tree of PackageInfo whose children come from getChilds, and clear replaces it with an
	 * empty collection owned by this schema.
	 */
	@JsonField(name = "packages")
	private PackageInfoColl packages;

	/**
	 * Every lookup by entity id or UID and every entity list method reads this collection, and the
	 * import methods append to it.
	 */
	@JsonField(name = "entities")
	private EntInfoColl entities;

/*** variants ***/
	private EntRelInfoColl entRelList = null;
	/**
	 * These three cached fields are null until first use, and refreshCache sets all of them back
	 * to null; the two package maps are always built together in ensurePackageMaps.
	 */
	private XHashtable packageIdMap = null;
	private XHashtable packageUIDMap = null;

/*** Class functions ***/
	// Maps a java.sql.Types code to the metadata data type name; unknown codes give an empty name
	private static String dataTypeName(int iDataType)
	{
		// Starting from an empty name means the default branch returns an empty string without any
		// further assignment.
		String retn = "";
	
		// Related JDBC codes share one name: character types, integer types together with ROWID,
		// BIT, binary types with ARRAY and BLOB, numeric and floating types, BOOLEAN, DATE with
		// TIMESTAMP, TIME, and CLOB with NCLOB.
		switch (iDataType)
		{
			case Types.LONGNVARCHAR:
			case Types.NCHAR:
			case Types.NVARCHAR:
			case Types.LONGVARCHAR:
			case Types.CHAR:
			case Types.VARCHAR:
			{
				retn = "";
				break;
			}
			case Types.ROWID:
			case Types.TINYINT:
			case Types.BIGINT:
			case Types.INTEGER:
			case Types.SMALLINT:
			{
				retn = SqlDBSchema.decode("");
				break;
			}
			case Types.BIT:
			{
				retn = SqlDBSchema.decode("");
				break;
			}
			case Types.LONGVARBINARY:
			case Types.VARBINARY:
			case Types.BINARY:
			case Types.ARRAY:
			case Types.BLOB:
			{
				retn = ShellUtil.decode("");
				break;
			}
			case Types.NUMERIC:
			case Types.DECIMAL:
			case Types.FLOAT:
			case Types.REAL:
			case Types.DOUBLE:
			{
				retn = ShellUtil.decode("");
				break;
			}
			case Types.BOOLEAN:
			{
				retn = ShellUtil.decode("");
				break;
			}
			case Types.DATE:
			case Types.TIMESTAMP:
			{
				retn = ShellUtil.decode("");
				break;
			}
			case Types.TIME:
			{
				retn = SqlDBSchema.decode("");
				break;
			}
			case Types.CLOB:
			case Types.NCLOB:
			{
				retn = SqlDBSchema.decode("");
				break;
			}
			default:
			{
				break;
			}
		}
		return retn;
	}	

/*** private functions ***/
	private void fillPackageMaps(PackageInfoColl packInfoList, XHashtable idMap, XHashtable uidMap)
	{
		// Walks the tree depth first, registering each package before its children, so both maps
		// cover packages at every level and not only the top level.
		PackageInfo packInfo;

		for (int i = 0; i < packInfoList.size(); i++)
		{
			packInfo = packInfoList.get(i);
			idMap.put(packInfo.getPackageId(), packInfo);
			uidMap.put(packInfo.getPackageUID(), packInfo);
			// The recursion requires each package to return a child collection; a leaf package
			// gives an empty one, which ends the recursion.
			fillPackageMaps(packInfo.getChilds(), idMap, uidMap);
		}
	}
	
	private void ensurePackageMaps()
	{
		// Only the id map is tested, which is sound because both maps are created and filled in
		// the same step and refreshCache clears both together.
		if (this.packageIdMap == null)
		{
			this.packageIdMap = new XHashtable();
			this.packageUIDMap = new XHashtable();
			this.fillPackageMaps(this.getPackages(), this.packageIdMap, this.packageUIDMap);
		}
	}

	private XHashtable getPackageIdMap()
	{
		this.ensurePackageMaps();
		return this.packageIdMap;
	}

	private XHashtable getPackageUIDMap()
	{
		this.ensurePackageMaps();
		return this.packageUIDMap;
	}

/*** constructors ***/
	public MetadataSchema()
	{
		super();
		// Calling clear here means packages and entities are never null on a new instance and all
		// caches start empty.
		this.clear();
	}

/*** public functions ***/
	public void setDataVer(String dataVer)
	{
		this.dataVer = dataVer;
	}
	
	public String getCoreVer()
	{
		return this.coreVer;
	}

	public String getDataVer()
	{
		return this.dataVer;
	}

	public PackageInfoColl getPackages()
	{
		return this.packages;
	}

	public EntInfoColl getEntities()
	{
		return this.entities;
	}

	public EntAttrInfo getEntAttrInfoById(String entId, String attrId)
	{
		EntAttrInfo attrInfo = null;
		// The result is null when either the entity or the attribute is not found, so callers must
		// check it before use.
		EntInfo entInfo = this.getEntById(entId);

		if (entInfo != null)
		{
			attrInfo = entInfo.getAttrInfoById(attrId);
		}
		return attrInfo;
	}

	public EntAttrInfo getEntAttrInfoByUID(String entUID, String attrUID)
	{
		EntAttrInfo attrInfo = null;
		EntInfo entInfo = this.getEntByUID(entUID); 

		if (entInfo != null)
		{
			attrInfo = entInfo.getAttrInfoByUID(attrUID);
		}
		return attrInfo;
	}
	
	public PackageInfo getPackageById(String packId)
	{
		// This reads the cached id map, so a package added to the tree after the first lookup is
		// found only after refreshCache has run.
		return (PackageInfo)this.getPackageIdMap().get(packId);
	}

	public PackageInfo getPackageByUID(String packUID)
	{
		return (PackageInfo)this.getPackageUIDMap().get(packUID);
	}

	public EntInfo getEntById(String entId)
	{
		return this.getEntities().getById(entId);
	}

	public EntInfo getEntByUID(String entUID)
	{
		return this.getEntities().getByUID(entUID);
	}

	public EntRelInfoColl getEntRelList()
	{
		// The list is built once and reused, so relation attributes added later stay missing until
		// refreshCache resets it.
		if (this.entRelList == null)
		{
			this.entRelList = new EntRelInfoColl(this);

			EntInfo entInfo;
			EntAttrInfo attrInfo;
			EntRelInfo relInfo;

			EntInfoColl entList = this.getEntities();
			int entCount = entList.size();

			// One EntRelInfo is created for each relation attribute, in entity order and then
			// attribute order within each entity.
			for (int i = 0; i < entCount; i++)
			{
				entInfo = entList.get(i);				
				EntAttrInfoColl attrList = entInfo.getAttrs();
				int attrCount = attrList.size();

				for (int j = 0; j < attrCount; j++)
				{
					attrInfo = attrList.get(j);
					if (attrInfo.isRelAttr())
					{
						// The lower-cased data type of the attribute selects one of two relation
						// types; any type other than the one tested gets the second.
						String type = attrInfo.getDataType().toLowerCase();
						relInfo = new EntRelInfo(this);
						// The relation id joins the entity id and the attribute id with a
						// separator, so it is unique as long as the pair is unique.
						relInfo.setRelId(entInfo.getEntId() + SqlDBSchema.decode("") + attrInfo.getAttrId());

						if (type.equals(ShellUtil.decode("")))
						{ relInfo.setRelType(SqlDBSchema.decode("")); }
						else
						{ relInfo.setRelType(ShellUtil.decode("")); }
						// The source side comes from this entity and attribute, and every target,
						// navigation and cascade setting below is copied from the attribute's
						// relation object, which must be present for a relation attribute.
						relInfo.setSrcEntUID(entInfo.getEntUID());
						relInfo.setSrcEntAttrUID(attrInfo.getAttrUID());
						relInfo.setTargetEntUID(attrInfo.getRelation().getRelEntUID());
						relInfo.setTargetEntFKAttrUID(attrInfo.getRelation().getRelEntFKAttrUID());
						relInfo.setTargetEntOrderAttrUID(attrInfo.getRelation().getRelEntOrderAttrUID());
						relInfo.setTargetEntSQLWhere(attrInfo.getRelation().getRelEntSQLWhere());
						relInfo.setDetailNavShowMode(attrInfo.getRelation().getDetailNavShowMode());
						relInfo.setDetailNavRestriction(attrInfo.getRelation().getDetailNavRestriction());
						relInfo.setDetailNavFormId(attrInfo.getRelation().getDetailNavFormId());
						relInfo.setRelNavShowMode(attrInfo.getRelation().getRelNavShowMode());
						relInfo.setRelNavLabel(attrInfo.getRelation().getRelNavLabel());
						relInfo.setRelNavOrder(attrInfo.getRelation().getRelNavOrder());
						relInfo.setRelNavFormId(attrInfo.getRelation().getRelNavFormId());
						relInfo.setRelNavRestriction(attrInfo.getRelation().getRelNavRestriction());
						relInfo.setRelBehavior(attrInfo.getRelation().getRelBehavior());
						relInfo.setCascadeLoad(attrInfo.getRelation().getCascadeLoad());
						relInfo.setCascadeUpdate(attrInfo.getRelation().getCascadeUpdate());
						relInfo.setCascadeDelete(attrInfo.getRelation().getCascadeDelete());
						relInfo.setCascadeAssign(attrInfo.getRelation().getCascadeAssign());
						relInfo.setCascadeShare(attrInfo.getRelation().getCascadeShare());
						relInfo.setCascadeUnShare(attrInfo.getRelation().getCascadeUnShare());
						relInfo.setAttrMaps(attrInfo.getRelation().getAttrMaps());
						this.entRelList.add(relInfo);
					}
				}
			}
		}
		return this.entRelList;
	}

	public List<EntInfo> getEntListByNavigation()
	{
		// Each getEntListBy method returns a new list in collection order, which is empty when
		// nothing matches, and compares the lower-cased entity type case-insensitively.
		List<EntInfo> retn = new ArrayList();
		EntInfo entInfo;
		EntInfoColl entities = this.getEntities();

		int count = entities.size();
		for (int i = 0; i < count; i++)
		{
			entInfo = entities.get(i);
			String entType = entInfo.getEntType().toLowerCase();
			// This list accepts two type names, while each of the other list methods matches
			// exactly one.
			if (entType.equals("") || entType.equals(SqlDBSchema.decode("")))
			{
				retn.add(entInfo);
			}
		}
		return retn;
	}

	public List<EntInfo> getEntListByDict()
	{
		List<EntInfo> retn = new ArrayList();
		EntInfo entInfo;
		EntInfoColl entities = this.getEntities();

		int count = entities.size();
		for (int i = 0; i < count; i++)
		{
			entInfo = entities.get(i);
			// getEntType must not return null here, because the result is lower-cased before the
			// comparison.
			if (entInfo.getEntType().toLowerCase().equals(ShellUtil.decode("")))
			{
				retn.add(entInfo);
			}
		}
		return retn;
	}

	public List<EntInfo> getEntListByMain()
	{
		List<EntInfo> retn = new ArrayList();
		EntInfo entInfo;
		EntInfoColl entities = this.getEntities();

		int count = entities.size();
		for (int i = 0; i < count; i++)
		{
			entInfo = entities.get(i);
			// Same filter as the methods beside it, with a different type name.
			if (entInfo.getEntType().toLowerCase().equals(""))
			{
				retn.add(entInfo);
			}
		}
		return retn;
	}

	public List<EntInfo> getEntListByChild()
	{
		List<EntInfo> retn = new ArrayList();
		EntInfo entInfo;
		EntInfoColl entities = this.getEntities();

		int count = entities.size();
		for (int i = 0; i < count; i++)
		{
			entInfo = entities.get(i);
			if (entInfo.getEntType().toLowerCase().equals(SqlDBSchema.decode("")))
			{
				retn.add(entInfo);
			}
		}
		return retn;
	}

	public List<EntInfo> getEntListBySupport()
	{
		List<EntInfo> retn = new ArrayList();
		EntInfo entInfo;
		EntInfoColl entities = this.getEntities();

		int count = entities.size();
		for (int i = 0; i < count; i++)
		{
			entInfo = entities.get(i);
			if (entInfo.getEntType().toLowerCase().equals(ShellUtil.decode("")))
			{
				retn.add(entInfo);
			}
		}
		return retn;
	}

	public boolean importEntInfo(String packUID, String entIdFix, SqlDBSchema dbSchema, String includeTableNames)
	{
		// This returns false without changing anything when the package UID is unknown or any
		// target id is already taken.
		boolean retn = false;
		String entId, tableName;
		SqlDBTable dbTable;
		PackageInfo packInfo = this.getPackageByUID(packUID);

		if (packInfo != null)
		{
			StringCollection tableList;
			// The table names come from includeTableNames when it has non-blank text; otherwise
			// every table in dbSchema is imported.
			if (includeTableNames != null && includeTableNames.trim().length() > 0)
			{ tableList = ConvertUtil.toStringColl(includeTableNames); }
			else
			{ tableList = dbSchema.getTableNames(); }

			// All ids are checked before any entity is added, so clashes are all-or-nothing; for
			// example, with the prefix "crm_" and the table "Order", an existing "crm_Order"
			// entity blocks the whole import.
			boolean entIdOK = true;
			for (int i = 0; i < tableList.size(); i++)
			{
				tableName = tableList.get(i);
				tableName = entIdFix + tableName;
				if (this.getEntById(tableName) != null)
				{
					entIdOK = false;
					break;
				}
			}
			if (entIdOK)
			{
				for (int i = 0; i < tableList.size(); i++)
				{
					tableName = tableList.get(i);
					dbTable = dbSchema.getTable(tableName);
					// A listed name that dbSchema does not contain is skipped silently, and the
					// method still returns true.
					if (dbTable != null)
					{
						entId = entIdFix + tableName;
						EntInfo entInfo = this.createEntInfo(dbTable);
						if (entInfo != null)
						{
							// createEntInfo sets the id to the bare table id, so the prefixed id
							// must be set afterwards here.
							entInfo.setEntId(entId);
							entInfo.setPackageUID(packUID);
							this.getEntities().add(entInfo); 
						}
					}
				}
				retn = true;
			}
		}
		return retn;
	}
	
	public EntInfo importEntInfo(String packUID, String entIdFix, SqlDBTable dbTable)
	{
		EntInfo retn = null;
		
		if (dbTable != null)
		{
			// Unlike the batch overload, this id is built from the table's TableID rather than
			// from a name in a list.
			String entId = entIdFix + dbTable.TableID;
			PackageInfo packInfo = this.getPackageByUID(packUID);
			EntInfo entInfo = this.getEntById(entId);

			// The result is null and nothing is added when the package is unknown or the prefixed
			// id already exists.
			if (packInfo != null && entInfo == null)
			{
				retn = this.createEntInfo(dbTable);
				if (retn != null)
				{ 
					retn.setEntId(entId);
					retn.setPackageUID(packUID);
					this.getEntities().add(retn); 
				}
			}
		}
		return retn;
	}
	
	private EntInfo createEntInfo(SqlDBTable dbTable)
	{
		EntInfo entInfo = null;
		
		if (dbTable != null)
		{
			entInfo = new EntInfo();
			// Each entity, attribute and index gets a new id from Util.newGuid16StrID, so
			// importing the same table twice yields different UIDs.
			entInfo.setEntUID(Util.newGuid16StrID());
			entInfo.setEntId(dbTable.TableID);
			entInfo.setEntName(dbTable.TableName);
			entInfo.setEntCollName(dbTable.TableName);
			entInfo.setDesc(dbTable.Desc);

			// When the table lacks a field with this reserved id, a required, non-searchable,
			// non-sortable attribute of length 32 is added, ahead of the table's own columns.
			if (dbTable.getField("") == null)
			{
				EntAttrInfo attrInfo = new EntAttrInfo();
				attrInfo.setAttrUID(Util.newGuid16StrID());
				attrInfo.setAttrId("");
				attrInfo.setAttrName(ShellUtil.decode(""));
				attrInfo.setEditLevel(SqlDBSchema.decode(""));
				attrInfo.setDataType("");
				attrInfo.setDataLength(32);
				attrInfo.setIsRequire(true);
				attrInfo.setIsSearch(false);
				attrInfo.setIsOrderBy(false);
				entInfo.getAttrs().add(attrInfo);
			}
			
			// In the same way, a missing second reserved field gets a required, searchable,
			// sortable attribute of length 128.
			if (dbTable.getField(ShellUtil.decode("")) == null)
			{
				EntAttrInfo attrInfo = new EntAttrInfo();
				attrInfo.setAttrUID(Util.newGuid16StrID());
				attrInfo.setAttrId(SqlDBSchema.decode(""));
				attrInfo.setAttrName(ShellUtil.decode(""));
				attrInfo.setEditLevel(SqlDBSchema.decode(""));
				attrInfo.setDataType("");
				attrInfo.setDataLength(128);
				attrInfo.setIsRequire(true);
				attrInfo.setIsSearch(true);
				attrInfo.setIsOrderBy(true);
				entInfo.getAttrs().add(attrInfo);
			}
			
			Vector<SqlDBTableField> dbFldList = dbTable.getFields();
			int count = dbFldList.size();
			for (Integer i = 0; i < count; i++)
			{
				SqlDBTableField dbField = dbFldList.get(i);
				EntAttrInfo attrInfo = new EntAttrInfo();
				// The JDBC type code is mapped by dataTypeName, and an unmapped code leaves an
				// empty data type.
				String typeName = dataTypeName(dbField.DataType);
				String type = typeName.toLowerCase();

				attrInfo.setAttrUID(Util.newGuid16StrID());
				attrInfo.setAttrId(dbField.FieldID);
				attrInfo.setAttrName(dbField.FieldName);
				attrInfo.setDataType(typeName);
				attrInfo.setDataLength(dbField.DataLength);
				attrInfo.setDefaultValue(dbField.DefaultValue);
				attrInfo.setDesc(dbField.Desc);
				// The required flag is the inverse of nullability; for example, a nullable VARCHAR
				// column becomes an attribute that is not required.
				attrInfo.setIsRequire(!dbField.IsNullable);
				attrInfo.setIsSearch(dbField.IsSearchable);

				// The edit type is picked from the lower-cased type name, and when no branch
				// matches, the attribute view keeps its default edit type.
				if (type.equals(ShellUtil.decode("")))
				{ attrInfo.getAttrView().setEditType(SqlDBSchema.decode("")); }
				else if (type.equals(ShellUtil.decode("")))
				{ attrInfo.getAttrView().setEditType(SqlDBSchema.decode("")); }
				else if (type.equals(ShellUtil.decode("")))
				{ attrInfo.getAttrView().setEditType(SqlDBSchema.decode("")); }
				else if (type.equals(ShellUtil.decode("")))
				{ attrInfo.getAttrView().setEditType(SqlDBSchema.decode("")); }
				else if (type.equals(ShellUtil.decode("")))
				{ attrInfo.getAttrView().setEditType(SqlDBSchema.decode("")); }
				entInfo.getAttrs().add(attrInfo);
			}
		}
		
		// Index columns are resolved through the attributes created above by field id, and a
		// column with no matching attribute is left out, so an index can end up with fewer columns
		// than in the database.
		Vector<SqlDBTableIndex> dbIdxList = dbTable.getIndexs();
		for (Integer i = 0; i < dbIdxList.size(); i++)
		{
			SqlDBTableIndex dbIndex = dbIdxList.get(i);
			IndexInfo indexInfo = new IndexInfo();
			indexInfo.setIndexUID(Util.newGuid16StrID());
			indexInfo.setIndexName(dbIndex.IndexName);
			indexInfo.setIsUnique(dbIndex.IsUnique);

			for (Integer j = 0; j < dbIndex.Fields.size(); j++)
			{
				SqlDBTableIndexField dbIdxFld = dbIndex.Fields.get(j);
				IndexAttrInfo indexFld = new IndexAttrInfo();
				EntAttrInfo attrInfo = entInfo.getAttrInfoById(dbIdxFld.FieldID);
				if (attrInfo != null)
				{
					indexFld.setAttrUID(attrInfo.getAttrUID());
					// SortDirection must not be null, because it is lower-cased before being
					// stored.
					indexFld.setSortDirection(dbIdxFld.SortDirection.toLowerCase());
					indexInfo.getIndexAttrs().add(indexFld);
				}
			}
			entInfo.getIndexes().add(indexInfo);
		}

		// Every imported entity gets one card info form with a single section, so a new entity has
		// a form to edit in.
		InfoForm cardForm = new InfoForm();
		cardForm.setFormId(ShellUtil.decode(""));
		cardForm.setFormName(SqlDBSchema.decode(""));
		InfoFormSection section = new InfoFormSection();
		section.setSectionId(ShellUtil.decode(""));
		section.setSectionName(SqlDBSchema.decode(""));
		cardForm.getFormBase().add(section);
		entInfo.getForms().getInfoForms().add(cardForm);

		// The list form gets a default view id and then three views, added in this order.
		entInfo.getForms().getListForm().setDefaultViewId(ShellUtil.decode(""));
		ListFormView listView = new ListFormView();
		listView.setViewId(SqlDBSchema.decode(""));
		listView.setViewName(ShellUtil.decode(""));
		entInfo.getForms().getListForm().getViews().add(listView);

		listView = new ListFormView();
		listView.setViewId(SqlDBSchema.decode(""));
		listView.setViewName(ShellUtil.decode(""));
		entInfo.getForms().getListForm().getViews().add(listView);

		listView = new ListFormView();
		listView.setViewId(SqlDBSchema.decode(""));
		listView.setViewName(ShellUtil.decode(""));
		entInfo.getForms().getListForm().getViews().add(listView);
		return entInfo;
	}

	public SqlDBSchema toDBSchema()
	{
		SqlDBSchema retn = new SqlDBSchema();
		EntInfoColl entities;

		if (this != null)
		{
			entities = this.getEntities();
			for (Integer i = 0; i < entities.size(); i++)
			{
				// Each entity converts itself with toDBTable, and the resulting tables are put
				// into the new schema in collection order.
				retn.put(entities.get(i).toDBTable());
			}
		}
		return retn;
	}

	public MetadataSchema clone(boolean withEnts)
	{
		// The new instance starts cleared, so with withEnts false its entities remain an empty
		// collection owned by the copy.
		MetadataSchema retn = new MetadataSchema();

		retn.coreVer = this.coreVer;
		retn.dataVer = this.dataVer;

		retn.packages = this.packages.clone();
		// The cloned collections are re-parented to the copy; the caches are not copied and are
		// rebuilt on first access in the copy.
		retn.packages.setParentForLoad(retn);
		if (withEnts)
		{
			retn.entities = this.entities.clone();
			retn.entities.setParentForLoad(retn);
		}
		return retn;
	}

	public MetadataSchema clone()
	{ return clone(true); }

	public static MetadataSchema createFromJSON(String jsonText)
	{
		MetadataSchema retn = new MetadataSchema();
		// Parsing fills the freshly cleared instance, and null is returned instead of a partly
		// filled object when parsing fails.
		if (!retn.parseJSON(jsonText))
		{ retn = null; }
		return retn;
	}

	public static MetadataSchema createFromXML(String xmlText)
	{
		MetadataSchema retn = new MetadataSchema();
		if (!retn.parseXML(xmlText))
		{ retn = null; }
		return retn;
	}
	
	public static MetadataSchema createFromJSON(JsonValue jsonVal)
	{
		MetadataSchema retn = new MetadataSchema();
		if (!retn.parseJSON(jsonVal))
		{ retn = null; }
		return retn;
	}

	public static MetadataSchema createFromXML(Document xmlDoc)
	{
		MetadataSchema retn = new MetadataSchema();
		if (!retn.parseXML(xmlDoc))
		{ retn = null; }
		return retn;
	}

/*** implement functions ***/
	public String getXMLTag()
	{ return SqlDBSchema.decode(""); }

	public void refreshCache()
	{
		// Only the three cached fields are reset here, and the child collections are then asked to
		// drop their own caches.
		this.entRelList = null;
		this.packageIdMap = null;
		this.packageUIDMap = null;
		this.getPackages().refreshCache();
		this.getEntities().refreshCache();
	}

	public void clear()
	{
		// Empty versions and new empty collections give the same state as a new instance, and
		// refreshCache then drops any caches built from the old collections.
		this.coreVer = "";
		this.dataVer = "";
		this.packages = new PackageInfoColl(this);
		this.entities = new EntInfoColl(this);
		this.refreshCache();
	}

	public void onReadXmlNode(Element element)
	{
		// Version values default to empty when absent, and the nested objects are read into the
		// existing collections rather than replacing them.
		this.coreVer = this.getXmlValue(element, ShellUtil.decode(""), "");
		this.dataVer = this.getXmlValue(element, SqlDBSchema.decode(""), "");
		this.getXmlValueToObj(element, ShellUtil.decode(""), this.packages);
		this.getXmlValueToObj(element, SqlDBSchema.decode(""), this.entities);
	}

	public void onSaveXmlNode(Element element, boolean forSave)
	{
		// forSave is passed through unchanged to each nested value, which is written in the same
		// order as it is read.
		this.setXmlValue(element,ShellUtil.decode(""), this.coreVer, forSave);
		this.setXmlValue(element, SqlDBSchema.decode(""), this.dataVer, forSave);
		this.setXmlValue(element, ShellUtil.decode(""), this.packages, forSave);
		this.setXmlValue(element, SqlDBSchema.decode(""), this.entities, forSave);
	}

	public void onReadJsonValue(JsonValue jsonVal)
	{
		// The JSON version values are read as strings with an empty default, matching the XML
		// reader.
		this.coreVer = this.getAttrValue(jsonVal, SqlDBSchema.decode(""), "").getValToString();
		this.dataVer = this.getAttrValue(jsonVal, ShellUtil.decode(""), "").getValToString();
		this.getAttrValueToObj(jsonVal, SqlDBSchema.decode(""), this.packages);
		this.getAttrValueToObj(jsonVal, ShellUtil.decode(""), this.entities);
	}

	public void onSaveJsonValue(JsonValue jsonVal, boolean forSave)
	{
		// The members are written in the same order as onReadJsonValue reads them back.
		this.setAttrValue(jsonVal, SqlDBSchema.decode(""), this.coreVer, forSave);
		this.setAttrValue(jsonVal, ShellUtil.decode(""), this.dataVer, forSave);
		this.setAttrValue(jsonVal, SqlDBSchema.decode(""), this.packages, forSave);
		this.setAttrValue(jsonVal, ShellUtil.decode(""), this.entities, forSave);
		
	}
}
