package xos.app.auth;

import static org.junit.Assert.*;

import org.junit.Test;

import xos.app.action.AppFileAction;
import xos.lang.XOSBResult;

public class PAuthTimerTaskTest {
    @Test
    public void platformLicenceCheckRefusesWithoutALicence() {
        assertFalse(PAuthTimerTask.checkAuth());
        assertFalse(PAuthTimerTask.isAuthorized());
    }

    @Test
    public void appFileJobRefusedWithoutACurrentApp() {
        XOSBResult r = new AppFileAction().GetFile("a.txt");
        assertFalse(r.bResult);
    }
}
