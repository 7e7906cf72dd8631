/*
 * Builds the complete HTML page for one entity's list form from the metadata schema. loadFormHTML
 * is the only entry point that drives the others: it checks the schema, the entity and a record
 * right, picks a view and merges prefab function items. It then concatenates, in a fixed order,
 * the head, the script data from renderDetailList, the dialog title, the list body (page head,
 * toolbars, detail list), the relation navigation section and the state bar. Function items are
 * looked up by id lists in renderFunIds and renderActionButtons, and theme-dependent URLs are
 * rebuilt on every call from Util.getStyleThemesName and Domain. No state is kept between calls;
 * each method builds and returns its own string.
 */
package ge.platform.metadata.form.relform;

import ge.platform.metadata.MDUtil;
import ge.platform.metadata.form.RenderFormUtil;
import ge.platform.metadata.manage.action.MDPrint1;

import java.util.Collections;
import java.util.List;

import xos.ConvertUtil;
import xos.StringUtil;
import xos.Util;
import xos.domain.Domain;
import xos.lang.DateTime;
import xos.lang.StringCollection;
import xos.lang.XListHash;
import xos.metadata.schema.EntAttrInfo;
import xos.metadata.schema.EntInfo;
import xos.metadata.schema.EntRelInfo;
import xos.metadata.schema.MetadataSchema;
import xos.metadata.schema.entity.KeyValueItem;
import xos.metadata.schema.entity.KeyValueItemColl;
import xos.metadata.schema.entity.form.FrmFunItem;
import xos.metadata.schema.entity.form.FrmFunItemColl;
import xos.metadata.schema.entity.form.FrmStateBarItem;
import xos.metadata.schema.entity.form.FrmStateBarItemColl;
import xos.metadata.schema.entity.form.info.InfoForm;
import xos.metadata.schema.entity.form.list.ListForm;
import xos.metadata.schema.entity.form.list.ListFormView;
import xos.metadata.schema.entity.form.list.ListFormViewColl;
import xos.sql.db.SqlDB;

/**
 * Stateless helper with only static methods; every output piece is plain text joined in call
 * order, so moving an append call moves that piece within the generated page.
 */
public final class ListFormRelUtil {
	/**
	 * Splits strIDArr into ids with ConvertUtil.toStringColl and emits one piece per id in list
	 * order. Two pairs of marker ids are tested before any lookup and each emits a fixed fragment.
	 * Any other id is resolved through oFuns, and an unknown id emits nothing. The result is the
	 * concatenation of all pieces, or an empty string for an empty id list.
	 */
	private static String renderFunIds(String strIDArr, FrmFunItemColl oFuns) {
		StringBuilder sbHTML = new StringBuilder();
		StringCollection sc = ConvertUtil.toStringColl(strIDArr);
		for (Integer i = 0; i < sc.size(); i++) {
			String funId = sc.get(i);
			// Marker ids are matched before the oFuns lookup, so a function item whose id equals
			// one of these markers is never rendered by this method.
			if (funId.equals(RenderFormUtil.ALLATORIxDEMO("")) || funId.equals(MDPrint1.ALLATORIxDEMO(""))) {
				sbHTML.append(RenderFormUtil.ALLATORIxDEMO(""));
				continue;
			}
			if (funId.equals(MDPrint1.ALLATORIxDEMO("")) || funId.equals(RenderFormUtil.ALLATORIxDEMO(""))) {
				sbHTML.append(MDPrint1.ALLATORIxDEMO(""));
				continue;
			}
			// A missing id yields null and is skipped without error, so a misspelled id in a
			// toolbar area simply drops out of the output.
			FrmFunItem frmFunItem = oFuns.get(funId);
			if (frmFunItem != null) {
				// The stored show mode is lowercased before comparing, so the comparison values
				// must match its lowercase form. The icon needs both an accepted mode (empty or
				// one of two values) and a non-empty icon URL. The title needs only the accepted
				// mode. Example: mode empty and icon URL empty gives bShowIcon false and
				// bShowTitle true.
				String strShowMode = frmFunItem.getShowMode().toLowerCase();
				boolean bShowIcon; bShowIcon=(strShowMode.equals("")
					|| strShowMode.equals(RenderFormUtil.ALLATORIxDEMO("")) 
					|| strShowMode.equals(MDPrint1.ALLATORIxDEMO("")) )?(frmFunItem.getIconURL().length()>0):false;
				boolean bShowTitle; bShowTitle=(strShowMode.equals("")
					|| strShowMode.equals(RenderFormUtil.ALLATORIxDEMO("")) 
					|| strShowMode.equals(MDPrint1.ALLATORIxDEMO(""))) ? true : false;
				sbHTML.append(RenderFormUtil.ALLATORIxDEMO("") + frmFunItem.getFunId() + MDPrint1.ALLATORIxDEMO("") 
						+ frmFunItem.getToolTip() + RenderFormUtil.ALLATORIxDEMO(""));
				sbHTML.append(MDPrint1.ALLATORIxDEMO(""));
				sbHTML.append(RenderFormUtil.ALLATORIxDEMO(""));
				// The icon URL is always passed through Domain.addSiteURLToFileName and written,
				// even when bShowIcon is false; the flag only chooses which fragment is placed
				// before it.
				sbHTML.append(MDPrint1.ALLATORIxDEMO("") + (bShowIcon?RenderFormUtil.ALLATORIxDEMO(""):MDPrint1.ALLATORIxDEMO("")) 
						+ RenderFormUtil.ALLATORIxDEMO("") + Domain.addSiteURLToFileName(frmFunItem.getIconURL()) + MDPrint1.ALLATORIxDEMO(""));
				// The title text is always written; bShowTitle only chooses between an empty
				// string and a fixed fragment placed ahead of it.
				sbHTML.append(RenderFormUtil.ALLATORIxDEMO("") + (bShowTitle?"":MDPrint1.ALLATORIxDEMO("")) 
						+ RenderFormUtil.ALLATORIxDEMO("") + frmFunItem.getFunTitle() + MDPrint1.ALLATORIxDEMO(""));
				sbHTML.append(RenderFormUtil.ALLATORIxDEMO(""));
				sbHTML.append(MDPrint1.ALLATORIxDEMO(""));
				sbHTML.append(RenderFormUtil.ALLATORIxDEMO(""));
			}
		}
		return sbHTML.toString();
	}
	/**
	 * Assembles the list area as the page head, then the toolbars, then the detail list from
	 * RenderFormUtil.renderDetailList. The detail list uses the view's columns, sort settings,
	 * selection and area flags, with the entity's record-id attribute as the row key. The closing
	 * fragments are appended whether or not a view was given.
	 */
	private static String renderListBody(EntInfo oEnt, ListFormView oLV, FrmFunItemColl oFuns) {
		StringBuilder sbHTML = new StringBuilder();
		sbHTML.append(renderPageHead(oEnt));
		sbHTML.append(renderToolBars(oEnt, oFuns));
		sbHTML.append(MDPrint1.ALLATORIxDEMO(""));
		if (oLV != null) {
			sbHTML.append(RenderFormUtil.renderDetailList(RenderFormUtil.ALLATORIxDEMO(""),
					oLV.getColumns(), oEnt.getRecIdAttrId(), oLV.getSortAttrId(), oLV.getSortDirection(), false, 
					oLV.getIsMultiSelect(), oLV.getIsPageNavArea(), oLV.getIsPageMessArea(), oLV.getIsPageTotalArea()));
		}
		sbHTML.append(MDPrint1.ALLATORIxDEMO(""));
		sbHTML.append(RenderFormUtil.ALLATORIxDEMO(""));
		sbHTML.append(MDPrint1.ALLATORIxDEMO(""));
		return sbHTML.toString();
	}
	/**
	 * Builds the toolbar markup from fixed id lists plus the configured toolbar areas of the
	 * entity's list form. Fixed lists and the shortcut and next-action areas go through
	 * renderFunIds. The action, setting and context-menu areas go through renderActionButtons,
	 * which uses a different item layout. The print-related fixed list is added only when
	 * oEnt.getIsPrint() is true.
	 */
	private static String renderToolBars(EntInfo oEnt, FrmFunItemColl oFuns) {
		StringBuilder sbHTML = new StringBuilder();
		sbHTML.append(RenderFormUtil.ALLATORIxDEMO(""));
		sbHTML.append(MDPrint1.ALLATORIxDEMO(""));
		sbHTML.append(renderFunIds(RenderFormUtil.ALLATORIxDEMO(""), oFuns));
		sbHTML.append(renderFunIds(MDPrint1.ALLATORIxDEMO(""), oFuns));
		if (oEnt.getIsPrint()){
			sbHTML.append(renderFunIds(RenderFormUtil.ALLATORIxDEMO(""), oFuns));
		}
		sbHTML.append(renderFunIds(MDPrint1.ALLATORIxDEMO(""), oFuns));
		// Each configured area is turned into an id string with ConvertUtil.toString. A fixed
		// prefix is prepended only when that string is non-empty, so an empty area is passed on as
		// an empty id list.
		String strIDs = ConvertUtil.toString(oEnt.getListForm().getToolBar().getShortcutArea());
		if (strIDs.length()>0) {
			strIDs = RenderFormUtil.ALLATORIxDEMO("") + strIDs;
		}
		sbHTML.append(renderFunIds(strIDs, oFuns));
		strIDs = ConvertUtil.toString(oEnt.getListForm().getToolBar().getNextActionArea());
		if (strIDs.length()>0) {
			strIDs = MDPrint1.ALLATORIxDEMO("") + strIDs;
		}
		sbHTML.append(renderFunIds(strIDs, oFuns));
		sbHTML.append(renderFunIds(RenderFormUtil.ALLATORIxDEMO(""),oFuns));
		// The setting area's size is checked here and again below. When it is empty, both the
		// extra fixed list and the wrapper around the setting buttons are left out.
		if (oEnt.getListForm().getToolBar().getSettingArea().size() > 0) {
			sbHTML.append(renderFunIds(MDPrint1.ALLATORIxDEMO(""), oFuns));
		}
		sbHTML.append(RenderFormUtil.ALLATORIxDEMO(""));
		sbHTML.append(MDPrint1.ALLATORIxDEMO(""));
		strIDs = ConvertUtil.toString(oEnt.getListForm().getToolBar().getActionArea());
		if (strIDs.length()>0) {
			strIDs = RenderFormUtil.ALLATORIxDEMO("") + strIDs;
		}
		sbHTML.append(renderActionButtons(strIDs, oFuns));
		sbHTML.append(renderActionButtons(MDPrint1.ALLATORIxDEMO(""), oFuns));
		sbHTML.append(RenderFormUtil.ALLATORIxDEMO(""));
		if (oEnt.getListForm().getToolBar().getSettingArea().size()>0) {
			sbHTML.append(MDPrint1.ALLATORIxDEMO(""));
			strIDs = ConvertUtil.toString(oEnt.getListForm().getToolBar().getSettingArea());
			if (strIDs.length()>0) {
				strIDs = RenderFormUtil.ALLATORIxDEMO("") + strIDs;
			}
			sbHTML.append(renderActionButtons(strIDs, oFuns));
			sbHTML.append(MDPrint1.ALLATORIxDEMO(""));
		}
		sbHTML.append(RenderFormUtil.ALLATORIxDEMO(""));
		sbHTML.append(renderActionButtons(MDPrint1.ALLATORIxDEMO(""), oFuns));
		strIDs = ConvertUtil.toString(oEnt.getListForm().getToolBar().getContextMenuArea());
		if (strIDs.length()>0) {
			strIDs = RenderFormUtil.ALLATORIxDEMO("") + strIDs;
		}
		sbHTML.append(renderActionButtons(strIDs, oFuns));
		sbHTML.append(renderActionButtons(MDPrint1.ALLATORIxDEMO(""), oFuns));
		sbHTML.append(RenderFormUtil.ALLATORIxDEMO(""));
		sbHTML.append(MDPrint1.ALLATORIxDEMO(""));
		return sbHTML.toString();
	}
	/**
	 * Emits fixed head fragments plus two theme-based entries. Each entry joins a fixed fragment,
	 * the current theme name and another fixed fragment, then turns the result into a site URL
	 * with Domain.addSiteURLToFileName. The output therefore changes only when the theme name or
	 * site URL changes.
	 */
	private static String renderPageHead(EntInfo oEnt) {
		StringBuilder sbHTML = new StringBuilder();
		sbHTML.append(RenderFormUtil.ALLATORIxDEMO(""));
		sbHTML.append(MDPrint1.ALLATORIxDEMO(""));
		sbHTML.append(RenderFormUtil.ALLATORIxDEMO(""));
		sbHTML.append(MDPrint1.ALLATORIxDEMO(""));
		sbHTML.append(RenderFormUtil.ALLATORIxDEMO(""));
		sbHTML.append(MDPrint1.ALLATORIxDEMO(""));
		sbHTML.append(RenderFormUtil.ALLATORIxDEMO(""));
		sbHTML.append(MDPrint1.ALLATORIxDEMO(""));
		sbHTML.append(RenderFormUtil.ALLATORIxDEMO(""));
		sbHTML.append(MDPrint1.ALLATORIxDEMO(""));
		sbHTML.append(RenderFormUtil.ALLATORIxDEMO("") + Domain.addSiteURLToFileName(MDPrint1.ALLATORIxDEMO("") 
				+ Util.getStyleThemesName() + RenderFormUtil.ALLATORIxDEMO("")) + MDPrint1.ALLATORIxDEMO(""));
		sbHTML.append(RenderFormUtil.ALLATORIxDEMO("") + Domain.addSiteURLToFileName(MDPrint1.ALLATORIxDEMO("") 
				+ Util.getStyleThemesName() + RenderFormUtil.ALLATORIxDEMO("")) + MDPrint1.ALLATORIxDEMO(""));
		sbHTML.append(RenderFormUtil.ALLATORIxDEMO(""));
		sbHTML.append(MDPrint1.ALLATORIxDEMO(""));
		sbHTML.append(RenderFormUtil.ALLATORIxDEMO(""));
		sbHTML.append(MDPrint1.ALLATORIxDEMO(""));
		sbHTML.append(RenderFormUtil.ALLATORIxDEMO(""));
		sbHTML.append(MDPrint1.ALLATORIxDEMO(""));
		sbHTML.append(RenderFormUtil.ALLATORIxDEMO(""));
		sbHTML.append(MDPrint1.ALLATORIxDEMO(""));
		sbHTML.append(RenderFormUtil.ALLATORIxDEMO(""));
		sbHTML.append(MDPrint1.ALLATORIxDEMO(""));
		sbHTML.append(RenderFormUtil.ALLATORIxDEMO(""));
		sbHTML.append(MDPrint1.ALLATORIxDEMO(""));
		sbHTML.append(RenderFormUtil.ALLATORIxDEMO(""));
		sbHTML.append(MDPrint1.ALLATORIxDEMO(""));
		return sbHTML.toString();
	}
	
	/*
	* 功 能:获取数据表实体记录列表页面的HTML代码
	* 参 数:strEntId:实体Id
	* 		strViewId:视图Id
	* 返 回:实体在指定视图下的数据HTML
	*/
	public static String loadFormHTML(String strEntId, String strViewId) {
		// Returns an empty string rather than throwing when the schema is null, the entity id is
		// unknown, the record right check fails, or neither the requested nor the default view
		// exists. Every append sits inside these nested checks.
		StringBuilder sbHTML=new StringBuilder();
		MetadataSchema oSchema = MDUtil.getSchema();
		if (oSchema!=null) {
			EntInfo oEnt = oSchema.getEntById(strEntId);
			SqlDB oDB=MDUtil.getDBAccess();
			// The right check runs against the database access from MDUtil with a fixed right
			// code; a failed check produces an empty page, not an error.
			if (oEnt != null && MDUtil.isEntRecordRight(oDB, oEnt, MDPrint1.ALLATORIxDEMO("")) ) {
				InfoForm oDetailForm = oEnt.getDefaultForm();
				ListForm oListForm = oEnt.getForms().getListForm();
				// An unknown or disabled-looking view id is not rejected: a null result falls back
				// to the list form's default view.
				ListFormView oLV = oListForm.getView(strViewId);
				if (oLV==null) {
					oLV = oListForm.getDefaultView();
				}
				if (oLV != null) {
					//更新，添加预置的功能项
					FrmFunItemColl oFuns = MDUtil.updatePrefabListFormFunColl(oListForm.getFuns());
					String strRevision="";
					// Formats the current date and time down to milliseconds into strRevision, so
					// its value differs between calls made in different milliseconds. It is
					// embedded in the page further down.
					DateTime dt= DateTime.now();
					strRevision += String.format(RenderFormUtil.ALLATORIxDEMO(""),
						dt.getYear(), dt.getMonth(), dt.getDay(),
						dt.getHour(), dt.getMinute(), dt.getSecond(), dt.getMillisecond());
					//生成HTML
					sbHTML.append(MDPrint1.ALLATORIxDEMO(""));
					sbHTML.append(RenderFormUtil.ALLATORIxDEMO(""));
					sbHTML.append(MDPrint1.ALLATORIxDEMO(""));
					// Inserts the entity's collection name and the current HTTP encoding from
					// StringUtil.getCurHttpEncoding into the head.
					sbHTML.append(RenderFormUtil.ALLATORIxDEMO("") + oEnt.getEntCollName() + MDPrint1.ALLATORIxDEMO(""));
					sbHTML.append(RenderFormUtil.ALLATORIxDEMO("") + StringUtil.getCurHttpEncoding() + MDPrint1.ALLATORIxDEMO(""));
					sbHTML.append(RenderFormUtil.ALLATORIxDEMO(""));
					sbHTML.append(MDPrint1.ALLATORIxDEMO(""));
					sbHTML.append(RenderFormUtil.ALLATORIxDEMO("") + strRevision + MDPrint1.ALLATORIxDEMO(""));
					// These entries combine the web site path with the current theme name, so a
					// theme change alters the generated URLs without any change to the form
					// metadata.
					sbHTML.append(RenderFormUtil.ALLATORIxDEMO("") 
						+ Domain.getWebSitePath() + MDPrint1.ALLATORIxDEMO("") + Util.getStyleThemesName() + RenderFormUtil.ALLATORIxDEMO(""));
					sbHTML.append(MDPrint1.ALLATORIxDEMO("")
						+ Domain.getWebSitePath() + RenderFormUtil.ALLATORIxDEMO("") + Util.getStyleThemesName() + MDPrint1.ALLATORIxDEMO(""));
					sbHTML.append(RenderFormUtil.ALLATORIxDEMO("") 
							+ Domain.getWebSitePath() + MDPrint1.ALLATORIxDEMO(""));
					sbHTML.append(RenderFormUtil.ALLATORIxDEMO(""));
					// The list form's configured width and height are written into the page as
					// given, with no range check here.
					sbHTML.append(MDPrint1.ALLATORIxDEMO("") 
						+ oListForm.getWidth() + RenderFormUtil.ALLATORIxDEMO("") + oListForm.getHeight() + MDPrint1.ALLATORIxDEMO(""));
					// The script data built by renderDetailList is placed here, ahead of the
					// included scripts and the form's own script added below.
					sbHTML.append(renderDetailList(oEnt, oLV, oFuns) + RenderFormUtil.ALLATORIxDEMO(""));
					sbHTML.append(MDPrint1.ALLATORIxDEMO(""));
					sbHTML.append(RenderFormUtil.ALLATORIxDEMO("") 
						+ Domain.getWebSitePath() + MDPrint1.ALLATORIxDEMO(""));
					sbHTML.append(RenderFormUtil.ALLATORIxDEMO("") 
						+ Domain.getWebSitePath() + MDPrint1.ALLATORIxDEMO(""));
					// The include list is split with ConvertUtil.toStringColl, and each entry is
					// trimmed of whitespace and then of two fixed fragments at its ends. Each
					// entry is then appended after Domain.getWebSitePath(). When the configured
					// string is empty, no include entries are written.
					String strIncJS = oListForm.getIncJSURL();
					if (strIncJS.length()>0) {
						StringCollection sc = ConvertUtil.toStringColl(strIncJS);
						for (Integer i = 0; i < sc.size(); i++){
							String strJSURL= sc.get(i);
							strJSURL=StringUtil.trim(StringUtil.trim(strJSURL.trim(),RenderFormUtil.ALLATORIxDEMO("")),MDPrint1.ALLATORIxDEMO(""));
							sbHTML.append(RenderFormUtil.ALLATORIxDEMO("") 
									+ Domain.getWebSitePath() + strJSURL + MDPrint1.ALLATORIxDEMO(""));
						}
					}
					sbHTML.append(RenderFormUtil.ALLATORIxDEMO(""));
					// The list form's own script text is inserted verbatim, with no escaping
					// applied.
					sbHTML.append(oListForm.getJScript() + MDPrint1.ALLATORIxDEMO(""));
					sbHTML.append(RenderFormUtil.ALLATORIxDEMO(""));
					sbHTML.append(MDPrint1.ALLATORIxDEMO(""));
					sbHTML.append(RenderFormUtil.ALLATORIxDEMO(""));
					// The icon argument is empty, so renderDlgTitle substitutes its default icon
					// path. The view name appears as the second title.
					sbHTML.append(renderDlgTitle(oEnt.getEntCollName(), oLV.getViewName(), ""));
					sbHTML.append(renderListBody(oEnt, oLV, oFuns));
					//关联数据列表
					sbHTML.append(renderRelSection(oEnt, oDetailForm));
					//状态栏
					sbHTML.append(renderStateBar(oEnt, oListForm));
					
					// The final two fragments close the page after the body, relation section and
					// state bar, so any new section must be appended before them.
					sbHTML.append(MDPrint1.ALLATORIxDEMO(""));
					sbHTML.append(RenderFormUtil.ALLATORIxDEMO(""));
				}
			}
		}
		return sbHTML.toString();
	}
	/*
	* 功 能:获取数据表实体记录列表的详细列表代码
	* 返 回:列表的代码
	*/
	private static String renderDetailList(EntInfo oEnt, ListFormView oLV, FrmFunItemColl oFuns) {
		// Builds the script data for the page. It writes entity and view identifiers escaped with
		// StringUtil.toJSString, the entity's config pairs, a script and a restriction entry per
		// function item, shortcut-key bindings and the enabled views. The whole text may then be
		// filtered by a regular expression outside developer mode. It assumes oLV is non-null,
		// which loadFormHTML guarantees.
		StringBuilder sbHTML=new StringBuilder();
		sbHTML.append(MDPrint1.ALLATORIxDEMO("") + StringUtil.toJSString(oEnt.getEntUID()) + RenderFormUtil.ALLATORIxDEMO(""));
		sbHTML.append(MDPrint1.ALLATORIxDEMO("") + StringUtil.toJSString(oEnt.getEntId()) + RenderFormUtil.ALLATORIxDEMO(""));
		sbHTML.append(MDPrint1.ALLATORIxDEMO("") + StringUtil.toJSString(oEnt.getEntName()) + RenderFormUtil.ALLATORIxDEMO(""));
		sbHTML.append(MDPrint1.ALLATORIxDEMO("") + StringUtil.toJSString(oEnt.getRecTitleRuleByAttrId()) + RenderFormUtil.ALLATORIxDEMO(""));
		sbHTML.append(MDPrint1.ALLATORIxDEMO("") + StringUtil.toJSString(oEnt.getRecStateCode()) + RenderFormUtil.ALLATORIxDEMO(""));
		sbHTML.append(MDPrint1.ALLATORIxDEMO("") + StringUtil.toJSString(oLV.getViewId()) + RenderFormUtil.ALLATORIxDEMO(""));
		sbHTML.append(MDPrint1.ALLATORIxDEMO("") + StringUtil.toJSString(oLV.getSqlWhere()) + RenderFormUtil.ALLATORIxDEMO(""));
		sbHTML.append(MDPrint1.ALLATORIxDEMO("") + StringUtil.toJSString(oEnt.getViewReportCategoryId()) + RenderFormUtil.ALLATORIxDEMO(""));
		sbHTML.append(MDPrint1.ALLATORIxDEMO("") + StringUtil.toJSString(oEnt.getModuleId()) + RenderFormUtil.ALLATORIxDEMO(""));
		sbHTML.append(MDPrint1.ALLATORIxDEMO(""));
		// MDUtil.isEntEnableRight(oEnt) selects between two fixed fragments, so the emitted value
		// depends on the current right, not on stored metadata.
		sbHTML.append(RenderFormUtil.ALLATORIxDEMO("") + (MDUtil.isEntEnableRight(oEnt)? MDPrint1.ALLATORIxDEMO("") : RenderFormUtil.ALLATORIxDEMO("")) + MDPrint1.ALLATORIxDEMO(""));
		sbHTML.append(RenderFormUtil.ALLATORIxDEMO("") + StringUtil.toJSString(oEnt.getRecOwnerIdAttrId()) + MDPrint1.ALLATORIxDEMO(""));
		sbHTML.append(RenderFormUtil.ALLATORIxDEMO("") + StringUtil.toJSString(oEnt.getRecIdAttrId()) + MDPrint1.ALLATORIxDEMO(""));
		sbHTML.append(RenderFormUtil.ALLATORIxDEMO("") + StringUtil.toJSString(oEnt.getRecStateAttrId()) + MDPrint1.ALLATORIxDEMO(""));
		sbHTML.append(RenderFormUtil.ALLATORIxDEMO("") + StringUtil.toJSString(oEnt.getListForm().getSearchWhereTitle()) + MDPrint1.ALLATORIxDEMO(""));
		sbHTML.append(RenderFormUtil.ALLATORIxDEMO("") + StringUtil.toJSString(oEnt.getListForm().getSearchWhereAttrId()) + MDPrint1.ALLATORIxDEMO(""));
		sbHTML.append(RenderFormUtil.ALLATORIxDEMO(""));
		sbHTML.append(MDPrint1.ALLATORIxDEMO(""));
		sbHTML.append(RenderFormUtil.ALLATORIxDEMO(""));
		sbHTML.append(MDPrint1.ALLATORIxDEMO(""));
		sbHTML.append(RenderFormUtil.ALLATORIxDEMO(""));
		sbHTML.append(MDPrint1.ALLATORIxDEMO(""));
		//外部类设定
		if (oEnt.getEntDllName().length() > 0 && oEnt.getEntClassName().length() > 0) {
			sbHTML.append(RenderFormUtil.ALLATORIxDEMO("") + StringUtil.toJSString(oEnt.getEntDllName()) + MDPrint1.ALLATORIxDEMO("")); 
			sbHTML.append(RenderFormUtil.ALLATORIxDEMO("") + StringUtil.toJSString(oEnt.getEntClassName()) + MDPrint1.ALLATORIxDEMO(""));
		} else {
			sbHTML.append(RenderFormUtil.ALLATORIxDEMO("")); 
			sbHTML.append(MDPrint1.ALLATORIxDEMO(""));
		}
		//配置项
		KeyValueItemColl kvis=oEnt.getConfig();
		// Config pairs are written in collection order with both key and value escaped; duplicate
		// keys are not merged and each produces its own entry.
		for (Integer i = 0; i < kvis.size(); i++){
			KeyValueItem oConfig = kvis.get(i);
			sbHTML.append(RenderFormUtil.ALLATORIxDEMO("") + StringUtil.toJSString(oConfig.getKey()) + MDPrint1.ALLATORIxDEMO("") 
					+ StringUtil.toJSString(oConfig.getValue()) + RenderFormUtil.ALLATORIxDEMO(""));
		}
		//附加功能件
		for (Integer i = 0; i < oFuns.size(); i++){
			FrmFunItem oFI = oFuns.get(i);
			sbHTML.append(MDPrint1.ALLATORIxDEMO("") + StringUtil.toJSString(oFI.getFunId()) + RenderFormUtil.ALLATORIxDEMO("") 
					+ StringUtil.toJSString(oFI.getJScript()) + MDPrint1.ALLATORIxDEMO(""));
			//检索条件
			sbHTML.append(RenderFormUtil.ALLATORIxDEMO("") + StringUtil.toJSString(oFI.getFunId()) + MDPrint1.ALLATORIxDEMO("") 
					+ StringUtil.toJSString(oFI.getRestriction()) + RenderFormUtil.ALLATORIxDEMO(""));
			//快捷键
			if (oFI.getShortKey().length() > 0) {
				// A short-key string may hold several keys. Each key gets its own binding to the
				// same function id, so a string splitting into two keys yields two entries.
				StringCollection scShortKey = ConvertUtil.toStringColl(oFI.getShortKey());
				for (Integer k = 0; k < scShortKey.size(); k++){
					String strShortKey = scShortKey.get(k);
					sbHTML.append(StringUtil.format(MDPrint1.ALLATORIxDEMO(""),
						strShortKey, StringUtil.toJSString(oFI.getFunId())));
				}
			}
		}
		//视图
		ListFormViewColl oLFVs = oEnt.getListForm().getViews();
		// Disabled views are skipped. For the others, the id, a fixed separator and the name are
		// joined first and then escaped as one value.
		for (Integer i = 0; i < oLFVs.size(); i++){
			ListFormView oVW = oLFVs.get(i);
			if (!oVW.getIsDisabled()){
				String strViewId = oVW.getViewId();
				sbHTML.append(RenderFormUtil.ALLATORIxDEMO("") 
						+ StringUtil.toJSString(strViewId + MDPrint1.ALLATORIxDEMO("") + oVW.getViewName()) + RenderFormUtil.ALLATORIxDEMO(""));
			}
		}
		String strJSON=sbHTML.toString();
		//非开发者模式下进行替换
		if (!Util.isDeveloperMode()) {
			strJSON=strJSON.replaceAll(MDPrint1.ALLATORIxDEMO(""), "");
		}
		return strJSON;
	}
	/*
	* 功 能:获取数据表实体的对话框标题信息 - 只需要标题
	* 参 数:strTitle:标题
	* 返 回:对话框标题HTML代码
	*/
	public static String renderDlgTitleHtml(String strTitle) {
		// Public wrapper that passes an empty second title and an empty icon, so the default icon
		// path from renderDlgTitle is always used.
		return renderDlgTitle(strTitle, "", "");
	}
	/*
	* 功 能:获取数据表实体的操作按钮
	* 返 回:操作按钮集合代码
	*/
	private static String renderActionButtons(String strIDArr, FrmFunItemColl oFuns) {
		// Works like renderFunIds with three differences: only one pair of marker ids is
		// recognised, there is no separate title-visibility rule, and the icon URL is written only
		// when the icon is shown. Unknown ids are skipped, and the output follows the order of
		// strIDArr.
		StringBuilder sbHTML = new StringBuilder();
		StringCollection sc = ConvertUtil.toStringColl(strIDArr);
		for (Integer i = 0; i < sc.size(); i++) {
			String funId = sc.get(i);
			if (funId.equals(MDPrint1.ALLATORIxDEMO("")) || funId.equals(RenderFormUtil.ALLATORIxDEMO(""))){
				sbHTML.append(MDPrint1.ALLATORIxDEMO(""));
				continue;
			}
			FrmFunItem frmFunItem = oFuns.get(funId);
			if (frmFunItem != null) {
				String strShowMode = frmFunItem.getShowMode().toLowerCase();
				boolean bShowIcon; bShowIcon = (strShowMode.equals("")
					|| strShowMode.equals(RenderFormUtil.ALLATORIxDEMO("")) 
					|| strShowMode.equals(MDPrint1.ALLATORIxDEMO("")) )?(frmFunItem.getIconURL().length()>0):false;
				// When the icon is not shown, an empty string replaces the URL, so the surrounding
				// fragments are still emitted with nothing between them.
				String strIconURL= bShowIcon? Domain.addSiteURLToFileName(frmFunItem.getIconURL()) : "";
				sbHTML.append(RenderFormUtil.ALLATORIxDEMO("") + frmFunItem.getFunId() + MDPrint1.ALLATORIxDEMO("") 
						+ frmFunItem.getToolTip() + RenderFormUtil.ALLATORIxDEMO("") + strIconURL + MDPrint1.ALLATORIxDEMO(""));
				sbHTML.append(RenderFormUtil.ALLATORIxDEMO(""));
				sbHTML.append(MDPrint1.ALLATORIxDEMO(""));
				sbHTML.append(RenderFormUtil.ALLATORIxDEMO("") + frmFunItem.getFunTitle() + MDPrint1.ALLATORIxDEMO(""));
				sbHTML.append(RenderFormUtil.ALLATORIxDEMO(""));
				sbHTML.append(MDPrint1.ALLATORIxDEMO(""));
				sbHTML.append(RenderFormUtil.ALLATORIxDEMO(""));
			}
		}
		return sbHTML.toString();
	}
	/*
	* 功 能:获取数据表实体的对话框标题信息
	* 参 数:strTitle1:标题1
	* 		strTitle2:标题2
	* 		strIconURL:图标标题完整URL
	* 返 回:对话框标题HTML代码
	*/
	private static String renderDlgTitle(String strTitle1, String strTitle2, String strIconURL) {
		// An empty icon argument is replaced by the site path plus a fixed fragment. Both callers
		// in this class pass an empty string, so the default always applies. A null argument would
		// throw NullPointerException at length().
		if (strIconURL.length() <= 0) {
			strIconURL=Domain.getWebSitePath()+RenderFormUtil.ALLATORIxDEMO("");
		}
		// Built with String concatenation. The two titles are inserted between fixed fragments in
		// the order given, so strTitle1 always comes before strTitle2.
		String strHTML=MDPrint1.ALLATORIxDEMO("");
		strHTML+=RenderFormUtil.ALLATORIxDEMO("");
		strHTML+=MDPrint1.ALLATORIxDEMO("") + strTitle1 + RenderFormUtil.ALLATORIxDEMO("");
		strHTML+=MDPrint1.ALLATORIxDEMO("") + strTitle2 + RenderFormUtil.ALLATORIxDEMO("");
		strHTML+=MDPrint1.ALLATORIxDEMO("");
		strHTML+=RenderFormUtil.ALLATORIxDEMO("");
		return strHTML;
	}
	/*
	* 功 能:获取实体详细窗的上级关联导航节点代码
	* 参 数:oFrm:实体详细窗体
	* 返 回:集合代码
	*/
	private static String renderDetailNavs(EntInfo oEnt, InfoForm oFrm) {
		// Produces navigation nodes for attributes of one fixed data type from
		// getAttrIDCollByDataType. An attribute is kept only when its relation's nav show mode,
		// cascade load and cascade update all equal fixed values and the related entity exists.
		// Each kept attribute yields one formatted node. The method returns an empty string when
		// oFrm is null or nothing qualifies.
		StringBuilder sbHTML=new StringBuilder();
		if (oFrm != null) {
			StringCollection stringAttrScs =oEnt.getAttrIDCollByDataType(MDPrint1.ALLATORIxDEMO(""));
			for (Integer i = 0; i < stringAttrScs.size(); i++){
				String attrId=stringAttrScs.get(i);
				EntAttrInfo oSrcAi = oEnt.getAttrInfoById(attrId);
				final String strLCDataType=oSrcAi.getDataType().toLowerCase();
				if ( oSrcAi.getRelation().getDetailNavShowMode().toLowerCase().equals(RenderFormUtil.ALLATORIxDEMO("")) ){
					String strCasLoad=oSrcAi.getRelation().getCascadeLoad().toLowerCase();
					String strCasUpdate=oSrcAi.getRelation().getCascadeUpdate().toLowerCase();
					EntInfo oRelEnt=oSrcAi.getRelEntInfo();
					if (oRelEnt != null 
							&& strCasLoad.equals(MDPrint1.ALLATORIxDEMO("")) 
							&& strCasUpdate.equals(RenderFormUtil.ALLATORIxDEMO("")) ) {
						String strAttrRef= oSrcAi.getAttrId();
						String strAttrName= oSrcAi.getAttrName();
						// The node id is the entity id, a fixed separator and the attribute id, so
						// it is unique per attribute within one entity.
						String strNavId = oEnt.getEntId()
								+MDPrint1.ALLATORIxDEMO("") +strAttrRef;
						//check constraint
						String strRestriction=oSrcAi.getRelation().getDetailNavRestriction().trim();
						String strRescUrl="";
						String strAttrIds="";
						String strNavFlag=RenderFormUtil.ALLATORIxDEMO("");
						EntAttrInfo oEntFK=null;
						// The resource URL depends on the lowercased data type. Both branches fall
						// back to a fixed form id when none is configured, and only the second
						// also fills strAttrIds from the related foreign-key attribute. If the
						// type matches neither branch, both the URL and strAttrIds stay empty.
						if (strLCDataType.equals(MDPrint1.ALLATORIxDEMO(""))) {
							String strRelFormId = oSrcAi.getRelation().getDetailNavFormId();
							if (strRelFormId == null || strRelFormId.length()<=0) {
								strRelFormId=RenderFormUtil.ALLATORIxDEMO("");
							}
							strRescUrl=Domain.getWebSitePath()+MDPrint1.ALLATORIxDEMO("")+oRelEnt.getEntId()+RenderFormUtil.ALLATORIxDEMO("")+strRelFormId+MDPrint1.ALLATORIxDEMO("");
						} else if (strLCDataType.equals(RenderFormUtil.ALLATORIxDEMO(""))) {
							String strRelFormId = oSrcAi.getRelation().getDetailNavFormId();
							if (strRelFormId == null || strRelFormId.length()<=0) {
								strRelFormId=MDPrint1.ALLATORIxDEMO("");
							}
							strRescUrl=Domain.getWebSitePath()+RenderFormUtil.ALLATORIxDEMO("")+oRelEnt.getEntId()+MDPrint1.ALLATORIxDEMO("")+strRelFormId+RenderFormUtil.ALLATORIxDEMO("");
							oEntFK=oSrcAi.getRelEntFKAttrInfo();
							if (oEntFK != null) {
								strAttrIds = oEntFK.getAttrId() + MDPrint1.ALLATORIxDEMO("");
							} else {
								strAttrIds = RenderFormUtil.ALLATORIxDEMO("");
							}
						}
						// Starts from the relation's own attribute maps and adds one entry for the
						// foreign-key attribute id, or a fixed id when there is no foreign key,
						// with a fixed value. The entry is added only if that key is absent, so an
						// explicit mapping always wins. The map is then serialised with
						// ConvertUtil.toString.
						XListHash ht=oSrcAi.getRelation().getAttrMaps().toHas();
						String strAttrMap=MDPrint1.ALLATORIxDEMO("");
						oEntFK=oSrcAi.getRelEntFKAttrInfo();
						String strAttrId=RenderFormUtil.ALLATORIxDEMO("");
						if (oEntFK != null) {
							strAttrId=oEntFK.getAttrId();
						}
						if (!ht.containsKey(strAttrId)) {
							ht.put(strAttrId, strAttrMap);
						}
						strAttrMap = ConvertUtil.toString(ht);
						// Fills a fixed template with ten values. The restriction, attribute ids
						// and attribute map are passed through ConvertUtil.StringToXMLString, and
						// the other values are inserted unchanged, ending with the current button
						// style.
						sbHTML.append(StringUtil.format(MDPrint1.ALLATORIxDEMO(""),
								strNavId, strAttrRef, strAttrName, strLCDataType, strNavFlag,
								ConvertUtil.StringToXMLString(strRestriction),
								strRescUrl, ConvertUtil.StringToXMLString(strAttrIds), ConvertUtil.StringToXMLString(strAttrMap),
								getBtnStyle()
						));
						// Writes two debug log lines for each emitted node, the second joining the
						// attribute name and its restriction.
						Util.appendDebugLog(RenderFormUtil.ALLATORIxDEMO(""));
						Util.appendDebugLog(strAttrName+MDPrint1.ALLATORIxDEMO("")+strRestriction);
					}
				}
			}
		}
		return sbHTML.toString();
	}
	/**
	 * Produces navigation nodes for each relation in the entity's source-relation list, whose
	 * source entity and attribute describe the linked records. Relations are visited in the order
	 * set by RelInfoComparator. A relation is emitted only when its nav show mode gives a
	 * non-empty label. The method returns an empty string when oFrm is null.
	 */
	private static String renderSrcRelNavs(EntInfo oEnt, InfoForm oFrm) {
		StringBuilder sbHTML=new StringBuilder();
		if (oFrm != null) {
			List oSrcRels = oEnt.getSrcRelInfoList();
			//排序
			Collections.sort(oSrcRels, new RelInfoComparator());
			for (Integer i = 0; i < oSrcRels.size(); i++){
				EntRelInfo oER = (EntRelInfo) oSrcRels.get(i);
				EntInfo oRelSrcEnt = oER.getSrcEntInfo();
				EntAttrInfo oRelSrcEntSrcAttr = oER.getSrcEntAttrInfo();
				final String strShowMode = oER.getRelNavShowMode().toLowerCase();
				String strRelAttrId = oRelSrcEntSrcAttr.getAttrId();
				String strNavName="";
				// Label choice: one mode uses the trimmed custom label, falling back to the source
				// entity name when it is blank. Another mode uses the entity name and a third uses
				// the collection name. An empty or unmatched mode leaves the label empty, so no
				// node is written for that relation.
				if (!strShowMode.equals("")) {
					if (strShowMode.equals(RenderFormUtil.ALLATORIxDEMO(""))) {
						strNavName = oER.getRelNavLabel().trim();
						if (strNavName.length()<=0){
							strNavName = oRelSrcEnt.getEntName();
						}
					} else if (strShowMode.equals(MDPrint1.ALLATORIxDEMO(""))) {
						strNavName = oRelSrcEnt.getEntName();
					} else if (strShowMode.equals(RenderFormUtil.ALLATORIxDEMO(""))) {
						strNavName = oRelSrcEnt.getEntCollName();
					}
				}
				if (strNavName.length()>0) {
					final String strLCDataType=oRelSrcEntSrcAttr.getDataType().toLowerCase();
					// String.replace works on literal text, not a regular expression, so every
					// occurrence of the first fixed fragment in the relation id is replaced by the
					// second.
					String strNavId =oER.getRelId()
							.replace(MDPrint1.ALLATORIxDEMO(""), RenderFormUtil.ALLATORIxDEMO(""));
					//check constraint
					String strRestriction=oER.getRelNavRestriction().trim();
					String strAttrIds ="";
					String strNavFlag=MDPrint1.ALLATORIxDEMO("");
					String strRelFormId=oER.getRelNavFormId();
					if (strRelFormId == null || strRelFormId.length()<=0) {
						strRelFormId=RenderFormUtil.ALLATORIxDEMO("");
					}
					String strRescUrl=Domain.getWebSitePath()+MDPrint1.ALLATORIxDEMO("")+oRelSrcEnt.getEntId()+RenderFormUtil.ALLATORIxDEMO("")+strRelFormId+MDPrint1.ALLATORIxDEMO("");
					// A non-empty restriction is wrapped between two fixed fragments, and a fixed
					// fragment is then appended in every case, so even an empty restriction
					// produces non-empty text.
					if (strRestriction.length()>0) {
						strRestriction=RenderFormUtil.ALLATORIxDEMO("") + strRestriction;
						strRestriction+=MDPrint1.ALLATORIxDEMO("");
					}
					strRestriction=strRestriction + RenderFormUtil.ALLATORIxDEMO("");
					// The attribute ids depend on the lowercased data type; when the target
					// foreign-key attribute is missing, a fixed fragment is used instead.
					if (strLCDataType.equals(MDPrint1.ALLATORIxDEMO(""))) {
						strAttrIds =oRelSrcEntSrcAttr.getAttrId() + RenderFormUtil.ALLATORIxDEMO("");
					} else if (strLCDataType.equals(MDPrint1.ALLATORIxDEMO(""))) {
						EntAttrInfo oTargetAttrInfo = oER.getTargetEntFKAttrInfo();
						if (oTargetAttrInfo != null) {
							strAttrIds =oRelSrcEntSrcAttr.getAttrId() + RenderFormUtil.ALLATORIxDEMO("") 
									+oTargetAttrInfo.getAttrId() + MDPrint1.ALLATORIxDEMO("");
						} else {
							strAttrIds=RenderFormUtil.ALLATORIxDEMO("");
						}
					}
					// Adds a default entry mapping the source attribute id to a fixed value, or to
					// a value built around the target foreign-key attribute id. The entry is added
					// only if the relation's own maps lack that key. When the data type matches
					// neither branch, the key stays the empty string.
					XListHash ht=oER.getAttrMaps().toHas();
					String strAttrSource="";
					String strAttrTarget=MDPrint1.ALLATORIxDEMO("");
					if (strLCDataType.equals(RenderFormUtil.ALLATORIxDEMO(""))) {
						strAttrSource=oRelSrcEntSrcAttr.getAttrId();
					} else if (strLCDataType.equals(MDPrint1.ALLATORIxDEMO(""))) {
						EntAttrInfo oTargetAttrInfo = oER.getTargetEntFKAttrInfo();
						if (oTargetAttrInfo != null) {
							strAttrTarget=RenderFormUtil.ALLATORIxDEMO("") + oTargetAttrInfo.getAttrId() + MDPrint1.ALLATORIxDEMO("");
							strAttrSource=oRelSrcEntSrcAttr.getAttrId();
						} else {
							strAttrSource=oRelSrcEntSrcAttr.getAttrId();
						}
					}
					if (!ht.containsKey(strAttrSource)) {
						ht.put(strAttrSource, strAttrTarget);
					}
					String strAttrMap = ConvertUtil.toString(ht);
					sbHTML.append(StringUtil.format(RenderFormUtil.ALLATORIxDEMO(""),
							strNavId, strRelAttrId, 
							strNavName, strLCDataType, strNavFlag,
							ConvertUtil.StringToXMLString(strRestriction),
							strRescUrl, ConvertUtil.StringToXMLString(strAttrIds),
							ConvertUtil.StringToXMLString(strAttrMap),
							getBtnStyle()
					));
					// Writes the builder's whole accumulated content, not only the latest node, to
					// standard output after each node.
					System.out.println(sbHTML.toString());
				}
			}
		}
		return sbHTML.toString();
	}
	/**
	 * Emits the state bar only when it is marked visible and otherwise returns an empty string.
	 * Each state item is written with String.format using its id, width and alignment, in
	 * collection order.
	 */
	private static String renderStateBar(EntInfo oEnt, ListForm oLF) {
		StringBuilder sbHTML = new StringBuilder();
		if (oLF.getStateBar().getIsVisible()) {
			sbHTML.append(MDPrint1.ALLATORIxDEMO(""));
			sbHTML.append(RenderFormUtil.ALLATORIxDEMO(""));
			sbHTML.append(MDPrint1.ALLATORIxDEMO(""));
			FrmStateBarItemColl oSBIs = oLF.getStateBar().getStateItems();
			for (Integer i = 0; i < oSBIs.size(); i++) {
				FrmStateBarItem oI = oSBIs.get(i);
				sbHTML.append(String.format(RenderFormUtil.ALLATORIxDEMO(""), oI.getItemId(), oI.getWidth(), oI.getAlign()));
				sbHTML.append(MDPrint1.ALLATORIxDEMO(""));
			}
			sbHTML.append(RenderFormUtil.ALLATORIxDEMO(""));
			sbHTML.append(MDPrint1.ALLATORIxDEMO(""));
			sbHTML.append(RenderFormUtil.ALLATORIxDEMO(""));
		}
		return sbHTML.toString();
	}
	/*
	* 功 能:获取实体的上级导航和下级关联导航的HTML节点
	* 返 回:HTML
	*/
	private static String renderRelSection(EntInfo oEnt, InfoForm oFrm) {
		// Computes both navigation sets first and emits the wrapping section only if at least one
		// is not blank by isNotBlank. Otherwise, and whenever oFrm is null, it returns an empty
		// string. The header is formatted with the entity name, a fixed text and the current
		// button style.
		StringBuilder sbHTML=new StringBuilder();
		if (oFrm != null) {
			String strNavs =renderDetailNavs(oEnt, oFrm);
			String strSrcRelNavs = renderSrcRelNavs(oEnt, oFrm);
			if (isNotBlank(strNavs) || isNotBlank(strSrcRelNavs)){
				sbHTML.append(MDPrint1.ALLATORIxDEMO(""));
				sbHTML.append(RenderFormUtil.ALLATORIxDEMO(""));
				sbHTML.append(MDPrint1.ALLATORIxDEMO(""));
				sbHTML.append(RenderFormUtil.ALLATORIxDEMO(""));
				sbHTML.append(MDPrint1.ALLATORIxDEMO(""));
				sbHTML.append(RenderFormUtil.ALLATORIxDEMO(""));
				sbHTML.append(StringUtil.format(RenderFormUtil.ALLATORIxDEMO(""),
						oEnt.getEntName(), MDPrint1.ALLATORIxDEMO(""), getBtnStyle()));
				//节点
				sbHTML.append(strNavs);
				sbHTML.append(strSrcRelNavs);
				sbHTML.append(MDPrint1.ALLATORIxDEMO(""));
				sbHTML.append(RenderFormUtil.ALLATORIxDEMO(""));
				sbHTML.append(MDPrint1.ALLATORIxDEMO(""));
				// These theme-based URLs are built the same way as in renderPageHead, from a fixed
				// fragment, the theme name and another fixed fragment.
				sbHTML.append(RenderFormUtil.ALLATORIxDEMO("") + Domain.addSiteURLToFileName(MDPrint1.ALLATORIxDEMO("")
						+Util.getStyleThemesName()+RenderFormUtil.ALLATORIxDEMO("")) + MDPrint1.ALLATORIxDEMO(""));
				sbHTML.append(RenderFormUtil.ALLATORIxDEMO("") 
					+ Domain.addSiteURLToFileName(MDPrint1.ALLATORIxDEMO("") 
						+Util.getStyleThemesName() + RenderFormUtil.ALLATORIxDEMO("")) + MDPrint1.ALLATORIxDEMO(""));
				sbHTML.append(RenderFormUtil.ALLATORIxDEMO(""));
				sbHTML.append(MDPrint1.ALLATORIxDEMO(""));
				sbHTML.append(RenderFormUtil.ALLATORIxDEMO(""));
				sbHTML.append(MDPrint1.ALLATORIxDEMO(""));
				sbHTML.append(RenderFormUtil.ALLATORIxDEMO(""));
			}
		}
		return sbHTML.toString();
	}
	/**
	 * Rebuilds the style from the current theme name on every call. Every navigation node and the
	 * section header use it, so they always share the same theme.
	 */
	public static String getBtnStyle() {
		return MDPrint1.ALLATORIxDEMO("") + Domain.addSiteURLToFileName(RenderFormUtil.ALLATORIxDEMO("")+ 
				Util.getStyleThemesName() + MDPrint1.ALLATORIxDEMO("")) + RenderFormUtil.ALLATORIxDEMO("");
	}
	/**
	 * Returns true for null, for whitespace-only text, and for text whose trimmed, lowercased form
	 * equals a fixed value. renderRelSection therefore treats output made up only of that value as
	 * empty.
	 */
	static boolean isBlank(String strVal){
		boolean blOK = false;
		if(strVal == null 
				|| strVal.trim().length()==0
				|| strVal.trim().toLowerCase().equals(MDPrint1.ALLATORIxDEMO(""))){
			blOK = true;
		} 
		return blOK;
	}
	/**
	 * Plain negation of isBlank, so null counts as blank and yields false here.
	 */
	static boolean isNotBlank(String strVal){
		return !isBlank(strVal);
	}
}
