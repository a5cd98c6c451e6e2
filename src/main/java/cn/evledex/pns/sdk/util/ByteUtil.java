package cn.evledex.pns.sdk.util;

/**
 * 大端字节序的数值转换及十六进制工具
 */
public class ByteUtil {

	/** 读取2字节无符号数 */
	public static int byte2short(byte[] b, int pos) {
		// The 0xff masks stop sign extension. Bytes 0x01 0xFF give 511, and 0xFF 0xFF gives 65535.
		return ((b[pos] & 0xff) << 8) | (b[pos + 1] & 0xff);
	}

	public static int byte2int(byte[] b, int pos) {
		// The result is negative when the top bit of the first byte is set.
		return ((b[pos] & 0xff) << 24) | ((b[pos + 1] & 0xff) << 16) | ((b[pos + 2] & 0xff) << 8) | (b[pos + 3] & 0xff);
	}

	public static void short2byte(int value, byte[] b, int pos) {
		// Only the low 16 bits are written; higher bits are dropped.
		b[pos] = (byte) (value >> 8);
		b[pos + 1] = (byte) value;
	}

	public static void sint2byte(int value, byte[] b, int pos) {
		b[pos] = (byte) (value >> 24);
		b[pos + 1] = (byte) (value >> 16);
		b[pos + 2] = (byte) (value >> 8);
		b[pos + 3] = (byte) value;
	}

	public static byte[] short2bytes(short value) {
		byte[] b = new byte[2];
		short2byte(value, b, 0);
		return b;
	}

	public static byte[] int2bytes(int value) {
		byte[] b = new byte[4];
		sint2byte(value, b, 0);
		return b;
	}

	public static short bytes2short(byte[] b) {
		// The short cast makes 0xFF 0xFF equal -1, unlike byte2short.
		return (short) byte2short(b, 0);
	}

	public static int bytes2int(byte[] b) {
		return byte2int(b, 0);
	}

	public static byte[] hexStringToBytes(String hex) {
		if (hex == null) {
			return new byte[0];
		}
		// An odd final character is ignored, and non-hex pairs throw NumberFormatException.
		byte[] b = new byte[hex.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return b;
	}

	public static String bytesToHexString(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			// Output is lower-case, two characters per byte.
			sb.append(Character.forDigit((x >> 4) & 0x0f, 16)).append(Character.forDigit(x & 0x0f, 16));
		}
		return sb.toString();
	}
}
