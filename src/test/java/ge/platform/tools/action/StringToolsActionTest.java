/*
 * Checks that StringToolsAction converts text to the hex of its character codes and back, and maps
 * null to an empty string.
 */
package ge.platform.tools.action;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StringToolsActionTest {

    @Test
    public void hexConvertersRoundTrip() {
        StringToolsAction act = new StringToolsAction();
        assertEquals("416231", act.StrToHexStr("Ab1"));
        assertEquals("Ab1", act.HexStrToStr("416231"));
        // lower-case hex digits are accepted
        assertEquals("Aj", act.HexStrToStr("416a"));
        assertEquals("", act.StrToHexStr(null));
    }
}
