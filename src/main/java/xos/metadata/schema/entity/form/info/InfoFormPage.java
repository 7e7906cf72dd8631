/*
 * Describes one page of an info form: an id, a name, a description and a collection of sections
 * that reads and writes itself in the same JSON or XML pass. clear resets the strings to empty and
 * gives the page a new section collection parented to itself. The owning entity and schema are
 * found through a parent of class InfoFormPageColl and cached until setParentForLoad resets them.
 */
package xos.metadata.schema.entity.form.info;

import org.dom4j.Element;

import xos.JsonUtil;
import xos.io.JsonSerializableBase;
import xos.json.IConvertJsonObject;
import xos.json.JsonField;
import xos.json.JsonValue;
import xos.metadata.schema.EntInfo;
import xos.metadata.schema.MetadataSchema;
import xos.thread.CacheHash;

public class InfoFormPage extends JsonSerializableBase implements IConvertJsonObject {

	private static final long serialVersionUID = -3753915929949356781L;
	
	@JsonField(name= "pageId")
	private String				pageId;
	
	@JsonField(name= "pageName")
	private String				pageName;
	
	@JsonField(name= "desc")
	private String				desc;

	
	@JsonField(name= "sections")
	private InfoFormSectionColl		sections;
	
	@Override 
	public String getXMLTag(){
		return  JsonUtil.ALLATORIxDEMO("");
	}
	
	@Override 
	public void clear(){
		// The strings start as empty rather than null, and the section collection is replaced
		// rather than emptied, so earlier references to the old collection no longer belong to
		// this page.
		this.pageId = "";
		this.pageName = "";
		this.desc = "";
		this.sections = new InfoFormSectionColl(this);
		// When called from either constructor, parent is still null, so this refresh finds no
		// schema and does nothing.
		this.refreshSchema();
	}
	
	public void refreshCache(){
		this.sections.refreshCache();
	}
	
	public boolean valid(StringBuilder buildCheck){
		return true;
	}
	
	@Override 
	public void onReadJsonValue(JsonValue jVal) {
		// Each missing attribute falls back to an empty string.
		this.pageId = this.getAttrValue(jVal, JsonUtil.ALLATORIxDEMO(""),"").getValToString();
		this.pageName = this.getAttrValue(jVal, CacheHash.ALLATORIxDEMO(""),"").getValToString();
		this.desc = this.getAttrValue(jVal, JsonUtil.ALLATORIxDEMO(""),"").getValToString();
		// Sections are read into the existing collection object rather than replacing it, so any
		// cells appended there stay parented to this page.
		this.getAttrValueToObj(jVal, CacheHash.ALLATORIxDEMO(""), this.sections);
	}
	
	@Override 
	public void onSaveJsonValue(JsonValue jVal, boolean bExportSpaceAttr){
		// The bExportSpaceAttr flag is passed through to every attribute, sections included.
		this.setAttrValue(jVal, JsonUtil.ALLATORIxDEMO(""), this.pageId, bExportSpaceAttr);
		this.setAttrValue(jVal, CacheHash.ALLATORIxDEMO(""), this.pageName, bExportSpaceAttr);
		this.setAttrValue(jVal, JsonUtil.ALLATORIxDEMO(""), this.desc, bExportSpaceAttr);
		this.setAttrValue(jVal, CacheHash.ALLATORIxDEMO(""), this.sections, bExportSpaceAttr);
	}
	
	@Override 
	public void onReadXmlNode(Element xmlNode) {
		// Each missing XML value falls back to an empty string. The sections are then read into
		// the existing collection.
		this.pageId = this.getXmlValue(xmlNode, CacheHash.ALLATORIxDEMO(""),"");
		this.pageName = this.getXmlValue(xmlNode, JsonUtil.ALLATORIxDEMO(""),"");
		this.desc = this.getXmlValue(xmlNode, CacheHash.ALLATORIxDEMO(""),"");
		this.getXmlValueToObj(xmlNode, JsonUtil.ALLATORIxDEMO(""), this.sections);
	}
	
	@Override 
	public void onSaveXmlNode(Element xmlNode, boolean bExportSpaceAttr){
		this.setXmlValue(xmlNode, CacheHash.ALLATORIxDEMO(""), this.pageId, bExportSpaceAttr);
		this.setXmlValue(xmlNode, JsonUtil.ALLATORIxDEMO(""), this.pageName, bExportSpaceAttr);
		this.setXmlValue(xmlNode, CacheHash.ALLATORIxDEMO(""), this.desc, bExportSpaceAttr);
		this.setXmlValue(xmlNode, JsonUtil.ALLATORIxDEMO(""), this.sections, bExportSpaceAttr);
	}
	
	@Override
	public InfoFormPage clone(){
		// The constructor's clear already built a section collection, which is replaced just
		// below.
		InfoFormPage item = new InfoFormPage(this.parent);
		item.pageId 	= this.pageId;
		item.pageName 	= this.pageName;
		item.desc 		= this.desc;
		item.sections 	= this.sections.clone();
		// The cloned sections are re-parented to the copy so their lookups go through the new
		// page, not the original.
		item.sections.setParentForLoad(item);
		return item;
	}
	
	@Override 
	public void setParentForLoad(Object parent) {
		this.parent = parent;
		// Forgetting the entity makes getEntity look it up again under the new parent.
		this.entity = null;
	}

	public MetadataSchema getSchema(){
		MetadataSchema bR = null;
		EntInfo ent = getEntity();
		// Returns null if no entity resolves, for example before a parent is set.
		if(ent!=null) bR = ent.getSchema();
		return bR;
	}
	
	private void refreshSchema(){
		MetadataSchema schema = getSchema();
		if(schema!=null){
			schema.refreshCache();
		}
	}
	
	public EntInfo getEntity() {
		if(this.entity == null && this.parent!=null){
			// Only a parent whose runtime class is exactly InfoFormPageColl supplies an entity.
			// Otherwise null is returned and the lookup is retried on later calls.
			if(this.parent.getClass()==InfoFormPageColl.class){
				InfoFormPageColl schemas = (InfoFormPageColl)this.parent;
				if(schemas!=null){
					this.entity = schemas.getEntity();
				}
			}
		}
		return this.entity;
	}

	public String getPageId() {
		return pageId;
	}

	public void setPageId(String pageId) {
		this.pageId = pageId;
	}

	public String getPageName() {
		return pageName;
	}

	public void setPageName(String pageName) {
		this.pageName = pageName;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
	
	/**
	 * Returns the live collection, so changes made through it apply to this page directly.
	 */
	public InfoFormSectionColl getSections(){
		return this.sections;
	}
	
	private Object parent=null;
	private EntInfo entity = null;
	
	public InfoFormPage(Object parent){
		// clear runs before the parent is set, so no schema is refreshed during construction.
		this.clear();
		this.setParentForLoad(parent);
	}

	public InfoFormPage(){
		this.clear();
	}
}
