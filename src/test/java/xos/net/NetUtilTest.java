package xos.net;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class NetUtilTest
{
	@Test
	public void tokenIsRefusedWhileItsFormatLiteralsAreStripped()
	{
		// getToken formats "key,expiry,md5" with a stripped pattern; checkToken cannot split it again
		String token = NetUtil.getToken("sign", "app", "secret", 3600L);
		assertFalse(NetUtil.checkToken(token, "sign", "app", "secret", true));
		assertFalse(NetUtil.checkToken("", "sign", "app", "secret", false));
	}
}
