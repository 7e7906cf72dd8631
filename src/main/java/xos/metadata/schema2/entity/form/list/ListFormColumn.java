/*
 * Describes one column of a list view: its cell id, type, name, linked attribute UID, edit type,
 * display flags, width, alignment and an optional set of sub-columns forming a second header
 * level. Each field is read from and written to both XML and JSON, with the sub-column collection
 * filled in place. The entity is worked out lazily from a parent of class ListFormColumnColl. For
 * one cell type the attribute UID is treated as a chain, and getAttrId and getAttrInfo walk that
 * chain from this entity through each attribute's related entity.
 */
package xos.metadata.schema2.entity.form.list;

import org.dom4j.Element;

import xos.ConvertUtil;
import xos.io.JsonSerializableBase;
import xos.json.IConvertJsonObject;
import xos.json.JsonField;
import xos.json.JsonValue;
import xos.lang.StringCollection;
import xos.metadata.schema2.EntAttrInfo;
import xos.metadata.schema2.EntInfo;
import xos.metadata.schema2.MetadataSchema;
import xos.net.client.ClientBase;
import xos.net.service.ServiceThreadBase;

//列页面元素(如查询列表) 	
public class ListFormColumn extends JsonSerializableBase implements IConvertJsonObject
{
	private static final long serialVersionUID = -9223211620144248074L;
	/**
	 * Set through setParentForLoad; only a parent whose class is exactly ListFormColumnColl
	 * supplies an entity.
	 */
	private Object parent;          //方便静态解析xml
	/**
	 * Lazily filled entity cache; it is reset on every parent change and stays null until a lookup
	 * succeeds.
	 */
	private EntInfo entity;         //方便静态解析xml
	@JsonField(name = "cellId"  )private String cellId;      //元素id
	@JsonField(name = "cellType")private String cellType;    //元素类型
	@JsonField(name = "cellName")private String cellName;    //元素名称
	@JsonField(name = "attrUID" )private String attrUID;     //元素属性关联uid
	@JsonField(name = "editType")private String editType;    //编辑类型
	@JsonField(name = "isShowName")private boolean isShowName;//是否显示属性名称
	@JsonField(name = "colSpan" )private String colSpan;                //显示跨度(占几列)
	@JsonField(name = "isLocked")private boolean isLocked;   //是否锁定
	@JsonField(name = "width"   )private String width;                   //显示宽度
	@JsonField(name = "align"   )private String align;                   //显示方式
	/**
	 * The collection is constructed with this column as its owner and is rebuilt on every clear.
	 */
	@JsonField(name = "columns" )private ListFormColumnColl columns;     //在列元素中定义的列元素（类似于二级头）

	public ListFormColumn()
	{
		this.parent = null;
		this.entity = null;
		this.clear();
	}
	public ListFormColumn(Object parent)
	{
		this.parent = null;
		this.entity = null;
		this.clear();
		// The parent is attached after clear, so construction never triggers a schema cache
		// refresh.
		this.setParentForLoad(parent);
	}
	@Override
	public String getXMLTag() { return ClientBase.ALLATORIxDEMO(""); }
	@Override
	public void setParentForLoad(Object parent)
	{
		this.parent = parent;
		this.entity = null;
	}
	@Override
	public ListFormColumn clone()
	{
		// The copy shares this column's parent; its entity cache starts empty.
		ListFormColumn rtn = new ListFormColumn(parent);
		rtn.cellId = this.cellId;
		rtn.cellType = this.cellType;
		rtn.cellName = this.cellName;
		rtn.attrUID = this.attrUID;
		rtn.editType = this.editType;
		rtn.isShowName = this.isShowName;
		rtn.colSpan = this.colSpan;
		rtn.isLocked = this.isLocked;
		rtn.width = this.width;
		rtn.align = this.align;
		rtn.columns = this.columns.clone();
		// The cloned sub-columns are re-pointed at the copy rather than left attached to this
		// column.
		rtn.columns.setParentForLoad(rtn);
		return rtn;
	}
	public void refreshCache()
	{
		// Only the nested columns carry a cache to refresh.
		this.columns.refreshCache();
	}	
	public boolean valid(StringBuilder strErrorBuild)
	{
		return true;
	}
	@Override
	public void clear()
	{
		this.cellId = "";
		this.cellType = "";
		this.cellName = "";
		this.attrUID = "";
		this.editType = "";
		// Names are shown by default and locking is off; the JSON reader uses the same two
		// defaults for absent keys.
		this.isShowName = true;
		this.colSpan = "";
		this.isLocked = false;
		this.width = "";
		this.align = "";
		this.columns = new ListFormColumnColl(this);
		// Does nothing until the parent chain resolves to an entity with a schema.
		this.refreshSchemaCache();
	}
	private void refreshSchemaCache()
	{
		MetadataSchema schema = this.getSchema();
		if (schema != null) schema.refreshCache();
	}
	public EntInfo getEntity()
	{
		// Exact-class check: a subclass of ListFormColumnColl as parent yields no entity. A null
		// result is not cached, so the lookup repeats on later calls.
		if ((this.entity==null)&&(this.parent!=null)&&(this.parent.getClass()==ListFormColumnColl.class))
		{
			ListFormColumnColl columns = (ListFormColumnColl)this.parent;
			if (columns!=null) this.entity = columns.getEntity();
		}
		return this.entity;
	}
	public MetadataSchema getSchema()
	{
		EntInfo entity = this.getEntity();
		if (entity!=null) return entity.getSchema();
		return null;		
	}
	@Override
	public void onReadXmlNode(Element xmlNode)
	{
		this.cellId        = this.getXmlValue(xmlNode, ClientBase.ALLATORIxDEMO(""),"");
		this.cellType    = this.getXmlValue(xmlNode, ServiceThreadBase.ALLATORIxDEMO(""),"");
		this.cellName  = this.getXmlValue(xmlNode, ClientBase.ALLATORIxDEMO(""),"");
		this.attrUID       = this.getXmlValue(xmlNode, ServiceThreadBase.ALLATORIxDEMO(""),"");
		this.editType    = this.getXmlValue(xmlNode, ClientBase.ALLATORIxDEMO(""),"");
		// Booleans are read as text and converted by ConvertUtil.toBoolean; the fallback text is
		// converted the same way.
		this.isShowName  = ConvertUtil.toBoolean(this.getXmlValue(xmlNode, ServiceThreadBase.ALLATORIxDEMO(""),ClientBase.ALLATORIxDEMO("")));
		this.colSpan       = this.getXmlValue(xmlNode, ServiceThreadBase.ALLATORIxDEMO(""),"");
		this.isLocked    = ConvertUtil.toBoolean(this.getXmlValue(xmlNode, ClientBase.ALLATORIxDEMO(""),ServiceThreadBase.ALLATORIxDEMO("")));
		this.width         = this.getXmlValue(xmlNode, ClientBase.ALLATORIxDEMO(""),"");
		this.align         = this.getXmlValue(xmlNode, ServiceThreadBase.ALLATORIxDEMO(""),"");
		this.getXmlValueToObj(xmlNode, ClientBase.ALLATORIxDEMO(""), this.columns);
	}
	@Override
	public void onSaveXmlNode(Element xmlNode,boolean isDetail)
	{
		setXmlValue(xmlNode,ServiceThreadBase.ALLATORIxDEMO(""), this.cellId,isDetail);
		setXmlValue(xmlNode, ClientBase.ALLATORIxDEMO(""), this.cellType,isDetail);
		setXmlValue(xmlNode, ServiceThreadBase.ALLATORIxDEMO(""), this.cellName,isDetail);
		setXmlValue(xmlNode,ClientBase.ALLATORIxDEMO(""), this.attrUID,isDetail);
		setXmlValue(xmlNode,ServiceThreadBase.ALLATORIxDEMO(""), this.editType,isDetail);
		// Booleans are written as text via ConvertUtil so the XML read path can convert them back.
		setXmlValue(xmlNode,ClientBase.ALLATORIxDEMO(""), ConvertUtil.toString(this.isShowName),isDetail);
		setXmlValue(xmlNode,ServiceThreadBase.ALLATORIxDEMO(""), this.colSpan,isDetail);
		setXmlValue(xmlNode,ClientBase.ALLATORIxDEMO(""), ConvertUtil.toString(this.isLocked), isDetail);
		setXmlValue(xmlNode,ServiceThreadBase.ALLATORIxDEMO(""), this.width,isDetail);
		setXmlValue(xmlNode,ClientBase.ALLATORIxDEMO(""), this.align,isDetail);
		setXmlValue(xmlNode,ServiceThreadBase.ALLATORIxDEMO(""), this.columns,isDetail);
	}
	@Override
	public void onReadJsonValue(JsonValue jVal) 
	{
		this.cellId = this.getAttrValue(jVal, ServiceThreadBase.ALLATORIxDEMO(""),"").getValToString();
		this.cellType = this.getAttrValue(jVal, ClientBase.ALLATORIxDEMO(""),"").getValToString();
		this.cellName = this.getAttrValue(jVal, ServiceThreadBase.ALLATORIxDEMO(""),"").getValToString();
		this.attrUID = this.getAttrValue(jVal, ClientBase.ALLATORIxDEMO(""),"").getValToString();
		this.editType = this.getAttrValue(jVal, ServiceThreadBase.ALLATORIxDEMO(""),"").getValToString();
		// Typed defaults apply here: true for isShowName and false for isLocked when the key is
		// absent.
		this.isShowName = this.getAttrValue(jVal, ClientBase.ALLATORIxDEMO(""),true).getValToBool();
		this.colSpan  = this.getAttrValue(jVal, ServiceThreadBase.ALLATORIxDEMO(""),"").getValToString();
		this.isLocked = this.getAttrValue(jVal, ClientBase.ALLATORIxDEMO(""),false).getValToBool();
		this.width = this.getAttrValue(jVal, ServiceThreadBase.ALLATORIxDEMO(""),"").getValToString();
		this.align = this.getAttrValue(jVal, ClientBase.ALLATORIxDEMO(""),"").getValToString();
		this.getAttrValueToObj(jVal, ServiceThreadBase.ALLATORIxDEMO(""), this.columns);
	}
	@Override
	public void onSaveJsonValue(JsonValue jVal,boolean isDetail) 
	{
		this.setAttrValue(jVal,ClientBase.ALLATORIxDEMO(""), this.cellId,isDetail);
		this.setAttrValue(jVal,ServiceThreadBase.ALLATORIxDEMO(""), this.cellType,isDetail);
		this.setAttrValue(jVal,ClientBase.ALLATORIxDEMO(""), this.cellName,isDetail);
		this.setAttrValue(jVal,ServiceThreadBase.ALLATORIxDEMO(""), this.attrUID,isDetail);
		this.setAttrValue(jVal,ClientBase.ALLATORIxDEMO(""), this.editType,isDetail);
		// The flags are passed as boolean values, unlike the XML path, which converts them to text
		// first.
		this.setAttrValue(jVal,ServiceThreadBase.ALLATORIxDEMO(""), this.isShowName,isDetail);
		this.setAttrValue(jVal,ClientBase.ALLATORIxDEMO(""), this.colSpan,isDetail);
		this.setAttrValue(jVal,ServiceThreadBase.ALLATORIxDEMO(""), this.isLocked,isDetail);
		this.setAttrValue(jVal,ClientBase.ALLATORIxDEMO(""), this.width,isDetail);
		this.setAttrValue(jVal,ServiceThreadBase.ALLATORIxDEMO(""), this.align,isDetail);
		this.setAttrValue(jVal,ClientBase.ALLATORIxDEMO(""), this.columns,isDetail);
	}
	public ListFormColumnColl getColumns(){return this.columns;}
	public String getCellId          (){return this.cellId;} 
	public String getCellType        (){return this.cellType;} 
	public String getCellName      (){return this.cellName;} 
	public String getAttrUID         (){return this.attrUID;}
	/**
	 * For the matching cell type, splits the UID text into segments and resolves each one in turn:
	 * the first in this column's entity, each later one in the related entity of the attribute
	 * found just before. Example: UIDs u1 then u2 resolve to attributes with ids a1 and a2, and
	 * the result is a1 and a2 joined by the output separator. If u2 is not found, the result is
	 * the converted empty collection.
	 */
	public String getAttrId()
	{
		if (this.getCellType().equals(ServiceThreadBase.ALLATORIxDEMO("")))
		{
			StringCollection rtn = new StringCollection();
			StringCollection attUIDs = ConvertUtil.toStringColl(this.getAttrUID(), ClientBase.ALLATORIxDEMO(""));
			EntAttrInfo attrInfo = null;
			for (Integer i = 0;i<attUIDs.size();i++)
			{
				String attUID = attUIDs.get(i);
				EntInfo entInfo =null;
				if (i==0) entInfo = this.getEntity();
				else      entInfo = attrInfo.getRelEntInfo();
				if (entInfo!=null) attrInfo = entInfo.getAttrInfoByUID(attUID);
				else               attrInfo = null;
				if (attrInfo!=null) rtn.add(attrInfo.getAttrId());
				else 		  
				{
					// One unresolved segment discards the partial path, so the result covers
					// either the whole chain or nothing.
					rtn.clear();
					break;
				}
			}
			return ConvertUtil.toString(rtn,ServiceThreadBase.ALLATORIxDEMO(""));
		}
		// Other cell types return the stored UID text unchanged.
		return this.getAttrUID();
	}
	/**
	 * Walks the same UID chain as getAttrId but returns only the last attribute reached. Example:
	 * with u1 then u2, u1 is found in this column's entity, u2 is found in that attribute's
	 * related entity, and the u2 attribute is returned. Returns null for other cell types, for an
	 * empty UID list, or when any segment is missing.
	 */
	public EntAttrInfo getAttrInfo()
	{
		if (this.getCellType().equals(ClientBase.ALLATORIxDEMO("")))
		{
			EntAttrInfo rtn =null;
			StringCollection attUIDs = ConvertUtil.toStringColl(this.getAttrUID(), ServiceThreadBase.ALLATORIxDEMO(""));
			for (Integer i = 0;i<attUIDs.size();i++)
			{
				String attUID = attUIDs.get(i);
				EntInfo entInfo =null;
				if (i==0) entInfo = this.getEntity();
				else      entInfo = rtn.getRelEntInfo();
				if (entInfo!=null) rtn = entInfo.getAttrInfoByUID(attUID);
				else               rtn = null;
				// Returning at the first miss keeps rtn.getRelEntInfo from being called on null in
				// the next step.
				if (rtn==null) return null;
			}
			return rtn;
		}
		return null;
	}
	public String getEditType        (){return this.editType;}		
	public boolean getIsShowName() { return this.isShowName ; }
	public String getColSpan         (){return this.colSpan;}		
	public boolean getIsLocked   () { return this.isLocked; }
	public String getWidth           (){return this.width;} 
	public String getAlign           (){return this.align;} 		
		
	public void setCellId          (String val){this.cellId = val;} 
	public void setCellType        (String val){this.cellType = val;} 
	public void setCellName        (String val){this.cellName = val;} 
	public void setAttrUID         (String val){this.attrUID = val;}
	public void setEditType        (String val){this.editType = val;}		
	public void setIsShowName(boolean val){this.isShowName = val;}
	public void setColSpan         (String val){this.colSpan = val;}		
	public void setIsLocked    (boolean val){ this.isLocked = val;}
	public void setWidth           (String val){this.width = val;} 
	public void setAlign           (String val){this.align = val;} 
}
