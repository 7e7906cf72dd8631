/*
 * Holds the settings of an entity's list form: a search title and attribute references, a default
 * view, size, script includes and the function, toolbar, state bar and view sub-objects. It reads
 * and writes them as XML or JSON through the serializer base's hooks. The owning entity is found
 * lazily from the parent object given to setParentForLoad and is cached until the parent changes.
 * Search attribute UIDs and the schema cache are resolved through that entity. View lookups by id
 * fall back to the first view not marked disabled, and both constructors run clear() first.
 */
package xos.metadata.schema.entity.form.list;

import org.dom4j.Element;

import xos.ConvertUtil;
import xos.io.JsonSerializableBase;
import xos.json.IConvertJsonObject;
import xos.json.JsonField;
import xos.json.JsonValue;
import xos.lang.StringCollection;
import xos.lang.XOSException;
import xos.metadata.schema.EntAttrInfo;
import xos.metadata.schema.EntInfo;
import xos.metadata.schema.MetadataSchema;
import xos.metadata.schema.entity.form.Forms;
import xos.metadata.schema.entity.form.FrmFunItemColl;
import xos.metadata.schema.entity.form.FrmStateBar;
import xos.sql.NonQueryBatchService;

public class ListForm extends JsonSerializableBase implements IConvertJsonObject {
	
	private static final long serialVersionUID = 1516444932566589065L;
	
	@JsonField(name = "funs")
	private FrmFunItemColl funs;

	@JsonField(name = "toolBar")
	private ListFormToolBar toolBar;

	@JsonField(name = "stateBar")
	private FrmStateBar stateBar;

	@JsonField(name = "views")
	private ListFormViewColl views;

	@JsonField(name = "searchWhereTitle")
	private String searchWhereTitle;

	@JsonField(name = "searchWhereAttrUID")
	private String searchWhereAttrUID;

	@JsonField(name = "defaultViewId")
	private String defaultViewId;

	@JsonField(name = "height")
	private String height;

	@JsonField(name = "width")
	private String width;

	@JsonField(name = "incJSURL")
	private String incJSURL;

	@JsonField(name = "jscript")
	private String jscript;

	@JsonField(name = "desc")
	private String desc;

	/**
	 * Owner set by setParentForLoad; getEntity only yields an entity when this is exactly a Forms
	 * instance, so a subclass of Forms gives null.
	 */
	private Object parentObject = null;
	/**
	 * Filled by getEntity and reset to null whenever the parent changes, so an entity from an
	 * earlier parent is not kept.
	 */
	private EntInfo cachedEntity = null;
	
	/**
	 * Splits searchWhereAttrUID with ConvertUtil, maps each UID to its attribute id through the
	 * owning entity, and joins the result back. A UID with no matching attribute is kept as is:
	 * UIDs [u1, u9] where only u1 resolves to id name give [name, u9]. With no entity the loop is
	 * skipped and the empty collection is converted.
	 */
	public String getSearchWhereAttrId() {
		StringCollection searchWhereAttrIdColl = new StringCollection();
		StringCollection searchWhereAttrUIDColl = ConvertUtil.toStringColl(searchWhereAttrUID);
		EntInfo entInfo = getEntity();
		if (entInfo != null) {
			for (Integer iCount = 0; iCount < searchWhereAttrUIDColl.size(); iCount++) {
				String uid = searchWhereAttrUIDColl.get(iCount);
				EntAttrInfo entAttr = entInfo.getAttrInfoByUID(uid);
				if (entAttr != null) {
					String attrId = entAttr.getAttrId();
					searchWhereAttrIdColl.add(attrId);
				} else {
					searchWhereAttrIdColl.add(uid);
				}
			}
		}
		return ConvertUtil.toString(searchWhereAttrIdColl);
	}

	/**
	 * Scans views in order and returns the first whose getIsDisabled() is false, or null when
	 * there are no views or all are disabled. It is the fallback for getRelView, getSearchView and
	 * getDefaultView.
	 */
	private ListFormView firstEnabledView() {
		for (int i = 0; i < getViews().size(); i++) {
			ListFormView itemView = getViews().get(i);
			if (!itemView.getIsDisabled()) return itemView; 
		}
		return null;
	}

	public void setSearchWhereAttrUID(String searchWhereAttrUID) {
		this.searchWhereAttrUID = searchWhereAttrUID;
	}

	/**
	 * A found entity is cached, but a null result is not, so the lookup through the parent repeats
	 * on each call until it succeeds.
	 */
	public EntInfo getEntity() {
		if (cachedEntity == null) {
			if (parentObject != null) {
				if (parentObject.getClass() == Forms.class) {
					Forms frms = (Forms) parentObject;
					if (frms != null) {
						cachedEntity = frms.getEntity(); 
					}
				}
			}
		}
		return cachedEntity;
	}

	/**
	 * Returns null whenever getEntity cannot resolve an entity.
	 */
	public MetadataSchema getSchema() {
		EntInfo entInfo = null;
		entInfo = getEntity();
		if (entInfo != null) {
			return entInfo.getSchema();
		}
		return null;
	}

	/**
	 * Refreshes the schema's cache only when a schema is reachable through the entity; otherwise
	 * it does nothing.
	 */
	private void refreshSchemaCache() {
		MetadataSchema mdSch = getSchema();
		if (mdSch != null) {
			mdSch.refreshCache();
		}
	}
	
	@Override
	public void onReadXmlNode(Element elself) {
		// Scalars are read with "" passed as the fallback value. The sub-objects below are filled
		// in place, which relies on clear() having created them.
		searchWhereTitle = getXmlValue(elself, NonQueryBatchService.ALLATORIxDEMO(""), "");
		searchWhereAttrUID = getXmlValue(elself, XOSException.ALLATORIxDEMO(""), "");
		defaultViewId = getXmlValue(elself, NonQueryBatchService.ALLATORIxDEMO(""), "");
		width = getXmlValue(elself, XOSException.ALLATORIxDEMO(""), "");
		height = getXmlValue(elself, NonQueryBatchService.ALLATORIxDEMO(""), "");
		incJSURL = getXmlValue(elself, XOSException.ALLATORIxDEMO(""), "");
		jscript = getXmlValue(elself, NonQueryBatchService.ALLATORIxDEMO(""), "");
		desc = getXmlValue(elself, XOSException.ALLATORIxDEMO(""), "");
		/* 功能项 */
		getXmlValueToObj(elself, NonQueryBatchService.ALLATORIxDEMO(""), funs);
		/* 功能工具栏 */
		getXmlValueToObj(elself, XOSException.ALLATORIxDEMO(""), toolBar);
		/* 状态栏 */
		getXmlValueToObj(elself, NonQueryBatchService.ALLATORIxDEMO(""), stateBar);
		/* 视图 */
		getXmlValueToObj(elself, XOSException.ALLATORIxDEMO(""), views);
	}

	@Override
	public void onReadJsonValue(JsonValue jsonVal) {
		// Mirrors the XML reader field for field, taking each scalar as a string through
		// getValToString and filling the existing sub-objects in place.
		searchWhereTitle = getAttrValue(jsonVal, XOSException.ALLATORIxDEMO(""), "").getValToString();
		searchWhereAttrUID = getAttrValue(jsonVal, NonQueryBatchService.ALLATORIxDEMO(""), "").getValToString();
		defaultViewId = getAttrValue(jsonVal, XOSException.ALLATORIxDEMO(""), "").getValToString();
		width = getAttrValue(jsonVal, NonQueryBatchService.ALLATORIxDEMO(""), "").getValToString();
		height = getAttrValue(jsonVal, XOSException.ALLATORIxDEMO(""), "").getValToString();
		incJSURL = getAttrValue(jsonVal, NonQueryBatchService.ALLATORIxDEMO(""), "").getValToString();
		jscript = getAttrValue(jsonVal, XOSException.ALLATORIxDEMO(""), "").getValToString();
		desc = getAttrValue(jsonVal, NonQueryBatchService.ALLATORIxDEMO(""), "").getValToString();
		/* 功能项 */
		getAttrValueToObj(jsonVal, XOSException.ALLATORIxDEMO(""), funs);
		/* 功能工具栏 */
		getAttrValueToObj(jsonVal, NonQueryBatchService.ALLATORIxDEMO(""), toolBar);
		/* 状态栏 */
		getAttrValueToObj(jsonVal, XOSException.ALLATORIxDEMO(""), stateBar);
		/* 视图 */
		getAttrValueToObj(jsonVal, NonQueryBatchService.ALLATORIxDEMO(""), views);
	}

	@Override
	public void clear() {
		// Every scalar becomes "" and each sub-object is replaced with a new instance; the views
		// collection gets this form as its parent, so lookups inside it can reach back here.
		searchWhereTitle = "";
		searchWhereAttrUID = "";
		defaultViewId = "";
		width = "";
		height = "";
		incJSURL = "";
		jscript = "";
		funs = new FrmFunItemColl();
		toolBar = new ListFormToolBar();
		stateBar = new FrmStateBar();
		views = new ListFormViewColl(this);
		desc = "";
		// In the constructors this runs before any parent is set, so getSchema finds no entity and
		// nothing is refreshed; later calls refresh the schema of the current entity.
		refreshSchemaCache();
	}

	/**
	 * Looks up a view under a fixed id and falls back to the first enabled view, so null comes
	 * back only when that id has no view and no view is enabled.
	 */
	public ListFormView getRelView() {
		String viewId = NonQueryBatchService.ALLATORIxDEMO("");
		ListFormView lstView = getView(viewId);
		if (lstView == null) {
			lstView = firstEnabledView();
		}
		return lstView;
	}

	/**
	 * clear() runs before the parent is stored, so the reset never reaches that parent's schema;
	 * setParentForLoad then clears the entity cache.
	 */
	public ListForm(Object parentObj) {
		super();
		clear();
		setParentForLoad(parentObj);
	}

	public void setJScript(String jscript) {
		this.jscript = jscript;
	}

	/**
	 * Same lookup-then-fallback pattern as getRelView, but with a different fixed id.
	 */
	public ListFormView getSearchView() {
		String viewId = XOSException.ALLATORIxDEMO("");
		ListFormView lstView = getView(viewId);
		if (lstView == null) {
			lstView = firstEnabledView();
		}
		return lstView;
	}

	@Override
	public void onSaveXmlNode(Element elself, boolean toNormal) {
		/* 查询条件 */
		setXmlValue(elself, NonQueryBatchService.ALLATORIxDEMO(""), searchWhereTitle, toNormal);
		/* 查询条件属性 */
		setXmlValue(elself, XOSException.ALLATORIxDEMO(""), searchWhereAttrUID, toNormal);
		/* 默认视图 */
		setXmlValue(elself, NonQueryBatchService.ALLATORIxDEMO(""), defaultViewId, toNormal);
		/* 宽度 */
		setXmlValue(elself, XOSException.ALLATORIxDEMO(""), width, toNormal);
		/* 高度 */
		setXmlValue(elself, NonQueryBatchService.ALLATORIxDEMO(""), height, toNormal);
		/* 引用JS地址 */
		setXmlValue(elself, XOSException.ALLATORIxDEMO(""), incJSURL, toNormal);
		/* JS脚本 */
		setXmlValue(elself, NonQueryBatchService.ALLATORIxDEMO(""), jscript, toNormal);
		/* 描述 */
		setXmlValue(elself, XOSException.ALLATORIxDEMO(""), desc, toNormal);
		/* 功能项 */
		setXmlValue(elself, NonQueryBatchService.ALLATORIxDEMO(""), funs, toNormal);
		/* 功能工具栏 */
		setXmlValue(elself, XOSException.ALLATORIxDEMO(""), toolBar, toNormal);
		/* 状态栏 */
		setXmlValue(elself, NonQueryBatchService.ALLATORIxDEMO(""), stateBar, toNormal);
		/* 视图 */
		setXmlValue(elself, XOSException.ALLATORIxDEMO(""), views, toNormal);
	}

	@Override
	public ListForm clone() {
		// The copy shares the original's parent object. Strings are shared, while each sub-object
		// is cloned so that edits to the copy do not touch the original.
		ListForm newLstFrm = new ListForm(parentObject);
		newLstFrm.searchWhereTitle = searchWhereTitle;
		newLstFrm.searchWhereAttrUID = searchWhereAttrUID;
		newLstFrm.defaultViewId = defaultViewId;
		newLstFrm.width = width;
		newLstFrm.height = height;
		newLstFrm.incJSURL = incJSURL;
		newLstFrm.jscript = jscript;
		newLstFrm.funs = funs.clone();
		newLstFrm.toolBar = toolBar.clone();
		newLstFrm.stateBar = stateBar.clone();
		newLstFrm.views = views.clone();
		// Re-parents the cloned views to the new form so that their lookups go through the copy
		// rather than the original.
		newLstFrm.views.setParentForLoad(newLstFrm);
		newLstFrm.desc = desc;
		return newLstFrm;
	}

	/**
	 * Parentless form; getEntity and getSchema return null until setParentForLoad is called.
	 */
	public ListForm() {
		super();
		clear();
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public FrmFunItemColl getFuns() {
		return funs;
	}

	@Override
	public void onSaveJsonValue(JsonValue jsonVal, boolean toNormal) {
		/* 查询条件 */
		setAttrValue(jsonVal, XOSException.ALLATORIxDEMO(""), searchWhereTitle, toNormal);
		/* 查询条件属性 */
		setAttrValue(jsonVal, NonQueryBatchService.ALLATORIxDEMO(""), searchWhereAttrUID, toNormal);
		/* 默认视图 */
		setAttrValue(jsonVal, XOSException.ALLATORIxDEMO(""), defaultViewId, toNormal);
		/* 宽度 */
		setAttrValue(jsonVal, NonQueryBatchService.ALLATORIxDEMO(""), width, toNormal);
		/* 高度 */
		setAttrValue(jsonVal, XOSException.ALLATORIxDEMO(""), height, toNormal);
		/* 引用JS地址 */
		setAttrValue(jsonVal, NonQueryBatchService.ALLATORIxDEMO(""), incJSURL, toNormal);
		/* JS脚本 */
		setAttrValue(jsonVal, XOSException.ALLATORIxDEMO(""), jscript, toNormal);
		/* 描述 */
		setAttrValue(jsonVal, NonQueryBatchService.ALLATORIxDEMO(""), desc, toNormal);
		/* 功能项 */
		setAttrValue(jsonVal, XOSException.ALLATORIxDEMO(""), funs, toNormal);
		/* 功能工具栏 */
		setAttrValue(jsonVal, NonQueryBatchService.ALLATORIxDEMO(""), toolBar, toNormal);
		/* 状态栏 */
		setAttrValue(jsonVal, XOSException.ALLATORIxDEMO(""), stateBar, toNormal);
		/* 视图 */
		setAttrValue(jsonVal, NonQueryBatchService.ALLATORIxDEMO(""), views, toNormal);
	}

	@Override
	public void setParentForLoad(Object parentObj) {
		// Dropping the cached entity makes the next getEntity resolve against the new parent.
		parentObject = parentObj;
		cachedEntity = null;
	}

	public String getSearchWhereAttrUID() {
		return searchWhereAttrUID;
	}

	/**
	 * Uses defaultViewId when it is non-empty and otherwise a fixed fallback id; if neither names
	 * a view, the first enabled view is returned. It expects defaultViewId to be non-null, and
	 * clear() sets it to "".
	 */
	public ListFormView getDefaultView() {
		String viewId;
		ListFormView lstView;

		viewId = getDefaultViewId();
		if (viewId.length() <= 0) {
			viewId = NonQueryBatchService.ALLATORIxDEMO("");
		}
		lstView = getView(viewId);
		if (lstView == null) {
			lstView = firstEnabledView();
		}
		return lstView;
	}

	public void setSearchWhereTitle(String searchWhereTitle) {
		this.searchWhereTitle = searchWhereTitle;
	}

	@Override
	public String getXMLTag() {
		return XOSException.ALLATORIxDEMO("");
	}

	public String getHeight() {
		return height;
	}

	public ListFormView getView(String strViewId) {
		// Delegates to the views collection's id lookup; callers above treat a null result as "not
		// found" and fall back.
		return getViews().get(strViewId);
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getSearchWhereTitle() {
		return searchWhereTitle;
	}

	public ListFormViewColl getViews() {
		return views;
	}

	public String getDefaultViewId() {
		return defaultViewId;
	}

	public String getWidth() {
		return width;
	}

	public String getJScript() {
		return jscript;
	}

	public ListFormToolBar getToolBar() {
		return toolBar;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public void setDefaultViewId(String defaultViewId) {
		this.defaultViewId = defaultViewId;
	}

	public boolean valid(StringBuilder strErrorBuild) {
		/* 暂无校验功能 */
		return true;
	}

	/**
	 * Splits incJSURL into separate entries with ConvertUtil, the same way searchWhereAttrUID is
	 * split in getSearchWhereAttrId.
	 */
	public StringCollection getIncJSURLColl() {
		return ConvertUtil.toStringColl(incJSURL);
	}

	public void setIncJSURL(String incJSURL) {
		this.incJSURL = incJSURL;
	}

	public String getIncJSURL() {
		return incJSURL;
	}

	public void refreshCache() {
		// Only the views collection is refreshed; funs, toolBar and stateBar are left untouched.
		views.refreshCache();
	}

	public String getDesc() {
		return desc;
	}

	public FrmStateBar getStateBar() {
		return stateBar;
	}
}
