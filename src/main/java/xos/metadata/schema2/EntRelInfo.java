/*
 * Holds the settings of one relation between a source entity and a target entity as string fields
 * plus a collection of attribute mappings, and writes them to and reads them from XML elements and
 * JSON values. clear() sets every string to "" and gives attrMaps a new collection, and both
 * constructors run it first, so a new object holds no null fields. Turning UIDs into entity and
 * attribute objects goes through the parent: getSchema() asks an owning EntRelInfoColl, and the
 * source and target lookups build on that. Those lookups only return objects after
 * setParentForLoad or the parent constructor has supplied that owner.
 */
package xos.metadata.schema2;

import org.dom4j.Element;

import xos.DataConst;
import xos.io.JsonSerializableBase;
import xos.json.IConvertJsonObject;
import xos.json.JsonField;
import xos.json.JsonValue;
import xos.parse.FormulaItem;

/**
 * Each persisted value appears in the field list, clone(), clear() and the four save and read
 * methods, and these must stay in step; a field added to only some of them is lost on a copy, a
 * reset or a round trip.
 */
public class EntRelInfo extends JsonSerializableBase implements IConvertJsonObject {

	private static final long SERIAL_VERSION = -4876754675260637969L;

	/**
	 * Mapping collection. clear() creates it and setAttrMaps ignores null, so within this class it
	 * is never null, which clone() relies on when it calls attrMaps.clone().
	 */
	@JsonField(name="attrMaps")
	private EntRelAttrMapInfoColl attrMaps;

	/**
	 * The string settings below are kept as raw text; nothing in this class parses or checks their
	 * contents.
	 */
	@JsonField(name="relNavLabel")
	private String relNavLabel;
	@JsonField(name="srcEntAttrUID")
	private String srcEntAttrUID;
	@JsonField(name="cascadeUnShare")
	private String cascadeUnShare;
	@JsonField(name="targetEntFKAttrUID")
	private String targetEntFKAttrUID;
	@JsonField(name="relType")
	private String relType;
	@JsonField(name="cascadeUpdate")
	private String cascadeUpdate;
	@JsonField(name="cascadeAssign")
	private String cascadeAssign;
	@JsonField(name="detailNavShowMode")
	private String detailNavShowMode;
	@JsonField(name="relId")
	private String relId;
	@JsonField(name="detailNavRestriction")
	private String detailNavRestriction;
	@JsonField(name="relBehavior")
	private String relBehavior;
	@JsonField(name="relNavFormId")
	private String relNavFormId;
	@JsonField(name="relNavShowMode")
	private String relNavShowMode;
	@JsonField(name="relNavOrder")
	private String relNavOrder;
	@JsonField(name="detailNavFormId")
	private String detailNavFormId;
	@JsonField(name="relNavRestriction")
	private String relNavRestriction;
	@JsonField(name="cascadeLoad")
	private String cascadeLoad;
	@JsonField(name="srcEntUID")
	private String srcEntUID;
	@JsonField(name="targetEntSQLWhere")
	private String targetEntSQLWhere;
	@JsonField(name="targetEntOrderAttrUID")
	private String targetEntOrderAttrUID;
	@JsonField(name="targetEntUID")
	private String targetEntUID;
	@JsonField(name="cascadeDelete")
	private String cascadeDelete;
	@JsonField(name="cascadeShare")
	private String cascadeShare;
	
	/**
	 * Owner recorded for loading. It is untyped, but getSchema() only uses it when its exact class
	 * is EntRelInfoColl, and none of the save methods write it.
	 */
	private Object parent = null;

	/**
	 * clear() runs so every string starts as "" and attrMaps exists; parent stays null, so
	 * getSchema() and the entity lookups return null until setParentForLoad is called.
	 */
	public EntRelInfo() {
		this.clear();
	}

	/**
	 * Same start state as the no-argument constructor, then records the owner so schema lookups
	 * can succeed straight away.
	 */
	public EntRelInfo(Object objParent) {
		this.clear();
		this.setParentForLoad(objParent);
	}

	/**
	 * The copy is built through the parent constructor, so it shares the same owner reference and
	 * resolves entities against the same schema. Strings are copied by reference, which is enough
	 * because String is immutable, while attrMaps is given the collection returned by its own
	 * clone().
	 */
	@Override
	public EntRelInfo clone() {

		EntRelInfo newObj = new EntRelInfo(parent);

		newObj.relId = this.relId;
		newObj.relType = this.relType;
		newObj.srcEntUID = this.srcEntUID;
		newObj.srcEntAttrUID = this.srcEntAttrUID;
		newObj.targetEntUID = this.targetEntUID;
		newObj.targetEntFKAttrUID = this.targetEntFKAttrUID;
		newObj.targetEntOrderAttrUID = this.targetEntOrderAttrUID;
		newObj.targetEntSQLWhere = this.targetEntSQLWhere;
		newObj.detailNavShowMode = this.detailNavShowMode;
		newObj.detailNavRestriction = this.detailNavRestriction;
		newObj.detailNavFormId = this.detailNavFormId;
		newObj.relNavShowMode = this.relNavShowMode;
		newObj.relNavLabel = this.relNavLabel;
		newObj.relNavOrder = this.relNavOrder;
		newObj.relNavFormId = this.relNavFormId;
		newObj.relNavRestriction = this.relNavRestriction;
		newObj.relBehavior = this.relBehavior;
		newObj.cascadeLoad = this.cascadeLoad;
		newObj.cascadeUpdate = this.cascadeUpdate;
		newObj.cascadeDelete = this.cascadeDelete;
		newObj.cascadeAssign = this.cascadeAssign;
		newObj.cascadeShare = this.cascadeShare;
		newObj.cascadeUnShare = this.cascadeUnShare;

		newObj.attrMaps = this.attrMaps.clone();

		return newObj;

	}

	/**
	 * Resets every string field to "" and replaces attrMaps with a newly constructed collection
	 * instead of emptying the old one, so a collection handed out earlier by getAttrMaps() is left
	 * as it was and is no longer attached; parent is not reset.
	 */
	@Override
	public void clear() {
		this.relId = "";
		this.relType = "";
		this.srcEntUID = "";
		this.srcEntAttrUID = "";
		this.targetEntUID = "";
		this.targetEntFKAttrUID = "";
		this.targetEntOrderAttrUID = "";
		this.targetEntSQLWhere = "";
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

	public boolean valid(StringBuilder strErrorBuild) {

		return true;
	}

	public void refreshCache() {

	}

	/**
	 * Only stores the reference and leaves the other fields alone, so it can be called before or
	 * after reading.
	 */
	@Override
	public void setParentForLoad(Object objSetParent) {
		this.parent = objSetParent;
	}

	/**
	 * Writes each field under a key obtained from FormulaItem.decodeString or
	 * DataConst.decodeString, alternating between the two helpers field by field, and passes the
	 * full flag unchanged to setXmlValue for every field. attrMaps goes last and is handed over as
	 * an object, not a string.
	 */
	@Override
	public void onSaveXmlNode(Element xele, boolean full) {
		setXmlValue(xele, FormulaItem.decodeString(""), relId, full);
		setXmlValue(xele, DataConst.decodeString(""), relType, full);
		setXmlValue(xele, FormulaItem.decodeString(""), srcEntUID, full);
		setXmlValue(xele, DataConst.decodeString(""), srcEntAttrUID, full);
		setXmlValue(xele, FormulaItem.decodeString(""), targetEntUID, full);
		setXmlValue(xele, DataConst.decodeString(""), targetEntFKAttrUID, full);
		setXmlValue(xele, FormulaItem.decodeString(""), targetEntOrderAttrUID, full);
		setXmlValue(xele, DataConst.decodeString(""), targetEntSQLWhere, full);
		setXmlValue(xele, FormulaItem.decodeString(""), detailNavShowMode, full);
		setXmlValue(xele, DataConst.decodeString(""), detailNavRestriction, full);
		setXmlValue(xele, FormulaItem.decodeString(""), detailNavFormId, full);
		setXmlValue(xele, DataConst.decodeString(""), relNavShowMode, full);
		setXmlValue(xele, FormulaItem.decodeString(""), relNavLabel, full);
		setXmlValue(xele, DataConst.decodeString(""), relNavOrder, full);
		setXmlValue(xele, FormulaItem.decodeString(""), relNavFormId, full);
		setXmlValue(xele, DataConst.decodeString(""), relNavRestriction, full);
		setXmlValue(xele, FormulaItem.decodeString(""), relBehavior, full);
		setXmlValue(xele, DataConst.decodeString(""), cascadeLoad, full);
		setXmlValue(xele, FormulaItem.decodeString(""), cascadeUpdate, full);
		setXmlValue(xele, DataConst.decodeString(""), cascadeDelete, full);
		setXmlValue(xele, FormulaItem.decodeString(""), cascadeAssign, full);
		setXmlValue(xele, DataConst.decodeString(""), cascadeShare, full);
		setXmlValue(xele, FormulaItem.decodeString(""), cascadeUnShare, full);
		setXmlValue(xele, DataConst.decodeString(""), attrMaps, full);
	}

	/**
	 * Must mirror onSaveXmlNode: each field is read with a key from the same helper that wrote it,
	 * and "" is passed as the third argument, the same value clear() uses. Changing a key or
	 * helper on one side without the other breaks the round trip for that field.
	 */
	@Override
	public void onReadXmlNode(Element xele) {
		relId = getXmlValue(xele, FormulaItem.decodeString(""), "");
		relType = getXmlValue(xele, DataConst.decodeString(""), "");
		srcEntUID = getXmlValue(xele, FormulaItem.decodeString(""), "");
		srcEntAttrUID = getXmlValue(xele, DataConst.decodeString(""), "");
		targetEntUID = getXmlValue(xele, FormulaItem.decodeString(""), "");
		targetEntFKAttrUID = getXmlValue(xele, DataConst.decodeString(""), "");
		targetEntOrderAttrUID = getXmlValue(xele, FormulaItem.decodeString(""), "");
		targetEntSQLWhere = getXmlValue(xele, DataConst.decodeString(""), "");
		detailNavShowMode = getXmlValue(xele, FormulaItem.decodeString(""), "");
		detailNavRestriction = getXmlValue(xele, DataConst.decodeString(""), "");
		detailNavFormId = getXmlValue(xele, FormulaItem.decodeString(""), "");
		relNavShowMode = getXmlValue(xele, DataConst.decodeString(""), "");
		relNavLabel = getXmlValue(xele, FormulaItem.decodeString(""), "");
		relNavOrder = getXmlValue(xele, DataConst.decodeString(""), "");
		relNavFormId = getXmlValue(xele, FormulaItem.decodeString(""), "");
		relNavRestriction = getXmlValue(xele, DataConst.decodeString(""), "");
		relBehavior = getXmlValue(xele, FormulaItem.decodeString(""), "");
		cascadeLoad = getXmlValue(xele, DataConst.decodeString(""), "");
		cascadeUpdate = getXmlValue(xele, FormulaItem.decodeString(""), "");
		cascadeDelete = getXmlValue(xele, DataConst.decodeString(""), "");
		cascadeAssign = getXmlValue(xele, FormulaItem.decodeString(""), "");
		cascadeShare = getXmlValue(xele, DataConst.decodeString(""), "");
		cascadeUnShare = getXmlValue(xele, FormulaItem.decodeString(""), "");
		// attrMaps is not reassigned here; the existing collection is passed to getXmlValueToObj
		// to be filled, so on an object fresh from clear() the new collection is the one that is
		// loaded.
		getXmlValueToObj(xele, DataConst.decodeString(""), attrMaps);
	}

	/**
	 * Same field order as the XML writer, but the helper alternation starts the other way round:
	 * relId takes its key from DataConst here and from FormulaItem in XML. The key source for any
	 * one field therefore differs between the JSON and XML paths.
	 */
	@Override
	public void onSaveJsonValue(JsonValue jwriter, boolean full) {
		setAttrValue(jwriter, DataConst.decodeString(""), relId, full);
		setAttrValue(jwriter, FormulaItem.decodeString(""), relType, full);
		setAttrValue(jwriter, DataConst.decodeString(""), srcEntUID, full);
		setAttrValue(jwriter, FormulaItem.decodeString(""), srcEntAttrUID, full);
		setAttrValue(jwriter, DataConst.decodeString(""), targetEntUID, full);
		setAttrValue(jwriter, FormulaItem.decodeString(""), targetEntFKAttrUID, full);
		setAttrValue(jwriter, DataConst.decodeString(""), targetEntOrderAttrUID, full);
		setAttrValue(jwriter, FormulaItem.decodeString(""), targetEntSQLWhere, full);
		setAttrValue(jwriter, DataConst.decodeString(""), detailNavShowMode, full);
		setAttrValue(jwriter, FormulaItem.decodeString(""), detailNavRestriction, full);
		setAttrValue(jwriter, DataConst.decodeString(""), detailNavFormId, full);
		setAttrValue(jwriter, FormulaItem.decodeString(""), relNavShowMode, full);
		setAttrValue(jwriter, DataConst.decodeString(""), relNavLabel, full);
		setAttrValue(jwriter, FormulaItem.decodeString(""), relNavOrder, full);
		setAttrValue(jwriter, DataConst.decodeString(""), relNavFormId, full);
		setAttrValue(jwriter, FormulaItem.decodeString(""), relNavRestriction, full);
		setAttrValue(jwriter, DataConst.decodeString(""), relBehavior, full);
		setAttrValue(jwriter, FormulaItem.decodeString(""), cascadeLoad, full);
		setAttrValue(jwriter, DataConst.decodeString(""), cascadeUpdate, full);
		setAttrValue(jwriter, FormulaItem.decodeString(""), cascadeDelete, full);
		setAttrValue(jwriter, DataConst.decodeString(""), cascadeAssign, full);
		setAttrValue(jwriter, FormulaItem.decodeString(""), cascadeShare, full);
		setAttrValue(jwriter, DataConst.decodeString(""), cascadeUnShare, full);
		setAttrValue(jwriter, FormulaItem.decodeString(""), attrMaps, full);
	}

	/**
	 * Mirrors onSaveJsonValue helper by helper. Each string comes from getAttrValue with "" as the
	 * third argument and is converted with getValToString, and attrMaps is again filled in place
	 * by getAttrValueToObj rather than replaced.
	 */
	@Override
	public void onReadJsonValue(JsonValue jwriter) {
		relId = getAttrValue(jwriter, DataConst.decodeString(""), "").getValToString();
		relType = getAttrValue(jwriter, FormulaItem.decodeString(""), "").getValToString();
		srcEntUID = getAttrValue(jwriter, DataConst.decodeString(""), "").getValToString();
		srcEntAttrUID = getAttrValue(jwriter, FormulaItem.decodeString(""), "").getValToString();
		targetEntUID = getAttrValue(jwriter, DataConst.decodeString(""), "").getValToString();
		targetEntFKAttrUID = getAttrValue(jwriter, FormulaItem.decodeString(""), "").getValToString();
		targetEntOrderAttrUID = getAttrValue(jwriter, DataConst.decodeString(""), "").getValToString();
		targetEntSQLWhere = getAttrValue(jwriter, FormulaItem.decodeString(""), "").getValToString();
		detailNavShowMode = getAttrValue(jwriter, DataConst.decodeString(""), "").getValToString();
		detailNavRestriction = getAttrValue(jwriter, FormulaItem.decodeString(""), "").getValToString();
		detailNavFormId = getAttrValue(jwriter, DataConst.decodeString(""), "").getValToString();
		relNavShowMode = getAttrValue(jwriter, FormulaItem.decodeString(""), "").getValToString();
		relNavLabel = getAttrValue(jwriter, DataConst.decodeString(""), "").getValToString();
		relNavOrder = getAttrValue(jwriter, FormulaItem.decodeString(""), "").getValToString();
		relNavFormId = getAttrValue(jwriter, DataConst.decodeString(""), "").getValToString();
		relNavRestriction = getAttrValue(jwriter, FormulaItem.decodeString(""), "").getValToString();
		relBehavior = getAttrValue(jwriter, DataConst.decodeString(""), "").getValToString();
		cascadeLoad = getAttrValue(jwriter, FormulaItem.decodeString(""), "").getValToString();
		cascadeUpdate = getAttrValue(jwriter, DataConst.decodeString(""), "").getValToString();
		cascadeDelete = getAttrValue(jwriter, FormulaItem.decodeString(""), "").getValToString();
		cascadeAssign = getAttrValue(jwriter, DataConst.decodeString(""), "").getValToString();
		cascadeShare = getAttrValue(jwriter, FormulaItem.decodeString(""), "").getValToString();
		cascadeUnShare = getAttrValue(jwriter, DataConst.decodeString(""), "").getValToString();
		getAttrValueToObj(jwriter, FormulaItem.decodeString(""), attrMaps);
	}

	/**
	 * Null is ignored and the previous collection kept, which preserves the non-null state clone()
	 * depends on. A non-null argument is stored by reference, so later changes the caller makes to
	 * it show up in this relation.
	 */
	public void setAttrMaps(EntRelAttrMapInfoColl objSetAttrMaps) {
		if (objSetAttrMaps != null) {
			this.attrMaps = objSetAttrMaps;
		}
	}

	/**
	 * Returns the live collection, not a copy, so changes made through it alter this relation
	 * until clear() swaps in a new one.
	 */
	public EntRelAttrMapInfoColl getAttrMaps() {
		return this.attrMaps;
	}

	/**
	 * The element tag comes from DataConst.decodeString and is computed again on each call.
	 */
	@Override
	public String getXMLTag() {
		return DataConst.decodeString("");
	}

	/**
	 * Returns the owner's schema only when parent is exactly an EntRelInfoColl. Because the test
	 * compares classes with == instead of instanceof, a subclass of EntRelInfoColl, any other
	 * owner or no owner all yield null.
	 */
	public MetadataSchema getSchema() {
		MetadataSchema schema = null;
		if (parent != null) {
			if (parent.getClass() == EntRelInfoColl.class) {
				EntRelInfoColl entrelcoll = (EntRelInfoColl) parent;
				if (entrelcoll != null) {
					schema = entrelcoll.getSchema();
				}
			}
		}
		return schema;
	}
	/**
	 * Looks up srcEntUID in the schema. Returns null when no schema is reachable; otherwise
	 * returns whatever getEntByUID gives for the stored UID, which is passed on even when it is
	 * "".
	 */
	public EntInfo getSrcEntInfo() {
		String srcEntUID = this.getSrcEntUID();
		MetadataSchema schema = this.getSchema();
		if (schema == null) {
			return null;
		}
		EntInfo entInfo = schema.getEntByUID(srcEntUID);
		return entInfo;
	}

	/**
	 * Same steps as getSrcEntInfo, applied to targetEntUID.
	 */
	public EntInfo getTargetEntInfo() {
		String targetEntUID = this.getTargetEntUID();
		MetadataSchema schema = this.getSchema();
		if (schema == null) {
			return null;
		}
		EntInfo entInfo = schema.getEntByUID(targetEntUID);
		return entInfo;
	}

	/**
	 * Resolves the source entity first and then asks it for srcEntAttrUID; unlike the two target
	 * attribute lookups below, the UID is passed on without checking whether it is empty.
	 */
	public EntAttrInfo getSrcEntAttrInfo() {
		EntAttrInfo attr = null;
		EntInfo entInfo = this.getSrcEntInfo();
		if (entInfo != null) {
			String attrUID = this.getSrcEntAttrUID();
			attr = entInfo.getAttrInfoByUID(attrUID);
		}
		return attr;
	}

	/**
	 * Returns null when the target entity cannot be resolved or when targetEntFKAttrUID is null or
	 * empty; only a non-empty UID reaches getAttrInfoByUID.
	 */
	public EntAttrInfo getTargetEntFKAttrInfo() {
		EntAttrInfo attr = null;
		EntInfo entInfo = this.getTargetEntInfo();
		if (entInfo != null) {
			String attrUID = this.getTargetEntFKAttrUID();
			if (attrUID != null && attrUID.length() > 0) {
				attr = entInfo.getAttrInfoByUID(attrUID);
			}
		}
		return attr;
	}

	/**
	 * Same steps as getTargetEntFKAttrInfo, applied to targetEntOrderAttrUID.
	 */
	public EntAttrInfo getTargetEntOrderAttrInfo() {
		EntAttrInfo attr = null;
		EntInfo entInfo = this.getTargetEntInfo();
		if (entInfo != null) {
			String attrUID = this.getTargetEntOrderAttrUID();
			if (attrUID != null && attrUID.length() > 0) {
				attr = entInfo.getAttrInfoByUID(attrUID);
			}
		}
		return attr;
	}

	/**
	 * The plain setters below store their argument as given, null included. After such a call the
	 * matching getter returns null even though clear() never produces one, and the XML and JSON
	 * writers then receive that null.
	 */
	public void setSrcEntAttrUID(String strSetSrcEntAttrUID) {
		this.srcEntAttrUID = strSetSrcEntAttrUID;
	}

	public String getSrcEntAttrUID() {
		return this.srcEntAttrUID;
	}

	public void setTargetEntUID(String strSetTargetEntUID) {
		this.targetEntUID = strSetTargetEntUID;
	}

	public String getTargetEntUID() {
		return this.targetEntUID;
	}

	public void setTargetEntFKAttrUID(String strSetTargetEntFKAttrUID) {
		this.targetEntFKAttrUID = strSetTargetEntFKAttrUID;
	}

	public String getTargetEntFKAttrUID() {
		return this.targetEntFKAttrUID;
	}

	public void setTargetEntOrderAttrUID(String strSetTargetEntOrderAttrUID) {
		this.targetEntOrderAttrUID = strSetTargetEntOrderAttrUID;
	}

	public String getTargetEntOrderAttrUID() {
		return this.targetEntOrderAttrUID;
	}

	public void setTargetEntSQLWhere(String strSetTargetEntSQLWhere) {
		this.targetEntSQLWhere = strSetTargetEntSQLWhere;
	}

	public String getTargetEntSQLWhere() {
		return this.targetEntSQLWhere;
	}

	public void setRelNavLabel(String strSetRelNavLabel) {
		this.relNavLabel = strSetRelNavLabel;
	}

	public String getRelNavLabel() {
		return this.relNavLabel;
	}

	public void setDetailNavRestriction(String strSetDetailNavRestriction) {
		this.detailNavRestriction = strSetDetailNavRestriction;
	}

	public String getDetailNavRestriction() {
		return this.detailNavRestriction;
	}

	public void setDetailNavShowMode(String strSetDetailNavShowMode) {
		this.detailNavShowMode = strSetDetailNavShowMode;
	}

	public String getDetailNavShowMode() {
		return this.detailNavShowMode;
	}

	public void setDetailNavFormId(String strSetDetailNavFormId) {
		this.detailNavFormId = strSetDetailNavFormId;
	}

	public String getDetailNavFormId() {
		return this.detailNavFormId;
	}

	public void setRelNavShowMode(String strSetRelNavShowMode) {
		this.relNavShowMode = strSetRelNavShowMode;
	}

	public String getRelNavShowMode() {
		return this.relNavShowMode;
	}

	public void setRelNavFormId(String strSetRelNavFormId) {
		this.relNavFormId = strSetRelNavFormId;
	}

	public String getRelNavFormId() {
		return this.relNavFormId;
	}

	public void setRelNavOrder(String strSetRelNavOrder) {
		this.relNavOrder = strSetRelNavOrder;
	}

	public String getRelNavOrder() {
		return this.relNavOrder;
	}

	public void setRelNavRestriction(String strSetRelNavRestriction) {
		this.relNavRestriction = strSetRelNavRestriction;
	}

	public String getRelNavRestriction() {
		return this.relNavRestriction;
	}

	public void setRelId(String strSetRelId) {
		this.relId = strSetRelId;
	}

	public String getRelId() {
		return this.relId;
	}

	public void setRelType(String strSetRelType) {
		this.relType = strSetRelType;
	}

	public String getRelType() {
		return this.relType;
	}

	public void setSrcEntUID(String strSetSrcEntUID) {
		this.srcEntUID = strSetSrcEntUID;
	}

	public String getSrcEntUID() {
		return this.srcEntUID;
	}

	public void setRelBehavior(String strSetRelBehavior) {
		this.relBehavior = strSetRelBehavior;
	}

	public String getRelBehavior() {
		return this.relBehavior;
	}

	public void setCascadeUpdate(String strSetCascadeUpdate) {
		this.cascadeUpdate = strSetCascadeUpdate;
	}

	public String getCascadeUpdate() {
		return this.cascadeUpdate;
	}

	public void setCascadeLoad(String strSetCascadeLoad) {
		this.cascadeLoad = strSetCascadeLoad;
	}

	public String getCascadeLoad() {
		return this.cascadeLoad;
	}

	public void setCascadeDelete(String strSetCascadeDelete) {
		this.cascadeDelete = strSetCascadeDelete;
	}

	public String getCascadeDelete() {
		return this.cascadeDelete;
	}

	public void setCascadeAssign(String strSetCascadeAssign) {
		this.cascadeAssign = strSetCascadeAssign;
	}

	public String getCascadeAssign() {
		return this.cascadeAssign;
	}

	public void setCascadeShare(String strSetCascadeShare) {
		this.cascadeShare = strSetCascadeShare;
	}

	public String getCascadeShare() {
		return this.cascadeShare;
	}

	public void setCascadeUnShare(String strSetCascadeUnShare) {
		this.cascadeUnShare = strSetCascadeUnShare;
	}

	/**
	 * Last accessor. Its value is written with the FormulaItem helper in XML and with the
	 * DataConst helper in JSON, as the two save methods show.
	 */
	public String getCascadeUnShare() {
		return this.cascadeUnShare;
	}

}
