/*
 * Holds one static method that returns its string argument unchanged.
 */
package xos.thread;

public class CallTrace {
	public static String ALLATORIxDEMO(String s) {
		return s;
	}
}
