/*
 * Checks the login lock: after three failed tries for one user, further tries are refused without
 * being counted, the count lives outside the session, and it starts over once the last try is more
 * than an hour old.
 */
package ge.platform.sys.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Test;

import xos.domain.Domain;
import xos.lang.DateTime;

public class UserUtilLoginTryTest {

    @Before
    public void clearSession() {
        // loginTries is static, so counters and login info would otherwise carry over between
        // tests.
        UserUtil.loginTries.clear();
        Domain.getAppCurSessionCache().remove(UserSessionKeys.loginInfoKey);
    }

    private static LoginTry loginTry() {
        // A user's counter is kept under the try-count key followed by the user name.
        return (LoginTry) UserUtil.loginTries.getCache(UserSessionKeys.loginTryCountKey + "nobody");
    }

    @Test
    public void lockedAfterThreeFailedTries() {
        UserUtil util = new UserUtil();
        for (int i = 0; i < 4; i++) {
            assertFalse(util.login("nobody", "wrong", false).bResult);
        }
        // the fourth try is refused without being counted; the retry counter is not kept under the login key
        assertEquals(3, loginTry().iTryCount);
        assertNull(Domain.getAppCurSessionCache().getCache(UserSessionKeys.loginInfoKey));
        assertNull(util.getLoginInfo());
    }

    @Test
    public void lockHoldsInAFreshSession() {
        UserUtil util = new UserUtil();
        for (int i = 0; i < 3; i++) {
            util.login("nobody", "wrong", false);
        }
        // Clearing the session leaves the counter alone, since it is held in loginTries.
        Domain.getAppCurSessionCache().clear();

        util.login("nobody", "wrong", false);
        assertEquals(3, loginTry().iTryCount);
    }

    @Test
    public void lockExpiresAfterAnHour() {
        UserUtil util = new UserUtil();
        for (int i = 0; i < 3; i++) {
            util.login("nobody", "wrong", false);
        }
        LoginTry oLTC = loginTry();
        // Moves the last try back 3601 seconds, one second past an hour, so the next failure
        // starts a new count at 1.
        oLTC.dtTry = new DateTime(oLTC.dtTry.getTime() - 3601 * 1000L);

        util.login("nobody", "wrong", false);
        assertEquals(1, loginTry().iTryCount);
    }
}
