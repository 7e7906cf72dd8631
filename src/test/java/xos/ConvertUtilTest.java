/*
 * Checks value conversions: numbers, booleans, delimited strings, hex and Base64 bytes, DateTime
 * parsing and arithmetic, and primitive-to-byte round trips.
 */
package xos;

import static org.junit.Assert.*;

import java.math.BigDecimal;

import org.junit.Test;

import xos.lang.DateTime;
import xos.lang.StringCollection;

public class ConvertUtilTest {
	@Test
	public void numbersAndBooleans() {
		assertEquals(12, ConvertUtil.toInt("12"));
		// A decimal is cut toward zero, not rounded: 3.9 gives 3.
		assertEquals(3, ConvertUtil.toInt(new BigDecimal("3.9")));
		// Text that is not a number gives the supplied default.
		assertEquals(-1, ConvertUtil.toInt("x", -1));
		// A value past the int range stays whole as a long.
		assertEquals(5000000000L, ConvertUtil.toLong("5000000000"));
		assertTrue(ConvertUtil.toBoolean("true"));
		assertFalse(ConvertUtil.toBoolean(null));
	}

	@Test
	public void stringCollectionKeepsQuotedDelimiter() {
		StringCollection sc = ConvertUtil.toStringColl("a,\"b,c\",d", ",");
		assertEquals(3, sc.size());
		// A delimiter inside quotes does not split, and the quotes stay in the item.
		assertEquals("\"b,c\"", sc.get(1));
	}

	@Test
	public void bytesToHexAndBase64AndBack() {
		byte[] data = { 0, 1, (byte) 0xAB, (byte) 0xFF };
		// Upper-cased so the check holds for either hex letter case.
		assertEquals("0001ABFF", ConvertUtil.bytesToHexString(data).toUpperCase());
		assertArrayEquals(data, ConvertUtil.hexStringToBytes("0001abff"));
		assertArrayEquals(data, ConvertUtil.base64ToBytes(ConvertUtil.bytesToBase64(data)));
	}

	@Test
	public void dateTimeFormatAndArithmetic() {
		DateTime dt = DateTime.parse("yyyy-MM-dd HH:mm:ss", "2024-01-31 23:30:00");
		// January 31 plus one month lands on the last day of February, the 29th in 2024.
		assertEquals("2024-02-29", dt.addMonths(1).toString("yyyy-MM-dd"));
		// Thirty minutes from 23:30 crosses into the next day and month.
		assertEquals("2024-02-01 00:00", dt.addMinutes(30).toString("yyyy-MM-dd HH:mm"));
		assertNull(DateTime.parse("yyyy-MM-dd", "not a date"));
		// Milliseconds short of a full minute are dropped: 90 minutes plus 59999 ms gives 90.
		assertEquals(90, DateTime.toMinutes(90 * 60 * 1000L + 59999));
		assertEquals(10, DateTime.toDays(10 * 24 * 3600 * 1000L));
	}

	@Test
	public void charFloatAndDoubleBytesRoundTrip() {
		assertEquals('A', ConvertUtil.toChar(ConvertUtil.toBytes('A')));
		// A char above 0xFF checks that both of its bytes survive.
		assertEquals('\u80E9', ConvertUtil.toChar(ConvertUtil.toBytes('\u80E9')));
		assertEquals(1.5F, ConvertUtil.toFloat(ConvertUtil.toBytes(1.5F)), 0F);
		assertEquals(-2.25D, ConvertUtil.toDouble(ConvertUtil.toBytes(-2.25D)), 0D);
	}
}
