/*
 * Kills the background processes of other apps and returns how much available memory rose as a
 * result, in megabytes. Available memory is measured before and after the kill loop, and the
 * difference is logged and returned.
 */
package com.privara.tools;

import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;

import com.wellezo.activity.debug.DebugLogger;

import java.util.List;

public class MemoryUtils {
	private Context context = null;

	public MemoryUtils(Context context) {
		this.context = context;
	}

	// 当前可用的内存
	private long getAvailableMemory() {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		MemoryInfo outInfo = new MemoryInfo();
		am.getMemoryInfo(outInfo);
		// Divides by 1048576 (1024 × 1024), giving whole megabytes; for example 1610612736 bytes
		// becomes 1536.
		return outInfo.availMem / 1048576L;
	}

	public long cleanMemory() {
		long availableSize = getAvailableMemory();
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

		List<RunningAppProcessInfo> appProgress = am.getRunningAppProcesses();

		if (appProgress != null) {
			for (int i = 0; i < appProgress.size(); i++) {
				RunningAppProcessInfo val = appProgress.get(i);
				// Matching is by exact process name, so only the process named exactly
				// "com.privara" is spared.
				if (val.processName.equals("com.privara")) {
					continue;
				}
				// Larger importance values mean less important processes, so this picks those less
				// important than visible ones.
				if (val.importance > RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
					am.killBackgroundProcesses(val.processName);
				}
			}
		}

		// Can be zero or negative when available memory did not rise between the two readings.
		long cleanSize = getAvailableMemory() - availableSize;
		DebugLogger.logDebugTagged("Clean Mem:", cleanSize + "B");
		return cleanSize;
	}
}
