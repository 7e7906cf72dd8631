/*
 * Keeps an ordered list of RightItem objects in a Vector and exposes it three ways: as a Java
 * Collection, as an XML element whose children are the items, and as a JSON array. The read
 * methods build a fresh RightItem for each XML child element or JSON array entry. Each new item is
 * appended after whatever is already held, so a caller wanting a replacement must clear first.
 * Every successful mutation ends by calling the private onChanged hook. The parent given at
 * construction is kept and handed on to clones.
 */
package xos.metadata.schema.entity.permissions;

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

public class RightItemColl
	extends JsonSerializableBase
	implements Collection<RightItem>,
	IConvertJsonArray
{
	private static final long serialVersionUID = 1529409770338829569L;

	/**
	 * The entries field initializer runs before this body, so clear() works on an empty Vector and
	 * does nothing here.
	 */
	public RightItemColl(){
		super();
		this.clear();
	}

	public RightItemColl(Object oParent){
		super();
		this.clear();
		this.setParentForLoad(oParent);
	}

	@Override
	public void onSaveXmlNode(Element xmlNode,boolean bExportSpaceAttr){
		RightItem item = null;
		// Each item gets its own child element, named by that item's getXMLTag(), in list order.
		for(Iterator<RightItem> it = this.iterator();it.hasNext();){
			item = it.next();
			item.onSaveXmlNode(
				XmlUtil.appendNode(xmlNode,item.getXMLTag()),bExportSpaceAttr);
		}
	}

	@Override
	public void onReadXmlNode(Element xmlNode){
		RightItem item = null;
		// Every child element is read as a RightItem, whatever its tag name.
		List<?> nodes = xmlNode.elements();
		for(int i=0,i_n=nodes.size();i<i_n;i++){
			Element eNode = (Element)nodes.get(i);
			item = new RightItem();
			item.onReadXmlNode(eNode);
			this.entries.add(item);
		}
		this.onChanged();
	}

	@Override
	public void onSaveJsonValue(JsonValue jVal,boolean bExportSpaceAttr){
		// A null value becomes an empty array first; a non-null value is appended to as it stands.
		if(jVal.isNull()){
			jVal.setValue(new JsonArray());
		}
		RightItem item = null;
		for(Iterator<RightItem> it = this.iterator();it.hasNext();){
			item = it.next();
			jVal.appendArrItemByRef(item.toJsonValue(bExportSpaceAttr));
		}
	}

	@Override
	public void onReadJsonValue(JsonValue jVal) {
		// Anything other than an array is ignored and leaves the collection untouched.
		if(jVal.isArray()){
			JsonArray jArr = jVal.getValToArray();
			RightItem item = null;
			for(int i=0,i_n=jArr.size();i<i_n;i++){
				item = new RightItem();
				item.onReadJsonValue(jArr.get(i));
				this.entries.add(item);
			}
			this.onChanged();
		}
	}

	/**
	 * An out-of-range index gives null instead of throwing.
	 */
	public RightItem get(int index) {
		RightItem item = null;
		if(index >= 0 && index < this.entries.size()){
			item = this.entries.get(index);
		}
		return item;
	}

	/**
	 * Removing through this iterator changes entries without calling onChanged.
	 */
	public Iterator<RightItem> iterator() {
		return this.entries.iterator();
	}

	public boolean add(RightItem item) {
		boolean added = false;
		if(null != item){
			added = this.entries.add(item);
		}
		if(added){
			this.onChanged();
		}
		return added;
	}

	/**
	 * An index below 0, or at or past the end, appends. With 3 entries, index 7 or -1 inserts at
	 * position 3.
	 */
	public boolean add(int index,RightItem item) {
		boolean added = false;
		if(null != item){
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
	 * Deep copy: each item is cloned and added through add(), while the parent reference is shared
	 * with this collection.
	 */
	public RightItemColl clone() {
		RightItemColl coll = new RightItemColl(this.parent);
		for(Iterator<RightItem> it = this.iterator();it.hasNext();){
			coll.add(it.next().clone());
		}
		return coll;
	}

	/**
	 * Null elements of c are skipped by add(). The result is true if at least one element was
	 * added.
	 */
	public boolean addAll(Collection<? extends RightItem> c) {
		boolean changed = false;
		if(null != c){
			for(Iterator<? extends RightItem> it = c.iterator();it.hasNext();){
				if(this.add(it.next())){
					changed = true;
				}
			}
		}
		return changed;
	}

	public void clear() {
		if(this.entries.size() > 0){
			this.entries.clear();
			this.onChanged();
		}
	}

	/**
	 * An out-of-range index returns null and changes nothing, so onChanged is not called.
	 */
	public RightItem remove(int index) {
		RightItem removed = null;
		if(index >= 0 && index < this.entries.size()){
			removed = this.entries.remove(index);
		}
		if(null != removed){
			this.onChanged();
		}
		return removed;
	}

	/**
	 * Matching uses equals, and only the first equal entry is removed.
	 */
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
		return RightItem.class;
	}

	@Override
	public void setParentForLoad(Object oParent){
		this.parent = oParent;
	}

	@Override
	public String getXMLTag(){
		return "rights";
	}

	private void onChanged(){
	}

	private Vector<RightItem> entries = new Vector<RightItem>();
	private Object parent;
}
