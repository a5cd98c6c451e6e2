package cn.evledex.maillauncher.util;

import android.content.Context;
import android.content.SharedPreferences;

import cn.evledex.maillauncher.MailLauncherApplication;

/**
 * @description: 参数管理工具类
 */
public class PreferenceUtils
{

	private static final Context context = MailLauncherApplication.applicationContext;

	public static int getInt2(String name, String key, int defaultValue)
	{
		int result = getPreferences(name, Context.MODE_PRIVATE).getInt(key, defaultValue);
		return result;
	}

	public static long getLong2(String name, String key, long defaultValue)
	{
		long result = getPreferences(name, Context.MODE_PRIVATE).getLong(key, defaultValue);
		return result;
	}

	public static SharedPreferences getPreferences(String name, int mode)
	{
		return context.getSharedPreferences(name, mode);
	}

	public static void putInt2(String key, int value, String name)
	{
		getPreferences(name, Context.MODE_PRIVATE).edit().putInt(key, value).commit();
	}

	public static void putLong2(String key, long value, String name)
	{
		getPreferences(name, Context.MODE_PRIVATE).edit().putLong(key, value).commit();
	}

	public static void putString2(String key, String value, String name)
	{
		getPreferences(name, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public static void putBoolean2(String key, boolean value, String name)
	{
		getPreferences(name, Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
	}

	public static boolean getBoolean2(String name, String key, boolean defaultValue)
	{
		return getPreferences(name, Context.MODE_PRIVATE).getBoolean(key, defaultValue);
	}

	public static String getStringValue(String name, String key, String defaultValue)
	{
		return getPreferences(name, Context.MODE_PRIVATE).getString(key, defaultValue);
	}

}
