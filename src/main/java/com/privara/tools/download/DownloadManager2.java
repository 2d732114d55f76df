/*
 * Keeps the app's download records in two in-memory lists, finished and unfinished, mirrored in
 * DownloadDao rows keyed by app id and version code, and checks them against the files in
 * DownloadStorage. The constructor loads both lists from the database, dropping finished rows
 * whose file is gone and resetting unfinished ones whose file is gone; checkTasks repeats those
 * checks later. DownloadThread moves a task through addDownloading, the persist methods and
 * finally markDownloaded. A single DataChangeListener hears about finished downloads and package
 * changes, and two tasks count as the same when app id and version code match.
 */
package com.privara.tools.download;

import android.content.Context;
import android.text.TextUtils;

import com.wellezo.activity.debug.DebugLogger;
import com.privara.App;
import com.privara.libs.utils.AppUtils;
import com.privara.tools.cache.DownloadDao;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 下载管理类
 */
public class DownloadManager2 {
	
	/**
	 * Created lazily by getInstance; each DownloadThread fetches it there in its constructor.
	 */
	private volatile static DownloadManager2 instance = null;
	/**
	 * Finished tasks whose file existed when last checked; loadDownloaded guarantees a non-null
	 * list after construction.
	 */
	private List<DownloadTask> downloadedTasks;
	/**
	 * Unfinished tasks, including paused and error-paused ones; addDownloading skips a task equal
	 * to one already listed.
	 */
	private List<DownloadTask> downloadingTasks;
	private DataChangeListener listener = null;
	/**
	 * Instance field initializers run before the constructor body, so context, dbHelper and
	 * storage are ready when loadDownloaded and loadDownloading use them.
	 */
	private final Context context = App.getContext();
	private final DownloadDao dbHelper = DownloadDao.getInstance(this.context);
	private final DownloadStorage storage = DownloadStorage.getInstance(this.context, "Privara/files");
	private final AppUtils appUtils = AppUtils.getIntance();

	private DownloadManager2() {
		this.appUtils.updateLocalApps();
		loadDownloaded();//初始化 downloadedTasks
		loadDownloading();//初始化 downloadingTasks
	}

	public static DownloadManager2 getInstance() {
		if (instance == null) {
			instance = new DownloadManager2();
		}
		return instance;
	}

	/**
	 * 开启下载任务
	 * @param task 任务
	 * @param listener 监听器
	 */
	public static void startTask(final DownloadTask task, final DownloadListener listener) {
		// A task already DOWNLOADING is skipped, so it never gets a second thread while marked as
		// running; a null listener leaves any listener already set on the task's handler in place.
		if (DownloadState.DOWNLOADING != task.getStatus()) {
			if (listener != null) {
				task.setListener(listener);
			}
			// The thread itself decides from the task status whether anything is downloaded.
			new DownloadThread(task).start();
		}
	}

	/**
	 * 返回一个正在下载的任务，参数为任务的 AppId 和 VersionCode
	 * @return 找到返回该任务，未找到返回null
	 */
	private DownloadTask findDownloading(int appId, int versionCode) {
		for (DownloadTask task : this.downloadingTasks) {
			if (task.getAppId() == appId && task.getVersionCode() == versionCode) {
				return task;
			}
		}
		return null;
	}

	/**
	 * 添加一个已经下载完的任务 到列表downloadedTasks和数据库
	 * @param task 任务
	 */
	private void addDownloaded(DownloadTask task) {
		if (this.downloadedTasks == null) {
			this.downloadedTasks = new ArrayList<DownloadTask>();
		}
		// Duplicates are found by equals, so a task already listed is neither added again nor
		// saved to the database twice.
		for (DownloadTask _task : this.downloadedTasks) {
			if (_task.equals(task)) {
				return;
			}
		}
		this.downloadedTasks.add(task);
		this.dbHelper.saveDownload(task);
	}

	/**
	 * 移除任务 从正在下载列表 downloadingTasks
	 */
	private void removeDownloading(DownloadTask task) {
		// Only the first equal entry is removed.
		for (int i = 0; i < this.downloadingTasks.size(); i++) {
			if (downloadingTasks.get(i).equals(task)) {
				this.downloadingTasks.remove(i);
				break;
			}
		}
	}
	
	//更新app列表
	private void refreshLocalApps() {
		this.appUtils.updateLocalApps();
	}

	//更新downloadedTasks后，去除丢失的文件
	private void loadDownloaded() {
		this.downloadedTasks = this.dbHelper.getDownloaded(this.context);
		if (this.downloadedTasks == null) {
			this.downloadedTasks = new ArrayList<DownloadTask>();// 如果从DB读出失败，则新建
		} else {
			// Gives each loaded task this manager, which its persist and addToDownloadingList
			// methods call through.
			for (DownloadTask task : this.downloadedTasks) {
				task.setManager(this);
			}
		}
		cleanMissingFiles();// 去除丢失的文件，并从数据库删除
	}

	//去除丢失的文件
	private void cleanMissingFiles() {
		if (this.downloadedTasks != null) {
			// Walks from the end so removing index i does not shift entries that are still to be
			// checked.
			for (int i = this.downloadedTasks.size() - 1; i >= 0; i--) {
				DownloadTask task = this.downloadedTasks.get(i);
				if (!this.storage.fileExists(task.getFileName())) {
					this.downloadedTasks.remove(i);
					this.dbHelper.deleteDownload(task.getAppId(), task.getVersionCode());// 如果已下载完成的文件丢失，则从DB删除
				}
			}
		}
	}

	//更新downloadingTasks
	private void loadDownloading() {
		this.downloadingTasks = this.dbHelper.getUnfinished(this.context);
		if (this.downloadingTasks == null) {
			this.downloadingTasks = new ArrayList<DownloadTask>();// 如果从DB读出失败，则新建
		} else {
			for (DownloadTask task : this.downloadingTasks) {
				task.setManager(this);
				// A task stored as DOWNLOADING becomes PAUSE, which startTask does not skip and
				// prepareDownload accepts.
				if (DownloadState.DOWNLOADING == task.getStatus()) {
					task.setStatus(DownloadState.PAUSE);// 如果状态为正在下载，则设置为暂停
				}
				// An unfinished task whose size reached its total is moved back 1024 bytes, e.g.
				// total 5000000 and downloaded 5000000 become 4998976; a size of 0 is left alone,
				// and only the in-memory value changes here.
				if (task.getDownloadedSize() >= task.getTotalSize() && task.getDownloadedSize() != 0) {
					task.setDownloadedSize(task.getTotalSize() - 1024);
				}
			}
		}
		try {
			resetMissingFiles();//重置任务状态 downloadingTasks
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	//重置downloadingTasks
	private void resetMissingFiles() throws IOException {
		if (this.downloadingTasks != null) {
			for (DownloadTask task : this.downloadingTasks) {
				// An unfinished task whose file is missing restarts from zero: an empty file is
				// created, the stored size is set to 0 and the status to ONLINE, so
				// prepareDownload treats the next run as a fresh start.
				if (!this.storage.fileExists(task.getFileName())) {
					try {
						this.storage.createFile(task.getFileName());
					} catch (IOException e) {
						e.printStackTrace();
					}
					this.dbHelper.updateCompleteSize(task.getAppId(), task.getVersionCode(), 0);
					task.setDownloadedSize(0);
					task.setStatus(DownloadState.ONLINE);// 如果未下载完成的文件丢失，则重新创建空文件，并重置未开始下载
				}
			}
		}
	}

	
	/* 以下方法对外公开 */
	
	public DownloadTask findTask(int appId, int versionCode) {
		// Finished tasks are searched first, so a task present in both lists is returned from the
		// finished one.
		DownloadTask task = findCompleted(appId, versionCode);
		if (task == null) {
			task = findDownloading(appId, versionCode);
		}
		return task;
	}

	public void updateDownloadedSize(int appId, int versionCode, int dlSize) {
		this.dbHelper.updateCompleteSize(appId, versionCode, dlSize);
	}

	public void updateStartTime(int appId, int versionCode, long startTime) {
		this.dbHelper.updateStartTime(appId, versionCode, startTime);
	}

	/**
	 * The database row is saved before the task joins the list; DownloadThread calls this on start
	 * and on error, and the equality check makes the repeated calls no-ops.
	 */
	public void addDownloading(DownloadTask task) {
		for (DownloadTask _task : this.downloadingTasks) {
			if (_task.equals(task)) {
				return;
			}
		}
		this.dbHelper.saveDownload(task);
		this.downloadingTasks.add(task);
	}

	public void setListener(DataChangeListener listener) {
		this.listener = listener;
	}
	
	public boolean isAppInstalled(String appName) {
		return !TextUtils.isEmpty(appName) && this.appUtils.hasInstalled(appName);
	}

	public void checkTasks() {
		cleanMissingFiles();// 删除丢失的已下载数据
		try {
			resetMissingFiles();// 重置文件丢失的正在下载的数据
		} catch (IOException e) {
			e.printStackTrace();
		}
		refreshLocalApps();// 刷新应用列表
	}

	//该应用 包名名 是否安装的
	public boolean isPkgInstalled(String pkgName) {
		return !TextUtils.isEmpty(pkgName) && this.appUtils.hasInstalledPkg(pkgName);
	}

	/**
	 * File and database row are deleted first whether or not the task is listed; the task is then
	 * reset to ONLINE with size 0 and removed from the unfinished list or, failing that, from the
	 * finished list.
	 */
	public void removeTask(DownloadTask task) {
		this.storage.deleteFile(task.getFileName());// 尝试删除对应下载文件
		this.dbHelper.deleteDownload(task.getAppId(), task.getVersionCode());// 删除数据表中的对应数据记录
		for (int i = 0; i < this.downloadingTasks.size(); i++) {// 从下载列表中删除对应的下载数据
			if (downloadingTasks.get(i).equals(task)) {
				task.setDownloadedSize(0);
				task.setStatus(DownloadState.ONLINE);
				this.downloadingTasks.remove(i);
				return;
			}
		}
		for (int i = 0; i < this.downloadedTasks.size(); i++) {
			if (downloadedTasks.get(i).equals(task)) {
				task.setDownloadedSize(0);
				task.setStatus(DownloadState.ONLINE);
				this.downloadedTasks.remove(i);
				return;
			}
		}
	}

	/**
	 * 由参数 appId和versionCode 找出已下载完的应用(DownloadTask)
	 * @return 找到返回该任务，未找到返回null
	 */
	public DownloadTask findCompleted(int appId, int versionCode) {
		for (DownloadTask task : this.downloadedTasks) {
			if ((task.getAppId() == appId) && (task.getVersionCode() == versionCode)) {
				return task;
			}
		}
		return null;
	}

	// 更新数库 状态
	public void updateStatus(int appId, int versionCode, int status) {
		this.dbHelper.updateDoneState(appId, versionCode, status);
	}

	public void updateEndTime(int appId, int versionCode, long endTime) {
		this.dbHelper.updateFinishTime(appId, versionCode, endTime);
	}

	public void resumeErrorTasks() {
		if (this.downloadingTasks != null && this.downloadingTasks.size() > 0) {
			for (DownloadTask task : this.downloadingTasks) {
				// Only error-paused tasks are restarted; each gets a new DownloadThread and keeps
				// its current listener.
				if (task.getStatus() == DownloadState.PAUSED_ERR) {
					startTask(task, null);//重新 开始下载
				}
			}
		}
	}

	/**
	 * The package name is not used; any set listener is simply told to reload.
	 */
	public void onPackageInstalled(String packageName) {
		if (this.listener != null) {
			this.listener.onDataChanged();
		}
	}

	public void pauseTask(DownloadTask task) {
		// Because removeTask then resets any listed task to ONLINE, the PAUSE status survives only
		// for a task in neither list; file and record are deleted either way.
		task.setStatus(DownloadState.PAUSE);
		this.storage.deleteFile(task.getFileName());// 尝试删除对应下载文件
		removeTask(task);
	}

	public DownloadTask createTask() {
		DownloadTask task = new DownloadTask();
		task.setManager(this);
		return task;
	}

	public void onPackageRemoved(String packageName) {
		if (this.listener != null) {
			this.listener.onDataChanged();
		}
	}

	/** 标记一个任务已经由下载完成的状态，更改该任务的状态，更改下载列表，数据库 */
	public void markDownloaded(DownloadTask task) {
		task.setStatus(DownloadState.DOWNLOADED);
		removeDownloading(task);// 从正在下载 地址列表中移除
		addDownloaded(task);
		if (this.listener != null) {
			this.listener.onDataChanged();
		}
	}

	/**
	 * Counts only tasks whose status is DOWNLOADING, not paused or error-paused ones.
	 */
	public int countDownloading() {
		int count = 0;
		for (DownloadTask task : this.downloadingTasks) {
			if (DownloadState.DOWNLOADING == task.getStatus()) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Returns false for an empty name or when file creation throws; an existing file is kept
	 * untouched and counts as ready.
	 */
	public boolean prepareFile(DownloadTask task) {
		if (TextUtils.isEmpty(task.getFileName())) {
			return false;
		} else if (!this.storage.fileExists(task.getFileName())) {
			try {
				this.storage.createFile(task.getFileName());
			} catch (IOException e) {
				return false;
			}
		}
		return true;
	}

	//返回 downloadedTasks 的副本
	public List<DownloadTask> getDownloadedTasks() {
		// A new list holding the same task objects, so callers may change the list without
		// touching the manager's own.
		final List<DownloadTask> list = new ArrayList<DownloadTask>();
		if (this.downloadedTasks != null && this.downloadedTasks.size() > 0) {
			for (DownloadTask task : this.downloadedTasks) {
				list.add(task);
			}
		}
		return list;
	}

	public void installTask(DownloadTask task) {
		// Opens the installer only for a DOWNLOADED task whose file still exists; otherwise
		// nothing happens.
		if (DownloadState.DOWNLOADED == task.getStatus() && this.storage.fileExists(task.getFileName())) {
			this.storage.installApk(task.getFileName());
		}
	}

	//返回 downloadingTasks 的副本
	public List<DownloadTask> getDownloadingTasks() {
		final List<DownloadTask> list = new ArrayList<DownloadTask>();
		if ((this.downloadingTasks != null) && (this.downloadingTasks.size() > 0)) {
			for (DownloadTask task : this.downloadingTasks) {
				list.add(task);
			}
		}
		return list;
	}

	public boolean hasDownloaded() {
		return (this.downloadedTasks != null) && (this.downloadedTasks.size() > 0);
	}

	public boolean hasDownloading() {
		return (this.downloadingTasks != null) && (this.downloadingTasks.size() > 0);
	}

	public void logDownloading() {
		DebugLogger.logDebug("TEST===========================DownloadingList==============================");
		for (final DownloadTask task : this.downloadingTasks) {
			DebugLogger.logDebug(task.toString());
		}
	}

	public void notifyDataChanged() {
		if (this.listener != null) {
			this.listener.onDataChanged();
		}
	}

	/**
	 * Called after a download finishes, on package install or removal, and on notifyDataChanged;
	 * the manager holds only one listener.
	 */
	public static abstract interface DataChangeListener {
		public abstract void onDataChanged();
	}
	
}
