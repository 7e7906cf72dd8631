/*
 * Classifies Mac systems from the lower-cased os.name, read once at class load. "mac os x" makes
 * isMacOSX true, while "mac os" makes isMacOS true.
 */
package xos;

/**
 * 操作系统信息
 */
public class OSinfo {
	private static final String OS = System.getProperty("os.name", "").toLowerCase();

	/** 旧版Mac OS(非OS X) */
	public static boolean isMacOS() {
		return OS.indexOf("mac") >= 0 && OS.indexOf("os") > 0 && OS.indexOf("x") < 0;
	}

	public static boolean isMacOSX() {
		return OS.indexOf("mac") >= 0 && OS.indexOf("os") > 0 && OS.indexOf("x") > 0;
	}
}
