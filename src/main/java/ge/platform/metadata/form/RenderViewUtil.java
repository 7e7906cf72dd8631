/*
 * Builds page text for metadata-driven forms. renderInfoForm walks a form's base sections and its
 * pages through renderSections, which lays each section's cells onto a grid from buildSectionGrid
 * and writes label and control cells. renderDetailList writes a child-record table: header rows
 * come from renderHeader and fillHeaderRows, and data cells come from renderField. Within one
 * section the grid helpers share a row list and a cursor, and addGridRowIfNeeded with isCellFree
 * must run before each cell is placed so that positions covered by a row span from above are
 * skipped. Output is built in StringBuilders from fixed fragments and metadata values, and nothing
 * is kept between calls.
 */
package ge.platform.metadata.form;

import ge.platform.metadata.MetadataAction;
import ge.platform.sys.log.LogUtil;

import xos.ConvertUtil;
import xos.StringUtil;
import xos.domain.Domain;
import xos.json.JsonArray;
import xos.json.JsonValue;
import xos.lang.DateTime;
import xos.lang.StringCollection;
import xos.lang.XArrayList;
import xos.lang.XHashtable;
import xos.metadata.schema.EntAttrInfo;
import xos.metadata.schema.EntInfo;
import xos.metadata.schema.entity.form.info.InfoForm;
import xos.metadata.schema.entity.form.info.InfoFormCell;
import xos.metadata.schema.entity.form.info.InfoFormPage;
import xos.metadata.schema.entity.form.info.InfoFormPageColl;
import xos.metadata.schema.entity.form.info.InfoFormSection;
import xos.metadata.schema.entity.form.info.InfoFormSectionColl;
import xos.metadata.schema.entity.form.list.ListFormColumn;
import xos.metadata.schema.entity.form.list.ListFormColumnColl;

/**
 * Holds only static helpers and no instance state, so callers use the public methods directly.
 */
public final class RenderViewUtil
{
	/**
	 * Writes the base sections, when there are any, inside one wrapper. When the form has pages,
	 * it then writes a container in which each page carries its id and name followed by its own
	 * sections. Both parts go through renderSections with the same entity and form, so a form with
	 * neither base sections nor pages returns an empty string.
	 */
	public static String renderInfoForm(EntInfo entInfo, InfoForm oFrm)
	{
		StringBuilder sbRet = new StringBuilder();
	
		if (oFrm.getFormBase().size() > 0)
		{
			sbRet.append(LogUtil.ALLATORIxDEMO(""));
			String sSecs = renderSections(entInfo, oFrm, oFrm.getFormBase());
			sbRet.append(sSecs);
			sbRet.append(MetadataAction.ALLATORIxDEMO(""));
		}

		//当多页时，生成多页Tab代码
		if (oFrm.getFormPages().size() > 0)
		{
			sbRet.append(LogUtil.ALLATORIxDEMO(""));
			sbRet.append(MetadataAction.ALLATORIxDEMO(""));

			long lIdx, lSize;
			InfoFormPage oPage = null;
			InfoFormPageColl aryPages = oFrm.getFormPages();
			// The page count is read once before the loop, and the index is cast to int because
			// the collection is indexed by int.
			for (lIdx=0, lSize=aryPages.size(); lIdx<lSize; lIdx++)
			{
				oPage = aryPages.get((int)lIdx);

				// Each page opens with its id and display name between fixed fragments, and the
				// matching close is appended after its sections.
				sbRet.append(LogUtil.ALLATORIxDEMO("") + oPage.getPageId() + MetadataAction.ALLATORIxDEMO("") + oPage.getPageName() + LogUtil.ALLATORIxDEMO(""));

				String sSecs = renderSections(entInfo, oFrm, oPage.getSections());
				sbRet.append(sSecs);
				sbRet.append(MetadataAction.ALLATORIxDEMO(""));
			}
			sbRet.append(LogUtil.ALLATORIxDEMO(""));
			sbRet.append(MetadataAction.ALLATORIxDEMO(""));
		}

		return sbRet.toString();
	}
	
	
	
	
	
	/**
	 * Formats one field value and wraps it in a fixed template with the control id, text,
	 * alignment, span and height; it returns an empty string when field is null. The branch is
	 * chosen first by three data-type tests and then by edit type, so a field whose data type
	 * matches never reaches the edit-type branches. strAlign and strCtrlHeight are local copies,
	 * so defaults set here affect only this output and not the caller.
	 */
	private static String renderField(String strPrefixCtrlID, String strAttrId, EntAttrInfo field, JsonValue jVal, 
			int iSpanNum, String strAlign, String strCtrlHeight, String strFileRootURLPath, AttrValueCache oAttrValCache)
	{
		StringBuilder sbRet = new StringBuilder();
		String sFieldVal = "";
		if (field != null)
		{
			String sCtrlId = null;
			// The control id is the attribute id with one fixed substring replaced, prefixed when
			// a prefix is given. resolveCellName builds the id the same way, so the two must
			// change together.
			if (strPrefixCtrlID.length()>0)
			{
				sCtrlId = strPrefixCtrlID + strAttrId.replace(MetadataAction.ALLATORIxDEMO(""), LogUtil.ALLATORIxDEMO(""));
			}
			else
			{
				sCtrlId = strAttrId.replace(MetadataAction.ALLATORIxDEMO(""), LogUtil.ALLATORIxDEMO(""));
			}

			String sEditType = field.getAttrView().getEditType().toLowerCase();
			String sDataType = field.getDataType().toLowerCase();
		
			if (sDataType.equals(MetadataAction.ALLATORIxDEMO("")))
			{
				// For this data type, an object value contributes one named member and any other
				// value is used whole.
				sFieldVal = jVal.isObject()? jVal.getAttrValue(LogUtil.ALLATORIxDEMO(""), "").getValToString() : jVal.getValToString();
			}
			else if (sDataType.equals(MetadataAction.ALLATORIxDEMO("")))
			{
				// Each array element carries its own display text. Elements with empty text are
				// skipped, and the separator goes only between kept pieces, so texts a, empty, c
				// give a, separator, c.
				if (jVal.isArray())
				{
					StringBuilder sbText = new StringBuilder();
					JsonArray aryVal = jVal.getValToArray();
					long lIdx, lSize = aryVal.size();
					JsonValue val;
					String sText;
					for (lIdx=0; lIdx<lSize; lIdx++)
					{
						val = aryVal.get((int)lIdx);
						sText = val.getAttrValue(LogUtil.ALLATORIxDEMO(""), "").getValToString();

						if (sText.length()>0)
						{
							if (sbText.length() > 0)
							{
								sbText.append(MetadataAction.ALLATORIxDEMO(""));
							}
							
							sbText.append(sText);
						}
					}
					sFieldVal = sbText.toString();
				}
				else
				{
					StringBuilder sbText = new StringBuilder();
					// A non-array value is split into keys, and each key is turned into text
					// through the attribute value cache, with the same skip-empty and separator
					// rule as the array case.
					StringCollection aryVal = ConvertUtil.toStringColl(jVal.getValToString());
					long lIdx, lSize = aryVal.size();
					String sVal, sText;
					for (lIdx=0; lIdx<lSize; lIdx++)
					{
						sVal = aryVal.get((int)lIdx);

						//取数组的字段值文本
						sText = oAttrValCache.getArrayText(field, sVal);
						
						if (sText.length()>0)
						{
							if (sbText.length() > 0)
							{
								sbText.append(LogUtil.ALLATORIxDEMO(""));
							}
							
							sbText.append(sText);
						}
					}
					sFieldVal = sbText.toString();
				}
			}
			else if (sDataType.equals(MetadataAction.ALLATORIxDEMO("")))
			{
				// Keys are looked up in the field's enum key/value list. A key with no entry is
				// shown as the raw key, so stored values outside the list still appear.
				XHashtable oKVMap = ConvertUtil.toHashtable(field.getEnumKeyValue());
				StringBuilder sbText = new StringBuilder();
				StringCollection aryVal = ConvertUtil.toStringColl(jVal.getValToString());
				long lIdx, lSize = aryVal.size();
				String sVal, sText;
				for (lIdx=0; lIdx<lSize; lIdx++)
				{
					sVal = aryVal.get((int)lIdx);
					Object obj = oKVMap.get(sVal);

					sText = (null == obj)?sVal : obj.toString();
					if (sText.length()>0)
					{
						if (sbText.length() > 0)
						{
							sbText.append(LogUtil.ALLATORIxDEMO(""));
						}
						
						sbText.append(sText);
					}
				}
				sFieldVal = sbText.toString();
			}
			else if (sEditType.equals(MetadataAction.ALLATORIxDEMO("")))
			{
				// The value is read as a long and printed, and alignment gets a default only when
				// the caller passed none.
				sFieldVal = ConvertUtil.toString(jVal.getValToLong());
				if (strAlign.length()<=0)
				{
					strAlign = LogUtil.ALLATORIxDEMO("");
				}
			}
			else if (sEditType.equals(MetadataAction.ALLATORIxDEMO("")) || sEditType.equals(LogUtil.ALLATORIxDEMO("")))
			{
				// Both edit types print the value as a double through the formatted conversion
				// with the flag true, and follow the same alignment default rule.
				sFieldVal = ConvertUtil.toFormatString(jVal.getValToDouble(), true);
				if (strAlign.length()<=0)
				{
					strAlign = MetadataAction.ALLATORIxDEMO("");
				}
			}
			else if (sEditType.equals(LogUtil.ALLATORIxDEMO("")))
			{
				// The text is parsed first. A parse that yields the DateTime.MinDateTime instance
				// (compared by reference) shows empty; otherwise the date formatter prints the
				// value.
				DateTime tmTemp = ConvertUtil.toDateTime(jVal.getValToString());
				if (tmTemp == DateTime.MinDateTime)
				{
					sFieldVal = "";
				}
				else
				{
					sFieldVal = ConvertUtil.dateToString(tmTemp);
				}
			}
			else if (sEditType.equals(MetadataAction.ALLATORIxDEMO("")))
			{
				DateTime tmTemp = ConvertUtil.toDateTime(jVal.getValToString());
				if (tmTemp == DateTime.MinDateTime)
				{
					sFieldVal = "";
				}
				else
				{
					// Once the parse succeeds, this edit type prints the original text rather than
					// a reformatted value.
					sFieldVal = jVal.getValToString();
				}
			}
			else if (sEditType.equals(LogUtil.ALLATORIxDEMO("")))
			{
				DateTime tmTemp = ConvertUtil.toDateTime(jVal.getValToString());
				if (tmTemp == DateTime.MinDateTime)
				{
					sFieldVal = "";
				}
				else
				{
					sFieldVal = ConvertUtil.dateTimeToString(tmTemp);
				}
			}
			else if (sEditType.equals(MetadataAction.ALLATORIxDEMO("")))
			{
				DateTime tmTemp = ConvertUtil.toDateTime(jVal.getValToString());
				if (tmTemp == DateTime.MinDateTime)
				{
					sFieldVal = "";
				}
				else
				{
					sFieldVal = ConvertUtil.timeToString(tmTemp);
				}
			}
			else if (sEditType.equals(LogUtil.ALLATORIxDEMO("")))
			{
				// This edit type always shows no value.
				sFieldVal = "";
			}
			else if (sEditType.equals(MetadataAction.ALLATORIxDEMO("")) || sEditType.equals(LogUtil.ALLATORIxDEMO("")))
			{
				// Height gets a default when blank, and is also replaced when it contains a
				// certain fragment. The value is encoded by htmlEncode before one more substring
				// replacement, so the replacement text itself is not encoded.
				if (strCtrlHeight.length()<=0)
				{
					strCtrlHeight = MetadataAction.ALLATORIxDEMO("");
				}
				if (strCtrlHeight.indexOf(LogUtil.ALLATORIxDEMO("")) >= 0)
				{
					strCtrlHeight = MetadataAction.ALLATORIxDEMO("");
				}
				sFieldVal = htmlEncode(jVal.getValToString()).replace(LogUtil.ALLATORIxDEMO(""), MetadataAction.ALLATORIxDEMO(""));
			}
			else if (sEditType.equals(LogUtil.ALLATORIxDEMO("")))
			{
				// The value is split into ids, and each id becomes one formatted entry. Its URL is
				// the file root with trailing characters trimmed, a fixed piece, the attribute id,
				// another piece and the id. An empty value yields no entries.
				StringBuilder sbText = new StringBuilder();
				StringCollection aryVal = ConvertUtil.toStringColl(jVal.getValToString());
				long lIdx, lSize;
				String sId;
				for (lIdx=0,lSize=aryVal.size(); lIdx<lSize; lIdx++)
				{
					sId = aryVal.get((int)lIdx);

					String sFileURL = StringUtil.trimEnd(strFileRootURLPath, MetadataAction.ALLATORIxDEMO("")) + LogUtil.ALLATORIxDEMO("") + field.getAttrId() + MetadataAction.ALLATORIxDEMO("") + sId;
					sbText.append(StringUtil.format(LogUtil.ALLATORIxDEMO(""), sFileURL, sId));
				}
				sFieldVal = sbText.toString();
			}
			else if (sEditType.equals(MetadataAction.ALLATORIxDEMO("")))
			{
				// Works like the previous branch, but each entry also receives the control height,
				// which gets a default when blank.
				if (strCtrlHeight.trim().length()<=0)
				{
					strCtrlHeight = LogUtil.ALLATORIxDEMO("");
				}

				StringBuilder sbText = new StringBuilder();
				StringCollection aryVal = ConvertUtil.toStringColl(jVal.getValToString());
				long lIdx, lSize;
				String sId;
				for (lIdx=0, lSize=aryVal.size(); lIdx<lSize; lIdx++)
				{
					sId = aryVal.get((int)lIdx);

					String sFileURL = StringUtil.trimEnd(strFileRootURLPath, MetadataAction.ALLATORIxDEMO("")) + LogUtil.ALLATORIxDEMO("") + field.getAttrId() + MetadataAction.ALLATORIxDEMO("") + sId;
					sbText.append(StringUtil.format(LogUtil.ALLATORIxDEMO(""), sFileURL, sId, strCtrlHeight));
				}
				sFieldVal = sbText.toString();
			}
			else if (sEditType.equals(MetadataAction.ALLATORIxDEMO("")))
			{
				sFieldVal = jVal.getValToString();
			}
			else if (!sEditType.equals(LogUtil.ALLATORIxDEMO("")))
			{
				sFieldVal = htmlEncode(jVal.getValToString());
			}

			// This default covers branches that set no height; the height is trimmed again when
			// formatted.
			if (strCtrlHeight.trim().length()<=0)
			{
				strCtrlHeight = MetadataAction.ALLATORIxDEMO("");
			}

			// An empty value is replaced by a fixed placeholder, so the cell body is never written
			// empty.
			if ((sFieldVal.length()<=0))
			{
				sFieldVal = LogUtil.ALLATORIxDEMO("");
			}
									
			String sTmp = MetadataAction.ALLATORIxDEMO("");
			// The template arguments are, in order: control id, value text, alignment, span as
			// text, and trimmed height.
			sbRet.append(StringUtil.format(sTmp, sCtrlId, sFieldVal, strAlign, ConvertUtil.toString(iSpanNum), strCtrlHeight.trim()));
		}
		return sbRet.toString();
	}
	
	
	
	
	
	/** Writes a stored text value as page text: markup characters are shown, not run. */
	private static String htmlEncode(String strVal)
	{
		// The ampersand must be replaced first; otherwise the entities produced by the later
		// replacements would be encoded a second time.
		return strVal.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
	}

	/**
	 * Writes the header rows of a column tree. fillHeaderRows lays the columns out by depth, and
	 * its recursion on leaf columns adds one row below the last header level. No column is ever
	 * added to that row, so the loop stops at size - 1, and an empty column list writes nothing.
	 */
	private static String renderHeader(ListFormColumnColl rCols)
	{
		StringBuilder sbFields = new StringBuilder();

		int iCurRow = 0;
		int iDataRows = 0;

		XArrayList aryRows = new XArrayList(); //存放每行中每列的头的数组

		XHashtable paramHas = new XHashtable(); //存放各列的行位置、占多少行、占多少列（合并列）

		ColumnLayoutInfo objParam = new ColumnLayoutInfo(); //参数对象

		iCurRow = 0; //当前行，用以表示列头中的行位置
		// iCurRow seeds the depth tracker. The result is the largest row index fillHeaderRows
		// reached, which counts the trailing empty level.
		iDataRows = fillHeaderRows(rCols, aryRows, paramHas, objParam, iCurRow);
		

		long lSize = aryRows.size();
		int iIdx;

		for (iIdx=0; iIdx<lSize-1; iIdx++)
		{
			sbFields.append(MetadataAction.ALLATORIxDEMO(""));

			XArrayList aryCols = (XArrayList)aryRows.get(iIdx);
			ListFormColumn oCol = null;
			for (int iIdx2 = 0; iIdx2 < aryCols.size(); iIdx2++)
			{
				oCol = (ListFormColumn)aryCols.get(iIdx2);

				// paramHas maps each column to the layout info of its children's level, so
				// oColHas.iCurRow is the column's own row plus one.
				ColumnLayoutInfo oColHas = (ColumnLayoutInfo)paramHas.get(oCol);

				String sHeadText = "";
				sHeadText = oCol.getCellName();
				// A blank header falls back to the attribute name only for the one cell type that
				// carries attribute info; other types keep a blank header.
				if (sHeadText ==null || sHeadText.length()<=0)
				{
					String sCellType = oCol.getCellType().toLowerCase();
					if (sCellType.equals(LogUtil.ALLATORIxDEMO("")))
					{
						sHeadText = oCol.getAttrInfo().getAttrName();
					}
				}

				int iRowSpan = 1, iColSpan = 1;
				iColSpan = oColHas.iColSpan;
				// Take a group of two leaves beside a plain leaf. iDataRows is 2. The plain leaf
				// has oColHas.iCurRow 1 and gets rowspan 2 - 1 + 1 = 2, the group gets colspan 2,
				// and each leaf under the group gets rowspan 2 - 2 + 1 = 1.
				if (oCol.getColumns().size()==0)
				{
					iRowSpan = iDataRows - oColHas.iCurRow + 1; //注意：因为是填充数组方式累计出来，所以计数的行号从0开始
				}

				sbFields.append(MetadataAction.ALLATORIxDEMO("") + oCol.getWidth() + LogUtil.ALLATORIxDEMO(""));
				// fillHeaderRows sets iColSpan only for columns that have children, and colspan is
				// written only when positive. A column gets either colspan or rowspan, never both.
				if (iColSpan>0)
				{
					sbFields.append(MetadataAction.ALLATORIxDEMO("") + ConvertUtil.toString(iColSpan) + LogUtil.ALLATORIxDEMO(""));
				}
				else if (iRowSpan>1)
				{
					sbFields.append(MetadataAction.ALLATORIxDEMO("") + ConvertUtil.toString(iRowSpan) + LogUtil.ALLATORIxDEMO(""));
				}
				sbFields.append(MetadataAction.ALLATORIxDEMO(""));
				sbFields.append(sHeadText);
				sbFields.append(LogUtil.ALLATORIxDEMO(""));
			} // for oCol

			sbFields.append(MetadataAction.ALLATORIxDEMO(""));
		}

		return sbFields.toString();
	}
	
	
	
	/**
	 * Returns strCellName unchanged unless the field's data type matches and the field has a
	 * related entity. In that case the control id and the related entity id are formatted into a
	 * fragment, which is then formatted together with the original name. The control id is built
	 * exactly as in renderField.
	 */
	private static String resolveCellName(String strPrefixCtrlID, String strAttrId, String strCellName, EntAttrInfo field)
	{
		String sRet = strCellName;
		if (field != null)
		{
			String sCtrlId = null;
			if (strPrefixCtrlID.length()>0)
			{
				sCtrlId = strPrefixCtrlID + strAttrId.replace(MetadataAction.ALLATORIxDEMO(""), LogUtil.ALLATORIxDEMO(""));
			}
			else
			{
				sCtrlId = strAttrId.replace(MetadataAction.ALLATORIxDEMO(""), LogUtil.ALLATORIxDEMO(""));
			}

			String sDataType = field.getDataType().toLowerCase();

			if (sDataType.equals(MetadataAction.ALLATORIxDEMO("")))
			{
				EntInfo oRefEnt = field.getRelEntInfo();
				if (oRefEnt != null)
				{
					sRet = oRefEnt.getEntId();
					sRet = StringUtil.format(LogUtil.ALLATORIxDEMO(""), sCtrlId,sRet);
					sRet = StringUtil.format(MetadataAction.ALLATORIxDEMO(""), strCellName, sRet);

				}
			}
			else if (sDataType.equals(LogUtil.ALLATORIxDEMO("")))
			{
			}
		}
		
		return sRet;
	}
	
	
	
	/**
	 * 生成从表列表的数据单元格部分。
	 */
	public static String renderDetailList(String strAreaID, ListFormColumnColl rCols, JsonValue jDS, String strFileRootURLPath, String strTableClassName, AttrValueCache oAttrValCache)
	{
		// Returns an empty string unless the columns are given and the data is a JSON array. The
		// table opens with the area id and class name, then takes header rows from renderHeader
		// over the full column tree. One data row per array element follows, with one cell per
		// leaf column in leaf order, so header and data cells line up.
		StringBuilder sbFields = new StringBuilder();
		
		if (rCols!=null && jDS!=null && jDS.isArray())
		{
			JsonArray ary = jDS.getValToArray();

			// Only leaf columns produce data cells; group columns appear only in the header.
			ListFormColumnColl oLeafCols = rCols.getLeafColumns();

			sbFields.append(LogUtil.ALLATORIxDEMO("") + strAreaID + MetadataAction.ALLATORIxDEMO("") + strTableClassName + LogUtil.ALLATORIxDEMO(""));
			sbFields.append(MetadataAction.ALLATORIxDEMO(""));
			sbFields.append(renderHeader(rCols)); 
			sbFields.append(LogUtil.ALLATORIxDEMO(""));
			sbFields.append(MetadataAction.ALLATORIxDEMO(""));

			int iRowLimit = ary.size();
			int iColLimit = oLeafCols.size();
			int i, iIdx;
			for (iIdx=0; iIdx<iRowLimit; iIdx++)
			{
				JsonValue objDR = ary.get(iIdx);
				
				String rowId = objDR.getAttrValue(LogUtil.ALLATORIxDEMO(""),"").getValToString();
				// Each row gets its own file root built from its id member, so file entries
				// rendered by renderField point under that row.
				String sRootURL = StringUtil.trimEnd(strFileRootURLPath, MetadataAction.ALLATORIxDEMO("")) + LogUtil.ALLATORIxDEMO("") + rowId + MetadataAction.ALLATORIxDEMO("");

				sbFields.append(LogUtil.ALLATORIxDEMO(""));
				for (i=0; i<iColLimit; i++)
				{
					ListFormColumn oView = oLeafCols.get(i);

					//取此列的 Entity 或者 Collection Ent 字段值。

					JsonValue valJ = objDR.getAttrValue(oView.getAttrId(),"");

					String sValue ="";
					EntAttrInfo oAI = null;
					String sFldType = oView.getCellType().toLowerCase();
					// Attribute info is taken from the column only for one cell type. For any
					// other type, or when the info is missing, a local EntAttrInfo is built from
					// the column's cell id, name and edit type, with required off and an empty
					// data type.
					if (sFldType.equals(MetadataAction.ALLATORIxDEMO("")))
					{
						oAI = oView.getAttrInfo();
					}

					if (null == oAI)
					{
						String sId = oView.getCellId();

						oAI = new EntAttrInfo();
						oAI.setAttrId(sId);
						oAI.setAttrName(oView.getCellName());
						oAI.setIsRequire(false);
						oAI.setDataType("");

						oAI.getAttrView().setEditType(oView.getEditType());
					}

					String sDataType = oAI.getDataType().toLowerCase();
					// For this data type, when the value came back as a plain string, it is
					// re-read from a second member named by the attribute id plus a fixed suffix.
					if (sDataType.equals(LogUtil.ALLATORIxDEMO("")) && valJ.isString())
					{
						valJ = objDR.getAttrValue(oView.getAttrId()+MetadataAction.ALLATORIxDEMO(""), "");

					}

					// The call passes no prefix, span 1 and a blank height, so renderField applies
					// its own height default; alignment comes from the column.
					sValue = renderField("", oAI.getAttrId(), oAI, valJ, 1, oView.getAlign(), "", sRootURL, oAttrValCache);

					sbFields.append(sValue);
				} //for i

				sbFields.append(LogUtil.ALLATORIxDEMO(""));
			}

			sbFields.append(MetadataAction.ALLATORIxDEMO(""));
			sbFields.append(LogUtil.ALLATORIxDEMO(""));
		} //if

		return sbFields.toString();
	}
	
	/**
	 * Recursively places each column in the row at objParam.iCurRow, creating that row on first
	 * visit. It then recurses into the column's children one row down with a fresh
	 * ColumnLayoutInfo, stored in paramHas under the column. A level with no columns counts as one
	 * leaf, and a level with columns sets iColSpan to its children's total leaf count. For
	 * example, a group over leaves A and B gets child info with iLeafNum 2 and iColSpan 2. The
	 * method returns the largest row index visited.
	 */
	private static int fillHeaderRows(ListFormColumnColl rCols, XArrayList rows, XHashtable paramHas, ColumnLayoutInfo objParam, int iMaxDepth)
	{
		XArrayList thisRow = null;

		// Rows are shared across siblings, so a later subtree at the same depth appends to a row
		// an earlier subtree created. Depth n+1 is reached only after depth n exists, so rows are
		// created in depth order.
		if (rows.size() > objParam.iCurRow)
		{
			thisRow = (XArrayList)rows.get(objParam.iCurRow);
		}
		else
		{
			thisRow = new XArrayList();
			rows.add(thisRow);
		}

		//记录当前行深度：
		if (iMaxDepth<=objParam.iCurRow)
		{
			iMaxDepth = objParam.iCurRow;
		}

		int iLeafNum = 0; //临时变量，记录当前列的叶子个数。
		ListFormColumn oView = null;
		for (int i=0, count = rCols.size(); i<count; i++)
		{
			oView = rCols.get(i);

			thisRow.add(oView);

			//处理下级列头：
			ColumnLayoutInfo childParam = new ColumnLayoutInfo();
			childParam.iCurRow = objParam.iCurRow + 1;

			iMaxDepth = fillHeaderRows(oView.getColumns(), rows, paramHas, childParam, iMaxDepth);

			// The local sum decides this level's colspan below. The same sum is added to objParam,
			// which is how the caller reads a column's leaf count from its childParam.
			iLeafNum = iLeafNum + childParam.iLeafNum;

			objParam.iLeafNum = objParam.iLeafNum + childParam.iLeafNum;

			paramHas.put(oView, childParam);
		}

		// An empty level counts as a single leaf for its parent, so a leaf column adds 1 to the
		// group above it.
		if (iLeafNum>0)
		{
			objParam.iColSpan = iLeafNum;
		}
		else
		{
			//当前列的叶子个数=1
			objParam.iLeafNum = objParam.iLeafNum + 1;
		}

		return iMaxDepth;
	}
	
	
	
	/**
	 * 生成多个Section的html。
	 */
	private static String renderSections(EntInfo entInfo, InfoForm oFrm, InfoFormSectionColl ary)
	{
		// For each section, writes a wrapper with the section id, an optional title, and a
		// column-definition block chosen by layout type. Then, for each grid row, it writes a
		// label row when labels sit above, followed by a control row. The layout type sets
		// iColumnNum, the grid width given to buildSectionGrid, so the column definitions and the
		// grid must change together.
		StringBuilder sbSection = new StringBuilder();

		// This prefix stays empty throughout the method, so sSecId is the plain section id and
		// resolveCellName receives no prefix.
		String sPrefixCtrlID = ""; //默认,无ID前缀
		
		int iColumnNum = 4;

		for (int iSecIdx = 0; iSecIdx < ary.size(); iSecIdx++)
		{
			//遍历Section
			InfoFormSection oSec = ary.get(iSecIdx);

			String sSecId;
			if ((sPrefixCtrlID != null) && sPrefixCtrlID.length() > 0)
			{
				sSecId = sPrefixCtrlID + LogUtil.ALLATORIxDEMO("") + oSec.getSectionId();
			}
			else
			{
				sSecId = oSec.getSectionId();
			}

			//输出每个Section的内容
			
			sbSection.append(MetadataAction.ALLATORIxDEMO("") + sSecId + LogUtil.ALLATORIxDEMO(""));

			//生成节标题。
			if (oSec.getIsShowSecName())
			{
				// The title carries the section name and one of two fragments chosen by the
				// show-line flag.
				sbSection.append(StringUtil.format(MetadataAction.ALLATORIxDEMO(""),
						oSec.getSectionName(),
						oSec.getIsShowSecLine() ? LogUtil.ALLATORIxDEMO("") : MetadataAction.ALLATORIxDEMO("")
					)
				);
			}
			
			//生成Section主体内容。

			sbSection.append(LogUtil.ALLATORIxDEMO(""));
			
			String sTmp = MetadataAction.ALLATORIxDEMO("");
			sbSection.append(StringUtil.format(sTmp, sSecId));
			
			boolean bIsShowFieldLabel = oSec.getIsShowLabel();
			// The two label modes exclude each other and both need labels turned on. With labels
			// off, neither mode is set, so no label cells are written and spans are not widened.
			boolean bIsShowFieldLabelBeside = bIsShowFieldLabel && oSec.getShowLabelMode().toLowerCase().equals(LogUtil.ALLATORIxDEMO("")) ;
			boolean bIsShowFieldLabelAbove = bIsShowFieldLabel && oSec.getShowLabelMode().toLowerCase().equals(MetadataAction.ALLATORIxDEMO(""));
			String sLayoutType = oSec.getLayoutType().toLowerCase();

			//生成Section的字段布局：

			sbSection.append(LogUtil.ALLATORIxDEMO(""));

			// Each layout branch writes one value column per grid column and, in beside mode, a
			// label column of the section's label width before each one. The branches set column
			// counts of 2, 2, 2, 3, 4, 5 and 6, and the fallback sets 1.
			if (sLayoutType.equals(MetadataAction.ALLATORIxDEMO("")))
			{
				if (bIsShowFieldLabelBeside)
				{
					sbSection.append(LogUtil.ALLATORIxDEMO("") + oSec.getLabelWidth() + MetadataAction.ALLATORIxDEMO("")); //标签列宽
				}
				sbSection.append(LogUtil.ALLATORIxDEMO(""));
				if (bIsShowFieldLabelBeside)
				{
					sbSection.append(MetadataAction.ALLATORIxDEMO("") + oSec.getLabelWidth() + LogUtil.ALLATORIxDEMO("")); //标签列宽
				}
				sbSection.append(MetadataAction.ALLATORIxDEMO(""));

				iColumnNum = 2;
			}
			else if (sLayoutType.equals(LogUtil.ALLATORIxDEMO("")))
			{
				if (bIsShowFieldLabelBeside)
				{
					sbSection.append(MetadataAction.ALLATORIxDEMO("") + oSec.getLabelWidth() + LogUtil.ALLATORIxDEMO("")); //标签列宽
				}
				sbSection.append(MetadataAction.ALLATORIxDEMO(""));
				if (bIsShowFieldLabelBeside)
				{
					sbSection.append(LogUtil.ALLATORIxDEMO("") + oSec.getLabelWidth() + MetadataAction.ALLATORIxDEMO("")); //标签列宽
				}
				sbSection.append(LogUtil.ALLATORIxDEMO(""));

				iColumnNum = 2;
			}
			else if (sLayoutType.equals(MetadataAction.ALLATORIxDEMO("")))
			{
				if (bIsShowFieldLabelBeside)
				{
					sbSection.append(LogUtil.ALLATORIxDEMO("") + oSec.getLabelWidth() + MetadataAction.ALLATORIxDEMO("")); //标签列宽
				}
				sbSection.append(LogUtil.ALLATORIxDEMO(""));
				if (bIsShowFieldLabelBeside)
				{
					sbSection.append(MetadataAction.ALLATORIxDEMO("") + oSec.getLabelWidth() + LogUtil.ALLATORIxDEMO("")); //标签列宽
				}
				sbSection.append(MetadataAction.ALLATORIxDEMO(""));

				iColumnNum = 2;
			}
			else if (sLayoutType.equals(LogUtil.ALLATORIxDEMO("")))
			{
				if (bIsShowFieldLabelBeside)
				{
					sbSection.append(MetadataAction.ALLATORIxDEMO("") + oSec.getLabelWidth() + LogUtil.ALLATORIxDEMO("")); //标签列宽
				}
				sbSection.append(MetadataAction.ALLATORIxDEMO(""));
				if (bIsShowFieldLabelBeside)
				{
					sbSection.append(LogUtil.ALLATORIxDEMO("") + oSec.getLabelWidth() + MetadataAction.ALLATORIxDEMO("")); //标签列宽
				}
				sbSection.append(LogUtil.ALLATORIxDEMO(""));
				if (bIsShowFieldLabelBeside)
				{
					sbSection.append(MetadataAction.ALLATORIxDEMO("") + oSec.getLabelWidth() + LogUtil.ALLATORIxDEMO("")); //标签列宽
				}
				sbSection.append(MetadataAction.ALLATORIxDEMO(""));

				iColumnNum = 3;
			}
			else if (sLayoutType.equals(LogUtil.ALLATORIxDEMO("")))
			{
				if (bIsShowFieldLabelBeside)
				{
					sbSection.append(MetadataAction.ALLATORIxDEMO("") + oSec.getLabelWidth() + LogUtil.ALLATORIxDEMO("")); //标签列宽
				}
				sbSection.append(MetadataAction.ALLATORIxDEMO(""));
				if (bIsShowFieldLabelBeside)
				{
					sbSection.append(LogUtil.ALLATORIxDEMO("") + oSec.getLabelWidth() + MetadataAction.ALLATORIxDEMO("")); //标签列宽
				}
				sbSection.append(LogUtil.ALLATORIxDEMO(""));
				if (bIsShowFieldLabelBeside)
				{
					sbSection.append(MetadataAction.ALLATORIxDEMO("") + oSec.getLabelWidth() + LogUtil.ALLATORIxDEMO("")); //标签列宽
				}
				sbSection.append(MetadataAction.ALLATORIxDEMO(""));
				if (bIsShowFieldLabelBeside)
				{
					sbSection.append(LogUtil.ALLATORIxDEMO("") + oSec.getLabelWidth() + MetadataAction.ALLATORIxDEMO("")); //标签列宽
				}
				sbSection.append(LogUtil.ALLATORIxDEMO(""));

				iColumnNum = 4;
			}
			else if (sLayoutType.equals(MetadataAction.ALLATORIxDEMO("")))
			{
				if (bIsShowFieldLabelBeside)
				{
					sbSection.append(LogUtil.ALLATORIxDEMO("") + oSec.getLabelWidth() + MetadataAction.ALLATORIxDEMO("")); //标签列宽
				}
				sbSection.append(LogUtil.ALLATORIxDEMO(""));
				if (bIsShowFieldLabelBeside)
				{
					sbSection.append(MetadataAction.ALLATORIxDEMO("") + oSec.getLabelWidth() + LogUtil.ALLATORIxDEMO("")); //标签列宽
				}
				sbSection.append(MetadataAction.ALLATORIxDEMO(""));
				if (bIsShowFieldLabelBeside)
				{
					sbSection.append(LogUtil.ALLATORIxDEMO("") + oSec.getLabelWidth() + MetadataAction.ALLATORIxDEMO("")); //标签列宽
				}
				sbSection.append(LogUtil.ALLATORIxDEMO(""));
				if (bIsShowFieldLabelBeside)
				{
					sbSection.append(MetadataAction.ALLATORIxDEMO("") + oSec.getLabelWidth() + LogUtil.ALLATORIxDEMO("")); //标签列宽
				}
				sbSection.append(MetadataAction.ALLATORIxDEMO(""));
				if (bIsShowFieldLabelBeside)
				{
					sbSection.append(LogUtil.ALLATORIxDEMO("") + oSec.getLabelWidth() + MetadataAction.ALLATORIxDEMO("")); //标签列宽
				}
				sbSection.append(LogUtil.ALLATORIxDEMO(""));

				iColumnNum = 5;
			}
			else if (sLayoutType.equals(MetadataAction.ALLATORIxDEMO("")))
			{
				if (bIsShowFieldLabelBeside)
				{
					sbSection.append(LogUtil.ALLATORIxDEMO("") + oSec.getLabelWidth() + MetadataAction.ALLATORIxDEMO("")); //标签列宽
				}
				sbSection.append(LogUtil.ALLATORIxDEMO(""));
				if (bIsShowFieldLabelBeside)
				{
					sbSection.append(MetadataAction.ALLATORIxDEMO("") + oSec.getLabelWidth() + LogUtil.ALLATORIxDEMO("")); //标签列宽
				}
				sbSection.append(MetadataAction.ALLATORIxDEMO(""));
				if (bIsShowFieldLabelBeside)
				{
					sbSection.append(LogUtil.ALLATORIxDEMO("") + oSec.getLabelWidth() + MetadataAction.ALLATORIxDEMO("")); //标签列宽
				}
				sbSection.append(LogUtil.ALLATORIxDEMO(""));
				if (bIsShowFieldLabelBeside)
				{
					sbSection.append(MetadataAction.ALLATORIxDEMO("") + oSec.getLabelWidth() + LogUtil.ALLATORIxDEMO("")); //标签列宽
				}
				sbSection.append(MetadataAction.ALLATORIxDEMO(""));
				if (bIsShowFieldLabelBeside)
				{
					sbSection.append(LogUtil.ALLATORIxDEMO("") + oSec.getLabelWidth() + MetadataAction.ALLATORIxDEMO("")); //标签列宽
				}
				sbSection.append(LogUtil.ALLATORIxDEMO(""));
				if (bIsShowFieldLabelBeside)
				{
					sbSection.append(MetadataAction.ALLATORIxDEMO("") + oSec.getLabelWidth() + LogUtil.ALLATORIxDEMO("")); //标签列宽
				}
				sbSection.append(MetadataAction.ALLATORIxDEMO(""));

				iColumnNum = 6;
			}
			else
			{
				if (bIsShowFieldLabelBeside)
				{
					sbSection.append(LogUtil.ALLATORIxDEMO("") + oSec.getLabelWidth() + MetadataAction.ALLATORIxDEMO("")); //标签列宽
				}
				sbSection.append(LogUtil.ALLATORIxDEMO(""));

				iColumnNum = 1;
			}

			sbSection.append(MetadataAction.ALLATORIxDEMO(""));

			//定义字段区布局:默认每行每列各只有一个字段控件单元。此算法支持设置列数>1的情况，及单元格合并的情况。

			XArrayList secRows = buildSectionGrid(iColumnNum, oSec);

			
			//生成内容行：
			int iColIdx = 0;
			// iColIdx counts grid rows, not columns; it numbers the ids of both the label row and
			// the control row.
			for (int iRowIdx=0; iRowIdx<secRows.size(); iRowIdx++)
			{
				XArrayList secRow = (XArrayList)secRows.get(iRowIdx);
				
				StringBuilder sbLabelTd = new StringBuilder();
				StringBuilder sbControlTD = new StringBuilder(); //字段控件列
				
				
				if (bIsShowFieldLabelAbove)
				{
					sbLabelTd.append(StringUtil.format(LogUtil.ALLATORIxDEMO(""), sSecId + MetadataAction.ALLATORIxDEMO("") + ConvertUtil.toString(iColIdx)));
				}
				sbControlTD.append(StringUtil.format(LogUtil.ALLATORIxDEMO(""), sSecId + MetadataAction.ALLATORIxDEMO("") + ConvertUtil.toString(iColIdx)));
									
				for (int iColIdx2=0; iColIdx2<secRow.size(); iColIdx2++)
				{
					//遍历内容行·中的使没列.
					GridCell oCell = (GridCell)secRow.get(iColIdx2);

					// Positions covered by a span from the left hold the spanning cell but were
					// never marked shown, so they are skipped, and the spanning cell's colspan
					// covers them.
					if (!oCell.bShow)
					{
						continue;
					}

					int _iColSpan = ConvertUtil.toInt(oCell.oCell.getColSpan());
					if (_iColSpan<=0)
					{
						_iColSpan = 1;
					}
					int _iRowSpan = ConvertUtil.toInt(oCell.oCell.getRowSpan());
					if (_iRowSpan<=0)
					{
						_iRowSpan = 1;
					}
					// Spans are converted from grid units to output cells. With labels above, each
					// grid row becomes two output rows, so rowspan r becomes 2(r-1)+1 and 3
					// becomes 5. With labels beside, each extra grid column adds a label cell and
					// a value cell, so colspan c becomes 2(c-1)+1 and 2 becomes 3.
					if (_iRowSpan >1)
					{
						_iRowSpan = (bIsShowFieldLabelAbove ? 2 : 1) * (_iRowSpan-1) + 1;
					}

					if (_iColSpan >1)
					{
						_iColSpan = (bIsShowFieldLabelBeside ? 2 : 1) * (_iColSpan-1) + 1;
					}

					String sCellName = oCell.oCell.getCellName();

					String sCtrlTxt = "";
					String sTdCntRow = "";
					
					String sCellType = oCell.oCell.getCellType().toLowerCase();
					// A cell with no type gets a local EntAttrInfo from its own id, name and edit
					// type, so resolveCellName applies the same naming rule as for attribute
					// cells.
					if (sCellType.equals(""))
					{
						EntAttrInfo oAI = new EntAttrInfo();
						String sId = oCell.oCell.getCellId();
						oAI.setAttrId(sId);
						oAI.setAttrName(oCell.oCell.getCellName());
						oAI.setIsRequire(false);
						oAI.setDataType("");

						oAI.getAttrView().setEditType(oCell.oCell.getEditType());

						sCellName = resolveCellName(sPrefixCtrlID,sId,sCellName,oAI);
					}
					else if (sCellType.equals(LogUtil.ALLATORIxDEMO("")))
					{
						EntAttrInfo oAI = oCell.oCell.getAttrInfo();

						// When attribute info is missing, the cell keeps its own name as given.
						if (oAI != null)
						{
							//字段类的字段标签ID要用AttrId
							String sId = oCell.oCell.getAttrId();
							
							// A blank cell name falls back to the attribute name before
							// resolveCellName formats it.
							if (sCellName.length()<=0)
							{
								sCellName = oAI.getAttrName(); //当字段信息时有取字段名称
							}
							
							sCellName = resolveCellName(sPrefixCtrlID,sId,sCellName, oAI);
						}
					}
					else if (sCellType.equals(MetadataAction.ALLATORIxDEMO("")))
					{
						LogUtil.ALLATORIxDEMO("");
						String sURL = oCell.oCell.getUrl();
						// URLs that do not start with the tested prefix get the site URL added by
						// Domain.addSiteURLToFileName; the others are used as given.
						if (!sURL.startsWith(MetadataAction.ALLATORIxDEMO("")))
						{
							sURL = Domain.addSiteURLToFileName(sURL);
						}

						sCtrlTxt = StringUtil.format(LogUtil.ALLATORIxDEMO(""), 
								oCell.oCell.getCellId(), 
								oCell.oCell.getFrameScrolling(), 
								oCell.oCell.getIsShowFrameBorder()?MetadataAction.ALLATORIxDEMO(""):LogUtil.ALLATORIxDEMO(""),
								sURL
						);
					}
					else if (sCellType.equals(MetadataAction.ALLATORIxDEMO("")))
					{
						sCtrlTxt = "";
						String sURL = oCell.oCell.getUrl();
						// After the prefix test, the URL minus its first five characters is split
						// at the first separator into a view type and a resource expression. The
						// index must be above zero, so an expression that begins with the
						// separator loads nothing. The resource part keeps the separator.
						if (sURL.toLowerCase().startsWith(LogUtil.ALLATORIxDEMO("")))
						{
							String sURLExpr = sURL.substring(5);

							int iIdx = sURLExpr.indexOf(MetadataAction.ALLATORIxDEMO(""));
							if (iIdx>0)
							{
								String sViewType=sURLExpr.substring(0, iIdx);
								String sResURLExpr=sURLExpr.substring(iIdx );

								sCtrlTxt = Domain.loadResourceHTML(sViewType,sResURLExpr,true);
							}
						}

						// When nothing was loaded, including a null result, the URL itself is
						// written inside a fixed fragment.
						if (sCtrlTxt == null || sCtrlTxt.length()<=0)
						{
							sCtrlTxt = LogUtil.ALLATORIxDEMO("") + sURL + MetadataAction.ALLATORIxDEMO("");
						}
					}

					String sLabelExtra;
					if (sTdCntRow.length() > 0)
					{
						sLabelExtra = sPrefixCtrlID + sTdCntRow + LogUtil.ALLATORIxDEMO("");
					}
					else
					{
						sLabelExtra = "";
					}

					//下列代码在单元格中分别输出
					//1.标签，及输出字段标签跨单元格的情况
					//2.字段控件，及输出字段控件跨单元格的情况


					//输出标签
					if (oCell.oCell.getIsShowName())
					{
						// A shown name takes its own label cell. In beside mode it goes in the
						// control row with the cell's rowspan; in above mode it goes in the label
						// row with the cell's colspan.
						if (bIsShowFieldLabelBeside)
						{
							sbControlTD.append(StringUtil.format(MetadataAction.ALLATORIxDEMO(""), 
									sCellName, sLabelExtra, ConvertUtil.toString(_iRowSpan)));
						}
						else if (bIsShowFieldLabelAbove)
						{
							sbLabelTd.append(StringUtil.format(LogUtil.ALLATORIxDEMO(""), 
									sCellName, sLabelExtra, MetadataAction.ALLATORIxDEMO(""), ConvertUtil.toString(_iColSpan)));
						}
					}
					else if (bIsShowFieldLabelBeside)
					{
						// With the name hidden in beside mode, the value cell absorbs the unused
						// label column, so colspan 1 becomes 2.
						_iColSpan++;
					}

					//输出字段控件
					sbControlTD.append(StringUtil.format(
							LogUtil.ALLATORIxDEMO(""), 
							sCtrlTxt, 
							ConvertUtil.toString(_iColSpan), 
							ConvertUtil.toString(_iRowSpan), 
							(oCell.oCell.getHeight().length()>0 ? oCell.oCell.getHeight() : "")
					));
				}

				// The label row is closed and written before the control row, so labels appear
				// over their values; the control row is always written.
				if (bIsShowFieldLabelAbove)
				{
					sbLabelTd.append(MetadataAction.ALLATORIxDEMO("")); 
				}
				
				sbControlTD.append(LogUtil.ALLATORIxDEMO("")); 

				if (bIsShowFieldLabelAbove)
				{
					sbSection.append(sbLabelTd.toString());
				}
				iColIdx++;
				sbSection.append(sbControlTD.toString());
			}

			sbSection.append(MetadataAction.ALLATORIxDEMO(""));
			sbSection.append(LogUtil.ALLATORIxDEMO(""));
			sbSection.append(MetadataAction.ALLATORIxDEMO(""));

		} //for iSecIdx


		return sbSection.toString();
	}
	
	
	
	/*
	 * 构造区：
	 * 该算法将二维数组：行、列可以未规定的，构造成一个Section内部的字段布局示意。
	 */
	private static XArrayList buildSectionGrid(int iColumnNum, InfoFormSection oSec)
	{
		// Places the section's cells left to right on a grid iColumnNum wide, wrapping when the
		// cursor passes the last column. A column span is clipped to the room left in the row:
		// with 4 columns and the cursor at X 3, a span of 3 becomes 1. Spanned positions get the
		// same cell but are not marked shown. Row spans are not written into the grid;
		// addGridRowIfNeeded steps over positions covered from above. A section with no cells
		// yields an empty list.
		int i, j;

		XArrayList aryRows = new XArrayList();
		
		//初始 Grid 布局
		GridCursor mXY = new GridCursor(); //当前单元格游标

		for (i=0; i<oSec.getCells().size(); i++)
		{
			//遍历字段，填充布局矩阵
			InfoFormCell oCell = oSec.getCells().get(i);

			// Must run before the cursor position is read, since it creates the first row and
			// moves the cursor past positions taken by row spans, adding rows as needed.
			addGridRowIfNeeded(aryRows, mXY, iColumnNum);

			XArrayList memRow = (XArrayList)aryRows.get(mXY.Y);
			GridCell oGC = (GridCell)memRow.get(mXY.X);

			oGC.bShow = true; //需要输出内容。
			oGC.oCell = oCell;

			int iColSpan = ConvertUtil.toInt(oCell.getColSpan()); //<=0 无效
			if (iColSpan <= 1)
			{
				iColSpan = 1;
			}
			else
			{
				if (mXY.X+iColSpan > iColumnNum)
				{
					iColSpan = iColumnNum - mXY.X; //剪切
				}
			}
			//设置合并单元：
			for (j=1; j<iColSpan; j++)
			{
				oGC = (GridCell)((XArrayList)aryRows.get(mXY.Y)).get(mXY.X + j);

				oGC.oCell = oCell;
			}
			mXY.X = mXY.X + iColSpan;

			// A row is added as soon as the cursor wraps, so the next cell always finds its row
			// already present.
			if (mXY.X >= iColumnNum)
			{
				//换行
				mXY.Y++; //移到新增加的行
				mXY.X = 0;

				addGridRow(aryRows, iColumnNum);
			}
		} //for next field

		// X is 0 here only when the last cell ended a row, so row Y was added but holds no cells.
		// With no cells at all, Y is 0 and the list is already empty.
		if ((mXY.X==0) && mXY.Y>0)
		{
			//删除最后一行多余的行
			aryRows.remove(mXY.Y);
		}
		
		//------------行列布局结束------------------

		return aryRows;
	}
	
	
	
	/**
	 * Looks straight up column X from row Y-1 for the nearest row holding a cell. The position
	 * counts as taken when that cell's row span, at least 1, is larger than the distance. A cell
	 * at row 0 with row span 3 covers rows 1 and 2 (3 > 2) but not row 3. Spanned columns share
	 * the cell, so a cell spanning both ways blocks every column it covers. Row 0 is always free.
	 */
	private static boolean isCellFree(XArrayList memRowArr, int X, int Y, int iColumnNum)
	{
		boolean bRet = true;

		if (Y>0)
		{
			//探测上面是否合并了当前多个单元格
			int iTestRow = Y - 1;
			GridCell oGC = null;
			for (; iTestRow >= 0; iTestRow--)
			{
				XArrayList row = (XArrayList)memRowArr.get(iTestRow);

				oGC = (GridCell)row.get(X);

				if (oGC.oCell != null)
				{
					//找到占据空间的单元:
					break;
				}
			} //for iTestRow

			if (oGC != null)
			{
				int iRowSpan = ConvertUtil.toInt(oGC.oCell.getRowSpan());
				if (iRowSpan <= 0)
				{
					iRowSpan = 1; //最小占用一个单元
				}

				if (iRowSpan > (Y - iTestRow))
				{
					bRet = false;
				}
			}
		}

		return bRet;
	}
	
	
	
	/**
	 * Appends one row of iColumnNum new GridCell objects, so every row has the full grid width and
	 * any X below iColumnNum can be read.
	 */
	private static void addGridRow(XArrayList memRowArr, int iColumnNum)
	{
		int i;

		XArrayList oRow = new XArrayList(); //原始存放Grid各个单元格信息的行数组
		for (i=0; i<iColumnNum; i++)
		{
			GridCell oGC = new GridCell();
			oRow.add(oGC);
		}
		memRowArr.add(oRow);
	}
	
	
	
	/**
	 * Creates the first row only at the origin, which happens just for the first cell because
	 * every placement moves X forward. From the second row on, it steps the cursor right past
	 * covered positions, wrapping and adding a row at each row's end, until a free position is
	 * found. Row 0 needs no check because nothing lies above it.
	 */
	private static void addGridRowIfNeeded(XArrayList memRowArr, GridCursor mXY, int iColumnNum)
	{
		if (mXY.Y==0 && mXY.X==0)
		{
			addGridRow(memRowArr, iColumnNum); //add first row
		}

		if (mXY.Y>0)
		{
			while (true)
			{
				//判断单元格[mXY.X,mXY.Y]是否被占用
				if (isCellFree(memRowArr, mXY.X, mXY.Y, iColumnNum))
				{
					break;
				}

				mXY.X++;

				if (mXY.X >= iColumnNum)
				{
					addGridRow(memRowArr, iColumnNum);
					mXY.Y++;
					mXY.X = 0;
				}
			}
		}
	}

}
