package xos.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;

import org.junit.Test;

import xos.ajax.ExportClass;
import xos.ajax.ExportMethod;
import xos.http.HttpContext;
import xos.lang.XArrayList;
import xos.lang.XHashtable;

public class DomainTest
{
	// as FileAjaxBase: the exported methods stand in an abstract base, @ExportClass on the registered subclass
	public abstract static class BaseAction
	{
		/**
		 * Join is declared only on the abstract base, so finding it means PluginHolder looks past
		 * SubAction into its superclass.
		 */
		@ExportMethod(rightState = ExportMethod.RightStateRequirement.Login)
		public String Join(String strLeft, int iCount)
		{
			return strLeft + iCount;
		}
	}

	/**
	 * Registered under "SubAction" but looked up as "subaction", which shows the class lookup
	 * ignores case.
	 */
	@ExportClass(moduleID = "Sub")
	public static class SubAction extends BaseAction
	{
		public String notExported()
		{
			return "";
		}
	}

	/**
	 * A plugin whose only content is enumActionObject. getTopNamespace "xos.domain" becomes the
	 * resource prefix "xos/domain".
	 */
	static class TestPlugin implements IPlugin
	{
		public boolean init() { return true; }
		public String getPluginName() { return "test_plugin"; }
		public String getPluginVer() { return "1"; }
		public String getTopNamespace() { return "xos.domain"; }
		/**
		 * Maps an action name to its class; PluginHolder reads the classes from this table.
		 */
		public XHashtable enumActionObject()
		{
			XHashtable hs = new XHashtable();
			hs.put("SubAction", SubAction.class);
			return hs;
		}
		public XArrayList enumIEventObject() { return new XArrayList(); }
		public String preRenderHTML(String strResName, String strHTML) { return strHTML; }
		public String preRenderEmbedHTML(String strResName, String strHTML) { return strHTML; }
		public boolean processHttpHandler(String strFunName, String strURL, Object oParams, HttpContext context) { return false; }
	}

	@Test
	public void copyrightIsRefusedWithoutLicenceEvenWhenThePluginCallbackPasses()
	{
		// The callback returns without throwing, so from the plugin's side it passes;
		// validCopyright still throws XOSCloseWindowException because no licence is present.
		Domain.setCopyrightCallBack(strModuleID -> { }, true);
		try {
			Domain.validCopyright("CoreAction");
			fail("copyright accepted without a licence");
		} catch (XOSCloseWindowException e) {
			// refused
		}
	}

	@Test
	public void loginAndRightsGoThroughTheFirstRegisteredUserCallback()
	{
		// Logged in as "U1"; the only rights granted are those in module "M1".
		Domain.IUserCallBack admin = new Domain.IUserCallBack() {
			public boolean isLogin() { return true; }
			public String getCurrentUserID() { return "U1"; }
			public String getCurrentUserName() { return "admin"; }
			public boolean validRight(String strModuleID, String strRightID) { return "M1".equals(strModuleID); }
		};
		// Passing true registers admin even though no callback was set before.
		Domain.setUserCallBack(admin, true);
		Domain.setUserCallBack(null, false); // does not replace a registered callback
		assertTrue(Domain.isLogin());
		assertEquals("U1", Domain.getUserID());
		assertTrue(Domain.validRight("M1", "R"));
		assertFalse(Domain.validRight("M2", "R"));
		// Passing null with true clears the callback, after which isLogin and validRight both
		// answer false.
		Domain.setUserCallBack(null, true);
		assertFalse(Domain.isLogin());
		assertFalse(Domain.validRight("M1", "R"));
	}

	@Test
	public void pluginHolderExportsInheritedMethodsWithParameterNames()
	{
		PluginHolder holder = new PluginHolder();
		// initPlugin returns true once the jar name and instance have been taken and the action
		// map read.
		assertTrue(holder.initPlugin("test_plugin.jar", new TestPlugin()));
		PluginClassInfo ci = holder.getClassInfo("subaction");
		assertNotNull(ci.clazz.getAnnotation(ExportClass.class));
		// The key set is compared as a list, so exactly one exported method is allowed, and it is
		// the inherited Join.
		assertEquals(Arrays.asList("Join"), Arrays.asList(ci.methods.keySet().toArray()));
		PluginMethodInfo mi = ci.methods.get("Join");
		// Parameters keep their declared names and their types, here "strLeft" and the primitive
		// int.class, not a boxed type.
		assertEquals("strLeft", mi.params.get(0).name);
		assertEquals(int.class, mi.params.get(1).type);
		// Backslashes become slashes, the leading separator is dropped, and the namespace dots
		// become folders: "\res\a.html" becomes "xos/domain/res/a.html".
		assertEquals("xos/domain/res/a.html", holder.getResourcePath("\\res\\a.html"));
	}
}
