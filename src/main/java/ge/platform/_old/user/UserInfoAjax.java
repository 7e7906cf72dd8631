/*
 * Exported under module id UserInfoAjax, with only an empty public constructor.
 */
package ge.platform._old.user;

import xos.ajax.ExportClass;

@ExportClass(copyrightState = ExportClass.CopyrightStateRequirement.None, moduleID = "UserInfoAjax")
public class UserInfoAjax {
	public UserInfoAjax() {
	}
}
