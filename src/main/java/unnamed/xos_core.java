/*
 * Core plugin that registers one action class, CoreAction, and wraps pages like the other plugins:
 * preRenderHTML puts a head built from string fragments, the HTTP encoding, the site path and the
 * theme name in front of the body. The fragments alternate between CoreAction.decryptString and
 * ClientActionBase.decryptText.
 */
package unnamed;

import xos.StringUtil;
import xos.Util;
import xos.core.action.CoreAction;
import xos.domain.Domain;
import xos.domain.IPlugin;
import xos.http.ClientActionBase;
import xos.http.HttpContext;
import xos.lang.XArrayList;
import xos.lang.XHashtable;

class xos_core implements IPlugin
{
	public xos_core()
	{
	}

	@Override
	public String preRenderHTML(String strResName, String strHTML)
	{
		// The site path is added twice and the theme name once; strResName plays no part.
		strHTML = ""
			+ CoreAction.decryptString("")
			+ ClientActionBase.decryptText("") + CoreAction.decryptString("")
			+ ClientActionBase.decryptText("") + StringUtil.getCurHttpEncoding() + CoreAction.decryptString("")
			+ ClientActionBase.decryptText("") + CoreAction.decryptString("")
			+ ClientActionBase.decryptText("") + Domain.getWebSitePath() + CoreAction.decryptString("")+ Util.getStyleThemesName() + ClientActionBase.decryptText("")
			+ CoreAction.decryptString("") + Domain.getWebSitePath() + ClientActionBase.decryptText("")
			+ CoreAction.decryptString("") + strHTML
			+ ClientActionBase.decryptText("");
		return strHTML;
	}
	
	@Override
	public String preRenderEmbedHTML(String strResName, String strHTML)
	{
		// The body is the only format argument, so the template needs one placeholder.
		strHTML = ""
			+ String.format(CoreAction.decryptString(""), strHTML);
		return strHTML;
	}

	@Override
	public XHashtable enumActionObject()
	{
		XHashtable actList = new XHashtable();
		actList.put(ClientActionBase.decryptText(""), CoreAction.class);
		return actList;
	}

	@Override
	public boolean processHttpHandler(String strFunName, String strURL, Object oParams, HttpContext context)
	{
		// No function name or URL is handled here.
		return false;
	}

	@Override
	public boolean init() {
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
		return CoreAction.decryptString("");
	}
	
	@Override
	public String getPluginName()
	{
		return CoreAction.decryptString("");
	}

	@Override
	public String getPluginVer()
	{
		return ClientActionBase.decryptText("");
	}
}
