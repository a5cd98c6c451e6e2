package cn.evledex.pns.sdk.protocol;

/**
 * 心跳请求（cmd 2），只有4字节的头部
 */
public class BinaryHeartbeat extends BinaryProtocol {

	public BinaryHeartbeat() {
		cmd = 2;
		isTimerMsg = true;
	}

	@Override
	public boolean asBinaryBody() {
		len = MSG_HEARTBEAT_LEN;
		// The array is only header-sized; nothing follows the header.
		data = new byte[len];
		return super.asBinaryBody();
	}
}
