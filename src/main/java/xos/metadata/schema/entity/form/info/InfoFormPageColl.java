/*
 * Keeps an ordered list of form pages that callers can reach by position or by page id, and saves
 * or loads that list as a JSON array or as child XML elements. Each call that changes the list
 * goes through refreshSchema. That call drops the lazy id index and asks the owning schema to
 * refresh its cache. The owning entity is found through a parent that must be an InfoForm, and it
 * stays cached until setParentForLoad sets a new parent.
 */
package xos.metadata.schema.entity.form.info;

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
import xos.lang.XOSErrorCode;
import xos.lang.XOSIResultCode;
import xos.metadata.schema.EntInfo;
import xos.metadata.schema.MetadataSchema;

public class InfoFormPageColl extends JsonSerializableBase implements Collection<InfoFormPage>, IConvertJsonArray
{
	private static final long serialVersionUID = -751408290516313717L;
	
	private Vector<InfoFormPage> pages = new Vector<InfoFormPage>();
	
	// pageId -> position in pages, built lazily
	private XHashBase pageIndex = null;
	
	private Object parent = null;
	private EntInfo entity = null;
	
	@Override
	public void onSaveJsonValue(JsonValue jVal, boolean bExportSpaceAttr) 
	{
		// A null value first becomes an empty array so pages can be appended to it by reference;
		// an empty collection therefore saves as an empty array.
		if(jVal.isNull())
			jVal.setValue(new JsonArray());
		
		Iterator<InfoFormPage> it = this.iterator();
		while(it.hasNext())
		{
			jVal.appendArrItemByRef(it.next().toJsonValue(bExportSpaceAttr));	
		}
	}

	@Override
	public void onReadJsonValue(JsonValue jVal) 
	{
		// Anything that is not an array is ignored. Each item becomes a new page whose parent is
		// this collection, and the pages are appended after any pages already held rather than
		// replacing them.
		if(jVal.isArray())
		{
			Integer i;
			JsonArray arr = jVal.getValToArray();
			Integer size = arr.size();
			for(i = 0; i < size; i++)
			{
				JsonValue item = arr.get(i);
				InfoFormPage page = new InfoFormPage(this);
				page.onReadJsonValue(item);
				pages.add(page);
			}
		}
	}
	
	/**
	 * The index is dropped before the schema refresh so the next id lookup rebuilds positions from
	 * the changed list; with no entity or schema, only the index is dropped.
	 */
	private void refreshSchema()
	{
		this.pageIndex = null;
		MetadataSchema schema = this.getSchema();
		if (schema != null)
			schema.refreshCache();
	}

	/**
	 * Unlike refreshSchema, this works downward: it drops this index and has every page refresh
	 * its own cache, without touching the schema.
	 */
	public void refreshCache()
	{
		Integer i;
		InfoFormPage page;
		this.pageIndex = null;
		Integer size = pages.size();
		for(i=0;i<size;i++)
		{
			page = this.pages.get(i);
			page.refreshCache();
		}
	}

	@Override
	public String getXMLTag() {
		return XOSErrorCode.ALLATORIxDEMO("");
	}
	
	@Override
	public boolean isEmpty() {
		return pages.isEmpty();
	}
	
	public InfoFormPageColl()
	{
	}
	
	/**
	 * clear does nothing on the fresh empty list, so no schema refresh runs before the parent is
	 * set.
	 */
	public InfoFormPageColl(Object parentObj)
	{
		super();
		this.clear();
		this.setParentForLoad(parentObj);
	}
	
	@Override
	public void onSaveXmlNode(Element xmlNode, boolean bExportSpaceAttr) {
		InfoFormPage page;
		Iterator<InfoFormPage> it = this.iterator();
		while(it.hasNext())
		{
			page = it.next();
			page.onSaveXmlNode(XmlUtil.appendNode(xmlNode, XOSIResultCode.ALLATORIxDEMO("")), bExportSpaceAttr);
		}
	}

	/**
	 * Every child element becomes a page, whatever its tag name.
	 */
	@Override
	public void onReadXmlNode(Element xmlNode) {
		Element node;
		List nodes = xmlNode.elements();
		Integer size = nodes.size();
		for(Integer i=0;i<size;i++)
		{
			node = (Element)nodes.get(i);
			InfoFormPage page = new InfoFormPage(this);
			page.onReadXmlNode(node);
			pages.add(page);
		}
	}

	@Override
	public Class<?> getElementClassType() {
		return InfoFormPage.class;
	}
	
	/**
	 * The copy shares this parent; each page is cloned and added one at a time, so each add
	 * triggers its own schema refresh.
	 */
	@Override
	public InfoFormPageColl clone()
	{
		InfoFormPageColl coll = new InfoFormPageColl(this.parent);
		Iterator<InfoFormPage> it = this.iterator();
		while(it.hasNext())
		{
			coll.add(it.next().clone());
		}
		return coll;
	}
	
	@Override
	public void clear() {
		if(pages.size() > 0)
		{
			pages.clear();
			this.refreshSchema();
		}
	}

	@Override
	public boolean contains(Object o) {
		return pages.contains(o);
	}

	@Override
	public boolean containsAll(Collection<?> c) {
		return pages.containsAll(c);
	}

	/**
	 * Out-of-range indexes, including -1 from a failed id lookup, yield null instead of throwing.
	 */
	public InfoFormPage get(int index) {
		if(index >= 0 && index < pages.size())
			return pages.get(index);
		return null;
	}

	@Override
	public Iterator<InfoFormPage> iterator() {
		return pages.iterator();
	}

	@Override
	public int size() {
		return pages.size();
	}

	@Override
	public Object[] toArray() {
		return pages.toArray();
	}

	@Override
	public <T> T[] toArray(T[] a) {
		return pages.toArray(a);
	}	
	
	public MetadataSchema getSchema()
	{
		EntInfo entity = this.getEntity();
		return entity != null ? entity.getSchema() : null;
	}
	
	public EntInfo getEntity()
	{
		if(this.entity == null && this.parent != null)
		{
			// The check is an exact class match, so a subclass of InfoForm as parent leaves the
			// entity null.
			if(this.parent.getClass() == InfoForm.class)
			{
				InfoForm form = (InfoForm)this.parent;
				if(form != null)
				{
					this.entity = form.getEntity();
				}
			}
		}
		return this.entity;
	}
	
	@Override
	public void setParentForLoad(Object parentObj)
	{
		this.parent = parentObj;
		this.entity = null;
	}
	
	/**
	 * On first use after a change, maps each page id to its position: pages with ids a, b, c give
	 * a→0, b→1, c→2, and looking up d returns -1. The positions hold only until the next change,
	 * which is why every mutation nulls the index.
	 */
	private int indexOfPageId(String strId)
	{
		int index = -1;
		InfoFormPage page;
		Object found;
		if(this.pageIndex == null)
		{
			Integer i;
			this.pageIndex = new XHashtable();
			Integer size = pages.size();
			for(i = 0;i < size; i++)
			{
				page = pages.get(i);
				pageIndex.put(page.getPageId(), i);
			}			
		}
		found = this.pageIndex.get(strId);
		if(found != null)
		{
			index = ConvertUtil.toInt(found);
		}
		return index;
	}
	
	public InfoFormPage get(String strId)
	{
		int index = indexOfPageId(strId);
		return get(index);
	}
	
	/**
	 * An unknown key gives -1, so remove(int) returns null and nothing changes.
	 */
	public InfoFormPage removeByKey(String strKey)
	{
		int index = indexOfPageId(strKey);
		return remove(index);
	}

	@Override
	public boolean add(InfoFormPage e) {
		boolean isChanged = false;
		// Null pages are refused, returning false without a refresh.
		if(e != null)
		{
			isChanged = pages.add(e);
		}
		if(isChanged)
		{
			this.refreshSchema();
		}
		return isChanged;
	}

	@Override
	public boolean addAll(Collection<? extends InfoFormPage> c) {
		boolean isChanged = false;
		if(c != null)
		{
			InfoFormPage page;
			Iterator<? extends InfoFormPage> it = c.iterator();
			while(it.hasNext())
			{
				page = it.next();
				if(this.add(page) || isChanged)
					isChanged = true;
			}
			if(isChanged)
			{
				this.refreshSchema();
			}
		}
		return isChanged;
	}

	@Override
	public boolean remove(Object o) {
		boolean isChanged = pages.remove(o);
		if(isChanged)
		{
			this.refreshSchema();
		}
		return isChanged;
	}

	@Override
	public boolean removeAll(Collection<?> c) {
		boolean isChanged = pages.removeAll(c);
		if(isChanged)
		{
			this.refreshSchema();
		}
		return isChanged;		
	}

	@Override
	public boolean retainAll(Collection<?> c) {
		boolean isChanged = pages.retainAll(c);
		if(isChanged)
		{
			this.refreshSchema();
		}
		return isChanged;
	}
	
	public InfoFormPage remove(int pos)
	{
		InfoFormPage page = null;
		if(pos >= 0 && pos < pages.size())
		{
			page = pages.remove(pos);
		}
		if(page != null)
		{
			this.refreshSchema();
		}
		return page;
	}
	
	public int indexOf(InfoFormPage o) {
		return pages.indexOf(o);
	}
	
	public int lastIndexOf(InfoFormPage o) {
		return pages.lastIndexOf(o);
	}
	
	/**
	 * Any index outside 0..size-1 appends: with three pages, both index 7 and index -1 insert at
	 * position 3.
	 */
	public boolean add(int index, InfoFormPage page)
	{
		boolean isChanged = false;
		if(page != null)
		{
			int pos = index >= 0 && index < pages.size() ? index : pages.size();
			pages.add(pos, page);
			isChanged = true;
		}
		if(isChanged)
		{
			this.refreshSchema();
		}
		return isChanged;
	}
	
	public InfoFormPage set(int pos, InfoFormPage page)
	{
		InfoFormPage old = null;
		// Replaces only when page is non-null and pos is in range; otherwise it returns null and
		// the list and schema are untouched.
		if(page != null && pos >= 0 && pos < pages.size())
		{
			old = pages.set(pos, page);
		}
		if(old != null)
		{
			this.refreshSchema();
		}
		return old;
	}
	
	public boolean valid(StringBuilder strErrorBuild)
	{
		boolean isValid = true;
		return isValid;
	}
}
