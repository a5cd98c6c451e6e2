/*
 * Covers MainActivity's login screen. It checks restored credentials, the password-visibility,
 * save-password and clear controls, and input checks made before any request. It also checks the
 * links to web pages, reopening a cached session and exit on a double back press. The static
 * helpers are shared with LoginTest and UpdateTest: they build the activity through its lifecycle,
 * fill and submit the form, and wait for an error dialog or a WebViewActivity start.
 */
package cn.evledex.maillauncher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evledex.maillauncher.AppTestCase;
import cn.evledex.maillauncher.util.AccountConfig;
import cn.evledex.maillauncher.webview.WebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import mail139.launcher.hd.R;

public class MainActivityTest extends AppTestCase {

	static MainActivity launch(Intent intent) {
		// setup takes the activity through create, start, resume and visible, so its views exist
		// and any launch-time work has begun.
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	private MainActivity launch() {
		return launch(new Intent(app, MainActivity.class));
	}

	static EditText edit(MainActivity activity, int id) {
		return (EditText) activity.findViewById(id);
	}

	static void clickLogin(MainActivity activity, String account, String password) {
		edit(activity, R.id.edt_account).setText(account);
		edit(activity, R.id.edt_password).setText(password);
		// Focus goes to the password field as after typing; one check test also clicks with
		// nothing focused.
		shadowOf(activity).setCurrentFocus(edit(activity, R.id.edt_password));
		activity.findViewById(R.id.btn_login).performClick();
	}

	static String awaitError() {
		// Waits for a showing AlertDialog. Dismissing it matters: the next awaitError needs
		// isShowing, so the old dialog cannot satisfy it.
		await("error dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		String message = String.valueOf(shadowOf((AlertDialog) dialog).getMessage());
		dialog.dismiss();
		return message;
	}

	static String awaitWebView(MainActivity activity) {
		// peek waits without consuming the intent; getNext then takes it, so a later call sees the
		// following start.
		await("web view", () -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
		// Returns the url extra the WebViewActivity is asked to load.
		return intent.getStringExtra("url");
	}

	private static int imageRes(MainActivity activity, int id) {
		// Reads which drawable resource an ImageView shows, for checking toggled icons.
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void launchShowsSavedAccountPasswordOnlyWhenSavingIsOnAndVersion() {
		// Auto-login is off, so launching with saved credentials fills the form instead of logging
		// in.
		AccountConfig.saveAccount(ACCOUNT, PASSWORD);
		AccountConfig.setAutoLogin(false);
		MainActivity activity = launch();
		assertEquals(ACCOUNT, edit(activity, R.id.edt_account).getText().toString());
		assertEquals(PASSWORD, edit(activity, R.id.edt_password).getText().toString());
		// The footer text ends with the version name.
		assertTrue(((TextView) activity.findViewById(R.id.txt_copyright_version)).getText().toString().endsWith("v1.0.0"));

		// With saving turned off only the account is restored, and the password field stays empty.
		AccountConfig.setSavePassword(false);
		activity = launch();
		assertEquals(ACCOUNT, edit(activity, R.id.edt_account).getText().toString());
		assertEquals("", edit(activity, R.id.edt_password).getText().toString());
	}

	@Test
	public void formControlsToggleAndClear() {
		MainActivity activity = launch();
		EditText password = edit(activity, R.id.edt_password);
		password.setText("secret1");
		// Each click flips the password field's input type and swaps the eye icon, the first click
		// showing the text.
		activity.findViewById(R.id.img_seepassword).performClick();
		assertEquals(145, password.getInputType());
		assertEquals(R.drawable.see_password, imageRes(activity, R.id.img_seepassword));
		activity.findViewById(R.id.img_seepassword).performClick();
		assertEquals(129, password.getInputType());
		assertEquals(R.drawable.hide_password, imageRes(activity, R.id.img_seepassword));

		// The save-password icon changes the setting at once and flips its checkbox image.
		activity.findViewById(R.id.img_savepassword).performClick();
		assertFalse(AccountConfig.isSavePassword());
		assertEquals(R.drawable.cx_check_off, imageRes(activity, R.id.img_savepassword));
		activity.findViewById(R.id.img_savepassword).performClick();
		assertTrue(AccountConfig.isSavePassword());

		edit(activity, R.id.edt_account).setText(ACCOUNT);
		// The clear icon shows only while the account field has text.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.img_account_clear).getVisibility());
		activity.findViewById(R.id.img_account_clear).performClick();
		assertEquals("", edit(activity, R.id.edt_account).getText().toString());
		assertEquals(View.GONE, activity.findViewById(R.id.img_account_clear).getVisibility());
		activity.findViewById(R.id.img_password_clear).performClick();
		assertEquals("", password.getText().toString());
	}

	@Test
	public void checksBeforeLoginShowTheirMessage() {
		// autologin false keeps launch from logging in. The checks then report in order: empty
		// account (even with both fields empty), empty password, alias length, and length of an
		// all-digit password.
		MainActivity activity = launch(new Intent(app, MainActivity.class).putExtra("autologin", false));
		activity.findViewById(R.id.btn_login).performClick(); // no view has focus yet
		assertEquals("请输入别名或手机号码", awaitError());
		clickLogin(activity, "", PASSWORD);
		assertEquals("请输入别名或手机号码", awaitError());
		clickLogin(activity, ACCOUNT, "");
		assertEquals("请输入邮箱密码", awaitError());
		clickLogin(activity, "abc", PASSWORD);
		assertEquals("别名为5-15个字符", awaitError());
		clickLogin(activity, ACCOUNT, "123456");
		assertEquals("纯数字密码必须为8-30位", awaitError());

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network no request is sent and the button stays enabled.
		shadowOf(cm).setActiveNetworkInfo(null);
		clickLogin(activity, ACCOUNT, PASSWORD);
		assertEquals(app.getString(R.string.msg_net_invaliable), awaitError());
		assertTrue(activity.findViewById(R.id.btn_login).isEnabled());
		assertTrue(mailHost.loginRequests().isEmpty());
	}

	@Test
	public void forgotPasswordAndRegisterOpenTheirPages() {
		MainActivity activity = launch();
		activity.findViewById(R.id.txt_toforgetpasswordpage).performClick();
		String url = awaitWebView(activity);
		// optype=10 opens the forgot-password page, and optype=2 the register page checked below.
		assertTrue(url.contains("optype=10"));
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class,
				new Intent(app, WebViewActivity.class).putExtra("url", url)).setup().get();
		// The web view is the content view's first child; it loads the url with JavaScript on.
		WebView view = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(url, shadowOf(view).getLastLoadedUrl());
		assertTrue(view.getSettings().getJavaScriptEnabled());
		activity.findViewById(R.id.txt_register).performClick();
		assertTrue(awaitWebView(activity).contains("optype=2"));
	}

	@Test
	public void returningUserOpensCachedUrlAndLogsInAgainWhenExpired() {
		AccountConfig.saveAccount(ACCOUNT, PASSWORD);
		// A cached URL with a login time of now opens directly, with no login request.
		AccountConfig.setMailUrl("http://html5.mail.mailhost.example/html/index.html?sid=cached");
		AccountConfig.setLoginTime(String.valueOf(System.currentTimeMillis()));
		MainActivity activity = launch();
		assertEquals("http://html5.mail.mailhost.example/html/index.html?sid=cached", awaitWebView(activity));
		assertTrue(mailHost.loginRequests().isEmpty());
		// opened from a notification, the cached URL opens once
		activity = launch(new Intent(app, MainActivity.class).putExtra("cfn", true));
		assertEquals("http://html5.mail.mailhost.example/html/index.html?sid=cached", awaitWebView(activity));
		assertNull(shadowOf(activity).getNextStartedActivity());

		// A login time 3600001 ms back, just past one hour, makes the cached URL stale, so launch
		// logs in again and one request is recorded.
		AccountConfig.setLoginTime(String.valueOf(System.currentTimeMillis() - 3600001));
		activity = launch();
		String fresh = awaitWebView(activity);
		assertTrue(fresh, fresh.endsWith("&clientId=10352"));
		assertEquals(1, mailHost.loginRequests().size());
	}

	@Test
	public void backPressedTwiceExitsAndTurnsAutoLoginOff() {
		MainActivity activity = launch();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press only shows a toast; the second finishes the activity and turns
		// auto-login off.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次返回键退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(activity.isFinishing());
		assertFalse(AccountConfig.isAutoLogin());
	}
}
