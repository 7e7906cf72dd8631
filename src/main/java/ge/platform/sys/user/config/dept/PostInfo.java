/*
 * Holds one post: an id, a name and a description. It is read from and written to an XML element
 * tagged post or a JSON object with the same keys. Its parent is normally the PostInfoColl that
 * holds it. Through that collection it reaches the owning DeptInfo and the DeptConfig above it.
 */
package ge.platform.sys.user.config.dept;

import org.dom4j.Element;

import xos.ConvertUtil;
import xos.io.JsonSerializableBase;
import xos.json.IConvertJsonObject;
import xos.json.JsonField;
import xos.json.JsonValue;


/**
 * 岗位信息
 */
public class PostInfo extends JsonSerializableBase implements IConvertJsonObject {
    private static final long serialVersionUID = 5614562416372712438L;

    @JsonField(name = "postId")
    private String postId;
    @JsonField(name = "postName")
    private String postName;
    @JsonField(name = "desc")
    private String desc;

    //父对象
    private Object parent = null;

    public PostInfo() {
        this.clear();
    }

    public PostInfo(Object oParent) {
        this.clear();
        this.setParentForLoad(oParent);
    }

    @Override
    public void setParentForLoad(Object oParent) {
        this.parent = oParent;
    }

    @Override
    public void clear() {
        // Empty strings rather than null, matching the defaults the readers use for absent keys.
        this.postId = "";
        this.postName = "";
        this.desc = "";
    }

    /**
     * No cached state; present so PostInfoColl.refreshCache can call it on each post.
     */
    public void refreshCache() {

    }

    public DeptConfig getConfig() {
        DeptConfig config = null;
        // Resolves only when the parent is exactly a PostInfoColl. A post built with the
        // no-argument constructor, or with another parent, returns null.
        if (this.parent != null && this.parent.getClass() == PostInfoColl.class) {
            config = ((PostInfoColl) this.parent).getConfig();
        }
        return config;
    }

    /**
     * postId and postName have no setters; they are set only by the readers or by clone.
     */
    public String getPostId() {
        return this.postId;
    }

    public String getPostName() {
        return this.postName;
    }

    public String getDesc() {
        return this.desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * 获取岗位所属的部门
     */
    public DeptInfo getDeptInfo() {
        DeptInfo info = null;
        if (this.parent != null && this.parent.getClass() == PostInfoColl.class) {
            // Null unless the holding collection's own parent is exactly a DeptInfo.
            info = ((PostInfoColl) this.parent).getParentInfo();
        }
        return info;
    }

    @Override
    public void onReadXmlNode(Element xmlNode) {
        this.postId = getXmlValue(xmlNode, "postId", "");
        this.postName = getXmlValue(xmlNode, "postName", "");
        this.desc = getXmlValue(xmlNode, "desc", "");
    }

    @Override
    public void onSaveXmlNode(Element xmlNode, boolean bExportSpaceAttr) {
        setXmlValue(xmlNode, "postId", this.postId, bExportSpaceAttr);
        setXmlValue(xmlNode, "postName", this.postName, bExportSpaceAttr);
        setXmlValue(xmlNode, "desc", this.desc, bExportSpaceAttr);
    }

    @Override
    public void onReadJsonValue(JsonValue jVal) {
        this.postId = getAttrValue(jVal, "postId", "").getValToString();
        this.postName = getAttrValue(jVal, "postName", "").getValToString();
        this.desc = getAttrValue(jVal, "desc", "").getValToString();
    }

    @Override
    public void onSaveJsonValue(JsonValue jVal, boolean bExportSpaceAttr) {
        setAttrValue(jVal, "postId", this.postId, bExportSpaceAttr);
        setAttrValue(jVal, "postName", this.postName, bExportSpaceAttr);
        setAttrValue(jVal, "desc", this.desc, bExportSpaceAttr);
    }

    @Override
    public String getXMLTag() {
        return "post";
    }

    public boolean valid(StringBuilder strErrorBuild) {
        return true;
    }

    @Override
    public PostInfo clone() {
        // Copies the three fields and keeps the same parent until the copy is added to a
        // collection, which re-parents it.
        PostInfo newInfo = new PostInfo(this.parent);
        newInfo.postId = this.postId;
        newInfo.postName = this.postName;
        newInfo.desc = this.desc;
        return newInfo;
    }
}
