/*
 * Runs when the user confirms an update in the alert. For a forced update it first builds and
 * shows a progress dialog. In every case it then starts the download, dismisses the alert and
 * reports the confirmation.
 */
package cn.evledex.maillauncher.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.evledex.maillauncher.login.ScreenStateReporter;
import cn.evledex.maillauncher.util.CustomerEventUtils;

import mail139.launcher.hd.R;

class UpdateConfirmListener
implements DialogInterface.OnClickListener
{

	UpdateConfirmListener(UpdateDialog updatedialog)
	{
		super();
		this.dialog = updatedialog;
	}

	final UpdateDialog dialog;

	@Override
	public void onClick(DialogInterface dialogInterface, int i)
	{
		// The progress dialog is built only once and only for update type 0; later confirms reuse
		// it.
		if((ScreenStateReporter.getUpdateType() == 0) && (dialog.dialog == null))
		{
			dialog.dialog =new Dialog(dialog.context, R.style.appupdate_dialog_style);
			dialog.dialog.setContentView(R.layout.appupdate_dialog);
			dialog.progressBar = (ProgressBar)dialog.dialog.findViewById(R.id.progress_bar);
			dialog.versionText = (TextView)dialog.dialog.findViewById(R.id.textversion);
			dialog.okButton = (Button)dialog.dialog.findViewById(R.id.dialog_button_ok);
			dialog.cancelButton = (Button)dialog.dialog.findViewById(R.id.dialog_button_cancel);
			dialog.okButton.setOnClickListener(dialog.buttonListener);
			dialog.cancelButton.setOnClickListener(dialog.buttonListener);
			// Made non-cancelable so the back key cannot hide the forced-update progress.
			dialog.dialog.setCancelable(false);
			if(dialogInterface != null)
				dialogInterface.dismiss();
			dialog.dialog.show();
		}
		// Each confirm starts a download with a new listener that feeds progress back into the
		// UpdateDialog.
		ScreenStateReporter.startDownload(dialog.context, ScreenStateReporter.getDownloadUrl(), ScreenStateReporter.getVersionName(), new DownloadProgressListener(dialog));
		if(dialogInterface != null)
			dialogInterface.dismiss();
		
		ScreenStateReporter.onUpdateConfirmed();
		CustomerEventUtils.logUpdate();
	}
}
