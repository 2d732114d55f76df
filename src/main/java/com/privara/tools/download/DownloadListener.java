package com.privara.tools.download;

/**
 * Receives progress, completion and error reports for a task.
 */
public interface DownloadListener {
	public void onProgress(int percent, int state, String speedInfo);

	public void onFinished();
	
	public void onError(int error);
}
