/*
 * Posts and cancels a single app notification through an eagerly created singleton. init must be
 * called first: it stores the first context and its NotificationManager, and later calls keep the
 * originals. Both show methods build a Notification with auto-cancel, a short vibration and a tap
 * intent; one uses a custom RemoteViews layout and the other the title-and-text form. Every post
 * and cancel uses tag "kim" and id 1, so each new notification replaces the one showing, and
 * cancelNotification removes it.
 */
package cn.evledex.maillauncher.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

/**
 * 通知帮助类
 * 
 */
public class NotificationHelper
{

	private NotificationHelper()
	{
	}

	private Context context = null;
	private static final NotificationHelper instance = new NotificationHelper();

	/**
	 * Static and set only by the first init, so it stays null until then.
	 */
	private static NotificationManager nm;

	private PendingIntent createPendingIntent(Intent intent)
	{
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
		// extras, so a tap delivers the extras of the latest intent.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		return pendingIntent;
	}

	public static final NotificationHelper getInstance()
	{
		return instance;
	}

	private void cancelNotificationById(final String tag, final int id)
	{
		nm.cancel(tag, id);
	}

	@SuppressWarnings("deprecation")
	private void postNotification(final String tag, final int id, final int iconResId, Uri sound, final String tickerText, final Intent intent, RemoteViews contentView)
	{
		Notification notification = new Notification();
		notification.icon = iconResId;
		// The notification is removed from the shade once tapped.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.tickerText = tickerText;
		notification.contentView = contentView;
		notification.contentIntent = createPendingIntent(intent);
		if (sound != null)
		{
			notification.sound = sound;
		}
		// Vibration pattern: wait 10 ms, then vibrate for 100 ms.
		notification.vibrate = new long[] { 10, 100 };
		nm.notify(tag, id, notification);
	}

	@SuppressWarnings("deprecation")
	private void postLegacyNotification(final String tag, final int id, final int iconResId, Uri sound, final String tickerText, final Intent intent, String contentText)
	{
		Notification notification = new Notification();
		notification.icon = iconResId;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.tickerText = tickerText;
		// The ticker text also serves as the title, and contentText as the body.
		notification.setLatestEventInfo(context, tickerText, contentText, createPendingIntent(intent));
		if (sound != null)
		{
			notification.sound = sound;
		}
		notification.vibrate = new long[] { 10, 100 };
		nm.notify(tag, id, notification);
	}

	public NotificationHelper init(Context context)
	{
		if (this.context == null)
		{
			this.context = context;
			nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		}

		return this;
	}

	public void showNotification(final int iconResId, Uri sound, final String tickerText, final Intent intent, RemoteViews contentView)
	{
		postNotification("kim", 1, iconResId, sound, tickerText, intent, contentView);
	}

	@Deprecated
	public void showLegacyNotification(final int iconResId, Uri sound, final String tickerText, final Intent intent, String contentText)
	{
		postLegacyNotification("kim", 1, iconResId, sound, tickerText, intent, contentText);
	}

	public void cancelNotification()
	{
		cancelNotificationById("kim", 1);
	}
}
