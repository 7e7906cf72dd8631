/*
 * Shows a modal message dialog with a single OK button when run, and calls the optional callback
 * once OK is pressed.
 */
package xos.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

class MessageDialogRunnable implements Runnable {
	private final Activity activity;
	private final String message;
	private final AndroidUtil.OnClickCallback callback;

	MessageDialogRunnable(Activity activity, String message, AndroidUtil.OnClickCallback callback) {
		this.activity = activity;
		this.message = message;
		this.callback = callback;
	}

	@Override
	public void run() {
		new AlertDialog.Builder(activity)
			.setMessage(message)
			.setCancelable(false)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// A null callback lets OK just close the dialog.
					if (callback != null) {
						callback.onClick();
					}
				}
			})
			.show();
	}
}
