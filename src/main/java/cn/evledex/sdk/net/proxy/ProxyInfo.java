/*
 * Plain holder for a proxy host and port, built by ProxyManager.
 */
package cn.evledex.sdk.net.proxy;

public class ProxyInfo {

	public String host;

	public int port;

	public ProxyInfo(String host, int port) {
		this.host = host;
		this.port = port;
	}
}
