/*
 * Builds one shared metadata schema for the metadata tests. The JSON text is parsed into a BSON
 * Document, wrapped as a JsonValue, mapped onto MetadataSchema by JsonUtil's reflection loader,
 * then written into MDUtil's private static schemaCache so that MDUtil's lookups see it. Callers
 * run install in @BeforeClass, before any MDUtil call. Because the cache is static, the last
 * install wins for every test class in the same JVM.
 */
package ge.platform.metadata;

import java.lang.reflect.Field;

import org.bson.Document;

import xos.JsonUtil;
import xos.json.JsonValue;
import xos.metadata.schema.MetadataSchema;

/**
 * Test fixture: one package, two entities (Customer, Order; Order.Customer relates to Customer),
 * a list form with one view and an info form with a section and a page, loaded through JsonUtil
 * and installed as MDUtil's cached schema.
 */
public final class MDTestSchema {
    /**
     * The listForm's add function has an empty title and only the restriction "own", so MDUtilTest
     * can watch the prefab values fill it in. B2's relation to E1 gives Customer its single source
     * relation.
     */
    static final String JSON = """
        {"coreVer":"1","dataVer":"1",
         "packages":[{"packageUID":"P1","packageId":"crm","packageName":"CRM"}],
         "entities":[
          {"entUID":"E1","entId":"Customer","entName":"Customer","packageUID":"P1",
           "attrs":[
             {"attrUID":"A1","attrId":"Name","attrName":"Customer Name","dataType":"string","dataLength":50,"isRequire":true},
             {"attrUID":"A2","attrId":"City","attrName":"City","dataType":"string","dataLength":30}],
           "forms":{
             "listForm":{"defaultViewId":"V1",
               "funs":[{"funId":"add","funType":"","funTitle":"","restriction":"own"},
                       {"funId":"custom","funType":"js","funTitle":"Mine"}],
               "views":[
               {"viewId":"V1","viewName":"All customers","sortAttrUID":"A1","sortDirection":"asc",
                "isMultiSelect":true,"isPageNavArea":true,
                "columns":[{"cellType":"","attrUID":"A1","width":"120"},{"cellType":"","attrUID":"A2","width":"80"}]}]},
             "infoForms":[
               {"formId":"F1","formName":"Customer card",
                "formBase":[{"sectionId":"SecMain","sectionName":"Main","layoutType":"",
                  "cells":[{"cellId":"Name","cellType":"field","attrUID":"A1","isShowName":true},
                           {"cellId":"City","cellType":"field","attrUID":"A2","isShowName":true}]}],
                "formPages":[{"pageId":"PgMore","pageName":"More",
                  "sections":[{"sectionId":"SecMore","sectionName":"More","cells":[]}]}]}]}},
          {"entUID":"E2","entId":"Order","entName":"Order","packageUID":"P1",
           "attrs":[
             {"attrUID":"B1","attrId":"OrderNo","attrName":"Order No","dataType":"string","dataLength":20},
             {"attrUID":"B2","attrId":"Customer","attrName":"Customer","dataType":"",
              "relation":{"relEntUID":"E1","relNavOrder":"2","relNavLabel":"Orders"}}]}]}
        """;

    private MDTestSchema() {
    }

    /** A JSON array text as a JsonValue (read by the BSON parser, see install). */
    public static JsonValue jsonArray(String json) {
        // Document.parse accepts only an object, so the array is wrapped as the value of key "a"
        // and taken back out before JsonValue.createOBJ wraps it.
        return JsonValue.createOBJ(Document.parse("{\"a\":" + json + "}").get("a"));
    }

    /** Loads the schema and makes it MDUtil's current schema. */
    public static MetadataSchema install() throws Exception {
        // JsonValue's own text parser cannot read objects (its ':' literal is stripped), so the
        // text is read by the BSON parser and handed to the project's reflection loader as a JsonValue
        JsonValue tree = JsonValue.createOBJ(Document.parse(JSON));
        MetadataSchema schema = (MetadataSchema) JsonUtil.jsonToObject(tree, MetadataSchema.class);
        // Reflection is needed because schemaCache is private. set(null, ...) works because the
        // field is static.
        Field f = MDUtil.class.getDeclaredField("schemaCache");
        f.setAccessible(true);
        f.set(null, schema);
        return schema;
    }
}
