/*
 * An ordered collection of AreaInfo objects kept in a Vector, with a map from area ID to position
 * that is built only when a lookup needs it. Every change made through add, set, remove,
 * retainAll, removeAll or clear resets that map. When the chain from this collection through
 * LayoutInfo and LayoutInfoColl up to DesktopConfig is complete, the change also refreshes the
 * whole config's caches. Areas added through these methods get this collection as parent. XML and
 * JSON reading append areas straight to the Vector, and writing emits one "area" node or array
 * entry per item, in order.
 */
package ge.platform.sys.desktop.config;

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
 * 布局区域(AreaInfo)集合
 */
public class AreaInfoColl extends JsonSerializableBase implements Collection<AreaInfo>, IConvertJsonArray {
    private static final long serialVersionUID = -4355528630172339293L;

    /**
     * Keeps areas in insertion or document order; the positions in idIndex refer to this order.
     */
    private Vector<AreaInfo> items = new Vector<AreaInfo>();
    /**
     * Maps areaId to position in items; null means the map is not built, and findIndex rebuilds it
     * on the next lookup.
     */
    private XHashBase idIndex = null;
    //父对象
    private Object parent = null;

    @Override
    public void clear() {
        // Only clearing a non-empty list refreshes, so the clear calls in the constructors, made
        // before a parent exists, do nothing more.
        if (this.items.size() > 0) {
            this.items.clear();
            this.refreshConfig();
        }
    }

    /**
     * Reaches the DesktopConfig only through a parent whose class is exactly LayoutInfo; any other
     * parent gives null, and then a change here only resets the local map.
     */
    public DesktopConfig getConfig() {
        DesktopConfig config = null;
        if (this.parent != null) {
            if (this.parent.getClass() == LayoutInfo.class) {
                config = ((LayoutInfo) this.parent).getConfig();
            }
        }
        return config;
    }

    @Override
    public void setParentForLoad(Object oParent) {
        this.parent = oParent;
    }

    /**
     * Called downward from the config: it resets this map and passes the refresh on to every area.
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
     * A position below 0 or at or past the end appends instead; with 3 items, add(3, a), add(7, a)
     * and add(-1, a) all insert at index 3. A null info returns false and changes nothing.
     */
    public boolean add(int i, AreaInfo info) {
        boolean bRet = false;
        if (info != null) {
            int iInsTo = i;
            if (iInsTo < 0 || iInsTo >= this.items.size()) {
                iInsTo = this.items.size();
            }
            info.setParentForLoad(this);

            bRet = true;
            this.items.add(iInsTo, info);
        }
        if (bRet) {
            this.refreshConfig();
        }
        return bRet;
    }

    /**
     * Replaces only when the index is in range and info is not null, and otherwise returns null
     * with no change; the replaced area keeps its parent reference.
     */
    public AreaInfo set(int index, AreaInfo info) {
        AreaInfo old = null;
        if (info != null) {
            if (index >= 0 && index < this.items.size()) {
                info.setParentForLoad(this);

                old = this.items.set(index, info);
            }
        }
        if (old != null) {
            this.refreshConfig();
        }
        return old;
    }

    /**
     * An out-of-range index returns null without a change; this includes the -1 that findIndex
     * gives for an unknown ID.
     */
    public AreaInfo remove(int index) {
        AreaInfo old = null;
        if (index >= 0 && index < this.items.size()) {
            old = this.items.remove(index);
        }
        if (old != null) {
            this.refreshConfig();
        }
        return old;
    }

    /**
     * Returns -1 when the ID is not in the map; get and remove treat that as out of range.
     */
    private int findIndex(String strId) {
        int iIndex = -1;
        if (this.idIndex == null) {
            this.idIndex = new XHashtable();
            for (int i = 0, isize = this.items.size(); i < isize; i++) {
                AreaInfo item = this.items.get(i);
                idIndex.put(item.getAreaId(), i);
            }
        }
        Object oIndex = this.idIndex.get(strId);
        if (oIndex != null) {
            // The map stores positions as objects, so ConvertUtil.toInt turns the found value back
            // into an int.
            iIndex = ConvertUtil.toInt(oIndex);
        }
        return iIndex;
    }

    public AreaInfo get(int iIndex) {
        return (iIndex >= 0 && iIndex < items.size()) ? items.get(iIndex) : null;
    }

    /**
     * Looks up an area by its ID; an unknown ID gives null.
     */
    public AreaInfo get(String strId) {
        return this.get(this.findIndex(strId));
    }

    public AreaInfo removeById(String strId) {
        return this.remove(this.findIndex(strId));
    }

    /**
     * Without a parent, getConfig is null, so changes made before a parent is set only reset the
     * local map.
     */
    public AreaInfoColl() {
        this.clear();
    }

    public AreaInfoColl(Object parent) {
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
    public Iterator<AreaInfo> iterator() {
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

    /**
     * The parent is set before the area is inserted, so the area's getConfig already resolves
     * through this collection; a null info is ignored and returns false.
     */
    @Override
    public boolean add(AreaInfo info) {
        boolean bRet = false;
        if (info != null) {
            info.setParentForLoad(this);
            bRet = items.add(info);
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

    /**
     * Each element goes through add, so nulls are skipped and the config refreshes once per added
     * area. The add call is placed before "|| bret" so it still runs after bret becomes true; the
     * result is true if any area was added.
     */
    @Override
    public boolean addAll(Collection<? extends AreaInfo> c) {
        boolean bret = false;
        if (c != null) {
            for (Iterator<? extends AreaInfo> it = c.iterator(); it.hasNext(); ) {
                bret = (this.add(it.next()) || bret);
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

    public int indexOf(AreaInfo o) {
        return items.indexOf(o);
    }

    public int lastIndexOf(AreaInfo o) {
        return items.lastIndexOf(o);
    }

    /**
     * Resets the local map, then asks the config to refresh. That refresh walks every layout and
     * area collection, so this map is reset a second time on the way down.
     */
    private void refreshConfig() {
        this.idIndex = null;
        DesktopConfig config = this.getConfig();
        if (config != null) {
            config.refreshCache();
        }
    }

    @Override
    public AreaInfoColl clone() {
        // The copy points at the same parent without joining it. Each area is cloned and passed
        // through add, which makes the new collection its parent; because the copy's parent can
        // reach a config, every add may refresh that config.
        AreaInfoColl newObj = new AreaInfoColl(this.parent);
        for (Iterator<AreaInfo> it = this.iterator(); it.hasNext(); ) {
            newObj.add(it.next().clone());
        }
        return newObj;
    }

    @Override
    public void onSaveXmlNode(Element xmlNode, boolean bExportSpaceAttr) {
        for (Iterator<AreaInfo> it = this.iterator(); it.hasNext(); ) {
            AreaInfo info = it.next();
            // Each area is written as an "area" child node, the same tag AreaInfo.getXMLTag
            // reports.
            Element childNode = XmlUtil.appendNode(xmlNode, "area");
            info.onSaveXmlNode(childNode, bExportSpaceAttr);
        }
    }

    @Override
    public void onReadXmlNode(Element xmlNode) {
        // Every child element is read as an area whatever its tag, and is appended straight to the
        // Vector, so no refreshConfig runs here.
        List<?> arrXMLNodes = xmlNode.elements();
        for (int i = 0, isize = arrXMLNodes.size(); i < isize; i++) {
            Element childNode = (Element) arrXMLNodes.get(i);
            AreaInfo item = new AreaInfo(this);
            item.onReadXmlNode(childNode);

            this.items.add(item);
        }
    }

    /**
     * Accepts every collection and writes nothing to the error builder.
     */
    public boolean valid(StringBuilder strErrorBuild) {
        return true;
    }

    @Override
    public String getXMLTag() {
        return "areas";
    }

    @Override
    public Class<?> getElementClassType() {
        return AreaInfo.class;
    }

    @Override
    public void onSaveJsonValue(JsonValue jVal, boolean bExportSpaceAttr) {
        // A null value is replaced by a new JSON array first so entries can be appended; any other
        // value is appended to as given.
        if (jVal.isNull()) {
            jVal.setValue(new JsonArray());
        }
        for (Iterator<AreaInfo> it = this.iterator(); it.hasNext(); ) {
            jVal.appendArrItemByRef(it.next().toJsonValue(bExportSpaceAttr));
        }
    }

    @Override
    public void onReadJsonValue(JsonValue jVal) {
        // A value that is not an array is ignored, and the collection stays as it was.
        if (jVal.isArray()) {
            JsonArray arr = jVal.getValToArray();
            for (int i = 0, isize = arr.size(); i < isize; i++) {
                JsonValue val = arr.get(i);
                AreaInfo item = new AreaInfo(this);
                item.onReadJsonValue(val);

                this.items.add(item);
            }
        }
    }
}
