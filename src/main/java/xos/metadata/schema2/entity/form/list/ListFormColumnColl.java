/*
 * Keeps an ordered list of list-form columns whose items may hold child columns of their own, so
 * the list forms a tree. Changes made through the public mutators call refreshSchema, which drops
 * the lazy cell-id index and asks the owning schema to refresh its cache. The schema is found
 * through the parent, a ListFormView or ListFormColumn, and the entity it resolves to, which is
 * cached. Loading from XML or JSON builds each column with this collection as its parent and
 * appends it directly to the list. Lookup by cell id goes through the index, which is rebuilt on
 * first use.
 */
package xos.metadata.schema2.entity.form.list;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.dom4j.Element;

import xos.ConvertUtil;
import xos.XmlUtil;
import xos.db.DB_DSN;
import xos.io.JsonSerializableBase;
import xos.json.IConvertJsonArray;
import xos.json.JsonArray;
import xos.json.JsonValue;
import xos.lang.XHashtable;
import xos.metadata.schema2.EntInfo;
import xos.metadata.schema2.MetadataSchema;
import xos.sql.BuildSQL;

public class ListFormColumnColl extends JsonSerializableBase implements Collection<ListFormColumn>,IConvertJsonArray{
	
	private static final long serialVersionUID = -6399849939656165968L;
	
	@Override
	public Class<?> getElementClassType(){
		return ListFormColumn.class;
	}
	/**
	 * Inserts at a position, and any index outside 0..size-1 appends instead: with 3 items, index
	 * 7 or -1 puts the column at position 3. A null column is ignored and returns false without
	 * refreshing.
	 */
	public boolean add(int index,ListFormColumn formCol) {
		boolean updT = false;
		if(formCol != null){
			if(index < 0 || index >= this.items.size()){
				index = this.items.size();
			}
			this.items.add(index, formCol);
			updT = true;
		}
		if(updT){
			this.refreshSchema();
		}
		return updT;
	}
	/**
	 * Must run after every structural change, because the cell-id index stores positions that go
	 * stale once items shift.
	 */
	private void refreshSchema(){
		this.cellIdIndex = null;
		MetadataSchema schema = getSchema();
		if(schema != null){
			schema.refreshCache();
		}
	}
	@Override
	public boolean add(ListFormColumn formCol) {
		boolean updT = false;
		if(formCol != null){
			updT = this.items.add(formCol);
		}
		if(updT){
			this.refreshSchema();
		}
		return updT;
	}
	@Override
	public boolean addAll(Collection<? extends ListFormColumn> formCols) {
		boolean unmt = false;
		if(formCols != null){
			for(ListFormColumn formCol : formCols){
				if(!this.add(formCol)){
					if(!unmt){
						unmt = false;
					}
				}else{
					unmt = true;
				}
			}
			if(unmt){
				this.refreshSchema();
			}
		}
		return unmt;
	}
	public int indexOf(ListFormColumn dbCol) {
		return this.items.indexOf(dbCol);
	}
	/**
	 * Walks the column tree depth-first. A column with no children counts as a leaf and is
	 * appended to the target, while a column with children is replaced by its own leaves.
	 */
	private void collect(ListFormColumnColl formCols){
		for(ListFormColumn formCol : this){
			if(formCol.getColumns().size() <= 0){
				formCols.add(formCol);
			}else{
				formCol.getColumns().collect(formCols);
			}
		}
	}
	@Override
	public void onSaveXmlNode(Element eRowSetColumns,boolean bOutInvalidData) {
		// Writes one child element per column, in list order, and lets the column fill its own
		// content.
		for(ListFormColumn formCol : this ){
			Element eRowSetColumn = XmlUtil.appendNode(eRowSetColumns, BuildSQL.decode(""));		
			formCol.onSaveXmlNode(eRowSetColumn,bOutInvalidData);
		}
	}
	// lazily builds the cellId -> position index
	private int indexOfCellId(String strCellId){
		int idx = -1;
		// Built on demand from cell id to position, and cleared by refreshSchema and refreshCache.
		// Lookups after a change therefore recompute positions.
		if(this.cellIdIndex == null){
			this.cellIdIndex = new XHashtable();
			for(Integer i = 0; i < this.items.size();i++){
				ListFormColumn ifrmCol = this.items.get(i);
				this.cellIdIndex.put(ifrmCol.getCellId(),i);
			}
		}
		Object oIdx = this.cellIdIndex.get(strCellId);
		// An id that is not found gives -1, which get(int) and remove(int) treat as out of range
		// and answer with null.
		return oIdx != null ? ConvertUtil.toInt(oIdx) : idx;
	}
	@Override
	public void setParentForLoad(Object parent) {
		this.parent = parent;
		// Clears the cached entity so getEntity resolves it again from the new parent.
		this.entity = null;
	}
	@Override
	public void onReadXmlNode(Element eRowSetColumns) {
		List lRowSetColumns = eRowSetColumns.elements(); 
		for(Integer i = 0; i < lRowSetColumns.size(); i++){		 
			Element eRowSetColumn = (Element)lRowSetColumns.get(i);
			ListFormColumn formCol = new ListFormColumn(this);
			formCol.onReadXmlNode(eRowSetColumn);
			// Appends directly, so loading does not call refreshSchema.
			this.items.add(formCol);
		}
	}
	@Override
	public ListFormColumnColl clone(){
		// The copy keeps the same parent and clones each column. Each add into it runs
		// refreshSchema.
		ListFormColumnColl clone = new ListFormColumnColl(this.parent);
		for(ListFormColumn formCol : this){
			clone.add(formCol.clone());
		}
		return clone;
	}
	@Override
	public void clear() {
		if(this.items.size() > 0){
			this.items.clear();
			this.refreshSchema();
		}
	}
	public void refreshCache(){
		this.cellIdIndex = null;
		for(Integer i = 0; i < this.items.size();i++){
			ListFormColumn ifrmCol = this.items.get(i);
			ifrmCol.refreshCache();
		}
	}
	/**
	 * The result has no parent, so it has no entity or schema, and changing it refreshes nothing
	 * beyond its own index. For columns A (children B, C) and D, it holds B, C and D.
	 */
	public ListFormColumnColl getLeafColumns() {
		ListFormColumnColl leafColumns = new ListFormColumnColl();
		this.collect(leafColumns);
		return leafColumns;
	}
	@Override
	public boolean remove(Object formCol) {
		boolean updT = this.items.remove(formCol);
		if(updT){
			this.refreshSchema();
		}
		return updT;
	}
	public boolean valid(StringBuilder strErrorBuild) {
		boolean bIsValid = true;
		
		return bIsValid;
	}
	/**
	 * Matches the parent by exact runtime class, so a subclass of either type leaves the entity
	 * null. A resolved entity stays cached until setParentForLoad runs.
	 */
	public EntInfo getEntity() {
		if(this.entity == null){
			if(this.parent != null){
				if(this.parent.getClass() == ListFormView.class){
					ListFormView frmView = (ListFormView)this.parent;
					if(frmView != null){
						this.entity = frmView.getEntity();
					}
				}else if(this.parent.getClass() == ListFormColumn.class){
					ListFormColumn frmCol = (ListFormColumn)this.parent;
					if(frmCol != null){
						this.entity = frmCol.getEntity();
					}
				}
			}
		}
		return this.entity;
	}
	public MetadataSchema getSchema() {
		EntInfo entity = this.getEntity();
		return entity != null ? entity.getSchema() : null;
	}
	@Override
	public void onSaveJsonValue(JsonValue jText, boolean bOutInvalidData) {
		// A null value is first turned into an empty array, then each column's JSON is appended in
		// list order.
		if(jText.isNull()){
			jText.setValue(new JsonArray());
		}
		for(ListFormColumn frmCol : this){
			jText.appendArrItemByRef(frmCol.toJsonValue(bOutInvalidData));
		}
	}
	@Override
	public void onReadJsonValue(JsonValue jVal) {
		// Anything that is not an array is ignored, leaving the current items unchanged.
		if(jVal.isArray() == false){
			return;
		}
		JsonArray jArr = jVal.getValToArray();
		for(Integer i = 0;i < jArr.size();i++){
			JsonValue jItem = jArr.get(i);
			ListFormColumn frmCol = new ListFormColumn(this);
			frmCol.onReadJsonValue(jItem);
			this.items.add(frmCol);
		}
	}
	@Override
	public boolean retainAll(Collection<?> frmCols) {
		boolean updT = this.items.retainAll(frmCols);
		if(updT){
			this.refreshSchema();
		}
		return updT;
	}
	@Override
	public boolean contains(Object dbCol) {
		return this.items.contains(dbCol);
	}
	@Override
	public boolean removeAll(Collection<?> dbCols) {
		boolean updT = this.items.removeAll(dbCols);
		if(updT){
			this.refreshSchema();
		}
		return updT;
	}
	@Override
	public Iterator<ListFormColumn> iterator() {
		return this.items.iterator();
	}
	public int lastIndexOf(ListFormColumn dbCol) {
		return this.items.lastIndexOf(dbCol);
	}
	public ListFormColumn removeByKey(String strKey) {
		int kIdx = this.indexOfCellId(strKey);
		return this.remove(kIdx);
	}
	@Override
	public boolean containsAll(Collection<?> formCols) {
		return this.items.containsAll(formCols);
	}
	/**
	 * Replaces only inside 0..size-1 with a non-null column, and returns the previous item. It
	 * returns null, with no refresh, when nothing is replaced.
	 */
	public ListFormColumn set(int index, ListFormColumn formCol) {
		ListFormColumn rData = null;
		if(formCol != null && index >= 0 && index < this.items.size()){
			rData = this.items.set(index,formCol);
		}
		if(rData != null){
			this.refreshSchema();
		}
		return rData;
	}
	@Override
	public String getXMLTag() {
		return DB_DSN.decode("");
	}
	public ListFormColumn get(String strCellId) {
		return this.get(this.indexOfCellId(strCellId));
	}
	public ListFormColumn get(int index) {
		return index >= 0 && index < this.items.size() ? this.items.get(index) : null;
	}
	@Override
	public int size() {
		return this.items.size();
	}
	@Override
	public Object[] toArray() {
		return this.items.toArray();
	}
	@Override
	public boolean isEmpty() {
		return this.items.isEmpty();
	}
	@Override
	public <T> T[] toArray(T[] a) {
		return this.items.toArray(a);
	}
	/**
	 * Out-of-range indexes, including -1 from a failed cell-id lookup, return null and leave the
	 * list and caches untouched.
	 */
	public ListFormColumn remove(int index) {
		ListFormColumn rData = null;
		if(index >= 0 && index < this.items.size()){
			rData = this.items.remove(index);
		}
		if(rData != null){
			this.refreshSchema();
		}
		return rData;
	}
	private Vector<ListFormColumn> items = new Vector<ListFormColumn>();
	private xos.lang.XHashBase cellIdIndex = null;
	private Object parent = null;
	private EntInfo entity = null;
	/**
	 * clear does nothing here because items starts empty. The parent set next decides how
	 * getEntity finds the schema.
	 */
	public ListFormColumnColl(Object parent){
		this.clear();
		this.setParentForLoad(parent);
	}
	public ListFormColumnColl(){
		super();
	}
}
