package ge.platform.metadata.form.relform;

import ge.platform.metadata.form.SrcRelInfoComparator;

/**
 * 关联关系导航排序：按导航顺序(RelNavOrder)升序
 */
class EntRelInfoComparator extends SrcRelInfoComparator
{
}
