package cn.evledex.maillauncher.login;

class LoginTask implements Runnable {

	private final LoginUtils loginUtils;
	private final String name;
	private final String password;

	LoginTask(LoginUtils loginUtils, String name, String password) {
		this.loginUtils = loginUtils;
		this.name = name;
		this.password = password;
	}

	@Override
	public void run() {
		// The last argument is null because plain login carries no captcha cookie.
		loginUtils.postLogin(name, LoginUtils.buildLoginBody(name, password), null);
	}
}
