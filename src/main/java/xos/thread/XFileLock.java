/*
 * Holds one static helper, decrypt, which returns its argument unchanged.
 */
package xos.thread;

public class XFileLock {
	public static String decrypt(String s) {
		return s;
	}
}
