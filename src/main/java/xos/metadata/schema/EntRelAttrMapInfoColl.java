/*
 * Holds an ordered list of EntRelAttrMapInfo items behind the Collection interface, round-trips
 * them as a JSON array or as XML child elements, and toHas flattens them into a hash. Mutating
 * methods call notifyChanged only when the list actually changed. Unlike EntInfoColl, items keep
 * no reference back to this collection, and setParentForLoad stores nothing.
 */
package xos.metadata.schema;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.dom4j.Element;

import xos.ShellUtil;
import xos.XmlUtil;
import xos.io.JsonSerializableBase;
import xos.json.IConvertJsonArray;
import xos.json.JsonArray;
import xos.json.JsonValue;
import xos.lang.XListHash;
import xos.net.service.ServiceThreadBase;

public class EntRelAttrMapInfoColl extends JsonSerializableBase implements
		Collection<EntRelAttrMapInfo>,IConvertJsonArray {

	private static final long serialVersionUID = -7287586756288952493L;

	public EntRelAttrMapInfoColl(){
		super();
		this.entries = new Vector<EntRelAttrMapInfo>();
	}
	public void clear() {
		if(this.entries.size() > 0){
			this.entries.clear();
			this.notifyChanged();
		}
	}
	public boolean contains(Object o) {
		
		return this.entries.contains(o);
	}
	public boolean isEmpty() {
		
		return this.entries.isEmpty();
	}
	public Iterator<EntRelAttrMapInfo> iterator() {
		
		return this.entries.iterator();
	}
	public boolean remove(Object o) {
		boolean removed = this.entries.remove(o);
		if(removed){
			this.notifyChanged();
		}
		return removed;
	}
	/**
	 * An out-of-range index returns null and leaves the list unchanged.
	 */
	public EntRelAttrMapInfo remove(int index) {
		EntRelAttrMapInfo removed = null;
		if(index >= 0 && index < this.size()){
			removed = this.entries.remove(index);
		}
		if(removed != null){
			this.notifyChanged();
		}
		return removed;
	}
	public int size() {
		
		return this.entries.size();
	}
	public Object[] toArray() {
		
		return this.entries.toArray();
	}
	public <T> T[] toArray(T[] a) {
		
		return this.entries.toArray(a);
	}
	
	public int indexOf(EntRelAttrMapInfo o) {
		return this.entries.indexOf(o);
	}
	public int lastIndexOf(EntRelAttrMapInfo o) {
		return this.entries.lastIndexOf(o);
	}
	
	private void notifyChanged(){
		this.onChanged();
	}
	private void onChanged(){
		
	}

	@Override
	public void setParentForLoad(Object oParent){
		
	}

	/**
	 * A null target becomes an empty array first; each item's JSON form is then appended in list
	 * order.
	 */
	@Override
	public void onSaveJsonValue(JsonValue jVal,boolean bExportSpaceAttr){
		if(jVal.isNull()){
			jVal.setValue(new JsonArray());
		}
		EntRelAttrMapInfo item = null;
		for(Iterator<EntRelAttrMapInfo> it = this.iterator();it.hasNext();){
			item = it.next();
			jVal.appendArrItemByRef(item.toJsonValue(bExportSpaceAttr));
		}
	}
	/**
	 * Non-array input is ignored; each array element becomes a new item appended after any
	 * existing ones, without calling notifyChanged.
	 */
	@Override
	public void onReadJsonValue(JsonValue jVal){
		if(jVal.isArray()){
			JsonArray jArr = jVal.getValToArray();
			EntRelAttrMapInfo item = null;
			for(int i=0,i_n=jArr.size();i<i_n;i++){
				JsonValue jv = jArr.get(i);
				item = new EntRelAttrMapInfo();
				item.onReadJsonValue(jv);
				this.entries.add(item);
			}
		}
	}
	
	/**
	 * Writes one child element per item and lets the item fill in its two values.
	 */
	@Override
	public void onSaveXmlNode(
		Element xmlNode,boolean bExportSpaceAttr){
		EntRelAttrMapInfo item = null;
		Element xmlNodeItem = null;
		for(Iterator<EntRelAttrMapInfo> it = this.iterator();it.hasNext();){
			item = it.next();
			xmlNodeItem = XmlUtil.appendNode(xmlNode,ShellUtil.ALLATORIxDEMO(""));
			item.onSaveXmlNode(xmlNodeItem,bExportSpaceAttr);
		}
	}
	
	/**
	 * Every child element of the node is read as an item, whatever its tag, and is appended in
	 * document order.
	 */
	@Override
	public void onReadXmlNode(Element xmlNode){
		EntRelAttrMapInfo item = null;
		List<?> nodes = xmlNode.elements();
		for(int i=0,i_n=nodes.size();i<i_n;i++){
			Element eNode = (Element)nodes.get(i);
			item = new EntRelAttrMapInfo();
			item.onReadXmlNode(eNode);
			this.entries.add(item);
		}
	}
	
	/**
	 * Deep copy: each item is cloned, so editing an item in the copy leaves this collection's
	 * items untouched.
	 */
	public EntRelAttrMapInfoColl clone(){
		EntRelAttrMapInfoColl clone = new EntRelAttrMapInfoColl();
		for(Iterator<EntRelAttrMapInfo> it = this.iterator();it.hasNext();){
			clone.add(it.next().clone());
		}
		return clone;
	}
	
	public boolean containsAll(Collection<?> c) {
		
		return this.entries.containsAll(c);
	}
	public boolean retainAll(Collection<?> c){
		boolean changed = false;
		changed = this.entries.retainAll(c);
		if(changed){
			this.notifyChanged();
		}
		return changed;
	}
	public boolean removeAll(Collection<?> c) {
		boolean removed = false;
		removed = this.entries.removeAll(c);
		if(removed){
			this.notifyChanged();
		}
		return removed;
	}
	/**
	 * A null collection returns false; null elements are rejected by add, but once any add has
	 * succeeded the result stays true.
	 */
	public boolean addAll(Collection<? extends EntRelAttrMapInfo> c) {
		boolean changed = false;
		if(null != c){
			EntRelAttrMapInfo entInfo = null;
			for(Iterator<? extends EntRelAttrMapInfo> it = c.iterator();it.hasNext();){
				entInfo = it.next();
				if(this.add(entInfo) || changed){
					changed = true;
				}else{
					changed = false;
				}
			}
			if(changed){
				this.notifyChanged();
			}
		}
		return changed;
	}
	public boolean add(EntRelAttrMapInfo entInfo) {
		boolean added = false;
		if(null != entInfo){
			added = this.entries.add(entInfo);
		}
		if(added){
			this.notifyChanged();
		}
		return added;
	}
	
	public boolean add(int index,EntRelAttrMapInfo entInfo) {
		boolean added = false;
		if(null != entInfo){
			// Any index outside 0..size-1 appends at the end; with 2 items, an index of 5 or -1
			// inserts at position 2.
			if(index < 0 || index >= this.entries.size()){
				index = this.entries.size();
			}
			this.entries.add(index,entInfo);
			added = true;
		}
		if(added){
			this.notifyChanged();
		}
		return added;
	}
	
	/**
	 * Returns the replaced item; a null item or an out-of-range index changes nothing and returns
	 * null.
	 */
	public EntRelAttrMapInfo set(int index, EntRelAttrMapInfo entInfo) {
		EntRelAttrMapInfo set = null;
		if(null != entInfo){
			if(index >= 0 && index < this.entries.size()){
				set = this.entries.set(index, entInfo);
			}
		}
		if(null != set){
			this.notifyChanged();
		}
		return set;
	}
	/**
	 * Returns null instead of throwing when the index is out of range.
	 */
	public EntRelAttrMapInfo get(int index) {
		EntRelAttrMapInfo entInfo = null;
		if(index >= 0 && index < this.entries.size()){
			entInfo = this.entries.get(index);
		}
		return entInfo;
	}

	@Override
	public Class<?> getElementClassType() {
		
		return EntRelAttrMapInfo.class;
	}
	
	@Override
	public String getXMLTag(){
		return ServiceThreadBase.ALLATORIxDEMO("");
	}
	
	/**
	 * Builds a hash keyed by target attribute id with the source rule as value, filled in list
	 * order.
	 */
	public XListHash toHas() {
		XListHash hash = new XListHash();
		EntRelAttrMapInfo rel = null;
		for(Iterator<EntRelAttrMapInfo> it = this.iterator();it.hasNext();){
			rel = it.next();
			hash.put(rel.getTargetAttrId(),rel.getSrcAttrRule());
		}
		return hash;
	}
	
	/**
	 * Created in the constructor and never reassigned, so it is never null.
	 */
	private Vector<EntRelAttrMapInfo> entries;
}
