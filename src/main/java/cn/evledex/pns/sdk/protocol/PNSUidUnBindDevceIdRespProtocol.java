package cn.evledex.pns.sdk.protocol;

/**
 * uid解绑回复（28679），结构同绑定回复
 */
public class PNSUidUnBindDevceIdRespProtocol extends PNSUidBindDevceIdRespProtocol {

	/**
	 * Parsing is inherited, reading the same single result byte as the bind reply.
	 */
	public PNSUidUnBindDevceIdRespProtocol(int cmd, byte[] indata) {
		super(cmd, indata);
	}
}
