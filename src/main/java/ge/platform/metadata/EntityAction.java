/*
 * Exported with no methods of its own; its constructor passes null to the EntityBase constructor,
 * and everything else comes from EntityBase.
 */
package ge.platform.metadata;

import xos.ajax.ExportClass;

/**
 * 实体数据的Ajax访问类(默认实体对象)
 * MDUtil.getEntObj 在实体未指定实现类时创建本类，再以实体标识初始化
 */
@ExportClass(copyrightState = ExportClass.CopyrightStateRequirement.None, moduleID = "EntityAction")
public class EntityAction extends EntityBase {

    public EntityAction() {
        super(null);
    }
}
