/*
 * Checks that a number captcha is stored per account: another account reads null, the right one
 * reads it once, and that read clears it.
 */
package ge.platform.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ServiceActionGEBaseCaptchaTest {

    @Test
    public void captchaIsKeptForTheAccountItWasSentFor() {
        TestService service = new TestService();
        String strCaptcha = service.randomNumberCaptchaAndSaveSession(6, "alice");

        assertNull(service.getNumberCaptchaAndClearSession("bob"));
        assertEquals(strCaptcha, service.getNumberCaptchaAndClearSession("alice"));
        assertNull(service.getNumberCaptchaAndClearSession("alice"));
    }
}
