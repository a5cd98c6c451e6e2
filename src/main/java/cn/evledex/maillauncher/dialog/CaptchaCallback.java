/*
 * Receives the result of a captcha request for a MsgPasswordDialog and passes it to the dialog's
 * handler, which updates the image on the handler's thread.
 */
package cn.evledex.maillauncher.dialog;

import android.graphics.Bitmap;
import android.util.Log;

import cn.evledex.maillauncher.activity.MainActivity;
import cn.evledex.maillauncher.login.CaptchaListener;

class CaptchaCallback implements CaptchaListener {

	CaptchaCallback(MsgPasswordDialog msgPasswordDialog) {
		this.dialog = msgPasswordDialog;
	}

	final MsgPasswordDialog dialog;

	@Override
	public void onError(String errorMsg) {
		dialog.handler.sendEmptyMessage(MainActivity.MSG_GETVERIFYCODE_FAIL);
		Log.d("MsgPasswordDialog", "errorMsg:" + errorMsg);
	}

	@Override
	public void onSuccess(String agentid, Bitmap bitmap) {
		// Both fields are stored before the message is sent, so the handler finds them set when it
		// shows the image.
		dialog.agentId = agentid;
		dialog.captchaBitmap = bitmap;
		dialog.handler.sendEmptyMessage(MainActivity.MSG_GETVERIFYCODE_SUCCESS);
		Log.d("MsgPasswordDialog", "agentid:" + agentid);
	}

}
