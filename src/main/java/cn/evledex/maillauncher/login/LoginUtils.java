/*
 * Sends a form-encoded login POST and turns the server's redirect into either stored session
 * values or an error callback on the listener. postLogin builds the address with buildLoginUrl,
 * posts the body, and on a 200 or 302 passes the headers to decodeResponse. decodeResponse checks
 * the Location header against an expected success address, then pulls session values out of
 * Set-Cookie into AccountIdUtils and ApiRequest. Static state is shared by every instance:
 * lastErrorCode and lastErrorDetail (read by hasKnownError), skinName, and a per-account login
 * time kept in preferences that decides whether the isnotnotify flag is sent. The public login
 * entry points start a task on a new thread and return at once.
 */
package cn.evledex.maillauncher.login;

import android.util.Log;

import cn.evledex.maillauncher.callback.ResultCallback;
import cn.evledex.maillauncher.request.ApiRequest;
import cn.evledex.maillauncher.util.AccountConfig;
import cn.evledex.maillauncher.util.Logger;
import cn.evledex.maillauncher.util.PreferenceUtils;
import cn.evledex.maillauncher.util.StringUtils;
import cn.evledex.sdk.net.proxy.ProxyInfo;
import cn.evledex.sdk.net.proxy.ProxyManager;
import cn.evledex.sdk.net.task.RequestTask;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

public class LoginUtils {
	/**
	 * These two flags switch buildLoginUrl to another login address and decodeResponse to a
	 * matching success address; they are private and nothing in this class sets them, so the
	 * default path runs.
	 */
	private boolean useRdHost = false;
	private boolean useTsHost = false;
	/**
	 * When non-null, it is appended to the URL as shortAddr, and success is judged only by the
	 * Location lacking "&m=".
	 */
	private String shortAddr = null;
	/**
	 * buildLoginUrl also sets this to true when the last recorded login is under two hours old and
	 * never sets it back, so once true it stays true for this instance.
	 */
	private boolean noNotify = false;
	/**
	 * This is the base address; buildLoginUrl overwrites it when either host flag is set.
	 */
	private String loginUrl =   "https://mail.10086.cn/Login/Login.ashx?&f=1&w=1&c=1&_lv=0.2&_fv=66&atl=1&clientId=YOUR_CLIENT_ID&loginFailureUrl=http%3A%2F%2Fhtml5.mail.10086.cn%2F&loginSuccessUrl=http%3A%2F%2Fhtml5.mail.10086.cn%2Fhtml%2Fwelcome.html";
	private ResultCallback listener;
	/**
	 * Both fields are set only by postLogin: the headers on a 200 or 302, and result as "SUCCESS"
	 * or "ERROR_SERVER". result stays unchanged when an exception is thrown.
	 */
	public Map responseHeaders;
	public String result;
	public static String skinName = null;

	private LoginUtils(ResultCallback listener) {
		this.listener = listener;
	}

	/**
	 * 创建LoginUtils实例
	 * @param listener
	 *            结果监听器
	 * @return LoginUtils 实例
	 */
	public final static LoginUtils create(ResultCallback listener) {
		// A null listener is replaced with a DefaultLoginListener so every later listener call has
		// a target.
		if (listener == null) {
			listener = new DefaultLoginListener();
		}
		return new LoginUtils(listener);
	}

	/**
	 * The value is stored under timeKey(account) with the "lt" name, matching the lookup in
	 * getLoginTime.
	 */
	private static void saveLoginTime(String account, long time) {
		PreferenceUtils.putLong(timeKey(account), time, "lt");
	}

	/**
	 * v is the verify-code agent id. When non-null, it is sent as an agentid cookie and
	 * buildLoginUrl adds "&v=1". Outcomes reach the listener either from decodeResponse or from
	 * the onError calls here.
	 */
	final void postLogin(String account, String postData, String v) {
		OutputStream out = null;
		HttpURLConnection con = null;
		InputStream in = null;
		try
		{
			URL url = buildLoginUrl(account, v);
			Logger.debug("test", "url: " + url.toString());
			// The proxy is used only when it has a non-empty host, and it is always treated as an
			// HTTP proxy.
			ProxyInfo proxy = ProxyManager.getInstance().getProxy();
			if (url.getProtocol().toLowerCase().equals("https"))
			{
				Logger.debug("test", "https");
				HttpsURLConnection sh;
				if ((proxy != null) && (!StringUtils.isEmpty(proxy.host)))
				{
					sh = (HttpsURLConnection)url.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxy.host, proxy.port)));
				}
				else
				{
					sh = (HttpsURLConnection)url.openConnection();
				}
				// The platform default verifier is captured once when the class loads.
				sh.setHostnameVerifier(hostnameVerifier);
				con = sh;
			}
			else
			{
				Logger.debug("test", "http");
				if ((proxy != null) && (!StringUtils.isEmpty(proxy.host)))
				{
					con = (HttpURLConnection)url.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxy.host, proxy.port)));
				}
				else
				{
					con = (HttpURLConnection)url.openConnection();
				}
			}
			if (v != null)
			{
				// For example, v "abc" produces the header value "agentid=abc;".
				con.addRequestProperty("Cookie", new StringBuffer().append("agentid=").append(v).append(";").toString());
			}
			// Redirects must not be followed, because the 302 and its Location header are what
			// decodeResponse uses to tell success from failure.
			con.setInstanceFollowRedirects(false);
			con.addRequestProperty("Accept-Encoding", "gzip,deflate");
			con.setConnectTimeout(60000);
			con.setReadTimeout(60000);
			con.setRequestMethod("POST");
			con.setDoOutput(true);

			// A null postData still opens the stream, so an empty body is posted.
			out = con.getOutputStream();
			Log.d("LoginUtils", "postData length:" + (postData == null ? 0 : postData.length()));
			if (postData != null)
			{
				// Encoding the body as UTF-8 matches the UTF-8 URLEncoder encoding used by
				// buildLoginBody.
				byte[] bytes = postData.getBytes("UTF-8");
				out.write(bytes, 0, bytes.length);
				out.flush();
			}
			int HttpResponseCode = con.getResponseCode();
			Log.d("LoginUtils", "doLogin|HttpResponseCode:" + HttpResponseCode);
			// result only records that the HTTP exchange returned 200 or 302; whether the login
			// succeeded is reported through the listener by decodeResponse.
			if ((HttpResponseCode == 200) || (HttpResponseCode == 302))
			{
				Logger.debug("test", "responseCode: " + HttpResponseCode);
				this.responseHeaders = con.getHeaderFields();
				decodeResponse(account);
				this.result = "SUCCESS";
			}
			else
			{
				this.result = "ERROR_SERVER";
				// The catch block below reports this same fixed message.
				this.listener.onError("-1", "\u7f51\u7edc\u4e0d\u7ed9\u529b\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5");
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Logger.debug("test", "Exception");
			this.listener.onError("-1", "\u7f51\u7edc\u4e0d\u7ed9\u529b\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5");
		}
		finally
		{
			// The finally block closes the output stream and disconnects on every path, including
			// after an exception.
			if (in != null) {
				try
				{
					in.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			if (out != null) {
				try
				{
					out.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			if (con != null) {
				con.disconnect();
			}
		}
	}

	/**
	 * The callback is wrapped in an adapter and an ApiRequest, and the RequestTask runs inside a
	 * ListenerTask on a new thread, so this method returns before the request finishes.
	 */
	public final static void startLoginThread(ResultCallback callback) {
		ApiRequest request = new ApiRequest(new ResultCallbackAdapter(callback));
		RequestTask task = new RequestTask(request);
		new Thread(new ListenerTask(task)).start();
	}

	// 接受数据

	private final void decodeResponse(String account) {
		Logger.debug("test", "decodeReceiveData");
		if (this.responseHeaders != null) {
			try {
				// header names upper-cased so lookups ignore case
				HashMap caseInsensitiveMap = new HashMap();
				Set set = responseHeaders.entrySet();
				for (@SuppressWarnings("rawtypes")
				Iterator entryIterator = set.iterator(); entryIterator
						.hasNext();) {
					Map.Entry entry = (Map.Entry) entryIterator.next();
					// HttpURLConnection reports the status line under a null key, so that entry is
					// stored as "NULL" and toUpperCase is never called on null.
					if (entry.getKey() == null)
						caseInsensitiveMap.put("NULL", entry.getValue());
					else {
						caseInsensitiveMap.put(((String) entry.getKey())
								.toUpperCase(), entry.getValue());
					}
				}

				List location = (List) caseInsensitiveMap.get("LOCATION");

				boolean redirectSucceeded = false;
				// Only the first Location value is checked.
				String locationValue = (String) location.get(0);
				if (locationValue != null) {
					// Both sides of each comparison are upper-cased, so the match ignores case;
					// the expected address matches the loginSuccessUrl carried in the matching
					// login URL.
					if (useRdHost) {
						if (locationValue.toUpperCase().contains(
								"http://web.dev.example:8082/html/welcome.html"
										.toUpperCase()))
							redirectSucceeded = true;
					} else if (useTsHost) {
						if (locationValue
								.toUpperCase()
								.contains(
										"http://web.staging.example:18082/html/welcome.html"
												.toUpperCase()))
							redirectSucceeded = true;
					} else if (shortAddr != null) {
						// Failure redirects carry an m= error code, as the else branch below
						// parses, so its absence counts as success here.
						if (!locationValue.contains("&m="))
							redirectSucceeded = true;
					} else {
						if (locationValue
								.toUpperCase()
								.contains(
										"http://html5.mail.10086.cn/html/welcome.html"
												.toUpperCase()))
							redirectSucceeded = true;
					}
				}

				// 重定向成功
				if (redirectSucceeded) {
					// Clearing both values to "" makes hasKnownError return false after a success,
					// since "" is not a key in serverMessages.
					lastErrorDetail = "";
					lastErrorCode = "";
					List cookie = (List) caseInsensitiveMap.get("SET-COOKIE");
					// 存储cookie以及ssoSid，以及sso
					if (cookie != null) {
						// The cookies are joined with ";", so ["a=1; Path=/", "b=2"] becomes "a=1;
						// Path=/;b=2;".
						StringBuffer sb = new StringBuffer();
						Iterator cookieItemItr = cookie.iterator();
						while (cookieItemItr.hasNext()) {
							String cookieItem = (String) cookieItemItr.next();
							sb.append(cookieItem).append(";");
						}
						Logger.debug("test", "cookie count\uff1a " + cookie.size());
						AccountIdUtils.setCookie(sb.toString());
						ApiRequest.cookie = sb.toString();

						// 解析ssoSid
						Iterator ssoSidItr = cookie.iterator();
						while (ssoSidItr.hasNext()) {
							String cookieItem = (String) ssoSidItr.next();
							String str2Find = "Os_SSo_Sid=";
							int ssoSidStartIndex = cookieItem.indexOf(str2Find);
							if (ssoSidStartIndex == -1)
								continue;
							int ssoSidEndIndex = cookieItem.indexOf(";",
									ssoSidStartIndex);
							if (ssoSidEndIndex == -1)
								continue;
							String ssoSid = cookieItem.substring(
									ssoSidStartIndex + str2Find.length(),
									ssoSidEndIndex);
							AccountIdUtils.setSsoSid(ssoSid);
							break;
						}

						// 解析sso
						String sso = "Os_SSO_" + AccountIdUtils.getSsoSid();
						String ssoStr2Find = sso + "=";
						for (Iterator cookieIterator = cookie.iterator(); cookieIterator
								.hasNext();) {
							String cookieItem = (String) cookieIterator.next();
							int startIndex = cookieItem.indexOf(ssoStr2Find);
							if (startIndex == -1)
								continue;
							int endIndex = cookieItem.indexOf(";", startIndex);
							if (endIndex == -1)
								continue;
							sso = cookieItem.substring(startIndex
									+ ssoStr2Find.length(), endIndex);
							AccountIdUtils.setSso(sso);
							break;
						}

						Iterator rmKeyItr = cookie.iterator();
						while (rmKeyItr.hasNext()) {
							String cookieItem = (String) rmKeyItr.next();
							String str2Find = "RMKEY=";
							int rmKeyStartIndex = cookieItem.indexOf(str2Find);
							if (rmKeyStartIndex == -1)
								continue;
							int rmKeyEndIndex = cookieItem.indexOf(";",
									rmKeyStartIndex);
							if (rmKeyEndIndex == -1) {
								continue;
							}
							String rmKey = cookieItem.substring(
									rmKeyStartIndex + str2Find.length(),
									rmKeyEndIndex);
							AccountIdUtils.setRmKey(rmKey);
							break;
						}

						Iterator partIdItr = cookie.iterator();
						// cookiepartid
						while (partIdItr.hasNext()) {
							String cookieItem = (String) partIdItr.next();
							String str2Find = "cookiepartid=";
							int partidStartIndex = cookieItem.indexOf(str2Find);
							Logger.debug("test", "partidStartIndex: "
									+ partidStartIndex);
							if (partidStartIndex == -1) {
								continue;
							}
							int partidEndIndex = cookieItem.indexOf(";",
									partidStartIndex);
							if (partidEndIndex == -1) {
								continue;
							}
							String partid = cookieItem.substring(
									partidStartIndex + str2Find.length(),
									partidEndIndex);
							AccountIdUtils.setPartId(partid);
							break;
						}

						// uin
						Iterator uinItr = cookie.iterator();
						while (uinItr.hasNext()) {
							String cookieItem = (String) uinItr.next();
							String str2Find = "uin=";
							int uidStartIndex = cookieItem.indexOf(str2Find);
							if (uidStartIndex == -1) {
								continue;
							}
							int uidEndIndex = cookieItem.indexOf(";",
									uidStartIndex);
							if (uidEndIndex == -1) {
								continue;
							}
							String uid = cookieItem.substring(uidStartIndex
									+ str2Find.length(), uidEndIndex);
							AccountIdUtils.setUin(account, uid);
							break;
						}

						// 解析skin
						Iterator skinItr = cookie.iterator();
						while (skinItr.hasNext()) {
							String cookieItem = (String) skinItr.next();
							String str2Find = "cookiepartid";
							int skinStartIndex = cookieItem.indexOf(str2Find);
							Logger.debug("test", "skinStartIndex: "
									+ skinStartIndex);
							if (skinStartIndex == -1)
								continue;
							int skinEndIndex = cookieItem.indexOf("=",
									skinStartIndex);
							if ((skinEndIndex == -1)
									|| (skinEndIndex <= skinStartIndex
											+ str2Find.length() + 1)) {
								continue;
							}
							skinName = cookieItem.substring(skinStartIndex
									+ str2Find.length(), skinEndIndex);
							Logger.debug("test", "skin: " + skinName);

							break;
						}

						// mid
						int midStartIndex = locationValue.indexOf("mid=");
						if (midStartIndex != -1) {
							int midEndIndex = locationValue.indexOf("\n",
									midStartIndex);
							String midStr = midEndIndex != -1 ? locationValue
									.substring(midStartIndex + "mid=".length(),
											midEndIndex) : locationValue
									.substring(midStartIndex + "mid=".length());
							AccountIdUtils.setMid(midStr);
						}

						Iterator phoneNumberItr = cookie.iterator();
						while (phoneNumberItr.hasNext()) {
							String cookieItem = (String) phoneNumberItr.next();
							// 手机号
							String str2find = "LOGIN_USERNUMBER=";
							// The name is matched without regard to case, and the value is taken
							// from the original string.
							int phoneNumberStartIndex = cookieItem
									.toUpperCase().indexOf(
											str2find.toUpperCase());
							if (phoneNumberStartIndex == -1)
								continue;
							int phoneNumberEndIndex = cookieItem.indexOf(";",
									phoneNumberStartIndex);
							if (phoneNumberEndIndex == -1) {
								continue;
							}

							String phoneNumber = cookieItem
									.substring(phoneNumberStartIndex
											+ str2find.length(),
											phoneNumberEndIndex);
							AccountIdUtils.setUserNumber(account, phoneNumber);
							break;
						}

						// onSuccess runs only after every cookie field is stored. A success
						// redirect with no Set-Cookie header is reported as onError("-1", null)
						// instead.
						if (listener != null) {
							listener.onSuccess(null);
						}
					} else if (listener != null) {
						listener.onError("-1", null);
					}
				}
				// 登录失败
				else {
					Log.d("LoginUtils", "FailUrl:" + locationValue);
					try {
						// The error code is the text between "m=" and the next '&'; for example,
						// "...?m=104&ec=S025&x" gives errorCode "104" and lastErrorDetail "S025".
						// If either index is -1, substring throws and the catch below reports "-1"
						// with a fixed message.
						int mStartIndex = locationValue.indexOf("m=");
						int mEndIndex = locationValue.indexOf("&", mStartIndex);
						String errorCode = locationValue.substring(mStartIndex,
								mEndIndex).replace("m=", "");
						Log.d("LoginUtils", "errorCode:" + errorCode);
						// showMessage stays null for a code that errorMessages does not hold, and
						// the listener then gets a null message.
						String showMessage = null;

						if (errorMessages.containsKey(errorCode)) {
							showMessage = (String) errorMessages
									.get(errorCode);
						}

						lastErrorCode = errorCode;
						lastErrorDetail = "";
						// The ec detail is parsed in its own try, so a missing ec leaves
						// lastErrorDetail as "" without hiding the error code.
						try {
							int ecStartIndex = locationValue.indexOf("ec=");
							int ecEndIndex = locationValue.indexOf("&",
									ecStartIndex);
							String ecCode = locationValue.substring(
									ecStartIndex, ecEndIndex);
							ecCode = ecCode.replace("ec=", "");
							lastErrorDetail = ecCode;
						} catch (Exception e) {
						}

						listener.onError(errorCode, showMessage);

					} catch (Exception parseException) {
						listener.onError("-1", "\u770b\u6765\u9047\u5230\u70b9\u9ebb\u70e6\uff0c\u8bf7\u91cd\u65b0\u518d\u8bd5");
						parseException.printStackTrace();
					}

				}
			} catch (Exception e) {
				// Any other exception, such as a cast or lookup failing on the headers, is
				// reported as onError("-1", null).
				e.printStackTrace();
				Logger.debug("test", "e: " + e.toString());
				listener.onError("-1", null);
			}
		} else {
			if (listener != null)
				listener.onError("-1", null);
		}
	}

	/**
	 * Returns true when either the last m= code or the ec detail is a key in serverMessages; for
	 * example, code "104" or detail "S025" both return true.
	 */
	public static boolean hasKnownError() {
		return (serverMessages.containsKey(lastErrorCode)) || (serverMessages.containsKey(lastErrorDetail));
	}

	/**
	 * 7200000 ms is two hours. With no stored time, getLoginTime returns 0, so the first call
	 * counts as expired. The time is saved only when expired, so the window is measured from the
	 * last expired login, not the most recent one.
	 */
	private static boolean isLoginTimeExpired(String account, long time) {
		boolean expired = false;
		if (time - LoginUtils.getLoginTime(account) >= 7200000L) {
			expired = true;
			saveLoginTime(account, time);
		}
		return expired;
	}

	private static long getLoginTime(String account) {
		return PreferenceUtils.getLong("lt", timeKey(account), 0L);
	}

	private static String timeKey(String account) {
		// For example, account "abc" gives the key "ltk_abc".
		return String.format("%s_%s", "ltk", account);
	}

	/**
	 * Builds an application/x-www-form-urlencoded body; account "a b" and password "p&1" give
	 * "UserName=a+b&Password=p%261&auto=1". If encoding throws, the exception is printed and
	 * whatever was appended so far is returned.
	 */
	static final String buildLoginBody(String account, String password) {
		StringBuilder buffer = new StringBuilder();
		try {
			buffer.append(URLEncoder.encode("UserName", "UTF-8"))
					.append("=").append(URLEncoder.encode(account, "UTF-8")); // 用户名
			buffer.append("&");
			buffer.append(URLEncoder.encode("Password", "UTF-8"))
					.append("=")
					.append(URLEncoder.encode(password,
							"UTF-8")); // 密码
			buffer.append("&");
			buffer.append(URLEncoder.encode("auto", "UTF-8"))
					.append("=").append(URLEncoder.encode("1", "UTF-8")); // 自动登录
		} catch (Exception e) {
			e.printStackTrace();
		}
		return buffer.toString();
	}

	/**
	 * Appends VerifyCode and verifyAgentId, both URL-encoded, after the plain login body.
	 */
	static final String buildLoginBodyWithCode(String account, String password,
										String code, String cookie) {
		StringBuilder buffer = new StringBuilder(buildLoginBody(account, password));
		try {
			buffer.append("&");
			buffer.append(URLEncoder.encode("VerifyCode", "UTF-8")).append("=")
					.append(URLEncoder.encode(code, "UTF-8")); // 验证码
			buffer.append("&");
			buffer.append(URLEncoder.encode("verifyAgentId", "UTF-8"))
					.append("=").append(URLEncoder.encode(cookie, "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return buffer.toString();
	}

	/**
	 * Parameters are appended in a fixed order: base, "&v=1", "&shortAddr=", "&isnotnotify=1".
	 * Calling this method also records the login time when two hours have passed, because of
	 * isLoginTimeExpired. If building the URL throws, the exception is printed and the URL built
	 * so far, or null, is returned.
	 */
	private URL buildLoginUrl(String account,
			String v) {
		if (useRdHost)
			loginUrl = "http://login.dev.example/Login/Login.ashx?&f=1&w=1&c=1&_lv=0.2&_fv=66&atl=1&clientId=YOUR_CLIENT_ID&loginFailureUrl=http%3A%2F%2Fweb.dev.example:8082%2F&loginSuccessUrl=http%3A%2F%2Fweb.dev.example:8082%2Fhtml%2Fwelcome.html";
		else if (useTsHost) {
			loginUrl = "http://web.staging.example:18082/Login/Login.ashx?&f=1&w=1&c=1&_lv=0.2&_fv=66&atl=1&clientId=YOUR_CLIENT_ID&loginFailureUrl=http%3A%2F%2Fweb.staging.example:18082%2F&loginSuccessUrl=http%3A%2F%2Fweb.staging.example:18082%2Fhtml%2Fwelcome.html";
		}
		URL url = null;
		try {
			if (v != null) {
				url = new URL(loginUrl + "&v=1");
			} else {
				url = new URL(loginUrl);

			}

			if (shortAddr != null) {
				// "&ver=66" is encoded inside the shortAddr value, so "/abc" becomes
				// "%2Fabc%26ver%3D66" in GBK encoding.
				url = new URL(url.toString() + "&shortAddr="
						+ URLEncoder.encode(shortAddr + "&ver=66", "GBK"));

			}
			if (!isLoginTimeExpired(account,  System.currentTimeMillis())) {
				noNotify = true;
			}
			if (noNotify) {
				url = new URL(url.toString() + "&isnotnotify=1");

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return url;
	}

	public LoginUtils setShortAddr(String shortAddr) {
		// The fixed host prefix is removed, leaving only the rest of the short address.
		this.shortAddr = shortAddr.replace("http://y.10086.cn", "");
		return this;
	}

	public LoginUtils setNoNotify(boolean noNotify) {
		this.noNotify = noNotify;
		return this;
	}

	/**
	 * These values are static, so the last outcome is shared across every instance and thread.
	 */
	private static String lastErrorCode = "";
	private static String lastErrorDetail = "";
	public static final List errorCodes = new ArrayList();
	/**
	 * Maps the m= code parsed in decodeResponse's failure branch to the message passed to onError.
	 */
	public static HashMap errorMessages;
	static {
		errorCodes.add("0");
		errorCodes.add("11");
		errorCodes.add("103");
		errorCodes.add("104");
		errorCodes.add("201");
		errorCodes.add("202");
		errorCodes.add("203");
		errorCodes.add("204");
		errorCodes.add("205");
		errorCodes.add("S025");
		errorMessages = new HashMap();
		errorMessages.put("0", "系统检测您可能不在常用地区登录邮箱，为了帐号安全性，请输入图片验证码");
		errorMessages.put("1", "用户名或密码错误，请重新输入,密码大小写必须正确。");
		errorMessages.put("2", "别名或手机号码不存在，请重新输入");
		errorMessages.put("3", "您的帐户已注销，如果要继续使用邮箱，请重新注册");
		errorMessages.put("4", "您的账户还没有开通邮箱，请通过注册入口注册");
		errorMessages.put("5", "由于手机号码欠费停机或者其它原因，您的139邮箱账号已被暂时冻结");
		errorMessages.put("6", "操作错误次数达到了系统限制，请在30分钟后再试");
		errorMessages.put("7", "系统繁忙，请稍候重试");
		errorMessages.put("10", "由于手机号码欠费停机或者其它原因，您的139邮箱账号已被暂时冻结");
		errorMessages.put("11", "您登录次数过于频繁，为保障安全，请输入图片验证码");
		errorMessages.put("24", "邮箱需验证身份后才可登录，请编辑短信JS发送到10658139或电脑访问mail.10086.cn按提示登录");
		errorMessages.put("100", "请输入别名或手机号码");
		errorMessages.put("101", "请输入邮箱密码");
		errorMessages.put("102", "邮箱密码不能超过30个字符");
		errorMessages.put("103", "您登录次数过于频繁，为保障安全，请输入图片验证码");
		errorMessages.put("104", "您输入的验证码不正确,请重新输入");
		errorMessages.put("201", "请输入验证码");
		errorMessages.put("202", "验证码错误，请重新输入");
		errorMessages.put("203", "验证码异常，请重试");
		errorMessages.put("204", "验证码已失效，请重新输入");
		errorMessages.put("205", "您验证码操作太过频繁，请稍后再试");
		errorMessages.put("999", "系统繁忙，请稍候重试");
	}
	/**
	 * Only the keys of this map are read, by hasKnownError; several S and MW codes all map to
	 * "S001".
	 */
	private static HashMap serverMessages = new HashMap();

	static {
		
		serverMessages.put("0", "系统检测您可能不在常用地区登录邮箱，为了帐号安全性，请输入图片验证码");
		serverMessages.put("1", "您输入的用户名或密码错误，请重新输入");
		serverMessages.put("2", "别名或手机号码不存在，请重新输入");
		serverMessages.put("3", "您的帐户已注销，如果要继续使用邮箱，请重新注册");
		serverMessages.put("4", "您的账户还没有开通邮箱，请通过注册入口注册");
		serverMessages.put("5", "由于手机号码欠费停机或者其它原因，您的139邮箱账号已被暂时冻结");
		serverMessages.put("10", "由于手机号码欠费停机或者其它原因，您的139邮箱账号已被暂时冻结");
		serverMessages.put("11", "输错次数过多，请输入图片验证码");
		serverMessages.put("24", "邮箱需验证身份后才可登录，请编辑短信JS发送到10658139或电脑访问mail.10086.cn按提示登录");
		serverMessages.put("S025", "异地登录需要图片验证码");
		serverMessages.put("S026", "强制修改密码");
		serverMessages.put("100", "请输入别名或手机号码");
		serverMessages.put("101", "请输入邮箱密码");
		serverMessages.put("102", "邮箱密码不能超过30个字符");
		serverMessages.put("103", "您登录次数过于频繁，为保障安全，请输入图片验证码");
		serverMessages.put("104", "您输入的验证码不正确,请重新输入");
		serverMessages.put("201", "请输入验证码");
		serverMessages.put("202", "验证码错误，请重新输入");
		serverMessages.put("203", "验证码异常，请重试");
		serverMessages.put("204", "验证码已失效，请重新输入");
		serverMessages.put("205", "您验证码操作太过频繁，请稍后再试");
		serverMessages.put("999", "系统繁忙，请稍候重试");
		serverMessages.put("S001", "S001");
		serverMessages.put("S003", "S001");
		serverMessages.put("S010", "S001");
		serverMessages.put("S006", "S001");
		serverMessages.put("S024", "S001");
		serverMessages.put("S219", "S001");
		serverMessages.put("S011", "S001");
		serverMessages.put("MW0005", "S001");
		serverMessages.put("MW0008", "S001");
		serverMessages.put("MW0009", "S001");

	}

	final static HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

	/**
	 * 从本地数据中登陆
	 */
	public final void loginWithStoredAccount() {
		String name = AccountConfig.getAccount();
		String password = AccountConfig.getPassword();
		// When either stored value is empty, this returns without starting a thread or calling the
		// listener.
		if (StringUtils.isEmpty(name) || StringUtils.isEmpty(password)) {
			return;
		}
		new Thread(new LoginTask(this, name, password)).start();
	}

	/**
	 * 登陆
	 * 
	 * @param name
	 *            139邮箱用户名
	 * @param password
	 *            139邮箱密码
	 */
	public final void login(String name, String password) {
		Logger.debug("test", "login");
		// The login runs on a new thread, so this returns at once and the listener is called on
		// that thread.
		new Thread(new LoginTask(this, name, password)).start();
	}

	/**
	 * 带验证码登陆
	 * 
	 * @param name
	 *            139邮箱用户名
	 * @param password
	 *            139邮箱密码
	 * @param v
	 *            验证码cookie
	 * @param verifyCode
	 *            验证码
	 */
	public final void loginWithVerifyCode(String name, String password,
			String v, String verifyCode) {
		// v is passed along as the agent id for the verify-code request, and the work runs on a
		// new thread like login.
		new Thread(new LoginWithCodeTask(this, name, password, v, verifyCode))
				.start();
	}
}
