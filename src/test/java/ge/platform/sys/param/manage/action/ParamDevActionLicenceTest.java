package ge.platform.sys.param.manage.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

import xos.ajax.ExportClass;
import xos.domain.Domain;
import xos.domain.XOSCloseWindowException;

public class ParamDevActionLicenceTest {

    @Test
    public void refusedWithoutLicence() {
        ExportClass ec = ParamDevAction.class.getAnnotation(ExportClass.class);
        assertEquals(ExportClass.CopyrightStateRequirement.ValidCopyright, ec.copyrightState());
        try {
            // the check PluginManager runs before any ValidCopyright method
            Domain.validCopyright(ec.moduleID());
            fail("ParamDevAction must be refused without a licence");
        } catch (XOSCloseWindowException ex) {
        }
    }
}
