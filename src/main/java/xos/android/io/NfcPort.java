/*
 * decryptString returns the given string unchanged, null included.
 */
package xos.android.io;

public class NfcPort {
	public static String decryptString(String s) { return s; }
}
