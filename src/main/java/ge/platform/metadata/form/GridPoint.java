/*
 * Same int pair as GridCursor, kept as a separate package-private type.
 */
package ge.platform.metadata.form;

/**
 * 表单区域布局的当前单元格位置(RenderFormUtil)
 */
class GridPoint
{
	int X = 0;	//列
	int Y = 0;	//行
}
