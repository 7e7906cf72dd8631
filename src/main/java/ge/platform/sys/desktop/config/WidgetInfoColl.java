/*
 * Keeps the desktop's catalogue of WidgetInfo entries in order as a java.util.Collection backed by
 * a Vector, and saves them as "widget" children or a JSON array. Its parent is the DesktopConfig
 * itself rather than an area. Every mutator except the loaders re-parents incoming items and calls
 * refreshConfig, which nulls the id index and asks that config to refresh its cache. Lookups by
 * widget id use findIndex, which lazily rebuilds the index from the current list.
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
 * 桌面控件(WidgetInfo)集合
 */
public class WidgetInfoColl extends JsonSerializableBase implements Collection<WidgetInfo>, IConvertJsonArray {
    private static final long serialVersionUID = 7525587641897650814L;

    private Vector<WidgetInfo> items = new Vector<WidgetInfo>();
    /**
     * Maps widget id to list position. Null means stale; findIndex rebuilds it on the next lookup.
     */
    private XHashBase idIndex = null;
    //父对象
    private Object parent = null;

    @Override
    public void clear() {
        // An already empty list skips the refresh, so the constructors' clear calls never reach
        // the config.
        if (this.items.size() > 0) {
            this.items.clear();
            this.refreshConfig();
        }
    }

    public DesktopConfig getConfig() {
        DesktopConfig config = null;
        if (this.parent != null) {
            // Only an object whose class is exactly DesktopConfig counts. A subclass or any other
            // parent gives null, and changes then reset only the local index.
            if (this.parent.getClass() == DesktopConfig.class) {
                config = ((DesktopConfig) this.parent);
            }
        }
        return config;
    }

    @Override
    public void setParentForLoad(Object oParent) {
        this.parent = oParent;
    }

    /**
     * Resets the local index and cascades down to each WidgetInfo. It does not call the config,
     * unlike refreshConfig.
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
     * Positions outside 0..size-1 append. With 2 items, i = 5 or i = -3 both insert at position 2.
     * A null item returns false and leaves the config alone.
     */
    public boolean add(int i, WidgetInfo info) {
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
     * Replaces only at an existing position. A null item or a bad index returns null and skips the
     * refresh. The returned old item still has this collection as parent.
     */
    public WidgetInfo set(int index, WidgetInfo info) {
        WidgetInfo old = null;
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
     * Out-of-range indexes, such as the -1 findIndex gives for an unknown id, return null with no
     * refresh.
     */
    public WidgetInfo remove(int index) {
        WidgetInfo old = null;
        if (index >= 0 && index < this.items.size()) {
            old = this.items.remove(index);
        }
        if (old != null) {
            this.refreshConfig();
        }
        return old;
    }

    /**
     * Example: ids "clock" and "news" build {clock→0, news→1}. get("news") then resolves to
     * position 1, and an unknown id to -1. Positions are taken at build time, so each list change
     * must null the index.
     */
    private int findIndex(String strId) {
        int iIndex = -1;
        if (this.idIndex == null) {
            this.idIndex = new XHashtable();
            for (int i = 0, isize = this.items.size(); i < isize; i++) {
                WidgetInfo item = this.items.get(i);
                idIndex.put(item.getWidgetId(), i);
            }
        }
        Object oIndex = this.idIndex.get(strId);
        if (oIndex != null) {
            iIndex = ConvertUtil.toInt(oIndex);
        }
        return iIndex;
    }

    public WidgetInfo get(int iIndex) {
        return (iIndex >= 0 && iIndex < items.size()) ? items.get(iIndex) : null;
    }

    public WidgetInfo get(String strId) {
        return this.get(this.findIndex(strId));
    }

    /**
     * An unknown id yields -1, which remove(int) rejects, so the result is null.
     */
    public WidgetInfo removeById(String strId) {
        return this.remove(this.findIndex(strId));
    }

    public WidgetInfoColl() {
        // items is already an empty Vector from its field initializer, so this clear is a no-op.
        this.clear();
    }

    public WidgetInfoColl(Object parent) {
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
    public Iterator<WidgetInfo> iterator() {
        // Hands out the Vector's own iterator. Removing through it changes the list without
        // refreshConfig.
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
     * Re-parents the item before appending so getConfig can reach the DesktopConfig. A null item
     * returns false.
     */
    @Override
    public boolean add(WidgetInfo info) {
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
     * Each element goes through add, so nulls are skipped and the config refreshes once per
     * accepted item. Evaluating add before bret keeps the || from skipping it. The result is true
     * when any element was added.
     */
    @Override
    public boolean addAll(Collection<? extends WidgetInfo> c) {
        boolean bret = false;
        if (c != null) {
            for (Iterator<? extends WidgetInfo> it = c.iterator(); it.hasNext(); ) {
                bret = (this.add(it.next()) || bret);
            }
        }
        return bret;
    }

    @Override
    public boolean removeAll(Collection<?> c) {
        // Removed items keep their parent reference. A refresh happens only if the list changed.
        boolean bret = items.removeAll(c);
        if (bret) {
            this.refreshConfig();
        }
        return bret;
    }

    public int indexOf(WidgetInfo o) {
        return items.indexOf(o);
    }

    public int lastIndexOf(WidgetInfo o) {
        return items.lastIndexOf(o);
    }

    /**
     * The index is nulled before the config refresh, so it is already invalid while the config
     * refreshes.
     */
    private void refreshConfig() {
        this.idIndex = null;
        DesktopConfig config = this.getConfig();
        if (config != null) {
            config.refreshCache();
        }
    }

    /**
     * The copy shares this parent. add re-parents every cloned item and, when the parent is a
     * DesktopConfig, refreshes it once per item.
     */
    @Override
    public WidgetInfoColl clone() {
        WidgetInfoColl newObj = new WidgetInfoColl(this.parent);
        for (Iterator<WidgetInfo> it = this.iterator(); it.hasNext(); ) {
            newObj.add(it.next().clone());
        }
        return newObj;
    }

    @Override
    public void onSaveXmlNode(Element xmlNode, boolean bExportSpaceAttr) {
        for (Iterator<WidgetInfo> it = this.iterator(); it.hasNext(); ) {
            WidgetInfo info = it.next();
            // The tag literal matches WidgetInfo.getXMLTag. Reading does not check it and takes
            // every child element.
            Element childNode = XmlUtil.appendNode(xmlNode, "widget");
            info.onSaveXmlNode(childNode, bExportSpaceAttr);
        }
    }

    /**
     * Appends to whatever is already held and bypasses add, so a load never calls refreshConfig.
     * Each child element becomes a WidgetInfo regardless of tag.
     */
    @Override
    public void onReadXmlNode(Element xmlNode) {
        List<?> arrXMLNodes = xmlNode.elements();
        for (int i = 0, isize = arrXMLNodes.size(); i < isize; i++) {
            Element childNode = (Element) arrXMLNodes.get(i);
            WidgetInfo item = new WidgetInfo(this);
            item.onReadXmlNode(childNode);

            this.items.add(item);
        }
    }

    /**
     * Always true; nothing is written to the builder.
     */
    public boolean valid(StringBuilder strErrorBuild) {
        return true;
    }

    @Override
    public String getXMLTag() {
        return "widgets";
    }

    @Override
    public Class<?> getElementClassType() {
        return WidgetInfo.class;
    }

    @Override
    public void onSaveJsonValue(JsonValue jVal, boolean bExportSpaceAttr) {
        // A null value becomes an empty array first, so an empty catalogue still saves as []. Each
        // widget's JSON is appended by reference.
        if (jVal.isNull()) {
            jVal.setValue(new JsonArray());
        }
        for (Iterator<WidgetInfo> it = this.iterator(); it.hasNext(); ) {
            jVal.appendArrItemByRef(it.next().toJsonValue(bExportSpaceAttr));
        }
    }

    @Override
    public void onReadJsonValue(JsonValue jVal) {
        // Non-array values are ignored without error. Items are appended directly with no config
        // refresh.
        if (jVal.isArray()) {
            JsonArray arr = jVal.getValToArray();
            for (int i = 0, isize = arr.size(); i < isize; i++) {
                JsonValue val = arr.get(i);
                WidgetInfo item = new WidgetInfo(this);
                item.onReadJsonValue(val);

                this.items.add(item);
            }
        }
    }
}
