/*
 * Plugin for the Android side of the xos framework, through IPlugin. It reports a name, version
 * and top namespace, and registers two action classes. Every literal comes from
 * AndroidBug5497Workaround.decode. preRenderHTML uses the resource name to choose between wrapping
 * the content in a page and returning it unchanged. The wrapped page includes the HTTP encoding,
 * the website path and the style theme name. The embedded form fills a format template, no event
 * objects are listed, and processHttpHandler returns false for any request.
 */
package unnamed;

import ge.android.action.AndroidGEAction;
import ge.android.test.action.TestAction;
import ge.android.view.AndroidBug5497Workaround;

import xos.StringUtil;
import xos.Util;
import xos.domain.Domain;
import xos.domain.IPlugin;
import xos.http.HttpContext;
import xos.lang.XArrayList;
import xos.lang.XHashtable;

public class ge_android implements IPlugin {

	@Override
	public boolean init() {
		return true;
	}

	@Override
	public String getPluginName() {
		return AndroidBug5497Workaround.decode("");
	}

	@Override
	public String getPluginVer() {
		return AndroidBug5497Workaround.decode("");
	}

	@Override
	public XArrayList enumIEventObject() {
		return new XArrayList();
	}

	@Override
	public XHashtable enumActionObject() {
		XHashtable mapActions = new XHashtable();
		
		// A new table on each call, mapping two decoded keys to the AndroidGEAction and TestAction
		// classes; no instances are created here.
		mapActions.put(AndroidBug5497Workaround.decode(""),AndroidGEAction.class);
		mapActions.put(AndroidBug5497Workaround.decode(""),TestAction.class);
		
		return mapActions;
	}

	@Override
	public String getTopNamespace() {
		return AndroidBug5497Workaround.decode("");
	}

	/**
	 * strResName must not be null, because startsWith is called on it directly; a name that starts
	 * with the decoded prefix gets strHTML back untouched, and any other name gets the full
	 * wrapper.
	 */
	@Override
	public String preRenderHTML(String strResName, String strHTML) {
		// Resources under the excluded prefix are returned unwrapped
		if( !strResName.startsWith(AndroidBug5497Workaround.decode("")) ) {
			// The first resource reference joins the website path with Util.getStyleThemesName, so
			// the wrapper's text depends on the theme name returned when the page is built.
			return  AndroidBug5497Workaround.decode("")+
					AndroidBug5497Workaround.decode("")+
					AndroidBug5497Workaround.decode("")+
					AndroidBug5497Workaround.decode("")+StringUtil.getCurHttpEncoding()+AndroidBug5497Workaround.decode("")+
					AndroidBug5497Workaround.decode("")+
					AndroidBug5497Workaround.decode("")+
					
					AndroidBug5497Workaround.decode("")+Domain.getWebSitePath()+AndroidBug5497Workaround.decode("")+Util.getStyleThemesName()+AndroidBug5497Workaround.decode("")+
					AndroidBug5497Workaround.decode("")+Domain.getWebSitePath()+AndroidBug5497Workaround.decode("")+
					AndroidBug5497Workaround.decode("")+Domain.getWebSitePath()+AndroidBug5497Workaround.decode("")+
					AndroidBug5497Workaround.decode("")+Domain.getWebSitePath()+AndroidBug5497Workaround.decode("")+
					
					AndroidBug5497Workaround.decode("")+
					
					strHTML+
					AndroidBug5497Workaround.decode("");
		} else {
			return strHTML;
		}
	}
	
	@Override
	public String preRenderEmbedHTML(String strResName, String strHTML) {
		// strHTML is a format argument, so the decoded template alone decides where it lands, and
		// percent signs inside it stay literal.
		return ""+
				String.format(AndroidBug5497Workaround.decode(""),strHTML);
	}
	
	@Override
	public boolean processHttpHandler(String strFunName, String strURL,
			Object oParams, HttpContext context) {
		return false;
	}

}
