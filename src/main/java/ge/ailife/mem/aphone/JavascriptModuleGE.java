/*
 * Empty public class whose only member is a no-argument constructor.
 */
package ge.ailife.mem.aphone;

/**
 * The object the main WebView's pages reach as "xosphone". The pages that call it are not in the
 * tree, so it offers no methods yet.
 */
public class JavascriptModuleGE {
	public JavascriptModuleGE() {
	}
}
