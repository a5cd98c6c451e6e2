/*
 * Button listener for the update alert's later choice; it dismisses the dialog interface that was
 * clicked.
 */
package cn.evledex.maillauncher.dialog;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnClickListener {
	DismissListener(UpdateDialog dialog) {
		super();
		this.dialog = dialog;
	}

	final UpdateDialog dialog;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
