/*
 * Memoizes the display text of relation attribute values, keyed by related entity and record id,
 * so each distinct value costs at most one record read per instance. It uses the SqlDB passed in
 * and never closes it.
 */
package ge.platform.metadata.form;

import ge.platform.metadata.EntityBase;
import ge.platform.metadata.MDUtil;

import xos.json.JsonValue;
import xos.lang.XHashtable;
import xos.metadata.schema.EntAttrInfo;
import xos.metadata.schema.EntInfo;
import xos.sql.db.SqlDB;

/**
 * 打印时关联属性值的显示文本缓存：关联记录编号 -> 关联记录标题
 */
public class AttrValueCache
{
	private SqlDB sqlAcc = null;
	private XHashtable textHas = new XHashtable();

	public AttrValueCache(SqlDB sqlAcc)
	{
		this.sqlAcc = sqlAcc;
	}

	/**
	 * 取关联属性某个值(关联记录编号)的显示文本，找不到关联记录时返回值本身
	 */
	public String getArrayText(EntAttrInfo field, String strValue)
	{
		EntInfo relEnt = field.getRelEntInfo();
		// Values with no related entity, and null or empty values, are returned as they are and
		// are not cached.
		if (relEnt == null || strValue == null || strValue.length() <= 0)
		{
			return strValue;
		}
		// For example, entity UID E1 and value 7 give the key E1/7, so equal ids in different
		// entities do not share an entry.
		String strKey = relEnt.getEntUID() + "/" + strValue;
		Object obj = textHas.get(strKey);
		if (obj != null)
		{
			return obj.toString();
		}
		String sText = strValue;
		EntityBase entObj = MDUtil.getEntObj(relEnt);
		if (entObj != null && sqlAcc != null)
		{
			JsonValue jRecord = entObj.getRecord(sqlAcc, strValue, false);
			if (jRecord != null)
			{
				String sTitle = jRecord.getAttrValue(relEnt.getRecTitleAttrId(), "").getValToString();
				if (sTitle.length() > 0)
				{
					sText = sTitle;
				}
			}
		}
		// The fallback is cached too, so a value whose record or title is missing is looked up
		// only once.
		textHas.put(strKey, sText);
		return sText;
	}
}
