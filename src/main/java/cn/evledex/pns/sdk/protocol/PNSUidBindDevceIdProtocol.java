package cn.evledex.pns.sdk.protocol;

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

	/**
	 * Subclasses override this to reuse the body layout with another command. Unbind uses 7.
	 */
	protected int command() {
		return 6;
	}

	@Override
	public boolean asBinaryBody() {
		setCmd(command());
		data = PNSAppAuthProtocol.pack(appId, uid);
		len = data.length;
		return super.asBinaryBody();
	}
}
