package xos.metadata.schema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import xos.JsonUtil;
import xos.metadata.schema.entity.form.list.ListFormView;

/**
 * Schema loaded through JsonUtil (the reflection path MDClient uses): every child must find
 * its entity and schema through the parent links, also in a clone of the entity.
 */
public class MetadataSchemaLoadTest {
    private static final String JSON = "{\"entities\":[{\"entUID\":\"E1\",\"entId\":\"Customer\","
            + "\"attrs\":[{\"attrUID\":\"A1\",\"attrId\":\"Name\"},{\"attrUID\":\"A2\",\"attrId\":\"City\"}],"
            + "\"config\":[{\"key\":\"pageSize\",\"value\":\"20\"}],"
            + "\"permissions\":{\"permissionType\":\"record\",\"rights\":[{\"rightId\":\"view\",\"isArea\":true}]},"
            + "\"forms\":{\"listForm\":{\"defaultViewId\":\"V1\","
            + "\"funs\":[{\"funId\":\"add\",\"funTitle\":\"Add\"},{\"funId\":\"del\",\"funTitle\":\"Delete\"}],"
            + "\"views\":[{\"viewId\":\"V1\",\"sortAttrUID\":\"A2\",\"isPageTotalArea\":true}]},"
            + "\"infoForms\":[{\"formId\":\"F1\"}]}}]}";

    @Test
    public void loadedChildrenReachEntityAndSchema() {
        MetadataSchema schema = (MetadataSchema) JsonUtil.jsonToObject(JSON, MetadataSchema.class);
        EntInfo ent = schema.getEntById("Customer");

        assertSame(schema, ent.getSchema());
        assertSame(ent, ent.getAttrInfoByUID("A2").getEntity());
        assertSame(ent, ent.getInfoForm("F1").getEntity());
        ListFormView view = ent.getListForm().getDefaultView();
        assertEquals("City", view.getSortAttrId());
        assertEquals(true, view.getIsPageTotalArea());
        assertEquals("Delete", ent.getListForm().getFuns().get("del").getFunTitle());
        assertNull(ent.getListForm().getFuns().get("edit"));
        assertEquals("20", ent.getConfigValue("pageSize"));
        assertEquals("record", ent.getPermissions().getPermissionType());
        assertEquals(true, ent.getPermissions().getRights().get(0).getIsArea());
    }

    @Test
    public void cloneLinksChildrenToTheClone() {
        MetadataSchema schema = (MetadataSchema) JsonUtil.jsonToObject(JSON, MetadataSchema.class);
        EntInfo copy = schema.getEntById("Customer").clone();
        copy.getAttrInfoByUID("A2").setAttrId("Town");

        assertSame(copy, copy.getForms().getEntity());
        assertSame(copy, copy.getInfoForm("F1").getEntity());
        assertEquals("Town", copy.getListForm().getDefaultView().getSortAttrId());
        assertEquals("Add", copy.getListForm().getFuns().get("add").getFunTitle());
        assertEquals("City", schema.getEntById("Customer").getListForm().getDefaultView().getSortAttrId());
    }
}
