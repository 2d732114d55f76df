/*
 * Receives push SDK broadcasts whose bundle carries an integer action. Action 10001 carries a byte
 * payload, which is turned into a string and forwarded to TaskService as action 1 with isGetui
 * set. Action 10002 carries a client id, which is stored in the settings prefs; when the id
 * changed and a user is logged in, it is also sent to the server along with the user's uid. Any
 * other action is ignored.
 */
package com.privara.service.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.wellezo.activity.debug.DebugLogger;
import com.privara.module.push.PushUtils;
import com.privara.module.user.UserCenter;
import com.privara.service.service.TaskService;
import com.privara.tools.PrefsManager;

public class GetuiPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        switch (bundle.getInt("action")) {
            case 10001:
                // 获取透传数据
                byte[] payload = bundle.getByteArray("payload");
                if (payload != null) {
                    // new String(payload) decodes the bytes with the platform default charset.
                    String msg = new String(payload);
                    if (!TextUtils.isEmpty(msg)) {
                        DebugLogger.logDebug("个推推送  gt message=\"" + msg);
                        // The message is handed off to TaskService rather than processed inside
                        // the receiver.
                        Intent intent2 = new Intent(context, TaskService.class);
                        intent2.putExtra("action", 1);
                        intent2.putExtra("isGetui", true);
                        intent2.putExtra("msg", msg);
                        context.startService(intent2);
                    }
                }
                break;
            case 10002:
                // 获取ClientID(CID)
                String cid = bundle.getString("clientid");
                DebugLogger.logDebug("GETUI clientID:" + cid);

                SharedPreferences preferences = PrefsManager.getSettingsPrefs();
                String oldCid = preferences.getString("getuipush_channel", "");
                // Only a changed id triggers the write and the server update, so repeated
                // deliveries of the same id do nothing.
                if (!oldCid.equals(cid)) {
                    preferences.edit().putString("getuipush_channel", cid).apply();
                    if (UserCenter.getInstance().isLoggedIn()) {
                        PushUtils.updateUserChannel(UserCenter.getCurrentUid(), cid, 2);
                    }
                }
                break;
            default:
                break;
        }
    }
}
