package cn.evledex.maillauncher.login;

import cn.evledex.maillauncher.callback.ResultCallback;
import cn.evledex.maillauncher.util.Logger;

/**
 * 调用方未提供回调时使用，只记录结果
 */
class DefaultLoginListener implements ResultCallback {

	/**
	 * Used when the caller passed no callback. Results are only logged.
	 */
	@Override
	public void onSuccess(String t) {
		Logger.debug("LoginUtils", "login success");
	}

	@Override
	public void onError(String errCode, String errMsg) {
		Logger.debug("LoginUtils", "login error " + errCode + ": " + errMsg);
	}
}
