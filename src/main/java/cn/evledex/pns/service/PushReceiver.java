/*
 * Reacts to system broadcasts for the push service, and drops every broadcast while PNSSetting
 * reports silent time. A package install, or the user becoming present with a network available,
 * calls BroadcastTransceiver.sendResatrtAction when ServiceListener says the service is not
 * running. Connectivity changes are always forwarded as a net-change action. Package removal only
 * logs whether this app itself was removed or replaced.
 */
package cn.evledex.pns.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.evledex.pns.sdk.data.BroadcastTransceiver;
import cn.evledex.pns.sdk.data.PNSSetting;
import cn.evledex.pns.sdk.util.PNSLoger;
import cn.evledex.pns.sdk.util.PushAction;
import cn.evledex.pns.sdk.util.Utils;

public class PushReceiver extends BroadcastReceiver {

	private void sendStart(Context context) {

		BroadcastTransceiver.sendResatrtAction(context);
	}

	protected void sendStopSocket(Context context){

		BroadcastTransceiver.sendStopAction(context);
	}

	protected void sendNetChanged(Context context){

		BroadcastTransceiver.sendNetChangeAction(context);
	}

	@Override
	public void onReceive(Context context, Intent intent){
		if( PNSSetting.getInstance().isInSlientTime(context) ){
			PNSLoger.i(
					"PNS_SDK",
					"reciver is on slient time!"
			);
			return;
		}

		String action = intent.getAction();

		// The running flag is read once and used by every branch below.
		boolean isServiceRunning = ServiceListener.getInstance().isRunning();

		if (action.equals(PushAction.PACKAGE_ADDED)) {
			PNSLoger.i(
					"PNS_SDK",
					"new APK install..."
			);

			if (!isServiceRunning) {
				PNSLoger.i(
						"PNS_SDK",
						"start from ACTION_PACKAGE_ADDED"
				);
				sendStart(context);
			}
		} else if (action.equals(PushAction.PACKAGE_REMOVED)) {
			// The package name is the data URI's scheme-specific part, e.g. package:com.x gives
			// com.x. EXTRA_REPLACING is true when the removal is part of an update.
			String packageName = intent.getData().getSchemeSpecificPart();
			boolean isReplacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
			PNSLoger.v("PNS_SDK", "start for ACTION_PACKAGE_REMOVED，replacing：" + isReplacing + " ,packageName: " +packageName);
			
			String myPackageName = PNSSetting.getInstance().getAppName(context);
			
			PNSLoger.v("PNS_SDK", myPackageName);
			
			if(!isReplacing && (myPackageName != null &&myPackageName.equals(packageName)) ){
				PNSLoger.v("PNS_SDK", "removed  oneself...");
			}else if(isReplacing && (myPackageName != null &&myPackageName.equals(packageName)) ){
				PNSLoger.v("PNS_SDK", "replacing  oneself...");
			}
		} else if (action.equals(PushAction.USER_PRESENT)) {
			PNSLoger.i("PNS_SDK", "receiver USER_PRESENT broadcast");
			boolean isNet = Utils.ckIsNetAvailable(context);
			if (isNet) {
				if (!isServiceRunning) {
					PNSLoger.i("PNS_SDK",
							"receiver user_present net is available!");
					sendStart(context);
				}
			}
		} else if (action.equals(PushAction.CONNECTIVITY_CHANGE)) {
			// Sent on every change, running or not; whatever reacts to that action decides what to
			// do.
			sendNetChanged(context);
		}
	}
}
