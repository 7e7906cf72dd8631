/*
 * Converts tables held as a JSON array of row objects to and from spreadsheet workbooks, database
 * tables and delimited text. A field-info JSON array drives every conversion: fillFieldColumns
 * reads index-aligned lists of field names and labels from it, and getFieldEnumMap reads per-field
 * value substitution tables. Importers first build rows keyed by raw column names and then pass
 * them through convertJsonArray, which keeps only known fields, renames them to labels and
 * substitutes values. Exporters pick and order fields from an optional requested list, write
 * labels as headers or column names, and apply the same substitution to each cell. Failures yield
 * null, false or an empty string instead of thrown exceptions.
 */
package xos;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.Colour;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import xos.json.JsonArray;
import xos.json.JsonObject;
import xos.json.JsonValue;
import xos.json.JsonValueBase;
import xos.lang.StringCollection;
import xos.lang.XListHash;
import xos.sql.db.SqlDB;
import xos.sql.db.SqlDBTable;
import xos.sql.db.SqlDBTableField;

/**
 * Has only static methods and no fields, so calls share no state.
 */
public final class DataSetUtil {
	/**
	 * Reads every row of a database table and converts it with convertJsonArray; returns null for
	 * an empty file or table name, when no database object is obtained, or when the select result
	 * is not an array.
	 */
	static JsonValue loadJsonFromDb(String strFileName,String strTableName,JsonValue jFieldInfo){
		JsonValue ds = null;
		if(null==strFileName || strFileName.length()<=0){
			return ds;
		}
		if(null==strTableName || strTableName.length()<=0){
			return ds;
		}
		// The connection string is the file name between a fixed prefix and a fixed suffix.
		String sqliteFileName = JsonValueBase.ALLATORIxDEMO("") + strFileName + ShellUtil.ALLATORIxDEMO("");
		SqlDB db = SqlDB.getSqlDB(sqliteFileName, null);
		if (null!=db) {
			db.setEnablePrintStackTrace(false);
			// Empty arguments are passed for the other select parameters; this method never calls
			// open or close on the database object.
			JsonValue jResult = db.select(strTableName, "", "", "");
			ds = convertJsonArray(jResult, jFieldInfo);
		}
		return ds;
	}
	/**
	 * Returns the header cells of the first sheet whose normalized name equals the normalized
	 * table name, or null when the names are empty, no sheet matches, the sheet has no rows, or
	 * the workbook cannot be opened.
	 */
	public static StringCollection getExcelFieldNames(String strFileName,
			String strTableName) {
		StringCollection ret = null;
		if (null == strFileName || strFileName.length() <= 0) {
			return ret;
		}
		if (null == strTableName || strTableName.length() <= 0) {
			return ret;
		}
		Workbook wb = null;
		Sheet s = null;
		Integer i = 0;
		Integer j = 0;
		Integer rows = 0;
		Integer cols = 0;
		try {
			wb = Workbook.getWorkbook(new File(strFileName));
			String sTblName = strTableName;
			// The table name is trimmed, has one fixed substring removed and is trimmed at both
			// ends by fixed strings; sheet names only have a fixed substring removed, so the match
			// is an exact equality after these steps.
			sTblName = sTblName.trim()
					.replace(JsonValueBase.ALLATORIxDEMO(""), "");
			sTblName = StringUtil.trimStart(sTblName,ShellUtil.ALLATORIxDEMO(""));
			sTblName = StringUtil.trimEnd(sTblName,JsonValueBase.ALLATORIxDEMO(""));
			// cols holds the sheet count here and is reused for the column count later; s is reset
			// to null for each sheet that does not match, so null after the loop means no sheet
			// matched.
			for (i = 0, cols = wb.getNumberOfSheets(); i.intValue() < cols.intValue(); i++) {
				s = wb.getSheet(i.intValue());
				String sSheetName = s.getName();
				sSheetName = sSheetName.replace(ShellUtil.ALLATORIxDEMO(""), "");
				if (sTblName.equals(sSheetName)) {
					break;
				}
				s = null;
			}
			if (null != s) {
				rows = s.getRows();
				cols = s.getColumns();
				if (rows.intValue() > 0) {
					ret = new StringCollection();
					for (j = 0; j.intValue() < cols.intValue(); j++) {
						Cell cell = s.getCell(j.intValue(), 0);
						String sName = cell.getContents();
						// An empty header cell is named with a fixed prefix plus its 1-based
						// column number, so the third column gets the number 3.
						if (StringUtil.isEmpty(sName)) {
							sName = JsonValueBase.ALLATORIxDEMO("")
									+ ConvertUtil.toString(j + 1) ;
						}
						ret.add(sName);
					}
				}
			}
		} catch (Exception e) {
			// An exception after ret is created returns the names gathered so far; the finally
			// block closes the workbook in every case.
			e.printStackTrace();
		} finally {
			if (null != wb) {
				wb.close();
			}
		}
		return ret;
	}
	/**
	 * Writes the rows of jDS to a database table whose columns are the field labels, replacing the
	 * table first; returns true only when the table can be selected after creation.
	 */
	static boolean exportJsonToDb(JsonValue jDS,String strFileName,String strTableName,String strFieldNameArr,JsonValue jFieldInfo){
		boolean bSuccess = false;
		if(null==strFileName || strFileName.length()<=0){
			return bSuccess;
		}
		if(null==strTableName || strTableName.length()<=0){
			return bSuccess;
		}
		// The parent folder is created before the database is opened so a new file can be made in
		// it.
		FileUtil.createParentFolder(strFileName);
		String sqliteFileName = JsonValueBase.ALLATORIxDEMO("") + strFileName + ShellUtil.ALLATORIxDEMO("");
		SqlDB db = SqlDB.getSqlDB(sqliteFileName, null);
		if (null==db) {
			return bSuccess;
		}
		// Returns false without calling close when open fails.
		if(!db.open()){
			return bSuccess;
		}
		db.setEnablePrintStackTrace(false);
		// The do-while(false) lets each break skip straight to the single db.close() below.
		do{
			if(null==jDS || null==jFieldInfo){
				break;
			}
			XListHash fieldMap = getFieldEnumMap(jFieldInfo, JsonValueBase.ALLATORIxDEMO(""),ShellUtil.ALLATORIxDEMO(""),JsonValueBase.ALLATORIxDEMO(""));
			JsonArray jData = jDS.getValToArray();
			// A statement built from a fixed prefix and the table name runs before the create
			// statement; its result is not checked.
			String sDropSql = ShellUtil.ALLATORIxDEMO("");
			sDropSql = (new StringBuilder(String.valueOf(sDropSql))).append(strTableName).toString();
			db.executeNonQuery(sDropSql);
			if(null != jData){
				Integer iFieldCount = null;
				StringCollection tTableLabelNames = new StringCollection();
				StringCollection sFieldNames = new StringCollection();
				StringCollection sLabelNames = new StringCollection();
				StringCollection tTableFieldNames = new StringCollection();
				fillFieldColumns(jFieldInfo, JsonValueBase.ALLATORIxDEMO(""),
						sFieldNames, ShellUtil.ALLATORIxDEMO(""),
						sLabelNames);
				// Requested field names come from strFieldNameArr; when none are given, all fields
				// from the field info are used in their original order.
				tTableFieldNames = ConvertUtil
						.toStringColl(strFieldNameArr);
				if (tTableFieldNames.size() <= 0) {
					tTableFieldNames = sFieldNames.clone();
				}
				// keep only known fields and collect their labels in the same order
				if (tTableFieldNames.size() > 0) {
					String sField = "";
					String sLabel = "";
					Integer nFldIdx = -1;
					// Walking backwards and inserting each label at index 0 keeps labels in the
					// same order as the kept fields. Example: requested b,x,a with field info
					// a->A, b->B gives ii=2 a found, labels [A]; ii=1 x unknown and removed; ii=0
					// b found, labels [B,A]; result fields [b,a], labels [B,A].
					for (Integer ii = tTableFieldNames.size() - 1; ii
							.intValue() >= 0; ii = ii.intValue() - 1) {
						sField = tTableFieldNames.get(ii);
						nFldIdx = sFieldNames.lastIndexOf(sField);
						if (nFldIdx >= 0) {
							tTableFieldNames.set(ii, sField);
							sLabel = sLabelNames.get(nFldIdx);
							tTableLabelNames.add(0, sLabel);
							// Removing the matched entry means a field requested twice is kept
							// only once unless the field info also lists it twice; lastIndexOf
							// then takes the later field-info entry first.
							sFieldNames.remove(nFldIdx.intValue());
							sLabelNames.remove(nFldIdx.intValue());
						} else {
							tTableFieldNames.remove(ii);
						}
					}
				}
				iFieldCount = tTableFieldNames.size();
				// Columns are named by labels, not field names, and follow the order of the kept
				// fields.
				String sCreateTblSql = strTableName.replace(JsonValueBase.ALLATORIxDEMO(""), "");
				sCreateTblSql =  ShellUtil.ALLATORIxDEMO("") + sCreateTblSql	+ JsonValueBase.ALLATORIxDEMO("") ;
				for (Integer ii = 0; ii.intValue() < iFieldCount.intValue(); ii++) {
					String label = tTableLabelNames.get(ii);
					sCreateTblSql = ii.intValue() > 0 ? sCreateTblSql
							+ ShellUtil.ALLATORIxDEMO("") : 
									sCreateTblSql;
					sCreateTblSql += label + JsonValueBase.ALLATORIxDEMO("");
				}
				sCreateTblSql = sCreateTblSql + ShellUtil.ALLATORIxDEMO("");
				db.executeNonQuery(sCreateTblSql);
				// The select checks that the new table can be read; a null result leaves bSuccess
				// false and inserts nothing.
				JsonValue tTable = db.select(strTableName, "", "", "");
				if (null!=tTable) {
					Integer iRowCount = jData.size();
					for (Integer i = 0; i.intValue() < iRowCount.intValue(); i++) {
						// Array entries that are not objects are skipped.
						JsonObject jRowData = jData.get(i.intValue()).getValToObject();
						if(null==jRowData){
							continue;
						}
						JsonValue iRow = new JsonValue();
						for(Integer fldIdx = 0; fldIdx.intValue() < iFieldCount.intValue();fldIdx++){
							String field = tTableFieldNames.get(fldIdx.intValue());
							String label = tTableLabelNames.get(fldIdx);
							JsonValue sValue = jRowData.get(field);
							String sVal = "";
							if(null!=sValue){
								sVal = sValue.getValToString();
							}
							// A value found in the field's substitution table is replaced by the
							// mapped value; otherwise the original text is kept.
							if(fieldMap.containsKey(field)){
								XListHash enumMap = (XListHash)fieldMap.get(field);
								String sKey = (String)enumMap.getValueNoCase(sVal, null);
								if(null!=sKey){
									sVal = sKey;
								}
							}
							// Values are keyed by label so they line up with the created column
							// names.
							iRow.setAttrValue(label, sVal);
						}
						db.insertRecord(strTableName, iRow);
					}
					// insertRecord results are not checked, so true means the table was created
					// and readable, not that each insert succeeded.
					bSuccess = true;
				}
			}
		}while(false);
		db.close();
		return bSuccess;
	}
	/**
	 * Writes the rows to a sheet named after the normalized table name, replacing any sheet with
	 * that name and keeping the other sheets of an existing file; row 0 holds the labels and each
	 * array entry i goes to row i+1.
	 */
	public static boolean exportExcel(JsonValue jDS, String strFileName,
			String strTableName, String strFieldNameArr, JsonValue jFieldInfo) {
		boolean bSuccess = false;
		if (null == strFileName || strFileName.length() <= 0) {
			return bSuccess;
		}
		if (null == strTableName || strTableName.length() <= 0) {
			return bSuccess;
		}
		if (null == jDS || null == jFieldInfo) {
			return bSuccess;
		}
		FileUtil.createParentFolder(strFileName);
		Workbook wb = null;
		WritableWorkbook ww = null;
		WritableSheet wsheet = null;
		WritableCellFormat excelTitle = null;
		WritableCellFormat excelData = null;
		Label labelc = null;
		Integer i = 0;
		Integer j = 0;
		Integer rows = 0;
		Integer cols = 0;
		try {
			String sTblName = strTableName;
			sTblName = sTblName.trim()
					.replace(JsonValueBase.ALLATORIxDEMO(""), "");
			sTblName = StringUtil.trimStart(sTblName,ShellUtil.ALLATORIxDEMO(""));
			sTblName = StringUtil.trimEnd(sTblName,JsonValueBase.ALLATORIxDEMO(""));
			// An existing file is opened so createWorkbook can copy its sheets into the writable
			// workbook.
			if (FileUtil.isExistFile(strFileName)) {
				wb = Workbook.getWorkbook(new File(strFileName));
			}
			if (null != wb) {
				ww = Workbook.createWorkbook(new File(strFileName), wb);
			} else {
				ww = Workbook.createWorkbook(new File(strFileName));
			}
			// Only the first sheet whose name matches is removed, and the loop stops there, so the
			// sheet count it read is not used after a removal.
			for (i = 0, cols = ww.getNumberOfSheets(); i.intValue() < cols
					.intValue(); i++) {
				WritableSheet s = ww.getSheet(i.intValue());
				String sSheetName = s.getName();
				sSheetName = sSheetName.replace(ShellUtil.ALLATORIxDEMO(""), "");
				if (sTblName.equals(sSheetName)) {
					ww.removeSheet(i.intValue());
					break;
				}
			}
			wsheet = ww.createSheet(sTblName, ww.getNumberOfSheets() + 1);
			// Header cells get a thin border on all sides and a grey background; data cells get
			// only the border.
			excelTitle = new WritableCellFormat();
			excelTitle.setBorder(Border.ALL, BorderLineStyle.THIN);
			excelTitle.setBackground(Colour.GREY_25_PERCENT);
			excelData = new WritableCellFormat();
			excelData.setBorder(Border.ALL, BorderLineStyle.THIN);
			Integer rc = 0;
			XListHash fieldMap = getFieldEnumMap(jFieldInfo, JsonValueBase.ALLATORIxDEMO(""),ShellUtil.ALLATORIxDEMO(""),JsonValueBase.ALLATORIxDEMO(""));
			JsonArray jData = jDS.getValToArray();
			if (null != jData) {
				Integer iFieldCount = null;
				StringCollection tTableLabelNames = new StringCollection();
				StringCollection sFieldNames = new StringCollection();
				StringCollection sLabelNames = new StringCollection();
				StringCollection tTableFieldNames = new StringCollection();
				fillFieldColumns(jFieldInfo, ShellUtil.ALLATORIxDEMO(""),
						sFieldNames, JsonValueBase.ALLATORIxDEMO(""),
						sLabelNames);
				tTableFieldNames = ConvertUtil
						.toStringColl(strFieldNameArr);
				if (tTableFieldNames.size() <= 0) {
					tTableFieldNames = sFieldNames.clone();
				}
				// keep only known fields and collect their labels in the same order
				if (tTableFieldNames.size() > 0) {
					String sField = "";
					String sLabel = "";
					Integer nFldIdx = -1;
					for (Integer ii = tTableFieldNames.size() - 1; ii
							.intValue() >= 0; ii = ii.intValue() - 1) {
						sField = tTableFieldNames.get(ii);
						nFldIdx = sFieldNames.lastIndexOf(sField);
						if (nFldIdx >= 0) {
							tTableFieldNames.set(ii.intValue(),
									sField);
							sLabel = sLabelNames.get(nFldIdx);
							tTableLabelNames.add(0, sLabel);
							sFieldNames.remove(nFldIdx.intValue());
							sLabelNames.remove(nFldIdx.intValue());
						} else {
							tTableFieldNames.remove(ii);
						}
					}
				}
				iFieldCount = tTableFieldNames.size();
				// Header labels fill row rc, which is still 0 here.
				for (Integer ii = 0; ii.intValue() < iFieldCount.intValue(); ii++) {
					String sLabelName = tTableLabelNames.get(ii);
					labelc = new Label(ii.intValue(), rc,
							sLabelName, excelTitle);
					wsheet.addCell(labelc);
				}
				rows = jData.size();
				for (i = 0; i.intValue() < rows.intValue(); i++) {
					JsonObject jRowData = jData.get(i.intValue()).getValToObject();
					if (null == jRowData) {
						continue;
					}
					for (j = 0; j.intValue() < iFieldCount.intValue(); j++) {
						String field = tTableFieldNames.get(j);
						String sValue = "";
						JsonValue value = jRowData.get(field);
						if (null != value) {
							sValue = value.getValToString();
						}
						if (fieldMap.containsKey(field)) {
							XListHash enumMap = (XListHash) fieldMap.get(field);
							String sKey = (String) enumMap
									.getValueNoCase(sValue, null);
							if (null != sKey) {
								sValue = sKey;
							}
						}
						// The row comes from the array index, so a skipped non-object entry leaves
						// its row empty.
						rc = i + 1;
						Label labelC = new Label(j.intValue(), rc, sValue, excelData);
						wsheet.addCell(labelC);
					}
				}
				// bSuccess is set before write; if jData is null the workbook is still written,
				// with an empty sheet, and false is returned.
				bSuccess = true;
			}
			ww.write();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Both workbooks are closed in their own try blocks so a failure closing one does not
			// stop closing the other.
			if (null != wb) {
				try {
					wb.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (null != ww) {
				try {
					ww.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return bSuccess;
	}
	/**
	 * Lists the FieldID of each field of the table's structure, in the order getFields returns
	 * them; returns null when either name is empty or the database or table cannot be found.
	 */
	static StringCollection getDbFieldNames(String strFileName, String strTableName) {
		StringCollection fieldNames = null;
		if(null==strFileName || strFileName.length()<=0){
			return fieldNames;
		}
		if(null==strTableName || strTableName.length()<=0){
			return fieldNames;
		}
		String sqliteFileName = JsonValueBase.ALLATORIxDEMO("") + strFileName + ShellUtil.ALLATORIxDEMO("");
		SqlDB db = SqlDB.getSqlDB(sqliteFileName, null);
		if (null!=db) {
			db.setEnablePrintStackTrace(false);
			SqlDBTable tblInfo = db.getDBTable(strTableName);
			if(null!=tblInfo){
				fieldNames = new StringCollection();
				Vector<SqlDBTableField> fields = tblInfo.getFields();
				Integer fieldCount = fields.size();
				for(Integer i=0;i<fieldCount;i++){
					SqlDBTableField cField = fields.get(i);
					fieldNames.add(cField.FieldID);
				}
			}
		}
		return fieldNames;
	}
	/**
	 * Reads the matching sheet into rows keyed by its header cells, then converts them with
	 * convertJsonArray; returns null when either name is empty, no sheet matches, the sheet has no
	 * rows, or reading fails.
	 */
	public static JsonValue importExcel(String strFileName, String strTableName, JsonValue jFieldInfo) {
		JsonValue ds = null;
		if (null == strFileName || strFileName.length() <= 0) {
			return ds;
		}
		if (null == strTableName || strTableName.length() <= 0) {
			return ds;
		}
		Workbook wb = null;
		Sheet s = null;
		Integer i = 0;
		Integer j = 0;
		Integer rows = 0;
		Integer cols = 0;
		try {
			wb = Workbook.getWorkbook(new File(strFileName));
			String sTblName = strTableName;
			// The table name and sheet names are normalized as in getExcelFieldNames before the
			// exact comparison.
			sTblName = sTblName.trim()
					.replace(ShellUtil.ALLATORIxDEMO(""), "");
			sTblName = StringUtil.trimStart(sTblName,JsonValueBase.ALLATORIxDEMO(""));
			sTblName = StringUtil.trimEnd(sTblName,ShellUtil.ALLATORIxDEMO(""));
			for (i = 0, cols = wb.getNumberOfSheets(); i.intValue() < cols.intValue(); i++) {
				s = wb.getSheet(i.intValue());
				String sSheetName = s.getName();
				sSheetName = sSheetName.replace(JsonValueBase.ALLATORIxDEMO(""), "");
				if (sTblName.equals(sSheetName)) {
					break;
				}
				s = null;
			}
			if (null != s) {
				rows = s.getRows();
				cols = s.getColumns();
				if (rows.intValue() > 0) {
					JsonValue jData = new JsonValue();
					StringCollection fieldNames = new StringCollection();
					for (j = 0; j.intValue() < cols.intValue(); j++) {
						Cell cell = s.getCell(j.intValue(), 0);
						String sName = cell.getContents();
						if (StringUtil.isEmpty(sName)) {
							sName = ShellUtil.ALLATORIxDEMO("")
									+ ConvertUtil.toString(j + 1);
						}
						fieldNames.add(sName);
					}
					// Data starts at row 1 because row 0 supplied the names; every column is read
					// for each row, so empty cells give their empty contents.
					for (Integer ii = 1; ii.intValue() < rows.intValue(); ii++) {
						JsonValue iRow = new JsonValue();
						for (Integer jj = 0; jj.intValue() < cols.intValue(); jj++) {
							Cell cell = s.getCell(jj.intValue(), ii.intValue());
							String sValue = cell.getContents();
							String sName = fieldNames.get(jj);
							iRow.setAttrValue(sName, sValue);
						}
						jData.appendArrItemByRef(iRow);
					}
					// After conversion only fields listed in jFieldInfo remain, renamed to their
					// labels.
					ds = convertJsonArray(jData, jFieldInfo);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != wb) {
				wb.close();
			}
		}
		return ds;
	}
	/**
	 * Builds a new array in which each row keeps only the fields listed in jFieldInfo, keyed by
	 * label and with values passed through the field's substitution table. Example: field info
	 * with field a, label A and a table mapping 1 to One turns the row {a:1} into {A:One}. Returns
	 * null for a null or non-array jDS, a null jFieldInfo, or field info with no complete
	 * field/label pair.
	 */
	public static JsonValue convertJsonArray(JsonValue jDS, JsonValue jFieldInfo) {
		JsonValue retValue = null;
		if (null == jDS || 
				!jDS.isArray() ||
				null == jFieldInfo) {
			return retValue;
		}
		JsonArray jData = jDS.getValToArray();
		do {
			XListHash fieldMap = getFieldEnumMap(jFieldInfo, ShellUtil.ALLATORIxDEMO(""),JsonValueBase.ALLATORIxDEMO(""),ShellUtil.ALLATORIxDEMO(""));
			if (null == jData) {
				break;
			}
			Integer iFieldCount = null;
			StringCollection sFieldNames = new StringCollection();
			StringCollection sLabelNames = new StringCollection();
			StringCollection tTableFieldNames = new StringCollection();
			fillFieldColumns(jFieldInfo, JsonValueBase.ALLATORIxDEMO(""), sFieldNames,
					ShellUtil.ALLATORIxDEMO(""), sLabelNames);
			// Every known field is used, in field-info order, so sLabelNames stays index-aligned
			// with tTableFieldNames.
			tTableFieldNames = sFieldNames.clone();
			iFieldCount = tTableFieldNames.size();
			if (iFieldCount.intValue() <= 0) {
				break;
			}
			retValue = new JsonValue();
			Integer iRowCount = jData.size();
			for (Integer i = 0; i.intValue() < iRowCount.intValue(); i++) {
				JsonValue iRow = new JsonValue();
				JsonValue jRowData = jData.get(i.intValue());
				for (Integer fldIdx = 0; fldIdx.intValue() < iFieldCount.intValue(); fldIdx++) {
					String field = tTableFieldNames.get(fldIdx.intValue());
					String label = sLabelNames.get(fldIdx.intValue());
					// A missing attribute is read with an empty-string default and converted to
					// text before substitution.
					JsonValue sValue = jRowData.getAttrValue(field, "");
					String sVal = sValue.getValToString();
					if (fieldMap.containsKey(field)) {
						XListHash enumMap = (XListHash) fieldMap.get(field);
						String sKey = (String) enumMap.getValueNoCase(sVal, null);
						if (null != sKey) {
							sVal = sKey;
						}
					}
					iRow.setAttrValue(label, sVal);
				}
				retValue.appendArrItemByRef(iRow);
			}
		} while (false);
		return retValue;
	}
	/**
	 * Builds a map from the value of strSrcAttrName to the value of strDescAttrName over the
	 * entries of a JSON array; entries with either value empty are skipped, and a null or
	 * non-array input gives an empty map.
	 */
	private static XListHash getFieldMap(JsonValue jFieldInfo,String strSrcAttrName ,String strDescAttrName) {
		XListHash fieldMap = new XListHash();
		if (null != jFieldInfo) {
			JsonArray cArray = jFieldInfo.getValToArray();
			if (null != cArray) {
				String sField = "";
				String sLabel = "";
				JsonValue cField = null;
				Integer nArrayCount = cArray.size();
				for (Integer nArrayIndex = 0; nArrayIndex < nArrayCount; nArrayIndex++) {
					cField = cArray.get(nArrayIndex);
					sField = cField.getAttrValue(strSrcAttrName, "").getValToString();
					sLabel = cField.getAttrValue(strDescAttrName, "").getValToString();
					if (sField != null && sField.length() > 0 && sLabel != null
							&& sLabel.length() > 0) {
						fieldMap.put(sField, sLabel);
					}
				}
			}
		}
		return fieldMap;
	}
	/**
	 * Builds a map from each field name to that field's substitution table, read from a fixed
	 * nested attribute with getFieldMap; fields with an empty name or an empty table are left out,
	 * so containsKey tells callers whether a field has substitutions.
	 */
	private static XListHash getFieldEnumMap(JsonValue jFieldInfo,
			String strAttrFieldName,String strSrcAttrEnumName,String strDescAttrEnumName) {
		XListHash fieldMap = new XListHash();
		if (null != jFieldInfo) {
			JsonArray cArray = jFieldInfo.getValToArray();
			if (null != cArray) {
				do {
					JsonValue cField = null;
					JsonValue cEnum = null;
					String sField = "";
					Integer nArrayCount = cArray.size();
					for (Integer nArrayIndex = 0; nArrayIndex < nArrayCount; nArrayIndex++) {
						cField = cArray.get(nArrayIndex);
						sField = cField.getAttrValue(strAttrFieldName, "").getValToString();
						if (sField.length() <= 0) {
							continue;
						}
						cEnum = cField.getAttrValue(JsonValueBase.ALLATORIxDEMO(""));
						XListHash retMap = getFieldMap(cEnum,strSrcAttrEnumName,strDescAttrEnumName);
						if (null != retMap && retMap.size() > 0) {
							fieldMap.put(sField, retMap);
						}
					}
				} while (false);
			}
		}
		return fieldMap;
	}
	/**
	 * Appends field names and labels from the field info to the two given collections, which are
	 * not cleared first; nothing is added when any argument is null or the field info is not an
	 * array.
	 */
	private static void fillFieldColumns(JsonValue jFieldInfo,
			String strSrcAttrName,StringCollection strRetSrcColl, String strDescAttrName,StringCollection strRetDescColl) {
		if (null == jFieldInfo) {
			return;
		}
		if (null == strRetSrcColl) {
			return;
		}
		if (null == strRetDescColl) {
			return;
		}
		do {
			JsonArray cArray = jFieldInfo.getValToArray();
			if (null == cArray) {
				break;
			}
			String sField = "";
			String sLabel = "";
			JsonValue cField = null;
			Integer nArrayCount = cArray.size();
			for (Integer nArrayIndex = 0; nArrayIndex < nArrayCount; nArrayIndex++) {
				cField = cArray.get(nArrayIndex);
				sField = cField.getAttrValue(strSrcAttrName, "").getValToString();
				sLabel = cField.getAttrValue(strDescAttrName, "").getValToString();
				// A pair is added only when both values are non-empty, so the two collections
				// always grow together and share indexes.
				if (sField != null && sField.length() > 0 && sLabel != null
						&& sLabel.length() > 0) {
					strRetSrcColl.add(sField);
					strRetDescColl.add(sLabel);
				}
			}
		} while (false);
	}
	/**
	 * Splits a trimmed string on strDelim while treating text between double quotes as one piece;
	 * quotes are kept in the pieces for unquoteCsvValue to strip. Returns an empty collection for
	 * null or empty text or a null delimiter, and the whole trimmed string when the delimiter is
	 * empty.
	 */
	private static StringCollection splitCsvLine(String str,String strDelim) {
		StringCollection value = new StringCollection();
		if(null==str || str.length()<=0){
			return value;
		}
		if(null==strDelim){
			return value;
		}
		str = str.trim();
		if(null==strDelim || strDelim.length()<=0){
			value.add(str);
			return value;
		}
		Integer nStart = 0;
		Integer nPos = 0;
		Integer nDelimLen = strDelim.length();
		// delimiters inside double-quoted sections are skipped
		Integer nQuotePos = str.indexOf('"',nPos);
		// Example with delimiter comma on a,"b,c",d: the first piece a is cut at 1; the next comma
		// at 4 lies after the quote at 2, so the closing quote at 6 is found and the scan resumes
		// at 7; the comma at 7 cuts "b,c" from 2 with length 5; the last piece d is taken when no
		// delimiter remains, and nPos becomes -1 to end the loop.
		while (nPos >= 0) {
			Integer nDelimPos = str.indexOf(strDelim, nPos);
			// When no delimiter remains, nDelimPos is -1 and this test is false, so a quote after
			// the last delimiter is not scanned.
			if (nQuotePos >= 0 && nQuotePos < nDelimPos) {
				Integer nQuoteEnd = indexOfClosingQuote(str, nQuotePos + 1);
				// An unclosed quote makes the rest of the string, from the current piece's start,
				// the final piece.
				if (nQuoteEnd < 0) {
					value.add(StringUtil.substr(str, nStart));
					return value;
				}
				nPos = nQuoteEnd + 1;
				// The next opening quote is searched after the closing one, so each quoted section
				// is skipped once.
				nDelimPos = str.indexOf('"', nQuoteEnd + 1);
				nQuotePos = nDelimPos;
				continue;
			}
			if (nDelimPos >= 0) {
				nPos = nDelimPos + nDelimLen;
				// The piece runs from nStart up to the delimiter, since nPos - nStart - nDelimLen
				// equals the delimiter position minus nStart.
				value.add(StringUtil.substr(str, nStart, nPos - nStart - nDelimLen));
			} else {
				// A trailing delimiter leaves nStart at the string's end, so no empty last piece
				// is added.
				if (nStart < str.length()) {
					value.add(StringUtil.substr(str, nStart));
				}
				nPos = nDelimPos;
			}
			nStart = nPos;
		}
		return value;
	}
	/**
	 * Splits the text into records and each record into fields with fixed delimiters, takes the
	 * first record as unquoted column names, and converts the remaining records with
	 * convertJsonArray; returns null for empty text, no records or no column names.
	 */
	public static JsonValue importCSVString(String strCSV, JsonValue jFieldInfo) {
		JsonValue ds = null;
		if(null==strCSV || strCSV.length()<=0){
			return ds;
		}
		StringCollection values = new StringCollection();
		Integer i = 0;
		Integer j = 0;
		String value = "";
		Integer iLineCount = 0;
		Integer iFieldCount = 0;
		do{
			// The quote-aware split lets a quoted value contain the record delimiter without
			// ending the record.
			values = splitCsvLine(strCSV,JsonValueBase.ALLATORIxDEMO(""));
			iLineCount = values.size();
			if(iLineCount.intValue()<=0){
				break;
			}
			JsonValue jData = null;
			StringCollection fieldNames = new StringCollection();
			String line = values.get(0);
			line = StringUtil.trim(line, ShellUtil.ALLATORIxDEMO(""));
			fieldNames = splitCsvLine(line,JsonValueBase.ALLATORIxDEMO(""));
			for (i = fieldNames.size() - 1; i.intValue() >= 0; i--) {
				String sName = fieldNames.get(i);
				sName = unquoteCsvValue(sName);
				fieldNames.set(i, sName);
			}
			iFieldCount = fieldNames.size();
			if (iFieldCount.intValue() <= 0) {
				break;
			}
			jData = new JsonValue();
			for (i = 1; i.intValue() < iLineCount.intValue(); i++) {
				JsonValue iRow = new JsonValue();
				line = values.get(i);
				line = StringUtil.trim(line, ShellUtil.ALLATORIxDEMO(""));
				StringCollection rowValues = splitCsvLine(line,JsonValueBase.ALLATORIxDEMO(""));
				Integer iValCount = rowValues.size();
				// Only min(header count, value count) columns are set, so extra values are dropped
				// and missing trailing fields are absent from the row.
				for (j = 0; j.intValue() < iFieldCount.intValue() && j.intValue() < iValCount.intValue(); j++) {
					String sValue = rowValues.get(j.intValue());
					String sName = fieldNames.get(j);
					value = unquoteCsvValue(sValue);
					iRow.setAttrValue(sName, value);
				}
				jData.appendArrItemByRef(iRow);
			}
			ds = convertJsonArray(jData, jFieldInfo);
		}while(false);
		return ds;
	}
	/**
	 * Returns the first line of the file decoded with strEncoding, or null when the name is null,
	 * the file cannot be opened, or reading fails; both the reader and the stream are closed
	 * before returning.
	 */
	private static String readFirstLine(String strFileName, String strEncoding) {
		String firstLine = null;
		if(null==strFileName){
			return firstLine;
		}
		do{
			FileInputStream inputStream = null;
			try{
				inputStream = new FileInputStream(strFileName);
			}catch(Exception ex){
				break;
			}
			if(null==inputStream){
				break;
			}
			try{
				InputStreamReader inputStreamReader = new InputStreamReader(inputStream,strEncoding);
				BufferedReader reader = new BufferedReader(inputStreamReader);
				firstLine = reader.readLine();
				reader.close();
				inputStreamReader.close();
			}catch(Exception ex){
			}
			try{
				inputStream.close();
			}catch(Exception ex){
			}
		}while(false);
		return firstLine;
	}
	/**
	 * Writes exportCSVString output, with the header line, to the file; returns false for an empty
	 * file name or empty output, in which case no folder or file is created.
	 */
	public static boolean exportCSV(JsonValue jDS,String strFileName,String strFieldNameArr,JsonValue jFieldInfo,String strEncoding){
		boolean bSuccess = false;
		if(null==strFileName || strFileName.length()<=0){
			return bSuccess;
		}
		do{
			String value = exportCSVString(jDS,strFieldNameArr,jFieldInfo,true);
			if(null==value || value.length()<=0){
				break;
			}
			FileUtil.createParentFolder(strFileName);
			bSuccess = FileUtil.stringToStream(value, strFileName, strEncoding);
		}while(false);
		return bSuccess;
	}
	/**
	 * Returns the index of the first double quote at or after nStart that is not part of a doubled
	 * pair, or -1 when there is none or nStart is past the end; a negative nStart is treated as 0.
	 */
	private static int indexOfClosingQuote(String str,int nStart){
		int iValue = -1;
		if(null==str){
			return iValue;
		}
		if(nStart<0){
			nStart = 0;
		}
		Integer nStrLen = str.length();
		if(nStrLen.intValue()<=0){
			return iValue;
		}
		if(nStart>=nStrLen){
			return iValue;
		}
		for(Integer i=nStart;i<nStrLen.intValue();i++){
			char ch = str.charAt(i);
			if(ch=='"'){
				// a doubled quote is an escaped quote
				if(i+1<nStrLen.intValue()){
					if(str.charAt(i+1)=='"'){
						i++;
						continue;
					}
				}
				// Example: in x""y" scanning from 0, the pair at 1 and 2 is skipped and 4 is
				// returned.
				iValue = i;
				break;
			}
		}
		return iValue;
	}
	/**
	 * Wraps the value between fixed strings, after replacing one fixed substring with another,
	 * when it contains any of four fixed substrings; otherwise returns it unchanged. strVal must
	 * not be null, since indexOf is called on it.
	 */
	private static String quoteCsvValue(String strVal,boolean bStrType){
		String value = strVal;
		if(value.indexOf(ShellUtil.ALLATORIxDEMO(""))>=0
				|| value.indexOf(JsonValueBase.ALLATORIxDEMO(""))>=0 || value.indexOf(ShellUtil.ALLATORIxDEMO(""))>=0
				|| value.indexOf(JsonValueBase.ALLATORIxDEMO(""))>=0){
			value = value.replace(ShellUtil.ALLATORIxDEMO(""), JsonValueBase.ALLATORIxDEMO(""));
			value = ShellUtil.ALLATORIxDEMO("") + value + JsonValueBase.ALLATORIxDEMO("");
		}
		return value;
	}
	/**
	 * Joins the strings with strDelim, quoting each through quoteCsvValue only when
	 * bAnalysisMultiLineText is true; a null collection or delimiter gives an empty string.
	 */
	public static String StringCollToCSV(StringCollection strColl,String strDelim,boolean bAnalysisMultiLineText){
		StringBuilder value = new StringBuilder();
		if(null==strColl || null==strDelim){
			return value.toString();
		}
		Integer iValCount = strColl.size();
		for(Integer ii=0;ii<iValCount.intValue();ii++){
			String sVal = strColl.get(ii);
			boolean bIsStrType = true;
			if(ii.intValue()>0){
				value.append(strDelim);
			}
			if(bAnalysisMultiLineText){
				sVal = quoteCsvValue(sVal,bIsStrType);
			}
			value.append(sVal);
		}
		return value.toString();
	}
	/**
	 * Reads the whole file as text and parses it with importCSVString, so a null result from
	 * reading gives null.
	 */
	public static JsonValue importCSV(String strFileName,JsonValue jFieldInfo,String strEncoding) {
		String csvContent = FileUtil.streamToString(strFileName, strEncoding);
		return importCSVString(csvContent,jFieldInfo);
	}
	/**
	 * Returns the unquoted column names from the first record of the text, or null for null or
	 * empty text or when no record is found.
	 */
	public static StringCollection getCSVStringFieldNames(String strCSV){
		StringCollection fieldNames = null;
		if(null==strCSV || strCSV.length()<=0){
			return fieldNames;
		}
		do{
			StringCollection values = new StringCollection();
			values = splitCsvLine(strCSV,ShellUtil.ALLATORIxDEMO(""));
			Integer iLineCount = values.size();
			if(iLineCount.intValue()<=0){
				break;
			}
			String line = values.get(0);
			line = StringUtil.trim(line, JsonValueBase.ALLATORIxDEMO(""));
			fieldNames = splitCsvLine(line,ShellUtil.ALLATORIxDEMO(""));
			for (Integer i = fieldNames.size() - 1; i.intValue() >= 0; i--) {
				String sName = fieldNames.get(i);
				sName = unquoteCsvValue(sName);
				fieldNames.set(i.intValue(), sName);
			}
			break;
		}while(false);
		return fieldNames;
	}
	/**
	 * Splits one line on strDelim and, when bAnalysisMultiLineText is true, strips the quotes from
	 * each piece.
	 */
	public static StringCollection CSVToStringColl(String str, String strDelim,boolean bAnalysisMultiLineText){
		StringCollection value = new StringCollection();
		value = splitCsvLine(str,strDelim);
		if(bAnalysisMultiLineText){
			for (Integer i = value.size() - 1; i.intValue() >= 0; i--) {
				String sName = value.get(i);
				sName = unquoteCsvValue(sName);
				value.set(i.intValue(), sName);
			}
		}
		return value;
	}
	/**
	 * Reads only the first line of the file, so an unreadable file gives null through
	 * getCSVStringFieldNames.
	 */
	public static StringCollection getCSVFieldNames(String strFileName,String strEncoding) {
		String line = readFirstLine(strFileName,strEncoding);
		return getCSVStringFieldNames(line);
	}
	/**
	 * Removes one character from each end, and replaces a fixed substring in what remains, only
	 * when the value is at least two characters long and starts and ends with fixed strings; other
	 * values, including null, are returned as they are.
	 */
	private static String unquoteCsvValue(String strVal) {
		String sValue = strVal;
		if (sValue != null && sValue.length() >= 2) {
			if (sValue.startsWith(ShellUtil.ALLATORIxDEMO(""))
					&& sValue.endsWith(JsonValueBase.ALLATORIxDEMO(""))) {
				sValue = StringUtil.substr(sValue, 1, sValue.length() - 2);
				sValue = sValue.replace(ShellUtil.ALLATORIxDEMO(""), JsonValueBase.ALLATORIxDEMO(""));
			}
		}
		return sValue;
	}
	
	/**
	 * Same as the four-argument form with the header line included.
	 */
	public static String exportCSVString(JsonValue jDS,String strFieldNameArr,JsonValue jFieldInfo){
		return exportCSVString(jDS, strFieldNameArr, jFieldInfo, true);
	}
	/**
	 * Builds delimited text with an optional header line of labels followed by one line per object
	 * row, using the same field selection, ordering and substitution as exportExcel; returns an
	 * empty string when jDS or jFieldInfo is null or jDS is not an array.
	 */
	public static String exportCSVString(JsonValue jDS, String strFieldNameArr,JsonValue jFieldInfo, boolean bExportFieldLine) {
		String value = "";
		do{
			if(null==jDS || null==jFieldInfo){
				break;
			}
			XListHash fieldMap = getFieldEnumMap(jFieldInfo, ShellUtil.ALLATORIxDEMO(""),JsonValueBase.ALLATORIxDEMO(""),ShellUtil.ALLATORIxDEMO(""));
			JsonArray jData = jDS.getValToArray();
			if (null == jData) {
				break;
			}
			StringBuilder sBuf = new StringBuilder();
			Integer iFieldCount = null;
			StringCollection tTableLabelNames = new StringCollection();
			StringCollection sFieldNames = new StringCollection();
			StringCollection sLabelNames = new StringCollection();
			StringCollection tTableFieldNames = new StringCollection();
			fillFieldColumns(jFieldInfo, JsonValueBase.ALLATORIxDEMO(""),sFieldNames, ShellUtil.ALLATORIxDEMO(""),sLabelNames);
			tTableFieldNames = ConvertUtil.toStringColl(strFieldNameArr);
			if (tTableFieldNames.size() <= 0) {
				tTableFieldNames = sFieldNames.clone();
			}
			// keep only known fields and collect their labels in the same order
			if (tTableFieldNames.size() > 0) {
				String sField = "";
				String sLabel = "";
				Integer nFldIdx = -1;
				for (Integer i = tTableFieldNames.size() - 1; i.intValue() >= 0; i--) {
					sField = tTableFieldNames.get(i);
					nFldIdx = sFieldNames.lastIndexOf(sField);
					if (nFldIdx >= 0) {
						tTableFieldNames.set(i.intValue(), sField);
						sLabel = sLabelNames.get(nFldIdx);
						tTableLabelNames.add(0, sLabel);
						sFieldNames.remove(nFldIdx.intValue());
						sLabelNames.remove(nFldIdx.intValue());
					} else {
						tTableFieldNames.remove(i);
					}
				}
			}
			iFieldCount = tTableFieldNames.size();
			if (bExportFieldLine) {
				// The separator goes before each label except when the buffer is empty; labels
				// from fillFieldColumns are never empty, so this matches separating by index.
				for (Integer a = 0; a.intValue() < iFieldCount.intValue(); a++) {
					String sLabelName = tTableLabelNames.get(a);
					if (sBuf.length() > 0) {
						sBuf.append(JsonValueBase.ALLATORIxDEMO(""));
					}
					sBuf.append(sLabelName);
				}
				// The header terminator is appended even when no fields were kept.
				sBuf.append(ShellUtil.ALLATORIxDEMO(""));
			}
			Integer iRowCount = jData.size();
			for (Integer r = 0; r.intValue() < iRowCount.intValue(); r++) {
				// Non-object entries produce no line.
				JsonObject jRowData = jData.get(r.intValue()).getValToObject();
				if (null == jRowData) {
					continue;
				}
				for (Integer f = 0; f.intValue() < iFieldCount.intValue(); f++) {
					boolean bIsStrType = true;
					String field = tTableFieldNames.get(f.intValue());
					String sValue = "";
					JsonValue cValue = jRowData.get(field);
					if (null != cValue) {
						sValue = cValue.getValToString();
						bIsStrType = cValue.isString();
					}
					// Fields with a substitution table have their value replaced when the table
					// holds an entry for it.
					if (fieldMap.containsKey(field)) {
						XListHash enumMap = (XListHash) fieldMap.get(field);
						String sKey = (String) enumMap.getValueNoCase(sValue, null);
						if (null != sKey) {
							sValue = sKey;
						}
						bIsStrType = true;
					}
					if (f.intValue() > 0) {
						sBuf.append(JsonValueBase.ALLATORIxDEMO(""));
					}
					// Each value is quoted when it contains any of the substrings checked by
					// quoteCsvValue, so separators inside values survive importCSVString.
					sValue = quoteCsvValue(sValue, bIsStrType);
					sBuf.append(sValue);
				}
				// Each row, including the last, ends with the record terminator.
				sBuf.append(ShellUtil.ALLATORIxDEMO(""));
			}
			value = sBuf.toString();
		}while(false);
		return value;
	}
}
