/*
 * Runs one DownloadTask on a worker thread: prepareDownload checks the status and readies the
 * file, then DownloadCore is set up with a DownloadCallbacks object that feeds byte counts,
 * progress, speed, errors and completion back into the task. The callbacks update the task in
 * memory, persist size, time and list membership through the task and DownloadManager2, and post
 * MSG_ messages to the task's Handler when one exists. Pausing works by setting the task status to
 * PAUSE, which checkPause reports. When DownloadCore asks for a URL to be parsed from HTML, the
 * page is loaded in a main-thread WebView and a navigation to an .apk URL is handed back.
 */
package com.privara.tools.download;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.wellezo.activity.debug.DebugLogger;
import com.privara.App;
import com.privara.libs.network.DownloadCore;
import com.privara.libs.utils.StringUtils;
import com.privara.module.task.TrialTaskManager;
import com.privara.service.NotificationHelper;
import com.privara.tools.Analytics;
import com.privara.tools.GameDownloadReporter;

/**
 * @Description: 文件下载线程
 */

class DownloadThread extends Thread {

	/**
	 * Values of msg.what read by DownloadTask.TaskHandler.
	 */
	public static final int MSG_PROGRESS = 2;
	public static final int MSG_TASK_FINISHED = 3;
	public static final int MSG_TASK_ERROR = 4;
	
	private DownloadTask task = null;
	private DownloadManager2 manager = null;
	
	class DownloadCallbacks implements DownloadCore.BytesListener, DownloadCore.DownloadListener,
			DownloadCore.DownloadProgressListener, DownloadCore.SpeedChangeListener, DownloadCore.StatusCheck {

		/**
		 * Bytes added since the size was last written to the database.
		 */
		private int bytesSinceReport = 0;
		
		@Override
		public boolean checkPause() {
			// Only PAUSE counts as paused; PAUSED_ERR does not.
			return DownloadState.PAUSE == task.getStatus();
		}
		
		@Override
		public void onBytesChange(int delta) {
			task.addDownloaded(delta);
			bytesSinceReport += delta;
			// Writes the size once more than 204800 bytes have accumulated: four 64 KiB deltas
			// make 262144 and trigger a write, three make 196608 and do not.
			if (bytesSinceReport > 200L * 1024) {// 200k，回写DB的阈值
				task.persistDownloadedSize();
				bytesSinceReport = 0;
			}
		}
		
		@Override
		public void onDownloadError(int errorCode) {
			DebugLogger.logDebug(String.format("Download errorCode:%d", errorCode));
			// Marks the task error-paused and ensures it is in the unfinished list and database,
			// where resumeErrorTasks can find and restart it.
			task.setStatus(DownloadState.PAUSED_ERR);
			task.addToDownloadingList();
			// Without a handler no message is sent, but the status change above still applies.
			if (task.getHandler() == null) {
				return;
			}
			// Each listed error code maps to a pause reason for the toast; any other code maps to
			// PAUSE_REASON_NONE.
			switch (errorCode) {
			case 1002:
			case 2001:
			case 2002:
			case 2004:
			case 4002:
				task.getHandler().obtainMessage(MSG_TASK_ERROR, DownloadTask.PAUSE_REASON_ERROR, 0).sendToTarget();
				break;
			case 2005:
				task.getHandler().obtainMessage(MSG_TASK_ERROR, DownloadTask.PAUSE_REASON_PAUSED, 0).sendToTarget();
				break;
			case 3002:
				task.getHandler().obtainMessage(MSG_TASK_ERROR, DownloadTask.PAUSE_REASON_NO_SPACE, 0).sendToTarget();
				break;
			default:
				task.getHandler().obtainMessage(MSG_TASK_ERROR, DownloadTask.PAUSE_REASON_NONE, 0).sendToTarget();
			}
		}
		
		@Override
		public void onDownloadFinish(int errorCode) {
			// markDownloaded moves the task to the finished list and notifies the data listener
			// before the finish message is posted to the task's handler.
			notifyInstallState(task.getAppName(), true);
			task.setEndTime(System.currentTimeMillis());
			task.persistEndTime();
			manager.markDownloaded(task);
			GameDownloadReporter.reportDownloadStatus(task.getAppId(), task.getVersionCode(), 1);
			Analytics.trackEventWithAttribute(App.getContext(), "downloadClickCountEvent", "完成下载", task.getAppName());

			if (task.getHandler() != null) {
				task.getHandler().sendEmptyMessage(MSG_TASK_FINISHED);
			}

			TrialTaskManager.getInstance().onTaskSubmitted("0", task.getExtraTag());
		}
		
		@Override
		public void onDownloadProgress(int currentSize, int totalSize) {
			// Overwrites rather than adds, so the size follows DownloadCore's own count.
			task.setDownloadedSize(currentSize);
			task.setTotalSize(totalSize);
		}
		
		@Override
		public void onDownloadStart(int currentSize, int totalSize) {
			task.setDownloadedSize(currentSize);
			task.setTotalSize(totalSize);
			// Marks the task DOWNLOADING and adds it to the unfinished list, with its database
			// row, if not there yet.
			task.setStatus(DownloadState.DOWNLOADING);
			task.addToDownloadingList();
			DebugLogger.logDebug("DownloadInfo -- DownloadThread. 开始下载设置。范围："+task.getDownloadedSize()+"-"+task.getTotalSize());
		}
		
		@Override
		public void onSpeedChange(float speedInKiB) {
			// MSG_PROGRESS is sent only here, so the UI gets progress at the pace of speed
			// updates.
			String speedStr = StringUtils.getDownloadVelocity(speedInKiB);
			if (task.getHandler() != null) {
				task.getHandler().obtainMessage(MSG_PROGRESS, task.getDownloadedSize(), task.getTotalSize(), speedStr).sendToTarget();
			}
		}
	}



	public DownloadThread(DownloadTask task) {
		this.task = task;
		this.manager = DownloadManager2.getInstance();
	}
	
	private void notifyInstallState(final String appName, final boolean installed) {
		NotificationHelper.getInstance().notifyDownload(appName, installed);
	}

	private void startDownloadCore() {
		// The shared storage instance resolves the name against the same directory in which
		// prepareFile created the file.
		final String path = DownloadStorage.getInstance(App.getContext(), "Privara/files").getFile(task.getFileName()).getPath();
		final DownloadCallbacks callbacks = new DownloadCallbacks();
		// One callbacks object serves as every listener and as the status check.
		DownloadCore.create(task.getDownloadUrl(), path)
			.setReadTimeout(0)// 无限超时
			.setConnectTimeout(10 * 60 * 1000)// 10分钟
			.setBreakpoint(true)// 启动断点续传
			.setRetryTimes(2)
			.setDownloadListener(callbacks)
			.setBytesListener(callbacks)
			.setSpeedChangeListener(callbacks)
			.setProgressListener(callbacks)
			.setStatusCheck(callbacks)
			.setParseUrlFromHtml(new DownloadCore.ParseUrlFromHtml() {

				@Override
				@SuppressLint("SetJavaScriptEnabled")
				public void parse(final String url, final OnParseUrl onParseUrl) {
					// A WebView must be created and used on the main thread, so the work is posted
					// to the main Looper.
					new Handler(Looper.getMainLooper()).post(new Runnable() {

						@Override
						public void run() {
							final WebView webView = new WebView(App.getContext());
							webView.getSettings().setJavaScriptEnabled(true);
							webView.setWebViewClient(new WebViewClient() {

								@Override
								public boolean shouldOverrideUrlLoading(WebView webView, final String overrideUrl) {
									// A navigation ending in .apk is passed to onParse on a new
									// thread, off the main thread; loading then stops and the
									// WebView is destroyed in a later main-thread post.
									if (overrideUrl != null && overrideUrl.endsWith(".apk")) {
										DebugLogger.logDebug("Download OverrideUrl:" + overrideUrl);
										new Thread() {
											@Override
											public void run() {
												onParseUrl.onParse(overrideUrl);
											};
										}.start();
										final WebView view = webView;
										view.stopLoading();
										new Handler(Looper.getMainLooper()).post(new Runnable() {
											@Override
											public void run() {
												view.destroy();
											}
										});
									}
									// Returning true for every URL keeps the WebView from
									// following any redirect itself, .apk or not.
									return true;
								}
							});
							webView.loadUrl(url);
						}
					});
				}
			}).start();

	}
	
	private boolean prepareDownload() {
		boolean success = false;
		// ONLINE starts fresh: file prepared, start notification and reports sent, start time
		// saved. PAUSE and PAUSED_ERR only need the file. Any other status, such as DOWNLOADING or
		// DOWNLOADED, returns false and the thread ends without a message.
		switch (task.getStatus()) {
		case ONLINE:
			success = manager.prepareFile(task);
			if (success) {
				notifyInstallState(task.getAppName(), false);
				GameDownloadReporter.reportDownloadStatus(task.getAppId(), task.getVersionCode(), 0);
				Analytics.trackEventWithAttribute(App.getContext(), "downloadClickCountEvent", "开始下载", task.getAppName());
                task.setStartTime(System.currentTimeMillis());
                task.persistStartTime();
			} else {
				if (task.getHandler() != null) {
					task.getHandler().obtainMessage(MSG_TASK_ERROR, DownloadTask.PAUSE_REASON_EXTRA, 0).sendToTarget();// 提示错误消息
				}
			}
			break;
		case PAUSE:
		case PAUSED_ERR:
			success = manager.prepareFile(task);
			if (!success && task.getHandler() != null) {
				task.getHandler().obtainMessage(MSG_TASK_ERROR, DownloadTask.PAUSE_REASON_EXTRA, 0).sendToTarget();// 提示错误消息
			}
			break;
		default:
			success = false;
			break;
		}
		return success;
	}
	
	@Override
	public void run() {
		if (prepareDownload()) {
			// Set before DownloadCore starts so startTask ignores further starts of this task;
			// onDownloadStart sets it again.
			task.setStatus(DownloadState.DOWNLOADING);
			startDownloadCore();
		}
	}
}
