/*
 * Drives the in-app update flow. checkUpdate reads the pending update from ScreenStateReporter and
 * shows an alert. Confirming goes through UpdateConfirmListener, which may build the progress
 * dialog whose widgets are held in these fields, and then starts the download. Progress callbacks
 * come back to updateProgress, which moves the bar and posts runnables to the activity's UI thread
 * to change the button states and text; state keeps the last callback type for isDownloading.
 */
package cn.evledex.maillauncher.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.evledex.fmk.appupdate.DownloadProgressCallback;
import cn.evledex.maillauncher.login.ScreenStateReporter;

import mail139.launcher.hd.R;

public class UpdateDialog {
	Context context;
	public Dialog dialog;
	AlertDialog alertDialog;
	public ProgressBar progressBar;
	public Button okButton;
	public Button cancelButton;
	public TextView versionText;
	Activity activity;
	/**
	 * Stays -1 until the first progress callback sets it to a DownloadProgressCallback type.
	 */
	public int state = -1;

	DialogInterface.OnClickListener confirmListener = new UpdateConfirmListener(this);

	View.OnClickListener buttonListener = new UpdateButtonListener(this);

	private UpdateDialog(Context context) {
		this.context = context;
		// The context must be an Activity, because it is used for runOnUiThread and finish.
		activity = (Activity) context;
	}

	public static final UpdateDialog create(Context context) {
		return new UpdateDialog(context);
	}

	private void showAlert(int type, DialogInterface.OnClickListener confirmListener,
			String title, String content, String positiveLabel) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// Type 0 is a forced update: the alert gets only the confirm button and cannot be
		// cancelled, while other types also get a later button.
		if (type == 0) {
			builder.setTitle(title).setMessage(content)
					.setPositiveButton(positiveLabel, confirmListener);
		} else {
			builder.setTitle(title).setMessage(content)
					.setNegativeButton(R.string.setting_later, new DismissListener(this))
					.setPositiveButton(positiveLabel, confirmListener);
		}
		alertDialog = builder.create();
		if (type == 0) {
			alertDialog.setCancelable(false);
		}
		alertDialog.show();
	}


	public void updateProgress(int type, int progress) {
		switch (type) {
		case DownloadProgressCallback.TYPE_TIMEOUT:
			// dialog stays null unless the forced-update path built it, so for other update types
			// progress is only printed.
			if (dialog != null) {
				activity.runOnUiThread(new DownloadTimeoutRunnable(this));
			}
			break;
		case DownloadProgressCallback.TYPE_DOWNLOADING:
			if (dialog != null) {
				progressBar.setProgress(progress);
				activity.runOnUiThread(new DownloadingRunnable(this));
			}
			break;
		case DownloadProgressCallback.TYPE_DONE:
			if (dialog != null) {
				progressBar.setProgress(progress);
				activity.runOnUiThread(new DownloadDoneRunnable(this));
			}
			break;
		}
		System.out.println("progress===" + progress);
	}

	public boolean isDownloading() {
		// Returns true only while the progress dialog exists and the last callback was not
		// TYPE_DONE.
		if (dialog == null || state == DownloadProgressCallback.TYPE_DONE) {
			return false;
		} else {
			return true;
		}
	}

	public void checkUpdate() {

		String message = "";
		int type = ScreenStateReporter.getUpdateType();
		String msgFront = "发现新版本（" + ScreenStateReporter.getVersionName() + "）\n";
		// msgFront ends with a newline and msgEnd starts with one, so a blank line separates the
		// version from the description.
		String msgEnd = "\n" + ScreenStateReporter.getUpdateDescription();
		switch (type) {
		case 0:
			message = msgFront + msgEnd
					+ "\n本次更新为强制更新，建议现在升级，否则将导致客户端无法正常使用";
			showAlert(type, confirmListener, "邮箱启动器更新提示", message, "现在升级");
			break;
		default:
			message = msgFront + msgEnd;
			showAlert(type, confirmListener, "邮箱启动器更新提示", message, "现在升级");
			break;
		}
	}

}
