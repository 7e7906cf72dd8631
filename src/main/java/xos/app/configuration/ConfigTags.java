/*
 * Collects the element names of the platform configuration XML as package-private constants.
 * PlatformCfg reads and writes the same names as inline literals, so changing a value here does
 * not change what is parsed or written.
 */
package xos.app.configuration;

final class ConfigTags
{
    // **************************************** [Begin Define Constants] ******************************************
	
	
	static final String EMPTY_TAG = ConfigConstants.EMPTY_STRING;
	static final String DESC_TAG = "Desc";
	static final String DFLOGIN_PAGE_TAG = "DefaultLoginPage";
	static final String DFMAIN_PAGE_TAG = "DefaultMainPage";
	static final String VENDOR_TAG = "Vendor";
	static final String SYSTEM_ID_TAG = "";
	static final String ISCLOUDSRV_TAG = "";
	static final String VERSION_TAG = "Version";
	static final String PRODUCT_ID_TAG = "ProductID";
	/**
	 * The CreateTime, IssueTime and EvalEndTime elements hold dates that PlatformCfg converts with
	 * ConvertUtil.toDateTime when loading and with dateToString when saving.
	 */
	static final String EVAL_ENDTIME_TAG = "EvalEndTime";
	static final String AUTHOR_TAG = "Author";
	static final String ISSUE_TIME_TAG = "IssueTime";
	static final String PRODUCT_NAME_TAG = "ProductName";
	static final String LICNECE_OF_USER_TAG = "LicenceOfUser";
	static final String COPYRIGHT_TAG = "Copyright";
	static final String CREATE_TIME_TAG = "CreateTime";
	static final String AUTH_URL_TAG = "AuthURL";
	
	// **************************************** [End Define Constants] ********************************************
	
	// This class should never be instantiated.
	private ConfigTags() {}
}
