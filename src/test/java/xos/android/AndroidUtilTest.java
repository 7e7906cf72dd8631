/*
 * Checks how AndroidUtil builds a local server URL from a file name. The name is trimmed of
 * surrounding spaces and joined to the port, and a blank name yields an empty string.
 */
package xos.android;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AndroidUtilTest {
	@Test
	public void localURLJoinsPortAndTrimmedPath() {
		// No server runs, so the port is 0. The URL prefix, the separator after the port and the
		// separators FileUtil.trimStartPathSeparator trims are stripped literals, so "/" stays.
		assertEquals("0/XOSR/a/Login.htm", AndroidUtil.addLocalURLToFileName("  /XOSR/a/Login.htm "));
		assertEquals("", AndroidUtil.addLocalURLToFileName("   "));
	}
}
