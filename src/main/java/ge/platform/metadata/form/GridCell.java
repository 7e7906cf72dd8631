/*
 * Same two fields as FormGridCell, kept as a separate package-private type.
 */
package ge.platform.metadata.form;

import xos.metadata.schema.entity.form.info.InfoFormCell;

/**
 * 打印表单区域布局中的一个单元格(RenderViewUtil)
 */
class GridCell
{
	InfoFormCell oCell = null;	//占据该单元格的表单单元
	boolean bShow = false;		//是否在该单元格输出内容
}
