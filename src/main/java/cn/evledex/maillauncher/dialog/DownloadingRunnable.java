/*
 * Posted to the UI thread while a download runs; it disables both update buttons and shows the
 * in-progress message.
 */
package cn.evledex.maillauncher.dialog;

class DownloadingRunnable 
implements Runnable
{

  DownloadingRunnable(UpdateDialog updatedialog)
  {
    super();
    this.dialog = updatedialog;
  }
  final UpdateDialog dialog;

  @Override
  public void run()
  {
    dialog.okButton.setEnabled(false);
    dialog.cancelButton.setEnabled(false);
    dialog.versionText.setText("下载中,请耐心等待...");
  }
}
