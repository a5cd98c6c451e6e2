/*
 * Checks passwords and aliases and maps numeric error codes to Chinese user messages. Both
 * validators return the string "0" on success, so callers compare the result with "0" instead of
 * testing for null.
 */
package cn.evledex.maillauncher.util;

import cn.evledex.common.util.PasswordChecker;
import cn.evledex.maillauncher.login.AccountIdUtils;

import java.util.HashMap;

public class AccountValidator
{

	/**
	 * Keys are boxed Integer codes 1 to 7, matching what PasswordChecker.check returns. The raw
	 * HashMap is why get needs casts.
	 */
	private static final HashMap errorMessages = new HashMap();

	static
	{
		errorMessages.put(1, "密码不能为空");
		errorMessages.put(2, "密码必须为6-30位");
		errorMessages.put(3, "密码不支持_~@#$^以外的特殊符号");
		errorMessages.put(4, "密码不能为字符串联块");
		errorMessages.put(5, "密码不能有太多字符串联");
		errorMessages.put(6, "密码不能为用户帐号");
		errorMessages.put(7, "纯数字密码必须为8-30位");
	}

	/**
	 * 校验密码
	 * 
	 * @param pwd
	 * @param account
	 * @return 校验通过返回"0"，否则返回错误提示
	 */
	public static final String validatePassword(String pwd, String account)
	{
		// Characters rejected by StringUtils.hasInvalidChars are reported as code 3 before
		// PasswordChecker runs.
		if (StringUtils.hasInvalidChars(pwd))
		{
			return (String) errorMessages.get(3);
		}
		int errorCode = PasswordChecker.check(pwd, account);
		// A code that is not in the map yields null rather than a message.
		return errorCode != 0 ? (String) errorMessages.get(errorCode) : "0";
	}

	private static HashMap aliasErrorMessages;
	static
	{
		aliasErrorMessages = new HashMap();
		aliasErrorMessages.put(1, "别名为5-15个字符");
		aliasErrorMessages.put(2, "别名以英文字母开头");
		aliasErrorMessages.put(3, "别名字符范围：0~9,a~z,“.”,“_”,“-”");
	}

	/**
	 * 校验别名：5~15个字符，以字母开头，字符范围为字母、数字、"_"、"-"、"."
	 * 
	 * @param aliasAccount
	 * @return 校验通过返回"0"，否则返回错误提示
	 */
	public static final String validateAlias(String aliasAccount)
	{
		// Rules are checked in order and only the first failure is reported. For "ab" the length
		// test fails and the 5-15 character message comes back. A leading non-letter passes the
		// second rule when AccountIdUtils classes the value as a mobile number.
		int errorCode = 0;
		// 校验长度是否为5~15个字符
		if (aliasAccount.length() < 5 || aliasAccount.length() > 15)
		{
			errorCode = 1;
		}
		// 别名须以英文字母开头，手机号码不是别名
		else if (!aliasAccount.matches("^[a-zA-Z].*")
				&& AccountIdUtils.getAccountType(aliasAccount) != AccountIdUtils.ACCOUNT_TYPE_MOBILE)
		{
			errorCode = 2;
		}
		// 检查字符范围是否正确
		else if (!aliasAccount.matches("^[\\w-]+([\\w-\\.]+)*"))
		{
			errorCode = 3;
		}
		return errorCode != 0 ? (String) aliasErrorMessages.get(errorCode) : "0";
	}
}
