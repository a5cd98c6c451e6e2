package cn.evledex.pns.sdk.protocol;

/**
 * 心跳回复（28674），只有4字节的头部
 */
public class HeartbeatMessageResp extends BinaryProtocol {

	public HeartbeatMessageResp(byte[] indata) {
		super(indata);
		// Flagged as a timer message, like BinaryHeartbeat.
		isTimerMsg = true;
	}
}
