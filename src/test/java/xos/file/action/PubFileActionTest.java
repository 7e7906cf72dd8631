package xos.file.action;

import static org.junit.Assert.*;

import org.junit.Test;

import xos.ajax.ExportClass;
import xos.domain.Domain;
import xos.domain.XOSCloseWindowException;

public class PubFileActionTest {
    @Test
    public void pubFileActionIsRefusedWithoutALicence() {
        ExportClass ec = PubFileAction.class.getAnnotation(ExportClass.class);
        assertEquals(ExportClass.CopyrightStateRequirement.ValidCopyright, ec.copyrightState());
        try {
            Domain.validCopyright(ec.moduleID());
            fail("copyright check passed without a licence");
        } catch (XOSCloseWindowException e) {
            // refused
        }
    }
}
