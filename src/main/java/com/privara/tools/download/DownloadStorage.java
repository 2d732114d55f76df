/*
 * Resolves file names against one download directory and creates, checks, deletes and opens APK
 * files there. A single shared instance fixes that directory on first use, so DownloadManager2 and
 * DownloadThread see the same files.
 */
package com.privara.tools.download;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * @Description: SD卡目录操作类
 */
public class DownloadStorage {

	@SuppressLint("SdCardPath")
	public static final String SDCARD_PATH = "/mnt/sdcard/";
	private final Context context;

	private final File directory;

	private volatile static DownloadStorage instance;

	private DownloadStorage(Context context, String dir) {
		this.context = context;
		// With external storage mounted, files go under SDCARD_PATH joined with dir; otherwise the
		// app cache directory is used and dir is ignored.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			this.directory = new File(SDCARD_PATH, dir);
		} else {
			this.directory = context.getCacheDir();
		}
		if (!this.directory.exists()) {
			// A failed mkdirs is not reported here; later file creation would then throw.
			this.directory.mkdirs();
		}
	}

	public static DownloadStorage getInstance(Context context, String dir) {
		// Double-checked creation on the volatile field; context and dir matter only on the first
		// call, later calls get the directory chosen then.
		if (instance == null) {
			synchronized (DownloadStorage.class) {
				if (instance == null) {
					instance = new DownloadStorage(context, dir);
				}
			}
		}
		return instance;
	}


	public void clearDirectory() {
		File[] files = this.directory.listFiles();
		if (files != null) {
			int i = files.length;
			for (int j = 0; j < i; j++) {
				files[j].delete();
			}
		}
	}

	public boolean fileExists(String fileName) {
		return new File(this.directory, fileName).exists();
	}

	public File getFile(String fileName) {
		return new File(this.directory, fileName);
	}

	public void createFile(String fileName) throws IOException {
		File file = new File(this.directory, fileName);
		// An existing file is left untouched, so its bytes are kept.
		if (!file.exists()) {
			file.createNewFile();
		}
	}

	public void deleteFile(String fileName) {
		File file = new File(this.directory, fileName);
		if (file.exists()) {
			file.delete();
		}
	}

	public File getHashedFile(String url) {
		// The file is named after url.hashCode(), which can be negative, giving a name starting
		// with a minus sign.
		return new File(this.directory, String.valueOf(url.hashCode()));
	}

	public void installApk(String fileName) {
		Intent intent = new Intent("android.intent.action.VIEW");
		// FLAG_ACTIVITY_NEW_TASK is needed because the stored context may not be an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		File file = new File(this.directory, fileName);
		this.context.startActivity(intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive"));
	}
}
