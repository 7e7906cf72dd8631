/*
 * Ordered list of InstanceInfo nodes, used both as the config's top level and as each node's
 * children. Every change made through its own methods sets the added node's parent to this list
 * and calls refreshConfig. That drops this list's id index and, when a config is reachable, the
 * index of every list in the tree. Lookups by instId rebuild the index lazily on first use,
 * mapping each id to its position.
 */
package ge.platform.sys.user.config.instance;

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
 * 模块实例(InstanceInfo)集合
 */
public class InstanceInfoColl extends JsonSerializableBase implements Collection<InstanceInfo>, IConvertJsonArray {
    private static final long serialVersionUID = 4120211758235926710L;

    private Vector<InstanceInfo> items = new Vector<InstanceInfo>();
    /**
     * Lazy map from instId to position in items. Null means it is rebuilt before the next lookup
     * by id.
     */
    private XHashBase idIndex = null;
    //父对象
    private Object parent = null;

    @Override
    public void clear() {
        // Refreshes only when something was actually removed, so the constructors, which call
        // clear on an empty list, never climb the tree.
        if (this.items.size() > 0) {
            this.items.clear();
            this.refreshConfig();
        }
    }

    public InstanceConfig getConfig() {
        InstanceConfig config = null;
        if (this.parent != null) {
            // Matching is by exact class, so a parent that is a subclass of either type gives
            // null.
            if (this.parent.getClass() == InstanceConfig.class) {
                config = ((InstanceConfig) this.parent);
            } else if (this.parent.getClass() == InstanceInfo.class) {
                config = ((InstanceInfo) this.parent).getConfig();
            }
        }
        return config;
    }

    /**
     * The parent is either the InstanceConfig for the top level or the InstanceInfo that owns
     * these children. It decides what getConfig and getParentInfo return.
     */
    @Override
    public void setParentForLoad(Object oParent) {
        this.parent = oParent;
    }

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

    public boolean add(int i, InstanceInfo info) {
        boolean bRet = false;
        if (info != null) {
            int iInsTo = i;
            // Any index outside 0..size-1 appends. With three items, i = 5 and i = -1 both insert
            // at position 3.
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
     * Returns the replaced node. When info is null or index is out of range, it returns null and
     * changes nothing. The replaced node keeps its parent reference.
     */
    public InstanceInfo set(int index, InstanceInfo info) {
        InstanceInfo old = null;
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
     * An out-of-range index, including the -1 from a failed id lookup, returns null and changes
     * nothing.
     */
    public InstanceInfo remove(int index) {
        InstanceInfo old = null;
        if (index >= 0 && index < this.items.size()) {
            old = this.items.remove(index);
        }
        if (old != null) {
            this.refreshConfig();
        }
        return old;
    }

    private int findIndex(String strId) {
        int iIndex = -1;
        // Built from the current order. Any later change through this class resets it to null, so
        // the stored positions stay in step with items.
        if (this.idIndex == null) {
            this.idIndex = new XHashtable();
            for (int i = 0, isize = this.items.size(); i < isize; i++) {
                InstanceInfo item = this.items.get(i);
                idIndex.put(item.getInstId(), i);
            }
        }
        Object oIndex = this.idIndex.get(strId);
        if (oIndex != null) {
            iIndex = ConvertUtil.toInt(oIndex);
        }
        return iIndex;
    }

    public InstanceInfo get(int iIndex) {
        return (iIndex >= 0 && iIndex < items.size()) ? items.get(iIndex) : null;
    }

    public InstanceInfo get(String strId) {
        return this.get(this.findIndex(strId));
    }

    /**
     * An unknown id gives index -1, so nothing is removed and null is returned.
     */
    public InstanceInfo removeById(String strId) {
        return this.remove(this.findIndex(strId));
    }

    public InstanceInfoColl() {
        this.clear();
    }

    public InstanceInfoColl(Object parent) {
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

    /**
     * Returns the Vector's own iterator, so a removal made through it does not pass through
     * refreshConfig.
     */
    @Override
    public Iterator<InstanceInfo> iterator() {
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
    public boolean add(InstanceInfo info) {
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
    public boolean addAll(Collection<? extends InstanceInfo> c) {
        boolean bret = false;
        if (c != null) {
            for (Iterator<? extends InstanceInfo> it = c.iterator(); it.hasNext(); ) {
                // Each element goes through add, so nulls are skipped and each added node is
                // re-parented and triggers a refresh. The result is true if at least one element
                // was added.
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

    public int indexOf(InstanceInfo o) {
        return items.indexOf(o);
    }

    public int lastIndexOf(InstanceInfo o) {
        return items.lastIndexOf(o);
    }

    /**
     * When no config is reachable, only this list's index is dropped.
     */
    private void refreshConfig() {
        this.idIndex = null;
        InstanceConfig config = this.getConfig();
        if (config != null) {
            config.refreshCache();
        }
    }

    @Override
    public InstanceInfoColl clone() {
        // The copy starts with the same parent, so each add of a cloned node also refreshes the
        // source tree's config. InstanceInfo.clone re-parents the copy afterwards.
        InstanceInfoColl newObj = new InstanceInfoColl(this.parent);
        for (Iterator<InstanceInfo> it = this.iterator(); it.hasNext(); ) {
            newObj.add(it.next().clone());
        }
        return newObj;
    }

    public InstanceInfo getParentInfo() {
        InstanceInfo info = null;
        if (this.parent != null && this.parent.getClass() == InstanceInfo.class) {
            info = (InstanceInfo) this.parent;
        }
        return info;
    }

    @Override
    public void onSaveXmlNode(Element xmlNode, boolean bExportSpaceAttr) {
        for (Iterator<InstanceInfo> it = this.iterator(); it.hasNext(); ) {
            InstanceInfo info = it.next();
            // Each node is written under a new "inst" element, the same tag InstanceInfo reports.
            Element childNode = XmlUtil.appendNode(xmlNode, "inst");
            info.onSaveXmlNode(childNode, bExportSpaceAttr);
        }
    }

    @Override
    public void onReadXmlNode(Element xmlNode) {
        // Every child element becomes a node, whatever its tag. Nodes get this list as parent
        // through their constructor and are appended straight to items, skipping the refresh and
        // id-index reset that add performs.
        List<?> arrXMLNodes = xmlNode.elements();
        for (int i = 0, isize = arrXMLNodes.size(); i < isize; i++) {
            Element childNode = (Element) arrXMLNodes.get(i);
            InstanceInfo item = new InstanceInfo(this);
            item.onReadXmlNode(childNode);

            this.items.add(item);
        }
    }

    public boolean valid(StringBuilder strErrorBuild) {
        return true;
    }

    @Override
    public String getXMLTag() {
        return "insts";
    }

    @Override
    public Class<?> getElementClassType() {
        return InstanceInfo.class;
    }

    @Override
    public void onSaveJsonValue(JsonValue jVal, boolean bExportSpaceAttr) {
        // A null value is first turned into an empty array so that items can be appended to it by
        // reference.
        if (jVal.isNull()) {
            jVal.setValue(new JsonArray());
        }
        for (Iterator<InstanceInfo> it = this.iterator(); it.hasNext(); ) {
            jVal.appendArrItemByRef(it.next().toJsonValue(bExportSpaceAttr));
        }
    }

    @Override
    public void onReadJsonValue(JsonValue jVal) {
        // A value that is not an array is ignored, leaving the list unchanged.
        if (jVal.isArray()) {
            JsonArray arr = jVal.getValToArray();
            for (int i = 0, isize = arr.size(); i < isize; i++) {
                JsonValue val = arr.get(i);
                InstanceInfo item = new InstanceInfo(this);
                item.onReadJsonValue(val);

                this.items.add(item);
            }
        }
    }
}
