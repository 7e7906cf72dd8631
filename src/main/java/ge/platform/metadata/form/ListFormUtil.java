/*
 * Builds the complete page markup for an entity's list form. The public loadFormHTML(String,
 * String) looks up the entity in the metadata schema, checks record rights and picks a view. It
 * then appends head content, a generated configuration script, the form's script includes, the
 * title bar, the toolbar with its detail list, and the state bar. Toolbar areas are id lists that
 * ConvertUtil.toStringColl splits; each id is looked up in the function collection from
 * MDUtil.updatePrefabListFormFunColl. That same collection also feeds the script's per-function
 * entries, so toolbar ids and script ids come from one source. renderDlgTitleHtml reuses the title
 * builder for dialogs.
 */
package ge.platform.metadata.form;

import ge.platform.ActionBase;
import ge.platform.metadata.MDUtil;

import xos.ConvertUtil;
import xos.StringUtil;
import xos.Util;
import xos.domain.Domain;
import xos.lang.DateTime;
import xos.lang.StringCollection;
import xos.metadata.schema.EntInfo;
import xos.metadata.schema.MetadataSchema;
import xos.metadata.schema.entity.KeyValueItem;
import xos.metadata.schema.entity.KeyValueItemColl;
import xos.metadata.schema.entity.form.FrmFunItem;
import xos.metadata.schema.entity.form.FrmFunItemColl;
import xos.metadata.schema.entity.form.FrmStateBarItem;
import xos.metadata.schema.entity.form.FrmStateBarItemColl;
import xos.metadata.schema.entity.form.list.ListForm;
import xos.metadata.schema.entity.form.list.ListFormView;
import xos.metadata.schema.entity.form.list.ListFormViewColl;
import xos.sql.db.SqlDB;

/**
 * Final class with only static members; every builder returns a String and keeps no state between
 * calls.
 */
public final class ListFormUtil
{
	/**
	 * Splits strIDArr into ids and appends one fragment per id, in list order. Two pairs of
	 * reserved id values are matched before any lookup and emit fixed fragments. Ids that are not
	 * found in funColl are skipped without output or error.
	 */
	private static String buildFunItemsHtml(String strIDArr, FrmFunItemColl funColl)
	{
		StringBuilder strHTML = new StringBuilder();
		StringCollection strColl = ConvertUtil.toStringColl(strIDArr);
		String strID;
		Integer i = 0;

		for(; i < strColl.size(); i++)
		{
			strID = strColl.get(i);

			// These checks come before funColl.get, so reserved ids never reach the lookup even if
			// a function with that id exists.
			if(strID.equals(PrintUtil.ALLATORIxDEMO("")) || strID.equals(ActionBase.ALLATORIxDEMO("")))
			{
				strHTML.append(PrintUtil.ALLATORIxDEMO(""));
				continue;
			}
			else if(strID.equals(ActionBase.ALLATORIxDEMO("")) || strID.equals(PrintUtil.ALLATORIxDEMO("")))
			{
				strHTML.append(ActionBase.ALLATORIxDEMO(""));
				continue;
			}

			FrmFunItem oFun = funColl.get(strID);

			if(oFun == null)
			{
				continue;
			}

			// Lower-casing makes the show-mode comparison case-insensitive; getShowMode must not
			// return null here.
			String strShowMode = oFun.getShowMode().toLowerCase();
			// An empty show mode counts as showing both icon and text. Example: mode "" with a
			// non-empty icon URL gives bHaveIcon true; mode "" with an empty URL gives false, so
			// the icon part receives the extra fragment chosen by the ternary below.
			boolean bHaveIcon = (strShowMode.equals("") || strShowMode.equals(PrintUtil.ALLATORIxDEMO("")) || strShowMode.equals(ActionBase.ALLATORIxDEMO(""))) && oFun.getIconURL().length() > 0;
			boolean bHaveText = strShowMode.equals("") || strShowMode.equals(PrintUtil.ALLATORIxDEMO("")) || strShowMode.equals(ActionBase.ALLATORIxDEMO(""));

			// Each flag that is false inserts an extra fragment next to its part; the icon URL is
			// still written through Domain.addSiteURLToFileName in both cases.
			strHTML.append(PrintUtil.ALLATORIxDEMO("") + oFun.getFunId() + ActionBase.ALLATORIxDEMO("") + oFun.getToolTip() + PrintUtil.ALLATORIxDEMO("") +
					ActionBase.ALLATORIxDEMO("") + PrintUtil.ALLATORIxDEMO("") +
					ActionBase.ALLATORIxDEMO("") + (bHaveIcon ? "" : PrintUtil.ALLATORIxDEMO("")) + ActionBase.ALLATORIxDEMO("") + Domain.addSiteURLToFileName(oFun.getIconURL()) + PrintUtil.ALLATORIxDEMO("") +
					ActionBase.ALLATORIxDEMO("") + (bHaveText ? "" : PrintUtil.ALLATORIxDEMO("")) + ActionBase.ALLATORIxDEMO("") + oFun.getFunTitle() + PrintUtil.ALLATORIxDEMO("") +
					ActionBase.ALLATORIxDEMO("") + PrintUtil.ALLATORIxDEMO("") + ActionBase.ALLATORIxDEMO(""));
		}

		return strHTML.toString();
	}


	/**
	 * Assembles the body region in this order: theme links, toolbar, then the detail list between
	 * two fixed fragments. When oLV is null only the wrapper fragments are written.
	 */
	private static String loadFormHTML(EntInfo oEI, ListFormView oLV, FrmFunItemColl funColl)
	{
		StringBuilder strHTML = new StringBuilder();

		strHTML.append(buildThemeLinksHtml(oEI));
		strHTML.append(buildToolBarHtml(oEI, funColl));

		strHTML.append(ActionBase.ALLATORIxDEMO(""));

		if(oLV != null)
		{
			// The entity's record id attribute is passed as the row key, together with the view's
			// sort attribute, sort direction, multi-select flag and page navigation, message and
			// total flags; the sixth argument is always false here.
			String strDetailList = RenderFormUtil.renderDetailList(PrintUtil.ALLATORIxDEMO(""), oLV.getColumns(), oEI.getRecIdAttrId(), oLV.getSortAttrId(), oLV.getSortDirection(), false, oLV.getIsMultiSelect(), oLV.getIsPageNavArea(), oLV.getIsPageMessArea(), oLV.getIsPageTotalArea());
			strHTML.append(strDetailList);
		}

		strHTML.append(ActionBase.ALLATORIxDEMO(""));

		return strHTML.toString();
	}

	/**
	 * Builds the configuration script. Every metadata value is passed through
	 * StringUtil.toJSString before being embedded. Unlike the other builder, oLV must be non-null,
	 * since getViewId and getSqlWhere are called on it unconditionally. Parts are written in
	 * order: entity identifiers, view id and filter, rights and key attributes, search settings,
	 * fixed lines, class binding, config pairs, per-function entries and enabled views.
	 */
	private static String loadFormConfigJS(EntInfo oEI, ListFormView oLV, FrmFunItemColl funColl)
	{
		StringBuilder strJS = new StringBuilder();

		strJS.append(ActionBase.ALLATORIxDEMO("") + StringUtil.toJSString(oEI.getEntUID()) + PrintUtil.ALLATORIxDEMO(""));
		strJS.append(ActionBase.ALLATORIxDEMO("") + StringUtil.toJSString(oEI.getEntId()) + PrintUtil.ALLATORIxDEMO(""));
		strJS.append(ActionBase.ALLATORIxDEMO("") + StringUtil.toJSString(oEI.getEntName()) + PrintUtil.ALLATORIxDEMO(""));
		strJS.append(ActionBase.ALLATORIxDEMO("") + StringUtil.toJSString(oEI.getRecTitleRuleByAttrId()) + PrintUtil.ALLATORIxDEMO(""));
		strJS.append(ActionBase.ALLATORIxDEMO("") + StringUtil.toJSString(oEI.getRecStateCode()) + PrintUtil.ALLATORIxDEMO(""));
		strJS.append(ActionBase.ALLATORIxDEMO("") + StringUtil.toJSString(oLV.getViewId()) + PrintUtil.ALLATORIxDEMO(""));
		strJS.append(ActionBase.ALLATORIxDEMO("") + StringUtil.toJSString(oLV.getSqlWhere()) + PrintUtil.ALLATORIxDEMO(""));
		strJS.append(ActionBase.ALLATORIxDEMO("") + StringUtil.toJSString(oEI.getViewReportCategoryId()) + PrintUtil.ALLATORIxDEMO(""));
		strJS.append(ActionBase.ALLATORIxDEMO("") + StringUtil.toJSString(oEI.getModuleId()) + PrintUtil.ALLATORIxDEMO(""));

		strJS.append(ActionBase.ALLATORIxDEMO(""));

		// MDUtil.isEntEnableRight selects one of two fixed fragments; the flag is not computed
		// from a string.
		strJS.append(PrintUtil.ALLATORIxDEMO("") + (MDUtil.isEntEnableRight(oEI) ? ActionBase.ALLATORIxDEMO("") : PrintUtil.ALLATORIxDEMO("")) + ActionBase.ALLATORIxDEMO(""));
		strJS.append(PrintUtil.ALLATORIxDEMO("") + StringUtil.toJSString(oEI.getRecOwnerIdAttrId()) + ActionBase.ALLATORIxDEMO(""));
		strJS.append(PrintUtil.ALLATORIxDEMO("") + StringUtil.toJSString(oEI.getRecIdAttrId()) + ActionBase.ALLATORIxDEMO(""));
		strJS.append(PrintUtil.ALLATORIxDEMO("") + StringUtil.toJSString(oEI.getRecStateAttrId()) + ActionBase.ALLATORIxDEMO(""));

		// Search settings come from the entity's own list form, not from the view passed in.
		strJS.append(PrintUtil.ALLATORIxDEMO("") + StringUtil.toJSString(oEI.getListForm().getSearchWhereTitle()) + ActionBase.ALLATORIxDEMO(""));
		strJS.append(PrintUtil.ALLATORIxDEMO("") + StringUtil.toJSString(oEI.getListForm().getSearchWhereAttrId()) + ActionBase.ALLATORIxDEMO(""));

		strJS.append(PrintUtil.ALLATORIxDEMO(""));
		strJS.append(ActionBase.ALLATORIxDEMO(""));
		strJS.append(PrintUtil.ALLATORIxDEMO(""));
		strJS.append(ActionBase.ALLATORIxDEMO(""));
		strJS.append(PrintUtil.ALLATORIxDEMO(""));
		strJS.append(ActionBase.ALLATORIxDEMO(""));

		// The class binding is written only when both the DLL name and the class name are
		// non-empty; if either is empty, two fixed fragments are written instead.
		if(oEI.getEntDllName().length() > 0 && oEI.getEntClassName().length() > 0)
		{
			strJS.append(PrintUtil.ALLATORIxDEMO("") + StringUtil.toJSString(oEI.getEntDllName()) + ActionBase.ALLATORIxDEMO(""));
			strJS.append(PrintUtil.ALLATORIxDEMO("") + StringUtil.toJSString(oEI.getEntClassName()) + ActionBase.ALLATORIxDEMO(""));
		}
		else
		{
			strJS.append(PrintUtil.ALLATORIxDEMO(""));
			strJS.append(ActionBase.ALLATORIxDEMO(""));
		}

		KeyValueItemColl configColl = oEI.getConfig();

		// Entity config entries are written in collection order, with key and value escaped
		// separately.
		for(Integer i = 0; i < configColl.size(); i++)
		{
			KeyValueItem oKVI = configColl.get(i);

			strJS.append(PrintUtil.ALLATORIxDEMO("") + StringUtil.toJSString(oKVI.getKey()) + ActionBase.ALLATORIxDEMO("") + StringUtil.toJSString(oKVI.getValue()) + PrintUtil.ALLATORIxDEMO(""));
		}

		// Each function contributes a script entry and a restriction entry keyed by its id, so
		// both entries share the same escaped id.
		for(Integer i = 0; i < funColl.size(); i++)
		{
			FrmFunItem oFun = funColl.get(i);

			strJS.append(ActionBase.ALLATORIxDEMO("") + StringUtil.toJSString(oFun.getFunId()) + PrintUtil.ALLATORIxDEMO("") + StringUtil.toJSString(oFun.getJScript()) + ActionBase.ALLATORIxDEMO(""));
			strJS.append(PrintUtil.ALLATORIxDEMO("") + StringUtil.toJSString(oFun.getFunId()) + ActionBase.ALLATORIxDEMO("") + StringUtil.toJSString(oFun.getRestriction()) + PrintUtil.ALLATORIxDEMO(""));

			// A non-empty shortcut string is split into keys, and each key produces one formatted
			// binding to the function id; an empty string produces no bindings.
			if(oFun.getShortKey().length() > 0)
			{
				StringCollection strShortKeys = ConvertUtil.toStringColl(oFun.getShortKey());

				for(Integer j = 0; j < strShortKeys.size(); j++)
				{
					String strShortKey = strShortKeys.get(j);

					strJS.append(StringUtil.format(ActionBase.ALLATORIxDEMO(""), strShortKey, StringUtil.toJSString(oFun.getFunId())));
				}
			}
		}

		ListFormViewColl oLVs = oEI.getListForm().getViews();
		ListFormView oView;

		// Lists every view of the entity's list form, not only the current one.
		for(Integer i = 0; i < oLVs.size(); i++)
		{
			oView = oLVs.get(i);

			// Disabled views are left out. The view id and name are joined with a fixed fragment
			// before escaping, so each pair becomes one string literal.
			if(!oView.getIsDisabled())
			{
				String strViewId = oView.getViewId();

				strJS.append(PrintUtil.ALLATORIxDEMO("") + StringUtil.toJSString(strViewId + ActionBase.ALLATORIxDEMO("") + oView.getViewName()) + PrintUtil.ALLATORIxDEMO(""));
			}
		}

		String strJS2 = strJS.toString();
	
		// In developer mode the script is returned unchanged. Otherwise String.replaceAll removes
		// every match of a fixed regular expression.
		return (Util.isDeveloperMode() ? strJS2 : strJS2.replaceAll(ActionBase.ALLATORIxDEMO(""), ""));
	}

	/**
	 * Public entry point. It returns an empty string when the schema is null, the entity id is
	 * unknown, the record-right check fails, or neither the requested nor the default view exists.
	 * Markup is produced only when all four checks pass.
	 */
	public static String loadFormHTML(String strEntId, String strViewId)
	{
		StringBuilder strHTML = new StringBuilder();
		MetadataSchema oSchema = MDUtil.getSchema();

		if(oSchema != null)
		{
			EntInfo oEI = oSchema.getEntById(strEntId);
			SqlDB oDB = MDUtil.getDBAccess();

			if(oEI != null)
			{
				// The right is checked against the connection from MDUtil.getDBAccess with a fixed
				// right code.
				if(MDUtil.isEntRecordRight(oDB, oEI, ActionBase.ALLATORIxDEMO("")))
				{
					ListForm oLF = oEI.getForms().getListForm();
					ListFormView oLV = oLF.getView(strViewId);

					// An unknown or empty strViewId falls back to the list form's default view;
					// that default may also be null, which ends rendering.
					if(oLV == null)
					{
						oLV = oLF.getDefaultView();
					}

					if(oLV != null)
					{
						// This collection is shared by the configuration script and the toolbar
						// builders, so both see the same function ids.
						FrmFunItemColl funColl = MDUtil.updatePrefabListFormFunColl(oLF.getFuns());
						String strTemp = "";

						//current timestamp
						DateTime oDateTime = DateTime.now();
						// Formats the current time from year down to millisecond with
						// String.format. The value changes on every call, so each rendered page
						// carries a distinct string in its head.
						strTemp += String.format(PrintUtil.ALLATORIxDEMO(""), oDateTime.getYear(), oDateTime.getMonth(), oDateTime.getDay(), oDateTime.getHour(), oDateTime.getMinute(), oDateTime.getSecond(), oDateTime.getMillisecond());

						strHTML.append(ActionBase.ALLATORIxDEMO(""));
						strHTML.append(PrintUtil.ALLATORIxDEMO(""));
						strHTML.append(ActionBase.ALLATORIxDEMO(""));					
						strHTML.append(PrintUtil.ALLATORIxDEMO("") + oEI.getEntCollName() + ActionBase.ALLATORIxDEMO(""));
						strHTML.append(PrintUtil.ALLATORIxDEMO("") + StringUtil.getCurHttpEncoding() + ActionBase.ALLATORIxDEMO(""));
						strHTML.append(PrintUtil.ALLATORIxDEMO(""));
						strHTML.append(ActionBase.ALLATORIxDEMO(""));
						strHTML.append(PrintUtil.ALLATORIxDEMO("") + strTemp + ActionBase.ALLATORIxDEMO(""));					
						strHTML.append(PrintUtil.ALLATORIxDEMO("") + Domain.getWebSitePath() + ActionBase.ALLATORIxDEMO("") + Util.getStyleThemesName() + PrintUtil.ALLATORIxDEMO(""));
						strHTML.append(ActionBase.ALLATORIxDEMO("") + Domain.getWebSitePath() + PrintUtil.ALLATORIxDEMO("") + Util.getStyleThemesName() + ActionBase.ALLATORIxDEMO(""));
						strHTML.append(PrintUtil.ALLATORIxDEMO("") + Domain.getWebSitePath() + ActionBase.ALLATORIxDEMO(""));
						strHTML.append(PrintUtil.ALLATORIxDEMO(""));

						// Writes the list form's width and height into a fixed fragment.
						strHTML.append(ActionBase.ALLATORIxDEMO("") + oLF.getWidth() + PrintUtil.ALLATORIxDEMO("") + oLF.getHeight() + ActionBase.ALLATORIxDEMO(""));

						// The configuration script is built before the body markup and placed
						// inline, followed by a fixed fragment.
						String strScript = loadFormConfigJS(oEI, oLV, funColl);
						strHTML.append(strScript + PrintUtil.ALLATORIxDEMO(""));

						strHTML.append(ActionBase.ALLATORIxDEMO(""));
						strHTML.append(PrintUtil.ALLATORIxDEMO("") + Domain.getWebSitePath() + ActionBase.ALLATORIxDEMO(""));
						strHTML.append(PrintUtil.ALLATORIxDEMO("") + Domain.getWebSitePath() + ActionBase.ALLATORIxDEMO(""));					

						String strIncJS = oLF.getIncJSURL();
				
						// Included scripts are written only when the include string is non-empty.
						if(strIncJS.length() > 0)
						{
							StringCollection strFiles = ConvertUtil.toStringColl(strIncJS);

							for(Integer i = 0; i < strFiles.size(); i++)
							{
								String strFileURL = strFiles.get(i);

								// Surrounding whitespace is trimmed first, so the two
								// StringUtil.trim calls then see the fixed strings at the real
								// ends of the entry before it is prefixed with the site path.
								strFileURL = strFileURL.trim();
								strFileURL = StringUtil.trim(strFileURL, PrintUtil.ALLATORIxDEMO(""));
								strFileURL = StringUtil.trim(strFileURL, ActionBase.ALLATORIxDEMO(""));

								strHTML.append(PrintUtil.ALLATORIxDEMO("") + Domain.getWebSitePath() + strFileURL + ActionBase.ALLATORIxDEMO(""));
							}
						}

						strHTML.append(PrintUtil.ALLATORIxDEMO(""));					
						// The form's own script is appended as given, after the included file
						// references.
						strHTML.append(oLF.getJScript() + ActionBase.ALLATORIxDEMO(""));					
						strHTML.append(PrintUtil.ALLATORIxDEMO(""));
						strHTML.append(ActionBase.ALLATORIxDEMO(""));
						strHTML.append(PrintUtil.ALLATORIxDEMO(""));


						// Uses the entity's collection name and the view name as the two titles;
						// the icon argument is empty.
						strHTML.append(buildTitleHtml(oEI.getEntCollName(), oLV.getViewName(), ""));
						strHTML.append(loadFormHTML(oEI, oLV, funColl));
						strHTML.append(buildStateBarHtml(oEI, oLF));
						strHTML.append(ActionBase.ALLATORIxDEMO(""));
						strHTML.append(PrintUtil.ALLATORIxDEMO(""));
					}
				}
			}
		}

		return strHTML.toString();
	}

	/**
	 * Builds the toolbar. Fixed id lists produce the built-in items. Print items appear only when
	 * the entity enables printing. The shortcut and next-action areas get a fixed id prefix when
	 * their string form is non-empty. The settings item appears only when the setting area has
	 * entries. Action, setting and context-menu areas are then rendered through
	 * buildActionItemsHtml.
	 */
	private static String buildToolBarHtml(EntInfo oEI, FrmFunItemColl funColl)
	{
		StringBuilder strHTML = new StringBuilder();

		strHTML.append(PrintUtil.ALLATORIxDEMO(""));

		strHTML.append(ActionBase.ALLATORIxDEMO(""));

		strHTML.append(buildFunItemsHtml(PrintUtil.ALLATORIxDEMO(""), funColl));
		strHTML.append(buildFunItemsHtml(ActionBase.ALLATORIxDEMO(""), funColl));
		if(oEI.getIsPrint())
		{
			strHTML.append(buildFunItemsHtml(PrintUtil.ALLATORIxDEMO(""), funColl));
		}
		strHTML.append(buildFunItemsHtml(ActionBase.ALLATORIxDEMO(""), funColl));
		//shortcuts
		strHTML.append(buildFunItemsHtml((ConvertUtil.toString(oEI.getListForm().getToolBar().getShortcutArea()).length() > 0 ? PrintUtil.ALLATORIxDEMO("") + ConvertUtil.toString(oEI.getListForm().getToolBar().getShortcutArea()) : ConvertUtil.toString(oEI.getListForm().getToolBar().getShortcutArea())), funColl));
		//next actions
		strHTML.append(buildFunItemsHtml((ConvertUtil.toString(oEI.getListForm().getToolBar().getNextActionArea()).length() > 0 ? ActionBase.ALLATORIxDEMO("") + ConvertUtil.toString(oEI.getListForm().getToolBar().getNextActionArea()) : ConvertUtil.toString(oEI.getListForm().getToolBar().getNextActionArea())), funColl));
		strHTML.append(buildFunItemsHtml(PrintUtil.ALLATORIxDEMO(""), funColl));
		// The same setting-area size test gates the settings section below, so the toolbar button
		// and the section appear together.
		if(oEI.getListForm().getToolBar().getSettingArea().size() > 0)
		{
			strHTML.append(buildFunItemsHtml(ActionBase.ALLATORIxDEMO(""), funColl));
		}
		strHTML.append(PrintUtil.ALLATORIxDEMO(""));

		strHTML.append(ActionBase.ALLATORIxDEMO(""));
		//action
		strHTML.append(buildActionItemsHtml((ConvertUtil.toString(oEI.getListForm().getToolBar().getActionArea()).length() > 0 ? PrintUtil.ALLATORIxDEMO("") + ConvertUtil.toString(oEI.getListForm().getToolBar().getActionArea()) : ConvertUtil.toString(oEI.getListForm().getToolBar().getActionArea())), funColl));//action
		strHTML.append(buildActionItemsHtml(ActionBase.ALLATORIxDEMO(""), funColl));

		strHTML.append(PrintUtil.ALLATORIxDEMO(""));

		if(oEI.getListForm().getToolBar().getSettingArea().size() > 0)
		{
			strHTML.append(ActionBase.ALLATORIxDEMO(""));
			// The setting area is converted with ConvertUtil.toString in the same way as the other
			// areas.
			strHTML.append(buildActionItemsHtml((ConvertUtil.toString(oEI.getListForm().getToolBar().getSettingArea()).length() > 0 ? PrintUtil.ALLATORIxDEMO("") + ConvertUtil.toString(oEI.getListForm().getToolBar().getSettingArea()) : ConvertUtil.toString(oEI.getListForm().getToolBar().getSettingArea())), funColl));//setting
			strHTML.append(ActionBase.ALLATORIxDEMO(""));
		}

		strHTML.append(PrintUtil.ALLATORIxDEMO("") + buildActionItemsHtml(ActionBase.ALLATORIxDEMO(""), funColl));
		// The context-menu area follows the same prefix rule, between two fixed action id lists.
		strHTML.append(buildActionItemsHtml((ConvertUtil.toString(oEI.getListForm().getToolBar().getContextMenuArea()).length() > 0 ? PrintUtil.ALLATORIxDEMO("") + ConvertUtil.toString(oEI.getListForm().getToolBar().getContextMenuArea()) : ConvertUtil.toString(oEI.getListForm().getToolBar().getContextMenuArea())), funColl)); //context menu
		strHTML.append(buildActionItemsHtml((ActionBase.ALLATORIxDEMO("")), funColl));

		strHTML.append(PrintUtil.ALLATORIxDEMO(""));

		strHTML.append(ActionBase.ALLATORIxDEMO(""));

		return strHTML.toString();
	}

	/**
	 * Concatenates fixed fragments in order. Only two of them vary: each embeds the current style
	 * theme name through Domain.addSiteURLToFileName.
	 */
	private static String buildThemeLinksHtml(EntInfo oEI)
	{
		String strHTML = PrintUtil.ALLATORIxDEMO("") + ActionBase.ALLATORIxDEMO("");
		strHTML += PrintUtil.ALLATORIxDEMO("") + ActionBase.ALLATORIxDEMO("");
		strHTML += PrintUtil.ALLATORIxDEMO("") + ActionBase.ALLATORIxDEMO("");
		strHTML += PrintUtil.ALLATORIxDEMO("") + ActionBase.ALLATORIxDEMO("");
		strHTML += PrintUtil.ALLATORIxDEMO("") + ActionBase.ALLATORIxDEMO("");
		strHTML += PrintUtil.ALLATORIxDEMO("") + Domain.addSiteURLToFileName(ActionBase.ALLATORIxDEMO("") + Util.getStyleThemesName() + PrintUtil.ALLATORIxDEMO("")) + ActionBase.ALLATORIxDEMO("");
		strHTML += PrintUtil.ALLATORIxDEMO("") + Domain.addSiteURLToFileName(ActionBase.ALLATORIxDEMO("") + Util.getStyleThemesName() + PrintUtil.ALLATORIxDEMO("")) + ActionBase.ALLATORIxDEMO("");
		strHTML += PrintUtil.ALLATORIxDEMO("") + ActionBase.ALLATORIxDEMO("");
		strHTML += PrintUtil.ALLATORIxDEMO("") + ActionBase.ALLATORIxDEMO("");
		strHTML += PrintUtil.ALLATORIxDEMO("") + ActionBase.ALLATORIxDEMO("");
		strHTML += PrintUtil.ALLATORIxDEMO("") + ActionBase.ALLATORIxDEMO("");
		strHTML += PrintUtil.ALLATORIxDEMO("") + ActionBase.ALLATORIxDEMO("");
		strHTML += PrintUtil.ALLATORIxDEMO("") + ActionBase.ALLATORIxDEMO("");
		strHTML += PrintUtil.ALLATORIxDEMO("") + ActionBase.ALLATORIxDEMO("");

		return strHTML;
	}

	/**
	 * Builds a title block containing strTitle1 and strTitle2 as given, each between fixed
	 * fragments.
	 */
	private static String buildTitleHtml(String strTitle1, String strTitle2, String strIconURL)
	{
		// An empty icon argument is replaced by a fixed file path under the website path.
		if(strIconURL.length() <= 0)
		{
			strIconURL = Domain.getWebSitePath() + PrintUtil.ALLATORIxDEMO("");
		}

		String strHTML = ActionBase.ALLATORIxDEMO("");

		strHTML += PrintUtil.ALLATORIxDEMO("");

		strHTML += ActionBase.ALLATORIxDEMO("") + strTitle1 + PrintUtil.ALLATORIxDEMO("");
		strHTML += ActionBase.ALLATORIxDEMO("") + strTitle2 + PrintUtil.ALLATORIxDEMO("");
		strHTML += ActionBase.ALLATORIxDEMO("");

		strHTML += PrintUtil.ALLATORIxDEMO("");

		return strHTML;
	}

	/**
	 * Works like buildFunItemsHtml, with two differences. Only one pair of reserved ids is
	 * matched, and only the icon decision is made; there is no text flag here.
	 */
	private static String buildActionItemsHtml(String strIDArr, FrmFunItemColl funColl)
	{
		StringBuilder strHTML = new StringBuilder();
		StringCollection strColl = ConvertUtil.toStringColl(strIDArr);
		String strID;
		Integer i = 0;

		for(; i < strColl.size(); i++)
		{
			strID = strColl.get(i);

			if(strID.equals(PrintUtil.ALLATORIxDEMO("")) || strID.equals(ActionBase.ALLATORIxDEMO("")))
			{
				strHTML.append(PrintUtil.ALLATORIxDEMO(""));
				continue;
			}

			FrmFunItem oFun = funColl.get(strID);

			if(oFun == null)
			{
				continue;
			}

			String strShowMode = oFun.getShowMode().toLowerCase();
			boolean bHaveIcon = (strShowMode.equals("") || strShowMode.equals(ActionBase.ALLATORIxDEMO("")) || strShowMode.equals(PrintUtil.ALLATORIxDEMO(""))) && oFun.getIconURL().length() > 0;
			String strIconURL = "";
			// Without an icon, strIconURL stays empty and the fragment is written with an empty
			// URL rather than being omitted.
			if(bHaveIcon)
			{
				strIconURL = Domain.addSiteURLToFileName(oFun.getIconURL());
			}

			strHTML.append(ActionBase.ALLATORIxDEMO("") + oFun.getFunId() + PrintUtil.ALLATORIxDEMO("") + oFun.getToolTip() +
					ActionBase.ALLATORIxDEMO("") + strIconURL + PrintUtil.ALLATORIxDEMO("") +
					ActionBase.ALLATORIxDEMO("") + PrintUtil.ALLATORIxDEMO("") +
					ActionBase.ALLATORIxDEMO("") + oFun.getFunTitle() + PrintUtil.ALLATORIxDEMO("") +
					ActionBase.ALLATORIxDEMO("") + PrintUtil.ALLATORIxDEMO("") + ActionBase.ALLATORIxDEMO(""));
		}

		return strHTML.toString();
	}

	/**
	 * Dialog titles use only the first title line; the second title and the icon argument are
	 * empty.
	 */
	public static String renderDlgTitleHtml(String strDlgTitle)
	{
		return buildTitleHtml(strDlgTitle, "", "");
	}

	/**
	 * Returns an empty string when the state bar is not visible. Otherwise each state item is
	 * written in collection order, formatted from its id, width and alignment and followed by a
	 * fixed fragment, all inside fixed opening and closing fragments.
	 */
	private static String buildStateBarHtml(EntInfo oEI, ListForm oLF)
	{
		StringBuilder strHTML = new StringBuilder();

		if(oLF.getStateBar().getIsVisible())
		{
			strHTML.append(PrintUtil.ALLATORIxDEMO(""));
			strHTML.append(ActionBase.ALLATORIxDEMO(""));
			strHTML.append(PrintUtil.ALLATORIxDEMO(""));

			FrmStateBarItemColl oSBIs = oLF.getStateBar().getStateItems();
			FrmStateBarItem oSBI;
			for(Integer i = 0; i < oSBIs.size(); i++)
			{
				oSBI = oSBIs.get(i);
				strHTML.append(String.format(ActionBase.ALLATORIxDEMO(""), oSBI.getItemId(), oSBI.getWidth(), oSBI.getAlign()));
				strHTML.append(PrintUtil.ALLATORIxDEMO(""));
			}

			strHTML.append(ActionBase.ALLATORIxDEMO(""));
			strHTML.append(PrintUtil.ALLATORIxDEMO(""));
			strHTML.append(ActionBase.ALLATORIxDEMO(""));
		}

		return strHTML.toString();
	}
}
