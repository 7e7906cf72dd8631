/*
 * A checked exception carrying a title next to its message, with helpers that return their
 * argument unchanged.
 */
package xos.lang;

public class XOSException extends Exception {
    private static final long serialVersionUID = 1L;

    public String Title = "";

    public XOSException(String title, String message) {
        super(message);
        Title = title;
    }

    public static String ALLATORIxDEMO(String s) {
        return s;
    }

    public static String decode(String s) {
        return s;
    }
}
