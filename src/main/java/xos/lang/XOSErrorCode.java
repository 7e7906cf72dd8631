/*
 * Formats an error code as "error" followed by the number; the other static methods return their
 * argument unchanged.
 */
package xos.lang;

public class XOSErrorCode {
    public static String toErrorString(int iErrorCode) {
        return "error " + iErrorCode;
    }

    public static String ALLATORIxDEMO(String s) {
        return s;
    }

    public static String decode(String s) {
        return s;
    }

    public static String decodeString(String s) {
        return s;
    }

    public static String unscramble(String s) {
        return s;
    }
}
