/*
 * Dismisses AndroidUtil's shared loading dialog and clears the reference; does nothing when none
 * exists.
 */
package xos.android;

class HideLoadingRunnable implements Runnable {
	@Override
	public void run() {
		if (AndroidUtil.progressDialog != null) {
			AndroidUtil.progressDialog.dismiss();
			AndroidUtil.progressDialog = null;
		}
	}
}
