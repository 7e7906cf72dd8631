/*
 * Holds the settings of one list view (id, name, edit level, SQL condition, sort attribute and
 * direction, display and paging flags, description, and an owned column collection) and moves them
 * between its fields and an XML node or JSON value through the read and save hooks of
 * JsonSerializableBase. The view reaches its data entity lazily through its parent: only a parent
 * whose class is exactly ListFormViewColl yields an entity, which is then cached, and the schema
 * is reached through that entity. setParentForLoad resets that cache, and clear() rebuilds the
 * columns and then asks the schema, if reachable, to refresh its cache.
 */
package xos.metadata.schema.entity.form.list;

import org.dom4j.Element;

import xos.ConvertUtil;
import xos.io.JsonSerializableBase;
import xos.json.IConvertJsonObject;
import xos.json.JsonField;
import xos.json.JsonValue;
import xos.json.db.JsonDB;
import xos.metadata.schema.EntAttrInfo;
import xos.metadata.schema.EntInfo;
import xos.metadata.schema.MetadataSchema;
import xos.sql.db.SqlDBSchema;

/**
 * 列表视图<br>
 *
 */
public class ListFormView extends JsonSerializableBase implements IConvertJsonObject {

	private static final long serialVersionUID = 5858773223900528505L;

	// 视图编号
	@JsonField(name = "viewId")
	private String viewId;
	// 视图名称
	@JsonField(name = "viewName")
	private String viewName;
	// 编辑条件
	@JsonField(name = "editLevel")
	private String editLevel;
	// SQL条件
	@JsonField(name = "sqlWhere")
	private String sqlWhere;
	// 排序属性
	@JsonField(name = "sortAttrUID")
	private String sortAttrUID;
	// 排序方向
	@JsonField(name = "sortDirection")
	private String sortDirection;
	// 是否显示标签
	@JsonField(name = "isShowLabel")
	private boolean isShowLabel;
	// 卡片列数
	@JsonField(name = "cardCols")
	private String cardCols;
	// 是否分页
	@JsonField(name = "isAllowPage")
	private boolean isAllowPage;
	// 是否显示总计区域
	@JsonField(name = "isAllowTotalArea")
	private boolean isAllowTotalArea;
	// 视图说明
	@JsonField(name = "desc")
	private String desc;
	// 视图列信息
	@JsonField(name = "columns")
	private ListFormColumnColl columns;
	// 是否禁用
	@JsonField(name = "isDisabled")
	private boolean isDisabled;
	// 是否多选
	@JsonField(name = "isMultiSelect")
	private boolean isMultiSelect;
	// 是否显示分页导航区域
	@JsonField(name = "isPageNavArea")
	private boolean isPageNavArea;
	// 是否显示分页信息区域
	@JsonField(name = "isPageMessArea")
	private boolean isPageMessArea;
	// 是否显示分页合计区域
	@JsonField(name = "isPageTotalArea")
	private boolean isPageTotalArea;

	// 父对象
	private Object parent = null;

	// 对应的数据实体
	private EntInfo entity = null;

	// 构造函数，并设置父对象
	public ListFormView(Object parent) {
		// Runs before the parent is set, so here getSchema() inside clear() finds no entity and no
		// schema cache is refreshed.
		this.clear();
		// Stores the parent and drops any cached entity, so the first getEntity() call resolves it
		// from this parent.
		setParentForLoad(parent);
	}

	// 获取排序主属性编号
	public String getSortAttrId() {
		// Returns "" when sortAttrUID is empty, when no entity is reachable, or when the entity
		// has no attribute with that UID. Example: sortAttrUID "u1" matching an attribute whose id
		// is "name" gives "name".
		String strSortID = "";
		if (sortAttrUID != null && sortAttrUID.length() > 0) {
			EntInfo entInfo = getEntity();
			if (entInfo != null) {
				EntAttrInfo sortAttr = entInfo.getAttrInfoByUID(sortAttrUID);
				if (sortAttr != null)
					strSortID = sortAttr.getAttrId();
			}
		}
		return strSortID;
	}

	public void setViewName(String viewName) {
		this.viewName = viewName;
	}

	@Override
	public void onReadJsonValue(JsonValue jVal) {
		// Each key is read with the default given as the third argument; the boolean defaults
		// passed here (true, true, false) are the same values clear() sets.
		this.viewId = this.getAttrValue(jVal, JsonDB.decodeString(""), "").getValToString();
		this.viewName = this.getAttrValue(jVal, SqlDBSchema.decodeString(""), "").getValToString();
		this.editLevel = this.getAttrValue(jVal, JsonDB.decodeString(""), "").getValToString();
		this.sqlWhere = this.getAttrValue(jVal, SqlDBSchema.decodeString(""), "").getValToString();
		this.sortAttrUID = this.getAttrValue(jVal, JsonDB.decodeString(""), "").getValToString();
		this.sortDirection = this.getAttrValue(jVal, SqlDBSchema.decodeString(""), "").getValToString();
		this.isShowLabel = this.getAttrValue(jVal, JsonDB.decodeString(""), true).getValToBool();
		this.cardCols = this.getAttrValue(jVal, SqlDBSchema.decodeString(""), "").getValToString();
		this.isAllowPage = this.getAttrValue(jVal, JsonDB.decodeString(""), true).getValToBool();
		this.isAllowTotalArea = this.getAttrValue(jVal, SqlDBSchema.decodeString(""), false).getValToBool();
		this.desc = this.getAttrValue(jVal, JsonDB.decodeString(""), "").getValToString();
		// The columns field is not reassigned; the existing collection created by clear() is
		// passed in to be filled.
		this.getAttrValueToObj(jVal, SqlDBSchema.decodeString(""), this.columns);
		// These five flags use literal keys, and their defaults equal the values clear() sets.
		this.isDisabled = this.getAttrValue(jVal, "isDisabled", false).getValToBool();
		this.isMultiSelect = this.getAttrValue(jVal, "isMultiSelect", false).getValToBool();
		this.isPageNavArea = this.getAttrValue(jVal, "isPageNavArea", true).getValToBool();
		this.isPageMessArea = this.getAttrValue(jVal, "isPageMessArea", true).getValToBool();
		this.isPageTotalArea = this.getAttrValue(jVal, "isPageTotalArea", false).getValToBool();
	}

	public String getViewName() {
		return this.viewName;
	}

	// 清空数据
	@Override
	public void clear() {
		this.viewId = "";
		this.viewName = "";
		this.editLevel = "";
		this.sqlWhere = "";
		this.sortAttrUID = "";
		this.sortDirection = "";
		this.isShowLabel = true;
		this.cardCols = "";
		this.isAllowPage = true;
		this.isAllowTotalArea = false;
		// A new collection, not an emptied one, with this view as its parent.
		this.columns = new ListFormColumnColl(this);
		this.desc = "";
		this.isDisabled = false;
		this.isMultiSelect = false;
		this.isPageNavArea = true;
		this.isPageMessArea = true;
		this.isPageTotalArea = false;
		// 刷新模型内置缓存
		this.refreshSchemaCache();
	}

	/**
	 * The parent stays null, so getEntity() and getSchema() return null until setParentForLoad is
	 * called.
	 */
	public ListFormView() {
		this.clear();
	}

	// 保存数据到Xml节点中
	@Override
	public void onSaveXmlNode(Element xmlNode, boolean bExportSpaceAttr) {
		// Writes the same fields in the same order that onReadXmlNode reads them; booleans are
		// stored as text through ConvertUtil.toString, and bExportSpaceAttr is passed unchanged to
		// every write.
		this.setXmlValue(xmlNode, SqlDBSchema.decodeString(""), this.viewId, bExportSpaceAttr);
		this.setXmlValue(xmlNode, JsonDB.decodeString(""), this.viewName, bExportSpaceAttr);
		this.setXmlValue(xmlNode, SqlDBSchema.decodeString(""), this.editLevel, bExportSpaceAttr);
		this.setXmlValue(xmlNode, JsonDB.decodeString(""), this.sqlWhere, bExportSpaceAttr);
		this.setXmlValue(xmlNode, SqlDBSchema.decodeString(""), this.sortAttrUID, bExportSpaceAttr);
		this.setXmlValue(xmlNode, JsonDB.decodeString(""), this.sortDirection, bExportSpaceAttr);
		this.setXmlValue(xmlNode, SqlDBSchema.decodeString(""), ConvertUtil.toString(this.isShowLabel),
				bExportSpaceAttr);
		this.setXmlValue(xmlNode, JsonDB.decodeString(""), this.cardCols, bExportSpaceAttr);
		this.setXmlValue(xmlNode, SqlDBSchema.decodeString(""), ConvertUtil.toString(this.isAllowPage),
				bExportSpaceAttr);
		this.setXmlValue(xmlNode, JsonDB.decodeString(""), ConvertUtil.toString(this.isAllowTotalArea), bExportSpaceAttr);
		this.setXmlValue(xmlNode, SqlDBSchema.decodeString(""), this.desc, bExportSpaceAttr);
		// The column collection is handed over as an object, so it writes its own nested content.
		this.setXmlValue(xmlNode, JsonDB.decodeString(""), this.columns, bExportSpaceAttr);
		this.setXmlValue(xmlNode, "isDisabled", ConvertUtil.toString(this.isDisabled), bExportSpaceAttr);
		this.setXmlValue(xmlNode, "isMultiSelect", ConvertUtil.toString(this.isMultiSelect), bExportSpaceAttr);
		this.setXmlValue(xmlNode, "isPageNavArea", ConvertUtil.toString(this.isPageNavArea), bExportSpaceAttr);
		this.setXmlValue(xmlNode, "isPageMessArea", ConvertUtil.toString(this.isPageMessArea), bExportSpaceAttr);
		this.setXmlValue(xmlNode, "isPageTotalArea", ConvertUtil.toString(this.isPageTotalArea), bExportSpaceAttr);
	}

	public void setSortAttrUID(String sortAttrUID) {
		this.sortAttrUID = sortAttrUID;
	}

	@Override
	public String getXMLTag() {
		return JsonDB.decodeString("");
	}

	// 加载后设置父对象
	@Override
	public void setParentForLoad(Object parent) {
		this.parent = parent;
		// Without this reset a view moved to another parent would keep returning the old parent's
		// entity.
		this.entity = null;
	}

	public void setSortDirection(String sortDirection) {
		this.sortDirection = sortDirection;
	}

	@Override
	public ListFormView clone() {
		// The constructor runs clear(), whose fresh column collection is replaced two steps below.
		ListFormView result = new ListFormView(this.parent);
		result.viewId = this.viewId;
		result.viewName = this.viewName;
		result.editLevel = this.editLevel;
		result.sqlWhere = this.sqlWhere;
		result.sortAttrUID = this.sortAttrUID;
		result.sortDirection = this.sortDirection;
		result.isShowLabel = this.isShowLabel;
		result.cardCols = this.cardCols;
		result.isAllowPage = this.isAllowPage;
		result.isAllowTotalArea = this.isAllowTotalArea;
		result.columns = this.columns.clone();
		// Makes the copy, not this view, the parent of the cloned columns.
		result.columns.setParentForLoad(result);
		result.desc = this.desc;
		result.isDisabled = this.isDisabled;
		result.isMultiSelect = this.isMultiSelect;
		result.isPageNavArea = this.isPageNavArea;
		result.isPageMessArea = this.isPageMessArea;
		result.isPageTotalArea = this.isPageTotalArea;
		return result;
	}

	public void setSqlWhere(String sqlWhere) {
		this.sqlWhere = sqlWhere;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	// 获取对应的数据实体
	public EntInfo getEntity() {
		// 如果父对象已经赋值，并且父对象类型正确，则获取对应的实体模型对象，并存放到缓存变量中
		if (this.entity == null && this.parent != null && this.parent.getClass() == ListFormViewColl.class) {
			// The class test above is exact, so a parent of a subclass of ListFormViewColl leaves
			// the entity null. A null result is not cached, so the lookup is retried on every call
			// until it succeeds.
			ListFormViewColl formViews = (ListFormViewColl) this.parent;
			if (formViews != null)
				this.entity = formViews.getEntity();
		}
		// 返回实体模型对象
		return this.entity;
	}

	// 获取所属的模型对象
	public MetadataSchema getSchema() {
		// 获取实体模型对象，如果不为空，返回实体模型对象获取实体所属的模型
		EntInfo entInfo = this.getEntity();
		// 直接返回实体所属的模型
		return entInfo != null ? entInfo.getSchema() : null;
	}

	public void setIsAllowPage(boolean isAllowPage) {
		this.isAllowPage = isAllowPage;
	}

	// 加载Xml节点中
	@Override
	public void onReadXmlNode(Element xmlNode) {
		// Mirrors onSaveXmlNode; text values for the boolean fields are turned into booleans with
		// ConvertUtil.toBoolean.
		this.viewId = this.getXmlValue(xmlNode, SqlDBSchema.decodeString(""), "");
		this.viewName = this.getXmlValue(xmlNode, JsonDB.decodeString(""), "");
		this.editLevel = this.getXmlValue(xmlNode, SqlDBSchema.decodeString(""), "");
		this.sqlWhere = this.getXmlValue(xmlNode, JsonDB.decodeString(""), "");
		this.sortAttrUID = this.getXmlValue(xmlNode, SqlDBSchema.decodeString(""), "");
		this.sortDirection = this.getXmlValue(xmlNode, JsonDB.decodeString(""), "");
		this.isShowLabel = ConvertUtil.toBoolean(
				this.getXmlValue(xmlNode, SqlDBSchema.decodeString(""), JsonDB.decodeString("")));
		this.cardCols = this.getXmlValue(xmlNode, SqlDBSchema.decodeString(""), "");
		this.isAllowPage = ConvertUtil.toBoolean(
				this.getXmlValue(xmlNode, JsonDB.decodeString(""), SqlDBSchema.decodeString("")));
		this.isAllowTotalArea = ConvertUtil.toBoolean(
				this.getXmlValue(xmlNode, JsonDB.decodeString(""), SqlDBSchema.decodeString("")));
		this.desc = this.getXmlValue(xmlNode, JsonDB.decodeString(""), "");
		// Fills the existing column collection rather than assigning a new one.
		this.getXmlValueToObj(xmlNode, SqlDBSchema.decodeString(""), this.columns);
		// Missing flags fall back to the text "false" or "true", giving the same values clear()
		// sets.
		this.isDisabled = ConvertUtil.toBoolean(this.getXmlValue(xmlNode, "isDisabled", "false"));
		this.isMultiSelect = ConvertUtil.toBoolean(this.getXmlValue(xmlNode, "isMultiSelect", "false"));
		this.isPageNavArea = ConvertUtil.toBoolean(this.getXmlValue(xmlNode, "isPageNavArea", "true"));
		this.isPageMessArea = ConvertUtil.toBoolean(this.getXmlValue(xmlNode, "isPageMessArea", "true"));
		this.isPageTotalArea = ConvertUtil.toBoolean(this.getXmlValue(xmlNode, "isPageTotalArea", "false"));
	}

	// 校验数据
	public boolean valid(StringBuilder strErrorBuild) {
		return true;
	}

	public void setViewId(String viewId) {
		this.viewId = viewId;
	}

	public String getSortDirection() {
		return sortDirection;
	}

	// 刷新模型内置缓存
	private void refreshSchemaCache() {
		// 获取所属的模型对象，如果模型对象存在，则刷新模型内置缓存
		MetadataSchema schema = this.getSchema();
		// With no reachable entity, for example no parent or a parent of another class, nothing is
		// refreshed.
		if (schema != null)
			schema.refreshCache();
	}

	@Override
	public void onSaveJsonValue(JsonValue setVal, boolean bExportSpaceAttr) {
		// Same fields as the XML writer, but the flags are passed as booleans, not as text.
		this.setAttrValue(setVal, JsonDB.decodeString(""), this.viewId, bExportSpaceAttr);
		this.setAttrValue(setVal, SqlDBSchema.decodeString(""), this.viewName, bExportSpaceAttr);
		this.setAttrValue(setVal, JsonDB.decodeString(""), this.editLevel, bExportSpaceAttr);
		this.setAttrValue(setVal, SqlDBSchema.decodeString(""), this.sqlWhere, bExportSpaceAttr);
		this.setAttrValue(setVal, JsonDB.decodeString(""), this.sortAttrUID, bExportSpaceAttr);
		this.setAttrValue(setVal, SqlDBSchema.decodeString(""), this.sortDirection, bExportSpaceAttr);
		this.setAttrValue(setVal, JsonDB.decodeString(""), this.isShowLabel, bExportSpaceAttr);
		this.setAttrValue(setVal, SqlDBSchema.decodeString(""), this.cardCols, bExportSpaceAttr);
		this.setAttrValue(setVal, JsonDB.decodeString(""), this.isAllowPage, bExportSpaceAttr);
		this.setAttrValue(setVal, SqlDBSchema.decodeString(""), this.isAllowTotalArea, bExportSpaceAttr);
		this.setAttrValue(setVal, JsonDB.decodeString(""), this.desc, bExportSpaceAttr);
		this.setAttrValue(setVal, SqlDBSchema.decodeString(""), this.columns, bExportSpaceAttr);
		this.setAttrValue(setVal, "isDisabled", this.isDisabled, bExportSpaceAttr);
		this.setAttrValue(setVal, "isMultiSelect", this.isMultiSelect, bExportSpaceAttr);
		this.setAttrValue(setVal, "isPageNavArea", this.isPageNavArea, bExportSpaceAttr);
		this.setAttrValue(setVal, "isPageMessArea", this.isPageMessArea, bExportSpaceAttr);
		this.setAttrValue(setVal, "isPageTotalArea", this.isPageTotalArea, bExportSpaceAttr);
	}

	public boolean getIsAllowTotalArea() {
		return isAllowTotalArea;
	}

	public void setEditLevel(String editLevel) {
		this.editLevel = editLevel;
	}

	public void setIsShowLabel(boolean isShowLabel) {
		this.isShowLabel = isShowLabel;
	}

	// 刷新模型内置缓存
	public void refreshCache() {
		// Only the columns are refreshed; the cached entity is not reset here.
		this.columns.refreshCache();
	}

	public String getSortAttrUID() {
		return sortAttrUID;
	}

	public String getViewId() {
		return viewId;
	}

	// 是否显示标签
	public boolean getIsShowLabel() {
		return isShowLabel;
	}

	// 获取卡片列数
	public String getCardCols() {
		// Kept as a string; no parsing or range check is done here.
		return cardCols;
	}

	public String getDesc() {
		return desc;
	}

	public String getSqlWhere() {
		return sqlWhere;
	}

	public void setCardCols(String cardCols) {
		this.cardCols = cardCols;
	}

	public boolean getIsAllowPage() {
		return isAllowPage;
	}

	public void setIsAllowTotalArea(boolean isAllowTotalArea) {
		this.isAllowTotalArea = isAllowTotalArea;
	}

	public ListFormColumnColl getColumns() {
		return columns;
	}

	public String getEditLevel() {
		return editLevel;
	}

	public boolean getIsDisabled() {
		return isDisabled;
	}

	public boolean getIsMultiSelect() {
		return isMultiSelect;
	}

	public boolean getIsPageNavArea() {
		return isPageNavArea;
	}

	public boolean getIsPageMessArea() {
		return isPageMessArea;
	}

	public boolean getIsPageTotalArea() {
		return isPageTotalArea;
	}
}
