package cn.evledex.maillauncher.request;

import cn.evledex.maillauncher.callback.ResultCallback;

/**
 * 向邮箱服务器获取网页邮箱入口地址的请求
 */
public class ApiRequest {

	/**
	 * 登录成功后的cookie，每次请求都会带上
	 */
	public static String cookie;

	private static final String ENTRY_URL = "http://html5.mail.mailhost.example/entry";

	private final ResultCallback callback;

	/**
	 * callback must not be null, because onResponse calls it without a check.
	 */
	public ApiRequest(ResultCallback callback) {
		this.callback = callback;
	}

	public String getUrl() {
		return ENTRY_URL;
	}

	/**
	 * @param code HTTP返回码，-1表示网络异常
	 * @param body 返回内容，即入口地址
	 */
	public void onResponse(int code, String body) {
		// Success needs 200 and a non-blank body. A 200 with a blank body falls to the last branch
		// with code "200".
		if (code == 200 && body != null && body.trim().length() > 0) {
			callback.onSuccess(body.trim());
		} else if (code == -1) {
			callback.onError("-1", "\u7f51\u7edc\u4e0d\u7ed9\u529b\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5");
		} else {
			callback.onError(String.valueOf(code), "\u767b\u5f55\u5df2\u5931\u6548\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55");
		}
	}
}
