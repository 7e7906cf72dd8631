/*
 * Holds the settings of one cell in an information form: identity, type, display flags, layout
 * spans, frame options and an attribute reference. The cell finds its entity through its parent
 * collection and caches it. From the entity it reaches the metadata schema and the attribute path
 * named by its attribute UID. Its state is written to and read from both XML nodes and JSON values
 * through base class helpers, with each field under its own key, and the constructors reset every
 * field through clear before any parent is set.
 */
package xos.metadata.schema.entity.form.info;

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
import xos.thread.CacheHash;
import xos.thread.RWHashtable;

/**
 * Serialized to JSON and XML through the onSave and onRead hooks below; the fields also carry
 * JsonField annotations naming their JSON keys.
 */
public class InfoFormCell extends JsonSerializableBase implements IConvertJsonObject {

	private static final long serialVersionUID = 2342724206524717748L;
	public String getCssName() {
		return cssName;
	}
	
	/**
	 * The cell has no parent here, so getEntity and getSchema return null until setParentForLoad
	 * is called.
	 */
	public InfoFormCell() {
		super();
		clear();
	}

	/**
	 * Has no effect while the cell has no entity or the entity has no schema.
	 */
	private void refreshSchemaCache() {
		MetadataSchema schema = getSchema();
		if (schema != null) {
			schema.refreshCache();
		}
	}

	/**
	 * Strings default to empty, isShowName and isShowFrameBorder to true, and the other three
	 * flags to false; onReadJsonValue falls back to these same defaults for absent keys, so the
	 * two should be changed together.
	 */
	@Override
	public void clear() {
		cellId = "";
		cellType = "";
		isShowName = true;
		cellName = "";
		attrUid = "";
		editType = "";
		cssName = "";
		rowSpan = "";
		colSpan = "";
		height = "";
		url = "";
		isShowFrameBorder = true;
		frameScrolling = "";
		isReadOnly = false;
		isLocked = false;
		isEnableOnChange = false;
		onChangeJs = "";
		desc = "";
		
		// When clear runs from a constructor, parentObject is still null, so no schema is reached
		// and nothing is refreshed.
		this.refreshSchemaCache();
	}
	
	public void setCssName(String cssName) {
		this.cssName = cssName;
	}

	public void refreshCache() {
	}

	/**
	 * Delegates through getEntity, so it returns null whenever the parent is not an
	 * InfoFormCellColl or that collection yields no entity.
	 */
	public MetadataSchema getSchema() {
		EntInfo entity = getEntity();
		return ((entity!=null)?(entity.getSchema()):(null));
	}


	public boolean valid(StringBuilder strErrorBuild) {
		boolean isValid = true;
		return isValid;
	}

	/**
	 * The copy gets the same parent, but its entity cache starts empty and is resolved again on
	 * first use; all eighteen serialized fields are copied one by one, so a new field must be
	 * added here as well.
	 */
	@Override
	public InfoFormCell clone() {
		InfoFormCell cloned = new InfoFormCell(parentObject);

		cloned.cellId = cellId;
		cloned.cellType = cellType;
		cloned.isShowName = isShowName;
		cloned.cellName = cellName;
		cloned.attrUid = attrUid;
		cloned.editType = editType;
		cloned.cssName = cssName;
		cloned.rowSpan = rowSpan;
		cloned.colSpan = colSpan;
		cloned.height = height;
		cloned.url = url;
		cloned.isShowFrameBorder = isShowFrameBorder;
		cloned.frameScrolling = frameScrolling;
		cloned.isReadOnly = isReadOnly;
		cloned.isLocked = isLocked;
		cloned.isEnableOnChange = isEnableOnChange;
		cloned.onChangeJs = onChangeJs;
		cloned.desc = desc;

		return cloned;
	}

	public String getCellId() {
		return cellId;
	}

	public String getCellName() {
		return cellName;
	}

	public String getCellType() {
		return cellType;
	}

	/**
	 * For a cell whose type matches a fixed key, the attribute UID is split into a list read as a
	 * path: the first UID is looked up in the cell's own entity, and each later UID in the related
	 * entity of the attribute found just before. The result joins the ids of the attributes on
	 * that path. For any other cell type the stored UID is returned unchanged.
	 */
	public String getAttrId() {
		String strAttrId = "";
		
		String strCellType = getCellType();
		
		if (strCellType.equals(CacheHash.ALLATORIxDEMO(""))) {
			// Follow the attribute UID chain through related entities and collect the attribute ids
			StringCollection arrAttrIds = new StringCollection();
			StringCollection arrAttrUIDs = ConvertUtil.toStringColl(getAttrUID(), RWHashtable.ALLATORIxDEMO(""));
			EntAttrInfo attr = null;
			EntInfo entity = null;
			for (Integer i = 0; i<arrAttrUIDs.size(); i++) {
				String attrUID = arrAttrUIDs.get(i);
				// At i = 0 the lookup starts from the cell's entity; for i > 0 attr is the
				// attribute from the previous step, non-null because a null one ends the loop.
				// Example: UIDs A then B, where A is found in the cell's entity and has related
				// entity R, and B is then looked up in R; both ids are collected in that order.
				entity = (((i.intValue()==0)?(getEntity()):((attr.getRelEntInfo()))));
				attr = ((entity!=null)?(entity.getAttrInfoByUID(attrUID)):(null));
				if (attr!=null) {
					arrAttrIds.add(attr.getAttrId());
				} else {
					// A broken link anywhere drops the ids already gathered, so a partly resolved
					// path yields no ids rather than a prefix.
					arrAttrIds.clear();
					break;
				}
			}
			strAttrId = ConvertUtil.toString(arrAttrIds, CacheHash.ALLATORIxDEMO(""));
		} else {
			strAttrId = getAttrUID();
		}

		return strAttrId;
	}

	/**
	 * Walks the UID path the same way as getAttrId but returns only the attribute at its end. It
	 * returns null when the cell type does not match, when the list has no entries, or when any
	 * step has no entity or no matching attribute.
	 */
	public EntAttrInfo getAttrInfo() {
		EntAttrInfo attrInfo = null;
		
		String strCellType = getCellType();
		
		if (strCellType.equals(RWHashtable.ALLATORIxDEMO(""))) {
			StringCollection arrAttrUIDs = ConvertUtil.toStringColl(getAttrUID(), CacheHash.ALLATORIxDEMO(""));
			attrInfo = null;
			for (Integer i = 0; i<arrAttrUIDs.size(); i++) {
				String attrUID = arrAttrUIDs.get(i);
				EntInfo entity = (((i.intValue()==0)?(getEntity()):((attrInfo.getRelEntInfo()))));
				attrInfo = ((entity!=null)?(entity.getAttrInfoByUID(attrUID)):(null));
				if (attrInfo==null) {
					break;
				}
			}
		}

		return attrInfo;
	}

	public String getAttrUID() {
		return attrUid;
	}

	public String getColSpan() {
		return colSpan;
	}

	public String getDesc() {
		return desc;
	}

	public String getFrameScrolling() {
		return frameScrolling;
	}

	public String getHeight() {
		return height;
	}

	public String getEditType() {
		return editType;
	}

	public boolean getIsEnableOnChange() {
		return isEnableOnChange;
	}

	public boolean getIsLocked() {
		return isLocked;
	}

	public boolean getIsReadOnly() {
		return isReadOnly;
	}

	public boolean getIsShowFrameBorder() {
		return isShowFrameBorder;
	}

	public boolean getIsShowName() {
		return isShowName;
	}

	public String getOnChangeJS() {
		return onChangeJs;
	}

	public String getRowSpan() {
		return rowSpan;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * Entity of the parent collection, filled lazily by getEntity; a null result is not stored, so
	 * the lookup is retried on each later call.
	 */
	private EntInfo cachedEntity = null;
	public EntInfo getEntity() {
		if (cachedEntity==null) {
			if (parentObject != null) {
				Class<?> parentClazz = parentObject.getClass();
				// Only a parent whose class is exactly InfoFormCellColl counts; a subclass
				// instance or any other parent leaves the entity null.
				if (parentClazz == InfoFormCellColl.class) {
					InfoFormCellColl cellColl = (InfoFormCellColl)parentObject;
					if (cellColl!=null) {
						cachedEntity = cellColl.getEntity();
					}
				}
			}
		}
		return cachedEntity;

	}

	private Object parentObject = null;
	/**
	 * Replacing the parent empties the entity cache, so the next getEntity resolves the entity
	 * from the new parent.
	 */
	@Override
	public void setParentForLoad(Object parentObject) {
		this.parentObject = parentObject;
		cachedEntity = null;
	}

	/**
	 * clear runs before the parent is stored, so its schema refresh reaches nothing; the parent is
	 * then set and the entity cache emptied.
	 */
	public InfoFormCell(Object parentObject) {
		super();
		
		clear();
		
		this.setParentForLoad(parentObject);
	}

	public void setColSpan(String colSpan) {
		this.colSpan = colSpan;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setCellId(String cellId) {
		this.cellId = cellId;
	}

	public void setFrameScrolling(String frameScrolling) {
		this.frameScrolling = frameScrolling;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public void setEditType(String editType) {
		this.editType = editType;
	}

	public void setIsEnableOnChange(boolean isEnableOnChange) {
		this.isEnableOnChange = isEnableOnChange;
	}

	public void setIsLocked(boolean isLocked) {
		this.isLocked = isLocked;
	}

	public void setIsReadOnly(boolean isReadOnly) {
		this.isReadOnly = isReadOnly;
	}

	public void setIsShowFrameBorder(boolean isShowFrameBorder) {
		this.isShowFrameBorder = isShowFrameBorder;
	}

	public void setIsShowName(boolean isShowName) {
		this.isShowName = isShowName;
	}

	public void setOnChangeJS(String onChangeJS) {
		this.onChangeJs = onChangeJS;
	}

	public void setRowSpan(String rowSpan) {
		this.rowSpan = rowSpan;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setCellName(String cellname) {
		this.cellName = cellname;
	}

	public void setCellType(String cellType) {
		this.cellType = cellType;
	}

	public void setAttrUID(String attrUID) {
		this.attrUid = attrUID;
	}

	/**
	 * Row span, column span and height are kept as strings and are written and read back
	 * unchanged. The JSON names for attrUid and onChangeJs are spelled attrUID and onChangeJS,
	 * matching their accessors.
	 */
	@JsonField(name="cellId") private String cellId;
	@JsonField(name="cellType") private String cellType;
	@JsonField(name="isShowName") private boolean isShowName;
	@JsonField(name="cellName") private String cellName;
	@JsonField(name="attrUID") private String attrUid;
	@JsonField(name="editType") private String editType;
	@JsonField(name="cssName") private String cssName;
	@JsonField(name="rowSpan") private String rowSpan;
	@JsonField(name="colSpan") private String colSpan;
	@JsonField(name="height") private String height;
	@JsonField(name="url") private String url;
	@JsonField(name="isShowFrameBorder") private boolean isShowFrameBorder;
	@JsonField(name="frameScrolling") private String frameScrolling;
	@JsonField(name="isReadOnly") private boolean isReadOnly;
	@JsonField(name="isLocked") private boolean isLocked;
	@JsonField(name="isEnableOnChange") private boolean isEnableOnChange;
	@JsonField(name="onChangeJS") private String onChangeJs;
	@JsonField(name="desc") private String desc;
	/**
	 * Each field is handed to the base class helper with the isSave flag under its own key, and
	 * the boolean flags are first turned into strings by ConvertUtil. The key each field uses here
	 * must match the key it uses in onReadXmlNode.
	 */
	@Override
	public void onSaveXmlNode(Element node, boolean isSave) {
		setXmlValue(node, CacheHash.ALLATORIxDEMO(""), cellId, isSave);
		setXmlValue(node, RWHashtable.ALLATORIxDEMO(""), cellType, isSave);
		setXmlValue(node, CacheHash.ALLATORIxDEMO(""), ConvertUtil.toString(isShowName), isSave);
		setXmlValue(node, RWHashtable.ALLATORIxDEMO(""), cellName, isSave);
		setXmlValue(node, CacheHash.ALLATORIxDEMO(""), attrUid, isSave);
		setXmlValue(node, RWHashtable.ALLATORIxDEMO(""), editType, isSave);
		setXmlValue(node, CacheHash.ALLATORIxDEMO(""), cssName, isSave);
		setXmlValue(node, RWHashtable.ALLATORIxDEMO(""), rowSpan, isSave);
		setXmlValue(node, CacheHash.ALLATORIxDEMO(""), colSpan, isSave);
		setXmlValue(node, RWHashtable.ALLATORIxDEMO(""), height, isSave);
		setXmlValue(node, CacheHash.ALLATORIxDEMO(""), url, isSave);
		setXmlValue(node, RWHashtable.ALLATORIxDEMO(""), ConvertUtil.toString(isShowFrameBorder), isSave);
		setXmlValue(node, CacheHash.ALLATORIxDEMO(""), frameScrolling, isSave);
		setXmlValue(node, RWHashtable.ALLATORIxDEMO(""), ConvertUtil.toString(isReadOnly), isSave);
		setXmlValue(node, CacheHash.ALLATORIxDEMO(""), ConvertUtil.toString(isLocked), isSave);
		setXmlValue(node, RWHashtable.ALLATORIxDEMO(""), ConvertUtil.toString(isEnableOnChange), isSave);
		setXmlValue(node, CacheHash.ALLATORIxDEMO(""), onChangeJs, isSave);
		setXmlValue(node, RWHashtable.ALLATORIxDEMO(""), desc, isSave);
	}

	@Override
	public String getXMLTag() {
		return RWHashtable.ALLATORIxDEMO("");
	}

	/**
	 * String fields absent from the node fall back to an empty string; each flag reads its text
	 * with a fixed default and converts it with ConvertUtil.toBoolean. Unlike clear, this does not
	 * refresh the schema cache.
	 */
	@Override
	public void onReadXmlNode(Element node) {
		cellId = getXmlValue(node, CacheHash.ALLATORIxDEMO(""), "");
		cellType = getXmlValue(node, RWHashtable.ALLATORIxDEMO(""), "");
		isShowName = ConvertUtil.toBoolean(getXmlValue(node, CacheHash.ALLATORIxDEMO(""), RWHashtable.ALLATORIxDEMO("")));
		cellName = getXmlValue(node, CacheHash.ALLATORIxDEMO(""), "");
		attrUid = getXmlValue(node, RWHashtable.ALLATORIxDEMO(""), "");
		editType = getXmlValue(node, CacheHash.ALLATORIxDEMO(""), "");
		cssName = getXmlValue(node, RWHashtable.ALLATORIxDEMO(""), "");
		rowSpan = getXmlValue(node, CacheHash.ALLATORIxDEMO(""), "");
		colSpan = getXmlValue(node, RWHashtable.ALLATORIxDEMO(""), "");
		height = getXmlValue(node, CacheHash.ALLATORIxDEMO(""), "");
		url = getXmlValue(node, RWHashtable.ALLATORIxDEMO(""), "");
		isShowFrameBorder = ConvertUtil.toBoolean(getXmlValue(node, CacheHash.ALLATORIxDEMO(""), RWHashtable.ALLATORIxDEMO("")));
		frameScrolling = getXmlValue(node, CacheHash.ALLATORIxDEMO(""), "");
		isReadOnly = ConvertUtil.toBoolean(getXmlValue(node, RWHashtable.ALLATORIxDEMO(""), CacheHash.ALLATORIxDEMO("")));
		isLocked = ConvertUtil.toBoolean(getXmlValue(node, RWHashtable.ALLATORIxDEMO(""), CacheHash.ALLATORIxDEMO("")));
		isEnableOnChange = ConvertUtil.toBoolean(getXmlValue(node, RWHashtable.ALLATORIxDEMO(""), CacheHash.ALLATORIxDEMO("")));
		onChangeJs = getXmlValue(node, RWHashtable.ALLATORIxDEMO(""), "");
		desc = getXmlValue(node, CacheHash.ALLATORIxDEMO(""), "");
	}

	/**
	 * Flags are passed as booleans here, whereas the XML path converts them to strings first.
	 */
	@Override
	public void onSaveJsonValue(JsonValue jsonValue, boolean isSave) {
		setAttrValue(jsonValue, RWHashtable.ALLATORIxDEMO(""), cellId, isSave);
		setAttrValue(jsonValue, CacheHash.ALLATORIxDEMO(""), cellType, isSave);
		setAttrValue(jsonValue, RWHashtable.ALLATORIxDEMO(""), isShowName, isSave);
		setAttrValue(jsonValue, CacheHash.ALLATORIxDEMO(""), cellName, isSave);
		setAttrValue(jsonValue, RWHashtable.ALLATORIxDEMO(""), attrUid, isSave);
		setAttrValue(jsonValue, CacheHash.ALLATORIxDEMO(""), editType, isSave);
		setAttrValue(jsonValue, RWHashtable.ALLATORIxDEMO(""), cssName, isSave);
		setAttrValue(jsonValue, CacheHash.ALLATORIxDEMO(""), rowSpan, isSave);
		setAttrValue(jsonValue, RWHashtable.ALLATORIxDEMO(""), colSpan, isSave);
		setAttrValue(jsonValue, CacheHash.ALLATORIxDEMO(""), height, isSave);
		setAttrValue(jsonValue, RWHashtable.ALLATORIxDEMO(""), url, isSave);
		setAttrValue(jsonValue, CacheHash.ALLATORIxDEMO(""), isShowFrameBorder, isSave);
		setAttrValue(jsonValue, RWHashtable.ALLATORIxDEMO(""), frameScrolling, isSave);
		setAttrValue(jsonValue, CacheHash.ALLATORIxDEMO(""), isReadOnly, isSave);
		setAttrValue(jsonValue, RWHashtable.ALLATORIxDEMO(""), isLocked, isSave);
		setAttrValue(jsonValue, CacheHash.ALLATORIxDEMO(""), isEnableOnChange, isSave);
		setAttrValue(jsonValue, RWHashtable.ALLATORIxDEMO(""), onChangeJs, isSave);
		setAttrValue(jsonValue, CacheHash.ALLATORIxDEMO(""), desc, isSave);
	}

	/**
	 * Absent keys take the same defaults as clear: empty strings, true for isShowName and
	 * isShowFrameBorder, and false for isReadOnly, isLocked and isEnableOnChange. Each value is
	 * read back with getValToString or getValToBool to fit the field's type.
	 */
	@Override
	public void onReadJsonValue(JsonValue jsonValue) {
		cellId = getAttrValue(jsonValue, RWHashtable.ALLATORIxDEMO(""), "").getValToString();
		cellType = getAttrValue(jsonValue, CacheHash.ALLATORIxDEMO(""), "").getValToString();
		isShowName = getAttrValue(jsonValue, RWHashtable.ALLATORIxDEMO(""), true).getValToBool();
		cellName = getAttrValue(jsonValue, CacheHash.ALLATORIxDEMO(""), "").getValToString();
		attrUid = getAttrValue(jsonValue, RWHashtable.ALLATORIxDEMO(""), "").getValToString();
		editType = getAttrValue(jsonValue, CacheHash.ALLATORIxDEMO(""), "").getValToString();
		cssName = getAttrValue(jsonValue, RWHashtable.ALLATORIxDEMO(""), "").getValToString();
		rowSpan = getAttrValue(jsonValue, CacheHash.ALLATORIxDEMO(""), "").getValToString();
		colSpan = getAttrValue(jsonValue, RWHashtable.ALLATORIxDEMO(""), "").getValToString();
		height = getAttrValue(jsonValue, CacheHash.ALLATORIxDEMO(""), "").getValToString();
		url = getAttrValue(jsonValue, RWHashtable.ALLATORIxDEMO(""), "").getValToString();
		isShowFrameBorder = getAttrValue(jsonValue, CacheHash.ALLATORIxDEMO(""), true).getValToBool();
		frameScrolling = getAttrValue(jsonValue, RWHashtable.ALLATORIxDEMO(""), "").getValToString();
		isReadOnly = getAttrValue(jsonValue, CacheHash.ALLATORIxDEMO(""), false).getValToBool();
		isLocked = getAttrValue(jsonValue, RWHashtable.ALLATORIxDEMO(""), false).getValToBool();
		isEnableOnChange = getAttrValue(jsonValue, CacheHash.ALLATORIxDEMO(""), false).getValToBool();
		onChangeJs = getAttrValue(jsonValue, RWHashtable.ALLATORIxDEMO(""), "").getValToString();
		desc = getAttrValue(jsonValue, CacheHash.ALLATORIxDEMO(""), "").getValToString();
	}
	
}
