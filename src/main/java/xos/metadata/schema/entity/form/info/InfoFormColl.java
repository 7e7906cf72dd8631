/*
 * Holds the ordered InfoForm entries of an entity's forms in a Vector and keeps a lazily built
 * form-id-to-position map and the owning schema's cache in step with it. Add, insert, set and
 * remove drop that map and refresh the schema when they change the list. The schema is found
 * through parent, then Forms, then EntInfo, with the entity cached until setParentForLoad resets
 * it. The JSON and XML readers create forms parented to this collection and append them directly.
 */
package xos.metadata.schema.entity.form.info;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.dom4j.Element;

import xos.ConvertUtil;
import xos.ShellUtil;
import xos.XmlUtil;
import xos.io.JsonSerializableBase;
import xos.json.IConvertJsonArray;
import xos.json.JsonArray;
import xos.json.JsonValue;
import xos.lang.XHashBase;
import xos.lang.XHashtable;
import xos.metadata.schema.EntInfo;
import xos.metadata.schema.MetadataSchema;
import xos.metadata.schema.entity.form.Forms;
import xos.net.NetUtil;

public class InfoFormColl extends JsonSerializableBase implements Collection<InfoForm>, IConvertJsonArray {

	private static final long serialVersionUID = 1878333614169511157L;

	@Override 
	public void clear() {
		// Only a non-empty list is cleared and followed by a schema refresh, so the constructor's
		// call on a new list does nothing.
		if(forms.size()>0) {
			forms.clear();
			refreshSchema();
		}
	}
	
	@Override 
	public boolean isEmpty() {
		return forms.isEmpty();
	}
	
	@Override 
	public int size() {
		return forms.size();
	}
	
	@Override
	public InfoFormColl clone(){
		// Builds a copy under the same parent from form.clone() results, each inserted through add
		// and so each followed by a schema refresh.
		InfoFormColl item = new InfoFormColl(this.parent);
		for(InfoForm form : this){
			item.add(form.clone());
		}
		return item;
	}
	
	@Override 
	public boolean remove(Object o) {
		boolean bR=forms.remove(o);
		if(bR) refreshSchema();
		return bR;
	}
	
	@Override 
	public boolean contains(Object o) {
		return forms.contains(o);
	}

	@Override 
	public boolean containsAll(Collection<?> c) {
		return forms.containsAll(c);
	}
	
	@Override 
	public Object[] toArray() {
		return forms.toArray();
	}
	
	@Override 
    public boolean retainAll(Collection<?> c) {
        boolean bR=forms.retainAll(c);
        if(bR) refreshSchema();
        return bR;
	}
	
	@Override 
    public boolean removeAll(Collection<?> c) {
        boolean bR=forms.removeAll(c);
        if(bR) refreshSchema();
        return bR;
	}

	
	@Override 
	public boolean addAll(Collection<? extends InfoForm> c) {
		boolean bR=false;
		if(c!=null) {
			Iterator<? extends InfoForm> it = c.iterator();
			while(it.hasNext()) {
				InfoForm o = it.next();
				// The flag turns true on the first successful add and never resets. Nulls are
				// skipped, and one extra refresh follows the loop when anything was added.
				if(add(o) || bR ) bR=true;
			}
			if(bR) refreshSchema();
		}
		return bR;
	}
	
	@Override 
	public boolean add(InfoForm o) {
		boolean bR = false;
		// Null forms are refused. Any non-null form, duplicates included, is appended.
		if(o!=null) bR = forms.add(o);
		if(bR) refreshSchema();
		return bR;
	}
	
	@Override 
	public <T> T[] toArray(T[] a) {
		return forms.toArray(a);
	}
	
	@Override 
	public Iterator<InfoForm> iterator() {
		return forms.iterator();
	}
		
	public boolean add(int index, InfoForm o) {
		boolean bR=false;
		if(o!=null) {
			int idx = index;
			// An out-of-range index means append. For a list of 2, index 5 or -3 both insert at
			// position 2, and index 2 does the same.
			if(idx<0 || idx>=forms.size()) {
				idx = forms.size();
			}
			forms.add(idx,o);
			bR=true;
		}
		if(bR) refreshSchema();
		return bR;
	}
	
	public InfoForm set(int index, InfoForm o) {
		InfoForm bR=null;
		// Out-of-range indexes and null forms leave the list unchanged and return null.
		if(o!=null && index>=0 && index<forms.size() ) {
			bR = forms.set(index, o);
		}
		if(bR!=null) refreshSchema();
		return bR;
	}
	
	public InfoForm get(int index) {
		// Yields null for any index outside the list, including the -1 used for unknown ids.
		return index>=0&&index<forms.size() ? forms.get(index) : null;
	}
	
	public int indexOf(InfoForm o) {
		return forms.indexOf(o);
	}
	
	public int lastIndexOf(InfoForm o){
		return forms.lastIndexOf(o);
	}
	
	public InfoForm remove(int index){
		InfoForm bR=null;
		// Shared by removeByKey. An unknown id reaches here as -1 and returns null with no
		// refresh.
		if(index>=0 && index<forms.size() ) {
			bR = forms.remove(index);
		}
		if(bR!=null) refreshSchema();
		return bR;
	}
	
	public void refreshCache(){
		// Drops the id map and lets each form refresh its own cache. It does not call the schema's
		// refreshCache.
		formIndex = null;
		for(int i=0, size=forms.size();i<size;i++){
			InfoForm form = forms.get(i);
			form.refreshCache();
		}
	}
	
	@Override 
	public void onReadJsonValue(JsonValue jVal) {
		// Non-array input is ignored. Each element becomes a new form appended to what is already
		// there, and the Vector is written directly, without add's schema refresh.
		if(jVal.isArray()){
			JsonArray arr = jVal.getValToArray();
			for(int i=0, size=arr.size();i<size;i++){
				JsonValue child = arr.get(i);
				InfoForm form = new InfoForm(this);
				form.onReadJsonValue(child);
				this.forms.add(form);
			}
		}
	}
	
	@Override 
	public void onSaveJsonValue(JsonValue jVal, boolean bExportSpaceAttr){
		// A null target becomes an empty JSON array before forms are appended in list order.
		if(jVal.isNull()) jVal.setValue(new JsonArray());
		for(InfoForm form : this){
			jVal.appendArrItemByRef(form.toJsonValue(bExportSpaceAttr));
		}
	}
	
	@Override 
	public void onReadXmlNode(Element xmlNode) {
		// This local name hides the forms field for the loop, so the field is written through
		// this.forms. Each child element is read as a form.
		List forms = xmlNode.elements();
		for(int i=0, size=forms.size();i<size;i++){
			Element node = (Element) forms.get(i);
			InfoForm form = new InfoForm(this);
			form.onReadXmlNode(node);
			this.forms.add(form);
		}
	}
	
	@Override 
	public void onSaveXmlNode(Element xmlNode, boolean bExportSpaceAttr){
		for(InfoForm form : this){
			// Each form is written into its own newly appended child element with a fixed tag.
			Element formNode = XmlUtil.appendNode(xmlNode, ShellUtil.ALLATORIxDEMO("")); 
			form.onSaveXmlNode(formNode,bExportSpaceAttr);
		}
	}
	
	@Override 
	public void setParentForLoad(Object parent) {
		this.parent = parent;
		// Clearing the cached entity forces getEntity to resolve it again through the new parent.
		this.entity = null;
	}
	
	@Override 
	public String getXMLTag() {
		return  NetUtil.ALLATORIxDEMO("");
	}

	public MetadataSchema getSchema(){
		MetadataSchema bR = null;
		EntInfo ent = getEntity();
		if(ent!=null) bR = ent.getSchema();
		return bR;
	}
	
	public boolean valid(StringBuilder buildCheck){
		return true;
	}
	
	private void refreshSchema(){
		// Positions move after every change, so the id map is discarded before the schema is told
		// to refresh.
		formIndex = null;
		MetadataSchema schema = getSchema();
		if(schema!=null){
			schema.refreshCache();
		}
	}

	public EntInfo getEntity() {
		if(this.entity == null && this.parent!=null){
			// The parent's class must equal Forms exactly. Otherwise entity stays null and
			// getSchema returns null.
			if(this.parent.getClass()==Forms.class){
				Forms forms = (Forms)this.parent;
				if(forms!=null){
					this.entity = forms.getEntity();
				}
			}
		}
		return this.entity;
	}
	
	@Override
	public Class<?> getElementClassType() {
		return InfoForm.class;
	}

	// builds the form id -> position index on first use
	private int indexOfFormId(String strId){
		int nIndex=-1;
		if(this.formIndex==null){
			this.formIndex = new XHashtable();
			// The Integer counter is auto-unboxed for the comparison and get, and stored in the
			// map as an Integer. An id not present in the map yields -1.
			for(Integer i=0,size=this.forms.size();i<size;i++){
				InfoForm form = forms.get(i);
				this.formIndex.put(form.getFormId(),i);
			}
		}
		Object pos = this.formIndex.get(strId);
		if(pos!=null){
			nIndex=ConvertUtil.toInt(pos);
		}
		return nIndex;
	}
	
	public InfoForm get(String id){
		return get(indexOfFormId(id));
	}
	
	public InfoForm removeByKey(String id){
		return remove(indexOfFormId(id));
	}
	
	/**
	 * Initialized before the constructor body runs. A null formIndex means rebuild on next lookup.
	 */
	private Vector<InfoForm> forms = new Vector<InfoForm>();
	private XHashBase formIndex = null;
	private Object parent = null;
	private EntInfo entity = null;
	
	/**
	 * clear runs while parent is still null, so it cannot touch any schema.
	 */
	public InfoFormColl(Object parent){
		this.clear();
		this.setParentForLoad(parent);
	}

	public InfoFormColl(){
	}
}
