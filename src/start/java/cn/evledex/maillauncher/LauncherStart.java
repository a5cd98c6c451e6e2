package cn.evledex.maillauncher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.EditText;
import android.widget.TextView;

import cn.evledex.stubs.MailHostStub;
import cn.evledex.stubs.PushServerStub;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mail139.launcher.hd.R;

/**
 * Starts the app the way Android does, with Robolectric as the host: the mail host and push
 * stand-ins run on loopback, the proxy setting points at the mail host stand-in, the push
 * service's address file points at the push stand-in, and MainActivity is started through the
 * manifest's launcher intent. Prints what the login screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherStart {

	@Test
	public void start() throws Exception {
		// Loopback servers are started before the activity launches, so the first requests it
		// makes find them listening.
		MailHostStub mailHost = new MailHostStub("demo_user", "Mail#2024x", 3);
		PushServerStub pushServer = new PushServerStub();
		// The proxy setting routes the app's HTTP traffic through the mail host stub on loopback.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(mailHost.start()));
		int pushPort = pushServer.start(0);
		Context app = RuntimeEnvironment.getApplication();
		// The push service reads its server address from this file as "host:port". The file must
		// exist before the activity starts the service.
		java.io.File dns = new java.io.File(app.getApplicationInfo().dataDir + "/files/pdns.lock");
		dns.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(dns)) {
			out.write(("127.0.0.1:" + pushPort).getBytes("UTF-8"));
		}

		// The launcher activity is resolved from the manifest instead of naming it, so a changed
		// launcher entry shows up here.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> main = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
		// setup() takes the activity through create, start and resume, as a normal launch would.
		Activity screen = Robolectric.buildActivity(main, launcher).setup().get();

		System.out.println("== " + info.activityInfo.name + " ==");
		System.out.println("account:  [" + ((EditText) screen.findViewById(R.id.edt_account)).getText() + "]");
		System.out.println("password: [" + ((EditText) screen.findViewById(R.id.edt_password)).getText() + "]");
		System.out.println("button:   " + ((TextView) screen.findViewById(R.id.btn_login)).getText());
		System.out.println("links:    " + ((TextView) screen.findViewById(R.id.txt_toforgetpasswordpage)).getText()
				+ " | " + ((TextView) screen.findViewById(R.id.txt_register)).getText());
		System.out.println("footer:   " + ((TextView) screen.findViewById(R.id.txt_copyright_version)).getText());
		mailHost.stop();
		pushServer.stop();
	}
}
