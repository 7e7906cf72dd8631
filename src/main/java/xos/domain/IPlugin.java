/*
 * Contract a plugin implements so that PluginHolder can read its name, version and namespace, its
 * exported action classes by name and its event objects. It also supplies the HTML pre-render
 * hooks and the HTTP handler.
 */
package xos.domain;

import xos.http.HttpContext;
import xos.lang.XArrayList;
import xos.lang.XHashtable;

public interface IPlugin
{
	boolean init();

	String getPluginName();

	String getPluginVer();

	String getTopNamespace();

	XHashtable enumActionObject();

	XArrayList enumIEventObject();

	String preRenderHTML(String strResName, String strHTML);

	String preRenderEmbedHTML(String strResName, String strHTML);

	boolean processHttpHandler(String strFunName, String strURL, Object oParams, HttpContext context);
}
