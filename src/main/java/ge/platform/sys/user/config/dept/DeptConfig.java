/*
 * Holds a tree of departments rooted in one DeptInfoColl and offers flat views of it: every
 * department in depth-first pre-order, every post of every department, and a lookup of a
 * department by id at any depth. The id lookup uses a hashtable built on first use and dropped by
 * refreshCache. DeptInfo and DeptInfoColl call refreshCache through their parent links after edits
 * such as add, set and remove, so the next lookup rebuilds the index. XML and JSON reading and
 * writing hand the whole tree to the root collection under a single key, and the static factories
 * return null when parsing fails.
 */
package ge.platform.sys.user.config.dept;

import ge.platform.client.MDClient;
import ge.platform.sys.log.LogUtil;

import org.dom4j.Document;
import org.dom4j.Element;

import xos.io.JsonSerializableBase;
import xos.json.JsonField;
import xos.json.JsonValue;
import xos.lang.XArrayList;
import xos.lang.XHashtable;

/**
 * 部门 信息
 */
public class DeptConfig extends JsonSerializableBase {

    private static final long serialVersionUID = -7961525298743274258L;
    //所有部门信息
    @JsonField(name = "depts")
    private DeptInfoColl depts;

    /**
     * Maps each department id to its DeptInfo across all levels of the tree; null means not built
     * yet, and getDeptIndex rebuilds it on the next lookup.
     */
    private XHashtable deptIndex = null;

    /**
     * Recursive depth-first walk that puts every node and all its descendants into the index under
     * their ids.
     */
    private void indexDepts(DeptInfoColl depts, XHashtable deptIndex) {
        for (int i = 0, isize = depts.size(); i < isize; i++) {
            DeptInfo dept = depts.get(i);
            deptIndex.put(dept.getDeptId(), dept);
            //index  to children
            indexDepts(dept.getChilds(), deptIndex);
        }
    }

    /**
     * Returns a new flat list with parents before their children, e.g. root A with children B and
     * C, where B has child D, gives A, B, D, C.
     */
    public XArrayList enumDeptInfoArray() {
        XArrayList oArr = new XArrayList();
        collectDepts(depts, oArr);
        return oArr;
    }

    private XHashtable getDeptIndex() {
        if (this.deptIndex == null) {
            this.deptIndex = new XHashtable();
            this.indexDepts(getDepts(), this.deptIndex);
        }
        return this.deptIndex;
    }

    /**
     * Finds departments at any depth, not just the top level, because the index covers the whole
     * tree.
     */
    public DeptInfo getDeptInfo(String strDeptId) {
        return (DeptInfo) getDeptIndex().get(strDeptId);
    }

    private void collectDepts(DeptInfoColl infoColl, XArrayList oArr) {
        for (int i = 0, isize = infoColl.size(); i < isize; i++) {
            DeptInfo dept = infoColl.get(i);
            oArr.add(dept);

            collectDepts(dept.getChilds(), oArr);
        }
    }

    /**
     * Each department's own posts come first, then its descendants' posts, in the same pre-order
     * as enumDeptInfoArray.
     */
    public XArrayList enumPostInfoArray() {
        XArrayList oArr = new XArrayList();
        collectPosts(depts, oArr);
        return oArr;
    }

    private void collectPosts(DeptInfoColl infoColl, XArrayList oArr) {
        for (int i = 0, isize = infoColl.size(); i < isize; i++) {
            DeptInfo dept = infoColl.get(i);

            //add self Posts to enum
            for (int m = 0, msize = dept.getPosts().size(); m < msize; m++) {
                PostInfo post = dept.getPosts().get(m);
                oArr.add(post);
            }
            //collect childs
            collectPosts(dept.getChilds(), oArr);
        }
    }

    public DeptConfig() {
        // clear creates the root collection, so depts is never null after construction.
        clear();
    }

    /**
     * 清空数据
     */
    @Override
    public void clear() {
        // The new root collection points back to this config, so edits anywhere in the tree can
        // reach refreshCache.
        this.depts = new DeptInfoColl(this);
        this.refreshCache();
    }

    /**
     * Drops the id index and asks the tree to drop its per-level position indexes too, since
     * DeptInfoColl.refreshCache recurses through every node.
     */
    public void refreshCache() {
        this.deptIndex = null;
        this.depts.refreshCache();
    }

    public DeptInfoColl getDepts() {
        return depts;
    }

    @Override
    public void onReadXmlNode(Element xmlNode) {
        this.getXmlValueToObj(xmlNode, LogUtil.decrypt(""), this.depts);
    }

    @Override
    public void onSaveXmlNode(Element xmlNode, boolean bExportSpaceAttr) {
        this.setXmlValue(xmlNode, MDClient.decrypt(""), this.depts, bExportSpaceAttr);
    }

    public static DeptConfig createFromJSON(String strJSON) {
        DeptConfig obj = new DeptConfig();
        // On a failed parse the factory returns null rather than a partly filled object.
        if (!obj.parseJSON(strJSON)) {
            obj = null;
        }
        return obj;
    }

    public static DeptConfig createFromXML(String strXML) {
        DeptConfig obj = new DeptConfig();
        if (!obj.parseXML(strXML)) {
            obj = null;
        }
        return obj;
    }

    public static DeptConfig createFromJSON(JsonValue jVal) {
        DeptConfig obj = new DeptConfig();
        if (!obj.parseJSON(jVal)) {
            obj = null;
        }
        return obj;
    }

    public static DeptConfig createFromXML(Document xmlDoc) {
        DeptConfig obj = new DeptConfig();
        if (!obj.parseXML(xmlDoc)) {
            obj = null;
        }
        return obj;
    }

    @Override
    public DeptConfig clone() {
        DeptConfig newObj = new DeptConfig();
        // The copied root collection would still point at this config, so it is re-pointed to the
        // new one; otherwise edits to the clone would reset this object's index instead of the
        // clone's.
        newObj.depts = this.depts.clone();
        newObj.depts.setParentForLoad(newObj);
        return newObj;
    }

    @Override
    public void onReadJsonValue(JsonValue jVal) {
        // Reads into the existing depts collection, which appends nodes to whatever it already
        // holds.
        this.getAttrValueToObj(jVal, MDClient.decrypt(""), this.depts);
    }

    @Override
    public void onSaveJsonValue(JsonValue jVal, boolean bExportSpaceAttr) {
        this.setAttrValue(jVal, LogUtil.decrypt(""), this.depts, bExportSpaceAttr);
    }

    @Override
    public String getXMLTag() {
        return LogUtil.decrypt("");
    }
}
