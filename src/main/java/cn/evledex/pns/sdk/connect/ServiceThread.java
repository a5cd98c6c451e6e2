package cn.evledex.pns.sdk.connect;

import cn.evledex.pns.sdk.protocol.BinaryProtocol;

/**
 * 消息处理线程：依次取出接收队列中的消息并处理，队列为空时等待
 */
class ServiceThread extends BaseThread {

	private final ServiceManage serviceManage;

	ServiceThread(ServiceManage serviceManage) {
		super("pns-service");
		this.serviceManage = serviceManage;
	}

	@Override
	public void run() {
		while (alive) {
			BinaryProtocol msg;
			synchronized (serviceManage.recvMessageLock) {
				// The while loop handles spurious wakeups. Producers must call notify on
				// recvMessageLock after adding a message.
				while (serviceManage.recvMessageList.isEmpty()) {
					try {
						serviceManage.recvMessageLock.wait();
					} catch (InterruptedException e) {
						return;
					}
				}
				msg = (BinaryProtocol) serviceManage.recvMessageList.removeFirst();
			}
			// The message is handled outside the lock, so new messages can be queued meanwhile.
			serviceManage.onMessage(msg);
		}
	}
}
