/*
 * Builds complete printable HTML pages as strings, either for one record or for a list view of an
 * entity. Both entry points resolve the entity through MDUtil and fall back to its default form or
 * view. They read data through the entity object's print methods and then hand rendering to
 * RenderViewUtil; any missing piece makes them return null instead of a page. The info page also
 * embeds the record as a JavaScript variable and, on request, renders each relation attribute as a
 * table, all sharing one AttrValueCache.
 */
package ge.platform.metadata.form;

import ge.platform.metadata.EntityBase;
import ge.platform.metadata.MDUtil;

import xos.StringUtil;
import xos.domain.Domain;
import xos.json.JsonValue;
import xos.metadata.schema.EntAttrInfo;
import xos.metadata.schema.EntAttrInfoColl;
import xos.metadata.schema.EntInfo;
import xos.metadata.schema.entity.form.info.InfoForm;
import xos.metadata.schema.entity.form.list.ListFormView;
import xos.sql.db.SqlDB;

/**
 * 实体表单的打印页面：信息表单打印与列表打印
 */
public final class PrintUtil
{
	private static String buildHeadHtml(EntInfo oEI)
	{
		// Opens the document with the current HTTP encoding as charset and the entity name as
		// title; callers append the body content and close body and html themselves.
		return "<!DOCTYPE html><html><head><meta charset=\"" + StringUtil.getCurHttpEncoding() + "\"><title>"
				+ oEI.getEntName() + "</title></head><body>";
	}

	/**
	 * 信息表单打印页面
	 * @param strEntId 实体编号
	 * @param strRecordID 记录编号
	 * @param strFormId 表单标识(空时取默认表单)
	 * @param bPrintDetail 是否打印从表(关联属性的记录列表)
	 */
	public static String loadInfoPrintHTML(String strEntId, String strRecordID, String strFormId, boolean bPrintDetail)
	{
		EntInfo oEI = MDUtil.getEntInfoById(strEntId);
		if (oEI == null)
		{
			return null;
		}
		InfoForm oFrm = null;
		// A null or empty form id, or an id the entity lacks, falls back to the default form.
		if (strFormId != null && strFormId.length() > 0)
		{
			oFrm = oEI.getInfoForm(strFormId);
		}
		if (oFrm == null)
		{
			oFrm = oEI.getDefaultForm();
		}
		EntityBase oEntObj = MDUtil.getEntObj(oEI);
		if (oFrm == null || oEntObj == null)
		{
			return null;
		}
		SqlDB oDB = MDUtil.getDBAccess();
		//按打印权限取记录(含级联的关联记录)
		JsonValue jRecord = oEntObj.getRecordByPrint(oDB, strRecordID);
		if (jRecord == null)
		{
			return null;
		}

		StringBuilder sbHTML = new StringBuilder();
		sbHTML.append(buildHeadHtml(oEI));
		// Any "</" in the JSON is written as "<\/", so a value such as "a</script>" cannot end the
		// script element early; JavaScript reads the escaped text as the same string.
		sbHTML.append("<script type=\"text/javascript\">var _printRecord=" + jRecord.toJSONString().replace("</", "<\\/") + ";</script>");
		sbHTML.append(RenderViewUtil.renderInfoForm(oEI, oFrm));

		if (bPrintDetail)
		{
			// One cache serves all detail tables, so a related id that appears in several lists is
			// read only once.
			AttrValueCache oCache = new AttrValueCache(oDB);
			EntAttrInfoColl oAttrs = oEI.getAttrs();
			for (int i = 0; i < oAttrs.size(); i++)
			{
				EntAttrInfo oAttr = oAttrs.get(i);
				JsonValue jDS = jRecord.getAttrValue(oAttr.getAttrId(), "");
				EntInfo oRelEnt = oAttr.getRelEntInfo();
				// Only relation attributes that have a related entity and an array value in the
				// record produce a table; all others are skipped.
				if (!oAttr.isRelAttr() || oRelEnt == null || !jDS.isArray())
				{
					continue;
				}
				ListFormView oLV = oRelEnt.getListForm().getDefaultView();
				// A related entity with no default list view gets no heading and no table.
				if (oLV != null)
				{
					sbHTML.append("<h4>" + oAttr.getAttrName() + "</h4>");
					sbHTML.append(RenderViewUtil.renderDetailList(oAttr.getAttrId(), oLV.getColumns(), jDS, Domain.getWebSitePath(), "print_table", oCache));
				}
			}
		}
		sbHTML.append("</body></html>");
		return sbHTML.toString();
	}

	/**
	 * 列表打印页面
	 * @param strEntId 实体编号
	 * @param strWhere 数据过虑条件
	 * @param strViewId 视图标识(空时取默认视图)
	 * @param strOrderBy 排序属性
	 */
	public static String loadListPrintHTML(String strEntId, String strWhere, String strViewId, String strOrderBy)
	{
		EntInfo oEI = MDUtil.getEntInfoById(strEntId);
		if (oEI == null)
		{
			return null;
		}
		// An unknown view id falls back to the default view; if there is none either, no page is
		// built.
		ListFormView oLV = oEI.getListForm().getView(strViewId);
		if (oLV == null)
		{
			oLV = oEI.getListForm().getDefaultView();
		}
		EntityBase oEntObj = MDUtil.getEntObj(oEI);
		if (oLV == null || oEntObj == null)
		{
			return null;
		}
		SqlDB oDB = MDUtil.getDBAccess();
		//按打印权限取视图的全部记录
		JsonValue jData = oEntObj.getViewDataSetByPrint(oDB, oLV.getViewId(), strWhere, strOrderBy, 0, 0);
		if (jData == null)
		{
			return null;
		}
		JsonValue jDS = jData.getAttrValue(PrintUtil.ALLATORIxDEMO(""), "");

		StringBuilder sbHTML = new StringBuilder();
		sbHTML.append(buildHeadHtml(oEI));
		sbHTML.append("<h3>" + oEI.getEntName() + " - " + oLV.getViewName() + "</h3>");
		sbHTML.append(RenderViewUtil.renderDetailList(oEI.getEntId(), oLV.getColumns(), jDS, Domain.getWebSitePath(), "print_table", new AttrValueCache(oDB)));
		sbHTML.append("</body></html>");
		return sbHTML.toString();
	}

	/**
	 * Returns its argument unchanged.
	 */
	public static String ALLATORIxDEMO(String s)
	{
		return s;
	}

	public static String decodeString(String s)
	{
		return s;
	}
}
