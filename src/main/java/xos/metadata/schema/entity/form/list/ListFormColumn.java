/*
 * Models one column of a list form as a node in a tree: its display settings (cell id, name, type,
 * edit type, width, alignment, read-only, locked, total and sort flags), an attribute UID path,
 * and a nested ListFormColumnColl of child columns. The column finds its entity by asking its
 * parent collection, which asks its own parent in turn, and caches the answer until
 * setParentForLoad changes the parent. getAttrId and getAttrInfo resolve the attrUID path through
 * that entity and its related entities. The same twelve values are read and written in one order
 * for both JSON and XML, and clone copies them into a new column with the same parent.
 */
package xos.metadata.schema.entity.form.list;

import org.dom4j.Element;

import xos.ConvertUtil;
import xos.io.JsonSerializableBase;
import xos.json.IConvertJsonObject;
import xos.json.JsonField;
import xos.json.JsonValue;
import xos.lang.StringCollection;
import xos.metadata.schema.EntAttrInfo;
import xos.metadata.schema.EntInfo;
import xos.metadata.schema.MetadataSchema;
import xos.parse.FormulaItem;
import xos.script.ScriptCache;

public class ListFormColumn extends JsonSerializableBase implements IConvertJsonObject{

	private static final long serialVersionUID = -9223211620144248074L;

	
	/**
	 * Child columns nested under this one. A column whose collection is empty counts as a leaf in
	 * ListFormColumnColl.getLeafColumns. clear replaces it with a fresh collection whose parent is
	 * this column.
	 */
	@JsonField(name = "columns")
	private ListFormColumnColl columns;

	@JsonField(name = "align")
	private String align;

	@JsonField(name = "width")
	private String width;

	@JsonField(name = "cellName")
	private String cellName;

	@JsonField(name = "cellId")
	private String cellId;

	@JsonField(name = "isShowTotal")
	private boolean isShowTotal;
	
	@JsonField(name = "cellType")
	private String cellType;
	
	@JsonField(name = "isLocked")
	private boolean isLocked;

	@JsonField(name = "isOrderBy")
	private boolean isOrderBy;

	@JsonField(name = "attrUID")
	private String attrUID;

	@JsonField(name = "isReadOnly")
	private boolean isReadOnly;
	
	@JsonField(name = "editType")
	private String editType;

	/**
	 * Owner set by setParentForLoad. getEntity follows it only when it is exactly a
	 * ListFormColumnColl.
	 */
	private Object parentObj = null;
	
	/**
	 * Entity resolved lazily from the parent chain and reset whenever the parent changes. A null
	 * result is not remembered, so the lookup repeats until an entity is found.
	 */
	private EntInfo entityCache=null;
	
	public MetadataSchema getSchema() {
		EntInfo oEnt = this.getEntity();
		return oEnt != null ? oEnt.getSchema() : null;
	}	
	
	/**
	 * For the matching cell type, splits attrUID into a UID path and maps each UID to its
	 * attribute id, joining them with the separator. For example, UIDs u1,u2 resolve u1 on this
	 * entity, then u2 on u1's related entity, and give id(u1) and id(u2) joined. An empty UID list
	 * gives an empty string.
	 */
	public String getAttrId() {
		String str_Result = "";
		
		if (this.getCellType().equals(FormulaItem.ALLATORIxDEMO(""))) {
		
			StringCollection strlUids = ConvertUtil.toStringColl(this.getAttrUID(), ScriptCache.ALLATORIxDEMO(""));
			EntAttrInfo oAttr = null;
			StringCollection strlAttrIds = new StringCollection();
			
			for (Integer i = 0; i < strlUids.size(); i++) {
				String str_Uid = strlUids.get(i);
				EntInfo oEnt;
				// The first UID is looked up on this column's own entity, and each later one on
				// the entity related to the previous attribute.
				if (i == 0) {
					oEnt = this.getEntity();
				} else {
					oEnt = oAttr.getRelEntInfo();  
				}
				
				if (oEnt != null) {
					oAttr = oEnt.getAttrInfoByUID(str_Uid);
				} else {
					oAttr = null;
				}

				// Any unresolved step discards the whole path, so a partly valid chain yields an
				// empty string rather than a prefix.
				if (oAttr == null) {
					strlAttrIds.clear();
					break;
				}

				strlAttrIds.add(oAttr.getAttrId());
			}
			str_Result = ConvertUtil.toString(strlAttrIds, FormulaItem.ALLATORIxDEMO(""));
		}
		else {
			// For other cell types, the stored UID text is returned unchanged.
			str_Result = this.getAttrUID();
		}
		return str_Result;
	}
		
	/**
	 * Starts from the defaults in clear, with no parent and therefore no entity.
	 */
	public ListFormColumn() {
		this.clear();
	}
	
	public String getXMLTag() {
		return ScriptCache.ALLATORIxDEMO("");
	}
	
	/**
	 * Walks the same UID path as getAttrId but returns the final attribute itself. It returns null
	 * for another cell type, an empty path, or any step that cannot be resolved.
	 */
	public EntAttrInfo getAttrInfo() {
		EntAttrInfo oRet = null;
		if (this.getCellType().equals(ScriptCache.ALLATORIxDEMO(""))) {
		
			StringCollection strlUids = ConvertUtil.toStringColl(this.getAttrUID(), FormulaItem.ALLATORIxDEMO(""));
			EntAttrInfo oAttr = null;
			
			for (Integer i = 0; i < strlUids.size(); i++) {
				String str_Uid = strlUids.get(i);
				EntInfo oEnt;
				if (i == 0) {
					oEnt = this.getEntity();
				} else {
					oEnt = oAttr.getRelEntInfo();  
				}
				
				if (oEnt != null) {
					oAttr = oEnt.getAttrInfoByUID(str_Uid);
				} else {
					oAttr = null;
				}

				if (oAttr == null) {
					oRet = null;
					break;
				}
			}
			oRet = oAttr;
		}
		return oRet;
	}
	
	@Override
	public void onReadJsonValue(JsonValue jVal) {
		cellId = this.getAttrValue(jVal, ScriptCache.ALLATORIxDEMO(""),  "").getValToString();
		cellType = this.getAttrValue(jVal, FormulaItem.ALLATORIxDEMO(""),  "").getValToString();
		cellName = this.getAttrValue(jVal, ScriptCache.ALLATORIxDEMO(""),  "").getValToString();
		attrUID = this.getAttrValue(jVal, FormulaItem.ALLATORIxDEMO(""),  "").getValToString();
		editType = this.getAttrValue(jVal, ScriptCache.ALLATORIxDEMO(""),  "").getValToString();
		isReadOnly = this.getAttrValue(jVal, FormulaItem.ALLATORIxDEMO(""),  true).getValToBool();
		isLocked = this.getAttrValue(jVal, ScriptCache.ALLATORIxDEMO(""),  false).getValToBool();
		isShowTotal = this.getAttrValue(jVal, FormulaItem.ALLATORIxDEMO(""),  false).getValToBool();
		isOrderBy = this.getAttrValue(jVal, ScriptCache.ALLATORIxDEMO(""),  true).getValToBool();
		width = this.getAttrValue(jVal, FormulaItem.ALLATORIxDEMO(""),  "").getValToString();
		align = this.getAttrValue(jVal, ScriptCache.ALLATORIxDEMO(""),  "").getValToString();
		// Children load into the collection that clear created, so they are already parented to
		// this column.
		getAttrValueToObj(jVal, FormulaItem.ALLATORIxDEMO(""),columns);
	}
	
	/**
	 * Changing the parent invalidates the cached entity, because it was derived from the old
	 * parent.
	 */
	public void setParentForLoad(Object obj) {
		parentObj = obj;
		entityCache=null;
	}
	
	public void onSaveXmlNode(Element xmlNode, boolean bExportSpaceAttr) {
		setXmlValue(xmlNode, FormulaItem.ALLATORIxDEMO(""), cellId, bExportSpaceAttr);
		setXmlValue(xmlNode, ScriptCache.ALLATORIxDEMO(""), cellType, bExportSpaceAttr);
		setXmlValue(xmlNode, FormulaItem.ALLATORIxDEMO(""), cellName, bExportSpaceAttr);
		setXmlValue(xmlNode, ScriptCache.ALLATORIxDEMO(""), attrUID, bExportSpaceAttr);
		setXmlValue(xmlNode, FormulaItem.ALLATORIxDEMO(""), editType, bExportSpaceAttr);
		setXmlValue(xmlNode, ScriptCache.ALLATORIxDEMO(""), ConvertUtil.toString(isReadOnly), bExportSpaceAttr);
		setXmlValue(xmlNode, FormulaItem.ALLATORIxDEMO(""), ConvertUtil.toString(isLocked), bExportSpaceAttr);
		setXmlValue(xmlNode, ScriptCache.ALLATORIxDEMO(""), ConvertUtil.toString(isShowTotal), bExportSpaceAttr);
		setXmlValue(xmlNode, FormulaItem.ALLATORIxDEMO(""), ConvertUtil.toString(isOrderBy), bExportSpaceAttr);
		setXmlValue(xmlNode, ScriptCache.ALLATORIxDEMO(""), width, bExportSpaceAttr);
		setXmlValue(xmlNode, FormulaItem.ALLATORIxDEMO(""), align, bExportSpaceAttr);
		setXmlValue(xmlNode, ScriptCache.ALLATORIxDEMO(""),columns, bExportSpaceAttr);
	}
	
	public ListFormColumn clone() {
		// The copy keeps the same parent object, so it resolves the same entity, but it gets its
		// own cloned child tree.
		ListFormColumn r = new ListFormColumn(parentObj);
		r.cellId = cellId;
		r.cellType = cellType;
		r.cellName = cellName;
		r.attrUID = attrUID;
		r.editType = editType;
		r.isReadOnly = isReadOnly;
		r.isLocked = isLocked;
		r.isShowTotal = isShowTotal;
		r.isOrderBy = isOrderBy;
		r.width = width;
		r.align = align;

		r.columns = columns.clone();
		// The cloned collection was built with the original column as its parent. Without
		// re-parenting it here, the copy's children would resolve their entity through the
		// original column.
		r.columns.setParentForLoad(r);

		return r;

	}
	
	/**
	 * Restores the defaults and drops any child columns by giving the column a new empty
	 * collection.
	 */
	public void clear() {
		cellId = "";
		cellType = "";
		cellName = "";
		attrUID = "";
		editType = "";
		isReadOnly = true;
		isLocked = false;
		isShowTotal = false;
		isOrderBy = true;
		width = "";
		align = "";
		columns = new ListFormColumnColl(this);

		// Lets the schema rebuild its cache after the reset. In the constructors the parent is
		// still null at this point, so getSchema returns null and nothing happens.
		this.refreshSchema();
	}
	
	public String getCellType() {
		return cellType;
	}
	
	public void setAttrUID(String value) {
		attrUID = value;
	}

	public void onSaveJsonValue(JsonValue jVal, boolean bExportSpaceAttr) {
		setAttrValue(jVal, ScriptCache.ALLATORIxDEMO(""), cellId, bExportSpaceAttr);
		setAttrValue(jVal, FormulaItem.ALLATORIxDEMO(""), cellType, bExportSpaceAttr);
		setAttrValue(jVal, ScriptCache.ALLATORIxDEMO(""), cellName, bExportSpaceAttr);
		setAttrValue(jVal, FormulaItem.ALLATORIxDEMO(""), attrUID, bExportSpaceAttr);
		setAttrValue(jVal, ScriptCache.ALLATORIxDEMO(""), editType, bExportSpaceAttr);
		setAttrValue(jVal, FormulaItem.ALLATORIxDEMO(""), isReadOnly, bExportSpaceAttr);
		setAttrValue(jVal, ScriptCache.ALLATORIxDEMO(""), isLocked, bExportSpaceAttr);
		setAttrValue(jVal, FormulaItem.ALLATORIxDEMO(""), isShowTotal, bExportSpaceAttr);
		setAttrValue(jVal, ScriptCache.ALLATORIxDEMO(""), isOrderBy, bExportSpaceAttr);
		setAttrValue(jVal, FormulaItem.ALLATORIxDEMO(""), width, bExportSpaceAttr);
		setAttrValue(jVal, ScriptCache.ALLATORIxDEMO(""), align, bExportSpaceAttr);
		setAttrValue(jVal, FormulaItem.ALLATORIxDEMO(""),columns, bExportSpaceAttr);
	}
	
    /**
     * Performs no checks: it always reports valid and leaves the builder untouched.
     */
    public boolean valid(StringBuilder strErrorBuild) {
		
		return true;
	}
    
	public void setCellName(String value) {
		cellName = value;
	}
	
	public EntInfo getEntity() {
		// A parent that is a subclass, or any other type, is not followed, and the entity stays
		// null.
		if(entityCache==null&&parentObj != null&&parentObj.getClass()==ListFormColumnColl.class){
			ListFormColumnColl coll=(ListFormColumnColl)parentObj;
			if(coll!=null){
				entityCache=coll.getEntity();
			}
		}
		return entityCache;
	}

	public void setAlign(String value) {
		align = value;
	}
	
	private void refreshSchema() {
		MetadataSchema oSchema = this.getSchema();
		if (oSchema != null) {
			oSchema.refreshCache();
		}
	}

	public void setIsOrderBy(boolean value) {
		isOrderBy = value;
	}

	public void setCellType(String value) {
		cellType = value;
	}
	
	public void setCellId(String value) {
		cellId = value;
	}

	@Override
	public void onReadXmlNode(Element xmlNode) {
		cellId = getXmlValue(xmlNode, FormulaItem.ALLATORIxDEMO(""),  "");
		cellType = getXmlValue(xmlNode, ScriptCache.ALLATORIxDEMO(""),  "");
		cellName = getXmlValue(xmlNode, FormulaItem.ALLATORIxDEMO(""),  "");
		attrUID = getXmlValue(xmlNode, ScriptCache.ALLATORIxDEMO(""),  "");
		editType = getXmlValue(xmlNode, FormulaItem.ALLATORIxDEMO(""),  "");
		isReadOnly = ConvertUtil.toBoolean(getXmlValue(xmlNode, ScriptCache.ALLATORIxDEMO(""),  FormulaItem.ALLATORIxDEMO("")));
		isLocked = ConvertUtil.toBoolean(getXmlValue(xmlNode, ScriptCache.ALLATORIxDEMO(""),  FormulaItem.ALLATORIxDEMO("")));
		isShowTotal = ConvertUtil.toBoolean(getXmlValue(xmlNode, ScriptCache.ALLATORIxDEMO(""),  FormulaItem.ALLATORIxDEMO("")));
		isOrderBy = ConvertUtil.toBoolean(getXmlValue(xmlNode, ScriptCache.ALLATORIxDEMO(""),  FormulaItem.ALLATORIxDEMO("")));
		width = getXmlValue(xmlNode, ScriptCache.ALLATORIxDEMO(""),  "");
		align = getXmlValue(xmlNode, FormulaItem.ALLATORIxDEMO(""),  "");
		getXmlValueToObj(xmlNode, ScriptCache.ALLATORIxDEMO(""),columns);
	}
	
	/**
	 * clear runs before the parent is set, so its schema refresh reaches no schema;
	 * setParentForLoad then starts with an empty entity cache.
	 */
	public ListFormColumn(Object obj) {
		this.clear();
		this.setParentForLoad(obj);
	}
	
	public String getAttrUID() {
		return attrUID;
	}

	public String getEditType() {
		return editType;
	}

	public String getWidth() {
		return width;
	}

	public void setEditType(String value) {
		editType = value;
	}

	public boolean getIsReadOnly() {
		return isReadOnly;
	}
	
	public void setIsReadOnly(boolean value) {
		isReadOnly = value;
	}
	
	/**
	 * Passes down the child tree so every nested collection discards its id index.
	 */
	public void refreshCache() {
		columns.refreshCache();
	}
	
	public boolean getIsShowTotal() {
		return isShowTotal;
	}
	
	public String getCellName() {
		return cellName;
	}
	
	public String getAlign() {
		return align;
	}
	
	public void setWidth(String value) {
		width = value;
	}
	
	public boolean getIsLocked() {
		return isLocked;
	}
	
	public void setIsLocked(boolean value) {
		isLocked = value;
	}

	public boolean getIsOrderBy() {
		return isOrderBy;
	}

	public String getCellId() {
		return cellId;
	}
	
	public ListFormColumnColl getColumns() {
		return columns;
	}

	public void setIsShowTotal(boolean value) {
		isShowTotal = value;
	}
}
