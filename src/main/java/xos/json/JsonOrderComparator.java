/*
 * Orders JsonValue nodes by a list of attribute rules, for use as a Comparator over nodes.
 * setOrderBy replaces the rule list, and compare walks it in order, so the first rule that
 * separates two nodes decides.
 */
package xos.json;

import java.math.BigDecimal;
import java.util.Comparator;

import xos.ConvertUtil;
import xos.lang.StringCollection;
import xos.lang.XArrayList;
import xos.thread.CacheHash;
import xos.thread.RWHashtable;

class JsonOrderComparator implements Comparator<Object> {

	final JsonValue owner;

	/**
	 * 排序规则列表,每条规则为 [字段名称, 是否升序]
	 */
	private XArrayList orderRules;

	/**
	 * 
	 * 设置结点排序规则
	 * 
	 * @param strOrderBy
	 *            String 排序规则
	 * @return boolean true成功 false失败
	 */
	public boolean setOrderBy(String strOrderBy) {
		// The text is split into items by the separator from RWHashtable.xorChars, and each item
		// into name and direction by the one from CacheHash.xorChars; the direction is lower-cased
		// before it is checked, and items with a blank name are dropped. Returns false when no
		// rule survives, leaving the list empty.
		boolean isSuccess = true;
		orderRules.clear();
		StringCollection sc = ConvertUtil.toStringColl(strOrderBy, RWHashtable
				.xorChars(""));
		int nLength = sc.size();
		for (int i = 0; i < nLength; i++) {
			String item = sc.get(i);
			StringCollection scCol = ConvertUtil.toStringColl(item, CacheHash
					.xorChars(""));
			if (scCol.size() > 0) {
				String strName = scCol.get(0).trim();
				boolean isAsc = true;

				if (strName.length() > 0) {
					if (scCol.size() > 1) {
						String strDirect = scCol.get(1).toLowerCase();
						isAsc = strDirect.equals("") ? true
								: false;
					}

					XArrayList oRule = new XArrayList();
					oRule.add(strName);
					oRule.add(isAsc);
					orderRules.add(oRule);
				}
			}
		}

		if (orderRules.size() <= 0)
			isSuccess = false;

		return isSuccess;
	}

	/**
	 * 
	 * 比较结点大小
	 * 
	 * @param oLeft
	 *            Object 左结点
	 * @param oRight
	 *            Object 右结点
	 * @return int 小于零小于;等于零等于;大于零大于
	 */
	@Override
	public int compare(Object oLeft, Object oRight) {
		JsonValue oLeftNode = (JsonValue) oLeft;
		JsonValue oRightNode = (JsonValue) oRight;

		int ret = 0;
		int nRuleLength = orderRules.size();
		for (int i = 0; i < nRuleLength; i++) {

			XArrayList rule = (XArrayList) orderRules.get(i);
			String strOrderName = rule.get(0).toString();
			Boolean isAsc = (Boolean) rule.get(1);

			// The left value's type picks the comparison: String, Boolean and BigDecimal compare
			// natively, while other types give 0 and fall through to the next rule.
			JsonValue oLeftValue = oLeftNode.getAttrValue(strOrderName, null);
			JsonValue oRightValue = oRightNode
					.getAttrValue(strOrderName, null);
			ret = 0;
			if (oLeftValue.isNull() == false && oRightValue.isNull() == false) {
				Object value = oLeftValue.getValue();
				if (value instanceof String) {
					String strLeft = oLeftValue.getValToString();
					String strRight = oRightValue.getValToString();

					ret = strLeft.compareTo(strRight);
				} else if (value instanceof Boolean) {
					Boolean isLeft = oLeftValue.getValToBool();
					Boolean isRight = oRightValue.getValToBool();

					ret = isLeft.compareTo(isRight);
				} else if (value instanceof BigDecimal) {
					BigDecimal bdLeft = oLeftValue.getValToDecimal();
					BigDecimal bdRight = oRightValue.getValToDecimal();

					ret = bdLeft.compareTo(bdRight);
				}
			} else if (oLeftValue.isNull() == true
					&& oRightValue.isNull() == true) {
				ret = 0;
			} else if (oLeftValue.isNull() == true) {
				ret = -1;
			} else if (oRightValue.isNull() == true) {
				ret = 1;
			}
			if (ret == 0) {
				continue;
			} else {
				// Descending only flips the sign to -1 or 1: with values 3 and 5, BigDecimal gives
				// -1, which becomes 1, so the node holding 5 comes first.
				if (isAsc == false) {
					ret = ret > 0 ? -1 : 1;
				}
				break;
			}
		}
		return ret;
	}

	JsonOrderComparator(JsonValue oOwner) {
		this.owner = oOwner;
		this.orderRules = new XArrayList();
	}

}
