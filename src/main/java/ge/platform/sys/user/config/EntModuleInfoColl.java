/*
 * An ordered, id-indexed collection of EntModuleInfo that makes itself the parent of every item it
 * takes in. Items live in a Vector, and a map from moduleId to position is built lazily by
 * findIndex. Every successful change goes through refreshConfig, which drops that map and asks the
 * ModuleConfig found up the parent chain to refresh. Reading from XML or JSON appends items
 * directly without that step and without dropping the map. Lookups by id therefore match the
 * current order only if the map was not built before the read.
 */
package ge.platform.sys.user.config;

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
 * 实体模块(EntModuleInfo)集合
 */
public class EntModuleInfoColl extends JsonSerializableBase implements Collection<EntModuleInfo>, IConvertJsonArray {
    private static final long serialVersionUID = -2161281998090675417L;

    private Vector<EntModuleInfo> items = new Vector<EntModuleInfo>();
    /**
     * Maps moduleId to item position, and null means not yet built. Positions go stale after any
     * insert or removal, hence the reset on every change.
     */
    private XHashBase idIndex = null;
    //父对象
    private Object parent = null;

    @Override
    public void clear() {
        // On an empty collection nothing happens, so the constructors' call to clear does no
        // refresh on a new instance.
        if (this.items.size() > 0) {
            this.items.clear();
            this.refreshConfig();
        }
    }

    public ModuleConfig getConfig() {
        ModuleConfig config = null;
        if (this.parent != null) {
            // The class checks are exact: only a SystemInfo or EntModuleInfo parent yields a
            // config, and anything else gives null.
            if (this.parent.getClass() == SystemInfo.class) {
                config = ((SystemInfo) this.parent).getConfig();
            } else if (this.parent.getClass() == EntModuleInfo.class) {
                config = ((EntModuleInfo) this.parent).getConfig();
            }
        }
        return config;
    }

    @Override
    public void setParentForLoad(Object oParent) {
        this.parent = oParent;
    }

    public void refreshCache() {
        // Unlike refreshConfig, this goes downward, dropping this index and each item's child
        // indexes, and it does not notify the config.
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
        // The removed item keeps this collection as its parent.
        boolean bret = this.items.remove(o);
        if (bret) {
            this.refreshConfig();
        }
        return bret;
    }

    public boolean add(int i, EntModuleInfo info) {
        boolean bRet = false;
        if (info != null) {
            int iInsTo = i;
            // An out-of-range index appends: with 3 items, add(7, x) and add(-1, x) both insert at
            // position 3.
            if (iInsTo < 0 || iInsTo >= this.items.size()) {
                iInsTo = this.items.size();
            }
            // The item is reparented to this collection, so its getConfig and getParentInfo now
            // resolve through here.
            info.setParentForLoad(this);

            bRet = true;
            this.items.add(iInsTo, info);
        }
        if (bRet) {
            this.refreshConfig();
        }
        return bRet;
    }

    public EntModuleInfo set(int index, EntModuleInfo info) {
        EntModuleInfo old = null;
        if (info != null) {
            // A null info or out-of-range index changes nothing and returns null. A successful
            // replace returns the old item, whose parent still points here.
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

    public EntModuleInfo remove(int index) {
        EntModuleInfo old = null;
        if (index >= 0 && index < this.items.size()) {
            old = this.items.remove(index);
        }
        // The refresh runs only on an actual removal, judged by a non-null old item.
        if (old != null) {
            this.refreshConfig();
        }
        return old;
    }

    private int findIndex(String strId) {
        int iIndex = -1;
        // Built on the first lookup after any change, by one pass over the items in order.
        if (this.idIndex == null) {
            this.idIndex = new XHashtable();
            for (int i = 0, isize = this.items.size(); i < isize; i++) {
                EntModuleInfo item = this.items.get(i);
                idIndex.put(item.getModuleId(), i);
            }
        }
        // An unknown id gives -1, which get(int) turns into null and remove(int) into no change.
        Object oIndex = this.idIndex.get(strId);
        if (oIndex != null) {
            iIndex = ConvertUtil.toInt(oIndex);
        }
        return iIndex;
    }

    public EntModuleInfo get(int iIndex) {
        return (iIndex >= 0 && iIndex < items.size()) ? items.get(iIndex) : null;
    }

    public EntModuleInfo get(String strId) {
        return this.get(this.findIndex(strId));
    }

    public EntModuleInfo removeById(String strId) {
        // Index lookup and removal happen in one step, and refreshConfig then drops the index,
        // since later positions have shifted.
        return this.remove(this.findIndex(strId));
    }

    public EntModuleInfoColl() {
        this.clear();
    }

    public EntModuleInfoColl(Object parent) {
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
    public Iterator<EntModuleInfo> iterator() {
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
    public boolean add(EntModuleInfo info) {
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

    @Override
    public boolean addAll(Collection<? extends EntModuleInfo> c) {
        boolean bret = false;
        if (c != null) {
            for (Iterator<? extends EntModuleInfo> it = c.iterator(); it.hasNext(); ) {
                // Items are added one by one, so each non-null item triggers its own refresh; the
                // result is true if any item was added.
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

    public int indexOf(EntModuleInfo o) {
        return items.indexOf(o);
    }

    public int lastIndexOf(EntModuleInfo o) {
        return items.lastIndexOf(o);
    }

    /**
     * The index is dropped first so the next findIndex rebuilds from the new order; the config is
     * refreshed only when the parent chain reaches one.
     */
    private void refreshConfig() {
        this.idIndex = null;
        ModuleConfig config = this.getConfig();
        if (config != null) {
            config.refreshCache();
        }
    }

    @Override
    public EntModuleInfoColl clone() {
        // The new collection shares this one's parent, and add reparents each cloned item to the
        // new collection.
        EntModuleInfoColl newObj = new EntModuleInfoColl(this.parent);
        for (Iterator<EntModuleInfo> it = this.iterator(); it.hasNext(); ) {
            newObj.add(it.next().clone());
        }
        return newObj;
    }

    public EntModuleInfo getParentInfo() {
        EntModuleInfo info = null;
        if (this.parent != null && this.parent.getClass() == EntModuleInfo.class) {
            info = (EntModuleInfo) this.parent;
        }
        return info;
    }

    @Override
    public void onSaveXmlNode(Element xmlNode, boolean bExportSpaceAttr) {
        for (Iterator<EntModuleInfo> it = this.iterator(); it.hasNext(); ) {
            EntModuleInfo info = it.next();
            Element childNode = XmlUtil.appendNode(xmlNode, "module");
            info.onSaveXmlNode(childNode, bExportSpaceAttr);
        }
    }

    @Override
    public void onReadXmlNode(Element xmlNode) {
        // Every child element becomes a module whatever its tag name, and items are appended
        // without clearing existing ones or the index.
        List<?> arrXMLNodes = xmlNode.elements();
        for (int i = 0, isize = arrXMLNodes.size(); i < isize; i++) {
            Element childNode = (Element) arrXMLNodes.get(i);
            EntModuleInfo item = new EntModuleInfo(this);
            item.onReadXmlNode(childNode);

            this.items.add(item);
        }
    }

    public boolean valid(StringBuilder strErrorBuild) {
        return true;
    }

    @Override
    public String getXMLTag() {
        return "ents";
    }

    @Override
    public Class<?> getElementClassType() {
        return EntModuleInfo.class;
    }

    @Override
    public void onSaveJsonValue(JsonValue jVal, boolean bExportSpaceAttr) {
        // A null target is first made an empty array so items can be appended, so an empty
        // collection on a null target gives an empty array.
        if (jVal.isNull()) {
            jVal.setValue(new JsonArray());
        }
        for (Iterator<EntModuleInfo> it = this.iterator(); it.hasNext(); ) {
            jVal.appendArrItemByRef(it.next().toJsonValue(bExportSpaceAttr));
        }
    }

    @Override
    public void onReadJsonValue(JsonValue jVal) {
        // Input that is not an array is ignored, leaving the collection as it was.
        if (jVal.isArray()) {
            JsonArray arr = jVal.getValToArray();
            for (int i = 0, isize = arr.size(); i < isize; i++) {
                JsonValue val = arr.get(i);
                EntModuleInfo item = new EntModuleInfo(this);
                item.onReadJsonValue(val);

                this.items.add(item);
            }
        }
    }
}
