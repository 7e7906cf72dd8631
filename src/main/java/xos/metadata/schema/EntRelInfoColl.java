/*
 * Keeps an ordered list of entity relation entries for a metadata schema, loaded from the child
 * elements of an XML node or the items of a JSON array, and saved back by letting each entry write
 * its own element or JSON value. Entries added, inserted or set through this collection get it as
 * their parent. Lookup by relation id uses a map from id to list position that is built on first
 * lookup and discarded by the add, set, remove and retain methods, because those shift positions.
 * The collection's own parent is held apart and returned by getSchema only when it is a
 * MetadataSchema.
 */
package xos.metadata.schema;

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
import xos.parse.FormulaItem;
import xos.script.ScriptCache;

public class EntRelInfoColl extends JsonSerializableBase implements Collection<EntRelInfo>, IConvertJsonArray {
	
	private static final long serialVersionUID = 10953331691288387L;
	/**
	 * List order is load or insertion order, and it is the order used for lookups, saving and
	 * cloning.
	 */
	private Vector<EntRelInfo> entries=new Vector<EntRelInfo>();
	// lazily built map from relation id to its position in entries
	private XHashBase indexCache=null;
	/**
	 * Owner object assigned through setParentForLoad; it stays null with the no-argument
	 * constructor.
	 */
	private Object parent=null;

	@Override
	public void onReadXmlNode(Element xmlNode) {
		List childELeList=xmlNode.elements();
		EntRelInfo entryField=null;
		int i=0;

		for(int childCount=childELeList.size();i<childCount;i++){
			Element childEle=(Element)childELeList.get(i);
			
			// Each child element becomes a new entry parented to this collection before it reads
			// its own fields.
			entryField=new EntRelInfo(this);
			entryField.onReadXmlNode(childEle);
			entries.add(entryField);
		}
	}
	
	@Override
	public boolean remove(Object o) {
		// Removing an entry shifts later positions, so the id map is dropped.
		indexCache=null;
		return entries.remove(o);
	}

	public EntRelInfo get(int index) {
		
		// An out-of-range index gives null instead of throwing; getById relies on this for the -1
		// that indexOfId returns for unknown ids.
		if(index<0 || index>=entries.size()){
			return null;
		}else{
			return entries.get(index);
		}
	}

	@Override
	public boolean addAll(Collection<? extends EntRelInfo> c) {
		Iterator<? extends EntRelInfo> objItor=null;
		EntRelInfo entry=null;
		boolean complete=false;
		
		if(c!=null){
			objItor=c.iterator();
			while(objItor.hasNext()){
				entry=objItor.next();
				entry.setParentForLoad(this);
				
				// The add call comes before the OR, so every element is added even after complete
				// is already true.
				complete=this.add(entry) || complete;
			}
		}
		return complete;
	}
	
	public EntRelInfoColl(Object parent) {
		super();
		this.clear();
		this.setParentForLoad(parent);
	}

	@Override
	public void clear() {
		if(entries.size()>0){
			indexCache=null;
			entries.clear();
		}
	}

	@Override
	public void onReadJsonValue(JsonValue jVal) {
		JsonArray jElmArr=null;
		JsonValue childElm=null;
		EntRelInfo entryField=null;
		int i=0;
		
		// A JSON value that is not an array is ignored, and the entries stay unchanged.
		if(jVal.isArray()){
			jElmArr=jVal.getValToArray();
			
			for(int childCount=jElmArr.size();i<childCount;i++){
				childElm=jElmArr.get(i);
				
				entryField=new EntRelInfo(this);
				entryField.onReadJsonValue(childElm);
				
				entries.add(entryField);
			}
			return;
		}
	}

	private int indexOfId(String id) {
		EntRelInfo entry=null;
		int index=-1;
		int count=0;
		
		// Example: entries with ids a and b give the map a→0 and b→1, so getById("b") returns
		// entries.get(1), while an unknown id yields -1.
		if(indexCache==null){
			indexCache=new XHashtable();
			
			for(int entCount=entries.size();count<entCount;count++){
				entry=entries.get(count);
				
				indexCache.put(entry.getRelId(), count);
			}
		}
		Object indexObj=indexCache.get(id);
		if(indexObj!=null){
			index=ConvertUtil.toInt(indexObj);
		}
		return index;
	}

	public EntRelInfo remove(int index) {
		
		if(index<0 || index>=entries.size()){
			return null;
		}else{
			indexCache=null;
			return entries.remove(index);
		}
	}

	@Override
	public <T> T[] toArray(T[] a) {
		return entries.toArray(a);
	}

	@Override
	public int size() {
		return entries.size();
	}

	public MetadataSchema getSchema(){
		Object objParent=parent;
		MetadataSchema objSchema=null;
		
		// The class is compared exactly, so a subclass of MetadataSchema yields null.
		if(objParent!=null && objParent.getClass()==MetadataSchema.class){
			objSchema=(MetadataSchema)objParent;
		}
		return objSchema;
	}
	
	@Override
	public EntRelInfoColl clone() {
		// The copy shares the same parent object but holds cloned entries, and add re-parents each
		// clone to the copy.
		EntRelInfoColl thisColl=new EntRelInfoColl(parent);
		Iterator<EntRelInfo> objItor=this.iterator();
		EntRelInfo entryField=null;

		while(objItor.hasNext()){
			entryField=objItor.next();
			thisColl.add(entryField.clone());
		}
		return thisColl;
	}

	public EntRelInfo set(int index, EntRelInfo element) {
		
		// A null element or bad index leaves the list unchanged and returns null; otherwise the
		// replaced entry is returned.
		if(element==null || index<0 || index>=entries.size()){
			return null;
		}else{
			element.setParentForLoad(this);
			indexCache=null;
			return entries.set(index, element);
		}
	}

	@Override
	public void onSaveJsonValue(JsonValue jVal, boolean bExportSpaceAttr) {
		Iterator<EntRelInfo> objItor=null;
		
		// A null value is first turned into an empty array so items can be appended; an existing
		// value is appended to as is.
		if(jVal.isNull()){
			jVal.setValue(new JsonArray());
		}
		for(objItor=this.iterator();objItor.hasNext();){
			jVal.appendArrItemByRef(objItor.next().toJsonValue(bExportSpaceAttr));
		}
	}
	
	public boolean add(int index, EntRelInfo element) {
		
		if(element==null){
			return false;
		}else{
			// An out-of-range index appends at the end, so with size 3 both -1 and 7 insert at
			// position 3.
			if(index<0 || index>=entries.size()){
				index=entries.size();
			}
			element.setParentForLoad(this);
			indexCache=null;
			entries.add(index, element);
			return true;
		}
	}
	
	public int indexOf(EntRelInfo o) {
		return entries.indexOf(o);
	}
	
	public EntRelInfo getById(String id) {
		return this.get(this.indexOfId(id));
	}
	
	/**
	 * Drops this collection's id map and asks each entry to refresh its own caches.
	 */
	public void refreshCache() {
		int indexCount=0;
		
		indexCache=null;
		for(int entCount=entries.size();indexCount<entCount;indexCount++){
			entries.get(indexCount).refreshCache();
		}
	}

	@Override
	public boolean add(EntRelInfo e) {
		
		// A null entry is rejected with false and is not stored.
		if(e==null){
			return false;
		}else{
			e.setParentForLoad(this);
			indexCache=null;
			return entries.add(e);
		}
	}

	@Override
	public Object[] toArray() {
		return entries.toArray();
	}

	public boolean valid(StringBuilder errMsg) {

		return true;
	}
	
	@Override
	public void onSaveXmlNode(Element xmlNode, boolean bExportSpaceAttr) {
		Iterator<EntRelInfo> objItor2=this.iterator();
		EntRelInfo relField=null;
		
		while(objItor2.hasNext()){
			relField=objItor2.next();
			relField.onSaveXmlNode(XmlUtil.appendNode(xmlNode,FormulaItem.decryptString("")), bExportSpaceAttr);
		}
	}

	@Override
	public boolean containsAll(Collection<?> c) {
		return entries.containsAll(c);
	}

	@Override
	public boolean retainAll(Collection<?> c) {
		// Bulk changes can remove any positions, so the id map is dropped.
		indexCache=null;
		return entries.retainAll(c);
	}
	
	@Override
	public String getXMLTag() {
		return ScriptCache.decryptString("");
	}
	
	@Override
	public void setParentForLoad(Object oParent) {
		parent=oParent;
	}

	public EntRelInfoColl() {
		super();
	}
	
	@Override
	public boolean contains(Object o) {
		return entries.contains(o);
	}

	@Override
	public boolean isEmpty() {
		return entries.isEmpty();
	}

	public int lastIndexOf(EntRelInfo o) {
		return entries.lastIndexOf(o);
	}

	@Override
	public Class<?> getElementClassType() {
		// Tells the JSON array conversion which element type it holds.
		return EntRelInfo.class;
	}

	@Override
	public boolean removeAll(Collection<?> c) {
		indexCache=null;
		return entries.removeAll(c);
	}

	@Override
	public Iterator<EntRelInfo> iterator() {
		return entries.iterator();
	}
}
