/*
 * Holds the string key names of the XOS configuration entries as package-level constants,
 * alongside a Util reference. The entries cover database connection strings, connection pool
 * sizes, file root paths, the debug, developer-mode and SQL-printing switches, and the theme name.
 */
package xos;

final class ConfigKeys {
    static final String jsonDbConnectionKey = "__XOS_JsonDB_Connection_String__";
    static final String sqlPoolMaxSizeKey = "__XOS_SqlDB_Connection_Pool_MaxSize__";
    static final String logFileRootPathKey = "__XOS_LogFile_RootPath__";
    static final String developerModeKey = "__XOS_IsDeveloperMode__";
    static final String debugLogKey = "__XOS_IsDebugLog__";
    static final String sqlPrintSqlKey = "__XOS_SqlDB_Connection_EnablePrintSQL__";
    static final String styleThemesNameKey = "__XOS_StyleThemesName__";
    static final String sqlConnectionStringKey = "__XOS_SqlDB_Connection_String__";
    static final String sqlPoolInitialSizeKey = "__XOS_SqlDB_Connection_Pool_InitialSize__";
    static final String dataFileRootPathKey = "__XOS_DataFile_RootPath__";
    static final String dbAccessConnectionStringKey = "__XOS_DBAccess_Connection_String__";
    static final String dbFileRootPathKey = "__XOS_DBFile_RootPath__";
    final Util util;

    /**
     * The only constructor is private, so instances can be made only from inside this class.
     */
    private ConfigKeys(Util util) {
        this.util = util;
    }
}
