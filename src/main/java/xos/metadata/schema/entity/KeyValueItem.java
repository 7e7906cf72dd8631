/*
 * Holds one key string and one value string, both empty by default, and reads or writes them as
 * XML elements or JSON keys of the same names. Its XML tag "item" is the element name under which
 * KeyValueItemColl writes each entry.
 */
package xos.metadata.schema.entity;

import org.dom4j.Element;

import xos.io.JsonSerializableBase;
import xos.json.JsonField;
import xos.json.JsonValue;

public class KeyValueItem extends JsonSerializableBase {

	private static final long serialVersionUID = -6722860419335187905L;

	@JsonField(name = "key")
	private String key;
	@JsonField(name = "value")
	private String value;

	public KeyValueItem() {
		this.clear();
	}

	@Override
	public void clear() {
		this.key = "";
		this.value = "";
	}

	/**
	 * Both fields are strings, so a field-by-field copy is independent of the original.
	 */
	@Override
	public KeyValueItem clone() {
		KeyValueItem item = new KeyValueItem();
		item.key = this.key;
		item.value = this.value;
		return item;
	}

	@Override
	public void onReadXmlNode(Element xmlNode) {
		this.key = getXmlValue(xmlNode, "key", "");
		this.value = getXmlValue(xmlNode, "value", "");
	}

	@Override
	public void onSaveXmlNode(Element xmlNode, boolean bExportSpaceAttr) {
		setXmlValue(xmlNode, "key", this.key, bExportSpaceAttr);
		setXmlValue(xmlNode, "value", this.value, bExportSpaceAttr);
	}

	@Override
	public void onReadJsonValue(JsonValue jVal) {
		this.key = getAttrValue(jVal, "key", "").getValToString();
		this.value = getAttrValue(jVal, "value", "").getValToString();
	}

	@Override
	public void onSaveJsonValue(JsonValue jVal, boolean bExportSpaceAttr) {
		setAttrValue(jVal, "key", this.key, bExportSpaceAttr);
		setAttrValue(jVal, "value", this.value, bExportSpaceAttr);
	}

	@Override
	public String getXMLTag() {
		return "item";
	}

	/**
	 * There are no setters, so a key cannot change after loading. This matters because
	 * KeyValueItemColl builds its lookup index from getKey.
	 */
	public String getKey() {
		return this.key;
	}

	public String getValue() {
		return this.value;
	}
}
