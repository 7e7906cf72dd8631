/*
 * Checks that setAt replaces the character at the first and last positions and that insert at
 * position 0 puts the text in front.
 */
package xos;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StringUtilTest {
	@Test
	public void setAtAndInsertWorkAtTheIndex() {
		assertEquals("xbc", StringUtil.setAt("abc", 0, 'x'));
		assertEquals("abx", StringUtil.setAt("abc", 2, 'x'));
		assertEquals("xyabc", StringUtil.insert("abc", 0, "xy"));
	}
}
