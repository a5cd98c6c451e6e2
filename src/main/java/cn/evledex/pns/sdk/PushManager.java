package cn.evledex.pns.sdk;

import android.content.Context;

import cn.evledex.pns.sdk.data.BroadcastTransceiver;
import cn.evledex.pns.sdk.data.DDS;
import cn.evledex.pns.sdk.util.PnsEvtLogUtil;
import cn.evledex.pns.sdk.util.Utils;

/**
 * 推送SDK入口：绑定、解绑uid
 */
public class PushManager {

	/** 为true时输出SDK日志 */
	public static boolean isDebug = false;

	private static final PushManager instance = new PushManager();

	public static PushManager getInstance() {
		return instance;
	}

	/**
	 * 保存uid，连接推送服务并绑定
	 * 
	 * @param accountType 帐号类型，见AccountIdUtils
	 */
	public void bindUid(Context context, String uid, int accountType) {
		// Stored statically as the application context, so no Activity is held.
		PnsEvtLogUtil.context = context.getApplicationContext();
		// The uid is written to the file before the restart and bind broadcasts go out.
		Utils.saveOrDelUid(new DDS(context, "/files/puid.lock"), uid);
		BroadcastTransceiver.sendResatrtAction(context);
		BroadcastTransceiver.sendBindAction(context, uid);
	}

	/**
	 * 删除保存的uid并解绑
	 */
	public void unBindUid(Context context, String uid) {
		PnsEvtLogUtil.context = context.getApplicationContext();
		DDS dds = new DDS(context, "/files/puid.lock");
		// The stored uids minus this one are written back before the unbind broadcast.
		Utils.saveOrDelUid(dds, Utils.clearAvailUid(dds.readUid(), uid));
		BroadcastTransceiver.senUnBindAction(context, uid);
	}
}
