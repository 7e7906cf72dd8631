/*
 * Holds the ordered attribute definitions of one entity in a list-backed collection, and every
 * member added is pointed at this collection as its parent. Lookups by attribute id or UID use
 * index maps that are built on first use. Each change made through the mutating collection and
 * list methods drops those maps. It then asks the owning entity's schema, when the parent is an
 * EntInfo, to refresh its caches. Members are also read from and written to JSON arrays and XML
 * child elements, one entry per member in list order. Index-based accessors return null or append
 * rather than throw for out-of-range positions.
 */
package xos.metadata.schema2;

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
import xos.sql.BuildSQL;
import xos.thread.RWArray;

/**
 * EntAttrInfoColl
 */
public class EntAttrInfoColl extends JsonSerializableBase implements Collection<EntAttrInfo>, IConvertJsonArray  {

	/**
	 * Vector<EntAttrInfo>
	 */
	private Vector<EntAttrInfo> items = new Vector<EntAttrInfo>();

	/**
	 * idCache
	 */
	private XHashBase idCache = null;
	
	/**
	 * uidCache
	 */
	private XHashBase uidCache = null;

	/**
	 * parent
	 */
	private Object parent = null;
	
	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 3815803089417596108L;
	
	/**
	 * int indexOfId(String)
	 * @param strId
	 * @return
	 */
	private int indexOfId(String strId) {
		// Builds idCache on first use by mapping each item's attribute id to its position, then
		// answers later lookups from that map; returns -1 when the id is absent. refreshSchema and
		// refreshCache drop the map, so the next call rebuilds it from the current order.
		int nIndex = -1;
		if (null == idCache) {
			int nCount = items.size();
			idCache = new XHashtable();
			for (int nIndex2 = 0; nIndex2 < nCount; nIndex2 = nIndex2 + 1) {
				EntAttrInfo oItem = (EntAttrInfo)items.get(nIndex2);
				idCache.put(oItem.getAttrId(), nIndex2);
			}
		}
		Object oIndex = idCache.get(strId);
		if (null != oIndex) {
			nIndex = ConvertUtil.toInt(oIndex);
		}
		return nIndex;
	}

	/**
	 * int indexOfUid(String)
	 * @param strUID
	 * @return
	 */
	private int indexOfUid(String strUID) {
		// Same scheme as indexOfId but keyed by each item's attribute UID; -1 means no match.
		int nIndex = -1;
		if (null == uidCache) {
			int nCount = items.size();
			uidCache = new XHashtable();
			for (int nIndex2 = 0; nIndex2 < nCount; nIndex2 = nIndex2 + 1) {
				EntAttrInfo oItem = items.get(nIndex2);
				uidCache.put(oItem.getAttrUID(), nIndex2);
			}
		}
		Object oIndex = uidCache.get(strUID);
		if (null != oIndex) {
			nIndex = ConvertUtil.toInt(oIndex);
		}
		return nIndex;
	}

	public EntInfo getEntity() {
		EntInfo tEntInfo = null;
		// Exact class comparison, so a parent that is a subclass of EntInfo, or any other owner,
		// yields null and no schema refresh happens.
		if (null != parent && parent.getClass() == EntInfo.class) {
			tEntInfo = (EntInfo)parent;
		}
		return tEntInfo;
	}

	public MetadataSchema getSchema() {
		MetadataSchema tSchema = null;
		EntInfo tEntInfo = this.getEntity();
		// Without an owning entity there is no schema, so refreshSchema then only clears the local
		// maps.
		if (null != tEntInfo) {
			tSchema = tEntInfo.getSchema();
		}
		return tSchema;
	}
	
	/**
	 * @see java.util.Collection#addAll(Collection)
	 */
	public boolean addAll(Collection<? extends EntAttrInfo> tColl) {
		boolean bSets = false;
		if (null != tColl) {
			Iterator<? extends EntAttrInfo> it = tColl.iterator();
			while (it.hasNext()) {
				EntAttrInfo member = (EntAttrInfo) it.next();
				member.setParentForLoad(this);
				// Once any member is added bSets stays true, so the result reports whether at
				// least one add succeeded, not whether the last did. Each add already calls
				// refreshSchema, and the call after the loop runs once more when something was
				// added.
				if (this.add(member) || bSets) {
					bSets = true;
				} else {
					bSets = false;
				}
			}
			
			if (bSets) {
				this.refreshSchema();
			}
		}
		return bSets;
	}
	
	/**
	 * @see java.util.Collection#clear()
	 */
	public void clear() {
		// Skipped on an empty list so clearing nothing does not refresh the schema; this also
		// makes the clear in the parent constructor do nothing.
		if (items.size() > 0) {
			items.clear();
			this.refreshSchema();
		}
	}

	/**@see java.util.Collection#contains(Object) */
	public boolean contains(Object o) {
		return items.contains(o);
	}

	/**
	 * @see java.util.Collection#containsAll(Collection)
	 */
	public boolean containsAll(Collection<?> coll) {
		return items.containsAll(coll);
	}

	/**@see java.util.Collection#isEmpty() */
	public boolean isEmpty() {
		return items.isEmpty();
	}

	/**@see java.util.Collection#iterator() */
	public Iterator<EntAttrInfo> iterator() {
		return items.iterator();
	}

	/**
	 * @see java.util.Collection#removeAll(Collection)
	 */
	public boolean removeAll(Collection<?> coll) {
		// The maps and schema are refreshed only when the underlying vector actually changed.
		boolean bSets = items.removeAll(coll);
		if (bSets) {
			this.refreshSchema();
		}
		return bSets;
	}
	
	/**
	 * @see java.util.Collection#retainAll(Collection)
	 */
	public boolean retainAll(Collection<?> coll) {
		boolean bSets = items.retainAll(coll);
		if (bSets) {
			this.refreshSchema();
		}
		return bSets;
	}

	/**@see java.util.Collection#size() */
	public int size() {
		return items.size();
	}
	
	/**@see java.util.Collection#toArray() */
	public Object[] toArray() {
		return items.toArray();
	}

	/**@see java.util.Collection#toArray(T[]) */
	public <T> T[] toArray(T[] a) {
		return items.toArray(a);
	}

	/**
	 * @see java.util.Collection#add(Object)
	 */
	public boolean add(EntAttrInfo member) {
		boolean bSets = false;
		// Null members are ignored and return false. The parent is set before insertion so the
		// member can reach its entity and schema through this collection.
		if (null != member) {
			member.setParentForLoad(this);
			bSets = items.add(member);
		}
		if (bSets) {
			this.refreshSchema();
		}
		return bSets;
	}
	
	public Class<?> getElementClassType() {
		return EntAttrInfo.class;
	}
	
	/**
	 * @see java.util.Collection#remove(Object)
	 */
	public boolean remove(Object o) {
		boolean bSets = items.remove(o);
		if (bSets) {
			this.refreshSchema();
		}
		return bSets;
	}

	public boolean valid(StringBuilder strErr) {
		boolean isValid = true;
		return isValid;
	}
	
	/**
	 * EntAttrInfo get(int)
	 * @param index
	 * @return
	 */
	public EntAttrInfo get(int index) {
		EntAttrInfo tItem = null;
		// Returns null instead of throwing, which lets getById and getByUID pass -1 straight
		// through for a missing key.
		if ((index >= 0) && (index < items.size())) {
			tItem = (EntAttrInfo)items.get(index);
		}
		return tItem;
	}

	/**
	 * add(int, EntAttrInfo)
	 * @param index,tItem
	 * @return
	 */
	public boolean add(int index, EntAttrInfo tItem) {
		boolean bSets = false;
		if (null != tItem) {
			int nIndex2 = index;
			// Any index outside 0..size-1 appends: with 3 items, an index of 5, -1 or 3 all insert
			// at position 3. Unlike Vector.add(int, E), this never throws for a bad index.
			if ((nIndex2 < 0) || (nIndex2 >= items.size())) {
				nIndex2 = items.size();
			}
			tItem.setParentForLoad(this);
			bSets = true;
			items.add(nIndex2, tItem);
		}
		if (bSets) {
			this.refreshSchema();
		}
		return bSets;
	}

	/**
	 * EntAttrInfo set(int, EntAttrInfo)
	 * @param index,tItem
	 * @return
	 */
	public EntAttrInfo set(int index, EntAttrInfo tItem) {
		EntAttrInfo pItem = null;
		if (null != tItem) {
			// A null item or an out-of-range index leaves the list unchanged and returns null,
			// which also skips the refresh below.
			if ((index >= 0) && (index < items.size())) {
				tItem.setParentForLoad(this);
				pItem = items.set(index, tItem);
			}
		}
		if (null != pItem) {
			this.refreshSchema();
		}
		return pItem;
	}

	/**
	 * EntAttrInfo remove(int)
	 * @param index
	 * @return
	 */
	public EntAttrInfo remove(int index) {
		EntAttrInfo tItem = null;
		// Out-of-range indexes return null and refresh nothing, including the -1 from a failed
		// lookup in removeById and removeByUID.
		if ((index >= 0) && (index < items.size())) {
			tItem = items.remove(index);
		}
		if (null != tItem) {
			this.refreshSchema();
		}
		return tItem;
	}

	/**
	 * int indexOf(EntAttrInfo)
	 * @param tItem
	 * @return
	 */
	public int indexOf(EntAttrInfo tItem) {
		return items.indexOf(tItem);
	}

	/**
	 * int lastIndexOf(EntAttrInfo)
	 * @param tItem
	 * @return
	 */
	public int lastIndexOf(EntAttrInfo tItem) {
		return items.lastIndexOf(tItem);
	}

	public EntAttrInfo getById(String strId) {
		int nIndex = this.indexOfId(strId);
		return this.get(nIndex);
	}

	public EntAttrInfo removeById(String strId) {
		int nIndex = this.indexOfId(strId);
		return this.remove(nIndex);
	}

	public EntAttrInfo getByUID(String strUID) {
		int nIndex = this.indexOfUid(strUID);
		return this.get(nIndex);
	}

	public EntAttrInfo removeByUID(String strUID) {
		int nIndex = this.indexOfUid(strUID);
		return this.remove(nIndex);
	}

	public EntAttrInfoColl() {
		super();
	}

	public EntAttrInfoColl(Object parent) {
		super();
		// clear runs on a still empty list, so it changes nothing; the stored parent is what
		// getEntity later inspects.
		this.clear();
		this.setParentForLoad(parent);
	}
	
	public void setParentForLoad(Object parent) {
		this.parent = parent;
	}

	public EntAttrInfoColl clone() {
		// The copy shares this collection's parent, but each member is cloned and added through
		// add. That re-parents the clone to the new collection and refreshes the schema once per
		// member.
		EntAttrInfoColl ret = new EntAttrInfoColl(this.parent);
		Iterator<EntAttrInfo> iterator = this.iterator();
		while (iterator.hasNext()) {
			EntAttrInfo member = (EntAttrInfo) iterator.next();
			ret.add(member.clone());
		}
		return ret;
	}
	
	/**
	 * @see xos.io.JsonSerializableBase#onReadJsonValue(JsonValue)
	 */
	public void onReadJsonValue(JsonValue tVal) {
		// Non-array values are ignored. Each member is built with this collection as owner and
		// appended straight to items, bypassing add, so the id and UID maps are not cleared and
		// the schema is not refreshed here.
		if (tVal.isArray()) {
			JsonArray jArr = tVal.getValToArray();
			int count = jArr.size();
			for (int i = 0; i < count; i++) {
				JsonValue v = jArr.get(i);
				EntAttrInfo member = new EntAttrInfo(this);
				member.onReadJsonValue(v);
				items.add(member);
			}
		}
	}
	
	/**
	 * @see xos.io.JsonSerializableBase#onSaveJsonValue(JsonValue,boolean)
	 */
	public void onSaveJsonValue(JsonValue tVal,boolean bExportSpaceAttr) {
		// A null target is first turned into an empty array, then each member's JSON is appended
		// by reference in list order.
		if (tVal.isNull()) {
			tVal.setValue(new JsonArray());
		}
		Iterator<EntAttrInfo> iterator = this.iterator();
		while (iterator.hasNext()) {
			EntAttrInfo member = iterator.next();
			JsonValue jv = member.toJsonValue(bExportSpaceAttr);
			tVal.appendArrItemByRef(jv);
		}
	}
	
	/**
	 * Override
	 * String getXMLTag()
	 * @return
	 */
	public String getXMLTag() {
		return RWArray.decodeString("");
	}

	/**
	 * Override
	 * void onReadXmlNode(Element)
	 * @param xmlNode
	 */
	public void onReadXmlNode(Element xmlNode) {
		// Every child element becomes one member, read like the JSON path and likewise appended
		// directly to items without a map or schema refresh.
		List lst = xmlNode.elements();
		int count = lst.size();
		for (int i = 0; i < count; i++) {
			Element node = (Element)lst.get(i);
			EntAttrInfo member = new EntAttrInfo(this);
			member.onReadXmlNode(node);
			items.add(member);
		}
	}
	
	/**
	 * Override
	 * void onSaveXmlNode(Element,boolean)
	 * @param xmlNode,bExportSpaceAttr
	 */
	public void onSaveXmlNode(Element xmlNode,boolean bExportSpaceAttr) {
		Iterator<EntAttrInfo> iterator = this.iterator();
		// Each member is written into its own new child element appended under xmlNode, in list
		// order.
		while (iterator.hasNext()) {
			EntAttrInfo member = iterator.next();
			Element node = XmlUtil.appendNode(xmlNode,BuildSQL.decodeString(""));
			member.onSaveXmlNode(node,bExportSpaceAttr);
		}
	}

	/**
	 * Runs after each change made through the mutating methods. It drops both lookup maps so
	 * positions are recomputed on the next id or UID lookup, then asks the owning schema, if any,
	 * to refresh its caches.
	 */
	private void refreshSchema() {
		this.idCache = null;
		this.uidCache = null;
		MetadataSchema schema = this.getSchema();
		if (null != schema) {
			schema.refreshCache();
		}
	}
	
	/**
	 * Unlike refreshSchema this works downward: it drops this collection's lookup maps and asks
	 * each member to refresh its own cache, without touching the schema.
	 */
	public void refreshCache() {
		int count = 0;
		this.idCache = null;
		this.uidCache = null;
		count = this.items.size();
		for (int i = 0; i < count; i++) {
			EntAttrInfo member = this.items.get(i);
			member.refreshCache();
		}
	}
	
}
