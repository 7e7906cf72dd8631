/*
 * Mutable holder of three int counters with package access, all starting at zero.
 */
package ge.platform.metadata.form;

/**
 * 列表列头的布局参数：所在行、合并列数、叶子列个数(RenderViewUtil)
 */
class ColumnLayoutInfo
{
	int iColSpan = 0;
	int iCurRow = 0;
	int iLeafNum = 0;
}
