/*
 * Holds the display settings of one form section together with its cell collection, and writes and
 * reads them as JSON attributes or XML values in the same field order. clear sets the defaults
 * (empty strings, the three flags true) and gives the section a fresh cell collection parented to
 * itself. The owning entity, and through it the schema, is found through a parent that must be an
 * InfoFormSectionColl, and it stays cached until setParentForLoad resets it. clone and
 * refreshCache both carry down into the cells.
 */
package xos.metadata.schema.entity.form.info;

import org.dom4j.Element;

import xos.ConvertUtil;
import xos.io.JsonSerializableBase;
import xos.json.IConvertJsonObject;
import xos.json.JsonField;
import xos.json.JsonValue;
import xos.metadata.schema.EntInfo;
import xos.metadata.schema.MetadataSchema;
import xos.sql.db.SqlDBSchema;

public class InfoFormSection extends JsonSerializableBase implements IConvertJsonObject {

	private static final long serialVersionUID = 8072920262667213962L;

	//布局类型
	@JsonField(name="layoutType")
	private String layoutType;
	@JsonField(name="desc")
	private String desc;
	
	@JsonField(name="sectionId")
	private String sectionId;
	@JsonField(name="sectionName")
	private String sectionName;
	@JsonField(name="isShowSecName")
	private boolean isShowSecName;
	@JsonField(name="isShowSecLine")
	private boolean isShowSecLine;
	//是否显示标签
	@JsonField(name="isShowLabel")
	private boolean isShowLabel;
	//标签显示模式
	@JsonField(name="showLabelMode")
	private String showLabelMode;
	//标签列宽
	@JsonField(name="labelWidth")
	private String labelWidth;
	
	/**
	 * Never null after construction, since both constructors call clear; both readers fill this
	 * existing object in place rather than creating a new one.
	 */
	@JsonField(name="cells")
	private InfoFormCellColl cells;
	
	/**
	 * Set by setParentForLoad and resolved lazily into entity by getEntity.
	 */
	private Object parent = null;
	private EntInfo entity = null;
	
	/**
	 * Does nothing while the section has no resolvable entity, as is the case during construction.
	 */
	private void refreshSchema()
	{
		MetadataSchema schema = this.getSchema();
		if (schema != null)
			schema.refreshCache();
	}
	
	public MetadataSchema getSchema()
	{
		EntInfo entity = this.getEntity();
		return entity != null ? entity.getSchema() : null;
	}
	
	public EntInfo getEntity()
	{
		if(this.entity == null && this.parent != null)
		{
			// The check is an exact class match, so any other parent type, subclasses included,
			// leaves the entity null; once found, the entity is cached until setParentForLoad
			// clears it.
			if(this.parent.getClass() == InfoFormSectionColl.class)
			{
				InfoFormSectionColl coll = (InfoFormSectionColl)this.parent;
				if(coll != null)
				{
					this.entity = coll.getEntity();
				}
			}
		}
		return this.entity;
	}
	
	@Override
	public void setParentForLoad(Object parentObj)
	{
		this.parent = parentObj;
		this.entity = null;
	}
	
	@Override
	public InfoFormSection clone()
	{
		// The copy keeps this parent, so it resolves the same entity.
		InfoFormSection section = new InfoFormSection(this.parent);
		
		section.sectionId = this.sectionId;
		section.sectionName = this.sectionName;
		section.isShowSecName = this.isShowSecName;
		section.isShowSecLine = this.isShowSecLine;
		section.isShowLabel = this.isShowLabel;
		section.showLabelMode = this.showLabelMode;
		section.labelWidth = this.labelWidth;
		
		section.layoutType = this.layoutType;
		section.desc = this.desc;
		
		// The cells are deep-copied and then reparented so that the copied collection belongs to
		// the new section rather than to this one.
		section.cells = this.cells.clone();
		section.cells.setParentForLoad(section);
		
		return section;
	}

	/**
	 * Also the reset path used by both constructors: it discards the current cells for a new empty
	 * collection and then asks the schema to refresh.
	 */
	@Override
	public void clear() {
		this.sectionId = "";
		this.sectionName = "";
		this.isShowSecName = true;
		this.isShowSecLine = true;
		this.isShowLabel = true;
		this.showLabelMode = "";
		this.labelWidth = "";
		
		this.layoutType = "";
		this.desc = "";
		
		this.cells = new InfoFormCellColl(this);
		
		refreshSchema();
	}
	
	/**
	 * The cell collection is written as a nested attribute after all the scalar fields.
	 */
	@Override
	public void onSaveJsonValue(JsonValue value, boolean bExportSpaceAttr)
	{
		setAttrValue(value, SqlDBSchema.ALLATORIxDEMO(""), sectionId, bExportSpaceAttr);
		setAttrValue(value, SqlDBSchema.ALLATORIxDEMO(""), sectionName, bExportSpaceAttr);
		setAttrValue(value, SqlDBSchema.ALLATORIxDEMO(""), isShowSecName, bExportSpaceAttr);
		setAttrValue(value, SqlDBSchema.ALLATORIxDEMO(""), isShowSecLine, bExportSpaceAttr);
		setAttrValue(value, SqlDBSchema.ALLATORIxDEMO(""), isShowLabel, bExportSpaceAttr);
		setAttrValue(value, SqlDBSchema.ALLATORIxDEMO(""), showLabelMode, bExportSpaceAttr);
		setAttrValue(value, SqlDBSchema.ALLATORIxDEMO(""), labelWidth, bExportSpaceAttr);
		
		setAttrValue(value, SqlDBSchema.ALLATORIxDEMO(""), layoutType, bExportSpaceAttr);
		setAttrValue(value, SqlDBSchema.ALLATORIxDEMO(""), desc, bExportSpaceAttr);
		
		setAttrValue(value, SqlDBSchema.ALLATORIxDEMO(""), cells, bExportSpaceAttr);
	}

	/**
	 * Missing attributes fall back to the same values clear sets (empty strings and true), so
	 * partial JSON leaves those fields as a cleared section would have them.
	 */
	@Override
	public void onReadJsonValue(JsonValue value)
	{
		sectionId = getAttrValue(value, SqlDBSchema.ALLATORIxDEMO(""), "").getValToString();
		sectionName = getAttrValue(value, SqlDBSchema.ALLATORIxDEMO(""), "").getValToString();
		isShowSecName = getAttrValue(value, SqlDBSchema.ALLATORIxDEMO(""), true).getValToBool();
		isShowSecLine = getAttrValue(value, SqlDBSchema.ALLATORIxDEMO(""), true).getValToBool();
		isShowLabel = getAttrValue(value, SqlDBSchema.ALLATORIxDEMO(""), true).getValToBool();
		showLabelMode = getAttrValue(value, SqlDBSchema.ALLATORIxDEMO(""), "").getValToString();
		labelWidth = getAttrValue(value, SqlDBSchema.ALLATORIxDEMO(""), "").getValToString();
		
		layoutType = getAttrValue(value, SqlDBSchema.ALLATORIxDEMO(""), "").getValToString();
		desc = getAttrValue(value, SqlDBSchema.ALLATORIxDEMO(""), "").getValToString();
		getAttrValueToObj(value, SqlDBSchema.ALLATORIxDEMO(""), cells);
	}

	@Override
	public String getXMLTag() {
		return SqlDBSchema.ALLATORIxDEMO("");
	}
	
	/**
	 * Flags are stored as text through ConvertUtil.toString and read back through
	 * ConvertUtil.toBoolean in onReadXmlNode.
	 */
	@Override
	public void onSaveXmlNode(Element element, boolean bExportSpaceAttr)
	{
		setXmlValue(element, SqlDBSchema.ALLATORIxDEMO(""), sectionId, bExportSpaceAttr);
		setXmlValue(element, SqlDBSchema.ALLATORIxDEMO(""), sectionName, bExportSpaceAttr);
		setXmlValue(element, SqlDBSchema.ALLATORIxDEMO(""), ConvertUtil.toString(isShowSecName), bExportSpaceAttr);
		setXmlValue(element, SqlDBSchema.ALLATORIxDEMO(""), ConvertUtil.toString(isShowSecLine), bExportSpaceAttr);
		setXmlValue(element, SqlDBSchema.ALLATORIxDEMO(""), ConvertUtil.toString(isShowLabel), bExportSpaceAttr);
		setXmlValue(element, SqlDBSchema.ALLATORIxDEMO(""), showLabelMode, bExportSpaceAttr);
		setXmlValue(element, SqlDBSchema.ALLATORIxDEMO(""), labelWidth, bExportSpaceAttr);
		
		setXmlValue(element, SqlDBSchema.ALLATORIxDEMO(""), layoutType, bExportSpaceAttr);
		setXmlValue(element, SqlDBSchema.ALLATORIxDEMO(""), desc, bExportSpaceAttr);
		setXmlValue(element, SqlDBSchema.ALLATORIxDEMO(""), cells, bExportSpaceAttr);
	}
	
	@Override
	public void onReadXmlNode(Element element)
	{
		sectionId = getXmlValue(element, SqlDBSchema.ALLATORIxDEMO(""), "");
		sectionName = getXmlValue(element, SqlDBSchema.ALLATORIxDEMO(""), "");
		// The fallback passed for a missing flag is also text, and it goes through toBoolean just
		// like a stored value.
		isShowSecName = ConvertUtil.toBoolean(getXmlValue(element, SqlDBSchema.ALLATORIxDEMO(""), SqlDBSchema.ALLATORIxDEMO("")));
		isShowSecLine = ConvertUtil.toBoolean(getXmlValue(element, SqlDBSchema.ALLATORIxDEMO(""), SqlDBSchema.ALLATORIxDEMO("")));
		isShowLabel = ConvertUtil.toBoolean(getXmlValue(element, SqlDBSchema.ALLATORIxDEMO(""), SqlDBSchema.ALLATORIxDEMO("")));
		showLabelMode = getXmlValue(element, SqlDBSchema.ALLATORIxDEMO(""), "");
		labelWidth = getXmlValue(element, SqlDBSchema.ALLATORIxDEMO(""), "");
		
		layoutType = getXmlValue(element, SqlDBSchema.ALLATORIxDEMO(""), "");
		desc = getXmlValue(element, SqlDBSchema.ALLATORIxDEMO(""), "");
		getXmlValueToObj(element,SqlDBSchema.ALLATORIxDEMO(""),cells);
	}

	public boolean valid(StringBuilder strErrorBuild)
	{
		boolean isValid = true;
		return isValid;
	}
	
	/**
	 * The section keeps no cache of its own; this only carries the refresh down to the cells, the
	 * way InfoFormPageColl.refreshCache carries it to its pages.
	 */
	public void refreshCache()
	{
		this.cells.refreshCache();
	}
	
	/**
	 * With no parent, getEntity and getSchema return null until setParentForLoad is called.
	 */
	public InfoFormSection()
	{
		super();
		clear();
	}
	
	/**
	 * clear runs before the parent is set, so its schema refresh finds no entity and does nothing.
	 */
	public InfoFormSection(Object parentObj)
	{
		super();
		clear();
		this.setParentForLoad(parentObj);
	}

	public String getLayoutType() {
		return layoutType;
	}

	public String getDesc() {
		return desc;
	}

	public String getSectionId() {
		return sectionId;
	}

	/**
	 * Setters only assign the field; unlike clear, they trigger no schema refresh.
	 */
	public void setSectionId(String sectionId) {
		this.sectionId = sectionId;
	}

	public String getSectionName() {
		return sectionName;
	}

	public boolean getIsShowSecName() {
		return isShowSecName;
	}

	public boolean getIsShowSecLine() {
		return isShowSecLine;
	}

	public boolean getIsShowLabel() {
		return isShowLabel;
	}

	public String getShowLabelMode() {
		return showLabelMode;
	}

	public String getLabelWidth() {
		return labelWidth;
	}

	public InfoFormCellColl getCells() {
		return cells;
	}

	public void setLayoutType(String layoutType) {
		this.layoutType = layoutType;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setSectionName(String sectionName) {
		this.sectionName = sectionName;
	}

	public void setIsShowSecName(boolean isShowSecName) {
		this.isShowSecName = isShowSecName;
	}

	public void setIsShowSecLine(boolean isShowSecLine) {
		this.isShowSecLine = isShowSecLine;
	}

	public void setIsShowLabel(boolean isShowLabel) {
		this.isShowLabel = isShowLabel;
	}

	public void setShowLabelMode(String showLabelMode) {
		this.showLabelMode = showLabelMode;
	}

	public void setLabelWidth(String labelWidth) {
		this.labelWidth = labelWidth;
	}

}
