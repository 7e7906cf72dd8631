/*
 * Describes one item of a form's state bar by three strings, its id, alignment and width, and
 * moves them between an XML element tagged item and a JSON value under the same attribute names.
 * clear sets all three to empty strings, and both readers pass an empty string as the default.
 * clone copies the three references, which is enough because Java strings are immutable.
 */
package xos.metadata.schema.entity.form;

import org.dom4j.Element;

import xos.io.JsonSerializableBase;
import xos.json.JsonField;
import xos.json.JsonValue;

/**
 * State bar item
 */
public class FrmStateBarItem extends JsonSerializableBase {

	private static final long serialVersionUID = 7725164460119012307L;

	@JsonField(name = "itemId")
	private String itemId;
	@JsonField(name = "align")
	private String align;
	/**
	 * Width is kept as text and never parsed here, so units or percentages pass through unchanged.
	 */
	@JsonField(name = "width")
	private String width;

	public FrmStateBarItem() {
		this.clear();
	}

	@Override
	public void clear() {
		this.itemId = "";
		this.align = "";
		this.width = "";
	}

	@Override
	public FrmStateBarItem clone() {
		FrmStateBarItem item = new FrmStateBarItem();
		item.itemId = this.itemId;
		item.align = this.align;
		item.width = this.width;
		return item;
	}

	@Override
	public void onReadXmlNode(Element xmlNode) {
		this.itemId = getXmlValue(xmlNode, "itemId", "");
		this.align = getXmlValue(xmlNode, "align", "");
		this.width = getXmlValue(xmlNode, "width", "");
	}

	@Override
	public void onSaveXmlNode(Element xmlNode, boolean bExportSpaceAttr) {
		setXmlValue(xmlNode, "itemId", this.itemId, bExportSpaceAttr);
		setXmlValue(xmlNode, "align", this.align, bExportSpaceAttr);
		setXmlValue(xmlNode, "width", this.width, bExportSpaceAttr);
	}

	@Override
	public void onReadJsonValue(JsonValue jVal) {
		// Each value is converted with getValToString, so a non-string JSON value is still stored
		// as text.
		this.itemId = getAttrValue(jVal, "itemId", "").getValToString();
		this.align = getAttrValue(jVal, "align", "").getValToString();
		this.width = getAttrValue(jVal, "width", "").getValToString();
	}

	@Override
	public void onSaveJsonValue(JsonValue jVal, boolean bExportSpaceAttr) {
		setAttrValue(jVal, "itemId", this.itemId, bExportSpaceAttr);
		setAttrValue(jVal, "align", this.align, bExportSpaceAttr);
		setAttrValue(jVal, "width", this.width, bExportSpaceAttr);
	}

	@Override
	public String getXMLTag() {
		// The generic tag item names each entry inside the state bar's item collection, unlike the
		// form-prefixed tags of the bars themselves.
		return "item";
	}

	public String getItemId() {
		return this.itemId;
	}

	public String getAlign() {
		return this.align;
	}

	public String getWidth() {
		return this.width;
	}
}
