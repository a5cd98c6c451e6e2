package cn.evledex.pns.sdk.protocol;

/**
 * 确认收到推送消息（28675）：8 appId(12字节) + 1 msgId长度 + msgId
 */
public class PNSConfirmReceiveProtocol extends BinaryProtocol {
	public String appId;
	public String msgId;

	@Override
	public boolean asBinaryBody() {
		setCmd(28675);
		// Same layout as the bind request: appId, then msgId with its length prefix.
		data = PNSAppAuthProtocol.pack(appId, msgId);
		len = data.length;
		return super.asBinaryBody();
	}
}
