package cn.evledex.pns.sdk.protocol;

import cn.evledex.pns.sdk.util.ByteUtil;

/**
 * uid与deviceId绑定请求（cmd 6）：8 appId(12字节) + 1 uid长度 + uid
 */
public class PNSUidBindDevceIdProtocol extends BinaryProtocol {
	private String appId;
	private String uid;

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	protected int command() {
		return 6;
	}

	@Override
	public boolean asBinaryBody() {
		setCmd(command());
		data = pack(appId, uid);
		len = data.length;
		return super.asBinaryBody();
	}

	/**
	 * 组装头部之后的 appId(12字节) + 1 字符串长度 + 字符串
	 */
	static byte[] pack(String appId, String value) {
		byte[] valueBytes = PNSAppAuthProtocol.bytes(value);
		byte[] packed = new byte[MSG_HEAD_LEN + 12 + 1 + valueBytes.length];
		byte[] id = ByteUtil.hexStringToBytes(appId);
		System.arraycopy(id, 0, packed, MSG_HEAD_LEN, Math.min(12, id.length));
		packed[MSG_HEAD_LEN + 12] = (byte) valueBytes.length;
		System.arraycopy(valueBytes, 0, packed, MSG_HEAD_LEN + 13, valueBytes.length);
		return packed;
	}
}
