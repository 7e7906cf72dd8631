/*
 * Plain WebView subclass offering the code and XML-inflation constructors, giving the app's views
 * their own type.
 */
package xos.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class WebViewXOS extends WebView {
	public WebViewXOS(Context context) {
		super(context);
	}

	public WebViewXOS(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
