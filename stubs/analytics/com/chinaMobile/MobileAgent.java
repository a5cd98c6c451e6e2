/*
 * Stand-in for the carrier analytics SDK (com.chinaMobile.MobileAgent), which cannot be had here.
 * It only logs what the app hands it.
 */
package com.chinaMobile;

import android.content.Context;
import android.util.Log;

public class MobileAgent {

	private static final String TAG = "MobileAgent";

	public static void onResume(Context context) {
		Log.d(TAG, "onResume " + context.getClass().getName());
	}

	public static void onPause(Context context) {
		Log.d(TAG, "onPause " + context.getClass().getName());
	}

	public static void onEvent(Context context, String eventId, String label) {
		Log.d(TAG, "onEvent " + eventId + " " + label);
	}
}
