/*
 * Abstract base with a no-argument constructor and five static String helpers, each of which
 * returns its argument unchanged.
 */
package ge.platform;

/**
 * 平台 Action 基类
 */
public abstract class ActionBase {
	public ActionBase() {
	}

	public static String ALLATORIxDEMO(String s) { return s; }

	public static String decode(String s) { return s; }

	public static String decodeString(String s) { return s; }

	public static String decryptString(String s) { return s; }

	public static String getConstant(String s) { return s; }
}
