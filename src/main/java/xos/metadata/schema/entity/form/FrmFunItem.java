/*
 * Holds one form function entry as nine string properties and moves them between a dom4j XML
 * element, a JsonValue and a copy of itself. The constructor calls clear, so every property starts
 * as an empty string before any read. Both readers assign every property and fall back to an empty
 * string for a missing key, so a read replaces the whole item rather than merging into it. XML and
 * JSON use the same nine key names, which also match the JsonField annotations. getXMLTag supplies
 * the element name that FrmFunItemColl uses when it writes one child element per item.
 */
package xos.metadata.schema.entity.form;

import org.dom4j.Element;

import xos.io.JsonSerializableBase;
import xos.json.JsonField;
import xos.json.JsonValue;

/**
 * Form function (toolbar button / menu item)
 */
public class FrmFunItem extends JsonSerializableBase {

	private static final long serialVersionUID = 8019862337541237471L;

	/**
	 * The annotation names repeat the literal keys used in the four read and save methods, so
	 * renaming a key in one place means renaming it in all of them.
	 */
	@JsonField(name = "funId")
	private String funId;
	@JsonField(name = "funType")
	private String funType;
	@JsonField(name = "funTitle")
	private String funTitle;
	@JsonField(name = "toolTip")
	private String toolTip;
	@JsonField(name = "shortKey")
	private String shortKey;
	@JsonField(name = "iconURL")
	private String iconURL;
	@JsonField(name = "jScript")
	private String jScript;
	@JsonField(name = "showMode")
	private String showMode;
	@JsonField(name = "restriction")
	private String restriction;

	/**
	 * Running clear here gives every field an empty string, so getters return "" rather than null
	 * on an item that has not been read yet.
	 */
	public FrmFunItem() {
		this.clear();
	}

	@Override
	public void clear() {
		this.funId = "";
		this.funType = "";
		this.funTitle = "";
		this.toolTip = "";
		this.shortKey = "";
		this.iconURL = "";
		this.jScript = "";
		this.showMode = "";
		this.restriction = "";
	}

	/**
	 * Each field is copied by reference, which is enough for a full copy because String is
	 * immutable and the copy then shares nothing mutable with the source.
	 */
	@Override
	public FrmFunItem clone() {
		FrmFunItem item = new FrmFunItem();
		item.funId = this.funId;
		item.funType = this.funType;
		item.funTitle = this.funTitle;
		item.toolTip = this.toolTip;
		item.shortKey = this.shortKey;
		item.iconURL = this.iconURL;
		item.jScript = this.jScript;
		item.showMode = this.showMode;
		item.restriction = this.restriction;
		return item;
	}

	@Override
	public void onReadXmlNode(Element xmlNode) {
		this.funId = getXmlValue(xmlNode, "funId", "");
		this.funType = getXmlValue(xmlNode, "funType", "");
		this.funTitle = getXmlValue(xmlNode, "funTitle", "");
		this.toolTip = getXmlValue(xmlNode, "toolTip", "");
		this.shortKey = getXmlValue(xmlNode, "shortKey", "");
		this.iconURL = getXmlValue(xmlNode, "iconURL", "");
		this.jScript = getXmlValue(xmlNode, "jScript", "");
		this.showMode = getXmlValue(xmlNode, "showMode", "");
		this.restriction = getXmlValue(xmlNode, "restriction", "");
	}

	@Override
	public void onSaveXmlNode(Element xmlNode, boolean bExportSpaceAttr) {
		setXmlValue(xmlNode, "funId", this.funId, bExportSpaceAttr);
		setXmlValue(xmlNode, "funType", this.funType, bExportSpaceAttr);
		setXmlValue(xmlNode, "funTitle", this.funTitle, bExportSpaceAttr);
		setXmlValue(xmlNode, "toolTip", this.toolTip, bExportSpaceAttr);
		setXmlValue(xmlNode, "shortKey", this.shortKey, bExportSpaceAttr);
		setXmlValue(xmlNode, "iconURL", this.iconURL, bExportSpaceAttr);
		setXmlValue(xmlNode, "jScript", this.jScript, bExportSpaceAttr);
		setXmlValue(xmlNode, "showMode", this.showMode, bExportSpaceAttr);
		setXmlValue(xmlNode, "restriction", this.restriction, bExportSpaceAttr);
	}

	@Override
	public void onReadJsonValue(JsonValue jVal) {
		this.funId = getAttrValue(jVal, "funId", "").getValToString();
		this.funType = getAttrValue(jVal, "funType", "").getValToString();
		this.funTitle = getAttrValue(jVal, "funTitle", "").getValToString();
		this.toolTip = getAttrValue(jVal, "toolTip", "").getValToString();
		this.shortKey = getAttrValue(jVal, "shortKey", "").getValToString();
		this.iconURL = getAttrValue(jVal, "iconURL", "").getValToString();
		this.jScript = getAttrValue(jVal, "jScript", "").getValToString();
		this.showMode = getAttrValue(jVal, "showMode", "").getValToString();
		this.restriction = getAttrValue(jVal, "restriction", "").getValToString();
	}

	@Override
	public void onSaveJsonValue(JsonValue jVal, boolean bExportSpaceAttr) {
		setAttrValue(jVal, "funId", this.funId, bExportSpaceAttr);
		setAttrValue(jVal, "funType", this.funType, bExportSpaceAttr);
		setAttrValue(jVal, "funTitle", this.funTitle, bExportSpaceAttr);
		setAttrValue(jVal, "toolTip", this.toolTip, bExportSpaceAttr);
		setAttrValue(jVal, "shortKey", this.shortKey, bExportSpaceAttr);
		setAttrValue(jVal, "iconURL", this.iconURL, bExportSpaceAttr);
		setAttrValue(jVal, "jScript", this.jScript, bExportSpaceAttr);
		setAttrValue(jVal, "showMode", this.showMode, bExportSpaceAttr);
		setAttrValue(jVal, "restriction", this.restriction, bExportSpaceAttr);
	}

	@Override
	public String getXMLTag() {
		return "fun";
	}

	/**
	 * funId is the key that FrmFunItemColl.get(String) indexes on. The class has no setter for
	 * funId or funType, so these two change only through clear or one of the readers.
	 */
	public String getFunId() {
		return this.funId;
	}

	public String getFunType() {
		return this.funType;
	}

	public String getFunTitle() {
		return this.funTitle;
	}

	public void setFunTitle(String funTitle) {
		this.funTitle = funTitle;
	}

	public String getToolTip() {
		return this.toolTip;
	}

	public void setToolTip(String toolTip) {
		this.toolTip = toolTip;
	}

	public String getShortKey() {
		return this.shortKey;
	}

	public void setShortKey(String shortKey) {
		this.shortKey = shortKey;
	}

	public String getIconURL() {
		return this.iconURL;
	}

	public void setIconURL(String iconURL) {
		this.iconURL = iconURL;
	}

	public String getJScript() {
		return this.jScript;
	}

	public void setJScript(String jScript) {
		this.jScript = jScript;
	}

	public String getShowMode() {
		return this.showMode;
	}

	public void setShowMode(String showMode) {
		this.showMode = showMode;
	}

	public String getRestriction() {
		return this.restriction;
	}

	public void setRestriction(String restriction) {
		this.restriction = restriction;
	}
}
