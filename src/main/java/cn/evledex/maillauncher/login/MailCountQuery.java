package cn.evledex.maillauncher.login;

import cn.evledex.maillauncher.callback.ResultCallback;
import cn.evledex.maillauncher.request.ApiRequest;
import cn.evledex.sdk.net.task.RequestTask;

import java.net.HttpURLConnection;

/**
 * 查询未读邮件数
 */
public class MailCountQuery {

	private static final String UNREAD_URL = "http://html5.mail.mailhost.example/unread";

	private static long lastPushTime = 0;

	public static void setLastPushTime(long time) {
		lastPushTime = time;
	}

	/**
	 * 在后台线程查询，成功时把未读数交给callback.onSuccess
	 */
	public static void query(final ResultCallback callback) {
		// Every call starts a new thread. callback must not be null and runs on that thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection con = null;
				try {
					con = RequestTask.open(UNREAD_URL, ApiRequest.cookie);
					int code = con.getResponseCode();
					if (code == HttpURLConnection.HTTP_OK) {
						// The trimmed body is passed as a string; turning it into a number is left
						// to the callback.
						callback.onSuccess(RequestTask.read(con.getInputStream()).trim());
					} else {
						callback.onError(String.valueOf(code), "unread count http " + code);
					}
				} catch (Exception e) {
					// "-1" marks an exception, kept apart from the HTTP status codes used above.
					callback.onError("-1", e.toString());
				} finally {
					if (con != null) {
						con.disconnect();
					}
				}
			}
		}).start();
	}
}
