/*
 * Lets an object filled from JSON receive its owning object during loading.
 */
package xos.json;

/**
 * JSON对象转换为类对象时,对象可实现此接口以得到父对象
 */
public interface IConvertJsonObject {
	void setParentForLoad(Object oParent);
}
