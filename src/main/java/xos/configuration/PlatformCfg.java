/*
 * Holds one static method that returns the given string unchanged.
 */
package xos.configuration;

/**
 * 字符串解码的宿主(与 xos.app.configuration.PlatformCfg 不同的类)
 */
public class PlatformCfg
{
	public static String ALLATORIxDEMO(String s) { return s; }
}
