package cn.evledex.maillauncher.login;

import cn.evledex.maillauncher.util.AccountConfig;
import cn.evledex.maillauncher.util.PreferenceUtils;

/**
 * 保存登录返回的帐号标识（cookie、sid、uin等）
 */
public class AccountIdUtils {

	/**
	 * Every value here is stored in this one preferences file.
	 */
	private static final String SP_NAME = "account_ids";

	/** 手机号帐号 */
	public static final int ACCOUNT_TYPE_MOBILE = 1;
	/** 别名帐号 */
	public static final int ACCOUNT_TYPE_ALIAS = 2;

	private static void put(String key, String value) {
		PreferenceUtils.putString(key, value, SP_NAME);
	}

	private static String get(String key) {
		return PreferenceUtils.getStringValue(SP_NAME, key, null);
	}

	public static void setCookie(String cookie) {
		put("cookie", cookie);
	}

	public static void setSsoSid(String ssoSid) {
		put("sso_sid", ssoSid);
	}

	public static String getSsoSid() {
		return get("sso_sid");
	}

	public static void setSso(String sso) {
		put("sso", sso);
	}

	public static void setRmKey(String rmKey) {
		put("rmkey", rmKey);
	}

	public static void setPartId(String partId) {
		put("part_id", partId);
	}

	public static void setMid(String mid) {
		put("mid", mid);
	}

	public static String getMid() {
		return get("mid");
	}

	public static void setUin(String account, String uin) {
		// The account is part of the key, so each account keeps its own uin and user number.
		put("uin_" + account, uin);
	}

	public static String getUin(String account) {
		return get("uin_" + account);
	}

	public static void setUserNumber(String account, String userNumber) {
		put("user_number_" + account, userNumber);
	}

	/**
	 * 手机号（1开头的11位数字，可带86前缀）为手机号帐号，其余为别名
	 */
	public static int getAccountType(String account) {
		// A 1 followed by exactly ten digits counts as mobile, with or without a leading 86. A "+"
		// prefix, spaces or null make the account an alias.
		if (account != null && account.matches("(86)?1[0-9]{10}")) {
			return ACCOUNT_TYPE_MOBILE;
		}
		return ACCOUNT_TYPE_ALIAS;
	}

	/**
	 * @return 该帐号为已保存帐号时的密码，否则为null
	 */
	public static String getPwd(String account) {
		// Only the one account saved in AccountConfig has a password. Any other account, including
		// null, gets null.
		if (account != null && account.equals(AccountConfig.getAccount())) {
			return AccountConfig.getPassword();
		}
		return null;
	}
}
