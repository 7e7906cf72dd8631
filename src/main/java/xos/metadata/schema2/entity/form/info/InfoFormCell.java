/*
 * Holds the settings of one info-form cell (identity, name and its visibility, type, bound
 * attribute path, edit options, spans, height, url, change script and description) and moves them
 * to and from JSON values and dom4j XML elements. Every JSON and XML key comes from a decrypt call
 * and is passed to the base class's get/set helpers. The cell reaches its entity only through its
 * parent. When that parent is an InfoFormCellColl, getEntity asks the collection and caches the
 * answer, and getSchema, getAttrInfo and getAttrId build on it. Resetting the fields with clear
 * also asks a reachable schema to refresh its cache.
 */
package xos.metadata.schema2.entity.form.info;

import org.dom4j.Element;

import xos.ConvertUtil;
import xos.DataConst;
import xos.io.JsonSerializableBase;
import xos.json.IConvertJsonObject;
import xos.json.JsonField;
import xos.json.JsonValue;
import xos.lang.StringCollection;
import xos.lang.XOSBResult;
import xos.metadata.schema2.EntAttrInfo;
import xos.metadata.schema2.EntInfo;
import xos.metadata.schema2.MetadataSchema;

public class InfoFormCell extends JsonSerializableBase implements IConvertJsonObject{
	private static final long serialVersionUID = 2342724206524717748L;

	/**
	 * Starts from the clear defaults; with no parent, getEntity stays null until setParentForLoad
	 * is called, so attribute lookups cannot resolve.
	 */
	public InfoFormCell() {
		this.clear();
	}
	
	/**
	 * clear runs before the parent is stored, so its schema refresh finds no entity during
	 * construction.
	 */
	public InfoFormCell(Object oParent) {
		this.clear();
		this.setParentForLoad(oParent);
	}
	
	@JsonField(name="cellId") private String cellId; 
	public String getCellId(){
		return this.cellId;
	} 
	public void setCellId(String cellId) {
		this.cellId = cellId;
	} 	
	
	@JsonField(name="cellName") private String cellName; 
	public String getCellName(){
		return this.cellName;
	} 
	public void setCellName(String cellName){
		this.cellName = cellName;
	} 	
	
	/**
	 * Defaults to true, both in clear and when the key is missing on JSON read.
	 */
	@JsonField(name="isShowName") private boolean showName; 
	public boolean getIsShowName(){
		return this.showName;
	} 
	public void setIsShowName(boolean isShowName) {
		this.showName = isShowName;
	} 	
	
	@JsonField(name="cellType") private String cellType; 
	public String getCellType(){
		return this.cellType;
	} 
	public void setCellType(String cellType) {
		this.cellType = cellType;
	} 	
	
	/**
	 * Path of attribute UIDs split by getAttrInfo and getAttrId; each segment after the first is
	 * looked up in the related entity of the previous segment's attribute.
	 */
	@JsonField(name="attrUID") private String attrUID; 
	public String getAttrUID(){
		return this.attrUID;
	} 	
	public void setAttrUID(String attrUID){
		this.attrUID = attrUID;
	} 	
	
	@JsonField(name="onChangeJS") private String onChangeJS; 
	public String getOnChangeJS(){
		return this.onChangeJS;
	} 
	public void setOnChangeJS(String onChangeJS) {
		this.onChangeJS = onChangeJS;
	} 	
	
	@JsonField(name="url") private String url; 
	public String getUrl(){
		return this.url;
	} 
	public void setUrl(String url){
		this.url = url;
	} 	
	
	@JsonField(name="height") private String height; 
	public String getHeight(){
		return this.height;
	} 
	public void setHeight(String height){
		this.height = height;
	}

	@JsonField(name="colSpan") private String colSpan; 
	public String getColSpan(){
		return this.colSpan;
	} 
	public void setColSpan(String colSpan){
		this.colSpan = colSpan;
	} 	
	
	@JsonField(name="rowSpan") private String rowSpan; 
	public String getRowSpan(){
		return this.rowSpan;
	} 
	public void setRowSpan(String rowSpan) {
		this.rowSpan = rowSpan;
	} 	
	
	/**
	 * Defaults to false in clear and on JSON read.
	 */
	@JsonField(name="isReadOnly") private boolean readOnly; 
	public boolean getIsReadOnly(){
		return this.readOnly;
	} 
	public void setIsReadOnly(boolean isReadOnly){
		this.readOnly = isReadOnly;
	} 	
	
	@JsonField(name="editType") private String editType; 
	public String getEditType(){
		return this.editType;
	} 
	public void setEditType(String editType){
		this.editType = editType;
	} 	
	
	@JsonField(name="desc") private String desc; 
	public String getDesc(){
		return this.desc;
	} 
	public void setDesc(String desc) {
		this.desc = desc;
	} 
	
	/**
	 * Booleans go through the boolean overload of setAttrValue and the rest as strings;
	 * bExportSpaceAttr is handed unchanged to every call.
	 */
	@Override
	public void onSaveJsonValue(JsonValue jVal, boolean bExportSpaceAttr) {
		this.setAttrValue(jVal, XOSBResult.decrypt(""), this.cellId, bExportSpaceAttr); 
		this.setAttrValue(jVal, DataConst.decrypt(""), this.cellType, bExportSpaceAttr);		
		
		this.setAttrValue(jVal, XOSBResult.decrypt(""), this.showName, bExportSpaceAttr); 
		this.setAttrValue(jVal, DataConst.decrypt(""), this.cellName, bExportSpaceAttr);	
		
		this.setAttrValue(jVal, XOSBResult.decrypt(""), this.attrUID, bExportSpaceAttr); 
		this.setAttrValue(jVal, DataConst.decrypt(""), this.editType, bExportSpaceAttr);
		
		this.setAttrValue(jVal, XOSBResult.decrypt(""), this.rowSpan, bExportSpaceAttr); 
		this.setAttrValue(jVal, DataConst.decrypt(""), this.colSpan, bExportSpaceAttr);
		
		this.setAttrValue(jVal, XOSBResult.decrypt(""), this.height, bExportSpaceAttr); 
		this.setAttrValue(jVal, DataConst.decrypt(""), this.url, bExportSpaceAttr);
		
		this.setAttrValue(jVal, XOSBResult.decrypt(""), this.readOnly, bExportSpaceAttr); 
		this.setAttrValue(jVal, DataConst.decrypt(""), this.onChangeJS, bExportSpaceAttr);
		
		this.setAttrValue(jVal, XOSBResult.decrypt(""), this.desc, bExportSpaceAttr); 
	}

	/**
	 * Missing keys fall back to the same defaults clear uses: empty string for text, true for
	 * showName, false for readOnly. Fields are assigned directly, so no schema refresh happens
	 * here.
	 */
	@Override
	public void onReadJsonValue(JsonValue jVal) {
		this.cellId = this.getAttrValue(jVal, DataConst.decrypt(""), "").getValToString(); 
		this.cellType = this.getAttrValue(jVal, XOSBResult.decrypt(""), "").getValToString();
		
		this.showName = this.getAttrValue(jVal, DataConst.decrypt(""), true).getValToBool(); 
		this.cellName = this.getAttrValue(jVal, XOSBResult.decrypt(""), "").getValToString();
		
		this.attrUID = this.getAttrValue(jVal, DataConst.decrypt(""), "").getValToString(); 
		this.editType = this.getAttrValue(jVal, XOSBResult.decrypt(""), "").getValToString();
		
		this.rowSpan = this.getAttrValue(jVal, DataConst.decrypt(""), "").getValToString(); 
		this.colSpan = this.getAttrValue(jVal, XOSBResult.decrypt(""), "").getValToString();
		
		this.height = this.getAttrValue(jVal, DataConst.decrypt(""), "").getValToString(); 
		this.url = this.getAttrValue(jVal, XOSBResult.decrypt(""), "").getValToString();
		
		this.readOnly = this.getAttrValue(jVal, DataConst.decrypt(""), false).getValToBool(); 
		this.onChangeJS = this.getAttrValue(jVal, XOSBResult.decrypt(""), "").getValToString();
		
		this.desc = this.getAttrValue(jVal, DataConst.decrypt(""), "").getValToString();
	}
	
	/**
	 * Booleans are written as text via ConvertUtil.toString, which onReadXmlNode turns back with
	 * ConvertUtil.toBoolean.
	 */
	@Override
	public void onSaveXmlNode(Element element, boolean bExportSpaceAttr) {
		this.setXmlValue(element, DataConst.decrypt(""), this.cellId, bExportSpaceAttr); 
		this.setXmlValue(element, XOSBResult.decrypt(""), this.cellType, bExportSpaceAttr);		
		
		this.setXmlValue(element, DataConst.decrypt(""), ConvertUtil.toString(this.showName), bExportSpaceAttr); 
		this.setXmlValue(element, XOSBResult.decrypt(""), this.cellName, bExportSpaceAttr);	
		
		this.setXmlValue(element, DataConst.decrypt(""), this.attrUID, bExportSpaceAttr); 
		this.setXmlValue(element, XOSBResult.decrypt(""), this.editType, bExportSpaceAttr);
		
		this.setXmlValue(element, DataConst.decrypt(""), this.rowSpan, bExportSpaceAttr); 
		this.setXmlValue(element, XOSBResult.decrypt(""), this.colSpan, bExportSpaceAttr);
		
		this.setXmlValue(element, DataConst.decrypt(""), this.height, bExportSpaceAttr); 
		this.setXmlValue(element, XOSBResult.decrypt(""), this.url, bExportSpaceAttr);
		
		this.setXmlValue(element, DataConst.decrypt(""), ConvertUtil.toString(this.readOnly), bExportSpaceAttr); 
		this.setXmlValue(element, XOSBResult.decrypt(""), this.onChangeJS, bExportSpaceAttr);
		
		this.setXmlValue(element, DataConst.decrypt(""), this.desc, bExportSpaceAttr);  
	}
	/**
	 * Copies the fields onto a new cell with the same parent; the cached entity is not copied,
	 * because the constructor's setParentForLoad nulls it, so the copy resolves it again on first
	 * getEntity.
	 */
	@Override
	public InfoFormCell clone() {
		InfoFormCell newObj = new InfoFormCell(this.parent);
		newObj.cellId = this.cellId; 
		newObj.cellType = this.cellType;
		
		newObj.showName = this.showName; 
		newObj.cellName = this.cellName;
		
		newObj.attrUID = this.attrUID; 
		newObj.editType = this.editType;
		
		newObj.rowSpan = this.rowSpan; 
		newObj.colSpan = this.colSpan;
		
		newObj.height = this.height; 
		newObj.url = this.url;
		
		newObj.readOnly = this.readOnly; 
		newObj.onChangeJS = this.onChangeJS;
		
		newObj.desc = this.desc;  
		
		return newObj;
	}
	/**
	 * Text attributes default to an empty string; the two booleans default to a decrypt-derived
	 * string that is then passed through ConvertUtil.toBoolean.
	 */
	@Override
	public void onReadXmlNode(Element element) {
		this.cellId = this.getXmlValue(element, XOSBResult.decrypt(""), ""); 
		this.cellType = this.getXmlValue(element, DataConst.decrypt(""), "");
		
		this.showName = ConvertUtil.toBoolean(this.getXmlValue(element, XOSBResult.decrypt(""), DataConst.decrypt(""))); 
		this.cellName = this.getXmlValue(element, XOSBResult.decrypt(""), "");
		
		this.attrUID = this.getXmlValue(element, DataConst.decrypt(""), ""); 
		this.editType = this.getXmlValue(element, XOSBResult.decrypt(""), "");
		
		this.rowSpan = this.getXmlValue(element, DataConst.decrypt(""), ""); 
		this.colSpan = this.getXmlValue(element, XOSBResult.decrypt(""), "");
		
		this.height = this.getXmlValue(element, DataConst.decrypt(""), ""); 
		this.url = this.getXmlValue(element, XOSBResult.decrypt(""), "");
		
		this.readOnly = ConvertUtil.toBoolean(this.getXmlValue(element, DataConst.decrypt(""), XOSBResult.decrypt(""))); 
		this.onChangeJS = this.getXmlValue(element, DataConst.decrypt(""), "");
		
		this.desc = this.getXmlValue(element, XOSBResult.decrypt(""), "");  
	}
	/**
	 * InfoFormCellColl.onSaveXmlNode names its child elements with its own decrypt call rather
	 * than with this method.
	 */
	@Override
	public String getXMLTag() {
		return XOSBResult.decrypt("");
	}
	/**
	 * Dropping the cached entity makes getEntity look it up again through the new parent.
	 */
	@Override
	public void setParentForLoad(Object parentObj) {
		this.parent = parentObj;
		this.entity = null;
	}
	/**
	 * Resets every field to the defaults the readers use for missing values.
	 */
	@Override
	public void clear() {
		this.cellId = ""; 
		this.cellType = "";
		
		this.showName = true; 
		this.cellName = "";
		
		this.attrUID = ""; 
		this.editType = "";
		
		this.rowSpan = ""; 
		this.colSpan = "";
		
		this.height = ""; 
		this.url = "";
		
		this.readOnly = false; 
		this.onChangeJS = "";
		
		this.desc = ""; 
		
		this.refreshSchemaCache();
	}

	/**
	 * Has no body; InfoFormCellColl.refreshCache calls it on each cell.
	 */
	public void refreshCache() { } 
	private void refreshSchemaCache(){
		MetadataSchema schema = this.getSchema();
		if(schema!=null){
			schema.refreshCache();
		}
	}
	/**
	 * Returns true without checking any field and leaves strErrorBuild untouched.
	 */
	public boolean valid(StringBuilder strErrorBuild) {
		boolean bValid = true; 
		return bValid;
	}
    
    /**
     * Null when no entity can be reached, which refreshSchemaCache checks before use.
     */
    public MetadataSchema getSchema(){
		EntInfo entInfo = this.getEntity();
		return entInfo!=null ? entInfo.getSchema() : null;
	}
	/**
	 * The parent is followed only when its class is exactly InfoFormCellColl, so subclasses do not
	 * match. A found entity is cached; a null result is not, so later calls try again.
	 */
	public EntInfo getEntity(){
		if(this.entity == null && this.parent !=null && this.parent.getClass() == InfoFormCellColl.class ){
			InfoFormCellColl coll = (InfoFormCellColl) this.parent;
			if(coll != null){
				this.entity = coll.getEntity();
			}
		}
		return this.entity;
	}
	
	/**
	 * Only the cell type equal to a decrypt-derived constant resolves; other types give null, and
	 * a null cellType would make equals throw. For a path u1,u2, u1 is looked up in this cell's
	 * entity, then u2 in the related entity of u1's attribute. Any missing entity or attribute
	 * ends the walk with null, and an empty path also gives null.
	 */
	public EntAttrInfo getAttrInfo(){
		EntAttrInfo attrInfo = null;
		if(this.getCellType().equals(XOSBResult.decrypt(""))){
			StringCollection namePath = ConvertUtil.toStringColl(this.getAttrUID(),DataConst.decrypt(""));
			attrInfo = null;
			for(Integer i=0; i<namePath.size(); i++){
				String uid = namePath.get(i);
				EntInfo ent;
				// Later iterations can dereference attrInfo because a null result has already
				// broken out of the loop.
				if(i==0){
					ent = this.getEntity();
				}else{
					ent = attrInfo.getRelEntInfo();
				}
				if(ent!=null){
					attrInfo = ent.getAttrInfoByUID(uid);
				}else{
					attrInfo = null;
				}
				if(attrInfo==null) break;
			}
		}
		return attrInfo;
	} 
	/**
	 * For the matching cell type, maps each uid on the attrUID path to its attribute id and joins
	 * the ids with a decrypt-derived separator. For example, u1,u2 resolving to a1,a2 gives a1,
	 * the separator, then a2. Any other type returns attrUID unchanged.
	 */
	public String getAttrId(){
		String id;
		if(this.getCellType().equals(DataConst.decrypt(""))){
			StringCollection ids = new StringCollection();
			StringCollection namePath = ConvertUtil.toStringColl(this.getAttrUID(),XOSBResult.decrypt(""));
			EntAttrInfo attrInfo = null;
			for(Integer i=0; i<namePath.size(); i++){
				String uid = namePath.get(i);
				EntInfo sub;
				if(i==0){
					sub = this.getEntity();
				}else{
					sub = attrInfo.getRelEntInfo();
				}
				if(sub!=null){
					attrInfo = sub.getAttrInfoByUID(uid);;
				}else{
					attrInfo = null;
				}
				if(attrInfo!=null){
					ids.add(attrInfo.getAttrId());
				}else{
					// A partly resolved path is discarded, so the result is the join of an empty
					// collection.
					ids.clear();
					break;
				}
			}
			id = ConvertUtil.toString(ids,DataConst.decrypt(""));
		}else{
			id = this.getAttrUID();
		}
		return id;
	}
	/**
	 * Filled lazily by getEntity and reset by setParentForLoad.
	 */
	private EntInfo entity = null;
	/**
	 * Set at construction or load; getEntity follows it only when it is an InfoFormCellColl.
	 */
	private Object parent = null;
}
