/*
 * Ordered list of PackageInfo backed by a Vector, exposed as a Collection and serialized as a JSON
 * array or as XML child elements. add, add(int, …), addAll and set point each inserted item's
 * parent at this collection, which is how items reach the MetadataSchema. getByUID and removeByUID
 * use a lazily built map from UID to position. Mutators such as add, remove, set and moveOrder
 * drop that map and ask the schema to refresh, but the read methods append straight to the Vector
 * without doing either. The parent is either a MetadataSchema or a PackageInfo, told apart by
 * exact class.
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
import xos.lang.XOSIResult;
import xos.parse.FormulaParse;

public class PackageInfoColl extends JsonSerializableBase implements Collection<PackageInfo>, IConvertJsonArray {
	private static final long serialVersionUID = -2103001585618994134L;

	/**
	 * Insertion order here is the order used for saving and for positions in uidIndex.
	 */
	private Vector<PackageInfo> items;
	/**
	 * Maps package UID to position in items; null means it must be rebuilt. Any insert, removal or
	 * reorder shifts positions, so each of those must reset it.
	 */
	private XHashBase uidIndex = null;

	private Object parent = null;

	@Override
	public boolean containsAll(Collection<?> collection) {
		return items.containsAll(collection);
	}

	/**
	 * A removed item keeps its parent reference to this collection.
	 */
	@Override
	public boolean remove(Object o) {
		boolean bModify = items.remove(o);
		if (bModify) {
			this.refreshSchema();
		}
		return bModify;
	}

	/**
	 * Deep copy: each item is cloned, and add points the copy at the new collection. The new
	 * collection keeps the same parent object, and PackageInfo.clone then repoints it.
	 */
	@Override
	public PackageInfoColl clone() {
		PackageInfoColl rtnItems = new PackageInfoColl(this.parent);
		for (PackageInfo item : this) {
			rtnItems.add(item.clone());
		}
		return rtnItems;
	}

	public PackageInfoColl(Object parent) {
		this.items = new Vector<PackageInfo>();
		this.parent = parent;
	}

	/**
	 * A null collection returns false; add skips null elements. refreshSchema runs once per added
	 * item and once more at the end.
	 */
	@Override
	public boolean addAll(Collection<? extends PackageInfo> collection) {
		boolean bModify = false;
		if (collection != null) {
			for (PackageInfo packageInfo : collection) {
				packageInfo.setParentForLoad(this);
				boolean bAdded = this.add(packageInfo);
				bModify = bModify || bAdded;
			}
			if (bModify) {
				this.refreshSchema();
			}
		}
		return bModify;
	}

	/**
	 * A top-level collection owned by the schema returns it directly. A nested collection asks its
	 * owning PackageInfo, which asks its own collection, and so on up to the schema.
	 */
	public MetadataSchema getSchema() {
		MetadataSchema parent = null;
		if (this.parent != null) {
			Class<?> cls = this.parent.getClass();
			if (cls == MetadataSchema.class) {
				parent = (MetadataSchema) this.parent;
			} else if (cls == PackageInfo.class) {
				PackageInfo p = (PackageInfo) this.parent;
				if (p != null) {
					parent = p.getSchema();
				}
			}
		}
		return parent;
	}

	/**
	 * Recurses through every item into its children and resets the index at each level; unlike
	 * refreshSchema, it does not call the schema.
	 */
	public void refreshCache() {
		uidIndex = null;
		for (int i = 0, len = this.items.size(); i < len; i++) {
			this.items.get(i).refreshCache();
		}
	}

	/**
	 * Swaps the item with its neighbour. With [A,B,C], moving C up removes index 2 and inserts it
	 * at 1, giving [A,C,B]; moving B down gives the same. Moving the first item up, moving the
	 * last item down, or moving an absent item (index -1) returns false and refreshes nothing.
	 */
	public boolean moveOrder(PackageInfo item, boolean bMoveUp) {
		boolean bModify = false;
		int nIndex = this.items.indexOf(item);
		if (bMoveUp) {
			if (nIndex > 0) {
				this.items.remove(nIndex);
				bModify = true;
				this.items.insertElementAt(item, nIndex - 1);
			}
		} else {
			if (nIndex >= 0 && nIndex < this.items.size() - 1) {
				this.items.remove(nIndex);
				bModify = true;
				this.items.insertElementAt(item, nIndex + 1);
			}
		}
		if (bModify) {
			this.refreshSchema();
		}
		return bModify;
	}

	/**
	 * A null item returns false with no refresh; otherwise Vector.add returns true.
	 */
	@Override
	public boolean add(PackageInfo item) {
		boolean bModify = false;
		if (item != null) {
			item.setParentForLoad(this);
			bModify = this.items.add(item);
		}
		if (bModify) {
			this.refreshSchema();
		}
		return bModify;
	}

	/**
	 * The index is reset even when no schema is reachable.
	 */
	private void refreshSchema() {
		uidIndex = null;
		MetadataSchema schm = this.getSchema();
		if (schm != null) {
			schm.refreshCache();
		}
	}

	/**
	 * A non-array value is ignored. Items are appended to the existing contents, so reading twice
	 * duplicates them, and uidIndex is left as it was.
	 */
	@Override
	public void onReadJsonValue(JsonValue jVal) {
		if (jVal.isArray()) {
			JsonArray jArr = jVal.getValToArray();
			for (int i = 0, len = jArr.size(); i < len; i++) {
				JsonValue jItem = jArr.get(i);

				PackageInfo infoItem = new PackageInfo(this);
				infoItem.onReadJsonValue(jItem);
				this.items.add(infoItem);
			}
		}
	}

	/**
	 * A null value is first replaced by an empty array, so an empty collection saves as [] rather
	 * than null.
	 */
	@Override
	public void onSaveJsonValue(JsonValue jVal, boolean bExportSpaceAttr) {
		if (jVal.isNull()) {
			jVal.setValue(new JsonArray());
		}
		for (PackageInfo imdItem : this) {
			jVal.appendArrItemByRef(imdItem.toJsonValue(bExportSpaceAttr));
		}
	}

	public boolean valid(StringBuilder strErrorBuild) {
		return true;
	}

	/**
	 * One element per item under the XOSIResult tag; onReadXmlNode accepts every child element
	 * regardless of its tag.
	 */
	@Override
	public void onSaveXmlNode(Element xmlNode, boolean bExportSpaceAttr) {
		for (PackageInfo item : this) {
			Element el = XmlUtil.appendNode(xmlNode, XOSIResult.ALLATORIxDEMO(""));
			item.onSaveXmlNode(el, bExportSpaceAttr);
		}
	}

	@Override
	public Object[] toArray() {
		return items.toArray();
	}

	/**
	 * Out-of-range indexes return null instead of throwing, which is how getByUID returns null for
	 * an unknown UID.
	 */
	public PackageInfo get(int index) {
		PackageInfo infoAD = null;
		if (index >= 0 && index < this.items.size()) {
			infoAD = this.items.get(index);
		}
		return infoAD;
	}

	public PackageInfo getByUID(String strUID) {
		int nIndex = this.indexOfUID(strUID);
		return this.get(nIndex);
	}

	@Override
	public void onReadXmlNode(Element xmlNode) {
		List<?> xmlItems = xmlNode.elements();
		for (int i = 0, len = xmlItems.size(); i < len; i++) {
			Element xmlItem = (Element) xmlItems.get(i);

			PackageInfo infoPackage = new PackageInfo(this);
			infoPackage.onReadXmlNode(xmlItem);
			this.items.add(infoPackage);
		}

	}

	// The UID-to-index cache is built lazily on the first lookup
	private int indexOfUID(String strUID) {
		int nRtn = -1;
		if (this.uidIndex == null) {
			this.uidIndex = new XHashtable();

			for (int i = 0, len = this.items.size(); i < len; i++) {
				PackageInfo infoItem = items.get(i);
				this.uidIndex.put(infoItem.getPackageUID(), i);
			}
		}

		// An unknown UID gives -1, which get and remove(int) treat as out of range.
		Object objIndex = this.uidIndex.get(strUID);
		if (objIndex != null) {
			nRtn = ConvertUtil.toInt(objIndex);
		}

		return nRtn;
	}

	@Override
	public <T> T[] toArray(T[] contents) {
		return items.toArray(contents);
	}

	@Override
	public int size() {
		return items.size();
	}

	/**
	 * Any out-of-range index, negative included, appends: with size 3, index 5 becomes 3.
	 */
	public boolean add(int index, PackageInfo packageInfo) {
		boolean bModify = false;
		if (packageInfo != null) {
			if (index < 0 || index >= items.size()) {
				index = items.size();
			}
			packageInfo.setParentForLoad(this);
			items.add(index, packageInfo);
			bModify = true;
		}
		if (bModify) {
			this.refreshSchema();
		}
		return bModify;
	}

	/**
	 * An out-of-range index returns null and skips the refresh.
	 */
	public PackageInfo remove(int index) {
		PackageInfo oldVal = null;
		if (index >= 0 && index < this.items.size()) {
			oldVal = this.items.remove(index);
		}
		if (oldVal != null) {
			this.refreshSchema();
		}
		return oldVal;
	}

	public int lastIndexOf(PackageInfo item) {
		return items.lastIndexOf(item);
	}

	/**
	 * A null item or out-of-range index changes nothing and returns null; the replaced item keeps
	 * its parent reference.
	 */
	public PackageInfo set(int index, PackageInfo packageInfo) {
		PackageInfo oldVal = null;
		if (packageInfo != null && index >= 0 && index < items.size()) {
			packageInfo.setParentForLoad(this);
			oldVal = items.set(index, packageInfo);
		}
		if (oldVal != null) {
			this.refreshSchema();
		}
		return oldVal;
	}

	@Override
	public Class<?> getElementClassType() {
		return PackageInfo.class;
	}

	@Override
	public Iterator<PackageInfo> iterator() {
		return items.iterator();
	}

	@Override
	public boolean retainAll(Collection<?> collection) {
		boolean bModify = items.retainAll(collection);
		if (bModify) {
			this.refreshSchema();
		}
		return bModify;
	}

	@Override
	public boolean removeAll(Collection<?> collection) {
		boolean bModify = items.removeAll(collection);
		if (bModify) {
			this.refreshSchema();
		}
		return bModify;
	}

	/**
	 * Clearing an already empty collection skips the refresh.
	 */
	@Override
	public void clear() {
		if (items.size() > 0) {
			items.clear();
			this.refreshSchema();
		}
	}

	public int indexOf(PackageInfo item) {
		return items.indexOf(item);
	}

	/**
	 * With no parent, getSchema returns null and refreshSchema only resets the index.
	 */
	public PackageInfoColl() {
		super();

		this.items = new Vector<>();
	}

	@Override
	public boolean contains(Object object) {
		return items.contains(object);
	}

	@Override
	public String getXMLTag() {
		return FormulaParse.ALLATORIxDEMO("");
	}

	@Override
	public boolean isEmpty() {
		return items.isEmpty();
	}

	/**
	 * Returns null for an unknown UID; after a removal the index is rebuilt on the next lookup.
	 */
	public PackageInfo removeByUID(String strUID) {
		int nIndex = this.indexOfUID(strUID);
		return this.remove(nIndex);
	}

	/**
	 * Items still point at this collection, so their schema lookups follow the new parent
	 * automatically.
	 */
	@Override
	public void setParentForLoad(Object oParent) {
		this.parent = oParent;
	}
}
