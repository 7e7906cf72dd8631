/*
 * Forwards connecting, default-value formatting and SQL type-name normalising to SqlHelper. Every
 * argument passes through unchanged, and no logic is added here.
 */
package xos.sql.db;

import java.sql.Connection;

/**
 * Names under which JdbcSqlDB3 calls SqlHelper's static helpers.
 */
final class SqlDBCommon {
	static Connection connect(String strClassName, String strURL, String strUser, String strPassWord) {
		return SqlHelper.connect(strClassName, strURL, strUser, strPassWord);
	}

	static String formatDefaultValue(int iDataType, boolean isNullable, String strVal) {
		return SqlHelper.formatValue(iDataType, isNullable, strVal);
	}

	static String normalizeSqlType(String strDataTypeSQL) {
		return SqlHelper.baseTypeName(strDataTypeSQL);
	}
}
