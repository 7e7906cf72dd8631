/*
 * Builds the complete HTML page for an entity's info form as one string, entirely from static
 * helpers and with no shared state. loadFormHTML is the entry point. It resolves the entity and
 * its form, checks a record right, and writes the head: title, encoding, timestamp, stylesheet and
 * script includes, and the page script from buildFormScript. It then appends the body parts in a
 * fixed order: dialog title, toolbar, nav bar, the rendered form and the relation block. The
 * function collection oFuns is computed once and passed to both the script and the toolbar
 * builders, so they see the same functions. The relation builders format one entry for each
 * qualifying relation attribute or source relation.
 */
package ge.platform.metadata.form.relform;

import ge.platform.metadata.MDUtil;
import ge.platform.metadata.MetadataAction;
import ge.platform.metadata.form.RenderFormUtil;
import ge.platform.sys.sysinfo.SysInfoUtil;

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
import xos.sql.db.SqlDB;

/**
 * All methods are static and read only their arguments, the metadata schema and static helpers, so
 * calls can run in any order and share nothing between requests.
 */
public final class InfoFormRelUtil{
	/**
	 * Formats one detail-navigation entry for each relation attribute whose relation settings
	 * match fixed values, after a header fragment built from two values. The result is wrapped in
	 * an opening and a closing fragment. A null form, or an empty buffer, yields an empty string.
	 */
	private static String buildDetailNavHtml(EntInfo oEntInfo,InfoForm oFrm){
		StringBuilder sbHTML = new StringBuilder();
		if(oFrm != null){
			final String strHeadArg0 = SysInfoUtil.decryptString("");
			final String strHeadArg1 = MetadataAction.decryptString("");
			// The header is appended whenever oFrm is non-null, so the final length check measures
			// the header plus the entries, not the entries alone.
			sbHTML.append(StringUtil.format(SysInfoUtil.decryptString(""),strHeadArg0,strHeadArg1));
			StringCollection oAttrirrelIDColl = oEntInfo.getAttrIDCollByDataType(
					MetadataAction.decryptString(""));

			for(Integer i=0;i<oAttrirrelIDColl.size();i++){
				String strAttrId = oAttrirrelIDColl.get(i);
				EntAttrInfo oAttrInfo = oEntInfo.getAttrInfoById(strAttrId);
				// The data type is lower-cased here and the relation settings below are
				// lower-cased too, so differences in letter case in the metadata do not change
				// which branch is taken.
				String strDataType = oAttrInfo.getDataType().toLowerCase();
				// Only attributes whose relation detail-nav show mode matches a fixed value go on;
				// all others produce no entry.
				if(oAttrInfo.getRelation().getDetailNavShowMode().toLowerCase().equals(
						SysInfoUtil.decryptString(""))){
					String strCascadeLoad = oAttrInfo.getRelation().getCascadeLoad().toLowerCase();
					String strCascadeUpdate = oAttrInfo.getRelation().getCascadeUpdate().toLowerCase();
					EntInfo oRelEntInfo = oAttrInfo.getRelEntInfo();
					// The null check on the related entity guards the later getEntId calls used to
					// build the target URLs. Cascade load and cascade update must both match
					// before an entry is written.
					if( null != oRelEntInfo
							&& strCascadeLoad.equals(MetadataAction.decryptString(""))
							&& strCascadeUpdate.equals(SysInfoUtil.decryptString(""))){
						String strShowSrcAttrId = oAttrInfo.getAttrId();
						String strShowSrcAttrName = oAttrInfo.getAttrName();
						// The entry identifier joins the owning entity ID, a fixed separator and
						// the attribute ID, so attributes with the same ID on different entities
						// get distinct identifiers.
						String strShowSrcEntAttrId = oEntInfo.getEntId() + MetadataAction.decryptString("") + strShowSrcAttrId;
						String strUrl = oAttrInfo.getRelation().getDetailNavRestriction().trim();
						String strTarUrl = "";
						String strUrlKeyAttrId = "";
						String strIsUrlKeyID = SysInfoUtil.decryptString("");
						// The data type picks how the target URL is built. If it matches neither
						// value, strTarUrl and strUrlKeyAttrId stay empty and the entry is still
						// formatted with those empty values.
						if(strDataType.equals(MetadataAction.decryptString(""))){
							String strFormId = oAttrInfo.getRelation().getDetailNavFormId();
							// A null or empty detail-nav form ID is replaced by a fixed default
							// before it is placed into the target URL.
							if(strFormId == null || strFormId.length() <= 0){
								strFormId = SysInfoUtil.decryptString("");
							}
							strTarUrl = Domain.getWebSitePath() + MetadataAction.decryptString("")
									+ oRelEntInfo.getEntId() + SysInfoUtil.decryptString("") + strFormId
									+ MetadataAction.decryptString("");
						}else if(strDataType.equals(SysInfoUtil.decryptString(""))){
							String strFormId = oAttrInfo.getRelation().getDetailNavFormId();
							if(strFormId == null || strFormId.length() <= 0){
								strFormId = MetadataAction.decryptString("");
							}
							strTarUrl = Domain.getWebSitePath() + SysInfoUtil.decryptString("")
									+ oRelEntInfo.getEntId() + MetadataAction.decryptString("")
									+ strFormId + SysInfoUtil.decryptString("");
							// In this branch the URL key comes from the related entity's
							// foreign-key attribute ID plus a suffix. When no such attribute
							// exists, a fixed fallback is used instead.
							EntAttrInfo oRelEntFKInfo = oAttrInfo.getRelEntFKAttrInfo();
							if(oRelEntFKInfo != null){
								strUrlKeyAttrId = oRelEntFKInfo.getAttrId() + MetadataAction.decryptString("");
							}else{
								strUrlKeyAttrId = SysInfoUtil.decryptString("");
							}
						}
						//attr maps
						XListHash hashAttrMaps = oAttrInfo.getRelation().getAttrMaps().toHas();
						String strViewTableAttrId = MetadataAction.decryptString("");
						EntAttrInfo oRelEntFKAttrInfo = oAttrInfo.getRelEntFKAttrInfo();
						String strAttrMapsKeyAttrId;
						if(oRelEntFKAttrInfo != null){
							strAttrMapsKeyAttrId = oRelEntFKAttrInfo.getAttrId();
						}else{
							strAttrMapsKeyAttrId = SysInfoUtil.decryptString("");
						}
						// The foreign-key mapping is added only when the map lacks that key, so an
						// entry configured in metadata for the same key keeps its value.
						if(!hashAttrMaps.containsKey(strAttrMapsKeyAttrId)){
							hashAttrMaps.put(strAttrMapsKeyAttrId,strViewTableAttrId);
						}
						
						String strAttrMaps = ConvertUtil.toString(hashAttrMaps);
						// The nine template arguments are positional. The restriction, the URL key
						// and the serialized maps go through StringToXMLString, while the IDs,
						// name, data type and target URL are inserted as they are.
						sbHTML.append(StringUtil.format(MetadataAction.decryptString(""),
								strShowSrcEntAttrId,
								strShowSrcAttrId,
								strShowSrcAttrName,
								strDataType,
								strIsUrlKeyID,
								ConvertUtil.StringToXMLString(strUrl),
								strTarUrl,
								ConvertUtil.StringToXMLString(strUrlKeyAttrId),
								ConvertUtil.StringToXMLString(strAttrMaps)));
					}
				}
			}	
		}
		// An empty buffer returns an empty string without the wrapping fragments.
		String strRet = "";
		if(sbHTML.length() > 0){
			strRet = SysInfoUtil.decryptString("") + sbHTML.toString() + MetadataAction.decryptString("");
		}
		return strRet;
	}
	/**
	 * Writes three toolbar groups. The first group is made of buttons from buildFunButtonsJs; the
	 * second and third use buildFunItemsHtml. Each ID list is resolved against oFuns, and IDs
	 * missing from oFuns add nothing. The form's own toolbar areas are mixed in between the fixed
	 * lists.
	 */
	private static String buildToolBarHtml(EntInfo oEntInfo,InfoForm oFrm,FrmFunItemColl oFuns){
		StringBuilder sbHTML = new StringBuilder();
		sbHTML.append(MetadataAction.decryptString(""));
		sbHTML.append(SysInfoUtil.decryptString(""));
		sbHTML.append(buildFunButtonsJs(MetadataAction.decryptString(""),oFuns));
		sbHTML.append(buildFunButtonsJs(SysInfoUtil.decryptString(""),oFuns));
		// The print-related list is added only for entities whose getIsPrint is true.
		if(oEntInfo.getIsPrint()){
			sbHTML.append(buildFunButtonsJs(MetadataAction.decryptString(""),oFuns));
		}
		sbHTML.append(buildFunButtonsJs(SysInfoUtil.decryptString(""),oFuns));
		sbHTML.append(buildFunButtonsJs(MetadataAction.decryptString(""),oFuns));
		//快捷区
		String strShortcutBarArea = ConvertUtil.toString(oFrm.getToolBar().getShortcutArea());
		if(strShortcutBarArea.length() > 0){
			strShortcutBarArea = SysInfoUtil.decryptString("") + strShortcutBarArea;
		}
		sbHTML.append(buildFunButtonsJs(strShortcutBarArea,oFuns));
		String strNextActionArea = ConvertUtil.toString(oFrm.getToolBar().getNextActionArea());
		if(strNextActionArea.length() > 0){
			strNextActionArea = MetadataAction.decryptString("") + strNextActionArea;
		}
		sbHTML.append(buildFunButtonsJs(strNextActionArea,oFuns));
		sbHTML.append(buildFunButtonsJs(SysInfoUtil.decryptString(""),oFuns));
		sbHTML.append(MetadataAction.decryptString(""));
		sbHTML.append(SysInfoUtil.decryptString(""));
		// The second group starts with a fixed list, then the form's action area, then two more
		// fixed lists, all rendered as items rather than buttons.
		sbHTML.append(buildFunItemsHtml(MetadataAction.decryptString(""),oFuns));
		
		String strActionArea = ConvertUtil.toString(oFrm.getToolBar().getActionArea());
		if(strActionArea.length() > 0){
			strActionArea = SysInfoUtil.decryptString("") + strActionArea;
		}
		sbHTML.append(buildFunItemsHtml(strActionArea,oFuns));
		sbHTML.append(buildFunItemsHtml(MetadataAction.decryptString(""),oFuns));
		sbHTML.append(buildFunItemsHtml(SysInfoUtil.decryptString(""),oFuns));
		sbHTML.append(MetadataAction.decryptString(""));
		sbHTML.append(SysInfoUtil.decryptString(""));
		// The setting area is the only content of the third group. It follows the same
		// prefix-when-non-empty rule as the other areas.
		String strSettingBarArea = ConvertUtil.toString(oFrm.getToolBar().getSettingArea());
		if(strSettingBarArea.length() > 0){
			strSettingBarArea = MetadataAction.decryptString("") + strSettingBarArea;
		}
		sbHTML.append(buildFunItemsHtml(strSettingBarArea,oFuns));
		sbHTML.append(SysInfoUtil.decryptString(""));
		sbHTML.append(MetadataAction.decryptString(""));
		return sbHTML.toString();
	}
	/**
	 * Splits strIDArr with ConvertUtil.toStringColl and emits markup in list order. Either of two
	 * separator tokens emits a separator fragment. Any other token is looked up in funColl, and a
	 * token with no matching function is skipped without output.
	 */
	private static String buildFunItemsHtml(String strIDArr,FrmFunItemColl funColl){
		StringBuilder sbHTML = new StringBuilder();
		StringCollection strArrFIDColl = ConvertUtil.toStringColl(strIDArr);
		for(Integer idx=0;idx < strArrFIDColl.size();idx++){
			String strFItem = strArrFIDColl.get(idx);
			if(strFItem.equals(SysInfoUtil.decryptString(""))
					|| strFItem.equals(MetadataAction.decryptString(""))){
				sbHTML.append(SysInfoUtil.decryptString(""));
				continue;
			}
			FrmFunItem oFrmFunItem = funColl.get(strFItem);
			if(oFrmFunItem != null){
				boolean bIconIsExists = oFrmFunItem.getIconURL().length() > 0;//是否有图标
				String sIconUrl = "";
				if(bIconIsExists){
					// The icon path is made site-relative only when one is configured. Otherwise
					// an empty icon URL is written into the item.
					sIconUrl = Domain.addSiteURLToFileName(oFrmFunItem.getIconURL());
				}
				sbHTML.append(MetadataAction.decryptString("") + oFrmFunItem.getFunId()
						+ SysInfoUtil.decryptString("") + oFrmFunItem.getToolTip()
						+ MetadataAction.decryptString("") + sIconUrl + SysInfoUtil.decryptString(""));
				sbHTML.append(MetadataAction.decryptString(""));
				sbHTML.append(SysInfoUtil.decryptString(""));
				sbHTML.append(MetadataAction.decryptString("") + oFrmFunItem.getFunTitle() + SysInfoUtil.decryptString(""));
				sbHTML.append(MetadataAction.decryptString(""));
				sbHTML.append(SysInfoUtil.decryptString(""));
				sbHTML.append(MetadataAction.decryptString(""));
			}
		}
		return sbHTML.toString() ; 
	}
	/**
	 * Returns an empty string when there is no schema, the entity is unknown, the record-right
	 * check fails, or no form can be found. Otherwise it returns the full page.
	 */
	public static String loadFormHTML(String strEntId,String strFormId) {
		StringBuilder sbHTML = new StringBuilder();
		MetadataSchema oSchema = MDUtil.getSchema();
		if(oSchema != null){
			EntInfo oEntInfo = oSchema.getEntById(strEntId);
			SqlDB oSqlDB = MDUtil.getDBAccess();
			if(oEntInfo != null 
					&& MDUtil.isEntRecordRight(oSqlDB,oEntInfo,
							MetadataAction.decryptString(""))){
				// An explicit non-empty form ID is tried first. A null, empty or unknown ID falls
				// back to the entity's default form, and a null default ends with an empty page.
				InfoForm oFrm = null;
				if(strFormId != null && strFormId.length() > 0){
					oFrm = oEntInfo.getInfoForm(strFormId);
				}
				if(oFrm == null){
					oFrm = oEntInfo.getDefaultForm();
				}
				if(oFrm != null){
					// The prefab-updated function collection is computed once here so that the
					// page script and the toolbar describe the same set of functions.
					FrmFunItemColl oFuns = MDUtil.updatePrefabInfoFormFunColl(oFrm.getFuns());
					String strTimeStampId = "";
					// The timestamp is built from seven parts of the current time, year down to
					// millisecond, so two loads within the same millisecond produce the same
					// value.
					DateTime d = DateTime.now();
					strTimeStampId = strTimeStampId + String.format(SysInfoUtil.decryptString("")
							,d.getYear()
							,d.getMonth()
							,d.getDay()
							,d.getHour()
							,d.getMinute()
							,d.getSecond()
							,d.getMillisecond());
					sbHTML.append(MetadataAction.decryptString(""));
					sbHTML.append(SysInfoUtil.decryptString(""));
					sbHTML.append(MetadataAction.decryptString(""));
					// The entity name is concatenated into the head without any escaping step.
					sbHTML.append(SysInfoUtil.decryptString("") + oEntInfo.getEntName() + MetadataAction.decryptString("") );
					sbHTML.append(SysInfoUtil.decryptString("") + StringUtil.getCurHttpEncoding() + MetadataAction.decryptString(""));
					sbHTML.append(SysInfoUtil.decryptString(""));
					sbHTML.append(MetadataAction.decryptString(""));
					sbHTML.append(SysInfoUtil.decryptString("") + strTimeStampId + MetadataAction.decryptString(""));
					// Both stylesheet links combine the site path with the current style theme
					// name, so changing the theme changes which files load.
					sbHTML.append(SysInfoUtil.decryptString("") + Domain.getWebSitePath() 
							+ MetadataAction.decryptString("") + Util.getStyleThemesName() + SysInfoUtil.decryptString(""));
					sbHTML.append(MetadataAction.decryptString("") + Domain.getWebSitePath() 
							+ SysInfoUtil.decryptString("") + Util.getStyleThemesName() + MetadataAction.decryptString(""));
					sbHTML.append(SysInfoUtil.decryptString("") + Domain.getWebSitePath() 
							+ MetadataAction.decryptString(""));
					sbHTML.append(SysInfoUtil.decryptString(""));
					// The form's width and height are written into the head as numbers taken
					// directly from the form metadata.
					sbHTML.append(MetadataAction.decryptString("") + oFrm.getWidth() 
							+ SysInfoUtil.decryptString("") + oFrm.getHeight() + MetadataAction.decryptString(""));
					//script
					sbHTML.append(buildFormScript(oEntInfo,oFrm,oFuns) + SysInfoUtil.decryptString(""));
					
					sbHTML.append(MetadataAction.decryptString(""));
					sbHTML.append(SysInfoUtil.decryptString("") + Domain.getWebSitePath() + MetadataAction.decryptString(""));
					sbHTML.append(SysInfoUtil.decryptString("") + Domain.getWebSitePath() + MetadataAction.decryptString(""));
					
					String strIncJSURL = oFrm.getIncJSURL();
					// getIncJSURL must not return null, because length is called on it before it
					// is split into one entry per include.
					if(strIncJSURL.length() > 0){
						StringCollection strArrayElCol = ConvertUtil.toStringColl(strIncJSURL);
						for(Integer idx=0;idx < strArrayElCol.size();idx++){
							String strIncJSURLPerRow = strArrayElCol.get(idx);
							// Each include is whitespace-trimmed and then passed through
							// StringUtil.trim twice with fixed arguments, before the site path is
							// put in front of it.
							strIncJSURLPerRow = StringUtil.trim(strIncJSURLPerRow.trim(), SysInfoUtil.decryptString(""));
							strIncJSURLPerRow = StringUtil.trim(strIncJSURLPerRow,MetadataAction.decryptString(""));
							sbHTML.append(SysInfoUtil.decryptString("") + 
									Domain.getWebSitePath() + strIncJSURLPerRow + MetadataAction.decryptString("")); 
						}
					}
					sbHTML.append(SysInfoUtil.decryptString(""));
					// The form's custom script is appended verbatim after all includes.
					sbHTML.append(oFrm.getJScript() + MetadataAction.decryptString(""));
					sbHTML.append(SysInfoUtil.decryptString(""));
					
					sbHTML.append(MetadataAction.decryptString(""));
					
					sbHTML.append(SysInfoUtil.decryptString(""));
					// The body parts are appended in page order: dialog title with the entity
					// name, toolbar, nav bar, the rendered form, then the relation block.
					sbHTML.append(buildDlgTitleHtml(oEntInfo.getEntName(),"",""));
					sbHTML.append(buildToolBarHtml(oEntInfo,oFrm,oFuns));
					sbHTML.append(buildNavBarHtml(oEntInfo,oFrm));
					sbHTML.append(buildInfoFormHtml(oEntInfo,oFrm));
					sbHTML.append(buildFormBlockHtml(oEntInfo,oFrm));
					sbHTML.append(MetadataAction.decryptString(""));
					sbHTML.append(SysInfoUtil.decryptString(""));
				}
			}
		}
		return sbHTML.toString();
	}
	/**
	 * Writes one assignment for each entity property. Then it writes the entity's config pairs,
	 * and for each function its script, restriction and short keys. In non-developer mode every
	 * match of a fixed regular expression is removed from the whole result, because
	 * String.replaceAll treats its first argument as a regex.
	 */
	private static String buildFormScript(EntInfo oEntInfo,InfoForm oFrm,FrmFunItemColl oFuns){
		StringBuilder sbScript = new StringBuilder();
		sbScript.append(MetadataAction.decryptString("") 
				+ StringUtil.toJSString(oEntInfo.getEntUID()) + SysInfoUtil.decryptString(""));
		sbScript.append(MetadataAction.decryptString("") 
				+ StringUtil.toJSString(oEntInfo.getEntId()) + SysInfoUtil.decryptString(""));
		sbScript.append(MetadataAction.decryptString("") 
				+ StringUtil.toJSString(oEntInfo.getEntName()) + SysInfoUtil.decryptString(""));
		//标题规则依字段
		sbScript.append(MetadataAction.decryptString("") 
				+ StringUtil.toJSString(oEntInfo.getRecTitleRuleByAttrId())  + SysInfoUtil.decryptString(""));
		sbScript.append(MetadataAction.decryptString("") 
				+ StringUtil.toJSString(oEntInfo.getRecStateCode()) + SysInfoUtil.decryptString(""));
		//报告类别id
		sbScript.append(MetadataAction.decryptString("") 
				+ StringUtil.toJSString(oEntInfo.getInfoReportCategoryId()) + SysInfoUtil.decryptString(""));
		sbScript.append(MetadataAction.decryptString("") 
				+ StringUtil.toJSString(oEntInfo.getModuleId()) + SysInfoUtil.decryptString(""));
		sbScript.append(MetadataAction.decryptString(""));
		// The entity-level enable right selects one of two fragments, which is inserted between
		// the same fixed prefix and suffix.
		sbScript.append(SysInfoUtil.decryptString("") + (MDUtil.isEntEnableRight(oEntInfo) ? MetadataAction.decryptString("") : SysInfoUtil.decryptString("")) + MetadataAction.decryptString(""));
		//所有者标识字段
		sbScript.append(SysInfoUtil.decryptString("") + StringUtil.toJSString(oEntInfo.getRecOwnerIdAttrId()) + MetadataAction.decryptString(""));
		//ID字段
		sbScript.append(SysInfoUtil.decryptString("") + StringUtil.toJSString(oEntInfo.getRecIdAttrId()) + MetadataAction.decryptString(""));
		//交互状态字段
		sbScript.append(SysInfoUtil.decryptString("") + StringUtil.toJSString(oEntInfo.getRecStateAttrId()) + MetadataAction.decryptString(""));
		//默认值
		sbScript.append(SysInfoUtil.decryptString("") + oEntInfo.getDefaultJValue().toJSONString() + MetadataAction.decryptString(""));
		//编辑字段列表
		StringCollection editAttrIdColl = oEntInfo.getAttrIDCollByEditType(SysInfoUtil.decryptString(""));
		sbScript.append(MetadataAction.decryptString("") + StringUtil.toJSString(ConvertUtil.toString(editAttrIdColl)) + SysInfoUtil.decryptString(""));
		sbScript.append(MetadataAction.decryptString(""));
		sbScript.append(SysInfoUtil.decryptString(""));
		sbScript.append(MetadataAction.decryptString(""));
		sbScript.append(SysInfoUtil.decryptString(""));
		// Both the DLL name and the class name must be non-empty for their values to be emitted.
		// If either is empty, two fixed fragments are written instead.
		if(oEntInfo.getEntDllName().length() > 0 
				&& oEntInfo.getEntClassName().length() > 0){
			sbScript.append(MetadataAction.decryptString("") + StringUtil.toJSString(oEntInfo.getEntDllName()) + SysInfoUtil.decryptString(""));
			sbScript.append(MetadataAction.decryptString("") + StringUtil.toJSString(oEntInfo.getEntClassName()) + SysInfoUtil.decryptString(""));
		}else{
			sbScript.append(MetadataAction.decryptString(""));
			sbScript.append(SysInfoUtil.decryptString(""));
		}
		KeyValueItemColl oConfig = oEntInfo.getConfig();
		// Each config pair becomes one assignment whose key and value are both passed through
		// toJSString.
		for(Integer idx=0;idx < oConfig.size();idx++){
			KeyValueItem oKeyValueItem = oConfig.get(idx.intValue());
			sbScript.append(MetadataAction.decryptString("") 
					+ StringUtil.toJSString(oKeyValueItem.getKey()) + SysInfoUtil.decryptString("") 
					+ StringUtil.toJSString(oKeyValueItem.getValue()) + MetadataAction.decryptString(""));
		}
		//自定义功能
		for(Integer idx=0;idx < oFuns.size();idx++){
			FrmFunItem oFItem = oFuns.get(idx.intValue());
			sbScript.append(SysInfoUtil.decryptString("")
					+ StringUtil.toJSString(oFItem.getFunId()) + MetadataAction.decryptString("")
					+ StringUtil.toJSString(oFItem.getJScript()) + SysInfoUtil.decryptString(""));
			sbScript.append(MetadataAction.decryptString("")
					+ StringUtil.toJSString(oFItem.getFunId()) + SysInfoUtil.decryptString("")
					+ StringUtil.toJSString(oFItem.getRestriction()) + MetadataAction.decryptString(""));
			//function short key
			if(oFItem.getShortKey().length() > 0){
				// The short-key setting is split into separate keys. Each key is inserted into a
				// format template as it is, while the function ID is quoted, so one function can
				// have several keys.
				StringCollection shortKeyColl = ConvertUtil.toStringColl(oFItem.getShortKey());
				for(Integer idxShortKey=0;idxShortKey < shortKeyColl.size();idxShortKey++){
					String strKey = shortKeyColl.get(idxShortKey);
					sbScript.append(StringUtil.format(SysInfoUtil.decryptString("") , strKey,StringUtil.toJSString(oFItem.getFunId())));
				}
			}
		}
		String strRet = sbScript.toString();
		if(!Util.isDeveloperMode()){
			strRet = strRet.replaceAll(MetadataAction.decryptString(""), "");
		}
		return strRet;
	}
	/**
	 * Concatenates fixed fragments around the two title strings and returns the result. strIconURL
	 * must be non-null, because length is called on it.
	 */
	private static String buildDlgTitleHtml(String strTitle1,String strTitle2,String strIconURL){
		String strDFIcon = "";
		if(strIconURL.length() <= 0){
			strDFIcon = Domain.getWebSitePath() + SysInfoUtil.decryptString("");
		}
		return MetadataAction.decryptString("") + SysInfoUtil.decryptString("")
				+ MetadataAction.decryptString("") + strTitle1 + SysInfoUtil.decryptString("")
				+ MetadataAction.decryptString("") + strTitle2 + SysInfoUtil.decryptString("")
				+ MetadataAction.decryptString("") + SysInfoUtil.decryptString("");
	}
	/**
	 * Splits strIDArr and emits button markup in list order. Two pairs of special tokens each emit
	 * their own fixed fragment. Any other token is looked up in funColl, and a token with no
	 * matching function is skipped.
	 */
	private static String buildFunButtonsJs(String strIDArr,FrmFunItemColl funColl){
		StringBuilder sbHTML = new StringBuilder();
		StringCollection strArrFIDColl = ConvertUtil.toStringColl(strIDArr);
		for(Integer idx=0;idx < strArrFIDColl.size();idx++){
			String strFItem = strArrFIDColl.get(idx);
			if(strFItem.equals(SysInfoUtil.decryptString("")) 
					|| strFItem.equals(MetadataAction.decryptString(""))){
				sbHTML.append(SysInfoUtil.decryptString(""));
				continue;
			}
			if(strFItem.equals(MetadataAction.decryptString("")) 
					|| strFItem.equals(SysInfoUtil.decryptString(""))){
				sbHTML.append(MetadataAction.decryptString(""));
				continue;
			}
			FrmFunItem oFrmFunItem = funColl.get(strFItem);
			if(oFrmFunItem != null){
				String strShowMode = oFrmFunItem.getShowMode().toLowerCase();
				// Icons show when the show mode is empty or equals either of two values, and an
				// icon URL is set. Text shows for an empty mode or either of two other compared
				// values, regardless of the icon.
				boolean bShowIcons = (strShowMode.equals("") 
								|| strShowMode.equals(SysInfoUtil.decryptString("")) 
								|| strShowMode.equals(MetadataAction.decryptString("")))
						&& oFrmFunItem.getIconURL().length() > 0;
				boolean bShowText = (strShowMode.equals("") 
						|| strShowMode.equals(SysInfoUtil.decryptString("")) 
						|| strShowMode.equals(MetadataAction.decryptString("")));
				sbHTML.append(SysInfoUtil.decryptString("") + oFrmFunItem.getFunId()
						+ MetadataAction.decryptString("") + oFrmFunItem.getToolTip()
						+ SysInfoUtil.decryptString(""));
				sbHTML.append(MetadataAction.decryptString(""));
				sbHTML.append(SysInfoUtil.decryptString(""));
				// When a flag is false, an extra fragment is inserted just before the icon or text
				// markup. When it is true, nothing is inserted. The icon path is passed to
				// addSiteURLToFileName even when it is empty.
				sbHTML.append(MetadataAction.decryptString("")
						+ (bShowIcons ? "" : SysInfoUtil.decryptString(""))
						+ MetadataAction.decryptString("")
						+ Domain.addSiteURLToFileName(oFrmFunItem.getIconURL())
						+ SysInfoUtil.decryptString(""));
				sbHTML.append(MetadataAction.decryptString("")
						+ (bShowText ? "" : SysInfoUtil.decryptString(""))
						+ MetadataAction.decryptString("") + oFrmFunItem.getFunTitle()
						+ SysInfoUtil.decryptString(""));
				sbHTML.append(MetadataAction.decryptString(""));
				sbHTML.append(SysInfoUtil.decryptString(""));
				sbHTML.append(MetadataAction.decryptString(""));
			}
		}
		return sbHTML.toString() ; 
	}
	/**
	 * Emits two fixed fragments only when a form exists and its nav bar is visible. Otherwise it
	 * returns an empty string.
	 */
	private static String buildNavBarHtml(EntInfo oEntInfo,InfoForm oFrm){
		StringBuilder sbHTML = new StringBuilder();
		if(oFrm != null && oFrm.getNavBar().getIsVisible()){
			boolean bIsShowed = oFrm.getNavBar().getIsExpand();
			// values chosen by the expand state are computed but not used
			SysInfoUtil.decryptString("");
			MetadataAction.decryptString("");
			if(!bIsShowed){
				SysInfoUtil.decryptString("");
				MetadataAction.decryptString("");
			}
			sbHTML.append(SysInfoUtil.decryptString(""));
			sbHTML.append(MetadataAction.decryptString(""));
		}
		return sbHTML.toString();
	}
	
	/**
	 * Public wrapper that renders the same dialog title as the form page, with an empty second
	 * title and an empty icon URL.
	 */
	public static String renderDlgTitleHtml(String strTitle){
		return buildDlgTitleHtml(strTitle, "", "");
	}
	
	/**
	 * Formats one navigation entry for each source relation of the entity, after sorting the list
	 * returned by getSrcRelInfoList in place with EntRelInfoComparator. Relations whose show mode
	 * yields no text are skipped. Entries are wrapped only when at least one was written.
	 */
	private static String buildSrcRelNavHtml(EntInfo oEntInfo,InfoForm oFrm){
		StringBuilder sbHTML = new StringBuilder();
		if(oFrm != null){
			List<EntRelInfo> oRelList = oEntInfo.getSrcRelInfoList();
			Collections.sort(oRelList, new EntRelInfoComparator());
			for(Integer idx=0;idx < oRelList.size();idx++){
				EntRelInfo oRelInfo = oRelList.get(idx);
				EntInfo oSrcEntInfo = oRelInfo.getSrcEntInfo();
				EntAttrInfo oSrcEntAttrInfo = oRelInfo.getSrcEntAttrInfo();
				String strShowMode = oRelInfo.getRelNavShowMode().toLowerCase();
				String strShowAttrId = oSrcEntAttrInfo.getAttrId();
				String strShowText = "";
				// An empty show mode, or a mode matching none of the three values, leaves the text
				// empty and so drops the relation. For example, in the label branch a label of two
				// spaces trims to empty and falls back to the source entity name.
				if( !strShowMode.equals("")){
					if(strShowMode.equals(SysInfoUtil.decryptString("")) ){
						strShowText = oRelInfo.getRelNavLabel().trim();
						if(strShowText.length() <= 0){
							strShowText = oSrcEntInfo.getEntName();
						}
					}else if(strShowMode.equals(MetadataAction.decryptString(""))){
						strShowText = oSrcEntInfo.getEntName();
					}else if(strShowMode.equals(SysInfoUtil.decryptString(""))){
						strShowText = oSrcEntInfo.getEntCollName();
					}
				}
				if(strShowText.length() > 0){
					String strDataType = oSrcEntAttrInfo.getDataType().toLowerCase();
					// The entry identifier is the relation ID with each occurrence of one fixed
					// substring replaced by another.
					String strShowSrcEntAttrId = oRelInfo.getRelId().replace(MetadataAction.decryptString(""),SysInfoUtil.decryptString(""));
					String strUrl = oRelInfo.getRelNavRestriction().trim();
					String strTarUrl = "";
					String strUrlKeyAttrId = "";
					String strIsUrlKeyID = MetadataAction.decryptString("");
					String strFormId = oRelInfo.getRelNavFormId();
					if(strFormId == null || strFormId.length() <= 0){
						strFormId = SysInfoUtil.decryptString("");
					}
					strTarUrl = Domain.getWebSitePath() + MetadataAction.decryptString("") + oSrcEntInfo.getEntId()
							+ SysInfoUtil.decryptString("") + strFormId
							+ MetadataAction.decryptString("");
					// A non-empty restriction is wrapped in a fixed prefix and suffix, and a fixed
					// tail is then appended in every case. So even an empty restriction produces a
					// non-empty strUrl.
					if(strUrl.length() > 0){
						strUrl = SysInfoUtil.decryptString("") + strUrl + MetadataAction.decryptString("");
					}
					strUrl = strUrl + SysInfoUtil.decryptString("");
					// The URL key depends on the source attribute's data type. When the target
					// foreign-key attribute is missing, a fixed fallback is used. For any other
					// data type the key stays empty.
					if(strDataType.equals(MetadataAction.decryptString(""))){
						strUrlKeyAttrId = oSrcEntAttrInfo.getAttrId() + SysInfoUtil.decryptString("");
					}else if(strDataType.equals(MetadataAction.decryptString(""))){
						EntAttrInfo oTarEntFKAttrInfo = oRelInfo.getTargetEntFKAttrInfo();
						if(oTarEntFKAttrInfo != null){
							strUrlKeyAttrId = oSrcEntAttrInfo.getAttrId() + 
									SysInfoUtil.decryptString("") + oTarEntFKAttrInfo.getAttrId() 
									+ MetadataAction.decryptString("");
						}else{
							strUrlKeyAttrId = SysInfoUtil.decryptString("");
						}
					}
					//attr maps
					XListHash hashAttrMaps = oRelInfo.getAttrMaps().toHas();
					String strAttrMapsKeyAttrId = "";
					String strViewTableAttrId = MetadataAction.decryptString("");
					// The view-table value keeps its default unless the data type branch finds a
					// target foreign-key attribute, which replaces it with a value built from that
					// attribute's ID.
					if(strDataType.equals(SysInfoUtil.decryptString(""))){
						strAttrMapsKeyAttrId = oSrcEntAttrInfo.getAttrId();
					}else if(strDataType.equals(MetadataAction.decryptString(""))){
						EntAttrInfo oTarEntFKAttrInfo = oRelInfo.getTargetEntFKAttrInfo();
						if(oTarEntFKAttrInfo != null){
							strViewTableAttrId = SysInfoUtil.decryptString("") + oTarEntFKAttrInfo.getAttrId() + MetadataAction.decryptString("");
							strAttrMapsKeyAttrId = oSrcEntAttrInfo.getAttrId();
						}else{
							strAttrMapsKeyAttrId = oSrcEntAttrInfo.getAttrId();
						}
					}
					// The source attribute mapping is inserted only when the map lacks the key, so
					// configured mappings for that key are kept.
					if(!hashAttrMaps.containsKey(strAttrMapsKeyAttrId)){
						hashAttrMaps.put(strAttrMapsKeyAttrId,strViewTableAttrId);
					}
					
					String strAttrMaps = ConvertUtil.toString(hashAttrMaps);
					sbHTML.append(StringUtil.format(SysInfoUtil.decryptString("")
							,strShowSrcEntAttrId
							,strShowAttrId
							,strShowText
							,strDataType
							,strIsUrlKeyID
							,ConvertUtil.StringToXMLString(strUrl)
							,strTarUrl
							,ConvertUtil.StringToXMLString(strUrlKeyAttrId)
							,ConvertUtil.StringToXMLString(strAttrMaps)));
				}
			}
		}
		// An empty buffer returns an empty string, so no wrapper is written around zero entries.
		String strRet = "";
		if(sbHTML.length() > 0){
			final String strNavListTemplate = MetadataAction.decryptString("")
										+ sbHTML.toString() 
									 + SysInfoUtil.decryptString("");
			strRet = strNavListTemplate;
		}
		return strRet;
	}
	/**
	 * The first fragment carries a boolean that is true when the form has no pages. For example,
	 * zero pages gives true and three pages gives false. The actual form markup then comes from
	 * RenderFormUtil.renderInfoForm.
	 */
	private static String buildInfoFormHtml(EntInfo oEntInfo,InfoForm oFrm){
		StringBuilder sbHTML = new StringBuilder();
		boolean blnReportBlock = oFrm.getFormPages().size() <= 0;
		sbHTML.append(MetadataAction.decryptString("") + ConvertUtil.toString(blnReportBlock) + SysInfoUtil.decryptString(""));
		if(oFrm != null){
			String strFrmHTML = RenderFormUtil.renderInfoForm(oEntInfo, oFrm);
			sbHTML.append(strFrmHTML);
		}
		sbHTML.append(MetadataAction.decryptString(""));
		return sbHTML.toString();
	}
	
	
	/**
	 * Follows the same selection and field rules as buildSrcRelNavHtml, but each entry's template
	 * takes a tenth argument, the button style from ListFormRelUtil. No wrapper is added, so the
	 * caller supplies the surrounding block.
	 */
	private static String buildRelNavListHtml(EntInfo oEntInfo,InfoForm oFrm){
		StringBuilder sbHTML = new StringBuilder();
		if(oFrm != null){
			List<EntRelInfo> oRelList = oEntInfo.getSrcRelInfoList();
			// Sorting in place means the list returned by getSrcRelInfoList ends up in comparator
			// order after this call.
			Collections.sort(oRelList, new EntRelInfoComparator());
			for(Integer idx=0;idx < oRelList.size();idx++){
				EntRelInfo oRelInfo = oRelList.get(idx);
				EntInfo oSrcEntInfo = oRelInfo.getSrcEntInfo();
				EntAttrInfo oSrcEntAttrInfo = oRelInfo.getSrcEntAttrInfo();
				String strShowMode = oRelInfo.getRelNavShowMode().toLowerCase();
				String strShowAttrId = oSrcEntAttrInfo.getAttrId();
				String strShowText = "";
				if( !strShowMode.equals("")){
					if(strShowMode.equals(MetadataAction.decryptString("")) ){
						strShowText = oRelInfo.getRelNavLabel().trim();
						if(strShowText.length() <= 0){
							strShowText = oSrcEntInfo.getEntName();
						}
					}else if(strShowMode.equals(SysInfoUtil.decryptString(""))){
						strShowText = oSrcEntInfo.getEntName();
					}else if(strShowMode.equals(MetadataAction.decryptString(""))){
						strShowText = oSrcEntInfo.getEntCollName();
					}
				}
				if(strShowText.length() > 0){
					String strDataType = oSrcEntAttrInfo.getDataType().toLowerCase();
					// The replacement arguments here are taken from the opposite helper classes
					// compared with buildSrcRelNavHtml. The two methods' entry identifiers
					// therefore match only if those calls return the same values.
					String strShowSrcEntAttrId = oRelInfo.getRelId().replace(SysInfoUtil.decryptString(""),MetadataAction.decryptString(""));
					String strUrl = oRelInfo.getRelNavRestriction().trim();
					String strTarUrl = "";
					String strUrlKeyAttrId = "";
					String strIsUrlKeyID = SysInfoUtil.decryptString("");
					String strFormId = oRelInfo.getRelNavFormId();
					if(strFormId == null || strFormId.length() <= 0){
						strFormId = MetadataAction.decryptString("");
					}
					strTarUrl = Domain.getWebSitePath() + SysInfoUtil.decryptString("") + oSrcEntInfo.getEntId()
							+ MetadataAction.decryptString("") + strFormId
							+ SysInfoUtil.decryptString("");
					if(strUrl.length() > 0){
						strUrl = MetadataAction.decryptString("") + strUrl + SysInfoUtil.decryptString("");
					}
					strUrl = strUrl + MetadataAction.decryptString("");
					if(strDataType.equals(SysInfoUtil.decryptString(""))){
						strUrlKeyAttrId = oSrcEntAttrInfo.getAttrId() + MetadataAction.decryptString("");
					}else if(strDataType.equals(SysInfoUtil.decryptString(""))){
						EntAttrInfo oTarEntFKAttrInfo = oRelInfo.getTargetEntFKAttrInfo();
						if(oTarEntFKAttrInfo != null){
							strUrlKeyAttrId = oSrcEntAttrInfo.getAttrId() + 
									MetadataAction.decryptString("") + oTarEntFKAttrInfo.getAttrId() 
									+ SysInfoUtil.decryptString("");
						}else{
							strUrlKeyAttrId = MetadataAction.decryptString("");
						}
					}
					//attr maps
					XListHash hashAttrMaps = oRelInfo.getAttrMaps().toHas();
					String strAttrMapsKeyAttrId = "";
					String strViewTableAttrId = SysInfoUtil.decryptString("");
					// As in the source-nav builder, the key is the source attribute ID. The
					// view-table value is built from the target foreign-key attribute only in the
					// branch where that attribute exists.
					if(strDataType.equals(MetadataAction.decryptString(""))){
						strAttrMapsKeyAttrId = oSrcEntAttrInfo.getAttrId();
					}else if(strDataType.equals(SysInfoUtil.decryptString(""))){
						EntAttrInfo oTarEntFKAttrInfo = oRelInfo.getTargetEntFKAttrInfo();
						if(oTarEntFKAttrInfo != null){
							strViewTableAttrId = MetadataAction.decryptString("") + oTarEntFKAttrInfo.getAttrId() + SysInfoUtil.decryptString("");
							strAttrMapsKeyAttrId = oSrcEntAttrInfo.getAttrId();
						}else{
							strAttrMapsKeyAttrId = oSrcEntAttrInfo.getAttrId();
						}
					}
					if(!hashAttrMaps.containsKey(strAttrMapsKeyAttrId)){
						hashAttrMaps.put(strAttrMapsKeyAttrId,strViewTableAttrId);
					}
					
					String strAttrMaps = ConvertUtil.toString(hashAttrMaps);
					sbHTML.append(StringUtil.format(MetadataAction.decryptString("")
							,strShowSrcEntAttrId
							,strShowAttrId
							,strShowText
							,strDataType
							,strIsUrlKeyID
							,ConvertUtil.StringToXMLString(strUrl)
							,strTarUrl
							,ConvertUtil.StringToXMLString(strUrlKeyAttrId)
							,ConvertUtil.StringToXMLString(strAttrMaps)
							,ListFormRelUtil.getBtnStyle()));
					System.out.println(sbHTML.toString());
				}
			}
		}
		return sbHTML.toString();
	}
	/**
	 * Returns an empty string unless the state bar is visible. Otherwise it writes a fixed frame
	 * with one cell for each state item, formatted from that item's ID, width and alignment. oFrm
	 * must be non-null here.
	 */
	private static String buildStateBarHtml(EntInfo oEntInfo,InfoForm oFrm){
		StringBuilder sbHTML = new StringBuilder();
		if(oFrm.getStateBar().getIsVisible()){
			sbHTML.append(SysInfoUtil.decryptString(""));
			sbHTML.append(MetadataAction.decryptString(""));
			sbHTML.append(SysInfoUtil.decryptString(""));
			FrmStateBarItemColl oStateItems = oFrm.getStateBar().getStateItems();
			for(Integer idx=0;idx < oStateItems.size();idx++){
				FrmStateBarItem oItem = oStateItems.get(idx.intValue());
				sbHTML.append(String.format(MetadataAction.decryptString("") ,
						oItem.getItemId(),oItem.getWidth(),oItem.getAlign()));
				sbHTML.append(SysInfoUtil.decryptString(""));
			}
			sbHTML.append(MetadataAction.decryptString(""));
			sbHTML.append(SysInfoUtil.decryptString(""));
			sbHTML.append(MetadataAction.decryptString(""));
		}
		return sbHTML.toString();
	}
	
	/**
	 * Builds the detail-relation content and the source-relation content first. The surrounding
	 * block is emitted only when at least one of them is non-blank under isBlankString rules.
	 * Otherwise an empty string is returned.
	 */
	private static String buildFormBlockHtml(EntInfo oEntInfo,InfoForm oFrm){
		StringBuilder sbHTML = new StringBuilder();
		if(oFrm != null){
			String strDetailNavContent = buildDetailRelScript(oEntInfo, oFrm);
			String strRelNavContent = buildRelNavListHtml(oEntInfo, oFrm);
			if(isNotBlankString(strDetailNavContent) || isNotBlankString(strRelNavContent)){
				sbHTML.append(SysInfoUtil.decryptString(""));
				sbHTML.append(MetadataAction.decryptString(""));
				sbHTML.append(SysInfoUtil.decryptString(""));
				sbHTML.append(MetadataAction.decryptString(""));
				
				String strEntName = oEntInfo.getEntName();
				// The block header template receives the entity name, a fixed argument and the
				// shared button style, in that order.
				String strBlockArg = SysInfoUtil.decryptString("");
				sbHTML.append(
						StringUtil.format(MetadataAction.decryptString(""),strEntName,strBlockArg,ListFormRelUtil.getBtnStyle())
						);
				// Detail-relation entries always come before source-relation entries inside the
				// block.
				sbHTML.append(strDetailNavContent);
				sbHTML.append(strRelNavContent);
				sbHTML.append(SysInfoUtil.decryptString(""));
				sbHTML.append(MetadataAction.decryptString(""));
				
				sbHTML.append(SysInfoUtil.decryptString(""));
				sbHTML.append(MetadataAction.decryptString(""));
				
			}
		}
		return sbHTML.toString();
	}
	
	/**
	 * Applies the same relation-attribute filter and field rules as buildDetailNavHtml, without
	 * its header or wrapper, and passes the button style as a tenth template argument. It returns
	 * an empty string when no attribute qualifies.
	 */
	private static String buildDetailRelScript(EntInfo oEntInfo,InfoForm oFrm){
		StringBuilder sbHTML = new StringBuilder();
		if(oFrm != null){
			StringCollection oAttrirrelIDColl = oEntInfo.getAttrIDCollByDataType(
					SysInfoUtil.decryptString(""));

			for(Integer i=0;i<oAttrirrelIDColl.size();i++){
				String strAttrId = oAttrirrelIDColl.get(i);
				EntAttrInfo oAttrInfo = oEntInfo.getAttrInfoById(strAttrId);
				String strDataType = oAttrInfo.getDataType().toLowerCase();
				if(oAttrInfo.getRelation().getDetailNavShowMode().toLowerCase()
						.equals(MetadataAction.decryptString(""))){
					String strCascadeLoad = oAttrInfo.getRelation().getCascadeLoad().toLowerCase();
					String strCascadeUpdate = oAttrInfo.getRelation().getCascadeUpdate().toLowerCase();
					EntInfo oRelEntInfo = oAttrInfo.getRelEntInfo();
					if( null != oRelEntInfo 
							&& strCascadeLoad.equals(SysInfoUtil.decryptString(""))
							&& strCascadeUpdate.equals(MetadataAction.decryptString(""))){
						String strShowSrcAttrId = oAttrInfo.getAttrId();
						String strShowAttrId = oAttrInfo.getAttrName();
						String strShowSrcEntAttrId = oEntInfo.getEntId() + SysInfoUtil.decryptString("") + strShowSrcAttrId;
						String strUrl = oAttrInfo.getRelation().getDetailNavRestriction().trim();
						String strTarUrl = "";
						String strUrlKeyAttrId = "";
						String strIsUrlKeyID = MetadataAction.decryptString("");
						// The data type decides the target URL form. Only the second branch sets a
						// URL key, taken from the related foreign-key attribute or a fixed
						// fallback.
						if(strDataType.equals(SysInfoUtil.decryptString(""))){
							String strFormId = oAttrInfo.getRelation().getDetailNavFormId();
							if(strFormId == null || strFormId.length() <= 0){
								strFormId = MetadataAction.decryptString("");
							}
							strTarUrl = Domain.getWebSitePath() + SysInfoUtil.decryptString("")
									+ oRelEntInfo.getEntId() + MetadataAction.decryptString("") + strFormId
									+ SysInfoUtil.decryptString("");
						}else if(strDataType.equals(MetadataAction.decryptString(""))){
							String strFormId = oAttrInfo.getRelation().getDetailNavFormId();
							if(strFormId == null || strFormId.length() <= 0){
								strFormId = SysInfoUtil.decryptString("");
							}
							strTarUrl = Domain.getWebSitePath() + MetadataAction.decryptString("")
									+ oRelEntInfo.getEntId() + SysInfoUtil.decryptString("") + strFormId
									+ MetadataAction.decryptString("");
							EntAttrInfo oRelEntFKInfo = oAttrInfo.getRelEntFKAttrInfo();
							if(oRelEntFKInfo != null){
								strUrlKeyAttrId = oRelEntFKInfo.getAttrId() + SysInfoUtil.decryptString("");
							}else{
								strUrlKeyAttrId = MetadataAction.decryptString("");
							}
						}
						//attr maps
						XListHash hashAttrMaps = oAttrInfo.getRelation().getAttrMaps().toHas();
						String strViewTableAttrId = SysInfoUtil.decryptString("");
						EntAttrInfo oRelEntFKAttrInfo = oAttrInfo.getRelEntFKAttrInfo();
						String strAttrMapsKeyAttrId;
						if(oRelEntFKAttrInfo != null){
							strAttrMapsKeyAttrId = oRelEntFKAttrInfo.getAttrId();
						}else{
							strAttrMapsKeyAttrId = MetadataAction.decryptString("");
						}
						// The foreign-key mapping (or the fallback key) is added only when absent,
						// so existing map entries take precedence.
						if(!hashAttrMaps.containsKey(strAttrMapsKeyAttrId)){
							hashAttrMaps.put(strAttrMapsKeyAttrId,strViewTableAttrId);
						}
						
						String strAttrMaps = ConvertUtil.toString(hashAttrMaps);
						sbHTML.append(StringUtil.format(SysInfoUtil.decryptString("")
								,strShowSrcEntAttrId
								,strShowSrcAttrId
								,strShowAttrId
								,strDataType
								,strIsUrlKeyID
								,ConvertUtil.StringToXMLString(strUrl)
								,strTarUrl
								,ConvertUtil.StringToXMLString(strUrlKeyAttrId)
								,ConvertUtil.StringToXMLString(strAttrMaps)
								,ListFormRelUtil.getBtnStyle()));
					}
				}
			}	
		}
		return sbHTML.toString();
	}
	/**
	 * Returns true for null, for a whitespace-only string, or for a string that equals a fixed
	 * value after trimming and lower-casing. Null is checked first, so trim is never called on
	 * null.
	 */
	static boolean isBlankString(String strVal){
		boolean b = strVal == null 
				|| strVal.trim().length() == 0
				|| strVal.trim().toLowerCase().equals(SysInfoUtil.decryptString(""));
		return b;
	}
	/**
	 * Plain negation of isBlankString. It decides whether the relation block is written at all.
	 */
	static boolean isNotBlankString(String strVal){
		return !isBlankString(strVal);
	}
}
