/*
 * One node of the department tree, holding an id, code, name and description, a collection of
 * sub-departments and a collection of posts. A node knows only its parent object. When that parent
 * is a DeptInfoColl, the node reaches its parent department and the owning DeptConfig through it;
 * a node with any other parent reports neither. XML and JSON reading and writing cover the same
 * six fields, with absent values read as empty strings. The enum methods flatten the subtree below
 * this node, with or without the node itself.
 */
package ge.platform.sys.user.config.dept;

import ge.platform.client.MDClient;
import ge.platform.sys.sysinfo.SysInfoUtil;

import org.dom4j.Element;

import xos.io.JsonSerializableBase;
import xos.json.IConvertJsonObject;
import xos.json.JsonField;
import xos.json.JsonValue;
import xos.lang.XArrayList;

/**
 * 部门信息
 */
public class DeptInfo extends JsonSerializableBase implements IConvertJsonObject {

    private static final long serialVersionUID = 126671806941788600L;
    //部门ID
    @JsonField(name = "deptId")
    private String deptId;
    @JsonField(name = "deptCode")
    private String deptCode;
    //部门名称
    @JsonField(name = "deptName")
    private String deptName;
    //描述信息
    @JsonField(name = "desc")
    private String desc;
    //下级部门信息（不包含本部门）
    @JsonField(name = "childs")
    private DeptInfoColl childs;
    //岗位集合
    @JsonField(name = "posts")
    private PostInfoColl posts;

    //父对象
    private Object parent = null;

    @Override
    public void setParentForLoad(Object oParent) {
        this.parent = oParent;
    }
    public DeptInfo(){
        this.clear();
    }

    public DeptInfo(Object oParent) {
        this.clear();
        this.setParentForLoad(oParent);
    }

    /**
     * 获取父层部门信息
     */
    public DeptInfo getParentInfo() {
        // Null for a top-level department, whose collection's parent is the DeptConfig rather than
        // a DeptInfo, and also when no parent is set.
        DeptInfo pInfo = null;
        // Exact class comparison, so only a DeptInfoColl itself, not a subclass, counts as a
        // parent here.
        if (this.parent != null && this.parent.getClass() == DeptInfoColl.class) {
            DeptInfoColl parentColl = (DeptInfoColl) this.parent;
            pInfo = parentColl.getParentInfo();
        }
        return pInfo;
    }

    /**
     * 获取所属的部门配置
     */
    public DeptConfig getConfig() {
        // Climbs through alternating collection and department links until it reaches a collection
        // whose parent is the DeptConfig; any break in that chain gives null.
        DeptConfig config = null;
        if (this.parent != null && this.parent.getClass() == DeptInfoColl.class) {
            DeptInfoColl parentColl = (DeptInfoColl) this.parent;
            config = parentColl.getConfig();
        }
        return config;
    }

    @Override
    public void clear() {
        this.deptId = "";
        this.deptCode = "";
        this.deptName = "";
        this.desc = "";
        // The fresh child and post collections are parented to this node, so nodes added under
        // them can climb back up to the config.
        this.childs = new DeptInfoColl(this);
        this.posts = new PostInfoColl(this);
        // Inside both constructors the parent is still null at this point, so nothing is
        // refreshed; calling clear on a node already in a tree resets the config's index.
        this.refreshConfig();
    }

    private void refreshConfig() {
        DeptConfig config = this.getConfig();
        if (config != null) {
            config.refreshCache();
        }
    }

    /**
     * Together with DeptInfoColl.refreshCache, which calls back here for each item, one call
     * clears the cached indexes of the whole subtree.
     */
    public void refreshCache() {
        this.getChilds().refreshCache();
        this.getPosts().refreshCache();
    }

    public String getDeptId() {
        return deptId;
    }

    /**
     * Setting the id does not reset the id indexes in DeptInfoColl or DeptConfig; after changing
     * ids, call refreshCache on the config so that lookups see the new values.
     */
    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }

    public String getDeptCode() {
        return deptCode;
    }

    public void setDeptCode(String deptCode) {
        this.deptCode = deptCode;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public DeptInfoColl getChilds() {
        return childs;
    }

    public PostInfoColl getPosts() {
        return posts;
    }

    @Override
    public void onReadXmlNode(Element xmlNode) {
        // Absent values default to empty strings, so these fields are never null after a read;
        // children and posts are read into the existing collections and appended to what they
        // hold.
        this.deptId = this.getXmlValue(xmlNode, MDClient.decrypt(""), "");
        this.deptCode = this.getXmlValue(xmlNode, SysInfoUtil.decrypt(""), "");
        this.deptName = this.getXmlValue(xmlNode, MDClient.decrypt(""), "");
        this.desc = this.getXmlValue(xmlNode, SysInfoUtil.decrypt(""), "");
        this.getXmlValueToObj(xmlNode, MDClient.decrypt(""), this.childs);
        this.getXmlValueToObj(xmlNode, SysInfoUtil.decrypt(""), this.posts);
    }

    @Override
    public void onSaveXmlNode(Element xmlNode, boolean bExportSpaceAttr) {
        this.setXmlValue(xmlNode, MDClient.decrypt(""), this.deptId, bExportSpaceAttr);
        this.setXmlValue(xmlNode, SysInfoUtil.decrypt(""), this.deptCode, bExportSpaceAttr);
        this.setXmlValue(xmlNode, MDClient.decrypt(""), this.deptName, bExportSpaceAttr);
        this.setXmlValue(xmlNode, SysInfoUtil.decrypt(""), this.desc, bExportSpaceAttr);
        this.setXmlValue(xmlNode, MDClient.decrypt(""), this.childs, bExportSpaceAttr);
        this.setXmlValue(xmlNode, SysInfoUtil.decrypt(""), this.posts, bExportSpaceAttr);
    }

    @Override
    public void onReadJsonValue(JsonValue jVal) {
        // The JSON read uses the same defaults as the XML read, and children and posts are
        // likewise appended to the existing collections.
        this.deptId = this.getAttrValue(jVal, SysInfoUtil.decrypt(""), "").getValToString();
        this.deptCode = this.getAttrValue(jVal, MDClient.decrypt(""), "").getValToString();
        this.deptName = this.getAttrValue(jVal, SysInfoUtil.decrypt(""), "").getValToString();
        this.desc = this.getAttrValue(jVal, MDClient.decrypt(""), "").getValToString();
        this.getAttrValueToObj(jVal, SysInfoUtil.decrypt(""), this.childs);
        this.getAttrValueToObj(jVal, MDClient.decrypt(""), this.posts);
    }

    @Override
    public void onSaveJsonValue(JsonValue jVal, boolean bExportSpaceAttr) {
        this.setAttrValue(jVal, SysInfoUtil.decrypt(""), this.deptId, bExportSpaceAttr);
        this.setAttrValue(jVal, MDClient.decrypt(""), this.deptCode, bExportSpaceAttr);
        this.setAttrValue(jVal, SysInfoUtil.decrypt(""), this.deptName, bExportSpaceAttr);
        this.setAttrValue(jVal, MDClient.decrypt(""), this.desc, bExportSpaceAttr);
        this.setAttrValue(jVal, SysInfoUtil.decrypt(""), this.childs, bExportSpaceAttr);
        this.setAttrValue(jVal, MDClient.decrypt(""), this.posts, bExportSpaceAttr);
    }

    @Override
    public String getXMLTag() {
        return  SysInfoUtil.decrypt("");
    }

    public boolean valid(StringBuilder strErrorBuild) {
        boolean bret = true;
        return bret;
    }

    @Override
    public DeptInfo clone() {
        // The copy shares this node's parent, so it reaches the same config, but it is not
        // inserted into that parent collection.
        DeptInfo newInfo = new DeptInfo(this.parent);
        newInfo.deptId = this.deptId;
        newInfo.deptCode = this.deptCode;
        newInfo.deptName = this.deptName;
        newInfo.desc = this.desc;

        // DeptInfoColl.clone gives the copied collection the original's parent, which is this
        // node, so it is re-pointed to the copy; the items inside were already re-parented by add.
        newInfo.childs = this.childs.clone();
        newInfo.childs.setParentForLoad(newInfo);

        // Posts are copied the same way and re-pointed to the copy.
        newInfo.posts = this.posts.clone();
        newInfo.posts.setParentForLoad(newInfo);
        return newInfo;
    }

    /**
     * For department A with child B, where B has child C, true gives A, B, C and false gives B, C.
     */
    public XArrayList enumDeptInfoArray(boolean bIncludeSelf) {
        XArrayList oArr = new XArrayList();
        if (bIncludeSelf) {
            oArr.add(this);
        }
        collectDepts(this.childs, oArr);
        return oArr;
    }

    private void collectDepts(DeptInfoColl infoColl, XArrayList oArr) {
        for (int i = 0, isize = infoColl.size(); i < isize; i++) {
            DeptInfo dept = infoColl.get(i);
            oArr.add(dept);

            collectDepts(dept.getChilds(), oArr);
        }
    }

    /**
     * This node's own posts are included only when bIncludeSelf is true; posts of all descendants
     * are always included, in pre-order.
     */
    public XArrayList enumPostInfoArray(boolean bIncludeSelf) {
        XArrayList oArr = new XArrayList();
        if (bIncludeSelf) {
            //add self Posts to enum
            for (int m = 0, msize = this.getPosts().size(); m < msize; m++) {
                PostInfo post = this.getPosts().get(m);
                oArr.add(post);
            }
        }
        collectPosts(this.childs, oArr);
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
}
