/*
 * Holds the settings of a search form (form type, URL, HTML and description, all strings) and
 * reads and writes them as JSON attributes or XML values. The owning entity is found lazily
 * through a parent that must be a Forms object, and its schema is refreshed whenever clear()
 * resets the fields. Missing values in either format load as empty strings.
 */
package xos.metadata.schema.entity.form.search;

import org.dom4j.Element;

import xos.io.JsonSerializableBase;
import xos.json.IConvertJsonObject;
import xos.json.JsonField;
import xos.json.JsonValue;
import xos.lang.XOSIResultCode;
import xos.metadata.schema.EntInfo;
import xos.metadata.schema.MetadataSchema;
import xos.metadata.schema.entity.form.Forms;
import xos.parse.FormulaItem;

public class SearchForm extends JsonSerializableBase
	implements IConvertJsonObject
{
	private static final long serialVersionUID = 1751153046760150526L;
	
	public void refreshCache(){
	}
	
	public void setParentForLoad(Object parent){
		this.parent = parent;
		this.entity =  null;
	}
	
	public EntInfo getEntity(){
		if(entity == null && parent != null){
			// Only an exact Forms parent yields an entity; any other parent leaves it null, so no
			// schema refresh can happen.
			if(parent.getClass() == Forms.class){
				Forms listForm = (Forms) parent;
				if(listForm != null){
					entity = listForm.getEntity();
				}
			}
		}
		return entity;
	}
	
	public MetadataSchema getSchema(){
		EntInfo ent = getEntity();
		
		return ent != null ? ent.getSchema() : null;
	}
	
	private void refreshSchemaCache(){
		MetadataSchema schema = getSchema();
		if(schema != null){
			schema.refreshCache();
		}
	}
	
	public SearchForm(Object parent){
		// clear() runs before the parent is set, so its schema refresh finds no schema and does
		// nothing.
		clear();
		setParentForLoad(parent);
	}
	
	public SearchForm(){
		clear();
	}
	
	@Override
	public SearchForm clone(){
		// Only the parent and the four strings are copied; the entity is found again lazily from
		// the parent.
		SearchForm copy = new SearchForm(parent);
		
		copy.formType = this.formType;
		copy.url = this.url;
		copy.html = this.html;
		copy.desc = this.desc;
		
		return copy;
	}
	
	private Object   parent = null;
	
	private EntInfo  entity = null;
	
	@JsonField(name = "formType")
	private String formType = "";
	@JsonField(name = "url")
	private String url 		= "";
	@JsonField(name = "html")
	private String html 	= "";
	@JsonField(name = "desc")
	private String desc		= "";
	
	/**
	 * Setters change fields without refreshing the schema cache; only clear() triggers that
	 * refresh.
	 */
	public void setFormType(String formType){
		this.formType = formType;
	}
	public void setUrl(String url){
		this.url = url;
	}
	public void setHtml(String html){
		this.html = html;
	}
	public void setDesc(String desc){
		this.desc = desc;
	}
	public String getFormType(){
		return this.formType;
	}
	public String getUrl(){
		return this.url;
	}
	public String getHtml(){
		return this.html;
	}
	public String getDesc(){
		return this.desc;
	}
	
	public boolean valid(StringBuilder strErrBuild) {
		boolean  bValid = true;
			
		return bValid;
	}
	
	@Override
	public void clear() {
		this.formType 	= "";
		this.url 			= "";
		this.html 		= "";
		this.desc 		= "";
		// With a parent that resolves to an entity, resetting the fields also refreshes the owning
		// schema's cache.
		this.refreshSchemaCache();
	}
	
	@Override
	public void onReadJsonValue(JsonValue jVal) {
		// Each attribute falls back to "" when absent, so a missing key loads as an empty string
		// rather than null.
		this.formType 	= this.getAttrValue(jVal, FormulaItem.ALLATORIxDEMO(""), "").getValToString();
		this.url 			= this.getAttrValue(jVal, XOSIResultCode.ALLATORIxDEMO(""), "").getValToString();
		this.html 		= this.getAttrValue(jVal, FormulaItem.ALLATORIxDEMO(""), "").getValToString();
		this.desc 		= this.getAttrValue(jVal, XOSIResultCode.ALLATORIxDEMO(""), "").getValToString();
	}

	@Override
	public void onSaveJsonValue(JsonValue jVal,boolean bExportSpaceAttr) {
		// The export flag is passed to each write; it decides how empty values are written.
		this.setAttrValue(jVal,FormulaItem.ALLATORIxDEMO(""), this.formType,bExportSpaceAttr);
		this.setAttrValue(jVal,XOSIResultCode.ALLATORIxDEMO(""), this.url,bExportSpaceAttr);
		this.setAttrValue(jVal,FormulaItem.ALLATORIxDEMO(""), this.html,bExportSpaceAttr);
		this.setAttrValue(jVal,XOSIResultCode.ALLATORIxDEMO(""), this.desc,bExportSpaceAttr);
	}

	@Override
	public String getXMLTag() {
		return FormulaItem.ALLATORIxDEMO("");
	}
	
	@Override
	public void onReadXmlNode(Element xmlNode) {
		 // XML values also default to "", matching the JSON defaults used by onReadJsonValue.
		 this.formType 	 = this.getXmlValue(xmlNode, XOSIResultCode.ALLATORIxDEMO(""), "");
		 this.url 		 = this.getXmlValue(xmlNode, FormulaItem.ALLATORIxDEMO(""), "");
		 this.html 		 = this.getXmlValue(xmlNode, XOSIResultCode.ALLATORIxDEMO(""), "");
		 this.desc 		 = this.getXmlValue(xmlNode, FormulaItem.ALLATORIxDEMO(""), "");
	}
	@Override
	public void onSaveXmlNode(Element xmlNode,boolean bExportSpaceAttr) {
		this.setXmlValue(xmlNode,XOSIResultCode.ALLATORIxDEMO(""),this.formType,bExportSpaceAttr);
		this.setXmlValue(xmlNode,FormulaItem.ALLATORIxDEMO(""), this.url,bExportSpaceAttr);
		this.setXmlValue(xmlNode,XOSIResultCode.ALLATORIxDEMO(""), this.html,bExportSpaceAttr);
		this.setXmlValue(xmlNode,FormulaItem.ALLATORIxDEMO(""), this.desc,bExportSpaceAttr);
	}
}
