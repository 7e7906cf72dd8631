/*
 * Collects permission members from one JSON record or an array of records into two parallel string
 * lists, one of ids and one of types. getUserIDColl then returns the ids whose type equals the
 * stored user type. init must run first: it clears both lists and stores the user type before
 * checking the input, so a null input still resets them and returns false.
 */
package ge.platform.sys.user;

import xos.json.JsonArray;
import xos.json.JsonValue;
import xos.lang.StringCollection;
import xos.sql.db.SqlDB;

/**
 * 权限成员集合：权限记录中的成员（成员id + 成员类型）
 */
public class Members {
	private StringCollection memberIds = new StringCollection();
	private StringCollection memberTypes = new StringCollection();
	private String userType = "";

	public Members() {
	}

	/**
	 * 从权限记录中读取成员
	 * @param jMembers 权限记录（数组或单条记录）
	 * @param strMemberIdAttr 成员id字段
	 * @param strMemberTypeAttr 成员类型字段
	 * @param strUserType 表示“用户”的成员类型值
	 */
	public boolean init(JsonValue jMembers, String strMemberIdAttr, String strMemberTypeAttr, String strUserType) {
		memberIds.clear();
		memberTypes.clear();
		userType = strUserType;
		if (jMembers == null || jMembers.isNull()) {
			return false;
		}
		if (jMembers.isArray()) {
			JsonArray jArr = jMembers.getValToArray();
			for (int i = 0, iCount = jArr.size(); i < iCount; i++) {
				addMember(jArr.get(i), strMemberIdAttr, strMemberTypeAttr);
			}
		} else {
			addMember(jMembers, strMemberIdAttr, strMemberTypeAttr);
		}
		return true;
	}

	private void addMember(JsonValue jItem, String strMemberIdAttr, String strMemberTypeAttr) {
		if (jItem != null && !jItem.isNull()) {
			String strId = jItem.getAttrValue(strMemberIdAttr, "").getValToString();
			// Items with an empty id are skipped entirely, which keeps the two lists the same
			// length and aligned by index.
			if (strId != null && strId.length() > 0) {
				memberIds.add(strId);
				memberTypes.add(jItem.getAttrValue(strMemberTypeAttr, "").getValToString());
			}
		}
	}

	/**
	 * 成员中的用户id集合（类型为用户的成员）
	 */
	public StringCollection getUserIDColl(SqlDB sqlAcc) {
		StringCollection oColl = new StringCollection();
		for (int i = 0, iCount = memberIds.size(); i < iCount; i++) {
			String strId = memberIds.get(i);
			// Duplicates are dropped, keeping the first occurrence: ids [a, b, a] with types [U,
			// G, U] and user type U give [a].
			if (memberTypes.get(i).equals(userType) && !oColl.contains(strId)) {
				oColl.add(strId);
			}
		}
		return oColl;
	}
}
