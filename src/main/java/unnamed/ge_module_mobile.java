/*
 * Mobile module plugin for the xos framework, through IPlugin. It reports a name, version and top
 * namespace, and registers four action classes under decoded keys. Every literal comes from
 * MobileUtil.decode. The full-page wrapper inserts the HTTP encoding once and the website path six
 * times around strHTML. The embedded form fills a format template. It lists no event objects,
 * returns false from processHttpHandler and reports a successful init.
 */
package unnamed;

import ge.module.mobile.MobileUtil;
import ge.module.mobile.eip.info.action.AppNoticeAction;
import ge.module.mobile.person.note.action.NoteInfoAction;
import ge.module.mobile.person.task.action.TaskInfoAction;
import ge.module.mobile.web.action.AppModuleAction;

import xos.StringUtil;
import xos.domain.Domain;
import xos.domain.IPlugin;
import xos.http.HttpContext;
import xos.lang.XArrayList;
import xos.lang.XHashtable;

public class ge_module_mobile implements IPlugin {

	@Override
	public String getPluginVer() {
		return MobileUtil.decode("");
	}

	@Override
	public XArrayList enumIEventObject() {
		return new XArrayList();
	}

	@Override
	public XHashtable enumActionObject() {
		// Built anew on each call, and each decoded key maps to a Class object rather than an
		// instance.
		XHashtable mapActions = new XHashtable();
		
		// This AppModuleAction is the one from ge.module.mobile.web, as the import shows.
		mapActions.put(MobileUtil.decode(""),AppModuleAction.class);

		mapActions.put(MobileUtil.decode(""),AppNoticeAction.class);
        mapActions.put(MobileUtil.decode(""), NoteInfoAction.class);
        mapActions.put(MobileUtil.decode(""), TaskInfoAction.class);
		return mapActions;
	}

	@Override
	public String getTopNamespace() {
		return MobileUtil.decode("");
	}

	/**
	 * Apart from the decoded fragments, only strHTML is added unchanged, and Domain.getWebSitePath
	 * is called six times, once for each resource reference.
	 */
	@Override
	public String preRenderHTML(String strResName, String strHTML) {
		// Wraps the rendered content in a complete HTML page
		return MobileUtil.decode("")+
				MobileUtil.decode("")+
				MobileUtil.decode("")+
				MobileUtil.decode("")+StringUtil.getCurHttpEncoding()+MobileUtil.decode("")+
				MobileUtil.decode("")+
				MobileUtil.decode("")+
				MobileUtil.decode("")+
				MobileUtil.decode("")+
				
				MobileUtil.decode("")+Domain.getWebSitePath()+MobileUtil.decode("")+
				MobileUtil.decode("")+Domain.getWebSitePath()+MobileUtil.decode("")+
				MobileUtil.decode("")+Domain.getWebSitePath()+MobileUtil.decode("")+

                MobileUtil.decode("")+Domain.getWebSitePath()+MobileUtil.decode("")+
                MobileUtil.decode("")+Domain.getWebSitePath()+MobileUtil.decode("")+
				MobileUtil.decode("")+Domain.getWebSitePath()+MobileUtil.decode("")+
				
				MobileUtil.decode("")+
				
				strHTML+
				MobileUtil.decode("");
	}


	@Override
	public String preRenderEmbedHTML(String strResName, String strHTML) {
		// strHTML is passed as a format argument, so percent signs in it are not read as
		// specifiers, and the decoded template decides where it goes.
		return ""+
				String.format(MobileUtil.decode(""),strHTML);
	}
	
	@Override
	public boolean processHttpHandler(String strFunName,
			String strMapping, Object action, HttpContext context) {
		return false;
	}

	@Override
	public boolean init() {
		return true;
	}

	@Override
	public String getPluginName() {
		return MobileUtil.decode("");
	}
}
