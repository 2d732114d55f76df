/*
 * Stand-in for the Easemob IM SDK 2.x class com.easemob.chat.EMChat (not served by any registry):
 * start-up of the chat client. It keeps the application context, reads the app key, and holds back
 * the new-message broadcasts until the app says it is ready (setAppInited).
 */
package com.easemob.chat;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

public class EMChat {

    private static final EMChat instance = new EMChat();

    Context context;
    private boolean debugMode;
    private volatile boolean appInited;

    public static EMChat getInstance() {
        return instance;
    }

    /** Keeps the application context and takes the app key from the meta-data EASEMOB_APPKEY. */
    public void init(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        try {
            ApplicationInfo info = this.context.getPackageManager().getApplicationInfo(
                    this.context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            if (meta != null && meta.getString("EASEMOB_APPKEY") != null) {
                EMChatConfig.getInstance().APPKEY = meta.getString("EASEMOB_APPKEY");
            }
        } catch (PackageManager.NameNotFoundException e) {
            log("no application info: " + e.getMessage());
        }
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    /** From now on new messages are broadcast; those that came before are broadcast now. */
    public void setAppInited() {
        appInited = true;
        EMChatManager.getInstance().deliverPending();
    }

    boolean isAppInited() {
        return appInited;
    }

    /**
     * Ordered broadcast "easemob.newmsg.<app key>" (a '#' in the key becomes '.') with the extra
     * "msgid", which the receiver looks up with EMChatManager.getMessage.
     */
    void broadcastNewMessage(String msgId) {
        String appKey = EMChatConfig.getInstance().APPKEY;
        if (context == null || appKey == null) {
            log("new message " + msgId + " not broadcast: init or app key missing");
            return;
        }
        Intent intent = new Intent("easemob.newmsg." + appKey.replace('#', '.'));
        intent.setPackage(context.getPackageName());
        intent.putExtra("msgid", msgId);
        context.sendOrderedBroadcast(intent, null);
    }

    void log(String text) {
        if (debugMode) {
            Log.d("EMChat", text);
        }
    }
}
