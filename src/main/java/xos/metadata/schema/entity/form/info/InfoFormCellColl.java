/*
 * Holds the ordered cells of one form section in a Vector and keeps two pieces of derived state in
 * step with it: a lazily built map from cell id to list position, and the owning metadata schema's
 * cache. Each add, insert, set or remove that actually changes the list drops the id map and asks
 * the schema to refresh. The schema is reached through parent, then InfoFormSection, then EntInfo,
 * and the entity found is cached until setParentForLoad resets it. The JSON and XML readers create
 * each cell with this collection as its parent and append it straight to the list.
 */
package xos.metadata.schema.entity.form.info;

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
import xos.lang.XHashBase;
import xos.lang.XHashtable;
import xos.lang.XOSException;
import xos.metadata.schema.EntInfo;
import xos.metadata.schema.MetadataSchema;
import xos.sql.db.SqlDBSchema;

public class InfoFormCellColl extends JsonSerializableBase implements Collection<InfoFormCell>, IConvertJsonArray {

	private static final long serialVersionUID = -4585257343832551693L;

	@Override 
	public void clear() {
		// The refresh runs only when something was actually removed, so clearing an empty
		// collection, as the constructor does, costs nothing.
		if(cells.size()>0) {
			cells.clear();
			refreshSchema();
		}
	}
	
	@Override 
	public boolean isEmpty() {
		return cells.isEmpty();
	}
	
	@Override 
	public int size() {
		return cells.size();
	}
	
	@Override
	public InfoFormCellColl clone(){
		// The copy shares this collection's parent and holds cell.clone() results, added one by
		// one through add, so each insertion triggers a schema refresh.
		InfoFormCellColl item = new InfoFormCellColl(this.parent);
		for(InfoFormCell cell : this){
			item.add(cell.clone());
		}
		return item;
	}
	
	@Override 
	public boolean remove(Object o) {
		boolean bR=cells.remove(o);
		if(bR) refreshSchema();
		return bR;
	}
	
	@Override 
	public boolean contains(Object o) {
		return cells.contains(o);
	}

	@Override 
	public boolean containsAll(Collection<?> c) {
		return cells.containsAll(c);
	}
	
	@Override 
	public Object[] toArray() {
		return cells.toArray();
	}
	
	@Override 
    public boolean retainAll(Collection<?> c) {
        boolean bR=cells.retainAll(c);
        if(bR) refreshSchema();
        return bR;
	}
	
	@Override 
    public boolean removeAll(Collection<?> c) {
        boolean bR=cells.removeAll(c);
        if(bR) refreshSchema();
        return bR;
	}

	
	@Override 
	public boolean addAll(Collection<? extends InfoFormCell> c) {
		boolean bR=false;
		if(c!=null) {
			Iterator<? extends InfoFormCell> it = c.iterator();
			while(it.hasNext()) {
				InfoFormCell o = it.next();
				// Once one add succeeds, bR stays true. add already refreshes per cell, and this
				// adds one final refresh. Null elements are skipped by add, and a null collection
				// returns false with no change.
				if(add(o) || bR ) bR=true;
			}
			if(bR) refreshSchema();
		}
		return bR;
	}
	
	@Override 
	public boolean add(InfoFormCell o) {
		boolean bR = false;
		// Null is rejected with false. Otherwise Vector.add always returns true, so duplicate
		// cells are accepted.
		if(o!=null) bR = cells.add(o);
		if(bR) refreshSchema();
		return bR;
	}
	
	@Override 
	public <T> T[] toArray(T[] a) {
		return cells.toArray(a);
	}
	
	@Override 
	public Iterator<InfoFormCell> iterator() {
		return cells.iterator();
	}
		
	public boolean add(int index, InfoFormCell o) {
		boolean bR=false;
		if(o!=null) {
			int idx = index;
			// Any index outside 0..size-1 appends instead of throwing. With 3 cells, index -1, 3
			// or 7 all insert at position 3.
			if(idx<0 || idx>=cells.size()) {
				idx = cells.size();
			}
			cells.add(idx,o);
			bR=true;
		}
		if(bR) refreshSchema();
		return bR;
	}
	
	public InfoFormCell set(int index, InfoFormCell o) {
		InfoFormCell bR=null;
		// A null cell or an out-of-range index returns null and leaves the list untouched.
		// Otherwise the replaced cell is returned.
		if(o!=null && index>=0 && index<cells.size() ) {
			bR = cells.set(index, o);
		}
		if(bR!=null) refreshSchema();
		return bR;
	}
	
	public InfoFormCell get(int index) {
		// Returns null instead of throwing. get(String) relies on this, since an unknown id maps
		// to -1.
		return index>=0&&index<cells.size() ? cells.get(index) : null;
	}
	
	public int indexOf(InfoFormCell o) {
		return cells.indexOf(o);
	}
	
	public int lastIndexOf(InfoFormCell o){
		return cells.lastIndexOf(o);
	}
	
	public InfoFormCell remove(int index){
		InfoFormCell bR=null;
		// Out-of-range, including the -1 produced by removeByKey for an unknown id, returns null
		// without touching the list or the schema.
		if(index>=0 && index<cells.size() ) {
			bR = cells.remove(index);
		}
		if(bR!=null) refreshSchema();
		return bR;
	}
	
	public void refreshCache(){
		// Clears only the local id map and cascades to every cell. Unlike refreshSchema, it does
		// not call back into the schema.
		cellIndex = null;
		for(int i=0, size=cells.size();i<size;i++){
			InfoFormCell cell = cells.get(i);
			cell.refreshCache();
		}
	}
	
	@Override 
	public void onReadJsonValue(JsonValue jVal) {
		// A non-array value is ignored. Cells are appended after any existing ones and go straight
		// into the Vector rather than through add, so no schema refresh happens while loading.
		if(jVal.isArray()){
			JsonArray arr = jVal.getValToArray();
			for(int i=0, size=arr.size();i<size;i++){
				JsonValue child = arr.get(i);
				InfoFormCell cell = new InfoFormCell(this);
				cell.onReadJsonValue(child);
				this.cells.add(cell);
			}
		}
	}
	
	@Override 
	public void onSaveJsonValue(JsonValue jVal, boolean bExportSpaceAttr){
		// A null target is first turned into an empty array so the appends have an array to go
		// into. Cells are written in list order.
		if(jVal.isNull()) jVal.setValue(new JsonArray());
		for(InfoFormCell cell : this){
			jVal.appendArrItemByRef(cell.toJsonValue(bExportSpaceAttr));
		}
	}
	
	@Override 
	public void onReadXmlNode(Element xmlNode) {
		// This local list of child elements hides the field, which is why the field is reached as
		// this.cells. Every child element becomes a cell, whatever its tag.
		List cells = xmlNode.elements();
		for(int i=0, size=cells.size();i<size;i++){
			Element node = (Element) cells.get(i);
			InfoFormCell cell = new InfoFormCell(this);
			cell.onReadXmlNode(node);
			this.cells.add(cell);
		}
	}
	
	@Override 
	public void onSaveXmlNode(Element xmlNode, boolean bExportSpaceAttr){
		for(InfoFormCell cell : this){
			// Writes one child element per cell, using a fixed tag name, in list order.
			Element cellNode = XmlUtil.appendNode(xmlNode, XOSException.ALLATORIxDEMO("")); 
			cell.onSaveXmlNode(cellNode,bExportSpaceAttr);
		}
	}
	
	@Override 
	public void setParentForLoad(Object parent) {
		this.parent = parent;
		// Dropping the cached entity makes the next getEntity resolve it again from the new
		// parent.
		this.entity = null;
	}
	
	@Override 
	public String getXMLTag() {
		return  SqlDBSchema.ALLATORIxDEMO("");
	}

	public MetadataSchema getSchema(){
		// Returns null whenever no entity can be resolved, which turns refreshSchema into a no-op.
		MetadataSchema bR = null;
		EntInfo ent = getEntity();
		if(ent!=null) bR = ent.getSchema();
		return bR;
	}
	
	public boolean valid(StringBuilder buildCheck){
		return true;
	}
	
	private void refreshSchema(){
		// The id map is dropped first because inserts and removes shift positions, so the
		// positions it holds may be stale.
		cellIndex = null;
		MetadataSchema schema = getSchema();
		if(schema!=null){
			schema.refreshCache();
		}
	}

	public EntInfo getEntity() {
		if(this.entity == null && this.parent!=null){
			// The parent's runtime class must be exactly InfoFormSection. Any other parent, or
			// none, leaves entity null, and the lookup is retried on each call.
			if(this.parent.getClass()==InfoFormSection.class){
				InfoFormSection section = (InfoFormSection)this.parent;
				if(section!=null){
					this.entity = section.getEntity();
				}
			}
		}
		return this.entity;
	}
	
	@Override
	public Class<?> getElementClassType() {
		return InfoFormCell.class;
	}

	// builds the cell id -> position index on first use
	private int indexOfCellId(String strId){
		int nIndex=-1;
		// The map is built from current positions the first time an id is looked up after any
		// change. An id that is not present yields -1.
		if(this.cellIndex==null){
			this.cellIndex = new XHashtable();
			for(int i=0,size=this.cells.size();i<size;i++){
				InfoFormCell cell = cells.get(i);
				this.cellIndex.put(cell.getCellId(),i);
			}
		}
		Object pos = this.cellIndex.get(strId);
		if(pos!=null){
			nIndex=ConvertUtil.toInt(pos);
		}
		return nIndex;
	}
	
	public InfoFormCell get(String id){
		return get(indexOfCellId(id));
	}
	
	public InfoFormCell removeByKey(String id){
		return remove(indexOfCellId(id));
	}
	
	/**
	 * Field initializers run before either constructor body, so cells already exists when the
	 * constructor calls clear. A null cellIndex means the id map is rebuilt on next use.
	 */
	private Vector<InfoFormCell> cells = new Vector<InfoFormCell>();
	private XHashBase cellIndex = null;
	private Object parent = null;
	private EntInfo entity = null;
	
	/**
	 * The parent is set after clear, so that clear cannot reach a schema.
	 */
	public InfoFormCellColl(Object parent){
		this.clear();
		this.setParentForLoad(parent);
	}

	/**
	 * Leaves parent null, so getEntity and getSchema return null until setParentForLoad is called.
	 */
	public InfoFormCellColl(){
	}
}
