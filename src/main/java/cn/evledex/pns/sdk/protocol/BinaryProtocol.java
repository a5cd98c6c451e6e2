/*
 * Base class for the SDK's binary wire messages. Each message has an 8-byte head (2-byte length,
 * 2-byte command id, 4-byte sequence number) and a body that subclasses lay out. Packing runs
 * asBinaryBody first, which allocates data and sets len, and then asBinaryHead writes those values
 * into the front of the buffer. Parsing runs head first, so len and cmd are known to the body, and
 * heartbeats use a shorter 4-byte head. A static counter shared by all instances hands out
 * sequence numbers.
 */
package cn.evledex.pns.sdk.protocol;

import cn.evledex.pns.sdk.util.ByteUtil;
import cn.evledex.pns.sdk.util.PNSLoger;

/**
 * 协议消息的基类. 实现基本功能
 */
public abstract class BinaryProtocol implements Cloneable {
	/**
	 * The last sequence number handed out; only changed while holding sequenceid_lock.
	 */
	private static int s_sequenceid = 0;
	private static Integer sequenceid_lock = Integer.valueOf(0);
	public static final int MSG_LEN_POS = 0;// 长度字段位置
	public static final int MSG_HEAD_CMDID_POS = 2;// 命令ID字段位置
	public static final int MSG_HEAD_SEQUENCE_POS = 4;// 序列号字段位置
	public static final int MSG_HEAD_LEN = 8;// 消息头部总长度
	public static final int MSG_HEARTBEAT_LEN = 4;// 心跳包头部总长度

	public int len;// 数据包总长度
	public int cmd;// 命令ID
	public int sqn;// 序列号
	public int ver = 2;// 协议version
	public byte[] data;
	public boolean isTimerMsg = false;// 是否是心跳类型的消息
	
	/**
	 * Skips the sequence counter, so sqn stays 0, and keeps the caller's array itself rather than
	 * a copy.
	 */
	public BinaryProtocol(int cmd, byte[] indata) {
		super();
		this.cmd = cmd;
		data = indata;
	}

	/**
	 * 构造器，并要求指定要处理的数据
	 * 
	 * @param indata
	 */
	public BinaryProtocol(byte[] indata) {
		isTimerMsg = false;
		// The array is cloned, so later changes by the caller do not reach this message; sqn is
		// not assigned here either.
		if (indata == null)
			throw new IllegalArgumentException(" the data can't be null.");
		try {
			data = indata.clone();
		} catch (Exception e) {
			throw new IllegalArgumentException(" call indata.clone() fail.");
		}
	}

	/**
	 * 构造器
	 */
	public BinaryProtocol() {
		// Counts from 1 up to Integer.MAX_VALUE - 1. The next step reaches MAX_VALUE, is reset and
		// hands out 0, after which counting resumes from 1.
		synchronized (sequenceid_lock) {
			s_sequenceid += 1;
			if (s_sequenceid >= Integer.MAX_VALUE)
				s_sequenceid = 0;
			sqn = s_sequenceid;
		}
	}

	public boolean asBinaryBody() {
		return true;
	}

	// 心跳包(cmd为2)的头部只有长度和命令ID，其余消息还带序列号
	public boolean asBinaryHead() {
		if (cmd == 2) {
			if (data.length < MSG_HEARTBEAT_LEN) {
				return false;
			}
		} else {
			if (data.length < MSG_HEAD_LEN) {
				return false;
			}
			// The int sequence number fills bytes 4 to 7, which is why a non-heartbeat buffer
			// needs at least 8 bytes.
			ByteUtil.sint2byte(sqn, data, MSG_HEAD_SEQUENCE_POS);
		}
		ByteUtil.short2byte(len, data, MSG_LEN_POS);
		ByteUtil.short2byte(cmd, data, MSG_HEAD_CMDID_POS);
		return true;
	}

	/**
	 * " 将数据对象转换为Binary.<BR>
	 * " 先用asBinaryBody进行Body部分的二进制化，<BR>
	 * " 再用asBinaryHead进行Head部分的二进制化.该函数使用MSG_HEAD_LEN所描述的变量
	 * 
	 * @return
	 */
	public boolean asBinary() {
		boolean ok = true;
		try {
			// The head is written only after a successful body step, because the body step sets
			// len and may replace data; any exception is logged and reported as false.
			ok = asBinaryBody() ? asBinaryHead() : false;
		} catch (Exception e) {
			PNSLoger.e("PNS_SDK", "Protocol packing error", e);
			ok = false;
		}
		return ok;
	}

	/**
	 * 获取Binary描述的数据
	 * 
	 * @return
	 */
	public byte[] getBytes() {
		// Both getBytes and getDataPtr return copies, so writing into the result leaves the
		// message unchanged.
		byte[] ret = new byte[data.length];
		System.arraycopy(data, 0, ret, 0, data.length);
		return ret;
	}

	/***
	 * 返回Protocol的Binary描述的副本
	 * 
	 */
	public byte[] getDataPtr() {
		return data.clone();
	}

	/**
	 * 获取命令ID
	 * 
	 * @return
	 */
	public int getCmd() {
		return cmd;
	}

	/**
	 * 获取序列号
	 * 
	 * @return
	 */
	public int getSqn() {
		return sqn;
	}

	/**
	 * 获取协议version
	 * 
	 * @return
	 */
	public int getVer() {
		return ver;
	}

	/**
	 * " 清理对象. <BR>
	 * " 该对象在调用该函数后将成为一个空对象
	 */
	public void release() {
		// Afterwards every method that reads data throws NullPointerException until new data is
		// assigned.
		data = null;
	}

	/**
	 * 设置命令ID
	 * 
	 * @param cmd
	 */
	public void setCmd(int cmd) {
		this.cmd = cmd;
	}

	/**
	 * 设置序列号
	 * 
	 * @param sqn
	 */
	public void setSqn(int sqn) {
		this.sqn = sqn;
	}

	/**
	 * 设置协议version
	 * 
	 * @param ver
	 */
	public void setVer(int ver) {
		this.ver = ver;
	}

	/**
	 * 获取消息类型
	 * 
	 * @return
	 */
	public boolean isTimerMessage() {
		return isTimerMsg;
	}

	/**
	 * " 复制一个自己，数据部分也一并复制.<BR>
	 * 
	 */
	@Override
	public Object clone() {
		BinaryProtocol bh = null;
		try {
			bh = (BinaryProtocol) super.clone();
			// The array is copied so the clone and the original do not share a buffer.
			bh.data = data.clone();
		} catch (CloneNotSupportedException e) {
			return bh;
		}
		return bh;
	}

	/**
	 * " unBinary Body部分<BR>
	 * " 由子类覆盖以解析消息体
	 * 
	 */
	public boolean unBinaryBody() {
		return true;
	}

	/**
	 * " unBinary Head部分<BR>
	 * " 读取Length, Cmd, 以及除心跳包外的sqn
	 * 
	 */
	public boolean unBinaryHead() {
		if (data.length < MSG_HEARTBEAT_LEN)
			return false;
		len = ByteUtil.byte2short(data, MSG_LEN_POS);
		cmd = ByteUtil.byte2short(data, MSG_HEAD_CMDID_POS);
		// A received command of 28674 needs only the 4-byte head and keeps its previous sqn; every
		// other command needs the full 8 bytes.
		if (cmd == 28674) {
			// 心跳包
		} else {
			if (data.length < MSG_HEAD_LEN)
				return false;
			sqn = ByteUtil.byte2int(data, MSG_HEAD_SEQUENCE_POS);
		}
		return true;
	}

	/**
	 * " 将Binary描述的数据转换为类描述的对象，并将结果放到相应的变量中<BR>
	 * " unBinaryHead将unBinary Head部分<BR>
	 * " unBinaryBody将unBinary Body部分
	 * 
	 */
	public boolean unBinary() {

		boolean ok = false;
		try {
			// Any exception in either step, such as an index past the end of a short buffer, is
			// logged and becomes false.
			if (unBinaryHead()) {
				if (unBinaryBody()) {
					ok = true;
				}
			}
		} catch (Exception e) {
			ok = false;
			PNSLoger.e("PNS_SDK", "Protocol parsing error", e);
		}
		return ok;
	}
}
