package cn.evledex.maillauncher.login;

class LoginWithCodeTask implements Runnable {

	private final LoginUtils loginUtils;
	private final String name;
	private final String password;
	/** 验证码cookie（agentid） */
	private final String v;
	private final String verifyCode;

	LoginWithCodeTask(LoginUtils loginUtils, String name, String password, String v, String verifyCode) {
		this.loginUtils = loginUtils;
		this.name = name;
		this.password = password;
		this.v = v;
		this.verifyCode = verifyCode;
	}

	@Override
	public void run() {
		// v is used twice: in the body next to verifyCode, and as the last argument of postLogin.
		loginUtils.postLogin(name, LoginUtils.buildLoginBodyWithCode(name, password, verifyCode, v), v);
	}
}
