/*
 * Implements the platform event callbacks: the login and logout hooks do nothing, and
 * onLoginBefore returns null. Department configuration is delegated to UserAction for one module
 * id, and module instance configuration is built as five numbered entries for two module ids; any
 * other id gives null from both lookups.
 */
package ge.platform.instevent;

import ge.platform.IPlatformEvent;
import ge.platform.client.MDClient;
import ge.platform.sys.log.LogUtil;
import ge.platform.sys.user.UserInfo;
import ge.platform.sys.user.action.UserAction;
import ge.platform.sys.user.config.dept.DeptConfig;
import ge.platform.sys.user.config.instance.InstanceConfig;
import ge.platform.sys.user.config.instance.InstanceInfo;

import xos.lang.XOSBResult;

public class IPlatformEventInstance implements IPlatformEvent{
	@Override
	public void onLoginComplete(UserInfo info) {
	}

	@Override
	public void onLogoutBefore(UserInfo info) {
	}

	@Override
	public void onLogoutComplete(UserInfo info) {
	}

	@Override
	public XOSBResult onLoginBefore(UserInfo oUser) {
		return null;
	}

	@Override
	public DeptConfig onGetDeptConfig(String strOrgModuleId,String strSysId, String strAppId) {
		DeptConfig oRet = null;
		// equals is called on strOrgModuleId, so a null id throws NullPointerException.
		if(strOrgModuleId.equals(LogUtil.decode(""))){
			oRet = UserAction.GetDeptConfig(strSysId, strAppId);
		}
		return oRet;
	}

	@Override
	public InstanceConfig onGetModuleInstanceConfig(String strModuleId) {
		InstanceConfig o = null;
		if (strModuleId.equals(MDClient.decode(""))
				|| strModuleId.equals(LogUtil.decode(""))) {
			o = new InstanceConfig();
			// Builds entries for i = 0 to 4, each field a fixed text followed by the index, and
			// the instance id also prefixed by the module id; for i = 2 every field ends in "2".
			for (int i = 0; i < 5; i++) {
				InstanceInfo oInst = new InstanceInfo();
				oInst.setInstId(strModuleId + MDClient.decode("") + i);
				oInst.setInstName(LogUtil.decode("") + i);
				oInst.setInstCode(MDClient.decode("") + i);
				oInst.setDesc(LogUtil.decode("") + i);

				o.getInsts().add(oInst);
			}
		}
		return o;
	}
}
