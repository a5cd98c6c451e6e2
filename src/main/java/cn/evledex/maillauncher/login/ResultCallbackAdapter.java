package cn.evledex.maillauncher.login;

import cn.evledex.maillauncher.callback.ResultCallback;

/**
 * 把请求结果转给调用方的回调；调用方没有回调时只记录结果
 */
class ResultCallbackAdapter implements ResultCallback {

	private final ResultCallback callback;

	ResultCallbackAdapter(ResultCallback callback) {
		// A null callback is replaced by a logging one, so later calls need no null check.
		this.callback = callback != null ? callback : new DefaultLoginListener();
	}

	@Override
	public void onSuccess(String t) {
		callback.onSuccess(t);
	}

	@Override
	public void onError(String errCode, String errMsg) {
		callback.onError(errCode, errMsg);
	}
}
