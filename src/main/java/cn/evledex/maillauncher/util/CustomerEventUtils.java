/*
 * Builds one description string from the account in AccountConfig plus the SIM serial and device
 * id from DeviceInfo. It writes the string to logcat and passes it, with an event name, to an
 * event-reporting call. The login variants also log the MOBILE_CHANNEL meta-data value. All three
 * read MailLauncherApplication.applicationContext, which must be set before they run.
 */
package cn.evledex.maillauncher.util;

import android.util.Log;

import cn.evledex.maillauncher.MailLauncherApplication;

import com.chinaMobile.MobileAgent;

public class CustomerEventUtils
{

	public static void logLoginMmsdk()
	{

		// The text has the form "手机号码=<account>,IMSI号<sim serial>,IMEI号<device id>", with "" for a
		// missing serial or id.
		StringBuffer sb = new StringBuffer();
		sb.append("手机号码=").append(AccountConfig.getAccount());
		sb.append(",IMSI号").append(DeviceInfo.getSimSerial());
		sb.append(",IMEI号").append(DeviceInfo.getDeviceId());
		String logString = sb.toString();

		Log.d("CustomerEventUtils", "LoginEvent::" + logString);
		MobileAgent.onEvent(MailLauncherApplication.applicationContext, "mmsdk_event_login", logString);
		Log.d("CustomerEventUtils", "package mm_channel::" + AppInfoHelper.getChannel(MailLauncherApplication.applicationContext));
	}

	public static void logLoginUmeng()
	{

		StringBuffer sb = new StringBuffer();
		sb.append("手机号码=").append(AccountConfig.getAccount());
		sb.append(",IMSI号").append(DeviceInfo.getSimSerial());
		sb.append(",IMEI号").append(DeviceInfo.getDeviceId());
		String logString = sb.toString();

		Log.d("CustomerEventUtils", "LoginEvent::" + logString);
		// Passes the same kind of string, under the name "umeng_event_login", to com.a.a.f.a.
		com.a.a.f.a(MailLauncherApplication.applicationContext, "umeng_event_login", logString);
		Log.d("CustomerEventUtils", "package umeng_channel::" + AppInfoHelper.getChannel(MailLauncherApplication.applicationContext));
	}

	public static void logUpdate()
	{

		StringBuffer sb = new StringBuffer();
		sb.append("手机号码=").append(AccountConfig.getAccount());
		sb.append(",IMSI号").append(DeviceInfo.getSimSerial());
		sb.append(",IMEI号").append(DeviceInfo.getDeviceId());
		String logString = sb.toString();
		Log.d("CustomerEventUtils", "UpdateEvent::" + logString);
		// Reports under "mmsdk_event_update" and does not log the channel.
		MobileAgent.onEvent(MailLauncherApplication.applicationContext, "mmsdk_event_update", logString);
	}
}
