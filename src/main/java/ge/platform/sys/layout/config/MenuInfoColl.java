/*
 * Keeps an ordered list of MenuInfo entries that forms one level of a menu tree, owned either by a
 * MenuGroup or by a parent MenuInfo. Each insertion sets the entry's parent to this collection,
 * and each change that alters the list drops a lazily built id-to-position table and asks the
 * owning MenuGroup to refresh its cache. Lookups by menu id go through that table, which is
 * rebuilt on first use after any change. Reading from XML or JSON creates a child MenuInfo per
 * element and appends it directly, while saving writes each entry in list order.
 */
package ge.platform.sys.layout.config;

import ge.platform.client.MDClient;
import ge.platform.sys.sysinfo.SysInfoUtil;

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

public class MenuInfoColl extends JsonSerializableBase implements Collection<MenuInfo>, IConvertJsonArray
{
	private static final long serialVersionUID = 6983788697094443475L;
	
	private Vector<MenuInfo> items = new Vector<MenuInfo>();
	/**
	 * Maps menu id to list position; null means stale and is rebuilt by indexOfId on the next id
	 * lookup.
	 */
	private XHashBase idIndex = null;
	/**
	 * Either a MenuGroup, a MenuInfo or another object; only the first two are followed by
	 * getGroup.
	 */
	private Object parent = null;
	
	/**
	 * Skips the group refresh when the list is already empty, so the constructors' clear() calls
	 * cause no cache work.
	 */
	@Override
	public void clear() {
		if(this.items.size()>0){
			this.items.clear();
			this.refreshGroup();
		}
	}
	
	/**
	 * Matches classes exactly; a parent MenuInfo resolves its group through its own collection, so
	 * the walk repeats until a MenuGroup or a non-matching parent is found.
	 */
	public MenuGroup getGroup(){
		MenuGroup gp = null;
		if(this.parent!=null){
			if(this.parent.getClass()==MenuGroup.class)
				gp = ((MenuGroup)this.parent);
			else if(this.parent.getClass()==MenuInfo.class)
				gp = ((MenuInfo)this.parent).getGroup();
		}
		return gp;
	}
	
	@Override
	public void setParentForLoad(Object oParent){
		this.parent = oParent;
	}
	
	public void refreshCache(){
		this.idIndex = null;
		for(MenuInfo it:this.items){
			it.refreshCache();
		}
	}

	@Override
	public boolean retainAll(Collection<?> c) {
		boolean bRet = this.items.retainAll(c);
		if(bRet)
			this.refreshGroup();
		return bRet;
	}

	@Override
	public boolean remove(Object o) {
		boolean bRet = this.items.remove(o);
		if(bRet)
			this.refreshGroup();
		return bRet;
	}
	
	/**
	 * An index that is negative or not below the current size appends at the end: with 3 items,
	 * both index 7 and index -1 insert at position 3. A null entry is rejected and false is
	 * returned.
	 */
	public boolean add(int index,MenuInfo o){
		boolean bRet = false;
		if(o==null) return bRet;
		int idx = index<0||index>=this.items.size()?this.items.size():index;
		o.setParentForLoad(this);
		bRet = true;
		this.items.add(idx, o);
		if(bRet)
			this.refreshGroup();
		return bRet;
	}
	
	/**
	 * Items are appended after any already present, and no group refresh is made while reading.
	 */
	@Override
	public void onReadJsonValue(JsonValue jVal){
		if(jVal.isArray()){
			JsonArray jArr = jVal.getValToArray();
			for(int i=0,len=jArr.size();i<len;i++){
				JsonValue itemJson = jArr.get(i);
				MenuInfo itemData = new MenuInfo(this);
				itemData.onReadJsonValue(itemJson);
				this.items.add(itemData);
			}
		}
	}
	
	/**
	 * Replaces only within the current bounds; a null entry or an index outside 0..size-1 changes
	 * nothing and returns null.
	 */
	public MenuInfo set(int index, MenuInfo o) {
		MenuInfo oldItem = null;
		if(o==null || index<0 || index>=this.items.size()) return oldItem;
		o.setParentForLoad(this);
		oldItem = this.items.set(index, o);
		if(oldItem!=null)
			this.refreshGroup();
		return oldItem;
	}
	
	/**
	 * Builds the table from the current list on first use after invalidation, then returns -1 for
	 * an unknown id.
	 */
	private int indexOfId(String strId){
		int idx = -1;
		if(this.idIndex==null){
			this.idIndex = new XHashtable();
			for(int i=0,len = this.items.size();i<len;i++){
				MenuInfo it = this.items.get(i);
				this.idIndex.put(it.getMenuId(), i);
			}
		}
		Object obj = this.idIndex.get(strId);
		if(obj!=null)
			idx = ConvertUtil.toInt(obj);
		return idx;
	}
	
	/**
	 * Deep copy: each entry is cloned and added through add(), which re-parents the clone to the
	 * new collection. The new collection keeps this collection's parent object.
	 */
	@Override
	public MenuInfoColl clone(){
		MenuInfoColl nNew = new MenuInfoColl(this.parent);
		Iterator<MenuInfo> iter = this.iterator();
		while(iter.hasNext()){
			MenuInfo it = iter.next();
			MenuInfo nNewItem = it.clone();
			nNew.add(nNewItem);
		}
		return nNew;
	}

	@Override
	public int size() {
		return this.items.size();
	}

	public int lastIndexOf(MenuInfo o) {
		return this.items.lastIndexOf(o);
	}
	
	/**
	 * Out-of-range indexes, including the -1 from a failed id lookup, yield null instead of
	 * throwing.
	 */
	public MenuInfo get(int index) {
		return index<0||index>=this.items.size()?null:this.items.get(index);
	}

	public MenuInfo getParentInfo() {
		MenuInfo mi = null;
		if(this.parent!=null && this.parent.getClass()==MenuInfo.class)
			mi = (MenuInfo)this.parent;
		return mi;
	}

	/**
	 * Called after every successful change so that positions cached in idIndex never outlive a
	 * reorder.
	 */
	private void refreshGroup() {
		this.idIndex = null;
		MenuGroup gp = this.getGroup();
		if(gp!=null)
			gp.refreshCache();
	}

	@Override
	public boolean removeAll(Collection<?> c) {
		boolean bRet = this.items.removeAll(c);
		if(bRet)
			this.refreshGroup();
		return bRet;
	}

	/**
	 * Each element is re-parented to this collection and added through add(), which refreshes per
	 * item; the result turns true once any add succeeds and stays true.
	 */
	@Override
	public boolean addAll(Collection<? extends MenuInfo> c) {
		boolean bRet = false;
		if(c==null) return bRet;
		Iterator<? extends MenuInfo> iter = c.iterator();
		while(iter.hasNext()){
			MenuInfo it = iter.next();
			it.setParentForLoad(this);
			if(this.add(it) || bRet)
				bRet = true;
		}
		if(bRet)
			this.refreshGroup();
		return bRet;
	}
	
	public int indexOf(MenuInfo o) {
		return this.items.indexOf(o);
	}

	/**
	 * An invalid index returns null and triggers no refresh, so removeById on an unknown id is a
	 * no-op.
	 */
	public MenuInfo remove(int index) {
		MenuInfo oldItem = null;
		if(index>=0 && index<this.items.size())
			oldItem = this.items.remove(index);
		if(oldItem!=null)
			this.refreshGroup();
		return oldItem;
	}
	
	public MenuInfoColl() {
		super();
		this.clear();
	}

	/**
	 * A null JSON value is first turned into an empty array so that each entry's JSON can be
	 * appended to it in list order.
	 */
	@Override
	public void onSaveJsonValue(JsonValue jVal, boolean bExportSpaceAttr) {
		if(jVal.isNull())
			jVal.setValue(new JsonArray());
		Iterator<MenuInfo> iter = this.iterator();
		while(iter.hasNext()){
			MenuInfo it = iter.next();
			JsonValue joItem = it.toJsonValue(bExportSpaceAttr);
			jVal.appendArrItemByRef(joItem);
		}
	}
	
	public MenuInfoColl(Object oParent){
		super();
		this.clear();
		this.setParentForLoad(oParent);
	}
	
	@Override
	public boolean add(MenuInfo o) {
		boolean bRet = false;
		if(o==null) return bRet;
		o.setParentForLoad(this);
		bRet = this.items.add(o);
		if(bRet)
			this.refreshGroup();
		return bRet;
	}

	@Override
	public Class<?> getElementClassType() {
		return MenuInfo.class;
	}

	/**
	 * Performs no checks and always reports success.
	 */
	public boolean valid(StringBuilder strErrorBuild){
		return true;
	}

	@Override
	public <T> T[] toArray(T[] a) {
		return this.items.toArray(a);
	}

	@Override
	public boolean contains(Object o) {
		return this.items.contains(o);
	}

	/**
	 * Resolves the id through the cached table; an unknown id gives -1, which get(int) turns into
	 * null.
	 */
	public MenuInfo get(String strId) {
		int idx = this.indexOfId(strId);
		return this.get(idx);
	}

	@Override
	public Object[] toArray() {
		return this.items.toArray();
	}

	public MenuInfo removeById(String strId) {
		int idx = this.indexOfId(strId);
		return this.remove(idx);
	}
	
	@Override
	public Iterator<MenuInfo> iterator() {
		return this.items.iterator();
	}

	@Override
	public boolean isEmpty() {
		return this.items.isEmpty();
	}

	@Override
	public boolean containsAll(Collection<?> c) {
		return this.items.containsAll(c);
	}

	/**
	 * Writes one child element per entry, under a tag from a decryptString call, and lets the
	 * entry fill it.
	 */
	@Override
	public void onSaveXmlNode(Element xmlNode, boolean bExportSpaceAttr) {
		Iterator<MenuInfo> iter = this.iterator();
		while(iter.hasNext()){
			MenuInfo it = iter.next();
			Element nEle = XmlUtil.appendNode(xmlNode, MDClient.decryptString(""));
			it.onSaveXmlNode(nEle, bExportSpaceAttr);
		}
	}

	/**
	 * Every child element becomes an entry, whatever its tag, and is appended without refreshing
	 * the group or resetting idIndex.
	 */
	@Override
	public void onReadXmlNode(Element xmlNode) {
		List<Element> nodes = xmlNode.elements();
		for(int i=0,len=nodes.size();i<len;i++){
			Element nEle = nodes.get(i);
			MenuInfo itemNode = new MenuInfo(this);
			itemNode.onReadXmlNode(nEle);
			this.items.add(itemNode);
		}
	}

	@Override
	public String getXMLTag() {
		return SysInfoUtil.decryptString("");
	}
}
