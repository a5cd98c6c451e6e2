package cn.evledex.pns.sdk.connect;

/**
 * 建立连接，成功后开始认证，失败则等待重连
 */
class ReconnectTask implements Runnable {

	private final ConnectManage connectManage;

	ReconnectTask(ConnectManage connectManage) {
		this.connectManage = connectManage;
	}

	@Override
	public void run() {
		// Both outcomes are reported to serviceMng; there is no retry here.
		if (connectManage.connect()) {
			connectManage.serviceMng.notifyConnect();
		} else {
			connectManage.serviceMng.notifyDisconnect();
		}
	}
}
