/*
 * Holds an ordered list of EntInfo entries that round-trips to XML and JSON and finds entries by
 * entity id or UID through two hash indexes built lazily on first lookup. Every mutating method
 * that changes the list calls onChanged, which drops both indexes and, when the parent is a
 * MetadataSchema, asks that schema to refresh its cache. Reading from XML or JSON appends new
 * entries straight to the vector with this collection as their parent, without going through
 * onChanged. The parent comes from the constructor or setParentForLoad.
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
import xos.script.ScriptCache;

public class EntInfoColl 
	extends JsonSerializableBase 
	implements Collection<EntInfo>,
	IConvertJsonArray 
{
	private static final long serialVersionUID = 337987909920923928L;
	
	public EntInfoColl(){
		super();
		// Field initializers have already created an empty vector here, so clear finds nothing to
		// remove and does not reach onChanged.
		this.clear();
		this.idIndex = null;
		this.uidIndex = null;
		this.parent = null;
	}
	
	public EntInfoColl(Object oParent){
		super();
		this.clear();
		this.idIndex = null;
		this.uidIndex = null;
		this.parent = null;
		this.setParentForLoad(oParent);
	}
	
	/**
	 * Writes one child element per entry, in list order, and lets each entry fill its own element.
	 */
	@Override
	public void onSaveXmlNode(
			Element xmlNode,boolean bExportSpaceAttr){
		EntInfo entInfo = null;
		Element xmlNodeItem = null;
		for(Iterator<EntInfo> it = this.iterator();it.hasNext();){
			entInfo = it.next();
			xmlNodeItem = XmlUtil.appendNode(
					xmlNode,ScriptCache.ALLATORIxDEMO(""));
			entInfo.onSaveXmlNode(xmlNodeItem,bExportSpaceAttr);
		}
	}
	/**
	 * Each child element becomes a new EntInfo parented to this collection and is appended after
	 * any entries already present.
	 */
	@Override
	public void onReadXmlNode(Element xmlNode){
		EntInfo entInfo = null;
		List<?> nodes = xmlNode.elements();
		for(int i=0,i_n=nodes.size();i<i_n;i++){
			Element eNode = (Element)nodes.get(i);
			entInfo = new EntInfo(this);
			entInfo.onReadXmlNode(eNode);
			this.entries.add(entInfo);
		}
	}
	
	/**
	 * A null target becomes an empty array first; a target that already holds a value gets the
	 * entries appended to it.
	 */
	@Override
	public void onSaveJsonValue(
			JsonValue jVal,boolean bExportSpaceAttr){
		if(jVal.isNull()){
			jVal.setValue(new JsonArray());
		}
		EntInfo entInfo = null;
		for(Iterator<EntInfo> it = this.iterator();it.hasNext();){
			entInfo = it.next();
			jVal.appendArrItemByRef(
				entInfo.toJsonValue(bExportSpaceAttr));
		}
	}
	@Override
	public void onReadJsonValue(JsonValue jVal) {
		// Values that are not arrays are ignored and leave the collection unchanged.
		if(jVal.isArray()){
			JsonArray jArr = jVal.getValToArray();
			EntInfo entInfo = null;
			for(int i=0,i_n=jArr.size();i<i_n;i++){
				JsonValue ea = jArr.get(i);
				entInfo = new EntInfo(this);
				entInfo.onReadJsonValue(ea);
				this.entries.add(entInfo);
			}
		}
	}
	
	/**
	 * Returns null instead of throwing for an out-of-range index; getById and removeById rely on
	 * this when a lookup yields -1.
	 */
	public EntInfo get(int index) {
		EntInfo entInfo = null;
		if(index >= 0 && index < this.entries.size()){
			entInfo = this.entries.get(index);
		}
		return entInfo;
	}
	public Iterator<EntInfo> iterator() {

		return this.entries.iterator();
	}
	
	public boolean removeAll(Collection<?> c) {
		boolean removed = false;
		removed = this.entries.removeAll(c);
		if(removed){
			this.onChanged();
		}
		return removed;
	}

	/**
	 * A null entry is rejected with false; otherwise the entry's parent is switched to this
	 * collection before it is stored.
	 */
	public boolean add(EntInfo entInfo) {
		boolean added = false;
		if(null != entInfo){
			entInfo.setParentForLoad(this);
			added = this.entries.add(entInfo);
		}
		if(added){
			this.onChanged();
		}
		return added;
	}
	public boolean add(int index,EntInfo entInfo) {
		boolean added = false;
		if(null != entInfo){
			// Any index outside 0..size-1 appends at the end; with 3 entries, both -1 and 7 insert
			// at position 3.
			if(index < 0 || index >= this.entries.size()){
				index = this.entries.size();
			}
			entInfo.setParentForLoad(this);
			added = true;
			this.entries.add(index,entInfo);
		}
		if(added){
			this.onChanged();
		}
		return added;
	}

	/**
	 * Deep copy: each entry is cloned and added through add, so the copies are parented to the new
	 * collection, which keeps the same parent object as this one.
	 */
	public EntInfoColl clone() {
		EntInfoColl coll = new EntInfoColl(this.parent);
		for(Iterator<EntInfo> it = this.iterator();it.hasNext();){
			coll.add(it.next().clone());
		}
		return coll;
	}

	public boolean contains(Object o) {
		
		return this.entries.contains(o);
	}

	public boolean retainAll(Collection<?> c) {
		boolean changed = false;
		changed = this.entries.retainAll(c);
		if(changed){
			this.onChanged();
		}
		return changed;
	}

	/**
	 * Returns the replaced entry; a null entry or an out-of-range index changes nothing and
	 * returns null.
	 */
	public EntInfo set(int index, EntInfo entInfo) {
		EntInfo set = null;
		if(null != entInfo){
			if(index >= 0 && index < this.entries.size()){
				entInfo.setParentForLoad(this);
				set = this.entries.set(index, entInfo);
			}
		}
		if(null != set){
			this.onChanged();
		}
		return set;
	}

	public void clear() {
		if(this.entries.size() > 0){
			this.entries.clear();
			this.onChanged();
		}
	}
	public boolean isEmpty() {
		return this.entries.isEmpty();
	}
	/**
	 * An index of -1 from a failed id or UID lookup returns null without touching the list.
	 */
	public EntInfo remove(int index) {
		EntInfo removed = null;
		if(index >= 0 && index < this.entries.size()){
			removed = this.entries.remove(index);
		}
		if(null != removed){
			this.onChanged();
		}
		return removed;
	}

	public boolean remove(Object o) {
		boolean removed = this.entries.remove(o);
		if(removed){
			this.onChanged();
		}
		return removed;
	}
	
	public Object[] toArray() {
		return this.entries.toArray();
	}
	/**
	 * Each element goes through add, which already calls onChanged for every successful insert;
	 * the flag stays true once any add succeeds, and a null collection returns false.
	 */
	public boolean addAll(Collection<? extends EntInfo> c) {
		boolean changed = false;
		if(null != c){
			EntInfo entInfo = null;
			for(Iterator<? extends EntInfo> it = c.iterator();it.hasNext();){
				entInfo = it.next();
				entInfo.setParentForLoad(this);
				if(this.add(entInfo) || changed){
					changed = true;
				}else{
					changed = false;
				}
			}
			if(changed){
				this.onChanged();
			}
		}
		return changed;
	}
	
	public boolean containsAll(Collection<?> c) {
		
		return this.entries.containsAll(c);
	}
	public int size() {
		
		return this.entries.size();
	}
	public <T> T[] toArray(T[] a) {
		
		return this.entries.toArray(a);
	}

	/**
	 * Reports success in every case and writes nothing to the builder.
	 */
	public boolean valid(StringBuilder strErrorBuild) {

		return true;
	}

	@Override
	public Class<?> getElementClassType() {

		return EntInfo.class;
	}
	public int indexOf(EntInfo entInfo) {
		
		return this.entries.indexOf(entInfo);
	}
	public int lastIndexOf(EntInfo entInfo) {
		
		return this.entries.lastIndexOf(entInfo);
	}
	
	/**
	 * Maps entity id to list position, building the whole map on the first call after the index
	 * was dropped; returns -1 when the id is absent.
	 */
	private int indexById(String strId){
		int index = -1;
		if(this.idIndex == null){
			this.idIndex = new XHashtable();
			EntInfo entInfo = null;
			for(int i=0,i_n=this.entries.size();i<i_n;i++){
				entInfo = this.entries.get(i);
				this.idIndex.put(entInfo.getEntId(),i);
			}
		}
		Object objIndex = this.idIndex.get(strId);
		if(null != objIndex){
			index = ConvertUtil.toInt(objIndex);
		}
		return index;
	}
	
	public EntInfo getById(String strId){
		return this.get(this.indexById(strId));
	}
	/**
	 * Removing shifts later positions, but remove calls onChanged, so the next lookup rebuilds the
	 * index from the new order.
	 */
	public EntInfo removeById(String strId){
		return this.remove(this.indexById(strId));
	}
	
	/**
	 * Same scheme as indexById, keyed by UID in its own index.
	 */
	private int indexByUID(String strUID){
		int index = -1;
		if(this.uidIndex == null){
			this.uidIndex = new XHashtable();
			EntInfo entInfo = null;
			for(int i=0,i_n=this.entries.size();i<i_n;i++){
				entInfo = this.entries.get(i);
				this.uidIndex.put(entInfo.getEntUID(),i);
			}
		}
		Object objIndex = this.uidIndex.get(strUID);
		if(null != objIndex){
			index = ConvertUtil.toInt(objIndex);
		}
		return index;
	}
	public EntInfo getByUID(String strUID){
		return this.get(this.indexByUID(strUID));
	}
	public EntInfo removeByUID(String strUID){
		return this.remove(this.indexByUID(strUID));
	}
	
	@Override
	public String getXMLTag(){
		return ScriptCache.ALLATORIxDEMO("");
	}
	
	/**
	 * Entries in insertion order; the two indexes hold positions into this vector and are null
	 * whenever they must be rebuilt.
	 */
	private Vector<EntInfo> entries = new Vector<EntInfo>();
	private XHashBase idIndex;
	private XHashBase uidIndex;
	
	/**
	 * Uses an exact class comparison, so a parent that is a subclass of MetadataSchema yields
	 * null.
	 */
	public MetadataSchema getSchema(){
		MetadataSchema schema = null;
		if(null != this.parent 
				&& MetadataSchema.class == this.parent.getClass()){
			schema = (MetadataSchema)this.parent;
		}
		return schema;
	}
	
	@Override
	public void setParentForLoad(Object oParent){
		this.parent = oParent;
	}
	
	/**
	 * Drops both indexes and has each entry refresh its own cache, but unlike onChanged does not
	 * notify the schema.
	 */
	public void refreshCache(){
		this.idIndex = null;
		this.uidIndex = null;
		EntInfo entInfo = null;
		for(int i=0,i_n=this.entries.size();i<i_n;i++){
			entInfo = this.entries.get(i);
			entInfo.refreshCache();
		}
	}
	
	private void onChanged(){
		this.idIndex = null;
		this.uidIndex = null;
		MetadataSchema schema = this.getSchema();
		if(null != schema){
			schema.refreshCache();
		}
	}
	
	/**
	 * Owner set by the constructor or setParentForLoad; getSchema uses it only when its class is
	 * exactly MetadataSchema.
	 */
	private Object parent;
}
