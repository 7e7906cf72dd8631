/*
 * Registers two action classes under the "ge.ailife" namespace and wraps every full page in a
 * shared HTML head. No fields are kept, so each call builds its result fresh and calls can come in
 * any order. HTTP handling is declined and no events are listed. The real work is in
 * preRenderHTML, which puts a DOCTYPE, meta tags, theme stylesheets, scripts and a server-time
 * script in front of the page's own HTML.
 */
package unnamed;

import ge.ailife.AiLifeGEAction;
import ge.ailife.module.operinfo.withdrawalinfo.action.WithdrawalHisAction;

import xos.StringUtil;
import xos.Util;
import xos.domain.Domain;
import xos.domain.IPlugin;
import xos.http.HttpContext;
import xos.lang.DateTime;
import xos.lang.XArrayList;
import xos.lang.XHashtable;

public class AiLifeGE implements IPlugin {
	@Override
	public boolean init() {
		return true;
	}
	@Override
	public String getPluginName() {
		return "";
	}
	@Override
	public String getTopNamespace() {
		return "ge.ailife";
	}
	@Override
	public XHashtable enumActionObject() {
		// Each key is paired with the action's Class object, so the table holds classes rather
		// than instances.
		XHashtable has = new XHashtable();
		has.put("AiLifeGEAction", AiLifeGEAction.class);
		has.put("WithdrawalHisAction", WithdrawalHisAction.class);
		return has;
	}
	@Override
	public XArrayList enumIEventObject() {
		// No events are registered, and a new empty list is returned on each call.
		XArrayList arr = new XArrayList();
		return arr;
	}
	
	@Override
	public boolean processHttpHandler(String strFunName, String strURL, Object oParams, HttpContext context)  {
		// Returning false for every function name and URL means this plugin handles no HTTP
		// requests itself.
		return false;
	}
	
	@Override
	public String preRenderHTML(String strResName, String strHTML) {
		/// 在<head>页头，输出Server端的翻译时间与浏览器端的开始时间，以便能进行服务端与客户端的时间差异的计算
		/// 我们有两个变量：
		/// 1. g_ServerPageTransTime用于保存Server端输出的<head>开始翻译时间。
		/// 2. g_IEPageLoadBeginTime保存浏览器端的开始时间。
		String strDebugTime = "";
		// The condition is constant, so the timing script is emitted on every render.
		if( true ) {
			// The time is captured once per render. The browser can then subtract the embedded
			// server time from g_IEPageLoadBeginTime. For example, hour 10, minute 5, second 3 and
			// millisecond 250 become the last four Date arguments.
			DateTime dtNow = DateTime.now();
			strDebugTime += String.format("<script type=\"text/javascript\" >var g_ServerPageTransTime=new Date(%d,%d,%d,%d,%d,%d,%d);var g_IEPageLoadBeginTime=new Date();</script>",
					dtNow.getYear(), dtNow.getMonth(), dtNow.getDay(), 
					dtNow.getHour(), dtNow.getMinute(), dtNow.getSecond(),
					dtNow.getMillisecond());
		}
		
		// The charset comes from the current HTTP encoding, so the meta tag follows the response
		// encoding. Every resource URL is prefixed with Domain.getWebSitePath() so it resolves
		// under the deployed site root. strHTML is appended last, so the page content follows the
		// head built here.
		return "<!DOCTYPE html PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">\r\n" +
   		                      "<html xmlns:x>\r\n" +
   		                      "\t<head>\r\n" +
   		                      "\t\t<meta http-equiv=\"Content-Type\" content=\"text/html; charset="
   						+ StringUtil.getCurHttpEncoding() 
   						+ "\">\r\n" +
   						 "\t\t<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=0, minimum-scale=1.0, maximum-scale=1.0\">\r\n" +
   						 "\t\t<base target=\"_self\">\r\n" +
   						"\t\t" + strDebugTime + "\r\n" + 
   							"\t\t<link rel=\"stylesheet\" href=\"" 
   						+ Domain.getWebSitePath() 
   						+ "XOS/JScript/v1/themes/"
   						+ Util.getStyleThemesName()
   						+ ""
   						+ "\t\t<link rel=\"stylesheet\" href=\""
   						 + Domain.getWebSitePath() 
   						 + "XOSR/GEPlatform/ui/geui/default/style.css\">\r\n" +
						 "\t\t<link rel=\"stylesheet\" href=\""
   						 + Domain.getWebSitePath() 
   						 + "XOSR/GEPlatform/metadata/ui/themes/"
   						+ Util.getStyleThemesName()
   						+ ""
   						+ "\t\t<script src=\""
   						 + Domain.getWebSitePath()
   						 + "XOS/JScript/v1/jxui.js\" language=\"javascript\"></script>\r\n" + 
   						 "\t\t<script src=\""
   						 + Domain.getWebSitePath()
   						 + "XOSR/GEPlatform/metadata/ui/js/IFun.js\" language=\"javascript\"></script>\r\n" + 
   						 "\t\t<script src=\""
 		                  + Domain.getWebSitePath()
		                  + ""
							+ "" + strHTML
							+ "";
	}

	@Override
	public String preRenderEmbedHTML(String strResName, String strHTML) {
		// strHTML is the only argument to String.format, so the pattern alone decides whether and
		// where the content appears.
		return "" + String.format("", strHTML);
	}
	@Override
	public String getPluginVer() {
		return "2.5.1.2";
	}
}
