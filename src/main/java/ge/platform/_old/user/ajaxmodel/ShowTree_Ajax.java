/*
 * Turns database rows into JSON trees for Ajax callers and deletes tree records.
 * GetRowTreebyDeptCode reads top-level rows, copies chosen columns into new nodes, then calls
 * buildChildren, which queries each node's children by that node's code and recurses depth-first,
 * attaching each level as an array. GetRowTreebyRoleID builds a flat node list without recursion.
 * The two delete methods splice one escaped identifier into several SQL fragments and run them as
 * a single executeNonQuery call, and getCode looks up a code value under a parent code.
 */
package ge.platform._old.user.ajaxmodel;

import ge.platform._old.ajaxmodel.BaseAjax;
import ge.platform.sys.log.LogUtil;
import ge.platform.sys.user.action.UserAction;

import xos.ConvertUtil;
import xos.ajax.ExportClass;
import xos.ajax.ExportMethod;
import xos.json.JsonArray;
import xos.json.JsonValue;
import xos.lang.XOSBResult;
import xos.sql.db.SqlDB;

/**
 * ajax模块
 */
@ExportClass(
	moduleID="ShowTree_Ajax",
	copyrightState=ExportClass.CopyrightStateRequirement.None)
public class ShowTree_Ajax extends BaseAjax {
	
	
	/**
	 * Runs one query per node. If the query or its row set comes back null, it returns without
	 * touching pOrgNode. If the row set is empty, an empty array is still attached.
	 */
	private void buildChildren(JsonValue pOrgNode, String strNodeCode) {
		String sql = UserAction.decodeString("");
		// The code condition is added only for a non-null, non-empty code, so an empty code
		// queries without it.
		if (strNodeCode != null && strNodeCode.length() > 0) {
			sql +=LogUtil.decodeString("")
				+strNodeCode
				+UserAction.decodeString("");
		}
		sql += LogUtil.decodeString("");
		
		// The data set is wrapped, so its rows are read from a named attribute on the next line.
		JsonValue dtChild = getSqlDB().executeDataSet(sql, UserAction.decodeString(""));
		if (dtChild == null || dtChild.isNull())
			return;
		
		dtChild = dtChild.getAttrValue(LogUtil.decodeString(""), null);
		if (dtChild == null || dtChild.isNull())
			return;
		
		JsonArray children = dtChild.getValToArray();
		JsonArray pArray = new JsonArray();
		
		for (int i = 0; i < children.size(); i++) {	
			JsonValue pRow = children.get(i);
			JsonValue pNewRow = new JsonValue();
			// This row value is stored on the new node and is also the key for the next level's
			// query.
			String subNode=pRow.getAttrValue(UserAction.decodeString(""), "").getValToString();
			pNewRow.setAttrValue(LogUtil.decodeString(""), pRow.getAttrValue(UserAction.decodeString(""), "").getValToString(), true);
			pNewRow.setAttrValue(LogUtil.decodeString(""), pRow.getAttrValue(UserAction.decodeString(""), "").getValToString(), true);
			pNewRow.setAttrValue(LogUtil.decodeString(""), pRow.getAttrValue(UserAction.decodeString(""), "").getValToString(), true);
			pNewRow.setAttrValue(LogUtil.decodeString(""), UserAction.decodeString(""), true);
			pNewRow.setAttrValue(LogUtil.decodeString(""), subNode,true);
			// Recursing before the add means each node is complete, with its whole subtree, when
			// it joins the array.
			buildChildren(pNewRow,subNode);

			pArray.add(pNewRow);				
		}

		pOrgNode.setAttrValue(UserAction.decodeString(""), pArray);
	}
	
	@ExportMethod(
			rightState = ExportMethod.RightStateRequirement.Guest)
	public XOSBResult GetRowTreebyDeptCode(String PCode){
		XOSBResult r = new XOSBResult();
		
		//得到部门信息
		String sql=LogUtil.decodeString("");
		SqlDB db=this.getSqlDB();
		// Only a null PCode skips the filter. An empty string still adds it, unlike the length
		// check in buildChildren.
		if(null!=PCode){
			sql=sql+UserAction.decodeString("")+SqlDB.toDBString(PCode)+LogUtil.decodeString("");
		}
		sql +=UserAction.decodeString("");
		JsonValue vSql = new JsonValue();
		
		JsonValue jData = db.executeDataSet(sql, LogUtil.decodeString(""));
		if(null == jData || jData.isNull())
			return r;
		jData = jData.getAttrValue(UserAction.decodeString(""), null);
		if(null == jData || jData.isNull())
			return r;
		
		JsonArray children=jData.getValToArray();
		for(int i=0;i<children.size();i++){
			JsonValue ch = children.get(i);
			JsonValue pNewRow = new JsonValue();
			String strDeptCode=ch.getAttrValue(LogUtil.decodeString(""), "").getValToString();
			pNewRow.setAttrValue(UserAction.decodeString(""), ch.getAttrValue(LogUtil.decodeString(""), "").getValToString(),true);
			pNewRow.setAttrValue(UserAction.decodeString(""), ch.getAttrValue(LogUtil.decodeString(""), "").getValToString(),true);
			pNewRow.setAttrValue(UserAction.decodeString(""), ch.getAttrValue(LogUtil.decodeString(""), "").getValToString(),true);
			pNewRow.setAttrValue(UserAction.decodeString(""), LogUtil.decodeString(""),true);
			pNewRow.setAttrValue(UserAction.decodeString(""), strDeptCode,true);
			// This extra boolean attribute is set only on top-level nodes. Nodes built by
			// buildChildren never get it.
			pNewRow.setAttrValue(LogUtil.decodeString(""), true,true);
			buildChildren(pNewRow,strDeptCode);
			vSql.appendArrItem(pNewRow);
		}
		r.bResult=true;
		// The caller receives the node array as a JSON string, not as a JsonValue.
		r.oResult=vSql.toJSONString();
		return r;
	}
	
	/**
	 * 删除树中的某个节点
	 */
	@ExportMethod(
			rightState = ExportMethod.RightStateRequirement.Login)
	public XOSBResult Del_Tree_DeptInfoById(String strDeptID){
		// Two chained scalar queries decide whether the delete may run. The first query's result
		// is spliced into the second, which yields a count.
		XOSBResult xRet = new XOSBResult();
		SqlDB db=this.getSqlDB();
		strDeptID=SqlDB.toDBString(strDeptID);

		String sqlDel=LogUtil.decodeString("");
		sqlDel =sqlDel+strDeptID+UserAction.decodeString("");
		sqlDel=db.executeScalar(sqlDel).getValToString();
		sqlDel=LogUtil.decodeString("")+sqlDel+UserAction.decodeString("");
		JsonValue val=db.executeScalar(sqlDel);
		// A value that does not convert to an int becomes 0, which still allows the delete.
		int intCount=ConvertUtil.toInt(val, 0);
		// For example, a count of 3 skips the delete and returns bResult false with an empty
		// strError.
		if(intCount <=1){
			sqlDel =LogUtil.decodeString("")+strDeptID+UserAction.decodeString("");
			sqlDel=sqlDel+LogUtil.decodeString("")+strDeptID+UserAction.decodeString("");
			sqlDel=sqlDel+LogUtil.decodeString("")+strDeptID+UserAction.decodeString("");
			sqlDel=sqlDel+LogUtil.decodeString("")+strDeptID+UserAction.decodeString("");
			sqlDel=sqlDel+LogUtil.decodeString("")+strDeptID+UserAction.decodeString("");
			sqlDel=sqlDel+LogUtil.decodeString("")+strDeptID+UserAction.decodeString("");
			sqlDel=sqlDel+LogUtil.decodeString("")+strDeptID+UserAction.decodeString("");
			// All seven statements run in one call. Any r of 0 or more counts as success, even
			// when no rows were affected.
			int r=db.executeNonQuery(sqlDel);			
			if(r >=0){
				xRet.bResult=true;
			}else{
				xRet.bResult=false;
			}	
		}else{
			xRet.bResult=false;
			xRet.strError="";
		}
			
		return xRet;
	}
	
	public String getCode(SqlDB db, String strBiaoName, String strFieldName, 
			String strCode, String strReturn){
		String strSQL="";
		String strTreeCode=strCode;
		// One fragment is appended per character of strReturn. With a three-character strReturn,
		// three fragments follow strCode, and the resulting length is embedded in the query.
		for(int i=0;i<strReturn.length();i++){
			strTreeCode=strTreeCode+LogUtil.decodeString("");
		}
		// The SQL variant depends on the connection's DBSign. If neither comparison matches,
		// strSQL stays the empty literal.
		if(db.getDSN().DBSign.equals(UserAction.decodeString(""))){
			strSQL=LogUtil.decodeString("")+strFieldName+UserAction.decodeString("")
							+strTreeCode.length()+LogUtil.decodeString("")+strBiaoName+UserAction.decodeString("")
							+strFieldName+LogUtil.decodeString("")+strTreeCode+UserAction.decodeString("")
							+strFieldName+LogUtil.decodeString("");
		 }else if (db.getDSN().DBSign.equals(UserAction.decodeString(""))){		
			strSQL=LogUtil.decodeString("")+strFieldName+UserAction.decodeString("")
							+strTreeCode.length()+LogUtil.decodeString("")+strBiaoName+UserAction.decodeString("")
							+strFieldName+LogUtil.decodeString("")+strTreeCode+UserAction.decodeString("")
							+strFieldName+LogUtil.decodeString("");
		}				
		JsonValue valCode = db.executeScalar(strSQL);			
		// A non-null scalar result replaces strReturn outright. Otherwise a non-empty strCode is
		// prefixed, so strCode "01" and strReturn "001" give "01001". An empty strCode leaves
		// strReturn unchanged.
		if (valCode != null && !valCode.isNull()){
			strReturn=valCode.getValToString();
		} else if (strCode.length() > 0){
			strReturn = strCode+strReturn;
		}
		return strReturn;
	}
	
	/**
	 * 删除树中的某个节点
	 */
	@ExportMethod(
			rightState = ExportMethod.RightStateRequirement.Login)
	public XOSBResult Del_Tree_RoleInfoById(String strRoleId){
		XOSBResult xRet = new XOSBResult();
		SqlDB db=this.getSqlDB();
		strRoleId=SqlDB.toDBString(strRoleId);
		// Four fragments, each carrying the escaped id, are joined into one statement string.
		// Unlike the department delete, no count check guards this one.
		String sqlDel=LogUtil.decodeString("");
		sqlDel =sqlDel+strRoleId+UserAction.decodeString("");
		sqlDel=sqlDel+LogUtil.decodeString("")+strRoleId+UserAction.decodeString("");
		sqlDel=sqlDel+LogUtil.decodeString("")+strRoleId+UserAction.decodeString("");
		sqlDel=sqlDel+LogUtil.decodeString("")+strRoleId+UserAction.decodeString("");
		int r=db.executeNonQuery(sqlDel);			
		if(r >=0){
			xRet.bResult=true;
		}else{
			xRet.bResult=false;
		}				
		return xRet;
	}
	
	@ExportMethod(
			rightState = ExportMethod.RightStateRequirement.Guest)
	public XOSBResult GetRowTreebyRoleID(String strRoleID){
		// Builds a flat list of nodes, one per row, with no buildChildren call and no child
		// arrays.
		XOSBResult xRet = new XOSBResult();		
		String sql=UserAction.decodeString("");
		SqlDB sqlAcc=this.getSqlDB();
		if (strRoleID != null && strRoleID.length() > 0){
			sql +=LogUtil.decodeString("")+SqlDB.toDBString(strRoleID)+UserAction.decodeString("");
		}
		sql +=LogUtil.decodeString("");
		JsonValue vSql = new JsonValue();
		
		JsonValue jData = sqlAcc.executeDataSet(sql, UserAction.decodeString(""));
		if(null == jData || jData.isNull())
			return xRet;
		jData = jData.getAttrValue(LogUtil.decodeString(""), null);
		if(null == jData || jData.isNull())
			return xRet;
		
		JsonArray children=jData.getValToArray();
		for(int i=0;i<children.size();i++){
			JsonValue ch = children.get(i);
			JsonValue pNewRow = new JsonValue();
			pNewRow.setAttrValue(UserAction.decodeString(""), ch.getAttrValue(LogUtil.decodeString(""), "").getValToString(),true);
			pNewRow.setAttrValue(UserAction.decodeString(""), ch.getAttrValue(LogUtil.decodeString(""), "").getValToString(),true);
			pNewRow.setAttrValue(UserAction.decodeString(""), ch.getAttrValue(LogUtil.decodeString(""), "").getValToString(),true);
			// This attribute is set to the literal empty string on every node.
			pNewRow.setAttrValue(UserAction.decodeString(""), "",true);
			pNewRow.setAttrValue(LogUtil.decodeString(""), UserAction.decodeString(""),true);
			vSql.appendArrItem(pNewRow);
		}
		xRet.bResult=true;
		// As in the department tree, the result is the node array serialized to a JSON string.
		xRet.oResult=vSql.toJSONString();
		return xRet;
	}
}
