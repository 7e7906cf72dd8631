/*
 * Keeps an ordered list of InfoForm objects for one entity and exposes it as a
 * java.util.Collection, with lookup by form id, positional insert and remove, and JSON and XML
 * saving and loading. The entity, and through it the metadata schema, is found lazily from a
 * parent whose class is exactly Forms. Every method that changes the list drops the id index,
 * which is rebuilt on demand, and asks the schema to refresh its cache. Reading from JSON or XML
 * appends forms directly and skips that refresh. refreshCache drops the index and passes the call
 * down to each form.
 */
package xos.metadata.schema2.entity.form.info;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import org.dom4j.Element;

import xos.ConvertUtil;
import xos.JsonUtil;
import xos.XmlUtil;
import xos.io.JsonSerializableBase;
import xos.json.IConvertJsonArray;
import xos.json.JsonArray;
import xos.json.JsonValue;
import xos.lang.XHashBase;
import xos.lang.XHashtable;
import xos.metadata.schema2.EntInfo;
import xos.metadata.schema2.MetadataSchema;
import xos.metadata.schema2.entity.form.Forms;
import xos.thread.StopWatch;

public class InfoFormColl 
extends JsonSerializableBase
implements Collection<InfoForm>,IConvertJsonArray{
	
	private static final long serialVersionUID = 1878333614169511157L;
	
	/**
	 * Backing list; its order is the save order and defines the positions stored in formIndex.
	 */
	private Vector<InfoForm> forms = new Vector<InfoForm>();
	/**
	 * Lazily built map from form id to position; null means stale, and each structural change or
	 * refreshCache sets it back to null so the next id lookup rebuilds it.
	 */
	private XHashBase formIndex = null;
	
	private Object parent = null;		// 它的上级是Forms。
	/**
	 * Cached owning entity, filled on the first getEntity call and cleared by setParentForLoad.
	 */
	private EntInfo entity = null;
	
	public MetadataSchema getSchema(){
		EntInfo entity = this.getEntity();
		
		return (entity != null?entity.getSchema():null);
	}
	
	@Override
	public void clear() {
		// Skips the schema refresh when the list is already empty, so the constructor's call to
		// clear has no effect on the new list.
		if (this.forms.size()>0){
			this.forms.clear();
			refreshSchema();
		}
	}

	public boolean add(int index, InfoForm e) {
		boolean b = false;
		if (e != null){
			// Out-of-range positions append: with 3 forms, index 7 or -1 gives pos 3, while index
			// 1 inserts before the current second form; a null form is rejected with false.
			int pos = 
				(index < 0 || index >= this.forms.size())?this.forms.size():index;
			this.forms.add(pos,e);
			b = true;
		}
		if (b){
			refreshSchema();
		}
		
		return b;
	}
	
	private void refreshSchema(){
		// The index holds positions, so it must be dropped whenever the list changes, before the
		// schema rebuilds its own cache.
		this.formIndex = null;
		MetadataSchema schema = getSchema();
		if (schema != null){
			schema.refreshCache();
		}		
	}

	@Override
	public Iterator<InfoForm> iterator() {
		return this.forms.iterator();
	}

	@Override
	public <T> T[] toArray(T[] a) {
		return this.forms.toArray(a);
	}
	
	// 按表单Id查找下标，首次调用时建立Id到下标的索引。
	private int indexOfId(String strId){
		int iRet = -1;
		
		// Built once and reused until a change nulls it; positions are stored as boxed integers
		// and converted back on lookup.
		if (this.formIndex == null){
			this.formIndex = new XHashtable();
			
			for (Integer i=0;i<this.forms.size();i++){
				InfoForm info = this.forms.elementAt(i);
				
				this.formIndex.put(info.getFormId(),i);
			}
		}
		Object o = this.formIndex.get(strId);
		
		// An unknown id yields -1, which get(int) and remove(int) treat as out of range and answer
		// with null.
		if (o != null){
			iRet = ConvertUtil.toInt(o);
		}
		
		return iRet;
	}
	
	public InfoForm set(int index, InfoForm o) {
		InfoForm rt = null;
		
		// A null form or an out-of-range index leaves the list untouched and returns null; a real
		// replacement returns the old form and triggers the refresh.
		if (o!=null && (index >= 0) && (index < this.forms.size())){
			rt = this.forms.set(index,o);
		}
		if (rt != null){
			refreshSchema();
		}
		
		return rt;
	}

	@Override
	public boolean isEmpty() {
		return this.forms.isEmpty();
	}

	public InfoForm get(String strId){
		int index = this.indexOfId(strId);
		
		return this.get(index);
	}
	
	@Override
	public void onSaveJsonValue(JsonValue jVal, boolean bExportSpaceAttr) {
		// Turns an empty value into an array first so the items have somewhere to go; an existing
		// array is appended to, not replaced.
		if (jVal.isNull()){
			jVal.setValue(new JsonArray());
		}
		for (Iterator<InfoForm> it = this.iterator();it.hasNext();){
			InfoForm info = it.next();
			JsonValue _jVal = info.toJsonValue(bExportSpaceAttr);
			
			jVal.appendArrItemByRef(_jVal);
		}
	}

	@Override
	public void onReadJsonValue(JsonValue jVal) {
		if (jVal.isArray()){
			JsonArray jArray = jVal.getValToArray();
			
			// Items are added straight to the list rather than through add, so no schema refresh
			// runs for each one; non-array input is ignored.
			for (Integer i=0;i<jArray.size();i++){
				JsonValue _jVal = jArray.get(i);
				InfoForm info = new InfoForm(this);
				
				info.onReadJsonValue(_jVal);
				this.forms.add(info);
			}
		}
	}

	@Override
	public String getXMLTag() {
		return StopWatch.decode("");
	}
	
	/**
	 * Unlike refreshSchema, this does not call into the schema; it only resets the index and
	 * passes the call down to every form.
	 */
	public void refreshCache(){
		
		this.formIndex = null;
		
		for (Integer i=0;i<this.forms.size();i++){
			InfoForm info = this.forms.elementAt(i);
			
			info.refreshCache();
		}
	}
	
	@Override
	public boolean retainAll(Collection<?> c) {
		boolean b = false;
		
		b = this.forms.retainAll(c);
		
		if (b){
			refreshSchema();
		}
		
		return b;
	}

	@Override
	public void onSaveXmlNode(Element xmlNode, boolean bExportSpaceAttr) {
		for (Iterator<InfoForm> it = this.iterator();it.hasNext();){
			InfoForm info = it.next();

			// Each form writes itself into a new child element appended under xmlNode, in list
			// order.
			info.onSaveXmlNode(
					XmlUtil.appendNode(
							xmlNode, JsonUtil.decode("")), bExportSpaceAttr);
		}
	}

	public EntInfo getEntity(){
		// 当本身entity不存在，并且parent存在，则尝试从parent上取entity。
		if (this.entity == null){
			// Exact class match, so a Forms subclass as parent leaves the entity null; once found,
			// the entity is kept and the parent is not consulted again.
			if (this.parent != null && this.parent.getClass() 
					== Forms.class){	
				Forms forms = (Forms)this.parent;
				
				if (forms != null){
					this.entity = forms.getEntity();
				}
			}
		}
		
		EntInfo entity = this.entity;
		
		return entity;
	}
	
	@Override
	public void setParentForLoad(Object e) {
		// Clearing the cached entity makes the next getEntity resolve it through the new parent.
		this.parent = e;
		this.entity = null;
	}

	public InfoFormColl(Object e) {
		// The field initialiser has already created an empty list, so clear has nothing to remove
		// here; the parent is set afterwards.
		this.clear();	
		this.setParentForLoad(e);
	}

	@Override
	public InfoFormColl clone() {
		// The copy shares this collection's parent, and each cloned form goes through add, so the
		// copy starts with no index and refreshes its schema, if reachable, once per form.
		InfoFormColl rt = new InfoFormColl(this.parent);
		
		for (Iterator<InfoForm> it = this.iterator();it.hasNext();){
			InfoForm info = it.next();
			
			rt.add(info.clone());
		}
		
		return rt;
	}

	@Override
	public void onReadXmlNode(Element xmlNode) {
		// Every child element becomes a form whatever its tag name, and is appended without a
		// schema refresh.
		for (Iterator<?> it = xmlNode.elements().iterator();it.hasNext();){
			Element element = (Element)it.next();
			InfoForm info = new InfoForm(this);
			
			info.onReadXmlNode(element);
			this.forms.add(info);
		}
	}

	public InfoFormColl() {
	}

	public InfoForm get(int index) {
		InfoForm rt = null;
		
		// Out-of-range indexes, including -1 from a failed id lookup, return null instead of
		// throwing.
		if ((index >= 0) && (index < this.forms.size())){
			rt = this.forms.get(index);
		}
		
		return rt;
	}

	public InfoForm remove(int index) {
		InfoForm rt = null;
		
		if ((index >= 0) && (index < this.forms.size())){
			rt = this.forms.remove(index);
		}
		if (rt != null){
			refreshSchema();
		}
		
		return rt;
	}

	@Override
	public boolean addAll(Collection<? extends InfoForm> c) {
		boolean b = false;
		
		if (c != null){
			for (Iterator<? extends InfoForm> it = c.iterator();it.hasNext();){
				InfoForm info = it.next();
				
				// Null entries in c are skipped by add; b turns true once at least one form has
				// been added.
				if (this.add(info) || b){
					b = true;
				}
			}
			if (b){
				refreshSchema();
			}
		}
		
		return b;
	}

	@Override
	public boolean remove(Object o) {
		boolean b = false;
		
		b = this.forms.remove(o);
		if (b){
			refreshSchema();
		}
		
		return b;
	}

	public boolean valid(StringBuilder strErrorBuild) {
		return true;
	}

	@Override
	public Class<?> getElementClassType() {
		return InfoForm.class;
	}
	
	public InfoForm removeByKey(String id){
		InfoForm rt = null;
		// A missing id gives -1, so nothing is removed and null is returned.
		int i = this.indexOfId(id);
		
		rt = this.remove(i);
		
		return rt;		
	}

	@Override
	public boolean removeAll(Collection<?> c) {
		boolean b = false;
		
		b = this.forms.removeAll(c);
		if (b){
			refreshSchema();
		}
				
		return b;
	}

	@Override
	public Object[] toArray() {
		return this.forms.toArray();
	}

	@Override
	public boolean contains(Object o) {
		return this.forms.contains(o);
	}

	@Override
	public int size() {
		return this.forms.size();
	}

	@Override
	public boolean containsAll(Collection<?> c) {
		return this.forms.containsAll(c);
	}

	public int indexOf(InfoForm o) {
		return this.forms.indexOf(o);
	}

	public int lastIndexOf(InfoForm o) {
		return this.forms.lastIndexOf(o);
	}

	@Override
	public boolean add(InfoForm e) {
		boolean b = false;
		
		if (e != null){
			b = this.forms.add(e);
		}
		if (b){
			refreshSchema();
		}
				
		return b;
	}
}
