package xos.android;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AndroidUtilTest {
	@Test
	public void localURLJoinsPortAndPathWithoutLeadingSeparator() {
		// No server runs, so the port is 0; the URL prefix and separator are stripped literals.
		assertEquals("0XOSR/a/Login.htm", AndroidUtil.addLocalURLToFileName("  /XOSR/a/Login.htm "));
		assertEquals("", AndroidUtil.addLocalURLToFileName("   "));
	}

	@Test
	public void pathHelpersGiveEmptyPathForEmptyName() {
		assertEquals("", AndroidUtil.addExtXOSPathToFileName(""));
		assertEquals("", AndroidUtil.addAppViewsPathToFileName(""));
	}
}
