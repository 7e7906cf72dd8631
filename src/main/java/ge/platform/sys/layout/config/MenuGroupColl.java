/*
 * Ordered, serializable collection of MenuGroup entries owned by a LayoutInfo, mirroring the
 * layout collection one level down. Methods that add or replace groups set the group's parent to
 * this collection. After a change they ask the parent LayoutInfo to refresh its cache, but only
 * when the parent is exactly that class. clear, remove and removeAll refresh only when something
 * actually changed. Lookups by group id use idIndex, a map from id to position that is built on
 * first use; refreshCache clears it and also resets each group's own menu cache. JSON and XML
 * reads create groups with this collection as their parent and append them without triggering
 * refreshes.
 */
package ge.platform.sys.layout.config;

import ge.platform.ActionBase;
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

public class MenuGroupColl extends JsonSerializableBase implements Collection<MenuGroup>, IConvertJsonArray {
	private static final long serialVersionUID = 6620133014138114664L;
	/**
	 * Backing list that all Collection methods delegate to.
	 */
	private Vector<MenuGroup> items;
	/**
	 * Owner; only an exact LayoutInfo here lets refreshLayout do anything.
	 */
	private Object parent;
	/**
	 * Group id to position in items; null until the next id lookup rebuilds it.
	 */
	private XHashBase idIndex;

	@Override
	public void clear() {
		// No refresh when the list is already empty, so the clear calls in the constructors have
		// no effect.
		if (items.size() > 0) {
			items.clear();

			refreshLayout();
		}
	}

	private void refreshLayout() {
		final LayoutInfo layout = getLayout();
		if (layout != null)
			layout.refreshCache();
	}

	public LayoutInfo getLayout() {
		LayoutInfo layout = null;
		// Only an exact LayoutInfo parent counts; anything else yields null.
		if (parent != null && parent.getClass() == LayoutInfo.class)
			layout = (LayoutInfo) parent;

		return layout;
	}

	@Override
	public boolean remove(Object o) {
		boolean bRet = items.remove(o);
		if (bRet)
			refreshLayout();

		return bRet;
	}

	public void refreshCache() {
		// Clearing the id map makes get(String) and removeById follow the current order again, and
		// each group also drops its menu cache.
		this.idIndex = null;
		int nCount = this.items.size();
		for (int i = 0; i < nCount; i++)
			items.get(i).refreshCache();
	}

	@Override
	public boolean retainAll(Collection<?> c) {
		boolean bRet = items.retainAll(c);
		if (bRet)
			refreshLayout();

		return bRet;
	}

	@Override
	public boolean removeAll(Collection<?> c) {
		boolean bRet = items.removeAll(c);
		if (bRet)
			refreshLayout();

		return bRet;
	}

	@Override
	public void onReadJsonValue(JsonValue jVal) {
		// Non-array input is ignored and the existing groups are kept.
		if (!jVal.isArray())
			return;
		JsonArray jObj = jVal.getValToArray();
		for (int i = 0, nCount = jObj.size(); i < nCount; i++) {
			JsonValue jvalItem = jObj.get(i);
			MenuGroup item = new MenuGroup(this);
			item.onReadJsonValue(jvalItem);

			// Appended directly, so loading does not refresh the layout.
			this.items.add(item);
		}
	}

	@Override
	public void onSaveXmlNode(Element xmlNode, boolean bExportSpaceAttr) {
		for (MenuGroup info : this) {
			// Each group gets its own child element under xmlNode, in list order.
			Element node = XmlUtil.appendNode(xmlNode, ActionBase.decodeString(""));
			info.onSaveXmlNode(node, bExportSpaceAttr);
		}
	}

	@Override
	public boolean addAll(Collection<? extends MenuGroup> c) {
		boolean bRet = false;
		if (c == null)
			return bRet;
		for (MenuGroup info : c) {
			// add repeats this re-parenting; refreshLayout runs once per added group and once more
			// at the end.
			info.setParentForLoad(this);
			if (add(info))
				bRet = true;
		}

		if (bRet)
			refreshLayout();

		return bRet;
	}

	public MenuGroup remove(int index) {
		MenuGroup info = null;
		// The -1 from an unknown id, or any other out-of-range index, yields null and no refresh.
		if (index >= 0 && index < items.size())
			info = items.remove(index);

		if (info != null)
			refreshLayout();

		return info;
	}

	@Override
	public void onSaveJsonValue(JsonValue jVal, boolean bExportSpaceAttr) {
		// A null target becomes an empty array first, so zero groups still produce an array.
		if (jVal.isNull())
			jVal.setValue(new JsonArray());

		for (MenuGroup info : this) {
			jVal.appendArrItemByRef(info.toJsonValue(bExportSpaceAttr));
		}
	}

	@Override
	public int size() {
		return this.items.size();
	}

	public MenuGroup get(String strId) {
		return get(getIndexById(strId));
	}

	private int getIndexById(String strId) {
		int nIndex = -1;
		if (idIndex == null) {
			// Example: groups with ids g1 and g2 at positions 0 and 1 give g1->0 and g2->1, and
			// the map is reused until refreshCache sets it back to null.
			idIndex = new XHashtable();

			for (int i = 0, nCount = items.size(); i < nCount; i++) {
				MenuGroup cur = items.get(i);
				idIndex.put(cur.getGroupId(), i);
			}
		}

		// An id not in the map leaves nIndex at -1.
		Object objIndex = idIndex.get(strId);
		if (objIndex != null)
			nIndex = ConvertUtil.toInt(objIndex);

		return nIndex;
	}

	public MenuGroup set(int index, MenuGroup o) {
		MenuGroup info = null;
		// Replaces only within bounds and with a non-null group; the previous occupant is
		// returned.
		if (o != null && index >= 0 && index < items.size()) {
			o.setParentForLoad(this);
			info = items.set(index, o);
		}
		if (info != null)
			refreshLayout();

		return info;
	}

	@Override
	public boolean add(MenuGroup o) {
		boolean bRet = false;
		if (o != null) {
			o.setParentForLoad(this);
			bRet = items.add(o);
		}
		if (bRet)
			refreshLayout();

		return bRet;
	}

	public MenuGroup get(int index) {
		MenuGroup info = null;
		if (index >= 0 && index < items.size())
			info = items.get(index);

		return info;
	}

	@Override
	public <T> T[] toArray(T[] a) {
		return items.toArray(a);
	}

	public MenuGroup removeById(String strId) {
		return remove(getIndexById(strId));
	}

	@Override
	public MenuGroupColl clone() {
		// The copy shares this collection's parent; each group is deep-cloned through
		// MenuGroup.clone, and add makes the copy its parent.
		MenuGroupColl coll = new MenuGroupColl(parent);
		for (MenuGroup layoutInfo : this) {
			coll.add(layoutInfo.clone());
		}

		return coll;
	}

	public MenuGroupColl() {
		items = new Vector<MenuGroup>();
		idIndex = null;
		parent = null;
		clear();
	}

	public MenuGroupColl(Object parent) {
		items = new Vector<MenuGroup>();
		idIndex = null;
		this.parent = null;
		clear();
		setParentForLoad(parent);
	}

	public boolean add(int index, MenuGroup o) {
		boolean bRet = false;
		if (o != null) {
			// Any index outside 0..size-1 appends: with 2 groups, index 2 and index -3 both land
			// at position 2.
			int nCurIndex = ((index < 0 || index >= items.size()) ? items.size() : index);
			o.setParentForLoad(this);
			bRet = true;
			items.add(nCurIndex, o);
		}

		if (bRet)
			refreshLayout();

		return bRet;
	}

	@Override
	public boolean containsAll(Collection<?> c) {
		return items.containsAll(c);
	}

	@Override
	public Iterator<MenuGroup> iterator() {
		return items.iterator();
	}

	public int indexOf(MenuGroup o) {
		return items.indexOf(o);
	}

	public boolean valid(StringBuilder strErrorBuild) {
		// Always true; strErrorBuild is left as it is.
		return true;
	}

	@Override
	public Object[] toArray() {
		return items.toArray();
	}

	@Override
	public Class<?> getElementClassType() {
		return MenuGroup.class;
	}

	@Override
	public String getXMLTag() {
		return SysInfoUtil.decodeString("");
	}

	@Override
	public boolean contains(Object o) {
		return items.contains(o);
	}

	public int lastIndexOf(MenuGroup o) {
		return items.lastIndexOf(o);
	}

	@Override
	public void setParentForLoad(Object oParent) {
		parent = oParent;
	}

	@Override
	public boolean isEmpty() {
		return items.isEmpty();
	}

	@Override
	public void onReadXmlNode(Element xmlNode) {
		// Every child element becomes a MenuGroup, whatever its tag name.
		List<?> childs = xmlNode.elements();
		for (int i = 0, nCount = childs.size(); i < nCount; i++) {
			Element node = (Element) childs.get(i);
			MenuGroup item = new MenuGroup(this);
			item.onReadXmlNode(node);
			this.items.add(item);
		}
	}
}
