/*
 * Handles a download-finished broadcast. When the broadcast's download id matches the id stored in
 * the temporary prefs and the stored file path still exists, it installs that file and then clears
 * both stored values, so the same download is not installed a second time.
 */
package com.privara.service.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.privara.libs.utils.SystemUtils;
import com.privara.tools.PrefsManager;

import java.io.File;

public class DownloadedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        long downloadId = intent.getLongExtra("extra_download_id", -1);
        if (downloadId > 0) {
            // The -2 default differs from the -1 written after an install and from any positive
            // id, so a missing entry never matches a real download.
            long nowDownloadId = PrefsManager.getTmpPrefs().getLong("download_id", -2);
            if (nowDownloadId == downloadId) {
                String filePath = PrefsManager.getTmpPrefs().getString("download_file", "");
                if (!TextUtils.isEmpty(filePath)) {
                    if (new File(filePath).exists()) {
                        SystemUtils.installApp(context, filePath);
                        PrefsManager.getTmpPrefs().edit()
                                .putLong("download_id", -1).putString("download_file", "").commit();
                    }
                }

            }
        }
    }
}
