/*
 * Runs one HTTP request for an ApiRequest and reports the status and body back through onResponse.
 * open builds the connection through the device proxy when one is set, adds the shared cookie and
 * sets 60-second timeouts. execute then reads the body as UTF-8 text only for a 200 answer.
 */
package cn.evledex.sdk.net.task;

import cn.evledex.maillauncher.request.ApiRequest;
import cn.evledex.sdk.net.proxy.ProxyInfo;
import cn.evledex.sdk.net.proxy.ProxyManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

/**
 * 执行一次HTTP请求，经过设备代理（如有），结果交给请求对象
 */
public class RequestTask {

	private final ApiRequest request;

	public RequestTask(ApiRequest request) {
		this.request = request;
	}

	public void execute() {
		HttpURLConnection con = null;
		try {
			con = open(request.getUrl(), ApiRequest.cookie);
			int code = con.getResponseCode();
			// getResponseCode is what sends the request. Any code other than 200 passes a null
			// body, so onResponse must handle null.
			request.onResponse(code, code == HttpURLConnection.HTTP_OK ? read(con.getInputStream()) : null);
		} catch (IOException e) {
			// Any I/O failure, including a connect or read timeout, is reported as code -1 with no
			// body.
			request.onResponse(-1, null);
		} finally {
			// The connection is disconnected on success and on failure alike.
			if (con != null) {
				con.disconnect();
			}
		}
	}

	/**
	 * 打开连接，有代理时经过代理，cookie不为空时带上Cookie头
	 */
	public static HttpURLConnection open(String url, String cookie) throws IOException {
		ProxyInfo proxy = ProxyManager.getInstance().getProxy();
		HttpURLConnection con;
		if (proxy != null) {
			con = (HttpURLConnection) new URL(url).openConnection(
					new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxy.host, proxy.port)));
		} else {
			con = (HttpURLConnection) new URL(url).openConnection();
		}
		// A null cookie leaves the Cookie header off entirely.
		if (cookie != null) {
			con.addRequestProperty("Cookie", cookie);
		}
		con.setConnectTimeout(60000);
		con.setReadTimeout(60000);
		return con;
	}

	public static byte[] readBytes(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			// The stream is closed here even when reading fails, so callers must not reuse it.
			in.close();
		}
	}

	public static String read(InputStream in) throws IOException {
		// The bytes are always decoded as UTF-8, whatever charset the server declares.
		return new String(readBytes(in), "UTF-8");
	}
}
