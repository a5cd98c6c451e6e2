package cn.evledex.maillauncher.util;

import android.util.Log;

public class Logger {

	private static final String TAG = "MailLauncher";

	/**
	 * Logs at debug level under the given tag. The one-argument form uses "MailLauncher".
	 */
	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void debug(String msg) {
		Log.d(TAG, msg);
	}
}
