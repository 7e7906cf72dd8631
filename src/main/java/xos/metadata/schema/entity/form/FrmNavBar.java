/*
 * Holds the two display flags of a form's navigation bar, visibility and expansion, and moves them
 * to and from an XML element tagged frmNavBar and a JSON value under the same attribute names.
 * Both flags start as true because the constructor calls clear. Both readers pass true as the
 * default, so a bar read from sparse data also stays visible and expanded.
 */
package xos.metadata.schema.entity.form;

import org.dom4j.Element;

import xos.ConvertUtil;
import xos.io.JsonSerializableBase;
import xos.json.JsonField;
import xos.json.JsonValue;

/**
 * Navigation bar of an info form
 */
public class FrmNavBar extends JsonSerializableBase {

	private static final long serialVersionUID = 5376006011962407553L;

	@JsonField(name = "isVisible")
	private boolean isVisible;
	@JsonField(name = "isExpand")
	private boolean isExpand;

	public FrmNavBar() {
		this.clear();
	}

	@Override
	public void clear() {
		this.isVisible = true;
		this.isExpand = true;
	}

	@Override
	public FrmNavBar clone() {
		FrmNavBar item = new FrmNavBar();
		item.isVisible = this.isVisible;
		item.isExpand = this.isExpand;
		return item;
	}

	@Override
	public void onReadXmlNode(Element xmlNode) {
		this.isVisible = ConvertUtil.toBoolean(getXmlValue(xmlNode, "isVisible", "true"));
		this.isExpand = ConvertUtil.toBoolean(getXmlValue(xmlNode, "isExpand", "true"));
	}

	@Override
	public void onSaveXmlNode(Element xmlNode, boolean bExportSpaceAttr) {
		// Booleans pass through ConvertUtil as text, the reverse of the conversion onReadXmlNode
		// applies, so a saved bar reads back with the same flags.
		setXmlValue(xmlNode, "isVisible", ConvertUtil.toString(this.isVisible), bExportSpaceAttr);
		setXmlValue(xmlNode, "isExpand", ConvertUtil.toString(this.isExpand), bExportSpaceAttr);
	}

	@Override
	public void onReadJsonValue(JsonValue jVal) {
		this.isVisible = getAttrValue(jVal, "isVisible", true).getValToBool();
		this.isExpand = getAttrValue(jVal, "isExpand", true).getValToBool();
	}

	@Override
	public void onSaveJsonValue(JsonValue jVal, boolean bExportSpaceAttr) {
		setAttrValue(jVal, "isVisible", this.isVisible, bExportSpaceAttr);
		setAttrValue(jVal, "isExpand", this.isExpand, bExportSpaceAttr);
	}

	@Override
	public String getXMLTag() {
		return "frmNavBar";
	}

	public boolean getIsVisible() {
		return this.isVisible;
	}

	public boolean getIsExpand() {
		return this.isExpand;
	}
}
