/*
 * Gives SqlHelper's connect, formatValue, resultSetToJson and baseTypeName several alternative
 * names. Every method passes its arguments straight through and returns SqlHelper's result.
 */
package xos.sql.db;

import java.sql.Connection;
import java.sql.ResultSet;

import xos.json.JsonValue;
import xos.lang.XHashBase;

/**
 * Names under which some dialects call SqlHelper's static helpers.
 */
final class SqlDBUtil {
	/**
	 * connectWith and getConnection make the same call.
	 */
	static Connection connectWith(String strClassName, String strURL, String strUser, String strPassWord) {
		return SqlHelper.connect(strClassName, strURL, strUser, strPassWord);
	}

	static Connection getConnection(String strClassName, String strURL, String strUser, String strPassWord) {
		return SqlHelper.connect(strClassName, strURL, strUser, strPassWord);
	}

	/**
	 * defaultClause, formatDefault and columnDefault all give identical output for identical
	 * input.
	 */
	static String defaultClause(int iDataType, boolean isNullable, String strVal) {
		return SqlHelper.formatValue(iDataType, isNullable, strVal);
	}

	static String formatDefault(int iDataType, boolean isNullable, String strVal) {
		return SqlHelper.formatValue(iDataType, isNullable, strVal);
	}

	static String columnDefault(int iDataType, boolean isNullable, String strVal) {
		return SqlHelper.formatValue(iDataType, isNullable, strVal);
	}

	/**
	 * Calls the same helper as resultSetToJson below. iSkip, iReadCount and strFieldNameHas are
	 * passed on as given.
	 */
	static JsonValue connectJson(ResultSet ds, long iSkip, long iReadCount, XHashBase strFieldNameHas) {
		return SqlHelper.resultSetToJson(ds, iSkip, iReadCount, strFieldNameHas);
	}

	static JsonValue resultSetToJson(ResultSet ds, long iSkip, long iReadCount, XHashBase strFieldNameHas) {
		return SqlHelper.resultSetToJson(ds, iSkip, iReadCount, strFieldNameHas);
	}

	/**
	 * normalizeType and baseType both return SqlHelper.baseTypeName.
	 */
	static String normalizeType(String strDataTypeSQL) {
		return SqlHelper.baseTypeName(strDataTypeSQL);
	}

	static String baseType(String strDataTypeSQL) {
		return SqlHelper.baseTypeName(strDataTypeSQL);
	}
}
