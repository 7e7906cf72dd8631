/*
 * Static helpers used around the main activity. init and close both call
 * XOSGEMobileUtil.closeXOSClient. checkPermission reads the permissions the package declares and
 * requests, in one batch, those not yet granted. The class is final, has only static members and
 * keeps no state.
 */
package ge.ailife.mem.aphone;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import ge.xos.mobile.XOSGEMobileUtil;

import java.util.ArrayList;

public final class AppUtil {
	private static final int PERMISSION_REQUEST_CODE = 1024;

	/**
	 * Starts the app's state for a new main activity: the XOS client of an earlier activity is
	 * dropped, so the server settings are read anew.
	 */
	public static void init() {
		XOSGEMobileUtil.closeXOSClient();
	}

	/**
	 * Asks the user for the permissions the manifest requests that are not granted yet.
	 */
	public static void checkPermission(Activity activity) {
		// Runtime grants exist only from API 23 (M), and checkSelfPermission and
		// requestPermissions are not available before it. On older releases the method returns
		// without doing anything, as it does for a null activity.
		if ((activity == null) || (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)) {
			return;
		}
		try {
			PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(),
					PackageManager.GET_PERMISSIONS);
			ArrayList<String> missing = new ArrayList<String>();
			// requestedPermissions is null when the manifest declares no permission, so the loop
			// is guarded.
			if (info.requestedPermissions != null) {
				for (String perm : info.requestedPermissions) {
					if (activity.checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) {
						missing.add(perm);
					}
				}
			}
			// All missing permissions go in one request under code 1024; the answer goes to the
			// activity's onRequestPermissionsResult, not to this method.
			if (missing.size() > 0) {
				activity.requestPermissions(missing.toArray(new String[0]), PERMISSION_REQUEST_CODE);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Makes the same single call as init.
	 */
	public static void close() {
		XOSGEMobileUtil.closeXOSClient();
	}
}
