/*
 * Holds an ordered list of entity attribute definitions in a Vector and exposes it as a Collection
 * whose positional access returns null instead of throwing. Lookups by attribute id or UID use two
 * lazily built hash indexes that map a key to its position in the vector. When an add, set,
 * remove, clear or retain call succeeds, both indexes are discarded and the owning schema, reached
 * through the parent entity, is asked to refresh its cache, so stored positions are never reused
 * after a shift. Items added through add or set get this collection as their parent. The list is
 * read from and written to XML child elements and a JSON array, and clone deep-copies each item
 * into a collection with the same owner.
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
import xos.lang.XHashBase;
import xos.lang.XHashtable;
import xos.sql.NonQueryBatchService;
import xos.sql.db.SqlDBSchema;

public class EntAttrInfoColl extends JsonSerializableBase implements Collection<EntAttrInfo>, IConvertJsonArray  {

	private static final long serialVersionUID = 3815803089417596108L;
	/**
	 * Backing store; the two indexes record positions in this vector.
	 */
	private Vector<EntAttrInfo> items;
    /**
     * Maps attribute id to vector position; null means not built yet, and indexOfId rebuilds it on
     * next use.
     */
    private XHashBase idIndex;
    private XHashBase uidIndex;

    /**
     * Drops both indexes and has each item refresh its own cache, without asking the schema to
     * refresh as refreshSchemaCache does.
     */
    public void refreshCache() {
    	this.idIndex = null;
    	this.uidIndex = null;
    	for(int i=0,n=items.size();i<n;i++) {
    		items.get(i).refreshCache();
    	}
    }
    
    /**
     * Returns -1 when the id is absent. The first call after a reset scans every item once, so
     * [a,b,c] gives a→0, b→1, c→2, and later calls are hash lookups.
     */
    private int indexOfId(String strId) {
    	int nIndex = -1;
    	if(null==this.idIndex) {
    		this.idIndex = new XHashtable();
	    	for(int i=0,n=items.size();i<n;i++) {
	    		EntAttrInfo item = items.get(i);
	    		idIndex.put(item.getAttrId(), i);
	    	}
    	}
    	Object objIndex = idIndex.get(strId);
    	if(null!=objIndex) {
    		nIndex = ConvertUtil.toInt(objIndex);
    	}
    	return nIndex;
    }
    
    /**
     * Same lazy scheme as indexOfId, keyed by attribute UID.
     */
    private int indexOfUID(String strUID) {
    	int nIndex = -1;
    	if(null==this.uidIndex) {
    		this.uidIndex = new XHashtable();
	    	for(int i=0,n=items.size();i<n;i++) {
	    		EntAttrInfo item = items.get(i);
	    		uidIndex.put(item.getAttrUID(), i);
	    	}
    	}
    	Object objIndex = uidIndex.get(strUID);
    	if(null!=objIndex) {
    		nIndex = ConvertUtil.toInt(objIndex);
    	}
    	return nIndex;
    }
    
    /**
     * Owner set at load or construction; only an EntInfo owner links this collection to a schema.
     */
    private Object parent;
    
    @Override
	public void setParentForLoad(Object oParent) {
    	this.parent = oParent;
	}
    
    public EntInfo getEntity() {
    	EntInfo ent=null;
    	// Compares the exact runtime class, so a subclass of EntInfo or any other owner yields
    	// null.
    	if(parent!=null&&parent.getClass()==EntInfo.class) {
    		ent = (EntInfo) parent;
    	}
    	return ent;
    }
    
    /**
     * Needed after any change that shifts positions. After remove(0) on [a,b,c], c moves from 2 to
     * 1, and the next getById rebuilds the map with c→1.
     */
    private void refreshSchemaCache() {
    	this.idIndex = null;
    	this.uidIndex = null;
    	MetadataSchema schema = getSchema();
    	if(null!=schema)
    		schema.refreshCache();
    }
    
    /**
     * Null without an EntInfo owner, in which case refreshSchemaCache only clears the local
     * indexes.
     */
    public MetadataSchema getSchema() {
    	EntInfo ent = getEntity();
    	MetadataSchema schema =null;
    	if(null!=ent) {
    		schema = ent.getSchema();
    	}
    	return schema;
    }
	//region List run functions
	/*------------------------------------------------------------------------------------------------*/	
	public int lastIndexOf(EntAttrInfo o) {
		return items.lastIndexOf(o);
	}
	
	public int indexOf(EntAttrInfo o) {
		return items.indexOf(o);
	}

	public EntAttrInfoColl() {
		items = new Vector<EntAttrInfo>();
		idIndex = null;
	    uidIndex = null;
		parent = null;
	}
	
	/**
	 * The vector is still empty here, so clear triggers no refresh before the parent is set.
	 */
	public EntAttrInfoColl(Object o) {
		items = new Vector<EntAttrInfo>();
		idIndex = null;
	    uidIndex = null;
		parent = null;
		clear();
		setParentForLoad(o);
	}
	
	/**
	 * Null is rejected with false. An index below zero or at or past the end appends: with three
	 * items, index -1, 3 or 7 all insert at position 3.
	 */
	public boolean add(int index,EntAttrInfo o) {
		boolean bRt=false;
		if(null!=o) {
			int nIndex = index;
			if(nIndex<0||nIndex>=items.size()) {
				nIndex = items.size();
			}
			o.setParentForLoad(this);
			bRt = true;
			items.add(nIndex, o);
		}
		if(bRt) {
			refreshSchemaCache();
		}
		return bRt;
	}
	@Override
	public Iterator<EntAttrInfo> iterator() {
		return items.iterator();
	}
	
	/**
	 * Out-of-range positions give null rather than an exception.
	 */
	public EntAttrInfo get(int index) {
		return (index>=0&&index<items.size())?items.get(index):null;
	}

	public EntAttrInfo remove(int index) {
		EntAttrInfo o=null;
		if(index>=0&&index<items.size()) {
			o = items.remove(index);
		}
		if(null!=o) {
			refreshSchemaCache();
		}
		return o;
	}
	
	/**
	 * Replaces only inside current bounds and with a non-null item; returns the previous element,
	 * and refreshes only when that element was non-null.
	 */
	public EntAttrInfo set(int index,EntAttrInfo o) {
		EntAttrInfo e = null;
		if(null!=o&&index>=0&&index<items.size()) {
			o.setParentForLoad(this);
			e = items.set(index, o);
		}
		if(null!=e) {
			refreshSchemaCache();
		}
		return e;
	}
	
	/*------------------------------------------------------------------------------------------------*/
	//endregion List run functions
	
	//region Collection run functions
	/*------------------------------------------------------------------------------------------------*/
	@Override
	public Object[] toArray() {
		return items.toArray();
	}

	public <T> T[] toArray(T[] a) {
		return items.toArray(a);
	}

	public boolean containsAll(Collection<?> collection) {
		return items.containsAll(collection);
	}

	/**
	 * An already empty collection is left alone, so no schema refresh fires.
	 */
	public void clear() {
		if(items.size()>0) {
			items.clear();
			refreshSchemaCache();
		}
	}

	public boolean isEmpty() {
		return items.isEmpty();
	}

	/**
	 * Removes the first equal element as Vector.remove does; refreshes only if something was
	 * removed.
	 */
	public boolean remove(Object arg0) {
		boolean bRt = items.remove(arg0);
		if(bRt) {
			refreshSchemaCache();
		}
		return bRt;
	}

	public int size() {
		return items.size();
	}

	public boolean retainAll(Collection<?> collection) {
		boolean bRt = items.retainAll(collection);
		if(bRt) {
			refreshSchemaCache();
		}
		return bRt;
	}
	public boolean add(EntAttrInfo o) {
		boolean bRt=false;
		if(null!=o) {
			o.setParentForLoad(this);
			bRt = items.add(o);
	    	
		}
		if(bRt) {
			refreshSchemaCache();
		}
		return bRt;
	}

	public boolean contains(Object o) {
		return items.contains(o);
	}

	/**
	 * Each element is passed to add, which also refreshes per item; the result is true if any was
	 * added, and a null collection returns false.
	 */
	public boolean addAll(Collection<? extends EntAttrInfo> collection) {
		boolean bRt=false;
		if(null!=collection) {
			Iterator<? extends EntAttrInfo> it = collection.iterator();
			while(it.hasNext()) {
				EntAttrInfo e = it.next();
				e.setParentForLoad(this);
				if(add(e)) {
					bRt = true;
				}
			}
		}
		if(bRt) {
			refreshSchemaCache();
		}
		return bRt;
	}

	public boolean removeAll(Collection<?> collection) {
		boolean bRt = items.removeAll(collection);
		if(bRt) {
			refreshSchemaCache();
		}
		return bRt;
	}
	

	/*------------------------------------------------------------------------------------------------*/
	//endregion Collection run functions
	
	
	@Override
	public Class<?> getElementClassType() {
		return EntAttrInfo.class;
	}
	
	/**
	 * Resolves the id to a position through the lazy index, then reads by position; unknown ids
	 * give null.
	 */
	public EntAttrInfo getById(String strId) {
		EntAttrInfo e = null;
		int i = indexOfId(strId);
		if(i>=0) {
			e = get(i);
		}
		return e;
	}
	
	/**
	 * Goes through remove(int), so the indexes are cleared after a hit.
	 */
	public EntAttrInfo removeById(String strId) {
		EntAttrInfo e = null;
		int i = indexOfId(strId);
		if(i>=0) {
			e = remove(i);
		}
		return e;
	}
	
	public EntAttrInfo getByUID(String strUID) {
		EntAttrInfo e = null;
		int i = indexOfUID(strUID);
		if(i>=0) {
			e = get(i);
		}
		return e;
	}
	
	public EntAttrInfo removeByUID(String strUID) {
		EntAttrInfo e = null;
		int i = indexOfUID(strUID);
		if(i>=0) {
			e = remove(i);
		}
		return e;
	}
	
	//region SerializableBase run functions
	/*------------------------------------------------------------------------------------------------*/
	
    @Override
    public String getXMLTag() {
    	return SqlDBSchema.getTagName("");
    }

    @Override
    public void onReadXmlNode(Element xmlNode) {
       	// Each child element, whatever its name, becomes one attribute appended straight to the
       	// vector, bypassing add, so no parent assignment or cache refresh happens here.
       	List<?> optList = xmlNode.elements();
    	for(int i=0,n=optList.size();i<n;i++) {
    		Element xmlItem = (Element) optList.get(i);
    		EntAttrInfo item = new EntAttrInfo(this);
    		item.onReadXmlNode(xmlItem);
    		items.add(item);
    	}
    	
    }
    
    @Override
    public void onSaveXmlNode(Element xmlNode,boolean bExportSpaceAttr) {
        Iterator<EntAttrInfo> it = this.iterator();
        while (it.hasNext()) {
        	EntAttrInfo item = it.next();
        	// One child element per item, named by NonQueryBatchService.getTagName, which the item
        	// then fills in.
        	Element xmlItem = XmlUtil.appendNode(xmlNode, NonQueryBatchService.getTagName(""));
        	item.onSaveXmlNode(xmlItem,bExportSpaceAttr);
        }
    }

    
	/*------------------------------------------------------------------------------------------------*/
	//endregion SerializableBase run functions
    
	//region JsonSerializableBase run functions
	/*------------------------------------------------------------------------------------------------*/
    
	@Override
	public void onReadJsonValue(JsonValue jVal) {
		// Non-array values are ignored and leave the list unchanged.
		if(jVal.isArray()) {
			JsonArray arr = jVal.getValToArray();
			for(int i=0,n=arr.size();i<n;i++) {
				JsonValue value = arr.get(i);
				EntAttrInfo item = new EntAttrInfo(this);
				item.onReadJsonValue(value);
				items.add(item);
			}
		}
	}

	@Override
	public void onSaveJsonValue(JsonValue jVal,boolean bExportSpaceAttr) {
		// A null target becomes an empty array first so items can be appended to it.
		if(jVal.isNull()) {
			jVal.setValue(new JsonArray());
		}
		Iterator<EntAttrInfo> it = this.iterator();
		while (it.hasNext()) {
			EntAttrInfo item = it.next();
			JsonValue val = item.toJsonValue(bExportSpaceAttr);
			jVal.appendArrItemByRef(val);
		}
	}
    /*------------------------------------------------------------------------------------------------*/
	//endregion JsonSerializableBase run functions
	
	
	//region Valid run functions
	/*------------------------------------------------------------------------------------------------*/
	
    public boolean valid(StringBuilder strErrorBuild){
    	return true;
    }
    
	/*------------------------------------------------------------------------------------------------*/
    //endregion Valid run functions
	
	//region Clone run functions
	/*------------------------------------------------------------------------------------------------*/
	
	@Override
	public EntAttrInfoColl clone() {
		// Each clone is added through add, which makes the new collection its parent, while the
		// copy itself keeps the original owner.
		EntAttrInfoColl o = new EntAttrInfoColl(parent);
		Iterator<EntAttrInfo> it = this.iterator();
		while(it.hasNext()) {
			EntAttrInfo item = it.next();
			EntAttrInfo itemClone = item.clone();
    		o.add(itemClone);
		}
		return o;
	}
	/*------------------------------------------------------------------------------------------------*/
	//endregion Clone run functions
	
}
