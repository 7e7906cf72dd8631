/*
 * Describes one right as an id, a name, an isArea flag, a restriction string and a description.
 * The values are written to and read from XML nodes and JSON values under literal keys. Only
 * getters are shown, so values are set by clear() and the two readers. Missing keys fall back to
 * "" or false, the same values clear() sets.
 */
package xos.metadata.schema.entity.permissions;

import org.dom4j.Element;

import xos.ConvertUtil;
import xos.io.JsonSerializableBase;
import xos.json.JsonField;
import xos.json.JsonValue;

public class RightItem extends JsonSerializableBase {

	private static final long serialVersionUID = -5301960512306011478L;

	@JsonField(name = "rightId")
	private String rightId;
	@JsonField(name = "rightName")
	private String rightName;
	@JsonField(name = "isArea")
	private boolean isArea;
	@JsonField(name = "restriction")
	private String restriction;
	@JsonField(name = "desc")
	private String desc;

	public RightItem() {
		this.clear();
	}

	@Override
	public void clear() {
		this.rightId = "";
		this.rightName = "";
		this.isArea = false;
		this.restriction = "";
		this.desc = "";
	}

	@Override
	public RightItem clone() {
		// All fields are strings or a boolean, so the copy is fully independent.
		RightItem item = new RightItem();
		item.rightId = this.rightId;
		item.rightName = this.rightName;
		item.isArea = this.isArea;
		item.restriction = this.restriction;
		item.desc = this.desc;
		return item;
	}

	@Override
	public void onReadXmlNode(Element xmlNode) {
		this.rightId = getXmlValue(xmlNode, "rightId", "");
		this.rightName = getXmlValue(xmlNode, "rightName", "");
		// XML holds the flag as text; a missing value is read as "false" and converted with
		// ConvertUtil.toBoolean.
		this.isArea = ConvertUtil.toBoolean(getXmlValue(xmlNode, "isArea", "false"));
		this.restriction = getXmlValue(xmlNode, "restriction", "");
		this.desc = getXmlValue(xmlNode, "desc", "");
	}

	@Override
	public void onSaveXmlNode(Element xmlNode, boolean bExportSpaceAttr) {
		setXmlValue(xmlNode, "rightId", this.rightId, bExportSpaceAttr);
		setXmlValue(xmlNode, "rightName", this.rightName, bExportSpaceAttr);
		// Written as text so onReadXmlNode can convert it back with ConvertUtil.toBoolean.
		setXmlValue(xmlNode, "isArea", ConvertUtil.toString(this.isArea), bExportSpaceAttr);
		setXmlValue(xmlNode, "restriction", this.restriction, bExportSpaceAttr);
		setXmlValue(xmlNode, "desc", this.desc, bExportSpaceAttr);
	}

	@Override
	public void onReadJsonValue(JsonValue jVal) {
		this.rightId = getAttrValue(jVal, "rightId", "").getValToString();
		this.rightName = getAttrValue(jVal, "rightName", "").getValToString();
		// JSON keeps the flag as a boolean, unlike the XML form.
		this.isArea = getAttrValue(jVal, "isArea", false).getValToBool();
		this.restriction = getAttrValue(jVal, "restriction", "").getValToString();
		this.desc = getAttrValue(jVal, "desc", "").getValToString();
	}

	@Override
	public void onSaveJsonValue(JsonValue jVal, boolean bExportSpaceAttr) {
		setAttrValue(jVal, "rightId", this.rightId, bExportSpaceAttr);
		setAttrValue(jVal, "rightName", this.rightName, bExportSpaceAttr);
		setAttrValue(jVal, "isArea", this.isArea, bExportSpaceAttr);
		setAttrValue(jVal, "restriction", this.restriction, bExportSpaceAttr);
		setAttrValue(jVal, "desc", this.desc, bExportSpaceAttr);
	}

	@Override
	public String getXMLTag() {
		// Element name used when a collection writes one child node per right.
		return "right";
	}

	public String getRightId() {
		return this.rightId;
	}

	public String getRightName() {
		return this.rightName;
	}

	public boolean getIsArea() {
		return this.isArea;
	}

	public String getRestriction() {
		return this.restriction;
	}

	public String getDesc() {
		return this.desc;
	}
}
