/*
 * Holds an ordered Vector of DefinitionsInfo items that belongs to a parent object, and reads and
 * writes them as a JSON array or as child XML elements. Each mutator that changes the list sets
 * the new item's parent to this collection. It then drops the lazy id-to-index map and, when the
 * parent is a WorkFlowSchema, asks that schema to refresh its cache. Lookups by id go through
 * findIndexById, which rebuilds the map from the current list on first use after a change.
 */
package xos.workflow.schema2;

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
import xos.lang.XArrayList;
import xos.lang.XHashBase;
import xos.lang.XHashtable;
import xos.thread.CallTrace;

public class DefinitionsInfoColl extends JsonSerializableBase implements Collection<DefinitionsInfo>,IConvertJsonArray
{
        
/**
 * Refreshes only when Vector.remove found an equal element, so removing an absent object leaves
 * the id map and schema cache untouched.
 */
public boolean remove(Object o) {
	boolean b=items.remove(o);
	if(b){
		refreshSchemaCache();
	}
	return b;
}
private void refreshSchemaCache() {
	idIndex=null;
	WorkFlowSchema s=getSchema();
	if(s!=null){
		s.refreshCache();
	}
}
/**
 * A null JSON value is first turned into an empty array, so an empty collection still saves as an
 * empty array rather than null; items are then appended by reference in list order.
 */
public void onSaveJsonValue(JsonValue json, boolean bExportSpaceAttr) {
	if(json.isNull()){
		json.setValue(new JsonArray());
	}
	Iterator<DefinitionsInfo> it=iterator();
	while(it.hasNext()){
		DefinitionsInfo d=it.next();
		JsonValue v=d.toJsonValue(bExportSpaceAttr);
		json.appendArrItemByRef(v);
	}
}

/**
 * Every element passes through add, which already refreshes once per success, so the final refresh
 * runs in addition; a null element throws NullPointerException at setParentForLoad. Returns true
 * if at least one add succeeded.
 */
public boolean addAll(Collection<? extends DefinitionsInfo> c) {
	boolean b=false,r=false;
	if(c!=null){
		Iterator<? extends DefinitionsInfo> it=c.iterator();
		while(it.hasNext()){
			DefinitionsInfo d=it.next();
			d.setParentForLoad(this);
			r=add(d);
			if(r){
				b=true;
			}
		}
		if(b){
			refreshSchemaCache();
		}	
	}
	return b;
}
public boolean removeAll(Collection<?> c) {
	boolean b=items.removeAll(c);
	if(b){
		refreshSchemaCache();
	}
	return b;
}
/**
 * Skips the refresh when the list is already empty, so calling it from the constructor on a fresh
 * list does no schema work.
 */
public void clear() {
	if(this.items.size()>0){
		items.clear();
		refreshSchemaCache();
	}
}
/**
 * Out-of-range indexes, including the -1 from findIndexById, return null instead of throwing.
 */
public DefinitionsInfo get(int index) {
	return index>=0&&index<items.size() ? items.get(index): null;
}
public boolean add(DefinitionsInfo o) {
	boolean b=false;
	if(o!=null){
		o.setParentForLoad(this);
		b=items.add(o);
	}
	if(b){
		refreshSchemaCache();
	}
	return b;
}
public DefinitionsInfo getById(String strId) {
	int nIndex=findIndexById(strId);
	return get(nIndex);
}
/**
 * An unknown id gives index -1, which remove(int) rejects, so the result is null and the list is
 * unchanged.
 */
public DefinitionsInfo removeById(String strId) {
	int nIndex=findIndexById(strId);
	return remove(nIndex);
}
/**
 * Maps item id to list position; null means stale, and each mutation that changes the list resets
 * it to null.
 */
private XHashBase idIndex=null;
// builds the id-to-index lookup lazily; returns -1 for an unknown id
private int findIndexById(String strId){
	int nIndex=-1;
	if(idIndex==null){
		idIndex=new XHashtable();
		for(int i=0,len=items.size();i<len;i++){
			DefinitionsInfo s=items.get(i);
			// Positions are stored as values and read back through ConvertUtil.toInt; the map
			// matches the list only until the next mutation clears it.
			idIndex.put(s.getId(), i);
		}
	}
	Object o=idIndex.get(strId);
	if(o!=null){
		nIndex=ConvertUtil.toInt(o);
	}
	return nIndex;
}
public DefinitionsInfo set(int index, DefinitionsInfo o) {
	DefinitionsInfo old=null;
	// Replacing needs a non-null item and an index already in range; otherwise nothing is stored
	// and null is returned.
	if(o!=null&&index>=0&&index<items.size()){
		o.setParentForLoad(this);
		old=items.set(index, o);		
	}
	if(old!=null){
		refreshSchemaCache();
	}	
	return old;
}
public boolean retainAll(Collection<?> c) {
	boolean b=items.retainAll(c);
	if(b){
		refreshSchemaCache();
	}
	return b;
}
public boolean add(int index, DefinitionsInfo o) {
	boolean b=false;
	if(o!=null){
		// Any index outside 0 to size-1 appends: with 3 items, index 5 and index 3 both put the
		// new item at position 3, and -1 does too.
		if(index<0||index>=items.size()){
			index=items.size();
		}
		o.setParentForLoad(this);
		b=true;
		items.add(index, o);
	}
	if(b){
		refreshSchemaCache();
	}
	return b;
}
public void onSaveXmlNode(Element xmlNode, boolean bExportSpaceAttr) {
	Iterator<DefinitionsInfo> it=iterator();
	while(it.hasNext()){
		DefinitionsInfo d=it.next();
		// Each item writes into its own appended child element, so the XML order matches list
		// order.
		Element e=XmlUtil.appendNode(xmlNode, XArrayList.ALLATORIxDEMO(""));
		d.onSaveXmlNode(e, bExportSpaceAttr);
	}
}
public int size() {
	return items.size();
}
/**
 * Items go straight into the Vector with no refreshSchemaCache call, existing items are kept, and
 * a non-array value leaves the list unchanged.
 */
public void onReadJsonValue(JsonValue json) {
	if(json.isArray()){
		JsonArray a=json.getValToArray();
		for(int i=0,icount=a.size();i<icount;i++){
			JsonValue v=a.get(i);
			DefinitionsInfo d=new DefinitionsInfo(this);
			d.onReadJsonValue(v);
			items.add(d);
		}
	}
}
public DefinitionsInfo remove(int index) {
	DefinitionsInfo old=null;
	if(index>=0&&index<items.size()){
		old=items.remove(index);
	}
	if(old!=null){
		refreshSchemaCache();
	}
	return old;
}
/**
 * The list is still empty, so clear does nothing, and the parent is set afterwards, so
 * construction triggers no schema refresh.
 */
public DefinitionsInfoColl(Object oParent){
	clear();
	setParentForLoad(oParent);
}
public DefinitionsInfoColl(){
	
}
/**
 * Works downward, unlike refreshSchemaCache: it drops the id map and lets each item refresh its
 * own cache, without calling the schema.
 */
public void refreshCache() {
	idIndex=null;
	for(int i=0,icount=items.size();i<icount;i++){
		DefinitionsInfo d=items.get(i);
		d.refreshCache();
	}
}

/**
 * Every child element, whatever its name, becomes a new DefinitionsInfo parented to this
 * collection.
 */
public void onReadXmlNode(Element xmlNode) {
	List nodes=xmlNode.elements();
	for(int i=0,len=nodes.size();i<len;i++){
		Element e=(Element)nodes.get(i);
		DefinitionsInfo d=new DefinitionsInfo(this);
		d.onReadXmlNode(e);
		items.add(d);
	}
}
public boolean valid(StringBuilder strErrorBuild) {
	return true;
}
public void setParentForLoad(Object oParent) {
	this.parent=oParent;
}
/**
 * Uses an exact class match, so a parent that is a subclass of WorkFlowSchema, or any other
 * object, yields null and disables schema refreshes.
 */
public WorkFlowSchema getSchema(){
	WorkFlowSchema xWorkFlowSchema=null;
	if(parent!=null&&parent.getClass()==WorkFlowSchema.class){
		xWorkFlowSchema=(WorkFlowSchema)parent;
	}
	return xWorkFlowSchema;
}
public String getXMLTag() {
	return CallTrace.ALLATORIxDEMO("");
}
public Iterator<DefinitionsInfo> iterator() {
	return items.iterator();
}
private Vector<DefinitionsInfo> items = new Vector<DefinitionsInfo>();
private Object parent=null;

public boolean contains(Object o) {
	return items.contains(o);
}
private static final long serialVersionUID = 4526816080103171709L;
public Class<?> getElementClassType() {
	return DefinitionsInfo.class;
}

public <T> T[] toArray(T[] a) {
	return items.toArray(a);
}
/**
 * The copy shares this collection's parent and holds a clone of each item, each re-parented to the
 * copy by add.
 */
public DefinitionsInfoColl clone(){
	DefinitionsInfoColl xDefinitionsInfoColl=new DefinitionsInfoColl(parent);
	Iterator<DefinitionsInfo> it=this.iterator();
	while(it.hasNext()){
		xDefinitionsInfoColl.add(it.next().clone());
	}
	return xDefinitionsInfoColl;
}
public boolean isEmpty() {
	return items.isEmpty();
}
public int lastIndexOf(DefinitionsInfo o) {
	return items.lastIndexOf(o);
}
public boolean containsAll(Collection<?> c) {
	return items.containsAll(c);
}
public int indexOf(DefinitionsInfo o) {
	return items.indexOf(o);
}
public Object[] toArray() {
	return items.toArray();
}

}
