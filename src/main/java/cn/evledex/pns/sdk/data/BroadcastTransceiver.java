/*
 * Turns SDK events into work for the push service: most methods build an explicit Intent aimed at
 * PushService, tag it with an action string and an "action" extra naming the task, and start the
 * service through the application context. The alarm methods drive PushAlarm instead, so that
 * switching modes leaves at most one of the heartbeat and reconnect alarms scheduled. One method
 * sends a plain broadcast instead. Every method does nothing when the context is null.
 */
package cn.evledex.pns.sdk.data;

import android.content.Context;
import android.content.Intent;

import cn.evledex.pns.sdk.PushAlarm;
import cn.evledex.pns.service.PushService;

public class BroadcastTransceiver {

	/**
	 * Heartbeat and reconnect requests share the PUSH_TIME action and differ only in the "action"
	 * extra, which the service has to read to tell them apart.
	 */
	public static void sendHeartAction(Context context) {
		if(context != null){
		Intent intent = new Intent(context.getApplicationContext(),PushService.class);
		intent.setAction("cn.evledex.pns.intent.PUSH_TIME");
		intent.putExtra("action", "heartbeat");
		context.getApplicationContext().startService(intent);
		}
	}
	
	public static void sendReconnAction(Context context){
		if(context != null){
			Intent intent = new Intent(context.getApplicationContext(),PushService.class);
			intent.setAction("cn.evledex.pns.intent.PUSH_TIME");
			intent.putExtra("action", "reconnect");
			context.getApplicationContext().startService(intent);
		}
	}
	
	/**
	 * Stop and network-change requests carry the PushService action rather than PUSH_TIME, with
	 * the task named in the "action" extra.
	 */
	public static void sendStopAction(Context context){
		if(context != null){
			Intent intent = new Intent(context.getApplicationContext(),PushService.class);
			intent.setAction("cn.evledex.pns.intent.PushService");
			intent.putExtra("action", "stopConnect");
			context.getApplicationContext().startService(intent);
		}
	}
	
	/**
	 * Cancels both the heartbeat and the reconnect alarm, so this class leaves no wake-up
	 * scheduled.
	 */
	public static void callAlarmAction(Context context){
		if(context != null){
			PushAlarm.getInstance(context).cancelAlarm("cn.evledex.pns.intent.heartbeat"); 
			PushAlarm.getInstance(context).cancelAlarm("cn.evledex.pns.intent.reconnect");
		}				
	}
	
	/**
	 * The uid goes in the "uid" extra as given; bind and unbind differ only in the "action" extra
	 * under the REPORT action.
	 */
	public static void sendBindAction(Context context,String PUid) {
		if(context != null){
		Intent intent = new Intent(context.getApplicationContext(),PushService.class);
		intent.setAction("cn.evledex.pns.intent.REPORT");
		intent.putExtra("action", "bind");
		intent.putExtra("uid", PUid);
		context.getApplicationContext().startService(intent);
		}
	}
	
	public static void senUnBindAction(Context context,String PUid) {
		if(context != null){
		Intent intent = new Intent(context.getApplicationContext(),PushService.class);
		intent.setAction("cn.evledex.pns.intent.REPORT");
		intent.putExtra("action", "unbind");
		intent.putExtra("uid", PUid);
		context.getApplicationContext().startService(intent);
		}
	}
	
	/**
	 * Starts the service with the REGISTER action and no extras at all.
	 */
	public static void sendResatrtAction(Context context) {
		if(context != null){
		Intent intent = new Intent(context.getApplicationContext(),PushService.class);
		intent.setAction("cn.evledex.pns.intent.REGISTER");
		context.getApplicationContext().startService(intent);
		}
	}
	
	public static void sendNetChangeAction(Context context){
		if(context != null){
		Intent intent = new Intent(context.getApplicationContext(),PushService.class);
		intent.setAction("cn.evledex.pns.intent.PushService");
		intent.putExtra("action", "netChanged");
		context.getApplicationContext().startService(intent);
		}
	}
	
	/**
	 * Cancels the reconnect alarm before starting the heartbeat one, and sendReconnBroadcast does
	 * the reverse, so switching between the two modes never leaves both alarms active.
	 */
	public static void sendHeartBroadcast(Context context){
		if(context != null){
	    PushAlarm.getInstance(context).cancelAlarm("cn.evledex.pns.intent.reconnect");
	    // Repeats every 160 seconds, while reconnect is a single alarm after 30 seconds.
	    PushAlarm.getInstance(context).repeatAlarm("cn.evledex.pns.intent.heartbeat", 160);
		}
	}
	
	public static void sendReconnBroadcast(Context context){
		if(context != null){
		PushAlarm.getInstance(context).cancelAlarm("cn.evledex.pns.intent.heartbeat");
		PushAlarm.getInstance(context).registerAlarm("cn.evledex.pns.intent.reconnect", 30);
		}
	}
	
	/**
	 * Sends an implicit broadcast with no component or package set; a null or empty specifyAction
	 * leaves the intent without an action, and a null or empty action omits the extra.
	 */
	public static void sendSpecifyBroadcast(Context context,String specifyAction,String action){
		if(context != null){
			Intent intent = new Intent();
			if (specifyAction != null && specifyAction.length() > 0)
				intent.setAction(specifyAction);
			if (action != null && action.length() > 0)
				intent.putExtra("action", action);
			context.getApplicationContext().sendBroadcast(intent);
		}
	}
	
	/**
	 * The caller's action is passed through unchanged, null included.
	 */
	public static void sendChangeDnsAction(Context context,String action) {
		if(context != null){
		Intent intent = new Intent(context.getApplicationContext(),PushService.class);
		intent.setAction("cn.evledex.pns.intent.CHANGE_DNS");
		intent.putExtra("action", action);
		context.getApplicationContext().startService(intent);
		}
	}
	
	/**
	 * Like the heartbeat and reconnect senders, but the caller chooses the "action" extra.
	 */
	public static void sendAlarmAction(Context context,String action) {
		if(context != null){
		Intent intent = new Intent(context.getApplicationContext(),PushService.class);
		intent.setAction("cn.evledex.pns.intent.PUSH_TIME");
		intent.putExtra("action", action);
		context.getApplicationContext().startService(intent);
		}
	}

}
