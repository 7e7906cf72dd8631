/*
 * Keeps system metadata as key/value strings backed by a database table and an in-memory
 * XHashtable. getMetadata answers from the cache when the key is present and otherwise reads the
 * top matching record, returning an empty string when none exists; only saveMetadata writes to the
 * cache. saveMetadata stores the value in the cache first, then updates the matching record or
 * inserts a new one whose id comes from Util.newGuid16StrID. The public getter and setter for the
 * schema version are thin wrappers over these two, and the static string helpers stand apart from
 * this flow.
 */
package ge.platform.sys.sysinfo;

import ge.platform.PlatUtil;
import ge.platform._old.user.ajaxmodel.GetPersonIDForRight;
import ge.platform.sys.user.action.UserAction;

import xos.StringUtil;
import xos.Util;
import xos.json.JsonValue;
import xos.lang.XHashtable;
import xos.sql.db.SqlDB;

public class SysInfoUtil 
{

    private XHashtable cache = new XHashtable();
    
    private void saveMetadata(String strKey,String strVal)
    {
        cache.put(strKey,strVal);
        SqlDB dba = PlatUtil.getDBAccess();
        String str_sql = StringUtil.format(UserAction.decode(""),SqlDB.toDBString(strKey));
        JsonValue oR = dba.selectTop(GetPersonIDForRight.decode(""), UserAction.decode(""), str_sql, "");
        // An existing record for the key is updated in place, matched through qKV on the key
        // field, so repeated saves of one key don't add rows.
        if(oR != null)
        {
            XHashtable qKV = new XHashtable();
            qKV.put(GetPersonIDForRight.decode(""), strKey);
            oR.setAttrValue(UserAction.decode(""),strVal);
            dba.updateRecord(GetPersonIDForRight.decode(""), oR, qKV);
        }else
        {
            // No record yet, so a new row is built with a generated id, the key and the value, and
            // inserted.
            oR = new JsonValue();
            oR.setAttrValue(UserAction.decode(""),Util.newGuid16StrID());
            oR.setAttrValue(GetPersonIDForRight.decode(""),strKey);
            oR.setAttrValue(UserAction.decode(""),strVal);
            dba.insertRecord(GetPersonIDForRight.decode(""), oR);
        }
    }
     /**
      * Goes through getMetadata, so a value already in the cache wins over the database.
      */
     public String getMetadataSchemaVer()
    {
         return getMetadata("");
    }
    private String getMetadata(String strKey)
    {
        Object val = cache.get(strKey);
        if(val==null)
        {
            SqlDB dba = PlatUtil.getDBAccess();
            String str_sql = StringUtil.format(UserAction.decode(""),SqlDB.toDBString(strKey));
            JsonValue oR = dba.selectTop(GetPersonIDForRight.decode(""), UserAction.decode(""), str_sql, "");
            if(oR != null)
            {
                val=oR.getAttrValue(GetPersonIDForRight.decode(""),"").getValToString();
            }else
            {
                val="";
            }
        }
        return val.toString();
    }
    /**
     * Goes through saveMetadata, so the cache and the database both receive the new version.
     */
    public void setMetadataSchemaVer(String strVer)
    {
        saveMetadata("",strVer);
    }
    

   // Walks the string from its end, XOR-ing characters alternately with 0x4a and 0x2d.
   public static String decode(String key) 
   {
    int len = key.length();
    char ca[] = new char[len];
    int i=len-1;
   
    while (i >= 0)
    {
        char c=key.charAt(i); 
        // Example with length 3: index 2 is XOR-ed with 0x4a, index 1 with 0x2d, then index 0 with
        // 0x4a, after which ki becomes -1 and the loop breaks.
        int ki = i-1;
       
        ca[i] = (char) (c ^ 0x4a);
        
        if(ki<0)
        {
            break;
        }
        i = ki-1;
        ca[ki] = (char) (key.charAt(ki) ^ 0x2d);
    }
    return new String(ca);
   
    }
    

    /**
     * Returns its argument unchanged, as do the three methods below.
     */
    public static String ALLATORIxDEMO(String s)
    {
        return s;
    }

    public static String decodeString(String s)
    {
        return s;
    }

    public static String decrypt(String s)
    {
        return s;
    }

    public static String decryptString(String s)
    {
        return s;
    }
}
