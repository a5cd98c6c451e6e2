package cn.evledex.maillauncher.login;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.evledex.sdk.net.task.RequestTask;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

/**
 * 在后台线程获取图片验证码及其agentid cookie
 */
public class CaptchaTask extends Thread {

	private static final String CAPTCHA_URL = "http://imagecode.mailhost.example/getimage";

	private final CaptchaListener listener;

	private CaptchaTask(CaptchaListener listener) {
		this.listener = listener;
	}

	/**
	 * The returned thread does nothing until the caller calls start().
	 */
	public static CaptchaTask create(CaptchaListener listener) {
		return new CaptchaTask(listener);
	}

	@Override
	public void run() {
		HttpURLConnection con = null;
		try {
			con = RequestTask.open(CAPTCHA_URL, null);
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				listener.onError("captcha http " + con.getResponseCode());
				return;
			}
			String agentid = null;
			for (Map.Entry<String, List<String>> header : con.getHeaderFields().entrySet()) {
				// Header names are compared ignoring case. The status line's null key also falls
				// through here.
				if (!"Set-Cookie".equalsIgnoreCase(header.getKey())) {
					continue;
				}
				for (String cookie : header.getValue()) {
					int start = cookie.indexOf("agentid=");
					if (start != -1) {
						int end = cookie.indexOf(';', start);
						// 8 is the length of "agentid=". The value runs to the next ';' or to the
						// end. If several cookies carry it, the last one wins.
						agentid = end == -1 ? cookie.substring(start + 8) : cookie.substring(start + 8, end);
					}
				}
			}
			byte[] image = RequestTask.readBytes(con.getInputStream());
			Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
			// Both the cookie and a decodable image are required. decodeByteArray returns null for
			// bytes it cannot decode.
			if (agentid == null || bitmap == null) {
				listener.onError("captcha answer without agentid or image");
			} else {
				listener.onSuccess(agentid, bitmap);
			}
		} catch (Exception e) {
			// Any exception, including one thrown inside onSuccess, is reported through onError.
			listener.onError(e.toString());
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
	}
}
