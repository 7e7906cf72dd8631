/*
 * Groups a permission type, a permission module id and an owned RightItemColl of rights, and moves
 * them to and from XML nodes and JSON values under literal keys. Both readers fill the existing
 * rights collection in place instead of assigning a new one. No setters are shown, so values
 * change only through clear() and the two readers. clone() copies the two strings and obtains the
 * rights through RightItemColl.clone().
 */
package xos.metadata.schema.entity.permissions;

import org.dom4j.Element;

import xos.io.JsonSerializableBase;
import xos.json.JsonField;
import xos.json.JsonValue;

public class Permissions extends JsonSerializableBase {

	private static final long serialVersionUID = 2667924391716802301L;

	@JsonField(name = "permissionType")
	private String permissionType;
	@JsonField(name = "permissionModuleId")
	private String permissionModuleId;
	@JsonField(name = "rights")
	private RightItemColl rights;

	public Permissions() {
		this.clear();
	}

	@Override
	public void clear() {
		this.permissionType = "";
		this.permissionModuleId = "";
		// Replaces the rights with a new collection built without a parent.
		this.rights = new RightItemColl();
	}

	@Override
	public Permissions clone() {
		Permissions item = new Permissions();
		item.permissionType = this.permissionType;
		item.permissionModuleId = this.permissionModuleId;
		// The copy gets its own collection from RightItemColl.clone() instead of sharing this
		// reference.
		item.rights = this.rights.clone();
		return item;
	}

	@Override
	public void onReadXmlNode(Element xmlNode) {
		this.permissionType = getXmlValue(xmlNode, "permissionType", "");
		this.permissionModuleId = getXmlValue(xmlNode, "permissionModuleId", "");
		// Passes the existing rights collection to be filled.
		getXmlValueToObj(xmlNode, "rights", this.rights);
	}

	@Override
	public void onSaveXmlNode(Element xmlNode, boolean bExportSpaceAttr) {
		setXmlValue(xmlNode, "permissionType", this.permissionType, bExportSpaceAttr);
		setXmlValue(xmlNode, "permissionModuleId", this.permissionModuleId, bExportSpaceAttr);
		// The rights are written as a nested object under the "rights" key.
		setXmlValue(xmlNode, "rights", this.rights, bExportSpaceAttr);
	}

	@Override
	public void onReadJsonValue(JsonValue jVal) {
		this.permissionType = getAttrValue(jVal, "permissionType", "").getValToString();
		this.permissionModuleId = getAttrValue(jVal, "permissionModuleId", "").getValToString();
		getAttrValueToObj(jVal, "rights", this.rights);
	}

	@Override
	public void onSaveJsonValue(JsonValue jVal, boolean bExportSpaceAttr) {
		setAttrValue(jVal, "permissionType", this.permissionType, bExportSpaceAttr);
		setAttrValue(jVal, "permissionModuleId", this.permissionModuleId, bExportSpaceAttr);
		setAttrValue(jVal, "rights", this.rights, bExportSpaceAttr);
	}

	@Override
	public String getXMLTag() {
		// Name of the XML element this object is written under.
		return "permissions";
	}

	public String getPermissionType() {
		return this.permissionType;
	}

	public String getPermissionModuleId() {
		return this.permissionModuleId;
	}

	public RightItemColl getRights() {
		return this.rights;
	}
}
