/*
 * Describes one attribute of an index as two strings: an attribute UID and a sort direction. Both
 * values are copied by clone() and moved to or from an XML node or a JSON value under the keys
 * "attrUID" and "sortDirection". When a key is missing on read, the value falls back to "", the
 * same value clear() sets.
 */
package xos.metadata.schema.entity.indexes;

import org.dom4j.Element;

import xos.io.JsonSerializableBase;
import xos.json.JsonField;
import xos.json.JsonValue;

public class IndexAttrInfo extends JsonSerializableBase {

	private static final long serialVersionUID = -4611862417015523590L;

	@JsonField(name = "attrUID")
	private String attrUID;
	@JsonField(name = "sortDirection")
	private String sortDirection;

	public IndexAttrInfo() {
		this.clear();
	}

	@Override
	public void clear() {
		this.attrUID = "";
		this.sortDirection = "";
	}

	@Override
	public IndexAttrInfo clone() {
		// Both fields are immutable strings, so the copy shares no mutable state with this entry.
		IndexAttrInfo item = new IndexAttrInfo();
		item.attrUID = this.attrUID;
		item.sortDirection = this.sortDirection;
		return item;
	}

	@Override
	public void onReadXmlNode(Element xmlNode) {
		this.attrUID = getXmlValue(xmlNode, "attrUID", "");
		this.sortDirection = getXmlValue(xmlNode, "sortDirection", "");
	}

	@Override
	public void onSaveXmlNode(Element xmlNode, boolean bExportSpaceAttr) {
		setXmlValue(xmlNode, "attrUID", this.attrUID, bExportSpaceAttr);
		setXmlValue(xmlNode, "sortDirection", this.sortDirection, bExportSpaceAttr);
	}

	@Override
	public void onReadJsonValue(JsonValue jVal) {
		this.attrUID = getAttrValue(jVal, "attrUID", "").getValToString();
		this.sortDirection = getAttrValue(jVal, "sortDirection", "").getValToString();
	}

	@Override
	public void onSaveJsonValue(JsonValue jVal, boolean bExportSpaceAttr) {
		setAttrValue(jVal, "attrUID", this.attrUID, bExportSpaceAttr);
		setAttrValue(jVal, "sortDirection", this.sortDirection, bExportSpaceAttr);
	}

	@Override
	public String getXMLTag() {
		// Name of the child element that IndexAttrInfoColl appends for each entry when writing
		// XML.
		return "indexAttr";
	}

	public String getAttrUID() {
		return this.attrUID;
	}

	public void setAttrUID(String attrUID) {
		this.attrUID = attrUID;
	}

	public String getSortDirection() {
		return this.sortDirection;
	}

	public void setSortDirection(String sortDirection) {
		this.sortDirection = sortDirection;
	}
}
