/*
 * Holds a form's state bar: a visibility flag, hidden by default, and a collection of state items.
 * Both are written to and read from an XML element tagged frmStateBar and a JSON value under
 * matching attribute names. The readers hand the current stateItems collection over to be filled
 * rather than assigning a new one.
 */
package xos.metadata.schema.entity.form;

import org.dom4j.Element;

import xos.ConvertUtil;
import xos.io.JsonSerializableBase;
import xos.json.JsonField;
import xos.json.JsonValue;

/**
 * State bar of a form
 */
public class FrmStateBar extends JsonSerializableBase {

	private static final long serialVersionUID = -2246305905432188702L;

	@JsonField(name = "isVisible")
	private boolean isVisible;
	@JsonField(name = "stateItems")
	private FrmStateBarItemColl stateItems;

	public FrmStateBar() {
		this.clear();
	}

	@Override
	public void clear() {
		// Replaces the collection with a new empty one, so a reference taken earlier from
		// getStateItems no longer belongs to this bar.
		this.isVisible = false;
		this.stateItems = new FrmStateBarItemColl();
	}

	@Override
	public FrmStateBar clone() {
		// Clones the collection as well rather than sharing its reference with the copy.
		FrmStateBar item = new FrmStateBar();
		item.isVisible = this.isVisible;
		item.stateItems = this.stateItems.clone();
		return item;
	}

	@Override
	public void onReadXmlNode(Element xmlNode) {
		// Unlike the navigation bar, a missing visibility value reads as false here.
		this.isVisible = ConvertUtil.toBoolean(getXmlValue(xmlNode, "isVisible", "false"));
		getXmlValueToObj(xmlNode, "stateItems", this.stateItems);
	}

	@Override
	public void onSaveXmlNode(Element xmlNode, boolean bExportSpaceAttr) {
		setXmlValue(xmlNode, "isVisible", ConvertUtil.toString(this.isVisible), bExportSpaceAttr);
		setXmlValue(xmlNode, "stateItems", this.stateItems, bExportSpaceAttr);
	}

	@Override
	public void onReadJsonValue(JsonValue jVal) {
		this.isVisible = getAttrValue(jVal, "isVisible", false).getValToBool();
		getAttrValueToObj(jVal, "stateItems", this.stateItems);
	}

	@Override
	public void onSaveJsonValue(JsonValue jVal, boolean bExportSpaceAttr) {
		setAttrValue(jVal, "isVisible", this.isVisible, bExportSpaceAttr);
		setAttrValue(jVal, "stateItems", this.stateItems, bExportSpaceAttr);
	}

	@Override
	public String getXMLTag() {
		return "frmStateBar";
	}

	public boolean getIsVisible() {
		return this.isVisible;
	}

	/**
	 * Returns the live collection, not a copy; changes made through it alter this bar.
	 */
	public FrmStateBarItemColl getStateItems() {
		return this.stateItems;
	}
}
