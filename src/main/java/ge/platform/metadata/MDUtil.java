/*
 * Loads, caches and saves the platform's metadata schema, and builds permission checks and
 * database setup on top of it. getSchema reads a main XML config file, merges in every standalone
 * entity XML file from a config subdirectory (each file's node replaces any matching embedded
 * one), builds a MetadataSchema and keeps it in a static cache until refreshCache clears it.
 * saveSchema and saveEntFile write the same data back out in that split form. Lookups by entity
 * id, UID or record id all go through getSchema, and the permission methods map an entity's
 * lowercased permission type to module-right checks, login or admin checks in PlatUtil. Prefab
 * form functions, prefab entity rights and error texts are parsed from resources once and then
 * kept for the life of the process.
 */
package ge.platform.metadata;

import ge.platform.PlatUtil;
import ge.platform.sys.log.LogUtil;
import ge.platform.sys.user.action.UserAction;

import java.io.File;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;

import xos.ConvertUtil;
import xos.FileUtil;
import xos.JsonUtil;
import xos.StringUtil;
import xos.Util;
import xos.XmlUtil;
import xos.domain.Domain;
import xos.json.JsonValue;
import xos.lang.DateTime;
import xos.lang.StringCollection;
import xos.lang.XHashBase;
import xos.lang.XHashtable;
import xos.metadata.schema.EntInfo;
import xos.metadata.schema.MetadataSchema;
import xos.metadata.schema.entity.form.FrmFunItem;
import xos.metadata.schema.entity.form.FrmFunItemColl;
import xos.metadata.schema.entity.permissions.RightItemColl;
import xos.sql.db.SqlDB;
import xos.sql.db.SqlDBSchema;
import xos.thread.StopWatch;

public final class MDUtil
{
    /**
     * Filled only by getSchema and cleared only by refreshCache; null means the next getSchema
     * call rereads the config files from disk.
     */
    private static MetadataSchema schemaCache = null;
    /**
     * Parsed on the first getPrefabInfoFormFunColl call and never reset afterwards; refreshCache
     * does not touch it.
     */
    private static FrmFunItemColl prefabInfoFormFunColl = null;
    /**
     * Parsed on the first getPrefabListFormFunColl call and kept for the rest of the process;
     * never null once that getter has run.
     */
    private static FrmFunItemColl prefabListFormFunColl = null;
    /**
     * Parsed on the first getPrefabEntRightColl call; an empty collection is cached when the
     * resource is missing or does not parse, so a failed load is not retried.
     */
    private static RightItemColl prefabEntRightColl = null;
    /**
     * Maps error id to message text, built in full on the first getErrorInfo call.
     */
    private static XHashtable errorMap = null;

    //////////////////////////////////////////////////////////////////////////////////
    // 实体数据存取方法
    //////////////////////////////////////////////////////////////////////////////////
    /**
     * 通知系统,一组实体记录的相关信息改变了。
     */
    public static void fireRecordRelInfoChanged(SqlDB sqlAcc, StringCollection strRecordIDColl)
    {
    	// Both fireRecordRelInfoChanged overloads end here; the single-id overload wraps its id in
    	// a one-element collection first.
    	EntityBase.notifyRecordRelInfoChanged(sqlAcc, strRecordIDColl);
    }

    /**
     * Writes the schema to the main config file and returns the result of that write, or false
     * when mds is null. bSaveEnt keeps the entity section inside the main file; bSaveEntFile also
     * writes every entity to its own file in the entity directory. With both false, the entities
     * are dropped from a clone, so the caller's schema keeps its entity list.
     */
    public static boolean saveSchema(MetadataSchema mds, boolean bSaveEnt, boolean bSaveEntFile)
    {
        boolean bRet = false;
        if (mds != null)
        {
            String strFileName = getConfigFilePath(UserAction.ALLATORIxDEMO(""));
            // The data version is the current date-time as a string with no separators, set on the
            // passed schema before serialization; createDB and syncDB later record this value as
            // the installed schema version.
            mds.setDataVer(ConvertUtil.dateTimeToNoSplitString(DateTime.now()));
            MetadataSchema mds2 = mds;
            // Cloning happens only when neither form of entity output is wanted, so clearing the
            // entity list never changes the object the caller passed in.
            if (bSaveEntFile == false && bSaveEnt == false)
            {
                mds2 = mds.clone(false);
                mds2.getEntities().clear();
            }
            // One document serves both outputs: the per-entity files are cut from it first, and
            // only afterwards is the entity section removed for the main file, so this order must
            // be kept.
            Document doc = mds2.toXMLDoc(false);
            //是否生成独立的实体文件
            if (bSaveEntFile)
            {
                //删除所有的实体向文件
                String strRootPath = getConfigFilePath(LogUtil.ALLATORIxDEMO(""));
                // Every file with the entity-file extension is deleted before the new set is
                // written; without this, an entity dropped from the schema would keep its old file
                // and getSchema would merge it back in on the next load.
                File file = new File(strRootPath);
                if (file.isDirectory())
                {
                    String[] strFileList = file.list();
                    for (int k = 0; k < strFileList.length; k++)
                    {
                        File fBuff = new File(strRootPath + UserAction.ALLATORIxDEMO("") + strFileList[k]);
                        if (fBuff.isFile())
                        {
                            String strExt = FileUtil.getFileExt(fBuff.getName()).toLowerCase();
                            if (strExt.equals(LogUtil.ALLATORIxDEMO("")))
                            {
                                FileUtil.deleteFile(fBuff.getPath());
                            }
                        }
                    }
                }
                //生成实体向文件

                Element rootNode = XmlUtil.findNode(doc, UserAction.ALLATORIxDEMO(""), false);
                if (rootNode != null)
                {

                    // Every child of the entity container becomes one file; the element node-type
                    // check skips anything else dom4j returns.
                    List ndList = rootNode.elements();
                    int nCount = ndList.size();
                    for (int i = 0; i < nCount; i++)
                    {
                        Element entNode = (Element) ndList.get(i);
                        if (entNode.getNodeType() == Element.ELEMENT_NODE)
                        {
                            // The node is renamed only while it is serialized into its own file
                            // and restored at the rename below, so doc keeps its original element
                            // names for the main file written later.
                            entNode.setName(LogUtil.ALLATORIxDEMO(""));
                            // The file name comes from an attribute of the entity node; a missing
                            // attribute gives the empty default, leaving a name made of only the
                            // directory, separator and suffix.
                            String strEntFileName = XmlUtil.getAttrAsString(entNode, UserAction.ALLATORIxDEMO(""), "");
                            strEntFileName = strRootPath + LogUtil.ALLATORIxDEMO("") + strEntFileName + UserAction.ALLATORIxDEMO("");
                            FileUtil.stringToStream(XmlUtil.toXMLString(entNode), strEntFileName, LogUtil.ALLATORIxDEMO(""));
                            entNode.setName(UserAction.ALLATORIxDEMO(""));
                        }
                    }
                }
            }

            // 是否生成实体内容部分
            if (!bSaveEnt)
            {
                // When entities are not kept in the main file, the whole entity section is removed
                // from doc, so they exist only in their separate files (if bSaveEntFile also wrote
                // them).
                Element entNode = XmlUtil.findNode(doc, LogUtil.ALLATORIxDEMO(""), false);
                if (entNode != null)
                {
                    XmlUtil.removeNode(entNode);
                }
            }


            // The final write uses a fixed encoding argument, and its success alone decides the
            // return value; failures while writing the per-entity files do not affect it.
            bRet = FileUtil.stringToStream(XmlUtil.toXMLString(doc), strFileName, UserAction.ALLATORIxDEMO(""));
        }
        return bRet;
    }

    //////////////////////////////////////////////////////////////////////////////////
    // 实体缓存及时更新
    //////////////////////////////////////////////////////////////////////////////////

    /**
     * 获取元数据空间（带缓存）。
     */
    public static MetadataSchema getSchema()
    {
        // Reads the static field once into a local, so the null test and the returned value use
        // the same reference.
        MetadataSchema md = schemaCache;
        if (md == null)
        {
            // Times the whole load so the debug log entry at the end reports how long reading and
            // merging took.
            StopWatch sw = new StopWatch();
            sw.start();
            String strFileName = getConfigFilePath(LogUtil.ALLATORIxDEMO(""));
            Document doc = XmlUtil.loadFile(strFileName);
            if (doc != null)
            {
                //加载所有的实体文件来补充元数据文件

                Element mDlgNd = XmlUtil.findNode(doc, UserAction.ALLATORIxDEMO(""), true);
                if (mDlgNd != null)
                {
                    String strRootPath = getConfigFilePath(LogUtil.ALLATORIxDEMO(""));
                    File file = new File(strRootPath);
                    if (file.isDirectory())
                    {
                        String[] strFileList = file.list();
                        // Every file in the entity directory with the entity extension is tried;
                        // the file's root must pass isValidRoot and carry the file-name attribute,
                        // or the file is ignored.
                        for (int k = 0, kSize = strFileList.length; k < kSize; k++)
                        {
                            File fBuff = new File(strRootPath + UserAction.ALLATORIxDEMO("") + strFileList[k]);
                            if (fBuff.isFile())
                            {
                                String strExt = FileUtil.getFileExt(fBuff.getName()).toLowerCase();
                                if (strExt.equals(LogUtil.ALLATORIxDEMO("")))
                                {
                                    try
                                    {


                                        Document entDoc = XmlUtil.loadFile(fBuff.getPath());
                                        if (XmlUtil.isValidRoot(entDoc, UserAction.ALLATORIxDEMO("")))
                                        {
                                            Element entDataNode = entDoc.getRootElement();
                                            String entFileName = XmlUtil.getAttrAsString(entDataNode,
                                                    LogUtil.ALLATORIxDEMO(""), null);
                                            if (entFileName != null)
                                            {
                                                // All nodes in the container whose attribute matches
                                                // the file's name are removed in a loop until none
                                                // is left, so the file's content replaces the
                                                // embedded copy even when the main file holds
                                                // several matching nodes. Example: two embedded
                                                // nodes for one entity plus one file leave exactly
                                                // one node, the file's.
                                                Element nodeItem = XmlUtil.findNode(mDlgNd,
                                                        UserAction.ALLATORIxDEMO(""),
                                                        LogUtil.ALLATORIxDEMO("")
                                                        + entFileName
                                                        + UserAction.ALLATORIxDEMO(""),
                                                        false);
                                                while (nodeItem != null)
                                                {
                                                    XmlUtil.removeNode(nodeItem);
                                                    nodeItem = XmlUtil.findNode(mDlgNd,
                                                            LogUtil.ALLATORIxDEMO(""),
                                                            UserAction.ALLATORIxDEMO("")
                                                            + entFileName
                                                            + LogUtil.ALLATORIxDEMO(""),
                                                            false);
                                                }

                                                // The replacement node gets all attributes and child
                                                // nodes of the file's root element, so it mirrors
                                                // the standalone file.
                                                Element newNode = XmlUtil.appendNode(mDlgNd, UserAction.ALLATORIxDEMO(""));

                                                XmlUtil.copyAttr(entDataNode, newNode);
                                                XmlUtil.copyChildNode(entDataNode, newNode, true);
                                            }
                                        }
                                    }
                                    catch (Exception ex)
                                    {
                                        // A file that fails to load or merge is skipped alone; the
                                        // loop goes on with the remaining files.
                                        continue;
                                    }


                                }
                            }
                        }
                    }

                }


                // The schema is built from the merged document, so values in standalone files win
                // over those in the main file.
                md = MetadataSchema.createFromXML(doc);
            }
            if (md == null)
            {
                // A missing or unreadable main file yields an empty schema instead of null; it is
                // cached like any other, so the files are not read again until refreshCache is
                // called.
                md = new MetadataSchema();
            }
            schemaCache = md;
            Util.appendDebugLog(LogUtil.ALLATORIxDEMO("") + strFileName + UserAction.ALLATORIxDEMO("") + sw.getElapsedString());
        }
        return md;
    }

    /**
     * Returns the directory that holds the config files, taken from the path of a fixed config
     * file name. In developer mode, when a marker substring is found after the first character,
     * the path is rebuilt from the part before the marker, a fixed segment, the name of the folder
     * reached by taking the parent path twice, and a fixed ending; a marker at index 0 or no
     * marker leaves the path unchanged.
     */
    private static String getConfigDirPath()
    {
        String strDirPath = FileUtil.getFilePath(Util.addConfigPathToFileName(LogUtil.ALLATORIxDEMO("")));
        if (Util.isDeveloperMode())
        {
            int nLen = strDirPath.indexOf(UserAction.ALLATORIxDEMO(""));
            if (nLen > 0)
            {
                String strConfigFolderName = FileUtil.getFileName(
                        FileUtil.getFilePath(FileUtil.getFilePath(strDirPath)));
                strDirPath = strDirPath.substring(0, nLen) + LogUtil.ALLATORIxDEMO("") + strConfigFolderName +
                        UserAction.ALLATORIxDEMO("");
            }
        }
        return strDirPath;
    }

    /**
     * 通知系统,实体内部某个实体记录的某些信息改变了。
     * @param sqlAcc SqlDB
     * @param strRecordID String
     */
    public static void fireRecordRelInfoChanged(SqlDB sqlAcc, String strRecordID)
    {
        // Wraps a single record id so the notification goes through the collection overload and so
        // through EntityBase.notifyRecordRelInfoChanged.
        StringCollection strRecordIDColl = new StringCollection();
        strRecordIDColl.add(strRecordID);
        fireRecordRelInfoChanged(sqlAcc, strRecordIDColl);
    }

    /**
     * 获取实体基类
     * @param strEntUID String
     * @return EntityBase
     */
    public static EntityBase getEntObjByUID(String strEntUID)
    {
        // Returns null when the UID is not in the schema or when getEntObj cannot create the
        // entity object.
        EntityBase entBase = null;
        MetadataSchema mDoc = getSchema();
        if (mDoc != null)
        {
            EntInfo entInfo = mDoc.getEntByUID(strEntUID);
            if (entInfo != null)
            {
                entBase = getEntObj(entInfo);
            }

        }
        return entBase;
    }

    /**
     * 保存实体子元数据独立文件
     * @return boolean
     */
    public static boolean saveEntFile(String strOldEntId, EntInfo entInfo)
    {
        // Writes one entity to its own file, named after its current entity id. When strOldEntId
        // is non-empty, the file under that id is deleted first, so renaming an entity from A to B
        // leaves only B's file. The schema cache is not touched here, and the return value is the
        // outcome of the write, false for a null entInfo.
        boolean bRet = false;
        if (entInfo != null)
        {
            String strEntDirPath = getConfigFilePath(UserAction.ALLATORIxDEMO(""));

            if (strOldEntId != null && strOldEntId.length() > 0)
            {
                String strOldEntFileName = strEntDirPath + LogUtil.ALLATORIxDEMO("") + strOldEntId + UserAction.ALLATORIxDEMO("");
                FileUtil.deleteFile(strOldEntFileName);
            }


            String strEntFileName = strEntDirPath + LogUtil.ALLATORIxDEMO("") + entInfo.getEntId() + UserAction.ALLATORIxDEMO("");
            // The entity is serialized by EntInfo.toXMLString(false) and written with a fixed
            // encoding argument.
            bRet = FileUtil.stringToStream(entInfo.toXMLString(false), strEntFileName, LogUtil.ALLATORIxDEMO(""));
        }
        return bRet;
    }

    //////////////////////////////////////////////////////////////////////////////////
    // 实体工具方法集合
    //////////////////////////////////////////////////////////////////////////////////
    /**
     * 按实体的ID 获取实体对象
     */
    public static EntInfo getEntInfoById(String strEntId)
    {
        // Every lookup goes through getSchema, so the first call of any lookup triggers the full
        // load and merge of the config files.
        MetadataSchema mDoc = getSchema();
        if (mDoc != null)
        {
            return mDoc.getEntById(strEntId);
        }
        return null;
    }

    /**
     * 创建数据库对象，并执行配置目录下的SQL脚本
     */
    public static boolean createDB()
    {
        // Creates every table described by the schema, then runs each script file with a fixed
        // extension found in a config directory. Scripts run only when table creation succeeded; a
        // script whose executeNonQuery result is 0 or less marks the whole call as failed, yet
        // later scripts still run. The schema version is recorded only when everything succeeded.
        boolean bRet = false;
        MetadataSchema mDoc = getSchema();
        if (mDoc != null)
        {
            bRet = createDBSchema2(mDoc.toDBSchema());
            if (bRet)
            {
                SqlDB sqlAcc = getDBAccess();
                String strRootPath = getConfigFilePath(UserAction.ALLATORIxDEMO(""));
                File file = new File(strRootPath);
                if (file.isDirectory())
                {
                    String[] strFileList = file.list();
                    // File.list() gives no guaranteed order, so scripts must not depend on running
                    // in a particular sequence.
                    for (int k = 0, kSize = strFileList.length; k < kSize; k++)
                    {
                        File fBuff = new File(strRootPath + LogUtil.ALLATORIxDEMO("") + strFileList[k]);
                        if (fBuff.isFile())
                        {
                            String strExt = FileUtil.getFileExt(fBuff.getName()).toLowerCase();
                            if (strExt.equals(UserAction.ALLATORIxDEMO("")))
                            {
                                String strSql = FileUtil.streamToString(fBuff.getPath(), LogUtil.ALLATORIxDEMO(""));
                                // Empty or unreadable script files are skipped and do not count as
                                // failures.
                                if (strSql != null && strSql.length() > 0)
                                {
                                    int res = sqlAcc.executeNonQuery(strSql);
                                    if (res <= 0)
                                    {
                                        bRet = false;
                                    }
                                }
                            }
                        }
                    }
                }


            }
            if (bRet)
            {
                // Recording the schema's data version marks the database as matching the metadata
                // that was just applied.
                PlatUtil.SysInfoUtil().setMetadataSchemaVer(mDoc.getDataVer());
            }
        }
        return bRet;
    }

    /**
     * Every database operation in this class that has no SqlDB passed in gets its handle here,
     * from SqlDB.getSqlDB().
     */
    public static SqlDB getDBAccess()
    {
        return SqlDB.getSqlDB();
    }

    /**
     * 生成实体对象
     * @param entInfo EntInfo
     * @return EntityBase
     */
    public static EntityBase getEntObj(EntInfo entInfo)
    {
        // When the entity names both a library and a class, that class is loaded through
        // Domain.getAjaxObject; otherwise a fixed default entity class is used. Any exception,
        // including a failed cast to EntityBase, leaves the result null, and initEntByUID runs
        // only on an object that was created, binding it to this entity's UID.
        EntityBase entBase = null;
        if (entInfo != null)
        {
            String strDllName = entInfo.getEntDllName();
            String strClassName = entInfo.getEntClassName();
            String strEntUID = entInfo.getEntUID();
            try
            {
                if (strDllName != null && strDllName.length() > 0 && strClassName != null && strClassName.length() > 0)
                {
                    entBase = (EntityBase) Domain.getAjaxObject(strDllName, strClassName);
                }
                else
                {
                    entBase = (EntityBase) Domain.getAjaxObject(LogUtil.ALLATORIxDEMO(""), UserAction.ALLATORIxDEMO(""));
                }
            }
            catch (Exception ex)
            {
            }
            if (entBase != null)
            {
                entBase.initEntByUID(strEntUID);
            }
        }
        return entBase;
    }

    /**
     * 删除实体元数据独立文件
     * @param strEntId String
     * @return boolean
     */
    public static boolean delEntFile(String strEntId)
    {
        // Deletes the standalone file of one entity. It returns true for any non-empty id and
        // false for null or empty; the outcome of FileUtil.deleteFile does not feed into the
        // result.
        boolean bRet = false;
        String strEntFileName = getConfigFilePath(LogUtil.ALLATORIxDEMO(""));
        if (strEntId != null && strEntId.length() > 0)
        {
            strEntFileName = strEntFileName + UserAction.ALLATORIxDEMO("") + strEntId + LogUtil.ALLATORIxDEMO("");
            FileUtil.deleteFile(strEntFileName);
            bRet = true;
        }
        return bRet;
    }

    /**
     * 获取实体基类
     * @param strEntId String
     * @return EntityBase
     */
    public static EntityBase getEntObjById(String strEntId)
    {
        EntityBase entBase = null;
        MetadataSchema mDoc = getSchema();
        if (mDoc != null)
        {
            EntInfo entInfo = mDoc.getEntById(strEntId);
            if (entInfo != null)
            {
                entBase = getEntObj(entInfo);
            }

        }
        return entBase;
    }

    /**
     * Trims the name, strips a leading path separator with FileUtil.trimStartPathSeparator, and
     * appends the result to the config directory path; a null name throws a NullPointerException
     * at trim.
     */
    private static String getConfigFilePath(String strFileName)
    {
        String strFileNameTemp = strFileName.trim();
        return getConfigDirPath() + FileUtil.trimStartPathSeparator(strFileNameTemp);
    }

    /**
     * Flushes a batched SQL buffer only once it grows past 3000 characters, then empties it for
     * reuse. Example: a 2999-character buffer is left alone, while a 3001-character one is
     * executed and its length reset to 0. Callers must run any remainder below the threshold
     * themselves.
     */
    public static void execSQLBuffer(SqlDB sqlAcc, StringBuilder strBuild)
    {
        if (strBuild.length() > 3000)
        {
            sqlAcc.executeNonQuery(strBuild.toString());
            strBuild.setLength(0);
        }
    }

    /**
     * 按实体的记录编码获取实体
     */
    public static EntInfo getEntInfoByRecordID(SqlDB sqlAcc, String strRecordID)
    {
        // Reads the record as JSON, takes the entity UID from a fixed attribute (empty when
        // missing) and resolves it through the schema; a missing record or empty UID gives null.
        EntInfo entInfo = null;
        JsonValue editRow = EntityRecordHelper.getRecordById(sqlAcc, strRecordID);
        if (editRow != null)
        {
            String strEntUID = editRow.getAttrValue(LogUtil.ALLATORIxDEMO(""), "").getValToString();
            if (strEntUID != null && strEntUID.length() > 0)
            {
                entInfo = MDUtil.getEntInfoByUID(strEntUID);
            }
        }
        return entInfo;
    }

    /**
     * 按实体的UID 获取实体对象
     */
    public static EntInfo getEntInfoByUID(String strEntUID)
    {
        MetadataSchema mDoc = getSchema();
        if (mDoc != null)
        {
            return mDoc.getEntByUID(strEntUID);
        }
        return null;
    }

    public static EntityBase getEntObjByRecordID(SqlDB sqlAcc, String strRecordID)
    {
        // Combines the record lookup with getEntObj; null when the record, its entity or the
        // object creation fails.
        EntInfo entInfo = getEntInfoByRecordID(sqlAcc, strRecordID);
        if (entInfo != null)
        {
            return getEntObj(entInfo);
        }
        return null;
    }

    /**
     * 元数据刷新
     */
    public static void refreshCache()
    {
        // Only the schema cache is cleared; the next getSchema call reloads and re-merges the
        // files. The prefab collections and the error map stay as first loaded.
        schemaCache = null;
    }

    public static XHashBase getEntAttrIdMapHasByEntId(String strEntIdArr)
    {
        // Delegates to EntityRecordHelper; the argument is passed through unchanged as a string.
        return EntityRecordHelper.getFieldNamesByIds(strEntIdArr);
    }

    public static XHashBase getEntAttrIdMapHasByEntUID(String strEntUIDArr)
    {
        return EntityRecordHelper.getFieldNamesByUIDs(strEntUIDArr);
    }

    /**
     * Compares the lowercased permission type with six fixed values: four give true and two give
     * false. An unmatched type and a null entInfo both give true. A null permission type throws a
     * NullPointerException at toLowerCase.
     */
    public static boolean isEntEnableRight(EntInfo entInfo)
    {
        boolean bRet = true;
        if (entInfo != null)
        {
            String strPermType = (entInfo.getPermissions().getPermissionType()).toLowerCase();
            if (strPermType.equals(UserAction.ALLATORIxDEMO("")))
            {
                return true;
            }
            else
            if (strPermType.equals(LogUtil.ALLATORIxDEMO("")))
            {
                return true;
            }
            else
            if (strPermType.equals(UserAction.ALLATORIxDEMO("")))
            {
                return true;
            }
            else
            if (strPermType.equals(LogUtil.ALLATORIxDEMO("")))
            {
                return true;
            }
            else
            if (strPermType.equals(UserAction.ALLATORIxDEMO("")))
            {
                return false;
            }
            else
            if (strPermType.equals(LogUtil.ALLATORIxDEMO("")))
            {
                return false;
            }
        }
        return bRet;
    }

    //系统权限方法集合
    public static FrmFunItemColl getPrefabInfoFormFunColl()
    {
        // Parses a fixed resource into a form-function collection on first use. An empty
        // collection is cached when the resource does not parse or conversion returns null, so
        // this never returns null and a failed load is not retried.
        if (prefabInfoFormFunColl == null)
        {
            String strFormFunXMLText = Domain.loadResourceString(UserAction.ALLATORIxDEMO(""), LogUtil.ALLATORIxDEMO(""));
            prefabInfoFormFunColl = new FrmFunItemColl();
            Document doc2 = XmlUtil.loadXMLString(strFormFunXMLText);
            if (doc2 != null)
            {
                prefabInfoFormFunColl = (FrmFunItemColl) JsonUtil.xmlToObject(doc2, FrmFunItemColl.class);
            }
            if (prefabInfoFormFunColl == null)
            {
                prefabInfoFormFunColl = new FrmFunItemColl();
            }
        }
        return prefabInfoFormFunColl;
    }

    //系统权限方法集合
    public static FrmFunItemColl updatePrefabInfoFormFunColl(FrmFunItemColl funColl)
    {
        // Fills gaps in the caller's form functions from the prefab defaults; the collection
        // returned by mergeFormFunColl is the result.
        FrmFunItemColl item = getPrefabInfoFormFunColl();

        return mergeFormFunColl(funColl, item);
    }

    public static FrmFunItemColl updatePrefabListFormFunColl(FrmFunItemColl funColl)
    {
        // Same merge as the other update method, but against the prefab list form functions.
        return mergeFormFunColl(funColl, getPrefabListFormFunColl());
    }

    /**
     * Brings the existing database in line with the whole schema; on success the schema's data
     * version is recorded, as in createDB, but no script files are run.
     */
    public static boolean syncDB()
    {
        boolean bRet = false;
        MetadataSchema mDoc = getSchema();
        if (mDoc != null)
        {
            bRet = syncDBSchema(mDoc.toDBSchema());
            if (bRet)
            {
                PlatUtil.SysInfoUtil().setMetadataSchemaVer(mDoc.getDataVer());
            }
        }
        return bRet;
    }

    //系统权限方法集合
    public static boolean isEntRecordRightRange(SqlDB sqlAcc, EntInfo entInfo, String strRightID, String strRecordID,
                                                String strRecordOwnerUserID)
    {
        // Decides whether the current user may use strRightID on one record. Three permission
        // types check the right on the entity's module together with the owner's range; a fourth
        // uses the entity's permission module id and denies when it is null; a fifth needs only a
        // login and a sixth needs admin. A null entInfo or any other type allows access.
        boolean bRet = true;
        if (entInfo != null)
        {
            String strPermType = (entInfo.getPermissions().getPermissionType()).toLowerCase();
            String strModuleID = entInfo.getModuleId();
            if (strPermType.equals(UserAction.ALLATORIxDEMO("")))
            {
                //如果该实体属于一个模块，则判断当前用户是否具有该模块的 strRightID权利而且记录范围与欲操作的记录范围交叉,如果满足这两个条件,则用户具有该实体的strRightID权利。
                //不需要考虑记录对应的用户权限范围。
                return isModuleRecordRightRange(sqlAcc, strModuleID, strRightID, strRecordID, strRecordOwnerUserID);

            }
            else
            if (strPermType.equals(LogUtil.ALLATORIxDEMO("")))
            {
                //如果该实体属于一个模块，则判断当前用户是否具有该模块的 strRightID权利而且记录范围与欲操作的记录范围交叉,如果满足这两个条件,则用户具有该实体的strRightID权利。
                //需要考虑记录对应的用户权限范围 和 记录对应的部门权限范围 的三者交集。
                return isModuleRecordRightRange(sqlAcc, strModuleID, strRightID, strRecordID, strRecordOwnerUserID);
            }
            else
            if (strPermType.equals(UserAction.ALLATORIxDEMO("")))
            {
                //如果该实体属于一个模块，则判断当前用户是否具有该模块的 strRightID权利而且记录范围与欲操作的记录范围交叉,如果满足这两个条件,则用户具有该实体的strRightID权利。
                //需要考虑记录对应的用户权限范围 和 记录对应的部门权限范围 的三者交集。
                return isModuleRecordRightRange(sqlAcc, strModuleID, strRightID, strRecordID, strRecordOwnerUserID);
            }
            else
            if (strPermType.equals(LogUtil.ALLATORIxDEMO("")))
            {
                //拿实体的PermissionModuleId去判断。
                String strPermModuleId = entInfo.getPermissions().getPermissionModuleId();
                // Without a permission module id this type cannot be checked against any module,
                // so access is denied.
                if (strPermModuleId != null)
                {
                    return isModuleRecordRightRange(sqlAcc, strPermModuleId, strRightID, strRecordID, strRecordOwnerUserID);
                }
                else
                {
                    return false;
                }

            }
            else
            if (strPermType.equals(UserAction.ALLATORIxDEMO("")))
            {
                //用户登陆后具有的权限。
                return PlatUtil.isLogin();


            }
            else
            if (strPermType.equals(LogUtil.ALLATORIxDEMO("")))
            {
                //管理员具有的权限。
                return PlatUtil.isPAdmin();
            }

        }
        return bRet;
    }

    /**
     * Same dispatch as isEntRecordRightRange, but checks only whether the user holds strRightID on
     * the module, with no record or owner range involved.
     */
    public static boolean isEntRecordRight(SqlDB sqlAcc, EntInfo entInfo, String strRightID)
    {
        boolean bRet = true;
        if (entInfo != null)
        {
            String strPermType = (entInfo.getPermissions().getPermissionType()).toLowerCase();
            String strModuleID = entInfo.getModuleId();
            if (strPermType.equals(UserAction.ALLATORIxDEMO("")))
            {
                //判断当前用户是否具有该模块的 strRightID权利。
                return isModuleRecordRight(sqlAcc, strModuleID, strRightID);

            }
            else
            if (strPermType.equals(LogUtil.ALLATORIxDEMO("")))
            {
                //判断当前用户是否具有该模块的 strRightID权利。
                return isModuleRecordRight(sqlAcc, strModuleID, strRightID);
            }
            else
            if (strPermType.equals(UserAction.ALLATORIxDEMO("")))
            {
                //判断当前用户是否具有该模块的 strRightID权利。
                return isModuleRecordRight(sqlAcc, strModuleID, strRightID);
            }
            else
            if (strPermType.equals(LogUtil.ALLATORIxDEMO("")))
            {
                //拿实体的PermissionModuleId去判断。
                String strPermModuleId = entInfo.getPermissions().getPermissionModuleId();
                if (strPermModuleId != null)
                {
                    return isModuleRecordRight(sqlAcc, strPermModuleId, strRightID);
                }
                else
                {
                    return false;
                }

            }
            else
            if (strPermType.equals(UserAction.ALLATORIxDEMO("")))
            {
                //用户登陆后具有的权限。
                return PlatUtil.isLogin();
            }
            else
            if (strPermType.equals(LogUtil.ALLATORIxDEMO("")))
            {
                //管理员具有的权限。
                return PlatUtil.isPAdmin();
            }

        }
        return bRet;
    }

    /**
     * Picks the module whose rights apply to the entity: the permission module id for one
     * permission type when it is set, otherwise the entity's own module. Returns an empty
     * collection when the entity id is unknown.
     */
    public static StringCollection getRecordRightIDCollByEntId(SqlDB sqlAcc, String strEntId, String strRecordID,
                                                               String strRecordOwnerUserID)
    {
        StringCollection strList = new StringCollection();
        EntInfo entInfo = MDUtil.getEntInfoById(strEntId);
        if (entInfo != null)
        {
            String strPermType = (entInfo.getPermissions().getPermissionType()).toLowerCase();
            String strModuleID = entInfo.getModuleId();
            if (strPermType.equals(LogUtil.ALLATORIxDEMO("")))
            {
                //拿实体的PermissionModuleId去判断。
                String strPermModuleId = entInfo.getPermissions().getPermissionModuleId();
                if (strPermModuleId != null)
                {
                    strModuleID = strPermModuleId;
                }
            }
            strList = MDUtil.getRecordRightIDColl(sqlAcc, strModuleID, strRecordID, strRecordOwnerUserID);

        }
        return strList;
    }

    /**
     * Membership is checked with containsNoCase, so right ids match regardless of letter case.
     */
    public static boolean isModuleRecordRight(SqlDB sqlAcc, String strModuleID, String strRightID)
    {
        //获取模块strModuleID 的所有操作权限;
        StringCollection strRightCodeColl = getModuleRightIDColl(sqlAcc, strModuleID);

        //判断当前用户是否具有权限strRightID.
        if (!strRightCodeColl.containsNoCase(strRightID))
        {
            return false;
        }
        return true;
    }

    /**
     * Two conditions must both hold: the current user holds strRightID on the module, and, when an
     * owner is given, that owner lies within the user's range for that right. A null owner skips
     * the range test, so holding the right alone gives true.
     */
    public static boolean isModuleRecordRightRange(SqlDB sqlAcc, String strModuleID, String strRightID, String strRecordID,
                                                   String strRecordOwnerUserID)
    {
        //获取模块strModuleID 的所有操作权限;
        StringCollection strRightCodeColl = getModuleRightIDColl(sqlAcc, strModuleID);

        //判断当前用户是否具有权限strRightID.
        //---如果当前权限不属于该模块当前登陆用户,则终止。
        if (!strRightCodeColl.containsNoCase(strRightID))
        {
            return false;
        }

        //检测记录主人是否在该模块strRightID的权限范围内
        if (strRecordOwnerUserID != null)
        {
            // PlatUtil decides whether the owner falls inside the user's range for this module
            // right.
            return PlatUtil.isExistUserInModuleRightRange(sqlAcc, strModuleID, strRightID, strRecordOwnerUserID);
        }
        return true;
    }

    public static StringCollection getModuleRightIDCollByEntUID(SqlDB sqlAcc, String strEntUID)
    {
        // Like getModuleRightIDCollByEntId but looked up by UID; an unknown UID gives an empty
        // collection.
        StringCollection strList = new StringCollection();
        EntInfo entInfo = MDUtil.getEntInfoByUID(strEntUID);
        if (entInfo != null)
        {
            String strPermType = (entInfo.getPermissions().getPermissionType()).toLowerCase();
            String strModuleID = entInfo.getModuleId();
            if (strPermType.equals(UserAction.ALLATORIxDEMO("")))
            {
                //拿实体的PermissionModuleId去判断。
                String strPermModuleId = entInfo.getPermissions().getPermissionModuleId();
                if (strPermModuleId != null)
                {
                    strModuleID = strPermModuleId;
                }
            }
            strList = MDUtil.getModuleRightIDColl(sqlAcc, strModuleID);

        }
        return strList;
    }

    /**
     * Builds a WHERE fragment that limits reads to records whose owner is among the users in the
     * current user's range for a fixed read right. Returns an empty string when no limit applies
     * (null entity, a manage right on the module, a login or admin type that passes, an unmatched
     * type, or no user list), a fixed string from the denied branch when the check fails, and
     * otherwise a clause over the owner attribute.
     */
    public static String getEntRightFilterWhereByRead(SqlDB sqlAcc, EntInfo entInfo)
    {
        String strWhere = "";
        if (entInfo != null)
        {
            String strModuleID = entInfo.getModuleId();
            String strRecOwnerIdAttrId = entInfo.getRecOwnerIdAttrId();
            String strRightID = UserAction.ALLATORIxDEMO("");
            boolean bSuc = true;
            StringCollection strUserIDColl = null;

            String strPermType = (entInfo.getPermissions().getPermissionType()).toLowerCase();
            if (strPermType.equals(LogUtil.ALLATORIxDEMO("")))
            {
                // A manage right on the module skips the range lookup, leaving strUserIDColl null
                // and so producing no filter.
                if (!PlatUtil.isManageRight(strModuleID))
                {
                    if (PlatUtil.isModuleRight(strModuleID, strRightID))
                    {
                        strUserIDColl = PlatUtil.getUserIDCollInModuleRightRange(sqlAcc, strModuleID, strRightID);
                    }
                    else
                    {
                        bSuc = false;
                    }
                }
            }
            else
            if (strPermType.equals(UserAction.ALLATORIxDEMO("")))
            {
                if (!PlatUtil.isManageRight(strModuleID))
                {
                    if (PlatUtil.isModuleRight(strModuleID, strRightID))
                    {
                        strUserIDColl = PlatUtil.getUserIDCollInModuleRightRange(sqlAcc, strModuleID, strRightID);
                    }
                    else
                    {
                        bSuc = false;
                    }
                }
            }
            else
            if (strPermType.equals(LogUtil.ALLATORIxDEMO("")))
            {
                if (!PlatUtil.isManageRight(strModuleID))
                {
                    if (PlatUtil.isModuleRight(strModuleID, strRightID))
                    {
                        strUserIDColl = PlatUtil.getUserIDCollInModuleRightRange(sqlAcc, strModuleID, strRightID);
                    }
                    else
                    {
                        bSuc = false;
                    }
                }
            }
            else
            if (strPermType.equals(UserAction.ALLATORIxDEMO("")))
            {
                // When the permission module id is null, neither branch runs, bSuc stays true and
                // no user list is built, so the result is an empty string.
                String strPermModuleId = entInfo.getPermissions().getPermissionModuleId();
                if (strPermModuleId != null)
                {
                    if (PlatUtil.isModuleRight(strPermModuleId, strRightID))
                    {
                        strUserIDColl = PlatUtil.getUserIDCollInModuleRightRange(sqlAcc, strPermModuleId, strRightID);
                    }
                    else
                    {
                        bSuc = false;
                    }

                }

            }
            else
            if (strPermType.equals(LogUtil.ALLATORIxDEMO("")))
            {
                //用户登陆后具有的权限。
                bSuc = PlatUtil.isLogin();
            }
            else
            if (strPermType.equals(UserAction.ALLATORIxDEMO("")))
            {
                //管理员具有的权限。
                bSuc = PlatUtil.isPAdmin();
            }
            if (bSuc)
            {
                if (strUserIDColl != null)
                {
                    // The user ids are joined into one string, one fixed substring is replaced by
                    // another, and the result is formatted with the owner attribute id into the
                    // clause; a non-empty clause is then wrapped in a fixed prefix and suffix.
                    String strUserQSql = ConvertUtil.toString(strUserIDColl);
                    strUserQSql = StringUtil.format(LogUtil.ALLATORIxDEMO(""), strRecOwnerIdAttrId, strUserQSql.replace(UserAction.ALLATORIxDEMO(""), LogUtil.ALLATORIxDEMO("")));
                    if (strUserQSql.length() > 0)
                    {
                        strUserQSql = UserAction.ALLATORIxDEMO("") + strUserQSql + LogUtil.ALLATORIxDEMO("");
                    }
                    return strUserQSql;

                }
            }
            else
            {
                return UserAction.ALLATORIxDEMO("");
            }


        }
        return strWhere;
    }

    /**
     * Same structure as getEntRightFilterWhereByRead but for a fixed print right. Here only the
     * first module-based type is bypassed by a manage right; the next two always require
     * isModuleRight and use the user range.
     */
    public static String getEntRightFilterWhereByPrint(SqlDB sqlAcc, EntInfo entInfo)
    {
        String strWhere = "";
        if (entInfo != null)
        {
            String strModuleID = entInfo.getModuleId();
            String strRecOwnerIdAttrId = entInfo.getRecOwnerIdAttrId();
            String strRightID = LogUtil.ALLATORIxDEMO("");
            boolean bSuc = true;
            StringCollection strUserIDColl = null;

            String strPermType = (entInfo.getPermissions().getPermissionType()).toLowerCase();
            if (strPermType.equals(UserAction.ALLATORIxDEMO("")))
            {
                if (!PlatUtil.isManageRight(strModuleID))
                {
                    if (PlatUtil.isModuleRight(strModuleID, strRightID))
                    {
                        strUserIDColl = PlatUtil.getUserIDCollInModuleRightRange(sqlAcc, strModuleID, strRightID);
                    }
                    else
                    {
                        bSuc = false;
                    }
                }
            }
            else
            if (strPermType.equals(LogUtil.ALLATORIxDEMO("")))
            {
                if (PlatUtil.isModuleRight(strModuleID, strRightID))
                {
                    strUserIDColl = PlatUtil.getUserIDCollInModuleRightRange(sqlAcc, strModuleID, strRightID);
                }
                else
                {
                    bSuc = false;
                }
            }
            else
            if (strPermType.equals(UserAction.ALLATORIxDEMO("")))
            {
                if (PlatUtil.isModuleRight(strModuleID, strRightID))
                {
                    strUserIDColl = PlatUtil.getUserIDCollInModuleRightRange(sqlAcc, strModuleID, strRightID);
                }
                else
                {
                    bSuc = false;
                }
            }
            else
            if (strPermType.equals(LogUtil.ALLATORIxDEMO("")))
            {
                String strPermModuleId = entInfo.getPermissions().getPermissionModuleId();
                if (strPermModuleId != null)
                {
                    if (PlatUtil.isModuleRight(strPermModuleId, strRightID))
                    {
                        strUserIDColl = PlatUtil.getUserIDCollInModuleRightRange(sqlAcc, strPermModuleId, strRightID);
                    }
                    else
                    {
                        bSuc = false;
                    }

                }

            }
            else
            if (strPermType.equals(UserAction.ALLATORIxDEMO("")))
            {
                //用户登陆后具有的权限。
                bSuc = PlatUtil.isLogin();

            }
            else
            if (strPermType.equals(LogUtil.ALLATORIxDEMO("")))
            {
                //管理员具有的权限。
                bSuc = PlatUtil.isPAdmin();
            }
            if (bSuc)
            {
                if (strUserIDColl != null)
                {
                    String strUserQSql = ConvertUtil.toString(strUserIDColl);
                    // The clause is built like the read filter, but with the replacement strings
                    // and the format pattern taken from the other constant source.
                    strUserQSql = StringUtil.format(UserAction.ALLATORIxDEMO(""), strRecOwnerIdAttrId, strUserQSql.replace(LogUtil.ALLATORIxDEMO(""), UserAction.ALLATORIxDEMO("")));
                    if (strUserQSql.length() > 0)
                    {
                        strUserQSql = LogUtil.ALLATORIxDEMO("") + strUserQSql + UserAction.ALLATORIxDEMO("");
                    }
                    return strUserQSql;
                }

            }
            else
            {
                return LogUtil.ALLATORIxDEMO("");
            }


        }
        return strWhere;
    }

    /**
     * By-UID form of getRecordRightIDCollByEntId: the same module choice, then
     * getRecordRightIDColl; an unknown UID gives an empty collection.
     */
    public static StringCollection getRecordRightIDCollByEntUID(SqlDB sqlAcc, String strEntUID, String strRecordID,
                                                                String strRecordOwnerUserID)
    {
        StringCollection strList = new StringCollection();
        EntInfo entInfo = MDUtil.getEntInfoByUID(strEntUID);
        if (entInfo != null)
        {
            String strPermType = (entInfo.getPermissions().getPermissionType()).toLowerCase();
            String strModuleID = entInfo.getModuleId();
            if (strPermType.equals(UserAction.ALLATORIxDEMO("")))
            {
                //拿实体的PermissionModuleId去判断。
                String strPermModuleId = entInfo.getPermissions().getPermissionModuleId();
                if (strPermModuleId != null)
                {
                    strModuleID = strPermModuleId;
                }
            }
            strList = MDUtil.getRecordRightIDColl(sqlAcc, strModuleID, strRecordID, strRecordOwnerUserID);

        }
        return strList;
    }

    /**
     * Same lazy load as getPrefabInfoFormFunColl, from a different resource; an empty collection
     * is cached when parsing fails.
     */
    public static FrmFunItemColl getPrefabListFormFunColl()
    {
        if (prefabListFormFunColl == null)
        {
            String strFormFunXMLText = Domain.loadResourceString(UserAction.ALLATORIxDEMO(""), LogUtil.ALLATORIxDEMO(""));
            Document doc2 = XmlUtil.loadXMLString(strFormFunXMLText);
            if (doc2 != null)
            {
                prefabListFormFunColl = (FrmFunItemColl) JsonUtil.xmlToObject(doc2, FrmFunItemColl.class);
            }
            if (prefabListFormFunColl == null)
            {
                prefabListFormFunColl = new FrmFunItemColl();
            }


        }
        return prefabListFormFunColl;

    }

    //合并函数：用默认功能项补全空缺的属性
    private static FrmFunItemColl mergeFormFunColl(FrmFunItemColl funColl, FrmFunItemColl defColl)
    {
        // Works on a clone of funColl and returns it. The loop bound is read once before the loop,
        // and only items whose lowercased function type equals one fixed value are merged; others
        // pass through as they are.
        FrmFunItemColl mergedColl = funColl.clone();

        for (int k = 0, kSize = mergedColl.size(); k < kSize; k++)
        {
            FrmFunItem oFunItem = mergedColl.get(k);
            String strNodeType = oFunItem.getFunType().toLowerCase();
            if (strNodeType.equals(UserAction.ALLATORIxDEMO("")))
            {

                // Defaults are matched by function id; an item with no default of the same id is
                // left as it is.
                FrmFunItem oDefItem = defColl.get(oFunItem.getFunId());
                if (oDefItem != null)
                {
                    // Each display field (title, tooltip, short key, icon URL, script, show mode)
                    // is taken from the default only when the item's own value is empty.
                    if (!(oFunItem.getFunTitle().length() > 0))
                    {
                        oFunItem.setFunTitle(oDefItem.getFunTitle());
                    }

                    if (!(oFunItem.getToolTip().length() > 0))
                    {
                        oFunItem.setToolTip(oDefItem.getToolTip());
                    }

                    if (!(oFunItem.getShortKey().length() > 0))
                    {
                        oFunItem.setShortKey(oDefItem.getShortKey());
                    }

                    if (!(oFunItem.getIconURL().length() > 0))
                    {
                        oFunItem.setIconURL(oDefItem.getIconURL());
                    }

                    if (!(oFunItem.getJScript().length() > 0))
                    {
                        oFunItem.setJScript(oDefItem.getJScript());
                    }

                    if (!(oFunItem.getShowMode().length() > 0) ||
                            oFunItem.getShowMode().toLowerCase().equals(""))
                    {
                        oFunItem.setShowMode(oDefItem.getShowMode());
                    }

                    // Restrictions are combined, not replaced: with own "a" and default "b", the
                    // result is a fixed prefix, then "b", a fixed separator, "a" and a fixed
                    // suffix. A lone default restriction is copied, and a lone own restriction is
                    // kept.
                    if (oFunItem.getRestriction().length() > 0 && oDefItem.getRestriction().length() > 0)
                    {
                        oFunItem.setRestriction(LogUtil.ALLATORIxDEMO("") + oDefItem.getRestriction() +
                        		UserAction.ALLATORIxDEMO("") + oFunItem.getRestriction() + LogUtil.ALLATORIxDEMO(""));
                    }
                    else
                    if (oDefItem.getRestriction().length() > 0)
                    {
                        oFunItem.setRestriction(oDefItem.getRestriction());
                    }

                }

            }
        }
        return mergedColl;
    }

    private static boolean createDBSchema2(SqlDBSchema dbs)
    {
    	// A null schema gives false without opening any database access.
    	boolean bRes = false;
        if (dbs != null)
        {
        	bRes = getDBAccess().createDBSchema(dbs);
        }
        return bRes;
    }

    public static RightItemColl getPrefabEntRightColl()
    {
        // Parsed once from a fixed resource into a RightItemColl; an empty collection is cached
        // when parsing fails, so this never returns null.
        if (prefabEntRightColl == null)
        {
            String strEntRightXMLText = Domain.loadResourceString(UserAction.ALLATORIxDEMO(""), LogUtil.ALLATORIxDEMO(""));
            Document doc2 = XmlUtil.loadXMLString(strEntRightXMLText);
            if (doc2 != null)
            {
                prefabEntRightColl = (RightItemColl) JsonUtil.xmlToObject(doc2, RightItemColl.class);
            }
            if (prefabEntRightColl == null)
            {
                prefabEntRightColl = new RightItemColl();
            }

        }
        return prefabEntRightColl;
    }

/**
 * GetErrorInfo
 *
 * @param strErrorID String
 * @return String
 */
public static String getErrorInfo(String strErrorID)
    {
    	// The map is built on the first call and reused afterwards. Each element child of the
    	// resource's root with a non-blank id attribute (after trimming) maps to the text of a
    	// second attribute, and elements with a blank id are skipped. If the resource does not
    	// parse, the empty map is kept and later calls do not retry.
    	if (errorMap == null)
    	{
	        String errorText = Domain.loadResourceString(UserAction.ALLATORIxDEMO(""), LogUtil.ALLATORIxDEMO(""));
	        errorMap = new XHashtable();
	        Document doc = XmlUtil.loadXMLString(errorText);
	        if (doc != null)
	        {
	        	List ndList = doc.getRootElement().elements();
	            for (int k = 0, kSize = ndList.size(); k < kSize; k++)
	            {
	                Element nodeItem = (Element) ndList.get(k);
	                if (nodeItem.getNodeType() == Element.ELEMENT_NODE)
	                {
	                    String id = XmlUtil.getAttrAsString(nodeItem, UserAction.ALLATORIxDEMO(""), "").trim();
	                    String value = XmlUtil.getAttrAsString(nodeItem, LogUtil.ALLATORIxDEMO(""), "");
	                    if (id.length() > 0)
	                    {
	                        errorMap.put(id, value);
	                    }
	                }
	            }
	        }
    	}
        return (String)errorMap.get(strErrorID);
    }

    /**
     * 获取模块strModuleID 的所有操作权限
     * @return StringCollection
     */
    public static StringCollection getModuleRightIDColl(SqlDB sqlAcc, String strModuleID)
    {
        // Rights come from PlatUtil for the current user, not for a user chosen by the caller; a
        // null result is replaced by an empty collection so callers can call containsNoCase
        // without a null check.
        StringCollection strRightCodeColl = PlatUtil.getAllRightOfOneModuleForCurUser(strModuleID);
        if (strRightCodeColl == null)
        {
            strRightCodeColl = new StringCollection();
        }
        return strRightCodeColl;
    }

    //系统权限方法集合
    public static StringCollection getModuleRightIDCollByEntId(SqlDB sqlAcc, String strEntId)
    {
        // Same module choice as getRecordRightIDCollByEntId but returns the module rights without
        // record-range filtering; an unknown id gives an empty collection.
        StringCollection strList = new StringCollection();
        EntInfo entInfo = MDUtil.getEntInfoById(strEntId);
        if (entInfo != null)
        {
            String strPermType = (entInfo.getPermissions().getPermissionType()).toLowerCase();
            String strModuleID = entInfo.getModuleId();
            if (strPermType.equals(LogUtil.ALLATORIxDEMO("")))
            {
                //拿实体的PermissionModuleId去判断。
                String strPermModuleId = entInfo.getPermissions().getPermissionModuleId();
                if (strPermModuleId != null)
                {
                    strModuleID = strPermModuleId;
                }
            }
            strList = MDUtil.getModuleRightIDColl(sqlAcc, strModuleID);

        }
        return strList;
    }

    /**
     * 获取当前用户对某条记录在模块strModuleID下具有的权限编码集合
     */
    public static StringCollection getRecordRightIDColl(SqlDB sqlAcc, String strModuleID, String strRecordID,
                                                        String strRecordOwnerUserID)
    {
        //获取模块strModuleID 的所有操作权限;
        StringCollection idRightIDColl = getModuleRightIDColl(sqlAcc, strModuleID);

        if (idRightIDColl.containsNoCase(UserAction.ALLATORIxDEMO("")))
        {
            return idRightIDColl;
        }

        //检测记录主人是否在各权限范围内,不在则移除对应权限
        if (idRightIDColl.containsNoCase(LogUtil.ALLATORIxDEMO("")))
        {
            // strRecordOwnerUserID is passed through even when null; how a null owner is judged is
            // left to PlatUtil.isExistUserInModuleRightRange.
            if (!PlatUtil.isExistUserInModuleRightRange(sqlAcc, strModuleID, UserAction.ALLATORIxDEMO(""),
                    strRecordOwnerUserID))
            {
                // Removal works on the collection obtained from getModuleRightIDColl, so later
                // checks see the rights that are already reduced.
                idRightIDColl.removeNoCase(LogUtil.ALLATORIxDEMO(""));
            }
        }

        if (idRightIDColl.containsNoCase(UserAction.ALLATORIxDEMO("")))
        {
            if (!PlatUtil.isExistUserInModuleRightRange(sqlAcc, strModuleID, LogUtil.ALLATORIxDEMO(""),
                    strRecordOwnerUserID))
            {
                idRightIDColl.removeNoCase(UserAction.ALLATORIxDEMO(""));
            }
        }

        if (idRightIDColl.containsNoCase(LogUtil.ALLATORIxDEMO("")))
        {
            if (!PlatUtil.isExistUserInModuleRightRange(sqlAcc, strModuleID, UserAction.ALLATORIxDEMO(""),
                    strRecordOwnerUserID))
            {
                idRightIDColl.removeNoCase(LogUtil.ALLATORIxDEMO(""));
            }
        }
        return idRightIDColl;
    }

    //创建实体对应的数据库表
    public static boolean createDB(EntInfo entInfo)
    {
        // Creates only this entity's table, by wrapping it in a one-table schema; unlike
        // createDB() it runs no scripts and records no schema version.
        boolean bRet = false;
        if (entInfo != null)
        {
            SqlDBSchema dbs = new SqlDBSchema();
            dbs.put(entInfo.toDBTable());
            bRet = createDBSchema2(dbs);
        }
        return bRet;
    }

    public static boolean syncDB(EntInfo entInfo)
    {
        boolean bRet = false;
        if (entInfo != null)
        {
            // Syncs only this entity's table through a one-table schema; the schema version is not
            // updated.
            SqlDBSchema dbs = new SqlDBSchema();
            dbs.put(entInfo.toDBTable());
            bRet = syncDBSchema(dbs);
        }
        return bRet;
    }

    private static boolean syncDBSchema(SqlDBSchema dbs)
    {
        boolean bRet = false;
        if (dbs != null)
        {
            // A null schema gives false; otherwise the result of SqlDB.syncDBSchema is returned.
            bRet = getDBAccess().syncDBSchema(dbs);
        }
        return bRet;
    }

    public static String getNewSerialCode(SqlDB sqlAcc, String strSerailKey, String strSerialFormat)
    {
    	// The code is produced by Util.newGuid16StrID, so no database round trip takes place.
    	return Util.newGuid16StrID();
    }

    public static String getCurUserID()
    {
        // Reads the user from Domain, the same source getCurUserName uses.
        return Domain.getUserID();
    }

    public static String getCurUserName()
    {
        return Domain.getUserName();
    }

    //工作日志
    public static void appendOperLog(SqlDB sqlAcc, String strModuleName, String strOperContext)
    {
    	// Delegates the operation log entry to PlatUtil.appendOperLog with the given connection.
    	PlatUtil.appendOperLog(sqlAcc, strModuleName, strOperContext);
    }

}
