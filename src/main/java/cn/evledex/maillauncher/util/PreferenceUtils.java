/*
 * Static helpers over private-mode SharedPreferences files in the application context. Getters
 * take (file name, key, default), while setters take (key, value, file name), so the argument
 * order differs between reads and writes.
 */
package cn.evledex.maillauncher.util;

import android.content.Context;
import android.content.SharedPreferences;

import cn.evledex.maillauncher.MailLauncherApplication;

/**
 * @description: 参数管理工具类
 */
public class PreferenceUtils
{

	/**
	 * Read when the class is first loaded. MailLauncherApplication.applicationContext must already
	 * be set by then, because this final field never takes a later value.
	 */
	private static final Context context = MailLauncherApplication.applicationContext;

	public static int getInt(String name, String key, int defaultValue)
	{
		return getPreferences(name, Context.MODE_PRIVATE).getInt(key, defaultValue);
	}

	public static long getLong(String name, String key, long defaultValue)
	{
		return getPreferences(name, Context.MODE_PRIVATE).getLong(key, defaultValue);
	}

	public static SharedPreferences getPreferences(String name, int mode)
	{
		return context.getSharedPreferences(name, mode);
	}

	public static void putInt(String key, int value, String name)
	{
		// commit writes synchronously and blocks the calling thread until the file is saved, and
		// its boolean result is ignored. The other put methods work the same way.
		getPreferences(name, Context.MODE_PRIVATE).edit().putInt(key, value).commit();
	}

	public static void putLong(String key, long value, String name)
	{
		getPreferences(name, Context.MODE_PRIVATE).edit().putLong(key, value).commit();
	}

	public static void putString(String key, String value, String name)
	{
		getPreferences(name, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public static void putBoolean(String key, boolean value, String name)
	{
		getPreferences(name, Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
	}

	public static boolean getBoolean(String name, String key, boolean defaultValue)
	{
		return getPreferences(name, Context.MODE_PRIVATE).getBoolean(key, defaultValue);
	}

	public static String getStringValue(String name, String key, String defaultValue)
	{
		// Returns defaultValue when the key is absent from the file.
		return getPreferences(name, Context.MODE_PRIVATE).getString(key, defaultValue);
	}

}
