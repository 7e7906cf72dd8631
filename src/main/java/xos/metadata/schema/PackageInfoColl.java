/*
 * Keeps an ordered list of PackageInfo items, used both for a schema's top-level packages and for
 * a package's children, and finds items by package id or UID through two lazily built hash
 * indexes. The add and set methods give each inserted item this collection as its parent. When a
 * mutation changes something, both indexes are dropped and the owning MetadataSchema is asked to
 * refresh. The schema is found by climbing parents: a MetadataSchema parent is returned directly
 * and a PackageInfo parent is asked in turn. JSON and XML loading build items with this collection
 * as parent and append them straight to the list.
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
import xos.json.JsonValueBase;
import xos.lang.XHashBase;
import xos.lang.XHashtable;
import xos.sql.db.SqlDBSchema;

/**关系包集合类*/
public class PackageInfoColl extends JsonSerializableBase implements Collection<PackageInfo>,IConvertJsonArray{
	
	public PackageInfoColl(){
		
	}
	
	/**
	 * The parent is meant to be either a MetadataSchema or the PackageInfo that owns these
	 * children; getSchema recognises only those two exact classes.
	 */
	public PackageInfoColl(Object oParent){
		parent = oParent;
	}
	
	private static final long serialVersionUID = -2103001585618994134L;
	
	/**
	 * Insertion order is kept, and the index maps store positions in this list.
	 */
	private Vector<PackageInfo> items = new Vector<PackageInfo>();
	/**
	 * Maps package id to position in items. It is built on first lookup and set to null whenever
	 * the list changes, so a stored position always matches the current order.
	 */
	private XHashBase packageIdIndex = null;
	private XHashBase packageUidIndex = null;
	private Object parent = null;
	
	/**克隆对象，克隆一个完全一样的对象，再对克隆的对象进行修改，不引起原对象的任何改变*/
	@Override
	public PackageInfoColl clone(){
		// The copy keeps this collection's parent, and add makes the copy the parent of each
		// cloned item.
		PackageInfoColl coll = new PackageInfoColl(this.parent);
		Iterator<PackageInfo> iter = iterator();
		while(iter.hasNext()){
			PackageInfo item = iter.next();
			coll.add(item.clone());
		}
		return coll;
	}
	
	@Override
	public void setParentForLoad(Object oParent){
		this.parent = oParent;
	}
	
	public MetadataSchema getSchema(){
		MetadataSchema schema = null;
		if(parent != null){
			if(parent.getClass() == MetadataSchema.class){
				schema = (MetadataSchema)parent;
			}else if(parent.getClass() == PackageInfo.class){
				PackageInfo oParent = (PackageInfo)parent;
				if(oParent != null){
					schema = oParent.getSchema();
				}
			}
		}
		return schema;
	}

	/**
	 * Drops the lookup indexes without calling the schema, then recurses into every item and so
	 * through every nested child collection.
	 */
	public void refreshCache() {
		packageIdIndex = null;
		packageUidIndex = null;
		int i = 0;
		for(int size = items.size(); i < size ; i++){
			items.get(i).refreshCache();
		}
	}
	
	@Override
	public boolean add(PackageInfo o) {
		boolean bOk = false;
		if(o != null){
			// The item is reparented before insertion so that its getSchema climbs through this
			// collection.
			o.setParentForLoad(this);
			bOk = items.add(o);
		}
		if(bOk){
			refreshSchema();
		}
		return bOk;
	}

	@Override
	public boolean addAll(Collection<? extends PackageInfo> c) {
		boolean bOk = false;
		if(c != null){
			Iterator<? extends PackageInfo> iter = c.iterator();
			while(iter.hasNext()){
				PackageInfo o = iter.next();
				o.setParentForLoad(this);
				// add is always evaluated first, so every element is inserted, and once any add
				// succeeds the result stays true.
				if(add(o) || bOk){
					bOk = true;
				}else{
					bOk = false;
				}
			}
			if(bOk){
				refreshSchema();
			}
		}
		return bOk;
	}

	@Override
	public void clear() {
		// An empty collection is left untouched and no refresh happens.
		if(items.size() > 0){
			items.clear();
			refreshSchema();
		}
	}

	@Override
	public boolean contains(Object o) {
		return items.contains(o);
	}

	@Override
	public boolean containsAll(Collection<?> c) {
		return items.containsAll(c);
	}

	@Override
	public boolean isEmpty() {
		return items.isEmpty();
	}

	@Override
	public Iterator<PackageInfo> iterator() {
		return items.iterator();
	}

	@Override
	public boolean remove(Object o) {
		boolean bOk = items.remove(o);
		if(bOk){
			refreshSchema();
		}
		return bOk;
	}

	@Override
	public boolean removeAll(Collection<?> c) {
		boolean bOk = items.removeAll(c);
		if(bOk){
			refreshSchema();
		}
		return bOk;
	}

	@Override
	public boolean retainAll(Collection<?> c) {
		boolean bOk = items.retainAll(c);
		if(bOk){
			refreshSchema();
		}
		return bOk;
	}

	@Override
	public int size() {
		return items.size();
	}
	
	@Override
	public <T> T[] toArray(T[] a) {
		return items.toArray(a);
	}
	@Override
	public Object[] toArray() {
		return items.toArray();
	}
	public boolean valid(StringBuilder strErrorBuild) {
		return true;
	}
	
	private int indexOfId(String strId){
		int result = -1;
		// The first lookup after a change maps every item's id to its position. With ids a, b and
		// c, looking up b gives 1. A missing id returns -1, which get and remove turn into null.
		if(packageIdIndex == null){
			packageIdIndex = new XHashtable();
			int i = 0; 
			for(int size = this.items.size(); i < size ; i++){
				PackageInfo item = this.items.get(i);
				packageIdIndex.put(item.getPackageId(), i);
			}
		}
		Object objTemp = packageIdIndex.get(strId);
		if(objTemp != null){
			result = ConvertUtil.toInt(objTemp);
		}
		return result;
	}
	
	private int indexByUid(String strUID){
		int result = -1;
		// Uses the same lazy scheme as indexOfId, keyed by package UID.
		if(packageUidIndex == null){
			packageUidIndex = new XHashtable();
			int i = 0; 
			for(int size = this.items.size(); i < size ; i++){
				PackageInfo item = this.items.get(i);
				packageUidIndex.put(item.getPackageUID(), i);
			}
		}
		Object objTemp = packageUidIndex.get(strUID);
		if(objTemp != null){
			result = ConvertUtil.toInt(objTemp);
		}
		return result;
	}

	public int indexOf(PackageInfo o) {
		return items.indexOf(o);
	}

	public int lastIndexOf(PackageInfo o) {
		return items.lastIndexOf(o);
	}

	public boolean add(int index, PackageInfo o) {
		boolean bOk = false;
		if(o != null){
			int nIndex = index;
			// Out-of-range positions append: with three items, index 5 or -1 both become 3.
			if(nIndex < 0 || nIndex >= this.items.size()){
				nIndex = this.items.size();
			}
			o.setParentForLoad(this);
			bOk = true;
			this.items.add(nIndex, o);
		}
		if(bOk){
			refreshSchema();
		}
		return bOk;
	}

	public PackageInfo get(int index) {
		PackageInfo result = null;
		// Out-of-range indexes, including the -1 from a failed lookup, return null instead of
		// throwing.
		if(index >= 0 && index < this.items.size()){
			result = this.items.get(index);
		}
		return result;
	}

	public PackageInfo remove(int index) {
		PackageInfo obj = null;
		if(index >= 0 && index < this.items.size()){
			obj = this.items.remove(index);
		}
		if(obj != null){
			refreshSchema();
		}
		return obj;
	}

	public PackageInfo set(int index, PackageInfo element) {
		PackageInfo obj = null;
		// A null element or an out-of-range index changes nothing and returns null. Otherwise the
		// replaced item is returned and a refresh follows.
		if(element != null && index >= 0 && index < this.items.size()){
			element.setParentForLoad(this);
			obj = this.items.set(index, element);
		}
		if(obj != null){
			refreshSchema();
		}
		return obj;
	}

	@Override
	public String getXMLTag() {
		return JsonValueBase.ALLATORIxDEMO("");
	}
	@Override
	public void onReadXmlNode(Element xmlNode) {
		// Every child element becomes a PackageInfo, whatever its tag name. Items are appended
		// without add, so neither the indexes nor the schema are reset here.
		List<Element> nodeList = xmlNode.elements();
		int i = 0;
		int nSize = nodeList.size();
		while(i < nSize){
			Element pNodeItem = nodeList.get(i);
			PackageInfo item = new PackageInfo(this);
			item.onReadXmlNode(pNodeItem);
			items.add(item);
			i++;
		}
	}

	@Override
	public void onSaveXmlNode(Element xmlNode, boolean bExportSpaceAttr) {
		Iterator<PackageInfo> iter = this.iterator();
		while(iter.hasNext()){
			PackageInfo item = iter.next();
			// Each package is written into its own new child element under xmlNode, named by the
			// value returned here.
			item.onSaveXmlNode(XmlUtil.appendNode(xmlNode,SqlDBSchema.ALLATORIxDEMO("")),bExportSpaceAttr);
		}
	}

	@Override
	public Class<?> getElementClassType() {
		return PackageInfo.class;
	}

	@Override
	public void onReadJsonValue(JsonValue jVal) {
		// Input that is not an array leaves the collection as it was.
		if(jVal.isArray()){
			JsonArray jArr = jVal.getValToArray();
			int i = 0;
			for(int size = jArr.size(); i < size ; i++){
				JsonValue jItem = jArr.get(i);
				PackageInfo item = new PackageInfo(this);
				item.onReadJsonValue(jItem);
				this.items.add(item);
			}
		}
	}

	@Override
	public void onSaveJsonValue(JsonValue jVal, boolean bExportSpaceAttr) {
		// A null target is first turned into an empty array so items can be appended; a target
		// that already holds an array is appended to.
		if(jVal.isNull()){
			jVal.setValue(new JsonArray());
		}
		Iterator<PackageInfo> iter = this.iterator();
		while(iter.hasNext()){
			PackageInfo item = iter.next();
			jVal.appendArrItemByRef(item.toJsonValue(bExportSpaceAttr));
		}
	}
	
	private void refreshSchema(){
		packageIdIndex = null;
		packageUidIndex = null;
		// The indexes are cleared before the schema refresh, so lookups rebuild from the current
		// list even when no schema is reachable.
		MetadataSchema schema = this.getSchema();
		if(schema != null){
			schema.refreshCache();
		}
	}
	
	/**根据关系包ID获取关系包对象*/
	public PackageInfo getById(String strId){
		// An unknown id yields null through get(-1).
		return get(this.indexOfId(strId));
	}
	
	/**根据关系包UID获取关系包对象*/
	public PackageInfo getByUID(String strUID){
		return get(this.indexByUid(strUID));
	}
	
	/**根据关系包ID移除关系包对象*/
	public PackageInfo removeById(String strId){
		// An unknown id removes nothing and returns null.
		return remove(this.indexOfId(strId));
	}
	
	/**根据关系包UID移除关系包对象*/
	public PackageInfo removeByUID(String strUID){
		return remove(this.indexByUid(strUID));
	}
	
	
}
