/*
 * Keeps an ordered, Vector-backed list of EntRelInfo entries that serves as a Collection and reads
 * or writes them as XML child elements or as a JSON array. Entries added through add, set or
 * addAll get this collection as their parent. A map from relation id to list position is built
 * lazily by getById and discarded by each method that changes the list, and by refreshCache.
 * getSchema returns the parent only when it is exactly a MetadataSchema.
 */
package xos.metadata.schema2;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.dom4j.Element;

import xos.ConvertUtil;
import xos.DataSetUtil;
import xos.XmlUtil;
import xos.io.JsonSerializableBase;
import xos.json.IConvertJsonArray;
import xos.json.JsonArray;
import xos.json.JsonValue;
import xos.lang.XHashBase;
import xos.lang.XHashtable;
import xos.sql.db.SqlDBTableField;

public class EntRelInfoColl extends JsonSerializableBase implements Collection<EntRelInfo>, IConvertJsonArray {
	private static final long serialVersionUID = 10953331691288387L;

	@Override
	public void setParentForLoad(Object oParent) {
		parent = oParent;
	}
	@Override
	public boolean isEmpty() {
		return items.isEmpty();
	}
	@Override
	public boolean containsAll(Collection<?> c) {
		return items.containsAll(c);
	}
	@Override
	public boolean removeAll(Collection<?> c) {
		idIndex = null;
		return items.removeAll(c);
	}
	@Override
	public boolean retainAll(Collection<?> c) {
		idIndex = null;
		return items.retainAll(c);
	}
	/**
	 * An index outside the list gives null, so getById turns the -1 from indexOfId into null.
	 */
	public EntRelInfo get(int i) {
		if(i>=0&&i<items.size()) {
			return items.get(i);
		}
		return null;
	}
	/**
	 * A null entry or an index outside the list changes nothing and returns null; otherwise the
	 * replaced entry is returned.
	 */
	public EntRelInfo set(int index, EntRelInfo e) {
		EntRelInfo p = null;
		if(e!=null&&index>=0&&index<items.size()) {
			e.setParentForLoad(this);
			idIndex = null;
			p = items.set(index,e);
		}
		return p;
	}
	/**
	 * An index that is negative or not below the size appends instead, e.g. with 3 items both -1
	 * and 7 insert at position 3.
	 */
	public boolean add(int index, EntRelInfo e) {
		boolean br = false;
		if(e!=null){
			if(index<0||index>=items.size()){
				index = items.size();
			}
			e.setParentForLoad(this);
			idIndex = null;
			items.add(index, e);
			br = true;
		}
		return br;
	}
	/**
	 * Returns null and leaves the id map in place when the index is outside the list.
	 */
	public EntRelInfo remove(int index) {
		EntRelInfo p = null;
		if(index>=0&&index<items.size()) {
			idIndex = null;
			p = items.remove(index);
		}
		return p;
	}
	public int indexOf(EntRelInfo e) {
		return items.indexOf(e);
	}
	public int lastIndexOf(EntRelInfo e) {
		return items.lastIndexOf(e);
	}
	public EntRelInfoColl() {
		super();
		clear();
	}
	public EntRelInfoColl(Object parent) {
		this();
		setParentForLoad(parent);
	}
	/**
	 * Each child element becomes one entry parented to this collection and is appended after any
	 * entries already held.
	 */
	public void onReadXmlNode(Element xmlNode) {
		EntRelInfo i;
		@SuppressWarnings("unchecked")
		List<Element> list = xmlNode.elements();
		for(Element n:list) {
			i = new EntRelInfo(this);
			i.onReadXmlNode(n);
			items.add(i);
		}
	}
	/**
	 * Appends one new child node under xmlNode for each entry and has the entry write itself into
	 * that node.
	 */
	public void onSaveXmlNode(Element xmlNode, boolean bExpSpAtr) {
		for(EntRelInfo i:this) {
			i.onSaveXmlNode(XmlUtil.appendNode(xmlNode,DataSetUtil.decode("")), bExpSpAtr);
		}
	}
	/**
	 * A value that is not an array is ignored; otherwise each array item becomes one appended
	 * entry.
	 */
	public void onReadJsonValue(JsonValue jv) {
		if(jv.isArray()) {
			JsonArray jArr = jv.getValToArray();
			JsonValue jo;
			EntRelInfo i;
			int size = jArr.size();
			for(int index=0;index<size;index++) {
				jo = jArr.get(index);
				i = new EntRelInfo(this);
				i.onReadJsonValue(jo);
				items.add(i);
			}
		}
	}
	public void onSaveJsonValue(JsonValue jv, boolean bExpSpAtr) {
		// A null target is first made an empty array so that entries can be appended to it by
		// reference.
		if(jv.isNull()) {
			jv.setValue(new JsonArray());
		}
		for(EntRelInfo i:this) {
			jv.appendArrItemByRef(i.toJsonValue(bExpSpAtr));
		}
	}
	public String getXMLTag() { return SqlDBTableField.decode("");}
	public Class<?> getElementClassType() {
		return EntRelInfo.class;
	}
	/**
	 * Set through setParentForLoad; read by getSchema and copied by clone.
	 */
	private Object parent = null;
	private Vector<EntRelInfo> items = new Vector<EntRelInfo>();
	@Override
	public Iterator<EntRelInfo> iterator() {
		return items.iterator();
	}
	@Override
	public Object[] toArray() {
		return items.toArray();
	}
	@SuppressWarnings("hiding")
	@Override
	public <T> T[] toArray(T[] array) {
		return items.toArray(array);
	}
	@Override
	public boolean add(EntRelInfo e) {
		boolean br = false;
		if(e!=null){
			e.setParentForLoad(this);
			idIndex = null;
			if(items.add(e)){
				br = true;
			}
		}
		return br;
	}
	@Override
	public boolean remove(Object o) {
		idIndex = null;
		return items.remove(o);
	}
	@Override
	public boolean contains(Object o) {
		return items.contains(o);
	}
	@Override
	public int size() {
		return items.size();
	}
	public boolean addAll(Collection<? extends EntRelInfo> c) {
		boolean br = false;
		if(c!=null){
			EntRelInfo i;
			for(Iterator<? extends EntRelInfo> it = c.iterator(); it.hasNext();){
				i = it.next();
				i.setParentForLoad(this);
				// br becomes true as soon as one add succeeds and then stays true.
				if(add(i)||br){
					br = true;
				}
			}
		}
		return br;
	}
	public void clear() {
		// The id map is only dropped when there was something to remove.
		if(items.size()>0){
			idIndex = null;
			items.clear();
		}
	}
	public MetadataSchema getSchema() {
		MetadataSchema m = null;
		// The class is compared exactly, so a subclass of MetadataSchema as parent gives null.
		if(parent!=null&&parent.getClass()==(MetadataSchema.class)){
			m = (MetadataSchema)parent;
		}
		return m;
	}
	// lazily built map from relation id to position in items; cleared by refreshCache()
	private XHashBase idIndex = null;
	/**
	 * On first use after a change, maps each entry's relation id to its position; an id not in the
	 * map gives -1.
	 */
	private int indexOfId(String id){
		int index = -1;
		if(idIndex==null){
			idIndex = new XHashtable();
			int count = items.size();
			EntRelInfo i;
			for(int pos=0;pos<count;pos++){
				i = items.get(pos);
				idIndex.put(i.getRelId(),pos);
			}
		}
		Object so = idIndex.get(id);
		if(so!=null){
			index = ConvertUtil.toInt(so);
		}
		return index;
	}
	public void refreshCache() {
		// Drops the id map so the next getById rebuilds it, then has each entry refresh its own
		// cache.
		idIndex = null;
		int count = items.size();
		EntRelInfo i;
		for(int index=0;index<count;index++){
			i = items.get(index);
			i.refreshCache();
		}
	}
	public EntRelInfo getById(String id) {
		int index = indexOfId(id);
		return get(index);
	}
	public EntRelInfoColl clone() {
		// The copy shares this parent, and each cloned entry is reparented to the copy by add.
		EntRelInfoColl p = new EntRelInfoColl(this.parent);
		for(EntRelInfo i:this){
			p.add(i.clone());
		}
		return p;
	}
	public boolean valid(StringBuilder strErrorBuild){
		boolean br = true;
		return br;
	}
}
