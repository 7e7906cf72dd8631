/*
 * Mutable pair of int coordinates with package access, both starting at zero.
 */
package ge.platform.metadata.form;

/**
 * 打印表单区域布局的当前单元格游标(RenderViewUtil)
 */
class GridCursor
{
	int X = 0;	//列
	int Y = 0;	//行
}
