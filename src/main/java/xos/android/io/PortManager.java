/*
 * decodeString returns the given string unchanged, null included.
 */
package xos.android.io;

public class PortManager {
	public static String decodeString(String s) { return s; }
}
