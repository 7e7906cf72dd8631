/*
 * Keeps an ordered list of pages for one form and exposes it as a java.util.Collection, with
 * lookup by page id, positional insert and remove, and JSON and XML saving and loading. The entity
 * and its schema are found lazily from a parent whose class is exactly InfoForm. Each change to
 * the list drops the id-to-position index and asks the schema to refresh its cache. Loading from
 * JSON or XML appends pages directly and skips that refresh. refreshCache drops the index and
 * passes the call down to each page.
 */
package xos.metadata.schema2.entity.form.info;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import org.dom4j.Element;

import xos.ConvertUtil;
import xos.XmlUtil;
import xos.db.DB_DSN;
import xos.io.JsonSerializableBase;
import xos.json.IConvertJsonArray;
import xos.json.JsonArray;
import xos.json.JsonValue;
import xos.lang.XHashBase;
import xos.lang.XHashtable;
import xos.metadata.schema2.EntInfo;
import xos.metadata.schema2.MetadataSchema;
import xos.thread.CacheItem;

/**
 * 元数据表单页集合。
 */
public class InfoFormPageColl 
extends JsonSerializableBase
implements Collection<InfoFormPage>,IConvertJsonArray{
	
	private static final long serialVersionUID = -751408290516313717L;
	
	/**
	 * Backing list; its order is the save order and defines the positions held in pageIndex.
	 */
	private Vector<InfoFormPage> pages = new Vector<InfoFormPage>();
	/**
	 * Lazily built map from page id to position; null marks it stale, and any list change or
	 * refreshCache nulls it so the next id lookup rebuilds it.
	 */
	private XHashBase pageIndex = null;
	
	private Object parent = null;		// 它的上级是form。
	/**
	 * Cached owning entity, filled on the first getEntity call and cleared by setParentForLoad.
	 */
	private EntInfo entity = null;
	
	public EntInfo getEntity(){
		// 当本身entity不存在，并且parent存在，则尝试从parent上取entity。
		if (this.entity == null){
			// Exact class match on InfoForm; once the entity is found it is kept and the parent is
			// not consulted again.
			if (this.parent != null && this.parent.getClass() 
					== InfoForm.class){	
				InfoForm form = (InfoForm)this.parent;
				
				if (form != null){
					this.entity = form.getEntity();
				}
			}
		}
		
		EntInfo entity = this.entity;
		
		return entity;
	}
	
	@Override
	public void clear() {
		// An empty list triggers no refresh, so the constructor's call to clear has no effect.
		if (this.pages.size()>0){
			this.pages.clear();
			refreshSchema();
		}
	}

	public boolean add(int index, InfoFormPage e) {
		boolean b = false;
		if (e != null){
			// Out-of-range positions append: with 2 pages, index 5 or -1 gives 2, while index 0
			// puts the page first; a null page returns false.
			int _index = (index < 0 || index >= this.pages.size())?this.pages.size():index;
			this.pages.add(_index, e);
			b = true;
		}
		if (b){
			refreshSchema();
		}				
		
		return b;
	}

	private void refreshSchema(){
		// Positions shift on any change, so the index must be dropped before the schema refreshes.
		this.pageIndex = null;
		MetadataSchema schema = getSchema();
		if (schema != null){
			schema.refreshCache();
		}		
	}
	
	@Override
	public <T> T[] toArray(T[] a) {
		return this.pages.toArray(a);
	}
	
	// 按页Id查找下标，首次调用时建立Id到下标的索引。
	private int indexOfId(String strId){
		int i = -1;
		
		// Rebuilt here only after a change or refreshCache has nulled it; until then lookups reuse
		// the same map.
		if (this.pageIndex == null){
			this.pageIndex = new XHashtable();
			
			for (Integer idx=0;idx<this.pages.size();idx++){
				InfoFormPage page = this.pages.elementAt(idx);
				
				this.pageIndex.put(page.getPageId(),idx);
			}
		}
		Object o = this.pageIndex.get(strId);
		
		// An id not in the map leaves -1, which get(int) and remove(int) answer with null.
		if (o != null){
			i = ConvertUtil.toInt(o);
		}
		
		return i;
	}
	
	public InfoFormPage set(int index, InfoFormPage o) {
		InfoFormPage rt = null;

		// Rejects null pages and out-of-range indexes with null; otherwise returns the replaced
		// page and refreshes the schema.
		if (o!=null && (index >= 0) && (index < this.pages.size())){
			rt = this.pages.set(index,o);
		}
		if (rt != null){
			refreshSchema();
		}
		
		return rt;
	}

	public InfoFormPage get(String strId){
		int index = this.indexOfId(strId);
		
		return this.get(index);
	}
	
	@Override
	public void onSaveJsonValue(JsonValue jVal, boolean bExportSpaceAttr) {
		// An empty value becomes an array before pages are appended; an existing array keeps its
		// items and receives the pages after them.
		if (jVal.isNull()){
			jVal.setValue(new JsonArray());
		}
		for (Iterator<InfoFormPage> it = this.iterator();it.hasNext();){
			InfoFormPage info = it.next();
			JsonValue _jVal = info.toJsonValue(bExportSpaceAttr);
		
			jVal.appendArrItemByRef(_jVal);
		}					
	}

	@Override
	public boolean containsAll(Collection<?> c) {
		return this.pages.containsAll(c);
	}

	public InfoFormPage get(int index) {
		InfoFormPage rt = null;
		
		if ((index >= 0) && (index < this.pages.size())){
			rt = this.pages.get(index);
		}
		
		return rt;
	}

	/**
	 * Drops the index and passes the call down to each page, without calling into the schema as
	 * refreshSchema does.
	 */
	public void refreshCache(){
		
		this.pageIndex = null;
		
		for (Integer idx=0;idx<this.pages.size();idx++){
			InfoFormPage page = this.pages.elementAt(idx);
			
			page.refreshCache();
		}		
	}	
	
	@Override
	public boolean retainAll(Collection<?> c) {
		boolean b = false;
		
		b = this.pages.retainAll(c);
		if (b){
			refreshSchema();
		}
		
		return b;
	}

	public InfoFormPage remove(int index) {
		InfoFormPage rt = null;
		
		if ((index >= 0) && (index < this.pages.size())){
			rt = this.pages.remove(index);
		}
		if (rt != null){
			refreshSchema();
		}
		
		return rt;
	}

	@Override
	public boolean isEmpty() {
		return this.pages.isEmpty();
	}

	public InfoFormPageColl(Object e) {
		// The list already exists from its field initialiser, so clear does nothing here; the
		// parent is then set.
		this.clear();	
		this.setParentForLoad(e);
	}

	@Override
	public void onReadXmlNode(Element xmlNode) {
		// Each child element becomes a page whatever its tag name, appended without a schema
		// refresh.
		for (Iterator<?> it = xmlNode.elements().iterator();it.hasNext();){
			Element element = (Element)it.next();
			InfoFormPage page = new InfoFormPage(this);
			
			page.onReadXmlNode(element);
			this.pages.add(page);
		}
	}

	@Override
	public InfoFormPageColl clone() {
		// The copy shares this collection's parent; each page is cloned and added through add, so
		// the copy builds its own index on first lookup.
		InfoFormPageColl rt = new InfoFormPageColl(this.parent);
		
		for (Iterator<InfoFormPage> it = this.iterator();it.hasNext();){
			InfoFormPage page = it.next();
			
			rt.add(page.clone());
		}
		
		return rt;
	}

	public InfoFormPageColl() {
	}

	@Override
	public void onReadJsonValue(JsonValue jVal) {
		if (jVal.isArray()){
			JsonArray jArray = jVal.getValToArray();
			
			// Items go straight into the list instead of through add, so no refresh runs; a value
			// that is not an array leaves the list unchanged.
			for (Integer i=0;i<jArray.size();i++){
				JsonValue _jVal = jArray.get(i);
				InfoFormPage page = new InfoFormPage(this);
				
				page.onReadJsonValue(_jVal);
				this.pages.add(page);
			}					
		}
	}

	public boolean valid(StringBuilder strErrorBuild) {
		return true;
	}

	@Override
	public void onSaveXmlNode(Element xmlNode, boolean bPrint) {
		for (Iterator<InfoFormPage> it = this.iterator();it.hasNext();){
			InfoFormPage info = it.next();

			// Each page writes itself into a new child element appended under xmlNode, in list
			// order.
			info.onSaveXmlNode(
					XmlUtil.appendNode(
							xmlNode, CacheItem.decode("")), bPrint);
		}
	}

	@Override
	public boolean add(InfoFormPage e) {
		boolean b = false;
		
		if (e != null){
			b = this.pages.add(e);			
		}
		if (b){
			refreshSchema();
		}
				
		return b;
	}

	@Override
	public void setParentForLoad(Object e) {
		this.parent = e;
		// Resetting the cached entity makes the next getEntity look it up through the new parent.
		this.entity = null;
	}

	public MetadataSchema getSchema(){
		EntInfo entity = this.getEntity();
		
		return (entity != null?entity.getSchema():null);
	}
	
	@Override
	public Class<?> getElementClassType() {
		return InfoFormPage.class;
	}
	
	public InfoFormPage removeByKey(String id){
		InfoFormPage rt = null;
		// An unknown id gives -1, so nothing is removed and null comes back.
		int i = this.indexOfId(id);
		
		rt = this.remove(i);
		
		return rt;
	}

	@Override
	public String getXMLTag() {
		return DB_DSN.decode("");
	}

	@Override
	public Iterator<InfoFormPage> iterator() {
		return this.pages.iterator();
	}

	@Override
	public boolean contains(Object o) {
		return this.pages.contains(o);
	}

	public int lastIndexOf(InfoFormPage o) {
		return this.pages.lastIndexOf(o);
	}

	@Override
	public boolean removeAll(Collection<?> c) {
		boolean b = false;
		
		b = this.pages.removeAll(c);
		if (b){
			refreshSchema();
		}
				
		return b;
	}

	@Override
	public Object[] toArray() {
		return this.pages.toArray();
	}

	@Override
	public boolean addAll(Collection<? extends InfoFormPage> c) {
		boolean b = false;
		
		if (c != null){
			for (Iterator<? extends InfoFormPage> it = c.iterator();it.hasNext();){
				InfoFormPage page = it.next();
				
				// add skips null entries; b turns true once any page has been added.
				if (this.add(page) || b){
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
		
		b = this.pages.remove(o);
		if (b){
			refreshSchema();
		}
				
		return b;
	}

	public int indexOf(InfoFormPage o) {
		return this.pages.indexOf(o);
	}

	@Override
	public int size() {
		return this.pages.size();
	}
}
