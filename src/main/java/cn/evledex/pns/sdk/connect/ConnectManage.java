/*
 * Keeps one TCP connection to the push server, reads its bytes into a fixed 16 KB buffer, cuts
 * them into length-prefixed frames, turns each known command id into a protocol object and queues
 * it on ServiceManage through putMessage. init starts the receive thread; onReceiveProcess does
 * one read-and-parse step only while connState is CONNECTED. When a read fails and the socket was
 * not closed on purpose, it marks the link down, calls notifyDisconnect and blocks on
 * reConnectCotrl until connect() succeeds and calls notifyAll. send writes already-packed bytes
 * straight to the socket stream.
 */
package cn.evledex.pns.sdk.connect;

import cn.evledex.pns.sdk.protocol.BinaryProtocol;
import cn.evledex.pns.sdk.protocol.HeartbeatMessageResp;
import cn.evledex.pns.sdk.protocol.PNSAppAuthRespProtocol;
import cn.evledex.pns.sdk.protocol.PNSMessageCtxProtocol;
import cn.evledex.pns.sdk.protocol.PNSOpenMessageRespProtocol;
import cn.evledex.pns.sdk.protocol.PNSUidBindDevceIdRespProtocol;
import cn.evledex.pns.sdk.protocol.PNSUidUnBindDevceIdRespProtocol;
import cn.evledex.pns.sdk.util.ByteUtil;
import cn.evledex.pns.sdk.util.PNSLoger;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * 连接管理模块，负责创建网络连接，处理来自网络的消息，把解析完整的消息给到消息处理线程。
 * 
 * 
 */
public class ConnectManage {
	/**
	 * Reconnect interval in milliseconds: 120 * 1000 = 120000 ms.
	 */
	protected int RECONNECT_TIME = 120 * 1000;

	protected String host = "172.16.210.180";

	protected int port = 4700;

	private DataInputStream inStream;

	private DataOutputStream outStream;

	protected Socket socket = null;

	ServiceManage serviceMng = null;

	/**
	 * Limit in milliseconds for socket.connect in connect().
	 */
	private final static int CENNECT_TIMEOUT_LEN = 60 * 1000;

	/**
	 * Read timeout in milliseconds; a read that waits longer ends in SocketTimeoutException, which
	 * receivePeerData treats as a normal, non-fatal cycle.
	 */
	private final static int RECEIVE_TIMEOUT_LEN = 60 * 1000;

	static final int RECV_BUF_LEN = 16 * 1024;
	
	// 单个消息最大长，从4B开始（含4B）
	static final int MAX_MSG_LEN = 5 * 1024;

	private final static byte NOT_INIT = 1;

	private final static byte NOT_CONNECTED = 2;

	private final static byte CONNECTED = 3;

	private final static byte PRE_CONNECTED = 5;

	private final static byte ClOSE_CONNECTED = 4;

	/**
	 * Set to NOT_CONNECTED by closeConnect before the socket closes, so the receive path can tell
	 * a deliberate close from a lost link.
	 */
	private byte connState = NOT_INIT;// socket连接状态

	BaseThread recvThread;// 接收消息线程对象

	/**
	 * Ring-less receive buffer: unparsed bytes sit in recvbuf[recvOffset, recvOffset +
	 * recvDataLen), and new reads append right after them.
	 */
	private byte[] recvbuf = new byte[RECV_BUF_LEN];

	/**
	 * Index of the first byte not yet parsed.
	 */
	private int recvOffset = 0;

	/**
	 * Count of bytes received but not yet parsed, starting at recvOffset.
	 */
	private int recvDataLen = 0;

	/**
	 * Monitor the receive thread waits on after a lost link; connect() wakes it.
	 */
	private Object reConnectCotrl = new Object();

	public ConnectManage(String host, int port, ServiceManage serviceMng) {
		this.host = host;
		this.port = port;
		this.serviceMng = serviceMng;
	}

	/**
	 * Rejects negative indexes and any window that would run past the 16384-byte buffer.
	 */
	private boolean checkRecvBuf() {
		if (recvOffset < 0 || recvDataLen < 0
				|| (recvOffset + recvDataLen) > RECV_BUF_LEN) {
			return false;
		}
		return true;
	}

	private void clearRecvBuf() {
		recvOffset = 0;
		recvDataLen = 0;
	}

	/**
	 * 关闭所有socket 资源
	 */
	private void close() {
		// Unlike closeConnect, this also kills the receive thread and leaves the buffer indexes as
		// they are.
		if (socket != null) {
			try {
				if (recvThread != null) {
					recvThread.kill();
				}
				if (outStream != null) {
					outStream.close();
				}
				if (inStream != null) {
					inStream.close();
				}
				socket.close();
				socket = null;
				connState = NOT_CONNECTED;
			} catch (IOException e) {
				PNSLoger.e("PNS_SDK",
						"connectMng close(): connect:socket close  is failed", e);
			}
		}
	}

	/**
	 * Synchronized so closesocket and send-failure closes do not interleave with each other.
	 */
	private synchronized void closeConnect() {
		if (socket != null) {
			try {
				clearRecvBuf();
				// Set before the streams close, so the read that then fails in the receive thread
				// is seen as deliberate and does not trigger notifyDisconnect.
				connState = NOT_CONNECTED;
				if (outStream != null) {
					outStream.close();
				}
				if (inStream != null) {
					inStream.close();
				}
				socket.close();
				socket = null;
			} catch (Exception ex) {
				PNSLoger.e("PNS_SDK", "connectMng :close socket is failed"
						+ ex.getMessage());
			}
		}
	}

	/**
	 * 跟服务端建立通信；低到高操作
	 * 
	 * 1.获得服务端地址
	 * 
	 * 2.设置服务端链接地址
	 * 
	 * 3.设置socket属性
	 * 
	 * 4.获得基于数据的输入输出流
	 * 
	 */
	public boolean connect() {
		boolean ret = false;
		// Drops any previous socket and clears the buffer, so a reconnect never mixes bytes from
		// the old stream.
		closeConnect();
		connState = NOT_CONNECTED;
		// Accepts ports 1 through 65535; 0 or anything above 65535 fails without touching the
		// network.
		if (port <= 0 || port > 65535) {
			PNSLoger.e("PNS_SDK",
					"connectMng  connect:socket port  is failed,port must is 0=<port<65535");
			return ret;
		}
		try {
			connState = PRE_CONNECTED;
			InetSocketAddress socketAddress = new InetSocketAddress(host, port);

			socket = new Socket();
			socket.connect(socketAddress, CENNECT_TIMEOUT_LEN);
			// Set after connecting, so the 60 s read limit applies only to reads.
			socket.setSoTimeout(RECEIVE_TIMEOUT_LEN);
			outStream = new DataOutputStream(socket.getOutputStream());
			inStream = new DataInputStream(socket.getInputStream());
			connState = CONNECTED;

			clearRecvBuf();
			ret = true;
			// 连接立刻唤醒接收线程
			synchronized (reConnectCotrl) {
				// Wakes a receive thread blocked in onReceiveProcess once the new streams are
				// ready.
				reConnectCotrl.notifyAll();
			}
		} catch (Exception e) {
			PNSLoger.e("PNS_SDK",
					"connectMng  connect:socket connect  is failed", e);
			connState = NOT_CONNECTED;
			return ret;
		}

		return ret;
	}

	/**
	 * connectMng 的 init() 函数完成 1.recvThread 对象的实例化和启动
	 * 
	 * @return
	 */
	public boolean init() {
		boolean flag = false;
		try {
			if (serviceMng != null) {
				connState = NOT_INIT;
				clearRecvBuf();
				// Creates the thread only once; a second init call starts the same thread object
				// again.
				if (recvThread == null) {
					recvThread = new ReceiveThread(this);
				}
				recvThread.start();
				flag = true;
			}
		} catch (Exception e) {
			PNSLoger.e("PNS_SDK", " system init fialed", e);
		}
		return flag;
	}

	/**
	 * True during an attempt in connect() as well as after it succeeds.
	 */
	public boolean isConnectedOrConnecting() {
		return (connState == PRE_CONNECTED || connState == CONNECTED);
	}

	/**
	 * 处理接收处理。 1、接收数据； 2、讲收到的数据传递给解析；
	 * 
	 * 3、接收失败时： 1)：置为未连接；2)：通知重连；3）：等待
	 */
	public void onReceiveProcess() {
		boolean ret = false;
		// While not connected this returns at once without reading.
		if (CONNECTED == connState) {
			ret = receivePeerData();
			// 主动关闭的不作处理
			if (!ret) {
				// connState is already NOT_CONNECTED only when closeConnect ran, so a deliberate
				// close skips the disconnect notice and the wait.
				if (connState != NOT_CONNECTED) {
					connState = NOT_CONNECTED;
					serviceMng.notifyDisconnect();
					synchronized (reConnectCotrl) {
						try {
							// Blocks the receive thread until connect() calls notifyAll after a
							// successful connection.
							reConnectCotrl.wait();// 唤醒等同于connect 成功
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}

			}
		}
	}

	/**
	 * 对收到的一个完整包进行解析
	 * 
	 * @param message
	 * @return
	 */
	public boolean processOneMessage(byte[] message) {
		boolean ret = false;
		BinaryProtocol msg = null;
		// Command id is a 2-byte field at BinaryProtocol.MSG_HEAD_CMDID_POS in the frame.
		int command = ByteUtil.byte2short(message, BinaryProtocol.MSG_HEAD_CMDID_POS);
		try {
			// All handled ids are below 32767, e.g. 28676, so the short cast keeps them positive
			// and they match the case labels.
			short cmd = (short) command;
			switch (cmd) {
			case 28676:
				msg = new PNSAppAuthRespProtocol(cmd, message);

				break;

			case 28674:
				msg = new HeartbeatMessageResp(message);
				break;

			case 3:
				msg = new PNSMessageCtxProtocol(cmd, message);
				break;
			case 28677:
				msg = new PNSOpenMessageRespProtocol(cmd, message);
				break;

			case 28678:
				msg = new PNSUidBindDevceIdRespProtocol(cmd, message);
				break;

			case 28679:
				msg = new PNSUidUnBindDevceIdRespProtocol(cmd, message);
				break;
			// Returning true lets parsePeerData go on to the next frame; returning false would
			// make receivePeerData clear the whole buffer.
			default: // 未知命令的包跳过，不影响其后的消息
				return true;
			}
			// Only a message that decodes is queued; a decode failure returns false.
			ret = msg.unBinary();
			if (ret) {
				serviceMng.putMessage(msg);
			}
		} catch (Exception e) {
			PNSLoger.e("PNS_SDK",
					"connectMng :unpack message is failed", e);
		}
		return ret;
	}

	/**
	 * 解析来自服务器的数据；同步处理；从缓存数据中解析出完整消息
	 * 
	 * <p>
	 * connectMng 的 parsePeerData() 完成 1.判断缓存是否可用 2.循环获得缓存中的消息内容，构造完整的消息数据
	 * 3.判断消息体是否合规 4.把收到的数据交给消息处理对象处理
	 * 
	 * <p>
	 * return true ：解析成功
	 * 
	 * <p>
	 * return false ：缓存数据非法或消息解包失败
	 * 
	 * @return
	 */
	private boolean parsePeerData() {
		boolean flag = false;
		if (checkRecvBuf() == true) { // 缓存存在有效数据

			// 是否读取充足的消息头
			while (recvDataLen >= 4) {
				// The first 2 bytes of a frame hold its whole length, header included, since
				// exactly that many bytes from recvOffset are copied.
				int bodyLen = ByteUtil.byte2short(recvbuf, recvOffset);
				// Valid lengths are 4 through 5119; e.g. 5120 fails here and the caller clears the
				// buffer.
				if ((bodyLen >= MAX_MSG_LEN)
						|| (bodyLen < 4)) {
					PNSLoger.e("PNS_SDK",
							"connectMng :parsePeerData mesage  is  too length ");
					return flag;
				}
				// Partial frame: keep its bytes and wait for more data.
				if (bodyLen > recvDataLen) {
					break;
				}

				byte[] msg = new byte[bodyLen];
				System.arraycopy(recvbuf, recvOffset, msg, 0, bodyLen);
				recvOffset += bodyLen;
				recvDataLen -= bodyLen;

				if (!processOneMessage(msg)) {
					PNSLoger.e("PNS_SDK",
							"connectMng :processOneMessage == mesage  unpack  is failed");
					return flag;
				}
			}

			// Compacts when fewer than MAX_MSG_LEN bytes are free after the data; e.g. offset
			// 12000 with 100 bytes left gives 17220 > 16384, so those 100 bytes move to index 0,
			// leaving room for a largest frame on the next read.
			if (recvOffset + recvDataLen + MAX_MSG_LEN > RECV_BUF_LEN) {
				if (recvDataLen > 0) {
					System.arraycopy(recvbuf, recvOffset, recvbuf, 0,
							recvDataLen);
				}
				recvOffset = 0;
			}
			return true;
		} else {
			PNSLoger.e("PNS_SDK",
					"connectMng :parsePeerData mesage checkRecvBuf is an  illegalData");
		}
		return flag;
	}

	/**
	 * 收服务器数据
	 * 
	 * <p>
	 * connectMng的 receivePeerData()方法 收服务器数据 1.将接收到的数据存储的缓存中
	 * 
	 * @return
	 */
	private boolean receivePeerData() {
		boolean res = false;
		if (serviceMng.isNormalStatus()) {
			try {
				// A corrupt window is reset rather than treated as a lost link, so true is
				// returned.
				if (checkRecvBuf() != true) {
					PNSLoger.e("PNS_SDK",
							"connectMng :processOneMessage == check message data is failed with  clearRecvBuf");
					clearRecvBuf();
					return true;
				}

				// 接收数据调用的是数据流的read 函数
				int ret = inStream.read(recvbuf, recvOffset + recvDataLen,
						RECV_BUF_LEN - recvOffset - recvDataLen);
				// read may return 0; any value not -1 counts as data and is parsed.
				if (ret > -1) { // 接收数据成功

					// 数据累计
					recvDataLen += ret;
					if (!parsePeerData()) {
						PNSLoger.e("PNS_SDK",
								"connectMng :receivePeerData  read buf  is failed with  clearRecvBuf");
						// Bad frame length or failed decode drops all buffered bytes but keeps the
						// connection open.
						clearRecvBuf();
						return true;
					}
					return true;
				} else {
					PNSLoger.e("PNS_SDK",
							"connectMng :receivePeerData  receive not mess!");
					return res;
				}
			} catch (SocketTimeoutException e) {
				PNSLoger.i("PNS_SDK",
						"connectMng :receivePeerData socket is timeout");
				// Timeouts are normal idle periods, so the caller keeps the connection.
				return true;
			} catch (IOException e) {
				PNSLoger.i("PNS_SDK",
						"connectMng :receivePeerData for  io exception");

			} catch (Exception e) {
				PNSLoger.e("PNS_SDK",
						"connectMng :receivePeerData for  other  exception:"
								+ e.getMessage());
			}

			PNSLoger.i("PNS_SDK",
					"connectMng :receivePeerData for is faild");
		}
		return res;
	}

	/**
	 * Only stores the new address; it takes effect on the next connect().
	 */
	public void resetDns(String dns, int port) {
		this.host = dns;
		this.port = port;
	}

	/**
	 * 关闭socket，并清空接收缓存
	 */
	public synchronized void closesocket() {
		closeConnect();
	}

	/**
	 * 发送已打包的消息对象
	 * 
	 * @param msg
	 * @return
	 */
	public boolean send(BinaryProtocol msg) {
		try {
			// 没有连接
			if (connState != CONNECTED) {
				return false;
			}

			byte[] data = msg.data;
			// Frames up to 5120 bytes are accepted here.
			if (data == null || data.length > MAX_MSG_LEN) {
				return false;
			}
			outStream.write(data);
			outStream.flush();
		} catch (Exception e) {
			PNSLoger.e("PNS_SDK",
					"connectMng :send message is failed", e);
			// A failed write closes the socket and marks connState NOT_CONNECTED, so later sends
			// return false until connect() runs again.
			closesocket();
			return false;
		}
		return true;
	}

	public synchronized void reConnect() {
		// Each call starts a new thread running ReconnectTask.
		new Thread(new ReconnectTask(this)).start();
	}
}
