/*
 * Tracks the owner and the resume position during JSON parsing; nextIndex stays -1 until a value
 * is parsed.
 */
package xos.json;

/**
 * JSON解析位置: 解析完一个值后,nextIndex为下一个值的开始位置
 */
public class ParseCursor {
	Object owner;
	public int nextIndex = -1;

	public ParseCursor(Object owner) {
		this.owner = owner;
	}
}
