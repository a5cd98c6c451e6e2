package cn.evledex.maillauncher.dialog;

import android.os.Handler;
import android.os.Message;

class MsgPasswordHandler extends Handler {

	MsgPasswordHandler(MsgPasswordDialog dialog) {
		super();
		this.dialog = dialog;
	}

	final MsgPasswordDialog dialog;

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 9437185: // 验证码图片加载成功
			dialog.showCaptcha();
			break;
		case 9437186: // 验证码图片加载失败
			dialog.showDefaultCaptcha();
			break;
		}
		super.handleMessage(msg);
	}

}
