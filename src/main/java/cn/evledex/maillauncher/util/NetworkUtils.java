package cn.evledex.maillauncher.util;

import android.content.Context;

import cn.evledex.pns.sdk.util.Utils;

public class NetworkUtils {

	public static boolean isNetworkAvailable(Context context) {
		// Uses the same availability check as the pns SDK's Utils.
		return Utils.ckIsNetAvailable(context);
	}
}
