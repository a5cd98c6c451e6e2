package cn.evledex.pns.sdk.data;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.Calendar;

/**
 * SDK设置：静默时段由meta-data "pnsslientstart"、"pnsslientend"（0-23点）给出，未设置则没有静默时段
 */
public class PNSSetting {

	private static final PNSSetting instance = new PNSSetting();

	public static PNSSetting getInstance() {
		return instance;
	}

	public String getAppName(Context context) {
		return context.getPackageName();
	}

	/**
	 * Uses the device's local hour.
	 */
	public boolean isInSlientTime(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle meta = info.metaData;
			if (meta == null || !meta.containsKey("pnsslientstart") || !meta.containsKey("pnsslientend")) {
				return false;
			}
			// getInt gives 0 if the meta-data value is not an int.
			int start = meta.getInt("pnsslientstart");
			int end = meta.getInt("pnsslientend");
			// Example: start 22 and end 6 silence 22:00-05:59. End is exclusive, so start equal to
			// end is never silent.
			int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
			// 时段可以跨越午夜，如22点到6点
			return start <= end ? (hour >= start && hour < end) : (hour >= start || hour < end);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
