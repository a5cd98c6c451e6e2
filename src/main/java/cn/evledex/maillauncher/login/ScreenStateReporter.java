package cn.evledex.maillauncher.login;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.evledex.fmk.appupdate.DownloadProgressCallback;
import cn.evledex.maillauncher.callback.ResultCallback;
import cn.evledex.maillauncher.util.AppInfoHelper;
import cn.evledex.maillauncher.util.Logger;
import cn.evledex.sdk.net.task.RequestTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;

/**
 * 向更新服务上报版本和渠道，保存服务端返回的新版本信息，并负责下载安装包
 */
public class ScreenStateReporter {

	private static final String REPORT_URL = "http://update.mailhost.example/report";

	/**
	 * -1 means no update. These fields are volatile because the report thread writes them and
	 * other threads read them.
	 */
	private static volatile int updateType = -1;
	private static volatile String versionName;
	private static volatile String updateDescription;
	private static volatile String downloadUrl;

	/**
	 * 在后台线程上报，callback可为null；成功时onSuccess得到更新类型
	 */
	public static void report(Context context, final ResultCallback callback) {
		// The query is built on the calling thread, so context is never used on the background
		// thread.
		final String query = "version=" + AppInfoHelper.getInstance(context).getVersionCode()
				+ "&channel=" + encode(AppInfoHelper.getChannel(context));
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection con = null;
				try {
					con = RequestTask.open(REPORT_URL + "?" + query, null);
					int code = con.getResponseCode();
					if (code != HttpURLConnection.HTTP_OK) {
						throw new IllegalStateException("report http " + code);
					}
					// A non-numeric type throws NumberFormatException, which ends in onError with
					// the old values kept.
					parse(RequestTask.read(con.getInputStream()));
					if (callback != null) {
						callback.onSuccess(String.valueOf(updateType));
					}
				} catch (Exception e) {
					Logger.debug("ScreenStateReporter", "report failed: " + e);
					if (callback != null) {
						callback.onError("-1", e.toString());
					}
				} finally {
					if (con != null) {
						con.disconnect();
					}
				}
			}
		}).start();
	}

	// 返回内容为key=value行：type、version、description、url
	private static void parse(String body) {
		// Keys missing from the body reset to -1 or null. A repeated key overwrites the earlier
		// one. Lines without '=' are skipped, and trim removes any '\r'.
		int type = -1;
		String name = null, description = null, url = null;
		for (String line : body.split("\n")) {
			int eq = line.indexOf('=');
			if (eq < 0) {
				continue;
			}
			String key = line.substring(0, eq).trim();
			String value = line.substring(eq + 1).trim();
			if ("type".equals(key)) {
				type = Integer.parseInt(value);
			} else if ("version".equals(key)) {
				name = value;
			} else if ("description".equals(key)) {
				description = value;
			} else if ("url".equals(key)) {
				url = value;
			}
		}
		versionName = name;
		updateDescription = description;
		downloadUrl = url;
		// updateType is written last. A thread that reads the new type through the volatile field
		// also sees the new name, description and url.
		updateType = type;
	}

	private static String encode(String value) {
		try {
			// A null value becomes an empty parameter. UTF-8 is always supported, so the empty
			// fallback only satisfies the checked exception.
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	/** @return 0强制更新，1可选更新，-1没有新版本 */
	public static int getUpdateType() {
		return updateType;
	}

	public static String getVersionName() {
		return versionName;
	}

	public static String getUpdateDescription() {
		return updateDescription;
	}

	public static String getDownloadUrl() {
		return downloadUrl;
	}

	/** 用户已确认更新，不再提示 */
	public static void onUpdateConfirmed() {
		// Only the type is cleared. The version, description and url keep the last report's
		// values.
		updateType = -1;
	}

	/**
	 * 在后台线程下载到应用目录，报告进度，完成后交给系统安装
	 */
	public static void startDownload(final Context context, final String url, final String versionName,
			final DownloadProgressCallback callback) {
		// callback must not be null, and every progress call comes from the download thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				int progress = 0;
				HttpURLConnection con = null;
				try {
					con = RequestTask.open(url, null);
					if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
						throw new IllegalStateException("download http " + con.getResponseCode());
					}
					// This is -1 when the server sends no length. Progress then stays 0 and the
					// size check below is skipped.
					long total = con.getContentLength();
					// The name comes from versionName, so downloading the same version again
					// overwrites the file.
					File apk = new File(context.getFilesDir(), "maillauncher_" + versionName + ".apk");
					InputStream in = con.getInputStream();
					FileOutputStream out = new FileOutputStream(apk);
					try {
						byte[] buf = new byte[8192];
						long done = 0;
						int n;
						while ((n = in.read(buf)) != -1) {
							out.write(buf, 0, n);
							done += n;
							// Example: 3,000,000 of 6,000,000 bytes gives 50. The long multiply
							// avoids int overflow, and only changed percentages are reported.
							int now = total > 0 ? (int) (done * 100 / total) : 0;
							if (now != progress) {
								progress = now;
								callback.onProgress(DownloadProgressCallback.TYPE_DOWNLOADING, progress);
							}
						}
					} finally {
						out.close();
						in.close();
					}
					// A short file is treated as a failure and reported as TYPE_TIMEOUT instead of
					// being installed.
					if (total > 0 && apk.length() != total) {
						throw new IllegalStateException("download incomplete");
					}
					callback.onProgress(DownloadProgressCallback.TYPE_DONE, 100);
					Intent install = new Intent(Intent.ACTION_VIEW);
					install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
					// NEW_TASK is required because context may not be an Activity.
					install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(install);
				} catch (Exception e) {
					Logger.debug("ScreenStateReporter", "download failed: " + e);
					// Every failure, HTTP errors included, reports TYPE_TIMEOUT with the last
					// percentage reached.
					callback.onProgress(DownloadProgressCallback.TYPE_TIMEOUT, progress);
				} finally {
					if (con != null) {
						con.disconnect();
					}
				}
			}
		}).start();
	}
}
