/*
 * Builds a small schema in code and checks the parent links that let children find their entity
 * and schema, also in a cloned entity. It also checks id lookups in the entity, attribute,
 * relation, form and cell collections after inserts and removes, and the fallback to the first
 * enabled form and view.
 */
package xos.metadata.schema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.dom4j.DocumentHelper;
import org.junit.Test;

import xos.metadata.schema.entity.form.info.InfoForm;
import xos.metadata.schema.entity.form.info.InfoFormCell;
import xos.metadata.schema.entity.form.info.InfoFormCellColl;
import xos.metadata.schema.entity.form.info.InfoFormColl;
import xos.metadata.schema.entity.form.list.ListForm;
import xos.metadata.schema.entity.form.list.ListFormView;

/**
 * Children of an entity (attributes, the form collections) find their entity and schema through
 * the parent links, also in a clone of the entity, which must point to the clone, not the original.
 */
public class MetadataSchemaLoadTest {

    /**
     * One entity Customer (UID E1) with attributes Name (A1) and City (A2), a list view V1 sorted
     * on A2 and named as the default, and one info form F1.
     */
    private static MetadataSchema buildSchema() {
        MetadataSchema schema = new MetadataSchema();
        EntInfo ent = new EntInfo();
        ent.setEntUID("E1");
        ent.setEntId("Customer");
        schema.getEntities().add(ent);
        for (String[] a : new String[][] { { "A1", "Name" }, { "A2", "City" } }) {
            EntAttrInfo attr = new EntAttrInfo();
            attr.setAttrUID(a[0]);
            attr.setAttrId(a[1]);
            ent.getAttrs().add(attr);
        }
        ListFormView view = new ListFormView();
        view.setViewId("V1");
        view.setSortAttrUID("A2");
        ent.getListForm().setDefaultViewId("V1");
        ent.getListForm().getViews().add(view);
        InfoForm form = new InfoForm();
        form.setFormId("F1");
        ent.getForms().getInfoForms().add(form);
        return schema;
    }

    @Test
    public void childrenReachEntityAndSchema() {
        MetadataSchema schema = buildSchema();
        EntInfo ent = schema.getEntById("Customer");

        assertSame(schema, ent.getSchema());
        // An attribute found by UID links to the same entity object.
        assertSame(ent, ent.getAttrInfoByUID("A2").getEntity());
        assertSame(ent, ent.getForms().getInfoForms().getEntity());
        assertSame(ent, ent.getListForm().getViews().getEntity());
        // The search forms reach the schema through the entity.
        assertSame(schema, ent.getForms().getSearchForms().getSchema());
    }

    @Test
    public void cloneLinksChildrenToTheClone() {
        MetadataSchema schema = buildSchema();
        // Only the entity is cloned, not the schema.
        EntInfo copy = schema.getEntById("Customer").clone();

        assertSame(copy, copy.getForms().getEntity());
        assertSame(copy, copy.getAttrInfoByUID("A2").getEntity());
        assertSame(copy, copy.getForms().getInfoForms().getEntity());
        assertSame(copy, copy.getListForm().getViews().getEntity());
        assertSame(copy, copy.getForms().getSearchForms().getEntity());
        // The default view id carries over, and the copy's views resolve it.
        assertEquals("V1", copy.getListForm().getDefaultView().getViewId());
    }

    /** Id lookups in collections with no schema or entity above them follow inserts and removes. */
    @Test
    public void idLookupsFollowChangesOutsideASchema() {
        EntInfoColl ents = new EntInfoColl();
        EntInfo a = new EntInfo();
        a.setEntId("A");
        ents.add(a);
        assertSame(a, ents.getById("A"));
        EntInfo b = new EntInfo();
        b.setEntId("B");
        // Adding at the front shifts A from position 0 to 1; the id lookup must follow.
        ents.add(0, b);
        assertSame(a, ents.getById("A"));
        // removeById returns the removed entity.
        assertSame(b, ents.removeById("B"));

        EntAttrInfoColl attrs = new EntAttrInfoColl();
        EntAttrInfo x = new EntAttrInfo();
        x.setAttrId("X");
        attrs.add(x);
        assertSame(x, attrs.getById("X"));
        EntAttrInfo y = new EntAttrInfo();
        y.setAttrId("Y");
        attrs.add(0, y);
        assertSame(x, attrs.getById("X"));
        assertSame(y, attrs.removeById("Y"));

        EntRelInfoColl rels = new EntRelInfoColl();
        EntRelInfo r = new EntRelInfo();
        r.setRelId("R");
        rels.add(r);
        assertSame(r, rels.getById("R"));
        EntRelInfo q = new EntRelInfo();
        q.setRelId("Q");
        rels.add(0, q);
        assertSame(r, rels.getById("R"));
        // Both the shifted and the inserted relation are found.
        assertSame(q, rels.getById("Q"));

        InfoFormColl forms = new InfoFormColl();
        InfoForm f = new InfoForm();
        f.setFormId("F");
        forms.add(f);
        assertSame(f, forms.get("F"));
        InfoForm g = new InfoForm();
        g.setFormId("G");
        forms.add(0, g);
        assertSame(f, forms.get("F"));
        // removeByKey returns the form it removed.
        assertSame(g, forms.removeByKey("G"));

        InfoFormCellColl cells = new InfoFormCellColl();
        InfoFormCell c = new InfoFormCell();
        c.setCellId("C");
        cells.add(c);
        assertSame(c, cells.get("C"));
        InfoFormCell d = new InfoFormCell();
        d.setCellId("D");
        cells.add(0, d);
        assertSame(c, cells.get("C"));
        assertSame(d, cells.removeByKey("D"));
    }

    /** With no view or form under the default id, an entity falls back to its first enabled one. */
    @Test
    public void defaultViewAndFormSkipDisabledOnes() throws Exception {
        EntInfo ent = new EntInfo();
        InfoForm disabledForm = new InfoForm();
        disabledForm.setFormId("F1");
        disabledForm.setIsDisabled(true);
        ent.getForms().getInfoForms().add(disabledForm);
        InfoForm enabledForm = new InfoForm();
        enabledForm.setFormId("F2");
        ent.getForms().getInfoForms().add(enabledForm);
        // F1 is disabled, so the default falls to F2.
        assertSame(enabledForm, ent.getDefaultForm());

        ListForm listForm = ent.getListForm();
        ListFormView disabled = new ListFormView();
        // The disabled flag is read from an XML attribute.
        disabled.onReadXmlNode(DocumentHelper.parseText("<view isDisabled=\"true\"/>").getRootElement());
        disabled.setViewId("V1");
        listForm.getViews().add(disabled);
        ListFormView enabled = new ListFormView();
        enabled.setViewId("V2");
        listForm.getViews().add(enabled);

        // V1 is disabled, so V2 is the default view.
        assertSame(enabled, listForm.getDefaultView());
    }
}
