package cn.evledex.pns.sdk.connect;

/**
 * 可停止的工作线程
 */
abstract class BaseThread extends Thread {

	protected volatile boolean alive = true;

	BaseThread(String name) {
		super(name);
		// As a daemon thread it does not keep the JVM alive.
		setDaemon(true);
	}

	public void kill() {
		// interrupt() wakes a sleep or wait so the loop can see alive=false.
		alive = false;
		interrupt();
	}
}
