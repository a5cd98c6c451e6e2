package cn.evledex.maillauncher.activity;

import static cn.evledex.maillauncher.activity.MainActivityTest.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.evledex.maillauncher.AppTestCase;
import cn.evledex.maillauncher.broadcastreceiver.ScreenStateBroadcastReceiver;
import cn.evledex.maillauncher.login.ScreenStateReporter;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import mail139.launcher.hd.R;

public class UpdateTest extends AppTestCase {

	/**
	 * Package body served by the mail host; the downloaded file's length is compared with it.
	 */
	private static final byte[] APK = new byte[300000];

	/** The update service learns of version 2.0.0 through the app's report. */
	private void reportWithNewest(int versionCode, boolean forced, byte[] apk) {
		mailHost.setNewestVersion(versionCode, "2.0.0", forced, apk);
		LoginTest.Answer answer = new LoginTest.Answer();
		ScreenStateReporter.report(app, answer);
		// Waits for the report so the launch that follows sees the update state.
		answer.await();
	}

	private static AlertDialog prompt() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof AlertDialog && dialog.isShowing());
		return (AlertDialog) dialog;
	}

	/** Confirms the forced prompt and returns the progress dialog's version text. */
	private static TextView confirmForced(MainActivity activity) {
		AlertDialog prompt = prompt();
		assertTrue(String.valueOf(shadowOf(prompt).getMessage()).contains("强制更新"));
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The progress dialog replaces the prompt as the latest dialog.
		await("progress dialog", () -> ShadowDialog.getLatestDialog() != prompt);
		return (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textversion);
	}

	@Test
	public void forcedUpdateDownloadsWithProgressToDoneAndInstalls() {
		reportWithNewest(2, true, APK);
		MainActivity activity = launch(new Intent(app, MainActivity.class));
		TextView state = confirmForced(activity);
		await("download done", () -> "已下载完成！".equals(state.getText().toString()));
		Dialog progress = ShadowDialog.getLatestDialog();
		assertEquals(100, ((ProgressBar) progress.findViewById(R.id.progress_bar)).getProgress());
		// OK stays disabled after a finished download, but the timeout state enables it.
		assertFalse(progress.findViewById(R.id.dialog_button_ok).isEnabled());

		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(APK.length, new File(install.getData().getPath()).length());
		// Once the installer starts, the update type reads -1, as it does when there is no newer
		// version.
		assertEquals(-1, ScreenStateReporter.getUpdateType());
		assertTrue(ShadowLog.getLogsForTag("MobileAgent").stream().anyMatch(l -> l.msg.contains("mmsdk_event_update")));
	}

	@Test
	public void failedDownloadShowsTimeoutState() {
		// A null package body makes the download fail and shows the timeout text.
		reportWithNewest(2, true, null);
		TextView state = confirmForced(launch(new Intent(app, MainActivity.class)));
		await("timeout state", () -> "下载超时，请重试！".equals(state.getText().toString()));
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).isEnabled());
	}

	@Test
	public void optionalPromptLaterButtonDismissesIt() {
		reportWithNewest(2, false, APK);
		launch(new Intent(app, MainActivity.class));
		AlertDialog prompt = prompt();
		assertFalse(String.valueOf(shadowOf(prompt).getMessage()).contains("强制更新"));
		assertEquals(app.getString(R.string.setting_later), prompt.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		await("dismissed", () -> !prompt.isShowing());
		// Choosing later leaves the update type at 1 for an optional update.
		assertEquals(1, ScreenStateReporter.getUpdateType());
	}

	@Test
	public void noNewerVersionNoPrompt() {
		// A newest version code of 1 is not treated as newer, so the type is -1 and no prompt
		// appears.
		reportWithNewest(1, true, APK);
		assertEquals(-1, ScreenStateReporter.getUpdateType());
		launch(new Intent(app, MainActivity.class));
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void screenOnReportsEveryFifthTimeAndScreenStatesReachLauncherService() throws Exception {
		// The counter is static, so it is reset by reflection to keep earlier broadcasts in the
		// same process from shifting the count.
		Field count = ScreenStateBroadcastReceiver.class.getDeclaredField("screenOnCount");
		count.setAccessible(true);
		count.setInt(null, 0);
		for (int i = 1; i <= 6; i++) {
			app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
			// An always-true condition just idles the main looper once so the receiver runs.
			await("screen on delivered", () -> true);
			Intent started = shadowOf(app).getNextStartedService();
			// Only screen-on 1 and 6 start the service and send a report, so the report count is 1
			// after the first, stays 1 through the fifth, then becomes 2.
			if (i == 1 || i == 6) {
				assertEquals("cn.evledex.mail_launcher", started.getAction());
				assertEquals(app.getPackageName(), started.getPackage());
				assertEquals(Intent.ACTION_SCREEN_ON, started.getStringExtra("action_type"));
				int reports = i == 1 ? 1 : 2;
				await("report", () -> mailHost.reportCount() == reports);
			} else {
				assertNull(started);
				assertEquals(1, mailHost.reportCount());
			}
		}
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		await("screen off delivered", () -> true);
		// Screen off also starts the service, with its action as the action_type extra.
		assertEquals(Intent.ACTION_SCREEN_OFF, shadowOf(app).getNextStartedService().getStringExtra("action_type"));
	}
}
