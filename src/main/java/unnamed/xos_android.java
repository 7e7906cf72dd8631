/*
 * Plugin that registers two action classes with the domain and wraps rendered pages: preRenderHTML
 * puts a fixed head, built from string fragments plus the current HTTP encoding, the web site path
 * and the style theme name, in front of the page body, while preRenderEmbedHTML only formats the
 * body into one template. It handles no HTTP requests and supplies no event objects.
 */
package unnamed;

import org.sqldroid.SQLDroidSQLException;

import xos.StringUtil;
import xos.Util;
import xos.android.action.AndroidAction;
import xos.android.io.NfcPort;
import xos.android.test.action.TestAction;
import xos.domain.Domain;
import xos.domain.IPlugin;
import xos.http.HttpContext;
import xos.lang.XArrayList;
import xos.lang.XHashtable;

public class xos_android implements IPlugin
{
	@Override
	public String preRenderHTML(String strResName, String strHTML)
	{
		// The body goes near the end, after the site path has been added four times and the theme
		// name once, so every page gets the same head; strResName is ignored.
		strHTML = ""
			+ SQLDroidSQLException.ALLATORIxDEMO("")
			+ NfcPort.decryptString("") + SQLDroidSQLException.ALLATORIxDEMO("")
			+ NfcPort.decryptString("") + StringUtil.getCurHttpEncoding() + SQLDroidSQLException.ALLATORIxDEMO("")
			+ NfcPort.decryptString("") + SQLDroidSQLException.ALLATORIxDEMO("")
			+ NfcPort.decryptString("") + Domain.getWebSitePath() + SQLDroidSQLException.ALLATORIxDEMO("")+ Util.getStyleThemesName() + NfcPort.decryptString("")
			+ SQLDroidSQLException.ALLATORIxDEMO("") + Domain.getWebSitePath() + NfcPort.decryptString("")
			+ SQLDroidSQLException.ALLATORIxDEMO("") + Domain.getWebSitePath() + NfcPort.decryptString("")
			+ SQLDroidSQLException.ALLATORIxDEMO("") + Domain.getWebSitePath() + NfcPort.decryptString("")
			+ SQLDroidSQLException.ALLATORIxDEMO("") + strHTML
			+ NfcPort.decryptString("");
		return strHTML;
	}
	
	@Override
	public String preRenderEmbedHTML(String strResName, String strHTML)
	{
		// The body is the only format argument, so the template needs exactly one placeholder for
		// it.
		strHTML = ""
			+ String.format(SQLDroidSQLException.ALLATORIxDEMO(""), strHTML);
		return strHTML;
	}
	
	@Override
	public XHashtable enumActionObject()
	{
		// Keys are action names and values are Class objects, not instances.
		XHashtable actList = new XHashtable();
		actList.put(SQLDroidSQLException.ALLATORIxDEMO(""), AndroidAction.class);
		actList.put(NfcPort.decryptString(""), TestAction.class);
		return actList;
	}

	@Override
	public boolean processHttpHandler(String strFunName, String strURL,
			Object oParams, HttpContext context)
	{
		// Returns false for any function name and URL, so no request is processed here.
		return false;
	}

	@Override
	public boolean init() 
	{
		return true;
	}

	@Override
	public XArrayList enumIEventObject()
	{
		return new XArrayList();
	}

	@Override
	public String getTopNamespace()
	{
		return NfcPort.decryptString("");
	}

	@Override
	public String getPluginName()
	{
		return NfcPort.decryptString("");
	}

	@Override
	public String getPluginVer()
	{
		return SQLDroidSQLException.ALLATORIxDEMO("");
	}
}
