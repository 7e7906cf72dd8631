/*
 * Shows the loading dialog shared through AndroidUtil.progressDialog. It creates the dialog on
 * first use and otherwise reuses it with the new message.
 */
package xos.android;

import android.app.Activity;
import android.app.ProgressDialog;

class ShowLoadingRunnable implements Runnable {
	private final Activity activity;
	private final String message;

	ShowLoadingRunnable(Activity activity, String message) {
		this.activity = activity;
		this.message = message;
	}

	@Override
	public void run() {
		// Reusing the dialog keeps repeated calls to a single dialog. HideLoadingRunnable
		// dismisses it and nulls the reference, so the next call creates a fresh one.
		if (AndroidUtil.progressDialog == null) {
			AndroidUtil.progressDialog = new ProgressDialog(activity);
			AndroidUtil.progressDialog.setCancelable(false);
		}
		AndroidUtil.progressDialog.setMessage(message);
		AndroidUtil.progressDialog.show();
	}
}
