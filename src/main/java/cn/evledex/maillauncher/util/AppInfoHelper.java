/*
 * Reads package information for the app. A static method looks up the MOBILE_CHANNEL meta-data
 * value. A lazily created singleton keeps the first context passed in, caches its PackageManager
 * and reports the version code and version name.
 */
package cn.evledex.maillauncher.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 应用信息辅助类
 * 
 * 
 */
public class AppInfoHelper
{

	private PackageManager packageManager;
	private Context context;
	/**
	 * Created once, so later getInstance calls ignore their context argument.
	 */
	private static AppInfoHelper instance;

	private AppInfoHelper(Context context)
	{
		this.context = context;
	}

	public static AppInfoHelper getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new AppInfoHelper(context);
			// Fills the packageManager field, which getPackageInfo reads directly instead of
			// calling getPackageManager.
			instance.getPackageManager();
		}
		return instance;
	}

	public static final String getChannel(Context context)
	{
		// Any exception gives "", and a manifest without the key gives null from getString.
		try
		{   
	        ApplicationInfo appInfo = context.getPackageManager()   
	                .getApplicationInfo(context.getPackageName(),  
	                        PackageManager.GET_META_DATA);  
	        if (appInfo != null && appInfo.metaData != null) {  
	            return appInfo.metaData.getString("MOBILE_CHANNEL");  
	        }  
	    }   
	    catch (Exception e) {}  
	    return "";  
	}

	/**
	 * 获取包管理器
	 */
	public PackageManager getPackageManager()
	{
		if (packageManager == null)
		{
			packageManager = context.getPackageManager();
		}
		return packageManager;
	}

	public PackageInfo getPackageInfo()
	{
		PackageInfo packageInfo = null;
		try
		{
			// Flag 0 asks for no optional sections, only basic fields such as versionCode and
			// versionName. The result is null when the package is not found.
			packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		return packageInfo;
	}

	public int getVersionCode()
	{
		PackageInfo packageInfo = getPackageInfo();
		// Relies on getPackageInfo returning the app's own package info.
		return packageInfo.versionCode;
	}

	public String getVersionName()
	{
		PackageInfo packageInfo = getPackageInfo();
		return packageInfo.versionName;
	}
}
