/*
 * Counts screen-on broadcasts, and on every fifth one, starting with the first, forwards the event
 * to the app's own service and calls ScreenStateReporter. Every screen-off is forwarded
 * unconditionally.
 */
package cn.evledex.maillauncher.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.evledex.maillauncher.login.ScreenStateReporter;

public class ScreenStateBroadcastReceiver extends BroadcastReceiver{
	/**
	 * Static, so the count lasts for the life of the process and restarts at zero when the process
	 * is recreated.
	 */
	private static int screenOnCount=0;

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		String action = intent.getAction();
		
		Log.d("ScreenStateBroadcastReceiver", action);
		if (Intent.ACTION_SCREEN_ON.equals(action))
		{
			// 每5次亮屏处理一次
			if(screenOnCount % 5 ==0){
				sendAction(context,action);
				ScreenStateReporter.report(context, null);	
			}			
			// Incremented after the check, so the screen-ons seen at counts 0, 5 and 10 (the 1st,
			// 6th and 11th) are handled.
			screenOnCount++;
		}
		else if (Intent.ACTION_SCREEN_OFF.equals(action))
		{
			sendAction(context,action);
		}
	}
	
	/**
	 * Starts the service answering action "cn.evledex.mail_launcher" inside this package and
	 * passes the system action in "action_type".
	 */
	private void sendAction(Context context ,String action)
	{
		Intent intent = new Intent();
		intent.setAction("cn.evledex.mail_launcher");
		intent.setPackage(context.getPackageName());
		intent.putExtra("action_type", action);
		context.startService(intent);
	}

}
