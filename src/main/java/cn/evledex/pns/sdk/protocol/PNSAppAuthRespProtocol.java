package cn.evledex.pns.sdk.protocol;

import cn.evledex.pns.sdk.util.Utils;

/**
 * 认证回复（28676）：8 result(1字节) + 1 deviceId长度 + deviceId
 */
public class PNSAppAuthRespProtocol extends BinaryProtocol {
	public int result;
	public String deviceId;

	public PNSAppAuthRespProtocol(int cmd, byte[] indata) {
		super(cmd, indata);
	}

	@Override
	public boolean unBinaryBody() {
		// The result is the first body byte, the deviceId length is the second, and the id starts
		// at the third.
		result = data[MSG_HEAD_LEN];
		int idLen = data[MSG_HEAD_LEN + 1];
		byte[] id = new byte[idLen];
		System.arraycopy(data, MSG_HEAD_LEN + 2, id, 0, idLen);
		deviceId = Utils.bytesToString(id);
		return super.unBinaryBody();
	}
}
