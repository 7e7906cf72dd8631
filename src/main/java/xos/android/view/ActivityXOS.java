/*
 * Keeps the WebView's chrome client and one pending result request from the page. When a matching
 * result comes back, it turns the result into a string and calls a named page function on the top
 * view. setActivityResultParam must be called before the result arrives, or the result is dropped.
 */
package xos.android.view;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import xos.StringUtil;
import xos.android.control.imagepick.ImagePickActivity;
import xos.android.io.PortManager;
import xos.json.JsonValue;

/**
 * Activity that hosts a WebViewXOS and returns the results of the screens AndroidUtil starts
 * (request codes 800001 pick, 800002 take photo, 800003 pick file) to the page's callbacks.
 */
public class ActivityXOS extends Activity {
	/**
	 * Attribute names read from the result param, obtained through PortManager.decodeString, which
	 * returns its argument unchanged.
	 */
	private static final String PARAM_SUCCESS_CALLBACK = PortManager.decodeString("");
	private static final String PARAM_FAIL_CALLBACK = PortManager.decodeString("");
	private static final String PARAM_CALLBACK = PortManager.decodeString("");
	private static final String PARAM_FILE_PATH = PortManager.decodeString("");

	/**
	 * Null until initWebView runs; callPageFunction does nothing before then.
	 */
	private WebChromeClientXOS webChromeClient = null;
	/**
	 * Holds one pending request only; a second set before a result arrives replaces the first.
	 */
	private JsonValue activityResultParam = null;

	public WebChromeClientXOS getWebChromeClient() {
		return webChromeClient;
	}

	protected void initWebView(WebViewXOS view) {
		webChromeClient = new WebChromeClientXOS(view);
		webChromeClient.initView(view);
	}

	public void setActivityResultParam(JsonValue paramValue) {
		activityResultParam = paramValue;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Other request codes, and results with no stored param, pass through without any page
		// call.
		if (((requestCode == 800001) || (requestCode == 800002) || (requestCode == 800003))
				&& (activityResultParam != null)) {
			JsonValue param = activityResultParam;
			// Cleared before the callback so a later result can't reuse the same param.
			activityResultParam = null;
			String result = null;
			if (resultCode == RESULT_OK) {
				// A photo result carries no path in the intent, so the path stored in the param
				// beforehand becomes the result.
				if (requestCode == 800002) {
					result = param.getAttrValue(PARAM_FILE_PATH, "").getValToString();
				} else if ((intent != null) && intent.hasExtra(ImagePickActivity.EXTRA_RESULT_PATHS)) {
					// Picked paths are joined with "|": ["/a.jpg", "/b.jpg"] becomes
					// "/a.jpg|/b.jpg".
					result = String.join("|", intent.getStringArrayExtra(ImagePickActivity.EXTRA_RESULT_PATHS));
				} else if ((intent != null) && (intent.getData() != null)) {
					// Otherwise the returned data URI, such as one from a system file picker, is
					// the result as a string.
					result = intent.getData().toString();
				}
			}
			// A cancel, or OK without usable data, leaves the result null and calls the fail
			// callback with an empty argument.
			if (result != null) {
				String callback = param.getAttrValue(PARAM_SUCCESS_CALLBACK, "").getValToString();
				// An empty success name falls back to the generic callback attribute.
				if (StringUtil.isEmpty(callback)) {
					callback = param.getAttrValue(PARAM_CALLBACK, "").getValToString();
				}
				callPageFunction(callback, result);
			} else {
				callPageFunction(param.getAttrValue(PARAM_FAIL_CALLBACK, "").getValToString(), "");
			}
		}
	}

	/**
	 * Calls the named function of the top page with one string argument.
	 */
	protected void callPageFunction(String funcName, String arg) {
		// An empty function name or a missing chrome client skips the call. arg must be non-null,
		// since it is escaped with replace.
		if (StringUtil.isNotEmpty(funcName) && (webChromeClient != null)) {
			WebView view = webChromeClient.getTopView();
			// Escapes the value for a single-quoted JavaScript string inside a javascript: URL. %
			// is written as \x25 so URL decoding leaves it intact: a'b%c becomes a\'b\x25c.
			String safeArg = arg.replace("\\", "\\\\").replace("'", "\\'").replace("%", "\\x25")
					.replace("\n", "\\n").replace("\r", "\\r");
			view.loadUrl("javascript:" + funcName + "('" + safeArg + "')");
		}
	}
}
