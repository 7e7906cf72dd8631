/*
 * Registers a plugin with the xos domain framework through IPlugin. It reports a version and a top
 * namespace, and hands over a table from decoded keys to four action classes. It also wraps
 * rendered HTML for full and embedded pages. Every literal comes from BaseAction.decode, so the
 * markup and keys are produced only when each method runs. It lists no event objects, handles no
 * HTTP calls itself and reports a successful init.
 */
package unnamed;

import ge.xos.mobile.AppModuleAction;
import ge.xos.mobile.BaseAction;
import ge.xos.mobile.module.common.feedbackinfo.FeedbackAction;
import ge.xos.mobile.module.common.tenantinfo.TenantAction;
import ge.xos.mobile.module.common.wechatinfo.WeChatAction;

import xos.StringUtil;
import xos.domain.Domain;
import xos.domain.IPlugin;
import xos.http.HttpContext;
import xos.lang.XArrayList;
import xos.lang.XHashtable;

public class XOSGEMobile implements IPlugin {

	@Override
	public String getPluginVer() {
		return BaseAction.decode("");
	}

	@Override
	public XArrayList enumIEventObject() {
		return new XArrayList();
	}

	@Override
	public XHashtable enumActionObject() {
		// Built anew on each call, and the values are Class objects rather than instances, so the
		// caller decides when each action is created.
		XHashtable mapActions = new XHashtable();
		
		mapActions.put(BaseAction.decode(""),AppModuleAction.class);
		mapActions.put(BaseAction.decode(""),TenantAction.class);
		mapActions.put(BaseAction.decode(""),WeChatAction.class);
		mapActions.put(BaseAction.decode(""),FeedbackAction.class);
		
		return mapActions;
	}
	
	/**
	 * Built by plain concatenation: strHTML goes in as is near the end, the encoding is read from
	 * StringUtil.getCurHttpEncoding, and Domain.getWebSitePath is read four times per call.
	 */
	@Override
	public String preRenderHTML(String strResName, String strHTML) {
		// Wraps the rendered content in a complete HTML page
		return BaseAction.decode("")+
				BaseAction.decode("")+
				BaseAction.decode("")+
				BaseAction.decode("")+StringUtil.getCurHttpEncoding()+BaseAction.decode("")+
				BaseAction.decode("")+
				BaseAction.decode("")+
				BaseAction.decode("")+
				BaseAction.decode("")+
				
				BaseAction.decode("")+Domain.getWebSitePath()+BaseAction.decode("")+
				BaseAction.decode("")+Domain.getWebSitePath()+BaseAction.decode("")+
				BaseAction.decode("")+Domain.getWebSitePath()+BaseAction.decode("")+
				
				BaseAction.decode("")+Domain.getWebSitePath()+BaseAction.decode("")+
				
				BaseAction.decode("")+
				
				strHTML+
				BaseAction.decode("");
	}

	@Override
	public String preRenderEmbedHTML(String strResName, String strHTML) {
		// String.format places strHTML into the decoded template as an argument, so a percent sign
		// inside strHTML is kept literally rather than read as a specifier.
		return ""+
				String.format(BaseAction.decode(""),strHTML);
	}

	@Override
	public boolean processHttpHandler(String strFunName, String strMapping,
			Object action, HttpContext context) {
		return false;
	}

	@Override
	public String getPluginName() {
		return "";
	}

	@Override
	public String getTopNamespace() {
		return BaseAction.decode("");
	}

	@Override
	public boolean init() {
		return true;
	}

}
