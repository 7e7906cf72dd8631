/*
 * Provides metadata-driven record handling for one entity: it resolves the entity description from
 * MDUtil's schema into the cached entInfo, builds SELECT text for it, and reads, pages, saves and
 * deletes records held as JsonValue objects through a caller-supplied SqlDB. Saving runs
 * permission checks, the on* hooks, unique-index checks and relation synchronisation before the
 * row is written; deleting first checks for and removes related data before the row itself goes.
 * Relation attributes are expanded on load and written back on save by recursing into the
 * EntityBase that MDUtil returns for the related entity. Failures are reported through the errorId
 * and errorMessage fields, which keep the last error until another one replaces them. Nearly every
 * method checks entInfo first and returns null, false, zero or an empty string when no entity was
 * resolved.
 */
package ge.platform.metadata;

import ge.platform.PlatUtil;
import ge.platform.metadata.form.PrintUtil;
import ge.platform.metadata.form.RenderFormUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import xos.ConvertUtil;
import xos.StringUtil;
import xos.app.AppConfig;
import xos.json.JsonArray;
import xos.json.JsonValue;
import xos.lang.DateTime;
import xos.lang.StringCollection;
import xos.lang.XHashBase;
import xos.lang.XHashtable;
import xos.lang.XListHash;
import xos.metadata.schema.EntAttrInfo;
import xos.metadata.schema.EntAttrInfoColl;
import xos.metadata.schema.EntInfo;
import xos.metadata.schema.EntRelInfo;
import xos.metadata.schema.MetadataSchema;
import xos.metadata.schema.entity.indexes.IndexAttrInfo;
import xos.metadata.schema.entity.indexes.IndexAttrInfoColl;
import xos.metadata.schema.entity.indexes.IndexInfo;
import xos.metadata.schema.entity.indexes.IndexInfoColl;
import xos.sql.BuildSQL;
import xos.sql.db.SqlDB;

/**
 * Subclasses change behaviour through the protected on* hooks and the overridable table, field and
 * filter callbacks; the public methods route through private helpers such as saveRecord,
 * deleteRecordInternal and selectPageData, which call those hooks at fixed points in their
 * sequence.
 */
public class EntityBase {
    /* 错误代码 */
    private String errorId = "";
    /* 错误信息 */
    private String errorMessage = "";
    /* 当前实体（只读） */
    private EntInfo entInfo = null;

    /**
     * @功能 获得实体的数据访问权限过虑SQL表达式
     * @参数 sqlAcc 数据库访问对象
     * @返回 实体的数据访问权限过虑SQL表达式
     */
    public String getRightFilterSQLWhereByRead(SqlDB sqlAcc)
    {
        // The filter is computed on each call from the cached entity and the given connection;
        // with no entity resolved the method returns an empty string rather than null, so callers
        // can pass the result straight into BuildSQL.andBool.
        EntInfo curEnt = this.getEntInfo();
        if (curEnt != null)
        {
            return MDUtil.getEntRightFilterWhereByRead(sqlAcc, curEnt);
        }
        else
        {
            return "";
        }
    }

    /**
     * @功能 通过JSON格数构造记录对象（返回JSON格式数据）
     * @参数 sqlAcc 数据库访问对象
     * @参数 curEnt 实体信息对象
     * @参数 iCascadeLoadType 级联加载类型(0:不级联；1:仅级联自动加载的关系；2:全部级联)
     * @参数 strSelectSQL 查询SQL文
     * @返回 记录对象（返回JSON格式数据）
     */
    private JsonValue queryRecords(SqlDB sqlAcc, EntInfo curEnt, String strSelectSQL, int iCascadeLoadType)
    {
        // jValue stays null for an unresolved entity, an unusable result or any exception; callers
        // such as selectFirst, selectAll and selectPageData read null as no rows.
        JsonValue jValue = null;
        try
        {
            // The steps run in a fixed order: the attribute-id map comes from
            // EntityRecordHelper.buildAttrIdMap, onPreAttrIdMapHas may add entries to it, and only
            // then is the map handed to executeDataSet, so entries a subclass adds take part in
            // mapping the returned columns.
            if (curEnt != null)
            {
                //构造映射表
                XHashBase attrIdMapHas = EntityRecordHelper.buildAttrIdMap(curEnt);
                //预处理属性编号的映射表
                this.onPreAttrIdMapHas(attrIdMapHas);

                //获得数据库操作返回的数据集
                jValue = sqlAcc.executeDataSet(strSelectSQL, RenderFormUtil.ALLATORIxDEMO(""), attrIdMapHas);
                // executeDataSet returns a wrapper object; only when the attribute under a fixed
                // key is an array is the wrapper replaced by that array, otherwise the result
                // becomes null, so callers get either the row array or nothing.
                if ((jValue != null) && jValue.getAttrValue(PrintUtil.ALLATORIxDEMO("")).isArray())
                {
                    // From here jValue is the row array itself; with a cascade type above zero
                    // loadCascadeArray writes nested related records into these same row objects,
                    // so the returned array already carries them.
                    jValue = jValue.getAttrValue(RenderFormUtil.ALLATORIxDEMO(""));

                    //级联加载
                    if (iCascadeLoadType > 0)
                    {
                        //实体记录集对象
                        JsonArray jRecordArr = jValue.getValToArray();
                        //为指定的实体记录集添加其属性数据
                        this.loadCascadeArray(sqlAcc, curEnt, jRecordArr, iCascadeLoadType);
                    }
                }
                else
                {
                    jValue = null;
                }
            }
        }
        catch (Exception ex)
        {
            // Exceptions are swallowed without touching errorMessage, so a failed query leaves any
            // earlier error text in place.
            jValue = null;
        }
        return jValue;
    }

    /**
     * @功能 获得最近一次操作的错误信息
     * @参数 无
     * @返回 最近一次操作的错误信息
     */
    public String getLastErrorMessage()
    {
        // No method resets errorMessage before it starts work, so after a successful call this can
        // still return the text of an earlier failure; read it only after a call has reported
        // false or null.
        return errorMessage;
    }

    /**
     * @功能 通过UID初始化实体信息
     * @参数 strEntUID  实体UID
     * @返回 是否成功
     */
    protected boolean initEntByUID(String strEntUID)
    {
        // The cached entInfo is reused when its UID equals strEntUID. For example, with entity UID
        // A cached, initEntByUID(A) skips the schema lookup, initEntByUID(B) drops the cache and
        // looks B up, and initEntByUID(null) clears it; the result tells whether an entity is now
        // cached.
        if (strEntUID != null)
        {
            if (this.entInfo != null)
            {
                if (!this.entInfo.getEntUID().equals(strEntUID))
                {
                    this.entInfo = null;
                }
            }
            if (this.entInfo == null)
            {
                // getEntByUID may find nothing, which leaves entInfo null and makes later
                // operations on this object return their empty results.
                this.entInfo = this.getSchema().getEntByUID(strEntUID);
            }
        }
        else
        {
            this.entInfo = null;
        }
        return this.entInfo != null;
    }

    /**
     * @功能 验证记录是否合法，可做自定义验证（返回 boolean）
     * @参数 sqlAcc 数据库访问对象
     * @参数 bIsNew 是否为新记录
     * @参数 jRecord 当前记录对象
     * @返回 是否合法
     */
    private boolean checkUniqueIndexes(SqlDB sqlAcc, boolean bIsNew, JsonValue jRecord)
    {
        // checkRecordValid runs first and returns true, so the result rests on the unique-index
        // loop below and on onValidRecord, which runs only when no duplicate was found.
        boolean bRet = this.checkRecordValid(sqlAcc, bIsNew, jRecord);
        //判断每个唯一索引的重复性
        //（1) 构造判断条件；
        //（2）验证是否存在；
        if (bRet)
        {
            EntInfo curEnt = this.getEntInfo();
            if (curEnt != null)
            {
                // The record's own id is read once; then for each unique index the record's values
                // for the indexed attributes are collected, turned into a WHERE condition and used
                // to count stored rows that match.
                String whereSQL = "";
                //主键属性编号；
                String entRecIdAttrId = curEnt.getRecIdAttrId();
                //实体记录编号值；
                String recIdAttrVal = jRecord.getAttrValue(entRecIdAttrId, "").getValToString();
                //属性条件值；
                String attrVal = "";
                //唯一性索引组
                IndexInfoColl idxColl = curEnt.getIndexes();
                //唯一性索引条件；
                IndexInfo curIdxInfo = null;
                //条件构造时用到的临时变量；
                StringBuilder sbRecIdWhere = null;
                //构造时用到的辅助属性值集合
                XHashtable attrValHas = null;
                //提示信息用的属性名集合
                XHashtable attrNameHas = null;
                //定义索引属性变量；
                IndexAttrInfoColl idxAttrColl = null;
                IndexAttrInfo curIdxAttrInfo = null;
                EntAttrInfo curAttrInfo = null;
                // Only indexes flagged unique are checked, in collection order, and the first
                // duplicate ends the loop, so the error names just that one index.
                int iIdxCnt = idxColl.size();
                for (int iIdx = 0; iIdx < iIdxCnt; iIdx++)
                {
                    curIdxInfo = idxColl.get(iIdx);
                    if (curIdxInfo.getIsUnique())
                    {
                        //记录编号唯一性构建重新初始化；
                        sbRecIdWhere = new StringBuilder();
                        // Both hashtables are rebuilt for each index, so values from an earlier
                        // index cannot leak into the condition or the message of the next one.
                        attrValHas = new XHashtable();
                        //提示信息用的属性名集合
                        attrNameHas = new XHashtable();
                        //构造索引属性条件
                        idxAttrColl = curIdxInfo.getIndexAttrs();
                        int iIdxAttrCnt = curIdxInfo.getIndexAttrs().size();
                        for (int iAttrIdx = 0; iAttrIdx < iIdxAttrCnt; iAttrIdx++)
                        {
                            curIdxAttrInfo = idxAttrColl.get(iAttrIdx);
                            // An index attribute whose UID does not resolve to an attribute of the
                            // entity is skipped; if every attribute of an index is skipped, the
                            // condition may come back empty and the index is then not checked.
                            curAttrInfo = curEnt.getAttrInfoByUID(curIdxAttrInfo.getAttrUID());
                            if (curAttrInfo != null)
                            {
                                //判断在集合中保存属性值
                                String attrId = curAttrInfo.getAttrId();
                                // An attribute absent from the record reads as an empty string and
                                // is still placed in attrValHas, so buildSQLWhere receives it
                                // along with the present values.
                                attrVal = jRecord.getAttrValue(attrId, "").getValToString();
                                attrValHas.put(attrId, attrVal);
                                // attrNameHas holds the same values keyed by display name; it only
                                // feeds the error message, for example a value X shown under the
                                // attribute name Code.
                                attrNameHas.put(curAttrInfo.getAttrName(), attrVal);
                            }
                        }
                        //索引条件值；
                        whereSQL = sqlAcc.buildSQLWhere(curEnt.getEntId(), attrValHas);
                        //记录编号非等于条件；
                        sbRecIdWhere.append(String.format(RenderFormUtil.ALLATORIxDEMO(""), entRecIdAttrId, recIdAttrVal));
                        // The record-id fragment is written into sbRecIdWhere first and the index
                        // condition is appended after it behind a joining fragment; when
                        // buildSQLWhere yields an empty string no count runs for this index.
                        if (whereSQL.length() > 0)
                        {
                            sbRecIdWhere.append(new StringBuilder(PrintUtil.ALLATORIxDEMO("")).append(whereSQL).toString());
                            //查询当前唯一索引组合是否重复；
                            long recCount = sqlAcc.getRecordCount(curEnt.getEntId(), sbRecIdWhere.toString());
                            // A count above zero means another stored row already holds this value
                            // combination; the error arguments are the name and value pairs joined
                            // by ConvertUtil.toString with a fixed separator, and the entity name.
                            if (recCount > 0)
                            {
                                bRet = false;
                                this.setErrorId(RenderFormUtil.ALLATORIxDEMO(""), ConvertUtil.toString(attrNameHas, PrintUtil.ALLATORIxDEMO(""), false), curEnt.getEntName());
                                break;
                            }
                        }
                    }
                }

            }
        }
        if (bRet)
        {
            // onValidRecord is skipped once a duplicate has been found, so a subclass never
            // receives a record that already failed the index check.
            bRet = this.onValidRecord(sqlAcc, jRecord);
        }
        return bRet;
    }

    /**
     * @功能 实体对象管理类的构造函数。
     * @参数 strEntId  实体编号
     */
    protected EntityBase(String strEntId)
    {
        // The constructor does not throw when the id is unknown; entInfo just stays null, and the
        // methods below check for that before touching the entity.
        this.initEntById(strEntId);
    }

    /**
     * @功能 通过JSON格数构造记录集对象（返回JSON格式数据）
     * @参数 sqlAcc 数据库访问对象
     * @参数 strFields 查询字段集
     * @参数 strWhere 查询条件
     * @参数 strOrderBy 排序属性集
     * @参数 iPageSize 分页大小
     * @参数 iCurrentPageIndex 当前页号
     * @参数 bOutMemoAttr 是否输出备注型属性(是：输出；否：不输出)
     * @参数 iCascadeLoadType 级联加载类型(0:不级联；1:仅级联自动加载的关系；2:全部级联)
     * @返回 记录集对象（返回JSON对象）
     */
    private JsonValue selectPageData(SqlDB sqlAcc, String strFields,
                                     String strWhere, String strOrderBy, long iPageSize,
                                     long iCurrentPageIndex, boolean bOutMemoAttr,
                                     int iCascadeLoadType)
    {
        // Returns a wrapper holding page size, the clamped page index, page count, total count and
        // the rows, or null when the entity is unresolved, the query returns nothing usable, or
        // any exception occurs.
        JsonValue jRet = null;
        //查询语句输出给客户端的数据集；
        JsonValue jValue = null;
        //查询SQL语句；
        String selectSQL = "";
        //当前实体对像；
        EntInfo curEnt = this.getEntInfo();
        try
        {
            if (curEnt != null)
            {
                //记录总数；
                Long recordCount = Long.valueOf(0);
                //起点索引，记录偏移的开始位置；
                Long startIndex = Long.valueOf(0);
                //终点索引，本页要显示的记录数；
                Long rowCount = Long.valueOf(0);
                //总页数；
                Long pageCount = Long.valueOf(0);
                // Page indexes are zero-based. With iPageSize 10 and 25 matching rows, 25 % 10 is
                // 5, so pageCount is 25 / 10 + 1 = 3; a requested index of 5 is clamped to the
                // last page 2, giving startIndex 20 and rowCount 10. With no matching rows
                // pageCount is 0 and the index drops to 0.
                if (iPageSize > 0)
                {
                    recordCount = sqlAcc.getRecordCount(curEnt.getEntId(), strWhere);
                    //记录总页数
                    if (recordCount > 0)
                    {
                        if ((recordCount % iPageSize) == 0)
                        {
                            pageCount = recordCount / iPageSize;
                        }
                        else
                        {
                            pageCount = recordCount / iPageSize + 1;
                        }
                    }
                    // Clamping only lowers indexes that are too large; it never raises a smaller
                    // index, and the clamped value is the one reported back in the result.
                    if (pageCount <= iCurrentPageIndex)
                    {
                        if (pageCount > 0)
                        {
                            //当前页超出范围时取最后一页
                            iCurrentPageIndex = pageCount - 1;
                        }
                        else
                        {
                            iCurrentPageIndex = 0;
                        }
                    }
                    //起点索引，记录偏移的开始位置；
                    startIndex = iPageSize * iCurrentPageIndex;
                    //终点索引，本页要显示的记录数；
                    rowCount = iPageSize;

                }

                //记录数超过10万时启用查询的大数据优化
                boolean bLargeOptimize = (recordCount > 100000);
                //获取查询SQL语句；
                selectSQL = this.getSelectSQL(sqlAcc, strFields, strWhere, strOrderBy, startIndex, rowCount, bOutMemoAttr, bLargeOptimize);
                // recordCount is queried only when paging, so with iPageSize at or below zero the
                // large-data switch stays off and startIndex and rowCount stay 0, which
                // getSelectSQL and getEntSelectSQL treat as an unpaged query over all matching
                // rows.
                jValue = this.queryRecords(sqlAcc, curEnt, selectSQL, iCascadeLoadType);

                if (jValue != null)
                {
                    jRet = new JsonValue();
                    // Without paging the total is the size of the returned array; with paging it
                    // is the value from the separate count query that ran before the page query.
                    if (iPageSize <= 0)//如果没分页，则取总数时，则返回当前结果集的数量；
                    {
                        recordCount = Long.valueOf(jValue.getValToArray().size());
                    }
                    // Page size and index are stored as Long values, and the rows are attached by
                    // reference through setAttrValueByRef, so the caller receives the same array
                    // objects that cascade loading filled in.
                    jRet.setAttrValue(PrintUtil.ALLATORIxDEMO(""), Long.valueOf(iPageSize), true);
                    jRet.setAttrValue(RenderFormUtil.ALLATORIxDEMO(""), Long.valueOf(iCurrentPageIndex), true);
                    jRet.setAttrValue(PrintUtil.ALLATORIxDEMO(""), pageCount, true);
                    jRet.setAttrValue(RenderFormUtil.ALLATORIxDEMO(""), recordCount, true);
                    jRet.setAttrValueByRef(PrintUtil.ALLATORIxDEMO(""), jValue);
                }
            }
        }
        catch (Exception ex)
        {
            jRet = null;
        }

        return jRet;
    }

    /**
     * @功能 通过标识初始化实体信息
     * @参数 strEntId  实体编号
     * @返回 是否成功
     */
    protected boolean initEntById(String strEntId)
    {
        // Same caching rule as initEntByUID but keyed on the entity id: an equal id keeps the
        // cached entInfo, a different id reloads it from the schema, and null clears it.
        if (strEntId != null)
        {
            if (this.entInfo != null)
            {
                if (!this.entInfo.getEntId().equals(strEntId))
                {
                    this.entInfo = null;
                }
            }
            if (this.entInfo == null)
            {
                this.entInfo = this.getSchema().getEntById(strEntId);
            }
        }
        else
        {
            this.entInfo = null;
        }
        return this.entInfo != null;
    }

    /**
     * @功能 获取实体数据记录的自定义过滤SQL, 如果有"数据筛选器"方面的条件就需要使用
     * @参数 strViewID 视图标识
     * @返回 SQL过虑条件
     */
    public String getSelectFilterSQLWhere(String strViewID) {

        // Returns an empty string when no entity is resolved; otherwise the subclass hook result
        // is combined through BuildSQL.andBool, so a subclass adds view-specific conditions by
        // overriding onGetSelectFilterSQLWhere.
        String filterSQL = "";
        if (getEntInfo() != null) {
            String rowRoleSQL = "";
            String entFilterSQL = onGetSelectFilterSQLWhere(strViewID) ;
            if (strViewID != null && strViewID.length() > 0) {
            }

            filterSQL = BuildSQL.andBool(true, rowRoleSQL, entFilterSQL);
        }
        return filterSQL;
    }

    /**
     * @功能 通知记录所属实体其关联信息已改变
     * @参数 sqlAcc 数据库访问对象
     * @参数 strRecordIDColl 编号集合
     * @返回 无
     */
    static void notifyRecordRelInfoChanged(SqlDB sqlAcc, StringCollection strRecordIDColl) {
        // IDs are deduplicated ignoring case before any lookup, so for the input a1, A1, b2 only
        // a1 and b2 are processed and each record is notified once.
        StringCollection recordIDColl = new StringCollection();
        String recordID = "";
        //去掉重复的
        for (int i = 0; i < strRecordIDColl.size(); i++) {
            recordID = strRecordIDColl.get(i);
            if (!recordIDColl.containsNoCase(recordID)) {
                recordIDColl.add(recordID);
            }
        }

        //向所有关联的处理实体发送消息
        JsonValue jRecord = null;
        String entUID = "";
        EntityBase entObj = null;
        for (int i = 0; i < recordIDColl.size(); i++) {
            recordID = recordIDColl.get(i);
            //加载出记录，用于获得实体标识以及相关数据
            jRecord = EntityRecordHelper.getRecordById(sqlAcc, recordID);
            // Records are found by id alone through EntityRecordHelper.getRecordById, without
            // knowing their entity; the entity UID is then read from the loaded record and
            // MDUtil.getEntObjByUID supplies the EntityBase whose hook receives the call. Records
            // not found, records with an empty UID and UIDs with no entity object are passed over
            // silently.
            if (jRecord != null) {
                //获得实体标识
                entUID = jRecord.getAttrValue(PrintUtil.ALLATORIxDEMO(""), "").getValToString();
                if ((entUID != null) && entUID.length() > 0) {
                    //通过实体标识获得操作对象
                    entObj = MDUtil.getEntObjByUID(entUID);
                    if (entObj != null) {
                        //调用通知
                        entObj.onRecordRelInfoChanged(sqlAcc,recordID);
                    }
                }
            }
        }
    }


    /**
     * @功能 设置最近一次操作的错误信息
     * @参数 strErrorMsg 错误信息
     * @参数 args 对参数支持{n}替换,该参数支持多个
     * @返回 无
     */
    protected void setLastError(String strErrorMsg, Object... args) {
        // errorId is cleared so that getLastErrorId returns an empty code for free-text errors
        // such as exception messages; placeholders like {0} in the message are filled from args by
        // StringUtil.formatByArr.
        this.errorId = "";
        this.errorMessage = StringUtil.formatByArr(strErrorMsg,args);

    }

    /**
     * @功能 通过错误代码，设置错误信息
     * @参数 strErrorID 错误代码
     * @参数 args 对参数支持{n}替换,该参数支持多个
     * @返回 无
     */
    protected void setErrorId(String strErrorID, Object... args) {
        // The message text is looked up by code through MDUtil.getErrorInfo and then formatted
        // with args, so the code and its formatted text are always set together.
        String strErrorMsg = MDUtil.getErrorInfo(strErrorID);
        this.errorId = strErrorID;
        this.errorMessage = StringUtil.formatByArr(strErrorMsg, args);

    }

    /**
     * @功能 获得相应的数据访问对象
     * @参数 无
     * @返回 获得相应的数据访问对象
     */
    protected SqlDB getDBAccess() {
        // Each call asks MDUtil for the access object; getViewDataSetByRead is the only method
        // here that obtains its connection this way, and it opens and closes that connection
        // itself.
        return MDUtil.getDBAccess();
    }

    /**
     * @功能 获得最近一次操作的错误代码
     * @参数 无
     * @返回 最近一次操作的错误代码
     */
    public String getLastErrorId() {
        return this.errorId;
    }

    /**
     * @功能 获得实体的数据打印访问权限过虑SQL表达式
     * @参数 sqlAcc 数据库访问对象
     * @返回 实体的数据访问权限过虑SQL表达式
     */
    public String getRightFilterSQLWhereByPrint(SqlDB sqlAcc) {
        // Same as the read filter but computed by MDUtil.getEntRightFilterWhereByPrint;
        // getViewDataSetByPrint uses it in place of the read filter.
        EntInfo curEnt = this.getEntInfo();
        if (curEnt != null) {
            return MDUtil.getEntRightFilterWhereByPrint(sqlAcc, curEnt);
        }
        return "";
    }

    /**
     * @功能 逐条执行SQL文,并检测是否为空
     * @参数 sqlAcc 数据库访问对象
     * @参数 strBuild SQL文缓冲区
     * @返回 无
     */
    protected void execSQLBuffer(SqlDB sqlAcc, StringBuilder strBuild) {
        MDUtil.execSQLBuffer(sqlAcc, strBuild);
    }

    /**
     * @功能 验证记录是否合法，可做自定义验证（返回 boolean）
     * @参数 sqlAcc 数据库访问对象
     * @参数 bIsNew 是否为新记录
     * @参数 jRecord 当前记录对象
     * @返回 是否合法
     */
    private boolean checkRecordValid(SqlDB sqlAcc, boolean bIsNew, JsonValue jRecord) {
        // Returns true regardless of its arguments, so checkUniqueIndexes always proceeds to the
        // index check.
        boolean bRet = true;
        return bRet;
    }

    /**
     * @功能 获得当前使用的数据库定义
     * @参数 无
     * @返回 当前使用的数据库定义
     */
    protected MetadataSchema getSchema() {
        // The schema comes from MDUtil on every call; initEntById and initEntByUID resolve
        // entities through it.
        return MDUtil.getSchema();
    }

    /**
     * @功能 获得当前实体对象的节点信息对象
     * @参数 无
     * @返回 当前实体对象的节点信息对象
     */
    public EntInfo getEntInfo() {
        // May return null when the constructor or an init call did not resolve an entity; callers
        // are expected to check before use.
        return this.entInfo;
    }

    /**
     * @功能 保存(新增或修改)记录
     * @参数 sqlAcc 数据库访问对象
     * @参数 jRecord 记录对象
     * @参数 jOldRecord 旧记录对象
     * @参数 bValidRight 是否验证数据权限
     * @返回 是否成功
     */
    private boolean saveRecord(SqlDB sqlAcc, JsonValue jRecord, JsonValue jOldRecord, boolean bValidRight) {
        //是否操作成功
        boolean bRet = false;
        //是否继续操作
        boolean bContinue = false;
        //定义基础环境
        //--实体信息节点
        EntInfo curEnt = this.getEntInfo();
        //--错误类型编号,用于提示出错的类型
        String errorId = PrintUtil.ALLATORIxDEMO("");
        //---------------------------------------------------------
        //判断实体信息节点是否有效
        if (curEnt != null) {
            // The whole save runs inside one try: any exception becomes the last error via
            // setLastError and the method returns false, while statements already executed before
            // the exception, such as related-record saves, are not undone by this method.
            try {
                //定义基础环境
                //--实体编号
                String entId = curEnt.getEntId();
                //--实体类型
                String entType = curEnt.getEntType().toLowerCase();
                //--主键属性编号
                String recIdAttrId = curEnt.getRecIdAttrId();
                //--实体状态属性编号
                String recStateAttrId = curEnt.getRecStateAttrId();

                //判断是否为新记录
                String recordId = jRecord.getAttrValue(recIdAttrId).getValToString();
                //旧记录对象为空，则至数据库进行加载操作
                if (jOldRecord == null) {
                    // Insert or update is decided by whether a stored row has the incoming record
                    // id: when the caller passes no old record it is loaded with cascade type 1
                    // and without a permission check, and an id not found in the table leads to an
                    // insert using that id as given.
                    jOldRecord = this.loadRecordById(sqlAcc, recordId, false, 1);
                }
                //旧记录对象是否为空
                if (jOldRecord == null) {
                    //判断新增权限
                    boolean bValid = true;
                    // For a new record the permission check asks MDUtil.isEntRecordRight about the
                    // entity as a whole with a fixed action key, since there is no stored owner
                    // yet to test a range against.
                    if (bValidRight) {
                        //判断该用户的数据范围
                        bValid = MDUtil.isEntRecordRight(sqlAcc, curEnt, RenderFormUtil.ALLATORIxDEMO(""));
                    }
                    //如果有新增权限,则进行下面的操作
                    if (bValid) {
                        //判断是否可存盘
                        bContinue = this.onRecordInserting(sqlAcc, jRecord);
                        //新增数据至数据库之前,判断是否有数据重名行为
                        if (bContinue) {
                            // onRecordInserting can veto before the unique-index query runs, and
                            // the index check sees the record before any system attributes are set
                            // or relation values rewritten.
                            bContinue = this.checkUniqueIndexes(sqlAcc, true, jRecord);
                        }
                        //如果没有不合法的数据，则进行数据更新
                        if (bContinue) {
                            //--原始实体标题属性值
                            JsonValue oriEntity = EntityRecordHelper.buildTitleRecord(jRecord.clone());

                            //--判断实体之前状态
                            String oldRecState = "";
                            // The title snapshot above is taken from a clone before saveRelAttrs
                            // rewrites relation attributes, so title macros see the record as
                            // submitted. For an insert the previous state is taken as an empty
                            // string, so onRecordStateUpdating fires whenever the new record has a
                            // non-empty state value.
                            String newRecState = jRecord.getAttrValue(recStateAttrId, "").getValToString();
                            if (!oldRecState.equals(newRecState)) {
                                bContinue = this.onRecordStateUpdating(sqlAcc, oldRecState, newRecState, jRecord);
                            }
                            //保存关联属性
                            if (bContinue) {
                                // saveRelAttrs runs before the main row is written: related
                                // records or links are saved first and relation attributes in
                                // jRecord are rewritten, so insertRecord stores the rewritten
                                // values rather than nested objects.
                                bContinue = this.saveRelAttrs(sqlAcc, recordId, jRecord, null);
                            }
                            //新增数据至数据库
                            if (bContinue) {
                                //获得系统时间
                                DateTime dtNow = DateTime.now();
                                //获得当前操作用户信息
                                String curUserId = MDUtil.getCurUserID();
                                // One DateTime is taken for the whole insert, so both timestamp
                                // attributes written below get the same value, and the current
                                // user's id and name fill both user-id and both user-name
                                // attributes.
                                String curUserName = MDUtil.getCurUserName();
                                //获得实体记录标题
                                String entRecTitle = StringUtil.parserMacroToValue(curEnt.getRecTitleRuleByAttrId(), oriEntity);

                                //为记录的系统属性赋默认值
                                String oldCreator = jRecord.getAttrValue(curEnt.getRecOwnerIdAttrId(), "").getValToString();
                                // The owner is only defaulted when blank after trimming, so a
                                // caller that supplies an owner id keeps it.
                                if (oldCreator.trim().length() <= 0)//记录所有人为空时，默认为新增人；
                                {
                                    jRecord.setAttrValue(curEnt.getRecOwnerIdAttrId(), curUserId);
                                }
                                // The title is recomputed from the entity's title rule on every
                                // insert, replacing any title the caller supplied; the system
                                // attributes that follow are likewise written over whatever the
                                // caller put under those keys.
                                jRecord.setAttrValue(curEnt.getRecTitleAttrId(), entRecTitle);
                                jRecord.setAttrValue(PrintUtil.ALLATORIxDEMO(""), ConvertUtil.dateTimeToString(dtNow));
                                jRecord.setAttrValue(RenderFormUtil.ALLATORIxDEMO(""), curUserId);
                                jRecord.setAttrValue(PrintUtil.ALLATORIxDEMO(""), curUserName);
                                jRecord.setAttrValue(RenderFormUtil.ALLATORIxDEMO(""), ConvertUtil.dateTimeToString(dtNow));
                                jRecord.setAttrValue(PrintUtil.ALLATORIxDEMO(""), curUserId);
                                jRecord.setAttrValue(RenderFormUtil.ALLATORIxDEMO(""), curUserName);

                                //使用sql插入数据
                                bRet = (sqlAcc.insertRecord(entId, jRecord) > 0);
                            }
                            //写入系统库
                            if (bRet) {
                                //增加实体关系至数据库
                                if ((entType.equals(PrintUtil.ALLATORIxDEMO("")))
                                        || (entType.equals(RenderFormUtil.ALLATORIxDEMO("")))) {
                                    // bRet is true only when insertRecord reported at least one
                                    // row. Two entity types get an operation log entry with the
                                    // formatted title; only the type tested here is also
                                    // registered through
                                    // EntityRecordHelper.insertRecordWithEntUID. onRecordInserted
                                    // runs for every successful insert, whatever the type.
                                    if (entType.equals(PrintUtil.ALLATORIxDEMO(""))) {
                                        EntityRecordHelper.insertRecordWithEntUID(sqlAcc, curEnt, jRecord);
                                    }
                                    //写入审核日志，用于说明操作的目的、方法、效果

                                    //--获得当前实体记录的标题
                                    String entName = curEnt.getEntName();
                                    String newTitle = jRecord.getAttrValue(curEnt.getRecTitleAttrId(), "").getValToString();
                                    newTitle = StringUtil.format(RenderFormUtil.ALLATORIxDEMO(""), newTitle);
                                    //添加操作记录
                                    MDUtil.appendOperLog(sqlAcc, entName, newTitle);
                                }
                                //记录事件
                                this.onRecordInserted(sqlAcc, jRecord);
                            }
                        }
                    } else {
                        // Denied insert permission reuses the fixed code held in the local
                        // errorId, the same code reported when no entity is resolved.
                        this.setErrorId(errorId);
                    }
                } else {
                    //判断更新权限
                    boolean bValid = true;
                    // For an update the permission test is a range check against the stored owner
                    // read from the old record; the owner stays null when that attribute is
                    // absent, and the decision is left to MDUtil.isEntRecordRightRange.
                    if (bValidRight) {
                        //判断该用户的数据范围
                        JsonValue entAttr = jOldRecord.getAttrValue(curEnt.getRecOwnerIdAttrId());
                        String strOwnerId = null;
                        if (entAttr != null) {
                            strOwnerId = entAttr.getValToString();
                        }
                        bValid = MDUtil.isEntRecordRightRange(sqlAcc, curEnt, RenderFormUtil.ALLATORIxDEMO(""), recordId, strOwnerId);
                    }
                    // The update condition is the record id alone, held in attrValHas and handed
                    // to updateRecord.
                    if (bValid) {
                        //否则进行更新或插入操作
                        XHashtable attrValHas = new XHashtable();
                        //--设置条件值

                        attrValHas.put(recIdAttrId, recordId);
                        //检测对象是否有改变
                        boolean bChanged = !jRecord.toJSONString().equals(jOldRecord.toJSONString());
                        //----------------------------------------
                        //如果数据对象没有修改,则直接返回true
                        if (!bChanged) {
                            // Change detection compares the full JSON text of the new and old
                            // records; any difference, including nested records that the cascade
                            // load added to the old record but the caller left out, counts as a
                            // change. An unchanged record returns true without hooks, timestamps
                            // or a write.
                            bRet = true;
                        } else {
                            //判断是否可更新至数据库
                            bContinue = this.onRecordUpdating(sqlAcc, jRecord);
                            //更新数据至数据库之前,判断是否有数据重名行为
                            if (bContinue) {
                                // As on insert, onRecordUpdating can veto before the unique-index
                                // query runs.
                                bContinue = this.checkUniqueIndexes(sqlAcc, false, jRecord);
                            }
                            //如果没有不合法的数据，则进行数据更新
                            if (bContinue) {
                                //--原始实体标题属性值
                                JsonValue oriEntity = EntityRecordHelper.buildTitleRecord(jRecord.clone());
                                //判断实体的状态
                                String oldRecState = jOldRecord.getAttrValue(recStateAttrId, "").getValToString();
                                // Here the previous state comes from the stored record, so
                                // onRecordStateUpdating fires only when the state value actually
                                // changes, for example from A to B.
                                String newRecState = jRecord.getAttrValue(recStateAttrId, "").getValToString();
                                //--判断实体之前状态
                                if (!oldRecState.equals(newRecState)) {
                                    bContinue = this.onRecordStateUpdating(sqlAcc, oldRecState, newRecState, jRecord);
                                }
                                //保存关联属性
                                if (bContinue) {
                                    // The old record is passed so saveAttrRecords can compare old
                                    // and new relation values and remove links or records that are
                                    // no longer listed.
                                    bContinue = this.saveRelAttrs(sqlAcc, recordId, jRecord, jOldRecord);
                                }
                                //更新数据至数据库
                                if (bContinue) {
                                    //获得系统时间
                                    DateTime dtNow = DateTime.now();
                                    //获得当前操作用户信息
                                    String curUserId = MDUtil.getCurUserID();
                                    // Unlike an insert, only three system attributes are written
                                    // here: one timestamp, the user id and the user name; the
                                    // owner is not defaulted on update.
                                    String curUserName = MDUtil.getCurUserName();
                                    //获得实体记录标题
                                    String entRecTitle = StringUtil.parserMacroToValue(curEnt.getRecTitleRuleByAttrId(), oriEntity);
                                    jRecord.setAttrValue(curEnt.getRecTitleAttrId(), entRecTitle);
                                    jRecord.setAttrValue(PrintUtil.ALLATORIxDEMO(""), ConvertUtil.dateTimeToString(dtNow));
                                    jRecord.setAttrValue(RenderFormUtil.ALLATORIxDEMO(""), curUserId);
                                    jRecord.setAttrValue(PrintUtil.ALLATORIxDEMO(""), curUserName);

                                    //使用sql更新记录
                                    bRet = (sqlAcc.updateRecord(entId, jRecord, attrValHas) > 0);
                                }
                                //写入系统库
                                if (bRet) {
                                    // After a successful update one entity type refreshes its
                                    // registered record and stores an audit copy of the old
                                    // record; both tracked types get an operation log line, and
                                    // onRecordUpdated then receives the new and old records.
                                    if ((entType.equals(RenderFormUtil.ALLATORIxDEMO("")))
                                            || (entType.equals(PrintUtil.ALLATORIxDEMO("")))) {
                                        if (entType.equals(RenderFormUtil.ALLATORIxDEMO(""))) {
                                            //刷新实体记录关联信息
                                            EntityRecordHelper.saveEntityRecord(sqlAcc, curEnt, jRecord);
                                            //插入实体审核至数据库
                                            EntityRecordHelper.insertEntityRecordAudited(sqlAcc, curEnt, jOldRecord);
                                        }
                                        //写入审核日志，用于说明操作的目的、方法、效果

                                        //--获得当前实体记录的标题
                                        String entName = curEnt.getEntName();
                                        String oldTitle = jOldRecord.getAttrValue(curEnt.getRecTitleAttrId(), "").getValToString();
                                        String newTitle = jRecord.getAttrValue(curEnt.getRecTitleAttrId(), "").getValToString();

                                        // The log text depends on the title: when it is unchanged
                                        // the new title is formatted alone; when it changed, old
                                        // and new titles are joined into one message, so the log
                                        // shows the rename.
                                        if (oldTitle.equals(newTitle)) {
                                            oldTitle = StringUtil.format(PrintUtil.ALLATORIxDEMO(""), newTitle);
                                        } else {
                                            oldTitle = StringUtil.format(RenderFormUtil.ALLATORIxDEMO(""), new StringBuilder(PrintUtil.ALLATORIxDEMO("")).append(oldTitle).append(RenderFormUtil.ALLATORIxDEMO("")).append(newTitle).append(PrintUtil.ALLATORIxDEMO("")).toString());
                                        }
                                        //添加操作记录
                                        MDUtil.appendOperLog(sqlAcc, entName, oldTitle);
                                    }
                                    //记录事件
                                    this.onRecordUpdated(sqlAcc, jRecord, jOldRecord);
                                }
                            }
                        }
                    } else {
                        // Denied update permission sets a fixed error code and leaves bRet false.
                        this.setErrorId(RenderFormUtil.ALLATORIxDEMO(""));
                    }
                }
            } catch (Exception ex) {
                // setLastError clears errorId, so after an exception getLastErrorId is empty and
                // only the message is available.
                this.setLastError(ex.getMessage());
            }
        } else {
            this.setErrorId(errorId);
        }
        return bRet;
    }

    /**
     * @功能 为指定的实体记录集添加其属性数据
     * @参数 sqlAcc 数据库访问对象
     * @参数 curEnt 当前实体
     * @参数 jRecordArr 当前记录集
     * @参数 iCascadeLoadType 级联加载类型(0:不级联；1:仅级联自动加载的关系；2:全部级联)
     * @返回 无
     */
    private void loadCascadeArray(SqlDB sqlAcc, EntInfo curEnt, JsonArray jRecordArr, int iCascadeLoadType) {
        //--参数有效验证
        if ((curEnt != null) && (jRecordArr != null)) {
            //定义基础环境
            //--临时保存当前记录对象
            JsonValue jRecord = null;
            //--记录编号
            String recId = null;
            //--主键属性编号
            String recIdAttrId = curEnt.getRecIdAttrId();
            //逐条添加记录的属性数据
            for (int i = 0; i < jRecordArr.size(); i++) {
                //记录对象
                jRecord = jRecordArr.get(i);
                //记录编号
                recId = jRecord.getAttrValue(recIdAttrId, "").getValToString();
                // Each row is expanded in place using the id read from its primary-key attribute,
                // empty when absent; loadCascadeAttrs then applies the cascade type to every
                // relation attribute of that row.
                this.loadCascadeAttrs(sqlAcc, curEnt, recId, jRecord, iCascadeLoadType);
            }

        }
    }

    /**
     * @功能 获取实体数据记录SELECT语句
     * @参数 sqlAcc 数据库访问对象
     * @参数 strWhere 查询条件
     * @参数 strOrderBy 排序属性
     * @参数 iStartIndex 起点索引(0开始)
     * @参数 iRowCount 读取数据行数
     * @参数 bOutMemoAttr 是否输出备注型属性(是：输出；否：不输出)
     * @参数 bLargeOptimize 用于查询时的大数据优化
     * @返回 SELECT语句
     */
    protected String getEntSelectSQL(SqlDB sqlAcc, String strWhere, String strOrderBy, long iStartIndex, long iRowCount, boolean bOutMemoAttr, boolean bLargeOptimize) {
        //SQL语句
        String sql = "";
        //实体信息节点
        EntInfo curEnt = this.getEntInfo();
        // The base SELECT is assembled here: the table name comes from onGetSelectTableName,
        // relation attributes add joins to their related entities, and paging and sorting are
        // placed either inside on the base table or outside around the joined result.
        if (curEnt != null) {
            //视图表名
            String tableName = this.onGetSelectTableName(curEnt.getEntId());
            //排序属性集
            String orderBy = "";

            //定义基础环境
            //--SELECT区
            StringBuilder selectBuffer = new StringBuilder();
            //--FROM区
            StringBuilder fromBuffer = new StringBuilder();
            //--排序属性集中的属性是否都是本实体属性
            boolean isEntAttr = true;
            //--分割字符串组(排序属性集)
            StringCollection orderByColl = ConvertUtil.toStringColl(strOrderBy, PrintUtil.ALLATORIxDEMO(""));
            //--分割字符串组
            StringCollection strSplitColl;

            //逐条判断排序属性集中的属性是否都是本实体属性
            int iOrderByCnt = orderByColl.size();
            // Each order-by item is split and its first token must be an attribute id of this
            // entity; one token that is not, for example a column of a joined table, sets
            // isEntAttr false and ends the scan, which moves paging and sorting to an outer query
            // below.
            for (int i = 0; i < iOrderByCnt; i++) {
                //逐条分割字符串
                strSplitColl = ConvertUtil.toStringColl(orderByColl.get(i), RenderFormUtil.ALLATORIxDEMO(""));
                //逐条判断排序属性集中的属性是否都是本实体属性
                if (strSplitColl.size() > 0) {
                    String ascDesc = strSplitColl.get(0).trim();
                    if ((ascDesc.length() > 0) && (curEnt.getAttrInfoById(ascDesc) == null)) {
                        isEntAttr = false;
                        break;
                    }
                }
            }
            //----------------------------------------
            //对原始表的处理
            //如果排序对象都是本实体的属性
            if (isEntAttr) {
                //如果启动位小于0,则不分页加载
                if ((iStartIndex < 0) || (iRowCount <= 0)) {
                    //不包含排序属性组中的条件
                    orderBy = strOrderBy;
                    // When not paging, the sort is kept out of the inner query and saved in
                    // orderBy to be applied to the outer SELECT at the end.
                    strOrderBy = "";
                }
                //获得分页SQL
                sql = sqlAcc.buildSelectPageSQL(tableName, iStartIndex, iRowCount, PrintUtil.ALLATORIxDEMO(""), strWhere, strOrderBy, curEnt.getRecIdAttrId(), bLargeOptimize);
                // In this branch the condition and paging are handed to buildSelectPageSQL on the
                // base table before any join, and the generated page query becomes the FROM
                // source, so joins apply only to the rows of that page.
                fromBuffer.append(StringUtil.format(RenderFormUtil.ALLATORIxDEMO(""), sql));
            } else {
                //非分页数据集
                fromBuffer.append(StringUtil.format(PrintUtil.ALLATORIxDEMO(""), tableName));
            }
            //如果不包含备注型属性
            if (!bOutMemoAttr) {
                // Without memo output an explicit column list is built from every attribute whose
                // type is not one of two excluded types; it is used only if at least one excluded
                // attribute exists, otherwise selectBuffer stays empty and the default column list
                // below applies.
                StringBuilder strUnique = new StringBuilder();
                //属性节点集合组
                EntAttrInfoColl attrColl = curEnt.getAttrs();
                //属性个数
                int attrCnt = attrColl.size();
                boolean hasMemo = false;
                for (int i = 0; i < attrCnt; i++) {
                    //属性节点
                    EntAttrInfo curAttr = attrColl.get(i);
                    //属性数据类型
                    String dataType = curAttr.getDataType().toLowerCase();
                    //判断是否为普通属性
                    if (!(dataType.equals(RenderFormUtil.ALLATORIxDEMO("")))
                            && !(dataType.equals(PrintUtil.ALLATORIxDEMO("")))) {
                        if (strUnique.length() > 0) {
                            strUnique.append(RenderFormUtil.ALLATORIxDEMO(""));
                        }
                        strUnique.append(new StringBuilder(PrintUtil.ALLATORIxDEMO("")).append(curAttr.getAttrId()).toString());
                    } else {
                        hasMemo = true;
                    }
                }
                if (hasMemo) {
                    selectBuffer.append(strUnique.toString());
                }
            }

            if (selectBuffer.length() <= 0) {
                // The default column list is used whenever nothing was added above, which covers
                // bOutMemoAttr true and entities without attributes of the excluded types.
                selectBuffer.append(RenderFormUtil.ALLATORIxDEMO(""));
            }

            // When the owner attribute exists on the entity, a fragment formatted with the owner
            // attribute id is added to both the select list and the FROM clause, inside a branch
            // on PlatUtil.getAuthVer().
            EntAttrInfo keyAttr = curEnt.getAttrInfoById(curEnt.getRecOwnerIdAttrId());
            if (keyAttr != null) {
                //包含实体的所有人标识
                String ownerKeyField = curEnt.getRecOwnerIdAttrId();

                // 认证系统
                if (PlatUtil.getAuthVer().equals(PrintUtil.ALLATORIxDEMO(""))) {
                    selectBuffer.append(StringUtil.format(RenderFormUtil.ALLATORIxDEMO(""), ownerKeyField));
                    fromBuffer.append(StringUtil.format(PrintUtil.ALLATORIxDEMO(""), ownerKeyField));
                } else {
                    selectBuffer.append(StringUtil.format(RenderFormUtil.ALLATORIxDEMO(""), ownerKeyField));
                    fromBuffer.append(StringUtil.format(PrintUtil.ALLATORIxDEMO(""), ownerKeyField));
                }
            }
            //-----------
            //关联对象语句,如果有结果,则使用
            StringCollection isRelAttrId = curEnt.getAttrUIDCollByDataType(RenderFormUtil.ALLATORIxDEMO(""));
            //关联对象表前缀
            String isRelAsTable = "";
            //逐个构造关联对象SQL语句
            for (int i = 0; i < isRelAttrId.size(); i++) {
                // Every attribute of the relation data type whose metadata and related entity both
                // resolve gets a join; attributes that do not resolve are passed over.
                String isRealAttrUID = isRelAttrId.get(i);
                EntAttrInfo curAttrInfo = curEnt.getAttrInfoByUID(isRealAttrUID);
                if (curAttrInfo != null) {
                    EntInfo relEnt = curAttrInfo.getRelEntInfo();
                    if (relEnt != null) {
                        //生成新的表编号,用于关联
                        isRelAsTable = new StringBuilder(PrintUtil.ALLATORIxDEMO("")).append(ConvertUtil.toString(i + 2)).toString();
                        String relEntId = relEnt.getEntId();
                        // The select fragment is formatted from the alias, the related entity's
                        // title attribute and this attribute's id; the join fragment below is
                        // formatted from the related entity id, the alias, its record-id attribute
                        // and this attribute's id.
                        selectBuffer.append(StringUtil.format(RenderFormUtil.ALLATORIxDEMO(""), isRelAsTable, relEnt.getRecTitleAttrId(), curAttrInfo.getAttrId()));
                        //如果有附加的字段,则添加
                        String strLinkAttr = onGetSelectJoinFields(curAttrInfo, isRelAsTable);
                        // Extra fields from onGetSelectJoinFields are trimmed of whitespace and of
                        // a fixed separator at both ends, then appended behind a separator only if
                        // anything remains, so a hook can return null or an empty string to add
                        // nothing.
                        if (strLinkAttr != null) {
                            strLinkAttr = strLinkAttr.trim();
                            strLinkAttr = StringUtil.trim(strLinkAttr, PrintUtil.ALLATORIxDEMO(""));
                            if (strLinkAttr.length() > 0) {
                                selectBuffer.append(new StringBuilder(RenderFormUtil.ALLATORIxDEMO("")).append(strLinkAttr).toString());
                            }
                        }
                        fromBuffer.append(StringUtil.format(PrintUtil.ALLATORIxDEMO(""), relEntId, isRelAsTable, relEnt.getRecIdAttrId(), curAttrInfo.getAttrId()));
                    }
                }
            }
            // onGetSelectJoinAfter sees both buffers after all built-in joins, so fragments it
            // appends come last in the select list and the FROM clause.
            onGetSelectJoinAfter(selectBuffer, fromBuffer);
            //否则在此直接返回SQL文
            if (isEntAttr) {
                // Three templates cover the entity-attribute case: a deferred sort saved in
                // orderBy, a sort that was also handed to the inner page query, or no sort at all.
                if (orderBy.length() > 0) {
                    sql = StringUtil.format(RenderFormUtil.ALLATORIxDEMO(""), selectBuffer.toString(), fromBuffer.toString(), orderBy);
                } else if (strOrderBy.length() > 0) {
                    sql = StringUtil.format(PrintUtil.ALLATORIxDEMO(""), selectBuffer.toString(), fromBuffer.toString(), strOrderBy);
                } else {
                    sql = StringUtil.format(RenderFormUtil.ALLATORIxDEMO(""), selectBuffer.toString(), fromBuffer.toString());
                }
            } else {
                // When sorting uses a non-entity column, the joined SELECT is built without
                // conditions and then wrapped by buildSelectPageSQL, which is handed strWhere,
                // strOrderBy and the paging values.
                sql = StringUtil.format(PrintUtil.ALLATORIxDEMO(""), selectBuffer.toString(), fromBuffer.toString());
                //外层分页与排序
                sql = sqlAcc.buildSelectPageSQL(sql, iStartIndex, iRowCount, RenderFormUtil.ALLATORIxDEMO(""), strWhere, strOrderBy, curEnt.getRecIdAttrId(), bLargeOptimize);
            }
        }
        return sql;
    }

    /**
     * @功能 记录新增前事件
     * @参数 sqlAcc 数据库访问对象
     * @参数 jRecord 当前记录对象
     * @返回 是否可新增
     */
    protected boolean onRecordInserting(SqlDB sqlAcc, JsonValue jRecord) {
        // Default allows every insert; a subclass returns false to stop saveRecord before the
        // unique check, leaving bRet false with no error set unless the hook sets one.
        return true;
    }

    /**
     * @功能 级联删除关联的记录数据
     * @参数 sqlAcc 数据库访问对象
     * @参数 strRecordID 当前记录编号
     * @参数 jRecord 当前记录对象
     * @返回 是否成功
     */
    private boolean cascadeDeleteRelated(SqlDB sqlAcc, String strRecordID, JsonValue jRecord) {
        //是否操作成功
        boolean bRet = false;
        //基础变量
        //--实体信息
        EntInfo curEnt = this.getEntInfo();
        // Works in two passes: first every relation pointing at this entity is checked for rows
        // that block deletion while a cleanup statement is collected for it, then this entity's
        // own relation attributes are handled by deleteAttrRecords. The collected statements run
        // last, only when nothing blocked and every deleteAttrRecords call succeeded.
        if (curEnt != null) {
            //定义基础环境
            //--实体关系组,用于获得所有的关联关系信息
            List<EntRelInfo> entRels = curEnt.getSrcRelInfoList();
            //--删除SQL语句(s)
            StringCollection sqlColl = new StringCollection();
            //--判断关联级联是否成功
            boolean bSrcCascade = true;
            //-----------------------------------------------------------------
            //1.判断所有指向本实体的关联,是否存在阻塞删除的数据(通过关系的级联删除标识判断)
            //2.如果有阻塞的数据,则直接返回错误,并带有数据堵塞信息
            //定义基础环境
            //--关联对象实体信息
            EntInfo srcEntInfo = null;
            //--关联对象实体属性信息
            EntAttrInfo srcAttrInfo = null;
            EntRelInfo srcRelInfo = null;
            //--关系的级联删除值
            String cascadeDelete = "";
            //--来源实体属性的数据类型
            String srcDataType = "";
            //--阻塞记录数
            Long blockCnt = Long.valueOf(0);
            //--阻塞记录对象
            JsonValue blockRecs = null;
            //--阻塞记录对象
            JsonValue jObject = null;
            //--阻塞记录对象组
            JsonArray blockRecsArr = null;
            //--阻塞记录的标题组
            StringCollection blockTitleColl = new StringCollection();
            //--需要删的SQL语句
            String delSQL = "";
            //-----------------------------------------------------------------

            //关联关系个数
            Integer iEntRelsCnt = entRels.size();
            // A relation takes part only when it, its source entity and its source attribute all
            // resolve; others are passed over.
            for (Integer i = 0; i < iEntRelsCnt; i++) {
                //关系节点,用于获得相关数据
                srcRelInfo = entRels.get(i);

                //来源实体节点
                srcEntInfo = srcRelInfo.getSrcEntInfo();
                //来源实体属性节点
                srcAttrInfo = srcRelInfo.getSrcEntAttrInfo();
                //检测是否有效,在其中任意一个无效时忽略
                if ((srcRelInfo != null) && (srcEntInfo != null) && (srcAttrInfo != null)) {
                    //级联删除值
                    cascadeDelete = srcRelInfo.getCascadeDelete().toLowerCase();
                    //来源实体属性的数据类型
                    srcDataType = srcRelInfo.getSrcEntAttrInfo().getDataType().toLowerCase();
                    //根据级联删除值检测是否有阻塞数据
                    if (cascadeDelete.equals(RenderFormUtil.ALLATORIxDEMO(""))) {
                        //信息读取
                        blockCnt = Long.valueOf(0);
                        blockRecs = null;
                        //1:单个属性引用过本实体的数据
                        if (srcDataType.equals(PrintUtil.ALLATORIxDEMO(""))) {
                            // A single-reference source attribute blocks when rows of the source
                            // entity hold this record id in that attribute; the count and the
                            // title lookup use the same condition.
                            String whereSQL = StringUtil.format(RenderFormUtil.ALLATORIxDEMO(""), srcAttrInfo.getAttrId(), strRecordID);
                            blockCnt = sqlAcc.getRecordCount(srcEntInfo.getEntId(), whereSQL);
                            //可以同时加载出数据，用于返回
                            if (blockCnt > Long.valueOf(0)) {
                                //加载出相关记录
                                blockRecs = sqlAcc.select(srcEntInfo.getEntId(), srcEntInfo.getRecTitleAttrId(), whereSQL, null);
                            }
                        } //2:多条记录引用过本实体中的数据
                        else if (srcDataType.equals(PrintUtil.ALLATORIxDEMO(""))) {
                            // For a multi-valued source attribute with a reverse attribute, the
                            // count runs on this entity's table with a condition built from the
                            // reverse attribute, this entity's id attribute and the record id;
                            // blocking titles then come from a custom query over the source
                            // entity.
                            EntAttrInfo fkEntAttr = srcAttrInfo.getRelEntFKAttrInfo();
                            if (fkEntAttr != null) {
                                String whereSQL = StringUtil.format(RenderFormUtil.ALLATORIxDEMO(""),
                                        fkEntAttr.getAttrId(), curEnt.getRecIdAttrId(), strRecordID);
                                blockCnt = sqlAcc.getRecordCount(curEnt.getEntId(), whereSQL);

                                //可以同时加载出数据，用于返回
                                if (blockCnt > Long.valueOf(0)) {
                                    //构造新的自定义查询SQL
                                    delSQL = StringUtil.format(
                                            PrintUtil.ALLATORIxDEMO(""),
                                            srcEntInfo.getRecTitleAttrId(), srcEntInfo.getEntId(), srcEntInfo.getRecIdAttrId(), fkEntAttr.getAttrId(), curEnt.getEntId(), whereSQL);
                                    //加载出相关记录
                                    blockRecs = sqlAcc.select(delSQL, null, null, null);

                                }
                            } else {
                                //通过ent_id,attr_id以及当前值,判断是否有其它记录引用了当前记录
                                String whereSQL = StringUtil.format(RenderFormUtil.ALLATORIxDEMO(""),
                                        srcEntInfo.getEntUID(), srcAttrInfo.getAttrUID(), curEnt.getEntUID(), strRecordID);
                                //可以同时加载出数据，用于返回
                                blockCnt = sqlAcc.getRecordCount(PrintUtil.ALLATORIxDEMO(""), whereSQL);
                                // Without a reverse attribute the reference is counted in the
                                // table named by a fixed key, using a condition built from the
                                // source entity and attribute UIDs, this entity's UID and the
                                // record id, and a query over the source entity finds the blocking
                                // titles.
                                if (blockCnt > Long.valueOf(0)) {
                                    //构造新的自定义查询SQL
                                    delSQL = StringUtil.format(
                                            RenderFormUtil.ALLATORIxDEMO(""),
                                            srcEntInfo.getRecTitleAttrId(), srcEntInfo.getEntId(), srcEntInfo.getRecIdAttrId(), whereSQL);
                                    blockRecs = sqlAcc.select(delSQL, null, null, null);
                                }
                            }
                        }
                        // One blocking relation is enough: bSrcCascade becomes false, the titles
                        // of the blocking rows are collected, and the error carries this record's
                        // title, the source entity name, the count and the joined titles; the loop
                        // then breaks, so later relations are neither checked nor given
                        // statements.
                        if (blockCnt > Long.valueOf(0)) {
                            bSrcCascade = false;
                            //阻塞的实体记录标题组
                            blockTitleColl = new StringCollection();
                            //当前记录标题
                            String thisTitle = jRecord.getAttrValue(curEnt.getRecTitleAttrId(), "").getValToString();
                            //添加至阻塞集合
                            if (blockRecs != null && blockRecs.isArray()) {
                                blockRecsArr = blockRecs.getValToArray();
                                //阻塞集合的总数
                                Integer blockRecCnt = blockRecsArr.size();
                                for (Integer j = 0; j < blockRecCnt; j++) {
                                    //阻塞记录信息
                                    jObject = blockRecsArr.get(j);
                                    //阻塞记录的标题
                                    String blockTitle = jObject.getAttrValue(curEnt.getRecTitleAttrId(), "").getValToString();
                                    blockTitleColl.add(blockTitle);
                                }
                            }
                            //组织返回的错误信息
                            String blockInfo;
                            // The message form without titles is used when the blocking rows could
                            // not be loaded as an array, so the error still reports the source
                            // entity and the count, for example 3.
                            if (blockTitleColl.size() > 0) {
                                blockInfo = StringUtil.format(PrintUtil.ALLATORIxDEMO(""),
                                        srcEntInfo.getEntName(), blockCnt.toString(), ConvertUtil.toString(blockTitleColl, RenderFormUtil.ALLATORIxDEMO("")));

                            } else {
                                blockInfo = StringUtil.format(PrintUtil.ALLATORIxDEMO(""),
                                        srcEntInfo.getEntName(), blockCnt.toString());
                            }
                            //提示基础信息
                            this.setErrorId(RenderFormUtil.ALLATORIxDEMO(""), thisTitle, blockInfo);
                            break;
                        }
                    }
                    //2.生成级联删除SQL语句
                    //定义基础环境
                    delSQL = "";
                    //1:本实体的记录被其它实体的一个属性引用
                    if (srcDataType.equals(PrintUtil.ALLATORIxDEMO(""))) {
                        // This cleanup step sits outside the blocking test, so every usable
                        // relation that did not block contributes a statement whatever its cascade
                        // setting: single references are formatted from the source entity id, its
                        // attribute id and the record id, and multi-valued ones only when no
                        // reverse attribute exists.
                        delSQL = StringUtil.format(
                                RenderFormUtil.ALLATORIxDEMO(""),
                                srcEntInfo.getEntId(), srcAttrInfo.getAttrId(), strRecordID);
                    } //2:本实体的记录被其它实体的多值属性引用
                    else if (srcDataType.equals(PrintUtil.ALLATORIxDEMO(""))) {
                        EntAttrInfo fkEntAttr = srcAttrInfo.getRelEntFKAttrInfo();
                        if (fkEntAttr == null) {
                            //通过ent_id,attr_id以及当前值,删除对应的记录
                            String whereSQL = StringUtil.format(RenderFormUtil.ALLATORIxDEMO(""), srcEntInfo.getEntUID(), srcAttrInfo.getAttrUID(), curEnt.getEntUID(), strRecordID);
                            delSQL = whereSQL;
                        }
                    }

                    // Relations of other data types, and multi-valued ones with a reverse
                    // attribute, leave delSQL empty and add nothing.
                    if (delSQL.length() > 0) {
                        sqlColl.add(delSQL);
                    }
                }
            }
            if (bSrcCascade) {
                // -----------------------------------------------------------------
                //2、删除关联的数据并返回操作结果
                //定义基础环境
                //--来源实体的属性集合组
                StringCollection srcAttrIdColl = curEnt.getAttrUIDCollByDataType(PrintUtil.ALLATORIxDEMO(""));
                //--来源实体的属性对象
                EntAttrInfo curAttrInfo = null;
                // Only reached when nothing blocked; bRet is set true here so that an entity
                // without relation attributes counts as success.
                bRet = true;
                //----------------------------------------
                //对所有关联过的属性进行删除
                Integer srcAttrIdCnt = srcAttrIdColl.size();
                for (Integer i = 0; i < srcAttrIdCnt; i++) {
                    String attrUID = srcAttrIdColl.get(i);
                    curAttrInfo = curEnt.getAttrInfoByUID(attrUID);
                    if (curAttrInfo != null) {
                        if (curAttrInfo.isRelAttr()) {
                            if (curAttrInfo.getRelEntInfo() != null) {
                                //关系的级联删除值
                                cascadeDelete = curAttrInfo.getRelation().getCascadeDelete().toLowerCase();
                                // The relation's cascade-delete value chooses the mode: one value
                                // deletes the related records as well, two other values only
                                // remove references, and any other value leaves the attribute
                                // alone. The first failed call ends the loop with bRet false.
                                if (cascadeDelete.equals(RenderFormUtil.ALLATORIxDEMO(""))) {
                                    //添加删除原有数据的执行语句
                                    bRet = this.deleteAttrRecords(sqlAcc, curAttrInfo, strRecordID, jRecord, true);
                                } else if (cascadeDelete.equals(PrintUtil.ALLATORIxDEMO(""))) {
                                    bRet = this.deleteAttrRecords(sqlAcc, curAttrInfo, strRecordID, jRecord, false);
                                } else if (cascadeDelete.equals(RenderFormUtil.ALLATORIxDEMO(""))) {
                                    bRet = this.deleteAttrRecords(sqlAcc, curAttrInfo, strRecordID, jRecord, false);
                                }
                            }
                            if (!bRet) {
                                break;
                            }
                        }
                    }
                }
            }
            if (bRet) {
                //删除当前关联的数据
                if (sqlColl.size() > 0) {
                    //将执行的语句合并为一条执行
                    delSQL = ConvertUtil.toString(sqlColl, PrintUtil.ALLATORIxDEMO(""));
                    // Statements are joined with a fixed separator and sent in a single
                    // executeNonQuery call after the deleteAttrRecords work; bRet reflects the
                    // earlier steps.
                    sqlAcc.executeNonQuery(delSQL);
                }
            }

        }
        return bRet;
    }

    /**
     * @功能 为当前的实体记录添加其属性数据
     * @参数 sqlAcc 数据库访问对象
     * @参数 curEnt 当前实体
     * @参数 strRecordID 当前记录编号
     * @参数 jRecord 当前记录对象
     * @参数 iCascadeLoadType 级联加载类型(0:不级联；1:仅级联自动加载的关系；2:全部级联)
     * @返回 无
     */
    private void loadCascadeAttrs(SqlDB sqlAcc, EntInfo curEnt, String strRecordID, JsonValue jRecord, int iCascadeLoadType) {
        //参数有效性检测
        if (curEnt != null) {
            //定义基础环境
            //--对象类型的属性的UID组
            StringCollection docAttrColl = curEnt.getAttrUIDCollByDataType(RenderFormUtil.ALLATORIxDEMO(""));
            //--临时变量
            EntAttrInfo curAttr = null;
            //----------------------------------------
            //加载对象的关联对象信息
            for (int i = 0; i < docAttrColl.size(); i++) {
                // Only attributes of one data type are visited; a UID that does not resolve yields
                // null, which loadCascadeAttr ignores.
                curAttr = curEnt.getAttrInfoByUID(docAttrColl.get(i));
                this.loadCascadeAttr(sqlAcc, curAttr, strRecordID, jRecord, iCascadeLoadType);
            }
        }
    }

    /**
     * @功能 通过SQL语句查询出相关属性,并返回第一条记录
     * @参数 sqlAcc 数据库访问对象
     * @参数 strFields 查询字段集
     * @参数 strWhere 查询条件
     * @参数 strOrderBy 排序属性
     * @参数 iCascadeLoadType 级联加载类型(0:不级联；1:仅级联自动加载的关系；2:全部级联)
     * @返回 记录对象(返回JSON格式数据)
     */
    private JsonValue selectFirst(SqlDB sqlAcc, String strFields, String strWhere, String strOrderBy, int iCascadeLoadType) {
        //记录对象
        JsonValue jValue = null;
        //当前实体对像；
        EntInfo curEnt = this.getEntInfo();
        try {
            if (curEnt != null) {
                //查询SQL语句
                String selectSQL = this.getSelectSQL(sqlAcc, strFields, strWhere, strOrderBy, 0, 1, true);

                //定义查询语句输出给客户端的数据集
                JsonValue jArr = this.queryRecords(sqlAcc, curEnt, selectSQL, iCascadeLoadType);
                if ((jArr != null) && (jArr.getValToArray().size() > 0)) {
                    jValue = jArr.getValToArray().get(0);
                }
            }
        } catch (Exception ex) {
            jValue = null;
        }
        return jValue;
    }

    /**
     * @功能 通过记录标识载入当前记录的对象
     * @参数 sqlAcc 数据库访问对象
     * @参数 strRecordID 记录编号
     * @参数 bValidRigh 是否验证权限
     * @参数 iCascadeLoadType 级联加载类型(0:不级联；1:仅级联自动加载的关系；2:全部级联)
     * @返回 当前记录对象
     */
    private JsonValue loadRecordById(SqlDB sqlAcc, String strRecordID, boolean bValidRigh, int iCascadeLoadType) {
        //记录对象
        JsonValue jValue = null;
        //实体信息对象;
        EntInfo curEnt = this.getEntInfo();
        //判断实体对象是否存在;
        if (curEnt != null) {

            try {
                //定义基础环境;
                //--主键属性编号
                String recIdAttrId = curEnt.getRecIdAttrId();
                //--查询SQL条件
                String whereSQL = StringUtil.format(PrintUtil.ALLATORIxDEMO(""), recIdAttrId, strRecordID);
                JsonValue jObject = this.selectFirst(sqlAcc, RenderFormUtil.ALLATORIxDEMO(""), whereSQL, "", iCascadeLoadType);
                //判断记录对像是否存在;
                if (jObject != null) {
                    //判断访问权限
                    boolean bValid = true;
                    // The permission test is a range check using the record's owner value, null
                    // when the owner attribute is absent; when it fails no record is returned and
                    // a fixed error code is set.
                    if (bValidRigh) {
                        //判断该用户的数据范围
                        JsonValue entAttr = jObject.getAttrValue(curEnt.getRecOwnerIdAttrId());
                        String strOwnerId = null;
                        if (entAttr != null) {
                            strOwnerId = entAttr.getValToString();
                        }
                        bValid = MDUtil.isEntRecordRightRange(sqlAcc, curEnt, PrintUtil.ALLATORIxDEMO(""), strRecordID, strOwnerId);
                    }

                    // onRecordLoaded runs only for records that are returned and receives the same
                    // object the caller gets, so changes a subclass makes there reach the caller.
                    if (bValid) {
                        //加载当前对象时的数据;
                        jValue = jObject;
                        //接口实现,加载记录时使用.
                        this.onRecordLoaded(sqlAcc, jObject);
                    } else {
                        //提示错误信息
                        this.setErrorId(RenderFormUtil.ALLATORIxDEMO(""));
                    }
                }
            } catch (Exception ex) {
                jValue = null;
                this.setLastError(ex.getMessage());
            }
        } else {
            this.setErrorId(PrintUtil.ALLATORIxDEMO(""));
        }
        // A record that does not exist returns null without setting an error, so
        // getLastErrorMessage may still show an older failure.
        return jValue;
    }

    /**
     * @功能 获得视图的设置数据集(常规版本,仅用于查询;返回JSON格式数据)
     * @参数 strViewID 视图标识
     * @参数 strWhere 数据过虑条件(筛选器中的条件)
     * @参数 strOrderBy 排序属性
     * @参数 iPageSize 分页大小
     * @参数 iCurrentPageIndex 当前页号
     * @返回 设置数据集(返回JSON格式数据)
     */
    protected JsonValue getViewDataSetByRead(String strViewID, String strWhere, String strOrderBy, int iPageSize, int iCurrentPageIndex) {
        //记录集对象（返回JSON格式数据）
        JsonValue jValue = null;
        //数据库访问对象
        SqlDB sqlAcc = this.getDBAccess();
        // Unlike the other read methods this one takes its own connection from getDBAccess and
        // closes it after the query, also after a caught exception; if open fails the method
        // returns null without setting an error.
        if (this.getEntInfo() != null) {
            //连接数据库
            if (sqlAcc.open()) {
                try {
                    //要查询的字段集
                    String strFields = this.onGetViewDataSetByReadFields();
                    // The read permission filter, the view filter from getSelectFilterSQLWhere and
                    // the caller's condition are combined with AND through BuildSQL.andBool;
                    // fields come from onGetViewDataSetByReadFields, memo columns are excluded and
                    // no cascading is done.
                    String strFilterSQL = this.getRightFilterSQLWhereByRead(sqlAcc);
                    strFilterSQL = BuildSQL.andBool(true, strFilterSQL, this.getSelectFilterSQLWhere(strViewID));
                    strWhere = BuildSQL.andBool(true, strFilterSQL, strWhere);

                    //不级联加载
                    int iCascadeLoadType = 0;
                    //获得数据库操作返回的数据集（返回JSON格式数据）
                    jValue = selectPageData(sqlAcc, strFields, strWhere, strOrderBy, iPageSize, iCurrentPageIndex, false, iCascadeLoadType);

                } catch (Exception ex) {
                    jValue = null;
                }
                //关闭数据库
                sqlAcc.close();
            }
        } else {
            this.setErrorId(PrintUtil.ALLATORIxDEMO(""));
        }
        return jValue;
    }

    /**
     * @功能 同步实体的关联属性(从表)的记录信息
     * @参数 sqlAcc 数据库访问对象
     * @参数 srcEntInfo 来源实体
     * @参数 srcAttrInfo 来源属性
     * @参数 desEnt 目标实体操作对象，用于获得相应的记录数据
     * @参数 desFKAttrInfo 目标实体的反向属性
     * @参数 strRecordID 来源记录编号(主表主记录的编号)
     * @参数 jAttrRecordArr 来源属性的记录集(从表的记录集)
     * @参数 jOldAttrRecordArr 来源属性的旧记录集(从表的旧记录集)
     * @参数 bUpdateRecord 是否更新当前实体数据
     * @返回 是否成功
     */
    private boolean syncAttrRecords(SqlDB sqlAcc, EntInfo srcEntInfo, EntAttrInfo srcAttrInfo, EntityBase desEnt, EntAttrInfo desFKAttrInfo,
                                    String strRecordID, JsonArray jAttrRecordArr, JsonArray jOldAttrRecordArr, boolean bUpdateRecord) {
        //是否继续操作
        boolean bRet = true;
        //实体信息
        EntInfo desEntInfo = desEnt.getEntInfo();
        //与旧数据比对操作用的Hash
        XListHash oldDataHas = new XListHash();
        //与新数据比对操作用的Hash
        XListHash newDataHas = new XListHash();
        //--------------------------------------------------------------------
        //1、加载出原始的属性数据
        //判断是否已直接传入原始数据
        if (jOldAttrRecordArr == null) {
            //构造条件
            String whereSQL = "";
            //判断是否存在反向属性
            if (desFKAttrInfo != null) {
                //有反向属性的情况,条件为给反向属性赋值
                whereSQL = StringUtil.format(RenderFormUtil.ALLATORIxDEMO(""), desFKAttrInfo.getAttrId(), strRecordID);
            } else {
                //无反向属性的情况,条件为通过entUID,attrUID,以及当前值获得
                //--为保持多对多关系中的同一数据
                whereSQL = StringUtil.format(PrintUtil.ALLATORIxDEMO(""),
                        desEntInfo.getRecIdAttrId(), srcEntInfo.getEntUID(), srcAttrInfo.getAttrUID(),strRecordID);
            }
            //查询所有对应的数据
            JsonValue jRet = desEnt.selectAllFiltered(sqlAcc, RenderFormUtil.ALLATORIxDEMO(""), whereSQL, "", false, 1);
            //加载出所有的数据
            if (jRet != null) {
                // Old related records are loaded only when the caller passed none: with a reverse
                // attribute through a condition on that attribute and the parent id, otherwise
                // through a condition built from the related id attribute, the source entity and
                // attribute UIDs and the parent id; the load skips permission checks and uses
                // cascade type 1.
                jOldAttrRecordArr = jRet.getValToArray();
            }
        }

        //临时保存对像
        JsonValue jObject = null;
        //--主键属性的属性值
        String recIdAttrVal = null;
        // The sync is a keyed comparison. With old ids 1, 2, 3 and new ids 2, 4, ids 1 and 3 are
        // deleted, 2 is saved as an update against its old entry and 4 is saved as new. Each side
        // is keyed by the value under a fixed key, and a later entry with the same key replaces
        // the earlier one in the hash.
        if (jOldAttrRecordArr != null) {
            //将原始数据保存成Hash对象
            for (Integer i = 0; i < jOldAttrRecordArr.size(); i++) {
                jObject = jOldAttrRecordArr.get(i);
                //获得主键属性的值
                recIdAttrVal = jObject.getAttrValue(PrintUtil.ALLATORIxDEMO("")).getValToString();
                //添加至旧数据Hash中
                oldDataHas.put(recIdAttrVal, jObject);
            }
        }
        //--------------------------------------------------------------------
        //2.新数据与旧数据进行比对，决定哪些数据需要增加、删除、更新操作
        //--------------------------------------------------------------------
        //为新数据属性值构建Hash
        Integer newDataCnt = jAttrRecordArr.size();
        for (Integer i = 0; i < newDataCnt; i++) {
            jObject = jAttrRecordArr.get(i);
            //获得指向应相关实体中的主键属性的值;
            recIdAttrVal = jObject.getAttrValue(RenderFormUtil.ALLATORIxDEMO(""), "").getValToString();
            //添放新的数据
            newDataHas.put(recIdAttrVal, jObject);
        }

        //判断旧属性值中哪些不在新数据中,如果不存在,则需要将其删除
        //------------------------------------------------------------------
        Iterator<Map.Entry<Object, Object>> jAttrIterator = oldDataHas.entrySet().iterator();
        //属性的遍历对象
        Map.Entry<Object, Object> item = null;
        //要删除的实体记录标识
        String delEntRecId = "";
        //------------------------------------------------------------------
        //删除逻辑中的相关数据(旧数据中,有,但是新数据中没有的数据)
        StringCollection delStrColl = new StringCollection();
        // Every old key absent from the new hash is queued for deletion; entries with a null key
        // are passed over.
        while (jAttrIterator.hasNext()) {
            item = jAttrIterator.next();

            //验证当前值是否在新值中有
            if (item.getKey() != null) {
                delEntRecId = item.getKey().toString();
                //判断新的数据中是否存在
                if (!(newDataHas.containsKey(delEntRecId))) {
                    delStrColl.add(delEntRecId);
                }
            }
        }

        //执行删除操作
        String delSQL = "";
        // With a reverse attribute each removed id gets a delete statement on the related entity's
        // table. Without one the link is removed through EntityRecordHelper.removeRelation and the
        // related record itself is deleted only when bUpdateRecord is true.
        for (Integer i = 0; i < delStrColl.size(); i++) {
            delEntRecId = delStrColl.get(i);
            delSQL = "";
            //判断是否存在反向属性
            if (desFKAttrInfo != null) {
                //有反向属性的情况,条件为给反向属性赋值
                delSQL = StringUtil.format(PrintUtil.ALLATORIxDEMO(""), desEntInfo.getEntId(), delEntRecId);
            } else {
                //无反向属性的情况,条件为通过entUID,attrUID,以及当前值获得
                //--同步更新关联信息
               EntityRecordHelper.removeRelation(sqlAcc,srcAttrInfo,strRecordID,delEntRecId);
                //是否对目标对象的实体记录同步操作;
                if(bUpdateRecord) 
                {
                	//--为保持多对多关系中的同一数据
                    delSQL += StringUtil.format(
                            RenderFormUtil.ALLATORIxDEMO(""),
                            desEntInfo.getEntId(), delEntRecId);
                }
            }

            sqlAcc.executeNonQuery(delSQL);
        }

        //------------------------------------------------------------------
        //3.新增或更新逻辑中的相关数据
        //临时保存对像--记录对象
        JsonValue jRecord = null;
        JsonValue jNewAttrVal = null;
        // New and surviving entries are processed in the order of the new array, and the index i
        // is passed as the position argument to insertRelation and updateRelation.
        for (Integer i = 0; i < jAttrRecordArr.size(); i++) {
            jNewAttrVal = jAttrRecordArr.get(i);
            //获得指向应相关实体中的主建属性的值
            recIdAttrVal = jNewAttrVal.getAttrValue(PrintUtil.ALLATORIxDEMO(""), "").getValToString();
            jRecord = (JsonValue) oldDataHas.get(recIdAttrVal);
            boolean isNew = (jRecord == null);
            if (isNew) {
                //新增数据
                //判断是否存在反向属性
                if (desFKAttrInfo != null) {
                    //有反向属性的情况,条件为给反向属性赋值
                    jNewAttrVal.setAttrValue(desFKAttrInfo.getAttrId(), strRecordID);
                    // With a reverse attribute the parent id is written into the related record
                    // before it is saved without a permission check, so a new child is tied to
                    // this parent through that attribute whatever bUpdateRecord says.
                    desEnt.saveRecord(sqlAcc, jNewAttrVal, null, false);
                } else {
                    //无反向属性的情况,条件为通过entUID,attrUID,以及当前值获得
                    //1--同步更新关联信息
                    EntityRecordHelper.insertRelation(sqlAcc, srcAttrInfo, strRecordID, recIdAttrVal, i);
                    //2--同步操作
                    if (bUpdateRecord) {
                        desEnt.saveRecord(sqlAcc, jNewAttrVal, null, false);
                    }
                }

            } else {
                //更新
                //判断旧的数据是否为完整的记录对象
                if (!jRecord.isObject()) {
                    // An old entry that is not an object, or holds at most one attribute, is not
                    // used as the old record, so null is passed and saveRecord loads the stored
                    // record instead. For example an entry holding only an id has size 1 and is
                    // dropped.
                    jRecord = null;
                } else {
                    if (jRecord.getValToObject().size() <= 1) {
                        jRecord = null;
                    }
                }
                //判断是否存在反向属性
                if (desFKAttrInfo != null) {
                    //有反向属性的情况,条件为给反向属性赋值
                    jNewAttrVal.setAttrValue(desFKAttrInfo.getAttrId(), strRecordID);
                    desEnt.saveRecord(sqlAcc, jNewAttrVal, jRecord, false);
                } else {
                    //无反向属性的情况,条件为通过entUID,attrUID,以及当前值获得
                    //1--同步更新关联信息
                    EntityRecordHelper.updateRelation(sqlAcc, srcAttrInfo, strRecordID, recIdAttrVal, i);
                    //2--同步操作
                    if (bUpdateRecord) {
                        desEnt.saveRecord(sqlAcc, jNewAttrVal, jRecord, false);
                    }
                }
            }
        }
        // bRet is set true at the start and not changed, so the result does not depend on the
        // outcome of the individual saveRecord calls.
        return bRet;
    }

    /**
     * @功能 为当前的实体记录添加指定属性数据
     * @参数 sqlAcc 数据库访问对象
     * @参数 curAttr 当前实体的属性
     * @参数 strRecordID 当前记录编号
     * @参数 jRecord 当前记录对象
     * @参数 iCascadeLoadType 级联加载类型(0:不级联；1:仅级联自动加载的关系；2:全部级联)
     * @返回 无
     */
    private void loadCascadeAttr(SqlDB sqlAcc, EntAttrInfo curAttr, String strRecordID, JsonValue jRecord, int iCascadeLoadType) {
        //参数有效性检测
        if (curAttr != null) {
            //定义基础环境
            //--实体属性值
            String entAttrId = curAttr.getAttrId();
            //--实体属性的数据类型
            String dataType = curAttr.getDataType().toLowerCase();
            //--关联的实体信息
            EntInfo entInfo = curAttr.getRelEntInfo();
            //级联加载标记
            String strCascadeLoad = "";
            //级联加载
            if (entInfo != null) {
                // Loading proceeds for cascade type 2, or for type 1 when the relation's
                // cascade-load flag equals a fixed value; type 0, and type 1 on other relations,
                // return here. loadRelAttrRecords applies the same gate.
                strCascadeLoad = curAttr.getRelation().getCascadeLoad().toLowerCase();
                if (!(iCascadeLoadType == 1 && strCascadeLoad.equals(PrintUtil.ALLATORIxDEMO("")))
                        && (iCascadeLoadType != 2)) {
                    return;
                }

                //定义基础环境
                //--实体记录编号
                String entRecId = "";
                //--记录对象
                JsonValue jValue = null;
                //--关联的实体操作对象
                EntityBase relEntBase = MDUtil.getEntObj(entInfo);
                // The related entity's EntityBase does the loading and the cascade type is passed
                // on, so nested relations of the related record expand with the same rule.
                if (relEntBase != null) {

                    //判断是添加单个关联记录还是关联记录集
                    if (dataType.equals(RenderFormUtil.ALLATORIxDEMO(""))) {
                        //获得对象关联的实体ID
                        entRecId = jRecord.getAttrValue(entAttrId, "").getValToString();
                        //----------------------------------------
                        //设置属性的关联信息
                        jValue = relEntBase.loadRecordById(sqlAcc, entRecId, false,iCascadeLoadType);
                        // For a single reference the stored id is replaced by the loaded record
                        // object; if the related record is not found, the id value stays in place.
                        if (jValue != null) {
                            jRecord.setAttrValueByRef(entAttrId, jValue);
                        }
                    } else if (dataType.equals(PrintUtil.ALLATORIxDEMO(""))) {
                        //增加对象中存储的所有记录
                        jValue = relEntBase.loadRelAttrRecords(sqlAcc, curAttr, strRecordID, false, iCascadeLoadType);
                        //判断是否成功操作
                        if ((jValue != null) && jValue.isArray()) {
                            // For a multi-valued attribute the whole value is replaced by the
                            // array of related records; a null or non-array result leaves the
                            // stored value unchanged.
                            jRecord.setAttrValueByRef(entAttrId, jValue);
                        }
                    }
                }
            }
        }
    }

    /**
     * @功能 保存实体关联属性的相关信息
     * @参数 sqlAcc 数据库访问对象
     * @参数 strRecordID 当前记录编号
     * @参数 jRecord 当前记录对象
     * @参数 jOldRecord 当前记录旧对象
     * @返回 是否成功
     */
    private boolean saveRelAttrs(SqlDB sqlAcc, String strRecordID, JsonValue jRecord, JsonValue jOldRecord) {
        //是否继续操作
        boolean bRet = true;
        //----------------------------------------
        //定义基础环境
        //--关联的实体信息
        EntInfo curEnt = this.getEntInfo();
        // Relation-type attributes are saved in collection order; those without relation info or a
        // related entity are passed over, and the first failure stops the loop and returns false,
        // which makes saveRecord skip the main write and leaves later relations unsaved.
        if (curEnt != null) {
            //定义基础环境
            //--实体属性编号
            StringCollection attrUIDColl = curEnt.getAttrUIDCollByDataType(RenderFormUtil.ALLATORIxDEMO(""));
            //--临时变量
            EntAttrInfo curAttr = null;
            //---------------------------------------------------------
            //逐条保存关联的属性
            for (Integer i = 0; i < attrUIDColl.size(); i++) {
                curAttr = curEnt.getAttrInfoByUID(attrUIDColl.get(i));
                if (curAttr != null && curAttr.isRelAttr() && curAttr.getRelEntInfo() != null) {
                    bRet = this.saveAttrRecords(sqlAcc, curAttr, strRecordID, jRecord, jOldRecord);
                    if (!bRet) {
                        break;
                    }
                }
            }
        }
        return bRet;
    }

    /**
     * @功能 通过实体的对象信息设置指定记录的状态;
     * @参数 sqlAcc     数据库访问对象
     * @参数 strRecordID    记录编号
     * @参数 strState      新状态值
     * @参数 valHas        配对属性数据集
     * @参数 bVldRight        是否验证权限
     * @返回 是否成功
     */
    public boolean updateRecordState(SqlDB sqlAcc, String strRecordID,
                                     String strState, XHashBase valHas, boolean bVldRight) {
        //是否更新状态成功
        boolean bRet = false;
        //实体信息对象
        EntInfo curEnt = this.getEntInfo();
        //判断实体是否存在
        if (curEnt != null) {
            // The record is loaded with the caller's permission flag and cascade type 1, and the
            // same flag is passed to saveRecord, so with bVldRight true the range check runs both
            // on load and on save.
            try {
                //定义基础环境;
                //--状态属性编号;
                String recStatAttrId = curEnt.getRecStateAttrId();
                //--加载后的记录对象;
                JsonValue jObject = this.loadRecordById(sqlAcc, strRecordID, bVldRight, 1);
                //判断记录是否存在;
                if (jObject != null) {
                    //--状态属性的旧值;
                    String strOldAttrVal = jObject.getAttrValue(recStatAttrId, "").getValToString();
                    // When the state already equals strState the method returns true without
                    // writing, and valHas is not applied either; for example a record in state A
                    // asked to move to A is left untouched.
                    if (!strOldAttrVal.equals(strState)) {
                        //获得状态后将整条记录保存,所以需要组织数据对象.
                        JsonValue saveRecord = jObject.clone();
                        //判断是否有其它属性值需要更新
                        if (valHas != null) {
                            // Extra values from valHas are merged into a clone, and the loaded
                            // record is passed as the old record, so saveRecord compares against
                            // it instead of reloading and treats the change as an update.
                            saveRecord.updateAttr("", valHas, "");
                        }
                        //将记录的状态设置为新状态
                        saveRecord.setAttrValue(recStatAttrId, strState);
                        //保存为数据库对象;
                        if (saveRecord(sqlAcc, saveRecord, jObject, bVldRight)) {
                            bRet = true;
                        }
                    } else {
                        bRet = true;
                    }
                } else {
                    // A record that is not found or not permitted ends here with a fixed code,
                    // replacing any code loadRecordById set.
                    this.setErrorId(PrintUtil.ALLATORIxDEMO(""));
                }
            } catch (Exception ex) {
                //提示基础信息.
                this.setLastError(ex.getMessage());
            }
        } else {
            this.setErrorId(RenderFormUtil.ALLATORIxDEMO(""));
        }
        return bRet;
    }

    /**
     * @功能 获得打印设置的数据集(分页版本,仅用于查询;返回JSON格式数据)
     * @参数 sqlAcc 数据库访问对象
     * @参数 strViewID 视图标识
     * @参数 strWhere 数据过虑条件
     * @参数 strOrderBy 排序属性
     * @参数 iPageSize 分页大小
     * @参数 iCurrentPageIndex 当前页号
     * @返回 记录集(返回JSON格式数据)
     */
    public JsonValue getViewDataSetByPrint(SqlDB sqlAcc, String strViewID, String strWhere, String strOrderBy, int iPageSize, int iCurrentPageIndex) {

        //记录集对象（返回JSON格式数据）
        JsonValue jValue = null;
        // 第1步：数据打印的查询字段集；
        if (this.getEntInfo() != null) {
            // Uses the caller's connection without opening or closing it, and the print permission
            // filter in place of the read filter; fields, filter order, paging and the exclusion
            // of memo columns and cascading match getViewDataSetByRead.
            try {
                String strFields = this.onGetViewDataSetByReadFields();
                // 第2步：设置实体的打印权限过虑条件
                String strFilterSQL = this.getRightFilterSQLWhereByPrint(sqlAcc);
                // 第3步：合并所有过虑条件；
                strFilterSQL = BuildSQL.andBool(true, strFilterSQL, this.getSelectFilterSQLWhere(strViewID));

                strWhere = BuildSQL.andBool(true, strFilterSQL, strWhere);
                //不级联加载
                int iCascadeLoadType = 0;
                // 第4步：返回打印用的数据集合；
                jValue = this.selectPageData(sqlAcc, strFields, strWhere, strOrderBy, iPageSize, iCurrentPageIndex, false, iCascadeLoadType);
            } catch (Exception ex) {
                jValue = null;
            }
        } else {
            this.setErrorId(RenderFormUtil.ALLATORIxDEMO(""));
        }
        return jValue;
    }

    /**
     * @功能 删除实体关联属性的相关信息
     * @参数 sqlAcc 数据库访问对象
     * @参数 curRecordAttr 当前属性节点
     * @参数 strRecordID 当前记录编号
     * @参数 jRecord 当前记录对象
     * @参数 bDelRecord 是否删除关联实体的数据
     * @返回 是否成功
     */
    private boolean deleteAttrRecords(SqlDB sqlAcc, EntAttrInfo curRecordAttr, String strRecordID, JsonValue jRecord, boolean bDelRecord) {
        //是否继续
        boolean bRet = false;
        //----------------------------------------
        //定义基础环境
        //--属性的相关关联信息
        String attrId = "";
        String attrDataType = "";
        EntInfo relEntInfo = null;
        EntInfo curEntInfo = null;
        //--------------------------------------------------
        if (curRecordAttr != null) {
            attrId = curRecordAttr.getAttrId();
            attrDataType = curRecordAttr.getDataType().toLowerCase();
            relEntInfo = curRecordAttr.getRelEntInfo();
            curEntInfo = curRecordAttr.getEntity();
            // bRet becomes true as soon as both entities resolve, so an attribute with no value,
            // or a single reference when bDelRecord is false, counts as success.
            if ((relEntInfo != null) && (curEntInfo != null)) {
                bRet = true;
                EntityBase relEntBase = MDUtil.getEntObj(relEntInfo);

                // Without an EntityBase for the related entity nothing is deleted and bRet stays
                // true.
                if (relEntBase != null) {
                    //判断是单个关联记录还是关联记录集
                    if (attrDataType.equals(RenderFormUtil.ALLATORIxDEMO(""))) {
                        if (bDelRecord) {
                            //获得对象关联的实体记录
                            JsonValue entRelRecell = jRecord.getAttrValue(attrId);
                            // A single reference may hold a nested record or a plain id: a nested
                            // record supplies its id and serves as the old record, a plain id
                            // makes the related entity load it first, and an empty id deletes
                            // nothing.
                            if (entRelRecell != null) {
                                if (entRelRecell.isObject()) {
                                    //获得实体的主键编号
                                    String entRecId = entRelRecell.getAttrValue(relEntInfo.getRecIdAttrId(), "").getValToString();
                                    bRet = relEntBase.deleteRecordInternal(sqlAcc, entRecId, entRelRecell, false);
                                } else {
                                    String entRecId = entRelRecell.getValToString();
                                    if (!entRecId.isEmpty()) {
                                        bRet = relEntBase.deleteRecordInternal(sqlAcc, entRecId, null, false);

                                    }
                                }
                            }
                            // On failure the related entity's message is copied through
                            // setLastError, so this object's errorId is cleared and only the text
                            // survives.
                            if (!bRet) {
                                this.setLastError(relEntBase.getLastErrorMessage());
                            }
                        }
                    } else if (attrDataType.equals(PrintUtil.ALLATORIxDEMO(""))) {
                        //获得属性的当前值
                        JsonValue newAttrVal = jRecord.getAttrValue(attrId, "");
                        if (newAttrVal != null) {
                            //是否为数组
                            boolean bIsArray = true;
                            //获得反向属性；
                            EntAttrInfo curRelEntTSAttrInfo;
                            JsonArray newAttrArr;
                            JsonValue tempRecord;
                            //===================================================================================
                            curRelEntTSAttrInfo = curRecordAttr.getRelEntFKAttrInfo();
                            //判断是数组还是单个值。
                            if (newAttrVal.isArray()) {
                                // An array value is used as is; any other value is turned into a
                                // record array by EntityRecordHelper.getAttrRecordArray, and
                                // bIsArray remembers which case applies.
                                newAttrArr = newAttrVal.getValToArray();
                            } else {
                                bIsArray = false;
                                //为单个属性做数组的辅助工作；
                                newAttrArr = EntityRecordHelper.getAttrRecordArray(jRecord, curRecordAttr);
                            }
                            // 同步实体关联的属性数据，并删除当前记录
                            String entRecID = "";
                            for (Integer iRecIdx = 0; iRecIdx < newAttrArr.size(); iRecIdx++) {
                                //获得子对像及其标识
                                tempRecord = newAttrArr.get(iRecIdx);
                                //避免为空
                                entRecID = tempRecord.getAttrValue(relEntInfo.getRecIdAttrId(), "").getValToString();
                                // Entries without an id are passed over. Each remaining id is
                                // deleted when bDelRecord is true, the first failure stops the
                                // loop, and without a reverse attribute the link to this record is
                                // removed as well, even when the related record itself is kept.
                                if (!entRecID.isEmpty()) {
                                    if (bDelRecord) {
                                        if (!bIsArray) {
                                            // Entries derived from a non-array value are not
                                            // passed as old records, so deleteRecordInternal loads
                                            // the stored record itself.
                                            tempRecord = null;
                                        }
                                        bRet = relEntBase.deleteRecordInternal(sqlAcc, entRecID, tempRecord, false);

                                        if (!bRet) {
                                            this.setLastError(relEntBase.getLastErrorMessage());
                                            break;
                                        }
                                    }

                                    //不存在反向属性时需删除关联信息
                                    if (curRelEntTSAttrInfo == null) {
                                        //删除关联信息
                                        EntityRecordHelper.removeRelation(
                                                sqlAcc, curRecordAttr, strRecordID, entRecID);
                                    }
                                }
                            }

                        }
                    }
                }
            }
        }
        return bRet;
    }

    /**
     * @功能 获得记录的统计数
     * @参数 sqlAcc 数据库访问对象
     * @参数 strWhere 统计条件
     * @参数 bValidRight 是否验证权限
     * @返回 记录数
     */
    public long getRecordCount(SqlDB sqlAcc, String strWhere, boolean bValidRight) {
        // Delegates to getRecordCountFiltered, which adds the read filter when bValidRight is true
        // and yields 0 when the entity is unresolved or the count fails.
        return this.getRecordCountFiltered(sqlAcc, strWhere, bValidRight);
    }

    /**
     * @功能 记录状态更新前事件
     * @参数 sqlAcc 数据库访问对象
     * @参数 strOldState 旧状态
     * @参数 strNewState 新状态
     * @参数 jRecord 当前记录对象
     * @返回 是否可更新
     */
    protected boolean onRecordStateUpdating(SqlDB sqlAcc, String strOldState, String strNewState, JsonValue jRecord) {
        // Default accepts every state change; returning false stops saveRecord before relation
        // attributes or the row are written.
        return true;
    }

    /**
     * @功能 保存关联属性的相关信息
     * @参数 sqlAcc 数据库访问对象
     * @参数 curRecordAttr 当前属性节点
     * @参数 strRecordID 当前记录编号
     * @参数 jRecord 当前记录对象
     * @参数 jOldRecord 旧记录数据
     * @返回 是否成功
     */
    private boolean saveAttrRecords(SqlDB sqlAcc, EntAttrInfo curRecordAttr, String strRecordID, JsonValue jRecord, JsonValue jOldRecord) {
        //是否继续
        boolean bRet = false;
        //----------------------------------------
        //定义基础环境
        //--属性的相关关联信息
        //----------------------------------------
        String attrId = "";
        String attrDataType = "";
        EntInfo relEntInfo = null;
        EntInfo curEntInfo = null;

        //--------------------------------------------------
        if (curRecordAttr != null) {
            attrId = curRecordAttr.getAttrId();
            attrDataType = curRecordAttr.getDataType().toLowerCase();
            relEntInfo = curRecordAttr.getRelEntInfo();
            curEntInfo = curRecordAttr.getEntity();
            if ((relEntInfo != null) && (curEntInfo != null)) {
                // bRet turns true once both entities resolve, so a relation whose value is absent
                // or of another form counts as saved.
                bRet = true;
                //----------------------------------------
                //--关联的实体操作对象
                EntityBase relEntBase = MDUtil.getEntObj(relEntInfo);
                // Without an EntityBase for the related entity nothing is saved and bRet stays
                // true.
                if (relEntBase != null) {
                    //判断是否需要级联更新实体数据(否则仅保存关系)
                    boolean isCascadeUpdate = false;
                    // The relation's cascade-update flag decides whether related records are
                    // written or only the reference value; for array values it is passed to
                    // syncAttrRecords as bUpdateRecord.
                    isCascadeUpdate = (curRecordAttr.getRelation().getCascadeUpdate().toLowerCase().equals(PrintUtil.ALLATORIxDEMO("")));

                    if (attrDataType.equals(RenderFormUtil.ALLATORIxDEMO(""))) {
                        //获得当前属性的新值
                        JsonValue newAttrVal = jRecord.getAttrValue(attrId);
                        // A single reference is handled only when its value is a nested object;
                        // plain id values are left as they are.
                        if ((newAttrVal != null) && newAttrVal.isObject()) {
                            //更新实体记录
                            if (isCascadeUpdate) {
                                //判断旧记录对象是否有效
                                JsonValue oldAttrVal = null;
                                // The old nested object is used as the old record only when it is
                                // an object; otherwise null lets the related entity load its
                                // stored record.
                                if (jOldRecord != null) {
                                    oldAttrVal = jOldRecord.getAttrValue(attrId);
                                    //判断旧属性对象是否有效
                                    if (oldAttrVal != null) {
                                        if (!oldAttrVal.isObject()) {
                                            oldAttrVal = null;
                                        }
                                    }
                                }

                                // 同步实体的属性信息。
                                if (relEntBase.saveRecord(sqlAcc, newAttrVal, oldAttrVal, false)) {
                                    //更新属性值
                                    jRecord.setAttrValue(attrId, newAttrVal.getAttrValue(curEntInfo.getRecIdAttrId()));
                                } else {
                                    // A failed related save returns false to saveRelAttrs, which
                                    // stops and makes saveRecord skip the main write; on success,
                                    // and in the reference-only branch, the nested object in
                                    // jRecord is replaced by the value read from it under the
                                    // owning entity's record-id attribute.
                                    bRet = false;
                                }
                            } else {
                                // 不更新数据，仅更新属性值信息
                                jRecord.setAttrValue(attrId, newAttrVal.getAttrValue(curEntInfo.getRecIdAttrId()));
                            }
                        }
                    } else if (attrDataType.equals(PrintUtil.ALLATORIxDEMO(""))) {
                        //获得属性的新值
                        JsonValue newAttrVal = jRecord.getAttrValue(attrId, "");
                        if (newAttrVal != null) {
                            //属性数据值集合
                            JsonArray newAttrArr = null;
                            JsonArray oldAttrArr = null;
                            //获得反向属性；
                            EntAttrInfo curRelEntTSAttrInfo = null;
                            //===================================================================================
                            //1--获得旧的属性记录集
                            if (jOldRecord != null) {
                                // Old related records come from the old record through
                                // EntityRecordHelper.getAttrRecordArray and stay null for an
                                // insert, in which case syncAttrRecords loads them from the
                                // database.
                                oldAttrArr = EntityRecordHelper.getAttrRecordArray(jOldRecord, curRecordAttr);
                            }
                            //2--保存集合实体的当前属性值，添加新记录或更新旧记录；
                            curRelEntTSAttrInfo = curRecordAttr.getRelEntFKAttrInfo();
                            //判断是数组还是单个值。
                            if (newAttrVal.isArray()) {
                                newAttrArr = newAttrVal.getValToArray();
                                //根据是否存在反向属性执行同步操作
                                if (curRelEntTSAttrInfo == null) {
                                    // An array value is synced with the cascade-update flag; a
                                    // non-array value is first turned into a record array and
                                    // synced with bUpdateRecord false, which matters only when
                                    // there is no reverse attribute, since related records are
                                    // then left unsaved.
                                    bRet = this.syncAttrRecords(sqlAcc, curEntInfo, curRecordAttr, relEntBase, null, strRecordID, newAttrArr, oldAttrArr, isCascadeUpdate);
                                } else {
                                    bRet = this.syncAttrRecords(sqlAcc, curEntInfo, curRecordAttr, relEntBase, curRelEntTSAttrInfo, strRecordID, newAttrArr, oldAttrArr, isCascadeUpdate);
                                }
                            } else {
                                //为单个属性做数组的辅助工作；
                                newAttrArr = EntityRecordHelper.getAttrRecordArray(jRecord, curRecordAttr);
                                // 3--同步实体关联的属性数据
                                if (curRelEntTSAttrInfo == null) {
                                    bRet = this.syncAttrRecords(sqlAcc, curEntInfo, curRecordAttr, relEntBase, null, strRecordID, newAttrArr, oldAttrArr, false);
                                } else {
                                    bRet = this.syncAttrRecords(sqlAcc, curEntInfo, curRecordAttr, relEntBase, curRelEntTSAttrInfo, strRecordID, newAttrArr, oldAttrArr, false);
                                }
                            }

                            // 4.完成同步后，回写主记录；（主记录更新将由上级函数完成）
                            if (bRet) {
                                //--将关联的记录编号存放在当前主记录的当前字段中。
                                //----------------------------------------
                                //记录编号字符串集合；
                                StringCollection newAttrValueColl = new StringCollection();
                                JsonValue tempRecord = null;
                                //将由Json数组对象转换成字符串对象，进行保存
                                for (int i = 0; i < newAttrArr.size(); i++) {
                                    // After a successful sync the attribute is rewritten as the
                                    // related ids joined by ConvertUtil.toString, so for related
                                    // records with ids 7 and 9 jRecord holds both ids in one
                                    // string value instead of the array, and the method returns at
                                    // once.
                                    tempRecord = newAttrArr.get(i);
                                    String recIdAttrVal = tempRecord.getAttrValue(relEntInfo.getRecIdAttrId(), "").getValToString();
                                    newAttrValueColl.add(recIdAttrVal);
                                }
                                //将属性值更新到当前记录对像中;
                                jRecord.setAttrValue(attrId, ConvertUtil.toString(newAttrValueColl));
                                return bRet;
                            }
                        }
                    }
                }
            }
        }
        return bRet;
    }

    /**
     * @功能 加载关联属性所指向的记录集(从表记录集)
     * @参数 sqlAcc 数据库访问对象
     * @参数 srcAttrInfo 来源属性
     * @参数 strRecordID 来源记录编号
     * @参数 bValidRight 是否验证权限
     * @参数 iCascadeLoadType 级联加载类型(0:不级联；1:仅级联自动加载的关系；2:全部级联)
     * @返回 记录集(返回JSON格式数据)
     */
    private JsonValue loadRelAttrRecords(SqlDB sqlAcc, EntAttrInfo srcAttrInfo, String strRecordID, boolean bValidRight, int iCascadeLoadType) {
        //当前实体信息
        EntInfo curEnt = this.getEntInfo();
        //级联加载标记
        String strCascadeLoad = srcAttrInfo.getRelation().getCascadeLoad().toLowerCase();
        //记录集对象
        JsonValue jValue;
        // Called on the related entity's EntityBase, so curEnt and getSelectSQL describe the
        // related table; it returns null unless the cascade gate passes, using the same rule as
        // loadCascadeAttr.
        if ((iCascadeLoadType == 1 && strCascadeLoad.equals(RenderFormUtil.ALLATORIxDEMO(""))
                || iCascadeLoadType == 2) && curEnt != null && srcAttrInfo != null) {
            //来源实体
            EntInfo srcEntInfo = srcAttrInfo.getEntity();
            //过虑条件
            String strFilterSQL = "";
            //排序属性
            String orderBy = "";
            // The read filter is added only on request; the caller in this class passes false.
            if (bValidRight) {
                String strRightSQL = this.getRightFilterSQLWhereByRead(sqlAcc);
                strFilterSQL = BuildSQL.andBool(true, strRightSQL, strFilterSQL);
            }
            //排序属性
            EntAttrInfo orderAttr = srcAttrInfo.getRelEntOrderAttrInfo();
            // An order attribute on the relation becomes the sort, with a fixed suffix appended to
            // its id.
            if (orderAttr != null) {
                orderBy = new StringBuilder(String.valueOf(orderAttr.getAttrId())).append(PrintUtil.ALLATORIxDEMO(""))
                        .toString();
            }
            //反向属性
            EntAttrInfo fkAttr = srcAttrInfo.getRelEntFKAttrInfo();
            String selectSQL;
            // With a reverse attribute the condition is built from that attribute id and the
            // parent id, and the query is unpaged (start 0, zero rows) with memo columns.
            if (fkAttr != null) {
                //有反向属性的情况,条件为反向属性的值
                selectSQL = new StringBuilder(String.valueOf(fkAttr.getAttrId())).append(RenderFormUtil.ALLATORIxDEMO(""))
                        .append(strRecordID).append(PrintUtil.ALLATORIxDEMO("")).toString();
                selectSQL = BuildSQL.andBool(true, selectSQL, strFilterSQL);
                selectSQL = this.getSelectSQL(sqlAcc, RenderFormUtil.ALLATORIxDEMO(""), selectSQL, orderBy, 0L, 0L, true);
            } else {
                //无反向属性的情况,条件为通过entUID,attrUID,以及当前值获得
                selectSQL = StringUtil.format(PrintUtil.ALLATORIxDEMO(""),
                        srcEntInfo.getEntUID(), srcAttrInfo.getAttrUID(), strRecordID);
                selectSQL = BuildSQL.andBool(true, selectSQL, strFilterSQL);
                selectSQL = this.getSelectSQL(sqlAcc, RenderFormUtil.ALLATORIxDEMO(""), selectSQL, orderBy, 0L, 0L, true);
                // Without a reverse attribute the condition is formatted from the source entity
                // and attribute UIDs and the parent id, the unpaged SELECT is wrapped in a further
                // template, and a fixed default sort is appended when the relation has no order
                // attribute.
                selectSQL = StringUtil.format(PrintUtil.ALLATORIxDEMO(""),
                        selectSQL);
                //没有排序属性时使用默认排序
                if (orderBy.length() <= 0) {
                    selectSQL = new StringBuilder(String.valueOf(selectSQL))
                            .append(RenderFormUtil.ALLATORIxDEMO(""))
                            .toString();
                }
            }
            // Rows come back through queryRecords with the same cascade type, so related records
            // of each child can load in turn.
            jValue = this.queryRecords(sqlAcc, curEnt, selectSQL, iCascadeLoadType);
        } else {
            jValue = null;
        }
        return jValue;
    }

    /**
     * @功能 按SQL语句查询出相关属性,并返回第一条记录
     * @参数 sqlAcc 数据库访问对象
     * @参数 strFields 查询字段集
     * @参数 strWhere 查询条件
     * @参数 strOrderBy 排序属性
     * @参数 bValidRigh 是否验证权限
     * @参数 iCascadeLoadType 级联加载类型(0:不级联；1:仅级联自动加载的关系；2:全部级联)
     * @返回 记录对象
     */
    private JsonValue selectFirstFiltered(SqlDB sqlAcc, String strFields, String strWhere, String strOrderBy, boolean bValidRigh, int iCascadeLoadType) {
        //判断权限
        if (bValidRigh) {
            //--返回设置数据范围过虑的SQL语句;
            String strFilterSQL = this.getRightFilterSQLWhereByRead(sqlAcc);
            // The read filter is ANDed in front of the caller's condition only when bValidRigh is
            // true; selectTop and selectTopDoc differ only in passing cascade type 0 or 2.
            strWhere = BuildSQL.andBool(true, strFilterSQL, strWhere);
        }
        return this.selectFirst(sqlAcc, strFields, strWhere, strOrderBy, iCascadeLoadType);
    }

    /**
     * @功能 通过标识删除记录对象
     * @参数 sqlAcc 数据库访问对象
     * @参数 strRecordID 记录编号
     * @参数 bValidRight 是否验证权限
     * @返回 是否成功
     */
    public boolean delRecord(SqlDB sqlAcc, String strRecordID, boolean bValidRight) {
        // Single deletes start with no old record, so deleteRecordInternal loads it before
        // checking permission.
        return this.deleteRecordInternal(sqlAcc, strRecordID, null, bValidRight);
    }

    /**
     * @功能 获得记录的所有记录(非分页版,返回JSON格式数据)
     * @参数 sqlAcc 数据库访问对象
     * @参数 strFields 查询字段集
     * @参数 strWhere 查询条件
     * @参数 strOrderBy 排序属性
     * @参数 bValidRight 是否验证权限
     * @参数 iCascadeLoadType 级联加载类型(0:不级联；1:仅级联自动加载的关系；2:全部级联)
     * @返回 记录集(返回JSON格式数据)
     */
    private JsonValue selectAllFiltered(SqlDB sqlAcc, String strFields, String strWhere, String strOrderBy, boolean bValidRight, int iCascadeLoadType) {
        //记录集对象
        JsonValue jRet = null;
        //判断权限
        if (bValidRight) {
            //--返回设置数据范围过虑的SQL语句;
            String strFilterSQL = this.getRightFilterSQLWhereByRead(sqlAcc);
            // Same filter rule as selectFirstFiltered; select passes cascade type 0, selectDoc 2,
            // and syncAttrRecords calls it without the filter and with type 1.
            strWhere = BuildSQL.andBool(true, strFilterSQL, strWhere);
        }
        //----------------------------------------
        jRet = this.selectAll(sqlAcc, strFields, strWhere, strOrderBy, iCascadeLoadType);
        return jRet;
    }

    /**
     * @功能 通过标识删除记录对象
     * @参数 sqlAcc 数据库访问对象
     * @参数 strRecordID 记录编号
     * @参数 jOldRecord 旧记录对象
     * @参数 bValidRight 是否验证权限
     * @返回 是否成功
     */
    private boolean deleteRecordInternal(SqlDB sqlAcc, String strRecordID, JsonValue jOldRecord, boolean bValidRight) {
        //是否操作成功
        boolean bRet = false;
        //--实体信息
        EntInfo curEnt = this.getEntInfo();
        //---------------------------------------------------------
        //判断实体信息节点是否有效
        if (curEnt != null) {
            // The order is load, permission, onRecordDeleting, cascadeDeleteRelated and only then
            // the row delete, so a vetoed or blocked delete leaves the row in place; related data
            // that cascadeDeleteRelated removed before a later failure is not restored here.
            try {
                //定义基础环境
                //--实体编号
                String entId = curEnt.getEntId();
                //--实体类型
                String entType = curEnt.getEntType().toLowerCase();
                //--主键属性编号
                String recIdAttrId = curEnt.getRecIdAttrId();
                //判断是否有对应的实体记录
                if (jOldRecord == null) {
                    // The old record is loaded without a permission check and with cascade type 1,
                    // so nested records are present for cascadeDeleteRelated and deleteAttrRecords
                    // to act on.
                    jOldRecord = this.loadRecordById(sqlAcc, strRecordID, false, 1);
                }
                //旧记录对象是否为空
                if (jOldRecord != null) {
                    //判断删除权限
                    boolean bValid = true;
                    // Permission is a range check against the stored owner, as for updates.
                    if (bValidRight) {
                        //判断该用户的数据范围
                        JsonValue entAttr = jOldRecord.getAttrValue(curEnt.getRecOwnerIdAttrId());
                        String strOwnerId = null;
                        if (entAttr != null) {
                            strOwnerId = entAttr.getValToString();
                        }
                        bValid = MDUtil.isEntRecordRightRange(sqlAcc, curEnt, RenderFormUtil.ALLATORIxDEMO(""), strRecordID, strOwnerId);
                    }
                    //如果有删除权限,则进行下面的操作
                    if (bValid) {
                        // A veto from onRecordDeleting leaves bRet false without setting an error.
                        if (onRecordDeleting(sqlAcc, jOldRecord)) {
                            //进行级联删除关联的数据,如果成功,则进行删除对象数据
                            if (this.cascadeDeleteRelated(sqlAcc, strRecordID, jOldRecord)) {
                                //构造记录条件
                                String delSQL = StringUtil.format(PrintUtil.ALLATORIxDEMO(""), recIdAttrId, strRecordID);
                                //--将表中相应的记录删除
                                delSQL = StringUtil.format(RenderFormUtil.ALLATORIxDEMO(""), entId, delSQL);
                                // The delete text comes from two templates, first the id condition
                                // and then the statement for the entity table; success means at
                                // least one affected row.
                                bRet = (sqlAcc.executeNonQuery(delSQL) > 0);
                            }
                            //删除相关记录
                            if (bRet) {
                                // For the two tracked entity types the operation log records the
                                // title; one of them is also removed from the registered records
                                // and gets an audit copy of the deleted record.
                                if ((entType.equals(PrintUtil.ALLATORIxDEMO("")))
                                        || (entType.equals(RenderFormUtil.ALLATORIxDEMO("")))) {
                                    if (entType.equals(PrintUtil.ALLATORIxDEMO(""))) {
                                        //刷新实体记录关联信息，从关联表中移除
                                        EntityRecordHelper.removeEntityRecord(sqlAcc, curEnt, strRecordID);
                                        //插入实体审核至数据库
                                        EntityRecordHelper.insertDeletedRecordAudit(sqlAcc, curEnt, jOldRecord);
                                    }
                                    //写入审核日志，用于说明操作的目的、方法、效果

                                    //--获得当前实体记录的标题
                                    String entName = curEnt.getEntName();
                                    String oldTitle = jOldRecord.getAttrValue(curEnt.getRecTitleAttrId(), "").getValToString();
                                    oldTitle = StringUtil.format(RenderFormUtil.ALLATORIxDEMO(""), oldTitle);
                                    //添加操作记录
                                    MDUtil.appendOperLog(sqlAcc, entName, oldTitle);
                                }
                                //删除当前主记录对像的附件文件;
                                //--附件的固定路径
                                String attachPath = PrintUtil.ALLATORIxDEMO("");
                                //--要删除的文件路径和名称
                                attachPath = new StringBuilder(attachPath).append(curEnt.getEntUID()).append(RenderFormUtil.ALLATORIxDEMO("")).append(strRecordID).toString();
                                //--删除当前附件。
                                AppConfig.delPubFile_Folder(attachPath);
                                // Attachments are removed only after the row delete succeeded: the
                                // folder path is a fixed prefix, the entity UID, a separator and
                                // the record id, handed to AppConfig.delPubFile_Folder.
                                // onRecordDeleted then receives the old record.
                                this.onRecordDeleted(sqlAcc, jOldRecord);
                            }
                        }
                    } else {
                        this.setErrorId(PrintUtil.ALLATORIxDEMO(""));
                    }
                } else {
                    this.setErrorId(RenderFormUtil.ALLATORIxDEMO(""));
                }
            } catch (Exception ex) {
                this.setLastError(ex.getMessage());
            }
        } else {
            this.setErrorId(PrintUtil.ALLATORIxDEMO(""));
        }
        return bRet;
    }

    /**
     * @功能 通过标识打印记录，可做自定义打印
     * @参数 sqlAcc 数据库访问对象
     * @参数 strRecordID 记录编号
     * @返回 打印的记录集
     */
    public JsonValue getRecordByPrint(SqlDB sqlAcc, String strRecordID) {
        //记录对象
        JsonValue jValue = null;
        //实体信息对象;
        EntInfo curEnt = this.getEntInfo();
        //判断实体对象是否存在;
        if (curEnt != null) {
            try {
                //定义基础环境;
                //--主键属性编号
                String recIdAttrId = curEnt.getRecIdAttrId();
                //--查询SQL条件
                String whereSQL = StringUtil.format(PrintUtil.ALLATORIxDEMO(""), recIdAttrId, strRecordID);
                // Always loads the full document with cascade type 2, and the range check below
                // always runs with a print action key, unlike loadRecordById, where the check is
                // optional.
                JsonValue jObject = this.selectFirst(sqlAcc, RenderFormUtil.ALLATORIxDEMO(""), whereSQL, "", 2);
                //判断记录对像是否存在;
                if (jObject != null) {
                    //判断该用户的数据范围
                    JsonValue entAttr = jObject.getAttrValue(curEnt.getRecOwnerIdAttrId());
                    String strOwnerId = null;
                    if (entAttr != null) {
                        strOwnerId = entAttr.getValToString();
                    }
                    boolean bValid = MDUtil.isEntRecordRightRange(sqlAcc, curEnt, PrintUtil.ALLATORIxDEMO(""), strRecordID, strOwnerId);
                    // onRecordLoaded runs here as well, so subclass adjustments apply to printed
                    // records too.
                    if (bValid) {
                        //加载当前对象时的数据;
                        jValue = jObject;
                        //接口实现,加载记录时使用.
                        this.onRecordLoaded(sqlAcc, jObject);
                    } else {
                        //提示错误信息
                        this.setErrorId(RenderFormUtil.ALLATORIxDEMO(""));
                    }
                }
            } catch (Exception ex) {
                jValue = null;
                this.setLastError(ex.getMessage());
            }
        } else {
            this.setErrorId(PrintUtil.ALLATORIxDEMO(""));
        }
        return jValue;
    }

    /**
     * @功能 初始化新表单流水号信息
     * @参数 sqlAcc 数据库访问对象
     * @返回 记录对象(hash)
     */
    public XHashtable getNewSerialCode(SqlDB sqlAcc) {
        //定义基础环境
        //--记录对象
        XHashtable jValue = null;
        //--实体对象
        EntInfo curEnt = this.getEntInfo();
        //判断实体对象是否存在;
        if (curEnt != null) {
            //获取表单流水号字段
            StringCollection serialUIDColl = curEnt.getAttrUIDCollByEditType(PrintUtil.ALLATORIxDEMO(""));
            //记录流水号信息
            if (serialUIDColl.size() > 0) {
                //设置值
                jValue = new XHashtable();
                //定义基础环境
                //--流水编号实体UID
                String serialEntUID = "";
                //--属性信息
                EntAttrInfo serialEntAttr;
                //--属性值
                String serialAttrVal;

                // One code is produced per attribute with the serial edit type: the serial key
                // joins the entity UID and the attribute UID with a fixed separator, and
                // MDUtil.getNewSerialCode produces the next value using the attribute view's
                // format. The map is keyed by attribute id and stays null when the entity has no
                // such attributes.
                for (int i = 0; i < serialUIDColl.size(); i++) {
                    //定义基础环境
                    //--属性uid
                    String serialAttrUID = serialUIDColl.get(i);
                    //获得流水号字段
                    serialEntAttr = curEnt.getAttrInfoByUID(serialAttrUID);
                    //获取流水编号实体UID
                    serialEntUID = curEnt.getEntUID() + RenderFormUtil.ALLATORIxDEMO("") + serialEntAttr.getAttrUID();
                    //--获取流水号实体字段格式
                    String serialCodeFormat = serialEntAttr.getAttrView().getSerialCodeFormat();
                    //获得流水号字段编码
                    serialAttrVal = MDUtil.getNewSerialCode(sqlAcc, serialEntUID, serialCodeFormat);

                    //添加值
                    jValue.put(serialEntAttr.getAttrId(), serialAttrVal);
                }
            }
        } else {
            // Without an entity a fixed error code is set and null is returned, the same return
            // value as an entity with no serial attributes.
            this.setErrorId(PrintUtil.ALLATORIxDEMO(""));
        }

        return jValue;
    }

    /**
     * Called by notifyRecordRelInfoChanged on the EntityBase of the record's entity; the default
     * does nothing.
     */
    protected void onRecordRelInfoChanged(SqlDB sqlAcc, String strRecordID) {
    }

    /**
     * @功能 回调方法，用于实体子类改变实体对应的查询表名称（默认使用实体编号）
     * @参数 strEntId 实体编号
     * @返回 表名称
     */
    protected String onGetSelectTableName(String strEntId) {
        // The returned name becomes the FROM source in getEntSelectSQL, while inserts, updates,
        // deletes and counts still use the entity id directly.
        return strEntId;
    }

    /**
     * @功能 获得记录的所有记录(非分页版,返回JSON格式数据)
     * @参数 sqlAcc 数据库访问对象
     * @参数 strFields 查询字段集
     * @参数 strWhere 查询条件
     * @参数 strOrderBy 排序属性
     * @参数 iCascadeLoadType 级联加载类型(0:不级联；1:仅级联自动加载的关系；2:全部级联)
     * @返回 记录集(返回JSON格式数据)
     */
    private JsonValue selectAll(SqlDB sqlAcc, String strFields, String strWhere, String strOrderBy, int iCascadeLoadType) {
        //返回值
        JsonValue jRet = null;
        //实体信息对象;
        EntInfo curEnt = this.getEntInfo();
        //判断实体对象是否存在;
        if (curEnt != null) {
            try {
                //记录SQL语句
                String selectSQL = this.getSelectSQL(sqlAcc, strFields, strWhere, strOrderBy, 0, 0, true);
                //定义查询语句输出给客户端的数据集
                JsonValue jValue = null;
                jValue = this.queryRecords(sqlAcc, curEnt, selectSQL, iCascadeLoadType);
                if (jValue != null) {
                    jRet = jValue;
                }
            } catch (Exception ex) {
                jRet = null;
            }
        }
        return jRet;
    }

    /**
     * @功能 回调方法，用于实体子类添加自定义的数据过虑SQL(默认不添加)
     * @参数 strViewID 视图标识
     * @返回 自定义的数据过虑SQL
     */
    protected String onGetSelectFilterSQLWhere(String strViewID) {
        // The result is merged by getSelectFilterSQLWhere into the view filters used by both
        // ViewDataSet methods.
        return "";
    }

    /**
     * @功能 获得记录集的SQL语句
     * @参数 sqlAcc 数据库访问对象
     * @参数 strFields 查询字段集
     * @参数 strWhere 查询条件
     * @参数 strOrderBy 排序属性
     * @参数 iStartIndex 起点索引(0开始)
     * @参数 iRowCount 读取数据行数
     * @参数 bOutMemoAttr 是否输出备注型属性(是：输出；否：不输出)
     * @参数 bLargeOptimize 用于查询时的大数据优化
     * @返回 记录集SQL语句
     */
    public String getSelectSQL(SqlDB sqlAcc, String strFields, String strWhere, String strOrderBy, long iStartIndex, long iRowCount, boolean bOutMemoAttr, boolean bLargeOptimize) {
        //SQL语句
        String sql = "";
        //实体信息节点
        EntInfo curEnt = this.getEntInfo();
        // Inputs are normalised, the entity SELECT comes from getEntSelectSQL, onPreSelectSQL may
        // rework it, and it is then wrapped in an outer SELECT of strFields unless the field list
        // equals a fixed key.
        if (curEnt != null) {
            //排序关键字，如果在获得SQL语句的时候不排序，则附加在返回的SQL文之后
            String orderBy = "";
            // 1.对传入的参数做有效性检测；
            // 1.1检测查询的字段集是否有效；
            if ((strFields == null) || (strFields.trim().length() <= 0)) {
                // A null or blank field list is replaced by a fixed default; null conditions and
                // sort lists become empty strings so later code never sees null.
                strFields = RenderFormUtil.ALLATORIxDEMO("");
            }
            strFields = strFields.trim();
            // 1.2检测条件是否有效；
            if (strWhere == null) {
                strWhere = "";
            }
            // 1.3检测排序是是否有效；
            if (strOrderBy == null) {
                strOrderBy = "";
            }
            //判断是否直接在获得SQL语句的时候排序
            if (!strFields.equals(PrintUtil.ALLATORIxDEMO(""))) {
                // With a field list other than a fixed key and no paging, the sort is taken out of
                // the inner query and appended to the outer SELECT, so for fields code, name and
                // no page the inner query is unsorted and the sort follows the wrapped query.
                if ((iStartIndex < 0) || (iRowCount <= 0)) {
                    orderBy = strOrderBy;
                    strOrderBy = "";
                }
            }
            //获得当前实体的所有记录SQL;
            sql = this.getEntSelectSQL(sqlAcc, strWhere, strOrderBy, iStartIndex, iRowCount, bOutMemoAttr, bLargeOptimize);
            //对预sql进行必要的处理
            sql = onPreSelectSQL(sql);

            if (!strFields.equals(RenderFormUtil.ALLATORIxDEMO(""))) {
                //格式化返回查询SQL;
                sql = StringUtil.format(PrintUtil.ALLATORIxDEMO(""), strFields, sql);
                // The deferred sort is appended after the wrapping, behind a fixed fragment, and
                // only when it was moved out above.
                if (orderBy.length() > 0) {
                    sql = new StringBuilder(sql).append(RenderFormUtil.ALLATORIxDEMO("")).append(orderBy).toString();
                }
            }
        }
        return sql;
    }

    /**
     * @功能 获得记录的统计函数
     * @参数 sqlAcc 数据库访问对象
     * @参数 strWhere 统计条件
     * @返回 记录数
     */
    private long getRecordCountInternal(SqlDB sqlAcc, String strWhere) {
        //返回值
        Long lRet = Long.valueOf(0);
        //实体信息对象;
        EntInfo curEnt = this.getEntInfo();
        //判断实体对象是否存在;
        if (curEnt != null) {
            // A failed count is reported as 0, the same as no matching rows, and no error is
            // recorded.
            try {
                //获得数据库操作返回的记录数
                lRet = sqlAcc.getRecordCount(curEnt.getEntId(), strWhere);
            } catch (Exception ex) {
                lRet = Long.valueOf(0);
            }
        }
        return lRet;
    }

    /**
     * @功能 记录删除前事件
     * @参数 sqlAcc 数据库访问对象
     * @参数 jRecord 当前记录对象
     * @返回 是否可删除
     */
    protected boolean onRecordDeleting(SqlDB sqlAcc, JsonValue jRecord) {
        // Default allows every delete; returning false leaves bRet false in deleteRecordInternal
        // without an error code.
        return true;
    }

    /**
     * @功能 通过标识删除记录对象
     * @参数 sqlAcc 数据库访问对象
     * @参数 strRecordIDColl 记录编号集合
     * @参数 bVldRight 是否验证权限
     * @返回 成功删除记录的个数
     */
    public int delRecord(SqlDB sqlAcc, StringCollection strRecordIDColl, boolean bVldRight) {
        //成功删除的记录数
        int iRet = 0;
        //临时保存编号
        String recIdVal = "";
        // Each id is deleted on its own with the same permission flag; failures do not stop the
        // loop, so the count can be smaller than the input and the last error reflects the last
        // failure. A repeated id counts once, since its second delete finds no record.
        for (int i = 0; i < strRecordIDColl.size(); i++) {
            recIdVal = strRecordIDColl.get(i);
            if (this.delRecord(sqlAcc, recIdVal, bVldRight))
                iRet += 1;
        }
        return iRet;
    }

    /**
     * @功能 获得记录的统计数(先判断数据权限)
     * @参数 sqlAcc 数据库访问对象
     * @参数 strWhere 统计条件
     * @参数 bValidRigh 是否验证权限
     * @返回 记录数
     */
    private long getRecordCountFiltered(SqlDB sqlAcc, String strWhere, boolean bValidRigh) {
        //判断权限
        if (bValidRigh) {
            //--返回设置数据范围过虑的SQL语句;
            String strFilterSQL = this.getRightFilterSQLWhereByRead(sqlAcc);
            strWhere = BuildSQL.andBool(true, strFilterSQL, strWhere);
        }
        return this.getRecordCountInternal(sqlAcc, strWhere);
    }

    /**
     * @功能 该方法用于保存记录（被setRecord调用，返回 boolean）
     * @参数 sqlAcc 数据库访问对象
     * @参数 jRecord 记录对象
     * @参数 bValidRight 是否验证权限
     * @返回 是否成功
     */
    private boolean setRecordInternal(SqlDB sqlAcc, JsonValue jRecord, boolean bValidRight) {
        // Passing null as the old record makes saveRecord load the stored record to decide between
        // insert and update.
        return this.saveRecord(sqlAcc, jRecord, null, bValidRight);
    }

    /**
     * @功能 通过标识获取记录对象
     * @参数 sqlAcc 数据库访问对象
     * @参数 strRecordID 记录编号
     * @参数 bValidRight 是否验证权限
     * @返回 当前记录对象
     */
    public JsonValue getRecord(SqlDB sqlAcc, String strRecordID, boolean bValidRight) {
        // Cascade type 1 expands only relations whose cascade-load flag matches; getRecordDoc
        // passes 2 to expand all of them.
        return this.loadRecordById(sqlAcc, strRecordID, bValidRight, 1);
    }

    /**
     * @功能 验证记录是否合法，可做自定义验证（返回 boolean）
     * @参数 sqlAcc 数据库访问对象
     * @参数 jRecord 当前记录对象
     * @返回 是否合法
     */
    protected boolean onValidRecord(SqlDB sqlAcc, JsonValue jRecord) {
        // Default accepts every record; it runs last in checkUniqueIndexes, after no duplicate was
        // found, on both insert and update.
        return true;
    }

    /**
     * @功能 记录新增后事件
     * @参数 sqlAcc 数据库访问对象
     * @参数 jRecord 当前记录对象
     * @返回 无
     */
    protected void onRecordInserted(SqlDB sqlAcc, JsonValue jRecord) {
    }


    /**
     * @功能 通过标识获取完整的记录文档(全部级联加载)
     * @参数 sqlAcc 数据库访问对象
     * @参数 strRecordID 记录编号
     * @参数 bValidRight 是否验证权限
     * @返回 记录对象(返回JSON格式数据)
     */
    public JsonValue getRecordDoc(SqlDB sqlAcc, String strRecordID, boolean bValidRight) {
        return this.loadRecordById(sqlAcc, strRecordID, bValidRight, 2);
    }

    /**
     * @功能 数据分页查询,从数据库中获取数据,返回含有MemoAttr类型的所有字段
     * @参数 sqlAcc 数据库访问对象
     * @参数 strFields 查询字段集
     * @参数 strWhere 查询条件
     * @参数 strOrderBy 排序属性
     * @参数 iPageSize 分页大小
     * @参数 iCurrentPageIndex 当前页号
     * @参数 bValidRigh 是否验证权限
     * @返回 记录集(返回JSON对象)
     */
    public JsonValue selectPage(SqlDB sqlAcc, String strFields, String strWhere, String strOrderBy, int iPageSize, int iCurrentPageIndex, boolean bValidRigh) {
        //级联加载类型
        int iCascadeLoadType = 0;
        //返回结果
        return this.selectPageWithCascade(sqlAcc, strFields, strWhere, strOrderBy, iPageSize, iCurrentPageIndex, bValidRigh, iCascadeLoadType);
    }

    /**
     * @功能 回调方法，用于实体子类的联接查询语句；用于扩展别的表的字段;
     * @参数 attrInfo 属性节点
     * @参数 strAsTblName 属性字段查询时时别名
     * @返回 联接字段集
     */
    protected String onGetSelectJoinFields(EntAttrInfo attrInfo, String strAsTblName) {
        // The returned text is trimmed and appended to the select list for each relation join,
        // with strAsTblName as the alias of the related table.
        return "";
    }

    /**
     * @功能 记录更新前事件
     * @参数 sqlAcc 数据库访问对象
     * @参数 jRecord 当前记录对象
     * @返回 是否可更新
     */
    protected boolean onRecordUpdating(SqlDB sqlAcc, JsonValue jRecord) {
        // Default allows every update; saveRecord calls it only when the record differs from the
        // stored one.
        return true;
    }

    /**
     * @功能 分页查询记录集(先判断数据权限)
     * @参数 sqlAcc 数据库访问对象
     * @参数 strFields 查询字段集
     * @参数 strWhere 查询条件
     * @参数 strOrderBy 排序属性
     * @参数 iPageSize 分页大小
     * @参数 iCurrentPageIndex 当前页号
     * @参数 bValidRigh 是否验证权限
     * @参数 iCascadeLoadType 级联加载类型(0:不级联；1:仅级联自动加载的关系；2:全部级联)
     * @返回 记录集(返回JSON对象)
     */
    private JsonValue selectPageWithCascade(SqlDB sqlAcc, String strFields, String strWhere, String strOrderBy, int iPageSize, int iCurrentPageIndex, boolean bValidRigh, int iCascadeLoadType) {
        // 1.对传入的参数做有效性检测；
        // 1.1检测是否有权限访问数据
        if (bValidRigh) {
            //--返回设置数据范围过虑的SQL语句;
            String strFilterSQL = this.getRightFilterSQLWhereByRead(sqlAcc);
            strWhere = BuildSQL.andBool(true, strFilterSQL, strWhere);
        }
        // Paged queries through here always include memo columns, unlike the ViewDataSet methods.
        return this.selectPageData(sqlAcc, strFields, strWhere, strOrderBy, iPageSize, iCurrentPageIndex, true, iCascadeLoadType);
    }

    /**
     * @功能 记录删除后事件
     * @参数 sqlAcc 数据库访问对象
     * @参数 jRecord 当前记录对象
     * @返回 无
     */
    protected void onRecordDeleted(SqlDB sqlAcc, JsonValue jRecord) {
    }


    /**
     * @功能 数据分页查询,从数据库中获取数据,返回完整的记录文档集合
     * @参数 sqlAcc 数据库访问对象
     * @参数 strFields 查询字段集
     * @参数 strWhere 查询条件
     * @参数 strOrderBy 排序属性
     * @参数 iPageSize 分页大小
     * @参数 iCurrentPageIndex 当前页号
     * @参数 bVldRight 是否验证权限
     * @返回 记录集(返回JSON对象)
     */
    public JsonValue selectPageDoc(SqlDB sqlAcc, String strFields, String strWhere,
                                   String strOrderBy, int iPageSize, int iCurrentPageIndex,
                                   boolean bVldRight) {
        //级联加载类型
        int iCascadeLoadType = 2;
        return this.selectPageWithCascade(sqlAcc, strFields, strWhere, strOrderBy, iPageSize, iCurrentPageIndex, bVldRight, iCascadeLoadType);
    }

    /**
     * @功能 获得记录的所有记录文档(非分页版,返回JSON格式数据)
     * @参数 sqlAcc 数据库访问对象
     * @参数 strFields 查询字段集
     * @参数 strWhere 查询条件
     * @参数 strOrderBy 排序属性
     * @参数 bValidRight 是否验证权限
     * @返回 记录集(返回JSON格式数据)
     */
    public JsonValue selectDoc(SqlDB sqlAcc, String strFields, String strWhere, String strOrderBy, boolean bValidRight) {
        //级联加载类型
        int iCascadeLoadType = 2;
        //返回记录集
        return this.selectAllFiltered(sqlAcc, strFields, strWhere, strOrderBy, bValidRight, iCascadeLoadType);
    }

    /**
     * @功能 回调方法，用于实体子类设置视图数据集的查询字段集;
     * @参数 无
     * @返回 查询字段集
     */
    protected String onGetViewDataSetByReadFields() {
        // The default field list is a fixed key, passed as strFields to selectPageData by both
        // ViewDataSet methods.
        return RenderFormUtil.ALLATORIxDEMO("");
    }

    /**
     * @功能 对预处理SQL的方法，可以用作于是否创建缓存临时表
     * @参数 strSelectSQL 查询SQL文
     * @返回 正规范SQL语句
     */
    protected String onPreSelectSQL(String strSelectSQL) {
        // Receives the SELECT from getEntSelectSQL before the outer field wrapping, so a
        // replacement must still work as the inner query.
        return strSelectSQL;
    }

    /**
     * @功能 对将构造好的属性编号映射表预处理,可以向其中直接插入项而不用计算之;
     * @参数 attrIdMapHas 构造好的属性编号映射表
     * @返回 无
     */
    protected void onPreAttrIdMapHas(XHashBase attrIdMapHas) {
    }

    /**
     * @功能 在联接查询语句构造完成后，允许实体子类追加查询字段与联接表
     * @参数 sbSelect 查询字段缓冲
     * @参数 sbEntFrom 实体主表缓冲
     * @返回 无
     */
    protected void onGetSelectJoinAfter(StringBuilder sbSelect, StringBuilder sbEntFrom) {

    }

    /**
     * @功能 获得记录的所有记录(非分页版,返回JSON格式数据)
     * @参数 sqlAcc 数据库访问对象
     * @参数 strFields 查询字段集
     * @参数 strWhere 查询条件
     * @参数 strOrderBy 排序属性
     * @参数 bValidRigh 是否验证权限
     * @返回 记录集(返回JSON格式数据)
     */
    public JsonValue select(SqlDB sqlAcc, String strFields, String strWhere, String strOrderBy, boolean bValidRigh) {
        //级联加载类型
        int iCascadeLoadType = 0;
        //返回记录集
        return this.selectAllFiltered(sqlAcc, strFields, strWhere, strOrderBy, bValidRigh, iCascadeLoadType);
    }

    /**
     * @功能 获得记录集的SQL语句
     * @参数 sqlAcc 数据库访问对象
     * @参数 strFields 查询字段集
     * @参数 strWhere 查询条件
     * @参数 strOrderBy 排序属性
     * @参数 iStartIndex 起点索引(0开始)
     * @参数 iRowCount 读取数据行数
     * @参数 bOutMemoAttr 是否输出备注型属性(是：输出；否：不输出)
     * @返回 记录集SQL语句
     */
    public String getSelectSQL(SqlDB sqlAcc, String strFields, String strWhere, String strOrderBy, long iStartIndex, long iRowCount, boolean bOutMemoAttr) {
        // Leaves the large-data switch off; only selectPageData sets it, from its record count.
        return this.getSelectSQL(sqlAcc, strFields, strWhere, strOrderBy, iStartIndex, iRowCount, bOutMemoAttr,false);
    }

    /**
     * @功能 获得记录集合中的第一行（非分页版,返回完整的记录文档）
     * @参数 sqlAcc 数据库访问对象
     * @参数 strFields 查询字段集
     * @参数 strWhere 查询条件
     * @参数 strOrderBy 排序属性
     * @参数 bVldRight 是否验证权限
     * @返回 第一行的记录对象
     */
    public JsonValue selectTopDoc(SqlDB sqlAcc, String strFields, String strWhere,
                                  String strOrderBy, boolean bVldRight) {
        return this.selectFirstFiltered(sqlAcc, strFields, strWhere, strOrderBy, bVldRight, 2);
    }

    /**
     * @功能 通过记录对象保存记录
     * @参数 sqlAcc 数据库访问对象
     * @参数 jRecord 记录对象
     * @参数 bVldRight 是否验证权限
     * @返回 是否成功
     */
    public boolean setRecord(SqlDB sqlAcc, JsonValue jRecord, boolean bVldRight) {
        return setRecordInternal(sqlAcc, jRecord, bVldRight);
    }

    /**
     * @功能 获得记录集合中的第一行（非分页版,返回JSON格式数据）
     * @参数 sqlAcc 数据库访问对象
     * @参数 strFields 查询字段集
     * @参数 strWhere 查询条件
     * @参数 strOrderBy 排序属性
     * @参数 bVldRight 是否验证权限
     * @返回 第一行的记录对象
     */
    public JsonValue selectTop(SqlDB sqlAcc, String strFields, String strWhere, String strOrderBy, boolean bVldRight) {
        return this.selectFirstFiltered(sqlAcc, strFields, strWhere, strOrderBy, bVldRight, 0);
    }

    /**
     * @功能 记录载入后事件
     * @参数 sqlAcc 数据库访问对象
     * @参数 jRecord 当前记录对象
     * @返回 无
     */
    protected void onRecordLoaded(SqlDB sqlAcc, JsonValue jRecord) {
    }

    /**
     * @功能 记录更新后事件
     * @参数 sqlAcc 数据库访问对象
     * @参数 jRecord 当前记录对象
     * @参数 jOldRecord 原记录对象
     * @返回 无
     */
    protected void onRecordUpdated(SqlDB sqlAcc, JsonValue jRecord, JsonValue jOldRecord) {
    }

    public static String xorDecode(String encoded) {
        // Walks the string from the last character to the first and XORs each one with one of two
        // constants chosen by its distance from the end: even distances use 0x7b and odd ones
        // 0x47. For a three-character input, positions 2 and 0 use 0x7b and position 1 uses 0x47.
        // The result has the same length, an empty input gives an empty string, and null throws.
        int len = encoded.length();
        char[] result = new char[len];
        for (int i = len - 1; i >= 0; i--) {
            // 从末尾开始，每隔一位用不同key，交替执行异或
            if ((len - 1 - i) % 2 == 0)
                result[i] = (char) (encoded.charAt(i) ^ 0x7b);
            else
                result[i] = (char) (encoded.charAt(i) ^ 0x47);
        }
        return new String(result);
    }

    public static String ALLATORIxDEMO(String s) {
        // Returns its argument unchanged; decode and decodeString below do the same.
        return s;
    }

    public static String decode(String s) {
        return s;
    }

    public static String decodeString(String s) {
        return s;
    }
}
