package cn.evledex.pns.sdk;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import cn.evledex.pns.sdk.util.PushAction;
import cn.evledex.pns.service.PushService;

/**
 * 心跳、重连定时器：到时向PushService发送PNS_PUSH_TIME，"action"为heartbeat或reconnect
 */
public class PushAlarm {

	private final Context context;
	private final AlarmManager alarmManager;

	private PushAlarm(Context context) {
		this.context = context;
		alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	}

	public static PushAlarm getInstance(Context context) {
		// Every call creates a new object, which is cheap because AlarmManager holds the alarms
		// themselves.
		return new PushAlarm(context.getApplicationContext());
	}

	private PendingIntent pendingIntent(String action) {
		Intent intent = new Intent(context, PushService.class);
		intent.setAction(PushAction.PNS_PUSH_TIME);
		// Any action other than PNS_HEARTBEAT becomes "reconnect".
		intent.putExtra("action", PushAction.PNS_HEARTBEAT.equals(action) ? "heartbeat" : "reconnect");
		// The request code from hashCode keeps each action's PendingIntent separate. Registering
		// the same action again replaces its alarm and updates its extras.
		return PendingIntent.getService(context, action.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/** 单次定时 */
	public void registerAlarm(String action, int seconds) {
		// Elapsed realtime ignores wall-clock changes and wakes the device. The 1000L keeps the
		// multiply in long.
		alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + seconds * 1000L,
				pendingIntent(action));
	}

	/** 重复定时 */
	public void repeatAlarm(String action, int seconds) {
		alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
				SystemClock.elapsedRealtime() + seconds * 1000L, seconds * 1000L, pendingIntent(action));
	}

	public void cancelAlarm(String action) {
		// Cancelling needs the same action string that was used to register.
		alarmManager.cancel(pendingIntent(action));
	}
}
