package cn.evledex.pns.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.telephony.TelephonyManager;

import cn.evledex.maillauncher.AppTestCase;
import cn.evledex.maillauncher.activity.MainActivity;
import cn.evledex.maillauncher.login.AccountIdUtils;
import cn.evledex.maillauncher.util.AccountConfig;
import cn.evledex.maillauncher.util.LoginState;
import cn.evledex.maillauncher.util.LoginStateUtils;
import cn.evledex.maillauncher.util.NotificationHelper;
import cn.evledex.pns.sdk.PushManager;
import cn.evledex.pns.sdk.data.DDS;
import cn.evledex.pns.sdk.protocol.PNSMessageCtxProtocol;
import cn.evledex.pns.sdk.util.PushAction;
import cn.evledex.pns.sdk.util.Utils;
import cn.evledex.stubs.PushServerStub;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

public class PushServiceTest extends AppTestCase {

	private static final String MAIL = "<msg>\n  <mailMsgId>%s</mailMsgId>\n  <mailFrom>alice@mailhost.example</mailFrom>\n</msg>\n";

	private PushServerStub pushServer;
	private ServiceController<PushService> service;

	@Before
	public void startPushServer() throws Exception {
		pushServer = new PushServerStub();
		File dns = new File(app.getApplicationInfo().dataDir + "/files/pdns.lock");
		dns.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(dns)) {
			out.write(("127.0.0.1:" + pushServer.start(0)).getBytes("UTF-8"));
		}
		new DDS(app, "/files/puid.lock").deleteFile();
		new DDS(app, "/files/deviceid.lock").deleteFile();
		// NotificationHelper keeps the first context it is given; give it this test's application
		Field context = NotificationHelper.class.getDeclaredField("context");
		context.setAccessible(true);
		context.set(NotificationHelper.getInstance(), null);
		service = Robolectric.buildService(PushService.class).create();
	}

	@After
	public void stopPushServer() throws Exception {
		service.destroy();
		pushServer.stop();
	}

	/** Hands the intents that the app started for PushService to it, as the system would. */
	private void deliverServiceIntents() {
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			if (intent.getComponent() != null && PushService.class.getName().equals(intent.getComponent().getClassName())) {
				service.get().onStartCommand(intent, 0, 1);
			}
		}
	}

	private void connectAndBind(String uid) {
		PushManager.getInstance().bindUid(app, uid, AccountIdUtils.ACCOUNT_TYPE_ALIAS);
		deliverServiceIntents();
		await("uid bound", () -> pushServer.isBound(uid));
	}

	/** The PUSH_TIME intent of the scheduled alarm whose "action" is given, or null. */
	private Intent alarm(String action) {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			Intent intent = shadowOf(alarm.operation).getSavedIntent();
			if (PushAction.PNS_PUSH_TIME.equals(intent.getAction()) && action.equals(intent.getStringExtra("action"))) {
				return intent;
			}
		}
		return null;
	}

	private NotificationManager notifications() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void connectsAuthenticatesKeepsDeviceIdAndBindsUid() {
		// without the phone-state permission the subscriber id is refused; authentication goes on
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
		connectAndBind("uin-1");
		assertEquals(pushServer.deviceIds().get(0), new DDS(app, "/files/deviceid.lock").readDeviceId());
		assertEquals("uin-1", new DDS(app, "/files/puid.lock").readUid());
		assertTrue(alarm("heartbeat") != null);
		// unbinding another uid leaves this one whole, and escaped spaces stay inside their uid
		PushManager.getInstance().unBindUid(app, "uin");
		assertEquals("uin-1", new DDS(app, "/files/puid.lock").readUid());
		assertEquals("a&nbsp;b", Utils.clearAvailUid("a&nbsp;b c", "c"));
	}

	@Test
	public void pushMessageEncodesTheUidAndReservedFieldsItsDecoderReads() {
		PNSMessageCtxProtocol out = new PNSMessageCtxProtocol();
		out.setAppId("5a6b7c8d9e0f1a2b3c4d5e6f");
		out.setPushMode((byte) 2);
		out.setMsgId("msg-1");
		out.setUid("uin-1");
		out.setReserved("r");
		out.setTopic("topic");
		out.setCtx("content");
		assertTrue(out.asBinary());
		PNSMessageCtxProtocol in = new PNSMessageCtxProtocol(3, out.data);
		assertTrue(in.unBinary());
		assertEquals("msg-1 uin-1 r topic content", in.getMsgId() + " " + in.getUid() + " " + in.getReserved() + " "
				+ in.getTopic() + " " + in.getCtx());
	}

	@Test
	public void pushedMailBecomesNotificationThatOpensTheMail() throws Exception {
		connectAndBind("uin-1");
		String subject = "季度报告";
		assertTrue(pushServer.push("uin-1", "msg-1", URLEncoder.encode(subject, "UTF-8"), String.format(MAIL, "mail-1")));
		await("notification", () -> shadowOf(notifications()).getAllNotifications().size() == 1);
		Notification notification = shadowOf(notifications()).getNotification("kim", 1);
		assertEquals("alice@mailhost.example发来一封邮件", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)));
		assertEquals(subject, String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
		assertEquals("alice@mailhost.example发来一封邮件", String.valueOf(notification.tickerText));
		assertTrue(notification.when > 0);
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
		assertTrue(open.getBooleanExtra("cfn", false));
		assertEquals("mail-1", open.getStringExtra("nfmid"));
		await("receipt confirmed", () -> pushServer.confirmed().contains("msg-1"));
	}

	@Test
	public void repeatedAndOtherUsersMessagesGiveNoNotification() throws Exception {
		connectAndBind("uin-1");
		pushServer.push("uin-1", "msg-1", "a", String.format(MAIL, "mail-1"));
		await("first notification", () -> shadowOf(notifications()).getAllNotifications().size() == 1);
		notifications().cancelAll();

		pushServer.push("uin-1", "msg-1", "a", String.format(MAIL, "mail-1"));
		pushServer.pushVia("uin-1", "uin-2", "msg-2", "b", String.format(MAIL, "mail-2"));
		pushServer.push("uin-1", "msg-3", "c", String.format(MAIL, "mail-3"));

		await("third message", () -> shadowOf(notifications()).getAllNotifications().size() == 1);
		Notification notification = shadowOf(notifications()).getNotification("kim", 1);
		assertEquals("mail-3", shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("nfmid"));
		await("receipts", () -> pushServer.confirmed().contains("msg-3"));
		assertEquals(2, pushServer.confirmed().stream().filter("msg-1"::equals).count());
		assertFalse(pushServer.confirmed().contains("msg-2"));
	}

	@Test
	public void logoutPushMarksAccountLoggedOutAndUnbinds() throws Exception {
		AccountConfig.saveAccount(ACCOUNT, PASSWORD);
		AccountIdUtils.setUin(ACCOUNT, "uin-1");
		connectAndBind("uin-1");
		pushServer.push("uin-1", "msg-9", URLEncoder.encode("桌面启动器退出", "UTF-8"), "");
		await("unbound", () -> {
			deliverServiceIntents();
			return !pushServer.isBound("uin-1");
		});
		assertEquals(LoginState.LOGOUT, LoginStateUtils.getLoginState(ACCOUNT));
		assertNull(new DDS(app, "/files/puid.lock").readUid());
		assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
	}

	@Test
	public void heartbeatAlarmSendsHeartbeatAndDropSetsReconnectAlarm() {
		connectAndBind("uin-1");
		String deviceId = pushServer.deviceIds().get(0);
		service.get().onStartCommand(alarm("heartbeat"), 0, 2);
		await("heartbeat", () -> pushServer.heartbeats() == 1);

		pushServer.dropClients();
		await("reconnect alarm", () -> alarm("reconnect") != null);
		assertNull(alarm("heartbeat"));
		service.get().onStartCommand(alarm("reconnect"), 0, 3);
		await("authenticated again", () -> pushServer.deviceIds().size() == 2 && pushServer.isBound("uin-1"));
		assertEquals(deviceId, pushServer.deviceIds().get(1));
	}

	@Test
	public void receiverStartsServiceOnUserPresentExceptInSilentTime() {
		service.destroy();
		app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		await("register intent", () -> shadowOf(app).peekNextStartedService() != null);
		assertEquals(PushAction.PNS_REGISTER, shadowOf(app).getNextStartedService().getAction());

		ApplicationInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		info.metaData.putInt("pnsslientstart", hour);
		info.metaData.putInt("pnsslientend", (hour + 1) % 24);
		app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		app.sendBroadcast(new Intent(PushAction.CONNECTIVITY_CHANGE));
		await("broadcasts delivered", () -> true);
		assertNull(shadowOf(app).getNextStartedService());
		service = Robolectric.buildService(PushService.class).create();
	}
}
