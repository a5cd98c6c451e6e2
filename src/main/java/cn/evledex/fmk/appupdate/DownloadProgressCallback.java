package cn.evledex.fmk.appupdate;

/**
 * 下载进度回调
 */
public abstract class DownloadProgressCallback {

	/** 下载中 */
	public static final int TYPE_DOWNLOADING = 0;
	/** 超时或失败 */
	public static final int TYPE_TIMEOUT = 1;
	/** 下载完成 */
	public static final int TYPE_DONE = 2;

	/**
	 * @param type 见TYPE_*
	 * @param progress 0-100
	 */
	public abstract void onProgress(int type, int progress);
}
