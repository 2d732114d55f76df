package com.privara.tools.download;

/**
 * Callbacks through which a bound view learns of download progress, completion and errors.
 */
public interface DownloadListener {
	public void onProgress(int downloadedSize, int totalSize, String speed);

	public void onFinished();
	
	public void onError(int error);
}
