/*
 * Holds the settings of one relation attribute as a flat set of strings plus a nested
 * attribute-map collection, and moves them between memory, XML elements and JSON objects. The
 * constructor and clear() set every string to empty and create a fresh attrMaps, so no field is
 * null after construction. Reading from XML or JSON assigns each string from the key of the same
 * name and fills attrMaps in place. Saving writes the same twenty keys under the same names. The
 * key strings in the read and save methods must stay in step with the @JsonField annotations.
 */
package xos.metadata.schema;

import org.dom4j.Element;

import xos.io.JsonSerializableBase;
import xos.json.JsonField;
import xos.json.JsonValue;

/**
 * Relation settings of a relation attribute
 */
public class EntAttrRelInfo extends JsonSerializableBase {

	/**
	 * Fixed serialization version; changing it makes previously serialized instances fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = -3170527418460393218L;

	@JsonField(name = "relEntUID")
	private String relEntUID;
	@JsonField(name = "relEntFKAttrUID")
	private String relEntFKAttrUID;
	@JsonField(name = "relEntOrderAttrUID")
	private String relEntOrderAttrUID;
	@JsonField(name = "relEntSQLWhere")
	private String relEntSQLWhere;
	@JsonField(name = "detailNavShowMode")
	private String detailNavShowMode;
	@JsonField(name = "detailNavRestriction")
	private String detailNavRestriction;
	@JsonField(name = "detailNavFormId")
	private String detailNavFormId;
	@JsonField(name = "relNavShowMode")
	private String relNavShowMode;
	@JsonField(name = "relNavLabel")
	private String relNavLabel;
	@JsonField(name = "relNavOrder")
	private String relNavOrder;
	@JsonField(name = "relNavFormId")
	private String relNavFormId;
	@JsonField(name = "relNavRestriction")
	private String relNavRestriction;
	@JsonField(name = "relBehavior")
	private String relBehavior;
	@JsonField(name = "cascadeLoad")
	private String cascadeLoad;
	@JsonField(name = "cascadeUpdate")
	private String cascadeUpdate;
	@JsonField(name = "cascadeDelete")
	private String cascadeDelete;
	@JsonField(name = "cascadeAssign")
	private String cascadeAssign;
	@JsonField(name = "cascadeShare")
	private String cascadeShare;
	@JsonField(name = "cascadeUnShare")
	private String cascadeUnShare;
	/**
	 * This is the only nested, mutable field. clone() therefore copies it instead of sharing the
	 * reference.
	 */
	@JsonField(name = "attrMaps")
	private EntRelAttrMapInfoColl attrMaps;

	/**
	 * Delegates to clear() so a new instance starts with empty strings and an empty attrMaps
	 * rather than nulls.
	 */
	public EntAttrRelInfo() {
		this.clear();
	}

	/**
	 * Resets the object to the same state as a fresh instance. attrMaps is replaced with a new
	 * collection, so a reference a caller got earlier from getAttrMaps no longer belongs to this
	 * object.
	 */
	@Override
	public void clear() {
		this.relEntUID = "";
		this.relEntFKAttrUID = "";
		this.relEntOrderAttrUID = "";
		this.relEntSQLWhere = "";
		this.detailNavShowMode = "";
		this.detailNavRestriction = "";
		this.detailNavFormId = "";
		this.relNavShowMode = "";
		this.relNavLabel = "";
		this.relNavOrder = "";
		this.relNavFormId = "";
		this.relNavRestriction = "";
		this.relBehavior = "";
		this.cascadeLoad = "";
		this.cascadeUpdate = "";
		this.cascadeDelete = "";
		this.cascadeAssign = "";
		this.cascadeShare = "";
		this.cascadeUnShare = "";
		this.attrMaps = new EntRelAttrMapInfoColl();
	}

	/**
	 * Strings are shared because Java strings are immutable. attrMaps is cloned, so edits to the
	 * copy's maps leave this instance unchanged.
	 */
	@Override
	public EntAttrRelInfo clone() {
		EntAttrRelInfo item = new EntAttrRelInfo();
		item.relEntUID = this.relEntUID;
		item.relEntFKAttrUID = this.relEntFKAttrUID;
		item.relEntOrderAttrUID = this.relEntOrderAttrUID;
		item.relEntSQLWhere = this.relEntSQLWhere;
		item.detailNavShowMode = this.detailNavShowMode;
		item.detailNavRestriction = this.detailNavRestriction;
		item.detailNavFormId = this.detailNavFormId;
		item.relNavShowMode = this.relNavShowMode;
		item.relNavLabel = this.relNavLabel;
		item.relNavOrder = this.relNavOrder;
		item.relNavFormId = this.relNavFormId;
		item.relNavRestriction = this.relNavRestriction;
		item.relBehavior = this.relBehavior;
		item.cascadeLoad = this.cascadeLoad;
		item.cascadeUpdate = this.cascadeUpdate;
		item.cascadeDelete = this.cascadeDelete;
		item.cascadeAssign = this.cascadeAssign;
		item.cascadeShare = this.cascadeShare;
		item.cascadeUnShare = this.cascadeUnShare;
		item.attrMaps = this.attrMaps.clone();
		return item;
	}

	/**
	 * Every string field is assigned from the child value of the same name, with an empty string
	 * passed as the default for each key.
	 */
	@Override
	public void onReadXmlNode(Element xmlNode) {
		this.relEntUID = getXmlValue(xmlNode, "relEntUID", "");
		this.relEntFKAttrUID = getXmlValue(xmlNode, "relEntFKAttrUID", "");
		this.relEntOrderAttrUID = getXmlValue(xmlNode, "relEntOrderAttrUID", "");
		this.relEntSQLWhere = getXmlValue(xmlNode, "relEntSQLWhere", "");
		this.detailNavShowMode = getXmlValue(xmlNode, "detailNavShowMode", "");
		this.detailNavRestriction = getXmlValue(xmlNode, "detailNavRestriction", "");
		this.detailNavFormId = getXmlValue(xmlNode, "detailNavFormId", "");
		this.relNavShowMode = getXmlValue(xmlNode, "relNavShowMode", "");
		this.relNavLabel = getXmlValue(xmlNode, "relNavLabel", "");
		this.relNavOrder = getXmlValue(xmlNode, "relNavOrder", "");
		this.relNavFormId = getXmlValue(xmlNode, "relNavFormId", "");
		this.relNavRestriction = getXmlValue(xmlNode, "relNavRestriction", "");
		this.relBehavior = getXmlValue(xmlNode, "relBehavior", "");
		this.cascadeLoad = getXmlValue(xmlNode, "cascadeLoad", "");
		this.cascadeUpdate = getXmlValue(xmlNode, "cascadeUpdate", "");
		this.cascadeDelete = getXmlValue(xmlNode, "cascadeDelete", "");
		this.cascadeAssign = getXmlValue(xmlNode, "cascadeAssign", "");
		this.cascadeShare = getXmlValue(xmlNode, "cascadeShare", "");
		this.cascadeUnShare = getXmlValue(xmlNode, "cascadeUnShare", "");
		// attrMaps is passed as the target and filled in place rather than reassigned. The
		// instance returned by getAttrMaps before the read is therefore the one that receives the
		// data.
		getXmlValueToObj(xmlNode, "attrMaps", this.attrMaps);
	}

	/**
	 * Writes the twenty values under the same names the readers use. bExportSpaceAttr is forwarded
	 * unchanged to every setXmlValue call, including the one for the nested attrMaps.
	 */
	@Override
	public void onSaveXmlNode(Element xmlNode, boolean bExportSpaceAttr) {
		setXmlValue(xmlNode, "relEntUID", this.relEntUID, bExportSpaceAttr);
		setXmlValue(xmlNode, "relEntFKAttrUID", this.relEntFKAttrUID, bExportSpaceAttr);
		setXmlValue(xmlNode, "relEntOrderAttrUID", this.relEntOrderAttrUID, bExportSpaceAttr);
		setXmlValue(xmlNode, "relEntSQLWhere", this.relEntSQLWhere, bExportSpaceAttr);
		setXmlValue(xmlNode, "detailNavShowMode", this.detailNavShowMode, bExportSpaceAttr);
		setXmlValue(xmlNode, "detailNavRestriction", this.detailNavRestriction, bExportSpaceAttr);
		setXmlValue(xmlNode, "detailNavFormId", this.detailNavFormId, bExportSpaceAttr);
		setXmlValue(xmlNode, "relNavShowMode", this.relNavShowMode, bExportSpaceAttr);
		setXmlValue(xmlNode, "relNavLabel", this.relNavLabel, bExportSpaceAttr);
		setXmlValue(xmlNode, "relNavOrder", this.relNavOrder, bExportSpaceAttr);
		setXmlValue(xmlNode, "relNavFormId", this.relNavFormId, bExportSpaceAttr);
		setXmlValue(xmlNode, "relNavRestriction", this.relNavRestriction, bExportSpaceAttr);
		setXmlValue(xmlNode, "relBehavior", this.relBehavior, bExportSpaceAttr);
		setXmlValue(xmlNode, "cascadeLoad", this.cascadeLoad, bExportSpaceAttr);
		setXmlValue(xmlNode, "cascadeUpdate", this.cascadeUpdate, bExportSpaceAttr);
		setXmlValue(xmlNode, "cascadeDelete", this.cascadeDelete, bExportSpaceAttr);
		setXmlValue(xmlNode, "cascadeAssign", this.cascadeAssign, bExportSpaceAttr);
		setXmlValue(xmlNode, "cascadeShare", this.cascadeShare, bExportSpaceAttr);
		setXmlValue(xmlNode, "cascadeUnShare", this.cascadeUnShare, bExportSpaceAttr);
		// The collection goes through the same setXmlValue helper as the strings, with the object
		// itself as the value.
		setXmlValue(xmlNode, "attrMaps", this.attrMaps, bExportSpaceAttr);
	}

	/**
	 * Mirrors onReadXmlNode for JSON: each key is read with an empty-string default and turned
	 * into a String with getValToString.
	 */
	@Override
	public void onReadJsonValue(JsonValue jVal) {
		this.relEntUID = getAttrValue(jVal, "relEntUID", "").getValToString();
		this.relEntFKAttrUID = getAttrValue(jVal, "relEntFKAttrUID", "").getValToString();
		this.relEntOrderAttrUID = getAttrValue(jVal, "relEntOrderAttrUID", "").getValToString();
		this.relEntSQLWhere = getAttrValue(jVal, "relEntSQLWhere", "").getValToString();
		this.detailNavShowMode = getAttrValue(jVal, "detailNavShowMode", "").getValToString();
		this.detailNavRestriction = getAttrValue(jVal, "detailNavRestriction", "").getValToString();
		this.detailNavFormId = getAttrValue(jVal, "detailNavFormId", "").getValToString();
		this.relNavShowMode = getAttrValue(jVal, "relNavShowMode", "").getValToString();
		this.relNavLabel = getAttrValue(jVal, "relNavLabel", "").getValToString();
		this.relNavOrder = getAttrValue(jVal, "relNavOrder", "").getValToString();
		this.relNavFormId = getAttrValue(jVal, "relNavFormId", "").getValToString();
		this.relNavRestriction = getAttrValue(jVal, "relNavRestriction", "").getValToString();
		this.relBehavior = getAttrValue(jVal, "relBehavior", "").getValToString();
		this.cascadeLoad = getAttrValue(jVal, "cascadeLoad", "").getValToString();
		this.cascadeUpdate = getAttrValue(jVal, "cascadeUpdate", "").getValToString();
		this.cascadeDelete = getAttrValue(jVal, "cascadeDelete", "").getValToString();
		this.cascadeAssign = getAttrValue(jVal, "cascadeAssign", "").getValToString();
		this.cascadeShare = getAttrValue(jVal, "cascadeShare", "").getValToString();
		this.cascadeUnShare = getAttrValue(jVal, "cascadeUnShare", "").getValToString();
		// As in the XML reader, attrMaps is populated in place from the attrMaps key instead of
		// being replaced.
		getAttrValueToObj(jVal, "attrMaps", this.attrMaps);
	}

	/**
	 * Writes the same keys as onSaveXmlNode, so JSON and XML output carry the same set of names.
	 * The flag is forwarded untouched to every call.
	 */
	@Override
	public void onSaveJsonValue(JsonValue jVal, boolean bExportSpaceAttr) {
		setAttrValue(jVal, "relEntUID", this.relEntUID, bExportSpaceAttr);
		setAttrValue(jVal, "relEntFKAttrUID", this.relEntFKAttrUID, bExportSpaceAttr);
		setAttrValue(jVal, "relEntOrderAttrUID", this.relEntOrderAttrUID, bExportSpaceAttr);
		setAttrValue(jVal, "relEntSQLWhere", this.relEntSQLWhere, bExportSpaceAttr);
		setAttrValue(jVal, "detailNavShowMode", this.detailNavShowMode, bExportSpaceAttr);
		setAttrValue(jVal, "detailNavRestriction", this.detailNavRestriction, bExportSpaceAttr);
		setAttrValue(jVal, "detailNavFormId", this.detailNavFormId, bExportSpaceAttr);
		setAttrValue(jVal, "relNavShowMode", this.relNavShowMode, bExportSpaceAttr);
		setAttrValue(jVal, "relNavLabel", this.relNavLabel, bExportSpaceAttr);
		setAttrValue(jVal, "relNavOrder", this.relNavOrder, bExportSpaceAttr);
		setAttrValue(jVal, "relNavFormId", this.relNavFormId, bExportSpaceAttr);
		setAttrValue(jVal, "relNavRestriction", this.relNavRestriction, bExportSpaceAttr);
		setAttrValue(jVal, "relBehavior", this.relBehavior, bExportSpaceAttr);
		setAttrValue(jVal, "cascadeLoad", this.cascadeLoad, bExportSpaceAttr);
		setAttrValue(jVal, "cascadeUpdate", this.cascadeUpdate, bExportSpaceAttr);
		setAttrValue(jVal, "cascadeDelete", this.cascadeDelete, bExportSpaceAttr);
		setAttrValue(jVal, "cascadeAssign", this.cascadeAssign, bExportSpaceAttr);
		setAttrValue(jVal, "cascadeShare", this.cascadeShare, bExportSpaceAttr);
		setAttrValue(jVal, "cascadeUnShare", this.cascadeUnShare, bExportSpaceAttr);
		setAttrValue(jVal, "attrMaps", this.attrMaps, bExportSpaceAttr);
	}

	/**
	 * Element name used for this object in XML. Changing it changes the element name in every
	 * document saved afterwards.
	 */
	@Override
	public String getXMLTag() {
		return "entAttrRelInfo";
	}

	/**
	 * Getters return the stored strings directly. There are no setters, so values change only
	 * through clear(), the XML or JSON readers, or by building a copy with clone().
	 */
	public String getRelEntUID() {
		return this.relEntUID;
	}

	public String getRelEntFKAttrUID() {
		return this.relEntFKAttrUID;
	}

	public String getRelEntOrderAttrUID() {
		return this.relEntOrderAttrUID;
	}

	public String getRelEntSQLWhere() {
		return this.relEntSQLWhere;
	}

	public String getDetailNavShowMode() {
		return this.detailNavShowMode;
	}

	public String getDetailNavRestriction() {
		return this.detailNavRestriction;
	}

	public String getDetailNavFormId() {
		return this.detailNavFormId;
	}

	public String getRelNavShowMode() {
		return this.relNavShowMode;
	}

	public String getRelNavLabel() {
		return this.relNavLabel;
	}

	public String getRelNavOrder() {
		return this.relNavOrder;
	}

	public String getRelNavFormId() {
		return this.relNavFormId;
	}

	public String getRelNavRestriction() {
		return this.relNavRestriction;
	}

	public String getRelBehavior() {
		return this.relBehavior;
	}

	public String getCascadeLoad() {
		return this.cascadeLoad;
	}

	public String getCascadeUpdate() {
		return this.cascadeUpdate;
	}

	public String getCascadeDelete() {
		return this.cascadeDelete;
	}

	public String getCascadeAssign() {
		return this.cascadeAssign;
	}

	public String getCascadeShare() {
		return this.cascadeShare;
	}

	public String getCascadeUnShare() {
		return this.cascadeUnShare;
	}

	/**
	 * Returns the live collection, not a copy. Changes made through it alter this object and are
	 * written out by the next save.
	 */
	public EntRelAttrMapInfoColl getAttrMaps() {
		return this.attrMaps;
	}
}
