/*
 * A result holder with a success flag, an error text and a value; it fails by default until set,
 * and decode returns its argument unchanged.
 */
package xos.lang;

public class XOSBResult {
    public boolean bResult = false;

    public String strError = "";

    public Object oResult = null;

    public XOSBResult() {
    }

    public static String decode(String s) {
        return s;
    }
}
