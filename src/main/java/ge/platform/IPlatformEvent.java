/*
 * Callback contract with paired before and complete hooks for login and logout, plus two lookups
 * by id. Only onLoginBefore returns an XOSBResult; the other session hooks return nothing.
 */
package ge.platform;

import ge.platform.sys.user.UserInfo;
import ge.platform.sys.user.config.dept.DeptConfig;
import ge.platform.sys.user.config.instance.InstanceConfig;

import xos.lang.XOSBResult;

/**
 * 平台事件（登录、注销、部门配置、模块实例配置）
 */
public interface IPlatformEvent {
	XOSBResult onLoginBefore(UserInfo oUser);

	void onLoginComplete(UserInfo oUser);

	void onLogoutBefore(UserInfo oUser);

	void onLogoutComplete(UserInfo oUser);

	DeptConfig onGetDeptConfig(String strOrgModuleId, String strSysId, String strAppId);

	InstanceConfig onGetModuleInstanceConfig(String strModuleId);
}
