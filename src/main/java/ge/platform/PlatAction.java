/*
 * Exported login and logout calls for web pages, each forwarding to the matching PlatUtil method
 * and returning its result as is. The three login methods need only the Guest right state and each
 * passes true as its last flag. Logout and IsCurUserNeedChangePWD require the Login state.
 */
package ge.platform;

import xos.ajax.ExportClass;
import xos.ajax.ExportMethod;
import xos.lang.XOSBResult;

/**
 * 平台登录、注销（网页端）
 */
@ExportClass(copyrightState = ExportClass.CopyrightStateRequirement.None, moduleID = "PlatAction")
public class PlatAction {
	public PlatAction() {
	}

	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
	public XOSBResult Login(String strLoginName, String strPassWD) {
		return PlatUtil.login(strLoginName, strPassWD, true);
	}

	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
	public XOSBResult LoginPhone(String strPhone, String strPassWD) {
		return PlatUtil.loginPhone(strPhone, strPassWD, true);
	}

	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
	public XOSBResult LoginSSO(String strLoginName) {
		return PlatUtil.loginSSO(strLoginName, true);
	}

	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Login)
	public boolean Logout() {
		return PlatUtil.logout(true);
	}

	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Login)
	public XOSBResult IsCurUserNeedChangePWD() {
		return PlatUtil.isCurUserNeedChangePWD();
	}
}
