package cn.evledex.pns.sdk.protocol;

/**
 * uid与deviceId解绑请求（cmd 7），结构同绑定请求
 */
public class PNSUidUnBindDevceIdProtocol extends PNSUidBindDevceIdProtocol {

	@Override
	protected int command() {
		// Only the command differs; the body comes from the parent.
		return 7;
	}
}
