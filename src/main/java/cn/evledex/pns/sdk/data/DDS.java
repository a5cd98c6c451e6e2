package cn.evledex.pns.sdk.data;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 应用数据目录下的小文件存储（推送地址、deviceId、uid）
 */
public class DDS {

	private final File file;

	public DDS(Context context, String path) {
		// path is appended to the data directory unchanged, so it must start with "/".
		file = new File(context.getApplicationInfo().dataDir + path);
	}

	/**
	 * A missing file, a read error or blank content all give null. The content is trimmed.
	 */
	private String read() {
		if (!file.exists()) {
			return null;
		}
		try (FileInputStream in = new FileInputStream(file)) {
			byte[] buf = new byte[(int) file.length()];
			int off = 0;
			while (off < buf.length) {
				int n = in.read(buf, off, buf.length - off);
				// Stops early if the file shrank, and only the bytes actually read are decoded.
				if (n < 0) {
					break;
				}
				off += n;
			}
			String value = new String(buf, 0, off, "UTF-8").trim();
			return value.length() == 0 ? null : value;
		} catch (IOException e) {
			return null;
		}
	}

	private void write(String value, boolean append) {
		// Write errors are printed, not thrown, so callers cannot tell whether a write failed.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file, append)) {
			out.write(value.getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** @return "host:port" */
	public String readDns() {
		// Every read returns the whole file. The path given to the constructor decides what it
		// holds.
		return read();
	}

	public String readDeviceId() {
		return read();
	}

	public void saveDeviceId(String deviceId) {
		if (deviceId != null) {
			write(deviceId, false);
		}
	}

	public String readUid() {
		return read();
	}

	/**
	 * @param append 为true时追加在已有uid之后（以空格分隔）
	 */
	public void saveUid(String uid, boolean append) {
		// The space separator is added only when appending to a file that already exists.
		write(append && file.exists() ? " " + uid : uid, append);
	}

	public void deleteFile() {
		file.delete();
	}
}
