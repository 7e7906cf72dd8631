/*
 * Holds one static method that returns the string it is given unchanged.
 */
package xos;

public class ArithUtil {
	public static String ALLATORIxDEMO(String s) {
		return s;
	}
}
