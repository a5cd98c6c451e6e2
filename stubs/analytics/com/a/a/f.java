/*
 * Stand-in for the second analytics SDK (com.a.a.f), which cannot be had here.
 * It only logs what the app hands it.
 */
package com.a.a;

import android.content.Context;
import android.util.Log;

public class f {

	private static final String TAG = "AnalyticsF";

	public static void a(Context context) {
		Log.d(TAG, "session " + context.getClass().getName());
	}

	public static void a(Context context, String eventId, String label) {
		Log.d(TAG, "event " + eventId + " " + label);
	}
}
