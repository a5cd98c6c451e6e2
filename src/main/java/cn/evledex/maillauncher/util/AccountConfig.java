/*
 * Static accessors for account settings kept in the CONFIG_ACCOUNT preference file: the account
 * name, the Base64-encoded password, the save-password and auto-login flags, the mail URL and the
 * last login time. Getters pass the file name first and setters pass it last, following
 * PreferenceUtils' argument order for each call.
 */
package cn.evledex.maillauncher.util;

public class AccountConfig {
	private static final String KEY_CONFIG_ENCRYPTION_PASSWORD = "config_encryption_password_key";
	private static final String KEY_IS_SAVE_PASSWORD = "is_save_password";
	private static final String KEY_CONFIG_ACCOUNT_KEY       = "config_account_key";
	private static final String CONFIG_ACCOUNT         = "config_account";
	private static final String KEY_IS_AUTOLOGIN       = "is_auto_login";
	private static final String KEY_139_MAIL_URL       = "139_mail_url";
	private static final String KEY_LOGIN_TIME         = "login_time";
	
	/**
	 * 获取当前账号
	 */
	public static String getAccount() {
		return PreferenceUtils.getStringValue(CONFIG_ACCOUNT,
				KEY_CONFIG_ACCOUNT_KEY, null);
	}
	
	/**
	 * 设置是否保存密码
	 */
	public static void setSavePassword(Boolean isSave) {
		PreferenceUtils.putBoolean(KEY_IS_SAVE_PASSWORD,
				isSave, CONFIG_ACCOUNT);
	}
	
	/**
	 * 保存密码，编码后保存
	 */
	public static void savePassword(String plainText) {
		// getBytes uses the platform default charset, and a null plainText throws
		// NullPointerException here.
		String encryptionPwd = new String(Base64.encode(plainText.getBytes()));
		Logger.debug("test", "encryptionPwd: ***");
		PreferenceUtils.putString(KEY_CONFIG_ENCRYPTION_PASSWORD,
				encryptionPwd, CONFIG_ACCOUNT);
	}
	
	/**
	 * 保存当前账号和密码
	 */
	public static void saveAccount(String account, String password) {
		PreferenceUtils.putString(KEY_CONFIG_ACCOUNT_KEY,
				account, CONFIG_ACCOUNT);
		// 密码需要进行加密保存
		savePassword(password);
	}
	
	/**
	 * 获取当前账号密码
	 */
	public static String getPassword() {
		// Returns the decoded plain text, not the stored encoded form.
		return readPassword();
	}
	
	/**
	 * 设置是否自动登录
	 */
	public static void setAutoLogin(Boolean isAutoLogin) {
		PreferenceUtils.putBoolean(KEY_IS_AUTOLOGIN,
				isAutoLogin, CONFIG_ACCOUNT);
	}
	
	/**
	 * 设置139邮箱URL
	 */
	public static void setMailUrl(String mailUrl) {
		PreferenceUtils.putString(KEY_139_MAIL_URL,
				mailUrl, CONFIG_ACCOUNT);
	}
	
	/**
	 * 获取明文密码
	 */
	public static String readPassword() {
		String password = null;
		String encryptionPwd = PreferenceUtils.getStringValue(CONFIG_ACCOUNT,
				KEY_CONFIG_ENCRYPTION_PASSWORD, null);
		// When StringUtils.isEmpty reports that nothing is stored, null is returned and no
		// decoding is done.
		if (!StringUtils.isEmpty(encryptionPwd)) {
			password = new String(Base64.decode(encryptionPwd));
		}
		Logger.debug("password: ***");
		return password;
	}
	
	/**
	 * 设置上次登录成功时间
	 */
	public static void setLoginTime(String loginTime) {
		PreferenceUtils.putString(KEY_LOGIN_TIME,
				loginTime, CONFIG_ACCOUNT);
	}
	
	/**
	 * 是否保存密码
	 */
	public static boolean isSavePassword() {
		// Defaults to true when the flag has never been written.
		return PreferenceUtils.getBoolean(CONFIG_ACCOUNT, KEY_IS_SAVE_PASSWORD, true);
	}
	
	/**
	 * 是否自动登录
	 */
	public static boolean isAutoLogin() {
		// Also defaults to true when unset, so with no stored flag auto-login counts as enabled.
		return PreferenceUtils.getBoolean(CONFIG_ACCOUNT, KEY_IS_AUTOLOGIN, true);
	}
	
	/**
	 * 获取139邮箱URL
	 */
	public static String getMailUrl() {
		// Returns null when no URL has been saved.
		return PreferenceUtils.getStringValue(CONFIG_ACCOUNT,
				KEY_139_MAIL_URL, null);
	}
	
	/**
	 * 获取上次登录成功时间
	 */
	public static String getLoginTime() {
		return PreferenceUtils.getStringValue(CONFIG_ACCOUNT,
				KEY_LOGIN_TIME, null);
	}
}
