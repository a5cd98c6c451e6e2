package cn.evledex.maillauncher;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import cn.evledex.maillauncher.login.ScreenStateReporter;
import cn.evledex.maillauncher.util.PreferenceUtils;
import cn.evledex.stubs.MailHostStub;

import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Each test starts with empty app settings and a fresh mail host stand-in that the proxy setting
 * points at and whose certificate is trusted.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	public static final String ACCOUNT = "demo_user";
	public static final String PASSWORD = "Mail#2024x";

	protected Application app;
	protected MailHostStub mailHost;

	@Before
	public void startMailHost() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Clearing these files keeps a saved account, ids or login state from an earlier test out
		// of the next one; commit writes synchronously before any activity reads them.
		for (String name : new String[] { "config_account", "account_ids", "lsc", "lt" }) {
			PreferenceUtils.getPreferences(name, Context.MODE_PRIVATE).edit().clear().commit();
		}
		// Runs before every test so update state left by an earlier test does not carry over.
		ScreenStateReporter.onUpdateConfirmed();
		mailHost = new MailHostStub(ACCOUNT, PASSWORD, 5);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(mailHost.start()));
		HttpsURLConnection.setDefaultSSLSocketFactory(mailHost.clientSocketFactory());
	}

	@After
	public void stopMailHost() {
		mailHost.stop();
	}

	/** Runs the main looper until the condition holds; fails after ten seconds. */
	public static void await(String what, BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling the main looper runs callbacks posted there, so results handed back to the
			// main thread can become visible before the check.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			// The condition is checked before the deadline, so a success on the last pass still
			// returns; the 20 ms sleep gives background threads time.
			if (System.currentTimeMillis() > deadline) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt becomes a test failure instead of being swallowed.
				throw new AssertionError(e);
			}
		}
	}
}
