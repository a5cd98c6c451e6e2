/*
 * Handles push-message broadcasts. The topic extra is URL-decoded and then either treated as a
 * logout command or paired with the message extra, which MailReceivedPushParser turns into a map
 * of fields. For the logout topic, it marks the current AccountConfig account as logged out
 * through LoginStateUtils and unbinds its push uid. Otherwise, it builds a MainActivity intent
 * that carries the mail id, posts a mail notification through NotificationHelper and records the
 * push time in MailCountQuery.
 */
package cn.evledex.maillauncher.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import cn.evledex.maillauncher.activity.MainActivity;
import cn.evledex.maillauncher.login.AccountIdUtils;
import cn.evledex.maillauncher.login.MailCountQuery;
import cn.evledex.maillauncher.util.AccountConfig;
import cn.evledex.maillauncher.util.LoginState;
import cn.evledex.maillauncher.util.LoginStateUtils;
import cn.evledex.maillauncher.util.MailReceivedPushParser;
import cn.evledex.maillauncher.util.NotificationHelper;
import cn.evledex.maillauncher.util.StringUtils;
import cn.evledex.pns.sdk.PushManager;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.Calendar;
import java.util.HashMap;

import mail139.launcher.hd.R;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 推送广播接受对象
 * 
 */
public class CustomerMessageBroadcastReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{

		if ("cn.evledex.pns.intent.MESSAGE_RECEIVED".equals(intent.getAction()))
		{

			Bundle bundle = intent.getExtras();

			String topic = bundle.getString("cn.evledex.extra_topic");

			String msg = bundle.getString("cn.evledex.extra_message");

			Log.d("CustomerMessageBroadcastReceiver", String.format("topic orignal:%s", topic,msg));
			try
			{
				// The topic arrives URL-encoded. UTF-8 is tried first and GBK only if that throws;
				// if both throw, the topic stays as received and will not match the logout text.
				topic = URLDecoder.decode(topic, "UTF-8");
			}
			catch (Exception e)
			{
				e.printStackTrace();
				try
				{
					topic = URLDecoder.decode(topic, "gbk");
				}
				catch (Exception e1)
				{
					e1.printStackTrace();
				}
			}

			// This exact topic is a logout command, and it never produces a notification.
			if ("桌面启动器退出".equals(topic))
			{
				// 收到退出消息时置为登出状态
				LoginStateUtils.setLoginState(AccountConfig.getAccount(),
						LoginState.LOGOUT);
				// 解绑push服务
				String cmccPhone = AccountConfig.getAccount();
				String uid = AccountIdUtils.getUin(cmccPhone);
				String pwd = AccountIdUtils.getPwd(cmccPhone);
				// Unbinding needs a stored uin and password. Without them the state is still set
				// to logout, but the push binding is left as it is.
				if (!StringUtils.isEmpty(uid) && !StringUtils.isEmpty(pwd))
				{
					PushManager.getInstance().unBindUid(context, uid);
					Log.d("CustomerMessageBroadcastReceiver", "Push service unbind.");
				}
				return;

			}
			HashMap map = null;
			try
			{
				map = MailReceivedPushParser.parseMessage(msg);
				// parseMessage returns null only for an empty message, which is then ignored.
				if (map == null)
				{
					return;
				}

				String mailId = (String) map.get("mailMsgId");
				String from = (String) map.get("mailFrom");

				Intent notificationIntent = new Intent(context, MainActivity.class);

				notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);

				// The "cfn" flag and the "nfmid" mail id travel to MainActivity in the tap intent.
				notificationIntent.putExtra("cfn", true);
				notificationIntent.putExtra("nfmid", mailId);

				String comeFrom = String.format("%s发来一封邮件", from);
				Calendar rightNow = Calendar.getInstance();
				rightNow.setTimeInMillis(System.currentTimeMillis());
				String hh=String.valueOf(rightNow.get(Calendar.HOUR_OF_DAY));
				// Minutes are zero-padded and hours are not. At 8:05 hh is "8" and mm is "05",
				// shown as "8:05"; at 14:30 the text is "14:30".
				String mm=String.valueOf(rightNow.get(Calendar.MINUTE)>9?rightNow.get(Calendar.MINUTE):"0"+rightNow.get(Calendar.MINUTE));
				
				// 使用自定义布局文件，
				RemoteViews contentView = new RemoteViews(context.getPackageName(),R.layout.notification_mail);
				contentView.setTextViewText(R.id.txt_mail_comeFrom, comeFrom);
				contentView.setTextViewText(R.id.txt_mailContent, topic);
				contentView.setTextViewText(R.id.txt_mailTime, String.format("%s:%s", hh,mm));
				NotificationHelper.getInstance().init(context).showNotification(R.drawable.ic_notify, null, comeFrom,notificationIntent, contentView);

				// Uses the same tag and id as the call above, so this notification replaces the
				// custom-layout one.
				NotificationHelper.getInstance()
				.init(context).showLegacyNotification(R.drawable.ic_notify, null, comeFrom,notificationIntent, topic);

				// Stores the same instant that was shown as the notification time.
				MailCountQuery.setLastPushTime(rightNow.getTimeInMillis());

			}
			catch (XmlPullParserException e)
			{
				// A malformed XML body or a read error is only printed, and no notification is
				// posted; other exceptions propagate.
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			finally
			{
				if (map != null)
				{
					map.clear();
				}
			}
		}
	}
}
