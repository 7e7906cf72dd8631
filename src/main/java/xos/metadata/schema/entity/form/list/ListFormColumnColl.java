/*
 * An ordered collection of ListFormColumn nodes, addressable by cell id and backed by a Vector. It
 * serves both as a list form's top-level columns and as the children of a column. Its parent is
 * either a ListFormView or a ListFormColumn, so getEntity climbs the alternating column and
 * collection parents until it reaches the view. Methods that change the contents discard the lazy
 * cell-id index and ask the entity's schema to refresh its cache. Lookup by key builds that index
 * on first use, and getLeafColumns flattens the tree depth-first.
 */
package xos.metadata.schema.entity.form.list;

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
import xos.lang.ByteBuilder;
import xos.lang.XHashBase;
import xos.lang.XHashtable;
import xos.lang.XOSIResultCode;
import xos.metadata.schema.EntInfo;
import xos.metadata.schema.MetadataSchema;

public class ListFormColumnColl extends JsonSerializableBase implements Collection<ListFormColumn>,IConvertJsonArray{

	private static final long serialVersionUID = -6399849939656165968L;
	
    private Vector<ListFormColumn> items = new  Vector<ListFormColumn>();
	
	/**
	 * Lazy map from cellId to position in items. getIndexByKey builds it, and refreshSchema and
	 * refreshCache discard it so it is rebuilt after a change.
	 */
	private XHashBase idIndex = null;
	
	private Object parentObj = null;
	
	private EntInfo entityCache=null;
	
	public String getXMLTag() {
		return XOSIResultCode.ALLATORIxDEMO("");
	}

	/**
	 * Depth-first and in order: a column with no children is appended to the target, and any other
	 * column is descended into. For example, A(B, C(D)), E yields B, D, E. The leaves are the same
	 * objects and still belong to their original collections.
	 */
	private void collectLeafColumns(ListFormColumnColl oFieldColl) {
		for (ListFormColumn oColumn : this) {
			ListFormColumnColl oChildren = oColumn.getColumns();
			if (oChildren.size() <= 0) {
				oFieldColl.add(oColumn);
			} else {
				oChildren.collectLeafColumns(oFieldColl);
			}
		}
	}
	
	@Override
	public void onReadXmlNode(Element xmlNode) {
		// Appends one column per child element, parented to this collection, and does not remove
		// existing items first.
		List<? extends Object> nodes = xmlNode.elements();
		Integer iCount = nodes.size();
		for (Integer i = 0; i < iCount; i++) {
			Element root = (Element) nodes.get(i);
			ListFormColumn o = new ListFormColumn(this);
			o.onReadXmlNode(root);
			items.add(o);
		}
	}
	
	/**
	 * Leaves the collection without a parent, so getEntity and getSchema return null and refreshes
	 * reach no schema.
	 */
	public ListFormColumnColl(){}
	
	public ListFormColumnColl(Object f) {
		this.clear();
		this.setParentForLoad(f);
	}
	
	@Override
	public void onSaveJsonValue(JsonValue jVal, boolean bExportSpaceAttr) {
		// A null target is first turned into an empty array so each column's value can be appended
		// to it.
		if (jVal.isNull()) {
			jVal.setValue(new JsonArray());
		}
		for (ListFormColumn f : this) {
			jVal.appendArrItemByRef(f.toJsonValue(bExportSpaceAttr));
		}
	}
	
	public MetadataSchema getSchema() {
		EntInfo oEnt = this.getEntity();
		return oEnt != null ? oEnt.getSchema() : null;
	}
	
	@Override
	public boolean removeAll(Collection<?> c) {
		boolean b_Result = this.items.removeAll(c);
		if (b_Result) {
			this.refreshSchema();
		}
		return b_Result;
	}

	@Override
	public boolean retainAll(Collection<?> c) {
		boolean b_Result = this.items.retainAll(c);
		if (b_Result) {
			this.refreshSchema();
		}
		return b_Result;
	}
	
	/**
	 * Asks a ListFormView parent directly, or a ListFormColumn parent, which in turn asks its own
	 * collection. Nested columns therefore reach the view's entity. Only those two exact classes
	 * are followed.
	 */
	public EntInfo getEntity() {
		if(entityCache==null&&parentObj != null){
			if(parentObj.getClass()==ListFormView.class){
				ListFormView coll=(ListFormView)parentObj;
				if(coll!=null){
					entityCache=coll.getEntity();
				}
			}else if(parentObj.getClass()==ListFormColumn.class){
				ListFormColumn coll=(ListFormColumn)parentObj;
				if(coll!=null){
					entityCache=coll.getEntity();
				}
			}
		}
		return entityCache;
		
	}
	
	public void setParentForLoad(Object obj) {
		parentObj = obj;
		entityCache=null;
	}
	
	/**
	 * Any change can shift positions, so the id index is discarded before the schema cache is
	 * refreshed.
	 */
	private void refreshSchema() {
		idIndex = null;
		MetadataSchema oSchema = this.getSchema();
		if (oSchema != null) {
			oSchema.refreshCache();
		}
	}
	
	/**
	 * Returns the position of the column whose cellId equals sKey, or -1 when no column matches.
	 * get and remove treat -1 as out of range and return null.
	 */
	private int getIndexByKey(String sKey){
		int result = -1;
		if (idIndex == null) {
			idIndex = new XHashtable();
			Integer count =  items.size();
			for (Integer i = 0; i < count; i++) {
				ListFormColumn node = items.get(i);
				idIndex.put(node.getCellId(), i);
			}
		}
		Object oVal = idIndex.get(sKey);
		if (oVal!=null) {
			result = ConvertUtil.toInt(oVal);
		}
		return result;
	}
	
	@Override
	public boolean addAll(Collection<? extends ListFormColumn> c) {
		boolean bRet = false;
		if(c!=null){
			Iterator<? extends ListFormColumn> it = c.iterator();
			while (it.hasNext()) {
				ListFormColumn o = it.next();
				if(this.add(o)||bRet){
					bRet = true;
				}else{
					bRet = false;
				}
			}
			if (bRet)
			{	
				this.refreshSchema();
			}
		}
		return bRet;
		
	}
	
	/**
	 * An out-of-range index, including -1 from a failed key lookup, returns null instead of
	 * throwing.
	 */
	public ListFormColumn get(int index) {
		return 0 <= index && index < items.size() ? items.get(index) : null;
	}
	
	/**
	 * When the collection is already empty, it does nothing, not even a refresh.
	 */
	public void clear(){
		if(items.size()>0){
			items.clear();
			this.refreshSchema();
		}
	}
	
	/**
	 * The result has no parent, so adding the leaves to it refreshes no schema.
	 */
	public ListFormColumnColl getLeafColumns() {
		
		ListFormColumnColl result = new  ListFormColumnColl();
		this.collectLeafColumns(result);
		return result;
		
	}
	
	public ListFormColumn removeByKey(String key)
	{
		return this.remove(this.getIndexByKey(key));
	}
	
	@Override
	public boolean remove(Object o) {
		boolean b_Result = items.remove(o);
		if (b_Result)
		{						
			this.refreshSchema();
		}
		return b_Result;
	}
	
	/**
	 * An out-of-range index returns null and leaves the collection and caches untouched.
	 */
	public ListFormColumn remove(int index) {
		ListFormColumn oOldNode = null; 
		if (0 <= index && index < items.size()) {
			oOldNode = items.remove(index);
		}
		if (oOldNode != null)
		{	
			this.refreshSchema();
		}
		return oOldNode;
	}
	
	@Override
	public void onReadJsonValue(JsonValue jVal) {
		// Any value that is not an array is ignored. Array items are appended as new columns
		// parented to this collection.
		if (jVal.isArray()) {
			JsonArray arr = jVal.getValToArray();
			Integer size = arr.size();
			for (Integer i = 0; i < size; i++) {
				JsonValue value = arr.get(i);
				ListFormColumn field = new ListFormColumn(this);
				field.onReadJsonValue(value);
				items.add(field);
			}
		}
	}
	
	/**
	 * Discards this level's index and recurses through every column into its children.
	 */
	public void refreshCache() {
		idIndex = null;
		Integer size = items.size();
		for (Integer i = 0; i < size; i++) {
			ListFormColumn column = items.get(i);
			column.refreshCache();
		}
	}
	
	/**
	 * An index below zero, or at or beyond the size, appends: with 3 items, index 7 inserts at
	 * position 3. A null column is rejected with false.
	 */
	public boolean add(int index, ListFormColumn o) {
		boolean b_Result = false;
		if (o != null) {
			int iPos = (index < 0) || (index >= this.items.size()) ? this.items.size() : index;
			this.items.add(iPos, o);
			b_Result = true;
		}
		if (b_Result)
		{						
			this.refreshSchema();
		}
		return b_Result;
	}	
	
	public ListFormColumn get(String key) {
		return this.get(this.getIndexByKey(key));
	}
	
	/**
	 * Replaces only within range and only with a non-null column. Otherwise it returns null
	 * without refreshing.
	 */
	public ListFormColumn set(int index, ListFormColumn o) {
		ListFormColumn oOldNode = null; 
		if (o != null && (0 <= index && index < items.size())) {
			oOldNode = items.set(index, o);
		}
		if (oOldNode != null)
		{	
			this.refreshSchema();
		}
		return oOldNode;
	}
	
	/**
	 * Copies each column through ListFormColumn.clone into a new collection that has this
	 * collection's parent.
	 */
	public ListFormColumnColl clone(){
		ListFormColumnColl coll=new ListFormColumnColl(parentObj);
		for(ListFormColumn f:this){
			coll.add(f.clone());
		}
		return coll;
	}
	
	public Iterator<ListFormColumn> iterator() {
		return items.iterator();
	}

	public Class<?> getElementClassType() {
		return ListFormColumn.class;
	}
	
	public void onSaveXmlNode(Element xmlNode, boolean bExportSpaceAttr) {
		for (ListFormColumn f : this) {
			// Each column writes its values into its own newly appended child element.
			Element child = XmlUtil.appendNode(xmlNode, ByteBuilder.ALLATORIxDEMO(""));
			f.onSaveXmlNode(child, bExportSpaceAttr);
		}
	}
	
	@Override
	public boolean add(ListFormColumn o){
		boolean b_Result = false;
		if(o != null){
		   b_Result = items.add(o) ? true : false;
		}
		if (b_Result)
		{	
			this.refreshSchema();
		}
		return b_Result;
	}
	
	public boolean contains(Object o){
		return this.items.contains(o);
	}
	
	public Object[] toArray(){
		return items.toArray();
	}
	
	public int lastIndexOf(ListFormColumn o){
		return items.lastIndexOf(o);
	}
	
	public boolean valid(StringBuilder strErrorBuild) {
		
		return true;
	}
	
	public boolean isEmpty(){
		return items.isEmpty();
	}
	
	public <T> T[] toArray(T[] a){
		return items.toArray(a);
	}
	
	public int size(){
		return items.size();
	}
	
	public int indexOf(ListFormColumn o){
		return items.indexOf(o);
	}
	
	public boolean containsAll(Collection<?> c){
		return items.containsAll(c);
	}

}
