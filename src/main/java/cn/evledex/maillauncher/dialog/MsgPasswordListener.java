/*
 * Callbacks through which MsgPasswordDialog reports a cancel or a confirmed captcha answer.
 */
package cn.evledex.maillauncher.dialog;

public interface MsgPasswordListener {
	public void onCancel();
	public void onComplete(String agentId,String code);
}
