package cn.evledex.maillauncher;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import cn.evledex.maillauncher.broadcastreceiver.ScreenStateBroadcastReceiver;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用入口：保存全局Context，管理Activity，注册亮屏/灭屏广播
 */
public class MailLauncherApplication extends Application {

	public static Context applicationContext;

	private static final List<Activity> activities = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		// The static context is null until this line runs. It is set before super.onCreate().
		applicationContext = getApplicationContext();
		super.onCreate();
		// 亮屏、灭屏广播只能动态注册
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		registerReceiver(new ScreenStateBroadcastReceiver(), filter);
	}

	public static void addActivity(Activity activity) {
		activities.add(activity);
	}

	/**
	 * Finishes every activity added since the last exit. The list is only emptied here.
	 */
	public static void exitApp() {
		for (Activity activity : activities) {
			activity.finish();
		}
		activities.clear();
	}
}
