package cn.evledex.maillauncher.util;

public class StringUtils {

	private static final String ALLOWED_SYMBOLS = "_~@#$^";

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * 是否含有字母、数字及_~@#$^以外的字符
	 */
	public static boolean hasInvalidChars(String str) {
		if (str == null) {
			return false;
		}
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			// Only ASCII letters and digits count, so accented or Chinese letters are invalid.
			// Null and empty return false.
			boolean valid = (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
					|| ALLOWED_SYMBOLS.indexOf(c) >= 0;
			if (!valid) {
				return true;
			}
		}
		return false;
	}
}
