/*
 * Ordered list of DeptInfo nodes that forms one level of the department tree, backed by a Vector
 * and exposed as a Collection. Adding a node sets the node's parent to this collection. Each
 * change made through the mutating methods clears this level's id-to-position index, and when a
 * DeptConfig is reachable through the parent chain it also triggers that config's refreshCache
 * over the whole tree. The position index is built lazily in findIndex and serves get(String) and
 * removeById. Reading XML or JSON appends new nodes directly to the Vector without that refresh;
 * writing emits one child element or array entry per node, in order.
 */
package ge.platform.sys.user.config.dept;

import ge.platform.metadata.manage.action.MDPrint1;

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

/**
 * 部门(DeptInfo)集合
 */
public class DeptInfoColl extends JsonSerializableBase implements Collection<DeptInfo>, IConvertJsonArray {
    private static final long serialVersionUID = 985552430293728018L;

    private Vector<DeptInfo> items = new Vector<DeptInfo>();
    /**
     * Maps a department id to its position in items; null until findIndex builds it, and reset by
     * every change because positions shift.
     */
    private XHashBase idIndex = null;
    //父对象
    private Object parent = null;

    @Override
    public void clear() {
        // Clearing an already empty collection leaves the caches as they are, which also keeps the
        // clear call in the constructors from doing any work.
        if (this.items.size() > 0) {
            this.items.clear();
            this.refreshConfig();
        }
    }

    /**
     * The parent is the DeptConfig at the root level or a DeptInfo at a child level; any other
     * parent, including null, gives null.
     */
    public DeptConfig getConfig() {
        DeptConfig config = null;
        if (this.parent != null) {
            if (this.parent.getClass() == DeptConfig.class) {
                config = (DeptConfig) this.parent;
            } else if (this.parent.getClass() == DeptInfo.class) {
                config = ((DeptInfo) this.parent).getConfig();
            }
        }
        return config;
    }

    @Override
    public void setParentForLoad(Object oParent) {
        this.parent = oParent;
    }

    /**
     * Clears this level's index and recurses into each item, which clears its children's and
     * posts' collections, so a call at the root covers the whole tree.
     */
    public void refreshCache() {
        this.idIndex = null;
        for (int i = 0, isize = this.items.size(); i < isize; i++) {
            this.items.get(i).refreshCache();
        }
    }

    @Override
    public boolean retainAll(Collection<?> c) {
        boolean bret = this.items.retainAll(c);
        if (bret) {
            this.refreshConfig();
        }
        return bret;
    }

    @Override
    public boolean remove(Object o) {
        boolean bret = this.items.remove(o);
        if (bret) {
            this.refreshConfig();
        }
        return bret;
    }

    /**
     * A null department returns false and changes nothing. An out-of-range index, including a
     * negative one, appends: with 3 items, add(7, d) and add(-1, d) both insert at position 3,
     * while add(1, d) shifts items 1 and 2 right.
     */
    public boolean add(int i, DeptInfo dept) {
        boolean bRet = false;
        if (dept != null) {
            int iInsTo = i;
            if (iInsTo < 0 || iInsTo >= this.items.size()) {
                iInsTo = this.items.size();
            }
            // The node is re-parented before insertion so that its getConfig and getParentInfo
            // resolve through this level; it is not removed from any collection that held it
            // before.
            dept.setParentForLoad(this);

            bRet = true;
            this.items.add(iInsTo, dept);
        }
        if (bRet) {
            this.refreshConfig();
        }
        return bRet;
    }

    /**
     * Replaces only within range; a null department or an out-of-range index returns null and
     * leaves the list and caches unchanged.
     */
    public DeptInfo set(int index, DeptInfo dept) {
        DeptInfo old = null;
        if (dept != null) {
            if (index >= 0 && index < this.items.size()) {
                dept.setParentForLoad(this);

                old = this.items.set(index, dept);
            }
        }
        if (old != null) {
            this.refreshConfig();
        }
        return old;
    }

    /**
     * An out-of-range index returns null; because findIndex gives -1 for an unknown id, removeById
     * also returns null in that case.
     */
    public DeptInfo remove(int index) {
        DeptInfo old = null;
        if (index >= 0 && index < this.items.size()) {
            old = this.items.remove(index);
        }
        if (old != null) {
            this.refreshConfig();
        }
        return old;
    }

    /**
     * On first use, maps each id to its current position, e.g. items [A with id "x", B with id
     * "y"] maps "y" to 1, so get("y") returns B; an unknown id gives -1, and get(-1) returns null.
     */
    private int findIndex(String strId) {
        int iIndex = -1;
        if (this.idIndex == null) {
            this.idIndex = new XHashtable();
            for (int i = 0, isize = this.items.size(); i < isize; i++) {
                DeptInfo item = this.items.get(i);
                idIndex.put(item.getDeptId(), i);
            }
        }
        Object oIndex = this.idIndex.get(strId);
        if (oIndex != null) {
            iIndex = ConvertUtil.toInt(oIndex);
        }
        return iIndex;
    }

    public DeptInfo get(int iIndex) {
        // Out-of-range indexes return null instead of throwing.
        return (iIndex >= 0 && iIndex < items.size()) ? items.get(iIndex) : null;
    }

    public DeptInfo get(String strId) {
        return this.get(this.findIndex(strId));
    }

    public DeptInfo removeById(String strId) {
        return this.remove(this.findIndex(strId));
    }

    public DeptInfoColl() {
        this.clear();
    }

    public DeptInfoColl(Object parent) {
        this.clear();
        this.setParentForLoad(parent);
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public boolean isEmpty() {
        return items.isEmpty();
    }

    @Override
    public boolean contains(Object o) {
        return items.contains(o);
    }

    @Override
    public Iterator<DeptInfo> iterator() {
        return items.iterator();
    }

    @Override
    public Object[] toArray() {
        return items.toArray();

    }

    @Override
    public <T> T[] toArray(T[] a) {
        return items.toArray(a);
    }

    @Override
    public boolean add(DeptInfo dept) {
        // A null department is rejected with false; otherwise the node is re-parented to this
        // level before it is appended.
        boolean bRet = false;
        if (dept != null) {
            dept.setParentForLoad(this);
            bRet = items.add(dept);
        }
        if (bRet) {
            this.refreshConfig();
        }
        return bRet;
    }

    @Override
    public boolean containsAll(Collection<?> c) {
        return items.containsAll(c);
    }

    @Override
    public boolean addAll(Collection<? extends DeptInfo> c) {
        boolean bret = false;
        // A null collection returns false; each element goes through add, and the result is true
        // if at least one element was added.
        if (c != null) {
            for (Iterator<? extends DeptInfo> it = c.iterator(); it.hasNext(); ) {
                DeptInfo dept = it.next();
                dept.setParentForLoad(this);
                bret = (this.add(dept) || bret);
            }
            if (bret) {
                this.refreshConfig();
            }
        }
        return bret;
    }

    @Override
    public boolean removeAll(Collection<?> c) {
        boolean bret = items.removeAll(c);
        if (bret) {
            this.refreshConfig();
        }
        return bret;
    }

    public int indexOf(DeptInfo o) {
        return items.indexOf(o);
    }

    public int lastIndexOf(DeptInfo o) {
        return items.lastIndexOf(o);
    }

    /**
     * idIndex is reset before looking for a config, so this level's positions are rebuilt even
     * when no config is reachable, as with a detached collection.
     */
    private void refreshConfig() {
        this.idIndex = null;
        DeptConfig config = this.getConfig();
        if (config != null) {
            config.refreshCache();
        }
    }

    @Override
    public DeptInfoColl clone() {
        // Each item is deep-copied through DeptInfo.clone and re-parented to the copy by add; the
        // copy keeps the original's parent, which DeptConfig.clone and DeptInfo.clone then
        // re-point.
        DeptInfoColl newObj = new DeptInfoColl(this.parent);
        for (Iterator<DeptInfo> it = this.iterator(); it.hasNext(); ) {
            DeptInfo dept = it.next();
            newObj.add(dept.clone());
        }
        return newObj;
    }

    public DeptInfo getParentInfo() {
        DeptInfo info = null;
        // Non-null only for a child level; at the root level the parent is the DeptConfig, so this
        // gives null.
        if (this.parent != null && this.parent.getClass() == DeptInfo.class) {
            info = (DeptInfo) this.parent;
        }
        return info;
    }

    @Override
    public void onSaveXmlNode(Element xmlNode, boolean bExportSpaceAttr) {
        for (Iterator<DeptInfo> it = this.iterator(); it.hasNext(); ) {
            DeptInfo info = it.next();
            // Each node is written into its own child element under the collection's node, in list
            // order.
            Element childNode = XmlUtil.appendNode(xmlNode, MDPrint1.decrypt(""));
            info.onSaveXmlNode(childNode, bExportSpaceAttr);
        }
    }

    @Override
    public void onReadXmlNode(Element xmlNode) {
        // Every child element is read as a department whatever its name; items are appended
        // directly, so the constructor sets their parent and no cache refresh happens here.
        List arrXMLNodes = xmlNode.elements();
        for (int i = 0, isize = arrXMLNodes.size(); i < isize; i++) {
            Element childNode = (Element) arrXMLNodes.get(i);
            DeptInfo item = new DeptInfo(this);
            item.onReadXmlNode(childNode);

            this.items.add(item);
        }
    }

    public boolean valid(StringBuilder strErrorBuild) {
        boolean bret = true;
        return bret;
    }

    @Override
    public String getXMLTag() {
        return MDPrint1.decrypt("");
    }

    @Override
    public Class<?> getElementClassType() {
        return DeptInfo.class;
    }

    @Override
    public void onSaveJsonValue(JsonValue jVal, boolean bExportSpaceAttr) {
        // A null value is first replaced by an empty array, so an empty collection is still
        // written as an empty array.
        if (jVal.isNull()) {
            jVal.setValue(new JsonArray());
        }
        for (Iterator<DeptInfo> it = this.iterator(); it.hasNext(); ) {
            DeptInfo info = it.next();

            jVal.appendArrItemByRef(info.toJsonValue(bExportSpaceAttr));
        }
    }

    @Override
    public void onReadJsonValue(JsonValue jVal) {
        // Values that are not arrays are ignored, leaving the collection unchanged.
        if (jVal.isArray()) {
            JsonArray arr = jVal.getValToArray();
            for (int i = 0, isize = arr.size(); i < isize; i++) {
                JsonValue val = arr.get(i);
                DeptInfo item = new DeptInfo(this);
                item.onReadJsonValue(val);

                this.items.add(item);
            }
        }
    }
}
