/*
 * A result holder in which only iResult 0 means success; a new instance starts at -1 and so is not
 * a success.
 */
package xos.lang;

public class XOSIResult {
    public int iResult = -1;

    public int iErrorCode = 0;

    public String strError = "";

    public Object oResult = null;

    public XOSIResult() {
    }

    public boolean isSuccess() {
        return iResult == 0;
    }
}
