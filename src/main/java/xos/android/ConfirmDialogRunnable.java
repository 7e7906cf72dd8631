/*
 * Shows a modal confirmation dialog with OK and Cancel buttons when run, and calls the callback
 * that matches the button pressed. run() builds and shows an AlertDialog, so it has to execute on
 * the UI thread.
 */
package xos.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

class ConfirmDialogRunnable implements Runnable {
	private final Activity activity;
	private final String message;
	private final AndroidUtil.OnClickCallback ok;
	private final AndroidUtil.OnClickCallback cancel;

	ConfirmDialogRunnable(Activity activity, String message, AndroidUtil.OnClickCallback ok,
			AndroidUtil.OnClickCallback cancel) {
		this.activity = activity;
		this.message = message;
		this.ok = ok;
		this.cancel = cancel;
	}

	@Override
	public void run() {
		new AlertDialog.Builder(activity)
			.setMessage(message)
			.setCancelable(false)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Either callback may be null; that button then just closes the dialog.
					if (ok != null) {
						ok.onClick();
					}
				}
			})
			.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (cancel != null) {
						cancel.onClick();
					}
				}
			})
			.show();
	}
}
