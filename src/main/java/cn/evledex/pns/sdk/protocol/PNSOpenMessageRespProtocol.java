package cn.evledex.pns.sdk.protocol;

/**
 * 通知上报回复（28677），结构同绑定回复
 */
public class PNSOpenMessageRespProtocol extends PNSUidBindDevceIdRespProtocol {

	/**
	 * Only the single result byte is parsed, exactly as for the bind reply.
	 */
	public PNSOpenMessageRespProtocol(int cmd, byte[] indata) {
		super(cmd, indata);
	}
}
