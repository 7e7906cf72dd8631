/*
 * Groups an entity's info form collection, list form and search form. All three are created with
 * this object as their parent, and XML and JSON reading and writing and cache refreshing are
 * delegated to them. The parent passed in is kept so getEntity() can return the owning EntInfo.
 */
package xos.metadata.schema.entity.form;

import org.dom4j.Element;

import xos.io.JsonSerializableBase;
import xos.json.IConvertJsonObject;
import xos.json.JsonField;
import xos.json.JsonValue;
import xos.metadata.schema.EntInfo;
import xos.metadata.schema.entity.form.info.InfoFormColl;
import xos.metadata.schema.entity.form.list.ListForm;
import xos.metadata.schema.entity.form.search.SearchForm;

/**
 * Forms of an entity: info (card) forms, the list form and the search form
 */
public class Forms extends JsonSerializableBase implements IConvertJsonObject {

	private static final long serialVersionUID = -7394402127791538415L;

	@JsonField(name = "infoForms")
	private InfoFormColl infoForms;
	@JsonField(name = "listForm")
	private ListForm listForm;
	@JsonField(name = "searchForms")
	private SearchForm searchForms;

	private Object parent = null;

	public Forms() {
		this.clear();
	}

	public Forms(Object parent) {
		this.clear();
		this.setParentForLoad(parent);
	}

	/**
	 * Replaces the three children with new instances rather than emptying them. Each new child is
	 * built with this Forms as its parent.
	 */
	@Override
	public void clear() {
		this.infoForms = new InfoFormColl(this);
		this.listForm = new ListForm(this);
		this.searchForms = new SearchForm(this);
	}

	/**
	 * After each child is cloned, setParentForLoad points it at the new Forms, so children of the
	 * copy have the copy as their parent. The copy's own parent is the same object as this one's.
	 */
	@Override
	public Forms clone() {
		Forms forms = new Forms(this.parent);
		forms.infoForms = this.infoForms.clone();
		forms.infoForms.setParentForLoad(forms);
		forms.listForm = this.listForm.clone();
		forms.listForm.setParentForLoad(forms);
		forms.searchForms = this.searchForms.clone();
		forms.searchForms.setParentForLoad(forms);
		return forms;
	}

	@Override
	public void setParentForLoad(Object parent) {
		this.parent = parent;
	}

	/**
	 * Matches the exact class only, so a parent that is a subclass of EntInfo, or any other
	 * object, yields null.
	 */
	public EntInfo getEntity() {
		EntInfo entity = null;
		if (this.parent != null && this.parent.getClass() == EntInfo.class) {
			entity = (EntInfo) this.parent;
		}
		return entity;
	}

	/**
	 * Delegates to each child in turn: info forms first, then the list form, then the search form.
	 */
	public void refreshCache() {
		this.infoForms.refreshCache();
		this.listForm.refreshCache();
		this.searchForms.refreshCache();
	}

	/**
	 * Children are loaded in place, so the parent links set in clear() are kept.
	 */
	@Override
	public void onReadXmlNode(Element xmlNode) {
		getXmlValueToObj(xmlNode, "infoForms", this.infoForms);
		getXmlValueToObj(xmlNode, "listForm", this.listForm);
		getXmlValueToObj(xmlNode, "searchForms", this.searchForms);
	}

	@Override
	public void onSaveXmlNode(Element xmlNode, boolean bExportSpaceAttr) {
		setXmlValue(xmlNode, "infoForms", this.infoForms, bExportSpaceAttr);
		setXmlValue(xmlNode, "listForm", this.listForm, bExportSpaceAttr);
		setXmlValue(xmlNode, "searchForms", this.searchForms, bExportSpaceAttr);
	}

	@Override
	public void onReadJsonValue(JsonValue jVal) {
		getAttrValueToObj(jVal, "infoForms", this.infoForms);
		getAttrValueToObj(jVal, "listForm", this.listForm);
		getAttrValueToObj(jVal, "searchForms", this.searchForms);
	}

	@Override
	public void onSaveJsonValue(JsonValue jVal, boolean bExportSpaceAttr) {
		setAttrValue(jVal, "infoForms", this.infoForms, bExportSpaceAttr);
		setAttrValue(jVal, "listForm", this.listForm, bExportSpaceAttr);
		setAttrValue(jVal, "searchForms", this.searchForms, bExportSpaceAttr);
	}

	@Override
	public String getXMLTag() {
		return "forms";
	}

	public InfoFormColl getInfoForms() {
		return this.infoForms;
	}

	public ListForm getListForm() {
		return this.listForm;
	}

	public SearchForm getSearchForms() {
		return this.searchForms;
	}
}
