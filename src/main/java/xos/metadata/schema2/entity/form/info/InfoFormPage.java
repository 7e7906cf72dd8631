/*
 * Models one page of a form: an id, a name, a description and a collection of sections, saved to
 * and read from JSON and XML under fixed keys. The owning entity and its schema are found lazily
 * from a parent whose class is exactly InfoFormPageColl, and clear asks that schema to refresh its
 * cache. clear creates the sections collection with this page as parent. Reading fills that
 * collection in place, so clear must run before any read, and both constructors call it.
 */
package xos.metadata.schema2.entity.form.info;

import org.dom4j.Element;

import xos.io.JsonSerializableBase;
import xos.json.IConvertJsonObject;
import xos.json.JsonField;
import xos.json.JsonValue;
import xos.lang.ByteBuilder;
import xos.lang.XOSBResult;
import xos.metadata.schema2.EntInfo;
import xos.metadata.schema2.MetadataSchema;

/**
 * 元数据表单页。
 */
public class InfoFormPage 
extends JsonSerializableBase
implements IConvertJsonObject
{

	private static final long serialVersionUID = -3753915929949356781L;
	
	@JsonField(name="pageId")
	private String pageId;					// 页Id
	@JsonField(name="pageName")
	private String pageName;					// 页名称
	@JsonField(name="desc")
	private String desc;			// 页描述备注
	@JsonField(name="sections")
	private InfoFormSectionColl sections;					// 段集合
	
	private Object parent = null;		// 它的上级是页集合。
	/**
	 * Cached entity, resolved from the parent on the first getEntity call and reset by
	 * setParentForLoad.
	 */
	private EntInfo entity = null;
	
	public EntInfo getEntity(){
		// 当本身entity不存在，并且parent存在，则尝试从parent上取entity。
		if (this.entity == null){
			// Exact class match, so any other parent leaves the entity null and getSchema returns
			// null.
			if (this.parent != null && this.parent.getClass() 
					== InfoFormPageColl.class){	
				InfoFormPageColl pages = (InfoFormPageColl)this.parent;
				
				if (pages != null){
					this.entity = pages.getEntity();
				}
			}
		}
		
		EntInfo entity = this.entity;
		
		return entity;
	}
	
	@Override
	public void clear() {
		this.pageId = "";
		this.pageName = "";
		this.desc = "";
		// A new section collection owned by this page; reads and saves work on this object, so it
		// must exist before either.
		this.sections = new InfoFormSectionColl(this);
		// During construction the parent is still null, so no schema is found and this refresh has
		// no effect.
		this.refreshSchema();
	}

	@Override
	public void onReadJsonValue(JsonValue jVal) {
		this.pageId = this.getAttrValue(
				jVal, ByteBuilder.decode(""), "").getValToString();
		this.pageName = this.getAttrValue(
				jVal, XOSBResult.decode(""), "").getValToString();
		this.desc = this.getAttrValue(
				jVal, ByteBuilder.decode(""), "").getValToString();
		// Fills the existing sections collection in place instead of assigning a new one, so its
		// parent link to this page is kept.
		this.getAttrValueToObj(
				jVal, XOSBResult.decode(""), this.sections);
	}

	@Override
	public void onReadXmlNode(Element xmlNode) {
		this.pageId = this.getXmlValue(
				xmlNode, XOSBResult.decode(""), "");
		this.pageName = this.getXmlValue(
				xmlNode, ByteBuilder.decode(""), "");
		this.desc = this.getXmlValue(
				xmlNode, XOSBResult.decode(""), "");
		this.getXmlValueToObj(
				xmlNode, ByteBuilder.decode(""), this.sections);
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public MetadataSchema getSchema(){
		EntInfo entity = this.getEntity();
		
		return (entity != null?entity.getSchema():null);
	}
	
	public String getPageId() {
		return pageId;
	}

	public boolean valid(StringBuilder strErrorBuild) {
		return true;
	}

	public InfoFormPage() {
		this.clear();
	}

	public InfoFormPage(Object e) {
		// clear runs first while parent is still null, so it cannot reach a schema; the parent is
		// set afterwards.
		this.clear();
		this.setParentForLoad(e);
	}

	@Override
	public InfoFormPage clone() {
		InfoFormPage rt = new InfoFormPage(this.parent);
		
		rt.pageId = this.pageId;
		rt.pageName = this.pageName;
		rt.desc = this.desc;
		// Strings are immutable, so sharing them is enough; the sections are deep-copied and then
		// re-parented so the copy's entity lookup goes through the new page.
		rt.sections = this.sections.clone();
		rt.sections.setParentForLoad(rt);
		
		return rt;
	}

	@Override
	public void onSaveXmlNode(Element xmlNode, boolean bPrint) {
		this.setXmlValue(xmlNode, XOSBResult.decode(""), this.pageId, bPrint);
		this.setXmlValue(xmlNode, ByteBuilder.decode(""), this.pageName, bPrint);
		this.setXmlValue(xmlNode, XOSBResult.decode(""), this.desc, bPrint);
		// The sections collection is written as a nested value, with the same key pattern as the
		// plain fields.
		this.setXmlValue(xmlNode, ByteBuilder.decode(""), this.sections, bPrint);
	}

	@Override
	public void setParentForLoad(Object e) {
		this.parent = e;
		this.entity = null;
	}

	public String getPageName() {
		return pageName;
	}

	private void refreshSchema(){
		MetadataSchema schema = getSchema();
		if (schema != null){
			schema.refreshCache();
		}		
	}
	
	@Override
	public String getXMLTag() {
		return ByteBuilder.decode("");
	}

	public void setPageId(String pageId) {
		this.pageId = pageId;
	}

	@Override
	public void onSaveJsonValue(JsonValue jVal, boolean bExportSpaceAttr) {
		this.setAttrValue(
				jVal, ByteBuilder.decode(""), this.pageId, bExportSpaceAttr);
		this.setAttrValue(
				jVal, XOSBResult.decode(""), this.pageName, bExportSpaceAttr);
		this.setAttrValue(
				jVal, ByteBuilder.decode(""), this.desc, bExportSpaceAttr);
		this.setAttrValue(
				jVal, XOSBResult.decode(""), this.sections, bExportSpaceAttr);
	}

	public void setPageName(String pageName) {
		this.pageName = pageName;
	}

	public InfoFormSectionColl getSections() {
		return sections;
	}

	public String getDesc() {
		return desc;
	}
	
	/**
	 * A page keeps no index of its own, so only its sections are refreshed.
	 */
	public void refreshCache(){
		
		this.sections.refreshCache();
	}
}
