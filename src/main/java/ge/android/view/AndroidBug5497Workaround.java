/*
 * Holds one static decode method that returns its argument unchanged.
 */
package ge.android.view;

public class AndroidBug5497Workaround {
	public static String decode(String s) { return s; }
}
