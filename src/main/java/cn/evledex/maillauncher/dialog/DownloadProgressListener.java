/*
 * Forwards download progress callbacks to an UpdateDialog.
 */
package cn.evledex.maillauncher.dialog;

import android.util.Log;

import cn.evledex.fmk.appupdate.DownloadProgressCallback;

class DownloadProgressListener
extends DownloadProgressCallback
{

@Override
public void onProgress(int type, int progress)
{
	// Recorded before updateProgress so that isDownloading reflects the latest callback type,
	// including TYPE_DONE.
	dialog.state = type;
	dialog.updateProgress(type, progress);
	Log.i("down1", "progress====" + progress);
}

DownloadProgressListener(UpdateDialog updatedialog)
{
	super();
	this.dialog = updatedialog;
}

final UpdateDialog dialog;

}
