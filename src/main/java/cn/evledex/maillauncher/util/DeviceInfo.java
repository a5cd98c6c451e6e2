/*
 * Reads device identifiers through TelephonyManager using
 * MailLauncherApplication.applicationContext. Neither method returns null: a missing value becomes
 * "".
 */
package cn.evledex.maillauncher.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import cn.evledex.maillauncher.MailLauncherApplication;

public class DeviceInfo
{

	public static final String getSimSerial()
	{
		TelephonyManager tm = (TelephonyManager) MailLauncherApplication.applicationContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Null when no SIM serial is readable, which is returned as "".
		String simSerial = tm.getSimSerialNumber();
		if (simSerial != null)
		{
			return simSerial;
		}
		else
		{
			return "";
		}
	}

	public static final String getDeviceId()
	{
		TelephonyManager tm = (TelephonyManager) MailLauncherApplication.applicationContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		String id = tm.getDeviceId();
		if (id == null)
		{
			// When telephony gives no device id, it falls back to the Settings.Secure ANDROID_ID.
			id = android.provider.Settings.Secure.getString(
					MailLauncherApplication.applicationContext.getContentResolver(),
					android.provider.Settings.Secure.ANDROID_ID);
		}
		if (id != null)
		{
			return id;
		}
		else
		{
			return "";
		}
	}
}
