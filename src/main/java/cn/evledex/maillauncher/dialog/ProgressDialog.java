/*
 * Non-cancelable dialog that shows a titled progress layout, centered and three quarters of the
 * screen width wide; all setup happens in the constructor.
 */
package cn.evledex.maillauncher.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import mail139.launcher.hd.R;

public class ProgressDialog extends Dialog {
	private String title;
	private int layoutId;
	private View contentView;
	private Activity activity;
	private TextView titleView;

	public ProgressDialog(Context context, String title) {
		super(context, R.style.dialogCustomer);
		// This must come before setContentView, because Android requires window features to be
		// requested before the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.title = title;
		layoutId = R.layout.view_progress;
		// contentView is assigned before the setTitle call below because the override reads its
		// title view.
		contentView = LayoutInflater.from(context).inflate(layoutId, null);
		setContentView(contentView);
		setTitle(this.title);
		activity = (Activity) context;
		setCancelable(false);
		layoutWindow();
	}

	private void layoutWindow() {
		Window dialogWindow = getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		Display d = activity.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
		WindowManager.LayoutParams params = getWindow().getAttributes(); // 获取对话框当前的参数值
		// The width is truncated to int; a display 1280 pixels wide gives 960.
		params.width = (int) (d.getWidth() * 0.75); // 宽度设置为屏幕的0.75
		dialogWindow.setAttributes(params);

	}

	@Override
	public void setTitle(CharSequence title) {
		titleView = (TextView) contentView.findViewById(R.id.txt_title);
		titleView.setText(title);
	}
}
