/*
 * Holds an ordered list of ListFormView objects for a list form and exposes it as a Collection
 * with position and view-id lookup. Most methods that change the list (add, remove, set, clear,
 * removeAll, retainAll) go through notifySchemaChanged, which drops the lazy id-to-position index
 * and asks the owning schema to refresh its cache. The schema is reached lazily through the parent
 * given by setParentForLoad, which must be a ListForm. JSON and XML loading build a child view per
 * array item or element, with this collection as its parent.
 */
package xos.metadata.schema.entity.form.list;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.dom4j.Element;

import xos.ConvertUtil;
import xos.JsonUtil;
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

public class ListFormViewColl extends JsonSerializableBase
	implements Collection<ListFormView>,IConvertJsonArray
{
	private static final long serialVersionUID = -4936921766261606895L;
	
	/**
	 * Drops the id index so the next lookup rebuilds it, then cascades the refresh to each
	 * contained view.
	 */
	public void refreshCache(){
		indexByViewId = null;
		
		Integer iCount = items.size(), i = 0;
		for( ; i < iCount; i++){
			ListFormView item = items.get(i);
			item.refreshCache();
		}
	}
	
	@Override
	public void setParentForLoad(Object parent){
		// Clears the cached entity so getEntity resolves it again from the new parent.
		this.parent = parent;
		this.entity =  null;
	}
	
	/**
	 * Resolves and caches the entity only when the parent's runtime class is exactly ListForm (a
	 * subclass does not match); otherwise it returns null and retries on the next call.
	 */
	public EntInfo getEntity(){
		if(entity == null && parent != null){
			if(parent.getClass() == ListForm.class){
				ListForm lstForm = (ListForm) parent;
				if(lstForm != null){
					entity = lstForm.getEntity();
				}
			}
		}
		return entity;
	}
	
	public MetadataSchema getSchema(){
		EntInfo ent = getEntity();
		
		return ent != null ? ent.getSchema() : null;
	}
	
	/**
	 * Any structural change can shift positions, so the id index is discarded before the schema
	 * refresh; without a resolved schema only the index is reset.
	 */
	private void notifySchemaChanged(){
		indexByViewId = null;
		MetadataSchema schema = getSchema();
		if(schema != null){
			schema.refreshCache();
		}
	}
	
	// Lazily builds a view id -> position map; returns -1 when the id is unknown
	private int indexOfViewId(String strId){
		int idx = -1;
		if(indexByViewId == null){
			indexByViewId = new XHashtable();
			
			Integer iCount = items.size(), i = 0;
			for( ; i < iCount; i++){
				ListFormView item = items.get(i);
				indexByViewId.put(item.getViewId(), i);
			}
		}
		Object objIndex = indexByViewId.get(strId);
		if(objIndex != null){
			idx = ConvertUtil.toInt(objIndex);
		}
		return idx;
	}
	
	public ListFormViewColl(Object parent){
		// Field initializers have already run here, so items is an empty Vector and clear()
		// changes nothing and sends no schema notice.
		clear();
		setParentForLoad(parent);
	}
	
	public ListFormViewColl(){
	}
	
	@Override
	public ListFormViewColl clone(){
		// The copy shares the parent but holds clones of each view; each copy.add call fires a
		// schema refresh.
		ListFormViewColl copy = new ListFormViewColl(parent);
		Iterator<ListFormView> it = iterator();
		while(it.hasNext()){
			ListFormView v = it.next();
			copy.add(v.clone());
		}
		return copy;
	}
	
	private Vector<ListFormView> items = new Vector<ListFormView>();
	
	/**
	 * Lazy map from view id to position, built by indexOfViewId and set back to null on every
	 * change.
	 */
	private XHashBase indexByViewId = null;
	
	private Object parent = null;
	
	private EntInfo  entity = null;
	
	public ListFormView get(int iWhere){
		ListFormView view = null;
		// Out-of-range positions, including the -1 that indexOfViewId returns for an unknown id,
		// give null instead of throwing.
		if(iWhere >= 0 && iWhere < items.size()){
			view = items.get(iWhere);
		}
		return view;
	}
	
	public ListFormView get(String strViewId){
		return this.get(this.indexOfViewId(strViewId));
	}
	
	public ListFormView removeByKey(String strViewId){
		// An unknown id maps to -1, so nothing is removed and null is returned.
		return this.remove(this.indexOfViewId(strViewId));
	}
	
	@Override
	public boolean isEmpty() {
		 return items.isEmpty();
	}
	
	@Override
	public boolean contains(Object o) {
		 return items.contains(o);
	}
		
	@Override
	public Iterator<ListFormView> iterator() {
		return items.iterator();
	}
	
	@Override
	public Object[] toArray() {
		return items.toArray();
	}
	
	@Override
	public <T> T[] toArray(T[] a) {
		return items.toArray(a);
	}
	
	@Override
	public boolean add(ListFormView e) {
		boolean bChange = false;
		// Null elements are never stored, so add(null) returns false with no notification.
		if(e != null){
			bChange = items.add(e);
		}
		if(bChange){
			this.notifySchemaChanged();
		}
		return bChange;
	}
	
	@Override
	public boolean remove(Object o) {
		boolean bChange = items.remove(o);
		if(bChange){
			this.notifySchemaChanged();
		}
		return bChange;
	}
	
	@Override
	public Class<?> getElementClassType(){
		return  ListFormView.class;
	}

	@Override
	public void onReadJsonValue(JsonValue jVal) {
		if(jVal.isArray()){
			JsonArray jArr = jVal.getValToArray();
			Integer iCount = jArr.size(), i = 0;
			for(; i < iCount; i++){
				JsonValue jItem = jArr.get(i);
				// Loading appends straight to items, skipping the null check and schema
				// notification that add performs.
				ListFormView e = new ListFormView(this);
				e.onReadJsonValue(jItem);
				items.add(e);
			}
		}
	}

	@Override
	public void onSaveJsonValue(JsonValue jVal,boolean bExportSpaceAttr) {
		 // A null target is first turned into an empty array so each view's JSON can be appended
		 // to it.
		 if(jVal.isNull()){
			 jVal.setValue(new JsonArray());
		 }
		Iterator<ListFormView> it = iterator();
		while(it.hasNext()){
			ListFormView e  = it.next();
			jVal.appendArrItemByRef(e.toJsonValue(bExportSpaceAttr));
		}
	}
	
	@Override
	public String getXMLTag() {
		return ShellUtil.ALLATORIxDEMO("");
	}

	@Override
	public void onReadXmlNode(Element xmlNode) {
		List<?> items = xmlNode.elements();
		Integer iCount = items.size() ,i = 0;
		for(;i < iCount; i++){
			Element item = (Element) items.get(i);
			ListFormView e = new ListFormView(this);
			e.onReadXmlNode(item);
			this.items.add(e);
		}
	}
	
	@Override
	public void onSaveXmlNode(Element xmlNode,boolean bExportSpaceAttr) {
		Iterator<ListFormView> it = iterator();
		while(it.hasNext()){
			ListFormView item = it.next();
			// Each view writes into its own newly appended child element.
			item.onSaveXmlNode(
					XmlUtil.appendNode(xmlNode, JsonUtil.ALLATORIxDEMO("")),bExportSpaceAttr);
		}
	}

	@Override
	public boolean addAll(Collection<? extends ListFormView> c) {
		boolean bChanged = false;
		if(c != null){
			Iterator<? extends ListFormView> it = c.iterator();
			while(it.hasNext()){
				ListFormView item = it.next();
				// Each successful add already notifies; the flag records whether at least one
				// element was added.
				if(this.add(item) || bChanged){
					bChanged = true;
				}
			}
			if(bChanged){
				this.notifySchemaChanged();
			}
		}
		return bChanged;
	}

	@Override
	public boolean containsAll(Collection<?> c) {
		return items.containsAll(c);
	}

	@Override
	public boolean removeAll(Collection<?> c) {
		boolean bChanged = items.removeAll(c);
		if(bChanged){
			this.notifySchemaChanged();
		}
		return bChanged;
	}

	@Override
	public boolean retainAll(Collection<?> c) {
		boolean bChanged = items.retainAll(c);
		if(bChanged){
			this.notifySchemaChanged();
		}
		return bChanged;
	}
	@Override
	public void clear() {
		if(items.size() > 0){
			items.clear();
			this.notifySchemaChanged();
		}
	}
	
	public boolean add(int iWhere, ListFormView e) {
		boolean bChange = false;
		if(e != null){
			// Any position outside the list is turned into an append: with 3 items, both -1 and 7
			// become 3.
			if(iWhere < 0 || iWhere >= items.size()){
				iWhere = items.size();
			}
			items.add(iWhere, e);
			
			bChange = true;
		}
		if(bChange){
			this.notifySchemaChanged();
		}
		return bChange;
	}

	public int lastIndexOf(ListFormView o) {
		return items.lastIndexOf(o);
	}


	public ListFormView remove(int iWhere) {
		ListFormView e = null;
		
		if(iWhere >= 0 && iWhere < items.size()){
			e= items.remove(iWhere);
		}
		if(e != null){
			this.notifySchemaChanged();
		}
		return e;
	}

	@Override
	public int size() {
		return items.size();
	}

	public int indexOf(ListFormView o) {
		return items.indexOf(o);
	}

	public ListFormView set(int iWhere, ListFormView e) {
		ListFormView eDel = null;
		
		// A null view or an out-of-range position leaves the list untouched and returns null.
		if(e != null && iWhere >= 0 && iWhere < items.size()){
			eDel = items.set(iWhere, e);
		}
		if(eDel != null){
			this.notifySchemaChanged();
		}
		return eDel;
	}
	
	public boolean valid(StringBuilder strErrBuild) {
		boolean  bValid = true;
			
		return bValid;
	}
	
}
