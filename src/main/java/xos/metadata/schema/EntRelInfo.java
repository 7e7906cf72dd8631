/*
 * Holds one relationship definition between a source entity and a target entity in a metadata
 * schema: the source attribute, the target's foreign-key and order attributes, a SQL filter,
 * navigation display settings, cascade settings and a collection of attribute mappings. The paired
 * onSave and onRead methods carry the values through JSON and XML, and they handle the fields in
 * the same order in both directions. Entity and attribute lookups climb from the relation to its
 * parent EntRelInfoColl to reach the MetadataSchema, then descend to the entity by UID. The parent
 * must therefore be set, through the constructor or setParentForLoad, before any of the get...Info
 * methods are called.
 */
package xos.metadata.schema;

import org.dom4j.Element;

import xos.io.JsonSerializableBase;
import xos.json.IConvertJsonObject;
import xos.json.JsonField;
import xos.json.JsonValue;
import xos.lang.XArrayList;
import xos.sql.NonQueryBatchService;

/**
 * Every field except parentObject carries a JsonField annotation and is written and read by the
 * four onSave/onRead methods. parentObject only links the relation back into the schema tree and
 * is never serialised here.
 */
public class EntRelInfo extends JsonSerializableBase implements IConvertJsonObject {

	private static final long serialVersionUID = -4876754675260637969L;
	
	/**
	 * Owner of this relation, set by the one-argument constructor or setParentForLoad. getSchema
	 * uses it only when its runtime class is exactly EntRelInfoColl, so any other object, or null,
	 * leaves the relation without a schema.
	 */
	private Object parentObject = null;
	
	@JsonField(name = "relId")
	private String relId;

	@JsonField(name = "relType")
	private String relType;	
	
	@JsonField(name = "srcEntUID")
	private String srcEntUID;

	@JsonField(name = "srcEntAttrUID")
	private String srcEntAttrUID;
	
	@JsonField(name = "targetEntUID")
	private String targetEntUID;
	
	@JsonField(name = "targetEntFKAttrUID")
	private String targetEntFKAttrUID;
	
	@JsonField(name = "targetEntOrderAttrUID")
	private String targetEntOrderAttrUID;
	
	@JsonField(name = "targetEntSQLWhere")
	private String targetEntSQLWhere;
	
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
	 * Kept non-null: clear assigns a fresh collection and setAttrMaps ignores null. The read
	 * methods and clone depend on this, because they fill or clone this existing instance instead
	 * of assigning a new one.
	 */
	@JsonField(name = "attrMaps")
	private EntRelAttrMapInfoColl attrMaps;
	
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

	/**
	 * Leaves parentObject null, so getSchema returns null until setParentForLoad is called.
	 */
	public EntRelInfo() {
		clear();
	}

	/**
	 * clear runs first so that every field is initialised before the parent is attached; the
	 * parent is stored as given, with no type check.
	 */
	public EntRelInfo(Object parentObject) {
		clear();
		setParentForLoad(parentObject);
	}

	@Override
	public EntRelInfo clone() {
		EntRelInfo clone = new EntRelInfo(this.parentObject);
		clone.relId =  this.relId;
		clone.relType =  this.relType;
		clone.srcEntUID =  this.srcEntUID;
		clone.srcEntAttrUID =  this.srcEntAttrUID;
		clone.targetEntUID =  this.targetEntUID;
		clone.targetEntFKAttrUID =  this.targetEntFKAttrUID;
		clone.targetEntOrderAttrUID =  this.targetEntOrderAttrUID;
		clone.targetEntSQLWhere =  this.targetEntSQLWhere;
		clone.detailNavShowMode =  this.detailNavShowMode;
		clone.detailNavRestriction =  this.detailNavRestriction;
		clone.detailNavFormId =  this.detailNavFormId;
		clone.relNavShowMode =  this.relNavShowMode;
		clone.relNavLabel =  this.relNavLabel;
		clone.relNavOrder =  this.relNavOrder;
		clone.relNavFormId =  this.relNavFormId;
		clone.relNavRestriction =  this.relNavRestriction;
		clone.relBehavior =  this.relBehavior;
		clone.cascadeLoad =  this.cascadeLoad;
		clone.cascadeUpdate =  this.cascadeUpdate;
		clone.cascadeDelete =  this.cascadeDelete;
		clone.cascadeAssign =  this.cascadeAssign;
		clone.cascadeShare = this.cascadeShare;
		clone.cascadeUnShare = this.cascadeUnShare;
		clone.attrMaps = this.attrMaps.clone();
		return clone;
	}
	
	/**
	 * Climbs one level: when the parent's runtime class equals EntRelInfoColl, the method returns
	 * that collection's schema. The == class comparison rejects subclass instances, and every
	 * other case yields null.
	 */
	public MetadataSchema getSchema() {
		MetadataSchema schema = null;
		if(null != this.parentObject) {
			if(this.parentObject.getClass() == EntRelInfoColl.class) {
				EntRelInfoColl relInfoColl = (EntRelInfoColl) this.parentObject;
				if(null != relInfoColl) {
					schema = relInfoColl.getSchema();
				}
			}
		}
		return schema;
	}
	
	public void refreshCache() {

	}

	@Override
	public void setParentForLoad(Object oParent) {
		this.parentObject = oParent;
	}
	
	@Override
	public void onSaveJsonValue(JsonValue jobjson, boolean forSave) {
		setAttrValue(jobjson, NonQueryBatchService.ALLATORIxDEMO(""), this.relId, forSave);
		setAttrValue(jobjson, XArrayList.ALLATORIxDEMO(""), this.relType, forSave);
		setAttrValue(jobjson, NonQueryBatchService.ALLATORIxDEMO(""), this.srcEntUID, forSave);
		setAttrValue(jobjson, XArrayList.ALLATORIxDEMO(""), this.srcEntAttrUID, forSave);
		setAttrValue(jobjson, NonQueryBatchService.ALLATORIxDEMO(""), this.targetEntUID, forSave);
		setAttrValue(jobjson, XArrayList.ALLATORIxDEMO(""), this.targetEntFKAttrUID, forSave);
		setAttrValue(jobjson, NonQueryBatchService.ALLATORIxDEMO(""), this.targetEntOrderAttrUID, forSave);
		setAttrValue(jobjson, XArrayList.ALLATORIxDEMO(""), this.targetEntSQLWhere, forSave);
		setAttrValue(jobjson, NonQueryBatchService.ALLATORIxDEMO(""), this.detailNavShowMode, forSave);
		setAttrValue(jobjson, XArrayList.ALLATORIxDEMO(""), this.detailNavRestriction, forSave);
		setAttrValue(jobjson, NonQueryBatchService.ALLATORIxDEMO(""), this.detailNavFormId, forSave);
		setAttrValue(jobjson, XArrayList.ALLATORIxDEMO(""), this.relNavShowMode, forSave);
		setAttrValue(jobjson, NonQueryBatchService.ALLATORIxDEMO(""), this.relNavLabel, forSave);
		setAttrValue(jobjson, XArrayList.ALLATORIxDEMO(""), this.relNavOrder, forSave);
		setAttrValue(jobjson, NonQueryBatchService.ALLATORIxDEMO(""), this.relNavFormId, forSave);
		setAttrValue(jobjson, XArrayList.ALLATORIxDEMO(""), this.relNavRestriction, forSave);
		setAttrValue(jobjson, NonQueryBatchService.ALLATORIxDEMO(""), this.relBehavior, forSave);
		setAttrValue(jobjson, XArrayList.ALLATORIxDEMO(""), this.cascadeLoad, forSave);		
		setAttrValue(jobjson, NonQueryBatchService.ALLATORIxDEMO(""), this.cascadeUpdate, forSave);
		setAttrValue(jobjson, XArrayList.ALLATORIxDEMO(""), this.cascadeDelete, forSave);
		setAttrValue(jobjson, NonQueryBatchService.ALLATORIxDEMO(""), this.cascadeAssign, forSave);
		setAttrValue(jobjson, XArrayList.ALLATORIxDEMO(""), this.cascadeShare, forSave);
		setAttrValue(jobjson, NonQueryBatchService.ALLATORIxDEMO(""), this.cascadeUnShare, forSave);
		setAttrValue(jobjson, XArrayList.ALLATORIxDEMO(""), this.attrMaps, forSave);
	}

	@Override
	public void onSaveXmlNode(Element elem, boolean forSave) {
		setXmlValue(elem, XArrayList.ALLATORIxDEMO(""), this.relId, forSave);
		setXmlValue(elem, NonQueryBatchService.ALLATORIxDEMO(""), this.relType, forSave);
		setXmlValue(elem, XArrayList.ALLATORIxDEMO(""), this.srcEntUID, forSave);
		setXmlValue(elem, NonQueryBatchService.ALLATORIxDEMO(""), this.srcEntAttrUID, forSave);
		setXmlValue(elem, XArrayList.ALLATORIxDEMO(""), this.targetEntUID, forSave);
		setXmlValue(elem, NonQueryBatchService.ALLATORIxDEMO(""), this.targetEntFKAttrUID, forSave);
		setXmlValue(elem, XArrayList.ALLATORIxDEMO(""), this.targetEntOrderAttrUID, forSave);
		setXmlValue(elem, NonQueryBatchService.ALLATORIxDEMO(""), this.targetEntSQLWhere, forSave);
		setXmlValue(elem, XArrayList.ALLATORIxDEMO(""), this.detailNavShowMode, forSave);
		setXmlValue(elem, NonQueryBatchService.ALLATORIxDEMO(""), this.detailNavRestriction, forSave);
		setXmlValue(elem, XArrayList.ALLATORIxDEMO(""), this.detailNavFormId, forSave);
		setXmlValue(elem, NonQueryBatchService.ALLATORIxDEMO(""), this.relNavShowMode, forSave);
		setXmlValue(elem, XArrayList.ALLATORIxDEMO(""), this.relNavLabel, forSave);
		setXmlValue(elem, NonQueryBatchService.ALLATORIxDEMO(""), this.relNavOrder, forSave);
		setXmlValue(elem, XArrayList.ALLATORIxDEMO(""), this.relNavFormId, forSave);
		setXmlValue(elem, NonQueryBatchService.ALLATORIxDEMO(""), this.relNavRestriction, forSave);
		setXmlValue(elem, XArrayList.ALLATORIxDEMO(""), this.relBehavior, forSave);
		setXmlValue(elem, NonQueryBatchService.ALLATORIxDEMO(""), this.cascadeLoad, forSave);		
		setXmlValue(elem, XArrayList.ALLATORIxDEMO(""), this.cascadeUpdate, forSave);
		setXmlValue(elem, NonQueryBatchService.ALLATORIxDEMO(""), this.cascadeDelete, forSave);
		setXmlValue(elem, XArrayList.ALLATORIxDEMO(""), this.cascadeAssign, forSave);
		setXmlValue(elem, NonQueryBatchService.ALLATORIxDEMO(""), this.cascadeShare, forSave);
		setXmlValue(elem, XArrayList.ALLATORIxDEMO(""), this.cascadeUnShare, forSave);
		setXmlValue(elem, NonQueryBatchService.ALLATORIxDEMO(""), this.attrMaps, forSave);
	}

	@Override
	public void onReadJsonValue(JsonValue jobjson) {
		this.relId = getAttrValue(jobjson, NonQueryBatchService.ALLATORIxDEMO(""), "").getValToString();
		this.relType = getAttrValue(jobjson, XArrayList.ALLATORIxDEMO(""), "").getValToString();
		this.srcEntUID = getAttrValue(jobjson, NonQueryBatchService.ALLATORIxDEMO(""), "").getValToString();
		this.srcEntAttrUID = getAttrValue(jobjson, XArrayList.ALLATORIxDEMO(""), "").getValToString();
		this.targetEntUID = getAttrValue(jobjson, NonQueryBatchService.ALLATORIxDEMO(""), "").getValToString();
		this.targetEntFKAttrUID = getAttrValue(jobjson, XArrayList.ALLATORIxDEMO(""), "").getValToString();
		this.targetEntOrderAttrUID = getAttrValue(jobjson, NonQueryBatchService.ALLATORIxDEMO(""), "").getValToString();
		this.targetEntSQLWhere = getAttrValue(jobjson, XArrayList.ALLATORIxDEMO(""), "").getValToString();
		this.detailNavShowMode = getAttrValue(jobjson, NonQueryBatchService.ALLATORIxDEMO(""), "").getValToString();
		this.detailNavRestriction = getAttrValue(jobjson, XArrayList.ALLATORIxDEMO(""), "").getValToString();
		this.detailNavFormId = getAttrValue(jobjson, NonQueryBatchService.ALLATORIxDEMO(""), "").getValToString();
		this.relNavShowMode = getAttrValue(jobjson, XArrayList.ALLATORIxDEMO(""), "").getValToString();
		this.relNavLabel = getAttrValue(jobjson, NonQueryBatchService.ALLATORIxDEMO(""), "").getValToString();
		this.relNavOrder = getAttrValue(jobjson, XArrayList.ALLATORIxDEMO(""), "").getValToString();
		this.relNavFormId = getAttrValue(jobjson, NonQueryBatchService.ALLATORIxDEMO(""), "").getValToString();
		this.relNavRestriction = getAttrValue(jobjson, XArrayList.ALLATORIxDEMO(""), "").getValToString();
		this.relBehavior = getAttrValue(jobjson, NonQueryBatchService.ALLATORIxDEMO(""), "").getValToString();
		this.cascadeLoad = getAttrValue(jobjson, XArrayList.ALLATORIxDEMO(""), "").getValToString();		
		this.cascadeUpdate = getAttrValue(jobjson, NonQueryBatchService.ALLATORIxDEMO(""), "").getValToString();
		this.cascadeDelete = getAttrValue(jobjson, XArrayList.ALLATORIxDEMO(""), "").getValToString();
		this.cascadeAssign = getAttrValue(jobjson, NonQueryBatchService.ALLATORIxDEMO(""), "").getValToString();
		this.cascadeShare = getAttrValue(jobjson, XArrayList.ALLATORIxDEMO(""), "").getValToString();
		this.cascadeUnShare = getAttrValue(jobjson, NonQueryBatchService.ALLATORIxDEMO(""), "").getValToString();
		getAttrValueToObj(jobjson, XArrayList.ALLATORIxDEMO(""), this.attrMaps);
	}

	@Override
	public void onReadXmlNode(Element elem) {
		this.relId = getXmlValue(elem, XArrayList.ALLATORIxDEMO(""), "");
		this.relType = getXmlValue(elem, NonQueryBatchService.ALLATORIxDEMO(""), "");
		this.srcEntUID = getXmlValue(elem, XArrayList.ALLATORIxDEMO(""), "");
		this.srcEntAttrUID = getXmlValue(elem, NonQueryBatchService.ALLATORIxDEMO(""), "");
		this.targetEntUID = getXmlValue(elem, XArrayList.ALLATORIxDEMO(""), "");
		this.targetEntFKAttrUID = getXmlValue(elem, NonQueryBatchService.ALLATORIxDEMO(""), "");
		this.targetEntOrderAttrUID = getXmlValue(elem, XArrayList.ALLATORIxDEMO(""), "");
		this.targetEntSQLWhere = getXmlValue(elem, NonQueryBatchService.ALLATORIxDEMO(""), "");
		this.detailNavShowMode = getXmlValue(elem, XArrayList.ALLATORIxDEMO(""), "");
		this.detailNavRestriction = getXmlValue(elem, NonQueryBatchService.ALLATORIxDEMO(""), "");
		this.detailNavFormId = getXmlValue(elem, XArrayList.ALLATORIxDEMO(""), "");
		this.relNavShowMode = getXmlValue(elem, NonQueryBatchService.ALLATORIxDEMO(""), "");
		this.relNavLabel = getXmlValue(elem, XArrayList.ALLATORIxDEMO(""), "");
		this.relNavOrder = getXmlValue(elem, NonQueryBatchService.ALLATORIxDEMO(""), "");
		this.relNavFormId = getXmlValue(elem, XArrayList.ALLATORIxDEMO(""), "");
		this.relNavRestriction = getXmlValue(elem, NonQueryBatchService.ALLATORIxDEMO(""), "");
		this.relBehavior = getXmlValue(elem, XArrayList.ALLATORIxDEMO(""), "");
		this.cascadeLoad = getXmlValue(elem, NonQueryBatchService.ALLATORIxDEMO(""), "");		
		this.cascadeUpdate = getXmlValue(elem, XArrayList.ALLATORIxDEMO(""), "");
		this.cascadeDelete = getXmlValue(elem, NonQueryBatchService.ALLATORIxDEMO(""), "");
		this.cascadeAssign = getXmlValue(elem, XArrayList.ALLATORIxDEMO(""), "");
		this.cascadeShare = getXmlValue(elem, NonQueryBatchService.ALLATORIxDEMO(""), "");
		this.cascadeUnShare = getXmlValue(elem, XArrayList.ALLATORIxDEMO(""), "");
		getXmlValueToObj(elem, NonQueryBatchService.ALLATORIxDEMO(""), this.attrMaps);
	}

	public boolean valid(StringBuilder strErrorBuild) {
		return true;
	}

	public void setRelId(String relId) {
		this.relId = relId;
	}

	public String getRelId() {
		return this.relId;
	}
	
	public void setRelType(String relType) {
		this.relType = relType;
	}

	public String getRelType() {
		return this.relType;
	}
		
	public void setSrcEntUID(String srcEntUID) {
		this.srcEntUID = srcEntUID;
	}

	public String getSrcEntUID() {
		return this.srcEntUID;
	}

	public void setSrcEntAttrUID(String srcEntAttrUID) {
		this.srcEntAttrUID = srcEntAttrUID;
	}

	public String getSrcEntAttrUID() {
		return this.srcEntAttrUID;
	}

	public void setTargetEntUID(String targetEntUID) {
		this.targetEntUID = targetEntUID;
	}

	public String getTargetEntUID() {
		return this.targetEntUID;
	}

	public void setTargetEntFKAttrUID(String targetEntFKAttrUID) {
		this.targetEntFKAttrUID = targetEntFKAttrUID;
	}

	public String getTargetEntFKAttrUID() {
		return this.targetEntFKAttrUID;
	}

	public void setTargetEntOrderAttrUID(String targetEntOrderAttrUID) {
		this.targetEntOrderAttrUID = targetEntOrderAttrUID;
	}

	public String getTargetEntOrderAttrUID() {
		return this.targetEntOrderAttrUID;
	}

	public void setTargetEntSQLWhere(String targetEntSQLWhere) {
		this.targetEntSQLWhere = targetEntSQLWhere;
	}

	public String getTargetEntSQLWhere() {
		return this.targetEntSQLWhere;
	}

	public void setDetailNavShowMode(String detailNavShowMode) {
		this.detailNavShowMode = detailNavShowMode;
	}

	public String getDetailNavShowMode() {
		return this.detailNavShowMode;
	}

	public void setDetailNavRestriction(String detailNavRestriction) {
		this.detailNavRestriction = detailNavRestriction;
	}

	public String getDetailNavRestriction() {
		return this.detailNavRestriction;
	}

	public void setDetailNavFormId(String detailNavFormId) {
		this.detailNavFormId = detailNavFormId;
	}

	public String getDetailNavFormId() {
		return this.detailNavFormId;
	}

	public void setRelNavShowMode(String relNavShowMode) {
		this.relNavShowMode = relNavShowMode;
	}

	public String getRelNavShowMode() {
		return this.relNavShowMode;
	}

	public void setRelNavLabel(String relNavLabel) {
		this.relNavLabel = relNavLabel;
	}

	public String getRelNavLabel() {
		return this.relNavLabel;
	}

	public void setRelNavOrder(String relNavOrder) {
		this.relNavOrder = relNavOrder;
	}

	public String getRelNavOrder() {
		return this.relNavOrder;
	}

	public void setRelNavFormId(String relNavFormId) {
		this.relNavFormId = relNavFormId;
	}

	public String getRelNavFormId() {
		return this.relNavFormId;
	}

	public void setRelNavRestriction(String relNavRestriction) {
		this.relNavRestriction = relNavRestriction;
	}

	public String getRelNavRestriction() {
		return this.relNavRestriction;
	}
	
	public void setRelBehavior(String relBehavior) {
		this.relBehavior = relBehavior;
	}
	
	public String getRelBehavior() {
		return this.relBehavior;
	}
	
	public void setCascadeLoad(String cascadeLoad) {
		this.cascadeLoad = cascadeLoad;
	}

	public String getCascadeLoad() {
		return this.cascadeLoad;
	}
	
	public void setCascadeUpdate(String cascadeUpdate) {
		this.cascadeUpdate = cascadeUpdate;
	}
	
	public String getCascadeUpdate() {
		return this.cascadeUpdate;
	}

	public void setCascadeDelete(String cascadeDelete) {
		this.cascadeDelete = cascadeDelete;
	}
	
	public String getCascadeDelete() {
		return this.cascadeDelete;
	}

	public void setCascadeAssign(String cascadeAssign) {
		this.cascadeAssign = cascadeAssign;
	}
	
	public String getCascadeAssign() {
		return this.cascadeAssign;
	}

	public void setCascadeShare(String cascadeShare) {
		this.cascadeShare = cascadeShare;
	}
	
	public String getCascadeShare() {
		return this.cascadeShare;
	}

	public void setCascadeUnShare(String cascadeUnShare) {
		this.cascadeUnShare = cascadeUnShare;
	}
	
	public String getCascadeUnShare() {
		return this.cascadeUnShare;
	}
	
	public EntAttrInfo getSrcEntAttrInfo() {
		// Resolves the source entity through the schema, then asks it for the attribute with
		// srcEntAttrUID. Unlike the two target lookups below, this passes the UID on even when it
		// is empty. Returns null when the source entity is not found.
		EntAttrInfo srcEntAttrInfo = null;
		EntInfo srcEntInfo = this.getSrcEntInfo();
		if(null != srcEntInfo) {
			String srcEntAttrUID = this.getSrcEntAttrUID();
			srcEntAttrInfo = srcEntInfo.getAttrInfoByUID(srcEntAttrUID);
		}
		return srcEntAttrInfo;
	}
	
	public EntAttrInfo getTargetEntFKAttrInfo() {
		// Returns null when the target entity is missing or when targetEntFKAttrUID is null or
		// empty; otherwise it returns whatever the target entity's getAttrInfoByUID gives. For
		// example, right after clear() the UID is "", so the lookup is skipped and null comes back
		// even if the target entity exists.
		EntAttrInfo targetEntFKAttrInfo = null;
		EntInfo targetEntInfo = this.getTargetEntInfo();
		if(null != targetEntInfo) {
			String targetEntFKAttrUID = this.getTargetEntFKAttrUID();
			if(null != targetEntFKAttrUID && targetEntFKAttrUID.length() > 0)
			targetEntFKAttrInfo = targetEntInfo.getAttrInfoByUID(targetEntFKAttrUID);
		}
		return targetEntFKAttrInfo;
	}
	
	public EntAttrInfo getTargetEntOrderAttrInfo() {
		// Follows the same pattern as getTargetEntFKAttrInfo, applied to targetEntOrderAttrUID,
		// with the same null result for an empty UID.
		EntAttrInfo targetEntOrderAttrInfo = null;
		EntInfo targetEntInfo = this.getTargetEntInfo();
		if(null != targetEntInfo) {
			String targetEntOrderAttrUID = this.getTargetEntOrderAttrUID();
			if(null != targetEntOrderAttrUID && targetEntOrderAttrUID.length() > 0)
			targetEntOrderAttrInfo = targetEntInfo.getAttrInfoByUID(targetEntOrderAttrUID);
		}
		return targetEntOrderAttrInfo;
	}
	
	public EntInfo getTargetEntInfo() {
		// Requires getSchema to return a schema, which holds only when the parent is an
		// EntRelInfoColl. The target entity is then looked up by targetEntUID.
		String targetEntUID = this.getTargetEntUID();
		return this.getSchema().getEntByUID(targetEntUID);
	}

	public EntInfo getSrcEntInfo() {
		// Performs the same lookup as getTargetEntInfo, keyed by srcEntUID, and needs the same
		// parent link to reach a schema.
		String srcEntUID = this.getSrcEntUID();
		return this.getSchema().getEntByUID(srcEntUID);
	}

	/**
	 * Returns the live collection rather than a copy, so changes made through it become part of
	 * this relation and are written by the save methods.
	 */
	public EntRelAttrMapInfoColl getAttrMaps() {
		return attrMaps;
	}

	public void setAttrMaps(EntRelAttrMapInfoColl attrMaps) {
		// Ignores a null argument and keeps the current collection, preserving the non-null rule
		// that the read methods and clone depend on.
		if(null != attrMaps) {
			this.attrMaps = attrMaps;
		}
	}

	@Override
	public String getXMLTag() {
		return NonQueryBatchService.ALLATORIxDEMO("");
	}

}
