/*
 * Stand-in for the Getui push SDK class com.igexin.sdk.PushManager (not served by any registry).
 * It connects to no push service. initialize gives this install a client id (kept in its own
 * preferences) and, while push is on, hands it to the app as the SDK does: a broadcast to the
 * app's package with action "com.igexin.sdk.action.<PUSH_APPID meta-data>" and the extras
 * action=10002, clientid. No pass-through messages (action 10001) come from it.
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.UUID;

public class PushManager {

    private static final String PREFS = "getui_standin";

    private static PushManager instance;

    private Context context;

    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    public void initialize(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (prefs().getBoolean("push_on", true)) {
            deliverClientId();
        }
    }

    public void turnOnPush(Context context) {
        prefs(context).edit().putBoolean("push_on", true).apply();
        if (this.context != null) {
            deliverClientId();
        }
    }

    public void turnOffPush(Context context) {
        prefs(context).edit().putBoolean("push_on", false).apply();
    }

    private SharedPreferences prefs() {
        return prefs(context);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private void deliverClientId() {
        SharedPreferences prefs = prefs();
        String clientId = prefs.getString("clientid", null);
        if (clientId == null) {
            clientId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("clientid", clientId).apply();
        }
        String appId = null;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                appId = info.metaData.getString("PUSH_APPID");
            }
        } catch (PackageManager.NameNotFoundException e) {
            // no meta-data then
        }
        if (appId == null) {
            Log.w("PushManager", "no PUSH_APPID meta-data: client id " + clientId + " not delivered");
            return;
        }
        Intent intent = new Intent("com.igexin.sdk.action." + appId);
        intent.setPackage(context.getPackageName());
        intent.putExtra("action", 10002);
        intent.putExtra("clientid", clientId);
        context.sendBroadcast(intent);
    }
}
