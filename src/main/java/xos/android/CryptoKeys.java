package xos.android;

import android.content.Context;
import android.provider.Settings;

import xos.EncryptUtil;

/**
 * The DES3 key and vector of the app's encrypted storage file, made from the app's package name
 * and the device's ANDROID_ID, so that the file is read only by this app on this device.
 */
final class CryptoKeys {
	private static String getSeed() {
		String seed = "";
		Context context = AndroidUtil.getAppContext();
		if (context != null) {
			seed = context.getPackageName() + "/"
					+ Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return seed;
	}

	static String getKey() {
		return EncryptUtil.convertDES3Key(getSeed());
	}

	static String getIv() {
		return EncryptUtil.convertDES3IV(getSeed());
	}
}
