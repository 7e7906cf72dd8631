/*
 * Keeps an ordered list of LayoutInfo entries that can be read from and saved to JSON or XML, and
 * that also serves as a standard Collection. Each method that adds, replaces or removes entries
 * sets the added entry's parent to this collection. After a change it asks the owning LayoutConfig
 * to refresh its cache, but only when the parent is exactly a LayoutConfig. Lookups by layout id
 * use idIndex, a map from id to position that is built on first use; refreshCache drops it and
 * passes the call on to every entry. JSON and XML reads create new LayoutInfo children with this
 * collection as their parent and append them directly.
 */
package ge.platform.sys.layout.config;

import ge.platform.metadata.modules.dataio.action.ExportDataAction;
import ge.platform.metadata.modules.dataio.action.ImportDataAction;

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

public class LayoutInfoColl extends JsonSerializableBase implements Collection<LayoutInfo>, IConvertJsonArray {
	private static final long serialVersionUID = 9157476592018677068L;
	/**
	 * Backing list; every Collection method here delegates to it.
	 */
	private Vector<LayoutInfo> items;
	/**
	 * Owner set through setParentForLoad; only an exact LayoutConfig instance lets changes reach a
	 * config refresh.
	 */
	private Object parent;
	/**
	 * Maps layout id to position in items; null means not built, and getIndexById rebuilds it on
	 * the next lookup.
	 */
	private XHashBase idIndex;

	@Override
	public void clear() {
		// Refreshes only when something was actually removed, so clearing an empty list, as both
		// constructors do, has no side effect.
		if (items.size() > 0) {
			items.clear();

			refreshConfig();
		}
	}

	private void refreshConfig() {
		final LayoutConfig config = getConfig();
		if (config != null)
			config.refreshCache();
	}

	public LayoutConfig getConfig() {
		LayoutConfig config = null;
		// Exact class comparison: a subclass of LayoutConfig or any other parent type yields null,
		// and refreshConfig then does nothing.
		if (parent != null && parent.getClass() == LayoutConfig.class)
			config = (LayoutConfig) parent;

		return config;
	}

	@Override
	public boolean remove(Object o) {
		boolean bRet = items.remove(o);
		if (bRet)
			refreshConfig();

		return bRet;
	}

	public void refreshCache() {
		// Dropping the index makes getIndexById rebuild it from the current order the next time an
		// id is looked up.
		this.idIndex = null;
		int nCount = this.items.size();
		for (int i = 0; i < nCount; i++)
			items.get(i).refreshCache();
	}

	@Override
	public boolean retainAll(Collection<?> c) {
		boolean bRet = items.retainAll(c);
		if (bRet)
			refreshConfig();

		return bRet;
	}

	@Override
	public boolean removeAll(Collection<?> c) {
		boolean bRet = items.removeAll(c);
		if (bRet)
			refreshConfig();

		return bRet;
	}

	@Override
	public void onReadJsonValue(JsonValue jVal) {
		// A non-array value leaves the collection unchanged rather than clearing it.
		if (!jVal.isArray())
			return;
		JsonArray jObj = jVal.getValToArray();
		for (int i = 0, nCount = jObj.size(); i < nCount; i++) {
			JsonValue jvalItem = jObj.get(i);
			LayoutInfo item = new LayoutInfo(this);
			item.onReadJsonValue(jvalItem);

			// Appended straight to items, bypassing add, so loading triggers no refreshConfig.
			this.items.add(item);
		}
	}

	@Override
	public void onSaveXmlNode(Element xmlNode, boolean bExportSpaceAttr) {
		for (LayoutInfo info : this) {
			// One child element per entry, in list order; each entry writes itself into its own
			// node.
			Element node = XmlUtil.appendNode(xmlNode, ImportDataAction.decodeString(""));
			info.onSaveXmlNode(node, bExportSpaceAttr);
		}
	}

	@Override
	public boolean addAll(Collection<? extends LayoutInfo> c) {
		boolean bRet = false;
		if (c == null)
			return bRet;
		for (LayoutInfo info : c) {
			// add sets the parent again and refreshes after each added entry; the refresh below
			// runs once more if any entry was added.
			info.setParentForLoad(this);
			if (add(info))
				bRet = true;
		}

		if (bRet)
			refreshConfig();

		return bRet;
	}

	public LayoutInfo remove(int index) {
		LayoutInfo info = null;
		// An out-of-range index, including the -1 that an unknown id produces, returns null and
		// leaves the list untouched.
		if (index >= 0 && index < items.size())
			info = items.remove(index);

		if (info != null)
			refreshConfig();

		return info;
	}

	@Override
	public void onSaveJsonValue(JsonValue jVal, boolean bExportSpaceAttr) {
		// A null target becomes an empty array first, so an empty collection still saves as an
		// array.
		if (jVal.isNull())
			jVal.setValue(new JsonArray());

		for (LayoutInfo info : this) {
			jVal.appendArrItemByRef(info.toJsonValue(bExportSpaceAttr));
		}
	}

	@Override
	public int size() {
		return this.items.size();
	}

	public LayoutInfo get(String strId) {
		// An unknown id gives index -1, which get(int) turns into null.
		return get(getIndexById(strId));
	}

	private int getIndexById(String strId) {
		int nIndex = -1;
		// Built from the current order on first use; for example, items [A, B] give A->0 and B->1.
		if (idIndex == null) {
			idIndex = new XHashtable();

			for (int i = 0, nCount = items.size(); i < nCount; i++) {
				LayoutInfo cur = items.get(i);
				idIndex.put(cur.getLayoutId(), i);
			}
		}

		Object objIndex = idIndex.get(strId);
		if (objIndex != null)
			nIndex = ConvertUtil.toInt(objIndex);

		return nIndex;
	}

	public LayoutInfo set(int index, LayoutInfo o) {
		LayoutInfo info = null;
		// A null entry or an out-of-range index leaves the list as is and returns null; otherwise
		// the replaced entry is returned.
		if (o != null && index >= 0 && index < items.size()) {
			o.setParentForLoad(this);
			info = items.set(index, o);
		}
		if (info != null)
			refreshConfig();

		return info;
	}

	@Override
	public boolean add(LayoutInfo o) {
		boolean bRet = false;
		if (o != null) {
			o.setParentForLoad(this);
			bRet = items.add(o);
		}
		if (bRet)
			refreshConfig();

		return bRet;
	}

	public LayoutInfo get(int index) {
		LayoutInfo info = null;
		if (index >= 0 && index < items.size())
			info = items.get(index);

		return info;
	}

	@Override
	public <T> T[] toArray(T[] a) {
		return items.toArray(a);
	}

	public LayoutInfo removeById(String strId) {
		return remove(getIndexById(strId));
	}

	@Override
	public LayoutInfoColl clone() {
		// The copy keeps the same parent, and each entry is cloned and re-parented to the copy by
		// add, which also refreshes that shared parent's config.
		LayoutInfoColl coll = new LayoutInfoColl(parent);
		for (LayoutInfo layoutInfo : this) {
			coll.add(layoutInfo.clone());
		}

		return coll;
	}

	public LayoutInfoColl() {
		items = new Vector<LayoutInfo>();
		idIndex = null;
		parent = null;
		clear();
	}

	public LayoutInfoColl(Object parent) {
		items = new Vector<LayoutInfo>();
		idIndex = null;
		this.parent = null;
		clear();
		// The parent is assigned last, after the list exists and is empty.
		setParentForLoad(parent);
	}

	public boolean add(int index, LayoutInfo o) {
		boolean bRet = false;
		if (o != null) {
			// Out-of-range positions append: with 3 entries, index 5 or -1 both become 3, while
			// index 1 inserts before the current second entry.
			int nCurIndex = ((index < 0 || index >= items.size()) ? items.size() : index);
			o.setParentForLoad(this);
			bRet = true;
			items.add(nCurIndex, o);
		}

		if (bRet)
			refreshConfig();

		return bRet;
	}

	@Override
	public boolean containsAll(Collection<?> c) {
		return items.containsAll(c);
	}

	@Override
	public Iterator<LayoutInfo> iterator() {
		return items.iterator();
	}

	public int indexOf(LayoutInfo o) {
		return items.indexOf(o);
	}

	public boolean valid(StringBuilder strErrorBuild) {
		// Always reports valid and never writes to strErrorBuild.
		return true;
	}

	@Override
	public Object[] toArray() {
		return items.toArray();
	}

	@Override
	public Class<?> getElementClassType() {
		return LayoutInfo.class;
	}

	@Override
	public String getXMLTag() {
		return ExportDataAction.decodeString("");
	}

	@Override
	public boolean contains(Object o) {
		return items.contains(o);
	}

	public int lastIndexOf(LayoutInfo o) {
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
		// Each child element, whatever its tag, becomes one LayoutInfo and is appended without a
		// refresh.
		List<?> childs = xmlNode.elements();
		for (int i = 0, nCount = childs.size(); i < nCount; i++) {
			Element node = (Element) childs.get(i);
			LayoutInfo item = new LayoutInfo(this);
			item.onReadXmlNode(node);
			this.items.add(item);
		}
	}
}
