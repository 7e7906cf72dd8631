/*
 * Shows the given text as a short toast over the activity when run.
 */
package xos.android;

import android.app.Activity;
import android.widget.Toast;

class ToastRunnable implements Runnable {
	private final Activity activity;
	private final String text;

	ToastRunnable(Activity activity, String text) {
		this.activity = activity;
		this.text = text;
	}

	@Override
	public void run() {
		Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
	}
}
