/*
 * Tests MDUtil against MDTestSchema, with its private static prefabListFormFunColl replaced by a
 * one-entry list, so the merge of list-form functions has a known source. The tests cover that
 * merge, entity lookups by id and UID including relations, and record rights refused when nobody
 * is logged in.
 */
package ge.platform.metadata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;

import xos.JsonUtil;
import xos.metadata.schema.EntInfo;
import xos.metadata.schema.MetadataSchema;
import xos.metadata.schema.entity.form.FrmFunItem;
import xos.metadata.schema.entity.form.FrmFunItemColl;

public class MDUtilTest {
    private static MetadataSchema schema;

    @BeforeClass
    public static void loadSchema() throws Exception {
        schema = MDTestSchema.install();
        // the prefab list functions normally come from a plugin resource
        FrmFunItemColl prefab = (FrmFunItemColl) JsonUtil.jsonToObject(MDTestSchema.jsonArray(
                "[{\"funId\":\"add\",\"funTitle\":\"Add\",\"toolTip\":\"Add a record\",\"jScript\":\"addRecord()\",\"restriction\":\"canAdd\"}]"),
                FrmFunItemColl.class);
        // Set after install, so both static fields hold test data before any test calls MDUtil.
        Field f = MDUtil.class.getDeclaredField("prefabListFormFunColl");
        f.setAccessible(true);
        f.set(null, prefab);
    }

    @Test
    public void listFormFunctionsAreCompletedFromThePrefabList() {
        FrmFunItemColl formFuns = schema.getEntById("Customer").getListForm().getFuns();
        FrmFunItemColl merged = MDUtil.updatePrefabListFormFunColl(formFuns);

        // Traced: the form's add has title "" and restriction "own". The merge takes "Add", the
        // tooltip and the script from the prefab entry and keeps both restrictions.
        FrmFunItem add = merged.get("add");
        assertEquals("Add", add.getFunTitle());
        assertEquals("Add a record", add.getToolTip());
        assertEquals("addRecord()", add.getJScript());
        // both restrictions hold: the prefab one and the form's own
        assertTrue(add.getRestriction(), add.getRestriction().contains("canAdd"));
        assertTrue(add.getRestriction(), add.getRestriction().contains("own"));
        // a function the prefab list lacks stays as it is; the form's own list is left unchanged
        assertEquals("Mine", merged.get("custom").getFunTitle());
        assertEquals("", formFuns.get("add").getFunTitle());
    }

    @Test
    public void entityLookupsFollowTheSchemaAndItsRelation() {
        EntInfo order = MDUtil.getEntInfoById("Order");
        assertNotNull(order);
        assertEquals("Customer", MDUtil.getEntInfoByUID("E1").getEntId());
        EntInfo customer = order.getAttrInfoById("Customer").getRelEntInfo();
        assertEquals("Customer", customer.getEntId());
        // Order's attribute B2 relates to E1, which gives Customer exactly one source relation.
        assertEquals(1, customer.getSrcRelInfoList().size());
    }

    @Test
    public void recordRightsAreRefusedWithoutALogin() {
        EntInfo customer = MDUtil.getEntInfoById("Customer");
        // With no login in the session, both checks come back empty: the read right is false and
        // the module right list has no entries.
        assertFalse(MDUtil.isEntRecordRight(MDUtil.getDBAccess(), customer, "read"));
        assertTrue(MDUtil.getModuleRightIDCollByEntId(MDUtil.getDBAccess(), "Customer").size() == 0);
    }
}
