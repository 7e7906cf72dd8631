/*
 * Models one section of an info form: display settings (id, name, label visibility and mode, label
 * width, layout, description) plus a collection of cells owned by the section. Both constructors
 * run clear, so a new section starts with empty strings, both flags true and an empty cell
 * collection rather than the nulls in the field initialisers. The JSON and XML read and save
 * methods move the same nine values, with the cells delegated to InfoFormCellColl. The owning
 * entity, and through it the metadata schema, is found lazily through the parent, and
 * setParentForLoad resets that lookup.
 */
package xos.metadata.schema2.entity.form.info;

import org.dom4j.Element;

import xos.ConvertUtil;
import xos.ShellUtil;
import xos.io.JsonSerializableBase;
import xos.json.IConvertJsonObject;
import xos.json.JsonField;
import xos.json.JsonValue;
import xos.metadata.schema2.EntInfo;
import xos.metadata.schema2.MetadataSchema;
import xos.sql.db.SqlDBTableIndexField;

public class InfoFormSection extends JsonSerializableBase implements IConvertJsonObject
{
	private static final long serialVersion = 8072920262667213962L;
	@JsonField(name = "desc")
	private String desc = null;
	@JsonField(name = "sectionName")
	private String sectionName = null;
	@JsonField(name = "isShowSecName")
	private boolean isShowSecName = false;

	@JsonField(name = "layoutType")
	private String layoutType = null;
	@JsonField(name = "isShowLabel")
	private boolean isShowLabel = false;
	@JsonField(name = "cells")
	private InfoFormCellColl cells = null;
	@JsonField(name = "showLabelMode")
	private String showLabelMode = null; // 标签显示模式
	@JsonField(name = "sectionId")
	private String sectionId = null;
	@JsonField(name = "labelWidth")
	private String labelWidth = null;
	/**
	 * Owner set by setParentForLoad; getEntity follows it only when its runtime class is exactly
	 * InfoFormSectionColl.
	 */
	private Object parent = null;

	/**
	 * Cached result of getEntity; stays null until a matching parent yields an entity, so a null
	 * result is recomputed on each call.
	 */
	private EntInfo entity = null;

	public EntInfo getEntity()
	{

		// The check uses getClass equality, so a subclass of InfoFormSectionColl as parent is not
		// followed and the entity stays null.
		if (entity == null && parent != null && ((parent.getClass() == InfoFormSectionColl.class)))
		{
			InfoFormSectionColl _p = (InfoFormSectionColl) parent;
			if (_p != null)
			{
				entity = _p.getEntity();
			}
		}
		return entity;
	}

	public void setIsShowSecName(boolean isShowSecName)
	{
		this.isShowSecName = isShowSecName;
	}

	/**
	 * Accepts any section: always returns true and never writes to the error builder.
	 */
	public boolean valid(StringBuilder strErrorBuild)
	{
		return true;
	}

	@Override
	public void clear()
	{
		sectionId = "";
		sectionName = "";
		// clear sets both flags to true, so a reset section shows its name and labels, which
		// differs from the false field initialisers.
		isShowSecName = true;
		isShowLabel = true;
		showLabelMode = "";
		labelWidth = "";
		layoutType = "";
		desc = "";
		// The new cell collection receives this section as its parent, so it can reach the
		// section.
		cells = new InfoFormCellColl(this);
		// When clear runs from a constructor the parent is still null, so getSchema returns null
		// and no schema refresh happens; only a later clear on an attached section refreshes the
		// schema cache.
		refreshSchema();
	};

	@Override
	public void onSaveJsonValue(JsonValue jsonValue, boolean bExportSpaceAttr)
	{
		// Each value is written under its own key; the matching reads in onReadJsonValue must use
		// the same keys for a round trip to work.
		setAttrValue(jsonValue, ShellUtil.ALLATORIxDEMO(""), sectionId, bExportSpaceAttr);
		setAttrValue(jsonValue, SqlDBTableIndexField.ALLATORIxDEMO(""), sectionName, bExportSpaceAttr);
		setAttrValue(jsonValue, ShellUtil.ALLATORIxDEMO(""), isShowSecName, bExportSpaceAttr);

		setAttrValue(jsonValue, SqlDBTableIndexField.ALLATORIxDEMO(""), isShowLabel, bExportSpaceAttr);
		setAttrValue(jsonValue, ShellUtil.ALLATORIxDEMO(""), showLabelMode, bExportSpaceAttr);
		setAttrValue(jsonValue, SqlDBTableIndexField.ALLATORIxDEMO(""), labelWidth, bExportSpaceAttr);

		setAttrValue(jsonValue, ShellUtil.ALLATORIxDEMO(""), layoutType, bExportSpaceAttr);
		setAttrValue(jsonValue, SqlDBTableIndexField.ALLATORIxDEMO(""), desc, bExportSpaceAttr);
		setAttrValue(jsonValue, ShellUtil.ALLATORIxDEMO(""), cells, bExportSpaceAttr);

	}

	@Override
	public void onReadJsonValue(JsonValue jsonValue)
	{
		// Absent keys fall back to an empty string for text values and to true for the two flags,
		// matching what clear sets.
		this.sectionId = getAttrValue(jsonValue, SqlDBTableIndexField.ALLATORIxDEMO(""), "").getValToString();
		this.sectionName = getAttrValue(jsonValue, ShellUtil.ALLATORIxDEMO(""), "").getValToString();
		this.isShowSecName = getAttrValue(jsonValue, SqlDBTableIndexField.ALLATORIxDEMO(""), true).getValToBool();
		this.isShowLabel = getAttrValue(jsonValue, ShellUtil.ALLATORIxDEMO(""), true).getValToBool();

		this.showLabelMode = getAttrValue(jsonValue, SqlDBTableIndexField.ALLATORIxDEMO(""), "").getValToString();

		this.labelWidth = getAttrValue(jsonValue, ShellUtil.ALLATORIxDEMO(""), "").getValToString();

		this.layoutType = getAttrValue(jsonValue, SqlDBTableIndexField.ALLATORIxDEMO(""), "").getValToString();
		this.desc = getAttrValue(jsonValue, ShellUtil.ALLATORIxDEMO(""), "").getValToString();

		// Cells are read into the existing cells object created by clear, so cells must not be
		// null here.
		this.getAttrValueToObj(jsonValue, SqlDBTableIndexField.ALLATORIxDEMO(""), cells);
	}

	@Override
	public InfoFormSection clone()
	{
		// The copy keeps the same parent, so it resolves to the same entity. The constructor
		// builds throwaway cells that are replaced two lines below.
		InfoFormSection p = new InfoFormSection(this.parent);
		p.sectionId = this.sectionId;
		p.sectionName = this.sectionName;
		p.isShowSecName = this.isShowSecName;
		p.isShowLabel = this.isShowLabel;
		p.showLabelMode = this.showLabelMode;
		p.labelWidth = this.labelWidth;
		p.layoutType = this.layoutType;
		p.desc = this.desc;
		p.cells = this.cells.clone();
		// Re-parents the cloned cells to the copy; without this they would still point at the
		// original section.
		p.cells.setParentForLoad(p);
		return p;
	}

	@Override
	public void onReadXmlNode(Element node)
	{
		this.sectionId = getXmlValue(node, ShellUtil.ALLATORIxDEMO(""), "");
		this.sectionName = getXmlValue(node, SqlDBTableIndexField.ALLATORIxDEMO(""), "");
		// The flag is read as a string with a string default and converted by
		// ConvertUtil.toBoolean; onSaveXmlNode writes it back through ConvertUtil.toString.
		this.isShowSecName = ConvertUtil.toBoolean(getXmlValue(node, ShellUtil.ALLATORIxDEMO(""), SqlDBTableIndexField.ALLATORIxDEMO("")));
		this.isShowLabel = ConvertUtil.toBoolean(getXmlValue(node, ShellUtil.ALLATORIxDEMO(""), SqlDBTableIndexField.ALLATORIxDEMO("")));
		this.showLabelMode = getXmlValue(node, ShellUtil.ALLATORIxDEMO(""), "");
		this.labelWidth = getXmlValue(node, SqlDBTableIndexField.ALLATORIxDEMO(""), "");

		this.layoutType = getXmlValue(node, ShellUtil.ALLATORIxDEMO(""), "");
		this.desc = getXmlValue(node, SqlDBTableIndexField.ALLATORIxDEMO(""), "");
		this.getXmlValueToObj(node, ShellUtil.ALLATORIxDEMO(""), cells);
	}

	@Override
	public void onSaveXmlNode(Element node, boolean bExportSpaceAttr)
	{
		setXmlValue(node, SqlDBTableIndexField.ALLATORIxDEMO(""), sectionId, bExportSpaceAttr);
		setXmlValue(node, ShellUtil.ALLATORIxDEMO(""), sectionName, bExportSpaceAttr);
		setXmlValue(node, SqlDBTableIndexField.ALLATORIxDEMO(""), ConvertUtil.toString(isShowSecName), bExportSpaceAttr);
		setXmlValue(node, ShellUtil.ALLATORIxDEMO(""), ConvertUtil.toString(isShowLabel), bExportSpaceAttr);
		setXmlValue(node, SqlDBTableIndexField.ALLATORIxDEMO(""), showLabelMode, bExportSpaceAttr);

		setXmlValue(node, ShellUtil.ALLATORIxDEMO(""), labelWidth, bExportSpaceAttr);
		setXmlValue(node, SqlDBTableIndexField.ALLATORIxDEMO(""), layoutType, bExportSpaceAttr);
		setXmlValue(node, ShellUtil.ALLATORIxDEMO(""), desc, bExportSpaceAttr);
		setXmlValue(node, SqlDBTableIndexField.ALLATORIxDEMO(""), cells, bExportSpaceAttr);
	}

	/**
	 * clear runs before the parent is set, so its schema refresh finds no entity and does nothing.
	 */
	public InfoFormSection(Object parent)
	{
		this.clear();
		this.setParentForLoad(parent);
	}

	public InfoFormSection()
	{
		this.clear();
	}

	@Override
	public String getXMLTag()
	{
		return ShellUtil.ALLATORIxDEMO("");
	}

	public String getLabelWidth()
	{
		return labelWidth;
	}

	public String getDesc()
	{
		return desc;
	}

	public String getLayoutType()
	{
		return layoutType;
	}

	public String getShowLabelMode()
	{
		return showLabelMode;
	}

	public String getSectionId()
	{
		return this.sectionId;
	}

	public boolean getIsShowLabel()
	{
		return isShowLabel;
	}

	public boolean getIsShowSecName()
	{
		return isShowSecName;
	}

	public String getSectionName()
	{
		return sectionName;
	}

	public InfoFormCellColl getCells()
	{
		return cells;
	}

	public void setLabelWidth(String labelWidth)
	{
		this.labelWidth = labelWidth;
	}

	public void setIsShowLabel(boolean isShowLabel)
	{
		this.isShowLabel = isShowLabel;
	}

	public void setShowLabelMode(String showLabelMode)
	{
		this.showLabelMode = showLabelMode;
	}

	public void setSectionId(String sectionId)
	{
		this.sectionId = sectionId;
	}

	public void setLayoutType(String layoutType)
	{
		this.layoutType = layoutType;
	}

	public void setDesc(String desc)
	{
		this.desc = desc;
	}

	public void setSectionName(String sectionName)
	{
		this.sectionName = sectionName;
	}

	public void refreshCache()
	{
		cells.refreshCache();
	}

	/**
	 * Called by clear so the schema cache drops stale data after the section is reset; it is a
	 * no-op when no entity or schema can be reached.
	 */
	private void refreshSchema()
	{
		MetadataSchema s = getSchema();
		if (s != null)
		{
			s.refreshCache();
		}
	}

	public MetadataSchema getSchema()
	{
		EntInfo p = getEntity();
		return ((p != null) ? p.getSchema() : null);
	}

	@Override
	public void setParentForLoad(Object parent)
	{
		this.parent = parent;
		// Resetting the cached entity makes the next getEntity resolve it again from the new
		// parent.
		this.entity = null;
	}
}
