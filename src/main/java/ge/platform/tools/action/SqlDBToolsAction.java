/*
 * Gives platform administrators, through exported action methods, database tools: dumping chosen
 * tables as a zipped SQL script sent to the HTTP response, listing tables, reading the schema, and
 * running batches of query or update statements. Each public method first checks
 * PlatUtil.isPAdmin() and otherwise returns without setting bResult. Script batches pass through
 * splitSQLStatements, which uses splitByDelimiter and indexOfQuoteEnd to cut a script at a
 * delimiter that is outside single-quoted literals. Each statement then runs on its own, so a
 * failing statement is reported in its own result line and the rest still run. getRowCount sets
 * how many pages the data dump reads per table.
 */
package ge.platform.tools.action;

import ge.platform.ActionBase;
import ge.platform.PlatUtil;
import ge.platform.metadata.manage.action.MDPrint1;
import ge.platform.tools.ToolsBase;

import java.io.FileInputStream;

import xos.ConvertUtil;
import xos.FileUtil;
import xos.JsonUtil;
import xos.StringUtil;
import xos.Util;
import xos.ZipUtil;
import xos.ajax.ExportClass;
import xos.ajax.ExportMethod;
import xos.http.HttpContext;
import xos.json.JsonArray;
import xos.json.JsonValue;
import xos.lang.DateTime;
import xos.lang.StringCollection;
import xos.lang.XOSBResult;
import xos.sql.db.SqlDB;
import xos.sql.db.SqlDBSchema;
import xos.sql.db.SqlDBTable;
import xos.thread.StopWatch;

@ExportClass(copyrightState = ExportClass.CopyrightStateRequirement.None, moduleID = "DBToolsAction")
public class SqlDBToolsAction extends ToolsBase {
	public SqlDBToolsAction(){
		 
	}
	
	/**
	 * Writes an SQL script for the tables named in strTableIDArr, zips it and streams the zip to
	 * the current HTTP response as a download. strOption is split into flags that turn on the
	 * CREATE part and the INSERT data part. The connection must open and the schema must load, or
	 * strError is set instead. Table names not found in the schema are skipped in both passes.
	 */
	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
	public XOSBResult BuildSQLFile(String strOption, String strTableIDArr){
		XOSBResult result = new XOSBResult();
		
		SqlDB sqlAcc = getSqlDB();
		boolean bRet = false;
		
		// The admin check comes first, so open() is never attempted for other callers.
		if(PlatUtil.isPAdmin() && sqlAcc.open()){
			StringCollection strOptions = ConvertUtil.toStringColl(strOption, MDPrint1.decodeString(""));
			StringCollection strIdArr = ConvertUtil.toStringColl(strTableIDArr, ActionBase.decodeString(""));
			
			SqlDBSchema oDB = sqlAcc.getDBSchema();
			
			if(oDB != null){
				// SQL printing is off for the bulk reads below, which issue one page query per
				// 10000 rows.
				sqlAcc.setEnablePrintSQL(false);
				StopWatch oSW = new StopWatch();
				oSW.start();
				
				boolean bCreate = strOptions.containsNoCase(MDPrint1.decodeString(""));
				boolean bData = strOptions.containsNoCase(ActionBase.decodeString(""));
				
				// strBase joins the catalog name with a timestamp that has no separators, so
				// exports made at different times get distinct file names.
				String strBase = sqlAcc.getDSN().InitialCatalog + MDPrint1.decodeString("") + ConvertUtil.dateTimeToNoSplitString(DateTime.now());
				String strSQLFile = Util.addDataFilePathToFileName(ActionBase.decodeString("") + strBase + MDPrint1.decodeString(""));
				String strZipFile = Util.addDataFilePathToFileName(ActionBase.decodeString("") + strBase + MDPrint1.decodeString(""));
				
				// Deletes the folder that holds the SQL file and recreates the parent folder, so
				// the appends below do not add to an earlier script.
				FileUtil.deleteFolder(FileUtil.getFilePath(strSQLFile), true, true);
				FileUtil.createParentFolder(strSQLFile);
				
				String strDownloadFile = strBase + ActionBase.decodeString("");
				
				StringBuilder sbResult = new StringBuilder();
				String strEnc = MDPrint1.decodeString("");
				// Rows are read 10000 per page, which limits how many rows each result set holds
				// in memory.
				int nLimit = 10000;
				int nCount = strIdArr.size();
				
				if(bCreate){
					for(int i = 0; i < nCount; i++){
						String strTableName = strIdArr.get(i);
						SqlDBTable dbTable = oDB.getTable(strTableName);
						if(dbTable != null){
							String strCreate = sqlAcc.buildCreateSQL(dbTable, false);
							sbResult.append(strCreate + ActionBase.decodeString(""));
						}
					}
				}
				
				// This fixed text sits between the CREATE part and the data part and is written
				// even when neither flag is set.
				sbResult.append(MDPrint1.decodeString(""));
				sbResult.append(ActionBase.decodeString(""));
				sbResult.append(MDPrint1.decodeString(""));
				sbResult.append(ActionBase.decodeString(""));
				sbResult.append(MDPrint1.decodeString(""));
				sbResult.append(ActionBase.decodeString(""));
				
				// The schema part is written before any data, so the buffer is empty again when
				// the insert batches start.
				FileUtil.appendTextLine(strSQLFile, sbResult.toString(), strEnc);
				sbResult.setLength(0);
				
				if(bData){
					for(int i = 0; i < nCount; i++){
						String strTableName = strIdArr.get(i);
						if(oDB.getTable(strTableName) == null){
							continue;
						}
						Long rowCount = getRowCount(sqlAcc, strTableName, null);
						// The page count rounds up. For example, 25000 rows with nLimit 10000
						// gives ceil(2.5) = 3 pages, and an empty table gives 0 pages, so no page
						// is read. nStart counts pages from 0 and is passed to selectPage together
						// with nLimit.
						int nPage = (int)Math.ceil(rowCount / (double)nLimit);
						
						for(int nStart = 0; nStart < nPage; nStart++){
							JsonValue oPage = sqlAcc.selectPage(strTableName, MDPrint1.decodeString(""), null, null, nLimit, nStart, ActionBase.decodeString(""));
							// The rows come from one attribute of the page result. A null page
							// stays null and goes to buildSQLInsert unchanged.
							if(oPage != null) oPage = oPage.getAttrValue(MDPrint1.decodeString(""), "");
							String strSQL = sqlAcc.buildSQLInsert(strTableName, oPage, false);
							
							if(strSQL.length() > 0){
								sbResult.append(strSQL + ActionBase.decodeString(""));
							}
							
							// flush to file once the buffer exceeds 1 MB
							if(sbResult.length() > 1024 * 1024){
								FileUtil.appendTextLine(strSQLFile, sbResult.toString(), strEnc);
								sbResult.setLength(0);
							}
						}
					}
					
					// Writes whatever the buffer still holds after the last flush, which is at
					// most 1 MB.
					if(sbResult.length() > 0)
						FileUtil.appendTextLine(strSQLFile, sbResult.toString(), strEnc);
				}
				
				// Every read is done at this point, so the connection is closed before the slower
				// zip step.
				sqlAcc.close();
				
				// The result of compressFiles decides between streaming the download and reporting
				// an error.
				bRet = ZipUtil.compressFiles(strSQLFile, strZipFile, false);			
				
				if(bRet){
					Integer nBuffer = 1024 * 8;
					Long nZipSize = FileUtil.getFileSize(strZipFile);
					
					HttpContext oCtx = HttpContext.getHttpContext();
					oCtx.setResponseContentType(MDPrint1.decodeString(""));
					oCtx.setResponseHeader(ActionBase.decodeString(""), MDPrint1.decodeString("") + strDownloadFile);
					// The size header carries the byte length of the zip, read from the file
					// before streaming starts.
					oCtx.setResponseHeader(ActionBase.decodeString(""), ConvertUtil.toString(nZipSize.longValue()));
					
					try{
						Integer nRead = 0;
						FileInputStream  oFs = new FileInputStream(strZipFile);
						byte[] byBuf = new byte[nBuffer];
						
						// Copies the zip to the response in 8 KB chunks, and a read shorter than
						// the buffer ends the loop.
						while((nRead = oFs.read(byBuf)) > 0){
							oCtx.write(byBuf, 0, nRead);
							if(nRead < nBuffer){
								break;
							}
						}
						oFs.close();						
					}
					catch(Exception oExp){
						 oExp.printStackTrace();
					}
				
					// Both temporary files are removed even when the copy threw, because the
					// exception is only printed.
					FileUtil.deleteFile(strSQLFile);
					FileUtil.deleteFile(strZipFile, true);
					
					result.bResult = true;
				}
				else{
					result.strError = "";
				}
			}
			else{
				result.strError = "";
			}
		}
		else{
			result.strError = "";
		}
		
		
		return result;
		
	}
	
	/**
	 * Lists the schema's tables as JSON. The schema object is converted to JSON, its table list
	 * attribute is taken, each entry gets an extra upper-cased attribute, and select then orders
	 * the list by strOrderBy. If the conversion or the list is null, bResult stays unset and no
	 * error text is given.
	 */
	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
	public XOSBResult GetTableNameDS(String strOrderBy){
		XOSBResult result = new XOSBResult();
		
		SqlDB sqlAcc = getSqlDB();
		
		if(PlatUtil.isPAdmin()){
			JsonValue oTables = null;
			SqlDBSchema oDB = sqlAcc.getDBSchema();
			
			oTables = JsonUtil.objToJsonValue(oDB);
			
			if(oTables != null){			
				oTables = oTables.getAttrValue(MDPrint1.decodeString(""), null);
				if(oTables != null){
					
					JsonArray oArr = oTables.getValToArray();
					
					for(int i = 0, nCount = oArr.size(); i < nCount; i++){
						JsonValue oTable = oArr.get(i);
						// Each entry gets an upper-cased copy of one of its own attributes, stored
						// under a second attribute name.
						oTable.setAttrValue(ActionBase.decodeString(""), oTable.getAttrValue(MDPrint1.decodeString(""), "").getValToString().toUpperCase());						
					}
					
					oTables = oTables.select(ActionBase.decodeString(""), "", strOrderBy);
					result.bResult = true;
					result.oResult = oTables;
				}
			}

		}
		else{
			result.strError = "";
		}
		
		
		return result;
	}
	
	/**
	 * Runs each statement of a script as a query and returns one line per statement: the statement
	 * text, a separator, then either the data set in XML attribute form or the exception text. A
	 * failing statement does not stop the others, and bResult is true even when every statement
	 * fails.
	 */
	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
	public XOSBResult RunSelectSQL(String strSQL){
		XOSBResult result = new XOSBResult();
		
		SqlDB sqlAcc = getSqlDB();
		if(PlatUtil.isPAdmin()){
			StringCollection oRetArr = new StringCollection();
			
			StringCollection oSQLArr = splitSQLStatements(strSQL);
			
			for(Integer i = 0; i < oSQLArr.size(); i++){
				String strCurr = oSQLArr.get(i).trim();
				String strRet = "";
				
				try{
					JsonValue oDS = sqlAcc.executeDataSet(strCurr, "");
					strRet = oDS.toXMLAttrString(ActionBase.decodeString(""));
				}
				catch(Exception oExp){
					strRet = oExp.toString();
				}
				
				oRetArr.add(strCurr + MDPrint1.decodeString("") + strRet);
			}
			
			result.bResult = true;
			result.oResult = ConvertUtil.toString(oRetArr, ActionBase.decodeString(""));
		}
		else{
			result.strError = "";
		}
		
		return result;
	}
	
	/**
	 * Builds a count query by formatting the table name, plus the where clause when one is given,
	 * and runs it with executeScalar. It returns 0 for an empty table name or a null scalar, so
	 * the dump then reads no pages for that table.
	 */
	private static long getRowCount(SqlDB sqlAcc, String strEntId, String strWhere){
		Long nRet = 0L;
		
		if(!StringUtil.isEmpty(strEntId)){
			String strSQL = StringUtil.format(ActionBase.decodeString(""), strEntId);
			if(!StringUtil.isEmpty(strWhere)){
				strSQL = StringUtil.format(MDPrint1.decodeString(""), strEntId, strWhere);
			}
			JsonValue oCount = sqlAcc.executeScalar(strSQL);
			if(oCount != null && !oCount.isNull()){
				nRet = oCount.getValToLong();
			}
		}
		
		return nRet;
	}
	
	/**
	 * Works like RunSelectSQL, but runs each statement with executeNonQuery and reports the
	 * affected row count after a prefix. An exception becomes that statement's result text.
	 */
	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
	public XOSBResult RunSQL(String strSQL){
		XOSBResult result = new XOSBResult();
		
		SqlDB sqlAcc = getSqlDB();			
		if(PlatUtil.isPAdmin()){
			StringCollection oRetArr = new StringCollection();
			
			StringCollection oSQLArr = splitSQLStatements(strSQL);
			
			for(Integer i = 0; i < oSQLArr.size(); i++){
				String strCurr = oSQLArr.get(i).trim();
				String strRet = "";
				
				try{
					Integer nRows = sqlAcc.executeNonQuery(strCurr);
					strRet = MDPrint1.decodeString("") + nRows;					
				}
				catch(Exception oExp){
					strRet = oExp.toString();
				}
				
				oRetArr.add(strCurr + ActionBase.decodeString("") + strRet);
			}
			
			result.bResult = true;
			result.oResult = ConvertUtil.toString(oRetArr, MDPrint1.decodeString(""));
		}
		else{
			result.strError = "";
		}
		
		return result;
	}
	
	/**
	 * Returns the schema as an XML attribute string. Any exception while loading or converting it
	 * becomes strError.
	 */
	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
	public XOSBResult GetDBSchema(){
		XOSBResult result = new XOSBResult();
		
		SqlDB sqlAcc = getSqlDB();
		
		if(PlatUtil.isPAdmin()){			
			try{
				SqlDBSchema oDB = sqlAcc.getDBSchema();
				String strRet = oDB.toXMLAttrString();
				result.bResult = true;
				result.oResult = strRet;
			}
			catch(Exception oExp){
				result.strError = oExp.toString();
			}
		}
		else{
			result.strError = "";
		}
		
		return result;
		
	}
	
	/**
	 * Splits the script at the delimiter, ignoring delimiters inside single-quoted literals.
	 */
	private static StringCollection splitByDelimiter(String strScript, String strDelim){
		StringCollection strArr;
		if(strScript != null && strScript.length() > 0 && strDelim != null){
			strArr = new StringCollection();
			
			strScript = strScript.trim();
			
			// With an empty delimiter, the trimmed script is returned as the only item.
			if(strDelim == null || strDelim.length() == 0){
				strArr.add(strScript);
			}
			else{
				Integer nDelimLen = strDelim.length();
				Integer nPos = 0;
				Integer nLastPos = 0;
				Integer nSplitPos = -1;
				
				// nQuotePos tracks the next quote at or after nPos, and nLastPos marks where the
				// current piece starts.
				Integer nQuotePos = strScript.indexOf('\'', nPos);
				
				while(nPos >= 0){
					nSplitPos = strScript.indexOf(strDelim, nPos);
					
					// A quote that opens before the next delimiter starts a literal, so the scan
					// jumps past its closing quote and searches for the delimiter again from
					// there. For example, with ';' on a;'b;c';d the first split is at 1; the next
					// quote at 2 comes before the ';' at 4, the literal closes at 6, so the split
					// at 4 is skipped and the next split is at 7.
					if(nQuotePos >= 0 && nQuotePos < nSplitPos){
						nPos = indexOfQuoteEnd(strScript, nQuotePos + 1);
						
						// An unclosed quote makes the rest of the script, from the start of the
						// current piece, the last piece.
						if(nPos < 0){
							
							String strTmp = StringUtil.substr(strScript, nLastPos);
							strArr.add(strTmp);
							return strArr;
						}
						else{
							nPos++;
						}
							
						nQuotePos = strScript.indexOf('\'', nPos);
					}				
					else{
						if(nSplitPos >= 0){
							nPos = nSplitPos + nDelimLen;
							// The piece stops just before the delimiter, so the delimiter itself
							// is never part of a piece.
							String strTmp = StringUtil.substr(strScript, nLastPos, nPos - nLastPos - nDelimLen);
							strArr.add(strTmp);
						}
						else{
							if(nLastPos < strScript.length())
								strArr.add(StringUtil.substr(strScript, nLastPos));
							// When no delimiter is left, the tail becomes the last piece unless it
							// is empty, and nPos becomes -1 to end the loop.
							nPos = nSplitPos;
						}
						
						nLastPos = nPos;
					}				
				}
			}
		}
		else{
			// A null or empty script, or a null delimiter, gives an empty collection rather than
			// null.
			strArr = new StringCollection();
		}
		
		return strArr;
	}
	
	
	/**
	 * Returns the index of the closing single quote from nStart, treating doubled quotes as escaped; -1 if none.
	 */
	private static int indexOfQuoteEnd(String strScript, int nStart){
		int nRet = -1;
		
		if(strScript != null){
			// A negative start is treated as 0, and a start at or past the end gives -1.
			if(nStart < 0) nStart = 0;
			int nLen = strScript.length();
			
			if(nLen > 0 && nStart < nLen){
				for(Integer i = nStart; i < nLen; i++){
					if(strScript.charAt(i) == '\''){
						// Two quotes in a row are an escaped quote inside the literal, so the pair
						// is skipped. In 'it''s', scanning from 1 passes the pair at 3 and 4 and
						// returns 6.
						if(i + 1 < nLen && strScript.charAt(i + 1) == '\''){
							i++;
						}
						else{
							nRet = i;
							break;
						}
					}
				}
			}						
		}		
		
		return nRet;		
	}
	
	/**
	 * RunSelectSQL and RunSQL both split their input here, so both ignore delimiters inside quoted
	 * literals in the same way.
	 */
	private static StringCollection splitSQLStatements(String strSQL){
		StringCollection oRetArr = new StringCollection();
		
		oRetArr = splitByDelimiter(strSQL, MDPrint1.decodeString(""));
		
		return oRetArr;
	}
}
