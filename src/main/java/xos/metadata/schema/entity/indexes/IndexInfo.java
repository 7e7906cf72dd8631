/*
 * Describes one index as a UID, a name, a uniqueness flag and an owned IndexAttrInfoColl listing
 * the indexed attributes in order. The four values are written to and read from XML nodes and JSON
 * values under literal keys. The attribute list is nested as its own object and, on read, the
 * existing collection is passed in to be filled. clone() gives the copy its own cloned attribute
 * list.
 */
package xos.metadata.schema.entity.indexes;

import org.dom4j.Element;

import xos.ConvertUtil;
import xos.io.JsonSerializableBase;
import xos.json.JsonField;
import xos.json.JsonValue;

public class IndexInfo extends JsonSerializableBase {

	private static final long serialVersionUID = 3380979563123164209L;

	@JsonField(name = "indexUID")
	private String indexUID;
	@JsonField(name = "indexName")
	private String indexName;
	@JsonField(name = "isUnique")
	private boolean isUnique;
	@JsonField(name = "indexAttrs")
	private IndexAttrInfoColl indexAttrs;

	public IndexInfo() {
		this.clear();
	}

	@Override
	public void clear() {
		this.indexUID = "";
		this.indexName = "";
		this.isUnique = false;
		// Replaces the attribute list with a new collection created without a parent.
		this.indexAttrs = new IndexAttrInfoColl();
	}

	@Override
	public IndexInfo clone() {
		IndexInfo item = new IndexInfo();
		item.indexUID = this.indexUID;
		item.indexName = this.indexName;
		item.isUnique = this.isUnique;
		// IndexAttrInfoColl.clone() clones each entry, so editing the copy's attributes leaves
		// this index untouched.
		item.indexAttrs = this.indexAttrs.clone();
		return item;
	}

	@Override
	public void onReadXmlNode(Element xmlNode) {
		this.indexUID = getXmlValue(xmlNode, "indexUID", "");
		this.indexName = getXmlValue(xmlNode, "indexName", "");
		// XML holds the flag as text; a missing value becomes "false".
		this.isUnique = ConvertUtil.toBoolean(getXmlValue(xmlNode, "isUnique", "false"));
		// Passes the existing collection to be filled rather than assigning a new one.
		getXmlValueToObj(xmlNode, "indexAttrs", this.indexAttrs);
	}

	@Override
	public void onSaveXmlNode(Element xmlNode, boolean bExportSpaceAttr) {
		setXmlValue(xmlNode, "indexUID", this.indexUID, bExportSpaceAttr);
		setXmlValue(xmlNode, "indexName", this.indexName, bExportSpaceAttr);
		setXmlValue(xmlNode, "isUnique", ConvertUtil.toString(this.isUnique), bExportSpaceAttr);
		setXmlValue(xmlNode, "indexAttrs", this.indexAttrs, bExportSpaceAttr);
	}

	@Override
	public void onReadJsonValue(JsonValue jVal) {
		this.indexUID = getAttrValue(jVal, "indexUID", "").getValToString();
		this.indexName = getAttrValue(jVal, "indexName", "").getValToString();
		// In JSON the flag is a boolean with false as its default.
		this.isUnique = getAttrValue(jVal, "isUnique", false).getValToBool();
		getAttrValueToObj(jVal, "indexAttrs", this.indexAttrs);
	}

	@Override
	public void onSaveJsonValue(JsonValue jVal, boolean bExportSpaceAttr) {
		setAttrValue(jVal, "indexUID", this.indexUID, bExportSpaceAttr);
		setAttrValue(jVal, "indexName", this.indexName, bExportSpaceAttr);
		setAttrValue(jVal, "isUnique", this.isUnique, bExportSpaceAttr);
		setAttrValue(jVal, "indexAttrs", this.indexAttrs, bExportSpaceAttr);
	}

	@Override
	public String getXMLTag() {
		// Name of the child element that IndexInfoColl appends for each index.
		return "index";
	}

	public String getIndexUID() {
		return this.indexUID;
	}

	public void setIndexUID(String indexUID) {
		this.indexUID = indexUID;
	}

	public String getIndexName() {
		return this.indexName;
	}

	public void setIndexName(String indexName) {
		this.indexName = indexName;
	}

	public boolean getIsUnique() {
		return this.isUnique;
	}

	public void setIsUnique(boolean isUnique) {
		this.isUnique = isUnique;
	}

	public IndexAttrInfoColl getIndexAttrs() {
		return this.indexAttrs;
	}
}
