/*
 * Holds an attribute's edit settings (two strings and two flags) and converts them to and from XML
 * and JSON. In XML the flags are stored as text and converted through ConvertUtil; in JSON they
 * are native booleans. The constructor and clear() give empty strings and false.
 */
package xos.metadata.schema;

import org.dom4j.Element;

import xos.ConvertUtil;
import xos.io.JsonSerializableBase;
import xos.json.JsonField;
import xos.json.JsonValue;

/**
 * Edit settings of an attribute
 */
public class EntAttrViewInfo extends JsonSerializableBase {

	private static final long serialVersionUID = 4410262359618406571L;

	@JsonField(name = "editType")
	private String editType;
	@JsonField(name = "isMultiSelect")
	private boolean isMultiSelect;
	@JsonField(name = "isEnableEditText")
	private boolean isEnableEditText;
	@JsonField(name = "serialCodeFormat")
	private String serialCodeFormat;

	public EntAttrViewInfo() {
		this.clear();
	}

	@Override
	public void clear() {
		this.editType = "";
		this.isMultiSelect = false;
		this.isEnableEditText = false;
		this.serialCodeFormat = "";
	}

	/**
	 * All four fields are immutable strings or primitives, so a field-by-field copy is fully
	 * independent of the original.
	 */
	@Override
	public EntAttrViewInfo clone() {
		EntAttrViewInfo item = new EntAttrViewInfo();
		item.editType = this.editType;
		item.isMultiSelect = this.isMultiSelect;
		item.isEnableEditText = this.isEnableEditText;
		item.serialCodeFormat = this.serialCodeFormat;
		return item;
	}

	@Override
	public void onReadXmlNode(Element xmlNode) {
		this.editType = getXmlValue(xmlNode, "editType", "");
		// XML holds the flag as text, so it is read with the string default "false" and then
		// turned into a boolean by ConvertUtil.toBoolean.
		this.isMultiSelect = ConvertUtil.toBoolean(getXmlValue(xmlNode, "isMultiSelect", "false"));
		this.isEnableEditText = ConvertUtil.toBoolean(getXmlValue(xmlNode, "isEnableEditText", "false"));
		this.serialCodeFormat = getXmlValue(xmlNode, "serialCodeFormat", "");
	}

	@Override
	public void onSaveXmlNode(Element xmlNode, boolean bExportSpaceAttr) {
		setXmlValue(xmlNode, "editType", this.editType, bExportSpaceAttr);
		// Booleans go through ConvertUtil.toString so that onReadXmlNode can read the XML text
		// back with ConvertUtil.toBoolean.
		setXmlValue(xmlNode, "isMultiSelect", ConvertUtil.toString(this.isMultiSelect), bExportSpaceAttr);
		setXmlValue(xmlNode, "isEnableEditText", ConvertUtil.toString(this.isEnableEditText), bExportSpaceAttr);
		setXmlValue(xmlNode, "serialCodeFormat", this.serialCodeFormat, bExportSpaceAttr);
	}

	@Override
	public void onReadJsonValue(JsonValue jVal) {
		this.editType = getAttrValue(jVal, "editType", "").getValToString();
		// JSON keeps a real boolean, so the default here is false rather than the text "false"
		// used for XML.
		this.isMultiSelect = getAttrValue(jVal, "isMultiSelect", false).getValToBool();
		this.isEnableEditText = getAttrValue(jVal, "isEnableEditText", false).getValToBool();
		this.serialCodeFormat = getAttrValue(jVal, "serialCodeFormat", "").getValToString();
	}

	@Override
	public void onSaveJsonValue(JsonValue jVal, boolean bExportSpaceAttr) {
		setAttrValue(jVal, "editType", this.editType, bExportSpaceAttr);
		setAttrValue(jVal, "isMultiSelect", this.isMultiSelect, bExportSpaceAttr);
		setAttrValue(jVal, "isEnableEditText", this.isEnableEditText, bExportSpaceAttr);
		setAttrValue(jVal, "serialCodeFormat", this.serialCodeFormat, bExportSpaceAttr);
	}

	@Override
	public String getXMLTag() {
		return "entAttrViewInfo";
	}

	public String getEditType() {
		return this.editType;
	}

	/**
	 * This is the only setter in the class. The other fields change only through clear() or the
	 * readers.
	 */
	public void setEditType(String editType) {
		this.editType = editType;
	}

	public boolean getIsMultiSelect() {
		return this.isMultiSelect;
	}

	public boolean getIsEnableEditText() {
		return this.isEnableEditText;
	}

	public String getSerialCodeFormat() {
		return this.serialCodeFormat;
	}
}
