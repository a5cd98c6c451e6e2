package cn.evledex.pns.sdk.protocol;

/**
 * uid绑定回复（28678）：8 result(1字节)
 */
public class PNSUidBindDevceIdRespProtocol extends BinaryProtocol {
	private int result;

	public PNSUidBindDevceIdRespProtocol(int cmd, byte[] indata) {
		super(cmd, indata);
	}

	public int getResult() {
		return result;
	}

	@Override
	public boolean unBinaryBody() {
		// Only the first body byte is read; anything after it is ignored.
		result = data[MSG_HEAD_LEN];
		return super.unBinaryBody();
	}
}
