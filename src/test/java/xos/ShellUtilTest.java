package xos;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ShellUtilTest {
	/** More output than a pipe holds: both output streams are read while the command runs. */
	@Test(timeout = 60000)
	public void execWaitEndReturnsAllOfALongOutput() throws Exception {
		StringBuilder out = new StringBuilder();
		assertTrue(ShellUtil.execWaitEnd("seq 1 30000", out, "UTF-8"));
		assertTrue(out.toString().endsWith("2999930000"));
		assertTrue(ShellUtil.execWaitEnd("seq 1 30000", null, "UTF-8"));
	}
}
