/*
 * Plugin named "AppMain" for the "ge.ailifege.mem.aphone" namespace. It registers no actions or
 * events and declines HTTP handling. Its one piece of work is preRenderHTML, which wraps pages in
 * a head containing the charset, a viewport that locks zoom, a base target, theme and GE
 * stylesheets and the jxui script. Unlike AiLifeGE, it emits no server-time script.
 */
package unnamed;

import xos.StringUtil;
import xos.Util;
import xos.domain.Domain;
import xos.domain.IPlugin;
import xos.http.HttpContext;
import xos.lang.XArrayList;
import xos.lang.XHashtable;

public class AiLifeGEMemAndroid implements IPlugin {

	@Override
	public boolean init() {
		return true;
	}
	@Override
	public String getPluginName() {
		return "AppMain";
	}
	@Override
	public String getTopNamespace() {
		return "ge.ailifege.mem.aphone";
	}
	@Override
	public XHashtable enumActionObject() {
		// An empty table on every call means no actions are reached through this namespace.
		return new XHashtable();
	}
	@Override
	public XArrayList enumIEventObject() {
		return new XArrayList();
	}
	
	@Override
	public boolean processHttpHandler(String strFunName, String strURL, Object oParams, HttpContext context)  {
		return false;
	}
	
	@Override
	public String preRenderHTML(String strResName, String strHTML) {
		// The viewport meta fixes the scale at 1.0 and disables user zoom. The theme path uses
		// Util.getStyleThemesName(), so changing the theme changes which stylesheet is linked
		// without touching this code.
		return "<!DOCTYPE html PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">\r\n" +
   		                      "<html xmlns:x>\r\n" +
   		                      "\t<head>\r\n" +
   		                      "\t\t<meta http-equiv=\"Content-Type\" content=\"text/html; charset="
   						+ StringUtil.getCurHttpEncoding() 
   						+ "\">\r\n" +
   						 "\t\t<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=0, minimum-scale=1.0, maximum-scale=1.0\">\r\n" +
   						 "\t\t<base target=\"_self\">\r\n" +
   							"\t\t<link rel=\"stylesheet\" href=\"" 
   						+ Domain.getWebSitePath() 
   						+ "XOSR/JScript/v1/themes/"
   						+ Util.getStyleThemesName()
   						+ ""
   						+ "\t\t<link rel=\"stylesheet\" href=\""
   						 + Domain.getWebSitePath() 
   						 + "XOSR/GEPlatform/ui/geui/default/style.css\">\r\n" +
						 "\t\t<script src=\""
						  + Domain.getWebSitePath()
						  + "XOS/JScript/v1/jxui.js\" language=\"javascript\"></script>\r\n" + 
							strHTML
							+ "";
	}

	@Override
	public String preRenderEmbedHTML(String strResName, String strHTML) {
		// The pattern alone decides where strHTML lands in the embedded output.
		return "" + String.format("", strHTML);
	}
	@Override
	public String getPluginVer() {
		return "2.5.1.2";
	}
}
