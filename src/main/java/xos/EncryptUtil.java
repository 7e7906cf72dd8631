/*
 * MD5 hashing plus triple-DES in CBC mode with PKCS5 padding, with keys and IVs passed as Base64
 * strings. Keys and IVs are either derived from any text through its MD5 or generated at random.
 * Byte-level encrypt and decrypt both go through des3, and the string versions wrap UTF-8 and
 * Base64 around them. Failures never throw; they come back as null or an empty string.
 */
package xos;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * MD5与三重DES加解密; 三重DES的密钥(24字节)与向量(8字节)以Base64串表示
 */
public class EncryptUtil {
	private static final String DES3 = "DESede";
	private static final String DES3_CIPHER = "DESede/CBC/PKCS5Padding";

	/**
	 * 取字符串(UTF-8)的MD5,返回32位大写十六进制串
	 */
	public static String getMd5Hash(String str) {
		if (str == null)
			return "";
		try {
			byte[] hash = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			// Each byte prints as two uppercase hex digits, so the 16 digest bytes become 32
			// characters.
			for (byte b : hash)
				sb.append(String.format("%02X", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	private static byte[] md5(String str) throws Exception {
		return MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * 由任意字符串生成三重DES密钥串(MD5的16字节再接前8字节)
	 */
	public static String convertDES3Key(String str) {
		if (str == null)
			return null;
		try {
			byte[] hash = md5(str);
			byte[] key = new byte[24];
			// The 24-byte key is digest bytes 0 to 15 followed by bytes 0 to 7 again, so the third
			// DES key equals the first. Base64 of 24 bytes is 32 characters.
			System.arraycopy(hash, 0, key, 0, 16);
			System.arraycopy(hash, 0, key, 16, 8);
			return Base64Codec.encode(key);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 由任意字符串生成三重DES向量串(MD5的前8字节)
	 */
	public static String convertDES3IV(String str) {
		if (str == null)
			return null;
		try {
			byte[] iv = new byte[8];
			// Eight bytes, the DES block size that CBC needs, which Base64-encode to 12
			// characters.
			System.arraycopy(md5(str), 0, iv, 0, 8);
			return Base64Codec.encode(iv);
		} catch (Exception e) {
			return null;
		}
	}

	public static String generateDES3KeyString() {
		try {
			return Base64Codec.encode(KeyGenerator.getInstance(DES3).generateKey().getEncoded());
		} catch (Exception e) {
			return null;
		}
	}

	public static String generateDES3IVString() {
		byte[] iv = new byte[8];
		// A random 8-byte IV, which gives 12 Base64 characters.
		new SecureRandom().nextBytes(iv);
		return Base64Codec.encode(iv);
	}

	private static byte[] des3(int mode, String strKey, String strIV, byte[] data) {
		if (strKey == null || strIV == null || data == null)
			return null;
		try {
			Cipher cipher = Cipher.getInstance(DES3_CIPHER);
			// Any exception becomes null. Examples are an IV that does not decode to 8 bytes, an
			// unusable key, or a padding failure on decrypt.
			cipher.init(mode, new SecretKeySpec(Base64Codec.decode(strKey), DES3),
					new IvParameterSpec(Base64Codec.decode(strIV)));
			return cipher.doFinal(data);
		} catch (Exception e) {
			return null;
		}
	}

	/** 加密,失败返回null */
	public static byte[] encryptByDES3(String strKey, String strIV, byte[] data) {
		return des3(Cipher.ENCRYPT_MODE, strKey, strIV, data);
	}

	/** 解密,失败返回null */
	public static byte[] decryptByDES3(String strKey, String strIV, byte[] data) {
		return des3(Cipher.DECRYPT_MODE, strKey, strIV, data);
	}

	/** 加密字符串(UTF-8),返回Base64密文,失败返回空串 */
	public static String encryptBase64ByDES3(String strKey, String strIV, String str) {
		byte[] data = str == null ? null : encryptByDES3(strKey, strIV, str.getBytes(StandardCharsets.UTF_8));
		return data == null ? "" : Base64Codec.encode(data);
	}

	/** 解密Base64密文,返回字符串,失败返回空串 */
	public static String decryptBase64ByDES3(String strKey, String strIV, String str) {
		byte[] data = null;
		// Base64 decoding can throw on malformed input, which also ends in an empty string, the
		// same result as an empty plaintext.
		try {
			if (str != null)
				data = decryptByDES3(strKey, strIV, Base64Codec.decode(str));
		} catch (Exception e) {
		}
		return data == null ? "" : new String(data, StandardCharsets.UTF_8);
	}
}
