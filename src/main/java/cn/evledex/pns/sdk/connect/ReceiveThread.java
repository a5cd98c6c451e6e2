package cn.evledex.pns.sdk.connect;

import java.net.Socket;

/**
 * 接收线程：有连接时不断接收并解析服务器数据，没有连接时休眠等待
 */
class ReceiveThread extends BaseThread {

	private static final long IDLE_WAIT_MS = 200;

	private final ConnectManage connectManage;

	ReceiveThread(ConnectManage connectManage) {
		super("pns-receive");
		this.connectManage = connectManage;
	}

	@Override
	public void run() {
		while (alive) {
			// The field is read once, so the null check and isConnected() test the same socket.
			Socket socket = connectManage.socket;
			if (connectManage.isConnectedOrConnecting() && socket != null && socket.isConnected()) {
				connectManage.onReceiveProcess();
			} else {
				try {
					sleep(IDLE_WAIT_MS);
				} catch (InterruptedException e) {
					// An interrupt from kill() ends the thread.
					return;
				}
			}
		}
	}
}
