/*
 * Renders Customer's forms from MDTestSchema as HTML and checks that IDs and names from the schema
 * appear in the output. The cases are the default list view and its columns, a printable detail
 * list, the info form with its section and page, and the editable detail list with its key and
 * sort settings. Loading a whole form page goes through rights checks and yields an empty string
 * here.
 */
package ge.platform.metadata.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ge.platform.metadata.MDTestSchema;

import org.junit.BeforeClass;
import org.junit.Test;

import xos.json.JsonValue;
import xos.metadata.schema.EntInfo;
import xos.metadata.schema.MetadataSchema;
import xos.metadata.schema.entity.form.info.InfoForm;
import xos.metadata.schema.entity.form.list.ListFormView;

public class EntityFormsRenderTest {
    private static EntInfo customer;

    @BeforeClass
    public static void loadSchema() throws Exception {
        MetadataSchema schema = MDTestSchema.install();
        customer = schema.getEntById("Customer");
    }

    @Test
    public void listViewColumnsResolveTheirAttributes() {
        ListFormView view = customer.getListForm().getDefaultView();
        assertEquals("V1", view.getViewId());
        // Column 0 holds attrUID A1, which resolves to the attribute named "Customer Name".
        assertEquals("Customer Name", view.getColumns().get(0).getAttrInfo().getAttrName());
    }

    @Test
    public void printListHeaderHoldsTheViewColumns() {
        ListFormView view = customer.getListForm().getDefaultView();
        JsonValue rows = MDTestSchema.jsonArray("[{\"Name\":\"Acme\",\"City\":\"Oslo\"},{\"Name\":\"Bolt\",\"City\":\"Rome\"}]");
        // The two rows use the Name and City keys that match the view's two columns. The checks
        // look for the title and the column headers.
        String html = RenderViewUtil.renderDetailList("Cust", view.getColumns(), rows, "", "", new AttrValueCache(null));
        assertTrue(html, html.contains("Cust"));
        assertTrue(html, html.contains("Customer Name"));
        assertTrue(html, html.contains("City"));
    }

    @Test
    public void infoFormHoldsSectionsAndPages() {
        InfoForm form = customer.getInfoForm("F1");
        String html = RenderFormUtil.renderInfoForm(customer, form);
        assertTrue(html, html.contains("SecMain"));
        assertTrue(html, html.contains("PgMore"));
        String print = RenderViewUtil.renderInfoForm(customer, form);
        assertTrue(print, print.contains("SecMain"));
    }

    @Test
    public void detailListCarriesAreaKeysAndSort() {
        ListFormView view = customer.getListForm().getDefaultView();
        // "RecId" is passed as the key field, and the view's sort and area flags are passed
        // through.
        String html = RenderFormUtil.renderDetailList("grid1", view.getColumns(), "RecId", view.getSortAttrId(),
                view.getSortDirection(), false, view.getIsMultiSelect(), view.getIsPageNavArea(),
                view.getIsPageMessArea(), view.getIsPageTotalArea());
        assertTrue(html, html.contains("grid1"));
        assertTrue(html, html.contains("RecId"));
        assertTrue(html, html.contains("Name"));
    }

    @Test
    public void formPagesAreRefusedWithoutRights() {
        // No user is logged in, so both page loaders return an empty string.
        assertEquals("", ListFormUtil.loadFormHTML("Customer", "V1"));
        assertEquals("", InfoFormUtil.loadFormHTML("Customer", "F1"));
    }
}
