package cn.evledex.common.util;

/**
 * 密码规则校验，返回0表示通过，否则为AccountValidator中提示信息的编号
 */
public class PasswordChecker {

	/**
	 * Checks run in this order and the first match wins. For example, an all-digit password of 6
	 * or 7 characters returns 7 even if it equals the account.
	 */
	public static int check(String pwd, String account) {
		if (pwd == null || pwd.length() == 0) {
			return 1;
		}
		if (pwd.length() < 6 || pwd.length() > 30) {
			return 2;
		}
		if (pwd.matches("[0-9]+") && pwd.length() < 8) {
			return 7;
		}
		if (pwd.equals(account)) {
			return 6;
		}
		if (isRepeatedBlock(pwd)) {
			return 4;
		}
		if (isStraightRun(pwd)) {
			return 5;
		}
		return 0;
	}

	// 整个密码由同一个字符或字符块重复组成，如aaaaaa、abcabc
	private static boolean isRepeatedBlock(String pwd) {
		int len = pwd.length();
		// block goes only up to len/2, so the whole password never counts as a repeat of itself.
		// For example, "abcabc" matches at block 3.
		for (int block = 1; block <= len / 2; block++) {
			if (len % block != 0) {
				continue;
			}
			String unit = pwd.substring(0, block);
			boolean repeated = true;
			for (int i = block; i < len && repeated; i += block) {
				repeated = pwd.startsWith(unit, i);
			}
			if (repeated) {
				return true;
			}
		}
		return false;
	}

	// 整个密码为相邻字符的顺序或倒序串联，如123456、abcdef、654321
	private static boolean isStraightRun(String pwd) {
		// charAt(1) needs at least two characters. check only calls this after the length test has
		// passed, so there are at least 6.
		int step = pwd.charAt(1) - pwd.charAt(0);
		if (step != 1 && step != -1) {
			return false;
		}
		for (int i = 2; i < pwd.length(); i++) {
			// This compares char code differences, so "cba" matches with step -1 but "aceg" does
			// not.
			if (pwd.charAt(i) - pwd.charAt(i - 1) != step) {
				return false;
			}
		}
		return true;
	}
}
