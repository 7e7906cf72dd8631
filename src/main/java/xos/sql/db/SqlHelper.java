package xos.sql.db;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;

import oracle.sql.TIMESTAMP;

import xos.ConvertUtil;
import xos.FileUtil;
import xos.StringUtil;
import xos.Util;
import xos.json.JsonArray;
import xos.json.JsonValue;
import xos.lang.DateTime;
import xos.lang.StringCollection;
import xos.lang.XArrayList;
import xos.lang.XHashBase;
import xos.thread.CacheHash;
import xos.thread.StopWatch;

/**
 * A helper class for SqlDB that focuses on static helper methods.
 */
class SqlHelper {

	/**
	 * Return a name for a given SQL data type.
	 * @param iDataType A given SQL data type from java.sql.Types.
	 * @return The name of the SQL data type passed in, or an empty string if
	 * not found.
	 */
	static String dataTypeName(int iDataType) {
		String strName = "";
		switch (iDataType) {
			case Types.BIT:
				strName = CacheHash.ALLATORIxDEMO("");
				break;
			case Types.TINYINT:
				strName = XArrayList.ALLATORIxDEMO("");
				break;
			case Types.SMALLINT:
				strName = XArrayList.ALLATORIxDEMO("");
				break;
			case Types.INTEGER:
				strName = CacheHash.ALLATORIxDEMO("");
				break;
			case Types.BIGINT:
				strName = CacheHash.ALLATORIxDEMO("");
				break;
			case Types.FLOAT:
				strName = CacheHash.ALLATORIxDEMO("");
				break;
			case Types.REAL:
				strName = XArrayList.ALLATORIxDEMO("");
				break;
			case Types.DOUBLE:
				strName = XArrayList.ALLATORIxDEMO("");
				break;
			case Types.NUMERIC:
				strName = CacheHash.ALLATORIxDEMO("");
				break;
			case Types.DECIMAL:
				strName = XArrayList.ALLATORIxDEMO("");
				break;
			case Types.CHAR:
				strName = CacheHash.ALLATORIxDEMO("");
				break;
			case Types.VARCHAR:
				strName = XArrayList.ALLATORIxDEMO("");
				break;
			case Types.LONGVARCHAR:
				strName = CacheHash.ALLATORIxDEMO("");
				break;
			case Types.DATE:
				strName = CacheHash.ALLATORIxDEMO("");
				break;
			case Types.TIME:
				strName = CacheHash.ALLATORIxDEMO("");
				break;
			case Types.TIMESTAMP:
				strName = XArrayList.ALLATORIxDEMO("");
				break;
			case Types.BINARY:
				strName = CacheHash.ALLATORIxDEMO("");
				break;
			case Types.VARBINARY:
				strName = CacheHash.ALLATORIxDEMO("");
				break;
			case Types.LONGVARBINARY:
				strName = XArrayList.ALLATORIxDEMO("");
				break;
			case Types.NULL:
				strName = CacheHash.ALLATORIxDEMO("");
				break;
			case Types.OTHER:
				strName = XArrayList.ALLATORIxDEMO("");
				break;
			case Types.JAVA_OBJECT:
				strName = XArrayList.ALLATORIxDEMO("");
				break;
			case Types.DISTINCT:
				strName = CacheHash.ALLATORIxDEMO("");
				break;
			case Types.STRUCT:
				strName = CacheHash.ALLATORIxDEMO("");
				break;
			case Types.ARRAY:
				strName = XArrayList.ALLATORIxDEMO("");
				break;
			case Types.BLOB:
				strName = XArrayList.ALLATORIxDEMO("");
				break;
			case Types.CLOB:
				strName = CacheHash.ALLATORIxDEMO("");
				break;
			case Types.REF:
				strName = CacheHash.ALLATORIxDEMO("");
				break;
			case Types.DATALINK:
				strName = XArrayList.ALLATORIxDEMO("");
				break;
			case Types.BOOLEAN:
				strName = XArrayList.ALLATORIxDEMO("");
				break;
			case Types.ROWID:
				strName = CacheHash.ALLATORIxDEMO("");
				break;
			case Types.NCHAR:
				strName = XArrayList.ALLATORIxDEMO("");
				break;
			case Types.NVARCHAR:
				strName = CacheHash.ALLATORIxDEMO("");
				break;
			case Types.LONGNVARCHAR:
				strName = XArrayList.ALLATORIxDEMO("");
				break;
			case Types.NCLOB:
				strName = XArrayList.ALLATORIxDEMO("");
				break;
			case Types.SQLXML:
				strName = XArrayList.ALLATORIxDEMO("");
				break;
			default:
				break;
		}
		return strName;
	}

	/**
	 * Given a ResultSet object of SQL rows, format it as a JSON array of JSON
	 * objects, one object for each SQL returned row. In each object, for each
	 * returned SQL column, the returned value for that column is formatted as a
	 * JSON friendly value if possible.<br/>
	 * The ResultSet object passed in remains open on return.
	 * @param ds The rows of data to convert for this method. If iSkip is
	 * greater than 0, the ResultSet pointer is moved from the first row by
	 * iSkip rows before reading.
	 * @param iSkip The number of rows to move forward before reading from the
	 * ds result set.
	 * @param iReadCount The maximum number of rows to return in the returned
	 * JsonValue object, or 0 or less for all rows.
	 * @param strFieldNameHas If not null, maps SQL field names (case
	 * insensitive) to the JSON attribute names to use; field names not found
	 * are used as they are.
	 * @return A JsonValue object that holds the resulting JSON array.
	 */
	static JsonValue resultSetToJson(ResultSet ds,
		long iSkip, long iReadCount, XHashBase strFieldNameHas) {
		JsonValue jsonValueReturn = new JsonValue();
		try {
			if (ds != null) {
				jsonValueReturn.setValue(new JsonArray());
				Integer iCount;
				Integer i;
				StringCollection strFieldValNames = new StringCollection();
				StringCollection qFieldNames = new StringCollection();
				ResultSetMetaData rsMeta = ds.getMetaData();
				String strVal;
				String strName;
				iCount = rsMeta.getColumnCount();
				for (i = 0; i < iCount; i++) {
					strVal = rsMeta.getColumnLabel(i + 1);
					if (strVal == null || strVal.length() <= 0) {
						strVal = rsMeta.getColumnName(i + 1);
					}
					strFieldValNames.add(strVal);
					if (strFieldNameHas != null) {
						strVal = strFieldNameHas.getValueNoCase(strVal, strVal).toString();
					}
					qFieldNames.add(strVal);
				}
				if (iSkip > 0) {
					ds.first();
					ds.relative((int)iSkip - 1);
				}
				JsonValue jvRow;
				JsonValue jvField;
				Object data;
				Long lRecsRet = 0l;
				while (ds.next()) {
					jvRow = new JsonValue();
					for (i = 0; i < iCount; i++) {
						strVal = strFieldValNames.get(i);
						strName = qFieldNames.get(i);
						data = ds.getObject(strVal);
						jvField = toJsonValue(data);
						jvRow.setAttrValueByRef(strName, jvField);
					}
					jsonValueReturn.appendArrItemByRef(jvRow);
					if (iReadCount > 0) {
						++lRecsRet;
						if (lRecsRet == iReadCount) {
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonValueReturn;
	}

	/**
	 * Given a SQL statement strSQL of one of the two supported forms, move its
	 * quoted literal values out into statement parameters and return a
	 * corresponding prepared statement object for the specified SQL connection
	 * object.
	 * @param conn An instance of Connection to a SQL server to use to prepare
	 * this SQL statement.
	 * @param strSQL The SQL statement to prepare.
	 * @return A prepared SQL statement object, or null if the statement is not
	 * supported or an error occurs.
	 */
	static PreparedStatement prepareStatement(Connection conn, String strSQL) {
		PreparedStatement statementReturn = null;
		Integer iPos11;
		Integer iPos12;
		Integer iPos2;
		Integer iCount;
		Integer i;
		if (conn != null && strSQL.length() > 7) {
			try {
				String strVal = StringUtil.substr(strSQL, 0, 7).toLowerCase();
				if (strVal.startsWith(XArrayList.ALLATORIxDEMO(""))) {
					String strLowerCase = strSQL.toLowerCase();
					String strPrefixSQL = "";
					String strSuffixSQL = "";
					Integer iCount2;
					String strParam;
					String strInsert = "";
					String strValues = "";
					iPos12 = indexOfOutsideQuotes(strLowerCase, "", 0);
					iPos2 = indexOfOutsideQuotes(strLowerCase, CacheHash.ALLATORIxDEMO(""), iPos12);
					iPos11 = indexOfOutsideQuotes(strLowerCase, XArrayList.ALLATORIxDEMO(""), 0);
					if (iPos12 > 0 && iPos2 > iPos12 && iPos11 > iPos2) {
						++iPos12;
						++iPos11;
						iPos11 += 5;
						strPrefixSQL = StringUtil.substr(strSQL, 0, iPos11);
						strPrefixSQL = strPrefixSQL.trim();
						strInsert = StringUtil.substr(strSQL, iPos12, iPos2 - iPos12);
						strInsert = strInsert.trim();
						strValues = StringUtil.substr(strSQL, iPos11, strSQL.length() - iPos11);
						strValues = strValues.trim();
						strValues = StringUtil.trimEnd(strValues, CacheHash.ALLATORIxDEMO(""));
						strInsert = StringUtil.trimStart(strInsert, "");
						strInsert = StringUtil.trimEnd(strInsert, XArrayList.ALLATORIxDEMO(""));
						strValues = StringUtil.trimStart(strValues, "");
						strValues = StringUtil.trimEnd(strValues, CacheHash.ALLATORIxDEMO(""));
					}
					if (strInsert.length() > 0 && strValues.length() > 0) {
						StringCollection strs = new StringCollection();
						StringCollection strValuesFlds =
							splitOutsideQuotes(strInsert, XArrayList.ALLATORIxDEMO(""));
						StringCollection strValuesData =
							splitOutsideQuotes(strValues, CacheHash.ALLATORIxDEMO(""));
						if (strValuesFlds.size() == strValuesData.size() && strValuesFlds.size() > 0) {
							StringBuilder sbValues = new StringBuilder();
							iCount2 = strValuesFlds.size();
							for (i = 0; i < iCount2; i++) {
								strParam = strValuesData.get(i).trim();
								if (strParam.startsWith(XArrayList.ALLATORIxDEMO(""))) {
									strs.add(strParam);
									strParam = CacheHash.ALLATORIxDEMO("");
								}
								if (sbValues.length() > 0) {
									sbValues.append(XArrayList.ALLATORIxDEMO(""));
								}
								sbValues.append(strParam);
							}
							strSQL = strPrefixSQL + CacheHash.ALLATORIxDEMO("") + sbValues.toString();
							strSQL += XArrayList.ALLATORIxDEMO("") + strSuffixSQL;
							statementReturn = conn.prepareStatement(strSQL);
							iCount2 = strs.size();
							for (i = 0; i < iCount2; i++) {
								strParam = strs.get(i);
								strParam = StringUtil.trim(strParam, CacheHash.ALLATORIxDEMO(""));
								statementReturn.setString(i + 1, strParam);
							}
						}
					}
				} else if (strVal.startsWith(XArrayList.ALLATORIxDEMO(""))) {
					String strLowerCase = strSQL.toLowerCase();
					String strPrefixSQL = "";
					String strSuffixSQL = "";
					Integer iCount2;
					String strParam;
					String strValues = "";
					iPos12 = indexOfOutsideQuotes(strLowerCase, CacheHash.ALLATORIxDEMO(""), 0);
					iPos2 = indexOfOutsideQuotes(strLowerCase, XArrayList.ALLATORIxDEMO(""), 0);
					if (iPos2 < 0) {
						iPos2 = strSQL.length();
					}
					if (iPos12 > 0 && iPos2 > iPos12) {
						iPos11 = iPos12 + 5;
						strPrefixSQL = StringUtil.substr(strSQL, 0, iPos11);
						strPrefixSQL = strPrefixSQL.trim();
						strSuffixSQL = StringUtil.substr(strSQL, iPos2, strSQL.length() - iPos2);
						strSuffixSQL = strSuffixSQL.trim();
						strValues = StringUtil.substr(strSQL, iPos11, iPos2 - iPos11);
						strValues = strValues.trim();
						strValues = StringUtil.trimEnd(strValues, CacheHash.ALLATORIxDEMO(""));
					}
					if (strValues.length() > 0) {
						StringCollection strs = new StringCollection();
						StringCollection strSets = splitOutsideQuotes(strValues, XArrayList.ALLATORIxDEMO(""));
						iCount = strSets.size();
						if (iCount > 0) {
							StringCollection strsParse;
							StringBuilder sbValues = new StringBuilder();
							iCount = strSets.size();
							for (i = 0; i < iCount; i++) {
								strVal = strSets.get(i);
								strsParse = splitOutsideQuotes(strVal, CacheHash.ALLATORIxDEMO(""));
								if (strsParse.size() == 2) {
									strVal = strsParse.get(0);
									strParam = strsParse.get(1).trim();
									if (strParam.startsWith(XArrayList.ALLATORIxDEMO(""))) {
										strs.add(strParam);
										strParam = CacheHash.ALLATORIxDEMO("");
									}
									if (sbValues.length() > 0) {
										sbValues.append(XArrayList.ALLATORIxDEMO(""));
									}
									sbValues.append(strVal + CacheHash.ALLATORIxDEMO("") + strParam);
								}
							}
							strSQL = strPrefixSQL + XArrayList.ALLATORIxDEMO("") + sbValues.toString();
							strSQL += CacheHash.ALLATORIxDEMO("") + strSuffixSQL;
							statementReturn = conn.prepareStatement(strSQL);
							iCount2 = strs.size();
							for (i = 0; i < iCount2; i++) {
								strParam = strs.get(i);
								strParam = StringUtil.trim(strParam, XArrayList.ALLATORIxDEMO(""));
								statementReturn.setString(i + 1, strParam);
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return statementReturn;
	}

	/**
	 * Convert a given object to a JsonValue.
	 * @param data A value read from a SQL result set. Binary values are
	 * converted to hexadecimal strings, date and time values to DateTime, and
	 * character large objects to strings.
	 * @return A JsonValue from the data in object data, or an empty JsonValue
	 * if data is null or can not be read.
	 */
	static JsonValue toJsonValue(Object data) {
		JsonValue jsonReturn = new JsonValue();
		try {
			if (data != null) {
				if (data instanceof BigDecimal) {
					jsonReturn.setValue((BigDecimal)data);
				} else if (data instanceof Boolean) {
					jsonReturn.setValue((Boolean)data);
				} else if (data instanceof String) {
					jsonReturn.setValue(((String)data).trim());
				} else if (data instanceof Double) {
					jsonReturn.setValue((Double)data);
				} else if (data instanceof Integer) {
					jsonReturn.setValue((Integer)data);
				} else if (data instanceof Float) {
					jsonReturn.setValue((Float)data);
				} else if (data instanceof Long) {
					jsonReturn.setValue((Long)data);
				} else if (data instanceof Short) {
					jsonReturn.setValue((Short)data);
				} else if (data instanceof byte[]) {
					String strVal = ConvertUtil.bytesToHexString((byte[])data);
					jsonReturn.setValue(strVal);
				} else if (data instanceof Date) {
					jsonReturn.setValue(new DateTime(((Date)data).getTime()));
				} else if (data instanceof Time) {
					jsonReturn.setValue(new DateTime(((Time)data).getTime()));
				} else if (data instanceof Timestamp) {
					jsonReturn.setValue(new DateTime(((Timestamp)data).getTime()));
				} else if (data instanceof TIMESTAMP) {
					jsonReturn.setValue(new DateTime(((TIMESTAMP)data).timestampValue().getTime()));
				} else if (data instanceof Blob) {
					Blob blob = (Blob)data;
					InputStream is = blob.getBinaryStream();
					byte[] bytes = FileUtil.streamToBinArray(is);
					if (is != null) {
						is.close();
					}
					String strVal = ConvertUtil.bytesToHexString(bytes);
					jsonReturn.setValue(strVal);
				} else if (data instanceof NClob) {
					NClob clob = (NClob)data;
					Reader reader = clob.getCharacterStream();
					BufferedReader br = new BufferedReader(reader);
					String line;
					StringBuffer sb = new StringBuffer();
					for (line = br.readLine(); line != null; line = br.readLine()) {
						sb.append(line);
					}
					String strVal = sb.toString();
					jsonReturn.setValue(strVal);
				} else if (data instanceof Clob) {
					Clob clob = (Clob)data;
					Reader reader = clob.getCharacterStream();
					BufferedReader br = new BufferedReader(reader);
					String line;
					StringBuffer sb = new StringBuffer();
					for (line = br.readLine(); line != null; line = br.readLine()) {
						sb.append(line);
					}
					String strVal = sb.toString();
					jsonReturn.setValue(strVal);
				} else {
					jsonReturn.setValue(data.toString().trim());
				}
			}
		} catch (Exception e) {}
		return jsonReturn;
	}

	/**
	 * Return a SQL supported format for a given value ready to use for the given
	 * SQL data type.
	 * @param iDataType A given SQL data type from java.sql.Types.
	 * @param isNullable If false, and strVal is null or marks a null value, a
	 * default value for the specified iDataType is returned instead; if true,
	 * strVal is returned unchanged in that case.
	 * @param strVal The value to format for the specified iDataType.
	 * @return The formatted value ready for SQL for the iDataType data type, or
	 * strVal unchanged for data types that are not handled.
	 */
	static String formatValue(int iDataType, boolean isNullable, String strVal) {
		boolean isNull = (strVal != null && strVal.equalsIgnoreCase(CacheHash.ALLATORIxDEMO("")));
		switch (iDataType) {
			case Types.CHAR:
			case Types.VARCHAR:
			case Types.LONGVARCHAR:
			case Types.NCHAR:
			case Types.NVARCHAR:
			case Types.LONGNVARCHAR:
				if (strVal != null && !isNull) {
					strVal = CacheHash.ALLATORIxDEMO("") + SqlDB.toDBString(strVal) + XArrayList.ALLATORIxDEMO("");
				} else if (!isNullable) {
					strVal = XArrayList.ALLATORIxDEMO("");
				}
				break;
			case Types.CLOB:
			case Types.NCLOB:
				if (strVal != null && !isNull) {
					strVal = XArrayList.ALLATORIxDEMO("") + SqlDB.toDBString(strVal) + CacheHash.ALLATORIxDEMO("");
				} else if (!isNullable) {
					strVal = CacheHash.ALLATORIxDEMO("");
				}
				break;
			case Types.DATE:
				if (strVal != null && !isNull) {
					DateTime dt = ConvertUtil.toDateTime(strVal);
					strVal = CacheHash.ALLATORIxDEMO("") + ConvertUtil.dateTimeToString(dt) + XArrayList.ALLATORIxDEMO("");
				} else if (!isNullable) {
					DateTime dt = DateTime.MinDateTime;
					strVal = CacheHash.ALLATORIxDEMO("") + ConvertUtil.dateTimeToString(dt) + XArrayList.ALLATORIxDEMO("");
				}
				break;
			case Types.TIME:
				if (strVal != null && !isNull) {
					DateTime dt = ConvertUtil.toDateTime(strVal);
					strVal = CacheHash.ALLATORIxDEMO("") + ConvertUtil.timeToString(dt) + XArrayList.ALLATORIxDEMO("");
				} else if (!isNullable) {
					DateTime dt = DateTime.MinDateTime;
					strVal = CacheHash.ALLATORIxDEMO("") + ConvertUtil.timeToString(dt) + XArrayList.ALLATORIxDEMO("");
				}
				break;
			case Types.TIMESTAMP:
				if (strVal != null && !isNull) {
					DateTime dt = ConvertUtil.toDateTime(strVal);
					strVal = CacheHash.ALLATORIxDEMO("") + ConvertUtil.dateTimeToString(dt) + XArrayList.ALLATORIxDEMO("");
				} else if (!isNullable) {
					DateTime dt = DateTime.MinDateTime;
					strVal = CacheHash.ALLATORIxDEMO("") + ConvertUtil.dateTimeToString(dt) + XArrayList.ALLATORIxDEMO("");
				}
				break;
			case Types.BINARY:
			case Types.VARBINARY:
			case Types.LONGVARBINARY:
			case Types.ARRAY:
			case Types.BLOB:
				if (strVal != null && !isNull) {
					strVal = CacheHash.ALLATORIxDEMO("") + strVal;
				} else if (!isNullable) {
					strVal = XArrayList.ALLATORIxDEMO("");
				}
				break;
			case Types.BIT:
				if (strVal != null && !isNull) {
					String strLower = strVal.toLowerCase();
					if (strLower.equals(CacheHash.ALLATORIxDEMO(""))) {
						strVal = XArrayList.ALLATORIxDEMO("");
					} else if (strLower.equals(CacheHash.ALLATORIxDEMO(""))) {
						strVal = XArrayList.ALLATORIxDEMO("");
					} else if (strVal.length() <= 0) {
						strVal = CacheHash.ALLATORIxDEMO("");
					}
				} else if (!isNullable) {
					strVal = XArrayList.ALLATORIxDEMO("");
				}
				break;
			case Types.BOOLEAN:
				if (strVal != null && !isNull) {
					if (ConvertUtil.toBoolean(strVal)) {
						strVal = CacheHash.ALLATORIxDEMO("");
					} else {
						strVal = XArrayList.ALLATORIxDEMO("");
					}
				} else if (!isNullable) {
					strVal = XArrayList.ALLATORIxDEMO("");
				}
				break;
			case Types.TINYINT:
			case Types.SMALLINT:
			case Types.INTEGER:
			case Types.BIGINT:
			case Types.ROWID:
				if (strVal != null && !isNull) {
					strVal = ConvertUtil.toString(ConvertUtil.toLong(strVal));
				} else if (!isNullable) {
					strVal = CacheHash.ALLATORIxDEMO("");
				}
				break;
			case Types.FLOAT:
			case Types.REAL:
			case Types.DOUBLE:
			case Types.NUMERIC:
			case Types.DECIMAL:
				if (strVal != null && !isNull) {
					strVal = ConvertUtil.toString(ConvertUtil.toDecimal(strVal));
				} else if (!isNullable) {
					strVal = XArrayList.ALLATORIxDEMO("");
				}
				break;
			default:
				break;
		}
		return strVal;
	}

	// Connection methods

	/**
	 * Establish a connection with the specified database.
	 * @param strClassName A JDBC database driver class name specific to a
	 * database server.
	 * @param strURL A JDBC connection URL for the database server.
	 * @param strUser The database server user name to log-in.
	 * @param strPassWord The password for the strUser.
	 * @return A SQL connection object useful to this application layer, or
	 * null if a SQL connection can not be established to the database server
	 * for any reason.
	 */
	static Connection connect(String strClassName, String strURL, String strUser, String strPassWord) {
		Connection cnReturn = null;
		StopWatch swx = new StopWatch(true);
		String strError = null;
		Integer iMaxTrys = 1;
		Integer ixTrys = 0;
		try {
			Class.forName(strClassName);
			DriverManager.setLoginTimeout(10);
			while (ixTrys < iMaxTrys) {
				try {
					cnReturn = DriverManager.getConnection(strURL, strUser, strPassWord);
				} catch (Exception e) {
					strError = ConvertUtil.toString(e);
					cnReturn = null;
				}
				if (cnReturn != null) {
					break;
				}
				ixTrys = ixTrys + 1;
			}
		} catch (Exception e) {
			strError = ConvertUtil.toString(e);
			cnReturn = null;
		}
		if (cnReturn == null && strError != null) {
			Util.appendDebugLog(
				CacheHash.ALLATORIxDEMO("") +
				strClassName + XArrayList.ALLATORIxDEMO("") +
				swx.getElapsedString() +
				CacheHash.ALLATORIxDEMO("") + strError);
		}
		return cnReturn;
	}

	/**
	 * Find the first instance of the sub-string strSign in the string str that
	 * is not inside a single quoted SQL string constant.
	 * @param str The string to search in.
	 * @param strSign A sub-string to search for.
	 * @param nStart The 0-based start position to search for strSign in str.
	 * @return The index where strSign is found in str, or -1 if not found.
	 */
	static int indexOfOutsideQuotes(String str, String strSign, int nStart) {
		if (str != null && strSign != null) {
			if (nStart < 0) {
				nStart = 0;
			} 
			int nLen = str.length();
			if (nLen <= 0 || nStart >= nLen) {
				return -1;
			}
			int n = str.indexOf(strSign, nStart);
			int nx = n;
			while (n >= 0) {
				n = str.indexOf('\'', nStart);
				if (n >= 0) {
					if (n < nx) {
						// skip the quoted string and search again after it
						nStart = indexOfQuoteEnd(str, n + 1);
						if (nStart >= 0) {
							++nStart;
							n = str.indexOf(strSign, nStart);
							nx = n;
						} else {
							n = -1;
							nx = n;
						}
					} else {
						return nx;
					}
				} else {
					return nx;
				}
			}
			return nx;
		}
		return -1;
	}

	/**
	 * Split the trimmed str string into parts delimited by strDelim and return
	 * the parts in a StringCollection. Delimiters inside single quoted SQL
	 * string constants or inside groups skipped with indexOfCloseParen(String,
	 * int) do not split the string.
	 * @param str The string to split.
	 * @param strDelim A string that delimits each part of str.
	 * @return The StringCollection of the parts of str, empty if str is null or
	 * empty or strDelim is null, or holding the whole trimmed str if strDelim
	 * is empty.
	 */
	static private StringCollection splitOutsideQuotes(String str, String strDelim) {
		StringCollection strsReturn;
		if (str == null || str.length() <= 0 || strDelim == null) {
			strsReturn = new StringCollection();
			return strsReturn;
		}
		strsReturn = new StringCollection();
		str = str.trim();
		if (strDelim == null || strDelim.length() <= 0) {
			strsReturn.add(str);
			return strsReturn;
		}
		int n;
		int nStart = 0; // start of the current part of str
		int nx = 0;
		int k = strDelim.length();
		Integer i0 = indexOfOutsideQuotes(str, "", nx);
		while (nx >= 0) {
			// find the next delimiter that is not in quotes
			n = indexOfOutsideQuotes(str, strDelim, nx);
			if (i0 >= 0 && i0 < n) {
				// skip over the group that starts before the delimiter
				i0 = indexOfCloseParen(str, i0);
				if (i0 < 0) {
					// error
					strsReturn.add(StringUtil.substr(str, nStart));
					return strsReturn;
				}
				nx = i0 + 1;
				i0 = indexOfOutsideQuotes(str, "", i0 + 1);
			} else if (n >= 0) {
				nx = n + k;
				strsReturn.add(StringUtil.substr(str, nStart, n - nStart));
				nStart = nx;
			} else {
				nx = n;
				if (nStart < str.length()) {
					strsReturn.add(StringUtil.substr(str, nStart));
				}
				nStart = nx;
			}
		}
		return strsReturn;
	}

	/**
	 * Find the closing parenthesis in str from the start position nStart,
	 * skipping over single quoted SQL string constants.
	 * @param str The string to search in.
	 * @param nStart The index in str to start searching from.
	 * @return The index of the closing parenthesis found, or -1 if none is
	 * found.
	 */
	static int indexOfCloseParen(String str, int nStart) {
		int nDepth = 0;
		Integer i;
		Integer iLen;
		Integer i0;
		Character c;
		if (str != null) {
			if (nStart < 0) {
				nStart = 0;
			} 
			iLen = str.length();
			if (iLen > 0 && nStart < iLen) {
				int nReturn;
				for (nReturn = nStart, i = nStart; i < iLen; i = nReturn + 1, nReturn = i) {
					c = str.charAt(nReturn);
					if (c == '\'') {
						i0 = indexOfQuoteEnd(str, nReturn + 1);
						if (i0 >= 0) {
							nReturn = i0;
						}
					} else if (c == '(') {
						++nDepth;
					} else {
						if (c.equals(')')) {
							--nDepth;
							if (nDepth <= 0) {
								return nReturn;
							}
						}
					}
				}
			}
		}
		return -1;
	}

	/**
	 * Return the strDataTypeSQL string, exclusive of any leading or ending
	 * white space and of any length qualifier as one might see after the base
	 * type like: VARCHAR(512).
	 * @param strDataTypeSQL The SQL data type to trim to just its name.
	 * @return The given SQL data type trimmed to just its name.
	 */
	static String baseTypeName(String strDataTypeSQL) {
		String strReturn = strDataTypeSQL;
		if (StringUtil.isNotEmpty(strDataTypeSQL)) {
			int i0 = strDataTypeSQL.indexOf('(');
			if (i0 > 0) {
				strReturn = StringUtil.substr(strDataTypeSQL, 0, i0);
			}
		}
		return strReturn.trim();
	}

	/**
	 * Find the end of a single quoted SQL string constant in str, starting at
	 * a position after its opening quote. Two single quotes in a row are an
	 * embedded quote and do not end the string.
	 * @param str The string to search in.
	 * @param nStart The position after the opening quote of the SQL string.
	 * @return The index in str of the single quote that closes the SQL string,
	 * or -1 if it is not found or the parameters are not valid.
	 */
	static int indexOfQuoteEnd(String str, int nStart) {
		if (str != null) {
			if (nStart < 0) {
				nStart = 0;
			} 
			Integer iLen = str.length();
			if (iLen > 0 && nStart < iLen) {
				int nReturn;
				Integer i;
				for (nReturn = nStart, i = nStart; i < iLen; i = nReturn + 1, nReturn = i) {
					if (str.charAt(nReturn) == '\'') {
						if (nReturn + 1 < iLen && str.charAt(nReturn + 1) == '\'') {
							++nReturn;
							continue;
						}
						return nReturn;
					}
				}
			}
		}
		return -1;
	}

	/**
	 * Split a SQL string into parts delimited by strDelim, as done by
	 * splitOutsideQuotes(String, String).
	 * @param strSQL The SQL string to split.
	 * @param strDelim A string that delimits each part of strSQL.
	 * @return The StringCollection of the parts of strSQL.
	 */
	static StringCollection splitSQL(String strSQL, String strDelim) {
		return splitOutsideQuotes(strSQL, strDelim);
	}
}
