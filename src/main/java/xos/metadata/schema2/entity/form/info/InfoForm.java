/*
 * Holds the metadata for one info form: seven string settings plus six child objects for
 * functions, toolbar, navigation bar, state bar, base sections and pages. The same thirteen
 * members move through four hooks that read and write JSON values and dom4j XML elements. Scalars
 * are read with an empty-string default. Each child is passed as the existing instance, so the
 * helpers fill it but cannot swap it. The owning EntInfo is found lazily through a parent
 * InfoFormColl, and from it the MetadataSchema whose cache clear() refreshes.
 */
package xos.metadata.schema2.entity.form.info;

import org.dom4j.Element;

import xos.ShellUtil;
import xos.io.JsonSerializableBase;
import xos.json.IConvertJsonObject;
import xos.json.JsonField;
import xos.json.JsonValue;
import xos.metadata.schema2.EntInfo;
import xos.metadata.schema2.MetadataSchema;
import xos.metadata.schema2.entity.form.FrmFunItemColl;
import xos.metadata.schema2.entity.form.FrmNavBar;
import xos.metadata.schema2.entity.form.FrmStateBar;
import xos.sql.db.SqlDBTable;

public class InfoForm extends JsonSerializableBase implements IConvertJsonObject
{
	private static final long serialVersionUID = -2526423718550831707L;

	/**
	 * Scalars go through getValToString after lookup with an empty-string default. The six
	 * children are the instances made by clear(), so the data lands in objects that already exist.
	 */
	public void onReadJsonValue(JsonValue jVal)
    {
    	formId=getAttrValue(jVal,SqlDBTable.ALLATORIxDEMO(""),"").getValToString();
        formName=getAttrValue(jVal,ShellUtil.ALLATORIxDEMO(""),"").getValToString();
        editLevel=getAttrValue(jVal,SqlDBTable.ALLATORIxDEMO(""),"").getValToString();
        width=getAttrValue(jVal,ShellUtil.ALLATORIxDEMO(""),"").getValToString();
        height=getAttrValue(jVal,SqlDBTable.ALLATORIxDEMO(""),"").getValToString();
        jscript=getAttrValue(jVal,ShellUtil.ALLATORIxDEMO(""),"").getValToString();
        desc=getAttrValue(jVal,SqlDBTable.ALLATORIxDEMO(""),"").getValToString();
        
        getAttrValueToObj(jVal,ShellUtil.ALLATORIxDEMO(""),funs);
        getAttrValueToObj(jVal,SqlDBTable.ALLATORIxDEMO(""),toolBar);
        getAttrValueToObj(jVal,ShellUtil.ALLATORIxDEMO(""),navBar);
        getAttrValueToObj(jVal,SqlDBTable.ALLATORIxDEMO(""),stateBar);
        getAttrValueToObj(jVal,ShellUtil.ALLATORIxDEMO(""),formBase);
        getAttrValueToObj(jVal,SqlDBTable.ALLATORIxDEMO(""),formPages);
    }

    /**
     * Writes the same thirteen members back and forwards isUpdate to every setAttrValue call.
     * Child collections are handed over whole for the base class to serialize.
     */
    public void onSaveJsonValue(JsonValue jVal,boolean isUpdate)
    {    	
        setAttrValue(jVal,ShellUtil.ALLATORIxDEMO(""),formId,isUpdate);
    	setAttrValue(jVal,SqlDBTable.ALLATORIxDEMO(""),formName,isUpdate);
    	setAttrValue(jVal,ShellUtil.ALLATORIxDEMO(""),editLevel,isUpdate);
    	setAttrValue(jVal,SqlDBTable.ALLATORIxDEMO(""),width,isUpdate);
    	setAttrValue(jVal,ShellUtil.ALLATORIxDEMO(""),height,isUpdate);
    	setAttrValue(jVal,SqlDBTable.ALLATORIxDEMO(""),jscript,isUpdate);
    	setAttrValue(jVal,ShellUtil.ALLATORIxDEMO(""),desc,isUpdate);
    	
    	setAttrValue(jVal,SqlDBTable.ALLATORIxDEMO(""),funs,isUpdate);
    	setAttrValue(jVal,ShellUtil.ALLATORIxDEMO(""),toolBar,isUpdate);
    	setAttrValue(jVal,SqlDBTable.ALLATORIxDEMO(""),navBar,isUpdate);
    	setAttrValue(jVal,ShellUtil.ALLATORIxDEMO(""),stateBar,isUpdate);
    	setAttrValue(jVal,SqlDBTable.ALLATORIxDEMO(""),formBase,isUpdate);
    	setAttrValue(jVal,ShellUtil.ALLATORIxDEMO(""),formPages,isUpdate);
    }

    /**
     * The XML counterpart of onSaveJsonValue. It writes the same members in the same order and
     * passes isUpdate through unchanged.
     */
    public void onSaveXmlNode(Element xmlNode,boolean isUpdate)
    {
    	setXmlValue(xmlNode,SqlDBTable.ALLATORIxDEMO(""),formId,isUpdate);
    	setXmlValue(xmlNode,ShellUtil.ALLATORIxDEMO(""),formName,isUpdate);
        setXmlValue(xmlNode,SqlDBTable.ALLATORIxDEMO(""),editLevel,isUpdate);
        setXmlValue(xmlNode,ShellUtil.ALLATORIxDEMO(""),width,isUpdate);
        setXmlValue(xmlNode,SqlDBTable.ALLATORIxDEMO(""),height,isUpdate);
        setXmlValue(xmlNode,ShellUtil.ALLATORIxDEMO(""),jscript,isUpdate);
        setXmlValue(xmlNode,SqlDBTable.ALLATORIxDEMO(""),desc,isUpdate);

        setXmlValue(xmlNode,ShellUtil.ALLATORIxDEMO(""),funs,isUpdate);
        setXmlValue(xmlNode,SqlDBTable.ALLATORIxDEMO(""),toolBar,isUpdate);
        setXmlValue(xmlNode,ShellUtil.ALLATORIxDEMO(""),navBar,isUpdate);
        setXmlValue(xmlNode,SqlDBTable.ALLATORIxDEMO(""),stateBar,isUpdate);
        setXmlValue(xmlNode,ShellUtil.ALLATORIxDEMO(""),formBase,isUpdate);
        setXmlValue(xmlNode,SqlDBTable.ALLATORIxDEMO(""),formPages,isUpdate);
    }

    /**
     * Unlike onReadJsonValue, getXmlValue yields the string directly, again with an empty-string
     * default. The child objects are filled in place as in the JSON path.
     */
    public void onReadXmlNode(Element xmlNode)
    {
        formId=getXmlValue(xmlNode,ShellUtil.ALLATORIxDEMO(""),"");
    	formName=getXmlValue(xmlNode,SqlDBTable.ALLATORIxDEMO(""),"");
        editLevel=getXmlValue(xmlNode,ShellUtil.ALLATORIxDEMO(""),"");
        width=getXmlValue(xmlNode,SqlDBTable.ALLATORIxDEMO(""),"");
        height=getXmlValue(xmlNode,ShellUtil.ALLATORIxDEMO(""),"");
        jscript=getXmlValue(xmlNode,SqlDBTable.ALLATORIxDEMO(""),"");
        desc=getXmlValue(xmlNode,ShellUtil.ALLATORIxDEMO(""),"");
    	
        getXmlValueToObj(xmlNode,SqlDBTable.ALLATORIxDEMO(""),funs);
        getXmlValueToObj(xmlNode,ShellUtil.ALLATORIxDEMO(""),toolBar);
        getXmlValueToObj(xmlNode,SqlDBTable.ALLATORIxDEMO(""),navBar);
        getXmlValueToObj(xmlNode,ShellUtil.ALLATORIxDEMO(""),stateBar);
        getXmlValueToObj(xmlNode,SqlDBTable.ALLATORIxDEMO(""),formBase);
        getXmlValueToObj(xmlNode,ShellUtil.ALLATORIxDEMO(""),formPages);
    }

    /**
     * clear() runs while parent is still null, so getSchema returns null and no schema cache is
     * refreshed here.
     */
    public InfoForm()
    {
    	clear();
    }
    public void setFormName(String formName)
    {
        this.formName = formName;
    }
    public void setFormId(String id)
    {
    	formId=id;
    }
    public InfoFormSectionColl getFormBase()
    {
        return formBase;
    }
    /**
     * clear() runs before the parent is stored, so its schema refresh also finds nothing.
     * setParentForLoad then also resets the cached entity.
     */
    public InfoForm(Object parent)
    {
        clear();
        setParentForLoad(parent);
    }
    public void setEditLevel(String level)
    {
    	editLevel=level;
    }
    public FrmNavBar getNavBar()
    {
        return navBar;
    }
    public String getJScript(){
    	return jscript;
    }
    public void setJScript(String val){
    	jscript=val;
    }
    public FrmStateBar getStateBar()
    {
        return stateBar;
    }
    public String getDesc()
    {
        return desc;
    }
    /**
     * The copy shares this form's parent and copies every field. Strings are shared, which is safe
     * for immutable values, and each child object is cloned. Only formBase and formPages are
     * pointed at the copy afterwards, because those two collections are built with an owning form.
     * Without that step they would refer to this form rather than to the copy.
     */
    public InfoForm clone()
    {
        InfoForm frmRet=new InfoForm(parent);
        frmRet.formId=this.formId;
        frmRet.formName=this.formName;
        frmRet.editLevel=this.editLevel;
        frmRet.width=this.width;
        frmRet.height=this.height;
        frmRet.jscript=this.jscript;
        frmRet.funs=funs.clone();
        frmRet.toolBar=toolBar.clone();
        frmRet.navBar=navBar.clone();
        frmRet.stateBar=stateBar.clone();
        frmRet.formBase=formBase.clone();
        frmRet.formBase.setParentForLoad(frmRet);
        frmRet.formPages=formPages.clone();
        frmRet.formPages.setParentForLoad(frmRet);
        frmRet.desc=desc;
        return frmRet;
    }
    /**
     * Resolves through getEntity, so the result is null whenever the parent is not an InfoFormColl
     * or that collection yields no entity.
     */
    public MetadataSchema getSchema()
    {
        EntInfo ent=this.getEntity();
        return ent!=null?ent.getSchema():null;
    }
    public String getFormId()
    {
        return formId;
    }
    /**
     * Dropping the cached entity makes the next getEntity call resolve it again from the new
     * parent.
     */
    public void setParentForLoad(Object parent)
    {
        this.parent=parent;
        entity=null;
    }
    public void setHeight(String h)
    {
        height = h;
    }
    public void setDesc(String desc)
    {
        this.desc = desc;
    }
    public void setWidth(String w)
    {
        width=w;
    }
    /**
     * Resets every string to empty and creates fresh child objects. The section and page
     * collections receive this form as their owner. The schema refresh at the end only reaches a
     * schema if a parent already leads to an entity, as when clear() is called on a form that is
     * already attached.
     */
    public void clear()
    {
        formId="";
        formName="";
        editLevel="";
        width="";
        height="";
        jscript="";
        funs=new FrmFunItemColl();
        toolBar=new InfoFormToolBar();
        navBar=new FrmNavBar();
        stateBar=new FrmStateBar();
        formBase=new InfoFormSectionColl(this);
        formPages=new InfoFormPageColl(this);
        desc="";
        refreshSchemaCache();
    }
    /**
     * Does nothing when no schema can be reached through the entity.
     */
    private void refreshSchemaCache()
    {
        MetadataSchema schema=this.getSchema();
        if(schema!=null) schema.refreshCache();
    }
    public FrmFunItemColl getFuns()
    {
        return funs;
    }
    public String getWidth()
    {
        return width;
    }
    public String getFormName()
    {
        return formName;
    }
    public String getEditLevel()
    {
        return editLevel;
    }
    public String getXMLTag()
    {
        return ShellUtil.ALLATORIxDEMO("");
    }
    public String getHeight()
    {
        return height;
    }
    /**
     * Forwards only to the section and page collections. The functions, toolbar, navigation bar
     * and state bar get no refresh here.
     */
    public void refreshCache()
    {
        formBase.refreshCache();
        formPages.refreshCache();
    }
    public boolean valid(StringBuilder errRet)
    {
        return true;
    }
    public InfoFormToolBar getToolBar()
    {
    	return toolBar;
    }
    /**
     * The parent's class must be exactly InfoFormColl, so a subclass or any other parent yields
     * null. A null result is not cached and the lookup is retried on every call. A found entity is
     * kept until setParentForLoad clears it.
     */
    public EntInfo getEntity()
    {
        if(entity==null)
        {
        	if (parent!=null && parent.getClass()==InfoFormColl.class){
        		InfoFormColl c=(InfoFormColl)parent;
        		if(c!=null) entity=c.getEntity();        		
            }            
        }            
        return entity;
    }
    public InfoFormPageColl getFormPages()
    {
        return formPages;
    }
    /**
     * Owner given through the constructor or setParentForLoad. It is typed Object and only
     * inspected in getEntity.
     */
    private Object parent=null;
    /**
     * Lazily filled cache of the owning entity, valid only for the current parent.
     */
    private EntInfo entity=null;
    /**
     * The JsonField names name the annotated fields for JSON mapping. None of these fields has an
     * initialiser, so clear() gives them their starting values.
     */
    @JsonField(name = "formName")
    private String formName;
    @JsonField(name = "formId")
    private String formId;
    @JsonField(name = "editLevel")
    private String editLevel;
    @JsonField(name = "width")
    private String width;
    @JsonField(name = "height")
    private String height;
    @JsonField(name = "desc")
    private String desc;
    @JsonField(name = "jscript")
    private String jscript;
    /**
     * Replaced with a fresh instance by clear() and with a clone by clone(). The read hooks only
     * fill the existing instance.
     */
    @JsonField(name = "funs")
    private FrmFunItemColl funs;
    @JsonField(name = "toolBar")
    private InfoFormToolBar toolBar;
    /**
     * Created with this form as owner, which is why clone() re-parents the copied collection.
     */
    @JsonField(name = "formBase")
    private InfoFormSectionColl formBase;
    /**
     * Owned by the form like formBase and re-parented the same way in clone(). It also takes part
     * in refreshCache.
     */
    @JsonField(name = "formPages")
    private InfoFormPageColl formPages;
    @JsonField(name = "navBar")
    private FrmNavBar navBar;
    @JsonField(name = "stateBar")
    private FrmStateBar stateBar;
}
