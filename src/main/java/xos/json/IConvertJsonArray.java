/*
 * Lets a JSON array target receive its owning object and name the class to build for each element.
 */
package xos.json;

/**
 * JSON数组转换为集合时,集合可实现此接口以得到父对象和元素类型
 */
public interface IConvertJsonArray {
	void setParentForLoad(Object oParent);

	Class<?> getElementClassType();
}
