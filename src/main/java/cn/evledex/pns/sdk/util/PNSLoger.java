/*
 * Static logging facade whose level methods (v, d, i, w, e) each write to Android's Log and append
 * the same message to the debug file through PnsEvtLogUtil, but only while PushManager.isDebug is
 * true; otherwise every call does nothing. The one-argument v uses the fixed tag. dumpHex and
 * dumpAscii turn byte ranges into printable text.
 */
package cn.evledex.pns.sdk.util;

import android.util.Log;

import cn.evledex.pns.sdk.PushManager;

import java.io.PrintStream;
import java.io.UnsupportedEncodingException;

public class PNSLoger {

	public final static int VERBOSE = 0;
	public final static int DEBUG = 1;
	public final static int INFO = 2;
	public final static int WARN = 3;
	public final static int ERROR = 4;

	private static final String TAG = "rich_push";
	private static final boolean _DEBUG = true;

	protected static int level = ERROR;
	protected static PrintStream logOutput = null;

	public static final void d(String tag, String msg) {
		if (PushManager.isDebug) {
			Log.d(tag, msg);
			PnsEvtLogUtil.writeLogToFile(msg);
		}
	}

	public static final void d(String tag, String msg, Throwable t) {
		if (PushManager.isDebug) {
			Log.d(tag, msg, t);
			PnsEvtLogUtil.writeLogToFile(msg);
		}
	}

	private static final String hexDigits = "0123456789abcdef";

	public static final String dumpAscii(byte[] buf, int off, int len) {
		try {
			// The fallback text is returned only if the charset name is rejected; off and len are
			// not clamped here, so they must lie inside buf.
			return new String(buf, off, len, "US-ASCII");
		} catch (UnsupportedEncodingException e) {
			return "Can not decode as US-ASCII.";
		}
	}

	public static final String dumpHex(byte[] buf, int off, int len) {

		StringBuilder sb = new StringBuilder();

		// Clamps the end to the buffer length, so an overlong len stops at the last byte; e.g. off
		// 2 and len 10 on a 5-byte buffer print bytes 2 to 4.
		int count = Math.min(off + len, buf.length);

		for (int i = off; i < count; ++i) {

			byte b = buf[i];

			// The unsigned shift and mask give the high and low nibble, so byte -1 prints as "ff"
			// and 10 as "0a".
			sb.append(" ").append(hexDigits.charAt((b >>> 4) & 0x0F))
					.append(hexDigits.charAt(b & 0x0F));

		}

		// Each byte adds a leading space, so dropping the first character gives "0a ff"; an empty
		// range returns an empty string.
		if (sb.length() > 1) {
			return sb.substring(1);
		}

		return sb.toString();
	}

	public static final void e(String tag, String msg) {
		if (PushManager.isDebug) {
			Log.e(tag, msg);
			PnsEvtLogUtil.writeLogToFile(msg);
		}
	}

	public static final void e(String tag, String msg, Throwable t) {
		if (PushManager.isDebug) {
			Log.e(tag, msg, t);
			PnsEvtLogUtil.writeLogToFile(msg);
		}
	}

	public static final void i(String tag, String msg) {
		if (PushManager.isDebug) {
			Log.i(tag, msg);
			PnsEvtLogUtil.writeLogToFile(msg);
		}
	}

	public static final void i(String tag, String msg, Throwable t) {
		if (PushManager.isDebug) {
			Log.i(tag, msg, t);
			PnsEvtLogUtil.writeLogToFile(msg);
		}
	}

	public static void setLevel(int level) {
		PNSLoger.level = level;
	}

	public static void setLogOutput(PrintStream stream) {
		logOutput = stream;
	}

	public static final void v(String msg) {
		if (PushManager.isDebug) {
			Log.v(TAG, msg);
			PnsEvtLogUtil.writeLogToFile(msg);
		}
	}

	public static final void v(String tag, String msg) {
		if (PushManager.isDebug) {
			Log.v(tag, msg);
			PnsEvtLogUtil.writeLogToFile(msg);
		}
	}

	public static final void v(String tag, String msg, Throwable t) {
		if (PushManager.isDebug) {
			Log.v(tag, msg, t);
			PnsEvtLogUtil.writeLogToFile(msg);
		}
	}

	public static final void w(String tag, String msg) {
		if (PushManager.isDebug) {
			Log.w(tag, msg);
			PnsEvtLogUtil.writeLogToFile(msg);
		}
	}

	public static final void w(String tag, String msg, Throwable t) {
		if (PushManager.isDebug) {
			Log.w(tag, msg, t);
			PnsEvtLogUtil.writeLogToFile(msg);
		}
	}

}
