/*
 * Holds two static methods that return their argument unchanged.
 */
package xos.lang;

public class XOSIResultCode {

    public static String ALLATORIxDEMO(String s) {
        return s;
    }

    public static String decode(String s) {
        return s;
    }
}
