/*
 * Works out which person IDs a user may reach under a permission range, such as all users, the
 * user's own, parent, child or same-level department, department heads, or neighbouring duties.
 * Each lookup builds SQL text by placing the user ID between fragments from MDPrint1.decodeString
 * and SysInfoUtil.decodeString and runs it through the supplied SqlDB. It then reads a named table
 * from the returned JsonValue, taking one attribute per row with "" as the default.
 * GetAllPersonIDsInRightRange maps each range code to one of the static lookups and unions their
 * collections.
 */
package ge.platform._old.user.ajaxmodel;

import ge.platform._old.user.LoginUtil;
import ge.platform.metadata.manage.action.MDPrint1;
import ge.platform.sys.sysinfo.SysInfoUtil;

import xos.ConvertUtil;
import xos.json.JsonArray;
import xos.json.JsonValue;
import xos.lang.StringCollection;
import xos.sql.db.SqlDB;

/**
 * The class has no fields, so the static methods share no state; an instance is created only so
 * static lookups can reach the private instance helpers.
 */
public class GetPersonIDForRight {
	/** 取得领导的职务ID，以分隔符连接 */
	private String findUpManagerID(SqlDB sqlAcc, String strUserID){
		// Stays "" unless at least one manager's duty rows match a row of the comparison table.
		String sReturn = "";
		//得到部门ID
		String strDepartID = "";
		// The first query fetches the user's department ID as a scalar; a null or SQL-null result
		// leaves it "", and everything below is skipped.
		String strSql = MDPrint1.decodeString("")+strUserID+SysInfoUtil.decodeString("");
		JsonValue json = sqlAcc.executeScalar(strSql);
		if(json!=null && !json.isNull()){
			strDepartID = json.getValToString();
		}
		if(strDepartID.length()>0){
			// Both the full department ID and its character count go into the query, so a
			// department ID of "001002" appends the text 001002 and the number 6.
			strSql = MDPrint1.decodeString("")+strDepartID+SysInfoUtil.decodeString("")
					+MDPrint1.decodeString("")+strDepartID.length()+SysInfoUtil.decodeString("");
			strSql+=MDPrint1.decodeString("");
			// One result set is read as two tables, the manager list and the comparison table;
			// when a table is absent its array stays null.
			json = sqlAcc.executeDataSet(strSql, SysInfoUtil.decodeString(""));
			if(json!=null && !json.isNull()){
				StringCollection strDepartCollection = new StringCollection();
				JsonValue json_listManager = json.getAttrValue(MDPrint1.decodeString(""),null);
				JsonArray jsa_listManager = null;
				if(json_listManager!=null && !json_listManager.isNull()){
					jsa_listManager = json_listManager.getValToArray();	
				}
				JsonValue json_rsTable = json.getAttrValue(SysInfoUtil.decodeString(""),null);
				JsonArray jsa_rsTable = null;
				if(json_rsTable!=null && !json_rsTable.isNull()){
					jsa_rsTable = json_rsTable.getValToArray();
				}
				// Each manager row costs one more query for that manager's duty rows, so the
				// number of round trips grows with the number of managers.
				if(jsa_listManager!=null){
					for(int i=0; i<jsa_listManager.size(); i++){
						String strManagerID = "";
						// The manager's ID attribute, "" when the row lacks it, is placed directly
						// into the duty query.
						strManagerID = jsa_listManager.get(i).getAttrValue(MDPrint1.decodeString(""), "").getValToString();
						strSql = SysInfoUtil.decodeString("")+strManagerID+MDPrint1.decodeString("");
						JsonValue ds_dutytable = sqlAcc.executeDataSet(strSql, SysInfoUtil.decodeString(""));
						if(ds_dutytable!=null && !ds_dutytable.isNull()){
							ds_dutytable = ds_dutytable.getAttrValue(MDPrint1.decodeString(""), null);
							if(ds_dutytable!=null && !ds_dutytable.isNull()){
								JsonArray jsa_dutytable = ds_dutytable.getValToArray();
								if(jsa_dutytable.size()>0){
									boolean bEqual = false;
									// The outer scan stops at the first comparison-table duty ID
									// found among this manager's duties, so each manager adds at
									// most one ID, and the comparison table's row order decides
									// which one. Nothing here checks whether an earlier manager
									// already added the same ID.
									for(int j=0; !bEqual && j<jsa_rsTable.size(); j++){
										//比较两组职务ID，相等就记录此职务ID
										String strDutyID="";
										strDutyID = jsa_rsTable.get(j).getAttrValue(SysInfoUtil.decodeString(""), "").getValToString();
										for(int k=0; k<jsa_dutytable.size(); k++){
											String strDutyID2="";
											strDutyID2 = jsa_dutytable.get(k).getAttrValue(MDPrint1.decodeString(""), "").getValToString();
											if(strDutyID.equals(strDutyID2)){
												strDepartCollection.add(strDutyID);
												bEqual = true;
												break;
											}
										}
									}
								}
							}
						}
					}
				}
				if(strDepartCollection.size()>0){
					// Joins the matched duty IDs with the separator from SysInfoUtil.decodeString;
					// GetUnderDepartManagerID places this string into its SQL as it is.
					sReturn = ConvertUtil.toString(strDepartCollection, SysInfoUtil.decodeString(""));
				}
			}
		}
		return sReturn;
	}
	/**
	 * 取得上级部门的领导ID
	 * 根据登录用户ID，查询出所在部门ID，然后查询上级部门的领导ID
	 */
	public static StringCollection GetUpDepartManagerID(String strUserID, SqlDB sqlAcc){
		StringCollection sc = null;
		try{
			// The private helper runs its own department lookup, so the same department query runs
			// twice per call; its single manager ID, or "", is later placed into the SQL below.
			GetPersonIDForRight gpi = new GetPersonIDForRight();
			sc=new StringCollection();
			//找到上级部门领导
			String strUpDepartManagers = gpi.getUpManagerID(sqlAcc, strUserID);

			//得到用户所在部门的ID
			String strDepartID = "";
			String strSql = MDPrint1.decodeString("")+strUserID+SysInfoUtil.decodeString("");
			JsonValue json = sqlAcc.executeScalar(strSql);
			if(json!=null && !json.isNull()){
				strDepartID = json.getValToString();
			}
			if(strDepartID.length()>0){
				// Dropping the last three characters of the department ID gives the parent's
				// prefix, while the full length is still appended: "001002" gives "001" and 6. An
				// ID shorter than three characters makes substring throw, and the catch below
				// handles it.
				strSql = MDPrint1.decodeString("")+strDepartID.substring(0, strDepartID.length()-3)+SysInfoUtil.decodeString("")
						+MDPrint1.decodeString("")+strDepartID.length()+SysInfoUtil.decodeString("")
						+strUpDepartManagers+MDPrint1.decodeString("");
				
				json = sqlAcc.executeDataSet(strSql, SysInfoUtil.decodeString(""));
				if(json!=null && !json.isNull()){
					json = json.getAttrValue(MDPrint1.decodeString(""), null);
					if(json!=null && !json.isNull()){
						JsonArray jsa_tempUpID = json.getValToArray();
						for(int i=0; i<jsa_tempUpID.size(); i++){
							sc.add(jsa_tempUpID.get(i).getAttrValue(SysInfoUtil.decodeString(""), "").getValToString());
						}
					}
				}
			}
		}catch(Exception ex){
			// Any failure, including a short department ID or a SQL error in the helper, discards
			// rows already added and yields an empty, non-null collection.
			sc = new StringCollection();
		}
		return sc;
	}
	
	/**
	 * 取得下级部门的人员ID集合
	 */
	public static StringCollection GetUnderDepartPersonIDs(String strUserID, SqlDB sqlAcc){
		StringCollection strUserIDsCollection = new StringCollection();
		
		try{
			// Administrators skip the department query and receive every user from GetAllUserID.
			if(LoginUtil.ValidCurrentPersonIsAdmin()){
				strUserIDsCollection = GetAllUserID(sqlAcc);
			}else{
				//找到用户所在部门的ID
				String strUserDepartID="";
				String strSql = MDPrint1.decodeString("")+strUserID+SysInfoUtil.decodeString("");
				JsonValue json = sqlAcc.executeScalar(strSql);
				if(json!=null && !json.isNull()){
					strUserDepartID = json.getValToString();
				}
				if(strUserDepartID.length()>0){
					// Unlike the parent lookups, the child lookup passes the full department ID
					// and its length; "001" appends 001 and 3.
					strSql = MDPrint1.decodeString("")+strUserDepartID+SysInfoUtil.decodeString("")
							+strUserDepartID.length()+MDPrint1.decodeString("");
					json = sqlAcc.executeDataSet(strSql,SysInfoUtil.decodeString(""));
					if(json!=null && !json.isNull()){
						json = json.getAttrValue(MDPrint1.decodeString(""),null);
						if(json!=null && !json.isNull()){
							JsonArray jsa_tempID = json.getValToArray();
							for(int i=0; i<jsa_tempID.size(); i++){
								strUserIDsCollection.add(jsa_tempID.get(i)
										.getAttrValue(SysInfoUtil.decodeString(""), "").getValToString());
							}
						}
					}
				}
			}
		}catch(Exception ex){
			// On any exception, rows gathered so far are dropped and an empty collection is
			// returned.
			strUserIDsCollection = new StringCollection();
		}
		return strUserIDsCollection;
	}
	
	/**
	 * 取得所有用户
	 */
	public static StringCollection GetAllUserID(SqlDB sqlAcc){
		StringCollection strUserIDsCollection = new StringCollection();
		try{
			// This is one fixed query with no parameters, so the result does not depend on the
			// caller.
			String strSql = MDPrint1.decodeString("");
			JsonValue ds = sqlAcc.executeDataSet(strSql, SysInfoUtil.decodeString(""));
			if(ds!=null && !ds.isNull()){
				ds = ds.getAttrValue(MDPrint1.decodeString(""), null);
				if(ds!=null && !ds.isNull()){
					JsonArray jsa = ds.getValToArray();
					for(int i=0; i<jsa.size(); i++){
						strUserIDsCollection.add(jsa.get(i)
								.getAttrValue(SysInfoUtil.decodeString(""), "").getValToString());
					}
				}
			}
		}catch(Exception ex){}
		// The empty catch means a failure partway through the row loop returns the IDs added
		// before it, while a failing query returns an empty collection.
		return strUserIDsCollection;
	}
	
	/**
	 * 取得指定范围内的人员ID集合
	 */
	public static StringCollection GetAllPersonIDsInRightRange(String strUserID, StringCollection strRightRangeIDsCollection, SqlDB sqlAcc){
		StringCollection strUserIDsCollection = null;
		try{
			// The collection is created before the loop, so a null range collection or a failing
			// lookup still returns a non-null collection holding whatever was merged up to that
			// point.
			strUserIDsCollection = new StringCollection();
			StringCollection strSpecialIDsCollection = new StringCollection();
			// Each code is tested in the order of the else-if chain, and the first equal branch
			// wins. Each match merges its lookup's result through unionColl, and a repeated code
			// runs its lookup again.
			for(int i=0; i<strRightRangeIDsCollection.size(); i++){
				String strRangeID = strRightRangeIDsCollection.get(i);
				if(strRangeID.equals(SysInfoUtil.decodeString(""))){//所有用户
					strUserIDsCollection = strUserIDsCollection.unionColl(GetAllUserID(sqlAcc));
				}else if(strRangeID.equals(MDPrint1.decodeString(""))){//同级部门
					strUserIDsCollection = strUserIDsCollection.unionColl(GetCoequalityDepartPersonIDs(strUserID, sqlAcc));
				}else if(strRangeID.equals(SysInfoUtil.decodeString(""))){//上级部门
					strUserIDsCollection = strUserIDsCollection.unionColl(GetUpDepartPersonIDs(strUserID, sqlAcc));
				}else if(strRangeID.equals(MDPrint1.decodeString(""))){//上级部门领导
					strUserIDsCollection = strUserIDsCollection.unionColl(GetUpDepartManagerID(strUserID, sqlAcc));
				}else if(strRangeID.equals(SysInfoUtil.decodeString(""))){//下级部门
					strUserIDsCollection = strUserIDsCollection.unionColl(GetUnderDepartPersonIDs(strUserID, sqlAcc));
				}else if(strRangeID.equals(MDPrint1.decodeString(""))){//下级部门领导
					strUserIDsCollection = strUserIDsCollection.unionColl(GetUnderDepartManagerID(strUserID, sqlAcc));
				}else if(strRangeID.equals(SysInfoUtil.decodeString(""))){//本部
					strUserIDsCollection = strUserIDsCollection.unionColl(GetLocalDepartPersonIDs(strUserID, sqlAcc));
				}else if(strRangeID.equals(MDPrint1.decodeString(""))){//部门正职
					strUserIDsCollection = strUserIDsCollection.unionColl(GetLocalDepartManagerIDInGroup(strUserID, sqlAcc));
				}else if(strRangeID.equals(SysInfoUtil.decodeString(""))){//上级职务
					strUserIDsCollection = strUserIDsCollection.unionColl(GetPersonIDOfUpDutyInGroup(strUserID, sqlAcc));
				}else if(strRangeID.equals(MDPrint1.decodeString(""))){//下级职务
					strUserIDsCollection = strUserIDsCollection.unionColl(GetPersonIDOfDownDutyInGroup(strUserID, sqlAcc));
				}else if(strRangeID.equals(SysInfoUtil.decodeString(""))){//更低职务
					strUserIDsCollection = strUserIDsCollection.unionColl(GetPersonIDsOfLeverlDutyInGroup(strUserID, sqlAcc));
				}else{
					// A code not matched by the chain is treated as a specific ID: its first
					// character is stripped, so "X123" becomes "123", and it is kept once even if
					// it recurs.
					strRangeID = strRangeID.substring(1);
					if(!strSpecialIDsCollection.contains(strRangeID)){
						strSpecialIDsCollection.add(strRangeID);
					}
				}
			}
			// All specific IDs go into a single combined query through queryUserIDs instead of one
			// query per ID.
			if(strSpecialIDsCollection.size()>0){
				StringCollection strTmpUserIDsCollection = queryUserIDs(strSpecialIDsCollection, sqlAcc);
				strUserIDsCollection = strUserIDsCollection.unionColl(strTmpUserIDsCollection);
			}
		}catch(Exception ex){}
		return strUserIDsCollection;
	}
	
	/**
	 * 取得同级部门的人员ID集合
	 */
	public static StringCollection GetCoequalityDepartPersonIDs(String strUserID, SqlDB sqlAcc){
		StringCollection strUserIDsCollection = new StringCollection();
		try{
			// Same-level members come from one query keyed directly on the user ID, with no
			// separate department lookup.
			String strSql = MDPrint1.decodeString("")+strUserID+SysInfoUtil.decodeString("");
			JsonValue ds = sqlAcc.executeDataSet(strSql, MDPrint1.decodeString(""));
			if(ds!=null && !ds.isNull()){
				ds = ds.getAttrValue(SysInfoUtil.decodeString(""),null);
				if(ds!=null && !ds.isNull()){
					JsonArray jsa = ds.getValToArray();
					for(int i=0; i<jsa.size(); i++){
						strUserIDsCollection.add(jsa.get(i)
									.getAttrValue(MDPrint1.decodeString(""), "").getValToString());
					}
				}
			}
		}catch(Exception ex){
			strUserIDsCollection = new StringCollection();
		}
		return strUserIDsCollection;
	}
	
	/**
	 * 取得上级部门的人员ID集合
	 */
	public static StringCollection GetUpDepartPersonIDs(String strUserID, SqlDB sqlAcc){
		StringCollection strUserIDsCollection = new StringCollection();
		try{
			String strUserDepartID="";
			String strSql = SysInfoUtil.decodeString("")+strUserID+MDPrint1.decodeString("");
			JsonValue json = sqlAcc.executeScalar(strSql);
			if(json!=null && !json.isNull()){
				strUserDepartID = json.getValToString();
			}
			if(strUserDepartID.length()>0){
				// Uses the same parent derivation as GetUpDepartManagerID: the department ID minus
				// its last three characters, plus the full length, so "001002" contributes "001"
				// and 6.
				strSql = SysInfoUtil.decodeString("")+strUserDepartID.substring(0,strUserDepartID.length()-3)+MDPrint1.decodeString("")
						+SysInfoUtil.decodeString("")+strUserDepartID.length()+MDPrint1.decodeString("");
				JsonValue ds = sqlAcc.executeDataSet(strSql, SysInfoUtil.decodeString(""));
				if(ds!=null && !ds.isNull()){
					ds = ds.getAttrValue(MDPrint1.decodeString(""),null);
					if(ds!=null && !ds.isNull()){
						JsonArray jsa = ds.getValToArray();
						for(int i=0; i<jsa.size(); i++){
							strUserIDsCollection.add(jsa.get(i).getAttrValue(SysInfoUtil.decodeString(""), "").getValToString());
						}
					}
				}
			}
		}catch(Exception ex){
			strUserIDsCollection = new StringCollection();
		}
		return strUserIDsCollection;
	}
	
	/**
	 * 取得下级部门的领导ID
	 * 根据登录用户ID，查询出所在部门ID，然后查询下级部门的领导ID
	 */
	public static StringCollection GetUnderDepartManagerID(String strUserID, SqlDB sqlAcc){
		StringCollection strCollection=new StringCollection();
		try{
			GetPersonIDForRight gpi = new GetPersonIDForRight();
			// Calls findUpManagerID, the helper that matches each manager's duty rows, and places
			// its joined duty ID list, possibly "", into the child query.
			String strUnderDepartManagers = gpi.findUpManagerID(sqlAcc, strUserID);
			//查询用户所在的部门ID
			String strDepartID = "";
			String strSql = MDPrint1.decodeString("")+strUserID+SysInfoUtil.decodeString("");
			JsonValue json = sqlAcc.executeScalar(strSql);
			if(json!=null && !json.isNull()){
				strDepartID = json.getValToString();
			}
			if(strDepartID.length()>0){
				// The full department ID, its length and the duty list all go into one query; the
				// empty catch below returns any IDs added before a failure.
				strSql = MDPrint1.decodeString("")+strDepartID+SysInfoUtil.decodeString("")
						+MDPrint1.decodeString("")+strDepartID.length()+SysInfoUtil.decodeString("")
						+strUnderDepartManagers+MDPrint1.decodeString("");
				json = sqlAcc.executeDataSet(strSql, SysInfoUtil.decodeString(""));
				if(json!=null && !json.isNull()){
					json = json.getAttrValue(MDPrint1.decodeString(""),null);
					if(json!=null && !json.isNull()){
						JsonArray jsa_tempUpID = json.getValToArray();
						for(int i=0; i<jsa_tempUpID.size(); i++){
							strCollection.add(jsa_tempUpID.get(i)
									.getAttrValue(SysInfoUtil.decodeString(""),"").getValToString());
						}
					}
				}
			}
		}catch(Exception ex){}
		return strCollection;
	}
	
	/**
	 * 找指定人员的上级部门领导
	 */
	private String getUpManagerID(SqlDB sqlAcc, String strUserID){
		// Returns a single manager ID, or "" when no department is found or nothing matches.
		String strRetID = "";
		//查询用户所在部门
		String strDepartID = "";
		String strSql = MDPrint1.decodeString("")+strUserID+SysInfoUtil.decodeString("");
		JsonValue json = sqlAcc.executeScalar(strSql);
		if(json!=null && !json.isNull()){
			strDepartID = json.getValToString();
		}
		if(strDepartID.length()>0){
			// Queries the parent level, so "001002" contributes "001" and 6. There is no catch
			// here, so a short ID or a SQL error propagates to GetUpDepartManagerID, which turns
			// it into an empty collection.
			strSql = MDPrint1.decodeString("")+strDepartID.substring(0, strDepartID.length()-3)+SysInfoUtil.decodeString("")
					+MDPrint1.decodeString("")+strDepartID.length()+SysInfoUtil.decodeString("");
			strSql+=MDPrint1.decodeString("");
			json = sqlAcc.executeDataSet(strSql, SysInfoUtil.decodeString(""));
			if(json!=null && !json.isNull()){
				JsonValue json_listManager = json.getAttrValue(MDPrint1.decodeString(""),null);
				JsonValue json_rsTable = json.getAttrValue(SysInfoUtil.decodeString(""),null);
				JsonArray jsa_listManager=null;
				if(json_listManager!=null && !json_listManager.isNull()){
					jsa_listManager = json_listManager.getValToArray();
				}
				JsonArray jsa_rsTable=null;
				if(json_rsTable!=null && !json_rsTable.isNull()){
					jsa_rsTable = json_rsTable.getValToArray();
				}
				if(jsa_listManager!=null){
					boolean blResult = false;
					// The nested scan stops at the first manager ID that also appears in the
					// second table; when several match, the manager list's order decides the
					// winner.
					for(int i=0; !blResult && i<jsa_listManager.size(); i++){
						String strID = jsa_listManager.get(i).getAttrValue(MDPrint1.decodeString(""),"").getValToString();
						for(int j=0; !blResult && j<jsa_rsTable.size(); j++){
							String strID2 = jsa_rsTable.get(j).getAttrValue(SysInfoUtil.decodeString(""),"").getValToString();
							if(strID.equals(strID2)){
								blResult = true;
								strRetID = strID;
							}
						}
					}
				}
			}
		}
		return strRetID;
	}
	
	/**
	 * 取得在授权分组内本级部门相邻職務的人员ID（上级）
	 */
	public static StringCollection GetPersonIDOfUpDutyInGroup(String strUserID, SqlDB sqlAcc){
		StringCollection strCollection = new StringCollection();
		try{
			//1、取得相邻职务ID
			String strDutyID = getNeighborDutyID(sqlAcc, strUserID,SysInfoUtil.decodeString(""));
			String strSql = MDPrint1.decodeString("")+strUserID+SysInfoUtil.decodeString("")+MDPrint1.decodeString("")+strDutyID+SysInfoUtil.decodeString("");
			JsonValue json = sqlAcc.executeDataSet(strSql, MDPrint1.decodeString(""));
			if(json!=null && !json.isNull()){
				json = json.getAttrValue(SysInfoUtil.decodeString(""),null);
				if(json!=null && !json.isNull()){
					JsonArray jsa_IDs = json.getValToArray();
					for(int i=0; i<jsa_IDs.size(); i++){
						strCollection.add(jsa_IDs.get(i).getAttrValue(MDPrint1.decodeString(""),"").getValToString());
					}
				}
			}
		}catch(Exception ex){}
		return strCollection;
	}
	
	/**
	 * 取得在授权分组内本級部門比本人級別低的職務的人员ID
	 */
	public static StringCollection GetPersonIDsOfLeverlDutyInGroup(String strUserID, SqlDB sqlAcc){
		StringCollection strCollection = new StringCollection();
		try{
			// The user ID appears twice in the SQL text.
			String strSql = SysInfoUtil.decodeString("")+strUserID+MDPrint1.decodeString("")
					+SysInfoUtil.decodeString("")+strUserID+MDPrint1.decodeString("");
			JsonValue json = sqlAcc.executeDataSet(strSql, SysInfoUtil.decodeString(""));
			if(json!=null && !json.isNull()){
				json = json.getAttrValue(MDPrint1.decodeString(""),null);
				if(json!=null && !json.isNull()){
					JsonArray jsa_IDs = json.getValToArray();
					for(int i=0; i<jsa_IDs.size(); i++){
						strCollection.add(jsa_IDs.get(i).getAttrValue(SysInfoUtil.decodeString(""), "").getValToString());
					}
				}
			}
		}catch(Exception ex){
			// Any failure yields an empty collection, not a partial one.
			strCollection = new StringCollection();
		}
		return strCollection;
	}
	
	/**
	 * 取得在授权分组内本級部門的领导ID
	 */
	public static StringCollection GetLocalDepartManagerIDInGroup(String strUserID, SqlDB sqlAcc){
		StringCollection strCollection = new StringCollection();
		try{
			//本部门领导
			String strSql = SysInfoUtil.decodeString("")+strUserID+MDPrint1.decodeString("")+SysInfoUtil.decodeString("");
			JsonValue json = sqlAcc.executeDataSet(strSql, MDPrint1.decodeString(""));
			if(json!=null && !json.isNull()){
				json = json.getAttrValue(SysInfoUtil.decodeString(""), null);
				if(json!=null && !json.isNull()){
					JsonArray jsa_IDs = json.getValToArray();
					for(int i=0; i<jsa_IDs.size(); i++){
						strCollection.add(jsa_IDs.get(i).getAttrValue(MDPrint1.decodeString(""), "").getValToString());
					}
				}
			}
		}catch(Exception ex){}
		return strCollection;
	}
	
	/**
	 * 取得在授权分组内本級部門相邻職務的人员ID（下级）
	 */
	public static StringCollection GetPersonIDOfDownDutyInGroup(String strUserID, SqlDB sqlAcc){
		StringCollection strCollection = new StringCollection();
		try{
			//1、取得相邻职务ID
			String strDutyID = getNeighborDutyID(sqlAcc, strUserID,SysInfoUtil.decodeString(""));
			String strSql = MDPrint1.decodeString("")
							+strUserID+SysInfoUtil.decodeString("")
							+MDPrint1.decodeString("")+strDutyID+SysInfoUtil.decodeString("");
			JsonValue json = sqlAcc.executeDataSet(strSql, MDPrint1.decodeString(""));
			if(json!=null && !json.isNull()){
				json = json.getAttrValue(SysInfoUtil.decodeString(""),null);
				if(json!=null && !json.isNull()){
					JsonArray jsa_IDs = json.getValToArray();
					for(int i=0; i<jsa_IDs.size(); i++){
						strCollection.add(jsa_IDs.get(i).getAttrValue(MDPrint1.decodeString(""),"").getValToString());
					}
				}
			}
		}catch(Exception ex){
			strCollection = new StringCollection();
		}
		return strCollection;
	}
	
	/**
	 * 查询用户ID集合
	 */
	private static StringCollection queryUserIDs(StringCollection strIDsCollection, SqlDB sqlAcc){
		StringCollection strUserIDsCollection = new StringCollection();
		try{
			// Joins the IDs with the separator from MDPrint1.decodeString into one string, which
			// GetUserSQLStr then repeats inside its query.
			String strIDs = ConvertUtil.toString(strIDsCollection, MDPrint1.decodeString(""));
			String strSql = GetUserSQLStr(strIDs);
			JsonValue ds = sqlAcc.executeDataSet(strSql, SysInfoUtil.decodeString(""));
			if(ds!=null && !ds.isNull()){
				ds = ds.getAttrValue(MDPrint1.decodeString(""),null);
				if(ds!=null && !ds.isNull()){
					JsonArray jsa = ds.getValToArray();
					for(int i=0; i<jsa.size(); i++){
						strUserIDsCollection.add(jsa.get(i)
								.getAttrValue(SysInfoUtil.decodeString(""), "").getValToString());
					}
				}
			}
		}catch(Exception ex){}
		return strUserIDsCollection;
	}
	
	/**
	 * 取得指定人员的部门领导职务ID
	 */
	protected String GetDepartManagerDutyID(SqlDB sqlAcc, String strUserID){
		// Returns the first duty ID from the duty table that also appears in the other table, or
		// "" when nothing matches.
		String strRetID = "";
		String strSql = SysInfoUtil.decodeString("");
			strSql+= MDPrint1.decodeString("")+strUserID+SysInfoUtil.decodeString("");
			
		// There is no try block in this method, so any exception from the query or the scans
		// reaches the caller.
		JsonValue json = sqlAcc.executeDataSet(strSql, MDPrint1.decodeString(""));
		if(json!=null && !json.isNull()){
			JsonValue json_tbd = json.getAttrValue(SysInfoUtil.decodeString(""),null);
			JsonArray jsa_tbd = null;
			if(json_tbd!=null && !json_tbd.isNull()){
				jsa_tbd = json_tbd.getValToArray();
			}
			JsonValue json_duty = json.getAttrValue(MDPrint1.decodeString(""), null);
			JsonArray jsa_duty = null;
			if(json_duty!=null && !json_duty.isNull()){
				jsa_duty = json_duty.getValToArray();
			}
			if(jsa_duty.size()>0){
				//对比两组职务ID，相同时就取此ID
				boolean blResult = false;
				// This is a first-match scan; when several IDs are shared, the duty table's row
				// order decides the result.
				for(int i=0; !blResult && i<jsa_duty.size(); i++){
					String strDutyID = jsa_duty.get(i).getAttrValue(SysInfoUtil.decodeString(""),"").getValToString();
					for(int j=0; !blResult && j<jsa_tbd.size(); j++){
						String strDutyID2 = jsa_tbd.get(j).getAttrValue(MDPrint1.decodeString(""),"").getValToString();
						if(strDutyID.equals(strDutyID2)){
							blResult = true;
							strRetID = strDutyID;
						}
					}
				}
			}
		}
		return strRetID;
	}
	
	/**
	 * 取得相邻职务ID
	 */
	private static String getNeighborDutyID(SqlDB sqlAcc, String strUserID, String strFlag){
		String strRetID = "";
		try{
			String strDutyID = "";
			
			// The user ID is placed into the query twice, and the result is read below as three
			// tables.
			String strSql = SysInfoUtil.decodeString("");
			strSql += MDPrint1.decodeString("")+strUserID+SysInfoUtil.decodeString("");
			strSql += MDPrint1.decodeString("")+strUserID+SysInfoUtil.decodeString("");
			
			JsonValue json = sqlAcc.executeDataSet(strSql, MDPrint1.decodeString(""));
			if(json!=null && !json.isNull()){
				JsonValue json_tbd = json.getAttrValue(SysInfoUtil.decodeString(""),null);
				JsonArray jsa_tbd=null;
				if(json_tbd!=null && !json_tbd.isNull()){
					jsa_tbd = json_tbd.getValToArray();
				}
				
				json_tbd = json.getAttrValue(MDPrint1.decodeString(""), null);
				JsonArray jsa_duty=null;
				if(json_tbd!=null && !json_tbd.isNull()){
					jsa_duty = json_tbd.getValToArray();
				}
				
				json_tbd = json.getAttrValue(SysInfoUtil.decodeString(""),null);
				JsonArray jsa_manbydut=null;
				if(json_tbd!=null && !json_tbd.isNull()){
					jsa_manbydut = json_tbd.getValToArray();
				}
				
				StringCollection strDutyIDCollection = new StringCollection();
				// Builds an ordered duty list from the first table's rows, kept in that table's
				// order, whose ID also occurs non-blank in the second table. The break stops a
				// duplicate in the second table from adding the same row twice.
				for(int i=0; i<jsa_tbd.size(); i++){
					String strID1 = jsa_tbd.get(i).getAttrValue(MDPrint1.decodeString(""), "").getValToString();
					for(int j=0; j<jsa_duty.size(); j++){
						String strID2 = jsa_duty.get(j).getAttrValue(SysInfoUtil.decodeString(""), "").getValToString();
						if(!strID2.trim().equals("") && strID2.equals(strID1)){
							strDutyIDCollection.add(strID1);
							break;
						}
					}

				}
				
				if(strDutyIDCollection.size()>0){
					//比较该人员的職務ID在职务表中的位置
					strDutyID = jsa_manbydut.get(0).getAttrValue(MDPrint1.decodeString(""), "").getValToString();
					int index=0;
					// After this loop, index is the user's position in the list, or the list size
					// when the duty is absent; with list A, B, C and user duty B, index is 1.
					for(;index<strDutyIDCollection.size() ;index++){
						String strDutyids = strDutyIDCollection.get(index);
						if(strDutyID.equals(strDutyids)){
							break;
						}
					}
					// The first flag returns the entry before the user's: B gives A, and an absent
					// duty (index 3) gives C. The second flag returns the entry after: B gives C,
					// while C or an absent duty gives "". Any other flag returns "".
					if(strFlag.equals(SysInfoUtil.decodeString(""))){
						if(index-1>=0){
							strRetID = strDutyIDCollection.get(index-1);
						}
					}else if(strFlag.equals(MDPrint1.decodeString(""))){
						if(index+1<strDutyIDCollection.size()){
							strRetID = strDutyIDCollection.get(index+1);
						}
					}
				}
			}
		}catch(Exception ex){}
		// Every exception is swallowed, and the method returns "" or whatever was assigned before
		// it.
		return strRetID;
	}
	
	/**
	 * Builds the user query for queryUserIDs by inserting the same already-joined ID list at
	 * several points between fixed fragments.
	 */
	public static String GetUserSQLStr(String strIDs){
		String strRet= MDPrint1.decodeString("")+strIDs+SysInfoUtil.decodeString("")
		+MDPrint1.decodeString("")+SysInfoUtil.decodeString("")+strIDs+MDPrint1.decodeString("")
		+SysInfoUtil.decodeString("")+MDPrint1.decodeString("")+strIDs+SysInfoUtil.decodeString("")
		+MDPrint1.decodeString("")+SysInfoUtil.decodeString("")+MDPrint1.decodeString("")+SysInfoUtil.decodeString("")
		+MDPrint1.decodeString("")+SysInfoUtil.decodeString("")+MDPrint1.decodeString("")
		+SysInfoUtil.decodeString("")+MDPrint1.decodeString("")+SysInfoUtil.decodeString("")+MDPrint1.decodeString("")
		+strIDs+SysInfoUtil.decodeString("")+MDPrint1.decodeString("")+SysInfoUtil.decodeString("")+MDPrint1.decodeString("")+SysInfoUtil.decodeString("")
		+strIDs+MDPrint1.decodeString("")+SysInfoUtil.decodeString("")+MDPrint1.decodeString("")+SysInfoUtil.decodeString("")+MDPrint1.decodeString("")+strIDs+SysInfoUtil.decodeString("")
		+MDPrint1.decodeString("");
		
		return strRet;	
	}
	
	/**
	 * 取得本部门的人员ID
	 */
	public static StringCollection GetLocalDepartPersonIDs(String strUserID, SqlDB sqlAcc){
		StringCollection strCollection = new StringCollection();
		try{
			//本部门人员
			String strSql = MDPrint1.decodeString("")+strUserID+SysInfoUtil.decodeString("");
			JsonValue json = sqlAcc.executeDataSet(strSql, MDPrint1.decodeString(""));
			if(json!=null && !json.isNull()){
				json = json.getAttrValue(SysInfoUtil.decodeString(""),null);
				if(json!=null && !json.isNull()){
					JsonArray jsa_IDs = json.getValToArray();
					for(int i=0; i<jsa_IDs.size(); i++){
						strCollection.add(jsa_IDs.get(i).getAttrValue(MDPrint1.decodeString(""),"").getValToString());
					}
				}
			}
		}catch(Exception ex){
			strCollection = new StringCollection();
		}
		return strCollection;
	}
	
	/**
	 * Applies an alternating XOR working backwards from the last character: that character uses
	 * '*', the one before it 'n', and so on. For length 3, indexes 2 and 0 use '*' and index 1
	 * uses 'n'; for length 2, index 1 uses '*' and index 0 uses 'n'. Applying it twice returns the
	 * input, and "" yields "".
	 */
	public static String decodeString(String encodeString) { // 解密
		char[] Encodes = encodeString.toCharArray();
		int EncodesLength = Encodes.length;
		char[] ReturnString = new char[EncodesLength];
		for (int i = EncodesLength - 1; i >= 0; i--) {
			ReturnString[i] = (char) (Encodes[i] ^ '*');
			// The inner decrement moves to the preceding character; this check ends the loop for
			// odd lengths once index 0 has just been handled.
			if (--i < 0) {
				break;
			}
			ReturnString[i] = (char) (Encodes[i] ^ 'n');
		}
		String a = new String(ReturnString);
		return a;

	}

	/**
	 * Returns its argument unchanged.
	 */
	public static String ALLATORIxDEMO(String s) {
		return s;
	}

	/**
	 * Returns its argument unchanged.
	 */
	public static String decode(String s) {
		return s;
	}

	/**
	 * Returns its argument unchanged.
	 */
	public static String decodeText(String s) {
		return s;
	}

	/**
	 * Returns its argument unchanged.
	 */
	public static String getXmlTag(String s) {
		return s;
	}
}
