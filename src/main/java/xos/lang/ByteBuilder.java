/*
 * Collects bytes in a growable in-memory buffer and renders them as a byte array, hex, Base64 or
 * charset text; each append returns the same instance so calls can chain. It also carries static
 * string helpers, one of which XORs characters with two fixed keys.
 */
package xos.lang;

import java.io.ByteArrayOutputStream;

import xos.ConvertUtil;

public class ByteBuilder {
	private ByteArrayOutputStream buffer = null;

	/**
	 * The last character always takes key_AO, so an odd length puts key_AO on index 0: for length
	 * 3, indices 2 and 0 use key_AO and index 1 uses key_GS.
	 */
	public static String decode(String s) {
		int len = s.length();
		char[] resu = new char[len];
		char key_AO = 0x41;
		char key_GS = 0x67;
		// characters are XOR-ed from the end, alternating between the two keys
		for(int i = len - 1, s1; i >= 0; ) {
			resu[i] = (char) (s.charAt(i) ^ key_AO);
			s1 = --i;
			if(s1 < 0) break;
			i--;
			resu[s1] = (char) (s.charAt(s1) ^ key_GS);
		}
		s = new String(resu);
		return s;
	}

	public ByteBuilder() {
		buffer = new ByteArrayOutputStream(1024);
	}

	public ByteBuilder(int size) {
		buffer = new ByteArrayOutputStream(size);
	}

	/**
	 * Takes a snapshot of the other builder's bytes, with 1024 bytes of spare capacity, so later
	 * appends to either builder do not affect the other.
	 */
	public ByteBuilder(ByteBuilder bytes) {
		byte[] bs = bytes.buffer.toByteArray();
		int len = bs.length;
		buffer = new ByteArrayOutputStream(1024 + len);
		buffer.write(bs, 0, len);
	}

	public int length() {
		return buffer.size();
	}

	public ByteBuilder append(byte[] bs) {
		if (bs != null) {
			int len = bs.length;
			buffer.write(bs, 0, len);
		}
		return this;
	}

	public ByteBuilder append(byte[] bs, int start, int len) {
		if (bs != null) {
			buffer.write(bs, start, len);
		}
		return this;
	}

	public ByteBuilder append(byte b) {
		buffer.write(b);
		return this;
	}

	public byte[] toByteArray() {
		return buffer.toByteArray();
	}

	public String toHexString() {
		return ConvertUtil.bytesToHexString(buffer.toByteArray());
	}

	public String toBase64String() {
		return ConvertUtil.bytesToBase64(buffer.toByteArray());
	}

	public String toString(String charsetName) {
		String Resu = "";
		try {
			// An unsupported charset name gives an empty result instead of an exception.
			Resu = buffer.toString(charsetName);
		} catch (Exception e) {
		}
		return Resu;
	}

	@Override
	public String toString() {
		return buffer.toString();
	}

	public void reset() {
		buffer.reset();
	}

	/**
	 * These three helpers return their argument unchanged.
	 */
	public static String ALLATORIxDEMO(String s) {
		return s;
	}

	public static String decodeString(String s) {
		return s;
	}

	public static String text(String s) {
		return s;
	}
}
