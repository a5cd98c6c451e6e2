/*
 * Turns captcha load messages into image updates on a MsgPasswordDialog: success shows the fetched
 * bitmap, failure shows the default picture, and other message codes change nothing.
 */
package cn.evledex.maillauncher.dialog;

import android.os.Handler;
import android.os.Message;

import cn.evledex.maillauncher.activity.MainActivity;

class MsgPasswordHandler extends Handler {

	MsgPasswordHandler(MsgPasswordDialog dialog) {
		// The no-argument Handler binds to the Looper of the thread that constructs it.
		super();
		this.dialog = dialog;
	}

	final MsgPasswordDialog dialog;

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case MainActivity.MSG_GETVERIFYCODE_SUCCESS: // 验证码图片加载成功
			dialog.showCaptcha();
			break;
		case MainActivity.MSG_GETVERIFYCODE_FAIL: // 验证码图片加载失败
			dialog.showDefaultCaptcha();
			break;
		}
		super.handleMessage(msg);
	}

}
