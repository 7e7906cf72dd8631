/*
 * Keeps an ordered list of KeyValueItem entries that acts as a Collection and loads from or saves
 * to XML child elements or a JSON array. Lookup by key goes through a lazily built map from key to
 * position. Every method that changes the list calls onChanged(), which drops that map so the next
 * key lookup rebuilds it from the current order. The parent object is only stored and passed on to
 * clones.
 */
package xos.metadata.schema.entity;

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

public class KeyValueItemColl
	extends JsonSerializableBase
	implements Collection<KeyValueItem>,
	IConvertJsonArray
{
	private static final long serialVersionUID = 2793651024415770336L;

	/**
	 * The entries field initializer runs before this constructor body, so clear() sees an empty
	 * list and does nothing.
	 */
	public KeyValueItemColl(){
		super();
		this.clear();
	}

	public KeyValueItemColl(Object oParent){
		super();
		this.clear();
		this.setParentForLoad(oParent);
	}

	@Override
	public void onSaveXmlNode(Element xmlNode,boolean bExportSpaceAttr){
		KeyValueItem item = null;
		for(Iterator<KeyValueItem> it = this.iterator();it.hasNext();){
			item = it.next();
			item.onSaveXmlNode(
				XmlUtil.appendNode(xmlNode,item.getXMLTag()),bExportSpaceAttr);
		}
	}

	@Override
	public void onReadXmlNode(Element xmlNode){
		KeyValueItem item = null;
		// Every child element becomes an item whatever its name. Items are appended to the entries
		// already held rather than replacing them.
		List<?> nodes = xmlNode.elements();
		for(int i=0,i_n=nodes.size();i<i_n;i++){
			Element eNode = (Element)nodes.get(i);
			item = new KeyValueItem();
			item.onReadXmlNode(eNode);
			this.entries.add(item);
		}
		this.onChanged();
	}

	@Override
	public void onSaveJsonValue(JsonValue jVal,boolean bExportSpaceAttr){
		// A null target is first turned into an empty array so appendArrItemByRef has an array to
		// add to. Each item is then appended as its own JSON value.
		if(jVal.isNull()){
			jVal.setValue(new JsonArray());
		}
		KeyValueItem item = null;
		for(Iterator<KeyValueItem> it = this.iterator();it.hasNext();){
			item = it.next();
			jVal.appendArrItemByRef(item.toJsonValue(bExportSpaceAttr));
		}
	}

	@Override
	public void onReadJsonValue(JsonValue jVal) {
		// Anything other than an array is ignored and leaves the collection unchanged. An array's
		// items are appended to the existing entries, and the key index is dropped once at the
		// end.
		if(jVal.isArray()){
			JsonArray jArr = jVal.getValToArray();
			KeyValueItem item = null;
			for(int i=0,i_n=jArr.size();i<i_n;i++){
				item = new KeyValueItem();
				item.onReadJsonValue(jArr.get(i));
				this.entries.add(item);
			}
			this.onChanged();
		}
	}

	/**
	 * An out-of-range index returns null instead of throwing. This is also how get(String) reports
	 * a missing key.
	 */
	public KeyValueItem get(int index) {
		KeyValueItem item = null;
		if(index >= 0 && index < this.entries.size()){
			item = this.entries.get(index);
		}
		return item;
	}

	public Iterator<KeyValueItem> iterator() {
		return this.entries.iterator();
	}

	public boolean add(KeyValueItem item) {
		boolean added = false;
		if(null != item){
			added = this.entries.add(item);
		}
		if(added){
			this.onChanged();
		}
		return added;
	}

	public boolean add(int index,KeyValueItem item) {
		boolean added = false;
		if(null != item){
			// An index below zero, or at or past the end, appends the item. For example, with
			// three entries, index 3 and index -1 both place the item at position 3.
			if(index < 0 || index >= this.entries.size()){
				index = this.entries.size();
			}
			this.entries.add(index,item);
			added = true;
		}
		if(added){
			this.onChanged();
		}
		return added;
	}

	/**
	 * Items are cloned one by one and added through add(), so the copy has its own items and
	 * builds its own index. The parent object is shared with the copy, not copied.
	 */
	public KeyValueItemColl clone() {
		KeyValueItemColl coll = new KeyValueItemColl(this.parent);
		for(Iterator<KeyValueItem> it = this.iterator();it.hasNext();){
			coll.add(it.next().clone());
		}
		return coll;
	}

	public boolean addAll(Collection<? extends KeyValueItem> c) {
		boolean changed = false;
		if(null != c){
			for(Iterator<? extends KeyValueItem> it = c.iterator();it.hasNext();){
				if(this.add(it.next())){
					changed = true;
				}
			}
		}
		return changed;
	}

	/**
	 * The index is dropped only when something was actually removed, so clearing an empty list
	 * leaves any built index in place.
	 */
	public void clear() {
		if(this.entries.size() > 0){
			this.entries.clear();
			this.onChanged();
		}
	}

	public KeyValueItem remove(int index) {
		KeyValueItem removed = null;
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

	public boolean removeAll(Collection<?> c) {
		boolean removed = this.entries.removeAll(c);
		if(removed){
			this.onChanged();
		}
		return removed;
	}

	public boolean retainAll(Collection<?> c) {
		boolean changed = this.entries.retainAll(c);
		if(changed){
			this.onChanged();
		}
		return changed;
	}

	public boolean contains(Object o) {
		return this.entries.contains(o);
	}

	public boolean containsAll(Collection<?> c) {
		return this.entries.containsAll(c);
	}

	public boolean isEmpty() {
		return this.entries.isEmpty();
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

	@Override
	public Class<?> getElementClassType() {
		return KeyValueItem.class;
	}

	@Override
	public void setParentForLoad(Object oParent){
		this.parent = oParent;
	}

	@Override
	public String getXMLTag(){
		return "keyValueItemColl";
	}

	/**
	 * On the first lookup after a change, builds the key-to-position map by walking the entries in
	 * order. For entries with keys a, b and c, the map holds a→0, b→1 and c→2. An unknown key
	 * gives -1, which get(int) turns into null.
	 */
	private int indexOfKey(String strKey){
		int index = -1;
		if(this.keyIndex == null){
			this.keyIndex = new XHashtable();
			for(int i=0,i_n=this.entries.size();i<i_n;i++){
				this.keyIndex.put(this.entries.get(i).getKey(),i);
			}
		}
		Object objIndex = this.keyIndex.get(strKey);
		if(null != objIndex){
			index = ConvertUtil.toInt(objIndex);
		}
		return index;
	}

	public KeyValueItem get(String strKey){
		return this.get(this.indexOfKey(strKey));
	}

	/**
	 * Invalidates the key index. Any new method that mutates entries must call this, or
	 * get(String) can return a stale position.
	 */
	private void onChanged(){
		this.keyIndex = null;
	}

	private Vector<KeyValueItem> entries = new Vector<KeyValueItem>();
	private XHashBase keyIndex;
	private Object parent;
}
