/*
 * Works like the other plugins, but every literal is produced at call time by BaseAction.decode:
 * the action keys, the namespace, the version and each HTML fragment. Four action classes from the
 * mobile relief module are registered. preRenderHTML interleaves decoded fragments with the HTTP
 * encoding and the site path, then places the page HTML near the end. HTTP handling is declined
 * and no events are listed.
 */
package unnamed;

import ge.ailife.cs.relief.mem.mobile.AppModuleAction;
import ge.ailife.cs.relief.mem.mobile.BaseAction;
import ge.ailife.cs.relief.mem.mobile.module.business.autheninfo.AuthenAction;
import ge.ailife.cs.relief.mem.mobile.module.business.collectinfo.CollectAction;
import ge.ailife.cs.relief.mem.mobile.module.business.updphone.UpdCusPhoneAction;

import xos.StringUtil;
import xos.domain.Domain;
import xos.domain.IPlugin;
import xos.http.HttpContext;
import xos.lang.XArrayList;
import xos.lang.XHashtable;

public class AiLifeGECSReliefMemMobile implements IPlugin {
	@Override
	public XHashtable enumActionObject() {
		XHashtable hashtable = new XHashtable();
		// Keys are decoded on every call. If two decode to the same name, the later put replaces
		// the earlier class.
		hashtable.put(BaseAction.decode(""), AppModuleAction.class);
		hashtable.put(BaseAction.decode(""), CollectAction.class);
		hashtable.put(BaseAction.decode(""), AuthenAction.class);
		hashtable.put(BaseAction.decode(""), UpdCusPhoneAction.class);
		return hashtable;
	}

	@Override
	public boolean processHttpHandler(String strFunName, String strURL, Object oParams, HttpContext context) {
		return false;
	}

	@Override
	public String preRenderHTML(String strResName, String strHTML) {
		// The head is built by concatenating decoded pieces in a fixed order. One piece wraps
		// StringUtil.getCurHttpEncoding(), and eight pieces each wrap Domain.getWebSitePath() so
		// resource URLs sit under the site root. strHTML falls between the last two decoded
		// pieces.
		return BaseAction.decode("")
				+ BaseAction.decode("")
				+ BaseAction.decode("")
				+new StringBuilder(BaseAction.decode(""))
				.append(StringUtil.getCurHttpEncoding())
				.append(BaseAction.decode(""))
				.toString()
				+ BaseAction.decode("")
				+ BaseAction.decode("")
				+ BaseAction.decode("")
				+ BaseAction.decode("")
				+new StringBuilder(BaseAction.decode(""))
				.append(Domain.getWebSitePath())
				.append(BaseAction.decode(""))
				.toString()
				+new StringBuilder(BaseAction.decode(""))
				.append(Domain.getWebSitePath())
				.append(BaseAction.decode(""))
				.toString()
				+new StringBuilder(BaseAction.decode(""))
				.append(Domain.getWebSitePath())
				.append(BaseAction.decode(""))
				.toString()+new StringBuilder(BaseAction.decode(""))
				.append(Domain.getWebSitePath())
				.append(BaseAction.decode(""))
				.toString()+new StringBuilder(BaseAction.decode(""))
				.append(Domain.getWebSitePath())
				.append(BaseAction.decode(""))
				.toString()+new StringBuilder(BaseAction.decode(""))
				.append(Domain.getWebSitePath())
				.append(BaseAction.decode(""))
				.toString()+new StringBuilder(BaseAction.decode(""))
				.append(Domain.getWebSitePath())
				.append(BaseAction.decode(""))
				.toString()
				+new StringBuilder(BaseAction.decode(""))
				.append(Domain.getWebSitePath())
				.append(BaseAction.decode(""))
				.toString()
				+ BaseAction.decode("")
				+ strHTML
				+ BaseAction.decode("");	
	}

	@Override
	public String preRenderEmbedHTML(String strResName, String strHTML) {
		// The decoded pattern alone decides where strHTML appears in the embedded output.
		return "" + String.format(BaseAction.decode(""), strHTML);
	}

	@Override
	public XArrayList enumIEventObject() {
		return new XArrayList();
	}

	@Override
	public boolean init() {
		return true;
	}

	@Override
	public String getPluginVer() {
		// The version and the namespace below are decoded on each call rather than cached.
		return BaseAction.decode("");
	}

	@Override
	public String getTopNamespace() {
		return BaseAction.decode("");
	}

	@Override
	public String getPluginName() {
		return "";
	}

}
