/*
 * Handles the two buttons of the forced-update progress dialog: OK starts the download again, and
 * any other button finishes the activity.
 */
package cn.evledex.maillauncher.dialog;

import android.view.View;

import cn.evledex.maillauncher.login.ScreenStateReporter;

import mail139.launcher.hd.R;

class UpdateButtonListener
implements View.OnClickListener
{

UpdateButtonListener(UpdateDialog updatedialog)
{
   super();
   this.dialog = updatedialog;
}

@Override
public void onClick(View view)
{
 switch(view.getId())
 {
 default:
     try
     {
         dialog.activity.finish();
         break;
     }
     catch(Exception e)
     {
         break;
         
     }
     
 case R.id.dialog_button_ok:
	 // Starts a fresh download with a new progress listener, for example after a timeout has
	 // re-enabled the buttons.
	 ScreenStateReporter.startDownload(dialog.context, ScreenStateReporter.getDownloadUrl(), ScreenStateReporter.getVersionName(), new DownloadProgressListener(dialog));
     break;
    
 }
 
}

final UpdateDialog dialog;


}
