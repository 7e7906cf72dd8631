/*
 * Derives the DES3 key and IV through EncryptUtil from the app's package name. Each call
 * recomputes them from a fresh seed, and nothing is cached.
 */
package xos.android;

import android.content.Context;

import xos.EncryptUtil;

/**
 * The DES3 key and vector of the app's encrypted storage file, made from the app's package name.
 */
final class CryptoKeys {
	private static String getSeed() {
		// The seed stays empty when no app context is available yet.
		String seed = "";
		Context context = AndroidUtil.getAppContext();
		if (context != null) {
			seed = context.getPackageName();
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
