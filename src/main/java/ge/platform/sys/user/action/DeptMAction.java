/*
 * Exposes department management as an exported module built on EntityAction: the insert and update
 * hooks and a successful DeleteDeptByCode each refresh the platform user cache so it follows
 * department changes. GetDeptDataByCode lists departments under a parent code as JSON nodes,
 * attaching a link path to each node and running a child-count query per row, and GetCode derives
 * the next code through getUniqueCode. Each exported method takes its entity id from getEntInfo(),
 * and the constructor binds the entity with initEntByUID before any of them can run.
 */
package ge.platform.sys.user.action;

import ge.platform.PlatUtil;
import ge.platform.metadata.EntityAction;
import ge.platform.metadata.form.RenderFormUtil;
import ge.platform.metadata.manage.action.MDPrint1;

import xos.StringUtil;
import xos.ajax.ExportClass;
import xos.ajax.ExportMethod;
import xos.domain.Domain;
import xos.json.JsonArray;
import xos.json.JsonValue;
import xos.lang.XOSBResult;
import xos.sql.db.SqlDB;

/**
 * Provides functionalities to manage {@code Department}.
 */
@ExportClass(moduleID = "DeptMAction", copyrightState = ExportClass.CopyrightStateRequirement.None)
public class DeptMAction extends EntityAction 
{
  
    /** 
     * Updates user cache.
     * @param sqlAcc {@code SqlDB}
     * @param jNewRecord new department record.
     * @param jOldRecord old department record.
     */
    @Override
    protected void onRecordUpdated(SqlDB sqlAcc,JsonValue jNewRecord,JsonValue jOldRecord)
    {      
        PlatUtil.UserUtil().refreshCache();
    }
         
    /**
     * Updates user cache.
     * @param sqlAcc {@code SqlDB}.
     * @param jRecord inserted department record.
     */
    @Override
    protected void onRecordInserted(SqlDB sqlAcc, JsonValue jRecord)
    {
        PlatUtil.UserUtil().refreshCache();
    }
       
    /** File used for departments with a three-character code. */
    private final String shortCodeFilePath = Domain.addSiteURLToFileName(RenderFormUtil.decode(""));
    /** File used for all other departments. */
    private final String fallbackFilePath = Domain.addSiteURLToFileName(MDPrint1.decode(""));
              
    
    /**
     * Requires a logged-in caller; when a count query for the code returns more than zero the
     * delete is not attempted and bResult is false.
     */
    @ExportMethod(rightState = ExportMethod.RightStateRequirement.Login)
    public XOSBResult DeleteDeptByCode(String strDeptCode)
    {
        // The flags give the result fields named outcomes; strError is always the same empty
        // string, so callers can tell failure only from bResult.
        final boolean defaultResult = false,actionSucceeded=true;        
        final String strError = "";
        XOSBResult res = new XOSBResult();  
        SqlDB dba = SqlDB.getSqlDB();
        String entID = getEntInfo().getEntId();
        // The code is escaped once through SqlDB.toDBString and reused in both the count and the
        // delete statement.
        String strDeptCodeDB = SqlDB.toDBString(strDeptCode);
        String sql = new StringBuilder(MDPrint1.decode("")).append(entID)
                .append(RenderFormUtil.decode("")).append(strDeptCodeDB)
                .append(MDPrint1.decode("")).toString();
        // Counts matching rows for this entity and code; any positive count blocks the delete.
        JsonValue oCount = dba.executeScalar(sql);
        if(oCount.getValToLong()>0)
        {
             res.bResult = defaultResult;
             res.strError = strError;
        }else
        {      
            sql = new StringBuilder(RenderFormUtil.decode("")).append(entID)
                .append(MDPrint1.decode("")).append(strDeptCodeDB)
                .append(RenderFormUtil.decode("")).toString();
            // Success means at least one row was deleted; zero affected rows, such as for an
            // unknown code, gives false.
            res.bResult = dba.executeNonQuery(sql)>0 ? actionSucceeded:defaultResult;
            if(!res.bResult)res.strError = strError;
        }
        //refresh the user cache.
        if(res.bResult)
        {
            PlatUtil.UserUtil().refreshCache();
        }
        return res;
    }
    
    /**
     * Open to guests. If dba.open() fails or the select returns no array, the returned XOSBResult
     * keeps its default fields and oResult is never set.
     */
    @ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
    public XOSBResult GetDeptDataByCode(String strParentCode,String strSysId,String strAppId)
    {  
        // One attribute name reused for two fields of each record.
        String sql_pt1=MDPrint1.decode("");
        String strEntID = getEntInfo().getEntId();
        XOSBResult res= new XOSBResult();
        SqlDB dba = SqlDB.getSqlDB();
        
        // The connection is closed at the end only on this branch, after all per-row child counts
        // have run on it.
        if(dba.open())
        {
            String strSysIdDB = SqlDB.toDBString(strSysId);
            String strAppIdDB = SqlDB.toDBString(strAppId);
            String strParentCodeDB = SqlDB.toDBString(strParentCode);
            
            String sql = StringUtil.format(RenderFormUtil.decode(""),strSysIdDB,strAppIdDB,strParentCodeDB);
            
            // An empty app id switches to a two-argument query that leaves the app id out; the
            // child-count query below follows the same rule.
            if(StringUtil.isEmpty(strAppId))
            {
                sql = StringUtil.format(MDPrint1.decode(""),strSysIdDB,strParentCodeDB);
            }
            JsonValue jResult = new JsonValue(); //final json result
            JsonValue rows = dba.select(strEntID, RenderFormUtil.decode(""), 
                        sql,MDPrint1.decode(""));

            if((rows!=null)&&(rows.isArray()))
            {
               JsonArray rs = rows.getValToArray();
               // Each row becomes one record appended to jResult, so the output array keeps the
               // select's row order.
               for(int i=0;i< rs.size();i++)
               {
                   JsonValue row = rs.get(i);
                   JsonValue record = new JsonValue();
                   // strID is the row's code; its length picks the link path and it is the parent
                   // key for the child-count query.
                   String strID = row.getAttrValue(RenderFormUtil.decode(""), "").getValToString();
                   record.setAttrValue(MDPrint1.decode(""),row.getAttrValue(RenderFormUtil.decode(""), "").getValToString(),true);
                   record.setAttrValue(MDPrint1.decode(""),row.getAttrValue(sql_pt1, "").getValToString(),true);
                   record.setAttrValue(RenderFormUtil.decode(""),row.getAttrValue(sql_pt1, "").getValToString(),true);
                   record.setAttrValue(MDPrint1.decode(""),RenderFormUtil.decode(""),true);
                   record.setAttrValue(MDPrint1.decode(""),strID,true);
                   // Example: a three-character code such as "001" gets shortCodeFilePath, while a
                   // six-character one gets fallbackFilePath.
                   if(strID.length()==3)
                   {
                       record.setAttrValue(RenderFormUtil.decode(""),shortCodeFilePath);
                       record.setAttrValue(MDPrint1.decode(""),shortCodeFilePath);
                   }else
                   {
                       record.setAttrValue(RenderFormUtil.decode(""),fallbackFilePath);
                       record.setAttrValue(MDPrint1.decode(""),fallbackFilePath);
                   }
                   String strIDDB = SqlDB.toDBString(strID);
                   String strChildCountSql = StringUtil.format(RenderFormUtil.decode(""),
                           strEntID,strSysIdDB,strAppIdDB,strIDDB);
                   if(StringUtil.isEmpty(strAppId))
                   {
                      strChildCountSql = StringUtil.format(MDPrint1.decode(""),
                           strEntID,strSysIdDB,strIDDB);
                   }
                   // One scalar query per row, so a parent with n children issues n extra queries.
                   JsonValue jChildCount = dba.executeScalar(strChildCountSql);
                   
                   // The flag is set only when children exist; leaf records simply lack the
                   // attribute.
                   if(jChildCount.getValToLong()>0)
                   {
                       record.setAttrValue(RenderFormUtil.decode(""),true,true);
                   }
                   jResult.appendArrItem(record);
               }
               res.bResult = true;
               // oResult carries the array serialized as a JSON string, not the JsonValue itself.
               res.oResult = jResult.toJSONString();
            }
            
            dba.close();
            
        }        
        return res;
    }      
    /**
     * Open to guests; passes the entity id as the table name and a default whose length sets how
     * many pieces are appended to strCode.
     */
    @ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
    public String GetCode(String strCode)
    {
           String  strResult ="";
           String entID=getEntInfo().getEntId();
           SqlDB dba  = SqlDB.getSqlDB();
           strResult = getUniqueCode(dba,entID,MDPrint1.decode(""),strCode,RenderFormUtil.decode(""));
           return strResult;
    }
    
    private String getUniqueCode(SqlDB sqlAcc,String strTableName,
            String strCodeFieldName,String strCode,String strDefaultResult)
    {
        // range is strCode plus one piece per character of strDefaultResult; a three-character
        // default appends three pieces, and range.length() is then written into the SQL.
        String range = strCode;
        for(Integer i=0;i < strDefaultResult.length();i++)
        {
            String p1 = MDPrint1.decode("");
            range+=p1;
        }        
        String rangeDB = SqlDB.toDBString(range);
        String sql="";
        // The connection's catalog name selects one of two SQL builds; both take the same code
        // field, length, table and escaped range, differing only in the fixed pieces between them.
        if(sqlAcc.getDSN().InitialCatalog.equals(RenderFormUtil.decode("")))
        {
            sql = new StringBuilder(MDPrint1.decode(""))
                    .append(strCodeFieldName).append(RenderFormUtil.decode("")).append(range.length())
                    .append(MDPrint1.decode(""))
                    .append(strTableName).append(RenderFormUtil.decode(""))
                    .append(strCodeFieldName).append(MDPrint1.decode("")).append(rangeDB)
                    .append(RenderFormUtil.decode("")).append(strCodeFieldName)
                    .append(MDPrint1.decode("")).toString();
        }else
        {
            sql = new StringBuilder(RenderFormUtil.decode(""))
                    .append(strCodeFieldName).append(MDPrint1.decode("")).append(range.length())
                    .append(RenderFormUtil.decode(""))
                    .append(strTableName).append(MDPrint1.decode(""))
                    .append(strCodeFieldName).append(RenderFormUtil.decode("")).append(rangeDB)
                    .append(MDPrint1.decode("")).append(strCodeFieldName)
                    .append(RenderFormUtil.decode("")).toString();
        }
        JsonValue  o1 = sqlAcc.executeScalar(sql);
        // A non-null scalar from the query becomes the result as returned.
        if((o1!=null)&&(!o1.isNull()))
        {   
            strDefaultResult = o1.getValToString();        
        }else
        {
            // With no scalar and a non-empty strCode the result is strCode plus the default, so
            // strCode "01" with default "001" gives "01001"; an empty strCode returns the default
            // unchanged.
            if(strCode.length()>0)
            {
                strDefaultResult = new StringBuilder(String.valueOf(strCode))
                        .append(strDefaultResult).toString();
            }
            
        }
        
        return strDefaultResult;
    }
    
    /**
     * Binds this action to its entity through initEntByUID when constructed.
     */
    public DeptMAction()
    {
        String edUID = RenderFormUtil.decode("");
        initEntByUID(edUID);
    }
    

}
