/*
 * On each broadcast it receives, reads the current network mode and, only when that mode equals 3,
 * asks the shared download manager to resume its failed tasks.
 */
package com.privara.service.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.privara.libs.network.NetworkUtils;
import com.privara.tools.download.DownloadManager2;

//网络接收器
public class ConnectionReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        int nowNetworkMode = NetworkUtils.getNetworkMode();
        if (3 == nowNetworkMode) {
            DownloadManager2.getInstance().resumeErrorTasks();
        }
    }

}
