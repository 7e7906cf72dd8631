package xos.app.auth;

import static org.junit.Assert.*;

import org.junit.Test;

public class PAuthTimerTaskTest {
    @Test
    public void platformLicenceCheckRefusesWithoutALicence() {
        assertFalse(PAuthTimerTask.checkAuth());
    }
}
