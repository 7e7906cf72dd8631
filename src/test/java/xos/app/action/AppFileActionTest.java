package xos.app.action;

import static org.junit.Assert.*;

import org.junit.Test;

import xos.lang.XOSBResult;

public class AppFileActionTest {
    @Test
    public void fileJobIsRefusedWithoutACurrentAppStorage() {
        XOSBResult r = new AppFileAction().GetFile("a.txt");
        assertFalse(r.bResult);
    }
}
