/*
 * Holds the settings of a list view (such as a query list): size and script strings,
 * search-condition fields, a toolbar, a function collection and a collection of views. Each field
 * is read from and written to both XML and JSON through the base-class helpers, with nested
 * objects filled in place. The owning entity is not stored directly; getEntity works it out on
 * demand from a parent of class Forms and caches it, and getSchema builds on that. The view
 * getters look a view up by id and fall back to the first view in the collection.
 */
package xos.metadata.schema2.entity.form.list;

import org.dom4j.Element;

import xos.ConvertUtil;
import xos.HtmlUtil;
import xos.configuration.PlatformCfg;
import xos.io.JsonSerializableBase;
import xos.json.IConvertJsonObject;
import xos.json.JsonField;
import xos.json.JsonValue;
import xos.lang.StringCollection;
import xos.metadata.schema2.EntAttrInfo;
import xos.metadata.schema2.EntInfo;
import xos.metadata.schema2.MetadataSchema;
import xos.metadata.schema2.entity.form.Forms;
import xos.metadata.schema2.entity.form.FrmFunItemColl;

//列表视图(如查询列表)
public class ListForm extends JsonSerializableBase implements IConvertJsonObject 
{
	private static final long serialVersionUID = 1516444932566589065L;
	
	/**
	 * Set through setParentForLoad; getEntity only reads an entity from it when its runtime class
	 * is exactly Forms.
	 */
	private Object parent;          //方便静态解析xml
	/**
	 * Lazily filled cache of the owning entity; it is reset whenever the parent changes so the
	 * next getEntity call looks it up again.
	 */
	private EntInfo entity;         //方便静态解析xml
	@JsonField(name = "desc"         )private String desc;                      //视图描述
	@JsonField(name = "defaultViewId")private String defaultViewId;             //缺省显示视图id
	@JsonField(name = "width"        )private String width;                     //显示宽度
	@JsonField(name = "toolBar"      )private ListFormToolBar toolBar;          //工具条
	@JsonField(name = "height"       )private String height;                    //显示高度
	@JsonField(name = "views"        )private ListFormViewColl views;          //视图集合 
	@JsonField(name = "jscript"      )private String jscript;                   //调用函数名称
	@JsonField(name = "searchWhereTitle")private String searchWhereTitle;       //查询条件名称
	@JsonField(name = "searchWhereAttrUID")private String searchWhereAttrUID;   //查询条件编号
	@JsonField(name = "funs"         )private FrmFunItemColl funs;              //调用函数集合 
	
	/**
	 * Because parent is still null when clear runs here, the schema refresh inside clear finds no
	 * schema and does nothing.
	 */
	public ListForm()
	{
		this.parent = null;
		this.entity = null;
		this.clear();
	}
	public ListForm(Object parent)
	{
		this.parent = null;
		this.entity = null;
		this.clear();
		// The parent is attached only after clear, so construction never triggers a schema cache
		// refresh.
		this.setParentForLoad(parent);
	}
	@Override
	public String getXMLTag() { return HtmlUtil.ALLATORIxDEMO(""); }
	@Override
	public void setParentForLoad(Object parent)
	{
		this.parent = parent;
		// Dropping the cached entity keeps getEntity from returning the entity of a previous
		// owner.
		this.entity = null;
	}	
	@Override
	public ListForm clone()
	{
		// The copy shares this form's parent object; its entity cache starts empty and is resolved
		// again on demand.
		ListForm rtn = new ListForm(parent);
		rtn.searchWhereTitle = this.searchWhereTitle;
		rtn.searchWhereAttrUID = this.searchWhereAttrUID;
		rtn.defaultViewId = this.defaultViewId;
		rtn.width = this.width;
		rtn.height = this.height;
		rtn.jscript = this.jscript;
		// Nested objects go through their own clone methods rather than being assigned by
		// reference.
		rtn.funs = this.funs.clone();
		rtn.toolBar = this.toolBar.clone();
		rtn.views = this.views.clone();
		// The cloned views are re-pointed at the copy so lookups made from them reach the new form
		// instead of this one.
		rtn.views.setParentForLoad(rtn);
		rtn.desc = this.desc;
		return rtn;
	}
	public boolean valid(StringBuilder strErrorBuild)
	{
		return true;
	}
	@Override
	public void clear()
	{
		this.searchWhereTitle = "";
		this.searchWhereAttrUID = "";
		this.defaultViewId = "";
		this.width = "";
		this.height = "";
		this.jscript = "";
		// Fresh collections replace any previous ones; the views collection gets this form as
		// parent so it can reach the entity through it.
		this.funs = new FrmFunItemColl();
		this.toolBar = new ListFormToolBar();
		this.views = new ListFormViewColl(this);
		this.desc = "";
		// Runs after every field is reset; it does nothing while no Forms parent resolves to an
		// entity with a schema.
		this.refreshSchemaCache();
	}
	private void refreshSchemaCache()
	{
		MetadataSchema schema = this.getSchema();
		if (schema != null) schema.refreshCache();
	}
	public void refreshCache()
	{
		// Only the views collection holds a cache to refresh here; the schema-level refresh is
		// handled separately by refreshSchemaCache.
		this.views.refreshCache();
	}
	public EntInfo getEntity()
	{
		// The exact-class test means a subclass of Forms as parent never yields an entity. A null
		// result is not cached, so the lookup is retried on each call until it succeeds.
		if ((this.entity==null)&&(this.parent!=null)&&(this.parent.getClass()==Forms.class))
		{
			Forms forms = (Forms)this.parent;
			if (forms!=null) this.entity = forms.getEntity();
		}
		return this.entity;
	}
	public MetadataSchema getSchema()
	{
		EntInfo entity = this.getEntity();
		// Null whenever the entity cannot be resolved, for example before a parent is attached.
		if (entity!=null) return entity.getSchema();
		return null;
	}
	@Override
	public void onReadXmlNode(Element xmlNode)
	{
		// Missing scalar values fall back to an empty string, matching the defaults set by clear.
		this.searchWhereTitle = this.getXmlValue(xmlNode, PlatformCfg.ALLATORIxDEMO(""),"");
		this.searchWhereAttrUID = this.getXmlValue(xmlNode, HtmlUtil.ALLATORIxDEMO(""),"");
		this.defaultViewId = this.getXmlValue(xmlNode, PlatformCfg.ALLATORIxDEMO(""),"");
		this.width = this.getXmlValue(xmlNode, HtmlUtil.ALLATORIxDEMO(""),"");
		this.height = this.getXmlValue(xmlNode, PlatformCfg.ALLATORIxDEMO(""),"");
		this.jscript = this.getXmlValue(xmlNode, HtmlUtil.ALLATORIxDEMO(""),"");
		this.desc = this.getXmlValue(xmlNode, PlatformCfg.ALLATORIxDEMO(""),"");
		// Nested objects are filled in place, so they must already exist; the constructors
		// guarantee that by calling clear.
		this.getXmlValueToObj(xmlNode, HtmlUtil.ALLATORIxDEMO(""), this.funs);
		this.getXmlValueToObj(xmlNode, PlatformCfg.ALLATORIxDEMO(""), this.toolBar);
		this.getXmlValueToObj(xmlNode, HtmlUtil.ALLATORIxDEMO(""), this.views);
	}
	@Override
	public void onSaveXmlNode(Element xmlNode,boolean isDetail)
	{
		// isDetail is passed unchanged to every field write, including the nested collections.
		setXmlValue(xmlNode,PlatformCfg.ALLATORIxDEMO(""), this.searchWhereTitle,isDetail);
		setXmlValue(xmlNode,HtmlUtil.ALLATORIxDEMO(""), this.searchWhereAttrUID,isDetail);
		setXmlValue(xmlNode,PlatformCfg.ALLATORIxDEMO(""), this.defaultViewId,isDetail);
		setXmlValue(xmlNode,HtmlUtil.ALLATORIxDEMO(""), this.width,isDetail);
		setXmlValue(xmlNode,PlatformCfg.ALLATORIxDEMO(""), this.height,isDetail);
		setXmlValue(xmlNode,HtmlUtil.ALLATORIxDEMO(""), this.jscript,isDetail);
		setXmlValue(xmlNode,PlatformCfg.ALLATORIxDEMO(""), this.desc,isDetail);
		setXmlValue(xmlNode,HtmlUtil.ALLATORIxDEMO(""), this.funs,isDetail);
		setXmlValue(xmlNode,PlatformCfg.ALLATORIxDEMO(""), this.toolBar,isDetail);
		setXmlValue(xmlNode,HtmlUtil.ALLATORIxDEMO(""), this.views,isDetail);
	}
	@Override
	public void onReadJsonValue(JsonValue jVal) 
	{
		// Each scalar gets an empty-string default, so absent JSON keys leave empty strings rather
		// than null.
		this.searchWhereTitle = this.getAttrValue(jVal, HtmlUtil.ALLATORIxDEMO(""),"").getValToString();
		this.searchWhereAttrUID = this.getAttrValue(jVal, PlatformCfg.ALLATORIxDEMO(""),"").getValToString();
		this.defaultViewId = this.getAttrValue(jVal, HtmlUtil.ALLATORIxDEMO(""),"").getValToString();
		this.width = this.getAttrValue(jVal, PlatformCfg.ALLATORIxDEMO(""),"").getValToString();
		this.height = this.getAttrValue(jVal, HtmlUtil.ALLATORIxDEMO(""),"").getValToString();
		this.jscript = this.getAttrValue(jVal, PlatformCfg.ALLATORIxDEMO(""),"").getValToString();
		this.desc = this.getAttrValue(jVal, HtmlUtil.ALLATORIxDEMO(""),"").getValToString();
		// As in the XML path, the existing nested objects are populated rather than replaced.
		this.getAttrValueToObj(jVal, PlatformCfg.ALLATORIxDEMO(""), this.funs);
		this.getAttrValueToObj(jVal, HtmlUtil.ALLATORIxDEMO(""), this.toolBar);
		this.getAttrValueToObj(jVal, PlatformCfg.ALLATORIxDEMO(""), this.views);	
	}
	@Override
	public void onSaveJsonValue(JsonValue jVal,boolean isDetail) 
	{
		this.setAttrValue(jVal,HtmlUtil.ALLATORIxDEMO(""), this.searchWhereTitle,isDetail);
		this.setAttrValue(jVal,PlatformCfg.ALLATORIxDEMO(""), this.searchWhereAttrUID,isDetail);
		this.setAttrValue(jVal,HtmlUtil.ALLATORIxDEMO(""), this.defaultViewId,isDetail);
		this.setAttrValue(jVal,PlatformCfg.ALLATORIxDEMO(""), this.width,isDetail);
		this.setAttrValue(jVal,HtmlUtil.ALLATORIxDEMO(""), this.height,isDetail);
		this.setAttrValue(jVal,PlatformCfg.ALLATORIxDEMO(""), this.jscript,isDetail);
		this.setAttrValue(jVal,HtmlUtil.ALLATORIxDEMO(""), this.desc,isDetail);
		this.setAttrValue(jVal,PlatformCfg.ALLATORIxDEMO(""), this.funs,isDetail);
		this.setAttrValue(jVal,HtmlUtil.ALLATORIxDEMO(""), this.toolBar,isDetail);
		this.setAttrValue(jVal,PlatformCfg.ALLATORIxDEMO(""), this.views,isDetail);
	}
    public String getSearchWhereTitle(){return this.searchWhereTitle;}
	public String getSearchWhereAttrUID(){return this.searchWhereAttrUID;}
	/**
	 * Translates each stored attribute UID into its attribute id through the resolved entity,
	 * keeping a UID unchanged when no attribute matches. Example: with two UIDs where only the
	 * first is found and its attribute id is A, the result holds A followed by the second UID as
	 * stored. Without an entity the loop is skipped and the converted empty collection is
	 * returned.
	 */
	public String getSearchWhereAttrId()
	{
		StringCollection attrIds = new StringCollection();
		StringCollection attUIDs = ConvertUtil.toStringColl(this.searchWhereAttrUID);
		EntInfo entInfo = this.getEntity();
		if (entInfo!=null)
		{
			for (Integer i = 0;i<attUIDs.size();i++)
			{
				String attUID = attUIDs.get(i);
				EntAttrInfo attrInfo = entInfo.getAttrInfoByUID(attUID);
				if (attrInfo!=null) attrIds.add(attrInfo.getAttrId());
				else                attrIds.add(attUID);
			}
		}
		return ConvertUtil.toString(attrIds);
	}
	public String getDefaultViewId(){return this.defaultViewId;}     
	public String getDesc(){return this.desc;}
	public String getWidth(){return this.width;}
	public String getHeight(){return this.height;}
	public String getJScript(){return this.jscript;}
	public FrmFunItemColl getFuns(){return this.funs;}
	public ListFormToolBar getToolBar(){return this.toolBar;}
	public void setSearchWhereTitle(String newVal)  {this.searchWhereTitle=newVal;}
	public void setSearchWhereAttrUID(String newVal){this.searchWhereAttrUID=newVal;}
	public void setDefaultViewId(String newVal){this.defaultViewId=newVal;}
	public void setDesc(String newVal){this.desc=newVal;}
	public void setWidth(String newVal){this.width=newVal;}
	public void setHeight(String newVal){this.height=newVal;}
	public void setJScript(String newVal){this.jscript=newVal;}
	public ListFormView getDefaultView()
	{
		String strViewId = this.getDefaultViewId();
		// An empty default id is swapped for a fixed view id before the lookup; if no view has the
		// id, the first view is used, and null results only when there are no views.
		if (strViewId.length()<=0) strViewId = PlatformCfg.ALLATORIxDEMO("");
		ListFormView rtn = this.getView(strViewId);
		if (rtn==null) rtn = this.findFirstView();
		return rtn;
	}
	public ListFormView getView(String id)
	{
		// Lookup by id string; findFirstView uses the index form of get instead.
		return this.getViews().get(id);
	}
	private ListFormView findFirstView()
	{
		// Returns null for an empty collection instead of indexing into it.
		return this.getViews().size()>0?this.getViews().get(0):null;
	}	
	public ListFormViewColl getViews(){return this.views;} 
	public ListFormView getSearchView()
	{//显示查询列表
		// Looks up a fixed view id for the search list and falls back to the first view when it is
		// absent.
		ListFormView rtn = this.getView(HtmlUtil.ALLATORIxDEMO(""));
		if (rtn==null) rtn = this.findFirstView();
		return rtn;
	}
	public ListFormView getRelView()
	{//显示关联查询
		// Same fallback pattern as getSearchView, using a different fixed id for related-lookup
		// queries.
		ListFormView rtn = this.getView(PlatformCfg.ALLATORIxDEMO(""));
		if (rtn==null) rtn = this.findFirstView();
		return rtn;
	}
}
