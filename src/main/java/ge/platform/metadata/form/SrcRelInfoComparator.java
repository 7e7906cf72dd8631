/*
 * Orders EntRelInfo objects ascending by navigation order, each converted to an int by
 * ConvertUtil.toInt.
 */
package ge.platform.metadata.form;

import java.util.Comparator;

import xos.ConvertUtil;
import xos.metadata.schema.EntRelInfo;

/**
 * 关联关系导航排序：按导航顺序(RelNavOrder)升序
 */
public class SrcRelInfoComparator implements Comparator<Object>
{
	@Override
	public int compare(Object o1, Object o2)
	{
		int iOrder1 = ConvertUtil.toInt(((EntRelInfo) o1).getRelNavOrder());
		int iOrder2 = ConvertUtil.toInt(((EntRelInfo) o2).getRelNavOrder());
		// Integer.compare avoids the overflow that subtracting two extreme orders could cause.
		return Integer.compare(iOrder1, iOrder2);
	}
}
