/*
 * Posted to the UI thread on a download timeout; it re-enables both update buttons so the user can
 * start the download again.
 */
package cn.evledex.maillauncher.dialog;

class DownloadTimeoutRunnable 
implements Runnable
{

  DownloadTimeoutRunnable(UpdateDialog updatedialog)
  {
    super();
    this.dialog = updatedialog;
  }
  final UpdateDialog dialog;

  @Override
  public void run()
  {
    dialog.okButton.setEnabled(true);
    dialog.cancelButton.setEnabled(true);
    dialog.versionText.setText("下载超时，请重试！");
  }
}
