/*
 * Describes one form as metadata: its id, name, size, disabled flag, edit level, script text, help
 * text and included script URLs, plus owned sub-objects for functions, tool bar, navigation bar,
 * status bar, base sections and pages. Both constructors call clear, so every sub-object exists
 * before any read, and the read methods load XML or JSON into those existing instances in the same
 * field order the save methods write. The owning entity is found through the parent given to
 * setParentForLoad and cached, and getSchema reaches the metadata schema through that entity.
 * clone copies the plain fields, clones each sub-object and attaches the section and page
 * collections to the copy.
 */
package xos.metadata.schema.entity.form.info;

import org.dom4j.Element;

import xos.ConvertUtil;
import xos.ShellUtil;
import xos.io.JsonSerializableBase;
import xos.json.IConvertJsonObject;
import xos.json.JsonField;
import xos.json.JsonValue;
import xos.lang.StringCollection;
import xos.metadata.schema.EntInfo;
import xos.metadata.schema.MetadataSchema;
import xos.metadata.schema.entity.form.FrmFunItemColl;
import xos.metadata.schema.entity.form.FrmNavBar;
import xos.metadata.schema.entity.form.FrmStateBar;

/**
 * 单据信息
 */
public class InfoForm extends JsonSerializableBase implements IConvertJsonObject{

	private static final long serialVersionUID = -2526423718550831707L;

	//单据ID
	@JsonField(name="formId") private String formId;

	//单据名称
	@JsonField(name="formName") private String formName;

	//是否禁用
	@JsonField(name="isDisabled") private boolean isDisabled;

	//编辑等级
	@JsonField(name="editLevel") private String editLevel;

	//宽度
	@JsonField(name="width") private String width;

	//高度
	@JsonField(name="height") private String height;

	//单据功能集合
	@JsonField(name="funs") private FrmFunItemColl funs;

	//工具栏
	@JsonField(name="toolBar") private InfoFormToolBar toolBar;

	//导航栏
	@JsonField(name="navBar") private FrmNavBar navBar;

	//状态栏
	@JsonField(name="stateBar") private FrmStateBar stateBar;

	//单据版块(基本信息)
	@JsonField(name="formBase") private InfoFormSectionColl formBase;

	//单据页集合
	@JsonField(name="formPages") private InfoFormPageColl formPages;

	//单据帮助信息
	@JsonField(name="desc") private String desc;

	//引用的javaScript文件
	@JsonField(name="incJSURL") private String incJSURL;

	//脚本代码
	@JsonField(name="jscript") private String jscript;

	//父类对象
	private Object parent=null;

	//所属实体(缓存)
	private EntInfo entity=null;

	/**
	 * 将值保存XML节点中
	 * @param element
	 * @param bExportSpaceAttr - 是否导出空属性
	 */
	public void onSaveXmlNode(Element element,boolean bExportSpaceAttr){
		// 保存属性内容
		this.setXmlValue(element,ShellUtil.ALLATORIxDEMO(""),this.formId,bExportSpaceAttr);
		this.setXmlValue(element,ShellUtil.ALLATORIxDEMO(""),this.formName,bExportSpaceAttr);
		this.setXmlValue(element,ShellUtil.ALLATORIxDEMO(""),this.editLevel,bExportSpaceAttr);
		this.setXmlValue(element,ShellUtil.ALLATORIxDEMO(""),this.width,bExportSpaceAttr);
		this.setXmlValue(element,ShellUtil.ALLATORIxDEMO(""),this.height,bExportSpaceAttr);
		// The boolean is stored as text through ConvertUtil.toString; onReadXmlNode turns it back
		// with ConvertUtil.toBoolean.
		this.setXmlValue(element,ShellUtil.ALLATORIxDEMO(""),ConvertUtil.toString(this.isDisabled),bExportSpaceAttr);
		this.setXmlValue(element,ShellUtil.ALLATORIxDEMO(""),this.incJSURL,bExportSpaceAttr);
		this.setXmlValue(element,ShellUtil.ALLATORIxDEMO(""),this.jscript,bExportSpaceAttr);
		this.setXmlValue(element,ShellUtil.ALLATORIxDEMO(""),this.desc,bExportSpaceAttr);
		this.setXmlValue(element,ShellUtil.ALLATORIxDEMO(""),this.funs,bExportSpaceAttr);
		this.setXmlValue(element,ShellUtil.ALLATORIxDEMO(""),this.toolBar,bExportSpaceAttr);
		this.setXmlValue(element,ShellUtil.ALLATORIxDEMO(""),this.navBar,bExportSpaceAttr);
		this.setXmlValue(element,ShellUtil.ALLATORIxDEMO(""),this.stateBar,bExportSpaceAttr);

		//保存子节点的内容
		this.setXmlValue(element,ShellUtil.ALLATORIxDEMO(""),this.formBase,bExportSpaceAttr);
		this.setXmlValue(element,ShellUtil.ALLATORIxDEMO(""),this.formPages,bExportSpaceAttr);
	}

	/** 从XML节点中获取值
	 * @param xmlNode*/
	public void onReadXmlNode(Element xmlNode){
		// 读取属性内容
		this.formId=this.getXmlValue(xmlNode,ShellUtil.ALLATORIxDEMO(""),"");
		// Each plain value is read with the empty string passed as the default, the same value
		// clear assigns.
		this.formName=this.getXmlValue(xmlNode,ShellUtil.ALLATORIxDEMO(""),"");
		this.editLevel=this.getXmlValue(xmlNode,ShellUtil.ALLATORIxDEMO(""),"");
		this.width=this.getXmlValue(xmlNode,ShellUtil.ALLATORIxDEMO(""),"");
		this.height=this.getXmlValue(xmlNode,ShellUtil.ALLATORIxDEMO(""),"");
		// The text read here goes through ConvertUtil.toBoolean, the counterpart of the toString
		// used when saving.
		this.isDisabled=ConvertUtil.toBoolean(this.getXmlValue(xmlNode,ShellUtil.ALLATORIxDEMO(""),ShellUtil.ALLATORIxDEMO("")));
		this.incJSURL=this.getXmlValue(xmlNode,ShellUtil.ALLATORIxDEMO(""),"");
		this.jscript=this.getXmlValue(xmlNode,ShellUtil.ALLATORIxDEMO(""),"");
		this.desc=this.getXmlValue(xmlNode,ShellUtil.ALLATORIxDEMO(""),"");
		// Sub-objects are not replaced: content is loaded into the instances made by clear, so
		// formBase and formPages keep this form as their parent.
		this.getXmlValueToObj(xmlNode,ShellUtil.ALLATORIxDEMO(""),this.funs);
		this.getXmlValueToObj(xmlNode,ShellUtil.ALLATORIxDEMO(""),this.toolBar);
		this.getXmlValueToObj(xmlNode,ShellUtil.ALLATORIxDEMO(""),this.navBar);
		this.getXmlValueToObj(xmlNode,ShellUtil.ALLATORIxDEMO(""),this.stateBar);

		//读取子节点的内容
		this.getXmlValueToObj(xmlNode,ShellUtil.ALLATORIxDEMO(""),this.formBase);
		this.getXmlValueToObj(xmlNode,ShellUtil.ALLATORIxDEMO(""),this.formPages);
	}

	/** 将对象转化为JsonValue对象
	 * @param parValue
	 * @param bExportSpaceAttr - 是否导出空属性
	 */
	public void onSaveJsonValue(JsonValue parValue,boolean bExportSpaceAttr){
		// 保存属性内容
		this.setAttrValue(parValue,ShellUtil.ALLATORIxDEMO(""),this.formId,bExportSpaceAttr);
		this.setAttrValue(parValue,ShellUtil.ALLATORIxDEMO(""),this.formName,bExportSpaceAttr);
		this.setAttrValue(parValue,ShellUtil.ALLATORIxDEMO(""),this.editLevel,bExportSpaceAttr);
		this.setAttrValue(parValue,ShellUtil.ALLATORIxDEMO(""),this.width,bExportSpaceAttr);
		this.setAttrValue(parValue,ShellUtil.ALLATORIxDEMO(""),this.height,bExportSpaceAttr);
		// Unlike the XML path, the boolean is passed as is rather than converted to text.
		this.setAttrValue(parValue,ShellUtil.ALLATORIxDEMO(""),this.isDisabled,bExportSpaceAttr);
		this.setAttrValue(parValue,ShellUtil.ALLATORIxDEMO(""),this.incJSURL,bExportSpaceAttr);
		this.setAttrValue(parValue,ShellUtil.ALLATORIxDEMO(""),this.jscript,bExportSpaceAttr);
		this.setAttrValue(parValue,ShellUtil.ALLATORIxDEMO(""),this.desc,bExportSpaceAttr);
		this.setAttrValue(parValue,ShellUtil.ALLATORIxDEMO(""),this.funs,bExportSpaceAttr);
		this.setAttrValue(parValue,ShellUtil.ALLATORIxDEMO(""),this.toolBar,bExportSpaceAttr);
		this.setAttrValue(parValue,ShellUtil.ALLATORIxDEMO(""),this.navBar,bExportSpaceAttr);
		this.setAttrValue(parValue,ShellUtil.ALLATORIxDEMO(""),this.stateBar,bExportSpaceAttr);

		//保存子节点的内容
		this.setAttrValue(parValue,ShellUtil.ALLATORIxDEMO(""),this.formBase,bExportSpaceAttr);
		this.setAttrValue(parValue,ShellUtil.ALLATORIxDEMO(""),this.formPages,bExportSpaceAttr);
	}

	/**
	 * 清除对象的内容
	 */
	@Override
	public void clear() {
		// Resets each plain field to the empty string or false and replaces every sub-object with
		// a new, empty one, discarding the old instances.
		this.formId="";
		this.formName="";
		this.editLevel="";
		this.width="";
		this.height="";
		this.isDisabled=false;
		this.incJSURL="";
		this.jscript="";

		this.funs=new FrmFunItemColl();
		this.toolBar=new InfoFormToolBar();
		this.navBar=new FrmNavBar();
		this.stateBar=new FrmStateBar();
		// The section and page collections are created with this form passed as their parent.
		this.formBase=new InfoFormSectionColl(this);
		this.formPages=new InfoFormPageColl(this);
		this.desc="";

		//刷新实体架构的缓存内容
		this.refreshSchemaCache();
	}

	/** 从JsonValue对象中获取数据
	 * @param parValue*/
	public void onReadJsonValue(JsonValue parValue){
		// 读取属性内容
		this.formId=this.getAttrValue(parValue,ShellUtil.ALLATORIxDEMO(""),"").getValToString();
		// Each value is fetched with a default, the empty string here or false for isDisabled, and
		// then converted to the field's type.
		this.formName=this.getAttrValue(parValue,ShellUtil.ALLATORIxDEMO(""),"").getValToString();
		this.editLevel=this.getAttrValue(parValue,ShellUtil.ALLATORIxDEMO(""),"").getValToString();
		this.width=this.getAttrValue(parValue,ShellUtil.ALLATORIxDEMO(""),"").getValToString();
		this.height=this.getAttrValue(parValue,ShellUtil.ALLATORIxDEMO(""),"").getValToString();
		this.isDisabled=this.getAttrValue(parValue,ShellUtil.ALLATORIxDEMO(""),false).getValToBool();
		this.incJSURL=this.getAttrValue(parValue,ShellUtil.ALLATORIxDEMO(""),"").getValToString();
		this.jscript=this.getAttrValue(parValue,ShellUtil.ALLATORIxDEMO(""),"").getValToString();
		this.desc=this.getAttrValue(parValue,ShellUtil.ALLATORIxDEMO(""),"").getValToString();
		// As with XML, sub-objects are filled in place rather than replaced.
		this.getAttrValueToObj(parValue,ShellUtil.ALLATORIxDEMO(""),this.funs);
		this.getAttrValueToObj(parValue,ShellUtil.ALLATORIxDEMO(""),this.toolBar);
		this.getAttrValueToObj(parValue,ShellUtil.ALLATORIxDEMO(""),this.navBar);
		this.getAttrValueToObj(parValue,ShellUtil.ALLATORIxDEMO(""),this.stateBar);

		//读取子节点的内容
		this.getAttrValueToObj(parValue,ShellUtil.ALLATORIxDEMO(""),this.formBase);
		this.getAttrValueToObj(parValue,ShellUtil.ALLATORIxDEMO(""),this.formPages);
	}

	/**
	 * 设置脚本代码
	 * @param jscript
	 */
	public void setJScript(String jscript) {
		this.jscript = jscript;
	}

	public void setIncJSURL(String incJSURL) {
		this.incJSURL = incJSURL;
	}

	/**
	 * clear sets every field and sub-object; with no parent yet, its schema refresh finds no
	 * entity and does nothing.
	 */
	public InfoForm(){
		this.clear();
	}

	/**
	 * 设置编辑等级
	 * @param editLevel
	 */
	public void setEditLevel(String editLevel) {
		this.editLevel = editLevel;
	}

	/**
	 * 获取导航栏信息
	 * @return the navBar
	 */
	public FrmNavBar getNavBar() {
		return navBar;
	}

	/**
	 * 获取实体
	 * @return
	 */
	public EntInfo getEntity() {
		EntInfo retEntity=null;
		// The lookup runs only while the cache is empty; a null result is not cached, so later
		// calls try again.
		if(this.entity==null){
			if(parent!=null){
				// The exact class is compared, so a parent of any other class, including a
				// subclass of InfoFormColl, leaves the entity null.
				if(parent.getClass()==InfoFormColl.class){
					InfoFormColl parFormColl=(InfoFormColl)parent;
					if(parFormColl!=null){
						this.entity=parFormColl.getEntity();
					}
				}
			}
		}
		retEntity=this.entity;
		return retEntity;
	}

	/** 刷新缓存 */
	public void refreshCache(){
		// Only the section and page collections are refreshed; the function collection and the
		// bars are not touched.
		this.formBase.refreshCache();
		this.formPages.refreshCache();
	}

	/**
	 * 获取元架构
	 * @return
	 */
	public MetadataSchema getSchema() {
		// Returns null when no entity can be found, e.g. for a form with no parent or whose parent
		// is not an InfoFormColl.
		MetadataSchema retSchema=null;
		EntInfo entInfo=this.getEntity();
		if(entInfo!=null){
			retSchema=entInfo.getSchema();
		}
		return retSchema;
	}

	/**
	 * 克隆单据信息
	 */
	public InfoForm clone(){
		// The constructor already runs clear and sets the same parent; the empty sub-objects it
		// creates are replaced by clones just below.
		InfoForm form=new InfoForm(this.parent);
		form.formId=this.formId;
		form.formName=this.formName;
		form.editLevel=this.editLevel;
		form.width=this.width;
		form.height=this.height;
		form.isDisabled=this.isDisabled;
		form.incJSURL=this.incJSURL;
		form.jscript=this.jscript;

		form.funs=this.funs.clone();
		form.toolBar=this.toolBar.clone();
		form.navBar=this.navBar.clone();
		form.stateBar=this.stateBar.clone();

		form.formBase=this.formBase.clone();
		// Only the section and page collections are re-parented to the copy; the cloned function
		// collection and bars stay as their own clone methods return them.
		form.formBase.setParentForLoad(form);
		form.formPages=this.formPages.clone();
		form.formPages.setParentForLoad(form);
		form.desc=this.desc;
		return(form);
	}

	/**
	 * 刷新实体架构的缓存内容
	 */
	private void refreshSchemaCache(){
		// The schema is null while no entity can be resolved, as during construction, and then no
		// refresh is made.
		MetadataSchema schema=this.getSchema();
		if(schema!=null){
			schema.refreshCache();
		}
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	/**
	 * 获取单据名称
	 * @return the formName
	 */
	public String getFormName() {
		return this.formName;
	}

	/**
	 * 设置是否禁用
	 * @param isDisabled - 是否禁用
	 */
	public void setIsDisabled(boolean isDisabled) {
		this.isDisabled=isDisabled;
	}

	/**
	 * 获取引用的js文件URL路径
	 * @return
	 */
	public String getIncJSURL() {
		return this.incJSURL;
	}

	public String getDesc() {
		return desc;
	}

	/**
	 * 获取是否禁用
	 * @return
	 */
	public boolean getIsDisabled() {
		return(this.isDisabled);
	}

	/**
	 * clear runs before the parent is set, so its schema refresh sees no parent; the parent is
	 * attached only afterwards.
	 */
	public InfoForm(Object parentObj){
		//清空内容
		this.clear();
		//设置父类对象
		this.setParentForLoad(parentObj);
	}

	/**
	 * 获取脚本代码
	 * @return
	 */
	public String getJScript() {
		return this.jscript;
	}

	/**
	 * 设置宽度
	 * @param width the width to set
	 */
	public void setWidth(String width) {
		this.width = width;
	}

	/**
	 * 获取状态栏信息
	 * @return the stateBar
	 */
	public FrmStateBar getStateBar() {
		return stateBar;
	}

	public boolean valid(StringBuilder strErrorBuild){
		return true;
	}

	/**
	 * 设置单据Id
	 * @param formId
	 */
	public void setFormId(String formId) {
		this.formId = formId;
	}

	@Override
	public String getXMLTag() {
		return ShellUtil.ALLATORIxDEMO("");
	}

	/**
	 * 设置高度
	 * @param height the height to set
	 */
	public void setHeight(String height) {
		this.height = height;
	}

	/**
	 * 获取单据版块集合(单据信息)
	 * @return
	 */
	public InfoFormSectionColl getFormBase() {
		return formBase;
	}

	/**
	 * 获取单据页集合
	 * @return
	 */
	public InfoFormPageColl getFormPages() {
		return formPages;
	}

	/**
	 * 获取宽度
	 * @return
	 */
	public String getWidth() {
		return width;
	}

	/**
	 * 获取单据Id
	 * @return
	 */
	public String getFormId() {
		return formId;
	}

	/**
	 * 获取高度
	 * @return
	 */
	public String getHeight() {
		return height;
	}

	/**
	 * 获取工具栏信息
	 * @return
	 */
	public InfoFormToolBar getToolBar() {
		return toolBar;
	}

	/**
	 * 设置单据名称
	 * @param formName
	 */
	public void setFormName(String formName) {
		this.formName = formName;
	}

	/**
	 * @return the editLevel
	 */
	public String getEditLevel() {
		return editLevel;
	}

	@Override
	public void setParentForLoad(Object parentObj) {
		// Changing the parent drops the cached entity, so the next getEntity resolves it from the
		// new parent.
		this.parent=parentObj;
		this.entity=null;
	}

	/**
	 * @return the funs
	 */
	public FrmFunItemColl getFuns() {
		return funs;
	}

	/**
	 * 获取引入的JS文件路径
	 * @return
	 */
	public StringCollection getIncJSURLColl(){
		// Converts the single stored incJSURL string into a StringCollection through
		// ConvertUtil.toStringColl; the field itself is unchanged.
		StringCollection retColl=ConvertUtil.toStringColl(incJSURL);
		return retColl;
	}

}
