/*
 * Download states with integer codes written to the database; fromCode maps stored codes back to
 * states.
 */
package com.privara.tools.download;

/**
* @Description: 下载状态
*/
public enum DownloadState {
	ONLINE(0), // 应用线上版本，任务未开始
	DOWNLOADING(1), // 正在下载
	PAUSE(2), // 暂停下载
	PAUSED_ERR(21),//错误暂停下载
	DOWNLOADED(3), // 已下载完毕
	INSTALLED(4), // 应用本地已安装
	NONDOWNLOAD(-1); // 不能正常下载的状态

	private int code;

	private DownloadState(final int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	public void setCode(final int code) {
		this.code = code;
	}

	/**
	 * Uses fixed literals, so 21 gives PAUSED_ERR and an unknown code such as 5 gives NONDOWNLOAD.
	 */
	public static DownloadState fromCode(final int code) {
		switch (code) {
			case 0:
				return ONLINE;
			case 1:
				return DOWNLOADING;
			case 2:
				return PAUSE;
			case 21:
				return PAUSED_ERR;
			case 3:
				return DOWNLOADED;
			case 4:
				return INSTALLED;
			default:
				return NONDOWNLOAD;
		}
	}
}
