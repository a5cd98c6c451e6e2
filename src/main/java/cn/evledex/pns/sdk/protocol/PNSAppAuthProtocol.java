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
		setCmd(4);
		byte[][] fields = { bytes(appKey), bytes(pkgName), bytes(deviceId), bytes(IMEI) };
		len = MSG_HEAD_LEN + 12;
		for (byte[] field : fields) {
			len += 1 + field.length;
		}
		data = new byte[len];
		byte[] id = ByteUtil.hexStringToBytes(appId);
		System.arraycopy(id, 0, data, MSG_HEAD_LEN, Math.min(12, id.length));
		int pos = MSG_HEAD_LEN + 12;
		for (byte[] field : fields) {
			data[pos++] = (byte) field.length;
			System.arraycopy(field, 0, data, pos, field.length);
			pos += field.length;
		}
		return super.asBinaryBody();
	}

	static byte[] bytes(String s) {
		return s == null ? new byte[0] : Utils.string2Bytes(s);
	}
}
