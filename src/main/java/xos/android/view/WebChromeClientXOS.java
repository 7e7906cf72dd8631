/*
 * Stacks a fresh WebView over the main view whenever a page opens a window, and removes it on
 * close or through removeTopView. Every view, stacked or main, goes through initView, so each has
 * the same settings and JavaScript interfaces. stackedViews is the only record of the stack order.
 */
package xos.android.view;

import android.annotation.SuppressLint;
import android.os.Message;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.Map;

import xos.android.AndroidUtil;

/**
 * Chrome client of the main WebView. A page that opens a window gets a new WebView stacked over
 * the main one; the top of the stack is the view that Java calls go to.
 */
public class WebChromeClientXOS extends WebChromeClient {
	private final WebView mainView;
	/**
	 * Views opened by pages, bottom to top; the main view is never in this list.
	 */
	private final ArrayList<WebView> stackedViews = new ArrayList<WebView>();

	public WebChromeClientXOS(WebView mainView) {
		this.mainView = mainView;
	}

	/**
	 * Sets up a WebView of this client: JavaScript, DOM storage, window opening, the registered
	 * JavaScript interfaces, and pages loaded inside the view.
	 */
	@SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
	public void initView(WebView view) {
		WebSettings settings = view.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		// Window opening must be allowed for onCreateWindow to be called at all.
		settings.setSupportMultipleWindows(true);
		// A plain WebViewClient makes links load inside the view instead of leaving the app for a
		// browser.
		view.setWebViewClient(new WebViewClient());
		view.setWebChromeClient(this);
		// Each view gets every registered interface under its key name, so pages in opened windows
		// can reach the same Java objects.
		for (Map.Entry<Object, Object> item : AndroidUtil.getWebViewJavascriptInterfaceHas().entrySet()) {
			view.addJavascriptInterface(item.getValue(), (String) item.getKey());
		}
	}

	/**
	 * The view shown on top: the last stacked view, or the main view when none is stacked.
	 */
	public WebView getTopView() {
		WebView result = mainView;
		if (!stackedViews.isEmpty()) {
			result = stackedViews.get(stackedViews.size() - 1);
		}
		return result;
	}

	/**
	 * Removes the top view when it is stacked over the given view; false when the given view is
	 * itself on top.
	 */
	public boolean removeTopView(WebView view) {
		WebView top = getTopView();
		// Returns false when the given view is itself on top, or when nothing is stacked, so the
		// main view is never removed. With stack [A, B], removeTopView(A) removes B and returns
		// true, while removeTopView(B) returns false.
		if ((top == view) || stackedViews.isEmpty()) {
			return false;
		}
		removeView(top);
		return true;
	}

	private void removeView(WebView view) {
		stackedViews.remove(view);
		// The view is detached from its layout before destroy, so a destroyed view never stays on
		// screen.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		view.destroy();
	}

	@Override
	public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
		ViewGroup parent = (ViewGroup) mainView.getParent();
		// Returning false declines the new window when the main view has no parent to hold the new
		// one.
		if (parent == null) {
			return false;
		}
		WebViewXOS newView = new WebViewXOS(view.getContext());
		// Set up before the view is returned, so the opened page already has JavaScript and the
		// interfaces.
		initView(newView);
		parent.addView(newView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		stackedViews.add(newView);
		// Hands the new view to the requesting WebView; sendToTarget makes it load the window's
		// content there.
		WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
		transport.setWebView(newView);
		resultMsg.sendToTarget();
		return true;
	}

	@Override
	public void onCloseWindow(WebView window) {
		// Only stacked views are closed; a close request for the main view is ignored.
		if (stackedViews.contains(window)) {
			removeView(window);
		}
	}
}
