/*
 * Holds one process-wide flag for whether the push service is running; it is volatile so a value
 * set on one thread is seen by others.
 */
package cn.evledex.pns.service;

/**
 * 记录PushService是否在运行
 */
public class ServiceListener {

	private static final ServiceListener instance = new ServiceListener();

	private volatile boolean running = false;

	public static ServiceListener getInstance() {
		return instance;
	}

	public boolean isRunning() {
		return running;
	}

	public void setRunning(boolean running) {
		this.running = running;
	}
}
