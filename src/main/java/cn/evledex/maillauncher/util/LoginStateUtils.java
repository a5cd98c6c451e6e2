/*
 * Saves a per-account login state in the preferences file "lsc", under the key "e_" plus the
 * account, such as "e_abc". A null account becomes "e_null".
 */
package cn.evledex.maillauncher.util;

public class LoginStateUtils
{

	private final static String SP_KEY_PREFIX = "e_";
	private final static String SP_LSC_NAME = "lsc";

	public final static LoginState getLoginState(String account)
	{
		String loginState = PreferenceUtils.getStringValue(SP_LSC_NAME,
				SP_KEY_PREFIX + account, "0");

		// Missing or unrecognised values read as LOGIN, and only a stored "1" gives LOGOUT.
		return LoginState.LOGIN.getValue().equals(loginState) ? LoginState.LOGIN
				: LoginState.LOGOUT.getValue().equals(loginState) ? LoginState.LOGOUT
						: LoginState.LOGIN;
	}

	public final static void setLoginState(String account, LoginState loginSate)
	{
		PreferenceUtils.putString(SP_KEY_PREFIX + account,
				loginSate.getValue(), SP_LSC_NAME);
	}

}
