/*
 * Posted to the UI thread when a download finishes; it disables both update buttons and shows the
 * finished message.
 */
package cn.evledex.maillauncher.dialog;

class DownloadDoneRunnable 
implements Runnable
{

  DownloadDoneRunnable(UpdateDialog updatedialog)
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
    dialog.versionText.setText("已下载完成！");
  }
}
