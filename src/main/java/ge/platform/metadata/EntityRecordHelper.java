/*
 * Static helpers that save and delete metadata-driven entity records, write audit rows, and manage
 * the link rows between related records, all through a SqlDB handle. Records travel as JsonValue
 * objects. A save first tries an update keyed by the record ID and falls back to an insert that
 * stamps the entity UID. A delete removes the record row, then, only if that worked, further rows
 * tied to the same entity UID and record ID. Relation helpers act only on relation attributes
 * without a foreign-key attribute, and field-name maps built from schema attributes are cached in
 * one shared static.
 */
package ge.platform.metadata;

import ge.platform.metadata.manage.action.MDPrint1;
import ge.platform.sys.user.action.UserAction;

import xos.ConvertUtil;
import xos.StringUtil;
import xos.Util;
import xos.json.JsonArray;
import xos.json.JsonValue;
import xos.lang.DateTime;
import xos.lang.StringCollection;
import xos.lang.XHashBase;
import xos.lang.XHashtable;
import xos.metadata.schema.EntAttrInfo;
import xos.metadata.schema.EntAttrInfoColl;
import xos.metadata.schema.EntInfo;
import xos.metadata.schema.MetadataSchema;
import xos.sql.db.SqlDB;

/**
 * Has only static members and no instances; each method takes the SqlDB handle from its caller.
 */
final class EntityRecordHelper {
   
    /**
     * Filled on the first getCachedFieldNames call and reused by every getRecordById call after
     * that; no method in this class resets it.
     */
    static XHashBase  cachedFieldNames = null;
    /**
     * Builds one audit row and returns true only if the insert reports at least one row. The row
     * holds a new ID, the entity UID, the current timestamp, the current user's ID and name, and
     * the record's ID and title read through the entity's ID and title attributes.
     */
    static boolean insertDeletedRecordAudit(SqlDB sqlAcc,EntInfo entInfo,  JsonValue jRecord){
        JsonValue jMetaServicesSQLTable = new JsonValue();
        jMetaServicesSQLTable.setAttrValue(MDPrint1.ALLATORIxDEMO(""), Util.newGuid16StrID());
        jMetaServicesSQLTable.setAttrValue(UserAction.ALLATORIxDEMO(""), entInfo.getEntUID());
        jMetaServicesSQLTable.setAttrValue(MDPrint1.ALLATORIxDEMO(""), ConvertUtil.dateTimeToString(DateTime.now()));
        jMetaServicesSQLTable.setAttrValue(UserAction.ALLATORIxDEMO(""), MDUtil.getCurUserID());
        jMetaServicesSQLTable.setAttrValue(MDPrint1.ALLATORIxDEMO(""), MDUtil.getCurUserName());
        jMetaServicesSQLTable.setAttrValue(UserAction.ALLATORIxDEMO(""), jRecord.getAttrValue(entInfo.getRecIdAttrId(), "").getValToString());
        jMetaServicesSQLTable.setAttrValue(MDPrint1.ALLATORIxDEMO(""), jRecord.getAttrValue(entInfo.getRecTitleAttrId(), "").getValToString());
        // The whole record is serialized as JSON next to the extracted ID and title.
        jMetaServicesSQLTable.setAttrValue(UserAction.ALLATORIxDEMO(""), jRecord.toJSONString());
        
        return (sqlAcc.insertRecord(MDPrint1.ALLATORIxDEMO(""), jMetaServicesSQLTable) > 0);
        }
    /**
     * Changes only the order number of an existing link row, found by six values: source entity
     * UID, attribute UID, source record ID, target entity UID, target record-ID attribute UID and
     * target record ID. A missing link gives false; it is not created.
     */
    static boolean updateRelation(SqlDB sqlAcc,EntAttrInfo attrInfo,String strSrcRecID,String strTargetRecID,int iOrderNo){
        EntInfo entSrc = attrInfo.getEntity();
        EntInfo entTarget = attrInfo.getRelEntInfo();
        if((entSrc == null) || (entTarget == null)){
        return false;
            }
        EntAttrInfo fkAttr = attrInfo.getRelEntFKAttrInfo();
        // A relation that has a foreign-key attribute is refused before any database access; only
        // relations without one use link rows.
        if(fkAttr != null){
        return false;
            }
        // The target's record-ID attribute must resolve here, because its UID is read on the next
        // lines with no null check.
        EntAttrInfo entTargetRecAttr = entTarget.getAttrInfoById(entTarget.getRecIdAttrId());
        XHashtable keys = new XHashtable();
        keys.put(UserAction.ALLATORIxDEMO(""),entSrc.getEntUID());
        keys.put(MDPrint1.ALLATORIxDEMO(""),attrInfo.getAttrUID());
        keys.put(UserAction.ALLATORIxDEMO(""),strSrcRecID);
        keys.put(MDPrint1.ALLATORIxDEMO(""),entTarget.getEntUID());
        keys.put(UserAction.ALLATORIxDEMO(""),entTargetRecAttr.getAttrUID());
        keys.put(MDPrint1.ALLATORIxDEMO(""),strTargetRecID);
        
        JsonValue values = new JsonValue();
        values.setAttrValue(UserAction.ALLATORIxDEMO(""), Integer.valueOf(iOrderNo));
        
        return (sqlAcc.updateRecord(MDPrint1.ALLATORIxDEMO(""), values, keys) > 0);
        }
    // Updates the record; inserts it when no row was updated.
    static boolean saveEntityRecord(SqlDB sqlAcc,EntInfo entInfo,JsonValue jRecord){
         // The entity UID is stamped before the update, so the update and any fallback insert
         // write the same field values.
         jRecord.setAttrValue(MDPrint1.ALLATORIxDEMO(""), entInfo.getEntUID());

         XHashtable keys = new XHashtable();
         // The update is keyed solely by the record ID read from the entity's record-ID attribute.
         keys.put(UserAction.ALLATORIxDEMO(""),jRecord.getAttrValue(entInfo.getRecIdAttrId(),"").getValToString());
        boolean ok = (sqlAcc.updateRecord(MDPrint1.ALLATORIxDEMO(""), jRecord, keys) > 0);
        // Any update count of zero leads to the insert, for example when the record ID is not
        // stored yet.
        if (!ok) {
            ok = insertRecordWithEntUID(sqlAcc, entInfo, jRecord);
        }
        return ok;
    }
    /**
     * Splits the UID list with ConvertUtil.toStringColl and merges each resolved entity's field
     * names into one map. Unknown UIDs resolve to null and addFieldNames skips them; a null schema
     * gives an empty map. Each value depends only on its key, so an attribute ID shared by two
     * entities collapses into one entry.
     */
    static XHashBase getFieldNamesByUIDs(String strEntUIDArr) {
        XHashBase strFieldNameHas = new XHashtable();
        StringCollection entUIDColl = ConvertUtil.toStringColl(strEntUIDArr);
        MetadataSchema schema = MDUtil.getSchema();
        if (schema != null) {
            for (int i = 0; i < entUIDColl.size(); i++) {
                addFieldNames(schema.getEntByUID(entUIDColl.get(i)), strFieldNameHas);
            }
        }
        return strFieldNameHas;
    }
    /**
     * Single-entity form of getFieldNamesByUIDs; a null entInfo gives an empty map.
     */
    static XHashBase buildAttrIdMap(EntInfo entInfo){
        XHashBase strFieldNameHas = new XHashtable();
          addFieldNames(entInfo,strFieldNameHas);
        return strFieldNameHas;
    }
    /**
     * Returns the related records in a relation attribute as a JsonArray. It returns null if the
     * record, the attribute, either entity of the relation or the attribute value is missing. An
     * array value is returned as is.
     */
    static JsonArray getAttrRecordArray(JsonValue jRecord,EntAttrInfo attrInfo) {
        if ((jRecord == null) || (attrInfo == null)) {
       return null;
        }
        EntInfo entSrc = attrInfo.getEntity();
        EntInfo entTarget = attrInfo.getRelEntInfo();
        if ((entSrc == null) || (entTarget == null)) {
            return null;
        }
        JsonValue jAttrValue = jRecord.getAttrValue(attrInfo.getAttrId(),"");
        if(jAttrValue == null){
            return null;
        }

        if(!jAttrValue.isArray()){
            // A plain value holds a list of record IDs; turn it into an array of records
            StringCollection srcRecColl = ConvertUtil.toStringColl(jAttrValue.getValToString());

            // For example, a string that splits into two IDs becomes a two-element array of
            // one-field records, in the same order.
            JsonValue jRelRecArr = new JsonValue();
           // The wrapper holds an empty JsonArray before any append, so an empty ID list yields an
           // empty array rather than null.
           jRelRecArr.setValue(new JsonArray());
           for (int i = 0; i < srcRecColl.size(); i++) {
                JsonValue jRelRec = new JsonValue();
            jRelRec.setAttrValue(UserAction.ALLATORIxDEMO(""), srcRecColl.get(i));

            jRelRecArr.appendArrItem(jRelRec);
            }

            return jRelRecArr.getValToArray();
        }
        return jAttrValue.getValToArray();
    }
    /**
     * Maps each attribute ID to itself. Each relation attribute also gets a key made by appending
     * one suffix to its ID, mapped to the ID with another suffix. Null arguments leave the map
     * unchanged.
     */
    static void addFieldNames(EntInfo entInfo,XHashBase strFieldNameHas){
        if ((entInfo == null) || (strFieldNameHas == null)) {
       return ;
        }
        EntAttrInfoColl entAttrColl = entInfo.getAttrs();
        for (int i = 0,imax = entAttrColl.size(); i < imax; i++) {
            EntAttrInfo entAttr = entAttrColl.get(i);

            strFieldNameHas.put(entAttr.getAttrId(),entAttr.getAttrId());

            if (entAttr.isRelAttr()) {
            strFieldNameHas.put((entAttr.getAttrId() + UserAction.ALLATORIxDEMO("")),(entAttr.getAttrId() + MDPrint1.ALLATORIxDEMO("")));

            }
        }
        // Added once per entity, outside the loop, and for the record-owner attribute whether or
        // not it is marked as a relation.
        strFieldNameHas.put((entInfo.getRecOwnerIdAttrId() + UserAction.ALLATORIxDEMO("")),(entInfo.getRecOwnerIdAttrId() + MDPrint1.ALLATORIxDEMO("")));

    }
    /**
     * Inserts one link row with a new ID, the six values that updateRelation and removeRelation
     * match on, and the order number. No existing link is looked up, so repeating the call for the
     * same pair inserts another row.
     */
    static boolean insertRelation(SqlDB sqlAcc,EntAttrInfo attrInfo,String strSrcRecID,String strTargetRecID,int iOrderNo){
        EntInfo entSrc = attrInfo.getEntity();
        EntInfo entTarget = attrInfo.getRelEntInfo();
        if ((entSrc == null) || (entTarget == null)) {
        return false;
        }
        EntAttrInfo fkAttr = attrInfo.getRelEntFKAttrInfo();
        if (fkAttr != null) {
            return false;
        }
        EntAttrInfo entTargetRecAttr = entTarget.getAttrInfoById(entTarget.getRecIdAttrId());
        JsonValue jMetaServicesSQLTable = new JsonValue();
         jMetaServicesSQLTable.setAttrValue(MDPrint1.ALLATORIxDEMO(""), Util.newGuid16StrID());
         jMetaServicesSQLTable.setAttrValue(UserAction.ALLATORIxDEMO(""), entSrc.getEntUID());
         jMetaServicesSQLTable.setAttrValue(MDPrint1.ALLATORIxDEMO(""), attrInfo.getAttrUID());
         jMetaServicesSQLTable.setAttrValue(UserAction.ALLATORIxDEMO(""), strSrcRecID);
         jMetaServicesSQLTable.setAttrValue(MDPrint1.ALLATORIxDEMO(""), entTarget.getEntUID());
         jMetaServicesSQLTable.setAttrValue(UserAction.ALLATORIxDEMO(""), entTargetRecAttr.getAttrUID());
         jMetaServicesSQLTable.setAttrValue(MDPrint1.ALLATORIxDEMO(""), strTargetRecID);
         jMetaServicesSQLTable.setAttrValue(UserAction.ALLATORIxDEMO(""), Integer.valueOf(iOrderNo));
         
        return (sqlAcc.insertRecord(MDPrint1.ALLATORIxDEMO(""), jMetaServicesSQLTable) > 0);

    }
    /**
     * Same as getFieldNamesByUIDs but resolves each entry with getEntById, so the list must hold
     * entity IDs rather than UIDs.
     */
    static XHashBase getFieldNamesByIds(String strEntIdArr) {
        XHashBase strFieldNameHas = new XHashtable();
        StringCollection entIdColl = ConvertUtil.toStringColl(strEntIdArr);
        MetadataSchema schema = MDUtil.getSchema();
        if (schema != null) {
            for (int i = 0; i < entIdColl.size(); i++) {
                addFieldNames(schema.getEntById(entIdColl.get(i)), strFieldNameHas);
            }
        }
        return strFieldNameHas;
    }
    /**
     * Builds an audit row of the same eight kinds of value as insertDeletedRecordAudit and inserts
     * only that row; the entity record itself is not written here.
     */
    static boolean insertEntityRecordAudited(SqlDB sqlAcc,EntInfo entInfo,  JsonValue jRecord){
        JsonValue jMetaServicesSQLTable = new JsonValue();
        jMetaServicesSQLTable.setAttrValue(UserAction.ALLATORIxDEMO(""), Util.newGuid16StrID());
        jMetaServicesSQLTable.setAttrValue(MDPrint1.ALLATORIxDEMO(""), entInfo.getEntUID());
        jMetaServicesSQLTable.setAttrValue(UserAction.ALLATORIxDEMO(""), ConvertUtil.dateTimeToString(DateTime.now()));
        jMetaServicesSQLTable.setAttrValue(MDPrint1.ALLATORIxDEMO(""), MDUtil.getCurUserID());
        jMetaServicesSQLTable.setAttrValue(UserAction.ALLATORIxDEMO(""), MDUtil.getCurUserName());
        jMetaServicesSQLTable.setAttrValue(MDPrint1.ALLATORIxDEMO(""), jRecord.getAttrValue(entInfo.getRecIdAttrId(),"").getValToString());
        jMetaServicesSQLTable.setAttrValue(UserAction.ALLATORIxDEMO(""), jRecord.getAttrValue(entInfo.getRecTitleAttrId(),"").getValToString());
        jMetaServicesSQLTable.setAttrValue(MDPrint1.ALLATORIxDEMO(""), jRecord.toJSONString());

        return (sqlAcc.insertRecord(UserAction.ALLATORIxDEMO(""), jMetaServicesSQLTable) > 0);
    }
    /**
     * Deletes link rows matching the six values through a formatted SQL statement. It returns
     * false when nothing was deleted, and also when either entity is missing or the relation has a
     * foreign-key attribute.
     */
    static boolean removeRelation(SqlDB sqlAcc,EntAttrInfo attrInfo, String strSrcRecID, String strTargetRecID) {
        EntInfo entSrc = attrInfo.getEntity();
        EntInfo entTarget = attrInfo.getRelEntInfo();
        if ((entSrc == null) || (entTarget == null)) {
               return false;
            }
        EntAttrInfo fkAttr = attrInfo.getRelEntFKAttrInfo();
        if (fkAttr != null) {
                return false;
            }
        EntAttrInfo entTargetRecAttr = entTarget.getAttrInfoById(entTarget.getRecIdAttrId());
        String strSQL =StringUtil.format(UserAction.ALLATORIxDEMO(""),
                                                  entSrc.getEntUID(),
                                                  attrInfo.getAttrUID(),
                                                  strSrcRecID,
                                                  entTarget.getEntUID(),
                                                  entTargetRecAttr.getAttrUID(),
                                                  strTargetRecID);
        return (sqlAcc.executeNonQuery(strSQL) > 0);
        }
    /**
     * The map is built from a fixed UID list on the first call only. If the schema is unavailable
     * then, the empty map is cached and returned from then on.
     */
    private static XHashBase getCachedFieldNames() {
        if (cachedFieldNames == null) {
            cachedFieldNames = EntityRecordHelper.getFieldNamesByUIDs(MDPrint1.ALLATORIxDEMO(""));
        }
        return cachedFieldNames;
    }
    
   /**
    * Stamps the entity UID itself, so direct callers need not set it first.
    */
   static boolean insertRecordWithEntUID(SqlDB sqlAcc,EntInfo entInfo, JsonValue jRecord) {
        jRecord.setAttrValue(MDPrint1.ALLATORIxDEMO(""), entInfo.getEntUID());
	return (sqlAcc.insertRecord(UserAction.ALLATORIxDEMO(""), jRecord) > 0);
    }   
  /**
   * Deletes the record row for the entity UID and record ID. deleteRecordRows runs only when at
   * least one row was deleted, and its result is ignored, so the return value reflects the record
   * row alone. A record that is already gone returns false and leaves its other rows untouched.
   */
  static boolean deleteEntityRecord( SqlDB sqlAcc,EntInfo entInfo, String strRecordID){
        String      strSQL = StringUtil.format(UserAction.ALLATORIxDEMO(""),
                                                                                 MDPrint1.ALLATORIxDEMO(""),
                                                                                 entInfo.getEntUID(),
                                                                                 strRecordID);
        boolean ok = sqlAcc.executeNonQuery(strSQL) > 0;
        if (ok) {
            deleteRecordRows(sqlAcc,entInfo, strRecordID);
        }
        return ok;
    }
  /**
   * Looks up by record ID alone with no entity filter, taking the first row and naming its columns
   * through the cached field-name map.
   */
  static JsonValue getRecordById( SqlDB sqlAcc, String strRecordID){
        String strSQL = StringUtil.format(UserAction.ALLATORIxDEMO(""), strRecordID);
        XHashBase strFieldNameHas = EntityRecordHelper.getCachedFieldNames();
        return sqlAcc.selectTop(MDPrint1.ALLATORIxDEMO(""), UserAction.ALLATORIxDEMO(""), strSQL, "", strFieldNameHas);
    }
    /**
     * Builds the same delete statement as deleteEntityRecord but skips the follow-up
     * deleteRecordRows call.
     */
    static boolean removeEntityRecord( SqlDB sqlAcc,EntInfo entInfo, String strRecordID){
         String strSQL = StringUtil.format(UserAction.ALLATORIxDEMO(""),
                                                                                 MDPrint1.ALLATORIxDEMO(""),
                                                                                 entInfo.getEntUID(),
                                                                                 strRecordID);
        return sqlAcc.executeNonQuery(strSQL) > 0;

    }
   /**
    * Removes every link row of one source record and attribute, whatever the target. There is no
    * entity or foreign-key check, so attrInfo.getEntity() must not be null. It returns false when
    * the source had no links.
    */
   static boolean deleteRelationsBySrc( SqlDB sqlAcc,EntAttrInfo attrInfo, String strSrcRecID){
        EntInfo entSrc = attrInfo.getEntity();


        String strSQL = StringUtil.format(MDPrint1.ALLATORIxDEMO(""), 
                                                UserAction.ALLATORIxDEMO(""),
                                                 entSrc.getEntUID(),
                                                attrInfo.getAttrUID(),
                                                strSrcRecID);


        return (sqlAcc.executeNonQuery(strSQL) > 0);

    }
    
    /**
     * Wraps the given record as the only attribute of a new JsonValue.
     */
    static JsonValue buildTitleRecord(JsonValue jRecord) {
        JsonValue jWRecord = new JsonValue();
        jWRecord.setAttrValue(MDPrint1.ALLATORIxDEMO(""), jRecord);
        return jWRecord;
    }
  /**
   * Deletes the rows tied to the entity UID and record ID and returns false when there were none;
   * deleteEntityRecord ignores that result.
   */
  static boolean deleteRecordRows(SqlDB sqlAcc, EntInfo entInfo, String strRecordID) {
        String strSQL = StringUtil.format(MDPrint1.ALLATORIxDEMO(""), 
                                                                      UserAction.ALLATORIxDEMO(""), 
                                                                       entInfo.getEntUID(),
                                                                      strRecordID);
        return (sqlAcc.executeNonQuery(strSQL) > 0);

        }
}
