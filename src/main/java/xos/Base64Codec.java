/*
 * Thin wrapper over java.util.Base64. encode emits standard Base64 without line breaks, and decode
 * uses the MIME decoder.
 */
package xos;

import java.util.Base64;

/**
 * Base64编解码
 */
public class Base64Codec {
	public static String encode(byte[] byteArr) {
		return Base64.getEncoder().encodeToString(byteArr);
	}

	/** 解码,忽略换行等非Base64字符 */
	public static byte[] decode(String str) {
		return Base64.getMimeDecoder().decode(str);
	}
}
