/*
 * Builds the request objects the SDK sends to the push server and hands received messages to the
 * host app. Auth, bind and unbind data all start from the app's manifest meta-data, with "pnsid"
 * as the app id. Auth data also takes a key, an optional package-name override, a device id from a
 * local file and the subscriber id from the telephony service. isHasUid checks a uid against a
 * list stored in another local file. sendPNSData rebroadcasts a pushed message into the app's own
 * package.
 */
package cn.evledex.pns.sdk.data;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cn.evledex.pns.sdk.protocol.PNSAppAuthProtocol;
import cn.evledex.pns.sdk.protocol.PNSUidBindDevceIdProtocol;
import cn.evledex.pns.sdk.protocol.PNSUidUnBindDevceIdProtocol;
import cn.evledex.pns.sdk.util.PNSLoger;
import cn.evledex.pns.sdk.util.Utils;

import java.util.Arrays;

/**
 * 提供组装传输数据的工具类
 */
public class PNSDataManager {
    /**
     * Used for package lookups, system services and the local files; every method dereferences it,
     * so it must be non-null.
     */
    private Context context;

    public PNSDataManager(Context context_) {
        context = context_;
    }

    /**
     * Never returns null: when meta-data is missing the object comes back empty. When the package
     * lookup fails or the telephony read throws SecurityException, the object comes back only
     * partly filled and the stack trace is printed.
     */
    public PNSAppAuthProtocol getAuthData() {
        PNSAppAuthProtocol appAuth = new PNSAppAuthProtocol();
        try {
            String packageName = context.getApplicationContext().getPackageName();
            // 电话服务，用于读取SubscriberId
            TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            // 读取包的meta-data
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName,
                    PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                String appId = info.metaData.getString("pnsid");
                String appKey = null;
                if (info.metaData.get("pnskey") != null) {
                    // Read with get().toString(), so a key that the manifest stores as a number
                    // rather than a string is still accepted.
                    appKey = info.metaData.get("pnskey").toString();
                }
                String userPkgName = null;
                if (info.metaData.getString("pnsname") != null) {
                    userPkgName = info.metaData.getString("pnsname");
                }
                appAuth.setAppId(appId);
                appAuth.setAppKey(appKey);

                // A non-empty "pnsname" replaces the real package name; otherwise the app's own
                // package name is sent.
                if (!TextUtils.isEmpty(userPkgName)) {
                    appAuth.setPkgName(userPkgName);
                } else {
                    appAuth.setPkgName(packageName);
                }

                DDS mOpenUDIDFile = new DDS(context,
						"/files/deviceid.lock");
                String deviceId = mOpenUDIDFile.readDeviceId();
				// The device id is set only when the file yields one; otherwise that field keeps
				// its default.
				if (deviceId != null) {
					appAuth.setDeviceId(deviceId);
				}
				
                // Needs the phone-state permission; a SecurityException here skips the log line
                // but keeps the fields already set above.
                appAuth.setIMEI(telMgr.getSubscriberId());

                PNSLoger.i("PNS_SDK", "Prepare the Authentication Data");
            }
        } catch (PackageManager.NameNotFoundException | SecurityException e) {
            e.printStackTrace();
        }
        return appAuth;

    }

    /**
     * Returns null, not an empty object, when the package has no meta-data or cannot be found, so
     * callers must check before sending. A missing "pnsid" still yields an object whose app id is
     * null.
     */
    public PNSUidBindDevceIdProtocol getBindUIDData(String UID) {
        PNSUidBindDevceIdProtocol bindUIDProtocol = null;
        try {
            String packageName = context.getApplicationContext().getPackageName();

            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName,
                    PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                String appId = info.metaData.getString("pnsid");
                bindUIDProtocol = new PNSUidBindDevceIdProtocol();
                bindUIDProtocol.setAppId(appId);
                bindUIDProtocol.setUid(UID);
                PNSLoger.i("PNS_SDK", "To Bind Uid");
            }

        } catch (PackageManager.NameNotFoundException e) {

            PNSLoger.e("PNS_SDK", "getBindUIDData failed! uid:" + UID, e);
        }
        return bindUIDProtocol;
    }

    /**
     * Mirrors getBindUIDData, with the same null result when meta-data is missing or the lookup
     * fails.
     */
    public PNSUidUnBindDevceIdProtocol getUnBindUIDData(String UID) {
        PNSUidUnBindDevceIdProtocol unBindUIDProtocol = null;
        try {
            String packageName = context.getApplicationContext().getPackageName();

            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName,
                    PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                String appId = info.metaData.getString("pnsid");
                unBindUIDProtocol = new PNSUidUnBindDevceIdProtocol();
                unBindUIDProtocol.setAppId(appId);
                unBindUIDProtocol.setUid(UID);

                PNSLoger.i("PNS_SDK", "To unBind Uid");
            }

        } catch (PackageManager.NameNotFoundException e) {

            PNSLoger.e("PNS_SDK", "getUnBindUIDData failed! uid:" + UID, e);

        }
        return unBindUIDProtocol;
    }

    /**
     * Matches whole uids of the stored list (space separated, spaces in a uid kept as &nbsp;).
     */
    public boolean isHasUid(String  contrastUid) {
        
        DDS ddf = new DDS(context, "/files/puid.lock");
        
        String uid = ddf.readUid();
        
        // The converted uid must equal one stored token exactly: stored "ab cd" gives tokens "ab"
        // and "cd", so a partial value such as "c" never matches. An empty or null stored list
        // always gives false.
        if((!TextUtils.isEmpty(uid)) && Arrays.asList(uid.split(" ")).contains(Utils.concatUid(contrastUid))){
            
            return true ;
        }
        
        return false;
    }

    /**
     * 发送PNS推送数据
     * 
     * @param context
     * @param data
     */
    public void sendPNSData(Context context, String data, String topic, String uid, String reserved) {
        // The context parameter, not the field, decides the target package.
        Intent intent = new Intent();
        intent.setAction("cn.evledex.pns.intent.MESSAGE_RECEIVED");
        intent.putExtra("cn.evledex.extra_message", data);
        intent.putExtra("cn.evledex.extra_topic", topic);
        intent.putExtra("cn.evledex.extra_uid", uid);
        intent.putExtra("cn.evledex.extra_reserved", reserved);
      // Category and package are both the app's package name, so only receivers in this app get
      // the message. Each of them needs this category in its filter alongside the action.
      intent.addCategory(context.getPackageName());
        intent.setPackage(context.getPackageName());
        context.getApplicationContext().sendBroadcast(intent);
    }
}
