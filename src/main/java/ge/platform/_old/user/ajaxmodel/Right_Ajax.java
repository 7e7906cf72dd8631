/*
 * Saves and reads the right assignments of members for one module, and describes the module tree
 * for the client. setModuleAndRight clears the stored settings of a module and inserts rows taken
 * from a JSON payload. GetModuleAndRightByModuleID queries the members of a module; for each
 * member, loadMemberRights reads that member's stored right rows, merges in definition fields from
 * GetRightVal, and calls loadRightAreas to attach area rows. GetModule_Tree lists one level of
 * modules and uses hasPermissionDescendant to decide which entries to keep. SQL text is built by
 * concatenating decoded fragments with values passed through sqlEscape.
 */
package ge.platform._old.user.ajaxmodel;

import ge.platform.PlatUtil;
import ge.platform._old.ajaxmodel.BaseAjax;
import ge.platform.sys.user.UserInfo;
import ge.platform.sys.user.config.ModuleConfig;
import ge.platform.sys.user.config.ModuleInfo;
import ge.platform.sys.user.config.ModuleInfoColl;
import ge.platform.sys.user.config.RightInfo;
import ge.platform.sys.user.config.RightInfoColl;

import xos.JsonUtil;
import xos.ajax.ExportClass;
import xos.ajax.ExportMethod;
import xos.json.JsonArray;
import xos.json.JsonValue;
import xos.lang.XOSBResult;
import xos.sql.db.SqlDB;

@ExportClass
(
  moduleID = "Right_Ajax", 
  copyrightState = ExportClass.CopyrightStateRequirement.None
)
public class Right_Ajax extends BaseAjax{

  // Replaces the stored right settings of one module with those in strVal, a JSON string. Nothing
  // runs unless strVal is non-empty and PlatUtil.isManageRight accepts the module ID. bResult
  // becomes true once the payload parses to a non-null value, even if it holds no modules or
  // rights.
  @ExportMethod
  (
    rightState = ExportMethod.RightStateRequirement.Guest
  )
  public  XOSBResult setModuleAndRight(String strModuleID,String strVal)
  {
    XOSBResult oResult = new XOSBResult();
    SqlDB sqlAcc = getSqlDB();
    if((strVal != null) && (strVal.length()>0) && PlatUtil.isManageRight(strModuleID))
    {
      JsonValue jVal = JsonUtil.objToJsonValue(strVal);
      if((jVal!=null)&&(!jVal.isNull()))
      {
        // The escaped module ID is placed into the text twice, each time between its own pair of
        // decoded fragments, and the whole string runs in one executeNonQuery call.
        String sDel = UserInfo.decodeString("");
        sDel += sqlEscape(strModuleID);
        sDel += UserInfo.decodeString("");
        
        sDel += UserInfo.decodeString("");
        sDel += sqlEscape(strModuleID);
        sDel += UserInfo.decodeString("");
        // Clearing first means rights left out of the new payload do not survive, and rights that
        // are saved again are not stored twice.
        sqlAcc.executeNonQuery(sDel);//先删除以前的此模块所有的权限设置,再进行insert操作
        
        // Each element of this array is one module entry. Its right list sits two attribute levels
        // deep, and if either level is missing, jRightArr stays null and the entry is skipped.
        JsonArray jModuleArr=  jVal.getAttrValue(UserInfo.decodeString(""),"").getValToArray();
        for(int i=0;i<jModuleArr.size();i++)
        {
          JsonValue jModule = jModuleArr.get(i);
          JsonArray jRightArr = null;
          JsonValue jRight = jModule.getAttrValue(UserInfo.decodeString(""),"");
          if(jRight!=null&&!jRight.isNull())
          {
            jRight = jRight.getAttrValue(UserInfo.decodeString(""),"");
            if(jRight!=null&&!jRight.isNull())
            {
              jRightArr = jRight.getValToArray();
            }
          }
          if(jRightArr!=null)
          {
            for(int j=0;j<jRightArr.size();j++)
            {
              JsonValue jRightValItem = jRightArr.get(j);
              //多值权限数组中的每一项单独插入
              JsonValue jRightVal =  jRightValItem.getAttrValue(UserInfo.decodeString(""), "");
              if(jRightVal!=null&&!jRightVal.isNull())
              {
                String sRightVal = jRightVal.toString();
                if(sRightVal.length()>0)
                {
                  JsonArray jO = jRightVal.getValToArray();
                  for(int k=0;k<jO.size();k++)
                  {
                    sqlAcc.insertRecord(UserInfo.decodeString(""), jO.get(k));
                  }
                }
              }
              // This insert runs whether or not nested values existed. For example, a right item
              // with three nested values leads to four insertRecord calls in total.
              sqlAcc.insertRecord(UserInfo.decodeString(""), jRightValItem);
            }
          }
        }
        
          
        oResult.bResult = true;
    }
  }
    return oResult;
  }
  
  // Returns the members linked to a module as an array wrapped under one attribute of an outer
  // object. Each member row gets a combined display value and is enriched by loadMemberRights
  // before it is appended.
  @ExportMethod
  (
    rightState = ExportMethod.RightStateRequirement.Guest
  )
  public  XOSBResult GetModuleAndRightByModuleID(String strModuleID)
  {
    XOSBResult oResult = new XOSBResult();
    SqlDB sqlAcc = getSqlDB();
    
    JsonValue  jrsRet = new JsonValue();
    String sSQL = UserInfo.decodeString("");
    sSQL += sqlEscape(strModuleID);
    sSQL += UserInfo.decodeString("");
    JsonValue jMemberRet = sqlAcc.executeDataSet(sSQL,UserInfo.decodeString(""));
    if((jMemberRet!=null) && (!jMemberRet.isNull()))
    {
      jMemberRet = jMemberRet.getAttrValue(UserInfo.decodeString(""), null);
      if((jMemberRet!=null) && (!jMemberRet.isNull()))
      {
        JsonArray jsonArr = jMemberRet.getValToArray();
        for(int i=0;i<jsonArr.size();i++)
        {
          JsonValue jMember = jsonArr.get(i);
          String sMemberID = jMember.getAttrValue(UserInfo.decodeString(""),"").getValToString();
          String sMemberName = jMember.getAttrValue(UserInfo.decodeString(""),"").getValToString();
          // Name and ID are joined with no separator: a name "Admin" with ID "7" gives "Admin7".
          jMember.setAttrValue(UserInfo.decodeString(""), sMemberName+sMemberID,true);
          loadMemberRights(sqlAcc,sMemberID,strModuleID,jMember);
          jrsRet.appendArrItem(jMember);
        }
      }
    }
    if((jrsRet!=null) && (!jrsRet.isNull()))
    {
      JsonValue jTemp= new JsonValue();
      jTemp.setAttrValue(UserInfo.decodeString(""), jrsRet,true);
      oResult.bResult = true;
      oResult.oResult = jTemp.toJSONString();
    }
    return oResult;
  }
  
  // Reads right definitions from the module configuration, not the database. Each RightInfo
  // becomes an object holding its ID, name, area flag and restriction. The result stays false for
  // a null or empty ID, an unknown module, or a module with no rights.
  @ExportMethod
  (
    rightState = ExportMethod.RightStateRequirement.Guest
  )
  /*
  * 获取某模块权限值
  */
  public  XOSBResult GetRightVal(String strModuleID)
  {
    XOSBResult oResult = new XOSBResult();
    ModuleInfo oInfo = null;
    
    if((strModuleID!=null)&&(strModuleID.length()>0))
    {
      ModuleConfig moduleConfig = PlatUtil.UserUtil().getModuleConfig();
      if(moduleConfig!=null)
      {
        oInfo = moduleConfig.getDefaultSystem().getModule(strModuleID);
      }
    }

    if(oInfo!=null)
    {
        JsonValue jMember = new JsonValue();
        RightInfoColl oRightColl = oInfo.getRights();
        if(oRightColl!=null&&oRightColl.size()>0)
        {
          for(int i=0;i<oRightColl.size();i++)
          {
            RightInfo oRightInfo=  oRightColl.get(i);
            JsonValue jo = new JsonValue();
            jo.setAttrValue(UserInfo.decodeString(""), oRightInfo.getRightId());
            jo.setAttrValue(UserInfo.decodeString(""), oRightInfo.getRightName());
            jo.setAttrValue(UserInfo.decodeString(""), oRightInfo.getIsArea());
            jo.setAttrValue(UserInfo.decodeString(""), oRightInfo.getRestriction());
            jMember.appendArrItem(jo);
          }
          if((jMember!=null) && (!jMember.isNull()))
          {
            oResult.bResult = true;
            oResult.oResult = jMember.toJSONString();
          }
        }
    }
    return oResult;
  }
  
  
  // Builds a flat JSON array for one level of the module tree: the children of strModuleID, or the
  // default modules when the ID is empty. isleaf is written as false for every entry.
  @ExportMethod
  (
    rightState = ExportMethod.RightStateRequirement.Guest
  )
  //获取模块所有下级
  /**
   * @param strModuleID
   * @return
   */
  public  XOSBResult GetModule_Tree(String strModuleID)
  {
    XOSBResult oResult = new XOSBResult();
    ModuleInfoColl oModules =  null;
    ModuleConfig moduleConfig = PlatUtil.UserUtil().getModuleConfig();
    if(strModuleID==null)
    {
      oModules = moduleConfig.getDefaultModules();
    }
    if((strModuleID!=null)&&(strModuleID.length()<=0))
    {
      oModules = moduleConfig.getDefaultModules();
    }
    else
    {
      ModuleInfo oModule = moduleConfig.getDefaultSystem().getModule(strModuleID);
      if(oModule!=null)oModules = oModule.getChilds();
    }
    if(oModules!=null)
    {
        JsonValue jRet = new JsonValue();
        
        for(int i=0;i<oModules.size();i++)
        {
          ModuleInfo oModuleID_Ret = oModules.get(i);
          
          boolean bIsFW ;
          String ItemPermissionType;
          boolean isleaf;
          // bIsFW is computed before the filter because it serves two purposes: it decides whether
          // an entry without a permission type is kept, and it is also sent to the client as an
          // attribute.
          bIsFW = hasPermissionDescendant(oModuleID_Ret);
          ItemPermissionType = oModuleID_Ret.getPermissionType().toLowerCase();
          isleaf =false;
          // The permission type is compared after lower-casing, against the empty string and three
          // decoded values.
          if (ItemPermissionType.equals("")||ItemPermissionType.equals(UserInfo.decodeString(""))
                  ||ItemPermissionType.equals(UserInfo.decodeString(""))||ItemPermissionType.equals(UserInfo.decodeString("")))
          {
            // Example: a child whose permission type is empty and which has no qualifying
            // descendant is skipped; the same child is kept if any descendant has a different
            // type.
            if(!bIsFW)continue;
          }
          
          JsonValue jo = new JsonValue();
          jo.setAttrValue(UserInfo.decodeString(""), oModuleID_Ret.getModuleId(),true);
          jo.setAttrValue(UserInfo.decodeString(""), oModuleID_Ret.getModuleName(),true);
          jo.setAttrValue(UserInfo.decodeString(""), oModuleID_Ret.getModuleName(),true);
          jo.setAttrValue(UserInfo.decodeString(""), bIsFW,true);
          jo.setAttrValue(UserInfo.decodeString(""), isleaf,true);
          jo.setAttrValue(UserInfo.decodeString(""), ItemPermissionType,true);
          jRet.appendArrItem(jo);
        }
        if((jRet!=null) && (!jRet.isNull()))
        {
          oResult.bResult = true;
          oResult.oResult = jRet.toJSONString();
        }
    }
    
    return oResult;
  }
  
  
  
  /**
   * 判断模块的各级下级模块中是否存在带有权限类型的模块
   * @param oInfo
   * @return
   */
  private boolean hasPermissionDescendant(ModuleInfo oInfo)
  {
    // Searches depth-first. It returns true at the first child whose lower-cased permission type
    // is none of the four excluded values; otherwise it recurses into that child before moving to
    // the next sibling. It returns false for a null module or when no descendant qualifies.
    if(oInfo!=null)
    {
      Boolean ItemPermissionType;
      ModuleInfoColl oChilds = oInfo.getChilds();
    for(int i=0;i<oChilds.size();i++)
    {
      ModuleInfo oSubInfo = oChilds.get(i);
            // toLowerCase is called directly on getPermissionType, so every child here must have a
            // non-null permission type.
            ItemPermissionType =   ((oSubInfo.getPermissionType()).toLowerCase()).equals("")
                    ||((oSubInfo.getPermissionType()).toLowerCase()).equals(UserInfo.decodeString(""))
                    ||((oSubInfo.getPermissionType()).toLowerCase()).equals(UserInfo.decodeString(""))
                    ||((oSubInfo.getPermissionType()).toLowerCase()).equals(UserInfo.decodeString(""));
            if(!(ItemPermissionType))
            {
        return true;
      }
      else if(hasPermissionDescendant(oSubInfo))
        {
          return true;
        }
      }
    }
    return false;
  }
  // Queries the area rows for one member, module and right, with all three values escaped into the
  // SQL, and stores them as an array attribute on jRightRow. The attribute is set even when the
  // query finds nothing, so each matched right row carries an area entry.
  private void loadRightAreas(SqlDB sqlAcc,JsonValue jRightRow,String strMemberID,String strModuleID, String sRightID)
  {
    JsonValue jAreaRet = new JsonValue();
    String sSQL = UserInfo.decodeString("");
    sSQL += sqlEscape(strMemberID);
    sSQL += UserInfo.decodeString("");
    sSQL += sqlEscape(strModuleID);
    sSQL += UserInfo.decodeString("");
    sSQL += sqlEscape(sRightID);
    sSQL += UserInfo.decodeString("");
    JsonValue jVal = sqlAcc.executeDataSet(sSQL,UserInfo.decodeString(""));
    if((jVal!=null)&&(!jVal.isNull()))
    {
      jVal = jVal.getAttrValue(UserInfo.decodeString(""), null);
      if((jVal!=null)&&(!jVal.isNull()))
      {
    JsonArray jsonArr = jVal.getValToArray();
    for(int i=0;i<jsonArr.size();i++)
    {
      jAreaRet.appendArrItem(jsonArr.get(i));
    }
      }
    }
    jRightRow.setAttrValue(UserInfo.decodeString(""), jAreaRet,true);
  }
  // Fetches the member's stored right rows for the module and appends each one to jRightRow. When
  // a right ID matches a definition from GetRightVal, three fields from that definition are copied
  // onto the row, one of them converted to boolean, and loadRightAreas adds the areas. A row with
  // no matching definition is still appended, just without those fields.
  private void loadMemberRights(SqlDB sqlAcc, String strMemberID,String strModuleID,JsonValue jUserRow){
      JsonValue jRightRow = new JsonValue();
      JsonValue jVal=null;
      // GetRightVal runs once per member, so the module configuration is read again for every
      // member row.
      XOSBResult rv=GetRightVal(strModuleID);
      // The JSON string from GetRightVal is parsed back so that select can search it by right ID.
      JsonValue jRightVal = JsonUtil.objToJsonValue(rv.oResult.toString());
      if((jRightVal!=null)&&(!jRightVal.isNull()))
      {
      String sRightID;
      String sSQL = UserInfo.decodeString("");
      sSQL += sqlEscape(strModuleID);
      sSQL += UserInfo.decodeString("");
      sSQL += sqlEscape(strMemberID);
      sSQL += UserInfo.decodeString("");
      jVal = sqlAcc.executeDataSet(sSQL,UserInfo.decodeString(""));
      if((jVal!=null)&&(!jVal.isNull()))
      {
      jVal = jVal.getAttrValue(UserInfo.decodeString(""), null);
      if((jVal!=null)&&(!jVal.isNull()))
      {
    JsonArray jsonArr = jVal.getValToArray();
    JsonValue jo = null;
    for(int i=0;i<jsonArr.size();i++)
    {
      jVal = jsonArr.get(i);
      sRightID = jVal.getAttrValue(UserInfo.decodeString(""), "").getValToString();
          jo = jRightVal.select(null,UserInfo.decodeString("")
                            +sRightID+UserInfo.decodeString(""), "");
      if((jo!=null)&&(!jo.isNull()))
      {
      // Only the first matching definition is used.
      jo = jo.getValToArray().get(0);
      jVal.setAttrValue(UserInfo.decodeString(""),jo.getAttrValue(UserInfo.decodeString(""), ""),true);
      jVal.setAttrValue(UserInfo.decodeString(""),jo.getAttrValue(UserInfo.decodeString(""), "").getValToBool(),true);
      jVal.setAttrValue(UserInfo.decodeString(""), jo.getAttrValue(UserInfo.decodeString(""), ""),true);
      
            loadRightAreas(sqlAcc, jVal, strMemberID,strModuleID,sRightID);
      }
          jRightRow.appendArrItem(jVal);
    }
      }
      }
      }
      if((jRightRow==null)||(jRightRow.isNull())) return;
      jUserRow.setAttrValue(UserInfo.decodeString(""), jRightRow,true);
    }
  //转义拼接进SQL语句的值中的单引号
  private static String sqlEscape(String sVal)
  {
    // Doubles single quotes so the value stays inside its quoted SQL literal; for example, it's
    // becomes it''s. A null input returns null, which string concatenation then writes as the text
    // null.
    return sVal == null ? null : sVal.replace("'", "''");
  }
}
