package cn.evledex.maillauncher.login;

import android.graphics.Bitmap;

/**
 * Both methods are called on the CaptchaTask thread, not the UI thread.
 */
public interface CaptchaListener {

	void onError(String errorMsg);

	void onSuccess(String agentid, Bitmap bitmap);
}
