/*
 * Keeps the ordered cells of one form section and exposes them as a Collection, with access by
 * position and by cell id. Id lookups use a lazily built map from cellId to position. Changes made
 * through add, set, remove, removeAll, retainAll or clear drop that map and ask a reachable schema
 * to refresh its cache. The entity, and through it the schema, is found via the parent when that
 * is an InfoFormSection. Loading from XML or JSON appends new cells, each with this collection as
 * parent, and does not refresh the schema.
 */
package xos.metadata.schema2.entity.form.info;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.dom4j.Element;

import xos.ConvertUtil;
import xos.XmlUtil;
import xos.io.JsonSerializableBase;
import xos.json.IConvertJsonArray;
import xos.json.JsonArray;
import xos.json.JsonValue;
import xos.json.JsonValueBase;
import xos.lang.XHashBase;
import xos.lang.XHashtable;
import xos.metadata.schema2.EntInfo;
import xos.metadata.schema2.MetadataSchema;
import xos.thread.XFileLock;

public class InfoFormCellColl extends JsonSerializableBase implements
		Collection<InfoFormCell>, IConvertJsonArray { 
	private static final long serialVersionUID = -4585257343832551693L;
	
	/**
	 * Does not set a parent, so getEntity returns null until setParentForLoad is called.
	 */
	public InfoFormCellColl() {
	}	
	
	public InfoFormCellColl(Object oParent) {
		this.clear();
		this.setParentForLoad(oParent);
	} 
	/**
	 * Each cell gets a new child element appended under xmlNode, in list order.
	 */
	@Override
	public void onSaveXmlNode(Element xmlNode, boolean bExportSpaceAttr) {
		Iterator<InfoFormCell> iter = this.iterator();
		while(iter.hasNext()){
			InfoFormCell coll = iter.next();
			Element child = XmlUtil.appendNode(xmlNode, XFileLock.decrypt(""));
			coll.onSaveXmlNode(child, bExportSpaceAttr);
		}
	}
	/**
	 * A null jVal becomes an empty array first so items can be appended; each cell's JSON is
	 * appended by reference.
	 */
	@Override
	public void onSaveJsonValue(JsonValue jVal, boolean bExportSpaceAttr) {
		if( jVal.isNull() ) jVal.setValue(new JsonArray()); 
		
		Iterator<InfoFormCell> iterator = this.iterator();
		while(iterator.hasNext()){ 
			jVal.appendArrItemByRef(iterator.next().toJsonValue(bExportSpaceAttr)); 
		} 
	}
	/**
	 * An out-of-range position returns null instead of throwing; get(String) relies on this when
	 * findIndexById returns -1.
	 */
	public InfoFormCell get(int position) {
		return position >= 0 && position < this.cells.size() ? this.cells
				.get(position) : null;
	}

	public InfoFormCell get(String strId) {
		int index = this.findIndexById(strId);
		return this.get(index);
	}

	/**
	 * Any position outside 0..size-1 appends; with 3 cells, position 5 or -1 inserts at index 3. A
	 * null cell gives false.
	 */
	public boolean add(int position, InfoFormCell cell) {
		boolean bOK = false;
		if (cell != null) {
			int index = position >= 0 && position < this.cells.size() ? position
					: this.cells.size();
			this.cells.add(index, cell);
			bOK = true;
		}
		if(bOK){
			this.refreshSchemaCache();
		}
		return bOK;
	}
	/**
	 * Replaces only an in-range position with a non-null cell; returns the replaced cell, or null
	 * when nothing changed.
	 */
	public InfoFormCell set(int position, InfoFormCell cell) {
		InfoFormCell oldOne = null;
		if ( cell != null && position >= 0 && position < this.cells.size()) {
			oldOne = this.cells.set(position, cell);
		}
		if(oldOne!=null){
			this.refreshSchemaCache();
		}
		return oldOne;
	}
	public InfoFormCell remove(int position) {
		InfoFormCell oldOne = null;
		if (position >= 0 && position < this.cells.size()) {
			oldOne = this.cells.remove(position);
		}
		if(oldOne!=null){
			this.refreshSchemaCache();
		}
		return oldOne;
	}
	public InfoFormCell removeByKey(String strKey) {
		int position = this.findIndexById(strKey);
		return this.remove(position);
	}
	/**
	 * Clearing index makes the next findIndexById rebuild it from the current order.
	 */
	private void refreshSchemaCache(){
		this.index = null;
		MetadataSchema schema = this.getSchema();
		if(schema!=null){
			schema.refreshCache();
		}
	}
	public MetadataSchema getSchema(){
		EntInfo entInfo = this.getEntity();
		return entInfo!=null ? entInfo.getSchema() : null;
	}
	/**
	 * Same lookup rule as the cell: exact class InfoFormSection, caching only a non-null entity.
	 */
	public EntInfo getEntity(){
		if(this.entity == null && this.parent !=null && this.parent.getClass() == InfoFormSection.class ){
			InfoFormSection section = (InfoFormSection) this.parent;
			if(section != null){
				this.entity = section.getEntity();
			}
		}
		return this.entity;
	}
	/**
	 * Builds the id map on first use from the current positions; returns -1 when strId is not
	 * found.
	 */
	private int findIndexById(String strId) {
		int index = -1;
		if (this.index == null) {
			this.index = new XHashtable();
			int i = 0;
			int n = this.cells.size();
			while (i < n) {
				InfoFormCell cell = this.cells.get(i);
				this.index.put(cell.getCellId(), i);
				i++;
			}
		}
		Object oIndex = this.index.get(strId);
		if (oIndex != null) {
			index = ConvertUtil.toInt(oIndex);
		}
		return index;
	}
	public int indexOf(InfoFormCell o) {
		return this.cells.indexOf(o);
	}
	public int lastIndexOf(InfoFormCell o) {
		return this.cells.lastIndexOf(o);
	}
	public boolean valid(StringBuilder strErrorBuild) {
		boolean bValid = true;
		return bValid;
	} 

	private Object parent = null; 
	@Override
	public void setParentForLoad(Object parentObj) {
		this.parent = parentObj;
		this.entity = null;
	}

	@Override
	public Class<?> getElementClassType() {
		return InfoFormCell.class;
	}
	/**
	 * Every child element is read as a cell, whatever its name, and appended after any cells
	 * already present.
	 */
	@Override
	public void onReadXmlNode(Element xmlNode) {
		List<?> elements = xmlNode.elements();
		Integer size = elements.size();
		for(Integer i=0; i<size; i++){
			Element subElement =(Element)elements.get(i);
			InfoFormCell coll = new InfoFormCell(this);
			coll.onReadXmlNode(subElement); 
			this.cells.add(coll);
		}
	}
	/**
	 * A value that is not an array is ignored, leaving the list unchanged.
	 */
	@Override
	public void onReadJsonValue(JsonValue jVal) {
		if(jVal.isArray()){
			JsonArray jArray = jVal.getValToArray();
			Integer size = jArray.size();
			for(Integer i=0; i<size; i++){
				JsonValue subVal = jArray.get(i);
				InfoFormCell coll = new InfoFormCell(this);
				coll.onReadJsonValue(subVal); 
				this.cells.add(coll);
			} 
		}
	} 
	@Override
	public String getXMLTag() {
		return JsonValueBase.decrypt("");
	}
	/**
	 * Drops the id map and forwards to each cell, but does not refresh the schema.
	 */
	public void refreshCache() {
		this.index = null;
		Integer size = this.cells.size();
		for(Integer i=0; i<size; i++){
			InfoFormCell coll = this.get(i);
			coll.refreshCache();
		}
	}
	@Override
	public boolean add(InfoFormCell cell) {
		boolean bChanged = false;
		if(cell != null){
			bChanged = this.cells.add(cell);
		}
		if(bChanged){
			this.refreshSchemaCache();
		}
		return bChanged;
	}
	/**
	 * Null items are skipped by add; bChanged turns true once any item is added, and a null
	 * collection returns false.
	 */
	@Override
	public boolean addAll(Collection<? extends InfoFormCell> items) {
		boolean bChanged = false;
		if(items!=null){
			Iterator<?> iterator = items.iterator();
			while(iterator.hasNext()){
				InfoFormCell coll = (InfoFormCell)iterator.next();
				if(this.add(coll) || bChanged){
					bChanged = true;
				}
			}
		}
		if(bChanged){
			this.refreshSchemaCache();
		}
		return bChanged;
	}

	/**
	 * The schema refresh happens only when there was something to remove.
	 */
	@Override
	public void clear() {
		if(this.cells.size()>0){
			this.cells.clear();
			this.refreshSchemaCache();
		}
	}

	@Override
	public boolean contains(Object o) {
		return this.cells.contains(o);
	}

	@Override
	public boolean containsAll(Collection<?> items) {
		return this.cells.containsAll(items);
	}

	@Override
	public boolean isEmpty() {
		return this.cells.isEmpty();
	}
	@Override
	public Iterator<InfoFormCell> iterator() {
		return this.cells.iterator();
	}
	@Override
	public boolean remove(Object o) {
		boolean bChanged = this.cells.remove(o);
		if(bChanged){
			this.refreshSchemaCache();
		}
		return bChanged;
	}
	@Override
	public boolean removeAll(Collection<?> items) {
		boolean bChanged = this.cells.removeAll(items);
		if(bChanged){
			this.refreshSchemaCache();
		}
		return bChanged;
	}
	@Override
	public boolean retainAll(Collection<?> items) {
		boolean bChanged = this.cells.retainAll(items);
		if(bChanged){
			this.refreshSchemaCache();
		}
		return bChanged;
	}

	@Override
	public int size() {
		return this.cells.size();
	}

	@Override
	public Object[] toArray() {
		return this.cells.toArray();
	}

	@Override
	public <T> T[] toArray(T[] a) {
		return this.cells.toArray(a);
	}  

	/**
	 * cellId to position; null means the map must be rebuilt.
	 */
	private XHashBase index = null;
	private EntInfo entity = null;
	private Vector<InfoFormCell> cells = new Vector<InfoFormCell>();
	/**
	 * Clones each cell and adds it through add, so each clone keeps the original cell's parent
	 * rather than the new collection.
	 */
	@Override
	public InfoFormCellColl clone() {
		InfoFormCellColl coll = new InfoFormCellColl(this.parent);
		Iterator<?> iterator = this.iterator();
		while(iterator.hasNext()){
			InfoFormCell item = (InfoFormCell)iterator.next();
			coll.add(item.clone());
		}
		return coll;
	}
}
