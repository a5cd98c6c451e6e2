/*
 * Pins the password and alias rules. PasswordChecker.check returns the number of the first rule a
 * password breaks, or 0 when it passes. AccountValidator turns failures into the user-facing
 * messages and returns "0" for valid input.
 */
package cn.evledex.common.util;

import static org.junit.Assert.assertEquals;

import cn.evledex.maillauncher.util.AccountValidator;

import org.junit.Test;

public class PasswordRulesTest {

	@Test
	public void passwordCheckerGivesTheFirstBrokenRule() {
		// An empty password gives 1. A 5-character and a 31-character password both give 2.
		assertEquals(1, PasswordChecker.check("", "demo_user"));
		assertEquals(2, PasswordChecker.check("ab12c", "demo_user"));
		assertEquals(2, PasswordChecker.check("abcdefghij0123456789ABCDEFGHIJK", "demo_user"));
		// The 7-digit 1357246 and the 6-digit 654321 both give 7 before any run check, while the
		// 8-digit 12345678 gets past it to 5.
		assertEquals(7, PasswordChecker.check("1357246", "demo_user"));
		assertEquals(7, PasswordChecker.check("654321", "demo_user"));
		// A password equal to the account gives 6; it is ten characters, so length passes.
		assertEquals(6, PasswordChecker.check("demo_user9", "demo_user9"));
		// A single repeated character and a repeated block both give 4, and an ascending or
		// descending run gives 5.
		assertEquals(4, PasswordChecker.check("aaaaaaa", "demo_user"));
		assertEquals(4, PasswordChecker.check("abcabcabc", "demo_user"));
		assertEquals(5, PasswordChecker.check("12345678", "demo_user"));
		assertEquals(5, PasswordChecker.check("fedcba", "demo_user"));
		// 13572468 passes: it has eight digits, no repeats and no run.
		assertEquals(0, PasswordChecker.check("13572468", "demo_user"));
		assertEquals(0, PasswordChecker.check("Mail#2024x", "demo_user"));
	}

	@Test
	public void validatorMessages() {
		assertEquals("0", AccountValidator.validatePassword("Mail#2024x", "demo_user"));
		// A space and Chinese characters both fall outside the allowed symbols.
		assertEquals("密码不支持_~@#$^以外的特殊符号", AccountValidator.validatePassword("pass word1", "demo_user"));
		assertEquals("密码不支持_~@#$^以外的特殊符号", AccountValidator.validatePassword("密码abc123", "demo_user"));
		assertEquals("密码不能为字符串联块", AccountValidator.validatePassword("abcabc", "demo_user"));
		assertEquals("0", AccountValidator.validateAlias("demo_user"));
		// An all-digit alias of phone-number form passes even though other aliases must start with
		// a letter.
		assertEquals("0", AccountValidator.validateAlias("13800138000"));
		assertEquals("别名以英文字母开头", AccountValidator.validateAlias("1demo_user"));
		assertEquals("别名以英文字母开头", AccountValidator.validateAlias("_demo_user"));
		// Length bounds are 5 to 15: a 4-character and a 16-character alias both fail.
		assertEquals("别名为5-15个字符", AccountValidator.validateAlias("abcd"));
		assertEquals("别名为5-15个字符", AccountValidator.validateAlias("abcdefghijklmnop"));
		assertEquals("别名字符范围：0~9,a~z,“.”,“_”,“-”", AccountValidator.validateAlias("abc@de"));
	}
}
