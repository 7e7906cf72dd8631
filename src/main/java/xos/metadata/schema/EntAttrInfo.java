/*
 * Holds the metadata of one entity attribute: its identifiers, data type and length, validation
 * and display settings, and nested relation and view settings. An instance belongs to an
 * EntAttrInfoColl set as its parent, through which it reaches its entity and the MetadataSchema.
 * Clearing it, or changing attrUID or attrId, asks that schema to refresh its cache. The same
 * field set is saved to and read from both XML elements and JsonValue objects, key by key, and
 * clone copies every field with deep copies of the relation and view parts. The relation helpers
 * resolve the related entity and its key or order attribute through the schema.
 */
package xos.metadata.schema;

import org.dom4j.Element;

import xos.ConvertUtil;
import xos.io.JsonSerializableBase;
import xos.json.IConvertJsonObject;
import xos.json.JsonField;
import xos.json.JsonValue;
import xos.lang.XOSBResult;
import xos.net.ClientHTTPActionBase;

public class EntAttrInfo extends JsonSerializableBase implements IConvertJsonObject{
	
	/**
	 * Set by the constructor or setParentForLoad; only an EntAttrInfoColl parent links this
	 * attribute to an entity.
	 */
	private Object parent = null;
	
	public MetadataSchema getSchema(){
		// Returns null when the attribute has no entity, so callers of getSchema must handle null.
		EntInfo entity = getEntity();
		if(entity != null){
			return entity.getSchema();
		}
		return null;
	}
	
	public String getTip() {
		return tip;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}

	public void setDataLength(long dataLength) {
		this.dataLength = dataLength;
	}
	
	@Override
	public void clear() {
		// Resets every field to its default: strings empty, length 0, isSearch and isOrderBy true,
		// isRequire and isTotal false.
		attrUID = "";
		attrId = "";
		attrName = "";
		tip = "";
		dataType = "";
		editLevel = "";
		dataLength = 0;
		defaultValue = "";
		enumKeyValue = "";
		isRequire = false;
		isSearch = true;
		isOrderBy = true;
		isTotal = false;
		maxValue = "";
		minValue = "";
		validRegex = "";
		filterMask = "";
		expressions = "";
		
		// The relation and view parts are replaced with new objects. The XML and JSON readers fill
		// these objects in place, so they must exist before reading.
		relation = new EntAttrRelInfo();
		attrView = new EntAttrViewInfo();
		desc = "";
		// While constructing, the parent is not yet set, so this refresh finds no schema and does
		// nothing. Later calls refresh the owning schema.
		refreshSchema();
	}
	
	// Length depends on the data type; some types have a fixed length
	public long getDataLength() {
		long dataLength = 0;
		// Lower-casing makes the match ignore case. Branches are tried top to bottom and the first
		// equal key decides, so a type matching an earlier key never reaches a later branch. It
		// requires dataType to be non-null, which clear and the readers arrange.
		String type = this.dataType.toLowerCase();
		if(type.equals(XOSBResult.decode(""))){
			dataLength = this.dataLength;
		}else if(type.equals(ClientHTTPActionBase.decode(""))){
			// Some types report -1 and others a fixed width such as 19, 10, 8, 1, 2000 or 64,
			// whatever length is stored.
			dataLength = -1;
		}else if(type.equals(XOSBResult.decode(""))){
			dataLength = -1;
		}else if(type.equals(ClientHTTPActionBase.decode(""))){
			dataLength = 19;
		}else if(type.equals(XOSBResult.decode(""))){
			dataLength = 10;
		}else if(type.equals(ClientHTTPActionBase.decode(""))){
			dataLength = 8;
		}else if(type.equals(XOSBResult.decode(""))){
			dataLength = 1;
		}else if(type.equals(ClientHTTPActionBase.decode(""))){
			dataLength = this.dataLength;
			// This branch floors the stored length at 64: a stored 30 gives 64 and a stored 100
			// gives 100.
			if(dataLength <=64){
				dataLength = 64;
			}
		}else if(type.equals(XOSBResult.decode(""))){
			dataLength = this.dataLength;
		}else if(type.equals(ClientHTTPActionBase.decode(""))){
			dataLength = this.dataLength;
		}else if(type.equals(XOSBResult.decode(""))){
			dataLength = 2000;
		}else if(type.equals(ClientHTTPActionBase.decode(""))){
			dataLength = 64;
		}else{
			// Types that match no key fall back to the stored length unchanged.
			dataLength = this.dataLength;
		}
		return dataLength;
	}
	
	public void setExpressions(String expressions) {
		this.expressions = expressions;
	}

	public EntInfo getEntity(){
		EntInfo entity = null;
		// Compares the exact class, so a subclass of EntAttrInfoColl as parent leaves the entity
		// null.
		if((parent != null)&&(parent.getClass() == EntAttrInfoColl.class)){
			EntAttrInfoColl coll = (EntAttrInfoColl)parent;
			if(coll != null){
				entity = coll.getEntity();
			}
		}
		return entity;
	}
	
	public void setIsRequire(boolean isRequire) {
		this.isRequire = isRequire;
	}

	public String getExpressions() {
		return expressions;
	}

	private void refreshSchema(){
		// No schema means nothing to refresh; the attribute may still be detached.
		MetadataSchema schema = getSchema();
		if(schema != null){
			schema.refreshCache();
		}
	}
	
	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}
	
	@JsonField(name = "attrId")
	private String attrId;

	@JsonField(name = "attrName")
	private String attrName;

	@JsonField(name = "attrUID")
	private String attrUID;
	
	@JsonField(name = "dataLength")
	private long dataLength;

	@JsonField(name = "defaultValue")
	private String defaultValue;

	@JsonField(name = "dataType")
	private String dataType;
	
	@JsonField(name = "editLevel")
	private String editLevel;
	
    @JsonField(name = "enumKeyValue")
	private String enumKeyValue;
    
    @JsonField(name = "isRequire")
	private boolean isRequire;
    
    @JsonField(name = "isSearch")
	private boolean isSearch;
    
    @JsonField(name = "isTotal")
	private boolean isTotal;
	 
    @JsonField(name = "isOrderBy")
	private boolean isOrderBy;
	
    @JsonField(name = "maxValue")
	private String maxValue;
	
    @JsonField(name = "minValue")
	private String minValue;
	
    @JsonField(name = "desc")
	private String desc;
    
    @JsonField(name = "expressions")
    private String expressions;
	
    @JsonField(name = "validRegex")
	private String validRegex;
	
    @JsonField(name = "filterMask")
	private String filterMask;
	
    @JsonField(name = "tip")
	private String tip;

    @JsonField(name = "attrView")
    private EntAttrViewInfo attrView;
    
    @JsonField(name = "relation")
    private EntAttrRelInfo relation;
	
	private static final long serialVersionUID = 3481348380473425208L;

	public EntAttrInfo(Object parent) {
		// clear runs before the parent is attached, so its schema refresh finds nothing to refresh
		// during construction.
		this.clear();
		this.setParentForLoad(parent);
	}
	
	public String getFilterMask() {
		return filterMask;
	}

	@Override
	public EntAttrInfo clone() {
		// The copy shares the original parent, so it resolves to the same entity and schema.
		EntAttrInfo newInfo = new EntAttrInfo(this.parent);
		newInfo.attrUID = this.attrUID;
		newInfo.attrId = this.attrId;
		newInfo.attrName = this.attrName;
		newInfo.tip = this.tip;
		
		newInfo.dataType = this.dataType;
		newInfo.editLevel = this.editLevel;
		newInfo.dataLength = this.dataLength;
		newInfo.defaultValue = this.defaultValue;
		newInfo.enumKeyValue = this.enumKeyValue;
		newInfo.isRequire = this.isRequire;
		newInfo.isSearch = this.isSearch;
		newInfo.isOrderBy = this.isOrderBy;
		newInfo.isTotal = this.isTotal;
		newInfo.maxValue = this.maxValue;
		newInfo.minValue = this.minValue;
		
		newInfo.validRegex = this.validRegex;
		newInfo.filterMask = this.filterMask;
		newInfo.expressions = this.expressions;
		// The relation and view parts are cloned so that edits to the copy leave the original
		// untouched. Strings and primitives are copied as values.
		newInfo.relation = this.relation.clone();
		newInfo.attrView = this.attrView.clone();
		newInfo.desc = this.desc;
		
		return newInfo;
	}

	public void setAttrUID(String attrUID) {
		// Refreshes the schema cache only on a real change: setting the same UID again does
		// nothing.
		if(!this.attrUID.equals(attrUID)){
			this.attrUID = attrUID;
			refreshSchema();
		}
	}

	@Override
	public void setParentForLoad(Object parent) {
		this.parent = parent;
	}

	public void setAttrName(String attrName) {
		this.attrName = attrName;
	}
	
	public void setFilterMask(String filterMask) {
		this.filterMask = filterMask;
	}
	
	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public boolean getIsSearch() {
		return isSearch;
	}
	
	public String getMaxValue() {
		return maxValue;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
	
	public EntAttrRelInfo getRelation(){
		return this.relation;
	}

	public EntAttrInfo() {
		// Leaves the parent null, so getEntity and getSchema return null until setParentForLoad is
		// called.
		this.clear();
	}

	public void setAttrId(String attrId) {
		// As with setAttrUID, the schema cache is refreshed only when the value actually changes;
		// the other setters never refresh it.
		if(!this.attrId.equals(attrId)){
			this.attrId = attrId;
			refreshSchema();
		}
	}
	
	public void setMaxValue(String maxValue) {
		this.maxValue = maxValue;
	}

	public String getDataType() {
		return dataType;
	}
	
	public boolean valid(StringBuilder strErrorBuild){
		return true;
	}
	
	public String getAttrUID() {
		return attrUID;
	}
	
	public boolean getIsTotal() {
		return isTotal;
	}

	public void setValidRegex(String validRegex) {
		this.validRegex = validRegex;
	}

	public boolean getIsRequire() {
		return isRequire;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public String getValidRegex() {
		return validRegex;
	}

	public String getDesc() {
		return desc;
	}

	public boolean getIsOrderBy() {
		return isOrderBy;
	}

	public void setEnumKeyValue(String enumKeyValue) {
		this.enumKeyValue = enumKeyValue;
	}

	public String getAttrId() {
		return attrId;
	}

	public void setIsSearch(boolean isSearch) {
		this.isSearch = isSearch;
	}

	public String getEnumKeyValue() {
		return enumKeyValue;
	}

	public void setEditLevel(String editLevel) {
		this.editLevel = editLevel;
	}

	public void setIsTotal(boolean isTotal) {
		this.isTotal = isTotal;
	}

	public String getEditLevel() {
		return editLevel;
	}
	
	public String getMinValue() {
		return minValue;
	}

	public String getAttrName() {
		return attrName;
	}

	public void setMinValue(String minValue) {
		this.minValue = minValue;
	}

	public void refreshCache() {
		
	}
	
	public void setIsOrderBy(boolean isOrderBy) {
		this.isOrderBy = isOrderBy;
	}

	@Override
	public String getXMLTag(){
		return ClientHTTPActionBase.decode("");
	}

	@Override
	public void onSaveXmlNode(Element attrElement, boolean isSaveOID) {
		// Writes every field under its own key, in a fixed order. Length and flags are converted
		// to text first, the nested relation and view objects are written last, and isSaveOID is
		// passed unchanged to each call.
		this.setXmlValue(attrElement, XOSBResult.decode(""), this.attrUID, isSaveOID);
		this.setXmlValue(attrElement, ClientHTTPActionBase.decode(""), this.attrId, isSaveOID);
		this.setXmlValue(attrElement, XOSBResult.decode(""), this.attrName, isSaveOID);
		this.setXmlValue(attrElement, ClientHTTPActionBase.decode(""), this.tip, isSaveOID);

		this.setXmlValue(attrElement, XOSBResult.decode(""), this.dataType, isSaveOID);
		this.setXmlValue(attrElement, ClientHTTPActionBase.decode(""), this.editLevel, isSaveOID);
		this.setXmlValue(attrElement, XOSBResult.decode(""), ConvertUtil.toString(this.dataLength), isSaveOID);
		this.setXmlValue(attrElement, ClientHTTPActionBase.decode(""), this.defaultValue, isSaveOID);
		
		this.setXmlValue(attrElement, XOSBResult.decode(""), this.enumKeyValue, isSaveOID);
		this.setXmlValue(attrElement, ClientHTTPActionBase.decode(""), ConvertUtil.toString(this.isRequire), isSaveOID);
		this.setXmlValue(attrElement, XOSBResult.decode(""), ConvertUtil.toString(this.isSearch), isSaveOID);
		this.setXmlValue(attrElement, ClientHTTPActionBase.decode(""), ConvertUtil.toString(this.isOrderBy), isSaveOID);
		this.setXmlValue(attrElement, XOSBResult.decode(""), ConvertUtil.toString(this.isTotal), isSaveOID);

		this.setXmlValue(attrElement, ClientHTTPActionBase.decode(""), this.maxValue, isSaveOID);
		this.setXmlValue(attrElement, XOSBResult.decode(""), this.minValue, isSaveOID);
	
		this.setXmlValue(attrElement, ClientHTTPActionBase.decode(""), this.validRegex, isSaveOID);
		
		this.setXmlValue(attrElement, XOSBResult.decode(""), this.filterMask, isSaveOID);
		this.setXmlValue(attrElement, ClientHTTPActionBase.decode(""), this.expressions, isSaveOID);
		this.setXmlValue(attrElement, XOSBResult.decode(""), this.desc, isSaveOID);
		
		this.setXmlValue(attrElement, ClientHTTPActionBase.decode(""), this.relation, isSaveOID);
		this.setXmlValue(attrElement, XOSBResult.decode(""), this.attrView, isSaveOID);
	}

	@Override
	public void onSaveJsonValue(JsonValue jVal, boolean isSaveOID) {
		// Writes the same field set as the XML form, passing numbers and flags as typed values
		// rather than text.
		this.setAttrValue(jVal, ClientHTTPActionBase.decode(""), this.attrUID, isSaveOID);
		this.setAttrValue(jVal, XOSBResult.decode(""), this.attrId, isSaveOID);
		this.setAttrValue(jVal, ClientHTTPActionBase.decode(""), this.attrName, isSaveOID);
		this.setAttrValue(jVal, XOSBResult.decode(""), this.tip, isSaveOID);
		this.setAttrValue(jVal, ClientHTTPActionBase.decode(""), this.dataType, isSaveOID);
		this.setAttrValue(jVal, XOSBResult.decode(""), this.editLevel, isSaveOID);
		this.setAttrValue(jVal, ClientHTTPActionBase.decode(""), this.dataLength, isSaveOID);
		this.setAttrValue(jVal, XOSBResult.decode(""), this.defaultValue, isSaveOID);
		this.setAttrValue(jVal, ClientHTTPActionBase.decode(""), this.enumKeyValue, isSaveOID);
		this.setAttrValue(jVal, XOSBResult.decode(""), this.isRequire, isSaveOID);
		this.setAttrValue(jVal, ClientHTTPActionBase.decode(""), this.isSearch, isSaveOID);
		this.setAttrValue(jVal, XOSBResult.decode(""), this.isOrderBy, isSaveOID);
		this.setAttrValue(jVal, ClientHTTPActionBase.decode(""), this.isTotal, isSaveOID);
		this.setAttrValue(jVal, XOSBResult.decode(""), this.maxValue, isSaveOID);
		this.setAttrValue(jVal, ClientHTTPActionBase.decode(""), this.minValue, isSaveOID);
		this.setAttrValue(jVal, XOSBResult.decode(""), this.validRegex, isSaveOID);
		this.setAttrValue(jVal, ClientHTTPActionBase.decode(""), this.filterMask, isSaveOID);
		this.setAttrValue(jVal, XOSBResult.decode(""), this.expressions, isSaveOID);
		this.setAttrValue(jVal, ClientHTTPActionBase.decode(""), this.desc, isSaveOID);
		this.setAttrValue(jVal, XOSBResult.decode(""), this.relation, isSaveOID);
		this.setAttrValue(jVal, ClientHTTPActionBase.decode(""), this.attrView, isSaveOID);
	}
	
	public EntInfo getRelEntInfo(){
		EntInfo relEnt = null;
		// Only relation attributes look up a related entity; all others return null. The schema is
		// used without a null check, so a relation attribute must be attached to a schema first.
		if(isRelAttr()){
			String relEntUID = this.getRelation().getRelEntUID();
			MetadataSchema schema = this.getSchema();
			relEnt = schema.getEntByUID(relEntUID);
		}
		return relEnt;
	}
	
	@Override
	public void onReadXmlNode(Element attrElement) {
		// Missing string keys fall back to empty text, matching clear.
		this.attrUID = this.getXmlValue(attrElement, ClientHTTPActionBase.decode(""), "");
		this.attrId = this.getXmlValue(attrElement, XOSBResult.decode(""), "");
		this.attrName = this.getXmlValue(attrElement, ClientHTTPActionBase.decode(""), "");
		this.tip = this.getXmlValue(attrElement, XOSBResult.decode(""), "");
		this.dataType = this.getXmlValue(attrElement, ClientHTTPActionBase.decode(""), "");
		this.editLevel = this.getXmlValue(attrElement, XOSBResult.decode(""), "");
		// Text is converted through ConvertUtil.toInt and then widened to long, so the stored
		// length never exceeds the int range.
		this.dataLength = ConvertUtil.toInt(this.getXmlValue(attrElement, ClientHTTPActionBase.decode(""),
				XOSBResult.decode("")));
		this.defaultValue = this.getXmlValue(attrElement, ClientHTTPActionBase.decode(""), "");
		this.enumKeyValue = this.getXmlValue(attrElement, XOSBResult.decode(""), "");
		this.isRequire = ConvertUtil.toBoolean(this.getXmlValue(attrElement, ClientHTTPActionBase.decode(""),
				XOSBResult.decode("")));
		this.isSearch = ConvertUtil.toBoolean(this.getXmlValue(attrElement, ClientHTTPActionBase.decode(""),
				XOSBResult.decode("")));
		this.isOrderBy = ConvertUtil.toBoolean(this.getXmlValue(attrElement, ClientHTTPActionBase.decode(""),
				XOSBResult.decode("")));
		this.isTotal = ConvertUtil.toBoolean(this.getXmlValue(attrElement, ClientHTTPActionBase.decode(""),
				XOSBResult.decode("")));

		this.maxValue = this.getXmlValue(attrElement, ClientHTTPActionBase.decode(""), "");
		this.minValue = this.getXmlValue(attrElement, XOSBResult.decode(""), "");
		
		this.validRegex = this.getXmlValue(attrElement, ClientHTTPActionBase.decode(""), "");
		this.filterMask = this.getXmlValue(attrElement, XOSBResult.decode(""), "");
		this.expressions = this.getXmlValue(attrElement, ClientHTTPActionBase.decode(""), "");
		this.desc = this.getXmlValue(attrElement, XOSBResult.decode(""), "");
		// The relation and view parts are read into the objects that already exist. Reading does
		// not trigger a schema refresh, even though the identifiers change.
		this.getXmlValueToObj(attrElement, ClientHTTPActionBase.decode(""), this.relation);
		this.getXmlValueToObj(attrElement, XOSBResult.decode(""), this.attrView);
	}
	
	public EntAttrInfo getRelEntFKAttrInfo(){
		EntAttrInfo attr = null;
		
		String type = this.dataType.toLowerCase();
		// Requires one specific data type, which is narrower than the isRelAttr test used by
		// getRelEntOrderAttrInfo; any other type returns null.
		if (type.equals(XOSBResult.decode(""))) {
			EntInfo relEntInfo = this.getRelEntInfo();
			if (relEntInfo != null) {
				String relEntFKAttrUID = this.getRelation().getRelEntFKAttrUID();
				// An empty or missing key-attribute UID returns null without a lookup.
				if ((relEntFKAttrUID != null) && (relEntFKAttrUID.length() > 0)) {
					attr = relEntInfo.getAttrInfoByUID(relEntFKAttrUID);
				}
			}
		}
		return attr;
	}

	public EntAttrInfo getRelEntOrderAttrInfo(){
		EntAttrInfo attr = null;
		// Uses the same relation test as getRelEntInfo. An empty or missing order-attribute UID
		// gives null, and so does a relation whose entity cannot be found.
		if (this.isRelAttr()) {
			EntInfo relEntInfo = this.getRelEntInfo();
			if (relEntInfo != null) {
				String relEntOrderAttrUID = this.getRelation().getRelEntOrderAttrUID();
				if ((relEntOrderAttrUID != null) && (relEntOrderAttrUID.length() > 0)) {
					attr = relEntInfo.getAttrInfoByUID(relEntOrderAttrUID);
				}
			}
		}
		return attr;
	}

	public EntAttrViewInfo getAttrView() {
		return attrView;
	}

	@Override
	public void onReadJsonValue(JsonValue jVal) {
		// The fallbacks match clear's defaults, with isSearch and isOrderBy true, isRequire and
		// isTotal false and length 0, so a missing key reads the same as a fresh instance.
		this.attrUID = this.getAttrValue(jVal, XOSBResult.decode(""), "").getValToString();
		this.attrId = this.getAttrValue(jVal, ClientHTTPActionBase.decode(""), "").getValToString();
		this.attrName = this.getAttrValue(jVal, XOSBResult.decode(""), "").getValToString();
		this.tip = this.getAttrValue(jVal, ClientHTTPActionBase.decode(""), "").getValToString();
		this.dataType = this.getAttrValue(jVal, XOSBResult.decode(""), "").getValToString();
		this.editLevel = this.getAttrValue(jVal, ClientHTTPActionBase.decode(""), "").getValToString();
		this.dataLength = this.getAttrValue(jVal, XOSBResult.decode(""), 0).getValToLong();
		this.defaultValue = this.getAttrValue(jVal, ClientHTTPActionBase.decode(""), "").getValToString();
		this.enumKeyValue = this.getAttrValue(jVal, XOSBResult.decode(""), "").getValToString();
		this.isRequire = this.getAttrValue(jVal, ClientHTTPActionBase.decode(""), false).getValToBool();
		this.isSearch = this.getAttrValue(jVal, XOSBResult.decode(""), true).getValToBool();
		this.isOrderBy = this.getAttrValue(jVal, ClientHTTPActionBase.decode(""), true).getValToBool();
		this.isTotal = this.getAttrValue(jVal, XOSBResult.decode(""), false).getValToBool();
		this.maxValue = this.getAttrValue(jVal, ClientHTTPActionBase.decode(""), "").getValToString();
		this.minValue = this.getAttrValue(jVal, XOSBResult.decode(""), "").getValToString();
		this.validRegex = this.getAttrValue(jVal, ClientHTTPActionBase.decode(""), "").getValToString();
		this.filterMask = this.getAttrValue(jVal, XOSBResult.decode(""), "").getValToString();
		this.expressions = this.getAttrValue(jVal, ClientHTTPActionBase.decode(""), "").getValToString();
		this.desc = this.getAttrValue(jVal, XOSBResult.decode(""), "").getValToString();
		// The nested parts are filled in place, as in the XML reader.
		this.getAttrValueToObj(jVal, ClientHTTPActionBase.decode(""), this.relation);
		this.getAttrValueToObj(jVal, XOSBResult.decode(""), this.attrView);
	}

	public boolean isRelAttr() {
		String dataType = this.dataType.toLowerCase();
		// Either of two type keys marks a relation attribute, and the comparison ignores case.
		// getRelEntInfo and getRelEntOrderAttrInfo depend on this test.
		return (dataType.equals(XOSBResult.decode(""))) || (dataType.equals(ClientHTTPActionBase.decode("")));
	}
}
