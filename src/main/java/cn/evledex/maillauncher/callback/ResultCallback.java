package cn.evledex.maillauncher.callback;

/**
 * Callback for an operation that ends with a string result or an error code and message.
 */
public interface ResultCallback
{
	/**
	 * 成功回调
	 * @param t
	 */
	public void onSuccess(String t);
	
	/**
	 * 失败回调
	 * @param errCode
	 * @param errMsg
	 */
	public void onError(String errCode,String errMsg);
}
