/*
 * Checks how PlatUtil turns a login name and a password into the stored value. The value is salted
 * by the name when a name is given; with an empty name it is the plain upper-case MD5 of the
 * password.
 */
package ge.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

import xos.EncryptUtil;

public class PlatUtilPassWDTest {

    @Test
    public void storedPasswordIsSaltedWithTheLoginName() {
        // no module config file: password encryption is on by default
        String strAlice = PlatUtil.convertPassWDStorage("alice", "abc");
        assertEquals(strAlice, PlatUtil.convertPassWDStorage("alice", "abc"));
        assertNotEquals(strAlice, PlatUtil.convertPassWDStorage("bob", "abc"));
        assertNotEquals(EncryptUtil.getMd5Hash("abc"), strAlice);
        // 32 characters is the length of an MD5 hex digest.
        assertEquals(32, strAlice.length());
    }

    @Test
    public void withoutKeyOnlyTheHashIsStored() {
        assertEquals("90DAD17FCFF9DC007EECF3757E79146E", PlatUtil.convertPassWDStorage("", "abc"));
    }
}
