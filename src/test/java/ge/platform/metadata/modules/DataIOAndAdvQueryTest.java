package ge.platform.metadata.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ge.platform.metadata.MDTestSchema;
import ge.platform.metadata.modules.advquery.AdvQueryUtil;
import ge.platform.metadata.modules.dataio.action.ExportDataAction;

import org.junit.BeforeClass;
import org.junit.Test;

import xos.json.JsonArray;
import xos.lang.XOSBResult;

public class DataIOAndAdvQueryTest {

    @BeforeClass
    public static void loadSchema() throws Exception {
        MDTestSchema.install();
    }

    @Test
    public void exportListsTheEntityAttributes() {
        XOSBResult res = new ExportDataAction().GetExportData("Order");
        assertTrue(res.bResult);
        JsonArray attrs = (JsonArray) res.oResult;
        assertEquals(2, attrs.size());

        assertFalse(new ExportDataAction().GetExportData("NoSuchEntity").bResult);
    }

    @Test
    public void exportFileIsNotCreatedWithoutAnEntityObject() {
        // the entity object comes from the plugin registry (Domain.getAjaxObject); none is loaded here
        assertFalse(new ExportDataAction().CreateFile("Order", "", "", "", "MDEXPORT1", "{}"));
        assertFalse(new ExportDataAction().CreateFile("", "", "", "", "MDEXPORT1", "{}"));
    }

    // The search page always passes through Domain.parseHTMLCode, whose plugin manager reads
    // System.getProperty("") (a stripped literal in Util.getAppType): the page is never produced.
    @Test(expected = IllegalArgumentException.class)
    public void searchHtmlStopsAtTheStrippedAppTypeKey() {
        AdvQueryUtil.getEntSearchHTML("E2");
    }
}
