/*
 * Holds an ordered list of FrmStateBarItem objects that can be written to and read from both XML
 * and JSON, and looked up by position or by item id. Items live in a Vector, and indexOfId builds
 * a table from item id to position on the first id lookup and reuses it afterwards. add, set, both
 * remove methods, removeAll, retainAll, addAll and clear drop that table whenever they report a
 * change, so the next id lookup rebuilds it from the current order. Serialization walks the items
 * in list order and lets each item write or read its own content.
 */
package xos.metadata.schema.entity.form;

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
import xos.script.ScriptCache;

/**
 * 状态栏集合
 */
public class FrmStateBarItemColl extends JsonSerializableBase implements java.util.Collection<FrmStateBarItem>,IConvertJsonArray{

	private static final long serialVersionUID = 6085233742100164923L;

	/**
	 * Backing list in insertion order; add and set refuse null and the read methods only append
	 * new items, so it never holds null, which lets set and remove(int) treat a null result as
	 * "nothing changed".
	 */
	private Vector<FrmStateBarItem> items;
	/**
	 * Map from item id to position, built on demand by indexOfId; null means not yet built or out
	 * of date. Positions in it match only the list order at build time, which is why changes reset
	 * it.
	 */
	private XHashBase idIndex=null;

	public FrmStateBarItemColl(){
		items=new Vector<FrmStateBarItem>();
	}

	@Override
	public FrmStateBarItemColl clone(){
		// Copies go through add, so the new collection holds cloned items and starts with its own
		// unbuilt id map.
		FrmStateBarItemColl coll=new FrmStateBarItemColl();
		FrmStateBarItem item;
		for(Iterator<FrmStateBarItem> it=this.iterator();it.hasNext();){
			item=it.next();
			coll.add(item.clone());
		}
		return(coll);
	}

	@Override
	public void onSaveXmlNode(Element xmlNode, boolean bExportSpaceAttr) {
		for(Iterator<FrmStateBarItem> it=this.iterator();it.hasNext();){
			FrmStateBarItem item=it.next();
			// Each item writes into its own new child element appended under xmlNode, one child
			// per item in list order.
			item.onSaveXmlNode(XmlUtil.appendNode(xmlNode,ScriptCache.ALLATORIxDEMO("")),bExportSpaceAttr);
		}
	}

	@Override
	public boolean addAll(Collection<? extends FrmStateBarItem> c) {
		// Returns true if at least one element was added; add skips nulls, so a null argument, an
		// empty collection or one holding only nulls all give false.
		boolean bRetur=false;
        if(c!=null){
            Iterator<? extends FrmStateBarItem> it_v=c.iterator();
            while(it_v.hasNext()){
            	FrmStateBarItem e=it_v.next();
            	boolean bRtn=this.add(e);
            	if(bRetur||bRtn){//有一个成功便算成功
            		bRetur=true;
            	}
            }
            if(bRetur){//如果有成功的，将索引记录置为无效
            	this.invalidateIndex();
            }
    		return(bRetur);
        }
        else{
    		return(bRetur);
        }
	}

	public FrmStateBarItem set(int index, FrmStateBarItem element) {
		FrmStateBarItem retEle=null;
		// A null replacement is refused and nothing changes, keeping the list free of nulls.
		if(element==null){
			return(retEle);
		}
		// An out-of-range index leaves the list alone and returns null, e.g. index 3 on a two-item
		// list.
		if(index>=0&&index<items.size()){
			retEle=items.set(index,element);
		}
		// Vector.set hands back the previous item, which is non-null since the list holds no
		// nulls; the new item may carry a different id, so the map is dropped.
		if(retEle!=null){
			//如果有成功的，将索引记录置为无效
			this.invalidateIndex();
		}
		return(retEle);
	}

	private int indexOfId(String strId){
		int retIndex=-1;

		// Rebuilds only when invalidated, mapping each item's id to its position: items with ids
		// a, b, c give a→0, b→1, c→2.
		if(idIndex==null){
			idIndex=new XHashtable();
			Integer size=items.size();
			FrmStateBarItem item;
			for(Integer i=0;i<size;i++){
				item=items.get(i);
				idIndex.put(item.getItemId(),i);
			}
		}
		// An id missing from the map yields -1, which get(int) and remove(int) treat as out of
		// range and answer with null.
		Object retObj=idIndex.get(strId);
		if(retObj!=null){
			retIndex=ConvertUtil.toInt(retObj);
		}
		return(retIndex);
	}

	@Override
	public void onSaveJsonValue(JsonValue jVal,boolean bExportSpaceAttr) {
		// A null target first becomes an empty JSON array, so an empty collection still saves as
		// an empty array.
		if(jVal.isNull()){
			jVal.setValue(new JsonArray());
		}
		for(Iterator<FrmStateBarItem> it=this.iterator();it.hasNext();){
			FrmStateBarItem item=it.next();
			JsonValue rowVal=item.toJsonValue(bExportSpaceAttr);
			jVal.appendArrItemByRef(rowVal);
		}
	}

	@Override
	public String getXMLTag() {
		return(XOSException.ALLATORIxDEMO(""));
	}

	@Override
	public void clear() {
		// Skips the map reset when already empty, since nothing changed.
		if(items.size()>0){
			items.clear();
			//如果有成功的，将索引记录置为无效
			this.invalidateIndex();
		}
	}

	@Override
	public void onReadJsonValue(JsonValue jVal) {
		// Anything other than a JSON array is ignored and the current items stay; each array entry
		// becomes a new item appended after any existing ones.
		if(jVal.isArray()){
			JsonArray array=jVal.getValToArray();
			JsonValue rowVal;
			FrmStateBarItem item;
			Integer size=array.size();
			for(Integer i=0;i<size;i++){
				rowVal=array.get(i);
				item=new FrmStateBarItem();
				item.onReadJsonValue(rowVal);
				items.add(item);
			}
		}
	}

	/**
	 * 将指定的元素追加到此数组列表的末尾。
	 * @param element 要添加到此列表中的元素。
	 */
	public boolean add(FrmStateBarItem element) {
		boolean bRetur=false;
		if(element!=null){
			// Only a non-null element reaches the list; null is reported as false.
			bRetur=items.add(element);
		}
		if(bRetur){
			//如果有成功的，将索引记录置为无效
			this.invalidateIndex();
		}
		return(bRetur);
	}

	/**
	 * 使id索引记录表无效
	 */
	private void resetIndex(){
		idIndex=null;
	}

	/**
	 * 返回此数组列表中的元素数。
	 * @return 此列表中的元素数。
	 */
	public int size() {
		return items.size();
	}

	/**
	 * 将指定的元素插入此数组列表中的指定位置
	 * @param index - 指定元素的位置索引
	 * @return 元素为null时返回false，否则返回true
	 */
	public boolean add(int index,FrmStateBarItem element) {
		boolean bRetur=false;

		if(element==null){
			return(bRetur);
		}

		//如果位置不正确，则把这个元素追加到末尾
		int runIndex;
		// Any index outside 0..size-1 appends instead: with three items, index 5 or -1 inserts at
		// position 3, while index 1 inserts before the current second item.
		if(index<0||index>=items.size()){
			runIndex=items.size();
		}
		else{
			runIndex=index;
		}
		items.add(runIndex, element);
		bRetur=true;
		if(bRetur){
			//如果有成功的，将索引记录置为无效
			this.invalidateIndex();
		}
		return(bRetur);
	}

	public FrmStateBarItem removeByKey(String strKey) {
		// An unknown id gives -1, so remove returns null and the list is unchanged.
		int index=this.indexOfId(strKey);
		FrmStateBarItem retItem=remove(index);
		return(retItem);
	}

	/**
	 * 从此列表中移除包含在指定的集合中的所有元素
	 */
	public boolean removeAll(Collection<?> c) {
		boolean bRetur;
		// Vector.removeAll drops every element equal to any member of c, not just first matches.
		bRetur=items.removeAll(c);
		if(bRetur){
			//如果有成功的，将索引记录置为无效
			this.invalidateIndex();
		}
		return(bRetur);
	}

	/**
	 * 返回一个实际类型是数组的数组列表中的所有元素，其中包含该列表中以正确的顺序相应的元素;返回的数组的运行时类型是指定数组的。
	 * 最好使用toArray(T[] a)。常用的toArray()方法作为一个桥梁，建立一个基于/之间的数组抽象的API
	 * @param array -
	 * @return 包含这个列表中的所有元素
	 */
	public <T> T[] toArray(T[] array) {
		return items.toArray(array);
	}

	/**
	 * 返回该列表中指定位置的元素
	 * @param index - int 要返回的元素的 index。
	 * @return 指定位置处的元素，如果index不正确则返回null
	 */
	public FrmStateBarItem get(int index) {
		// Out-of-range positions, including the -1 from a failed id lookup, return null instead of
		// throwing.
		if((index>=0)&&(index<items.size())){
			return items.get(index);
		}
		else{
			return(null);
		}
	}

	/**
	 * 判断集合中是否包含指定集合中的所有元素
	 */
	public boolean containsAll(Collection<?> c) {
		return items.containsAll(c);
	}

	@Override
	public Class<?> getElementClassType() {
		return FrmStateBarItem.class;
	}

	/**
	 * 移除在此集合中第一个出现的指定元素
	 */
	public boolean remove(Object o) {
		boolean bRetur;
		// Removes only the first equal occurrence; the map is reset only when something was
		// removed.
		bRetur=items.remove(o);
		if(bRetur){
			//如果有成功的，将索引记录置为无效
			this.invalidateIndex();
		}
		return(bRetur);
	}

	@Override
	public void onReadXmlNode(Element xmlNode) {
		// Every child element, whatever its tag, is read as one item and appended after any
		// existing items.
		List xmlList=xmlNode.elements();
		Integer size=xmlList.size();
		Element xmlChildNode;
		FrmStateBarItem item;
		for(Integer i=0;i<size;i++){
			xmlChildNode=(Element)xmlList.get(i);
			item=new FrmStateBarItem();
			item.onReadXmlNode(xmlChildNode);
			items.add(item);
		}
	}

	/**
	 * 按Id返回元素，如果集合中没有该元素则返回null
	 * @param strId - 元素的Id值
	 * @return
	 */
	public FrmStateBarItem get(String strId){
		// Resolves the id through the cached map, then reuses the bounds-checked get(int).
		int index=this.indexOfId(strId);
		return(this.get(index));
	}

	/**
	 * 使索引记录表无效
	 */
	private void invalidateIndex(){
		// Dropping the map is enough, because indexOfId rebuilds it on the next id lookup.
		this.resetIndex();
	}

	/**
	 * 返回此列表中首次出现的指定元素的下标，如果集合中没有该元素则返回-1
	 * @param element - 元素
	 * @return
	 */
	public int indexOf(FrmStateBarItem element) {
		return items.indexOf(element);
	}

	/**
	 * 判断集合中是否包含指定的元素
	 */
	public boolean contains(Object o) {
		return items.contains(o);
	}

	/**
	 * 返回一个在此列表中的元素上以正确的顺序进行迭代的迭代器。
	 */
	@Override
	public Iterator<FrmStateBarItem> iterator() {
		return items.iterator();
	}

	/**
	 * 保留集合中包含在指定集合中的元素，移除不在其中的元素。
	 */
	public boolean retainAll(Collection<?> c) {
		boolean bRetur;
		// Keeps only elements also in c; the map is reset only if something was removed.
		bRetur=items.retainAll(c);
		if(bRetur){
			//如果有成功的，将索引记录置为无效
			this.invalidateIndex();
		}
		return(bRetur);
	}

	/**
	 * 删除此列表中指定位置的元素
	 * @param index - 要删除的元素的下标
	 * @return 从列表中删除的元素。
	 */
	public FrmStateBarItem remove(int index) {
		FrmStateBarItem retEle=null;
		// An invalid index returns null without touching the list or the id map.
		if(index>=0&&index<items.size()){
			retEle=items.remove(index);
		}
		if(retEle!=null){
			//如果有成功的，将索引记录置为无效
			this.invalidateIndex();
		}
		return(retEle);
	}

	/**
	 * 返回实际类型为object[]的包含此列表中所有元素的数组，其中包含该列表中以正确的顺序相应的元素。
	 * 常用的toArray()方法作为一个桥梁，建立一个基于/之间的数组抽象的API
	 */
	public Object[] toArray() {
		return items.toArray();
	}

	/**
	 * 当集合中不包任何元素时返回true。
	 */
	public boolean isEmpty() {
		return items.isEmpty();
	}

	/**
	 * This collection keeps no parent, so the call does nothing.
	 */
	@Override
	public void setParentForLoad(Object parentObj) {
	}

	/**
	 * 返回此列表中最后出现的指定元素的下标，如果集合中没有该元素则返回-1
	 * @param element - 元素
	 * @return
	 */
	public int lastIndexOf(FrmStateBarItem element) {
		return items.lastIndexOf(element);
	}

}
