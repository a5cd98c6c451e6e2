package cn.evledex.pns.sdk.protocol;

import cn.evledex.pns.sdk.util.ByteUtil;
import cn.evledex.pns.sdk.util.Utils;

/**
 * 认证请求（cmd 4），Head部分见BinaryProtocol<BR>
 * 结构：8 appId(12字节) + 1 appKey长度 + appKey + 1 包名长度 + 包名 + 1 deviceId长度 + deviceId + 1 IMEI长度 + IMEI
 */
public class PNSAppAuthProtocol extends BinaryProtocol {
	private String appId;
	private String appKey;
	private String pkgName;
	private String deviceId;
	private String IMEI;

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setIMEI(String IMEI) {
		this.IMEI = IMEI;
	}

	@Override
	public boolean asBinaryBody() {
		// data includes space for the header, so len is the full message length.
		setCmd(4);
		data = pack(appId, appKey, pkgName, deviceId, IMEI);
		len = data.length;
		return super.asBinaryBody();
	}

	/**
	 * 组装头部之后的 appId(12字节，空则为0) + 各字符串（1字节长度 + UTF-8内容）
	 */
	static byte[] pack(String appId, String... values) {
		byte[][] fields = new byte[values.length][];
		// Example: header plus 12, then 1 plus the length of each field. An appKey "ab" adds 3.
		int length = MSG_HEAD_LEN + 12;
		for (int i = 0; i < values.length; i++) {
			// A null field is written with length 0.
			fields[i] = values[i] == null ? new byte[0] : Utils.string2Bytes(values[i]);
			length += 1 + fields[i].length;
		}
		byte[] packed = new byte[length];
		byte[] id = ByteUtil.hexStringToBytes(appId);
		// Null gives 12 zero bytes. Fewer than 24 hex characters leave trailing zeros, and more
		// are cut to 12 bytes.
		System.arraycopy(id, 0, packed, MSG_HEAD_LEN, Math.min(12, id.length));
		int pos = MSG_HEAD_LEN + 12;
		for (byte[] field : fields) {
			// The length has one byte, so each field must be at most 255 bytes.
			packed[pos++] = (byte) field.length;
			System.arraycopy(field, 0, packed, pos, field.length);
			pos += field.length;
		}
		return packed;
	}
}
