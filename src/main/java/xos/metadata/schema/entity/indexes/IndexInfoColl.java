/*
 * Keeps the ordered IndexInfo definitions of an entity in a Vector, exposes them through
 * java.util.Collection, and converts them to and from XML child nodes or a JSON array. Each index
 * read from XML or JSON becomes a new IndexInfo appended after those already held. Writing emits
 * the indexes in list order, each under its own tag. Null items are rejected, out-of-range indexes
 * give null or are appended at the end, and each successful change calls onChanged.
 */
package xos.metadata.schema.entity.indexes;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.dom4j.Element;

import xos.XmlUtil;
import xos.io.JsonSerializableBase;
import xos.json.IConvertJsonArray;
import xos.json.JsonArray;
import xos.json.JsonValue;

public class IndexInfoColl
	extends JsonSerializableBase
	implements Collection<IndexInfo>,
	IConvertJsonArray
{
	private static final long serialVersionUID = -806617359186553046L;

	public IndexInfoColl(){
		super();
		// The Vector is created by the field initializer before this runs, so clear() finds
		// nothing to remove.
		this.clear();
	}

	public IndexInfoColl(Object oParent){
		super();
		this.clear();
		this.setParentForLoad(oParent);
	}

	@Override
	public void onSaveXmlNode(Element xmlNode,boolean bExportSpaceAttr){
		IndexInfo item = null;
		for(Iterator<IndexInfo> it = this.iterator();it.hasNext();){
			item = it.next();
			// Each index writes into a new child element under xmlNode, including its nested
			// attribute list.
			item.onSaveXmlNode(
				XmlUtil.appendNode(xmlNode,item.getXMLTag()),bExportSpaceAttr);
		}
	}

	@Override
	public void onReadXmlNode(Element xmlNode){
		IndexInfo item = null;
		// Child elements are not filtered by name; each becomes a new IndexInfo appended to the
		// list.
		List<?> nodes = xmlNode.elements();
		for(int i=0,i_n=nodes.size();i<i_n;i++){
			Element eNode = (Element)nodes.get(i);
			item = new IndexInfo();
			item.onReadXmlNode(eNode);
			this.entries.add(item);
		}
		this.onChanged();
	}

	@Override
	public void onSaveJsonValue(JsonValue jVal,boolean bExportSpaceAttr){
		// A null target becomes an empty JSON array before the indexes are appended to it.
		if(jVal.isNull()){
			jVal.setValue(new JsonArray());
		}
		IndexInfo item = null;
		for(Iterator<IndexInfo> it = this.iterator();it.hasNext();){
			item = it.next();
			jVal.appendArrItemByRef(item.toJsonValue(bExportSpaceAttr));
		}
	}

	@Override
	public void onReadJsonValue(JsonValue jVal) {
		// Anything other than an array is skipped and the collection is left as it was.
		if(jVal.isArray()){
			JsonArray jArr = jVal.getValToArray();
			IndexInfo item = null;
			for(int i=0,i_n=jArr.size();i<i_n;i++){
				item = new IndexInfo();
				item.onReadJsonValue(jArr.get(i));
				this.entries.add(item);
			}
			this.onChanged();
		}
	}

	public IndexInfo get(int index) {
		IndexInfo item = null;
		// Returns null rather than throwing for an index below 0 or at or past the size.
		if(index >= 0 && index < this.entries.size()){
			item = this.entries.get(index);
		}
		return item;
	}

	public Iterator<IndexInfo> iterator() {
		return this.entries.iterator();
	}

	public boolean add(IndexInfo item) {
		boolean added = false;
		if(null != item){
			added = this.entries.add(item);
		}
		if(added){
			this.onChanged();
		}
		return added;
	}

	public boolean add(int index,IndexInfo item) {
		boolean added = false;
		if(null != item){
			// With 4 entries, add(-1, x) and add(9, x) both place x at position 4, the end of the
			// list.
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

	public IndexInfoColl clone() {
		// A deep copy: same parent, with each IndexInfo cloned along with its attribute list.
		IndexInfoColl coll = new IndexInfoColl(this.parent);
		for(Iterator<IndexInfo> it = this.iterator();it.hasNext();){
			coll.add(it.next().clone());
		}
		return coll;
	}

	public boolean addAll(Collection<? extends IndexInfo> c) {
		boolean changed = false;
		// Returns false for a null argument or when every element was null.
		if(null != c){
			for(Iterator<? extends IndexInfo> it = c.iterator();it.hasNext();){
				if(this.add(it.next())){
					changed = true;
				}
			}
		}
		return changed;
	}

	public void clear() {
		// Skips onChanged when the list is already empty.
		if(this.entries.size() > 0){
			this.entries.clear();
			this.onChanged();
		}
	}

	public IndexInfo remove(int index) {
		IndexInfo removed = null;
		// An out-of-range index leaves the list unchanged and returns null.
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
		return IndexInfo.class;
	}

	@Override
	public void setParentForLoad(Object oParent){
		this.parent = oParent;
	}

	@Override
	public String getXMLTag(){
		return "indexes";
	}

	private void onChanged(){
	}

	/**
	 * Backing store for all Collection methods of this class.
	 */
	private Vector<IndexInfo> entries = new Vector<IndexInfo>();
	private Object parent;
}
