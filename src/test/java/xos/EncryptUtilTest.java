/*
 * Checks EncryptUtil's MD5 digest and the triple-DES round trip with a key and IV derived from
 * strings.
 */
package xos;

import static org.junit.Assert.*;

import org.junit.Test;

public class EncryptUtilTest {
	@Test
	public void md5() {
		assertEquals("900150983cd24fb0d6963f7d28e17f72", EncryptUtil.getMd5Hash("abc").toLowerCase());
	}

	@Test
	public void des3RoundTripWithDerivedKey() {
		String key = EncryptUtil.convertDES3Key("user" + "pw" + "user");
		String iv = EncryptUtil.convertDES3IV("pw" + "user" + "pw");
		String text = "密码 secret 123";
		String enc = EncryptUtil.encryptBase64ByDES3(key, iv, text);
		assertNotEquals(text, enc);
		assertEquals(text, EncryptUtil.decryptBase64ByDES3(key, iv, enc));

		String otherKey = EncryptUtil.convertDES3Key("other");
		// A different key does not give back the text, and a null cipher text decrypts to an empty
		// string.
		assertNotEquals(text, EncryptUtil.decryptBase64ByDES3(otherKey, iv, enc));
		assertEquals("", EncryptUtil.decryptBase64ByDES3(key, iv, null));
	}
}
