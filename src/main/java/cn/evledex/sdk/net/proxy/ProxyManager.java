/*
 * Reads the device's default proxy through the deprecated android.net.Proxy calls. It returns it
 * as a ProxyInfo, or null when no proxy is set.
 */
package cn.evledex.sdk.net.proxy;

import android.text.TextUtils;

/**
 * 读取设备的代理设置
 */
public class ProxyManager {

	private static final ProxyManager instance = new ProxyManager();

	public static ProxyManager getInstance() {
		return instance;
	}

	/**
	 * @return 设备代理，没有设置时为null
	 */
	@SuppressWarnings("deprecation")
	public ProxyInfo getProxy() {
		String host = android.net.Proxy.getDefaultHost();
		int port = android.net.Proxy.getDefaultPort();
		// An empty host or a non-positive port counts as no proxy, so callers connect directly.
		if (TextUtils.isEmpty(host) || port <= 0) {
			return null;
		}
		return new ProxyInfo(host, port);
	}
}
