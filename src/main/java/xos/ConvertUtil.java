/*
 * Converts values between Java types and textual or binary forms. It turns boxed numbers and
 * strings into primitives with a default fallback, writes primitives to and reads them from
 * little-endian byte arrays, and encodes bytes as hex or Base64. It also splits delimited strings
 * into lists and key/value maps and joins them back, formats and parses DateTime values with fixed
 * patterns, and maps characters to pinyin. The object-to-number methods share one shape: dispatch
 * on the exact runtime class, otherwise parse toString(), and on failure retry after a cleanup
 * step. toStringColl is the splitting core used by toDictionary, toFormatString and ipStrToLong.
 * The only shared state is the pinyin table that toPinyin builds lazily.
 */
package xos;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import xos.lang.ByteBuilder;
import xos.lang.DateTime;
import xos.lang.StringCollection;
import xos.lang.XHashBase;
import xos.lang.XHashtable;
import xos.lang.XListHash;
import xos.lang.XSortedHash;

/**
 * 类型转换工具类
 */
public final class ConvertUtil {
	/**
	 * 字符数组
	 */
	private static final char hexChars[] = { '0', '1', '2', '3', '4', '5', '6',
			'7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
	/**
	 * 十六进制字符串
	 */
	private static String hexDigits = "0123456789ABCDEF";
	/**
	 * 拼音与汉字对照表，首次使用时加载
	 */
	private static XHashtable pinyinTable = null;

	/**
	 * 转换成单精度浮点数
	 * 
	 * @param objValue 要转换的值
	 * @param defValue 默认值
	 * @return 单精度浮点数
	 */
	public static float toFloat(Object objValue, float defValue) {
		// Starts from the default, which is returned unchanged when objValue is null or when both
		// parse attempts throw.
		float nRtnValue = defValue;
		if (objValue != null) {
			try {
				// getClass on a boxed value returns the wrapper class, so the wrapper comparisons
				// are the ones that match. Any other runtime class, including a String, falls
				// through to the text parse.
				Class objType = objValue.getClass();
				if (objType == java.math.BigDecimal.class) {
					nRtnValue = ((java.math.BigDecimal) objValue).floatValue();
				} else if (objType == int.class || objType == Integer.class) {
					nRtnValue = ((Integer) objValue).floatValue();
				} else if (objType == long.class || objType == Long.class) {
					nRtnValue = ((Long) objValue).floatValue();
				} else if (objType == double.class || objType == Double.class) {
					nRtnValue = ((Double) objValue).floatValue();
				} else if (objType == float.class || objType == Float.class) {
					nRtnValue = ((Float) objValue).floatValue();
				} else if (objType == short.class || objType == Short.class) {
					nRtnValue = ((Short) objValue).floatValue();
				} else {
					// A String such as "3.5" lands here and parses to 3.5f.
					nRtnValue = Float.parseFloat(objValue.toString());
				}
			} catch (Exception e) {
				try {
					String strValue = objValue.toString();
					// Second attempt: every occurrence of the ByteBuilder-decoded string is
					// removed from the text before parsing again. If this parse also throws, the
					// default survives.
					strValue = strValue.replace(
							ByteBuilder.decodeString(""), "");
					nRtnValue = Float.parseFloat(strValue);
				} catch (Exception xe) {
				}
			}
		}
		return nRtnValue;
	}

	/**
	 * 转换成单精度浮点数
	 * 
	 * @param objValue 要转换的值
	 * @return 单精度浮点数
	 */
	public static float toFloat(Object objValue) {
		return toFloat(objValue, 0F);
	}

	/**
	 * 转换成双精度浮点数
	 * 
	 * @param objValue 要转换的值
	 * @param defValue 默认值
	 * @return 双精度浮点数
	 */
	public static double toDouble(Object objValue, double defValue) {
		// Same dispatch and two-step fallback as toFloat(Object, float), widened to double.
		double nRtnValue = defValue;
		if (objValue != null) {
			try {
				Class objType = objValue.getClass();
				if (objType == java.math.BigDecimal.class) {
					nRtnValue = ((java.math.BigDecimal) objValue).doubleValue();
				} else if (objType == int.class || objType == Integer.class) {
					nRtnValue = ((Integer) objValue).doubleValue();
				} else if (objType == long.class || objType == Long.class) {
					nRtnValue = ((Long) objValue).doubleValue();
				} else if (objType == double.class || objType == Double.class) {
					nRtnValue = (Double) objValue;
				} else if (objType == float.class || objType == Float.class) {
					nRtnValue = ((Float) objValue).doubleValue();
				} else if (objType == short.class || objType == Short.class) {
					nRtnValue = ((Short) objValue).doubleValue();
				} else {
					nRtnValue = Double.parseDouble(objValue.toString());
				}
			} catch (Exception e) {
				try {
					String strValue = objValue.toString();
					strValue = strValue.replace(
							ByteBuilder.decodeString(""), "");
					nRtnValue = Double.parseDouble(strValue);
				} catch (Exception xe) {
				}
			}
		}
		return nRtnValue;
	}

	/**
	 * 转换成双精度浮点数
	 * 
	 * @param objValue 要转换的值
	 * @return 双精度浮点数
	 */
	public static double toDouble(Object objValue) {
		return toDouble(objValue, 0.0);
	}

	/**
	 * 转换成布尔值
	 * 
	 * @param objValue 要转换的值
	 * @param defValue 默认值
	 * @return 布尔值
	 */
	public static boolean toBoolean(Object objValue, boolean defValue) {
		// A one-character String is upper-cased and compared with a JsonUtil-decoded constant, and
		// that comparison is the whole result. A Boolean is returned as is. Anything else goes
		// through Boolean.parseBoolean on its text, which is true only for "true" in any case, so
		// Integer 1 gives false.
		boolean bValue = defValue;
		try {
			if (objValue != null) {
				if (objValue instanceof String) {
					String sValue = (String) objValue;
					if (sValue.length() == 1) {
						sValue = sValue.toUpperCase();
						bValue = sValue.equals(JsonUtil
								.decodeString(""));
						return bValue;
					}
				} else if (objValue instanceof Boolean) {
					bValue = (Boolean) objValue;
					return bValue;
				}
				bValue = Boolean.parseBoolean(objValue.toString());
			}
		} catch (Exception xe) {
		}
		return bValue;
	}

	/**
	 * 转换成布尔值
	 * 
	 * @param objValue 要转换的值
	 * @return 布尔值
	 */
	public static boolean toBoolean(Object objValue) {
		return toBoolean(objValue, false);
	}

	/**
	 * Reads b[0] as the lowest byte and b[3] as the highest, then reinterprets the 32 bits as a
	 * float. For example {0x00,0x00,0x80,0x3F} gives bits 0x3F800000, which is 1.0f. A null array
	 * or one shorter than 4 gives 0; extra bytes are ignored.
	 */
	public static float toFloat(byte[] b) {
		float fValue = 0F;
		if (b != null && b.length >= 4) {
			long n1 = b[0];
			// Each byte is sign-extended when widened to long, so a negative byte sets every high
			// bit. The mask after each OR clears everything above the bytes assembled so far, and
			// the final int cast drops what the last shift leaves above bit 31.
			n1 &= 0xFF;
			long n2 = b[1];
			n1 |= n2 << 8L;
			n1 &= 0xFFFF;
			n2 = b[2];
			n1 |= n2 << 16L;
			n1 &= 0xFFFFFF;
			n2 = b[3];
			n1 |= n2 << 24L;
			fValue = Float.intBitsToFloat((int) n1);
		}
		return fValue;
	}

	/**
	 * Eight-byte little-endian version of the float reader, using the same mask-after-each-step
	 * scheme. For example {0,0,0,0,0,0,0xF0,0x3F} gives bits 0x3FF0000000000000, which is 1.0.
	 * Fewer than 8 bytes gives 0.
	 */
	public static double toDouble(byte[] b) {
		double dValue = 0;
		if (b != null && b.length >= 8) {
			long n1 = b[0];
			n1 &= 0xFFL;
			long n2 = b[1];
			n1 |= n2 << 8L;
			n1 &= 0xFFFFL;
			n2 = b[2];
			n1 |= n2 << 16L;
			n1 &= 0xFFFFFFL;
			n2 = b[3];
			n1 |= n2 << 24L;
			n1 &= 0xFFFFFFFFL;
			n2 = b[4];
			n1 |= n2 << 32L;
			n1 &= 0xFFFFFFFFFFL;
			n2 = b[5];
			n1 |= n2 << 40L;
			n1 &= 0xFFFFFFFFFFFFL;
			n2 = b[6];
			n1 |= n2 << 48L;
			n1 &= 0xFFFFFFFFFFFFFFL;
			n2 = b[7];
			n1 |= n2 << 56L;
			dValue = Double.longBitsToDouble(n1);
		}
		return dValue;
	}

	/**
	 * 转换成整数
	 * 
	 * @param objValue 要转换的值
	 * @param defValue 默认值
	 * @return 整数
	 */
	public static int toInt(Object objValue, int defValue) {
		// Double and Float are truncated toward zero and Long keeps its low 32 bits. If the text
		// parse fails, the text up to the first '.' is taken through StringUtil.substr and parsed,
		// so "12.9" gives 12. Text without a dot, such as "abc", keeps the default.
		int nRtnValue = defValue;
		if (objValue != null) {
			try {
				Class objType = objValue.getClass();
				if (objType == java.math.BigDecimal.class) {
					nRtnValue = ((java.math.BigDecimal) objValue).intValue();
				} else if (objType == int.class || objType == Integer.class) {
					nRtnValue = (Integer) objValue;
				} else if (objType == long.class || objType == Long.class) {
					nRtnValue = ((Long) objValue).intValue();
				} else if (objType == double.class || objType == Double.class) {
					nRtnValue = ((Double) objValue).intValue();
				} else if (objType == float.class || objType == Float.class) {
					nRtnValue = ((Float) objValue).intValue();
				} else if (objType == short.class || objType == Short.class) {
					nRtnValue = ((Short) objValue).intValue();
				} else {
					nRtnValue = Integer.parseInt(objValue.toString());
				}
			} catch (Exception e) {
				try {
					String strValue = objValue.toString();
					int nIndex = strValue.indexOf('.');
					if (nIndex >= 0) {
						strValue = StringUtil.substr(strValue, 0, nIndex);
						nRtnValue = Integer.parseInt(strValue);
					}
				} catch (Exception xe) {
				}
			}
		}
		return nRtnValue;
	}

	/**
	 * Little-endian read with each byte masked to 0..255 before shifting, so sign bits never leak
	 * into higher positions. For example {0x01,0x02,0,0} gives 0x0201, which is 513.
	 */
	public static int toInt(byte[] b) {
		int nValue = 0;
		if (b != null && b.length >= 4) {
			int n1 = b[0];
			n1 &= 0xFF;
			int n2 = b[1];
			n2 &= 0xFF;
			n2 <<= 8;
			int n3 = b[2];
			n3 &= 0xFF;
			n3 <<= 16;
			int n4 = b[3];
			n4 &= 0xFF;
			n4 <<= 24;
			nValue = n1 | n2 | n3 | n4;
		}
		return nValue;
	}

	/**
	 * 转换成整数
	 * 
	 * @param objValue 要转换的值
	 * @return 整数
	 */
	public static int toInt(Object objValue) {
		return toInt(objValue, 0);
	}

	/**
	 * Writes the low byte first, so 'A' (0x41) becomes {0x41,0x00}. toChar(byte[]) reads this
	 * layout back.
	 */
	public static byte[] toBytes(char value) {
		char n = value;
		int iLen = 2;
		byte[] nRtnBuf = new byte[iLen];
		for (int i = 0; i < nRtnBuf.length; i++) {
			int iTmp = n & 255;
			Integer iObj = new Integer(iTmp);
			nRtnBuf[i] = iObj.byteValue();
			n = (char) (n >> 8);
		}
		return nRtnBuf;
	}

	/**
	 * Writes the low byte first, so 258 becomes {0x02,0x01,0x00,0x00}. The shift is arithmetic,
	 * but only four bytes are taken, so the sign fill never reaches the output and -1 gives four
	 * 0xFF bytes.
	 */
	public static byte[] toBytes(int value) {
		int n = value;
		int iLen = 4;
		byte[] nRtnBuf = new byte[iLen];
		for (int i = 0; i < nRtnBuf.length; i++) {
			int iTmp = n & 255;
			Integer iObj = new Integer(iTmp);
			nRtnBuf[i] = iObj.byteValue();
			n >>= 8;
		}
		return nRtnBuf;
	}

	/**
	 * Eight bytes, lowest first, matching the layout toLong(byte[]) reads.
	 */
	public static byte[] toBytes(long value) {
		long n = value;

		int iLen = 8;
		byte nRtnBuf[] = new byte[iLen];

		for (Integer i = 0; i < nRtnBuf.length; i++) {
			long iTmp = n & 0xFF;
			Long iObj = new Long(iTmp);
			nRtnBuf[i] = iObj.byteValue();
			n = n >> 8;
		}

		return nRtnBuf;
	}

	/**
	 * byteValue keeps only the low 8 bits of the sign-extended bit pattern at each step, so the
	 * output is the float's four bytes, lowest first. For example 1.0f gives
	 * {0x00,0x00,0x80,0x3F}, which toFloat(byte[]) turns back into 1.0f.
	 */
	public static byte[] toBytes(float value) {
		// convert float to its int bits
		long n = Float.floatToIntBits(value);

		int iLen = 4;
		byte nRtnBuf[] = new byte[iLen];

		for (Integer i = 0; i < 4; i++) {
			Long iObj = new Long(n);
			nRtnBuf[i] = iObj.byteValue();
			n = n >> 8;
		}

		return nRtnBuf;
	}

	/**
	 * Same scheme on the 64-bit pattern: 1.0 gives {0,0,0,0,0,0,0xF0,0x3F}.
	 */
	public static byte[] toBytes(double value) {
		// convert double to long
		long n = Double.doubleToLongBits(value);

		int iLen = 8;
		byte nRtnBuf[] = new byte[iLen];

		for (Integer i = 0; i < iLen; i++) {
			Long iObj = new Long(n);
			nRtnBuf[i] = iObj.byteValue();
			n = n >> 8;
		}

		return nRtnBuf;
	}

	/**
	 * b[1] is the high byte and b[0] the low byte. Negative bytes are shifted by 256 into the
	 * range 0..255 before they are combined, so {0x41,0x00} gives 65 ('A').
	 */
	public static char toChar(byte[] b) {
		char cRtn = 0;
		if (b != null && b.length >= 2) {
			int n = 0;
			if (b[1] >= 0) {
				n += b[1];
			} else {
				n += (b[1] + 256);
			}
			n = n * 256;
			if (b[0] >= 0) {
				n += b[0];
			} else {
				n += (b[0] + 256);
			}
			cRtn = (char) n;
		}
		return cRtn;
	}

	/**
	 * 转换成短整数
	 * 
	 * @param b 字节数组
	 * @return 短整数
	 */
	public static int toShort(byte[] b) {
		// Although the return type is int, the value is built as a short, so {0xFF,0xFF} yields -1
		// rather than 65535. n2 becomes (short) 0xFF00, which is -256, and OR with 255 gives -1.
		short nValue = 0;
		if (b != null && b.length >= 2) {
			short n1 = b[0];
			n1 &= 0xFF;
			short n2 = b[1];
			n2 &= 0xFF;
			n2 <<= 8;
			nValue = (short) (n1 | n2);
		}
		return nValue;
	}

	/**
	 * 转换成字节数组
	 * 
	 * @param value 短整数
	 * @return 字节数组
	 */
	public static byte[] toBytes(short value) {
		// The short is sign-extended into an int, and only its low two bytes are emitted, lowest
		// first.
		int n = value;
		int iLen = 2;
		byte[] nRtnBuf = new byte[iLen];
		for (int i = 0; i < nRtnBuf.length; i++) {
			int iTmp = n & 255;
			Integer iObj = new Integer(iTmp);
			nRtnBuf[i] = iObj.byteValue();
			n >>= 8;
		}
		return nRtnBuf;
	}

	/**
	 * 转换成长整数
	 * 
	 * @param objValue 要转换的值
	 * @param defValue 默认值
	 * @return 长整数
	 */
	public static long toLong(Object objValue, long defValue) {
		// Same shape as toInt(Object, int), but Long is tested first and the values stay 64-bit.
		// Text like "7.99" falls back to 7.
		long nRtnValue = defValue;
		if (objValue != null) {
			try {
				Class objType = objValue.getClass();
				if (objType == java.math.BigDecimal.class) {
					nRtnValue = ((java.math.BigDecimal) objValue).longValue();
				} else if (objType == long.class || objType == Long.class) {
					nRtnValue = (Long) objValue;
				} else if (objType == int.class || objType == Integer.class) {
					nRtnValue = ((Integer) objValue).longValue();
				} else if (objType == double.class || objType == Double.class) {
					nRtnValue = ((Double) objValue).longValue();
				} else if (objType == float.class || objType == Float.class) {
					nRtnValue = ((Float) objValue).longValue();
				} else if (objType == short.class || objType == Short.class) {
					nRtnValue = ((Short) objValue).longValue();
				} else {
					nRtnValue = Long.parseLong(objValue.toString());
				}
			} catch (Exception e) {
				try {
					String strValue = objValue.toString();
					int nIndex = strValue.indexOf('.');
					if (nIndex >= 0) {
						strValue = StringUtil.substr(strValue, 0, nIndex);
						nRtnValue = Long.parseLong(strValue);
					}
				} catch (Exception xe) {
				}
			}
		}
		return nRtnValue;
	}

	/**
	 * Little-endian read of eight masked bytes. Fewer than 8 bytes, or a null array, gives 0.
	 */
	public static long toLong(byte[] b) {
		long nValue = 0;
		if (b != null && b.length >= 8) {
			long n1 = b[0];
			n1 &= 0xFF;
			long n2 = b[1];
			n2 &= 0xFF;
			n2 <<= 8;
			long n3 = b[2];
			n3 &= 0xFF;
			n3 <<= 16;
			long n4 = b[3];
			n4 &= 0xFF;
			n4 <<= 24;
			long n5 = b[4];
			n5 &= 0xFF;
			n5 <<= 32;
			long n6 = b[5];
			n6 &= 0xFF;
			n6 <<= 40;
			long n7 = b[6];
			n7 &= 0xFF;
			n7 <<= 48;
			long n8 = b[7];
			n8 &= 0xFF;
			n8 <<= 56;
			nValue = n1 | n2 | n3 | n4 | n5 | n6 | n7 | n8;
		}
		return nValue;
	}

	/**
	 * 转换成长整数
	 * 
	 * @param objValue 要转换的值
	 * @return 长整数
	 */
	public static long toLong(Object objValue) {
		return toLong(objValue, 0);
	}

	/**
	 * 转换成短整数
	 * 
	 * @param objValue 要转换的值
	 * @param defValue 默认短整数值
	 * @return 短整数
	 */
	public static short toShort(Object objValue, short defValue) {
		// Narrowing keeps the low 16 bits, so Integer 70000 (0x11170) becomes 4464 (0x1170). Text
		// with a fraction is cut at the first '.', as in toInt.
		short nRtnValue = defValue;
		if (objValue != null) {
			try {
				Class objType = objValue.getClass();
				if (objType == java.math.BigDecimal.class) {
					nRtnValue = ((java.math.BigDecimal) objValue).shortValue();
				} else if (objType == int.class || objType == Integer.class) {
					nRtnValue = ((Integer) objValue).shortValue();
				} else if (objType == long.class || objType == Long.class) {
					nRtnValue = ((Long) objValue).shortValue();
				} else if (objType == double.class || objType == Double.class) {
					nRtnValue = ((Double) objValue).shortValue();
				} else if (objType == float.class || objType == Float.class) {
					nRtnValue = ((Float) objValue).shortValue();
				} else if (objType == short.class || objType == Short.class) {
					nRtnValue = (Short) objValue;
				} else {
					nRtnValue = Short.parseShort(objValue.toString());
				}
			} catch (Exception e) {
				try {
					String strValue = objValue.toString();
					int nIndex = strValue.indexOf('.');
					if (nIndex >= 0) {
						strValue = StringUtil.substr(strValue, 0, nIndex);
						nRtnValue = Short.parseShort(strValue);
					}
				} catch (Exception xe) {
				}
			}
		}
		return nRtnValue;
	}

	/**
	 * 转换成短整数
	 * 
	 * @param objValue 要转换的值
	 * @return 短整数
	 */
	public static short toShort(Object objValue) {
		return toShort(objValue, (short) 0);
	}

	/**
	 * 转换成精确小数
	 * 
	 * @param objValue 要转换的值
	 * @param defValue 转换后的默认值
	 * @return 精确小数
	 */
	public static java.math.BigDecimal toDecimal(Object objValue,
			java.math.BigDecimal defValue) {
		// A BigDecimal argument is returned as the same instance. Double and Float values go
		// through the BigDecimal(double) constructor, which keeps the exact binary value, so 0.1
		// becomes 0.1000000000000000055511151231257827021181583404541015625.
		java.math.BigDecimal nRtnValue = defValue;
		if (objValue != null) {
			try {
				Class objType = objValue.getClass();
				if (objType == java.math.BigDecimal.class) {
					nRtnValue = (java.math.BigDecimal) objValue;
				} else if (objType == int.class || objType == Integer.class) {
					nRtnValue = new java.math.BigDecimal((Integer) objValue);
				} else if (objType == long.class || objType == Long.class) {
					nRtnValue = new java.math.BigDecimal((Long) objValue);
				} else if (objType == double.class || objType == Double.class) {
					nRtnValue = new java.math.BigDecimal((Double) objValue);
				} else if (objType == float.class || objType == Float.class) {
					nRtnValue = new java.math.BigDecimal((Float) objValue);
				} else if (objType == short.class || objType == Short.class) {
					nRtnValue = new java.math.BigDecimal((Short) objValue);
				} else {
					nRtnValue = new java.math.BigDecimal(objValue.toString());
				}
			} catch (Exception e) {
				try {
					String strValue = objValue.toString();
					strValue = strValue.replace(
							ByteBuilder.decodeString(""), "");
					nRtnValue = new java.math.BigDecimal(strValue);
				} catch (Exception xe) {
				}
			}
		}
		return nRtnValue;
	}

	/**
	 * 转换成精确小数
	 * 
	 * @param objValue 要转换的值
	 * @return 精确小数
	 */
	public static java.math.BigDecimal toDecimal(Object objValue) {
		return toDecimal(objValue, java.math.BigDecimal.ZERO);
	}

	/**
	 * 转换成字符串
	 * 
	 * @param val 要转换的值
	 * @return 值的字符串值表示
	 */
	public static String toString(int val) {
		return Integer.toString(val);
	}

	/**
	 * 转换成字符串
	 * 
	 * @param buf 字节缓冲区
	 * @return 字符串
	 */
	public static String toString(byte[] buf) {
		// Decodes with the platform default charset. A null or empty array gives "".
		String strValue = "";
		if (buf != null && buf.length > 0) {
			try {
				strValue = new String(buf);
			} catch (Exception e) {
			}
		}
		return strValue;
	}

	/**
	 * 转换成字符串
	 * 
	 * @param buf 字节缓冲区
	 * @param iStartPos 开始位置
	 * @param iLen 大小
	 * @return 字符串
	 */
	public static String toString(byte[] buf, int iStartPos, int iLen) {
		String strValue = "";
		if (buf != null && buf.length > 0 && iLen > 0) {
			try {
				// Clamps the length to the bytes available after iStartPos: with a 10-byte buffer,
				// start 8 and iLen 5, only 2 bytes are decoded. A start past the end makes iLen
				// negative and gives "", and a negative start throws inside new String and is
				// caught, giving "".
				if (buf.length - iStartPos < iLen) {
					iLen = buf.length - iStartPos;
				}
				if (iLen > 0) {
					strValue = new String(buf, iStartPos, iLen);
				}
			} catch (Exception e) {
			}
		}
		return strValue;
	}

	/**
	 * 转换成字符串
	 * 
	 * @param val 长整数
	 * @return 字符串
	 */
	public static String toString(long val) {
		return Long.toString(val);
	}

	/**
	 * 转换成短整数字符串
	 * 
	 * @param val 短整数值
	 * @return 短整数字符串
	 */
	public static String toString(short val) {
		return Short.toString(val);
	}

	/**
	 * 转换成布尔值字符串
	 * 
	 * @param val 布尔值
	 * @return 布尔值字符串
	 */
	public static String toString(boolean val) {
		return Boolean.toString(val);
	}

	/**
	 * 取异常的描述，有原因时用原因的描述
	 * 
	 * @param ex 异常
	 * @return 异常描述
	 */
	public static String toString(Exception ex) {
		// When there is a cause, its toString includes its class name. Otherwise the result is the
		// message, which can be null. A null ex throws.
		String strRtn;
		Throwable cause = ex.getCause();
		if (cause != null) {
			strRtn = cause.toString();
		} else {
			strRtn = ex.getMessage();
		}
		return strRtn;
	}

	/**
	 * 取异常的描述并转换成JS用的字符串
	 * 
	 * @param ex 异常
	 * @return 处理后的字符串
	 */
	public static String toJSString(Exception ex) {
		// Escapes the exception text with StringToJSString, so the result is never null even if
		// the message is.
		return StringToJSString(toString(ex));
	}

	/**
	 * * 将文字转换成放在XML中的字符串
	 * 
	 * @param str 原字符串
	 * @return 处理后的字符串
	 */
	public static String StringToXMLString(String str) {
		// Four chained replace calls, each swapping one ByteBuilder-decoded string for a
		// JsonUtil-decoded one. Each call sees the output of the previous one, so changing their
		// order changes the result. A null input gives "".
		if (str == null) {
			return "";
		} else {
			return str.replace(ByteBuilder.decodeString(""), JsonUtil
					.decodeString("")).replace(
					ByteBuilder.decodeString(""),
					JsonUtil.decodeString("")).replace(
					ByteBuilder.decodeString(""), JsonUtil.decodeString(""))
					.replace(ByteBuilder.decodeString(""),
							JsonUtil.decodeString(""));
		}
	}

	/**
	 * * 将放在XML中的字符串分析成字符串
	 * 
	 * @param str 原字符串
	 * @return 处理后的字符串
	 */
	public static String XMLStringToString(String str) {
		// Applies four decoded replacements in the opposite direction to StringToXMLString; as
		// there, later replacements act on the output of earlier ones.
		if (str == null) {
			return "";
		} else {
			return str.replace(ByteBuilder.decodeString(""), JsonUtil
					.decodeString("")).replace(
					ByteBuilder.decodeString(""),
					JsonUtil.decodeString("")).replace(
					ByteBuilder.decodeString(""), JsonUtil.decodeString(""))
					.replace(ByteBuilder.decodeString(""),
							JsonUtil.decodeString(""));
		}
	}

	/**
	 * * 将文字转换成JS用的字符串
	 * 
	 * @param str 原字符串
	 * @return 处理后的字符串
	 */
	public static String StringToJSString(String str) {
		// Five chained replacements, applied in order, for JS string text. A null input gives "".
		if (str != null) {
			return str.replace(ByteBuilder.decodeString(""), JsonUtil
					.decodeString("")).replace(
					ByteBuilder.decodeString(""),
					JsonUtil.decodeString("")).replace(
					ByteBuilder.decodeString(""), JsonUtil.decodeString(""))
					.replace(ByteBuilder.decodeString(""),
							JsonUtil.decodeString("")).replace(
							ByteBuilder.decodeString(""),
							JsonUtil.decodeString(""));
		} else {
			return "";
		}
	}

	/**
	 * * 将JS用的字符串分析成字符串
	 * 
	 * @param str 原字符串
	 * @return 处理后的字符串
	 */
	public static String JSStringToString(String str) {
		// Five replacements in the opposite direction to StringToJSString, applied in this order.
		if (str != null) {
			return str.replace(ByteBuilder.decodeString(""), JsonUtil
					.decodeString("")).replace(
					ByteBuilder.decodeString(""),
					JsonUtil.decodeString("")).replace(
					ByteBuilder.decodeString(""), JsonUtil.decodeString(""))
					.replace(ByteBuilder.decodeString(""),
							JsonUtil.decodeString("")).replace(
							ByteBuilder.decodeString(""),
							JsonUtil.decodeString(""));
		} else {
			return "";
		}
	}

	/**
	 * 转换成精确小数字符串
	 * 
	 * @param val 精确小数
	 * @return 精确小数字符串
	 */
	public static String toString(java.math.BigDecimal val) {
		// The DecimalFormat pattern comes from JsonUtil.decodeString, and a new formatter is built
		// on each call.
		java.text.DecimalFormat df = new java.text.DecimalFormat(JsonUtil
				.decodeString(""));
		return df.format(val);
	}

	/**
	 * Rounds to iDecimalNum places with Math.round, so 1234.567 with 2 becomes 123456.7, then
	 * 123457, then 1234.57. The sign is removed here and put back as a prefix at the end. The text
	 * is split on a decoded separator into integer and fraction parts, and the fraction is
	 * right-padded with '0' to iDecimalNum digits.
	 */
	public static String toFormatString(double dVal, int iDecimalNum) {
		boolean bCalc = false;
		if (iDecimalNum > 0) {
			double nSquare = Math.pow(10, iDecimalNum);
			dVal = Math.round(dVal * nSquare) / nSquare;
		}

		if (dVal < 0) {
			bCalc = true;
			dVal = Math.abs(dVal);
		}
		String sValue = toString(dVal);
		StringCollection sColl = toStringColl(sValue, ByteBuilder
				.decodeString(""));
		if (iDecimalNum > 0) {
			// A number with no fraction part gets an empty one, so the padding yields exactly
			// iDecimalNum zeros.
			if (sColl.size() == 1) {
				sColl.add("");
			}
			sValue = sColl.get(1);
			sValue = StringUtil.padRight(sValue, iDecimalNum, '0');
			sColl.set(1, sValue);
		} else {
			// With no decimals wanted, any fraction part is dropped.
			if (sColl.size() == 2) {
				sColl.remove(1);
			}
		}
		sValue = sColl.get(0);
		// Group separators are inserted only when the integer part has more than three digits.
		if (sValue.length() > 3) {
			sValue = sColl.get(0);
			int nCount = 0;
			int nSize = sValue.length() - 1;
			// Walks right to left and inserts before every digit whose count from the right is 4,
			// 7, 10, and so on. "1234567" gets a separator inserted at index 4 and then at index
			// 1. Going leftward means each insertion never shifts positions still to be visited.
			for (int i = nSize; i >= 0; i--) {
				nCount++;
				if (nCount >= 3) {
					if (nCount % 3 == 1) {
						sValue = StringUtil.insert(sValue, i + 1, JsonUtil
								.decodeString(""));
					}
				}
			}

			sColl.set(0, sValue);
		}
		if (sColl.size() == 2) {
			sValue = sColl.get(0) + ByteBuilder.decodeString("")
					+ sColl.get(1);
		} else {
			sValue = sColl.get(0);
		}
		// Restores the sign removed earlier, using a JsonUtil-decoded prefix.
		if (bCalc) {
			sValue = JsonUtil.decodeString("") + sValue;
		}
		return sValue;
	}

	/**
	 * true means two decimal places, false means none.
	 */
	public static String toFormatString(double dVal, boolean bDecimal) {
		int iDecimalNum = 0;
		if (bDecimal) {
			iDecimalNum = 2;
		}
		return toFormatString(dVal, iDecimalNum);
	}

	/**
	 * 
	 * @param dVal
	 * @param iDecimalNum
	 * @return String
	 */
	public static String toString(double dVal, int iDecimalNum) {
		// Truncates instead of rounding: 1.239 with 2 decimals becomes 123.9, then 123, then 1.23.
		// The result is formatted with toString(double). With zero or fewer decimals the value is
		// cut to a long and printed as a plain integer.
		if (iDecimalNum > 0) {
			int nSquare = (int) Math.pow(10, iDecimalNum);
			double nValue = toLong(dVal * nSquare);
			return toString(nValue / nSquare);
		} else {
			return toString(toLong(dVal));
		}
	}

	/**
	 * 转换成字符串
	 * 
	 * @param val 双精度浮点数
	 * @return 双精度浮点数字符串
	 */
	public static String toString(double val) {
		// Pattern from JsonUtil.decodeString, with a new DecimalFormat built on each call.
		java.text.DecimalFormat df = new java.text.DecimalFormat(JsonUtil
				.decodeString(""));
		return df.format(val);
	}

	/**
	 * 转换成字符串
	 * 
	 * @param val 单精度浮点数
	 * @return 单精度浮点数字符串
	 */
	public static String toString(float val) {
		java.text.DecimalFormat df = new java.text.DecimalFormat(JsonUtil
				.decodeString(""));
		return df.format(val);
	}

	/**
	 * 转换成字节数组
	 * 
	 * @param str 字符串
	 * @return 字节数组
	 */
	public static byte[] toBytes(String str) {
		// Uses the platform default charset. Unlike the other string helpers, a null input returns
		// null.
		return str != null ? str.getBytes() : null;
	}

	/**
	 * 转换成字节数组
	 * 
	 * @param strBuf 字符串
	 * @param strEncoding 字符编码
	 * @return 字节数组
	 */
	public static byte[] stringToBytes(String strBuf, String strEncoding) {
		// Writes the string into an in-memory stream through FileUtil.stringToStream using the
		// given encoding. Any exception, and a null input, yields null.
		byte[] binOutBuf = null;
		if (strBuf != null) {
			try {
				ByteArrayOutputStream outBuf = new ByteArrayOutputStream();
				FileUtil.stringToStream(strBuf, outBuf, strEncoding);
				binOutBuf = outBuf.toByteArray();
				outBuf.close();
			} catch (Exception e) {
			}
		}
		return binOutBuf;
	}

	/**
	 * 转换成字符串
	 * 
	 * @param binBuffer 字节缓冲区
	 * @param strEncoding 字符编码
	 * @return 字符串
	 */
	public static String bytesToString(byte[] binBuffer, String strEncoding) {
		// Reads the whole array through FileUtil.streamToString. A null array or any exception
		// gives "".
		String outBuf = "";
		if (binBuffer != null) {
			try {
				ByteArrayInputStream inBuf = new ByteArrayInputStream(
						binBuffer);
				outBuf = FileUtil.streamToString(inBuf, strEncoding);
				inBuf.close();
			} catch (Exception e) {
			}
		}
		return outBuf;
	}

	/**
	 * 转换成字符串
	 * 
	 * @param binBuffer 字节缓冲区
	 * @param iStartPos 开始位置
	 * @param iCount 大小
	 * @param strEncoding 字符编码
	 * @return 字符串
	 */
	public static String bytesToString(byte[] binBuffer, int iStartPos,
			int iCount, String strEncoding) {
		// Decodes only the iCount bytes starting at iStartPos; failures give "".
		String outBuf = "";
		if (binBuffer != null) {
			try {
				ByteArrayInputStream inBuf = new ByteArrayInputStream(
						binBuffer, iStartPos, iCount);
				outBuf = FileUtil.streamToString(inBuf, strEncoding);
				inBuf.close();
			} catch (Exception e) {
			}
		}
		return outBuf;
	}

	/**
	 * Any exception from the codec gives "".
	 */
	public static String bytesToBase64(byte[] byteArr) {
		String strRtn = "";
		try {
			strRtn = Base64Codec.encode(byteArr);
		} catch (Exception e) {

		}
		return strRtn;
	}

	/**
	 * Any exception from the codec gives null, which callers such as base64ToString and
	 * base64ToHexString must handle.
	 */
	public static byte[] base64ToBytes(String str) {
		byte[] byteRtn = null;
		try {
			byteRtn = Base64Codec.decode(str);
		} catch (Exception e) {

		}
		return byteRtn;
	}

	/**
	 * A null data or an unknown encoding throws inside the try and gives "".
	 */
	public static String stringToBase64(String data, String strEncoding) {
		String strRtn = "";
		try {
			byte[] bytes = data.getBytes(strEncoding);
			strRtn = bytesToBase64(bytes);
		} catch (Exception e) {
		}
		return strRtn;
	}

	/**
	 * Null or empty input returns "" without encoding; otherwise the encoding comes from
	 * StringUtil.getCurEncoding.
	 */
	public static String stringToBase64(String strValue) {
		if (strValue != null && strValue.length() > 0) {
			return stringToBase64(strValue, StringUtil.getCurEncoding());
		}
		return "";
	}

	/**
	 * When decoding fails the byte array is null, new String throws, and the result is "".
	 */
	public static String base64ToString(String data, String strEncoding) {
		String strRtn = "";
		try {
			byte[] bytes = base64ToBytes(data);
			strRtn = new String(bytes, strEncoding);
		} catch (Exception e) {
		}
		return strRtn;
	}

	/**
	 * Counterpart of stringToBase64(String), using the same current encoding.
	 */
	public static String base64ToString(String strValue) {
		if (strValue != null && strValue.length() > 0) {
			return base64ToString(strValue, StringUtil.getCurEncoding());
		}
		return "";
	}

	/**
	 * Emits two upper-case hex characters per byte from hexChars, so {0x0A,0xFF} gives "0AFF". The
	 * count is clamped to the bytes left after iStartPos.
	 */
	public static String bytesToHexString(byte[] bytes, int iStartPos,
			int iCount) {
		String outBuf = "";
		if (bytes != null) {
			if (iCount > bytes.length - iStartPos) {
				iCount = bytes.length - iStartPos;
			}
			char string[] = new char[iCount * 2];
			for (int i = iStartPos; i < iStartPos + iCount; i++) {
				int n = bytes[i];
				// The mask turns a negative byte into 0..255, so n >> 4 and n & 0x0F both index
				// 0..15 within hexChars.
				n &= 0xFF;

				string[(i - iStartPos) * 2] = hexChars[n >> 4];
				string[(i - iStartPos) * 2 + 1] = hexChars[n & 0x0F];
			}
			outBuf = new String(string);
		}
		return outBuf;
	}

	/**
	 * bytes.length is read before delegating, so this overload needs a non-null array.
	 */
	public static String bytesToHexString(byte[] bytes) {
		return bytesToHexString(bytes, 0, bytes.length);
	}

	/**
	 * The input is upper-cased and an odd trailing character is dropped. Characters at or above
	 * 'A' (65) map to 10 and up, and others have '0' (48) subtracted, so "1F" gives 1*16+15 = 31.
	 * Null, empty or one-character input returns null.
	 */
	public static byte[] hexStringToBytes(String strHex) {
		if (strHex != null) {
			int iCount = strHex.length();
			strHex = strHex.toUpperCase();
			if (iCount % 2 != 0) {
				iCount--;
			}
			if (iCount > 0) {
				byte[] outBuf = new byte[iCount / 2];
				for (int i = 0; i < iCount;) {
					int n1 = strHex.charAt(i++);
					int n2 = strHex.charAt(i++);
					if (n1 >= 65) {
						n1 -= 65;
						n1 += 10;
					} else {
						n1 -= 48;
					}
					if (n2 >= 65) {
						n2 -= 65;
						n2 += 10;
					} else {
						n2 -= 48;
					}
					int n = n1 * 16 + n2;
					// i has already moved past both characters of the pair, so i/2-1 is the pair's
					// index: after the first pair i is 2, giving index 0.
					outBuf[i / 2 - 1] = (byte) n;
				}
				return outBuf;
			}
		}
		return null;
	}

	/**
	 * Encodes the default-charset bytes, high nibble first. Masking with 0xf0 keeps a negative
	 * byte's index in the range 0..15.
	 */
	public static String stringToHexString(String str) {
		if (str != null) {
			byte bytes[] = str.getBytes();
			StringBuilder sb = new StringBuilder(bytes.length * 2);
			for (int i = 0; i < bytes.length; i++) {
				sb.append(hexDigits.charAt((bytes[i] & 0xf0) >> 4));
				sb.append(hexDigits.charAt((bytes[i] & 0xf) >> 0));
			}
			return sb.toString();
		}
		return "";
	}

	/**
	 * Each character pair is looked up in hexDigits to rebuild a byte, and the bytes are decoded
	 * with the default charset, so "4142" gives "AB".
	 */
	public static String hexStringToString(String strHex) {
		if (strHex != null) {
			ByteArrayOutputStream outBuf = new ByteArrayOutputStream(
					strHex.length() / 2);
			int iCount = strHex.length();
			strHex = strHex.toUpperCase();
			for (int i = 0; i < iCount;) {
				char ch1 = strHex.charAt(i++);
				char ch2 = strHex.charAt(i++);
				int n = hexDigits.indexOf(ch1) << 4 | hexDigits.indexOf(ch2);
				outBuf.write(n);
			}
			return new String(outBuf.toByteArray());
		}
		return "";
	}

	/**
	 * Pipeline of hexStringToBytes then Base64 encoding; any exception gives "".
	 */
	public static String hexStringToBase64(String strHex) {
		String strRtn = "";
		try {
			byte[] byteArr = hexStringToBytes(strHex);
			strRtn = Base64Codec.encode(byteArr);
		} catch (Exception e) {
		}
		return strRtn;
	}

	/**
	 * A failed Base64 decode gives null bytes and leaves the result as "".
	 */
	public static String base64ToHexString(String strBase64) {
		String strRtn = "";
		try {
			byte[] buffer = base64ToBytes(strBase64);
			if (buffer != null) {
				strRtn = bytesToHexString(buffer);
			}
		} catch (Exception e) {
		}
		return strRtn;
	}

	/**
	 * 转换成字符列表
	 * 
	 * @param strRecord 字符串
	 * @param strDelim 字符串分割符
	 * @return 字符列表
	 */
	public static StringCollection toStringColl(String strRecord,
			String strDelim) {
		// The record is trimmed and split on every occurrence of strDelim, skipping delimiters
		// inside double-quoted stretches. The quotes stay in the items. A null or empty record or
		// a null delimiter gives an empty collection, and an empty delimiter gives the whole
		// trimmed record as one item. "a,,b" keeps the empty middle item, but a trailing delimiter
		// adds no empty last item.
		StringCollection itemList = null;
		if (strRecord != null && strRecord.length() > 0 && strDelim != null) {
			itemList = new StringCollection();
			strRecord = strRecord.trim();
			if (strDelim != null && strDelim.length() > 0) {
				int iStartPos = 0;
				int iStep = strDelim.length();
				int iStartSpPos = 0;
				int iStartQuotPos = strRecord.indexOf('\"', iStartPos);
				while (iStartPos >= 0) {
					int iSpPos = strRecord.indexOf(strDelim, iStartPos);
					// A quote before the next delimiter starts a quoted stretch. The scan jumps
					// past the end quote that StringUtil.findEndQuot reports, and iStartSpPos
					// stays put, so the item still begins where it did. For example, with "," as
					// the delimiter, a,"b,c",d yields a, "b,c" and d when findEndQuot reports the
					// matching quote.
					if (iStartQuotPos >= 0 && iStartQuotPos < iSpPos) {
						iStartQuotPos = StringUtil.findEndQuot(strRecord,
								iStartQuotPos + 1);
						// With no end quote, the rest of the record from the current item's start
						// becomes the last item and splitting stops.
						if (iStartQuotPos < 0) {
							itemList.add(StringUtil.substr(strRecord,
									iStartSpPos));
							break;
						}
						iStartPos = iStartQuotPos + 1;
						iStartQuotPos = strRecord.indexOf('\"', iStartQuotPos + 1);
					} else {
						// Ends the current item at the delimiter and starts the next one just
						// after it.
						if (iSpPos >= 0) {
							itemList.add(StringUtil.substr(strRecord,
									iStartSpPos, iSpPos - iStartSpPos));
							iStartPos = iSpPos + iStep;
							iStartSpPos = iStartPos;
						} else {
							// Adds the tail only when text remains after the last delimiter;
							// iStartPos becomes -1 here, which ends the loop.
							if (iStartSpPos < strRecord.length()) {
								itemList.add(StringUtil.substr(strRecord,
										iStartSpPos));
							}
							iStartPos = iSpPos;
						}
					}
				}
			} else {
				itemList.add(strRecord);
			}
		} else {
			itemList = new StringCollection();
		}
		return itemList;
	}

	/**
	 * 转换成字符列表
	 * 
	 * @param strRecord 字符串
	 * @return 字符列表
	 */
	public static StringCollection toStringColl(String strRecord) {
		// The empty delimiter makes the whole trimmed record a single item.
		return toStringColl(strRecord, "");
	}

	/**
	 * 字符串数组转换成字符列表
	 * 
	 * @param sValues 源字符串数组
	 * @return 字符列表
	 */
	public static StringCollection toStringColl(String[] sValues) {
		StringCollection valInfos = new StringCollection();
		if (sValues != null) {
			for (int i = 0; i < sValues.length; i++) {
				valInfos.add(sValues[i]);
			}
		}
		return valInfos;
	}

	/**
	 * 字符列表转换成字符串
	 * 
	 * @param strColl 字符列表
	 */
	public static String toString(StringCollection strColl, String strDelim) {
		// The delimiter is added only once the builder holds text, so leading empty items add
		// nothing: ["", "b"] joined with "," gives "b". A null collection or delimiter gives "".
		String strRtn = "";
		if (strColl != null && strDelim != null) {
			StringBuilder sb = new StringBuilder();
			int iCount = strColl.size();
			for (int i = 0; i < iCount; i++) {
				if (sb.length() > 0) {
					sb.append(strDelim);
				}
				sb.append(strColl.get(i));
			}
			strRtn = sb.toString();
		}
		return strRtn;
	}

	/**
	 * 字符列表转换成字符串
	 * 
	 * @param strColl 字符列表
	 */
	public static String toString(StringCollection strColl) {
		// Joins the items with no delimiter between them.
		return toString(strColl, "");
	}

	/**
	 * Splits the record into pairs on strSpliter, then each pair on strEqual; both splits keep
	 * delimiters inside double quotes. Only the first two parts are used, so "a=b=c" stores key a
	 * with value b. Quotes around the key and value are removed, a pair without a value stores "",
	 * and a repeated key overwrites the earlier entry through Map.put. Each value also gets one
	 * decoded replacement before it is stored.
	 */
	public static void toDictionary(String strValue, String strEqual,
			String strSpliter, boolean bKeyUpper, Map<Object, Object> dict) {
		if (strValue != null) {
			StringCollection sColl_Value_Setting = ConvertUtil.toStringColl(
					strValue, strSpliter);
			if (sColl_Value_Setting != null) {
				for (int i = 0; i < sColl_Value_Setting.size(); i++) {
					String strKeyValue = sColl_Value_Setting.get(i);
					StringCollection value_Setting = ConvertUtil
							.toStringColl(strKeyValue, strEqual);
					if (value_Setting != null && value_Setting.size() > 0) {
						String key = value_Setting.get(0);
						key = StringUtil.removeQuot(key);
						String value = "";
						if (value_Setting.size() > 1) {
							value = value_Setting.get(1);
							value = StringUtil.removeQuot(value);
						}
						dict.put(
								(bKeyUpper ? key.toUpperCase() : key),
								value.replace(
										JsonUtil.decodeString(""),
										ByteBuilder.decodeString("")));
					}
				}
			}
		}
	}

	/**
	 * 字符串转换成哈希表
	 * 
	 * @param strRecord 字符串
	 * @param strEqual 赋值符
	 * @param strDelim 字符串分割符
	 * @param bKeyUpper 键要不要转成大写
	 */
	public static XHashtable toHashtable(String strRecord, String strEqual,
			String strDelim, boolean bKeyUpper) {
		// XHashtable is filled through the Map interface that toDictionary takes.
		XHashtable rtnHtb = new XHashtable();
		toDictionary(strRecord, strEqual, strDelim, bKeyUpper, rtnHtb);
		return rtnHtb;
	}

	/**
	 * 字符串转换成哈希表
	 * 
	 * @param strRecord 字符串
	 * @param strDelim 字符串分割符
	 * @param bKeyUpper 键要不要转成大写
	 */
	public static XHashtable toHashtable(String strRecord, String strDelim,
			boolean bKeyUpper) {
		// The pair separator is a JsonUtil-decoded default.
		return toHashtable(strRecord, JsonUtil.decodeString(""),
				strDelim, bKeyUpper);
	}

	/**
	 * 字符串转换成哈希表
	 * 
	 * @param strRecord 字符串
	 */
	public static XHashtable toHashtable(String strRecord) {
		// An empty delimiter makes toStringColl return the whole record as one pair, so this
		// overload yields at most one entry.
		return toHashtable(strRecord, "", false);
	}

	/**
	 * 字符串转换成哈希表
	 * 
	 * @param strRecord 字符串
	 */
	public static XHashtable base64ToHashtable(String strRecord) {
		// Decodes the Base64 with the current encoding, then parses the text as the single pair
		// described above.
		return toHashtable(base64ToString(strRecord));
	}

	public static XListHash toListHash(String strRecord, String strEqual,
			String strDelim, boolean bKeyUpper) {
		// Same parsing as toHashtable, into an XListHash.
		XListHash rtnObj = new XListHash();
		toDictionary(strRecord, strEqual, strDelim, bKeyUpper, rtnObj);
		return rtnObj;
	}

	public static XListHash toListHash(String strRecord, String strDelim,
			boolean bKeyUpper) {
		// Uses the same JsonUtil-decoded default pair separator as toHashtable.
		return toListHash(strRecord, JsonUtil.decodeString(""),
				strDelim, bKeyUpper);
	}

	/**
	 * Empty delimiter, so at most one entry.
	 */
	public static XListHash toListHash(String strRecord) {
		return toListHash(strRecord, "", false);
	}

	public static XSortedHash toSortedHash(String strRecord, String strEqual,
			String strDelim, boolean bKeyUpper) {
		// Same parsing as toHashtable, into an XSortedHash.
		XSortedHash rtnObj = new XSortedHash();
		toDictionary(strRecord, strEqual, strDelim, bKeyUpper, rtnObj);
		return rtnObj;
	}

	public static XSortedHash toSortedHash(String strRecord, String strDelim,
			boolean bKeyUpper) {
		// The default pair separator here is ByteBuilder-decoded, unlike the toHashtable and
		// toListHash defaults.
		return toSortedHash(strRecord, ByteBuilder
				.decodeString(""), strDelim, bKeyUpper);
	}

	/**
	 * Empty delimiter, so at most one entry.
	 */
	public static XSortedHash toSortedHash(String strRecord) {
		return toSortedHash(strRecord, "", false);
	}

	/**
	 * Serialises the map with toString(Map), then Base64-encodes it with the current encoding.
	 */
	public static String hashtableToBase64(XHashBase htb) {
		String str = toString(htb);
		return stringToBase64(str);
	}

	/**
	 * 
	 * @param hst
	 * @param strEqual
	 * @param strSpliter
	 * @param bKeyUpper
	 */
	public static String toString(Map<Object, Object> hst, String strEqual,
			String strSpliter, boolean bKeyUpper) {
		// Entries with a null key are skipped and a null value becomes "". Each entry is built by
		// String.format from a JsonUtil-decoded pattern with the key, strEqual and the value after
		// one decoded replacement. strSpliter is placed only between entries, and their order
		// follows the map's entrySet iteration.
		String rtnStr = "";
		if (hst != null) {
			StringBuilder sb = new StringBuilder();
			Set<Entry<Object, Object>> objEntrys = hst.entrySet();
			for (Entry<Object, Object> objEntry : objEntrys) {
				Object key = objEntry.getKey();
				if (key != null) {
					Object objValue = objEntry.getValue();
					String SubKey = key.toString();
					if (bKeyUpper) {
						SubKey = SubKey.toUpperCase();
					}
					if (sb.length() > 0) {
						sb.append(strSpliter);
					}
					String strValue = "";
					if (objValue != null) {
						strValue = objValue.toString();
					}
					strValue = String.format(JsonUtil
							.decodeString(""), SubKey, strEqual, strValue
							.replace(ByteBuilder.decodeString(""), JsonUtil
									.decodeString("")));
					sb.append(strValue);
				}
			}
			rtnStr = sb.toString();
		}
		return rtnStr;
	}

	/**
	 * 
	 * @param hst
	 * @param strDelim
	 * @param bKeyUpper
	 */
	public static String toString(Map<Object, Object> hst, String strDelim,
			boolean bKeyUpper) {
		// The assignment separator is ByteBuilder-decoded.
		return toString(hst, ByteBuilder.decodeString(""), strDelim,
				bKeyUpper);
	}

	/**
	 * 
	 * @param hst
	 */
	public static String toString(Map<Object, Object> hst) {
		// The empty separator means entries are concatenated with nothing between them.
		return toString(hst, "", false);
	}

	/**
	 * 转换成时间字符串
	 * 
	 * @param 要转换的时间值
	 * @return 时间字符串
	 */
	public static String timeToString(DateTime dtValue) {
		// This method and the five formatters below it each pass a decoded pattern to
		// DateTime.toString. dtValue is not null-checked.
		return dtValue
				.toString(JsonUtil.decodeString(""));
	}

	/**
	 * 转换成日期字符串
	 * 
	 * @param 要转换的日期值
	 * @return 日期字符串
	 */
	public static String dateToString(DateTime dtValue) {
		return dtValue
				.toString(ByteBuilder.decodeString(""));
	}

	/**
	 * 转换成日期时间字符串
	 * 
	 * @param 要转换的日期时间值
	 * @return 日期时间字符串
	 */
	public static String dateTimeToString(DateTime dtValue) {
		return dtValue.toString(ByteBuilder
				.decodeString(""));
	}

	/**
	 * 转换成无分隔符时间字符串
	 * 
	 * @param 要转换的时间值
	 * @return 时间字符串
	 */
	public static String timeToNoSplitString(DateTime dtValue) {
		return dtValue
				.toString(JsonUtil.decodeString(""));
	}

	/**
	 * 转换成无分隔符日期字符串
	 * 
	 * @param 要转换的日期值
	 * @return 日期字符串
	 */
	public static String dateToNoSplitString(DateTime dtValue) {
		return dtValue
				.toString(ByteBuilder.decodeString(""));
	}

	/**
	 * 转换成无分隔符日期时间字符串
	 * 
	 * @param 要转换的日期时间值
	 * @return 日期时间字符串
	 */
	public static String dateTimeToNoSplitString(DateTime dtValue) {
		return dtValue.toString(ByteBuilder
				.decodeString(""));
	}

	/**
	 * A parse failure or a null result becomes DateTime.MinDateTime, so callers compare with
	 * MinDateTime rather than test for null.
	 */
	public static DateTime noSplitStringToDate(String strValue) {
		DateTime date = null;
		try {
			date = DateTime.parse(JsonUtil.decodeString(""), strValue);
		} catch (Exception e) {
		}
		if (date == null) {
			date = DateTime.MinDateTime;
		}
		return date;
	}

	/**
	 * Same MinDateTime fallback as noSplitStringToDate, using a ByteBuilder-decoded pattern.
	 */
	public static DateTime noSplitStringToTime(String strValue) {
		DateTime date = null;
		try {
			date = DateTime.parse(ByteBuilder.decodeString(""),
					strValue);
		} catch (Exception e) {
		}
		if (date == null) {
			date = DateTime.MinDateTime;
		}
		return date;
	}

	/**
	 * Chooses the pattern by shape: text containing a space uses one pattern; otherwise 14, 8 and
	 * 6 characters each have their own. Any other length leaves date null. A null strValue throws
	 * on trim inside the try, and every fallback gives MinDateTime.
	 */
	public static DateTime noSplitStringToDateTime(String strValue) {
		DateTime date = null;
		try {
			strValue = strValue.trim();
			if (strValue.indexOf(' ') > 0) {
				date = DateTime.parse(JsonUtil
						.decodeString(""), strValue);
			} else {
				if (strValue.length() == 14) {
					date = DateTime.parse(ByteBuilder.decodeString(""),
							strValue);
				} else if (strValue.length() == 8) {
					date = DateTime.parse(JsonUtil.decodeString(""),
							strValue);
				} else if (strValue.length() == 6) {
					date = DateTime.parse(ByteBuilder
							.decodeString(""), strValue);
				}
			}
		} catch (Exception e) {
		}
		if (date == null) {
			date = DateTime.MinDateTime;
		}
		return date;
	}

	/**
	 * Accepts only three shapes: 19 characters with a space, 10 with '-', or 8 with ':', such as
	 * "12:30:00". Anything else, including null, returns MinDateTime.
	 */
	public static DateTime toDateTime(String strValue) {
		DateTime date = null;
		try {
			strValue = strValue.trim();
			if (strValue.indexOf(' ') > 0 && strValue.length() == 19) {
				date = DateTime.parse(JsonUtil
						.decodeString(""), strValue);
			} else if (strValue.indexOf('-') > 0 && strValue.length() == 10) {
				date = DateTime.parse(ByteBuilder.decodeString(""),
						strValue);
			} else if (strValue.indexOf(':') > 0 && strValue.length() == 8) {
				date = DateTime.parse(JsonUtil
						.decodeString(""), strValue);
			}
		} catch (Exception e) {
		}
		if (date == null) {
			date = DateTime.MinDateTime;
		}
		return date;
	}

	/**
	 * Builds the four octets from the lowest up, joining them with decoded separators. For example
	 * 3232235777 (0xC0A80101) gives 192, 168, 1 and 1 in that order. The int casts are exact for
	 * values up to 2^32-1, because n/256 then fits in an int.
	 */
	public static String longToIPStr(long n) {
		String strIP = toString(n % 256);
		n = (int) (n / 256);
		strIP = toString(n % 256) + ByteBuilder.decodeString("") + strIP;
		n = (int) (n / 256);
		strIP = toString(n % 256) + JsonUtil.decodeString("") + strIP;
		n = (int) (n / 256);
		strIP = toString(n % 256) + ByteBuilder.decodeString("") + strIP;
		return strIP;
	}

	/**
	 * Exactly four parts are required, otherwise -1 is returned. Each part goes through toLong
	 * with default 0, and the result is a*2^24 + b*2^16 + c*2^8 + d, so 192, 168, 1, 1 gives
	 * 3232235777.
	 */
	public static long ipStrToLong(String ip) {
		long n = -1;
		StringCollection ipNums = ConvertUtil.toStringColl(ip, JsonUtil
				.decodeString(""));
		if (ipNums.size() == 4) {
			n = ConvertUtil.toLong(ipNums.get(0)) * 256 * 256 * 256;
			n += ConvertUtil.toLong(ipNums.get(1)) * 256 * 256;
			n += ConvertUtil.toLong(ipNums.get(2)) * 256;
			n += ConvertUtil.toLong(ipNums.get(3));
		}
		return n;
	}

	/**
	 * Converts HanZi to Pinyin.
	 * 
	 * @param originalText HanZi.
	 * @return string
	 */
	public static String HZ2PY(String originalText) {
		// Each newline becomes a JsonUtil-decoded string. Other characters are mapped through
		// toPinyin, and a separator follows each character whose mapping changed it. The final
		// trim removes the trailing separator. A null input throws.
		String r = "";
		for (int i = 0; i < originalText.length(); i++) {
			if (originalText.charAt(i) == '\n') {
				r += JsonUtil.decodeString("");
			} else {
				Character textCha = originalText.charAt(i);
				String str = toPinyin(textCha);
				r += str;
				if (!str.equals(textCha.toString())) {
					r += ByteBuilder.decodeString("");
				}
			}
		}
		return r.trim();
	}

	/**
	 * Converts first letters of HanZi pinyin to English capital letters.
	 * 
	 * @param originalText HanZi.
	 * @return string
	 */
	public static String HZ2JP(String originalText) {
		// Keeps the first character of each mapping, so table hits contribute their upper-cased
		// initial and other characters pass through unchanged. Newlines are dropped.
		String r = "";
		for (int i = 0; i < originalText.length(); i++) {
			if (originalText.charAt(i) == '\n') {
				r += "";
			} else {
				String tempstr = toPinyin(originalText.charAt(i));
				if (tempstr.length() > 0) {
					r = r + tempstr.charAt(0);
				}
			}
		}
		return r;
	}

	/**
	 * 转换成汉字拼音
	 * 
	 * @param ch 要转换的汉字
	 * @return 转换的拼音
	 */
	private static String toPinyin(Character ch) {
		// A miss returns the character itself. On a hit, the pinyin key is returned with its first
		// letter upper-cased.
		String strPinyin = ch.toString();
		// The table is parsed from decoded data on the first call only, then reused by every later
		// call.
		if (pinyinTable == null) {
			String gbcodeStr = ByteBuilder
					.decodeString("");
			String gbcodeSp = JsonUtil.decodeString("");
			String gbcodeSp1 = ByteBuilder
					.decodeString("");
			pinyinTable = toHashtable(gbcodeStr, gbcodeSp, gbcodeSp1, false);
		}
		if (pinyinTable != null) {
			Set<Entry<Object, Object>> objEntrys = pinyinTable.entrySet();
			// Linear scan over the entries: each value is a run of characters sharing the key's
			// pinyin, and the first entry containing ch wins. For a character listed under several
			// keys, the table's iteration order decides the result.
			for (Entry<Object, Object> objEntry : objEntrys) {
				String pinyin = objEntry.getKey().toString();
				String strText = objEntry.getValue().toString();
				int nIndex = strText.indexOf(ch);
				if (nIndex >= 0) {
					String frist = StringUtil.substr(pinyin, 0, 1)
							.toUpperCase();
					String second = StringUtil.substr(pinyin, 1);
					strPinyin = frist + second;
					break;
				}
			}
		}
		return strPinyin;
	}

	/**
	 * 转换成文件大小的字符串
	 * 
	 * @param nFileSize 文件大小
	 * @return 文件大小字符串
	 */
	public static String toFileSizeString(long nFileSize) {
		// Sizes under 1024 go into the first pattern as a byte count. Larger sizes are rounded up
		// to whole units of 1024, so 1025 gives 2 and 2048 gives 2. That count is formatted with
		// toFormatString(..., false), which adds group separators but no decimals.
		String sRtn = "";
		if (nFileSize / 1024 == 0) {
			sRtn = String.format(JsonUtil.decodeString(""), ConvertUtil
					.toString(nFileSize));
		} else {
			long nValue = nFileSize / 1024;
			if (nFileSize % 1024 > 0) {
				nValue = nFileSize / 1024 + 1;
			}
			sRtn = String.format(ByteBuilder
					.decodeString(""), ConvertUtil
					.toFormatString(nValue, false));
		}
		return sRtn;
	}
}
