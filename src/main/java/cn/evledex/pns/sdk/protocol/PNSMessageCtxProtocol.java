/*
 * Packs and parses a pushed-message packet. After the common head come a push-mode byte, a 12-byte
 * app id and the message id with a 1-byte length. For versions above 1, a uid with a 1-byte length
 * and a reserved string with a 2-byte length follow. Then come a 2-byte topic length, the topic,
 * the content and a trailing 4-byte version. Packing always sets command 3 and uses the object's
 * ver, 2 unless changed, while parsing reads the trailing version first because it decides whether
 * uid and reserved are present. The content has no length field and is whatever lies between the
 * topic and the version.
 */
package cn.evledex.pns.sdk.protocol;

import cn.evledex.pns.sdk.util.ByteUtil;
import cn.evledex.pns.sdk.util.Utils;

/**
 * " MessageCtx的协议，Head部分见BinaryProtocol<BR>
 * " 结构：<BR>
 * " 8~N : 消息内容
 */
public class PNSMessageCtxProtocol extends BinaryProtocol {
	/**
	 * Packed through toString(); parsing always stores a String here.
	 */
	private Object ctx;// 消息具体内容
	private String topic;// 消息所属主题

	private String msgId;// 消息ID
	private byte pushMode; // 1字节的推送类型
	private String appId;
	private String uid;// 消息接受方的UID
	private String reserved;// 消息中携带的信息

	public PNSMessageCtxProtocol(int cmd, byte[] indata) {
		super(cmd, indata);
	}

	public PNSMessageCtxProtocol() {
	}

	/**
	 * Both optional fields depend only on getVer(), so packing and parsing must use the same ver
	 * for the offsets to line up.
	 */
	private boolean protoHasUid() {
		return getVer() > 1;
	}

	private boolean protoHasReserved() {
		return getVer() > 1;
	}

	@Override
	public boolean asBinaryBody() {
		setCmd(3);

		// 消息ID
		byte[] tmpid = Utils.string2Bytes(msgId);
		int len1 = tmpid.length;

		// 消息主题
		byte[] tmpTopic = null;
		if (topic != null) {
			tmpTopic = Utils.string2Bytes(topic);
			len1 += tmpTopic.length;
		}

		// 消息内容
		byte[] tmpCtx = null;
		if (ctx != null) {
			tmpCtx = Utils.string2Bytes(ctx.toString());
			len1 += tmpCtx.length;
		}

		// ver>1时消息ID之后还有uid（1字节长度）和reserved（2字节长度）
		byte[] tmpUid = Utils.string2Bytes(uid == null ? "" : uid);
		byte[] tmpReserved = Utils.string2Bytes(reserved == null ? "" : reserved);
		if (protoHasUid()) {
			len1 += 1 + tmpUid.length;
		}
		if (protoHasReserved()) {
			len1 += 2 + tmpReserved.length;
		}
		// 8 header + 1 pushMode + 12 appId bytes. Example (ver 1): msgId 5 bytes, topic 3, ctx 10 gives
		// 39, then 39+7 = 46 in total.
		len1 += MSG_HEAD_LEN + 1 + 12;

		// 包长度=头部+1 PushMode+12 appId+1 消息ID长度+2 主题长度+4 version+消息ID+主题+消息内容
		len = len1 + 1 + 2 + 4;

		// Worked example at the default ver 2 with msgId 5 bytes, uid 4, empty reserved, topic 3
		// and ctx 10: len1 = 18 + 5 + 2 + 21 = 46, so len = 53.
		data = new byte[len];
		boolean ok = true;
		// Without an app id the buffer stays zero-filled and false is returned, so asBinary never
		// writes the head.
		if (appId == null) {
			ok = false;
		} else {
			byte[] pushmode = new byte[] { pushMode };
			System.arraycopy(pushmode, 0, data, MSG_HEAD_LEN, 1);
			
			// Exactly 12 bytes are copied, so the decoded appId must be at least 12 bytes long or
			// the copy throws.
			System.arraycopy(ByteUtil.hexStringToBytes(appId), 0, data, MSG_HEAD_LEN + 1,
					12);

			int dataPos = MSG_HEAD_LEN+1+12;
			// 消息ID长度，即PID
			byte[] tmpIdLen = new byte[]{(byte) tmpid.length};
			System.arraycopy(tmpIdLen, 0, data, dataPos, 1);

			dataPos = dataPos + 1;
			// 消息ID
			System.arraycopy(tmpid, 0, data, dataPos, tmpid.length);

			// 消息主题长度和消息内容
			dataPos = dataPos + tmpid.length;
			if (protoHasUid()) {
				data[dataPos] = (byte) tmpUid.length;
				System.arraycopy(tmpUid, 0, data, dataPos + 1, tmpUid.length);
				dataPos = dataPos + 1 + tmpUid.length;
			}
			if (protoHasReserved()) {
				System.arraycopy(ByteUtil.short2bytes((short) tmpReserved.length), 0, data, dataPos, 2);
				System.arraycopy(tmpReserved, 0, data, dataPos + 2, tmpReserved.length);
				dataPos = dataPos + 2 + tmpReserved.length;
			}
			System.arraycopy(ByteUtil.short2bytes((short) tmpTopic.length),
					0, data, dataPos, 2);
			
			dataPos = dataPos + 2;
			System.arraycopy(tmpTopic, 0, data, dataPos, tmpTopic.length);
			
			dataPos = dataPos + tmpTopic.length;
			System.arraycopy(tmpCtx, 0, data, dataPos, tmpCtx.length);

			// 版本ver
			dataPos = dataPos + tmpCtx.length;
			// The version fills the last 4 bytes, at len - 4, which is where unBinaryBody looks
			// for it.
			System.arraycopy(ByteUtil.int2bytes(getVer()), 0, data, dataPos, 4);
		}

		return super.asBinaryBody() && ok;

	}

	public String getAppId() {
		return appId;
	}

	public Object getCtx() {
		return ctx;
	}

	/**
	 * 获取消息ID
	 * 
	 * @return
	 */
	public String getMsgId() {
		return msgId;
	}

	public byte getPushMode() {
		return pushMode;
	}

	public String getReserved() {
		return reserved;
	}

	public String getTopic() {
		return topic;
	}

	public String getUid() {
		return uid;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setCtx(Object ctx) {
		this.ctx = ctx;
	}

	/**
	 * 设置消息ID
	 * 
	 * @param msgId
	 */
	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public void setPushMode(byte mPushMode) {
		this.pushMode = mPushMode;
	}

	public void setReserved(String reserved) {
		this.reserved = reserved;
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	@Override
	public boolean unBinaryBody() {
		boolean ok = true;
		// 获取包的版本号
		byte[] _ver = new byte[4];
		// Relies on len having been set by unBinaryHead, so this must run after the head is
		// parsed, as unBinary does.
		System.arraycopy(data, len - 4, _ver, 0, 4);
		setVer(ByteUtil.bytes2int(_ver));

		byte[] _pushmod = new byte[1];
		 System.arraycopy(data, MSG_HEAD_LEN, _pushmod, 0, 1);
		 pushMode = _pushmod[0];
		 
		byte[] _appId = new byte[12];
		System.arraycopy(data, MSG_HEAD_LEN + 1, _appId, 0,
				12);
		appId = ByteUtil.bytesToHexString(_appId);

		// Body fields start after the 8-byte head, the push-mode byte and the 12-byte app id, at
		// offset 21.
		int use_pos = MSG_HEAD_LEN + 1 + 12;

			// 读取消息ID
			byte[] lengthOfPuid = new byte[1];
			System.arraycopy(data, use_pos, lengthOfPuid, 0, 1);
			use_pos += 1;
			// Lengths are unsigned bytes (0-255).
			int nLengthOfPuid = lengthOfPuid[0] & 0xff;
			byte[] pidSrc = new byte[nLengthOfPuid];
			System.arraycopy(data, use_pos, pidSrc, 0, nLengthOfPuid);
			use_pos += nLengthOfPuid;
			msgId = Utils.bytesToString(pidSrc);

			// 是否存在uid
			if (protoHasUid()) {
				byte[] lengthOfUid = new byte[1];
				System.arraycopy(data, use_pos, lengthOfUid, 0, 1);
				use_pos += 1;
				int nLengthOfUid = lengthOfUid[0] & 0xff;
				byte[] uidSrc = new byte[nLengthOfUid];
				System.arraycopy(data, use_pos, uidSrc, 0, nLengthOfUid);
				use_pos += nLengthOfUid;
				uid = Utils.bytesToString(uidSrc);
			}

			// 读取RIPC reserved(预留字段)
			if (protoHasReserved()) {
				byte[] reservedLen = new byte[2];
				System.arraycopy(data, use_pos, reservedLen, 0, 2);
				use_pos += 2;
				short lengthOfReserved = ByteUtil.bytes2short(reservedLen);
				// With a zero length, reserved keeps whatever value it had before parsing.
				if (lengthOfReserved > 0) {
					byte[] reservedSrc = new byte[lengthOfReserved];
					System.arraycopy(data, use_pos, reservedSrc, 0,
							lengthOfReserved);
					use_pos += lengthOfReserved;
					reserved = Utils.bytesToString(reservedSrc);
				}
			}

			// 读取主题的长度
			byte[] lengthOfTopic = new byte[2];
			System.arraycopy(data, use_pos, lengthOfTopic, 0, 2);
			use_pos += 2;
			short nLengthOfTopic = ByteUtil.bytes2short(lengthOfTopic);
			byte[] topicSrc = new byte[nLengthOfTopic];
			System.arraycopy(data, use_pos, topicSrc, 0, nLengthOfTopic);
			use_pos += nLengthOfTopic;
    		// 读取消息主题
			topic = Utils.bytesToString(topicSrc);

			// 消息内容
			int ctxLen = len - use_pos - 4;
			byte[] msgCtx = new byte[ctxLen];
			System.arraycopy(data, use_pos, msgCtx, 0, ctxLen);
			ctx = Utils.bytesToString(msgCtx);
			use_pos += ctxLen;

		// ok is never cleared, so the result is true whenever no exception is thrown.
		return super.unBinaryBody() && ok;
	}

	@Override
	public String toString() {
		return "PNSMessageCtxProtocol [topic=" + topic + ", ctx=" + ctx
				+ ", pushMode=" + pushMode + ", msgId=" + msgId + "]";
	}

}
