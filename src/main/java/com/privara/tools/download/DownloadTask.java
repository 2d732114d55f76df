/*
 * Holds one download's metadata, progress and status, and links it to the manager and to a UI
 * listener. DownloadThread updates sizes and status from a worker thread and posts progress,
 * finish and error messages to the task's Handler, which turns them into toasts and
 * DownloadListener calls on the thread that created it. The persist methods write single fields
 * through the manager to the database, keyed by app id and version code, which are also the only
 * fields equals compares.
 */
package com.privara.tools.download;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.privara.libs.utils.CommonUtils;
import com.privara.libs.utils.DeviceUtils;
import com.privara.tools.ToastUtils;

public class DownloadTask {

	public static final int PAUSE_REASON_NONE = 0;
	public static final int PAUSE_REASON_PAUSED = 1;// 下载暂停
	public static final int PAUSE_REASON_ERROR = 2;// 下载错误
	public static final int PAUSE_REASON_EXTRA = 3;
	public static final int PAUSE_REASON_NO_SPACE = 4;// 空间不足
	
	/**
	 * appId and versionCode together identify the task in equals, the manager's lists and the
	 * database.
	 */
	private int appId = 0;
	private int totalSize;
	/**
	 * Bytes written so far; DownloadThread both adds deltas to it and overwrites it from progress
	 * callbacks.
	 */
	private int downloadedSize;
	private int versionCode = 0;
	
	private String extraTag = null;
	/**
	 * Assigned only by setAppName, e.g. name "Game" gives "Game.apk"; it names the file inside
	 * DownloadStorage's directory.
	 */
	private String fileName;
	private String title;
	private String sizeText = null;
	private String appName = null;
	private String iconUrl = null;
	private String versionName = null;
	private String downloadUrl = null;
	private String originalUrl = null;
	
	private long startTime;
	private long endTime;

	private boolean autoInstall = false;
	private DownloadManager2 manager = null;
	private boolean needsResume = false;

	private int retryCount = 0;
	/**
	 * Created on the first setListener and afterwards only has its listener swapped; the download
	 * thread reads it through getHandler and null-checks it before posting.
	 */
	private volatile TaskHandler handler = null;
	/**
	 * New tasks start ONLINE, which prepareDownload treats as a fresh download.
	 */
	private DownloadState status = DownloadState.ONLINE;

	public DownloadManager2 getManager() {
		return manager;
	}

	public void setManager(final DownloadManager2 manager) {
		this.manager = manager;
	}

	public DownloadState getStatus() {
		return status;
	}

	public void setStatus(final DownloadState status) {
		this.status = status;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(final String appName) {
		this.appName = appName;
		// An empty or null name clears fileName, which makes prepareFile return false and stops
		// the download.
		if (TextUtils.isEmpty(appName)) {
			this.fileName = null;
		} else {
			this.fileName = appName + ".apk";
		}
	}

	public boolean isAutoInstall() {
		return autoInstall;
	}

	public void setAutoInstall(final boolean autoInstall) {
		this.autoInstall = autoInstall;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(final String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public boolean isNeedsResume() {
		return needsResume;
	}

	public void setNeedsResume(final boolean needsResume) {
		this.needsResume = needsResume;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(final int versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(final String versionName) {
		this.versionName = versionName;
	}

	public String getSizeText() {
		return sizeText;
	}

	public void setSizeText(final String sizeText) {
		this.sizeText = sizeText;
	}

	public int getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(final int totalSize) {
		this.totalSize = totalSize;
	}

	public int getDownloadedSize() {
		return downloadedSize;
	}

	public void setDownloadedSize(final int downloadedSize) {
		this.downloadedSize = downloadedSize;
	}

	public String getFileName() {
		return fileName;
	}

	public String getTitle() {
		return title;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(final String url) {
		this.downloadUrl = url;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public String getOriginalUrl() {
		return originalUrl;
	}

	public void setOriginalUrl(final String originalUrl) {
		this.originalUrl = originalUrl;
	}

	@Override
	public boolean equals(Object o) {
		boolean same = false;
		if (o instanceof DownloadTask) {
			DownloadTask other = (DownloadTask) o;
			// Only app id and version code are compared; title, URLs and sizes are ignored.
			if (getAppId() == other.getAppId() && getVersionCode() == other.getVersionCode()) {
				same = true;
			}
		}
		return same;
	}

	//内部类：Handler
	class TaskHandler extends Handler {

		private DownloadListener listener = null;

		public DownloadListener getListener() {
			return listener;
		}

		public void setListener(DownloadListener listener) {
			this.listener = listener;
		}

		public TaskHandler(DownloadListener listener) {
			this.listener = listener;
		}

		@Override
		public void handleMessage(Message msg) {
			// msg.what is one of DownloadThread's MSG_ constants; for progress, arg1 and arg2 are
			// downloaded and total size and obj the formatted speed.
			switch (msg.what) {
				case DownloadThread.MSG_PROGRESS:
					if (listener != null) {
						listener.onProgress(msg.arg1, msg.arg2, (String) msg.obj);
					}
					break;
				case DownloadThread.MSG_TASK_FINISHED:
					if (listener != null) {
						listener.onFinished();
					}
					break;
				case DownloadThread.MSG_TASK_ERROR:
					// arg1 carries a PAUSE_REASON_ value; most show a toast first,
					// PAUSE_REASON_EXTRA shows none, and the listener then gets the same reason.
					switch (msg.arg1) {
						case PAUSE_REASON_NONE:
							// 下载暂停
							ToastUtils.showShort("下载暂停");
							break;
						case PAUSE_REASON_ERROR:
							// 检查手机是否有网络连接，若无，提示[无网络连接，下载暂停]
							if (-1 == DeviceUtils.getNetworkType()) {
								ToastUtils.showShort("无网络连接，下载暂停");
							} else {
								// 提示[资源错误，下载暂停]
								ToastUtils.showShort("资源错误，下载暂停");
							}
							break;
						case PAUSE_REASON_EXTRA:
							break;
						case PAUSE_REASON_PAUSED:
							// 下载暂停
							ToastUtils.showShort("下载暂停");
							break;
						case PAUSE_REASON_NO_SPACE:
							//提示[存储空间不足，下载暂停]
							ToastUtils.showShort("存储空间不足，下载暂停");
							break;
					}
					
					if (listener != null) {
						listener.onError(msg.arg1);
					}
					break;
			}
		}
	}

	public Handler getHandler() {
		return handler;
	}

	public void setListener(final DownloadListener listener) {
		// Reusing the handler keeps messages on the same thread; a new Handler binds to the
		// calling thread's Looper, and off the UI thread this throws, so the first call must come
		// from the UI thread.
		if (handler != null) {
			handler.setListener(listener);
		} else if (CommonUtils.isUIThread()) {
			handler = new TaskHandler(listener);
		} else {
			throw new IllegalStateException();
		}
	}

	public void setAppId(int appId) {
		this.appId = appId;
	}

	public int getAppId() {
		return appId;
	}

	public void setExtraTag(String extraTag) {
		this.extraTag = extraTag;
	}

	public String getExtraTag() {
		// Never returns null; a null tag reads as an empty string.
		return extraTag==null? "" : extraTag;
	}
	
	/* 将该任务添加到下载列表 */
	public void addToDownloadingList() {
		// Requires a manager; createTask and the manager's load methods set it.
		manager.addDownloading(this);
	}

	public void addDownloaded(int bytesChange) {
		this.downloadedSize += bytesChange;
	}

	public void persistStatus() {
		// Writes the status code, e.g. PAUSED_ERR is stored as 21.
		manager.updateStatus(appId, versionCode, status.getCode());
	}

	public void persistDownloadedSize() {
		manager.updateDownloadedSize(appId, versionCode, downloadedSize);
	}

	public void persistStartTime() {
		manager.updateStartTime(appId, versionCode, startTime);
	}

	public void persistEndTime() {
		manager.updateEndTime(appId, versionCode, endTime);
	}
	
	/* 返回当前下载进度百分比 */
	public float getProgressPercent() {
		int shiftPer = 1000;
		// Truncates to tenths of a percent: 512 of 1000 gives (int)(1000*512/1000) = 512, then 512
		// / 10 = 51.2; a total of 0 gives 0 instead of dividing by zero.
		return totalSize == 0 ? 0 : (int) (shiftPer * ((float) downloadedSize) / totalSize) * 1f / (shiftPer / 100);
	}

	@Override
	public String toString() {
		return "【" + getAppId() + ", " + getAppName() + "】 " + "包名：" + getExtraTag() + ", 总大小：" + totalSize + ", 已下载：" + downloadedSize;
	}
}
