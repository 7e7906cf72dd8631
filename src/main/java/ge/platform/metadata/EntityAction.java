package ge.platform.metadata;

import xos.ajax.ExportClass;
import xos.ajax.ExportMethod;
import xos.json.JsonValue;

/**
 * 实体数据的Ajax访问类(默认实体对象)
 * MDUtil.getEntObj 在实体未指定实现类时创建本类，再以实体标识初始化
 */
@ExportClass(copyrightState = ExportClass.CopyrightStateRequirement.None, moduleID = "EntityAction")
public class EntityAction extends EntityBase {

    public EntityAction() {
        super(null);
    }

    /**
     * @功能 获得列表视图的数据集(按读权限过虑,分页)
     * @参数 strEntId 实体编号
     * @参数 strViewID 视图标识
     * @参数 strWhere 数据过虑条件
     * @参数 strOrderBy 排序属性
     * @参数 iPageSize 分页大小
     * @参数 iCurrentPageIndex 当前页号
     * @返回 记录集(返回JSON格式数据)
     */
    @ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
    public JsonValue GetViewDataSet(String strEntId, String strViewID, String strWhere, String strOrderBy, int iPageSize, int iCurrentPageIndex) {
        if (!this.initEntById(strEntId)) {
            return null;
        }
        return this.getViewDataSetByRead(strViewID, strWhere, strOrderBy, iPageSize, iCurrentPageIndex);
    }
}
