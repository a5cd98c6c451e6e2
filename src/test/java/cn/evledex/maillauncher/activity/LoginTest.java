package cn.evledex.maillauncher.activity;

import static cn.evledex.maillauncher.activity.MainActivityTest.awaitError;
import static cn.evledex.maillauncher.activity.MainActivityTest.awaitWebView;
import static cn.evledex.maillauncher.activity.MainActivityTest.clickLogin;
import static cn.evledex.maillauncher.activity.MainActivityTest.edit;
import static cn.evledex.maillauncher.activity.MainActivityTest.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import cn.evledex.maillauncher.AppTestCase;
import cn.evledex.maillauncher.callback.ResultCallback;
import cn.evledex.maillauncher.dialog.MsgPasswordDialog;
import cn.evledex.maillauncher.dialog.MsgPasswordListener;
import cn.evledex.maillauncher.login.AccountIdUtils;
import cn.evledex.maillauncher.login.LoginUtils;
import cn.evledex.maillauncher.login.MailCountQuery;
import cn.evledex.maillauncher.util.AccountConfig;
import cn.evledex.maillauncher.util.PreferenceUtils;
import cn.evledex.pns.sdk.data.DDS;

import java.util.Base64;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import mail139.launcher.hd.R;

public class LoginTest extends AppTestCase {

	/** Records a ResultCallback's answer: "ok:" + value or "error:" + code + ":" + message. */
	public static class Answer implements ResultCallback {
		/**
		 * Stays null until a callback fires; an atomic reference so a value set on another thread
		 * is seen by the test thread.
		 */
		final AtomicReference<String> value = new AtomicReference<String>();

		@Override
		public void onSuccess(String t) {
			// A null success value is recorded as "ok:null", which several tests expect.
			value.set("ok:" + t);
		}

		@Override
		public void onError(String errCode, String errMsg) {
			value.set("error:" + errCode + ":" + errMsg);
		}

		public String await() {
			// Pumps the main looper until either callback has fired, failing after ten seconds.
			AppTestCase.await("callback", () -> value.get() != null);
			return value.get();
		}
	}

	/** The image view shows a fetched bitmap rather than the placeholder. */
	static boolean showsCaptcha(ImageView image) {
		// A fetched captcha shows as a BitmapDrawable not created from the verifycode placeholder
		// resource.
		return image.getDrawable() instanceof BitmapDrawable
				&& shadowOf(image.getDrawable()).getCreatedFromResId() != R.drawable.verifycode;
	}

	@Test
	public void loginSuccessOpensEntryUrlAndSavesAccount() {
		MainActivity activity = launch(new Intent(app, MainActivity.class));
		clickLogin(activity, ACCOUNT, PASSWORD);
		String url = awaitWebView(activity);
		// The entry URL carries the session id and ends with the client id.
		assertTrue(url, url.startsWith("http://html5.mail.mailhost.example/html/index.html?sid="));
		assertTrue(url, url.endsWith("&clientId=10352"));
		// The first recorded login request must go over https.
		assertTrue("credentials go over TLS", mailHost.loginRequests().get(0).startsWith("https://"));
		assertEquals(ACCOUNT, AccountConfig.getAccount());
		// The saved password is compared with the Base64 of its default-charset bytes.
		assertEquals(Base64.getEncoder().encodeToString(PASSWORD.getBytes()),
				PreferenceUtils.getStringValue("config_account", "config_encryption_password_key", null));
		assertEquals(url, AccountConfig.getMailUrl());
		assertNotNull(AccountConfig.getLoginTime());
		// the push uid is bound to the uin the login answered with
		String uin = AccountIdUtils.getUin(ACCOUNT);
		assertNotNull(uin);
		// DDS reads the uid kept in puid.lock under the app's files directory.
		assertEquals(uin, new DDS(app, "/files/puid.lock").readUid());
		// analytics events reached the stand-ins
		assertTrue(ShadowLog.getLogsForTag("MobileAgent").stream().anyMatch(l -> l.msg.contains("mmsdk_event_login")));
		assertTrue(ShadowLog.getLogsForTag("AnalyticsF").stream().anyMatch(l -> l.msg.contains("umeng_event_login")));
	}

	@Test
	public void wrongPasswordShowsServerMessageAndFreesForm() {
		MainActivity activity = launch(new Intent(app, MainActivity.class));
		clickLogin(activity, ACCOUNT, "Wrong#pass1");
		// Each server error code maps through LoginUtils.errorMessages: here "1" for a wrong
		// password and "2" for an unknown account.
		assertEquals(LoginUtils.errorMessages.get("1"), awaitError());
		// After an error the button and fields are enabled again so the user can retry.
		assertTrue(activity.findViewById(R.id.btn_login).isEnabled());
		assertTrue(edit(activity, R.id.edt_account).isEnabled());
		clickLogin(activity, "nobody_here", PASSWORD);
		assertEquals(LoginUtils.errorMessages.get("2"), awaitError());
	}

	@Test
	public void captchaRequiredThenLoginWithCode() {
		MainActivity activity = launch(new Intent(app, MainActivity.class));
		// After three wrong attempts the fourth, with the right password, is refused with code 11
		// and the captcha row appears.
		for (int i = 0; i < 3; i++) {
			clickLogin(activity, ACCOUNT, "Wrong#pass1");
			awaitError();
		}
		clickLogin(activity, ACCOUNT, PASSWORD);
		assertEquals(LoginUtils.errorMessages.get("11"), awaitError());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_verifycode).getVisibility());
		ImageView image = (ImageView) activity.findViewById(R.id.img_valifycodepic);
		// agentid is set once a captcha has been fetched.
		await("captcha image", () -> activity.agentid != null && showsCaptcha(image));

		String firstAgent = activity.agentid;
		edit(activity, R.id.edt_msgvalifycode).setText("zz");
		clickLogin(activity, ACCOUNT, PASSWORD);
		assertEquals(LoginUtils.errorMessages.get("202"), awaitError());
		// A wrong code gives 202 and fetches a new captcha. The check compares by reference, so
		// any newly assigned agent id counts as changed.
		await("new captcha", () -> activity.agentid != firstAgent && showsCaptcha(image));

		edit(activity, R.id.edt_msgvalifycode).setText(mailHost.captchaCodes().get(activity.agentid));
		clickLogin(activity, ACCOUNT, PASSWORD);
		String url = awaitWebView(activity);
		assertTrue(url, url.endsWith("&clientId=10352"));
		// Requests 0 to 2 are the wrong passwords, 3 the refused correct one and 4 the wrong code.
		// That makes 5 the first login with the right code, and it carries v=1.
		assertTrue(mailHost.loginRequests().get(5).contains("&v=1"));
	}

	@Test
	public void captchaDialogLoadsImageAndLoginWithItsCode() {
		MainActivity activity = launch(new Intent(app, MainActivity.class));
		AtomicReference<String[]> completed = new AtomicReference<String[]>();
		MsgPasswordDialog dialog = new MsgPasswordDialog(activity, new MsgPasswordListener() {
			@Override
			public void onCancel() {
			}

			@Override
			public void onComplete(String agentId, String code) {
				completed.set(new String[] { agentId, code });
			}
		});
		dialog.show();
		ImageView image = (ImageView) dialog.findViewById(R.id.img_valifycodepic);
		await("captcha image", () -> showsCaptcha(image));
		dialog.findViewById(R.id.btn_affirmButton).performClick();
		// An empty code keeps the dialog open.
		assertTrue("an empty code is refused", dialog.isShowing());

		// Only this dialog's captcha has been issued, so the first stored code is its code; the
		// check below confirms it matches the agent id.
		String code = mailHost.captchaCodes().values().iterator().next();
		((EditText) dialog.findViewById(R.id.edt_msgvalifycode)).setText(code);
		dialog.findViewById(R.id.btn_affirmButton).performClick();
		assertEquals(code, completed.get()[1]);
		String agentid = completed.get()[0];
		assertEquals(code, mailHost.captchaCodes().get(agentid));

		Answer answer = new Answer();
		// The agent id and code from the dialog are fed straight to loginWithVerifyCode; success
		// passes null.
		LoginUtils.create(answer).loginWithVerifyCode(ACCOUNT, PASSWORD, agentid, code);
		assertEquals("ok:null", answer.await());
	}

	@Test
	public void loginFromMailLinkOpensThatMail() {
		mailHost.addMailLink("/m/abc123", "mid-777");
		MainActivity activity = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("http://y.mailhost.example/m/abc123"),
				app, MainActivity.class));
		clickLogin(activity, ACCOUNT, PASSWORD);
		String url = awaitWebView(activity);
		// Launching from the link makes the first login request carry shortAddr, and the entry URL
		// opens that mail.
		assertTrue(mailHost.loginRequests().get(0).contains("shortAddr="));
		assertTrue(url, url.contains("&mid=mid-777&id=readmail"));
	}

	@Test
	public void loginFromNotificationOpensThatMail() {
		// cfn with nfmid makes the entry URL open mail mid-42 after login.
		MainActivity activity = launch(new Intent(app, MainActivity.class).putExtra("cfn", true).putExtra("nfmid", "mid-42"));
		clickLogin(activity, ACCOUNT, PASSWORD);
		assertTrue(awaitWebView(activity).endsWith("&clientId=10352&mid=mid-42&id=readmail"));
	}

	@Test
	public void storedAccountLogin() {
		Answer none = new Answer();
		// With no stored account this call gets no callback and sends no request, as the checks at
		// the end confirm.
		LoginUtils.create(none).loginWithStoredAccount();
		AccountConfig.saveAccount(ACCOUNT, PASSWORD);
		Answer answer = new Answer();
		LoginUtils.create(answer).loginWithStoredAccount();
		assertEquals("ok:null", answer.await());
		// Only the second call, made after saving the account, reached the server.
		assertEquals(1, mailHost.loginRequests().size());
		assertEquals(null, none.value.get());
	}

	@Test
	public void entryUrlAndUnreadCountNeedSessionAndCountComesFromMailbox() {
		Answer noSession = new Answer();
		// Before any login both the count query and the entry-URL thread answer with a 401 error.
		MailCountQuery.query(noSession);
		assertTrue(noSession.await().startsWith("error:401"));
		Answer noEntry = new Answer();
		LoginUtils.startLoginThread(noEntry);
		assertTrue(noEntry.await().startsWith("error:401"));

		Answer login = new Answer();
		LoginUtils.create(login).login(ACCOUNT, PASSWORD);
		assertEquals("ok:null", login.await());
		Answer count = new Answer();
		MailCountQuery.query(count);
		assertEquals("ok:5", count.await());
	}
}
