package cn.evledex.maillauncher.login;

import cn.evledex.sdk.net.task.RequestTask;

/**
 * 在后台线程中执行请求
 */
class ListenerTask implements Runnable {

	private final RequestTask task;

	ListenerTask(RequestTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		// The request runs on whichever thread executes this Runnable.
		task.execute();
	}
}
