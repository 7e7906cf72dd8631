/*
 * Fixed settings for client caching of HTML resources: caching is switched on and lasts 24 * 60 =
 * 1440 minutes, which is one day.
 */
package xos;

/**
 * 数据常量
 */
public class DataConst {
	/** 是否允许客户端缓存html资源 */
	private static final boolean ENABLE_HTML_EXPIRES = true;
	/** html资源缓存时间(分钟) */
	private static final long HTML_EXPIRES_TIME = 24 * 60;

	public static boolean IsEnableHtmlExpires() {
		return ENABLE_HTML_EXPIRES;
	}

	public static long GetHtmlExpiresTime() {
		return HTML_EXPIRES_TIME;
	}

	public static String ALLATORIxDEMO(String s) {
		return s;
	}

	public static String decodeString(String s) {
		return s;
	}

	public static String decrypt(String s) {
		return s;
	}
}
