/*
 * Runs the client side of the push protocol: a login state machine (INIT, then LOGINING after
 * notifyConnect sends the auth data, then OK on auth result 1 or 2), handlers for each decoded
 * server message, and the outgoing path to ConnectManage. Incoming messages are appended by
 * putMessage to recvMessageList under recvMessageLock; onMessage handles one message at a time and
 * routes it by command id. heartBeatTimes counts heartbeats sent since the last message received,
 * and isNormalStatus uses it to make ConnectManage stop reading. connectManage must be set through
 * setConnectManage before notifyConnect, reConnect or any send.
 */
package cn.evledex.pns.sdk.connect;

import android.content.Context;

import cn.evledex.pns.sdk.data.BroadcastTransceiver;
import cn.evledex.pns.sdk.data.DDS;
import cn.evledex.pns.sdk.data.PNSDataManager;
import cn.evledex.pns.sdk.protocol.BinaryHeartbeat;
import cn.evledex.pns.sdk.protocol.BinaryProtocol;
import cn.evledex.pns.sdk.protocol.PNSAppAuthRespProtocol;
import cn.evledex.pns.sdk.protocol.PNSConfirmReceiveProtocol;
import cn.evledex.pns.sdk.protocol.PNSMessageCtxProtocol;
import cn.evledex.pns.sdk.protocol.PNSOpenMessageRespProtocol;
import cn.evledex.pns.sdk.protocol.PNSUidBindDevceIdProtocol;
import cn.evledex.pns.sdk.protocol.PNSUidBindDevceIdRespProtocol;
import cn.evledex.pns.sdk.protocol.PNSUidUnBindDevceIdProtocol;
import cn.evledex.pns.sdk.protocol.PNSUidUnBindDevceIdRespProtocol;
import cn.evledex.pns.sdk.util.CappedSet;
import cn.evledex.pns.sdk.util.PNSLoger;

import java.util.LinkedList;

/**
 * PNS消息封装对象，封装和处理所有的消息
 * 
 * 
 */
public class ServiceManage {

	// 心跳和重连时间控制参数
	private static final int MAX_SHAKE_HAND_TIMES = 2;

	// client状态机
	private static final int SERVICE_STATE_INIT = 0;

	/**
	 * Set by notifyConnect after the auth request is sent; sendMessage refuses everything while in
	 * this state.
	 */
	private static final int SERVICE_STATE_LOGINING_PNS = 1;

	private static final int SERVICE_STATE_OK = 3;

	/**
	 * Queue of decoded messages, guarded by recvMessageLock; putMessage appends and wakes its
	 * waiters, reset empties it.
	 */
	public LinkedList recvMessageList = new LinkedList();

	public Object recvMessageLock = new Object();

	private ServiceThread serviceThread;

	private Context mContext;

	private ConnectManage connectManage = null;
	
	/**
	 * Set true on a successful login and false by reset.
	 */
	private Boolean isConnectPns = false;

	int serviceState = SERVICE_STATE_INIT;// 服务处理状态机

	/**
	 * Heartbeats sent since the last message received; onMessage sets it to 0.
	 */
	private int heartBeatTimes = 0;
	
	/**
	 * Recent push message ids, created with capacity 10, used to drop repeats.
	 */
	private CappedSet receiveMsgIds = new CappedSet(10);

	public ServiceManage(Context mContext) {
		this.mContext = mContext;
	}

	/*
	 * 业务处理：认证信息回复处理
	 */
	private void onAuthMessageResp(BinaryProtocol msg) {
		PNSAppAuthRespProtocol authResp = (PNSAppAuthRespProtocol) msg;
		// Result 1 stores the device id the server returns and binds the stored uid.
		if (authResp.result == 1) {
			serviceState = SERVICE_STATE_OK;
			setIsConnectPns(true);
			// 保存DeviceId
			DDS deviceIdDds = new DDS(mContext, "/files/deviceid.lock");
			deviceIdDds.saveDeviceId(authResp.deviceId);
			BroadcastTransceiver.sendHeartBroadcast(mContext);
			// serviceState is already OK at this point, so sendMessage lets the bind request
			// through.
			this.bindDeviceForUID(new DDS(mContext, "/files/puid.lock")
					.readUid());
			PNSLoger.v("PNS_SDK", "Bind ID="
					+ new DDS(mContext, "/files/puid.lock").readUid());
			PNSLoger.v("PNS_SDK", "Logining First PNS Succeed......");
		} else if (authResp.result == 2) {
			// Result 2 logs in the same way but sends an unbind for the stored uid instead of a
			// bind.
			serviceState = SERVICE_STATE_OK;
			setIsConnectPns(true);
			BroadcastTransceiver.sendHeartBroadcast(mContext);
			this.unBindDeviceForUID(new DDS(mContext,
					"/files/puid.lock").readUid());
			PNSLoger.v("PNS_SDK", "Logining PNS Succeed......");
		} else {
			PNSLoger.e("PNS_SDK", "Login PNS failed!");
			// Any other result returns to INIT and asks for a reconnect broadcast.
			this.reset();
			BroadcastTransceiver.sendReconnBroadcast(mContext);
		}
	}

	/**
	 * 消息应答处理函数入口
	 * 
	 * @param msg
	 */
	final void onMessage(BinaryProtocol msg) {
		// Any reply from the server counts as proof of life, so the missed-heartbeat count
		// restarts from 0.
		heartBeatTimes = 0;
		int commandId = msg.getCmd();
		System.out.println(commandId);
		switch (commandId) {
		case 28676: // 认证回复
			onAuthMessageResp(msg);
			break;

		case 28674: // 心跳回复，
			PNSLoger.v("PNS_SDK", "receive heartBeat");
			break;

		case 3: // 服务端透传给终端消息回复
			onPushMessageResp(msg);
			break;

		case 28677: // 服务端通知上报相应处理回复
			onOpenMessage(msg);
			break;

		case 28678: // uid和deviceId绑定回复
			onUidBindDevceIdMessage(msg);
			break;

		case 28679: // uid和deviceId解绑定回复
			onUidUnBindDevceIdMessage(msg);
			break;

		default:
			PNSLoger.e("PNS_SDK",
					"ServiceManege onMessage: message commandId=" + commandId
							+ " is undefined");
			// Only unknown ids are released here; known ones go to their handlers.
			msg.release();
			break;
		}
	}

	/*
	 * 处理服务端通知上报消息响应
	 */
	private void onOpenMessage(BinaryProtocol rsp) {
		PNSOpenMessageRespProtocol openMessResp = (PNSOpenMessageRespProtocol) rsp;
		if (openMessResp.getResult() == 1) {
		}
	}

	/*
	 * 业务处理：透传给终端信息处理
	 */
	private void onPushMessageResp(BinaryProtocol rsp) {
		PNSMessageCtxProtocol msg = (PNSMessageCtxProtocol) rsp;
		String uid = msg.getUid();
		if (mContext != null) {
			PNSDataManager pnsDataManager = new PNSDataManager(mContext);
			// An empty or null uid is a broadcast and passes; a uid that PNSDataManager does not
			// hold drops the message before it is confirmed.
			if (uid == null || "".equals(uid)) {
				PNSLoger.i("PNS_SDK",
						"uid is emtpy.this is a broadcast message!");
			} else {
				if (!pnsDataManager.isHasUid(uid)) {
					PNSLoger.e("PNS_SDK", "pnsData has not uid=" + uid
							+ ", ignore this message!");
					return;
				}
			}
		}
		String msgId = msg.getMsgId();
		// 向服务端确认收到消息
		PNSConfirmReceiveProtocol msgConfirmRecv = new PNSConfirmReceiveProtocol();
		// Confirms receipt before the duplicate check, so repeats are confirmed to the server too.
		msgConfirmRecv.msgId = msg.getMsgId();
		msgConfirmRecv.appId = msg.getAppId();
		sendMessage(msgConfirmRecv);
		
		// A repeat id is logged and not delivered again.
		if (receiveMsgIds.contains(msgId)) {
			PNSLoger.e("PNS_SDK",
					"ServiceManage  onMessage :duplicated Message .dicard it. msgId="
							+ msgId);
		} else {
			receiveMsgIds.put(msgId);
		
			// Mode 1 goes to notifyPushMessage, mode 2 to transferPushMessage; any other mode is
			// recorded as seen but not delivered.
			if (msg.getPushMode() == 1) {
				// 通知形式推送消息
				notifyPushMessage(msg);
			} else if (msg.getPushMode() == 2) {
				// 透传形式推送消息
				transferPushMessage(msg);
			}
		}
	}

	/*
	 * 处理客户端uid与deviceId绑定回复
	 */
	private void onUidBindDevceIdMessage(BinaryProtocol rsp) {
		PNSUidBindDevceIdRespProtocol msg = (PNSUidBindDevceIdRespProtocol) rsp;
		if (msg.getResult() == 1) {
			PNSLoger.v("PNS_SDK", "bind success");
		}

	}

	/*
	 * 处理客户端uid与deviceId解绑定回复
	 */
	private void onUidUnBindDevceIdMessage(BinaryProtocol rsp) {
		PNSUidUnBindDevceIdRespProtocol msg = (PNSUidUnBindDevceIdRespProtocol) rsp;
		if (msg.getResult() == 1) {
			PNSLoger.v("PNS_SDK", "unbind success");
		}
	}

	private void reset() {
		serviceState = SERVICE_STATE_INIT;
		// Left at 3 while the state is INIT; isNormalStatus checks the count only in OK, and
		// notifyConnect sets it back to 0.
		heartBeatTimes = 3;
		isConnectPns=false;
		synchronized (recvMessageLock) {
			recvMessageList.clear();
		}
	}

	/**
	 * 发送底层
	 * 
	 * @param msg
	 * @return
	 */
	private boolean send(BinaryProtocol msg) {
		boolean bSucc = false;
		if (msg != null) {
			try {
				if (!msg.asBinary()) {
					PNSLoger.e("PNS_SDK",
							"ServiceMng sendMessage: message pack is failed");
					return false;
				}
				// Returns true once the packed message is handed to connectManage.send, whatever
				// that call returns.
				connectManage.send(msg);
				bSucc = true;
			} catch (Exception e) {
				PNSLoger.e("PNS_SDK",
						"ServiceMng sendMessage: message add for the sendMessageList is failed",
						e);
			}
		}
		return bSucc;
	}

	/**
	 * 服务组绑定数据接口：方便调用管理模块进行UID绑定到DeviceId的操作
	 */
	public void bindDeviceForUID(String UID) {
		if (UID != null && UID.length() > 0) {
			PNSDataManager pnsDataManager = new PNSDataManager(mContext);
			PNSUidBindDevceIdProtocol bindData = pnsDataManager
					.getBindUIDData(UID);
			if (bindData != null) {
				sendMessage(bindData);
			}
		}
	}

	public ConnectManage getConnectManage() {
		return connectManage;
	}

	public Boolean getIsConnectPns() {
		return isConnectPns;
	}

	public boolean init() {
		boolean ret = false;
		try {
			serviceState = SERVICE_STATE_INIT;

			heartBeatTimes = 0;

			serviceThread = new ServiceThread(this);
			serviceThread.start();
			ret = true;
		} catch (Exception e) {
			PNSLoger.e("PNS_SDK",
					"ServiceMng ServiceThread: ServiceMng init is fialed", e);
		}
		return ret;
	}

	public boolean isNormalStatus() {
		// Example: two heartbeats sent with no reply in between make the count 2, so this returns
		// false and ConnectManage stops reading, which leads to notifyDisconnect.
		if ((serviceState == SERVICE_STATE_OK)
				&& (heartBeatTimes >= MAX_SHAKE_HAND_TIMES)) {
			PNSLoger.e("PNS_SDK",
					"heartBeatTimes is more than MAX_SHAKE_HAND_TIMES");
			return false;
		} else {
			return true;
		}
	}

	/*
	 * 处理已建立连接的情况
	 */
	public void notifyConnect() {

		// Clears leftover queue and state from any earlier connection first.
		reset();
		heartBeatTimes = 0;

		PNSDataManager pnsDataMng = new PNSDataManager(mContext);
		BinaryProtocol msg = pnsDataMng.getAuthData();

		serviceState = SERVICE_STATE_LOGINING_PNS;
		// Uses the private send directly because sendMessage refuses messages while not in OK, and
		// the auth request must go out in LOGINING.
		send(msg);
		PNSLoger.i("PNS_SDK", "loging PNS!");
	}

	/*
	 * 处理未建立连接情况
	 */
	public void notifyDisconnect() {
		// Clears the state and queued messages, then asks for a reconnect broadcast when a Context
		// is present.
		reset();
		if (mContext != null) {
			PNSLoger.e("PNS_SDK", "This is Disconnect");
			BroadcastTransceiver.sendReconnBroadcast(mContext);
		}
	}

	public void notifyPushMessage(PNSMessageCtxProtocol msg) {
		// Mode-1 pushes reach this method and stop here.
		return;
	}

	/**
	 * 接收消息处理
	 * 
	 * @param msg
	 */
	public void putMessage(BinaryProtocol msg) {
		try {
			synchronized (recvMessageLock) {
				// notifyAll wakes any thread waiting on recvMessageLock for new messages.
				recvMessageList.addLast(msg);
				recvMessageLock.notifyAll();
			}
		} catch (Exception e) {
			PNSLoger.e("PNS_SDK",
					"ServiceMng putMessage: put message  for recvMessageList is fialed",
					e);
		}
	}

	public void reConnect() {
		reset();
		connectManage.reConnect();
		return;
	}

	/**
	 * 发送心跳信息
	 */
	public void sendHeartbeat() {
		try {
			// Counts every call, even when nothing is sent because the state is not OK.
			heartBeatTimes++;
			if (SERVICE_STATE_OK == serviceState) {
				BinaryHeartbeat hb = new BinaryHeartbeat();
				sendMessage(hb);
			}
		} catch (Exception e) {
			PNSLoger.e("PNS_SDK",
					"ServiceMng heartbeat:send heartbeat message is failed", e);
		}
	}

	public boolean sendMessage(BinaryProtocol msg) {
		// Gate for all normal traffic: until login succeeds, heartbeats, bind, unbind and receipt
		// confirmations are refused with false.
		if (SERVICE_STATE_OK != serviceState) {
			return false;
		}

		return send(msg);
	}

	public void setConnectManage(ConnectManage connectManage) {
		this.connectManage = connectManage;
	}

	public void setIsConnectPns(Boolean isConnectPns) {
		this.isConnectPns = isConnectPns;
	}

	/*
	 * 处理透传形式推送消息
	 */
	public void transferPushMessage(PNSMessageCtxProtocol msg) {
		if (mContext != null) {
			PNSDataManager pnsDataManager = new PNSDataManager(mContext);
			PNSLoger.i("PNS_SDK", "receive a  message");
			pnsDataManager.sendPNSData(mContext, (String) msg.getCtx(),
					msg.getTopic(), msg.getUid(), msg.getReserved());
		}

	}

	/**
	 * 服务组解绑数据接口：方便调用管理模块进行UID取消绑定到DeviceId的操作
	 */
	public void unBindDeviceForUID(String UID) {
		if (UID != null && UID.length() > 0) {
			PNSDataManager pnsDataManager = new PNSDataManager(mContext);
			PNSUidUnBindDevceIdProtocol unbindData = pnsDataManager
					.getUnBindUIDData(UID);
			if (unbindData != null) {
				sendMessage(unbindData);
			}
		}
	}
}
